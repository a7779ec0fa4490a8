/*
 * Holds an option's terms and greeks as public fields. copyData overwrites every field from
 * another record and does nothing when given null. No field holds a reference to another object
 * except immutable Strings, so the copy is independent.
 */
package com.galrero.hqunit.data;

/**
 * Option terms of a contract (market and code of the option): underlying, call or put, strike, expiry and greeks.
 */
public class PbOptionRecord {
    public short MarketID;
    public String ContractID = "";
    public short StockMarket;
    public String StockCode = "";
    public byte OptionCP;
    public float StrikePrice;
    public int StrikeDate;
    public int StrikeUnit;
    public float HisVolatility;
    public float Delta;
    public float Gamma;
    public float Vega;
    public float Theta;
    public float Rho;

    /**
     * PbStockRecord.copyData calls this on a new record to copy a stock's option data.
     */
    public void copyData(PbOptionRecord other) {
        if (other == null) {
            return;
        }
        MarketID = other.MarketID;
        ContractID = other.ContractID;
        StockMarket = other.StockMarket;
        StockCode = other.StockCode;
        OptionCP = other.OptionCP;
        StrikePrice = other.StrikePrice;
        StrikeDate = other.StrikeDate;
        StrikeUnit = other.StrikeUnit;
        HisVolatility = other.HisVolatility;
        Delta = other.Delta;
        Gamma = other.Gamma;
        Vega = other.Vega;
        Theta = other.Theta;
        Rho = other.Rho;
    }
}
