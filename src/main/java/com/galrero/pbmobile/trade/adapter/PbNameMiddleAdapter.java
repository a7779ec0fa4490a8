/*
 * Draws a caller-owned list of strings as one-cell rows, decorating the text only at draw time so
 * the list itself is unchanged. The row at the index given to setSelection gets the marked
 * background and a theme colour, plus the tick when markChosen is on. setSelection and
 * setbZeroNewFunRemind do not notify, so the caller refreshes the list after them.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Names centred in a settings list; the chosen one is marked with "✓". With the new-function
 * reminder on, the entry "0" carries a "NEW" tag.
 */
public class PbNameMiddleAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> names;
    private final boolean markChosen;
    /**
     * -1 matches no row, so nothing is marked at first.
     */
    private int selection = -1;
    /**
     * Off by default; "0" shows plainly until setbZeroNewFunRemind(true).
     */
    private boolean zeroNewFunRemind = false;

    public PbNameMiddleAdapter(Context context, ArrayList<String> names) {
        // Defaults markChosen to true, so the chosen row shows the tick.
        this(context, names, true);
    }

    /**
     * markChosen false shows the chosen entry only by its background.
     */
    public PbNameMiddleAdapter(Context context, ArrayList<String> names, boolean markChosen) {
        this.context = context;
        this.names = names;
        this.markChosen = markChosen;
    }

    public void setSelection(int position) {
        selection = position;
    }

    public int getSelection() {
        return selection;
    }

    public void setbZeroNewFunRemind(boolean remind) {
        zeroNewFunRemind = remind;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 1);
        String name = names.get(position);
        // Matches the exact text "0". If that row is also chosen with markChosen on, it reads "0
        // NEW  ✓".
        if (zeroNewFunRemind && "0".equals(name)) {
            name = name + "  NEW";
        }
        boolean chosen = position == selection;
        BaseTradeAdapter.bindRow(row, markChosen && chosen ? name + "  ✓" : name);
        BaseTradeAdapter.markSelected(row, chosen);
        if (chosen) {
            // Only the chosen row is recoloured here; other rows are not recoloured in this
            // method.
            BaseTradeAdapter.cellAt(row, 0).setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        }
        return row;
    }
}
