/*
 * Shows a quote list (PbTListView) under a configurable header of up to 22 sortable columns, in
 * layout slots item2 to item23, which scroll sideways together with the rows. initData inflates
 * the layout, sizes the name column, font switch and column slots, builds the header from the
 * title settings, binds the adapter and hands the list to the fragment. The fragment loads the
 * rows into the shared items list, sends sort requests and turns quote pushes on and off, and this
 * pager calls into it for all of these. Header clicks move a per-column state through none,
 * descending and ascending, kept in arrays parallel to the header views. Scroll callbacks record
 * the visible range in the fragment and pause pushes while the list or header moves.
 */
package com.galrero.pbmobile.hq.pager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PbGeGuPager extends PbBasePager implements AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener {
    /**
     * Passed as the first argument of requestSortByGroup: FLAG_ON goes with the descending state
     * and FLAG_OFF with the ascending state in sortFieldById.
     */
    private static final int FLAG_ON = 1;
    private static final int FLAG_OFF = 0;

    protected List<PbCHScrollView> mHScrollViews = new ArrayList<PbCHScrollView>();
    public PbTListView mListViewRight;
    private PbGuPiaoFragment fragment;
    private PbCodeInfo selectedCode;
    private PbTOfferHQRightListAdapter adapter;
    private ArrayList<PbNameTableItem> items;
    private Context context;

    private LinearLayout headLayout;
    /**
     * Parallel arrays sized to titleSettings in setHeadView: index k holds the view, sort type and
     * sort state of the header slot item(k+2).
     */
    private TextView[] headViews;
    private int[] sortTypes;
    private int[] sortStates;
    private ImageView fontSwitchView;
    private PbCHScrollView horizontalScrollView;
    private View headView;                  //表头容器
    private View rootView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ArrayList<PbMyTitleSetting> titleSettings;
    private ArrayList<PbMyTitleSetting> titleSettingsCache;
    private DisplayMetrics screenMetrics;

    /**
     * Set by setHeadView and consumed once by refreshListAndScroll, which then scrolls the list
     * back to its first row.
     */
    private boolean headNeedsScroll = false;

    //排序状态码
    private int sortStateNone = 0;
    private int sortStateUp = 1;
    private int sortStateDown = 2;
    /**
     * The codes are powers of two so that one right shift moves a column to its next state: 0 is
     * replaced by 4, which shifts to 2 (descending), then 2 shifts to 1 (ascending), then 1 shifts
     * to 0 (none). The value 4 is only held for that moment and is never left in sortStates.
     */
    private int sortStateDefault = 4;

    /**
     * Rows 0 to 19 are always inside the refresh range, in addition to whatever rows are visible.
     */
    private int preloadStart = 0;
    private int preloadEnd = 20;
    private int reservedIndex = 0;

    public int mCurrentPosition = 0;
    public int mSortFiledId = 0;        //当前表头的所排序字段
    /**
     * Set to 0 after an ascending sort and to 1 after a descending sort or a return to the
     * unsorted state.
     */
    public int mCurrentSort = 0;
    public Boolean mExpandedBoolean = false;

    private boolean pendingRefresh = false;

    /**
     * The items reference is kept and not copied: setHeadView clears and refills this same list,
     * and the adapter and fragment are given the same instance.
     */
    public PbGeGuPager(Activity activity, PbGuPiaoFragment fragment, ArrayList<PbNameTableItem> items) {
        super(activity);
        this.context = activity;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void initData() {
        // The order below matters: initHeadViews sets headView, which applyThemeColors reads.
        // screenMetrics and headLayout must be set before setHeadView uses them. setHeadView fills
        // items before bindAdapter hands them to a new adapter.
        rootView = View.inflate(mActivity, R.layout.pb_hq_stock_fragment, null);
        mListViewRight = (PbTListView) rootView.findViewById(R.id.listView_right);
        screenMetrics = PbViewTools.getScreenSize(mActivity);

        leftArrow = (ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.pb_market_right_arrow);
        headLayout = (LinearLayout) rootView.findViewById(R.id.hv_head);
        leftArrow.setVisibility(View.INVISIBLE);

        mListViewRight.setOnScrollListener(this);
        mListViewRight.setOnItemLongClickListener(this);
        mListViewRight.setonRefreshListener(refreshListener);

        initHeadViews();

        // The adapter is null on the first call, so this only refreshes an adapter left from an
        // earlier initData.
        if (this.adapter != null)
            adapter.notifyDataSetChanged();

        mListViewRight.removeAllRelatedListView();

        setHeadView();

        bindAdapter();

        selectedCode = new PbCodeInfo();

        applyThemeColors();

        fragment.rightList(mListViewRight);

        mflContent.addView(rootView);
    }

    /**
     * Colours the list background and the line under the header, then sets the text colour of all
     * 22 header slots (item2 to item23), whether or not they are visible.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.hlv_listview, "c_3_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_head_down, "c_22_5");
        for (int i = 1; i < 23; i++) {
            String idString = String.format("item%d", i + 1);
            TextView item = (TextView) headView.findViewById(mActivity.getResources().getIdentifier(idString, "id", mActivity.getPackageName()));
            item.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }
    }

    /**
     * 刷新当前可见区的item
     *
     * @param codeInfos 包含需要刷新的item的code信息
     * @param flag      是否强制刷新
     */
    private void refreshVisibleItems(ArrayList<PbCodeInfo> codeInfos, boolean flag) {

        if (items == null) {
            return;
        }

        // preloadStart is 0, so the loop starts at row 0 and ends at the larger of the last
        // visible row and 20, capped by the item count. For example, if the first visible row is 5
        // and the last is 15, rows 0 to 19 are checked.
        int startPosition = Math.min(mListViewRight.getFirstVisiblePosition(), preloadStart);
        int stopPosition = Math.max(mListViewRight.getLastVisiblePosition(), preloadEnd);

        int itemCount = items.size();

        for (int i = startPosition; i < itemCount && i < stopPosition; i++) {

            PbNameTableItem item = items.get(i);
            if (item == null) {
                continue;
            }

            // With flag set (a theme change) every row in the range is rebound. Otherwise a row is
            // rebound only if its market and contract match one of the given codes.
            if (!flag) {
                // The scan runs backwards so that removing a matched code does not shift the
                // entries still to be checked. Each removed code cannot match again, and this
                // empties the caller's list as rows are found.
                for (int j = codeInfos.size() - 1; j >= 0; j--) {
                    PbCodeInfo codeInfo = codeInfos.get(j);
                    if (codeInfo != null && (codeInfo.MarketID == item.MarketID &&
                            codeInfo.ContractID.equalsIgnoreCase(item.ContractID))) {
                        // The +1 skips the list's leading header row, the same row onItemLongClick
                        // subtracts from the clicked position.
                        View itemView = mListViewRight.getChildAt(i + 1 -
                                mListViewRight.getFirstVisiblePosition());
                        // Calling getView with the existing child view rebinds that one row in
                        // place, instead of invalidating the whole adapter.
                        adapter.getView(i, itemView, mListViewRight);
                        codeInfos.remove(j);

                        break;
                    }
                }
            } else {
                View itemView = mListViewRight.getChildAt(i + 1 -
                        mListViewRight.getFirstVisiblePosition());
                adapter.getView(i, itemView, mListViewRight);
            }
        }
    }

    @Override
    public void updateView(ArrayList<PbCodeInfo> codeInfos, boolean isThemeChange) {
        // Does nothing until bindAdapter has created an adapter.
        if (adapter == null) {
            return;
        }
        refreshVisibleItems(codeInfos, isThemeChange);
    }

    //表头设置变化时重建表头和adapter
    public void updateHeadView() {

        // The header and adapter are rebuilt only when the configured columns differ. The list is
        // refreshed and the font synced on every call, and refreshListAndScroll needs an adapter,
        // so initData must have run first.
        if (isHeadSettingBoolean()) {
            setHeadView();
            bindAdapter();
        }
        refreshListAndScroll();
        syncBigFont();
    }

    /**
     * Builds a new adapter on each call, so its font setting can differ from the global flag.
     * updateHeadView calls syncBigFont afterwards to bring them back in line.
     */
    private void bindAdapter() {

        adapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(),
                mActivity.getApplicationContext(), fragment, items, false, 16, 10, mActivity);

        mListViewRight.setAdapter(adapter);
        // Asks the fragment for push data for the rows that were just bound.
        fragment.queryPushData(items, null, true);

        adapter.updateNewTitle();
    }

    /**
     * Returns true when no header has been built yet, when the column count changed, or when any
     * column at the same index fails isEQuqla. A pure reorder of the same columns therefore also
     * counts as a change.
     */
    public boolean isHeadSettingBoolean() {
        ArrayList<PbMyTitleSetting> mTitleSettings = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
        if (this.titleSettings == null || titleSettings.size() != mTitleSettings.size()) {
            return true;
        } else {
            for (int i = 0; i < mTitleSettings.size(); i++) {
                PbMyTitleSetting titleSettingNew = mTitleSettings.get(i);
                PbMyTitleSetting titleSettingOld = titleSettings.get(i);
                if (!titleSettingNew.isEQuqla(titleSettingOld)) {
                    return true;
                }
            }
            return false;
        }
    }

    //初始化表头并重新加载合约列表
    public void setHeadView() {
        // Rebuilds all three parallel arrays at the new column count, so any earlier sort states
        // are discarded.
        titleSettings = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
        headViews = new TextView[titleSettings.size()];
        sortTypes = new int[titleSettings.size()];
        sortStates = new int[titleSettings.size()];
        if (titleSettings.size() == 3) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }

        // All 22 slots are hidden first, so that columns dropped from the settings do not stay on
        // screen. Below, only slots with a non-empty name are shown again.
        for (int i = 1; i < 23; i++) {
            String idString = String.format("item%d", i + 1);
            TextView item = (TextView) headLayout.findViewById(mActivity.getResources().getIdentifier(idString, "id", mActivity.getPackageName()));
            item.setVisibility(View.GONE);
        }

        int mRightHeadItemsWidth=fragment.getRightHeadItemsWidth(screenMetrics.widthPixels);
        int index = 1;
        for (PbMyTitleSetting titleSetting : titleSettings) {
            String idString = String.format("item%d", index + 1);
            TextView item = (TextView) headLayout.findViewById(mActivity.getResources().getIdentifier(idString, "id", mActivity.getPackageName()));
            String localizeName = titleSetting.name;
            // A setting with a null or empty name keeps its slot hidden, but that slot still gets
            // a width, a sort type and a click listener.
            if (localizeName != null && !localizeName.isEmpty())
            {
                item.setText(localizeName);
                item.setVisibility(View.VISIBLE);
            }
            item.getLayoutParams().width = mRightHeadItemsWidth;
            item.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            final Drawable drawable = mActivity.getResources().getDrawable(R.drawable.pb_self_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            item.setCompoundDrawables(null, null, drawable, null);
            // Array index = index - 1, so the first setting fills headViews[0], which is slot
            // item2.
            sortTypes[index - 1] = Integer.valueOf(titleSetting.sortType);
            sortStates[index - 1] = sortStateNone;
            headViews[index - 1] = item;
            index++;
        }

        //表头排序监听事件
        for (TextView item : headViews) {
            item.setOnClickListener(new OnNeedSortFieldClickListener());
        }

        // After the fragment reloads, items is cleared and refilled from every group of its child
        // map, in that map's iteration order. If the map is null, the old contents are kept.
        fragment.loadELVData();
        if (fragment.getmChildDataMap() != null) {
            items.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entryView : fragment.getmChildDataMap().entrySet()) {
                items.addAll(entryView.getValue());
            }
        }

        headNeedsScroll = true;
    }

    //由其它页面传进来的自选股自动排序函数
    public void sortByOuter(String propertyName, boolean isAscending, int groupIndex) {
        // i counts the columns passed so far, and it always equals the index of the current column
        // in the parallel arrays.
        int i = 0;
        for (PbMyTitleSetting titleSetting : titleSettings) {
            if (!titleSetting.id.equalsIgnoreCase(propertyName)) {
                if (fragment == null) {
                    break;
                }
                // This group request is sent once for each column that comes before the match, or
                // for every column if none matches. A groupIndex other than 0, 3, 6 or 101 sends
                // nothing.
                switch (groupIndex) {
                    case 0:
                        fragment.requestSortByGroup(FLAG_ON, 62);
                        break;
                    case 3:
                        fragment.requestSortByGroup(FLAG_ON, 65);
                        break;
                    case 6:
                        fragment.requestSortByGroup(FLAG_ON, 1021);
                        break;
                    case 101:
                        fragment.requestSortByGroup(FLAG_OFF, 62);
                        break;
                }

                i++;
                continue;
            }
            // i + 2 maps the column index to its layout slot, the same slot that is held in
            // headViews[i].
            String idString = String.format("item%d", i + 2);
            TextView headViewItemTemp = (TextView) headLayout.findViewById(mActivity.getResources().getIdentifier(idString, "id", mActivity.getPackageName()));
            // The state is set one step ahead of the target, because sortFieldById shifts it.
            // Ascending stores 2, which shifts to 1 and sends an ascending FLAG_OFF request.
            // Otherwise 0 becomes 4, then 2, which sends a descending FLAG_ON request.
            if (isAscending) {
                sortStates[i] = sortStateDown;
            } else {
                sortStates[i] = sortStateNone;
            }
            sortFieldById(i, headViewItemTemp);
            break;
        }
    }

    //重置自选股表头排序部分
    public void resetHead() {
        // Clears every column's state and icon without sending a sort request, so the next click
        // on any column starts again at descending.
        for (int i = 0; i < headViews.length; i++) {
            sortStates[i] = sortStateNone;
            final Drawable drawable = context.getResources().getDrawable(R.drawable.pb_self_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            headViews[i].setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Puts every other column back to none with the neutral icon, then moves the given column to
     * its next state and acts on the result. The index must lie within sortStates and headViews.
     */
    public void sortFieldById(int index, TextView sortField) {
        for (int j = 0; j < headViews.length; j++) {
            if (index == j) {
                continue;
            } else {
                sortStates[j] = sortStateNone;
                final Drawable drawable = mActivity.getResources().getDrawable(R.drawable.pb_self_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                headViews[j].setCompoundDrawables(null, null, drawable, null);
            }
        }
        //当前排序项默认按降序排列
        if (sortStates[index] == sortStateNone) {
            sortStates[index] = sortStateDefault;
            setDrawable(R.drawable.pb_self_xiala, sortField);
        }

        sortStates[index] = sortStates[index] >> 1;
        if (sortStates[index] == sortStateUp) {
            setDrawable(R.drawable.pb_zx_img_zdf, sortField);  //升序显示箭头
            mCurrentSort = 0;
            fragment.requestSortByGroup(FLAG_OFF, sortTypes[index]);
        } else if (sortStates[index] == sortStateDown) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, sortField);  //降序显示箭头
            mCurrentSort = 1;
            fragment.requestSortByGroup(FLAG_ON, sortTypes[index]);
        } else if (sortStates[index] == sortStateNone) {
            setDrawable(R.drawable.pb_self_xiala, sortField);  //默认显示箭头
            mCurrentSort = 1;
            // Leaving sorted mode asks the fragment to rebuild the unsorted list, then redraws the
            // rows. This needs a bound adapter.
            fragment.updateStockListData();
            adapter.notifyDataSetChanged();
        }

        mSortFiledId = sortTypes[index];
    }

    /**
     * Sizes the fixed name column and the font switch as fractions of the screen width, then gives
     * every right-hand slot the width the fragment computes.
     */
    private void initHeadViews() {

        horizontalScrollView = (PbCHScrollView) rootView.findViewById(R.id.horizontalScrollView_qh);
        headView = rootView.findViewById(R.id.hv_head);

        DisplayMetrics screenPixelsInfo = PbViewTools.getScreenSize(mActivity);
        //控制股票名称列
        View item = rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams itemLayoutParams = item.getLayoutParams();
        // The multiply comes before the integer divide to keep precision. For example, a weight of
        // 3 out of 10 on a 1080 px screen gives 324 px.
        itemLayoutParams.width = fragment.head_name_weight * screenPixelsInfo.widthPixels / fragment.total_weight;
        item.setLayoutParams(itemLayoutParams);

        //大字体转换按钮
        initFontSwitch(fragment.head_font_switch_weight * screenPixelsInfo.widthPixels / fragment.total_weight);
        int mRightHeadItemsWidth=fragment.getRightHeadItemsWidth(screenPixelsInfo.widthPixels);
        for (int i = 1; i < 23; i++) {
            String idString = String.format("item%d", i + 1);
            item = headView.findViewById(mActivity.getResources().getIdentifier(idString, "id", mActivity.getPackageName()));
            itemLayoutParams = item.getLayoutParams();
            itemLayoutParams.width = mRightHeadItemsWidth;
            item.setLayoutParams(itemLayoutParams);
        }

        //滑动同步头效果
        fragment.addTitleHViews(horizontalScrollView);
    }

    /**
     * The icon shows the current global flag. A click flips that flag, which is shared through
     * PbGlobalData, and applies it here at once.
     */
    private void initFontSwitch(int viewWidth) {
        fontSwitchView = (ImageView) rootView.findViewById(R.id.font_switch);
        fontSwitchView.setImageResource(PbGlobalData.getInstance().isHQListBigFont() ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
        fontSwitchView.getLayoutParams().width = viewWidth;
        fontSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isBigFont = !PbGlobalData.getInstance().isHQListBigFont();
                PbGlobalData.getInstance().setHQListBigFont(isBigFont);
                updateBigFont(isBigFont);
            }
        });
    }

    /**
     * Returns early when there is no adapter or when the adapter already matches the global flag,
     * so the header is only re-laid out on a real change.
     */
    private void syncBigFont() {
        if (adapter == null) {
            return;
        }
        boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
        if (adapter.isBigFont() == isBigFont) {
            return;
        }
        updateBigFont(isBigFont);
    }

    /**
     * The fragment resizes the header slots for the new font before the rows are redrawn at the
     * new size.
     */
    private void updateBigFont(boolean isBigFont) {
        fontSwitchView.setImageResource(isBigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
        fragment.resetRightHeadItemsLayout(titleSettings,headLayout);
        adapter.setBigFont(isBigFont);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps its own array, which shadows the pager's headViews. On each click it looks the slots
     * up again by id, and maps slot item(i+1) back to column index i - 1.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        TextView[] headViews = new TextView[23];

        @Override
        public void onClick(View v) {
            for (int i = 1; i < 23; i++) {
                String idString = String.format("item%d", i + 1);
                headViews[i - 1] = (TextView) rootView.findViewById(mActivity.getResources().getIdentifier(idString, "id", mActivity.getPackageName()));
                if (v.getId() == headViews[i - 1].getId()) {
                    sortFieldById(i - 1, headViews[i - 1]);
                    break;
                }
            }
        }
    }

    /**
     * 重置TitleView中方向箭头的图片
     *
     * @param id        箭头图片资源id
     * @param sortField 表头控件
     */
    public void setDrawable(int id, TextView sortField) {
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set first
        // to its minimum size. Otherwise the arrow would not show.
        final Drawable drawable = mActivity.getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        sortField.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Pull-to-refresh: the background thread waits one second and then asks the fragment for stock
     * info. onPostExecute runs on the UI thread, where it redraws the rows and ends the refresh
     * indicator.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragment.requestZQStockInfo(items, null);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    adapter.notifyDataSetChanged();
                    mListViewRight.onRefreshComplete();
                }
            }.execute(null, null, null);
        }
    };

    /**
     * Scrolls to the top only once after a header rebuild, so later refreshes keep the user's
     * position.
     */
    private void refreshListAndScroll() {
        adapter.notifyDataSetChanged();

        if (headNeedsScroll) {
            mListViewRight.setSelection(0);
            headNeedsScroll = false;
        }
    }

    /**
     * 自选股选中行刷新
     */
    public void selfColorSingleLineRefresh() {
        // selectedCode is filled by onItemLongClick. This rebinds every row in range whose
        // contract and market match it.
        if (selectedCode == null) {
            return;
        }

        int startPosition = preloadStart;
        int stopPosition = preloadEnd;
        int firstVisbleIndex = mListViewRight.getFirstVisiblePosition();
        int lastVisibleIndex = mListViewRight.getLastVisiblePosition();
        int headerViewsCount = mListViewRight.getHeaderViewsCount();
        // When the list has header rows, the range stays at rows 0 to 19 and the offset becomes 1
        // once the list is scrolled. Without header rows, the range grows to cover the visible
        // rows and the offset is 0. For example, with one header, first visible row 5 and a match
        // at row 7, the child index is 7 + 1 - 5 = 3.
        if (headerViewsCount > 0) {
            if (firstVisbleIndex != 0) {
                headerViewsCount = 1;
            }
        } else {
            startPosition = Math.min(firstVisbleIndex, preloadStart);
            stopPosition = Math.max(lastVisibleIndex, preloadEnd);
            headerViewsCount = 0;
        }

        int itemCount = items.size();

        for (int i = startPosition; i < itemCount && i < stopPosition; i++) {
            PbNameTableItem item = items.get(i);
            if (item != null) {
                if (selectedCode.ContractID.equalsIgnoreCase(item.ContractID)
                        && selectedCode.MarketID == item.MarketID) {
                    int childId = i + headerViewsCount - firstVisbleIndex;
                    // Skipped because a row above the first visible one would otherwise give a
                    // negative child index.
                    if (childId < 0) {
                        continue;
                    }
                    View itemView = mListViewRight.getChildAt(childId);
                    adapter.getView(i, itemView, mListViewRight);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        // The header row is position 0, so the adapter position is one higher than the item index.
        // Any non-empty list takes this branch.
        if (items.size() >= 1) {
            position--;//减去长按无效的表头
        }
        PbNameTableItem item = items.get(position);
        if (item == null) {
            return false;
        }

        // The selection is copied into the pager's single selectedCode, which both the long-press
        // menu and selfColorSingleLineRefresh read.
        selectedCode.ContractID = item.ContractID;
        selectedCode.ContractName = item.ContractName;
        selectedCode.MarketID = item.MarketID;
        selectedCode.GroupFlag = item.GroupFlag;
        selectedCode.GroupOffset = item.GroupOffset;
        fragment.processItemLongClickMenu(selectedCode, null);
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    /**
     * When scrolling stops, pushes resume and the data for the current rows is queried again. A
     * touch scroll pauses pushes, and a fling leaves the push state as it is.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            fragment.pushHq(true);
            fragment.queryPushData(items, null, true);
            fragment.requestZQStockInfo(items, null);
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            fragment.pushHq(false);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        fragment.mStartIndex = firstVisibleItem;
        // The end is clamped to the last valid index. For example, first 10, visible 12 and a
        // total of 15 give an end of 22, which is clamped to 14.
        fragment.mEndIndex = firstVisibleItem + visibleItemCount;
        if (fragment.mEndIndex >= fragment.mTotalListItemNum)
            fragment.mEndIndex = fragment.mTotalListItemNum - 1;

    }

    @Override
    public void onScrollStoped() {
    }

    /**
     * The horizontal header scroll pauses pushes while it moves and resumes them when it is idle,
     * the same as the vertical list.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            fragment.pushHq(true);
        } else {
            fragment.pushHq(false);
        }
    }

    /**
     * The arrows point to the side that still has hidden columns: at the left edge only the right
     * arrow shows, and at the right edge only the left one.
     */
    @Override
    public void onScrollToLeftEdge() {
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToRightEdge() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToMiddle() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    /**
     * After recolouring the header, the adapter is rebound so the rows are recreated with the new
     * theme colours.
     */
    @Override
    public void onThemeChanged() {
        applyThemeColors();
        bindAdapter();

    }
}
