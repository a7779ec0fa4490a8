package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;

import com.galrero.hqunit.data.PbNameTableItem;

import java.util.ArrayList;

/**
 * Watch-list stocks on the securities order page; a tap chooses the stock (100020 with the row).
 */
public class PbZqSelfListViewAdapter extends PbQhSelfListViewAdapter {

    public PbZqSelfListViewAdapter(Context context, ArrayList<PbNameTableItem> datas, Handler handler) {
        super(context, datas, handler);
    }
}
