/*
 * Plots each bar's volume and, when at least two user parameters are set, its M1 and M2 moving
 * averages. The y range is anchored at zero, and titles and axis labels come from the base class's
 * helpers called with the fixed arguments 0 and 1.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * VOL 成交量
 * 输入参数：M1,M2
 * 公式：VOLUME:VOL; MAVOL1:MA(VOLUME,M1); MAVOL2:MA(VOLUME,M2);
 */
public class VOLIndex extends BaseIndexImpl {

    @Override
    public double[][] getIndexData(int recordsSize, ArrayList<PbKLineRecord> dates) {
        setRate(1);
        double[] volume = new double[recordsSize];
        for (int i = 0; i < recordsSize; i++) {
            volume[i] = dates.get(i).volume;
        }
        int[] params = getUserParams();
        // With fewer than two parameters only the volume row comes back, so callers must accept
        // one row as well as three.
        if (params.length < 2) {
            return new double[][]{volume};
        }
        return new double[][]{volume, PbAnalyseFunc.MA2(volume, params[0]), PbAnalyseFunc.MA2(volume, params[1])};
    }

    @Override
    public int[] getPeriodParams(int l) {
        // The base gives one extra entry, and the copy shifts it right by one so that base entry k
        // lands at index k+1 and index 0, the volume row, stays 0. For example, with l = 3 and
        // base {4, 9, 0, 0} the result is {0, 4, 9}. l must be at least 1; at 0 the copy length is
        // -1 and arraycopy throws.
        int[] periods = super.getPeriodParams(l + 1);
        int[] shifted = new int[l];
        // The volume itself needs no warm-up; each average needs its own period.
        System.arraycopy(periods, 0, shifted, 1, l - 1);
        return shifted;
    }

    @Override
    public List<String> getTitles(double[][] doubles, int pos, PbStockRecord stock) {
        // The title, formatted-title and axis-label overrides pass the same fixed 0 and 1 to the
        // base, ignoring the stock, so labels do not depend on which contract is shown.
        return super.getTitles(doubles, pos, 0, 1);
    }

    @Override
    public List<String> getFormatTitleStrings(double[][] doubles, int pos, PbStockRecord stock) {
        return getFormatTitleStrings(doubles, pos, 0, 1);
    }

    @Override
    public String[] getYCoordinates(double yMax, double yMin, PbStockRecord stock) {
        return super.getYCoordinates(yMax, yMin, 0, 1);
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        // Bars stand on zero.
        return new Pair<Pair<Double, Double>, Double>(new Pair<Double, Double>(0.0, 0.0), 1.0);
    }

    @Override
    String getIndexName() {
        return "VOL";
    }
}
