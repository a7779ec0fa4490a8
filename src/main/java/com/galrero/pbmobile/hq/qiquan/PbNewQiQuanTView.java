/*
 * Shows an option quote board as three vertically linked lists: rows from the up-data list on the
 * left, the XQJ list in a narrow center column, and rows from the down-data list on the right, all
 * supplied by an IPQiQuanData source. The construction order matters: screen metrics are read
 * first, then the title strips are built and mTotalWidth is computed, then the adapters and scroll
 * views are wired to that width. Each updateData call rebinds the scroll links and listeners,
 * moves the boards to the source's position, and reloads all three adapters. The two side panes
 * scroll horizontally as mirror images of each other, and their header strips follow them. Quote
 * pushes only rebind the rows that are on screen.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbTHScrollView;
import com.galrero.pbmobile.customui.PbTHScrollViewNoDispatch;
import com.galrero.pbmobile.customui.PbTXBJTListView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.hq.adapter.PbTOfferListAdapter2;
import com.galrero.pbmobile.hq.adapter.PbTOfferMiddleListAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * Horizontal scroll on either side is mirrored to the other side and to both header strips, and
 * vertical scroll is shared by all three lists through their related-list links.
 */
public class PbNewQiQuanTView  extends LinearLayout {

    protected Context mContext;

    private View mRootView;
    private PbTHScrollView mLeftScrollView;
    private PbTHScrollView mRightScrollView;
    private PbTHScrollViewNoDispatch mLeftHeadScrollView;
    private PbTHScrollViewNoDispatch mRightHeadScrollView;

    private PbTXBJTListView mLeftListView;
    private PbTXBJTListView mRightListView;
    private PbTXBJTListView mCenterListView;

    private PbTOfferListAdapter2 mLeftAdapter;
    private PbTOfferListAdapter2 mRightAdapter;
    private PbTOfferMiddleListAdapter mCenterAdapter;
    private PbCodeInfo mCodeInfo;
    private PbTextView mPriceTitle;
    private LinearLayout mRedGreenLayout;

    private DisplayMetrics mDisplayMetrics;
    private int mScreenWidth;
    /**
     * Number of screen columns. The center takes one, and each side pane shows mColumnNum / 2 of
     * them (2 when this is 5). setTitleView resets it to 5.
     */
    private int mColumnNum = 5;

    private ArrayList<PbMyTitleSetting> mTitleSettings;
    /**
     * Doubled width of the scrollable title strip, set by setTitleView. It is used as the width of
     * both body scroll views and both header strips, and it seeds lastX in bindScrollListeners.
     */
    private int mTotalWidth = 0;

    /**
     * Current sort direction of the price title. It drives which arrow is drawn and which
     * direction the click handler asks the data source for next.
     */
    private boolean mAscendOrder = true;//默认升序

    private static final int MSG_RESET_POS = 1;

    /**
     * Supplies every list shown here and receives the sort requests and long-press menu requests.
     */
    IPQiQuanData mQiQuanData;

    /**
     * The handler argument is not stored. The context must be an Activity, because openStockDetail
     * casts it to one.
     */
    public PbNewQiQuanTView(Context context, Handler handler, IPQiQuanData qiQuanData) {
        super(context);

        mContext = context;
        mQiQuanData = qiQuanData;

        // initScreenInfo must run first, because setTitleView, called from initView, reads
        // mDisplayMetrics.
        initScreenInfo();
        initView(context);
    }

