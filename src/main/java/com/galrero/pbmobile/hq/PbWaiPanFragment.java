/*
 * Shows a quote list for a set of markets picked through tabs, built from each market's menu rules
 * into named contract groups kept in the static mChildDataMap. mDatas holds the rows on screen:
 * one group, or every group joined in menu order, and the adapter reads that same list. Only the
 * index window [mFirstIndex, mLastIndex), kept current by onScroll, is subscribed for quote
 * pushes, and push callbacks repaint matching rows in place through adapter.getView. Header
 * columns come from the title settings and act as sort buttons that cycle through down, up and
 * unsorted; a sort sends a general-data request, and its reply replaces mDatas. mHandler also
 * handles order replies for quick-trade requests and passes the order number on to the auto-cancel
 * queue.
 */
package com.galrero.pbmobile.hq;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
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
 * Acts as the list scroll listener, the long-click handler, the header scroll observer and the
 * title-click receiver, so one object tracks the visible window and the column scroll state.
 */
public class PbWaiPanFragment extends PbHQBaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener, OnMineHQTitleClickListener, PbAutoRefreshHqWithNetworkInter {

    /**
     * Value held in mChosedGroup and mCurrentItem when every group is selected; in that case
     * mDatas is the concatenation of all mChildDataMap values in insertion order.
     */
    public static final String ALLINDEX = "全部";

    public static final int DATA_METHOD_ONE_TIME = 0;
    public static final int DATA_METHOD_AGAIN = 1;

    private static final int SORT_FIELD_NONE = 0;
    private static final int SORT_FIELD_FIRST = 1;

    public static final int OTHER_INDEX = 1;

    public static final int ZLHY_INDEX = 0;

    private static final String LOG_TAG = "PbWaiPanFragment";

    private static final int DEFAULT_PAGE_SIZE = 15;

    /**
     * Maps a menu title to its contracts. buildDataForMarket clears and refills it on every call.
     * Because it is static, all instances of this fragment share it. The LinkedHashMap keeps menu
     * order, so joined lists follow the menu, and getHQTableItemMap returns this same map.
     */
    public static LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;

    private TextView[] mSortViews;
    private PbCodeInfo mSelectedCode;
    private String[] mTitleNames;// 标题文字数组
    private int[] mTitleWidths;// 标题按钮宽度
    private ImageView mLeftArrow;
    private ImageView mRightArrow;

    String mSubscribeFields;

    private View mRootView;
    /**
     * Start and end of the half-open window of mDatas indices that subscribeHq subscribes and the
     * push handlers repaint. Before the first scroll it covers 0 to 20 (page size 15 plus 5).
     */
    private int mFirstIndex = 0;
    private int mLastIndex = DEFAULT_PAGE_SIZE + 5;
    private int mTotalCount = 0; // 添加的数据总数
    public int mCurrentPosition = 0;
    public Boolean mExpandedBoolean = false;
    public int mExpandedItem;
    /**
     * Slot 0 holds the id of the last subscription and slot 1 the id of the last sort request;
     * onHQDataAllReturn acts only on a reply whose id equals slot 1. initData allocates it.
     */
    public int[] mRequestCode;

    /**
     * createAdapter hands this same list to the adapter, so clear and addAll followed by
     * notifyDataSetChanged change the list without building a new adapter.
     */
    public ArrayList<PbNameTableItem> mDatas;

    // 左边标题View导航属性
    private PbTabLayout mTabLayout;
    private ArrayList<String> mGroupNames;
    private ArrayList<PbCUserMarket> mMarketList;
    private ArrayList<PbNameTableItem> mTempDatas;

    // 右边标题View的导航属性
    private ArrayList<PbMyTitleSetting> mTitleSettings;
    private DisplayMetrics mScreenMetrics;
    private LinearLayout mHeadLayout;
    private PbTListView mListView;
    private PbTOfferHQRightListAdapter mAdapter;
    private PbCHScrollView mHeadScrollView;
    private View mHeadView;
    protected List<PbCHScrollView> mQHHSVList = null;
    private ImageView mFontSwitch;
    private boolean mInitialized = false;

    /**
     * Set whenever the row set switches to a new group or market; refreshListView consumes it once
     * by scrolling to the top.
     */
    private boolean mResetScroll = false;

    // 每个字段的排序状态 0=未排序 1＝上排序 2=下排序 4＝清零排序过程
    private int SORT_NONE = 0;
    private int SORT_UP = 1;
    private int SORT_DOWN = 2;
    /**
     * sortFieldById turns SORT_NONE into this value and then shifts the state right by one on
     * every click. From 0 it becomes 4 and then 2 (down). From 2 it becomes 1 (up), and from 1 it
     * becomes 0 (unsorted), so repeated clicks cycle down, up, off.
     */
    private int SORT_STATE_CLEAR = 4;

    private int[] mFieldIds = new int[] {
            29,
            61,
            62,
            47,
            40,
            42,
            41,
            43,
            35,
            39,
            63,
            33,
            26,
            27,
            28,
            24
    };
    /**
     * Both arrays have 18 slots only until setupRightHeads replaces them with arrays sized to the
     * title settings. mSortTypes[i] is the rank field sent when column i is sorted, and
     * mSortStates[i] is that column's state.
     */
    private int[] mSortTypes = new int[18];
    // 0-不排序 1-上排序 2-下排序
    private int[] mSortStates = new int[18];

/****** Begin 处理标题设置返回 ******/
    private boolean mPendingTitleProc = false;

// 我的行情进来的相关属性
    private boolean mFromMyHQ = false;

    /**
     * Set by setFromMyHQ; setMineHQMenuName forwards the current group name to it only while
     * mFromMyHQ is true.
     */
    private PbWoDeHangQingFragment mMyHQFragment = null;
/****** End 处理标题设置返回 ******/

