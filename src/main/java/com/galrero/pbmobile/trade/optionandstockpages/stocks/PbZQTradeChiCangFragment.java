/*
 * Shows the securities account's positions as a list. initView builds a view holder laid out by
 * the stock column config and gives it a PositionAdapter. The base fragment asks for data through
 * requestData with the refresh function, and updateList hands the reply's "data" rows to the
 * adapter. A push with function 56006 triggers a fresh query. Each row's buttons turn the held
 * stock into a quote record through quoteOf, then open the buy page, the sell page or the quote
 * page.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockPositionListItem;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Positions of the securities account (902104). Each row has buy, sell and quote buttons; buy
 * and sell open the order page on that stock.
 */
public class PbZQTradeChiCangFragment extends PbTradeDetailBaseFragment {
    private BaseOptionStockViewHolder<Context> holder;
    private PositionAdapter adapter;

    @Override
    public View initView() {
        // The anonymous subclass only supplies the column config, so the cells follow
        // StockConfig's position layout.
        holder = new BaseOptionStockViewHolder<Context>(mActivity) {
            @Override
            protected JSONArray getConfig() {
                return StockConfig.getInstance().getPositionJson();
            }
        };
        // The adapter must exist before setAdapter; updateList reads the same field afterwards.
        adapter = new PositionAdapter(mActivity);
        holder.setAdapter(adapter);
        return holder.rootView;
    }

    @Override
    protected int getDefaultPagerId() {
        return 902104;
    }

    @Override
    protected int[] getRefreshFunctions() {
        return new int[]{6014};
    }

    @Override
    protected void requestData(int cid) {
        PbJYDataManager.getInstance().Request_HoldStock(cid, mOwner, mReceiver, null, null);
    }

    @Override
    protected void updateList(PbTradeData tradeData) {
        // updateList can run before initView has created the adapter; such a reply is dropped.
        if (adapter == null) {
            return;
        }
        JSONObject hold = tradeData.GetHoldStock();
        // A reply without a holdings object sends null instead of failing on the cast.
        adapter.setResultData(hold == null ? null : (JSONArray) hold.get("data"));
    }

    @Override
    public void onDataPush(JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
        // The base handling runs first, and only the 56006 push adds the extra query on the same
        // cid.
        super.onDataPush(data, moduleId, cid, funcNo, errorCode, requestNo, owner);
        // A fill changes the positions, so they are queried again.
        if (funcNo == 56006) {
            requestData(cid);
        }
    }

    private static PbStockRecord quoteOf(JSONObject record) {
        StringBuffer hqCode = new StringBuffer();
        // Fields 54 and 63 of the position row are passed as trade market and code; the quote
        // market comes back as the result, and the quote code is written into hqCode.
        short market = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(record.getAsString("54"), record.getAsString("63"), hqCode, null);
        PbStockRecord stock = new PbStockRecord();
        // A new record is filled on each tap rather than kept with the row.
        PbHQDataManager.getInstance().getHQData(stock, market, hqCode.toString(), 0);
        return stock;
    }

    /**
     * Static, so it holds no reference to the fragment; it starts from an empty array until
     * setResultData supplies rows.
     */
    private static class PositionAdapter extends BaseTradeAdapter {
        PositionAdapter(Context context) {
            super(context, new JSONArray());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StockPositionListItem item;
            // Recycled rows keep their StockPositionListItem in the view tag, so the cells are
            // built only once per row view.
            if (convertView == null) {
                item = new StockPositionListItem((Activity) mContext);
                convertView = item.rootView;
                convertView.setTag(item);
            } else {
                item = (StockPositionListItem) convertView.getTag();
            }
            final JSONObject record = getItem(position);
            // Each cell's key is the record field it shows; a missing or empty value is shown as
            // "----", and the "64" cell takes its text from nameOf instead of the raw field.
            for (Map.Entry<String, TextView> cell : item.getTextCells().entrySet()) {
                String value = "64".equals(cell.getKey()) ? nameOf(record) : record.getAsString(cell.getKey());
                cell.getValue().setText(value == null || value.isEmpty() ? "----" : value);
            }
            // The listeners are set again on every bind because a recycled row must act on its new
            // record. Buy passes 802101 and sell passes 802102 as the page id.
            item.setOnBuyClickeListener(v -> PbQuickTradeManager.getInstance().quickJumpTrade(true, quoteOf(record), 802101));
            item.setOnSellClickeListener(v -> PbQuickTradeManager.getInstance().quickJumpTrade(false, quoteOf(record), 802102));
            // The quote page is opened with command 801001, with the market, code and group flag
            // from the quote record as extras.
            item.setOnMarketClickeListener(v -> {
                PbStockRecord stock = quoteOf(record);
                Intent intent = new Intent();
                intent.putExtra("market", stock.MarketID);
                intent.putExtra("code", stock.ContractID);
                intent.putExtra("groupflag", stock.GroupFlag);
                PbUIManager.getInstance().execUICommand(new PbUICommand(801001, (Activity) mContext, intent, false));
            });
            return convertView;
        }
    }
}
