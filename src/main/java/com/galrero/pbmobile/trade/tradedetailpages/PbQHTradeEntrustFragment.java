/*
 * Lists today's orders of the current account and, when it is not nested in an order page, lets
 * the user cancel one. updateList keeps the rows it last showed in shownRows, so a tap message
 * carrying a row position can be mapped back to its record. confirmCancel asks in a dialog and
 * cancelOrder sends the cancel request built from that record's fields. Overriding getOrders
 * changes which rows are listed.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.EntrustViewHolder;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Today's orders of the futures account (902302, or a tab of an order page). Inside an order
 * page that page answers the cancel and change-price taps; on its own this page cancels.
 */
public class PbQHTradeEntrustFragment extends PbTradeDetailBaseFragment {
    private EntrustViewHolder holder;
    /**
     * Read only in initView, so setShowGaiJia takes effect only if called before the view is
     * built; even then change-price is offered only inside an order page.
     */
    private boolean showGaiJia = true;
    /**
     * Starts as an empty array rather than null, so the bounds check in confirmCancel works before
     * the first update.
     */
    private JSONArray shownRows = new JSONArray();

    public void setShowGaiJia(boolean show) {
        showGaiJia = show;
    }

    @Override
    public View initView() {
        holder = new EntrustViewHolder(mActivity);
        holder.bind(handler, showGaiJia && isInOrderPage());
        return holder.rootView;
    }

    public EntrustViewHolder getCurrentHolder() {
        return holder;
    }

    /**
     * True when the parent is an order page; that page then answers the taps, so this one does not
     * cancel.
     */
    private boolean isInOrderPage() {
        Fragment parent = getParentFragment();
        return parent instanceof PbTradeBaseFragment;
    }

    @Override
    protected int getDefaultPagerId() {
        return 902302;
    }

    @Override
    protected int[] getRefreshFunctions() {
        return new int[]{6019, 56005, 6022};
    }

    @Override
    protected void requestData(int cid) {
        PbJYDataManager.getInstance().Request_DRWT(cid, mOwner, mReceiver);
    }

    @Override
    protected void updateList(PbTradeData tradeData) {
        if (holder == null) {
            return;
        }
        JSONArray rows = getOrders(tradeData);
        // Positions in tap messages index this array, so it is stored exactly as it is handed to
        // the holder.
        shownRows = rows == null ? new JSONArray() : rows;
        holder.setData(shownRows);
    }

    /** The orders listed: all of today's here. */
    protected JSONArray getOrders(PbTradeData tradeData) {
        JSONObject orders = tradeData.GetDRWT();
        return orders == null ? null : (JSONArray) orders.get("data");
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject data, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
        // Message 100012 carries the tapped row's position in arg1.
        if (msg.what == 100012 && !isInOrderPage()) {
            confirmCancel(msg.arg1);
        }
    }

    private void confirmCancel(int position) {
        // A position that no longer fits is ignored, for example when the list shrank between the
        // tap and the message: with 3 rows, position 3 returns.
        if (position < 0 || position >= shownRows.size()) {
            return;
        }
        final JSONObject row = (JSONObject) shownRows.get(position);
        // The dialog names the order by field 64, or by field 63 when 64 is absent.
        String name = row.getAsString("64");
        new PbAlertDialog(mActivity).builder()
                .setTitle("撤单")
                .setMsg("确定撤销委托 " + (name == null ? row.getAsString("63") : name) + " (" + row.getAsString("65") + ")?")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton("取消", v -> { })
                .setPositiveButton("确定", v -> cancelOrder(row))
                .show();
    }

    private void cancelOrder(JSONObject row) {
        // The market is read once because it is sent itself and also feeds both the GDZH and XWH
        // lookups.
        String market = row.getAsString("54");
        PbJYDataManager.getInstance().Request_WTCD(-1, mOwner, mReceiver,
                row.getAsString("65"), row.getAsString("160"),
                PbTradeData.getGDZH(market, row.getAsString("119"), row.getAsString("52")),
                market, row.getAsString("63"),
                PbTradeData.getXWH(market, row.getAsString("161")), row.getAsString("162"),
                row.getAsString("44"));
    }
}
