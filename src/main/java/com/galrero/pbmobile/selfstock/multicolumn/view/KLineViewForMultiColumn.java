/*
 * Draws a compact K-line chart inside a multi-column quote cell by wrapping a cut-down
 * PbFFKLineView subclass in a FrameLayout. The outer view holds the cycle, view type, record bean
 * and stock record. The inner KLine reads them lazily through the IPKlineData adapter built by
 * getKLineData, so setKLineData must supply a bean before the chart asks for records. updateData
 * stores the stock record, tells the chart the stock changed, and then has it reload. The inner
 * view uses one price panel split into four equal bands and shows the newest bars that fit. It
 * turns off sub-indexes, rules, price dividers, band extremes and order lines.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.klineview.IPKlineData;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineView;
import com.galrero.pbmobile.selfstock.multicolumn.data.KLineDataBean;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class KLineViewForMultiColumn extends FrameLayout {

    public static final String TAG = "KLineViewForMultiColumn";

    /**
     * Inset in pixels between the cell border and the plot, applied on both the left and right
     * sides in drawInit.
     */
    protected final int MARGIN_WITH_BORDER = 6;
    protected Context mContext;

    private KLine kLine;
    protected PbStockRecord mOptionData;

    /**
     * Returned to the chart as its cycle through the adapter from getKLineData.
     */
    protected int mCycle = 0;
    protected int mViewType = 1000;
    private KLineDataBean dataBean;

    public KLineViewForMultiColumn(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }


    /**
     * Only stores the values; nothing redraws until updateData or updateAllView is called.
     */
    public void setKLineData(int cycle, int viewType, KLineDataBean kLineDataBean) {
        mCycle = cycle;
        mViewType = viewType;
        dataBean = kLineDataBean;
    }

    private void initView(Context context) {
        kLine = new KLine(context);
        addView(kLine);
    }

    /**
     * The chart gets onStockChanged before updateData, so the reload runs after it has been told
     * about the new record.
     */
    public void updateData(PbStockRecord stockRecord) {
        mOptionData = stockRecord;
        updateStock();
        updateAllView();
    }

    public void updateAllView() {
        if (kLine != null) {
            kLine.updateData();
        }
    }

    public void updateStock() {
        if (kLine != null) {
            kLine.onStockChanged();
        }
    }


    public IPKlineData getKLineData() {
        // Each callback reads the outer fields when it is called, so later setKLineData and
        // updateData calls take effect without rebuilding the adapter. getKLineRecords
        // dereferences dataBean, so setKLineData must have run first.
        IPKlineData klineData = new IPKlineData() {

            @Override
            public ArrayList<PbKLineRecord> getKLineRecords() {
                return dataBean.kLineRecords;
            }

            @Override
            public int getIndexForm(int flID, int winNo, int windowIndex) {
                // Reports index form 0 for every formula, window and window index.
                return 0;
            }

            @Override
            public PbStockRecord getStockRecord() {
                return mOptionData;
            }

            @Override
            public int getCycle() {
                return mCycle;
            }

            @Override
            public String getDescription() {
                return null;
            }
        };
        return klineData;
    }


    public class KLine extends PbFFKLineView {

        public KLine(Context context) {
            // getKLineData belongs to the enclosing view, so the adapter reads the fields of the
            // KLineViewForMultiColumn that created this chart.
            super(context, getKLineData(),null);
        }

        @Override
        protected void initSubViewState() {
            // No sub panels, so the whole client area is the price panel.
            setSubViewNum(0);
        }

        @Override
        public float getItemWidth() {
            return PbFFConstants.getDefaultKlineWidth(getContext());
        }

        // 计算绘图区域，四等分
        @Override
        protected void drawInit(Rect rect) {
            // Example: a rect from (0,0) to (300,200) gives a plot from x 6 to 294, a band height
            // of 50 and a midline at y 100, since bottom minus two bands is the vertical centre.
            mStockPanelY = rect.top;
            mLineLeft = rect.left + MARGIN_WITH_BORDER;
            mLineRight = rect.right - MARGIN_WITH_BORDER;
            mLineTopY = rect.top;
            mLineBottomY = rect.bottom;
            mLineSpace = (mLineBottomY - mLineTopY) / 4.0;
            mLineMidY = (int) (mLineBottomY - mLineSpace * 2.0);
            // The draw limit is created on the first call only; later calls just update its
            // bounds.
            if (drawAR0 == null) {
                drawAR0 = new PbRenderView.PbDrawLimit(0);
            }
            drawAR0.top = mLineTopY;
            drawAR0.bottom = mLineBottomY;
            drawAR0.left = mLineLeft;
            drawAR0.right = mLineRight;
            drawAR0.midY = mLineMidY;
        }


        @Override
        protected boolean supportEntrustLine() {
            return false;
        }

        @Override
        protected boolean supportHoldingLine() {
            return false;
        }

        @Override
        protected boolean supportZSZYLine() {
            return false;
        }

        /**
         * 根据上一步计算出来的屏幕左Index和右Index,计算显示的条数
         */
        @Override
        public void getShowNum() {
            // 初始化
            int nSize = ipData.getKLineRecords().size();
            // With no records the method returns early, and the previous start and count are left
            // as they were.
            if (nSize <= 0)
                return;

            m_iScreenNum = getScreenNum();
            calculateXCordOffset(m_iScreenNum);

            if (m_iScreenNum <= 0)
                return;

            // The window is anchored to the newest bars. With 100 records and 40 slots, start is
            // 60 and 40 bars show. With 10 records and 40 slots, start would be -30, so it resets
            // to 0 and all 10 show.
            m_iStart = nSize - m_iScreenNum;
            if (m_iStart < 0 || nSize < m_iScreenNum) {
                m_iStart = 0;
            }

            m_iShowNum = nSize - m_iStart;
            if (m_iShowNum > m_iScreenNum) {
                m_iShowNum = m_iScreenNum;
            }

            // 保护，显示条数不超过数据长度
            if (m_iShowNum > nSize) {
                m_iShowNum = nSize;
            }

            // 保护
            if (m_iStart + m_iShowNum > nSize) {
                m_iStart = 0;
            }

            PbLog.d("PbINDEX", " LineNum:" + nSize + " ScreenNum:" + m_iScreenNum + " Start:" + m_iStart + " ShowNum:" + m_iShowNum);
        }


        @Override
        protected void drawBandHighLowPrice(Canvas canvas, ArrayList<PbKLineRecord> lineData, PbRenderView.PbDrawLimit drawLimit) {
            // 不显示波段的极大、极小值
        }


        @Override
        protected boolean drawMaxHighPrice(Canvas canvas, int m_iCurrent, boolean m_bIsBandMax, PbKLineRecord kl, int priceX, int priceY) {
            return false;
        }


        @Override
        protected boolean drawMinLowPrice(Canvas canvas, int m_iCurrent, boolean m_bIsBandMin, PbKLineRecord kl, int priceX, int priceY) {
            return false;
        }


        @Override
        protected void drawYPrice(Canvas canvas, PbRenderView.PbDrawLimit drawLimit, int viewType) {
            // 刻度字体大小
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(strokeWidthText);
            mPaint.setColor(PbFFConstants.getDividerPriceColor());
            mPaint.setTextSize(mFontSize);
            mPaint.setTextAlign(Paint.Align.LEFT);

            // 左侧刻度
            int spaceNum = (int) ((drawLimit.maxValue - drawLimit.minValue) / 2);
            // Three labels are drawn: the minimum near the bottom, minimum plus half the range at
            // two bands up (the midline), and the maximum at four bands up (the top edge).
            // spaceNum is half the range truncated to an int, so a minimum of 1000 and a maximum
            // of 1400 give labels 1000, 1200 and 1400.
            int locationY = (int) (mLineSpace * 2);
            // 小数位数、小数点位数
            int nNumDecimal = getPriceDecimal();
            int nRateDecimal = getPriceRate();
            // 小数点后位数修正确
            int iPrice = (int) drawLimit.minValue;
            iPrice = formatPriceByPriceMovement(iPrice);
            // The bottom label is raised by one font height; the middle and top labels are placed
            // at fixed band distances from the bottom.
            PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2,
                    (drawLimit.bottom - mFontH), iPrice, 1, iPrice, nNumDecimal, nRateDecimal, mPaint, true);
            iPrice = (int) (drawLimit.minValue + spaceNum);
            iPrice = formatPriceByPriceMovement(iPrice);
            PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2,
                    (drawLimit.bottom - locationY), iPrice, 1, iPrice, nNumDecimal, nRateDecimal, mPaint, true);
            iPrice = (int) drawLimit.maxValue;
            iPrice = formatPriceByPriceMovement(iPrice);
            PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2,
                    (drawLimit.bottom - locationY * 2), iPrice, 1, iPrice, nNumDecimal, nRateDecimal, mPaint, true);
        }

        @Override
        protected void drawPriceDivider(Canvas canvas) {
            // Price dividers, the sub-index area and the ruler are left undrawn, so only
            // drawBackground's grid marks the bands.
            return;
        }


        @Override
        protected void drawSubIndex(Canvas canvas) {
            return;
        }

        @Override
        protected void drawRule(Canvas canvas) {
            return;
        }


        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        // 绘制背景
        @Override
        protected void drawBackground(Canvas canvas) {
            // A solid border is drawn around the client rect, then dashed lines at one, two and
            // three bands below the top, matching drawInit's four bands. With a top of 0 and a
            // band height of 50, the dashes sit at y 50, 100 and 150.
            linePaint.setAntiAlias(true);
            linePaint.setColor(PbFFConstants.getBackgroundBorderColor());
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(strokeWidthBackgroundBorder);
            // The path effect is cleared because this method leaves a dash effect on linePaint at
            // its end; without the reset, the next border would be drawn dashed.
            linePaint.setPathEffect(null);
            linePaint.setShader(null);
            canvas.drawRect(mClientRect, linePaint);

            linePaint.setColor(PbFFConstants.getBackgroundBorderColor()); // 分割线的颜色
            linePaint.setStrokeWidth(strokeWidthDash);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(getCenterDashEffect());
            Path path = new Path();
            path.moveTo(mLineLeft, mLineMidY);
            path.lineTo(mLineRight, mLineMidY);
            path.moveTo(mLineLeft, (int) (mLineTopY + mLineSpace));
            path.lineTo(mLineRight, (int) (mLineTopY + mLineSpace));
            path.moveTo(mLineLeft, (int) (mLineTopY + mLineSpace * 3));
            path.lineTo(mLineRight, (int) (mLineTopY + mLineSpace * 3));
            canvas.drawPath(path, linePaint);
        }
    }
}
