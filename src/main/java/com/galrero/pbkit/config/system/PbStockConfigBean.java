/*
 * Describes the stock panel to the base class and turns its elements into app data. The index
 * getters each return a code list by name. getStockMenus joins stockMenu and stockPlate elements
 * on pageId to build tab objects with their sections. The quote market list is taken from
 * PbHQConfigJson rather than from this bean's files. Every getter reads again on each call.
 */
package com.galrero.pbkit.config.system;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.uimanager.data.PbStockMenuPlateData;
import com.galrero.uimanager.data.PbStockMenuSettingData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Configuration of the stock panel (market type "0"): index lists (&lt;code list="HSZhiShu"|"GZZhiSZ"|"GNZhiShengZ"|"GNZhiGZQH"|"GuZhiQQ"&gt;), the tabs (&lt;stockMenu id name pageId hqType checked/&gt;, with their sections &lt;stockPlate pageId id checked/&gt;) and the ranking menu (value sortMenu); its quote markets are the stock markets of PbHQConfig.json.
 */
public class PbStockConfigBean extends PbBaseMarketConfigBean {
    private static PbStockConfigBean instance = null;

    public static PbStockConfigBean getInstance() {
        if (instance == null) {
            instance = new PbStockConfigBean();
        }
        return instance;
    }

    private PbStockConfigBean() {
        PbBaseMarketConfigBean.Builder builder = new Builder()
                .marketType("0")
                .hqMarketFilename("PbStockMarket.xml")
                .titleSettingFilename("PbGPTitleSetting.xml")
                .userTitleSettingFilename("PbGPTitleSetting.dat")
                .titleConfigPrefKey("gpconfigpref")
                ;
        build(builder);
    }

    /**
     * Each index getter fetches its code list by name from the base class on every call.
     */
    public ArrayList<PbCodeInfo> getHSZhiShuArray() {
        return getCodeList("HSZhiShu");
    }

    public ArrayList<PbCodeInfo> getGZZhiSZArray() {
        return getCodeList("GZZhiSZ");
    }

    public ArrayList<PbCodeInfo> getGNZhiShengZArray() {
        return getCodeList("GNZhiShengZ");
    }

    public ArrayList<PbCodeInfo> getGNZhiGZQHArray() {
        return getCodeList("GNZhiGZQH");
    }

    public ArrayList<PbCodeInfo> getGuZhiQQArray() {
        return getCodeList("GuZhiQQ");
    }

    /**
     * Builds one tab per stockMenu element in the order getElements returns them. For each tab,
     * all stockPlate elements are scanned again, so plates are matched to tabs only by pageId. Two
     * tabs with the same pageId therefore get the same sections.
     */
    public ArrayList<PbStockMenuSettingData> getStockMenus() {
        ArrayList<PbStockMenuSettingData> menus = new ArrayList<>();
        for (Map<String, String> element : getElements("stockMenu")) {
            PbStockMenuSettingData data = new PbStockMenuSettingData();
            data.id = PbSTD.StringToInt(element.get("id"));
            // A missing name becomes "" so the tab object never holds a null name.
            data.name = element.get("name") == null ? "" : element.get("name");
            data.pageId = PbSTD.StringToInt(element.get("pageId"));
            data.hqType = PbSTD.StringToInt(element.get("hqType"));
            // Only an explicit "0" unchecks. A missing checked attribute or any other value counts
            // as checked.
            data.checked = !"0".equals(element.get("checked"));
            data.list = new ArrayList<>();
            for (Map<String, String> plate : getElements("stockPlate")) {
                // Both pageIds go through PbSTD.StringToInt before comparison, so the match is on
                // the converted numbers, not the raw strings.
                if (PbSTD.StringToInt(plate.get("pageId")) == data.pageId) {
                    PbStockMenuPlateData plateData = new PbStockMenuPlateData();
                    plateData.plateId = PbSTD.StringToInt(plate.get("id"));
                    // Uses the same rule as tabs: only "0" leaves a section unchecked.
                    plateData.plateChecked = !"0".equals(plate.get("checked"));
                    data.list.add(plateData);
                }
            }
            menus.add(data);
        }
        return menus;
    }

    public String getStockSortMenu() {
        return getValue("sortMenu", "");
    }

    public ArrayList<String> getGPHQMarketFromMainCfg() {
        // Delegates to PbHQConfigJson, so this list does not come from PbStockMarket.xml.
        return PbHQConfigJson.getInstance().getStockMarkets();
    }
}
