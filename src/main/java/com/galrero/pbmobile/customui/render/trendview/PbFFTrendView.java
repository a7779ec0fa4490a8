/*
 * Draws an intraday price chart from the records supplied by an IPTrendData source, on top of the
 * index-view base class. The chart has a minute price curve with optional fill, an average-price
 * curve, a volume sub-pane, price and change labels, a time axis, night/day shading and a touch
 * cursor. updateData runs dataInit, which flattens the records into mTrendDataFiveArray and
 * computes the point counts, the centre price, the x and y scales and the price step, and then
 * invalidates the view. onDraw then paints the layers through updateTrendDraw, optionally caching
 * them in a bitmap. Every price/pixel mapping reads the shared mCenterPrice, mYScales, mXScales
 * and m_iStart, so dataInit must run before any drawing or hit-testing. updatePopWindow stores the
 * cursor index and cursor y, and drawRule paints the cursor from them on the next frame.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.customui.render.IPPopWindow;
import com.galrero.pbmobile.customui.render.IPTouchEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbFFIndexView;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.index.PbIndexSelection;
import com.galrero.pbmobile.customui.render.index.PbTrendIndexSelection;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Subclasses change the layout and labels through the protected hooks such as drawSomethingElse,
 * getTitleMargin, simpleZDFText and setTrendNum, without touching the drawing pipeline.
 */
public class PbFFTrendView extends PbFFIndexView {
    static final String className = PbFFTrendView.class.getName();

    /**
     * Used as the initial value of mOneDayTrendNum and as the fallback when the day's point count
     * works out to zero.
     */
    public static final int TREND_NUM = 241;

    /**
     * Record count seen by the last calculatePriceStep; once it is at least 10 and a price
     * movement is known, the step is no longer recomputed.
     */
    int lastTrendCount;

    /**
     * Trend records converted to K-line records in dataInit; getIndexInputRecords hands them to
     * the indicator calculations.
     */
    protected ArrayList<PbKLineRecord> kLineRecordsForIndex;

    /**
     * Record under the cursor, set by updatePopWindow and read by getPopInfoText in its
     * price-mode-off branch.
     */
    protected PbTrendRecord mCurrentItem;
    /**
     * Count of night-session points at the start of a single-day chart, recomputed in
     * calculateXScale; zero disables the night/day separator and turns night mode 2 into mode 0.
     */
    public int nightLineNum = 0;

    public boolean mbIsFromTrendDetailPage;

    public IPTrendData ipData;
    public IPTouchEvent ipEvent;
    IPTrendData targetData;
    /**
     * Point count of the current day (day index 0), set in dataInit before calculateXScale, whose
     * night-line count requires it to be at least 1.
     */
    public int mOneDayTrendNum;
    /**
     * Half the price distance from centre to edge, set by calculateYScale: centre plus or minus
     * twice this value reaches the top and bottom, and plus or minus this value gives the middle
     * grid lines.
     */
    public int mPriceOffset;
    /**
     * Price drawn at mLineMidY; getYFromPrice and getPriceFromY measure from it, and dataInit sets
     * it from getLastBase.
     */
    protected int mCenterPrice;

    //游标横线的纵坐标
    float ruleLineY;

    /**
     * The three paths are reused on every frame and reset before each use, so no path is allocated
     * while drawing.
     */
    Path averagePath = new Path();
    Path curvePath = new Path();
    Path fillPath = new Path();

    /**
     * When true, getPriceOffset widens the price range to an even number of price ticks.
     */
    boolean usePriceMovementLimit = false;

    /**
     * Stored by drawVertialTimeLine for single-segment stocks and read by drawDayTime.
     * drawTrendLine calls drawBottomTime before drawVertialTimeLine, so the labels use the value
     * from the previous frame; while it is 0 the intermediate time labels are skipped.
     */
    int segmentMinutes = 0;

    Paint auxPaint = new Paint();
    Paint sparePaint = new Paint();

    /**
     * All displayed records as one list, oldest day first. It is rebuilt by dataInit, and record i
     * is drawn at mLineLeft + (i - m_iStart) * mXScales.
     */
    public ArrayList<PbTrendRecord> mTrendDataFiveArray = new ArrayList<>();

    /**
     * mOneDayTrendNum gets its default before any data arrives, and the trend index selection is
     * built and bound before the sub-view count is set.
     */
    public PbFFTrendView(Context context, IPTrendData ipData) {
        super(context);
        mCurrentPoint = new PointF();
        setTrendNum();

        this.ipData = ipData;
        indexSelection = getIndexSelection();
        setIpIndexData(indexSelection.getIndexDataImpls());
        initSubViewState();
    }

    @Override
    protected void initSubViewState() {
        // Reserves one sub-pane below the price area; drawInit adds its bounds only when
        // showSubViewNum is non-zero.
        setSubViewNum(1);
    }

    public void setIPEvent(IPTouchEvent ipEvent) {
        this.ipEvent = ipEvent;
    }

    public void setIpData(IPTrendData ipData) {
        this.ipData = ipData;
    }

    public void setBiaodiData(IPTrendData data) {
        this.targetData = data;
    }

    @Override
    protected PbIndexSelection getIndexSelection() {
        return new PbTrendIndexSelection();
    }

    @Override
    protected boolean isPopinfoDisplay() {
        // The cursor counts as shown only when a touch handler is attached and reports its pop
        // window as open; drawRule draws nothing otherwise.
        return ipEvent != null && ipEvent.isPopWindowShown();
    }

