/*
 * Drives the portrait quote-detail screen for a futures option: it finds the option record and its
 * underlying (biaodi) record through mDataManager, then feeds both into the head pankou, the
 * gain/loss chart, the pankou and trade-detail views, and the drawer menu. initFragmentView wires
 * the head pankou, chart area, line-trade window, bottom button panel and connection-state bar.
 * The "more" bottom sheet is built on first use and swaps one content view into a ViewFlipper per
 * indicator tab. Chart tab 1001 replaces the chart with the gain/loss view, and that choice also
 * decides whether the gain/loss footer is shown. Quick-trade mode, line-trade mode and the
 * expanded head pankou all decide together whether the bottom layout is visible.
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGainLossView;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqdetail.PbQqPanKouView;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderQH;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderQHQQ;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForQQ;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Arrays;

import net.minidev.json.JSONObject;

/**
 * @class describe 竖屏期货期权
 */

public class PbQHQiQuanPortDetailFragment extends PbHQDetailComFragment implements
        PbStartupDataQuery.AllHQQueryReturnInterface, PbOnDrawerListener {

    /**
     * The tag string does not match this class name.
     */
    private final static String TAG = "PbQiQuanDetailFragment";
    protected PbHqBottomMenuPanel mBottomMenuPanel;
    private ViewFlipper moreFlipper;
    private PbGainLossView gainLossView;
    private PbQqPanKouView panKouView;
    private PbQhMxView mingXiView;
    private ViewGroup moreContainer;
    private Dialog moreDialog;
    private View gainLossBottomView;
    private PbHqIndicatorLayout indicatorLayout;
    /**
     * Last tab applied in the more dialog (0 for trade detail, 1 for pankou). It starts at -1, so
     * the first selection of either tab always builds and fills its view.
     */
    private int indicatorType = -1;
    /**
     * Guard so this fragment asks PbStartupDataQuery to check quote queries only once. Once it is
     * set, later resumes skip the call.
     */
    boolean hqQuerying = false;

    /**
     * Looks up the underlying for the new record before anything reads it. The menu holder, head
     * pankou and bottom panel are then refreshed from the option record, and the bottom panel is
     * rebuilt because its button set can change with the contract.
     */
    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        super.updateStockData(stockRecord);
        mDataManager.searchBiaoDi();
        if (mMenuHolder != null) {
            mMenuHolder.setStockRecord(mDataManager.getPbOptionRecord());
        }
        notifyStockChange();
        refreshBottomPanel();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isHidden()) {
            checkHQQuerying(false);
        }
    }

     /**
      * onlyCheck is passed straight through to PbStartupDataQuery; this method adds only the
      * once-per-fragment guard.
      */
     protected void checkHQQuerying(boolean onlyCheck) {
        if (!hqQuerying) {
            hqQuerying = true;

            PbStartupDataQuery.getInstance().checkHQQuerying(onlyCheck);
        }
    }

    /**
     * Callback once all startup quote data has arrived. Stock data is refreshed first, then
     * listeners are notified, then the drawn chart is cleared so updateView redraws it from the
     * fresh records.
     */
    @Override
    public void onAllDataReturned() {
        mDataManager.updateStockDataWhenAllDataReturn();
        notifyStockChange();
        clearTrendOrKLine(false);
        updateView();
    }

    @Override
    protected int getFragmentLayoutResId() {
        int fragmentLayoutResId = R.layout.pb_hq_detail_fragment_qihuoqiquan_portrait;

        return fragmentLayoutResId;
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        parseBundle(getArguments());
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();

        // The head pankou must exist before the bottom panel and line-trade mode read it through
        // isShowMore.
        createHeadPanKou();
        initDrawFrameLayout();
        this.initTrendKlineRGLayout("QQ");
        initLineTradeWindow();

        // Runs before any tab is chosen, so the gain/loss footer starts hidden unless mViewType is
        // already 1001.
        updateGainLossBottomVisibility();
        initBottomPanel();

        initConnectStateView();
    }

    private void initConnectStateView() {
        mConnectStateLayout = (RelativeLayout) mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView
                .findViewById(R.id.tv_hq_connect_state);
    }

    /**
     * 初始化头部盘口并设置更多点击监听
     */
    private void createHeadPanKou() {
        mHeadPanKou = (PbHqDetailHeadPanKou) mView.findViewById(R.id.ind_detail_middle_tvs);
        mHeadPanKou.setMoreClickListener(this::onHeadMoreClick);
        showHeadPankou();
    }

    /**
     * Both head-pankou toggles open the more dialog on the pankou tab (type 1); showMore is
     * ignored.
     */
    private void onHeadMoreClick(boolean showMore) {
        showMorePage(1);
    }

    @Override
    protected void goMorePage(){
        this.showMorePage(0);
    }

    @Override
    protected void showMorePage(int viewType) {
        super.showMorePage(viewType);
        if (moreDialog == null) {
            createMoreDialog();
        }
        if (indicatorLayout != null) {
            indicatorLayout.setCheckedByViewType(viewType);
        }
        moreDialog.show();
    }

    private void closeMoreDialog() {
        if (moreDialog != null) moreDialog.cancel();
    }

    /**
     * Builds the bottom-sheet dialog once; the fields it fills (moreContainer, moreFlipper,
     * indicatorLayout) stay null until the first showMorePage call.
     */
    private void createMoreDialog() {

        if (mActivity == null) return;
        moreDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setCancelable(true);
        Window dialogWindow = moreDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        final View dialogView = View.inflate(mActivity,
                R.layout.pb_hq_detail_fragment_qihuo_portrait_more, null);
        dialogWindow.setContentView(dialogView);
        // Tallest the sheet may grow: screen height minus the app header and status bar. For
        // example, 2000 px minus 132 minus 66 gives 1802 px.
        int maxHeight = (int) (PbViewTools.getScreenSize(mActivity).heightPixels
                - mActivity.getResources().getDimension(R.dimen.pb_public_head_height)
                - SizeUtils.getStatusBarHeight(mActivity));

        moreContainer = (ViewGroup) dialogView.findViewById(R.id.pb_hq_detail_qhxh_more);

        moreFlipper = (ViewFlipper) dialogView.findViewById(R.id.pb_qq_xd_flipper);

        dialogView.findViewById(R.id.pb_hq_detail_more_close)
                .setOnClickListener(this::onMoreCloseClick);

        dialogWindow.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window is resized on every show, because the tab, and with it mViewBottomType, may
        // have changed since the last time.
        moreDialog.setOnShowListener(dialog -> adjustMoreWindow(dialogWindow, maxHeight, dialog));

        moreDialog.setOnCancelListener(this::onMoreDialogCancel);

        // 明细分日 点击事件
        initMingXiRGLayout(dialogView, R.id.hq_detail_qhxh_news_indicator);
    }

    private void onMoreCloseClick(View clickedView) {
        closeMoreDialog();
    }

    /**
     * The pankou page (type 1) wraps its content and marks the head pankou as expanded. Every
     * other page fills maxHeight so its scrolling list has room.
     */
    private void adjustMoreWindow(Window dialogWindow, int maxHeight, DialogInterface dialog) {
        if (1 == mViewBottomType) {
            if (mHeadPanKou != null) mHeadPanKou.notifyShowMore(true);
            dialogWindow.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // 其他类型 设置window为最大高度
            dialogWindow.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, maxHeight);
        }
    }

    /**
     * Undoes the expanded mark set in adjustMoreWindow. Only the pankou page sets it, but the user
     * may have switched pages since, so it is cleared whatever page is current.
     */
    private void onMoreDialogCancel(DialogInterface dialog) {
        if (mHeadPanKou != null) {
            mHeadPanKou.notifyShowMore(false);
        }
    }

    /**
     * Tab names and types are parallel lists: index 0 is trade detail (type 0) and index 1 is
     * pankou (type 1). Checking a tab shows only that child and swaps the matching view into the
     * flipper. This method also hooks the trend/K-line tab bar to onChangeView and applies the
     * default check.
     */
    protected void initMingXiRGLayout(View rootView, int id) {
        indicatorLayout = (PbHqIndicatorLayout) rootView.findViewById(id);
        indicatorLayout.setData(new PbHqIndicatorData() {
            @Override
            public ArrayList<String> initCommonTypeNames() {
                String[] names = new String[]{
                        getActivity().getString(R.string.IDS_MingXi),
                        getActivity().getString(R.string.IDS_PanKou)
                };
                return new ArrayList<>(Arrays.asList(names));
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                Integer[] types = new Integer[]{0, 1};
                return new ArrayList<>(Arrays.asList(types));
            }
        });

        indicatorLayout.setOnCheckedChangeListener(new PbHqIndicatorLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int checkedViewType) {
                indicatorLayout.setOnlyChildVisible(checkedViewType);
                onChangeMingXiPanKouView(checkedViewType);
            }
        });

        mTrendKLineRGLayout.setOnCheckedChangeListener(this::onTrendKLineTabChecked);
        setHqIndicatorDefaultChecked();
    }

    private void onTrendKLineTabChecked(int checkedId) {
        onChangeView(checkedId);
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        if (mDataManager != null && mDataManager.getPbOptionRecord() != null && mActivity != null) {
            updateHeadPanKouData();
        }
    }

    /**
     * 设置头部盘口的期权及标的数据
     */
    private void updateHeadPanKouData() {
        if (mHeadPanKou != null) {
            mHeadPanKou.setData(mDataManager.getPbOptionRecord(),
                    mDataManager.getBiaoDiStockRecord(), null);
        }
    }

    private void initDrawFrameLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    /**
     * Keeps exactly one view in moreFlipper. Re-selecting the current type is a no-op, so the
     * existing view is neither removed nor re-added.
     */
    private void switchBottomView(int viewBottomType, View drawingView) {
        if (viewBottomType == this.mViewBottomType) {
            return;
        }

        moreFlipper.removeAllViews();
        moreFlipper.addView(drawingView);
        this.mViewBottomType = viewBottomType;
    }

    @Override
    protected void onChangeView(int checkedId) {

        if (!isViewSupportLineTrade(checkedId)) {
            setLineTradeMode(false);
        }
        if (checkedId == 1001
                || checkedId == 1003) {
            onDrawLineClick(false);
        }

        if (checkedId == 1001) {
            changeToGainLossView(checkedId);
        } else if (mViewType == 1001) {
            resetGainLossView();
            super.onChangeView(checkedId);
        } else {
            super.onChangeView(checkedId);
        }
        updateGainLossBottomVisibility();

    }

    private void resetGainLossView() {
        if (mActivity == null) {
            return;
        }
        if (gainLossView != null) {
            gainLossView.resetView();
        }
    }

    /**
     * Creates and refreshes the gain/loss view before it is placed in the chart area. mViewType is
     * set to the tab id so that later onChangeView and footer checks see 1001.
     */
    protected void changeToGainLossView(int checkedId) {
        createGainLossViewIfNull();
        refreshGainLossView();
        this.changeView(checkedId, gainLossView);
        mViewType = checkedId;
        setWudangVisibility();
        onDrawLineClick(false);
    }

    /**
     * Button order sets the panel layout: optional trade buttons first, then self-stock group,
     * detail and news, which are always added, then share when the panel supports it. Cloud trade
     * adds two buttons, line trade and condition. The panel is given a maximum of 5 buttons in
     * initBottomPanel.
     */
    protected ArrayList<PbHqBottomBtnData> getBottomMenuPanelData() {
        ArrayList<PbHqBottomBtnData> menudata = new ArrayList<>();
        Resources res = getResources();
        if (isNeedShowTrade()) {
            menudata.add(new PbHqBottomBtnData("pb_hq_qh_trade_button",
                    res.getString(R.string.hq_detail_trade)));
        }
        if (isNeedShowQuickTrade()) {
            menudata.add(new PbHqBottomBtnData("pb_hq_qh_quick_trade_button",
                    res.getString(R.string.hq_detail_quick_trade)));
        }
        if (isNeedShowCloudTrade()) {
            menudata.add(new PbHqBottomBtnData("pb_hq_qh_line_button",
                    res.getString(R.string.hq_detail_line_trade)));
        }
        if (isNeedShowDrawLine()) {
            menudata.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button",
                    res.getString(R.string.hq_detail_draw_line)));
        }
        if (isNeedShowCloudTrade()) {
            menudata.add(new PbHqBottomBtnData("pb_hq_qh_condition_button",
                    res.getString(R.string.hq_detail_condition)));
        }
        if (isNeedShowAlert()) {
            menudata.add(new PbHqBottomBtnData("pb_hq_qh_alert_button",
                    res.getString(R.string.hq_detail_alert)));
        }
        menudata.add(new PbHqBottomBtnData("pb_hq_self_stock_group",
                res.getString(R.string.hq_detail_self_stock_group)));
        menudata.add(new PbHqBottomBtnData("pb_hq_qh_mingxi_button",
                res.getString(R.string.hq_detail_mingxi)));
        menudata.add(new PbHqBottomBtnData("pb_hq_qh_news_button",
                res.getString(R.string.hq_detail_news)));
        if (mBottomMenuPanel.supportShare()) {
            menudata.add(new PbHqBottomBtnData("pb_hq_qh_share_button",
                    res.getString(R.string.hq_detail_share)));
        }
        return menudata;
    }

    /**
     * The panel field must be set before refreshBottomPanel, because getBottomMenuPanelData reads
     * mBottomMenuPanel.supportShare().
     */
    protected void initBottomPanel() {
        mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
        mBottomMenuPanel.setMaxBtn(5);
        mBottomMenuPanel.setBottomCallback(this::onBottomButtonClick);
        refreshBottomPanel();
    }

    private void onBottomButtonClick(PbHqBottomBtnData data) {
        onBottomMenuClick(mBottomMenuPanel, data);
    }

    protected void refreshBottomPanel() {
        if (mBottomMenuPanel != null) {
            mBottomMenuPanel.setData(mActivity, getBottomMenuPanelData());
        }
    }

    /**
     * Finds the footer once and caches it. The footer is visible only while the gain/loss tab
     * (1001) is current.
     */
    private void updateGainLossBottomVisibility() {
        if (mView == null) {
            return;
        }
        if (gainLossBottomView == null) {
            gainLossBottomView = mView.findViewById(R.id.llayout_gain_loss_bottom);
        }
        if (mViewType == 1001) {
            gainLossBottomView.setVisibility(View.VISIBLE);
        } else {
            gainLossBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Views are built on first selection and reused afterwards. The detail tab asks mDataManager
     * for trade data, which later reaches refreshMingXi. The pankou tab fills at once from the
     * option and underlying records already held.
     */
    private void onChangeMingXiPanKouView(int childViewId) {
        switch (childViewId) {
            case 0:
                if (indicatorType != childViewId) {
                    indicatorType = childViewId;
                    if (mingXiView == null) {
                        mingXiView = new PbQhMxView(mActivity, false);
                    }
                    switchBottomView(childViewId, mingXiView);
                    mDataManager.requestDetail(childViewId);
                }

                break;

            case 1:
                if (indicatorType != childViewId) {
                    indicatorType = childViewId;
                    if (panKouView == null) {
                        panKouView = new PbQqPanKouView(mActivity, false);
                    }
                    switchBottomView(childViewId, panKouView);
                    panKouView.updateData(mDataManager.getPbOptionRecord(),
                            mDataManager.getBiaoDiStockRecord());
                }

                break;
            default:
                break;

        }
    }

    @Override
    int quickTradeViewId() {
        return R.id.ind_detail_qhxh_bottom_quick_trade_window;
    }

    @Override
    int miniPankouViewId() {
        return R.id.pb_hq_detail_quick_trade_mini_pankou;
    }

    int getLineTradeLayoutResId() {
        return R.id.ind_detail_qhxh_bottom_linetrade_relayout;
    }

    @Override
    int historyTrendViewId() {
        return R.id.ind_detail_qhxh_trend_history;
    }

    /**
     * Re-themes the views this class owns and the dialog's view tree, if they have been created.
     * The gain/loss view is re-themed here only while another chart tab is current.
     */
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
        if(mViewType != 1001){
            if (gainLossView != null) {
                gainLossView.onThemeChanged();
            }
        }
    }

    @Override
    public View getDrawerMenuView(Activity activity) {
        if (mMenuHolder == null) {
            mMenuHolder = new PbMenuViewHolderQHQQ(activity,mDataManager.getPbOptionRecord());
        }
        if (mMenuHolder instanceof PbMenuViewHolderQH) {
            ((PbMenuViewHolderQH) mMenuHolder).seShowTradeMenu(isNeedShowTrade());
            ((PbMenuViewHolderQH) mMenuHolder).setMenHolderInterface(this::onMenuTradeClick);
        }
        return mMenuHolder.getRootView();
    }

    private void onMenuTradeClick() {
        onTradeClick();
    }

    @Override
    public void onDataAllReturn(int moduleId, int reqNo, int functionNo, long errorCode, int reservId,
                                JSONObject jData) {
        // After the base class stores the reply, this fragment is handed to PbStartupDataQuery as
        // the listener that may later receive onAllDataReturned.
        super.onDataAllReturn(moduleId, reqNo, functionNo, errorCode, reservId, jData);
        PbStartupDataQuery.getInstance().checkHQDataReturn(this);
    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> stockCodes, int reservId, int topic, int submode, JSONObject data) {
        super.onHQQuotationPushResult(stockCodes, reservId, topic, submode, data);

    }

    @Override
    public void onDataPush(int moduleId, int reqNo, int functionNo, long errorCode, int reservId,
                           JSONObject jData) {
        super.onDataPush(moduleId, reqNo, functionNo, errorCode, reservId, jData);
    }

    /**
     * These refresh hooks skip silently when their view has not been opened yet; each view loads
     * current data when it is first shown.
     */
    @Override
    protected void refreshPanKou() {
        if (panKouView != null) {
            panKouView.updateData(mDataManager.getPbOptionRecord(), mDataManager.getBiaoDiStockRecord());
        }
    }

    @Override
    protected void refreshMingXi() {
        if (mingXiView != null) {
            mingXiView.updateData(mDataManager.getCJDataArray());
        }
    }

    @Override
    protected void refreshGainLossView() {
        if (gainLossView != null) {
            gainLossView.updateData(mDataManager.getPbOptionRecord(), mDataManager.getBiaoDiStockRecord());
        }
    }

    private void createGainLossViewIfNull() {
        if (mActivity == null) {
            return;
        }
        if (gainLossView == null) {
            gainLossView = new PbGainLossView(mView, mActivity, mDataManager.getPbOptionRecord(),
                    mDataManager.getBiaoDiStockRecord());
            gainLossView.setOnOpenClickListener(this::onGainLossOpenClick);
        }
    }

    /**
     * While the gain/loss detail is open, the trend/K-line tab bar is hidden to give it room.
     */
    private void onGainLossOpenClick(boolean show) {
        if (mTrendKLineRGLayout != null) {
            mTrendKLineRGLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void updateUiForQuickTradeClick(boolean show) {
        super.updateUiForQuickTradeClick(show);
        if (mDetailActivity != null) {
            mDetailActivity.setQuickTradeBtn(show);
        }

        if (show) {
            showBottomLayout(false);
            showHeadPankou(false);
            showTradeMiniPankou(true);
        } else {
            showBottomLayout(true);
            showHeadPankou(true);
            showTradeMiniPankou(false);
        }
    }


    @Override
    protected void setLineTradeMode(boolean lineTradeMode) {
        super.setLineTradeMode(lineTradeMode);
        if (lineTradeMode) {
            showBottomLayout(false);
        } else {
            // On leaving line-trade mode, the bottom layout comes back only if neither the
            // quick-trade window is visible nor the head pankou is expanded, since either one
            // keeps it hidden.
            boolean quickTradeShown = mPbQuickTradePopWindow != null && mPbQuickTradePopWindow.getVisibility() == View.VISIBLE;
            boolean headShowMore = mHeadPanKou != null && mHeadPanKou.isShowMore();
            if (quickTradeShown || headShowMore) {
                showBottomLayout(false);
            } else {
                showBottomLayout(true);
            }

        }
    }

    @Override
    protected boolean isContractChangeable() {
        // Contract switching is blocked while the head pankou is expanded.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            return false;
        }
        return super.isContractChangeable();
    }

    @Override
    protected void createTrendViewIfNull(){
        if (mActivity == null) return;
        if(mTrendLineView == null){
            mTrendLineView = new PbFFTrendFrameForQQ(mActivity, getTrendDataSource(), isPortraitMode());
            mTrendLineView.setOnCallBackListener(ipTrendData);
            mTrendLineView.onSwitchOver(getArguments());
            mTrendLineView.setActivityContext(getActivity());
            mTrendLineView.updateData();

            setWuDangInterfaceIfNull();

            mTrendLineView.setInjectorForTJD(getTJDDataInterface());
            mTrendLineView.setMagnifierTouchEvent(getMagnifierTouchListener());
            if (pbLineDraw != null){
                mTrendLineView.setDrawLines(pbLineDraw.getDrawLines());
            }
        }
        if (mLineTradeWindow != null) {
            mTrendLineView.setLineTradeSource(mLineTradeWindow);
        }
    }

    boolean isQiQuanFragment(){
        return true;
    }

    @Override
    protected int getFragmentPagerId() {
        return 801313;
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> stockCodes, int iRefresh) {

    }

    @Override
    boolean isPortraitMode() {
        return true;
    }
}
