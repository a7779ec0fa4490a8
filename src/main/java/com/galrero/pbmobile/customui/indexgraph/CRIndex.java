/*
 * Computes the CR line and its shifted moving averages from K-line bars. Each bar's rise of the
 * high above, and drop of the low below, the previous bar's (high+low+close)/3 midpoint are summed
 * over m bars, m being the first user parameter, and CR is their ratio times 100, scaled by 10000.
 * Each further user parameter p adds a line: the p-bar average of CR shifted right by p/2.5+1
 * bars. getPeriodParams reports matching warm-up lengths, and titles and axis labels use a fixed
 * rate of 10000.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class CRIndex extends BaseIndexImpl
{
    private static final int rateScale = 10000;

    /**
     * 获取指标数据集合
     *
     * @param count
     * @param data
     * @return
     */
    @Override
    public double[][] getIndexData(int count, ArrayList<PbKLineRecord> data)
    {
        setRate(rateScale);
        int[] userParams = getUserParams();
        // No parameters, which includes overlay mode where getUserParams is empty, gives no lines.
        if(userParams == null || userParams.length < 1) return new double[0][];
        int m = userParams[0];

        long[] high = IndexCaculator.getHighArray(count, data);
        long[] low = IndexCaculator.getLowArray(count, data);
        long[] close = IndexCaculator.getCloseArray(count, data);
        long[] midPrice = new long[count];

        for (int i = 0; i < count; i++)
        {
            midPrice[i] = (high[i] + low[i] + close[i]) / 3;
        }

        long[] temp1 = new long[count];
        long[] temp2 = new long[count];

        // Bar 0 has no previous midpoint, so its terms stay 0.
        for (int i = 1; i < count; i++)
        {
            temp1[i] = Math.max(0, high[i] - midPrice[i - 1]);
            temp2[i] = Math.max(0, midPrice[i - 1] - low[i]);
        }

        long[] sumTemp1 = PbAnalyseFunc.SUM(temp1, count, m);
        long[] sumTemp2 = PbAnalyseFunc.SUM(temp2, count, m);
        double[] cr = new double[count];
        // The first m bars keep 0, as do bars whose drop sum is 0.
        for (int i = m; i < count; i++)
        {
            if (sumTemp2[i] != 0)
                cr[i] = sumTemp1[i]* 100.0 * rateScale / sumTemp2[i];
        }

        double[][] results = new double[userParams.length][];
        results[0] = cr;
        for(int i = 1; i < userParams.length; i++)
        {
            int p = userParams[i];
            double[] movingAverage = PbAnalyseFunc.MA2(cr, p);
            double[] cre = new double[count];
            // The shift is truncated to int, e.g. p=10 gives 10/2.5+1 = 5, so cre[j] =
            // movingAverage[j-5] and the first 5 bars stay 0.
            int move = (int)(p/2.5+1);
            for (int j = move; j < count; j++)
            {
                cre[j] = movingAverage[j - move];
            }

            results[i] = cre;
        }

        return results;
    }


    /**
     * 获取指标tip详情
     *
     * @param index
     * @return
     */
    @Override
   public List<String> getTitles(double[][] data, int index, PbStockRecord recordstk)
    {
        int decimal = getDecimal();
        int rate = 10000;

        return super.getTitles(data, index,
                decimal,
                rate);
    }

    @Override
    public List<String> getFormatTitleStrings(double[][] data, int index, PbStockRecord recordstk)
    {
        int decimal = getDecimal();
        int rate = 10000;
        return getFormatTitleStrings(data, index,
                decimal,
                rate);
    }

    /**
     * 获取指标Y坐标刻度区间
     *
     * @return
     */
    @Override
    protected String[] getYCoordinates(double min, double max, int decimal, int rate)
    {
        // The passed decimal and rate are replaced, so labels are whole numbers at rate 10000; the
        // PbStockRecord overload in the base delegates here, so it is affected too.
        decimal = 0;
        rate = 10000;

        return super.getYCoordinates(min, max, decimal, rate);
    }

    @Override
    public int[] getPeriodParams(int size)
    {
        int[] result = new int[size];
        if(bean == null || bean.UserParams == null || bean.UserParams.size() < 1) return result;

        int m =  PbSTD.StringToInt(bean.UserParams.get(0));
        result[0] = m;
        for(int i = 1; i < size; i++)
        {
            if(i < bean.UserParams.size())
            {
                int p = PbSTD.StringToInt(bean.UserParams.get(i));
                // Warm-up for each average line is m + p + p/2.5 truncated, e.g. m=26, p=10 gives
                // 40; lines with no matching parameter stay 0.
                result[i] = (int)(m +p + (p/2.5));
            }

        }

        return result;
    }

    @Override
    String getIndexName()
    {
        return "CR";
    }
}
