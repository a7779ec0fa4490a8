package com.galrero.uimanager.data;

// GENERATED-STAGE
public class PbTradeZJRecord {
    public Object mStepVaules;
    public String mTitle;
}
