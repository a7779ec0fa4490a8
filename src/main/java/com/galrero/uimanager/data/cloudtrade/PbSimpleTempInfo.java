package com.galrero.uimanager.data.cloudtrade;

public class PbSimpleTempInfo {
    public float CurrStopLossPrice;
    public String StopLossBestPrice;
    public String id;
}
