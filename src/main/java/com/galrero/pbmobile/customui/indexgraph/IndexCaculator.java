package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * Input arrays for the index formulas, taken from the first count K-line records, and the band
 * high/low points of the K-line chart.
 */
public class IndexCaculator {

    public static long[] getOpenArray(int count, ArrayList<PbKLineRecord> data) {
        long[] out = new long[count];
        for (int i = 0; i < count && i < data.size(); i++) {
            out[i] = data.get(i).open;
        }
        return out;
    }

    public static long[] getHighArray(int count, ArrayList<PbKLineRecord> data) {
        long[] out = new long[count];
        for (int i = 0; i < count && i < data.size(); i++) {
            out[i] = data.get(i).high;
        }
        return out;
    }

    public static long[] getLowArray(int count, ArrayList<PbKLineRecord> data) {
        long[] out = new long[count];
        for (int i = 0; i < count && i < data.size(); i++) {
            out[i] = data.get(i).low;
        }
        return out;
    }

    public static long[] getCloseArray(int count, ArrayList<PbKLineRecord> data) {
        long[] out = new long[count];
        for (int i = 0; i < count && i < data.size(); i++) {
            out[i] = data.get(i).close;
        }
        return out;
    }

    public static double[] changeLongToDouble(long[] values) {
        double[] out = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i];
        }
        return out;
    }

    /**
     * Band (swing) highs and lows from start on: row 0 holds a record's high where it is the
     * highest of the records within a tenth of a screen (at least 2) on either side, row 1 its low
     * where it is the lowest; every other entry is 0.
     */
    public static double[][] getBandPrices(int start, int count, ArrayList<PbKLineRecord> data, int screenNum) {
        double[][] out = new double[2][count];
        int size = Math.min(count, data == null ? 0 : data.size());
        int span = Math.max(2, screenNum / 10);
        for (int i = Math.max(0, start); i < size; i++) {
            PbKLineRecord record = data.get(i);
            boolean isHigh = record.high != 0;
            boolean isLow = record.low != 0;
            for (int j = Math.max(0, i - span); j <= Math.min(size - 1, i + span) && (isHigh || isLow); j++) {
                if (j == i) {
                    continue;
                }
                PbKLineRecord other = data.get(j);
                // The first of equal extremes keeps the label.
                if (other.high > record.high || (j < i && other.high == record.high)) {
                    isHigh = false;
                }
                if (other.low < record.low || (j < i && other.low == record.low)) {
                    isLow = false;
                }
            }
            if (isHigh) {
                out[0][i] = record.high;
            }
            if (isLow) {
                out[1][i] = record.low;
            }
        }
        return out;
    }
}
