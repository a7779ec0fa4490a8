package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import com.galrero.pbmobile.trade.tradedetailpages.PbQHTradeDealingsFragment;

/**
 * Today's deals of the securities account (902106).
 */
public class PbZQTradeChengJiaoFragment extends PbQHTradeDealingsFragment {

    @Override
    protected int getDefaultPagerId() {
        return 902106;
    }
}
