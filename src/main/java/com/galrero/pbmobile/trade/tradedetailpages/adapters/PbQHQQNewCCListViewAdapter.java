/*
 * Shows futures positions as rows of two stacked lines built by BaseTradeAdapter.linesOf. The
 * value line's non-name columns sit in a horizontal scroller registered with the order page, and
 * the actions line is shown only under the checked row. checkedIndex marks the single checked row:
 * a tap sets it, redraws, and posts a message with the position. Action cells post their own codes
 * with the position.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.trade.tradedetailpages.PbNewTradeOrderFragment;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Positions tab of the futures order page, in the header's columns: name (in the side's colour,
 * with the number of stop orders attached), holding over available, average price, floating
 * profit, profit spread, profit ratio, margin, position ratio, mark-to-market profit, TAS. A tap
 * checks the row and chooses it (100008, which also collapses the list); the checked row offers
 * close (100001), reverse (100002) and stop-loss/take-profit (100006) under its values.
 */
public class PbQHQQNewCCListViewAdapter extends BaseAdapter {
    private final Context context;
    private final Handler handler;
    private final PbNewTradeOrderFragment orderFragment;
    private ArrayList<PbFutureOption> datas;
    /**
     * -1 means no row is checked. setDatas leaves it unchanged.
     */
    private int checkedIndex = -1;

    public PbQHQQNewCCListViewAdapter(Context context, ArrayList<PbFutureOption> datas, Handler handler,
                                      PbNewTradeOrderFragment orderFragment) {
        this.context = context;
        this.datas = datas;
        this.handler = handler;
        this.orderFragment = orderFragment;
    }

    /**
     * Does not redraw; the caller has to call notifyDataSetChanged.
     */
    public void setDatas(ArrayList<PbFutureOption> datas) {
        this.datas = datas;
    }

    public ArrayList<PbFutureOption> getDatas() {
        return datas;
    }

    public void setCheckedIndex(int index) {
        checkedIndex = index;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public PbFutureOption getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // linesOf reuses any vertical LinearLayout, so a recycled row keeps its scroller and its
        // header-aligned layout.
        LinearLayout row = BaseTradeAdapter.linesOf(context, convertView, 1, 3);
        LinearLayout line = (LinearLayout) row.getChildAt(0);
        View actions = row.getChildAt(1);
        // A freshly built line holds only its name cell. Once aligned it has two children, so
        // alignment runs once per built row.
        if (line.getChildCount() == 1) {
            alignWithHeader(line);
        }
        // The value cells are the first child of the scroller added by alignWithHeader.
        LinearLayout cells = (LinearLayout) ((ViewGroup) line.getChildAt(1)).getChildAt(0);
        PbFutureOption option = datas.get(position);
        boolean checked = position == checkedIndex;
        // A null or zero stop-order count shows no stop line.
        String stops = option.zszyCount == null ? "" : String.valueOf(option.zszyCount);
        if ("0".equals(stops)) {
            stops = "";
        }
        // With 2 stop orders, the name cell reads the contract name, then a new line with 止盈止损 2.
        BaseTradeAdapter.bindRow(line, stops.isEmpty() ? option.getHyName() : option.getHyName() + "\n止盈止损 " + stops);
        BaseTradeAdapter.bindRow(cells, option.getCcNum() + "\n" + option.getKyNum(), option.getAveragePrice(), option.getFDYK(), option.getYinlijiacha(),
                option.getFuyinbili(), option.getBaozhengjin(), option.getCangweibl(), option.getDingshifuyin(), option.getTASNum());
        BaseTradeAdapter.bindRow(actions, "平仓", "反手", "止盈止损");
        CharSequence profit = option.getFDYK();
        // TAS visibility follows the last row's TAS value rather than this row's, so it is the
        // same on every row. It is shown only when that value parses above 0.
        CharSequence tas = datas.get(datas.size() - 1).getTASNum();
        cells.getChildAt(8).setVisibility(tas != null && PbSTD.StringToInt(tas.toString()) > 0 ? View.VISIBLE : View.GONE);
        if (option.getTradeCode() != null) {
            // The name's colour shows the side: up colour when getMMBZ() is true, down colour
            // otherwise. The colour is left as bindRow set it when there is no trade code.
            BaseTradeAdapter.cellAt(line, 0).setTextColor(option.getMMBZ() ? PbThemeManager.getInstance().getUpColor() : PbThemeManager.getInstance().getDownColor());
        }
        // The floating-profit cell is coloured by its value's sign; a null profit is parsed as "".
        BaseTradeAdapter.cellAt(cells, 2).setTextColor(PbViewTools.getColor(PbSTD.StringToValue(profit == null ? "" : profit.toString())));
        BaseTradeAdapter.markSelected(line, checked);
        BaseTradeAdapter.markSelected(cells, checked);
        BaseTradeAdapter.markSelected(actions, checked);
        // Only the checked row shows its action line.
        actions.setVisibility(checked ? View.VISIBLE : View.GONE);
        if (checked) {
            actionCell(actions, 0, 100001, position);
            actionCell(actions, 1, 100002, position);
            actionCell(actions, 2, 100006, position);
        }
        // Taps on the scrolled cells are passed on to the row, so they check it as well.
        cells.setOnClickListener(v -> row.performClick());
        row.setOnClickListener(v -> {
            checkedIndex = position;
            notifyDataSetChanged();
            // 100008 is sent while the order page's content is expanded, and 100000 otherwise.
            if (orderFragment != null && orderFragment.isContentExpanded()) {
                BaseTradeAdapter.sendMsg(handler, 100008, position);
            } else {
                BaseTradeAdapter.sendMsg(handler, 100000, position);
            }
        });
        return row;
    }

    /**
     * Lays the line out as the header of PbQhNewCCView: the name in 合约's width, the other columns
     * in the header's widths on a scroller that the page scrolls along with the header's.
     */
    private void alignWithHeader(LinearLayout line) {
        // Table width is the screen width less 20dp. On a 1080px screen where 20dp is 60px, that
        // is 1020px, giving a name cell of 1020*14/40 = 357px. The value columns are then 204px
        // for the first two and 255px for the rest.
        int tableWidth = PbViewTools.getScreenSize(context).widthPixels - PbViewTools.dip2px(context, 20.0F);
        int padding = PbViewTools.dip2px(context, 10.0F);
        line.setPadding(padding, line.getPaddingTop(), padding, line.getPaddingBottom());
        line.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(tableWidth * 14 / 40, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The nine value cells get fixed widths instead of equal weights, so they line up with the
        // header and can extend past the screen edge to scroll.
        LinearLayout cells = BaseTradeAdapter.rowOf(context, null, 9);
        cells.setPadding(0, 0, 0, 0);
        for (int i = 0; i < 9; i++) {
            cells.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(i < 2 ? tableWidth / 5 : tableWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        PbObserverCHScrollView scroller = new PbObserverCHScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.addView(cells);
        line.addView(scroller, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (orderFragment != null) {
            // Registering the scroller lets the page scroll it together with the header.
            orderFragment.addHViews(scroller);
        }
    }

    /**
     * bindRow has already cleared any earlier listener; setting one here makes the cell clickable
     * again.
     */
    private void actionCell(View row, int index, int what, int position) {
        TextView cell = BaseTradeAdapter.cellAt(row, index);
        cell.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        cell.setOnClickListener(v -> BaseTradeAdapter.sendMsg(handler, what, position));
    }
}
