/*
 * Backs a ListView of choice rows from a list of PbChoiceItem. Each row shows the item name, a
 * check mark when the item is selected, and an optional new-feature marker, all colored from the
 * current theme. Rows are inflated once and then recycled through a ViewHolder kept in the row's
 * tag. Because of that, every bind rewrites all visible state from the item at that position.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.bean.PbChoiceItem;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbChoiceSettingAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, so the caller's changes to this list appear once the list view is asked
     * to refresh.
     */
    private List<PbChoiceItem> items;

    public PbChoiceSettingAdapter(Context context, List<PbChoiceItem> items){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PbChoiceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            synchronized(this) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_choice_setting_listview_item, null);
                holder.titleView = (TextView)convertView.findViewById(R.id.tv_trade_type_name);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_trade_select_gou);
                holder.bottomLine = convertView.findViewById(R.id.line_bottom);
                holder.newFunRemind = convertView.findViewById(R.id.iv_new_fun_remind);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PbChoiceItem choiceItem = items.get(position);
        // A null or empty name sets an explicit empty string, so a recycled row never keeps the
        // previous item's title.
        if (!TextUtils.isEmpty(choiceItem.itemName)) {
            holder.titleView.setText(choiceItem.itemName);
        } else {
            holder.titleView.setText("");
        }
        // GONE rather than INVISIBLE, so an unselected row also gives up the space of the check
        // icon.
        if (choiceItem.isSelected) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        // The marker view may be absent from the layout; when it is present, it shows only until
        // the item reports its guide as shown.
        if (holder.newFunRemind != null) {
            holder.newFunRemind.setVisibility(choiceItem.getGuideShowed() ? View.GONE : View.VISIBLE);
        }

        //theme
        holder.titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        // Theme colors are reapplied on every bind, so recycled rows pick up the current theme on
        // the next redraw.
        holder.bottomLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
        convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));

        return convertView;
    }

    /**
     * Caches the child views found at inflation, so later binds skip findViewById.
     */
    class ViewHolder {
        TextView titleView;
        ImageView checkIcon;
        View bottomLine;
        View newFunRemind;
    }
}
