/*
 * Portrait quote-detail screen for stock options, built on PbQHQiQuanPortDetailFragment with its
 * own layout and pager id. initBottomPanel finds the buy and sell buttons and the bottom menu
 * panel and registers their callbacks. refreshBottomPanel then sets the buttons' visibility from
 * isNeedShowTrade and fills the panel from getBottomMenuPanelData. Panel taps are matched by label
 * text against string resources. Buy and sell taps start a quick trade on the data manager's
 * option record, but only when no registration page needs to be shown.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderGPQQ;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;

import java.util.ArrayList;

/**
 * 股票期权
 */

public class PbGPQiQuanPortDetailFragment extends PbQHQiQuanPortDetailFragment implements View.OnClickListener {

    private final static String LOG_TAG = "PbGPQiQuanDetailPFragment";

    private View buyButton;
    private View sellButton;
    private View firstExtraView;
    private View secondExtraView;

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_gupiaoqiquan_portrait;
    }

    @Override
    protected int getFragmentPagerId() {
        return 801203;
    }


    @Override
    protected void initBottomPanel() {
        this.buyButton = mView.findViewById(R.id.btn_detail_buttom_buy);
        this.sellButton = mView.findViewById(R.id.btn_detail_buttom_sell);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);

        mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
        // Panel taps carry only a PbHqBottomBtnData, which onBottomButtonClick tells apart by its
        // text.
        mBottomMenuPanel.setBottomCallback(data -> onBottomButtonClick(data));

        // Runs only after the views above are found, since it reads buyButton, sellButton and
        // mBottomMenuPanel.
        refreshBottomPanel();
    }

    /**
     * Matches the tapped label against the same resource strings getBottomMenuPanelData uses; a
     * label that matches none of them does nothing.
     */
    private void onBottomButtonClick(PbHqBottomBtnData data) {
        Resources res = getResources();
        if (res.getString(R.string.hq_detail_mingxi).equals(data.textStr)) {
            showMorePage(0);
        } else if (res.getString(R.string.hq_detail_trade).equals(data.textStr)) {
            // Returns early when a registration page is required, so the trade jump runs only when
            // none is needed.
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
                return;
            }
            PbQuickTradeManager.getInstance().quickJumpTrade(true, mDataManager.getPbOptionRecord(), 802201);
        } else if (data.textStr.equals(res.getString(R.string.hq_detail_draw_line))) {
            onDrawLineClick(true);
        } else if (data.textStr.equals(res.getString(R.string.hq_detail_self_stock_group))) {
            onSelfStockGroupClick();
        } else if (data.textStr.equals(res.getString(R.string.hq_detail_share))) {
            mBottomMenuPanel.onShareClick(getActivity());
        }
    }

    @Override
    protected ArrayList<PbHqBottomBtnData> getBottomMenuPanelData() {
        // Insertion order is the panel order. Trade and draw line are conditional, self-stock
        // group and details are always added, and share is added only if the panel supports it.
        // With all conditions true there are five entries.
        ArrayList<PbHqBottomBtnData> btns = new ArrayList<>();
        Resources res = getResources();
        if (isNeedShowTrade()) {
            btns.add(new PbHqBottomBtnData("pb_hq_qh_trade_button", res.getString(R.string.hq_detail_trade)));
        }
        if (isNeedShowDrawLine()) {
            btns.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button", res.getString(R.string.hq_detail_draw_line)));
        }
        btns.add(new PbHqBottomBtnData("pb_hq_self_stock_group", res.getString(R.string.hq_detail_self_stock_group)));
        btns.add(new PbHqBottomBtnData("pb_hq_qh_mingxi_button", res.getString(R.string.hq_detail_mingxi)));
        if (mBottomMenuPanel.supportShare()) {
            btns.add(new PbHqBottomBtnData("pb_hq_qh_share_button", res.getString(R.string.hq_detail_share)));
        }
        return btns;
    }

    @Override
    protected void refreshBottomPanel() {
        // Button visibility is left alone until initBottomPanel has found both buttons.
        if (this.buyButton != null && this.sellButton != null) {
            if (isNeedShowTrade()) {
                this.buyButton.setVisibility(View.VISIBLE);
                this.sellButton.setVisibility(View.VISIBLE);
            } else {
                this.buyButton.setVisibility(View.GONE);
                this.sellButton.setVisibility(View.GONE);
            }
        }
        if (mBottomMenuPanel != null) {
            // Allows three panel buttons while the buy button is not GONE, and five otherwise. For
            // example, with trade shown, up to five entries are passed with a limit of three.
            mBottomMenuPanel.setMaxBtn(buyButton != null && buyButton.getVisibility() != View.GONE ? 3 : 5);
            mBottomMenuPanel.setData(mActivity, getBottomMenuPanelData());
        }
    }

    @Override
    int miniPankouViewId() {
        // This method and the next two return 0, which is not a valid resource id.
        return 0;
    }

    @Override
    int lineTradeViewId() {
        return 0;
    }

    @Override
    int quickTradeViewId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Ignores taps on buttons that are not VISIBLE, such as those hidden by
        // refreshBottomPanel.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_detail_buttom_buy) {
            if (!PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
                // true selects buy and false selects sell; both pass this fragment's mPagerId.
                PbQuickTradeManager.getInstance().quickTrade(true, mDataManager.getPbOptionRecord(), mPagerId);
            }
        } else if (id == R.id.btn_detail_buttom_sell) {
            if (!PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
                PbQuickTradeManager.getInstance().quickTrade(false, mDataManager.getPbOptionRecord(), mPagerId);
            }
        }
    }

    @Override
    public View getDrawerMenuView(Activity activity) {
        // The holder is created once from the current option record, and later calls reuse it.
        if (mMenuHolder == null) {
            mMenuHolder = new PbMenuViewHolderGPQQ(activity, mDataManager.getPbOptionRecord());
        }
        return mMenuHolder.getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Quote data is requested only while the fragment is not hidden.
        if (!isHidden()) {
            // 自动请求行情数据
            checkHQQuerying(true);
        }
    }
}
