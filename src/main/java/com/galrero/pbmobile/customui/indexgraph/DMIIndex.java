/*
 * Computes the DMI directional movement lines from K-line records. It also gives the base class
 * the scale factor it uses for titles, axis labels and range. getIndexData builds the true range
 * and the plus/minus directional movement for each bar and sums them over the first user period.
 * From those sums it derives PDI and MDI as percentages of true range, then the ADX ratio, its
 * moving average ADXM and the ADXR line, and multiplies all four outputs by scale. getPeriodParams
 * reports how many leading bars each of the four outputs needs, in the same order as the returned
 * arrays.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/*
 * 动向指标 Index
 *
 */
public class DMIIndex extends BaseIndexImpl {


    /**
     * Every returned line is multiplied by this factor at the end of getIndexData. The title,
     * Y-axis and range methods pass the same value, so they match the data; for example, a PDI of
     * 25.5 is returned as 255000.
     */
    int scale = 10000;//指标值的放大倍数

    @Override
    public List<String> getTitles(double[][] data, int dot, PbStockRecord quote) {
        return super.getTitles(data, dot, getDecimal(), scale);
    }

    @Override
    public List<String> getFormatTitleStrings(double[][] data, int dot, PbStockRecord quote) {
        return super.getFormatTitleStrings(data, dot, getDecimal(), scale);
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord quote) {
        return super.getYCoordinates(maxValue, minValue, 0, scale);
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        // The upper bound is 100 percent times scale, that is 1,000,000, so it matches the scaled
        // PDI/MDI/ADX values.
        return new Pair<>(null, 1 * 100.0 * scale);
    }

