/*
 * Portrait quote-detail screen for the record returned by mDataManager.getPbOptionRecord().
 * initFragmentView wires the head panel, the drawing frame, the trend/K-line tabs tagged "WP", the
 * line-trade window, the bottom panel and the connection-state views. The head's "more" click
 * opens a bottom dialog. That dialog is built once and reused, and two tabs swap a MingXi view or
 * a PanKou view inside its flipper. mViewBottomType records the page being shown, and the head's
 * show-more flag, set on show and cleared on cancel, makes isContractChangeable return false while
 * it is set. Buy and sell buttons start a quick trade, and onDismiss re-registers this page's
 * pager id and handler with PbUIManager afterwards.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGgMxView;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqdetail.PbQhPanKouView;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderWP;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Arrays;

import net.minidev.json.JSONObject;

public class PbWaiPanPortDetailFragment extends PbHQDetailComFragment implements DialogInterface.OnDismissListener,View.OnClickListener {
    private final static String TAG = "PbWaiPanDetailPFragment";
    private TextView buyButton;
    private TextView sellButton;

    protected ViewFlipper mFlipperNews;
    private PbQhPanKouView panKouView;
    private PbGgMxView mingXiView;
    protected PbHqIndicatorLayout mMingXiRGLayout;//更多的指标选项
    protected PbHqBottomMenuPanel mBottomMenuPanel;

    @Override
    public void onDataPush(int moduleId, int reqNo, final int functionNo, long errorCode, int reservId, final JSONObject jData) {
        super.onDataPush(moduleId, reqNo, functionNo, errorCode, reservId, jData);
    }

    @Override
    public void onDataAllReturn(int moduleId, int reqNo, final int functionNo, long errorCode, int reservId, final JSONObject jData) {
        super.onDataAllReturn(moduleId, reqNo, functionNo, errorCode, reservId, jData);
    }

    @Override
    public void onDataCurStatus(final int moduleId, final int reqNo, final int functionNo, final long errorCode, final int status, final JSONObject jData) {
        super.onDataCurStatus(moduleId, reqNo, functionNo, errorCode, status, jData);
    }

    @Override
    public void onOtherMessage(final int id, final Bundle bundle) {
        super.onOtherMessage(id, bundle);
        // Message id -1 is the only one handled beyond the superclass; it calls refreshUi, a
        // protected hook that subclasses can override.
        if (id == -1) {
            refreshUi();
        }
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codes, int reqNo) {

    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // updateHeadPanKouData reads the option record, so it is skipped until the data manager,
        // the record and the activity all exist.
        if(mDataManager != null && mDataManager.getPbOptionRecord() != null && mActivity != null) {
            updateHeadPanKouData();
        }
    }

    private void updateHeadPanKouData() {
        if (mHeadPanKou != null) {
            mHeadPanKou.setData(mDataManager.getPbOptionRecord(), null, null);
        }
    }

    protected void refreshUi() {
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();

        Bundle bundle = getArguments();
        parseBundle(bundle);
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_qihuo_portrait;
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();

        createHeadPanKou();
        initDrawFrameLayout();
        // The string tag goes to the superclass's trend/K-line tab setup; the landscape index
        // fragment passes "ZS" instead.
        initTrendKlineRGLayout("WP");

        initLineTradeWindow();
        // initBottomPanel needs the bottom panel and buttons from mView, and its
        // refreshBottomPanel call sets the final button count.
        initBottomPanel();
        initConnectStateView();
    }

    private void initConnectStateView() {
        mConnectStateLayout = (RelativeLayout) mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView.findViewById(R.id.tv_hq_connect_state);
    }

    private void createHeadPanKou() {
        mHeadPanKou = (PbHqDetailHeadPanKou) mView.findViewById(R.id.pb_hq_detail_qhxh_middle_tvs);
        mHeadPanKou.setIsWaiPan(true);
        // Whatever the checked state, the head's more button opens the dialog on view type 1, the
        // PanKou tab.
        mHeadPanKou.setMoreClickListener(isChecked -> onHeadMoreClick(isChecked));
        showHeadPankou();
    }

    boolean isPortraitLayout() {
        return true;
    }

    private void onHeadMoreClick(boolean isChecked) {
        showMorePage(1);
    }

    @Override
    protected int getFragmentPagerId() {
        // onDismiss restores mPagerId from this value before registering the page with PbUIManager
        // again.
        return 801702;
    }


    @Override
    protected void showMorePage(int viewType) {
        super.showMorePage(viewType);
        if (moreDialog == null) {
            createMoreDialog();
        }
        // View types match the tab types set in initMingXiRGLayout: 0 is MingXi and 1 is PanKou.
        if (mMingXiRGLayout != null) {
            mMingXiRGLayout.setCheckedByViewType(viewType);
        }
        moreDialog.show();
    }

    @Override
    protected void goMorePage() {
        // The generic "more" entry opens the dialog on view type 0, the MingXi tab.
        showMorePage(0);
    }

    private Dialog moreDialog;
    private ViewGroup moreLayout;

    private void closeMoreDialog() {
        if (moreDialog != null) {
            // cancel() rather than dismiss() so that the cancel listener, onMoreDialogCancel, runs
            // and clears the head's show-more flag.
            moreDialog.cancel();
        }
    }

    private void createMoreDialog() {
        if (mActivity == null) {
            return;
        }
        moreDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setCancelable(true);
        Window window = moreDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        View root = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_qihuo_portrait_more, null);
        window.setContentView(root);
        // Height for pages other than PanKou: screen height minus the public head height and the
        // status bar. For example, 2340 px − 144 px − 80 px gives 2116 px. The first layout is
        // full width with wrap-content height.
        int heightPixels = (int) (PbViewTools.getScreenSize(mActivity).heightPixels
                - mActivity.getResources().getDimension(R.dimen.pb_public_head_height)
                - SizeUtils.getStatusBarHeight(mActivity));
        window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreLayout = (ViewGroup) root.findViewById(R.id.pb_hq_detail_qhxh_more);

        mFlipperNews = (ViewFlipper) root.findViewById(R.id.pb_qq_xd_flipper);

        root.findViewById(R.id.pb_hq_detail_more_close).setOnClickListener(v -> onMoreCloseClick(v));

        // The size is chosen on each show because the selected tab can change between shows.
        moreDialog.setOnShowListener(dialog -> adjustMoreWindow(window, heightPixels, dialog));
        moreDialog.setOnCancelListener(dialog -> onMoreDialogCancel(dialog));
        // Tab changes add views to mFlipperNews, so the flipper is looked up before the tabs are
        // wired.
        initMingXiRGLayout(root, R.id.hq_detail_qhxh_news_indicator);
    }

    private void onMoreCloseClick(View v) {
        closeMoreDialog();
    }

    private void adjustMoreWindow(Window window, int heightPixels, DialogInterface dialog) {
        // With PanKou (type 1) showing, the head is flagged as showing more, which blocks contract
        // changes, and the window wraps its content. Any other page gets the fixed height computed
        // in createMoreDialog.
        if (mViewBottomType == 1) {
            if (mHeadPanKou != null) {
                mHeadPanKou.notifyShowMore(true);
            }
            window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, heightPixels);
        }
    }

    private void onMoreDialogCancel(DialogInterface dialog) {
        // Only the PanKou page sets the head flag on show; it is cleared whichever page is open on close.
        // isContractChangeable depends on this flag.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            if (mHeadPanKou != null) {
                mHeadPanKou.notifyShowMore(false);
            }
        }
    }

    @Override
    public View getDrawerMenuView(Activity activity) {
        // mMenuHolder is shared with the superclass and may hold another holder type, so it is
        // rebuilt unless it is already a WP holder. The zone-time listener is attached only when
        // it is built.
        if (mMenuHolder == null || !(mMenuHolder instanceof PbMenuViewHolderWP)) {
            mMenuHolder = new PbMenuViewHolderWP(activity, mDataManager.getPbOptionRecord());
            ((PbMenuViewHolderWP) mMenuHolder).setZoneTimeToggleChangedListener(isBeijing -> onZoneTimeToggled(isBeijing));
        }
        return mMenuHolder.getRootView();
    }

    private void onZoneTimeToggled(boolean isBeijing) {
        // The current trend day count is saved into mDrawDays before the cached trend-day data is
        // cleared and the view redrawn. Views other than trend also re-request detail data for the
        // new time zone.
        mDrawDays = mDataManager.getTrendDays();
        mDataManager.clearTrendDaysData();
        updateView();
        if (!PbViewTools.isTrendViewType(mViewType)) {
            mDataManager.requestDetail(mViewType);
        }
        String str;
        if (isBeijing) {
            str = "已切换到北京时间";
        } else {
            str = "已切换到交易所时间";
        }
        // The toast text names the zone that is now in effect.
        PbSingleToast.makeText(mActivity, str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDrawerClosed() {
        super.onDrawerClosed();
    }

    @Override
    public void onDrawerOpened() {
        super.onDrawerOpened();
    }


    /**
     * 初始化底部指标
     */
    protected void initMingXiRGLayout(View rootView, int id) {
        mMingXiRGLayout = (PbHqIndicatorLayout) rootView.findViewById(id);
        // Tab names and types match by position: 0 = MingXi, 1 = PanKou. They must stay in line
        // with the cases in onChangeMingXiPanKouView.
        PbHqIndicatorData hqIndicatorData = new PbHqIndicatorData() {
            @Override
            public ArrayList<String> initCommonTypeNames() {
                String mingXi = getActivity().getString(R.string.IDS_MingXi);
                String panKou = getActivity().getString(R.string.IDS_PanKou);
                String names[] = {mingXi, panKou};
                return new ArrayList<String>(Arrays.asList(names));
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                Integer types[] = {0, 1};
                return new ArrayList<Integer>(Arrays.asList(types));
            }
        };

        mMingXiRGLayout.setData(hqIndicatorData);
        mMingXiRGLayout.setOnCheckedChangeListener(index -> onMingXiTabChecked(index));
    }

    private void onMingXiTabChecked(int index) {
        // Only the chosen tab's child stays visible, then the flipper content is swapped to the
        // matching page.
        mMingXiRGLayout.setOnlyChildVisible(index);
        onChangeMingXiPanKouView(index);
    }

    @Override
    protected void refreshPanKou() {
        if (panKouView != null) {
            panKouView.updateData(mDataManager.getPbOptionRecord(), null);
        }
    }

    @Override
    protected void refreshMingXi() {
        if (mingXiView != null) {
            mingXiView.updateData(mDataManager.getCJDataArray());
        }
    }


    /**
     * Order of entries: trade, draw line, alert (left out when the global HK WaiPan flag is set),
     * then self-stock group and MingXi, which are always added, and share if the panel supports
     * it. That is two to six entries.
     */
    protected ArrayList<PbHqBottomBtnData> getBottomMenuPanelData() {
        ArrayList<PbHqBottomBtnData> bottomBtnDatas = new ArrayList<>();
        final Resources res = getResources();
        if (isNeedShowTrade()) {
            bottomBtnDatas.add(new PbHqBottomBtnData("pb_hq_qh_trade_button", res.getString(R.string.hq_detail_trade)));
        }

        if (isNeedShowDrawLine()) {
            bottomBtnDatas.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button", res.getString(R.string.hq_detail_draw_line)));
        }

        if (!PbGlobalData.getInstance().isHKWaiPan()) {
            if (isNeedShowAlert()) {
                bottomBtnDatas.add(new PbHqBottomBtnData("pb_hq_qh_alert_button", res.getString(R.string.hq_detail_alert)));
            }
        }

        bottomBtnDatas.add(new PbHqBottomBtnData("pb_hq_self_stock_group", res.getString(R.string.hq_detail_self_stock_group)));
        bottomBtnDatas.add(new PbHqBottomBtnData("pb_hq_qh_mingxi_button", res.getString(R.string.hq_detail_mingxi)));

        if (mBottomMenuPanel.supportShare()) {
            bottomBtnDatas.add(new PbHqBottomBtnData("pb_hq_qh_share_button", res.getString(R.string.hq_detail_share)));
        }
        return bottomBtnDatas;
    }

    protected void initBottomPanel() {
        mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
        // This is a provisional maximum; refreshBottomPanel, called at the end, sets it to 3 or 5.
        mBottomMenuPanel.setMaxBtn(5);
        mBottomMenuPanel.setBottomCallback(param -> onBottomMenuItemClick(param));
        buyButton = (TextView) mView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (TextView) mView.findViewById(R.id.btn_detail_buttom_sell);
        buyButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiBuy));
        sellButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiSell));
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        refreshBottomPanel();
    }

    private void onBottomMenuItemClick(PbHqBottomBtnData data) {
        onBottomMenuClick(mBottomMenuPanel, data);
    }

    protected void refreshBottomPanel() {
        // Visible buy/sell buttons take bottom space, so the menu panel then gets at most 3
        // buttons instead of 5. If trading is allowed, the buttons are shown and max is 3;
        // otherwise they are GONE and max is 5.
        boolean isNeedShowTrade = false;
        if (buyButton != null && sellButton != null) {
            if (isNeedShowTrade()) {
                buyButton.setVisibility(View.VISIBLE);
                sellButton.setVisibility(View.VISIBLE);
                isNeedShowTrade = true;
            } else {
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
            }
        }

        if (mBottomMenuPanel != null) {
            mBottomMenuPanel.setMaxBtn(isNeedShowTrade ? 3 : 5);
            mBottomMenuPanel.setData(mActivity, getBottomMenuPanelData());
        }
    }

    @Override
    protected void createTrendViewIfNull() {
        super.createTrendViewIfNull();
        // Applied after every call, whether or not the superclass created a new trend view.
        setWuDangStockStyle(true);
    }

    @Override
    protected void createKlineViewIfNull(int klineType) {
        super.createKlineViewIfNull(klineType);
        setWuDangStockStyle(true);
    }

    private void initDrawFrameLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);//走势的FrameLayout，画图用到
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        super.updateStockData(stockRecord);
        if (mMenuHolder != null) {
            // The drawer menu follows the current record, and the bottom buttons are rebuilt
            // because isNeedShowTrade and the other checks are evaluated again for it.
            mMenuHolder.setStockRecord(mDataManager.getPbOptionRecord());
        }

        notifyStockChange();
        refreshBottomPanel();
    }

    private void onChangeMingXiPanKouView(int viewType) {
        // Cases match tab types 0 and 1, and other values are ignored. Re-selecting the page
        // already shown does nothing. Views are created once and reused; MingXi requests fresh
        // detail data, while PanKou is filled from the cached option record.
        switch (viewType) {
            case 0:
                if (mViewBottomType != viewType) {
                    if (mingXiView == null) {
                        mingXiView = new PbGgMxView(mActivity);
                    }
                    switchBottomView(viewType, mingXiView);
                    mDataManager.requestDetail(mViewType);
                }
                break;
            case 1:
                if (mViewBottomType != viewType) {
                    if (panKouView == null) {
                        panKouView = new PbQhPanKouView(mActivity, false);
                    }
                    switchBottomView(viewType, panKouView);
                    panKouView.updateData(mDataManager.getPbOptionRecord(), null);
                }
                break;
        }
    }

    private void switchBottomView(int viewType, View view) {
        // mFlipperNews holds at most one child, the current bottom page. It exists only once the
        // more dialog has been built, and mViewBottomType is updated after the swap.
        if (viewType == mViewBottomType) {
            return;
        }
        mFlipperNews.removeAllViews();
        mFlipperNews.addView(view);
        mViewBottomType = viewType;
    }


    @Override
    protected void resetMingXiViewsData() {
        super.resetMingXiViewsData();
        refreshMingXi();
        refreshPanKou();
    }

    @Override
    public void initData() {
        // Detail data is requested here only when the host activity hides trading.
        if (mDetailActivity != null && mDetailActivity.isHiddenTrade()) {
            mDataManager.requestDetail(mViewType);
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        if (moreLayout != null) {
            PbViewTools.traversalViewTheme(moreLayout);
        }

        if (mingXiView != null) {
            mingXiView.onThemeChanged();
        }

        if (panKouView != null) {
            panKouView.onThemeChanged();
        }
    }

    @Override
    int historyTrendViewId() {
        return R.id.ind_detail_qhxh_trend_history;
    }

    @Override
    protected boolean isContractChangeable() {
        // While the head is flagged as showing more, that is while the PanKou page is open in the
        // dialog, the contract cannot change.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            return false;
        }

        return super.isContractChangeable();
    }

    @Override
    protected boolean hasWudang() {
        // Global index markets have no wudang panel.
        return !PbDataTools.isGlobalIndex(mDataManager.getPbOptionRecord().MarketID);
    }

    /*
    * 点击 买入和卖出按钮
    * */
    @Override
    public void onClick(View v) {
        // Clicks on hidden buttons are ignored; refreshBottomPanel sets the buttons GONE when
        // trading isn't shown.
        if (v.getVisibility() != View.VISIBLE) return;
        int id = v.getId();
        if (id == R.id.btn_detail_buttom_buy) {
            // If the registration manager reports that a registration page is needed, the trade is
            // not started.
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) return;
            // The fragment listens for the quick-trade dialog closing so that onDismiss can take
            // back the UI registration.
            PbQuickTradeManager.getInstance().setDialogOnDismissListener(this);
            PbQuickTradeManager.getInstance().quickTrade(true, mDataManager.getPbOptionRecord(), mPagerId);
        } else if (id == R.id.btn_detail_buttom_sell) {
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) return;
            PbQuickTradeManager.getInstance().setDialogOnDismissListener(this);
            PbQuickTradeManager.getInstance().quickTrade(false, mDataManager.getPbOptionRecord(), mPagerId);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After the quick-trade dialog, this page's id and handler are restored, the page is
        // registered as top, and the handler is attached to its listener so data callbacks reach
        // this fragment again.
        mPagerId = getFragmentPagerId();
        mBaseHandler = mHandler;

        PbUIManager.getInstance().registerTop(mPagerId);
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uiListener != null) {
            uiListener.regHandler(mBaseHandler);
        }
    }

    @Override
    boolean isPortraitMode() {
        return true;
    }
}
