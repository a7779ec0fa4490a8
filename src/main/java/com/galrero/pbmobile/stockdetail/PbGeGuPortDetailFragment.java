/*
 * Portrait quote-detail screen for a stock. It sets up the header quote panel, the trend and
 * K-line flipper, buy and sell buttons and a bottom menu, and it adds a stock-info request to the
 * base subscription. A bottom-sheet dialog is built on first use and then kept. It holds a two-tab
 * indicator (0 = trade detail, 1 = order-book panel). Choosing a tab puts one view into
 * mFlipperNews and records the tab in mViewBottomType. Stock-info replies redraw the panel only
 * while tab 1 is shown, and the dialog's show listener sizes its window by that same field.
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbButton;
import com.galrero.pbmobile.customui.PbGgMxView;
import com.galrero.pbmobile.customui.hqdetail.PbGgPanKouView;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderGP;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Arrays;

import net.minidev.json.JSONObject;

/**
 * 行情详情竖屏-股票
 */

public class PbGeGuPortDetailFragment extends PbHQDetailComFragment implements View.OnClickListener, PbOnDrawerListener {
    private static final String logTag = "PbGeGuDetailPFragment";
    /**
     * The tab indicator inside the more dialog; it stays null until createMorePopDialog runs, so
     * users must null-check it.
     */
    protected PbHqIndicatorLayout mMingXiRGLayout;    //明细RG
    private PbButton buyButton;
    private PbButton sellButton;
    protected PbHQDetailComFragment.WebViewCliented mClient;
    protected WebView webView_f10;
    /**
     * Flipper inside the more dialog that holds the view of the selected tab; it is assigned only
     * when the dialog is built.
     */
    protected ViewFlipper mFlipperNews; //明细

