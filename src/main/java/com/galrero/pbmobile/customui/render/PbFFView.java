/*
 * Base chart view that converts between prices, bar indexes and screen pixels, and draws trading
 * overlays on top of the chart. Overlays include user drawing lines, the draggable
 * conditional-order line, stop-loss/take-profit lines, holding lines with floating profit, and
 * pending-order lines. Many lookups here return neutral values (0, null, an empty array or
 * NOT_FOUND_FROM_DATE_TIME), so a subclass must supply the stock record and the price-to-y and
 * date-to-index mapping before the overlays land anywhere useful. Touch handling runs checkDown,
 * then checkMove, then checkUp, and moves the edit mode of lineTradeInjector through
 * onMoveTradeLine. The draw methods share mPaint, linePaint and basePath, so each one sets its own
 * paint state and then puts the text size back to mFontSize.
 */
package com.galrero.pbmobile.customui.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.customui.render.klineview.IPDrawingLineData;
import com.galrero.pbmobile.customui.render.line.IPLimitInput;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.pbmobile.customui.render.line.lines.PbLineRefText;
import com.galrero.pbmobile.stockdetail.strategy.IPSignalData;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.pbmobile.stockdetail.util.PbTJDDataInterface;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Implements IPLimitInput so drawing-line code can map points to pixels, and
 * PbOnThemeChangedListener so cached drawing can be dropped when colours change.
 */
public class PbFFView extends PbRenderView implements IPLimitInput, PbOnThemeChangedListener {
    /**
     * Sentinel that getIndexFromDateTime returns when no bar matches a date and time;
     * locationPointByKLine treats it as "cannot place this point".
     */
    public final static int NOT_FOUND_FROM_DATE_TIME = -1;

    protected static String TAG = PbFFView.class.getSimpleName();

    /**
     * Right edge of the drawn bars; getLastDrawRight uses xEnd + 1 as the right bound for touches
     * and for getLimitRight.
     */
    protected float xEnd;
    protected double mYScales = 0;
    protected double mXScales = 0;
    protected int mTJDFontSize;

    public int m_iIndex = 0;
    /**
     * Index of the first visible bar; getCordiXFromIndex measures every x from it, so a bar before
     * it gets an x left of the drawing start.
     */
    public int m_iStart;
    public int m_iScreenNum;
    public int m_iShowNum;


    /**
     * Last crosshair point, with x clamped by onMoveLine. updatePopWindow(IPPopWindow) reads it
     * with no null check, so onMoveLine must run at least once before that call.
     */
    protected PointF mCurrentPoint;

    /**
     * Pixel y of the conditional-order line, kept between mLineTopY and mLineBottomY. The touch
     * handlers write it, and getLineTradeTouchY recomputes it from the stored price in modes 1 and
     * 2.
     */
    protected float mCurrentTouchY;
    protected float strokeWidthCurve;
    protected float strokeWidthBackgroundBorder;
    protected float strokeWithKCandle;
    protected float strokeWidthIndexLine;
    protected float strokeWithColorDot;
    protected float strokeWithVolume;
    protected float strokeWithRule;
    protected float strokeWidthDash;
    protected float strokeTrendWidthCurve;
    protected float strokeWidthText;

     /**
      * Cached entry for the current trade code and market that carries the value drawHoldingLine
      * copies into each holding with setMSSL. It is cleared when the contract changes, so the
      * dealed-list scan runs again only after a switch.
      */
     PbFutureOption holdingOption = null;
    /**
     * saveCanvas requests a cached bitmap of the frame, and canvasSaved records that one exists.
     * saveCanvas(false) and onThemeChanged both clear canvasSaved.
     */
    protected boolean saveCanvas;
    protected boolean canvasSaved;
    protected Bitmap bitmap;
    private Paint textPaint;
    private Paint fillPaint;
    private Paint pathPaint;
    private Paint guildPathPaint;
    private Paint controlDotsPaint;

    // 粗细，尺寸修改
    protected float m_iItemWidth_Base;
    /**
     * Bar width in pixels. The gap after each bar is this divided by STEP_DIV, so a width of 8
     * gives a gap of 2 and a step of 10.
     */
    protected float m_iItemWidth;

    /**
     * Puts order, holding and stop labels on the right end of their lines instead of the left.
     */
    protected boolean bHoldLineShowOnRight;
    public IPDrawingLineData drawLineItems;
    public IPSignalData signalData;
    /**
     * Time in milliseconds of the last drag update that filterRender let through.
     */
    protected long pushInterval;
    public PbLineTradeDataInjector lineTradeInjector;//线上交易

    /**
     * The five paths are built again for each drawing item by createLinePaths and are reset first,
     * so one item's shapes never leak into the next.
     */
    public Path linePath;
    public Path guildPath;
    public Path refPath;
    public Path fillPath;
    public Path selectedFillPath;

    //点板走势分时定单数据
    public PbTJDDataInterface dataInjectorForTJD;
    /**
     * Path effects are created lazily by their getters and then reused for the life of the view.
     */
    PathEffect centerDashEffect;
    PathEffect indexZeroDashEffect;
    PathEffect curvePathEffect;
    PathEffect zszyPathEffect;
    PathEffect holdingPathEffect;
    PathEffect tjdPathEffect;
    /**
     * Minimum price step in display units. onStockChanged sets it from the name table, and it
     * stays 0 when the table has no valid entry; formatPriceByPriceMovement snaps prices with it.
     */
    protected float priceMovement = 0;// 当前使用的最小变动价
    /**
     * One scratch path shared by the order, stop and holding lines; each use calls reset before
     * moveTo.
     */
    protected Path basePath = new Path();
    protected int mOffset_right;
    /**
     * initParams runs after the base constructor, so stroke widths can use getContext() and the
     * isPortrait override.
     */
    public PbFFView(Context context)
    {
        super(context);
        initParams();
    }

    /**
     * Puts the scales and the start index back to 0. It also reads the conditional-order font size
     * and recomputes all stroke widths from dp.
     */
    protected void initParams()
    {
        mYScales = 0;
        mXScales = 0;
        m_iIndex = 0;
        m_iStart = 0;
        mTJDFontSize = PbFFConstants.getTJDFontSize(getContext());
        initStrokeWidth();
    }
    //初始化线宽度
    protected void initStrokeWidth() {
        strokeWidthCurve = PbViewTools.dip2pxF(getContext(), 0.7f);
        strokeTrendWidthCurve = PbViewTools.dip2pxF(getContext(), 0.7f);
        strokeWidthBackgroundBorder = PbViewTools.dip2pxF(getContext(), 0.7f);
        strokeWithKCandle = PbViewTools.dip2pxF(getContext(), 1f);
        strokeWidthIndexLine = PbViewTools.dip2pxF(getContext(), 0.7f);
        strokeWithColorDot = PbViewTools.dip2pxF(getContext(), 1f);
        if (isPortrait()) {
            strokeWithVolume= PbViewTools.dip2pxF(getContext(), 0.5f);
        } else {
            strokeWithVolume= PbViewTools.dip2pxF(getContext(), 1.0f);
        }

        strokeWithRule = PbViewTools.dip2pxF(getContext(), 0.8f);
        strokeWidthDash = PbViewTools.dip2pxF(getContext(), 0.5f);
        strokeWidthText = PbViewTools.dip2pxF(getContext(), 0.3f);
    }
    /**
     * Returns the scaled width from the contract-detail settings, not the m_iItemWidth field that
     * getSeparateWidth and getStepWidth use.
     */
    public float getItemWidth(){
        return PbContractDetailUtil.getKLineWidthAfterScale(getContext());
    }
    /**
     * Gap between bars is a fixed fraction of the bar width; STEP_DIV defaults to 4, so this
     * divisor is never 0.
     */
    public float getSeparateWidth()
    {
        return m_iItemWidth / STEP_DIV;
    }
    /**
     * Distance from one bar's left edge to the next: width plus gap, for example 8 + 2 = 10.
     */
    public float getStepWidth() {
        return m_iItemWidth + getSeparateWidth();
    }

    /**
     * Scales come from the main draw limit; before layout creates drawAR0, both scale getters
     * return 0.
     */
    public double getYScale()
    {
        if (drawAR0 != null) {
            return drawAR0.YScale;
        }

        return 0;
    }

    public double getXScale()
    {
        if (drawAR0 != null) {
            return drawAR0.XScale;
        }

        return 0;
    }

    /**
     * No screen capacity at this level; subclasses that lay out bars supply the real count.
     */
    protected int getScreenNum() {
        return 0;
    }

    public int getBottomOfMain() {
        if (drawAR0 != null) {
            return drawAR0.bottom;
        }

        return 0;
    }

    /**
     * Index 0 is the main area and index n is subViews[n - 1]. Any index with no matching sub view
     * falls back to the main area. With two sub views, index 2 gives subViews.get(1) and index 3
     * gives drawAR0.
     */
    public PbDrawLimit getDrawLimit(int subIndex) {
        if (subIndex == 0) {
            return drawAR0;
        } else if (subIndex > 0 && subViews != null && subViews.size() > subIndex - 1) {
            return subViews.get(subIndex - 1);
        }

        return drawAR0;
    }
    /**
     * Bottom-most sub area, or the main area when there are no sub views.
     */
    public  PbDrawLimit getLastSubView(){
        if(subViews!=null&&subViews.size()>0){
            return  subViews.get(subViews.size()-1);
        }
        return  drawAR0;
    }
    public int getSubViewSize(){
        if(subViews!=null){
            return subViews.size();
        }
        return 0;
    }
    public int getTopOfMain()
    {
        if (drawAR0 != null) {
            return drawAR0.top;
        }

        return 0;
    }

    public int getLeftOfMain() {
        return mLineLeft;
    }

