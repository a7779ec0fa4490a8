/*
 * Lists the current account's deals for today. On show or on selfUpdate the base class calls
 * requestData to query them, and after a reply or push numbered 6013 or 56006 it calls updateList,
 * which hands the record's "data" array to the view holder.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.view.View;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.DealingsViewHolder;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Today's deals of the futures account (902303, or a tab of the order page).
 */
public class PbQHTradeDealingsFragment extends PbTradeDetailBaseFragment {
    /**
     * Created in initView and null until then, which is why updateList checks it first.
     */
    private DealingsViewHolder holder;

    @Override
    public View initView() {
        holder = new DealingsViewHolder(mActivity);
        return holder.rootView;
    }

    public DealingsViewHolder getCurrentHolder() {
        return holder;
    }

    @Override
    protected int getDefaultPagerId() {
        return 902303;
    }

    @Override
    protected int[] getRefreshFunctions() {
        return new int[]{6013, 56006};
    }

    @Override
    protected void requestData(int cid) {
        PbJYDataManager.getInstance().Request_DRCJ(cid, mOwner, mReceiver);
    }

    @Override
    protected void updateList(PbTradeData tradeData) {
        if (holder == null) {
            return;
        }
        JSONObject deals = tradeData.GetDRCJ();
        // When no deals record is held yet, null is passed to the holder in place of an array.
        holder.setData(deals == null ? null : (JSONArray) deals.get("data"));
    }
}
