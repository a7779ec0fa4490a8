/*
 * Fragment that shows options quotes for one selected underlying. A header shows the underlying's
 * quote and the days to expiry, and below it a ViewFlipper holds one of four child views: calls,
 * puts, a T-shaped quote or hot contracts, chosen by an indicator. PbHqQiQuanDataManager owns the
 * contract lists, the sort state and the underlying's record. The fragment routes push results and
 * data pushes to whichever view mViewType marks as active. It also implements IPQiQuanData, so the
 * child views read their lists back through it. A handler shows the replies to inquiry and order
 * requests. addChildView must run before the other callbacks, because they use the data manager it
 * creates.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Arrays;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The four child views get this fragment both as their data source (IPQiQuanData) and as the
 * scroll listener. They call back for lists, title settings, sort changes and scroll-view
 * registration. Scroll callbacks from the observer scroll view are forwarded only to the
 * hot-contract view.
 */
public class PbNewQiQuanFragment extends PbHQBaseFragment implements View.OnClickListener, PbStartupDataQuery.AllHQQueryReturnInterface, PbObserverCHScrollView.ScrollViewListener, IPQiQuanData, PbAutoRefreshHqWithNetworkInter {
    private static final String TAG = "PbNewQiQuanFragment";

    private View rootView;
    protected PbNewQiQuanSingleView mQiQuanSingleTUpView;
    protected PbNewQiQuanSingleView mQiQuanSingleTDownView;
    protected PbNewQiQuanNewTView mQiQuanTView;
    protected PbNewQiQuanReChaoView mQiQuanReChaoView;
    private RelativeLayout biaodiLayout;//标的的布局
    private TextView biaodiText;//标的文字
    /**
     * Themed drawable drawn as an ImageSpan after the underlying's title; onThemeChanged reloads
     * it so the span uses the new theme's image.
     */
    private Drawable biaodiIcon;
    private TextView daysToExpiryText;//到期天数
    private RelativeLayout kanzoushiLayout;//看走势布局
    private TextView nowPriceText;//当前价格
    private TextView detailZdText;//涨跌跌幅
    private TextView upperText;//涨停价
    private TextView lowerText;//跌停价
    private TextView cjlText;//成交量
    private TextView cclText;//持仓量
    //画图
    protected FrameLayout mDrawFrameLayout;

    /**
     * 0 is calls, 1 puts, 2 T-quote and 3 hot contracts, matching the parallel type and name lists
     * in initIndicator; every push and refresh path branches on this value.
     */
    protected int mViewType = 0;//当前View的类型
    /**
     * Built lazily in showPopWindow; the back-key listener set in onResume dismisses it while it
     * is showing.
     */
    PbQiQuanBiaoDiSelectWindow biaoDiWindow;

    /**
     * Created in addChildView; most methods below use it without a null check, so they rely on
     * addChildView having run first.
     */
    private PbHqQiQuanDataManager dataManager;

    private DisplayMetrics screenMetrics;
    /**
     * Half of this height becomes the height of the underlying selector window.
     */
    private int screenHeight;
    protected PbHqIndicatorLayout mRGLayout;
    protected ViewFlipper mFlipper;