    public int getRightOfMain() {
        return mLineRight;
    }
    /**
     * Reads the user setting for showing the conditional-order line; if it was never set, the line
     * is shown.
     */
    protected  boolean isDrawTJDTradeLineShow(){
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_DRAW_LINE_TRADE_SHOW", true);
    }
    /**
     * User setting for drawn shapes, also shown by default; drawLines stops at once when it is
     * off.
     */
    protected  boolean isLineShow(){
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_SHAPE_LINE_SHOW", true);
    }
    /**
     * Turns a point's date, time and price into pixels in place. On false, x and y are left as
     * they were, and createLinePaths then skips the whole item.
     */
    @Override
    public boolean locationPointByKLine(PbPoint point) {
        int index = getIndexFromDateTime(point.date, point.time);
        if (index == NOT_FOUND_FROM_DATE_TIME) {
            return false;
        }

        point.y = getYFromPrice(point.price);
        point.x = getCordiXFromIndex(index);

        return true;
    }

    /**
     * With no bar data at this level no date resolves, so every drawing line is skipped until a
     * subclass overrides this.
     */
    public int getIndexFromDateTime(int date, int time) {
        return NOT_FOUND_FROM_DATE_TIME;
    }


    public int getIndexFromCordiX(float cordiX) {
        return 0;
    }



    @Override
    public boolean getKLineInfo(PbPoint pt) {
        return false;

    }

    /**
     * Returns true without touching the pop window, so onMoveLine reports success unless a
     * subclass does the real work.
     */
    public boolean updatePopWindow(boolean flag, float x, float y, IPPopWindow popWindow) {
        return true;
    }



    public void getShowNum() {

    }

    protected int getLastBase() {
        return 0;
    }

    @Override
    public PbFFView getMagnifierSourceKline() {
        return this;
    }

    /**
     * No middle price levels at this level; the empty array tells callers there is nothing to
     * draw.
     */
    public int[] getMiddleYPrice(int price) {
        return new int[0];
    }

    /**
     * Every price-to-pixel conversion in this class goes through here, so until a subclass
     * overrides it all order, stop and holding lines sit at y = 0 before clamping.
     */
    public float getYFromPrice(int price) {
        return 0;
    }

    /**
     * The argument is a y pixel; the main draw limit does the inverse mapping from y to the raw
     * integer price.
     */
    public int getPriceFromY(float cordiX) {
        return getDrawLimit(0).getValueFromY(cordiX);
    }
    @Override
    public String getFormattedShowPriceFromY(float cordiX) {
        return PbViewTools.getStringByPrice(formatPriceByPriceMovement(getPriceFromY(cordiX)), 1, getPriceDecimal(), getPriceRate());
    }

    @Override
    public String getFormattedShowPrice(int price) {
        return PbViewTools.getStringByPrice(formatPriceByPriceMovement(price), 1, getPriceDecimal(), getPriceRate());
    }

    @Override
    public PbStockRecord getStockRecord() {
        return null;
    }

    /**
     * Placeholder for mapping a date and time to x; a subclass with bar data supplies it.
     */
    public float getXFormDateTime(int iDate, int iTime, int cycle) {
        return 0;
    }
    @Override
    public boolean isPointOutOfDataBoundary(float x,float y){return false;}
    @Override
    public PbDrawLimit getLimit() {
        return drawAR0;
    }

    /**
     * Moves a control point by one price step. The step comes from the table's minimum step first,
     * then from priceMovement. If both are 0 the point is left as is. The step is scaled to raw
     * units and truncated to int: a step of 0.2 with PriceRate 100 moves the price by 20 raw units
     * up or down. The point's y is then recomputed from the new price.
     */
    @Override
    public void onTuneVolume(PbPoint point, boolean isUp) {
        // 优先用原表的最小变动价，取不到时用计算出的最小变动价
        float movePrice = 0.0f;

        if (point != null) {
            movePrice = PbTradeUtils.getMinPriceStep(getStockRecord());
            if(movePrice == 0) {
                movePrice = getCalculatedPriceMove();
            }
            if(movePrice == 0){
                return;
            }

            float priceRate = getPriceRate();
            point.price += isUp ? (int)(movePrice * priceRate) : -(int)(movePrice * priceRate);
            point.y = getYFromPrice(point.price);
        }
    }

    /**
     * x grows by one step per bar after m_iStart. With m_iStart 100, step 10 and a drawing start
     * of 51, index 105 gives 5 * 10 + 51 = 101.
     */
    public float getCordiXFromIndex(int index) {
        return (index - m_iStart) * getStepWidth() + getDrawStart();
    }

    /**
     * In modes 1 and 2 the y is rebuilt from the model's stored price string. In mode 3 it keeps
     * the last touch y, so a dragged line follows the finger and not the rounded price.
     */
    public float getLineTradeTouchY(PbLineTradeDataInjector lineTradeInjector) {
        int editMode = lineTradeInjector.getEditMode();
        if (editMode == 2 || editMode == 1) {
            mCurrentTouchY = getCordiYFromPriceString(lineTradeInjector.getLineTradeData().value);
        }
        return mCurrentTouchY;
    }

    /**
     * The model stores price as text; it goes text to float to scaled int to clamped y.
     */
    protected  float getCordiYFromPriceString(String value){
        float price = PbSTD.StringToValue(value);
        return getCordiYFromPrice(price);
    }

    /**
     * Scales a display price to the raw integer unit by PriceRate and truncates. For example
     * 3520.5 with rate 100 gives 352050. With no stock record the rate is 0, so every price maps
     * to raw 0.
     */
    protected  float getCordiYFromPrice(float _price){
        int rate = getPriceRate();
        int price = (int) (_price*rate);
        return getCordiYFromPriceWithRate(price);
    }
    /**
     * Clamps the result into the main drawing band, so an off-screen price is drawn on the top or
     * bottom edge and not hidden.
     */
    protected float getCordiYFromPriceWithRate(int _price){
        float y = getYFromPrice(_price);
        if(y<mLineTopY){
            return mLineTopY;
        }else if(y>mLineBottomY){
            return mLineBottomY;
        }else{
            return y;
        }
    }


    /**
     * Clamps y into the main band first, so a drag past the edge keeps returning the edge price.
     */
    public int getPriceFromCordiY(float Y){
        if(Y<mLineTopY){
            Y = mLineTopY;
        }else if(Y>mLineBottomY){
            Y = mLineBottomY;
        }
        return getPriceFromY(Y);
    }
    /**
     * Same clamped conversion, then snapped to the price step.
     */
    public int getFormattedPriceFromCordiY(float Y){
        int price = getPriceFromCordiY(Y);
        return formatPriceByPriceMovement(price);
    }

    public void setIpLineTrade(PbLineTradeDataInjector lineTradeInjector) {
        this.lineTradeInjector = lineTradeInjector;
    }

    public void setDataInjectorForTJD(PbTJDDataInterface _dataInjector) {
        this.dataInjectorForTJD = _dataInjector;
    }



    /**
     * True when y is closer to the order line than the touch distance from PbFFConstants. As a
     * side effect it refreshes mCurrentTouchY from the stored price, which checkDown relies on.
     */
    public boolean isInLineTradeTouchRange(float y) {
        if (lineTradeInjector == null) {
            return false;
        }

        if (lineTradeInjector.getLineTradeData() == null) {
            return false;
        }
        boolean inRange = false;
        mCurrentTouchY = getCordiYFromPriceString(lineTradeInjector.getLineTradeData().value);
        float distance = Math.abs(y - mCurrentTouchY);
        if (distance < PbFFConstants.getLineTradeTouchDistance(getContext())) {
            inRange = true;
        }
        return inRange;
    }

    /**
     * In drag mode (3) every down is consumed. In edit mode (2) a down is consumed only near the
     * line: it switches the line to mode 3 and opens the magnifier at the touch. Any other mode
     * leaves the event to the caller.
     */
    public boolean checkDown(MotionEvent event,IPMagnifierTouchEvent ipMagnifierTouchEvent){
        if (isInDragLineMode()) {
            return  true;
        } else if (isInEditLineMode()) {
            if (!isInLineTradeTouchRange(event.getY())) {
                return false;
            }
            onMoveTradeLine(event, 3);
            if (ipMagnifierTouchEvent != null){
                ipMagnifierTouchEvent.intoMagnifyMode(new PointF(event.getX(),event.getY()),this);
            }
            return true;
        } else {
            return false;
        }
    }
    /**
     * Extra-pointer down and up events are swallowed only while dragging, so a second finger
     * cannot start another gesture mid-drag.
     */
    public boolean checkPointDown(MotionEvent event){
        return isInDragLineMode();
    }
    public boolean checkPointUp(MotionEvent event){
        return isInDragLineMode();
    }
    /**
     * While dragging, each move updates the price through the throttled mode-3 path and moves the
     * magnifier; outside drag mode moves are left to the caller.
     */
    public boolean checkMove(MotionEvent event,IPMagnifierTouchEvent ipMagnifierTouchEvent){
        if (isInDragLineMode()) {
            onMoveTradeLine(event,3);
            if (ipMagnifierTouchEvent != null){
                ipMagnifierTouchEvent.magnifying(new PointF(event.getX(),event.getY()));
            }
            return true;
        } else {
            return false;
        }
    }
    /**
     * The out-of-range check must run before onMoveTradeLine, because it may reset the trade data.
     * Mode 2 then snaps the line to its stored price and drops the cached bitmap before the
     * magnifier closes.
     */
    public boolean checkUp(MotionEvent event,IPMagnifierTouchEvent ipMagnifierTouchEvent){
        if (isInDragLineMode()) {
            checkTouchOutOfRange(event);
            onMoveTradeLine(event, 2);
            if (ipMagnifierTouchEvent != null){
                ipMagnifierTouchEvent.quitMagnifyMode(new PointF(event.getX(),event.getY()));
            }
            return  true;
        }else{
            return false;
        }
    }

