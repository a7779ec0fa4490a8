/*
 * Lists today's combination orders in four text columns. Returning null keeps the base tap mode,
 * so tapping a row chooses it and calls back at once.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter;

import net.minidev.json.JSONObject;

/**
 * Today's combination orders: strategy, quantity, status, time.
 */
public class PbCombineStrategyWTAdapter extends PbCombineStrategyChooseAdapter {

    @Override
    protected CharSequence[] getTexts(JSONObject row) {
        return new CharSequence[]{row.getAsString("758"), row.getAsString("130"), row.getAsString("157"), row.getAsString("160")};
    }

    @Override
    protected String getActionText() {
        return null;
    }
}
