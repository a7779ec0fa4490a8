/*
 * Describes one contract row of a name table as public fields. copyData copies every field from
 * another row; the Strings are shared rather than duplicated, and a null source leaves this row
 * unchanged.
 */
package com.galrero.hqunit.data;

/**
 * One contract of a market's name table.
 */
public class PbNameTableItem {
    public short MarketID;
    public String ContractID = "";
    public String ExchContractID = "";
    public String ContractName = "";
    public String GroupCode = "";
    public short GroupOffset;
    public short GroupFlag;
    public short PriceDecimal;
    /**
     * The divisor that turns the scaled int prices of the quote records into real prices,
     * alongside PriceDecimal for display.
     */
    public int PriceRate;
    public float PriceMovement;
    public int VolUnit;
    public int Multiplier;

    public void copyData(PbNameTableItem other) {
        if (other == null) {
            return;
        }
        MarketID = other.MarketID;
        ContractID = other.ContractID;
        ExchContractID = other.ExchContractID;
        ContractName = other.ContractName;
        GroupCode = other.GroupCode;
        GroupOffset = other.GroupOffset;
        GroupFlag = other.GroupFlag;
        PriceDecimal = other.PriceDecimal;
        PriceRate = other.PriceRate;
        PriceMovement = other.PriceMovement;
        VolUnit = other.VolUnit;
        Multiplier = other.Multiplier;
    }
}
