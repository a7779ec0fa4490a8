package com.galrero.hqunit.data;

/**
 * A market: its code and time zone.
 */
public class PbMarketInfoRecord {
    public String Code = "";
    public short TimeZone;
}
