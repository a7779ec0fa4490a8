/*
 * Wraps a dialog in builder style. builder creates the ListView and dialog and must run before
 * show, which otherwise returns without showing anything. setListData, setSelection and
 * setOnItemClickListener only store values. Those values are read when show binds the adapter and
 * ticks the matching id, or when a row is tapped. Each row's text comes from
 * SelectionItem.toString, that is, its name.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Single-choice dialog over SelectionItems; the current item is ticked and a tap hands the chosen
 * item and its position to the listener.
 */
public class PbSelectionDialog {
    public static class SelectionItem {
        public String name;
        public String id;

        public SelectionItem(String name, String id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SelectionItem item, int position);
    }

    private final Context context;
    private android.app.Dialog dialog;
    private ListView listView;
    private ArrayList<SelectionItem> items = new ArrayList<>();
    private SelectionItem selection;
    private OnItemClickListener listener;

    public PbSelectionDialog(Context context) {
        this.context = context;
    }

    public PbSelectionDialog builder() {
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialog = new android.app.Dialog(context, com.galrero.pbmobile.R.style.AlertDialogStyle);
        dialog.setContentView(listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog is closed before the listener runs, and the item is taken from the list
            // held at tap time.
            dialog.dismiss();
            if (listener != null) {
                listener.onItemClick(items.get(position), position);
            }
        });
        return this;
    }

    public PbSelectionDialog setListData(ArrayList<SelectionItem> data) {
        // A null list becomes an empty one, so show opens an empty dialog rather than failing; a
        // non-null list is kept as passed, not copied.
        items = data == null ? new ArrayList<>() : data;
        return this;
    }

    public PbSelectionDialog setSelection(SelectionItem item) {
        selection = item;
        return this;
    }

    public PbSelectionDialog setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // Does nothing if builder was not called or the activity is finishing, since a dialog
        // cannot be shown on a finishing activity.
        if (dialog == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
        // Matching is by id, not by name or identity. In single-choice mode each further match
        // unchecks the previous one, so the last match stays ticked, and a null selection or null
        // ids tick nothing.
        for (int i = 0; selection != null && i < items.size(); i++) {
            if (items.get(i).id != null && items.get(i).id.equals(selection.id)) {
                listView.setItemChecked(i, true);
            }
        }
        dialog.show();
    }
}
