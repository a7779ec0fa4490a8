package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galrero.pbmobile.R;

/**
 * Dialog listing the stop-loss / take-profit (止损止盈) orders of the order screen. The rows come
 * from the adapter it is given; the screen tells it when they change.
 */
public class PbZSZYAlertDialog extends Dialog {
    private final BaseAdapter adapter;

    public PbZSZYAlertDialog(Context context, BaseAdapter adapter) {
        super(context, R.style.AlertDialogStyle);
        this.adapter = adapter;
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        setContentView(listView);
        setCanceledOnTouchOutside(true);
    }

    public void NotifyDataChangedOfZSZYDialog() {
        adapter.notifyDataSetChanged();
    }
}
