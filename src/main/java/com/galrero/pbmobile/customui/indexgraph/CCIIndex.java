/*
 * Computes the CCI line from K-line bars: each bar's typical price (high+low+close)/3 is compared
 * with its n-bar moving average and divided by 0.015 times its n-bar mean deviation, n being the
 * first user parameter. Values are scaled by 10000, and titles and axis labels here ignore the
 * stock's price rate and divide by a fixed 10000.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class CCIIndex extends BaseIndexImpl
{
    private static final int rateScale = 10000;
    /**
     * 获取指标数据集合
     *
     * @param count
     * @param data
     */
    @Override
    public double[][] getIndexData(int count, ArrayList<PbKLineRecord> data)
    {
        setRate(rateScale);

        long[] typPrice = new long[count];
        for (int i = 0; i < count; i++)
        {
            PbKLineRecord klnrd = data.get(i);
            // Integer division truncates, e.g. 101+99+101=301 gives 100.
            typPrice[i] = (klnrd.high + klnrd.low + klnrd.close) / 3;
        }

        double[] cciData = new double[count];
        long[] midPrice = new long[count];

        int n = PbSTD.StringToInt(bean.UserParams.get(0));
        // midPrice starts as a copy of typPrice because AVEDEV overwrites its input with the mean
        // deviation.
        System.arraycopy(typPrice, 0, midPrice, 0, count);
        double[] average = PbAnalyseFunc.MA2(typPrice, n);
        // AVEDEV fills midPrice in place
        PbAnalyseFunc.AVEDEV(midPrice, count, n);

        for (int i = 0; i < count; i++)
        {
            // Bars with zero deviation keep a CCI of 0, which also avoids dividing by zero.
            if (0!= midPrice[i])
            {
                // Multiplied by rateScale so formatString at rate 10000 shows the plain value,
                // e.g. typical 110, average 100, deviation 5 give 100000/0.075, about 1333333,
                // shown as 133.33.
                cciData[i] = (typPrice[i] - average[i]) * rateScale / (midPrice[i] * 0.015);
            }
        }

        return new double[][]{cciData};
    }


    /**
     * 获取指标tip
     *
     * @param index
     * @return
     */
   @Override
    public List<String> getTitles(double[][] data, int index, PbStockRecord recordstk)
   {
       {
           int decimal = getDecimal();
           int rate = 10000;

           return super.getTitles(data, index,
                   decimal,
                   rate);
       }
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
    public String[] getYCoordinates(double min, double max, PbStockRecord recordstk)
    {
        // Axis labels use whole numbers.
        int decimal = 0;
        int rate = 10000;

        return super.getYCoordinates(min, max, decimal, rate);
    }

    @Override
    public int[] getPeriodParams(int size)
    {
        int[] result = new int[size];

        if(bean == null || bean.UserParams == null || bean.UserParams.isEmpty())
            return result;

        if(size < 1) return result;

        // Only the first line reserves n-1 bars; the size check above keeps a zero-length array
        // from being written.
        result[0] =  PbSTD.StringToInt(bean.UserParams.get(0)) - 1;

        return result;
    }

    @Override
    String getIndexName()
    {
        return "CCI";
    }
}
