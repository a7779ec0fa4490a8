/*
 * Backs the main list with one row per entity. The first row of each letter group shows the letter
 * header, the other rows show a divider, and the saved chosen entry is drawn in a highlight color.
 * Sections are the char codes of first letters rather than indexes into getSections, which is
 * empty. getPositionForSection scans for the first row with that char, and getSectionForPosition
 * returns a row's char. This works only when entities is sorted so that each letter group is
 * contiguous.
 */
package com.galrero.pbmobile.jgchoose;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbJgChooseAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<PbJgChooseEntity> entities;
    private LayoutInflater inflater;
    private final ShapeDrawable background;
    private OnItemClickListener listener;
    /**
     * Read once in the constructor, so the highlight follows the ID saved when the adapter was
     * built.
     */
    private String chosenJgID;

    public PbJgChooseAdapter(Context context, List<PbJgChooseEntity> entities) {
        this.context = context;
        this.entities = entities;
        inflater = LayoutInflater.from(context);
        background = PbThemeManager.getInstance().createBackgroundRectShape(2,"c_22_3","c_22_5");
        chosenJgID = PbJgManager.getInstance().getChosenJGID();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pb_jg_choose_item, null);
            holder = new ViewHolder();
            holder.letterView = convertView.findViewById(R.id.tv_letter);
            holder.nameView = convertView.findViewById(R.id.tv_jg_name);
            holder.dividerView = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PbJgChooseEntity entity = entities.get(position);
        holder.nameView.setText(entity.getName());
        int section = getSectionForPosition(position);
        // The header appears only on a group's first row. For example, with rows A, A, B, row 1
        // has section 65, whose first position is 0, so it gets no header, while row 2 is the
        // first with 66 and gets one.
        if (position == getPositionForSection(section)) {
            // 显示标题字母的示例布局
            holder.letterView.setVisibility(View.VISIBLE);
            // 设置标题的内容
            holder.letterView.setText(entity.getFirstLetter());
            holder.letterView.setBackground(background);
            holder.dividerView.setVisibility(View.GONE);
        } else {
            // 隐藏标题字母的示例布局
            holder.letterView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(chosenJgID) && chosenJgID.equals(entity.getJgid())){
            holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_6"));
        }else {
            holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        }
        // The listener is set again on every bind so that a recycled view reports its current
        // position and entity.
        holder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onItemClick(position,entity);
                }

            }
        });

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first row whose first letter's char equals the section, or
        // -1 when no row has it.
        for (int i = 0; i < entities.size(); i++) {
            String firstLetter = entities.get(i).getFirstLetter();
            char firstChar = firstLetter.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return entities.get(position).getFirstLetter().charAt(0);
    }

    class ViewHolder {
        TextView letterView;
        TextView nameView;
        View dividerView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    interface OnItemClickListener {
        void onItemClick(int position, PbJgChooseEntity entity);
    }
}
