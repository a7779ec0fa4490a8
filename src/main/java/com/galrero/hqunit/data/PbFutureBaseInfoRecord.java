package com.galrero.hqunit.data;

/**
 * Base data of a futures contract: whether it is a virtual contract and the contract it stands on.
 */
public class PbFutureBaseInfoRecord {
    public int VirtualFlag;
    public short StockMarket;
    public String StockCode = "";

    public void copyData(PbFutureBaseInfoRecord other) {
        if (other == null) {
            return;
        }
        VirtualFlag = other.VirtualFlag;
        StockMarket = other.StockMarket;
        StockCode = other.StockCode;
    }
}
