/*
 * Shows a magnifier (loupe) over a chart. The frame holds at most one child at a time: a
 * trend-chart loupe or a K-line loupe, picked by view type and created the first time it is
 * needed. setSourceView adds the matching loupe, points it at the source chart's data and scale,
 * and records the source's main-area bounds. updateTouch then recenters the loupe on the touched
 * index and price and, in landscape, moves the frame away from the finger. Both loupes use the
 * source view for coordinate conversion and price formatting, so setSourceView must run before
 * updateTouch.
 */
package com.galrero.pbmobile.customui.render.klineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.IndexDrawInterface;
import com.galrero.pbmobile.customui.render.IPTouchEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbFFView;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.view.PbDrawingView;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbFFMagnifierFrame extends FrameLayout {
    public static final String TAG =  PbFFMagnifierKLineView.class.getSimpleName();
    /**
     * Chooses the loupe magnification (2x portrait, 3x landscape) and decides whether
     * setSourceView resizes the frame and locationLandWindow moves it; only the three-argument
     * constructor changes the default of true.
     */
    boolean isPortrait = true;
    /**
     * Scratch rectangle shared by both inner loupes for label backgrounds; each use calls setEmpty
     * and then sets all four edges, so nothing carries over between labels.
     */
    Rect loupeRect = new Rect();
    /**
     * mainTop, mainRight and mainLeft are copied from the source view in setSourceView and are
     * compared with touch x values in locationLandWindow, so they must be in the same coordinate
     * space as the touch points.
     */
    int mainTop;
    int mainRight;
    int mainLeft;
    private PbFFMagnifierKLineView kLineLoupe;         // K线放大镜
    private PbFFMagnifierTrendView trendLoupe;         // 分时放大镜

    public PbFFMagnifierFrame(Context context) {
        super(context);
    }

    public PbFFMagnifierFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbFFMagnifierFrame(Context context, boolean isPortrait) {
        super(context);
        this.isPortrait  = isPortrait;
    }

    /**
     * Reloads data from the bound source into the loupe for this type, and does nothing if that
     * loupe has not been created yet; every non-trend type is sent to the K-line loupe.
     */
    public void invalidateFrame(int viewType) {
        if (PbViewTools.isTrendViewType(viewType)) {
            if (trendLoupe != null){
                trendLoupe.dataInit();
            }
        } else {
            if (kLineLoupe != null) {
                kLineLoupe.dataInit();
            }
        }
    }

    /**
     * The loupe is attached before the frame becomes visible; hiding uses GONE, which frees layout
     * space but leaves the child attached for the next show.
     */
    public void showWindow(boolean bShow, int viewType) {
        if (bShow) {
            ///检查添加view
            addLoupeForType(getContext(), viewType);
        }
        if (bShow) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * viewType must be a trend or K-line type, because getLoupeForType returns null for anything
     * else; this creates the loupe if needed but does not add it as a child.
     */
    public void setDrawLineItems(IPDrawingLineData drawLineItems, int viewType) {
        PbFFView loupe = getLoupeForType(getContext(), viewType);
        loupe.setDrawLineItems(drawLineItems);
    }

    /**
     * Created with null data and event handlers; bindSource supplies them later from the source
     * view.
     */
    private PbFFView getKLineLoupe(Context context) {
        if (kLineLoupe == null) {
            kLineLoupe = new PbFFMagnifierKLineView(context, null, null);
        }
        return kLineLoupe;
    }

    /**
     * Created with null data; bindSource supplies it later from the source trend view.
     */
    private PbFFView getTrendLoupe(Context context) {
        if (trendLoupe == null) {
            trendLoupe =  new PbFFMagnifierTrendView(context, null);
        }
        return trendLoupe;
    }

    /**
     * Returns null when viewType is neither a trend type nor a K-line type.
     */
    private PbFFView getLoupeForType(Context context, int viewType){
        PbFFView loupe = null;

        if (PbViewTools.isTrendViewType(viewType)) {
            loupe = getTrendLoupe(context);
        } else if(PbViewTools.isKLineViewType(viewType)) {
            loupe = getKLineLoupe(context);
        }

        return loupe;
    }

    /**
     * Children are replaced only when this loupe is not already attached. Switching type removes
     * the other loupe from the frame but keeps it cached in its field, so switching back reuses
     * the same instance and its state.
     */
    private void addLoupeForType(Context context, int viewType) {
        PbFFView loupe = getLoupeForType(context,viewType);
        if (indexOfChild(loupe) == -1) {
            removeAllViews();
            addView(loupe);
            PbLog.d("PbLineTrade", " checkViewIsAdded. add view. view type:" + viewType);
        }
    }
    /**
     * Order matters: the loupe is attached first, then resized and bound. The view must be a
     * PbFFTrendView for trend types and a PbFFKLineView otherwise, or the cast below fails.
     */
    public void setSourceView(PbFFView view,int viewType) {
        addLoupeForType(getContext(), viewType);

        //竖屏设置高度为其本身，横屏设置高度为图形部分
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // In landscape the frame height matches the source's chart area, but only once the source
        // reports a nonzero main height. The 8dp elevation casts a shadow whose outline uses the
        // frame's measured size at this moment.
        if (!isPortrait) {
            if (view.getMainHeight() != 0) {
                layoutParams.height = view.getLastDrawBottom();
                setLayoutParams(layoutParams);
            }
            setElevation(PbViewTools.dip2px(getContext(),8));
            setOutlineSize(getMeasuredWidth(), getMeasuredHeight());
        }

        if (PbViewTools.isTrendViewType(viewType)) {
                trendLoupe.bindSource((PbFFTrendView) view);
        } else{
            kLineLoupe.bindSource((PbFFKLineView)view);
        }

        // Saved for locationLandWindow; they are refreshed only when a source is bound again.
        mainTop = view.getTopOfMain();
        mainLeft = view.getLeftOfMain();
        mainRight = view.getRightOfMain();
    }

    /**
     * Landscape only: the frame keeps its side unless the finger comes within frame width plus
     * padding of it. Example: mainLeft 0, mainRight 1000, width 300, padding 20. A frame at x 0
     * counts as left (0 < 500), and a touch at 310 (< 320) moves it to 700. A frame at 700 counts
     * as right, and a touch at 690 (> 680) moves it back to 0. Y always snaps to mainTop.
     */
    public void locationLandWindow(PointF motion) {
        if (motion == null) {
            return;
        }
        if (!isPortrait) {
            int touchX = (int) motion.x;
            PbLog.d(PbDrawingView.TAG, " locationLandWindow. motion getRawX:" + touchX);
            int frameX = (int) getX();
            int touchPointPadding = PbFFConstants.getLoupeTouchPointPadding(getContext());
            boolean isLeft = frameX < ((mainRight + mainLeft) / 2);
            if (isLeft) {
                if (touchX < mainLeft + getMeasuredWidth() + touchPointPadding) {
                    frameX = mainRight - getMeasuredWidth();
                }
            } else {
                if (touchX > mainRight - getMeasuredWidth() - touchPointPadding) {
                    frameX = mainLeft;
                }
            }
            int frameY = mainTop;
            setX(frameX);
            setY(frameY);
        }
    }

    /**
     * The loupe for viewType must already exist (created by setSourceView or showWindow); every
     * non-trend type goes to the K-line loupe.
     */
    public void updateTouch(PointF point, int viewType) {
        // 先更新放大镜内容，再定位窗口
        if (PbViewTools.isTrendViewType(viewType)) {
            trendLoupe.moveToTouch(point);
        } else {
            kLineLoupe.moveToTouch(point);
        }
        locationLandWindow(point);
    }

    /**
     * The outline captures width and height when it is built, so it does not follow later size
     * changes unless this is called again.
     */
    private void setOutlineSize(final int width,final int height)
    {
        final ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {

            public void getOutline(final View view, final Outline outline) {
                outline.setRect(0, 0, width, height);
            }
        };
        setOutlineProvider(viewOutlineProvider);
    }

    /**
     * Trend-chart loupe. It reads data, index and price conversions from a bound source trend
     * view, and draws a magnified window around the touch with a crosshair, a price label and a
     * time label.
     */
    class PbFFMagnifierTrendView extends PbFFTrendView {

        /**
         * Source-view index under the last touch, set by moveToTouch and read by
         * drawSomethingElse.
         */
        int touchIndex;
        Path crossPath = new Path();
        /**
         * Price at the touch, formatted by the source view, for the center-line label.
         */
        String touchPriceText= "";
        protected PbFFTrendView sourceTrendView;

        public PbFFMagnifierTrendView(Context context, IPTrendData ipTrendData) {
            super(context, ipTrendData);
        }

        /**
         * Points the loupe's data, line-trade and drawing fields at the source's objects, so later
         * changes in the source show up here. It sets a 2dp curve stroke and then runs dataInit to
         * derive scales.
         */
        public void bindSource(PbFFTrendView source) {
            this.sourceTrendView = source;
            this.ipData = sourceTrendView.ipData;
            this.lineTradeInjector = sourceTrendView.lineTradeInjector;
            this.drawLineItems = sourceTrendView.drawLineItems;
            strokeTrendWidthCurve = PbViewTools.dip2pxF(getContext(), 2);
            dataInit();
        }

        @Override
        protected void dataInit() {
            if (sourceTrendView == null) {
                return;
            }
            PbLog.i(PbFFMagnifierFrame.TAG+ "-dataInit-", "trend view dataInit");
            // 默认设置数据
            // 5日分时数据
            mTrendDataFiveArray = sourceTrendView.mTrendDataFiveArray;

            mOneDayTrendNum = sourceTrendView.mOneDayTrendNum;

            m_iScreenNum = getScreenNum();

            // 计算坐标系统
            priceMovement = sourceTrendView.getCalculatedPriceMove();
            calculateXScale();
            calculateYScale();

            if (null == drawAR0) {
                drawAR0 = new PbDrawLimit(0);
            }
            drawAR0.YScale = mYScales;
            drawAR0.XScale = mXScales;
        }

        // 缩放因子，数值越大，则展现的比例就越小（越精细）
        private float loupeScaleFactor(){
            // The factor multiplies the source's Y scale; for example, a source scale of 0.5
            // becomes 1.0 in portrait and 1.5 in landscape.
            return PbFFMagnifierFrame.this.isPortrait?2.0f:3.0f;
        }

        @Override
        protected void calculateXScale() {
            // The X scale is the fixed magnifier item width, not derived from the source, so
            // horizontal zoom stays independent of the source's zoom.
            nightLineNum = sourceTrendView.nightLineNum;
            mXScales = getItemWidth();
        }


        @Override
        protected void calculateYScale() {
            // Uses the magnified source Y scale and the same price offset, so prices map onto the
            // same axis but stretched vertically.
            if (sourceTrendView != null) {
                mYScales = loupeScaleFactor() * sourceTrendView.getYScale();
                mPriceOffset = sourceTrendView.mPriceOffset;
            }
        }

        /**
         * The price normally comes from the touch y through the source view's conversion. A
         * PbPoint with a nonzero price overrides it, and a price of zero means the point carries
         * no price.
         */
        private int getPriceAtTouch(PointF motion){
            int price = sourceTrendView.getPriceFromCordiY(motion.y);
            if (motion instanceof PbPoint) {
                PbPoint pbPoint = (PbPoint) motion;
                if (pbPoint.price != 0) {
                    price = pbPoint.price;
                }
            }
            return price;
        }

        /**
         * Exits without change when there is no touch, no bound source, no drawing limit yet, or
         * no trend data.
         */
        public void moveToTouch(PointF motion) {
            if (motion == null) {
                return;
            }
            if (sourceTrendView == null){
                return;
            }
            if (drawAR0 == null){
                return;
            }

            int tClNum = getAllDaysTrendNum();
            if (tClNum <= 0) {
                return;
            }
            touchIndex = sourceTrendView.getIndexFromCordiX(motion.x);
            // True when the source has fewer unused screen slots than half the loupe's width in
            // items; only then may the window shift left near the end of the data.
            boolean supportDrawRightNumber = sourceTrendView.m_iScreenNum - sourceTrendView.m_iShowNum < m_iScreenNum / 2;

            int touchPrice = getPriceAtTouch(motion);
            mCenterPrice = touchPrice;
            touchPriceText = sourceTrendView.getFormattedShowPrice(touchPrice);

            // Centers the window on the touch. Example: screen 40, touch 100, total 110 gives
            // start 80 and extra 100+20-110-2 = 8, so start becomes 72 when shifting is allowed.
            // The start is never earlier than the source's own first visible index.
            m_iStart = Math.max(0,touchIndex - m_iScreenNum / 2);
            int extra = touchIndex + m_iScreenNum/2 - tClNum -2;
            if (extra > 0 && supportDrawRightNumber)
            {
                m_iStart = Math.max(0,m_iStart - extra);
            }
            if (m_iStart < sourceTrendView.m_iStart) {
                m_iStart = sourceTrendView.m_iStart;
            }
            // The visible price span is the area height divided by the scale. Example: 200px at
            // scale 2.0 gives 100, so min and max lie 50 below and above the touch price, which
            // puts that price on the vertical midline.
            float priceRange = (float) ((drawAR0.bottom - drawAR0.top) * 1.0f / drawAR0.YScale);
            mMaxPrice = (int)(touchPrice + priceRange/2.0f);
            mMinPrice = (int)(touchPrice - priceRange/2.0f);

            //自适应y轴
            drawAR0.minValue = mMinPrice;
            drawAR0.maxValue = mMaxPrice;

            mCurrentTouchY = getCordiYFromPriceWithRate(touchPrice);
            // Calls invalidate on the frame's trendLoupe field, which is this same instance when
            // it was created through getTrendLoupe.
            trendLoupe.invalidate();
        }

        @Override
        protected void initSubViewState() {
            setSubViewNum(0);
        }

        @Override
        protected void drawInit(Rect rect) {
            mLineLeft = rect.left;
            mLineRight = rect.right;
            if (null == drawAR0) {
                drawAR0 = new PbDrawLimit(0);
            }
            mLineTopY = rect.top;
            mLineBottomY = rect.bottom;
            mLineSpace = (mLineBottomY - mLineTopY) / 4.0;
            mLineMidY = (mLineBottomY + mLineTopY) / 2 + 1;

            drawAR0.top = mLineTopY;
            drawAR0.bottom = mLineBottomY;
            drawAR0.midY = mLineMidY;
            drawAR0.left = rect.left;
            drawAR0.right = rect.right;
            PbLog.d("PbLineTrade", "-------- drawInit----------. top:"+mLineTopY + "  bottom:"+ mLineBottomY);
        }

        public float getItemWidth() {
            return PbFFConstants.getMagnifierTrendItemWidth(getContext());
        }

        /**
         * Example: a 300px line area with 3px items gives 100 items; the result is truncated, and
         * it is 0 before drawInit has set the bounds.
         */
        protected int getScreenNum(){
            return (int) ((mLineRight - mLineLeft) / getItemWidth());
        }

        /**
         * The bottom time axis is turned off because drawSomethingElse draws its own time label at
         * the crosshair.
         */
        protected boolean isShowBottomTime(){
            return false;
        }

        protected void drawNightDaySeparator(Canvas canvas, PbDrawLimit dr){
            super.drawNightDaySeparator(canvas,dr);
        };

        protected void drawSomethingElse(Canvas canvas) {
            // Index 0 and indexes past the data are skipped, so no crosshair or labels are drawn
            // for them.
            if (touchIndex <= 0 || touchIndex >= mTrendDataFiveArray.size()) {
                return;
            }
            PbTrendRecord record = mTrendDataFiveArray.get(touchIndex);
            if (record == null){
                return;
            }
            // The vertical line marks the touched record. The horizontal line uses midY, where
            // moveToTouch centered the touch price.
            float x = getCordiXFromIndex(touchIndex);
            crossPath.reset();
            crossPath.moveTo(x, mLineTopY);
            crossPath.lineTo(x, mLineBottomY);
            // 画中间线
            crossPath.moveTo(drawAR0.left, drawAR0.midY);
            crossPath.lineTo(drawAR0.right,drawAR0.midY);

            ///设置抗锯齿
            linePaint.setAntiAlias(true);
            //设置为空心
            linePaint.setStyle(Paint.Style.STROKE);
            //设置画笔颜色
            linePaint.setColor(PbFFConstants.getRuleLineColor());
            linePaint.setStrokeWidth(strokeWithRule);

            canvas.drawPath(crossPath,linePaint);
            PbLog.d("PbLineTrade", "-------- drawInit----------. touch index: "+ touchIndex +"  cross line X:"+ x + " cross line Y:"+ drawAR0.midY);
            // 绘制金额标签
            float fontSize = getResources().getDimension(R.dimen.pb_font_11);
            mPaint.setTextSize(fontSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
            String priceTextValue = touchPriceText;
            //十字星横线指示
            {
                // The price label box starts at the left line edge with its top on midY and
                // extends one font height down, so it sits just under the center line; text runs
                // from 4dp inside the box.
                int padding = PbViewTools.dip2px(getContext(), 4);
                int yText = drawAR0.midY;
                int h = PbViewTools.getFontHeight(fontSize);
                int offsetY = h;
                int fy = yText + offsetY;
                int fx = mLineLeft + padding;
                int fxRight = (int) (fx + mPaint.measureText(priceTextValue));

                loupeRect.setEmpty();
                loupeRect.bottom = fy;
                loupeRect.top = yText;
                loupeRect.left = mLineLeft;
                loupeRect.right = fxRight + padding;
                mPaint.setColor(PbFFConstants.getLoupePriceBGColor());
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRect(loupeRect, mPaint);

                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaint.setStrokeWidth(strokeWidthText);
                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_11"));
                PbViewTools.DrawText(canvas, priceTextValue, fx, fxRight, yText, fy, mPaint);
            }

            {
                //十字星竖向指示
                drawTimeLabel(canvas, formatTrendYYDDMM(record.date, record.time), x, fontSize);
            }

            // Restores the shared text size, because mPaint is also used for the loupe's other
            // text drawing.
            mPaint.setTextSize(mFontSize);
        }

        /**
         * The box starts at the crosshair x and extends right by the text width plus 4dp on each
         * side. It sits one font height above the bottom line, so it stays inside the chart area.
         */
        private void drawTimeLabel(Canvas canvas,String timeText,float x,float fontSize) {
            int padding = PbViewTools.dip2px(getContext(), 4);
            int timeTextLeft = (int) (x + padding);
            int timeTextRight = (int) (timeTextLeft + mPaint.measureText(timeText));
            int fy = mLineBottomY;//底部显示，最接近坐标系
            int h = PbViewTools.getFontHeight(fontSize);
            int offsetY = h;
            loupeRect.setEmpty();
            loupeRect.left = (int) x;
            loupeRect.top = fy - offsetY;
            loupeRect.right = timeTextRight + padding;
            loupeRect.bottom = fy;
            mPaint.setColor(PbFFConstants.getLoupePriceBGColor());
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(loupeRect, mPaint);

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(strokeWidthText);
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_11"));
            PbViewTools.DrawText(canvas, timeText, timeTextLeft, timeTextRight, loupeRect.top,
                    loupeRect.bottom, mPaint);
        }

        @Override
        protected void drawBackground(Canvas canvas) {
            // Fills the whole canvas with the theme background before the base class draws its own
            // background.
            canvas.drawColor(PbThemeManager.getInstance().getColorById("c_5_9"));
            super.drawBackground(canvas);
        }

        @Override
        protected boolean supportHoldingLine() {
            return false;
        }

        @Override
        protected boolean supportEntrustLine() {
            return false;
        }
    }

    /**
     * K-line loupe. It mirrors a bound candlestick view at larger size around the touched bar, and
     * draws dashed price dividers, the main index graph, a crosshair, and labels for price and
     * time.
     */
    class PbFFMagnifierKLineView extends PbFFKLineView {

        Path crossPath = new Path();
        protected PbFFKLineView sourceKLineView;
        private String touchPriceText= "";
        int touchIndex;
        int touchPrice;
        /**
         * Price span that fits the chart height at the current Y scale; moveToTouch sets it and
         * fixPriceRange reads it.
         */
        double priceRange;
        /**
         * Prices for the dashed dividers, captured from the source when syncScaleFromSource runs.
         */
        int[] middlePrices;
        double [][] mainIndexData;
        /**
         * Built on first use by getDashEffect and reused after that.
         */
        PathEffect dashEffect;

        public PbFFMagnifierKLineView(Context context, IPKlineData ipData, IPTouchEvent ipEvent) {
            super(context, ipData,ipEvent);
        }
        PointF touchPoint = new PointF();
        /**
         * Shares the source's data, main index, event, line-trade and drawing-item objects, then
         * derives scales and snapshots from the source.
         */
        public void bindSource(PbFFKLineView source) {
            this.sourceKLineView = source;
            this.ipData = sourceKLineView.ipData;
            this.ipMainIndex = sourceKLineView.ipMainIndex;
            this.ipEvent = sourceKLineView.ipEvent;
            this.lineTradeInjector = sourceKLineView.lineTradeInjector;
            this.drawLineItems = sourceKLineView.drawLineItems;

            syncScaleFromSource();
        }


        // 纵向放大倍数：竖屏2倍，横屏3倍
        private float loupeScaleFactor(){
            return PbFFMagnifierFrame.this.isPortrait?2.0f:3.0f;
        }

        public float getItemWidth() {
            return PbFFConstants.getMagnifierKLineItemWidth(getContext());
        }

        protected boolean supportHoldingLine() {
            return false;
        }

        protected boolean supportEntrustLine() {
            return false;
        }

        public void syncScaleFromSource()
        {

            if (sourceKLineView == null) {
                return;
            }
            double yScale = sourceKLineView.getYScale();
            mYScales = loupeScaleFactor() * yScale;
            mXScales = getStepWidth();
            if (null == drawAR0) {
                drawAR0 = new PbDrawLimit(0);
            }
            drawAR0.YScale = mYScales;
            drawAR0.XScale = mXScales;

            PbLog.d("PbLineTrade", "source  kline  x scale:" + sourceKLineView.getStepWidth()+ " y scale:" + yScale);
            PbLog.d("PbLineTrade", "set scale: x scale:" + getStepWidth()+ " y scale:" +drawAR0.YScale);

            middlePrices = sourceKLineView.getMiddleYPrice(4);
            mainIndexData = sourceKLineView.getMainIndexData();
        }

        /**
         * Same rule as the trend loupe: a PbPoint with a nonzero price overrides the price
         * computed from y.
         */
        private int getPriceAtTouch(PointF motion) {
            int price = sourceKLineView.getPriceFromCordiY(motion.y);
            if (motion instanceof PbPoint) {
                PbPoint pbPoint = (PbPoint) motion;
                if (pbPoint.price != 0) {
                    price = pbPoint.price;
                }
            }
            return price;
        }

        /**
         * The touch index, point and label text are updated before the data check, so the label
         * changes even when there are no records. The unrounded price centers the range, while the
         * rounded touchPrice feeds the label and the high/low/open/close match.
         */
        public void moveToTouch(PointF motion) {
            if (motion == null) {
                return;
            }
            if (sourceKLineView == null){
                return;
            }

            touchIndex = sourceKLineView.getIndexFromCordiX(motion.x);
            touchPoint.set(motion.x,motion.y);

            int touchPriceRaw = getPriceAtTouch(motion);
            touchPrice = formatPriceByPriceMovement(touchPriceRaw);
            touchPriceText = sourceKLineView.getFormattedShowPrice(touchPrice);
            if (ipData == null || ipData.getKLineRecords() == null) {
                return;
            }
            int kClcNum = ipData.getKLineRecords().size();
            boolean supportDrawRightNumber = sourceKLineView.m_iScreenNum - sourceKLineView.m_iShowNum < m_iScreenNum / 2;

            // Same windowing as the trend loupe. Example: screen 40, touch 100, 110 bars gives
            // start 80 and extra 8, so start 72 when shifting is allowed, and never earlier than
            // the source's start.
            m_iStart = Math.max(0, touchIndex - m_iScreenNum / 2);
            int extra = touchIndex + m_iScreenNum/2 - kClcNum -2;
            if (extra > 0 && supportDrawRightNumber)
            {
                m_iStart = Math.max(0,m_iStart - extra);
                PbLog.e("PbLineTrade", " extra:" + extra + " klineNUM:" + kClcNum + " index:" +touchIndex + " screenNUM:" + m_iScreenNum);

            }

            if (m_iStart < sourceKLineView.m_iStart) {
                m_iStart = sourceKLineView.m_iStart;
            }

            priceRange = (drawAR0.bottom - drawAR0.top) * 1.0f/(drawAR0.YScale);
            PbLog.d("PbLineTrade", " set price range" +priceRange);

            //需要显示的K线数=数据数量-起始Index
            m_iShowNum = kClcNum - m_iStart;
            if (m_iShowNum > m_iScreenNum) {
                m_iShowNum = m_iScreenNum;
            }
            PbLog.d("PbLineTrade", " get show num:"+ m_iShowNum);
            PbLog.d("PbLineTrade", " update location i start:" +m_iStart + " touch price:"+ touchPriceRaw );
            fixPriceRange(touchPriceRaw);
            kLineLoupe.invalidate();
        }

        @Override
        protected void drawInit(Rect rect) {
            // Side margins come from the rect, but top and bottom come from mClientRect. Example:
            // top 0 and bottom 200 give a spacing of 50 and midY of 100, the true middle.
            mLineLeft = rect.left + HORIZONTAL_MARGIN_BORDER_LEFT;
            mLineRight = rect.right - HORIZONTAL_MARGIN_BORDER_RIGHT;

            mLineTopY = mClientRect.top;
            mLineBottomY = mClientRect.bottom;

            mLineSpace = (mLineBottomY - mLineTopY) / 4.0;
            mLineMidY = (int) (mLineBottomY - 2 * mLineSpace);

            m_iItemWidth = getItemWidth();//宽度
            if (null == drawAR0) {
                drawAR0 = new PbDrawLimit(0);
            }
            drawAR0.bottom = mLineBottomY;
            drawAR0.top = mLineTopY;
            drawAR0.left = mLineLeft;
            drawAR0.right = mLineRight;
            drawAR0.midY = mLineMidY;

            PbLog.d("PbLineTrade", " draw init. top y:" + mLineTopY +" bottomY:" + mLineBottomY +" width:" + m_iItemWidth);
        }

        @Override
        protected void initSubViewState() {
            setSubViewNum(0);
        }

        /**
         * Example: midPrice 1000 with a priceRange of 100 gives max 1050 and min 950, both
         * truncated to int, so the touch lands on the midline.
         */
        protected void fixPriceRange(float midPrice) {
            mMaxPrice = (int) (midPrice + priceRange/2.0);
            mMinPrice = (int) (midPrice - priceRange/2.0);
            if (null == drawAR0) {
                drawAR0 = new PbDrawLimit(0);
            }
            drawAR0.minValue = mMinPrice;
            drawAR0.maxValue = mMaxPrice;
            mCurrentTouchY =  getCordiYFromPriceWithRate((int)midPrice);
            PbLog.d("PbLineTrade", " mini kline. fixed range. max price value:"+mMaxPrice+ " min price value:" + mMinPrice);
        }
        /**
         * Empty on purpose, so the loupe shows no band high and low labels.
         */
        protected void drawBandHighLowPrice(Canvas canvas, ArrayList<PbKLineRecord> array, PbRenderView.PbDrawLimit dr){

        }
        /**
         * Exits when there are no records, no stock record, or a negative m_iIndex. Drawing order:
         * dashed dividers, then candles, then crosshair and labels, then the main index graph on
         * top, using the price step read fresh from the source.
         */
        protected void drawMain(Canvas canvas)
        {
            ArrayList<PbKLineRecord> kLineRecords = getKLineRecords();
            if (null == kLineRecords) {
                return;
            }
            if (kLineRecords.size() == 0 || null == getStockRecord()) {
                return;
            }
            if (m_iIndex < 0)
            {
                return;
            }

            priceMovement = sourceKLineView.getCalculatedPriceMove();
            {
                drawPriceDivider(canvas);
            }
            //绘图
            drawKline(canvas, drawAR0, kLineRecords, false);//画K线
            // 绘制触摸价格与时间标签
            drawYPrice(canvas);

            {
                mPaint.setTextSize(mFontSize);
                mPaint.setTextAlign(Paint.Align.LEFT);
                drawMainGraph(canvas, drawAR0, mainIndexData, getMainIndex());
            }

        }

        @Override
        protected void drawSubIndex(Canvas canvas) {
            //do nothing;
        }

        /**
         * Uses the loupe's font from constants, with mFontH set to zero.
         */
        @Override
        protected void setFontSize(){
            mFontSize = PbFFConstants.getFont(getContext());
            mFontH = 0;
        }

        @Override
        protected boolean drawTJDPriceRect(){
                //do nothing;
            return false;
        };
        //放大镜不显示网格线
        @Override
        protected void drawRule(Canvas canvas) {

        }

        // 最大值最小值绘制
        protected boolean drawMaxHighPrice(Canvas canvas, int maxIndex, boolean isDrawMinMax, PbKLineRecord dataRecord,
                                           int offset, int padding) {
            //do nothing
            return false;
        }


        // 最大值最小值绘制
        protected boolean drawMinLowPrice(Canvas canvas, int minIndex, boolean isDrawMinMax, PbKLineRecord dataRecord,
                                          int offset, int padding) {
            //do nothing
            return false;
        }

        /**
         * Counts bars by step width, while the trend loupe counts by item width. Example: 300px
         * with 6px steps gives 50.
         */
        protected int getScreenNum() {
            return (int) ((mLineRight - mLineLeft) / getStepWidth());
        }
            ///只绘制中间线价格与触摸时间
        protected void drawYPrice(Canvas canvas) {

            // touchIndex is used directly as a list index, so it must point inside the records. In
            // drag-line mode the crosshair and time label are skipped, and the price label has no
            // extreme suffix.
            ArrayList<PbKLineRecord> kLineRecords = ipData.getKLineRecords();

            if (kLineRecords == null || kLineRecords.size() == 0)
            {
                return;
            }
            PbKLineRecord touchRecord = kLineRecords.get(touchIndex);

            float fontSize = getResources().getDimension(R.dimen.pb_font_11);
            mPaint.setTextSize(fontSize);
            mPaint.setTextAlign(Paint.Align.LEFT);


            int padding = PbViewTools.dip2px(getContext(), 4);
            int yText = mLineMidY;
            int h = PbViewTools.getFontHeight(fontSize);
            int offsetY = h;
            int fy = yText + offsetY;
            String priceTextValue = touchPriceText;
            if (!isDragLineMode()) {
                priceTextValue = touchPriceText+  getExtremeLabel(touchRecord);
            }

            if (!isDragLineMode()) {
                //中间线的指示器
                crossPath.reset();
                float x = getCordiXFromIndex(touchIndex);
                crossPath.moveTo(x, mLineTopY);
                crossPath.lineTo(x, mLineBottomY);
                // 画中间线
                crossPath.moveTo(drawAR0.left, drawAR0.midY);
                crossPath.lineTo(drawAR0.right,drawAR0.midY);

                ///设置抗锯齿
                linePaint.setAntiAlias(true);
                //设置为空心
                linePaint.setStyle(Paint.Style.STROKE);
                //设置画笔颜色
                linePaint.setColor(PbFFConstants.getRuleLineColor());
                // The crosshair is two thirds of the rule stroke width, thinner than the trend
                // loupe's crosshair.
                linePaint.setStrokeWidth(strokeWithRule*2.0f/3.0f);

                canvas.drawPath(crossPath,linePaint);

                ///底部时间的指示器
                String dateTimeText = formatRecordTime(touchRecord);
                drawPriceLabel(canvas, dateTimeText, x, fontSize);
            }
            {
                //中间线价格的指示器
                int fx = mLineLeft + padding;
                int fxRight = (int) (fx + mPaint.measureText(priceTextValue));

                loupeRect.setEmpty();
                loupeRect.bottom = fy;
                loupeRect.top = yText;
                loupeRect.left = mLineLeft;
                loupeRect.right = fxRight + padding;
                mPaint.setColor(PbFFConstants.getLoupePriceBGColor());
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRect(loupeRect, mPaint);

                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaint.setStrokeWidth(strokeWidthText);
                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_11"));
                PbViewTools.DrawText(canvas, priceTextValue, fx, fxRight, yText, fy, mPaint);
            }

            mPaint.setTextSize(mFontSize);
        }



        //绘制底部时间标签
        private void drawPriceLabel(Canvas canvas,String timeText,float x,float fontSize) {
            // Draws the time label at the bottom, with the same layout as the trend loupe's
            // drawTimeLabel; timeRIGHT holds the text's left edge and timeRight its right edge.
            int padding = PbViewTools.dip2px(getContext(), 4);

            int timeRIGHT = (int) x + padding;
            int timeRight = (int) (timeRIGHT + mPaint.measureText(timeText));
            int fy = mLineBottomY;//底部显示，最接近坐标系
            int h = PbViewTools.getFontHeight(fontSize);
            int offsetY = h;
            loupeRect.setEmpty();
            loupeRect.left = (int) (x);
            loupeRect.top = fy - offsetY;
            loupeRect.right = timeRight + padding;
            loupeRect.bottom = fy;
            mPaint.setColor(PbFFConstants.getLoupePriceBGColor());
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(loupeRect, mPaint);

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(strokeWidthText);
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_11"));
            PbViewTools.DrawText(canvas, timeText, timeRIGHT, timeRight, loupeRect.top,
                    loupeRect.bottom, mPaint);
        }

        /**
         * Returns an empty string for a null record; otherwise the date format follows the chart
         * cycle.
         */
        protected String formatRecordTime(PbKLineRecord record){
            if (record == null){
                return "";
            }
            return formatKLineYYYYMMDD(getCycle(),record.date,record.time);
        };

        protected boolean isDragLineMode()
        {
            return isInDragLineMode();
        }

        /**
         * Checks high, then low, then open, then close, so when several fields equal the touch
         * price (for example high equal to close) the first match wins; the comparison uses the
         * rounded touchPrice.
         */
        private String getExtremeLabel(PbKLineRecord record){
            String extremeLabel = "";
            if (record != null){
                if (touchPrice == record.high) {
                    extremeLabel = "(最高价)";
                } else if (touchPrice == record.low) {
                    extremeLabel = "(最低价)";
                } else if (touchPrice == record.open) {
                    extremeLabel = "(开盘价)";
                } else if (touchPrice == record.close) {
                    extremeLabel = "(收盘价)";
                }
            }
            return extremeLabel;
        }

        // 绘制边框，仅画外框，不画内框
        protected void drawBackground(Canvas canvas) {
            // Clears the path effect first, because drawPriceDivider leaves a dash effect on the
            // shared linePaint and the border should be solid. The four 1dp edges span mClientRect
            // horizontally and the line area vertically.
            canvas.drawColor(PbThemeManager.getInstance().getColorById("c_5_9"));
            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);
            linePaint.setColor(PbFFConstants.getLoupeBorderColor());
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(PbViewTools.dip2pxF(getContext(),1));

            int left = mClientRect.left;
            int right = mClientRect.right;
            canvas.drawLine(left, mLineTopY, right, mLineTopY, linePaint);
            canvas.drawLine(left, mLineBottomY, right, mLineBottomY, linePaint);

            canvas.drawLine(left, mLineTopY, left, mLineBottomY, linePaint);
            canvas.drawLine(right, mLineTopY, right, mLineBottomY, linePaint);

        }

        protected void drawMainTitle(Canvas canvas, PbDrawLimit dr, IndexDrawInterface indexInterface, double[][] mainGraphData) {
        }

        //价格分割线的虚线效果
        private PathEffect getDashEffect() {
            // Dashes and gaps are each 6dp, with no phase offset.
            if (dashEffect == null) {
                int lineLength = PbViewTools.dip2px(getContext(), 6);
                dashEffect =  new DashPathEffect(new float[]{lineLength, lineLength, lineLength, lineLength}, 0);
            }
            return dashEffect;
        }

        //虚线距离的划分
        protected void drawPriceDivider(Canvas canvas) {
            // Each divider price is turned into a y value through the loupe's current limits, not
            // the source's, so the dividers move with the magnified range. The dash effect stays
            // set on linePaint afterwards.
            if (middlePrices == null || middlePrices.length == 0) {
                return;
            }
            linePaint.setColor(PbFFConstants.getBaseCenterLineColor());
            linePaint.setStrokeWidth(strokeWidthDash);
            linePaint.setPathEffect(getDashEffect());

            basePath.reset();
            for (int p : middlePrices) {
                int y = drawAR0.getYFromValue(p);
                basePath.moveTo(mLineLeft, y);
                basePath.lineTo(mLineRight, y);
            }
            canvas.drawPath(basePath, linePaint);
        }
    }

}
