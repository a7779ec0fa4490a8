package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.tradedetailpages.PbNewTradeOrderFragment;

/**
 * Option order page (802201): the futures order page, whose order manager also trades option
 * contracts (code search, open/close, positions, orders, trend), under the option page id.
 */
public class PbQQTradeOrderFragment extends PbNewTradeOrderFragment {

    @Override
    protected int getOwner() {
        return 802201;
    }

    @Override
    protected int getReceiver() {
        return 802201;
    }

    @Override
    protected int getPagerId() {
        return 802201;
    }
}
