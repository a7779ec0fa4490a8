package com.galrero.uimanager.data.tools;

public class PbJYDefine {
    public static final char POBO_TRADE_TC_GFD = '0';
    public static final char POBO_TRADE_TC_IOC = '0';
    public static final char POBO_TRADE_VC_AV = '0';
    public static final char POBO_TRADE_VC_CV = '0';
}
