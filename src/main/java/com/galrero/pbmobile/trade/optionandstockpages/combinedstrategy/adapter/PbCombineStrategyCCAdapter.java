/*
 * Lists combination positions in the base adapter's action mode. The chosen row's extra cell reads
 * "解除" and hands that row to the callback.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter;

import net.minidev.json.JSONObject;

/**
 * Combination positions: strategy, contracts, holding/available; the chosen row offers "解除".
 */
public class PbCombineStrategyCCAdapter extends PbCombineStrategyChooseAdapter {

    @Override
    protected CharSequence[] getTexts(JSONObject row) {
        // The third column joins 135 and 137 with a slash, e.g. "20" and "15" give "20/15".
        return new CharSequence[]{row.getAsString("758"), row.getAsString("64"), row.getAsString("135") + "/" + row.getAsString("137")};
    }

    @Override
    protected String getActionText() {
        return "解除";
    }
}
