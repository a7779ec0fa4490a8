/*
 * Supplies the rows of a selection list as centred TextViews, one per string in items. The row
 * whose text equals the current value is coloured with a different theme key. A null list becomes
 * empty, and the current value is turned into a String once so that each getView can compare it
 * with equals.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Rows of a bottom selection sheet; the row equal to the current value is highlighted.
 */
public class PbSheetDialogSelectAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> items;
    private final String selected;

    public PbSheetDialogSelectAdapter(Context context, ArrayList<String> items, CharSequence selected) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        this.items = items == null ? new ArrayList<>() : items;
        this.selected = selected == null ? null : selected.toString();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused. Its layout params are set on every call, so new and
        // reused rows both get the 48dp height.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                PbViewTools.dip2px(context, 48)));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        String item = items.get(position);
        textView.setText(item);
        // A null item never matches, and a null current value matches no row. For example, with
        // items ["1","5"] and selected "5", only row 1 gets "c_22_22".
        boolean isSelected = item != null && item.equals(selected);
        textView.setTextColor(PbThemeManager.getInstance().getColorById(isSelected ? "c_22_22" : "c_1_6"));
        return textView;
    }
}
