/*
 * List adapter that shows the optionBDName of each PbBiaoDiData and highlights the row at
 * selectPosition with theme colors and a visible select marker. setData replaces the list and the
 * selection without a range check. setSelectPosition accepts only in-range positions.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbBiaoDiPZListAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<PbBiaoDiData> mDatas;

    /**
     * The default of -1 matches no row, so nothing is highlighted until a selection is set.
     */
    private int selectPosition = -1;

    public PbBiaoDiPZListAdapter(Context context, ArrayList<PbBiaoDiData> datas) {
        super();
        this.context = context;
        mDatas = datas;
    }

    /**
     * Unlike setSelectPosition, any position is stored here; a position outside the list simply
     * highlights nothing.
     */
    public void setData(int position,ArrayList<PbBiaoDiData> datas) {
        mDatas = datas;

        selectPosition=position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int size = 0;
        if (mDatas == null) {
            size = 0;
        } else {
            size = mDatas.size();
        }
        return size;
    }

    @Override
    public PbBiaoDiData getItem(int position) {
        PbBiaoDiData codeInfo = null;

        // Null is returned only for a null or empty list; otherwise an out-of-range position
        // throws.
        if (mDatas != null && mDatas.size() > 0) {
            codeInfo= mDatas.get(position);
        }

        return codeInfo;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context,R.layout.pb_biaodi_select_pz_item,null);

            holder.nameText = (PbTextView) convertView.findViewById(R.id.text_item);
            holder.selectView = (PbThemeView) convertView.findViewById(R.id.view_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(mDatas.get(position).optionBDName);

        // Both branches set color, background and marker visibility every time, because recycled
        // rows would otherwise keep the previous row's highlight.
        if (position== selectPosition){
            holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_6"));
            convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_3"));
            holder.selectView.setVisibility(View.VISIBLE);
        }else {
            holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
            convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_4"));
            holder.selectView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Out-of-range positions are ignored without a refresh; mDatas must be non-null here.
     */
    public void setSelectPosition(int position) {
        if (position>=0&&position<mDatas.size()){
            selectPosition = position;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        PbTextView nameText;
        PbThemeView selectView;
    }
}
