/*
 * Draws an option's intraday trend chart with the underlying stock's price curve overlaid on the
 * inherited option curve. dataInit collects the underlying's records from targetData into
 * stockTrends and derives mYScales_Stock from how far its prices stray from last close.
 * calculateXScale picks nightStartIndex, the first record to plot. drawTrendLine then draws the
 * option curve, a two-entry legend in the title band and the stock path using that scale and start
 * index. dataInit and calculateXScale must have run before drawing, since a scale of 0 flattens
 * the stock curve onto the middle line.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbFFTrendViewForQQ extends PbFFTrendView
{
    //标的价格振幅的一半
    int priceOffset;
    //标的价格与涨跌幅的Y轴比例
    protected double mYScales_Stock = 0;
    //夜市走势线数
    int nightLineNum = 0;
    //夜市绘图的起点下标
    int nightStartIndex = 0;
    //标的价格路径
    Path stockPath = new Path();
    //标的走势数据
    ArrayList<PbTrendRecord> stockTrends;
    /**
     * Separate paint for the legend circles, so they do not pick up the dash effect, text size or
     * alignment left on mPaint.
     */
    Paint tempPaint = new Paint();
    
    public PbFFTrendViewForQQ(Context context, IPTrendData data, IPTrendData targetData)
    {
        super(context, data);
        // The underlying's data is kept in targetData; stockTrends stays empty until dataInit
        // collects it.
        this.targetData = targetData;
        stockTrends = new ArrayList<>();
    }

    /**
     * 画走势线路径
     */
    @Override
    protected void drawTrendLine(Canvas canvas, ArrayList<PbTrendRecord> trends)
    {
        // The base curve is drawn first so that the stock path and legend are painted over it.
        super.drawTrendLine(canvas, trends);
        //标的路径题目
        drawStockTitle(canvas);
        //标的路径
        if (trends != null && trends.size() > 0)
        {
            // drawStockPath returns on its own if stockTrends is empty, so only the option records
            // are checked here.
            drawStockPath(canvas, nightStartIndex, stockTrends);
        }
    }

    @Override
    protected void calculateXScale()
    {
        super.calculateXScale();
        if (targetData != null)
        {
            // The night line count comes from the underlying's stock record, not the option's.
            nightLineNum = calculateNightLineNum(targetData.getStockRecord());
        }
        // Reset on every call so that multi-day charts, and night modes other than 1, always start
        // plotting from the first record.
        nightStartIndex = 0;
        //夜市绘图的起点
        if (getTrendLinesDays() == 1)
        {
            int nightModeType = ipEvent.getNightMode();
            if (nightModeType == 2)
            {

            } else if (nightModeType == 1)
            {
                // Mode 1 starts the stock path at index nightLineNum, leaving the first
                // nightLineNum records undrawn; mode 2 keeps 0.
                nightStartIndex = nightLineNum;
            }
        }
    }

    @Override
    protected void dataInit()
    {
        super.dataInit();
        if (targetData != null)
        {
            stockTrends = collectTrends(targetData);
        }
        // Called even without targetData; it then returns early and the previous scale stays in
        // place.
        getBiaodiPriceOffset(stockTrends);
    }

    @Override
    protected int getTitleMargin()
    {
        // Leaves room for one text row plus 2dp, which drawStockTitle fills with the legend
        // between y 0 and mFontH.
        return mFontH + PbViewTools.dip2px(getContext(), 2);
    }

    @Override
    public void clearCache()
    {
        super.clearCache();
        stockTrends.clear();
    }

    /**
     * 画涨跌分割线
     */
    @Override
    protected void drawBaseLine(Canvas canvas)
    {
        super.drawBaseLine(canvas);
        //走势分割线
        PathEffect dash = getTrendBaseLineEffect();
        // The dash effect stays on mPaint after this method returns.
        mPaint.setPathEffect(dash);
        Path aPath = new Path();
        mPaint.setColor(PbFFConstants.getBaseLineColor());

        //绘制顶线
        aPath.moveTo(mLineLeft, mLineTopY);
        aPath.lineTo(mLineRight, mLineTopY);
        canvas.drawPath(aPath, mPaint);
    }
    
    /**
     * Finds the largest distance from last close among the session high, the session low and every
     * non-zero trend price, then sets the scale so that this distance fills the half height from
     * mid to bottom. Example: last close 1000, high 1050, low 980 and trends inside that range
     * give max 50 and min 20, so the amplitude is 50; with 100 px between mid and bottom, the
     * scale is 2 px per price unit and priceOffset is 25.
     */
    protected void getBiaodiPriceOffset(ArrayList<PbTrendRecord> records)
    {
        if (targetData == null)
        {
            return;
        }
        PbStockRecord stockRecord = targetData.getStockRecord();
        if (stockRecord == null || stockRecord.HQRecord == null)
        {
            return;
        }
        if (records == null)
        {
            return;
        }
        int nDataNum = records.size();
        if (nDataNum <= 0)
        {
            return;
        }
        // A high or low of 0 is treated as missing and falls back to last close, which adds no
        // distance.
        int newMax = stockRecord.HQRecord.nHighPrice != 0? stockRecord.HQRecord.nHighPrice : stockRecord.HQRecord.getnLastClose();
        int newMin = stockRecord.HQRecord.nLowPrice != 0? stockRecord.HQRecord.nLowPrice : stockRecord.HQRecord.getnLastClose();
        for (int i = 0; i < nDataNum; i++)
        {
            PbTrendRecord trend = records.get(i);
            int nPrice = trend.now;
            if (nPrice != 0)
            {
                newMax = Math.max(nPrice, newMax);
                newMin = Math.min(nPrice, newMin);
            }
        }
        // Either bound is turned into an absolute distance from last close; a bound still at 0
        // stays 0.
        if (newMax > 0)
        {
            newMax -= stockRecord.HQRecord.getnLastClose();
            if (newMax < 0)
            {
                newMax = -newMax;
            }
        }

        if (newMin > 0)
        {
            newMin = stockRecord.HQRecord.getnLastClose() - newMin;
            if (newMin < 0)
            {
                newMin = -newMin;
            }
        }
        int priceAmplitudeLimit = Math.max(newMin, newMax);
        if (priceAmplitudeLimit == 0)
        {
            // With no movement at all, the fallback depends on the price decimals. Example:
            // PriceDecimal 2 picks 100, so the amplitude is 400; values outside 0–4 keep 0 and are
            // raised to 2 below.
            int[] priceAmplitudeLimits = new int[]{10000,1000,100,10,1};
            if (stockRecord.PriceDecimal >= 0 && stockRecord.PriceDecimal < 5)
            {
                priceAmplitudeLimit = priceAmplitudeLimits[stockRecord.PriceDecimal] * 4;
            }
        }
        if (priceAmplitudeLimit < 2)//最小振幅为2
        {
            priceAmplitudeLimit = 2;
        }
        if (priceAmplitudeLimit > 0)
        {
            // Once the floor of 2 has been applied, the amplitude is always positive here, so the
            // division is defined.
            mYScales_Stock = (double)(mLineBottomY - mLineMidY) / (double)priceAmplitudeLimit;
        }
        priceOffset = priceAmplitudeLimit/2;
    }
    
    protected void drawStockTitle(Canvas canvas)
    {
        // Layout runs left to right: 5dp margin, a 3dp-radius circle, 5dp gap and the option
        // label, then 10dp, the second circle and the stock label. Circles sit at mFontH/2,
        // centred in the title band.
        int marginWidth = PbViewTools.dip2px(getContext(), 5);
        int radius = PbViewTools.dip2px(getContext(), 3);
        int startX = mLineLeft + marginWidth + radius;
        //期权圆
        tempPaint.setAntiAlias(true);
        tempPaint.setColor(PbThemeManager.getInstance().getColorById("c_25_1"));
        canvas.drawCircle(startX, mFontH/2, radius, tempPaint);
        //期权题目
        mPaint.setTextSize(mFontSize);
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        mPaint.setStrokeWidth(strokeWidthText);
        mPaint.setTextAlign(Paint.Align.CENTER);
        startX += marginWidth;
        String title = "期权走势";
        float width = mPaint.measureText(title);
        // With CENTER alignment, the text is centred in the box from startX to startX+width, which
        // is exactly its measured width.
        PbViewTools.DrawText(canvas, title, startX, (int)(startX+width), 0, mFontH, mPaint);
        startX = (int)(startX + width);
        
        //标的圆
        startX += marginWidth*2;
        startX += radius;
        tempPaint.setAntiAlias(true);
        tempPaint.setColor(PbThemeManager.getInstance().getColorById("c_25_18"));
        canvas.drawCircle(startX, mFontH/2, radius, tempPaint);
        //标的题目
        startX += marginWidth;
        title = "正股走势";
        width = mPaint.measureText(title);
        PbViewTools.DrawText(canvas, title, startX, (int)(startX+width), 0, mFontH, mPaint);
    }
    
    /**
     * 画标的物走势线
     */
    protected void drawStockPath(Canvas canvas, int startIndex, ArrayList<PbTrendRecord> trends)
    {
        if (targetData == null)
        {
            return;
        }
        PbStockRecord stockRecord = targetData.getStockRecord();
        if (stockRecord == null || stockRecord.HQRecord == null)
        {
            return;
        }
        if (trends == null)
        {
            return;
        }
        int nDataNum = trends.size();
        if (nDataNum <= 0)
        {
            PbLog.e(TAG, "mStockDataNum <= 0");
            return;
        }
        double nStartX = mLineLeft;
        double nStartY = 0;
        int nBasePrice = 0;
        int nPrice = 0;

        stockPath.reset();
        nBasePrice = stockRecord.HQRecord.getnLastClose();
        // Seeding with last close means leading zero prices plot on the middle line.
        nPrice = nBasePrice;

        for (int i = startIndex; i < nDataNum; i++)
        {
            PbTrendRecord trend = trends.get(i);
            if (trend == null)
            {
                // Null records are skipped before X advances, so they take no horizontal space.
                continue;
            }
            //价格为0时沿用上一个价格
            if (trend.now != 0)
            {
                nPrice = trend.now;
            }
            nStartY = mLineMidY - (nPrice - nBasePrice) * mYScales_Stock;
            if (nStartY > mLineBottomY)
            {
                nStartY = mLineBottomY;
            }
            if (nStartY < mLineTopY)
            {
                nStartY = mLineTopY;
            }
            if (i == startIndex)
            {
                stockPath.moveTo((float) nStartX, (float) nStartY);
            } else
            {
                nStartX += mXScales;
                if (nStartX > mLineRight)
                {
                    // Stops when the next point would lie past the right edge; points up to that
                    // edge are kept.
                    break;
                }
                stockPath.lineTo((float) nStartX, (float) nStartY);
            }
        }
        linePaint.setAntiAlias(true);
        // Clears any dash effect a previous user left on linePaint, so the stock curve is solid.
        linePaint.setPathEffect(null);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeTrendWidthCurve);
        linePaint.setColor(PbFFConstants.getStockTrendCurveColor());
        canvas.drawPath(stockPath, linePaint);
    }

}
