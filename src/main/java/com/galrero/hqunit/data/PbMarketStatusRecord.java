package com.galrero.hqunit.data;

/**
 * State of a market: its current trade date.
 */
public class PbMarketStatusRecord {
    public int m_trade_date;
}
