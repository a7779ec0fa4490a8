/*
 * Builds each position as a two-line row: a values line, and an actions line shown only for the
 * checked row. The floating profit needs a live quote, so the record's trade market and code are
 * first mapped to a quote market and code. Without quote data the profit cell shows "----".
 * checkedIndex is shared by getView and the tap handlers. A row tap moves it, redraws and then
 * tells the handler; setCheckedIndex lets the page set it from outside.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Positions of the spot order page: name (in the side's colour), holding, available, cost,
 * floating profit from the latest price. A tap checks the row and chooses it (100000); the checked
 * row offers close (100001) and reverse (100002) under its values.
 */
public class PbXHTradePositionListViewAdapter extends BaseTradeAdapter {
    private final Handler handler;
    /**
     * -1 means no row is checked, so every actions line stays hidden.
     */
    private int checkedIndex = -1;

    public PbXHTradePositionListViewAdapter(Context context, JSONArray data, Handler handler) {
        super(context, data);
        this.handler = handler;
    }

    public void setCheckedIndex(int index) {
        checkedIndex = index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject record = getItem(position);
        LinearLayout row = linesOf(mContext, convertView, 5, 2);
        View line = row.getChildAt(0), actions = row.getChildAt(1);
        boolean checked = position == checkedIndex;
        StringBuffer hqCode = new StringBuffer();
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(record.getAsString("54"), record.getAsString("63"), hqCode, null);
        PbStockRecord quote = new PbStockRecord();
        // Profit is computed only when getHQData finds quote data. calFloatingGain gets true as
        // its first argument when field 112 is "0", and the price read as field 5 of the quote.
        // The result is rounded to 2 digits.
        String profit = PbHQDataManager.getInstance().getHQData(quote, (short) hqMarket, hqCode.toString(), 0)
                ? PbTradeDetailUtils.formatWithDigits(PbTradeDetailUtils.calFloatingGain("0".equals(record.getAsString("112")), PbViewTools.getStrPriceByFieldNo(5, quote),
                        record.getAsString("136"), record.getAsString("244"), record.getAsString("135")), 2) : "----";
        // The cost column (field 136) is rounded to the decimal places that
        // getMarketReservedDecimal gives for the quote market and code.
        bindRow(line, nameOf(record), record.getAsString("135"),
                record.getAsString("137"), PbTradeDetailUtils.formatWithDigits(record.getAsString("136"), PbTradeDetailUtils.getMarketReservedDecimal(hqMarket, hqCode.toString())),
                profit);
        bindRow(actions, "平仓", "反手");
        cellAt(line, 0).setTextColor(PbTradeDetailUtils.getTradeDirectionColor(record));
        // The profit cell's colour follows the value parsed back from the text just formatted.
        cellAt(line, 4).setTextColor(PbViewTools.getColor(PbSTD.StringToValue(profit)));
        markSelected(line, checked);
        markSelected(actions, checked);
        // GONE rather than INVISIBLE, so unchecked rows take no space. It is set on every bind
        // because a recycled view may have been the checked row before.
        actions.setVisibility(checked ? View.VISIBLE : View.GONE);
        // Close and reverse handlers are attached only while the row is checked.
        if (checked) {
            actionCell(actions, 0, 100001, position);
            actionCell(actions, 1, 100002, position);
        }
        row.setOnClickListener(v -> {
            // The index is set before notifyDataSetChanged, so the redraw already shows the new
            // row checked. Tapping the checked row keeps it checked.
            checkedIndex = position;
            notifyDataSetChanged();
            sendMsg(handler, 100000, position);
        });
        return row;
    }

    private void actionCell(View row, int index, int what, int position) {
        TextView cell = cellAt(row, index);
        // Action cells take theme colour c_1_1, setting them apart from the value cells.
        cell.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        cell.setOnClickListener(v -> sendMsg(handler, what, position));
    }
}
