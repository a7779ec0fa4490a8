/*
 * Supplies the title cells of a horizontal tab strip. Each cell takes an equal share of the screen
 * width, one share per column. The cell at the stored selection gets a bottom drawable as wide as
 * its text and the highlight colour, and all others get neither. setSeclection only stores the
 * index, so the caller must refresh the list for the change to show.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Tab strip of titles in a horizontal list: up to columns tabs share the screen width, the
 * selected one underlined.
 */
public class PbHLVAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> titles;
    private final int columns;
    private final Drawable selectedDrawable;
    /**
     * This index is not range-checked; a value outside the list highlights no tab.
     */
    private int selection = 0;

    public PbHLVAdapter(Context context, ArrayList<String> titles, PbHorizontalListView listView, int columns) {
        this.context = context;
        this.titles = titles;
        // The column count is clamped to at least 1 so the width division in getView never divides
        // by zero.
        this.columns = Math.max(columns, 1);
        // A single drawable is shared by every selected cell, and its bounds are reset each time
        // it is attached.
        this.selectedDrawable = context.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_long);
    }

    public void setSeclection(int position) {
        selection = position;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A view is inflated only when there is none to recycle. A recycled view still carries
            // the previous position's drawable and colour, which both branches below overwrite.
            view = LayoutInflater.from(context).inflate(R.layout.pb_wdhq_hlv_item, null);
        }
        TextView titleView = view.findViewById(R.id.hlv_tv);
        String title = titles.get(position);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams lp = titleView.getLayoutParams();
        if (lp != null) {
            // For example, a 1080 px screen with 4 columns gives each tab 270 px, whatever the
            // text length.
            lp.width = PbViewTools.getScreenSize(context).widthPixels / columns;
        }
        if (position == selection) {
            Paint paint = new Paint();
            paint.setTextSize(titleView.getTextSize());
            // The underline is as wide as the title measured at the view's text size, not as wide
            // as the cell. setCompoundDrawables uses the bounds set here.
            selectedDrawable.setBounds(0, 0, (int) paint.measureText(title), selectedDrawable.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, null, selectedDrawable);
            titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        } else {
            // This clears an underline that a recycled view may carry from a selected position.
            titleView.setCompoundDrawables(null, null, null, null);
            titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        }
        view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_1"));
        return view;
    }
}
