package com.galrero.pbmobile.stockdetail;

/**
 * An order sent from a quote screen, kept so it can be cancelled automatically after a delay.
 */
public class PbEntrustNum {
    /** order number, field 65 of the order reply */
    public String wtbh;
    /** seconds it has waited */
    public int time;
    public String loginType;
    /** sent by a quick reverse (close then open) */
    public boolean isKJFS;
    /** still waiting for its automatic cancel */
    public boolean isZDCD = true;
}
