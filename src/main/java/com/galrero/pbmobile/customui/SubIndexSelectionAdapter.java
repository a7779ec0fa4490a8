/*
 * List adapter that shows the name of each PbIndexBean in a fixed 40dp row and highlights the row
 * at selectedPosition with a different color, bold text and a larger size. The owner swaps data
 * with setIndexList, moves the highlight with setSelectedPosition and then refreshes the list.
 * getView reuses rows by keeping the label in a ViewHolder stored as the row's tag.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

class SubIndexSelectionAdapter extends BaseAdapter
{
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    Context context;
    int mainIndexId;

    public int getItemHeight() {
        return PbDisplayUtils.dp2px(context,40.0F);
    }

    @Override
    public Object getItem(int position) {
        return getIndexBean(position);
    }

    class ViewHolder
    {
        TextView label;
    }

    List<PbIndexBean> indexList;
    private LayoutInflater inflater;

    SubIndexSelectionAdapter(Context context,List<PbIndexBean> list)
    {
        super();
        this.indexList = list;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setIndexList(List<PbIndexBean> indexList) {
        // Only swaps the reference; the list shows the new data once the owner calls
        // notifyDataSetChanged.
        this.indexList = indexList;
    }

    @Override
    public int getCount() {
        if (indexList == null)
        {
            return 0;
        }
        return indexList.size();
    }

    public PbIndexBean getIndexBean(int position)
    {
        if (indexList == null)
        {
            return null;
        }
        // A position outside the list makes List.get throw; a null list gives null, which getView
        // skips.
        return indexList.get(position);
    }

    public void setMainIndexId(int mainIndexId)
    {
        this.mainIndexId = mainIndexId;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids point at different beans after the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View view = convertView;
        if (convertView == null)
        {
            synchronized(this)
            {
                holder = new ViewHolder();
                // Inflated without a parent, so the row root carries no layout params; the
                // AbsListView.LayoutParams set below supply the width and the 40dp height.
                convertView = inflater.inflate(R.layout.pb_hq_detail_landscape_subindex_list_item, null);
                holder.label = (TextView) convertView.findViewById(R.id.item_subindex_id);
                convertView.setTag(holder);
            }
            view = convertView;

        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        int height = getItemHeight();
        if (height > 0){
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        }

        //取对应的列表值
        PbIndexBean indexBean = getIndexBean(position);
        if (indexBean != null) {
            holder.label.setText(PbIndexBean.getIndexNameByIndexId(indexBean));
        }

        // Both branches set color, boldness and size because a recycled row still carries the look
        // of the row it last showed; sizes are in sp, 14 when selected and 13 otherwise.
        if(position == selectedPosition){
            holder.label.setTextColor(PbThemeManager.getInstance().getColorById("c_21_6"));
            holder.label.getPaint().setFakeBoldText(true);
            holder.label.setTextSize(14);
        } else {
            holder.label.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
            holder.label.getPaint().setFakeBoldText(false);
            holder.label.setTextSize(13);

        }


        return view;
    }

}
