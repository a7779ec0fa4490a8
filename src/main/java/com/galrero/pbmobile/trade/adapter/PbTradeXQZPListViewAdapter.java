/*
 * Binds a JSON array of exercise-assignment records to wide rows of eleven text columns, one
 * JSONObject per row. The constructor reads the screen metrics once; getView inflates a row when
 * none can be recycled, sets each column to a quarter of the screen width, and keeps the views in
 * a ViewHolder stored as the tag. Each bind then maps fixed JSON keys to text: market code to a
 * market name, option type and buy/sell flags to labels, and two signed amounts to receivable or
 * payable strings. Columns that carry a sign get colors from PbViewTools.getColor, the rest from
 * the theme.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 功能：行权指派 适配器
 */
public class PbTradeXQZPListViewAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * Must be non-null before the list asks for rows, since getCount dereferences it; setDatas
     * only swaps the reference.
     */
    public JSONArray mDatas;
    /**
     * Captured once in the constructor, so a later screen size change does not alter the column
     * width of rows inflated afterwards.
     */
    private DisplayMetrics screenMetrics;

    /**
     * -1 means no row is chosen; only stored and returned here, never read by getView.
     */
    private int checkedIndex = -1;


    /**
     * The eleven views follow the column order of the row: market, code, exercise code, option
     * type, contract flag, direction, quantity, amount, fee, premium and total.
     */
    public static class ViewHolder {
        TextView item1;
        TextView item2;
        TextView item3;
        TextView item4;
        TextView item5;
        TextView item6;
        TextView item7;
        TextView item8;
        TextView item9;
        TextView item10;
        TextView item11;
        View lineBottom;
    }

    public JSONArray getDatas() {
        return mDatas;
    }

    public void setDatas(JSONArray datas) {
        this.mDatas = datas;
    }

    public PbTradeXQZPListViewAdapter(Context context, JSONArray datas) {
        mContext = context;
        mDatas = datas;
        screenMetrics = PbViewTools.getScreenSize(context);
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
        // With no row to recycle, the layout is inflated and each column sized; recycled rows
        // already carry their widths and holder.
        if (view == null) {
            //初始化布局和控件，每列宽度为屏幕宽度的四分之一
            synchronized (this) {
                viewHolder = new ViewHolder();
                LayoutInflater localLayoutInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = localLayoutInflater.inflate(R.layout.pb_trade_xqzp_hv_item_data,null);
                // Integer division of the screen width; on a 1080-pixel screen each column is 270
                // pixels, so the eleven columns span 2970 pixels.
                int width = screenMetrics.widthPixels / 4;
                //市场名称
                viewHolder.item1 = (TextView)view.findViewById(R.id.hv_xqzp_item1);
                // Each column's existing layout params are changed and set back, which requires
                // the inflated view to already have params.
                ViewGroup.LayoutParams lp = viewHolder.item1.getLayoutParams();
                lp.width = width;
                viewHolder.item1.setLayoutParams(lp);

                //证券代码
                viewHolder.item2 = (TextView)view.findViewById(R.id.hv_xqzp_item2);
                lp = viewHolder.item2.getLayoutParams();
                lp.width = width;
                viewHolder.item2.setLayoutParams(lp);

                //行权代码
                viewHolder.item3 = (TextView)view.findViewById(R.id.hv_xqzp_item3);
                lp = viewHolder.item3.getLayoutParams();
                lp.width = width;
                viewHolder.item3.setLayoutParams(lp);

                //期权类型
                viewHolder.item4 = (TextView)view.findViewById(R.id.hv_xqzp_item4);
                lp = viewHolder.item4.getLayoutParams();
                lp.width = width;
                viewHolder.item4.setLayoutParams(lp);

                //合约标识
                viewHolder.item5 = (TextView)view.findViewById(R.id.hv_xqzp_item5);
                lp = viewHolder.item5.getLayoutParams();
                lp.width = width;
                viewHolder.item5.setLayoutParams(lp);

                //买卖方向
                viewHolder.item6 = (TextView)view.findViewById(R.id.hv_xqzp_item6);
                lp = viewHolder.item6.getLayoutParams();
                lp.width = width;
                viewHolder.item6.setLayoutParams(lp);

                //证券数量
                viewHolder.item7 = (TextView)view.findViewById(R.id.hv_xqzp_item7);
                lp = viewHolder.item7.getLayoutParams();
                lp.width = width;
                viewHolder.item7.setLayoutParams(lp);

                //证券操作金额
                viewHolder.item8 = (TextView)view.findViewById(R.id.hv_xqzp_item8);
                lp = viewHolder.item8.getLayoutParams();
                lp.width = width;
                viewHolder.item8.setLayoutParams(lp);

                //费用
                viewHolder.item9 = (TextView)view.findViewById(R.id.hv_xqzp_item9);
                lp = viewHolder.item9.getLayoutParams();
                lp.width = width;
                viewHolder.item9.setLayoutParams(lp);

                //权利金收支
                viewHolder.item10 = (TextView)view.findViewById(R.id.hv_xqzp_item10);
                lp = viewHolder.item10.getLayoutParams();
                lp.width = width;
                viewHolder.item10.setLayoutParams(lp);

                //费用总额
                viewHolder.item11 = (TextView)view.findViewById(R.id.hv_xqzp_item11);
                lp = viewHolder.item11.getLayoutParams();
                lp.width = width;
                viewHolder.item11.setLayoutParams(lp);

                viewHolder.lineBottom = view.findViewById(R.id.line_bottom);
                view.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        // Only positions inside the current data are bound; rows past the end keep old text but
        // still get the divider and background colors.
        if (position < this.getCount()) {
            JSONObject json = (JSONObject)mDatas.get(position);
            //市场名称
            String szMarketCode = json.getAsString("54");
            // Key "54" must be present because equalsIgnoreCase is called on it; codes other than
            // the two matched ones give an empty market name.
            if (szMarketCode.equalsIgnoreCase("SHQQ-A")) {
                viewHolder.item1.setText("上海股票期权");
            }else if (szMarketCode.equalsIgnoreCase("SZQQ-A")){
                viewHolder.item1.setText("深圳股票期权");
            }else {
                viewHolder.item1.setText("");
            }
            //证券代码
            String szCode = json.getAsString("63");
            viewHolder.item2.setText(szCode);
            //行权代码
            String szAction = json.getAsString("64");
            // A missing or empty exercise code becomes "" so the split helper and the builder
            // never receive null.
            if (szAction == null || szAction.isEmpty()) {
                szAction = "";
            }
            StringBuilder strAction = new StringBuilder();
            ArrayList<String> result = new ArrayList<String>();
            // When the helper reports a split, result holds at least two parts, shown on two
            // lines; otherwise the code is shown whole.
            if (PbDataTools.separateStringByGouGuorCP(szAction,result)) {
                strAction.append(result.get(0)).append("\n").append(result.get(1));
            } else {
                strAction.append(szAction);
            }
            viewHolder.item3.setText(strAction.toString());
            //期权类型
            String szType = json.getAsString("131");
            // "C" and "P", in either case, become the call and put labels with the positive and
            // negative colors; any other value shows empty text.
            if (szType.equalsIgnoreCase("C")) {
                viewHolder.item4.setText("认购");
                viewHolder.item4.setTextColor(PbViewTools.getColor(1.0f));
            }else if (szType.equalsIgnoreCase("P")) {
                viewHolder.item4.setText("认沽");
                viewHolder.item4.setTextColor(PbViewTools.getColor(-1.0f));
            }else {
                viewHolder.item4.setText("");
            }
            //合约标识
            String szAgreementID = json.getAsString("125");
            String strCPHYBZ = "";
            if (szAgreementID != null && !szAgreementID.isEmpty()) {
                // Only the first character of the flag is read: '0' and '1' pick the two labels,
                // any other character leaves the column empty.
                char cBZ = szAgreementID.charAt(0);
                switch(cBZ) {
                    case '0':
                        strCPHYBZ = "非备兑";
                        break;
                    case '1':
                        strCPHYBZ = "备兑";
                        break;
                }
            }
            viewHolder.item5.setText(strCPHYBZ);
            //买卖方向
            String szBS = "";
            String szEntrustBS = json.getAsString("112");
            if (szEntrustBS != null && !szEntrustBS.isEmpty()) {
                // Same first-character rule for direction: '0' is buy with the positive color, '1'
                // is sell with the negative color, anything else shows empty text.
                char cBS = szEntrustBS.charAt(0);
                switch(cBS) {
                    case '0':
                        szBS = "买入";
                        viewHolder.item6.setTextColor(PbViewTools.getColor(1.0f));
                        break;
                    case '1':
                        szBS = "卖出";
                        viewHolder.item6.setTextColor(PbViewTools.getColor(-1.0f));
                        break;
                }
            }
            viewHolder.item6.setText(szBS);
            //证券数量
            String szDataQty = json.getAsString("121");
            viewHolder.item7.setText(szDataQty);
            //证券操作金额
            String szStockPrice = json.getAsString("269");
            viewHolder.item8.setText(szStockPrice);
            //费用
            String szFee = json.getAsString("230");
            viewHolder.item9.setText(szFee);
            //权利金收支
            String szStockCost = json.getAsString("271");
            // A value of zero or more is shown as receivable, a negative one as payable with its
            // absolute value, both to two decimals; e.g. -12.5 becomes "应付12.50".
            float stockCost  = PbSTD.StringToValue(szStockCost);
            String item10 = "";
            if (stockCost >= 0) {
                item10 = String.format("应收%.2f",stockCost);
                viewHolder.item10.setTextColor(PbViewTools.getColor(1.0f));
            }else {
                item10 = String.format("应付%.2f",Math.abs(stockCost));
                viewHolder.item10.setTextColor(PbViewTools.getColor(-1.0f));
            }
            // Only this column passes through PbSTD.subZeroAndDot; the total column below is shown
            // as formatted.
            viewHolder.item10.setText(PbSTD.subZeroAndDot(item10));
            //费用总额
            String szSumSZPrice = json.getAsString("272");
            // Same sign rule as the premium: 0 gives "应收0.00" with the positive color, -3 gives
            // "应付3.00" with the negative color.
            float sumSZPrice  = PbSTD.StringToValue(szSumSZPrice);
            String item11 = "";
            if (sumSZPrice >= 0) {
                item11 = String.format("应收%.2f",sumSZPrice);
                viewHolder.item11.setTextColor(PbViewTools.getColor(1.0f));
            }else {
                item11 = String.format("应付%.2f",Math.abs(sumSZPrice));
                viewHolder.item11.setTextColor(PbViewTools.getColor(-1.0f));
            }
            viewHolder.item11.setText(item11);

            // Theme colors go only to columns without a sign-based color, so item4, item6, item10
            // and item11 keep the colors chosen above.
            viewHolder.item1.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            viewHolder.item2.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            viewHolder.item3.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            viewHolder.item5.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            viewHolder.item7.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            viewHolder.item8.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            viewHolder.item9.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        }
        // Applied outside the position guard so every row gets the divider and background colors
        // of the current theme.
        viewHolder.lineBottom.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        return view;
    }

}
