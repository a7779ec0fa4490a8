package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * List adapter over a JSONArray of trade records. Rows are lines of equal-width text cells built
 * in code (rowOf), in the theme's list colours.
 */
public abstract class BaseTradeAdapter extends BaseAdapter {
    protected Context mContext;
    protected JSONArray mData;

    protected BaseTradeAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data == null ? new JSONArray() : data;
    }

    public void setResultData(JSONArray data) {
        mData = data == null ? new JSONArray() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return (JSONObject) mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView when it is a row of this many cells, else a new row.
     */
    public static LinearLayout rowOf(Context context, View convertView, int cells) {
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == cells) {
            return (LinearLayout) convertView;
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        row.setPadding(padding / 2, padding, padding / 2, padding);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < cells; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /**
     * convertView when it is a row built here, else a line of this many cells over a row of action
     * cells (a row that may be checked shows its actions under its values).
     */
    public static LinearLayout linesOf(Context context, View convertView, int cells, int actions) {
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getOrientation() == LinearLayout.VERTICAL) {
            return (LinearLayout) convertView;
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.addView(rowOf(context, null, cells));
        row.addView(rowOf(context, null, actions));
        return row;
    }

    public static TextView cellAt(View row, int index) {
        return (TextView) ((ViewGroup) row).getChildAt(index);
    }

    /**
     * Sets the cells' texts in order, in the theme's text colour, on the list background.
     */
    public static void bindRow(View row, CharSequence... texts) {
        PbThemeManager theme = PbThemeManager.getInstance();
        row.setBackgroundColor(theme.getColorById("c_4_1"));
        for (int i = 0; i < texts.length; i++) {
            TextView cell = cellAt(row, i);
            cell.setText(texts[i] == null ? "" : texts[i]);
            cell.setTextColor(theme.getColorById("c_1_6"));
            cell.setOnClickListener(null);
            cell.setClickable(false);
        }
    }

    /**
     * Marks the row chosen or not, with the theme's selection background.
     */
    public static void markSelected(View row, boolean selected) {
        row.setBackgroundColor(PbThemeManager.getInstance().getColorById(selected ? "c_4_2" : "c_4_1"));
    }

    /**
     * Tells the page's handler about a tap on row arg1.
     */
    public static void sendMsg(Handler handler, int what, int arg1) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    /**
     * The record's name, or its code when it has none.
     */
    public static String nameOf(JSONObject record) {
        String name = record.getAsString("64");
        return name == null || name.isEmpty() ? record.getAsString("63") : name;
    }
}
