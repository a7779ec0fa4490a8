/*
 * Builds the three Donchian channel lines from K-line records: the highest high over N bars, the
 * lowest low over M bars, and a middle line. getIndexData reads M then N from the user parameters,
 * pulls high and low arrays through IndexCaculator and rolls them with HHV2 and LLV2.
 * getPeriodParams reports warm-up lengths in the same upper, middle, lower order.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

public class DonChianIndex extends BaseIndexImpl {
    @Override
    public double[][] getIndexData(int dot, ArrayList<PbKLineRecord> kLineRecords) {
        int[] p = getUserParams();
        // 唐奇安通道
        // U:=HHV(H,N)；
        // F:=LLV(L,M)；
        // ZH:=(U+F)/2；
        // 取最近N个周期的最高价的最大值,最近M个周期的最低价的最小值(M,N可自己设置周期参数)
        // 唐奇安通道的上轨线=N个周期的最高价的最大值
        // 唐奇安通道的中轨线=(N个周期的最高价的最大值+M个周期的最低价的最小值)/2
        // 唐奇安通道的下轨线=M个周期的最低价的最小值;

        if (p == null || p.length < 2 ) {
            return new double[][]{};
        }

        // The first user parameter is the low window M and the second is the high window N, which
        // is the reverse of the output order.
        int M = p[0];
        int N = p[1];
        double[][] out = new double[3][dot];
        long[] lowArray = IndexCaculator.getLowArray(dot, kLineRecords);
        long[] highArray = IndexCaculator.getHighArray(dot, kLineRecords);
        double[] lows  = PbAnalyseFunc.LLV2(lowArray, M);
        double[] highs = PbAnalyseFunc.HHV2(highArray, N);

        double[][] tempArray = new double[][]{
            highs, lows
        };
        // The middle line is derived from the highs and lows arrays together, then out is filled
        // as upper, middle, lower.
        double[] zh = PbAnalyseFunc.AVARAGE(tempArray, dot);
        out[0] = highs;
        out[1] = zh;
        out[2] = lows;

        return out;
    }

    @Override
    public int[] getPeriodParams(int size) {
        int [] out = new int[3];
        int[] p = getUserParams();
        if (p == null || p.length < 2 ) {
            return out;
        }
        // The upper line needs N-1 earlier bars and the lower needs M-1; the middle uses both, so
        // it takes the larger. With M 20 and N 10 this gives 9, 19, 19. The size argument is not
        // used and three entries are returned.
        out[0] = p[1]-1;
        out[2] = p[0]-1;
        out[1] = Math.max(out[0], out[2]);
        return out;
    }

    @Override
    String getIndexName() {
        return IDS.DonChian;
    }
}
