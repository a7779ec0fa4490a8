package com.galrero.uimanager.data;

public class PbTradeOrderParam {
    public char cjlx;
    public char jglb;
    public char yxq;
    public static PbTradeOrderParam getPriceParam(int p0, boolean p1, boolean p2) { return null; }
    public static char getQhShwtType(int p0) { return 0; }
}
