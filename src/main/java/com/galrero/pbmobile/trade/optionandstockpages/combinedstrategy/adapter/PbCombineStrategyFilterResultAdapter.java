/*
 * Shows holdings that fit a strategy in action mode, labelled "构建". A row is either a pair
 * carrying two legs or a single holding.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter;

import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;

import net.minidev.json.JSONObject;

/**
 * Holdings (or pairs of holdings) that fit the chosen strategy: contract(s) and holding/available;
 * the chosen row offers "构建".
 */
public class PbCombineStrategyFilterResultAdapter extends PbCombineStrategyChooseAdapter {

    @Override
    protected CharSequence[] getTexts(JSONObject row) {
        // A row counts as a pair when MYKEY0 holds a JSONObject. Its second leg shows blank when
        // MYKEY1 is absent.
        Object first = row.get(PbOptionCombinedStrategyUtils.MYKEY0);
        if (first instanceof JSONObject) {
            JSONObject second = (JSONObject) row.get(PbOptionCombinedStrategyUtils.MYKEY1);
            return new CharSequence[]{PbOptionCombinedStrategyUtils.legText((JSONObject) first),
                    second == null ? "" : PbOptionCombinedStrategyUtils.legText(second)};
        }
        // Single holding: the leg text plus 135/137, e.g. "10" and "8" give "10/8".
        return new CharSequence[]{PbOptionCombinedStrategyUtils.legText(row), row.getAsString("135") + "/" + row.getAsString("137")};
    }

    @Override
    protected String getActionText() {
        return "构建";
    }
}
