/*
 * Holds the views of one cell in the multi-column list and fills them from quote data. The
 * constructor inflates the cell layout and looks up its text views and chart container.
 * setBasicInfo writes the name, price, change, high and low, with their colors, from a
 * BasicInfoBean. A null bean makes it fall back to resetInitStatus, which shows dash placeholders
 * in theme colors. Both paths rebuild the bordered background of the left price container.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class MultiColumnItemViewHolder extends RecyclerView.ViewHolder {
    public View ll_background_self_multi_item;
    public TextView contractNameLine01;
    public TextView currentPrice;
    public TextView incrementAbs;
    public TextView incrementPercentage;
    protected FrameLayout trendChartContainer;
    public TextView highPrice;
    public TextView lowPrice;
    public View high_low_price_ll_item;

    /**
     * Border width in dp, converted to pixels with dip2pxF each time a background is built.
     */
    public static final float Border_Width = 0.7f;

    public MultiColumnItemViewHolder(ViewGroup parent) {
        // The layout is inflated against the parent for its layout params but not attached,
        // because RecyclerView attaches the holder's view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.pb_selfstock_multicolumn_rv_item_new, parent, false));
        ll_background_self_multi_item = findView(R.id.ll_background_self_multi_item);
        contractNameLine01 = findView(R.id.tv_contract_name_line1);
        currentPrice = findView(R.id.tv_current_price);
        incrementAbs = findView(R.id.tv_increase_abs);
        incrementPercentage = findView(R.id.tv_increase_percentage);
        trendChartContainer = findView(R.id.time_trend_chart);
        highPrice = findView(R.id.tv_price_high);
        lowPrice = findView(R.id.tv_price_low);
        high_low_price_ll_item = findView(R.id.high_low_price_ll_item);
    }

    /**
     * The result is cast to whatever type the assigned field has, so a layout view of a different
     * class fails with ClassCastException at that assignment.
     */
    @SuppressWarnings("unchecked")
    private <T> T findView(int viewId) {
        return (T) itemView.findViewById(viewId);
    }

    public void resetInitStatus() {
        // Placeholder text uses theme colors, so a cell with no data still matches the current
        // theme.
        setTextAndColor(contractNameLine01, "----", PbThemeManager.getInstance().getColorById("c_1_6"));
        setTextAndColor(currentPrice, "----.--", PbThemeManager.getInstance().getColorById("c_1_8"));
        setTextAndColor(incrementAbs, "----", PbThemeManager.getInstance().getColorById("c_1_8"));
        setTextAndColor(incrementPercentage, "----", PbThemeManager.getInstance().getColorById("c_1_8"));
        setTextAndColor(highPrice, "----", PbThemeManager.getInstance().getColorById("c_21_2"));
        setTextAndColor(lowPrice, "----", PbThemeManager.getInstance().getColorById("c_21_2"));
        // The container is looked up again on each call instead of being kept in a field.
        View left_price_container = findView(R.id.pb_multi_left_price_container);
        left_price_container.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(PbViewTools.dip2pxF(Border_Width), "c_4_1", "c_24_9"));
    }

    /*
    设置基础信息数据，为null时恢复初始状态
     */
    public void setBasicInfo(BasicInfoBean basicInfoBean) {
        if (basicInfoBean == null) {
            resetInitStatus();
        } else {
            View left_price_container = findView(R.id.pb_multi_left_price_container);
            left_price_container.setBackground(PbThemeManager.getInstance()
                .createBackgroundRectShape(PbViewTools.dip2pxF(Border_Width), "c_4_1", "c_24_9"));

            ll_background_self_multi_item.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_5_9"));

            contractNameLine01.setText(basicInfoBean.contractNameLine01);
            contractNameLine01.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

            incrementPercentage.setText(basicInfoBean.incrementPercentage);
            // Percentage, absolute change and current price all use the bean's currentPriceColor,
            // so the three always share one color.
            incrementPercentage.setTextColor(basicInfoBean.currentPriceColor);

            incrementAbs.setText(basicInfoBean.incrementNum);
            incrementAbs.setTextColor(basicInfoBean.currentPriceColor);
            currentPrice.setText(basicInfoBean.currentPrice);
            currentPrice.setTextColor(basicInfoBean.currentPriceColor);

            high_low_price_ll_item.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_7"));

            // The low price comes from field id 4 and the high price from field id 3; each one
            // uses the same id for its color as for its text.
            lowPrice.setText(PbViewTools.getStringByFieldID(basicInfoBean.contractInfo, 4, basicInfoBean.biaodiInfo));
            lowPrice.setTextColor(PbViewTools.getPankouColor(basicInfoBean.contractInfo, 4));

            highPrice.setText(PbViewTools.getStringByFieldID(basicInfoBean.contractInfo, 3, basicInfoBean.biaodiInfo));
            highPrice.setTextColor(PbViewTools.getPankouColor(basicInfoBean.contractInfo, 3));

        }
    }

    /**
     * The third argument is a color value, not a resource id; it is passed straight to
     * setTextColor, and a null view is skipped.
     */
    private void setTextAndColor(TextView textview, String value, int colorId) {
        itemView.getContext();
        if (textview == null) {
            return;
        }
        textview.setText(value);
        textview.setTextColor(colorId);
    }
}
