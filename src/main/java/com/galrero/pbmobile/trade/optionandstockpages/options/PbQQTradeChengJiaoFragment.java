/*
 * Reuses PbQHTradeDealingsFragment and changes only the default pager id, which becomes 902202.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import com.galrero.pbmobile.trade.tradedetailpages.PbQHTradeDealingsFragment;

/**
 * Today's deals of the option account (902202).
 */
public class PbQQTradeChengJiaoFragment extends PbQHTradeDealingsFragment {

    @Override
    protected int getDefaultPagerId() {
        return 902202;
    }
}