    /**
     * Built on the first showMorePage call and reused afterwards; closing only cancels it, so its
     * views and its selected tab stay in place.
     */
    private Dialog moreDialog;
    private ViewGroup moreContainer;
    /**
     * Each bottom view is created on the first selection of its tab and then kept, so switching
     * back reuses the same instance.
     */
    private PbGgPanKouView panKouView;
    private PbGgMxView mingXiView;
    protected PbHqBottomMenuPanel mBottomMenuPanel;
    private View containerView;
    private View bottomView;

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_gegu_portrait;
    }

    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject data) {
        super.onHQDataAllReturn(moduleId, reservId, hOwner, hRecv, reqNo, functionNo, errorCode, isLastPack, size, data);
        // The callback's thread is not assumed, so the pan-kou check is posted through mHandler.
        // The value passed on is reqNo, not hRecv, and refreshPanKouOnStockInfo compares it with the
        // stored request code.
        mHandler.post(() -> refreshPanKouOnStockInfo(reqNo));
    }

    /**
     * Redraws the panel only when the reply's request code equals the stored stock-info code and
     * the panel tab (1) is current; other replies, or a reply while the detail tab shows, do
     * nothing here.
     */
    private void refreshPanKouOnStockInfo(int reqCode) {
        if (mDataManager.mReqCodeZQStockInfo == reqCode) {
            if (mViewBottomType == 1)
                refreshPanKou();
        }
    }

    @Override
    protected void requestSubscribeData() {
        super.requestSubscribeData();

        // When mDataManager is null, only the base subscription is sent.
        if (mDataManager != null) {
            //请求证券盘口五档报文
            mDataManager.requestZQStockInfo();
        }
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // The header update waits until a stock record exists and the fragment has an activity;
        // otherwise only the base refresh runs.
        if (mDataManager != null && mDataManager.getPbOptionRecord() != null) {
            if (mActivity == null) {
                return;
            }
            updateHeadPanKouData();
        }
    }


    private void updateHeadPanKouData() {
        if (mHeadPanKou != null) {
            // The middle argument is null here, as it is in refreshPanKou for the dialog's panel
            // view.
            mHeadPanKou.setData(mDataManager.getPbOptionRecord(), null, mDataManager.getStockBaseInfo());
        }
    }


    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        Bundle bundle = getArguments();
        parseBundle(bundle);
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        createHeadPanKou();
        initFlipperLayout();
        initTrendKlineRGLayout("GP");
        // initBottomButtons finishes by calling refreshBottomPanel, which reads the buy button
        // visibility set just before it.
        initBottomButtons();
        initConnectStateView();
    }

    private void initConnectStateView() {
        mConnectStateLayout = (RelativeLayout) mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView.findViewById(R.id.tv_hq_connect_state);
    }

    private void createHeadPanKou() {
        mHeadPanKou = (PbHqDetailHeadPanKou) mView.findViewById(R.id.ind_detail_middle_tvs);
        mHeadPanKou.setMoreClickListener(new PbHqDetailHeadPanKou.OnMoreClickListener() {

            @Override
            public void moreClick(boolean showMore) {
                // The showMore flag is not read; every tap on the header's "more" control opens
                // the dialog on the panel tab (1).
                showMorePage(1);
            }
        });

        showHeadPankou();
    }

    @Override
    protected void goMorePage() {
        // The generic "more" entry opens the dialog on the detail tab (0).
        showMorePage(0);
    }

    @Override
    protected void showMorePage(int type) {
        super.showMorePage(type);

        // The dialog is built once; later calls only select the tab and show the existing dialog.
        if (moreDialog == null) {
            createMorePopDialog();
        }

        if (mMingXiRGLayout != null) {
            mMingXiRGLayout.setCheckedByViewType(type);
        }
        moreDialog.show();
    }

    private void closeMoreDialog() {
        if (moreDialog != null) {
            moreDialog.cancel();
        }
    }

    private void createMorePopDialog() {
        if (mActivity == null)
            return;
        moreDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setCancelable(true);
        Window popWindow = moreDialog.getWindow();
        popWindow.setGravity(Gravity.BOTTOM);
        View morePopView = View.inflate(mActivity,
                R.layout.pb_hq_detail_fragment_qihuo_portrait_more,
                null);
        popWindow.setContentView(morePopView);
        // The height left below the header bar and status bar; for example, a 2000 px screen with
        // a 120 px header and an 80 px status bar gives 1800 px.
        final int contentHeight = (int) (PbViewTools.getScreenSize(mActivity).heightPixels - mActivity.getResources().getDimension(R.dimen.pb_public_head_height) - SizeUtils.getStatusBarHeight(mActivity));

        moreContainer = (ViewGroup) morePopView.findViewById(R.id.pb_hq_detail_qhxh_more);
        mFlipperNews = (ViewFlipper) morePopView.findViewById(R.id.pb_qq_xd_flipper);
        morePopView.findViewById(R.id.pb_hq_detail_more_close)
                .setOnClickListener(v -> onMoreCloseClick(v));
        // Full screen width; -2 is the WRAP_CONTENT value, and the show listener may replace this
        // height.
        popWindow.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, -2);
        moreDialog.setOnShowListener(dialog -> onMorePageShow(popWindow, contentHeight, dialog));
        moreDialog.setOnCancelListener(dialog -> onMorePageCancel(dialog));

        // The indicator lives in the dialog's view, not in mView, so it is looked up from
        // morePopView.
        initMingXiRGLayout(morePopView, R.id.hq_detail_qhxh_news_indicator);
    }

    private void onMoreCloseClick(View v) {
        closeMoreDialog();
    }

    /**
     * On the panel tab the header is told it is in "more" state and the height wraps its content;
     * on the detail tab the height is fixed to contentHeight so the list fills the space under the
     * header.
     */
    private void onMorePageShow(Window popWindow, int contentHeight, DialogInterface dialog) {
        if (mViewBottomType == 1) {
            if (mHeadPanKou != null) {
                mHeadPanKou.notifyShowMore(true);
            }
            popWindow.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, -2);
        } else {
            popWindow.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, contentHeight);
        }
    }

    /**
     * Clears the header's "more" state when the dialog is cancelled; isContractChangeable reads
     * that state to allow contract switching again.
     */
    private void onMorePageCancel(DialogInterface dialog) {
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            if (mHeadPanKou != null) {
                mHeadPanKou.notifyShowMore(false);
            }
        }
    }

    @Override
    public View getDrawerMenuView(Activity act) {

        // The holder is created once with the record current at that time; later records reach it
        // through updateStockData.
        if (mMenuHolder == null) {
            mMenuHolder = new PbMenuViewHolderGP(act, mDataManager.getPbOptionRecord());
        }

        return mMenuHolder.getRootView();
    }

    /**
     * 初始化明细RG
     */
    protected void initMingXiRGLayout(View view, int id) {
        mMingXiRGLayout = (PbHqIndicatorLayout) view.findViewById(id);
        // Names and types pair by index, so the detail name maps to 0 and the panel name to 1;
        // these are the same values that showMorePage and onChangeMingXiPanKouView use.
        mMingXiRGLayout.setData(new PbHqIndicatorData() {
            @Override
            public ArrayList<String> initCommonTypeNames() {
                String[] indNames = new String[] {getActivity().getString(R.string.IDS_MingXi), getActivity().getString(R.string.IDS_PanKou)};
                return new ArrayList<>(Arrays.asList(indNames));
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                Integer[] indTypes = new Integer[] {0, 1};
                return new ArrayList<>(Arrays.asList(indTypes));
            }
        });
        mMingXiRGLayout.setOnCheckedChangeListener(new PbHqIndicatorLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int checkedIndex) {
                mMingXiRGLayout.setOnlyChildVisible(checkedIndex);
                onChangeMingXiPanKouView(checkedIndex);
            }
        });
    }

    @Override
    protected void refreshPanKou() {
        // Does nothing until the panel tab has been opened once and panKouView exists.
        if (panKouView != null) {
            panKouView.updateData(mDataManager.getPbOptionRecord(), null, mDataManager.getStockBaseInfo());
        }
    }

    @Override
    protected void refreshMingXi() {
        if (mingXiView != null)
            mingXiView.updateData(mDataManager.getCJDataArray());
    }

    private void initBottomButtons() {
        // 底部交易 买卖盘
        buyButton = (PbButton) mView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (PbButton) mView.findViewById(R.id.btn_detail_buttom_sell);

        buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
        sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));

        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);

        // 底部菜单
        mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
        mBottomMenuPanel.setBottomCallback(btnData -> onBottomMenuClick2(btnData));

        refreshBottomPanel();
    }

    /**
     * The tapped button is matched by its label text against string resources, so labels in
     * buildBottomMenuData must come from the same resources; text with no match does nothing.
     */
    private void onBottomMenuClick2(PbHqBottomBtnData btnData) {
        Resources res = getResources();
        if (res.getString(R.string.hq_detail_mingxi).equals(btnData.textStr)) {
            showMorePage(0);
        }
        else if (res.getString(R.string.hq_detail_share).equals(btnData.textStr)) {
            mBottomMenuPanel.onShareClick(getActivity());
        }
        else if (btnData.textStr.equals(res.getString(R.string.hq_detail_draw_line))) {
            onDrawLineClick(true);
        }

        else if (btnData.textStr.equals(res.getString(R.string.hq_detail_self_stock_group))) {
            //自选分组
            onSelfStockGroupClick();
        }
    }

    private void refreshBottomPanel() {
        // 快速交易按钮
        if (buyButton != null && sellButton != null) {
            boolean bShowTrade = isNeedShowTrade();
            buyButton.setVisibility(bShowTrade ? View.VISIBLE : View.GONE);
            sellButton.setVisibility(bShowTrade ? View.VISIBLE : View.GONE);
        }

        if (mBottomMenuPanel != null) {
            // 底部按钮个数, 不带交易时增加到5个
            int maxBtns = (buyButton != null && buyButton.getVisibility() != View.GONE) ? 3 : 5;
            mBottomMenuPanel.setMaxBtn(maxBtns);
            mBottomMenuPanel.setData(mActivity, buildBottomMenuData());
        }
    }

    /**
     * Order is draw line (optional), self-stock group, detail, then share (optional), so the list
     * holds 2 to 4 entries.
     */
    private ArrayList<PbHqBottomBtnData> buildBottomMenuData() {
        ArrayList<PbHqBottomBtnData> btnList = new ArrayList<>();
        Resources res = getResources();

        // 添加划线
        if (isNeedShowDrawLine()) {
            PbHqBottomBtnData btnData = new PbHqBottomBtnData("pb_hq_qh_draw_line_button", res.getString(R.string.hq_detail_draw_line));
            btnList.add(btnData);
        }
        btnList.add(new PbHqBottomBtnData("pb_hq_self_stock_group", res.getString(R.string.hq_detail_self_stock_group)));
        btnList.add(new PbHqBottomBtnData("pb_hq_qh_mingxi_button", res.getString(R.string.hq_detail_mingxi)));

        // mBottomMenuPanel is non-null here because the only caller, refreshBottomPanel, checks it
        // first.
        if (mBottomMenuPanel.supportShare()) {
            // 添加分享
            PbHqBottomBtnData btnData = new PbHqBottomBtnData("pb_hq_qh_share_button", res.getString(R.string.hq_detail_share));
            btnList.add(btnData);
        }

        return btnList;
    }

    private void initFlipperLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        super.updateStockData(stockRecord);
        if(mMenuHolder != null){
            mMenuHolder.setStockRecord(mDataManager.getPbOptionRecord());
        }
        refreshBottomPanel();
    }

    /**
     * Re-selecting the current tab does nothing and sends no request; values other than 0 and 1
     * are ignored.
     */
    private void onChangeMingXiPanKouView(int type) {
        switch (type) {
            case 0: {
                if (mViewBottomType != type) {
                    if (mingXiView == null)
                        mingXiView = new PbGgMxView(mActivity);
                    switchBottomView(type, mingXiView);
                    // The detail request uses the current chart view type mViewType.
                    mDataManager.requestDetail(mViewType);
                }
            }
            break;
            case 1: {
                if (mViewBottomType != type) {
                    if (panKouView == null)
                        panKouView = new PbGgPanKouView(mActivity, false);
                    // switchBottomView sets mViewBottomType to 1 before this request goes out, so
                    // the reply passes the check in refreshPanKouOnStockInfo.
                    switchBottomView(type, panKouView);
                    //请求证券盘口五档报文
                    mDataManager.requestZQStockInfo();
                }
            }
            break;
        }
    }

    private void switchBottomView(int type, View view) {
        if (type == mViewBottomType) {
            return;
        }
        // The flipper keeps exactly one child, the view of the current tab; mViewBottomType is
        // updated only after the swap.
        mFlipperNews.removeAllViews();
        mFlipperNews.addView(view);

        mViewBottomType = type;
    }

    @Override
    protected void resetMingXiViewsData() {
        super.resetMingXiViewsData();
        // Both refreshes skip a view that has not been created yet.
        refreshMingXi();
        refreshPanKou();
    }

    @Override
    public void initData() {
        // Acts only when the host activity hides trading: it selects chart type 0 and requests
        // trade detail.
        if (mDetailActivity != null && mDetailActivity.isHiddenTrade()) {
            mTrendKLineRGLayout.setCheckedByViewType(0);
            mDataManager.requestDetail(mViewType);
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (moreContainer != null) {
            PbViewTools.traversalViewTheme(moreContainer);
        }
        if (mingXiView != null) {
            mingXiView.onThemeChanged();
        }
        if (panKouView != null) {
            panKouView.onThemeChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on hidden buttons are ignored.
        if (v.getVisibility() != View.VISIBLE)
            return;

        int id = v.getId();
        if (id == R.id.btn_detail_buttom_buy) {
            // If the register manager requires a registration page, the trade jump is skipped; buy
            // passes true and sell passes false to quickJumpTrade.
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
                return;
            }
            PbQuickTradeManager.getInstance().quickJumpTrade(true, mDataManager.getPbOptionRecord(), 802101);
        }
        else if (id == R.id.btn_detail_buttom_sell) {
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
                return;
            }
            PbQuickTradeManager.getInstance().quickJumpTrade(false, mDataManager.getPbOptionRecord(), 802102);
        }
    }

    @Override
    protected boolean isContractChangeable() {
        // Contract switching is blocked while the header is in "more" state, which onMorePageShow
        // sets on the panel tab and onMorePageCancel clears.
        if(mHeadPanKou != null && mHeadPanKou.isShowMore()){
            return false;
        }
        return super.isContractChangeable();
    }

    @Override
    protected void createTrendViewIfNull() {
        super.createTrendViewIfNull();
        // The five-level stock style is applied after each base creation call, in both the trend
        // and the K-line paths.
        setWuDangStockStyle(true);
    }

    @Override
    protected void createKlineViewIfNull(int viewType) {
        super.createKlineViewIfNull(viewType);
        setWuDangStockStyle(true);
    }

    @Override
    int historyTrendViewId() {
        return R.id.ind_detail_qhxh_trend_history;
    }

    @Override
    boolean isPortraitMode() {
        return true;
    }

    @Override
    protected int getFragmentPagerId() {
        return 801109;
    }
}
