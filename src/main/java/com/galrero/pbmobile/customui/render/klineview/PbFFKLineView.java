/*
 * Renders a candlestick chart: a main price area with index lines and up to three stacked
 * sub-index panels, plus a crosshair with a date box, strategy signal markers, screen high and low
 * labels and a last-price needle bitmap. Records and the stock come from the IPKlineData holder,
 * and the IPTouchEvent only reports whether the pop window is shown. dataInit sizes items and
 * computes the visible window, drawInit lays out the panel rectangles from the view bounds, and
 * onDraw paints everything, optionally through a cached bitmap. Scrolling, zooming and cursor
 * moves share the window fields m_iStart, m_iShowNum, mOffset_right and m_iIndex, and getShowNum
 * recomputes the window after each change.
 */
package com.galrero.pbmobile.customui.render.klineview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.BaseIndexImpl;
import com.galrero.pbmobile.customui.indexgraph.IndexCaculator;
import com.galrero.pbmobile.customui.indexgraph.PbYCandle;
import com.galrero.pbmobile.customui.indexgraph.TowerIndex;
import com.galrero.pbmobile.customui.render.IPPopWindow;
import com.galrero.pbmobile.customui.render.IPTouchEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbFFIndexView;
import com.galrero.pbmobile.customui.render.PbRenderView.PbDrawLimit;
import com.galrero.pbmobile.customui.render.index.PbIndexSelection;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.settings.PbKLineStyleSettingActivity;
import com.galrero.pbmobile.stockdetail.strategy.IPSignalData;
import com.galrero.pbmobile.stockdetail.strategy.PbStrategy;
import com.galrero.pbmobile.stockdetail.strategy.StrategySign;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * K线图绘制组件.
 * 包括主图、副图指标、十字线、策略信号、最高最低价标注等的绘制，以及滚动和缩放
 */
public class PbFFKLineView extends PbFFIndexView {
    /**
     * X at which the right-hand bottom time label starts, set on each main-area draw to mLineRight
     * - 2 - the label width.
     */
    int bottomTimeX = 0;//最底部的时间的坐标
    /**
     * 行情数据和交互数据
     */
    public IPKlineData ipData;
    /**
     * Consulted only to ask whether the pop window is shown, which decides whether the crosshair
     * rule is drawn.
     */
    public IPTouchEvent ipEvent;
    /**
     * Reused path for the signal diamond; created lazily in drawSignals and reset before each sign
     * so one instance serves all of them.
     */
    Path signPath;
    /**
     * Last-price needle bitmap from the theme; its width is also the right padding subtracted when
     * counting how many candles fit, so it is reloaded lazily wherever it may still be null.
     */
    protected Bitmap indicatorBmp;
    /**
     * Row of the horizontal crosshair line, set in updatePopWindow either from the touch Y or from
     * the selected candle's close, and clamped again when drawn.
     */
    float crossLineY;
    /**
     * Candle under the crosshair, set in updatePopWindow; used for the follow-candle price label
     * and as the current record in the history base-price lookup.
     */
    private PbKLineRecord selectedRecord;
    /**
     * Created lazily by getTowerIndexImpl and reused for every tower-style draw.
     */
    TowerIndex towerIndex;
    protected int mStockPanelY;//价格区顶部

    /**
     * Keeps the data and event holders, builds the index selection through the overridable
     * getIndexSelection and hands its index implementations to the base class before any layout or
     * data init; mCurrentPoint holds the cursor point that updateIndex moves.
     */
    public PbFFKLineView(Context context, IPKlineData data, IPTouchEvent event) {
        super(context);
        ipData = data;
        ipEvent = event;
        indexSelection = getIndexSelection();
        setIpIndexData(indexSelection.getIndexDataImpls());
        mCurrentPoint = new PointF();
    }


    @Override
    protected void initSubViewState() {
        // The sub-panel count is read from PbFFConstants rather than kept per view.
        setSubViewNum(PbFFConstants.getSubViewNum());
    }

    /**
     * Swapping the holder reruns dataInit so item width, visible window, selected indexes and
     * price step match the new records; it does not invalidate, so a redraw must be requested
     * separately, as updateData does.
     */
    public void switchIPData(IPKlineData data) {
        ipData = data;
        dataInit();
    }

    /**
     * Reloads the needle bitmap after the base class applies the new theme, so the indicator and
     * the right padding follow the theme.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        initPaints();
    }

    private void initPaints() {
        initPaths();
    }

    private void initPaths() {
        indicatorBmp = PbThemeManager.getInstance().getBitmapByResourceId("pb_push_needle");
    }

    @Override
    public double getXScale() {
        //K线是按固定宽度绘制的，因此横坐标缩放为item宽度
        return getStepWidth();
    }

    /**
     * Recomputes window, indexes and price step from the current data and schedules a redraw.
     */
    public void updateData() {
        dataInit();
        invalidate();
    }

    public PbKLineRecord getCurrentRecord() {
        //得到当前K线记录
        ArrayList<PbKLineRecord> kLineRecords = ipData.getKLineRecords();
        // The cursor can be out of range after the data shrinks, so null is returned instead of
        // throwing.
        if (kLineRecords != null && m_iIndex >= 0 && m_iIndex < kLineRecords.size()) {
            return kLineRecords.get(m_iIndex);
        }
        return null;
    }

    /**
     * Scrolls so the candle with exactly this date and time becomes the rightmost one:
     * mOffset_right counts candles hidden to the right, so with 100 records and a match at index
     * 97 it becomes 2. The window itself is recomputed only on the next getShowNum. Non-positive
     * dates, empty data and dates without an exact match return false and leave the offset as it
     * was.
     */
    public boolean goToKline(int date, int time) {//时间定位

        if (date <= 0) {
            return false;
        }

        int lineNum = ipData.getKLineRecords().size();
        if (lineNum <= 0) {
            return false;
        }

        int index = getIndexFromDateTime(date, time);
        // searchIndexByDateTime reports a miss as -1; the range check below guards any other
        // out-of-range result.
        if (index == -1) return false;

        if (index < 0 || index >= lineNum) {
            return false;
        }

        mOffset_right = lineNum - index - 1;

        return true;
    }

    @Override
    protected void drawInit(Rect limit) {
        /** 指标分为顶部主指标和指标，drawTop和drawLimit */
        mLineLeft = limit.left + HORIZONTAL_MARGIN_BORDER_LEFT;
        mLineRight = limit.right - HORIZONTAL_MARGIN_BORDER_RIGHT;

        if (subViews == null) {
            subViews = new ArrayList<>();
        }
        subViews.clear();

        if (null == drawAR0) {
            drawAR0 = new PbDrawLimit(0);
        }

        PbDrawLimit drawLimit1 = null;
        PbDrawLimit drawLimit2 = null;
        PbDrawLimit drawLimit3 = null;

        /** 给副视图坐标赋值 */
        int marginWithTimeText = getBottomTimeHeight();
        // Bottom edge of the lowest sub panel, leaving the border margin and room for the time
        // labels under it. Example: limit bottom 1000, margin 10 and time height 40 give 950.
        int topOfLastSubView = limit.bottom - VERTICAL_MARGIN_BORDER - marginWithTimeText;
        if (showSubViewNum == 0) {
            // With no sub panels the main area reaches down to the time strip directly, without
            // the border margin.
            mLineBottomY = limit.bottom - marginWithTimeText;
        } else if (showSubViewNum == 1) {
            drawLimit1 = new PbDrawLimit(1);
            drawLimit1.bottom = topOfLastSubView;
            drawLimit1.top = drawLimit1.bottom - getSubViewHeight();

            mLineBottomY = drawLimit1.top - getSpaceOfSub();
            subViews.add(drawLimit1);
        } else if (showSubViewNum == 2) {
            drawLimit1 = new PbDrawLimit(1);
            drawLimit2 = new PbDrawLimit(2);
            drawLimit2.bottom = topOfLastSubView;// 不要时间
            drawLimit2.top = drawLimit2.bottom - getSubViewHeight();

            // Each upper panel sits one gap above the one below: with height 150, gap 10 and a
            // lower panel spanning 800..950, the upper spans 640..790 and the main area ends at
            // 630.
            drawLimit1.bottom = drawLimit2.top - getSpaceOfSub();
            drawLimit1.top = drawLimit1.bottom - getSubViewHeight();

            mLineBottomY = drawLimit1.top - getSpaceOfSub();

            subViews.add(drawLimit1);
            subViews.add(drawLimit2);
        } else if (showSubViewNum == 3) {
            // Same stacking with three panels; subViews is filled top to bottom, which
            // getPriceLabel relies on when it takes the last entry as the lowest panel.
            drawLimit1 = new PbDrawLimit(1);
            drawLimit2 = new PbDrawLimit(2);
            drawLimit3 = new PbDrawLimit(3);
            drawLimit3.bottom = topOfLastSubView;// 不要时间
            drawLimit3.top = drawLimit3.bottom - getSubViewHeight();

            drawLimit2.bottom = drawLimit3.top - getSpaceOfSub();
            drawLimit2.top = drawLimit2.bottom - getSubViewHeight();

            drawLimit1.bottom = drawLimit2.top - getSpaceOfSub();
            drawLimit1.top = drawLimit1.bottom - getSubViewHeight();

            mLineBottomY = drawLimit1.top - getSpaceOfSub();

            subViews.add(drawLimit1);
            subViews.add(drawLimit2);
            subViews.add(drawLimit3);
        }

        // The main area starts one font height below the view top, leaving one text row above the
        // price area.
        drawAR0.top = limit.top + mFontH;
        drawAR0.bottom = mLineBottomY;
        drawAR0.right = mLineRight;
        drawAR0.left = mLineLeft;

        mLineTopY = drawAR0.top;
        // mLineSpace splits the price area into four equal bands; mLineMidY is the midline
        // truncated then moved down one pixel, e.g. top 40 and bottom 630 give a space of 147.5
        // and a midline of 336.
        mLineSpace = (mLineBottomY - mLineTopY) / 4.0;
        mLineMidY = (int) (mLineTopY + (mLineBottomY - mLineTopY) / 2.0) + 1;

        // Runs last so the binding sees the freshly rebuilt drawAR0 bounds and subViews list.
        bindIndexImplToArea();
    }

    @Override
    protected void dataInit() {
        // Order matters: item width first, then getShowNum derives the visible window from it,
        // then the selected indexes are reloaded and pushed to the base, and finally the price
        // step is computed from the records.
        PbLog.i(TAG + "-dataInit-", "kline view dataInit");
        initItemWith();
        getShowNum();
        indexSelection.loadAllSelectedIndexes();
        updateIndexData(indexSelection.getIndexDataImpls());

        /**价格步长*/
        calculatePriceStep();
    }

    @Override
    protected PbIndexSelection getIndexSelection() {
        return new PbIndexSelection();
    }

