package com.galrero.uimanager.data.tools;

public class PbAnalyseFunc {
    public static double[] AVARAGE(double[][] p0, int p1) { return null; }
    public static Object AVEDEV(long[] p0, int p1, int p2) { return null; }
    public static int[] CROSS(double[] p0, double[] p1, int p2) { return null; }
    public static double[] EMA2(long[] p0, Integer p1) { return null; }
    public static double[] HHV2(long[] p0, int p1) { return null; }
    public static double[] LLV2(long[] p0, int p1) { return null; }
    public static double[] MA2(long[] p0, int p1) { return null; }
    public static double[] MA2(double[] p0, int p1) { return null; }
    public static double[] REF(double[] p0, int p1) { return null; }
    public static Object SMA(long[] p0, int p1, int p2, int p3) { return null; }
    public static long[] SUM(long[] p0, int p1, int p2) { return null; }
    public static double[] SUM(double[] p0, int p1, int p2) { return null; }
}
