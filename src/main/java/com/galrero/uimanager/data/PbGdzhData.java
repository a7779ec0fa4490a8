package com.galrero.uimanager.data;

// GENERATED-STAGE
public class PbGdzhData {
    public String mGdzh;
    public Object mTradeMarket;
    public PbGdzhData() { }
    public PbGdzhData(String p0, String p1) { }
}