    @Override
    protected void calculatePriceStep() {
        //得到K线数据的价格步长
        ArrayList<PbKLineRecord> kLineRecords = ipData.getKLineRecords();
        // Nothing is derived for an empty record list, so priceMovement keeps whatever value it
        // had.
        if (kLineRecords == null || kLineRecords.size() == 0) return;

        // The step configured for the instrument is tried first.
        if (priceMovement == 0) {
            priceMovement = getStockPriceMove();
        }
        // A non-zero step is kept unless isPriceMoveAboveBasePrice rejects it; only then are the
        // candle highs scanned.
        if (priceMovement != 0 && !isPriceMoveAboveBasePrice(priceMovement)) { //如果已经计算成功了，就没必要每次都计算步长
            return;
        }

        // Only the high of each candle feeds the data-derived step.
        ArrayList<Integer> kLines = new ArrayList<>();
        for (PbKLineRecord kLineRecord : kLineRecords) {
            int dyHigh = kLineRecord.high;
            kLines.add(dyHigh);
        }

        float stockPriceMove = getPriceMoveFromData(kLines);
        // The smaller step wins: a data step finer than the current one replaces it, while a
        // coarser one replaces only a zero step.
        if (priceMovement == 0 || stockPriceMove < priceMovement) {
            priceMovement = stockPriceMove;
            PbLog.d(TAG + "-priceMovement-", " klineview calculate price movement:" + priceMovement);
        }
    }

    @Override
    protected int getLastBase() {
        //得到昨收
        return PbViewTools.getCustomZDPrice(ipData.getStockRecord());
    }

    /**
     * Picks the record before localIndex as the reference candle; index 0, negative indexes and
     * indexes past the list size use the first record, while an index equal to the size is
     * accepted and yields the last record. Returns 0 when there are no records. selectedRecord is
     * passed as the current candle, so the result depends on the last updatePopWindow call.
     */
    public int getHistoryLastBase(int localIndex) {
        //K线数据副图标题所需历史昨收
        int lastBase = 0;
        //如果是历史K线，昨收取上一条数据的收盘价
        ArrayList<PbKLineRecord> kLineRecords = ipData.getKLineRecords();
        if (kLineRecords != null && kLineRecords.size() > 0) {
            PbKLineRecord virtualRecord;
            if (localIndex < 1 || localIndex > kLineRecords.size()) {
                virtualRecord = kLineRecords.get(0);
            } else {
                virtualRecord = kLineRecords.get(localIndex - 1);
            }

            //历史昨收对比传入的virtualRecord，实时昨收对比传入的currentRecord
            //(getHistoryLastBase传入的是virtualRecord，其他地方传入的是currentRecord)
            lastBase = PbViewTools.getCustomZDComparePriceForKLine(ipData.getStockRecord(), virtualRecord, selectedRecord);
        }
        return lastBase;
    }

    @Override
    public void setDrawLineItems(IPDrawingLineData drawLineItems) {
        this.drawLineItems = drawLineItems;
    }

    @Override
    protected String getFormattedDecimalPrice(String strPrice) {
        //对价格进行小数点设置
        strPrice = PbViewTools.getFromatDotlenPrice(strPrice, ipData.getStockRecord().PriceDecimal);
        return strPrice;
    }

