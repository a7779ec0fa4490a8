package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

/**
 * 相对强弱指标
 * 输入参数：N1,N2,N3
 * 公式：LC:=REF(CLOSE,1);
 *       RSIi:SMA(MAX(CLOSE-LC,0),Ni,1)/SMA(ABS(CLOSE-LC),Ni,1)*100;
 * A 0-100 oscillator like PSY, so it is scaled, titled and banded as PSY is.
 */
public class RSIIndex extends PSYIndex {

    @Override
    public double[][] getIndexData(int count, ArrayList<PbKLineRecord> data) {
        setRate(scale);
        int[] params = getUserParams();
        long[] close = IndexCaculator.getCloseArray(count, data);
        // Moves from the previous close, scaled so the rounding in SMA keeps their digits.
        long[] up = new long[count];
        long[] move = new long[count];
        for (int i = 1; i < count; i++) {
            up[i] = Math.max(close[i] - close[i - 1], 0) * scale;
            move[i] = Math.abs(close[i] - close[i - 1]) * scale;
        }
        double[][] out = new double[params.length][count];
        for (int j = 0; j < params.length; j++) {
            long[] upAverage = up.clone();
            long[] moveAverage = move.clone();
            PbAnalyseFunc.SMA(upAverage, count, params[j], 1);
            PbAnalyseFunc.SMA(moveAverage, count, params[j], 1);
            for (int i = 0; i < count; i++) {
                // No move at all leaves the point at 0.
                if (moveAverage[i] != 0) {
                    out[j][i] = upAverage[i] * 100.0 * scale / moveAverage[i];
                }
            }
        }
        return out;
    }

    @Override
    public int[] getPeriodParams(int size) {
        // Line j is drawn once Nj moves are in, from bar Nj on.
        int[] periods = new int[size];
        int[] params = getUserParams();
        for (int i = 0; i < size && i < params.length; i++) {
            periods[i] = params[i];
        }
        return periods;
    }

    @Override
    String getIndexName() {
        return IDS.RSI;
    }
}