    /**
     * Handles replies to trade requests; the same object becomes mBaseHandler and is handed to the
     * list views. Only message 1000 is handled, and the bundle's functionNO separates inquiry
     * replies from order replies.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // A false result from preHandleMessage ends handling before the bundle is read.
            if(!preHandleMessage(msg)) {
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }

            // Both branches treat a negative errorCode as failure and anything else as success.
            long errorCode = bundle.getLong("errorCode");
            int functionNo = bundle.getInt("functionNO");
            int requestNo = bundle.getInt("requestNO");
            int reservId = bundle.getInt("reservId");
            switch (msg.what) {
                // 网络请求返回数据
                case 1000: {
                    JSONObject jData = (JSONObject) bundle.getSerializable("jData");

                    if (functionNo == 6075) {//询价
                        if (errorCode < 0) {//询价失败
                            // The failure text shown in the dialog is read from key "2" of the
                            // reply.
                            String info = jData.getAsString("2");
                            new PbAlertDialog(mActivity).builder()
                                    .setTitle("询价")
                                    .setMsg(info)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", v -> onQueryDialogConfirm(v)).show();
                        } else {
                            Toast.makeText(mActivity, "询价请求已发送", Toast.LENGTH_SHORT).show();
                        }
                    } else if (functionNo == 6021) {//处理委托
                        // Only replies to requests registered with PbQuickTradeManager are
                        // handled. removeReq takes the entry out, so a second reply with the same
                        // requestNo stops at containsReq.
                        if (!PbQuickTradeManager.getInstance().containsReq(requestNo)) {
                            break;
                        }

                        PbRequestItem bean = PbQuickTradeManager.getInstance().removeReq(requestNo);
                        if (bean == null) {
                            break;
                        }
                        // The login type of the original request is carried into the auto-cancel
                        // entry built below.
                        String loginType = bean.mLoginType;

                        if (errorCode < 0) {
                            String info = jData.getAsString("2");
                            new PbAlertDialog(mActivity).builder()
                                    .setTitle("委托")
                                    .setMsg(info)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", v -> onEntrustDialogConfirm(v)).show();
                        } else {
                            JSONArray datas = (JSONArray) jData.get("data");

                            // The order number comes from key "65" of the first data row; with no
                            // rows or a null first row it stays empty, and the toast shows an
                            // empty number.
                            String code = "";
                            if (datas != null && datas.size() > 0) {
                                JSONObject ojData = (JSONObject) datas.get(0);
                                if (ojData != null) {
                                    code = ojData.getAsString("65");
                                }
                            }
                            String toast = String.format("委托编号：%s", code);
                            Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();

                            // The auto-cancel entry gets time 0 plus the request's login type and
                            // isKJFS flag. This page is made both owner and receiver before the
                            // entry is queued.
                            PbEntrustNum pbEntrustNum = new PbEntrustNum();
                            pbEntrustNum.wtbh = code;
                            pbEntrustNum.time = 0;
                            pbEntrustNum.loginType = loginType;
                            pbEntrustNum.isKJFS = bean.isKJFS;
                            PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId);
                            PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(pbEntrustNum);


                        }
                    }

                }
                break;
                default:
                    break;
            }
        }

        private void onEntrustDialogConfirm(View v) {
        }

        private void onQueryDialogConfirm(View v) {
        }
    };
    /**
     * Timestamp used by isRequestThrottled; starting at 0 lets the first call pass.
     */
    private long lastClickTime = 0;
    /**
     * Read only in addChildView, so setFromMyHQ must be called before it for the title bar to be
     * hidden.
     */
    private boolean fromMyHQ = false;

    /**
     * Detail, K-line and trend results are not used here; the quotation push result and the data
     * push below drive the lists.
     */
    @Override
    protected void onHQDetailDataResult(final ArrayList<PbCodeInfo> codes, int dataType) {

    }

    @Override
    protected void onHQKLineDataResult(final ArrayList<PbCodeInfo> codes, int dataType) {

    }

    @Override
    protected void onHQTrendDataResult(final ArrayList<PbCodeInfo> codes, int dataType) {

    }

