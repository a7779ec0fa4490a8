/*
 * Drives the landscape detail screen for an option contract: a header panel with option and
 * underlying quotes, a trend/K-line area in a flipper, a switch for the chart sub-view, and a
 * bottom-right menu for line trade, quick trade and draw-line modes. initFragmentView builds the
 * views in a fixed order, and the landscape controls read the draw frame, so that frame must be
 * found first. When all quote data has returned, onAllDataReturned refreshes the record, clears
 * the charts and redraws; setFragmentData then pushes the option and underlying records into the
 * header. The landscape sub-view flag is stored in PbContractDetailUtil and is applied to both
 * chart views when either is created and when the switch toggles. Menu actions call base-class
 * mode routines, then update the menu buttons and the draw frame's layout params.
 */
package com.galrero.pbmobile.stockdetail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailQqLanHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailViewTools;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqdetail.PbHqLandBottomRightMenuPanel;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForQQLand;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * 期货期权横屏详情页
 */
public class PbQHQiQuanLandDetailFragment extends PbHQDetailComFragment implements
        View.OnClickListener,
        PbStartupDataQuery.AllHQQueryReturnInterface 
{
    private static final String TAG = "PbQHQiQuanDetailPFragment";
    protected static final int NORMAL_MODE = 0;
    protected static final int QUICK_TRADE_MODE = 1;
    protected static final int LINE_TRADE = 2;
    protected static final int DRAW_LINE = 3;

    private PbHqDetailQqLanHeadPanKou mHeadPanel;
    protected PbHqLandBottomRightMenuPanel mMenuPanel;

    protected PbThemeImageView mIvDrawLine;


    private PbThemeImageView subViewSwitch;
    /**
     * Guards the one-time check in onResume; it is set only on a resume while visible, so a resume
     * while hidden does not use it up.
     */
    boolean mFirstResumed = false;
    /**
     * Holds one of the mode constants above and starts at NORMAL_MODE.
     */
    protected int curMode = NORMAL_MODE;

    @Override
    public void onDataAllReturn(int moduleId, int reqNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
        super.onDataAllReturn(moduleId, reqNo, functionNo, errorCode, reservId, jData);

        // Asks the startup query singleton whether all quote data has come back, passing this
        // fragment as the callback.
        PbStartupDataQuery.getInstance().checkHQDataReturn(this);
    }

    @Override
    public void onDataPush(int moduleId, int reqNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
        super.onDataPush(moduleId, reqNo, functionNo, errorCode, reservId, jData);
    }

    @Override
    public void updateStockData(PbStockRecord pbStockRecord) {
        super.updateStockData(pbStockRecord);
        // Runs after the base class takes the new record and before notifyStockChange, so the
        // underlying is searched again before listeners are notified.
        mDataManager.searchBiaoDi();
        notifyStockChange();
    }

    @Override
    public void initData() {
        if (null != mDetailActivity)
        {
            // When the activity hides trading, the indicator bar is set to view type 0.
            if (mDetailActivity.isHiddenTrade()) {
                mTrendKLineRGLayout.setCheckedByViewType(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires both that the fragment is visible and that this is the first such resume.
        if (!isHidden() && !mFirstResumed) {
            mFirstResumed = true;
            if (PbStartupDataQuery.getInstance().checkHQQuerying(false)) {
            }
        }
    }

    @Override
    public void onAllDataReturned() {
        // Order matters: refresh the record, notify listeners, clear the charts with false, then
        // redraw with the refreshed data.
        mDataManager.updateStockDataWhenAllDataReturn();
        notifyStockChange();
        clearTrendOrKLine(false);
        updateView();
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_qihuoqiquan_landscape;
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        // Arguments are parsed only after the base class has set up its fragment data.
        parseBundle(getArguments());

    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        // The draw frame must exist before initLandscapeControls, which reads its layout params
        // and sets its bottom margin.
        createHeadPanKou();
        initDrawFrameLayout();
        initLandscapeControls();
        initConnectStateView();
    }

    private void initConnectStateView() {
        mConnectStateLayout = (RelativeLayout) mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView.findViewById(R.id.tv_hq_connect_state);
    }

    private void updateHeadPanKouData() {
        if (mHeadPanel != null && mDataManager != null) {
            // Passes the option record and the underlying's record; the third argument is always
            // null here.
            mHeadPanel.setData(mDataManager.getPbOptionRecord(), mDataManager.getBiaoDiStockRecord(), null);
        }
    }

    private void createHeadPanKou() {
        mHeadPanel = (PbHqDetailQqLanHeadPanKou) mView.findViewById(R.id.pb_hq_detail_landscape_title);
        // The list toggle is forwarded to the activity only when one is attached, and the portrait
        // switch goes through switchOrientation so the list switcher is closed first.
        mHeadPanel.setOnCallBackListener(new PbHqDetailHeadPanKou.OnCallBackListener() {
            @Override
            public void openListCallBack(boolean show) {
                if (mDetailActivity != null) {
                    mDetailActivity.showOrDismissContractListView(show);
                }
            }

            @Override
            public void switchPortraitCallBack() {
                switchOrientation();
            }
        });
        // The callback listener is set before this return, so header callbacks work even without
        // an activity; only the list-switcher setup is skipped.
        if (mDetailActivity == null)
            return;

        mHeadPanel.setListSwitcherVisible(mDetailActivity.bSupportContractList());
        // The switcher's open state is synced from the activity only when the switcher is visible.
        if (mHeadPanel.getListSwitcherVisible()) {
            mHeadPanel.setListSwitcherOpen(mDetailActivity.bShowContractListView());
        }
    }

    @Override
    public void switchOrientation() {
        if (mHeadPanel != null) {
            // Closes the contract list switcher before the base class changes orientation.
            mHeadPanel.setListSwitcherOpen(false);
        }
        super.switchOrientation();
    }

    /**
     * 获取分时/K线的FrameLayout与ViewFlipper控件
     */
    private void initDrawFrameLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        // Lets the frame itself take clicks, long clicks and focus.
        mDrawFrameLayout.setLongClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mDrawFrameLayout.setClickable(true);

        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    protected void createTrendViewIfNull() {
        // Without an activity the trend view can't be constructed, so nothing is created or
        // updated.
        if (mActivity == null) {
            return;
        }
        // Built once; on creation it gets the callback listener, the fragment arguments, its first
        // data update, the five-level interface, the magnifier touch listener, and any lines
        // already drawn in pbLineDraw.
        if (mTrendLineView == null) {
            mTrendLineView = new PbFFTrendFrameForQQLand(mActivity, getTrendDataSource(), isPortraitMode());
            mTrendLineView.setOnCallBackListener(ipTrendData);
            mTrendLineView.onSwitchOver(getArguments());
            mTrendLineView.updateData();
            setWuDangInterfaceIfNull();
            mTrendLineView.setMagnifierTouchEvent(getMagnifierTouchListener());
            if (pbLineDraw != null) {
                mTrendLineView.setDrawLines(pbLineDraw.getDrawLines());
            }
        }
        // Runs on every call, not only at creation, so a line trade window that exists by now is
        // linked to the trend view.
        if (mLineTradeWindow != null) {
            mTrendLineView.setLineTradeSource(mLineTradeWindow);
        }

        if (null != mTrendLineView) {
            // The stored landscape sub-view flag is applied again on every call.
            mTrendLineView.resetSubViewShowOfLand(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected void createKlineViewIfNull(int newData) {
        super.createKlineViewIfNull(newData);
        if (null != mKLineView) {
            // Applies the same stored sub-view flag to the K-line view after the base class
            // creates it.
            mKLineView.resetLandSubViewShow(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        //如果没查询到相关的数据，就不回报错
        if (mDataManager == null) {
            return;
        }
        if (mDataManager.getPbOptionRecord() == null) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        updateHeadPanKouData();
        if (mMenuPanel != null) {
            // Resets the menu button states without firing their actions.
            mMenuPanel.resetStateWithoutOperating();
        }
    }


    @Override
    protected void onChangeView(int newData) {
        //切换到不支持LineTrade的视图时，退出LineTrade模式
        if (!isViewSupportLineTrade(newData)) {
            setLineTradeMode(false);
        }
        // The base view switch runs only after line trade mode has been left, when the new view
        // does not support it.
        super.onChangeView(newData);
    }

    /**
     * 初始化指标栏、副图开关与右下角菜单
     */
    private void initLandscapeControls() {
        // The code "QQ" selects the indicator set and is also the code passed to the cycle
        // settings page.
        initTrendKlineRGLayout("QQ");

        //设置分时内容View距离底部的margin
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDrawFrameLayout.getLayoutParams();
        // measure(0, 0) uses unspecified specs, so the bottom layout reports its natural height,
        // which becomes the chart frame's bottom margin so the bar does not cover the chart.
        mBottomLayout.measure(0, 0);
        lp.bottomMargin = mBottomLayout.getMeasuredHeight();
        mDrawFrameLayout.setLayoutParams(lp);

        subViewSwitch = (PbThemeImageView) mView.findViewById(R.id.iv_landscape_switch_sub_show);
        // The switch and both chart views start from the stored flag, so they agree when the
        // screen opens.
        boolean sub_show = PbContractDetailUtil.isLandscapeSubViewShow();
        subViewSwitch.setChecked(sub_show);
        showLandSubView(sub_show);

        subViewSwitch.setOnCheckedChangeListener(
                (isChecked, showExg) -> {
                    // The new checked state is ignored; the stored flag is read and inverted. For
                    // example, a stored true hides the sub-views and then calls
                    // closeLandscapeSubView, so the next toggle reads false.
                    boolean subShow = PbContractDetailUtil.isLandscapeSubViewShow();
                    showLandSubView(!subShow);
                    if (!subShow) {
                        PbContractDetailUtil.openLandscapeSubView();
                    } else {
                        PbContractDetailUtil.closeLandscapeSubView();
                    }
                });

        mMenuPanel = (PbHqLandBottomRightMenuPanel) mView.findViewById(R.id.pb_hq_detail_bottom_right_menu);
        setBottomBtnVisibility();
    }


    protected void setBottomBtnVisibility() {
        // The three flags come from the base class checks for cloud trade, quick trade and draw
        // line.
        setBottomMenuPanel(isNeedShowCloudTrade(), isNeedShowQuickTrade(), isNeedShowDrawLine());
    }

    public void setBottomMenuPanel(boolean showBuySell,boolean showQuickTrade,boolean showDrawLine) {
        if (mMenuPanel == null) {
            return;
        }
        // Routes the menu buttons: delete line trade, line trade on or off, quick trade on or off,
        // and draw line on or off.
        mMenuPanel.setShowBtn(new PbHqLandBottomRightMenuPanel.OnItemClickListener() {
            @Override
            public void onDeleteLineTradeBtnClick() {
                deleteLineTrade();
            }

            @Override
            public void onLinTradeBtnClick(boolean open) {
                setLineTradeOpen(open);
            }

            @Override
            public void onQuickTradeBtnClick(boolean open) {
                onQuickTradeClick(open);
            }

            @Override
            public void onDrawLineBtnClick(boolean open) {
                onDrawLineClick(open);

            }
        }, showBuySell, showQuickTrade,showDrawLine);
    }

    @Override
    protected void onQueryLineTradeOverForBottomBtn(boolean hide) {
        super.onQueryLineTradeOverForBottomBtn(hide);
        // After the base class handles the line trade query result, the menu buttons are reset to
        // match.
        if (mMenuPanel != null) {
            mMenuPanel.resetStateWithoutOperating();
        }
    }

    private void showLandSubView(boolean show) {
        if (mTrendLineView != null) {
            mTrendLineView.resetSubViewShowOfLand(show);
        }
        if (null != mKLineView) {
            mKLineView.resetLandSubViewShow(show);
        }
    }

    //开关LineTrade
    private void setLineTradeOpen(boolean open) {
      // Opening goes through onLineTradeClick, the same path as the bottom line button; closing
      // calls closeLineTrade.
      if (open) {
            onLineTradeClick();
        } else {
            closeLineTrade();
        }
    }

    @Override
    protected void gotoLineTradeState() {
        super.gotoLineTradeState();
        // The base class changes the state first; the menu buttons and frame layout are then
        // adjusted for it.
        updateLineTradeLayout(true);
    }

    @Override
    protected void exitLineTradeState() {
        super.exitLineTradeState();
        updateLineTradeLayout(false);
    }

    private void updateLineTradeLayout(boolean enterLineTrade) {
        if (mMenuPanel != null) {
            mMenuPanel.updateBtnForLineTrade(enterLineTrade,mLineTradeWindow);
        }
        // Adjusts the draw frame's layout params against the line trade window and the bottom bar.
        PbHqDetailViewTools.getInstance().adjustLayoutParamsForLineTrade(mDrawFrameLayout, mLineTradeWindow, mBottomLayout);
    }

    //快速买卖
    @Override
    int quickTradeViewId() {
        // View id the base class uses for the quick trade window.
        return R.id.ind_detail_qhxh_bottom_quick_trade_window;
    }

    //LineTrade
    @Override
    int lineTradeViewId(){
        // View id the base class uses for the line trade layout.
        return R.id.ind_detail_qhxh_bottom_linetrade_relayout;
    }


    @Override
    public void onClick(View v) {
        // Dispatches the bottom bar buttons by view id; any other id is ignored.
        int viewId = v.getId();
        if (viewId == R.id.btn_detail_bottom_alert) {// 预警
            onAlertClick();
        } else if (viewId == R.id.btn_detail_bottom_line) {// LineTrade
            onLineTradeClick();
        } else if (viewId == R.id.btn_detail_bottom_condition) {// 条件单
            onConditionClick();
        } else if (viewId == R.id.btn_detail_bottom_quick_trade) {// 快速买卖
            onQuickTradeClick(true);
        }
    }

    @Override
    protected boolean isContractChangeable() {
        return super.isContractChangeable();
    }

    // 快速买卖
    @Override
    protected void updateUiForQuickTradeClick(boolean open) {
        super.updateUiForQuickTradeClick(open);

        if (mMenuPanel != null) {
            mMenuPanel.updateBtnForQuickTrade(open);
        }
        // Adjusts the draw frame's layout params against the quick trade window and the bottom bar
        // after the button state changes.
        PbHqDetailViewTools.getInstance().adjustLayoutParamsForQuickTrade(mDrawFrameLayout, mPbQuickTradePopWindow, mBottomLayout);
    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeList, int reservId, int topic, int submode, JSONObject data) {
        super.onHQQuotationPushResult(codeList, reservId, topic, submode, data);
    }

    @Override
    protected void updateUiForDrawLineClick(boolean open) {
        if (mMenuPanel != null) {
            mMenuPanel.updateBtnForDrawLine(open);
        }
        // While drawing lines, the contract list switcher is closed and hidden; on exit it is
        // shown again if there is no activity or the activity supports a contract list.
        if (open) {
            mHeadPanel.setListSwitcherOpen(false);
            mHeadPanel.setListSwitcherVisible(false);
        } else {
            mHeadPanel.setListSwitcherVisible(mDetailActivity == null || mDetailActivity.bSupportContractList());
        }
        // The base handling runs after the local menu and header updates.
        super.updateUiForDrawLineClick(open);
    }


    /**
     * 初始化走势图与K线图的View
     */
    @Override
    protected void initTrendKlineRGLayout(String code) {
        mTrendKLineRGLayout = (PbHqIndicatorLayout) mView.findViewById(R.id.pb_hq_detail_kline_trend_indicator);
        // The settings popup opens the cycle settings page for the same code.
        mTrendKLineRGLayout.setShowPopSetting(true, ()-> openCycleSettingPage(code));
        mTrendKLineRGLayout.setDataByType(code, 1001);
        mTrendKLineRGLayout.setOnCheckedChangeListener(index -> onTrendKLineTabChecked(index));
        // Selects the default tab after the listener is set.
        setHqIndicatorDefaultChecked();
    }

    private void openCycleSettingPage(String code) {

        // Started for a result with the detail activity's GO_CYCLE_SETTING request code.
        PbQhCycleSettingActivity.startActForResult(mActivity, code, PbMarketDetailActivity.GO_CYCLE_SETTING);
    }

    private void onTrendKLineTabChecked(int checkedId) {
        // The tab index is used as the new view type, so the line-trade check in onChangeView
        // applies to tab switches.
        onChangeView(checkedId);
    }

    @Override
    boolean isPortraitMode() {
        // Always false, so the trend frame and the other mode checks take the landscape path.
        return false;
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeList, int flag) {

    }

    @Override
    protected int getFragmentPagerId() {
        return 801204;
    }
}
