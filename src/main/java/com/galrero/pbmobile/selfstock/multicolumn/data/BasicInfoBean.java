package com.galrero.pbmobile.selfstock.multicolumn.data;

import com.galrero.hqunit.data.PbStockRecord;

/**
 * One cell of the multi-column watch list: the contract with its quote (and its underlying for an
 * option) and the texts shown in the cell's head.
 */
public class BasicInfoBean {
    public short marketId;
    public String contractId = "";
    public short GroupFlag;
    public PbStockRecord contractInfo;
    public PbStockRecord biaodiInfo;
    public String contractNameLine01 = "";
    public String currentPrice = "";
    public String incrementNum = "";
    public String incrementPercentage = "";
    public int currentPriceColor;
}
