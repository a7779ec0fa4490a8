/*
 * Extends the contract key with trading sessions, price scaling and optional quote, option and
 * index records. copyData makes a deep copy: session arrays are cloned and each non-null
 * sub-record is copied through its own copy method, so changing the copy never touches the source.
 * getCodeInfo detaches just the key fields into a new base object.
 */
package com.galrero.hqunit.data;

/**
 * A contract with its trading sessions, its quote and, for options and indexes, their records.
 */
public class PbStockRecord extends PbCodeInfo {
    /**
     * Fixes the length of Start and End; only the first TradeFields entries of each hold sessions.
     */
    public static final int MAX_TRADE_FIELDS = 8;

    public String MarketCode = "";
    public String GroupCode = "";
    public short PriceDecimal;
    public int PriceRate;
    public int VolUnit;
    public int Multiplier;
    public float fShuiLv;
    public short FlagAskBid;
    public byte TradeFields;
    public short[] Start = new short[MAX_TRADE_FIELDS];
    public short[] End = new short[MAX_TRADE_FIELDS];
    /**
     * May be null, as may OptionRecord and IndexRecord; copyData keeps null as null.
     */
    public PbHQRecord HQRecord;
    public PbOptionRecord OptionRecord;
    public PbIndexRecord IndexRecord;

    /**
     * Returns a new PbCodeInfo rather than this, so the caller gets only the key fields and none
     * of the quote.
     */
    public PbCodeInfo getCodeInfo() {
        return new PbCodeInfo(MarketID, ContractID, ExchContractID, GroupOffset, ContractName, GroupFlag);
    }

    public void copyData(PbStockRecord other) {
        if (other == null) {
            return;
        }
        MarketID = other.MarketID;
        ContractID = other.ContractID;
        ExchContractID = other.ExchContractID;
        ContractName = other.ContractName;
        GroupOffset = other.GroupOffset;
        GroupFlag = other.GroupFlag;
        MarketCode = other.MarketCode;
        GroupCode = other.GroupCode;
        PriceDecimal = other.PriceDecimal;
        PriceRate = other.PriceRate;
        VolUnit = other.VolUnit;
        Multiplier = other.Multiplier;
        fShuiLv = other.fShuiLv;
        FlagAskBid = other.FlagAskBid;
        TradeFields = other.TradeFields;
        // Assumes the source's Start and End arrays are not null; a null array throws here.
        Start = other.Start.clone();
        End = other.End.clone();
        HQRecord = other.HQRecord == null ? null : other.HQRecord.copy();
        if (other.OptionRecord == null) {
            OptionRecord = null;
        } else {
            PbOptionRecord option = new PbOptionRecord();
            option.copyData(other.OptionRecord);
            OptionRecord = option;
        }
        IndexRecord = other.IndexRecord == null ? null : other.IndexRecord.copy();
    }
}
