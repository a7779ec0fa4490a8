/*
 * Holds the views of one deal row from pb_jy_cj_listview_item: assignViews looks them up and
 * applies theme colors, and the setters copy the name, price, quantity, time and direction into
 * them. The caller sets both the direction text and its color, and can swap the container's layout
 * params.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class DealingsListItem extends BaseViewHolder<Activity> {
    public View container;
    public TextView tvDirection;
    public View line_bottom;
    public View rl_qh_cj_tab;
    private TextView tvDealName;
    private TextView tvPrice;
    private TextView tvQuantity;
    private TextView tvTime;

    public DealingsListItem(Activity context) {
        super(context);
    }

    @Override
    protected void assignViews(View convertView) {
        rl_qh_cj_tab = findViewById(R.id.rl_qh_cj_tab);
        tvDealName = findViewById(R.id.pb_tv_qh_cjname);
        tvDirection = findViewById(R.id.pb_tv_qh_cj_fx);
        tvPrice = findViewById(R.id.tv_qh_cj_price);
        tvQuantity = findViewById(R.id.pb_tv_qh_cj_shuliang);
        tvTime = findViewById(R.id.tv_qh_cj_time);
        container = findViewById(R.id.qh_trade_wt_layout);
        line_bottom = findViewById(R.id.line_bottom);
        // Colors come after the lookups because initViewColors reads the assigned fields.
        initViewColors();
    }

    public void initViewColors() {
        rl_qh_cj_tab.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_4"));
        tvDealName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        tvPrice.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        tvQuantity.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        tvTime.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        line_bottom.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
    }

    public void setContainerLayoutParam(ViewGroup.LayoutParams layoutParam) {
        // Replaces the container's layout params wholesale, so the caller's object decides its
        // size.
        container.setLayoutParams(layoutParam);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_jy_cj_listview_item;
    }

    public void setDealName(String name) {
        tvDealName.setText(name);
    }

    public void setPrice(String price) {
        tvPrice.setText(price);
    }

    public void setDealQuantity(String amountStr) {
        // The quantity is parsed as a double and cast to int, which drops the fraction toward
        // zero: "12.0" shows 12 and "3.9" shows 3.
        int amount = (int) (PbSTD.StringToDouble(amountStr));
        tvQuantity.setText(String.valueOf(amount));
    }

    public void setDealTime(String time) {
        tvTime.setText(time);
    }

    public void setTradeDirection(CharSequence text) {
        tvDirection.setText(text);
    }

    /**
     * Takes a resolved color value, as setTextColor does, not a resource id.
     */
    public void setTradeDirectionColor(int upColor) {
        tvDirection.setTextColor(upColor);
    }
}