    public PbHandler mHandler=new PbHandler(){
        @Override
        public void handleMessage(Message msg) {
            // When preHandleMessage returns false the message is dropped before any case runs.
            boolean bRet = preHandleMessage(msg);
            if(!bRet){
                return;
            }
            switch(msg.what){
                // Reply bundle: the request id, function number, error code and a JSON body; an
                // empty or missing body ends the case.
                case 1000:
                {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }

                    int requestID = bundle.getInt("requestNO");
                    int functionNo = bundle.getInt("functionNO");
                    Long errorNo = bundle.getLong("errorCode");
                    int pages = bundle.getInt("size");
                    JSONObject jData = (JSONObject) bundle.getSerializable("jData");

                    if (jData == null || jData.isEmpty()) {
                        break;
                    }

                    PbLog.e("handleMessage", jData.toJSONString());
                    // Only replies with function 6021 whose request id the quick-trade manager
                    // registered are handled here; every other reply under this case falls through
                    // to break.
                    if (functionNo == 6021 &&
                            PbQuickTradeManager.getInstance().containsReq(requestID)) {
                        // Removing the id means a repeated reply with the same id no longer
                        // matches containsReq and is ignored.
                        PbRequestItem item = PbQuickTradeManager.getInstance().removeReq(requestID);
                        if (item == null) return;
                        String loginType = item.mLoginType;
                        // A negative error code shows a dialog with the message under key "2" and
                        // stops; nothing goes to the cancel queue.
                        if (errorNo < 0) {
                            String result = jData.getAsString("2");
                            new PbAlertDialog(mActivity).builder()
                                    .setTitle("委托").setMsg(result).setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", v -> {})
                                    .show();
                            break;
                        }

                        // Stays empty when the reply has no data array, yet the toast and the
                        // cancel-queue entry still go out with the empty id.
                        String entrustId = "";
                        JSONArray array = (JSONArray) jData.get("data");
                        if (array != null && array.size() > 0) {
                            JSONObject data = (JSONObject) array.get(0);
                            if (data != null) {
                                entrustId = data.getAsString("65");
                            }
                        }

                        String resultText = String.format("委托编号：%s", entrustId);
                        Toast.makeText(mActivity, resultText, Toast.LENGTH_SHORT).show();

                        // The order number, a zero time, the login type and the isKJFS flag from
                        // the stored request go into the entry for the auto-cancel manager, which
                        // first gets this page's owner and receiver.
                        PbEntrustNum entrustNum = new PbEntrustNum();
                        entrustNum.wtbh = entrustId;
                        entrustNum.time = 0;
                        entrustNum.loginType = loginType;
                        entrustNum.isKJFS = item.isKJFS;

                        PbAutoCancelTransactionManager manager = PbAutoCancelTransactionManager.getInstance();
                        manager.setOwnerAndReceiver(mOwner, mReceiver);
                        manager.emmitToCancelQueue(entrustNum);
                    }

                    break;
                }
                // These message codes are accepted and ignored.
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                    break;
                // Any other code closes the progress view and redraws the list from mDatas.
                default:
                    closeProgress();
                    refreshListView();
                    break;
            }
        }

    };

    /**
     * Pull-to-refresh resubscribes with mSubscribeFields; when that is null, subscribeHq builds
     * the request from the current window instead.
     */
    private PbTListView.OnRefreshListener mRefreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            subscribeHq(mSubscribeFields);
            mAdapter.notifyDataSetChanged();
            mListView.onRefreshComplete();
        }
    };

    // 响应行情推送的回调。用于快速响应行情的变化，加快用户的响应。
    @Override
    protected void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeList, int pageType, int flag,
                                           int count, JSONObject jsonObject) {
        closeProgress();
        // Nothing can be repainted before the list and its data exist.
        if (mListView == null  || mDatas == null) return;

        if (codeList != null) {
            // With header views, only the loaded window is scanned. Without them, the scan covers
            // the union of the visible range and the loaded window, for example visible 3 to 12
            // and loaded 5 to 20 give 3 to 20.
            int start = mFirstIndex;
            int last = mLastIndex;
            int firstVisible = mListView.getFirstVisiblePosition();
            int lastVisible = mListView.getLastVisiblePosition();
            int headerOffset = mListView.getHeaderViewsCount();
            if (headerOffset > 0) {
                // 只能单独计算主画面
                if (firstVisible != 0) {
                    headerOffset = 1;
                }
            }
            else {
                // 需要更最大范围计算暂时显示
                start = Math.min(firstVisible, mFirstIndex);
                last = Math.max(lastVisible, mLastIndex);
                headerOffset = 0;
            }
            for (int i = start; i < mDatas.size() && i < last; i++) {
                PbNameTableItem nameTableItem = mDatas.get(i);
                if (nameTableItem != null) {
                    // Walks the pushed codes from the end so that removing index j leaves the
                    // entries still to be checked in place. A matched code is removed, so each
                    // pushed code repaints at most one row, the first match in the window.
                    for (int j = codeList.size() - 1; j >= 0; j--) {
                        PbCodeInfo codeInfo = codeList.get(j);
                        if (codeInfo != null && codeInfo.MarketID == nameTableItem.MarketID &&
                                codeInfo.ContractID.equalsIgnoreCase(nameTableItem.ContractID)) {
                            // Turns a data index into a child index of the visible list. With a
                            // header and firstVisible 0, the offset is the header count, so data 0
                            // goes to child 1. When scrolled, the offset is 1, so firstVisible 5
                            // and data 4 give 4 + 1 - 5 = child 0. A row with a negative result is
                            // not repainted.
                            int realIndex = i + headerOffset - firstVisible;
                            if (realIndex >= 0) {
                                View childView = mListView.getChildAt(realIndex);
                                // Passing the on-screen child as the convert view lets the adapter
                                // rebind that row directly without a full notifyDataSetChanged.
                                // When realIndex is past the last child, getChildAt returns null
                                // and the view built is not shown.
                                mAdapter.getView(i, childView, mListView);
                            }

                            codeList.remove(j);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onHQDataAllReturn(int pageType, int subPageType, int srcFlag, int moduleId, int requestID,
                                     int functionNo, long errorNo, int pages, int totalSize,
                                     JSONObject jsonObject) {
        // An empty reply body is ignored.
        if (jsonObject == null || (jsonObject != null && jsonObject.isEmpty())) return;

        PbLog.e("handleMessage", jsonObject.toJSONString());
        // Accepts only the reply to the latest sort request (function 30); replies to earlier sort
        // requests carry other ids and are dropped.
        if (mRequestCode[1] == requestID && functionNo == 30) {
            // A null parse result keeps the old rows but still redraws and resubscribes.
            ArrayList<PbNameTableItem> stocks = parseSortStockData(jsonObject);
            if (stocks != null) {
                mDatas.clear();
                mDatas.addAll(stocks);
            }

            if (mAdapter == null) {
                createAdapter();
            }
            mAdapter.notifyDataSetChanged();

            // The row order has changed, so the subscription is rebuilt from the window over the
            // new order.
            subscribeHq(null);
        }
    }

    @Override
    protected void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data) {
        closeProgress();
        // Topic 17 repaints every loaded row in the window, whatever contract the push carried.
        if (topic == 17) {
            // Rows are matched only by position in the window, since this path reads no contract
            // from data.
            if (mListView == null  || mDatas == null) return;

            int start = mFirstIndex;
            int last = mLastIndex;
            int firstVisible = mListView.getFirstVisiblePosition();
            int lastVisible = mListView.getLastVisiblePosition();
            int headerOffset = mListView.getHeaderViewsCount();
            if (headerOffset > 0) {
                // 只能单独计算主画面
                if (firstVisible != 0) {
                    headerOffset = 1;
                }
            }
            else {
                // 需要更最大范围计算暂时显示
                start = Math.min(firstVisible, mFirstIndex);
                last = Math.max(lastVisible, mLastIndex);
                headerOffset = 0;
            }

            for (int i = start; i < mDatas.size() && i < last; i++) {
                PbNameTableItem nameTableItem = mDatas.get(i);
                if (nameTableItem != null) {
                    // Same index mapping as in onHQQuotationPushResult; rows scrolled above the
                    // first visible position give a negative index and are skipped.
                    int realIndex = i + headerOffset - firstVisible;
                    if (realIndex < 0) {
                        continue;
                    }
                    View childView = mListView.getChildAt(realIndex);
                    mAdapter.getView(i, childView, mListView);
                }
            }
        }
    }

    /**
     * Builds the page view tree. initHeadViews must run before applyThemeColors, because it sets
     * mHeadView, which applyThemeColors reads.
     */
    @Override
    public void addChildView() {
        mRootView = View.inflate(mActivity, R.layout.pb_hq_qihuo_fragment, null);

        mTabLayout = mRootView.findViewById(R.id.pb_tabs_layout);
        mScreenMetrics = PbViewTools.getScreenSize(mActivity);

        mListView = mRootView.findViewById(R.id.listView_right);
        mLeftArrow = mRootView.findViewById(R.id.pb_market_left_arrow);
        mRightArrow = mRootView.findViewById(R.id.pb_market_right_arrow);
        mHeadLayout = mRootView.findViewById(R.id.hv_head);

        mListView.setOnScrollListener((AbsListView.OnScrollListener) this);
        mListView.setOnItemLongClickListener(this);

        // Clears any list views linked to this list before the header scroll view is registered
        // again in initHeadViews.
        mListView.removeAllRelatedListView();

        initHeadViews();

        applyThemeColors();

        mflContent.addView(mRootView);
    }

    /**
     * Sizes the header: item1 gets getHeadWidth of the screen width, and item2 through item18 each
     * get two ninths of it, for example 240 px on a 1080 px screen. The loop index i from 1 to 17
     * maps to ids item2 to item18.
     */
    private void initHeadViews() {
        mHeadScrollView = mRootView.findViewById(R.id.horizontalScrollView_qh);
        mHeadView = mRootView.findViewById(R.id.hv_head);

        int screenWidth = PbViewTools.getScreenSize(mActivity).widthPixels;
        View title1 = mRootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams title1LayoutParams = title1.getLayoutParams();
        title1LayoutParams.width = getHeadWidth(screenWidth);
        title1.setLayoutParams(title1LayoutParams);

        initFontSwitch(getSwitchFontViewWidth(screenWidth));

        for (int i = 1; i < 18; i++) {
            String resID = String.format("item%d", i + 1);
            View head = mHeadView.findViewById(
                    getResources().getIdentifier(resID, "id", mActivity.getPackageName()));
            ViewGroup.LayoutParams layoutParams = head.getLayoutParams();
            layoutParams.width = screenWidth * 2 / 9;
            head.setLayoutParams(layoutParams);
        }
        // Clearing first leaves the header scroll view as the only registered horizontal view; row
        // scroll views join later through addHViews.
        mListener.clearHScrollView();
        mListener.addHScrollView(mHeadScrollView);

        mListView.setonRefreshListener(mRefreshListener);
    }

    /**
     * The icon shows the current global big-font flag. A click flips that global flag and applies
     * it to the header layout and the adapter at once.
     */
    private void initFontSwitch(int width) {
        mFontSwitch = mRootView.findViewById(R.id.font_switch);
        int resourceId = R.drawable.pb_hq_list_normal_font;
        if(PbGlobalData.getInstance().isHQListBigFont()) {
            resourceId = R.drawable.pb_hq_list_big_font;
        }
        mFontSwitch.setImageResource(resourceId);

        mFontSwitch.getLayoutParams().width = width;
        mFontSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hqListBigFont = PbGlobalData.getInstance().isHQListBigFont();
                hqListBigFont = !hqListBigFont;

                PbGlobalData.getInstance().setHQListBigFont(hqListBigFont);

                applyFontSize(hqListBigFont);
            }
        });

    }
    /**
     * Brings the list in line with a font flag changed elsewhere while the page was hidden; it
     * does nothing before an adapter exists or when the adapter already matches.
     */
    private void syncBigFont() {
        if (mAdapter == null) return;

        boolean hqListBigFont = PbGlobalData.getInstance().isHQListBigFont();
        if (mAdapter.isBigFont() == hqListBigFont) return;

        applyFontSize(hqListBigFont);
    }

    /**
     * Needs mAdapter to be set. The header items are laid out again before the adapter switches,
     * so column widths match the new font size.
     */
    private void applyFontSize(boolean hqListBigFont) {
        int resourceId = R.drawable.pb_hq_list_normal_font;
        if(hqListBigFont) {
            resourceId = R.drawable.pb_hq_list_big_font;
        }
        mFontSwitch.setImageResource(resourceId);
        resetRightHeadItemsLayout(mTitleSettings, mHeadLayout);

        mAdapter.setBigFont(hqListBigFont);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Colors the list background and every header title; it reads mHeadView, so it runs after
     * initHeadViews.
     */
    private void applyThemeColors() {
        //随着主题修改的属性
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.hlv_listview, "c_3_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.item1, "c_1_7");

        for (int i = 1; i < 18; i++) {
            String resID = String.format("item%d", i + 1);
            TextView head = mHeadView.findViewById(getResources().getIdentifier(resID, "id", mActivity.getPackageName()));
            head.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }
    }


    /**
     * Copies the pressed row's identity into mSelectedCode, which refreshSelectedItem later uses
     * to repaint that contract.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if ((mDatas == null) || mDatas.isEmpty()){
            return false;
        }

        // 列表带有头部视图，位置需减一
        int itemID = 0;
        // The position counts the list header, so list position 1 is mDatas index 0.
        if (mDatas.size() >= 1) {
            itemID = position-1;
        } else {
            itemID = position;
        }

        mSelectedCode.ContractID = mDatas.get(itemID).ContractID;
        mSelectedCode.ContractName = mDatas.get(itemID).ContractName;
        mSelectedCode.MarketID = mDatas.get(itemID).MarketID;
        mSelectedCode.GroupFlag = mDatas.get(itemID).GroupFlag;
        mSelectedCode.GroupOffset = mDatas.get(itemID).GroupOffset;

        processItemLongClickMenu(mSelectedCode, mDismissListener);
        return true;
    }

    /**
     * Passed with the long-click menu so that the page takes back its handler once the menu
     * closes.
     */
    reOnDismissListener mDismissListener = new reOnDismissListener();

    class reOnDismissListener implements DialogInterface.OnDismissListener {

        public reOnDismissListener() {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mPagerId = 801700;
            mBaseHandler = mHandler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (uiListener != null) {
                uiListener.regHandler(mBaseHandler);
            }
        }
    }


    /**
     * Repaints rows whose market and contract equal mSelectedCode. Unlike the push path, it does
     * not stop at the first match, so every matching row in the window is redrawn.
     */
    private void refreshSelectedItem() {
        if(mSelectedCode == null) return;

        int start = mFirstIndex;
        int last = mLastIndex;
        int firstVisible = mListView.getFirstVisiblePosition();
        int lastVisible = mListView.getLastVisiblePosition();
        int headerOffset = mListView.getHeaderViewsCount();
        if (headerOffset > 0) {
            // 只能单独计算主画面
            if (firstVisible != 0) {
                headerOffset = 1;
            }
        }
        else {
            // 需要更最大范围计算暂时显示
            start = Math.min(firstVisible, mFirstIndex);
            last = Math.max(lastVisible, mLastIndex);
            headerOffset = 0;
        }
        for (int i = start; i < mDatas.size() && i < last; i++) {
            PbNameTableItem nameTableItem = mDatas.get(i);
            if (nameTableItem != null) {
                if (mSelectedCode.ContractID.equalsIgnoreCase(nameTableItem.ContractID)
                        && mSelectedCode.MarketID == nameTableItem.MarketID) {
                    int realIndex = i + headerOffset - firstVisible;
                    if (realIndex < 0) {
                        continue;
                    }
                    View childView = mListView.getChildAt(realIndex);
                    mAdapter.getView(i, childView, mListView);
                }
            }
        }
    }

    /**
     * Resubscribes from the current window, ignoring any stored field string.
     */
    @Override
    public void requestHqPush() {
        subscribeHq(null);
    }

    /**
     * Builds a sort request holding direction under "2" and rank field under "3", plus a list
     * under "4" of market ("5") and contract ("6") for every row in mDatas, not only the window.
     * sortFieldById sends 0 for up and 1 for down. The returned id goes to mRequestCode[1], so
     * only the reply to the newest request is applied.
     */
    public void requestGeneralData(int direction, int rankField) {

        PbJSONArray jsonArray = new PbJSONArray();

        PbJSONObject namePriceItem = new PbJSONObject();
        namePriceItem.put("2", PbSTD.IntToString(direction), false);
        namePriceItem.put("3", PbSTD.IntToString(rankField), false);

        for (int i = 0; i < mDatas.size(); i++) {
            PbNameTableItem item = mDatas.get(i);
            PbJSONObject jsonObject = new PbJSONObject();
            jsonObject.put("5", PbSTD.IntToString(item.MarketID), false);
            jsonObject.put("6", item.ContractID, false);

            jsonArray.add(jsonObject.getString());
        }

        namePriceItem.put("4", jsonArray.getString(), true);

        PbViewTools.setZDSortBaseType(namePriceItem, rankField ,"WP");

        String packetParam = namePriceItem.toJSONString();

        mRequestCode[1] = PbHQController.getInstance().HQQueryGeneralData(801700, 801700, 30,packetParam);

    }


    /**
     * id is the column index into mSortViews. Every other column goes back to unsorted with the
     * plain icon, so only one column is sorted at a time. With a state of 0, the first click gives
     * down (direction 1), the second up (direction 0), and the third restores the unsorted order.
     */
    public void sortFieldById(int id, TextView tv) {
        // 更新现有关键字排序状态

        for (int i = 0; i < mSortViews.length; i++) {
            if (id != i) {
                mSortStates[i] = SORT_NONE;
                setDownClickDrawable(mSortViews[i]);
            }
        }

        if (mSortStates[id] == SORT_NONE) {
            mSortStates[id] = SORT_STATE_CLEAR;
            setDrawable(R.drawable.pb_list_down_clickable_icon, tv);
        }

        // 更新排序显示
        mSortStates[id] >>= 1;
        if (mSortStates[id] == SORT_UP) {
            setDrawable(R.drawable.pb_zx_img_zdf, tv);
            requestGeneralData(0, mSortTypes[id]);
        } else if (mSortStates[id] == SORT_DOWN) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, tv);
            requestGeneralData(1, mSortTypes[id]);
        } else if (mSortStates[id] == SORT_NONE) {
            // Unsorting rebuilds the groups from the menu rules and reloads either the current
            // group or all groups. An unknown group returns before the redraw and resubscribe.
            setDrawable(R.drawable.pb_list_down_clickable_icon, tv);

            if(mCurrentItem != ALLINDEX){
                buildDataForMarket(mCurrentPosition);
                ArrayList<PbNameTableItem> items = mChildDataMap.get(mCurrentItem);
                if (items != null) {
                    mDatas.clear();
                    mDatas.addAll(items);
                }else if (items == null){
                    return;
                }
            }else {
                buildDataForMarket(mCurrentPosition);
                mDatas.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    mDatas.addAll(entry.getValue());
                }
            }

            refreshListView();
            subscribeHq(null);
        }
    }

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set to
     * its intrinsic minimum size first.
     */
    public void setDrawable(int resourId, TextView tv){
        Drawable fieldImg = getActivity().getResources().getDrawable(resourId);
        fieldImg.setBounds(0,0, fieldImg.getMinimumWidth(), fieldImg.getMinimumHeight());
        tv.setCompoundDrawables(null, null, fieldImg, null);
    }

    /**
     * Finds which header was clicked by comparing its id with item2 to item18 in turn; item2 maps
     * to column 0, so the column index is one less than the loop index.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {

        TextView[] mItemViews = new TextView[18];

        @Override
        public void onClick(View v) {
            for (int i = 1; i < 18; i++) {
                String resID = String.format("item%d", i + 1);
                mItemViews[i - 1] = mRootView.findViewById(mActivity.getResources().getIdentifier(resID, "id", mActivity.getPackageName()));

                if (v.getId() == mItemViews[i - 1].getId()) {
                    final int finalIndex = i - 1;

                    sortFieldById(finalIndex, mItemViews[finalIndex]);

                    break;
                }
            }

        }
    }

    /**
     * Links each row's horizontal scroll view with the list so that all columns scroll together.
     * Observer scroll views also report edge and stop events back to this fragment.
     */
    @Override
    public void addHViews(PbCHScrollView mHScrolllView) {
            mListener.addHViews(mHScrolllView,mListView);

        if (mHScrolllView instanceof  PbObserverCHScrollView) {
            ((PbObserverCHScrollView) mHScrolllView).setOnScrollStopListner(this);
        }
    }

    /**
     * Sets the page id and handler used for every request, then allocates the request ids, rows
     * and selected code. setupTabs uses mTabLayout, so addChildView must have run before this. The
     * market list is read only when none has been set.
     */
    @Override
    public void initData() {
        mPagerId = 801700;
        mBaseHandler=mHandler;
        mRequestCode = new int[2];
        mDatas = new ArrayList<>();
        mSelectedCode = new PbCodeInfo();

        if (mMarketList == null) {
            mMarketList = PbOutsideConfigBean.getInstance().getSettingList();
        }

        setupTabs();
    }

    @Override
    public void setMineHQCurrentIndex(int index) {
        mCurrentPosition = index;
    }

    /**
     * The market switch is deferred: onHiddenChanged runs procTitleClick once the page becomes
     * visible.
     */
    @Override
    public void showMineHQPageByIndex(int index) {
        mCurrentPosition = index;
        mPendingTitleProc = true;
    }

    /**
     * Runs only while visible and opened from the my-quotes page; it switches market at once and
     * reports the group name back.
     */
    @Override
    public void onMineHQTitleItemClick(int index) {
        // 我的行情不可见时不处理
        if (isHidden() || !mFromMyHQ) return;

        // 根据选择索引，处理界面显示
        mCurrentPosition = index;
        procTitleClick(index);

        setMineHQMenuName(mCurrentItem);
    }

    public void setFromMyHQ(boolean fromMyHQ, PbWoDeHangQingFragment myHQFragment) {
        mFromMyHQ = fromMyHQ;
        mMyHQFragment = myHQFragment;
    }
    @Override
    protected void setMineHQMenuName(String menuName) {
        if (mMyHQFragment != null && mFromMyHQ) {
            mMyHQFragment.setMineHQMenuName(menuName);
        }
    }
    /**
     * Inside the my-quotes page the parent supplies the title bar and market titles, so both are
     * hidden here.
     */
    public void hideViews() {
        if (incl_head_titlebar != null) {
            incl_head_titlebar.setVisibility(View.GONE);
        }
        if (mTabLayout != null) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One tab per market in mMarketList order, so a tab position is also the index into
     * mMarketList.
     */
    private void setupTabs() {
        mGroupNames = new ArrayList<>();
        for (int i = 0; i < mMarketList.size(); i++) {
            mGroupNames.add(mMarketList.get(i).mName);
        }
        PbWaiPanFragment self = this;
        mTabLayout.addTabLayout(mGroupNames, R.layout.pb_normal_fragment_group_tab_item, (tab, position) -> self.onGroupTabSelected(tab, position));
    }

    /**
     * The sliding group menu is hidden only when the tab actually changes. Sorting is reset, the
     * groups are rebuilt and the view shows all groups. With at most one group, mDatas keeps what
     * buildDataForMarket left, the contracts of the last menu it processed.
     */
    private void onGroupTabSelected(TabLayout.Tab tab, int position) {
        if (mCurrentPosition != position){
            lv_sliding_menu.setVisibility(View.GONE);
        }

        mListener.resetToPos();

        mCurrentPosition = position;
        mChosedGroup = ALLINDEX;
        mCurrentItem = ALLINDEX;

        for (int i = 0; i < mSortViews.length; i++) {
            mSortStates[i] = SORT_NONE;
            setDownClickDrawable(mSortViews[i]);
        }

        buildDataForMarket(mCurrentPosition);

        if (mListener != null) {
            mListener.clearHScrollView();
            if (mHeadScrollView != null) {
                mListener.addHScrollView(mHeadScrollView);
            }
        }
        mFirstIndex = 0;
        mResetScroll = true;

        if (mChildDataMap.size() <= 1){
            showOrHidePublicHeaderLeftTV(View.INVISIBLE);
        }else {
            showOrHidePublicHeaderLeftTV(View.VISIBLE);
            updatePublicHeaderLeftTV(ALLINDEX);
            mDatas.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                mDatas.addAll(entry.getValue());
            }
        }

        // A new adapter is bound for each tab, then the subscription follows the new rows and
        // mResetScroll takes the list to the top.
        createAdapter();

        subscribeHq(null);

        refreshListView();

        if (mListener != null) {
            mListener.resetToPos();
        }

        // After resetToPos the columns are at their left edge, so the arrows are set to match.
        onScrollToLeftEdge();
    }

    /**
     * Same reset as a tab selection but keeps the adapter; header scroll is reset only inside the
     * my-quotes page.
     */
    public void procTitleClick(int index) {
        // 处理子画面滚动回最左边
        if (mFromMyHQ && mListener != null) {
            mListener.resetToPos();
        }

        mCurrentPosition = index;
        mChosedGroup = ALLINDEX;
        mCurrentItem = ALLINDEX;

        for (int i = 0; i < mSortViews.length; i++) {
            mSortStates[i] = SORT_NONE;
            setDownClickDrawable(mSortViews[i]);
        }

        buildDataForMarket(mCurrentPosition);

        mFirstIndex = 0;
        mResetScroll = true;
        if (mChildDataMap.size() <= 1){
            showOrHidePublicHeaderLeftTV(View.INVISIBLE);
        }else {
            showOrHidePublicHeaderLeftTV(View.VISIBLE);
            updatePublicHeaderLeftTV(ALLINDEX);
            mDatas.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                mDatas.addAll(entry.getValue());
            }
        }

        subscribeHq(null);

        refreshListView();
    }

    /**
     * Reads the market at mCurrentPosition. It clears mDatas and the shared map, then fills one
     * map entry per menu by running that menu's rules.
     */
    private void buildDataForMarket(int index) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }else {
            mDatas.clear();
        }
        if (mChildDataMap == null){
            mChildDataMap = new LinkedHashMap<>();
        }else {
            mChildDataMap.clear();
        }

        PbCUserMarket market = mMarketList.get(mCurrentPosition);
        // For markets with mIds 852 or 853, a rights check must return 1; otherwise a toast is
        // shown, yet the groups are still built.
        if (market.mIds.equalsIgnoreCase("852") || market.mIds.equalsIgnoreCase("853")) {
            if (1 != PbHQController.getInstance().HQGetRight(801700, 801700, 799)) {
                Toast toast = Toast.makeText(mActivity,"账号的登录区域不支持查看此交易所数据。如有问题，请联系期货公司。", Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        ArrayList<PbCUserMarketMenu> menuArray = market.getMarketMenuList();
        for (int i = 0; i < menuArray.size(); i++) {
            PbCUserMarketMenu menu = menuArray.get(i);

            String title = menu.mTitle;

            // mDatas serves as a scratch list for each menu. A menu without a title is skipped
            // after this clear, so a last untitled menu leaves mDatas empty.
            mDatas.clear();
            if (title == null) {
                continue;
            }

            for (PbCUserMarketMenuRule rule : menu.mRules) {
                // Rules whose market id does not parse to a positive value are skipped; unknown
                // categories add nothing.
                short marketID = (short) PbSTD.StringToInt(rule.mMarketID);
                if (marketID <= 0) {
                    continue;
                }

                String ruleCategory = rule.mCategory;
                if (ruleCategory.equalsIgnoreCase("MarketAndCode")) {
                    ArrayList<PbNameTableItem> aray = PbHQDataManager.getInstance().getNameTableArrayByCode(marketID, rule.mCode);
                    if (aray != null) {
                        mDatas.addAll(aray);
                    }
                } else if (ruleCategory.equalsIgnoreCase("MarketAndGroup")) {
                    ArrayList<PbNameTableItem> aray = PbHQDataManager.getInstance().getNameTableArrayByGroup(marketID, rule.mGroupCode);
                    if (aray != null) {
                        mDatas.addAll(aray);
                    }
                } else if (ruleCategory.equalsIgnoreCase("Market")) {
                    ArrayList<PbNameTableItem> aray = PbHQDataManager.getInstance().getNameTableArray(marketID);
                    if (aray != null) {
                        mDatas.addAll(aray);
                    }
                }
            }

            // On a duplicate title the first menu wins. The rows are copied into a new list, so
            // the clear on the next menu leaves the stored group untouched. mTotalCount grows on
            // every call and is not reset here.
            if (mChildDataMap.containsKey(title) == false) {
                mTempDatas = new ArrayList<>();
                mTempDatas.addAll(mDatas);
                mChildDataMap.put(title, mTempDatas);
                mTotalCount += mTempDatas.size();
            }
        }
    }

    /**
     * Requires an adapter. The scroll to top happens only once after a group or market switch, and
     * later redraws keep the position.
     */
    private void refreshListView() {
        if (mResetScroll) {
            mListView.setSelection(0);
            mResetScroll = false;
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * On each resume while visible, empty rows are rebuilt and, if still empty, filled from the
     * chosen group. Changed title settings rebuild the headers and adapter before the
     * subscription, so the subscribed fields match the columns.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isHidden() == false) {
            mPagerId = 801700;

            if (mDatas == null || mDatas.size() <= 0) {
                buildDataForMarket(mCurrentPosition);
            }

            if (mDatas.size() <= 0) {
                if (mChosedGroup == null) {
                    mChosedGroup = ALLINDEX;
                }

                // The fallback looks up ALLINDEX as a map key, so it finds rows only if a menu
                // carries that title; otherwise nothing is added.
                ArrayList<PbNameTableItem> items = mChildDataMap.get(mChosedGroup);
                if (items != null && items.size() <= 0) {
                    mChosedGroup = ALLINDEX;
                    items = mChildDataMap.get(mChosedGroup);
                }

                if (items != null && items.size() > 0) {
                    mDatas.addAll(items);
                }
            }
            if(isTitleSettingChanged()){
                setupRightHeads();
                createAdapter();
                updateAdapterTitle();
            }
            subscribeHq(mSubscribeFields);

            refreshListView();

            if (mFromMyHQ) {
                hideViews();
                setMineHQMenuName(mCurrentItem);
            }
        }
    }

    /**
     * Does the same reload as onResume when the page is shown. It then runs a deferred market
     * switch, registers the header scroll view again inside the my-quotes page and applies a font
     * change made while hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {
            mPagerId = 801700;

            if (mDatas == null || mDatas.size() <= 0) {
                buildDataForMarket(mCurrentPosition);
            }

            if (mDatas.size() <= 0) {
                if (mChosedGroup == null) {
                    mChosedGroup = ALLINDEX;
                }

                ArrayList<PbNameTableItem> items = mChildDataMap.get(mChosedGroup);
                if (items != null && items.size() <= 0) {
                    mChosedGroup = ALLINDEX;
                    items = mChildDataMap.get(mChosedGroup);
                }

                if (items != null && items.size() > 0) {
                    mDatas.addAll(items);
                }
            }

            if(isTitleSettingChanged()){
                setupRightHeads();
                createAdapter();
                updateAdapterTitle();
            }
            subscribeHq(mSubscribeFields);


            refreshListView();

            if (mPendingTitleProc) {
                mPendingTitleProc = false;
                procTitleClick(mCurrentPosition);
            }

            if(mFromMyHQ) {
                hideViews();
                setMineHQMenuName(mCurrentItem);

                mListener.addHScrollView(mHeadScrollView);
                mListener.resetToPos();
            }


            syncBigFont();
        }
    }

    /**
     * Returns true when no settings are loaded yet, when the count differs, or when any entry
     * differs from the one at the same index, so reordering columns also counts as a change.
     */
    private boolean isTitleSettingChanged(){
        ArrayList<PbMyTitleSetting> arrayList = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();
        boolean isChanged = true;
        if(!(mTitleSettings != null && mTitleSettings.size() == arrayList.size())){
            return isChanged;
        }
        for(int index = 0; index < arrayList.size(); index++){
            if(!arrayList.get(index).isEQuqla(mTitleSettings.get(index))){
                return isChanged;
            }
        }
        isChanged = false;
        return isChanged;
    }

    /**
     * Reallocates the sort arrays to the number of settings and hides item2 to item18. It then
     * shows one header per setting in order, with setting k on item(k+2). A setting with an empty
     * name keeps its header hidden but still takes a column slot and a click listener. The right
     * arrow shows only with more than three columns.
     */
    private void setupRightHeads() {
        mTitleSettings = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();
        // 设置标题个数、名称，并根据新设置的标题个数，重新计算标题宽度
        mSortViews = new TextView[mTitleSettings.size()];
        mSortTypes = new int[mTitleSettings.size()];
        mSortStates = new int[mTitleSettings.size()];
        mLeftArrow.setVisibility(View.INVISIBLE);
        if (mTitleSettings.size() > 3) {
            mRightArrow.setVisibility(View.VISIBLE);
        } else {
            mRightArrow.setVisibility(View.INVISIBLE);
        }

        View head;
        // 将原有Head设置为不可见
        for (int i = 1; i < 18; i++) {
            String resID = String.format("item%d", i + 1);
            head = mHeadLayout.findViewById(getResources().getIdentifier(resID, "id", mActivity.getPackageName()));
            head.setVisibility(View.GONE);
        }
        // 重设动态标题View
        int newHeadWidth = getRightHeadItemsWidth(mScreenMetrics.widthPixels);
        int i = 1;
        for (PbMyTitleSetting titleSetting : mTitleSettings) {
            String resID = String.format("item%d", i + 1);

            head = mHeadLayout.findViewById(getResources().getIdentifier(resID, "id", mActivity.getPackageName()));

            String title = titleSetting.name;
            if (title != null && !title.isEmpty()) {
                ((TextView) head).setText(title);
                head.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams layoutParams = head.getLayoutParams();
            layoutParams.width = newHeadWidth;

            ((TextView) head).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            head.setPadding(0, 0, 20, 0);

            Drawable downIcon = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            downIcon.setBounds(0, 0, downIcon.getMinimumWidth(), downIcon.getMinimumHeight());
            ((TextView) head).setCompoundDrawables(null, null, downIcon, null);

            // sortType must be a numeric string, or Integer.valueOf throws NumberFormatException.
            mSortTypes[(i - 1)] = Integer.valueOf(titleSetting.sortType);
            mSortStates[(i - 1)] = SORT_NONE;
            mSortViews[(i - 1)] = (TextView) head;
            i++;
        }

        for (TextView view : mSortViews) {
            view.setOnClickListener(new OnNeedSortFieldClickListener());
        }

        // Column changes also rebuild the group data. With more than one group, mDatas is
        // refilled with every group.
        buildDataForMarket(mCurrentPosition);
        if (mChildDataMap.size() > 1){
            mDatas.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                mDatas.addAll(entry.getValue());
            }
        }
    }

    /**
     * The adapter gets mDatas itself, so later changes to the list show up after
     * notifyDataSetChanged.
     */
    private void createAdapter() {
        mAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(),  mActivity.getApplicationContext(), this, mDatas, false,
                16, 18, mActivity);

        mListView.setAdapter(mAdapter);
    }

    private void updateAdapterTitle() {
        mAdapter.updateNewTitle();
    }



    /**
     * Subscribes only rows in the current window; for example, with 50 rows and a window of 5 to
     * 15, ten contracts are sent. Each contract carries market "2" and code "3" under "1", and the
     * column field numbers go under "5". A non-null argument is sent as is, and the built object
     * is dropped. Empty data sends nothing.
     */
    private void subscribeHq(String fields) {
        if(mDatas == null || mDatas.size() <= 0) return;
        ArrayList<PbNameTableItem> codeList = new ArrayList<>();
        for (int i = mFirstIndex; i < mDatas.size() && i < mLastIndex; i++) {
            PbNameTableItem info = mDatas.get(i);
            codeList.add(info);
        }

        //解析contractList
        PbJSONArray contractListArray = new PbJSONArray();
        for (int i = 0; i < codeList.size(); i++) {
            PbNameTableItem item = codeList.get(i);
            PbJSONObject contractItem = new PbJSONObject();
            contractItem.put("2", PbSTD.IntToString(item.MarketID), false);
            contractItem.put("3", item.ContractID, false);
            contractListArray.add(contractItem.getString());
        }

        PbJSONObject subscribeItem = new PbJSONObject();

        subscribeItem.put("1", contractListArray.getString(), true);
        // 填写字段
        subscribeItem.put("5", buildSubscribeFieldNo(), true);

        if (fields == null) {
            fields = subscribeItem.toJSONString();
        }

        mRequestCode[0] = PbHQController.getInstance().HQSubscribe(801700, 801700, 0, fields);

        PbLog.i(LOG_TAG, fields);
    }

    /**
     * Field numbers come from the ids of the title settings in column order; the settings are
     * loaded on first use if setupRightHeads has not run.
     */
    private String buildSubscribeFieldNo(){
        if (mTitleSettings == null){
            mTitleSettings = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();
        }
        ArrayList<String> filedArray = new ArrayList<>();
        for(PbMyTitleSetting setting : mTitleSettings){
            filedArray.add(setting.id);
        }
        return PbViewTools.getHQSubscribeFieldNoArray(filedArray);
    }

    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        // Returns the shared map itself, not a copy, so callers see later rebuilds.
        return mChildDataMap;
    }

    /**
     * Clears every column's sort, then loads the picked group, or all groups for ALLINDEX. An
     * unknown group returns before the header text, scroll reset and subscription change.
     */
    @Override
    public void slidingMenuItemChange(String item) {
        super.slidingMenuItemChange(item);

        for (int i = 0; i < mSortViews.length; i++) {
            mSortStates[i] = SORT_NONE;
            setDownClickDrawable(mSortViews[i]);
        }

        if(mChosedGroup != item){
            mChosedGroup = item;
            mCurrentItem = item;
            if(item.equals(ALLINDEX)){
                mDatas.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    mDatas.addAll(entry.getValue());
                }
            }else {
                ArrayList<PbNameTableItem> items = mChildDataMap.get(item);
                if (items == null) {
                    return;
                }

                mDatas.clear();
                mDatas.addAll(items);
            }
            updatePublicHeaderLeftTV(item);
            mFirstIndex = 0;
            mResetScroll = true;
            refreshListView();
            subscribeHq(null);
        }
    }

    @Override
    protected void refreshSelfGroupChange() {

    }

    @Override
    protected void refreshSelfContractChange() {
        // Repaints the long-pressed contract after it is added to or removed from the user's list.
        refreshSelectedItem();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The handler is detached while the finger drags the list and attached again on idle. The
        // resubscribe then follows the window that onScroll left; fling state changes nothing.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            super.regHandler();
            subscribeHq(null);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            super.unRegHandler();
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (mDatas == null)
            return;
        // More items than rows means a header occupies position 0. For example, with 51 items, a
        // first visible item of 6 and 10 visible, the window is 5 to 15. At the top, the header
        // takes one visible slot, so the window becomes 0 to 9.
        if (totalItemCount > mDatas.size()) {// 此处排除listview中带有headview的情况
            if (firstVisibleItem <= 0) {
                mFirstIndex = 0;
                mLastIndex = mFirstIndex + visibleItemCount - 1;
            } else {
                mFirstIndex = firstVisibleItem - 1;
                mLastIndex = mFirstIndex + visibleItemCount;
            }
        } else {
            mFirstIndex = firstVisibleItem;
            mLastIndex = mFirstIndex + visibleItemCount;
        }
        // Clamped so the window never runs past the data; subscribeHq and the repaint loops also
        // check the size.
        if (mLastIndex > mDatas.size()) {
            mLastIndex = mDatas.size();
        }
    }

    /**
     * Reads only the first "Data" entry that has a "Rank" array, in rank order, with market under
     * "11" and contract under "10". Known contracts come from the name table, and unknown ones
     * become bare items with just market and code. It returns null when "Data" or every "Rank" is
     * missing, and an empty list for an empty rank.
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jsonObject){
        PbLog.i(LOG_TAG, "Start parseSortStockData");
        ArrayList<PbNameTableItem> stocks = null;
        if(jsonObject == null) {
            PbLog.e(LOG_TAG, "Start parseSortStockData no data recieved");
            return stocks;
        }

        JSONArray dataArray = (JSONArray)jsonObject.get("Data");
        if (dataArray != null) {
            int dataSize = dataArray.size();
            for (int index = 0; index < dataSize; index++) {
                JSONObject data = (JSONObject) dataArray.get(index);

                JSONArray stockArray = (JSONArray) data.get("Rank");
                if (stockArray == null) continue;

                int stockSize = stockArray.size();

                stocks = new ArrayList<>(stockSize);
                for (int j = 0; j < stockSize; j++) {
                    JSONObject stock = (JSONObject) stockArray.get(j);
                    short marketID = (short) PbSTD.StringToInt(stock.getAsString("11"));
                    String contractId = stock.getAsString("10");

                    PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(marketID, contractId);
                    if (item == null){
                        item = new PbNameTableItem();
                        item.MarketID = marketID;
                        item.ContractID = contractId;
                    }

                    stocks.add(item);
                }
                break;
            }
        }
        else {
            PbLog.e(LOG_TAG, "end parseSortStockData no data recieved");
            return null;
        }
        PbLog.i(LOG_TAG, "end parseSortStockData");
        return stocks;
    }

    @Override
    public void onScrollToLeftEdge() {
        // At the left edge only the right arrow shows, since columns can scroll only that way.
        mLeftArrow.setVisibility(View.INVISIBLE);
        mRightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToRightEdge() {
        mLeftArrow.setVisibility(View.VISIBLE);
        mRightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToMiddle() {
        mLeftArrow.setVisibility(View.VISIBLE);
        mRightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        // Quote handling pauses while the header scrolls and resumes when it stops, matching the
        // list's own scroll handling.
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
    protected void onHQDetailDataResult(ArrayList<PbCodeInfo> codeList, int resultCode) {

    }

    @Override
    protected void onHQKLineDataResult(ArrayList<PbCodeInfo> codeList, int resultCode) {

    }

    @Override
    protected void onHQTrendDataResult(ArrayList<PbCodeInfo> codeList, int resultCode) {

    }

    @Override
    protected void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeList, int resultCode) {

    }

    /**
     * Recolors every view, then builds a new adapter so rows pick up the new colors. The first
     * visible position is saved before setAdapter and restored after it, so the user keeps their
     * place.
     */
    @Override
    public void onThemeChanged(){
        // 遍历所有下一级view 重设置颜色
        PbViewTools.traversalViewTheme((ViewGroup)mRootView);

        // 设置标准控件外观
        initBaseViewColors();

        applyThemeColors();

        // 记录当前显示位置
        int selection = 0;
        if (mListView != null) {
            selection = mListView.getFirstVisiblePosition();
        }

        // 重新设置Adapter
        createAdapter();

        if (mListView != null) {
            mListView.initPullViewColors();
            mListView.setSelection(selection);
        }
    }
}
