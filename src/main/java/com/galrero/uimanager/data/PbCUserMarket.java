package com.galrero.uimanager.data;

import java.util.ArrayList;

public class PbCUserMarket {
    public String mIds;
    public String mName;
    private String marketIdList;
    private ArrayList<PbCUserMarketMenu> marketMenuList;
    private ArrayList<PbCUserMarketMenu> noneTASMenuList;
    private ArrayList<PbCUserMarketMenu> splitMenuList;
    public String getMarketIdList() { return marketIdList; }
    public ArrayList<PbCUserMarketMenu> getMarketMenuList() { return marketMenuList; }
    public ArrayList<PbCUserMarketMenu> getNoneTASMenuList() { return noneTASMenuList; }
    public ArrayList<PbCUserMarketMenu> getSplitMenuList() { return splitMenuList; }
}
