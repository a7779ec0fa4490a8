/*
 * Reuses the futures order page for the securities account. The holder is switched into
 * stock-order mode, and getOrders takes the list of orders from the trade data's GetDRWT_CD, the
 * orders that can still be cancelled.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import android.view.View;

import com.galrero.pbmobile.trade.tradedetailpages.PbQHTradeEntrustFragment;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;

/**
 * Today's orders of the securities account (902103) that can still be cancelled, as 买入/卖出.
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

    @Override
    protected JSONArray getOrders(PbTradeData tradeData) {
        return tradeData.GetDRWT_CD();
    }
}
