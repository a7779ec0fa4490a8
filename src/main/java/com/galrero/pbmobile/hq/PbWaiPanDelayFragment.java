/*
 * Shows a quote list for delayed markets: horizontally scrollable columns, a tab per configured
 * market, per-menu groups, live quote subscription and server-side sorting. loadMarketData builds
 * the static group map from each market's menu rules, and the group, tab and title handlers
 * rebuild mDatas from that map. onScroll tracks the visible window in mStartPos and mEndPos, and
 * subscribeVisibleItems subscribes only that window. Quote pushes and query replies then redraw
 * just the rows in that window. addChildView must run before initData, because setupTabLayout uses
 * mTabLayout, and buildHeadItems must run before any tab, title or menu click, because those read
 * mSortTextViews.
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

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbkit.config.system.PbOutsideDelayConfigBean;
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
 * Also listens to list scrolling, long clicks, horizontal header scrolling and titles from the
 * embedding my-quotes page, and resubscribes when asked after a network change through
 * requestHqPush.
 */
public class PbWaiPanDelayFragment extends PbHQBaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener, OnMineHQTitleClickListener, PbAutoRefreshHqWithNetworkInter {
    private static final String TAG5 = "PbWaiPanFragment";

    /**
     * Tab position compared against mCurrentPosition in buildHeadItems; any other position refills
     * mDatas with every group after the market is loaded.
     */
    public static final int ZLHY_INDEX = 0;
    public static final int OTHER_INDEX = 1;
    /**
     * Group key meaning every group at once; mChildDataMap never holds it, so looking it up
     * returns null.
     */
    public static final String ALLINDEX = "全部";
    /**
     * Smallest number of rows subscribed at once; subscribeVisibleItems widens a shorter visible
     * window to this size.
     */
    private static final int PAGE_SIZE = 15;
    private static final int MODE_FIRST = 0;
    private static final int MODE_SECOND = 1;

    /**
     * Menu title to its contracts, for the current market only. It is static, so every instance
     * shares and overwrites the same map. A LinkedHashMap keeps menu order, so the "all" list
     * built by iterating it follows the configured menu order.
     */
    public static LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;

    private String[] mFieldNames;
    private int[] mFieldIds;
    private TextView[] mSortTextViews;
    private PbCodeInfo mSelectedCode;
    private ImageView mFontSwitchView;
    private View mRootView;
    private PbTabLayout mTabLayout;
    private ArrayList<String> mTabNames;
    private ArrayList<PbCUserMarket> mMarketList;
    private PbTOfferHQRightListAdapter mAdapter;
    private ArrayList<PbNameTableItem> mGroupItems;
    public ArrayList<PbNameTableItem> mDatas;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    private LinearLayout mHeadLayout;
    private ArrayList<PbMyTitleSetting> mTitleSettings;
    private DisplayMetrics mScreenMetrics;
    private PbTListView mListView;
    private PbCHScrollView mHScrollView;
    private View mHeadView;
    String mSubscribeData;
    /**
     * Half-open range [mStartPos, mEndPos) of data rows that onScroll last saw as visible;
     * subscription and row redraws are limited to it.
     */
    private int mStartPos = 0, mEndPos = 20;
    private int mTotalCount = 0;
    public int mCurrentPosition = 0;
    public int mExpandedItem;
    public Boolean mExpandedBoolean = false;
    protected List<PbCHScrollView> mQHHSVList = null;
    private boolean mRequestPending = false;
    /**
     * Set when the data set changes; the next refreshList jumps to the top once and then clears
     * it.
     */
    private boolean mScrollToTop = false;
    /**
     * Per-column sort states. Default is 4 so that a single right shift in sortFieldById turns a
     * fresh click into Down (2), then Up (1), then None (0).
     */
    private int mSortStateNone = 0;
    private int mSortStateUp = 1;
    private int mSortStateDown = 2;
    private int mSortStateDefault = 4;
    private int[] mDefaultColumnIds = {29, 61, 62, 47, 40, 42, 41, 43, 35, 39, 63, 33, 26, 27, 28, 24};
    /**
     * Sized for the most header columns; buildHeadItems replaces both arrays with ones sized to
     * the configured title count.
     */
    private int[] mSortTypes = new int[18];
    private int[] mSortStates = new int[18];

    public static final int DATA_METHOD_ONE_TIME = 0;
    public static final int DATA_METHOD_AGAIN = 1;
    /**
     * Two request ids: slot 0 holds the last subscription, slot 1 the last sort query, which
     * onHQDataAllReturn matches against replies.
     */
    public int mRequestCode[];

