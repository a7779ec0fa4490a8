/*
 * Inflates a single memo text layout, themes its text and background in assignViews, and lets
 * callers set the memo through setText.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PublicExtraInfoViewHolder extends BaseViewHolder<Context> {
    private TextView memoText;

    public PublicExtraInfoViewHolder(Context mActivity) {
        super(mActivity);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_public_extra_textview;
    }

    public void setText(String text){
        // memoText is assigned in assignViews, so setText works only after that has run.
        memoText.setText(text);
    }

    @Override
    protected void assignViews(View v) {
        memoText= (TextView) findViewById(R.id.tv_public_memo);
        memoText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        findViewById(R.id.ll_option_stock_extra_info).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
    }
}
