/*
 * Computes DDI, a smoothed DDI and a moving average of the smoothed line from the highs and lows
 * of K-line bars, using four user parameters n1, n2, m1 and m2. Each bar's range is the larger
 * absolute change in high or in low, counted as upward movement when high+low rose and downward
 * when it fell. Over n1 bars the up and down sums become shares of 10000 and DDI is their
 * difference, so it lies between -10000 and 10000, matching getRangeValue. Titles use a fixed rate
 * of 10000 and a zero line is drawn.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

public class DDIIndex extends BaseIndexImpl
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
        // Fewer than four parameters gives no lines.
        if (bean.UserParams == null ||  bean.UserParams.size() < 4)
        {
            return new double[0][];
        }

        long[] HIGH = IndexCaculator.getHighArray(count, data);
        long[] LOW = IndexCaculator.getLowArray(count, data);
        long[] TR = new long[count];

        // Bar 0 has no previous bar, so its range stays 0.
        for (int i = 1; i < count; i++)
        {
            TR[i] = Math.max(Math.abs(HIGH[i] - HIGH[i - 1])
                    ,Math.abs(LOW[i] - LOW[i - 1]));
        }

        long[] DMZ = new long[count];
        long[] DMF = new long[count];

        for (int i = 1; i < count; i++)
        {
            // When high+low is unchanged both DMZ and DMF are 0, since one test uses <= and the
            // other <.
            if (HIGH[i] + LOW[i] <= HIGH[i - 1] + LOW[i - 1])
            {
                DMZ[i] = 0;
            }
            else
            {
                DMZ[i] = TR[i];
            }

            if (HIGH[i] + LOW[i] < HIGH[i - 1] + LOW[i - 1])
            {
                DMF[i] = TR[i];
            }
            else
            {
                DMF[i] = 0;
            }
        }

        int n1 = PbSTD.StringToInt(bean.UserParams.get(0));
        int n2 = PbSTD.StringToInt(bean.UserParams.get(1));
        int m1 = PbSTD.StringToInt(bean.UserParams.get(2));
        int m2 = PbSTD.StringToInt(bean.UserParams.get(3));

        long[] SUM1 = PbAnalyseFunc.SUM(DMZ, count, n1);
        long[] SUM2 = PbAnalyseFunc.SUM(DMF, count, n1);

        long[] DMZ1 = new long[count];
        long[] DMF1 = new long[count];
        long[] DDI = new long[count];

        // The first n1 bars keep 0, and bars where both sums are 0 also stay 0, which avoids
        // dividing by zero.
        for (int i = n1; i < count; i++)
        {
            if (SUM1[i] + SUM2[i] != 0)
            {
                // Integer shares of 10000, e.g. SUM1=300 and SUM2=100 give 7500 and 2500, so DDI
                // is 5000, shown as 0.5.
                DMZ1[i] = SUM1[i] * rateScale / (SUM1[i] + SUM2[i]);
                DMF1[i] = SUM2[i] * rateScale / (SUM1[i] + SUM2[i]);
                DDI[i] = DMZ1[i] - DMF1[i];
            }
        }

        long[] DDIAD = new long[count];
        // DDIAD starts as a copy because SMA rewrites its array in place, and DDI must stay
        // unchanged as the first line.
        System.arraycopy(DDI, 0, DDIAD, 0, count);

        // SMA smooths DDIAD in place
        PbAnalyseFunc.SMA(DDIAD, count, n2, m1);
        // The average line is taken over the smoothed DDIAD values, not the raw DDI.
        double[] ma = PbAnalyseFunc.MA2(DDIAD, m2);

        return new double[][]{IndexCaculator.changeLongToDouble(DDI)
                ,IndexCaculator.changeLongToDouble(DDIAD)
                ,ma
        };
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
    public String[] getYCoordinates(double min, double max, PbStockRecord recordstk)
    {
        // Axis labels show one decimal place.
        int decimal = 1;
        int rate = 10000;

        return super.getYCoordinates(min, max, decimal, rate);
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue()
    {
        // Fixed Y range -10000 to 10000 in raw units, which is -1 to 1 after dividing by
        // rateScale.
        return new Pair<>(new Pair<>(-10000.0, (double)rateScale), 0.0);
    }

    @Override
    public int[] getPeriodParams(int size)
    {
        int[] result = new int[size];
        if(bean == null || bean.UserParams.size() < 4) return result;
        int n1 = PbSTD.StringToInt(bean.UserParams.get(0));
        int m1 = PbSTD.StringToInt(bean.UserParams.get(2));
        int m2 = PbSTD.StringToInt(bean.UserParams.get(3));

        // Warm-ups chain from n1, e.g. n1=13, m1=1, m2=5 give 13, 13 and 17; n2 is not used.
        result[0] = n1;
        result[1] = result[0] + m1 -1;
        result[2] = result[1] + m2 -1;

        return result;
    }

    @Override
    String getIndexName()
    {
        return "DDI";
    }

    @Override
    public boolean drawZeroLine()
    {
        // DDI is signed, so a zero line is requested.
        return true;
    }
}