    /**
     * Converts the y of the bottom and top lines to prices and divides them by PriceRate,
     * returning {low, high}; for example, a bottom price of 1250 with PriceRate 100 gives 12.5.
     * Both values stay 0 when there is no stock record.
     */
    public float[] getPriceRange() {
        PbStockRecord stockRecord = ipData.getStockRecord();
        float[] des = new float[2];
        if (stockRecord != null) {
            des[0] = getPriceFromCordiY(mLineBottomY) * 1.0f / stockRecord.PriceRate;
            des[1] = getPriceFromCordiY(mLineTopY) * 1.0f / stockRecord.PriceRate;
        }
        return des;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void clearCache() {
        mTrendDataFiveArray.clear();
    }

    @Override
    protected int getLastBase() {
        // When the custom base price is -999999999, falls back to the base taken from the previous
        // day's last record; the result can still be -999999999 if that fallback also has none.
        int customZDPrice = PbViewTools.getCustomZDPrice(ipData.getStockRecord());
        if (customZDPrice == -999999999) {
            int preDayLastBase = getPreDayLastBase();
            customZDPrice = preDayLastBase != -999999999 ? preDayLastBase : customZDPrice;
        }
        return customZDPrice;
    }


    /**
     * This returns -999999999 when there is no day 1 or it has no records.
     */
    private int getPreDayLastBase() {
        int base = -999999999;
        // Day index 1 is the day before the current one, so this needs at least two day lists.
        if (ipData.getMultiTrendData() != null && ipData.getMultiTrendData().size() > 1) {
            ArrayList<PbTrendRecord> arrayList = ipData.getMultiTrendData().get(1);
            if (arrayList != null && arrayList.size() > 0) {
                base = PbViewTools.getCustomZDComparePriceForTrend(ipData.getStockRecord(), arrayList.get(arrayList.size() - 1));
            }
        }
        return base;
    }

    /**
     * Returns 0 when there is no stock record, no quote, or the quote's trade date is 0.
     */
    protected int getStockDate(PbStockRecord stockRecord) {
        int nDate = 0;
        if (stockRecord != null && stockRecord.HQRecord != null
                && stockRecord.HQRecord.nTradeDate != 0) {
            nDate = stockRecord.HQRecord.nTradeDate;
        }
        return nDate;
    }

    //根据各交易时段的分钟数算出当日走势的点数
    protected int getTrendNumFromStock() {
        // Sums the minutes of every trade segment and adds one, so segments of 120 and 120 minutes
        // give 241 points; with no stock record the result is 1.
        PbStockRecord stockRecord = ipData.getStockRecord();
        int iMinute = 0;
        if (stockRecord != null) {
            for (int i = 0; i < stockRecord.TradeFields; i++) {
                iMinute += PbSTD.getMinutes(stockRecord.Start[i], stockRecord.End[i]);
            }
        }
        iMinute = iMinute + 1;
        return iMinute;
    }

    /**
     * A finished history day uses its actual record count instead of the count derived from the
     * trade segments, and a zero count falls back to TREND_NUM.
     */
    protected int getDayTrendNumFromOption() {
        int startNum = getTrendNumFromStock();
        PbStockRecord stockRecord = ipData.getStockRecord();
        ArrayList<PbTrendRecord> arrayList = ipData.getTrendData();
        if (arrayList != null && arrayList.size() > 0 && isHistroyDay()) {
            startNum = arrayList.size();
        }

        startNum = startNum == 0 ? TREND_NUM : startNum;
        return startNum;
    }

    protected void setTrendNum() {
        mOneDayTrendNum = TREND_NUM;
    }


    /**
     * Day 0 uses the segment-derived count; earlier days use their record count, and a missing or
     * empty day counts as 0.
     */
    protected int getOneDayTrendNum(int dayIndex) {
        if (dayIndex == 0) {
            return getDayTrendNumFromOption();
        } else {
            int oneDayNum = 0;
            if (ipData.getMultiTrendData() != null && dayIndex < ipData.getMultiTrendData().size()) {
                ArrayList<PbTrendRecord> arrayList = ipData.getMultiTrendData().get(dayIndex);
                if (arrayList != null && arrayList.size() > 0) {
                    oneDayNum = arrayList.size();
                }
            }
            return oneDayNum;
        }
    }

    /**
     * Both branches of the loop give the same count for day 0 as the single-day case; for example,
     * today at 241 points plus two earlier days of 225 records each gives 691. The multi-day
     * branch is only reached when isDrawDays holds with more than one day list.
     */
    protected int getAllDaysTrendNum() {
        if (getTrendLinesDays() == 1) {
            return getOneDayTrendNum(0);
        } else {
            int sum = 0;
            for (int i = 0; i < ipData.getMultiTrendData().size(); i++) {
                if (i == 0) {
                    sum += getOneDayTrendNum(0);
                } else {
                    sum += getOneDayTrendNum(i);
                }
            }
            return sum;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (saveCanvas) {
            if (!canvasSaved) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = Bitmap.createBitmap(mClientRect.width(), mClientRect.height(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas();
                mCanvas.setBitmap(bitmap);
                updateTrendDraw(mCanvas, mTrendDataFiveArray);
                canvasSaved = true;
                PbLog.d("PbLineTrade", " *BITMAP* create save bitmap");
            }

            canvas.drawBitmap(bitmap, 0, 0, null);
            PbLog.d("PbLineTrade", "  *BITMAP* use save bitmap");
        } else {
            updateTrendDraw(canvas, mTrendDataFiveArray);
        }
        //trade
        drawTJDTradeLine(canvas, lineTradeInjector);
        drawZSZYLine(canvas, dataInjectorForTJD);
        drawLines(canvas, drawAR0, drawLineItems);
    }

    /**
     * Must be called after the data source changes, because drawing relies on the scales and lists
     * that dataInit recomputes.
     */
    public void updateData() {
        dataInit();
        invalidate();
    }

    /**
     * Layers are painted in this order, so later ones (cursor, holding and entrust lines,
     * sub-index) cover the grid and curves; with no data or no stock record nothing is drawn.
     */
    protected void updateTrendDraw(Canvas canvas, ArrayList<PbTrendRecord> trendDataFiveArray) {
        if (ipData == null || trendDataFiveArray == null) {
            return;
        }

        if (ipData.getStockRecord() == null) {
            return;
        }

        //画边框
        drawBackground(canvas);

        //画line
        drawTrendLine(canvas, trendDataFiveArray);

        drawRule(canvas, trendDataFiveArray);

        //持仓量
        drawHoldingLine(canvas, ipData.getCodeInfo(), ipData.getStockRecord());

        //限价委托
        drawEntrustLine(canvas, ipData.getCodeInfo(), ipData.getStockRecord());

        drawSubIndex(canvas);

        //其它画法
        drawSomethingElse(canvas);
    }

    /**
     * Empty hook that runs after every other layer, for subclasses to add drawing on top.
     */
    protected void drawSomethingElse(Canvas canvas) {

    }

    protected void drawBackground(Canvas canvas) {
        drawBorder(canvas);
    }

    @Override
    public int getCycle() {
        // Reported as the cycle of a point by getKLineInfo.
        return 1000;
    }

    /**
     * Grid lines, time labels, separators and price labels are drawn before the curves, so the
     * curves paint over them.
     */
    protected void drawTrendLine(Canvas canvas, ArrayList<PbTrendRecord> trendDataFiveArray) {
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        //画横向基准线
        drawBaseLine(canvas);
        //底部时间
        if (isShowBottomTime()) {
            drawBottomTime(canvas);
        }
        //画纵向时间线
        drawVertialTimeLine(canvas);

        drawNightDaySeparator(canvas, drawAR0);

        drawYPriceZDF(canvas);

        //画走势线
        drawTrendCurves(canvas, m_iStart, trendDataFiveArray);
        drawAveragePath(canvas, m_iStart, trendDataFiveArray);
    }

    @Override
    public int[] getMiddleYPrice(int dotNumber) {
        // dotNumber is not used. Returns {base + mPriceOffset, base - mPriceOffset}, each snapped
        // by formatPriceByPriceMovement; with base 1000 and offset 25 this is {1025, 975} before
        // snapping.
        int lastBase = getLastBase();
        int[] items = new int[2];

        //uppper bound
        int after = lastBase + mPriceOffset;
        after = formatPriceByPriceMovement(after);

        //low bound
        int before = lastBase - mPriceOffset;
        before = formatPriceByPriceMovement(before);

        items[0] = after;
        items[1] = before;

        return items;
    }

    /**
     * All lines here are dashed; the centre line at the base price uses its own colour, and the
     * two middle lines are left out when simpleZDFText is true.
     */
    protected void drawBaseLine(Canvas canvas) {
        linePaint.setStrokeWidth(strokeWidthDash);
        linePaint.setStyle(Paint.Style.STROKE);
        PathEffect effects = getTrendBaseLineEffect();
        linePaint.setPathEffect(effects);
        basePath.reset();

        //基准价
        linePaint.setColor(PbFFConstants.getBaseCenterLineColor());
        int lastBase = getLastBase();
        float y = getYFromPrice(lastBase);
        basePath.moveTo(mLineLeft, y);
        basePath.lineTo(mLineRight, y);

        canvas.drawPath(basePath, linePaint);

        //上下中间价位线
        if (!simpleZDFText()) {
            int[] middlePrices = getMiddleYPrice(2);
            basePath.reset();
            linePaint.setColor(PbFFConstants.getBaseLineColor());
            for (int i = 0; i < middlePrices.length; i++) {
                y = getYFromPrice(middlePrices[i]);
                basePath.moveTo(mLineLeft, y);
                basePath.lineTo(mLineRight, y);
            }
            canvas.drawPath(basePath, linePaint);
        }
    }


    /**
     * The path is not reset here, so each call strokes every segment the caller has added to it so
     * far, plus the new line through the main area and each sub-pane.
     */
    protected void drawTimePath(Canvas canvas, Path path, float x) {
        path.moveTo(mLineLeft + x, mLineTopY);
        path.lineTo(mLineLeft + x, mLineBottomY);

        for (PbRenderView.PbDrawLimit drawLimit : subViews) {
            path.moveTo(mLineLeft + x, drawLimit.top);
            path.lineTo(mLineLeft + x, drawLimit.bottom);
        }

        canvas.drawPath(path, mPaint);
    }


    //均价线
    protected void drawAveragePath(Canvas canvas, int iStart, ArrayList<PbTrendRecord> arrayList) {
        // Empty lists are skipped. Only the first count-1 records are checked for an average, so a
        // list with a single record draws no average line.
        int count = arrayList.size();
        if (count <= 0) {
            return;
        }
        //查看是否有均价数据
        boolean hasAverage = false;
        for (int i = 0; i < count - 1; i++) {
            PbTrendRecord record = arrayList.get(i);
            if (record.average != 0) {
                hasAverage = true;
                break;
            }
        }
        if (!hasAverage) {
            return;
        }
        PbTrendRecord preRecord = null;
        double off = mLineLeft;
        averagePath.reset();
        // A record with a zero average repeats the last known average, starting from the centre
        // price, so the line has no drop to zero.
        int lastAverage = mCenterPrice;
        // x advances one step per record, null ones included, and the loop stops once x passes the
        // right edge.
        for (int i = iStart; i < count; i++) {
            double xScreen = off + mXScales;
            if (off > mLineRight) {
                break;
            }
            PbTrendRecord record = arrayList.get(i);
            if (record != null) {
                if (record.average != 0) {
                    lastAverage = record.average;
                }
                double yScreen = getYFromPrice(lastAverage);
                if (i == iStart) {
                    averagePath.moveTo((float) off, (float) yScreen);
                } else {
                    // A change of trade date lifts the pen, so consecutive days are not joined by
                    // a line.
                    if (preRecord != null
                            && record.tradeDate != preRecord.tradeDate) {
                        averagePath.moveTo((float) off, (float) yScreen);
                    } else {
                        averagePath.lineTo((float) off, (float) yScreen);
                    }
                }
                preRecord = record;
            }

            off = xScreen;
        }

        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeTrendWidthCurve);
        linePaint.setColor(PbFFConstants.getTrendAverageCurveColor());
        canvas.drawPath(averagePath, linePaint);
    }

    //放大倍数对曲线宽度的处理(主要修改收盘价的连线宽度，用于优化线宽和效率)
    protected float getScaleCurveWidth(int iDataCount, boolean bScaleToCurve) {
        float width = strokeWidthCurve;
        if (bScaleToCurve) {
            if (iDataCount > 800) {
                //单位 像素
                width = strokeWidthCurve / 4;
            } else if (iDataCount > 300) {
                //单位 像素
                width = strokeWidthCurve / 2;
            }
        }

        PbLog.d("scaleCurveWidht", " draw trend count:" + iDataCount + " org curve:" + strokeWidthCurve + " scaled:" + width + " xscale:" + mXScales);
        return width;
    }


    /**
     * Labels the price (left edge) and change (right edge) at the base line, at both outer edges
     * and at both middle lines. Nothing is drawn without a stock record or when the base is
     * -999999999.
     */
    protected void drawYPriceZDF(Canvas canvas) {


        PbStockRecord stock = ipData.getStockRecord();
        if (stock == null) {
            return;
        }

        int lastBase = getLastBase();
        if (lastBase == -999999999) {
            return;
        }
        mPaint.setTextSize(mFontSize);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setPathEffect(null);
        mPaint.setShader(null);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStrokeWidth(this.strokeWidthText);

        //上下中间价位
        int[] middlePrices = getMiddleYPrice(2);
        int after = middlePrices[0];
        int y_after = (int) (getYFromPrice(after));
        int before = middlePrices[1];
        int y_before = (int) (getYFromPrice(before));

        int y_Base = (int) (getYFromPrice(lastBase));
        // The outer prices are not snapped while the middle ones are, so the comparisons below
        // skip a middle label when snapping lands it on the same price as the outer one.
        int afterafter = lastBase + mPriceOffset * 2;
        int sub = lastBase - mPriceOffset * 2;
        int y_afterAfter = (int) (getYFromPrice(afterafter));
        // The bottom label is moved up by one font height.
        int y_sub = (int) (getYFromPrice(sub) - mFontH);

        mPaint.setColor(PbFFConstants.getZDCenterTextColor());
        PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, y_Base, lastBase, 1, lastBase, stock.PriceDecimal, stock.PriceRate, mPaint, false);
        // The change at the base line is 0; the outer labels pass plus or minus 2 * mPriceOffset,
        // and the middle labels pass their snapped distance from the base.
        PbViewTools.DrawZDF_ZQ(canvas, mLineRight - 2, y_Base, 0, 1, lastBase, true, true, mPaint, false);


        mPaint.setColor(PbThemeManager.getInstance().getUpColor());
        PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, y_afterAfter, afterafter, 1, lastBase, stock.PriceDecimal, stock.PriceRate, mPaint, false);
        PbViewTools.DrawZDF_ZQ(canvas, mLineRight - 2, y_afterAfter, mPriceOffset * 2, 1, lastBase, true, true, mPaint, false);

        boolean apartAfter = (after != afterafter);
        if (!simpleZDFText() && apartAfter) {
            mPaint.setColor(PbThemeManager.getInstance().getUpColor());
            PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, y_after, after, 1, lastBase, stock.PriceDecimal, stock.PriceRate, mPaint, false);
            PbViewTools.DrawZDF_ZQ(canvas, mLineRight - 2, y_after,  after - lastBase, 1, lastBase, true, true, mPaint, false);
        }

