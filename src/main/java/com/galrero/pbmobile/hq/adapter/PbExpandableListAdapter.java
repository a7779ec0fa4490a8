/*
 * Shows ranking groups from rankDataList as expandable headers, with each group's children looked
 * up in rankDataMap under the group's id. A child row resolves its market and code through the
 * name table, fetches quotes into a new PbStockRecord, and shows name, code, field 5 and field 24
 * with colours. Each header is freshly inflated with an expand or collapse icon and a "more" icon.
 * Tapping that icon runs UI command 801107 with a bundle naming the group's id, name and sort
 * field.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;

public class PbExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Both fields are reassigned on every child bind and read only within that same getChildView
     * call.
     */
    private PbNameTableItem nameTableItem;
    private PbStockRecord stockRecord;
    private PbHandler handler;
    private ArrayList<PbTopRankData> rankDataList;
    private HashMap<Short, ArrayList<PbTopRankData>> rankDataMap;
    /**
     * Refer to the header views from the latest getGroupView call; each call overwrites them.
     */
    private TextView groupTitleView;
    private ImageView groupMoreView;

    /**
     * When rankDataList holds entries, rankDataMap has to be non-null, because child lookups
     * dereference it without a check.
     */
    public PbExpandableListAdapter(Context context, ArrayList<PbTopRankData> rankDataList,
                                   HashMap<Short, ArrayList<PbTopRankData>> rankDataMap, PbHandler handler) {
        this.context = context;
        this.rankDataList = rankDataList;
        this.rankDataMap = rankDataMap;
        this.handler = handler;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getGroupCount() {
        if (rankDataList == null) {
            return 0;
        }
        return rankDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null or empty group list yields no children before the map is consulted.
        if (rankDataList == null || getGroupCount() <= 0) {
            return 0;
        }
        if (getGroup(groupPosition) == null) {
            return 0;
        }
        // Children are keyed by the group's short id, so two groups that share an id show the same
        // children.
        short key = getGroup(groupPosition).id;
        if (rankDataMap.get(key) == null) {
            return 0;
        }
        return rankDataMap.get(key).size();
    }

    @Override
    public PbTopRankData getGroup(int groupPosition) {
        // Out-of-range positions give null instead of throwing; every caller in this adapter
        // checks for that except the "more" click handler.
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            return null;
        }
        return rankDataList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public PbTopRankData getChild(int groupPosition, int childPosition) {
        if (getGroup(groupPosition) == null) {
            return null;
        }
        short key = getGroup(groupPosition).id;
        if (rankDataMap.get(key) == null) {
            return null;
        }
        // A group with a non-null list still returns null for a child position outside that list's
        // size, so getChildView falls back to placeholders.
        if (childPosition < 0 || childPosition >= getChildrenCount(groupPosition)) {
            return null;
        }
        return rankDataMap.get(key).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored and a new header is inflated on every call, so the click listener
        // always carries the current group position.
        View groupView = View.inflate(context, R.layout.pb_hq_expand_group_item, null);
        // 图片对象
        groupMoreView = (ImageView) groupView.findViewById(R.id.group_more);
        groupMoreView.setOnClickListener(new MoreClickListener(groupPosition));
        // 类别标题
        groupTitleView = (TextView) groupView.findViewById(R.id.group_title);
        // Expanded groups show pb_hq_delete beside the title and collapsed groups show pb_hq_add.
        if (isExpanded) {
            groupTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pb_hq_delete, 0, 0, 0);
        } else {
            groupTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pb_hq_add, 0, 0, 0);
        }
        if (getGroup(groupPosition) == null) {
            groupTitleView.setText("--");
        } else {
            groupTitleView.setText(getGroup(groupPosition).name);
        }

        groupView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        groupTitleView.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        groupView.findViewById(R.id.line_itme).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));

        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.pb_hq_expand_child_item, null);

            viewHolder.nameView = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_child_name);
            viewHolder.codeView = (TextView) convertView.findViewById(R.id.tv_child_code);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_child_price);
            viewHolder.changeView = (TextView) convertView.findViewById(R.id.tv_child_zdf);
            viewHolder.lineView = convertView.findViewById(R.id.line_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String name = "";
        String code = "";
        String price = "";
        String change = "";

        PbTopRankData rankData = getChild(groupPosition, childPosition);
        if (rankData != null) {
            short market = rankData.market;
            // The code taken from the ranking entry is used only for the name-table lookup; the
            // displayed code is then replaced by the fetched record's ContractID.
            code = rankData.code;
            stockRecord = new PbStockRecord();
            nameTableItem = PbHQDataManager.getInstance().getNameTableItem(market, code);
            // When no name-table item is found, getHQData is skipped and the name, code and values
            // come from the freshly constructed record.
            if (nameTableItem != null) {
                PbHQDataManager.getInstance().getHQData(stockRecord,
                        nameTableItem.MarketID, nameTableItem.ContractID,
                        nameTableItem.GroupFlag);
            }
            name = stockRecord.ContractName;
            code = stockRecord.ContractID;
            price = PbViewTools.getStringByFieldID(stockRecord, 5);
            viewHolder.nameView.setText(name);
            viewHolder.codeView.setText(code);
            viewHolder.priceView.setText(price);
            viewHolder.priceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            change = PbViewTools.getStringByFieldID(stockRecord, 24);
            viewHolder.changeView.setText(change);

            // Children of group id 6 colour the field 24 text with the fixed pb_color47; other
            // groups colour it from field 23 of the record.
            if (getGroup(groupPosition).id == 6) {
                viewHolder.changeView.setTextColor(context.getResources().getColor(R.color.pb_color47));
            } else {
                viewHolder.changeView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 23));
            }
        } else {
            // Without ranking data only the texts are reset; the price and change colours keep
            // what the recycled view last had.
            viewHolder.nameView.setText("--");
            viewHolder.codeView.setText("--");
            viewHolder.priceView.setText("--");
            viewHolder.changeView.setText("--");
        }
        // Background and name, code and divider colours are reapplied on every bind, so recycled
        // rows follow the current theme.
        convertView.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());
        viewHolder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        viewHolder.codeView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        viewHolder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds one child row's views; it is stored as the convertView tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        PbAutoScaleTextView nameView;
        TextView codeView;
        TextView priceView;
        TextView changeView;
        View lineView;

    }

    class MoreClickListener implements View.OnClickListener {
        private int groupPosition;

        public MoreClickListener(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        @Override
        public void onClick(View v) {
            // The bundle carries KEY 8 and the group's id, name and sort field under fixed keys
            // inside STOCKBUNDLE, and the context is cast to Activity to run command 801107.
            PbTopRankData rankData = getGroup(groupPosition);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("KEY", 8);
            bundle.putShort("TOP_FIELD_ID", rankData.id);
            bundle.putString("TOP_FIELD_NAME", rankData.name);
            bundle.putShort("TOP_FIELD_SORTFIELED", rankData.sortField);
            intent.putExtra("STOCKBUNDLE", bundle);
            PbUICommand command = new PbUICommand(801107, (Activity) context,
                    intent, false);
            PbUIManager.getInstance().execUICommand(command);
        }
    }
}
