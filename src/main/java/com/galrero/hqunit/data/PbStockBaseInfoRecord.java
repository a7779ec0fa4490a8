/*
 * Holds four company figures as doubles; copyData copies them from another record and ignores a
 * null source.
 */
package com.galrero.hqunit.data;

/**
 * Company figures of a stock.
 */
public class PbStockBaseInfoRecord {
    public double TotalCapital;
    public double FlowCapital;
    public double AvgNetAssets;
    public double ForecastAvgProfit;

    public void copyData(PbStockBaseInfoRecord other) {
        if (other == null) {
            return;
        }
        TotalCapital = other.TotalCapital;
        FlowCapital = other.FlowCapital;
        AvgNetAssets = other.AvgNetAssets;
        ForecastAvgProfit = other.ForecastAvgProfit;
    }
}
