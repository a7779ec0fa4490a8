/*
 * Displays a horizontally scrollable quote list whose tabs, groups and columns come from the
 * PbGoldConfigBean settings, and keeps the visible rows live by subscribing to quote pushes.
 * addChildView inflates the views and header cells. initData loads the tab settings and builds the
 * tabs, which needs the tabLayout that addChildView assigns. loadGroupData fills the static
 * title-to-items map from each tab's menu rules, and mDatas holds the rows currently shown: one
 * group, or all groups joined in map order. onScroll tracks the visible window in startIndex and
 * endIndex, and requestSubscribe subscribes exactly that window. The push callbacks redraw only
 * rows inside it. A tap on a column header sends a ranking query whose reply replaces mDatas and
 * resubscribes, and a long press opens the base class's item menu for that contract.
 */
package com.galrero.pbmobile.hq;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 贵金属
 */
public class PbGuiJinShuFragment extends PbHQBaseFragment implements AbsListView.OnScrollListener
        , AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener, OnMineHQTitleClickListener
        , PbAutoRefreshHqWithNetworkInter
{
    private static final String TAG3 = "PbGuiJinShuFragment";
    /**
     * Two request ids: slot 0 holds the id of the latest subscription, and slot 1 holds the id of
     * the latest ranking query, which onHQDataAllReturn compares to pick out the sort reply.
     * Allocated in initData.
     */
    public int mRequestCode[];
    /**
     * Rows currently shown and handed to the adapter in createAdapter; the code clears and refills
     * it in place with clear and addAll rather than assigning a new list.
     */
    public ArrayList<PbNameTableItem> mDatas;
    /**
     * Index into settingList of the selected tab; loadGroupData reads it instead of its own
     * argument.
     */
    public int mCurrentPosition = 0;

    protected List<PbCHScrollView> mQHHSVList = null;
    private PbTListView listView;
    private LinearLayout headLayout;
    private PbCHScrollView headScrollView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView fontSwitchView;

    private final static int DEFAULT_FLAG = 0;
    private final static int ENABLED_FLAG = 1;
    public static final String ALLINDEX = "全部";
    private View rootView;
    /**
     * One-shot request consumed by refreshList, which jumps to the top and then clears it.
     */
    private boolean scrollToTop = false;

    //设置股票列表的显示方式
    private PbTOfferHQRightListAdapter listAdapter;

    private TextView[] headTextViews;
    /**
     * Sort states form a cycle through a right shift: NONE becomes CYCLE (4), which shifts to DOWN
     * (2) on the first click, then UP (1), then NONE (0) on the third click.
     */
    private int SORT_NONE = 0x00;
    private int SORT_UP = 0x01;
    private int SORT_DOWN = 0x02;
    private int SORT_CYCLE = 0x04;
    private static final int PAGE_SIZE_STEP = 15;

    /**
     * Visible data window, end exclusive, kept by onScroll and widened by requestSubscribe; the
     * subscription and all row redraws are limited to it.
     */
    private int startIndex = 0;
    private int endIndex = 20;
    private int loadedCount = 0;
    private PbTabLayout tabLayout;
    private ArrayList<String> tabNames;
    private ArrayList<PbCUserMarket> settingList;
    /**
     * Static, so every instance of this fragment shares it; it maps a menu title to its items in
     * menu order, and loadGroupData clears it on each reload.
     */
    public static LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;
    private ArrayList<PbNameTableItem> childList;
    /**
     * Reused holder filled by onItemLongClick; refreshSelfContractRow redraws the row whose market
     * and contract match it.
     */
    private PbCodeInfo longClickCodeInfo;
    private ArrayList<PbMyTitleSetting> titleSettings;
    private int[] defaultColumnIds = new int[]{
        29,61,62,47,40,42,41,43,35,39,63,33,26,27,28,24};
    /**
     * Per-column sort field and sort state; both start with 17 slots and are resized by
     * buildHeaderTitles to the number of configured columns.
     */
    private int[] sortTypes = new int[17];
    private int[] sortStates = new int[17];
    private boolean pendingRefresh = false;
    private DisplayMetrics screenMetrics;
    /**
     * Passed to requestSubscribe on resume, unhide and pull-to-refresh; while null,
     * requestSubscribe sends the request it builds from the visible window.
     */
    String subscribeKey;

    /**
     * Redraws visible rows whose market and contract match a pushed code. Matched codes are
     * removed from the caller's stockArray, so each code updates one row and later rows search a
     * shorter list. When the list has header views, the window stays startIndex..endIndex;
     * otherwise it widens to cover the on-screen positions too. visibleItemCount actually holds
     * the last visible position.
     */
    @Override
    protected void onHQQuotationPushResult(ArrayList<PbCodeInfo> stockArray, int flag, int extra, int errCode, JSONObject jsonObject)
    {
            closeProgress();
        if (null == listView || null == mDatas || null == stockArray)
        {
            return;
        }
        int indexStart = startIndex;
        int indexEnd = endIndex;
        int firstVisibleItem = listView.getFirstVisiblePosition();
        int visibleItemCount = listView.getLastVisiblePosition();
        int headViewCounts = listView.getHeaderViewsCount();

        // With headers, the offset keeps the full header count while the list is at its top and
        // drops to 1 once the first visible position is past 0.
        if (headViewCounts > 0)
        {//有headview
            if (firstVisibleItem != 0)
            {
                headViewCounts = 1;
            }

        }
        else
        {
            indexStart = Math.min(firstVisibleItem, startIndex);
            indexEnd = Math.max(visibleItemCount, endIndex);
            headViewCounts = 0;
        }
        for (int index = indexStart; index < mDatas.size() && index < indexEnd;index++ )
        {
            PbNameTableItem item = mDatas.get(index);
            if (null == item)
                continue;
            // Walking backwards lets the matched entry be removed without shifting entries not yet
            // checked.
            for (int index1 = stockArray.size() - 1; index1 >= 0; index1--)
            {
                PbCodeInfo stock = stockArray.get(index1);
                if (null == stock)
                {
                    continue;
                }
                if (stock.MarketID == item.MarketID && stock.ContractID.equalsIgnoreCase(item.ContractID))
                {
                    // Converts the data index to a child index. For example, index 12 with first
                    // visible 10 and one header gives child 3. A row with a negative result is not
                    // redrawn.
                    int indext = index + headViewCounts - firstVisibleItem;
                    if (indext >= 0)
                    {
                        View v = listView.getChildAt(indext);
                        listAdapter.getView(index, v, listView);
                    }
                    stockArray.remove(index1);
                    break;
                }
            }
        }
    }


    /**
     * Only the reply to the latest ranking query (function 30, id in mRequestCode[1]) is used.
     * When parsing yields null, mDatas keeps its rows but the list is still redrawn and
     * resubscribed. Resubscribing after the reorder moves the subscription onto the rows that now
     * fill the window.
     */
    @Override
    protected void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int requestID, int functionNo, long errorCode, int isLastPack, int size, JSONObject jsonObject)
    {
        String jsonString;

        if (null == jsonObject || jsonObject.isEmpty()) {
            return ;
        }
        jsonString = jsonObject.toJSONString();
        PbLog.e("handleMessage", jsonString);
        int reqestNo = requestID;
        int functionID = functionNo;
        if (mRequestCode[1] == reqestNo
                && functionID == 30) {
            ArrayList<PbNameTableItem> tableItemsnew = parseSortStockData(jsonObject);
            if (null != tableItemsnew) {
                mDatas.clear();
                mDatas.addAll(tableItemsnew);
            }
            // The reply can arrive before onResume has built the adapter, so one is created here
            // before the redraw dereferences it.
            if (null == listAdapter) {
                createAdapter();
            }
            listAdapter.notifyDataSetChanged();
            requestSubscribe(null);
        }
    }

    /**
     * Push type 17 redraws every non-null row in the window, using the same header offset as
     * onHQQuotationPushResult but without matching codes; other push types only close the progress
     * indicator.
     */
    @Override
    protected void onHQDataPush(int dataFlag, int errCode, int pushType, int requestID, JSONObject jsonObjectData)
    {
            closeProgress();
        //refresh list;
        if (pushType == 17)
        {
            if (null == listView || null == mDatas)
            {
                return;
            }
            int indexStart = startIndex;
            int indexEnd = endIndex;
            int firstVisibleItem = listView.getFirstVisiblePosition();
            int visibleItemCount = listView.getLastVisiblePosition();
            int headViewCounts = listView.getHeaderViewsCount();

            if (headViewCounts > 0)
            {//有headview
                if (firstVisibleItem != 0)
                {
                    headViewCounts = 1;
                }

            }
            else
            {
                indexStart = Math.min(firstVisibleItem, startIndex);
                indexEnd = Math.max(visibleItemCount, endIndex);
                headViewCounts = 0;
            }
            for (int index = indexStart; index < mDatas.size() && index < indexEnd;index++ )
            {
                PbNameTableItem item = mDatas.get(index);
                if (null == item)
                {
                    continue;
                }
                    int indext = index + headViewCounts - firstVisibleItem;
                    if (indext < 0)
                        continue;
                    View v = listView.getChildAt(indext);
                listAdapter.getView(index, v, listView);
                }
            }

    }

    @Override
    public void addChildView()
    {
        // initHeadViews has to run before applyThemeColors, because applyThemeColors reads headView,
        // which initHeadViews assigns.
        rootView  = View.inflate(mActivity,
                R.layout.pb_hq_cash_fragment, null);
        tabLayout = rootView.findViewById(R.id.pb_tabs_layout);
        screenMetrics = PbViewTools.getScreenSize(mActivity);
        listView = (PbTListView) (rootView.findViewById(R.id.listView_right));
        leftArrow = (ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.pb_market_right_arrow);
        headLayout = (LinearLayout) rootView.findViewById(R.id.hv_head);

        // Scroll events keep startIndex and endIndex current and switch handler registration
        // between scrolling and idle.
        listView.setOnScrollListener(this);
        listView.setonRefreshListener(refreshListener);
        listView.removeAllRelatedListView();
        // Created before any long press so refreshSelfContractRow and onItemLongClick always have
        // an object to read and fill.
        longClickCodeInfo = new PbCodeInfo();
        initHeadViews();
        applyThemeColors();
        listView.setOnItemLongClickListener(this);
        mflContent.addView(rootView);

    }

    /**
     * Colors the list background and the first header cell, then header cells item2 through
     * item17, which are looked up by resource name; each of those ids must exist in the layout or
     * the cast result is null.
     */
    private void applyThemeColors()
    {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.hlv_listview, "c_3_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.item1, "c_1_7");
        for (int i = 1; i < 17;i++)
        {
            // i runs 1 to 16, so the names built are item2 to item17; item1 is colored separately
            // above.
            String idStr = String.format("item%d", i + 1);
            TextView mHQTextview = (TextView) headView.findViewById(getResources()
                    .getIdentifier(idStr, "id", mActivity.getPackageName()));
            mHQTextview.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }
    }

    private View headView;

    /**
     * Sizes the first column and the font switch from the screen width, gives all 16 right-hand
     * cells the same width, and registers the header scroll view as the only synced scroller so
     * rows added later through addHViews scroll with it.
     */
    private void initHeadViews()
    {
        headScrollView = (PbCHScrollView) rootView.findViewById(R.id.horizontalScrollView_qh);
        headView = rootView.findViewById(R.id.hv_head);
        int width = PbViewTools.getScreenSize(mActivity).widthPixels;

        View item1Tv = rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams params = item1Tv.getLayoutParams();
        params.width = getHeadWidth(width);
        item1Tv.setLayoutParams(params);
        setupFontSwitch(getSwitchFontViewWidth(width));
        int itemWidth = getRightHeadItemsWidth(width);
        for (int i = 1; i < 17; i++)
        {
            String idStr = String.format("item%d", i + 1);
            View mHQTextview = headView.findViewById(getResources()
                    .getIdentifier(idStr, "id", mActivity.getPackageName()));
            ViewGroup.LayoutParams params1 = mHQTextview.getLayoutParams();
            params1.width = itemWidth;
            mHQTextview.setLayoutParams(params1);
        }
        // Clearing first drops scroll views left from an earlier layout so only this header and
        // the current rows stay linked.
        mListener.clearHScrollView();
        mListener.addHScrollView(headScrollView);
    }

    /**
     * The font size flag lives in PbGlobalData, so a change here is seen by other screens, and
     * syncBigFont picks up changes made elsewhere.
     */
    private void setupFontSwitch(int width) {
        fontSwitchView = rootView.findViewById(R.id.font_switch);
        boolean bigFont = PbGlobalData.getInstance().isHQListBigFont();
        fontSwitchView.setImageResource(bigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
        ViewGroup.LayoutParams params = fontSwitchView.getLayoutParams();
        params.width = width;

        // A click flips the global flag and then redraws the header and rows; applyFontSize needs
        // the adapter, so a click before onResume has created it fails.
        fontSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bigFont = PbGlobalData.getInstance().isHQListBigFont();
                bigFont = !bigFont;
                PbGlobalData.getInstance().setHQListBigFont(bigFont);
                applyFontSize(bigFont);
            }
        });
    }

    /**
     * Reapplies the global font setting only when an adapter exists and its current size differs,
     * so an unchanged setting costs no relayout.
     */
    private void syncBigFont() {
        if (listAdapter == null) {
            return;
        }
        boolean bigFont = PbGlobalData.getInstance().isHQListBigFont();
        if (listAdapter.isBigFont() == bigFont) {
            return;
        }
        applyFontSize(bigFont);
    }

    /**
     * Updates the icon, relays out the right-hand header cells for the configured titles, then
     * tells the adapter so every row is redrawn in the new size.
     */
    private void applyFontSize(boolean bigFont) {
        fontSwitchView.setImageResource(bigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);

        resetRightHeadItemsLayout(titleSettings, headLayout);

        listAdapter.setBigFont(bigFont);
        listAdapter.notifyDataSetChanged();
    }


    /**
     * Shared positive-button callback for this class's alert dialogs; it does nothing.
     */
    private static void onDialogConfirm(View v) {
    }

    @Override
    public void requestHqPush()
    {
        requestSubscribe(null);
    }

    /**
     * Sends a ranking query over every row in mDatas, not just the window. queryType 0 is sent for
     * an ascending state and 1 for a descending one, and sortType is the column's configured
     * field. The returned id goes to mRequestCode[1] so onHQDataAllReturn can recognise the reply.
     */
    public void requestGeneralData(int queryType, int sortType)
    {
        PbJSONArray jArrayResult = new PbJSONArray();

        PbJSONObject jObjectResult = new PbJSONObject();


        // Key 2 carries the direction and key 3 the field; key 4, added below, carries the list of
        // codes.
        jObjectResult.put("2", PbSTD.IntToString(queryType), false);
        jObjectResult.put("3", PbSTD.IntToString(sortType), false);

        // Each row becomes an object with key 5 for the market id and key 6 for the contract code.
        for (int index = 0; index < mDatas.size(); index++)
        {
            PbNameTableItem item = mDatas.get(index);
            PbJSONObject jObjectRank = new PbJSONObject();
            jObjectRank.put("5", PbSTD.IntToString(item.MarketID), false);
            jObjectRank.put("6", item.ContractID, false);
            jArrayResult.add(jObjectRank.getString());
        }
        jObjectResult.put("4", jArrayResult.getString(), true);

        // PbViewTools adjusts the request's base type for the chosen sort field before it is
        // serialised.
        PbViewTools.setZDSortBaseType(jObjectResult, sortType, "OTHERS");

        String jStringResult = jObjectResult.toJSONString();

        mRequestCode[1] = PbHQController.getInstance().HQQueryGeneralData(801500,
                801500, 30, jStringResult);

    }

    /**
     * 点击排序执行的方法
     *
     * @param i
     * @param itemTextView
     */
    public void sortFieldById(int i, TextView itemTextView)
    {
        // Only one column shows a sort state at a time: every other column is reset to NONE and
        // given the default arrow before the clicked column advances.
        for (int index = 0;index < headTextViews.length; index++ )
        {
            if (i!= index)
            {
                sortStates[index] = SORT_NONE;
                Drawable imgDown = this.getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
                // / 这一步必须要做,否则不会显示.
                imgDown.setBounds(0, 0, imgDown.getMinimumWidth(), imgDown.getMinimumHeight());
                headTextViews[index].setCompoundDrawables(null, null, imgDown, null);
            }
        }
        // From NONE the state is first set to CYCLE (4) so that the shift below lands on DOWN (2);
        // the first click therefore requests descending order.
        if(sortStates[i] == SORT_NONE)
        {
            sortStates[i] = SORT_CYCLE;
            setDrawable(R.drawable.pb_self_xiala, itemTextView);
        }
        // Worked cycle: 4 shifts to 2 (descending, query 1), 2 shifts to 1 (ascending, query 0), 1
        // shifts to 0 (unsorted, the group order is rebuilt locally and resubscribed).
        sortStates[i] >>= 1;
        if (sortStates[i] == SORT_UP)
        {
            setDrawable(R.drawable.pb_zx_img_zdf, itemTextView);
            requestGeneralData(0, sortTypes[i]);
        }
        else  if (sortStates[i] == SORT_DOWN)
        {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, itemTextView);
            requestGeneralData(1, sortTypes[i]);
        }
        else if (sortStates[i] == SORT_NONE)
        {
            setDrawable(R.drawable.pb_self_xiala, itemTextView);
            //重新设置
            loadGroupData(mCurrentPosition);
            // In the unsorted case the rows are rebuilt from the freshly loaded map: either the
            // chosen group, or all groups joined when the current item is the all-groups entry. An
            // unknown group returns before any redraw.
            if (mCurrentItem != ALLINDEX) {
                ArrayList<PbNameTableItem> itemList = mChildDataMap.get(mCurrentItem);
                if (itemList != null) {
                    mDatas.clear();
                    mDatas.addAll(itemList);
                } else {
                    if (itemList == null) {
                        return;
                    }
                }
            } else //点击全部返回时不能请求RankData 而是请求SubscribeData
            {
                mDatas.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> items : mChildDataMap.entrySet()) {
                    ArrayList<PbNameTableItem> mTableItems2 = items.getValue();
                    mDatas.addAll(mTableItems2);
                }
            }
            refreshList();
            requestSubscribe(null);
        }
    }

    /**
     * Sets the right-hand drawable of a header cell; the bounds must be set because
     * setCompoundDrawables does not size the drawable.
     */
    public void setDrawable(int resId, TextView itemTextView)
    {
        Drawable icon = this.getActivity().getResources().getDrawable(resId);
        // 这一步必须要做,否则不会显示.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        itemTextView.setCompoundDrawables(null, null, icon, null);
    }

    /**
     * Maps the clicked view back to its column by scanning item2 to item17. The column index i-1
     * matches headTextViews because buildHeaderTitles put cell item(n+1) at headTextViews[n-1].
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener
    {
        TextView[] itemViews = new TextView[17];
        @Override
        public void onClick(View view)
        {
            for (int i = 1; i < 17; i++)
            {
                String idStr = String.format("item%d", i + 1);
                itemViews[i-1] = (TextView) rootView.findViewById(mActivity.getResources()
                        .getIdentifier(idStr, "id", mActivity.getPackageName()));

                // The scan stops at the first match; the cells are looked up on every click
                // instead of being cached.
                if (view.getId() == itemViews[i-1].getId()) {
                    sortFieldById(i-1, itemViews[i-1]);
                    break;
                }
            }
        }
    }

    /**
     * Each row scroll view joins the header's sync group; observer views also report scroll edges
     * and idle state back to this fragment.
     */
    @Override
    public void addHViews(PbCHScrollView hScrollView)
    {
        mListener.addHViews(hScrollView, listView);
        if(hScrollView instanceof PbObserverCHScrollView)
        {
            ((PbObserverCHScrollView)hScrollView).setOnScrollStopListner(this);
        }
    }


    /**
     * The page id 801500 is the owner and receiver used by every request in this class.
     * settingList is loaded only once, so a reinitialised fragment keeps the tabs it already had.
     */
    @Override
    public void initData()
    {
        mPagerId = 801500;
        mBaseHandler = mHandler;
        mRequestCode = new int[2];
        mDatas = new ArrayList<>();
        if (null == settingList)
        {
            settingList = PbGoldConfigBean.getInstance().getSettingList();
        }
        setupTabs();
    }

    /**
     * One tab per settings entry, titled with its mName; without settings, no tabs are added and
     * tabNames stays empty.
     */
    private void setupTabs() {
        tabNames = new ArrayList<>();
        if (settingList == null) {
            return;
        }
        for (int i = 0; i < settingList.size(); i++) {
            tabNames.add(settingList.get(i).mName);
        }
        tabLayout.addTabLayout(tabNames, R.layout.pb_normal_fragment_group_tab_item,
                (tab, index) -> onTabSelected(tab, index));
    }

    /**
     * Switching tabs hides the sliding group menu, scrolls the columns back, clears every sort
     * state, and loads the new tab's groups before resubscribing.
     */
    private void onTabSelected(TabLayout.Tab tab, int pos) {

        if (mCurrentPosition != pos) {
            lv_sliding_menu.setVisibility(View.GONE);
        }
        // resetToPos scrolls all synced rows to their start, so the left arrow is hidden to match.
        mListener.resetToPos();
        if (leftArrow != null)
        {
            leftArrow.setVisibility(View.INVISIBLE);
        }
        mCurrentPosition = pos;
        mChosedGroup = ALLINDEX;
        mCurrentItem = ALLINDEX;
        for (int i = 0; i < headTextViews.length; i++) {
            sortStates[i] = SORT_NONE;
            Drawable imgDown = this.getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            // / 这一步必须要做,否则不会显示.
            imgDown.setBounds(0, 0, imgDown.getMinimumWidth(), imgDown.getMinimumHeight());
            headTextViews[i].setCompoundDrawables(null, null, imgDown, null);
        }
        loadGroupData(mCurrentPosition);
        startIndex = 0;
        scrollToTop = true;
        // The group label is shown only when the tab has more than one group; then mDatas becomes
        // all groups joined, otherwise it keeps what loadGroupData left.
        if (mChildDataMap.size() <= 1) {
            showOrHidePublicHeaderLeftTV(View.INVISIBLE);
        } else {
            showOrHidePublicHeaderLeftTV(View.VISIBLE);
            updatePublicHeaderLeftTV(ALLINDEX);
            mDatas.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> items : mChildDataMap.entrySet()) {
                ArrayList<PbNameTableItem> mTableItems2 = items.getValue();
                mDatas.addAll(mTableItems2);
            }
        }
        requestSubscribe(null);
        refreshList();
    }

    /**
     * Rebuilds the group map for the tab at mCurrentPosition. mDatas is used as a scratch buffer
     * per menu and its items are copied into a new list for each titled menu, so on return mDatas
     * holds only the last menu's items. Callers that want all groups rejoin them afterwards.
     * settingList must hold an entry at mCurrentPosition.
     */
    private void loadGroupData(int i) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        } else {
            mDatas.clear();
        }
        // Clearing the static map here also empties it for any other instance that shares it.
        if (mChildDataMap == null) {
            mChildDataMap = new LinkedHashMap<>();
        } else {
            mChildDataMap.clear();
        }

        if (settingList==null)
        {
            return;
        }
        // Menus without a title are skipped, and a repeated title keeps the first menu's items;
        // each menu's rules add items in rule order.
        ArrayList<PbCUserMarketMenu> menuList = settingList.get(mCurrentPosition).getMarketMenuList();
        for (int menuIndex = 0; menuIndex < menuList.size();menuIndex++)
        {
            PbCUserMarketMenu menuCfg = menuList.get(menuIndex);
            String mTitle = menuCfg.mTitle;

            mDatas.clear();
            if (null == mTitle) {
                continue;
            }
            for (PbCUserMarketMenuRule ruleCfg : menuCfg.mRules)
            {
                // Rules whose market id is not above zero after conversion are skipped.
                Short nMarketID = (short) PbSTD.StringToInt(ruleCfg.mMarketID);
                if (nMarketID > 0)
                {
                    String category = ruleCfg.mCategory;
                    // Categories are matched case-insensitively: MarketAndCode looks up one code,
                    // MarketAndGroup a group code, and Market the whole market; any other category
                    // adds nothing.
                    if (category.equalsIgnoreCase("MarketAndCode"))
                    {
                        ArrayList<PbNameTableItem> dataArray = PbHQDataManager.getInstance()
                                .getNameTableArrayByCode(nMarketID, ruleCfg.mCode);
                        if (null != dataArray)
                        {
                            mDatas.addAll(dataArray);
                        }
                    }
                    else if (category.equalsIgnoreCase("MarketAndGroup"))
                    {
                        ArrayList<PbNameTableItem> dataArray = PbHQDataManager.getInstance()
                                .getNameTableArrayByGroup(nMarketID, ruleCfg.mGroupCode);
                        if (null != dataArray)
                        {
                            mDatas.addAll(dataArray);
                        }
                    }
                    else if (category.equalsIgnoreCase("Market"))
                    {
                        ArrayList<PbNameTableItem> dataArray = PbHQDataManager.getInstance()
                                .getNameTableArray(nMarketID);
                        if (null != dataArray)
                        {
                            mDatas.addAll(dataArray);
                        }
                    }
                }
            }
            // loadedCount only grows, adding each new group's size on every reload.
            if (!mChildDataMap.containsKey(mTitle))
            {
                childList = new ArrayList<>();
                childList.addAll(mDatas);
                mChildDataMap.put(mTitle,childList);
                loadedCount += childList.size();
            }

        }
    }

    /**
     * Requires the adapter; a pending scroll-to-top is applied before the redraw so the first
     * frame shows the top rows.
     */
    private void refreshList() {
        if (scrollToTop) {
            listView.setSelection(0);
            scrollToTop = false;
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Messages that the base class's preHandleMessage rejects are dropped. What 1000 carries
     * request replies, 1001 to 1004 are ignored, and anything else closes the progress indicator
     * and redraws the list.
     */
    public PbHandler mHandler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (!preHandleMessage(msg)) {
                return;
            }
            int message = msg.what;
            String jsonString;
            switch (message)
            {
            // These message types are deliberately consumed without any action.
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            {

            }
                break;
            // The bundle carries requestNO, functionNO, errorCode and the JSON body under jData;
            // an empty body ends handling.
            case 1000: {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                int reqestNo = bundle.getInt("requestNO");
                int functionID = bundle.getInt("functionNO");
                Long errorCode = bundle.getLong("errorCode");
                JSONObject jsonObject = (JSONObject)bundle.getSerializable("jData");

                if (null == jsonObject || jsonObject.isEmpty()) {
                    return;
                }
                jsonString = jsonObject.toJSONString();
                PbLog.e("handleMessage", jsonString);

                // Only order replies (function 6021) for requests the quick trade manager still
                // tracks are handled; removing the request makes a repeated reply with the same id
                // fall through.
                if (functionID == 6021
                        && PbQuickTradeManager.getInstance().containsReq(reqestNo))
                {
                    PbRequestItem reqItem = PbQuickTradeManager.getInstance().removeReq(reqestNo);
                    if (null == reqItem) {
                        return;
                    }
                    String loginType = reqItem.mLoginType;
                    // A negative error code shows the server's message from field 2 in a
                    // non-cancellable dialog and stops there.
                    if (errorCode < 0) {
                        String result = jsonObject.getAsString("2");
                        new PbAlertDialog(mActivity)
                                .builder()
                                .setTitle("委托")
                                .setMsg(result)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", view -> onDialogConfirm(view)).show();
                        return;
                    }

                    // The entrustment number is field 65 of the first data element; when there is
                    // no data it stays empty but the order is still queued.
                    String wtbh = "";
                    JSONArray dataArray = (JSONArray) jsonObject.get("data");
                    if (dataArray != null && dataArray.size() > 0) {

                        JSONObject wtbhJsonObject = (JSONObject) dataArray.get(0);
                        if (null != wtbhJsonObject)
                            wtbh = wtbhJsonObject.getAsString("65");
                    }
                    Toast toast = Toast.makeText(mActivity, "委托已发送", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0); //此处可以重新设置Toast显示的位置
                    toast.show();

                    PbEntrustNum entrustNum = new PbEntrustNum();
                    entrustNum.wtbh = wtbh;
                    entrustNum.time = 0;
                    entrustNum.loginType = loginType;
                    entrustNum.isKJFS = reqItem.isKJFS;
                    // The auto-cancel queue reports back to this page id, and the entry starts
                    // with time 0.
                    PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId);
                    PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(entrustNum);

                }
            }
            break;

            default:
                closeProgress();
                refreshList();
                break;
            }

        }
    };

    /**
     * On resume, empty rows are reloaded and fall back to the chosen group or the all-groups
     * entry. The header and adapter are rebuilt only when the column configuration changed. The
     * first resume always counts as changed because titleSettings is still null, which is what
     * creates the adapter that refreshList needs.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPagerId = 801500;

        if (null == mDatas || mDatas.size() <= 0) {
            loadGroupData(mCurrentPosition);
        }
        // An empty chosen group falls back to the all-groups entry; if neither is in the map, the
        // rows stay empty.
        if (mDatas.size() <= 0) {
            if (mChosedGroup == null) {
                mChosedGroup = ALLINDEX;
            }
            ArrayList<PbNameTableItem> tableItemList = mChildDataMap.get(mChosedGroup);
            if (tableItemList != null && tableItemList.size() <= 0) {
                mChosedGroup = ALLINDEX;
                tableItemList = mChildDataMap.get(mChosedGroup);
            }
            if (tableItemList != null && tableItemList.size() > 0) {
                mDatas.addAll(tableItemList);
            }
        }
        // Order matters: buildHeaderTitles sets titleSettings and the cells, createAdapter binds
        // the new columns, and updateAdapterTitle pushes the titles into it.
        if (isTitleSettingChanged()) {
            buildHeaderTitles();
            createAdapter();
            updateAdapterTitle();
        }
        // Resubscribe before the redraw so the visible window starts receiving pushes.
        requestSubscribe(subscribeKey);
        refreshList();
        if (fromMyHQ) {
            hideViews();
        }
    }

    /**
     * Becoming visible again resubscribes and redraws. In mine-quote mode it also hides the page
     * chrome and re-links the header scroller. A page change requested while hidden is applied
     * here, and a font change made elsewhere is picked up.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestSubscribe(subscribeKey);
            refreshList();
            if (fromMyHQ) {
                hideViews();
                mListener.addHScrollView(headScrollView);
                mListener.resetToPos();
                leftArrow.setVisibility(View.INVISIBLE);
            }
            // Set by showMineHQPageByIndex while hidden; cleared before procTitleClick so it runs
            // once.
            if (pendingTitleClick) {
                pendingTitleClick = false;
                procTitleClick(mCurrentPosition);
            }
            syncBigFont();
        }
    }

    /**
     * Deferred page switch: showMineHQPageByIndex sets it, and the next unhide consumes it.
     */
    private boolean pendingTitleClick = false;

    /**
     * Records the page only; nothing is reloaded until a later title click or unhide.
     */
    @Override
    public void setMineHQCurrentIndex(int i) {
        mCurrentPosition = i;
    }

    @Override
    public void showMineHQPageByIndex(int i) {
        mCurrentPosition = i;
        pendingTitleClick = true;
    }

    /**
     * Reloads immediately only when visible and embedded in the mine-quote screen; otherwise the
     * click is ignored.
     */
    @Override
    public void onMineHQTitleItemClick(int i) {
        if (!isHidden() && fromMyHQ) {
            mCurrentPosition = i;
            procTitleClick(mCurrentPosition);
        }
    }

    /**
     * True when the fragment is embedded in the mine-quote screen, which hides the title bar and
     * tabs and drives page changes through the title callbacks.
     */
    private boolean fromMyHQ = false;

    public void setFromMyHQ(boolean fromMyHQ) {
        this.fromMyHQ = fromMyHQ;
    }

    public void hideViews() {
        if (null != incl_head_titlebar) {
            incl_head_titlebar.setVisibility(View.GONE);
        }
        if (null != this.tabLayout) {
            this.tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same reload as onTabSelected, but the sliding menu is left alone and the columns are
     * scrolled back only in mine-quote mode.
     */
    public void procTitleClick(int i) {
        if (fromMyHQ && null != mListener) {
            mListener.resetToPos();
            if (leftArrow != null) {
                leftArrow.setVisibility(View.INVISIBLE);
            }
        }
        mCurrentPosition = i;
        mChosedGroup = ALLINDEX;
        mCurrentItem = ALLINDEX;
        for (int index = 0; index < headTextViews.length; index++) {
            sortStates[index] = SORT_NONE;
            setDownClickDrawable(headTextViews[index]);
        }
        loadGroupData(mCurrentPosition);
        startIndex = 0;
        scrollToTop = true;
        // With more than one group the label is shown and mDatas becomes all groups joined; with
        // one group or none it keeps what loadGroupData left.
        if (mChildDataMap.size() <= 1) {
            showOrHidePublicHeaderLeftTV(View.INVISIBLE);
        } else {
            showOrHidePublicHeaderLeftTV(View.VISIBLE);
            updatePublicHeaderLeftTV(ALLINDEX);
            mDatas.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> items : mChildDataMap.entrySet()) {
                ArrayList<PbNameTableItem> mTableItems2 = items.getValue();
                mDatas.addAll(mTableItems2);
            }
        }
        requestSubscribe(null);
        refreshList();
    }

    /**
     * Returns false only when the stored and current settings have the same size and every pair in
     * order is equal by isEQuqla. No stored settings, a size change or any differing pair returns
     * true.
     */
    private boolean isTitleSettingChanged() {
        boolean changed = true;
        ArrayList<PbMyTitleSetting> gjsDZSettings = PbGoldConfigBean.getInstance().getTitleSettingArray_DZ();
        if (titleSettings != null && titleSettings.size() == gjsDZSettings.size()) {

            for (int i = 0; i < gjsDZSettings.size(); i++) {
                PbMyTitleSetting oldTitle = titleSettings.get(i);
                PbMyTitleSetting newTitle = gjsDZSettings.get(i);
                if (!newTitle.isEQuqla(oldTitle)) {
                    return changed;
                }
            }
            return false;
        }
        return changed;
    }

    /**
     * Rebuilds the header from the configured columns. All cells item2 to item17 are hidden first,
     * then the n-th setting fills item(n+1) with its title, width, right alignment and default
     * arrow. The sort arrays are resized to the column count, and the groups are reloaded
     * afterwards.
     */
    private void buildHeaderTitles() {
        titleSettings = PbGoldConfigBean.getInstance().getTitleSettingArray_DZ();
        headTextViews = new TextView[titleSettings.size()];
        sortTypes = new int[headTextViews.length];
        sortStates = new int[headTextViews.length];
        leftArrow.setVisibility(View.INVISIBLE);
        // More than three columns are taken to overflow the screen, so the right arrow starts
        // visible and the left one hidden.
        if (titleSettings.size() > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
        for (int i = 1; i < 17; i++) {
            String idStr = String.format("item%d", i + 1);
            TextView mHQTextview = (TextView) headLayout
                    .findViewById(getResources().getIdentifier(idStr, "id", mActivity.getPackageName()));
            mHQTextview.setVisibility(View.GONE);
        }
        int width = getRightHeadItemsWidth(screenMetrics.widthPixels);
        int index = 1;
        for (PbMyTitleSetting setting : titleSettings) {
            String idStr = String.format("item%d", index + 1);
            TextView mHQTextview = (TextView) headLayout
                    .findViewById(getResources().getIdentifier(idStr, "id", mActivity.getPackageName()));
            String text = setting.name;
            // A cell with an empty or null name stays hidden but still gets a column slot and a
            // click listener.
            if (text != null && !text.isEmpty()) {
                mHQTextview.setText(text);
                mHQTextview.setVisibility(View.VISIBLE);
            }
            mHQTextview.getLayoutParams().width = width;
            mHQTextview.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            mHQTextview.setPadding(0,0,20,0);
            Drawable imgDown = this.getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            // 这一步必须要做,否则不会显示.
            imgDown.setBounds(0, 0, imgDown.getMinimumWidth(), imgDown.getMinimumHeight());
            mHQTextview.setCompoundDrawables(null, null, imgDown, null);
            // sortType must be a decimal integer string, since Integer.valueOf throws
            // NumberFormatException otherwise.
            sortTypes[index - 1] = Integer.valueOf(setting.sortType);
            sortStates[index - 1] = SORT_NONE;
            headTextViews[index - 1] = mHQTextview;
            index++;
        }
        // Each cell gets its own listener instance; the listener finds the column again from the
        // clicked view's id.
        for (TextView mView : headTextViews) {
            mView.setOnClickListener(new OnNeedSortFieldClickListener());
        }
        // With one group or none, mDatas keeps what loadGroupData left; with more it becomes all
        // groups concatenated.
        loadGroupData(mCurrentPosition);
        if (mChildDataMap.size() > 1) {
            mDatas.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> items : mChildDataMap.entrySet()) {
                ArrayList<PbNameTableItem> mTableItems2 = items.getValue();
                mDatas.addAll(mTableItems2);
            }
        }
    }


    /**
     * Each call creates a new adapter over mDatas and attaches it, so the rows are rebuilt with
     * the current theme and columns.
     */
    private void createAdapter() {
        listAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(), this,
                mDatas, false,
                16, 14, mActivity);
        listView.setAdapter(listAdapter);
    }

    private void updateAdapterTitle()
    {
        listAdapter.updateNewTitle();
    }

    /**
     * Subscribes the rows from startIndex up to endIndex, at least 15 of them when the list is
     * long enough. Nothing is sent while mDatas is empty. The new request id replaces
     * mRequestCode[0].
     */
    private void requestSubscribe(String jsonString) {
        if (null == mDatas || mDatas.size() <= 0) {
            return;
        }
        ArrayList<PbNameTableItem> itemsArray = new ArrayList<>();
        // Widens the stored endIndex itself. Example: startIndex 30 and endIndex 38 become 30 and
        // 45, so rows 30 to 44 are subscribed, or fewer if the list ends sooner.
        if (endIndex < startIndex + 15) // 至少订阅从startIndex起的15条
        {
            endIndex = startIndex + 15;
        }
        for (int i = startIndex; i < mDatas.size() && i < endIndex; i++) {
            itemsArray.add(mDatas.get(i));
        }
        PbJSONArray jArrayCodes = new PbJSONArray();
        for (int i = 0; i < itemsArray.size(); i++) {
            PbNameTableItem item = itemsArray.get(i);
            PbJSONObject jObjectCode = new PbJSONObject();
            jObjectCode.put("2", PbSTD.IntToString(item.MarketID), false);
            jObjectCode.put("3", item.ContractID, false);
            jArrayCodes.add(jObjectCode.getString());
        }

        // Key 1 holds the code list, each entry with key 2 for the market and key 3 for the code;
        // key 5 holds the fields to push.
        PbJSONObject jObjectHQ = new PbJSONObject();
        jObjectHQ.put("1", jArrayCodes.getString(), true);

        //协议项
        String subscribeField = buildSubscribeFields();
        jObjectHQ.put("5", subscribeField, true);

        // A caller's JSON is sent as given and the request built above is discarded.
        if (jsonString == null)
            jsonString = jObjectHQ.toJSONString();

        mRequestCode[0] = PbHQController.getInstance().HQSubscribe(801500,
                801500, 0, jsonString);
        PbLog.i(TAG3, jsonString);
    }



    /**
     * Builds the push field list from the column ids in order, loading the configured columns
     * first if the header has not been built yet.
     */
    private String buildSubscribeFields() {
        if (titleSettings == null) {
            titleSettings = PbGoldConfigBean.getInstance().getTitleSettingArray_DZ();
        }
        ArrayList<String> progIds = new ArrayList<>();
        for (PbMyTitleSetting setting : titleSettings) {
            progIds.add(setting.id);
        }
        return PbViewTools.getHQSubscribeFieldNoArray(progIds);
    }

    /**
     * Exposes the shared static map; its LinkedHashMap type satisfies the HashMap return type.
     */
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        return mChildDataMap;
    }

    /**
     * Every column's sort state is reset on each call, even when the group does not change. A
     * different group replaces the rows, scrolls to top, redraws and resubscribes. The all-groups
     * entry joins every group in map order.
     */
    @Override
    public void slidingMenuItemChange(String mChosedGroup) {
        super.slidingMenuItemChange(mChosedGroup);
        for (int index = 0; index < headTextViews.length; index++) {
            sortStates[index] = SORT_NONE;
            Drawable imgDown = this.getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            // 这一步必须要做,否则不会显示.
            imgDown.setBounds(0, 0, imgDown.getMinimumWidth(), imgDown.getMinimumHeight());
            headTextViews[index].setCompoundDrawables(null, null, imgDown, null);
        }
        if (this.mChosedGroup != mChosedGroup) {
            this.mChosedGroup = mChosedGroup;
            if (mChosedGroup.equals(ALLINDEX)) {
                mDatas.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> items : mChildDataMap.entrySet()) {
                    ArrayList<PbNameTableItem> mTableItems2 = items.getValue();
                    mDatas.addAll(mTableItems2);
                }
            } else {
                // A name missing from the map returns without changing the rows or the label.
                ArrayList<PbNameTableItem>  tableItemList = mChildDataMap.get(mChosedGroup);
                if (tableItemList == null) {
                    return;
                }
                mDatas.clear();
                mDatas.addAll(tableItemList);
            }
            updatePublicHeaderLeftTV(mChosedGroup);
            // Restarting the window at row 0 makes the subscription below cover the top of the new
            // list.
            startIndex = 0;
            scrollToTop = true;
            refreshList();
            requestSubscribe(null);
        }
    }


    @Override
    protected void refreshSelfGroupChange() {

    }

    @Override
    protected void refreshSelfContractChange() {
        refreshSelfContractRow();
    }

    /**
     * Touch scrolling unregisters the handler so pushes do not redraw rows mid-drag; going idle
     * registers it again and subscribes the new window. Fling leaves registration as it is.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            super.regHandler();
            requestSubscribe(null);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            super.unRegHandler();
        }
    }


    /**
     * Converts list positions to data indexes. When the list holds more items than mDatas, one
     * leading header row is assumed. Example: first visible 5, 10 visible, total 52 for 50 rows
     * gives startIndex 4 and endIndex 14. At the top the header takes a slot: first 0 and 10
     * visible give 0 to 9.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mDatas == null) {
            return;
        }
        if (totalItemCount > mDatas.size()) {
            if (firstVisibleItem <= 0) {
                startIndex = 0;
                endIndex = visibleItemCount + startIndex - 1;
            } else {
                startIndex = firstVisibleItem - 1;
                endIndex = startIndex + visibleItemCount;
            }
        } else {
            startIndex = firstVisibleItem;
            endIndex = startIndex + visibleItemCount;
        }
        // endIndex is exclusive, so clamping to the size keeps the window inside mDatas.
        if (endIndex > mDatas.size()) {
            endIndex = mDatas.size();
        }
    }

    /**
     * After the long-press menu closes, this page is registered as the top page again and its UI
     * listener is pointed back at mHandler, so replies reach this fragment again.
     */
    class reOnDismissListener implements DialogInterface.OnDismissListener
    {

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            mPagerId = 801500;
            mBaseHandler = mHandler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener activeUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (null != activeUIListener)
            {
                activeUIListener.regHandler(mBaseHandler);
            }
        }

    }

    /**
     * Single instance passed with every long-press menu.
     */
    reOnDismissListener dismissListener = new reOnDismissListener();

    /**
     * Pull-to-refresh waits one second off the UI thread, then resubscribes, redraws and ends the
     * refresh animation on the UI thread.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result)
                {
                    requestSubscribe(subscribeKey);
                    // 通知程序数据集已经改变，如果不做通知，那么将不会刷新列表
                    listAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            }.execute(null, null, null);

        }
    };

    /**
     * The arrows mirror the header's horizontal position: at the left edge only the right arrow
     * shows, at the right edge only the left, and in between both.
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

    @Override
    public void onScrollStoped() {
    }

    /**
     * Same handler gating as vertical scrolling: any horizontal movement stops updates until the
     * scroll view reports idle.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        if(scrollType == PbObserverCHScrollView.ScrollType.IDLE)
        {
            super.regHandler();
        }
        else
        {
            super.unRegHandler();
        }
    }

    /**
     * Reads the ranking reply: the Data array is scanned for its first element carrying Rank, and
     * that element alone is turned into items. Each rank entry gives the market in field 11 and
     * the code in field 10. The result is null when Data is missing or no element has Rank.
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jsonobject) {
        PbLog.i(TAG3, "Start parseSortStockData");
        if (jsonobject == null) {
            PbLog.e(TAG3, "Start parseSortStockData no data recieved");
            return null;
        }

        JSONArray results = (JSONArray) jsonobject.get("Data");

        if (results == null) {
            PbLog.e(TAG3, "end parseSortStockData no data recieved");
            return null;
        }

        int len = results.size();

        ArrayList<PbNameTableItem> tableItems = null;
        // len is reassigned to the rank count, but the break after the first Rank list ends the
        // outer loop, so the outer bound is never checked again.
        for (int index = 0; index < len; index++) {
            JSONObject itemObject3 = (JSONObject) results.get(index);
            JSONArray codes = (JSONArray) itemObject3.get("Rank");
            if (null == codes) {
                continue;
            }
            tableItems = new ArrayList<PbNameTableItem> (codes.size());
            len = codes.size();
            for (int codeIndex = 0; codeIndex < len; codeIndex++) {
                JSONObject jObject = (JSONObject) codes.get(codeIndex);
                short iMarketId = (short) PbSTD.StringToInt(jObject.getAsString("11"));
                String sCode = jObject.getAsString("10");
                // Codes missing from the name table still get a row that holds only the market id
                // and the code.
                PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(iMarketId,sCode);
                if (item == null) {
                    item = new PbNameTableItem();
                    item.MarketID = iMarketId;
                    item.ContractID = sCode;
                }
                tableItems.add(item);
            }
            break;
        }
        PbLog.i(TAG3, "end parseSortStockData");
        return tableItems;
    }

    /**
     * Redraws only the visible row of the contract last long-pressed, using the same window and
     * header offset as the push handlers.
     */
    private void refreshSelfContractRow() {
        if (null == longClickCodeInfo)
            return;
        int indexStart = startIndex;
        int indexEnd = endIndex;
        int firstVisibleItem = listView.getFirstVisiblePosition();
        int visibleItemCount = listView.getLastVisiblePosition();
        int headViewCounts = listView.getHeaderViewsCount();

        if (headViewCounts > 0)
        {//有headview
            if (firstVisibleItem != 0)
            {
                headViewCounts = 1;
            }

        }
        else
        {
            indexStart = Math.min(firstVisibleItem, startIndex);
            indexEnd = Math.max(visibleItemCount, endIndex);
            headViewCounts = 0;
        }
        for (int index = indexStart; index < mDatas.size() && index < indexEnd; index++) {
            PbNameTableItem item = mDatas.get(index);
            // Before any long press, ContractID is whatever a new PbCodeInfo holds, so the match
            // depends on that default.
            if (null != item && longClickCodeInfo.ContractID.equalsIgnoreCase(item.ContractID) && longClickCodeInfo.MarketID == item.MarketID) {
                int indext = index + headViewCounts - firstVisibleItem;
                if (indext < 0)
                    continue;
                View v = listView.getChildAt(indext);
                listAdapter.getView(index, v, listView);
            }
        }
    }

    /**
     * Returns whether the contract is in the configured tradable list, matched on market id and
     * case-insensitive code, and tells the user with a dialog when it is not.
     */
    private boolean canTradeContract(PbCodeInfo codeInfo) {
        boolean has;
        ArrayList<PbCodeInfo> goldsCodeInfos = PbGoldConfigBean.getInstance().getGoldCanTradeList();
        has = false;
        for (int hIndex = 0; hIndex < goldsCodeInfos.size();hIndex++)
        {
            PbCodeInfo goldCodeInfo = goldsCodeInfos.get(hIndex);
            if (goldCodeInfo.MarketID == codeInfo.MarketID && goldCodeInfo.ContractID.equalsIgnoreCase(codeInfo.ContractID))
            {
                has = true;
                break;
            }
        }

        if (!has)
        {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("该合约暂时不支持交易!").setPositiveButton("确定",
                    view -> onDialogConfirm(view)).show();
        }
        return has;
    }

    /**
     * Copies the pressed row's identity into the shared longClickCodeInfo and opens the base
     * class's item menu with dismissListener. Returns false only for an empty list or a null row.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id)
    {
        if (mDatas == null || mDatas.isEmpty()) {
            return false;
        }
        // The position includes the one list header, so it is shifted down by one: a press at
        // position 3 reads mDatas[2]. The guard above makes this condition true for every press
        // that reaches it.
        if (mDatas.size() >= 1)
        {
            pos -= 1;
        }
        PbNameTableItem nameTableItem = mDatas.get(pos);
        if (null == nameTableItem)
        {
            return false;
        }
        longClickCodeInfo.ContractID = nameTableItem.ContractID;
        longClickCodeInfo.ContractName = nameTableItem.ContractName;
        longClickCodeInfo.MarketID = nameTableItem.MarketID;
        longClickCodeInfo.GroupFlag = nameTableItem.GroupFlag;
        longClickCodeInfo.GroupOffset = nameTableItem.GroupOffset;

        processItemLongClickMenu(longClickCodeInfo, dismissListener);
        return true;
    }

    /**
     * Recolors the views, then rebuilds the adapter so every row is drawn again with the new theme
     * colors.
     */
    @Override
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
        initBaseViewColors();
        applyThemeColors();
        PbTListView listview = listView;
        // Setting a new adapter resets the scroll, so the first visible position is saved and
        // restored after rebuilding.
        int keepScrollPosition = 0;
        if (listview != null) keepScrollPosition = listview.getFirstVisiblePosition();
        createAdapter();
        if(listView != null) {
            listView.initPullViewColors();
            listView.setSelection(keepScrollPosition);
        }

    }

    /**
     * Detail, K-line, ReChao and trend results are not used by this list, so these callbacks do
     * nothing.
     */
    @Override
    protected void onHQDetailDataResult(ArrayList<PbCodeInfo> stockArray, int flag) {
    }

    @Override
    protected void onHQKLineDataResult(ArrayList<PbCodeInfo> stockArray, int flag) {
    }

    @Override
    protected void onHQReChaoDataResult(ArrayList<PbCodeInfo> stockArray, int flag) {
    }

    @Override
    protected void onHQTrendDataResult(ArrayList<PbCodeInfo> stockArray, int flag) {
    }

}
