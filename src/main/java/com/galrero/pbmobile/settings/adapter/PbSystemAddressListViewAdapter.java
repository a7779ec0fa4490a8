/*
 * Flattens three parallel lists into one ListView: entry names, addresses and IPv6 addresses.
 * Every group of three consecutive rows belongs to one entry. getItem picks the list by position %
 * 3 and the entry by position / 3. Outside test mode it cuts the address text at a colon. All
 * three rows of the entry at currentIndex are drawn in the highlight color.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbSystemAddressListViewAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<String> addrNames;
    private ArrayList<String> addrIPs;
    private ArrayList<String> addrIPV6s;

    /**
     * When true, getItem returns both address strings uncut.
     */
    public boolean isForTest = false;

    /**
     * -1 highlights no entry until setCurrentIndex is called.
     */
    private int currentIndex = - 1;

    public PbSystemAddressListViewAdapter(final Context context, ArrayList<String> addrNames, ArrayList<String> addrIPs, ArrayList<String> addrIPV6s){
        this.context = context;
        this.addrNames = addrNames;
        this.addrIPs = addrIPs;
        this.addrIPV6s = addrIPV6s;
    }

    /**
     * The setters below only swap the list; none of them refreshes the view.
     */
    public void setAddrNameList(ArrayList<String>addrNames){
        this.addrNames = addrNames;
    }

    public void setAddrIPList(ArrayList<String>addrIPs){
        this.addrIPs = addrIPs;
    }

    public void setAddrIPV6List(ArrayList<String>addrIPV6s){
        this.addrIPV6s = addrIPV6s;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    @Override
    public int getCount() {
        // Assumes the three lists have equal length; with 2 entries each, the count is 6 and rows
        // 0 to 5 map to entries 0 and 1.
        return addrNames.size() + addrIPs.size() + addrIPV6s.size();
    }

    @Override
    public String getItem(int position) {
        // For example, position 4 gives 4 % 3 = 1 and 4 / 3 = 1, so it is the second entry's
        // address.
        if(position % 3 == 0){
            return addrNames.get(position / 3);
        }else if(position % 3 == 1){
            String ipStr = addrIPs.get(position / 3);

            if(isForTest){
                return ipStr;
            }else{
                // Keeps the text before the first ':'; for example, "x:y" yields "x".
                return ipStr.subSequence(0, ipStr.indexOf(":")).toString();
            }
        }else {
            String addIPV6 = addrIPV6s.get(position / 3);
            if(isForTest){
                return addIPV6;
            }else{
                // IPv6 text contains colons of its own, so only the part after the last ':' is
                // dropped.
                return addIPV6.subSequence(0, addIPV6.lastIndexOf(":")).toString();
            }
        }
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
        holder.addrText.setText(getItem(position));

        // position / 3 maps all three rows of an entry to the same index, so they are highlighted
        // together.
        if (currentIndex == position / 3)
            PbThemeManager.getInstance().setTextColor(holder.addrText, "c_1_1");
        else
            PbThemeManager.getInstance().setTextColor(holder.addrText, "c_1_6");

        return convertView;
    }

    class ViewHolder {
        TextView addrText;
    }
}
