package com.galrero.uimanager.data.tools;

/**
 * Order condition flags sent with an order: time in force (TC) and volume condition (VC).
 */
public class PbJYDefine {
    public static final char POBO_TRADE_TC_IOC = '1';///< 立即完成，否则撤销
    public static final char POBO_TRADE_TC_GFD = '3';///< 当日有效
    public static final char POBO_TRADE_VC_AV = '1';///< 任何数量
    public static final char POBO_TRADE_VC_CV = '3';///< 全部数量
}
