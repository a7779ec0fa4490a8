package com.galrero.hqunit.data;

/**
 * One tick of the deal list: serial number, date, time (HHMMSS), price scaled by the contract's
 * rate, volume, cumulative volume, open interest and its change and the buy/sell side flag.
 */
public class PbDealRecord {
    public int sn;
    public int date;
    public int time;
    public int now;
    public double volume;
    public double totalVolume;
    public double ccl;
    public double zc;
    public byte inoutflag;
}
