package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;

import java.util.ArrayList;

/*
 * 抛物线转向 SAR(N, STEP, MAX): the stop-and-reverse price, with per-bar long/short states in
 * getDescription(). STEP and MAX are percent, e.g. SAR(10,2,20) starts at an acceleration of
 * 0.02, adds 0.02 on each new extreme and stops at 0.2.
 */
public class SARIndex extends BaseIndexImpl {
    public static final int STATE_NONE = 0;
    public static final int STATE_LONG = 1;
    public static final int STATE_SHORT = 2;

    private int[] states = new int[0];

    public static boolean isShort(int state) {
        return state == STATE_SHORT;
    }

    @Override
    public double[][] getIndexData(int count, ArrayList<PbKLineRecord> data) {
        int[] p = getUserParams();
        states = new int[count];
        if (p.length < 3 || p[0] <= 0 || count <= p[0]) {
            return new double[][]{new double[count]};
        }
        int n = p[0];
        double step = p[1] / 100.0;
        double max = p[2] / 100.0;
        long[] high = IndexCaculator.getHighArray(count, data);
        long[] low = IndexCaculator.getLowArray(count, data);
        double[] sar = new double[count];
        for (int i = 0; i < n; i++) {
            sar[i] = Double.NaN;
        }

        // The first SAR is the lowest low of the first N bars for a rising start (the N-th bar's
        // high above the first bar's), else the highest high.
        boolean isLong = high[n - 1] >= high[0];
        double extreme = isLong ? high[0] : low[0];
        double value = isLong ? low[0] : high[0];
        for (int i = 1; i < n; i++) {
            value = isLong ? Math.min(value, low[i]) : Math.max(value, high[i]);
            extreme = isLong ? Math.max(extreme, high[i]) : Math.min(extreme, low[i]);
        }
        double af = step;
        for (int i = n; i < count; i++) {
            if (isLong && low[i] < value) {
                isLong = false;
                value = extreme;
                extreme = low[i];
                af = step;
            } else if (!isLong && high[i] > value) {
                isLong = true;
                value = extreme;
                extreme = high[i];
                af = step;
            }
            sar[i] = value;
            states[i] = isLong ? STATE_LONG : STATE_SHORT;

            if (isLong && high[i] > extreme) {
                extreme = high[i];
                af = Math.min(af + step, max);
            } else if (!isLong && low[i] < extreme) {
                extreme = low[i];
                af = Math.min(af + step, max);
            }
            value = value + af * (extreme - value);
            // The next SAR never enters the range of the last two bars.
            if (isLong) {
                value = Math.min(value, Math.min(low[i], low[i - 1]));
            } else {
                value = Math.max(value, Math.max(high[i], high[i - 1]));
            }
        }
        return new double[][]{sar};
    }

    @Override
    public Object getDescription() {
        return states;
    }

    @Override
    public int[] getPeriodParams(int size) {
        int[] out = new int[size];
        int[] p = getUserParams();
        if (size > 0 && p.length > 0) {
            out[0] = p[0];
        }
        return out;
    }

    @Override
    String getIndexName() {
        return IDS.SAR;
    }
}
