/*
 * Public-field holder of one search result: quote and trade codes, markets and names, extcode,
 * jianpin, quanPin, and groupCode, groupFlag and groupOffset.
 */
package com.galrero.uimanager.data;

public class PbStockSearchDataItem {
    public String code;
    public String compareCode1;
    public String extcode;
    public String groupCode;
    public short groupFlag;
    public short groupOffset;
    public String jianpin;
    public short market;
    public String name;
    public String quanPin;
    public String tradeCode;
    public String tradeJianpin;
    public String tradeMarket;
    public String tradename;
}
