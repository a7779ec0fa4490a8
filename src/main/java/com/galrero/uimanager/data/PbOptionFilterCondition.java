/*
 * The public fields and their accessors hold the same values, so a filter can be filled either
 * way. Only contractName is private and reached through its getter and setter.
 */
package com.galrero.uimanager.data;

/**
 * The option filter a user sets: market and underlying contract, the expiry period, the price
 * change bound (ZDF), leverage and activity levels.
 */
public class PbOptionFilterCondition {
    /**
     * The short fields take short setter arguments, so callers that hold an int must cast it.
     */
    public short MarketID;
    public String ContractID;
    public short FilterPeriod;
    /**
     * Stored as a float with no range check, and returned unchanged by getZDF.
     */
    public float ZDF;
    public short LeverId;
    public short Vitality;
    private String contractName;

    public String getContractID() { return ContractID; }
    public String getContractName() { return contractName; }
    public short getFilterPeriod() { return FilterPeriod; }
    public short getLeverId() { return LeverId; }
    public short getMarketID() { return MarketID; }
    public short getVitality() { return Vitality; }
    public float getZDF() { return ZDF; }
    public void setContractID(String contractID) { this.ContractID = contractID; }
    public void setContractName(String contractName) { this.contractName = contractName; }
    public void setFilterPeriod(short filterPeriod) { this.FilterPeriod = filterPeriod; }
    public void setLeverId(short leverId) { this.LeverId = leverId; }
    public void setMarketID(short marketID) { this.MarketID = marketID; }
    public void setVitality(short vitality) { this.Vitality = vitality; }
    public void setZDF(float zdf) { this.ZDF = zdf; }
}
