package com.galrero.pbmobile.hq.adapter;

import android.content.Context;

import com.galrero.pbmobile.customui.PbHorizontalListView;

import java.util.ArrayList;

/**
 * The tab strip of the quote title settings (one tab per quote kind).
 */
public class PbHQHLVAdapter extends PbHLVAdapter {

    public PbHQHLVAdapter(Context context, ArrayList<String> titles, PbHorizontalListView listView, int columns) {
        super(context, titles, listView, columns);
    }
}
