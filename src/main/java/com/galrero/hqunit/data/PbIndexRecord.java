package com.galrero.hqunit.data;

/**
 * Breadth of an index: rising, falling and counted members and its leading stock.
 */
public class PbIndexRecord implements Cloneable {
    public int RaiseNum;
    public int DownNum;
    public int CalcNum;
    public String LeadStock = "";
    public int LeadStockPrice;
    public float LeadStockUpRate;

    PbIndexRecord copy() {
        try {
            return (PbIndexRecord) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
