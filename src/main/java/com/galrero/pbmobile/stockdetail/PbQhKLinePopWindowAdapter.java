/*
 * Adapter for a single-column list of K-line option strings that highlights one chosen row.
 * Callers set the list and the selected index, and getView paints each row from them using theme
 * colors.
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

import java.util.ArrayList;

public class PbQhKLinePopWindowAdapter extends BaseAdapter {
    //定义用于被适配的数据
    private ArrayList<String> datas;
    private Context context;
    /**
     * -1 means no row is highlighted; any index outside the list has the same effect.
     */
    private int selectedIndex = -1;

    public void setDatas(ArrayList<String> datas) {
        this.datas = datas;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public PbQhKLinePopWindowAdapter(Context context, ArrayList<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView =
                    inflater.inflate(R.layout.pb_hq_detail_pop_more_kline_list_item_new, null);
            holder.textView =
                    (TextView) contentView.findViewById(R.id.tv_pb_detail_pop_kline_item);
            holder.topLine = contentView.findViewById(R.id.line_top);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        holder.textView.setText(datas.get(position));

        if (position == selectedIndex) {
            holder.textView.setTextColor(
                    PbThemeManager.getInstance().getColorById("c_21_6"));//selected text color
        } else {
            holder.textView.setTextColor(
                    PbThemeManager.getInstance().getColorById("c_21_1"));
        }

        // The first row has no top divider, so dividers only separate adjacent rows.
        if (position == 0) {
            holder.topLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
        }
        holder.topLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_11"));
        return contentView;
    }

    /**
     * Caches the row's text and divider views so scrolling avoids repeated findViewById calls.
     */
    public static class ViewHolder {
        TextView textView;
        View topLine;
    }
}
