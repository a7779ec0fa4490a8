/*
 * Drives a portrait quote-detail screen for precious-metal contracts, built on
 * PbHQDetailComFragment. On each data update it classifies the current record by market ID and
 * group flag as spot (VIEW_XIANHUO), deferred T+D (VIEW_YANQI) or other metal (VIEW_METAL). That
 * page choice then sets the head pan-kou mode, the buy/sell button texts and visibility, and which
 * bottom-menu entries appear. A bottom-sheet dialog, built on first open, holds a two-tab
 * indicator that swaps one flipper between a trade-detail list and a pan-kou view. Trade actions
 * check registration and a configured tradable-contract list, then open a quick order dialog (T+D)
 * or jump to the trade screen (spot).
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.hqdetail.PbGoldPanKouView;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailQhxhHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderGJS;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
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

/**
 * Serves as click listener for the buy and sell buttons and as drawer listener that supplies the
 * side menu view.
 */
public class PbGuiJinShuPortDetailFragment extends PbHQDetailComFragment implements View.OnClickListener, PbOnDrawerListener {

    //贵金属的页面类型
    public static final int VIEW_XIANHUO = 0;
    public static final int VIEW_YANQI = 1;
    public static final int VIEW_METAL = 2;
    /**
     * Defaults to VIEW_XIANHUO. determinePage leaves it unchanged when there is no record or the
     * record matches none of the three checks, so the previous page survives such an update.
     */
    public int mCurrentPage = 0;

    protected ViewFlipper mFlipperNews;

    protected PbHqDetailQhxhHeadPanKou mHeadPanKou;

    /**
     * Stays null until the first showMorePage call and is reused afterwards, so the tab views
     * inside it keep their state between openings.
     */
    private Dialog moreDialog;
    private ViewGroup moreContainer;

    protected PbHqIndicatorLayout mMingXiRGLayout;

    private Button buyButton;
    private Button sellButton;
    /**
     * Created on first selection of the detail tab and reused afterwards. The refresh and theme
     * methods skip it while it is still null.
     */
    public PbGoldMxView mMxView;
    /**
     * Created on first selection of the pan-kou tab and reused afterwards. The refresh and theme
     * methods skip it while it is still null.
     */
    public PbGoldPanKouView mPanKouView;
    protected PbHqBottomMenuPanel mBottomMenuPanel;

    @Override
    public void updateStockData(PbStockRecord stockData) {
        super.updateStockData(stockData);
        // The menu holder exists only after getDrawerMenuView has run, so updates that arrive
        // before the drawer is first opened skip this step.
        if (mMenuHolder != null) {
            mMenuHolder.setStockRecord(mDataManager.getPbOptionRecord());
        }
        // The page must be set before refreshBottomPanel, which reads mCurrentPage for button texts,
        // visibility and the trade menu entry.
        determinePage();
        refreshBottomPanel();
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> records, int result) {

    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_guijinshu_portrait;
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        createHeadPanKou();
        initDrawFrameLayout();
        initTrendKlineRGLayout("GJS");
        initBottomPanel();
        initConnectStateView();
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        // determinePage reads the record from mDataManager. If no record is present yet,
        // mCurrentPage stays at its default until updateStockData runs.
        parseBundle(getArguments());
        determinePage();
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        updateHeadPanKouData();
    }

    private void updateHeadPanKouData() {
        if (mHeadPanKou != null) {
            mHeadPanKou.setData(mDataManager.getPbOptionRecord(), null, null);
            // The head pan-kou uses stock mode on every page except the deferred T+D page.
            if (mCurrentPage != VIEW_YANQI) {
                mHeadPanKou.setStockMode(true);
            } else {
                mHeadPanKou.setStockMode(false);
            }
        }
    }


    /**
     * Branch order decides overlapping cases. A record that passes both isStockSHGoldXH and
     * isStockGJSXH stops at the first branch and becomes VIEW_XIANHUO. Only a metal spot record
     * that is not SH gold spot reaches VIEW_METAL.
     */
    public void determinePage() {
        if (mDataManager != null && mDataManager.getPbOptionRecord() != null) {
            short marketId = mDataManager.getPbOptionRecord().MarketID;
            short groupFlag = mDataManager.getPbOptionRecord().GroupFlag;
            if (PbDataTools.isStockSHGoldXH(marketId,groupFlag)) {
                mCurrentPage = VIEW_XIANHUO;
            } else if (PbDataTools.isStockSHGoldTD(marketId,groupFlag)) {
                mCurrentPage = VIEW_YANQI;
            } else if (PbDataTools.isStockGJSXH(marketId,groupFlag) && !PbDataTools.isStockSHGoldXH(marketId,groupFlag)) {
                mCurrentPage = VIEW_METAL;
            }
        }
    }

