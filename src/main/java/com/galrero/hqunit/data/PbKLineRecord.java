package com.galrero.hqunit.data;

/**
 * One K-line bar: date (yyyymmdd), time (HHMMSS), prices scaled by the contract's rate, volume,
 * amount and open interest; for indexes the rising and falling counts.
 */
public class PbKLineRecord {
    public int date;
    public int time;
    public int open;
    public int high;
    public int low;
    public int close;
    public int clearPrice;
    public double volume;
    public double volSell;
    public double amount;
    public double ccl;
    public int raiseNum;
    public int fallNum;

    public void Copy(PbKLineRecord other) {
        if (other == null) {
            return;
        }
        date = other.date;
        time = other.time;
        open = other.open;
        high = other.high;
        low = other.low;
        close = other.close;
        clearPrice = other.clearPrice;
        volume = other.volume;
        volSell = other.volSell;
        amount = other.amount;
        ccl = other.ccl;
        raiseNum = other.raiseNum;
        fallNum = other.fallNum;
    }
}
