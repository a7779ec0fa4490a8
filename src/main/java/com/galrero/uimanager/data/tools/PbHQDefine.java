package com.galrero.uimanager.data.tools;

public class PbHQDefine {

    /**
     * Contract kinds told apart by their code: plain, TAS, EFP and arbitrage (spread) contracts.
     */
    public enum STOCK_ATTR {
        STOCK_NORMAL,
        STOCK_TAS,
        STOCK_EFP,
        STOCK_TL
    }
}
