package com.galrero.pbmobile.trade.optionandstockpages.options;

import com.galrero.pbmobile.trade.tradedetailpages.PbQHTradeEntrustFragment;

/**
 * Today's orders of the option account (902203), each of which can be cancelled.
 */
public class PbQQTradeWTFragment extends PbQHTradeEntrustFragment {

    @Override
    protected int getDefaultPagerId() {
        return 902203;
    }
}
