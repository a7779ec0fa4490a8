/*
 * Computes a fixed-parameter GGCP signal set from K-line records. It returns three step lines that
 * sit at 50 and jump to 80 when their buy condition holds, plus the smoothed RSV2 and RSV2 lagged
 * by one bar. getIndexData derives 120-, 5- and 10-bar moving averages of the close and a 10-bar
 * RSV smoothed over 3 bars. It also fills the colors field with a red or green code for each bar.
 * getDescription returns that field, so it reflects the most recent getIndexData call. Titles show
 * truncated whole numbers, and the value range is fixed at 0 to 100.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.text.TextUtils;
import android.util.Pair;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/*
 * GGCP 指标 Index
 *
 */
public class GGCPIndex extends BaseIndexImpl {
    /**
     * Colour codes stored per bar in colors; isRed and isGreen test values against them.
     */
    static int redColor = 0;
    static int greenColor = 1;
    /**
     * Rebuilt on each getIndexData call and null until the first call.
     */
    int[] colors;

    @Override
    public double[][] getIndexData(int dot, ArrayList<PbKLineRecord> kLineRecords) {
        // Values are plotted at their natural size, with no scale factor as in DMIIndex.
        setRate(1);
        // GGCP 指标
        // RSV:=(CLOSE-(LLV(LOW,10)))/((HHV(HIGH,10))-(LLV(LOW,10)))*100;
        // RSV1:=MA(RSV,3);

        long[] C = new long[dot];
        // Every record from 0 to dot-1 is dereferenced directly here, so a null entry would throw.
        for (int i=0; i<dot; i++)
            C[i] = kLineRecords.get(i).close;

        long[] H = new long[dot];
        for (int i=0; i<dot; i++)
            H[i] = kLineRecords.get(i).high;

        long[] L = new long[dot];
        for (int i=0; i<dot; i++)
            L[i] = kLineRecords.get(i).low;

        colors = new int[dot];

        double[] EMA120 = PbAnalyseFunc.MA2(C, 120);
        double[] EMA5 = PbAnalyseFunc.MA2(C, 5);
        double[] EMA10 = PbAnalyseFunc.MA2(C, 10);

        // a2 is the relative distance of the 5-bar average from the 120-bar average. For example,
        // 95 against 100 gives -0.05.
        double[] a2 = new double[dot];
        for (int i=0; i<dot; i++) {
            // Bars where the 120-bar average is 0 keep a2 at 0 instead of dividing by zero.
            if(EMA120[i] == 0) continue;
            a2[i] = (EMA5[i]-EMA120[i])/EMA120[i];
        }

        double[] LN = PbAnalyseFunc.LLV2(L, 10);
        double[] HN = PbAnalyseFunc.HHV2(H, 10);

        double[] RSV = new double[dot];//(CLOSE-(LLV(LOW,10)))/((HHV(HIGH,10))-(LLV(LOW,10)))*100;
        for (int i=0; i<dot; i++) {
            // A flat 10-bar range leaves RSV at 0. Otherwise close 105, low 100 and high 110 give
            // 50.
            if(HN[i] == LN[i]) continue;
            RSV[i] = (C[i] - LN[i]) / (HN[i] - LN[i])*100;
        }

        double[] RSV2 = PbAnalyseFunc.MA2(RSV, 3);

        // Level a signal line takes when its condition holds; otherwise the line sits at 50.
        int count = 80;

        double[] out1 = new double[dot];//第1个图：BUY
        double[] out2 = new double[dot];//第2个图:CROSS OF REF
        double[] out3 = new double[dot];//第3个图:CROSS5

        // REF and REF2 are RSV2 shifted back one and two bars. RSV2 > REF together with REF < REF2
        // means the smoothed RSV just turned up after falling.
        double[] REF = PbAnalyseFunc.REF(RSV2, 1);
        double[] REF2 = PbAnalyseFunc.REF(RSV2, 2);

        double[] cross5 = new double[dot];
        for (int i=0; i<dot; i++) {
            cross5[i] = 5;
        }
        // cross marks bars where RSV2 crosses the constant line at 5, and it drives the third
        // signal.
        int[] cross = PbAnalyseFunc.CROSS(RSV2, cross5, dot);

        double[] sp = new double[dot];//没用，占位

        for (int i=0; i<dot; i++) {

            // First signal: the close is above the 120-bar average and RSV2 turns up from below
            // 30.
            if (C[i]>EMA120[i] && REF[i]<30 && RSV2[i]>REF[i] && REF[i]<REF2[i]) {
                out1[i] = count;
            } else{
                out1[i] = 50;
            }

            // Second signal: RSV2 turns up from below 5 while the 5-bar average is more than 30%
            // under the 120-bar average.
            if (REF[i]<5 && RSV2[i]>REF[i] && REF[i]<REF2[i] && a2[i]<-0.3) {
                out2[i] = count;
            } else {
                out2[i] = 50;
            }

            // Third signal: RSV2 crosses 5 while the 5-bar average is more than 40% under the
            // 120-bar average.
            if (cross[i] > 0 && a2[i] < -0.4) {
                out3[i] = count;
            } else {
                out3[i] = 50;
            }

            // The colour compares the close with the 10-bar average, and a close equal to the
            // average counts as red.
            if(C[i] >= EMA10[i]) {
                colors[i] = redColor;
            }else{
                colors[i] = greenColor;
            }
        }

        // The output order must line up with bean.OutputId, which getFormatTitleStrings pairs with
        // these rows by index.
        double[] list[] = { out1, out2, out3, RSV2, REF };

        return list;
    }

    @Override
    public List<String> getFormatTitleStrings(double[][] data, int dot, PbStockRecord quote) {
        List<String> out = new ArrayList<>();

        List<String> outputIds = bean.OutputId;
        // Titles are limited to the shorter of OutputId and data. A row with no entry at index dot
        // is skipped, and values are truncated to long, so 79.6 shows as 79.
        int size = Math.min(outputIds.size(), data.length);
        for (int i = 0; i < size; i++) {
            if (dot < data[i].length) {
                String title = "";
                if(!TextUtils.isEmpty(outputIds.get(i))) {
                    title = outputIds.get(i) + ": ";
                }
                title += (long)(data[i][dot]);
                out.add(title);
            }
        }

        return out;
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord quote) {
        // The axis shows only the max and min labels, each truncated to int.
        return new String[]{String.valueOf((int) maxValue), String.valueOf((int) minValue)};
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        // Fixes the plotted range at 100 down to 0, which fits the 50/80 signal levels and the
        // 0–100 RSV values.
        return new Pair<>(new Pair<>(100.0, 0.0), 100.0);
    }

    @Override
    String getIndexName() {
        return IDS.GGCP;
    }

    @Override
    public Object getDescription() {
        return colors;
    }

    public static boolean isRed(int v)
    {
        return v == redColor;
    }

    public static boolean isGreen(int v)
    {
        return v == greenColor;
    }

}
