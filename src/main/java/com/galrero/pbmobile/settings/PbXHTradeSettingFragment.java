/*
 * Builds a vertical page with two count editors and a price row that changes on each tap. Each row
 * writes straight to "MySettingConfig" under a key ending in getKind(), so a subclass reuses the
 * page by overriding getKind and getDefaultCount. The count rows save as the user types. The price
 * row steps through the mode names held by PbGJSTradeSettingFragment. initView must run before
 * initData, because initData writes into mOrderPriceText, which initView creates.
 */
package com.galrero.pbmobile.settings;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Spot (XH) trade settings read by the order page: default order count, its step and the default
 * order price (opponent, latest, queue, or opponent plus one tick).
 */
public class PbXHTradeSettingFragment extends PbBaseFragment {

    private static final String CONFIG = "MySettingConfig";

    private TextView mOrderPriceText;
    /**
     * Index into PbGJSTradeSettingFragment.OrderPriceModeNames; this one index stands for two
     * stored keys, the mode and the CHAOYI flag.
     */
    private int mOrderPriceIndex;

    /** the key suffix of the trade kind */
    protected String getKind() {
        return "XH";
    }

    protected int getDefaultCount() {
        return 1;
    }

    @Override
    public View initView() {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        PbThemeManager.getInstance().setBackgroundColor(root, "c_4_2");
        // With kind "XH" the keys are "DefaultOrderCount_XH" and "DefaultOrderCount_AddNum_XH";
        // both fall back to getDefaultCount().
        root.addView(createCountRow("默认下单数量", "DefaultOrderCount_" + getKind()));
        root.addView(createCountRow("数量增减步长", "DefaultOrderCount_AddNum_" + getKind()));

        mOrderPriceText = new TextView(mActivity);
        LinearLayout priceRow = createRow("默认委托价格", mOrderPriceText);
        priceRow.setOnClickListener(v -> {
            // Each tap moves to the next name and wraps to the first; with four names, index 3
            // goes to (3 + 1) % 4 = 0. The choice is saved before the text changes, so nothing is
            // lost if the page closes right after.
            mOrderPriceIndex = (mOrderPriceIndex + 1) % PbGJSTradeSettingFragment.OrderPriceModeNames.length;
            saveOrderPriceIndex(mOrderPriceIndex);
            mOrderPriceText.setText(PbGJSTradeSettingFragment.OrderPriceModeNames[mOrderPriceIndex]);
        });
        root.addView(priceRow);
        return root;
    }

    @Override
    public void initData() {
        super.initData();
        // Restores the persisted choice, which the text must show before any tap.
        mOrderPriceIndex = getOrderPriceIndex();
        mOrderPriceText.setText(PbGJSTradeSettingFragment.OrderPriceModeNames[mOrderPriceIndex]);
    }

    /**
     * Stored as a mode (0 opponent, 1 latest, 2 queue) plus the CHAOYI flag for opponent plus one.
     */
    private int getOrderPriceIndex() {
        int mode = PbPreferenceEngine.getInstance().getInt(CONFIG, "DefaultOrderMode_" + getKind(), 0);
        boolean chaoyi = PbPreferenceEngine.getInstance().getBoolean(CONFIG, "DefaultOrderMode_CHAOYI_" + getKind(), false);
        // The opponent mode with CHAOYI set is shown as its own entry, opponent plus one.
        if (mode == PbGJSTradeSettingFragment.ORDER_PRICE_MODE_DSJ_INDEX && chaoyi) {
            return PbGJSTradeSettingFragment.ORDER_PRICE_MODE_DSJCY_INDEX;
        }
        // Any other stored mode outside 0 to the queue index is read as 0, so the index never
        // points past the names the row can show.
        return mode >= 0 && mode <= PbGJSTradeSettingFragment.ORDER_PRICE_MODE_GDJ_INDEX ? mode : 0;
    }

    private void saveOrderPriceIndex(int index) {
        // Opponent plus one is not stored as a mode of its own: it is saved as the opponent mode
        // with CHAOYI true. Every other choice clears the flag, so getOrderPriceIndex reads back
        // the same index.
        boolean chaoyi = index == PbGJSTradeSettingFragment.ORDER_PRICE_MODE_DSJCY_INDEX;
        PbPreferenceEngine.getInstance().saveInt(CONFIG, "DefaultOrderMode_" + getKind(),
                chaoyi ? PbGJSTradeSettingFragment.ORDER_PRICE_MODE_DSJ_INDEX : index);
        PbPreferenceEngine.getInstance().saveBoolean(CONFIG, "DefaultOrderMode_CHAOYI_" + getKind(), chaoyi);
    }

    private LinearLayout createRow(String name, View value) {
        LinearLayout row = new LinearLayout(mActivity);
        row.setPadding(30, 30, 30, 30);
        PbThemeManager.getInstance().setBackgroundColor(row, "c_4_15");
        TextView label = new TextView(mActivity);
        label.setText(name);
        PbThemeManager.getInstance().setTextColor(label, "c_1_6");
        // Width 0 with weight 1 lets the label take the space left over, which pushes the value
        // view to the right end.
        row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(value);
        return row;
    }

    /**
     * Only counts above zero are kept; anything else leaves the stored count as it was.
     */
    private View createCountRow(String name, String key) {
        EditText edit = new EditText(mActivity);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setMinEms(4);
        // Shows the stored count, or the default when nothing is stored: 1 here, 100 in the stock
        // subclass.
        edit.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt(CONFIG, key, getDefaultCount())));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so typing "12" saves 1 and then 12.
                int value = PbSTD.StringToInt(s.toString());
                if (value > 0) {
                    PbPreferenceEngine.getInstance().saveInt(CONFIG, key, value);
                }
            }
        });
        return createRow(name, edit);
    }
}
