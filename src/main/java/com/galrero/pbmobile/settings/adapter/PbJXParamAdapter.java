/*
 * Shows a ListView of rows built from PbJXParam items, each with a name, an editable day count and
 * a trailing label. A TextWatcher is attached once per inflated row. It reads the row's current
 * position from the EditText tag and passes the trimmed text to updateItem. A touch listener
 * records the last touched row in focusedPosition, so getView can give focus and the cursor back
 * to that row when the list rebinds.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbJXParam;

import java.util.List;

public class PbJXParamAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<PbJXParam> items;
    /**
     * -1 means no row has been touched; otherwise it holds the position of the last EditText that
     * received ACTION_UP.
     */
    private Integer focusedPosition = -1;

    public PbJXParamAdapter(Context context, List<PbJXParam> items){
        this.context = context;
        this.items = items;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the edited day count and turns empty text into "0"; because the watcher trims first,
     * whitespace-only input also becomes "0".
     */
    public void updateItem(int position, String days)
    {
        if("".equalsIgnoreCase(days)){
            days = "0";
        }

        (items.get(position)).setJXEditDay(days);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            synchronized(this) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_jx_param_listview_item, null);
                holder.nameView = (TextView)convertView.findViewById(R.id.tv_average_line_name);
                holder.dayEdit = (EditText) convertView.findViewById(R.id.et_average_line_days);
                holder.rView = (TextView)convertView.findViewById(R.id.tv_average_line_ri);

                // The listeners below are created once per inflated row, so they read the position
                // from this tag rather than capturing it.
                holder.dayEdit.setTag(position);
                holder.dayEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP){
                            focusedPosition = (Integer)v.getTag();
                        }
                        // Returning false lets the EditText still handle the touch and take focus
                        // normally.
                        return false;
                    }
                });
                // Holds the ViewHolder instead of a position, so the position is looked up from
                // the tag each time the text changes.
                class DayTextWatcher implements TextWatcher {
                    private ViewHolder viewHolder;

                    public DayTextWatcher(ViewHolder viewHolder){
                        this.viewHolder = viewHolder;
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int pos = ((Integer)(viewHolder.dayEdit.getTag())).intValue();
                        updateItem(pos, s.toString().trim());
                    }
                };
                holder.dayEdit.addTextChangedListener(new DayTextWatcher(holder));
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Rewriting the tag on reuse points the row's existing listeners at the position it
            // now shows.
            holder.dayEdit.setTag(position);
        }
        PbJXParam item = items.get(position);
        holder.nameView.setText(item.getJXName());
        // setText fires the row's watcher, so binding also passes this text through updateItem.
        holder.dayEdit.setText(item.getJXEditDay());

        // Focus is cleared on every bind and returned only to the row at focusedPosition, so a
        // recycled EditText does not keep focus for a different item.
        holder.dayEdit.clearFocus();
        if((focusedPosition != -1) && (focusedPosition == position)){
            holder.dayEdit.requestFocus();
            holder.dayEdit.setSelection(item.getJXEditDay().length());//将光标移至文字末尾
        }

        holder.rView.setText(item.getJXR());
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        EditText dayEdit;
        TextView rView;
    }
}
