package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;

import com.galrero.uimanager.data.PbStockSearchDataItem;

import java.util.ArrayList;

/**
 * Contract drop-down of the futures order pages; searches like the other order pages.
 */
public class PbQhContactNameSearchAdapter extends PbFastSearchAdapter {

    public PbQhContactNameSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> results,
                                        ArrayList<PbStockSearchDataItem> contracts, Handler handler) {
        super(context, results, contracts, handler);
    }
}
