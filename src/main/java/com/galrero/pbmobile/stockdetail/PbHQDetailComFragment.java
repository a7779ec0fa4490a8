/*
 * Base screen for one contract's market detail page. It owns the trend and K-line chart frames
 * inside a ViewFlipper, plus the quote side panel, the magnifier, the drawing toolbar, the
 * quick-trade and line-trade windows and the guide popups, and it feeds quote and trade callbacks
 * to them. All market data sits in one PbHqDetailDataManager. The inner IP*Impl adapters let the
 * frames read that manager's arrays through the shared mViewType, so changing mViewType changes
 * what every frame draws. Quote callbacks are posted to mHandler before any view is touched. An
 * orientation switch packs a FragmentState plus each window's own state into a Bundle, and
 * restoreOtherViews or updateViewFromPrevious unpack it on the other side.
 */
package com.galrero.pbmobile.stockdetail;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbkit.module.PbModuleController;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoDismissDialog;
import com.galrero.pbmobile.customui.PbOnCallBackListener;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.funcationguide.PbAnimGuideDialog;
import com.galrero.pbmobile.customui.funcationguide.PbGuideConstants;
import com.galrero.pbmobile.customui.funcationguide.PbGuidePop;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqdetail.PbTradeZiJinBanner;
import com.galrero.pbmobile.customui.hqmenu.PbBaseMenuViewHolder;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.customui.quick.IPLineTradeData;
import com.galrero.pbmobile.customui.quick.IPQuickTradeData;
import com.galrero.pbmobile.customui.quick.PbLineTradeEditWindow;
import com.galrero.pbmobile.customui.quick.PbQuickTradeMiniPankou;
import com.galrero.pbmobile.customui.quick.PbQuickTradePopWindow;
import com.galrero.pbmobile.customui.render.IPDetail;
import com.galrero.pbmobile.customui.render.IPMagnifierTouchEvent;
import com.galrero.pbmobile.customui.render.IPTrendHistoryEvent;
import com.galrero.pbmobile.customui.render.PbDataInjectorForTJD;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbFFView;
import com.galrero.pbmobile.customui.render.PbSwitchStateInterface;
import com.galrero.pbmobile.customui.render.klineview.IPKlineData;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineDrawingFrame;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineFrame;
import com.galrero.pbmobile.customui.render.klineview.PbFFMagnifierFrame;
import com.galrero.pbmobile.customui.render.klineview.PbKLineGestureOperationListener;
import com.galrero.pbmobile.customui.render.line.view.PbDrawLineWindow;
import com.galrero.pbmobile.customui.render.line.view.PbLineDrawImpl;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendDrawingFrame;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrame;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendHistory;
import com.galrero.pbmobile.customui.render.wudangview.IPChengJiao;
import com.galrero.pbmobile.customui.render.wudangview.PbWuDangImpl;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.selfstock.PbNewSelfUIManager;
import com.galrero.pbmobile.selfstock.PbOnSelfChangeListener;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.stockdetail.data.PbCountdownUtil;
import com.galrero.pbmobile.stockdetail.data.PbHqDetailDataManager;
import com.galrero.pbmobile.stockdetail.strategy.PbStrategy;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeUtil;
import com.galrero.pbmobile.stockdetail.util.PbStockDetailInterface;
import com.galrero.pbmobile.stockdetail.util.PbTJDDataInterface;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Besides quote callbacks, the class acts as its own PbSwitchStateInterface: it stores a
 * FragmentState under getBundleKey() so the page can be rebuilt after an orientation switch or a
 * contract change. Subclasses must supply isPortraitMode and may override the view-id methods near
 * the end. Any id method that returns 0 means the matching window (quick trade, mini quote panel,
 * line trade, history trend) is never looked up and its field stays null.
 */