    /**
     * First refreshes the underlying when the pushed codes include it. It then either refreshes
     * the hot list (type 3) or lets the data manager rebuild the active list and picks a full or
     * an incremental redraw. Null codes end the call at once.
     */
    @Override
    protected void onHQQuotationPushResult(final ArrayList<PbCodeInfo> codes, int dataType, int start, int end, JSONObject jsonObject) {
        if (codes == null) {
            return;
        }
        if (dataManager == null || mHandler == null) {
            return;
        }

        //更新标的数据及标的相关期权的信息
        if (dataManager.isCurrentBiaodiContract(codes)) {
            PbStockRecord stockRecord = new PbStockRecord();
            // getHQData fills stockRecord and reports whether data was found; only then is the
            // cached underlying replaced, so a miss leaves the older quote on screen.
            if (dataManager.getCurrentBiaodiData() != null && PbHQDataManager.getInstance().getHQData(stockRecord, dataManager.getCurrentBiaodiData().MarketID, dataManager.getCurrentBiaodiData().ContractID, 0)) {
                dataManager.setBiaoDiStockRecord(stockRecord);
                updateQuoteInfo(dataManager.getCurrentBiaodiData());
            }
        }

        if (mViewType == 3) {
            //重炒部分数据行情的更新
            if (mQiQuanReChaoView != null) {
                mQiQuanReChaoView.updateHotStockList(codes, false);
            }
        } else {
            //更改未来要加载的合约列表信息
            boolean bRefreshContract = dataManager.refreshListData(mViewType);

            //更新数据到界面
            switch (mViewType) {
                case 0:
                    if (bRefreshContract) {
                        if (mQiQuanSingleTUpView != null) {
                            mQiQuanSingleTUpView.updateData();
                        }
                    } else {
                        if (mQiQuanSingleTUpView != null) {
                            mQiQuanSingleTUpView.updateHQPushData(codes, false);
                        }
                    }
                    break;
                case 1:
                    if (bRefreshContract) {
                        if (mQiQuanSingleTDownView != null) {
                            mQiQuanSingleTDownView.updateData();
                        }
                    } else {
                        if (mQiQuanSingleTDownView != null) {
                            mQiQuanSingleTDownView.updateHQPushData(codes, false);
                        }
                    }
                    break;
                case 2:
                    if (bRefreshContract) {
                        if (mQiQuanTView != null) {
                            mQiQuanTView.updateData();
                        }
                    } else {
                        if (mQiQuanTView != null) {
                            mQiQuanTView.updateHQPushData(codes, false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unlike the quotation result, this path ignores codes. For topic 17 it reloads the underlying
     * and tells the active view to redraw with a null code list and the flag true.
     */
    @Override
    protected void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject jsonObject) {
        //行情推送，更新当前类型中展示到界面上标的及行情数据
        if (topic == 17) {
            PbStockRecord stockRecord = new PbStockRecord();
            if (dataManager.getCurrentBiaodiData() != null && PbHQDataManager.getInstance().getHQData(stockRecord, dataManager.getCurrentBiaodiData().MarketID, dataManager.getCurrentBiaodiData().ContractID, 0)) {
                dataManager.setBiaoDiStockRecord(stockRecord);
                updateQuoteInfo(dataManager.getCurrentBiaodiData());
            }
            switch (mViewType) {
                case 0:
                    if (mQiQuanSingleTUpView != null) {
                        mQiQuanSingleTUpView.updateHQPushData(null, true);
                    }
                    break;
                case 1:
                    if (mQiQuanSingleTDownView != null) {
                        mQiQuanSingleTDownView.updateHQPushData(null, true);
                    }
                    break;
                case 2:
                    if (mQiQuanTView != null) {
                        mQiQuanTView.updateHQPushData(null, true);
                    }
                    break;
                case 3:
                    if (mQiQuanReChaoView != null) {
                        mQiQuanReChaoView.updateHotStockList(null, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void refreshSelfGroupChange() {

    }

    @Override
    protected void refreshSelfContractChange() {
        // Only the hot-contract view repaints on a self-selected contract change, and only while
        // it is the active type.
        if (mQiQuanReChaoView != null && mViewType == 3) {
            mQiQuanReChaoView.selfColorSingleLineRefresh();
        }
    }

    @Override
    public void resetToPos() {

    }

    /**
     * Hands the completion check to PbStartupDataQuery with this fragment as the
     * AllHQQueryReturnInterface, whose onAllDataReturned reloads the list data.
     */
    @Override
    protected void onHQDataAllReturn(int marketId, int contractIndex, int dataType, int nFlag, int reqDataType, int reserved, long session, int currentPage, int totalPages, JSONObject jsonObject) {
        PbStartupDataQuery.getInstance().checkHQDataReturn(this);
    }

    /**
     * Rebuilds mHotHeYueList from scratch: one record per returned code, added even when getHQData
     * finds nothing, so three codes always give three records in the same order. Null codes leave
     * the list empty. Redrawing and the push request happen only while the hot view is active.
     */
    @Override
    protected void onHQReChaoDataResult(final ArrayList<PbCodeInfo> codes, int dataType) {
        dataManager.mHotHeYueList.clear();
        if (codes != null) {
            for (int i = 0; i < codes.size(); i++) {
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, codes.get(i).MarketID, codes.get(i).ContractID, codes.get(i).GroupFlag);
                dataManager.mHotHeYueList.add(stockRecord);
            }
        }

        if (mViewType == 3) {
            if (mQiQuanReChaoView != null) {
                mQiQuanReChaoView.refreshHotSortList();
            }
            dataManager.requestHQPushData(3);
        }
    }

    @Override
    public void requestHqPush() {
        // Subscribes push data for whichever type is active at the moment of the call.
        dataManager.requestHQPushData(mViewType);
    }

    /**
     * Inflates the page, creates the data manager, shows the initial view and picks the trade
     * login type from the underlying's option market.
     */
    @Override
    public void addChildView() {
        rootView = View.inflate(mActivity, R.layout.pb_hq_new_qiquan_frag, null);
        screenMetrics = PbViewTools.getScreenSize(mActivity);
        screenHeight = screenMetrics.heightPixels;
        mPagerId = 801310;
        mBaseHandler = mHandler;
        initHeaderViews();
        // The data manager is created after the header views but before onChangeView, which reads
        // it through loadListData.
        this.dataManager = new PbHqQiQuanDataManager();
        // The first load sorts ascending, the same default loadListData uses when the active view
        // does not exist yet.
        this.dataManager.loadListData(true);

        if (fromMyHQ) {
            incl_head_titlebar.setVisibility(View.GONE);
        }

        mflContent.addView(rootView);
        // bInAll true skips the same-type check in onChangeView; without it the first view would
        // never be built, since mViewType already starts at 0.
        onChangeView(mViewType, true);

        // With no current underlying, or a market that matches none of the three checks, the
        // previously set login type stays.
        if (dataManager.getCurrentBiaodiInfo() != null) {
            if (PbDataTools.isStockQiQuan(dataManager.getCurrentBiaodiInfo().optionmarketId)) {//股票期权
                PbJYDataManager.getInstance().setGotoLoginType("6");
            } else if (PbDataTools.isStockQHQiQuan(dataManager.getCurrentBiaodiInfo().optionmarketId, 0)) {//期货期权
                PbJYDataManager.getInstance().setGotoLoginType("8");
            } else if (PbDataTools.isStockGZQiQuan(dataManager.getCurrentBiaodiInfo().optionmarketId, 0)) {//股指期权
                PbJYDataManager.getInstance().setGotoLoginType("8");
            }
        }
    }

    /**
     * Re-reads data into the active view. The list views follow updateData with changeView; the
     * hot view has no changeView call and re-requests push data here instead.
     */
    private void refreshCurrentView() {
        if (mViewType == 1) {
            if (mQiQuanSingleTDownView != null) {
                mQiQuanSingleTDownView.updateData();
                mQiQuanSingleTDownView.changeView();
            }
        } else if (mViewType == 0) {
            if (mQiQuanSingleTUpView != null) {
                mQiQuanSingleTUpView.updateData();
                mQiQuanSingleTUpView.changeView();
            }
        } else if(mViewType == 2){
            if (mQiQuanTView != null) {
                mQiQuanTView.updateData();
                mQiQuanTView.changeView();
            }
        } else if(mViewType == 3){
            if (mQiQuanReChaoView != null) {
                mQiQuanReChaoView.updateData();
            }
            dataManager.requestHQPushData(mViewType);
        }
    }

    /**
     * Keeps the active view's current sort direction when reloading: the call and put lists pass
     * their left title's ascending flag, the T view its middle title's. A view not yet created
     * counts as ascending. Type 3 rebuilds the hot list instead.
     */
    private void loadListData() {
        //准备股票列表数据
        if (mViewType == 0) {
            boolean upOrder = true;
            if (mQiQuanSingleTUpView != null) {
                upOrder = mQiQuanSingleTUpView.getCurrentLeftTitleAscendOrder();
            }
            this.dataManager.loadListData(upOrder);
        } else if (mViewType == 1) {
            boolean upOrder = true;
            if (mQiQuanSingleTDownView != null) {
                upOrder = mQiQuanSingleTDownView.getCurrentLeftTitleAscendOrder();
            }
            this.dataManager.loadListData(upOrder);
        } else if (mViewType == 2) {
            boolean bNoticePriceOrder = true;
            if (mQiQuanTView != null) {
                bNoticePriceOrder = mQiQuanTView.getCurrentMiddleTitleAscendOrder();
            }
            this.dataManager.loadListData(bNoticePriceOrder);
        } else if (mViewType == 3) {
            this.dataManager.initHotOptionList();
        }
    }

    /**
     * mViewType must be set before loadListData and refreshCurrentView, because both branch on it.
     */
    private void switchView(int toType, View toView) {
        PbLog.d(TAG, "changeView to targetViewType=" + toType);

        // The target view is placed in the flipper before the type and data change; the same view
        // instance is reused across switches.
        attachViewToFlipper(toView);

        mViewType = toType;
        loadListData();

        refreshCurrentView();
    }

    /**
     * The flipper holds one child at a time. A view that still has another parent is detached
     * first, because ViewGroup.addView throws IllegalStateException for a child that already has a
     * parent. A null view or a missing flipper leaves the flipper unchanged.
     */
    private void attachViewToFlipper(View view) {
        if (view == null || mFlipper == null) {
            return;
        }
        mFlipper.removeAllViews();
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mFlipper.addView(view);
    }

    /**
     * Returns true when called within interval ms of the last accepted call; only accepted calls
     * move lastClickTime. Example with interval 500: accepted at 1000, a call at 1300 is
     * throttled, and one at 1600 is accepted and becomes the new mark.
     */
    private boolean isRequestThrottled(long interval) {
        if (System.currentTimeMillis() - lastClickTime < interval) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Looks up the header views in rootView, so it must run after inflation in addChildView.
     */
    private void initHeaderViews() {
        //认购认沽  标的，价格以及时间
        biaodiLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_biaodi);
        biaodiLayout.setOnClickListener(this);
        biaodiText = (TextView) rootView.findViewById(R.id.tv_biaodi);
        daysToExpiryText = (TextView) rootView.findViewById(R.id.tv_daiqiri);
        kanzoushiLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_kanzoushi);
        kanzoushiLayout.setOnClickListener(this);

        nowPriceText = (TextView) rootView.findViewById(R.id.tv_now_price);
        detailZdText = (TextView) rootView.findViewById(R.id.tv_detail_zd);
        upperText = (TextView) rootView.findViewById(R.id.tv_upper);
        lowerText = (TextView) rootView.findViewById(R.id.tv_lower);
        cjlText = (TextView) rootView.findViewById(R.id.tv_cjl);
        cclText = (TextView) rootView.findViewById(R.id.tv_ccl);

        mDrawFrameLayout = (FrameLayout) rootView.findViewById(R.id.pb_framelayout_qiquan);
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);

        mFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qiquan_flipper);

        biaodiIcon = PbThemeManager.getInstance().getDrawableByResourceId("pb_qiquan_select_biaodi");
        // An ImageSpan sizes itself from the drawable's bounds, so the intrinsic size is set here;
        // onThemeChanged repeats this for the reloaded icon.
        biaodiIcon.setBounds(0, 0, biaodiIcon.getIntrinsicWidth(), biaodiIcon.getIntrinsicHeight());

        initIndicator();

        updatePublicHeaderLeftTV("筛选",false);
    }

    private void initIndicator() {
        mRGLayout = (PbHqIndicatorLayout) rootView.findViewById(R.id.pb_qiquan_indicator);
        mRGLayout.setBackGroudColorID("c_22_4");//头部样式区别

        // The type and name lists are parallel: the integer at position i is the view type passed
        // to onChangeView for the tab labelled by the name at position i.
        mRGLayout.setData(mActivity, new PbHqIndicatorData() {
            @Override
            public ArrayList<Integer> initCommonTypes() {
                Integer[] types = new Integer[]{0, 1, 2, 3};
                return new ArrayList<>(Arrays.asList(types));
            }

            @Override
            public ArrayList<String> initCommonTypeNames() {
                String[] names = new String[]{"认购期权", "认沽期权", "T型报价", "热炒合约"};
                return new ArrayList<>(Arrays.asList(names));
            }
        });

        mRGLayout.setOnCheckedChangeListener(type -> onViewTypeSelected(type));

        // Both the default and the checked tab come from mViewType, which is still 0 while
        // addChildView runs.
        mRGLayout.setDefaultViewType(mViewType);
        mRGLayout.setCheckedByViewType(mViewType);
    }

    private void onViewTypeSelected(int pzType) {
        onChangeView(pzType, false);
    }

    /**
     * Apart from the initial build, re-selecting the current type is ignored. Each child view is
     * created on first use and kept, so returning to a type reuses its view. Type values outside 0
     * to 3 change nothing.
     */
    protected void onChangeView(int nNewType, boolean bInAll) {
        if (bInAll) {
        } else {
            if (mViewType == nNewType) {
                return;
            }
        }
        switch (nNewType) {
            case 0: {
                if (mQiQuanSingleTUpView == null) {
                    mQiQuanSingleTUpView = new PbNewQiQuanSingleView(mActivity, mHandler, true, this, this);
                }
                switchView(nNewType, mQiQuanSingleTUpView);
            }
            break;
            case 1: {

                if (mQiQuanSingleTDownView == null) {
                    mQiQuanSingleTDownView = new PbNewQiQuanSingleView(mActivity, mHandler, false, this, this);
                }
                switchView(nNewType, mQiQuanSingleTDownView);
            }
            break;
            case 2: {

                if (mQiQuanTView == null) {
                    mQiQuanTView = new PbNewQiQuanNewTView(mActivity, mHandler, this, this);
                }
                // The T view is updated before the switch as well as by refreshCurrentView inside
                // switchView.
                mQiQuanTView.updateData();
                switchView(nNewType, mQiQuanTView);
            }
            break;
            case 3: {

                if (mQiQuanReChaoView == null) {
                    mQiQuanReChaoView = new PbNewQiQuanReChaoView(mActivity, this);
                }
                switchView(nNewType, mQiQuanReChaoView);
            }
            break;
        }
    }

    public void setFromMyHQ(boolean flag) {
        fromMyHQ = flag;
    }

    /**
     * The fragment's root takes focus so that its key listener receives the back key. On release
     * of back, an open underlying selector is dismissed and the event consumed; otherwise the key
     * passes on.
     */
    @Override
    public void onResume() {
        super.onResume();

        //监听返回键
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (biaoDiWindow != null && biaoDiWindow.isShowing()) {
                        biaoDiWindow.dismiss();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        refreshDataIfVisible();
    }

    /**
     * Column settings are reloaded into the data manager before the hidden check. The views' title
     * refresh, the push request and the redraws below happen only while the fragment is visible.
     */
    private void refreshDataIfVisible() {
        boolean settingChanged = false;
        if (dataManager.isTitleSettingChanged()) {//检查列是否有过调整
            dataManager.reloadTitleSettings();
            settingChanged = true;
        }

        if (isHidden()) {
            return;
        }

        if (settingChanged) {
            if (mQiQuanSingleTDownView != null) {
                mQiQuanSingleTDownView.refreshTitleSetting();
            }
            if (mQiQuanSingleTUpView != null) {
                mQiQuanSingleTUpView.refreshTitleSetting();
            }
            if (mQiQuanTView != null) {
                mQiQuanTView.refreshTitleSetting();
            }
        }
        //请求推送并刷新界面
        dataManager.requestHQPushData(mViewType);
        // Every list view that exists is redrawn, not only the active one.
        if (mQiQuanSingleTDownView != null) {
            mQiQuanSingleTDownView.updateHQPushData(null, true);
        }
        if (mQiQuanSingleTUpView != null) {
            mQiQuanSingleTUpView.updateHQPushData(null, true);
        }
        if (mQiQuanTView != null) {
            mQiQuanTView.updateData();
        }

        updateTitleText();
        updateExpiryText();
        updateQuoteInfo(dataManager.getCurrentBiaodiData());
        dataManager.setGotoLoginType();

        if (PbStartupDataQuery.getInstance().checkHQQuerying(false)) {

        }
    }

    /**
     * Runs on both hide and show; when hiding, only the column-setting check in
     * refreshDataIfVisible does any work.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshDataIfVisible();
    }

    @Override
    public Activity getActivityContext() {
        return mActivity;
    }

    /**
     * This and the following IPQiQuanData getters pass straight through to the data manager, so
     * the child views read the lists the fragment last loaded.
     */
    @Override
    public PbStockRecord getCurrentBiaoDiData() {
        return dataManager.getCurrentBiaodiData();
    }

    @Override
    public ArrayList<PbStockRecord> getQiQuanUpData() {
        return dataManager.getQiQuanUpData();
    }

    @Override
    public ArrayList<PbStockRecord> getQiQuanDownData() {
        return dataManager.getQiQuanDownData();
    }

    @Override
    public ArrayList<String> getXQJDataList() {
        return dataManager.getXQJDataList();
    }

    @Override
    public ArrayList<PbMyTitleSetting> getTitleSetting() {
        return dataManager.getTitleSetting();
    }

    @Override
    public ArrayList<PbStockRecord> getCurrentHotOptionList() {
        return dataManager.getCurrentHotOptionList();
    }

    @Override
    public int getPZPosition() {
        return dataManager.getPZPosition();
    }

    /**
     * Only types 0, 1 and 2 are re-sorted; the push request uses qiquanType, not mViewType.
     */
    @Override
    public void changeDataViaAscendOrder(boolean isAscend, int qiquanType) {
        if (qiquanType == 1) {
            if (dataManager != null) {
                dataManager.changeDataViaAscendOrder(isAscend, 1);
                dataManager.requestHQPushData(qiquanType);
            }
        } else if (qiquanType == 0) {
            if (dataManager != null) {
                dataManager.changeDataViaAscendOrder(isAscend, 0);
                dataManager.requestHQPushData(qiquanType);
            }
        } else if (qiquanType == 2) {
            if (dataManager != null) {
                dataManager.changeDataViaAscendOrder(isAscend, 2);
                dataManager.requestHQPushData(qiquanType);
            }
        }
    }

    @Override
    public void clearHScrollView() {
        mListener.clearHScrollView();
    }

    @Override
    public void addHScrollView(PbCHScrollView scrollView) {
        mListener.addHScrollView(scrollView);
    }

    /**
     * Registers the scroll view together with the hot view's list, so the hot view must already
     * exist. An observer scroll view also gets this fragment as its stop listener, which feeds the
     * scroll callbacks below.
     */
    @Override
    public void addHViews(PbCHScrollView scrollView) {
        mListener.addHViews(scrollView, mQiQuanReChaoView.getListView());//把listview也加入进来
        if (scrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) scrollView).setOnScrollStopListner(this);
        }
    }

    @Override
    public void initHotOptionList() {
        dataManager.initHotOptionList();
    }

    @Override
    public void qiquanViewItemLongClickMenu(PbCodeInfo codeInfo, DialogInterface.OnDismissListener listener) {
        processItemLongClickMenu(codeInfo, listener);
    }

    /**
     * The visible row range reported by a view is stored in the data manager before push data is
     * requested again for the active type.
     */
    @Override
    public void onListScrollChanged(int startIndex, int endIndex) {
        if (dataManager != null) {
            dataManager.setListStartAndEndIndex(startIndex, endIndex);
            dataManager.requestHQPushData(mViewType);
        }
    }

    /**
     * Appends one space and covers it with an ImageSpan of the icon. For a text of length n the
     * span runs from n to n+1, so the icon replaces that space; without an underlying the name
     * shows as "--".
     */
    private void updateTitleText() {
        String text;

        PbBiaoDiCodeInfo biaoDiData = dataManager.getCurrentBiaodiInfo();
        if (biaoDiData != null) {
            text = "标的-" + biaoDiData.showName;
        } else {
            text = "标的-" + "--";
        }
        if (biaodiIcon != null) {
            SpannableString spannableString = new SpannableString(text + " ");
            ImageSpan imageSpan = new ImageSpan(biaodiIcon, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, text.length(), text.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            biaodiText.setText(spannableString);
        } else {
            biaodiText.setText(text);
        }
    }

    /**
     * Counts the days from the option market's trade date to the strike date of the record from
     * getQiQuanDaoQRData; a result of 12 shows "12天到期". A missing manager, record or option record
     * shows "--".
     */
    private void updateExpiryText() {
        String text;
        if (dataManager == null) {
            text = "--天到期";
        } else {
            PbStockRecord qiquanData = dataManager.getQiQuanDaoQRData();
            if (qiquanData != null && qiquanData.OptionRecord != null) {
                int day = PbViewTools.getDaysDruationFromToday(PbHQDataManager.getInstance().getMarketTradeDate(qiquanData.MarketID), qiquanData.OptionRecord.StrikeDate);
                text = String.format("%d天到期", day);
            } else {
                text = "--天到期";
            }
        }
        daysToExpiryText.setText(text);
    }

    /**
     * A null record, or one without HQRecord, leaves the header showing its last values. Fields 32
     * and 24 are joined with two spaces into one text, and both texts take the colour of field 5.
     */
    private void updateQuoteInfo(PbStockRecord biaoDiData) {
        if (biaoDiData == null || biaoDiData.HQRecord == null) {
            return;
        }

        String nowPrice = PbViewTools.getStringByFieldID(biaoDiData, 5);
        String zuanJia = PbViewTools.getStringByFieldID(biaoDiData, 32);
        String zuanFu = PbViewTools.getStringByFieldID(biaoDiData, 24);
        nowPriceText.setText(nowPrice);

        zuanFu = zuanJia + "  " + zuanFu;
        detailZdText.setText(zuanFu);

        int nowPriceColor = PbViewTools.getColorByFieldID(biaoDiData, 5);
        nowPriceText.setTextColor(nowPriceColor);
        detailZdText.setTextColor(nowPriceColor);

        upperText.setText(PbViewTools.getStringByFieldID(biaoDiData, 3, null));
        upperText.setTextColor(PbViewTools.getPankouColor(biaoDiData, 3));

        lowerText.setText(PbViewTools.getStringByFieldID(biaoDiData, 4, null));
        lowerText.setTextColor(PbViewTools.getPankouColor(biaoDiData, 4));

        cjlText.setText(PbViewTools.getStringByFieldID(biaoDiData, 6, null));
        cclText.setText(PbViewTools.getStringByFieldID(biaoDiData, 305, null));
    }

    /**
     * The window is built once at half the screen height and then reused. The underlying list is
     * built only when empty, and the current group index is passed on every call so the window
     * opens on the selected group.
     */
    public void showPopWindow() {
        if (biaoDiWindow == null) {
            biaoDiWindow = new PbQiQuanBiaoDiSelectWindow(mActivity, screenHeight / 2).build();//初始化这个窗口
            biaoDiWindow.setOnSelectedListener(new PbQiQuanBiaoDiSelectWindow.IOnSelectedListener() {//调用回调设置标的的时候
                @Override
                public void onSelected(PbBiaoDiCodeInfo info, int groupIndex, int pos) {
                    onBiaoDiSelected(info, groupIndex, pos);
                }
            });
        }

        if (dataManager.getBiaoDiDataList() == null || dataManager.getBiaoDiDataList().size() <= 0) {
            dataManager.initBiaoDiList();
        }
        biaoDiWindow.setBiaoDiData(dataManager.getCurrentBiaoDiGroupIndex(), dataManager.getBiaoDiDataList());
        biaoDiWindow.showAtLocation((View) rootView.findViewById(R.id.llayout_qiquan), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The trend tap needs a positive market ID and a non-empty contract ID for the underlying;
     * otherwise it does nothing. Market, code and group flag go into the intent of UI command
     * 801001.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlayout_biaodi) {
            showPopWindow();
        } else if (id == R.id.rlayout_kanzoushi) {
            if (mActivity == null) {
                return;
            }
            if (dataManager == null || dataManager.getCurrentBiaodiData() == null || dataManager.getCurrentBiaodiData().MarketID <= 0 || TextUtils.isEmpty(dataManager.getCurrentBiaodiData().ContractID)) {
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("market", dataManager.getCurrentBiaodiData().MarketID);
            intent.putExtra("code", dataManager.getCurrentBiaodiData().ContractID);
            intent.putExtra("groupflag", dataManager.getCurrentBiaodiData().GroupFlag);
            PbUICommand cmd = new PbUICommand(801001, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(cmd);
        }
    }

    /**
     * This and the following scroll callbacks reach the hot view only while type 3 is active.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType state) {
        if (mViewType == 3 && mQiQuanReChaoView != null) {
            mQiQuanReChaoView.onScrollChanged(state);
        }
    }

    @Override
    public void onScrollStoped() {
        if (mViewType == 3 && mQiQuanReChaoView != null) {
            mQiQuanReChaoView.onScrollStoped();
        }
    }

    @Override
    public void onScrollToLeftEdge() {
        if (mViewType == 3 && mQiQuanReChaoView != null) {
            mQiQuanReChaoView.onScrollToLeftEdge();
        }
    }

    @Override
    public void onScrollToRightEdge() {
        if (mViewType == 3 && mQiQuanReChaoView != null) {
            mQiQuanReChaoView.onScrollToRightEdge();
        }
    }

    @Override
    public void onScrollToMiddle() {
        if (mViewType == 3 && mQiQuanReChaoView != null) {
            mQiQuanReChaoView.onScrollToMiddle();
        }
    }

    /**
     * The icon is reloaded before updateTitleText because the span keeps a reference to the
     * drawable; retitling first would keep the old theme's image.
     */
    @Override
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
        initBaseViewColors();

        biaodiIcon = PbThemeManager.getInstance().getDrawableByResourceId("pb_qiquan_select_biaodi");
        biaodiIcon.setBounds(0, 0, biaodiIcon.getIntrinsicWidth(), biaodiIcon.getIntrinsicHeight());

        updateTitleText();
        updateQuoteInfo(dataManager.getCurrentBiaodiData());

        if (biaoDiWindow != null) {
            biaoDiWindow.onThemeChanged();
        }

        if (mQiQuanSingleTUpView != null) {
            mQiQuanSingleTUpView.onThemeChanged();
        }
        if (mQiQuanSingleTDownView != null) {
            mQiQuanSingleTDownView.onThemeChanged();
        }

        if (mQiQuanTView != null) {
            mQiQuanTView.onThemeChanged();
        }

        if (mQiQuanReChaoView != null) {
            mQiQuanReChaoView.onThemeChanged();
        }
    }

    /**
     * Called once all startup quote data has arrived; reloads the active type's lists, keeping
     * each view's sort direction.
     */
    @Override
    public void onAllDataReturned() {
        loadListData();
    }

    /**
     * Stores the chosen underlying and its group and item indexes, then fetches its quote. The
     * title and header quote change only when getHQData returns true, but the lists, expiry text
     * and active view reload either way. loadListData must precede refreshCurrentView so that the
     * view reads the new lists.
     */
    private void onBiaoDiSelected(PbBiaoDiCodeInfo info, int groupIndex, int pos) {
        if (info == null) {
            return;
        }
        if (dataManager != null) {
            dataManager.setCurrentBiaodiInfo(info);
            dataManager.setCurrentBiaoDiGroupIndex(groupIndex);
            dataManager.setCurrentBiaoDiCodeInfoIndex(pos);

            PbStockRecord stockRecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData(stockRecord, info.marketId, info.pbCode, 0)) {
                dataManager.setBiaoDiStockRecord(stockRecord);
                updateTitleText();
                updateQuoteInfo(dataManager.getCurrentBiaodiData());
            }

            loadListData();//获取数据列表的初始化
            updateExpiryText();//更新到期天数
            refreshCurrentView();
        }
    }
}
