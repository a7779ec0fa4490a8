/*
 * Shows a list of hot option contracts under a header of one leading column and 18 sortable
 * columns, taking its data, column widths and long-press menu from an IPQiQuanData callback. The
 * constructor measures the screen, then initView inflates the layout, wires the header views, sort
 * listeners, list view and adapter, asks the callback to build its hot option list, and matches
 * the font size to the global setting. hotStockList is the single list object the adapter reads:
 * refreshHotSortList refills it from the callback's current list, and sorting reorders the
 * callback's list in place before that refill. Quote updates redraw only visible rows by calling
 * the adapter's getView on existing children, and the header arrows follow the horizontal scroll
 * edge.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Almost every method calls dataCallback directly, so the view needs a non-null callback from
 * construction on; the null check in initView guards only the clearHScrollView call.
 */
public class PbNewQiQuanReChaoView extends LinearLayout {
    //排序方向：升序、降序
    private static final int SORT_TYPE_ASC = 0;
    /**
     * These two direction codes only go to compareRecords; they differ from the per-column values
     * kept in sortStates, where ascending is 1 and descending is 2.
     */
    private static final int SORT_TYPE_DESC = 1;

    protected Context mContext;

    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Supplies the header widths, the hot option list that is shown and sorted, the layout reset
     * for the right header items and the long-press menu.
     */
    private IPQiQuanData dataCallback;
    /**
     * Index k holds header view item(k+2), so index 0 is item2 and index 17 is item19; the same
     * index is used in sortStates and as the sortId given to compareRecords.
     */
    private TextView[] headTextViews;

    private PbCHScrollView headScrollView;
    private LinearLayout headLayout;
    private DisplayMetrics screenMetrics;
    private int screenWidth;
    private PbTListView listView;
    /**
     * The adapter is built on this exact list object, so after setupAdapter creates it the list is
     * only cleared and refilled, never replaced.
     */
    private ArrayList<PbStockRecord> hotStockList;
    private PbReChaoOptionListAdapter adapter;

    //记录期权代码信息
    private PbCodeInfo selectedCodeInfo;

    //排序类型标志
    private int[] sortStates;
    /**
     * Each column cycles NONE (0), then DESC (2), then ASC (1), then NONE again through
     * sortFieldById; these are not the SORT_TYPE_* codes.
     */
    private int SORT_NONE=0;
    private int SORT_ASC=1;
    private int SORT_DESC=2;
    /**
     * Set to 4 so that the single right shift in sortFieldById turns it into 2 (SORT_DESC); a
     * fresh column goes 0, then 4, then 2 within one click.
     */
    private int SORT_FIRST_CLICK=4;

    private ImageView fontSwitchView;
    /**
     * Written by scrollListener and read by selfColorSingleLineRefresh; the start values 0 and 20
     * make a refresh before the first scroll callback scan rows 0 to 19.
     */
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = 20;

    public PbNewQiQuanReChaoView(Context context, IPQiQuanData callback)
    {
        super(context);
        mContext = context;
        dataCallback = callback;

        // initScreenSize must run first because bindViews, reached through initView, reads
        // screenMetrics for every header width.
        initScreenSize();
        initView(context);
    }

    public PbTListView getListView() {
        return listView;
    }

    private void initScreenSize()
    {
        screenMetrics = PbViewTools.getScreenSize(mContext);
        screenWidth = screenMetrics.widthPixels;
        // Starts empty and is filled by the long-press handler; selfColorSingleLineRefresh
        // compares visible rows against it.
        selectedCodeInfo = new PbCodeInfo();
    }

    private View rootView;
    private void initView(Context context)
    {
        // Inflated without a parent, so layout params are set by hand below before the root is
        // added to this LinearLayout near the end of initView.
        rootView = LayoutInflater.from(context).inflate(R.layout.pb_new_qiquan_rechao_view, null);
        android.widget.LinearLayout.LayoutParams lp_market = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp_market);

        if (dataCallback != null)
        {
            // Clears the callback's registered horizontal scroll views before bindViews adds this
            // header's scroll view to it.
            dataCallback.clearHScrollView();
        }

        bindViews();
        bindScrollListener();

