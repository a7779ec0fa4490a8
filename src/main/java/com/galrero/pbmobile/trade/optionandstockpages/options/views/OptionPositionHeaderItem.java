/*
 * Holds one header cell of the option position summary: a title text view and a content text view
 * from pb_option_stock_position_header_item, tinted with theme colors as soon as the views are
 * found.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class OptionPositionHeaderItem extends BaseViewHolder<Context> {

    private TextView titleView, contentView;

    public OptionPositionHeaderItem(Context context)
    {
        super(context);
    }

    @Override
    protected void assignViews(View convertView)
    {
        titleView = (TextView) findViewById(R.id.tv_pos_title);
        contentView = (TextView) findViewById(R.id.tv_pos_numbers);
        // Must stay after the lookups above, because applyThemeColors uses both text views.
        applyThemeColors();
    }

    private void applyThemeColors()
    {
        findViewById(R.id.ll_option_stock_position_header_item_background)
                .setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        contentView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
    }

    /**
     * Sets the title text, not the View tag.
     */
    public void setTag(String str){
        titleView.setText(str);
    }

    public void setContent(CharSequence cs)
    {
        contentView.setText(cs);
    }

    @Override protected int getViewResId()
    {
        return R.layout.pb_option_stock_position_header_item;
    }
}
