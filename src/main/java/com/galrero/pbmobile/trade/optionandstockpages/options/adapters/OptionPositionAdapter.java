/*
 * Renders option position records as OptionPositionListItem views, reusing each item through the
 * view's tag. Each record fills the item's keyed text cells, expiry and days left, plus the margin
 * and option-type parts when their fields are numbers. Extra fields named by the position config
 * fill a grid. At most one row is opened at a time: toggleRow records it and every bind passes it
 * to the item.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionListItem;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;

import java.util.ArrayList;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Option position rows, filled from the rows OptionDataManager prepared: the configured cells,
 * expiry, days left and margin. A tap opens or closes the row's extra fields.
 */
public class OptionPositionAdapter extends BaseTradeAdapter {
    /**
     * -1 means no row is opened.
     */
    private int openedRow = -1;

    public OptionPositionAdapter(Context context, JSONArray data) {
        super(context, data);
    }

    public void toggleRow(int position) {
        // Tapping the opened row closes it; tapping another moves the opening there, e.g. opened
        // 2, tap 2 gives -1, tap 5 gives 5.
        openedRow = openedRow == position ? -1 : position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionPositionListItem item;
        if (convertView == null) {
            item = new OptionPositionListItem(mContext);
            convertView = item.rootView;
            convertView.setTag(item);
        } else {
            item = (OptionPositionListItem) convertView.getTag();
        }
        JSONObject record = getItem(position);
        for (Map.Entry<String, TextView> cell : item.getTextCells().entrySet()) {
            String value = record.getAsString(cell.getKey());
            // Null or empty values show as "----".
            cell.getValue().setText(value == null || value.isEmpty() ? "----" : value);
        }
        item.setDueDate(record.getAsString("dueDate"));
        Object daysLeft = record.get("daysLeft");
        // A daysLeft that is missing or not a number is shown as 0.
        item.setDaysLeft(daysLeft instanceof Number ? ((Number) daysLeft).intValue() : 0, record.getAsString("daysExpression"));
        Object bdbzIcon = record.get("bdbz");
        // Margin is set only when bdbz holds a number, which is passed as the last argument.
        if (bdbzIcon instanceof Number) {
            item.setGuarantee(record.getAsString("152"), record.getAsString("112"), record.getAsString("125"), ((Number) bdbzIcon).intValue());
        }
        Object typeIcon = record.get("optionType");
        // The option-type call needs both a numeric optionType and a 64 cell in this item.
        if (typeIcon instanceof Number && item.getTextCells().get("64") != null) {
            item.setOptionType(((Number) typeIcon).intValue());
        }
        if (item.getGvExtras() != null) {
            // A new adapter is built on every bind, so a reused item never keeps another record's
            // extras.
            item.getGvExtras().setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, extraTexts(record)));
        }
        item.changeDropMenuState(openedRow, position);
        return convertView;
    }

    private static ArrayList<String> extraTexts(JSONObject record) {
        ArrayList<String> texts = new ArrayList<String>();
        for (Object entry : OptionListConfigs.getInstance().getPositionJson()) {
            JSONObject cell = (JSONObject) entry;
            // Only config entries whose isExtra is "true", in any letter case, add extras.
            if (!"true".equalsIgnoreCase(cell.getAsString("isExtra"))) {
                continue;
            }
            for (Object extra : (JSONArray) cell.get("extraInfo")) {
                JSONObject info = (JSONObject) extra;
                String value = record.getAsString(info.getAsString("subscriptionInfo"));
                // Each extra reads "cellName：value". Only a null value becomes "----", so an empty
                // value stays empty, unlike the main cells.
                texts.add(info.getAsString("cellName") + "：" + (value == null ? "----" : value));
            }
        }
        return texts;
    }
}
