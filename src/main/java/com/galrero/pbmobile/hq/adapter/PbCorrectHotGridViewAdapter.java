/*
 * Fills a grid with two-line cells, each showing the upper and lower text of a PbGridView item in
 * theme colors. A single selected index, set from outside, picks the highlighted background for
 * one cell and the plain background for the rest.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGridView;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbCorrectHotGridViewAdapter extends BaseAdapter {

    private List<PbGridView> gridViews;
    private Context context;

    /**
     * Only the stored index changes here; the highlight moves when the grid next calls getView.
     */
    public void setSeclection(int index) {
        selection = index;
    }

    /**
     * Positions start at 0, so -1 means no cell is highlighted until an index is set.
     */
    private int selection = -1;

    public PbCorrectHotGridViewAdapter(List<PbGridView> gridViews,  Context context) {
        this.gridViews = gridViews;
        this.context = context;
    }

    @Override
    public int getCount() {
        return gridViews.size();
    }

    @Override
    public Object getItem(int position) {
        return gridViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call instead of reusing convertView, so each cell's text
        // and background are always set from scratch.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.pb_qq_saixuan_correcthot_gridview, null);
        TextView textView_up = (TextView) convertView.findViewById(R.id.gv_textview_up);
        TextView textView_down = (TextView) convertView.findViewById(R.id.gv_textview_down);
        PbGridView item = gridViews.get(position);
        textView_up.setText(item.getUptext());
        textView_up.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        textView_down.setText(item.getDowntext());
        textView_down.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        // Both branches set a background, so exactly one cell, the one at the selected index,
        // shows the highlight.
        if (selection == position) {
            convertView.setBackgroundResource(R.drawable.pb_qq_saixuan_gv_se);
        } else {
            convertView.setBackgroundResource(R.drawable.pb_qq_saixuan_gv_unse);
        }
        return convertView;
    }
}
