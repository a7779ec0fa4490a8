package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import android.view.View;

import com.galrero.pbmobile.trade.tradedetailpages.PbQHTradeEntrustFragment;

/**
 * Today's orders of the securities account (902103), each of which can be cancelled, as 买入/卖出.
 */
public class PbZQTradeWTFragment extends PbQHTradeEntrustFragment {

    @Override
    public View initView() {
        View view = super.initView();
        getCurrentHolder().setStockOrders(true);
        return view;
    }

    @Override
    protected int getDefaultPagerId() {
        return 902103;
    }
}
