package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views;

import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;

import net.minidev.json.JSONObject;

/**
 * Build page of a two-leg combination: both holdings of the chosen pair.
 */
public class PbOptionCombinedStategyGJZHView extends PbOptionCombinedStategyBDZHView {

    @Override
    protected JSONObject[] getLegs() {
        return new JSONObject[]{(JSONObject) data.get(PbOptionCombinedStrategyUtils.MYKEY0),
                (JSONObject) data.get(PbOptionCombinedStrategyUtils.MYKEY1)};
    }
}