    @Override
    public void saveCanvas(boolean saveCanvas) {
        super.saveCanvas(saveCanvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (saveCanvas) {
            if (!canvasSaved) {
                // The previous bitmap is recycled before a new one of the client rect size is
                // allocated, freeing its pixel memory at once.
                if (bitmap != null)
                    bitmap.recycle();
                bitmap = Bitmap.createBitmap(mClientRect.width(), mClientRect.height(), Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas();
                bitmapCanvas.setBitmap(bitmap);
                drawKLineView(bitmapCanvas);
                canvasSaved = true;
                PbLog.d("PbLineTrade", " *BITMAP* create bitmap");
            }
            canvas.drawBitmap(bitmap, 0, 0, null);
            PbLog.d("PbLineTrade", "  *BITMAP* use save bitmap");
        } else {
            //直接绘制K线图
            drawKLineView(canvas);
        }

        // These overlays go directly to the view canvas each frame, so they stay current even when
        // the chart comes from the cache.
        drawTJDTradeLine(canvas, lineTradeInjector);
        drawZSZYLine(canvas, dataInjectorForTJD);
        /** draw the drawing lines */
        drawLines(canvas, drawAR0, drawLineItems);
        /** draw all signals */
        drawSignals(canvas, drawAR0, signalData);
    }

    /**
     * 当前K线是否在显示的区域内
     */
    protected boolean isInVisibleArea(int index) {
        int startIndex = this.m_iStart;
        // The upper bound is exclusive and capped at the record count. A -1 index from a failed
        // search is rejected whenever m_iStart is not negative.
        int endIndex = Math.min(this.m_iStart + m_iShowNum, ipData.getKLineRecords().size());
        return index >= startIndex && index < endIndex;
    }

    /**
     * Draws each strategy sign as a dashed stem from the candle's high or low, a diamond at the
     * stem's end and a rounded box with the formatted price. Nothing is drawn when the strategy is
     * not shown for this cycle and stock; a single sign is skipped when it has no price or its
     * date and time do not match a candle on screen exactly.
     */
    protected void drawSignals(Canvas canvas, PbDrawLimit limit, IPSignalData signalData) {
        if (signalData == null) {
            return;
        }
        //判断是否显示信号
        if (!PbStrategy.getInstance().isShowRequestStrategy(getCycle(), getStockRecord())) {
            return;
        }

        ArrayList<PbKLineRecord> list = ipData.getKLineRecords();
        if (list == null || list.size() == 0) {
            return;
        }

        ArrayList<StrategySign> signs = signalData.getSigns();
        if (signs == null || signs.size() == 0) {
            return;
        }

        // Sizes are in dp converted to pixels: 50 dp stem, 10 dp diamond, 1 dp gap and corner
        // radius, 2 dp text padding.
        float signLineHeight = PbViewTools.dip2px(50);

        float triangleSize = PbViewTools.dip2px(10);
        float indent = PbViewTools.dip2px(1);
        float round = PbViewTools.dip2px(1);

        float padding = PbViewTools.dip2px(2);
        // Box height is one text row plus the padding above and below.
        float signBoxH = (mFontH + padding * 2);

        for (StrategySign sign : signs) {
            //1、价格不为空时，画出信号(string 类型)
            String signPrice = sign.price;
            if (TextUtils.isEmpty(signPrice)) {
                continue;
            }
            signPrice = PbViewTools.getFromatDotlenPrice(signPrice, getPriceDecimal());
            PbSTD.StringToValue(signPrice);

            //0.得到价格所在的K线位置
            int index = getIndexFromDateTime(sign.getDate(), sign.getTime());

            //在显示区域内，画信号
            if (!isInVisibleArea(index)) continue;

            // Pixel rows of the candle's open, high, low and close inside the main area.
            PbYCandle yCandle = getYCandle(getKLineRecords().get(index), limit);
            boolean isSignUp = isSignUp(sign);

            float x = getCordiXFromIndex(index);
            PbLog.d(PbStrategy.TAG, " draw sign  -------- price:" + signPrice + " ------ kline index:" + index);

            // K线位置
            float signY = isSignUp ? yCandle.high : yCandle.low;
            // Up signs sit above the high and grow toward smaller y, so direction is -1; down
            // signs sit below the low with +1. Example for a down sign with low at y 400, indent
            // 1, stem 50 and box 24: the stem runs 401 to 451, the diamond and box start at 452
            // and the box ends at 476.
            float signDirection = isSignUp ? -1 : 1;
            float signSpace = signDirection * indent;

            //信号竖线起始、结束位置
            float signLineY = signY + signSpace;
            float signLineYEnd = signLineY + signDirection * signLineHeight;

            //三角形位置
            float triangleY = signLineYEnd + signSpace;
            float triangleYEnd = triangleY + signDirection * signBoxH;

            // A box that would cross the main area edge is pinned one indent inside it and the
            // stem is shortened to meet it. Example for an up sign with box end 30, top 40 and box
            // 24: the end becomes 41, the box starts at 65 and the stem ends at 66.
            if (isSignUp) {
                if (triangleYEnd <= mLineTopY) {
                    triangleYEnd = mLineTopY + indent;
                    triangleY = triangleYEnd - signDirection * signBoxH;
                    signLineYEnd = triangleY - signSpace;
                }
            } else {
                if (triangleYEnd >= mLineBottomY) {
                    triangleYEnd = mLineBottomY - indent;
                    triangleY = triangleYEnd - signDirection * signBoxH;
                    signLineYEnd = triangleY - signSpace;
                }
            }


            // Dashed, stroked stem in the sign's colour.
            linePaint.setStrokeWidth(strokeWidthDash);
            linePaint.setStyle(Style.STROKE);
            linePaint.setPathEffect(getCenterDashEffect());
            setSignColor(linePaint, sign);

            //2.画虚线
            canvas.drawLine(x, signY + signSpace, x, signLineYEnd, linePaint);

            //3.画三角
            if (signPath == null) {
                this.signPath = new Path();
            }
            signPath.reset();
            // From the tip at triangleY the outline goes half a size sideways and along the sign
            // direction, on to a point one full size along it, then back on the other side, so the
            // diamond's long axis follows the stem.
            signPath.moveTo(x, triangleY);
            signPath.lineTo(x + (triangleSize / 2), triangleY + signDirection * triangleSize / 2);
            signPath.lineTo(x, triangleY + signDirection * triangleSize);
            signPath.lineTo(x - (triangleSize / 2), triangleY + signDirection * triangleSize / 2);
            signPath.lineTo(x, triangleY);

            // The dash effect is cleared so the diamond is filled solid.
            linePaint.setStyle(Style.FILL);
            setSignColor(linePaint, sign);
            linePaint.setPathEffect(null);
            canvas.drawPath(signPath, linePaint);

            //4.画价格
            String showPrice = signPrice + "";

            //根据字符串防止标签的宽度，floatWidth是加了padding之后的宽度
            float floatWidth = mPaint.measureText(showPrice) + 2 * padding;

            linePaint.setStyle(Style.STROKE);
            setSignColor(linePaint, sign);
            linePaint.setStrokeWidth(PbViewTools.dip2pxF(1));
            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);
            // The box starts two thirds of a diamond size right of the stem; when that would
            // overflow mLineRight it moves left of the stem by its own width plus one diamond
            // size.
            float signRoundLeft = x + (2 * triangleSize / 3);
            if (mLineRight - signRoundLeft < floatWidth) {
                signRoundLeft = signRoundLeft - floatWidth - triangleSize;
            }

            float signRoundRight = signRoundLeft + floatWidth;
            float signRoundTop = triangleY;
            // For up signs the direction makes this bottom smaller than the top, so the box
            // extends upward from triangleY.
            float signRoundBottom = triangleY + signDirection * signBoxH;

            canvas.drawRoundRect(signRoundLeft, signRoundTop, signRoundRight, signRoundBottom, round, round, linePaint);

            mPaint.setStyle(Style.FILL_AND_STROKE);
            mPaint.setTextSize(mFontSize);
            mPaint.setTextAlign(Align.CENTER);
            setSignColor(mPaint, sign);

            // Text bounds follow the same direction: above triangleY for up signs, below it for
            // down signs.
            if (isSignUp) {
                PbViewTools.DrawText(canvas, showPrice, (int) signRoundLeft, (int) signRoundRight, (int) (signRoundTop - signBoxH), (int) signRoundTop, mPaint);
            } else {
                PbViewTools.DrawText(canvas, showPrice, (int) signRoundLeft, (int) signRoundRight, (int) signRoundTop, (int) (signRoundTop + signBoxH), mPaint);
            }
        }
    }

    /**
     * Maps the sign's colour word, compared ignoring case: red to the theme's up colour, magenta
     * and cyan to their theme colours, any other word to the down colour; a null sign or an empty
     * word keeps the default signal colour.
     */
    private void setSignColor(Paint paint, StrategySign sign) {
        //设置信号颜色
        int signColor = getDefaultSignalColor();
        if (sign != null && !TextUtils.isEmpty(sign.color)) {
            if (sign.color.equalsIgnoreCase("red")) {
                signColor = PbThemeManager.getInstance().getUpColor();
            } else if (sign.color.equalsIgnoreCase("magenta")) {
                signColor = PbThemeManager.getInstance().getColorById("c_sign_magenta");
            } else if (sign.color.equalsIgnoreCase("cyan")) {
                signColor = PbThemeManager.getInstance().getColorById("c_sign_cyan");
            } else {
                signColor = PbThemeManager.getInstance().getDownColor();
            }
        }
        paint.setColor(signColor);
    }

    /**
     * Red and magenta signs go below the candle; any other colour, an empty colour or a null sign
     * goes above it.
     */
    private boolean isSignUp(StrategySign sign) {
        //是否朝上
        if (sign != null && !TextUtils.isEmpty(sign.color)) {
            if (sign.color.equalsIgnoreCase("red") || sign.color.equalsIgnoreCase("magenta")) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 绘制整个K线图
     *
     * @param canvas
     */
    protected void drawKLineView(Canvas canvas) {
        // Painter's order: the crosshair and needle come after drawMain, which sets the main scale
        // that drawIndicator uses to place the needle.
        drawBackground(canvas);//背景
        drawMain(canvas);     //主图
        drawSubIndex(canvas); //副图
        drawRule(canvas);//刻度 + 信息
        drawIndicator(canvas);
    }

    @Override
    protected boolean isPopinfoDisplay() {
        //图例是否显示
        return ipEvent != null && ipEvent.isPopWindowShown();
    }

    /**
     * Builds the crosshair value label. Unless the crosshair follows candles, a touch in or above
     * the main area shows the price at crossLineY clamped to the area, a touch in a sub panel
     * shows that panel's value at the touch Y formatted by its bound index, and below all panels
     * the value at the lowest panel's bottom is used. In follow mode the selected candle's close
     * is shown. "----" is kept when nothing matches, such as a touch in a gap between panels.
     */
    private String getPriceLabel(float localX, float localY) {
        //得到当前Y坐标的取值
        PbStockRecord stockRecord = ipData.getStockRecord();
        String priceLabel = "----";

        double value = 0.0;
        boolean followKline = resetPaths();
        if (!followKline) {
            if (isYInRect(localY, drawAR0) || localY < drawAR0.top) {
                //如果在主图，取十字线水平位置的价格
                float mainY = Math.min(drawAR0.bottom, Math.max(crossLineY, drawAR0.top)); //因为有的时候y会大于bottom

                // Exactly at the main area top, maxValue is used directly instead of converting a
                // pixel row.
                priceLabel = PbViewTools.getStringByPrice(localY == drawAR0.top ? (int) drawAR0.maxValue : drawAR0.getValueFromY(mainY), stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
            } else {
                for (PbDrawLimit limit : subViews) {
                    if (isYInRect(localY, limit)) {
                        //得到原始值
                        value = limit.getValueFromY(localY);
                        priceLabel = limit.getBindIndex().getIndexImpls().getYCoordinates(value, 0.0, getStockRecord())[0];
                        break;
                    }
                }

                // subViews is ordered top to bottom, so its last entry is the lowest panel.
                if (localY > getLastDrawBottom() && subViews.size() > 0) {
                    PbDrawLimit lastLimit = subViews.get(subViews.size() - 1);
                    value = lastLimit.getValueFromY(lastLimit.bottom);
                    priceLabel = lastLimit.getBindIndex().getIndexImpls().getYCoordinates(value, 0.0, getStockRecord())[0];
                }
            }

        } else { //价格跟随K线
            if (selectedRecord != null) {
                priceLabel = PbViewTools.getStringByPrice(selectedRecord.close, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
            }
        }

        return priceLabel;
    }

    /**
     * Draws the crosshair only while the pop window is shown: a vertical line through the cursor
     * candle across the main area and each sub panel, a horizontal line at crossLineY clamped
     * between the main top and the time strip, and a filled date box in the time strip under the
     * cursor. Returns early for empty data or a cursor outside the records.
     */
    protected void drawRule(Canvas canvas) {
        if (!isPopinfoDisplay()) {
            return;
        }
        //得到底部其实点的y轴位置，绘制的时候字体要与之对齐
        int timeTextBottom = getTimeTextBottom();
        ArrayList<PbKLineRecord> list = ipData.getKLineRecords();

        if (list.size() <= 0) return;
        if (m_iIndex < 0 || m_iIndex >= list.size()) return;

        float xIndex = getDrawCenterXOfIndex(m_iIndex);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Style.STROKE);
        linePaint.setColor(PbFFConstants.getRuleLineColor());
        linePaint.setStrokeWidth(strokeWithRule);
        linePaint.setPathEffect(null);
        // basePath is shared with other draw steps, so it is reset before use.
        basePath.reset();

        //画一条垂直线
        if (drawAR0 != null) {
            basePath.moveTo(xIndex, drawAR0.top);
            basePath.lineTo(xIndex, drawAR0.bottom);
        }

        for (PbDrawLimit limit : subViews) {
            if (limit != null) {
                basePath.moveTo(xIndex, limit.top);
                basePath.lineTo(xIndex, limit.bottom);
            }
        }

        canvas.drawPath(basePath, linePaint);

        //画一条水平线
        basePath.reset();
        float crossY = Math.min(timeTextBottom, Math.max(crossLineY, drawAR0.top));
        basePath.moveTo(mLineLeft, crossY);
        basePath.lineTo(mLineRight, crossY);
        canvas.drawPath(basePath, linePaint);

        //画坐标
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_17"));
        mPaint.setStyle(Style.FILL_AND_STROKE);
        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Align.CENTER);

        int widthOfTimeText = 0;
        int cycle = ipData.getCycle();
        // Box width is measured from a sample full date for day cycles or a sample month-day-time
        // for other cycles, plus 10 px.
        if (PbFFConstants.isDayCycle(cycle)) {
            widthOfTimeText = (int) (mPaint.measureText("2010-01-01"));
        } else {
            widthOfTimeText = (int) (mPaint.measureText("01-01 00:00"));
        }
        widthOfTimeText += 10;

        RectF r = new RectF();
        // The box is centred on the cursor unless it would pass the client right edge, then right
        // aligned one pixel in from that edge; afterwards it is pushed inside
        // mLineLeft..mLineRight. Example: width 110, mLineRight 1000 and cursor x 980 put its left
        // at 890.
        if (xIndex + widthOfTimeText / 2 < mClientRect.right) {
            r.set(xIndex - widthOfTimeText / 2, timeTextBottom + 1, xIndex + widthOfTimeText / 2, mClientRect.bottom - 2);
        } else {
            r.set(mClientRect.right - 1 - widthOfTimeText, timeTextBottom + 1, mClientRect.right - 1, mClientRect.bottom - 2);
        }
        if (xIndex < mLineLeft + widthOfTimeText / 2) {
            r.offsetTo(mLineLeft, r.top);
        } else if (xIndex > mLineRight - widthOfTimeText / 2) {
            r.offsetTo(mLineRight - widthOfTimeText, r.top);
        }

        canvas.drawRect(r, mPaint);
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_9"));
        mPaint.setTextSize(mFontSize);
        PbKLineRecord currentRecord = list.get(m_iIndex);
        String dateText;
        dateText = formatKLineYYYYMMDD(cycle, currentRecord.date, currentRecord.time);
        PbViewTools.DrawText(canvas, dateText, (int) r.left, (int) r.right, (int) r.top, (int) r.bottom, mPaint);
    }

    /**
     * 得到k线数据
     */
    public ArrayList<PbKLineRecord> getKLineRecords() {
        return ipData.getKLineRecords();
    }

    @Override
    public PbStockRecord getStockRecord() {
        return ipData.getStockRecord();
    }

    @Override
    public int getCycle() {
        return ipData.getCycle();
    }

    /**
     * 根据x坐标得到K线信息
     *
     * @param x
     * @return
     */
    public PbKLineRecord getKlineFromX(float x) {
        int screenIndex = getIndexAtX(x, false);
        ArrayList<PbKLineRecord> list = ipData.getKLineRecords();
        if (list != null && screenIndex >= 0 && screenIndex < list.size()) {
            return list.get(screenIndex);
        }
        return null;
    }

    @Override
    public boolean getKLineInfo(PbPoint point) {

        // adjust the point to the Kline
        int index = getIndexAtX(point.x, false);

        ArrayList<PbKLineRecord> list = ipData.getKLineRecords();
        if (index < 0 || index >= list.size()) {
            return false;
        }
        PbKLineRecord kLineRecord = list.get(index);
        if (kLineRecord != null) {

            /*adjust y value as well*/
            float y = point.y;

            point.price = formatPriceByPriceMovement(getPriceFromY(y));
            point.date = kLineRecord.date;
            point.time = kLineRecord.time;
            point.cycle = getCycle();

            point.x = getCordiXFromIndex(index);
            PbLog.d(TAG + "_span", " point x:" + point.x + " y:" + point.y + "  adjustPoint to kline date:" + kLineRecord.date + " time:" + kLineRecord.time + " cycle:" + point.cycle);

            return true;
        }
        return false;
    }

    @Override
    public boolean isPointOutOfDataBoundary(float x, float y) {
        int index = getIndexAtX(x, false);
        ArrayList<PbKLineRecord> list = ipData.getKLineRecords();
        return index <= 0 || index >= list.size() - 1;
    }

    @Override
    public boolean updatePopWindow(boolean isIndexVisible, float currentX, float currentY, IPPopWindow popWindow) {
        if (ipData == null || ipData.getKLineRecords().size() == 0) {
            return false;
        }
        if (ipData.getStockRecord() == null) {
            popWindow.dismiss();
            return false;
        }
        ArrayList<PbKLineRecord> list = ipData.getKLineRecords();
        //横坐标变化
        if (isIndexVisible) {
            if (currentX < mClientRect.left || currentX > mClientRect.right) {
                popWindow.dismiss();
                return false;
            }

            m_iIndex = getIndexFromCordiX(currentX);

            if (m_iIndex < 0) {
                PbLog.d("INDEX<0", "updatePopWindow index < 0");
            }
        }

        if (m_iIndex < 0 || m_iIndex >= list.size()) {
            popWindow.dismiss();
            return false;
        }
        selectedRecord = list.get(m_iIndex);
        PbKLineRecord preRecord = null;
        // The first candle has no predecessor, so preRecord stays null for it.
        if (m_iIndex >= 1) {
            preRecord = list.get(m_iIndex - 1);
        }

        int lastBase = getHistoryLastBase(m_iIndex);

        boolean followKline = resetPaths();

        if (!followKline) {
            //更新十字线水平位置（y坐标）
            crossLineY = currentY;
        } else {
            if (selectedRecord != null) {
                // In follow mode the line sits one pixel above the close row, clamped to the main
                // area.
                crossLineY = getCordiYFromPriceWithRate(selectedRecord.close) - 1;
            }
        }

        // The width hint for placing the pop-up is the full data width, record count times step
        // width.
        popWindow.popWindow(getPopPoint(currentX, popWindow, (int) (list.size() * getStepWidth())), ipData.getStockRecord(), ipData.getCycle(), selectedRecord, preRecord, lastBase, getPriceLabel(currentX, currentY), ipData.getViewType());
        invalidate();
        return true;
    }

    /**
     * Reads the user preference for the crosshair following candle closes, defaulting to false.
     */
    private boolean resetPaths() {
        //十字线是否跟随K线
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
    }

    @Override
    public int getCountDownTextWidth() {
        if (TextUtils.isEmpty(countDownText)) {
            return 0;
        }

        Paint paint = mPaint;
        if (countPaint != null) {
            paint = countPaint;
        }
        return (int) (paint.measureText(countDownText) + getCountLeftRightPadding() * 2);
    }

    /**
     * 绘制主图部分
     *
     * @param canvas
     */
    protected void drawMain(Canvas canvas) {
        //得到k线数据
        ArrayList<PbKLineRecord> list = getKLineRecords();
        // Draws the main area, skipping everything for missing or empty data, a missing stock
        // record, a negative cursor, a start past the data or a negative show count. Index values
        // are fetched first because getCeilMainValue spans both candles and index lines; the scale
        // is set before any y conversion, and band padding may then shrink it before dividers,
        // prices, candles and index lines are drawn.
        if (list == null) return;

        if (list.size() == 0 || getStockRecord() == null) return;

        if (m_iIndex < 0) return;

        if (list.size() <= m_iStart) return;

        if (m_iShowNum < 0) return;

        int cycle = getCycle();
        double[][] indexData;
        if (cacheIndexMode) {
            indexData = getIndexDataFromLimit(drawAR0, false);
        } else {
            indexData = getIndexDataFromLimit(drawAR0, true);
        }
        Pair<Double, Double> ceilData = getCeilMainValue(list, indexData);
        drawMainTitle(canvas, drawAR0, getMainIndex(), indexData);
        setKLineScale(ceilData, drawAR0);
        // With band prices on, the scale may be refit so band prices near the left stay clear of
        // the area edges.
        if (PbContractDetailUtil.isBandHighLowPriceOpen()) {
            double[][] bandValues = IndexCaculator.getBandPrices(this.m_iStart, list.size(), getIndexInputRecords(), m_iScreenNum);
            adjustCeilTouch(bandValues, drawAR0, Math.min(this.m_iStart + m_iShowNum, list.size()));
        }
        drawPriceDivider(canvas);
        drawYPrice(canvas);
        drawLeftTimeText(canvas, cycle, list);
        drawBottomTime(canvas, cycle, list);
        drawKline(canvas, drawAR0, list, false);
        drawIndex(canvas, drawAR0, indexData);

        // Holding, entrust and band labels come last so they lie over the candles; band labels
        // skip the records already carrying the screen high and low labels, whose indexes are set
        // while drawing the candle, bar and tower styles.
        drawHoldingLine(canvas);
        drawEntrustLine(canvas);
        drawBandHighLowPrice(canvas, list, drawAR0);

    }


    @Override
    public float getXFormDateTime(int cycle, int date, int time) {
        // A date and time without an exact match yields -1, which maps to an x left of the visible
        // candles when m_iStart is not negative.
        int dataIndex = getIndexFromDateTime(date, time);
        return getCordiXFromIndex(dataIndex);
    }

    @Override
    public int getIndexFromDateTime(int date, int time) {
        ArrayList<PbKLineRecord> list = ipData.getKLineRecords();
        return searchIndexByDateTime(list, date, time);
    }

    /**
     * Binary search over records sorted ascending by date, then time; returns the index of an
     * exact match, or -1 for no match or an empty list. Example: dates [20, 21, 21, 22] with times
     * [0, 900, 1000, 0], searching 21/1000 checks index 1, then index 2 and returns 2.
     */
    int searchIndexByDateTime(ArrayList<PbKLineRecord> list, int date, int time) {
        if (list == null || list.size() == 0) {
            return -1;
        }

        int begin = 0;
        int end = list.size() - 1;
        while (begin <= end) {
            // Taking mid as an offset from begin keeps the sum from overflowing int.
            int mid = (end - begin) / 2 + begin;
            if (list.get(mid).date > date) {
                end = mid - 1;
            } else if (list.get(mid).date < date) {
                begin = mid + 1;
            } else {
                if (list.get(mid).time > time) {
                    end = mid - 1;
                } else if (list.get(mid).time < time) {
                    begin = mid + 1;
                } else {
                    return mid;
                }
            }
        }
        return -1;
    }

    public float getDrawCenterXOfIndex(int index) {
        return getCordiXFromIndex(index);
    }

    @Override
    public float getCordiXFromIndex(int index) {
        // Centre x of a candle: whole steps from the first visible candle plus half an item.
        // Example: start 100, step 12, drawStart 20, item width 10 and index 103 give 3*12+20+5 =
        // 61.
        return (index - m_iStart) * getStepWidth() + getDrawStart() + (m_iItemWidth / 2f);
    }

    /**
     * 根据x坐标获得索引index
     *
     * @param x
     * @return
     */
    @Override
    public int getIndexFromCordiX(float x) {
        //给出的x坐标信息需要放在开始点和结束点之间
        return getIndexAtX(x, true);
    }

    /**
     * Inverse of getCordiXFromIndex, truncating, so any x inside one step maps to the same candle.
     * With restrictToScreen the index is clamped to the visible window; then it is clamped to the
     * list end and to 0. Example: drawStart 20, step 12, start 100: x 61 gives 41/12 = 3.41, plus
     * 100, truncated to 103.
     */
    private int getIndexAtX(float x, boolean restrictToScreen) {
        float xStart = getDrawStart();
        int dataIndex = (int) ((x - xStart) / getStepWidth() + m_iStart);
        if (restrictToScreen) {
            if (dataIndex < m_iStart) {
                dataIndex = m_iStart;
            } else if (dataIndex >= m_iStart + m_iShowNum) {
                dataIndex = m_iStart + m_iShowNum - 1;
            }
        }
        //超过已经显示数据区域
        if (dataIndex > ipData.getKLineRecords().size() - 1) {
            dataIndex = ipData.getKLineRecords().size() - 1;
        }

        if (dataIndex < 0) {
            dataIndex = 0;
        }

        return dataIndex;
    }

    @Override
    public ArrayList<PbKLineRecord> getIndexInputRecords() {
        return getKLineRecords();
    }

    /**
     * 得到K线对应的图形信息
     */
    protected PbYCandle getYCandle(PbKLineRecord record, PbDrawLimit drawLimit) {
        // Converts the four prices to rows through the area's value-to-y mapping and formatCeil; a
        // low under the area minimum is logged but its rows are still returned.
        if (record.low - drawLimit.minValue < 0) {
            PbLog.e("error! data.low: " + record.low + "minValue:" + drawLimit.minValue);
        }
        PbYCandle kRect = new PbYCandle();
        kRect.open = drawLimit.formatCeil(drawLimit.getYFromValue(record.open));
        kRect.high = drawLimit.formatCeil(drawLimit.getYFromValue(record.high));
        kRect.low = drawLimit.formatCeil(drawLimit.getYFromValue(record.low));
        kRect.close = drawLimit.formatCeil(drawLimit.getYFromValue(record.close));
        return kRect;
    }

    /**
     * 绘制k线
     */
    protected void drawKline(Canvas canvas, PbDrawLimit drawLimit, ArrayList<PbKLineRecord> list, boolean isWholeGraph) {
        // The whole-graph flag always draws the close line; otherwise the chart style setting
        // picks close line, bar or tower, and any other value draws candles.
        if (isWholeGraph) {
            drawKClose(canvas, drawLimit, list);
        } else {
            String klineFormType = PbSettingDataManager.getKlineFormType();
            if (klineFormType.equals("CLOSE")) {
                drawKClose(canvas, drawLimit, list);
            } else if (klineFormType.equals("BAR")) {
                drawKBar(canvas, drawLimit, list);
            } else if (klineFormType.equals("TOWER")) {
                drawKTower(canvas, drawLimit, list);
            } else {//默认普通k线图
                drawKCandle(canvas, drawLimit, list);
            }
        }
    }


    private BaseIndexImpl getTowerIndexImpl() {
        if (towerIndex == null) {
            towerIndex = new TowerIndex();
        }
        return towerIndex;
    }

    /**
     * Draws one rectangle per visible record from the tower index's four series, read as yang
     * high/low and yin high/low per record. A pair counts only when high >= low and low is
     * non-zero, otherwise its rect collapses to row 0; each valid part is at least 1 px tall, and
     * when both parts share the same top row only the yin part is painted.
     */
    protected void drawKTower(Canvas canvas, PbDrawLimit drawLimit, ArrayList<PbKLineRecord> list) {
        // calcCenter is the horizontal midpoint; bHoldLineShowOnRight stays true only while no
        // drawn record starts at or past it, so it is true when the data does not reach
        // mid-screen.
        float calcCenter = mLineLeft + (mLineRight - mLineLeft) / 2f;
        bHoldLineShowOnRight = true;
        /** 本身是左边 */
        float xStart = getDrawStart();
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);
        linePaint.setStrokeWidth(strokeWithKCandle);
        linePaint.setStyle(Style.FILL);
        boolean isYangHollow = isYangHollow();
        boolean isYinHollow = isYingHollow();

        float xCenterValue;

        boolean isMaxDrawed = false;
        boolean isMinDrawed = false;
        // Values are computed over the whole record list on each draw, so the arrays are indexed
        // with the record index i.
        double[][] indexValues = getTowerIndexImpl().getIndexData(list.size(), list);
        double[] yangHigh = indexValues[0];
        double[] yangLow = indexValues[1];
        double[] yinHigh = indexValues[2];
        double[] yinLow = indexValues[3];

        for (int i = this.m_iStart; i < this.m_iStart + m_iShowNum && i < list.size(); i++) {
            PbKLineRecord record = list.get(i);
            // initialize the candles in xy-axis display
            PbYCandle kRect = getYCandle(record, drawLimit);

            xCenterValue = xStart + (m_iItemWidth / 2.0f);
            // The first visible record whose high equals mMaxPrice gets the high label; the
            // returned flag stops later equal highs from getting a second one, and likewise for
            // the low.
            isMaxDrawed = drawMaxHighPrice(canvas, (int) (xCenterValue), isMaxDrawed, record, kRect.high, i);
            isMinDrawed = drawMinLowPrice(canvas, (int) (xCenterValue), isMinDrawed, record, kRect.low, i);
            //绘制阴和阳
            boolean isSame = false;
            int yangHighY;
            int yangLowY;
            if (yangHigh[i] >= yangLow[i] && yangLow[i] != 0) {
                yangHighY = drawLimit.formatCeil(drawLimit.getYFromValue(yangHigh[i]));
                yangLowY = drawLimit.formatCeil(drawLimit.getYFromValue(yangLow[i]));
                if (yangLowY - yangHighY < 1) {
                    yangLowY = yangHighY + 1;
                }
            } else {
                yangLowY = 0;
                yangHighY = 0;
            }

            int yinHighY;
            int yinLowY;
            if (yinHigh[i] >= yinLow[i] && yinLow[i] != 0) {
                yinHighY = drawLimit.formatCeil(drawLimit.getYFromValue(yinHigh[i]));
                yinLowY = drawLimit.formatCeil(drawLimit.getYFromValue(yinLow[i]));
                if (yinLowY - yinHighY < 1) {
                    yinLowY = yinHighY + 1;
                }

                if (yangHighY == yinHighY) {
                    isSame = true;
                }
            } else {
                yinHighY = 0;
                yinLowY = 0;
            }


            if (!isSame) {
                mRectTemp.set(xStart, yangHighY, xStart + m_iItemWidth, yangLowY);
                setYangPaint(linePaint, isYangHollow);
                canvas.drawRect(mRectTemp, linePaint);
            }
            mRectTemp.set(xStart, yinHighY, xStart + m_iItemWidth, yinLowY);
            setYinPaint(linePaint, isYinHollow);
            canvas.drawRect(mRectTemp, linePaint);

            if (xStart >= calcCenter) {
                bHoldLineShowOnRight = false;
            }
            // After the loop xEnd is the centre of the last drawn record.
            xEnd = xCenterValue;
            xStart += getStepWidth();

        }
    }

    /**
     * 绘制美国k线图
     *
     * @param canvas
     * @param drawLimit
     * @param list
     */
    protected void drawKBar(Canvas canvas, PbDrawLimit drawLimit, ArrayList<PbKLineRecord> list) {
        float calcCenter = mLineLeft + (mLineRight - mLineLeft) / 2f;
        bHoldLineShowOnRight = true;
        /** 本身是左边 */
        float xStart = getDrawStart();
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);
        linePaint.setStrokeWidth(strokeWithKCandle);
        linePaint.setStyle(Style.STROKE);
        linePaint.setColor(PbFFConstants.getBaseKlineColor());
        float xCenterValue;

        boolean isMaxDrawed = false;
        boolean isMinDrawed = false;
        for (int i = this.m_iStart; i < this.m_iStart + m_iShowNum && i < list.size(); i++) {
            PbKLineRecord record = list.get(i);
            PbYCandle candle = getYCandle(record, drawLimit);
            xCenterValue = xStart + (m_iItemWidth / 2.0f);

            isMaxDrawed = drawMaxHighPrice(canvas, (int) (xCenterValue), isMaxDrawed, record, candle.high, i);
            isMinDrawed = drawMinLowPrice(canvas, (int) (xCenterValue), isMinDrawed, record, candle.low, i);

            setCandlePaint(record, true, true);
            drawKBarLine(canvas, xCenterValue, candle, linePaint);

            if (xStart >= calcCenter) {
                bHoldLineShowOnRight = false;
            }
            xEnd = xCenterValue;
            xStart += getStepWidth();
        }
    }

    /**
     * Joins the close of each visible record into one path in the base colour. The first point
     * gets a moveTo followed by a lineTo to the same point, so a single record yields a
     * zero-length segment. This style sets no high or low labels.
     */
    protected void drawKClose(Canvas canvas, PbDrawLimit drawLimit, ArrayList<PbKLineRecord> list) {
        float calcCenter = mLineLeft + (mLineRight - mLineLeft) / 2f;
        boolean isFirst = true;
        bHoldLineShowOnRight = true;
        /** 本身是左边 */
        float xStart = getDrawStart();
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);
        linePaint.setStrokeWidth(strokeWithKCandle);
        linePaint.setStyle(Style.STROKE);
        linePaint.setColor(PbFFConstants.getBaseKlineColor());
        basePath.reset();
        float xCenterValue;
        for (int i = this.m_iStart; i < this.m_iStart + m_iShowNum && i < list.size(); i++) {
            PbKLineRecord record = list.get(i);
            PbYCandle candle = getYCandle(record, drawLimit);
            xCenterValue = xStart + (m_iItemWidth / 2.0f);
            float close = candle.close;
            if (isFirst) {
                basePath.moveTo(xCenterValue, close);
                isFirst = false;
            }
            basePath.lineTo(xCenterValue, close);

            if (xStart >= calcCenter) {
                bHoldLineShowOnRight = false;
            }
            xEnd = xCenterValue;
            xStart += getStepWidth();

        }
        canvas.drawPath(basePath, linePaint);

    }