        // The callback builds its hot option list here, after the adapter exists, but hotStockList
        // stays empty until updateData or refreshHotSortList copies that list in.
        loadHotOptionList();

        addView(rootView);

        // Runs after bindViews so the adapter and font switch exist; syncFontSize does nothing
        // when the adapter already uses the global font size.
        syncFontSize();
    }

    /**
     * Recolors the header, then replaces the adapter over the same hotStockList so the list rows
     * are rebuilt, and recolors the pull-to-refresh views.
     */
    public void onThemeChanged() {
        applyThemeColors();
        if (listView != null) {
            setupAdapter();
            listView.initPullViewColors();
        }
    }

    private void bindViews() {
        headScrollView = (PbCHScrollView) rootView.findViewById(R.id.horizontalScrollView1);

        headLayout = rootView.findViewById(R.id.hv_head);

        int screenWidth = screenMetrics.widthPixels;
        //第一项
        TextView item1 = (TextView) rootView.findViewById(R.id.item1);

        ViewGroup.LayoutParams lp_item1 = item1.getLayoutParams();
        // The leading column takes its width from getHeadWidth; the 18 columns after it share the
        // single width from getRightHeadItemsWidth.
        lp_item1.width = dataCallback.getHeadWidth(screenWidth);
        item1.setLayoutParams(lp_item1);
        item1.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

        initFontSwitch(dataCallback.getSwitchFontViewWidth(screenWidth));
        headTextViews = new TextView[18];
        sortStates = new int[18];
        int iWidth, iSortID;
        iWidth = dataCallback.getRightHeadItemsWidth(screenWidth);
        //后面的项
        for (int i=1; i<19; i++)
        {
            iSortID = i;
            String sID = String.format("item%d", iSortID+1);
            int resId = getResources().getIdentifier(sID, "id", mContext.getPackageName());
            TextView headTextView = (TextView)headLayout.findViewById(resId);
            ViewGroup.LayoutParams lp_item = headTextView.getLayoutParams();
            lp_item.width = iWidth;
            // Every column starts with the clickable down icon and the unsorted state.
            setDownClickDrawable(headTextView);
            headTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            headTextView.setLayoutParams(lp_item);

            sortStates[iSortID-1] = SORT_NONE;
            headTextViews[i-1] = headTextView;
        }
        // Each header gets its own listener instance; the listener finds the clicked column by
        // view ID, not by this loop's order.
        for (TextView headTextView:headTextViews)
        {
            //标题设置监听
            headTextView.setOnClickListener(new OnNeedSortFieldClickListener());
        }


        // Hands the header scroller to the callback after initView's clearHScrollView call.
        dataCallback.addHScrollView(headScrollView);

        leftArrow = rootView.findViewById(R.id.pb_qq_market_left_arrow);
        rightArrow = rootView.findViewById(R.id.pb_qq_market_right_arrow);
        // Arrows start in the left-edge state: nothing to the left, more columns to the right.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);

        // The long-press handler, refresh listener and adapter are attached only while listView is
        // not yet bound.
        if (listView == null) {
            listView = (PbTListView) rootView.findViewById(R.id.hotoption_listView1);
            // The handler returns true on every path, so the long press is consumed even when it
            // is ignored.
            listView.setOnItemLongClickListener((parent, view, position, id) -> {
                if (hotStockList != null) {
                    // Whenever the list has rows, the position is moved back by one to skip one
                    // leading row before the data; e.g. position 3 maps to hotStockList index 2,
                    // and position 0 becomes -1 and is ignored below.
                    if (hotStockList.size() >= 1)
                        position--;

                    if (position < 0 || hotStockList.get(position) == null || hotStockList.get(position).ContractID == null) {
                        return true;
                    }
                }

                if (selectedCodeInfo == null) {
                    return true;
                }
                // Copies the identity fields of the pressed row into the shared selectedCodeInfo,
                // which selfColorSingleLineRefresh later matches against to redraw that contract's
                // rows.
                selectedCodeInfo.ContractID = hotStockList.get(position).ContractID;
                selectedCodeInfo.ContractName = hotStockList.get(position).ContractName;
                selectedCodeInfo.MarketID = hotStockList.get(position).MarketID;
                selectedCodeInfo.GroupFlag = hotStockList.get(position).GroupFlag;
                selectedCodeInfo.GroupOffset = hotStockList.get(position).GroupOffset;

                if (dataCallback != null) {
                    dataCallback.qiquanViewItemLongClickMenu(selectedCodeInfo, null);
                }

                return true;
            });
            // Pull-to-refresh only redraws; see refreshListener.
            listView.setonRefreshListener(refreshListener);

            setupAdapter();
        }

        applyThemeColors();
    }

    private void initFontSwitch(int iWidth)
    {
        fontSwitchView = (ImageView)rootView.findViewById(R.id.font_switch);
        // The icon reflects the big-font flag stored in PbGlobalData, not any field of this view.
        int iImg = PbGlobalData.getInstance().isHQListBigFont()?R.drawable.pb_hq_list_big_font:R.drawable.pb_hq_list_normal_font;
        fontSwitchView.setImageResource(iImg);
        ViewGroup.LayoutParams layoutParams = fontSwitchView.getLayoutParams();
        layoutParams.width = iWidth;
        fontSwitchView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The global flag is flipped before it is applied, so syncFontSize in any later
                // construction sees the new value.
                boolean isBigFont = !PbGlobalData.getInstance().isHQListBigFont();
                PbGlobalData.getInstance().setHQListBigFont(isBigFont);
                applyBigFont(isBigFont);
            }
        });
    }

    private void syncFontSize()
    {
        // Before the adapter exists there is nothing to resize; the check below also skips the
        // work when the adapter already matches the global flag.
        if (adapter == null)
        {
            return;
        }
        boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
        if (adapter.isBigFont() == isBigFont)
        {
            return;
        }
        applyBigFont(isBigFont);
    }

    private void applyBigFont(boolean isBigFont)
    {
        // Swaps the switch icon, has the callback re-lay out the right header items, then tells
        // the adapter the new size and redraws the rows.
        int iImg = (isBigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
        fontSwitchView.setImageResource(iImg);

        //跟随大字体，标题字号做对应调整
        ArrayList<PbMyTitleSetting> titlelist = new ArrayList<PbMyTitleSetting>(18);
        // Builds 18 default title settings, one per right header column item2 to item19, for
        // resetRightHeadItemsLayout.
        for (int i = 1;i<19;i++)
        {
            titlelist.add(new PbMyTitleSetting());
        }

        // Needs headLayout, so this must not run before bindViews.
        dataCallback.resetRightHeadItemsLayout(titlelist, headLayout);

        adapter.setBigFont(isBigFont);
        adapter.notifyDataSetChanged();
    }


    private void setupAdapter() {
        // The list is created only once, so a theme change that recreates the adapter keeps the
        // same rows.
        if (hotStockList == null) {
            hotStockList = new ArrayList<>();
        }
        // The adapter gets the callback and headLayout as well as the shared list.
        adapter = new PbReChaoOptionListAdapter(mContext, dataCallback, hotStockList,headLayout);
        listView.setAdapter(adapter);
    }

    private void applyThemeColors() {
        // Runs only once listView is bound; colors are looked up by theme color ID strings, so
        // each theme supplies its own values for the same IDs.
        if (listView!=null){
            PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.headOfOptionList,"c_4_4");
            PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.divider_item_rechao,"c_4_12");
            PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.item1,"c_1_7");
            // Same item2 to item19 name lookup as in bindViews.
            for (int i = 1; i<19; i++)
            {
                String sID = String.format("item%d", i+1);
                int resId = getResources().getIdentifier(sID, "id", mContext.getPackageName());
                TextView headTextView = (TextView)headLayout.findViewById(resId);
                headTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            }

        }

    }

    /**
     * Puts every header back to the unsorted icon and state, then refills the rows; the callback's
     * list is not rebuilt here, so rows keep whatever order that list currently has.
     */
    public void updateData()
    {
        if (headTextViews != null)
        {
            for (int i = 0; i < headTextViews.length; i++)
            {
                TextView headTextView = headTextViews[i];
                if (headTextView != null)
                {
                    setDownClickDrawable(headTextView);
                }
            }

            // Sort states are cleared only when the header views exist, keeping icons and states
            // in step.
            for (int i = 0; sortStates != null && i < sortStates.length; i++)
            {
                sortStates[i] = SORT_NONE;
            }
        }

        refreshHotSortList();
    }

    /**
     * Copies the callback's current list into hotStockList in one clear-and-add pass and redraws;
     * both hotStockList and adapter must already exist, which bindViews ensures.
     */
    public void refreshHotSortList()
    {
        hotStockList.clear();
        hotStockList.addAll(dataCallback.getCurrentHotOptionList());

        adapter.notifyDataSetChanged();
    }

    private void loadHotOptionList()
    {
        // Asks the callback to rebuild its hot option list; sortFieldById uses this to drop a sort
        // and get the default order back.
        dataCallback.initHotOptionList();
    }

    /**
     * No data is fetched: it waits about one second on a background thread, then on the UI thread
     * redraws from the current hotStockList and ends the refresh state.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh()
        {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params)
                {
                    try {
                        // The sleep keeps the refresh indicator on screen for that second.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    adapter.notifyDataSetChanged();

                    listView.onRefreshComplete();
                }

            }.execute(null, null, null);

        }
    };

    /**
     * Redraws rows visible in the list: all of them when bUpdateAll is true, otherwise only rows
     * whose market and contract (case-insensitive) match an entry in pbCodeInfos.
     */
    public void updateHotStockList(ArrayList<PbCodeInfo> pbCodeInfos, boolean bUpdateAll) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        // The scan covers data indexes from the first visible position up to, not including, the
        // last visible position, capped at the list size; e.g. positions 0 to 10 over 30 rows scan
        // indexes 0 to 9.
        int start = Math.max(firstVisiblePosition, 0);
        int end = Math.min(lastVisiblePosition, hotStockList.size());

        int nPreBlank = listView.getHeaderViewsCount();//listview增加的顶部空行数量
        // With headers, the offset is the full header count at the top of the list and one once
        // scrolled away from it; without headers it is zero.
        if (nPreBlank > 0) {
            if (firstVisiblePosition != 0) {
                nPreBlank = 1;
            }
        } else {
            nPreBlank = 0;
        }

        for (int i = start; i < hotStockList.size() && i < end; i++) {
            PbStockRecord record = hotStockList.get(i);
            if (null == record) {
                continue;
            }

            if (!bUpdateAll) {
                if (pbCodeInfos == null) {
                    // With bUpdateAll false, a null pbCodeInfos ends the method at the first
                    // non-null visible row, redrawing nothing.
                    return;
                }
                // Searching from the end lets a matched entry be removed without shifting entries
                // still to check; each entry refreshes at most one row and is then removed from
                // the caller's list, which shrinks by one per match.
                for (int j = pbCodeInfos.size() -1; j >= 0; j--) {
                    PbCodeInfo codeInfo = pbCodeInfos.get(j);
                    if (codeInfo != null && codeInfo.MarketID == record.MarketID && codeInfo.ContractID.equalsIgnoreCase(record.ContractID)) {
                        // Converts a data index to a child index, e.g. with one header and
                        // firstVisiblePosition 0, data row 0 is child 1. A row with a negative
                        // result is not redrawn.
                        int itemIndex = i + nPreBlank - firstVisiblePosition;
                        if (itemIndex >= 0) {
                            View v = listView.getChildAt(itemIndex);

                            // The current child is passed as the convert view so the adapter can
                            // rebind that row in place.
                            adapter.getView(i, v, listView);
                        }
                        pbCodeInfos.remove(j);
                        break;
                    }
                }
            } else {
                // Same data-to-child index conversion as in the matched case; rows mapping to a
                // negative child index are skipped.
                int itemIndex = i + nPreBlank - firstVisiblePosition;
                if (itemIndex < 0) {
                    continue;
                }
                View v = listView.getChildAt(itemIndex);

                adapter.getView(i, v, listView);
            }
        }
    }

    /**
     * Records the visible window for selfColorSingleLineRefresh; e.g. firstVisibleItem 3 with 8
     * visible of 10 total gives 3 and 11, and 11 is clamped to 9.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            firstVisibleIndex = firstVisibleItem;
            lastVisibleIndex = firstVisibleItem + visibleItemCount;
            if (lastVisibleIndex >= totalItemCount) {
                lastVisibleIndex = totalItemCount - 1;
            }
        }
    };

    /**
     * Attached once in initView after bindViews binds listView; without it the refresh window
     * stays at 0 to 20.
     */
    private void bindScrollListener() {
        if (listView == null) {
            return;
        }
        listView.setOnScrollListener(scrollListener);
    }


    /**
     * 给每个标题设置 标题点击事件
     *
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener{
        /**
         * Refilled on every click; entry k is item(k+2), matching the headTextViews indexes.
         */
        TextView[] headViews;
        public OnNeedSortFieldClickListener(){
            headViews= new TextView[18];
        }
        @Override
        public void onClick(View view){
            // Walks item2 to item19 and stops at the first whose ID equals the clicked view's;
            // e.g. clicking item5 stops at i = 3 and sorts column 3. A view matching no header
            // does nothing.
            for (int i = 0; i < 18; i++) {
                String tID = String.format("item%d", i + 2);
                headViews[i] = (TextView) rootView.findViewById(mContext.getResources().getIdentifier(tID, "id", mContext.getPackageName()));

                //判断点击了哪个标题，需要排序，然后改变其样式
                if(view.getId() == headViews[i].getId()) {
                    sortFieldById(i, headViews[i]);
                    break;
                }
            }
        }
    }

    /**
     * setCompoundDrawables uses the drawable's existing bounds, so they are set to its minimum
     * size first or the icon would not show.
     */
    protected void setDownClickDrawable(TextView textView) {
        Drawable arrowDown =getContext().getResources().getDrawable(R.drawable.pb_list_down_clickable_icon);
        arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
        textView.setCompoundDrawables(null, null, arrowDown,
                null);
    }

    /**
     * 根据ID对相应的标题排序，并修改其样式，其中i为不同项的ID
     */
    public void sortFieldById(int i, TextView headTextView) {
        // Every other column goes back to unsorted with the default icon, so at most one column is
        // sorted at a time.
        for (int j = 0; j < headTextViews.length; j++) {
            if (i != j) {
                sortStates[j] = SORT_NONE;
                setDownClickDrawable(headTextViews[j]);
            }
        }

        // A fresh column is raised to SORT_FIRST_CLICK so the shift below yields SORT_DESC.
        if (sortStates[i] == SORT_NONE) {
            sortStates[i] = SORT_FIRST_CLICK;
            setDrawable(R.drawable.pb_list_down_clickable_icon, headTextView);
        }



        // Halving moves one step: 4 to 2 (descending), 2 to 1 (ascending), 1 to 0 (unsorted);
        // three clicks on one column sort descending, then ascending, then restore the default
        // order.
        sortStates[i] = sortStates[i] >> 1;
        if (sortStates[i] == SORT_ASC) {
            setDrawable(R.drawable.pb_zx_img_zdf, headTextView);
            sortByField(SORT_TYPE_ASC, i);
        } else if (sortStates[i] == SORT_DESC) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, headTextView);
            sortByField(SORT_TYPE_DESC, i);
        } else if (sortStates[i] == SORT_NONE) {
            // Unsorted: the callback rebuilds its list instead of sorting it, and the refresh
            // below shows that order.
            setDrawable(R.drawable.pb_list_down_clickable_icon, headTextView);
            //重新初始化热门期权列表
            loadHotOptionList();
        }

        //更新页面
        refreshHotSortList();
    }

    /**
     * Same bounds rule as setDownClickDrawable, for any drawable resource; the icon goes to the
     * right of the text.
     */
    public void setDrawable(int iImgid,TextView textView) {
        Drawable sortUpDrawable = mContext.getResources().getDrawable(iImgid);
        sortUpDrawable.setBounds(0, 0, sortUpDrawable.getMinimumWidth(), sortUpDrawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, sortUpDrawable,null);
    }

    /**
     * 根据ISortStatus参数和iSortID参数进行排序
     */
    private void sortByField(final int iSortStatus, final int iSortID)
    {
        // Sorts the callback's list in place; the new order reaches the screen only because
        // refreshHotSortList then reads getCurrentHotOptionList, so both calls must return the
        // same list object. Collections.sort is stable, so records that compare equal keep their
        // previous order, and every comparison loads fresh quote data for both records.
        Collections.sort(dataCallback.getCurrentHotOptionList(), (left , right) -> compareRecords(iSortID, iSortStatus, left, right));
    }


    /**
     * 按排序列比较两条记录的行情字段，iSortStatus为SORT_TYPE_ASC时升序，否则降序
     */
    private static int compareRecords(int sortId, int iSortStatus, PbStockRecord record1, PbStockRecord record2) {
        float field1 = 0;
        float field2 = 0;
        // Quote values are not read from the records passed in; fresh copies are filled from
        // PbHQDataManager by market, contract and group flag.
        PbStockRecord recordOpt1 = new PbStockRecord();
        PbStockRecord recordStock1 = new PbStockRecord();
        // A record with no OptionRecord sorts after every record that has one.
        if (record1.OptionRecord == null || record2.OptionRecord == null) {
            return record1.OptionRecord == null ? (record2.OptionRecord == null ? 0 : 1) : -1;
        }

        // For the three option-market kinds PbDataTools recognizes, the underlying record is also
        // loaded from the option record's StockMarket and StockCode, and columns 8 to 17 read it;
        // other markets leave recordStock1 empty. The three branches make identical calls.
        if (PbDataTools.isStockQiQuan(record1.MarketID)) {
            PbHQDataManager.getInstance().getHQData(recordOpt1, record1.MarketID, record1.ContractID, record1.GroupFlag);
            PbHQDataManager.getInstance().getHQData(recordStock1, recordOpt1.OptionRecord.StockMarket, recordOpt1.OptionRecord.StockCode, 0);
        } else if (PbDataTools.isStockQHQiQuan(record1.MarketID, record1.GroupFlag)) {
            PbHQDataManager.getInstance().getHQData(recordOpt1, record1.MarketID, record1.ContractID, record1.GroupFlag);
            PbHQDataManager.getInstance().getHQData(recordStock1, recordOpt1.OptionRecord.StockMarket, recordOpt1.OptionRecord.StockCode, 0);
        } else if (PbDataTools.isStockGZQiQuan(record1.MarketID, record1.GroupFlag)) {
            PbHQDataManager.getInstance().getHQData(recordOpt1, record1.MarketID, record1.ContractID, record1.GroupFlag);
            PbHQDataManager.getInstance().getHQData(recordStock1, recordOpt1.OptionRecord.StockMarket, recordOpt1.OptionRecord.StockCode, 0);
        } else {
            PbHQDataManager.getInstance().getHQData(recordOpt1, record1.MarketID, record1.ContractID, record1.GroupFlag);
        }

        // Same loading for the second record.
        PbStockRecord recordOpt2 = new PbStockRecord();
        PbStockRecord recordStock2 = new PbStockRecord();
        if (PbDataTools.isStockQiQuan(record2.MarketID)) {
            PbHQDataManager.getInstance().getHQData(recordOpt2, record2.MarketID, record2.ContractID, record2.GroupFlag);
            PbHQDataManager.getInstance().getHQData(recordStock2, recordOpt2.OptionRecord.StockMarket, recordOpt2.OptionRecord.StockCode, 0);
        } else if (PbDataTools.isStockQHQiQuan(record2.MarketID, record2.GroupFlag)) {
            PbHQDataManager.getInstance().getHQData(recordOpt2, record2.MarketID, record2.ContractID, record2.GroupFlag);
            PbHQDataManager.getInstance().getHQData(recordStock2, recordOpt2.OptionRecord.StockMarket, recordOpt2.OptionRecord.StockCode, 0);
        } else if (PbDataTools.isStockGZQiQuan(record2.MarketID, record2.GroupFlag)) {
            PbHQDataManager.getInstance().getHQData(recordOpt2, record2.MarketID, record2.ContractID, record2.GroupFlag);
            PbHQDataManager.getInstance().getHQData(recordStock2, recordOpt2.OptionRecord.StockMarket, recordOpt2.OptionRecord.StockCode, 0);
        } else {
            PbHQDataManager.getInstance().getHQData(recordOpt2, record2.MarketID, record2.ContractID, record2.GroupFlag);
        }

        // sortId is the header column index 0 to 17; each case reads one field ID, turns its
        // display string into a float with PbSTD.StringToValue and compares. Ascending returns 1,
        // 0 or -1 as field1 is greater, equal or smaller, and descending flips the sign; e.g. 2.5
        // against 1.0 gives 1 ascending and -1 descending.
        switch (sortId) {
            case 0:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 5));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 5));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 1:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 17));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 17));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 2:
                // Any percent sign is stripped from this field's string so it parses as a plain
                // number.
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 24).replaceAll("%",""));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 24).replaceAll("%",""));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 3:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 72));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 72));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 4:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 73));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 73));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 5:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 6));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 6));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 6:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 305));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 305));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 7:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 306));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 306));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 8:
                // From column 8 on, the field helper also receives the underlying record.
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 320, recordStock1));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 320, recordStock2));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 9:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 319, recordStock1));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 319, recordStock2));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 10:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 300, recordStock1));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 300, recordStock2));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 11:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 301, recordStock1));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 301, recordStock2));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 12:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 304, recordStock1));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 304, recordStock2));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 13:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 314, recordStock1));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 314, recordStock2));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 14:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 315, recordStock1));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 315, recordStock2));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 15:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 317, recordStock1));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 317, recordStock2));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 16:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 316, recordStock1));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 316, recordStock2));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }
            case 17:
                field1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt1, 318, recordStock1));
                field2 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(recordOpt2, 318, recordStock2));
                if (iSortStatus == SORT_TYPE_ASC) {
                    return field1 > field2 ? 1 : field1==field2?0:-1;
                } else {
                    return field1 > field2 ? -1 : field1==field2?0:1;
                }

        }
        // A sortId outside 0 to 17 leaves the order unchanged, since every pair compares equal.
        return 0;
    }

    /**
     * Redraws visible rows whose contract and market match the long-pressed selectedCodeInfo.
     */
    public void selfColorSingleLineRefresh() {
        if (selectedCodeInfo != null && listView != null) {

            int start = firstVisibleIndex;
            int end = lastVisibleIndex;

            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            int nPreBlank = listView.getHeaderViewsCount();//listview增加的顶部空行数量
            // With headers, the window is the one recorded by scrollListener; without headers it
            // is widened to cover both that window and the list view's current visible positions,
            // e.g. recorded 5 to 12 and current 4 to 11 give 4 to 12.
            if (nPreBlank > 0) {
                if (firstVisiblePosition != 0) {
                    nPreBlank = 1;
                }
            } else {
                start = Math.min(firstVisiblePosition, firstVisibleIndex);
                end = Math.max(lastVisiblePosition, lastVisibleIndex);
                nPreBlank = 0;
            }

            for (int i = start; i < hotStockList.size() && i < end; i++) {
                PbStockRecord record = hotStockList.get(i);
                if (null == record) {
                    continue;
                }

                // Several rows can match and each one is redrawn; unlike updateHotStockList, the
                // scan does not stop at the first match.
                if (selectedCodeInfo.ContractID.equalsIgnoreCase(record.ContractID) && selectedCodeInfo.MarketID == record.MarketID) {
                    int itemIndex = i + nPreBlank - firstVisiblePosition;
                    if (itemIndex < 0) {
                        continue;
                    }
                    View v = listView.getChildAt(itemIndex);

                    adapter.getView(i, v, listView);
                }
            }
        }
    }

    //to left
    public void onScrollToLeftEdge() {
        // At the left edge only the right arrow shows, meaning more columns lie to the right.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    //to right
    public void onScrollToRightEdge() {
        // At the right edge only the left arrow shows.
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    //middle
    public void onScrollToMiddle() {
        // Between the edges both arrows show.
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    public void onScrollChanged(PbObserverCHScrollView.ScrollType type) {

    }
    public void onScrollStoped() {

    }
}
