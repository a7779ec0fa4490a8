/*
 * Shows the portrait detail screen for an index: a header quote panel, a trend/K-line area, a
 * bottom button bar and a bottom-sheet "more" dialog. The dialog holds a two-tab indicator for
 * view types 3 and 4 (领涨/领跌). Choosing a tab creates lzView inside the dialog's flipper on first
 * use and asks the data manager for that list. A reply is posted to mHandler, matched by request
 * number, stored and subscribed, then drawn in lzView. Later quote pushes reach lzView only while
 * type 3 or 4 is selected, and contract switching is refused while the header panel reports the
 * dialog as shown.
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
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbNLZView;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderGP;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.customui.push.PbPushDataInput;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minidev.json.JSONObject;

/**
 * 指数详情(竖屏)
 */
public class PbZhiShuPortDetailFragment extends PbHQDetailComFragment implements PbOnDrawerListener {

    private static final String TAG = "PbGeGuDetailPFragment";

    protected PbHqBottomMenuPanel mBottomMenuPanel;
    protected View mBottomLayout;

    protected String cycleType = "ZS";

    //竖屏更多页资源
    private Dialog moreDialog;
    /**
     * Kept so a theme change can be re-applied to the dialog's content; it stays null until the
     * dialog is first built.
     */
    private ViewGroup moreContainer;
    protected PbHqIndicatorLayout mMingXiRGLayout;
    protected ViewFlipper mFlipperNews;
    /**
     * Null until the first tab change, so the reply, push and theme paths all check it before use.
     */
    private PbNLZView lzView;

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_zhishu_portrait;
    }

    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject data) {
        super.onHQDataAllReturn(moduleId, reservId, hOwner, hRecv, reqNo, functionNo, errorCode, isLastPack, size, data);
        // Posted to mHandler after the base class has handled the reply, so the ranking update and
        // redraw run on that handler's thread.
        mHandler.post(() -> refreshTopRankData(reqNo, data));
    }

    private void refreshTopRankData(int reqNo, JSONObject jsonObject) {
        // Handles only replies whose reqNo matches one of the two stored ranking request codes,
        // and only once lzView exists; other replies are left to the base class.
        if ((reqNo == mDataManager.mReqCodeLinZhang || reqNo == mDataManager.mReqCodeLinDie) && lzView != null) {
            // A reply that arrives after the selection has left the ranking tabs is dropped, e.g.
            // mViewBottomType 1 returns here.
            if (mViewBottomType != 3 && mViewBottomType != 4) {
                return;
            }
            // Stores the ranking first, then subscribes to pushes for its codes, then redraws
            // lzView from the stored list.
            mDataManager.onTopRankDataReturn(jsonObject);
            mDataManager.hqListLZLDSubscribe();
            lzView.updateData(mDataManager.getTopRankDatas());
        }
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // Skips the header refresh when the data manager, its option record or the activity is
        // missing.
        if (mDataManager == null || mDataManager.getPbOptionRecord() == null || mActivity == null) {
            return;
        }

        updateHeadPanKouData();
    }

    private void updateHeadPanKouData() {
        if (mHeadPanKou != null) {
            mHeadPanKou.setData(mDataManager.getPbOptionRecord(), null, mDataManager.getStockBaseInfo());
        }
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        parseBundle(getArguments());
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        // The header panel is looked up first; its more-click listener is what opens the dialog.
        createHeadPanKou();
        initDrawFrameLayout();
        initTrendKlineRGLayout("ZS");
        initBottomMenuPanel();
        initConnectStateView();
    }

    /***
     * 网络状态提示视图
     */
    private void initConnectStateView() {
        mConnectStateLayout = mView.findViewById(R.id.rl_hq_connect_state);//新网络状态视图
        mConnectStateText = mView.findViewById(R.id.tv_hq_connect_state);
    }

    private void createHeadPanKou() {
        mHeadPanKou = (PbHqDetailHeadPanKou) mView.findViewById(R.id.ind_detail_middle_tvs);
        // The listener passes a boolean straight to showMoreDialog, so true shows the sheet and
        // false cancels it.
        mHeadPanKou.setMoreClickListener(this::showMoreDialog);

        showHeadPankou();
    }

    @Override
    protected void goMorePage() {
        showMoreDialog(true);
    }

    private void showMoreDialog(boolean isShow) {
        if (isShow) {
            // The dialog is built only on the first show and reused afterwards.
            if (moreDialog == null) {
                createMoreDialog();
            }
            moreDialog.show();
        } else {
            if (moreDialog != null) {
                // cancel rather than dismiss, so the cancel listener runs and the header panel is
                // told the sheet is closed.
                moreDialog.cancel();
            }
        }
    }

    private void createMoreDialog() {
        if (mActivity == null) {
            return;
        }

        moreDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);//底部弹
        // An outside touch or back press also cancels, which goes through onMoreDialogCancel.
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setCancelable(true);

        Window window = moreDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        View view = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_qihuo_portrait_more, null);
        window.setContentView(view);
        // Full width, with a height of the screen minus the title bar and status bar. For example,
        // 2340 − 144 − 72 = 2124 px, so the sheet stops just below the title bar.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (PbViewTools.getScreenSize(mActivity).heightPixels - mActivity.getResources().getDimension(R.dimen.pb_public_head_height)
                        - SizeUtils.getStatusBarHeight(mActivity)));

        moreContainer = (ViewGroup) view.findViewById(R.id.pb_hq_detail_qhxh_more);
        mFlipperNews = view.findViewById(R.id.pb_qq_xd_flipper);
        View closeButton = view.findViewById(R.id.pb_hq_detail_more_close);
        closeButton.setOnClickListener(this::onMoreCloseClick);

        // These listeners keep the header's show-more flag in step with the dialog, and
        // isContractChangeable reads that flag.
        moreDialog.setOnShowListener(this::onMoreDialogShow);
        moreDialog.setOnCancelListener(this::onMoreDialogCancel);

        // mFlipperNews must be assigned before this, because onChangeLingZhangLingDieView adds lzView to
        // it.
        initMingXiRGLayout(view, R.id.hq_detail_qhxh_news_indicator);
    }

    private void onMoreCloseClick(View view) {
        showMoreDialog(false);
    }

    private void onMoreDialogShow(DialogInterface dialogInterface) {
        if (mHeadPanKou != null)
            mHeadPanKou.notifyShowMore(true);
    }

    private void onMoreDialogCancel(DialogInterface dialogInterface) {
        if (mHeadPanKou != null)
            mHeadPanKou.notifyShowMore(false);
    }

    @Override
    public View getDrawerMenuView(Activity activity) {
        if (mMenuHolder == null) {
            // Built once with the current option record; updateStockData pushes later records into
            // it.
            mMenuHolder = new PbMenuViewHolderGP(activity, mDataManager.getPbOptionRecord());
        }
        return mMenuHolder.getRootView();
    }

    protected void initMingXiRGLayout(View view, int mingxiResId) {
        mMingXiRGLayout = (PbHqIndicatorLayout) view.findViewById(mingxiResId);
        // Names and types are paired by index, so IDS_LingZhang goes with type 3 and IDS_LingDie
        // with type 4.
        mMingXiRGLayout.setData(new PbHqIndicatorData(){
            @Override
            public ArrayList<String> initCommonTypeNames(){
                String[] commonTypeNames = new String[]{PbZhiShuPortDetailFragment.this.getActivity().getString(R.string.IDS_LingZhang),
                        PbZhiShuPortDetailFragment.this.getActivity().getString(R.string.IDS_LingDie)};
                return new ArrayList<String>(Arrays.asList(commonTypeNames));
            }

            @Override
            public ArrayList<Integer> initCommonTypes(){
                // 3: 领涨, 4: 领跌
                Integer[] commonTypes = new Integer[]{3, 4};
                return new ArrayList<Integer>(Arrays.asList(commonTypes));
            }
        });
        // The view types 3 and 4 must match the cases in onChangeLingZhangLingDieView and the checks on
        // mViewBottomType.
        mMingXiRGLayout.setOnCheckedChangeListener(this::onChangeLingZhangLingDieView);
        // Type 3 is both the default tab and the one checked at start.
        mMingXiRGLayout.setDefaultViewType(3);
        mMingXiRGLayout.setCheckedByViewType(3);
    }

    private void initBottomMenuPanel() {
        mBottomLayout = mView.findViewById(R.id.ind_detail_bottom_relayout);

        mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
        // Allows up to five buttons, and at most three are added below.
        mBottomMenuPanel.setMaxBtn(5);
        ArrayList<PbHqBottomBtnData> datas = new ArrayList<>();

        final Resources res = getResources();

        // The draw-line button appears only when the base class allows drawing, and share only
        // when the panel supports it. The self-stock-group button is always added.
        if (isNeedShowDrawLine()) {
            datas.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button", res.getString(R.string.hq_detail_draw_line)));
        }
        datas.add(new PbHqBottomBtnData("pb_hq_self_stock_group", res.getString(R.string.hq_detail_self_stock_group)));
        if (mBottomMenuPanel.supportShare()) {
            datas.add(new PbHqBottomBtnData("pb_hq_qh_share_button", res.getString(R.string.hq_detail_share)));
        }

        mBottomMenuPanel.setData(mActivity, datas);
        mBottomMenuPanel.setBottomCallback(new PbHqBottomMenuPanel.BottomPanelCallback() {
            @Override
            public void onBottomPanelClick(PbHqBottomBtnData data) {
                // Clicks are routed by comparing the button text with the resource strings, so
                // these three strings must stay distinct.
                if (res.getString(R.string.hq_detail_share).equals(data.textStr)) {
                    mBottomMenuPanel.onShareClick(getActivity());
                } else if (data.textStr.equals(res.getString(R.string.hq_detail_draw_line))) {
                    onDrawLineClick(true);
                } else if (data.textStr.equals(res.getString(R.string.hq_detail_self_stock_group))) {
                    onSelfStockGroupClick();
                }
            }
        });

        if (datas.size() > 0) {
            mBottomLayout.setVisibility(View.VISIBLE);
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    private void initDrawFrameLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        // Clickable and focusable so the frame receives touches itself.
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        super.updateStockData(stockRecord);

        if (mMenuHolder != null) {
            mMenuHolder.setStockRecord(mDataManager.getPbOptionRecord());
        }
    }

    @Override
    protected boolean hasWudang() {
        // No five-level order book is shown for an index.
        return false;
    }

    /**
     * Each call reads from mDataManager at that moment, so lzView always sees the latest ranking
     * codes and rows.
     */
    protected PbPushDataInput<PbTopRankData> createLZDataInput() {
        return new PbPushDataInput<PbTopRankData>() {

            @Override
            public List<PbCodeInfo> getContracts() {
                return mDataManager.getTopRankCodes();
            }

            @Override
            public List<PbTopRankData> getListDatas() {
                return mDataManager.getTopRankDatas();
            }
        };
    }

    @Override
    protected void refreshOtherHQQuotationPush(ArrayList<PbCodeInfo> codes) {
        // Pushes are forwarded only while a ranking tab is selected and lzView exists.
        if (mViewBottomType == 3 || mViewBottomType == 4) {
            if (lzView != null) {
                lzView.onContractsPush(codes);
            }
        }
    }

    private void onChangeLingZhangLingDieView(int typeId) {
        // Created once and added to mFlipperNews, which createMoreDialog assigns before this
        // listener is installed.
        if (lzView == null) {
            lzView = new PbNLZView(mActivity, createLZDataInput());
            mFlipperNews.addView(lzView);
        }

        if (mViewBottomType != typeId) {
            mViewBottomType = typeId;
        }

        // Sends the request for the selected list; refreshTopRankData picks up the reply by its
        // request code. Any other type sends nothing.
        switch (mViewBottomType) {
            case 3:
                mDataManager.requestLingZhang();
                break;
            case 4:
                mDataManager.requestLingDie();
                break;
            default:
                break;
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // The dialog's views sit outside the fragment's view tree, so they are themed here
        // separately.
        if(moreContainer != null){
            PbViewTools.traversalViewTheme(moreContainer);
        }
        if(lzView != null){
            // Lets the ranking view re-apply its own colours.
            lzView.onThemeChanged();
        }
    }

    @Override
    protected boolean isContractChangeable() {
        // 显示更多页，不允许切换合约
        if (mHeadPanKou != null && mHeadPanKou.isShowMore())
            return false;

        // When the sheet is not shown, the base class decides.
        return super.isContractChangeable();
    }

    @Override
    int historyTrendViewId() {
        return R.id.ind_detail_qhxh_trend_history;
    }

    @Override
    boolean isPortraitMode() {
        // Fixed to portrait for this fragment.
        return true;
    }

    @Override
    protected int getFragmentPagerId() {
        return 801306;
    }
}
