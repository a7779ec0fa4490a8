/*
 * Grid adapter that shows the code entries of one group chosen from a list of PbBiaoDiData.
 * setData picks the group by index, points the cells at that group's own mBiaoDiCodeInfoList and
 * refreshes the grid. Each cell is labelled in getView. Stock and stock-index option markets show
 * only the date number. Futures option markets show the name followed by the date, and for main or
 * secondary-main contracts the trailing " [main]" text is drawn as an icon.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class PbBiaoDiGridAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<PbBiaoDiData> mOriginDatas;

    /**
     * The entries the grid draws; getCount, getItem and getView all read this field, not
     * mOriginDatas.
     */
    private ArrayList<PbBiaoDiCodeInfo> codeInfoList;
    private int groupIndex=0;
    private Drawable zhlyIcon;
    private Drawable zlhyCiIcon;

    private TextView textView;

    public PbBiaoDiGridAdapter(Context context, ArrayList<PbBiaoDiData> datas) {
        super();
        this.context = context;
        mOriginDatas = datas;
        codeInfoList = new ArrayList<>();

        // Bounds are set once here because an ImageSpan sizes itself from its drawable's bounds.
        zhlyIcon = context.getResources().getDrawable(R.drawable.pb_icon_zhly);
        zhlyIcon.setBounds(0, 0, zhlyIcon.getIntrinsicWidth(), zhlyIcon.getIntrinsicHeight());

        zlhyCiIcon = context.getResources().getDrawable(R.drawable.pb_icon_zlhy_ci);
        zlhyCiIcon.setBounds(0, 0, zlhyCiIcon.getIntrinsicWidth(), zlhyCiIcon.getIntrinsicHeight());
    }

    public int getCurrentGroupIndex(){
        return groupIndex;
    }

    /**
     * groupIndex and mOriginDatas are always replaced, but codeInfoList changes only for null data
     * or an in-range index; otherwise the grid keeps showing the previous entries.
     */
    public void setData(int index,ArrayList<PbBiaoDiData> datas) {
        groupIndex=index;
        mOriginDatas=datas;

        if (datas==null){
            codeInfoList = new ArrayList<>();
        }else if (index>=0&&index<datas.size()){
            codeInfoList=mOriginDatas.get(groupIndex).mBiaoDiCodeInfoList;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int size = 0;
        if (codeInfoList == null) {
            size = 0;
        } else {
            size = codeInfoList.size();
        }
        return size;
    }

    @Override
    public PbBiaoDiCodeInfo getItem(int position) {
        PbBiaoDiCodeInfo codeInfo = null;

        // Returns null only for a null or empty list; an out-of-range position on a non-empty list
        // throws.
        if (codeInfoList != null && codeInfoList.size() > 0) {
            codeInfo=codeInfoList.get(position);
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
        String date;
        // Position 0 always gets a freshly inflated view rather than a recycled one.
        if (convertView == null || position==0) {
            holder = new ViewHolder();
            convertView = View.inflate(context,R.layout.pb_biaodi_select_grid_item,null);

            holder.textItem = (PbTextView) convertView.findViewById(R.id.text_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // No null check is needed here because getCount returns 0 when codeInfoList is null, so
        // getView is not called.
        PbBiaoDiCodeInfo codeInfo=codeInfoList.get(position);

        if (PbDataTools.isStockQiQuan(codeInfo.optionmarketId) || PbDataTools.isStockGZQiQuan(codeInfo.optionmarketId, 0)) {
            date = PbSTD.IntToString(codeInfo.date);

            holder.textItem.setText(date);
        } else if (PbDataTools.isStockQHQiQuan(codeInfo.optionmarketId, 0)) {
            // For example, name "m" and date 2401 give "m2401".
            date = codeInfo.name+codeInfo.date;
            PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(codeInfo.marketId, codeInfo.pbCode);
            if (nameTableItem != null) {
                // 1: main contract icon, 2: secondary main contract icon
                int zhlyStatus = PbDataTools.getStockZhlyFlag(nameTableItem.MarketID, nameTableItem.ContractID, nameTableItem.GroupFlag);
                if (zhlyStatus == 1) {
                    SpannableString spannableString = new SpannableString(date + " [main]");
                    ImageSpan span = new ImageSpan(zhlyIcon, ImageSpan.ALIGN_BASELINE);
                    // The span covers the six characters of "[main]" and skips the space; for
                    // "m2401" (length 5) it spans indices 6 to 12 of the 12-character string, so
                    // the icon replaces the tag.
                    spannableString.setSpan(span, date.length() + 1, date.length() + 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.textItem.setText(spannableString);
                } else if (zhlyStatus == 2) {
                    SpannableString spannableString = new SpannableString(date + " [main]");
                    ImageSpan span = new ImageSpan(zlhyCiIcon, ImageSpan.ALIGN_BASELINE);
                    spannableString.setSpan(span, date.length() + 1, date.length() + 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.textItem.setText(spannableString);
                } else {
                    holder.textItem.setText(date);
                }
            } else {
                holder.textItem.setText(date);
            }
        }
        return convertView;
    }

    class ViewHolder {
        PbTextView textItem;
    }
}
