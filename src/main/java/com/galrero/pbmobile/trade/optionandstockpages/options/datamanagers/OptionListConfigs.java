package com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONValue;

/**
 * Column layout of the option positions page. Each entry is a cell: its title (cellName), the
 * trade field it shows (subscriptionInfo), its width weight (cellWidth) and alignment (pos).
 * Entries flagged isMoneyInfo are the totals above the list (floating profit and market value of all
 * positions); the entry flagged isExtra
 * lists the fields shown when a row is opened.
 */
public class OptionListConfigs {
    private static final String POSITION_CONFIG = "["
            + "{\"cellName\":\"合约\",\"subscriptionInfo\":\"64\",\"cellWidth\":\"2\",\"pos\":\"left\",\"position\":\"left\"},"
            + "{\"cellName\":\"持仓/可用\",\"subscriptionInfo\":\"135\",\"cellWidth\":\"1\",\"pos\":\"center\",\"position\":\"center\"},"
            + "{\"cellName\":\"可用\",\"subscriptionInfo\":\"137\",\"cellWidth\":\"1\",\"pos\":\"center\",\"position\":\"center\"},"
            + "{\"cellName\":\"现价\",\"subscriptionInfo\":\"138\",\"cellWidth\":\"1\",\"pos\":\"center\",\"position\":\"center\"},"
            + "{\"cellName\":\"盈亏/盈亏率\",\"subscriptionInfo\":\"141\",\"cellWidth\":\"1\",\"pos\":\"right\",\"position\":\"right\"},"
            + "{\"cellName\":\"浮动盈亏\",\"subscriptionInfo\":\"floatingProfit\",\"isMoneyInfo\":\"true\"},"
            + "{\"cellName\":\"持仓市值\",\"subscriptionInfo\":\"marketValue\",\"isMoneyInfo\":\"true\"},"
            + "{\"isExtra\":\"true\",\"extraInfo\":[{\"cellName\":\"合约代码\",\"subscriptionInfo\":\"63\"},"
            + "{\"cellName\":\"盈亏率\",\"subscriptionInfo\":\"1010\"},{\"cellName\":\"保证金\",\"subscriptionInfo\":\"152\"}]}"
            + "]";

    private static OptionListConfigs instance;
    private final JSONArray positionJson;

    private OptionListConfigs() {
        positionJson = (JSONArray) JSONValue.parse(POSITION_CONFIG);
    }

    public static synchronized OptionListConfigs getInstance() {
        if (instance == null) {
            instance = new OptionListConfigs();
        }
        return instance;
    }

    public JSONArray getPositionJson() {
        return positionJson;
    }
}
