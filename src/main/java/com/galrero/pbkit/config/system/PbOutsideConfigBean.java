/*
 * Describes the outer-market panel to the base class: the constructor hands the market type, file
 * names and preference key to build, and the getters then read elements and values back through
 * the base class. Each getter re-reads on every call and returns a new map or list that the caller
 * may change.
 */
package com.galrero.pbkit.config.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of the outer-market panel (market type "9"). &lt;codeRule from to/&gt; and &lt;monthRule from to/&gt; map quote product codes and month letters to the trade counter's, and &lt;value name="kmkmMarkets"&gt; lists the markets with open/close buttons ("|" separated).
 */
public class PbOutsideConfigBean extends PbBaseMarketConfigBean {
    private static PbOutsideConfigBean instance = null;

    public static PbOutsideConfigBean getInstance() {
        if (instance == null) {
            instance = new PbOutsideConfigBean();
        }
        return instance;
    }

    private PbOutsideConfigBean() {
        PbBaseMarketConfigBean.Builder builder = new Builder()
                .marketType("9")
                .hqMarketFilename("PbWaiPanMarket.xml")
                .titleSettingFilename("PbWPTitleSetting.xml")
                .userTitleSettingFilename("PbWPTitleSetting.dat")
                .titleConfigPrefKey("wpconfigpref")
                ;
        build(builder);
    }

    /**
     * Turns each <tag from to/> element into a from→to entry, e.g. from="A" to="B" gives A→B.
     * Elements with a null or empty from are skipped, a missing to becomes "", and a repeated from
     * keeps the last element read.
     */
    private HashMap<String, String> readRuleMap(String tag) {
        HashMap<String, String> map = new HashMap<>();
        for (Map<String, String> element : getElements(tag)) {
            String from = element.get("from");
            if (from != null && !from.isEmpty()) {
                map.put(from, element.get("to") == null ? "" : element.get("to"));
            }
        }
        return map;
    }

    public HashMap<String, String> getCodeRuleMapsWP() {
        return readRuleMap("codeRule");
    }

    public HashMap<String, String> getMonthRuleMapsWP() {
        return readRuleMap("monthRule");
    }

    public ArrayList<String> getSupportKMKMMarketWP() {
        ArrayList<String> markets = new ArrayList<>();
        // The pipe is escaped because split takes a regex. Pieces are trimmed and empty ones
        // dropped, so " A ||B" gives [A, B] and a missing value gives an empty list.
        for (String market : getValue("kmkmMarkets", "").split("\\|")) {
            if (!market.trim().isEmpty()) {
                markets.add(market.trim());
            }
        }
        return markets;
    }
}