        mPaint.setColor(PbThemeManager.getInstance().getDownColor());
        PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, y_sub, sub, 1, lastBase, stock.PriceDecimal, stock.PriceRate, mPaint, false);
        PbViewTools.DrawZDF_ZQ(canvas, mLineRight - 2, y_sub, -mPriceOffset * 2, 1, lastBase, true, true, mPaint, false);

        boolean apartBefore = (before != sub);
        if (!simpleZDFText() && apartBefore) {
            mPaint.setColor(PbThemeManager.getInstance().getDownColor());
            PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, y_before, before, 1, lastBase, stock.PriceDecimal, stock.PriceRate, mPaint, false);
            PbViewTools.DrawZDF_ZQ(canvas, mLineRight - 2, y_before,  before - lastBase, 1, lastBase, true, true, mPaint, false);
        }
    }

    //画走势线
    private void drawTrendCurves(Canvas canvas, int iStart, ArrayList<PbTrendRecord> arrayList) {
        double off = mLineLeft;
        curvePath.reset();
        fillPath.reset();
        int count = arrayList.size();

        int validCount = 0;
        xEnd = (float) off;
        fillPath.moveTo(mLineLeft, mLineBottomY);
        PbTrendRecord lastRecord = null;
        for (int i = iStart; i < count; i++) {
            float x = (float) off;
            xEnd = x;
            double xScreen = off + mXScales;
            // Points past the right edge end the loop; off still advances one step, so the cursor
            // side below is computed from the next slot.
            if (off > mLineRight) {
                off = xScreen;
                break;
            }
            PbTrendRecord record = arrayList.get(i);
            // A null record drops both paths to the bottom edge, leaving a gap in the curve at
            // that x.
            if (record == null) {
                curvePath.moveTo(x, mLineBottomY);
                fillPath.lineTo(x, mLineBottomY);
            } else {
                double yScreen = getYFromPrice(record.now);

                if (yScreen >= mLineTopY || yScreen <= mLineBottomY) {
                    // The first point and the first point of a new trade date only move the
                    // curve's pen, while the fill keeps drawing lines so the filled area stays one
                    // closed shape.
                    if (i != iStart && (lastRecord == null || record.tradeDate == lastRecord.tradeDate)) {
                        curvePath.lineTo(x, (float) yScreen);
                        fillPath.lineTo(x, (float) yScreen);
                    } else {
                        curvePath.moveTo(x, (float) yScreen);
                        fillPath.lineTo(x, (float) yScreen);
                    }
                }
                validCount++;
                lastRecord = record;
            }

            off = xScreen;
        }

        fillPath.lineTo(xEnd, mLineBottomY);
        // Shading is on unless the "PREF_KEY_IS_TREND_SHADOW" preference is set to false.
        boolean shouldDrawShadow = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_TREND_SHADOW", true);

        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);

        if (shouldDrawShadow) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setStrokeWidth(getScaleCurveWidth(validCount, true));
            linePaint.setColor(PbFFConstants.getTrendFillColor());
            canvas.drawPath(fillPath, linePaint);
        }

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeTrendWidthCurve);
        linePaint.setColor(PbFFConstants.getTrendCurveColor());
        canvas.drawPath(curvePath, linePaint);

        //十字线偏向
        bHoldLineShowOnRight = off < mLineLeft + (mLineRight - mLineLeft) / 2.0;
        // xEnd ends one step past the last drawn point; with mLineLeft 10, step 2 and three
        // records, the points sit at 10, 12 and 14, the fill closes at 14, and xEnd becomes 16.
        xEnd = (float) off;
    }

    //画日夜盘分隔区域及标签
    protected void drawNightDaySeparator(Canvas canvas, PbRenderView.PbDrawLimit drawLimit) {
        // The shaded width is computed in pixels. On a single day it is (nightLineNum - m_iStart)
        // * mXScales, for example (121 - 0) * 2 = 242; on several days it covers every day except
        // the current one.
        if (ipData.getStockRecord() == null) {
            return;
        }
        int removeNum;
        boolean isSingleDay;
        if (getTrendLinesDays() == 1 && mOneDayTrendNum >= 1) {

            if (nightLineNum == 0) {
                return;
            }

            removeNum = (int) ((nightLineNum - m_iStart) * mXScales);
            // In day-only mode m_iStart equals nightLineNum, so the width would be 0; forcing it
            // to 1 keeps the single centred label drawn.
            if (getNightMode() == 1) {
                removeNum = 1;
            }
            isSingleDay = true;
        } else {
            int allNum = getAllDaysTrendNum();
            removeNum = (int) ((allNum - mOneDayTrendNum - m_iStart) * mXScales);
            isSingleDay = false;
        }

        PbLog.d(className, "night line num:" + nightLineNum + " iStart:" + m_iStart);
        // Returns early without a night area or with nothing of it on screen.
        if (removeNum <= 0) {
            return;
        }

        int midX = mLineLeft + removeNum;

        mPaint.setColor(PbFFConstants.getDayNightCoverColor());
        mPaint.setStyle(Paint.Style.FILL);

        //画夜盘覆盖日盘
        RectF rectF = new RectF(mLineLeft, drawAR0.top, midX, getTimeTextBottom());
        canvas.drawRect(rectF, mPaint);

        //画时间顶头的圆角矩形
        //宽度 = 两段文字宽度和 + 4倍间距
        int rectHeight = PbViewTools.dip2px(getContext(), 18);
        int textMax = PbViewTools.dip2px(getContext(), 2);
        float top_round = drawLimit.bottom - rectHeight;

        String left = "夜盘";
        String right = "日盘";

        // Night-only and day-only modes centre a single label in the chart; several days use
        // history/current-day labels instead of night/day ones.
        if (isSingleDay) {
            if (getNightMode() == 2) {
                midX = (mLineLeft + mLineRight) / 2;
                right = "";
            } else if (getNightMode() == 1) {
                midX = (mLineLeft + mLineRight) / 2;
                left = "日盘";
                right = "";
            }
        } else {
            left = "历史";
            right = "当日";
        }

        int textYm = (int) (mPaint.measureText(right) + mPaint.measureText(left));

        int gap = PbViewTools.dip2px(getContext(), 4);
        textYm = textYm + gap * 4;
        float roundLeft = midX - textYm / 2;
        float roundBottom = drawLimit.bottom - textMax;
        RectF rectRound = new RectF(roundLeft, top_round, textYm + roundLeft, roundBottom);
        float curveWidth = PbViewTools.dip2px(getContext(), 2);
        canvas.drawRoundRect(rectRound, curveWidth, curveWidth, mPaint);
        mPaint.setTextSize(mFontSize);
        mPaint.setColor(PbFFConstants.getDayNightTextColor());
        mPaint.setTextAlign(Paint.Align.CENTER);

        // With two labels, the left one ends a gap left of midX and the right one starts a gap
        // right of it, so they sit evenly around the boundary.
        if (getNightMode() != 2 && getNightMode() != 1) {
            //使之对称
            float width = mPaint.measureText(left);
            int left_x = (int) (midX - width - gap);
            int y = (int) top_round - textMax / 2;
            int bottom = (int) roundBottom;
            PbViewTools.DrawText(canvas, left, left_x, (int) (left_x + width), y, bottom, mPaint);

            width = mPaint.measureText(right);
            left_x = midX + gap;
            PbViewTools.DrawText(canvas, right, left_x, (int) (left_x + width), y, bottom, mPaint);
        } else {
            float width = mPaint.measureText(left);
            int left_x = (int) (midX - width / 2.0f);
            PbViewTools.DrawText(canvas, left, left_x, (int) (left_x + width), (int) top_round - textMax / 2, (int) roundBottom, mPaint);
        }
    }

    /**
     * A single day gets session times; several days get one label per day at the left edge of that
     * day's region.
     */
    protected void drawBottomTime(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextSize(mFontSize);

        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        mPaint.setTextAlign(Paint.Align.CENTER);
        //天数
        int m_iDays = getTrendLinesDays();
        if (m_iDays == 1 && mOneDayTrendNum >= 1) {
            //画底部的时间
            drawDayTime(canvas, getTimeTextBottom());
        } else {
            int spaceLeft = (getTimeTextBottom());
            int iCount = m_iDays;
            int left = mLineLeft;
            ArrayList<PbTrendRecord> arrayList = null;
            // Days are walked from the highest index (oldest) to index 0, and each label's x moves
            // right by that day's width in pixels.
            for (int i = 0; i < iCount; i++) {
                int index = getTrendLinesDays() - 1 - i;
                arrayList = ipData.getMultiTrendData().get(index);

                if (arrayList != null && arrayList.size() > 0) {

                    PbTrendRecord record = arrayList.get(arrayList.size() - 1);
                    // An eight-digit date keeps only its last four digits. A day with no records
                    // gets no label and adds no width.
                    String date = PbSTD.IntToString(record.tradeDate);
                    if (date.length() > 4) {
                        date = date.substring(4);
                    }
                    int width = (int) mPaint.measureText(date);

                    PbViewTools.DrawText(canvas, date, left, left + width, spaceLeft, 0, mPaint);

                    int offsite = (int) ((getOneDayTrendNum(index) - m_iStart) * mXScales);
                    left += offsite;
                }

            }
            mPaint.setTextSize(mFontSize);
        }
    }

    //日期(y是定位text的顶点, dayIndex为第几天)
    protected void drawDate(Canvas canvas, int y, int stockDate, int dayIndex) {
        String date = PbSTD.IntToString(stockDate);
        if (date.length() > 4) {
            date = date.substring(4);
        }
        float width = mPaint.measureText(date);
        // The label goes 2px right of the end of day dayIndex's width, measured from the left
        // edge.
        int x = (int) ((float) mLineLeft + (float) (getOneDayTrendNum(dayIndex) * mXScales) + 2);
        PbViewTools.DrawText(canvas, date, x, (int)(x + width), y, 0, mPaint);
    }

    /**
     * True for night times in night-only mode; drawDayTime then prints the end time of every night
     * segment, not just the last one.
     */
    private boolean isNightMarketHidden(int time) {
        return isNightTime(time) && getNightMode() == 2;
    }

    /**
     * Mode 0 keeps every segment, mode 1 drops night segments and mode 2 drops day segments.
     */
    protected boolean igNoreTimeSegment(int time) {
        int nightMode = getNightMode();

        if (nightMode == 0) {
            return false;
        }

        boolean isNightTime = isNightTime(time);
        if ((isNightTime && getNightMode() == 1)
                || (!isNightTime && getNightMode() == 2)) {
            return true;
        }

        return false;
    }

    protected void drawVertialTimeLine(Canvas canvas) {
        drawVertialTimeLine(canvas, true);
    }

    //画竖直方向分区线
    protected void drawVertialTimeLine(Canvas canvas, boolean left_sequence) {
        basePath.reset();
        PbStockRecord stockdata = ipData.getStockRecord();

        if (stockdata == null) {
            return;
        }

        mPaint.setColor(PbFFConstants.getBaseLineColor());
        boolean isSingleDay = false;
        int days = getTrendLinesDays();
        if (days == 1) {
            isSingleDay = true;
            if (stockdata.TradeFields <= 1) {
                if (!igNoreTimeSegment(stockdata.Start[0])) {
                    // The interval is a third of the session rounded down to a multiple of 30
                    // minutes; 240 minutes gives 80, then 60, so lines are drawn at 60 and 120
                    // minutes.
                    int all = PbSTD.getMinutes(stockdata.Start[0], stockdata.End[0]);
                    //取所有时长/3的整数，做为间隔时间
                    int minute = all / 3;
                    int remind = minute % 30;
                    if (remind != 0) {
                        minute = minute - remind;
                    }
                    segmentMinutes = minute;

                    float width = (float) (m_iStart * -1.0f * mXScales);

                    for (int k = 0; k < 2; k++) {
                        width = (float) (width + minute * mXScales);
                        drawTimePath(canvas, basePath, width);
                    }
                }
            }
        }

        float width = 0;
        if (isSingleDay) {
            if (left_sequence) {
                width = (float) (m_iStart * -1.0f * mXScales);
                // Starting from the left edge shifted by m_iStart, each kept segment's minutes are
                // added and a boundary is drawn after it; ignored segments add no width.
                for (int k = 1; k < stockdata.TradeFields; k++) {
                    if (!igNoreTimeSegment(stockdata.Start[k - 1])) {
                        int all = PbSTD.getMinutes(stockdata.Start[k - 1], stockdata.End[k - 1]);
                        width = (float) (width + all * mXScales);
                        drawTimePath(canvas, basePath, width);
                    }
                }
            } else {
                // The right-to-left variant subtracts segment widths from the right edge, for
                // every segment except the first.
                width = mLineRight - mLineLeft;
                for (int k = stockdata.TradeFields - 1; k >= 1; k--) {
                    if (!igNoreTimeSegment(stockdata.Start[k])) {
                        int all = PbSTD.getMinutes(stockdata.Start[k], stockdata.End[k]);
                        width = (float) (width - all * mXScales);
                        drawTimePath(canvas, basePath, width);
                    }
                }
            }
        } else {
            width = (float) (m_iStart * -1.0f * mXScales);
            for (int k = 0; k < getTrendLinesDays(); k++) {
                int index = getTrendLinesDays() - 1 - k;
                // Each day, oldest first, moves the boundary by its width; no line is drawn after
                // the current day (index 0), which ends at the right edge.
                width = (float) (width + getOneDayTrendNum(index) * mXScales);
                if(index != 0) {
                    drawTimePath(canvas, basePath, width);
                }
            }
        }
    }

    //底部时间
    protected void drawDayTime(Canvas canvas, int y) {

        // Builds a per-segment minute table from the stock's segment start and end times and
        // passes it on with them.
        PbStockRecord stockData = ipData.getStockRecord();
        if (stockData == null) {
            return;
        }

        int[] iMintues = new int[stockData.Start.length];
        for(int i = 0; i < iMintues.length; i++) {
            iMintues[i] = PbSTD.getMinutes(stockData.Start[i], stockData.End[i]);
        }

        drawDayTime(canvas, y, stockData.TradeFields, stockData.Start, stockData.End, iMintues);

    }

    protected void drawDayTime(Canvas canvas, int y, int tradeFields, short[] startMinute,
                               short[] endMinute, int[] minutes) {
        // For a single segment, labels sit at one and two multiples of segmentMinutes, with each
        // label's left edge on its grid line.
        if (tradeFields == 1 && segmentMinutes > 0) {
            float leftStart = mLineLeft;
            for (int i = 1; i <= 2; i++) {
                String left = PbSTD.getTimeSringhhmm(PbSTD.getTimeWithAdd(startMinute[0], segmentMinutes * i));
                int minute = segmentMinutes;
                float width = mPaint.measureText(left);

                leftStart += (float) (minute * mXScales);
                PbViewTools.DrawText(canvas, left, (int) leftStart, (int) (width + leftStart), y, 0,
                        mPaint);
            }
        }

        float x = mLineRight;

        int len = tradeFields - 1;
        float width = 0;
        // Segments are walked from right to left starting at the right edge; the last segment's
        // end time is right-aligned at the edge, and each start time is centred on that segment's
        // left boundary.
        for (int i = len; i >= 0; i--) {
            if (igNoreTimeSegment(startMinute[i])) {
                continue;
            }
            if (i == len || isNightMarketHidden(endMinute[i])) {
                String right = PbSTD.getTimeSringhhmm(endMinute[i]);
                width = mPaint.measureText(right);

                PbViewTools.DrawText(canvas, right, (int) (x - width), (int) (x), y, 0, mPaint);
            }

            String left = PbSTD.getTimeSringhhmm(startMinute[i]);
            float minute = (float) ((minutes != null && i < minutes.length ? minutes[i] : 0) * mXScales);

            float lf_width = mPaint.measureText(left);

            // x moves left by the larger of the segment's pixel width and the space the
            // neighbouring labels need. With a 30px segment, a 40px end label and a 40px start
            // label, the needed space is 60px, so x moves 60 instead of 30.
            if (i == len) {
                float m_minute = (width + lf_width / 2);
                if (minute > m_minute) {
                    m_minute = 0;
                } else {
                    m_minute -= minute;
                }
                x = x - minute - m_minute;
            } else {
                float m_minute = width / 2 + lf_width / 2;
                if (minute > m_minute) {
                    m_minute = 0;
                } else {
                    m_minute -= minute;
                }
                x = x - minute - m_minute;
            }
            // Both the boundary and the label are clamped to the left edge, so narrow first
            // segments never push text off the chart.
            if (x <= mLineLeft) {
                x = mLineLeft;
            }
            width = lf_width;

            int textLeft = (int) (x - lf_width / 2);

            if (textLeft <= mLineLeft) {
                textLeft = mLineLeft;
            }
            PbViewTools.DrawText(canvas, left, textLeft, (int) (textLeft + lf_width), y, 0, mPaint);
        }
    }

    //画分时图的游标

    protected void drawRule(Canvas canvas, ArrayList<PbTrendRecord> arrayList) {
        // Draws nothing unless the pop window is shown and there is data.
        if (!isPopinfoDisplay()) {
            return;
        }

        int lastDrawBottom = getTimeTextBottom();

        int len = arrayList.size();
        if (len <= 0) {
            return;
        }
        //游标处的线
        //1.竖直线
        float x1 = getCordiXFromIndex(this.m_iIndex);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(PbFFConstants.getRuleLineColor());
        linePaint.setStrokeWidth(strokeWithRule);
        basePath.reset();
        basePath.moveTo(x1, mLineTopY);
        basePath.lineTo(x1, lastDrawBottom);
        for (PbRenderView.PbDrawLimit drawLimit : subViews) {
            basePath.moveTo(x1, drawLimit.top);
            basePath.lineTo(x1, drawLimit.bottom);
        }
        canvas.drawPath(basePath, linePaint);
        //2.横线
        basePath.reset();

        float ruleY = ruleLineY;
        // The horizontal line is clamped between the top of the main area and the bottom of the
        // time text.
        ruleY = Math.min(lastDrawBottom, Math.max(ruleY, drawAR0.top));
        basePath.moveTo(mLineLeft, ruleY);
        basePath.lineTo(mLineRight, ruleY);
        canvas.drawPath(basePath, linePaint);

        // Both lines are already drawn, so an index past the data still shows them, just without a
        // time box.
        if (this.m_iIndex >= arrayList.size()) {
            return;
        }
        //游标显示的时间
        PbTrendRecord trendRecord = arrayList.get(m_iIndex);
        if (trendRecord == null) {
            return;
        }

        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_17"));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Paint.Align.CENTER);

        boolean isSingleDay = false;

        if (getTrendLinesDays() == 1) {
            isSingleDay = true;
        }

        // The box is as wide as a sample time string (hours and minutes for one day, date and time
        // for several) plus 10px.
        int rectWidth = (int) (isSingleDay ? mPaint.measureText("00:00") : mPaint.measureText("01-01 00:00")) + 10;
        int halfWidth = rectWidth / 2;

        RectF rectF = new RectF();
        //可能存在游标线超出右边界的情况，这时需要调整一下位置
        if (x1 + halfWidth < mClientRect.right) {
            rectF.set(x1 - halfWidth, lastDrawBottom + 1, x1 + halfWidth, mClientRect.bottom - 2);
        } else {
            rectF.set(mClientRect.right - 1 - rectWidth, lastDrawBottom + 1, mClientRect.right - 1, mClientRect.bottom - 2);
        }

        if (x1 < mLineLeft + halfWidth) {
            float offX = mLineLeft;
            rectF.offsetTo(offX, rectF.top);
        } else if (x1 > mLineRight - halfWidth) {
            float offX = mLineRight - rectWidth;
            rectF.offsetTo(offX, rectF.top);
        }

        canvas.drawRect(rectF, mPaint);


        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_9"));
        mPaint.setTextSize(mFontSize);
        String timeText;
        if (isSingleDay) {
            timeText = formatMMSS(trendRecord.time);
        } else {
            timeText = formatTrendYYDDMM(trendRecord.date, trendRecord.time);
        }
        PbViewTools.DrawText(canvas, timeText, (int) rectF.left, (int) rectF.right, (int) rectF.top, (int) rectF.bottom, mPaint);

    }

    @Override
    protected String getFormattedDecimalPrice(String hqStringData) {
        return PbViewTools.getFromatDotlenPrice(hqStringData, ipData.getStockRecord().PriceDecimal);
    }

    /**
     * Folds the largest volume into the given starting value; null records are skipped.
     */
    protected long getMaxVolume(long maxVol, ArrayList<PbTrendRecord> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            PbTrendRecord record = arrayList.get(i);
            if (record != null) {
                maxVol = (long) Math.max(record.volume, maxVol);
            }
        }
        return maxVol;
    }

    /**
     * Only positive ccl values count, and a zero in either bound means unset. If max is not above
     * min, max becomes min + 100, so all records at 5000 give (5100, 5000) and no positive values
     * give (100, 0).
     */
    protected Pair<Long, Long> getMaxCCL(Pair<Long, Long> max, ArrayList<PbTrendRecord> arrayList) {
        long maxCCL = max.first;
        long minCCL = max.second;
        for (int i = 0; i < arrayList.size(); i++) {
            PbTrendRecord record = arrayList.get(i);
            if (record != null) {
                if (record.ccl > 0) {
                    maxCCL = (maxCCL == 0) ? (long) record.ccl : (long) Math.max(record.ccl, maxCCL);
                    minCCL = (minCCL > 0) ? (long) Math.min(record.ccl, minCCL) : (long) record.ccl;
                }
            }
        }
        maxCCL = maxCCL > minCCL ? maxCCL : minCCL + 100;
        max = new Pair<>(maxCCL, minCCL);
        return max;
    }

    @Override
    protected float getDrawStart() {
        return mLineLeft;
    }

    @Override
    protected void drawVolStick(Canvas canvas, PbRenderView.PbDrawLimit dl, double[] des, ArrayList<PbKLineRecord> arrayList) {
        drawVolumePath(canvas, m_iStart, dl, getStockRecord(), mTrendDataFiveArray, linePaint);
    }

    /**
     * Draws one volume bar per record from iStartIndex, half a step wide when the step is
     * positive, and returns the x after the last record handled.
     */
    protected double drawVolumePath(Canvas canvas, int iStartIndex, PbRenderView.PbDrawLimit dl, PbStockRecord orgRecord, ArrayList<PbTrendRecord> arrayList, Paint paint) {
        PbTrendRecord record;
        float iYPos;
        double dLastX = getDrawStart();

        //上涨
        int color_sup = PbFFConstants.getTrendVolumeColor1();
        //下跌
        int color_sdown = PbFFConstants.getTrendVolumeColor2();
        //持平
        int color_stable = PbFFConstants.getTrendVolumeColor3();

        if (mXScales > 0) {
            strokeWithVolume = (float) (mXScales / 2);
        }
        paint.setStrokeWidth(strokeWithVolume);
        for (int i = iStartIndex; i < arrayList.size(); i++) {
            float xScreen = (float) dLastX;
            dLastX += mXScales;
            if (xScreen > mLineRight) {
                break;
            }

            // The bar colour compares this record's price with the previous record's; the very
            // first record compares with the day's opening price.
            int open = arrayList.get(i).now;
            int curday = open;

            int preDay;
            if (i == 0) {
                preDay = orgRecord.HQRecord.nOpenPrice;
            } else {
                preDay = arrayList.get(i - 1).now;
            }

            paint.setColor(curday > preDay ? color_sup : curday < preDay ? color_sdown : color_stable);

            record = arrayList.get(i);
            if (record == null) {
                continue;
            }
            // The bar height is volume times the pane's YScale, measured up from one pixel above
            // the bottom and clamped to the pane top; with bottom 500, YScale 0.01 and volume 3000
            // the top is at 469.
            iYPos = (float) (dl.bottom - 1 - record.volume * dl.YScale);
            iYPos = iYPos < dl.top ? dl.top : iYPos;
            if (iYPos >= dl.top && iYPos < dl.bottom) {
                canvas.drawLine(xScreen, iYPos, xScreen, dl.bottom - 1, paint);
            }

        }
        return dLastX;
    }

    /**
     * False for a null record; otherwise true only for the market types accepted by the four
     * PbDataTools checks.
     */
    protected boolean needDrawCCL(PbStockRecord data) {
        if (data == null) {
            return false;
        }
        return PbDataTools.isStockQiQuan(data.MarketID) ||
                PbDataTools.isStockQH(data.MarketID, data.GroupFlag)
                || PbDataTools.isStockSHGoldTD(data.MarketID, data.GroupFlag)
                || PbDataTools.isStockCash_QH(data.MarketID, data.GroupFlag);
    }

    @Override
    protected void drawInit(Rect clientRect) {
        int borderLineLeft = clientRect.left + HORIZONTAL_MARGIN_BORDER_LEFT;
        int borderLineRight = clientRect.right - HORIZONTAL_MARGIN_BORDER_RIGHT;
        mLineLeft = borderLineLeft;
        mLineRight = borderLineRight;
        if (subViews == null) {
            subViews = new ArrayList<>();
        }
        subViews.clear();
        if (drawAR0 == null) {
            drawAR0 = new PbRenderView.PbDrawLimit(0);
        }
        //先计算上下边界
        int top = VERTICAL_MARGIN_BORDER + getTitleMargin();
        mLineTopY = top;
        int timeHeight = getBottomTimeHeight();
        int bottom = clientRect.bottom - VERTICAL_MARGIN_BORDER - timeHeight;

        // Without a sub-pane, the main area extends to the time-text row and the bottom margin is
        // not applied.
        if (showSubViewNum == 0) {
            mLineBottomY = clientRect.bottom - timeHeight;
        } else {
            int subViewTop = bottom - getSubViewHeight();
            PbRenderView.PbDrawLimit limit = new PbRenderView.PbDrawLimit(1);
            limit.bottom = bottom;
            limit.top = subViewTop;

            mLineBottomY = limit.top - getSpaceOfSub();
            subViews.add(limit);
        }

        // The main area is divided into quarters for mLineSpace, and the midline sits one pixel
        // below the exact middle, so a 10..410 area gives space 100 and midline 211.
        mLineSpace = (mLineBottomY - mLineTopY) / 4.0;
        mLineMidY = (mLineBottomY + mLineTopY) / 2 + 1;

        drawAR0.top = mLineTopY;
        drawAR0.bottom = mLineBottomY;
        drawAR0.midY = mLineMidY;
        // Runs after drawAR0 and the sub-pane bounds are set, since the index implementations are
        // bound to those areas.
        bindIndexImplToArea();
    }

    /**
     * Only the scroll and cursor state and the countdown text are reset; scales stay until the
     * next dataInit.
     */
    public void resetParam() {
        mOffset_right = 0;
        m_iStart = 0;
        m_iIndex = 0;
        countDownText = "";
    }

    //初始化数据
    @Override
    protected void dataInit() {
        PbLog.i(className + "-dataInit-", "trend view dataInit");

        // Outside multi-day mode this is the list object returned by the data source itself, not a
        // new list.
        mTrendDataFiveArray = collectTrends(ipData);
        kLineRecordsForIndex = PbHQDataManager.transferTrendLine(mTrendDataFiveArray);

        // Must come before calculateXScale, whose night-line count needs mOneDayTrendNum of at
        // least 1.
        mOneDayTrendNum = getOneDayTrendNum(0);

        //计算起始位置
        getShowNum();

        //重新计算
        mCenterPrice = getLastBase();

        // The x scale also resets m_iStart and nightLineNum, and the price step must exist before
        // the y scale because getPriceOffset can round to it.
        calculateXScale();
        calculatePriceStep();
        calculateYScale();

        indexSelection.loadAllSelectedIndexes();
        updateIndexData(indexSelection.getIndexDataImpls());

        // Copies the final scales into the main area so code using drawAR0 maps coordinates like
        // this view.
        if (drawAR0 != null) {
            drawAR0.XScale = mXScales;
            drawAR0.YScale = mYScales;
        }

    }

    /**
     * Uses the touch handler's mode when one is set, otherwise the default from PbFFConstants;
     * night-only mode falls back to mode 0 when there are no night points.
     */
    private int getNightMode() {
        if (ipEvent != null) {
            int nightMode = ipEvent.getNightMode();
            if (nightMode == 2 && nightLineNum == 0) {
                //如果没有夜盘就不要显示纯夜盘模式，改为“全部”模式
                nightMode = 0;
            }
            return nightMode;
        } else {
            return PbFFConstants.getDefaultNightMode();
        }
    }

    /**
     * Spreads the visible points so the first sits on the left edge and the last on the right
     * edge. Night-only mode shows just the night points; day-only mode drops them and starts
     * drawing at index nightLineNum.
     */
    protected void calculateXScale() {
        nightLineNum = calculateNightLineNum(ipData.getStockRecord());
        m_iStart = 0;
        int iStart;
        iStart = getAllDaysTrendNum();
        if (getTrendLinesDays() == 1) {
            int nightMode = getNightMode();

            if (nightMode == 2) {

                iStart = nightLineNum;

            }else if(nightMode == 1) {
                iStart = iStart - nightLineNum;
                m_iStart = nightLineNum;
            }
        }

        //x坐标画面长度固定
        int drawWidth = (mLineRight - mLineLeft - 1);
        // With 480 usable pixels and 241 points the step is 2.0; in day-only mode with 90 night
        // points out of 331, 241 remain and the step is also 2.0.
        mXScales = 1.0 * drawWidth / (iStart - 1);
    }

    /**
     * Reads the hour from the first two characters of the hh:mm text; an hour below the night
     * start and at or after the night end counts as day, and every other hour counts as night.
     */
    protected boolean isNightTime(int time) {
        String hhmm = PbSTD.getTimeSringhhmm(time);
        int hour = PbSTD.StringToInt(hhmm.substring(0, 2));
        if (hour < PbFFConstants.getNightMarketStartTime() && hour >= PbFFConstants.getNightMarketEndTime()) {
            return false;
        }

        return true;
    }

    /**
     * Counts records whose time / 100, taken as the hour, falls outside the day band used by
     * isNightTime; null or empty lists give 0.
     */
    protected int getNightNumFromTrendData(ArrayList<PbTrendRecord> trenDataList) {
        int nightNum = 0;

        if (trenDataList == null || trenDataList.size() == 0) {
            return nightNum;
        }

        for (PbTrendRecord record : trenDataList) {
            int hour = record.time / 100;
            if (hour < PbFFConstants.getNightMarketStartTime() && hour >= PbFFConstants.getNightMarketEndTime()) {
                continue;
            }

            nightNum++;
        }
        return nightNum;
    }

    //当前是否是历史走势
    protected boolean isHistroyDay() {
        ArrayList<PbTrendRecord> arrayList = ipData.getTrendData();
        PbStockRecord stockRecord = ipData.getStockRecord();
        if (arrayList != null && arrayList.size() > 0) {
            if (arrayList.get(0).tradeDate == getStockDate(ipData.getStockRecord())) {
                PbTrendRecord record = arrayList.get(arrayList.size() - 1);
                // Returns false when there is no stock record or segment list to compare against.
                if (stockRecord == null || stockRecord.End == null) {
                    return false;
                }
                int endCount = stockRecord.End.length;
                int last = stockRecord.End[endCount - 1];
                last = last > 2400 ? last - 2400 : last;
                if (record.time != last) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Adds up the minutes of every trade segment that starts at night.
     */
    protected int getNightNumFromStock(PbStockRecord stockRecord) {
        byte nTradeFields = stockRecord.TradeFields;

        int nightNum = 0;
        for (int i = 0; i < nTradeFields; i++) {
            boolean isNightTime = isNightTime(stockRecord.Start[i]);
            if (isNightTime) {
                nightNum += PbSTD.getMinutes(stockRecord.Start[i], stockRecord.End[i]);
            }
        }

        return nightNum;
    }

    /**
     * Non-zero only for stocks that pass the isStockQH, isStockGZQiQuan or isStockQHQiQuan checks,
     * and only on a single-day chart with a known day size.
     */
    protected int calculateNightLineNum(PbStockRecord stockRecord) {
        if (stockRecord == null) {
            return 0;
        }

        int nightNum = 0;
        if (!(PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockGZQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag))) {
            return 0;
        }

        if (getTrendLinesDays() == 1 && mOneDayTrendNum >= 1) {
            if (isHistroyDay()) {
                // A history day counts its actual night records; a live day uses the night segment
                // minutes plus one point, mirroring the +1 in getTrendNumFromStock.
                nightNum = getNightNumFromTrendData(ipData.getTrendData());
            } else {
                nightNum = getNightNumFromStock(stockRecord);
                if (nightNum > 0) {
                    nightNum++;
                }
            }
        }

        return nightNum;
    }

    @Override
    public float getStepWidth() {
        return (float) mXScales;
    }

    @Override
    public float getYFromPrice(int price) {
        return (int) (mLineMidY - (price - mCenterPrice) * mYScales);
    }

    @Override
    public int getPriceFromY(float y) {
        return (int) ((mLineMidY - y) / mYScales + mCenterPrice);
    }

    @Override
    public PbStockRecord getStockRecord() {
        return ipData.getStockRecord();
    }

    public PbKLineRecord getKlineFromX(float x) {
        // Converts the record under x into a K-line record; x is clamped to a valid index first.
        PbTrendRecord tr = getTrendRecordFromX(x);
        return PbHQDataManager.transferTrendLine(tr);
    }

    public PbTrendRecord getTrendRecordFromX(float x) {
        int idx = getIndexFromCordiX(x);
        return mTrendDataFiveArray.get(idx);
    }

    @Override
    public boolean getKLineInfo(PbPoint point) {
        int idx = getIndexFromCordiX(point.x);
        if (idx < 0 || idx >= mTrendDataFiveArray.size()) {
            return false;
        }
        PbTrendRecord tr = mTrendDataFiveArray.get(idx);

        PbKLineRecord kRecord = PbHQDataManager.transferTrendLine(tr);

        if (kRecord == null) {
            return false;
        }
        //需要将point位置修改到整数k线的位置上去
        point.price = formatPriceByPriceMovement(getPriceFromY(point.y));
        point.date = kRecord.date;
        point.time = kRecord.time;
        point.cycle = getCycle();
        point.x = getCordiXFromIndex(idx);
        PbLog.d(className + "_span", " point x:" + point.x + " y:" + point.y + "  adjustPoint to kline date:" + kRecord.date + " time:" + kRecord.time + " cycle:" + point.cycle);
        return true;
    }

    @Override
    public boolean isPointOutOfDataBoundary(float px, float py) {
        //边界条件处理：触屏位置在数据边缘
        int iIndex = getIndexFromCordiX(px);
        if (iIndex <= 0 || iIndex >= mTrendDataFiveArray.size() - 1) {
            return true;
        }
        return false;
    }

    @Override
    public int getIndexFromCordiX(float x) {
        int index = (int) ((x - getDrawStart()) / getStepWidth() + m_iStart);
        if (index >= mTrendDataFiveArray.size()) {
            index = mTrendDataFiveArray.size() - 1;
        }
        return index >= 0 ? index : 0;
    }

    @Override
    public float getXFormDateTime(int cycle, int date, int time) {
        int index = getIndexFromDateTime(date, time);
        return getCordiXFromIndex(index);
    }

    @Override
    public int getIndexFromDateTime(int date, int time) {
        // The incoming time has two more trailing digits than the record times, so 93000 is
        // searched as 930.
        time = time / 100;
        return findIndexByDateTime(mTrendDataFiveArray, date, time);
    }

    //按照日期和那个时间从分时中找到相应的索引位置，如果找不到，则返回-1
    int findIndexByDateTime(ArrayList<PbTrendRecord> tracDataList, int date, int time) {
        if (tracDataList == null || tracDataList.size() == 0) {
            return -1;
        }
        int value = time;
        int imin = 0;
        int imax = tracDataList.size() - 1;
        while (imin <= imax) {
            int imid = (imax - imin) / 2 + imin;

            if (tracDataList.get(imid).date > date) {
                imax = imid - 1;
            } else if (tracDataList.get(imid).date < date) {
                imin = imid + 1;
            } else {
                if (tracDataList.get(imid).time > value) {
                    imax = imid - 1;
                } else if (tracDataList.get(imid).time < value) {
                    imin = imid + 1;
                } else {
                    return imid;
                }
            }
        }
        return -1;
    }

    /**
     * The y scale maps priceOffset to the pixels between the midline and the bottom: 199 pixels
     * over an offset of 50 gives 3.98 per unit, and mPriceOffset becomes 25.
     */
    protected void calculateYScale() {
        if (mTrendDataFiveArray == null) {
            return;
        }
        PbStockRecord stock = ipData.getStockRecord();
        if (stock == null) {
            return;
        }

        int priceOffset = getPriceOffset(stock, usePriceMovementLimit);

        mYScales = (double) (mLineBottomY - mLineMidY) / priceOffset;
        mPriceOffset = priceOffset / 2;
    }



    /**
     * Returns the quote's high and low, replacing a -999999999 value with the base price; returns
     * null when there is no quote.
     */
    protected Pair<Integer, Integer> getInitialCeil(PbStockRecord stockRecord) {
        int preClose = getLastBase();
        if (stockRecord == null || stockRecord.HQRecord == null) {
            return null;
        }
        int high = stockRecord.HQRecord.nHighPrice != -999999999 ? stockRecord.HQRecord.nHighPrice : preClose;
        int low = stockRecord.HQRecord.nLowPrice != -999999999 ? stockRecord.HQRecord.nLowPrice : preClose;
        return new Pair<>(high, low);
    }

    /**
     * In multi-day mode the day lists are appended from the highest index down to 0, so the
     * current day (index 0) comes last; empty days are skipped. Otherwise the source's own list is
     * returned, or an empty one if it is null.
     */
    protected ArrayList<PbTrendRecord> collectTrends(IPTrendData data) {
        ArrayList<PbTrendRecord> totalTrend = new ArrayList<>();

        if (data.isDrawDays()) {
            for (int i = data.getMultiTrendData().size() - 1; i >= 0; i--) {
                ArrayList<PbTrendRecord> dayTrend = data.getMultiTrendData().get(i);
                if (dayTrend != null && dayTrend.size() > 0) {
                    totalTrend.addAll(dayTrend);
                }
            }

        } else {
            totalTrend = data.getTrendData();
            if (totalTrend == null) {
                totalTrend = new ArrayList<>();
            }
        }
        return totalTrend;
    }

    /**
     * Starts from the quote's high and low, or from the first record's price when they are
     * missing, and widens the range with every non-zero price. A bound still at 0 is replaced by
     * the first non-zero price.
     */
    protected Pair<Integer, Integer> getMinMaxInOneDay(Pair<Integer, Integer> initHighLow, PbStockRecord stockRecord, ArrayList<PbTrendRecord> trendRecords) {
        int maxValue = 0;
        int minValue = 0;
        if (initHighLow != null) {
            maxValue = initHighLow.first;
            minValue = initHighLow.second;
        } else if (trendRecords != null && trendRecords.size() > 0) {
            PbTrendRecord firstRecord = trendRecords.get(0);
            maxValue = firstRecord.now;
            minValue = firstRecord.now;
        }

        int len = trendRecords.size();
        for (int i = 0; i < len; i++) {
            PbTrendRecord record = trendRecords.get(i);
            if (record.now != 0) {
                if (maxValue == 0) {
                    maxValue = record.now;
                }
                if (minValue == 0) {
                    minValue = record.now;
                }
                maxValue = Math.max(record.now, maxValue);
                minValue = Math.min(record.now, minValue);
            }

            //均价线
            if (record.average != 0) {
                // 排除与最新价相差过大的均价
                if(record.average * 5 > stockRecord.HQRecord.nLastPrice
                        && record.average < stockRecord.HQRecord.nLastPrice * 5) {
                    maxValue = Math.max(record.average, maxValue);
                    minValue = Math.min(record.average, minValue);
                }
            }
        }

        return new Pair<>(maxValue, minValue);
    }


    /**
     * Takes the larger distance from the centre to the day's high or low. A flat day uses 4 times
     * the table entry for the stock's decimal count (decimal 2 gives 400), and the result is never
     * below 2.
     */
    protected int getPriceOffset(PbStockRecord stock, boolean usePriceMovementLimit) {
        Pair<Integer, Integer> initCeil = getInitialCeil(stock);
        Pair<Integer, Integer> max_min = getMinMaxInOneDay(initCeil, stock, mTrendDataFiveArray);
        int maxYValueOffset = Math.abs(max_min.first - mCenterPrice);
        int minYValueOffset = Math.abs(mCenterPrice - max_min.second);

        int result = Math.max(maxYValueOffset, minYValueOffset);
        if(result == 0) {
            int[] steps = {10000, 1000, 100, 10, 1};
            if(stock.PriceDecimal >= 0 && stock.PriceDecimal < steps.length) {
                result = steps[stock.PriceDecimal] * 4;
            }
        }
        result = Math.max(result, 2);

        // With the limit on, an odd number of price ticks is rounded up to the next even number:
        // tick 5 and offset 35 give 7 ticks, so the offset becomes 40.
        if (usePriceMovementLimit && priceMovement != 0) {
            int priceRate = getPriceRate();
            float pm = priceMovement * priceRate;
            if (pm != 0) {
                int steps = (int) (result / pm);
                if (steps % 2 == 1) {
                    result = (int) ((steps / 2 + 1) * 2 * pm);
                }
            }
        }

        return result;
    }

    @Override
    protected void calculatePriceStep() {
        float priceMove = getStockPriceMove();
        if (priceMove != 0) {
            priceMovement = priceMove;
            return;
        }

        ArrayList<PbTrendRecord> tempDatas = mTrendDataFiveArray;
        if (tempDatas == null || tempDatas.size() == 0) {
            return;
        }

        if (priceMovement != 0 && lastTrendCount >= 10) {
            return;
        }

        // The list holds the first price followed by every non-zero absolute change, so prices
        // 1000, 1005, 1005 and 1015 give [1000, 5, 10].
        ArrayList<Integer> priceDifferences = new ArrayList<>();
        priceDifferences.add(tempDatas.get(0).now);
        if (tempDatas.size() > 1) {
            for (int i = 1; i < mTrendDataFiveArray.size(); i++) {
                int difference = mTrendDataFiveArray.get(i).now - mTrendDataFiveArray.get(i - 1).now;
                if (difference != 0) {
                    priceDifferences.add(Math.abs(difference));
                }
            }
        }

        float priceMovement = getPriceMoveFromData(priceDifferences);
        // Only a smaller derived movement replaces the current one, so the step can shrink between
        // updates but never grow.
        if (this.priceMovement == 0 || priceMovement < this.priceMovement) {
            PbLog.d(className + "-priceMovement-", " trendview old price movement:" + this.priceMovement);
            this.priceMovement = priceMovement;
            PbLog.d(className + "-priceMovement-", " trendview set price movement:" + this.priceMovement);
        }
        lastTrendCount = tempDatas.size();
    }

    /**
     * In multi-day mode the count of day lists is used, with a minimum of 1; otherwise the chart
     * shows one day.
     */
    public int getTrendLinesDays() {
        //天数
        int days;
        //如果是否分可以画多日显示，返回是具体天数，否则返回1
        if (ipData.isDrawDays()) {
            days = Math.max(ipData.getMultiTrendData().size(), 1);
        } else {
            days = 1;
        }
        return days;
    }

    public int getNightLineNum() {
        return nightLineNum;
    }

    /**
     * The night area's width in pixels from the left edge in mode 0; 0 in the other modes.
     */
    public int getNightAreaRightXCord() {
        if(getNightMode() == 0) {
            return (int)((nightLineNum - m_iStart) * mXScales);
        }

        return 0;
    }

    /**
     * With price mode off, the cursor line snaps to the record's price, using the centre price
     * when that price is 0; otherwise it follows the touch y.
     */
    private float getRuleLineY(PbTrendRecord drawItem, float y) {
        if (isPriceModeOff()) {
            int p = drawItem.now == 0 ? mCenterPrice : drawItem.now;
            return getCordiYFromPriceWithRate(p);
        }
        return y;
    }

    private boolean isPriceModeOff() {
        return false;
    }


    @Override
    public boolean updatePopWindow(boolean isMove, float mX, float mY, IPPopWindow popWin) {
        if (mTrendDataFiveArray == null || mTrendDataFiveArray.size() == 0) {
            return false;
        }

        if (ipData.getStockRecord() == null) {
        	popWin.dismiss();
            return false;
        }

        //再画游标
        if (isMove) {
            if (mX < mClientRect.left || mX > mClientRect.right) {
            	popWin.dismiss();
                return false;
            }
            // Only movement updates the cursor index; otherwise the current m_iIndex is used
            // again.
            m_iIndex = getIndexFromCordiX(mX);
            if (m_iIndex < 0) {
                PbLog.d("INDEX<0", "updatePopWindow index < 0");
            }
        }

        if (m_iIndex < 0 || m_iIndex >= mTrendDataFiveArray.size()) {
            popWin.dismiss();
            return false;
        }

        PbTrendRecord record = mTrendDataFiveArray.get(m_iIndex);
        mCurrentItem = record;
        PbTrendRecord lastRecord = null;
        if (m_iIndex >= 1) {
            lastRecord = mTrendDataFiveArray.get(m_iIndex-1);
        }
        // A null record still returns true but shows no window and leaves ruleLineY unchanged.
        if (record != null) {
            ruleLineY = getRuleLineY(record, mY);
            // The full data width in pixels, record count times step, is passed to getPopPoint
            // with the touch x.
            popWin.popWindow(getPopPoint(mX, popWin, (int)(mTrendDataFiveArray.size() * getStepWidth())),
                    ipData.getStockRecord(), record, lastRecord, getPopInfoText(mX, mY));
            invalidate();
        }

        return true;
    }

    /**
     * The text is the price at y in or above the main area, or the volume value at y inside a
     * sub-pane; below the last pane it is the last pane's bottom value, and "----" otherwise.
     */
    private String getPopInfoText(float mX, float mY) {
        PbStockRecord stock = ipData.getStockRecord();
        String popStr = "----";
        if (!isPriceModeOff()) {
            //上半部分
            if (isYInRect(mY, drawAR0) || mY < drawAR0.top) {
                // A touch above the main area is read as its top edge.
                mY = mY < drawAR0.top ? drawAR0.top : mY;

                popStr = PbViewTools.getStringByPrice(getPriceFromCordiY(mY), stock.HQRecord.nLastPrice, stock.PriceDecimal, stock.PriceRate);
            } else {
                for (PbRenderView.PbDrawLimit drawLimit : subViews) {
                    if (isYInRect(mY, drawLimit)) {
                        //副图，显示成交量
                        //成交量科学计数法表示
                        popStr = PbViewTools.getStringByVolume(drawLimit.getValueFromY(mY), stock.MarketID, stock.VolUnit, 6, false, false);
                    }
                }

                //如果超出底边，显示最后一个副图底部的值
                float m_fOrgBottom = getLastDrawBottom();
                if (mY > m_fOrgBottom && subViews.size() > 0) {
                    PbRenderView.PbDrawLimit drawLimit = subViews.get(subViews.size() - 1);
                    //成交量科学计数法表示
                    popStr = PbViewTools.getStringByVolume(drawLimit.getValueFromY(drawLimit.bottom), stock.MarketID, stock.VolUnit, 6, false, false);
                }
            }
        } else {
            popStr = PbViewTools.getStringByPrice(mCurrentItem.now, stock.HQRecord.nLastPrice, stock.PriceDecimal, stock.PriceRate);
        }

        return popStr;
    }

    @Override
    public ArrayList<PbKLineRecord> getIndexInputRecords() {
        return kLineRecordsForIndex;
    }

    @Override
    protected int getScreenNum() {
        return getAllDaysTrendNum();
    }

    @Override
    public void getShowNum() {
        int mKLineNum = mTrendDataFiveArray.size();
        if (mKLineNum == 0) {
            return;
        }
        m_iIndex = mKLineNum - 1;
        m_iScreenNum = getScreenNum();
        m_iItemWidth = (mLineRight - mLineLeft - 2) * 1.0f / m_iScreenNum;

        m_iStart = 0;
        m_iShowNum = mKLineNum;


        PbLog.d(className, "get show num--->m_iIndex = " + m_iIndex + ", mKLineNum = " + mKLineNum + ", iStart = " + m_iStart + ", screen Num = " + m_iScreenNum + ", show num = " + m_iShowNum + ", mItemWidth = " + m_iItemWidth);
    }

    /**
     * Extra space above the main area; 0 here, and drawInit adds it to the top margin.
     */
    protected int getTitleMargin() {
        return 0;
    }

    @Override
    protected boolean isPortrait() {
        return true;
    }

    /**
     * When true, the middle grid lines and their labels are left out.
     */
    protected boolean simpleZDFText() {
        return false;
    }
}
