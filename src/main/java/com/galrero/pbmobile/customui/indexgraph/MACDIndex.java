package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

/**
 * 平滑异同平均
 * 输入参数：SHORT,LONG,M
 * 公式：DIF:EMA(CLOSE,SHORT)-EMA(CLOSE,LONG);
 *       DEA:EMA(DIF,M);
 *       MACD:(DIF-DEA)*2,COLORSTICK;
 * Like DMA it is a difference of close averages in raw price units, so it is titled as DMA is.
 */
public class MACDIndex extends DMAIndex {

    @Override
    public double[][] getIndexData(int count, ArrayList<PbKLineRecord> data) {
        int[] params = getUserParams();
        if (params.length < 3) {
            return new double[0][];
        }
        long[] close = IndexCaculator.getCloseArray(count, data);
        double[] fast = PbAnalyseFunc.EMA2(close, params[0]);
        double[] slow = PbAnalyseFunc.EMA2(close, params[1]);
        double[] dif = new double[count];
        for (int i = 0; i < count; i++) {
            dif[i] = fast[i] - slow[i];
        }
        double[] dea = PbAnalyseFunc.EMA2(dif, params[2]);
        double[] macd = new double[count];
        for (int i = 0; i < count; i++) {
            macd[i] = 2 * (dif[i] - dea[i]);
        }
        return new double[][]{dif, dea, macd};
    }

    @Override
    public int[] getPeriodParams(int size) {
        // The averages start from the first close, so every line is drawn from the first bar.
        return new int[size];
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        // The bars stand on zero, so the axis always takes it in.
        return new Pair<Pair<Double, Double>, Double>(new Pair<Double, Double>(0.0, 0.0), 1.0);
    }

    @Override
    public boolean drawZeroLine() {
        return true;
    }

    @Override
    String getIndexName() {
        return IDS.MACD;
    }
}
