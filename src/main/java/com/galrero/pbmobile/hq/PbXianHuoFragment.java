/*
 * Shows a spot-quote list whose tabs come from the configured user markets. loadChildData turns
 * the selected tab's menus and rules into named contract groups in mChildDataMap. mDatas then
 * holds either one group or all groups joined, and the adapter draws it. Quote subscriptions cover
 * only the row window from mStartIndex to mEndIndex that scrolling keeps, and pushed quotes redraw
 * matching rows in that window or the visible rows. Clicking a header column cycles a server-side
 * sort whose reply replaces mDatas; the third click restores the configured order, and mHandler
 * turns quick-order replies into a dialog, or a toast plus an auto-cancel entry. initData needs
 * tabLayout, which addChildView assigns, and buildSubscribeFields needs titleSettings, which
 * rebuildHeaders assigns.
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
import com.galrero.pbkit.config.system.PbSpotConfigBean;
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
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 现货行情
 */

public class PbXianHuoFragment extends PbHQBaseFragment implements
        AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener,
        PbObserverCHScrollView.ScrollViewListener, OnMineHQTitleClickListener {
    /**
     * Pseudo group name that stands for every group joined in menu order; it is also the label
     * shown in the public header when that view is active.
     */
    public static final String ALLINDEX = "全部";
    private final static int viewTypeNormal = 0;
    private final static int viewTypeBig = 1;

    private static final String TAG6 = "PbXianHuoFragment";
    /**
     * Recreated by createAdapter on a resume that finds changed title settings and on theme
     * change; refreshList and applyFontSize call it without a null check, so it must exist before
     * they run.
     */
    private PbTOfferHQRightListAdapter adapter;
    /**
     * Passed to requestSubscribe on resume, on unhide and on pull-to-refresh; a null value makes
     * requestSubscribe build the request from the current row window.
     */
    String mLastRequestParam;
    /**
     * Reused holder filled by onItemLongClick; refreshVisibleItems later finds the row to redraw
     * by its market and contract.
     */
    private PbCodeInfo mTempCodeInfo;
    /**
     * Rows in display order. The code changes this list in place with clear and addAll, then calls
     * notifyDataSetChanged. Sort queries use every row, and subscriptions use only the current
     * window.
     */
    public ArrayList<PbNameTableItem> mDatas;
    /**
     * Column settings captured by the last rebuildHeaders; isTitleSettingChanged compares it with
     * the config, and buildSubscribeFields takes the field ids from it.
     */
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Smallest subscription window: requestSubscribe widens mEndIndex to at least mStartIndex +
     * PAGE_SIZE.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Two slots created in initData: slot 0 keeps the last subscription request number and slot 1
     * keeps the last sort query number, which onHQDataAllReturn matches against replies.
     */
    public int[] mRequestCode;

    /**
     * Window of rows to subscribe, start inclusive and end exclusive; it starts as rows 0 to 19,
     * and onScroll moves it.
     */
    private int mStartIndex = 0;
    private int mEndIndex = PAGE_SIZE + 5;
    /**
     * Sum of all group sizes from the last loadChildData; onScroll clamps mEndIndex to one less
     * than this.
     */
    private int mTotalCount = 0;

    /**
     * String： 行情品种分类名称
     * ArrayList<PbNameTableItem>：该分组下的合约列表
     */
    public static LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;
    /**
     * Temporary list that loadChildData creates for each new group before storing it in
     * mChildDataMap.
     */
    private ArrayList<PbNameTableItem> childDataList;
    /**
     * 当前选中的市场tab位置
     */
    public int mCurrentPosition = 0;
    private boolean mPendingRefresh = false;
    /**
     * One-shot flag: refreshList scrolls to the first row once and then clears it.
     */
    private boolean needScrollToTop = false;

    private View rootView;
    private LinearLayout headLayout;

    private PbCHScrollView headScrollView;
    private View headView;

    private PbTListView listView;

    private ImageView leftArrowView;
    private ImageView rightArrowView;
    /**
     * Tab definitions from the spot config, loaded once; a tab index, mCurrentPosition and an
     * index into this list all mean the same market.
     */
    private ArrayList<PbCUserMarket> userMarkets;
    private ArrayList<String> tabTitles;
    private PbTabLayout tabLayout;

    private ImageView fontSwitchView;

    private DisplayMetrics screenMetrics;
    /**
     * Sort states for a column. sortFieldById steps through them with a right shift: NONE becomes
     * RESET (4), 4 >> 1 gives ASC (2), 2 >> 1 gives DESC (1), and 1 >> 1 gives NONE (0).
     */
    private int SORT_NONE = 0;
    private int SORT_DESC = 1;
    private int SORT_ASC = 2;
    private int SORT_RESET = 4;
    /**
     * Start at size 20; rebuildHeaders replaces both arrays with ones sized to the number of title
     * settings, indexed like sortHeadViews.
     */
    private int[] sortTypes = new int[20];
    private int[] sortStates = new int[20];
    /**
     * Market ID text from the last positive rule market seen by the latest loadChildData;
     * rebuildHeaders uses it to pick a market-specific column name.
     */
    private String currentMarketId = "";
    /**
     * Header text views in title-setting order; a view's index is the column index used with
     * sortTypes and sortStates.
     */
    private TextView[] sortHeadViews;

    /**
     * Installed as mBaseHandler in initData and again when the long-click menu is dismissed;
     * messages are dropped when preHandleMessage returns false.
     */
    public PbHandler mHandler = new PbHandler() {
        private static void onDialogButtonClick(View view) {

        }

        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }

            switch (msg.what) {
                // Order replies arrive in a Bundle; only function 6021 is handled, and only for
                // request numbers that PbQuickTradeManager registered.
                case 1000:
                    /**目前只取委托号进行及时刷新，不进行查询委托刷新*/
                    Bundle b = msg.getData();
                    if (b == null) {
                        return;
                    }
                    int moduleID = b.getInt("moduleId");
                    int requestNo = b.getInt("requestNO");
                    int functionNO = b.getInt("functionNO");
                    Long errorCode = b.getLong("errorCode");
                    int isLastPack = b.getInt("isLastPack");
                    int size = b.getInt("size");
                    JSONObject jData = (JSONObject) b.getSerializable("jData");
                    // A null or empty payload returns before the request is looked up, so the
                    // request stays registered in PbQuickTradeManager.
                    if (jData == null || jData.isEmpty()) {
                        return;
                    }
                    PbLog.e("handleMessage", jData.toJSONString());
                    switch (functionNO) {
                        case 6021:
                            // removeReq takes the request out of the manager, so a later reply
                            // with the same request number fails containsReq and is ignored.
                            if (PbQuickTradeManager.getInstance().containsReq(requestNo)) {
                                PbRequestItem item = PbQuickTradeManager.getInstance().removeReq(requestNo);
                                if (item == null) {
                                    return;
                                }
                                String loginType = item.mLoginType;
                                // A negative error code shows a modal dialog with the text of
                                // payload field "2"; it can be closed neither by Back nor by
                                // touching outside it.
                                if (errorCode < 0) {/**快速交易报错*/
                                    String sMessage = jData.getAsString("2");
                                    new PbAlertDialog(mActivity).builder()
                                            .setTitle("委托")
                                            .setMsg(sMessage)
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .setPositiveButton("确认", v -> onDialogButtonClick(v))
                                            .show();
                                } else {
                                    // The order number comes from field "65" of the first element
                                    // of "data"; when "data" is missing or empty, an empty order
                                    // number is still queued.
                                    JSONArray data = (JSONArray) jData.get("data");
                                    String wtbh = "";
                                    if (data != null && data.size() > 0) {
                                        JSONObject object = (JSONObject) data.get(0);
                                        if (object != null) {
                                            wtbh = object.getAsString("65");
                                        }
                                    }
                                    Toast mToast = Toast.makeText(mActivity, "委托已发送", Toast.LENGTH_LONG);
                                    mToast.setGravity(Gravity.CENTER, 0, 0);
                                    mToast.show();
                                    PbEntrustNum pbEntrustNum = new PbEntrustNum();
                                    pbEntrustNum.wtbh = wtbh;
                                    pbEntrustNum.time = 0;
                                    pbEntrustNum.loginType = loginType;
                                    pbEntrustNum.isKJFS = item.isKJFS;
                                    // This page is both owner and receiver of the auto-cancel
                                    // entry; time starts at 0.
                                    PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId).emmitToCancelQueue(pbEntrustNum);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // These message codes are consumed without any action.
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                    break;
                // Any other message code closes the progress indicator and redraws the list.
                default:
                    closeProgress();
                    refreshList();
                    break;
            }
        }
    };

    /**
     * Pull-to-refresh: after the delay it resubscribes with mLastRequestParam, notifies the
     * adapter and ends the refresh animation.
     */
    private PbTListView.OnRefreshListener onRefreshListener = new PbTListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            new AsyncTask<Void, Integer, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Waits one second off the UI thread before resubscribing. onPostExecute
                        // then runs on the UI thread to resubscribe, redraw and end the pull-to-refresh.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // 重新请求数据
                    requestSubscribe(mLastRequestParam);
                    // 通知UI，数据已经更新
                    onRefreshDone(result);
                }

                protected void onRefreshDone(Void result) {
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }

            }.execute(null, null, null);
        }
    };

    /**
     * Passed to the long-click menu so that, on dismiss, this page is registered on top again and
     * its handler is reattached.
     */
    reOnDismissListener dismissListener = new reOnDismissListener();

    /**
     * Redraws rows whose contracts appear in the pushed list. The scan covers the smaller of the
     * first visible position and mStartIndex up to the larger of the last visible position and
     * mEndIndex. The scan stops at the end of mDatas.
     */
    @Override
    protected void onHQQuotationPushResult(
            ArrayList<PbCodeInfo> arrCodeInfo, int moduleID, int requestNO, int functionNO,
            JSONObject jData) {

        // The progress indicator closes even when the guard below returns without redrawing.
        closeProgress();
        if (listView == null || mDatas == null || arrCodeInfo == null) {
            return;
        }

        int startIndex = Math.min(listView.getFirstVisiblePosition(),
                mStartIndex);
        int endIndex = Math.max(listView.getLastVisiblePosition(),
                mEndIndex);
        for (int index = startIndex; index < mDatas.size(); index++) {
            if (index >= endIndex) {
                break;
            }

            PbNameTableItem item = mDatas.get(index);

            if (item != null) {
                // Searches from the end so that removal by index does not shift entries still to
                // be checked. Each matched code is removed from the caller's list, so a pushed
                // code redraws at most one row: the first matching row in the window.
                for (int nSub = arrCodeInfo.size() - 1; nSub >= 0; nSub--) {
                    PbCodeInfo codeInfo = arrCodeInfo.get(nSub);
                    if (codeInfo == null) {
                        continue;
                    }

                    // Matching requires an equal market ID and a contract ID equal ignoring case.
                    if (codeInfo.MarketID == item.MarketID
                            && codeInfo.ContractID.equalsIgnoreCase(item.ContractID)) {
                        //更新数据
                        int posion = index + 1 - listView
                                .getFirstVisiblePosition();
                        View view = listView.getChildAt(posion);
                        adapter.getView(index, view, listView);
                        arrCodeInfo.remove(nSub);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Left empty: this list changes only through quote pushes, sort replies and the message
     * handler.
     */
    @Override
    protected void onHQDetailDataResult(
            ArrayList<PbCodeInfo> aCodeInfo, int reqType) {
    }

    @Override
    protected void onHQKLineDataResult(
            ArrayList<PbCodeInfo> aCodeInfo, int reqType) {
    }

    @Override
    protected void onHQReChaoDataResult(
            ArrayList<PbCodeInfo> aCodeInfo, int reqType) {
    }

    @Override
    protected void onHQTrendDataResult(
            ArrayList<PbCodeInfo> aCodeInfo, int reqType) {

    }

    @Override
    protected void onHQDataPush(
            int nRequestID, int nAction, int requestNO, int isLastPacket,
            JSONObject jsonObj) {
    }

    /**
     * Accepts only replies to the most recent sort query: mRequestCode[1] is overwritten by each
     * requestGeneralData, so replies to older queries fail the request number check.
     */
    @Override
    protected void onHQDataAllReturn(int hqId, int moduleID, int nSessionMask,
                                     int nOption, int requestNO, int functionNO,
                                     long errorCode, int isLast, int size, JSONObject jData) {

        // 排序请求返回数据
        if ((mRequestCode[1] == requestNO) && functionNO == 0x001E) {
            // 数据解析
            ArrayList<PbNameTableItem> array = parseSortStockData(jData);
            // A null parse result keeps the current rows; an empty Rank array gives an empty list,
            // which empties the list.
            if (array != null) {
                mDatas.clear();
                mDatas.addAll(array);
            }
            if (adapter == null) {
                createAdapter();
            }
            adapter.notifyDataSetChanged();
            refreshList();
            // 按返回结果更新订阅数据
            requestSubscribe((String) null);
        }

    }

    /**
     * Inflates the layout and wires the list's scroll, long-click and refresh listeners. It must
     * run before initData, whose setupTabs uses tabLayout, and before any redraw, because it sets
     * listView and headView.
     */
    @Override
    public void addChildView() {

        rootView = View.inflate(mActivity, R.layout.pb_hq_cash_fragment,
                null);
        tabLayout = rootView.findViewById(R.id.pb_tabs_layout);
        screenMetrics = PbViewTools.getScreenSize(mActivity);
        listView = rootView.findViewById(R.id.listView_right);
        leftArrowView = rootView.findViewById(R.id.pb_market_left_arrow);
        rightArrowView = rootView.findViewById(R.id.pb_market_right_arrow);

        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setonRefreshListener(onRefreshListener);
        listView.removeAllRelatedListView();

        initHeadViews();

        // Needs headView, which initHeadViews sets just above.
        applyThemeColors();
        mflContent.addView(rootView);
    }

    /**
     * Sizes the fixed left header cell and the font switch from the screen width, and gives each
     * right header cell, item2 to item20, the same width. The loop runs nSub from 1 to 19 and maps
     * each value to the id "item" plus nSub + 1.
     */
    private void initHeadViews() {
        headScrollView = rootView.findViewById(R.id.horizontalScrollView_qh);
        headView = rootView.findViewById(R.id.hv_head);

        int screenWidth = PbViewTools.getScreenSize(mActivity).widthPixels;
        View mHeadItem1 = rootView.findViewById(R.id.item1);

        ViewGroup.LayoutParams lp = mHeadItem1.getLayoutParams();
        int headWidth = getHeadWidth(screenWidth);
        lp.width = headWidth;
        mHeadItem1.setLayoutParams(lp);

        int switchFontViewWidth = getSwitchFontViewWidth(screenWidth);
        initFontSwitch(switchFontViewWidth);

        int rightItemWidth = getRightHeadItemsWidth(screenWidth);

        for (int nSub = 1; nSub < 20; nSub++) {
            String itemIDName = String.format("item%d", nSub + 1);
            int resId = getResources().getIdentifier(itemIDName, "id",
                    mActivity.getPackageName());
            View item = headView.findViewById(resId);
            ViewGroup.LayoutParams lp1 = item.getLayoutParams();
            lp1.width = rightItemWidth;
            item.setLayoutParams(lp1);
        }
        // Clearing first leaves this page's header as the scroll view linked to mListener.
        mListener.clearHScrollView();
        mListener.addHScrollView(headScrollView);
    }

    /**
     * Shows the icon for the global big-font flag; a click flips that flag and applies the new
     * size at once.
     */
    private void initFontSwitch(int switchFontViewWidth) {
        fontSwitchView = rootView.findViewById(R.id.font_switch);
        boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
        fontSwitchView.setImageResource(isBigFont ?
                R.drawable.pb_hq_list_big_font :
                R.drawable.pb_hq_list_normal_font);
        ViewGroup.LayoutParams switchFontlayoutParams = fontSwitchView.getLayoutParams();
        switchFontlayoutParams.width = switchFontViewWidth;
        fontSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isBigFont = !PbGlobalData.getInstance().isHQListBigFont();
                PbGlobalData.getInstance().setHQListBigFont(isBigFont);
                applyFontSize(isBigFont);
            }
        });
    }

    /**
     * Called when the page is shown again; it does nothing when there is no adapter yet or when
     * the adapter already matches the global flag, for example after another page switched it.
     */
    private void syncBigFont() {
        if (null == adapter) {
            return;
        }
        boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
        if (adapter.isBigFont() == isBigFont) {
            return;
        }
        applyFontSize(isBigFont);
    }

    /**
     * Needs adapter and headLayout to exist, so it works only after createAdapter and
     * rebuildHeaders have run.
     */
    private void applyFontSize(boolean isBigFont) {
        fontSwitchView.setImageResource(isBigFont ?
                R.drawable.pb_hq_list_big_font :
                R.drawable.pb_hq_list_normal_font);
        resetRightHeadItemsLayout(titleSettings, headLayout);
        adapter.setBigFont(isBigFont);
        adapter.notifyDataSetChanged();
    }

    /**
     * Colors the list background and all 20 header cells; headView must already be set by
     * initHeadViews.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance()
                .setBackgroundColorByResIdWithPbColorId(rootView,
                        R.id.hlv_listview, "c_3_1");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView,
                        R.id.item1, "c_1_7");
        for (int nSub = 1; nSub < 20; nSub++) {
            String itemIDName = String.format("item%d", nSub + 1);
            int resId = getResources().getIdentifier(itemIDName, "id",
                    mActivity.getPackageName());
            TextView textView = headView.findViewById(resId);
            textView.setTextColor(PbThemeManager.getInstance()
                    .getColorById("c_1_7"));
        }
    }

    /**
     * Builds a sort query that covers every row in mDatas, not just the window: field "2" is the
     * order, "3" is the sort type, and "4" is the list of market/contract pairs. The returned
     * request number goes into mRequestCode[1], where onHQDataAllReturn matches it.
     */
    public void requestGeneralData(int order, int type) {
        PbJSONArray MarketListArray = new PbJSONArray();
        PbJSONObject jData = new PbJSONObject();
        jData.put("2", PbSTD.IntToString(order), false);
        jData.put("3", PbSTD.IntToString(type), false);
        for (int index = 0; index < mDatas.size(); index++) {
            PbNameTableItem codeInfo = mDatas.get(index);
            PbJSONObject jsonItem = new PbJSONObject();
            jsonItem.put("5", PbSTD.IntToString(codeInfo.MarketID), false);
            jsonItem.put("6", codeInfo.ContractID, false);
            MarketListArray.add(jsonItem.getString());
        }

        jData.put("4", MarketListArray.getString(), true);

        // Adds extra sort parameters for the given type, with "XH" as the scope argument.
        PbViewTools.setZDSortBaseType(jData, type, "XH");

        String jstring = jData.toJSONString();
        mRequestCode[1] = PbHQController.getInstance()
                .HQQueryGeneralData(801400,
                        801400, 30, jstring);
    }

    /**
     * Handles a click on column index type. It resets every other column to NONE with the default
     * icon, then advances this column one step. From NONE, the first click moves to RESET and
     * shifts to ASC, which queries with order 1. The second click shifts to DESC, which queries
     * with order 0. The third click shifts to NONE and restores the configured order.
     */
    public void sortFieldById(int type, TextView textView) {

        for (int i = 0; i < sortHeadViews.length; i++) {

            if (type != i) {
                sortStates[i] = SORT_NONE;
                Drawable drawableRight;
                drawableRight = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                sortHeadViews[i].setCompoundDrawables(null, null, drawableRight, null);
            }
        }
        // Setting RESET (4) first makes the shift below give ASC (2) for a column that had no
        // sort.
        if (sortStates[type] == SORT_NONE) {
            sortStates[type] = SORT_RESET;
            setDrawable(R.drawable.pb_self_xiala, textView);
        }
        sortStates[type] = sortStates[type] >> 1;

        if (sortStates[type] == SORT_DESC) {
            setDrawable(R.drawable.pb_zx_img_zdf, textView);
            requestGeneralData(0, sortTypes[type]);
        } else if (sortStates[type] == SORT_ASC) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, textView);
            requestGeneralData(1, sortTypes[type]);
        } else if (sortStates[type] == SORT_NONE) {
            setDrawable(R.drawable.pb_self_xiala, textView);

            //恢复默认排序
            loadChildData(mCurrentPosition);
            if (mCurrentItem != ALLINDEX) {
                ArrayList<PbNameTableItem> groupList = mChildDataMap.get(mCurrentItem);
                // If mCurrentItem names no group in the map, the method returns here without a
                // redraw or subscription, and mDatas keeps what loadChildData left.
                if (groupList != null) {
                    mDatas.clear();
                    mDatas.addAll(groupList);
                } else {
                    if (groupList == null) {
                        return;
                    }
                }
            } else {
                mDatas.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> stringEntry : mChildDataMap.entrySet()) {
                    mDatas.addAll(stringEntry.getValue());
                }

            }

            refreshList();
            requestSubscribe((String) null);
        }
    }

    /**
     * Sets the drawable's bounds to its minimum size, which setCompoundDrawables needs in order to
     * show it, and places it to the right of the header text.
     */
    public void setDrawable(int id, TextView downText) {
        Drawable drawableRight;
        drawableRight = getActivity().getResources().getDrawable(id);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        downText.setCompoundDrawables(null, null, drawableRight, null);
    }

    /**
     * Links each row's horizontal scroll view with the list so that all rows scroll together;
     * observer views also report scrolling to onScrollChanged.
     */
    @Override
    public void addHViews(PbCHScrollView hScrollView) {
        mListener.addHViews(hScrollView, listView);

        // 监听滑动状态
        if (hScrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) hScrollView)
                    .setOnScrollStopListner(this);
        }
    }

    /**
     * Uses 801400 as this page's id and as both ids in its quote requests; it creates the
     * request-number slots and the row list, then builds tabs from userMarkets.
     */
    @Override
    public void initData() {
        mPagerId = 801400;
        mBaseHandler = mHandler;

        mRequestCode = new int[2];

        mDatas = new ArrayList<PbNameTableItem>();
        if (userMarkets == null) {
            userMarkets = PbSpotConfigBean.getInstance().getSettingList();
        }
        mTempCodeInfo = new PbCodeInfo();
        setupTabs();
    }

    /**
     * One tab for each user market, titled with its name, so the index a tab reports equals its
     * index in userMarkets; without markets no tabs are added.
     */
    private void setupTabs() {
        tabTitles = new ArrayList<>();
        if (userMarkets == null) {
            return;
        }
        for (int i = 0; i < userMarkets.size(); i++) {
            tabTitles.add(userMarkets.get(i).mName);
        }
        PbXianHuoFragment pbXianHuoFragment = this;
        tabLayout.addTabLayout(tabTitles,
                R.layout.pb_normal_fragment_group_tab_item,
                (tab, index) -> {
                    pbXianHuoFragment.onTabSelected(tab, index);
                });
    }

    /**
     * Switches the page to market tab index. It resets sorting, rebuilds the groups and headers,
     * and joins all groups when there is more than one, then subscribes and scrolls to the top.
     */
    private void onTabSelected(TabLayout.Tab tab, int index) {
        if (mCurrentPosition != index) {
            // The sliding group menu closes only when a different tab is chosen.
            lv_sliding_menu.setVisibility(View.GONE);
        }
        mListener.resetToPos();
        mCurrentPosition = index;
        mChosedGroup = ALLINDEX;
        mCurrentItem = ALLINDEX;
        for (int i = 0; i < sortHeadViews.length; i++) {
            sortStates[i] = SORT_NONE;

            Drawable drawableRight;
            drawableRight = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            sortHeadViews[i].setCompoundDrawables(null, null, drawableRight, null);
        }

        // Runs before rebuildHeaders so that currentMarketId already belongs to the new tab when
        // column names are chosen.
        loadChildData(mCurrentPosition);

        rebuildHeaders();
        mStartIndex = 0;
        needScrollToTop = true;
        // With at most one group, the left header label is hidden and mDatas keeps the contents
        // loadChildData left in it.
        if (mChildDataMap.size() <= 1) {
            showOrHidePublicHeaderLeftTV(View.INVISIBLE);
        } else {

            showOrHidePublicHeaderLeftTV(View.VISIBLE);
            updatePublicHeaderLeftTV(ALLINDEX);
            mDatas.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> stringEntry : mChildDataMap.entrySet()) {
                mDatas.addAll(stringEntry.getValue());
            }
        }

        requestSubscribe((String) null);
        refreshList();
    }

    /**
     * Rebuilds mChildDataMap for one tab, one entry per titled menu, in menu order. Each menu
     * collects the contracts of its rules into mDatas, which is cleared per menu, and then copies
     * them into a new list. The parameter hides the field with the same name.
     */
    private void loadChildData(int mCurrentPosition) {

        if (mDatas == null) {
            mDatas = new ArrayList<>();
        } else {
            mDatas.clear();
        }

        // The map is static and is cleared in place, so every instance of this fragment sees the
        // same groups.
        if (mChildDataMap == null) {
            mChildDataMap = new LinkedHashMap<>();
        } else {
            mChildDataMap.clear();
        }
        mTotalCount = 0;

        if (userMarkets == null) {
            return;
        }
        ArrayList<PbCUserMarketMenu> userMarketMenus = userMarkets.get(mCurrentPosition).getMarketMenuList();
        for (int i = 0; i < userMarketMenus.size(); i++) {
            PbCUserMarketMenu menu = userMarketMenus.get(i);
            String title = menu.mTitle;
            // Because mDatas is cleared per menu, it ends up holding only the last menu's
            // contracts; callers that want all groups refill it.
            mDatas.clear();
            // Menus without a title are skipped, and their rules are never read.
            if (title == null) {
                continue;
            }
            ArrayList<PbCUserMarketMenuRule> rules = menu.mRules;
            for (PbCUserMarketMenuRule rule : rules) {
                // The int is narrowed to short, so a value above 32767 wraps negative and the rule
                // is skipped; for example, 40000 becomes -25536.
                Short marketID = (short) PbSTD.StringToInt(rule.mMarketID);
                if (marketID > 0) {
                    currentMarketId = PbSTD.IntToString(marketID);
                    String category = rule.mCategory;
                    ArrayList<PbNameTableItem> nameTableItems = new ArrayList<>();
                    // Three categories are read: one market and a code, one market and a group
                    // code, or a whole market. Any other category adds nothing, and a null lookup
                    // result adds nothing.
                    if (category.equalsIgnoreCase("MarketAndCode")) {
                        nameTableItems = PbHQDataManager.getInstance()
                                .getNameTableArrayByCode(marketID, rule.mCode);
                        if (nameTableItems != null) {
                            mDatas.addAll(nameTableItems);
                        }
                    } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                        nameTableItems = PbHQDataManager.getInstance()
                                .getNameTableArrayByGroup(marketID, rule.mGroupCode);
                        if (nameTableItems != null) {
                            mDatas.addAll(nameTableItems);
                        }
                    } else if (category.equalsIgnoreCase("Market")) {
                        nameTableItems = PbHQDataManager.getInstance()
                                .getNameTableArray(marketID);
                        if (nameTableItems != null) {
                            mDatas.addAll(nameTableItems);
                        }
                    }
                }
            }

            // If a title repeats, the first menu keeps the title; later menus with the same title
            // are dropped and not counted in mTotalCount.
            if (!mChildDataMap.containsKey(title)) {
                childDataList = new ArrayList<>();
                childDataList.addAll(this.mDatas);
                mChildDataMap.put(title, childDataList);
                mTotalCount += childDataList.size();
            }
        }

    }

    /**
     * Needs the adapter to exist; on the first resume, isTitleSettingChanged is true because
     * titleSettings is still null, so onResume creates the adapter before calling this.
     */
    private void refreshList() {

        if (needScrollToTop) {
            listView.setSelection(0);
            needScrollToTop = false;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPagerId = 801400;
        // An empty list triggers a reload of the groups. mDatas is then cleared so that the next
        // step fills it from the chosen group or from all groups.
        if (mDatas == null || (mDatas.size() <= 0)) {
            loadChildData(mCurrentPosition);
            mDatas.clear();
        }
        if (mDatas.size() <= 0) {
            if (mChosedGroup == null) {
                mChosedGroup = ALLINDEX;
            }
            // ALLINDEX is normally not a map key, so this lookup returns null and all groups are
            // joined; a chosen group that is missing or empty also falls back to ALLINDEX.
            ArrayList<PbNameTableItem> grouplist = mChildDataMap.get(mChosedGroup);
            if (grouplist == null || grouplist.size() <= 0) {
                mChosedGroup = ALLINDEX;
                for (Map.Entry<String, ArrayList<PbNameTableItem>> stringEntry : mChildDataMap.entrySet()) {
                    mDatas.addAll(stringEntry.getValue());
                }
            } else {
                mDatas.addAll(grouplist);
            }
        }

        //判断表头设置是否更改过
        if (isTitleSettingChanged()) {
            rebuildHeaders();

            createAdapter();

            updateTitle();
        }

        if (mListener != null) {
            mListener.resetToPos();
        }
        requestSubscribe(mLastRequestParam);
        refreshList();
        // When embedded in the my-quotes page and visible, its own title bar and tabs are hidden.
        if (fromMyHQ) {
            if (!isHidden()) {
                hideViews();

            }
        }

    }

    /**
     * On being shown again, it resubscribes and redraws. It relinks the header scroll when
     * embedded and rebuilds headers if the settings changed, but it does not create a new adapter.
     * It also runs a tab switch deferred by showMineHQPageByIndex, then syncs the font size.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            requestSubscribe(mLastRequestParam);
            refreshList();
            if (fromMyHQ) {
                mListener.addHScrollView(headScrollView);
                mListener.resetToPos();
            }

            if (isTitleSettingChanged()) {
                rebuildHeaders();
            }
            if (fromMyHQ) {
                hideViews();
            }

            if (pendingTitleClick) {
                pendingTitleClick = false;
                procTitleClick(mCurrentPosition);
            }

            syncBigFont();

        }
    }

    /**
     * Records the tab index only; nothing is reloaded until a later tab load.
     */
    @Override
    public void setMineHQCurrentIndex(int currentIndex) {
        mCurrentPosition = currentIndex;
    }

    /**
     * Defers the tab load to the next onHiddenChanged that shows this page.
     */
    @Override
    public void showMineHQPageByIndex(int currentIndex) {
        mCurrentPosition = currentIndex;
        pendingTitleClick = true;
    }

    /**
     * Loads the clicked tab at once, but only while this page is visible and embedded in the
     * my-quotes page.
     */
    @Override
    public void onMineHQTitleItemClick(int itemIndex) {

        if (!isHidden() && fromMyHQ) {
            mCurrentPosition = itemIndex;
            procTitleClick(mCurrentPosition);
        }
    }

    /**
     * Set by showMineHQPageByIndex and cleared by onHiddenChanged when it runs the deferred
     * procTitleClick.
     */
    private boolean pendingTitleClick = false;

    private boolean fromMyHQ = false;

    public void setFromMyHQ(boolean fromMyHQ) {
        this.fromMyHQ = fromMyHQ;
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
     * Same reload as onTabSelected, but without closing the sliding menu or rebuilding headers;
     * header icons are reset through setDownClickDrawable.
     */
    public void procTitleClick(int index) {
        mCurrentPosition = index;
        mChosedGroup = ALLINDEX;
        mCurrentItem = ALLINDEX;
        for (int i = 0; i < sortHeadViews.length; i++) {
            sortStates[i] = SORT_NONE;
            final TextView textView = sortHeadViews[i];
            setDownClickDrawable(textView);
        }

        loadChildData(mCurrentPosition);
        mStartIndex = 0;
        needScrollToTop = true;
        if (mChildDataMap.size() <= 1) {
            showOrHidePublicHeaderLeftTV(View.INVISIBLE);
        } else {

            showOrHidePublicHeaderLeftTV(View.VISIBLE);
            updatePublicHeaderLeftTV(ALLINDEX);
            mDatas.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> stringEntry : mChildDataMap.entrySet()) {
                mDatas.addAll(stringEntry.getValue());
            }
        }
        requestSubscribe((String) null);
        refreshList();
    }

    /**
     * Returns true when there is no snapshot, when the counts differ (for example 5 saved against
     * 6 configured), or when any position fails isEQuqla; equal lists in the same order return
     * false.
     */
    private boolean isTitleSettingChanged() {
        ArrayList<PbMyTitleSetting> titles = PbSpotConfigBean.getInstance()
                .getTitleSettingArray_DZ();
        if (titleSettings == null
                || titleSettings.size() != titles.size()) {
            return true;
        }

        for (int idx = 0; idx < titles.size(); idx++) {
            if (titles.get(idx).isEQuqla(titleSettings.get(idx))) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the sortable headers from the title settings. It hides all 19 right cells, then
     * shows and names one cell per setting starting at item2, and resizes the sort arrays to the
     * setting count. It ends by reloading groups, and it joins them when there are several.
     */
    private void rebuildHeaders() {

        headLayout = rootView.findViewById(R.id.hv_head);
        titleSettings = PbSpotConfigBean.getInstance()
                .getTitleSettingArray_DZ();
        int titleNum = titleSettings.size();
        sortHeadViews = new TextView[titleNum];
        sortTypes = new int[titleNum];
        sortStates = new int[titleNum];

        leftArrowView.setVisibility(View.INVISIBLE);
        // The right arrow shows only with more than three columns; the left arrow starts hidden
        // because the header starts at its left edge.
        if (titleNum > 3) {
            rightArrowView.setVisibility(View.VISIBLE);
        } else {
            rightArrowView.setVisibility(View.INVISIBLE);
        }
        // TitleView rebuild
        for (int nSub = 1; nSub < 20; nSub++) {
            String itemIDName = String.format("item%d", nSub + 1);
            int resId = getResources().getIdentifier(itemIDName, "id",
                    mActivity.getPackageName());
            TextView textView = headLayout.findViewById(resId);
            textView.setVisibility(View.GONE);
        }

        // HEAD Refresh
        int rightItemWidth = getRightHeadItemsWidth(screenMetrics.widthPixels);
        int index = 1;
        for (PbMyTitleSetting headTitleItem : titleSettings) {
            String itemIDName = String.format("item%d", index + 1);
            int resId = getResources().getIdentifier(itemIDName, "id",
                    mActivity.getPackageName());
            TextView textView = headLayout.findViewById(resId);

            String titleName = headTitleItem.name;
            String titleMarket = headTitleItem.market;
            String name = "";
            // The default name is the part that PbSTD.GetValue returns at position 1 of the '|'
            // separated name.
            if (titleName != null && !titleName.isEmpty()) {
                name = PbSTD.GetValue(titleName, 1, '|');
            }
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> markets = new ArrayList<>();

            // A market list, with "null" text counting as absent, makes the name depend on the
            // current market. Up to 10 parts are read from each list, stopping at the first empty
            // part.
            if (titleMarket != null
                    && !titleMarket.isEmpty()
                    && !titleMarket.equalsIgnoreCase("null")
                    && titleName != null && !titleName.isEmpty()) {
                for (int i = 0; i < 10; i++) {
                    String strValue = PbSTD.GetValue(titleMarket, i + 1, '|');
                    if (strValue.isEmpty())
                        break;
                    markets.add(strValue);
                }
                for (int i = 0; i < 10; i++) {
                    String strValue = PbSTD.GetValue(titleName, i + 1, '|');
                    if (strValue.isEmpty())
                        break;
                    names.add(strValue);
                }
                int countName = names.size();
                int countMarket = markets.size();
                if (countMarket > 0) {
                    for (int i = 0; i < countMarket; i++) {
                        String marketID = markets.get(i);
                        // Matching is by substring, so a currentMarketId of "1" also matches the
                        // entry "12". A match at market list index i takes name list index i + 1.
                        // With names [n0, n1, n2], a match at i = 1 gives n2. With names [n0, n1],
                        // the same match falls back to the last name, n1.
                        if (marketID.contains(currentMarketId)) {
                            if (i + 1 < countName) {
                                name = names.get(i + 1);
                            } else {
                                name = names.get(countName - 1);
                            }
                            break;
                        }
                    }
                }
            }
            textView.setText(name);
            textView.setVisibility(View.VISIBLE);

            textView.getLayoutParams().width = rightItemWidth;
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            textView.setPadding(0, 0, 20, 0);
            Drawable drawableRight;
            drawableRight = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawableRight, null);
            // The sort type must be integer text, because Integer.valueOf throws on anything else.
            sortTypes[index - 1] = Integer.valueOf(headTitleItem.sortType);
            sortStates[index - 1] = SORT_NONE;
            sortHeadViews[index - 1] = textView;
            index++;
        }
        // Every column gets its own listener, which finds the column again from the clicked view's
        // id.
        for (TextView textView : sortHeadViews) {
            textView.setOnClickListener(new OnNeedSortFieldClickListener());
        }

        // Reloads the groups here as well, so every caller of rebuildHeaders gets freshly built
        // groups.
        loadChildData(mCurrentPosition);

        // With more than one group, the list becomes all groups joined in menu order.
        if (mChildDataMap.size() > 1) {
            mDatas.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> stringEntry : mChildDataMap.entrySet()) {
                mDatas.addAll(stringEntry.getValue());
            }
        }
    }

    /**
     * Maps the clicked header back to its column: the view with id item(n + 1) is column n - 1.
     * For example, item2 is column 0, which matches how rebuildHeaders filled sortHeadViews.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {

        TextView[] itemViews = new TextView[20];

        @Override
        public void onClick(View view) {

            for (int nSub = 1; nSub < 20; nSub++) {
                String itemIDName = String.format("item%d", nSub + 1);
                itemViews[nSub - 1] = rootView.findViewById(mActivity.getResources()
                        .getIdentifier(itemIDName, "id",
                                mActivity.getPackageName()));

                if (view.getId() == itemViews[nSub - 1].getId()) {
                    sortFieldById(nSub - 1, itemViews[nSub - 1]);
                    break;
                }
            }
        }
    }

    /**
     * Creates a new adapter over mDatas and sets it on the list; the numbers 16 and 13 are passed
     * as they stand.
     */
    private void createAdapter() {
        adapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(),
                mActivity.getApplicationContext(), this, mDatas,
                false, 16, 13, mActivity);
        listView.setAdapter(adapter);
    }

    private void updateTitle() {
        adapter.updateNewTitle();
    }

    /**
     * Registers this page's id on top again and gives its handler back to the page's UI listener,
     * if one exists, once the long-click menu closes.
     */
    class reOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {

            mPagerId = 801400;
            mBaseHandler = mHandler;
            PbUIManager.getInstance().registerTop(mPagerId);

            PbUIListener ui = PbUIManager.getInstance().getUIListener(
                    mPagerId);
            if (ui != null) {
                ui.regHandler(mBaseHandler);
            }
        }

    }

    /**
     * 订阅当前范围内合约的行情
     * jData 为空时按当前列表生成请求参数
     */
    private void requestSubscribe(String jData) {

        // Nothing is sent for an empty list, and mRequestCode[0] keeps its previous value.
        if (mDatas == null || mDatas.size() <= 0) {
            return;
        }

        ArrayList<PbNameTableItem> arrCodeInfo = new ArrayList<PbNameTableItem>();


        // Widens the window, and stores the wider end in the field. For example, start 10 and end
        // 18 become rows 10 to 24. The loop below also stops at the end of mDatas.
        if (mEndIndex < (mStartIndex + PAGE_SIZE)) {
            mEndIndex = mStartIndex + PAGE_SIZE;
        }

        for (int index = mStartIndex; index < mDatas.size(); index++) {
            if (index >= mEndIndex) {
                break;
            }
            PbNameTableItem item = mDatas.get(index);
            arrCodeInfo.add(item);
        }
        // Each contract becomes an entry with field "2" for the market and "3" for the contract;
        // the request puts the list under "1" and the field numbers under "5".
        PbJSONArray contractList = new PbJSONArray();
        for (int i = 0; i < arrCodeInfo.size(); i++) {
            PbNameTableItem item = arrCodeInfo.get(i);
            PbJSONObject contractItem = new PbJSONObject();
            contractItem.put("2", PbSTD.IntToString(item.MarketID), false);
            contractItem.put("3", item.ContractID, false);
            contractList.add(contractItem.getString());
        }

        PbJSONObject jRequestData = new PbJSONObject();
        jRequestData.put("1", contractList.getString(), true);
        jRequestData.put("5", buildSubscribeFields(), true);


        // A non-null argument replaces the request built from the window, so the window computed
        // above goes unused.
        if (jData == null) {
            jData = jRequestData.toJSONString();
        }
        mRequestCode[0] = PbHQController.getInstance()
                .HQSubscribe(801400,
                        801400, 0,
                        jData);
        PbLog.i(TAG6, jData);
    }


    /**
     * Needs titleSettings, so rebuildHeaders must have run; the field ids follow column order.
     */
    private String buildSubscribeFields() {
        ArrayList<String> ids = new ArrayList<>();
        for (PbMyTitleSetting headTitleItem : titleSettings) {
            ids.add(headTitleItem.id);
        }
        return PbViewTools.getHQSubscribeFieldNoArray(ids);
    }


    /**
     * Returns the shared static group map.
     */
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        return mChildDataMap;
    }

    /**
     * Redraws the row of the contract last chosen by long click, if it is in the window.
     */
    @Override
    protected void refreshSelfContractChange() {
        refreshVisibleItems();
    }

    @Override
    protected void refreshSelfGroupChange() {
    }

    /**
     * Switches the list to one group or to all groups. It resets every column's sort first, and
     * does nothing more when the group name has not changed.
     */
    @Override
    public void slidingMenuItemChange(String menu) {
        super.slidingMenuItemChange(menu);
        for (int i = 0; i < sortHeadViews.length; i++) {
            sortStates[i] = SORT_NONE;
            Drawable drawableRight;
            drawableRight = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            sortHeadViews[i].setCompoundDrawables(null, null, drawableRight, null);
        }
        if (mChosedGroup != menu) {

            mChosedGroup = menu;

            if (menu.equals(ALLINDEX)) {
                mDatas.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> stringEntry : mChildDataMap.entrySet()) {
                    mDatas.addAll(stringEntry.getValue());
                }
            } else {
                // An unknown group name returns after mChosedGroup has been updated, leaving the
                // rows and subscription unchanged.
                ArrayList<PbNameTableItem> grouplist = mChildDataMap.get(menu);
                if (grouplist == null)
                    return;
                mDatas.clear();
                mDatas.addAll(grouplist);
            }
            //设定当前标题
            updatePublicHeaderLeftTV(menu);
            // 滚动条置顶

            mStartIndex = 0;
            needScrollToTop = true;
            refreshList();
            requestSubscribe((String) null);
        }
    }

    /**
     * While a finger drags the list, the handler is unregistered, so pushes do not redraw
     * mid-scroll. When the list comes to rest, it registers again and subscribes the new window.
     * Fling leaves the registration as it is.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 监听滑动状态
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            super.regHandler();
            requestSubscribe((String) null);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            super.unRegHandler();
        }
    }

    /**
     * Tracks the visible rows as the window and clamps the end to mTotalCount - 1. For example,
     * first 30 and 12 visible with 40 rows in total give an end of 42, clamped to 39.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        mStartIndex = firstVisibleItem;
        mEndIndex = firstVisibleItem + visibleItemCount;
        if (mEndIndex >= mTotalCount) {
            mEndIndex = mTotalCount - 1;
        }
    }

    /**
     * 解析排序返回数据，得到合约列表
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jResult) {
        PbLog.i(TAG6, "Start parseSortStockData");
        if (jResult == null) {
            PbLog.e(TAG6, "Start parseSortStockData no data recieved");
            return null;
        }

        ArrayList<PbNameTableItem> array = null;
        JSONArray Data = (JSONArray) jResult.get("Data");

        if (Data != null) {
            int nDataSize = Data.size();

            for (int i = 0; i < nDataSize; i++) {
                JSONObject dataItem = (JSONObject) Data.get(i);
                JSONArray rank = (JSONArray) dataItem.get("Rank");
                if (rank == null) {
                    continue;
                }
                int nSize = rank.size();

                array = new ArrayList<PbNameTableItem>(nSize);

                for (int j = 0; j < nSize; j++) {
                    JSONObject retItem = (JSONObject) rank.get(j);

                    // 合约
                    PbNameTableItem ret = null;
                    int marketID = PbSTD.StringToInt(retItem
                            .getAsString("11"));
                    String contractID = retItem.getAsString("10");

                    ret = PbHQDataManager.getInstance().getNameTableItem(
                            (short) marketID, contractID);

                    if (ret == null) {
                        ret = new PbNameTableItem();
                        ret.MarketID = (short) marketID;
                        ret.ContractID = contractID;
                    }
                    array.add(ret);
                }
                break;
            }
        } else {
            PbLog.e(TAG6, "end parseSortStockData no data recieved");
            return null;
        }
        PbLog.i(TAG6, "end parseSortStockData");
        return array;
    }

    /**
     * The arrows show which way the header can still scroll.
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
     * Horizontal header scrolling also pauses push handling, which resumes when it becomes idle.
     */
    @Override
    public void onScrollChanged(
            PbObserverCHScrollView.ScrollType scrollType) {
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            // 横向滑动停止，开启竖向请求数据
            super.regHandler();
        } else {
            super.unRegHandler();
        }
    }

    @Override
    public void onScrollStoped() {

    }

    /**
     * Copies the pressed row into mTempCodeInfo and opens the long-click menu; the row is returned
     * as handled only when the list has data.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {

        if (mDatas == null || mDatas.isEmpty()) {
            return false;
        }

        // For a non-empty list, this test always passes, so the list position is always reduced by
        // one; for example, position 3 maps to row 2.
        if (mDatas.size() >= 1) {
            position = position - 1;
        }

        mTempCodeInfo.ContractID = mDatas.get(position).ContractID;
        mTempCodeInfo.ContractName = mDatas.get(position).ContractName;
        mTempCodeInfo.MarketID = mDatas.get(position).MarketID;
        mTempCodeInfo.GroupFlag = mDatas.get(position).GroupFlag;
        mTempCodeInfo.GroupOffset = mDatas.get(position).GroupOffset;
        processItemLongClickMenu(mTempCodeInfo, dismissListener);
        return true;
    }


    /**
     * Finds rows of mTempCodeInfo's contract and redraws them in place.
     */
    private void refreshVisibleItems() {
        if (mTempCodeInfo == null) {
            return;
        }

        int startIndex = mStartIndex;
        int endIndex = mEndIndex;

        int firstVisibleIndex = listView.getFirstVisiblePosition();
        int lastVisibleIndex = listView.getLastVisiblePosition();

        int headerCount = listView.getHeaderViewsCount();
        // With header views, the window stays mStartIndex to mEndIndex and the header offset is
        // forced to 1 once the first visible position is past 0. Without headers, the window
        // widens to the visible rows, as for pushes.
        if (headerCount > 0) {
            if (firstVisibleIndex != 0) {
                headerCount = 1;
            }
        } else {
            startIndex = Math.min(firstVisibleIndex, mStartIndex);
            endIndex = Math.max(lastVisibleIndex, mEndIndex);
            headerCount = 0;
        }

        for (int index = startIndex; index < mDatas.size(); index++) {
            if (index >= endIndex) {
                break;
            }

            PbNameTableItem nameTableItem = mDatas.get(index);

            if (nameTableItem == null) {
                continue;
            }

            if (mTempCodeInfo.ContractID.equalsIgnoreCase(nameTableItem.ContractID)
                    && mTempCodeInfo.MarketID == nameTableItem.MarketID) {
                // Converts a data index to a child position among the visible views. A row with a
                // negative result is skipped.
                int childIndex = index + headerCount - firstVisibleIndex;
                if (childIndex < 0) {
                    continue;
                }
                View view = listView.getChildAt(childIndex);
                adapter.getView(index, view, listView);
            }

        }

    }

    /**
     * Searches the spot trade list by market ID and by contract ID ignoring case; when no entry
     * matches, it shows a notice dialog and returns false.
     */
    private boolean isSupportTrade(PbCodeInfo codeInfo) {
        boolean isSupportTrade = false;
        ArrayList<PbCodeInfo> tradeList = PbSpotConfigBean.getInstance().getSpotHY();
        for (int nPos = 0; nPos < tradeList.size(); nPos++) {
            PbCodeInfo config = tradeList.get(nPos);
            if (config.MarketID == codeInfo.MarketID && config.ContractID.equalsIgnoreCase(codeInfo.ContractID)) {
                isSupportTrade = true;
                break;
            }
        }
        if (!isSupportTrade) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("该合约暂时不支持交易!")
                    .setPositiveButton("确定", v -> onAlertButtonClick(v))
                    .show();
        }
        return isSupportTrade;
    }

    /**
     * Same lookup as isSupportTrade, but with no dialog.
     */
    private boolean isSpotHYContract(PbCodeInfo codeInfo) {
        boolean isSpotHY = false;
        ArrayList<PbCodeInfo> tradeList = PbSpotConfigBean.getInstance().getSpotHY();
        for (int nPos = 0; nPos < tradeList.size(); nPos++) {
            PbCodeInfo config = tradeList.get(nPos);
            if (config.MarketID == codeInfo.MarketID && config.ContractID.equalsIgnoreCase(codeInfo.ContractID)) {
                isSpotHY = true;
                break;
            }
        }
        return isSpotHY;
    }

    /**
     * Reapplies theme colors to the whole view tree, then to the base views and the header. It
     * creates a new adapter so that rows are rebuilt in the new colors, and recolors the
     * pull-to-refresh view.
     */
    @Override
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
        initBaseViewColors();
        applyThemeColors();
        createAdapter();
        if (listView != null) {
            listView.initPullViewColors();
        }

    }

    private static void onAlertButtonClick(View view) {
    }
}
