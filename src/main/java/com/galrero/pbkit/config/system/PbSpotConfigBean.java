/*
 * Describes the spot panel to the base class and adds getters over its list and values. The
 * tradeable contract list is cached and loaded only when initSpotTradeHY runs. The market id lists
 * and segment titles are read fresh on every call. Values split into market ids share one helper,
 * readMarketIds.
 */
package com.galrero.pbkit.config.system;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;

import java.util.ArrayList;

/**
 * Configuration of the spot panel (market type "10"). &lt;code list="spotHY"&gt; names the tradeable spot contracts; values: gpRuleMarkets and jzMarkets ("|" separated market ids), orderMenuSegments and orderKPSegments (order screen tabs).
 */
public class PbSpotConfigBean extends PbBaseMarketConfigBean {
    private static PbSpotConfigBean instance = null;

    public static PbSpotConfigBean getInstance() {
        if (instance == null) {
            instance = new PbSpotConfigBean();
        }
        return instance;
    }

    private PbSpotConfigBean() {
        PbBaseMarketConfigBean.Builder builder = new Builder()
                .marketType("10")
                .hqMarketFilename("PbXianHuoMarket.xml")
                .titleSettingFilename("PbXHTitleSetting.xml")
                .userTitleSettingFilename("PbXHTitleSetting.dat")
                .titleConfigPrefKey("xhconfigpref")
                ;
        build(builder);
    }

    /**
     * Stays empty until initSpotTradeHY runs. Each later call replaces the list rather than
     * appending to it.
     */
    private ArrayList<PbCodeInfo> spotHY = new ArrayList<>();

    /**
     * Loads the tradeable spot contracts; run once the quote service is ready.
     */
    public void initSpotTradeHY() {
        spotHY = getCodeList("spotHY");
    }

    public ArrayList<PbCodeInfo> getSpotHY() {
        // Returns a copy, so callers cannot change the cached list, but the PbCodeInfo items
        // inside are the same objects.
        return new ArrayList<>(spotHY);
    }

    /**
     * Splits the named value on a literal pipe, trims, drops empty pieces and converts the rest
     * with PbSTD.StringToInt. For example, "1| 2||3" gives [1, 2, 3].
     */
    private ArrayList<Integer> readMarketIds(String name) {
        ArrayList<Integer> markets = new ArrayList<>();
        for (String market : getValue(name, "").split("\\|")) {
            if (!market.trim().isEmpty()) {
                markets.add(PbSTD.StringToInt(market.trim()));
            }
        }
        return markets;
    }

    public ArrayList<Integer> getXHGPRuluesMarkets() {
        return readMarketIds("gpRuleMarkets");
    }

    public boolean isXHMarketSuppportJZ(int marketId) {
        // contains boxes marketId and compares with equals, so values match by number. The
        // jzMarkets value is parsed again on each call.
        return readMarketIds("jzMarkets").contains(marketId);
    }

    public String getXHOrderMenuSegmentTitiles() {
        return getValue("orderMenuSegments", "");
    }

    public String getXHOrderKPSegmentTitiles() {
        return getValue("orderKPSegments", "");
    }
}
