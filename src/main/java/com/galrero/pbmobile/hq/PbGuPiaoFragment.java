/*
 * Runs the stock (股票) quote screen. It builds a tab per enabled menu entry and shows one of four
 * pager views: overview, individual stocks, indices, or one of three board-group lists. A tab
 * change, resume or deep link goes through switchPage. switchPage attaches the pager, sets
 * mCurrentPager and issues subscribe, base-data or sort queries, storing their request ids in
 * requestIds. The base-class callbacks match each reply or push against mCurrentPager and those
 * ids, and hand the codes to the pager now shown. The list fields mDatas, mBKLArray, mExpand,
 * mLZBKArray and mLZGLArray are shared with the pagers, which receive them at construction.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.pbmobile.hq.pager.PbBangKuaiPager;
import com.galrero.pbmobile.hq.pager.PbGaiLanPager;
import com.galrero.pbmobile.hq.pager.PbGeGuPager;
import com.galrero.pbmobile.hq.pager.PbZhiShuPager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockMenuPlateData;
import com.galrero.uimanager.data.PbStockMenuSettingData;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 股票Fragment 及其4个子page页面管理
 */
public class PbGuPiaoFragment extends PbHQBaseFragment implements OnMineHQTitleClickListener, PbAutoRefreshHqWithNetworkInter {
    public static final String TAG = "PbGuPiaoFragment";
    public static final String EXPANDABLEKEY = "PBKEY_NATIVE_JUMPTOPAGE";
    public static final String EXPANDABLESONKEY = "TOP_FIELD_ID";

    /**
     * Minimum width of the subscription window. queryPushData, requestZQStockInfo and
     * queryBkPushData widen mEndIndex so it is at least mStartIndex + 15 before slicing a list.
     */
    private static final int pageSize = 15;

    /**
     * Fallback tabs, used only when the stock config has no menus. Names and page ids match by
     * index, so both arrays must keep the same length and order.
     */
    private static String[] defaultMenuNames = new String[]{"概览", "个股", "指数", "行业", "地区", "主题"};
    private static int[] defaultPageIds = new int[]{801100, 801101, 801102, 801111, 801112, 801113};
    private static final String zoneType = "0";  //分组类型 地域
    private static final String industryType = "1";  //分组类型 行业
    private static final String themeType = "2";  //分组类型 主题
    private PbTabLayout tabLayout;
    private FrameLayout contentLayout;
    private View rootView;
    private ArrayList<String> tabNames;   // tablayout中每项的名称
    private ArrayList<PbStockMenuSettingData> menuSettings;
    private PbBasePager overviewPager;   // 概览
    private PbBasePager geGuPager;  //个股
    private PbBasePager indexPager;  //指数
    private PbBasePager bangKuaiPager;  //板块

    private PbTListView listView;
    /**
     * Together with mEndIndex this gives a half-open row window [mStartIndex, mEndIndex) that
     * limits which codes get subscribed or queried. Example: start 10 and end 20 is widened to end
     * 25, so rows 10 to 24 are sent; with an 18-item list, only rows 10 to 17 are sent.
     */
    public int mStartIndex = 0;
    public int mEndIndex = 20;
    public ArrayList<PbNameTableItem> mBKLArray;   //当前显示行情权代码列表:版块领涨
    public ArrayList<PbNameTableItem> mLZBKArray;   //个股Fragment领涨版块
    public ArrayList<PbNameTableItem> mLZGLArray;   //个股Fragment领涨概览
    public LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;  //所有权代码
    public ArrayList<PbNameTableItem> mDatas;   //主要行情权代码列表
    public ArrayList<PbNameTableItem> mExpand;    //排名行情权代码列表

    private int lastPageIndex = -1;

    /**
     * Code for the pager now shown: 615 overview, 610 individual stocks, 611 indices, 612
     * industry, 613 region, 614 theme. Every reply and push callback branches on this value, so it
     * must be set before requests for a page go out.
     */
    public int mCurrentPager = 615;
    public int mTotalListItemNum = 0;

    /**
     * Set from config in loadMenuSettings and copied into the overview pager when that pager is
     * first built. Changing it later does not affect an overview pager that already exists.
     */
    private boolean isLZBKShow;
    private ArrayList<PbCodeInfo> hsIndexList;   //所有市场指数:  沪深
    private ArrayList<PbCodeInfo> gzIndexList;  //所有市场指数: 港指
    private ArrayList<PbCodeInfo> gnIndexList;  //所有市场指数: 国内指数
    private ArrayList<PbCodeInfo> gnGzqhList;  //所有市场指数: 国内期货
    private ArrayList<PbCodeInfo> guQqList;  //所有市场指数: 股指期权
    /**
     * Concatenation of the HK, domestic index, futures and options lists, used by the index page.
     * It is built only when all four source lists are non-null. The 沪深 list is not part of it and
     * is subscribed separately by the overview page.
     */
    private ArrayList<PbCodeInfo> allIndexList;   //所有市场指数集合
    private ArrayList<PbCUserMarket> userMarketList;
    private ArrayList<PbCUserMarketMenu> marketMenuList;
    /**
     * Becomes mBaseHandler in initData. Messages with no data, or that preHandleMessage rejects,
     * are dropped. No message code has its own branch here.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.getData() == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
	            default:
	                break;
            }
        }
    };
    private int hqPageId, hqSubPageId;

    /**
     * Request ids for later matching in onHQDataAllReturn. Slot 0 holds the latest subscribe or
     * base-data query, 2 the rank query, 3 and 4 the overview board-group queries, 6 the
     * stock-group sort and 7 the board sort. Allocated in initData, so any request before that
     * would fail.
     */
    private int[] requestIds;

    private boolean isFromMyHQ = false;
    private PbWoDeHangQingFragment myHQFragment = null;
    // 我的行情切换页面后，下次显示时重新加载页面
    private boolean pendingShowPage = false;

    /**
     * Fills the board list from the local name table for the board page now shown. On any other
     * page it does nothing.
     */
    public void LoadBanKuaiData() {
        if (mCurrentPager == 612) {     //  行业
            loadBanKuaiByType(industryType);
        } else if (mCurrentPager == 613) {  // 地域
            loadBanKuaiByType(zoneType);
        } else if (mCurrentPager == 614) {    //  主题
            loadBanKuaiByType(themeType);
        }
    }

    /**
     * Builds a general-data query (function 30) for board groups in market 20000. The keys are
     * sort field "1", list type "62" and group type from the argument. The returned id is stored
     * by callers in requestIds[3] or [4], so the reply can be routed to the leading-board or
     * leading-stock list.
     */
    private int requestBoardGroupData(String type) {
        PbJSONObject dataJson = new PbJSONObject();
        dataJson.put("2", "1", false);     // 排序字段
        dataJson.put("3", "62", false);    // 榜单类型
        PbJSONObject codeObj = new PbJSONObject();//数据
        codeObj.put("5", PbSTD.IntToString(20000), false);  // 市场
        codeObj.put("7", type, false);// 地域型:0 行业型:1 主题型:2
        PbJSONArray itemArray = new PbJSONArray();
        itemArray.add(codeObj.getString());
        dataJson.put("4", itemArray.getString(), true);

        String fieldString = dataJson.toJSONString();
        return PbHQController.getInstance().HQQueryGeneralData(hqPageId, hqSubPageId, 30, fieldString);
    }