    /**
     * Table step for the current contract. Values below PbFFConstants.min_valid_value count as
     * missing and give 0.
     */
    protected float getStockPriceMove(){
        PbStockRecord stockRecord = getStockRecord();
        if(stockRecord != null){
            PbNameTableItem pbNameTableItem = PbHQDataManager.getInstance().getNameTableItem(stockRecord.MarketID, stockRecord.ContractID);
            if(pbNameTableItem!=null&&pbNameTableItem.PriceMovement >=PbFFConstants.min_valid_value){
                return  pbNameTableItem.PriceMovement;
            }
        }

        return 0.0f;
    }
    /**
     * Empty hook; subclasses that can derive a step from their data do it here.
     */
    protected void calculatePriceStep(){

    }

    public float getCalculatedPriceMove(){
        return  priceMovement;
    }

    /**
     * Must be called after the stock record changes; otherwise priceMovement keeps the old
     * contract's step for snapping and tuning.
     */
    public void onStockChanged(){
        priceMovement = getStockPriceMove();
    }

    protected  int formatPriceByPriceMovement(int price){
        return PbViewTools.formatPriceByPriceMovement(priceMovement, price, getPriceRate());
    }
    protected int getPriceDecimal() {
        PbStockRecord pbStockRecord = getStockRecord();
        if (pbStockRecord != null) {
            return pbStockRecord.PriceDecimal;
        }
        return 0;
    }

    /**
     * 0 without a stock record. Callers that multiply by it then get raw price 0, and
     * getPriceMoveFromData divides by it.
     */
    protected int getPriceRate() {
        PbStockRecord stockRecord = getStockRecord();
        if (stockRecord != null) {
            return stockRecord.PriceRate;
        }
        return 0;
    }

    public void setSignalData(IPSignalData signalData) {
        this.signalData = signalData;
    }

    public void setDrawLineItems(IPDrawingLineData data) {
        this.drawLineItems = data;
    }

    /**
     * Mode 2 is the edit state in which checkDown can grab the line.
     */
    public boolean isInEditLineMode() {
        return lineTradeInjector != null && lineTradeInjector.getEditMode() == 2;
    }


    /**
     * Mode 3 is the drag state; the pointer, move and up handlers act only in it.
     */
    public boolean isInDragLineMode() {
        return lineTradeInjector != null && lineTradeInjector.getEditMode() == 3;
    }

    /**
     * -1 means there is no conditional-order line at all.
     */
    protected int getLineMode() {
        if (lineTradeInjector != null) {
            return lineTradeInjector.getEditMode();
        }
        return -1;
    }

    /**
     * y is always the top of the main area. If the window's own x is in the left half and the
     * touch is within popInfoWidth of the left, it jumps to the right edge; in the right half it
     * jumps to the left edge when the touch nears the right. Example: left 0, right 1000, width
     * 200, window x 100, touch x 150 gives x = 800. When overWidth is below popInfoWidth, it is
     * right-aligned whatever the side.
     */
    protected Point getPopPoint(float x, IPPopWindow popWindow, int overWidth) {
        Point pt = new Point();
        pt.x = popWindow.getX();
        pt.y = drawAR0.top;
        int popInfoWidth = popWindow.getPopInfoWidth();
        boolean leftRight = false;
        if (popWindow.getX() < (mLineLeft + mLineRight) / 2) {
            leftRight = true;
        }
        if (leftRight) {
            if (x < popInfoWidth) {
                pt.x = mLineRight - popInfoWidth;
            }
        } else {
            if (x > mLineRight - popInfoWidth) {
                pt.x = mLineLeft;
            }
        }

        if (overWidth < popInfoWidth) { //popwindow超出时，居右
            pt.x = mLineRight - popInfoWidth;
        }
        return pt;
    }

    /**
     * Allows half of LINE_TRADE_DISTANCE beyond each edge. Returns 54 when y is further above the
     * top, 55 when further below the bottom, and 0 otherwise.
     */
    public static int outOfRange(float y, int topY, int bottomY) {
        if (PbFFConstants.LINE_TRADE_DISTANCE / 2 + y < topY) {
            return 54;
        } else if (y > bottomY + PbFFConstants.LINE_TRADE_DISTANCE / 2) {
            return 55;
        } else {
            return 0;
        }
    }

    /**
     * Two checks in a row on the same side reset the trade line data and clear the state. A first
     * out-of-range check, or a check back in range, only records the new state. lineTradeInjector
     * must be non-null; checkUp calls this only in drag mode, which implies it.
     */
    public void checkTouchOutOfRange(MotionEvent event) {
        int currentMode = outOfRange(event.getY(), mLineTopY, mLineBottomY);

        if (outOfRangeState == currentMode && (currentMode == 55 || currentMode == 54)) {//在超出范围的边缘处不滑动，认为是删除状态
            lineTradeInjector.resetLineTradeData();
            outOfRangeState = 0;
            return;
        }
        outOfRangeState = currentMode;
    }

    /**
     * Out-of-range result of the previous check, read by the next call of checkTouchOutOfRange.
     */
    int outOfRangeState = 0;

    protected boolean isDayCycle(int cycle) {
        return PbFFConstants.isDayCycle(cycle);
    }

    /**
     * Only x is clamped to the chart's left and right; y goes to updatePopWindow unchanged.
     */
    public boolean onMoveLine(float x, float y, IPPopWindow popWindow) {
        if (mCurrentPoint == null) {
            mCurrentPoint = new PointF();
        }
        mCurrentPoint.x = x;
        mCurrentPoint.y = y;

        if (mCurrentPoint.x < mLineLeft) {
            mCurrentPoint.x = mLineLeft;
        }

        if (mCurrentPoint.x > mLineRight) {
            mCurrentPoint.x = mLineRight;
        }

        return updatePopWindow(true, mCurrentPoint.x, mCurrentPoint.y, popWindow);
    }

    public int getLimitLeft() {
        return getFirstDrawLeft();
    }

    public int getLimitRight() {
        return getLastDrawRight();
    }

    /**
     * Relies on mCurrentPoint set by an earlier onMoveLine.
     */
    public boolean updatePopWindow(IPPopWindow popWindow) {
        return updatePopWindow(true, mCurrentPoint.x, mCurrentPoint.y, popWindow);
    }


    /**
     * Static, so a change made through one view affects the step width of every instance.
     */
    static protected float STEP_DIV = 4;// 默认值作为外部读取时的容错处理，也保证除数不为0.

    /**
     * Lets one update through per interval. Rejected calls do not move the window: with interval
     * 20 and the last pass at 1000 ms, a call at 1015 fails and a call at 1021 passes and becomes
     * the new mark.
     */
    protected boolean filterRender(int interval){
        long diff = System.currentTimeMillis()-pushInterval;
        if(diff<interval){
            PbLog.d("PbLineTrade","filer :"+diff);
            return  false;
        }
        pushInterval = System.currentTimeMillis();
        return  true;
    }

    /**
     * Only drag updates (mode 3) are throttled, to one per 20 ms; mode 2 on release always runs.
     * The touch y is clamped, turned into a price and written to the model before the mode decides
     * how the frame is cached. Every accepted call ends in invalidate.
     */
    public void onMoveTradeLine(MotionEvent event, int lineMode) {
        if (lineMode == 3) {
            if (!filterRender(20)) {
                return;
            }
        }
        // The int cast drops the sub-pixel part of the touch before clamping.
        mCurrentTouchY = (int) event.getY();
        if (mCurrentTouchY < mLineTopY) {
            mCurrentTouchY = mLineTopY;
        }

        if (mCurrentTouchY > mLineBottomY) {
            mCurrentTouchY = mLineBottomY;
        }

        lineTradeInjector.setEditMode(lineMode);

        float price = getPriceFromCordiY(mCurrentTouchY);
        lineTradeInjector.setLineTradePrice(price);
        // On release the y is rebuilt from the price the model now holds, so the line rests
        // exactly on a valid price, and the saved bitmap is discarded.
        if (lineMode == 2) {
            mCurrentTouchY = getCordiYFromPriceString(lineTradeInjector.getLineTradeData().value);
            saveCanvas(false);
        } else {
            // Only mode 3 asks for a cached bitmap during the drag; any other mode clears it.
            boolean needDraw = false;
            if(lineMode == 3){
                needDraw = true;
            }
            saveCanvas(needDraw);
        }
        invalidate();
    }

