/*
 * Shows profit records as list rows of four theme-coloured columns: price to three decimals, syl
 * and rate as percentages, and sy to two decimals. The adapter keeps the caller's list by
 * reference, and setLists replaces it without calling notifyDataSetChanged.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.data.PbProfitRecord;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbGainLossListViewAdapter extends BaseAdapter {

    public List<PbProfitRecord> getLists() {
        return records;
    }

    public void setLists(List<PbProfitRecord> lists) {
        this.records = lists;
    }

    private Context context;
    private List<PbProfitRecord> records;

    public PbGainLossListViewAdapter(Context context, List<PbProfitRecord> list) {
        this.context = context;
        this.records = list;
    }

    @Override
    public int getCount() {
        // records must be non-null, or this throws a NullPointerException.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView; the null parent means the row
        // root's layout params are not applied.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb_hq_detail_gain_loss_listview_item, null);
        TextView tv_LJMAJ = view.findViewById(R.id.tv_gain_loss_analysis_tv1);
        TextView tv_MAYL = view.findViewById(R.id.tv_gain_loss_analysis_tv2);
        TextView tv_YK = view.findViewById(R.id.tv_gain_loss_analysis_tv3);
        TextView tv_GBJC = view.findViewById(R.id.tv_gain_loss_analysis_tv4);
        PbProfitRecord profitRecord = records.get(position);
        tv_LJMAJ.setText(String.format("%.3f", profitRecord.price));
        // Fractions are scaled to percent, so syl 0.1234 shows as "12.34%". String.format uses the
        // default locale, so the decimal separator can differ.
        tv_MAYL.setText(String.format("%.2f%s", (profitRecord.syl) * 100f, "%"));
        tv_YK.setText(String.format("%.2f", profitRecord.sy));
        tv_GBJC.setText(String.format("%.2f%s", profitRecord.rate * 100f, "%"));
        // All four cells use colour c_21_1, on a row background of c_5_9.
        tv_LJMAJ.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        tv_MAYL.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        tv_YK.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        tv_GBJC.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_5_9"));
        return view;
    }
}
