/*
 * Computes up to eight simple moving averages of the close, one for each positive user parameter,
 * in the order the parameters are given. getIndexData and getPeriodParams both filter the
 * parameters through getLineParams, so line j of the data and entry j of the warm-up periods
 * belong to the same period.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/*
 * 移动平均线: one simple moving average of the close for each positive period parameter.
 */
public class MAIndex extends BaseIndexImpl {
    @Override
    public double[][] getIndexData(int dot, ArrayList<PbKLineRecord> kLineRecords) {
        List<Integer> lineParam = getLineParams();
        // 最多画8条线
        int mx = Math.min(8, lineParam.size());
        long[] C = IndexCaculator.getCloseArray(dot, kLineRecords);
        double[][] out = new double[mx][];
        for (int j = 0; j < mx; j++) {
            out[j] = PbAnalyseFunc.MA2(C, lineParam.get(j));
        }
        return out;
    }

    /**
     * Zero and negative parameters are dropped rather than kept as empty lines, so parameters {5,
     * 0, 10} give two lines, of periods 5 and 10.
     */
    private List<Integer> getLineParams() {
        List<Integer> lineParam = new ArrayList<>();
        for (int t : getUserParams()) {
            if (t > 0) {
                lineParam.add(t);
            }
        }
        return lineParam;
    }

    @Override
    public int[] getPeriodParams(int len) {
        // Line j is drawable from its own period's last warm-up bar on.
        List<Integer> lineParam = getLineParams();
        int[] out = new int[len];
        // Entries past the last line stay 0; a period of 5 gives 4, the index of the first bar
        // with five closes to average.
        for (int i = 0; i < len && i < lineParam.size(); i++) {
            out[i] = lineParam.get(i) - 1;
        }
        return out;
    }

    @Override
    String getIndexName() {
        return IDS.MA;
    }
}