    @Override
    public double[][] getIndexData(int dot, ArrayList<PbKLineRecord> kLineRecords) {
        setRate(scale);
        // 计算DMI指标
        int [] params = getUserParams();
        if(params == null || params.length < 1)
        {
            return new double[][]{};
        }
        // params[0] is the window N used to sum TR and the directional movement, and params[1] is
        // the averaging window applied to ADX.
        int PERIOD = params[0];
        int MA_PERIOD = params[1];

        double[] TR1 = new double[dot];
        int[] HD = new int[dot];
        int[] LD = new int[dot];
        double[] PDM = new double[dot];
        double[] MDM = new double[dot];
        double[] PDI = new double[dot];
        double[] MDI = new double[dot];
        double[] ADX = new double[dot];
        double[] ADXR = new double[dot];
        // Index 0 has no previous bar, so TR1[0] stays 0. Any bar whose own or previous record is
        // null also gets 0.
        for (int i=1; i<dot; i++) {
            PbKLineRecord currdata = kLineRecords.get(i);
            if(currdata == null || kLineRecords.get(i - 1) == null) {
                TR1[i] = 0;
                continue;
            }

            int currHigh = currdata.high;
            int currLow = currdata.low;
            PbKLineRecord lastData = kLineRecords.get(i - 1);
            // The true range is the widest of three distances. With high 110, low 100 and previous
            // close 95 it is max(10, 15, 5) = 15.
            int lastClose = lastData.close;
            // 计算真实波幅TR = SUM(MAX(MAX(高-低),ABS(高-前收)，ABS(低-前收)),N)。
            TR1[i] = Math.max(
                        Math.max( currHigh - currLow, Math.abs(currHigh - lastClose) ),
                        Math.abs(currLow - lastClose) );

        }
        // TR holds the rolling PERIOD-bar sums of TR1 computed by PbAnalyseFunc.SUM, and it is the
        // denominator for PDI and MDI below.
        double[] TR = PbAnalyseFunc.SUM(TR1, dot, PERIOD);

        // 求出+DM，-DM
        // HD 代表今日最高与昨日最高差
        // LD 代表今日最低与昨日最低差 低位
        // 若HD>0 ,HD>LD,则+DM=HD ； 否则+DM=0。
        // 若LD>0 ,LD>HD,则-DM=LD ； 否则-DM=0。
        for (int i=1; i<dot; i++) {
            PbKLineRecord currdata = kLineRecords.get(i);
            if(currdata == null || kLineRecords.get(i - 1) == null) {
                HD[i] = 0;
                LD[i] = 0;
                continue;
            }

            int currHigh = currdata.high;
            int currLow = currdata.low;
            PbKLineRecord lastData = kLineRecords.get(i - 1);
            // HD is how far today's high rose above yesterday's high, and LD is how far today's
            // low fell below yesterday's low. Each is positive when the range extends in that
            // direction.
            HD[i] = currHigh - lastData.high;
            LD[i] = lastData.low - currLow;

        }


        for (int i=0; i<dot; i++) {
            // Only the larger positive move counts. HD 8 with LD 3 gives PDM 8 and MDM 0, and
            // equal HD and LD give 0 to both.
            if(HD[i] > LD[i] && HD[i] > 0) {
                PDM[i] = HD[i];
            }else{
                PDM[i] = 0;
            }
        }
        double [] DMPlus = PbAnalyseFunc.SUM(PDM, dot,PERIOD);

        for (int i=0; i<dot; i++) {
            if ((LD[i] > HD[i]) && (LD[i] > 0)) {
                MDM[i] = LD[i];
            } else{
                MDM[i] = 0;
            }
        }
        double [] DMMinus = PbAnalyseFunc.SUM(MDM, dot,PERIOD);

        for (int i=0; i<dot; i++) {
            // A zero true-range sum would divide by zero, so the line is set to 0 instead.
            // Otherwise DMPlus 30 over TR 120 gives PDI 25.
            if(TR[i] == 0) {
                PDI[i] = 0;
            }else{
                PDI[i] = DMPlus[i] * 100 / TR[i];
            }
        }
        for (int i=0; i<dot; i++) {
            if(TR[i] == 0) {
                MDI[i] = 0;
            }else{
                MDI[i] = DMMinus[i] * 100 / TR[i];
            }
        }

        // Entries before PERIOD stay 0. With PDI 25 and MDI 15 the value is 10 / 40 * 100 = 25.
        for (int i=PERIOD; i<dot; i++) {
            if((MDI[i]+PDI[i]) == 0) {
                ADX[i] = 0;
            }else{
                ADX[i] = Math.abs(MDI[i]-PDI[i])/(PDI[i]+MDI[i])*100;
            }
        }

        // ADXM is the MA_PERIOD average of the ADX ratio, and it is the third line returned.
        double[] ADXM = PbAnalyseFunc.MA2(ADX, MA_PERIOD);
        // ADXR averages ADXM now and ADXM MA_PERIOD bars earlier. The start index
        // PERIOD+2*MA_PERIOD-1 keeps i-MA_PERIOD at or after ADXM's first filled bar; with 14 and
        // 6 it starts at bar 25.
        for (int i=PERIOD + MA_PERIOD * 2 - 1; i<dot; i++) {
            ADXR[i] = (ADXM[i] + ADXM[i- MA_PERIOD]) / 2;
        }

        // Scaling happens only after every ratio is computed, so the percentages above are not
        // inflated. TR, DMPlus and DMMinus are not returned and stay unscaled.
        for (int i=0; i<dot; i++) {
            PDI[i] *= scale;
            MDI[i] *= scale;
            ADXM[i] *= scale;
            ADXR[i] *= scale;
        }

        // This order (PDI, MDI, ADXM, ADXR) matches the order of getPeriodParams entries.
        double[][] out = new double[][]{PDI, MDI, ADXM, ADXR};

        return  out;
    }

    @Override
    String getIndexName() {
        return IDS.DMI;
    }

    @Override
    public int[] getPeriodParams(int len) {
        // Each entry is the bar from which the matching output is meaningful. With params 14 and
        // 6, len 4 gives 14, 14, 19, 25; missing parameters leave every entry at 0.
        int [] out = new int[len];
        int [] params = getUserParams();
        if (params == null || params.length < 2)
            return out;
        int PERIOD = params[0];
        int MA_PERIOD = params[1];
        out[0] = PERIOD;
        out[1] = PERIOD;
        if(len >=3)
            out[2] = PERIOD+MA_PERIOD-1;
        if(len >=4)
            out[3] = PERIOD+MA_PERIOD*2-1;
        return out;
    }
}
