/*
 * Holds the views of one cancellable-order row: assignViews looks them up in
 * pb_qh_kc_listview_item and applies theme colors, and the setters fill in the name, buy or sell
 * type, price, amount and an icon. The cancel and price-change buttons, the type label and the
 * drop menu are public, so code outside can reach them. changeDropMenuState shows the menu only on
 * the row whose position equals the flag it is given.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class CancellableListItem extends BaseViewHolder<Context> {
    public LinearLayout llKcLayout;
    public RelativeLayout rlDropMenu;
    private TextView tvKcName;
    public TextView tvCancelableType;
    private TextView tvQhqqName;
    private TextView tvEntrustPrice;
    private TextView tvCancellableAmount;
    public TextView tvCancelTransaction;
    public TextView tvGaiJia;
    private ImageView ivZszy;

    public CancellableListItem(Context context) {
        super(context);
    }

    @Override
    protected void assignViews(View convertView) {
        llKcLayout = findViewById(R.id.qq_trade_kc_layout);
        tvKcName = findViewById(R.id.pb_tv_qq_kcname);
        tvQhqqName = findViewById(R.id.tv_qhqq_name);
        tvCancelableType = findViewById(R.id.pb_tv_qq_kclx);
        tvEntrustPrice = findViewById(R.id.pb_tv_qq_kcwtjg);
        tvCancellableAmount = findViewById(R.id.pb_tv_qq_kcsl);
        tvCancelTransaction = findViewById(R.id.pb_tv_qh_cedan);
        tvGaiJia = findViewById(R.id.pb_tv_qh_gaijia);
        rlDropMenu = findViewById(R.id.pb_rl_info_xiala);
        ivZszy = findViewById(R.id.pb_img_zszy);
        // Colors are applied only after every field is assigned, since initViewColors reads them.
        initViewColors();
    }

    public void initViewColors() {
        llKcLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_4"));
        tvKcName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        tvQhqqName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        tvEntrustPrice.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        tvCancellableAmount.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        // The bottom divider is looked up here on each call and not kept in a field.
        findViewById(R.id.line_bottom).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        rlDropMenu.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_2"));
        tvCancelTransaction.setBackground(PbThemeManager.getInstance()
                .createBackgroundRectShape(1.0f, "c_6_3", "c_6_3"));
        tvGaiJia.setBackground(PbThemeManager.getInstance()
                .createBackgroundRectShape(1.0f, "c_6_3", "c_6_3"));
    }

    /**
     * Shows the menu and returns the row position when it equals the flag; otherwise hides it and
     * returns -1. With flag 3, row 3 returns 3 and row 5 returns -1.
     */
    public int changeDropMenuState(int getItemMenuShowFlag, int finalI) {
        if (getItemMenuShowFlag == finalI) {
            rlDropMenu.setVisibility(View.VISIBLE);
            return finalI;
        } else {
            rlDropMenu.setVisibility(View.GONE);
            return -1;
        }
    }

    public void setEntrustPrice(String wtprice) {
        tvEntrustPrice.setText(wtprice);
    }

    public void setCancelableType(String type, String bsflag) {
        String transactionType = PbTradeDetailUtils.getTransactionType(type);
        // Only a bsflag of "0" counts as a buy; any other value is a sell, and a null bsflag
        // throws.
        boolean isBuy = bsflag.equalsIgnoreCase(String.valueOf('0'));
        String operationType = isBuy ? "买" : "卖";
        updateTypeColor(isBuy);
        // The buy or sell character goes in front of the mapped type, so a buy of type t reads "买"
        // followed by t.
        transactionType = operationType + transactionType;
        tvCancelableType.setText(transactionType);
    }

    private void updateTypeColor(boolean isBuy) {
        // Buys take the theme's up color and sells its down color.
        tvCancelableType.setTextColor(isBuy ? PbThemeManager.getInstance().getUpColor() :
                PbThemeManager.getInstance().getDownColor());
    }


    public void setItemZSZY(boolean item) {
        if (item) {
            // Guarded because ivZszy may be null; hiding uses INVISIBLE, so the row keeps the
            // icon's space.
            if (ivZszy != null) {
                ivZszy.setVisibility(View.VISIBLE);
                ivZszy.setImageDrawable(PbThemeManager.getInstance().getDrawableByResourceId("pb_zszy_icon"));
            }
        } else {
            if (ivZszy != null) {
                ivZszy.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setItemName(String itemName, boolean singleLine, boolean isTlStock) {
        // Only a single-line request for a non-TL item uses the one-line view; every other case
        // uses the two-line view.
        if (singleLine && !isTlStock) {
            tvQhqqName.setVisibility(View.GONE);
            tvKcName.setVisibility(View.VISIBLE);
            tvKcName.setText(itemName);
        } else {
            tvQhqqName.setVisibility(View.VISIBLE);
            tvKcName.setVisibility(View.GONE);
            StringBuilder result = new StringBuilder();
            ArrayList<String> list = new ArrayList<>();
            if (isTlStock) {
                if (PbDataTools.tlStockSeparateString(itemName, list)) {
                    // A TL name is put on two lines only when it splits into exactly two parts;
                    // otherwise it is shown unchanged.
                    if (list.size() == 2) {
                        itemName = result.append(list.get(0)).append("\n").append(list.get(1)).toString();
                    }
                }
            } else {
                // Other names are put on two lines from the first two parts when the split
                // succeeds, else shown as given.
                if (PbDataTools.separateStringByGouGuorCP(itemName, list)) {
                    itemName = result.append(list.get(0)).append("\n").append(list.get(1)).toString();
                }
            }
            tvQhqqName.setText(itemName);
        }
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_qh_kc_listview_item;
    }

    public void setCancellaleAmount(int amountLeft) {
        tvCancellableAmount.setText(String.valueOf(amountLeft));
    }
}
