package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

/**
 * 随机指标
 * 输入参数：N,M1,M2
 * 公式：RSV:=(CLOSE-LLV(LOW,N))/(HHV(HIGH,N)-LLV(LOW,N))*100;
 *       K:SMA(RSV,M1,1);
 *       D:SMA(K,M2,1);
 *       J:3*K-2*D;
 * A 0-100 oscillator like PSY, so it is scaled, titled and banded as PSY is.
 */
public class KDJIndex extends PSYIndex {

    @Override
    public double[][] getIndexData(int count, ArrayList<PbKLineRecord> data) {
        setRate(scale);
        int[] params = getUserParams();
        if (params.length < 3) {
            return new double[0][];
        }
        long[] close = IndexCaculator.getCloseArray(count, data);
        double[] llv = PbAnalyseFunc.LLV2(IndexCaculator.getLowArray(count, data), params[0]);
        double[] hhv = PbAnalyseFunc.HHV2(IndexCaculator.getHighArray(count, data), params[0]);
        long[] k = new long[count];
        for (int i = 0; i < count; i++) {
            // A window without range leaves RSV at 0.
            if (hhv[i] > llv[i]) {
                k[i] = Math.round((close[i] - llv[i]) / (hhv[i] - llv[i]) * 100 * scale);
            }
        }
        PbAnalyseFunc.SMA(k, count, params[1], 1);
        long[] d = k.clone();
        PbAnalyseFunc.SMA(d, count, params[2], 1);
        double[] j = new double[count];
        for (int i = 0; i < count; i++) {
            j[i] = 3 * k[i] - 2 * d[i];
        }
        return new double[][]{IndexCaculator.changeLongToDouble(k), IndexCaculator.changeLongToDouble(d), j};
    }

    @Override
    public int[] getPeriodParams(int size) {
        // Every line is drawn from the first full window of N bars.
        int[] periods = new int[size];
        int[] params = getUserParams();
        for (int i = 0; i < size && params.length > 0; i++) {
            periods[i] = Math.max(params[0] - 1, 0);
        }
        return periods;
    }

    @Override
    String getIndexName() {
        return IDS.KDJ;
    }
}
