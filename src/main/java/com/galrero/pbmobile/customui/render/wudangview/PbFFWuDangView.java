/*
 * Shows five sell and five buy price levels above a scrolling list of recent trades, and lets a
 * tap on either area collapse the levels to the first sell and buy row or expand them again. A
 * host supplies data through an IPChengJiao source and calls updateData to pull the stock record
 * and deal list from it. It gives the view its height through setHeight, or the global layout
 * listener picks the height up. Once the height is known, refreshLayout sizes the rows and the
 * list and derives detailNum, the number of trade rows that fit, which DetailAdapter uses to cap a
 * full reload. Later updates merge only deals whose sn exceeds the newest one shown, inserting
 * them at the top or bottom according to the stored detail direction. The collapsed state is read
 * from and written back to a shared preference, and the theme listener repaints icons, colors and
 * rows.
 */
package com.galrero.pbmobile.customui.render.wudangview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbHQConfigJson;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @brief 五档
 *  外部调用细节：
 *  1. 设置IPChengJiao数据源接口
 *  2. 设置onViewClicker 点击更多
 *  3. 调用updateData更新五档数据、调用setHeight 告诉控件大小，
 */
public class PbFFWuDangView extends RelativeLayout implements PbOnThemeChangedListener {

    public static final String TAG = PbFFWuDangView.class.getSimpleName();
    /**
     * Fallback row counts for the trade list, used by getDefaultDetailNum while detailNum is not
     * yet derived from the view height: 7 or 12 rows with the price levels expanded or collapsed,
     * 11 or 17 when forStock is set.
     */
    private static final int DEFAULT_DETAIL_NUM = 7;
    private static final int HIDDEN_FIVE_DANG_DETAIL_NUM = 12;

    private static final int STOCK_DETAIL_NUM = 11;
    private static final int HIDDEN_FIVE_DANG_STOCK_DETAIL_NUM = 17;

    /**
     * Switches the adapter between stock and non-stock styling: stock rows hide the zengcang
     * column, are colored by the buy/sell marker and have volumes scaled by VolUnit.
     */
    boolean forStock = false;

    int fullDetailNum = HIDDEN_FIVE_DANG_STOCK_DETAIL_NUM;

    /**
     * True when only the first sell and first buy rows are shown; it is reset from the stored
     * preference on every setHaveFiveDang and flipped by toggleFiveDang.
     */
    boolean fiveDangCollapsed = false;

    /**
     * updateData, updateMingXi and toggleFiveDang return early while this is null;
     * updateWuDangPrices expects it to be set.
     */
    IPChengJiao chengJiaoSource;

    onViewClicker clicker;

    boolean finishedInflate;
    /**
     * Shared with touchListener: whether the finger has moved past the minimum distance since the
     * recorded down point, which decides if the following up event is consumed.
     */
    boolean touchMoved;
    /**
     * Last known height in pixels; while it is 0 or less refreshLayout does nothing, so no row is
     * sized until setHeight or the global layout listener provides a value.
     */
    int viewHeight;
    PointF touchDownPoint;
    boolean portrait = true;  //是否横屏/竖屏

    LinearLayout fivePriceLayout;
    RecyclerView detailList;
    LinearLayout detailListLayout;
    TextView checkMoreView;
    TextView detailTipView;

    /**
     * Whether the current instrument supports five price levels, from getFiveStockSetting; when
     * false the panel stays collapsed and toggles are ignored.
     */
    boolean haveFiveDang;
    /**
     * Five views per side, index 0 being level 1, filled by bindPriceViews and indexed by level
     * position in updateWuDangPrices.
     */
    PbAutoScaleTextView[] sellPriceViews;
    TextView[] sellAmountViews;
    PbAutoScaleTextView[] buyPriceViews;
    TextView[] buyAmountViews;
    LinearLayout[] buyRowLayouts;
    LinearLayout[] sellRowLayouts;
    DetailAdapter detailAdapter;
    /**
     * Theme drawables shown right of a trade price, the up icon for priceDirection 1 and the down
     * icon for any other nonzero direction; reloaded by applyTheme.
     */
    Drawable priceUpIcon;
    Drawable priceDownIcon;

    /**
     * Number of trade rows that fit the list area, derived in the layout methods; it caps how many
     * deals a full reload copies and decides when updateMingXi switches to incremental merging.
     */
    int detailNum = 0; // 明细数量
    /**
     * Display direction from settings: 0 keeps the newest deal at the top, 1 reverses the list so
     * the newest sits at the bottom. It is re-read from settings before each use.
     */
    int cjDetailIndex = 0; // 明细方向

    LinearLayout spareLayout;
    FrameLayout spareFrame;
    TextView spareView;
    TextView spareTextView;

    /**
     * Defaults to the portrait layout, which reserves room for the check-more row.
     */
    public PbFFWuDangView(Context context) {
        this(context, true);
    }

