/*
 * Drives the landscape contract detail screen: it binds a header panel, a chart frame,
 * connection-status views and a bottom-right button menu, then forwards most quote and data
 * callbacks to the base class. initFragmentView must bind headPanel and mDrawFrameLayout before
 * initLandscapeControls, which reads the frame's layout params and creates bottomRightMenu last.
 * Because base-class callbacks can arrive before that, every use of bottomRightMenu is
 * null-checked. The sub-chart on/off choice is stored through PbContractDetailUtil and reapplied
 * each time the trend or K-line view is created or the switch is toggled.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailQhxhLanHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailViewTools;
import com.galrero.pbmobile.customui.hqdetail.PbHqLandBottomRightMenuPanel;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbQiHuoLandDetailFragment extends PbHQDetailComFragment implements ReferenceHandlerInterface
{
    /**
     * Tag for the onAttach and onDetach log lines.
     */
    private static final String LOG_TAG2 = "PbQiHuoDetailLFragment";
    private static final int STATE_NONE = 0;
    private static final int STATE_FIRST = 1;
    private static final int STATE_SECOND = 2;
    private static final int STATE_THIRD = 3;
    /**
     * Bound in createHeadPanKou. updateHeadPanKouData, getDisableVerticalChangeRect,
     * switchOrientation and updateUiForDrawLineClick read it.
     */
    private PbHqDetailQhxhLanHeadPanKou headPanel;
    /**
     * Assigned at the end of initLandscapeControls, so callbacks that can run earlier check it for
     * null.
     */
    private PbHqLandBottomRightMenuPanel bottomRightMenu;
    /**
     * The checked state mirrors the stored landscape sub-view setting.
     */
    private PbThemeImageView landscapeSubSwitch;
    private int currentState = STATE_NONE;

    public PbQiHuoLandDetailFragment()
    {
    }

    @Override
    protected int getFragmentPagerId()
    {
        return 801307;
    }

    /**
     * Other messages are ignored on this screen.
     */
    @Override
    public void onOtherMessage(int event, Bundle bundle) {
    }

    /**
     * The result is ignored; nothing is refreshed here.
     */
    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codes,
                                                   int reqNo) {
    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codes,
                                                      int reservId, int topic, int submode,
                                                      JSONObject data) {
        super.onHQQuotationPushResult(codes, reservId, topic, submode, data);
    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> codes,
                                                  int reservId) {
        super.onHQTrendDataResult(codes, reservId);
    }

    @Override
    public void onHQDataPush(int hOwner, int reservId, int topic,
                                           int submode, JSONObject data) {
        // Passes mPagerId instead of the hOwner it received, so the base class handles the push
        // under this fragment's own id.
        super.onHQDataPush(mPagerId, reservId, topic, submode, data);
    }

    /**
     * Status callbacks are ignored; only pushes and full returns reach the base class.
     */
    @Override
    public void onDataCurStatus(int moduleId, int reqNo, int functionNo,
                                              long errorCode, int status, JSONObject jData) {
    }

    @Override
    public void onDataPush(int moduleId, int reqNo, int functionNo,
                                         long errorCode, int reservId, JSONObject jData) {
        super.onDataPush(moduleId, reqNo, functionNo, errorCode, reservId, jData);
    }

    @Override
    public void onDataAllReturn(int moduleId, int reqNo, int functionNo,
                                              long errorCode, int reservId, JSONObject jData) {
        super.onDataAllReturn(moduleId, reqNo, functionNo, errorCode, reservId, jData);
    }

    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        super.updateStockData(stockRecord);
        // Runs only after the base class has taken the new record, so searchBiaoDi works on it;
        // notifyStockChange then announces the change.
        mDataManager.searchBiaoDi();
        notifyStockChange();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected int getFragmentLayoutResId()
    {
        return R.layout.pb_hq_detail_fragment_qihuo_landscape;
    }

    @Override
    protected void initFragmentData()
    {
        super.initFragmentData();
        // The fragment arguments are parsed after the base data setup.
        parseBundle(getArguments());
    }

    @Override
    protected void initFragmentView()
    {
        super.initFragmentView();
        // Order matters: this call assigns headPanel, and the next call assigns mDrawFrameLayout,
        // which initLandscapeControls reads for its layout params.
        this.createHeadPanKou();
        this.initDrawFrameLayout();
        // Binds the connection-state bar and its text from the inflated view.
        initConnectStateView();
        this.initLandscapeControls();
    }

    private void initConnectStateView()
    {
        mConnectStateLayout = (RelativeLayout) mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView.findViewById(R.id.tv_hq_connect_state);
    }

    private void initLandscapeControls()
    {
        this.initLineTradeWindow();
        this.initTrendKlineRGLayout("QH");
        // The chart frame gets a bottom margin equal to the bottom bar's height so the charts end
        // where the bar begins.
        RelativeLayout.LayoutParams lltop = (RelativeLayout.LayoutParams) mDrawFrameLayout.getLayoutParams();
        // measure(0, 0) passes an UNSPECIFIED spec, so the bar reports its wrap-content height; a
        // bar measuring 96px sets bottomMargin to 96.
        this.mBottomLayout.measure(0, 0);
        lltop.bottomMargin = this.mBottomLayout.getMeasuredHeight();
        mDrawFrameLayout.setLayoutParams(lltop);

        landscapeSubSwitch = (PbThemeImageView) mView.findViewById(R.id.iv_landscape_switch_sub_show);
        // The stored setting is applied first and the listener is attached only afterwards, so
        // this initial setChecked cannot reach toggleLandscapeSubView.
        boolean isOpen = PbContractDetailUtil.isLandscapeSubViewShow();
        landscapeSubSwitch.setChecked(isOpen);

        showLandSubView(isOpen);
        landscapeSubSwitch.setOnCheckedChangeListener((checkState, byClick) -> toggleLandscapeSubView(checkState, byClick));

        bottomRightMenu = (PbHqLandBottomRightMenuPanel) mView.findViewById(R.id.pb_hq_detail_bottom_right_menu);
        // The menu gets a listener whose four callbacks forward to base-class actions, plus the
        // base class's three flags for cloud trade, quick trade and draw line.
        bottomRightMenu.setShowBtn(new PbHqLandBottomRightMenuPanel.OnItemClickListener()
        {
            @Override
            public void onDeleteLineTradeBtnClick()
            {
                deleteLineTrade();
            }

            @Override
            public void onLinTradeBtnClick(boolean byClick)
            {
                // true opens line trade through onLineTradeClick; false closes it.
                setLineTradeOpen(byClick);
            }

            @Override
            public void onQuickTradeBtnClick(boolean byClick)
            {
                onQuickTradeClick(byClick);
            }

            @Override
            public void onDrawLineBtnClick(boolean byClick)
            {
                onDrawLineClick(byClick);
            }
        },isNeedShowCloudTrade(),isNeedShowQuickTrade(),isNeedShowDrawLine());
    }

    /**
     * Ignores checkState and byClick and flips the stored setting instead. If the stored value is
     * false, the sub-views are shown and openLandscapeSubView records true. If it is true, they
     * are hidden and the close is recorded.
     */
    private void toggleLandscapeSubView(boolean checkState, boolean byClick)
    {
        boolean showState = PbContractDetailUtil.isLandscapeSubViewShow();
        showLandSubView(!showState);

        if(!showState)//原来切换之前未选中，现在设置为选中，打开副图
        {
            PbContractDetailUtil.openLandscapeSubView();
        }
        else
        {
            PbContractDetailUtil.closeLandscapeSubView();
        }
    }

    @Override
    protected void onQueryLineTradeOverForBottomBtn(boolean result)
    {
        // Once the line-trade query ends, the menu buttons are reset to match state without
        // triggering any action.
        super.onQueryLineTradeOverForBottomBtn(result);
        if (bottomRightMenu != null)
        {
            bottomRightMenu.resetStateWithoutOperating();
        }
    }

    @Override
    protected void updateUiForQuickTradeClick(boolean isShow)
    {
        super.updateUiForQuickTradeClick(isShow);
        if (bottomRightMenu != null) {
            bottomRightMenu.updateBtnForQuickTrade(isShow);
        }
        // Refits the chart frame between the quick-trade window and the bottom bar after the menu
        // button is updated.
        PbHqDetailViewTools.getInstance().adjustLayoutParamsForQuickTrade(mDrawFrameLayout, mPbQuickTradePopWindow, mBottomLayout);
    }

    @Override
    int lineTradeViewId() {
        // Container id of the line-trade window in this landscape layout.
        return R.id.ind_detail_qhxh_bottom_linetrade_relayout;
    }

    @Override
    int quickTradeViewId() {
        // Container id of the quick-trade window in this landscape layout.
        return R.id.ind_detail_qhxh_bottom_quick_trade_window;
    }

    private void setLineTradeOpen(boolean isShow)
    {
        if(isShow)
        {
            onLineTradeClick();
        }
        else
        {
            closeLineTrade();
        }
    }

    @Override
    protected void gotoLineTradeState() {
        // Entering and leaving line-trade state both end in updateLineTradeLayout, which keeps the
        // button and the frame margins in step.
        super.gotoLineTradeState();
        updateLineTradeLayout(true);
    }

    @Override
    protected void exitLineTradeState() {
        super.exitLineTradeState();
        updateLineTradeLayout(false);
    }

    /**
     * bottomRightMenu is null until initLandscapeControls has run. The layout adjustment still
     * runs without it.
     */
    private void updateLineTradeLayout(boolean isShow) {
        if (bottomRightMenu != null)
        {
            bottomRightMenu.updateBtnForLineTrade(isShow, mLineTradeWindow);
        }
        // Refits the chart frame around the line-trade window and the bottom bar.
        PbHqDetailViewTools.getInstance().adjustLayoutParamsForLineTrade(mDrawFrameLayout, mLineTradeWindow, mBottomLayout);
    }

    @Override
    protected void updateTitleIfMainTitle()
    {
        // In landscape the header panel is the title, so a title refresh means refilling it.
        updateHeadPanKouData();
    }

    @Override
    protected void setFragmentData()
    {
        super.setFragmentData();
        // Returns before touching the header or menu if the data manager, its option record or the
        // activity is missing.
        if (mDataManager == null || mDataManager.getPbOptionRecord() == null || mActivity == null)
        {
            return;
        }
        updateHeadPanKouData();
        if (bottomRightMenu != null) {
            bottomRightMenu.resetStateWithoutOperating();
        }
    }

    public int[] getDisableVerticalChangeRect() {
        // A single-pass block. It yields a rectangle only while the header's contract list is
        // open, and null otherwise.
        do{
            if (headPanel !=null)
            {
                boolean isOpen = headPanel.isOpenList();
                if(isOpen)
                {
                    int[] rect = new int[4];
                    // Starts at the top-left corner, extends 140dp across and covers the full
                    // screen height. At a density of 2 that is 280px wide.
                    rect[0] = 0;
                    rect[1] = 0;
                    rect[2] = PbViewTools.dip2px(PbGlobalData.getInstance().getContext(),140);
                    rect[3] = PbViewTools.getScreenSize(PbGlobalData.getInstance().getContext()).heightPixels;
                    return rect;
                }
            }
        } while (false);
        return null;
    }

    @Override
    protected boolean isContractChangeable()
    {
        return super.isContractChangeable();
    }

    private void updateHeadPanKouData()
    {
        // A single-pass block: if the panel or data manager is null it returns at once. Otherwise
        // it sets the record, and sets the default code only for a main contract.
        do
        {
            if (headPanel !=null && mDataManager != null)
            {
                headPanel.setData(mDataManager.getPbOptionRecord(), null, null);
                if(mDataManager.isMainContract())
                {
                    headPanel.setDefaultCode(mDataManager.getCodeInfoForTrade());
                }
            }
            else
            {
                return;
            }
        } while (false);
    }

    private void createHeadPanKou()
    {
        headPanel = (PbHqDetailQhxhLanHeadPanKou) this.mView
                .findViewById(R.id.pb_hq_detail_landscape_title);

        // The portrait button triggers this fragment's switchOrientation. Opening or closing the
        // list is handed to the detail activity when one is attached.
        headPanel.setOnCallBackListener(new PbHqDetailHeadPanKou.OnCallBackListener()
        {
            @Override
            public void switchPortraitCallBack()
            {
                switchOrientation();
            }

            @Override
            public void openListCallBack(boolean isOpen)
            {
                if(mDetailActivity != null)
                {
                    mDetailActivity.showOrDismissContractListView(isOpen);
                }
            }
        });
        // The switcher is shown only if the activity supports a contract list, and its open state
        // is copied only when it is shown. With no activity, the panel keeps its own defaults.
        if(mDetailActivity != null)
        {
            headPanel.setListSwitcherVisible(mDetailActivity.bSupportContractList());
            if(headPanel.getListSwitcherVisible())
            {
                headPanel.setListSwitcherOpen(mDetailActivity.bShowContractListView());
            }
        }
    }

    @Override
    public void switchOrientation() {
        if (headPanel != null)
        {
            // Closes the contract list switcher before the base class changes orientation.
            headPanel.setListSwitcherOpen(false);
        }
        super.switchOrientation();
    }

    @Override
    boolean isPortraitMode() {
        // Always false, so the base class treats this screen as landscape.
        return false;
    }

    private void showLandSubView(boolean showSubView)
    {
        // Either chart view may not exist yet; a view created later gets the stored setting in
        // createTrendViewIfNull or createKlineViewIfNull.
        if(mTrendLineView !=null)
        {
            mTrendLineView.resetSubViewShowOfLand(showSubView);
        }
        if(mKLineView != null)
        {
            mKLineView.resetLandSubViewShow(showSubView);
        }
    }

    private void initDrawFrameLayout() {
        mDrawFrameLayout = (FrameLayout) mView
                .findViewById(R.id.pb_hq_detail_landscape_qhxh_framelayout);
        mDrawFrameLayout.setLongClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mDrawFrameLayout.setClickable(true);
        // The trend/K-line flipper comes from the same inflated layout.
        mFlipper = (ViewFlipper) mView
                .findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    protected void createTrendViewIfNull()
    {
        super.createTrendViewIfNull();
        // A newly created trend view takes the stored sub-view setting, not a default.
        if(mTrendLineView !=null)
        {
            mTrendLineView.resetSubViewShowOfLand(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected void createKlineViewIfNull(int type)
    {
        super.createKlineViewIfNull(type);
        // A newly created K-line view takes the stored sub-view setting, not a default.
        if(mKLineView != null)
        {
            mKLineView.resetLandSubViewShow(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }


    @Override
    public void onThemeChanged()
    {
        super.onThemeChanged();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Only logs; attachment itself is handled by the base class.
        PbLog.d(LOG_TAG2, "onAttach");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        PbLog.d(LOG_TAG2, "onDetach");
    }


    @Override
    protected void updateUiForDrawLineClick(boolean isShow)
    {
        // While line drawing is active, the contract list switcher is closed and hidden. When
        // drawing ends, the switcher is shown again when the activity supports a contract list. headPanel is used without a null check
        // here, so it must already be bound.
        if (bottomRightMenu != null)
        {
            // The menu may not exist yet, so only its button update is skipped.
            bottomRightMenu.updateBtnForDrawLine(isShow);
        }
        if (isShow)
        {
            headPanel.setListSwitcherOpen(false);
            headPanel.setListSwitcherVisible(false);
        }
        else
        {
            // With no activity attached the switcher becomes visible; otherwise it is visible only
            // when the activity supports a contract list.
            headPanel.setListSwitcherVisible(mDetailActivity == null || mDetailActivity.bSupportContractList());
        }
        // The base class runs last, after the header and menu have been adjusted.
        super.updateUiForDrawLineClick(isShow);
    }

}
