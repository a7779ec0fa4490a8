package com.galrero.pbkit;

public class PbAppConstants {

    /**
     * The application installs the crash handler that writes crash logs when this is true.
     */
    public static final boolean DEBUG_MODE = true;

    /**
     * Seconds between two alert rings; the interval setting starts at 10.
     */
    public static final int DEFAULT_ALERT_INTERVAL = 10;

    /**
     * The smallest N (bars on each side) of a band high or low.
     */
    public static final int MIN_BAND_KLINE_NUM = 3;
}