    /**
     * On MSG_RESET_POS, all four horizontal scroll views return to their default positions at
     * once, so the bodies and headers stay aligned.
     */
    public PbHandler mHandler = new PbHandler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_RESET_POS:
                    mLeftScrollView.resetToDefaultPos();
                    mRightScrollView.resetToDefaultPos();
                    mLeftHeadScrollView.resetToDefaultPos();
                    mRightHeadScrollView.resetToDefaultPos();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * With allUpdate, every visible row on both sides is rebound. Otherwise only rows whose market
     * and contract match an entry in reqCodeList are rebound. Matched entries are removed from
     * reqCodeList, so the left pass runs first and consumes its matches before the right pass
     * searches the list.
     */
    public void updateHQPushData(ArrayList<PbCodeInfo> reqCodeList, boolean allUpdate) {
        if(allUpdate) {
            refreshVisibleItems(mLeftListView, mQiQuanData.getQiQuanUpData(), null, true);
            refreshVisibleItems(mRightListView, mQiQuanData.getQiQuanDownData(), null, true);
        } else {
            refreshVisibleItems(mLeftListView, mQiQuanData.getQiQuanUpData(), reqCodeList, false);
            refreshVisibleItems(mRightListView, mQiQuanData.getQiQuanDownData(), reqCodeList, false);
        }
    }

    /**
     * The rebinding steps run before the data is set. The related-list and scroll-listener methods
     * clear their old registrations first, so repeated calls (one per price-title click) do not
     * stack duplicate listeners.
     */
    public void updateData() {
        bindRelatedListViews();
        bindScrollListeners();
        updateTPosition(mQiQuanData.getPZPosition());
        if (mLeftAdapter != null) {
            mLeftAdapter.setDatas(mQiQuanData.getQiQuanUpData());
        }
        if (mCenterAdapter != null) {
            mCenterAdapter.setDatas(mQiQuanData.getXQJDataList());
        }
        if (mRightAdapter != null) {
            mRightAdapter.setDatas(mQiQuanData.getQiQuanDownData());
        }
    }

    /**
     * Stores the direction and draws the matching arrow at the right of the price title. It does
     * not reorder any data by itself.
     */
    private void setPriceTitleOrder(boolean bAscend) {
        mAscendOrder = bAscend;
        if (bAscend) {
            setTitleDrawable(R.drawable.pb_zx_img_zdf, mPriceTitle);
        } else {
            setTitleDrawable(R.drawable.pb_zx_img_zdf_jiangxu, mPriceTitle);
        }
    }

    public boolean getCurrentLeftTitleAscendOrder() {
        return mAscendOrder;
    }

    /**
     * setCompoundDrawables draws a drawable using its own bounds, so they are set to its minimum
     * size first. A drawable with empty bounds would not show.
     */
    private void setTitleDrawable(int dwid, TextView textview) {

        Drawable rightDrawable = mContext.getResources().getDrawable(dwid);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        textview.setCompoundDrawables(null,null,rightDrawable,null);//画在右边
    }

    /**
     * Colors, the sort arrow and the dividers are reapplied from the current theme, and then all
     * three adapters are notified so that the visible rows redraw with the new colors. It relies
     * on setListAdapter having created the adapters.
     */
    public void onThemeChanged() {
        applyThemeColors();
        setPriceTitleOrder(mAscendOrder);

        mLeftListView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_13")));
        mLeftListView.setDividerHeight(1);
        mRightListView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_13")));
        mRightListView.setDividerHeight(1);
        mCenterListView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_13")));
        mCenterListView.setDividerHeight(1);

        mLeftAdapter.notifyDataSetChanged();
        mCenterAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();
    }

    private void initScreenInfo() {
        // mCodeInfo is created here once and reused for every long press, so each menu request
        // receives the same instance with its fields overwritten.
        mDisplayMetrics = PbViewTools.getScreenSize(mContext);
        mScreenWidth = mDisplayMetrics.widthPixels;
        mCodeInfo = new PbCodeInfo();
    }

