package com.galrero.uimanager.data;

/**
 * A shareholder account (gdzh) and the trade market it belongs to ("SHSE-A", "SZSE-A").
 */
public class PbGdzhData {
    public String mGdzh;
    public String mTradeMarket;

    public PbGdzhData() {
    }

    public PbGdzhData(String tradeMarket, String gdzh) {
        this.mTradeMarket = tradeMarket;
        this.mGdzh = gdzh;
    }
}
