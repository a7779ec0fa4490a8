/*
 * Builds the landscape quote-detail screen on top of PbHQDetailComFragment. Setup runs in two
 * steps: initFragmentData parses the bundle arguments, then initFragmentView wires the title
 * panel, the chart frame, the connection-state views and the trend/K-line area, in that order.
 * setFragmentData then refreshes the title panel from the data manager's option record. Whether
 * sub charts are shown is a setting kept through PbContractDetailUtil; it is applied to chart
 * views that already exist and reapplied whenever a chart view is created later. Most data
 * callbacks defer to the base class, but several are overridden to do nothing.
 */
package com.galrero.pbmobile.stockdetail;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailQhxhLanHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqdetail.PbHqLandBottomRightMenuPanel;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbWaiPanLandDetailFragment extends PbHQDetailComFragment {
    private static final String TAG = "PbWaiPanDetailLFragment";

    private PbHqDetailQhxhLanHeadPanKou landscapeTitlePanel;
    private PbThemeImageView landscapeSubViewSwitch;
    private PbHqLandBottomRightMenuPanel bottomRightMenuPanel;

    @Override
    protected int getFragmentPagerId() {
        return 801703;
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_qihuo_landscape;
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        // The arguments are parsed only after the base class has set up its own data.
        parseBundle(getArguments());
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        initLandscapeTitlePanel();
        // initDrawFrameLayout must run before initTrendKlineView, because initTrendKlineView reads
        // mDrawFrameLayout's layout params and would hit a null reference otherwise.
        initDrawFrameLayout();
        initConnectStateView();
        initTrendKlineView();
    }

    //连接状态
    private void initConnectStateView() {
        mConnectStateLayout = mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView.findViewById(R.id.tv_hq_connect_state);
    }

    //走势 K 线
    private void initTrendKlineView() {
        initLineTradeWindow();
        initTrendKlineRGLayout();
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) mDrawFrameLayout.getLayoutParams();
        // measure(0,0) passes unspecified specs, so the bottom bar reports its natural height
        // before layout. That height becomes the chart frame's bottom margin, which keeps the
        // charts from sitting under the bar.
        mBottomLayout.measure(0,0);
        rlParams.bottomMargin = mBottomLayout.getMeasuredHeight();
        mDrawFrameLayout.setLayoutParams(rlParams);
        landscapeSubViewSwitch = mView.findViewById(R.id.iv_landscape_switch_sub_show);
        boolean bLandscapeSubViewShow = PbContractDetailUtil.isLandscapeSubViewShow();
        landscapeSubViewSwitch.setChecked(bLandscapeSubViewShow);
        // The chart views may still be null here, in which case showLandSubView skips them;
        // createTrendViewIfNull and createKlineViewIfNull reapply the stored setting when the
        // views are built.
        showLandSubView(bLandscapeSubViewShow);
        landscapeSubViewSwitch.setOnCheckedChangeListener((isChecked, fromUser) -> onSubViewSwitchChanged(isChecked, fromUser));
        bottomRightMenuPanel = mView.findViewById(R.id.pb_hq_detail_bottom_right_menu);
        boolean bShowDrawLine = isNeedShowDrawLine();
        // Only the draw-line button does anything; the line-trade, quick-trade and delete
        // callbacks are empty.
        bottomRightMenuPanel.setShowBtn(new PbHqLandBottomRightMenuPanel.OnItemClickListener() {
            @Override
            public void onLinTradeBtnClick(boolean isShow) {

            }

            @Override
            public void onQuickTradeBtnClick(boolean isShow) {

            }

            @Override
            public void onDrawLineBtnClick(boolean isShow) {
                onDrawLineClick(isShow);
            }

            @Override
            public void onDeleteLineTradeBtnClick() {

            }
        },false,false,bShowDrawLine);
    }

    // Toggles the stored landscape sub view state, ignoring the listener's arguments
    private void onSubViewSwitchChanged(boolean isChecked, boolean fromUser) {
        // The new state comes from inverting the stored setting, not from isChecked. For example,
        // stored true gives bShow false: both charts hide their sub views and
        // closeLandscapeSubView stores the closed state.
        boolean bLandscapeSubViewShow = PbContractDetailUtil.isLandscapeSubViewShow();
        boolean bShow = !bLandscapeSubViewShow;
        showLandSubView(bShow);
        if(bShow) {
            PbContractDetailUtil.openLandscapeSubView();
        }else{
            PbContractDetailUtil.closeLandscapeSubView();
        }
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // The base class refresh always runs first. The title panel and menu are updated only when
        // the data manager, its option record and the activity are all present.
        if(mDataManager==null || mDataManager.getPbOptionRecord()==null || mActivity==null){
            return;
        }
        refreshTitlePanelData();
        if(bottomRightMenuPanel!=null) {
            // The menu panel is reset each time fragment data is set.
            bottomRightMenuPanel.resetStateWithoutOperating();
        }
    }

    /**
     * While the title panel's list is open, returns four ints: 0, 0, 140 dp in pixels (about 420
     * at density 3.0) and the full screen height. Returns null when the list is closed or the
     * panel is missing.
     */
    public int[] getDisableVerticalChangeRect(){
        if (null != landscapeTitlePanel && landscapeTitlePanel.isOpenList()){
            int[] rect = new int[4];
            rect[0] = 0;
            rect[1] = 0;
            rect[2] = PbViewTools.dip2px(PbGlobalData.getInstance().getContext(),140.0F);
            rect[3] = PbViewTools.getScreenSize(PbGlobalData.getInstance().getContext()).heightPixels;
            return rect;
        }
        return null;
    }

    private void refreshTitlePanelData() {
        if(landscapeTitlePanel!=null && mDataManager!=null) {
            // Only the option record is passed; the other two arguments are null.
            landscapeTitlePanel.setData(mDataManager.getPbOptionRecord(), null, null);
        }
    }

    private void initLandscapeTitlePanel() {
        landscapeTitlePanel = mView.findViewById(R.id.pb_hq_detail_landscape_title);
        // The panel's callbacks forward the list open state to the detail activity and route a
        // portrait request through switchOrientation.
        landscapeTitlePanel.setOnCallBackListener(new PbHqDetailHeadPanKou.OnCallBackListener() {
            @Override
            public void openListCallBack(boolean isOpen) {
                if (mDetailActivity != null) {
                    mDetailActivity.showOrDismissContractListView(isOpen);
                }
            }

            @Override
            public void switchPortraitCallBack() {
                switchOrientation();
            }
        });
        if (mDetailActivity != null) {
            // The list switcher is shown only if the activity supports a contract list, and its
            // open state is synced only when it is visible.
            landscapeTitlePanel.setListSwitcherVisible(mDetailActivity.bSupportContractList());
            if (landscapeTitlePanel.getListSwitcherVisible()) {
                landscapeTitlePanel.setListSwitcherOpen(mDetailActivity.bShowContractListView());
            }
        }
    }


    @Override
    public void switchOrientation(){
        if (landscapeTitlePanel != null){
            // The list switcher is closed before the base class changes orientation, so the panel
            // does not remain open.
            landscapeTitlePanel.setListSwitcherOpen(false);
        }
        super.switchOrientation();
    }

    private void showLandSubView(boolean isShow) {
        // Both chart views are created lazily, so either may still be null.
        if(mTrendLineView!=null) {
            mTrendLineView.resetSubViewShowOfLand(isShow);
        }
        if(mKLineView!=null) {
            mKLineView.resetLandSubViewShow(isShow);
        }
    }

    private void initDrawFrameLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_hq_detail_landscape_qhxh_framelayout);
        // Making the frame long-clickable, focusable and clickable lets it receive touch and
        // long-press events.
        mDrawFrameLayout.setLongClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mDrawFrameLayout.setClickable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    protected void initTrendKlineRGLayout() {
        mTrendKLineRGLayout = (PbHqIndicatorLayout) mView.findViewById(R.id.pb_hq_detail_kline_trend_indicator);
        // The settings popup opens the cycle settings screen with the same "WP" key used by the
        // cycle manager below.
        mTrendKLineRGLayout.setShowPopSetting(true, () -> openCycleSetting());
        mTrendKLineRGLayout.setData(mActivity, new PbHqIndicatorData() {
            // The cycle manager keyed "WP" supplies the names and type codes for both the common
            // and the extra cycle tabs.
            private PbCycleManager cycleManager = new PbCycleManager("WP");

            @Override
            public ArrayList<String> initCommonTypeNames() {
                return cycleManager.getCommonCycleStrings();
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                return cycleManager.getCommonCycleTypes();
            }

            @Override
            public ArrayList<Integer> initMoreTypes() {
                return cycleManager.getMoreCycleTypes();
            }

            @Override
            public ArrayList<String> initMoreTypeNames() {
                return cycleManager.getMoreCycleStrings();
            }
        });
        // Each tab change passes the checked id to onChangeView.
        mTrendKLineRGLayout.setOnCheckedChangeListener(checkedId -> onTrendKLineTabChecked(checkedId));
        setHqIndicatorDefaultChecked();
    }

    private void openCycleSetting() {
        // The settings screen is opened for a result, using
        // PbMarketDetailActivity.GO_CYCLE_SETTING as the request code.
        PbQhCycleSettingActivity.startActForResult(mActivity, "WP", PbMarketDetailActivity.GO_CYCLE_SETTING);
    }

    private void onTrendKLineTabChecked(int checkedId) {
        onChangeView(checkedId);
    }

    @Override
    protected void createTrendViewIfNull() {
        super.createTrendViewIfNull();
        if(mTrendLineView!=null) {
            // A newly created trend view gets the five-level style and the stored sub-view
            // setting, so views built after a toggle still match it.
            setWuDangStockStyle(true);
            mTrendLineView.resetSubViewShowOfLand(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected void createKlineViewIfNull(int klineType) {
        super.createKlineViewIfNull(klineType);
        if(mKLineView!=null) {
            // Same handling as the trend view, applied to a newly created K-line view.
            setWuDangStockStyle(true);
            mKLineView.resetLandSubViewShow(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected boolean hasWudang() {
        // Reads the option record's MarketID without a null check, so the data manager and its
        // record must already exist. Global-index markets report no five-level book.
        return !PbDataTools.isGlobalIndex(mDataManager.getPbOptionRecord().MarketID);
    }

    boolean isSupported() {
        // Always reports unsupported.
        return false;
    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codes, int reservId, int topic, int submode, JSONObject data) {
        // Pure pass-through to the base handler.
        super.onHQQuotationPushResult(codes, reservId, topic, submode, data);
    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> codes, int reservId) {
        super.onHQTrendDataResult(codes, reservId);
    }

    /**
     * Does nothing, so the base handling for this callback is not run.
     */
    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codes, int reqNo) {
    }

    @Override
    public void onDataCurStatus(int moduleId, int reqNo, int functionNo, long errorCode, int status, JSONObject jData) {
    }

    @Override
    public void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data) {
        super.onHQDataPush(hOwner, reservId, topic, submode, data);
    }

    @Override
    public void onDataPush(int moduleId, int reqNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
        super.onDataPush(moduleId, reqNo, functionNo, errorCode, reservId, jData);
    }

    @Override
    public void onDataAllReturn(int moduleId, int reqNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
        super.onDataAllReturn(moduleId, reqNo, functionNo, errorCode, reservId, jData);
    }

    @Override
    public void onOtherMessage(int msgWhat, Bundle bundle) {
    }

    @Override
    public void updateStockData(PbStockRecord record) {
        super.updateStockData(record);
        // Subscribers are notified only after the base class has applied the new record.
        notifyStockChange();
    }

    @Override
    boolean isPortraitMode() {
        // Always reports landscape mode.
        return false;
    }
}
