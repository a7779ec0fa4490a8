package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.os.Handler;

import com.galrero.hqunit.data.PbCodeInfo;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * Holdings list of the futures-option self-hedge page; a tap chooses a holding (100000).
 */
public class PbQhZdcCCView extends PbQhCCView {

    public PbQhZdcCCView(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * refresh true rebuilds the rows from the holdings; false repaints them with pushed quotes.
     */
    public void updateDataZDC(JSONObject holdData, boolean refresh, ArrayList<PbCodeInfo> updated) {
        if (refresh) {
            reloadData(holdData);
        } else {
            updateListView();
        }
    }
}
