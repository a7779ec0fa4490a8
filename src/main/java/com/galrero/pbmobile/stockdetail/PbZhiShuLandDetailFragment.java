/*
 * Landscape quote-detail screen for index records. initFragmentView builds the title header, the
 * drawing frame, the trend/K-line tabs tagged "ZS", the bottom layout with its sub-view switch and
 * right-hand menu, and the connection-state views. A stored show/hide setting for the landscape
 * sub-view is read and written through PbContractDetailUtil. It is applied to the trend and K-line
 * views both when they are created and when the switch changes. Title callbacks pass contract-list
 * toggling to the host activity and trigger the orientation switch.
 */
package com.galrero.pbmobile.stockdetail;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailGeGuLanHeadPankou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqLandBottomRightMenuPanel;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;

public class PbZhiShuLandDetailFragment extends PbHQDetailComFragment implements ReferenceHandlerInterface {

    private PbHqLandBottomRightMenuPanel bottomRightMenuPanel;
    private PbThemeImageView subViewSwitch;
    private PbThemeImageView subViewIcon;

    protected PbHqDetailGeGuLanHeadPankou mLandscapeTitle;

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_zhishu_landscape;
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();

        initTitleView();
        // Must run before initBottomLayout, which changes mDrawFrameLayout's layout params.
        initTrendKline();
        initTrendKlineRGLayout("ZS");
        initBottomLayout();
        initConnectLayout();
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();

        Bundle bundle = getArguments();
        parseBundle(bundle);
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        updateHeadPanKouData();
        if (bottomRightMenuPanel != null) {
            // The right-hand menu state is reset each time fragment data is set.
            bottomRightMenuPanel.resetStateWithoutOperating();
        }
    }

    private void updateHeadPanKouData() {
        if(mLandscapeTitle != null) {
            // Unlike the portrait head, the landscape title is also given the stock base info.
            mLandscapeTitle.setData(mDataManager.getPbOptionRecord(), null, mDataManager.getStockBaseInfo());
        }
    }

    protected void initTitleView() {
        mLandscapeTitle = (PbHqDetailGeGuLanHeadPankou) mView.findViewById(R.id.pb_hq_detail_landscape_title);
        mLandscapeTitle.setOnCallBackListener(new PbHqDetailHeadPanKou.OnCallBackListener() {
            @Override
            public void openListCallBack(boolean isShowlist) {
                if (mDetailActivity != null) {
                    mDetailActivity.showOrDismissContractListView(isShowlist);
                }
            }

            @Override
            public void switchPortraitCallBack() {
                // The qualified call reaches this fragment's switchOrientation, which closes the
                // list switcher first.
                PbZhiShuLandDetailFragment.this.switchOrientation();
            }
        });
        if (mDetailActivity != null) {
            mLandscapeTitle.setListSwitcherVisible(mDetailActivity.bSupportContractList());
            // The open state is set only when the switcher is visible, that is when the activity
            // supports a contract list.
            if (mLandscapeTitle.getListSwitcherVisible()) {
                mLandscapeTitle.setListSwitcherOpen(mDetailActivity.bShowContractListView());
            }
        }
        mLandscapeTitle.setIsZhiShu(true);
    }

    @Override
    public void switchOrientation() {
        if(mLandscapeTitle != null) {
            // The list switcher is closed before the superclass switches orientation.
            mLandscapeTitle.setListSwitcherOpen(false);
        }
        super.switchOrientation();
    }

    boolean isPortraitLayout() {
        return false;
    }

    @Override
    protected int getFragmentPagerId() {
        return 801307;
    }

    protected void initConnectLayout() {
        mConnectStateLayout = (RelativeLayout) mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView.findViewById(R.id.tv_hq_connect_state);
    }

    protected void initTrendKline() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_hq_detail_landscape_qhxh_framelayout);//走势的FrameLayout，画图用到
        mDrawFrameLayout.setLongClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mDrawFrameLayout.setClickable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    protected boolean hasWudang() {
        return false;
    }

    @Override
    protected void createTrendViewIfNull() {
        super.createTrendViewIfNull();
        if (mTrendLineView != null) {
            // A trend view created later picks up the stored sub-view setting, because the switch
            // may have changed it since.
            mTrendLineView.resetSubViewShowOfLand(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected void createKlineViewIfNull(int klineType) {
        super.createKlineViewIfNull(klineType);
        if (mKLineView != null) {
            mKLineView.resetLandSubViewShow(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    /**
     * 初始化底部布局
     */
    protected void initBottomLayout() {
        RelativeLayout.LayoutParams fp = (RelativeLayout.LayoutParams) mDrawFrameLayout.getLayoutParams();
        // measure(0, 0) measures with UNSPECIFIED on both axes, giving the bottom layout's natural
        // height. That height becomes the chart's bottom margin so the chart ends above the bottom
        // layout.
        mBottomLayout.measure(0, 0);
        fp.bottomMargin = mBottomLayout.getMeasuredHeight();
        mDrawFrameLayout.setLayoutParams(fp);

        subViewSwitch = (PbThemeImageView) mView.findViewById(R.id.iv_landscape_switch_sub_show);
        boolean isSubViewShow = PbContractDetailUtil.isLandscapeSubViewShow();
        subViewSwitch.setChecked(isSubViewShow);
        // The trend and K-line views may not exist yet; showLandSubView skips null views, and the
        // createXxxIfNull overrides apply the setting later.
        showLandSubView(isSubViewShow);
        subViewSwitch.setOnCheckedChangeListener((state, isChecked) -> onSubViewSwitchChanged(state, isChecked));

        bottomRightMenuPanel = (PbHqLandBottomRightMenuPanel) mView.findViewById(R.id.pb_hq_detail_bottom_right_menu);
        // Only draw-line clicks are acted on; the last argument passes isNeedShowDrawLine() to the
        // panel.
        bottomRightMenuPanel.setShowBtn(new PbHqLandBottomRightMenuPanel.OnItemClickListener() {
            @Override
            public void onDrawLineBtnClick(boolean isChecked) {
                onDrawLineClick(isChecked);
            }

            @Override
            public void onLinTradeBtnClick(boolean isTrade) {
            }

            @Override
            public void onQuickTradeBtnClick(boolean isBuy) {
            }

            @Override
            public void onDeleteLineTradeBtnClick() {
            }
        }, false, false, isNeedShowDrawLine());
    }

    // toggles the stored landscape sub-view setting regardless of the reported check state
    private void onSubViewSwitchChanged(boolean state, boolean isChecked) {
        // Example: if the stored value is true, both views hide their sub-view and the setting is
        // closed; if it is false, they show it and the setting is opened.
        boolean isSubViewShow = PbContractDetailUtil.isLandscapeSubViewShow();
        showLandSubView(!isSubViewShow);
        if (!isSubViewShow) {
            PbContractDetailUtil.openLandscapeSubView();
        } else {
            PbContractDetailUtil.closeLandscapeSubView();
        }
    }

    private void showLandSubView(boolean isSubViewShow) {
        if (mTrendLineView != null) {
            mTrendLineView.resetSubViewShowOfLand(isSubViewShow);
        }
        if (mKLineView != null) {
            mKLineView.resetLandSubViewShow(isSubViewShow);
        }
    }

    @Override
    boolean isPortraitMode() {
        return false;
    }
}
