/*
 * Singleton configuration of the futures option panel, built from its own market XML, title XML,
 * saved column file and directory key. Its support check depends on initSettings having loaded the
 * market list, because the constructor only calls build.
 */
package com.galrero.pbkit.config.system;

/**
 * Configuration of the futures option panel (market type "8").
 */
public class PbFuturesOptionConfigBean extends PbBaseMarketConfigBean {
    private static PbFuturesOptionConfigBean instance = null;

    /**
     * The instance is made on the first call; it is not loaded yet.
     */
    public static PbFuturesOptionConfigBean getInstance() {
        if (instance == null) {
            instance = new PbFuturesOptionConfigBean();
        }
        return instance;
    }

    private PbFuturesOptionConfigBean() {
        PbBaseMarketConfigBean.Builder builder = new Builder()
                .marketType("8")
                .hqMarketFilename("PbQHQQMarket.xml")
                .titleSettingFilename("PbQHQQTitleSetting.xml")
                .userTitleSettingFilename("PbQHQQTitleSetting.dat")
                .titleConfigPrefKey("qhqqconfigpref")
                ;
        build(builder);
    }

    /**
     * Before initSettings the market list is empty, so this gives false.
     */
    public boolean isHqSupportQHQQ() {
        return getMarketList().size() > 0;
    }
}