    private void initConnectStateView() {
        mConnectStateLayout = (RelativeLayout) mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView.findViewById(R.id.tv_hq_connect_state);
    }

    private void createHeadPanKou() {
        mHeadPanKou = (PbHqDetailQhxhHeadPanKou) mView.findViewById(R.id.pb_hq_detail_qhxh_middle_tvs);
        // A click on the head's "more" control opens the dialog on tab 1 (pan-kou). The isHistory
        // flag is not used.
        mHeadPanKou.setMoreClickListener(isHistory -> onHeadMoreClick(isHistory));
    }

    private void onHeadMoreClick(boolean isHistory) {
        showMorePage(1);
    }

    @Override
    protected void goMorePage() {
        // The generic more-page entry opens the dialog on tab 0, the trade-detail list.
        showMorePage(0);
    }

    private void initDrawFrameLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    protected void showMorePage(int pageIndex) {
        super.showMorePage(pageIndex);
        if (moreDialog == null) {
            createMoreDialog();
        }
        if (mMingXiRGLayout != null) {
            // Re-checking the tab on every show keeps the indicator in step with the requested
            // pageIndex, because the dialog is reused and may still show the tab picked last time.
            mMingXiRGLayout.setCheckedByViewType(pageIndex);
        }
        moreDialog.show();
    }

    private void closeMoreDialog() {
        if (moreDialog != null) {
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
        Window dialogWindow = moreDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        View dialogView = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_qihuo_portrait_more, null);
        dialogWindow.setContentView(dialogView);
        // Fixed height for the detail tab: screen height minus the header and the status bar. For
        // example, a 2000 px screen with a 150 px header and an 80 px status bar gives 1770 px.
        int height = (int)(PbViewTools.getScreenSize(mActivity).heightPixels - mActivity.getResources().getDimension(R.dimen.pb_public_head_height) - SizeUtils.getStatusBarHeight(mActivity));
        moreContainer = (ViewGroup) dialogView.findViewById(R.id.pb_hq_detail_qhxh_more);
        mFlipperNews = (ViewFlipper) dialogView.findViewById(R.id.pb_qq_xd_flipper);
        dialogView.findViewById(R.id.pb_hq_detail_more_close).setOnClickListener(v -> onMoreCloseClick(v));
        dialogWindow.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is chosen at show time rather than here because the shown tab can change between
        // creation and each later opening.
        moreDialog.setOnShowListener(dialog -> onMoreDialogShow(dialogWindow, height, dialog));
        moreDialog.setOnCancelListener(dialog -> onMoreDialogCancel(dialog));
        initMingXiRGLayout(dialogView, R.id.hq_detail_qhxh_news_indicator);
    }

    private void onMoreCloseClick(View v) {
        closeMoreDialog();
    }

