/*
 * Shows one address string per row and highlights the row at currentIndex. When currentSuffix is
 * not empty, it is appended in parentheses to that row's text.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbSystemHQAddressListViewAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<String> addrIPs;

    /**
     * Starts at 0, so the first row is highlighted until setCurrentIndex is called.
     */
    private int currentIndex = 0;
    private String currentSuffix = "";

    public PbSystemHQAddressListViewAdapter(final Context context, ArrayList<String> addrIPs){
        this.context = context;
        this.addrIPs = addrIPs;
    }

    public void setAddrIPList(ArrayList<String>addrIPs){
        this.addrIPs = addrIPs;
    }

    /**
     * Does not refresh the list; the new index and suffix appear on the next getView.
     */
    public void setCurrentIndex(int index, String currentSuffix) {
        this.currentIndex = index;
        this.currentSuffix = currentSuffix;
    }

    @Override
    public int getCount() {
        return addrIPs.size();
    }

    @Override
    public String getItem(int position) {
        return addrIPs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_system_address_lv_item, null);
            holder.addrText = (TextView)convertView.findViewById(R.id.tv_sys_addr_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The suffix changes only the displayed text, and getItem still returns the bare string;
        // for example, "a" with suffix "b" shows "a(b)".
        String ipStr = getItem(position);

        if (currentIndex == position){
            if (!TextUtils.isEmpty(currentSuffix)) {
                ipStr += "(" + currentSuffix + ")";
            }

            PbThemeManager.getInstance().setTextColor(holder.addrText, "c_1_1");
        } else {
            PbThemeManager.getInstance().setTextColor(holder.addrText, "c_1_6");
        }

        holder.addrText.setText(ipStr);

        return convertView;
    }

    class ViewHolder {
        TextView addrText;
    }
}
