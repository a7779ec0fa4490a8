package com.galrero.uimanager.data;

public class PbLogintMarkets {
    public Object marketList;
    public String marketType;
    public boolean tradeSupported;
    public Object waiPanSupport;
    private String hqWaiPanSupport;
    private String supportHQType;
    public String getHqWaiPanSupport() { return hqWaiPanSupport; }
    public String getSupportHQType() { return supportHQType; }
}
