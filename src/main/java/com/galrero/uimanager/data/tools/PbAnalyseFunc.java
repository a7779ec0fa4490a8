package com.galrero.uimanager.data.tools;

/**
 * The series functions of the technical indicators, in the usual formula-language sense: moving
 * averages, sums, highest/lowest over a window, references back, crosses. A window of n bars
 * counts the current bar. Results are the length of the input.
 */
public class PbAnalyseFunc {

    /**
     * Simple moving average over n bars; 0 until n bars are there.
     */
    public static double[] MA2(long[] data, int n) {
        return MA2(toDouble(data), n);
    }

    public static double[] MA2(double[] data, int n) {
        int count = data == null ? 0 : data.length;
        double[] out = new double[count];
        if (n <= 0) {
            return out;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += data[i];
            if (i >= n) {
                sum -= data[i - n];
            }
            if (i >= n - 1) {
                out[i] = sum / n;
            }
        }
        return out;
    }

    /**
     * Exponential moving average: Y = 2/(n+1) * X + (n-1)/(n+1) * Y', starting from the first value.
     */
    public static double[] EMA2(long[] data, Integer n) {
        return EMA2(toDouble(data), n);
    }

    public static double[] EMA2(double[] data, Integer n) {
        int count = data == null ? 0 : data.length;
        double[] out = new double[count];
        if (count == 0 || n == null || n <= 0) {
            return out;
        }
        double alpha = 2.0 / (n + 1);
        out[0] = data[0];
        for (int i = 1; i < count; i++) {
            out[i] = alpha * data[i] + (1 - alpha) * out[i - 1];
        }
        return out;
    }

    /**
     * Smoothed average in place over the first count values: Y = (m * X + (n - m) * Y') / n.
     */
    public static void SMA(long[] data, int count, int n, int m) {
        count = Math.min(count, data == null ? 0 : data.length);
        if (count == 0 || n <= 0) {
            return;
        }
        double y = data[0];
        for (int i = 1; i < count; i++) {
            y = (m * (double) data[i] + (n - m) * y) / n;
            data[i] = Math.round(y);
        }
    }

    /**
     * Sum over the last n bars (all bars so far while fewer are there; every bar when n is 0).
     */
    public static long[] SUM(long[] data, int count, int n) {
        count = Math.min(count, data == null ? 0 : data.length);
        long[] out = new long[count];
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += data[i];
            if (n > 0 && i >= n) {
                sum -= data[i - n];
            }
            out[i] = sum;
        }
        return out;
    }

    public static double[] SUM(double[] data, int count, int n) {
        count = Math.min(count, data == null ? 0 : data.length);
        double[] out = new double[count];
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += data[i];
            if (n > 0 && i >= n) {
                sum -= data[i - n];
            }
            out[i] = sum;
        }
        return out;
    }

    /**
     * Highest value over the last n bars (the bars so far while fewer are there).
     */
    public static double[] HHV2(long[] data, int n) {
        return extreme2(data, n, Math::max);
    }

    /**
     * Lowest value over the last n bars (the bars so far while fewer are there).
     */
    public static double[] LLV2(long[] data, int n) {
        return extreme2(data, n, Math::min);
    }

    private static double[] extreme2(long[] data, int n, java.util.function.LongBinaryOperator pick) {
        int count = data == null ? 0 : data.length;
        double[] out = new double[count];
        for (int i = 0; i < count; i++) {
            long best = data[i];
            for (int j = Math.max(0, n > 0 ? i - n + 1 : 0); j < i; j++) {
                best = pick.applyAsLong(best, data[j]);
            }
            out[i] = best;
        }
        return out;
    }

    /**
     * The value n bars back; 0 where there is none.
     */
    public static double[] REF(double[] data, int n) {
        int count = data == null ? 0 : data.length;
        double[] out = new double[count];
        for (int i = Math.max(0, n); i < count; i++) {
            out[i] = data[i - n];
        }
        return out;
    }

    /**
     * 1 on the bars where a goes from below b to above it, else 0.
     */
    public static int[] CROSS(double[] a, double[] b, int count) {
        count = Math.min(count, Math.min(a == null ? 0 : a.length, b == null ? 0 : b.length));
        int[] out = new int[count];
        for (int i = 1; i < count; i++) {
            if (a[i - 1] < b[i - 1] && a[i] > b[i]) {
                out[i] = 1;
            }
        }
        return out;
    }

    /**
     * Mean absolute deviation over the last n bars, written in place over the first count values;
     * 0 until n bars are there.
     */
    public static void AVEDEV(long[] data, int count, int n) {
        count = Math.min(count, data == null ? 0 : data.length);
        if (n <= 0) {
            return;
        }
        long[] source = new long[count];
        System.arraycopy(data, 0, source, 0, count);
        for (int i = 0; i < count; i++) {
            if (i < n - 1) {
                data[i] = 0;
                continue;
            }
            double mean = 0;
            for (int j = i - n + 1; j <= i; j++) {
                mean += source[j];
            }
            mean /= n;
            double dev = 0;
            for (int j = i - n + 1; j <= i; j++) {
                dev += Math.abs(source[j] - mean);
            }
            data[i] = Math.round(dev / n);
        }
    }

    /**
     * The average of the series, bar by bar, over the first count bars.
     */
    public static double[] AVARAGE(double[][] series, int count) {
        double[] out = new double[Math.max(count, 0)];
        if (series == null || series.length == 0) {
            return out;
        }
        for (int i = 0; i < out.length; i++) {
            double sum = 0;
            for (double[] s : series) {
                sum += i < s.length ? s[i] : 0;
            }
            out[i] = sum / series.length;
        }
        return out;
    }

    private static double[] toDouble(long[] data) {
        int count = data == null ? 0 : data.length;
        double[] out = new double[count];
        for (int i = 0; i < count; i++) {
            out[i] = data[i];
        }
        return out;
    }
}