    /**
     * 绘制k线图中的各个k线
     *
     * @param canvas
     * @param drawLimit
     * @param list
     */
    protected void drawKCandle(Canvas canvas, PbDrawLimit drawLimit, ArrayList<PbKLineRecord> list) {
        float calcCenter = mLineLeft + (mLineRight - mLineLeft) / 2f;
        bHoldLineShowOnRight = true;
        /** 本身是左边 */
        float xStart = getDrawStart();
        PbFFConstants.getBaseKlineColor();
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);
        float strokeWidth = strokeWithKCandle;
        // The stroke is capped at the item width so wicks and outlines are never wider than the
        // slot of one candle.
        if (strokeWithKCandle > m_iItemWidth) {
            strokeWidth = m_iItemWidth;
        }
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Style.FILL);
        boolean isYangHollow = isYangHollow();
        boolean isYinHollow = isYingHollow();

        float xCenterValue;
        boolean isMaxDrawed = false;
        boolean isMinDrawed = false;
        for (int i = this.m_iStart; i < this.m_iStart + m_iShowNum && i < list.size(); i++) {
            PbKLineRecord record = list.get(i);
            // initialize the candles in xy-axis display
            PbYCandle candle = getYCandle(record, drawLimit);
            xCenterValue = xStart + (m_iItemWidth / 2.0f);

            isMaxDrawed = drawMaxHighPrice(canvas, (int) (xCenterValue), isMaxDrawed, record, candle.high, i);
            isMinDrawed = drawMinLowPrice(canvas, (int) (xCenterValue), isMinDrawed, record, candle.low, i);

            //绘制阳和阴
            setCandlePaint(record, isYangHollow, isYinHollow);

            drawKRect(canvas, xStart, xCenterValue, record, candle, linePaint);

            if (xStart >= calcCenter) {
                bHoldLineShowOnRight = false;
            }
            xEnd = xCenterValue;
            xStart += getStepWidth();

        }

    }

    /**
     * Rising records use the yang colour and hollow flag, falling ones the yin colour and flag;
     * equal open and close use the cross-star colour with the hollow flag true.
     */
    private void setCandlePaint(PbKLineRecord record, boolean isYangHollow, boolean isYinHollow) {
        //设置画笔阴阳色
        int candleColor;
        if (record.close > record.open) {
            candleColor = PbFFConstants.getYangCandleColor();
            linePaint.setColor(candleColor);
            setPaintStyle(linePaint, isYangHollow);
        } else if (record.close < record.open) {
            candleColor = PbFFConstants.getYinCandleColor();
            linePaint.setColor(candleColor);
            setPaintStyle(linePaint, isYinHollow);
        } else {
            candleColor = PbFFConstants.getCrossStarColor();
            linePaint.setColor(candleColor);
            setPaintStyle(linePaint, true);
        }
    }

    /**
     * 阳是否空心
     *
     * @return
     */
    @Override
    protected boolean isYangHollow() {
        return PbKLineStyleSettingActivity.isYangKlineStyleHollow(PbThemeManager.getInstance().isWhiteTheme());
    }

    /**
     * 阴是否空心
     *
     * @return
     */
    @Override
    protected boolean isYingHollow() {
        return PbKLineStyleSettingActivity.isYingKlienStyleHollow(PbThemeManager.getInstance().isWhiteTheme());
    }

    private void setYangPaint(Paint paint, boolean isYangHollow) {
        int candleColor = PbFFConstants.getYangCandleColor();
        paint.setColor(candleColor);

        setPaintStyle(paint, isYangHollow);
    }

    private void setYinPaint(Paint paint, boolean isYinHollow) {
        int candleColor = PbFFConstants.getYinCandleColor();
        paint.setColor(candleColor);

        setPaintStyle(paint, isYinHollow);
    }


    /**
     * 画矩形
     *
     * @param canvas
     * @param left
     * @param xCenterValue
     * @param record
     * @param kRect
     * @param paint
     */
    protected void drawKRect(Canvas canvas, float left, float xCenterValue, PbKLineRecord record, PbYCandle kRect, Paint paint) {
        float open = kRect.open;
        float high = kRect.high;
        float low = kRect.low;
        float close = kRect.close;
        if (record.close > record.open) {
            if (open == close) {
                mRectTemp.set(left, close - 1, left + m_iItemWidth, open);
            } else {
                mRectTemp.set(left, close, left + m_iItemWidth, open);
            }
            canvas.drawRect(mRectTemp, paint);
            canvas.drawLine(xCenterValue, close, xCenterValue, high, paint);
            canvas.drawLine(xCenterValue, open, xCenterValue, low, paint);
        } else if (record.close < record.open) {
            if (open == close) {
                mRectTemp.set(left, open - 1, left + m_iItemWidth, close);
            } else {
                mRectTemp.set(left, open, left + m_iItemWidth, close);
            }
            canvas.drawRect(mRectTemp, paint);
            canvas.drawLine(xCenterValue, close, xCenterValue, low, paint);
            canvas.drawLine(xCenterValue, open, xCenterValue, high, paint);
        } else {
            int candleColor = PbFFConstants.getCrossStarColor();

            paint.setColor(candleColor);
            canvas.drawLine(left, open, left + m_iItemWidth, open, paint);
            canvas.drawLine(xCenterValue, high, xCenterValue, low, paint);
        }
    }


    protected void drawKBarLine(Canvas canvas, float xCenter, PbYCandle kRect, Paint paint) {
        // Each tick extends half an item width from the centre.
        canvas.drawLine(xCenter, kRect.close, (xCenter + (m_iItemWidth / 2)), kRect.close, paint);
        canvas.drawLine(xCenter, kRect.open, (xCenter - (m_iItemWidth / 2)), kRect.open, paint);
        canvas.drawLine(xCenter, kRect.high, xCenter, kRect.low, paint);
    }


    /**
     * 绘制当前屏内最低价
     *
     * @param canvas
     * @param xCenterValue
     * @param isMinDrawed
     * @param record
     * @param yLow
     */
    protected boolean drawMinLowPrice(Canvas canvas, int xCenterValue, boolean isMinDrawed, PbKLineRecord record, int yLow, int realIndex) {
        // Labels the first visible record whose low equals mMinPrice, records its index so band
        // labels skip it, and returns true so the caller's flag blocks later matches.
        if (!isMinDrawed && record.low == mMinPrice) {
            mMinPriceKlineIndex = realIndex;
            drawLowPriceLabel(canvas, xCenterValue, yLow, mMinPrice);
            isMinDrawed = true;
        }
        return isMinDrawed;
    }

    /**
     * 绘制当前屏内最高价
     *
     * @param canvas
     * @param xCenterValue
     * @param isMaxDrawed
     * @param record
     * @param yHigh
     */
    protected boolean drawMaxHighPrice(Canvas canvas, int xCenterValue, boolean isMaxDrawed, PbKLineRecord record, int yHigh, int realIndex) {
        if (!isMaxDrawed && record.high == mMaxPrice) {
            mMaxPriceKlineIndex = realIndex;
            drawHighPriceLabel(canvas, xCenterValue, yHigh, mMaxPrice);
            isMaxDrawed = true;
        }
        return isMaxDrawed;
    }

    protected void drawYPrice(Canvas canvas) {
        // Main area uses five price labels: bottom, top and the three inner values from
        // getMiddleYPrice(4).
        drawYPrice(canvas, drawAR0, 5);
    }

    /**
     * 绘制左旁边纵坐标的数值
     *
     * @param canvas
     */
    protected void drawYPrice(Canvas canvas, PbDrawLimit limit, int MAX_Y_NUM) {
        mPaint.setStyle(Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(strokeWidthText);
        mPaint.setColor(PbFFConstants.getDividerPriceColor());
        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Align.LEFT);
        /** 绘制纵坐标数值 */
        int decLen = getPriceDecimal();
        int rate = getPriceRate();
        int[] priceY = getMiddleYPrice(MAX_Y_NUM - 1);//除去一头一尾
        /** 底部是y方向的max，从下到上变小 */
        int bottom = limit.bottom - mFontH;
        int minY = (int) limit.minValue;
        // Both end values are truncated to int and snapped by formatPriceByPriceMovement before
        // drawing.
        minY = formatPriceByPriceMovement(minY);
        PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, bottom, minY, 1, minY, decLen, rate, mPaint, true);

        int maxY = (int) limit.maxValue;
        maxY = formatPriceByPriceMovement(maxY);
        int maxYTop = limit.top;
        PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, maxYTop, maxY, 1, maxY, decLen, rate, mPaint, true);

        for (int value : priceY) {
            int y = limit.getYFromValue(value);
            PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, y, value, 1, value, decLen, rate, mPaint, true);
        }
    }

    /**
     * 得到中间的Y坐标轴价格
     *
     * @param num
     * @return
     */
    @Override
    public int[] getMiddleYPrice(int num) {
        // Splits the main range into num equal bands and returns the num-1 inner boundaries, each
        // truncated and snapped to the price step. Example: min 1000, max 2000, num 4: space 250,
        // values 1250, 1500 and 1750 before snapping. num of 1 or less gives an empty array.
        int[] data;

        double max = drawAR0.maxValue;
        double min = drawAR0.minValue;
        double space = (max - min) / num;

        num -= 1;
        if (num < 0) {
            return new int[0];
        } else {
            data = new int[num];
        }

        for (int i = 0; i < num; i++) {
            int value = (int) ((i + 1) * space + min);
            data[i] = formatPriceByPriceMovement(value);
            PbLog.d("PbFFKLineView", " middle price. org:" + value + " formatted:" + data[i]);
        }

        return data;
    }

    /**
     * 绘制当前持仓线
     *
     * @param canvas
     */
    protected void drawHoldingLine(Canvas canvas) {
        // Code info and stock record come from the data holder; the line itself is drawn by the
        // overload.
        drawHoldingLine(canvas, ipData.getCodeInfo(), getStockRecord());
    }

    /**
     * 绘制当前委托线
     *
     * @param canvas
     */
    protected void drawEntrustLine(Canvas canvas) {
        drawEntrustLine(canvas, ipData.getCodeInfo(), getStockRecord());
    }

    /**
     * When band prices are enabled, labels each visible record's non-zero band high and low at its
     * high and low rows, skipping records that already carry the screen high or low label. xCoord
     * starts at drawStart shifted by the area's xOffset in steps and advances one step per record.
     */
    protected void drawBandHighLowPrice(Canvas canvas, ArrayList<PbKLineRecord> list, PbDrawLimit drawLimit) {
        //波段最高价最低价显示
        double[][] values = new double[0][0];
        if (PbContractDetailUtil.isBandHighLowPriceOpen()) {
            values = IndexCaculator.getBandPrices(this.m_iStart, list.size(), getIndexInputRecords(), m_iScreenNum); //获得要计算或整合的数据

        }
        if (PbContractDetailUtil.isBandHighLowPriceOpen()) {
            int xCoord = (int) (getDrawStart() + (drawLimit.xOffset * getStepWidth()));
            for (int i = this.m_iStart; i < this.m_iStart + m_iShowNum && i < list.size(); i++) {
                double maxPrice = values[0][i];
                double minPrice = values[1][i];

                if (maxPrice != 0 || minPrice != 0) {
                    PbYCandle kRect = getYCandle(list.get(i), drawLimit);
                    // The centre uses (itemWidth - 1) / 2, half a pixel left of the centre used by
                    // the candle drawers.
                    int xCenter = (int) (xCoord + ((m_iItemWidth - 1) / 2f));
                    if (maxPrice != 0 && i != mMaxPriceKlineIndex) {
                        int drawMaxPrice = (int) maxPrice;
                        drawHighPriceLabel(canvas, xCenter, kRect.high, drawMaxPrice);
                    }

                    if (minPrice != 0 && i != mMinPriceKlineIndex) { //不等于当前屏最低价所在K线
                        int drawMinPrice = (int) minPrice;
                        drawLowPriceLabel(canvas, xCenter, kRect.low, drawMinPrice);
                    }

                }
                xCoord = (int) (xCoord + getStepWidth());
            }
        }
    }

    /**
     * 波段价格贴近绘制区域上下边时，调整纵向缩放和边距
     *
     * @param values
     * @param drawLimit
     * @param endIndex
     */
    private void adjustCeilTouch(double[][] values, PbDrawLimit drawLimit, int endIndex) {
        boolean needAdjustScale = false;

        if (values != null && values[0] != null && values[0].length > this.m_iStart) {

            double minGap = drawLimit.minValue;
            double maxBase = drawLimit.maxValue;
            double minBase = drawLimit.minValue;
            int padding = getVerticalPadding(getContext(), drawLimit.isMainDrawLimit());

            padding = padding / 2;
            double initGap = drawLimit.padding / drawLimit.YScale;
            String longStr = "12345.678";
            float longStrLen = this.mPaint.measureText(longStr);
            // Records spanned by one sample label width, plus 2; the check is limited to that many
            // records from the start.
            int screenIndex = (int) ((longStrLen / getStepWidth()) + 2.0f);
            endIndex = Math.min(endIndex, this.m_iStart + screenIndex); //只检查左侧一个价格标签宽度内的K线
            for (int i = this.m_iStart; i < endIndex; i++) {

                double maxGap = Math.abs(maxBase - values[0][i]);
                double minR = Math.abs(values[1][i] - minBase);
                double curGap = Math.min(maxGap, minR);
                if (curGap < initGap) {
                    needAdjustScale = true;
                    minGap = Math.min(minGap, curGap);
                }

            }
            if (needAdjustScale) {
                double finalGap = 1 - (minGap / initGap) + 1;

                PbLog.d("CEILTOUCH", " ceil touch. price gap:" + minGap + " yscale:" + drawLimit.YScale + " padding:" + drawLimit.padding);
                int newPadding = (int) (padding * finalGap);
                drawLimit.YScale = (drawLimit.bottom - drawLimit.top - newPadding * 2) / (maxBase - minBase);
                drawLimit.padding = newPadding;
                mYScales = drawLimit.YScale;
                PbLog.d("CEILTOUCH", " recaculated Y scale" + drawLimit.YScale + " ratio:" + finalGap + "  padding:" + drawLimit.padding);
            }
        }
    }

    /**
     * 绘制当前屏内最大值线
     *
     * @param canvas
     * @param xCenterValue
     * @param yHigh
     * @param maxPriceValue
     */
    private void drawHighPriceLabel(Canvas canvas, int xCenterValue, int yHigh, int maxPriceValue) {

        mPaint.setColor(PbFFConstants.getYangCandleColor());
        mPaint.setTextSize(mFontSize);
        mPaint.setStyle(Style.FILL);
        mPaint.setStrokeWidth(strokeWidthText);
        int decimal = getPriceDecimal();
        int priceRate = getPriceRate();
        String strPrice = PbViewTools.getStringByPrice(maxPriceValue, 1, decimal, priceRate);
        int strPriceWidth = (int) (mPaint.measureText(strPrice));
        String strArrow = "- ->";
        int arrowWidth = (int) (mPaint.measureText(strArrow));

        /** 知道需要绘制的字符串的宽度 */
        if (isNearTop(yHigh)) {
            boolean isMaxPriceInLineLeft = xCenterValue < (mLineLeft + strPriceWidth + arrowWidth + strPriceWidth);
            drawHighLabelText(canvas, strPrice, yHigh, xCenterValue, isMaxPriceInLineLeft);
        } else {
            int nLeft = xCenterValue - (strPriceWidth - 1) / 2;
            int nRight = xCenterValue + (strPriceWidth - 1) / 2;

            if (nRight > mLineRight) {
                //超过右边界了，直接从坐标画坐标
                drawHighLabelText(canvas, strPrice, yHigh - (mFontH / 2), xCenterValue, false);
            } else if (xCenterValue < (mLineLeft + strPriceWidth + arrowWidth + strPriceWidth)) {//放不下，需要画左边
                drawHighLabelText(canvas, strPrice, yHigh - (mFontH / 2), xCenterValue, true);
            } else {
                int nTop = yHigh - mFontH;
                int nBottom = yHigh;
                PbViewTools.DrawText(canvas, strPrice, nLeft, nRight, nTop, nBottom, mPaint);
            }

        }
    }

    /**
     * 绘制当前屏最低价
     *
     * @param canvas
     * @param xCenterValue
     * @param yLow
     * @param minPriceValue
     */
    private void drawLowPriceLabel(Canvas canvas, int xCenterValue, int yLow, int minPriceValue) {
        mPaint.setColor(PbFFConstants.getYinCandleColor());
        mPaint.setTextSize(mFontSize);
        mPaint.setStyle(Style.FILL);
        mPaint.setStrokeWidth(strokeWidthText);
        int decimal = getPriceDecimal();
        int rate = getPriceRate();
        String strPrice = PbViewTools.getStringByPrice(minPriceValue, 1, decimal, rate);
        int strPriceWidth = (int) (mPaint.measureText(strPrice));

        String strArrow = "- ->";
        int arrowWidth = (int) (mPaint.measureText(strArrow));

        /** 知道需要绘制的字符串的宽度 */
        if (isNearBottom(yLow)) {
            boolean isMinPriceInLineLeft = xCenterValue < (mLineLeft + strPriceWidth + arrowWidth + strPriceWidth);
            drawLowLabelText(canvas, strPrice, yLow, xCenterValue, isMinPriceInLineLeft);
        } else {
            int nLeft = xCenterValue - (strPriceWidth - 1) / 2;
            int nRight = xCenterValue + (strPriceWidth - 1) / 2;

            if (nRight > mLineRight) {
                drawLowLabelText(canvas, strPrice, yLow, xCenterValue, false);
            } else if (xCenterValue < (mLineLeft + strPriceWidth + arrowWidth + strPriceWidth)) {
                drawLowLabelText(canvas, strPrice, yLow, xCenterValue, true);
            } else {
                int nTop = yLow;
                int nBottom = yLow - mFontH;
                PbViewTools.DrawText(canvas, strPrice, nLeft, nRight, nTop, nBottom, mPaint);
            }
        }
    }

    /**
     * 绘制- -> 22222222字符串
     *
     * @param canvas
     * @param price
     * @param yHigh
     * @param xCenterValue
     * @param isMinPriceInLineLeft
     */
    private void drawHighLabelText(Canvas canvas, String price, int yHigh, int xCenterValue, boolean isMinPriceInLineLeft) {
        if (isMinPriceInLineLeft) {
            price = "- ->" + price;
            int strPriceWidth = (int) (mPaint.measureText(price));
            int nLeft = xCenterValue + (int) (m_iItemWidth / 2);
            int nRight = nLeft + strPriceWidth;
            int nTop = yHigh - mFontH / 2;
            int nBottom = yHigh + mFontH / 2;
            PbViewTools.DrawText(canvas, price, nLeft, nRight, nTop, nBottom, mPaint);
        } else {
            String strArrow = "<- -";
            price = price + strArrow;
            int strPriceWidth = (int) (mPaint.measureText(price));

            int nLeft = xCenterValue - (int) (m_iItemWidth / 2);
            int nRight = nLeft;
            nLeft = nRight - strPriceWidth;
            int nTop = yHigh - mFontH / 2;
            int nBottom = yHigh + mFontH / 2;
            PbViewTools.DrawText(canvas, price, nLeft, nRight, nTop, nBottom, mPaint);
        }
    }

    /**
     * 最底价线
     *
     * @param canvas
     * @param price
     * @param yLow
     * @param xCenterValue
     * @param isMinPriceInLineLeft
     */
    private void drawLowLabelText(Canvas canvas, String price, int yLow, int xCenterValue, boolean isMinPriceInLineLeft) {
        if (isMinPriceInLineLeft) {
            price = "- ->" + price;
            int strPriceWidth = (int) (mPaint.measureText(price));
            int nLeft = (int) (xCenterValue + m_iItemWidth / 2.0f);
            int nRight = nLeft + strPriceWidth;

            int nTop = yLow - mFontH / 2;
            int nBottom = yLow - (mFontH * 3) / 2;

            PbViewTools.DrawText(canvas, price, nLeft, nRight, nTop, nBottom, mPaint);
        } else {
            String strArrow = "<- -";
            price = price + strArrow;
            int strPriceWidth = (int) (mPaint.measureText(price));

            int nLeft = xCenterValue - (int) (m_iItemWidth / 2);
            int nRight = nLeft;
            nLeft = nRight - strPriceWidth;

            int nTop = yLow - mFontH / 2;
            int nBottom = yLow - (mFontH * 3) / 2;
            PbViewTools.DrawText(canvas, price, nLeft, nRight, nTop, nBottom, mPaint);
        }
    }

    /**
     * 是否靠近Y轴坐标顶部，文字放在顶部
     *
     * @param y
     * @return
     */
    private boolean isNearTop(float y) {
        // True within one text row below the main top, where text placed above the high would
        // leave the area.
        return y < (drawAR0.top + mFontH);
    }

    /**
     * 是否靠近Y轴坐标底部
     *
     * @param y
     * @return
     */
    private boolean isNearBottom(float y) {
        // True within one text row above the main bottom.
        return y > (drawAR0.bottom - mFontH);
    }


    /**
     * 在左下角绘制时间
     *
     * @param canvas
     * @param cycle
     * @param list
     */
    protected void drawLeftTimeText(Canvas canvas, int cycle, ArrayList<PbKLineRecord> list) {
        /** 绘制当前纵坐标时间 */
        String leftTime = "----";
        // Shows the first visible record, falling back to "----" when m_iStart is outside the
        // list.
        int nClientLimitStart = m_iStart;
        if (nClientLimitStart >= 0 && nClientLimitStart < list.size()) {
            PbKLineRecord leftRecord = list.get(nClientLimitStart);
            leftTime = formatTimeLabel(cycle, leftRecord);
        }

        mPaint.setStyle(Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(strokeWidthText);
        // Uses a fixed dimension font rather than mFontSize; the row starts at getTimeTextBottom
        // and spans one mFontH.
        float fontSize = getResources().getDimension(R.dimen.pb_font_17);
        mPaint.setTextSize(fontSize);
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        int timeLen = (int) (mPaint.measureText(leftTime));
        int nTop = getTimeTextBottom();
        int nBottom = nTop + mFontH;
        PbViewTools.DrawText(canvas, leftTime, mLineLeft + 2, mLineLeft + 2 + timeLen, nTop, nBottom, mPaint);
    }

    /**
     * 底部画时间
     *
     * @param canvas
     * @param cycle
     * @param list
     */
    protected void drawBottomTime(Canvas canvas, int cycle, ArrayList<PbKLineRecord> list) {
        String rightTime = "----";
        // Shows the last visible record, m_iStart + m_iShowNum - 1, right aligned two pixels in
        // from mLineRight.
        int nClientLimitEnd = m_iStart + m_iShowNum - 1;
        if (nClientLimitEnd >= 0 && nClientLimitEnd < list.size()) {
            PbKLineRecord rightRecord = list.get(nClientLimitEnd);
            rightTime = formatTimeLabel(cycle, rightRecord);
        }
        mPaint.setStyle(Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(strokeWidthText);
        float fontSize = getResources().getDimension(R.dimen.pb_font_17);
        mPaint.setTextSize(fontSize);
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));//font color

        int timeLen = (int) (mPaint.measureText(rightTime));
        bottomTimeX = mLineRight - 2 - timeLen;
        int nTop = getTimeTextBottom();
        int nBottom = nTop + mFontH;
        PbViewTools.DrawText(canvas, rightTime, mLineRight - 2 - timeLen, mLineRight - 2, nTop, nBottom, mPaint);
    }

    /**
     * 绘制指示器：最新价格那一块
     *
     * @param canvas
     */
    protected void drawIndicator(Canvas canvas) {
        // Draws the needle at the right edge of the price area, vertically centred on the last
        // price; it is skipped unless its top lies strictly inside the main area, so a last price
        // near the edges hides it.
        PbStockRecord record = getStockRecord();
        if (record == null || record.HQRecord == null) {
            return;
        }

        if (indicatorBmp == null) {
            initPaths();
        }

        int indicatorHalfHeight = indicatorBmp.getHeight() / 2;

        int indicatorTopY = drawAR0.getYFromValue(record.HQRecord.nLastPrice) - indicatorHalfHeight;
        if (indicatorTopY < drawAR0.bottom && indicatorTopY > drawAR0.top) {
            canvas.drawBitmap(indicatorBmp, mLineRight - indicatorBmp.getWidth() + 0, indicatorTopY, null);
        }
    }

    /**
     * 格式化时间标签
     *
     * @param cycle
     * @param record
     */
    private String formatTimeLabel(int cycle, PbKLineRecord record) {
        String leftTime;

        if (isDayCycle(cycle)) {
            String datystr = PbSTD.getDateSringyyyymmdd(record.date);
            try {
                leftTime = String.format("%s-%s-%s", datystr.substring(0, 4), datystr.substring(4, 6), datystr.substring(6, 8));
            } catch (Exception e) {
                leftTime = PbSTD.getDateSringyyyymmdd(record.date);
            }
        } else {
            String strShortDate = PbSTD.getDateSringyyyymmdd(record.date);
            strShortDate = strShortDate.length() >= 4 ? strShortDate.substring(strShortDate.length() - 4) : strShortDate;
            leftTime = strShortDate + " " + PbSTD.getTimeSringhhmm(record.time / 100);
        }
        return leftTime;
    }

    /**
     * 绘制完整k线图的背景框
     *
     * @param canvas
     */
    protected void drawBackground(Canvas canvas) {
        drawBorder(canvas);
    }

    /**
     * Dashed grid lines at the top of the range and at each inner price from getMiddleYPrice; none
     * at the minimum, so the default of 5 gives four lines.
     */
    protected void drawPriceDivider(Canvas canvas, int MAX_Y_NUM) {
        // Y轴分价格间隔虚线
        linePaint.setColor(PbFFConstants.getBaseLineColor());
        linePaint.setStrokeWidth(strokeWidthDash);
        linePaint.setStyle(Style.STROKE);
        linePaint.setPathEffect(getCenterDashEffect());
        basePath.reset();
        int[] priceY = getMiddleYPrice(MAX_Y_NUM - 1);
        int maxY = drawAR0.getYFromValue(drawAR0.maxValue);
        drawAR0.getYFromValue(drawAR0.minValue);
        basePath.moveTo(mLineLeft, maxY);
        basePath.lineTo(mLineRight, maxY);
        for (int value : priceY) {
            value = drawAR0.getYFromValue(value);
            basePath.moveTo(mLineLeft, value);
            basePath.lineTo(mLineRight, value);
        }
        canvas.drawPath(basePath, linePaint);
    }

    /**
     * 绘制虚线
     *
     * @param canvas
     */
    protected void drawPriceDivider(Canvas canvas) {
        drawPriceDivider(canvas, 5);
    }

    /**
     * 取字符串价格点的Y坐标
     *
     * @param strPrice
     * @return
     */
    @Override
    protected float getCordiYFromPriceString(String strPrice) {
        /*限制在绘图区域中*/
        double doublePrice = PbSTD.StringToDouble(strPrice);
        float dy = drawAR0.getYFromValue(doublePrice * getPriceRate());
        return Math.min(Math.max(dy, mLineTopY), mLineBottomY);
    }

    /**
     * 取价格点的Y坐标
     *
     * @param price
     * @return
     */
    @Override
    protected float getCordiYFromPriceWithRate(int price) {
        // The row is clamped to mLineTopY..mLineBottomY.
        return Math.min(Math.max(getYFromPrice(price), mLineTopY), mLineBottomY);
    }

    /**
     * 获得Y坐标
     *
     * @param price
     * @return
     */
    @Override
    public float getYFromPrice(int price) {
        return drawAR0.getYFromValue(price);
    }

    /**
     * 得到当前上下价格范围
     *
     * @return
     */
    public float[] getPriceRange() {
        // Visible min and max divided by PriceRate; both stay 0 without a stock record.
        float[] range = new float[2];
        if (getStockRecord() != null) {
            range[0] = (float) (drawAR0.minValue / getStockRecord().PriceRate);
            range[1] = (float) (drawAR0.maxValue / getStockRecord().PriceRate);
        }
        return range;
    }

    /**
     * 根据y坐标取价格
     *
     * @param y
     * @return
     */
    @Override
    public int getPriceFromCordiY(float y) {
        // Y is clamped to the main area before converting, so touches above or below give the
        // values at the area edges.
        if (y > mLineBottomY) y = mLineBottomY;
        if (y < mLineTopY) y = mLineTopY;
        return drawAR0.getValueFromY((int) y);
    }

    protected float getMaxKlineWidth() {
        return PbFFConstants.getMaxKlineWidth();
    }

    protected float getMinKlineWidth() {
        return PbFFConstants.getMinKlineWidth();
    }

    /**
     * 缩进间隔调整
     *
     * @param deltaWidth: 缩进delta
     */
    protected void onScaleLine(float deltaWidth, float freeSpace) {
        int nLineNum = ipData.getKLineRecords().size();

        if (nLineNum <= 0) return;

        // The int cast truncates toward zero: -37.8 becomes -30 and 45 becomes 40.
        deltaWidth = (int) deltaWidth / 10 * 10; //减小计算误差
        float width = calcItemWidth(deltaWidth);
        m_iItemWidth = width;
        clampItemWidth();
        if (mOffset_right < 0) {
            PbLog.d("PbINDEX", " onScaleLine() <----  mOffset_right:" + mOffset_right + " left space:" + freeSpace + " step:" + getStepWidth());
            int showNum = (int) (freeSpace / getStepWidth());
            if (showNum > 0) {
                // baseStep is the exact step that fits showNum records in freeSpace; the item
                // width is set to it scaled by STEP_DIV / (STEP_DIV + 1).
                float baseStep = freeSpace / (showNum * 1.0f);
                m_iItemWidth = baseStep * STEP_DIV / (STEP_DIV + 1f);
                clampItemWidth();
                mOffset_right = showNum - getScreenNum();
                PbLog.d("PbINDEX", " onScaleLine() ----> " + " m_iItemWidth:" + m_iItemWidth + " showNum:" + showNum + " step:" + getStepWidth());
                PbLog.d("PbINDEX", " onScaleLine() ----> " + " mOffset_right:" + mOffset_right + " left space:" + freeSpace + " step:" + getStepWidth());

            }
        }
        PbContractDetailUtil.saveKLineWidthAfterScale(m_iItemWidth);
        getShowNum();
    }

    /**
     * Caps the width to the max first and then raises it to the min.
     */
    private void clampItemWidth() {
        //限制K线宽度在最大最小值之间
        float maxKlineWidth = getMaxKlineWidth();
        float minKlineWidth = getMinKlineWidth();
        if (m_iItemWidth > maxKlineWidth) {
            m_iItemWidth = maxKlineWidth;
        }
        if (m_iItemWidth < minKlineWidth) {
            m_iItemWidth = minKlineWidth;
        }
    }

    /**
     * The width grows linearly with the delta from the width at zoom start, divided by screen
     * width over max candle width; when that exceeds the base width, the divisor is also
     * multiplied by 1 + ln(ratio), slowing zoom at small widths. Example: screen 1080, max width
     * 30, base 12: scale 36, ratio 3, factor about 2.10, divisor about 75.6, so delta 150 adds
     * about 1.98.
     */
    private float calcItemWidth(float deltaWidth) {
        float scale = mScreenSize.widthPixels / getMaxKlineWidth() * 1.0f;
        float ratio = scale / m_iItemWidth_Base;
        float scaleFactor = 1;
        if (ratio > 1) {
            scaleFactor = (float) (Math.log(ratio) + 1);
        }
        float fileRatio = scale * scaleFactor;
        float calcWidth = m_iItemWidth_Base + (deltaWidth / (fileRatio));

        return calcWidth;
    }

    /**
     * Whole steps that fit between the borders after the needle width. Example: a 1000 px span, 40
     * px needle and 12 px step give 80.
     */
    @Override
    protected int getScreenNum() {
        //扣除右边最新价格指示牌的宽度
        return (int) ((mLineRight - mLineLeft - getXRightPadding()) / getStepWidth());
    }

    @Override
    protected float getXRightPadding() {
        if (indicatorBmp == null) {
            initPaths();
        }
        return indicatorBmp.getWidth();
    }

    /**
     * True once m_iStart has reached the last allowed start, which leaves at least a third of a
     * screen of records, or all records if fewer, visible.
     */
    public boolean isRightEnd() {

        int nLineNum = ipData.getKLineRecords().size();
        int nLastVisibleLine = getMinVisibleLineNum(nLineNum);
        int limit = nLineNum - nLastVisibleLine;
        if (m_iStart >= limit) {
            return true;
        }

        return false;

    }

    public boolean isLeftEnd() {
        // Negative starts count as the left end too.
        if (m_iStart <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Recomputes the visible window from mOffset_right and moves the cursor to the last visible
     * record. Example: 500 records, 80 per screen, offset 0: start 420, show 80, cursor 499.
     * Offset 460 would give start -40, so start becomes 0 and the offset 420; an offset of -100
     * would give start 520, so start is capped at 474 with offset -54 and show 26, keeping a third
     * of a screen visible.
     */
    @Override
    public void getShowNum() {
        /** 设定滚动的偏移量和越界判断
         *  若滚动到起始位置，m_iStart=0
         *  将起始的K线定位在屏幕x=mLineLeft
         * */
        int nLineNum = ipData.getKLineRecords().size();
        if (nLineNum <= 0) {
            return;
        }

        //一屏可显示的K线数
        m_iScreenNum = getScreenNum();
        if (m_iScreenNum <= 0) {//宽度小于一条K线
            return;
        }

        calculateXCordOffset(m_iScreenNum);

        //右边至少保留1/3屏的K线
        int nLastVisibleLine = getMinVisibleLineNum(nLineNum);

        /**1.处理右界越界 */
        if (mOffset_right > nLineNum) {
            mOffset_right = 0;
        }

        m_iStart = nLineNum - mOffset_right - m_iScreenNum;
        if (m_iStart < 0) {
            m_iStart = 0;
            mOffset_right = nLineNum - m_iStart - m_iScreenNum;
        } else if (m_iStart > nLineNum - nLastVisibleLine) {
            m_iStart = nLineNum - nLastVisibleLine;
            mOffset_right = nLineNum - m_iStart - m_iScreenNum;
        }

        if (mOffset_right >= 0) {
            m_iShowNum = nLineNum - mOffset_right - m_iStart;
        } else {
            m_iShowNum = nLineNum - m_iStart;
        }

        if (m_iShowNum > m_iScreenNum) {
            m_iShowNum = m_iScreenNum;
        }
        if (m_iShowNum > nLineNum) {
            m_iShowNum = nLineNum;
        }
        // A negative show count resets offset, start, cursor and countdown text, then shows the
        // newest full screen.
        if (m_iShowNum < 0) {
            PbLog.d("INDEX", "********** ERROR!  m_iShowNum < 0. reset");
            resetParam();
            m_iStart = Math.max(0, nLineNum - m_iScreenNum);
            m_iShowNum = nLineNum - m_iStart;
        }
        moveIndexToRightEnd(nLineNum);
        PbLog.d("PbINDEX", " getShowNum() LineNum:" + nLineNum + " mOffsetRight:" + mOffset_right + " ScreenNum:" + m_iScreenNum + " Start:" + m_iStart + " ShowNum:" + m_iShowNum + " m_index:" + m_iIndex);

    }

    /**
     * Pins start at either end after a scroll and re-derives mOffset_right from it; the right end
     * is checked first, so with so little data that both hold, start ends at 0.
     */
    private void clampStartAndOffset() {
        int nLineNum = ipData.getKLineRecords().size();
        int nLastVisibleLine = getMinVisibleLineNum(nLineNum);
        if (isRightEnd()) {
            m_iStart = nLineNum - nLastVisibleLine;
        }
        if (isLeftEnd()) {
            m_iStart = 0;
        }
        mOffset_right = nLineNum - m_iStart - m_iScreenNum;
    }

    /**
     * 线条滚动
     *
     * @param deltaX
     */
    public void onScrollLine(float deltaX) {
        int nLineNum = ipData.getKLineRecords().size();
        if (nLineNum <= 0) return;
        float absDeltaX = Math.abs(deltaX);

        int iStep = getScrollStep(absDeltaX);
        if (iStep == 0) return;

        if (deltaX < 0) {
            m_iStart = m_iStart - iStep;
        } else {
            m_iStart = m_iStart + iStep;
        }
        clampStartAndOffset();

        PbLog.d("PbINDEX", " onScrollLine(). m_iStart:" + m_iStart + " mOffset_right:" + mOffset_right);

        getShowNum();
    }

    /**
     * Places the cursor on the last visible record, clamped to 0..datalen-1.
     */
    public void moveIndexToRightEnd(int datalen) {
        m_iIndex = m_iStart + m_iShowNum - 1;
        if (m_iIndex < 0) {
            PbLog.d("INDEX", "********** ERROR! moveIndexToRightEnd.  index: " + m_iIndex + " m_iStart:" + m_iStart + " m_iShowNum:" + m_iShowNum + " lineNum:" + datalen);
            m_iIndex = 0;
        }
        if (m_iIndex >= datalen) {
            PbLog.d("INDEX", "********** ERROR! moveIndexToRightEnd.  index: " + m_iIndex + " m_iStart:" + m_iStart + " m_iShowNum:" + m_iShowNum + " lineNum:" + datalen);
            m_iIndex = datalen - 1;
        }
    }

    /**
     * @param nLineNum
     * @return
     */
    private int getMinVisibleLineNum(int nLineNum) {
        return Math.min(m_iScreenNum / 3, nLineNum);
    }


    private int getScrollStep(float displacement_x) {
        // 按每条K线间隔的宽度为单位计算滚动条数，否则尾部很难和界边对齐
        if (displacement_x < m_iItemWidth * 0.3f) {
            return 0;
        }

        return (int) (displacement_x / getStepWidth() + 1);
    }

    /**
     * 更新光标位置
     *
     * @param index
     */
    public void updateIndex(int index, IPPopWindow popWindow) {
        m_iIndex = index;
        if (m_iIndex < 0) {
            PbLog.d("INDEX<0", "updateIndex index < 0");
        }

        if (index < m_iStart) {
            int delta = m_iStart - index;
            m_iStart = index; //正好在最左边
            mOffset_right = mOffset_right + delta;
        } else if (index >= m_iStart + m_iShowNum) {
            int delta = index + 1 - m_iShowNum - m_iStart;
            m_iStart = index + 1 - m_iShowNum; //让它显示在最右边
            mOffset_right = mOffset_right - delta;
        }

        if (m_iStart < 0) m_iStart = 0;
        if (mOffset_right < 0) mOffset_right = 0;

        mCurrentPoint.x = getCordiXFromIndex(this.m_iIndex);

        if (popWindow != null)
            updatePopWindow(true, mCurrentPoint.x, mCurrentPoint.y, popWindow);

    }

    public boolean isPageCanRequest() {
        // True while the start is within one screen of the oldest record.
        if (m_iStart < m_iScreenNum) {
            return true;
        }
        return false;
    }

    public boolean isZoomAllInScreen() {//是否在完整的显示

        // True when the first record is visible and nothing is hidden to the right.
        if (m_iStart == 0 && mOffset_right <= 0) {
            return true;
        }

        return false;

    }

    public void resetParam() {
        mOffset_right = 0;
        m_iStart = 0;
        m_iIndex = 0;
        countDownText = "";
    }

    /**
     * 起始位置后移指定的条数
     */
    public void setStartIndexAdd(int num) {
        // Non-positive counts are ignored; only m_iStart is shifted, while getShowNum re-derives
        // start from mOffset_right.
        if (num > 0) {
            m_iStart += num;
        }

    }

    public void onZoomStopped() {
        // The width at zoom end becomes the base that calcItemWidth scales from in the next pinch.
        m_iItemWidth_Base = m_iItemWidth;
    }

    @Override
    protected boolean isPortrait() {
        // Reports portrait orientation unconditionally.
        return true;
    }

}
