package com.galrero.hqunit.data;

/**
 * An option underlying: its market and code, its name, the market its options trade in and its
 * symbol.
 */
public class PbOptionBDGroupRecord {
    public int marketId;
    public String code = "";
    public String optionBDName = "";
    public int optionmarketId;
    public String targetSymbol = "";
}
