package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * A breed menu of a market: its title, breed code and the rules that pick its contracts.
 */
public class PbCUserMarketMenu {
    public String mBreedCode;
    public ArrayList<PbCUserMarketMenuRule> mRules = new ArrayList<>();
    public String mTitle;
}
