/*
 * Computes DMA as the gap between the m1-bar and m2-bar moving averages of closes, plus an n-bar
 * average of that gap, from three user parameters m1, m2 and n. getPeriodParams reports the
 * matching warm-up lengths. Because the values stay in price units, titles use the bean's decimals
 * with the stock's own price rate.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * 平均差
 */
public class DMAIndex extends BaseIndexImpl
{
    /**
     * 获取指标数据集合
     *
     * @param count
     * @param data
     */
    @Override
    public double[][] getIndexData(int count, ArrayList<PbKLineRecord> data)
    {
        // Fewer than three parameters gives no lines.
        if (null == bean
                || null == bean.UserParams
                || bean.UserParams.size() < 3
        )
        {
            return new double[0][];
        }

        int m1 = PbSTD.StringToInt(bean.UserParams.get(0));
        int m2 = PbSTD.StringToInt(bean.UserParams.get(1));
        int n = PbSTD.StringToInt(bean.UserParams.get(2));

        long[] close = IndexCaculator.getCloseArray(count, data);

        double[] ddd = new double[count];

        double[] dma = PbAnalyseFunc.MA2(close, m1);
        double[] ama = PbAnalyseFunc.MA2(close, m2);

        // Bars before the longer average is ready keep a DMA of 0, e.g. m1=5, m2=20 start at bar
        // 19.
        int start = Math.max(Math.max(m2, m1) - 1, 0);

        for (int i = start; i < count; i++)
        {
            ddd[i] = dma[i]- ama[i];
        }

        // The average runs over ddd including its leading zeros.
        double[] ma2 = PbAnalyseFunc.MA2(ddd, n);

        return new double[][]{ddd, ma2};
    }

    /**
     *  返回指标预留有效数据
     *
     * @param size 指标返回个数,包括时间
     * @return
     */
    @Override
    public int[] getPeriodParams(int size)
    {
        int[] result = new int[size];
        if (null == bean
                || null == bean.UserParams
                || bean.UserParams.size() < 3
        )
            return result;

        int m1 = PbSTD.StringToInt(bean.UserParams.get(0));
        int m2 = PbSTD.StringToInt(bean.UserParams.get(1));
        int n = PbSTD.StringToInt(bean.UserParams.get(2));

        // Warm-up of each line, e.g. m1=10, m2=50, n=10 give 49 and 58.
        result[0] = Math.max(m1, m2) - 1;

        if(size >= 2) result[1] = Math.max(m1, m2) + n - 2;
        return result;
    }

    /**
     * 获取指标详情
     *
     * @param index
     * @return
     */
   @Override
   public List<String> getTitles(double[][] data, int index, PbStockRecord recordstk)
    {
        int decimal = getDecimal();
        // The stock's PriceRate is kept because DMA is in raw price units; only the decimals come
        // from the bean.
        int rate = recordstk.PriceRate;

        return super.getTitles(data, index,
                decimal,
                rate);
    }

    @Override
    public List<String> getFormatTitleStrings(double[][] data, int index, PbStockRecord recordstk)
    {
        int decimal = getDecimal();
        int rate = recordstk.PriceRate;
        return getFormatTitleStrings(data, index,
                decimal,
                rate);
    }

    @Override
    String getIndexName()
    {
        return "DMA";
    }
}
