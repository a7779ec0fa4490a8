/*
 * Returns three rows (mid, upper and lower), each count long, from the first count closes. Fewer
 * than two user parameters give an empty array.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

/**
 * 布林线
 * 输入参数：N,P
 * 公式：MID:MA(CLOSE,N);
 *       UPPER:MID+P*STD(CLOSE,N);
 *       LOWER:MID-P*STD(CLOSE,N);
 */
public class BOLLIndex extends BaseIndexImpl {

    @Override
    public double[][] getIndexData(int count, ArrayList<PbKLineRecord> data) {
        if (bean == null || bean.UserParams == null || bean.UserParams.size() < 2) {
            return new double[0][];
        }
        // An n of zero or less skips the band loop, leaving upper and lower at 0.
        int n = PbSTD.StringToInt(bean.UserParams.get(0));
        // The width may have decimals, e.g. 2.5.
        double width = PbSTD.StringToDouble(bean.UserParams.get(1));
        long[] close = IndexCaculator.getCloseArray(count, data);
        double[] mid = PbAnalyseFunc.MA2(close, n);
        double[] upper = new double[count];
        double[] lower = new double[count];
        // STD is the standard deviation of the last n closes around MID; the bands start with MID.
        for (int i = Math.max(n - 1, 0); n > 0 && i < count; i++) {
            // Bars before index n-1 keep both bands at 0, since no full window of n closes exists
            // there.
            double sum = 0;
            for (int j = i - n + 1; j <= i; j++) {
                sum += (close[j] - mid[i]) * (close[j] - mid[i]);
            }
            // Divides by n, not n-1. For example, with closes 10, 12, 14, mid[i] = 12 and width 2:
            // sum is 8, std is about 1.63, upper about 15.27 and lower about 8.73.
            double std = Math.sqrt(sum / n);
            upper[i] = mid[i] + width * std;
            lower[i] = mid[i] - width * std;
        }
        return new double[][]{mid, upper, lower};
    }

    @Override
    String getIndexName() {
        return IDS.BOLL;
    }
}
