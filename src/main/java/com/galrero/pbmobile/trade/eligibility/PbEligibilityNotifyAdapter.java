/*
 * Binds each JSON object of the notice array to one list row, showing field 234 as the title and
 * field 243 as the content. Theme colours are applied on every bind.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbEligibilityNotifyAdapter extends BaseAdapter {

    /**
     * Read directly as given. The activity builds a new adapter for each non-empty reply rather
     * than changing this array.
     */
    JSONArray items;

    public PbEligibilityNotifyAdapter(JSONArray items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public JSONObject getItem(int position) {
        // Each element must be a JSONObject, or the cast fails. getView calls this twice for each
        // row.
        return (JSONObject)items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView ;
        if (convertView == null) {
            Context ctx = parent.getContext();
            // Inflated without a parent. A recycled convertView is reused as it is, so every text
            // and colour below is set again on each call.
            itemView = View.inflate(ctx, R.layout.pb_eligibility__activity_notify_item, null);
        } else {
            itemView = convertView;
        }
        TextView tvTitle = itemView.findViewById(R.id.pb_tv_notify_title);
        TextView tvContent = itemView.findViewById(R.id.pb_tv_notify_content);
        {//标题
            String title = getItem(position).getAsString("234");
            // TextUtils.isEmpty is true for both null and "", so a missing field shows as blank
            // text.
            if (TextUtils.isEmpty(title)){
                title = "";
            }
            tvTitle.setText(title);
        }
        {//内容
            String content = getItem(position).getAsString("243");
            if (TextUtils.isEmpty(content)){
                content = "";
            }
            tvContent.setText(content);
        }
        // Reapplying colours on each bind makes a recycled row show the current theme colours.
        tvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        tvContent.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        itemView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        return itemView ;
    }




}
