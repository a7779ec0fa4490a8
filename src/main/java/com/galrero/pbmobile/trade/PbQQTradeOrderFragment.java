package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.view.View;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbNewTradeOrderFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;

/**
 * Option order page (802201): the futures order page, whose order manager also trades option
 * contracts (code search, open/close, positions, orders, trend), under the option page id.
 */
public class PbQQTradeOrderFragment extends PbNewTradeOrderFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PbCodeInfo picked = PbGlobalData.getInstance().getCurrentOption();
        super.onCreate(savedInstanceState);
        // Opened without a contract, the page keeps the option picked in the chooser (802207).
        Bundle data = getArguments();
        if (data != null && data.getString("STOCK_CODE") == null && picked != null && PbDataTools.isStockQiQuan(picked.MarketID)) {
            PbGlobalData.getInstance().setCurrentOption(picked);
        }
    }

    @Override
    public View initView() {
        View view = super.initView();
        // The detail activity's head, with the option tabs, is this page's title bar.
        view.findViewById(R.id.rl_pb_trade_titlebar).setVisibility(View.GONE);
        return view;
    }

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