    /**
     * Message handler registered under this page id. It reacts to replies for orders sent through
     * the quick trade manager and refreshes the list for any message id it does not list.
     */
    public PbHandler mHandler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {
            // The base class decides whether this message is handled here at all; a false result
            // drops it.
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case 1000: {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    // errorCode is read as a boxed Long and compared below; a negative value marks
                    // a failed order.
                    int iRequestNO = bundle.getInt("requestNO");
                    int iFunctionNO = bundle.getInt("functionNO");
                    Long iStation = bundle.getLong("errorCode");
                    int size = bundle.getInt("size");
                    JSONObject jData = (JSONObject)bundle.getSerializable("jData");
                    if (jData == null || jData.isEmpty()) {
                        return;
                    }
                    PbLog.e("handleMessage", jData.toJSONString());
                    // Only this function number is handled, and only when the request id was sent
                    // through the quick trade manager, so replies to other pages' requests fall
                    // through.
                    if (iFunctionNO == 6021) {
                        if (PbQuickTradeManager.getInstance().containsReq(iRequestNO)) {
                            // Removing the request means a repeated reply with the same id is
                            // ignored, since containsReq then fails.
                            PbRequestItem reqItem = PbQuickTradeManager.getInstance().removeReq(iRequestNO);
                            if (reqItem == null) {
                                return;
                            }
                            String loginType = reqItem.mLoginType;

                            // On failure the server text from key "2" is shown in a dialog that
                            // the user must confirm.
                            if (iStation < 0) {
                                String msgstr = jData.getAsString("2");
                                new PbAlertDialog(mActivity).builder().setTitle("委托").setMsg(msgstr).setCancelable(false)
                                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                            } else {
                                // On success the order number is taken from key "65" of the first
                                // data row; with no rows it stays empty and the toast shows an
                                // empty number.
                                JSONArray jrow = (JSONArray) jData.get("data");
                                JSONObject jrow0 = null;
                                String wtbh = "";
                                if (jrow != null && jrow.size() > 0) {
                                    jrow0 = (JSONObject) jrow.get(0);
                                    if (jrow0 != null) {
                                        wtbh = jrow0.getAsString("65");
                                    }
                                }

                                String strmsg = String.format("委托编号：%s", wtbh);
                                Toast.makeText(mActivity, strmsg, Toast.LENGTH_SHORT).show();
                                // The accepted order is handed to the auto-cancel manager with
                                // time 0, the login type and the quick-trade flag of the original
                                // request, after the manager is pointed at this page's owner and
                                // receiver.
                                PbEntrustNum mEntrustNum = new PbEntrustNum();
                                mEntrustNum.wtbh = wtbh;
                                mEntrustNum.time = 0;
                                mEntrustNum.loginType = loginType;
                                mEntrustNum.isKJFS = reqItem.isKJFS;
                                PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mOwner, mReceiver);
                                PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(mEntrustNum);
                            }
                        }
                    }
                    break;
                }
                // These message ids need no list work here.
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                    break;
                // Any other id closes the progress indicator and redraws the list from the current
                // mDatas.
                default:
                    closeProgress();
                    refreshList();
                    break;
            }
        }
    };

    /**
     * Pull-to-refresh resubscribes the current window, redraws and ends the pull animation.
     */
    private PbTListView.OnRefreshListener mRefreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            subscribeVisibleItems(mSubscribeData);
            mAdapter.notifyDataSetChanged();
            mListView.onRefreshComplete();

        }
    };
    /**
     * Set by showMineHQPageByIndex; onHiddenChanged consumes it once the page is shown and then
     * switches the market.
     */
    private boolean mPendingTitleClick = false;
    private boolean mFromMyHQ = false;
    private PbWoDeHangQingFragment mMyHQFragment = null;

    /**
     * Passed to the long-click menu so this page takes back message routing when the menu closes.
     */
    reOnDismissListener mOnDismissListener = new reOnDismissListener();

    class reOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Registers this page id as the top page again and reattaches mHandler, so quote
            // messages reach this fragment after the dialog is dismissed.
            mPagerId = 801705;
            mBaseHandler = mHandler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener listener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (null != listener) {
                listener.regHandler(mBaseHandler);
            }
        }

    }

    /**
     * Redraws visible rows whose contract appears in the returned list. Each matched code is
     * removed from arrCodeInfo, so the caller's list shrinks and a code redraws at most one row.
     */
    @Override
    protected void onHQQuotationPushResult(ArrayList<PbCodeInfo> arrCodeInfo, int reservId, int topic, int submode, JSONObject jsonRequest) {
        closeProgress();
        if (mListView == null || mDatas == null) {
            return;
        }
        if (arrCodeInfo == null) {
            return;
        }
        // With a header view the data window is used as is. iOffset is the header count at the top
        // of the list and 1 once scrolled; without a header the window is widened to the list's
        // visible positions.
        int listStart = mStartPos;
        int listEnd = mEndPos;
        int firstPos = mListView.getFirstVisiblePosition();
        int lastPos = mListView.getLastVisiblePosition();
        int iOffset = mListView.getHeaderViewsCount();
        if (iOffset > 0) {
            if (firstPos != 0) {
                iOffset = 1;
            }
        } else {
            listStart = Math.min(firstPos, listStart);
            listEnd = Math.max(lastPos, listEnd);
            iOffset = 0;
        }
        for (int i = listStart; i < mDatas.size() && i < listEnd; i++) {
            PbNameTableItem hqItem = mDatas.get(i);
            if (hqItem != null) {
                // Walking backwards lets remove(j) drop a matched code without shifting the
                // entries still to be checked.
                for (int j = arrCodeInfo.size() - 1; j >= 0; j--) {
                    PbCodeInfo item = arrCodeInfo.get(j);
                    if (item == null) {
                        continue;
                    }
                    if (item.MarketID == hqItem.MarketID && item.ContractID.equalsIgnoreCase(hqItem.ContractID)) {
                        // Maps the data index to a child index of the list. For example, with one
                        // header and firstPos 5, data row 6 is child 6 + 1 - 5 = 2. A row with a
                        // negative result is not redrawn.
                        int visiblePos = i + iOffset - firstPos;
                        if (visiblePos >= 0) {
                            View view = mListView.getChildAt(visiblePos);
                            mAdapter.getView(i, view, mListView);
                        }
                        // Removing the matched code also stops later rows from scanning it again.
                        arrCodeInfo.remove(j);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Handles replies to the sort query sent by requestGeneralData. The returned order replaces
     * mDatas and the new window is resubscribed.
     */
    @Override
    protected void onHQDataAllReturn(int sessionID, int channelID, int sessionLogonType, int msgMasSno, int reqID,
                                     int functionID, long errorCode, int nItemCount, int isLastRespond, JSONObject jData) {
        if (jData == null || jData.isEmpty()) {
            return;
        }

        PbLog.e("handleMessage", jData.toJSONString());

        // Only the latest sort request with function 30 is accepted; replies to older sort
        // requests carry a different id and are ignored.
        if (mRequestCode[1] == reqID && functionID == 30) {
            // A null parse result keeps the old rows but still redraws and resubscribes.
            ArrayList<PbNameTableItem> items = parseSortStockData(jData);
            if (items != null) {
                mDatas.clear();
                mDatas.addAll(items);
            }
            if (mAdapter == null) {
                createAdapter();
            }
            mAdapter.notifyDataSetChanged();
            subscribeVisibleItems(null);

        }

    }

    /**
     * Topic 17 pushes redraw every row in the current window; other topics only close the progress
     * indicator.
     */
    @Override
    protected void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject jData) {

        closeProgress();
        if (topic == 17) {
            if (mListView == null || mDatas == null) {
                return;
            }
            int listStart = mStartPos;
            int listEnd = mEndPos;
            int firstPos = mListView.getFirstVisiblePosition();
            int lastPos = mListView.getLastVisiblePosition();
            int iOffset = mListView.getHeaderViewsCount();
            // Same window and offset rule as onHQQuotationPushResult. For example, with no header,
            // firstPos 8 and lastPos 20, a window of 10 to 18 widens to 8 to 20 and data row 8
            // maps to child 0.
            if (iOffset > 0) {
                if (firstPos != 0) {
                    iOffset = 1;
                }
            } else {
                listStart = Math.min(firstPos, listStart);
                listEnd = Math.max(lastPos, listEnd);
                iOffset = 0;
            }
            // Every non-null row in the window is redrawn, whatever contract the push carried.
            for (int i = listStart; i < mDatas.size() && i < listEnd; i++) {
                PbNameTableItem hqItem = mDatas.get(i);
                if (hqItem != null) {
                    int visiblePos = i + iOffset - firstPos;
                    if (visiblePos < 0) {
                        continue;
                    }
                    View view = mListView.getChildAt(visiblePos);
                    mAdapter.getView(i, view, mListView);
                }
            }
        }
    }

    @Override
    protected void onHQTrendDataResult(ArrayList<PbCodeInfo> arrCodeInfo, int status) {

    }

    @Override
    protected void onHQKLineDataResult(ArrayList<PbCodeInfo> arrKData, int status) {

    }

    @Override
    protected void onHQReChaoDataResult(ArrayList<PbCodeInfo> arrCodeInfo, int status) {

    }

    @Override
    protected void onHQDetailDataResult(ArrayList<PbCodeInfo> arrCodeInfo, int status) {

    }

    /**
     * Inflates the layout and wires the list, arrows and header; this must happen before initData,
     * which fills the tabs.
     */
    @Override
    public void addChildView() {
        mRootView = View.inflate(mActivity, R.layout.pb_hq_qihuo_fragment, null);

        mTabLayout = (PbTabLayout) mRootView.findViewById(R.id.pb_tabs_layout);
        mScreenMetrics = PbViewTools.getScreenSize(mActivity);
        mListView = (PbTListView) mRootView.findViewById(R.id.listView_right);
        mLeftArrow = (ImageView) mRootView.findViewById(R.id.pb_market_left_arrow);
        mRightArrow = (ImageView) mRootView.findViewById(R.id.pb_market_right_arrow);
        mHeadLayout = (LinearLayout) mRootView.findViewById(R.id.hv_head);

        mListView.setOnScrollListener(this);
        mListView.setOnItemLongClickListener(this);
        // Clears any list views linked to this one, so horizontal scroll is kept in step only
        // through mListener.
        mListView.removeAllRelatedListView();

        initHeadViews();
        applyThemeColors();

        // The inflated view goes into the base fragment's content container.
        mflContent.addView(mRootView);
    }

    /**
     * Sizes the fixed first column and each scrollable header column, and links the header scroll
     * view to the shared scroll listener.
     */
    private void initHeadViews() {
        mHScrollView = (PbCHScrollView) mRootView.findViewById(R.id.horizontalScrollView_qh);
        mHeadView = mRootView.findViewById(R.id.hv_head);
        View itemView;
        ViewGroup.LayoutParams layoutParams;
        int width = PbViewTools.getScreenSize(mActivity).widthPixels;

        itemView = mRootView.findViewById(R.id.item1);
        layoutParams = itemView.getLayoutParams();
        // The first column width comes from the base class, and the font switch button gets its
        // own width from the screen width.
        layoutParams.width = getHeadWidth(width);
        itemView.setLayoutParams(layoutParams);

        initFontSwitch(getSwitchFontViewWidth(width));

        String str;
        // Scrollable columns are the views item2 to item18, looked up by resource name, so the
        // layout must define every one of them.
        for (int i = 1; i < 18; i++) {
            str = String.format("item%d", i + 1);
            itemView = mHeadView.findViewById(getResources().getIdentifier(str, "id", mActivity.getPackageName()));
            layoutParams = itemView.getLayoutParams();
            // Each scrollable column gets two ninths of the screen width, for example 240 pixels
            // on a 1080 pixel screen.
            layoutParams.width = width * 2 / 9;
            itemView.setLayoutParams(layoutParams);
        }
        // Clearing first keeps a single header scroll view registered when this runs again.
        mListener.clearHScrollView();
        mListener.addHScrollView(mHScrollView);

        mListView.setonRefreshListener(mRefreshListener);
    }

    // 行情横向切换字体大小的按钮相关控件初始化
    private void initFontSwitch(int fontWidth) {
        // The icon shows the current global font size, and a click flips the global flag and
        // applies it at once.
        mFontSwitchView = (ImageView) mRootView.findViewById(R.id.font_switch);
        mFontSwitchView.setImageResource(PbGlobalData.getInstance().isHQListBigFont() ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
        mFontSwitchView.getLayoutParams().width = fontWidth;
        mFontSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new size is written to global data first, so other lists and syncBigFont
                // read the same value.
                boolean isBigFont = !PbGlobalData.getInstance().isHQListBigFont();
                PbGlobalData.getInstance().setHQListBigFont(isBigFont);
                applyFontSize(isBigFont);
            }
        });
    }

    /**
     * Brings the adapter in line with the global font flag, which another page may have changed
     * while this one was hidden.
     */
    private void syncBigFont() {
        if (mAdapter == null) {
            return;
        }

        boolean bigFont = PbGlobalData.getInstance().isHQListBigFont();
        // Nothing is redrawn when the adapter already uses the global size.
        if (mAdapter.isBigFont() != bigFont) {
            applyFontSize(bigFont);
        }
    }

    /**
     * Updates the switch icon, relays out the header columns for the new size, then redraws the
     * rows; it expects mAdapter to exist.
     */
    private void applyFontSize(boolean isBigFont) {
        mFontSwitchView.setImageResource(isBigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);

        resetRightHeadItemsLayout(mTitleSettings, mHeadLayout);

        mAdapter.setBigFont(isBigFont);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Applies theme colors to the list background, the first column and each scrollable header
     * item.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.hlv_listview, "c_3_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.item1, "c_1_7");
        String str;
        View itemView;
        for (int i = 1; i < 18; i++) {
            str = String.format("item%d", i + 1);
            itemView = mHeadView.findViewById(getResources().getIdentifier(str, "id", mActivity.getPackageName()));
            ((TextView) itemView).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }

    }

    /**
     * Copies the pressed row's code into mSelectedCode and opens the long-click menu with the
     * dismiss listener that reclaims message routing. An empty list returns false so the click is
     * not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mDatas == null || mDatas.isEmpty()) {
            return false;
        }
        if (mDatas != null && mDatas.size() >= 1) {
            position--;
        }
        // mSelectedCode is reused between clicks; refreshSelfContractRow later redraws the rows
        // matching it.
        mSelectedCode.ContractID = mDatas.get(position).ContractID;
        mSelectedCode.ContractName = mDatas.get(position).ContractName;
        mSelectedCode.MarketID = mDatas.get(position).MarketID;
        mSelectedCode.GroupFlag = mDatas.get(position).GroupFlag;
        mSelectedCode.GroupOffset = mDatas.get(position).GroupOffset;
        processItemLongClickMenu(mSelectedCode, mOnDismissListener);
        return true;
    }

    /**
     * Redraws the visible rows matching the last long-pressed contract, by ID ignoring case and by
     * market.
     */
    private void refreshSelfContractRow() {
        if (mSelectedCode == null) {
            return;
        }
        int listStart = mStartPos;
        int listEnd = mEndPos;
        int firstPos = mListView.getFirstVisiblePosition();
        int lastPos = mListView.getLastVisiblePosition();
        int iOffset = mListView.getHeaderViewsCount();
        // Same header offset rule as the push handlers, so a matched row maps to the right child
        // view.
        if (iOffset > 0) {
            if (firstPos != 0) {
                iOffset = 1;
            }
        } else {
            listStart = Math.min(firstPos, listStart);
            listEnd = Math.max(lastPos, listEnd);
            iOffset = 0;
        }
        for (int i = listStart; i < mDatas.size() && i < listEnd; i++) {
            PbNameTableItem hqItem = mDatas.get(i);
            if (hqItem != null) {

                // More than one row can match, and each match in the window is redrawn.
                if (mSelectedCode.ContractID.equalsIgnoreCase(hqItem.ContractID) && mSelectedCode.MarketID == hqItem.MarketID) {
                    int visiblePos = i + iOffset - firstPos;
                    if (visiblePos < 0) {
                        continue;
                    }
                    View view = mListView.getChildAt(visiblePos);
                    mAdapter.getView(i, view, mListView);
                }
            }
        }
    }

    /**
     * Called to renew the subscription, for example after the network returns; the request is
     * rebuilt from the current window.
     */
    @Override
    public void requestHqPush() {
        subscribeVisibleItems(null);
    }

    /**
     * Asks the server to sort every contract now in mDatas by one field. order is 0 or 1 as set by
     * sortFieldById, and sortType is the configured sort field of the clicked column.
     */
    public void requestGeneralData(int order, int sortType) {
        PbJSONArray jarray_code = new PbJSONArray();
        PbJSONObject codejobj;
        PbNameTableItem hqItem;
        PbJSONObject requestJSONObject = new PbJSONObject();
        requestJSONObject.put("2", PbSTD.IntToString(order), false);// 排序方向，0上1下
        requestJSONObject.put("3", PbSTD.IntToString(sortType), false);// 用那个字段排序
        //结果列表
        for (int i = 0; i < mDatas.size(); i++) {
            hqItem = mDatas.get(i);
            codejobj = new PbJSONObject();
            codejobj.put("5", PbSTD.IntToString(hqItem.MarketID), false); // 市场ID
            codejobj.put("6", hqItem.ContractID, false); // 合约Code
            // Each code object is serialized to a string before being added, and the array is
            // added with the final flag true.
            jarray_code.add(codejobj.getString());
        }
        requestJSONObject.put("4", jarray_code.getString(), true);
        // Adjusts the request for the sort type under the "WP" market kind before sending.
        PbViewTools.setZDSortBaseType(requestJSONObject, sortType, "WP");
        String data = requestJSONObject.toJSONString();
        // The returned id is kept so onHQDataAllReturn accepts only this reply.
        mRequestCode[1] = PbHQController.getInstance().HQQueryGeneralData(801705, 801705, 30, data);
    }

    /**
     * Cycles one column through descending, ascending and unsorted, and resets every other column
     * to unsorted. id is the index in mSortTextViews, and currentView is that column's header.
     */
    public void sortFieldById(int id, TextView currentView) {
        for (int i = 0; i < mSortTextViews.length; i++) {
            if (id != i) {
                mSortStates[i] = mSortStateNone;
                setDownClickDrawable(mSortTextViews[i]);
            }
        }
        // A fresh column starts at Default (4), so the shift below yields Down (2) and the first
        // click sorts descending with order 1.
        if (mSortStates[id] == mSortStateNone) {
            mSortStates[id] = mSortStateDefault;
            setDrawable(R.drawable.pb_list_down_clickable_icon, currentView);
        }
        // Next clicks shift again: Down 2 becomes Up 1 (order 0), then Up 1 becomes None 0, which
        // restores the unsorted list.
        mSortStates[id] >>= 1;
        if (mSortStates[id] == mSortStateUp) {
            setDrawable(R.drawable.pb_zx_img_zdf, currentView);
            requestGeneralData(0, mSortTypes[id]);
        } else if (mSortStates[id] == mSortStateDown) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, currentView);
            requestGeneralData(1, mSortTypes[id]);
        } else if (mSortStates[id] == mSortStateNone) {
            setDrawable(R.drawable.pb_list_down_clickable_icon, currentView);
            loadMarketData(mCurrentPosition);
            if (mCurrentItem != ALLINDEX) {
                ArrayList<PbNameTableItem> itemArray = mChildDataMap.get(mCurrentItem);
                if (itemArray != null) {
                    mDatas.clear();
                    mDatas.addAll(itemArray);
                } else if (itemArray == null) {
                    return;
                }
            } else {
                mDatas.clear();
                // Concatenating in map order restores the configured menu order.
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    mDatas.addAll(entry.getValue());
                }
            }
            refreshList();
            subscribeVisibleItems(null);
        }
    }

    /**
     * Puts the given image on the right of the text view, sized to the drawable's own minimum
     * size, since setCompoundDrawables needs explicit bounds.
     */
    public void setDrawable(int resourceID, TextView textView) {
        Drawable pb_self_xiala = getActivity().getResources().getDrawable(resourceID);
        pb_self_xiala.setBounds(0, 0, pb_self_xiala.getMinimumWidth(), pb_self_xiala.getMinimumHeight());
        textView.setCompoundDrawables(null, null, pb_self_xiala, null);
    }

    /**
     * Header click handler. It finds which of item2 to item18 was tapped and sorts that column,
     * with item2 mapping to sort index 0.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {

        TextView[] mItemViews = new TextView[18];

        @Override
        public void onClick(View v) {
            for (int i = 1; i < 18; i++) {
                String str = String.format("item%d", i + 1);
                mItemViews[i - 1] = (TextView) mRootView.findViewById(mActivity.getResources().getIdentifier(str, "id",
                        mActivity.getPackageName()));
                // Matching by view id means only a tap on one of these header items starts a sort.
                if (v.getId() == mItemViews[i - 1].getId()) {
                    sortFieldById(i - 1, mItemViews[i - 1]);
                    break;
                }
            }
        }
    }

    /**
     * Registers a row's horizontal scroll view with the shared listener so all rows scroll
     * together. Observer views also report their scroll edges back here.
     */
    @Override
    public void addHViews(PbCHScrollView hsv) {
        mListener.addHViews(hsv, mListView);
        if (hsv instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) hsv).setOnScrollStopListner(this);
        }
    }

    /**
     * Registers the page id and handler, creates the request id slots, the data list and the
     * reusable selected code, then builds the market tabs.
     */
    @Override
    public void initData() {
        mPagerId = 801705;//注册消息
        mBaseHandler = mHandler;
        mRequestCode = new int[2];
        mDatas = new ArrayList<>();
        mSelectedCode = new PbCodeInfo();
        // The market list is read from the delayed-market config once and kept afterwards.
        if (mMarketList == null) {
            mMarketList = PbOutsideDelayConfigBean.getInstance().getSettingList();
        }
        // Needs mTabLayout, so addChildView must already have run.
        setupTabLayout();
    }

    /**
     * Only records the index; nothing is loaded until a title click or the page is shown.
     */
    @Override
    public void setMineHQCurrentIndex(final int id) {
        mCurrentPosition = id;
    }

    @Override
    public void showMineHQPageByIndex(final int id) {
        mCurrentPosition = id;
        // The switch is deferred until onHiddenChanged shows the page.
        mPendingTitleClick = true;
    }

    @Override
    public void onMineHQTitleItemClick(int id) {
        if (isHidden()) {
            return;
        }
        // Handled only when embedded in the my-quotes page; then it switches market and reports
        // the current group name back.
        if (mFromMyHQ) {
            mCurrentPosition = id;
            procTitleClick(id);
            setMineHQMenuName(mCurrentItem);
        }
    }

    /**
     * Embedding mode: the title bar and tabs are hidden and group names are sent to the given
     * parent page.
     */
    public void setFromMyHQ(boolean fromMyHQ, PbWoDeHangQingFragment myHQ) {
        mFromMyHQ = fromMyHQ;
        mMyHQFragment = myHQ;
    }

    @Override
    protected void setMineHQMenuName(String name) {
        if (mMyHQFragment != null && mFromMyHQ) {
            mMyHQFragment.setMineHQMenuName(name);
        }
    }

    /**
     * Used when embedded, where the parent page shows the market titles instead.
     */
    public void hideViews() {
            if (incl_head_titlebar != null) {
                incl_head_titlebar.setVisibility(View.GONE);
            }
            if(mTabLayout != null){
                mTabLayout.setVisibility(View.GONE);
            }

    }

    /**
     * Builds one tab per configured market; a tab click resets sorting, reloads that market,
     * rebuilds the adapter and scrolls to the top.
     */
    private void setupTabLayout() {
        mTabNames = new ArrayList<>();
        for (int i = 0; i < mMarketList.size(); i++) {
            mTabNames.add(mMarketList.get(i).mName);
        }
        mTabLayout.addTabLayout(mTabNames, R.layout.pb_normal_fragment_group_tab_item, (tab, position) -> {
            // The sliding group menu is hidden only when a different tab is chosen.
            if (mCurrentPosition != position) {
                lv_sliding_menu.setVisibility(View.GONE);
            }
            mListener.resetToPos();
            mCurrentPosition = position;
            mChosedGroup = ALLINDEX;
            mCurrentItem = ALLINDEX;
            // Relies on buildHeadItems having created mSortTextViews.
            for (int i = 0; i < mSortTextViews.length; i++) {
                mSortStates[i] = mSortStateNone;
                setDownClickDrawable(mSortTextViews[i]);
            }

            // loadMarketData reads mCurrentPosition, so it must be set first.
            loadMarketData(mCurrentPosition);
            if (mListener != null) {
                mListener.clearHScrollView();
                if (mHScrollView != null) {
                    mListener.addHScrollView(mHScrollView);
                }
            }

            mStartPos = 0;
            mScrollToTop = true;
            // With one group or none, mDatas keeps what loadMarketData left, the items of its last
            // menu, and the group selector is hidden; otherwise every group is shown.
            if (mChildDataMap.size() <= 1) {
                showOrHidePublicHeaderLeftTV(View.INVISIBLE);
            } else {
                showOrHidePublicHeaderLeftTV(View.VISIBLE);
                updatePublicHeaderLeftTV(ALLINDEX);
                mDatas.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    mDatas.addAll(entry.getValue());
                }
            }
            // A new adapter is set on each tab change, which also resets the list's views.
            createAdapter();
            subscribeVisibleItems(null);
            refreshList();
            if (mListener != null) {
                mListener.resetToPos();
            }
            // After a tab change the header is at its left edge, so the arrows are set to match.
            onScrollToLeftEdge();
        });
    }

    /**
     * Switches to the market at id like a tab click but keeps the current adapter; called from the
     * my-quotes title bar and for a pending title click.
     */
    public void procTitleClick(int id) {
        if (mFromMyHQ && mListener != null) {
            mListener.resetToPos();
        }
        mCurrentPosition = id;
        mChosedGroup = ALLINDEX;
        mCurrentItem = ALLINDEX;
        for (int i = 0; i < mSortTextViews.length; i++) {
            mSortStates[i] = mSortStateNone;
            setDownClickDrawable(mSortTextViews[i]);
        }
        loadMarketData(mCurrentPosition);

        mStartPos = 0;
        mScrollToTop = true;
        // Same one-group rule as the tab handler.
        if (mChildDataMap.size() <= 1) {
            showOrHidePublicHeaderLeftTV(View.INVISIBLE);
        } else {
            showOrHidePublicHeaderLeftTV(View.VISIBLE);
            updatePublicHeaderLeftTV(ALLINDEX);
            mDatas.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                mDatas.addAll(entry.getValue());
            }
        }
        subscribeVisibleItems(null);
        refreshList();
    }

    /**
     * Rebuilds mChildDataMap for the market at mCurrentPosition; the index argument is not read.
     * Each menu's rules pull contracts from the name table by code, by group or by whole market.
     */
    private void loadMarketData(int index) {
        PbCUserMarketMenu marketMenu;
        String manuTitle;
        PbCUserMarketMenuRule rule;
        short marketId;
        String category;
        String code;
        ArrayList<PbNameTableItem> itemArray;
        String groupCode;

        // Both collections are cleared in place, so views holding mDatas see the change after the
        // next notify.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        } else {
            mDatas.clear();
        }
        if (mChildDataMap == null) {
            mChildDataMap = new LinkedHashMap<>();
        } else {
            mChildDataMap.clear();
        }
        PbCUserMarket marketinfo = mMarketList.get(mCurrentPosition);
        // For these two market ids the quote right is checked and a toast is shown when it is
        // missing; loading goes on either way.
        if (marketinfo.mIds.equalsIgnoreCase("852") || marketinfo.mIds.equalsIgnoreCase("853")) {
            if (1 != PbHQController.getInstance().HQGetRight(801705, 801705, 799)) {
                Toast.makeText(mActivity, "账号的登录区域不支持查看此交易所数据。如有问题，请联系期货公司。", Toast.LENGTH_SHORT).show();
            }
        }
        ArrayList<PbCUserMarketMenu> menuArray = marketinfo.getMarketMenuList();
        for (int j = 0; j < menuArray.size(); j++) {
            marketMenu = menuArray.get(j);
            manuTitle = marketMenu.mTitle;
            // mDatas serves as a buffer for each menu; after the loop it holds only the items of
            // the last menu, or nothing if that menu has no title.
            mDatas.clear();
            if (manuTitle == null) {
                continue;
            }
            for (PbCUserMarketMenuRule menuRule : marketMenu.mRules) {
                rule = menuRule;
                marketId = (short) PbSTD.StringToInt(rule.mMarketID);
                // Rules whose market ID parses to zero or less are skipped.
                if (marketId <= 0) {
                    continue;
                }

                category = rule.mCategory;
                // Category names are compared ignoring case; a rule with any other category adds
                // nothing.
                if (category.equalsIgnoreCase("MarketAndCode")) {
                    code = rule.mCode;
                    itemArray = PbHQDataManager.getInstance().getNameTableArrayByCode(marketId, code);
                    if (itemArray != null) {
                        mDatas.addAll(itemArray);
                    }
                } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                    groupCode = rule.mGroupCode;
                    itemArray = PbHQDataManager.getInstance().getNameTableArrayByGroup(marketId, groupCode);
                    if (itemArray != null) {
                        mDatas.addAll(itemArray);
                    }
                } else if (category.equalsIgnoreCase("Market")) {
                    itemArray = PbHQDataManager.getInstance().getNameTableArray(marketId);
                    if (itemArray != null) {
                        mDatas.addAll(itemArray);
                    }
                }
            }

            // When two menus share a title, only the first is kept. The group list is a copy of
            // the buffer, so clearing mDatas later leaves the group intact.
            if (!mChildDataMap.containsKey(manuTitle)) {
                mGroupItems = new ArrayList<>();
                mGroupItems.addAll(mDatas);
                mChildDataMap.put(manuTitle, mGroupItems);
                mTotalCount += mGroupItems.size();
            }

        }
    }

    /**
     * Jumps to the top once if a data change asked for it, then redraws; mAdapter must already
     * exist.
     */
    private void refreshList() {
        if (mScrollToTop) {
            mListView.setSelection(0);
            mScrollToTop = false;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * When visible, refills the list if empty, rebuilds the columns if the title settings changed,
     * then resubscribes and redraws.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isHidden()) {
            mPagerId = 801705;
            // If mDatas is null here, loadMarketData creates it, so the size check below is safe.
            if (mDatas == null || mDatas.size() <= 0) {
                loadMarketData(mCurrentPosition);
            }
            // An empty list falls back to the chosen group, or to "all" when that group is empty.
            // "all" is not a key in the map, so that fallback adds no rows.
            if (mDatas.size() <= 0) {
                if (mChosedGroup == null) {
                    mChosedGroup = ALLINDEX;
                }
                ArrayList<PbNameTableItem> itemArray = mChildDataMap.get(mChosedGroup);
                if (itemArray != null && itemArray.size() <= 0) {
                    mChosedGroup = ALLINDEX;
                    itemArray = mChildDataMap.get(mChosedGroup);
                }

                if (itemArray != null && itemArray.size() > 0) {
                    mDatas.addAll(itemArray);
                }
            }
            // Rebuilding the header also reloads market data and needs a new adapter, which then
            // takes the new titles.
            if (isTitleSettingChanged()) {
                buildHeadItems();
                createAdapter();
                updateAdapterTitle();
            }

            if (mListener != null) {
                mListener.resetToPos();
            }
            // When mSubscribeData is null the request is built from the current window.
            subscribeVisibleItems(mSubscribeData);
            refreshList();
            if (mFromMyHQ) {
                hideViews();
                setMineHQMenuName(mCurrentItem);
            }

        }
    }

    /**
     * Same refresh as onResume when the page is shown again, plus a pending title switch,
     * restoring the embedded scroll link and syncing the font size.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mPagerId = 801705;
            if (mDatas == null || mDatas.size() <= 0) {
                loadMarketData(mCurrentPosition);
            }
            if (mDatas.size() <= 0) {
                if (mChosedGroup == null) {
                    mChosedGroup = ALLINDEX;
                }
                ArrayList<PbNameTableItem> itemArray = mChildDataMap.get(mChosedGroup);
                if (itemArray != null && itemArray.size() <= 0) {
                    mChosedGroup = ALLINDEX;
                    itemArray = mChildDataMap.get(mChosedGroup);
                }

                if (itemArray != null && itemArray.size() > 0) {
                    mDatas.addAll(itemArray);
                }
            }
            if (isTitleSettingChanged()) {
                buildHeadItems();
                createAdapter();
                updateAdapterTitle();
            }

            if (mListener != null) {
                mListener.resetToPos();
            }
            subscribeVisibleItems(mSubscribeData);
            refreshList();

            // The deferred switch from showMineHQPageByIndex runs once, after the normal refresh.
            if (mPendingTitleClick) {
                mPendingTitleClick = false;
                procTitleClick(mCurrentPosition);
            }
            if (mFromMyHQ) {
                hideViews();
                setMineHQMenuName(mCurrentItem);
                mListener.addHScrollView(mHScrollView);
                mListener.resetToPos();
            }

            // Font size may have changed elsewhere while hidden.
            syncBigFont();
        }
    }

    /**
     * Reports a change when nothing is cached, the count differs, or any setting at the same
     * position differs by isEQuqla.
     */
    private boolean isTitleSettingChanged() {
        ArrayList<PbMyTitleSetting> settingArray = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();

        if (mTitleSettings != null && mTitleSettings.size() == settingArray.size()) {
            // compare whether the items have changed
            for (int i = 0; i < settingArray.size(); i++) {
                PbMyTitleSetting setting = settingArray.get(i);
                if (!setting.isEQuqla(mTitleSettings.get(i))) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds the scrollable header from the configured titles. It sizes the sort arrays to the
     * title count, hides every header item, then shows and sets up one item per setting, in order
     * from item2.
     */
    private void buildHeadItems() {
        mTitleSettings = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();
        int count = mTitleSettings.size();
        // These arrays replace the 18-slot defaults, so their length equals the setting count and
        // bounds every later sort loop.
        mSortTextViews = new TextView[count];
        mSortTypes = new int[count];
        mSortStates = new int[count];

        int i = 0;
        mLeftArrow.setVisibility(View.INVISIBLE);
        // The right arrow is shown only when there are more than three columns.
        if (count > 3) {
            mRightArrow.setVisibility(View.VISIBLE);
        } else {
            mRightArrow.setVisibility(View.INVISIBLE);
        }

        String str;
        // hide all head items
        for (i = 1; i < 18; i++) {
            // Every header item starts hidden, so items past the configured count stay hidden.
            str = String.format("item%d", i + 1);
            TextView textView = (TextView) mHeadLayout.findViewById(getResources().getIdentifier(str, "id", mActivity.getPackageName()));
            textView.setVisibility(View.GONE);
        }

        // All shown columns share one width from the base class.
        int itemWidth = getRightHeadItemsWidth(mScreenMetrics.widthPixels);
        TextView curr;

        // Setting k goes to header item k+1 and to sort index k-1.
        i = 1;
        for (PbMyTitleSetting setting : mTitleSettings) {
            str = String.format("item%d", i + 1);
            curr = (TextView) mHeadLayout.findViewById(getResources().getIdentifier(str, "id", mActivity.getPackageName()));

            if (null != setting.name && !setting.name.isEmpty()) {
                curr.setText(setting.name);
                curr.setVisibility(View.VISIBLE);
            }

            curr.getLayoutParams().width = itemWidth;

            // 设置item可排序+padding
            curr.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            curr.setPadding(0, 0, 20, 0);
            Drawable pb_self_xiala = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            pb_self_xiala.setBounds(0, 0, pb_self_xiala.getMinimumWidth(), pb_self_xiala.getMinimumHeight());// 设置边界
            curr.setCompoundDrawables(null, null, pb_self_xiala, null);
            // sortType is parsed as an integer, so a non-numeric value throws here.
            mSortTypes[i - 1] = Integer.valueOf(setting.sortType).intValue();
            mSortStates[i - 1] = mSortStateNone;
            mSortTextViews[i - 1] = curr;
            i++;
        }

        // Each column gets its own listener, which finds the column index by view id.
        for (TextView tv : mSortTextViews) {
            tv.setOnClickListener(new OnNeedSortFieldClickListener());
        }
        // Rebuilding the header reloads the market; off the first tab the list shows every group,
        // while on it mDatas keeps the last menu's items.
        loadMarketData(mCurrentPosition);
        if (mCurrentPosition != ZLHY_INDEX) {
            mDatas.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> newAddEntry : mChildDataMap.entrySet()) {
                mDatas.addAll(newAddEntry.getValue());
            }
        }
    }

    /**
     * Creates a new adapter over mDatas and sets it on the list. Later changes edit mDatas in
     * place and notify this adapter.
     */
    private void createAdapter() {
        mAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(), this, mDatas, false, 16, 23, mActivity);
        mListView.setAdapter(mAdapter);
    }

    private void updateAdapterTitle() {
        mAdapter.updateNewTitle();
    }

    /**
     * Subscribes quotes for the rows in the window, widened to at least PAGE_SIZE rows. A
     * caller-supplied request string replaces the built one, and the id is stored in slot 0.
     */
    private void subscribeVisibleItems(String jsonStr) {
        if (mDatas == null || mDatas.size() <= 0) {
            return;
        }
        List<PbNameTableItem> list = new ArrayList<>();
        // mEndPos itself is raised. For example, a window from 4 to 14 becomes 4 to 19 and stays
        // so until onScroll changes it.
        if (mEndPos < mStartPos + PAGE_SIZE) {
            mEndPos = mStartPos + PAGE_SIZE;
        }
        // Rows past the end of mDatas are skipped, so a short list subscribes only what it has.
        for (int i = mStartPos; i < mDatas.size() && i < mEndPos; i++) {
            list.add(mDatas.get(i));
        }

        // 行情订阅
        PbNameTableItem item;
        PbJSONArray jsonArr_code = new PbJSONArray();
        PbJSONObject codejobj;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            codejobj = new PbJSONObject();
            codejobj.put("2", PbSTD.IntToString(item.MarketID), false);
            codejobj.put("3", item.ContractID, false);
            jsonArr_code.add(codejobj.getString());
        }
        PbJSONObject submitJSONObject = new PbJSONObject();

        // 行情订阅
        submitJSONObject.put("1", jsonArr_code.getString(), true);
        // Field numbers come from the configured title ids, so the subscription matches the
        // visible columns.
        submitJSONObject.put("5", buildSubscribeFieldNo(), true);// 请求字段名表
        // A non-null jsonStr is sent unchanged and the JSON built above is not used.
        if (jsonStr == null) {
            jsonStr = submitJSONObject.toJSONString();
        }
        mRequestCode[0] = PbHQController.getInstance().HQSubscribe(801705, 801705, 0, jsonStr);
        PbLog.i(TAG5, jsonStr);
    }

    /**
     * Maps the configured title ids to quote field numbers, loading the settings first if
     * buildHeadItems has not run.
     */
    private String buildSubscribeFieldNo() {
        if (mTitleSettings == null) {
            mTitleSettings = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();
        }

        ArrayList<String> idArray = new ArrayList<String>();
        for (PbMyTitleSetting setting : mTitleSettings) {
            idArray.add(setting.id);
        }
        return PbViewTools.getHQSubscribeFieldNoArray(idArray);
    }

    /**
     * Gives the base class the group map for its group menu; the LinkedHashMap serves as the
     * HashMap return type.
     */
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        return mChildDataMap;
    }

    /**
     * Switches the list to one group, or to every group for "all", after the base class handles
     * the menu. Sorting is reset even when the group stays the same.
     */
    @Override
    public void slidingMenuItemChange(String chosedSubGroup) {
        super.slidingMenuItemChange(chosedSubGroup);

        int i = 0;
        for (i = 0; i < mSortTextViews.length; i++) {
            mSortStates[i] = mSortStateNone;
            setDownClickDrawable(mSortTextViews[i]);
        }

        // References are compared, so a different string object with the same text also reloads
        // the list.
        if (mChosedGroup != chosedSubGroup) {
            mChosedGroup = chosedSubGroup;
            mCurrentItem = mChosedGroup;
            if (chosedSubGroup.equals(ALLINDEX)) {
                mDatas.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    mDatas.addAll(entry.getValue());
                }
            } else {
                ArrayList<PbNameTableItem> itemArray = mChildDataMap.get(chosedSubGroup);
                // An unknown group leaves the list and header label unchanged.
                if (itemArray == null) {
                    return;
                }
                mDatas.clear();
                mDatas.addAll(itemArray);
            }
            updatePublicHeaderLeftTV(chosedSubGroup);

            // Switching group scrolls to the top and resubscribes from the first row.
            mStartPos = 0;
            mScrollToTop = true;
            refreshList();
            subscribeVisibleItems(null);
        }
    }

    @Override
    protected void refreshSelfGroupChange() {
    }

    /**
     * Called when the user's own contract list changes; only the long-pressed contract's rows are
     * redrawn.
     */
    @Override
    protected void refreshSelfContractChange() {
        refreshSelfContractRow();
    }

    /**
     * The handler is detached while a finger drags the list and reattached when scrolling stops,
     * then the new window is subscribed.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                super.regHandler();
                subscribeVisibleItems(null);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                super.unRegHandler();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mDatas == null) {
            return;
        }

        // 虽然ListView加了HeaderView，totalItemCount总数会计算HeaderView在内，但firstVisibleItem则没有，二者数量不一致
        if (totalItemCount > mDatas.size()) {
            // With a header, the first visible data row is one before firstVisibleItem. For
            // example, firstVisibleItem 5 with 10 visible gives rows 4 to 14; at the top, 10
            // visible gives rows 0 to 9, leaving out the header.
            if (firstVisibleItem <= 0) {
                mStartPos = 0;
                mEndPos = mStartPos + visibleItemCount - 1;
            } else {
                // One less than firstVisibleItem, to skip the single header row.
                mStartPos = firstVisibleItem - 1;
                mEndPos = mStartPos + visibleItemCount;
            }
        } else {
            // 没有HeaderView的情况
            mStartPos = firstVisibleItem;
            mEndPos = mStartPos + visibleItemCount;
        }
        // The end is clamped to the data size, so a list of 12 rows never ends past 12.
        if (mEndPos > mDatas.size()) {
            mEndPos = mDatas.size();
        }
    }

    /**
     * Turns a sort query reply into rows in server order. Only the first entry of "Data" holding a
     * "Rank" array is used, and null is returned when there is no data.
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jData) {
        PbLog.i(TAG5, "Start parseSortStockData");

        if (jData == null) {
            PbLog.e(TAG5, "Start parseSortStockData no data recieved");
            return null;
        }

        int size = 0;
        ArrayList<PbNameTableItem> itemArray = null;
        PbNameTableItem nameTableItem;
        // The key "Data" is case-sensitive and differs from the "data" key read in the handler.
        JSONArray jData_Data = (JSONArray) jData.get("Data");
        if (jData_Data == null) {
            PbLog.e(TAG5, "end parseSortStockData no data recieved");
            return null;
        }

        int count = jData_Data.size();
        JSONObject subObj = null;
        String contractID;
        short marketID;
        JSONArray subData = null;

        // The break at the end of the loop means later entries are never read once one has been
        // parsed.
        for (int i = 0; i < count; i++) {
            subObj = (JSONObject) jData_Data.get(i);
            subData = (JSONArray) subObj.get("Rank");
            if (subData == null) {
                continue;
            }
            size = subData.size();
            itemArray = new ArrayList<PbNameTableItem>(size);
            for (int j = 0; j < size; j++) {
                subObj = (JSONObject) subData.get(j);
                marketID = (short) PbSTD.StringToInt(subObj.getAsString("11"));

                contractID = subObj.getAsString("10");

                // Known contracts reuse the name table entry; unknown ones get a bare item holding
                // only market and contract IDs.
                nameTableItem = PbHQDataManager.getInstance().getNameTableItem(marketID, contractID);
                if (nameTableItem == null) {
                    nameTableItem = new PbNameTableItem();
                    nameTableItem.MarketID = marketID;
                    nameTableItem.ContractID = contractID;
                }
                itemArray.add(nameTableItem);
            }
            break;
        }
        PbLog.i(TAG5, "end parseSortStockData");
        return itemArray;
    }

    @Override
    public void onScrollStoped() {
    }

    /**
     * The three edge callbacks show an arrow only on a side where more columns can be scrolled
     * into view.
     */
    @Override
    public void onScrollToLeftEdge() {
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

    /**
     * Same handler detach rule as vertical scrolling, applied to the horizontal column scroll.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            super.regHandler();
        } else {
            super.unRegHandler();
        }
    }

    /**
     * Recolors all views, then rebuilds the adapter so the rows redraw in the new theme.
     */
    @Override
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup) mRootView);
        initBaseViewColors();
        applyThemeColors();
        // The first visible position is saved before the new adapter resets the list, then
        // restored with setSelection.
        int index = 0;

        if (mListView != null) {
            index = mListView.getFirstVisiblePosition();
        }

        createAdapter();
        if (mListView != null) {
            mListView.initPullViewColors();
            mListView.setSelection(index);
        }
    }
}
