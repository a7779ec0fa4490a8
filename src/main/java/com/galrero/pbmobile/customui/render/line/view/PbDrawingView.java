/*
 * Lets the user draw, select, drag, lock, hide and delete line annotations over a K-line chart,
 * and paints them. Touches are routed by the integer drawState: states 1 and 5 go to the inner
 * TransformTouch, which selects lines and drags whole lines or single control points, and any
 * other state goes to DrawTouch. Both trackers get this view as their ITrackDataSaver, so
 * selection, new lines and state changes come back through the callbacks below. Toolbar actions
 * arrive through the DrawSelectionListener methods and edit the selected line, the list or the
 * state. An IPLimitInput supplies the drawing rectangle, price formatting and the mapping of
 * points onto K-line data, and drawing is skipped until it is set.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.render.IPMagnifierTouchEvent;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.Distance;
import com.galrero.pbmobile.customui.render.line.DrawSelectionListener;
import com.galrero.pbmobile.customui.render.line.IPLimitInput;
import com.galrero.pbmobile.customui.render.line.ITrackDataSaver;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.pbmobile.customui.render.line.PbLineFocusChangeListener;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.pbmobile.customui.render.line.data.Setting;
import com.galrero.pbmobile.customui.render.line.lines.PbHorizontalLine;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.pbmobile.customui.render.line.lines.PbLineRefText;
import com.galrero.pbmobile.customui.render.line.touch.DrawTouch;
import com.galrero.pbmobile.customui.render.line.touch.TouchTracker;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class PbDrawingView extends View implements DrawSelectionListener, ITrackDataSaver {
    public final static String MTAG = "Motion";
    /**
     * Finished lines in paint order: drawLines walks it from first to last, so later items are
     * drawn on top, and findLineAt gives later items the win on equal distance.
     */
    private LinkedList<PbLineItem> lineItems;
    //is a line add, delete, modified changed
    boolean lineChanged;
    IPLimitInput limitInput;
    /**
     * Current canvas state. In this class 1 means nothing selected, 2 is set by setLineType, 3 by
     * setDrawingPel while a new line is built, and 5 while selectedPel is focused; setDrawState
     * must be used to change it so the focus listener and lineChanged stay in step.
     */
    int drawState;
    /**
     * Line type handed to PbLineItem.createNewLine when getNewLine builds the next line.
     */
    int lineType;
    DrawTouch drawTouch;
    TransformTouch transformTouch;
    boolean editMode;
    public final static String TAG = PbDrawingView.class.getSimpleName();
    PbLineFocusChangeListener focusListener;
    /**
     * These five paths are shared by all lines: prepareItemPath resets and refills them for one
     * line, and drawLines draws them before moving to the next line.
     */
    public Path linePath;
    public Path refPath;
    public Path fillPath;
    public Path selectedFillPath;
    public Path selectedGuildPath;
    int fontHeight;
    /**
     * Only setSelectedPel should replace this, so the old line's selected flag is cleared and the
     * new one's set.
     */
    public PbLineItem selectedPel = null;
    /**
     * Line currently being built by DrawTouch; drawn after all finished lines and without a K-line
     * check on its control points.
     */
    public PbLineItem drawingPel = null;

    //选中画图时的放大镜功能相关
    IPMagnifierTouchEvent magnifierListener;
    /**
     * True from a volume tune until the 2 second hide timer fires.
     */
    boolean magnifierActive;
    /**
     * Created lazily on the first volume tune; it runs on the looper of the thread that creates
     * it.
     */
    Handler hideHandler;

    /**
     * Reused text buffer for ref labels so no new builder is made for each label on each frame.
     */
    StringBuilder textBuilder = new StringBuilder();


    public PbDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PbDrawingView(Context context) {
        super(context, null);
        init();
    }

    /**
     * Switching edit mode always drops back to state 1 and redraws, whatever was selected or being
     * drawn.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        setDrawState(1);
        invalidate();
    }

    /**
     * Copies the given items into the existing list rather than keeping the caller's list, clears
     * the selection and the changed flag, and returns to state 1; null loads an empty set.
     */
    public void setLineItems(LinkedList<PbLineItem> items) {
        if (lineItems == null) {
            lineItems = new LinkedList<>();
        }
        lineItems.clear();
        if (items != null) {
            lineItems.addAll(items);
        }
        PbLog.d("PbLineDataManager", " setLineItems. size:" + lineItems.size());
        lineChanged = false;
        setSelectedPel(null);
        setDrawState(1);
        invalidate();
    }

    public void onVolumeUp(){
        adjustVolume(true);
    }
    public void onVolumeDown(){
        adjustVolume(false);
    }

    //调整某个选中点的成交量
    private void adjustVolume(boolean up){
        if (drawState==5){
            if (selectedPel != null){
                PbPoint point = selectedPel.getSelectedPoint();
                if (point != null){
                    PbLog.d(TAG, " tune volume before tuned: price:"+point.price+" y:"+point.y);
                    limitInput.onTuneVolume(point, up);
                    PbLog.d(TAG, " tune volume after tuned: price:"+point.price+" y:"+point.y);
                    applyTunedPoint(point);
                    invalidate();
                }
            }
        }
    }


    /**
     * The magnifier is entered and moved to the tuned point in one go, and the hide timer then
     * closes it; each further press restarts the timer.
     */
    private void applyTunedPoint(PbPoint point){
        transformTouch.setTrackSaver(this);
        transformTouch.enterMagnifier(point);
        transformTouch.magnifyAt(point);

        startHideTimer();
    }

    //2秒后关闭放大镜
    private void startHideTimer() {
        // Pending hide callbacks are cancelled first, so repeated presses within 2 seconds keep
        // the magnifier open until 2 seconds after the last press.
        if (hideHandler == null) hideHandler = new Handler();
        hideHandler.removeCallbacksAndMessages(null);
        magnifierActive = true;
        hideHandler.postDelayed(()-> onHideTimeout(), 2000);
    }

    private void onHideTimeout() {
        magnifierActive = false;
        clearMagnifier();
    }

    private void clearMagnifier() {
        transformTouch.exitMagnifier(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide so the callback cannot run after the view leaves the window.
        if (hideHandler != null) hideHandler.removeCallbacksAndMessages(null);
    }

    /**
     * cloneLines为true时以一个新的集合返回所有线段的副本,否则返回原集合.
     */
    public LinkedList<PbLineItem> getLineItems(boolean cloneLines) {
        // With cloning each line is cloned into a new list, so callers can change the copies
        // freely; without it the live list is returned and changes show up on the next draw.
        if(cloneLines){
            LinkedList<PbLineItem> clonedLines = new LinkedList<>();
            if (lineItems != null){
                for (PbLineItem line : lineItems){
                    PbLineItem newLine = line.clone();
                    clonedLines.add(newLine);
                }
            }
            return clonedLines;
        }else{
            return lineItems;
        }
    }
    public LinkedList<PbLineItem> getCopyLineItemsForSave(){
        // Deselects first so the selected flag of the current line is cleared before the items are
        // handed out; the list is new but the line objects are the same ones the view draws.
        setSelectedPel(null);
        LinkedList<PbLineItem> lines = new LinkedList<PbLineItem>();
        lines.addAll(lineItems);
        return lines;
    }

    public List<PbLineItem> getLinesInCanvas() {
        return lineItems;
    }


    @Override
    public boolean isOutOfBoundary(float x, float y) {
        return limitInput.isPointOutOfDataBoundary(x, y);
    }

    public boolean isLineChanged() {
        PbLog.d(TAG, "isLineChanged: " + lineChanged);
        return lineChanged;
    }

    /**
     * Paints and the state come before the trackers are made; paths are created last, before any
     * draw can use them.
     */
    private void init() {
        lineItems = new LinkedList<PbLineItem>();
        initPaints();
        setDrawState(1);
        transformTouch = new TransformTouch();
        drawTouch = new DrawTouch();
        initPaths();
    }

    private void initPaints() {
        textPaint = PbLineConstants.getInitTextPaint();
        pathPaint = PbLineConstants.getInitPathPaint();
        fillPaint = PbLineConstants.getInitFillPaint();
        guildPaint = PbLineConstants.getInitGuildPathPaint();
        controlDotsPaint = PbLineConstants.getInitControlDotsPaint();
        fontHeight = PbLineConstants.getFontHeight(getContext());
    }

    private void initPaths() {
        linePath = new Path();
        refPath = new Path();
        selectedGuildPath = new Path();
        fillPath = new Path();
        selectedFillPath = new Path();
    }

    public void setDrawFocusListener(PbLineFocusChangeListener drawFocusListener) {
        this.focusListener = drawFocusListener;
    }

    @Override
    public void onLineSelected(int lineType) {
        setLineType(lineType);
    }

    @Override
    public void onPaintSelected(Pen pen) {
        // The pen is applied only to the selected line; with no selection it is ignored.
        if (pen != null && selectedPel != null) {
            selectedPel.paintAttrs.setAttr(pen);
            invalidate();
        }
    }

    @Override
    public void onSettingChanged(Setting setting) {
        // The setting object itself is kept by the selected line, not copied.
        if (setting != null && selectedPel != null) {
            PbLog.d(TAG, "onSettingChanged: " + setting.toString());
            selectedPel.setting = setting;
            invalidate();
        }

    }

    @Override
    public void onOperateClick(int clickType) {
        lineChanged = true;
        // 9 finishes and 8 cancels the line in progress; cancel also returns to state 1, while
        // finish leaves the state to the drawing tracker.
        if (clickType == 9) {
            drawTouch.completeDrawing();
            invalidate();
        } else if (clickType == 8) {
            drawTouch.cancelDrawing();
            setDrawState(1);
            invalidate();
        } else if (clickType == 1) {
            if (selectedPel != null) {
                selectedPel.setLocked(true);
                setDrawState(5);
                invalidate();
            }
        } else if (clickType == 2) {
            if (selectedPel != null) {
                selectedPel.setLocked(false);
                setDrawState(5);
                invalidate();
            }
        } else if (clickType == 3) {
            // 3 deletes only the selected line, 4 removes every line; both leave nothing selected.
            if (selectedPel != null) {
                lineItems.remove(selectedPel);
                selectedPel = null;
                setDrawState(1);
                invalidate();
            }
        } else if (clickType == 4) {
            lineItems.clear();
            selectedPel = null;
            setDrawState(1);
            invalidate();
        } else if (clickType == 5) {
            // 5 hides all lines by setting bit 0x200 in each state and drops to state 1; the
            // selection is not cleared.
            if (lineItems != null) {
                for (PbLineItem item : lineItems) {
                    item.state |= 0x200;
                }
                setDrawState(1);
                invalidate();
            }
        } else if (clickType == 6) {
            // 6 clears bit 0x200 on every line and returns to state 5 if any line still carries
            // the selected flag, otherwise to state 1.
            if (lineItems != null) {
                int drawStateAfterUnhideAll = 1;
                for (PbLineItem item : lineItems) {
                    item.state = item.state & ~0x200;
                    if (item.isSelected()) {
                        drawStateAfterUnhideAll = 5;
                    }
                }
                setDrawState(drawStateAfterUnhideAll);
                invalidate();
            }
        } else if (clickType == 7) {
            // 7 removes the selected control point from the selected line and keeps it focused.
            if (selectedPel != null) {
                selectedPel.removeSelectedPoint();
                setDrawState(5);
                invalidate();
            }
        }
    }


    public void setLineType(int lineType) {
        // A new line type is accepted only in states 1, 5 and 2; while a line is being built
        // (state 3) the request is ignored.
        if (drawState == 1 || drawState == 5 ||
                drawState == 2) {
            this.lineType = lineType;
            setDrawState(2);
            // Arms DrawTouch and clears the selection so the next touch starts a new line instead
            // of editing the old one.
            drawTouch.drawReady();
            setSelectedPel(null);
        }
    }


    public void setLimit(IPLimitInput limit) {
        if (limit != null) {
            this.limitInput = limit;
            if(limit != null && limit.getLimit() != null){
                PbRenderView.PbDrawLimit drawLimit = limitInput.getLimit();
                Rect r = drawLimit.getRect();
                // When the limit rectangle has a bottom edge the view's layout height is set to
                // it, so the view is as tall as the drawing area; a bottom of 0 leaves the height
                // as it is.
                if(r.bottom!=0){
                    ViewGroup.LayoutParams viewparams = getLayoutParams();
                    viewparams.height = r.bottom;
                    setLayoutParams(viewparams);
                }
            }

        }
    }

    public void setMagnifierListener(IPMagnifierTouchEvent listener) {
        this.magnifierListener = listener;
    }

    @Override
    public void saveNewLineItem(PbLineItem item) {
        PbLog.d(TAG, " add new line item:" + item.toString());
        lineItems.add(item);
        setSelectedPel(item);
    }

    /**
     * 创建一个新线段,并且根据现有数据的合约等信息设置这些信息.
     */
    @Override
    public PbLineItem getNewLine() {
        // The new line takes its market, contract and exchange codes from the current stock record
        // when there is one; otherwise those fields stay as createNewLine left them.
        PbLineItem newLine = PbLineItem.createNewLine(lineType);
        if(limitInput != null && limitInput.getStockRecord() != null){
            PbStockRecord sr = limitInput.getStockRecord();
            newLine.marketId = sr.MarketID;
            newLine.contractId = sr.ContractID;
            newLine.extCode = sr.ExchContractID;
        }
        return newLine;
    }

    public void tapOnBlankSpace() {
        // A tap on empty space only has an effect while a line is focused.
        if (drawState == 5) {
            setSelectedPel(null);
            setDrawState(1);
            invalidate();
        }
    }

    /**
     * 把点上面的时间轴锁定到k线实际存在的坐标
     *
     * @param pbPoint 需要锁定到k线的点
     * @return 锁定之后的点,失败时返回null
     */
    @Override
    public PbPoint attachKlineInfoToPoint(PbPoint pbPoint) {
        // The point is changed in place by limitInput; the same object comes back on success.
        if (limitInput.getKLineInfo(pbPoint)) {
            return pbPoint;
        }
        return null;
    }

    public void setSelectedPel(PbLineItem pel) {
        // Selecting the line already selected does nothing, so its flag is never cleared and set
        // again.
        if (selectedPel == pel) return;
        if (selectedPel != null) {
            selectedPel.setSelected(false);
        }
        selectedPel = pel;
        if (pel != null) {
            pel.setSelected(true);
        }
    }

    @Override
    public PbLineItem getSelected() {
        return selectedPel;
    }

    @Override
    public void setDrawingPel(PbLineItem item) {
        drawingPel = item;
        setDrawState(3);
    }

    public void clearDrawingView() {
        drawingPel = null;
        setDrawState(1);
    }

    /**
     * Every change tells the focus listener: state 5 focuses selectedPel, state 3 focuses
     * drawingPel, and any other state reports unfocus with the state number.
     */
    private void setDrawState(int state) {
        drawState = state;
        ToastUtils.showDebugToast("状态："+PbCanvasState.mapName.get(drawState));
        if (focusListener != null) {
            if (state == 5) {
                //触碰到线段.
                focusListener.onLineFocus(selectedPel);
            } else if (state == 3) {
                //正在创建线段.
                focusListener.onLineFocus(drawingPel);
            } else {
                focusListener.onLineUnFocus(state);
            }
        }
        // Entering state 3 or 5 marks the lines as changed, so just selecting a line makes
        // isLineChanged return true.
        if(drawState == 3 || drawState == 5){
            lineChanged = true;
        }
    }

    @Override
    public void setDrawFinish() {
        setDrawState(5);
    }

    /**
     * 根据找到的线段设置选中状态,没有线段时转为初始状态.
     */
    @Override
    public void findSelectedLine(PbLineItem selectedLine) {
        // Null clears the selection and goes to state 1; a line is selected and focused in state
        // 5.
        if (selectedLine == null) {
            setSelectedPel(selectedLine);
            setDrawState(1);
        } else {
            setSelectedPel(selectedLine);
            setDrawState(5);
        }
    }

    public PbRenderView.PbDrawLimit getDrawLimit() {
        if(limitInput!=null){
            return limitInput.getLimit();
        }else{
            return null;
        }
    }

    /**
     * 判断是否按下了之前画过的线段.
     */
    protected boolean isLineTouched(float eventX, float eventY) {
        // Hidden lines count here too, unlike in findLineAt.
        if (lineItems == null && lineItems.isEmpty()) return false;
        for (PbLineItem line : lineItems) {
            if (line.isInRegion(eventX, eventY)) {
                return true;
            }
        }
        return false;
    }


    private TouchTracker getDrawTracker() {
        // States 1 and 5 edit existing lines; states 2 and 3 build a new one.
        if (drawState == 5 || drawState == 1) {
            return transformTouch;
        }
        return drawTouch;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        PbLog.d( TAG," state:"+PbCanvasState.mapName.get(drawState));
        TouchTracker touchTracker = getDrawTracker();
        if (touchTracker == null) return super.onTouchEvent(event);
        // In state 1 a touch that misses every line is left to the base View, so it is not
        // consumed here.
        if(drawState == 1 &&  !isLineTouched(event.getX(), event.getY()) ){
            return super.onTouchEvent(event);
        }
        // The tracker is fed the event's points before the action is handled, so down1 and move
        // read the current positions.
        touchTracker.setTrackSaver(this);
        touchTracker.setCurrentPoints(event);
        // The first touch after a line type is chosen moves from state 2 to 3 through
        // setDrawState, so the focus listener is told drawing has begun.
        if (drawState == 2) {
            setDrawState(3);
        }


        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                PbLog.d(MTAG, " GestureDetector. MotionEvent.ACTION_DOWN");
                // With a line focused, a down off every line is left to the base View without
                // starting a drag; the tracker's points were already updated above.
                if(drawState == 5 &&  !isLineTouched(event.getX(), event.getY()) ){
                    return super.onTouchEvent(event);
                }
                touchTracker.down1();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                PbLog.d(MTAG, " GestureDetector. MotionEvent.ACTION_POINTER_DOWN");
                touchTracker.down2();
                break;
            case MotionEvent.ACTION_UP:
                PbLog.d(MTAG, " GestureDetector. MotionEvent.ACTION_UP");
                touchTracker.up();
                break;

            case MotionEvent.ACTION_MOVE:
                PbLog.d(MTAG, " GestureDetector. MotionEvent.ACTION_MOVE");
                touchTracker.move();
                break;

        }
        // Every handled event redraws and is consumed, so later events of the gesture come back
        // here.
        invalidate();
        return true;
    }

    public boolean isLineDragging(){
        // Only true while a line is focused and its whole body, not a control point, is being
        // dragged.
        return drawState == 5 && transformTouch.isDraggingLine();
    }

    /**
     * 处理已有线段的触屏事件:选中线段,拖动线段或控制点.
     */
    class TransformTouch extends TouchTracker {
        /**
         * Works in modes: none, dragging the whole selected line, dragging one control point, or
         * zoom when a second finger lands far enough from the first.
         */
        private static final int modeIdle = 4;
        private static final float hitRadius = 70;
        private static final int modeNone = 0;
        private static final int modeDragLine = 1;
        private static final int modeDragPoint = 2;
        private static final int modeZoom = 3;
        /**
         * Minimum distance between the two fingers, in pixels, before a second finger counts as
         * zoom.
         */
        private static final float zoomThreshold = 10f;
        private float zoomStartDistance;
        private int mode = modeNone;
        private final PointF downPoint = new PointF();
        private PointF dragOrigin;

        /**
         * Copy of the selected line taken when a drag starts; used during each move of the drag.
         */
        private PbLineItem lineSnapshot;
        /**
         * Centre of the line last picked by a single tap.
         */
        public PointF lineCenter = new PointF();

        // 选中点索引，-1 表示未选中
        private int selectedPointIndex = -1;

        public TransformTouch() {}

        @Override
        public void down1() {
            super.down1();
            downPoint.set(this.curPoint);
            // dragOrigin refers to the same object as downPoint, so offsets in move are measured
            // from where the finger went down.
            dragOrigin = downPoint;
            PbLineItem selectedLine = trackSaver.getSelected();
            if (selectedLine != null && !selectedLine.isLocked()
                    && selectedLine.isInRegion(downPoint)) {
                mode = modeDragLine;
                lineSnapshot = selectedLine.clone();
                //水平线:保持控制点原有的y坐标
                if(selectedLine instanceof  PbHorizontalLine){
                    // A horizontal line's control point jumps to the touch x while keeping its y,
                    // after snapping to K-line data.
                    PbPoint point = selectedLine.getControlPoints().get(0);
                    selectedLine.replaceControlPoint(attachPoint(new PbPoint(downPoint.x, point.y)), 0);
                }
                // A hit on a control point turns the line drag into a point drag and opens the
                // magnifier on that point.
                selectedPointIndex = selectedLine.findSelectedPoint(downPoint);
                if (selectedPointIndex != -1) {//选中控制点
                    mode = modeDragPoint;
                    enterMagnifier(selectedLine.getSelectedPoint());
                }
            }
        }

        @Override
        public void down2() {
            PbLog.d(TAG, "ddown2. mode:" + mode);
            // A second finger only counts while nothing is being dragged, and only with a line
            // selected.
            if(mode != modeDragPoint && mode != modeDragLine){
                zoomStartDistance = Distance.distance(curPoint, secPoint);
                PbLineItem selectedLine = trackSaver.getSelected();
                if (zoomStartDistance > zoomThreshold && selectedLine != null) {
                    mode = modeZoom;
                    PbLog.d(TAG,  "mode zoom");
                }
            }
        }

        @Override
        public void move() {
            super.move();
            PbLineItem selectedLine = trackSaver.getSelected();
            // Nothing moves until isEnoughDistance passes, so a small jitter during a tap does not
            // shift the line.
            if (selectedLine != null && isEnoughDistance() ) {
                // dx and dy are totals since the finger went down, not per-move steps: a down at
                // x=100 followed by moves to 130 and 150 gives dx of 30 and then 50.
                float dx = curPoint.x - dragOrigin.x;
                float dy = curPoint.y - dragOrigin.y;
                if (mode == modeDragPoint && selectedPointIndex != -1) {
                    // The dragged point is snapped to K-line data on every move and the magnifier
                    // follows the snapped point.
                    PbPoint point = attachPoint(new PbPoint(curPoint.x, curPoint.y));
                    selectedLine.replaceControlPoint(point, selectedPointIndex);
                    magnifyAt(point);
                }
                if (mode == modeDragLine) {
                    // Before each offset the snapshot from down1 is passed to clonePoints with the
                    // live line, and the total dx and dy are then applied with a boundary check
                    // and K-line snap.
                    lineSnapshot.clonePoints(selectedLine);
                    dragLineItem(selectedLine, dx, dy, true);
                }
            }
        }



        @Override
        public void up() {
            // On a single tap the hit test uses the down point and may pick a different line than
            // the selected one; a miss clears the selection through findSelectedLine.
            if (isSingleTapped()) {
                PbLineItem selectedLine = findLineAt(downPoint);
                if (selectedLine != null) {
                    //找到目标线段，将画线状态设置为已选中
                    selectedLine.findSelectedPoint(downPoint);
                    trackSaver.findSelectedLine(selectedLine);
                    lineCenter.set(Distance.calPelCenterPoint(selectedLine));
                } else {
                    //未找到目标线段，将画线状态设置为空闲
                    trackSaver.findSelectedLine(null);
                }

            }
            // Read again after the tap handling, so a line selected by this tap is the one handled
            // below.
            PbLineItem selectedLine = trackSaver.getSelected();
            if (selectedLine != null) {
                if(mode == modeDragPoint){
                    //拖动控制点,松开之后退出放大镜
                    if(magnifierListener != null && selectedPointIndex != -1 ){
                        exitMagnifier(null);
                    }
                }
                if (mode == modeDragLine) {
                    // After a line drag the final points are snapped to K-line data once more.
                    attachLinePoints(selectedLine);
                }
            }
            // Every gesture ends in mode none with no selected index, origin or snapshot, so the
            // next down starts fresh.
            resetState();
        }

        @Override
        protected void resetState() {
            super.resetState();
            mode = modeNone;
            selectedPointIndex = -1;
            dragOrigin = null;
            lineSnapshot = null;
        }

        private void selectPointAt(PbLineItem item, int selectedPointIndex){

        }

        //开始放大点item
        public void enterMagnifier(PbPoint pointF) {
            if (magnifierListener != null) {
                // The listener also receives the K-line source from limitInput, so limitInput must
                // be set before a point drag starts.
                magnifierListener.intoMagnifyMode(pointF,limitInput.getMagnifierSourceKline());
            }
        }

        //继续放大 point
        public void magnifyAt(PbPoint point) {
            // A null point is ignored, so no magnify call is made without a target.
            if (point == null) return;
            if (magnifierListener != null) {
                magnifierListener.magnifying(point);
            }
        }

        //放大操作完成
        public void exitMagnifier(PbPoint pointF) {
            if (magnifierListener != null) {
                magnifierListener.quitMagnifyMode(pointF);
            }
        }

        public boolean isDraggingLine() {
            return mode == modeDragLine;
        }


        /**
         * 移动线段
         *
         * @param needAttachToKline 是否需要限制边界并吸附数据
         */
        private void dragLineItem(PbLineItem selectedPelItem, float dx, float dy, boolean needAttachToKline) {
            PbLog.d(TAG, "dragLineItem. dx:" + dx + " dy:" + dy);
            if (needAttachToKline) {
                // The x offset is clamped first; dy is applied as given.
                dx = getBoundaryOffsetX(selectedPelItem, dx, dy);
            }
            // All control points get the same offset, so the shape keeps its form.
            for (PbPoint controlPoint : selectedPelItem.controlPoints) {
                controlPoint.offset(dx, dy);
            }
            if (needAttachToKline) {
                attachLinePoints(selectedPelItem);
            }
        }

        private float getBoundaryOffsetX(PbLineItem selectedPelItem, float dx, float dy) {
            // The edge point is the control point furthest in the direction of travel: largest x
            // when dx is positive, smallest x otherwise, including when dx is 0.
            if (selectedPelItem.controlPoints.size() > 0) {
                PbPoint boundaryPoint = selectedPelItem.controlPoints.get(0);
                for (PbPoint controlPoint : selectedPelItem.controlPoints) {
                    if (dx > 0) {
                        if (controlPoint.x > boundaryPoint.x) {
                            boundaryPoint = controlPoint;
                        }
                    } else {
                        if (controlPoint.x < boundaryPoint.x) {
                            boundaryPoint = controlPoint;
                        }
                    }
                }
                float rx = boundaryPoint.x + dx;
                float ry = boundaryPoint.y + dy;
                // If moving the edge point would leave the data area, a copy is snapped and the
                // allowed dx is its new x minus the old x; the snapped x is read from newPoint
                // itself after attachPoint. With points at x=200 and 300 and dx=+80, the edge is
                // 300; if 380 is out and the snap gives 350, dx becomes 50.
                if (isOutOfBoundary(rx, ry)) {
                    //超出边界,重新计算dx
                    PbPoint newPoint = new PbPoint(rx, ry);
                    attachPoint(newPoint);
                    float ndx = newPoint.x - boundaryPoint.x;
                    PbLog.d(TAG, " getBoundaryOffsetX().  meet boundary, original dx:" + dx + " new offset x:" + ndx);
                    dx = ndx;
                }
            }
            return dx;
        }

        //找到历史线段内容中,屏幕坐标满足选取的线段.
        // 同一个点上有多条线时选最近的那条
        private PbLineItem findLineAt(PointF ePoint) {
            PbLineItem clickLine = null;
            ListIterator<PbLineItem> iterator = lineItems.listIterator();
            List<PbLineItem> closeLines = new ArrayList<>();
            while (iterator.hasNext()) {
                PbLineItem pel = iterator.next();
                // Hidden lines cannot be picked.
                if (pel.isHidden()) {
                    continue;
                }
                if (pel.isInRegion(ePoint)) {
                    closeLines.add(pel);
                }
            }
            if (closeLines.isEmpty()) {
                return clickLine;
            }
            PbLog.d(TAG+"_close", "get close lines. count" + closeLines.size());
            // One candidate is returned as is; with several, the one with the smallest edge
            // distance wins, and because the test is <= a tie goes to the later line in the list,
            // which is drawn on top.
            if(closeLines.size() == 1){
                clickLine = closeLines.get(0);
            }else if(closeLines.size() >= 2){
                float minDis = Float.MAX_VALUE;
                for(PbLineItem line : closeLines){
                    float dis = line.getMinDistanceOfEdges(ePoint);
                    if(dis <= minDis){
                        minDis = dis;
                        clickLine = line;
                    }
                }
            }
            return clickLine;
        }
    }


    /**
     * Only a confirmed single tap does work here, handing it to DrawTouch; the other callbacks log
     * and use the default result, and onDown returns false.
     */
    public class PbDrawViewGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            PbLog.d( MTAG, "GestureDetector. onDown.");

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            PbLog.d( MTAG, "GestureDetector. onLongPress.");
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            PbLog.d( MTAG, "GestureDetector. onScroll.");
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            PbLog.d( MTAG, "GestureDetector. onFling.");
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            PbLog.d( MTAG, "GestureDetector. onDoubleTap.");
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PbLog.d( MTAG, "GestureDetector. onSingleTapConfirmed");
            if(drawTouch != null) {
                drawTouch.onSingleTapped();
            }
            return super.onSingleTapConfirmed(e);

        }



    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without an IPLimitInput getDrawLimit returns null and drawLines draws nothing.
        PbRenderView.PbDrawLimit drawLimit = getDrawLimit();
        drawLines(canvas, drawLimit);
    }

    private void resetPaths() {
        selectedGuildPath.reset();
        refPath.reset();
        linePath.reset();
        fillPath.reset();
        selectedFillPath.reset();
    }

    private Paint controlDotsPaint;

    /**
     * 绘制已经画完的线段和正在画的线段.
     *
     * @param canvas     ..
     * @param drawLimit  绘制区域,为null时不绘制
     */
    public void drawLines(Canvas canvas, PbRenderView.PbDrawLimit drawLimit) {
        if (drawLimit == null) return;
        // Clips to the limit rectangle so lines that run past the chart area are cut at its edges.
        canvas.clipRect(getDrawLimit().getRect());//限制绘制区域
        Iterator<PbLineItem> iterator = lineItems.listIterator();
        while (iterator.hasNext()) {
            PbLineItem l = iterator.next();
            if (l.isHidden()) {//隐藏的线段不绘制.
                continue;
            }
            // prepareItemPath rebuilds the shared paths for this line; if a control point has no
            // matching K-line the paths stay empty and no path is drawn for it.
            prepareItemPath(drawLimit, l, true);
            // Paints take this line's attributes before any path is drawn, and drawControlPoints
            // later copies the colour from pathPaint, so this call must come first.
            PbLineConstants.setPaintAttr(pathPaint, fillPaint, guildPaint,textPaint, l.paintAttrs);
            canvas.drawPath(linePath, pathPaint);
            canvas.drawPath(refPath, guildPaint);
            canvas.drawPath(fillPath, fillPaint);
            // Selected lines get an extra fill and guide layer on top of the normal paths.
            if(l.isSelected()){
                canvas.drawPath(selectedFillPath, fillPaint);
                canvas.drawPath(selectedGuildPath, guildPaint);
            }

            if (l.isSelected()) {
                drawControlPoints(canvas, l, controlDotsPaint);
            }
            drawRefTexts(canvas, l);
        }
        if (drawingPel != null) {
            //绘制正在画的线段.
            prepareItemPath(drawLimit, drawingPel, false);
            PbLineConstants.setPaintAttr(pathPaint, fillPaint, guildPaint,textPaint, drawingPel.paintAttrs);
            canvas.drawPath(linePath, pathPaint);
            canvas.drawPath(refPath, guildPaint);
            drawControlPoints(canvas, drawingPel, controlDotsPaint);
        }
    }


    private void prepareItemPath(PbRenderView.PbDrawLimit drawLimit, PbLineItem l, boolean didCreate) {
        resetPaths();
        // Each line is cleared before its paths are rebuilt.
        l.clearStateBeforeInvalid();
        if (didCreate) {
            //处理完成的线段才需要判断边界.
            if(l.controlPoints != null){
                for(PbPoint p : l.controlPoints){
                    // A finished line is drawn only if every control point can be placed on the
                    // K-line; the first failure stops path building.
                    if(!limitInput.locationPointByKLine(p)){
                        //如果控制点没找到对应k线.这条线就不绘制.
                        return;
                    }
                }
            }
        }
        l.createPathAndTexts(drawLimit, linePath, refPath, selectedGuildPath, fillPath, selectedFillPath);
    }

    //绘制线段的参考文字
    private void drawRefTexts(Canvas canvas, PbLineItem l) {
        // A null or empty ref list draws no text.
        if (l.refStrings == null) return;
        if (l.refStrings.size() == 0) return;
        textBuilder.delete(0, textBuilder.length());
        for (PbLineRefText text : l.refStrings) {
            // Type 4 labels show the text's value as a price at the view's left edge plus padding,
            // or right-aligned at the right edge when the tag is not set to the left.
            if(l.lineType == 4){
                if(l.isTagShow()) {
                    String priceText = limitInput.getFormattedShowPrice((int) text.value);
                    float x = getLeft() + l.getTextPadding();
                    if (!l.isTagShowLeft()) {
                        float width = textPaint.measureText(priceText);
                        x = getRight() - width - l.getTextPadding();
                    }
                    float y = text.y - l.getTextPadding() * 1.5f + fontHeight/3;
                    canvas.drawText(priceText, x, y, textPaint);
                }
            }else if(l.lineType == 14){
                canvas.drawText(String.valueOf((int)text.value),text.x + l.getTextPadding(), text.y +fontHeight,textPaint);
            }else if(l.lineType == 15){
                canvas.drawText(String.valueOf((int)text.value),text.x + l.getTextPadding(), text.y +fontHeight,textPaint);
            }else{
                // Other types print a percent of the value and the price at the text's y; the
                // label starts right of the point, or ends left of it when the tag is on the left:
                // with x=400, padding 10 and a label 60 wide it starts at 330.
                if(l.isTagShow()) {
                    //真实价格,  y坐标换成价格
                    String priceText = limitInput.getFormattedShowPriceFromY(text.y);
                    textBuilder.delete(0, textBuilder.length());
                    textBuilder.append(PbViewTools.getPercent(text.value));
                    textBuilder.append(" ");
                    textBuilder.append(priceText);
                    float x = text.x + l.getTextPadding();
                    if (l.isTagShowLeft()) {
                        float width = textPaint.measureText(textBuilder.toString());
                        x = text.x - width - l.getTextPadding();
                    }
                    float y = text.y + fontHeight/3;
                    canvas.drawText(textBuilder.toString(), x, y, textPaint);
                }
            }
        }
    }

    /**
     * 绘制线段上的控制点.
     */
    private void drawControlPoints(Canvas canvas, PbLineItem pel, Paint lineDotsPaint) {
        LinkedList<PbPoint> controlPoints = pel.getControlPoints();
        if (controlPoints == null || controlPoints.isEmpty()) return;
        if (!pel.isDrawControlPoints()) {//控制点是否要被画出来
            return;
        }
        // Dots use the colour of the path paint, which drawLines has set for this line just
        // before.
        lineDotsPaint.setColor(pathPaint.getColor());
        // The halo around the selected point is only drawn for an unlocked selected line; alpha 51
        // of 255 gives 20% opacity.
        if(pel.isSelected()) {
            if(!pel.isLocked() && pel.getSelectedPoint() != null){
                PbPoint selectedPoint = pel.getSelectedPoint();
                lineDotsPaint.setAlpha(51);//设置为20%不透明的圆.
                //选中点周围的阴影.
                canvas.drawCircle(selectedPoint.x, selectedPoint.y,PbLineConstants.getSelectedPointRadius(), lineDotsPaint);
            }
        }
        // Opacity must be restored because the same paint is used for the dots of every line.
        lineDotsPaint.setAlpha(255);//恢复不透明
        // Locked lines show square dots lockedDotWidth from the centre on each side; unlocked
        // lines show round dots.
        if (pel.isLocked()) {
            //锁定控制点
            for (PbPoint point : controlPoints) {
                int lockedDotWidth = PbLineConstants.getLockedDotWidth();
                canvas.drawRect(point.x - lockedDotWidth,
                        point.y - lockedDotWidth,
                        point.x + lockedDotWidth,
                        point.y + lockedDotWidth,
                        lineDotsPaint);
            }
        } else {
            //常规控制点
            for (PbPoint point : controlPoints) {
                canvas.drawCircle(point.x, point.y, PbLineConstants.getDrawDotRadius(), lineDotsPaint);
            }
        }
    }

    private Paint textPaint;
    private Paint pathPaint;
    private Paint fillPaint;
    private Paint guildPaint;
}
