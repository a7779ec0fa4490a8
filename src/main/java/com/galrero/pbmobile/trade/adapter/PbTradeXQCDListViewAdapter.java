/*
 * Binds a JSON array of exercise-cancel records to list rows, one JSONObject per row. The list
 * view calls getCount and getItem against mDatas, and getView inflates a row once, caches its
 * child views in a ViewHolder stored as the view's tag, then fills time, contract name, quantity
 * and status from fixed JSON keys. The contract name first goes through the trade-to-quote code
 * conversion, then is split into two lines when possible. Theme colors are re-read from
 * PbThemeManager on every bind, so recycled rows always take the current theme.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 功能：行权撤单 适配器
 */
public class PbTradeXQCDListViewAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * Must be non-null before the list asks for rows, since getCount dereferences it; setDatas
     * only swaps the reference.
     */
    public JSONArray mDatas;
    /**
     * -1 means no row is chosen; the value is only stored and returned here and getView does not
     * read it.
     */
    private int checkedIndex = -1;

    /**
     * Holds the row's child views so a recycled convertView skips the findViewById lookups; it
     * travels with the row as its tag.
     */
    public static class ViewHolder {
        TextView timeView;
        TextView optionNameView;
        TextView numView;
        TextView state1View;
        TextView state2View;
        View lineBottom;
    }

    public JSONArray getDatas() {
        return mDatas;
    }

    public void setDatas(JSONArray datas) {
        this.mDatas = datas;
    }

    public PbTradeXQCDListViewAdapter(Context context, JSONArray datas) {
        mContext = context;
        mDatas = datas;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     * 获取个数
     */
    public int getCount() {
        return mDatas.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     * 获取对象
     */
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     * 获取索引
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置选中项索引
     */
    public void setCheckedIndex(int index) {
        this.checkedIndex = index;
    }

    /**
     * 获取选中项索引
     */
    public int getCheckedIndex() {
        return this.checkedIndex;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     * 生成列表项视图
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        // A null convertView means the list has no row to recycle, so a new one is inflated and
        // its holder attached; otherwise the holder comes back from the tag.
        if (view == null) {
            //初始化布局和控件
            synchronized (this) {
                viewHolder = new ViewHolder();
                LayoutInflater localLayoutInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = localLayoutInflater.inflate(R.layout.pb_trade_xqcd_listview_item,null);
                //时间
                viewHolder.timeView = (TextView)view.findViewById(R.id.tv_xqcd_time);
                //合约名称:toptextview
                viewHolder.optionNameView = (TextView)view.findViewById(R.id.tv_xqcd_optionname);
                //委托数量:bottomtextview
                viewHolder.numView = (TextView)view.findViewById(R.id.tv_xqcd_num);
                //委托状态1:topRightTextView-pb_textview_13
                viewHolder.state1View = (TextView)view.findViewById(R.id.tv_xqcd_state1);
                //委托状态2: bottomRightTextView-pb_textview_13
                viewHolder.state2View = (TextView)view.findViewById(R.id.tv_xqcd_state2);
                //线
                viewHolder.lineBottom = view.findViewById(R.id.line_bottom);
                view.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        // Binding only happens for positions inside the current data, so a row past the end keeps
        // its old text but still gets the theme colors below.
        if (position < this.getCount()) {
            JSONObject json = (JSONObject)mDatas.get(position);
            //时间
            String date = json.getAsString("159");
            viewHolder.timeView.setText(date);

            //市场代码
            String szMarketCode = json.getAsString("54");
            //合约代码
            String szCode = json.getAsString("63");
            StringBuffer szHQMarket = new StringBuffer();
            StringBuffer szHQCode = new StringBuffer();
            // Fills szHQMarket and szHQCode from the trade market and code; only the code result
            // decides the text shown.
            PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szMarketCode,
                    szCode, szHQMarket, szHQCode);
            szMarketCode = szHQMarket.toString();
            String code = szHQCode.toString();
            // Fallback order for the displayed code: converted quote code, then key "64", then key
            // "63" again. For example, if conversion yields "" and "64" is empty, the raw "63"
            // value is shown.
            if (TextUtils.isEmpty(code)) {
                szCode = json.getAsString("64");
            } else {
                szCode = code;
            }
            if (TextUtils.isEmpty(szCode)) {
                szCode = json.getAsString("63");
            }
            ArrayList<String> result = new ArrayList<String>();
            StringBuilder strOption = new StringBuilder();
            // When the helper reports a split it must have put at least two parts in result; they
            // are shown on two lines, otherwise the whole code is shown on one.
            if (PbDataTools.separateStringByGouGuorCP(szCode,result)) {
                strOption.append(result.get(0)).append("\n").append(result.get(1));
            } else {
                strOption.append(szCode);
            }

            //合约名称:toptextview
            viewHolder.optionNameView.setText(strOption.toString());
            //委托数量:bottomtextview，取整显示
            String szQty = json.getAsString("130");
            // The quantity is parsed to float and cast to int, which truncates toward zero: "12.7"
            // displays as "12".
            float qty = PbSTD.StringToValue(szQty);
            viewHolder.numView.setText(PbSTD.IntToString((int)qty));
            //委托状态1:topRightTextView-pb_textview_13
            String szCdZt = json.getAsString("156");
            // One status value drives the text, the color and, through isCDStatusEnabled, whether
            // the second status view is shown or removed from layout.
            String cdZtName = PbViewTools.getWtztName(szCdZt);
            viewHolder.state1View.setText(cdZtName);
            int wtztColor = PbViewTools.getWtztColor(szCdZt);
            viewHolder.state1View.setTextColor(wtztColor);
            boolean showCDZT = PbDataTools.isCDStatusEnabled(szCdZt);
            if (showCDZT) {
                viewHolder.state2View.setVisibility(View.VISIBLE);
            } else {
                viewHolder.state2View.setVisibility(View.GONE);
            }
            viewHolder.optionNameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            viewHolder.timeView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            viewHolder.numView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            viewHolder.state2View.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        }

        // Applied outside the position guard so every row, bound or not, gets the divider and
        // background colors.
        viewHolder.lineBottom.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        return view;
    }

}
