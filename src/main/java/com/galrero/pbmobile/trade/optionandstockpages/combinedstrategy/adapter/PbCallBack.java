package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter;

import net.minidev.json.JSONObject;

/**
 * Callbacks of the combined-strategy lists; each hands back the row acted on.
 */
public interface PbCallBack {

    interface OptionStrategyCreateCallback {
        void onCallBack(JSONObject row);
    }

    interface OptionStrategyCCCallback {
        void onCallBack(JSONObject row);
    }
}