public abstract class PbHQDetailComFragment extends PbHQDetailBaseFragment implements PbHQListener,
        PbOnDrawerListener, PbSwitchStateInterface, ReferenceHandlerInterface, PbMarketDetailActivity.OnCycleSettingListener
        , PbMarketDetailActivity.TitleBarIconClick {
    private static final String LOG_TAG = "PbQiHuoDetailBFragment";

    /**
     * Root view inflated in initView. Every findViewById in this class goes through it, so no view
     * lookup can happen before initView has run.
     */
    protected View mView;
    /**
     * Also copied into mBaseHandler. It is nulled in onDestroyView, which is why every method that
     * posts to it first checks for null and then drops the work.
     */
    protected ReferencePbHandler mHandler;
    protected ViewGroup mBottomLayout;
    protected PbMarketDetailActivity mDetailActivity;

    protected ViewFlipper mFlipper;
    protected FrameLayout mDrawFrameLayout;
    protected PbHqDetailHeadPanKou mHeadPanKou;
    protected PbHqIndicatorLayout mTrendKLineRGLayout;
    protected PbBaseMenuViewHolder mMenuHolder;
    /**
     * The quick-trade popup and the mini quote panel below it are looked up lazily in
     * showQuickTradePop, and only when the subclass gives a nonzero id.
     */
    protected PbQuickTradePopWindow mPbQuickTradePopWindow;
    protected PbLineTradeEditWindow mLineTradeWindow;
    protected PbQuickTradeMiniPankou mPbQuickTradeMiniPankou;

    /**
     * Every guide popup and animated guide dialog that gets shown is kept in these lists so that
     * onDestroyView can dismiss them. The lists are nulled afterwards and recreated when the next
     * guide is shown.
     */
    protected ArrayList<PbGuidePop> mGuidePops;
    protected ArrayList<PbAnimGuideDialog> mGuideAnimalDialogs;

    /**
     * The two chart frames are created on first need and then reused. Only one of them sits in
     * mFlipper at a time; addToFlipper removes the other one.
     */
    protected PbFFTrendDrawingFrame mTrendLineView;
    protected PbFFKLineDrawingFrame mKLineView;
    /**
     * In portrait this frame is the content of magnifierPopup. In landscape it is added as a child
     * of the current chart frame and magnifierPopup stays null.
     */
    protected PbFFMagnifierFrame magnifierView;
    private PopupWindow magnifierPopup;
    protected PbFFTrendHistory historyTrendView;

    protected PbTradeZiJinBanner ziJinBanner;
    private PbDrawLineWindow drawLineWindow;

    //详情页面
    protected PbWuDangImpl wuDangInterface;
    /**
     * Data adapters handed to the chart frames. Each one is created once and then reads the data
     * manager live on every call, so none of them needs updating when data arrives.
     */
    protected IPTrendDataImpl ipTrendData;
    IPTrendHistoryEvent trendHistoryListener;
    protected IPKLineDataImpl ipKlineData;
    protected IPHistoryTrendRequestImpl ipHistoryTrendRequest;
    protected IPBiaodiTrendDataImpl ipBiaodi;
    protected PbLineDrawImpl pbLineDraw;
    /**
     * Same class as ipKlineData, but an anonymous override makes getStockRecord return the
     * manager's BiaoDi record instead of the option record.
     */
    protected IPKLineDataImpl ipBiaodiKlineData;

    protected PbDataInjectorForTJD tjdDataInterface;

    /**
     * The single store for the records, trend days, K-line arrays and request flags of the shown
     * contract. The request callbacks, the adapters and the trade checks all read it.
     */
    protected PbHqDetailDataManager mDataManager;
    PbKLineGestureOperationListener gestureListener;
    IPMagnifierTouchEvent magnifierTouchListener;

    //详情页返回时，之前停留的页面
    private int defaultViewType;

    /**
     * Set to true only when a pinch gesture on the trend chart ends. saveTrendDays persists the
     * trend-day count only while it is set, so day counts reached by restoring a bundle or by the
     * first load never overwrite the user's preference. It is cleared on every contract change and
     * after each save attempt.
     */
    boolean daysChanged = false;

    /**
     * Reads the saved trend-day count, which defaults to 1, and clamps it to 1..5. For example, a
     * stored 7 returns 5 and a stored 0 returns 1. createStockChangeIntent uses it so that a new
     * contract opens with the user's last choice.
     */
    public static int getTrendDaysFromSaved() {
        int drawDays = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "PREF_KEY_DETAIL_TREND_DAYS", 1);
        if (drawDays > 5) {
            drawDays = 5;
        } else if (drawDays < 1) {
            drawDays = 1;
        }
        return drawDays;
    }

    /**
     * Persists the trend-day count only after a user pinch, because daysChanged gates the call. A
     * value outside 1..5 is not written, but the flag is still cleared, so a rejected value does
     * not leave a pending save.
     */
    private void saveTrendDays(int trendDays) {
        if (!daysChanged) {
            return;
        }
        if (trendDays >= 1 && trendDays <= 5) {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "PREF_KEY_DETAIL_TREND_DAYS", trendDays);
        }
        daysChanged = false;
    }


    @Deprecated
    protected boolean bDaysDraw = true;
    /**
     * mViewType stays -1 until a chart type is chosen. All view-type tests below, and the
     * adapters, read this field at call time.
     */
    protected int mViewType = -1;
    protected int mDrawDays = 1;
    protected int mViewBottomType = -1;
    /**
     * This field is static, so every instance of this class shares it. IPTrendDataImpl overwrites
     * it from the trend frame each time a pinch starts.
     */
    static int nightMode = PbFFConstants.getDefaultNightMode();
    /**
     * The VIEW_* codes are passed to showMorePage, which subclasses implement; this class itself
     * passes VIEW_F10 and VIEW_DETAIL from the bottom menu.
     */
    protected static final int REFRESH_UI = -1;
    protected static final int VIEW_DETAIL = 0;
    protected static final int VIEW_PANKOU = 1;
    protected static final int VIEW_F10 = 2;
    protected static final int VIEW_LINGZHANG = 3;
    protected static final int VIEW_LINGDIE = 4;
    /**
     * Delay before queued guide popups appear. The K-line index guide waits this long plus 200 ms,
     * which is 500 ms with the default.
     */
    public int mGuidePopDelayMillis = 300;
    /**
     * A plain Handler used for the delayed draw-line restore. It is nulled in onDestroyView and
     * recreated by restoreOtherViews when needed.
     */
    Handler delayHandler = new Handler();
    /**
     * Set to true whenever the user is sent on to the full trade screen or the condition-order
     * screen.
     */
    boolean tradeJumped = false;
    /**
     * Lets only one guide from the guide sequence show until the contract changes; updateStockData
     * resets it.
     */
    private boolean guidePopsShown = false;
    private View.OnClickListener switchClickListener;

    @Override
    public View initView() {
        this.mView = View.inflate(this.mActivity, getFragmentLayoutResId(), null);
        if (mActivity instanceof PbMarketDetailActivity) {
            mDetailActivity = (PbMarketDetailActivity) mActivity;
        }
        this.mPagerId = getFragmentPagerId();
        PbLog.d(LOG_TAG, "pageId:" + mPagerId);
        // The handler gets this fragment through ReferenceHandlerInterface, and the same handler
        // also becomes the base class's mBaseHandler, so both layers post to one queue.
        this.mHandler = new ReferencePbHandler(this);
        this.mBaseHandler = this.mHandler;
        pbLineDraw = new PbLineDrawImpl();
        this.initFragmentData();
        this.initFragmentView();
        this.setFragmentData();
        PbLog.d(LOG_TAG, "initView");

        //内部调用子方法,放在initView最后面
        restoreOtherViews(getArguments());
        return this.mView;
    }

    /**
     * 开始操作入口动画
     * 0:无入口动画
     * 1：向上移动
     * 2：向下移动
     *
     * @param anim
     */
    public void startSwitchAnimal(int anim) {
        // The slide lasts 300 ms, and flipper, activity and a nonzero code are all required. Code
        // 1 starts one screen height below and slides up. Any other nonzero code starts one screen
        // height above. For example, with a 1920 px screen and code 1, translationY runs from 1920
        // to 0.
        if (mFlipper == null) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        if (anim == 0) {
            return;
        }
        ObjectAnimator objectAnimator;
        if (anim == 1) {//向上移动
            int height = PbViewTools.getScreenSize(mActivity).heightPixels;
            objectAnimator = ObjectAnimator.ofFloat(mFlipper, "translationY", height, 0);
        } else {//向下移动
            int height = PbViewTools.getScreenSize(mActivity).heightPixels;
            objectAnimator = ObjectAnimator.ofFloat(mFlipper, "translationY", -height, 0);
        }
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Fragment\View销毁时，需要销毁PbHandler
     */
    @Override
    public void onDestroyView() {
        // Pending callbacks are removed before the handlers are dropped, so delayed guide popups
        // and the delayed draw-line restore never run against a destroyed view. Later posts are
        // skipped through the null checks elsewhere.
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
        if (this.delayHandler != null) {
            this.delayHandler.removeCallbacksAndMessages(null);
            this.delayHandler = null;
        }
        if (mDataManager != null) {
            mDataManager.removeHandlerMessage();
        }
        dismissGuideViews();
        // The magnifier popup is dismissed and released so that it is not left showing over a view
        // that no longer exists. createMagnifierViewIfNull builds a new one on the next visit.
        if (magnifierPopup != null) {
            magnifierPopup.dismiss();
            magnifierPopup = null;
        }
        if (tjdDataInterface != null) {
            tjdDataInterface.onDestroyView();
        }
        super.onDestroyView();
    }

    /**
     * Dismisses every tracked guide popup and dialog, skipping null entries, then drops both
     * lists.
     */
    private void dismissGuideViews() {
        if (mGuidePops != null) {
            for (PbGuidePop guidePop : mGuidePops) {
                if (guidePop != null) {
                    guidePop.dismiss();
                }
            }
            mGuidePops = null;
        }
        if (mGuideAnimalDialogs != null) {
            for (PbAnimGuideDialog animGuideDialog : mGuideAnimalDialogs) {
                if (animGuideDialog != null) {
                    animGuideDialog.dismiss();
                }
            }
            mGuideAnimalDialogs = null;
        }
    }

    /**
     * 更新详情信息
     *
     * @param forceTrendInit
     */
    protected void updateDetailView(boolean forceTrendInit) {
        // forceTrendInit is passed straight to the quote panel. The trade-detail list is refreshed
        // only while the bottom area type is 0, and subclasses supply that refresh in
        // refreshMingXi.
        refreshWuDangView(forceTrendInit);
        if (mViewBottomType == 0) {
            refreshMingXi();
        }
    }

    @Override
    protected void setFragmentData() {
        // Pushes the current option record and the BiaoDi record into the activity header. It runs
        // again on every quote push and theme change, so the header follows live prices.
        if (mDetailActivity != null) {
            mDetailActivity.updateStockData(mDataManager.getPbOptionRecord(), mDataManager.getBiaoDiStockRecord());
            updateMainContractView();
        }
    }

    /**
     * Recomputes the code info used for trading. When no tradable mapping exists, the quick-trade
     * popup is closed. When the contract is a main contract and a mapping exists, the title shows
     * the mapped sub-contract code.
     */
    protected void updateMainContractView() {
        if (mDataManager != null) {
            mDataManager.updateCodeInfo();
            if (mDataManager.getCodeInfoForTrade() == null) {
                onQuickTradeClick(false);
            }
            if (mDataManager.isMainContract() && mDataManager.getCodeInfoForTrade() != null) {
                updateTitleIfMainTitle();
            }
        }
    }

    protected void updateTitleIfMainTitle() {
        if (mDetailActivity != null) {
            mDetailActivity.updateMainContractSubCode(mDataManager.getCodeInfoForTrade());
        }
    }

    @Override
    protected void initFragmentView() {
        // The base class only finds the bottom menu container; subclasses extend this to find
        // their own views.
        mBottomLayout = (ViewGroup) this.mView.findViewById(R.id.bottom_menu_layout);
    }

    @Override
    protected void initFragmentData() {
        // Owner and receiver are both the page id, and the data manager receives them before any
        // request is sent. Because the manager is created here only if absent, an instance made
        // earlier by updateStockData is kept.
        this.mOwner = this.mPagerId;
        this.mReceiver = this.mPagerId;
        if (this.mDataManager == null) {
            this.mDataManager = new PbHqDetailDataManager();
        }
        this.mDataManager.initBeforeRequest(mOwner, mReceiver);
    }

    /***
     * 切换当前合约
     */
    public void updateStockData(PbStockRecord record) {
        // The changed flag is computed before setOptionRecord replaces the record, so it compares
        // the new record with the previous contract. Old drawings are swapped for the new
        // contract's, old arrays are cleared, line-trade mode is left, and first-view requests go
        // out only when the contract really differs.
        if (mDataManager == null) {
            mDataManager = new PbHqDetailDataManager();
        }
        boolean changed = mDataManager.isCurrentContract(record) ? false : true;
        daysChanged = false;
        // The drawing store switches to the new record before the data is cleared, so the chart
        // frames that later call setDrawLines receive the new contract's drawings.
        readDrawLine(record);
        mDataManager.clearData();
        mDataManager.setOptionRecord(record);
        mDataManager.updateCodeInfo();
        if (mLineTradeWindow != null && mLineTradeWindow.getVisibility() == View.VISIBLE) {
            setLineTradeMode(false);
        }
        guidePopsShown = false;
        if (changed) {
            mDataManager.onViewFirstGet(this.mViewType);
        }
    }

    /**
     * 读取画线对象
     *
     * @param record
     */
    public void readDrawLine(PbStockRecord record) {
        if (pbLineDraw == null) {
            pbLineDraw = new PbLineDrawImpl();
        }
        pbLineDraw.onStockChanged(record);
    }

    /**
     * 保存画线对象
     */
    public void saveDrawLine() {
        // Hands the shown record and the current chart type to the drawing store so the drawings
        // are kept for that contract and view. It runs when the drawing toolbar closes.
        if (pbLineDraw != null) {
            pbLineDraw.onStockExit(mDataManager.getPbOptionRecord(), this.mViewType);
        }
    }

    @Override
    public void onReConnected() {
        // Clearing the request flags lets updateView send every request and subscription again
        // after the connection returns. Otherwise requests still marked as pending could be
        // suppressed.
        if (mDataManager != null) {
            mDataManager.clearRequestFlags();
        }
        queryMarketStatus();
        this.updateView();
    }

    @Override
    protected boolean isContractChangeable() {
        if (mLineTradeWindow != null && mLineTradeWindow.isInLineTradeMode()) {
            return false;
        }
        if (mTrendLineView != null && mTrendLineView.disableContractChange()) {
            return false;
        }
        if (mKLineView != null && mKLineView.disableContractChange()) {
            return false;
        }
        return true;
    }

    /**
     * 数据请求返回通知处理，用于处理交易请求
     *
     * @param nModuleId
     * @param nReqNo
     * @param nFunctionNo
     * @param nErrorcode
     * @param nReservid
     * @param jData
     */
    @Override
    public void onDataAllReturn(int nModuleId, int nReqNo, int nFunctionNo, long nErrorcode, int nReservid, JSONObject jData) {
        // Only replies from module 90002 are handled. The function-number branches below route
        // results to the quick-trade popup, the line-trade window and the fund banner.
        if (nModuleId == 90002) {
            // The order reply is handled only for request numbers that PbQuickTradeManager still
            // tracks. removeReq takes the number out, so a second reply with the same number
            // matches no branch and is ignored.
            if (nFunctionNo == 6021
                    && PbQuickTradeManager.getInstance().containsReq(nReqNo)) {
                PbRequestItem reqItem = PbQuickTradeManager.getInstance().removeReq(nReqNo);
                PbLog.d("PbQuickTrade", "onDataAllReturn get a wt request back: " + nReqNo);
                if (reqItem == null) {
                    return;
                }
                if (jData == null) {
                    return;
                }
                String loginType = reqItem.mLoginType;
                // A negative error code shows a modal alert with the text under key "2", and the
                // popup is told that the order failed, with no order number.
                if (nErrorcode < 0) {
                    String errMsg = jData.getAsString("2");
                    PbAlertDialog dialog = new PbAlertDialog(mActivity).builder()
                            .setTitle("委托")
                            .setMsg(errMsg)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", view -> {
                                onAlertConfirm(view);
                            });
                    dialog.show();
                    PbLog.d("PbQuickTrade", "onDataAllReturn. wt error. req no:" + nReqNo);
                    if (mPbQuickTradePopWindow != null) {
                        mPbQuickTradePopWindow.checkFanShouOnDataReturn(false, nReqNo, null, false);
                    }
                } else {
                    // Whether a successful order counts as a KJFS order depends on reqItem. A
                    // split-order reply shows the "sent" toast only when its split number is no
                    // longer listed in PbQuickTradeManager. While the number is still listed, no
                    // toast appears and isFanShou stays false.
                    boolean isFanShou = false;
                    if (reqItem.isChaidan) {
                        if (PbQuickTradeManager.getInstance().containChaiNO(reqItem.chaidanNo)) {
                            isFanShou = false;
                        } else {
                            ToastUtils.showToast("委托已发送");
                            if (reqItem.isKJFS) {
                                isFanShou = true;
                            }
                        }
                    } else {
                        ToastUtils.showToast("委托已发送");
                        if (reqItem.isKJFS) {
                            isFanShou = true;
                        }
                    }
                    // The order number comes from key "65" of the first data record. It stays an
                    // empty string when the reply has no data array or an empty one.
                    String orderNo = "";
                    JSONArray jdata = (JSONArray) jData.get("data");
                    if (jdata != null && jdata.size() > 0) {
                        JSONObject firstRec = (JSONObject) jdata.get(0);
                        if (firstRec != null) {
                            orderNo = firstRec.getAsString("65");
                        }
                    }
                    if (mPbQuickTradePopWindow != null) {
                        mPbQuickTradePopWindow.checkFanShouOnDataReturn(true, nReqNo, orderNo, isFanShou);
                    }
                    // Every successful order is wrapped with time 0, but only non-KJFS orders go
                    // into the auto-cancel queue. The manager's owner and receiver are pointed at
                    // this page first.
                    PbEntrustNum num = new PbEntrustNum();
                    num.wtbh = orderNo;
                    num.time = 0;
                    num.loginType = loginType;
                    num.isKJFS = reqItem.isKJFS;
                    PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId);
                    if (!reqItem.isKJFS) {
                        PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(num);
                    }
                }
            } else if (nFunctionNo == 6022) {//撤单请求
                // Withdrawal replies flag the quick-trade popup and refresh its state. The error
                // text under key "2" is shown only for a negative code, and only while the popup
                // exists.
                if (jData == null) {
                    return;
                }
                String errorMsg = jData.getAsString("2");
                if (getQTView() != null) {
                    getQTView().setWTCDSuccessFlag(true);
                    getQTView().updateKC();
                    if (nErrorcode < 0) {
                        Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (nFunctionNo == 6044) {//可买返回
                if (jData == null) {
                    return;
                }
                // Only the first record of the data array is passed on, together with the request
                // number. An empty or missing array updates nothing.
                JSONArray jdata = (JSONArray) jData.get("data");
                JSONObject firstRec = null;
                if (jdata != null && jdata.size() > 0) {
                    firstRec = (JSONObject) jdata.get(0);
                    if (getQTView() != null) {
                        getQTView().updatePanKouKMSLView(firstRec, nReqNo);
                    }
                }
            } else if (nFunctionNo == 6079) {//保证金返回
                if (jData == null) {
                    return;
                }
                // Margin results go to both the quick-trade popup and the line-trade window,
                // because both of them show margin.
                JSONArray jdata = (JSONArray) jData.get("data");
                JSONObject firstRec = null;
                if (jdata != null && jdata.size() > 0) {
                    firstRec = (JSONObject) jdata.get(0);
                    if (getQTView() != null) {
                        getQTView().updateBZJData(firstRec, nReqNo);
                    }
                    if (null != mLineTradeWindow)
                        mLineTradeWindow.updateBZJData(firstRec, nReqNo);
                }
            }
            // This check is a separate if, not part of the chain above, so a 6012 reply refreshes
            // the fund banner whatever happened earlier. onDataPush does the same for pushes.
            if (nFunctionNo == 6012) {
                refreshZJView(false);
            }

        }
    }

    /**
     * The preference stores "hide", so it is inverted here. With no stored value, the quote header
     * is shown.
     */
    protected boolean isShowPankou() {
        return !PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_HIDE_PANKOW_HEAD", false);
    }

    protected void showHeadPankou() {
        if (mHeadPanKou != null) {
            mHeadPanKou.setVisibility(isShowPankou() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The header shows only when the user setting allows it and the caller asks for it.
     */
    protected void showHeadPankou(boolean isShow) {
        if (mHeadPanKou != null) {
            mHeadPanKou.setVisibility(isShowPankou() && isShow ? View.VISIBLE : View.GONE);
        }
    }

    protected void showBottomLayout(boolean isShow) {
        if (mBottomLayout != null) {
            mBottomLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    protected void showTradeMiniPankou(boolean isShow) {
        if (mPbQuickTradeMiniPankou != null) {
            mPbQuickTradeMiniPankou.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 数据请求推送通知处理
     */
    @Override
    public void onDataPush(int nModuleId, int nReqNo, int nFunctionNo, long nErrorcode, int nReservid, JSONObject jData) {
        PbLog.d(LOG_TAG, "onDataPush: nModuleId="
                + nModuleId + ",nReqNo= " + nReqNo + ", nFunctionNo=" + nFunctionNo + ", nErrorcode=" + nErrorcode + ",nReservid=" + nReservid);
        PbLog.d(LOG_TAG, "onDataPush:jData=" + jData);
        // Push handling: the refreshes of the popup and the available-quantity value go through
        // isSameContract, so pushes for other contracts leave those views alone. The
        // position-status refresh and the fund banner refresh run for any contract.
        if (nModuleId == 90002) {
            if (nFunctionNo == 56005) {
                PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                notifyChicangChange(nReservid, jData);
                updateEntrustLine(nReservid, jData);
            } else if (nFunctionNo == 56006) {//持仓更新推送
                PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                notifyChicangChange(nReservid, jData);
                refreshKMSL(nReservid, jData);
                refreshZJView(false);
            } else if (nFunctionNo == 56004) {
                // Field "223" is parsed as an integer, and only the values 1, 3 and 5 refresh
                // positions and funds. This branch passes null instead of the push data to the
                // same-contract check.
                int cjlx = PbSTD.StringToInt(jData.getAsString("223"));
                if (cjlx == 1
                        || cjlx == 3
                        || cjlx == 5) {
                    notifyChicangChange(nReservid, null);
                    refreshZJView(false);
                }
            } else if (nFunctionNo == 56014) {
                notifyChicangChange(nReservid, jData);
                refreshKMSL(nReservid, jData);
                refreshZJView(false);
            }
            if (nFunctionNo == 6012) {
                refreshZJView(false);
            }
        }
    }

    /**
     * 刷新盘口信息
     */
    protected void refreshWuDangView(boolean forQueryInit) {
        // forQueryInit is passed to the panel unchanged. Nothing happens before the panel exists,
        // which needs the flipper parent layout.
        if (this.wuDangInterface == null) {
            return;
        }
        this.wuDangInterface.updateWuDangView(forQueryInit);
    }

    protected void refreshWuDangPrices() {
        if (this.wuDangInterface == null) {
            return;
        }
        wuDangInterface.updateWuDangPrices();
    }

    /**
     * 刷新K线图
     */
    protected void refreshKLineView() {
        // The magnifier is redrawn only while visible, so hidden magnifiers cost nothing on data
        // updates.
        if (this.mKLineView != null) {
            mKLineView.updateAllView();
        }
        if (this.magnifierView != null && this.magnifierView.getVisibility() == View.VISIBLE) {
            magnifierView.invalidateFrame(mViewType);
        }
    }

    /**
     * After older bars arrive, the frame's start index is shifted by the number of new bars before
     * it redraws. Then the manager's isMoreKlineRequest flag is cleared.
     */
    protected void updateMoreHistoryKLine(int moreNum) {
        if (this.mKLineView != null) {
            mKLineView.setStartIndexAdd(moreNum);
            mKLineView.updateAllView();
        }
        this.mDataManager.isMoreKlineRequest = false;
    }

    /**
     * 刷新分时图
     */
    protected void refreshTrendLineView() {
        if (this.mTrendLineView != null) {
            mTrendLineView.updateAllView();
        }
        if (this.magnifierView != null && this.magnifierView.getVisibility() == View.VISIBLE) {
            magnifierView.invalidateFrame(mViewType);
        }
    }

    @Override
    public void onDataCurStatus(int moduleId, int reqNo, int functionNo, long errorCode, int status, JSONObject jData) {
        // Only status 20 from the HQ module is acted on. The data manager decides what to request
        // for the current chart type.
        if (moduleId == PbModuleController.MODULE_HQ && status == 20) {
            this.mDataManager.onDataCurStatus(this.mViewType);
        }
    }

    @Override
    public void onThemeChanged() {
        if (mDetailActivity.isCurrentFragment(this)) {
            setFragmentData();
        }
        if (mMenuHolder != null) {
            mMenuHolder.onThemeChanged();
        }
        if (mDataManager != null) {
            mDataManager.updateCJDataArray();
        }
        PbViewTools.traversalViewTheme((ViewGroup) mView);
        if (PbViewTools.isKLineViewType(mViewType)) {
            if (this.mTrendLineView != null) {
                this.mTrendLineView.onThemeChanged();
            }
        } else if (PbViewTools.isTrendViewType(mViewType)) {
            if (this.mKLineView != null) {
                this.mKLineView.onThemeChanged();
            }
        }
        if (mDetailActivity != null) {
            mDetailActivity.onThemeChanged();
        }
        if (wuDangInterface != null) {
            wuDangInterface.onThemeChanged();
        }
    }

    /**
     * UI风格改变了
     */
    public void onQuickTradeUIStyleChanged() {
        //有弹窗的时候再修改
        if (mPbQuickTradePopWindow != null) {
            // The popup's style is updated only when it already exists. A popup created later
            // reads the current style when it is built.
            mPbQuickTradePopWindow.onUIStyleChanged();
        }
    }


    /**
     * Order lines are redrawn only when the preference allows it (the default is on), the push is
     * for this contract, and the shown chart is not displaying its info popup.
     */
    protected void updateEntrustLine(int nReservId, JSONObject jData) {
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_ENTRUST_LINE_SHOW", true)) {
            return;
        }
        if (!isSameContract(nReservId, jData)) {
            return;
        }

        if (PbViewTools.isTrendViewType(this.mViewType)) {
            if (this.mTrendLineView != null && !this.mTrendLineView.isInfoPoped()) {
                this.mTrendLineView.invalidateEntrustLine();
                return;
            }
        }
        if (PbViewTools.isKLineViewType(this.mViewType)) {
            if (this.mKLineView != null && !this.mKLineView.isInfoPoped()) {
                this.mKLineView.invalidateEntrustLine();
            }
        }
    }

    //下面函数为快速交易逻辑
    protected PbQuickTradePopWindow getQTView() {
        // The trade callbacks and notifiers reach the quick-trade popup through this accessor, and
        // it may return null.
        return mPbQuickTradePopWindow;
    }

    /**
     * When the contract changes, every trade-related view is told. The quick-trade popup is either
     * refreshed or, if the new contract cannot show quick trade, closed through
     * onQuickTradeClick(false).
     */
    protected void notifyStockChange() {
        PbLog.d(LOG_TAG, " on stock changed . name:" + mDataManager.getPbOptionRecord().ContractName);
        PbStockDetailInterface qtpwView = getQTView();
        if (qtpwView != null) {
            if (isNeedShowQuickTrade()) {
                qtpwView.onStockChange();
            } else {
                onQuickTradeClick(false);
            }
        }
        if (mLineTradeWindow != null) {
            mLineTradeWindow.onStockChange();
        }
        if (this.mTrendLineView != null) {
            mTrendLineView.onStockChange();
        }
        if (this.mKLineView != null) {
            mKLineView.onStockChange();
        }

        if (tjdDataInterface != null) {
            tjdDataInterface.onStockChange();
        }

        if (wuDangInterface != null) {
            wuDangInterface.onStockChange();
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        // Both broadcast receivers are registered on attach and removed together in onDetach, so
        // they deliver only while the fragment is attached.
        super.onAttach(activity);
        addReceiver("tjd_triggered", this::onTjdTriggered);
        addReceiver("bind_complete", this::onBindCompleteReceived);
    }

    private void onTjdTriggered(Context context, Intent intent) {
        handleTjdTrigger(intent);
    }

    private void onBindCompleteReceived(Context context, Intent intent) {
        onTJDBindBroadcastReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeAllReceivers();
    }

    private void handleTjdTrigger(Intent intent) {
        // The condition trigger is acted on only when it is for the shown contract. The line-trade
        // window reacts only if the trigger has the same id as its current order. On a successful
        // trigger the model is cleared and line-trade mode is left. Either way the pending list is
        // fetched again.
        PbNotificationBean bean = intent.getParcelableExtra("trigger_bean");
        String code = bean.contractCode;
        String marketCode = bean.marketCode;
        PbLog.d("PbLineTrade", " when codition trigger >> get tjd broadcast. " + marketCode + "  code:" + code
                + " id:" + bean.msgNumber + " msg type:" + bean.msgTypeInt + " msg status:" + bean.msgStatus);
        if (mDataManager == null) {
            return;
        }
        boolean current = PbLineTradeUtil.isCurrentContract(code, marketCode, mDataManager.getPbOptionRecord());
        if (current) {
            if (mLineTradeWindow != null && mLineTradeWindow.isLineTradeSameId(bean)) {
                if (bean.isStatusOk()) {//触发成功
                    mLineTradeWindow.setLineTradeModel(null);
                    setLineTradeMode(false);
                }
                mLineTradeWindow.getUnTriggered();
            }
            //止损止盈触发时
            if (bean.msgTypeInt == 6
                    || bean.msgTypeInt == 4) {
                refreshZSZY();
            }

        }
    }

    /**
     * After account binding completes, the pending line-trade orders and the stop-loss/take-profit
     * list are fetched again.
     */
    protected void onTJDBindBroadcastReceiver() {
        if (mLineTradeWindow != null) {
            mLineTradeWindow.getUnTriggered();
        }
        refreshZSZY();
        PbLog.d("PbLineTrade", " on tjd bind broadcast received callback");
    }

    /**
     * The banner is looked up lazily on first use. Showing it triggers an immediate refresh,
     * because a hidden banner ignores refresh calls.
     */
    protected void showZJBannerView(boolean isShow) {
        if (this.mView == null) {
            return;
        }
        if (ziJinBanner == null) {
            ziJinBanner = this.mView.findViewById(R.id.pb_mini_zijin_banner);
        }
        if (ziJinBanner != null) {
            if (isShow) {
                ziJinBanner.setVisibility(View.VISIBLE);
                refreshZJView(false);
            } else {
                ziJinBanner.setVisibility(View.GONE);
            }
        }
    }

    public void refreshZSZY() {
        if (this.tjdDataInterface != null) {
            tjdDataInterface.queryUnTriggerZSZY();
        }
    }

    /**
     * A hidden banner is not refreshed, so pushes that arrive while it is hidden leave it as it
     * was until it is shown again.
     */
    public void refreshZJView(boolean forceTrendInit) {
        if (ziJinBanner != null && ziJinBanner.getVisibility() == View.VISIBLE) {
            ziJinBanner.refreshZJView(forceTrendInit);
        }
    }

    private void showQuickTradePop(boolean isShow) {
        // The popup is looked up and wired only once, and only when a show is requested and the
        // subclass gives a nonzero id. The mini quote panel is attached only during that first
        // setup.
        if (isShow && mPbQuickTradePopWindow == null && quickTradeViewId() != 0) {
            PbLog.d(LOG_TAG, "mPbQuickTradePopWindow create");
            mPbQuickTradePopWindow = (PbQuickTradePopWindow) this.mView.findViewById(quickTradeViewId());
            if (mPbQuickTradeMiniPankou == null && miniPankouViewId() != 0) {
                mPbQuickTradeMiniPankou = (PbQuickTradeMiniPankou) this.mView.findViewById(miniPankouViewId());
                mPbQuickTradeMiniPankou.initWindow(getContext());
                mPbQuickTradePopWindow.setPanKouView(mPbQuickTradeMiniPankou);
            }
            // The adapter reads the data manager on every call, so the popup always sees the
            // current contract without being rebuilt.
            mPbQuickTradePopWindow.setIPData(new IPQuickTradeData() {
                @Override
                public int getPageId() {
                    return mPagerId;
                }

                @Override
                public DialogInterface.OnDismissListener getDismissListener() {
                    // When a dialog opened from the popup is dismissed, this page is registered
                    // again as the top UI listener, and its handler is handed back to that
                    // listener.
                    return di -> {
                        mPagerId = getFragmentPagerId();
                        mBaseHandler = mHandler;
                        PbUIManager.getInstance().registerTop(mPagerId);
                        PbUIListener pbUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
                        if (pbUIListener != null) {
                            pbUIListener.regHandler(mBaseHandler);
                        }
                    };
                }

                @Override
                public PbStockRecord getStockRecord() {
                    return mDataManager.getPbOptionRecord();
                }

                @Override
                public PbCodeInfo getCodeInfoForTrade() {
                    return mDataManager.getCodeInfoForTrade();
                }

            });
            mPbQuickTradePopWindow.setGoTrade(this::onTradeButtonClick);
        }
        // A close request also reaches an existing popup. The go-trade button follows the
        // activity's hidden-trade setting, and the fund banner follows the popup's visibility.
        if (mPbQuickTradePopWindow != null) {
            mPbQuickTradePopWindow.showGoTrade(!mDetailActivity.isHiddenTrade());
            mPbQuickTradePopWindow.showWindow(isShow);
        }
        showZJBannerView(isShow);
    }

    private void onTradeButtonClick(View v) {
        onTradeClick();
    }


    /**
     * HQ数据通知
     */
    protected void notifyHQPush() {
        // The quick-trade popup receives the record even when it is null. The line-trade window is
        // called only with a non-null record.
        PbQuickTradePopWindow qtpwView = getQTView();
        if (qtpwView != null) {
            qtpwView.onHQPush(mDataManager.getPbOptionRecord());
        }
        if (mDataManager.getPbOptionRecord() != null) {
            if (mLineTradeWindow != null) {
                mLineTradeWindow.onHQPush(mDataManager.getPbOptionRecord());
            }
        }
        if (tjdDataInterface != null) {
            tjdDataInterface.onHQPush(mDataManager.getPbOptionRecord());
        }
    }


    protected void notifyChicangChange() {
        PbStockDetailInterface qtpwView = getQTView();
        if (qtpwView != null) {
            qtpwView.onChiCangUpdate(mDataManager.getPbOptionRecord());
        }
        if (mLineTradeWindow != null) {
            mLineTradeWindow.onChiCangUpdate(mDataManager.getPbOptionRecord());
        }
    }

    protected void notifyRefreshKMSL() {
        PbQuickTradePopWindow qtpwView = getQTView();
        if (qtpwView != null) {
            qtpwView.refreshKMSLAmount();
        }
    }

    /**
     * Position pushes for other contracts are ignored. For the shown contract, both trade windows
     * are refreshed.
     */
    protected void notifyChicangChange(int nReservId, JSONObject jData) {
        if (!isSameContract(nReservId, jData)) {
            return;
        }
        notifyChicangChange();
    }

    protected void refreshKMSL(int nReservId, JSONObject jData) {
        if (!isSameContract(nReservId, jData)) {
            return;
        }
        notifyRefreshKMSL();
    }

    /**
     * Callers pass the reserve id as the first argument. A push matches if it concerns either the
     * shown option record or the mapped code info used for trading.
     */
    protected boolean isSameContract(int nModuleId, JSONObject jData) {
        return PbTradeUtils.isSameContract(nModuleId, jData, mDataManager.getPbOptionRecord())
                || PbTradeUtils.isSameContract(nModuleId, jData, mDataManager.getCodeInfoForTrade());
    }

    protected void initLineTradeWindow() {
        // An id of 0 leaves the line-trade window null. After wiring, the window loads its data
        // for the current contract, and both chart frames get it as their line-trade source,
        // except that the K-line frame is skipped while mViewType is 1003.
        if (lineTradeViewId() == 0) {
            return;
        }
        mLineTradeWindow = this.mView.findViewById(lineTradeViewId());
        mLineTradeWindow.setIpLineTradeData(new IPLineTradeData() {

            @Override
            public void onDataChange() {
                updateLineTradeDraw();
            }

            // When the query finishes, the chart is redrawn. In portrait the activity's title
            // icons show the state; in landscape the onQueryLineTradeOverForBottomBtn hook
            // decides.
            @Override
            public void onQueryLineTradeOver() {
                updateLineTradeDraw();
                boolean hasLineTrade = mLineTradeWindow != null && mLineTradeWindow.hasLineTrade();
                if (isPortraitMode()) {
                    if (mDetailActivity != null) {
                        mDetailActivity.setLineTradeMode(mLineTradeWindow.isShowWindow(), hasLineTrade);
                    }
                } else {
                    onQueryLineTradeOverForBottomBtn(hasLineTrade);
                }
            }

            @Override
            public PbStockRecord getStockRecord() {
                return mDataManager.getPbOptionRecord();
            }

            @Override
            public PbCodeInfo getCodeInfoForTrade() {
                return mDataManager.getCodeInfoForTrade();
            }

            @Override
            public int getPageId() {
                return mPagerId;
            }

            @Override
            public void showTradeLineWindow(boolean isShow) {
                setLineTradeMode(isShow);
            }
        });
        if (mLineTradeWindow != null) {
            mLineTradeWindow.onStockChange();
        }
        if (this.mTrendLineView != null) {
            mTrendLineView.setLineTradeSource(mLineTradeWindow);
        }
        if (this.mKLineView != null && mViewType != 1003) {
            mKLineView.setLineTradeSource(mLineTradeWindow);
        }
    }

    /**
     * Landscape hook that receives whether any line-trade order exists. The base class does
     * nothing with it.
     */
    protected void onQueryLineTradeOverForBottomBtn(boolean hasLineTrade) {
        //方便子类重写去实现按钮隐藏或者显示。
    }

    protected PbTJDDataInterface getTJDDataInterface() {
        // One injector is created and shared by both chart frames. Its refresh callback redraws
        // whichever chart is currently shown.
        if (tjdDataInterface == null) {
            tjdDataInterface = new PbDataInjectorForTJD(new IPDetail() {
                @Override
                public PbStockRecord getStockRecord() {
                    return mDataManager.getPbOptionRecord();
                }

                @Override
                public PbCodeInfo getCodeInfo() {
                    return mDataManager.getCodeInfoForTrade();
                }

                @Override
                public String getDescription() {
                    return null;
                }
            }, () -> {
                refreshChartAfterTjd();
            });
        }
        return tjdDataInterface;
    }

    /**
     * 刷新当前图表
     */
    private void refreshChartAfterTjd() {
        refreshChartView();
    }

    /**
     * 切换是否开启条件交易模式
     *
     * @param isLineTradeMode
     */
    protected void setLineTradeMode(boolean isLineTradeMode) {
        // Turning the mode on shows the window and fund banner, leaves the chart's long-press
        // mode, sets edit mode 2, creates an order if none exists, and may show guide 2. Turning
        // it off mirrors those steps with edit mode 1. In portrait the activity title follows, and
        // the chart is always redrawn at the end.
        if (mLineTradeWindow == null) {
            return;
        }
        if (isLineTradeMode) {
            mLineTradeWindow.showWindow(true);
            showZJBannerView(true);
            gotoLineTradeState();
            mLineTradeWindow.setEditMode(2);
            mLineTradeWindow.createIfLineTradeEmpty();
            showPopGuidePopByFunNo(2, "pb_hq_detail_guide_line_trade_anim_frame");
        } else {
            mLineTradeWindow.showWindow(false);
            showZJBannerView(false);
            exitLineTradeState();
            mLineTradeWindow.setEditMode(1);
            mLineTradeWindow.retSetIfLineTradeEmpty();
        }
        if (mDetailActivity != null && isPortraitMode()) {
            mDetailActivity.setLineTradeMode(isLineTradeMode, mLineTradeWindow.hasLineTrade());
        }
        updateLineTradeDraw();
    }

    protected void exitLineTradeState() {
    }

    /**
     * Line-trade editing starts by leaving the crosshair (long-press) mode of the shown chart. Any
     * type that is not a K-line type uses the trend frame.
     */
    protected void gotoLineTradeState() {
        if (PbViewTools.isKLineViewType(mViewType)) {
            if (this.mKLineView != null) {
                this.mKLineView.exitLongPressMode();
            }
        } else {
            if (this.mTrendLineView != null) {
                this.mTrendLineView.exitLongPressMode();
            }
        }
    }

    /**
     * The first frame is chosen by mViewType. A type that is neither trend nor K-line adds no
     * frame. The entrance slide reads "animal_type"; when the key is missing, Bundle.getInt
     * returns 0, which means no animation.
     */
    protected void initFirstView() {
        if (PbViewTools.isTrendViewType(mViewType)) {
            createTrendViewIfNull();
            addToFlipper(mTrendLineView);
        } else if (PbViewTools.isKLineViewType(mViewType)) {
            createKlineViewIfNull(mViewType);
            addToFlipper(mKLineView);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            startSwitchAnimal(bundle.getInt("animal_type"));
        }
    }

    /**
     * The flipper holds one child at a time. The view is taken out of any old parent first,
     * because Android refuses to add a view that still has a parent.
     */
    protected void addToFlipper(View view) {
        if (view == null) {
            return;
        }

        if (mFlipper != null) {
            mFlipper.removeAllViews();
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mFlipper.addView(view);
        }
    }

    /**
     * In portrait the popup is shown at the window's top-left corner, but not once the activity is
     * finishing. In landscape magnifierPopup is null, so only the in-chart magnifier frame is
     * toggled.
     */
    protected void showMagnifier(boolean isShow) {
        if (magnifierView != null) {
            PbLog.d("PbLineTrade", " showMagnifier:" + isShow);
            magnifierView.showWindow(isShow, mViewType);
        }
        if (magnifierPopup != null) {
            if (isShow) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    magnifierPopup.showAtLocation(mView, Gravity.NO_GRAVITY, 0, 0);
                }
            } else {
                magnifierPopup.dismiss();
            }
        }
    }

    protected void onChangeView(int targetViewType) {
        // needChange is false when the target and current types belong to the same chart family.
        // Only type 1000 takes the trend path; every other target is treated as a K-line type. The
        // refresh request goes out last, after mViewType has been updated.
        boolean needChange = !PbViewTools.isViewTypeSameKine(targetViewType, this.mViewType);
        PbLog.d(LOG_TAG, "onChangeView. need change view:" + needChange
                + ", targetViewType= " + targetViewType + ", mViewType=" + this.mViewType);
        this.mDataManager.onViewFirstGet(targetViewType);
        if (targetViewType == 1000) {
            changeToTrendView(targetViewType, needChange);
            resetTrendView();
        } else {
            // The K-line data is cleared only when staying inside the K-line frame. For example,
            // moving from one K-line cycle to another gives needChange false and runs
            // resetKLineView(true); arriving from the trend chart keeps the data.
            changeToKLineView(targetViewType, needChange);
            resetKLineView(!needChange);
        }
        this.mDataManager.requestDataForRefresh(targetViewType, false);
    }

    /**
     * mViewType is assigned even when no swap is needed, so a trend-to-trend change still updates
     * the adapters and the side panel.
     */
    private void changeToTrendView(int targetViewType, boolean needChange) {
        createTrendViewIfNull();
        if (mTrendLineView == null) {
            return;
        }
        if (needChange) {
            changeView(targetViewType, mTrendLineView);
        }
        mViewType = targetViewType;
        setWudangVisibility();
    }

    /**
     * 切换成kline模式
     *
     * @param targetViewType
     * @param needChange
     */
    protected void changeToKLineView(int targetViewType, boolean needChange) {
        createKlineViewIfNull(targetViewType);
        if (mKLineView == null) {
            return;
        }
        // Any running animation is stopped before the frame is swapped or switches cycle. Strategy
        // signals are requested only after mViewType holds the new type.
        mKLineView.stopAnimation();
        if (needChange) {
            changeView(targetViewType, mKLineView);
        } else {
            mKLineView.changeBetweenCycle(mViewType, targetViewType);
        }
        mViewType = targetViewType;
        setWudangVisibility();

        requestStrategySignals(mViewType);
    }

    /**
     * Both callers pass mViewType, so the display check and the period and range parameters
     * describe the same chart type. The reply comes back through onStrategySignalsReturn.
     */
    private void requestStrategySignals(int targetViewType) {
        if (isStrategyShown(mViewType, mDataManager.getPbOptionRecord())) {
            PbStrategy.getInstance().requestContractStrategy((extCode, period, signals) -> {
                        onStrategySignalsReturn(targetViewType, extCode, period, signals);
                    },
                    mDataManager.getHqMarket(), mDataManager.getExtCode(), mDataManager.getPeriod(targetViewType),
                    mDataManager.getOrderStart(targetViewType), mDataManager.getOrderEnd(targetViewType));
        }
    }

    private void onStrategySignalsReturn(int finalTargetViewType, String extCode, String period, ArrayList signals) {
        PbLog.d(PbStrategy.TAG, " get signs return. instrument:" + extCode + " period:" + period);
        // A reply is applied only if the code and period still match the current contract and
        // cycle. A late reply for an earlier cycle is therefore never drawn on the new one.
        if (mDataManager.getExtCode().equals(extCode) && mDataManager.getPeriod(finalTargetViewType).equals(period)) {
            mKLineView.setSignals(() -> {
                return signals;
            });
            refreshKLineView();
        }
    }

    private boolean isStrategyShown(int viewType, PbStockRecord record) {
        return PbStrategy.getInstance().isShowRequestStrategy(viewType, record);
    }

    public void setWudangVisibility() {
        if (wuDangInterface == null) {
            return;
        }
        wuDangInterface.setIsTrend(PbViewTools.isTrendViewType(mViewType));
        // Types 1003 and 1001 never show the quote panel. Otherwise the panel appears in drawing
        // layout while drawings are being edited, and as the normal panel at other times. The
        // chart frame is then resized for the result.
        if (this.hasWudang()) {
            if (mViewType != 1003 && mViewType != 1001) {
                //画线编辑中时按画线模式显示
                if (pbLineDraw != null && pbLineDraw.isEditMode()) {
                    wuDangInterface.onDrawLineViewShow(true);
                } else {
                    wuDangInterface.showWuDang();
                }
            } else {
                wuDangInterface.setNoWudang();
            }
        } else {
            wuDangInterface.setNoWudang();
        }
        adjustViewForWuangState(this.isWuDangVisible());
    }

    public void setWuDangStockStyle(boolean show) {
        if (wuDangInterface != null) {
            wuDangInterface.setForStock(show);
        }
    }

    /**
     * Returns false while the panel has not been created.
     */
    public boolean isWuDangVisible() {
        if (this.wuDangInterface == null) {
            return false;
        }
        return this.wuDangInterface.isWuDangVisible();
    }

    /**
     * 改变K线图的显示
     *
     * @param targetViewType
     * @param changeToView
     */
    protected void changeView(int targetViewType, View changeToView) {
        // Does nothing when the type is unchanged. Otherwise it swaps the flipper child, moves the
        // drawing overlay, and updates mViewType.
        if (targetViewType == mViewType) {
            return;
        }
        PbLog.d(LOG_TAG, "changeView to targetViewType=" + targetViewType);
        this.addToFlipper(changeToView);
        moveDrawingView(targetViewType, changeToView);
        mViewType = targetViewType;
    }

    /**
     * The overlay moves only while drawings are being edited. It leaves the old family's frame and
     * is added to the target only if the target is the matching frame class.
     */
    private void moveDrawingView(int targetViewType, View changeToView) {
        if (pbLineDraw != null && pbLineDraw.isEditMode()) {
            if (PbViewTools.isTrendViewType(targetViewType)) {
                if (this.mKLineView != null) {
                    mKLineView.removeDrawingView(pbLineDraw);
                }
                if (changeToView instanceof PbFFTrendFrame) {
                    ((PbFFTrendFrame) changeToView).addDrawingView(pbLineDraw);
                }
            } else if (PbViewTools.isKLineViewType(targetViewType)) {
                if (this.mTrendLineView != null) {
                    mTrendLineView.removeDrawingView(pbLineDraw);
                }
                if (changeToView instanceof PbFFKLineFrame) {
                    ((PbFFKLineFrame) changeToView).addDrawingView(pbLineDraw);
                }
            }
        }
    }


    /**
     * 点击切换横竖屏时跳取的按钮
     *
     * @return
     */
    private View.OnClickListener getSwitchClickListener() {
        // One listener is created and cached, so the K-line frame keeps getting the same instance.
        if (switchClickListener == null) {
            switchClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchOrientation();
                }
            };
        }
        return switchClickListener;
    }

    /**
     * 创建分时
     */
    protected void createTrendViewIfNull() {
        // Without an activity nothing is created. The line-trade source is set on every call, so a
        // line-trade window created after the frame still gets attached to it.
        if (mActivity == null) {
            return;
        }
        if (mTrendLineView == null) {
            mTrendLineView = new PbFFTrendDrawingFrame(mActivity, getTrendDataSource(), isPortraitMode());
            mTrendLineView.setOnCallBackListener(ipTrendData);
            mTrendLineView.onSwitchOver(getArguments());
            mTrendLineView.setActivityContext(getActivity());
            mTrendLineView.updateData();
            mTrendLineView.onStockChange();
            setWuDangInterfaceIfNull();
            mTrendLineView.setInjectorForTJD(getTJDDataInterface());
            mTrendLineView.setMagnifierTouchEvent(getMagnifierTouchListener());
            if (pbLineDraw != null) {
                mTrendLineView.setDrawLines(pbLineDraw.getDrawLines());
            }
        }
        if (mLineTradeWindow != null) {
            mTrendLineView.setLineTradeSource(mLineTradeWindow);
        }
    }

    protected void setWuDangInterfaceIfNull() {
        if (wuDangInterface == null) {
            // The panel needs the flipper's parent layout. If that layout is missing,
            // wuDangInterface stays null and the guarded panel calls do nothing.
            RelativeLayout rlParent = mView.findViewById(R.id.pb_detail_flipper_parent_rl);
            if (rlParent == null) {
                return;
            }
            wuDangInterface = new PbWuDangImpl(getContext(), isPortraitMode());
            wuDangInterface.initContainer(rlParent, mFlipper);
            wuDangInterface.setIPChengJiao(new IPChengJiao() {
                @Override
                public ArrayList<PbCJListData> getDeals() {
                    if (mDataManager != null) {
                        return mDataManager.getCJDataArray();
                    }
                    return null;
                }

                @Override
                public PbStockRecord getStockRecord() {
                    if (mDataManager != null) {
                        return mDataManager.getPbOptionRecord();
                    }
                    return null;
                }

                @Override
                public String getDescription() {
                    return null;
                }
            });
            wuDangInterface.setCallbackListener(new PbWuDangImpl.PbWuDangCallbackListener() {
                @Override
                public void onViewAdded() {
                    if (mDataManager != null) {
                        mDataManager.requestDetail(mViewType);
                    }
                }

                @Override
                public void onMoreDetailClick() {
                    goMorePage();
                }

                @Override
                public void onClose() {
                    onWuDangStateChanged(false);
                }

                @Override
                public void onOpen() {
                    onWuDangStateChanged(true);
                }
            });
        }
    }


    /**
     * Reopening the panel forces a full refresh, because updates that came in while it was closed
     * may have been skipped.
     */
    private void onWuDangStateChanged(boolean show) {
        adjustViewForWuangState(show);
        if (show) {
            wuDangInterface.updateWuDangView(true);
        }
    }

    /**
     * Tells the shown chart whether the side panel is open so it can adjust its layout, and always
     * leaves long-press mode.
     */
    protected void adjustViewForWuangState(boolean isViewAdded) {
        if (isViewAdded) {
            if (PbViewTools.isTrendViewType(mViewType)) {
                mTrendLineView.onRightViewOpen(true);
            } else if (PbViewTools.isKLineViewType(mViewType)) {
                mKLineView.onRightViewOpen(true);
            }
        } else {
            if (PbViewTools.isTrendViewType(mViewType)) {
                mTrendLineView.onRightViewOpen(false);
            } else if (PbViewTools.isKLineViewType(mViewType)) {
                mKLineView.onRightViewOpen(false);
            }
        }
        if (PbViewTools.isTrendViewType(mViewType)) {
            mTrendLineView.exitLongPressMode();
        } else if (PbViewTools.isKLineViewType(mViewType)) {
            mKLineView.exitLongPressMode();
        }
    }

    /**
     * 创建K线图
     */
    protected void createKlineViewIfNull(int targetViewType) {
        // The first call builds the frame with the data source for the target type. Later calls
        // swap in that type's data source instead of creating a new frame. The line-trade source
        // and the drawings are attached on every call.
        if (mActivity == null) {
            return;
        }
        if (mKLineView == null) {
            IPKlineData kLineDataSource = getKlineDataByViewType(targetViewType);
            mKLineView = new PbFFKLineDrawingFrame(mActivity, kLineDataSource, isPortraitMode());
            /*横竖屏切换监听回调*/
            mKLineView.setSwitchButtClickListener(getSwitchClickListener());
            mKLineView.setGestureOperationListener(getGestureOperationListener());
            mKLineView.setActivityContext(getActivity());
            mKLineView.onStockChange();
            if (isPortraitMode()) {//横屏下不能使用历史走势
                mKLineView.setTrendHistoryTouchEvent(getTrendHistoryListener());
            }
            //取上级的页面状态
            mKLineView.onSwitchOver(getArguments());
            setWuDangInterfaceIfNull();

            // The index guide appears 200 ms after the usual guide delay, which is 500 ms with the
            // default of 300.
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopGuidePopByFunNo(7, "pb_detail_guide_index_img");
                    }
                }, mGuidePopDelayMillis + 200);
            }
            mKLineView.setInjectorForTJD(getTJDDataInterface());
            mKLineView.setMagnifierTouchEvent(getMagnifierTouchListener());
        } else {
            //第二次以后切换K线图的周期，不能再重新生产mKLineView
            mKLineView.switchIPData(getKlineDataByViewType(targetViewType));
            PbLog.d(LOG_TAG, "switch view type from:" + mViewType + " to:" + targetViewType + "  change ip kline data.");
        }
        if (mLineTradeWindow != null) {
            mKLineView.setLineTradeSource(mLineTradeWindow);
        }
        if (pbLineDraw != null) {
            mKLineView.setDrawLines(pbLineDraw.getDrawLines());
        }
    }

    /**
     * One listener is created and cached. Entering history mode finds the history view lazily and
     * feeds it the history adapter. getTrendLastBase always returns 0 here.
     */
    protected IPTrendHistoryEvent getTrendHistoryListener() {
        if (trendHistoryListener == null) {
            trendHistoryListener = new IPTrendHistoryEvent() {
                @Override
                public void gotoHistoryMode(ArrayList<Integer> xPoints, int baseLineYPos, IPTrendHistoryEvent follower) {
                    if (historyTrendView == null && historyTrendViewId() != 0) {
                        historyTrendView = (PbFFTrendHistory) mView.findViewById(historyTrendViewId());
                    }
                    if (historyTrendView != null) {
                        historyTrendView.showWindow();
                        historyTrendView.setTrendData(getHistoryTrendDataSource());
                        historyTrendView.setHistoryRequestImpl(ipHistoryTrendRequest);
                        historyTrendView.setFollower(follower);
                        historyTrendView.setDays(xPoints, baseLineYPos);
                    }
                }

                @Override
                public void moveToIndex(int index) {
                    if (historyTrendView != null) {
                        historyTrendView.requestHistoryTrends(index);
                    }
                }

                @Override
                public void quitHistoryMode() {
                    if (historyTrendView != null) {
                        historyTrendView.closeWindow();
                    }
                }

                @Override
                public int getTrendLastBase(int index) {
                    return 0;
                }
            };
        }
        return trendHistoryListener;
    }

    /**
     * One listener is created and cached. Paging and the data-end check use the type that is
     * current when the gesture happens. A double tap does not switch orientation while the drawing
     * toolbar is open.
     */
    protected PbKLineGestureOperationListener getGestureOperationListener() {
        if (gestureListener == null) {
            gestureListener = new PbKLineGestureOperationListener() {

                @Override
                public void requestMore() {
                    mDataManager.requestMoreKLineData(mViewType);
                }

                @Override
                public void switchToLandScape() {
                    switchOrientation();
                }

                @Override
                public boolean isDataEnd() {
                    return mDataManager.isKLineDataEnd(mViewType);
                }

                @Override
                public void doubleClick() {
                    if (drawLineWindow != null && drawLineWindow.isShowed()) {
                        return;
                    }
                    switchOrientation();
                }
            };
        }
        return gestureListener;
    }

    /**
     * 拼装当前页面的状态数据
     *
     * @return
     */
    private Bundle createSwitchStateBundle() {
        // The fragment's own state and each window's state go into one Bundle under separate keys.
        // Bundle.putSerializable overwrites a key that is already present, so every window must
        // use a key different from "fragment_state".
        Bundle bundle = new Bundle();
        Serializable stateMap = this.getSwitchState();
        bundle.putSerializable(this.getBundleKey(), stateMap);
        //遍历自身本fragment的布局View
        traversalSomeViewState(bundle, true);
        return bundle;
    }

    /**
     * Only the chart type and the saved trend-day count are carried over. The window flags keep
     * their default false, so a contract change never reopens quick trade, line trade or the
     * drawing toolbar.
     */
    protected Bundle createStockChangeIntent() {
        Bundle bundle = new Bundle();
        FragmentState stateMap = new FragmentState();
        stateMap.viewType = this.mViewType;
        stateMap.trendDays = getTrendDaysFromSaved();
        bundle.putSerializable(this.getBundleKey(), stateMap);
        return bundle;
    }

    /**
     * 获取当前页面的状态数据
     *
     * @param view
     * @param bundle
     */
    protected void collectState(View view, Bundle bundle) {
        // A null view, or one that does not implement the state interface, adds nothing, because
        // instanceof is false for both.
        if (view instanceof PbSwitchStateInterface) {
            PbSwitchStateInterface switchState = (PbSwitchStateInterface) view;
            String key = switchState.getBundleKey();
            Serializable state = switchState.getSwitchState();
            bundle.putSerializable(key, state);
        }
    }

    /**
     * 向当前页面传递状态数据，主要是数据恢复
     *
     * @param view
     * @param bundle
     */
    protected void deliverState(View view, Bundle bundle) {
        if (view instanceof PbSwitchStateInterface) {
            PbSwitchStateInterface switchState = (PbSwitchStateInterface) view;
            switchState.onSwitchOver(bundle);
        }
    }

    /**
     * Works on the same five views in both directions: collect writes their states into the
     * bundle, deliver hands the bundle back to them.
     */
    protected void traversalSomeViewState(Bundle bundle, boolean collect) {
        if (collect) {
            collectState(this.mKLineView, bundle);
            collectState(this.mTrendLineView, bundle);
            collectState(mLineTradeWindow, bundle);
            collectState(mPbQuickTradePopWindow, bundle);
            collectState(drawLineWindow, bundle);
        } else {
            deliverState(this.mKLineView, bundle);
            deliverState(this.mTrendLineView, bundle);
            deliverState(mLineTradeWindow, bundle);
            deliverState(this.mPbQuickTradePopWindow, bundle);
            deliverState(drawLineWindow, bundle);
        }
    }

    /**
     * 遍历子View，获取（恢复）他们的状态
     *
     * @param viewGroup
     * @param bundle
     */
    protected void traversalViewGroupState(ViewGroup viewGroup, Bundle bundle, boolean collect) {
        // Walks the tree depth-first. A child that both holds state and is a ViewGroup is handled
        // first, and then its own children are visited.
        if (viewGroup == null) {
            return;
        }
        int childNum = viewGroup.getChildCount();
        for (int i = 0; i < childNum; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof PbSwitchStateInterface) {
                if (collect) {
                    collectState(child, bundle);
                } else {
                    deliverState(child, bundle);
                }
            }
            if (child instanceof ViewGroup) {
                traversalViewGroupState((ViewGroup) child, bundle, collect);
            }
        }
    }

    /**
     * Walks the loaded trend days toward mDrawDays one day per trend reply, because it runs again
     * after each one. Example: with a target of 3 and 1 day loaded, one more day is requested; at
     * 2 another; at 3 mDrawDays becomes 0 and the restore is finished. When too many days are
     * loaded, one is dropped per call.
     */
    protected void restoreTrendDrawDays() {
        if (this.mDrawDays == 0) {
            return;
        }
        if (mTrendLineView != null && mDataManager != null) {
            int dataSize = mDataManager.getTrendDays();
            if (dataSize < this.mDrawDays) {//需要继续获取分时数据
                mDataManager.requestTrendLineFive(1, this.mViewType);
                mDataManager.requestBidaodiTrendLineFive(1, this.mViewType);
            } else if (dataSize > this.mDrawDays) {//需要减少分时数据
                zoomTrend();
                zoomBiaodiTrendIfHave();
            } else {
                this.mDrawDays = 0;
            }
        }
    }

    public void updateBundleInSameFragment(Bundle bundle) {
        parseBundle(bundle);
    }

    /**
     * skipRestore still lets parseBundle record the days and the default type. When set, it skips
     * re-checking the indicator, the frame states and the window restores. A cycle-setting change
     * made on another screen is applied once, and the activity flag is then cleared.
     */
    public void updateViewFromPrevious(Bundle bundle, boolean skipRestore) {
        if (bundle == null) {
            return;
        }
        PbLog.d(LOG_TAG, "updateViewFromPrevious to start parseBundle");
        parseBundle(bundle);
        if (!skipRestore) {
            setHqIndicatorDefaultChecked();
            deliverState(this.mKLineView, bundle);
            deliverState(this.mTrendLineView, bundle);
            restoreOtherViews(bundle);
        }
        if (mDetailActivity != null && mDetailActivity.bQHCycleSettingChange) {
            onCycleSetting();
            mDetailActivity.bQHCycleSettingChange = false;
        }
    }

    /**
     * 恢复快速交易、条件单、画线窗口的显示
     *
     * @param bundle
     */
    protected void restoreOtherViews(Bundle bundle) {
        // Quick trade is reopened through onQuickTradeClick(true), so the register, contract and
        // login checks run again. The drawing toolbar is reopened 200 ms later on delayHandler.
        FragmentState stateMap = (FragmentState) onSwitchOver(bundle);
        if (stateMap == null) {
            return;
        }
        if (stateMap.quickTradeShown) {
            onQuickTradeClick(true);
            deliverState(mPbQuickTradePopWindow, bundle);
        }
        if (stateMap.lineTradeShown) {
            onLineTradeClick();
            deliverState(mLineTradeWindow, bundle);
        }
        if (stateMap.drawLineShown) {
            if (delayHandler == null) {
                delayHandler = new Handler();
            }
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDrawLineClick(true);
                    deliverState(drawLineWindow, bundle);
                }
            }, 200);
        }
    }

    @Override
    public Serializable getSwitchState() {
        // trendDays holds the days currently loaded in the manager, not the saved preference, so
        // the other orientation gets back exactly what was shown.
        FragmentState stateMap = new FragmentState();
        stateMap.daysDraw = this.bDaysDraw;
        if (this.mDataManager != null) {
            stateMap.trendDays = this.mDataManager.getTrendDays();
        }
        stateMap.viewType = this.mViewType;
        //判断快速交易、条件单、画线是否显示
        if (mPbQuickTradePopWindow != null) {
            stateMap.quickTradeShown = mPbQuickTradePopWindow.getVisibility() == View.VISIBLE;
        }
        if (mLineTradeWindow != null) {
            stateMap.lineTradeShown = mLineTradeWindow.getVisibility() == View.VISIBLE;
        }
        if (drawLineWindow != null) {
            stateMap.drawLineShown = drawLineWindow.isShowed();
        }
        PbLog.d(LOG_TAG + "-landswitch-",
                " getSwitchState.  isQuickTradeShow:" + stateMap.quickTradeShown + " isLineTradeShow:" + stateMap.lineTradeShown + " isDrawLineShow:" + stateMap.drawLineShown);
        return stateMap;
    }

    /**
     * 从bundle中取出本页面的状态
     *
     * @param bundle 指定的map对象
     * @return
     */
    @Override
    public Serializable onSwitchOver(Bundle bundle) {
        // Returns null when the bundle is null or the key is missing. A value stored under the key
        // must be a FragmentState, because every caller casts the result.
        if (bundle == null) {
            return null;
        }
        if (bundle != null && bundle.containsKey(this.getBundleKey())) {
            return (FragmentState) bundle.getSerializable(this.getBundleKey());
        }
        return null;
    }

    /**
     * Only stores the values. defaultViewType is used later by setHqIndicatorDefaultChecked,
     * mDrawDays drives restoreTrendDrawDays, and mViewType is left unchanged.
     */
    public void parseBundle(Bundle bundle) {
        FragmentState stateMap = (FragmentState) onSwitchOver(bundle);
        if (stateMap != null) {
            this.mDrawDays = stateMap.trendDays;
            this.bDaysDraw = stateMap.daysDraw;
            this.defaultViewType = stateMap.viewType;
            PbLog.d(LOG_TAG + "-landswitch-", " parseBundle mViewType:" + mViewType + " defViewType:" + defaultViewType);
        }
    }

    protected boolean isDrawLineMode() {
        return drawLineWindow != null && drawLineWindow.isShowed();
    }

    @Override
    public void switchOrientation() {
        // The state bundle is built first, while the windows are still open, so its flags record
        // what the user could see. The windows, the open polyline, long-press mode and the
        // magnifier are then closed before the activity rebuilds the page in the other
        // orientation.
        Bundle bundle = createSwitchStateBundle();
        setLineTradeMode(false);
        onQuickTradeClick(false);
        if (drawLineWindow != null && drawLineWindow.isShowed()) {
            drawLineWindow.procPolyLineDrawing();
        }
        onDrawLineClick(false);
        if (mKLineView != null) {
            if (mKLineView.isInLongPressMode()) {
                mKLineView.exitLongPressMode();
            }
        }
        if (mTrendLineView != null) {
            if (mTrendLineView.isInLongPressMode()) {
                mTrendLineView.exitLongPressMode();
            }
        }
        if (magnifierView != null) {
            if (magnifierView.getVisibility() == View.VISIBLE) {
                magnifierView.setVisibility(View.GONE);
            }
        }
        if (magnifierPopup != null && magnifierPopup.isShowing()) {
            magnifierPopup.dismiss();
        }
        if (mDetailActivity == null) {
            return;
        }
        mDetailActivity.switchOrientation(bundle);
    }

    /**
     * 更新线条编辑
     */
    protected void updateLineTradeDraw() {
        // Any type that is not a trend type redraws the K-line frame.
        if (PbViewTools.isTrendViewType(mViewType)) {
            if (this.mTrendLineView != null) {
                this.mTrendLineView.updateAllView();
            }
        } else {
            if (this.mKLineView != null) {
                this.mKLineView.updateAllView();
            }
        }
    }

    /**
     * Portrait builds one popup, once. Its height is the chart's top edge minus the status bar, so
     * it covers the area above the chart. For example, a chart top at 600 px with a 60 px status
     * bar gives a 540 px tall, full-width popup. Nothing happens while the chart has not been laid
     * out, because its height is 0.
     */
    protected void createMagnifierViewIfNull() {
        if (this.isPortraitMode()) {
            if (mActivity == null) {
                return;
            }
            if (magnifierView != null) {
                return;
            }
            Rect localRect = new Rect();
            if (PbViewTools.isTrendViewType(mViewType)) {
                if (mTrendLineView == null) {
                    return;
                }
                mTrendLineView.getGlobalVisibleRect(localRect);
            }
            if (PbViewTools.isKLineViewType(mViewType)) {
                if (mKLineView == null) {
                    return;
                }
                mKLineView.getGlobalVisibleRect(localRect);
            }
            if (localRect.height() == 0) {
                return;
            }

            if (magnifierPopup == null) {
                int wHeight = localRect.top - SizeUtils.getStatusBarHeight(mActivity);
                magnifierView = new PbFFMagnifierFrame(mActivity, true);
                int sWith = PbViewTools.getScreenSize(mActivity).widthPixels;
                magnifierView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wHeight));
                magnifierPopup = new PopupWindow(mActivity);
                magnifierPopup.setWidth(sWith);
                magnifierPopup.setHeight(wHeight);
                magnifierPopup.setContentView(magnifierView);
                magnifierPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                magnifierPopup.setOutsideTouchable(false);
                magnifierPopup.setFocusable(false);
                magnifierPopup.setElevation(PbViewTools.dip2px(mActivity, 8));
                // The outline is set to the popup's size so the 8 dp elevation shadow follows its
                // edges.
                ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRect(0, 0, sWith, wHeight);
                    }
                };
                magnifierView.setOutlineProvider(viewOutlineProvider);
            }
        } else if (PbViewTools.isTrendViewType(mViewType)) {
            if (mTrendLineView == null) {
                return;
            }
            // In landscape the magnifier is a 200 dp square inside the shown frame. When it
            // belongs to the other frame, it is removed there and a new one is built for this
            // frame.
            if (magnifierView == null || mTrendLineView.indexOfChild(magnifierView) == -1) {
                if (mKLineView != null && mKLineView.indexOfChild(magnifierView) != -1) {
                    mKLineView.removeView(magnifierView);
                }
                magnifierView = new PbFFMagnifierFrame(mActivity, false);
                magnifierView.setLayoutParams(new ViewGroup.LayoutParams(PbViewTools.dip2px(getContext(), 200), PbViewTools.dip2px(getContext(), 200)));
                mTrendLineView.addView(magnifierView);
            }

        } else if (PbViewTools.isKLineViewType(mViewType)) {
            if (mKLineView == null) {
                return;
            }
            if (magnifierView == null || mKLineView.indexOfChild(magnifierView) == -1) {
                if (mTrendLineView != null && mTrendLineView.indexOfChild(magnifierView) != -1) {
                    mTrendLineView.removeView(magnifierView);
                }
                magnifierView = new PbFFMagnifierFrame(mActivity, false);
                magnifierView.setLayoutParams(new ViewGroup.LayoutParams(PbViewTools.dip2px(getContext(), 200), PbViewTools.dip2px(getContext(), 200)));
                mKLineView.addView(magnifierView);
            }
        }
    }

    /**
     * One listener is created and cached, so the trend frame, the K-line frame and the drawing
     * store share it. On entry a K-line chart magnifies immediately; a trend chart waits for the
     * first magnifying call. On exit the magnifier's drawing items are cleared.
     */
    protected IPMagnifierTouchEvent getMagnifierTouchListener() {
        if (magnifierTouchListener == null) {
            magnifierTouchListener = new IPMagnifierTouchEvent() {
                @Override
                public void intoMagnifyMode(PointF event, PbFFView sourceFrame) {
                    createMagnifierViewIfNull();
                    if (magnifierView != null) {
                        magnifierView.setSourceView(sourceFrame, mViewType);
                        magnifierView.setDrawLineItems(pbLineDraw.getMagnifierLines(), mViewType);
                    }
                    if (PbViewTools.isKLineViewType(mViewType)) {
                        magnifying(event);
                    }
                }

                @Override
                public void magnifying(PointF event) {
                    if (magnifierView != null) {
                        magnifierView.updateTouch(event, mViewType);
                        showMagnifier(true);
                    }
                }

                @Override
                public void quitMagnifyMode(PointF event) {
                    if (magnifierView != null) {
                        magnifierView.setDrawLineItems(null, mViewType);
                        showMagnifier(false);
                    }
                }
            };
        }
        return magnifierTouchListener;
    }

    /**
     * BiaoDi view types read the BiaoDi K-line adapter; every other type reads the option adapter.
     */
    protected IPKlineData getKlineDataByViewType(int targetViewType) {
        if (PbViewTools.isBiaodiViewType(targetViewType)) {
            return getBiaodiKLineDataSource();
        }
        return getKLineDataSource();
    }

    private IPKlineData getKLineDataSource() {
        if (ipKlineData == null) {
            ipKlineData = new IPKLineDataImpl();
        }
        return ipKlineData;
    }

    private IPKlineData getBiaodiKLineDataSource() {
        if (ipBiaodiKlineData == null) {
            ipBiaodiKlineData = new IPKLineDataImpl() {
                @Override
                public PbStockRecord getStockRecord() {
                    return PbHQDetailComFragment.this.mDataManager.getBiaoDiStockRecord();
                }
            };
        }
        return ipBiaodiKlineData;
    }

    /**
     * The getters below create their adapter on first use and then always return that same
     * instance.
     */
    IPTrendData getTrendDataSource() {
        if (ipTrendData == null) {
            ipTrendData = new IPTrendDataImpl();
        }
        return ipTrendData;
    }

    IPTrendData getBiaodiTrendDataSource() {
        if (ipBiaodi == null) {
            ipBiaodi = new IPBiaodiTrendDataImpl();
        }
        return ipBiaodi;
    }

    IPTrendData getHistoryTrendDataSource() {
        if (ipHistoryTrendRequest == null) {
            ipHistoryTrendRequest = new IPHistoryTrendRequestImpl();
        }
        return ipHistoryTrendRequest;
    }

    /**
     * 分时数据回调通知
     *
     * @param contractCodesList
     */
    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> contractCodesList, int extra) {
        // Replies are handled on the handler's queue and only for the shown contract or its BiaoDi
        // contract. A trend type counts the new days, may save them, and moves toward mDrawDays
        // before redrawing. Type 0 sends the data to an open history view instead.
        if (this.mDataManager != null && this.mHandler != null) {
            //切换到UI线程更新UI
            this.mHandler.post(() -> {
                if (this.mDataManager.isCurrentContract(contractCodesList)) {
                    if (PbViewTools.isTrendViewType(this.mViewType)) {
                        if (!this.mDataManager.onTrendReturn()) {
                            return;
                        }
                        if (this.mDataManager.isMoreTrendRequest) {
                            if (this.mDataManager.onTrendDaysReturn()) {
                                saveTrendDays(this.mDataManager.getTrendDays());
                                // The "all loaded" toast appears once five days are present,
                                // unless a restore is aiming for exactly five. For example,
                                // restoring a bundle with five days stays silent.
                                if ((this.mDataManager.getTrendDays() >= 5) && (this.mDrawDays != 5)) {
                                    Toast.makeText(mActivity, "已加载全部", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        restoreTrendDrawDays();
                        refreshTrendLineView();
                    } else if (this.mViewType == 0) {

                        if (historyTrendView != null && historyTrendView.getVisibility() == View.VISIBLE) {
                            ArrayList<PbTrendRecord> data = this.mDataManager.onTrendHistoryReturn();
                            ipHistoryTrendRequest.setTrendRecords(data);
                        }
                    }
                } else if (this.mDataManager.isCurrentBiaodiContract(contractCodesList)) {
                    // BiaoDi trend replies are used only while mViewType is 1000, the type that
                    // onChangeView sends to the trend frame.
                    if (this.mViewType == 1000) {
                        if (!this.mDataManager.onStockTrendReturn()) {
                            return;
                        }
                        if (this.mDataManager.isMoreBiaodiTrendRequest) {
                            this.mDataManager.onBiaoDiTrendDaysReturn();
                        }
                        refreshTrendLineView();
                    }
                }
            });
        }
    }

    /**
     * 单个k线图数据回调通知
     *
     * @param contractCodesList
     */
    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> contractCodesList, int extra) {
        if (this.mDataManager != null && this.mHandler != null) {
            //切换到UI线程更新UI
            this.mHandler.post(() -> {
                if (this.mDataManager.isCurrentContract(contractCodesList) && PbViewTools.isNotBiaodiKLineViewType(this.mViewType)) {
                    PbLog.d("HQREFRESH", "onHQKLineDataResult.  isCurrentContract");
                    // The bar count before and after the reply decides the redraw path. Example:
                    // 300 bars becoming 500 gives moreNum 200, so the start index shifts by 200. A
                    // first load from 0 takes the full-refresh path. Strategy signals are
                    // requested again whenever the count changed.
                    int oldNum = mDataManager.getCurrentKLineNum(mViewType);
                    if (!mDataManager.onKLineReturn(this.mViewType)) {
                        return;
                    }
                    int newNum = mDataManager.getCurrentKLineNum(mViewType);
                    int moreNum = newNum - oldNum;
                    if (moreNum > 0 && oldNum != 0) {
                        updateMoreHistoryKLine(moreNum);
                    } else {
                        this.refreshKLineView();
                    }
                    if (newNum != oldNum) {
                        requestStrategySignals(mViewType);
                    }
                } else if (this.mDataManager.isCurrentBiaodiContract(contractCodesList) && PbViewTools.isBiaodiViewType(mViewType)) {
                    PbLog.d("HQREFRESH", "onHQKLineDataResult.  isCurrentBiaodiContract");
                    int oldNum = mDataManager.getCurrentKLineNum(mViewType);
                    if (!mDataManager.onBiaoDiKLineReturn(this.mViewType)) {
                        return;
                    }
                    int newNum = mDataManager.getCurrentKLineNum(mViewType);
                    int moreNum = newNum - oldNum;
                    if (moreNum > 0 && oldNum != 0) {
                        updateMoreHistoryKLine(moreNum);
                    } else {
                        this.refreshKLineView();
                    }
                }
            });
        }
    }

    /**
     * 数据推送回调通知
     *
     * @param contractCodesList
     * @param reservId
     * @param topic
     * @param submode
     * @param data
     */
    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> contractCodesList, int reservId, int topic, int submode, JSONObject data) {
        if (this.mDataManager != null && this.mHandler != null) {
            //切换到UI线程更新UI
            this.mHandler.post(() -> {
                if (this.mDataManager.isCurrentContract(contractCodesList)) {
                    PbLog.d("HQREFRESH", "onHQQuotationPushResult.  isCurrentContract");
                    // The header, the quick-trade and line-trade windows and the panel prices are
                    // refreshed only when the manager reports that the push changed the record.
                    // The quote page refresh runs only while the bottom area type is 1.
                    if (this.mDataManager.updateStockWhenPush()) {
                        //报价和持仓信息在盘口处显示
                        setFragmentData();
                        //及时更新下快速交易界面的报价行情/将更新的合约信息赋值给快速交易界面
                        notifyHQPush();
                        refreshWuDangPrices();
                        if (mViewBottomType == 1) {
                            refreshPanKou();
                        }
                    }
                }
                if (this.mDataManager.isCurrentBiaodiContract(contractCodesList)) {
                    PbLog.d("HQREFRESH", "onHQQuotationPushResult. isCurrentBiaodiContract");
                    if (this.mDataManager.updateBiaoDiStockWhenPush()) {
                        if (PbViewTools.isTrendViewType(mViewType)) {
                            // These calls post another runnable from inside this one, so the chart
                            // refresh runs after the current runnable has finished.
                            onHQTrendDataResult(contractCodesList, reservId);
                        } else if (PbViewTools.isBiaodiViewType(mViewType)) {
                            onHQKLineDataResult(contractCodesList, reservId);
                        }
                        setFragmentData();
                        if (mViewType == 1001) {
                            refreshGainLossView();
                        }
                        if (mViewBottomType == 1) {
                            refreshPanKou();
                        }
                    }
                }
                // Subclass hook that runs after every quote push handled here, whether or not the
                // contract matched.
                refreshOtherHQQuotationPush(contractCodesList);
            });
            // In landscape the contract list is told about every push. That call posts to the
            // handler itself, so it runs outside the runnable above.
            if (!isPortraitMode()) {
                notifyContractListView(contractCodesList, false);
            }
        }
    }

    /**
     * 盘口页面的相关推送
     */
    protected void refreshPanKou() {

    }

    /**
     * Subclass hook, called on BiaoDi pushes only while mViewType is 1001.
     */
    protected void refreshGainLossView() {

    }

    /**
     * Receives the codes of every quote push after the built-in handling, on the handler's queue.
     */
    protected void refreshOtherHQQuotationPush(ArrayList<PbCodeInfo> contractCodesList) {

    }

    /**
     * Subclass hook, called from updateDetailView while the bottom area type is 0.
     */
    protected void refreshMingXi() {
    }

    /**
     * 成交详情数据回调通知
     *
     * @param contractCodesList
     * @param dataCount
     */
    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> contractCodesList, int dataCount) {
        // Deal data is used only for the shown contract and only after the manager accepts it. The
        // trade-detail list is rebuilt before the panel redraws.
        if (null == this.mDataManager || null == this.mHandler) {
            return;
        }
        this.mHandler.post(() -> {
            if (this.mDataManager.isCurrentContract(contractCodesList)) {
                if (!this.mDataManager.onDealDataReturn()) {
                    return;
                }
                PbLog.d("HQDETAIL", "on hq detail return");
                this.mDataManager.updateCJDataArray();
                updateDetailView(false);
            }
        });
    }

    /**
     * 批量数据通知和行情刷新通知
     *
     * @param moduleId
     * @param reservId
     * @param hOwner
     * @param hRecv
     * @param reqNo
     * @param functionNo
     * @param errorCode
     * @param isLastPack
     * @param size
     * @param data
     */
    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject data) {
        // All the work happens later on the handler, and only the function and request numbers are
        // passed on.
        if (mHandler == null) {
            return;
        }
        mHandler.post(() -> {
            handleDataAllReturn(functionNo, reqNo);
        });
    }

    /**
     * Function 17 resets the market state and then continues. Function 103 re-maps the main
     * contract and redraws the chart. Function 10 recomputes the option value shown in the fund
     * banner.
     */
    private void handleDataAllReturn(int functionNo, int reqNo) {
        if (functionNo == 17) {
            clearMarketStatus();
        }
        if (functionNo == 103) {
            PbLog.d("QuickTrade", "onHQDataAllReturn. reqNO:" + reqNo + " funcNO:" + functionNo);
            updateMainContractView();
            refreshChartView();
        } else if (functionNo == 10) {
            PbLog.d("onHQDataAllReturn. reqNO:" + reqNo + " funcNO:" + functionNo);
            // This runs only while the banner holds option positions. Each position's price times
            // MSSL times position count is added for buy positions and subtracted for sell
            // positions. Positions without quote data are skipped.
            if (ziJinBanner != null && ziJinBanner.mQQCCList != null && ziJinBanner.mQQCCList.size() > 0) {
                double dQQSZ = 0;
                for (int index = 0; index < ziJinBanner.mQQCCList.size(); index++) {
                    PbFutureOption tmpOption = ziJinBanner.mQQCCList.get(index);
                    if (tmpOption == null) {
                        continue;
                    }
                    // Example: 2 bought lots at 0.5 with MSSL 10000 add 10000, and 1 sold lot at
                    // 0.3 subtracts 3000, for a total of 7000.
                    if (tmpOption.getMMBZ()) {//买入
                        PbStockRecord stockRecord = new PbStockRecord();
                        if (PbHQDataManager.getInstance().getHQData(stockRecord, tmpOption.getHqMarket(),
                                tmpOption.getHqCode(), tmpOption.getGroupFlag())) {
                            double xsj = PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5, stockRecord));
                            double tmpszqy = xsj * tmpOption.getMSSL() * PbSTD.StringToInt(tmpOption.getCcNum().toString());
                            dQQSZ += tmpszqy;
                        }
                    } else {//卖出
                        PbStockRecord stockRecord = new PbStockRecord();
                        if (PbHQDataManager.getInstance().getHQData(stockRecord, tmpOption.getHqMarket(),
                                tmpOption.getHqCode(), tmpOption.getGroupFlag())) {
                            double xsj = PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5, stockRecord));
                            double tmpszqy = xsj * tmpOption.getMSSL() * PbSTD.StringToInt(tmpOption.getCcNum().toString());
                            dQQSZ -= tmpszqy;
                        }
                    }
                }

                // BigDecimal.valueOf goes through Double.toString, and stripTrailingZeros with
                // toPlainString gives a plain decimal with no exponent. For example, 7000.0
                // becomes "7000", not "7E+3".
                BigDecimal ivSZQY = BigDecimal.valueOf(dQQSZ).stripTrailingZeros();
                //修改资金实时变化-begin
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (tradeData != null) {
                    JSONObject jData = tradeData.GetMoney();
                    if (jData != null) {
                        JSONArray jrecords = (JSONArray) jData.get("data");
                        if (jrecords != null && jrecords.size() > 0) {
                            JSONObject firstRec = (JSONObject) jrecords.get(0);
                            if (firstRec != null) {
                                // Overwrites the first record of the current trade data's money
                                // JSON in place. Field "1108" receives the recomputed total, and
                                // "1109" receives that total plus the value under "7129". Example:
                                // total 7500 and "7129" = "-1200" give "6300.0".
                                firstRec.put("1108", ivSZQY.toPlainString());
                                String siCCYK = firstRec.getAsString("7129");
                                // A null or non-numeric "7129" counts as 0.
                                BigDecimal ccyk = BigDecimal.valueOf(PbSTD.StringToDouble(siCCYK));
                                // The sum is a plain BigDecimal addition, so both parts keep their
                                // decimal digits instead of gaining double rounding error.
                                BigDecimal szqy = ivSZQY;
                                String qy = szqy.add(ccyk).toPlainString();
                                firstRec.put("1109", qy);
                                PbLog.d("TradeMoney", "onHQDataAllReturn  dQQSZ:" + dQQSZ + " SZQY:" + qy);
                            }
                        }
                    }
                    // The edited JSON is written back into the trade data, and the banner then
                    // refreshes with force set to true.
                    tradeData.SetMoney(jData);
                }
                //修改资金实时变化-end
                refreshZJView(true);
            }
        }
    }

    /**
     * 数据推送通知
     *
     * @param hOwner
     * @param reservId
     * @param topic
     * @param submode
     * @param data
     */
    @Override
    public void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data) {
        if (mHandler == null) {
            return;
        }
        // topic 17 resets the market state on the UI thread. The countdown branch only
        // applies while a minute-K-line view type is shown.
        if (topic == 17) {
            mHandler.post(() -> {
                resetMarketAndContractList();
            });
        } else if (topic == 268435457 && PbViewTools.isMinKLineType(mViewType)) {
            if (mDataManager == null) {
                return;
            }
            // The countdown is shown only when the push's market and code match the shown contract
            // and its "type" equals the K-line define of the current chart type. For example, a
            // push for another cycle is dropped.
            int type = mDataManager.getHQKLineDefineOfViewType(mViewType);
            JSONArray jRecords = (JSONArray) data.get("Data");
            if (jRecords == null || jRecords.size() <= 0) {
                return;
            }
            JSONObject firstRec = (JSONObject) jRecords.get(0);
            if (firstRec == null) {
                return;
            }
            // The market is parsed as an int and then narrowed to short for the comparison.
            int marketID = PbSTD.StringToInt(firstRec.getAsString("market"));
            String code = firstRec.getAsString("code");
            int remainingTime = PbSTD.StringToInt(firstRec.getAsString("countdown"));
            int cycle = PbSTD.StringToInt(firstRec.getAsString("type"));
            if (!mDataManager.isCurrentContract((short) marketID, code) || cycle != type) {
                return;
            }
            // The push is parsed on the calling thread; only the drawing is posted.
            mHandler.post(() -> {
                showCountdown(remainingTime, cycle);
            });
        }
    }


    /**
     * Clears the market state and then tells the activity to clear the market status of its
     * contract list.
     */
    private void resetMarketAndContractList() {
        clearMarketStatus();
        notifyContractListView(null, true);
    }

    /**
     * The remaining time and cycle are turned into display text by PbCountdownUtil.
     */
    private void showCountdown(int remainingTime, int cycle) {
        mKLineView.showCountdown(PbCountdownUtil.getCountDownString(remainingTime, cycle));
    }

    /**
     * 通知父类更新
     *
     * @param codeInfoList
     */
    protected void notifyContractListView(ArrayList<PbCodeInfo> codeInfoList, boolean clearMarketStatus) {
        // Posted, so the activity is always updated on the handler's queue. A null list together
        // with true clears the market status.
        if (mHandler == null) {
            return;
        }
        mHandler.post(() -> {
            notifyActivityContractList(codeInfoList, clearMarketStatus);
        });
    }

    private void notifyActivityContractList(ArrayList<PbCodeInfo> codeInfoList, boolean clearMarketStatus) {
        if (mDetailActivity != null) {
            mDetailActivity.notifyContractListView(codeInfoList, clearMarketStatus);
        }
    }

    /**
     * Data is reset, the trend cache is cleared, updateView sends every request again, and the
     * panel is forced to redraw from scratch.
     */
    protected void clearMarketStatus() {
        if (mDataManager != null) {
            this.mDataManager.resetData();
        }
        if (mTrendLineView != null) {
            mTrendLineView.clearTrendCache();
        }
        this.updateView();
        refreshWuDangView(true);
    }

    /**
     * Passes the visible list and the old and new selection indexes to the manager's subscription.
     */
    public void hqListSubscribe(ArrayList<PbNameTableItem> tmpCodeInfoList, int oldSelectIndex, int currentSelectIndex) {
        this.mDataManager.hqListSubscribe(tmpCodeInfoList, oldSelectIndex, currentSelectIndex);
    }

    public void hqSingleSubscribe() {
        this.mDataManager.hqSingleSubscribe(false);
    }

    protected void requestPrevTrend() {
        // Requests one more trend day, at most up to five with a warning when the limit is hit,
        // and never while an earlier request is still pending.
        if (this.mDataManager.getTrendDays() >= 5) {
            Toast.makeText(getContext(), "最多显示5日图", Toast.LENGTH_LONG).show();
            return;
        }
        if (this.mDataManager.isMoreTrendRequest) {
            return;
        }
        this.mDataManager.requestTrendLineFive(1, this.mViewType);
    }

    /**
     * Same rule for the BiaoDi contract, but without a toast. It does nothing when there is no
     * BiaoDi record.
     */
    protected void requestPrevBiaoDiTrendIfHave() {
        if (this.mDataManager.getBiaoDiStockRecord() == null) {
            return;
        }
        if (this.mDataManager.getBiaodiTrendDays() >= 5) {
            return;
        }
        if (this.mDataManager.isMoreBiaodiTrendRequest) {
            return;
        }
        this.mDataManager.requestBidaodiTrendLineFive(1, this.mViewType);

    }

    /**
     * Drops the last trend-day array while two or more days are loaded, redraws, and persists the
     * new count only when a pinch set daysChanged.
     */
    protected void zoomTrend() {
        if (this.mDataManager.getTrendDays() <= 1) {
            return;
        }
        int dataSize = this.mDataManager.getTrendDaysDataArray().size();
        this.mDataManager.getTrendDaysDataArray().remove(dataSize - 1);
        mTrendLineView.updateAllView();
        saveTrendDays(this.mDataManager.getTrendDays());
    }

    /**
     * Same trimming for the BiaoDi arrays. The BiaoDi count is never persisted.
     */
    protected void zoomBiaodiTrendIfHave() {
        if (this.mDataManager.getBiaoDiStockRecord() == null) {
            return;
        }
        if (this.mDataManager.getBiaodiTrendDays() <= 1) {
            return;
        }
        int dataSize = this.mDataManager.getBiaodiTrendDaysArray().size();
        this.mDataManager.getBiaodiTrendDaysArray().remove(dataSize - 1);
        mTrendLineView.updateAllView();
    }

    /**
     * Resets whichever chart family is current; clearData matters only for the K-line frame.
     */
    protected void clearTrendOrKLine(boolean clearData) {
        if (PbViewTools.isKLineViewType(mViewType)) {
            resetKLineView(clearData);
        } else if (PbViewTools.isTrendViewType(mViewType)) {
            resetTrendView();
        }
    }

    private void resetTrendView() {
        if (this.mTrendLineView != null) {
            this.mTrendLineView.exitLongPressMode();
            this.mTrendLineView.updateAllView();
        }
    }

    /**
     * Leaves long-press mode, resets the K-line parameters (clearing data when asked), and
     * redraws.
     */
    private void resetKLineView(boolean clearData) {
        if (this.mKLineView != null) {
            this.mKLineView.exitLongPressMode();
            this.mKLineView.resetKLineParam(clearData);
            this.mKLineView.updateAllView();
        }
    }

    /**
     * Resets both frames, clearing the K-line data, redraws the panel from scratch and clears the
     * trade-detail data.
     */
    public void clearAllDetailScreen() {
        this.resetKLineView(true);
        this.resetTrendView();
        refreshWuDangView(true);
        resetMingXiViewsData();
    }

    protected void resetMingXiViewsData() {
        mDataManager.clearMingxiData();
    }

    /**
     * Returns 0 when no K-line frame exists yet.
     */
    protected int getKLineViewCycle() {
        if (this.mKLineView != null) {
            return this.mKLineView.getCycle();
        } else {
            return 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handled request code returns before super is called. Only the sub-chart count
        // result and unmatched codes reach super. After a quick-trade login the popup is reopened
        // and the bind listener is cleared.
        if (requestCode == PbMarketDetailActivity.GO_QUICK_TRADE_LOGIN_FROM_DETAIL) {//从快速交易界面登陆返回的
            if (resultCode == Activity.RESULT_OK) {
                onQuickTradeClick(true);
                PbBindAccountManager.getInstance().setOnBindListener(null);
                onTradeLoginCallback(requestCode);
            }
            return;
        }
        if (requestCode == PbMarketDetailActivity.GO_LINE_TRADE_LOGIN_FROM_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                onTradeLoginCallback(requestCode);
            }
            return;
        }
        if (requestCode == PbMarketDetailActivity.GO_CONDITION_LOGIN_FROM_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                onTradeLoginCallback(requestCode);
            }
            return;
        }
        if (requestCode == PbBaseMenuViewHolder.REQUEST_CODE_INDICATOR) {//菜单设置，指标设置返回
            if (data != null) {
                if (data.getBooleanExtra("indicator", false)) {
                    //更新k线界面的指标显示
                    if (mKLineView != null) {
                        mKLineView.updateAllView();
                    }
                }
                PbLog.d(LOG_TAG + "-landswitch-", "PbQiHuoDetailBFragment" + "onActivityResult. indicator changed. requestCode:" + requestCode);
            }
            return;
        }
        // Signal settings redraw the chart only in K-line types; otherwise the code falls through
        // to the later checks and then to super.
        if (requestCode == PbBaseMenuViewHolder.REQUEST_CODE_SIGNAL && PbViewTools.isKLineViewType(this.mViewType)) {//菜单设置，信号设置返回
            refreshKLineView();
            return;
        }
        if (requestCode == PbBaseMenuViewHolder.REQUEST_CODE_SUBVIEW_NUM && resultCode == Activity.RESULT_OK && isPortraitMode()) {//菜单设置，幅图线数设置返回
            // When the result has no such extra, the default sub-chart count from PbFFConstants is
            // used.
            int newSubViewNum = data.getIntExtra("subview_num_selection", PbFFConstants.getDefaultSubViewNum());
            if (mKLineView != null) {
                mKLineView.resetSubViewNum(newSubViewNum);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the activity hides trading, the indicator always starts on type 0, whatever was
     * restored.
     */
    protected void setHqIndicatorDefaultChecked() {
        if (mTrendKLineRGLayout == null) {
            return;
        }
        if (mDetailActivity != null && mDetailActivity.isHiddenTrade()) {
            defaultViewType = 0;
        }
        mTrendKLineRGLayout.setCheckedByViewType(defaultViewType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment does nothing on resume; onHiddenChanged refreshes it once it is shown.
        if (!this.isHidden()) {
            PbLog.d(LOG_TAG, "onResume: !isHidden");
            this.updateView();
            refreshZJView(false);
            if (mLineTradeWindow != null) {
                notifyChicangChange();
                PbLog.d("PbLineTrade", " on resume. jump to condition");
            }
            refreshZSZY();
            if (mMenuHolder != null) {
                mMenuHolder.updateMenuData();
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PbLog.d(LOG_TAG, "onHiddenChanged:!hiden");
            this.updateView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause resets the HQ controller's calc flag to 0 with no target.
        PbHQController.getInstance().setCalcFlag(0, null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 页面数据刷新接口
     */
    @Override
    public void updateView() {
        // The order is: requests and subscriptions, then the header, then the guides, then the
        // state of the quick-trade button in the activity.
        super.updateView();
        PbLog.d(LOG_TAG, "updateView:");
        requestSubscribeData();
        setFragmentData();
        showPopGuidePop();
        updateQuickTradeButton();
    }

    protected void requestSubscribeData() {
        this.mDataManager.requestDataForRefresh(this.mViewType);
        // Portrait subscribes to the single contract. Landscape subscribes to the activity's list
        // while that list is shown, and to the single contract otherwise. Landscape with no detail
        // activity subscribes nothing.
        if (isPortraitMode()) {
            this.mDataManager.hqSingleSubscribe(false);
        } else {
            if (mDetailActivity != null) {
                if (mDetailActivity.bShowContractListView()) {
                    mDetailActivity.hqListSubscribe();
                } else {
                    this.mDataManager.hqSingleSubscribe(false);
                }
            }
        }
    }

    private void updateQuickTradeButton() {
        if (mDetailActivity != null) {
            mDetailActivity.setQuickTradeBtn(mPbQuickTradePopWindow != null && mPbQuickTradePopWindow.isShow());
        }
    }

    /**
     * 接收标题/底栏被点击的通知
     */
    @Override
    public void onIconClick(int viewIdentify, boolean isMenu) {
        // The two middle icons close both trade windows. The quick-trade title icon only closes
        // quick trade.
        if (viewIdentify == R.id.img_public_head_line_trade_delete) {
            deleteLineTrade();
        } else if (viewIdentify == R.id.img_public_head_line_trade) {
            closeLineTrade();
        } else if (viewIdentify == R.id.img_public_head_left_back) {
            handleBackClick();
        } else if (viewIdentify == R.id.img_llayout_middle_up_left
                || viewIdentify == R.id.img_llayout_middle_up_right) {
            onQuickTradeClick(false);
            closeLineTrade();
        } else if (viewIdentify == R.id.img_public_head_quick_trade) {
            onQuickTradeClick(false);
        }
    }

    protected void deleteLineTrade() {
        if (this.mLineTradeWindow != null) {
            mLineTradeWindow.resetLineTradeData();
        }
    }

    private void handleBackClick() {
        // In portrait, back closes the topmost open item in this order: quick trade, line trade,
        // drawing toolbar. Only when none is open does it exit. In landscape, back switches to
        // portrait.
        if (isPortraitMode()) {
            if (mPbQuickTradePopWindow != null&& mPbQuickTradePopWindow.getVisibility() == View.VISIBLE) {
                onQuickTradeClick(false);
            }else if(mLineTradeWindow != null && mLineTradeWindow.getVisibility() == View.VISIBLE){
                closeLineTrade();
            }else if (this.drawLineWindow != null && this.drawLineWindow.isShowed()){
                //关闭绘图工具
                onDrawLineClick(false);
            } else {
                exitActivity();
            }
        } else {
            switchOrientation();
        }
    }

    public void closeLineTrade() {
        if (mLineTradeWindow != null) {
            // The line-trade order is saved first; the mode is left only in the save callback.
            mLineTradeWindow.saveLineTrade(() -> {
                exitLineTradeAndRefresh();
            }, false);
        }
    }

    private void exitLineTradeAndRefresh() {
        setLineTradeMode(false);
        mLineTradeWindow.getUnTriggered();
    }

    /**
     * Like closeLineTrade, but the callback finishes the activity, and the save call gets true.
     */
    public void closeLineTradeQuit() {
        if (mLineTradeWindow != null) {
            mLineTradeWindow.saveLineTrade(() -> {
                finishActivity();
            }, true);
        }
    }

    private void finishActivity() {
        exitActivity();
    }

    @Override
    public void onTradeLoginCallback(int requestCode) {
        // After a trade login, the windows reload for the current contract and refresh positions.
        notifyStockChange();
        notifyChicangChange();
        PbLog.d(LOG_TAG, " on trade login callback");
    }

    /**
     * 监听音量键盘
     */
    @Override
    public boolean onVolumeKeyDown(boolean isUp) {
        // Priority: line-trade editing, then K-line long press, then trend long press, then
        // drawing edit. The first active one takes the key and true consumes it; false lets the
        // system handle volume.
        if ((mLineTradeWindow != null) && (mLineTradeWindow.isEditMode())) {
            if (isUp) {
                mLineTradeWindow.onVolumeDown(getVisiblePriceRange());
            } else {
                mLineTradeWindow.onVolumeUp(getVisiblePriceRange());
            }
            return true;
        }
        if ((mKLineView != null) && (mKLineView.isInLongPressMode())) {
            if (isUp) {
                mKLineView.onVolumeDown();
            } else {
                mKLineView.onVolumeUp();
            }
            return true;
        }
        if ((mTrendLineView != null) && (mTrendLineView.isInLongPressMode())) {
            if (isUp) {
                mTrendLineView.onVolumeDown();
            } else {
                mTrendLineView.onVolumeUp();
            }
            return true;
        }
        if ((pbLineDraw != null) && (pbLineDraw.isEditMode())) {
            if (isUp) {
                pbLineDraw.onVolumeDown();
            } else {
                pbLineDraw.onVolumeUp();
            }
            return true;
        }
        return false;
    }

    /**
     * Any type that is not a K-line type asks the trend frame for its price range.
     */
    private float[] getVisiblePriceRange() {
        if (PbViewTools.isKLineViewType(mViewType)) {
            return mKLineView.getPriceRange();
        }
        return mTrendLineView.getPriceRange();
    }

    protected void exitActivity() {
        PbMarketDetailActivity act = (PbMarketDetailActivity) getActivity();
        if (act != null && !act.isFinishing()) {
            act.finish();
        }
    }

    /**
     * Needs a record and market-level trade support. A virtual futures contract also needs rule
     * type 1. For example, a virtual contract with rule type 2 returns false even when its market
     * supports trading.
     */
    protected boolean isNeedShowQuickTrade() {
        PbStockRecord record = this.mDataManager.getPbOptionRecord();
        if (record == null) {
            return false;
        }
        //判断是否支持交易
        boolean front_supportTrade = (PbGlobalData.getInstance().getSupportTrade(this.mDataManager.getPbOptionRecord().MarketID,
                this.mDataManager.getPbOptionRecord().GroupFlag));
        //判断是否成期货虚拟合约
        boolean is_virtual = PbDataTools.isFutureVirtualContract(this.mDataManager.getPbOptionRecord().MarketID);
        // Ends up true only when the record is virtual and its rule type is 1.
        boolean virtual_ruleType = false;
        //合约是虚拟的，则根据合约的规则类型过滤交易模块
        if (is_virtual) {
            int type = PbFuturesConfigBean.getInstance().getRuleType(record.MarketID, record.ContractID);
            if (type == 1) {
                virtual_ruleType = true;//可交易
            } else {
                virtual_ruleType = false;
            }
        }
        //true 可显示
        return front_supportTrade && (is_virtual ? virtual_ruleType : true);
    }

    /**
     * The activity's hidden-trade setting overrides the contract checks.
     */
    protected boolean isNeedShowTrade() {
        if (mDetailActivity == null ||
                mDetailActivity.isHiddenTrade()) {
            return false;
        }
        return isNeedShowQuickTrade();
    }


    /**
     * Same virtual-contract rule as quick trade, but based on cloud-trade support, and the
     * contract must also be a normal stock.
     */
    protected boolean isNeedShowCloudTrade() {
        PbStockRecord record = this.mDataManager.getPbOptionRecord();
        if (record == null) {
            return false;
        }
        //判断是否支持云交易
        boolean cloudTrade = PbGlobalData.getInstance()
                .checkCloudTradeSupport(this.mDataManager.getPbOptionRecord().MarketID, this.mDataManager.getPbOptionRecord().GroupFlag);
        //判断是否成期货虚拟合约
        boolean is_virtual = PbDataTools.isFutureVirtualContract(this.mDataManager.getPbOptionRecord().MarketID);
        boolean virtual_ruleType = false;
        //合约是虚拟的，则根据合约的规则类型过滤交易模块
        if (is_virtual) {
            int type = PbFuturesConfigBean.getInstance().getRuleType(this.mDataManager.getPbOptionRecord().MarketID, this.mDataManager.getPbOptionRecord().ContractID);
            if (type == 1) {
                virtual_ruleType = true;//可交易
            } else {
                virtual_ruleType = false;
            }
        }
        //true 可显示
        return cloudTrade && (is_virtual ? virtual_ruleType : true) && isNormalStock();
    }

    /**
     * Compares the stock attribute for the market and contract with STOCK_NORMAL.
     */
    protected boolean isNormalStock() {
        PbStockRecord record = this.mDataManager.getPbOptionRecord();
        if (record == null) {
            return false;
        }
        return PbDataTools.getStockAttr(String.valueOf(this.mDataManager.getPbOptionRecord().MarketID), this.mDataManager.getPbOptionRecord().ContractID)
                == PbHQDefine.STOCK_ATTR.STOCK_NORMAL;
    }

    /**
     * Alert support also requires a normal stock, which filters out special contracts.
     */
    protected boolean isNeedShowAlert() {
        PbStockRecord record = this.mDataManager.getPbOptionRecord();
        if (record == null) {
            return false;
        }
        //判断是否支持预警
        boolean alert = PbGlobalData.getInstance()
                .checkAlertTradeSupport(this.mDataManager.getPbOptionRecord().MarketID,
                        this.mDataManager.getPbOptionRecord().GroupFlag);
        //排除特殊合约
        return alert && isNormalStock();
    }

    /**
     * When alerts are not enabled, the register page is shown and nothing else happens.
     */
    protected void onAlertClick() {
        if (!PbYTZUtils.isAlertEnable()) {
            PbRegisterManager.getInstance().showRegisterPage(false);
            return;
        }

        if (this.mDataManager.getPbOptionRecord() == null) {
            return;
        }
        PbYTZUtils.startAlertSettingActivity(this.getContext(), this.mDataManager.getPbOptionRecord().MarketID,
                this.mDataManager.getPbOptionRecord().ContractID);
    }

    /**
     * Line trade works on any trend type and on K-line types that are not BiaoDi types.
     */
    protected boolean isViewSupportLineTrade(int viewType) {
        return PbViewTools.isTrendViewType(viewType)
                || PbViewTools.isNotBiaodiKLineViewType(viewType);
    }

    /**
     * The view type and the trade mapping are checked first. When a trade login exists, the window
     * opens. Otherwise a bind listener opens it once binding completes; cancel and error do
     * nothing.
     */
    protected void onLineTradeClick() {
        if (!isViewSupportLineTrade(mViewType)) {
            PbAutoDismissDialog.autoDismiss(getContext(), "请切换到分时或者K线", mHandler);
            return;
        }
        if (mDataManager.getMappedStockForTrade() == null) {
            Toast.makeText(getContext(), "未获取到合约信息", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PbYTZUtils.checkTradeLogin(mActivity, mDataManager.getPbOptionRecord(), PbMarketDetailActivity.GO_LINE_TRADE_LOGIN_FROM_DETAIL)) {
            PbYTZUtils.onClickLineTrade(() -> {
                lineTradeAfterLogin();
            });
        } else {
            PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                @Override
                public void onBindingComplete() {
                    PbYTZUtils.onClickLineTrade(() -> {
                        openLineTradeWindow();
                    });
                }

                @Override
                public void onBindingCancel() {

                }

                @Override
                public void onBindingError(String error, boolean isInit) {

                }
            });
        }
    }

    private void lineTradeAfterLogin() {
        openLineTradeWindow();
    }

    /**
     * Builds the window on first use. It opens only when the contract is in the window's trade
     * list.
     */
    private void openLineTradeWindow() {
        if (mLineTradeWindow == null) {
            initLineTradeWindow();
        }
        if (!mLineTradeWindow.checkInTradeList()) {
            return;
        }
        setLineTradeMode(true);
    }

    /**
     * false just closes, with no checks. true runs the register, contract-mapping and login
     * checks, and stops at the first that fails, before showing the popup.
     */
    protected void onQuickTradeClick(boolean needLogin) {
        if (needLogin) {
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
                return;
            }
            if (mDataManager.getMappedStockForTrade() == null) {
                Toast.makeText(getContext(), "未获取到合约信息", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!PbYTZUtils.checkTradeLogin(mActivity, false, mDataManager.getPbOptionRecord(), PbMarketDetailActivity.GO_QUICK_TRADE_LOGIN_FROM_DETAIL)) {
                return;
            }
        }
        showQuickTradePop(needLogin);
        if (mPbQuickTradePopWindow != null) {
            updateUiForQuickTradeClick(needLogin);
        }
    }

    protected void updateUiForQuickTradeClick(boolean needLogin) {
        //子类去实现
    }

    /**
     * Opens the condition-order login flow for the mapped contract and notes that trading was
     * entered.
     */
    protected void onConditionClick() {
        PbStockRecord mapContract = mDataManager.getMappedStockForTrade();
        if (mapContract != null) {
            PbYTZUtils.onLoginConditionDetail(mActivity, mapContract, PbMarketDetailActivity.GO_CONDITION_LOGIN_FROM_DETAIL);
            tradeJumped = true;
        } else {
            Toast.makeText(getContext(), "未获取到合约信息", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Goes through the same register gate as quick trade, then opens the full trade screen for the
     * mapped contract.
     */
    protected void onTradeClick() {
        if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
            return;
        }
        PbStockRecord mapContract = mDataManager.getMappedStockForTrade();
        if (mapContract != null) {
            PbQuickTradeManager.getInstance().quickJumpTrade(true, mapContract, 802301);
            tradeJumped = true;
        } else {
            Toast.makeText(getContext(), "未获取到合约信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serializable snapshot carried across orientation and contract changes. The window flags
     * default to false and trendDays defaults to 1.
     */
    public static class FragmentState implements Serializable {
        /**
         * Read by restoreOtherViews to reopen the quick-trade popup on the other side.
         */
        boolean quickTradeShown;
        boolean lineTradeShown;
        boolean drawLineShown;
        int trendDays = 1;
        @Deprecated
        boolean daysDraw = true;
        /**
         * -1 marks an unknown chart type, the same as mViewType's initial value.
         */
        int viewType = -1;

        @Override
        public String toString() {
            return "mDrawDays=" + this.trendDays
                    + ",bDaysDraw=" + this.daysDraw + ",mViewType=" + this.viewType
                    + " is quicktrade show:" + quickTradeShown + " is linetrade show:" + lineTradeShown
                    + ",is drawLine window show:" + drawLineShown;
        }
    }

    /**
     * Every instance uses the same key, so a bundle holds one fragment state at a time.
     */
    @Override
    public String getBundleKey() {
        return "fragment_state";
    }

    @Override
    public View getDrawerMenuView(Activity activity) {
        return null;
    }

    /**
     * After the side menu closes, the header setting and chart options may have changed, so the
     * header visibility and the chart are refreshed.
     */
    @Override
    public void onDrawerClosed() {
        showHeadPankou();
        refreshChartView();
        if (mMenuHolder != null) {
            mMenuHolder.updateNewFunRemind();
        }
    }

    /**
     * Redraws only the family that is shown; any other type does nothing.
     */
    private void refreshChartView() {
        if (PbViewTools.isKLineViewType(mViewType)) {
            refreshKLineView();
        } else if (PbViewTools.isTrendViewType(mViewType)) {
            refreshTrendLineView();
        }
    }

    @Override
    public void onDrawerOpened() {
    }

    /**
     * 周期设置变化后，更新周期选择的UI显示
     */
    @Override
    public void onCycleSetting() {
        // The current chart type is kept if it is still among the more or common types. Otherwise
        // the first common type is chosen. For example, if the current cycle was removed in
        // settings, the view switches to common type 0.
        if (mTrendKLineRGLayout != null) {
            mTrendKLineRGLayout.notifyDataChange();
            boolean flag_int_more = false;
            for (int i = 0; i < mTrendKLineRGLayout.getMoreTypes().size(); i++) {
                if (mViewType == mTrendKLineRGLayout.getMoreTypes().get(i)) {
                    flag_int_more = true;
                    break;
                }
            }
            boolean flag_int_common = false;
            for (int i = 0; i < mTrendKLineRGLayout.getCommonTypes().size(); i++) {
                if (mViewType == mTrendKLineRGLayout.getCommonTypes().get(i)) {
                    flag_int_common = true;
                    break;
                }
            }
            if (flag_int_more || flag_int_common) {
                mTrendKLineRGLayout.setCheckedByViewType(mViewType);
                onChangeView(mViewType);
            } else {
                mTrendKLineRGLayout.setCheckedByIndex(0);
                onChangeView(mTrendKLineRGLayout.getCommonTypes().get(0));
            }
        }
    }

    @Override
    public void onOtherMessage(int what, Bundle bundle) {

    }


    /**
     * Adapter of the trend frame. Every getter reads the data manager live. Pinch gestures change
     * how many days are loaded.
     */
    class IPTrendDataImpl implements PbOnCallBackListener, IPTrendData {

        @Override
        public int getNightMode() {
            return nightMode;
        }

        @Override
        public void pinchGestureCallBack(boolean isStart, Boolean zoomPrev) {
            // Pinch start copies the frame's night mode into the shared static field. Pinch end
            // marks the day count as user-chosen, then either loads one more day or drops one, for
            // the contract and its BiaoDi alike.
            if (isStart) {
                nightMode = mTrendLineView.getNightMode();
            } else {
                PbHQDetailComFragment.this.daysChanged = true;
                if (zoomPrev) {
                    requestPrevTrend();
                    requestPrevBiaoDiTrendIfHave();
                } else {
                    zoomTrend();
                    zoomBiaodiTrendIfHave();
                }
            }
        }

        @Override
        public void callbackSwitchClick() {
            switchOrientation();
        }

        @Override
        public Activity getActivityContext() {
            return PbHQDetailComFragment.this.mActivity;
        }

        @Override
        public PbStockRecord getStockRecord() {
            return mDataManager.getPbOptionRecord();
        }

        @Override
        public ArrayList<PbTrendRecord> getTrendData() {
            return mDataManager.getTrendDataArray();
        }

        @Override
        public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
            return mDataManager.getTrendDaysDataArray();
        }

        @Override
        public boolean isDrawDays() {
            return bDaysDraw;
        }

        @Override
        public PbCodeInfo getCodeInfo() {
            return mDataManager.getCodeInfoForTrade();
        }

        @Override
        public void callbackDoubleClick() {
            if (drawLineWindow != null && drawLineWindow.isShowed()) {
                return;
            }
            switchOrientation();
        }

        @Override
        public String getDescription() {
            return null;
        }
    }

    /**
     * Read-only adapter for the BiaoDi contract; it has no callbacks.
     */
    class IPBiaodiTrendDataImpl implements IPTrendData {
        @Override
        public Activity getActivityContext() {
            return PbHQDetailComFragment.this.mActivity;
        }

        @Override
        public PbStockRecord getStockRecord() {
            return mDataManager.getBiaoDiStockRecord();
        }

        @Override
        public ArrayList<PbTrendRecord> getTrendData() {
            return mDataManager.getBiaodiTrendArray();
        }

        @Override
        public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
            return mDataManager.getBiaodiTrendDaysArray();
        }

        @Override
        public boolean isDrawDays() {
            return bDaysDraw;
        }

        @Override
        public PbCodeInfo getCodeInfo() {
            // Code info comes from the BiaoDi record and is null while no such record exists.
            if (getStockRecord() != null) {
                return getStockRecord().getCodeInfo();
            }
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }
    }

    /**
     * Every method reads mViewType at call time, so after a cycle change the same instance returns
     * the new cycle's bars and define.
     */
    class IPKLineDataImpl implements IPKlineData {

        @Override
        public ArrayList<PbKLineRecord> getKLineRecords() {
            return mDataManager.getKLineDataArray(mViewType);
        }

        @Override
        public PbStockRecord getStockRecord() {
            return mDataManager.getPbOptionRecord();
        }

        @Override
        public int getCycle() {
            return mDataManager.getHQKLineDefineOfViewType(mViewType);
        }

        @Override
        public int getViewType() {
            return mViewType;
        }

        @Override
        public PbCodeInfo getCodeInfo() {
            return mDataManager.getCodeInfoForTrade();
        }

        @Override
        public String getDescription() {
            return null;
        }
    }

    /**
     * 历史分时数据
     */
    class IPHistoryTrendRequestImpl implements IPTrendData, PbFFTrendHistory.HistoryRequest {
        /**
         * Holds a single day of history trend. It is replaced, not merged, on each reply;
         * getMultiTrendData is null and isDrawDays is false here.
         */
        ArrayList<PbTrendRecord> trendRecords = new ArrayList<>();

        /**
         * Replaces the list and redraws the history view if it exists.
         */
        public void setTrendRecords(ArrayList<PbTrendRecord> trendRecords) {
            this.trendRecords = trendRecords;
            if (historyTrendView != null) {
                historyTrendView.updateHistoryView();
            }
        }

        @Override
        public void requestTrendOfSomeday(int index) {
            // The request carries the current chart type. The reply returns through the type-0
            // branch of onHQTrendDataResult and then reaches setTrendRecords.
            mDataManager.requestTrendLineHistory(index, mViewType);
            if (historyTrendView != null) {
                historyTrendView.startLoading();
            }
        }

        @Override
        public Activity getActivityContext() {
            return mActivity;
        }

        @Override
        public PbStockRecord getStockRecord() {
            return mDataManager.getPbOptionRecord();
        }

        @Override
        public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
            return null;
        }

        @Override
        public boolean isDrawDays() {
            return false;
        }

        @Override
        public ArrayList<PbTrendRecord> getTrendData() {
            return this.trendRecords;
        }

        @Override
        public PbCodeInfo getCodeInfo() {
            return mDataManager.getCodeInfoForTrade();
        }

        @Override
        public String getDescription() {
            return null;
        }
    }


    protected void initTrendKlineRGLayout(final String settingKey) {
        mTrendKLineRGLayout = (PbHqIndicatorLayout) this.mView.findViewById(R.id.pb_hq_detail_kline_trend_indicator);
        // The same settingKey fills the indicator and opens the cycle settings page; the page's
        // result comes back through GO_CYCLE_SETTING.
        mTrendKLineRGLayout.setShowPopSetting(true, () -> openCycleSettingPage(settingKey));
        mTrendKLineRGLayout.setDataByType(settingKey);
        mTrendKLineRGLayout.setOnCheckedChangeListener(selViewType -> onCycleTypeSelected(selViewType));
        setHqIndicatorDefaultChecked();
    }

    private void openCycleSettingPage(final String settingKey) {
        PbQhCycleSettingActivity.startActForResult(mActivity, settingKey, PbMarketDetailActivity.GO_CYCLE_SETTING);
    }

    private void onCycleTypeSelected(int selViewType) {
        onChangeView(selViewType);
    }


    private static void onAlertConfirm(View v) {
    }

    protected class WebViewCliented extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each clicked link is loaded into the same WebView instead of being handed to another
            // app.
            view.loadUrl(url);
            return false;
        }
    }

    /**
     * The subclass hooks below return view ids; 0 means the window is absent and the related
     * feature is skipped.
     */
    int miniPankouViewId() {
        return 0;
    }

    int lineTradeViewId() {
        return 0;
    }

    int quickTradeViewId() {
        return 0;
    }

    int historyTrendViewId() {
        return 0;
    }

    /**
     * Portrait and landscape differ in guide choice, magnifier style, subscriptions, back handling
     * and title updates.
     */
    abstract boolean isPortraitMode();

    /**
     * When false, the side quote panel is never shown and guide 6 is skipped.
     */
    protected boolean hasWudang() {
        return true;
    }

    protected void goMorePage() {
    }

    protected boolean isNeedShowDrawLine() {
        return true;
    }

    /**
     * Only when the activity allows guides; they are shown after mGuidePopDelayMillis on the
     * handler.
     */
    public void showPopGuidePop() {
        if (!canShowGuidePop()) {
            return;
        }
        if (mActivity != null && mHandler != null) {
            mHandler.postDelayed(() -> showGuidePopsInternal(),
                    mGuidePopDelayMillis);
        }
    }

    private void showGuidePopsInternal() {
        // Tries the guide ids in the map's iteration order and stops at the first one that
        // appears. Until the contract changes, later calls show nothing.
        if (guidePopsShown) {
            return;
        }
        for (Map.Entry<Integer, String> entry : PbGuideConstants.getHqDetailGuideSparseArray().entrySet()) {
            if (showPopGuidePopByFunNo(entry.getKey(), entry.getValue())) {
                guidePopsShown = true;
                break;
            }
        }
    }

    /**
     * 是否展示遮罩引导界面
     *
     * @return 是否展示
     */
    private boolean canShowGuidePop() {
        // The activity must exist, not be finishing, and want guides for the current orientation.
        return mDetailActivity != null && !mDetailActivity.isFinishing()
                && mDetailActivity.needShowGuidePop(isPortraitMode());
    }

    /**
     * 显示指定id的引导界面
     *
     * @param guideTypePop 引导弹出框的Id
     * @return 是否展示成功
     */
    protected boolean showPopGuidePopByFunNo(int guideTypePop, String frameImageName) {
        if (!PbGuideConstants.isValidContext(this)) {
            return false;
        }
        // A guide already recorded as shown is never shown again. Portrait picks the guide by id;
        // landscape knows only guide 8, and only when the contract list is supported.
        if (PbGuideConstants.hasShowed(guideTypePop)) {
            return false;
        }
        PbGuidePop guidePop = null;
        PbAnimGuideDialog animGuideDialog = null;
        if (isPortraitMode()) {
            if (1 == guideTypePop) {
                animGuideDialog = new PbAnimGuideDialog(mDetailActivity);
                animGuideDialog.setFunNo(guideTypePop);
                animGuideDialog.show();
            } else if (2 == guideTypePop) {
                animGuideDialog = new PbAnimGuideDialog(mDetailActivity);
                animGuideDialog.setFunNo(guideTypePop);
                animGuideDialog.show();
            } else if (5 == guideTypePop) {
                if (mTrendKLineRGLayout != null) {
                    guidePop = new PbGuidePop(mDetailActivity, frameImageName);
                    guidePop.showAtViewDownAlineRight(mTrendKLineRGLayout.getIvMore(),
                            -PbViewTools.dip2px(mActivity, 2), -PbViewTools.dip2px(mActivity, 10));
                }
            } else if (6 == guideTypePop) {
                if (hasWudang()) {
                    if (PbViewTools.isNotBiaodiKLineViewType(mViewType)) {
                        if (mKLineView != null && isWuDangVisible()) {
                            guidePop = new PbGuidePop(mDetailActivity, frameImageName);
                            guidePop.showAtLocation(mKLineView, Gravity.CENTER, 0, 0);
                        }
                    } else if (PbViewTools.isTrendViewType(mViewType) && mTrendLineView != null && isWuDangVisible()) {
                        guidePop = new PbGuidePop(mDetailActivity, frameImageName);
                        guidePop.showAtLocation(mTrendLineView, Gravity.CENTER, 0, 0);
                    }
                }
            } else if (7 == guideTypePop) {
                if (mKLineView != null) {
                    // Guide 7 takes the sub-title rectangle in frame coordinates and shifts it by
                    // the frame's global top. For example, a top of 10 inside a frame at 400
                    // becomes 410.
                    Rect curTimeRect = mKLineView.getSubTitleRect(0);
                    if (curTimeRect != null) {
                        guidePop = new PbGuidePop(mDetailActivity, frameImageName);
                        Rect klineRect = new Rect();
                        mKLineView.getGlobalVisibleRect(klineRect);
                        Rect adjustTimeRect = new Rect();
                        adjustTimeRect.left = curTimeRect.left;
                        adjustTimeRect.top = curTimeRect.top + klineRect.top;
                        adjustTimeRect.right = curTimeRect.right;
                        adjustTimeRect.bottom = curTimeRect.bottom + klineRect.top;
                        guidePop.showAtViewRight(mKLineView, adjustTimeRect);
                    }
                }
            } else if (4 == guideTypePop) {
                if (mHeadPanKou != null && (mHeadPanKou.getVisibility() == View.VISIBLE)
                        && mHeadPanKou.getMoreView() != null) {
                    guidePop = new PbGuidePop(mDetailActivity, frameImageName);
                    guidePop.showAtViewLeft(mHeadPanKou.getMoreView());
                }
            } else if (3 == guideTypePop) {
                if (mDetailActivity.getAddSelf() != null) {
                    guidePop = new PbGuidePop(mDetailActivity, frameImageName);
                    guidePop.showAtViewDownAlineRight(mDetailActivity.getAddSelf());
                }
            } else if (14 == guideTypePop) {
                if (mHeadPanKou != null && mHeadPanKou.getVisibility() == View.VISIBLE) {
                    guidePop = new PbGuidePop(mDetailActivity, frameImageName);
                    guidePop.showAtViewDownMiddle(mHeadPanKou, 0, -guidePop.getContentMeasureHeight() / 2);
                }
            } else if (15 == guideTypePop) {//副图指标
                if (mKLineView != null) {
                    Rect subIndexRect = mKLineView.getSubViewRect(0);
                    if (subIndexRect != null) {
                        guidePop = new PbGuidePop(mDetailActivity, frameImageName);
                        Rect klineRect = new Rect();
                        mKLineView.getGlobalVisibleRect(klineRect);
                        Rect adjustSubIndexRect = new Rect();
                        adjustSubIndexRect.left = subIndexRect.left;
                        adjustSubIndexRect.top = subIndexRect.top + klineRect.top;
                        adjustSubIndexRect.right = subIndexRect.right;
                        adjustSubIndexRect.bottom = subIndexRect.bottom + klineRect.top;
                        guidePop.showAtViewCenter(mKLineView, adjustSubIndexRect, 0, 0);
                    }
                }
            } else if (22 == guideTypePop) {//更多画线工具
                if (drawLineWindow.isShowed()) {
                    guidePop = new PbGuidePop(mDetailActivity, frameImageName);
                    guidePop.showAtViewUpAlignRight(drawLineWindow.getCustomBtn(),
                            -PbViewTools.dip2px(8.0f), PbViewTools.dip2px(5.0f));
                }
            } else if (23 == guideTypePop) {//K线图主图
                if (mKLineView != null) {
                    // Guide 23 keeps the main chart's height but moves it to the frame's global
                    // top. For example, main rect 20..620 in a frame at 400 becomes 400..1000.
                    Rect klineRect = mKLineView.getMainRect();
                    if (klineRect != null) {
                        guidePop = new PbGuidePop(mDetailActivity, frameImageName);
                        Rect parentRect = new Rect();
                        mKLineView.getGlobalVisibleRect(parentRect);
                        Rect adjustKlineRect = new Rect();
                        adjustKlineRect.left = klineRect.left;
                        adjustKlineRect.top = parentRect.top;
                        adjustKlineRect.right = klineRect.right;
                        adjustKlineRect.bottom = klineRect.bottom - klineRect.top + parentRect.top;
                        guidePop.showAtViewCenter(mKLineView, adjustKlineRect, 0, 0);
                    }
                }
            }
        } else {
            if (8 == guideTypePop && mDetailActivity.bSupportContractList()) {
                int dip20 = PbViewTools.dip2px(mDetailActivity, 20);
                guidePop = new PbGuidePop(mDetailActivity, frameImageName);
                guidePop.showAtLocation(mView, Gravity.NO_GRAVITY, dip20, 0);
            }
        }
        // Created guides are tracked even if they did not show, so onDestroyView still dismisses
        // them.
        if (guidePop != null) {
            if (mGuidePops == null) {
                mGuidePops = new ArrayList<>();
            }
            mGuidePops.add(guidePop);
        }
        if (animGuideDialog != null) {
            if (mGuideAnimalDialogs == null) {
                mGuideAnimalDialogs = new ArrayList<>();
            }
            mGuideAnimalDialogs.add(animGuideDialog);
        }

        // Only a guide that actually showed is recorded, under its id in "hq_detail_guide"; one
        // that failed to appear can try again later.
        if ((guidePop != null && guidePop.isShowed())
                || (animGuideDialog != null && animGuideDialog.isShowed())) {
            PbPreferenceEngine.getInstance().saveBoolean("hq_detail_guide", String.valueOf(guideTypePop), true);
            return true;
        }
        return false;
    }

    private void exitDrawLineMode() {
        onDrawLineClick(false);
    }

    protected void updateUiForDrawLineClick(boolean show) {
        // While drawing, the bottom menu is hidden and the panel switches to drawing layout. In
        // portrait the activity's drawing button follows.
        if (show) {
            showBottomLayout(false);
            wuDangInterface.onDrawLineViewShow(show);
        } else {
            showBottomLayout(true);
            wuDangInterface.onDrawLineViewShow(show);
        }
        if (mDetailActivity != null && isPortraitMode()) {
            mDetailActivity.setDrawingBtn(show);
        }
    }

    /**
     * Saves the drawing-visibility preference; opening the toolbar sets it to true.
     */
    public void setLineShow(boolean show) {
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_IS_SHAPE_LINE_SHOW", show);
    }

    public void onDrawLineClick(boolean show) {
        if (show) {
            // Because of operator precedence, this reads as (neither trend nor K-line) or BiaoDi
            // type, so drawing is allowed on trend types and on K-line types that are not BiaoDi
            // types.
            if (!PbViewTools.isTrendViewType(mViewType)
                    && !PbViewTools.isKLineViewType(mViewType)
                    || PbViewTools.isBiaodiViewType(mViewType)) {
                ToastUtils.showToast("请先切换到走势或k线");
                return;
            }
            // The toolbar is found and set up once; its exit button closes drawing mode again.
            if (this.drawLineWindow == null) {
                drawLineWindow = mView.findViewById(R.id.ind_detail_draw_line);
                drawLineWindow.setPortrait(isPortraitMode());
                drawLineWindow.setExitDrawLineClickListener(() -> exitDrawLineMode());
            }
            if (pbLineDraw == null) {
                pbLineDraw = new PbLineDrawImpl();
            }
            // Edit mode is switched on before the overlay is added, so setWudangVisibility and
            // moveDrawingView treat the page as drawing. The toolbar and the drawing store then
            // get each other's listeners.
            pbLineDraw.setEditMode(true);
            pbLineDraw.setMagnifierTouchEvent(getMagnifierTouchListener());
            //画图
            if (PbViewTools.isKLineViewType(mViewType)) {
                mKLineView.exitLongPressMode();
                mKLineView.addDrawingView(pbLineDraw);
            } else {
                mTrendLineView.exitLongPressMode();
                mTrendLineView.addDrawingView(pbLineDraw);
            }
            drawLineWindow.setDrawSelectionListener(pbLineDraw.getDrawSelectionListener());
            pbLineDraw.setDrawFocusListener(drawLineWindow.getLineFocusChangeListener());
            setLineShow(true);
            drawLineWindow.showWindow(true);
            updateUiForDrawLineClick(true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopGuidePopByFunNo(22, "pb_detail_guide_draw_line_more_img");
                }
            }, 300);
        } else {
            // Closing has effect only while the toolbar is shown. Drawings are saved before the
            // overlay is removed from the shown chart.
            if (this.drawLineWindow != null && this.drawLineWindow.isShowed()) {
                if (pbLineDraw == null) {
                    pbLineDraw = new PbLineDrawImpl();
                }
                pbLineDraw.setEditMode(false);
                saveDrawLine();
                if (PbViewTools.isKLineViewType(mViewType)) {
                    mKLineView.removeDrawingView(pbLineDraw);
                } else if (PbViewTools.isTrendViewType(mViewType)) {
                    mTrendLineView.removeDrawingView(pbLineDraw);
                }
                drawLineWindow.showWindow(false);
                updateUiForDrawLineClick(false);
            }
        }
    }

    protected void onBottomMenuClick(PbHqBottomMenuPanel layoutPanel, PbHqBottomBtnData btnData) {
        if (btnData == null || layoutPanel == null) {
            return;
        }
        // Buttons are matched by their label against string resources. A label that matches none
        // does nothing, so renaming a resource string changes which action runs.
        Resources res = getResources();
        if (btnData.textStr.equals(res.getString(R.string.hq_detail_condition))) {
            onConditionClick();
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_line_trade))) {
            onLineTradeClick();
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_quick_trade))) {
            onQuickTradeClick(true);
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_trade))) {
            onTradeClick();
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_alert))) {
            onAlertClick();
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_share))) {
            layoutPanel.onShareClick(getActivity());
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_f10))) {
            showMorePage(VIEW_F10);
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_mingxi))) {
            showMorePage(VIEW_DETAIL);
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_longhu))) {
            openLonghuPage();
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_news))) {
            onNewsClick();
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_inventory_receipt))) {
            openInventoryPage();
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_fund_flow))) {
            openFundFlowPage();
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_draw_line))) {
            onDrawLineClick(true);
        } else if (btnData.textStr.equals(res.getString(R.string.hq_detail_self_stock_group))) {
            onSelfStockGroupClick();
        }
    }

    /**
     * Hook for the F10 and trade-detail pages; the base class does nothing.
     */
    protected void showMorePage(int morePageID) {
        return;
    }

    protected void onSelfStockGroupClick() {
        if (mDataManager != null) {
            PbStockRecord stockRecord = mDataManager.getPbOptionRecord();
            // A fresh PbCodeInfo gets the record's identifying fields. When the user changes the
            // contract's watchlist membership, the activity refreshes its self-stock state for
            // that record.
            final PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.ContractID = stockRecord.ContractID;
            codeInfo.MarketID = stockRecord.MarketID;
            codeInfo.ExchContractID = stockRecord.ExchContractID;
            codeInfo.ContractName = stockRecord.ContractName;
            codeInfo.GroupFlag = stockRecord.GroupFlag;
            codeInfo.GroupOffset = stockRecord.GroupOffset;
            PbNewSelfUIManager.getInstance().editSelfGroup(mActivity, new PbOnSelfChangeListener() {
                @Override
                public void onSelfContractChange() {
                    if (mActivity != null) {
                        ((PbMarketDetailActivity) mActivity).refreshSelf(stockRecord);
                    }
                }

                @Override
                public void onSelfGroupChange() {

                }
            }, codeInfo, 1);
        }
    }

    protected void onNewsClick() {
        //新闻
        Intent intent = new Intent();
        // The product id is the exchange contract id as returned by getStrWithNoLastDigital. The
        // relative URL is resolved by PbConfManager before the UI command opens it.
        String stkcode = PbDataTools.getStrWithNoLastDigital(mDataManager.getPbOptionRecord().ExchContractID);
        String url1 = "web1/modules/nativeIndNews/index.html#/?productId=" + stkcode;
        intent.putExtra("url", PbConfManager.getInstance().getValidUrl(url1));
        PbUICommand command = new PbUICommand(900005, getActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    private void openFundFlowPage() {
        //资金流向
        Intent intent = new Intent();
        String url = "web1/modules/mrkHot/index.html";
        intent.putExtra("url", PbConfManager.getInstance().getValidUrl(url));
        PbUICommand command = new PbUICommand(900005, getActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    private void openInventoryPage() {
        //库存仓单
        Intent intent = new Intent();
        // The market comes from the trade-market mapping of the quote market and group offset, and
        // falls back to the record's MarketCode when empty. String.format fills linkEC with the
        // market and linkPD with the contract id, in that order.
        String title = PbDataTools.getStrWithNoLastDigital(mDataManager.getPbOptionRecord().ContractName);
        intent.putExtra("title", title);
        String market = PbTradeData.GetTradeMarketFromHQMarket(mDataManager.getPbOptionRecord().MarketID, mDataManager.getPbOptionRecord().GroupOffset);
        String contractID = PbDataTools.getStrWithNoLastDigital(mDataManager.getPbOptionRecord().ExchContractID);
        if (TextUtils.isEmpty(market)) {
            market = mDataManager.getPbOptionRecord().MarketCode;
        }
        String url1 = "web1/modules/dataCenter/index.html?linkEC=%s&linkPD=%s#/Inventory";
        url1 = String.format(url1, market, contractID);
        intent.putExtra("url", PbConfManager.getInstance().getValidUrl(url1));
        PbUICommand command = new PbUICommand(900004, getActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(command);

    }

    private void openLonghuPage() {
        //龙虎榜
        Intent intent = new Intent();
        String title = PbDataTools.getStrWithNoLastDigital(mDataManager.getPbOptionRecord().ContractName);
        intent.putExtra("title", title);
        String contractID = PbDataTools.getStrWithNoLastDigital(mDataManager.getPbOptionRecord().ExchContractID);
        // The contract id is appended directly to linkPD, with no other parameter.
        String url1 = "web1/modules/dataCenter/index.html?linkPD=";
        String url2 = url1 + contractID;
        intent.putExtra("url", PbConfManager.getInstance().getValidUrl(url2));
        PbUICommand command = new PbUICommand(900004, getActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }


}
