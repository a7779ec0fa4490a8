/*
 * Shows the futures quotation page: a row of tabs built from the futures configuration, the
 * contracts of each tab grouped by menu title, and a horizontally scrolling table whose columns
 * come from the configured title settings. Every tab or group change goes through
 * loadDataForPosition, which rebuilds mChildDataMap (group name to contracts) and menuRuleArrays
 * (group name to server-side selection rules). contractItems is then refilled, the adapter
 * refreshed, and the visible window [loadStart, loadEnd) subscribed for pushes. Clicking a column
 * header cycles its sort state and sends a general-data query; the reply, matched through
 * mRequestCode[1], replaces contractItems with the server's ranking. Push callbacks rebind only
 * on-screen rows through the adapter, and the static contractKeyMap splits the ZLHY tab into day
 * and night groups.
 */
package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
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
import com.galrero.pbmobile.customui.funcationguide.PbGuideConstants;
import com.galrero.pbmobile.customui.funcationguide.PbGuidePop;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.pbmobile.selfstock.view.PbContractMenuWindow;
import com.galrero.pbmobile.settings.PbQHBlockBreedsActivity;
import com.galrero.pbmobile.settings.broadcast.PbBroadcast;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期货行情
 */
//继承自PbHQBaseFragment
public class PbQiHuoFragment extends PbHQBaseFragment implements
        AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener,
        PbObserverCHScrollView.ScrollViewListener, OnMineHQTitleClickListener, PbAutoRefreshHqWithNetworkInter {


    private static final int VIEW_MODE_SINGLE = 0;
    private static final int VIEW_MODE_MULTI = 1;

    /**
     * ZLHY页签的索引
     */
    public static final int ZLHY_INDEX = 0;

    private static final String TAG4 = "PbQiHuoFragment";
    /**
     * Minimum number of rows subscribed at once: subscribeVisibleItems widens any smaller window
     * to loadStart + PAGE_SIZE.
     */
    private static final int PAGE_SIZE = 15;

    private PbCHScrollView horizontalScrollView4;    //表头的横向滚动View
    private View headView;
    /**
     * Uses the same group names as mChildDataMap as keys; each value is the JSON rule list sent as
     * field "4" of the sort query, so requestGeneralData can let the server select the contracts
     * instead of listing them one by one.
     */
    private HashMap<String, JSONArray> menuRuleArrays; //单菜单规则code字段分布

    /**
     * These three arrays are parallel and sized to the title-settings count in buildHeadViews;
     * index k refers to header cell item(k+2).
     */
    private int[] sortFieldTypes; //排序字段的类型，来自表头设置
    private int[] sortStates;  //排序字段的排序状态
    private TextView[] headTextViews; //排序字段的表头列表

    private PbContractMenuWindow contractMenuWindow2;

    //设置大字体
    private ImageView fontSwitchView;
    /**
     * Held from onAttach until onDetach so that the same receiver instance can be unregistered.
     */
    private BroadcastReceiver bindCompleteReceiver;

    private View rootView;    //行情的根View
    private ArrayList<String> tabNames; //PbTabLayout的名称集合
    private PbTabLayout tabLayout;        //选项卡布局
    private ArrayList<PbCUserMarket> settingList;         //配置的行情列表
    private ArrayList<PbNameTableItem> contractItems;     //右侧ListView的行情列表
    private ArrayList<PbCUserMarketMenu> marketMenus;     //单个菜单下的综合菜单数据
    /**
     * Insertion order matters: for every tab except ZLHY, the "全部" view is these lists
     * concatenated in the order the menus were read.
     */
    public LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap; //分类名称到合约列表的映射
    /**
     * Two request numbers: slot 0 holds the last subscription sent by subscribeVisibleItems, slot
     * 1 the last sort query sent by requestGeneralData, which onHQDataAllReturn compares against
     * to recognise the sort reply.
     */
    public int[] mRequestCode;
    /**
     * Passed as the subscription option by the refresh paths; while it is null,
     * subscribeVisibleItems builds the request from the visible contracts instead.
     */
    private String currentKey;    //当前分类的key

    /**
     * A single reused object filled by onItemLongClick; refreshSelfContract rebinds the rows whose
     * market and contract match it.
     */
    private PbCodeInfo selectedCodeInfo;    //当前选中的合约

    /**
     * Scratch value written on each pass of loadMenuData; after a load it holds the title of the
     * last menu examined.
     */
    private String currentMenuTitle; //当前菜单Title
    private ArrayList<PbMyTitleSetting> titleSettings; //表头配置数据
    private DisplayMetrics screenMetrics;    //屏幕物理尺寸

    private LinearLayout headLayout;        //表头的容器布局
    private PbTListView rightListView;        //表头横向滚动的ListView
    private PbTOfferHQRightListAdapter rightAdapter;//右侧合约数据列表的Adapter

    private ImageView leftArrowView;        //表头左侧箭头
    private ImageView rightArrowView;    //表头右侧箭头
    /**
     * loadStart and loadEnd form a half-open row range into contractItems. onScroll updates it,
     * and it is used both for the subscription and for choosing which rows a push rebinds.
     */
    private int loadStart = 0;                //可见区域的合约开始的Index
    private int loadEnd = 20;                //可见区域的合约结束的Index
    private int totalCount = 0;                //合约总数量
    /**
     * Index into settingList for the selected tab. Index 0 (ZLHY_INDEX) is the ZLHY tab, whose
     * data comes from the ZLHY market and code lists rather than from menu rules.
     */
    public int mCurrentPosition = 0; //当前选中的菜单Title索引
    private final boolean showHeader = false;
    /**
     * One-shot flag consumed by scheduleAdapterRefresh, which jumps the list to row 0 and clears
     * it.
     */
    private boolean needScrollToTop = false;

    //排序状态
    private final int SORT_NONE = 0;
    /**
     * Sort states cycle by a right shift. From SORT_NONE the state is first set to SORT_INIT (4),
     * so the first click gives 4>>1 = 2 (descending), the second 2>>1 = 1 (ascending) and the
     * third 1>>1 = 0 (none).
     */
    private final int SORT_ASC = 1;
    private final int SORT_DESC = 2;
    private final int SORT_INIT = 4;

    private final int fieldIds[] = new int[]{
            29, 61, 62, 47, 40, 42, 41,
            43, 35, 39, 63, 33, 26, 27,
            28, 24, 23
    };

    /**
     * Tab index of the last page jump made by changePageByPageId. A repeated jump to the same tab
     * is ignored, so an intent extra that is read again on every show does not keep switching
     * tabs.
     */
    private int lastPageIndex = -1;

    /**
     * Receives the base class's request replies for this page and is installed as mBaseHandler in
     * initData. Messages without a bundle, or rejected by preHandleMessage, are dropped before any
     * case runs.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            data.getInt("moduleId");
            data.getInt("reservId");
            int requestNO = data.getInt("requestNO");
            int functionNO = data.getInt("functionNO");
            long errorCode = data.getLong("errorCode");
            switch (msg.what) {
                // Case 1000 acts only on quick-order replies: function 6021 with a request number
                // that PbQuickTradeManager issued. That number is removed from the manager, so the
                // same reply is handled once.
                case 1000: {
                    JSONObject jData = (JSONObject) data.getSerializable("jData");
                    if (jData != null && !jData.isEmpty()) {
                        PbLog.e("handleMessage", jData.toJSONString());
                        //快捷下单的委托应答
                        if (functionNO == 6021 && PbQuickTradeManager.getInstance().containsReq(Integer.valueOf(requestNO))) {
                            PbRequestItem requestItem = PbQuickTradeManager.getInstance().removeReq(Integer.valueOf(requestNO));
                            // If the manager hands back no request item, the reply is dropped
                            // without any dialog or toast.
                            if (requestItem == null) {
                                return;
                            }
                            String loginType = requestItem.mLoginType;
                            // A negative errorCode means the order was rejected. The dialog shows
                            // the text under key "2", and the break skips both the toast and the
                            // auto-cancel queue.
                            if (errorCode < 0L) {
                                String errorMsg = jData.getAsString("2");
                                new PbAlertDialog(mActivity).builder()
                                        .setTitle("委托").setMsg(errorMsg).setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", v -> {
                                        }).show();
                                break;
                            }
                            // The order number is read from key "65" of the first element of
                            // "data". When that array is missing or empty, the toast and the
                            // queued PbEntrustNum carry an empty number.
                            JSONArray dataArray = (JSONArray) jData.get("data");
                            JSONObject entrustObj;
                            String entrustNo;
                            if (dataArray != null && dataArray.size() > 0
                                    && (entrustObj = (JSONObject) dataArray.get(0)) != null) {
                                entrustNo = entrustObj.getAsString("65");
                            } else {
                                entrustNo = "";
                            }
                            String toastText = String.format("委托编号：%s", entrustNo);
                            Toast.makeText(mActivity, toastText, Toast.LENGTH_SHORT).show();
                            PbEntrustNum entrustNum = new PbEntrustNum();
                            entrustNum.wtbh = entrustNo;
                            entrustNum.time = 0;
                            entrustNum.loginType = loginType;
                            entrustNum.isKJFS = requestItem.isKJFS;
                            // The shared auto-cancel manager is given this page's owner and
                            // receiver ids before the order is queued. The queued order has time 0
                            // and the login type and isKJFS flag of the original request.
                            PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mOwner, mReceiver);
                            PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(entrustNum);
                        }
                    }
                    break;
                }
                // These reply types need no handling on this page.
                case 1001:
                case 1003:
                case 1004:
                    break;
                // Functions 56005 and 56006 both refresh the PC record status. Only 56006 goes on
                // to closeProgress; 56005 breaks first and leaves the progress indicator as it is.
                case 1002:
                    if (functionNO == 56005) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                        break;
                    }
                    if (functionNO == 56006) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                    }
                    closeProgress();
                    break;
                // Any other reply closes the progress indicator and posts an adapter refresh.
                default:
                    closeProgress();
                    scheduleAdapterRefresh();
                    break;
            }
        }
    };

    //下拉刷新
    private final PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        // Pull-to-refresh: waits one second on the calling thread, resubscribes the visible
        // window, posts the adapter refresh to uiHandler, then ends the refresh state of the list.
        @Override
        public void onRefresh() {
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            subscribeVisibleItems(currentKey);
            uiHandler.post(() -> rightAdapter.notifyDataSetChanged());
            rightListView.onRefreshComplete();
        }
    };

    /**
     * Rebinds only the rows of pushed contracts that fall in the loaded window. It calls
     * rightAdapter.getView with the existing child view, so each row updates in place without
     * notifyDataSetChanged.
     */
    @Override
    protected void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeList, int marketID, int pageNo, int errorID, JSONObject jResult) {
        closeProgress();
        //进行推送；
        if (rightListView != null && contractItems != null && codeList != null) {
            int startPostion = this.loadStart;
            int endPosition = this.loadEnd;
            int firstPosition = rightListView.getFirstVisiblePosition();
            int lastPosition = rightListView.getLastVisiblePosition();
            int headerCount = rightListView.getHeaderViewsCount();
            // Maps adapter positions to child indexes. With header views and a scrolled list,
            // exactly one header is counted; while position 0 is visible the real count is kept.
            // Without headers the window is widened to cover every visible row: loadStart 5 with
            // first visible 3 starts at 3.
            if (headerCount > 0) {
                if (firstPosition != 0) {
                    headerCount = 1;
                }
            } else {
                headerCount = 0;
                startPostion = Math.min(firstPosition, startPostion);
                endPosition = Math.max(lastPosition, endPosition);
            }
            // Bounded by both the list size and endPosition, so a stale window left over after the
            // list shrinks cannot index past contractItems.
            for (int i = startPostion; i < contractItems.size() && i < endPosition; i++) {
                PbNameTableItem nameTableItem = contractItems.get(i);
                if (nameTableItem == null) {
                    continue;
                }
                //倒序避免移除后list变化。
                for (int k = codeList.size() - 1; k >= 0; k--) {
                    // Each match is removed from codeList, so later rows search a shorter list and
                    // each pushed code rebinds only the first row that shows it. Walking backwards
                    // keeps the indexes not yet visited valid after a removal.
                    PbCodeInfo Contract = codeList.get(k);
                    if (Contract != null &&
                            Contract.MarketID == nameTableItem.MarketID &&
                            Contract.ContractID.equalsIgnoreCase(nameTableItem.ContractID)) {
                        //更新界面
                        int relativeFirst = i + headerCount - firstPosition;
                        // relativeFirst is the child index. For row i = 10 with one header and
                        // first visible position 8, the child is 10 + 1 - 8 = 3. Negative values
                        // are rows scrolled above the screen and are skipped.
                        if (relativeFirst >= 0) {
                            View view = rightListView.getChildAt(relativeFirst);
                            rightAdapter.getView(i, view, rightListView);
                        }
                        codeList.remove(k);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies the reply to requestGeneralData. Only a non-empty result whose request number equals
     * mRequestCode[1] with function 30 is used, so once a newer sort has been sent, replies to
     * older ones are ignored.
     */
    @Override
    protected void onHQDataAllReturn(int MarketID, int ContractID, int ResultType, int subScribe, int requestNO, int functionNO, long errorCode, int startIndex, int Count, JSONObject jResult) {
        if (jResult != null && !jResult.isEmpty()) {
            PbLog.e("handleMessage", jResult.toJSONString());

            //排序数据应答
            if (mRequestCode[1] == requestNO && functionNO == 30) {
                // A null parse result leaves the current rows in place. Otherwise the list is
                // emptied and refilled rather than reassigned, so contractItems stays the same
                // object that createAdapter passed to the adapter.
                ArrayList<PbNameTableItem> sortedDataList = parseSortStockData(jResult);
                if (sortedDataList != null) {
                    contractItems.clear();
                    contractItems.addAll(sortedDataList);
                }

                if (rightAdapter == null) {
                    createAdapter();
                }
                // After the rows change, the window is subscribed again so that pushes follow the
                // new order.
                scheduleAdapterRefresh();
                subscribeVisibleItems(null);
            }
        }

        // Function 11927552 reloads the ZLHY tab, but only while it is the selected tab. This
        // check runs even when jResult is empty.
        if (functionNO == 11927552) {
            refreshZLHYIfShown();
        }
    }

    @Override
    protected void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data) {
        closeProgress();
        // topic 17 (market status) is not tied to one contract, so every row in the loaded
        // range is rebound.
        if (topic == 17) {
            PbLog.d("PbQiHuoFragment", "onHQDataPush - HQFN_MKSTATUS");

            if (rightListView != null && contractItems != null) {
                int startPostion = this.loadStart;
                int endPosition = this.loadEnd;
                int firstPosition = rightListView.getFirstVisiblePosition();
                int lastPosition = rightListView.getLastVisiblePosition();
                int headerCount = rightListView.getHeaderViewsCount();
                if (headerCount > 0) {
                    if (firstPosition != 0) {
                        headerCount = 1;
                    }
                } else {
                    headerCount = 0;
                    startPostion = Math.min(firstPosition, startPostion);
                    endPosition = Math.max(lastPosition, endPosition);
                }
                // Uses the same window and header arithmetic as onHQQuotationPushResult, but every
                // loaded row is rebound rather than only the pushed contracts.
                for (int i = startPostion; i < contractItems.size() && i < endPosition; i++) {
                    PbNameTableItem nameTableItem = contractItems.get(i);
                    if (nameTableItem == null) {
                        continue;
                    }
                    PbStockRecord stockRecord = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData(stockRecord, nameTableItem.MarketID, nameTableItem.ContractID, nameTableItem.GroupFlag);
                    //更新界面
                    int relativeFirst = i + headerCount - firstPosition;
                    if (relativeFirst < 0) {
                        continue;
                    }
                    View view = rightListView.getChildAt(relativeFirst);
                    rightAdapter.getView(i, view, rightListView);
                    PbLog.d("PbQiHuoFragment", "onHQDataPush - HQFN_MKSTATUS getView" + i);
                }
            }
        }
    }

    /**
     * Reloading through resetToPosition also clears the sort state, scrolls to the top and
     * resubscribes, so a ZLHY update discards any active column sort.
     */
    private void refreshZLHYIfShown() {
        PbLog.d("zlhy", " zlhy is updated on data return");
        if (mCurrentPosition == ZLHY_INDEX) {
            resetToPosition(ZLHY_INDEX);
        }
    }

    /**
     * Builds the view tree. initHeadViews must run before applyThemeColors because it assigns
     * headView, which the colour loop searches. Horizontal scroll is reset through mListener
     * before initHeadViews registers the header scroll view again.
     */
    @Override
    public void addChildView() {
        rootView = View.inflate(mActivity, R.layout.pb_hq_qihuo_fragment, null);

        //获取当前行情的Tab选项布局
        tabLayout = (PbTabLayout) rootView.findViewById(R.id.pb_tabs_layout);
        screenMetrics = PbViewTools.getScreenSize(mActivity);
        rightListView = (PbTListView) rootView.findViewById(R.id.listView_right);
        leftArrowView = (ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
        rightArrowView = (ImageView) rootView.findViewById(R.id.pb_market_right_arrow);
        headLayout = (LinearLayout) rootView.findViewById(R.id.hv_head);
        rightListView.setOnScrollListener(this);
        rightListView.setOnItemLongClickListener(this);
        rightListView.setonRefreshListener(refreshListener);
        // The title-bar refresh button resubscribes the visible window with the same option as
        // pull-to-refresh, but without the delay.
        img_public_head_right_update.setOnClickListener(this::onRefreshClick);
        rightListView.removeAllRelatedListView();
        if (mListener != null) {
            mListener.resetToPos();
        }
        initHeadViews();
        applyThemeColors();
        // The static day/night key map is built once while it is empty; later instances reuse it.
        buildContractKeyMap();
        mflContent.addView(rootView);
    }

    private void onRefreshClick(View v) {
        subscribeVisibleItems(currentKey);
    }

    /**
     * Colours the name column and the right-hand header cells item2 to item18. Each cell is looked
     * up by resource name, so all of those ids must exist in the header layout.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.hlv_listview, "c_3_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.item1, "c_1_7");
        for (int i = 1; i < 18; i++) {
            String idStr = String.format("item%d", i + 1);
            TextView textView = (TextView) headView.findViewById(
                    getResources().getIdentifier(idStr, "id", mActivity.getPackageName()));
            textView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }
    }

    public PbQiHuoFragment() {
        super();
    }

    //隐藏标题栏和品种Tab
    public void hideViews() {
        // Called from the embedded (fromMyHQ) branches of onResume and onHiddenChanged; either
        // view may still be null and is then left alone.
        if (incl_head_titlebar != null) {
            incl_head_titlebar.setVisibility(View.GONE);
        }

        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    private boolean fromMyHQ = false;
    private PbWoDeHangQingFragment myHQFragment = null;

    /**
     * fromMyHQ switches the page to embedded mode. Title clicks then come through
     * onMineHQTitleItemClick, group names are reported to the given fragment, and the page-jump
     * extra is read without clearing the intent.
     */
    public void setFromMyHQ(boolean from, PbWoDeHangQingFragment mMyhqFragment) {
        fromMyHQ = from;
        myHQFragment = mMyhqFragment;
    }

    /**
     * Forwards the name only in embedded mode with a host fragment set; otherwise it does nothing.
     */
    @Override
    protected void setMineHQMenuName(String title) {
        if (myHQFragment != null && fromMyHQ == true) {
            myHQFragment.setMineHQMenuName(title);
        }
    }

    @Override
    public void setMineHQCurrentIndex(int currentIndex) {
        // Sets only the tab index; no data is reloaded until procTitleClick or another reload path
        // runs.
        mCurrentPosition = currentIndex;
    }

    /**
     * Created on the thread that constructs the fragment. scheduleAdapterRefresh and the refresh
     * listener post adapter updates through it.
     */
    Handler uiHandler = new Handler();
    private boolean pendingMineHQPage = false;

    /**
     * Defers the switch: the index is stored, and pendingMineHQPage makes the next
     * onHiddenChanged(false) apply it through onMineHQTitleItemClick.
     */
    @Override
    public void showMineHQPageByIndex(int index) {
        mCurrentPosition = index;
        pendingMineHQPage = true;
    }

    /**
     * Ignored while hidden or not embedded. Otherwise it reloads the chosen tab on its "全部" group
     * and reports that group name to the host.
     */
    @Override
    public void onMineHQTitleItemClick(int index) {
        if (isHidden() || fromMyHQ != true) {
            return;
        }
        mCurrentPosition = index;
        procTitleClick(mCurrentPosition);
        setMineHQMenuName(mCurrentItem);
    }

    /**
     * Sizes the header. The name column gets head_name_weight/total_weight of the screen width,
     * and each of the 17 right-hand cells (item2 to item18) gets the width from
     * getRightHeadItemsWidth; cells missing from the layout are skipped. The listener's scroll
     * views are then cleared and the header's one registered, so row scroll views added later
     * through addHViews join it.
     */
    private void initHeadViews() {
        //水平滚动
        horizontalScrollView4 = (PbCHScrollView) rootView
                .findViewById(R.id.horizontalScrollView_qh);

        //表头
        headView = rootView.findViewById(R.id.hv_head);

        //设置第一表头的宽度(名称，代码)
        int screenWidthSum = PbViewTools.getScreenSize(mActivity).widthPixels;
        View head_item1 = rootView.findViewById(
                R.id.item1);

        ViewGroup.LayoutParams params = head_item1.getLayoutParams();
        params.width = screenWidthSum * head_name_weight / total_weight;
        head_item1.setLayoutParams(params);

        //字体缩放
        initFontSwitch(screenWidthSum * head_font_switch_weight / total_weight);

        int rewWidth = getRightHeadItemsWidth(screenWidthSum);

        for (int i = 1; i < 18; i++) {
            String idStr = String.format("item%d", i + 1);
            int resID = getResources().getIdentifier(idStr, "id", mActivity.getPackageName());
            View head_item = headView.findViewById(resID);
            if (head_item == null) {
                continue;
            }
            ViewGroup.LayoutParams par = head_item.getLayoutParams();
            par.width = rewWidth;
            head_item.setLayoutParams(par);
        }

        /** 注册水平滚动监听: PbCHScrollView */
        mListener.clearHScrollView();
        mListener.addHScrollView(horizontalScrollView4);
    }

    /**
     * The switch image shows the stored preference. A click flips the global flag before applying
     * it, so syncBigFontState later finds the adapter and the flag in agreement.
     */
    private void initFontSwitch(int width) {
        fontSwitchView = (ImageView) rootView.findViewById(R.id.font_switch);
        boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
        int image = isBigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font;
        fontSwitchView.setImageResource(image);
        fontSwitchView.getLayoutParams().width = width;
        fontSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bigFont = !PbGlobalData.getInstance().isHQListBigFont();
                PbGlobalData.getInstance().setHQListBigFont(bigFont);
                applyBigFont(bigFont);
            }
        });
    }

    /**
     * Applies the global font flag only when it differs from the adapter's current setting, and
     * does nothing before the adapter exists.
     */
    private void syncBigFontState() {
        if (rightAdapter == null) {
            return;
        }
        boolean bigFont = PbGlobalData.getInstance().isHQListBigFont();
        if (rightAdapter.isBigFont() == bigFont) {
            return;
        }
        applyBigFont(bigFont);
    }

    /**
     * Lays out the header again with the current titleSettings before changing the adapter, so
     * header and row widths match. Assumes rightAdapter and fontSwitchView already exist.
     */
    private void applyBigFont(boolean bigFont) {
        int image = bigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font;
        fontSwitchView.setImageResource(image);
        resetRightHeadItemsLayout(titleSettings, headLayout);
        rightAdapter.setBigFont(bigFont);
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * Resubscribes the current window with a freshly built request.
     */
    @Override
    public void requestHqPush() {
        subscribeVisibleItems(null);
    }

    /**
     * Sends a sort query for the current group. orderType is 0 for ascending and 1 for descending,
     * as chosen by sortFieldById, and fieldType is the column's sortType. Field "4" prefers the
     * group's rule list so the server selects the contracts; only when no rules exist is it filled
     * with the explicit market and contract pairs of contractItems.
     */
    public void requestGeneralData(int orderType, int fieldType) {
        boolean sorted = false;
        PbJSONObject requestObj = new PbJSONObject();
        requestObj.put("2", PbSTD.IntToString(orderType), false);
        requestObj.put("3", PbSTD.IntToString(fieldType), false);
        if (!TextUtils.isEmpty(mCurrentItem)) {
            if ("全部".equalsIgnoreCase(mCurrentItem)) {
                JSONArray jsonListAll = new JSONArray();
                // For a non-ZLHY "全部", the rules of every group are merged in HashMap iteration
                // order. ZLHY uses only the "全部" rule, because all three ZLHY groups carry the
                // same single rule and merging them would only repeat it.
                if (mCurrentPosition != PbQiHuoFragment.ZLHY_INDEX) {//非ZLHY请求所有数据
                    for (Map.Entry<String, JSONArray> entry : menuRuleArrays.entrySet()) {
                        JSONArray arrayRule = entry.getValue();
                        if (arrayRule != null && arrayRule.size() > 0) {
                            jsonListAll.addAll(arrayRule);
                        }
                    }
                } else {//ZLHY只请求“全部”标签的数据
                    JSONArray array = menuRuleArrays.get("全部");
                    if (array != null && array.size() > 0) {
                        jsonListAll.addAll(array);
                    }
                }

                if (jsonListAll.size() > 0) {
                    requestObj.put("4", jsonListAll.toJSONString(), true);
                    sorted = true;
                }
            } else {
                JSONArray jsonList = menuRuleArrays.get(mCurrentItem);
                if (jsonList != null && jsonList.size() > 0) {
                    requestObj.put("4", jsonList.toJSONString(), true);
                    sorted = true;
                }
            }

        }
        // Fallback list: one entry with "5" market and "6" contract for each row currently in
        // contractItems, however long the list is.
        if (!sorted) {
            PbJSONArray codeArray = new PbJSONArray();
            for (int index = 0; index < this.contractItems.size(); index++) {
                PbNameTableItem codeInfo = this.contractItems.get(index);
                PbJSONObject userObj = new PbJSONObject();
                userObj.put("5", PbSTD.IntToString(codeInfo.MarketID), false);
                userObj.put("6", codeInfo.ContractID, false);
                codeArray.add(userObj.getString());
            }
            requestObj.put("4", codeArray.getString(), true);
        }
        PbViewTools.setZDSortBaseType(requestObj, fieldType, "QH");
        String requestString = requestObj.toJSONString();
        // The returned request number is stored so onHQDataAllReturn can tell this reply apart
        // from older ones.
        mRequestCode[1] = PbHQController.getInstance().HQQueryGeneralData(801300, 801300, 30, requestString);
    }

    /**
     * id is the column index from OnNeedSortFieldClickListener (0 for item2). Every other column
     * is reset to unsorted first, so only one column sorts at a time; the clicked column then
     * moves one step along the shift cycle of the SORT_ constants.
     */
    public void sortFieldById(int id, TextView textView) {
        for (int i = 0; i < headTextViews.length; i++) {
            if (id != i) {
                sortStates[i] = SORT_NONE;
                setDownClickDrawable(headTextViews[i]);
            }
        }
        // From none, the state is set to SORT_INIT so that the shift below lands on SORT_DESC: the
        // first click asks for descending order.
        if (sortStates[id] == SORT_NONE) {
            sortStates[id] = SORT_INIT;
            setDrawable(R.drawable.pb_list_down_clickable_icon, textView);
        }
        sortStates[id] = sortStates[id] >> 1;
        if (sortStates[id] == SORT_ASC) {
            setDrawable(R.drawable.pb_zx_img_zdf, textView);
            requestGeneralData(0, sortFieldTypes[id]);
        } else if (sortStates[id] == SORT_DESC) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, textView);
            requestGeneralData(1, sortFieldTypes[id]);
        } else if (sortStates[id] == SORT_NONE) {
            setDrawable(R.drawable.pb_list_down_clickable_icon, textView);
            loadDataForPosition(mCurrentPosition);
            if (Objects.equals(mCurrentItem, "全部")) {
                if (mCurrentPosition == PbQiHuoFragment.ZLHY_INDEX) {//ZLHY保持已加载的全部合约

                } else {
                    contractItems.clear();
                    for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                        ArrayList<PbNameTableItem> value = entry.getValue();
                        contractItems.addAll(value);
                    }
                }
            } else {
                ArrayList<PbNameTableItem> items = mChildDataMap.get(mCurrentItem);
                if (items != null) {
                    contractItems.clear();
                    contractItems.addAll(items);
                } else if (items == null) {
                    return;
                }
            }
            scheduleAdapterRefresh();
            subscribeVisibleItems(null);
        }
    }

    /**
     * Places the given icon to the right of the header text.
     */
    public void setDrawable(int imageFile, TextView textView) {
        Drawable drawables = getActivity().getResources().getDrawable(imageFile);
        //这一步必须要做,否则不会显示.
        drawables.setBounds(0, 0, drawables.getMinimumWidth(), drawables.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawables, null);
    }

    /**
     * 注册水平滚动
     */
    @Override
    public void addHViews(PbCHScrollView view) {
        // Called for each row's scroll view. The view is linked to the list so rows follow the
        // header; observer scroll views also report stops and edges back to this fragment, which
        // drives the arrows.
        mListener.addHViews(view, rightListView);
        if (view instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) view).setOnScrollStopListner(this);
        }
    }

    /**
     * Fixes the page, owner and receiver ids to 801300 and routes base-class replies to mHandler.
     * It creates the two-slot mRequestCode that the subscribe and sort calls later write into.
     * initTabs uses tabLayout, which addChildView assigns.
     */
    @Override
    public void initData() {
        //设定行情pagerID
        mPagerId = 801300;
        mBaseHandler = mHandler;
        mOwner = mPagerId;
        mReceiver = mPagerId;
        mRequestCode = new int[2];

        if (settingList == null) {//取期货行情的配置
            settingList = PbFuturesConfigBean.getInstance().getSettingList();
        }

        selectedCodeInfo = new PbCodeInfo();
        contractItems = new ArrayList<>();

        //建立Tab数据
        initTabs();
    }

    //初始化期货行情界面的Tab
    private void initTabs() {
        // Tab names come from settingList in order, so a tab position equals the index into
        // settingList and mCurrentPosition. If the configuration is still missing after
        // initQhHqSetting, no tabs are added. The guide popup is posted 300 ms later instead of
        // being shown at once.
        if (settingList == null) {
            PbGlobalData.getInstance().initQhHqSetting();
            settingList = PbFuturesConfigBean.getInstance().getSettingList();
        }
        if (settingList == null) {
            return;
        }

        tabNames = new ArrayList<>();
        //Tab名称集合
        for (int i = 0; i < settingList.size(); i++) {
            tabNames.add(settingList.get(i).mName);
        }

        //添加品种Tab
        tabLayout.addTabLayout(
                tabNames,
                R.layout.pb_normal_fragment_group_tab_item,
                this::onTabSelected);
        if (uiHandler == null) {
            uiHandler = new Handler();
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPopGuidePopByFunNo(19, "pb_guide_qihuo_taoli_indict_img");
            }
        }, 300L);
    }

    //品种Tab选中处理
    private void onTabSelected(TabLayout.Tab tab, int position) {
        resetToPosition(position);
    }

    /**
     * 显示引导页
     *
     * @param funNo  引导功能号
     * @param imgRes 引导图片资源名
     * @return 引导是否已记录为显示过
     */
    protected boolean showPopGuidePopByFunNo(int funNo, String imgRes) {
        if (!PbGuideConstants.isValidContext(this) || PbGuideConstants.hasShowed(funNo)) {
            return false;
        }
        // Only function 19 creates a popup, and only while the tab bar is visible. In every other
        // case null is handed to setShowed, whose result is returned.
        PbGuidePop popWindow = null;
        switch (funNo) {
            case 19:
                if (tabLayout != null && tabLayout.getVisibility() == View.VISIBLE) {
                    popWindow = new PbGuidePop(getActivity(), imgRes);
                    popWindow.showAtViewDownAlineRight(tabLayout,
                            0, PbViewTools.dip2px(getActivity(), 3.0f));
                }
                break;
            default:
                break;
        }
        return PbGuideConstants.setShowed(popWindow, funNo);
    }

    /**
     * Fully switches to a tab. The group menu is hidden when the tab changes, horizontal scroll
     * and sort indicators are reset, the group is set to "全部", the data reloaded and, for tabs
     * other than ZLHY, contractItems rebuilt from every group. ZLHY keeps the list loadZlhyData
     * filled, because its 全部 already holds the 日盘 and 夜盘 contracts and concatenating all three
     * would show each contract twice.
     */
    private void resetToPosition(int position) {
        if (mCurrentPosition != position) {
            lv_sliding_menu.setVisibility(View.GONE);
        }

        mListener.resetToPos();
        if (null != leftArrowView) {
            leftArrowView.setVisibility(View.INVISIBLE);
        }

        mCurrentPosition = position;
        mChosedGroup = "全部";
        mCurrentItem = "全部";

        //排序按钮恢复默认(界面)
        for (int j = 0; j < headTextViews.length; j++) {
            sortStates[j] = SORT_NONE;
            setDownClickDrawable(headTextViews[j]);
        }

        loadDataForPosition(mCurrentPosition);
        // The window restarts at row 0, and needScrollToTop makes scheduleAdapterRefresh jump the
        // list there.
        loadStart = 0;
        needScrollToTop = true;
        if (mCurrentPosition != ZLHY_INDEX && mChildDataMap.size() > 0) {
            contractItems.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                ArrayList<PbNameTableItem> value = entry.getValue();
                contractItems.addAll(value);
            }
        }
        scheduleAdapterRefresh();
        subscribeVisibleItems(null);
    }

    /**
     * The left header label is shown only when the tab has two or more groups, and it then shows
     * mCurrentItem.
     */
    private void updateLeftHeaderText() {
        if (mChildDataMap.size() <= 1) {
            showOrHidePublicHeaderLeftTV(View.INVISIBLE);
        } else {
            showOrHidePublicHeaderLeftTV(View.VISIBLE);
            updatePublicHeaderLeftTV(mCurrentItem);
        }
    }

    /**
     * Clears and refills the shared containers for a tab, emptying existing collections rather
     * than replacing them. On the ZLHY tab contractItems ends up holding the full list; on other
     * tabs it stays empty, so callers rebuild it from mChildDataMap afterwards.
     */
    private void loadDataForPosition(int position) {
        totalCount = 0;
        if (contractItems == null) {
            contractItems = new ArrayList<>();
        } else {
            contractItems.clear();
        }

        if (mChildDataMap == null) {
            mChildDataMap = new LinkedHashMap<>();
        } else {
            mChildDataMap.clear();
        }
        if (menuRuleArrays == null) {
            menuRuleArrays = new HashMap<>();
        } else {
            menuRuleArrays.clear();
        }
        if (settingList == null) {//取期货行情的配置
            settingList = PbFuturesConfigBean.getInstance().getSettingList();
        }

        if (position == ZLHY_INDEX) {
            loadZlhyData();
        } else {
            loadMenuData();
        }

        updateLeftHeaderText();
    }

    /**
     * 加载ZLHY的数据
     */
    private void loadZlhyData() {
        // The ZLHY market and code lists are parallel: entry j of the code list belongs to entry j
        // of the market list, and markets of zero or below are skipped. Each unblocked contract
        // goes into 全部 and into exactly one of 夜盘 (its key is in contractKeyMap) or 日盘. Nothing is
        // loaded when the market list is null or empty.
        ArrayList<Short> zlhyMarketList = PbFuturesConfigBean.getInstance().getZLHYMarketList();
        ArrayList<String> zlhyCodeList = PbFuturesConfigBean.getInstance().getZLHYCodeList();
        if (zlhyMarketList != null && zlhyMarketList.size() > 0) {
            ArrayList<PbNameTableItem> allItems = new ArrayList<>();
            ArrayList<PbNameTableItem> nightItems = new ArrayList<>();
            ArrayList<PbNameTableItem> dayItems = new ArrayList<>();
            for (int j = 0; j < zlhyMarketList.size(); j++) {
                short marketId = zlhyMarketList.get(j);
                if (marketId <= 0) continue;
                String codeStr = zlhyCodeList.get(j);
                //所有
                ArrayList<PbNameTableItem> codeLists = PbHQDataManager.getInstance().getNameTableArrayByCode(marketId, codeStr);
                if (codeLists != null && codeLists.size() > 0) {
                    for (PbNameTableItem item : codeLists) {
                        String contractName = item.ExchContractID;//交易代码
                        if (PbQHBlockBreedsActivity.isContractBlocked(contractName)) {
                            continue;//跳过隐藏合约
                        }
                        allItems.add(item);
                        if (isInContractMap(item.MarketID, item.ContractID)) {
                            nightItems.add(item);
                        } else {
                            dayItems.add(item);
                        }
                    }
                }
            }
            // Insertion order 全部, 日盘, 夜盘 becomes the order of the LinkedHashMap that
            // getHQTableItemMap hands out.
            if (!mChildDataMap.containsKey("全部")) {
                addMarketList("全部", allItems);
            }
            if (!mChildDataMap.containsKey("日盘")) {
                addMarketList("日盘", dayItems);
            }
            if (!mChildDataMap.containsKey("夜盘")) {
                addMarketList("夜盘", nightItems);
            }

            contractItems.addAll(allItems);
            totalCount = contractItems.size();
        }
    }

    /**
     * Every ZLHY group gets a rule with the same content, {"8":"1000"}. A sort query therefore
     * selects identically for each ZLHY group, and parseSortStockData applies the day and night
     * filtering.
     */
    private void addMarketList(final String key, ArrayList<PbNameTableItem> values) {
        //单个中心(1个菜单)
        mChildDataMap.put(key, values);

        //添加ZLHY综合标签数据
        JSONArray ruleArray = new JSONArray();
        JSONObject ruleObj = new JSONObject();
        //board
        ruleObj.put("8", "1000");
        ruleArray.add(ruleObj);
        menuRuleArrays.put(key, ruleArray);
    }

    /**
     * 加载普通菜单数据
     */
    private void loadMenuData() {
        // Builds one group per menu of the selected tab. Menus with no title or a blocked breed
        // are skipped; each rule adds contracts and, where it can be expressed, a server rule for
        // the sort query.
        marketMenus = settingList.get(mCurrentPosition).getMarketMenuList();
        for (int i = 0; i < marketMenus.size(); i++) {
            PbCUserMarketMenu menu = marketMenus.get(i);
            currentMenuTitle = menu.mTitle;
            if (null == currentMenuTitle) {
                continue;
            }

            if (PbQHBlockBreedsActivity.isBreedBlocked(menu.mBreedCode)) {
                continue;//跳过隐藏品种
            }

            ArrayList<PbNameTableItem> nameList = new ArrayList<>();

            JSONArray ruleArray = new JSONArray();
            for (PbCUserMarketMenuRule rule : menu.mRules) {
                Short marketId = (short) PbSTD.StringToInt(rule.mMarketID);
                if (marketId <= 0) {
                    continue;
                }
                JSONObject ruleObj = new JSONObject();
                String category = rule.mCategory;
                // The three categories map to three rule shapes. MarketAndCode sends market "5"
                // and code "6". MarketAndGroup sends market "5" plus the group offset as "7", but
                // only when the group list exists and the offset is not -1. Market sends market
                // "5" alone. Any other category adds neither contracts nor a rule.
                if (category.equalsIgnoreCase("MarketAndCode")) {
                    //单个市场单行情列表
                    ArrayList<PbNameTableItem> codeLists = PbHQDataManager.getInstance().getNameTableArrayByCode(marketId, rule.mCode);
                    if (codeLists != null) {
                        nameList.addAll(codeLists);
                    }

                    ruleObj.put("5", rule.mMarketID);
                    ruleObj.put("6", rule.mCode);
                    ruleArray.add(ruleObj);
                } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                    //单个市场多行情列表
                    ArrayList<PbNameTableItem> groupList = PbHQDataManager.getInstance().getNameTableArrayByGroup(marketId, rule.mGroupCode);
                    if (groupList != null) {
                        nameList.addAll(groupList);

                        int groupOffset = PbHQDataManager.getInstance().getMarketGroupOffset(marketId, rule.mGroupCode);
                        if (groupOffset != -1) {
                            ruleObj.put("5", rule.mMarketID);
                            ruleObj.put("7", PbSTD.IntToString(groupOffset));
                            ruleArray.add(ruleObj);
                        }
                    }

                } else if (category.equalsIgnoreCase("Market")) {
                    //单个市场
                    ArrayList<PbNameTableItem> codes = PbHQDataManager.getInstance().getNameTableArray(marketId);
                    if (codes != null) {
                        nameList.addAll(codes);
                    }

                    ruleObj.put("5", rule.mMarketID);
                    ruleArray.add(ruleObj);
                }
            }


            ArrayList<PbNameTableItem> contractList = new ArrayList<>();
            Iterator<PbNameTableItem> item = nameList.iterator();
            while (item.hasNext()) {
                PbNameTableItem contract = item.next();
                String contractName = contract.ExchContractID;//交易代码
                if (PbQHBlockBreedsActivity.isContractBlocked(contractName)) {
                    continue;
                }
                contractList.add(contract);
            }

            // If two menus share a title, the first one's contracts and count are kept, while
            // menuRuleArrays ends up with the later one's rules.
            if (!mChildDataMap.containsKey(currentMenuTitle)) {
                //单个中心(1个菜单)
                mChildDataMap.put(currentMenuTitle, contractList);
                totalCount += contractList.size();
            }

            menuRuleArrays.put(currentMenuTitle, ruleArray);
        }
    }

    /**
     * The notify runs later on uiHandler, while the jump to row 0 happens right away. rightAdapter
     * must exist by the time the posted task runs.
     */
    private void scheduleAdapterRefresh() {
        uiHandler.post(this::notifyAdapterChanged);
        if (needScrollToTop) {
            rightListView.setSelection(0);
            needScrollToTop = false;
        }
    }

    private void notifyAdapterChanged() {
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * 根据不同的请求码做不同的操作
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 326 reloads the current tab as if its title had been clicked, which runs
        // the block checks again. Every other code goes to the base class.
        if (requestCode == 326) {
            PbLog.d("BLOCK_SETTING", " onActivityResult. PbQHBlockBreeds code:" + requestCode);
            procTitleClick(mCurrentPosition);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A hidden fragment skips all work. When visible, the data is reloaded if needed and then the
     * page-jump extra is applied; embedded pages also hide their own bars and report the group
     * name.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) {
            return;
        }

        reloadIfNeeded();

        if (fromMyHQ) {
            getWhGotoPageInfo();
            hideViews();
            setMineHQMenuName(mCurrentItem);
        } else {
            getGotoPageInfo();
        }
    }

    /**
     * On becoming visible, an index deferred by showMineHQPageByIndex is applied after the reload
     * and before the page-jump extra. Embedded pages also register the header scroll view again
     * and reset horizontal scroll.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }

        reloadIfNeeded();

        if (pendingMineHQPage) {
            pendingMineHQPage = false;
            onMineHQTitleItemClick(mCurrentPosition);
        }

        if (fromMyHQ) {
            getWhGotoPageInfo();
            hideViews();

            setMineHQMenuName(mCurrentItem);
            mListener.addHScrollView(horizontalScrollView4);
            mListener.resetToPos();
            leftArrowView.setVisibility(View.INVISIBLE);
        } else {
            getGotoPageInfo();
        }
    }

    /**
     * Brings the page up to date on each show, and the order matters. Data is reloaded only if
     * both contractItems and mChildDataMap are empty. A ZLHY update is applied and its flag reset
     * only while ZLHY is shown; otherwise the flag stays set. An empty list is refilled from the
     * chosen group. Changed title settings rebuild the header, adapter and titles before the
     * refresh and subscription at the end use them.
     */
    private void reloadIfNeeded() {
        rightListView.setPbUIListener(PbUIManager.getInstance().getUIListener(mPagerId));
        if (contractItems == null || contractItems.size() <= 0) {
            if (mChildDataMap == null || mChildDataMap.size() <= 0) {
                loadDataForPosition(mCurrentPosition);
            }
        }

        if (PbHQStartQueryManager.getInstance().isZLHYUpdated()) {
            if (mCurrentPosition == ZLHY_INDEX) {
                loadDataForPosition(mCurrentPosition);
                PbHQStartQueryManager.getInstance().resetZLHYState();
                PbLog.d("zlhy", " zlhy is reloaded on qihou fragment");
            }
        }

        if ((contractItems.size() <= 0)) {
            if (mChosedGroup == null) {
                mChosedGroup = "全部";
            }
            // A chosen group that exists but is empty falls back to 全部; a group missing from the
            // map leaves contractItems empty.
            ArrayList<PbNameTableItem> items = mChildDataMap.get(mChosedGroup);
            if (items != null && items.size() <= 0) {
                // if valid, set init state to all
                mChosedGroup = "全部";
                items = mChildDataMap.get(mChosedGroup);
            }
            if (items != null && items.size() > 0) {
                contractItems.addAll(items);
            }
        }

        // The adapter is created in this branch, which runs whenever titleSettings is null or
        // differs from the configuration, so it must come before scheduleAdapterRefresh. Scrolling
        // the header back to 0 keeps it aligned with the new rows.
        if (isTitleSettingChanged()) {
            buildHeadViews();
            createAdapter();
            updateAdapterTitle();
            horizontalScrollView4.scrollTo(0, 0);
        }

        scheduleAdapterRefresh();
        subscribeVisibleItems(currentKey);
        syncBigFontState();
    }

    /**
     * Registers for the "bind_complete" broadcast, whose handler reloads the current tab; onDetach
     * unregisters the same receiver.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindCompleteReceiver = PbBroadcast.getInstance().register(getActivity(), "bind_complete", this::onBlockBreedsChanged);
    }

    /**
     * Resets the current tab as resetToPosition does, which also discards the sort state and
     * scrolls to the top.
     */
    private void onBlockBreedsChanged(Context context, Intent intent) {
        PbLog.d("PbBroadcast", "block breeds broadcast received");
        resetToPosition(mCurrentPosition);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        PbBroadcast.getInstance().unRegisterBroadcast(getActivity(), bindCompleteReceiver);
        bindCompleteReceiver = null;
    }

    /**
     * True when no settings are held yet, the count differs, or any entry differs by isEQuqla
     * compared position by position, so reordering the columns also counts as a change.
     */
    private boolean isTitleSettingChanged() {
        boolean changed = true;
        ArrayList<PbMyTitleSetting> newTitles = PbFuturesConfigBean.getInstance().getTitleSettingArray_DZ();
        if (titleSettings != null && titleSettings.size() == newTitles.size()) {
            changed = false;
            for (int j = 0; j < newTitles.size(); j++) {
                if (!newTitles.get(j).isEQuqla(titleSettings.get(j))) {
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    /**
     * Rebuilds header state from the current title settings. All 17 right-hand cells are hidden;
     * then title j is shown in cell item(j+2) with index j in headTextViews, sortFieldTypes and
     * sortStates. The right arrow shows only for more than three titles. The tab data is then
     * reloaded and contractItems refilled for the current group, returning early for a group that
     * no longer exists.
     */
    private void buildHeadViews() {
        titleSettings = PbFuturesConfigBean.getInstance().getTitleSettingArray_DZ();
        int titleCount = titleSettings.size();
        headTextViews = new TextView[titleCount];
        sortFieldTypes = new int[titleCount];
        sortStates = new int[titleCount];

        leftArrowView.setVisibility(View.INVISIBLE);
        if (titleCount > 3) {     //表头显示个数大于3时，右边箭头可见
            rightArrowView.setVisibility(View.VISIBLE);
        } else {
            rightArrowView.setVisibility(View.INVISIBLE);
        }
        //隐藏表头
        for (int j = 1; j < 18; j++) {
            String idStr = String.format("item%d", j + 1);
            int resID = getResources().getIdentifier(idStr, "id", mActivity.getPackageName());
            TextView view = (TextView) headLayout.findViewById(resID);
            view.setVisibility(View.GONE);
        }

        //计算右边列表headeritem宽度
        int screenWidthSum = screenMetrics.widthPixels;
        int rewWidth = getRightHeadItemsWidth(screenWidthSum);
        //设置表头和获取表头排序信息

        int number = 1;

        for (PbMyTitleSetting titleSetting : titleSettings) {
            // number starts at 1 and is pre-incremented, so the first title uses item2 with i - 1
            // = 0. This matches OnNeedSortFieldClickListener, which maps item2 to index 0.
            String idStr = String.format("item%d", ++number);
            int i = number - 1;//1,2,3...
            int resID = getResources().getIdentifier(idStr, "id", mActivity.getPackageName());
            TextView headItemView = (TextView) headLayout.findViewById(resID);
            String title = titleSetting.name;
            // A title without a name leaves its cell hidden but still gets a slot, a sort type and
            // a click listener.
            if (title != null && !title.isEmpty()) {
                headItemView.setText(title);
                headItemView.setVisibility(View.VISIBLE);
            }
            headItemView.getLayoutParams().width = rewWidth;
            headItemView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            headItemView.setPadding(0, 0, 20, 0);
            setDownClickDrawable(headItemView);

            // sortType must be a decimal integer string; Integer.valueOf throws
            // NumberFormatException otherwise.
            sortFieldTypes[i - 1] = Integer.valueOf(titleSetting.sortType);
            sortStates[i - 1] = SORT_NONE;
            headTextViews[i - 1] = headItemView;
        }
        for (TextView textView : headTextViews) {
            textView.setOnClickListener(new OnNeedSortFieldClickListener());
        }

        loadDataForPosition(mCurrentPosition);
        if (Objects.equals(mCurrentItem, "全部")) {
            if (mCurrentPosition != PbQiHuoFragment.ZLHY_INDEX) {
                contractItems.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    ArrayList<PbNameTableItem> value = entry.getValue();
                    contractItems.addAll(value);
                }
            }
        } else {
            ArrayList<PbNameTableItem> items = mChildDataMap.get(mCurrentItem);
            if (items == null) {
                return;
            } else {
                contractItems.clear();
                contractItems.addAll(items);
            }
        }
    }


    //初始化右侧表格
    private void createAdapter() {
        // Binds a new adapter over contractItems and drops the previous one. onThemeChanged
        // restores the first visible row itself after calling this.
        rightAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(), this, contractItems, false, 17, 11, mActivity);
        rightListView.setAdapter(rightAdapter);
    }

    private void updateAdapterTitle() {
        rightAdapter.updateNewTitle();
    }

    /**
     * 订阅可视合约
     */
    private void subscribeVisibleItems(String Option) {
        // Subscribes pushes for the rows in the window and stores the request number in
        // mRequestCode[0]. The window is widened to at least PAGE_SIZE rows: loadStart 4 with
        // loadEnd 14 becomes loadEnd 19, so rows 4 to 18 are sent, or fewer near the end of the
        // list. Each code carries market "2" and contract "3", and "5" lists the field numbers of
        // the current columns. A non-null Option is sent as it is and the built request is
        // ignored. Nothing is sent for an empty list.
        if (null == contractItems || contractItems.size() <= 0) {
            return;
        }
        ArrayList<PbNameTableItem> tempList = new ArrayList<>();
        if (loadEnd < loadStart + PAGE_SIZE) {
            loadEnd = loadStart + PAGE_SIZE;
        }
        totalCount = contractItems.size();
        for (int i = loadStart; i < contractItems.size() && i < loadEnd; i++) {
            tempList.add(contractItems.get(i));
        }
        //需要订阅的合约
        PbJSONArray codeArray = new PbJSONArray();
        for (int i = 0; i < tempList.size(); i++) {
            PbNameTableItem codeInfo = tempList.get(i);
            PbJSONObject codeObj = new PbJSONObject();
            codeObj.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            codeObj.put("3", codeInfo.ContractID, false);
            codeArray.add(codeObj.getString());
        }
        //订阅
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("1", codeArray.getString(), true);
        jsonObject.put("5", getSubscribeFieldNos(), true);
        if (Option == null) {
            Option = jsonObject.toJSONString();
        }

        PbLog.d("HQPush request");
        mRequestCode[0] = PbHQController.getInstance().HQSubscribe(801300, 801300, 0, Option);
        PbLog.i(TAG4, Option);
    }

    /**
     * Field numbers come from the ids of the title settings, which are loaded here if
     * buildHeadViews has not yet run.
     */
    private String getSubscribeFieldNos() {
        if (titleSettings == null) {
            titleSettings = PbFuturesConfigBean.getInstance().getTitleSettingArray_DZ();
        }
        ArrayList<String> fieldNos = new ArrayList<>();
        for (PbMyTitleSetting item : titleSettings) {
            fieldNos.add(item.id);
        }

        return PbViewTools.getHQSubscribeFieldNoArray(fieldNos);
    }

    /**
     * Rebinds the rows in the loaded window that show selectedCodeInfo, using the same header
     * arithmetic as the push handlers; reached through refreshSelfContractChange.
     */
    private void refreshSelfContract() {
        if (selectedCodeInfo == null) {
            return;
        }
        int startPostion = this.loadStart;
        int endPosition = this.loadEnd;
        int firstPosition = rightListView.getFirstVisiblePosition();
        int lastPosition = rightListView.getLastVisiblePosition();
        int headerCount = rightListView.getHeaderViewsCount();
        if (headerCount > 0) {
            if (firstPosition != 0) {
                headerCount = 1;
            }
        } else {
            headerCount = 0;
            startPostion = Math.min(firstPosition, startPostion);
            endPosition = Math.max(lastPosition, endPosition);
        }
        for (int i = startPostion; i < contractItems.size() && i < endPosition; i++) {
            PbNameTableItem nameTableItem = contractItems.get(i);
            if (nameTableItem == null) {
                continue;
            }
            if (selectedCodeInfo.ContractID.equalsIgnoreCase(nameTableItem.ContractID) && selectedCodeInfo.MarketID == nameTableItem.MarketID) {
                int relativeFirst = i + headerCount - firstPosition;
                if (relativeFirst < 0) {
                    continue;
                }
                View view = rightListView.getChildAt(relativeFirst);
                rightAdapter.getView(i, view, rightListView);
            }
        }
    }

    /**
     * Returns the live map rather than a copy; its insertion order is the group order.
     */
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        return mChildDataMap;
    }

    /**
     * Copies the long-pressed contract into selectedCodeInfo and opens the contract menu;
     * dismissListener restores this page's handler afterwards. Because the empty case has already
     * returned, position is always shifted down by one, so list row 1 maps to contractItems[0].
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (null == contractItems || contractItems.isEmpty()) {
            return false;
        }
        if (contractItems.size() >= 1) {
            position = position - 1;
        }
        selectedCodeInfo.ContractID = contractItems.get(position).ContractID;
        selectedCodeInfo.ContractName = contractItems.get(position).ContractName;
        selectedCodeInfo.MarketID = contractItems.get(position).MarketID;
        selectedCodeInfo.GroupFlag = contractItems.get(position).GroupFlag;
        selectedCodeInfo.GroupOffset = contractItems.get(position).GroupOffset;
        processItemLongClickMenu(selectedCodeInfo, dismissListener);
        return true;
    }

    /**
     * 滚动时限制推送
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling unregisters the push handler, so push handling stops while the finger
        // drags. When the list settles, the handler is registered again and the new window
        // resubscribed. Fling changes neither, so the state set when the touch began lasts until
        // idle.
        if (scrollState == SCROLL_STATE_IDLE) {
            super.regHandler();
            subscribeVisibleItems(null);
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            super.unRegHandler();
        }
    }

    /**
     * Keeps [loadStart, loadEnd) in contractItems terms. When the list reports more rows than
     * contractItems holds, the extra row is treated as a leading header: first visible 5 with 10
     * visible gives 4 to 14, and first visible 0 gives 0 to 9. Otherwise positions map directly.
     * loadEnd is capped at the list size, and subscribeVisibleItems may widen it again later.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (contractItems == null) {
            return;
        }
        if (totalItemCount > contractItems.size()) {
            if (firstVisibleItem <= 0) {
                loadStart = 0;
                loadEnd = loadStart + visibleItemCount - 1;
            } else {
                loadStart = firstVisibleItem - 1;
                loadEnd = loadStart + visibleItemCount;
            }
        } else {
            loadStart = firstVisibleItem;
            loadEnd = loadStart + visibleItemCount;
        }
        if (loadEnd > contractItems.size()) {
            loadEnd = contractItems.size();
        }
    }

    /**
     * 下拉菜单项选择处理
     */
    @Override
    public void slidingMenuItemChange(String selItemName) {
        // Sort indicators are reset even when the same group is picked again, but the list only
        // changes for a different group. For "全部", ZLHY uses its own 全部 list while other tabs
        // concatenate every group. An unknown group name leaves the list, header and subscription
        // as they were, though mChosedGroup and mCurrentItem already hold the new name.
        super.slidingMenuItemChange(selItemName);

        //排序按钮恢复默认(界面)
        for (int j = 0; j < headTextViews.length; j++) {
            sortStates[j] = SORT_NONE;
            setDownClickDrawable(headTextViews[j]);
        }

        if (Objects.equals(selItemName, mChosedGroup)) {
            return;
        }
        mChosedGroup = selItemName;
        mCurrentItem = selItemName;
        if (mChosedGroup.equals("全部")) {
            contractItems.clear();
            if (mCurrentPosition == PbQiHuoFragment.ZLHY_INDEX) {//ZLHY取“全部”标签的列表
                contractItems.addAll(mChildDataMap.get("全部"));
            } else {
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    ArrayList<PbNameTableItem> value = entry.getValue();
                    contractItems.addAll(value);
                }
            }
        } else {
            ArrayList<PbNameTableItem> items = mChildDataMap.get(mChosedGroup);
            if (items == null) {
                return;
            } else {
                contractItems.clear();
                contractItems.addAll(items);
            }
        }
        updatePublicHeaderLeftTV(selItemName);
        loadStart = 0;

        //列表滚到第一条数据
        needScrollToTop = true;
        scheduleAdapterRefresh();
        subscribeVisibleItems(null);
    }

    @Override
    protected void refreshSelfContractChange() {
        refreshSelfContract();
    }

    @Override
    protected void refreshSelfGroupChange() {
    }

    /**
     * Finds the clicked header by comparing its id with item2 to item18 in turn, and sorts column
     * i - 1 for cell item(i+1). buildHeadViews creates one instance per header cell.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        TextView[] headViews = new TextView[18];

        @Override
        public void onClick(View view) {
            for (int i = 1; i < 18; i++) {
                String idStr = String.format("item%d", i + 1);
                headViews[i - 1] = (TextView) rootView.findViewById(
                        mActivity.getResources().getIdentifier(idStr, "id", mActivity.getPackageName()));
                if (view.getId() == headViews[i - 1].getId()) {
                    sortFieldById(i - 1, headViews[i - 1]);
                    break;
                }
            }
        }
    }

    /**
     * Arrow visibility follows the horizontal edge the header has reached: at the left edge only
     * the right arrow shows, at the right edge only the left one, and in between both show.
     */
    @Override
    public void onScrollToLeftEdge() {
        leftArrowView.setVisibility(View.INVISIBLE);
        rightArrowView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToRightEdge() {
        leftArrowView.setVisibility(View.VISIBLE);
        rightArrowView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToMiddle() {
        leftArrowView.setVisibility(View.VISIBLE);
        rightArrowView.setVisibility(View.VISIBLE);
    }

    /**
     * Horizontal scrolling follows the same rule as vertical touch scrolling: the handler is off
     * while moving and back on at IDLE. There is no resubscription here, since the set of visible
     * rows does not change.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            super.regHandler();
        } else {
            super.unRegHandler();
        }
    }

    @Override
    public void onScrollStoped() {

    }

    @Override
    protected void onHQDetailDataResult(ArrayList<PbCodeInfo> codeList, int errorID) {

    }

    @Override
    protected void onHQTrendDataResult(ArrayList<PbCodeInfo> codeList, int errorID) {

    }

    @Override
    protected void onHQKLineDataResult(ArrayList<PbCodeInfo> codeList, int errorID) {

    }

    @Override
    protected void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeList, int errorID) {

    }

    /**
     * Converts the sort reply into name-table items. Only the first board in "Data" that has a
     * "Rank" array is read, because the loop breaks after it. Null is returned when there is no
     * result, no "Data", or no such board. Each rank entry gives the market from "11", parsed and
     * narrowed to short, and the contract from "10". A contract missing from the name table still
     * gets a bare item holding just those two ids.
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jResult) {

        PbLog.i("PbQiHuoFragment", "Start parseSortStockData");

        if (jResult == null) {
            PbLog.e("PbQiHuoFragment", "Start parseSortStockData no data recieved");
            return null;
        }

        ArrayList<PbNameTableItem> qihSortList = null;

        JSONArray dataArray = (JSONArray) jResult.get("Data");

        if (dataArray == null) {
            PbLog.e("PbQiHuoFragment", "end parseSortStockData no data recieved");
            return null;
        }

        boolean bDayTable = (mCurrentPosition == ZLHY_INDEX && mChosedGroup == "日盘");
        boolean bNightTable = (mCurrentPosition == ZLHY_INDEX && mChosedGroup == "夜盘");

        int boards = dataArray.size();
        for (int nBoard = 0; nBoard < boards; nBoard++) {
            JSONObject boardObj = (JSONObject) dataArray.get(nBoard);
            JSONArray arrayRank = (JSONArray) boardObj.get("Rank");
            if (arrayRank == null) {
                continue;
            }

            int size = arrayRank.size();
            qihSortList = new ArrayList<>(size);
            for (int index = 0; index < size; index++) {
                JSONObject rankObj = (JSONObject) arrayRank.get(index);
                int codeValue = PbSTD.StringToInt(rankObj.getAsString("11"));
                short marketId = (short) codeValue;
                String contractID = rankObj.getAsString("10");
                PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(marketId, contractID);
                if (nameTableItem == null) {
                    nameTableItem = new PbNameTableItem();
                    nameTableItem.MarketID = marketId;
                    nameTableItem.ContractID = contractID;
                }
                // Blocked contracts are dropped. When bNightTable or bDayTable is set, only
                // contracts on the matching side of contractKeyMap are kept.
                if (PbQHBlockBreedsActivity.isContractBlocked(nameTableItem.ExchContractID)) {
                    continue;//跳过隐藏合约
                }
                if (bNightTable) {
                    if (isInContractMap(marketId, contractID)) {
                        qihSortList.add(nameTableItem);
                    }
                } else if (bDayTable) {
                    if (!isInContractMap(marketId, contractID)) {
                        qihSortList.add(nameTableItem);
                    }
                } else {
                    qihSortList.add(nameTableItem);
                }
            }
            break;
        }

        PbLog.i("PbQiHuoFragment", "end parseSortStockData");

        return qihSortList;
    }

    /**
     * Works like resetToPosition but does not hide the group menu. Horizontal scroll is reset only
     * in embedded mode. If the header has not been built yet, only the tab index and group are
     * recorded and nothing is loaded.
     */
    public void procTitleClick(int index) {
        if (fromMyHQ && mListener != null) {
            mListener.resetToPos();
            if (null != leftArrowView) {
                leftArrowView.setVisibility(View.INVISIBLE);
            }
        }

        mCurrentPosition = index;

        mChosedGroup = "全部";
        mCurrentItem = "全部";

        if (headTextViews == null) {
            return;
        }
        //排序按钮恢复默认(界面)
        for (int j = 0; j < headTextViews.length; j++) {
            sortStates[j] = SORT_NONE;
            setDownClickDrawable(headTextViews[j]);
        }

        loadDataForPosition(mCurrentPosition);

        loadStart = 0;

        //列表滚到第一条数据
        needScrollToTop = true;
        if (mCurrentPosition != ZLHY_INDEX && mChildDataMap.size() > 0) {
            //非ZLHY显示所有分类的合约
            contractItems.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                ArrayList<PbNameTableItem> value = entry.getValue();
                contractItems.addAll(value);
            }
        }
        scheduleAdapterRefresh();
        subscribeVisibleItems(null);
    }

    /**
     * mIds is parsed as a number and truncated to int before comparing; -1 means no tab matches.
     */
    private int findTabIndexById(int menuID) {
        if (settingList == null) {//取期货行情的配置
            settingList = PbFuturesConfigBean.getInstance().getSettingList();
        }
        int tabIndex = -1;
        for (int j = 0; j < settingList.size(); j++) {
            int myID = (int) PbSTD.StringToDouble(settingList.get(j).mIds);
            if (menuID == myID) {
                tabIndex = j;
                break;
            }
        }
        return tabIndex;
    }

    /**
     * After the long-press menu closes, mPagerId and mBaseHandler are restored to this page's
     * values. The page is then registered as top with PbUIManager again and its handler reattached
     * when a listener exists.
     */
    reOnDismissListener dismissListener = new reOnDismissListener();

    class reOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mPagerId = 801300;
            mBaseHandler = mHandler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener listener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (listener != null) {
                listener.regHandler(mBaseHandler);
            }
        }
    }

    //获取是否首页打开的信息
    public void getGotoPageInfo() {
        // Applies a page jump from the activity's "pageId" extra. For a positive id, the activity
        // intent is then replaced with an empty one so the jump is not repeated on the next show.
        // A missing extra reads as 0, which maps to no tab.
        Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int pageID = bundle.getInt("pageId");
            changePageByPageId(pageID);
            if (pageID > 0) {
                intent = new Intent();
                mActivity.setIntent(intent);
            }
        }
    }

    /**
     * Embedded variant: applies the extra but leaves the intent in place. Repeated reads are
     * absorbed by the lastPageIndex check in changePageByPageId.
     */
    public void getWhGotoPageInfo() {
        Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int pageID = bundle.getInt("pageId");
            changePageByPageId(pageID);
        }
    }

    //根据id切换PageID,内部有判断是否切换
    public void changePageByPageId(int pageID) {
        // Maps a page id to a configured menu id through the fixed table below, and then to a tab
        // index. The tab switches only when the index is found, differs from the last jump target
        // and is not already current. lastPageIndex is recorded even when that tab was already
        // current.
        int menuID = -1;
        switch (pageID) {
            case 801301:
                menuID = 602;
                break;
            case 801302:
                menuID = 805;
                break;
            case 801303:
                menuID = 806;
                break;
            case 801304:
                menuID = 808;
                break;
            case 801305:
                menuID = 807;
                break;
            case 801308:
                menuID = 820;
                break;
            case 801309:
                menuID = 814;
                break;
            default:
                break;
        }

        int tabIndex = -1;
        if (menuID != -1) {
            tabIndex = findTabIndexById(menuID);
        }
        if (tabIndex >= 0 && lastPageIndex != tabIndex) {
            lastPageIndex = tabIndex;
            if (mCurrentPosition != tabIndex) {
                tabLayout.setTapSelected(tabIndex);
                procTitleClick(tabIndex);
            }

        }
    }

    /**
     * Reapplies theme colours to the whole view tree and the header, then recreates the adapter so
     * the rows are rebuilt, and restores the first visible row afterwards.
     */
    @Override
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
        initBaseViewColors();
        applyThemeColors();
        int index = 0;
        if (rightListView != null) {
            index = rightListView.getFirstVisiblePosition();
        }
        // 创建右侧适配器
        createAdapter();
        if (rightListView != null) {
            rightListView.initPullViewColors();
            rightListView.setSelection(index);
        }
        if (contractMenuWindow2 != null) {
            contractMenuWindow2.onThemeChanged();
        }

    }

    /**
     * Builds the key map on first use, while it is still null.
     */
    private boolean isInContractMap(short marketID, String contractID) {
        if (contractKeyMap == null) {
            buildContractKeyMap();
        }

        return contractKeyMap.containsKey(makeContractKey(marketID, contractID));
    }

    /**
     * Static, so every instance shares it. buildContractKeyMap rebuilds it only while it is empty.
     */
    static HashMap<String, Boolean> contractKeyMap;

    //收集配置id为812的市场下的所有合约
    private void buildContractKeyMap() {
        // Collects every contract of the configured market whose id is 812 as "market_contract"
        // keys, using the same three rule categories as loadMenuData. If the map already has
        // entries nothing happens. If no such market exists the map stays empty, so the next call
        // scans again.
        if (contractKeyMap != null && contractKeyMap.size() > 0) {
            return;
        }

        contractKeyMap = new HashMap<>();
        ArrayList<PbCUserMarket> markets = PbFuturesConfigBean.getInstance().getSettingList();
        if (markets == null) {
            return;
        }

        PbCUserMarket mcMarket = null;
        for (PbCUserMarket item: markets) {
            int menuID = PbSTD.StringToInt(item.mIds);
            if(812 == menuID)  {
                mcMarket = item;
                break;
            }
        }

        if (mcMarket == null) {
            return;
        }

        for (PbCUserMarketMenu menu: mcMarket.getMarketMenuList()) {
            if (menu.mTitle == null) {
                continue;
            }

            for (PbCUserMarketMenuRule rule: menu.mRules) {
                int codeValue = PbSTD.StringToInt(rule.mMarketID);
                short marketID = (short) codeValue;
                if (marketID <= 0) continue;

                ArrayList<PbNameTableItem> arrayNames = null;
                String category = rule.mCategory;
                if (category.equalsIgnoreCase("MarketAndCode")) {
                    arrayNames = PbHQDataManager.getInstance().getNameTableArrayByCode(marketID, rule.mCode);
                } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                    arrayNames = PbHQDataManager.getInstance().getNameTableArrayByGroup(marketID, rule.mGroupCode);
                } else if (category.equalsIgnoreCase("Market")) {
                    arrayNames = PbHQDataManager.getInstance().getNameTableArray(marketID);
                }

                if (arrayNames != null) {
                    for (PbNameTableItem item : arrayNames) {
                        contractKeyMap.put(makeContractKey(item.MarketID, item.ContractID), true);
                    }
                }
            }
        }
    }

    /**
     * Builds the key for contractKeyMap: market 10 and contract "ABC" give "10_ABC". The contract
     * part keeps its case, unlike the case-insensitive comparisons in the push handlers.
     */
    private String makeContractKey(short marketID, String contractID) {
        return String.valueOf(marketID) + "_" + contractID;
    }

}
