/*
 * Computes the PSY sub-chart indicator from K-line closes. getIndexData builds the percentage of
 * rising closes and its moving average, with both multiplied by scale. The title, axis and range
 * methods pass the same scale to the base class. getPeriodParams tells the drawing code where each
 * line starts.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * 心理线
 * 输入参数：N1，N2
 * 公式：LC为前一个收盘价
 * PSY1：COUNT(CLOSE>LC,N1)/N1*100;
 * PSY2：MA(PSY1,N2);
 * 画横线 PSY=80.0; PSY=20.0;
 */
public class PSYIndex extends BaseIndexImpl {

    /**
     * Fixed-point multiplier: each stored value is the percentage times 10000, so 25% is held as
     * 250000.
     */
    int scale = 10000;

    @Override
    public double[][] getIndexData(int recordsSize, ArrayList<PbKLineRecord> dates) {
        setRate(scale);
        int params[] = getUserParams();
        if (params == null || params.length < 2) {
            return new double[0][];
        }
        int parA = params[0];
        int parB = params[1];
        double[] arrA = new double[recordsSize];
        int countUp = 0;
        // Bar 0 has no previous close, so arrA[0] stays 0.
        for (int j = 1; j < recordsSize; j++) {
            countUp = 0;
            for (int prev = 0; prev < parA; prev++) {
                // Near the start fewer than parA comparisons exist, so the loop stops at bar 1
                // against bar 0, but the sum is still divided by the full parA.
                if (prev > (j - 1)) break;
                PbKLineRecord data = dates.get(j - prev);
                PbKLineRecord dataPrev = dates.get(j - prev - 1);
                if (data.close > dataPrev.close) countUp++;
            }

            // Example: parA=12 with 3 rising closes gives 3/12*100 = 25, stored as 250000.
            arrA[j] = (countUp * 1.0 / parA * 100) * scale;
        }
        // The second line is the parB-bar average of the first, computed by PbAnalyseFunc.MA2.
        double[] arrB = PbAnalyseFunc.MA2(arrA, parB);
        return new double[][]{arrA, arrB};
    }

    /* 设置指标需要的临时图层起止位置 */
    @Override
    public int[] getPeriodParams(int l) {
        int[] periods = new int[l];
        int params[] = getUserParams();
        if (params == null || params.length < 1) {
            return periods;
        }
        periods[0] = 1;
        if (l >= 2 && params.length >= 2) {
            int parB = params[1];
            // The first line starts at bar 1 and the average parB-1 bars later, so parB=6 gives 6.
            periods[1] = periods[0] + parB - 1;
        }
        return periods;
    }

    @Override
    public List<String> getTitles(double[][] doubles, int pos, PbStockRecord stock) {
        List<String> indexContentList;
        indexContentList = super.getTitles(doubles, pos, getDecimal(), scale);
        return indexContentList;
    }

    @Override
    public List<String> getFormatTitleStrings(double[][] doubles, int pos, PbStockRecord stock) {
        return getFormatTitleStrings(doubles, pos, getDecimal(), scale);
    }

    @Override
    public String[] getYCoordinates(double yMax, double yMin, PbStockRecord stock) {

        return super.getYCoordinates(yMax, yMin, 0, scale);
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {

        // Reference levels 80 and 20, held in the same scaled units as the data.
        return new Pair<Pair<Double, Double>, Double>(new Pair<Double, Double>(80.0 * scale, 20.0 * scale), 0.0);
    }

    @Override
    String getIndexName() {
        return "PSY";
    }

}
