/*
 * Builds a portrait quote detail screen for one contract. The screen has a header panel, a chart
 * area, a bottom button bar and a bottom-sheet dialog with three tabs: trade detail, PanKou and an
 * F10 web page. The header's "more" action and goMorePage both open the sheet through
 * showMorePage. The sheet's tab layout then routes the checked index through onMingXiTabChecked
 * and onChangeMingXiPanKouView to switchBottomView. The inherited mViewBottomType records which
 * child the sheet's flipper holds, and several methods branch on it. Contract changes rebuild the
 * button bar from the current record, and theme changes restyle the sheet and reload the F10 page.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.funcationguide.PbGuideConstants;
import com.galrero.pbmobile.customui.funcationguide.PbGuidePop;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqdetail.PbQhPanKouView;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderQH;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import net.minidev.json.JSONObject;

public class PbQiHuoPortDetailFragment extends PbHQDetailComFragment {

    /**
     * Base address for F10 pages; getF10Url appends the market code, a contract prefix, ".html"
     * and a theme query.
     */
    public static final String FTENURL = "https://f10.example/MobileF10/Futures/";
    private static final String logTag = "PbQiHuoDetailPFragment";

    /**
     * Created lazily the first time the F10 tab is chosen, then reused for every later load.
     */
    protected WebView webView_f10;
    /**
     * Tab strip inside the more dialog; it stays null until createMoreDialog has run.
     */
    protected PbHqIndicatorLayout mMingXiRGLayout;
    private Dialog moreDialog;
    private ViewGroup moreContainer;
    /**
     * Holds the single child view shown in the more dialog; switchBottomView replaces its content
     * on each tab change.
     */
    protected ViewFlipper mFlipperNews;
    protected PbHqBottomMenuPanel mBottomMenuPanel;
    protected PbHQDetailComFragment.WebViewCliented mClient;
    /**
     * Lazily created by tab 1 and kept alive so refreshPanKou can push new records into it while
     * the dialog is hidden.
     */
    private PbQhPanKouView panKouView;
    /**
     * Lazily created by tab 0 and fed trade rows by refreshMingXi.
     */
    private PbQhMxView mingXiView;

    @Override
    public void onDataPush(int moduleId, int reqNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
        super.onDataPush(moduleId, reqNo, functionNo, errorCode, reservId, jData);

    }

    @Override
    public void onDataAllReturn(int moduleId, int reqNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
        super.onDataAllReturn(moduleId, reqNo, functionNo, errorCode, reservId, jData);
    }

    @Override
    public void onDataCurStatus(int moduleId, int reqNo, int functionNo, long errorCode, int status, JSONObject jData) {
        super.onDataCurStatus(moduleId, reqNo, functionNo, errorCode, status, jData);
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> reFetchList, int searchID) {

    }

    @Override
    public void onOtherMessage(int what, Bundle b) {
        super.onOtherMessage(what, b);
        // Message -1 routes to refreshUi, which has an empty body here and serves as a hook for
        // subclasses.
        switch (what) {
            case -1: {
                refreshUi();
            }
            break;
            default:
        }
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // The header is filled only once the data manager, its record and the activity are all
        // present, because updateHeadPanKouData dereferences the record.
        if (mDataManager != null && mDataManager.getPbOptionRecord() != null && mActivity != null) {
            updateHeadPanKouData();
        }
    }

    private void updateHeadPanKouData() {
        if (mHeadPanKou != null) {
            // Only the record is passed; the two other arguments are left null for this screen.
            mHeadPanKou.setData(mDataManager.getPbOptionRecord(), null, null);
        }
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        PbLog.d(logTag, "initFragmentData to start parseBundle");
        // Arguments are parsed after the base setup, so the bundle values are available to the
        // view setup that follows.
        parseBundle(getArguments());
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_qihuo_portrait;
    }

    @Override
    int lineTradeViewId() {
        return R.id.ind_detail_qhxh_bottom_linetrade_relayout;
    }

    @Override
    protected void initFragmentView() {
        // The order matters: the header, chart frame and bottom panel are looked up from mView,
        // which the base call prepares, and initBottomPanel already reads the data manager to
        // build its buttons.
        super.initFragmentView();
        createHeadPanKou();//显示顶部行情信息
        initDrawFrameLayout();//显示行情详情页面
        initTrendKlineRGLayout("QH");
        initLineTradeWindow();
        initBottomPanel();//显示下方各种按钮
        initConnectStateView();//获取连接状态的View
    }

    protected void refreshUi() {

    }

    /**
     * 获取连接状态的View的对象
     */
    private void initConnectStateView() {
        mConnectStateLayout = (RelativeLayout) mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView.findViewById(R.id.tv_hq_connect_state);
    }


    //显示顶部行情信息
    private void createHeadPanKou() {
        mHeadPanKou = (PbHqDetailHeadPanKou) mView.findViewById(R.id.pb_hq_detail_qhxh_middle_tvs);
        // Whatever direction the header reports, the sheet opens on tab 1, the PanKou view.
        mHeadPanKou.setMoreClickListener(isUp -> onHeadMoreClick(isUp));
        showHeadPankou();
    }

    private void onHeadMoreClick(boolean isUp) {
        showMorePage(1);
    }

    boolean isQiHuoPage() {
        return true;
    }

    @Override
    protected void goMorePage() {
        // The generic "more" entry opens the sheet on tab 0, the trade detail view, unlike the
        // header button, which opens tab 1.
        showMorePage(0);
    }

    @Override
    protected void showMorePage(int viewType) {
        super.showMorePage(viewType);
        // The dialog is built once and reused; later calls only switch the tab and show it again.
        if (moreDialog == null) {
            createMoreDialog();
        }

        if (mMingXiRGLayout != null) {
            // Checking the tab before show() fires the tab listener, so the flipper already holds
            // the right child when the window appears and adjustMoreWindow reads mViewBottomType.
            mMingXiRGLayout.setCheckedByViewType(viewType);
        }
        moreDialog.show();
    }

    /**
     * 隐藏详情
     */
    private void closeMoreDialog() {
        if (moreDialog != null) {
            moreDialog.cancel();
        }
    }

    /**
     * 详情
     */
    private void createMoreDialog() {
        // Without an activity no dialog is built and moreDialog stays null.
        if (mActivity == null) return;
        moreDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setCancelable(true);
        Window window = moreDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        View contentView = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_qihuo_portrait_more, null);
        window.setContentView(contentView);
        // Full-height value for the sheet: screen height minus the title bar height and the status
        // bar. For example, 2000 px minus 150 minus 80 gives 1770 px. It is computed once here and
        // captured by the show listener.
        int winHeight = (int) (PbViewTools.getScreenSize(mActivity).heightPixels - mActivity.getResources().getDimension(R.dimen.pb_public_head_height) - SizeUtils.getStatusBarHeight(mActivity));
        // A provisional full-width, wrap-content size; adjustMoreWindow sets the final height each
        // time the dialog is shown.
        window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
        moreContainer = (ViewGroup) contentView.findViewById(R.id.pb_hq_detail_qhxh_more);
        mFlipperNews = (ViewFlipper) contentView.findViewById(R.id.pb_qq_xd_flipper);
        contentView.findViewById(R.id.pb_hq_detail_more_close).setOnClickListener(v->onMoreCloseClick(v));
        // The height is chosen when the dialog is shown rather than here, because it depends on
        // which tab is active at that moment.
        moreDialog.setOnShowListener(dialog -> adjustMoreWindow(window, winHeight, dialog));
        // Cancel is the single exit path: the close button and touches outside both end up in
        // onMoreDialogCancel.
        moreDialog.setOnCancelListener(dialog -> onMoreDialogCancel(dialog));
        // The tab strip is wired last, after the flipper and container are found, because its
        // listener swaps children into mFlipperNews.
        initMingXiRGLayout(contentView, R.id.hq_detail_qhxh_news_indicator);
    }

    private void onMoreCloseClick(View v) {
        closeMoreDialog();
    }

    private void adjustMoreWindow(Window window, int winHeight, DialogInterface dialog) {
        // With the PanKou tab active, the header is told the panel is open and the sheet wraps its
        // content. The other tabs get the fixed height computed in createMoreDialog, so the web
        // page and the detail list have a definite area to fill.
        if (mViewBottomType == 1) {
            if (mHeadPanKou != null) mHeadPanKou.notifyShowMore(true);
            window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, winHeight);
        }
    }

    /**
     * This is the counterpart of adjustMoreWindow. The flag is cleared whenever the head PanKou
     * still reports the panel open, whichever tab is shown when the sheet closes.
     */
    private void onMoreDialogCancel(DialogInterface dialog) {
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            if (mHeadPanKou != null) mHeadPanKou.notifyShowMore(false);
        }
    }

    @Override
    public View getDrawerMenuView(Activity activity) {
        // A holder of another type is replaced, so the drawer always shows the menu variant that
        // this screen's guide positions rely on.
        if (mMenuHolder == null || !(mMenuHolder instanceof PbMenuViewHolderQH)) {
            mMenuHolder = new PbMenuViewHolderQH(activity, mDataManager.getPbOptionRecord());
        }
        if (mMenuHolder instanceof PbMenuViewHolderQH) {
            PbMenuViewHolderQH holderQH = (PbMenuViewHolderQH) mMenuHolder;
            // Trade visibility and the callback are reapplied on every call, even for a reused
            // holder, so they follow the current contract's trade availability.
            holderQH.seShowTradeMenu(isNeedShowTrade());
            holderQH.setMenHolderInterface(this::onMenuTradeClick);
        }
        return mMenuHolder.getRootView();
    }

    private void onMenuTradeClick() {
        onTradeClick();
    }

    @Override
    public void onDrawerClosed() {
        super.onDrawerClosed();
    }

    @Override
    public void onDrawerOpened() {
        super.onDrawerOpened();
        if (mActivity == null) return;

        // The guide is posted with a delay and only when the QH menu holder is in place, because
        // the guide positions come from that holder's subview rectangles.
        if ((mMenuHolder instanceof PbMenuViewHolderQH) && mHandler != null) {
            //延迟显示菜单引导
            mHandler.postDelayed(() -> showMenuGuidePop(), mGuidePopDelayMillis);
        }
    }

    private void showMenuGuidePop() {
        // Walks the menu guide entries in map order and stops at the first one that reports
        // success, so one drawer opening shows at most one guide from this loop.
        for (Map.Entry<Integer, String> entry : PbGuideConstants.getHQMenuMap().entrySet()) {
            if (showPopGuidePopByFunNo(entry.getKey(), entry.getValue())) {
                break;
            }
        }
    }


    protected void initMingXiRGLayout(View contentView, int resId) {
        mMingXiRGLayout = (PbHqIndicatorLayout) contentView.findViewById(resId);
        mMingXiRGLayout.setData(new PbHqIndicatorData() {
            @Override
            public ArrayList<String> initCommonTypeNames() {
                // The names are read from getActivity() each time the layout asks for them, so
                // this needs the fragment to be attached.
                String[] names = {getActivity().getString(R.string.IDS_MingXi), getActivity().getString(R.string.IDS_PanKou), getActivity().getString(R.string.IDS_ZiLiaoF10)};
                return new ArrayList<>(Arrays.asList(names));
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                // These ids match the name order above and the cases in onChangeMingXiPanKouView: 0
                // detail, 1 PanKou, 2 F10.
                Integer[] types = {0, 1, 2};
                return new ArrayList<>(Arrays.asList(types));
            }
        });
        // Each tab check first narrows the strip to the chosen child and then swaps the sheet's
        // content view.
        mMingXiRGLayout.setOnCheckedChangeListener(index -> onMingXiTabChecked(index));
    }

    /**
     * 切换要查看的信息
     *
     * @param position 要查看的信息
     */
    private void onMingXiTabChecked(int position) {
        mMingXiRGLayout.setOnlyChildVisible(position);
        onChangeMingXiPanKouView(position);
    }

    @Override
    protected void refreshPanKou() {
        if (panKouView != null) {
            // Only the record is passed; the second argument is left null, as at creation time in
            // tab 1.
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
     * 重新设置各种交易按钮
     */
    private ArrayList<PbHqBottomBtnData> getBottomMenuPanelData() {
        // The order of additions is the order of buttons on the bar. Most entries are gated by
        // feature checks, while the self-stock group and detail buttons are always present.
        ArrayList<PbHqBottomBtnData> list = new ArrayList<>();
        Resources res = getResources();
        if (isNeedShowTrade()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_trade_button", res.getString(R.string.hq_detail_trade)));
        }
        if (isNeedShowQuickTrade()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_quick_trade_button", res.getString(R.string.hq_detail_quick_trade)));
        }
        // One cloud-trade check gates two buttons: line trade here and condition orders below.
        if (isNeedShowCloudTrade())
            list.add(new PbHqBottomBtnData("pb_hq_qh_line_button", res.getString(R.string.hq_detail_line_trade)));
        if (isNeedShowDrawLine()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button", res.getString(R.string.hq_detail_draw_line)));
        }
        if (isNeedShowCloudTrade())
            list.add(new PbHqBottomBtnData("pb_hq_qh_condition_button", res.getString(R.string.hq_detail_condition)));
        if (isNeedShowAlert()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_alert_button", res.getString(R.string.hq_detail_alert)));
        }
        if (mDataManager.getPbOptionRecord() != null) {
            // F10 is offered only when isStockWP is false for the record's market and group flag
            // and the contract is a normal one.
            if (!PbDataTools.isStockWP(mDataManager.getPbOptionRecord().MarketID,mDataManager.getPbOptionRecord().GroupFlag) && isNormalStock())
                list.add(new PbHqBottomBtnData("pb_hq_qh_f10_button", res.getString(R.string.hq_detail_f10)));
        }
        list.add(new PbHqBottomBtnData("pb_hq_self_stock_group", res.getString(R.string.hq_detail_self_stock_group)));
        list.add(new PbHqBottomBtnData("pb_hq_qh_mingxi_button", res.getString(R.string.hq_detail_mingxi)));
        if (isNormalStock())
            list.add(new PbHqBottomBtnData("pb_hq_qh_news_button", res.getString(R.string.hq_detail_news)));

        if (isNeedShowQuickTrade() && isNormalStock())
            list.add(new PbHqBottomBtnData("pb_hq_qh_longhu_button", res.getString(R.string.hq_detail_longhu)));

        String tradeMarketCode = null;
        // The trade market is mapped from the quote market ID and group offset, falling back to
        // the record's own market code when the mapping is empty.
        if (mDataManager.getPbOptionRecord() != null) {
            tradeMarketCode = PbTradeData.GetTradeMarketFromHQMarket(
                    mDataManager.getPbOptionRecord().MarketID, mDataManager.getPbOptionRecord().GroupOffset);
            if (TextUtils.isEmpty(tradeMarketCode)) {
                tradeMarketCode = mDataManager.getPbOptionRecord().MarketCode;
            }
        }
        // The inventory receipt button is left out when the resolved market code equals "CFFEX".
        // It is also left out when there is no record, since tradeMarketCode is then null and the
        // button is gated on other checks as well.
        if (isNeedShowQuickTrade()
                && !"CFFEX".equals(tradeMarketCode)
                && isNormalStock())
            list.add(new PbHqBottomBtnData("pb_hq_qh_inventory_receipt_button", res.getString(R.string.hq_detail_inventory_receipt)));

        if (isNormalStock()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_fund_flow_button", res.getString(R.string.hq_detail_fund_flow)));
        }
        // This call requires mBottomMenuPanel to be non-null, which initBottomPanel ensures before
        // the first build.
        if (mBottomMenuPanel.supportShare()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_share_button", res.getString(R.string.hq_detail_share)));
        }
        return list;
    }

    @Override
    protected boolean isNormalStock(){
        PbStockRecord stkRecord = mDataManager.getPbOptionRecord();
        // With no record yet, the contract counts as normal, so buttons gated on this check appear
        // before any data arrives.
        if (stkRecord == null) return true;

        // Normal means getStockAttr, for the record's market ID as a string and its contract ID,
        // returns STOCK_NORMAL; any other attribute hides the normal-only buttons.
        return PbDataTools.getStockAttr(String.valueOf(mDataManager.getPbOptionRecord().MarketID),mDataManager.getPbOptionRecord().ContractID) == PbHQDefine.STOCK_ATTR.STOCK_NORMAL;
    }

    /**
     * 更新交易按钮的点击事件
     */
    private void initBottomPanel() {
        mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
        // The panel must be assigned before refreshBottomPanel, because building the button list
        // calls mBottomMenuPanel.supportShare().
        mBottomMenuPanel.setMaxBtn(5);
        mBottomMenuPanel.setBottomCallback(data -> onBottomBtnClick(data));
        refreshBottomPanel();
    }

    private void onBottomBtnClick(PbHqBottomBtnData data) {
        onBottomMenuClick(mBottomMenuPanel, data);
    }

    private void refreshBottomPanel() {
        if (mBottomMenuPanel != null) {
            mBottomMenuPanel.setData(mActivity, getBottomMenuPanelData());
        }
    }

    /**
     * 显示行情详情页面
     * */
    private void initDrawFrameLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        // Making the chart frame clickable and focusable lets it consume touches itself rather
        // than passing them to views behind it.
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        super.updateStockData(stockRecord);
        // The drawer menu receives the manager's current record rather than the stockRecord
        // argument.
        if (mMenuHolder != null) mMenuHolder.setStockRecord(mDataManager.getPbOptionRecord());
        notifyStockChange();
        // The button set depends on the market and the contract attribute, so it is rebuilt on
        // every contract change.
        refreshBottomPanel();//所有按钮需要根据合约刷新
    }

    /**
     * 更换明细、盘口或F10界面
     * */
    private void onChangeMingXiPanKouView(int position) {
        PbLog.d(logTag, "onChangeMingXiPanKouView " + position);
        switch (position) {
            case 0:
                // Re-selecting the detail tab does nothing. On the first switch a detail request
                // is sent using the inherited mViewType, and later refreshes arrive through
                // refreshMingXi.
                if (mViewBottomType == position) {
                    return;
                } else {
                    if (mingXiView == null) {
                        mingXiView = new PbQhMxView(mActivity, false);
                    }
                    switchBottomView(position, mingXiView);
                    mDataManager.requestDetail(mViewType);
                }
                break;
            case 2:
                if (webView_f10 == null) {
                    webView_f10 = new WebView(mActivity);
                    if (mClient == null) mClient = new PbHQDetailComFragment.WebViewCliented();
                    webView_f10.setWebViewClient(mClient);
                    // The F10 page gets JavaScript and DOM storage. With LOAD_NO_CACHE each
                    // loadUrl fetches fresh content, which matters because theme changes and
                    // contract resets reload the same view.
                    webView_f10.getSettings().setJavaScriptEnabled(true);
                    webView_f10.getSettings().setDomStorageEnabled(true);
                    webView_f10.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView_f10.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_4"));
                    // The web view is drawn in a software layer instead of a hardware one.
                    webView_f10.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                // If F10 is already the current tab, switchBottomView does nothing, but the URL is
                // still reloaded below.
                switchBottomView(position, webView_f10);
                webView_f10.loadUrl(getF10Url());
                break;
            case 1:
                // Re-selecting PanKou returns early. Otherwise the view is filled right away with
                // the current record, so it doesn't wait for the next refreshPanKou.
                if (mViewBottomType == position) {
                    return;
                }
                if (panKouView == null) {
                    panKouView = new PbQhPanKouView(mActivity, false);
                }
                switchBottomView(position, panKouView);
                panKouView.updateData(mDataManager.getPbOptionRecord(), null);
                break;
            default:
        }
    }

    private String getF10Url() {
        // With no record the URL is an empty string and no path is built.
        if (mDataManager.getPbOptionRecord() == null) return "";
        StringBuilder str = new StringBuilder();
        // Only the first four characters of a longer contract ID are used. For example, market
        // code "X" with contract ID "ABCDEF" gives the base address plus "X/ABCD.html"; a
        // three-character ID such as "ABC" is used whole.
        if (mDataManager.getPbOptionRecord().ContractID.length() >= 4) {
            str.append(FTENURL).append(mDataManager.getPbOptionRecord().MarketCode).append("/").append(mDataManager.getPbOptionRecord().ContractID.substring(0, 4)).append(".html");
        }else {
            str.append(FTENURL).append(mDataManager.getPbOptionRecord().MarketCode).append("/").append(mDataManager.getPbOptionRecord().ContractID).append(".html");
        }
        // The theme goes into the query string, so the page must be reloaded whenever the app
        // theme changes.
        boolean isBalckTheme = PbThemeManager.getInstance().isBlackTheme();
        if (isBalckTheme) {
            str.append("?theme=black");
        } else {
            str.append("?theme=white");
        }
        return str.toString();
    }

    private void switchBottomView(int newType, View flipView) {
        if (newType == mViewBottomType) {
            return;
        }
        // Clearing first keeps exactly one child in the flipper, so the flipper never needs to
        // step between children.
        mFlipperNews.removeAllViews();
        mFlipperNews.addView(flipView);
        // mViewBottomType changes only after the swap. The early returns in onChangeMingXiPanKouView
        // depend on it matching the child actually shown.
        mViewBottomType = newType;
    }

    @Override
    protected void resetMingXiViewsData() {
        // After the base reset all three tab views are refreshed, including those not currently
        // shown, so switching tabs later shows data for the current contract.
        super.resetMingXiViewsData();
        refreshMingXi();
        refreshPanKou();
        reloadF10Page();

    }

    private void reloadF10Page() {
        // The F10 page is reloaded only if it was created, since the URL depends on the contract
        // just reset.
        if (webView_f10 != null) {
            webView_f10.loadUrl(getF10Url());
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // The more dialog is not part of the fragment's view tree, so its container is restyled
        // separately; before the dialog exists there is nothing to restyle.
        if (moreContainer != null) PbViewTools.traversalViewTheme(moreContainer);
        if (webView_f10 != null) {
            webView_f10.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_4"));
            // The page is reloaded because the theme is part of its URL.
            webView_f10.loadUrl(getF10Url());
        }
        if (mingXiView != null) mingXiView.onThemeChanged();
        if (panKouView != null) panKouView.onThemeChanged();
    }

    @Override
    int miniPankouViewId() {
        return R.id.pb_hq_detail_quick_trade_mini_pankou;
    }

    int getLineTradeLayoutId() {
        // Returns the same id as lineTradeViewId.
        return R.id.ind_detail_qhxh_bottom_linetrade_relayout;
    }

    @Override
    int quickTradeViewId() {
        return R.id.ind_detail_qhxh_bottom_quick_trade_window;
    }

    @Override
    int historyTrendViewId() {
        return R.id.ind_detail_qhxh_trend_history;
    }

    @Override
    protected void updateUiForQuickTradeClick(boolean open) {
        super.updateUiForQuickTradeClick(open);

        if (mDetailActivity != null) {
            mDetailActivity.setQuickTradeBtn(open);
        }

        // Opening quick trade hides the bottom bar and header panel in favour of the mini PanKou;
        // closing it restores the bar and header and hides the mini panel.
        if (open) {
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
    protected void setLineTradeMode(boolean open) {
        super.setLineTradeMode(open);
        if (open) {
            showBottomLayout(false);
        } else {
            // On leaving line-trade mode the bar stays hidden if the quick trade window is visible
            // or the header's more panel is open, so it does not cover those views.
            if (mPbQuickTradePopWindow != null && mPbQuickTradePopWindow.getVisibility() == View.VISIBLE
                    || mHeadPanKou != null && mHeadPanKou.isShowMore()) {
                showBottomLayout(false);
            } else {
                showBottomLayout(true);
            }
        }
    }

    @Override
    protected boolean isContractChangeable() {
        // While the header's more panel is open, the contract is locked.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            return false;
        }
        return super.isContractChangeable();
    }

    @Override
    protected int getFragmentPagerId() {
        return 801306;
    }

    @Override
    protected boolean showPopGuidePopByFunNo(int funNo, String desc) {
        // The method returns false at once when the context is not valid or this guide number was
        // already shown, without creating any pop.
        if (!PbGuideConstants.isValidContext(this) || PbGuideConstants.hasShowed(funNo))
            return false;
        PbGuidePop guidePop = null;

        // Guides 9 and 11 are anchored to rectangles from the drawer menu, offset 30 dp left and 8
        // dp up. Without a QH holder the pop is created but never positioned.
        if (9 == funNo) {//行情页面设置按钮
            guidePop = new PbGuidePop(mDetailActivity, desc);
            if (mMenuHolder instanceof PbMenuViewHolderQH) {
                Rect rect = ((PbMenuViewHolderQH) mMenuHolder).getMenuPortraitSubviewSettingRect();
                guidePop.showAtViewDownAlignLeft(mView, rect, -PbViewTools.dip2px(mActivity, 30.0F), -PbViewTools.dip2px(mActivity, 8.0F));
            }
        } else if (11 == funNo) {//成交明细
            guidePop = new PbGuidePop(mDetailActivity, desc);
            if (mMenuHolder instanceof PbMenuViewHolderQH) {
                Rect rect = ((PbMenuViewHolderQH) mMenuHolder).getMenuPortraitCJMXSettingRect();
                guidePop.showAtViewDownAlignLeft(mView, rect, -PbViewTools.dip2px(mActivity, 30.0F), -PbViewTools.dip2px(mActivity, 8.0F));
            }
        } else if (20 == funNo) {//条件单
            // For guide 20 a pop is created only when the condition image is not found on the bar.
            // It is then anchored above the More button, if one exists.
            View view = mBottomMenuPanel.getBottomViewByImgRes("pb_detail_guide_condition_img");
            if (view == null) {
                view = mBottomMenuPanel.getMoreBtn();
                if (view != null) {
                    guidePop = new PbGuidePop(mDetailActivity, desc);
                    guidePop.showAtViewUpAlignLeft(view, PbViewTools.dip2px(8.0F), PbViewTools.dip2px(5.0F));
                }
            }
        } else if (21 == funNo) {//快速交易
            // Guide 21 appears only when the quick trade button is on the bar, aligned to its
            // right edge.
            View view = mBottomMenuPanel.getBottomViewByImgRes("pb_hq_qh_quick_trade_button");
            if (view != null) {
                guidePop = new PbGuidePop(mDetailActivity, desc);
                guidePop.showAtViewUpAlignRight(view, -PbViewTools.dip2px(5.0F), PbViewTools.dip2px(5.0F));
            }
        }

        if (guidePop != null) {
            // Each created pop is kept in mGuidePops, created on first use, whether or not it was
            // actually placed on screen.
            if (mGuidePops == null) {
                mGuidePops = new ArrayList<>();
            }
            mGuidePops.add(guidePop);
        }

        // The pop, which may be null, and the guide number go to setShowed. A true result ends
        // here; otherwise the base class gets a chance to handle the same guide number.
        if (PbGuideConstants.setShowed(guidePop, funNo)) {
            return true;
        }
        return super.showPopGuidePopByFunNo(funNo, desc);
    }

    @Override
    boolean isPortraitMode() {
        return true;
    }
}
