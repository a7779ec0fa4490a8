package com.galrero.uimanager.data;

/**
 * One row of a deal list: serial number, date, time, price text and colours, hand count (-1 for
 * none), open-interest change and the open/close or buy/sell label.
 */
public class PbCJListData {
    public int color;
    public int date;
    public CharSequence kaiping;
    public String now;
    public int priceDirection;
    public int sn;
    public int time;
    public int tradeDirectColor;
    public int xianshou;
    public int zengcang;
}
