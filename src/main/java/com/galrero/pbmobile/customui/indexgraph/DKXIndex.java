/*
 * Computes DKX and its moving average from K-line bars. Each bar's weighted price
 * (3*close+low+open+high)/6 is averaged over the latest 20 bars with linear weights 20 down to 1,
 * and the second line is the m-bar average of that result, m being the first user parameter.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

public class DKXIndex extends BaseIndexImpl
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
        long[] close = IndexCaculator.getCloseArray(count, data);
        long[] low = IndexCaculator.getLowArray(count, data);
        long[] open = IndexCaculator.getOpenArray(count, data);
        long[] high = IndexCaculator.getHighArray(count, data);
        long[] mov = new long[count];

        for (int i = 0; i < count; i++)
        {
            mov[i] = (3 * close[i] + low[i] + open[i] + high[i]) / 6;
        }

        long[] movingAverage = new long[count];

        // The first 20 bars stay 0. For bar i the inner loop weights mov[i] by 20 down to
        // mov[i-18] by 2, then mov[i-19] is added with weight 1; the weights 1 to 20 sum to 210,
        // the divisor.
        for (int i = 20; i < count; i++)
        {
            for (int j = 20; j > 1; j--)
            {
                movingAverage[i] += j*mov[i - 20 + j];
            }

            movingAverage[i] += mov[i - 19];
            movingAverage[i] /= 210;
        }

        int m = PbSTD.StringToInt(bean.UserParams.get(0));
        double[] ma = PbAnalyseFunc.MA2(movingAverage, m);
        return new double[][]{IndexCaculator.changeLongToDouble(movingAverage)
                ,ma};
    }

    @Override
    public int[] getPeriodParams(int size)
    {
        int[] result = new int[size];
        if(bean == null || bean.UserParams == null) return result;

        if(size < 2) return result;

        // The DKX line reserves 20 bars and its average m-1 more, e.g. m=10 gives 20 and 29.
        result[0] = 20;
        result[1] = result[0] + PbSTD.StringToInt(bean.UserParams.get(0)) - 1;

        return result;
    }

    @Override
    String getIndexName()
    {
        return "DKX";
    }
}
