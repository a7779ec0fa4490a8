/*
 * Landscape quote-detail screen for precious-metal contracts. On init and on each record update it
 * sorts the current record into spot, deferred or metal, and the header shows stock mode unless
 * the type is deferred. Layout setup raises the chart container by the measured bottom bar height.
 * A toggle shows or hides chart sub-views, with the state kept in PbContractDetailUtil and applied
 * again when trend or K-line views are created later. Header callbacks open the contract list or
 * switch orientation, and the bottom-right menu acts only on draw-line.
 */
package com.galrero.pbmobile.stockdetail;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailQhxhLanHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqLandBottomRightMenuPanel;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.tools.PbDataTools;

public class PbGuiJinShuLandDetailFragment extends PbHQDetailComFragment implements ReferenceHandlerInterface {
    private PbThemeImageView switchSubShowView;

    public static final int VIEW_XIANHUO = 0;   //现货
    public static final int VIEW_YANQI = 1;     //延期
    public static final int VIEW_METAL = 2;     //金属

    /**
     * Starts as VIEW_XIANHUO; when no branch of determinePage matches, the previous value is kept.
     */
    public int mCurrentPage = VIEW_XIANHUO; //当前页

    private PbHqDetailQhxhLanHeadPanKou headPanKou;
    private PbHqLandBottomRightMenuPanel bottomRightMenu;

    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        super.updateStockData(stockRecord);
        determinePage();
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_qihuo_landscape;
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();

        createHeadPanKou();
        initFlipperLayout();
        initBottomLayout();
        initConnectStateView();
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        Bundle bundle = getArguments();
        parseBundle(bundle);

