/*
 * Turns a list of group titles into a row of text items, each as wide as its own text plus
 * padding. One index is tracked as selected, and that item, unless it is the last one, gets a bar
 * drawable under its text and the theme color c_21_6. All other items get no drawable and c_21_1.
 * The caller sets the selection and the titles and must then refresh the list itself, because
 * neither setter notifies observers.
 */
package com.galrero.pbmobile.selfstock;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.List;

public class PbSelfGroupHLVAdatper extends BaseAdapter {
    private List<String> titles;
    private Context context;
    private LayoutInflater inflater;
    private DisplayMetrics displayMetrics;
    /**
     * One drawable instance is shared by whichever item is selected, and its bounds are reset to
     * that item's text width each time it is attached.
     */
    Drawable highlightDrawable;

    /**
     * Defaults to the first item and is not checked against the title count, so an index past the
     * end leaves every item plain.
     */
    private int selectedIndex = 0;
    private static final int TYPE_NORMAL = 0;
    /**
     * The last position has its own view type so it can never show the selection highlight.
     */
    private static final int TYPE_LAST = 1;

    public PbSelfGroupHLVAdatper(Context context, List<String> titles) {
        this.titles = titles;
        this.context = context;

        displayMetrics = getDisplayMetrics2(context);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        highlightDrawable = this.context.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_long);
    }

    private static DisplayMetrics getDisplayMetrics2(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics();
    }

    /**
     * Only stores the index; nothing is redrawn until the adapter is refreshed.
     */
    public void setSeclection(int position) {
        selectedIndex = position;
    }

    public void setTitles(List<String> titles) {
        // A null or empty list is ignored, so the previous titles stay shown.
        if (titles == null || titles.isEmpty()) {
            return;
        }
        this.titles = titles;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == titles.size() - 1) ? TYPE_LAST : TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public String getItem(int position) {
        return (titles == null || position >= getCount() ? null : titles.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pb_self_group_hlv_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.hlv_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Measures the title at the TextView's current text size so the item width follows the
        // rendered text; for example, a title measuring 120 px, with dip2px(30) returning 60, gets
        // a width of 180.
        Paint paint = new Paint();
        paint.setTextSize(holder.textView.getTextSize());
        int textWidth = (int) paint.measureText(this.titles.get(position));

        ViewGroup.LayoutParams layoutParams = holder.textView.getLayoutParams();
        layoutParams.width = textWidth + PbViewTools.dip2px(30);
        holder.textView.setGravity(Gravity.CENTER);
        holder.textView.setText(this.titles.get(position));
        int type = getItemViewType(position);
        // Both conditions are needed, so selecting the last index leaves every item unhighlighted.
        if (position == selectedIndex && TYPE_LAST != type) {
            //子滚动条
            highlightDrawable.setBounds(0, 0, textWidth, highlightDrawable.getMinimumHeight());
            holder.textView.setCompoundDrawables(null, null, null, highlightDrawable);
            holder.textView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_6"));
        } else {
            holder.textView.setCompoundDrawables(null, null, null, null);
            holder.textView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two types from getItemViewType, so recycled views are only reused for
        // positions of the same type.
        return 2;
    }

    class ViewHolder {
        TextView textView;
    }
}
