/*
 * Hosts a K-line chart view inside a RelativeLayout, together with an optional countdown label and
 * a portrait-only landscape-switch button, and turns touch input into scrolling, pinch zooming,
 * long-press crosshair tracking and taps. onTouch handles raw actions first and gives the chart
 * view first refusal through its check methods. Any event it does not consume goes to a
 * GestureDetector, whose listener drives scrolling, fling animation, long press and taps. The
 * touchMode field is shared by both paths and records the active gesture. Paging, landscape and
 * double-tap requests go to a PbKLineGestureOperationListener, and orientation state travels as a
 * serializable KlineState that is applied again on the next updateAllView.
 */
package com.galrero.pbmobile.customui.render.klineview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoDismissDialog;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbIndexSelectionPanel;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.render.IPMagnifierTouchEvent;
import com.galrero.pbmobile.customui.render.IPPopWindow;
import com.galrero.pbmobile.customui.render.IPTouchEvent;
import com.galrero.pbmobile.customui.render.IPTrendHistoryEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbOnStockChange;
import com.galrero.pbmobile.customui.render.PbSwitchStateInterface;
import com.galrero.pbmobile.customui.render.index.IPAbsIndexData;
import com.galrero.pbmobile.customui.render.line.view.PbLineDrawImpl;
import com.galrero.pbmobile.stockdetail.PbOptionChangeGestureListener;
import com.galrero.pbmobile.stockdetail.strategy.IPSignalData;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.pbmobile.stockdetail.util.PbScrollAnimation;
import com.galrero.pbmobile.stockdetail.util.PbTJDDataInterface;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.io.Serializable;
import java.util.ArrayList;

