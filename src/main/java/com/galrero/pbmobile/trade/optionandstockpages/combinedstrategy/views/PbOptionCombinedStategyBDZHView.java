/*
 * Builds a vertical form once and fills it from a JSON record. The info text lists the strategy
 * and each leg's available amount, and the quantity box is preset to the smallest available
 * amount. Confirm gathers the strategy keys, each leg's 54 and 63 fields and the quantity into one
 * JSON parameter string. It sends that string with requestWT under getFunctionNo. Subclasses
 * change only getLegs, getConfirmText and getFunctionNo.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

/**
 * Build page of a single-holding (covered) combination: the contract, the quantity (at most the
 * available one) and a confirm button that sends the build request. mRequestCode is that
 * request's number, so the page can tell its reply.
 */
public class PbOptionCombinedStategyBDZHView {
    /**
     * -1 until submit sends a request; after that it holds the number requestWT returned.
     */
    public int mRequestCode = -1;
    protected JSONObject data;
    private LinearLayout root;
    private TextView infoView;
    private EditText quantityEdit;

    public View getView(Context context) {
        // Later calls return the same root and ignore the context passed in.
        if (root == null) {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
            // 16dp of padding converted to pixels, e.g. 16 × 2.0 density gives 32.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            root.setPadding(padding, padding, padding, padding);
            infoView = new TextView(context);
            infoView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            root.addView(infoView);
            quantityEdit = new EditText(context);
            quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            quantityEdit.setHint("数量");
            root.addView(quantityEdit);
            Button confirm = new Button(context);
            confirm.setText(getConfirmText());
            confirm.setGravity(Gravity.CENTER);
            confirm.setOnClickListener(v -> submit());
            root.addView(confirm);
        }
        return root;
    }

    protected String getConfirmText() {
        return "确定构建";
    }

    protected int getFunctionNo() {
        return PbOptionCombinedStrategyUtils.FUNC_BUILD;
    }

    /** The legs shown and sent. */
    protected JSONObject[] getLegs() {
        // One leg: the record itself.
        return new JSONObject[]{data};
    }

    /**
     * getView must have run first, since this writes into the views it creates.
     */
    public void setViewsWithJData(JSONObject data) {
        this.data = data;
        StringBuilder info = new StringBuilder();
        String strategy = data.getAsString("758");
        if (strategy != null) {
            info.append(strategy).append('\n');
        }
        // Starts at Integer.MAX_VALUE so the first leg sets it; legs with 30 and 12 available give
        // 12.
        int available = Integer.MAX_VALUE;
        for (JSONObject leg : getLegs()) {
            // Missing legs, such as an absent second leg of a pair, are skipped in both the text
            // and the minimum.
            if (leg == null) {
                continue;
            }
            info.append(PbOptionCombinedStrategyUtils.legText(leg)).append("  可用 ").append(leg.getAsString("137")).append('\n');
            available = Math.min(available, (int) PbSTD.StringToValue(leg.getAsString("137")));
        }
        infoView.setText(info.toString().trim());
        // With no usable leg the box is left empty instead of showing MAX_VALUE.
        quantityEdit.setText(available == Integer.MAX_VALUE ? "" : String.valueOf(available));
    }

    private void submit() {
        // Nothing is sent before setViewsWithJData has supplied a record.
        if (data == null) {
            return;
        }
        int quantity = (int) PbSTD.StringToValue(quantityEdit.getText().toString());
        // A zero or negative quantity stops here with an error dialog.
        if (quantity <= 0) {
            PbOptionCombinedStrategyUtils.showErrorDialog("请输入数量");
            return;
        }
        JSONObject params = new JSONObject();
        for (String key : new String[]{"757", "758", "759"}) {
            // Only the strategy keys present in the record are copied.
            if (data.get(key) != null) {
                params.put(key, data.getAsString(key));
            }
        }
        JSONObject[] legs = getLegs();
        for (int i = 0; i < legs.length; i++) {
            if (legs[i] == null) {
                continue;
            }
            // The first leg uses plain keys; later legs append index+1, so the second leg's fields
            // go under "542" and "632".
            String suffix = i == 0 ? "" : String.valueOf(i + 1);
            params.put("54" + suffix, legs[i].getAsString("54"));
            params.put("63" + suffix, legs[i].getAsString("63"));
        }
        params.put("130", String.valueOf(quantity));
        mRequestCode = PbOptionCombinedStrategyUtils.requestWT(getFunctionNo(), params.toJSONString());
    }
}
