package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import com.galrero.pbmobile.trade.tradedetailpages.PbQHTradeEntrustFragment;

/**
 * Today's orders of the securities account (902103), each of which can be cancelled.
 */
public class PbZQTradeWTFragment extends PbQHTradeEntrustFragment {

    @Override
    protected int getDefaultPagerId() {
        return 902103;
    }
}
