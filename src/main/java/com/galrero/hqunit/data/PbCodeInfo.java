/*
 * Holds the fields that identify a contract as public, mutable fields, and is Serializable so it
 * can be passed whole. Each constructor except the empty and two-argument ones chains to the
 * six-argument one, filling ExchContractID with "" and GroupFlag with 0 when they aren't given.
 */
package com.galrero.hqunit.data;

import java.io.Serializable;

/**
 * Key of a contract: market, code and the names and group it belongs to.
 */
public class PbCodeInfo implements Serializable {
    /**
     * A fixed id keeps serialized instances readable across builds; changing it makes stored or
     * passed objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public short MarketID;
    public String ContractID = "";
    public String ExchContractID = "";
    public String ContractName = "";
    public short GroupOffset;
    public short GroupFlag;

    public PbCodeInfo() {
    }

    /**
     * Sets only market and code; the names stay "" and the group offset and flag stay 0.
     */
    public PbCodeInfo(short marketID, String contractID) {
        MarketID = marketID;
        ContractID = contractID;
    }

    public PbCodeInfo(short marketID, String contractID, short groupOffset, String contractName) {
        this(marketID, contractID, "", groupOffset, contractName, (short) 0);
    }

    public PbCodeInfo(short marketID, String contractID, short groupOffset, String contractName, short groupFlag) {
        this(marketID, contractID, "", groupOffset, contractName, groupFlag);
    }

    public PbCodeInfo(short marketID, String contractID, String exchContractID, short groupOffset, String contractName,
                      short groupFlag) {
        MarketID = marketID;
        ContractID = contractID;
        ExchContractID = exchContractID;
        GroupOffset = groupOffset;
        ContractName = contractName;
        GroupFlag = groupFlag;
    }
}
