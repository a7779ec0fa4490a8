package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * A quote market type the app supports ("0" stocks, "6" stock options, "8" futures, "9" outside
 * futures, ...): its market ids, whether it can be traded, and for "9" the outside markets shown.
 */
public class PbLogintMarkets {
    public ArrayList<String> marketList = new ArrayList<>();
    public String marketType;
    public boolean tradeSupported;
    public String waiPanSupport;

    public String getHqWaiPanSupport() {
        return waiPanSupport;
    }

    public String getSupportHQType() {
        return marketType;
    }
}