    /**
     * Maps group type "0", "1" or "2" to the name-table group names "DIYU", "HANGYE" or "ZHUTI".
     * Any other value leaves the name empty. The board pager must already exist, because
     * updateView is called on it directly.
     */
    private void loadBanKuaiByType(String type) {
        String strType = "";
        if (type.equals(zoneType)) {
            strType = "DIYU";
        } else if (type.equals(industryType)) {
            strType = "HANGYE";
        } else if (type.equalsIgnoreCase(themeType)) {
            strType = "ZHUTI";
        }
        // Cleared before the lookup, so an unknown group or a null result leaves an empty list
        // rather than the previous board's codes.
        mBKLArray.clear();
        ArrayList<PbNameTableItem> itemArray = PbHQDataManager.getInstance().getNameTableArrayByGroup(20000, strType);
        if (itemArray != null) {
            mBKLArray.addAll(itemArray);
        }
        bangKuaiPager.updateView(null, true);
    }

    /**
     * Subscribes (type 0) to the visible slice of mBKLArray, using the same window rule as
     * queryPushData. An empty list still sends a request with an empty code array. The id replaces
     * requestIds[0].
     */
    public void queryBkPushData() {
        PbJSONArray array = new PbJSONArray();
        if (mEndIndex < mStartIndex + pageSize) {
            mEndIndex = mStartIndex + pageSize;
        }
        ArrayList<PbNameTableItem> list = new ArrayList<PbNameTableItem>();
        mTotalListItemNum = mBKLArray.size();
        for (int i = mStartIndex; i < mTotalListItemNum; i++) {
            if (i < mEndIndex) {
                list.add(mBKLArray.get(i));
            } else
                break;
        }

        for (PbNameTableItem item : list) {
            PbJSONObject json = new PbJSONObject();
            json.put("2", PbSTD.IntToString(item.MarketID), false);
            json.put("3", item.ContractID, false);
            array.add(json.getString());
        }
        PbJSONObject json = new PbJSONObject();
        json.put("1", array.getString(), true);
        String subscribeCodeString = json.toJSONString();
        requestIds[0] = PbHQController.getInstance().HQSubscribe(hqPageId, hqSubPageId, 0, subscribeCodeString);
    }

    /**
     * Subscribes type 0 to a fixed list of index codes. A null list returns before anything is
     * sent. Unlike queryPushData, it sends no field list and no window slicing.
     */
    private void subscribeCodeList(ArrayList<PbCodeInfo> list) {
        PbJSONArray array = new PbJSONArray();
        if (list == null)
            return;
        for (PbCodeInfo cinfo : list) {
            PbJSONObject json = new PbJSONObject();
            json.put("2", PbSTD.IntToString(cinfo.MarketID), false);
            json.put("3", cinfo.ContractID, false);
            array.add(json.getString());
        }
        PbJSONObject json = new PbJSONObject();
        json.put("1", array.getString(), true);
        String subscribeCodeString = json.toJSONString();
        requestIds[0] = PbHQController.getInstance().HQSubscribe(hqPageId, hqSubPageId, 0, subscribeCodeString);
    }

    /**
     * Sends a base-data query (type 2) for the visible slice of the list. It returns early on a
     * null or empty list, so a previous requestIds[0] value stays. The slice is the window
     * [mStartIndex, mEndIndex), with mEndIndex first raised to at least mStartIndex + pageSize.
     */
    public void requestZQStockInfo(ArrayList<PbNameTableItem> list, String fieldCode) {
        if (list == null || list.size() <= 0)
            return;
        ArrayList<PbNameTableItem> needRWarray = new ArrayList<PbNameTableItem>();
        if (mEndIndex < mStartIndex + pageSize) {
            mEndIndex = mStartIndex + pageSize;
        }
        mTotalListItemNum = list.size();
        for (int i = mStartIndex; i < mTotalListItemNum; i++) {
            if (i < mEndIndex) {
                needRWarray.add(list.get(i));
            } else
                break;
        }

        PbJSONArray fromstockarray = new PbJSONArray();
        int nImcodeSize = needRWarray.size();
        for (int i = 0; i < nImcodeSize; i++) {
            PbNameTableItem item = needRWarray.get(i);
            PbJSONObject json = new PbJSONObject();
            json.put("3", PbSTD.IntToString(item.MarketID), false);
            json.put("4", item.ContractID, false);
            fromstockarray.add(json.getString());
        }
        PbJSONObject json = new PbJSONObject();
        json.put("2", fromstockarray.getString(), true);
        // A caller-supplied fieldCode is sent as is, and the JSON built above from the slice is
        // then discarded.
        if (fieldCode == null)
            fieldCode = json.toJSONString();
        PbLog.d(TAG, "requestZQStockInfo request");
        requestIds[0] = PbHQController.getInstance().HQQueryBaseData(hqPageId, hqSubPageId, 2, fieldCode);

        PbLog.i(TAG, fieldCode);
    }

