package com.galrero.uimanager.data.cloudtrade;

// GENERATED-STAGE
public class PbSimpleTempInfo {
    public float CurrStopLossPrice;
    public String StopLossBestPrice;
    public String id;
}
