/*
 * Reuses the bank-to-trade transfer page for moving money out of the trade account. It relabels
 * the inherited amount, available-funds and confirm views, hides the balance-query view, and
 * routes confirm to the base class's processTransfer with false. Funds are reloaded through
 * requestZJ whenever the page becomes visible: on resume while not hidden, or when the hosting
 * activity shows it again after a tab switch. The bank name, card, currency and password rows are
 * redrawn from mCurrentBankItem and mPwdFlagTransferQZY.
 */
package com.galrero.pbmobile.trade.transfer;

import android.text.TextUtils;
import android.view.View;

import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.tools.PbDataTools;

/**
 * 从交易账户转到银行账户页面
 */
public class PbTradeToBankFragment extends PbBankToTradeFragment {

    @Override
    protected void initBankView() {
        mPbTv_ZZTitle.setText(R.string.IDS_ZhuanChuJinE);
        mPbEdit_ZhuanRuJinE.setHint(R.string.IDS_ZhuanChuJinE_Hint);
        mPbTv_KZZJTitle.setText(R.string.IDS_KeZhuanChuZiJin);
        mPbTv_ChaXunYE.setVisibility(View.GONE);
        mPbBtn_Confirm.setText(R.string.IDS_QueRenZhuanChu);
        mPbBtn_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processTransfer(false);
            }
        });

        // The transfer-time notice is made visible only when the config returns non-empty text;
        // otherwise the view keeps whatever visibility the layout gives it.
        String transferTime = PbTradeConfigJson.getInstance().getTransferTime();
        if(!TextUtils.isEmpty(transferTime)){
            mPbTv_transferTime.setVisibility(View.VISIBLE);
            mPbTv_transferTime.setText(transferTime);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The hosting activity keeps tab fragments added and toggles them with hide and show, so a
        // hidden instance still receives onResume; this check stops it from requesting funds while
        // another tab is on screen.
        if (!isHidden()) {
            requestZJ();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires when the activity's switchFragment shows this fragment again, which is the only
        // refresh point on a tab switch because onResume does not run then.
        if (!hidden) {
            requestZJ();
        }
    }

    @Override
    protected void updateBankView() {

        if (TextUtils.isEmpty(mCurrentBankItem.mYHMC)) {
            mPbTv_BankName.setText("无");
            mPbTv_BankAccount.setText("");
        } else {
            mPbTv_BankName.setText(mCurrentBankItem.mYHMC);
        }

        if (TextUtils.isEmpty(mCurrentBankItem.mYHZH)) {
            mPbTv_BankAccount.setText("");
        } else {
            String card = null;
            // Longer accounts show only their last four characters: a 16-character account ending
            // in 7890 becomes (尾号7890). An account of four or fewer characters, e.g. 1234, is
            // shown whole as (1234).
            int length = mCurrentBankItem.mYHZH.length();
            if (length > 4) {
                String tail = mCurrentBankItem.mYHZH.substring(length - 4);
                card = "(尾号" + tail + ")";
            } else {
                card = "(" + mCurrentBankItem.mYHZH + ")";
            }

            mPbTv_BankAccount.setText(card);
        }

        if (TextUtils.isEmpty(mCurrentBankItem.mHBDM)) {
            mPbTv_BiZhong.setText("无");
        } else {
            // An empty string is passed as the second argument to getHBNameFromHBDM.
            String bizhongDes = PbDataTools.getHBNameFromHBDM(mCurrentBankItem.mHBDM, "");
            mPbTv_BiZhong.setText(bizhongDes);
        }

        // Values 0 and 7 hide both password rows and their divider lines, 4 shows only the zjmm
        // row, 5 only the yhmm row, and 1 and 6 show both; any other value leaves the rows as they
        // were.
        switch (mPwdFlagTransferQZY) {
            case 0:
            case 7:
                mPbRl_zjmm.setVisibility(View.GONE);
                mPbRl_yhmm.setVisibility(View.GONE);
                mLine_YHMM.setVisibility(View.GONE);
                mLine_ZJMM.setVisibility(View.GONE);
                break;
            case 4:
                mPbRl_zjmm.setVisibility(View.VISIBLE);
                mLine_ZJMM.setVisibility(View.VISIBLE);
                mPbRl_yhmm.setVisibility(View.GONE);
                mLine_YHMM.setVisibility(View.GONE);
                break;
            case 5:
                mPbRl_zjmm.setVisibility(View.GONE);
                mLine_ZJMM.setVisibility(View.GONE);
                mPbRl_yhmm.setVisibility(View.VISIBLE);
                mLine_YHMM.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 6:
                mPbRl_zjmm.setVisibility(View.VISIBLE);
                mPbRl_yhmm.setVisibility(View.VISIBLE);
                mLine_YHMM.setVisibility(View.VISIBLE);
                mLine_ZJMM.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected int getPageId() {
        // Same number the hosting activity assigns to mPagerId, mOwner and mReceiver in initData.
        return 802020;
    }
}
