/*
 * String identifiers for the indicators. The indicator classes here return these from
 * getIndexName, for example DMI, GGCP, DonChian, EMA, EXPMA and EMPTY. Each constant's value is
 * spelled exactly like its name, so a string and a constant name can be matched directly.
 */
package com.galrero.pbmobile.customui.indexgraph;

public interface IDS {

    String MA    =  "MA";
    String VOL   =  "VOL";
    String VMA   =  "VMA";
    String BOLL  =  "BOLL";
    String MACD  =  "MACD";
    String SAR   =  "SAR";
    String TOWER =  "TOWER";
    String RSI   =  "RSI";
    String KD    =  "KD";
    String SLOWKD=  "SLOWKD";
    String CLOSE =  "CLOSE";
    String WR    =  "WR";
    String PBX   =  "PBX";
    String CCI   =  "CCI";
    String OBV   =  "OBV";
    String DMA   =  "DMA";
    String BBI   =  "BBI";
    String KDJ   =  "KDJ";
    String OSC   =  "OSC";
    String BIAS   =  "BIAS";
    String PSY   =  "PSY";
    String VR    =  "VR";
    String ATR   =  "ATR";
    String BBIBOLL =  "BBIBOLL";
    String ARBR  =  "ARBR";
    String DKX   =  "DKX";
    String AMV   =  "AMV";
    String LON   =  "LON";
    String SRDM  =  "SRDM";
    String OI    =  "OI";//持仓量
    String XS    =  "XS";//现手
    String BAR   =  "BAR";
    String CANDLE = "CANDLE";
    String MFI = "MFI";
    String MIKE = "MIKE";
    String SP = "SP";
    String MTM = "MTM";
    String EMPTY = "EMPTY";
    String CR = "CR";
    String EXPMA = "EXPMA";
    String EMA = "EMA";
    String ROC = "ROC";
    String DDI = "DDI";
    String ASI = "ASI";
    String ADTM = "ADTM";
    String GGCP = "GGCP";
    String DonChian = "DonChian";
    String DMI = "DMI";


}