    /**
     * Passing true keeps any existing bitmap. Passing false also clears canvasSaved and recycles
     * the bitmap, so the next frame is drawn in full.
     */
    public void saveCanvas(boolean needSave){
        saveCanvas = needSave;
        if(!saveCanvas){
            canvasSaved = false;
            if(bitmap!=null){
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    /**
     * Base x is the left edge, or the right edge minus padding and text width when labels go
     * right. needSelf true, or no placed rects, returns it at once. Otherwise each placed rect
     * within one text height of cordiY moves the label beside it, the last match winning, and the
     * result is clamped to the band. Example: right side, mLineRight 1000, padding 8, width 100
     * gives endX 892; a match with left 800 gives 692.
     */
    private float getNonOverlappingX(boolean needSelf,ArrayList<RectF> rects,float cordiY,int textRectHeight,int textRectWidth){
        int padding = PbViewTools.dip2px(getContext(),4);
        float startX = 0;
        int endX = mLineRight - padding-textRectWidth;
        int topX = mLineLeft ;
        if (bHoldLineShowOnRight) {
            startX = endX;
        } else {
            startX = topX;
        }
        if(needSelf){
            return startX;
        }
        if(rects==null||rects.size()==0){
            return startX;
        }
        int count = 0;
        for(RectF rectF:rects){
            if(Math.abs(cordiY-rectF.top)<textRectHeight){
                if (bHoldLineShowOnRight) {
                    startX = rectF.left-padding-textRectWidth;
                } else {
                    startX = rectF.right+padding;
                }
                count++;
                PbLog.e("PbLineTrade"," count :"+count);
            }
        }

        if(startX>endX){
            startX = endX;
        }
        if(startX<topX){
            startX = topX;
        }
        return startX;
    }

    /**
     * Paints and paths are made on first use only, then reused on every frame.
     */
    private void initLinePaints() {
        if (textPaint == null) {
            textPaint = PbLineConstants.getInitTextPaint();
        }
        if (pathPaint == null) {
            pathPaint = PbLineConstants.getInitPathPaint();
        }
        if (fillPaint == null) {
            fillPaint = PbLineConstants.getInitFillPaint();
        }
        if (guildPathPaint == null) {
            guildPathPaint = PbLineConstants.getInitGuildPathPaint();
        }
        if (controlDotsPaint == null) {
            controlDotsPaint = PbLineConstants.getInitControlDotsPaint();
        }
    }

    private void initLinePaths() {
        if (linePath == null) {
            linePath = new Path();
        }
        if (refPath == null) {
            refPath = new Path();
        }
        if (guildPath == null) {
            guildPath = new Path();
        }
        if (fillPath == null) {
            fillPath = new Path();
        }
        if (selectedFillPath == null) {
            selectedFillPath = new Path();
        }
    }

    /**
     * Clears all five shared paths so an item that fails placement draws nothing.
     */
    private void resetLinePaths() {
        guildPath.reset();
        refPath.reset();
        linePath.reset();
        fillPath.reset();
        selectedFillPath.reset();
    }

    /**
     * Clips to the given area before any item is drawn. The clip is not saved and restored here,
     * so later drawing on this canvas in the same frame is confined too. Each visible item gets
     * its own paint attributes, then its line, reference and fill paths. Selected items also get
     * guide and selected-fill paths and their control points, and every item gets its reference
     * texts.
     */
    protected void drawLines(Canvas canvas, PbDrawLimit limit, IPDrawingLineData data) {
        if (!isLineShow()) {
            return;
        }
        if (data == null) {
            return;
        }
        List<PbLineItem> drawingLines = data.getDrawingLines(getStockRecord(), getCycle());
        if (drawingLines == null || drawingLines.isEmpty()) {
            return;
        }
        canvas.clipRect(limit.getRect());
        initLinePaints();
        initLinePaths();
        ListIterator<PbLineItem> iterator = drawingLines.listIterator();
        while (iterator.hasNext()) {
            PbLineItem item = iterator.next();
            if (item.isHidden()) {
                continue;
            }
            PbLineConstants.setPaintAttr(pathPaint, fillPaint, guildPathPaint, textPaint, item.paintAttrs);
            createLinePaths(limit, item);
            canvas.drawPath(linePath, pathPaint);
            canvas.drawPath(refPath, guildPathPaint);
            canvas.drawPath(fillPath, fillPaint);
            if (item.isSelected()) {
                canvas.drawPath(guildPath, guildPathPaint);
                canvas.drawPath(selectedFillPath, fillPaint);
            }
            if (item.isSelected()) {
                drawControlPoints(canvas, item, controlDotsPaint);
            }
            drawRefTexts(canvas, item, textPaint);
        }
    }

    // 控制点无法定位到K线上时不生成路径
    private void createLinePaths(PbDrawLimit limit, PbLineItem item) {
        // Paths are cleared and item state reset before placement. If any control point cannot be
        // placed on a bar, the method returns with empty paths, so the draw calls that follow draw
        // nothing for this item.
        resetLinePaths();
        item.clearStateBeforeInvalid();
        if (item.controlPoints != null) {
            for (PbPoint point : item.controlPoints) {
                if (!locationPointByKLine(point)) {
                    return;
                }
            }
        }
        item.createPathAndTexts(limit, linePath, refPath, guildPath, fillPath, selectedFillPath);
    }

    /**
     * Dots take the item's line colour from pathPaint. A selected, unlocked item first gets a
     * faint halo (alpha 51) around its selected point. Alpha is then reset to 255 for the dots
     * themselves.
     */
    private void drawControlPoints(Canvas canvas, PbLineItem item, Paint paint) {
        LinkedList<PbPoint> controlPoints = item.getControlPoints();
        if (controlPoints == null || controlPoints.isEmpty()) {
            return;
        }
        if (!item.isDrawControlPoints()) {
            return;
        }
        paint.setColor(pathPaint.getColor());
        if (item.isSelected() && !item.isLocked() && item.getSelectedPoint() != null) {
            PbPoint selectedPoint = item.getSelectedPoint();
            paint.setAlpha(51);
            canvas.drawCircle(selectedPoint.x, selectedPoint.y, PbLineConstants.getSelectedPointRadius(), paint);
        }
        paint.setAlpha(255);
        if (item.isLocked()) {
            // 锁定的线用方块标出控制点
            for (PbPoint point : controlPoints) {
                // Locked points are squares whose side is twice getLockedDotWidth, centred on the
                // point.
                float halfWidth = PbLineConstants.getLockedDotWidth();
                canvas.drawRect(point.x - halfWidth, point.y - halfWidth, point.x + halfWidth, point.y + halfWidth, paint);
            }
        } else {
            for (PbPoint point : controlPoints) {
                canvas.drawCircle(point.x, point.y, PbLineConstants.getDrawDotRadius(), paint);
            }
        }
    }

    /**
     * Line type 4 prints a price at the view's own left or right edge; getLeft and getRight are
     * the view's position in its parent. Types 14 and 15 print the integer value just below and
     * right of the text point. Every other type prints percent and price beside the point, and
     * only when tags are on. One StringBuilder is cleared and reused for each text.
     */
    private void drawRefTexts(Canvas canvas, PbLineItem item, Paint paint) {
        if (item.refStrings == null || item.refStrings.size() == 0) {
            return;
        }
        StringBuilder content = new StringBuilder();
        float fontH = mFontH;
        for (PbLineRefText text : item.refStrings) {
            if (item.lineType == 4) {
                if (item.isTagShow()) {
                    String price = getFormattedShowPrice((int) text.value);
                    float textX = getLeft() + item.getTextPadding();
                    if (!item.isTagShowLeft()) {
                        textX = getRight() - paint.measureText(price) - item.getTextPadding();
                    }
                    // Lifts the price above the line by 1.5 text paddings, and fontH / 3 puts the
                    // baseline near the text's middle.
                    canvas.drawText(price, textX, text.y - item.getTextPadding() * 1.5f + fontH / 3.0f, paint);
                }
                continue;
            }
            if (item.lineType == 14) {
                canvas.drawText(String.valueOf((int) text.value), text.x + item.getTextPadding(), text.y + fontH, paint);
                continue;
            }
            if (item.lineType == 15) {
                canvas.drawText(String.valueOf((int) text.value), text.x + item.getTextPadding(), text.y + fontH, paint);
                continue;
            }
            if (item.isTagShow()) {
                String price = getFormattedShowPriceFromY(text.y);
                content.delete(0, content.length());
                content.append(PbViewTools.getPercent(text.value));
                content.append(" ");
                content.append(price);
                // Left-side tags end one padding before the point, measured from the full text
                // width; right-side tags start one padding after it.
                float textX = item.isTagShowLeft()
                        ? text.x - paint.measureText(content.toString()) - item.getTextPadding()
                        : text.x + item.getTextPadding();
                float textY = text.y + fontH / 3.0f;
                canvas.drawText(content.toString(), textX, textY, paint);
            }
        }
    }

    /**
     * The 1 pixel keeps the first bar off the left border line.
     */
    protected  float getDrawStart(){
        return mLineLeft+xCordOffset +1;
    }
    protected float xCordOffset = 0;
    /**
     * Slack left after viewCount bars, so the bars sit against the right edge. With left 0, right
     * 1000, no right padding, 50 bars and step 10, the offset is 500 and drawing starts at 501.
     * With more bars than fit, the offset is negative.
     */
    protected void calculateXCordOffset(int viewCount){
        xCordOffset =  mLineRight- mLineLeft-getXRightPadding()-viewCount*getStepWidth();
    }
    /**
     * True when i is at or left of the client area's centre.
     */
    protected boolean isPopRight(int i) {
        return mClientRect.centerX() >= i;
    }

    /**
     * Mode 1 (resting) is skipped when the model is empty or the user setting hides it. The line y
     * comes from getLineTradeTouchY, so a drag shows the finger position. The text size is
     * restored even on the early return.
     */
    protected void drawTJDTradeLine(Canvas canvas, PbLineTradeDataInjector tradeLine) {
        if (tradeLine == null) {
            return;
        }
        PbLineTradeModel tradeData = tradeLine.getLineTradeData();
        if (tradeData == null) {
            return;
        }
        int editMode = tradeLine.getEditMode();
        if (editMode == 1) {
            if(tradeData.isEmpty()){
                return;
            }
            if(!isDrawTJDTradeLineShow()){
                return;
            }
        }
        float lineY = getLineTradeTouchY(tradeLine);

        if (lineY < mLineTopY || lineY > mLineBottomY) {//不在视野范围内就不画
            mPaint.setTextSize(mFontSize);
            return;
        }
        // Background defaults to the offset colour; open buy and open sell each get their own
        // colour.
        int rectBackgroundColor = PbFFConstants.getTJDOffsetRectColor();
        if (tradeData.isOpen() && tradeData.isBuy()) {
            rectBackgroundColor = PbFFConstants.getTJDBuyRectColor();
        } else if (tradeData.isOpen() && tradeData.isSell()) {
            rectBackgroundColor = PbFFConstants.getTJDSellRectColor();
        }
        int lineColor = 0;
        // Modes 2 and 3 draw a solid 3-pixel line and mode 1 a dashed 2-pixel line. Any other mode
        // keeps whatever linePaint held from the previous drawing.
        if (editMode == 2 || editMode == 3) {
            lineColor = PbThemeManager.getInstance().getColorById("c_5_19");
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(3);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(null);
        } else if (editMode == 1) {
            lineColor = PbThemeManager.getInstance().getColorById("c_5_28");
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(2);
            linePaint.setStyle(Paint.Style.STROKE);
            PathEffect dashEffect = getTjdPathEffect();
            linePaint.setPathEffect(dashEffect);
        }
        basePath.reset();
        basePath.moveTo(mLineLeft, lineY);
        basePath.lineTo(mLineRight, lineY);
        canvas.drawPath(basePath, linePaint);

        // In edit mode a handle at the horizontal centre is drawn as three filled circles of
        // radius 13, 10 and 7. The middle one uses another colour, so the handle looks like a
        // ring.
        if(editMode == 2){
            int centerR = 7;
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(lineColor);
            canvas.drawCircle((mLineLeft + mLineRight) / 2, lineY, centerR + 6, circlePaint);

            circlePaint.setColor(PbFFConstants.getTJDCircleColor());
            canvas.drawCircle((mLineLeft + mLineRight) / 2,  lineY, centerR + 3, circlePaint);

            circlePaint.setColor(lineColor);
            canvas.drawCircle((mLineLeft + mLineRight) / 2,  lineY, centerR , circlePaint);
        }
        // Label order: pause prefix, then the price in modes 2 and 3, then the action. Open gives
        // the buy or sell character, volume and lots; offset gives the close character plus a side
        // character that depends on isSell. A comma separates parts only when something came
        // before, so an open buy of 3 lots in mode 1 reads "买3手".
        if(drawTJDPriceRect()){
            mPaint.setTextSize(mTJDFontSize);
            StringBuilder content = new StringBuilder();
            if (tradeData.isPaused()) {// pause
                content.append("暂停 ");
                rectBackgroundColor = PbThemeManager.getInstance().getColorById("c_5_27");
            }
            if(editMode == 2||editMode == 3){
                String decimalPrice = getFormattedDecimalPrice(tradeData.value);
                decimalPrice = decimalPrice == null? "":decimalPrice;
                content.append(decimalPrice);
                content.toString();
            }
            if (tradeData.isOpen()) {// open
                if(content.length()>0){
                    content.append(", ");
                }
                content.append(tradeData.isBuy() ? "买" : "");
                content.append(tradeData.isSell() ? "卖" : "");
                content.append(tradeData.volume);
                content.append("手");
                content.toString();
            } else if (tradeData.isOffset()) {// offset or stop
                if(content.length()>0){
                    content.append(", ");
                }
                content.append("平");
                int macd = tradeData.isSell() ? 1 : 2;
                if (macd == 1) {
                    content.append("多");
                } else {
                    content.append("空");
                }
                content.append(tradeData.volume);
                content.append("手");
                content.toString();
            }
            String text = content.toString();
            int textWidth = (int) mPaint.measureText(text);
            // The box is text width + 20 wide and font size + 16 tall. It hangs below the line and
            // sits at the right only when labels go right and the line is resting.
            int rectW = textWidth + 20;
            int rectH = 16 + mTJDFontSize;

            RectF rectF = new RectF();
            if (bHoldLineShowOnRight && editMode == 1) {
                rectF.set(mLineRight - 10 - rectW, lineY, mLineRight - 10, lineY + rectH);
            } else {
                rectF.set(mLineLeft, lineY, mLineLeft + rectW, lineY + rectH);
            }

            if (lineY < mLineTopY) {// top
                rectF.offsetTo(rectF.left, mLineTopY);
            } else if (lineY > mLineBottomY) {// bottom
                rectF.offsetTo(rectF.left, mLineBottomY);
            }

            mPaint.setColor(rectBackgroundColor);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(rectF, mPaint);

            mPaint.setStrokeWidth(0);
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_4"));
            mPaint.setTextSize(mTJDFontSize);
            // Text is drawn inside the box with a 10-pixel inset on each side.
            PbViewTools.DrawText(canvas, text, (int) rectF.left + 10, (int) rectF.right - 10, (int) rectF.top, (int) rectF.bottom, mPaint);
        }
        // mPaint is shared with the other drawing methods, so the default text size is put back.
        mPaint.setTextSize(mFontSize);
    }
    /**
     * Absolute stop-loss is checked first; a model with neither absolute flag formats 0. The price
     * is given with the record's decimals.
     */
    protected  String getZSZYPriceString(PbLineTradeModel pbLineTradeModel){
        float price = 0;
        if (pbLineTradeModel.isAbsoluteStopLoss()) {
            price = pbLineTradeModel.StopLossPrice;
        }else if (pbLineTradeModel.isAbsoluteStopProfit()) {
            price = pbLineTradeModel.StopProfitPrice;
        }
        return PbViewTools.getStringByFloatPrice(price, getPriceDecimal());
    }
    /**
     * Paused wins over the profit and loss colours.
     */
    protected  int getZSZYRectBgColor(PbLineTradeModel pbLineTradeModel){
        int rectBackgroundColor = 0;
        if(pbLineTradeModel.isPaused()){
            rectBackgroundColor = PbThemeManager.getInstance().getColorById("c_5_27");
        }else if(pbLineTradeModel.isAbsoluteStopProfit()){
            rectBackgroundColor = PbThemeManager.getInstance().getColorById("c_24_19");
        }else{
            rectBackgroundColor = PbThemeManager.getInstance().getColorById("c_24_20");
        }
        return  rectBackgroundColor;
    }
    protected int getZSZYTextColor(){
        return PbThemeManager.getInstance().getColorById("c_21_9");
    }
    protected  int getZSZYLineColor(){
        return PbThemeManager.getInstance().getColorById("c_5_28");
    }
    /**
     * Needs both subclass support and the user setting. Entries that are null or not line-trade
     * models are skipped. Each stop is converted from formatted text back to a raw price, so the
     * line sits on the displayed value. Lines whose y falls outside the main band are skipped,
     * because getYFromPrice is not clamped.
     */
    protected void drawZSZYLine(Canvas canvas, PbTJDDataInterface dataInterface) {
        boolean isZsZySetShow = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "PREF_KEY_IS_ZSZY_LINE_SHOW",
                        true);
        if(!supportZSZYLine()||!isZsZySetShow){
            return;
        }

        if (dataInterface == null) {
            return;
        }
        List<Object> models = dataInterface.getUntriggerZSZY();
        if (models == null||models.size()==0) {
            return;
        }
        linePaint.setStrokeWidth(PbViewTools.dip2px(getContext(),1));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(getZSZYPathEffect());
        linePaint.setColor(getZSZYLineColor());
        basePath.reset();
        ArrayList<RectF> rects = new ArrayList<>();
        mPaint.setTextSize(mTJDFontSize);
        // Box height is fixed at font size + 16, so each placed label is one uniform band tall.
        int textRectHeight = 16 + mTJDFontSize ;
        for(int i = 0;i<models.size();i++){
            Object object = models.get(i);
            if(object == null||!(object instanceof PbLineTradeModel)){
                continue;
            }
            PbLineTradeModel pbLineTradeModel = (PbLineTradeModel) object;
            String price = getZSZYPriceString(pbLineTradeModel);
            float lineY = getYFromPrice((int) (PbSTD.StringToValue(price) * getPriceRate()));

            if (lineY < mLineTopY || lineY > mLineBottomY) {//不在视野范围内就不画
                continue;
            }

            basePath.reset();
            basePath.moveTo(mLineLeft, lineY);
            basePath.lineTo(mLineRight, lineY);
            canvas.drawPath(basePath, linePaint);

            StringBuilder content = new StringBuilder();
            if(pbLineTradeModel.isPaused()){
                content.append("暂停 ");
            }
            content.append(getZSZYPriceString(pbLineTradeModel));
            content.append(", ");
            if (pbLineTradeModel.isAbsoluteStopProfit()) {
                content.append("止盈");//止盈 or 止损
            } else {
                content.append("止损");//止盈 or 止损
            }
            content.append(pbLineTradeModel.volume);
            content.append("手");
            String text = content.toString();
            // The 20 pixels leave 10 on each side for DrawText's inset.
            int textWidth = (int) mPaint.measureText(text)+ 20;

            RectF rectF = new RectF();
            // needSelf true returns the base x without looking at rects, so stacked stops share
            // one x.
            float startX = getNonOverlappingX(true,rects,lineY,textRectHeight,textWidth);
            rectF.set(startX, lineY, startX+textWidth, lineY + textRectHeight);

            if (lineY < mLineTopY) {// top
                rectF.offsetTo(rectF.left, mLineTopY);
            } else if (lineY > mLineBottomY) {// bottom
                rectF.offsetTo(rectF.left, mLineBottomY);
            }
            // Placed boxes are collected here for the overlap search in getNonOverlappingX.
            rects.add(rectF);
            int rectBackgroundColor = getZSZYRectBgColor(pbLineTradeModel);
            mPaint.setColor(rectBackgroundColor);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(rectF, mPaint);

            mPaint.setStrokeWidth(0);
            mPaint.setColor(getZSZYTextColor());
            mPaint.setTextSize(mTJDFontSize);
            PbViewTools.DrawText(canvas, text, (int) rectF.left + 10, (int) rectF.right - 10, (int) rectF.top, (int) rectF.bottom, mPaint);
        }

        mPaint.setTextSize(mFontSize);
    }

    /**
     * Only these two login types pass, so the holding and pending-order overlays draw nothing for
     * other accounts.
     */
    private boolean isFutureTradeType(String loginType) {
        return "8".equalsIgnoreCase(loginType) || "9".equalsIgnoreCase(loginType);
    }

    protected int getDefaultSignalColor() {
        return PbThemeManager.getInstance().getColorById("c_22_17");
    }


    /**
     * Draws the average-price line and label for the open holdings in this contract. Each
     * holding's floating profit comes from the last price, the average price and the cached
     * option's value. Only the first online account of a matching login type is read.
     */
    protected void drawHoldingLine(Canvas canvas, PbCodeInfo codeInfo, PbStockRecord pbStockRecord) {
        boolean isHoldingShow = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "PREF_KEY_IS_HOLDING_LINE_SHOW",
                        true);
        if(!supportHoldingLine()||!isHoldingShow){
            return;
        }
        if (codeInfo == null || pbStockRecord == null) {
            return;
        }
        // Copies the record's group flag into the caller's codeInfo when it has none, which
        // changes that object for later callers too.
        if(codeInfo.GroupFlag == 0 && pbStockRecord.GroupFlag !=0){
            codeInfo.GroupFlag = pbStockRecord.GroupFlag;
        }
        String loginType = PbDataTools.getTradeLoginType(codeInfo.MarketID,codeInfo.GroupFlag);
        if(!isFutureTradeType(loginType)){
            return;
        }

        ArrayList<Integer> cids = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(loginType);
        if(cids==null||cids.isEmpty()){
            return;
        }
        int cid = cids.get(0);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        JSONObject optionsPositionObj = tradeData.GetHoldStock();
        if (optionsPositionObj == null) {
            return;
        }
        JSONArray dataArray = (JSONArray) optionsPositionObj.get("data");
        if (dataArray != null) {

            short marketId = codeInfo.MarketID;
            String code = codeInfo.ContractID;
            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(marketId,codeInfo.GroupFlag);
            String tradeCode = tradeData.GetTradeCodeFromHQCode(code,marketId);
            // For TAS contracts, holding rows are matched on the code returned by
            // getTradeCodeFromTAS, while the cached-option check below still compares the plain
            // trade code.
            boolean isTas = PbHQDefine.STOCK_ATTR.STOCK_TAS == PbDataTools.getStockAttr("",tradeCode);
            String holdTradeCode = tradeCode;
            if(isTas){
                holdTradeCode = PbTradeData.getTradeCodeFromTAS(tradeCode);
            }
            ArrayList<PbFutureOption> holdingOptions = new ArrayList<>();
            boolean isQHQQ = PbDataTools.isStockQHQiQuan(marketId, codeInfo.GroupFlag);
            boolean isGZQQ = PbDataTools.isStockGZQiQuan(marketId, codeInfo.GroupFlag);
            boolean hasHolding = false;
            for (int i = 0; i < dataArray.size(); i++) {
                PbFutureOption fuOptDetailItem = new PbFutureOption();
                JSONObject optionPositionObj = (JSONObject) dataArray.get(i);
                String rbh = optionPositionObj.getAsString("63");    //交易代码
                String rsm = optionPositionObj.getAsString("54");    //市场代码
                if (rbh.equalsIgnoreCase(holdTradeCode) && rsm.equalsIgnoreCase(tradeMarket)) {
                    fuOptDetailItem.setTradeCode(rbh);
                    fuOptDetailItem.setTradeMarket(rsm);
                    fuOptDetailItem.setHqMarket(marketId);
                    fuOptDetailItem.setHqCode(code);
                    fuOptDetailItem.setGroupFlag(codeInfo.GroupFlag);

                    fuOptDetailItem.setQHQQ(isQHQQ);
                    fuOptDetailItem.setGZQQ(isGZQQ);

                    //买卖标志, 0－买，1－卖
                    String mmbz = optionPositionObj.getAsString("112");
                    // The flag text is compared as a number, so "0" means buy, and any other
                    // value, empty included, counts as sell unless it parses to 0.
                    boolean isBuy = PbSTD.StringToValue(mmbz) == 0;
                    fuOptDetailItem.setMMBZ(isBuy);

                    int iCCNum = PbSTD.StringToInt(optionPositionObj.getAsString("135")); // 持仓数量
                    fuOptDetailItem.setCcNum(PbSTD.IntToString(iCCNum));

                    String kyStr = optionPositionObj.getAsString("137");  //可用数量
                    int iKyNum = (int) PbSTD.StringToValue(kyStr);
                    fuOptDetailItem.setKyNum(PbSTD.IntToString(iKyNum));

                    String tasStr = optionPositionObj.getAsString("7093");
                    int iTas = PbSTD.StringToInt(tasStr);
                    fuOptDetailItem.setTASNum(PbSTD.IntToString(iTas));

                    // A non-TAS row is kept when its holding and TAS counts differ, so 5 and 2 is
                    // kept and 5 and 5 is skipped. A TAS row is kept when its TAS count is above
                    // 0.
                    boolean isTASChangeYet = false;
                    if(!isTas){
                        isTASChangeYet = iCCNum != iTas;
                    }else{
                        isTASChangeYet = iTas > 0;
                    }
                    if (isTASChangeYet) {
                        String averagePriceStr = optionPositionObj.getAsString("136");
                        String averagePrice = "";
                        short priceDecimal = pbStockRecord.PriceDecimal;
                        try {
                            float fAveragePrice = PbSTD.StringToValue(averagePriceStr);
                            // Builds a format with one decimal more than the quote precision: 2
                            // decimals give "%.3f". On an exception the text stays empty, but the
                            // raw string is still saved.
                            averagePrice =String.format(String.format("%%.%df", priceDecimal + 1), fAveragePrice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        fuOptDetailItem.setAveragePrice(averagePrice);
                        fuOptDetailItem.setOriginalAveragePrice(averagePriceStr);

                        String szJzFlag= PbContractDetailUtil.getJzFlagStr(isBuy, isQHQQ || isGZQQ, rsm,optionPositionObj);
                        fuOptDetailItem.jzStr = szJzFlag;
                        holdingOptions.add(fuOptDetailItem);
                        hasHolding = true;
                    }
                }
            }
            if(!hasHolding){
                return;
            }
            // The cached option is dropped when the code or market differs, so another contract's
            // value is never carried over.
            if(holdingOption!=null){
                if(!holdingOption.getTradeCode().toString().equalsIgnoreCase(tradeCode)||
                        !holdingOption.getTradeMarket().toString().equalsIgnoreCase(tradeMarket)){
                    holdingOption = null;
                }
            }
            if(holdingOption == null) {
                // Takes the first dealed row matching code and market. With no match the cache
                // stays null and nothing is drawn.
                JSONObject jsonObject = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();
                JSONArray dataListArray = (JSONArray) jsonObject.get("data");
                if (dataListArray == null) {
                    return;
                }
                for (int index = 0; index < dataListArray.size(); index++) {
                    JSONObject itemDealed = (JSONObject) dataListArray.get(index);
                    String rsmDealed = itemDealed.getAsString("54");
                    String tradeCodeDealed = itemDealed.getAsString("63");
                    if ((!TextUtils.isEmpty(rsmDealed)) && !TextUtils.isEmpty(tradeCodeDealed)) {
                        if (tradeCodeDealed.equalsIgnoreCase(tradeCode) && rsmDealed.equalsIgnoreCase(tradeMarket)) {
                            int mssl = PbSTD.StringToInt(itemDealed.getAsString("244"));
                            holdingOption = new PbFutureOption();
                            holdingOption.setHqMarket(marketId);
                            holdingOption.setHqCode(code);
                            holdingOption.setTradeMarket(tradeMarket);
                            holdingOption.setTradeCode(tradeCode);
                            holdingOption.setMSSL(mssl);
                            break;
                        }
                    }
                }
            }
            if (holdingOption == null) {
                return;
            }
            // Computes each holding's floating profit from the last price. If the last price is
            // the default empty text, the method returns and no holding line is drawn at all. A
            // non-numeric last price is replaced by the last base price.
            for(PbFutureOption option:holdingOptions){
                option.setMSSL(holdingOption.getMSSL());

                String lastPrice = PbViewTools.getStrPriceByFieldNo(5, pbStockRecord);

                if (lastPrice.equals(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE)){
                    return;
                }
                if (!PbTradeDetailUtils.isNumeric(lastPrice)){
                    int lastBase = PbDataTools.getLastBasePrice(pbStockRecord);
                    lastPrice = PbViewTools.getStringByPrice(lastBase, lastBase,
                            pbStockRecord.PriceDecimal, pbStockRecord.PriceRate);
                }

                String CCNum = option.getCcNum().toString();
                CharSequence TASNum = option.getTASNum();
                int iTas = 0;
                if(TASNum!=null){
                    iTas = PbSTD.StringToInt(TASNum.toString());
                }
                if(iTas>0){
                    // Profit is computed on lots not tied to TAS: 5 held with 2 TAS gives 3.
                    CCNum = PbSTD.IntToString(PbSTD.StringToInt(CCNum)-iTas);
                }

                String fdykFolat = PbTradeDetailUtils.calFloatingGain(option.getMMBZ(),
                        lastPrice, option.getOriginalAveragePrice().toString(), PbSTD.IntToString(option.getMSSL()), CCNum);
                // The profit string is rounded to 2 digits before being stored on the option.
                String fdyk = PbTradeDetailUtils.formatWithDigits(fdykFolat, 2);
                option.setFDYK(fdyk);
            }

            for(PbFutureOption option:holdingOptions){

                String strPrice = option.getOriginalAveragePrice().toString();
                // TAS holdings are drawn at price 0; getCordiYFromPrice clamps that y into the
                // main band.
                double price = PbSTD.StringToDouble(strPrice);
                if(isTas){
                    price = 0;
                }
                float yFromPrice = getCordiYFromPrice((float)price);


                int lineColor;

                // Colour follows the buy or sell flag, and the same colour is reused for the label
                // border.
                if (option.getMMBZ()) {
                    lineColor = PbThemeManager.getInstance().getColorById("c_5_22");
                } else {
                    lineColor = PbThemeManager.getInstance().getColorById("c_5_21");
                }

                linePaint.setColor(lineColor);
                linePaint.setStrokeWidth(2);
                linePaint.setStyle(Paint.Style.STROKE);
                basePath.reset();
                basePath.moveTo(mLineLeft, yFromPrice);
                basePath.lineTo(mLineRight, yFromPrice);
                PathEffect dashEffect = getHoldingPathEffect();
                linePaint.setPathEffect(dashEffect);
                canvas.drawPath(basePath, linePaint);

                //画持仓
                mPaint.setTextSize(mTJDFontSize);
                String CCNum = option.getCcNum().toString();
                int iTas = 0;
                CharSequence TASNum = option.getTASNum();
                if(TASNum!=null){
                    iTas = PbSTD.StringToInt(TASNum.toString());
                }
                // The label count is the TAS count for TAS contracts, and holding minus TAS for
                // the rest.
                if(isTas){
                    CCNum = PbSTD.IntToString(iTas);
                }else{
                    if(iTas>0){
                        CCNum = PbSTD.IntToString(PbSTD.StringToInt(CCNum)-iTas);
                    }
                }
                String holdingCount = option.jzStr+ CCNum + "手" + "   ";
                double holdingAmount = PbSTD.StringToDouble(option.getFDYK().toString());
                // Zero counts as profit. A loss shows its amount without the minus sign and is
                // told apart by the loss character and colour; TAS rows show a tag in place of the
                // amount.
                boolean isUp = holdingAmount >= 0;
                String strFdyk;
                if (isTas) {
                    if (isUp) {
                        strFdyk = "盈" + "TAS";
                    } else {
                        strFdyk = "亏" + "TAS";
                    }
                }else{
                    if (isUp) {
                        strFdyk = "盈" + option.getFDYK();
                    } else {
                        strFdyk = "亏" +  option.getFDYK().toString().replace("-", "");
                    }
                }

                String holding = holdingCount + strFdyk;
                // The box is label width + 10 wide and font size + 10 tall, and rests on top of
                // the line with its bottom at the line y.
                int textWidth = (int) mPaint.measureText(holding) + 10;
                int priceWidth = (int) mPaint.measureText(strFdyk);
                int rectH = 10 + mTJDFontSize;

                int rectBackgroundColor = lineColor;
                RectF rectF = new RectF();

                if (bHoldLineShowOnRight) {
                    rectF.set(mLineRight - 10 - textWidth, yFromPrice - rectH, mLineRight - 10, yFromPrice);
                } else {
                    rectF.set(mLineLeft, yFromPrice - rectH, mLineLeft + textWidth, yFromPrice);
                }

                // Near the top the box moves down to start at mLineTopY; near the bottom its
                // bottom is put at mLineBottomY, so it never leaves the band.
                if (yFromPrice < mLineTopY + rectH) {// top
                    rectF.offsetTo(rectF.left, mLineTopY);
                } else if (yFromPrice > mLineBottomY - rectH) {// bottom
                    rectF.offsetTo(rectF.left, mLineBottomY - rectH);
                }
                mPaint.setColor(rectBackgroundColor);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2);
                canvas.drawRect(rectF,mPaint);

                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_20"));
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                // The border is stroked in the line colour, then a fill 2 pixels inside it, then
                // the rect is widened back for the text positions.
                rectF.set(rectF.left+2,rectF.top+2,rectF.right-2,rectF.bottom-2);
                canvas.drawRect(rectF,mPaint);
                rectF.set(rectF.left-2,rectF.top-2,rectF.right+2,rectF.bottom+2);

                mPaint.setStrokeWidth(0);
                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                mPaint.setTextSize(mTJDFontSize);
                // The count takes the left part and the profit the last priceWidth pixels; the
                // profit colour depends on its sign.
                PbViewTools.DrawText(canvas, holdingCount, (int) rectF.left + 5, (int) rectF.right - priceWidth - 5, (int) rectF.top, (int) rectF.bottom, mPaint);
                if (holdingAmount >= 0) {
                    mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_2"));
                } else {
                    mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_3"));
                }
                mPaint.setTextSize(mTJDFontSize);
                PbViewTools.DrawText(canvas, strFdyk, (int) rectF.right - priceWidth - 5, (int) rectF.right, (int) rectF.top, (int) rectF.bottom, mPaint);
            }

            // The shared paint's text size is put back once, after all holdings.
            mPaint.setTextSize(mFontSize);
        }
    }

    /**
     * Draws one outline per area with the border stroke; subViews must be non-null, as it is
     * iterated with no check.
     */
    protected  void drawBorder(Canvas canvas){
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);
        linePaint.setColor(PbFFConstants.getBackgroundBorderColor());//border color
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidthBackgroundBorder);
        if(drawAR0!=null){
            drawARBorder(canvas,drawAR0,linePaint);
        }
        for(PbDrawLimit operatorView : subViews){
            drawARBorder(canvas,operatorView,linePaint);
        }
    }
    /**
     * The main area's outline starts at the client top, so it also encloses the time text drawn
     * above the main chart.
     */
    protected void drawARBorder(Canvas canvas, PbDrawLimit operatorLimit,Paint paint){
        if(operatorLimit==null){
            return;
        }
        int top = operatorLimit.top;
        if(operatorLimit.isMainDrawLimit()){//if main kline view show time on top
            top = mClientRect.top;
        }
        Rect rect = new Rect(mLineLeft,top,mLineRight,operatorLimit.bottom);
        canvas.drawRect(rect,paint);
    }

