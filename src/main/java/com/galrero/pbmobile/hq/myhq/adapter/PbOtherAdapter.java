/*
 * Backs a list of channels built from PbMineHQModel. An empty list gets an inserted default model
 * as a placeholder row. addItem removes that placeholder, and remove re-adds it when the list
 * becomes empty. Deletion takes two steps: setRemove marks a position, whose text is blanked on
 * screen, and remove then deletes it. lockTopItems disables the first two rows, and a false
 * visible flag blanks the last row's text.
 */
package com.galrero.pbmobile.hq.myhq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbOtherAdapter extends BaseAdapter {
    /**
     * The caller's list object itself; the adapter adds and removes elements, including the
     * placeholder, directly in it.
     */
    public ArrayList<PbMineHQModel> channelList;

    private Context context;
    private TextView itemTextView;
    private TextView nullTextView;

    /**
     * When false, the last row's text is cleared and shown as selected and enabled.
     */
    boolean visible = true;
    /**
     * -1 means no removal is pending.
     */
    public int remove_position = -1;
    private boolean lockTopItems = false;
    /**
     * True while the inserted default model is in the list.
     */
    private boolean hasPlaceholder = false;

    public PbOtherAdapter(Context context, ArrayList<PbMineHQModel> channelList, boolean lockTopItems) {
        this.context = context;
        this.channelList = channelList;
        this.lockTopItems = lockTopItems;
        // 检查占位符状态
        updatePlaceholder(false);
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }
    @Override
    public PbMineHQModel getItem(int position) {
        if (channelList != null && channelList.size() != 0) {
            return channelList.get(position);
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, so no state from a recycled row needs resetting.
        // The two TextView fields end up holding the last row built.
        convertView = LayoutInflater.from(context).inflate(R.layout.pb_adapter_other_item, null);
        View rlSubscribe = convertView.findViewById(R.id.rl_subscribe);
        itemTextView = (TextView) convertView.findViewById(R.id.text_item);
        nullTextView = (TextView) convertView.findViewById(R.id.text_item_null);

        // labelName is taken before any blanking below, so the placeholder check reads the model's
        // name and not the displayed text.
        String labelName = getItem(position).shortName;
        int hqType = getItem(position).hqType;
        if (hqType == 2 || hqType == 7 || hqType == 12) {
            labelName = "期权";
        }
        itemTextView.setText(labelName);
        itemTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));// 白天黑夜

        if ( lockTopItems && (position == 0 || position == 1) ){
            itemTextView.setEnabled(false);
        }
        // Runs after the lock check, so it re-enables the last row even when that row is one of
        // the locked first two.
        if (!visible && (position == channelList.size() - 1)) {
            itemTextView.setText("");
            itemTextView.setSelected(true);
            itemTextView.setEnabled(true);
        }
        if (remove_position == position) {
            itemTextView.setText("");
        }
        // 处理空白占位符
        if (hasPlaceholder && labelName.equalsIgnoreCase("")) {
            itemTextView.setVisibility(View.GONE);
            nullTextView.setVisibility(View.VISIBLE);
        } else {
            itemTextView.setVisibility(View.VISIBLE);
            nullTextView.setVisibility(View.GONE);
            rlSubscribe.setBackground(PbThemeManager.getInstance()
                    .createBackgroundRectShape(3.0f, "c_8_3", "c_8_3"));//白天黑夜
        }
        return convertView;
    }

    /**
     * 添加频道
     */
    public void addItem(PbMineHQModel channel) {
        // 检查是否需要移除占位符
        updatePlaceholder(true);
        
        // The placeholder is removed before this duplicate check, so it is dropped even when the
        // channel is already present and nothing is added.
        if (channelList.contains(channel)) {
            return;
        }
        channelList.add(channel);
        notifyDataSetChanged();
    }

    /**
     * 设置待删除的位置
     */
    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    /**
     * 删除待删除位置的频道
     */
    public void remove() {
        // Together these guards make remove a no-op without a valid marked index; e.g. a marked
        // index of 5 in a 3-item list does nothing.
        if (remove_position < 0) {
            return;
        }
        if (channelList.size() == 0) {
            return;
        }
        if (remove_position >= channelList.size()) {
            return;
        }
        channelList.remove(remove_position);
        // Cleared so the next redraw no longer blanks whatever row now sits at that position.
        remove_position = -1;
        
        // 检查是否需要添加占位符
        updatePlaceholder(false);
        
        notifyDataSetChanged();

    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        // Does not notify the list; the last-row blanking appears on the next redraw.
        this.visible = visible;
    }

    /**
     * 更新占位符状态
     * @param hasAddedItem true为添加项目前移除占位符，false为列表为空时补充占位符
     */
    private void updatePlaceholder(boolean hasAddedItem) {
        // The placeholder is removed only if index 0 still holds a model with an empty shortName.
        if (hasAddedItem) {
            // 即将添加项目，移除占位符
            if (hasPlaceholder && !channelList.isEmpty() && 
                channelList.get(0).shortName.equalsIgnoreCase("")) {
                channelList.remove(0);
                hasPlaceholder = false;
            }
        } else {
            // 列表为空时添加占位符
            if (channelList.isEmpty()) {
                // Runs only when the list is empty, so the placeholder is always the sole element,
                // at index 0.
                channelList.add(new PbMineHQModel());
                hasPlaceholder = true;
            }
        }
    }

}
