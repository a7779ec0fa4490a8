/*
 * Lists merged-exercise declarations in the base adapter's action mode. The chosen row's extra
 * cell reads "撤单" and hands the row back.
 */
package com.galrero.pbmobile.trade.optionandstockpages.hebingxingquan.adapter;

import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCombineStrategyChooseAdapter;

import net.minidev.json.JSONObject;

/**
 * Today's merged-exercise declarations: contract, quantity, status; the chosen row offers "撤单".
 */
public class PbSBWTListAdapter extends PbCombineStrategyChooseAdapter {

    @Override
    protected CharSequence[] getTexts(JSONObject row) {
        String name = row.getAsString("64");
        // The first column falls back to key 63 when 64 is missing.
        return new CharSequence[]{name == null ? row.getAsString("63") : name, row.getAsString("130"), row.getAsString("157")};
    }

    @Override
    protected String getActionText() {
        return "撤单";
    }
}
