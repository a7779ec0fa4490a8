package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;

import java.util.ArrayList;

/*
 * 宝塔线: a block from the previous close to the close of each bar. A rise draws yang and a fall
 * yin; the colour turns only when the close breaks the top (or bottom) where the current run of
 * blocks began, and the turning block is split there into both colours.
 * Rows: yang high, yang low, yin high, yin low; 0 where a bar has no such part.
 */
public class TowerIndex extends BaseIndexImpl {

    @Override
    public double[][] getIndexData(int count, ArrayList<PbKLineRecord> data) {
        long[] close = IndexCaculator.getCloseArray(count, data);
        double[] yangHigh = new double[count];
        double[] yangLow = new double[count];
        double[] yinHigh = new double[count];
        double[] yinLow = new double[count];
        if (count == 0) {
            return new double[][]{yangHigh, yangLow, yinHigh, yinLow};
        }
        long open = data.get(0).open;
        boolean isYang = close[0] >= open;
        // Where the current run began: its bottom for a yang run, its top for a yin run.
        long runStart = open;
        setBlock(isYang, 0, open, close[0], yangHigh, yangLow, yinHigh, yinLow);
        for (int i = 1; i < count; i++) {
            long prev = close[i - 1];
            long cur = close[i];
            if (isYang) {
                if (cur < runStart) {
                    setBlock(true, i, runStart, prev, yangHigh, yangLow, yinHigh, yinLow);
                    setBlock(false, i, runStart, cur, yangHigh, yangLow, yinHigh, yinLow);
                    isYang = false;
                    runStart = prev;
                } else {
                    setBlock(true, i, prev, cur, yangHigh, yangLow, yinHigh, yinLow);
                }
            } else {
                if (cur > runStart) {
                    setBlock(false, i, runStart, prev, yangHigh, yangLow, yinHigh, yinLow);
                    setBlock(true, i, runStart, cur, yangHigh, yangLow, yinHigh, yinLow);
                    isYang = true;
                    runStart = prev;
                } else {
                    setBlock(false, i, prev, cur, yangHigh, yangLow, yinHigh, yinLow);
                }
            }
        }
        return new double[][]{yangHigh, yangLow, yinHigh, yinLow};
    }

    private static void setBlock(boolean yang, int i, long from, long to, double[] yangHigh, double[] yangLow,
                                 double[] yinHigh, double[] yinLow) {
        if (yang) {
            yangHigh[i] = Math.max(from, to);
            yangLow[i] = Math.min(from, to);
        } else {
            yinHigh[i] = Math.max(from, to);
            yinLow[i] = Math.min(from, to);
        }
    }

    @Override
    String getIndexName() {
        return IDS.TOWER;
    }
}
