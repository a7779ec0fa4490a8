package com.galrero.uimanager.data;

/**
 * The margin rates of a contract as the trade server gives them (fields 747 and 750): a share of
 * the order amount (kcjebl) and a fixed sum a lot (kcdwje).
 */
public class PbBZJLBean {
    public String tradeMarket;
    public String tradeCode;
    public float kcjebl;
    public float kcdwje;

    public PbBZJLBean() {
    }

    public PbBZJLBean(String tradeMarket, String tradeCode, float kcjebl, float kcdwje) {
        this.tradeMarket = tradeMarket;
        this.tradeCode = tradeCode;
        this.kcjebl = kcjebl;
        this.kcdwje = kcdwje;
    }
}
