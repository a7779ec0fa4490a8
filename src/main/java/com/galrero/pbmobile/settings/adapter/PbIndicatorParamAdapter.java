/*
 * Lets the user edit the parameters of one indicator in a ListView, with one EditText per
 * PbIndicatorParam. Each row's TextWatcher normalizes the typed text and writes it into userParam
 * of the entry whose position is read from the EditText tag at change time. That keeps recycled
 * rows writing to the right entry. updateIndicatorParam then checks every param in order. Only if
 * all pass does it hand the values to PbIndexManager for this indicator and write the user
 * indicators to local storage.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.settings.PbIndicatorParam;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.List;

public class PbIndicatorParamAdapter extends BaseAdapter
{
    private List<PbIndicatorParam> params;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Key used to look the indicator up in PbIndexManager when saving.
     */
    private String indicatorId;
    private Integer focusedPosition = -1;

    public PbIndicatorParamAdapter(Context context , List<PbIndicatorParam> params, String indicatorId)
    {
        this.indicatorId = indicatorId;
        this.context = context;
        this.params = params;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.params.size();
    }

    @Override
    public PbIndicatorParam getItem(int position) {
        return this.params.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns true and saves only when every param passes checkUserParamValid; after the first
     * failure the loop stops and nothing is written. With an empty params list the result stays
     * true, and an empty value list is saved.
     */
    public boolean updateIndicatorParam()
    {
        boolean result = false;
        List<String> indexParam = new ArrayList<>();

        result = true;

        for (int i = 0; i < params.size(); i ++)
        {
            // The failing param's value was already added, but the list is discarded because
            // result is now false.
            if (!result)
                break;

            result = params.get(i).checkUserParamValid();
            indexParam.add(params.get(i).userParam);
        }

        if (result)
        {
            // The value list holds one entry per param, in the same order as params.
            PbIndexManager.getInstance().getIndexByID(indicatorId).setUserParams(indexParam);
            PbIndexManager.getInstance().writeUserIndicatorsToLocal(context.getApplicationContext());
        }

        return result;
    }

    private void setUserParam(int position, String userParam)
    {
        params.get(position).userParam = userParam;
    }

    /**
     * Returns "" for null, empty, or text that Double.parseDouble rejects; otherwise it returns
     * the text with one leading plus sign removed. For example, "+5" gives "5", "1.5" stays "1.5"
     * and "abc" gives "".
     */
    private String normalizeValue(String value){
        if(value == null || value.isEmpty()){
            return "";
        }
        try{
            double parsedValue = Double.parseDouble(value);
        }catch(NumberFormatException nfe){
            value = "";
        }

        if(value.startsWith("+")){
            return value.substring(1);
        }
    return value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        final PbIndicatorParam item = params.get(position);

        if (convertView == null) {
            synchronized(this) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_indicator_param_item, null);
                holder.prevHintView = (TextView)convertView.findViewById(R.id.tv_hint_prev);
                holder.valueEdit = (EditText) convertView.findViewById(R.id.et_indicator_param);
                holder.nextHintView = (TextView)convertView.findViewById(R.id.tv_hint_next);
                holder.lineUp = convertView.findViewById(R.id.line_up);
                holder.lineDown = convertView.findViewById(R.id.line_down);

                // The input type is chosen only here, when the row is first inflated, from the
                // BOLL check on the item at that position.
                if (isBollIndicator(item)) {
                    holder.valueEdit.setInputType(8194);
                } else {
                    holder.valueEdit.setInputType(4098);
                }

                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag carries the position now shown, and the watcher reads it when text changes.
        holder.valueEdit.setTag(position);
        holder.valueEdit.clearFocus();

        final ViewHolder viewHolder = holder;
        // The previous watcher must be detached first; otherwise a recycled EditText would keep
        // every old watcher and each one would fire on every change.
        if (holder.watcher != null) {
            holder.valueEdit.removeTextChangedListener(holder.watcher);
        }
        holder.valueEdit.addTextChangedListener(holder.watcher = new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Puts the cursor at the end of the text after each change.
                int length = viewHolder.valueEdit.getText().length();
                viewHolder.valueEdit.setSelection(length);
                
                int pos = ((Integer)(viewHolder.valueEdit.getTag())).intValue();
                setUserParam(pos, normalizeValue(editable.toString().trim()));

                focusedPosition = pos;
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // setText runs after the new watcher is attached, so binding itself fires
        // afterTextChanged. That writes the normalized text back into item.userParam and sets
        // focusedPosition.
        holder.valueEdit.setText(item.userParam);
        holder.prevHintView.setText(item.prevHint);
        holder.nextHintView.setText(item.nextHint);

        // Theme colors are reapplied on every bind, so recycled rows follow the current theme.
        convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        holder.lineUp.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        holder.lineDown.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        holder.prevHintView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        holder.nextHintView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        holder.valueEdit.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        return convertView;
    }

    private boolean isBollIndicator(PbIndicatorParam item) {
        // Case-insensitive match on the item's indicatorId; a null item gives false.
        return item != null && "BOLL".equalsIgnoreCase(item.indicatorId);
    }

    /**
     * Keeps the attached watcher, so the next bind of this row can remove it.
     */
    class ViewHolder {
        TextView prevHintView;
        EditText valueEdit;
        TextView nextHintView;

        View lineUp;
        View lineDown;
        TextWatcher watcher;
    }
}
