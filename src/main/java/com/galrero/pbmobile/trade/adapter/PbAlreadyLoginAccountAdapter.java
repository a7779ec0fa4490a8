/*
 * Adapts a caller-owned list of PbUser into three-cell rows: account, a label on the chosen row,
 * and a log-out cell. setSelection does not notify, so the page refreshes the list after calling
 * it.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

/**
 * Logged-in trade accounts; the chosen one is marked. Each row's "退出" sends 100030 with the row
 * to the page's handler; opened from a quote page the rows have no log-out button.
 */
public class PbAlreadyLoginAccountAdapter extends BaseAdapter {
    private final List<PbUser> users;
    private final Context context;
    private final Handler handler;
    private final boolean fromHQDetail;
    /**
     * -1 matches no position, so no row is labelled or marked until setSelection is called.
     */
    private int selection = -1;

    public PbAlreadyLoginAccountAdapter(List<PbUser> users, Context context, Handler handler) {
        // Defaults fromHQDetail to false, so every row gets the log-out cell.
        this(users, context, handler, false);
    }

    public PbAlreadyLoginAccountAdapter(List<PbUser> users, Context context, Handler handler, boolean fromHQDetail) {
        this.users = users;
        this.context = context;
        this.handler = handler;
        this.fromHQDetail = fromHQDetail;
    }

    public void setSelection(int position) {
        selection = position;
    }

    public int getSelectionPosition() {
        return selection;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows.
        return users == null ? 0 : users.size();
    }

    @Override
    public PbUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 3);
        PbUser user = users.get(position);
        // The third cell is blank when opened from a quote page. The second cell reads "当前账号" only
        // on the chosen row, e.g. with selection 1 just the second account is labelled.
        BaseTradeAdapter.bindRow(row, user.getAccount(), position == selection ? "当前账号" : "", fromHQDetail ? "" : "退出");
        BaseTradeAdapter.markSelected(row, position == selection);
        if (!fromHQDetail) {
            TextView logout = BaseTradeAdapter.cellAt(row, 2);
            logout.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            // The position is captured on each bind, so a recycled row reports the user it now
            // shows.
            logout.setOnClickListener(v -> BaseTradeAdapter.sendMsg(handler, 100030, position));
        }
        return row;
    }
}