    /**
     * Despite the name, gives hour and minute text from the time value.
     */
    public static String formatMMSS(int time) {
        return PbSTD.getTimeSringhhmm(time);
    }

    /**
     * The last four characters of the date string are month and day and the rest is the year, so
     * an 8-character string splits 4-2-2. A string shorter than 4 characters yields "--".
     */
    public static String formatYYYYMMDD(int date) {
        String strDate = PbSTD.getDateSringyyyymmdd(date);
        String yyyy = "";
        String mm = "";
        String dd = "";
        if (strDate.length() >= 4) {
            yyyy = strDate.substring(0, strDate.length() - 4);
            String mmdd = strDate.substring(strDate.length() - 4);
            if (mmdd.length() >= 2) {
                mm = mmdd.substring(0, mmdd.length() - 2);
                dd = mmdd.substring(mmdd.length() - 2);
            }
        }
        return yyyy + "-" + mm + "-" + dd;
    }

    /**
     * K线、分时YY-DD-MM
     */
    public static String formatKLineYYYYMMDD(int cycle, int date, int time) {
        // Day cycles show the date only. Other cycles divide the time by 100 first, dropping its
        // two lowest digits before hour-minute formatting, while the trend helper passes time
        // unchanged.
        if (PbFFConstants.isDayCycle(cycle)) {
            return formatYYYYMMDD(date);
        } else {
            return formatDateTimeYYDDMM(date, time / 100);
        }
    }