        determinePage();
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        updateHeadPanKouData();
        if (bottomRightMenu != null) {
            bottomRightMenu.resetStateWithoutOperating();
        }
    }

    private void updateHeadPanKouData() {
        if (headPanKou != null) {
            headPanKou.setData(mDataManager.getPbOptionRecord(), null, null);
            // Stock mode is off only for the deferred page (VIEW_YANQI).
            headPanKou.setStockMode(mCurrentPage != VIEW_YANQI);
        }
    }

    private void createHeadPanKou() {
        headPanKou = (PbHqDetailQhxhLanHeadPanKou) mView.findViewById(R.id.pb_hq_detail_landscape_title);
        headPanKou.setOnCallBackListener(new PbHqDetailHeadPanKou.OnCallBackListener() {
            @Override
            public void openListCallBack(boolean open) {
                if (mDetailActivity != null) {
                    mDetailActivity.showOrDismissContractListView(open);//打开显示左边合约栏
                }
            }

            @Override
            public void switchPortraitCallBack() {
                switchOrientation();//切换竖屏
            }
        });


        // The list switcher is shown only if the activity supports a contract list, and its open
        // state is copied only in that case.
        if (mDetailActivity != null) {
            headPanKou.setListSwitcherVisible(mDetailActivity.bSupportContractList());
            if (headPanKou.getListSwitcherVisible()) {//支持合约列表
                headPanKou.setListSwitcherOpen(mDetailActivity.bShowContractListView());//设置默认显示状态
            }
        }
    }

    @Override
    public void switchOrientation() {
        if (headPanKou != null) {
            // The header's list switcher is closed before the base class changes orientation.
            headPanKou.setListSwitcherOpen(false);
        }
        super.switchOrientation();
    }

    public void determinePage() {
        // Without a record the current page type is left unchanged.
        if (mDataManager == null || mDataManager.getPbOptionRecord() == null) {
            return;
        }
        PbStockRecord contractInfo = mDataManager.getPbOptionRecord();
        short marketID = contractInfo.MarketID;
        short groupFlag = contractInfo.GroupFlag;
        // Branch order matters: a record that passes isStockSHGoldXH is spot even if isStockGJSXH
        // also holds, and the third test repeats that exclusion.
        if (PbDataTools.isStockSHGoldXH(marketID, groupFlag)) {
            mCurrentPage = VIEW_XIANHUO;
        } else if (PbDataTools.isStockSHGoldTD(marketID, groupFlag)) {
            mCurrentPage = VIEW_YANQI;
        } else if (PbDataTools.isStockGJSXH(marketID, groupFlag) &&
                !PbDataTools.isStockSHGoldXH(marketID, groupFlag)) {
            mCurrentPage = VIEW_METAL;
        }
    }

    private void initConnectStateView() {
        mConnectStateLayout = (RelativeLayout) mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView.findViewById(R.id.tv_hq_connect_state);
    }

    private void initFlipperLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_hq_detail_landscape_qhxh_framelayout);
        // Unlike the portrait layout, the chart container here is also long-clickable.
        mDrawFrameLayout.setLongClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mDrawFrameLayout.setClickable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    protected void createTrendViewIfNull() {
        super.createTrendViewIfNull();
        // Views created after the toggle was used pick up the stored sub-view state here, because
        // showLandSubView only reaches views that already exist.
        if (mTrendLineView != null) {
            mTrendLineView.resetSubViewShowOfLand(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected void createKlineViewIfNull(int viewType) {
        super.createKlineViewIfNull(viewType);
        if (mKLineView != null) {
            mKLineView.resetLandSubViewShow(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    /**
     * 初始化底部状态栏
     */
    protected void initBottomLayout() {
        initTrendKlineRGLayout("GJS");

        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDrawFrameLayout.getLayoutParams();

        // Both specs are 0 (UNSPECIFIED), so the bar reports its natural height; for example, a 48
        // px bar gives a 48 px bottom margin for the chart container.
        mBottomLayout.measure(0, 0);
        lp.bottomMargin = mBottomLayout.getMeasuredHeight();
        mDrawFrameLayout.setLayoutParams(lp);

        switchSubShowView = (PbThemeImageView) mView.findViewById(R.id.iv_landscape_switch_sub_show);
        boolean isShowing = PbContractDetailUtil.isLandscapeSubViewShow();
        switchSubShowView.setChecked(isShowing);
        showLandSubView(isShowing);
        // The handler ignores its arguments and flips the stored state itself.
        switchSubShowView.setOnCheckedChangeListener((fromUser, isChecked) -> onSubViewSwitchChanged(fromUser, isChecked));

        // 右下角菜单
        bottomRightMenu = (PbHqLandBottomRightMenuPanel) mView.findViewById(R.id.pb_hq_detail_bottom_right_menu);
        // Only the draw-line callback acts; the quick-trade, line-trade and delete-line callbacks
        // are empty.
        bottomRightMenu.setShowBtn(new PbHqLandBottomRightMenuPanel.OnItemClickListener() {
            @Override
            public void onQuickTradeBtnClick(boolean isCheck) {

            }

            @Override
            public void onDrawLineBtnClick(boolean isCheck) {
                onDrawLineClick(isCheck);
            }

            @Override
            public void onLinTradeBtnClick(boolean isCheck) {

            }

            @Override
            public void onDeleteLineTradeBtnClick() {

            }
        }, false, false, isNeedShowDrawLine());
    }

    /**
     * Reads the stored state, applies its inverse to the views, then stores that inverse; for
     * example, stored true hides the sub-views and closes the stored state.
     */
    private void onSubViewSwitchChanged(final boolean fromUser, final boolean isChecked) {
        boolean isShowing = PbContractDetailUtil.isLandscapeSubViewShow();
        showLandSubView(!isShowing);
        if (isShowing == false) {
            PbContractDetailUtil.openLandscapeSubView();
        } else {
            PbContractDetailUtil.closeLandscapeSubView();
        }
    }

    /**
     * 设置横屏分时和K线副图的显示状态
     */
    private void showLandSubView(boolean isShow) {
        if (mTrendLineView != null) {
            mTrendLineView.resetSubViewShowOfLand(isShow);
        }
        if (mKLineView != null) {
            mKLineView.resetLandSubViewShow(isShow);
        }
    }

    @Override
    protected void resetMingXiViewsData() {
        // Refreshes trade detail and the order-book panel after the base reset.
        super.resetMingXiViewsData();
        refreshMingXi();
        refreshPanKou();
    }

    @Override
    boolean isPortraitMode() {
        return false;
    }

    @Override
    protected int getFragmentPagerId() {
        return 801503;
    }
}
