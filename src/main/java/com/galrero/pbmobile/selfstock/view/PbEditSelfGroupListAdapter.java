/*
 * Backs a checkbox list of watchlist groups for one contract. Whenever the groups or the contract
 * are set, refreshCheckedState records for each position whether that group already contains the
 * contract. getView then draws the group name and the checkbox from that map. getIsChecked exposes
 * the same map, so callers can read or change the selections by position.
 */
package com.galrero.pbmobile.selfstock.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PbEditSelfGroupListAdapter extends BaseAdapter {

    private Context context;
    // 各分组是否已包含目标合约
    private HashMap<Integer, Boolean> checkedMap;
    //分组列表
    ArrayList<PbSelfGroup> groups;
    //目标合约
    PbCodeInfo contract;

    public PbEditSelfGroupListAdapter(Context context, ArrayList<PbSelfGroup> groups, PbCodeInfo contract) {
        super();
        this.context = context;
        this.groups = groups;
        this.contract = contract;

        // Runs in the constructor so getView never reads an empty map.
        refreshCheckedState();
    }

    public void setData(ArrayList<PbSelfGroup> groups, PbCodeInfo contract) {
        this.groups = groups;
        this.contract = contract;
        // The map is rebuilt before notifyDataSetChanged, so redrawn rows see the states for the
        // new list.
        refreshCheckedState();
        notifyDataSetChanged();
    }

    /**
     * Reuses the same map object, so references from getIsChecked stay valid. A position gets true
     * only when both group and contract are non-null and isContractExist returns zero or more.
     * Example: groups A and B with the contract only in B give {0=false, 1=true}.
     */
    private void refreshCheckedState() {
        if (checkedMap == null)
            checkedMap = new HashMap();
        else
            checkedMap.clear();

        int groupCount = getCount();
        for (int index = 0; index < groupCount; index++) {
            PbSelfGroup group = groups.get(index);
            if (group != null && contract != null && group.isContractExist(contract) >= 0) {
                checkedMap.put(index, true);
            } else {
                checkedMap.put(index, false);
            }
        }
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public PbSelfGroup getItem(int position) {
        return groups == null ? null : groups.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            // Child views are looked up only for newly inflated rows; recycled rows reuse the
            // holder stored in their tag.
            view = LayoutInflater.from(context).inflate(R.layout.pb_edit_self_group_listview_item, null);
            holder.checkBox = view.findViewById(R.id.check_add_self_group);
            holder.groupName = view.findViewById(R.id.tv_group_name);
            holder.lineView = view.findViewById(R.id.line_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PbSelfGroup group = groups.get(position);
        holder.groupName.setText(group.mPlateName);

        // Unboxes the map entry, so a position missing from the map throws NullPointerException.
        // The map must be refreshed whenever groups changes. Both branches set the box, so a
        // recycled row never keeps a stale state.
        if (getIsChecked().get(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return view;
    }

    public HashMap<Integer, Boolean> getIsChecked() {
        return checkedMap;
    }

    class ViewHolder {
        PbAutoScaleTextView groupName;
        CheckBox checkBox;
        View lineView;
    }

}
