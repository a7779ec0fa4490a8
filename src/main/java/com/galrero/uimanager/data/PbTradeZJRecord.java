package com.galrero.uimanager.data;

public class PbTradeZJRecord {
    public Object mStepVaules;
    public String mTitle;
}
