package com.galrero.uimanager.data;

import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

/**
 * A market of the quote panel configuration: its ids (the first is mIds) and its breed menus.
 */
public class PbCUserMarket {
    public String mIds;
    public String mName;
    private final ArrayList<String> marketIdList = new ArrayList<>();
    private final ArrayList<PbCUserMarketMenu> marketMenuList = new ArrayList<>();

    public ArrayList<String> getMarketIdList() {
        return marketIdList;
    }

    public ArrayList<PbCUserMarketMenu> getMarketMenuList() {
        return marketMenuList;
    }

    /**
     * The menus without the TAS breeds.
     */
    public ArrayList<PbCUserMarketMenu> getNoneTASMenuList() {
        ArrayList<PbCUserMarketMenu> menus = new ArrayList<>();
        for (PbCUserMarketMenu menu : marketMenuList) {
            if (!PbDataTools.isStockTAS(menu.mBreedCode)) {
                menus.add(menu);
            }
        }
        return menus;
    }

    /**
     * The non-TAS menus with a breed code of several breeds ("A|B") split into one menu per breed.
     */
    public ArrayList<PbCUserMarketMenu> getSplitMenuList() {
        ArrayList<PbCUserMarketMenu> menus = new ArrayList<>();
        for (PbCUserMarketMenu menu : getNoneTASMenuList()) {
            if (menu.mBreedCode == null || !menu.mBreedCode.contains("|")) {
                menus.add(menu);
                continue;
            }
            for (String code : menu.mBreedCode.split("\\|")) {
                if (code.isEmpty()) {
                    continue;
                }
                PbCUserMarketMenu single = new PbCUserMarketMenu();
                single.mTitle = menu.mTitle;
                single.mBreedCode = code;
                single.mRules.addAll(menu.mRules);
                menus.add(single);
            }
        }
        return menus;
    }
}
