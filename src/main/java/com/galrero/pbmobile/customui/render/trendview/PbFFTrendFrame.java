/*
 * Hosts a trend chart view inside nested layouts and turns raw touches into pinch, long-press
 * crosshair, tap and double-tap actions. It also shows a sub-index selection popup and an info
 * popup, and keeps a night-mode flag across orientation switches. In onTouch, the view's
 * checkDown/checkMove/checkUp hooks get each event first. The frame then tracks mTouchMode and
 * hands whatever is left to a GestureDetector, whose listener starts long press, ends it on a tap,
 * or reports double taps. mNightMode is shared state: the view reads it through TrendEventImpl,
 * one-day pinches toggle it, getSwitchState saves it and onSwitchOver restores it. initData must
 * run before initView, because the view is built from mTrendData and is wired to mTrendEvent.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbIndexSelectionPanel;
import com.galrero.pbmobile.customui.PbOnCallBackListener;
import com.galrero.pbmobile.customui.render.IPMagnifierTouchEvent;
import com.galrero.pbmobile.customui.render.IPPopWindow;
import com.galrero.pbmobile.customui.render.IPTouchEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbOnStockChange;
import com.galrero.pbmobile.customui.render.PbSwitchStateInterface;
import com.galrero.pbmobile.customui.render.index.IPAbsIndexData;
import com.galrero.pbmobile.customui.render.klineview.IPDrawingLineData;
import com.galrero.pbmobile.customui.render.line.view.PbLineDrawImpl;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.pbmobile.stockdetail.util.PbTJDDataInterface;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Subclasses change behaviour through createTrendView and the protected hooks near the end
 * (isBlockPop, isOption, isForTrade, fling, onActionUp). The defaults here block nothing and
 * report option data.
 */