    /**
     * 走势MMDD HH:MM
     */
    public static String formatTrendYYDDMM(int date, int time) {
        // Trend times are passed straight through, with no division by 100.
        return formatDateTimeYYDDMM(date, time);
    }


    /**
     * The year is dropped: only the last four date characters are split into month and day, then
     * the hour-minute text is appended.
     */
    private static String formatDateTimeYYDDMM(int date, int time) {
        String strDate = PbSTD.getDateSringyyyymmdd(date);

        String mm = "";
        String dd = "";

        if (strDate.length() >= 4) {
            strDate = strDate.substring(strDate.length() - 4);
            if (strDate.length() >= 2) {
                mm = strDate.substring(0, strDate.length() - 2);
                dd = strDate.substring(strDate.length() - 2);
            }
        }
        return mm + "-" + dd + " " + PbSTD.getTimeSringhhmm(time);
    }

    /**
     * Draws a line and label for each pending order row on this contract, from the first online
     * account. Market orders (price type "1") take a price from the stock record, with a different
     * field for buy and sell, and get a prefix on the label. The line y is clamped into the main
     * band.
     */
    protected void drawEntrustLine(Canvas canvas, PbCodeInfo codeInfo,PbStockRecord pbStockRecord) {
        boolean isEntrustShow = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "PREF_KEY_IS_ENTRUST_LINE_SHOW",
                        true);
        if(!supportEntrustLine()||!isEntrustShow){
            return;
        }

