/*
 * Fills the inherited BaseConfig settings for a futures detail page: a 200 duration decelerating
 * animation, the views whose heights are counted, the expanding content and its toggle button, two
 * button backgrounds and one view to disable.
 */
package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

import android.view.animation.DecelerateInterpolator;

import com.galrero.pbmobile.R;

public class FutureConfig extends BaseConfig {
    public FutureConfig() {
        ANIMATION_DURATION = 200;
        ANIMATION_INTERPOLATOR = new DecelerateInterpolator();
        heightCounting = new int[]{R.id.rl_pb_trade_titlebar, R.id.rl_account_status};
        beforeExpandBelow = R.id.rl_transaction_operation_container;
        afterExpandBelow = R.id.rl_account_status;
        expandingContentId = R.id.ll_contract_detail_container;
        btnExpanding = R.id.btn_expand_collapse;
        btnBackgroundAfterExpanding = R.drawable.pb_future_expand_list;
        btnBackgroundBeforeExpanding = R.drawable.pb_future_collapse_list;
        ViewsNeedToBeDisabled = new int[]{R.id.tv_contract_name};
    }
}