    /**
     * Routes quote pushes to the pager that matches mCurrentPager, as an incremental update
     * (second argument false). Pushes arriving while no known pager code is set are ignored.
     */
    @Override
    protected void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeInfos, int error, int nContext, int reqID, JSONObject data) {
        if (codeInfos == null) {
            return;
        }
        if (mCurrentPager == 615) { //概览
            overviewPager.updateView(codeInfos, false);
        } else if (mCurrentPager == 611) {  //指数
            indexPager.updateView(codeInfos, false);
        } else if (mCurrentPager == 612 ||
                mCurrentPager == 613 ||
                mCurrentPager == 614) {  //  行业、地域、主题
            bangKuaiPager.updateView(codeInfos, false);
        } else if (mCurrentPager == 610) { //个股
            geGuPager.updateView(codeInfos, false);
        }
    }

    @Override
    protected void onHQDetailDataResult(ArrayList<PbCodeInfo> codeInfos, int error) {

    }

    /**
     * Handles query replies by comparing reqID with the stored request ids, so only the latest
     * request of each kind is acted on. The overview replies (slots 3 and 4) are also dropped
     * unless the overview is still shown.
     */
    @Override
    protected void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqID,
                                     int functionNo, long errorCode, int isLastPack, int size, JSONObject data) {
        // 收到查询返回
        if (data == null || data.isEmpty()) {
            return;
        }
        // A rank reply replaces mExpand, when it parses, and redraws the expandable overview list.
        // It then subscribes incrementally (resub false) and queries base data for the new codes.
        if (requestIds[2] == reqID) {
            ArrayList<PbNameTableItem> list = parseTopRankList(data);
            if (list != null) {
                mExpand.clear();
                mExpand.addAll(list);
            }
            ((PbGaiLanPager) overviewPager).setList(mExpand);
            ((PbGaiLanPager) overviewPager).updateExpandableLV();
            queryPushData(mExpand, null, false);
            requestZQStockInfo(mExpand, null);
        } else if (reqID == requestIds[3] && mCurrentPager == 615) {
            parseRankToList(data, mLZBKArray, 3);
            //概览领涨版块结果
        } else if (reqID == requestIds[4] && mCurrentPager == 615) {
            //概览领涨个股结果
            parseRankToList(data, mLZGLArray, 3);
        } else if ((reqID == requestIds[6]) && (functionNo == 30)) {  // 个股-分组请求排序完成
            ArrayList<PbNameTableItem> nArray = parseSortStockData(data);
            if (nArray != null) {
                mDatas.clear();
                mDatas.addAll(nArray);
            }
            queryPushData(mDatas, null, true);
            requestZQStockInfo(mDatas, null);
        } else if ((reqID == requestIds[7]) && (functionNo == 30)) {  // 板块领涨-分组请求排序完成
            ArrayList<PbNameTableItem> nArray = parseSortStockData(data);
            if (nArray != null) {
                mBKLArray.clear();
                mBKLArray.addAll(nArray);
            }
            queryBkPushData();
        }
    }

    @Override
    protected void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data) {
        // Only topic 17 is acted on. It re-issues the 概览 board-group queries and makes the
        // current page redraw from scratch.
        if (topic == 17) {
            if (mCurrentPager == 615) {
                requestIds[3] = requestBoardGroupData(PbGuPiaoFragment.industryType);  //概览领涨板块
                requestIds[4] = requestBoardGroupData(PbGuPiaoFragment.themeType);      //概览领涨个股
                overviewPager.updateView(null, true);
            } else if (mCurrentPager == 611) {
                indexPager.updateView(null, true);
            } else if (mCurrentPager == 612 ||
                    mCurrentPager == 613 ||
                    mCurrentPager == 614) {
                bangKuaiPager.updateView(null, true);
            } else if (mCurrentPager == 610) {
                geGuPager.updateView(null, true);
            }
        }
    }

    @Override
    protected void onHQTrendDataResult(ArrayList<PbCodeInfo> list, int error) {

    }

    @Override
    protected void onHQKLineDataResult(ArrayList<PbCodeInfo> list, int error) {

    }

    @Override
    protected void onHQReChaoDataResult(ArrayList<PbCodeInfo> list, int error) {

    }

    @Override
    protected void refreshSelfGroupChange() {

    }

    /**
     * Inflates the fragment layout into mflContent and then builds the tabs. The tab and content
     * views must be found before setupTabs, since the tab layout is filled right away and
     * switchPage later adds pages into contentLayout.
     */
    @Override
    public void addChildView() {
        rootView = View.inflate(mActivity, R.layout.pb_hq_gupiao_fragment, null);
        tabLayout = (PbTabLayout) rootView.findViewById(R.id.pb_tabs_layout);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        mflContent.addView(rootView);
        setupTabs();
        applyThemeColors();
    }

    /**
     * Rebuilds tabNames and menuSettings in the same order, so tab position i always refers to
     * menuSettings.get(i). Only checked config entries become tabs.
     */
    private void loadMenuSettings(){
        tabNames = new ArrayList<>();
        menuSettings = new ArrayList<>();
        ArrayList<PbStockMenuSettingData> configMenu = PbStockConfigBean.getInstance().getStockMenus();
        if (configMenu != null && !configMenu.isEmpty()) {
            int size = configMenu.size();
            for (int i = 0; i < size; i++) {
                PbStockMenuSettingData data = configMenu.get(i);
                if (data.checked) {
                    menuSettings.add(data);
                    tabNames.add(data.name);
                    // For the overview entry, leading boards are shown when any checked plate has
                    // plateId 1.
                    if (data.pageId == 801100) {
                        List<PbStockMenuPlateData> mList = data.list;
                        for (PbStockMenuPlateData key : mList) {
                            if (key.plateChecked) {
                                if (key.plateId == 1) {
                                    isLZBKShow = true;
                                }
                            }
                        }
                    }
                }
            }
            // The first tab's id becomes the starting pager code. If no entry is checked,
            // menuSettings is empty and mCurrentPager keeps its prior value.
            if (menuSettings.size() > 0) {
                mCurrentPager = menuSettings.get(0).id;
            }

        } else {
            // Default path: all six tabs are enabled, the overview is the start page and leading
            // boards are shown.
            int length = defaultMenuNames.length;
            for (int i = 0; i < length; i++) {
                PbStockMenuSettingData data = new PbStockMenuSettingData();
                data.checked = true;
                data.name = defaultMenuNames[i];
                data.hqType = 0;
                data.pageId = defaultPageIds[i];
                menuSettings.add(data);
                tabNames.add(data.name);
            }
            mCurrentPager = 615;
            isLZBKShow = true;
        }
    }

    /**
     * Resets the chosen stock group to "全部" (all) and registers onTabSelected as the tab callback.
     */
    private void setupTabs() {
        mChosedGroup = "全部";
        mCurrentItem = mChosedGroup;
        // loadMenuSettings must run before addTabLayout, because it fills tabNames.
        loadMenuSettings();
        tabLayout.addTabLayout(tabNames, R.layout.pb_normal_fragment_group_tab_item, this::onTabSelected);
    }

    /**
     * Index into menuSettings and tabNames of the page switchPage shows. Tab clicks, page-id jumps
     * and the 我的行情 callbacks all write it.
     */
    private int currentPageIndex = 0;
    /**
     * Scrolls back to the top through mListener and fully rebuilds the selected page, with refresh
     * false so list headers and stock data are reset.
     */
    private void onTabSelected(TabLayout.Tab tab,int position){
        mListener.resetToPos();
        currentPageIndex = position;
        switchPage(false);
    }

    /**
     * When the fragment is shown again, a page chosen from 我的行情 while hidden gets a full switch
     * once (pendingShowPage). Otherwise the current page is re-entered with refresh true. When
     * opened from 我的行情, the title bar and tabs are hidden and that screen's menu name is updated.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (pendingShowPage) {
                pendingShowPage = false;
                switchPage(false);
            } else {
                switchPage(true);
            }
            if (isFromMyHQ) {
                hideViews();
                setMineHQMenuName(mCurrentItem);
                mListener.resetToPos();
            }
        }
    }

    /**
     * Re-enters the current page, then applies any page id passed in the activity intent. The
     * intent is consumed only on the normal path: the 我的行情 path reads the id but leaves the intent
     * in place.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            switchPage(true);
            // 根据来源判断是否是我的行情跳转过来的
            if (isFromMyHQ) {
                getWhGotoPageInfo();
                hideViews();
                setMineHQMenuName(mCurrentItem);
            } else {
                getGotoPageInfo();
            }
        }
    }

    /**
     * Shows the page at currentPageIndex and issues its requests. refresh true keeps headers and
     * sort state as they are, while false resets them. currentPageIndex must be a valid index into
     * menuSettings. A page id with no case leaves the content area empty and mCurrentPager
     * unchanged.
     */
    private void switchPage(boolean refresh) {   // 切换页面
        // The group map is emptied on every switch. Only the individual-stock page rebuilds it,
        // through loadELVData, so getHQTableItemMap returns an empty map while other pages are
        // shown.
        if(mChildDataMap != null){
            mChildDataMap.clear();
        }
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        if (menuSettings == null){
            return;
        }
        int pageId = menuSettings.get(currentPageIndex).pageId;
        switch (pageId) {
            case 801100: // 概览
                // Each pager is created once and reused, so state kept inside a pager survives tab
                // switches. The overview subscribes to the 沪深 indices, re-requests both
                // board-group rankings and queries base data for the current rank list.
                if (overviewPager == null) {
                    overviewPager = new PbGaiLanPager(mActivity, topRankDataList, topRankMap, mHandler, this, mExpand);
                    ((PbGaiLanPager) overviewPager).mIsLZBKShow = isLZBKShow;
                    overviewPager.initData();
                }
                contentLayout.addView(overviewPager.getView());
                mDrawerLayout.setDrawerLockMode(1);
                showOrHidePublicHeaderLeftTV(4);
                mCurrentPager = 615;
                subscribeCodeList(hsIndexList);
                requestIds[3] = requestBoardGroupData(PbGuPiaoFragment.industryType);  //概览领涨板块
                requestIds[4] = requestBoardGroupData(PbGuPiaoFragment.themeType);      //概览领涨个股
                requestZQStockInfo(mExpand, null);
                break;
            case 801101: // 个股
                if (geGuPager == null) {
                    geGuPager = new PbGeGuPager(mActivity, this, mDatas);
                    geGuPager.initData();
                }
                // The groups are rebuilt before the header update and the data refresh, because
                // updateStockListData reads mChildDataMap to fill mDatas.
                loadELVData();
                ((PbGeGuPager) geGuPager).updateHeadView();
                contentLayout.addView(geGuPager.getView());
                mDrawerLayout.setDrawerLockMode(0);
                showOrHidePublicHeaderLeftTV(0);
                mCurrentPager = 610;
                // Only a full switch re-reads the chosen group into mDatas and resets the header.
                // A refresh keeps the current ordering and just subscribes again.
                if (!refresh) {
                    updateStockListData();
                    ((PbGeGuPager) geGuPager).resetHead();
                }
                queryPushData(mDatas, null, true);
                requestZQStockInfo(mDatas, null);
                break;
            case 801102: // 指数
                if (indexPager == null) {
                    indexPager = new PbZhiShuPager(mActivity, this);
                    indexPager.initData();
                }
                mDrawerLayout.setDrawerLockMode(1);
                contentLayout.addView(indexPager.getView());
                showOrHidePublicHeaderLeftTV(4);
                mCurrentPager = 611;
                subscribeCodeList(allIndexList);  //指数订阅市场指数
                break;
            // The three board pages share one pager and mBKLArray. The list is reloaded only when
            // arriving from a different pager code, so selecting the same board tab again just
            // re-attaches the view. This tab alone also calls checkIfRefreshForFontSwitch.
            case 801111: // 行业
                if (bangKuaiPager == null) {
                    bangKuaiPager = new PbBangKuaiPager(mActivity, this, mBKLArray);
                    bangKuaiPager.initData();
                }
                mDrawerLayout.setDrawerLockMode(1);
                ((PbBangKuaiPager) bangKuaiPager).checkIfRefreshForFontSwitch();
                contentLayout.addView(bangKuaiPager.getView());

                if (mCurrentPager != 612) {
                    mBKLArray.clear();
                    ((PbBangKuaiPager) bangKuaiPager).updateHeadView();
                    showOrHidePublicHeaderLeftTV(4);
                    mCurrentPager = 612;
                    if (!refresh) {
                        ((PbBangKuaiPager) bangKuaiPager).resetHead();
                    }
                    LoadBanKuaiData();
                    queryBkPushData();
                }
                break;
            case 801112: // 地区
                if (bangKuaiPager == null) {
                    bangKuaiPager = new PbBangKuaiPager(mActivity, this, mBKLArray);
                    bangKuaiPager.initData();
                }
                mDrawerLayout.setDrawerLockMode(1);
                contentLayout.addView(bangKuaiPager.getView());
                if (mCurrentPager != 613) {
                    mBKLArray.clear();
                    ((PbBangKuaiPager) bangKuaiPager).updateHeadView();
                    showOrHidePublicHeaderLeftTV(4);
                    mCurrentPager = 613;
                    if (!refresh) {
                        ((PbBangKuaiPager) bangKuaiPager).resetHead();
                    }
                    LoadBanKuaiData();
                    queryBkPushData();
                }
                break;
            case 801113: // 主题
                if (bangKuaiPager == null) {
                    bangKuaiPager = new PbBangKuaiPager(mActivity, this, mBKLArray);
                    bangKuaiPager.initData();
                }
                mDrawerLayout.setDrawerLockMode(1);
                contentLayout.addView(bangKuaiPager.getView());
                if (mCurrentPager != 614) {
                    mBKLArray.clear();
                    ((PbBangKuaiPager) bangKuaiPager).updateHeadView();
                    showOrHidePublicHeaderLeftTV(4);
                    mCurrentPager = 614;
                    if (!refresh) {
                        ((PbBangKuaiPager) bangKuaiPager).resetHead();
                    }
                    LoadBanKuaiData();
                    queryBkPushData();
                }
                break;
        }
    }

    /**
     * Allocates the shared lists and request ids and loads the index lists and user markets from
     * config, keeping any already loaded. It must run before switchPage, because the pagers and
     * every request path use these fields. mPagerId, hqPageId and hqSubPageId are all set to
     * 801100.
     */
    @Override
    public void initData() {
        super.initData();
        mBKLArray = new ArrayList<>();
        mExpand = new ArrayList<>();
        if (userMarketList == null) {
            userMarketList = PbStockConfigBean.getInstance().getSettingList();       //获取系统配置中的设置列表
        }
        mDatas = new ArrayList<>();
        mPagerId = 801100;
        mBaseHandler = mHandler;
        hqPageId = 801100;
        hqSubPageId = 801100;
        requestIds = new int[10];
        if (hsIndexList == null)       // 沪深指数
            hsIndexList = PbStockConfigBean.getInstance().getHSZhiShuArray();
        if (gzIndexList == null)                        //港股指数
            gzIndexList = PbStockConfigBean.getInstance().getGZZhiSZArray();
        if (gnIndexList == null)                        //国内指数
            gnIndexList = PbStockConfigBean.getInstance().getGNZhiShengZArray();
        if (gnGzqhList == null)                        //国内股指期货
            gnGzqhList = PbStockConfigBean.getInstance().getGNZhiGZQHArray();
        if (guQqList == null)                        //国内股指期权
            guQqList = PbStockConfigBean.getInstance().getGuZhiQQArray();
        // All four source lists must be non-null, otherwise allIndexList stays null and
        // subscribeCodeList sends nothing for the index page.
        if (allIndexList == null) {
            if (gzIndexList != null && gnIndexList != null && gnGzqhList != null && guQqList != null) {
                allIndexList = new ArrayList<>();
                allIndexList.addAll(gzIndexList);
                allIndexList.addAll(gnIndexList);
                allIndexList.addAll(gnGzqhList);
                allIndexList.addAll(guQqList);
            }
        }
        mLZBKArray = new ArrayList<>();
        mLZGLArray = new ArrayList<>();
        // Must come before the group lookup below: it calls loadELVData, which creates
        // mChildDataMap.
        initTopRankMap();           //初始化排名
        if (userMarketList == null) {
            return;
        }
        // Starts on the first user market's group. If that group exists but is empty, the key "全部"
        // is tried instead. mDatas is filled only when the final key maps to a non-empty list.
        if (userMarketList.size() >= 1) {
            mChosedGroup = userMarketList.get(0).mName;
            ArrayList<PbNameTableItem> nArray = mChildDataMap.get(mChosedGroup);
            if (nArray != null && (nArray.size() <= 0)) {
                mChosedGroup = "全部";
                nArray = mChildDataMap.get(mChosedGroup);
            }

            if (nArray != null && (nArray.size() > 0)) {
                mDatas.clear();
                mDatas.addAll(nArray);
            }
        }

        mDrawerLayout.setDrawerLockMode(1);
    }

    /**
     * Returns the live map, not a copy. It changes whenever switchPage or loadELVData runs.
     */
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        return mChildDataMap;
    }

    /**
     * 从HQUnit中解析排序结果为权代码列表, 并重新订阅
     */
    private void parseRankToList(JSONObject data,ArrayList<PbNameTableItem> list, int rankQty) {
        // Clears and refills the list with up to rankQty codes from each Data entry's Rank array,
        // where 0 means no cap. Codes missing from the local name table are skipped. If an entry
        // has no Rank array, the method returns without subscribing.
        list.clear();
        if (data == null) {
            PbLog.e(TAG, "Start parseSortStockData no data recieved");
            return;
        }

        // 处理返回报文
        JSONArray arrayDatas = (JSONArray)data.get("Data");
        if(arrayDatas == null)
            return;

        int nCount =  arrayDatas.size();
        for(int i=0;i< nCount;i++){
            JSONObject idict = (JSONObject) arrayDatas.get(i);

            JSONArray arrayDataRank =  (JSONArray) idict.get("Rank");
            if(arrayDataRank == null)
                return;
            // Once rankQty is set from the first entry, that value also caps every later entry.
            if(rankQty == 0)
                rankQty = arrayDataRank.size();
            int nCountRank = arrayDataRank.size();
            for(int j=0;j<nCountRank && j < rankQty  ;j++){
                //解析具体权代码信息
                JSONObject jsonobj = (JSONObject) arrayDataRank.get(j);
                // Market id "11" is parsed with Short.valueOf, which throws NumberFormatException
                // on a missing or non-numeric value. parseSortStockData goes through
                // PbSTD.StringToInt instead.
                short nMarketID	= Short.valueOf(jsonobj.getAsString("11"));
                String strContractID = jsonobj.getAsString("10");

                PbNameTableItem info = PbHQDataManager.getInstance().getNameTableItem(nMarketID, strContractID);
                if(info != null)
                    list.add(info);

            }

        }

        // Subscribes the leading list through subscribeNameList, with type 1 and no request id
        // stored.
        subscribeNameList(list);

    }

    /**
     * Sends a type-1 subscription for every item in the list, which must be non-null. The returned
     * id is not kept, so no reply to it can be matched in onHQDataAllReturn.
     */
    private void subscribeNameList(ArrayList<PbNameTableItem> list){
        PbJSONArray array = new PbJSONArray();
        int nSize = list.size();
        for(int i=0;i<nSize;i++){
            PbNameTableItem item = list.get(i);
            PbJSONObject json = new PbJSONObject();
            json.put("2", PbSTD.IntToString(item.MarketID), false);
            json.put("3", item.ContractID, false);
            array.add(json.getString());
        }
        PbJSONObject json = new PbJSONObject();
        json.put("1", array.getString(), true);
        String subscribeCodeString = json.toJSONString();
        PbHQController.getInstance().HQSubscribe(hqPageId, hqSubPageId, 1, subscribeCodeString);
    }

    /**
     * 请求数据，且返回后进行解析
     */
    public void requestSortByGroup(int field, int direction) {
        // Collects the menu rules of the chosen user market, or of every market when "全部" is
        // chosen, and sends one sorted group query. userMarketList must be non-null here.
        ArrayList<PbCUserMarketMenuRule> rules = new ArrayList<PbCUserMarketMenuRule>();
        int nSize = userMarketList.size();
        for (int j = 0;j<nSize;j++){
            PbCUserMarket market = userMarketList.get(j);

            // The group name is matched ignoring case. A name that appears on several markets adds
            // the rules of each.
            if (market.mName.equalsIgnoreCase(mChosedGroup) || mChosedGroup.equals("全部")) {
                marketMenuList = market.getMarketMenuList();
                int size = marketMenuList.size();
                for (int i = 0; i < size; i++) {
                    rules.addAll(marketMenuList.get(i).mRules);
                }
            }
        }
        requestGeneralDataByGroup(rules, field, direction);
    }

    /**
     * Builds a function-30 query: sort field "2", direction "3", and under "4" one entry per rule,
     * holding the market id and its group offset from the name table. The reply is matched by
     * requestIds[6] in onHQDataAllReturn, which then replaces mDatas.
     */
    public void requestGeneralDataByGroup(ArrayList<PbCUserMarketMenuRule> rules, int field, int direction) {
        PbJSONArray fromstockarray = new PbJSONArray();
        PbJSONObject json1 = new PbJSONObject();
        json1.put("2", PbSTD.IntToString(field), false);//排序字段
        json1.put("3", PbSTD.IntToString(direction), false);//方向
        int nSize = rules.size() ;
        for (int i = 0; i < nSize; i++) {
            PbCUserMarketMenuRule rule = rules.get(i);
            PbJSONObject json = new PbJSONObject();
            json.put("5", rule.mMarketID, false);
            // The rule's market id string is sent unchanged, while the offset lookup uses it
            // converted to a short.
            json.put("7", "" + PbHQDataManager.getInstance().getMarketGroupOffset((short) PbSTD.StringToInt(rule.mMarketID), rule.mGroupCode), false);
            fromstockarray.add(json.getString());
        }
        json1.put("4", fromstockarray.getString(), true);

        // The finished request object and the direction go through PbViewTools.setZDSortBaseType
        // with "ZQ" before serialising, so that call may add to the request.
        PbViewTools.setZDSortBaseType(json1, direction, "ZQ");
        String jsonString = json1.toJSONString();
        requestIds[6] = PbHQController.getInstance().HQQueryGeneralData(hqPageId, hqSubPageId, 30, jsonString);
    }

    /**
     * Sorted query for the board list now shown, in market 20000. The reply is matched by
     * requestIds[7], replaces mBKLArray and triggers queryBkPushData.
     */
    public void requestBKGeneralData(int field, int direction) {
        PbJSONArray fromstockarray = new PbJSONArray();
        PbJSONObject json1 = new PbJSONObject();
        json1.put("2", PbSTD.IntToString(field), false);//排序字段
        json1.put("3", PbSTD.IntToString(direction), false);//方向

        PbJSONObject json2 = new PbJSONObject();
        json2.put("5", PbSTD.IntToString(20000), false);
        // Group type follows the pager code: 612 to "1" (industry), 613 to "0" (region), 614 to
        // "2" (theme). On any other page key "7" is left out.
        if (mCurrentPager == 612) {
            json2.put("7", "1", false);
        } else if (mCurrentPager == 613) {
            json2.put("7", "0", false);
        } else if (mCurrentPager == 614) {
            json2.put("7", "2", false);
        }
        fromstockarray.add(json2.getString());
        json1.put("4", fromstockarray.getString(), true);
        String jsonString = json1.toJSONString();
        requestIds[7] = PbHQController.getInstance().HQQueryGeneralData(hqPageId, hqSubPageId, 30, jsonString);
    }

    /**
     * Turns a rank reply into name-table items. As a side effect it refills topRankMap[sortField]
     * with one PbTopRankData per row (code, market, sort value, prices). It returns null when
     * there is no Data, or when the first entry lacks RankSize.
     */
    private ArrayList<PbNameTableItem> parseTopRankList(JSONObject data) {
        ArrayList<PbNameTableItem> list = null;
        if (data == null) {
            PbLog.e(TAG, "Start parseSortStockData no data recieved");
            return list = null;
        }


        // 处理返回报文
        JSONArray arrayDatas = (JSONArray) data.get("Data");
        if (arrayDatas == null)
            return list = null;

        int nCount = arrayDatas.size();
        // The list is recreated for each Data entry, so only the last entry's items are returned,
        // while topRankMap is updated for every entry. A missing RankSize stops the loop.
        for (int i = 0; i < nCount; i++) {
            JSONObject rankIDict = (JSONObject) arrayDatas.get(i);

            JSONArray rankDataArray = (JSONArray) rankIDict.get("RankSize");

            if (rankDataArray == null)
                break;

            int count = rankDataArray.size();
            list = new ArrayList<PbNameTableItem>(count);
            short nSortField = (short) PbSTD.StringToInt(rankIDict.getAsString("801"));//排序字段
            short nRankRange = (short) PbSTD.StringToInt(rankIDict.getAsString("800"));//排名范围

            // A sort field is given its rank list here the first time it is seen, then cleared, so
            // repeated replies do not pile up rows.
            if(topRankMap.get(nSortField) == null){
                ArrayList<PbTopRankData> nRankArray = new ArrayList<PbTopRankData>();
                topRankMap.put(nSortField,nRankArray);
            }

            topRankMap.get(nSortField).clear();
            for (int j = 0; j < count; j++) {
                PbTopRankData data1 = new PbTopRankData();
                JSONObject json = (JSONObject) rankDataArray.get(j);
                data1.sortField = nSortField;
                data1.range = nRankRange;
                data1.code = json.getAsString("10");
                data1.market = (short) PbSTD.StringToInt(json.getAsString("11"));
                String value = json.getAsString("802");
                data1.fSortValue = PbSTD.StringToValue(value);
                data1.nLastClear = PbSTD.StringToInt(json.getAsString("24"));
                data1.nLastClose = PbSTD.StringToInt(json.getAsString("23"));
                data1.nLastPrice = PbSTD.StringToInt(json.getAsString("29"));
                topRankMap.get(data1.sortField).add(data1);

                PbNameTableItem info = PbHQDataManager.getInstance().getNameTableItem(data1.market, data1.code);
                // Codes missing from the local name table still appear, as bare items holding only
                // market and contract id.
                if (info == null) {
                    info = new PbNameTableItem();
                    info.MarketID = data1.market;
                    info.ContractID = data1.code;
                }
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Sends a contract-rank query for the rank entry at position, but only if that entry is
     * expanded. Key "5" carries its row count, and the reply is matched by requestIds[2]. An
     * out-of-range position or a collapsed entry sends nothing.
     */
    public void requestPaiMing(int position) {
        int rankSize = topRankDataList.size();
        if (rankSize>0 && position<rankSize){
            for (int i = 0;i<rankSize;i++){
                if(i==position && topRankDataList.get(i).isExpand){
                    short sortField = topRankDataList.get(i).id;
                    int count = topRankDataList.get(i).count;
                    short nRankRange = topRankDataList.get(i).range;
                    PbJSONObject json = new PbJSONObject();
                    json.put("5", String.valueOf(count), false);
                    String jsonString = json.toJSONString();
                    requestIds[2] = PbHQController.getInstance().HQQueryContractRank(hqPageId, hqSubPageId, nRankRange, sortField, jsonString);
                    return;
                }
            }
        }
    }

    /**
     * 获取屏幕尺寸，兼容以前和最新的版本
     */
    public static int[] getScreenSize(Context context) {
        int[] screenSize = new int[2];
        int screenHeight = 0;
        int screenWidth = 0;
        Point outSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API level 13, Display.getSize is used; older levels use getWidth and getHeight. The
        // result is {width, height} in pixels.
        if (Build.VERSION.SDK_INT >= 13) {
            windowManager.getDefaultDisplay().getSize(outSize);
            screenWidth = outSize.x;
            screenHeight = outSize.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        screenSize[0] = screenWidth;
        screenSize[1] = screenHeight;
        return screenSize;
    }

    /**
     * 从HQUnit中解析排序结果为权代码列表
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject data) {
        PbLog.i(TAG, "Start parseSortStockData");

        // Returns the codes from the first Data entry that has a Rank array, in reply order, and
        // stops there. It returns null when there is no data or no entry has Rank, and callers
        // then keep their old list.
        ArrayList<PbNameTableItem> list = null;

        if (data == null) {
            PbLog.e(TAG, "Start parseSortStockData no data recieved");
            return list;
        }

        // 处理返回报文
        JSONArray arrayDatas = (JSONArray) data.get("Data");
        if (arrayDatas == null) {
            PbLog.e(TAG, "end parseSortStockData no data recieved");
            return list;
        }
        int nCount = arrayDatas.size();
        for (int i = 0; i < nCount; i++) {
            JSONObject idict = (JSONObject) arrayDatas.get(i);

            JSONArray arrayDataRank = (JSONArray) idict.get("Rank");
            if (arrayDataRank == null)
                continue;
            int count = arrayDataRank.size();
            list = new ArrayList<PbNameTableItem>(count);

            int nCountRank = arrayDataRank.size();
            for (int j = 0; j < nCountRank; j++) {
                //解析具体权代码信息
                JSONObject jsonobj = (JSONObject) arrayDataRank.get(j);
                short nMarketID = (short) PbSTD.StringToInt(jsonobj.getAsString("11"));
                String strContractID = jsonobj.getAsString("10");
                PbNameTableItem info = PbHQDataManager.getInstance().getNameTableItem(nMarketID, strContractID);
                if (info == null) {
                    info = new PbNameTableItem();
                    info.MarketID = nMarketID;
                    info.ContractID = strContractID;
                }
                list.add(info);
            }
            break;
        }
        PbLog.i(TAG, "end parseSortStockData");
        return list;
    }

    /**
     * Rebuilds topRankDataList from the config sort-menu string. Entries are separated by '|',
     * each with comma fields name, range, id and count, in that order. Reading stops at the first
     * empty segment or after 20 entries. An empty config string leaves the list empty.
     */
    public void readTopRankFieldFromConfig() {    // 从配置读取排名字段
        topRankDataList.clear();
        String str = PbStockConfigBean.getInstance().getStockSortMenu();
        if (str.isEmpty()) {
            return;
        }
        int nSum = 0;
        while (nSum < 20) {
            nSum++;
            String subStr = PbSTD.GetValue(str, nSum, '|');
            if (subStr.isEmpty()) {
                break;
            }
            String name = PbSTD.GetValue(subStr, 1, ',');
            String range = PbSTD.GetValue(subStr, 2, ',');
            String id = PbSTD.GetValue(subStr, 3, ',');
            String count = PbSTD.GetValue(subStr, 4, ',');

            PbTopRankData data = new PbTopRankData();
            data.name = name;
            data.range = (short) PbSTD.StringToInt(range);
            data.id = (short) PbSTD.StringToInt(id);
            data.count = PbSTD.StringToInt(count);
            topRankDataList.add(data);
        }
    }

    /**
     * Registers a row's horizontal scroll view with mListener together with listView, which
     * rightList sets, so rightList should run first. A scroll view that reports scroll stops gets
     * the individual-stock pager as its listener.
     */
    @Override
    public void addHViews(PbCHScrollView hViews) {
        mListener.addHViews(hViews,listView);
        if(hViews instanceof PbObserverCHScrollView){
            ((PbObserverCHScrollView) hViews).setOnScrollStopListner((PbGeGuPager) geGuPager);
        }
    }

    public void addTitleHViews(PbCHScrollView hViews) {
        mListener.addHScrollView(hViews);
    }

    /**
     * Stores the list view that addHViews pairs with each row scroller, and returns the same view.
     */
    public ListView rightList(PbTListView rightListView) {
        listView = rightListView;
        return rightListView;
    }

    /**
     * When a group is picked from the side menu, a shown individual-stock page gets its original
     * header back. mDatas is then refilled from that group, re-subscribed in full and re-queried,
     * and the header label is updated.
     */
    @Override
    public void slidingMenuItemChange(String menuContent) {
        super.slidingMenuItemChange(menuContent);
        if (mCurrentPager == 610) {
            // 恢复最初列表头
            if (geGuPager != null) {
                ((PbGeGuPager) geGuPager).resetHead();
            }
        }
        // 更新标题 重新拉取列表
        mChosedGroup = menuContent;
        mCurrentItem = mChosedGroup;
        updateStockListData();
        queryPushData(mDatas, null, true);
        requestZQStockInfo(mDatas, null);
        updatePublicHeaderLeftTV(mChosedGroup);
    }

    @Override
    protected void refreshSelfContractChange() {
        if (geGuPager != null) {
            ((PbGeGuPager) geGuPager).selfColorSingleLineRefresh();
        }
    }

    // 获取对应分组的数据，更新列表
    public void updateStockListData() {
        // "全部" joins every group's list in map insertion order, so a code in several groups
        // appears several times. A missing named group leaves mDatas and the view unchanged.
        // geGuPager must exist, because it is redrawn directly.
        if (mChosedGroup.equals("全部")) {
            mDatas.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                ArrayList<PbNameTableItem> values = entry.getValue();
                mDatas.addAll(values);
            }
        } else {
            ArrayList<PbNameTableItem> nArray = mChildDataMap.get(mChosedGroup);
            if (nArray == null) {
                return;
            }

            mDatas.clear();
            mDatas.addAll(nArray);
        }
        geGuPager.updateView(null, true);
    }

    /**
     * 注册或注销行情推送
     */
    public void pushHq(boolean isPush) {
        // Registers or unregisters this fragment for quote pushes through the base class.
        if (isPush) {
            super.regHandler();
        } else {
            super.unRegHandler();
        }
    }

    /**
     * 页面跳转
     */
    public void getGotoPageInfo() {
        // A missing pageId reads as 0 with Bundle.getInt. The intent is replaced only for a
        // positive id, so the same jump does not run again on the next resume.
        Intent mIntent = mActivity.getIntent();
        Bundle myBundle = mIntent.getExtras();
        if (myBundle != null) {
            int pageId = myBundle.getInt("pageId");
            changePageByPageId(pageId);
            if (pageId > 0) {
                mActivity.setIntent(new Intent());
            }
        }
    }

    public void getWhGotoPageInfo() {
        Intent mIntent = mActivity.getIntent();
        Bundle myBundle = mIntent.getExtras();
        if (myBundle != null) {
            int pageId = myBundle.getInt("pageId");
            changePageByPageId(pageId);
        }
    }

    /**
     * 如果相应页面id存在则切换到该页面
     */
    public void changePageByPageId(int pageId) {
        // Finds the first menu entry with the given page id and shows it with refresh true, also
        // selecting its tab. lastPageIndex blocks a repeat jump to the index reached by the last
        // jump, even if the user has since left it. No match does nothing.
        int curIndex = -1;
        if (menuSettings != null) {
            for (int i = 0; i < menuSettings.size(); i++) {
                if (pageId == menuSettings.get(i).pageId) {
                    curIndex = i;
                    break;
                }
            }
        }
        if (curIndex >= 0 && lastPageIndex != curIndex) {
            lastPageIndex = curIndex;
            if (currentPageIndex != curIndex) {
                currentPageIndex = curIndex;
                tabLayout.setTapSelected(curIndex);
                switchPage(true);
            }
        }
    }

    /**
     * Re-themes the root view tree and base colours, then each pager that has been built, and the
     * pull-list colours when a list is attached.
     */
    @Override
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup)rootView);
        initBaseViewColors();
        applyThemeColors();
        if (overviewPager != null) {
            overviewPager.onThemeChanged();
        }
        if (indexPager != null) {
            indexPager.onThemeChanged();
        }
        if (bangKuaiPager != null) {
            bangKuaiPager.onThemeChanged();
        }
        if (geGuPager != null) {
            geGuPager.onThemeChanged();
        }
        if (listView != null) {
            listView.initPullViewColors();
        }
    }

    /**
     * Re-subscribes the individual-stock slice (type 0). Other pages' subscriptions are not
     * renewed here.
     */
    @Override
    public void requestHqPush() {
        queryPushData(mDatas, null, true);
    }

    private void applyThemeColors(){

    }

    // 我的行情跳转来源标志设置
    public void setFromMyHQ(boolean fromWh, PbWoDeHangQingFragment fragment) {
        // Marks the fragment as hosted by 我的行情. The given fragment then receives menu-name
        // updates, and onResume and onHiddenChanged hide the local title bar and tabs.
        isFromMyHQ = fromWh;
        myHQFragment = fragment;
    }

    // 重写我的行情菜单切换方法
    @Override
    protected void setMineHQMenuName(String menuName) {
        // Forwarded only while hosted by 我的行情 with a fragment set; otherwise nothing happens.
        if (myHQFragment != null && isFromMyHQ) {
            myHQFragment.setMineHQMenuName(menuName);
        }
    }

    // 设置我的行情跳转tabPostion
    @Override
    public void setMineHQCurrentIndex(int pageIndex) {
        // Only records the index; the page changes on the next switchPage.
        currentPageIndex = pageIndex;
    }

    // 我的行情跳转页面切换
    @Override
    public void showMineHQPageByIndex(int pageIndex) {
        // Deferred switch: onHiddenChanged does a full page switch the next time the fragment
        // becomes visible.
        currentPageIndex = pageIndex;
        pendingShowPage = true;
    }

    /**
     * Immediate switch, used only when visible and hosted by 我的行情, followed by a menu-name update
     * for the host.
     */
    @Override
    public void onMineHQTitleItemClick(int pageIndex) {
        if (!isHidden() && isFromMyHQ) {
            currentPageIndex = pageIndex;
            switchPage(false);
            setMineHQMenuName(mCurrentItem);
        }
    }

    public void hideViews() {
        if (incl_head_titlebar != null) {
            incl_head_titlebar.setVisibility(View.GONE);
        }
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rank menu entries, and the rank rows per sort field. Both are passed to the overview pager
     * at construction, so they are refilled in place rather than replaced.
     */
    private ArrayList<PbTopRankData> topRankDataList;
    private HashMap<Short, ArrayList<PbTopRankData>> topRankMap;//排名
    /**
     * Creates the rank holders once and empties the entry list. Per-field rank lists are then
     * created in parseTopRankList when a field first arrives. It finishes by rebuilding the stock
     * groups.
     */
    private void initTopRankMap() {
        if(topRankDataList == null)
            topRankDataList = new ArrayList<>();

        topRankDataList.clear();

        if (topRankMap == null)
            topRankMap = new HashMap<Short, ArrayList<PbTopRankData>>();

        for (int i = 0; i < topRankDataList.size(); i++) {
            ArrayList<PbTopRankData> nRankArray = new ArrayList<PbTopRankData>();
            short sortFiled = topRankDataList.get(i).id;
            topRankMap.put(sortFiled, nRankArray);
        }
        loadELVData();
    }

    /**
     * Rebuilds mChildDataMap, mapping each user market name to the codes its menu rules select. A
     * rule with "MarketAndCode" picks by code, "MarketAndGroup" by group and "Market" takes the
     * whole market. Rules with a market id of 0 or less, or another category, add nothing.
     */
    public void loadELVData() {

        if(mChildDataMap == null)
            mChildDataMap = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
        else
            mChildDataMap.clear();

        // With no user markets the map stays empty but non-null.
        if(userMarketList == null)
            return;
        short nMarketID;
        int nSize = userMarketList.size();
        for (int j = 0; j < nSize; j++)//初始化所有组名
        {
            PbCUserMarket market = userMarketList.get(j);
            String groupName = market.mName;
            marketMenuList = market.getMarketMenuList();
            ArrayList<PbNameTableItem> childs = new ArrayList<PbNameTableItem>();
            for (int i = 0; i < marketMenuList.size(); i++) {
                PbCUserMarketMenu menu = marketMenuList.get(i);
                for (PbCUserMarketMenuRule rule : menu.mRules) {

                    nMarketID = (short) PbSTD.StringToInt(rule.mMarketID);
                    if (nMarketID <= 0)
                        continue;
                    if (rule.mCategory.equalsIgnoreCase("MarketAndCode")) {
                        ArrayList<PbNameTableItem> uArray = PbHQDataManager.getInstance().getNameTableArrayByCode(nMarketID, rule.mCode);
                        if (uArray != null) {
                            childs.addAll(uArray);
                        }
                    } else if (rule.mCategory.equalsIgnoreCase("MarketAndGroup")) {
                        ArrayList<PbNameTableItem> uArray = PbHQDataManager.getInstance().getNameTableArrayByGroup(nMarketID, rule.mGroupCode);
                        if (uArray != null) {
                            childs.addAll(uArray);
                        }
                    } else if (rule.mCategory.equalsIgnoreCase("Market")) {
                        ArrayList<PbNameTableItem> uArray = PbHQDataManager.getInstance().getNameTableArray(nMarketID);
                        if (uArray != null) {
                            childs.addAll(uArray);
                        }
                        
                    }
                }
                // The same childs list is stored at the first menu and keeps growing in later
                // menus, so the group gets all its menus' codes. A market with no menus gets no
                // key, and a repeated market name keeps the first market's list.
                if (!mChildDataMap.containsKey(groupName))
                    mChildDataMap.put(groupName, childs);
            }
        }
    }

    /**
     * Same live map as getHQTableItemMap, typed as the insertion-ordered map.
     */
    public LinkedHashMap<String, ArrayList<PbNameTableItem>> getmChildDataMap() {
        return mChildDataMap;
    }

    /**
     * Subscribes to the visible slice of the list together with the quote fields from the detail
     * title settings. Null or empty lists send nothing. The returned id replaces requestIds[0].
     */
    public void queryPushData(ArrayList<PbNameTableItem> list, String fieldCode, boolean resub) {
        if (list == null || list.size() <= 0)
            return;
        ArrayList<PbNameTableItem> needRWarray = new ArrayList<PbNameTableItem>();
        if (mEndIndex < mStartIndex + pageSize) {
            mEndIndex = mStartIndex + pageSize;
        }
        mTotalListItemNum = list.size();
        for (int i = mStartIndex; i < mTotalListItemNum; i++) {
            if (i < mEndIndex) {
                needRWarray.add(list.get(i));
            } else
                break;
        }

        PbJSONArray array = new PbJSONArray();
        int nSize = needRWarray.size();
        for (int i = 0; i < nSize; i++) {
            PbNameTableItem item = needRWarray.get(i);
            PbJSONObject json = new PbJSONObject();
            json.put("2", PbSTD.IntToString(item.MarketID), false);
            json.put("3", item.ContractID, false);
            array.add(json.getString());
        }
        PbJSONObject json = new PbJSONObject();
        json.put("1", array.getString(), true);

        //订阅字段
        String subscribeFieldString = buildSubscribeFieldString();
        json.put("5", subscribeFieldString, true);

        // If the caller passes fieldCode, it is sent instead of the codes and fields built above.
        if (fieldCode == null)
            fieldCode = json.toJSONString();

        // resub true sends subscription type 0, used for a full re-subscription. false sends type
        // 1, used after rank replies and by subscribeNameList.
        int type = 0;
        if (!resub) {
            type = 1;
        } else {
            type = 0;
        }

        PbLog.d("HQPush request");
        requestIds[0] = PbHQController.getInstance().HQSubscribe(hqPageId, hqSubPageId, type, fieldCode);

        PbLog.i(TAG, fieldCode);
    }

    // 根据列表标题设置构造订阅的字段字符
    private String buildSubscribeFieldString() {
        // Collects the id of every detail title setting and turns the list into the subscribe
        // field string with PbViewTools.
        ArrayList<PbMyTitleSetting> detailSettings = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
        ArrayList<String> mFiledList = new ArrayList<>();
        for (PbMyTitleSetting item : detailSettings) {
            mFiledList.add(item.id);
        }
        return PbViewTools.getHQSubscribeFieldNoArray(mFiledList);
    }
}
