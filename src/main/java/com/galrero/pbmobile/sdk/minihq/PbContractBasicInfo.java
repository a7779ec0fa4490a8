package com.galrero.pbmobile.sdk.minihq;

import com.galrero.hqunit.data.PbStockRecord;

/**
 * A contract's quote summary for the host app: names, last price, change and its colour.
 */
public class PbContractBasicInfo {
    public PbStockRecord contractInfo;
    public PbStockRecord biaodiInfo;
    public short marketId;
    public String contractId;
    public String contractName;
    public short GroupFlag;
    public String contractNameLine01;
    public String contractNameLine02;
    public String incrementNum;
    public String incrementPercentage;
    public String currentPrice;
    public int currentPriceColor;
}
