/*
 * Singleton configuration of the stock-index option panel, built from its own market, title and
 * column files and directory key. Its support check is false until initSettings has loaded at
 * least one market id from its market XML.
 */
package com.galrero.pbkit.config.system;

/**
 * Configuration of the stock-index option panel (market type "8").
 */
public class PbIndexOptionConfigBean extends PbBaseMarketConfigBean {
    private static PbIndexOptionConfigBean instance = null;

    /**
     * The first call makes the instance; it loads nothing.
     */
    public static PbIndexOptionConfigBean getInstance() {
        if (instance == null) {
            instance = new PbIndexOptionConfigBean();
        }
        return instance;
    }

    private PbIndexOptionConfigBean() {
        PbBaseMarketConfigBean.Builder builder = new Builder()
                .marketType("8")
                .hqMarketFilename("PbGZQQMarket.xml")
                .titleSettingFilename("PbGZQQTitleSetting.xml")
                .userTitleSettingFilename("PbGZQQTitleSetting.dat")
                .titleConfigPrefKey("gzqqconfigpref")
                ;
        build(builder);
    }

    /**
     * Reads the loaded list, so it is false before initSettings.
     */
    public boolean isHqSupportGZQQ() {
        return getMarketList().size() > 0;
    }
}
