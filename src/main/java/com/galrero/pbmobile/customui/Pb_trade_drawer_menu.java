/*
 * Builds a vertical drawer menu in code: an order style row, a theme switch row, and two text
 * entries whose clicks go to PbYTZUtils. Checking a style radio button maps it to a mode, saves
 * the mode under "QHOrderUiStyle" in the "MySettingConfig" preferences and passes it to the
 * TradeMenuListener. onThemeChanged recolours the menu and forwards the change to both rows.
 * setConditionAndZSZYEnable is never called from inside the menu, so the two entries keep their
 * default enabled state until the owner calls it.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * The order screen's drawer menu: the order style (traditional or three-key, saved as
 * "QHOrderUiStyle" and reported to the trade menu listener), the theme, and entries to the
 * condition order and stop-loss/take-profit lists, usable while a trade account is logged in.
 */
public class Pb_trade_drawer_menu extends LinearLayout {

    public interface TradeMenuListener {
        void onTradeKeysModeChanged(int newKeysMode);
    }

    private Pb_trade_drawer_menu_tradestyle tradeStyleItem;
    private Pb_trade_drawer_menu_switch_theme themeItem;
    private TextView conditionItem;
    private TextView zszyItem;
    private TradeMenuListener tradeMenuListener;

    public Pb_trade_drawer_menu(Context context) {
        this(context, null);
    }

    public Pb_trade_drawer_menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tradeStyleItem = new Pb_trade_drawer_menu_tradestyle(context);
        addView(tradeStyleItem);
        themeItem = new Pb_trade_drawer_menu_switch_theme(context);
        addView(themeItem);
        // The entries are added after the two rows, so they sit below them in this order.
        conditionItem = addEntry("条件单");
        conditionItem.setOnClickListener(v -> PbYTZUtils.onClickCondition());
        zszyItem = addEntry("止损止盈");
        zszyItem.setOnClickListener(v -> PbYTZUtils.onClickZSZY());
        // Style changes from the radio group are routed to onStyleChecked.
        tradeStyleItem.setRadioChangeListener(this::onStyleChecked);
        // Colours are applied once at construction, so the menu is painted before any theme
        // change.
        onThemeChanged();
    }

    private TextView addEntry(String text) {
        TextView entry = new TextView(getContext());
        entry.setText(text);
        entry.setGravity(Gravity.CENTER_VERTICAL);
        // Each entry gets 15dp padding left and right and a 48dp row height.
        int padding = PbViewTools.dip2px(getContext(), 15);
        entry.setPadding(padding, 0, padding, 0);
        addView(entry, new LayoutParams(LayoutParams.MATCH_PARENT, PbViewTools.dip2px(getContext(), 48)));
        return entry;
    }

    private void onStyleChecked(RadioGroup group, int checkedId) {
        // Only three_key_style gives mode 1. Any other checked id, including -1 when nothing is
        // checked, gives the traditional mode 0.
        int mode = checkedId == R.id.three_key_style ? 1 : 0;
        // The mode is saved before the listener is told, so anything the listener reads from the
        // preference already sees the new value.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QHOrderUiStyle", mode);
        if (tradeMenuListener != null) {
            tradeMenuListener.onTradeKeysModeChanged(mode);
        }
    }

    public void setTradeMenuListener(TradeMenuListener listener) {
        tradeMenuListener = listener;
    }

    public void refreshView() {
        tradeStyleItem.refreshView();
    }

    /**
     * The condition order and stop-loss/take-profit entries work only with a logged-in account.
     */
    public void setConditionAndZSZYEnable() {
        // No current trade data means no logged-in account, so both entries are disabled.
        boolean enable = PbJYDataManager.getInstance().getCurrentTradeData() != null;
        conditionItem.setEnabled(enable);
        zszyItem.setEnabled(enable);
        // Disabled entries are also dimmed to 40% opacity so the state is visible; enabled ones
        // return to full opacity.
        conditionItem.setAlpha(enable ? 1f : 0.4f);
        zszyItem.setAlpha(enable ? 1f : 0.4f);
    }

    /**
     * Where the order style row is on screen.
     */
    public Rect getMenuTradeStyleRect() {
        Rect rect = new Rect();
        // The rect is filled with the row's visible area in window coordinates.
        tradeStyleItem.getGlobalVisibleRect(rect);
        return rect;
    }

    public void onThemeChanged() {
        // The menu background uses theme key "c_4_15"; the two entries' text uses "c_21_1".
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
        tradeStyleItem.onThemeChanged();
        themeItem.onThemeChanged();
        PbThemeManager.getInstance().setTextColor(conditionItem, "c_21_1");
        PbThemeManager.getInstance().setTextColor(zszyItem, "c_21_1");
    }
}
