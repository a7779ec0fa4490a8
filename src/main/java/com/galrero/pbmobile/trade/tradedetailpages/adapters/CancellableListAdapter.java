/*
 * Turns open-order records into CancellableListItem rows. For each row it looks the contract name
 * up in the quote name table and shows the side, the price and the unfilled amount. A tap on the
 * row area toggles a drop menu for one row at a time, tracked by menuShownIndex. The menu buttons
 * post handler messages carrying the row position. New data closes any open menu.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.CancellableListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Rows of open orders. A tap opens the row's menu; its cancel button sends cancelMsgWhat
 * (100011 for the cancellable list) and its change-price button 100013 with the row, to the
 * page's handler.
 */
public class CancellableListAdapter extends BaseTradeAdapter {
    private final PbHandler handler;
    /**
     * When false, -2 is passed as the shown menu index, a value that no position equals.
     */
    private final boolean cancellable;
    /**
     * -1 means no menu is open. Tapping the open row closes it, and tapping another row moves the
     * menu there.
     */
    private int menuShownIndex = -1;
    private int cancelMsgWhat = 100011;
    private boolean showGaiJia = true;
    private boolean stockOrders = false;

    public CancellableListAdapter(Context context, JSONArray data, PbHandler handler, boolean cancellable) {
        super(context, data);
        this.handler = handler;
        this.cancellable = cancellable;
    }

    public void setCancelMsgWhat(int what) {
        cancelMsgWhat = what;
    }

    public void setShowGaiJia(boolean show) {
        showGaiJia = show;
    }

    /** Stock orders read 买入/卖出, with no open or close. */
    public void setStockOrders(boolean stock) {
        stockOrders = stock;
    }

    @Override
    public void setResultData(JSONArray data) {
        // Reset because the same position in new data may be a different order.
        menuShownIndex = -1;
        super.setResultData(data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CancellableListItem item;
        if (convertView == null) {
            item = new CancellableListItem(mContext);
            convertView = item.rootView;
            convertView.setTag(item);
        } else {
            item = (CancellableListItem) convertView.getTag();
        }
        JSONObject row = getItem(position);
        String name = row.getAsString("64");
        StringBuffer hqCode = new StringBuffer();
        StringBuffer hqName = new StringBuffer();
        // Converts the trade market and code to the quote market and code (written into hqCode).
        // These key both the name table and the price's decimal places.
        short hqMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(row.getAsString("54"), row.getAsString("63"), hqCode, hqName);
        PbNameTableItem nameItem = PbHQDataManager.getInstance().getNameTableItem(hqMarket, hqCode.toString());
        if (nameItem != null) {
            name = nameItem.ContractName;
        }
        // Falls back to field 63 when neither the name table nor field 64 gives a name.
        if (name == null || name.isEmpty()) {
            name = row.getAsString("63");
        }
        item.setItemName(name, true, false);
        String bs = row.getAsString("112");
        // The side defaults to "1" when field 112 is absent.
        item.setCancelableType(row.getAsString("117"), bs == null ? "1" : bs);
        if (stockOrders) {
            // For stock orders, "0" reads 买入 and any other value, absent included, reads 卖出.
            item.tvCancelableType.setText("0".equals(bs) ? "买入" : "卖出");
        }
        item.setEntrustPrice(PbTradeDetailUtils.getPrice(row, PbTradeDetailUtils.getMarketReservedDecimal(hqMarket, hqCode.toString())));
        // Unfilled amount is field 130 minus field 113, each cast to int; 10 and 3 give 7.
        int left = (int) PbSTD.StringToValue(row.getAsString("130")) - (int) PbSTD.StringToValue(row.getAsString("113"));
        item.setCancellaleAmount(left);
        item.setItemZSZY(false);
        item.changeDropMenuState(cancellable ? menuShownIndex : -2, position);
        item.tvGaiJia.setVisibility(showGaiJia ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind because a recycled view still holds those bound to its
        // earlier position.
        item.llKcLayout.setOnClickListener(v -> {
            menuShownIndex = menuShownIndex == position ? -1 : position;
            notifyDataSetChanged();
        });
        item.tvCancelTransaction.setOnClickListener(v -> send(cancelMsgWhat, position, null));
        // The change-price message carries the record itself in obj, while cancel carries only the
        // position.
        item.tvGaiJia.setOnClickListener(v -> send(100013, position, row));
        return convertView;
    }

    /**
     * Does nothing when there is no handler.
     */
    private void send(int what, int position, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = position;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
