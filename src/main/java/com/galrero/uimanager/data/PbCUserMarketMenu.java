package com.galrero.uimanager.data;

import java.util.ArrayList;
public class PbCUserMarketMenu {
    public String mBreedCode;
    public ArrayList<PbCUserMarketMenuRule> mRules;
    public String mTitle;
}
