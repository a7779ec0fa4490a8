/*
 * Shows the contracts of the selected self-select group as a quote list with a sortable,
 * horizontally scrolling head row, and keeps the visible rows fed with live quotes. initView
 * builds the views in a fixed order: top bar, head row, list, drawer, then theme. refreshOnShow
 * runs on resume and whenever the fragment is shown again; it reloads the group tabs and the
 * contracts, then subscribes quotes for the visible range. Quote callbacks are posted through
 * messageHandler, which then rebinds the affected visible rows in place. displayList is the list
 * behind the adapter, and backupList keeps its unsorted order so a cancelled sort can restore it.
 * The same handler also reports quick-trade and inquiry responses.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbkit.selfstock.PbCloudSelfListener;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMarqueeView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.customui.funcationguide.PbGuideConstants;
import com.galrero.pbmobile.customui.funcationguide.PbGuidePop;
import com.galrero.pbmobile.customui.hqmenu.PbSelfSelectSettingMenuDrawer;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.selfstock.view.PbContractMenuWindow;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.cloudtrade.OnQueryInterface;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The hosting activity must implement PbOnSelfFragmentListener, which onAttach checks. The
 * implemented interfaces let this one object receive quote pushes, cloud self-select results,
 * startup query completion, horizontal scroll events, menu clicks, network refresh requests and
 * theme changes.
 */
