package com.galrero.uimanager.data;

public class PbCJListData {
    public int color;
    public Object date;
    public CharSequence kaiping;
    public String now;
    public int priceDirection;
    public Object sn;
    public int time;
    public int tradeDirectColor;
    public int xianshou;
    public Object zengcang;
}
