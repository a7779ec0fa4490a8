/*
 * Supplies themed rows for a K-line popup list from a fixed string array, with each item's
 * position used as its id. Every getView call inflates a new row and sets the item text and the
 * text, divider and background colors from the current theme.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbKLinePopWindowAdapter extends BaseAdapter {

    private Context klineContext = null;
    private String[] klineItems;

    public PbKLinePopWindowAdapter(Context context, String[] items) {
        super();
        this.klineContext = context;
        this.klineItems = items;
    }

    public int getCount() {
        return klineItems.length;
    }

    public Object getItem(int position) {

        return klineItems[position];

    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so every row is built fresh. This costs an inflate per call but
     * always picks up the latest theme colors.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater)klineContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.pb_hq_detail_pop_more_kline_list_item, null);
        TextView itemText = (TextView) view.findViewById(R.id.tv_pb_detail_pop_kline_item);
        View lineTop = view.findViewById(R.id.line_top);
        View lineBottom = view.findViewById(R.id.line_bottom);

        itemText.setText(klineItems[position]);

        itemText.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        lineTop.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
        lineBottom.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
        view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));

        return view;
    }

}
