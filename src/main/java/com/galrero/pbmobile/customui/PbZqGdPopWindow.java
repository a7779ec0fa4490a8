/*
 * A popup that lists PbGdzhData entries in a ListView, sized to the anchor view's width and to its
 * content's height. The caller supplies both the data list and the item click listener. The popup
 * only builds its views here, and showing it is left to the caller.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqGdzhAdapter;
import com.galrero.uimanager.data.PbGdzhData;

import java.util.ArrayList;

public class PbZqGdPopWindow extends PopupWindow {

    public final static int MAX_COUNT_SEARCH_RESULT = 8;
    private View anchorView;
    private ArrayList<PbGdzhData> dataList;
    private AdapterView.OnItemClickListener itemClickListener;

    private ListView listView;

    private View contentView;

    private PbZqGdzhAdapter adapter;

    public PbZqGdPopWindow(Context context, ArrayList<PbGdzhData> dataList, View anchorView, AdapterView.OnItemClickListener itemClickListener) {
        super(context);
        this.dataList = dataList;
        this.anchorView = anchorView;
        this.itemClickListener = itemClickListener;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        contentView = layoutInflater.inflate(R.layout.pb_zq_gdzh_list, null);
        setContentView(contentView);
        // getWidth is read once, at construction. If the anchor has not been laid out yet, it
        // reports 0.
        this.setWidth(this.anchorView.getWidth());
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives key events while shown.
        this.setFocusable(true);

        listView = (ListView) contentView.findViewById(R.id.zq_gdzhlist);
        adapter = new PbZqGdzhAdapter(context, dataList);
        listView.setAdapter(adapter);
        // The caller's listener receives the raw ListView position and must map it back to
        // dataList itself.
        listView.setOnItemClickListener(itemClickListener);
    }
}
