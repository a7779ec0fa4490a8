/*
 * Shows the current account's positions in a PbQhCCView that shares this page's handler. A query
 * goes out on show, and a reply or push numbered 6014 redraws from the held positions record. A
 * push numbered 56006 sends a fresh query instead, and its reply redraws the list.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.view.View;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONObject;

/**
 * Positions of the futures account (902305).
 */
public class PbQHTradeStockFragment extends PbTradeDetailBaseFragment {
    /**
     * Null until initView runs, which updateList checks first.
     */
    private PbQhCCView ccView;

    @Override
    public View initView() {
        ccView = new PbQhCCView(mActivity, handler);
        return ccView;
    }

    @Override
    protected int getDefaultPagerId() {
        return 902305;
    }

    @Override
    protected int[] getRefreshFunctions() {
        return new int[]{6014};
    }

    @Override
    protected void requestData(int cid) {
        PbJYDataManager.getInstance().Request_HoldStock(cid, mOwner, mReceiver, null, null);
    }

    @Override
    protected void updateList(PbTradeData tradeData) {
        if (ccView == null) {
            return;
        }
        JSONObject hold = tradeData.GetHoldStock();
        ccView.updateData(hold, true, true);
    }

    @Override
    public void onDataPush(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
        // The base call still redraws on a 6014 push before the extra query below.
        super.onDataPush(data, moduleId, cid, funcNo, errorCode, requestNo, owner);
        // A fill changes the positions, so they are queried again.
        if (funcNo == 56006) {
            requestData(cid);
        }
    }
}
