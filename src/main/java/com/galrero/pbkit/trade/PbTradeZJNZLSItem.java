package com.galrero.pbkit.trade;

/**
 * One fund move between the stock-option and the futures account.
 */
public class PbTradeZJNZLSItem {
    public String mLSH;
    public String mHZFX;
    public String mHZJE;
    public String mHZRQ;
    public String mHZSJ;
    public String mQHZH;
    public String mQQZT;
    public String mQHZT;
    public String mQQBZ;
    public String mQHBZ;
}
