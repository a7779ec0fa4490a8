/*
 * Shows a five-level order book: five sell rows and five buy rows, each with a label, a price view
 * and a volume view taken from the inflated layout. When inflation finishes, onFinishInflate runs
 * initView, which makes the view focusable and has initCtrls look up all thirty child views by id
 * into six parallel arrays. In those arrays index 0 holds level 1 and index 4 holds level 5.
 * Callers then pass a PbStockRecord to updateData, which stores it and has updateCtrls write
 * formatted text and theme colours from the record's HQRecord into the arrays.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class Pb_Ctrl_Trend_FivePrice extends LinearLayout
{
    public static final String TAG = Pb_Ctrl_Trend_FivePrice.class.getSimpleName();

    /**
     * Last record given to updateData, and the only data updateCtrls reads, so updateCtrls can be
     * called again to repaint the same record.
     */
    private PbStockRecord stockRecord;// 行情数据

    /**
     * These six arrays are filled by initCtrls with five entries each, where index i is the view
     * whose id ends in i+1; they stay null until inflation finishes, and updateCtrls indexes them
     * without checks.
     */
    private PbAutoScaleTextView[] sellPriceViews = null;
    private PbAutoScaleTextView[] sellVolumeViews = null;
    private PbAutoScaleTextView[] buyPriceViews = null;
    private PbAutoScaleTextView[] buyVolumeViews = null;
    private TextView[] sellLabels = null;
    private TextView[] buyLabels = null;
    protected Context mContext;

    public Pb_Ctrl_Trend_FivePrice(Context context)
    {
        super(context);
        mContext = context;
    }

    public Pb_Ctrl_Trend_FivePrice(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate()
    {
        // The child views looked up in initCtrls exist only once inflation is complete, so the
        // lookups run here rather than in the constructors.
        super.onFinishInflate();
        this.initView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    public void initView()
    {
        PbLog.i(TAG, "initView");
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.initCtrls();
    }

    public void initCtrls()
    {
        sellLabels = new TextView[]{
                (TextView) findViewById(R.id.maic1), (TextView) findViewById(R.id.maic2), (TextView) findViewById(R.id.maic3),
                (TextView) findViewById(R.id.maic4), (TextView) findViewById(R.id.maic5),};

        buyLabels = new TextView[]{
                (TextView) findViewById(R.id.maij1), (TextView) findViewById(R.id.maij2), (TextView) findViewById(R.id.maij3),
                (TextView) findViewById(R.id.maij4), (TextView) findViewById(R.id.maij5),};

        sellPriceViews = new PbAutoScaleTextView[]{
                (PbAutoScaleTextView) findViewById(R.id.maic1_price), (PbAutoScaleTextView) findViewById(R.id.maic2_price), (PbAutoScaleTextView) findViewById(R.id.maic3_price),
                (PbAutoScaleTextView) findViewById(R.id.maic4_price), (PbAutoScaleTextView) findViewById(R.id.maic5_price),};

        sellVolumeViews = new PbAutoScaleTextView[]{
                (PbAutoScaleTextView) findViewById(R.id.maic1_amount), (PbAutoScaleTextView) findViewById(R.id.maic2_amount), (PbAutoScaleTextView) findViewById(R.id.maic3_amount),
                (PbAutoScaleTextView) findViewById(R.id.maic4_amount), (PbAutoScaleTextView) findViewById(R.id.maic5_amount),};

        buyPriceViews = new PbAutoScaleTextView[]{
                (PbAutoScaleTextView) findViewById(R.id.maij1_price), (PbAutoScaleTextView) findViewById(R.id.maij2_price), (PbAutoScaleTextView) findViewById(R.id.maij3_price),
                (PbAutoScaleTextView) findViewById(R.id.maij4_price), (PbAutoScaleTextView) findViewById(R.id.maij5_price),};

        buyVolumeViews = new PbAutoScaleTextView[]{
                (PbAutoScaleTextView) findViewById(R.id.maij1_amount), (PbAutoScaleTextView) findViewById(R.id.maij2_amount), (PbAutoScaleTextView) findViewById(R.id.maij3_amount),
                (PbAutoScaleTextView) findViewById(R.id.maij4_amount), (PbAutoScaleTextView) findViewById(R.id.maij5_amount),};
    }

    /**
     * Replaces the stored record and repaints at once; a null record leaves every view as it was,
     * because updateCtrls returns early.
     */
    public void updateData(PbStockRecord quote)
    {
        stockRecord = quote;
        updateCtrls();
    }

    // 更新控件
    public void updateCtrls()
    {
        // A missing record or HQRecord only logs an error and changes no view.
        if (stockRecord == null || stockRecord.HQRecord == null)
        {
            PbLog.e(TAG, "updateCtrls--->mOptionData == null || mOptionData.HQRecord == null");
            return;
        }

        // 叫卖价
        String strText = new String();
        // Writes at most five sell levels: a longer array is cut at five, and a three-entry array
        // updates indexes 0 to 2 while levels 4 and 5 keep their earlier text. sellVolume is read
        // at the same index, so it needs at least as many entries as sellPrice.
        for (int i = 0; i < stockRecord.HQRecord.sellPrice.length && i < 5; i++)
        {
            // 价格
            if (stockRecord.HQRecord.sellPrice[i] < 0)
            {
                sellPriceViews[i].setText("----");
            }
            else
            {
                // PbViewTools turns the raw price into text using the record's PriceDecimal and
                // PriceRate.
                strText = PbViewTools.getStringByPrice(stockRecord.HQRecord.sellPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                sellPriceViews[i].setText(strText);
            }
            sellPriceViews[i].setTextColor(PbViewTools.getColor(stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.nLastClear));
            // 数量
            if (stockRecord.HQRecord.sellVolume[i] < 0)
            {
                sellVolumeViews[i].setText("----");
            }
            else
            {
                strText = PbViewTools.getStringByVolume(stockRecord.HQRecord.sellVolume[i], stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                sellVolumeViews[i].setText(strText);
            }
            sellVolumeViews[i].setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
            //序号
            sellLabels[i].setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            buyLabels[i].setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }

        // 叫买价
        for (int i = 0; i < stockRecord.HQRecord.buyPrice.length && i < 5; i++)
        {
            // 价格
            if (stockRecord.HQRecord.buyPrice[i] < 0)
            {
                buyPriceViews[i].setText("----");
            }
            else
            {
                strText = PbViewTools.getStringByPrice(stockRecord.HQRecord.buyPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                buyPriceViews[i].setText(strText);
            }
            buyPriceViews[i].setTextColor(PbViewTools.getColor(stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.nLastClear));
            // 数量
            if (stockRecord.HQRecord.buyVolume[i] < 0)
            {
                buyVolumeViews[i].setText("----");
            }
            else
            {
                strText = PbViewTools.getStringByVolume(stockRecord.HQRecord.buyVolume[i], stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                buyVolumeViews[i].setText(strText);
            }
            buyVolumeViews[i].setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        }
    }
}