        if (codeInfo == null||pbStockRecord==null) {
            return;
        }
        if(codeInfo.GroupFlag == 0 && pbStockRecord.GroupFlag !=0){
            codeInfo.GroupFlag = pbStockRecord.GroupFlag;
        }
        String loginType = PbDataTools.getTradeLoginType(codeInfo.MarketID, codeInfo.GroupFlag);
        if (!isFutureTradeType(loginType)) {
            return;
        }
        ArrayList<Integer> cids = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(loginType);
        if (cids == null || cids.isEmpty()) {
            return;
        }
        int cid = cids.get(0);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        JSONArray drwt_cd;
        drwt_cd = tradeData.GetDRWT_CD();
        if (drwt_cd == null) {
            return;
        }

        short marketId = codeInfo.MarketID;
        String code = codeInfo.ContractID;
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(marketId,codeInfo.GroupFlag);
        String tradeCode = tradeData.GetTradeCodeFromHQCode(code,marketId);

        for (int i = 0; i < drwt_cd.size(); i++) {
            JSONObject obj = (JSONObject) drwt_cd.get(i);
            String rbh = obj.getAsString("63");    //交易代码
            String rsm = obj.getAsString("54");    //市场代码

            if (rbh.equalsIgnoreCase(tradeCode) && rsm.equalsIgnoreCase(tradeMarket)) {
                String mmbz = obj.getAsString("112");

                boolean isBuy = PbSTD.StringToValue(mmbz) == 0;
                String strDirection = PbTradeDetailUtils.getTradeDirection(obj);
                String entrustPrice = obj.getAsString("129");
                float fPrice = 0;
                try {
                    fPrice = PbSTD.StringToValue(entrustPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String szPriceType = obj.getAsString("40");
                if(String.valueOf('1').equalsIgnoreCase(szPriceType)) {
                    strDirection = "市价 " + strDirection;
                    fPrice= isBuy ? PbViewTools.getPriceByFieldNo(70,pbStockRecord):PbViewTools.getPriceByFieldNo(71,pbStockRecord);
                }

                int cycle = PbSTD.StringToInt(obj.getAsString("130")); // 合约手数
                String num = String.valueOf(cycle);
                String content = strDirection + num + "手";

                float y = getCordiYFromPrice(fPrice);
                int lineColor = PbThemeManager.getInstance().getColorById("c_5_30");
                linePaint.setColor(lineColor);
                linePaint.setStrokeWidth(2);
                canvas.drawLine(mLineLeft, y, mLineRight, y, linePaint);
                mPaint.setTextSize(mTJDFontSize);
                int noWidth = (int) mPaint.measureText(content);
                int rectH = 40;
                int rectW = noWidth + 10;
                // Centres text in the fixed 40-pixel box; a font taller than the box gives a
                // margin of 0.
                int textMargin = (rectH - mTJDFontSize) / 2;
                if (textMargin < 0) {
                    textMargin = 0;
                }

                RectF rectF = new RectF();

                if (bHoldLineShowOnRight) {
                    rectF.set(mLineRight - 10 - rectW, y, mLineRight - 10, y + rectH);
                } else {
                    rectF.set(mLineLeft, y, mLineLeft + rectW, y + rectH);
                }

                // Same edge rule as the holding label: the box is pulled inside the band when the
                // line is within one box height of an edge.
                if (y < mLineTopY + rectH) {// top
                    rectF.offsetTo(rectF.left, mLineTopY);
                } else if (y > mLineBottomY - rectH) {// bottom
                    rectF.offsetTo(rectF.left, mLineBottomY - rectH);
                }

                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_29"));
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rectF, mPaint);

                mPaint.setStrokeWidth(0);
                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_4"));
                mPaint.setTextSize(mTJDFontSize);
                PbViewTools.DrawText(canvas, content, (int) rectF.left + 5, (int) rectF.right - 5, (int) rectF.top + textMargin,
                        (int) rectF.bottom - textMargin, mPaint);

            }
        }
        mPaint.setTextSize(mFontSize);
    }