public class PbSelfStockFragment extends PbBaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener,
        PbHQListener, PbCloudSelfListener, PbStartupDataQuery.AllHQQueryReturnInterface, PbObserverCHScrollView.ScrollViewListener,
        PbQuickTradeMenuWindow.MenuClickCallback, PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {

    //property used values and sort modes
    private static final int PROPERTY_SORT_ASC = 10;
    /**
     * The values 10 and 11 match what sortFieldById writes into currentPropertyUsed for ascending
     * and descending. A value of 12 there means no sort. The code writes these literals directly
     * instead of naming the constants.
     */
    private static final int PROPERTY_SORT_DESC = 11;
    /**
     * sortMode takes the values 12, 13 and 14, which match SORT_MODE_NONE, SORT_MODE_ASC and
     * SORT_MODE_DESC. The comparator in requestOptionalSorting treats 13 as ascending and every
     * other value as descending. It is never reached with 12, because that method returns before
     * sorting.
     */
    private static final int SORT_MODE_NONE = 12;
    private static final int SORT_MODE_ASC = 13;
    private static final int SORT_MODE_DESC = 14;
    //minimum count of items subscribed from the first visible one
    private static final int MIN_SUBSCRIBE_COUNT = 15;
    /**
     * Log tag passed to PbLog in resetRightHeadItemsLayout.
     */
    private static final String TAG = "PbSelfStockFragment";
    protected View contentView;
    //head row item view
    private TextView headViews[];
    //field ids of head row items
    private int[] fieldIds;
    LinearLayout headLayout;//head row
    private PbCHScrollView headScrollView;//head row horizontal scroll
    private View headerView;
    private ImageView leftArrow;//left arrow image
    private ImageView rightArrow;//right arrow image
    private TextView titleView;//top bar title
    private ImageView settingIcon;//right show setting icon
    /**
     * Filled once in initDisplayData. Width calculations elsewhere read the screen size again from
     * PbViewTools rather than using this field.
     */
    private DisplayMetrics screenMetrics;
    //sort status 0 not sorted 1 ascending 2 descending 4 pending, shifted to descending on first click.
    private int[] sortStates;
    /**
     * The head cell whose arrow resetSortState turns back to the neutral icon. sortFieldById
     * resets the arrows of the other columns itself.
     */
    private TextView sortedView;//current sorted head row item;
    private PbTListView listView;//listview for self select items
    /**
     * Passed to the adapter in setupAdapter. It is only ever cleared and refilled in place with
     * clear/addAll, and is created anew only when it is still null.
     */
    private ArrayList<PbNameTableItem> displayList;// stock list which will be displayed
    /**
     * Refreshed by requestOptionalSorting only when its size differs from displayList or when
     * forceRefreshOptional is set. resetSortState and buildHeadView copy it back into displayList
     * to undo a sort.
     */
    private ArrayList<PbNameTableItem> backupList;//unsorted copy of displayList
    private PbTOfferSelfHQRightListAdapter listAdapter;
    private PbSelfSelectSettingMenuDrawer settingMenuDrawer;//right up show select menu;
    private DrawerLayout drawerLayout;//drawer layout
    private ImageView multiColumnView;//switch to multi column page
    View addDownloadLayout;//shown when current group has no contracts
    View addButton;//add stock btn;
    View downloadButton;//download btn
    private PbMoreKLinePopWindow klinePopWindow;//kline pop setting
    private PbKLinePopWindowAdapter klineAdapter;//kline pop adapter
    private View groupSettingButton;//settings for groups
    private PbOnSelfFragmentListener selfListener;
    private int pageId;//current fragment page id
    private int basePageId;//base page id
    ImageView fontSwitchView;
    private PbMarqueeView marqueeView;
    //head row title settings
    private ArrayList<PbMyTitleSetting> titleSettings;
    private int[] sortedId;
    /**
     * Set to false while a column is sorted. The left head text then reads as cancel-sort, and
     * onClick resets the sort instead of running the edit command.
     */
    private boolean editEnabled;//true when the edit button is shown instead of cancel sort
    /**
     * The raw contract list of the current group. It still includes codes that have no name table
     * item, until loadSelfContracts re-reads the group after removing them. Its size sets
     * itemCount.
     */
    private ArrayList<PbCodeInfo> selfCodes;//self select list of current selecte plate
    private ArrayList<PbCodeInfo> indexList;//indexes for marquee
    PbContractMenuWindow contractMenu;//long click menu
    //None Button Flags for check sort mode.
    private int SORT_NONE = 0;
    /**
     * These are the per-column states stored in sortStates. SORT_PENDING is 4, so one right shift
     * in sortFieldById turns it into SORT_DESC (2), the next shift into SORT_ASC (1) and the next
     * into SORT_NONE (0).
     */
    private int SORT_ASC = 1;
    private int SORT_DESC = 2;
    private int SORT_PENDING = 4;
    /**
     * Public flag, true while a column sort is active. sortFieldById sets it; resetSortState and
     * buildHeadView clear it.
     */
    public boolean isZXUPDOWN = false;//is increase descreas sort mode
    /**
     * Field id of the sorted column, copied from fieldIds. It selects the branch of the comparator
     * switch in requestOptionalSorting.
     */
    private int currentSortField = 5;//current sorted field
    /**
     * This is static, so one value is shared by every instance of this class. buildHeadView and
     * resetSortState put it back to 12.
     */
    private static int sortMode = 12;
    /**
     * Also static and shared across instances. It is written alongside sortMode, using 10, 11 or
     * 12.
     */
    private static int currentPropertyUsed = 12;
    //forces the backup list to be refreshed on next sort
    private static Boolean forceRefreshOptional = false;
    //next sort click sets ascending
    private boolean pendingAscending = false;
    /**
     * Created and registered with LocalBroadcastManager in onAttach, and unregistered in onDetach.
     */
    private PbThemeChangeReceiver themeReceiver;
    protected ImageView mHeadRightSearch;
    protected TextView mHeadTvEdit;
    /**
     * Labels paired by index with marketTypes.
     */
    private String[] marketTitles = {"全部", "股票", "期货", "期权", "现货", "贵金属", "外汇"};
    /**
     * The first type, 100, is what refreshOnShow selects. It falls to the default branch in
     * loadSelfContracts and keeps every contract. Types 101 to 106 each keep only the contracts
     * that pass one PbDataTools market test.
     */
    private int[] marketTypes = {100, 101, 102, 103, 104, 105, 106};
    /**
     * Market filter applied by loadSelfContracts when it rebuilds displayList.
     */
    private int currentMarketType = marketTypes[0];
    // list item count and visible range of listview
    private int itemCount = 0, visibleStart = 0, visibleEnd = 20;

    /**
     * Index of the selected group tab within the plate id list. refreshGroupTabs resets it to 0
     * when it no longer points at currentPlateId.
     */
    private int groupIndex = 0;
    /**
     * Plate id of the shown group. It is passed to the edit page, the multi-column page and the
     * long-click menu.
     */
    private int currentPlateId = PbSelfGroup.PLATE_ID_DEFAULT_SELF;//当前选中板块编号;
    //listview long click position
    private int longClickPosition = -1;

    //handles trade responses and pushes
    PbHandler messageHandler = new PbHandler() {
        // Reads the module, request and function numbers and the error code from the bundle, then
        // reacts to two message kinds. what 1000 carries a response with a JSON body. what 1002
        // with function 56005 or 56006 makes PbQuickTradeManager refresh its record status.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // A message without a bundle has nothing to read and is dropped.
            if (bundle == null) {
                return;
            }
            // preHandleMessage belongs to the base fragment. When it returns false, this page does
            // not handle the message at all.
            if (!preHandleMessage(msg)) {
                return;
            }
            int moduleId, requestNo, functionNo;
            Long errorCode;
            moduleId = bundle.getInt("moduleId");
            bundle.getInt("reservId");
            requestNo = bundle.getInt("requestNO");
            functionNo = bundle.getInt("functionNO");
            // A negative errorCode marks a failed request in the branches below.
            errorCode = bundle.getLong("errorCode");
            switch (msg.what) {
                case 1000:
                    JSONObject jData = (JSONObject) bundle.getSerializable("jData");

                    // Only module 90002 responses with a non-empty JSON body go on. Everything
                    // else leaves the switch unchanged.
                    if (moduleId != 90002 || jData == null || jData.isEmpty()) {
                        break;
                    }
                    // Function 6021 is handled only when PbQuickTradeManager issued this request
                    // number. removeReq stops the number being tracked, so a second response with
                    // the same number no longer passes containsReq.
                    if (functionNo == 6021 && PbQuickTradeManager.getInstance().containsReq(requestNo)) {
                        PbRequestItem item = PbQuickTradeManager.getInstance().removeReq(requestNo);
                        // The tracked item supplies the login type and isKJFS for the queue entry,
                        // so without it nothing more is done.
                        if (item == null) {
                            return;
                        }
                        String loginType = item.mLoginType;
                        // On failure, the text under key "2" is shown in a dialog that cannot be
                        // cancelled by back or outside touch. Its button handler is empty.
                        if (errorCode < 0) {
                            String msgResult = jData.getAsString("2");
                            new PbAlertDialog(mActivity).builder().setTitle("委托")
                                    .setMsg(msgResult)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    }).show();
                        } else {
                            //get wtbh for cancel account.
                            String wtbh = "";
                            // The number is read from key "65" of the first element in the "data"
                            // array. It stays an empty string when the array is missing or empty,
                            // and is still shown and queued.
                            JSONArray jsonArray = (JSONArray) jData.get("data");
                            if (jsonArray != null && jsonArray.size() > 0) {
                                JSONObject jobj = (JSONObject) jsonArray.get(0);
                                if (jobj != null) {
                                    wtbh = jobj.getAsString("65");
                                }
                            }
                            String msgResult = String.format("委托编号：%s", wtbh);
                            Toast.makeText(mActivity, msgResult, Toast.LENGTH_SHORT).show();
                            // The entry is queued for automatic cancelling with time 0, plus the
                            // login type and isKJFS of the original request. This page's id is
                            // used as both owner and receiver.
                            PbEntrustNum pbEntrustNum = new PbEntrustNum();
                            pbEntrustNum.wtbh = wtbh;
                            pbEntrustNum.time = 0;
                            pbEntrustNum.loginType = loginType;
                            pbEntrustNum.isKJFS = item.isKJFS;
                            PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId)
                                    .emmitToCancelQueue(pbEntrustNum);
                        }
                    } else if (functionNo == 6075) {
                        if (errorCode < 0) {
                            String msgResult = jData.getAsString("2");
                            new PbAlertDialog(mActivity).builder().setTitle("询价")
                                    .setMsg(msgResult)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    }).show();
                        } else {
                            String msgResult = "询价请求已发送";
                            Toast.makeText(mActivity, msgResult, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 1002:
                    // Both function numbers lead to the same refresh call.
                    if (functionNo == 56005) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                    } else if (functionNo == 56006) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    //listview refresh.
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The background task waits one second. onPostExecute runs on the UI thread, which is
            // where quotes are re-subscribed, the adapter is notified and the pull indicator is
            // closed.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The sleep runs on the background thread. An interruption is only
                        // printed, and onPostExecute still re-subscribes and closes the pull
                        // indicator.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    subscribeHq(false);
                    listAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            }.execute(null, null, null);
        }
    };
    /**
     * Lets only one untriggered-alert query run at a time. queryUntriggerAlerts clears it when a
     * query starts, and both the success and the error callback set it again, so a query that
     * never calls back blocks later ones.
     */
    boolean alertQueryReady = true;

    /**
     * Called by the settings drawer when its hide-title option changes. It only recomputes whether
     * the group tab bar is visible.
     */
    private void onHideTitleChanged() {
        updateGroupTabVisibility();
    }

    @Override
    protected String getStatisticsTitle() {
        // Title string used by the base fragment for statistics events.
        return this.getString(R.string.IDS_STATISTICS_SELF);
    }

    /**
     * Maps a clicked head cell back to its column index. Head cell k in headViews is the view with
     * id item(k+2), so searching item2 to item51 for the clicked id yields the index that
     * sortFieldById expects. buildHeadView attaches a new instance to each head cell.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {

        /**
         * Holds the views looked up for item2 to item51, up to the first one whose id matches the
         * clicked view.
         */
        TextView headHedrView[] = new TextView[50];

        @Override
        public void onClick(View v) {
            for (int i = 0; i < 50; i++) {
                String item = String.format("item%d", i + 2);
                // Ids are resolved by resource name on every click through getIdentifier, so the
                // lookup costs up to 50 name resolutions per click.
                headHedrView[i] = (TextView) contentView.findViewById(mActivity.getResources()
                        .getIdentifier(item, "id", mActivity.getPackageName()));
                // The first match ends the search. An id not found in the first 50 cells starts no
                // sort.
                if (v.getId() == headHedrView[i].getId()) {
                    //need sort
                    sortFieldById(i, headHedrView[i]);
                    break;
                }
            }
        }

    }

    /**
     * Quote pushes are posted through messageHandler so the list rows are rebound on the handler's
     * thread, not the caller's. The pushed list is passed as a partial update, and
     * updateVisibleItems removes each entry it matches from that same list.
     */
    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> result, int serviceId, int dataType, int reserve, JSONObject errorInfo) {
        if (messageHandler != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateVisibleItems(result, false);
                }
            });
        }
    }

    @Override
    public void onHQDataAllReturn(int firstReqID, int srcReqID, int reqID, int reqType, int subType, int dataType, long usetime, int moduleID, int serviceId, JSONObject errorInfo) {
        if (messageHandler != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    PbStartupDataQuery.getInstance().checkHQDataReturn(PbSelfStockFragment.this);
                }
            });
        }
    }

    @Override
    public void onHQDataPush(int requestNo, int packetNo, int dataType, int subNo, JSONObject errorInfo) {
        if (messageHandler != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dataType == 17) {
                        subscribeHq(false);
                        updateVisibleItems(null, true);
                    }
                }
            });
        }
    }

    @Override
    public View initView() {
        // The order matters. initTopBar finds the arrows and the edit text that buildHeadView
        // changes. initListView ends in initHScrollView, which sets headerView. applyThemeColors
        // reads headerView.
        this.inflateContentView();
        mPagerId = getPageId();
        // mPagerId and mBaseHandler are base fragment fields. They give the base class this page's
        // id and the handler that processes trade responses.
        mBaseHandler = messageHandler;
        initDisplayData();
        initTopBar();
        buildHeadView();
        initListView();
        initDrawer();
        applyThemeColors();
        return contentView;
    }

    /**
     * A menu click in the drawer cancels any active column sort. The hide-title toggle recomputes
     * the group tab bar visibility.
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) contentView.findViewById(R.id.pb_mystock_drawer_layout);
        settingMenuDrawer = (PbSelfSelectSettingMenuDrawer) contentView.findViewById(R.id.pb_self_setting_menu);
        if (settingMenuDrawer != null) {
            settingMenuDrawer.setOnSelfEditListener(new PbSelfSelectSettingMenuDrawer.OnSelfEditListener() {
                @Override
                public void onMenuClick() {
                    resetSortState();
                }
            });
            settingMenuDrawer.setOnHideTitleListener(this::onHideTitleChanged);
        }
    }

    /**
     * Protected, so a subclass can inflate another layout. That layout must still contain every id
     * that the init methods look up.
     */
    protected void inflateContentView() {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.pb_mystock_fragment, null);
    }

    @Override
    public void initData() {
        super.initData();
        // The head row starts unsorted, so the left head click runs the edit command.
        editEnabled = true;
        pageId = getPageId();
        basePageId = getPageId();
        selfCodes = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment does not register or refresh here; onHiddenChanged(false) does both
        // once it is shown.
        if (isHidden()) {
            return;
        }
        // The listener is added here and in onHiddenChanged, and removed in onDestroy and when the
        // fragment is hidden.
        PbHQController.getInstance().addHQListener(this);
        refreshOnShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops quote callbacks and clears the scroll views registered with the activity. The menu
        // is dropped so no later show reuses it.
        PbHQController.getInstance().removeHQListener(this);
        if (selfListener != null) {
            selfListener.clearSelfHScrollView();
        }
        contractMenu = null;
    }

    /**
     * Asks the activity to return the shared horizontal scroll position to the start. The left
     * arrow is hidden to match, but only when the activity listener exists.
     */
    private void resetToPosSelf() {
        if (selfListener != null) {
            selfListener.resetToPosSelf();
            leftArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Brings the page up to date each time it becomes visible. It rebuilds the head row only if
     * the column settings changed, reselects the group, resets the market filter to all, reloads
     * and subscribes the contracts, queries alerts and applies the global font size.
     */
    private void refreshOnShow() {
        // The list gets the UI listener that PbUIManager holds for this page id.
        listView.setPbUIListener(PbUIManager.getInstance().getUIListener(mPagerId));
        boolean isChanged = isTitleSettingChanged();
        // The adapter is rebuilt along with the head row so rows use the new column set. The head
        // scroll goes back to the left edge, which matches the arrow state buildHeadView sets.
        if (isChanged) {
            buildHeadView();
            setupAdapter();
            headScrollView.scrollTo(0, 0);
        }
        refreshGroupTabs();
        // This uses the displayList of the previous group and filter to set itemCount.
        // loadSelfContracts sets itemCount again from the reloaded group.
        resetListSelection();
        currentMarketType = marketTypes[0];
        refreshListAndGuide();
        subscribeHq(false);
        queryUntriggerAlerts();
        syncBigFont();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshOnShow();
            resetToPosSelf();
            PbHQController.getInstance().addHQListener(this);
        } else {
            if (drawerLayout != null && settingMenuDrawer != null && drawerLayout.isDrawerOpen(settingMenuDrawer)) {
                drawerLayout.closeDrawer(settingMenuDrawer, false);
            }
            PbHQController.getInstance().removeHQListener(this);
        }
    }

    /**
     * Only creates displayList if it does not exist yet, so an existing list and the adapter built
     * on it are kept.
     */
    private void initDisplayData() {
        if (displayList == null) {
            displayList = new ArrayList<>();
        }
        screenMetrics = PbViewTools.getScreenSize(mActivity);
    }

    /**
     * Finds the top bar views and the empty-group buttons and hooks up their clicks. The download
     * button is shown only when cloud self-select is supported.
     */
    private void initTopBar() {
        titleView = (TextView) contentView.findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.IDS_ZiXuan);

        multiColumnView = (ImageView) contentView.findViewById(R.id.iv_switch_multi_column);
        multiColumnView.setVisibility(View.VISIBLE);
        multiColumnView.setOnClickListener(this);
        leftArrow = (ImageView) contentView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) contentView.findViewById(R.id.pb_market_right_arrow);
        addDownloadLayout = contentView.findViewById(R.id.ll_add_download_self);
        addButton = contentView.findViewById(R.id.tv_btn_add_self);
        downloadButton = contentView.findViewById(R.id.tv_btn_download_self);
        addButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        if (PbNewSelfDataManager.getInstance().isSupportCloudSelf()) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
        optionalInitView();
    }

    /**
     * Protected, so a subclass can set up a different head bar. The edit text is hidden here but
     * still has its text and click listener, and sortFieldById and resetSortState keep changing
     * its text.
     */
    protected void optionalInitView() {
        mHeadTvEdit = (TextView) contentView.findViewById(R.id.tv_public_head_left);
        mHeadTvEdit.setVisibility(View.GONE);
        mHeadTvEdit.setText(R.string.IDS_BianJi);
        mHeadTvEdit.setOnClickListener(this);

        mHeadRightSearch = (ImageView) contentView.findViewById(R.id.img_public_head_right_search);
        mHeadRightSearch.setVisibility(View.VISIBLE);
        mHeadRightSearch.setOnClickListener(this);
        settingIcon = (ImageView) contentView.findViewById(R.id.img_public_head_right_myhq_setting);
        settingIcon.setVisibility(View.VISIBLE);
        settingIcon.setOnClickListener(this);
    }

    //checks whether the head title settings changed since the head row was built
    private boolean isTitleSettingChanged() {
        ArrayList<PbMyTitleSetting> list = PbNewSelfDataManager.getInstance().getTitleSettingArray_DZ();
        boolean isChanged = true;
        // Before the first buildHeadView, titleSettings is null, which counts as changed.
        if (titleSettings == null || titleSettings.size() != list.size()) {
            isChanged = true;
        } else {
            isChanged = false;
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isEQuqla(titleSettings.get(i))) {
                    isChanged = true;
                    break;
                } else {
                    isChanged = false;
                }
            }
        }
        return isChanged;
    }

    /**
     * 刷新所有数据，板块，列表，订阅
     */
    private void refreshAllData() {
        refreshGroupTabs();
        refreshListAndGuide();
        subscribeHq(false);
    }

    /**
     * Opens the edit page for the current plate. func tells that page what to show; the group
     * setting button passes 1.
     */
    public void jumpToSelfEditPage(int func) {
        Intent intent = new Intent(mActivity, PbSelfStockEditActivity.class);
        intent.putExtra("plateId", currentPlateId);
        intent.putExtra("func", func);
        mActivity.startActivity(intent);
    }

    /**
     * 构建表头
     */
    private void buildHeadView() {
        headLayout = (LinearLayout) contentView.findViewById(R.id.hv_head);
        titleSettings = PbNewSelfDataManager.getInstance().getTitleSettingArray_DZ();
        int size = titleSettings.size();
        headViews = new TextView[size];
        fieldIds = new int[size];
        sortStates = new int[size];
        leftArrow.setVisibility(View.INVISIBLE);
        // The right arrow only appears when there are more than three columns to scroll to.
        if (size > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
        // Cells item2 to item52 are hidden first, so cells left over from a longer, earlier
        // setting list do not stay visible.
        for (int i = 1; i < 52; i++) {
            String item = String.format("item%d", i + 1);
            TextView itemTextView = headLayout.findViewById(getResources().getIdentifier(item,
                    "id", mActivity.getPackageName()));
            itemTextView.setVisibility(View.GONE);
        }
        // The width is read once so every cell in this build gets the same size.
        int headItemWidth = getHeadItemWidth();
        int i = 1;
        for (PbMyTitleSetting title : titleSettings) {
            String item = String.format("item%d", ++i);
            TextView itemTextView = headLayout.findViewById(getResources().getIdentifier(item,
                    "id", mActivity.getPackageName()));
            String titleSel = title.name;
            // A setting with a blank name leaves its cell hidden, but the cell is still sized,
            // registered and sortable.
            if (titleSel != null && !titleSel.isEmpty()) {
                if (itemTextView == null) {
                    return;
                }

                itemTextView.setText(titleSel);
                itemTextView.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams params = itemTextView.getLayoutParams();
            params.width = headItemWidth;
            itemTextView.setLayoutParams(params);
            itemTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            itemTextView.setPadding(0, 0, 20, 0);
            setDownClickDrawable(itemTextView);
            // title.id is a numeric string. Parsing it here lets sortFieldById copy the number
            // into currentSortField.
            fieldIds[i - 2] = Integer.valueOf(title.id);
            sortStates[i - 2] = SORT_NONE;
            headViews[i - 2] = itemTextView;
        }

        for (TextView item : headViews) {
            item.setOnClickListener(new OnNeedSortFieldClickListener());
        }
        //refresh sort state, for default, sort status should be false
        isZXUPDOWN = false;
        mHeadTvEdit.setText("编辑");
        editEnabled = true;
        sortMode = 12;
        currentPropertyUsed = 12;
        if (backupList != null) {
            displayList.clear();
            displayList.addAll(backupList);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Right-hand cells take a third of the screen width with the big list font and two ninths
     * otherwise. Example: at 1080 px wide, 1080*3/9 = 360 and 1080*2/9 = 240.
     */
    private int getHeadItemWidth() {
        int headItemWidth = 0;
        if (PbGlobalData.getInstance().isHQListBigFont()) {
            headItemWidth = PbViewTools.getScreenSize(mActivity).widthPixels * 3 / 9;
        } else {
            headItemWidth = PbViewTools.getScreenSize(mActivity).widthPixels * 2 / 9;
        }
        return headItemWidth;
    }

    /**
     * init horizonScroll view.
     */
    private void initHScrollView() {
        headScrollView = (PbCHScrollView) contentView.findViewById(R.id.horizontalScrollView_qh);
        headerView = contentView.findViewById(R.id.hv_head);

        int widthDpi = PbViewTools.getScreenSize(mActivity).widthPixels;
        View item1View = contentView.findViewById(R.id.item1);
        ViewGroup.LayoutParams params = item1View.getLayoutParams();
        params.width = widthDpi * 2 / 9;
        item1View.setLayoutParams(params);
        int imageSize = widthDpi * 1 / 9;
        setupFontSwitch(imageSize);
        int headItemWidth = getHeadItemWidth();
        for (int i = 1; i < 52; i++) {
            String item = String.format("item%d", i + 1);
            View view = headerView.findViewById(getResources().getIdentifier(item,
                    "id", mActivity.getPackageName()));
            if (view != null) {
                ViewGroup.LayoutParams viewParams = view.getLayoutParams();
                viewParams.width = headItemWidth;
                view.setLayoutParams(viewParams);
            }
        }
        // selfListener is set in onAttach. Clearing first means the activity's set of linked
        // scroll views starts from this head row.
        selfListener.clearSelfHScrollView();
        selfListener.addSelfHScrollView(headScrollView);
    }

    /**
     * The icon shows the current global font size. A click flips the global flag in PbGlobalData
     * and relayouts the head row and the list to match.
     */
    private void setupFontSwitch(int width) {
        fontSwitchView = (ImageView) contentView.findViewById(R.id.font_switch);
        boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
        int fontSwitchRes = isBigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font;
        fontSwitchView.setImageResource(fontSwitchRes);
        fontSwitchView.getLayoutParams().width = width;
        fontSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isHQListBigFont = !PbGlobalData.getInstance().isHQListBigFont();
                PbGlobalData.getInstance().setHQListBigFont(isHQListBigFont);
                applyBigFont(isHQListBigFont);
            }
        });
    }

    /**
     * Compares the adapter with the global flag each time the page is shown. It relayouts only
     * when they differ, so nothing is redrawn when they already agree.
     */
    private void syncBigFont() {
        if (listAdapter == null) {
            return;
        }
        boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
        if (listAdapter.isBigFont() == isBigFont) {
            return;
        }
        applyBigFont(isBigFont);
    }

    /**
     * Switches the icon, resizes the head cells and tells the adapter to use the new size. The
     * adapter is notified so the visible rows are redrawn with the new widths.
     */
    private void applyBigFont(boolean isBigFont) {
        int fontSwitchRes = isBigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font;
        fontSwitchView.setImageResource(fontSwitchRes);
        resetRightHeadItemsLayout();
        listAdapter.setBigFont(isBigFont);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the width of each head cell that has a title setting to the current getHeadItemWidth,
     * keeping the right alignment and padding that buildHeadView used.
     */
    private void resetRightHeadItemsLayout() {
        int headItemWidth = getHeadItemWidth();
        PbLog.d(TAG, "resetRightHeadItemsLayout headItemWidth=" + headItemWidth);
        int i = 1;
        for (PbMyTitleSetting title : titleSettings) {
            String item = String.format("item%d", ++i);
            TextView itemTextView = headLayout.findViewById(getResources().getIdentifier(item,
                    "id", mActivity.getPackageName()));
            ViewGroup.LayoutParams params = itemTextView.getLayoutParams();
            params.width = headItemWidth;
            itemTextView.setLayoutParams(params);
            itemTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            itemTextView.setPadding(0, 0, 20, 0);
            // The sort arrow drawables are read and set back unchanged, so each cell keeps its
            // sort indicator across the width change.
            Drawable[] old = itemTextView.getCompoundDrawables();
            itemTextView.setCompoundDrawables(old[0], old[1], old[2], old[3]);
        }
    }

    /**
     * Creates a new adapter over displayList on every call and attaches it. The list view is only
     * looked up the first time.
     */
    private void setupAdapter() {
        if (listView == null) {
            listView = (PbTListView) contentView.findViewById(R.id.lv_pb_mystock_listview);
        }
        listAdapter = new PbTOfferSelfHQRightListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(),
                this, displayList, false, 50, getPageId(), mActivity);
        listView.setAdapter(listAdapter);
    }

    /**
     * Tracks which rows are visible and re-subscribes quotes when a scroll stops. It also hooks up
     * long clicks and pull-to-refresh, then sets up the head scroll view.
     */
    private void initListView() {
        setupAdapter();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Subscribing only at rest avoids sending a new subscription for every frame of a
                // scroll.
                if (scrollState == SCROLL_STATE_IDLE) {
                    subscribeHq(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (displayList == null || displayList.isEmpty()) {
                    return;
                }
                // When the list reports more rows than displayList holds, a header row is counted.
                // Example: first=0 and 10 visible gives start 0, end 9. First=5 and 10 visible
                // gives start 4, end 14.
                if (totalItemCount > displayList.size()) {
                    //加入头作为一条
                    if (firstVisibleItem <= 0) {
                        visibleStart = 0;
                        visibleEnd = visibleStart + visibleItemCount - 1;
                    } else {
                        visibleStart = firstVisibleItem - 1;
                        visibleEnd = visibleStart + visibleItemCount;
                    }
                } else {
                    visibleStart = firstVisibleItem;
                    visibleEnd = visibleStart + visibleItemCount;
                }
                // The end is clamped to itemCount so later loops stop at the last contract.
                if (visibleEnd > itemCount) {
                    visibleEnd = itemCount;
                }
            }
        });
        listView.setOnItemLongClickListener(this);
        listView.setonRefreshListener(refreshListener);
        // Clears the related list views before the head scroll view is registered again.
        listView.removeAllRelatedListView();

        if (selfListener != null) {
            selfListener.resetToPosSelf();
        }
        initHScrollView();
    }

    /**
     * Loads the index list from PbStockConfigBean only the first time, then fills the marquee and
     * updates it.
     */
    private void setupMarquee() {
        marqueeView = (PbMarqueeView) contentView.findViewById(R.id.ind_pb_mystock_marquee);
        if (indexList == null) {
            indexList = PbStockConfigBean.getInstance().getHSZhiShuArray();
        }
        marqueeView.initData(indexList);
        marqueeView.updateData();
    }

    private void refreshMarquee() {
        if (marqueeView != null) {
            marqueeView.updateData();
        }
    }

    /**
     * Applies theme colors by color id to the page background, the head bar, the list head, the
     * marquee and the download button. It then gives the fixed cell and every head cell the same
     * text color.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.rl_self_list, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.ind_pb_mystock_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_public_head_left, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.llayout_mystock_lv_head, "c_22_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.ind_pb_mystock_marquee, "c_22_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.tv_btn_download_self, "c_22_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_btn_download_self, "c_1_1");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.item1, "c_1_7");
        // Each lookup for item2 to item52 is cast and used directly, so headerView must already be
        // set by initHScrollView.
        for (int i = 1; i < 52; i++) {
            String item = String.format("item%d", i + 1);
            TextView view = (TextView) headerView.findViewById(getResources().getIdentifier(item,
                    "id", mActivity.getPackageName()));
            view.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }
    }


    /**
     * Writes the static field, so the value is shared with every other instance of this class.
     */
    public void setCurrentPropertyUsed(int currentStatus) {
        currentPropertyUsed = currentStatus;
    }

    /**
     * Dispatches head bar and empty-page clicks by view id. Search and add open stock search, the
     * setting icon opens the drawer, and the grid icon opens the multi-column page. The edit text
     * runs the edit command or cancels the sort, and download opens cloud sync.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_right_search || v.getId() == R.id.tv_btn_add_self) {
            PbBaiduMonitor.onEvent(mActivity, R.string.statis_id_self, R.string.statis_label_search_add_self);
            Intent intent = new Intent();
            intent.setClass(mActivity, PbStockSearchActivity.class);
            startActivity(intent);
            // Forces the next sort to recopy backupList, so contracts added through search are
            // part of the unsorted order.
            forceRefreshOptional = true;
        } else if (v.getId() == R.id.img_public_head_right_myhq_setting) {
            drawerLayout.openDrawer(Gravity.END);
        } else if (v.getId() == R.id.iv_switch_multi_column) {
            Intent intent = new Intent(getActivity(), MultiColumnSelfStockActivity.class);
            intent.putExtra("plateId", currentPlateId);
            startActivity(intent);
        } else if (v.getId() == R.id.img_public_head_right_update) {
            subscribeHq(false);
        } else if (v.getId() == mHeadTvEdit.getId()) {
            if (editEnabled) {
                Intent intent = new Intent();
                // Runs UI command 803001 through PbUIManager. The backup order is marked for
                // refresh, as with search.
                PbUICommand cmd = new PbUICommand(803001, mActivity,
                        intent, false);
                PbUIManager.getInstance().execUICommand(cmd);
                forceRefreshOptional = true;
            } else if (!editEnabled) {
                // Cancelling the sort also arms pendingAscending, so the next column click sorts
                // ascending instead of starting with descending.
                resetSortState();
                pendingAscending = true;
            }
        } else if (v.getId() == R.id.tv_btn_download_self) {
            PbBaiduMonitor.onEvent(mActivity, R.string.statis_id_self, R.string.statis_label_cloud_download);
            Intent intent = new Intent(mActivity, PbSelfSyncActivity.class);
            intent.putExtra("go_group_contracts", true);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Asks PbBindAccountManager for untriggered alerts and passes the result to the adapter
     * through findAlarm. It does nothing for a visitor without a token, without a cloud trade URL,
     * with an empty list, or while a query is still running.
     */
    private void queryUntriggerAlerts() {
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
            return;
        }
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
            return;
        }
        if (displayList == null || displayList.size() == 0) {
            return;
        }
        if (!alertQueryReady) {
            return;
        }
        alertQueryReady = false;
        PbBindAccountManager.getInstance().queryUnTriggerAlert(new OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> result) {
                if (result != null && listAdapter != null) {
                    listAdapter.findAlarm(result);
                }
                PbLog.d("QUERY_UNTRIGGER_ALERTS", " on alert query over");
                alertQueryReady = true;
            }

            @Override
            public void onQueryError(Throwable e) {
                if (e.getMessage() != null) {
                    PbLog.e(e.getMessage());
                }
                PbLog.d("QUERY_UNTRIGGER_ALERTS", " on alert query error");
                alertQueryReady = true;
            }
        });
    }

    //converts a value string with 万/亿 units to float
    private float parseAmount(String dataStr) {
        float multi = 1.0f;
        if (dataStr.contains("万")) {
            multi = 10000f;
            dataStr = dataStr.replace("万", "");
        } else if (dataStr.contains("亿")) {
            multi = 100000000f;
            dataStr = dataStr.replace("亿", "");
        } else if (dataStr.contains("%")) {
            dataStr = dataStr.replace("%", "");
        } else if (dataStr.contains("-")) {
            dataStr = dataStr.replace("-", "");
        }
        return PbSTD.StringToValue(dataStr) * multi;
    }

    /**
     * 刷新列表并显示引导
     */
    private void refreshListAndGuide() {
        loadSelfContracts();
        updateEmptyView();
        // The guide is only offered while the main activity's current page is 803000, the id
        // returned by getPageId.
        if (mActivity instanceof PbBaseMainActivity &&
                ((PbBaseMainActivity) mActivity).mCurrentPageID == 803000) {
            if (messageHandler != null) {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // itemCount is read when the delayed runnable runs, not when it is posted,
                        // so a group emptied in the meantime shows no guide.
                        if (itemCount > 0) {
                            showPopGuidePopByFunNo(12, "pb_self_guide_multi_column");
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * Returns false when the context is not valid or this guide type has been shown before. Type
     * 12 anchors the pop just below the multi-column icon, offset 6 dp on both axes. Other types
     * leave pop null, and it is passed to setShowed as it is.
     */
    protected boolean showPopGuidePopByFunNo(int type, String key) {
        if (!PbGuideConstants.isValidContext(this)) {
            return false;
        }
        if (PbGuideConstants.hasShowed(type)) {
            return false;
        }
        PbGuidePop pop = null;
        if (12 == type
                && multiColumnView != null) {
            pop = new PbGuidePop(getActivity(), key);
            Rect rect = new Rect();
            multiColumnView.getGlobalVisibleRect(rect);
            pop.showAtViewDownAlignLeft(
                    multiColumnView, rect,
                    PbViewTools.dip2px(mActivity, 6.0f),
                    -PbViewTools.dip2px(mActivity, 6.0f)
            );
        }
        return PbGuideConstants.setShowed(pop, type);
    }

    /**
     * Decides by the contract count stored for the group, not by displayList. A market filter that
     * empties the list still shows the list view.
     */
    private void updateEmptyView() {
        //显示添加下载导航栏
        if (PbNewSelfDataManager.getInstance().getSelfGroupContractCount(currentPlateId) == 0) {
            listView.setVisibility(View.GONE);
            addDownloadLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            addDownloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Updates itemCount, scrolls to the first row and redraws the list.
     */
    private void resetListSelection() {
        itemCount = displayList.size();
        listView.setSelection(0);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Rebinds list rows in place without a full notify. With all set, every row in the range is
     * rebound. Otherwise only rows whose market and contract match a pushed code are rebound.
     * Matched codes are removed from updateItems, so each code updates at most one row.
     */
    private void updateVisibleItems(ArrayList<PbCodeInfo> updateItems, boolean all) {
        if (updateItems == null && !all) {
            return;
        }
        itemCount = displayList.size();
        int start = visibleStart;
        int end = visibleEnd;
        int firstVisibleItem = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        int headItemCount = listView.getHeaderViewsCount();
        // With a header, the range comes from onScroll and one header slot is added once the list
        // has scrolled. Without a header, the range is widened to cover both the tracked range and
        // the list's actual first and last visible positions.
        if (headItemCount > 0) {
            if (firstVisibleItem != 0) {
                headItemCount = 1;
            }
        } else {
            start = Math.min(firstVisibleItem, visibleStart);
            end = Math.max(lastPosition, visibleEnd);
            headItemCount = 0;
        }
        for (int i = start; i < displayList.size() && i < end; i++) {
            PbNameTableItem codeInfo = displayList.get(i);//get all visible codeinfos
            if (codeInfo == null) {
                continue;
            }
            if (!all) {
                int ub = updateItems.size();
                //find the item to be refreshed
                for (int j = ub - 1; j >= 0; j--) {
                    PbCodeInfo siItem = updateItems.get(j);
                    if (siItem == null) {
                        continue;
                    }
                    if (siItem.MarketID == codeInfo.MarketID
                            && siItem.ContractID.equalsIgnoreCase(codeInfo.ContractID)) {
                        // The adapter position is turned into a child index. Example: header
                        // present, first visible 3, row 2 gives 2 + 1 - 3 = 0, the top child.
                        int visiblePos = i + headItemCount - firstVisibleItem;
                        // A row with a negative child index has no child view and is not rebound.
                        if (visiblePos >= 0) {
                            View view = listView.getChildAt(
                                    visiblePos);
                            listAdapter.getView(i, view, listView);
                        }
                        // Removing the matched code shortens the inner scan for later rows and
                        // leaves only unmatched codes in the caller's list.
                        updateItems.remove(j);//update once.
                        break;
                    }
                }
            } else {
                // Rows above the first child have no view and are skipped.
                int visiblePos = i + headItemCount - firstVisibleItem;
                if (visiblePos < 0) {
                    continue;
                }
                View view = listView.getChildAt(
                        visiblePos);
                listAdapter.getView(i, view, listView);
            }
        }
    }

    /**
     * 更新当前板块，刷新tab头
     */
    private void refreshGroupTabs() {
        ArrayList<Integer> plates = PbNewSelfDataManager.getInstance().getSelfGroupPlateIdList();
        if (plates != null) {
            // Example: three plates, groupIndex 2, and the third plate deleted so only two remain.
            // Index 2 is then out of range, so the first plate becomes current.
            if (groupIndex >= plates.size()) {
                groupIndex = 0;
            } else if (!PbNewSelfDataManager.getInstance().isSelfGroupExistByPlateId(currentPlateId)) {
                groupIndex = 0;
            } else if (plates.get(groupIndex) != currentPlateId) {
                groupIndex = 0;
            }
            currentPlateId = plates.get(groupIndex);
        }

        // The group setting button is found and wired only once, since this method runs on every
        // show.
        if (groupSettingButton == null) {
            groupSettingButton = contentView.findViewById(R.id.btn_self_group_setting);
            groupSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpToSelfEditPage(1);
                }
            });
        }
        ArrayList<String> groupNames = new ArrayList<>();
        if (plates != null) {
            for (int i = 0; i < plates.size(); i++) {
                groupNames.add(PbNewSelfDataManager.getInstance().getSelfGroupPlateNameByPlateId(plates.get(i)));
            }
            // The "+" entry sits at index plates.size(), which onGroupTabSelected treats as the
            // add-group tab.
            groupNames.add("+");
            PbTabLayout tabLayout = (PbTabLayout) contentView.findViewById(R.id.pb_self_groups_tab_layout);
            // The tab layout is rebuilt from groupNames, with groupIndex selected.
            tabLayout.addTabLayout(groupNames, R.layout.pb_self_fragment_group_tab_item,
                    (tab, index) -> onGroupTabSelected(plates, tab, index),
                    groupIndex, true
            );
        }

        updateGroupTabVisibility();
    }

    /**
     * Selecting the "+" tab starts adding a group and leaves the current group selected. The
     * listener refreshes the list or everything, depending on what changed. Any other tab switches
     * the plate and reloads and subscribes its contracts.
     */
    private void onGroupTabSelected(ArrayList<Integer> plates, TabLayout.Tab tab, int index) {
        if (index == plates.size()) {
            PbNewSelfUIManager.getInstance().addSelfGroup(mActivity, new PbOnSelfChangeListener() {
                @Override
                public void onSelfContractChange() {
                    refreshListAndGuide();
                    subscribeHq(false);
                }

                @Override
                public void onSelfGroupChange() {
                    refreshAllData();
                }
            });
        } else if (index < plates.size()) {
            groupIndex = index;
            currentPlateId = plates.get(index);
            refreshListAndGuide();
            subscribeHq(false);
        }
    }


    /**
     * 加载当前板块自选合约
     */
    private void loadSelfContracts() {

        if (selfCodes == null) {
            selfCodes = new ArrayList<>();
        } else {
            selfCodes.clear();
        }

        ArrayList<PbCodeInfo> selfs = PbNewSelfDataManager.getInstance().getSelfGroupContractList(currentPlateId);
        if (selfs != null && selfs.size() > 0) {
            selfCodes.addAll(selfs);
        }
        itemCount = selfCodes.size();
        displayList.clear();
        // The list was just rebuilt, so the next requestOptionalSorting must copy this fresh
        // unsorted order into backupList.
        forceRefreshOptional = true;
        boolean noHQData = false;
        for (int i = 0; i < itemCount; i++) {
            PbCodeInfo codeInfo = selfCodes.get(i);
            if (codeInfo == null) {
                continue;
            }
            PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
            if (item == null) {
                noHQData = true;
                // Codes that cannot be resolved are removed from the stored group, not only
                // skipped. noHQData then triggers a re-read further down.
                PbNewSelfDataManager.getInstance().removeContractInGroup(codeInfo, currentPlateId);
                continue;
            }
            switch (currentMarketType) {
                case 101:
                    if (PbDataTools.isStockZQ(item.MarketID, item.GroupFlag)) {
                        displayList.add(item);
                    }
                    break;
                case 102:
                    if (PbDataTools.isStockQH(item.MarketID, item.GroupFlag)
                            || PbDataTools.isStockGZQiQuan(item.MarketID, item.GroupFlag)
                            || PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                        displayList.add(item);
                    }
                    break;
                case 103:
                    if (PbDataTools.isStockQiQuan(item.MarketID)) {
                        displayList.add(item);
                    }
                    break;
                case 104:
                    if (PbDataTools.isStockXH(item.MarketID, item.GroupFlag)) {
                        displayList.add(item);
                    }
                    break;
                case 105:
                    if (PbDataTools.isStockGJSXH(item.MarketID, item.GroupFlag)) {
                        displayList.add(item);
                    }
                    break;
                case 106:
                    if (PbDataTools.isStockWH(item.MarketID, item.GroupFlag)) {
                        displayList.add(item);
                    }
                    break;
                default:
                    displayList.add(item);
                    break;
            }
        }
        // Reapplies an active sort to the reloaded list. Because forceRefreshOptional is set,
        // backupList first receives the unsorted order.
        if (sortMode != 12) {
            requestOptionalSorting();
        }
        // After removals, the group is read again so selfCodes and itemCount match what is now
        // stored.
        if (noHQData) {
            if (selfCodes == null) {
                selfCodes = new ArrayList<>();
            } else {
                selfCodes.clear();
            }
            selfs = PbNewSelfDataManager.getInstance().getSelfGroupContractList(currentPlateId);
            if (selfs != null && selfs.size() > 0) {
                selfCodes.addAll(selfs);
            }
            itemCount = selfCodes.size();
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 订阅可见合约的行情
     */
    private void subscribeHq(boolean needtrans) {
        PbJSONArray codes = new PbJSONArray();
        PbJSONObject codejs;
        String subscribeStr;
        if (!needtrans) {
            // At least 15 rows from visibleStart are covered. Example: start 4 and end 10 becomes
            // end 19.
            if (visibleEnd < visibleStart + 15) {
                visibleEnd = visibleStart + 15;
            }
            if (displayList == null) {
                displayList = new ArrayList<>();
            }
            for (int i = visibleStart; i < displayList.size() && i < visibleEnd; i++) {
                PbNameTableItem item = displayList.get(i);
                if (item == null) {
                    continue;
                }
                // For the three option kinds, the underlying contract named in OptionRecord is
                // also subscribed, but only when its quote data is already held by
                // PbHQDataManager.
                if (PbDataTools.isStockQiQuan(item.MarketID)
                        || PbDataTools.isStockGZQiQuan(item.MarketID, item.GroupFlag)
                        || PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                    PbStockRecord stockRecord = new PbStockRecord();
                    boolean found = PbHQDataManager.getInstance().getHQData(stockRecord, item.MarketID,
                            item.ContractID, item.GroupFlag);
                    if (found && stockRecord.OptionRecord != null) {
                        PbStockRecord stockRecord2 = new PbStockRecord();
                        boolean find2 = PbHQDataManager.getInstance().getHQData(stockRecord2,
                                stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, 0);
                        if (find2) {
                            codejs = new PbJSONObject();
                            codejs.put("2",
                                    PbSTD.IntToString(stockRecord2.MarketID), false);
                            codejs.put("3", stockRecord2.ContractID,
                                    false);
                            codes.add(codejs.getString());
                        }
                    }
                }
                codejs = new PbJSONObject();
                codejs.put("2", PbSTD.IntToString(item.MarketID),
                        false);
                codejs.put("3", item.ContractID, false);
                codes.add(codejs.getString());
            }
        }

        // Key "1" holds the code list as a JSON string and key "5" the field list. The page id is
        // passed as both request arguments.
        PbJSONObject jSubData = new PbJSONObject();
        jSubData.put("1", codes.getString(), true);
        jSubData.put("5", getSubscribeFields(), true);
        subscribeStr = jSubData.toJSONString();
        PbHQController.getInstance().HQSubscribe(getPageId(), getPageId(),
                0, subscribeStr);
    }

    //get specified titlesettings fields to subscribe.
    private String getSubscribeFields() {
        if (titleSettings == null) {
            titleSettings = PbNewSelfDataManager.getInstance().getTitleSettingArray_DZ();
        }
        ArrayList<String> fields = new ArrayList<>();
        for (PbMyTitleSetting setting : titleSettings) {
            fields.add(setting.id);
        }
        return PbViewTools.getHQSubscribeFieldNoArray(fields);
    }

    /**
     * 长按
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (displayList.size() >= 1) { //移出头
            position = position - 1;
        }
        longClickPosition = position;
        // Positions past the end of displayList open no menu, but the click still counts as
        // handled.
        if (position < displayList.size()) {
            PbNameTableItem item = displayList.get(position);
            PbCodeInfo codeInfo = new PbCodeInfo(item.MarketID,
                    item.ContractID, item.ExchContractID,
                    item.GroupOffset, item.ContractName, item.GroupFlag);
            processItemLongClickMenu(codeInfo);
        }
        return true;
    }

    /**
     * The menu window is created once and reused. Later calls only change its contract and plate.
     * Its change listener reloads the list for contract changes and everything for group changes.
     */
    public void processItemLongClickMenu(PbCodeInfo codeInfo) {
        if (contractMenu == null) {
            contractMenu = new PbContractMenuWindow(mActivity, mPagerId, codeInfo, true, currentPlateId);
            contractMenu.setOutsideTouchable(true);
            contractMenu.setOnSelfChangeListener(new PbOnSelfChangeListener() {
                @Override
                public void onSelfContractChange() {
                    refreshListAndGuide();
                    subscribeHq(false);
                }

                @Override
                public void onSelfGroupChange() {
                    refreshAllData();
                }
            });
            // Dismissing the quick trade part of the menu puts this page's handler back on top.
            contractMenu.setOnQuickTradeDismissListener(new reOnDismissListener());
        } else {
            contractMenu.updateContract(codeInfo, currentPlateId);
        }
        contractMenu.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    //pb horizon scroll view interfaces.

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType st) {
        if (st == PbObserverCHScrollView.ScrollType.IDLE) {
            super.regHandler();
        } else {
            super.unRegHandler();
        }
    }

    /**
     * The right arrow only returns when there are more than three columns to scroll to.
     */
    @Override
    public void onScrollToLeftEdge() {
        leftArrow.setVisibility(View.INVISIBLE);
        if (titleSettings != null && titleSettings.size() > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollToRightEdge() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToMiddle() {
        leftArrow.setVisibility(View.VISIBLE);
        if (titleSettings != null && titleSettings.size() > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStoped() {
    }

    /**
     * Hides the group tab bar only when the saved hide-title preference is on and there is one
     * group or no plate list. In every other case the bar is shown.
     */
    private void updateGroupTabVisibility() {
        boolean hideTitle = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "PREF_KEY_SELF_ONE_GROUP_HIDE_TITLE", false);
        ViewGroup tabLayout = (ViewGroup) contentView.findViewById(R.id.prl_self_group_tab);
        ArrayList<Integer> plates = PbNewSelfDataManager.getInstance().getSelfGroupPlateIdList();
        if (tabLayout != null) {
            if (hideTitle && (plates == null || plates.size() == 1)) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //cloud self listener

    @Override
    public void onSelfUploadSuccess() {

    }

    @Override
    public void onSelfUploadFail() {

    }

    /**
     * Called after the startup quote query completes, so row count and position are reset.
     */
    @Override
    public void onAllDataReturned() {
        resetListSelection();
    }

    /**
     * Re-subscribes the visible range. sortFieldById and resetSortState call this because the rows
     * in that range change.
     */
    @Override
    public void requestHqPush() {
        subscribeHq(false);
    }

    /**
     * After a cloud download, the group tabs, the list and the subscription are all rebuilt.
     */
    @Override
    public void onSelfDownloadSuccess() {
        PbSingleToast.makeText(mActivity, "成功从云端同步自选合约", Toast.LENGTH_LONG).show();
        refreshGroupTabs();
        refreshListAndGuide();
        subscribeHq(false);
    }

    @Override
    public void onSelfDownloadFail() {
        PbSingleToast.makeText(mActivity, "下载自选合约失败", Toast.LENGTH_LONG).show();
    }

    /**
     * The activity is cast to PbBaseActivity to show its expiry dialog.
     */
    @Override
    public void onSelfAuthExpire() {
        ((PbBaseActivity) mActivity).showAuthExpireDialog();
    }

    @Override
    public void onSelfDownloadSuccessNoData() {
        PbSingleToast.makeText(mActivity, "云端为空", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLastUploadTimeGet(String date, String time) {

    }

    //menu window actions
    @Override
    public void onMenuItemClick(int menuid) {
    }

    /**
     * Cycles one column through descending, ascending and unsorted, and clears the arrows of every
     * other column. Trace: an unsorted column becomes pending (4), then 4 >> 1 = 2 gives
     * descending. The next click gives 2 >> 1 = 1, ascending. The click after that gives 1 >> 1 =
     * 0, unsorted, and resetSortState runs.
     */
    public void sortFieldById(int id, TextView sview) {

        for (int i = 0; i < headViews.length; i++) {
            if (id != i) {
                sortStates[i] = SORT_NONE;
                setDownClickDrawable(headViews[i]);
            }
        }
        //not sorted, then set to pending
        if (sortStates[id] == SORT_NONE) {
            sortStates[id] = SORT_PENDING;
            setDrawable(R.drawable.pb_list_down_clickable_icon, sview);
        }
        // This shift is what advances the cycle. A pending state never survives the method.
        sortStates[id] = sortStates[id] >> 1;

        // After a cancel-sort click, the next column click goes straight to ascending.
        if (pendingAscending) {
            sortStates[id] = SORT_ASC;
            pendingAscending = false;
        }

        // 升序
        if (sortStates[id] == SORT_ASC) {
            setDrawable(R.drawable.pb_zx_img_zdf, sview);
            sortedView = sview;
            editEnabled = false;
            mHeadTvEdit.setText("取消排序");
            sortMode = 13;
            currentPropertyUsed = 10;

            currentSortField = fieldIds[id];
            isZXUPDOWN = true;
            requestOptionalSorting();
            listAdapter.notifyDataSetChanged();
            requestHqPush();
        } else if (sortStates[id] == SORT_DESC) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, sview);
            sortedView = sview;
            editEnabled = false;
            mHeadTvEdit.setText("取消排序");
            sortMode = 14;
            currentPropertyUsed = 11;
            isZXUPDOWN = true;
            currentSortField = fieldIds[id];
            requestOptionalSorting();
            listAdapter.notifyDataSetChanged();
            requestHqPush();
        } else if (sortStates[id] == SORT_NONE) {
            resetSortState();
        }
    }

    //reset sort state and restore the unsorted list
    private void resetSortState() {
        editEnabled = true;
        mHeadTvEdit.setText("编辑");
        if (sortedView != null) {
            setDrawable(R.drawable.pb_list_down_clickable_icon, sortedView);
        }
        isZXUPDOWN = false;
        sortMode = 12;
        currentPropertyUsed = 12;
        if (backupList != null) {
            displayList.clear();
            displayList.addAll(backupList);
            listAdapter.notifyDataSetChanged();
        }
        requestHqPush();
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
     * first. Without bounds, the arrow would not show. It replaces all four drawables of the view.
     */
    public void setDrawable(int imgid, TextView tview) {
        Drawable drawable = getActivity().getResources().getDrawable(imgid);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tview.setCompoundDrawables(null, null, drawable, null);
    }
    //add relatelistview's and horizontal scrollview to main list.

    @Override
    public void addHViews(PbCHScrollView hScrollView) {
        // Links a row's horizontal scroll view with the list through the activity. Observer scroll
        // views also report their scroll state to this fragment.
        selfListener.addSelfHViews(hScrollView, listView);
        if (hScrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) hScrollView).setOnScrollStopListner(this);
        }
    }

    /**
     * Keeps backupList as the unsorted order, then sorts displayList in place by the current field
     * and direction. Both the backup refresh and the sort read the current sortMode and
     * currentSortField, so those must be set before calling.
     */
    public void requestOptionalSorting() {
        if (backupList == null) {
            backupList = new ArrayList<>();
        }
        // A size mismatch means contracts were added or removed since the last backup, so the
        // backup is refreshed even without the force flag.
        if (backupList.size() != displayList.size() || forceRefreshOptional) {
            backupList.clear();
            backupList.addAll(displayList);
            forceRefreshOptional = false;
        }
        if (sortMode == 12) {
            return;
        }
        // Each comparison fetches fresh quote records for both contracts from PbHQDataManager, so
        // one sort makes about n log n lookups.
        Collections.sort(displayList, (l, r) -> {

            int result = 0;
            PbStockRecord record1, stockRecord3;
            record1 = new PbStockRecord();
            stockRecord3 = new PbStockRecord();
            // For the three option kinds, a second record of the same contract with group flag 0
            // is also fetched. Field formatting receives it as its extra argument.
            if (PbDataTools.isStockQiQuan(l.MarketID)
                    || PbDataTools.isStockGZQiQuan(l.MarketID, l.GroupFlag)
                    || PbDataTools.isStockQHQiQuan(l.MarketID, l.GroupFlag)) {
                PbHQDataManager.getInstance().getHQData(record1, l.MarketID,
                        l.ContractID, l.GroupFlag);
                PbHQDataManager.getInstance().getHQData(stockRecord3,
                        l.MarketID, l.ContractID, 0);
            } else {
                PbHQDataManager.getInstance().getHQData(record1, l.MarketID,
                        l.ContractID, l.GroupFlag);
            }

            PbStockRecord record2, stockRecord4;
            record2 = new PbStockRecord();
            stockRecord4 = new PbStockRecord();
            if (PbDataTools.isStockQiQuan(r.MarketID)
                    || PbDataTools.isStockGZQiQuan(r.MarketID, r.GroupFlag)
                    || PbDataTools.isStockQHQiQuan(r.MarketID, r.GroupFlag)) {
                PbHQDataManager.getInstance().getHQData(record2, r.MarketID,
                        r.ContractID, r.GroupFlag);
                PbHQDataManager.getInstance().getHQData(stockRecord4,
                        r.MarketID, r.ContractID, 0);
            } else {
                PbHQDataManager.getInstance().getHQData(record2, r.MarketID,
                        r.ContractID, r.GroupFlag);
            }
            float f1, f2;
            switch (currentSortField) {
                case 1:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 1, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 1, stockRecord4));
                    // Ascending (sortMode 13) returns 1 when the left value is larger, -1 when it
                    // is smaller and 0 when equal. Any other sortMode reverses the signs.
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 2:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 2, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 2, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 3:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 3, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 3, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 4:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 4, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 4, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 5:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 5));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 5));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 6:
                    // This field is parsed as a long, so large whole numbers compare exactly
                    // rather than as floats.
                    long l1 = PbSTD.StringToLong(
                            PbViewTools.getStringByFieldID(record1, 6));
                    long l2 = PbSTD.StringToLong(
                            PbViewTools.getStringByFieldID(record2, 6));
                    if (sortMode == 13) {
                        if (l1 > l2)
                            result = 1;
                        else if (l1 != l2)
                            result = -1;
                    } else {
                        if (l1 > l2)
                            result = -1;
                        else if (l1 != l2)
                            result = 1;
                    }
                    return result;
                case 7:
                    // This field compares the raw amount from the quote record, not formatted
                    // text. A record without HQRecord counts as 0.
                    double amount1 = 0;
                    double amount2 = 0;
                    if (record1.HQRecord != null) {
                        amount1 = record1.HQRecord.amount;
                    }
                    if (record2.HQRecord != null) {
                        amount2 = record2.HQRecord.amount;
                    }
                    if (sortMode == 13) {
                        if (amount1 > amount2)
                            result = 1;
                        else if (amount1 != amount2)
                            result = -1;
                    } else {
                        if (amount1 > amount2)
                            result = -1;
                        else if (amount1 != amount2)
                            result = 1;
                    }
                    return result;
                case 8:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 8));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 8));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 14:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 14, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 14, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 15:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 15, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 15, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 16:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 16, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 16, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 17:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 17));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 17));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 18:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 18, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 18, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 23:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 24).replaceAll("%", ""));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 24).replaceAll("%", ""));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 25:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 25, stockRecord3).replace("%", ""));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 25, stockRecord4).replace("%", ""));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 27:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 27, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 27, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 31:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 31));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 31));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 60:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 60));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 60));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 61:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 61));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 61));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 62:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 62, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 62, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 72:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 72));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 72));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 73:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 73));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 73));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 75:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 75, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 75, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 80:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 80, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 80, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 83:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 83, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 83, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 163:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 163, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 163, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 300:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 300, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 300, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 301:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 301, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 301, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 302:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 302, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 302, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 303:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 303, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 303, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 304:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 304, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 304, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 305:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 305));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 305));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 306:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 306));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 306));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 307:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 307, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 307, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 308:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 308, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 308, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 314:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 314, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 314, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 315:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 315, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 315, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 316:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 316, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 316, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 317:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 317, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 317, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 318:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 318, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 318, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 319:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 319, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 319, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 320:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 320, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 320, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                case 400:
                    f1 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record1, 400, stockRecord3));
                    f2 = PbSTD.StringToValue(
                            PbViewTools.getStringByFieldID(record2, 400, stockRecord4));
                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
                default:
                    //values with unit suffixes are converted before comparing
                    f1 = parseAmount(PbViewTools.getStringByFieldID(record1,
                            currentSortField, stockRecord3));

                    f2 = parseAmount(PbViewTools.getStringByFieldID(record2,
                            currentSortField, stockRecord4));

                    if (sortMode == 13) {
                        if (f1 > f2)
                            result = 1;
                        else if (f1 != f2)
                            result = -1;
                    } else {
                        if (f1 > f2)
                            result = -1;
                        else if (f1 != f2)
                            result = 1;
                    }
                    return result;
            }
        });
    }

    /**
     * The activity must implement PbOnSelfFragmentListener, or attaching throws a
     * ClassCastException naming the activity. The theme receiver listens locally for the
     * change-theme action.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            selfListener = (PbOnSelfFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PbOnSelfFragmentListener");
        }
        themeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(themeReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the receiver registered in onAttach and drops it.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(themeReceiver);
        themeReceiver = null;
    }

    /**
     * Page id 803000 is used for subscriptions, UI listener lookup, the adapter and the guide
     * check. Subclasses can return their own.
     */
    protected int getPageId() {
        return 803000;
    }

    /**
     * Reapplies theme colors to the whole view tree. It recreates the adapter so rows use the new
     * colors, and keeps the first visible position across the swap. It queries alerts again so the
     * new adapter gets them through findAlarm, then updates the drawer and the menu.
     */
    @Override
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup) contentView);
        applyThemeColors();
        int oldSelection = 0;
        if (listView != null) {
            oldSelection = listView.getFirstVisiblePosition();
        }
        PbLog.d("PBTHEMECHAGE", "old selection:" + oldSelection);
        setupAdapter();
        queryUntriggerAlerts();
        if (listView != null) {
            listView.initPullViewColors();
            listView.setSelection(oldSelection);
        }
        settingMenuDrawer.onThemeChanged();
        if (contractMenu != null) {
            contractMenu.onThemeChanged();
        }
    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> list, int reqNo) {
    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> list, int reqNo) {
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> list, int reqNo) {
    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> list, int reqNo) {
    }

    //on menu window dismissed, register this page's handler again
    class reOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Restores this page's id and handler, makes the page top in PbUIManager and registers
            // the handler with its UI listener, when one exists.
            mPagerId = getPageId();
            mBaseHandler = messageHandler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener listener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (listener != null) {
                listener.regHandler(mBaseHandler);
            }
        }
    }
}
