/*
 * Shows combined-strategy rows as table rows built by BaseTradeAdapter and reports the acted-on
 * row to whichever callbacks are set. Subclasses supply only the column texts and an optional
 * action label. With no action, a tap on a row selects it, redraws and calls back at once. With an
 * action, an extra last column shows the label on the selected row only, and tapping that cell
 * calls back. The selected index is state read by every getView; it is set by taps or from
 * outside.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Combination strategies to choose from (name "758"); a tap chooses one and hands it to the
 * callback. The other combined-strategy lists extend it: they mark the chosen row and offer an
 * action on it (getActionText) that hands the row to the callback.
 */
public class PbCombineStrategyChooseAdapter extends BaseAdapter {
    protected JSONArray datas = new JSONArray();
    /**
     * -1 means no row is chosen; any index outside 0..getCount()-1 likewise marks nothing.
     */
    private int selected = -1;
    private PbCallBack.OptionStrategyCreateCallback createCallback;
    private PbCallBack.OptionStrategyCCCallback ccCallback;

    public void setCallBack(PbCallBack.OptionStrategyCreateCallback callback) {
        createCallback = callback;
    }

    public void setCallBack(PbCallBack.OptionStrategyCCCallback callback) {
        ccCallback = callback;
    }

    public void updateListWithDatas(JSONArray datas) {
        // A null list becomes an empty one, so getCount returns 0 rather than failing.
        this.datas = datas == null ? new JSONArray() : datas;
        notifyDataSetChanged();
    }

    public void setItemSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /**
     * Stores the index without redrawing; it takes effect the next time the list binds its rows.
     */
    public void setItemSelectedNotNotifyDataChanged(int position) {
        selected = position;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return (JSONObject) datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The row's texts, in column order. */
    protected CharSequence[] getTexts(JSONObject row) {
        return new CharSequence[]{row.getAsString("758")};
    }

    /** The action offered on the chosen row, or null when a tap itself chooses. */
    protected String getActionText() {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject row = getItem(position);
        CharSequence[] texts = getTexts(row);
        String action = getActionText();
        boolean chosen = position == selected;
        // The cell count adds one for the action, e.g. three texts plus "解除" give four cells.
        View view = BaseTradeAdapter.rowOf(parent.getContext(), convertView, texts.length + (action == null ? 0 : 1));
        if (action == null) {
            BaseTradeAdapter.bindRow(view, texts);
            // In tap mode the whole row chooses: it redraws with the new selection, then calls
            // back.
            view.setOnClickListener(v -> {
                setItemSelected(position);
                callBack(row);
            });
        } else {
            CharSequence[] all = new CharSequence[texts.length + 1];
            System.arraycopy(texts, 0, all, 0, texts.length);
            // Unchosen rows keep the action column empty, so columns stay aligned but only one row
            // shows the label.
            all[texts.length] = chosen ? action : "";
            BaseTradeAdapter.bindRow(view, all);
            // Only the chosen row's action cell gets a listener. In action mode no row listener is
            // set here, so choosing a row comes through setItemSelected.
            if (chosen) {
                TextView actionCell = BaseTradeAdapter.cellAt(view, texts.length);
                actionCell.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                actionCell.setOnClickListener(v -> callBack(row));
            }
        }
        BaseTradeAdapter.markSelected(view, chosen);
        return view;
    }

    /**
     * Both callbacks may be set at once; each non-null one is invoked, the create callback first.
     */
    private void callBack(JSONObject row) {
        if (createCallback != null) {
            createCallback.onCallBack(row);
        }
        if (ccCallback != null) {
            ccCallback.onCallBack(row);
        }
    }
}