    private void initView(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and is attached as this view's only child at the
        // end of initView, after the titles, adapters and colors are set up.
        mRootView = inflater.inflate(R.layout.pb_new_qiquan_t_view, null);

        mRedGreenLayout = (LinearLayout)mRootView.findViewById(R.id.red_green_layout);

        mLeftHeadScrollView = (PbTHScrollViewNoDispatch)mRootView.findViewById(R.id.hscrollview_left_head);
        mRightHeadScrollView = (PbTHScrollViewNoDispatch)mRootView.findViewById(R.id.hscrollview_right_head);

        mPriceTitle = (PbTextView)mRootView.findViewById(R.id.tv_toffer_xq_price);
        if (mPriceTitle != null) {
            mPriceTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the direction and asks the data source to reorder. The call to
                    // updateData then reloads all three adapters from the reordered lists and
                    // recenters them.
                    if (mAscendOrder) {
                        setPriceTitleOrder(false);
                        mQiQuanData.changeDataViaAscendOrder(false, 2);
                    } else {
                        setPriceTitleOrder(true);

                        mQiQuanData.changeDataViaAscendOrder(true, 2);
                    }
                    updateData();
                }
            });
        }

        setPriceTitleOrder(mAscendOrder);
        // setTitleView must run before setListAdapter. It computes mTotalWidth, which
        // setListAdapter applies to the body scroll views, and it resets mColumnNum, which the
        // adapters are built with.
        setTitleView();
        setListAdapter();
        applyThemeColors();

        addView(mRootView);
    }

    /**
     * The body scroll views point at each other. The left one is marked right-to-left, so its
     * content mirrors the right pane. Each list is linked to the other two so that vertical
     * scrolling moves all rows together. Old links are cleared first, because this runs on every
     * updateData.
     */
    private void bindRelatedListViews() {
        mLeftScrollView.setRelatedScrollView(mRightScrollView);
        mRightScrollView.setRelatedScrollView(mLeftScrollView);

        mLeftScrollView.setLeftToRight(false);
        mRightScrollView.setLeftToRight(true);

        mLeftListView.removeAllRelatedListView();
        mRightListView.removeAllRelatedListView();
        mCenterListView.removeAllRelatedListView();

        mLeftListView.addRelatedListView(mCenterListView);
        mLeftListView.addRelatedListView(mRightListView);
        mRightListView.addRelatedListView(mCenterListView);
        mRightListView.addRelatedListView(mLeftListView);
        mCenterListView.addRelatedListView(mLeftListView);
        mCenterListView.addRelatedListView(mRightListView);
    }

    /**
     * Each listener acts only while its own scroll view is being touched (sleftouched). That keeps
     * the scrollBy calls it makes on the other side from firing that side's listener back and
     * looping.
     */
    private void bindScrollListeners() {
        mLeftScrollView.removeAllOnScrollChangedListener();
        mRightScrollView.removeAllOnScrollChangedListener();

        // Multiplying before dividing keeps the integer division from truncating to zero. With
        // mColumnNum 5, mColumnNum / 2 is 2, so mTotalWidth 2820 gives lastX = 2820 * 32 / 34 =
        // 2654. It seeds the left listener's last position, so a first callback at exactly that x
        // is not propagated.
        final int lastX = mTotalWidth
                * (34 - mColumnNum / 2)
                / 34;
        mLeftScrollView.addOnScrollChangedListener(new PbHScrollView.OnScrollChangedListener() {
            int mScrollSum = 0;
            int mLastX = lastX;

            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                if (!mLeftScrollView.sleftouched)
                    return;

                if (x != mLastX) {
                    // The other body and the other header move the opposite way, and this side's
                    // header moves the same way. For example, if the left pane goes from x 100 to
                    // 80, the right body and right header scroll by +20 and the left header by
                    // -20.
                    mRightScrollView.scrollBy(oldx - x, y - oldy);
                    mRightHeadScrollView.scrollBy(oldx - x, y - oldy);
                    mLeftHeadScrollView.scrollBy(x - oldx, y - oldy);
                    mLastX = x;
                }

                // mScrollSum accumulates the signed horizontal travel for this listener instance
                // and is reset only when bindScrollListeners builds a new listener.
                mScrollSum += (x - oldx);
            }
        });
        mRightScrollView.addOnScrollChangedListener(new PbHScrollView.OnScrollChangedListener() {
            int mScrollSum = 0;
            int mLastX = 0;

            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                if (!mRightScrollView.sleftouched)
                    return;

                if (x != mLastX) {
                    mLeftScrollView.scrollBy(oldx - x, y - oldy);
                    mLeftHeadScrollView.scrollBy(oldx - x, y - oldy);
                    mRightHeadScrollView.scrollBy(x - oldx, y - oldy);
                    mLastX = x;
                }

                mScrollSum += (oldx - x);
            }
        });
    }

    /**
     * The adapters get the new position without resizing the lists. The scroll views are reset
     * with no delay, and then the lists are scrolled so that the position sits near mid-screen.
     */
    private void updateTPosition(int pos) {
        applyTPosition(pos, false);
        resetScrollPositions(0);
        scrollListToCenter();
    }

    /**
     * Each visible row is rebound in place by passing its existing child view back to getView,
     * which avoids a full notifyDataSetChanged. The row range is clamped to the data size. For
     * example, with the first visible row at 10, 8 children and 15 records, rows 10 to 14 are
     * rebound, and row 10 maps to child 0.
     */
    private void refreshVisibleItems(PbTXBJTListView listView, ArrayList<PbStockRecord> dataList, ArrayList<PbCodeInfo> reqCodeList, boolean allUpdate) {
        int startPos = Math.max(listView.getFirstVisiblePosition(), 0);
        int endPos = Math.min(startPos + listView.getChildCount(), dataList.size());

        for (int i = startPos; i < endPos; i++){
            PbStockRecord stockRecord = dataList.get(i);
            if (stockRecord != null) {
                if (!allUpdate) {
                    // With no request list, a partial update rebinds nothing and stops the whole
                    // pass.
                    if(reqCodeList == null) return;
                    //只刷新推送列表中匹配的合约
                    for (int j = reqCodeList.size() - 1; j >= 0 ; j--) {
                        PbCodeInfo codeInfo = reqCodeList.get(j);
                        if (codeInfo == null) continue;
                        if(!(codeInfo.MarketID == stockRecord.MarketID &&
                                codeInfo.ContractID.equalsIgnoreCase(stockRecord.ContractID)))
                        {
                            continue;
                        }
                        View view = listView.getChildAt(i - listView.getFirstVisiblePosition()) ;
                        listView.getAdapter().getView(i, view, listView);
                        reqCodeList.remove(j);
                        break;
                    }
                }
                else {
                    View view = listView.getChildAt(i - listView.getFirstVisiblePosition()) ;
                    listView.getAdapter().getView(i, view, listView);
                }
            }
        }
    }

    /**
     * Each scroll view gets the same delay, so the bodies and headers move back together.
     */
    private void resetScrollPositions(int second) {
        mLeftScrollView.resetToDefaultPosWithDelay(second);
        mRightScrollView.resetToDefaultPosWithDelay(second);
        mLeftHeadScrollView.resetToDefaultPosWithDelay(second);
        mRightHeadScrollView.resetToDefaultPosWithDelay(second);
    }

    /**
     * Last position applied through applyTPosition.
     */
    private int mPosition;
    private void applyTPosition(int pos, boolean movePosition) {

        // Nothing happens until setListAdapter has built the left adapter. After this guard, the
        // left, right and center adapters are used directly, because setListAdapter creates all
        // three together.
        if (mLeftAdapter == null) return;

        if (mLeftAdapter != null) {
            mLeftAdapter.setmTPosition(pos);
        }
        if (mRightAdapter != null) {
            mRightAdapter.setmTPosition(pos);
        }
        if (mCenterAdapter != null){
            mCenterAdapter.setPosition(pos);
        }

        // Only a call with movePosition set resizes the lists to their full content height.
        // updateTPosition passes false.
        if (movePosition) {
            setListViewHeight();
        }
        mPosition = pos;

        // The side adapters refresh their title and Biaodi state before notify, so the redraw
        // reflects the new position.
        mLeftAdapter.updateNewTitle();
        mLeftAdapter.updateBiaodi();
        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.updateNewTitle();
        mRightAdapter.updateBiaodi();
        mRightAdapter.notifyDataSetChanged();
        mCenterAdapter.notifyDataSetChanged();
    }

    public void setTitleView() {

        // mColumnNum is reset on every call, so the width arithmetic below always divides by 5 and
        // 4 and never by zero.
        mColumnNum = 5;//默认显示5列

        if (mTitleSettings != null) {
            // The previous list is emptied before being replaced by the one from the config.
            mTitleSettings.clear();
        }

        mTitleSettings = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();

        int screenWidth = mDisplayMetrics.widthPixels;

        int itemCount = mTitleSettings.size();

        if (itemCount < 4) {
            mTotalWidth = (screenWidth/mColumnNum+1)*itemCount;
        }
        else{
            // Width of the scrollable title strip. Titles at index 4 and above are wider
            // (screenWidth / (mColumnNum - 1)), matching createTitleView. With screenWidth 1080
            // and 6 titles: 217 * 4 + 271 * 2 = 1410, doubled to 2820. With 3 titles: 217 * 3
            // = 651, doubled to 1302.
            mTotalWidth = (screenWidth/mColumnNum+1)*4 + (screenWidth/(mColumnNum-1)+1)*(itemCount-4);
        }
        mTotalWidth *= 2;

        LinearLayout layChild = (LinearLayout) mLeftHeadScrollView.findViewById(R.id.hv_head_left);
        layChild.removeAllViews();

        PbTextView view = null;
        // The left header is filled in reverse index order, so the first title sits at its right
        // edge, next to the center column, mirroring the right header.
        for (int i = 0; i < itemCount; i++) {
            view = createTitleView(itemCount-1-i, screenWidth);
            view.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
            layChild.addView(view);
        }

        LinearLayout layChildRight = (LinearLayout) mRightHeadScrollView.findViewById(R.id.hv_head_right);
        layChildRight.removeAllViews();

        for (int i = 0; i < itemCount; i++) {
            view = createTitleView(i, screenWidth);
            view.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
            layChildRight.addView(view);
        }

        // 设置左、中、右布局宽度
        ViewGroup hvLeft = (ViewGroup) mRootView.findViewById(R.id.hscrollview_left);
        ViewGroup.LayoutParams lp = hvLeft.getLayoutParams();
        // With a screen width of 1080, each side pane is 216 * 2 = 432 wide and the center is 216,
        // which adds up to the full screen.
        lp.width = (screenWidth / mColumnNum) * (mColumnNum/2);
        hvLeft.setLayoutParams(lp);
        ViewGroup hvCenter = (ViewGroup) mRootView.findViewById(R.id.hscrollview_center);
        ViewGroup.LayoutParams lpCenter = hvCenter.getLayoutParams();
        lpCenter.width = screenWidth / mColumnNum;
        hvCenter.setLayoutParams(lpCenter);
        ViewGroup hvRight = (ViewGroup) mRootView.findViewById(R.id.hscrollview_right);
        ViewGroup.LayoutParams lpRight = hvRight.getLayoutParams();
        lpRight.width = (screenWidth / mColumnNum) * (mColumnNum/2);
        hvRight.setLayoutParams(lpRight);

        mLeftHeadScrollView.setLeftToRight(false);
        mRightHeadScrollView.setLeftToRight(true);

        mLeftHeadScrollView.setWidth(mTotalWidth);
        mRightHeadScrollView.setWidth(mTotalWidth);
    }

    /**
     * The list and scroll views are looked up only once, because later calls find them non-null.
     * The listeners and all three adapters are rebuilt on every call. Each side list shows
     * mColumnNum / 2 columns per screen, and the left one is mirrored.
     */
    public void setListAdapter() {
        if(mLeftListView==null) {
            mLeftListView = (PbTXBJTListView) mRootView.findViewById(R.id.listView_left);
        }
        mLeftListView.setOnItemClickListener((parent, view, position, id) -> onLeftItemClick(parent, view, position, id));
        mLeftListView.setOnItemLongClickListener((parent, view, position, id) -> onLeftItemLongClick(parent, view, position, id));
        mLeftListView.setScreenItemNum(mColumnNum/2);
        mLeftListView.setLeftToRight(false);
        mLeftAdapter = new PbTOfferListAdapter2(mContext.getApplicationContext(), mScreenWidth, mQiQuanData.getQiQuanUpData(), true, mColumnNum, 0, mQiQuanData.getCurrentBiaoDiData());
        mLeftListView.setAdapter(mLeftAdapter);
        mLeftListView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_13")));
        mLeftListView.setDividerHeight(1);

        if(mRightListView==null) {
            mRightListView = (PbTXBJTListView) mRootView.findViewById(R.id.listView_right);
        }
        mRightListView.setOnItemClickListener((parent, view, position, id) -> onRightItemClick(parent, view, position, id));
        mRightListView.setOnItemLongClickListener((parent, view, position, id) -> onRightItemLongClick(parent, view, position, id));
        mRightListView.setScreenItemNum(mColumnNum/2);
        mRightListView.setLeftToRight(true);
        mRightAdapter = new PbTOfferListAdapter2(mContext.getApplicationContext(), mScreenWidth, mQiQuanData.getQiQuanDownData(), false, mColumnNum, 0, mQiQuanData.getCurrentBiaoDiData());
        mRightListView.setAdapter(mRightAdapter);
        mRightListView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_13")));
        mRightListView.setDividerHeight(1);

        if(mCenterListView==null) {
            mCenterListView = (PbTXBJTListView) mRootView.findViewById(R.id.listView_center);
        }
        mCenterAdapter = new PbTOfferMiddleListAdapter(mContext.getApplicationContext(), mQiQuanData.getXQJDataList());
        mCenterListView.setAdapter(mCenterAdapter);
        mCenterListView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_13")));
        mCenterListView.setDividerHeight(1);

        if(mLeftScrollView==null) {
            mLeftScrollView = (PbTHScrollView) mRootView.findViewById(R.id.hscrollview_left);
            // The list's header view is shared with its scroll view only when the scroll view is
            // first found.
            mLeftScrollView.mListHead = mLeftListView.mListHead;
        }

        if(mRightScrollView==null) {
            mRightScrollView = (PbTHScrollView) mRootView.findViewById(R.id.hscrollview_right);
            mRightScrollView.mListHead = mRightListView.mListHead;
        }

        // The body scroll views take the same width as the header strips, so their contents line
        // up horizontally.
        mRightScrollView.setWidth(mTotalWidth);
        mLeftScrollView.setWidth(mTotalWidth);
    }

    private void onLeftItemClick(AdapterView<?> parent, View view, int position,
                                 long id)  {
        // Clicks open the detail screen only when the list has data and the list's mbNegation flag
        // is clear.
        if (null != mLeftAdapter
                && null != mLeftAdapter.getDatas()
                && !mLeftAdapter.getDatas().isEmpty()
                && !mLeftListView.mbNegation) {
            openStockDetail(mLeftAdapter.getDatas(), position);
        }
    }

    /**
     * Returns false when the guard fails, which leaves the long press unconsumed. Otherwise the
     * press is always consumed, whether or not a menu request is sent.
     */
    private boolean onLeftItemLongClick(AdapterView<?> parent, View view,
                                        int position, long id) {
        if (null != mLeftAdapter
                && null != mLeftAdapter.getDatas()
                && !mLeftAdapter.getDatas().isEmpty()
                && !mLeftListView.mbNegation) {
            if (position >= 0
                    && mLeftAdapter.getDatas().get(position) != null) {
                if(mCodeInfo == null) {
                    return true;
                }
                try
                {
                    // The row's identifying fields are copied into the shared mCodeInfo. If a
                    // NullPointerException occurs while copying, the press is consumed without
                    // sending a menu request.
                    mCodeInfo.ContractID = mLeftAdapter.getDatas().get(position).ContractID;
                    mCodeInfo.ContractName = mLeftAdapter.getDatas().get(position).ContractName;
                    mCodeInfo.MarketID = mLeftAdapter.getDatas().get(position).MarketID;
                    mCodeInfo.GroupFlag = mLeftAdapter.getDatas().get(position).GroupFlag;
                    mCodeInfo.GroupOffset = mLeftAdapter.getDatas().get(position).GroupOffset;
                }
                catch(NullPointerException e)
                {
                    return true;
                }
                if(mQiQuanData != null) {
                    mQiQuanData.qiquanViewItemLongClickMenu(mCodeInfo, null);
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private void onRightItemClick(AdapterView<?> parent, View view, int position,
                                  long id) {
        if (null != mRightAdapter
                && null != mRightAdapter.getDatas()
                && !mRightAdapter.getDatas().isEmpty()
                && !mRightListView.mbNegation) {
            openStockDetail(mRightAdapter.getDatas(), position);
        }
    }

    /**
     * Unlike the left side, this returns true on every path, so a failed guard still consumes the
     * long press.
     */
    private boolean onRightItemLongClick(AdapterView<?> parent, View view,
                                         int position, long id) {
        if (null != mRightAdapter
                && null != mRightAdapter.getDatas()
                && !mRightAdapter.getDatas().isEmpty()
                && !mRightListView.mbNegation) {
            // A negative position or a null record ends the press before the shared mCodeInfo is
            // touched.
            if (mRightAdapter.getDatas() != null
                    && (position < 0 || mRightAdapter.getDatas().get(position) == null)) {
                return true;
            }

            if(mCodeInfo == null)
            {
                return true;
            }

            try
            {
                mCodeInfo.ContractID = mRightAdapter.getDatas().get(position).ContractID;
                mCodeInfo.ContractName = mRightAdapter.getDatas().get(position).ContractName;
                mCodeInfo.MarketID = mRightAdapter.getDatas().get(position).MarketID;
                mCodeInfo.GroupFlag = mRightAdapter.getDatas().get(position).GroupFlag;
                mCodeInfo.GroupOffset = mRightAdapter.getDatas().get(position).GroupOffset;
            }
            catch(NullPointerException e)
            {
                return true;
            }
            if(mQiQuanData != null) {
                mQiQuanData.qiquanViewItemLongClickMenu(mCodeInfo, null);
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * The scrolls are posted rather than run directly. They then run after pending layout work,
     * when getChildCount reflects the rows that are actually on screen.
     */
    public void scrollListToCenter() {
        mHandler.post(() -> scrollLeftListToCenter());
        mHandler.post(() -> scrollRightListToCenter());
        mHandler.post(() -> scrollCenterListToCenter());
    }

    /**
     * With 10 visible children, the offset is 10 / 2 - 1 = 4, so a T position of 30 selects row 26
     * and places row 30 near the middle. A T position of 2 clamps to row 0.
     */
    private void scrollLeftListToCenter() {
        int position = mLeftListView.getChildCount() / 2 - 1;
        position = Math.max(0, mLeftAdapter.getmTPosition() - position);
        mLeftListView.setSelection(position);
    }

    private void scrollRightListToCenter() {
        int position = mRightListView.getChildCount() / 2 - 1;
        position = Math.max(0, mRightAdapter.getmTPosition() - position);
        mRightListView.setSelection(position);
    }

    private void scrollCenterListToCenter() {
        int position = mCenterListView.getChildCount() / 2 - 1;
        position = Math.max(0, mCenterAdapter.getPosition() - position);
        mCenterListView.setSelection(position);
    }

    /**
     * All three lists get the same total height, so their rows stay aligned. For example, 20 rows
     * at an item height of 120 with 1-pixel dividers give 2400 + 19 = 2419. The left adapter's
     * item height and count are used for every list.
     */
    public void setListViewHeight() {
        PbTXBJTListView lv = mLeftListView;
        ListAdapter adapter = lv.getAdapter();
        if (adapter == null) {
            return;
        }
        PbTOfferListAdapter2 adapter1 = (PbTOfferListAdapter2)adapter;
        int totalHeight = 0;
        int itemHeight = adapter1.getItemHeight();//测量高度
        totalHeight = itemHeight * adapter.getCount();
        totalHeight += lv.getDividerHeight() * (adapter.getCount() - 1);
        ViewGroup.LayoutParams params = mLeftListView.getLayoutParams();
        params.height = totalHeight;
        lv.setLayoutParams(params);

        params = mCenterListView.getLayoutParams();
        params.height = totalHeight;
        mCenterListView.setLayoutParams(params);

        params = mRightListView.getLayoutParams();
        params.height = totalHeight;
        mRightListView.setLayoutParams(params);
    }

    /**
     * Titles at index 4 and above get a wider column. With a width of 1080, that is 1080 / 4 =
     * 270, against 1080 / 5 = 216 for the first four. The dip-based initial width is always
     * replaced. An empty or null name leaves the view without text.
     */
    private PbTextView createTitleView(int index, int width) {
        PbTextView view = new PbTextView(mContext);

        LinearLayout.LayoutParams childparam = new LinearLayout.LayoutParams(
                PbViewTools.dip2px(mContext, 100), ViewGroup.LayoutParams.MATCH_PARENT);

        if (index >= 4) {
            childparam.width = width/(mColumnNum-1);
        } else {
            childparam.width = width/mColumnNum;
        }

        view.setSingleLine(true);

        view.setGravity(Gravity.CENTER);
        view.setTextColor(mContext.getResources().getColor(R.color.pb_color15));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mContext.getResources().getDimension(R.dimen.pb_xxh_font33));
        view.setLayoutParams(childparam);
        String strTitle = mTitleSettings.get(index).name;
        if (strTitle != null && !strTitle.isEmpty()) {
            view.setText(strTitle);
        }
        return view;
    }

    /**
     * Applies theme colors to the two red and green label views, both header strips, and the price
     * title.
     */
    private void applyThemeColors() {

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.tv_rengou, "c_22_10");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_rengou, "c_21_9");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.tv_rengu, "c_22_11");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_rengu, "c_21_9");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.hv_head_left, "c_22_23");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.tv_toffer_xq_price, "c_22_23");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_toffer_xq_price, "c_21_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.hv_head_right, "c_22_23");
    }

    private long mLastClickTime = 0;
    /**
     * mLastClickTime is updated on every call, including rejected ones. So taps at 0, 600 and 1300
     * ms pass only the first: the second is 600 ms after the first, and the third is 700 ms after
     * the second. Because the field starts at 0, the very first click always passes.
     */
    private boolean isClickTooFast(long minDuration) {
        long now = System.currentTimeMillis();
        long duration = now - mLastClickTime;
        mLastClickTime = System.currentTimeMillis();
        PbLog.d("onclick", " on click item. time span:" + duration);
        return duration < minDuration ? true : false;
    }

    private void openStockDetail(ArrayList<PbStockRecord> dataArray, int position) {
        if (isClickTooFast(1000)) {
            return;
        }

        PbLog.d("onclick", " on click item. position:" + position);

        PbStockRecord stockRecord = dataArray.get(position);
        // Rows without a market or contract ID cannot open a detail screen and are ignored.
        if (stockRecord.MarketID == 0
                || TextUtils.isEmpty(stockRecord.ContractID)) {
            return;
        }

        // The global stock array is replaced with one name-table entry for every row, in list
        // order. The "stockindex" extra is therefore the clicked row's index in that array.
        PbGlobalData.getInstance().mCurrentStockArray.clear();

        ArrayList<PbNameTableItem> tempnames = new ArrayList<PbNameTableItem>();

        for (int i = 0; i < dataArray.size(); i++) {
            PbStockRecord record = dataArray.get(i);

            PbNameTableItem item = new PbNameTableItem();
            item.MarketID = record.MarketID;
            item.ContractID = record.ContractID;
            item.GroupFlag = record.GroupFlag;
            tempnames.add(item);

        }
        PbGlobalData.getInstance().mCurrentStockArray.addAll(tempnames);

        Intent intent = new Intent();
        intent.putExtra("market", stockRecord.MarketID);
        intent.putExtra("code", stockRecord.ContractID);
        intent.putExtra("groupflag", stockRecord.GroupFlag);
        intent.putExtra("stockindex", position);

        // Runs UI command 801001 with the extras above. The constructor's context must be an
        // Activity for this cast to succeed.
        PbUICommand commandHQDetail = new PbUICommand(801001, (Activity) mContext, intent, false);
        PbUIManager.getInstance().execUICommand(commandHQDetail);
    }
}
