/*
 * Draws option contracts as four cells: name, latest price, change and a watch-list toggle.
 * bindContract, shared with the futures list, fetches the contract's quote into a fresh
 * PbStockRecord on each draw, so a redraw shows current prices. The toggle reads watch-list
 * membership from PbNewSelfDataManager both at draw and at tap time. Adding goes through the group
 * chooser, which needs an Activity context; removing acts directly. Only the tapped cell's text is
 * updated, not the whole list.
 */
package com.galrero.pbmobile.trade.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.selfstock.PbNewSelfUIManager;
import com.galrero.pbmobile.selfstock.PbOnSelfChangeListener;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Option contracts of a choose-all list: name and, with showQuote, latest price and change. With
 * showSelf each row has a "+"/"−" cell that adds the contract to the watch list or removes it.
 * setGZQQ marks a stock-index option list, whose names carry no exchange suffix.
 */
public class PbQQTradeSearchOptionListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PbCodeInfo> contracts;
    private final boolean showSelf;
    private final boolean showQuote;
    /**
     * Set only by setGZQQ; once on, nothing turns it off.
     */
    private boolean gzqq = false;

    public PbQQTradeSearchOptionListAdapter(Context context, ArrayList<PbCodeInfo> contracts, boolean showSelf, boolean showQuote) {
        this.context = context;
        this.contracts = contracts;
        this.showSelf = showSelf;
        this.showQuote = showQuote;
    }

    public void setGZQQ() {
        gzqq = true;
    }

    @Override
    public int getCount() {
        return contracts == null ? 0 : contracts.size();
    }

    @Override
    public PbCodeInfo getItem(int position) {
        return contracts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindContract(context, convertView, contracts.get(position), showSelf, showQuote, gzqq);
    }

    static View bindContract(Context context, View convertView, PbCodeInfo info, boolean showSelf, boolean showQuote, boolean gzqq) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 4);
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(record, info.MarketID, info.ContractID, info.GroupFlag);
        // A null or empty name in the code info falls back to the name in the fetched quote.
        String name = info.ContractName == null || info.ContractName.isEmpty() ? record.ContractName : info.ContractName;
        if (gzqq && name != null) {
            name = name.replace("(中金)", "");
        }
        // Cells turned off by the flags are bound to empty strings, so a recycled row shows no
        // earlier values.
        BaseTradeAdapter.bindRow(row, name,
                showQuote ? PbViewTools.getStringByFieldID(record, 5) : "",
                showQuote ? PbViewTools.getStringByFieldID(record, 17) : "",
                showSelf ? (PbNewSelfDataManager.getInstance().isExistInSelf(info) ? "−" : "+") : "");
        if (showQuote) {
            // Field 5 colours the price cell and field 17 the change cell, the same fields that
            // supply their text.
            BaseTradeAdapter.cellAt(row, 1).setTextColor(PbViewTools.getColorByFieldID(record, 5));
            BaseTradeAdapter.cellAt(row, 2).setTextColor(PbViewTools.getColorByFieldID(record, 17));
        }
        if (showSelf) {
            TextView selfCell = BaseTradeAdapter.cellAt(row, 3);
            selfCell.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            // Captures this row's info and cell, so the tap acts on the contract currently shown.
            selfCell.setOnClickListener(v -> toggleSelf(context, info, selfCell));
        }
        return row;
    }

    private static void toggleSelf(Context context, PbCodeInfo info, TextView selfCell) {
        if (PbNewSelfDataManager.getInstance().isExistInSelf(info)) {
            // A result of 0 or more counts as removed and flips the cell to "+"; a negative result
            // leaves it unchanged.
            if (PbNewSelfDataManager.getInstance().removeFromSelf(-1, -1, "", info) >= 0) {
                selfCell.setText("+");
            }
        } else if (context instanceof Activity) {
            ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>(1);
            list.add(info);
            int res = PbNewSelfUIManager.getInstance().addToSelfWithGroupChoose((Activity) context, new PbOnSelfChangeListener() {
                @Override
                public void onSelfContractChange() {
                    // Rechecks membership, so the cell turns to "−" only if the contract is now in
                    // the watch list.
                    if (PbNewSelfDataManager.getInstance().isExistInSelf(info)) {
                        selfCell.setText("−");
                    }
                }

                @Override
                public void onSelfGroupChange() {
                }
            }, "3", list);
            // A non-negative result flips the cell at once, without waiting for the callback.
            if (res >= 0) {
                selfCell.setText("−");
            }
        }
    }
}
