package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views;

import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;

/**
 * Dissolve page of a combination position: its contracts, the quantity to dissolve and a
 * confirm button that sends the dissolve request.
 */
public class PbOptionCombinedStategyJCZHView extends PbOptionCombinedStategyBDZHView {

    @Override
    protected String getConfirmText() {
        return "确定解除";
    }

    @Override
    protected int getFunctionNo() {
        return PbOptionCombinedStrategyUtils.FUNC_DISSOLVE;
    }
}
