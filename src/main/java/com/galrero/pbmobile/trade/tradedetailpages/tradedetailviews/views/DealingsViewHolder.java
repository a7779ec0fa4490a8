/*
 * Lists deals in a ListView. setData copies the given array, sorts the copy with
 * sortDealListByTime and swaps it into rows, and the inner adapter turns each row into a reused
 * DealingsListItem. The shared layout's price and quantity headers are relabelled as deal price
 * and deal volume. setStockDeals chooses between a plain buy/sell label and PbTradeDetailUtils'
 * direction text; it does not redraw, so it takes effect on the next setData or
 * notifyDataSetChanged.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.DealingsListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Today's deals, newest first, one DealingsListItem per deal.
 */
public class DealingsViewHolder extends BaseViewHolder<Activity> {
    private ListView listView;
    private View contentView;
    private JSONArray rows = new JSONArray();
    private boolean stockDeals = false;
    /**
     * Initialized after the super constructor returns, so it exists when this constructor sets it
     * on listView but not during assignViews.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DealingsListItem item;
            // A new row keeps its DealingsListItem in the view tag, so recycled rows reuse it
            // instead of inflating again.
            if (convertView == null) {
                item = new DealingsListItem(mActivity);
                convertView = item.rootView;
                convertView.setTag(item);
            } else {
                item = (DealingsListItem) convertView.getTag();
            }
            JSONObject row = (JSONObject) rows.get(position);
            String name = row.getAsString("64");
            // Field 64 is shown, falling back to field 63 when 64 is missing or empty.
            item.setDealName(name == null || name.isEmpty() ? row.getAsString("63") : name);
            // For stock deals, field 112 equal to "0" reads 买入 and any other value, including
            // none, reads 卖出.
            item.setTradeDirection(stockDeals ? ("0".equals(row.getAsString("112")) ? "买入" : "卖出") : PbTradeDetailUtils.getTradeDirection(row));
            item.setTradeDirectionColor(PbTradeDetailUtils.getTradeDirectionColor(row));
            String price = row.getAsString("114");
            StringBuffer hqCode = new StringBuffer();
            // The call fills hqCode and returns the market; together they pick the decimal places
            // used to format the price.
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(row.getAsString("54"), row.getAsString("63"), hqCode, null);
            // A missing price shows as an empty string instead of being formatted.
            item.setPrice(price == null ? "" : PbTradeDetailUtils.formatWithDigits(price, PbTradeDetailUtils.getMarketReservedDecimal(hqMarket, hqCode.toString())));
            item.setDealQuantity(row.getAsString("113"));
            item.setDealTime(row.getAsString("66"));
            return convertView;
        }
    };

    public DealingsViewHolder(Activity activity) {
        super(activity);
        // listView was found in assignViews during the super call, so the adapter can be set
        // straight after it.
        listView.setAdapter(adapter);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_jy_qh_kc_view;
    }

    @Override
    protected void assignViews(View v) {
        contentView = v;
        listView = findViewById(R.id.pb_qh_trade_kc_listview);
        setHeader(R.id.tv_wt_price, "成交价");
        setHeader(R.id.tv_kc_num, "成交量");
        initViewColors();
    }

    private void setHeader(int id, String text) {
        TextView view = findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    /** Stock deals read 买入/卖出, with no open or close. */
    public void setStockDeals(boolean stock) {
        stockDeals = stock;
    }

    public void setData(JSONArray deals) {
        JSONArray sorted = new JSONArray();
        if (deals != null) {
            // Copying means the caller's array is not reordered; a null argument leaves an empty
            // list.
            sorted.addAll(deals);
            PbTradeDetailUtils.sortDealListByTime(sorted);
        }
        rows = sorted;
        adapter.notifyDataSetChanged();
    }

    public void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.rl_qh_kc_tab, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.lLayout_order_list_header, "c_22_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_contract, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_direction, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_wt_price, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_kc_num, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.divider2, "c_4_12");
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
}
