/*
 * Describes the stock option panel to the base class. Its quote market list and the support check
 * both draw on PbHQConfig.json through PbHQConfigJson.
 */
package com.galrero.pbkit.config.system;

import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * Configuration of the stock option panel (market type "6"); its quote markets are the option markets of PbHQConfig.json.
 */
public class PbStockOptionConfigBean extends PbBaseMarketConfigBean {
    private static PbStockOptionConfigBean instance = null;

    public static PbStockOptionConfigBean getInstance() {
        if (instance == null) {
            instance = new PbStockOptionConfigBean();
        }
        return instance;
    }

    private PbStockOptionConfigBean() {
        PbBaseMarketConfigBean.Builder builder = new Builder()
                .marketType("6")
                .hqMarketFilename("PbGPQQMarket.xml")
                .titleSettingFilename("PbQQTitleSetting.xml")
                .userTitleSettingFilename("PbQQTitleSetting.dat")
                .titleConfigPrefKey("qqconfigpref")
                ;
        build(builder);
    }

    public ArrayList<String> getQQHQMarketFromMainCfg() {
        return PbHQConfigJson.getInstance().getOptionMarkets();
    }

    /**
     * True only when the global data reports quote support for type "6" and PbHQConfig.json lists
     * at least one option market. When the first check is false, the market list is not read.
     */
    public boolean isHQSupportGPQQ() {
        return PbGlobalData.getInstance().isHQSupport("6") && !getQQHQMarketFromMainCfg().isEmpty();
    }
}
