package com.galrero.uimanager.data;

public class PbGdzhData {
    public String mGdzh;
    public Object mTradeMarket;
    public PbGdzhData() { }
    public PbGdzhData(String p0, String p1) { }
}
