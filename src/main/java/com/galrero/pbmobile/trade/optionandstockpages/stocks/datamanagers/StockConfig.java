/*
 * Holds the stock position layout as a JSON array, parsed once when the lazily created singleton
 * is built.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONValue;

/**
 * Column layout of the stock positions page, in the same form as the option one: cell title,
 * trade field, width weight and alignment.
 */
public class StockConfig {
    /**
     * Four cells; the subscriptionInfo of each is the record key whose value fills the cell, and
     * the holder in PbZQTradeChiCangFragment reads the layout through getPositionJson.
     */
    private static final String POSITION_CONFIG = "["
            + "{\"cellName\":\"名称\",\"subscriptionInfo\":\"64\",\"cellWidth\":\"2\",\"pos\":\"left\",\"position\":\"left\"},"
            + "{\"cellName\":\"持仓/可用\",\"subscriptionInfo\":\"135\",\"cellWidth\":\"1\",\"pos\":\"center\",\"position\":\"center\"},"
            + "{\"cellName\":\"成本价\",\"subscriptionInfo\":\"136\",\"cellWidth\":\"1\",\"pos\":\"center\",\"position\":\"center\"},"
            + "{\"cellName\":\"可用\",\"subscriptionInfo\":\"137\",\"cellWidth\":\"1\",\"pos\":\"right\",\"position\":\"right\"}"
            + "]";

    private static StockConfig instance;
    private final JSONArray positionJson;

    private StockConfig() {
        positionJson = (JSONArray) JSONValue.parse(POSITION_CONFIG);
    }

    /**
     * Synchronized so that two first calls cannot each create an instance.
     */
    public static synchronized StockConfig getInstance() {
        if (instance == null) {
            instance = new StockConfig();
        }
        return instance;
    }

    /**
     * Every caller gets the same array, so a change made by one caller changes the layout for all.
     */
    public JSONArray getPositionJson() {
        return positionJson;
    }
}
