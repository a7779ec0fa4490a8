package com.galrero.pbmobile.trade.tradedetailpages;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.customui.PbViewPager;
import com.galrero.pbmobile.customui.PbZSZYAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCountKeyBoard;
import com.galrero.pbmobile.settings.PbTradeBottomTagUtils;
import com.galrero.pbmobile.settings.broadcast.PbBroadcast;
import com.galrero.pbmobile.trade.PbQHKJFSManager;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.adapter.PbQhContactNameSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.PbTradeOrderPagerAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.FutureExpandingLayoutManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhNewCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbSearchManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 商品报单界面
 */
public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder> implements View.OnClickListener,
        IExpandingListLayout, PbOnThemeChangedListener {
    /**
     * Marks both pendingPosition and savedPageIndex as "nothing recorded". onPageSelected treats
     * -1 the same as the idle state.
     */
    private static final int NO_INITIALIZATION = -1;

    private WeakReference<Context> contextRef;
    private PbQhContactNameSearchAdapter contactNameSearchAdapter;

    private LinkedList<Object> mItems;
    private ArrayList<PbTradeBottomTagUtils.BottomTag> bottomTags;
    private PbTradeOrderPagerAdapter pagerAdapter;
    private PbViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    private boolean directBack;
    private PbZSZYAlertDialog zszyAlertDialog;
    private Dialog circleProgressDialog;
    private FutureExpandingLayoutManager expandLayoutManager;

    private boolean fromHqDetail;
    //数量键盘
    private PbTradeOrderCountKeyBoard countKeyBoard;
    //价格键盘
    private PbTradeOrderCodePriceKeyBoard codePriceKeyBoard;
    //字母键盘
    private PbNewQHStockZMKeyBoard zmKeyBoard;
    //持仓
    private PbQhNewCCView ccView;
    private Dialog confirmDialog;
    private RotateAnimation rotateAnimation;
    private int currentPage = -1;
    public int mViewDefaultSwitcherIndex = -1;

    private boolean hqFlag = false;

    private TradeOrderManager tradeOrderManager;
    public boolean isDirectBack() {
        return directBack;
    }

    private boolean initializing = false;

    // 记录pendingPosition和滑动状态，防止重复响应
    private int pendingPosition = -1;
    /**
     * Despite its name, this stores the value passed to onPageScrollStateChanged, or -1 after a
     * change has been handled.
     */
    private int savedPageIndex = -1;

    // 底部tab调整的广播接收器
    BroadcastReceiver receiver;
    UpdateDRWTRunnable updateDRWTRunnable;

    boolean isRequesting = false;
    boolean isQuerying = false;
    boolean isUpdating = false;
    int requestCount = 0;

    // 市价列表选择监听：空内容时恢复默认委托价格模式
    private AdapterView.OnItemClickListener sjPriceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String kjbjContent = tradeOrderManager.getMCurrentKJBJContent(position);
            updateSellWTPriceMode(-1);
            // An empty quick-price entry restores the saved default order mode, with 0 when none
            // is stored. That mode is used as an index into sKjbjTypesSH, so the stored value must
            // be a valid index.
            if (kjbjContent.isEmpty()) {
                tradeOrderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance()
                        .getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
                tradeOrderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance()
                        .getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
                tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode],
                        viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
            } else {
                tradeOrderManager.setPriceEditContent(kjbjContent, viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                // mSJPrice is updated only for a non-empty entry. On the default path it keeps its
                // old value.
                tradeOrderManager.mSJPrice = kjbjContent;
            }
            // The list selection is recorded on both paths before the keyboard is dismissed.
            codePriceKeyBoard.setSJListAdapterSelectIndex(position);
            viewHolder.updateOrderPriceBtn(false);
            codePriceKeyBoard.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard is given a weak reference, so it does not hold the activity strongly.
        contextRef = new WeakReference<Context>(mActivity);
        Bundle data = getArguments();
        if (data != null) {
            PbCodeInfo selectedCode = new PbCodeInfo();
            selectedCode.MarketID = data.getShort("STOCK_MARKET");
            selectedCode.ContractID = data.getString("STOCK_CODE");
            // Bundle getters return 0 and null for absent keys, so the current option is set even
            // when no contract was passed.
            PbGlobalData.getInstance().setCurrentOption(selectedCode);
            int openingPageId = data.getInt("PageId");

            switch (openingPageId) {
                case 902303:
                    mViewDefaultSwitcherIndex = 3;
                    break;
                case 902302:
                    mViewDefaultSwitcherIndex = 2;
                    break;
                case 902305:
                    mViewDefaultSwitcherIndex = 0;
                    break;
                case 802301: {
                    // 默认显示底部第一个tab
                    ArrayList<PbTradeBottomTagUtils.BottomTag> tags = PbTradeBottomTagUtils.getTradeBottoms();
                    if (tags != null && tags.size() > 0) {
                        // For this entry the default index is the first tag's tag value, not its
                        // position.
                        mViewDefaultSwitcherIndex = tags.get(0).tag;
                    }
                    // 带合约进入时，若开启了自动切换则显示tag为6的页
                    if (selectedCode.MarketID != 0 && !TextUtils.isEmpty(selectedCode.ContractID)) {
                        if (PbSettingDataManager.isQhTradeTabAuto()) {
                            mViewDefaultSwitcherIndex = 6;
                        }
                        fromHqDetail = true;
                    }
                    // Falls back to 0 when there are no bottom tags and no auto switch applied.
                    // Page ids not listed in the switch leave the index at -1.
                    if (mViewDefaultSwitcherIndex < 0) {
                        mViewDefaultSwitcherIndex = 0;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // A failure to start the search list is only logged. Creation continues regardless.
        try {
            PbSearchManager.getInstance().initSearchListAsync();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The manager is created here because initView already reads tradeOrderManager.mKMSL and
        // its search lists.
        tradeOrderManager = new TradeOrderManager(getOwner(), getReceiver(),getWorkerThread());
        tradeOrderManager.setHandler((TradeDetailHandler) mBaseHandler);

    }

    @Override
    public View initView() {
        View view = (View) super.initView();
        PbLog.d("PbQuickTrade", " init view in PbNewTradeOrderFragment");

        viewHolder.getContractName().setFocusable(true);
        viewHolder.getContractName().setFocusableInTouchMode(true);
        viewHolder.getContractName().requestFocus();


        // 设置合约输入框的输入监听
        viewHolder.addOnOptionChooseTextChangeListener(new OptionTextWatcher(viewHolder.getContractName()));
        // 设置搜索面板的结果选择监听
        viewHolder.getSearchResultList().setOnItemClickListener(this::onSearchItemClick);

        bindPriceAndAmountInput();
        viewHolder.delayedInit();
        viewHolder.getAddAmountBtn().setOnClickListener(this);
        viewHolder.getReduceAmountBtn().setOnClickListener(this);
        viewHolder.getAddPriceBtn().setOnClickListener(this);
        viewHolder.getReducePriceBtn().setOnClickListener(this);
        viewHolder.getBuyBtn().setOnClickListener(this);
        viewHolder.getSellBtn().setOnClickListener(this);
        viewHolder.getCloseBtn().setOnClickListener(this);
        viewHolder.getCloseBtnExt().setOnClickListener(this);

        viewHolder.setOrderBtnEnable(false);
        viewHolder.setPriceAddAndMinusBtnEnable(false);
        viewHolder.setAmountAddAndMinusBtnEnable(false);
        viewHolder.getTASTextBtn().setOnClickListener(this);
        viewHolder.initKMSLAmount();
        viewHolder.updateKMSLView(tradeOrderManager.mKMSL);
        viewHolder.setInitPriceAndVolume(codePriceKeyBoard);
        // The letter keyboard is built once and reused when the view is recreated.
        if (zmKeyBoard == null) {
            zmKeyBoard = new PbNewQHStockZMKeyBoard(contextRef, keyClickListener, viewHolder.getContractName(), false , R.layout.pb_qh_contract_name_search_zm_keyboard);
        }


        viewHolder.setContractNameOnTouchListener(zmKeyBoard, mActivity);
        // The stock list is filled before the adapter below is built around mSearchStockList.
        tradeOrderManager.initSearchStockList(true);
        viewHolder.initZJConfigData();
        //搜索结果列表
        contactNameSearchAdapter = new PbQhContactNameSearchAdapter(mActivity, tradeOrderManager.mSearchResultList,tradeOrderManager.mSearchStockList,mBaseHandler);
        viewHolder.getSearchResultList().setAdapter(contactNameSearchAdapter);
        viewHolder.setupContractNameHeight();

        viewHolder.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before onBackPressed so back handling can tell this exit apart through
                // isDirectBack.
                directBack = true;
                getActivity().onBackPressed();
            }
        });

        viewHolder.getAccountNameContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PbTradeAccountSwitchActivity.class);
                intent.putExtra("IsFromHQDetail", fromHqDetail);
                startActivity(intent);
            }
        });

        viewHolder.getIvMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = viewHolder.getDrawer();
                // Opens the drawer only if it is not already open.
                if (drawer != null && !drawer.isDrawerOpen(Gravity.END)) {
                    drawer.openDrawer(Gravity.END);
                }
            }
        });

        //刷新转动的动画
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(320);
        rotateAnimation.setFillAfter(true);

        viewHolder.getIvRefresh().setOnClickListener(new View.OnClickListener() {
            // The timestamp lives in this listener instance, so the limit starts over whenever
            // initView installs a new listener.
            long lastRefreshTime = 0;
            @Override
            public void onClick(View v) {
                viewHolder.getIvRefresh().startAnimation(rotateAnimation);
                // The first tap always refreshes. A later tap within 5000 ms of the last accepted
                // refresh shows the dialog and returns without moving the timestamp. Example:
                // refresh at uptime 10000, taps at 13000 (rejected) and 15500 (accepted). The spin
                // animation starts even on rejected taps.
                if (lastRefreshTime == 0) {
                    lastRefreshTime = SystemClock.uptimeMillis();
                }else {
                    if (SystemClock.uptimeMillis() - lastRefreshTime < 5000) {
                        new PbAlertDialog(getActivity()).builder()
                                .setTitle("提示")
                                .setMsg("刷新过于频繁，两次查询需间隔5秒")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .show();
                        return;
                    } else {
                        lastRefreshTime = SystemClock.uptimeMillis();
                    }
                }


                // 刷新数据
                selfUpdate();
                PbSingleToast.makeText(mActivity,"刷新请求已发送", Toast.LENGTH_LONG).show();
            }
        });
        viewHolder.getIvRefresh().setVisibility(View.VISIBLE);

        expandLayoutManager = new FutureExpandingLayoutManager();
        expandLayoutManager.init(view);
        hqFlag = true;

        initNetWorkStateLayout();

        // 注册底部tab调整的广播接收器
        registerBottomDragReceiver();

        // 初始化ViewPager
        initViewPager();
        // The view is fully wired at this point, including the pager listeners.
        initializing = false;
        return view;
    }

    private void onSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectSearchResult(position);
    }

    // 初始化ViewPager的方法，根据底部tab列表创建ViewPager
    private void initViewPager() {
        PbLog.d("BottomView", "initViewPager init");
        viewPager = viewHolder.getViewPager();
        viewPager.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
        pagerAdapter = new PbTradeOrderPagerAdapter(this);
        bottomTags = new ArrayList<>();
        bottomTags.addAll(viewHolder.getBottomTextList());
        mItems = new LinkedList<>();
        // One placeholder object per tag, so the adapter's list has the same size as bottomTags.
        // Pager positions index bottomTags directly.
        for (int i = 0; i < bottomTags.size(); i++) {
            Object object = new Object();
            mItems.add(object);
        }
        pagerAdapter.setViewList(mItems);
        pagerAdapter.setTagList(bottomTags);
        viewPager.setAdapter(pagerAdapter);
        if (mItems.size() > 0) {
            viewPager.setCurrentItem(0);
            // Every page stays alive off screen. With 5 tags the limit is 4, so switching tabs
            // never rebuilds a page.
            viewPager.setOffscreenPageLimit(mItems.size() - 1);
        }

        PbTabLayout tabLayout = viewHolder.getTabLayout();
        tabLayout.removeAllTabs();
        for (int i = 0; i < bottomTags.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.pb_trade_bottom_tag_tab_item);
            View tabView = tab.getCustomView();
            if (tabView != null) {
                TextView tvTitle = tabView.findViewById(R.id.tab_text);
                tvTitle.setText(bottomTags.get(i).name);
                View tabIndicator = tabView.findViewById(R.id.tab_bottom_indicator);
                // 默认选中第一个
                if (i == 0) {
                    tabIndicator.setVisibility(View.VISIBLE);
                    tvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                } else {
                    tabIndicator.setVisibility(View.INVISIBLE);
                    tvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                }
                tabLayout.addTab(tab);
            }
        }

        tabLayout.setOnScrollChangedListener(new PbTabLayout.OnScrollChangedListener() {
            @Override
            public void onScrollToLeftEdge() {
                viewHolder.showArrow(false, true);
            }

            @Override
            public void onScrollToRightEdge() {
                viewHolder.showArrow(true, false);
            }

            @Override
            public void onScrollToMiddle() {
                viewHolder.showArrow(true, true);
            }
        });

        // 设置TabLayout选择监听
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                updateTabIndicator(tab.getCustomView(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabIndicator(tab.getCustomView(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };

        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // 设置ViewPager页面切换监听，当页面切换时更新Tab指示器
        viewPager.clearOnPageChangeListeners();
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PbLog.d("BottomView", "联动：onPageSelected：position=" + position);
                pendingPosition = position;
                // savedPageIndex holds the last scroll state, not a page index. A selection is
                // handled at once only when the pager is idle (SCROLL_STATE_IDLE is 0) or no state
                // has been seen yet (-1). Otherwise the position stays in pendingPosition until
                // the scroll settles.
                if (savedPageIndex == ViewPager.SCROLL_STATE_IDLE || savedPageIndex == -1) {
                    PbTradeBottomTagUtils.BottomTag bottomTag = bottomTags.get(position);
                    onPagerChange(position, bottomTag.tag);
                    pendingPosition = NO_INITIALIZATION;
                    savedPageIndex = NO_INITIALIZATION;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                PbLog.d("BottomView", "onPageScrollStateChanged=" + state);
                savedPageIndex = state;
                // This is the deferred half of onPageSelected. It runs only on idle with a real
                // pending position; -1 means nothing is pending. Both fields go back to -1
                // afterwards, so one swipe calls onPagerChange once and not twice.
                if (state == ViewPager.SCROLL_STATE_IDLE && pendingPosition >= 0 && pendingPosition < bottomTags.size()) {
                    PbTradeBottomTagUtils.BottomTag bottomTag = bottomTags.get(pendingPosition);
                    onPagerChange(pendingPosition, bottomTag.tag);
                    pendingPosition = NO_INITIALIZATION;
                    savedPageIndex = NO_INITIALIZATION;
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Keeps the tab strip following swipes. A tab tap goes the other way through onTabSelected
        // and setCurrentItem, which ends in onPageSelected, so both paths reach onPagerChange.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    // 更新Tab指示器的方法，根据选中状态改变Tab的颜色和指示器显示
    private void updateTabIndicator(View tabView, boolean selected) {
        // A tab without a custom view is ignored.
        if (tabView == null) {
            return;
        }
        TextView tvTitle = tabView.findViewById(R.id.tab_text);
        View tabBottomIndicator = tabView.findViewById(R.id.tab_bottom_indicator);

        if (selected) {
            tabBottomIndicator.setVisibility(View.VISIBLE);
            tvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            return;
        }
        tabBottomIndicator.setVisibility(View.INVISIBLE);
        tvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        return;
    }

    private void selectSearchResult(int position) {
        // An empty result list ignores the tap. The position is not range-checked here.
        if (tradeOrderManager.mSearchResultList.size() <= 0) return;
        getViewHolder().getContractName().setThreshold(100);
        PbStockSearchDataItem selectedResult = tradeOrderManager.getSearchResult(position);
        // When getSearchResult gives null, selectedCode stays null and is still stored as the
        // current option below.
        PbCodeInfo selectedCode = null;
        if (selectedResult != null) {
            selectedCode = new PbCodeInfo();
            selectedCode.ContractID = selectedResult.code;
            selectedCode.MarketID = selectedResult.market;
            selectedCode.GroupOffset = selectedResult.groupOffset;
            selectedCode.ContractName = selectedResult.name;
        }

        tradeOrderManager.mCCSelectedIndex = -1;// 重置持仓选择
        boolean bChanged = isOptionChanged(selectedCode);
        // The change check runs before setCurrentOption stores the new code, so it compares
        // against the previous option.
        if (bChanged) viewHolder.setTransTypeChecked(201);
        PbGlobalData.getInstance().setCurrentOption(selectedCode);
        resetFOKFAKState();

        onContractSearchChanged();
        // The entrust price mode must be loaded before the next line, which uses mSellWTPriceMode
        // as an index into sKjbjTypesSH.
        tradeOrderManager.loadEntrustPriceMode();
        tradeOrderManager.loadSurplusMode();
        tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode], viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);

        viewHolder.updateHQView(hqFlag, "", false, codePriceKeyBoard);
        tradeOrderManager.requestHQPushData(tradeOrderManager.mOptionCodeInfo, null, currentPage);
        tradeOrderManager.requestDetail();
        tradeOrderManager.requestTrendLine();
        hideSearchLayout();
        // This is the same auto-switch rule as onCreate: with the setting on, picking a contract
        // jumps to the tab whose tag is 6.
        if (PbSettingDataManager.isQhTradeTabAuto()) {
            selectTabByTag(6);
        }
    }

    private int measurePopupHeight(PopupWindow popupWindow) {
        // MeasureSpec.UNSPECIFIED equals 0, so it also serves as a complete spec with size 0 and
        // mode UNSPECIFIED. The content is measured at its natural height.
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return popupWindow.getContentView().getMeasuredHeight();
    }

    /**
     * 行情断开连接重连状态时的layout和文字初始化
     */
    protected void initNetWorkStateLayout() {
        mConnectStateLayout = (RelativeLayout) viewHolder.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) viewHolder.findViewById(R.id.tv_hq_connect_state);
    }

    @Override
    public void onDestroyView() {
        // The receiver and the pending DRWT runnable are removed before the view goes away, so
        // neither touches a destroyed view.
        unregisterBottomDragReceiver();

        if (mBaseHandler != null && updateDRWTRunnable != null) {
            mBaseHandler.removeCallbacks(updateDRWTRunnable);
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean bHidden) {
        super.onHiddenChanged(bHidden);
        if (!bHidden) {
            tradeOrderManager.getTradeSettings();
            viewHolder.invalidateByCurrentKeysMode();
            resetFOKFAKState();
            refreshOnResume();

            updateAllView();
            startRequestKMSLTimer(100);

            PbQHKJFSManager.getInstance().processReversHandOpen();//反手开单处理
            // Page 1 is refreshed and queried again each time the fragment becomes visible.
            if (currentPage == 1) {
                updateKCViewAndQuery();
            }
            PbJYDataManager.getInstance().setHandler(mBaseHandler);

            // The count keyboard may not exist yet, so it is only reset when present.
            if (countKeyBoard != null) {
                countKeyBoard.initFixCountKeys();
            }
        }
    }

    private void unregisterBottomDragReceiver() {
        if (receiver != null) {
            PbBroadcast.getInstance().unRegisterBroadcast(mActivity, receiver);

        }
        // Cleared in all cases so registerBottomDragReceiver can register again after the view is
        // rebuilt.
        receiver = null;
    }

    /*
    注册广播事件，响应底部tab的调整
     */
    private void registerBottomDragReceiver() {
        // 只注册一次
        if (receiver != null) {
            return;
        }
        // 注册接收器
        receiver = PbBroadcast.getInstance().register(mActivity, "pb_setting_qh_trade_bottom_drag_action", (context, intent) -> {
            onBottomDragAction(context, intent);
        });
    }

    private void onBottomDragAction(Context context, Intent intent) {
        // A broadcast arriving while there is no view holder is dropped.
        if (viewHolder != null) {
            resetAndReload();
        }
    }

}