    private void onMoreDialogShow(Window dialogWindow, int height, DialogInterface dialog) {
        // With pan-kou shown (type 1), the sheet wraps its content and the head is told the more
        // view is open. With the detail list shown, it takes the fixed height computed in
        // createMoreDialog.
        if (mViewBottomType == 1) {
            if (mHeadPanKou != null) {
                mHeadPanKou.notifyShowMore(true);
            }
            dialogWindow.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialogWindow.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, height);
        }
    }

    private void onMoreDialogCancel(DialogInterface dialog) {
        // Only pan-kou opens with notifyShowMore(true), but the tab may have changed since, so
        // the flag is reset whichever tab is shown.
        if (mHeadPanKou != null) {
            mHeadPanKou.notifyShowMore(false);
        }
    }

    protected void initMingXiRGLayout(View view, int id) {
        // Builds the two-tab indicator inside the dialog and sets the same tab as both default and
        // checked. Each change of tab shows only that child and swaps the flipper content through
        // onChangeMingXiPanKouView.
        mMingXiRGLayout = (PbHqIndicatorLayout) view.findViewById(id);
        mMingXiRGLayout.setData(new PbHqIndicatorData() {
            @Override
            public ArrayList<String> initCommonTypeNames() {
                // Names and the types below pair by position: 0 is the detail list, 1 is pan-kou;
                // these are the viewType values onChangeMingXiPanKouView handles.
                String[] names = {getActivity().getString(R.string.IDS_MingXi),
                        getActivity().getString(R.string.IDS_PanKou)};
                return new ArrayList<>(Arrays.asList(names));
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                Integer[] types = {0, 1};
                return new ArrayList<>(Arrays.asList(types));
            }
        });
        mMingXiRGLayout.setOnCheckedChangeListener(new PbHqIndicatorLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int viewType) {
                mMingXiRGLayout.setOnlyChildVisible(viewType);
                onChangeMingXiPanKouView(viewType);
            }
        });
        mMingXiRGLayout.setDefaultViewType(0);
        mMingXiRGLayout.setCheckedByViewType(0);
    }

    private void onChangeMingXiPanKouView(int viewType) {
        switch (viewType) {
            case 0:
                //明细
                if (mViewBottomType != viewType) {
                    if (mMxView == null) {
                        mMxView = new PbGoldMxView(mActivity, false, false, true);
                    }
                    // The flag passed is true only on the T+D page. refreshMingXi and
                    // refreshPanKou pass the same flag later.
                    mMxView.linearMx(mCurrentPage == VIEW_YANQI);
                    switchBottomView(viewType, mMxView);
                    // Asks the data manager for trade-detail data of the current chart view type.
                    // refreshMingXi later fills the list from getCJDataArray.
                    mDataManager.requestDetail(mViewType);
                }
                break;
            case 1:
                //盘口
                if (mViewBottomType != viewType) {
                    if (mPanKouView == null) {
                        mPanKouView = new PbGoldPanKouView(mActivity, false);
                    }
                    mPanKouView.linearPankou(mCurrentPage == VIEW_YANQI);
                    switchBottomView(viewType, mPanKouView);
                    // Pan-kou is filled at once from the current record, with no separate request.
                    mPanKouView.updateData(mDataManager.getPbOptionRecord(), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换显示页面
     */
    private void switchBottomView(int viewType, View drawingView) {
        if (viewType == mViewBottomType) {
            return;
        }

        // The flipper holds one child at a time. Removing all children first detaches a reused
        // view, so adding it again does not fail because it still has a parent.
        mFlipperNews.removeAllViews();
        mFlipperNews.addView(drawingView);

        // The shown tab is recorded here. Both the tab guards and onMoreDialogShow read this
        // value.
        mViewBottomType = viewType;
    }

    @Override
    protected boolean isNeedShowTrade() {
        if (mDataManager.getPbOptionRecord() == null)
            return false;
        if (mDetailActivity.isHiddenTrade()) {
            return false;
        }
        return PbGlobalData.getInstance().isTradeSupport("7");
    }

    private void initBottomPanel() {
        buyButton = (Button) mView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (Button) mView.findViewById(R.id.btn_detail_buttom_sell);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);

        mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
        // Bottom-menu taps are dispatched by the entry's display text in onBottomMenuClick3.
        mBottomMenuPanel.setBottomCallback(data -> onBottomMenuClick3(data));

        // Must run after the buttons and panel are found; refreshBottomPanel skips whatever is still
        // null.
        refreshBottomPanel();
    }

    private void onBottomMenuClick3(PbHqBottomBtnData data) {
        Resources resources = getResources();
        // Entries are matched by their display text, so these strings must stay identical to those
        // used in getBottomMenuPanelData.
        if (resources.getString(R.string.hq_detail_mingxi).equals(data.textStr)) {
            // This branch is separate from the else-if chain below. After it opens the more page,
            // the later comparisons still run but match nothing, since each entry has different
            // text.
            showMorePage(0);
        }
        if (resources.getString(R.string.hq_detail_trade).equals(data.textStr)) {
            // When the registration manager needs to show its page for this id, the tap stops here
            // and no trade is opened.
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
                return;
            }

            if (!isGoldContractTradable(mDataManager.getPbOptionRecord()))
                return;
            // The menu trade entry exists only on the T+D page, yet it always jumps to the trade
            // screen as a buy and does not open the quick order dialog.
            PbQuickTradeManager.getInstance().quickJumpTrade(true, mDataManager.getPbOptionRecord(), 802601);
        } else if (resources.getString(R.string.hq_detail_share).equals(data.textStr)) {
            //分享
            mBottomMenuPanel.onShareClick(getActivity());
        } else if (data.textStr.equals(resources.getString(R.string.hq_detail_draw_line))) {
            onDrawLineClick(true);
        } else if (data.textStr.equals(resources.getString(R.string.hq_detail_self_stock_group))) {
            onSelfStockGroupClick();
        } else if (data.textStr.equals(resources.getString(R.string.hq_detail_alert))) {
            onAlertClick();
        }
    }

    private void refreshBottomPanel() {
        if (buyButton != null && sellButton != null) {
            // updateQuickTradeButtonText runs before the visibility check below, so the menu size
            // is based on the buttons' state for the current page.
            if (isNeedShowTrade()) {
                updateQuickTradeButtonText();
            } else {
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
            }
        }

        if (mBottomMenuPanel != null) {
            // Visible buy/sell buttons take space, so the menu shrinks from 5 slots to 3. For
            // example, a trade-supported spot page shows the buttons and gets 3 slots, while a
            // metal page hides them and gets 5.
            int maxBtn = 5;
            if (buyButton != null && buyButton.getVisibility() != View.GONE) {
                maxBtn = 3;
            }

            mBottomMenuPanel.setMaxBtn(maxBtn);
            mBottomMenuPanel.setData(mActivity, getBottomMenuPanelData());
        }
    }

    private ArrayList<PbHqBottomBtnData> getBottomMenuPanelData() {
        // Entry order here is display order. Trade appears only on the T+D page, because spot uses
        // the buttons. Self-stock group and detail entries always appear, and the rest depend on
        // the capability checks.
        final ArrayList<PbHqBottomBtnData> arrayList = new ArrayList<>();
        Resources resources = getResources();

        if (isNeedShowTrade() && mCurrentPage == VIEW_YANQI) {
            arrayList.add(new PbHqBottomBtnData("pb_hq_qh_trade_button", resources.getString(R.string.hq_detail_trade)));
        }
        if (isNeedShowDrawLine()) {
            arrayList.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button",
                    resources.getString(R.string.hq_detail_draw_line)));
        }
        if (isNeedShowAlert()) {
            arrayList.add(new PbHqBottomBtnData("pb_hq_qh_alert_button",
                    resources.getString(R.string.hq_detail_alert)));
        }

        arrayList.add(new PbHqBottomBtnData("pb_hq_self_stock_group",
                resources.getString(R.string.hq_detail_self_stock_group)));
        arrayList.add(new PbHqBottomBtnData("pb_hq_qh_mingxi_button",
                resources.getString(R.string.hq_detail_mingxi)));

        if (mBottomMenuPanel.supportShare()) {
            arrayList.add(new PbHqBottomBtnData("pb_hq_qh_share_button",
                    resources.getString(R.string.hq_detail_share)));
        }
        return arrayList;
    }

    private void updateQuickTradeButtonText() {
        // No default case, so any other page value leaves the buttons as they were.
        switch (mCurrentPage) {
            case VIEW_XIANHUO: {
                buyButton.setVisibility(View.VISIBLE);
                sellButton.setVisibility(View.VISIBLE);
                buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
                sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
            }
            break;
            case VIEW_YANQI: {
                buyButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiBuy));
                sellButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiSell));
                buyButton.setVisibility(View.VISIBLE);
                sellButton.setVisibility(View.VISIBLE);
            }
            break;
            case VIEW_METAL: {
                buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
                sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on buttons that are not visible are ignored, even if they are delivered.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view.getId() == R.id.btn_detail_buttom_buy) {
            quickTradeOrder(true);
        } else if (view.getId() == R.id.btn_detail_buttom_sell) {
            quickTradeOrder(false);
        }
    }

    private void quickTradeOrder(boolean isBuy) {
        if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
            return;
        }
        if (mDataManager.getPbOptionRecord() == null)
            return;

        if (!isGoldContractTradable(mDataManager.getPbOptionRecord()))
            return;
        // T+D records open the in-place quick order dialog. Spot records jump to the trade screen.
        // Any other record (VIEW_METAL) passes the checks but does nothing.
        if (PbDataTools.isStockSHGoldTD(mDataManager.getPbOptionRecord().MarketID, mDataManager.getPbOptionRecord().GroupFlag)) {//T+D的需要快速下单
            PbQuickTradeManager.getInstance().setDialogOnDismissListener(dialog -> onQuickTradeDismiss(dialog));
            PbQuickTradeManager.getInstance().quickTrade(isBuy, mDataManager.getPbOptionRecord(), mPagerId);
            // Requests push data right after the quick order dialog opens.
            mDataManager.queryPushData();
        }
        else if (PbDataTools.isStockSHGoldXH(mDataManager.getPbOptionRecord().MarketID, mDataManager.getPbOptionRecord().GroupFlag)) {//即期跳转交易
            PbQuickTradeManager.getInstance().quickJumpTrade(isBuy, mDataManager.getPbOptionRecord(), 802601);
        }
    }

    private void onQuickTradeDismiss(DialogInterface dialog) {
        // After the quick order dialog closes, this page id (the same as getFragmentPagerId) is
        // registered as top again and mHandler is attached to its listener, if one exists.
        mPagerId = 801502;
        mBaseHandler = mHandler;
        PbUIManager.getInstance().registerTop(mPagerId);
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uiListener != null) {
            uiListener.regHandler(mBaseHandler);
        }
    }

    private boolean isGoldContractTradable(PbStockRecord pbStockRecord) {
        // Linear scan of the configured tradable list, matching market ID exactly and contract ID
        // case-insensitively. With no match, including an empty list, an alert is shown and the
        // method returns false.
        boolean isExist = false;
        ArrayList<PbCodeInfo> goldCanTradeList = PbGoldConfigBean.getInstance().getGoldCanTradeList();
        for (int i = 0; i < goldCanTradeList.size(); i++) {
            PbCodeInfo pbCodeInfo = goldCanTradeList.get(i);
            if (pbCodeInfo.MarketID == pbStockRecord.MarketID && pbCodeInfo.ContractID.equalsIgnoreCase(pbStockRecord.ContractID)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("该合约暂时不支持交易!")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
        return isExist;
    }

    @Override
    public View getDrawerMenuView(Activity mActivity) {
        // The menu holder is built once from the current record. Its zone-time toggle callback is
        // bound to the activity passed on that first call.
        if (mMenuHolder == null) {
            mMenuHolder = new PbMenuViewHolderGJS(mActivity, mDataManager.getPbOptionRecord());
            PbMenuViewHolderGJS.OnWPZoneTimeToggleChangedListener listener = isNowZone -> onZoneTimeToggled(mActivity,isNowZone);
            ((PbMenuViewHolderGJS) mMenuHolder).setZoneTimeToggleChangedListener(listener);
        }
        return mMenuHolder.getRootView();
    }

    private void onZoneTimeToggled(Activity mActivity,boolean now) {

        // Switching the time zone keeps the current trend day count, clears the trend-day data and
        // redraws. Detail data is requested again only when the current view is not a trend view.
        // The toast text follows the "now" flag.
        mDrawDays = mDataManager.getTrendDays();
        mDataManager.clearTrendDaysData();
        updateView();
        if (!PbViewTools.isTrendViewType(mViewType)) {
            mDataManager.requestDetail(mViewType);
        }

        PbSingleToast.makeText(mActivity, now? "已切换到北京时间":"已切换到交易所时间", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Only parts that have already been created are re-themed. The dialog container and the
        // tab views may not exist yet.
        if (moreContainer != null) {
            PbViewTools.traversalViewTheme(moreContainer);
        }
        if (mMxView != null) {
            mMxView.onThemeChanged();
        }
        if (mPanKouView != null)
            mPanKouView.onThemeChanged();

    }

    @Override
    protected void resetMingXiViewsData() {
        super.resetMingXiViewsData();
        // Refreshes both tab views, since either may have been created even when the other tab is
        // shown.
        refreshMingXi();
        refreshPanKou();
    }

    @Override
    protected void refreshPanKou() {
        if (null != mPanKouView) {
            mPanKouView.linearPankou(mCurrentPage == VIEW_YANQI);
            mPanKouView.updateData(mDataManager.getPbOptionRecord(), null);
        }
    }

    @Override
    protected void refreshMingXi() {
        if (null != mMxView) {
            mMxView.linearMx(mCurrentPage == VIEW_YANQI);
            mMxView.updateData(mDataManager.getCJDataArray());
        }
    }

    @Override
    protected int getFragmentPagerId() {
        return 801502;
    }

    @Override
    int historyTrendViewId() {
        return R.id.ind_detail_qhxh_trend_history;
    }

    @Override
    boolean isPortraitMode() {
        return true;
    }
}