    /**
     * Inflation constructor: reads pbPortrait from the PbOrientation styleable and keeps portrait
     * when the attribute is absent or no attribute set is given.
     */
    public PbFFWuDangView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 默认竖屏
        if(attrs != null){
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.PbOrientation);
            if(t != null){
                portrait = t.getBoolean(R.styleable.PbOrientation_pbPortrait, true);  //是否横屏/竖屏
            }
            t.recycle();
        }
        initViews();
    }

    /**
     * @param portrait 是否横竖屏  竖屏true 横屏false
     */
    public PbFFWuDangView(Context context, boolean portrait) {
        this(context, null, portrait);
    }

    public PbFFWuDangView(Context context, AttributeSet attrs, boolean portrait) {
        super(context, attrs);
        this.portrait = portrait;  //是否横屏/竖屏
        initViews();
    }

    /**
     * Must be set before updateData has any effect.
     */
    public void setIPChengjiao(IPChengJiao source) {
        this.chengJiaoSource = source;
    }

    public void setViewClickListener(onViewClicker clicker) {
        this.clicker = clicker;
    }

    /**
     * Relayout and rebind so rows already on screen pick up the stock/non-stock column visibility
     * and colors.
     */
    public void setForStock(boolean forStock) {
        this.forStock = forStock;
        requestLayout();

        if (this.detailAdapter != null) {
            this.detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @brief 设置控件的高度
     */
    public void setHeight(int height) {
        // The cast requires the view to already carry RelativeLayout.LayoutParams, so it must sit
        // in a RelativeLayout parent or be given such params before this call.
        RelativeLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        // A height of 0 means fill the parent; viewHeight then stays 0 and refreshLayout waits
        // until syncHeightFromView reads the measured height.
        if (height != 0) {
            params.height = height;
        } else {
            params.height = LayoutParams.MATCH_PARENT;
        }
        this.setLayoutParams(params);

        viewHeight = height;

        refreshLayout();
    }

    /**
     * Called from every updateData, so the collapsed state is re-derived from the preference on
     * each update; an instrument without five levels is forced collapsed whatever the preference
     * says.
     */
    public void setHaveFiveDang() {
        haveFiveDang = getFiveStockSetting();  //获取品种是否显示5档
        // 如果该品种支持5档，则默认展开；并且从个人配置中读取是否展开
        fiveDangCollapsed = !PbHQConfigJson.getInstance().getShowWudangPricePrefSetting() || !haveFiveDang;
        refreshLayout();
    }

    /**
     * 品种行情FlagAskBid为1时不显示买5卖5
     */
    private boolean getFiveStockSetting(){
        // No source means no five-level support, which also keeps the panel collapsed.
        if(chengJiaoSource == null){
            return false;
        }
        PbStockRecord stockItem = chengJiaoSource.getStockRecord();
        if(stockItem != null){
            // Looks up a fresh record by market, contract and group flag and checks its
            // FlagAskBid; a null stock record on the source falls through to true.
            PbStockRecord tmpItem = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(tmpItem, stockItem.MarketID, stockItem.ContractID, stockItem.GroupFlag);
            if(tmpItem.FlagAskBid == 1){
                return false;
            }
        }
        return true;
    }

    /**
     * One padding height; the layout methods subtract it three times, twice around the price block
     * and once above the list.
     */
    private int getPaddingHeight(){
        return this.getContext().getResources().getDimensionPixelSize(R.dimen.pb_detail_wudang_padding_height);
    }

    /**
     *  @brief 五档、明细内容间距 横屏样式
     */
    private void layoutWithoutGoMingXi() {
        // Landscape variant: it matches layoutWithGoMingXi except that the check-more row is
        // hidden and its height is not taken from the list.
        int itemHeight = getPriceItemHeight();
        // 初始化五档rowLayout
        LinearLayout.LayoutParams rowParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        // “详情”
        if (checkMoreView != null) {
            checkMoreView.setVisibility(View.GONE);
        }

        // Collapsed: s1 and b1 keep a row of itemHeight and the other eight rows are hidden, so
        // two item heights are reserved below.
        if (fiveDangCollapsed) {
            if (sellRowLayouts != null) {
                for (LinearLayout rl : sellRowLayouts) {
                    if (rl.getId() == R.id.trend_s1_rl) {
                        rl.setLayoutParams(rowParams);
                    } else {
                        rl.setVisibility(View.GONE);
                    }
                }
            }

            if (buyRowLayouts != null) {
                for (LinearLayout rl : buyRowLayouts) {
                    if (rl.getId() == R.id.trend_b1_rl) {
                        rl.setLayoutParams(rowParams);
                    } else {
                        rl.setVisibility(View.GONE);
                    }
                }
            }
            // Padding区域
            int paddingViewHeight = getPaddingHeight();
            // 两档（买、卖档）
            int priceLayoutHeight = viewHeight - itemHeight * 2 - paddingViewHeight * 2;
            // 明细
            int listItemHeight = getDetailItemHeight();
            // List height after the tip row and a third padding; with viewHeight 600, itemHeight
            // 30, padding 10 and tip 20 this gives 600-60-20=520, then 520-10-20=490.
            int listLayoutHeight = priceLayoutHeight - getPaddingHeight() - getFenShiTipItemHeight();

            LinearLayout.LayoutParams listLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listLayoutHeight);
            detailListLayout.setLayoutParams(listLayoutParams);

            // Rounding up counts a partly visible last row; with a 25 px detail row, 490/25 = 19.6
            // gives 20 rows.
            detailNum = (int) Math.ceil(listLayoutHeight * 1.0 / (listItemHeight * 1.0f));
            if (detailNum <= 0) {
                return;
            }
        } else {
            // 五 档
            if (sellRowLayouts != null) {
                // Expanded: every row is made visible again, undoing an earlier collapse, and ten
                // item heights are reserved.
                for (LinearLayout rl : sellRowLayouts) {
                    rl.setVisibility(View.VISIBLE);
                    rl.setLayoutParams(rowParams);
                }
            }

            if (buyRowLayouts != null) {
                for (LinearLayout rl : buyRowLayouts) {
                    rl.setVisibility(View.VISIBLE);
                    rl.setLayoutParams(rowParams);
                }
            }
            // Padding区域
            int paddingViewHeight = getPaddingHeight();
            // 五档（买、卖档）
            int priceLayoutHeight = viewHeight - itemHeight * 10 - paddingViewHeight * 2;
            // 明细
            int listItemHeight = getDetailItemHeight();
            // Same derivation with ten rows: 600-300-20=280, then 280-10-20=250 px, which gives
            // ceil(250/25)=10 detail rows.
            int listLayoutHeight = priceLayoutHeight
                    - getPaddingHeight()
                    - getFenShiTipItemHeight();

            LinearLayout.LayoutParams listLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listLayoutHeight);
            detailListLayout.setLayoutParams(listLayoutParams);

            detailNum = (int) Math.ceil(listLayoutHeight * 1.0 / (listItemHeight * 1.0f));
            if (detailNum <= 0) {
                return;
            }
        }
    }

    /**
     * @brief 五档、明细内容间距 竖屏样式，含查看更多区域
     */
    private void layoutWithGoMingXi() {
        // Portrait variant; the list also gives up the check-more row, so with that row at 30 px
        // the collapsed case gives 520-10-50=460 px and ceil(460/25)=19 rows.
        int itemHeight = getPriceItemHeight();
        // 初始化五档rowLayout
        LinearLayout.LayoutParams rowParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

        if (fiveDangCollapsed) {
            if (sellRowLayouts != null) {
                for (LinearLayout rl : sellRowLayouts) {
                    if (rl.getId() == R.id.trend_s1_rl) {
                        rl.setLayoutParams(rowParams);
                    } else {
                        rl.setVisibility(View.GONE);
                    }
                }
            }

            if (buyRowLayouts != null) {
                for (LinearLayout rl : buyRowLayouts) {
                    if (rl.getId() == R.id.trend_b1_rl) {
                        rl.setLayoutParams(rowParams);
                    } else {
                        rl.setVisibility(View.GONE);
                    }
                }
            }
            // Padding区域
            int paddingViewHeight = getPaddingHeight();
            //两档（买、卖档）
            int priceLayoutHeight = viewHeight - itemHeight * 2 - paddingViewHeight * 2;
            // 明细
            int listItemHeight = getDetailItemHeight();
            int listLayoutHeight = priceLayoutHeight
                    - getPaddingHeight()
                    - (getGoMingXiItemHeight() + getFenShiTipItemHeight());

            LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listLayoutHeight);
            detailListLayout.setLayoutParams(listLayoutParams);

            detailNum = (int) Math.ceil(listLayoutHeight * 1.0 / (listItemHeight * 1.0));
            if (detailNum <= 0) {
                return;
            }
        } else {
            // 五 档
            if (sellRowLayouts != null) {
                for (LinearLayout rl : sellRowLayouts) {
                    rl.setVisibility(View.VISIBLE);
                    rl.setLayoutParams(rowParams);
                }
            }

            if (buyRowLayouts != null) {
                for (LinearLayout rl : buyRowLayouts) {
                    rl.setVisibility(View.VISIBLE);
                    rl.setLayoutParams(rowParams);
                }
            }
            // Padding区域
            int paddingViewHeight = getPaddingHeight();
            // 五档（买、卖档）
            int priceLayoutHeight = viewHeight - itemHeight * 10 - paddingViewHeight * 2;
            // 明细
            int listItemHeight = getDetailItemHeight();
            // Expanded portrait case with the same sizes: 280-10-50=220 px, so ceil(220/25)=9
            // rows.
            int listLayoutHeight = priceLayoutHeight
                    - getPaddingHeight()
                    - (getGoMingXiItemHeight() + getFenShiTipItemHeight());

            LinearLayout.LayoutParams listLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listLayoutHeight);
            detailListLayout.setLayoutParams(listLayoutParams);

            detailNum = (int) Math.ceil(listLayoutHeight * 1.0 / (listItemHeight * 1.0));
            if (detailNum <= 0) {
                return;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        finishedInflate = true;
    }

    /**
     * Inflates the layout into this view, wires the click and touch handlers, and seeds detailNum,
     * the direction setting and the tip arrow. Every constructor runs it before any data arrives,
     * so haveFiveDang is still false and no arrow is shown yet.
     */
    private void initViews() {

        inflate(getContext(), R.layout.pb_detail_trend_new_wudang, this);

        fivePriceLayout = (LinearLayout) this.findViewById(R.id.wu_dang_five_price_ll);
        detailList = (RecyclerView) this.findViewById(R.id.wu_dang_detail_list);
        checkMoreView = (TextView) this.findViewById(R.id.wu_dang_check_more_detail);
        detailTipView = (TextView) this.findViewById(R.id.wu_dang_detail_tip); //明细上面的展开五档

        // One touchListener on both the price block and the list consumes drags, so a scroll
        // gesture does not end in a click that toggles the panel.
        fivePriceLayout.setOnTouchListener(touchListener);
        detailList.setOnTouchListener(touchListener);

        detailListLayout = (LinearLayout) this.findViewById(R.id.wu_dang_detail_list_ll);

        // Adapter
        detailAdapter = createDetailAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        detailList.setLayoutManager(linearLayoutManager); //不设置RecylerView没法显示
        detailList.setAdapter(detailAdapter);  //整体设置adapter
        ((DefaultItemAnimator) detailList.getItemAnimator()).setSupportsChangeAnimations(false); //刷新时屏蔽闪动
        // 买、卖Rows
        bindPriceViews();
        // detail more section
        checkMoreView.setOnClickListener(this::onMoreClick2);

        // Runs after each layout pass; this is how viewHeight is learned when setHeight was not
        // called or was given 0.
        getViewTreeObserver().addOnGlobalLayoutListener(this::syncHeightFromView);

        // layout
        fivePriceLayout.setOnClickListener(this::onFivePriceClick);

        // A single tap on any list row toggles the price levels; the detector is fed events from
        // both the intercept and touch callbacks so it sees whole gestures.
        detailList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            final GestureDetector gestureDetector = new GestureDetector(detailList.getContext(), new GestureDetector.SimpleOnGestureListener() {
                /**
                 * 获取点击的position
                 */
                private int getTouchedPosition(MotionEvent e) {
                    View childView = detailList.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null) {
                        return detailList.getChildAdapterPosition(childView);
                    }
                    // -1 when the tap lands between rows or below the last one, which leaves the
                    // tap unhandled.
                    return -1;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    try {
                        int position = getTouchedPosition(e);
                        if (position >= 0) {
                            toggleFiveDang();//5档切换功能实现
                            return true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return gestureDetector.onTouchEvent(e);  //拦截touch事件
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);  //拦截touch事件
            }
        });

        detailTipView.setOnClickListener(this::onTipClick);

        detailListLayout.setOnClickListener(this::onDetailLayoutClick);

        // Until a height is known the constant fallback applies; here fiveDangCollapsed and
        // forStock are both still false, so it is 7.
        detailNum = getDefaultDetailNum();
        applyTheme();

        // 获取配置项
        cjDetailIndex = PbSettingDataManager.getRightCjDetailIndex();

        //根据五档详情是否展开更新顶部文字
        updateTipDrawable();
    }

    private void onMoreClick2(View view) {
        // 通知外部点击了更多
        if (clicker != null) {
            clicker.onMoreClick();
        }
    }
    private void syncHeightFromView() {
        // Rows are laid out again only for a new height: their new params request another layout pass.
        if (viewHeight == this.getHeight()) {
            return;
        }
        viewHeight = this.getHeight();
        // 显示五档/详情区域
        refreshLayout();
    }
    /**
     * Tapping the price block, the tip row or the list background all lead to the same toggle.
     */
    private void onFivePriceClick(View view) {
        PbLog.d("PbGesture", " wu_dang_five_price_ll on click.");
        toggleFiveDang();
    }
    private void onTipClick(View view) {
        toggleFiveDang();//五档切换功能实现
    }
    private void onDetailLayoutClick(View view) {
        toggleFiveDang();
    }

    //五档详情列表与外部滑动事件处理
    View.OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returns false on down so the view's own click handling still starts, true on every
            // move to claim the drag, and true on up only after a real drag, which stops the click
            // from firing.
            boolean ret = false;
            final int action = event.getActionMasked() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                PbLog.d("PbGesture", " wu_dang_detail_list action down");
                touchDownPoint = new PointF(event.getX(), event.getY());  //记录按下位置，用于计算滑动距离
                touchMoved = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                PointF curPos = new PointF(event.getX(), event.getY());
                float distance = PbViewTools.getDistanceOf2p(touchDownPoint, curPos);
                PbLog.d("PbGesture", " wu_dang_detail_list action move. distance:" + distance);
                // Compares the distance that getDistanceOf2p returns for the down point and the
                // current point against the minimum from PbFFConstants.
                if (distance > PbFFConstants.getMinMoveDistanceY(getContext())) {
                    touchMoved = true;
                }
                ret = true;
            } else if (action == MotionEvent.ACTION_UP) {
                if (touchMoved) {
                    PbLog.d("PbGesture", " wu_dang_detail_list action up");
                    ret = true; // 滑动后抬起，消费事件
                }
            }
            return ret;
        }
    };

    /**
     * Protected factory so a subclass can supply its own adapter; initViews calls it before
     * bindPriceViews.
     */
    protected DetailAdapter createDetailAdapter() {
        return new DetailAdapter();
    }

    /**
     * Icons are cached here and read by the adapter at bind time, so rows show new icons only
     * after a rebind, which onThemeChanged triggers.
     */
    private void applyTheme() {
        priceUpIcon = PbThemeManager.getInstance().getDrawableByResourceId("pb_price_up_icon");
        priceDownIcon = PbThemeManager.getInstance().getDrawableByResourceId("pb_price_down_icon");

        setBackground(PbThemeManager.getInstance().createBackgroundRectShape(PbViewTools.dip2pxF(getContext(), 0.7f), "c_24_6", "c_24_9"));
    }

    @Override
    public void onThemeChanged() {
        // Order: cached icons and background first, then child views, then rebinding rows and
        // refilling prices and deals with the new colors.
        applyTheme();

        PbViewTools.traversalViewTheme(this);

        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }

        updateData(true);

        updateTipDrawable();
    }

    /**
     * 更新五档明细数据
     */
    public void updateData(boolean updateMingXiAll) {
        // Without a source nothing is refreshed, not even the placeholders.
        if (chengJiaoSource == null) {
            return;
        }
        // 获取五档设置信息
        setHaveFiveDang();

        // 有买卖盘列表
        updateWuDangPrices();
        // Runs after setHaveFiveDang, so detailNum already reflects any relayout caused by a
        // changed collapsed state.
        updateMingXi(updateMingXiAll);

        updateTipDrawable();
    }

    /**
     * true forces a full reload capped at detailNum. false merges new deals once the list already
     * holds detailNum rows; a shorter list is reloaded in full so it fills up first.
     */
    public void updateMingXi(boolean updateInCurView) {
        if (chengJiaoSource == null) {
            return;
        }
        if(updateInCurView){   //整体刷新明细列表
            detailAdapter.setDealRecordsAndNotifychange(chengJiaoSource.getDeals(), true);
        } else {
            if(detailAdapter.getItemCount() >= detailNum) {   //列表已满时增量更新
                detailAdapter.setDealRecordsAndNotifychange(chengJiaoSource.getDeals(), false);

                cjDetailIndex = PbSettingDataManager.getRightCjDetailIndex();
                if (cjDetailIndex == 0) {  //根据明细方向设置滑动到适当位置
                    detailList.scrollToPosition(0);  //滚动到置顶
                } else {
                    // With cjDetailIndex 1 the newest deal is last, so scrolling to the end keeps
                    // it in view.
                    detailList.scrollToPosition(detailAdapter.getItemCount() - 1);  //滚动到底部
                }
            } else {
                detailAdapter.setDealRecordsAndNotifychange(chengJiaoSource.getDeals(), true);
            }
        }
    }

    /**
     * 五档和明细切换
     */
    private void toggleFiveDang() {
        //如果当前处于折叠状态，而且是因为没开启五档而折叠的，不处理切换逻辑
        if (fiveDangCollapsed && !haveFiveDang) {
            return;
        }
        fiveDangCollapsed = !fiveDangCollapsed;  //收起/展开五档
        // Collapsing or expanding changes how many rows fit, so the layout is redone before the
        // list is reloaded.
        refreshLayout();
        // Saving the expanded state keeps the next setHaveFiveDang from reverting the toggle.
        PbHQConfigJson.getInstance().setShowWudangPricePrefSetting(!fiveDangCollapsed);  //保存是否显示五档

        if (chengJiaoSource == null) {
            return;
        }

        // A full reload re-caps the list to the new detailNum; with the portrait sizes above,
        // collapsing raises it from 9 to 19, so up to 19 deals are shown.
        detailAdapter.setDealRecordsAndNotifychange(chengJiaoSource.getDeals(), true);

        cjDetailIndex = PbSettingDataManager.getRightCjDetailIndex();
        if (cjDetailIndex == 0) {  //根据明细方向设置滑动到适当位置
            detailList.scrollToPosition(0); //滚动到置顶
        } else {
            detailList.scrollToPosition(detailAdapter.getItemCount() - 1); //滚动到底部
        }

        updateTipDrawable();
    }

    /**
     * Arrow down when collapsed, arrow up when expanded, and no arrow when the instrument has no
     * five levels to toggle.
     */
    private void updateTipDrawable(){
        if(detailTipView == null){
            return;
        }
        if(haveFiveDang){
            if(fiveDangCollapsed){
                detailTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_fenshi, 0);
            } else {
                detailTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_fenshi, 0);
            }
        } else {
            detailTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }


    /**
     * Array order follows level order, so index 0 is s1/b1; the layout methods find the rows to
     * keep by the s1/b1 ids, not by index.
     */
    private void bindPriceViews() {
        //买卖盘
        sellPriceViews = new PbAutoScaleTextView[]{
                this.findViewById(R.id.trend_s1_price),
                this.findViewById(R.id.trend_s2_price),
                this.findViewById(R.id.trend_s3_price),
                this.findViewById(R.id.trend_s4_price),
                this.findViewById(R.id.trend_s5_price),
        };

        sellAmountViews = new TextView[]{
                this.findViewById(R.id.trend_s1_amount),
                this.findViewById(R.id.trend_s2_amount),
                this.findViewById(R.id.trend_s3_amount),
                this.findViewById(R.id.trend_s4_amount),
                this.findViewById(R.id.trend_s5_amount),
        };

        buyPriceViews = new PbAutoScaleTextView[]{
                this.findViewById(R.id.trend_b1_price),
                this.findViewById(R.id.trend_b2_price),
                this.findViewById(R.id.trend_b3_price),
                this.findViewById(R.id.trend_b4_price),
                this.findViewById(R.id.trend_b5_price),
        };

        buyAmountViews = new TextView[]{
                this.findViewById(R.id.trend_b1_amount),
                this.findViewById(R.id.trend_b2_amount),
                this.findViewById(R.id.trend_b3_amount),
                this.findViewById(R.id.trend_b4_amount),
                this.findViewById(R.id.trend_b5_amount),
        };

        sellRowLayouts = new LinearLayout[]{
                this.findViewById(R.id.trend_s1_rl),
                this.findViewById(R.id.trend_s2_rl),
                this.findViewById(R.id.trend_s3_rl),
                this.findViewById(R.id.trend_s4_rl),
                this.findViewById(R.id.trend_s5_rl),
        };

        buyRowLayouts = new LinearLayout[]{
                this.findViewById(R.id.trend_b1_rl),
                this.findViewById(R.id.trend_b2_rl),
                this.findViewById(R.id.trend_b3_rl),
                this.findViewById(R.id.trend_b4_rl),
                this.findViewById(R.id.trend_b5_rl),
        };

    }

    /**
     * Used when detailNum is 0 or less, as before a height is known or when the list area comes
     * out too small.
     */
    public int getDefaultDetailNum() {
        // 当五档收起，“股票”数量为17个；”其他”数量为12个；当五档展开，“股票”数量为11个；其他数量为7个；
        if (fiveDangCollapsed) {
            if (forStock) {
                return HIDDEN_FIVE_DANG_STOCK_DETAIL_NUM;
            } else {
                return HIDDEN_FIVE_DANG_DETAIL_NUM;
            }
        } else {
            if (forStock) {
                return STOCK_DETAIL_NUM;
            } else {
                return DEFAULT_DETAIL_NUM;
            }
        }
    }
    /**
     * Height of one trade row, the divisor in the layout methods.
     */
    public int getDetailItemHeight(){
        return this.getContext().getResources().getDimensionPixelSize(R.dimen.pb_detail_wudang_detail_item_height);
    }
    private int getPriceItemHeight() {
        return this.getContext().getResources().getDimensionPixelSize(R.dimen.pb_detail_wudang_price_item_height);
    }
    public int getGoMingXiItemHeight(){
        return this.getContext().getResources().getDimensionPixelSize(R.dimen.pb_detail_wudang_go_mingxi_height);
    }
    public int getFenShiTipItemHeight(){
        return this.getContext().getResources().getDimensionPixelSize(R.dimen.pb_detail_wudang_fenshi_height);
    }

    /**
     * Landscape leaves out the check-more row. Both variants recompute detailNum but do not reload
     * the list, which callers do separately.
     */
    private void refreshLayout(){
        if (viewHeight <= 0) { //控件高度未知时不布局
            return;
        }
        if (!portrait) {  //横屏样式
            layoutWithoutGoMingXi();
        } else {
            layoutWithGoMingXi();
        }
    }

    private void setListItemHeight(int height){
        if(detailAdapter != null){
            detailAdapter.setListItemHeight(height);
        }
    }


    /**
     * Used when the record lacks quote arrays; fills every level with the same placeholder.
     */
    private void resetTexts(TextView[] views){
        if(views != null){
            for(TextView v:views){
                v.setText("----");
            }
        }
    }
    /**
     * 更新买卖盘数据
     */
    public void updateWuDangPrices() {
        // Requires chengJiaoSource to be set; updateData checks this before calling.
        PbStockRecord recWudang = chengJiaoSource.getStockRecord();
        if (recWudang == null || recWudang.HQRecord == null || recWudang.HQRecord.sellPrice == null || recWudang.HQRecord.buyPrice == null) {
            PbLog.e(TAG, "updateCtrls--->mOptionData == null");
            resetTexts(sellPriceViews);
            resetTexts(sellAmountViews);
            resetTexts(buyAmountViews);
            resetTexts(buyPriceViews);
            return;
        }

        // 买卖盘
        int customZDPrice = PbViewTools.getCustomZDPrice(recWudang);
        for (int position = 0; position < recWudang.HQRecord.sellPrice.length; ++position) {
            // Five views exist per side, so levels past the fifth are skipped; a shorter array
            // leaves the remaining views with their previous text.
            if (position < 5) {
                String sell_priceStr = PbViewTools.getStringByPrice(recWudang.HQRecord.sellPrice[position], 0, recWudang.PriceDecimal, recWudang.PriceRate);
                sellPriceViews[position].setText(sell_priceStr);
                sellPriceViews[position].setTextColor(PbViewTools.getColor(recWudang.HQRecord.sellPrice[position], customZDPrice));

                // A null volume array or a negative volume shows the placeholder instead of a
                // formatted number.
                if (recWudang.HQRecord.sellVolume != null && recWudang.HQRecord.sellVolume[position] >= 0) {
                    String sellStr = formatVolume(recWudang.HQRecord.sellVolume[position], recWudang, forStock, false);
                    sellAmountViews[position].setText(sellStr);
                } else {
                    sellAmountViews[position].setText("----");
                }
                sellAmountViews[position].setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
            }
        }
        // The buy side repeats the sell loop with the buy arrays.
        for (int position = 0; position < recWudang.HQRecord.buyPrice.length; ++position) {
            if (position < 5) {
                String buy_priceStr = PbViewTools.getStringByPrice(recWudang.HQRecord.buyPrice[position], 0, recWudang.PriceDecimal, recWudang.PriceRate);
                buyPriceViews[position].setText(buy_priceStr);
                buyPriceViews[position].setTextColor(PbViewTools.getColor(recWudang.HQRecord.buyPrice[position], customZDPrice));

                if (recWudang.HQRecord.buyVolume != null && recWudang.HQRecord.buyVolume[position] >= 0) {
                    String buyStr = formatVolume(recWudang.HQRecord.buyVolume[position], recWudang, forStock, false);
                    buyAmountViews[position].setText(buyStr);
                } else {
                    buyAmountViews[position].setText("----");
                }
                buyAmountViews[position].setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
            }
        }
    }

    /**
     * Overridable hook; getXianShou calls it with unitOfHand true for per-trade volumes, while the
     * price levels pass false.
     */
    protected String formatVolume(int volume, PbStockRecord recWudang, boolean forStock, boolean unitOfHand) {
        return PbViewTools.getStringByVolume(volume, recWudang.MarketID, recWudang.VolUnit, 6, unitOfHand, forStock);
    }
    /**
     * Implemented by the host and fired when the check-more row is tapped.
     */
    interface onViewClicker{

        void onMoreClick();

    }

    /**
     * Holds its own list of deals in display order, newest first when cjDetailIndex is 0 and
     * newest last when it is 1. A full reload copies at most detailNum deals; incremental merges
     * let the list grow, and once it reaches 100 rows a merge trims 75.
     */
    public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.VH> {
        protected LayoutInflater mInflater = LayoutInflater.from(PbFFWuDangView.this.getContext());

        protected String defaultString = PbFFWuDangView.this.getContext().getString(R.string.IDS_Null);
        protected String defaultShortString = PbFFWuDangView.this.getContext().getString(R.string.IDS_short_Null);
        protected ArrayList<PbCJListData> dealRecords = new ArrayList<>();
        protected int listItemHeight;

        /**
         * Inserts with an animation, then rebinds from position to the end because the rows after
         * it shifted.
         */
        public void addData(int position, PbCJListData record) {
            dealRecords.add(position, record);
            // 调用该方法插入有Item插入动画的效果
            notifyItemInserted(position);

            if (position != getItemCount()) {
                notifyItemRangeChanged(position, getItemCount());
            }
        }

        /**
         * Inserts a batch without an insert animation by reporting the range as changed, then
         * rebinds the shifted rows.
         */
        public void addData(int position, int item_count, ArrayList<PbCJListData> records) {
            dealRecords.addAll(position, records);

            // 调用该方法没有插入动画的效果
            notifyItemRangeChanged(position, item_count);

            if (position != getItemCount()) {
                notifyItemRangeChanged(position, getItemCount());
            }
        }

        /**
         * Removes up to item_count rows starting at position and stops early if the list runs out.
         * p stays at position because each removal shifts the next row into it, and count holds
         * how many actually went so the notice matches; with 100 rows, removeData(25, 75) removes
         * indexes 25 to 99.
         */
        public void removeData( int position, int item_count) {
            int count = 0;
            int p = position;
            while (p < dealRecords.size() && count < item_count) {
                dealRecords.remove(p);//删除不需要的值
                p--;
                count++;
                p++;
            }

            // 调用该方法有Item删除动画的效果
            notifyItemRangeRemoved(position, count);

            notifyItemRangeChanged(position, getItemCount());
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mInflater.inflate(R.layout.pb_detail_mingxi_item, parent, false);

            return new VH(itemView);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Non-stock rows show the zengcang column; stock rows hide it.
            if (forStock) {
                holder.zengcangView.setVisibility(View.GONE);
            } else {
                holder.zengcangView.setVisibility(View.VISIBLE);
            }
            //itemView 没有设置高度默认自身的高度wrap_content
            if(getItemHeight() > 0){
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, getItemHeight());
                holder.itemView.setLayoutParams(params);
            }

            // A null deal resets the row to placeholders; a position past the data leaves the row
            // as it was bound.
            if (dealRecords == null) {
                holder.reset();
                return;
            }
            if (position >= dealRecords.size()) {
                return;
            }
            final PbCJListData currItemObj = dealRecords.get(position);
            if(currItemObj == null){
                holder.reset();
                return;
            }
            // timeView gets hours and minutes; passing the deal as its own predecessor makes the
            // minute difference zero, so timeSecView gets the seconds form.
            holder.timeView.setText(getTime(currItemObj, null, true));
            holder.timeSecView.setText(getTime(currItemObj, currItemObj, false));
            // priceDirection 0 shows no icon, 1 the up icon, any other value the down icon.
            if (currItemObj.priceDirection == 0) {
                holder.priceView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (currItemObj.priceDirection == 1) {
                holder.priceView.setCompoundDrawablesWithIntrinsicBounds(null, null, priceUpIcon, null);
            } else {
                holder.priceView.setCompoundDrawablesWithIntrinsicBounds(null, null, priceDownIcon, null);
            }
            holder.priceView.setCompoundDrawablePadding(PbViewTools.dip2px(getContext(), 2));
            holder.kaipingView.setText(getKaiping(currItemObj));
            holder.priceView.setText(getPrice(currItemObj));
            holder.amountView.setText(getXianShou(currItemObj));
            holder.zengcangView.setText(getZengcang(currItemObj));
            // A zero color means none was set, so the theme color is used.
            if (currItemObj != null && currItemObj.color != 0) {
                holder.priceView.setTextColor(currItemObj.color);
            } else {
                holder.priceView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
            }
            // Stock rows color the side and volume by the sell (卖) or buy (买) marker, with any
            // other value getting the equal color; other rows use tradeDirectColor when it is
            // nonzero.
            if(forStock){
                if ("卖".equals(currItemObj.kaiping)) {
                    holder.kaipingView.setTextColor(PbThemeManager.getInstance().getDownColor());
                    holder.amountView.setTextColor(PbThemeManager.getInstance().getDownColor());
                } else if("买".equals(currItemObj.kaiping)) {
                    holder.kaipingView.setTextColor(PbThemeManager.getInstance().getUpColor());
                    holder.amountView.setTextColor(PbThemeManager.getInstance().getUpColor());
                } else {
                    holder.kaipingView.setTextColor(PbThemeManager.getInstance().getEqualColor());
                    holder.amountView.setTextColor(PbThemeManager.getInstance().getEqualColor());
                }
            } else {
                if (currItemObj != null && currItemObj.tradeDirectColor != 0) {
                    holder.amountView.setTextColor(currItemObj.tradeDirectColor);
                    holder.kaipingView.setTextColor(currItemObj.tradeDirectColor);
                } else {
                    holder.amountView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
                    holder.kaipingView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
                }
            }

            PbThemeManager.getInstance().setBackgroundColor(holder.zengcangLayout, "c_24_7");
        }

        @Override
        public int getItemCount() {
            return dealRecords != null ? dealRecords.size() : 0;
        }

        /**
         * force_reload replaces the rows with the first min(size, detailNum) deals, reversed for
         * cjDetailIndex 1; otherwise it finds the deals newer than the newest shown and inserts
         * just those.
         */
        public void setDealRecordsAndNotifychange(ArrayList<PbCJListData> records, boolean force_reload) {
            if (force_reload) {
                dealRecords.clear();
                if (records != null) {
                    // A list area not yet measured, or measured too small, still gets the constant
                    // row count.
                    if (detailNum <= 0) {
                        detailNum = getDefaultDetailNum();
                    }
                    int count = records.size();
                    int shouldCount = Math.min(count, detailNum);

                    // Takes the leading deals of the source; with 30 deals and detailNum 9,
                    // entries 0 to 8 are copied.
                    dealRecords.addAll(records.subList(0, shouldCount));

                    cjDetailIndex = PbSettingDataManager.getRightCjDetailIndex();
                    if (cjDetailIndex == 1) {    //明细从下至上显示时倒序
                        Collections.reverse(dealRecords);
                    }
                }
                this.notifyDataSetChanged();
            } else {
                // A null list in merge mode leaves the current rows untouched.
                if (records == null) {
                    return;
                }
                if (detailNum <= 0) {
                    detailNum = getDefaultDetailNum();
                }
                int count = records.size();
                int shouldCount = Math.min(count, detailNum);
                ArrayList<PbCJListData> recordList = new ArrayList<>(shouldCount);
                recordList.addAll(records.subList(0, shouldCount));

                ArrayList<PbCJListData> curRecords = new ArrayList<>();
                // The copy is reversed for cjDetailIndex 1 so that index 0 holds the newest deal
                // shown, which mergeNewDeals compares against.
                curRecords.addAll(dealRecords);

                cjDetailIndex = PbSettingDataManager.getRightCjDetailIndex();
                if (cjDetailIndex == 1) {  //明细从下至上显示时，当前列表倒序后再比较
                    Collections.reverse(curRecords);
                }

                ArrayList<PbCJListData> newRecords = mergeNewDeals(recordList, curRecords);  //取出比当前列表更新的成交
                if (newRecords != null) {
                    // When the new deals would fill the visible rows a full reload replaces the
                    // merge; with detailNum 9, nine or more new deals trigger it.
                    if (newRecords.size() > (detailNum - 1)) {
                        setDealRecordsAndNotifychange(records, true);
                    } else {
                        int curCount = curRecords.size();
                        // curCount is the size before inserting; at 100 or more rows, 75 old rows
                        // are trimmed after the insert.
                        int removeCount = 0;
                        if (curCount >= 100) {  //列表达到100条时移除旧数据
                            removeCount = 1;
                        }
                        int newRecordsSize = newRecords.size();
                        if(cjDetailIndex == 1){
                            // Walking newRecords from its end appends the oldest new deal first,
                            // so with new sn 53, 52, 51 the rows end in 51, 52, 53 and the newest
                            // is last.
                            for (int i = newRecords.size() - 1; i >= 0; i--) {
                                PbCJListData chengjiao = newRecords.get(i);
                                addData(getItemCount(), chengjiao);  //新数据加在底部
                            }
                            if(removeCount == 1){
                                //移除顶部的旧值
                                removeData(0, 50 + 25);
                            }
                        } else {
                            // Inserting each at index 0 from the end puts 53 on top: 51 goes in
                            // first, then 52 above it, then 53.
                            for (int i = newRecordsSize - 1; i >= 0; i--) {
                                PbCJListData chengjiao = newRecords.get(i);
                                addData(0, chengjiao);  //新数据加在顶部
                            }
                            if(removeCount == 1){
                                //移除底部的旧值
                                removeData(getItemCount() - (50 + 25), 50 + 25);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Finds the row's child views once per holder; reset checks each for null, since
         * findViewById returns null for an id the layout lacks.
         */
        public class VH extends RecyclerView.ViewHolder {
            TextView timeView;
            TextView timeSecView;
            TextView zengcangView;
            TextView amountView;
            TextView priceView;
            RelativeLayout rowLayout;
            TextView kaipingView;
            RelativeLayout zengcangLayout;

            public VH(View contentView) {
                super(contentView);

                amountView = (TextView) contentView.findViewById(R.id.new_mingxi_item_amount);
                priceView = (TextView) contentView.findViewById(R.id.new_mingxi_item_price);
                timeView = (TextView) contentView.findViewById(R.id.new_mingxi_item_time);
                timeSecView = (TextView) contentView.findViewById(R.id.new_mingxi_item_time_sec);
                rowLayout = (RelativeLayout) contentView.findViewById(R.id.pb_new_mingxi_item_rl);
                kaipingView = (TextView) contentView.findViewById(R.id.new_mingxi_item_kaiping);
                zengcangView = (TextView) contentView.findViewById(R.id.new_mingxi_item_zengcang);
                zengcangLayout = (RelativeLayout) contentView.findViewById(R.id.new_mingxi_item_zengcanglayout);
            }

            public void reset() {
                if (timeView != null) {
                    timeView.setText("----");
                }
                if (timeSecView != null) {
                    timeSecView.setText("----");
                }
                if (priceView != null) {
                    priceView.setText("----");
                }
                if (amountView != null) {
                    amountView.setText("----");
                }
                if (kaipingView != null) {
                    kaipingView.setText("----");
                }
                if (zengcangView != null) {
                    zengcangView.setText("----");
                }
            }
        }

        /**
         * A positive value makes every bound row that height; the default 0 keeps the inflated
         * height.
         */
        public void setListItemHeight(int height){

            listItemHeight = height;
        }

        public int getItemHeight(){

            return listItemHeight;
        }
        /**
         * Returns the placeholder when the deal has neither a time nor a nonzero price string;
         * otherwise getOmitTime formats it.
         */
        protected String getTime(PbCJListData recData, PbCJListData pre_rec, boolean isForeground) {
            String now = defaultString;
            if (recData == null || (recData.time == 0 && PbSTD.StringToValue(recData.now) == 0)) {
                now = defaultString;
            } else {

                now = getOmitTime(recData, pre_rec, isForeground);
            }

            return now;
        }

        /**
         * -1 marks a missing volume. For stock rows the count is multiplied by VolUnit and
         * formatted with unitOfHand true, so xianshou 3 with VolUnit 100 passes 300; other rows
         * print the raw number.
         */
        protected String getXianShou(PbCJListData recData) {
            String amount = defaultString;
            if (recData == null) {
                amount = defaultShortString;
            } else {
                if (recData.xianshou == -1) {
                    amount = defaultShortString;
                } else {
                    if(forStock){
                        PbStockRecord recStock = PbFFWuDangView.this.chengJiaoSource.getStockRecord();
                        if(recStock != null) {
                            int xian_shou = recData.xianshou * recStock.VolUnit;
                            amount = PbFFWuDangView.this.formatVolume(xian_shou, recStock, forStock, true);
                        } else {
                            amount = String.valueOf(recData.xianshou);
                        }
                    } else {
                        amount = String.valueOf(recData.xianshou);
                    }
                }
            }

            return amount;
        }
        // 同一分钟内的后续成交只显示秒，否则显示时分
        protected String getOmitTime(PbCJListData recData, PbCJListData pre_rec, boolean isForeground) {
            String timeStr = "";
            // Dividing by 100 drops the last two digits, so 93015 becomes 930; a predecessor at
            // 93042 also gives 930, so the getTimeSringss form of 93015 is shown, indented by
            // three spaces.
            int currTime = recData.time / 100; //分
            // With isForeground true or no predecessor, the hours and minutes form is always used.
            if (pre_rec != null && !isForeground) {
                int preTime = pre_rec.time / 100;
                if ((currTime - preTime) == 0) {
                    timeStr = "   " + PbSTD.getTimeSringss(recData.time);
                } else {
                    timeStr = PbSTD.getTimeSringhhmm(currTime);
                }
            } else {
                timeStr = PbSTD.getTimeSringhhmm(currTime);
            }

            return timeStr;
        }

        protected String getPrice(PbCJListData recData) {
            // Leading spaces pad the text; a null record or an empty price string shows the
            // default.
            return "  " + (recData != null && !TextUtils.isEmpty(recData.now) ? recData.now : defaultString);
        }

        protected String getKaiping(PbCJListData recData) {
            return "  " + (recData != null && !TextUtils.isEmpty(recData.kaiping) ? recData.kaiping : defaultString);
        }

        protected String getZengcang(PbCJListData recData) {
            // zengcang is concatenated as it is; the default only covers a null record.
            return "" + (recData != null ? recData.zengcang : defaultString);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Collects the leading new deals whose sn is greater than that of the first old deal and
         * stops at the first that is not; shown newest sn 50 and new 53, 52, 51, 50, 49 yield 53,
         * 52, 51. Returns null, not an empty list, when either input is empty or nothing is newer,
         * which the caller treats as no change.
         */
        private ArrayList<PbCJListData> mergeNewDeals(ArrayList<PbCJListData> new_deals, ArrayList<PbCJListData> old_deals){
            if (old_deals == null || old_deals.size() == 0 ) {
                return null;
            }
            if (new_deals == null || new_deals.size() == 0) {
                return null;
            }

            ArrayList<PbCJListData> result = new ArrayList<>();
            for (int i = 0; i < new_deals.size(); i++) {
                PbCJListData new_deal = new_deals.get(i);
                final int OLD_DEALS_FIRST_INDEX = 0;
                PbCJListData old_deal = old_deals.get(OLD_DEALS_FIRST_INDEX);
                //只取sn比当前列表第一条更大的成交，遇到旧成交即停止
                if (new_deal.sn > old_deal.sn ){
                    result.add(new_deal);
                } else {
                    break;
                }
            }

            if (result.size() > 0) {
                return result;
            }
            return null;
        }

    }
}
