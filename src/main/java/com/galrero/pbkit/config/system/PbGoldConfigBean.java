/*
 * Singleton configuration of the precious-metal panel. Its files are named in the constructor, and
 * the tradable-contract list comes from the &lt;code&gt; elements of its market XML. Like the
 * other panels, nothing is read until initSettings runs.
 */
package com.galrero.pbkit.config.system;

import com.galrero.hqunit.data.PbCodeInfo;

import java.util.ArrayList;

/**
 * Configuration of the precious-metal panel (market type "7"); &lt;code list="canTrade"&gt; names the contracts that can be traded.
 */
public class PbGoldConfigBean extends PbBaseMarketConfigBean {
    private static PbGoldConfigBean instance = null;

    public static PbGoldConfigBean getInstance() {
        if (instance == null) {
            instance = new PbGoldConfigBean();
        }
        return instance;
    }

    private PbGoldConfigBean() {
        PbBaseMarketConfigBean.Builder builder = new Builder()
                .marketType("7")
                .hqMarketFilename("PbGoldMarket.xml")
                .titleSettingFilename("PbGJSTitleSetting.xml")
                .userTitleSettingFilename("PbGJSTitleSetting.dat")
                .titleConfigPrefKey("gjsconfigpref")
                ;
        build(builder);
    }

    /**
     * Empty until initSettings has loaded the market XML, or when the file has no canTrade list.
     */
    public ArrayList<PbCodeInfo> getGoldCanTradeList() {
        return getCodeList("canTrade");
    }
}