public class PbFFKLineFrame extends FrameLayout implements View.OnTouchListener,
        PbOnStockChange, PbSwitchStateInterface, PbOnThemeChangedListener {
    public static final String TAG = PbFFKLineFrame.class.getSimpleName();

    /**
     * Gets every event that onTouch does not consume itself; it is built in initData through
     * getGestureDetector, so a subclass can supply its own listener.
     */
    private GestureDetector gestureDetector;
    /**
     * Chart view returned by createKlineView. Most methods here dereference it without a null
     * check, so they need initView to have run first.
     */
    PbFFKLineView klineView;
    DisplayMetrics displayMetrics;
    /**
     * A new popup is built on each sub-index name click; while it is showing,
     * disableContractChange reports true.
     */
    PopupWindow indexPopWindow;
    Activity activity;
    IPTouchEvent touchEvent;
    IPKlineData kLineData;
    /**
     * Set when a second finger goes down. It is cleared only by resetPinchFlag, one second after
     * an ACTION_UP reaches processPinching, so any ACTION_UP inside that window is consumed as
     * part of the pinch.
     */
    boolean inPinch = false;
    /**
     * Chooses where the countdown appears: false lets the chart view draw it, true uses the
     * countDownText label that ensureCountDownView creates.
     */
    boolean countDownOverlay = false;
    PbTextView countDownText;
    PbScrollAnimation scrollAnimation;
    /**
     * State received from the other orientation in onSwitchOver; applyPendingKLineState retries it
     * on each update until the chart reports that it reached the saved bar.
     */
    KlineState switchState;
    private PbImageView switchButton;
    protected RelativeLayout horizontalLayout;

    /**
     * Last crosshair anchor in chart coordinates. (-1,-1) after resetMotionOffset means no anchor
     * is stored; a new PointF starts at (0,0) until the first reset.
     */
    PointF motionOffset = new PointF();
    /**
     * Shift between a new touch-down and the stored anchor. It is subtracted from later events so
     * the crosshair continues from where it was instead of jumping under the finger.
     */
    float motionOffsetX;
    float motionOffsetY;
    /**
     * Set on every pinch scale step and cleared by onZoomStop, or by the next onTapped, which then
     * ignores that one tap.
     */
    boolean tapConsumed;
    boolean inHistoryMode;
    IPPopWindow popWindow;
    IPMagnifierTouchEvent magnifierTouchEvent;
    IPTrendHistoryEvent trendHistoryEvent;
    boolean portrait;
    Handler toastHandler;
    // -1: idle, 1: zoom, 2: long press, 3: scroll
    private int touchMode;
    /**
     * pinchStartDistance and pinchStartKLineDistance are captured at second-finger down;
     * pinchDistance holds the current finger spacing during the move.
     */
    private float pinchDistance;
    private float pinchStartDistance;
    private float pinchStartKLineDistance;
    /**
     * Refreshed on every fling animation frame; isFling treats a tap within 1000 ms of it as part
     * of the fling.
     */
    private long lastFlingTime;

    /**
     * May be null; every use below checks for null first.
     */
    private PbKLineGestureOperationListener gestureOperationListener;

    /**
     * initData must run before initView, because createKlineView reads the kLineData and
     * touchEvent that initData stores.
     */
    public PbFFKLineFrame(Context context, IPKlineData klineData, boolean portrait) {
        super(context);
        this.portrait = portrait;
        initData(context, klineData);
        initView(context);
        setTouchEnable(true);
    }

    /**
     * Defaults to portrait, which also makes needSwitchButton true.
     */
    public PbFFKLineFrame(Context context, IPKlineData iKlineData) {
        this(context, iKlineData, true);
    }

    protected void initData(Context context, IPKlineData kLineData) {
        this.kLineData = kLineData;
        displayMetrics = PbViewTools.getScreenSize(getContext());
        touchEvent = createTouchEvent();
        gestureDetector = getGestureDetector(context);

        // The info pop window is created up front so isInfoPoped has a target; its trend-history
        // action leads to enterTrendHistoryMode.
        popWindow = new IPKLinePopWindow(this, portrait);
        ((IPKLinePopWindow) popWindow).setOpenTrendHistory(this::onTrendHistoryClick);
    }

    private void onTrendHistoryClick(View v) {
        enterTrendHistoryMode();
    }

    public void switchIPData(IPKlineData kLineData) {
        // An equal data object is ignored, so the chart view keeps the instance it already has;
        // the current kLineData is expected to be non-null.
        if (this.kLineData.equals(kLineData)) {
            return;
        }
        this.kLineData = kLineData;
        if (klineView != null) {
            klineView.switchIPData(kLineData);
        }
    }

    private IPTouchEvent createTouchEvent() {
        // Lets the chart view ask whether the info pop window is showing; night mode is reported
        // as 0.
        return new IPTouchEvent() {
            @Override
            public boolean isPopWindowShown() {
                return isInfoPoped();
            }

            @Override
            public int getNightMode() {
                return 0;
            }
        };
    }

    public void setGestureOperationListener(PbKLineGestureOperationListener listener) {
        gestureOperationListener = listener;
    }

    public void setSwitchButtClickListener(OnClickListener listener) {
        if (switchButton != null) {
            switchButton.setOnClickListener(listener);
        }
    }

    /**
     * The path depends on countDownOverlay. Without the overlay, the text goes to the chart view,
     * which draws it and is invalidated. With the overlay, the chart view is told not to draw it,
     * and the label is sized and placed above the chart's draw frame. An empty string hides the
     * label, which is how resetKLineParam clears it.
     */
    public void showCountdown(String text) {
        if (klineView != null) {
            PbLog.d("COUNTDOWN", " kline frame show count down String:" + text);
            klineView.setCountDownText(text);
            klineView.setDrawCountDown(!countDownOverlay);
            if (!countDownOverlay) {
                klineView.invalidate();
            }
        }
        if (countDownOverlay && countDownText != null) {
            if (TextUtils.isEmpty(text)) {
                countDownText.setVisibility(INVISIBLE);
            } else {
                countDownText.setVisibility(VISIBLE);
                RelativeLayout.LayoutParams countLp = (RelativeLayout.LayoutParams) countDownText.getLayoutParams();
                // The label's bottom meets the draw frame's top: for example, a frame top of 60 px
                // and a text height of 16 px give a top margin of 44 px.
                int topMargin = (int) (klineView.getDrawFrameTopMargin() - klineView.getCountDownTextHeight());
                countLp.width = klineView.getCountDownTextWidth();
                countLp.setMargins(0, topMargin, klineView.getDrawFrameRightMargin(), 0);
                countDownText.setLayoutParams(countLp);
                countDownText.setText(text);
            }
        }
    }

    public void onRightViewOpen(boolean open) {
        // Forwards the right-panel open flag so the chart can adjust its right margin.
        klineView.clearRightMargin(open);
    }

    public int getCycle() {
        return kLineData.getCycle();
    }

    public void resetLandSubViewShow(boolean show) {
        if (klineView != null) {
            klineView.resetLandSubViewShow(show);
        }
    }

    public void setActivityContext(Activity activity) {
        this.activity = activity;
    }

    public void resetSubViewNum(int num) {
        // A count outside 0 to the maximum sub-view count is ignored without effect.
        if (num > PbFFConstants.getMaxSubViewNum() || num < 0) {
            return;
        }
        if (klineView != null) {
            klineView.resetSubViewNum(num);
        }
        // Repositioning is deferred 100 ms through the view's message queue instead of running at
        // once, because setButtonY reads the sub-view positions from the chart.
        postDelayed(this::layoutSwitchButton, 100);
    }

    private void layoutSwitchButton() {
        setButtonY();
    }

    public void setTouchEnable(boolean touchEnable) {
        // Clickability is toggled together with the listener; see onDown for why the frame must
        // stay clickable.
        if (touchEnable) {
            PbFFKLineFrame.this.setClickable(true);
            PbFFKLineFrame.this.setOnTouchListener(this);
        } else {
            PbFFKLineFrame.this.setClickable(false);
            PbFFKLineFrame.this.setOnTouchListener(null);
        }
    }

    protected void initView(Context context) {
        klineView = createKlineView(context);
        // These LinearLayout params are replaced with RelativeLayout params in addViewToFrame.
        LinearLayout.LayoutParams klineViewLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        klineView.setLayoutParams(klineViewLp);

        setNameIndexClickListener();

        // The wrapping layout must exist before ensureCountDownView adds the label to it, and the
        // chart's id used by the switch button is assigned in addViewToFrame.
        addViewToFrame();
        ensureCountDownView();
        addSwitchButton(horizontalLayout, klineView.getId());
    }

    private void onSubIndexNameClick(int subViewTag, int indexNameTag, IPAbsIndexData data) {
        showIndexPopWindow(subViewTag, indexNameTag, data);
    }

    protected void setNameIndexClickListener() {
        // A click on a sub-chart's index name opens the selection panel for that sub-chart's index
        // data.
        klineView.setSubIndexNameClickListener((subViewTag, indexNameTag, data) -> {
            onSubIndexNameClick(subViewTag, indexNameTag, data);
        });
     }

    public Rect getSubTitleRect(int index) {
        return klineView.getSubTitleRect(index);
    }

    public Rect getSubViewRect(int index) {
        return klineView.getSubViewRect(index);
    }

    /**
     * The chart gets a fixed resource id so the switch button can align to its end; the wrapping
     * RelativeLayout is the parent for the overlay label and the button.
     */
    protected void addViewToFrame() {
        RelativeLayout.LayoutParams mainViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        klineView.setId(R.id.detail_kline_view_id);
        mainViewLp.addRule(RelativeLayout.ALIGN_PARENT_START);
        klineView.setLayoutParams(mainViewLp);

        horizontalLayout = new RelativeLayout(getContext());
        horizontalLayout.addView(klineView);
        addView(horizontalLayout);
    }

    /**
     * Runs only once in effect: it returns when the overlay is off or the label already exists.
     * The label starts at 40x16 dp in the top-right corner and invisible, and showCountdown later
     * resizes and moves it.
     */
    private void ensureCountDownView() {
        if (!countDownOverlay) {
            return;
        }
        if (countDownText != null) {
            return;
        }
        countDownText = new PbTextView(getContext());
        countDownText.setTextSize(11.0f);
        countDownText.setPbTextColor("c_21_1");
        countDownText.setBgColor("c_24_12");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(PbViewTools.dip2px(40f),
                PbViewTools.dip2px(16f));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        countDownText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        countDownText.setLayoutParams(lp);
        countDownText.setVisibility(INVISIBLE);
        horizontalLayout.addView(countDownText);
    }

    protected void addSwitchButton(ViewGroup parent, int id) {
        // The button is added only when needSwitchButton is true (portrait by default), and only
        // after a 100 ms delay, so switchButton stays null until then.
        if (needSwitchButton()) {
            postDelayed(() -> addSwitchButtonView(id, parent), 100);
        }
    }

    private void addSwitchButtonView(int id, ViewGroup parent) {
        switchButton = new PbImageView(getContext());
        switchButton.setImageResource("pb_detail_switch_land");
        switchButton.setId(R.id.trend_switch_btn);
        RelativeLayout.LayoutParams switchLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int top = PbViewTools.dip2px(getContext(), 2.0f);
        int bottom = PbViewTools.dip2px(getContext(), 16.0f);
        // Padding is left 16 dp, top 2 dp, right 2 dp, bottom 16 dp: the variable named bottom
        // holds the 16 dp value used for both left and bottom.
        switchButton.setPadding(bottom
                , top, top, bottom);
        // Horizontal placement comes from aligning with the chart's end; the vertical position is
        // set afterwards through margins in setButtonY.
        switchLp.addRule(RelativeLayout.ALIGN_END, id);
        parent.addView(switchButton, switchLp);

        switchButton.setVisibility(View.VISIBLE);
        switchButton.setOnClickListener(this::onSwitchButtonClick);
        setButtonY();
    }

    private void onSwitchButtonClick(View v) {
        requestLandscapeSwitch();
    }

    /**
     * With sub-views, the button sits 2 dp above the last sub-view's top: for example, sub-view
     * top 800, image height 40 and 2 dp = 6 px give 754. With no sub-views, it sits 100 dp above
     * the main chart's bottom. The method does nothing until the button exists.
     */
    protected void setButtonY() {
        int top;
        if (switchButton == null || klineView == null) {
            return;
        }
        int addHeight = PbViewTools.dip2px(getContext(), 2.0f);
        if (klineView.getSubViewSize() > 0) {
            top = klineView.getLastSubView().top -
                    switchButton.getDrawable().getIntrinsicHeight() - addHeight;
        } else {
            int klineViewTop = klineView.getBottomOfMain();
            top = klineViewTop - PbViewTools.dip2px(getContext(), 100f);
        }
        PbLog.d("BUTTONTOPY", " set button top:" + top + " get subview size:" + klineView.getSubViewSize());
        setSwitchButtonMargin(0, top);
    }

    /**
     * The left argument is not applied; the right margin is fixed at 4 dp.
     */
    private void setSwitchButtonMargin(int left, int top) {
        int right = PbViewTools.dip2px(getContext(), 4.0f);
        RelativeLayout.LayoutParams switchLp = (RelativeLayout.LayoutParams) switchButton.getLayoutParams();
        switchLp.setMargins(0, top, right, 0);
        switchButton.setLayoutParams(switchLp);
    }

    protected PbFFKLineView createKlineView(Context context) {
        // Portrait uses PbFFKLineView; otherwise the landscape subclass is built with the same
        // data and touch event.
        if (isPortrait()) {
            return new PbFFKLineView(context, kLineData, touchEvent);
        }
        return new PbFFKLineViewForLand(context, kLineData, touchEvent);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving long-press mode on detach dismisses the info pop window and quits trend-history
        // mode before the view goes away.
        exitLongPressMode();
        super.onDetachedFromWindow();
    }

    public boolean isZoomMode() {
        return touchMode == 1;
    }

    protected boolean needSwitchButton() {
        return portrait;
    }

    protected boolean isPortrait() {
        return portrait;
    }

    /**
     * Each call builds a new panel and popup. The popup is full width, takes its height from the
     * panel, and opens at the bottom of this frame's window. The transparent background together
     * with outside touchability lets a tap outside dismiss it.
     */
    private void showIndexPopWindow(int viewID, int IndexID, IPAbsIndexData data) {
        PbIndexSelectionPanel indexPanel = new PbIndexSelectionPanel(getContext(), data, isOption(), portrait);
        indexPanel.updateData();
        indexPanel.setViewOnClickListener(this::onIndexPanelClick);

        indexPopWindow = new PopupWindow(indexPanel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indexPopWindow.setHeight(indexPanel.getTotalHeight());
        // 弹出窗体可获取焦点
        indexPopWindow.setFocusable(true);
        // Dims the activity to 0.7 alpha while the panel is open, and onIndexPopDismiss restores
        // 1.0. This requires the activity to be a PbBaseActivity.
        if (activity != null)
            ((PbBaseActivity) activity).setBackgroundAlpha(0.7f);
        indexPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        indexPopWindow.setOutsideTouchable(true);
        indexPopWindow.setOnDismissListener(this::onIndexPopDismiss);
        indexPopWindow.setTouchable(true);
        indexPanel.setSelection(data.getIndexPosition());
        indexPopWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        klineView.setIndexPopWindowOnDismiss();
    }

    private void onIndexPanelClick(View v) {
        // Dismissing first also triggers onIndexPopDismiss, which restores the background alpha;
        // the index data is then recalculated for the new selection.
        disMissSubIndexPopWindow();
        klineView.reCalculateIndexData();
    }

    private void onIndexPopDismiss() {
        klineView.setIndexPopWindowOnDismiss();
        if (activity != null)
            ((PbBaseActivity) activity).setBackgroundAlpha(1f);
    }

    public void disMissSubIndexPopWindow() {
        if (indexPopWindow != null && indexPopWindow.isShowing()) {
            indexPopWindow.dismiss();
        }
    }

    /**
     * This setter and the three below hand their sources straight to the chart view, so initView
     * must have run.
     */
    public void setInjectorForTJD(PbTJDDataInterface injector) {
        klineView.setDataInjectorForTJD(injector);
    }

    public void setSignals(IPSignalData signalData) {
        klineView.setSignalData(signalData);
    }

    public void setDrawLines(IPDrawingLineData drawingLineData) {
        klineView.setDrawLineItems(drawingLineData);
    }

    public void setLineTradeSource(PbLineTradeDataInjector injector) {
        klineView.setIpLineTrade(injector);
    }

    public void setMagnifierTouchEvent(IPMagnifierTouchEvent touchEvent) {
        this.magnifierTouchEvent = touchEvent;
    }

    public void setTrendHistoryTouchEvent(IPTrendHistoryEvent event) {
        this.trendHistoryEvent = event;
    }

    /**
     * When the info pop is showing, updatePopWindow is called; otherwise the chart is only
     * invalidated.
     */
    protected void inValidateAllViews() {
        if (isInfoPoped()) {
            klineView.updatePopWindow(popWindow);
        } else {
            klineView.invalidate();
        }
    }

    /**
     * The order is: pending orientation state, then the chart's data refresh, then the pop window
     * refresh if it is showing.
     */
    public void updateAllView() {
        applyPendingKLineState();
        klineView.updateData();
        updatePopWindowIfPopped();
    }

    /**
     * Runs on every update until goToKline succeeds. If fewer records are loaded than the other
     * orientation had, more are requested first: for example, klineNum 300 with 200 loaded calls
     * requestMore on each update until the saved bar is reached.
     */
    private void applyPendingKLineState() {
        if (switchState == null) {
            return;
        }
        if (switchState.applied) return;
        if (kLineData != null && kLineData.getKLineRecords() != null && kLineData.getKLineRecords().size() < switchState.klineNum) {
            if (gestureOperationListener != null) {
                gestureOperationListener.requestMore();
            }
        }
        if (klineView.goToKline(switchState.currentDate, switchState.currentTime)) {
            switchState.applied = true;
        }
    }

    @Deprecated
    public void updateData() {
        updateAllView();
    }

    private void updatePopWindowIfPopped() {
        if (isInfoPoped()) {
            klineView.updatePopWindow(popWindow);
        }
    }

    public void invalidateEntrustLine() {
        inValidateAllViews();
    }

    public float[] getPriceRange() {
        return klineView.getPriceRange();
    }

    public boolean isInfoPoped() {
        if (popWindow == null) return false;
        return popWindow.isPopped();
    }

    public void setStartIndexAdd(int addNum) {
        klineView.setStartIndexAdd(addNum);
    }

    /**
     * With needReset, the chart parameters are reset and any fling animation is stopped; the
     * countdown is cleared in every case through an empty string.
     */
    public void resetKLineParam(boolean needReset) {
        PbLog.i("KLineView", "resetKLineParam");
        if (needReset) {
            klineView.resetParam();
            stopAnimation();
        }
        showCountdown("");
    }

    /**
     * Contract switching is blocked while zooming, during the pinch window, in long press, or
     * while the index panel is showing.
     */
    public boolean disableContractChange() {
        boolean subIndexPopped = indexPopWindow != null && indexPopWindow.isShowing();
        return isZoomMode() || isInPintch() || isInLongPressMode()||subIndexPopped;
    }

    /**
     * Returns null when there is no data or the list is empty; the record list itself is assumed
     * to be non-null.
     */
    @Deprecated
    public PbKLineRecord getFirstKLine() {
        if (kLineData != null) {
            if (kLineData.getKLineRecords().size() > 0) {
                return kLineData.getKLineRecords().get(0);
            }
        }
        return null;
    }

    /**
     * Reads pointer indices 0 and 1, so it needs at least two pointers in the event.
     */
    private float getPinchDistance(MotionEvent ev) {
        PointF p1 = new PointF();
        p1.set(ev.getX(0), ev.getY(0));
        PointF p2 = new PointF();
        p2.set(ev.getX(1), ev.getY(1));
        return PbViewTools.getDistanceOf2p(p1, p2);
    }

    /**
     * Pixel span of the visible bars: for example, 60 bars shown at a 12 px step give 720.
     */
    private float getLeftKLineDistance() {
        return klineView.m_iShowNum * klineView.getStepWidth();
    }

    /**
     * In each branch, the chart view's check method runs first; when it returns true, the event is
     * consumed there and the detector never sees it. Otherwise, handling falls through to the
     * gesture detector, whose result is returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PbLog.d("Motion", " PbFFKLineFrame. action:" + event.getActionMasked());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                PbLog.e("ACTION_FRAME", "ACTION_DOWN");
                if (klineView.checkDown(event, magnifierTouchEvent)) {
                    return true;
                }
                // A new finger down in long-press mode keeps the crosshair: the shift from the
                // stored anchor is recorded, the event is moved by it, and the history index is
                // synced.
                if (isInLongPressMode()) {
                    setMotionOffset(event);
                    onMoveLine(offsetEventLocation(event));
                    moveTrendHistoryIndex();
                } else {
                    // A down during a scroll stops the fling. If an animation still reports
                    // running, the down is consumed so the detector starts no new gesture.
                    if (touchMode == 3) {
                        stopAnimation();
                    }

                    if (scrollAnimation != null && scrollAnimation.isAnimRunning()) {
                        return true;
                    }
                    // Scroll mode is armed on every down outside long press, before any movement
                    // happens.
                    touchMode = 3;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                PbLog.e("ACTION_FRAME", "ACTION_POINTER_DOWN");
                if (klineView.checkPointDown(event)) {
                    return true;
                }
                // inPinch is set even in long press, but zoom mode and the baseline distances are
                // recorded only outside long press.
                inPinch = true;
                if (!isInLongPressMode()) {
                    touchMode = 1;
                    pinchStartDistance = getPinchDistance(event);
                    pinchStartKLineDistance = getLeftKLineDistance();
                    PbLog.e("PINDIS", "mDis_origin:" + pinchStartDistance);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                PbLog.e("ACTION_FRAME", "ACTION_MOVE");
                if (klineView.checkMove(event, magnifierTouchEvent)) {
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                if (touchMode == 1) {
                    // Zooming needs two pointers; a single-pointer move in zoom mode changes
                    // nothing.
                    if (event.getPointerCount() > 1) {
                        pinchDistance = getPinchDistance(event);
                        onPinchMove(event);
                    }
                } else if (isInLongPressMode()) {
                    requestDisallowInterceptTouchEvent(true);
                    // Long-press moves are shifted by the offset recorded at the last down, so the
                    // crosshair keeps its distance from the finger.
                    onMoveLine(offsetEventLocation(event));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                PbLog.e("ACTION_FRAME", "ACTION_POINTER_UP");
                if (klineView.checkPointUp(event)) {
                    return true;
                }
                // Lifting one pinch finger ends zoom mode at once; the remaining finger's later
                // ACTION_UP then goes to the inPinch branch.
                if (touchMode == 1) {
                    touchMode = -1;
                    onZoomStop();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                PbLog.e("ACTION_FRAME", "ACTION_UP");
                // This covers both the end of a pinch and any tap within the one-second reset
                // window.
                if (inPinch) {
                    processPinching();
                    return true;
                }
                if (klineView.checkUp(event, magnifierTouchEvent)) {
                    return true;
                }
                if (isInLongPressMode()) {
                    // The lift position becomes the new crosshair anchor, so the next down can
                    // continue from it.
                    setFirstPointInLongPress(offsetEventLocation(event));
                    moveTrendHistoryIndex();
                }
                onActionUp();
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    private void setFirstPointInLongPress(MotionEvent event) {
        // Stores the chart's adjusted coordinates for the point, not the raw event position.
        updateMotionOffset(event.getX(), event.getY());
    }

    protected boolean isZoomIn() {
        // The pinch must close by more than the threshold: with a 20 px threshold, a start of 300
        // and a current 270 give -30, which counts as zoom in.
        return pinchDistance - pinchStartDistance < PbFFConstants.getPinDistance(getContext()) * -1;
    }

    protected boolean isZoomOut() {
        return pinchDistance - pinchStartDistance > PbFFConstants.getPinDistance(getContext());
    }

    /**
     * If all the data now fits on screen, more is requested unless the listener reports the data
     * end. The pinch flag is cleared one second later.
     */
    protected void processPinching() {
        if (klineView.isZoomAllInScreen()) {
            if (gestureOperationListener != null) {
                if (!gestureOperationListener.isDataEnd()) {
                    PbLog.d(TAG, " processPinching:  requestMore");
                    gestureOperationListener.requestMore();
                }
            }
        }
        postDelayed(this::resetPinchFlag, 1000);
    }

    private void resetPinchFlag() {
        inPinch = false;
    }

    private void updateMotionOffset(float x, float y) {
        float xOffset = klineView.getTouchEnableX(x);
        float yOffset = klineView.getTouchEnableY(y);
        motionOffset.set(xOffset, yOffset);
    }

    /**
     * With no stored anchor, the shift is zero. Otherwise, the difference is truncated to int:
     * anchor x 200 and finger 260 give 60, so a later event at 280 is treated as 220.
     */
    private void setMotionOffset(MotionEvent event) {
        if (motionOffset.x == -1) {
            motionOffsetX = 0;
            motionOffsetY = 0;
        } else {
            motionOffsetX = (int) (event.getX() - motionOffset.x);
            motionOffsetY = (int) (event.getY() - motionOffset.y);
        }
    }

    private MotionEvent offsetEventLocation(MotionEvent event) {
        // The event is changed in place, so the shifted coordinates are also what the gesture
        // detector receives at the end of onTouch.
        event.offsetLocation(-motionOffsetX, -motionOffsetY);
        return event;
    }

    private void resetMotionOffset() {
        motionOffset.set(-1, -1);
        motionOffsetX = 0;
        motionOffsetY = 0;
    }

    private Handler getToastHandler() {
        // Created lazily on the calling thread's looper and reused for the auto-dismiss notice.
        if (toastHandler == null) {
            toastHandler = new Handler();
        }
        return toastHandler;
    }

    @Override
    public void onStockChange() {
        if (klineView != null) {
            klineView.onStockChanged();
        }
    }

    /**
     * Captures the date and time of the chart's current record and the loaded record count; with
     * no current record, every field stays 0.
     */
    @Override
    public Serializable getSwitchState() {
        KlineState state = new KlineState();
        PbKLineRecord kLine = klineView.getCurrentRecord();
        if (kLine != null) {
            state.currentDate = kLine.date;
            state.currentTime = kLine.time;
            if (kLineData.getKLineRecords() != null) {
                state.klineNum = kLineData.getKLineRecords().size();
            }
        }
        PbLog.d(TAG + "-landswitch-", " kline state:" + state.toString());
        return state;
    }

    @Override
    public Serializable onSwitchOver(Bundle bundle) {
        KlineState state;
        if (bundle != null) {
            state = (KlineState) bundle.getSerializable(getBundleKey());
            if (state != null) {
                switchState = state;
                boolean changed = klineView.setItemWidthIfChange();
                if (changed) {
                    updateAllView();
                    PbLog.d(TAG + "-landswitch-", " onSwitchOver item width changed.");
                }
            }
        } else {
            state = null;
        }
        return state;
    }

    /**
     * toLeftEnd means the finger moved right (onScroll's distanceX is negative). More data is
     * requested whenever paging is allowed and data remains, which can happen on each scroll
     * event. True is returned, stopping the scroll, only when the chart is already at its left
     * end.
     */
    private boolean checkScrollToLeftEnd(boolean toLeftEnd, boolean pageCanRequest) {
        if (toLeftEnd) {
            if (pageCanRequest && klineView.isPageCanRequest()) {
                if (gestureOperationListener != null) {
                    if (!gestureOperationListener.isDataEnd()) {
                        PbLog.d(TAG, " on scroll:  requestMore");
                        gestureOperationListener.requestMore();
                    }
                }
            }
            if (klineView.isLeftEnd()) {
                PbLog.d(TAG, " on scroll:  scroll to left end.");
                return true;
            }
        }
        return false;
    }

    /**
     * At the left end, a fling with the finger moving right is treated as stopped.
     */
    private boolean isScrollStoppedAtLeftEnd(boolean isToRightEnd) {
        if (klineView.isLeftEnd()) {
            return isToRightEnd;
        }
        return false;
    }

    /**
     * True only at the left end, with a rightward fling and the listener reporting no more data;
     * onFling then shows the all-loaded notice.
     */
    private boolean checkFlingDataEnd(boolean isToRightEnd) {
        if (klineView.isLeftEnd() && isToRightEnd) {
            if (gestureOperationListener != null && gestureOperationListener.isDataEnd()) {
                PbLog.d(TAG, " on scroll:  scroll to data end.");
                return true;
            }
        }
        return false;
    }

    @Override
    public String getBundleKey() {
        return "PbFFKLineFrame";
    }

    protected GestureDetector getGestureDetector(Context context) {
        return new GestureDetector(context, new PbGestureListener());
    }

    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning false makes onTouch return false for a plain down. The frame still gets the
         * rest of the gesture because it is clickable, so the View's own onTouchEvent consumes the
         * down.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            PbLog.e("ACTION_FRAME", "GES_ON_LONG_PRESS");
            // isBlockPop lets a subclass suppress long press; long-press mode starts only if the
            // chart accepted the crosshair position.
            if (isBlockPop()) {
                return;
            }
            if (longPress(e)) {
                touchMode = 2;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Vertical scrolls return false so the parent can scroll; horizontal scrolling is
            // handled only in scroll mode and when the horizontal component dominates.
            if (PbOptionChangeGestureListener.isVerticalScroll(e1, e2, distanceX, distanceY)) {
                return false;
            }

            if (touchMode == 3 && Math.abs(distanceX) > Math.abs(distanceY)) {
                //防止父控件拦截横向滑动事件
                requestDisallowInterceptTouchEvent(true);
                if (checkScrollToLeftEnd(distanceX < 0, true)) {
                    return true;
                }
                PbLog.d(TAG, "GES_onScroll. distance x:" + distanceX);
                onScrollLine(e2.getY(), distanceX, distanceY);
                return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (PbOptionChangeGestureListener.isVerticalFling(e1, e2, velocityX, velocityY)) {
                return false;
            }
            // The raw-X difference is positive when the finger moved right across the whole fling.
            float motionEvent = e2.getRawX() - e1.getRawX();
            PbLog.e(TAG, "GES_onFling. velocityx:" + velocityX + " motion event:" + motionEvent);
            if (checkFlingDataEnd(motionEvent > 0)) {
                PbAutoDismissDialog.autoDismiss(getContext(), "已加载全部", getToastHandler());
                return true;
            }
            // At the left end, a fling whose finger moved right is consumed without animation.
            if (isScrollStoppedAtLeftEnd(motionEvent > 0)) {
                return true;
            }
            // The velocity is converted to a travel distance, and an animation is started only
            // outside long press; false is returned in every animating case.
            float distance = PbScrollAnimation.velocityToDistance(velocityX);
            if (!isInLongPressMode()) {
                if (scrollAnimation == null) {
                    scrollAnimation = new PbScrollAnimation(this::onAnimationScroll);
                    scrollAnimation.setMinDistance(10);
                }
                scrollAnimation.startScrollAnimation((int) e2.getY(), (int) distance, 0, null);
                PbLog.e(TAG, "GES_onFling. start scroll animation." );
            }
            return false;
        }

        /**
         * Each frame refreshes lastFlingTime and stops the animation when it would push past the
         * left or right end, then scrolls by the frame's distance.
         */
        private void onAnimationScroll(int y, int distanceX, int distanceY) {
            PbLog.d(TAG, " PbScrollAnimation on scroll. distance x:" + distanceX + " is to left end:" + klineView.isLeftEnd());
            lastFlingTime = System.currentTimeMillis();
            if (klineView.isLeftEnd() && distanceX < 0) {
                scrollAnimation.stopScrollAnimation();
            } else if (klineView.isRightEnd() && distanceX > 0) {
                scrollAnimation.stopScrollAnimation();
            }
            onScrollLine(y, distanceX, 0);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            PbLog.e(TAG, "GES_onDoubleTap");
            // Leaving long press first means a double tap also dismisses the crosshair before the
            // preference-gated double-click is forwarded.
            exitLongPressMode();
            doubleTap();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PbLog.e(TAG, "GES_onSingleTapConfirmed");
            // In long press, a tap only exits it; taps within a second of the last fling frame are
            // swallowed.
            if (isInLongPressMode()) {
                return exitLongPressMode();
            }
            if (isFling()) {
                return true;
            }
            onTapped(e);
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

    }

    protected boolean isBlockPop() {
        return false;
    }

    protected boolean isDrawingLine() {
        return false;
    }

    /**
     * Reports true, which is passed to the index panel as its option flag.
     */
    protected boolean isOption() {
        return true;
    }

    protected boolean isFling() {
        return System.currentTimeMillis() - lastFlingTime < 1000;
    }

    public void onTapped(MotionEvent e) {
        PbLog.d(TAG, "------------------onTouchLine------------------" + e.getAction());
        // onSingleTapConfirmed passes the gesture's down event, so this check passes for taps
        // routed from there. After a pinch, tapConsumed makes the next tap do nothing.
        if (e.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        if (tapConsumed) {
            tapConsumed = false;
            return;
        }
        if (!isDrawingLine()) {
            klineView.onTouchArea(e);
        }
        exitLongPressMode();
    }

    /**
     * Always returns true, which onSingleTapConfirmed passes back. Resetting the anchor to (-1,-1)
     * means the next long-press down starts with no shift.
     */
    public boolean exitLongPressMode() {
        if (isInfoPoped()) {
            popWindow.dismiss();
        }
        touchMode = -1;

        //退出历史分时模式
        if (this.trendHistoryEvent != null) {
            inHistoryMode = false;
            trendHistoryEvent.quitHistoryMode();
        }
        resetMotionOffset();
        klineView.invalidate();
        return true;
    }

    public void onActionUp() {
    }

    public void onZoomStop() {
        // Clearing tapConsumed here keeps a pinch that ended through a pointer-up from eating the
        // next tap.
        klineView.onZoomStopped();
        tapConsumed = false;
    }

    public boolean onMoveLine(MotionEvent detailEvent) {
        return klineView.onMoveLine(detailEvent.getX(), detailEvent.getY(), getPopInterface());
    }

    protected boolean onMoveLine(float x, float y) {
        return klineView.onMoveLine(x, y, getPopInterface());
    }

    /**
     * Recreates the pop window if it was cleared, so crosshair moves always have a target.
     */
    private IPPopWindow getPopInterface() {
        if (popWindow == null) {
            popWindow = new IPKLinePopWindow(this, portrait);
        }
        return popWindow;
    }

    public void dismissCrosslineAndPop() {
        if (isInfoPoped()) {
            popWindow.dismiss();
        }
    }

    /**
     * Scaling uses the change from the start spacing and the bar span captured then: for example,
     * start 300, current 360 and span 720 call onScaleLine(60, 720).
     */
    private void onPinchMove(MotionEvent event) {
        requestDisallowInterceptTouchEvent(true);
        pinchDistance = getPinchDistance(event);
        int pinCurr = (int) (pinchDistance - pinchStartDistance);
        if (pinCurr > PbFFConstants.getPinDistance(getContext())) {
            inPinch = true;
        }
        PbLog.e("PINDIS", "mDis_current:" + pinchDistance + " pin distance:" + pinCurr + " isPintch:" + inPinch);
        onScaleLine(pinchDistance - pinchStartDistance, pinchStartKLineDistance);
    }

    /**
     * Each step hides the crosshair and marks the next tap as consumed before the chart rescales.
     */
    public void onScaleLine(float pinchDis, float distance) {
        dismissCrosslineAndPop();
        tapConsumed = true;
        klineView.onScaleLine(pinchDis, distance);
        inValidateAllViews();
    }


    public void onScrollLine(float ytouch, float distanceX, float distanceY) {
        // Scrolls whose touch y lies outside the chart's rectangles are ignored, which also
        // applies to fling animation frames.
        if (!klineView.isYInAllRect(ytouch)) {
            return;
        }
        dismissCrosslineAndPop();
        klineView.onScrollLine(distanceX);
        inValidateAllViews();
    }

    public void stopAnimation() {
        if (scrollAnimation != null) {
            scrollAnimation.stopScrollAnimation();
        }
    }

    public boolean isInPintch() {
        return inPinch;
    }

    protected void doubleTap() {
        // The preference defaults to true when unset, so double taps are forwarded unless the
        // setting is off.
        boolean isDoubleTapLandscape = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_DOUBLETAP_CHANGE_LANDSCAPE", true);
        if (isDoubleTapLandscape) {
            if (gestureOperationListener != null) {
                gestureOperationListener.doubleClick();
            }
        }
    }

    private void requestLandscapeSwitch() {
        if (gestureOperationListener != null) {
            gestureOperationListener.switchToLandScape();
        }
    }

    @Override
    public void onThemeChanged() {
        if (klineView != null) {
            klineView.setColors();
            inValidateAllViews();
        }
    }

    /**
     * Long-press mode starts only when the chart accepts the crosshair at this position.
     */
    protected boolean longPress(MotionEvent e) {
        return onMoveLine(e);
    }

    /**
     * Opens only for cycle 0, in long press, with a history handler set and not already open. It
     * passes one date per loaded record and the current index, plus a callback through which the
     * history view moves the crosshair or quits.
     */
    private void enterTrendHistoryMode() {
        if (kLineData.getCycle() != 0) {
            return;
        }
        if (!isInLongPressMode()) {
            return;
        }
        if (this.trendHistoryEvent == null) {
            return;
        }
        if (inHistoryMode) {
            return;
        }
        trendHistoryEvent.gotoHistoryMode(getTrendDatesFromKLines(), klineView.m_iIndex, new IPTrendHistoryEvent() {
            @Override
            public void gotoHistoryMode(ArrayList<Integer> dateArray, int showIndex, IPTrendHistoryEvent event) {

            }

            @Override
            public void moveToIndex(int index) {
                // A negative index is logged but is still assigned and forwarded to the chart.
                if (index < 0) {
                    PbLog.d("INDEX<0", "moveToIndex index < 0");
                }
                klineView.m_iIndex = index;

                klineView.updateIndex(index, popWindow);
            }

            @Override
            public void quitHistoryMode() {
                inHistoryMode = false;
                dismissCrosslineAndPop();
                touchMode = -1;
                klineView.invalidate();
            }

            @Override
            public int getTrendLastBase(int date) {
                return PbFFKLineFrame.this.getHistoryLastBase(date);
            }
        });
        trendHistoryEvent.moveToIndex(klineView.m_iIndex);
        inHistoryMode = true;
    }

    /**
     * Keeps the history view on the crosshair bar after a down, a lift, or a volume step; this
     * applies only to cycle 0 with history open.
     */
    private void moveTrendHistoryIndex() {
        if (kLineData.getCycle() != 0) {
            return;
        }
        if (isInLongPressMode() && inHistoryMode) {
            if (this.trendHistoryEvent != null) {
                trendHistoryEvent.moveToIndex(klineView.m_iIndex);
            }
        }
    }

    public int getHistoryLastBase(int date) {
        return klineView.getHistoryLastBase(date);
    }

    /**
     * One date per record in order, with duplicates kept; an empty list is returned when no
     * records are loaded.
     */
    public ArrayList<Integer> getTrendDatesFromKLines() {
        ArrayList<Integer> dates = new ArrayList<>();
        if (kLineData != null && kLineData.getKLineRecords() != null) {
            for (PbKLineRecord kLine : kLineData.getKLineRecords()){
                dates.add(kLine.date);
            }
        }
        return dates;
    }

    public boolean isInLongPressMode() {
        return touchMode == 2;
    }

    public void onVolumeUp() {
        moveByVolumeStep(true);
        PbLog.d(TAG, "onVolumnUp");
    }

    public void onVolumeDown() {
        moveByVolumeStep(false);
        PbLog.d(TAG, "onVolumnDown");
    }

    /**
     * Moves the crosshair one step from the stored anchor: x 300 with a 12 px step gives 312
     * forward or 288 back. A target outside the chart's limits is ignored, and the anchor is
     * updated only after the move.
     */
    private void moveByVolumeStep(boolean isForward) {
        int direction = isForward ? 1 : -1;
        float newX = motionOffset.x + direction * getStep();
        if (newX < klineView.getLimitLeft()) {
            return;
        }
        if (newX > klineView.getLimitRight()) {
            return;
        }
        onMoveLine(newX, motionOffset.y);
        moveTrendHistoryIndex();

        updateMotionOffset(newX, motionOffset.y);
    }

    protected float getStep() {
        return klineView.getStepWidth();
    }

    /**
     * Does nothing in this class, and neither do the two methods below.
     */
    public void addDrawingView(PbLineDrawImpl lineDrawImpl) {
    }

    public void changeBetweenCycle(int srcCycle, int desCycle) {
    }

    public void removeDrawingView(PbLineDrawImpl lineDrawImpl) {

    }

    private boolean canSwitchLandscape() {
        return true;
    }

    /**
     * Carries the current bar's date and time and the loaded count across orientations; applied
     * flips to true once goToKline succeeds, which stops further attempts.
     */
    class KlineState implements Serializable {
        boolean applied = false;
        int currentTime = 0;
        int currentDate = 0;
        int klineNum = 0;

        @Override
        public String toString() {
            return "KlineState{" +
                    "applied=" + applied +
                    ", currentTime=" + currentTime +
                    ", currentDate=" + currentDate +
                    ", klineNum=" + klineNum +
                    '}';
        }
    }

}
