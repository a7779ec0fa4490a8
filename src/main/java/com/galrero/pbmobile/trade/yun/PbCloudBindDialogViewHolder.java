/*
 * Holds the content text and the positive and negative button views of the pb_cloud_bind_dialog
 * layout, the id that getViewResId returns. assignViews looks them up through the inherited
 * findViewById and stores them in public fields so callers can set text and click handlers.
 */
package com.galrero.pbmobile.trade.yun;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

public class PbCloudBindDialogViewHolder extends BaseViewHolder<Activity> {

    public TextView tvContent;

    public TextView tvPosBtn;

    public TextView tvNegBtn;

    /**
     * The constructor is protected, so only this package and subclasses can create a holder.
     */
    protected PbCloudBindDialogViewHolder(Activity activity) {
        super(activity);
    }

    @Override
    protected void assignViews(View rootView) {
        tvContent = (TextView) findViewById(R.id.pb_cloud_dialog_content);
        tvPosBtn = (TextView) findViewById(R.id.pb_cloud_positive_btn);
        tvNegBtn = (TextView) findViewById(R.id.pb_cloud_negative_btn);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_cloud_bind_dialog;
    }
}
