/*
 * A plain data holder for one transfer record: every field is a public String that stays null
 * until set, and the class has no constructor, methods or checks, so callers write and read the
 * fields directly.
 */
package com.galrero.pbkit.trade;

/**
 * One bank-futures transfer record.
 */
public class PbTradeTransferLSItem {
    public String mHBDM;
    public String mHBDMMC;
    public String mJGSM;
    public String mLSXH;
    public String mYHBM;
    public String mYHMC;
    public String mYHYE;
    public String mYZYWBZ;
    public String mYZYWSM;
    public String mYZYWZT;
    public String mYZYWZTSM;
    public String mZZJE;
    public String mZZRQ;
    public String mZZSJ;
}
