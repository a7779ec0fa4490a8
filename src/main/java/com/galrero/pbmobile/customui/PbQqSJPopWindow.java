/*
 * Every market's label and mode tables are built once by join, which copies the five shared
 * limit-price entries and appends that market's own, so label index i matches mode index i. The
 * pop-up itself uses only label tables. resetMarket picks sKjbjTypesSZZQ for market 1001 and
 * sKjbjTypesSHZQ otherwise, drops the five shared entries and puts 限价 at row 0. A tap checks the
 * row, closes the window and posts the message. currentSelected survives market changes, clamped
 * to the new list size.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Order price types per market: sKjbjTypesXX holds the labels and sKjbjModeXX, at the same index,
 * the price mode that goes with each. Modes 0-4 (对手价, 最新价, 挂单价, 涨停价, 跌停价) are limit
 * prices taken from the quote; the rest are the market-order kinds of that exchange.
 * The window lists 限价 and the stock market's market-order kinds; a choice is sent to the
 * handler as message 100010 with the label under "sjlx" ("" for 限价).
 */
public class PbQqSJPopWindow extends PopupWindow {
    public static final int MSG_PRICE_TYPE_SELECTED = 100010;

    /**
     * These five labels sit at indexes 0-4 of every label table, which is why resetMarket starts
     * copying at BASE_TYPES.length.
     */
    private static final String[] BASE_TYPES = {"对手价", "最新价", "挂单价", "涨停价", "跌停价"};
    private static final int[] BASE_MODES = {0, 1, 2, 3, 4};

    /**
     * Each label table and the mode table after it must keep the same length and order; for
     * example, in the SH pair index 5 is 市价剩余转限价 with mode 5.
     */
    public static final String[] sKjbjTypesSH = join(BASE_TYPES, "市价剩余转限价", "市价剩余撤销", "全额成交或撤销");
    public static final int[] sKjbjModeSH = join(BASE_MODES, 5, 6, 7);
    public static final String[] sKjbjTypesSZ = join(BASE_TYPES, "本方最优价格", "对手方最优价格", "即时成交剩余撤销",
            "最优五档即时成交剩余撤销", "全额成交或撤销");
    public static final int[] sKjbjModeSZ = join(BASE_MODES, 8, 9, 10, 11, 12);
    public static final String[] sKjbjTypesSHZQ = join(BASE_TYPES, "最优五档即时成交剩余撤销", "最优五档即时成交剩余转限价");
    /**
     * Modes need not rise with the index: here index 5 maps to 18 and index 6 maps to 16.
     */
    public static final int[] sKjbjModeSHZQ = join(BASE_MODES, 18, 16);
    public static final String[] sKjbjTypesSZZQ = join(BASE_TYPES, "对手方最优价格", "本方最优价格", "即时成交剩余撤销",
            "最优五档即时成交剩余撤销", "全额成交或撤销");
    public static final int[] sKjbjModeSZZQ = join(BASE_MODES, 20, 21, 17, 19, 15);
    public static final String[] sKjbjTypesZJQH = join(BASE_TYPES, "最优一档即时成交剩余撤销", "最优五档即时成交剩余撤销");
    public static final int[] sKjbjModeZJQH = join(BASE_MODES, 31, 32);
    public static final String[] sKjbjTypesDLQH = join(BASE_TYPES, "市价");
    public static final int[] sKjbjModeDLQH = join(BASE_MODES, 33);
    public static final String[] sKjbjTypesZZQH = join(BASE_TYPES, "市价");
    public static final int[] sKjbjModeZZQH = join(BASE_MODES, 33);
    public static final String[] sKjbjTypesZZQHQQ = join(BASE_TYPES, "市价");
    public static final int[] sKjbjModeZZQHQQ = join(BASE_MODES, 33);
    public static final String[] sKjbjTypesGZQH = join(BASE_TYPES, "市价");
    public static final int[] sKjbjModeGZQH = join(BASE_MODES, 33);
    /**
     * A market with no extra entries gets fresh copies of just the five shared labels and modes.
     */
    public static final String[] sKjbjTypesSHQH = join(BASE_TYPES);
    public static final int[] sKjbjModeSHQH = join(BASE_MODES);
    public static final String[] sKjbjTypesSHNYZX = join(BASE_TYPES);
    public static final int[] sKjbjModeSHNYZX = join(BASE_MODES);
    public static final String[] sKjbjTypesWP = join(BASE_TYPES);
    public static final int[] sKjbjModeWP = join(BASE_MODES);

    /**
     * Only this value selects the SZZQ labels in resetMarket; every other market id falls back to
     * the SHZQ list.
     */
    private static final short MARKET_SZ = 1001;

    private final Activity activity;
    private final Handler handler;
    private final ListView listView;
    private final ArrayList<String> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int currentSelected = 0;

    /**
     * Copies base and then extra into a new array, so the shared BASE arrays are never changed;
     * with no extras the result is a plain copy.
     */
    private static String[] join(String[] base, String... extra) {
        String[] all = new String[base.length + extra.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(extra, 0, all, base.length, extra.length);
        return all;
    }

    private static int[] join(int[] base, int... extra) {
        int[] all = new int[base.length + extra.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(extra, 0, all, base.length, extra.length);
        return all;
    }

    /**
     * The list is filled before the window is first shown, with row 0 checked because
     * currentSelected starts at 0.
     */
    public PbQqSJPopWindow(Activity activity, Object owner, short marketId, String marketIdForTrade, Handler handler) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
        listView = new ListView(activity);
        listView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The row is checked and remembered before closing, so the next opening shows this
            // choice.
            setCurrentSelected(position);
            dismiss();
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage(MSG_PRICE_TYPE_SELECTED);
                Bundle data = new Bundle();
                // Row 0 sends an empty string and any other row sends its label; for example, row
                // 1 on market 1001 sends 对手方最优价格.
                data.putString("sjlx", position == 0 ? "" : items.get(position));
                msg.setData(data);
                this.handler.sendMessage(msg);
            }
        });
        resetMarket(marketId, marketIdForTrade);
    }

    /**
     * Lists 限价 and the market-order kinds of the stock market: Shenzhen (1001) or else Shanghai.
     */
    public void resetMarket(int marketId, String marketIdForTrade) {
        String[] types = marketId == MARKET_SZ ? sKjbjTypesSZZQ : sKjbjTypesSHZQ;
        items.clear();
        items.add("限价");
        // For market 1001 this gives six rows (限价 plus five); for any other market it gives three.
        for (int i = BASE_TYPES.length; i < types.length; i++) {
            items.add(types[i]);
        }
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        // The earlier choice is kept when the new list is long enough; for example, row 4 chosen
        // under 1001 becomes row 2 after a switch to a three-row list.
        setCurrentSelected(Math.min(currentSelected, items.size() - 1));
    }

    /**
     * There is no bounds check, so the index must lie within the current list.
     */
    public void setCurrentSelected(int index) {
        currentSelected = index;
        listView.setItemChecked(index, true);
    }

    public void initSelected() {
        setCurrentSelected(0);
    }
}
