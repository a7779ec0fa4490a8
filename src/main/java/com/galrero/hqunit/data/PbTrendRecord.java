package com.galrero.hqunit.data;

/**
 * One minute of the intraday trend: trade date and date, time (HHMMSS), the minute's prices scaled
 * by the contract's rate, cumulative volume, amount and open interest, and the day's reference
 * prices.
 */
public class PbTrendRecord {
    public int tradeDate;
    public int date;
    public int time;
    public int open;
    public int high;
    public int low;
    public int now;
    public int average;
    public double volume;
    public double amount;
    public double ccl;
    public int lastClose;
    public int lastClear;
    public int todayOpen;
}
