/*
 * Describes the delayed outer-market panel to the base class. It shares market type "9" with the
 * live outer-market bean but names its own quote market file, title setting files and preference
 * key.
 */
package com.galrero.pbkit.config.system;

/**
 * Configuration of the delayed outer-market panel (market type "9").
 */
public class PbOutsideDelayConfigBean extends PbBaseMarketConfigBean {
    private static PbOutsideDelayConfigBean instance = null;

    public static PbOutsideDelayConfigBean getInstance() {
        if (instance == null) {
            instance = new PbOutsideDelayConfigBean();
        }
        return instance;
    }

    private PbOutsideDelayConfigBean() {
        // Nothing is added beyond the builder, so this bean offers only what the base class
        // provides.
        PbBaseMarketConfigBean.Builder builder = new Builder()
                .marketType("9")
                .hqMarketFilename("PbWaiPanDelayMarket.xml")
                .titleSettingFilename("PbWPDelayTitleSetting.xml")
                .userTitleSettingFilename("PbWPDelayTitleSetting.dat")
                .titleConfigPrefKey("wpdelayconfigpref")
                ;
        build(builder);
    }
}
