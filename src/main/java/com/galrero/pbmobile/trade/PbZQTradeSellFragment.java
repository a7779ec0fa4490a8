/*
 * Turns the buy order fragment into its sell version by overriding two setup hooks. It sets mMMLB
 * to '1' and styles the button as 卖出. For accounts where isRZRQAccount() is true it shows only the
 * sell-side radio group, and it uses 802102 as owner, receiver and page id.
 */
package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.RadioGroup;

import com.galrero.pbmobile.R;

public class PbZQTradeSellFragment extends PbZQTradeBuyFragment {

    public static final String TAG = "PbZQTradeSellFragment";

    @Override
    protected void initBuySellBtnView() {
        mMMLB = '1';
        mIsBuyOrSellView = false;
        if(mBtnBuySell != null) {
            mBtnBuySell.setBackgroundResource(R.drawable.pb_selector_trade_zq_sell_btn);
            mBtnBuySell.setText("卖出");
        }
        mRzRqBuyChoose = (RadioGroup) mView.findViewById(R.id.pb_zq_xd_rzrq_buy_viewchoose);
        mRzRqSellChoose = (RadioGroup) mView.findViewById(R.id.pb_zq_xd_rzrq_sell_viewchoose);

        // Only the sell group gets this fragment as its change listener; other accounts see
        // neither group.
        if (isRZRQAccount()) {
            mRzRqBuyChoose.setVisibility(View.GONE);
            mRzRqSellChoose.setVisibility(View.VISIBLE);
            mRzRqSellChoose.setOnCheckedChangeListener(this);
        } else {
            mRzRqBuyChoose.setVisibility(View.GONE);
            mRzRqSellChoose.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initPageInfo() {
        mOwner = 802102;
        mReceiver = 802102;
        mPagerId = 802102;
    }

}
