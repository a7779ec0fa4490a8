/*
 * Turns a list of fund-transfer records into rows for an Android list view, one row per record.
 * getCount and getItem treat a null list as empty and return null for out-of-range positions
 * instead of throwing. getView inflates a new row or reuses a recycled one, keeping its text views
 * in a ViewHolder stored as the view's tag, then fills each field from the record. Empty values
 * are shown as "----". The constructor keeps the list it is given rather than a copy, so the owner
 * can change that list and then refresh the view.
 */
package com.galrero.pbmobile.trade.gpqqinnertransfer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbkit.trade.PbTradeZJNZLSItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbZJNZTransferLSListViewAdapter extends BaseAdapter {
    public Context mContext;
    private ArrayList<PbTradeZJNZLSItem> items;

    /**
     * Holds the row's child views so a recycled row does not look them up again with findViewById;
     * one holder is attached to each inflated row through setTag.
     */
    class ViewHolder
    {
        PbTextView lshValue;
        PbTextView hzfxValue;
        PbTextView hzjeValue;
        PbTextView hzsjValue;
        PbTextView qhzhValue;
        PbTextView qqztValue;
        PbTextView qhztValue;
        PbTextView qqbeizhuValue;
        PbTextView qhbeizhuValue;
        PbThemeView lineItem;

    }

    public PbZJNZTransferLSListViewAdapter(Context context, ArrayList<PbTradeZJNZLSItem> list)
    {
        this.mContext = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position in that case.
        if(items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Out-of-range positions return null rather than throwing; getView handles that null by
        // filling every field with dashes.
        if (position < getCount() && position >= 0) {
            return items.get(position);
        }
        else {
            return null;
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so ids change meaning when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A null convertView means a new row must be inflated and its holder built; otherwise the
        // holder is read back from the recycled view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(
                    R.layout.pb_trade_gpqq_zjnz_liushui_item, null);
            holder.lshValue = (PbTextView)convertView.findViewById(R.id.tv_lsh_value);
            holder.hzfxValue = (PbTextView)convertView.findViewById(R.id.tv_hzfx_value);
            holder.hzjeValue = (PbTextView)convertView.findViewById(R.id.tv_hzje_value);
            holder.hzsjValue = (PbTextView)convertView.findViewById(R.id.tv_hzsj_value);
            holder.qhzhValue = (PbTextView)convertView.findViewById(R.id.tv_qhzh_value);
            holder.qqztValue = (PbTextView)convertView.findViewById(R.id.tv_qqzt_value);
            holder.qhztValue = (PbTextView)convertView.findViewById(R.id.tv_qhzt_value);
            holder.qqbeizhuValue = (PbTextView)convertView.findViewById(R.id.tv_qqbeizhu_value);
            holder.qhbeizhuValue = (PbTextView)convertView.findViewById(R.id.tv_qhbeizhu_value);
            holder.lineItem = (PbThemeView)convertView.findViewById(R.id.line_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PbTradeZJNZLSItem item = (PbTradeZJNZLSItem)this.getItem(position);
        if(item != null) {
            holder.lshValue.setText(valueOrDash(item.mLSH));
            // An mHZFX of "1" shows the futures-to-options label and "0" shows options-to-futures;
            // null, empty or any other code shows dashes.
            if (!TextUtils.isEmpty(item.mHZFX) && item.mHZFX.equalsIgnoreCase("1")) {
                holder.hzfxValue.setText("期货转期权");
            } else if (!TextUtils.isEmpty(item.mHZFX) && item.mHZFX.equalsIgnoreCase("0")) {
                holder.hzfxValue.setText("期权转期货");
            } else {
                holder.hzfxValue.setText("----");
            }
            holder.hzjeValue.setText(valueOrDash(item.mHZJE));
            // The date and time are dashed separately and joined with a space, so an empty date
            // with time "10:00" shows "---- 10:00".
            holder.hzsjValue.setText(valueOrDash(item.mHZRQ)+" "+valueOrDash(item.mHZSJ));
            holder.qhzhValue.setText(valueOrDash(item.mQHZH));

            // The status code is turned into a display name by PbViewTools.getNTZTName, and an
            // empty result is shown as dashes.
            String qqztStr = PbViewTools.getNTZTName(item.mQQZT);
            holder.qqztValue.setText(valueOrDash(qqztStr));

            String qhztStr = PbViewTools.getNTZTName(item.mQHZT);
            holder.qhztValue.setText(valueOrDash(qhztStr));

            holder.qqbeizhuValue.setText(valueOrDash(item.mQQBZ));

            holder.qhbeizhuValue.setText(valueOrDash(item.mQHBZ));
        }
        else{
            // Every field is reset here because a recycled row would otherwise keep the previous
            // record's text.
            holder.lshValue.setText("----");
            holder.hzfxValue.setText("----");
            holder.hzjeValue.setText("----");
            holder.hzsjValue.setText("----");
            holder.qhzhValue.setText("----");
            holder.qqztValue.setText("----");
            holder.qhztValue.setText("----");
            holder.qqbeizhuValue.setText("----");
            holder.qhbeizhuValue.setText("----");
        }

        return convertView;
    }

    /**
     * Returns "----" for null or empty input; any other string, including one of spaces, comes
     * back unchanged.
     */
    private String valueOrDash(String s) {
        return TextUtils.isEmpty(s) ? "----" : s;
    }
}
