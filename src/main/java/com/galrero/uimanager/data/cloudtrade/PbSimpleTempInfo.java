package com.galrero.uimanager.data.cloudtrade;

/**
 * The live state of a trailing stop the cloud keeps: its current and best stop-loss prices.
 */
public class PbSimpleTempInfo {
    public float CurrStopLossPrice;
    public float StopLossBestPrice;
    public String id;
}
