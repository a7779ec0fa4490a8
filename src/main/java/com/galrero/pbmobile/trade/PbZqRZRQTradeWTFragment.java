package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;

/**
 * Today's orders of the margin account (902509).
 */
public class PbZqRZRQTradeWTFragment extends PbZQTradeWTFragment {

    @Override
    protected int getDefaultPagerId() {
        return 902509;
    }
}