    protected  PathEffect getTrendBaseLineEffect(){
        return  getCenterDashEffect();
    }
    /**
     * Equal dashes and gaps of 3dp; the four-entry array repeats the same on-off pair.
     */
    protected PathEffect getCenterDashEffect() {
        if(centerDashEffect==null){
            int unit = PbViewTools.dip2px(getContext(),3);
            centerDashEffect = new DashPathEffect(new float[]{unit, unit, unit, unit}, 0);
        }
        return centerDashEffect;
    }

    /**
     * One-pixel dashes and gaps, for a dotted look.
     */
    protected  PathEffect getIndexZeroDashEffect() {
        if(indexZeroDashEffect==null){
            indexZeroDashEffect = new DashPathEffect(new float[]{1, 1}, 0);
        }
        return indexZeroDashEffect;
    }

    /**
     * Rounds polyline joints with a radius of 3 pixels.
     */
    protected  PathEffect getCurvePathEffect() {
        if(curvePathEffect==null){
            curvePathEffect = new CornerPathEffect(3);
        }
        return curvePathEffect;
    }

    /**
     * Dashes and gaps of 5dp, starting at phase 1.
     */
    protected  PathEffect getZSZYPathEffect() {
        if(zszyPathEffect==null){
            int unit = PbViewTools.dip2px(getContext(),5);
            zszyPathEffect = new DashPathEffect(new float[]{unit, unit}, 1);
        }
        return zszyPathEffect;
    }

    protected  PathEffect getHoldingPathEffect() {
        if(holdingPathEffect==null){
            // Long dashes of 36 pixels with 12-pixel gaps, so holding lines look unlike order
            // lines.
            holdingPathEffect = new DashPathEffect(new float[]{36, 12}, 1);
        }
        return holdingPathEffect;
    }
    protected  PathEffect getTjdPathEffect() {
        if(tjdPathEffect==null){
            // Even 12-pixel dashes for a resting conditional-order line.
            tjdPathEffect = new DashPathEffect(new float[]{12, 12}, 1);
        }
        return tjdPathEffect;
    }

    /**
     * Time labels go at the bottom of the lowest area.
     */
    protected int getTimeTextBottom(){
        return  getLastDrawBottom();
    }
    protected int getFirstDrawTop(){
        return drawAR0.top;
    }
    /**
     * Bottom of the last sub area, or of the main area when there are none; subViews and drawAR0
     * must exist.
     */
    public int getLastDrawBottom(){
        int bottom;
        if(subViews.size()>0){
            bottom = subViews.get(subViews.size()-1).bottom;
        }else{
            bottom = drawAR0.bottom;
        }
        return bottom ;
    }

    protected  int getFirstDrawLeft(){
        return  mLineLeft;

    }
    /**
     * One pixel past xEnd, so a touch on the last bar's edge still counts as inside.
     */
    protected  int getLastDrawRight(){
        return  (int)(xEnd+1);
    }
    /**
     * Clamps x between the first left and last right, for example -5 becomes mLineLeft.
     */
    public  float getTouchEnableX(float x){
        if(x<getFirstDrawLeft()){
            return (float)getFirstDrawLeft();
        }else if(x>getLastDrawRight()){
            return (float)getLastDrawRight();
        }
        return  x;
    }
    /**
     * Clamps y between the main area's top and the lowest area's bottom.
     */
    public  float getTouchEnableY(float y){
        if(y>getLastDrawBottom()){
            return  (float)getLastDrawBottom();
        }else if(y<getFirstDrawTop()){
            return  (float)getFirstDrawTop();
        }
        return  y;
    }

    protected  float getXRightPadding(){
        return  0;
    }

    /**
     * Clearing both flags makes the next frame draw in full with the new theme colours instead of
     * reusing the cached frame.
     */
    @Override
    public void onThemeChanged() {
        canvasSaved = false;
        saveCanvas =  false;
        invalidate();
    }

    protected  boolean isPopinfoDisplay(){
        return false;
    }


    /**
     * Works out a minimum price step from raw integer prices when the name table gives none. unit
     * is the size of one unit in the last shown decimal: PriceRate 1000 with 2 decimals gives unit
     * 10. Each nonzero value contributes only its digit at that position, (Val / unit) % 10, and
     * the smallest nonzero digit wins. A digit of 1 cannot be beaten, so the loop stops there.
     * Example: 35240 and 35260 give digits 4 and 6, so step is 4, and 4 * 10 / 1000 = 0.04. If no
     * value yields a nonzero digit, step stays 10, which is 0.1 here.
     */
    protected  float getPriceMoveFromData(ArrayList<Integer> datas){
        PbStockRecord stockRecord = getStockRecord();
        if(stockRecord == null){
            return 0;
        }
        float priceMove = 0.0f;
        int priceDecimal = getPriceDecimal();
        // unit is PriceRate divided by 10 to the number of decimals, truncated: rate 100 with 2
        // decimals gives 1.
        int unit = (int) (stockRecord.PriceRate / Math.pow(10, priceDecimal));
        int step = 10;

        for(int index = 0;index<datas.size();index++) {
            int Val = Math.abs(datas.get(index));
            if (Val != 0) {
                // When unit is 0 (rate below 10 to the decimals), the raw last digit is used; step
                // * unit is then 0, so the result is 0.
                int iDivideVal = (0 == unit) ? (Val % 10) : ((Val / unit) % 10);
                if (0 != iDivideVal) {
                    step = (iDivideVal < step) ? iDivideVal : step;
                }
                if(step==1){
                    break;
                }
            }
        }
        step = step*unit;
        // Turns the step back into display units by the price rate.
        priceMove = step*1.0f/getPriceRate();

        return priceMove;
    }
    /**
     * Splits the client height among the main area and the sub areas after one label row per area
     * plus one. With height 600, a 20-pixel label row, 2 sub views and a main ratio of 3, each sub
     * area gets (600 - 60) / 5 = 108. With no sub views it returns 0.
     */
    protected int getSubViewHeight() {
        int spaceTwo = mFontH != 0 ? mFontH : PbViewTools.dip2px(getContext(), 10);
        if (!isShowSubIndexName())
            spaceTwo = 0;
        int bottom = 0;
        if (showSubViewNum >= 1) {
            bottom = (int) ((mClientRect.height() - (showSubViewNum + 1) * (spaceTwo))
                    / (PbFFConstants.getMainSubViewHeightRatio() + showSubViewNum * 1));
        }
        return bottom;
    }

    protected  boolean supportHoldingLine(){
        return true;
    }
    protected  boolean supportEntrustLine(){
        return true;
    }
    protected  boolean supportZSZYLine(){
        return true;
    }


    /**
     * Room above a sub area for its index name: font height plus 4dp, or 0 when names are hidden.
     */
    protected int getSpaceOfSub(){
        if (!isShowSubIndexName())
            return 0;
        return mFontH + PbViewTools.dip2px(getContext(), 4);
    }

    protected  boolean isShowBottomTime(){
        return true;
    }
    protected  boolean drawTJDPriceRect(){
        return  true;
    }
    protected  boolean isShowSubIndexName(){
        return true;
    }
    /**
     * Height reserved for the bottom time row, 0 when hidden.
     */
    protected  int getBottomTimeHeight(){
        if(isShowBottomTime()){
            return  mFontH;
        }
        return  0;
    }
    protected  boolean isPortrait(){
        return  true;
    }
    /**
     * Placeholder text; a subclass gives the real formatted price shown in the order label.
     */
    protected  String getFormattedDecimalPrice(String value){
        return  "--";
    }
    @Override
    public int getCycle() {
        return  0;
    };
}
