/*
 * Describes the stock index lists to the base class. It shares market type "0" with the stock
 * panel bean but names its own quote market file, title setting files and preference key, and adds
 * no getters of its own.
 */
package com.galrero.pbkit.config.system;

/**
 * Columns of the stock index lists (market type "0").
 */
public class PbStockIndexConfigBean extends PbBaseMarketConfigBean {
    private static PbStockIndexConfigBean instance = null;

    public static PbStockIndexConfigBean getInstance() {
        if (instance == null) {
            instance = new PbStockIndexConfigBean();
        }
        return instance;
    }

    private PbStockIndexConfigBean() {
        PbBaseMarketConfigBean.Builder builder = new Builder()
                .marketType("0")
                .hqMarketFilename("PbStockIndexMarket.xml")
                .titleSettingFilename("PbZSTitleSetting.xml")
                .userTitleSettingFilename("PbZSTitleSetting.dat")
                .titleConfigPrefKey("zsconfigpref")
                ;
        build(builder);
    }
}
