package com.galrero.hqunit.data;

/**
 * Filter of an option search: underlying, expiry period, rise percent, leverage and activity
 * levels.
 */
public class PbOptionFilterParam {
    public int MarketID;
    public String ContractID;
    public int FilterPeriod;
    public int ZDF;
    public int LeverId;
    public int Vitality;
    public int Flag;

    public PbOptionFilterParam(int marketID, String contractID, int filterPeriod, int zdf, int leverId, int vitality,
                               int flag) {
        MarketID = marketID;
        ContractID = contractID;
        FilterPeriod = filterPeriod;
        ZDF = zdf;
        LeverId = leverId;
        Vitality = vitality;
        Flag = flag;
    }
}
