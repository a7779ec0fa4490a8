package com.galrero.uimanager.data;

import java.util.ArrayList;
// GENERATED-STAGE
public class PbCUserMarketMenu {
    public String mBreedCode;
    public ArrayList<PbCUserMarketMenuRule> mRules;
    public String mTitle;
}
