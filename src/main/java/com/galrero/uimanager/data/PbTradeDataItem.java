package com.galrero.uimanager.data;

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
    public Object copy(PbTradeDataItem p0) { return null; }
}
