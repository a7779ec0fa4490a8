package com.galrero.hqunit.data;

/**
 * A group of a market's contracts: its code, flag and trading sessions (HHMM, sessions past
 * midnight above 2400).
 */
public class PbGroupInfoRecord {
    public String Code = "";
    public short Flag;
    public short FlagAskBid;
    public byte TradeFields;
    public short[] Start = new short[PbStockRecord.MAX_TRADE_FIELDS];
    public short[] End = new short[PbStockRecord.MAX_TRADE_FIELDS];
}