public class PbFFTrendFrame extends FrameLayout
        implements View.OnTouchListener, PbOnStockChange, PbSwitchStateInterface, PbOnThemeChangedListener {
    private final static String TAG = "PbFFTrendFrame";
    public PbFFTrendView mTrendView;
    protected DisplayMetrics mScreenSize;
    private PbOnCallBackListener mCallBackListener;
    protected RelativeLayout horizontalLayout;
    protected LinearLayout verticalLayout;
    Activity mActivity;
    IPTrendData mTrendData;
    TrendEventImpl mTrendEvent;
    IPTrendData mBiaoDiData;
    /**
     * When false, isFuturesStock always returns false, so a one-day pinch never changes
     * mNightMode.
     */
    boolean mZoomInOneDay = true;
    //Magnifier Area
    IPMagnifierTouchEvent mMagnifierTouchEvent;
    boolean mIsPinching = false;
    /**
     * Only 0, 1 and 2 are assigned here: processOneDayPintching sets 0 on zoom in and 1 or 2 on
     * zoom out, and processPinching resets it to 0 on any other pinch.
     */
    int mNightMode = PbFFConstants.getDefaultNightMode();
    protected int minPintchingDistance;
    /**
     * Held crosshair position, clamped by the view. resetLongPressPoint sets it to (-1, -1), which
     * setMotionOffset treats as "no point held".
     */
    PointF mLongPressPoint = new PointF();
    boolean mNoSwitchButton;
    /**
     * Gap between where a finger lands in long-press mode and the held point. Subtracting it from
     * later events moves the line relative to its current spot instead of jumping to the finger.
     * Example: point at x=200 and finger down at x=260 give an offset of 60, so a move to 270
     * draws at 210.
     */
    float mMotionOffsetX;
    float mMotionOffsetY;
    // 1: zoom, 2: long press, 3: touch, -1: none
    private int mTouchMode;
    /**
     * Finger distance recorded on ACTION_POINTER_DOWN and compared with mPinchCurDistance on each
     * move to detect a zoom.
     */
    private float mPinchStartDistance;
    private float mPinchCurDistance;
    private GestureDetector mGestureDetector;
    /**
     * Created anew by every showIndexSelectionPanel call; disableContractChange and
     * disMissSubIndexPopWindow look at the latest one.
     */
    PopupWindow mSubIndexPopWindow;
    PointF mPinchPoint1;
    PointF mPinchPoint2;
    /**
     * Created lazily by getPopInterface the first time the line is moved; null until then, which
     * isInfoPoped treats as not shown.
     */
    IPPopWindow mInfoPopWindow;
    /**
     * Selects the portrait or landscape view class in createTrendView and gates the switch button
     * in needSwitchButton.
     */
    boolean mPortrait;
    public PbImageView mIb_screenSwitch;

    public PbFFTrendFrame(Context context, IPTrendData ipTrendData) {
        this(context, ipTrendData, true);
    }

    /**
     * setTouchEnable(true) makes this frame its own touch listener, so gestures work as soon as
     * construction ends.
     */
    public PbFFTrendFrame(Context context, IPTrendData ipTrendData, boolean portrait) {
        super(context);
        mPortrait = portrait;
        initData(context, ipTrendData);
        initView(context);
        setTouchEnable(true);
    }

    /**
     * The second data set is applied only after the full constructor has run, because setBiaoDi
     * writes into mTrendView, which initView creates.
     */
    public PbFFTrendFrame(Context context, IPTrendData ipTrendData, IPTrendData biaodiData) {
        this(context, ipTrendData);
        setBiaoDi(biaodiData);
    }

    /**
     * Needs mTrendView, so it can only be called once initView has run.
     */
    public void setBiaoDi(IPTrendData trendData) {
        mBiaoDiData = trendData;
        mTrendView.setBiaodiData(mBiaoDiData);
    }

    public void setFromDetailPage(boolean mIsFromTrendDetailPage) {
        mTrendView.mbIsFromTrendDetailPage = mIsFromTrendDetailPage;
    }

    public int getNightMode() {
        return mNightMode;
    }

    public void setOnCallBackListener(PbOnCallBackListener listener) {
        mCallBackListener = listener;
    }

    /**
     * If ipTrendData is null, mNightMode keeps the PbFFConstants default and mTrendData stays
     * null.
     */
    protected void initData(Context context, IPTrendData ipTrendData) {
        mScreenSize = PbViewTools.getScreenSize(context);
        mTrendData = ipTrendData;
        mTrendEvent = createTrendEventImpl();
        mGestureDetector = getGestureDetector(context);
        minPintchingDistance = PbFFConstants.getPinDistance(context);

        if (ipTrendData != null) {
            mNightMode = ipTrendData.getNightMode();
        }
    }

    public int getDrawDay() {
        return mTrendView.getTrendLinesDays();
    }

    public void setMagnifierTouchEvent(IPMagnifierTouchEvent event) {
        mMagnifierTouchEvent = event;
    }

    public void setDrawLines(IPDrawingLineData drawLineItems) {
        mTrendView.setDrawLineItems(drawLineItems);
    }

    public void setZoomInOneDay(boolean bImageViewZoom) {
        this.mZoomInOneDay = bImageViewZoom;
    }

    /**
     * Returns true while a pinch is in progress in zoom mode, while in long press, or while the
     * sub-index popup is showing.
     */
    public boolean disableContractChange() {
        boolean isPinching = isZoomMode() && isInPintch();

        boolean isPopWindowShowing = false;

        if (mSubIndexPopWindow != null) {
            isPopWindowShowing = mSubIndexPopWindow.isShowing();
        }

        return isPinching || isInLongPressMode() || isPopWindowShowing;
    }

    public void onRightViewOpen(boolean bMoveToLeft) {
        mTrendView.clearRightMargin(bMoveToLeft);
    }

    private TrendEventImpl createTrendEventImpl() {
        return new TrendEventImpl();
    }

    /*
     * Implements method of PbOnStockChange
     * */
    @Override
    public void onStockChange() {
        if (mTrendView != null) {
            mTrendView.onStockChanged();
        }
    }

    /**
     * PbSwitchStateInterface 方法
     */
    @Override
    public Serializable getSwitchState() {
        TrendState switchState = new TrendState();
        switchState.nightMode = mNightMode;
        PbLog.d("PbFFTrendFrame-landswitch-", " getSwitchState  nightMode." + mNightMode);
        return switchState;
    }

    @Override
    public String getBundleKey() {
        return "PbFFTrendFrame";
    }

    @Override
    public Serializable onSwitchOver(Bundle old2new) {
        Serializable switchState = null;
        if (old2new != null) {
            switchState = old2new.getSerializable(getBundleKey());
            if (switchState != null) {
                TrendState chartStateInterface = (TrendState) switchState;
                mNightMode = chartStateInterface.nightMode;
                PbLog.d("PbFFTrendFrame-landswitch-", " onSwitchOver  nightMode." + mNightMode);
            }
        }
        return switchState;
    }

    public void clearTrendCache() {
        if (null != mTrendView) {
            mTrendView.clearCache();
        }
    }

    /*
     * -----Listener for trend-----
     * */
    protected GestureDetector getGestureDetector(Context context) {
        return new GestureDetector(context, new PbGestureListener());
    }

    public void resetSubViewShowOfLand(boolean bIsFold) {
        if (mTrendView != null) {
            mTrendView.resetLandSubViewShow(bIsFold);
        }
    }

    /**
     * The order matters: addViewToFrame creates verticalLayout and horizontalLayout, and
     * addSwitchButton then needs both of them.
     */
    protected void initView(Context context) {
        mTrendView = createTrendView(context);
        mTrendView.setIPEvent(mTrendEvent);
        setNameIndexClickListener();
        addViewToFrame();
        addSwitchButton(horizontalLayout, verticalLayout.getId());
    }

    private void onSubIndexNameClick(int area, int offsetY, IPAbsIndexData indexData) {
        showIndexSelectionPanel(area, offsetY, indexData);
    }

    protected void setNameIndexClickListener() {
        mTrendView.setSubIndexNameClickListener(
                (area, offsetY, indexData) -> onSubIndexNameClick(area, offsetY, indexData));
    }

    /**
     * Builds frame → RelativeLayout → vertical LinearLayout → trend view. The id on the
     * LinearLayout lets the switch button align to its end inside the RelativeLayout.
     */
    protected void addViewToFrame() {
        verticalLayout = new LinearLayout(getContext());
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.addView(mTrendView);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        verticalLayout.setId(R.id.detail_trend_view_id);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        verticalLayout.setLayoutParams(layoutParams);

        horizontalLayout = new RelativeLayout(getContext());
        horizontalLayout.addView(verticalLayout);

        addView(horizontalLayout);
    }

    /**
     * The panel height replaces WRAP_CONTENT, and the popup opens at the bottom of this frame. The
     * transparent background together with outside-touchable lets a tap outside close it. If
     * mActivity is set, it must be a PbBaseActivity; the activity is dimmed to 0.7 alpha, and
     * onIndexPanelDismiss restores it to 1.
     */
    private void showIndexSelectionPanel(int area, int offsetY, IPAbsIndexData indexData) {
        PbIndexSelectionPanel indexSelectLayout =
                new PbIndexSelectionPanel(getContext(), indexData, isOption(), mPortrait);
        indexSelectLayout.updateData();
        indexSelectLayout.setViewOnClickListener(view -> onIndexPanelClick(view));
        indexSelectLayout.hideSetting(true);

        mSubIndexPopWindow = new PopupWindow(indexSelectLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mSubIndexPopWindow.setHeight(indexSelectLayout.getTotalHeight());
        mSubIndexPopWindow.setFocusable(true);

        if (null != mActivity) {
            ((PbBaseActivity) mActivity).setBackgroundAlpha(0.7f);
        }

        mSubIndexPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSubIndexPopWindow.setOutsideTouchable(true);
        mSubIndexPopWindow.setOnDismissListener(() -> onIndexPanelDismiss());
        mSubIndexPopWindow.setTouchable(true);
        indexSelectLayout.setSelection(indexData.getIndexPosition());

        mSubIndexPopWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);

        mTrendView.setIndexPopWindowOnDismiss();
    }

    /**
     * Any click in the panel closes it, which also runs onIndexPanelDismiss, and then the index
     * data is recomputed.
     */
    private void onIndexPanelClick(View view) {
        disMissSubIndexPopWindow();
        mTrendView.reCalculateIndexData();
    }

    private void onIndexPanelDismiss() {
        mTrendView.setIndexPopWindowOnDismiss();
        if (null != mActivity) {
            ((PbBaseActivity) mActivity).setBackgroundAlpha(1f);
        }
    }

    public void setActivityContext(Activity activity) {
        this.mActivity = activity;
    }

    public void disMissSubIndexPopWindow() {
        if (mSubIndexPopWindow != null) {
            if (mSubIndexPopWindow.isShowing()) {
                mSubIndexPopWindow.dismiss();
            }
        }
    }

    /**
     * True only when mZoomInOneDay is set, a stock record exists and one of the three PbDataTools
     * market checks matches. This makes the one-day pinch toggle apply only to those markets.
     */
    private boolean isFuturesStock() {
        if (mZoomInOneDay) {
            PbStockRecord stockRecord = mTrendData.getStockRecord();
            if (null == stockRecord) {
                return false;
            }
            if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)
                    || PbDataTools.isStockGZQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)
                    || PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * 更新PbFFTrendFrame的IPTrendData
     */
    public void setIpTrendData(IPTrendData ipTrendData) {
        mTrendData = ipTrendData;
        if (mTrendView != null) {
            mTrendView.setIpData(ipTrendData);
        }
    }

    /**
     * 获取PbFFTrendFrame的IPTrendData
     */
    public IPTrendData getIPTrendData() {
        return mTrendData;
    }

    /**
     * Returns "----" for a null or empty list; otherwise it formats the tradeDate of the first
     * record.
     */
    public String getTradeDay() {
        if (mTrendData.getTrendData() == null || mTrendData.getTrendData().size() == 0) {
            return "----";
        }
        PbTrendRecord trendRecord = mTrendData.getTrendData().get(0);
        return PbViewTools.getDayTime(trendRecord.tradeDate);
    }

    protected PbFFTrendView createTrendView(Context context) {
        if (mPortrait) {
            return new PbFFTrendView(context, mTrendData);
        }

        return new PbFFTrendViewForLand(context, mTrendData);
    }

    public void setInjectorForTJD(PbTJDDataInterface ptjddi) {
        mTrendView.setDataInjectorForTJD(ptjddi);
    }

    public void setDrawLineItems(IPDrawingLineData drawLineItems) {
        mTrendView.setDrawLineItems(drawLineItems);
    }

    public void setLineTradeSource(PbLineTradeDataInjector lineTrader) {
        mTrendView.setIpLineTrade(lineTrader);
    }

    public void invalidateEntrustLine() {
        if (mTrendView != null) {
            mTrendView.invalidate();
        }
    }

    /**
     * Refreshes the info popup after the view's data so the popup shows the newly loaded values.
     */
    public void updateAllView() {
        mTrendView.updateData();
        refreshInfoPopWindow();
    }

    /**
     * While the info popup is showing, it is refreshed through updatePopWindow; otherwise the view
     * is only redrawn.
     */
    protected void inValidateAllViews() {
        if (isInfoPoped()) {
            mTrendView.updatePopWindow(mInfoPopWindow);
        } else {
            mTrendView.invalidate();
        }
    }

    public void updateData() {
        updateAllView();
    }

    @Deprecated
    public void updateData(PbStockRecord preStock, PbStockRecord currentStock) {
        mTrendView.updateData();
    }

    private void refreshInfoPopWindow() {
        if (isInfoPoped()) {
            mTrendView.updatePopWindow(mInfoPopWindow);
        }
    }

    /**
     * 不让分时横屏
     */
    public void disableLandscapeSwitch() {
        if (mIb_screenSwitch != null) {
            mIb_screenSwitch.setVisibility(View.GONE);
        }
    }

    /*
     * -----Methods relatives to pop window interface-----
     * */
    public boolean isInfoPoped() {
        if (mInfoPopWindow == null) {
            return false;
        } else {
            return mInfoPopWindow.isPopped();
        }
    }

    /**
     * The button is created 100 ms after this call. Until then mIb_screenSwitch is null, and
     * methods that check it, such as disableLandscapeSwitch, do nothing.
     */
    protected void addSwitchButton(final ViewGroup parent, final int viewId) {
        if (needSwitchButton()) {
            Runnable addButtonRunnable = () -> addSwitchButtonView(viewId, parent);
            postDelayed(addButtonRunnable, 100);
        }
    }

    /**
     * Padding of 16 dp on the left and bottom and 2 dp on the top and right enlarges the tap area
     * around the icon. The button aligns to the end of the view whose id is passed in.
     */
    private void addSwitchButtonView(int viewId, ViewGroup parent) {
        mIb_screenSwitch = new PbImageView(getContext());
        mIb_screenSwitch.setImageResource("pb_detail_switch_land");
        mIb_screenSwitch.setId(R.id.trend_switch_btn);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int iTopMargin = PbViewTools.dip2px(getContext(), 2f);
        int iRightMargin = PbViewTools.dip2px(getContext(), 16f);
        mIb_screenSwitch.setPadding(
                iRightMargin, iTopMargin, iTopMargin, iRightMargin);

        layoutParams.addRule(RelativeLayout.ALIGN_END, viewId);
        parent.addView(mIb_screenSwitch, layoutParams);
        mIb_screenSwitch.setVisibility(VISIBLE);
        mIb_screenSwitch.setClickable(true);
        mIb_screenSwitch.setOnClickListener(view -> onScreenSwitchClick(view));

        updateSwitchButtonMargin(0, mTrendView.getBottomOfMain());
    }

    private void onScreenSwitchClick(View view) {
        onSwitchButtonClick();
    }

    /**
     * Only the second argument is used, and it becomes the top margin, so the button sits at the
     * value from getBottomOfMain; the right margin is a fixed 4 dp.
     */
    private void updateSwitchButtonMargin(int iTopMargin, int iBottomMargin) {
        Context context = getContext();
        int iRightMargin = PbViewTools.dip2px(context, 4f);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mIb_screenSwitch.getLayoutParams();
        layoutParams.setMargins(0, iBottomMargin, iRightMargin, 0);
    }

    /**
     * Both pointer x values must lie left of the view's night-area edge. With any pointer count
     * other than two, both stay 0, so the result is true whenever that edge is above 0. Example:
     * x0=50, x1=120 and an edge of 150 give true.
     */
    private boolean isPinchInNightArea(MotionEvent event) {
        int point1X = 0;
        int point2X = 0;

        if (event.getPointerCount() == 2) {
            point1X = (int) event.getX(0);
            point2X = (int) event.getX(1);
        }
        int nightAreaRight = mTrendView.getNightAreaRightXCord();
        if (point1X < nightAreaRight && point2X < nightAreaRight) {
            PbLog.d("isPintchInNightArea", "pintch in night area "
                    + " x0:" + point1X + " x1:" + point2X + "  night x:" + nightAreaRight);
            return true;
        }

        return false;
    }

    /**
     * Zoom in changes mode 1 or 2 to 0 and returns false if the mode is anything else. Zoom out
     * from 0, when the view has night lines, sets 2 if the last record falls in night hours and 1
     * otherwise. Other zoom-out cases change nothing but still return true. Non-futures stocks
     * return false, so processPinching takes its generic path.
     */
    protected boolean processOneDayPintching(boolean IsZoomIn, MotionEvent event) {
        if (!isFuturesStock()) {
            return false;
        }

        if (IsZoomIn) {
            if (mNightMode != 1 && mNightMode != 2) {
                return false;
            }
            mNightMode = 0;
        } else if (mNightMode == 0 && mTrendView.getNightLineNum() > 0) {
            if (isNightTrading()) {
                mNightMode = 2;
            } else {
                mNightMode = 1;
            }
        }

        return true;
    }

    /**
     * Uses only the hour of the last record. The OR makes the window wrap past midnight: hours at
     * or after the start, and hours at or before the end, both count.
     */
    private boolean isNightTrading() {
        if (mTrendData.getTrendData() == null || mTrendData.getTrendData().size() <= 0) {
            return false;
        }

        int length = mTrendData.getTrendData().size();
        int hour = PbViewTools.getHourTime(mTrendData.getTrendData().get(length - 1).time);

        if ((hour >= PbFFConstants.getNightMarketStartTime()) || hour <= PbFFConstants.getNightMarketEndTime()) {
            return true;
        }

        return false;
    }

    /**
     * The name is kept as is: it is true when the fingers move closer by more than the pinch
     * distance. Example: start 300, current 240 and threshold 40 give -60 < -40, so it is true.
     */
    protected boolean isZoomIn() {
        return (mPinchCurDistance - mPinchStartDistance) < (PbFFConstants.getPinDistance(getContext()) * -1);
    }

    /**
     * True when the fingers spread apart by more than the pinch threshold; for example, 300
     * growing to 350 with a threshold of 40.
     */
    protected boolean isZoomOut() {
        return (mPinchCurDistance - mPinchStartDistance) > PbFFConstants.getPinDistance(getContext());
    }

    /**
     * 做放大缩小操作
     */
    protected boolean processPinching(boolean isZoomIn, MotionEvent event) {
        if (isInPintch()) {
            return true;
        }

        mIsPinching = true;
        int draw_day = getDrawDay();
        if (draw_day == 1) { //一日图的处理
            if (processOneDayPintching(isZoomIn, event)) {
                mCallBackListener.pinchGestureCallBack(true, isZoomIn);
                mTrendView.updateData();
                return true;
            }

        }

        mNightMode = 0; //清除夜间模式标志
        mCallBackListener.pinchGestureCallBack(false, isZoomIn);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Handler touch event
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                PbLog.e("PbGesture", "ACTION_DOWN");
                // The view's check hooks get first refusal on each event. Returning true here also
                // skips the gesture detector for that event.
                if (mTrendView.checkDown(event, null)) {
                    return true;
                }
                // A new finger-down while in long press keeps moving the held line relative to its
                // point, instead of starting a fresh gesture.
                if (isInLongPressMode()) {
                    setMotionOffset(event);
                    offsetEventByMotion(event);
                    moveLineToEvent(event);
                } else {
                    mTouchMode = 3;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                PbLog.e("PbGesture", "ACTION_MOVE");
                if (mTrendView.checkMove(event, null)) {
                    // Stops parent views from taking over the move while the view is handling it.
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                } else if (isInLongPressMode()) {
                    PbLog.d("PbLineTrade", " trendline in long press mode ");

                    requestDisallowInterceptTouchEvent(true);
                    offsetEventByMotion(event);
                    moveLineToEvent(event);
                } else if (mTouchMode == 1) {
                    requestDisallowInterceptTouchEvent(true);
                    PbLog.d("PbLineTrade", " trendline in touch mode zoom ");
                    // getPinchDistance reads pointer indices 0 and 1, so distances are only
                    // measured with at least two pointers.
                    if (event.getPointerCount() > 1) {
                        mPinchCurDistance = getPinchDistance(event);
                        if (isZoomIn()) {
                            return processPinching(true, event);
                        }

                        if (isZoomOut()) {
                            return processPinching(false, event);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                PbLog.e("PbGesture", "ACTION_UP");
                // Ending a pinch returns before the gesture detector sees the event, so the lift
                // is not also treated as a tap.
                mIsPinching = false;
                if (mTouchMode == 1) {
                    mTouchMode = -1;
                    return true;
                }
                if (mTrendView.checkUp(event, null)) {
                    return true;
                }
                // Stores the shifted release point so that the next finger-down measures its
                // offset from where the line was left.
                if (isInLongPressMode()) {
                    setFirstPointInLongPress(offsetEventByMotion(event));
                }
                onActionUp();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                PbLog.e("PbGesture", "ACTION_POINTER_DOWN");
                mIsPinching = false;

                if (mTrendView.checkPointDown(event)) {
                    return true;
                }

                // Starting a pinch needs a listener, because processPinching calls it
                // unconditionally.
                if (mTouchMode != 2 && mCallBackListener != null) {
                    mTouchMode = 1;
                    mPinchStartDistance = getPinchDistance(event);
                    PbLog.e("PINDIS", "mDis_origin:" + mPinchStartDistance);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                PbLog.e("PbGesture", "ACTION_POINTER_UP");
                if (mTrendView.checkPointUp(event)) {
                    return true;
                }
                break;
            default:
                break;
        }

        // Every event not consumed above reaches the detector, including those in long-press mode,
        // so taps can still end long press.
        return mGestureDetector.onTouchEvent(event);
    }

    private void setFirstPointInLongPress(MotionEvent event) {
        setLongPressPoint(event.getX(), event.getY());
    }

    /**
     * The view clamps the coordinates, so the stored point always stays inside its touchable area.
     */
    private void setLongPressPoint(float x, float y) {
        float enableX = mTrendView.getTouchEnableX(x);
        float enableY = mTrendView.getTouchEnableY(y);
        mLongPressPoint.set(enableX, enableY);
    }

    /**
     * Offsets are truncated to whole pixels. With the (-1, -1) marker they are zero, so the first
     * press acts at the finger itself.
     */
    private void setMotionOffset(MotionEvent event) {
        if (mLongPressPoint.x == -1.0f) {
            mMotionOffsetX = 0;
            mMotionOffsetY = 0;
        } else {
            mMotionOffsetX = (int) (event.getX() - mLongPressPoint.x);
            mMotionOffsetY = (int) (event.getY() - mLongPressPoint.y);
        }
    }

    /**
     * Shifts the caller's event in place and returns the same object.
     */
    private MotionEvent offsetEventByMotion(MotionEvent event) {
        event.offsetLocation(-mMotionOffsetX, -mMotionOffsetY);
        return event;
    }

    private void resetLongPressPoint() {
        mLongPressPoint.set(-1.0f, -1.0f);
        mMotionOffsetX = 0;
        mMotionOffsetY = 0;
    }

    /**
     * Acts only on down events; onSingleTapConfirmed passes the down event of the tap.
     */
    public void onTapped(MotionEvent event) {
        PbLog.d("PbFFTrendFrame",
                "------------------onTouchLine------------------" + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PbLog.d("PbGesture", " onTapped ");
            mTrendView.onTouchArea(event);
            exitLongPressMode();
        }
    }

    /********************************Utility Tools*******************************/
    public boolean isInPintch() {
        return mIsPinching;
    }

    public boolean isZoomMode() {
        return (mTouchMode == 1);
    }

    public float[] getPriceRange() {
        return mTrendView.getPriceRange();
    }

    public int getCycle() {
        return 1000;
    }

    /**
     * Evaluated once, from initView inside the constructor, so its answer at construction decides
     * whether the button is added.
     */
    protected boolean needSwitchButton() {
        if (!mPortrait) {
            return false;
        }
        if (isForTrade()) { //交易页，不显示横屏
            return false;
        }
        return !mNoSwitchButton;
    }

    public void setNoSwitchButton(boolean mNoSwitchButton) {
        this.mNoSwitchButton = mNoSwitchButton;
    }

    /**
     * Turning touch off removes this listener entirely, so no gestures or pinches are tracked
     * until it is turned back on.
     */
    public void setTouchEnable(boolean touchable) {
        if (!touchable) {
            setClickable(false);
            setOnTouchListener(null);
        } else {
            setClickable(true);
            setOnTouchListener(this);
        }
    }

    public boolean isInLongPressMode() {
        return (mTouchMode == 2);
    }

    /**
     * Always returns true so that onSingleTapConfirmed can return its result as "consumed".
     */
    public boolean exitLongPressMode() {
        if (isInfoPoped()) {
            mInfoPopWindow.dismiss();
        }
        mTouchMode = -1;
        resetLongPressPoint();
        if (mTrendView != null) {
            mTrendView.invalidate();
        }
        return true;
    }

    public void onVolumeUp() {
        moveLineByStep(true);
    }

    public void onVolumeDown() {
        moveLineByStep(false);
    }

    /**
     * backward=true adds one step width, so volume-up moves the line right. Example: x=100 with a
     * step of 5 gives 105. Moves past the view's left or right limit are dropped. The line is
     * drawn first and the point stored after.
     */
    private void moveLineByStep(boolean backward) {
        float factor;
        if (backward) {
            factor = 1;
        } else {
            factor = -1;
        }
        float newEventX = mLongPressPoint.x + factor * getStep();
        if (newEventX < mTrendView.getLimitLeft()) {
            return;
        } else if (newEventX > mTrendView.getLimitRight()) {
            return;
        }

        onMoveLine(newEventX, mLongPressPoint.y);
        setLongPressPoint(newEventX, mLongPressPoint.y);
    }

    protected float getStep() {
        return mTrendView.getStepWidth();
    }

    public void addDrawingView(PbLineDrawImpl controller) {

    }

    public void removeDrawingView(PbLineDrawImpl controller) {

    }

    private boolean moveLineToEvent(MotionEvent event) {
        return mTrendView.onMoveLine(event.getX(), event.getY(), getPopInterface());
    }

    /**
     * Protected counterpart of moveLineToEvent that takes raw coordinates; moveLineByStep uses it
     * for volume-key moves.
     */
    protected boolean onMoveLine(float eventX, float eventY) {
        return mTrendView.onMoveLine(eventX, eventY, getPopInterface());
    }

    /**
     * Creates the popup on first use and reuses it afterwards, so mInfoPopWindow stays null until
     * the line is first moved.
     */
    private IPPopWindow getPopInterface() {
        if (mInfoPopWindow == null) {
            mInfoPopWindow = new PbTrendPopWindow(this);
        }
        return mInfoPopWindow;
    }

    @Override
    public void onThemeChanged() {
        if (null != mTrendView) {
            inValidateAllViews();
        }
    }

    public void onActionUp() {

    }

    /**
     * Closes the info popup and clears long-press state before the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        exitLongPressMode();
        super.onDetachedFromWindow();
    }

    protected void fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    }

    /**
     * Long-press mode is entered only if the view reports that it moved the line.
     */
    protected boolean longPress(MotionEvent event) {
        return moveLineToEvent(event);
    }

    /**
     * The preference defaults to true, so double taps notify the listener unless the setting is
     * turned off.
     */
    protected void doubleTap() {
        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_DOUBLETAP_CHANGE_LANDSCAPE", true)) {
            if (mCallBackListener != null) {
                mCallBackListener.callbackDoubleClick();
            }
        }
    }

    /**
     * Returns false without acting when the frame is already on the detail page. Otherwise the
     * stock record must not be null; its market, code and group flag are sent with two flags set
     * to "1" through PbUIManager.
     */
    protected boolean jumpToStockDetail() {
        if (mTrendView.mbIsFromTrendDetailPage) {
            return false;
        }
        PbStockRecord stockRecord = mTrendData.getStockRecord();
        Intent intent = new Intent();
        intent.putExtra("market", stockRecord.MarketID);
        intent.putExtra("code", stockRecord.ContractID);
        intent.putExtra("groupflag", stockRecord.GroupFlag);
        intent.putExtra("hideflag", "1");
        intent.putExtra("langflag", "1");
        PbUICommand uiCommand = new PbUICommand(801001, mTrendData.getActivityContext(), intent, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
        return true;
    }

    private void onSwitchButtonClick() {
        if (mCallBackListener != null) {
            mCallBackListener.callbackSwitchClick();
        }
    }

    /**
     * Reuses two PointF objects across calls to avoid allocating on every move; the event must
     * have at least two pointers.
     */
    private float getPinchDistance(MotionEvent event) {
        if (mPinchPoint1 == null) {
            mPinchPoint1 = new PointF();
        }
        mPinchPoint1.set(event.getX(0), event.getY(0));

        if (mPinchPoint2 == null) {
            mPinchPoint2 = new PointF();
        }
        mPinchPoint2.set(event.getX(1), event.getY(1));
        return PbViewTools.getDistanceOf2p(mPinchPoint1, mPinchPoint2);
    }

    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * isBlockPop lets subclasses stop the crosshair from appearing.
         */
        @Override
        public void onLongPress(MotionEvent event) {
            PbLog.e("PbGesture", "GES_ON_LONG_PRESS");
            if (isBlockPop()) {
                return;
            }
            if (PbFFTrendFrame.this.longPress(event)) {
                mTouchMode = 2;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            PbFFTrendFrame.this.fling(e1, e2, velocityX, velocityY);
            PbLog.e("PbGesture", "GES_onFling");
            return false;
        }

        //Open landscape Interface
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            PbLog.e("PbGesture", "GES_onDoubleTap");
            if (PbFFTrendFrame.this.mTrendData.getStockRecord() == null) {
                return true;
            }
            exitLongPressMode();
            PbFFTrendFrame.this.doubleTap();
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            PbLog.e("PbGesture", "GES_onSingleTapConfirmed");
            if (isInLongPressMode()) {
                return exitLongPressMode();
            }
            onTapped(event);
            return false;
        }
    }

    protected boolean isBlockPop() {
        return false;
    }

    protected boolean isOption() {
        return true;
    }

    protected boolean isDrawingLine() {
        return false;
    }

    protected boolean isForTrade() {
        return false;
    }

    /**
     * Carries only nightMode between orientations through the Bundle entry named by getBundleKey.
     */
    class TrendState implements Serializable {
        int nightMode;
    }

    /**
     * Gives the view live reads of the info popup state and the frame's current mNightMode.
     */
    class TrendEventImpl implements IPTouchEvent {
        @Override
        public boolean isPopWindowShown() {
            return isInfoPoped();
        }

        @Override
        public int getNightMode() {
            return mNightMode;
        }
    }
}
