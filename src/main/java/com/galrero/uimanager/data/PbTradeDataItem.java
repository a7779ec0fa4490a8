package com.galrero.uimanager.data;

/**
 * A contract the trade account can trade: its trade market, code and name, the quote contract it
 * maps to, multiplier, price step, unit margin and the largest limit-price and market-price order.
 */
public class PbTradeDataItem {
    public String hqCode;
    public String hqExtCode;
    public short hqMarket;
    public String hqName;
    public int hyCS;
    public String maxXiaDanNum_ShiJia;
    public String maxXiaDanNum_XianJia;
    public String strDWBZJ;
    public String strMinPrice;
    public String tradeCode;
    public String tradeMarket;
    public String tradeName;

    /**
     * Takes every field of the other item; returns this item.
     */
    public PbTradeDataItem copy(PbTradeDataItem other) {
        if (other == null) {
            return this;
        }
        hqCode = other.hqCode;
        hqExtCode = other.hqExtCode;
        hqMarket = other.hqMarket;
        hqName = other.hqName;
        hyCS = other.hyCS;
        maxXiaDanNum_ShiJia = other.maxXiaDanNum_ShiJia;
        maxXiaDanNum_XianJia = other.maxXiaDanNum_XianJia;
        strDWBZJ = other.strDWBZJ;
        strMinPrice = other.strMinPrice;
        tradeCode = other.tradeCode;
        tradeMarket = other.tradeMarket;
        tradeName = other.tradeName;
        return this;
    }
}
