package com.galrero.hqunit.data;

/**
 * Market and code of a contract.
 */
public class PbContractKey {
    public int m_market_id;
    public String m_code = "";
}
