package com.galrero.pbmobile.trade.tradedetailpages;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Toast;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbViewPager;
import com.galrero.pbmobile.settings.PbTradeBottomTagUtils;
import com.galrero.pbmobile.trade.PbUiFingerPrintController;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.PbTradeOrderPagerAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhKCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhNewCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhSelfView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhTrendLineView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder>
        implements View.OnClickListener, IExpandingListLayout, PbOnThemeChangedListener {

    /*############# 成员变量 ####################*/
    private Dialog confirmDialog;
    private RotateAnimation rotateAnimation;

    private TradeOrderManager tradeOrderManager;

    private PbTradeOrderPagerAdapter pagerAdapter;
    private LinkedList<Object> mItems;
    private ArrayList<PbTradeBottomTagUtils.BottomTag> bottomTags;
    private PbViewPager viewPager;
    private PbQHTradeEntrustFragment entrustFragment;// 当日委托
    private PbQHTradeDealingsFragment dealingsFragment;// 当日成交

    BroadcastReceiver receiver;
    UpdateDRWTRunnable updateDRWTRunnable;
    private PbAlertDialog alertDialog2;

    private ArrayList<String> stringList;

    private PbQhMxView mxView;
    private PbQhTrendLineView trendLineView;
    private PbQhSelfView selfView;
    private PbQhNewCCView newCCView;
    private PbQhKCView kcView;

    /**
     * -1 means no page has been selected yet. onResume then falls back to tag 0.
     */
    private int currentPage = -1;
    /**
     * -1 means no pending jump. onResume resets it after use.
     */
    public int mViewDefaultSwitcherIndex = -1;

    /*初始化标记*/
    private boolean initializing = false;
    private Timer countdownTimer = null;

    public Timer mWTtimer = null;
    boolean defaultTradeFlag = false;
    boolean pendingFlag = false;
    boolean busyFlag = false;
    int retryCount = 0;

    int mAmountFocusIndex = 0;
    boolean isAutoRefresh = true;

    private void clearCachedViews() {
        mxView = null;
        trendLineView = null;
        selfView = null;
        newCCView = null;
        kcView = null;

        entrustFragment = null;
        dealingsFragment = null;

        // The lists are emptied and the adapter is notified so the pager holds no stale pages.
        // initViewPager then rebuilds them.
        mItems.clear();
        bottomTags.clear();
        pagerAdapter.notifyDataSetChanged();

    }

    private void resetAndReload() {
        clearCachedViews();
        initViewPager();
        // Reselects the page that was showing before the rebuild.
        selectTabByTag(currentPage);
    }

    private void selectTabByTag(int tag) {
        // 防止 viewHolder 为空时崩溃
        if (viewHolder == null) {
            return;
        }

        // viewholder 存在的情况下加载 viewpage，所以 pagerAdapter 为空要加载一次 viewpager
        if (pagerAdapter == null) {
            initViewPager();
        }

        // 标签列表有值时选中界面
        if (bottomTags != null) {
            int pagerIndex = 0;
            // A tag with no matching tab leaves the index at 0, so the first page is selected.
            for (int index = 0; index < bottomTags.size(); index++) {
                PbTradeBottomTagUtils.BottomTag tab = bottomTags.get(index);
                if (tab.tag == tag) {
                    pagerIndex = index;
                    break;
                }
            }
            // Selecting the index that is already shown would not report a page change, so the
            // change handler is called directly to refresh that page.
            if (viewPager.getCurrentItem() == pagerIndex) {
                onPagerChange(pagerIndex, tag);
            } else {
                viewPager.setCurrentItem(pagerIndex);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset when leaving the page, with flag 0 and no target.
        PbHQController.getInstance().setCalcFlag(0, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is cleared only when the app is still in the foreground.
        if (PbActivityUtils.isForeground(mActivity.getApplicationContext())) {
            initializing = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden fragment skips all refresh work and leaves initializing unchanged.
        if (isHidden()) {
            return;
        }

        PbJYDataManager.getInstance().setHandler(mBaseHandler);

        tradeOrderManager.mbInitInputAmount = false;

        refreshCountKeyboard();// 刷新显示
        resetFOKFAKState();

        tradeOrderManager.getTradeSettings();
        viewHolder.invalidateByCurrentKeysMode();

        loadFdtsSetting();

        // 获取界面跳转信息
        if (mViewDefaultSwitcherIndex == 0 || mViewDefaultSwitcherIndex == 1
                || mViewDefaultSwitcherIndex == 2
                || mViewDefaultSwitcherIndex == 3
                || mViewDefaultSwitcherIndex == 6) {
            selectTabByTag(mViewDefaultSwitcherIndex);
            mViewDefaultSwitcherIndex = -1;
        } else if (currentPage == -1) {
            selectTabByTag(0);
        }

        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            String userName = PbTradeDetailUtils.secrityAccount(user.getAccount())
                    + "(" + PbGlobalData.getInstance().getHQTitle("8", false) + ")";
            viewHolder.setCurrentUser(userName);
        }

        refreshOnResume();

        updateAllView();

        startRequestKMSLTimer(100);
        PbUiFingerPrintController.getInstance().noticeFingerPrintBinding();

        final PbTradeData defaultTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Condition queries run only while the current trade data has not yet shown its condition
        // alarm.
        if (defaultTradeData != null && !defaultTradeData.hasShownConditionAlarm) {
            queryYunConditionsType2();
            queryYunConditionsType1();
        }

        sendRedSpotMessage("on resume");

        PbTradeJSDManager.getInstance().checkMissingJSD(null);

        // Set last, after every refresh step of this resume has run.
        initializing = true;
    }


    @Override
    public void onDestroy() {
        dissmissProgress();
        // Timers are cancelled before the parent teardown so their tasks stop firing.
        cancelTimers();
        super.onDestroy();
    }

    private void cancelTimers() {
        if (mWTtimer != null) {
            mWTtimer.cancel();
            mWTtimer = null;
        }

        if (circleTimer != null) {
            circleTimer.cancel();
            circleTimer = null;
        }
    }

    @Override
    protected PbTradeOrderViewHolder getViewHolder() {
        return new PbTradeOrderViewHolder((PbBaseActivity) getActivity(),
                tradeOrderManager);
    }

    @Override
    public void onClick(View v) {
        if (v == viewHolder.getReducePriceBtn()) {
            if (null == tradeOrderManager.mOptionData || tradeOrderManager.mTASState == 2) {
                return;
            }
            String text;
            // After a preset price mode or with mbIsChaoYiUse, the price comes from the
            // side-specific edit content ('0' here). An empty result aborts with a toast instead
            // of stepping from nothing.
            if (tradeOrderManager.mSellWTPriceMode != -1 || tradeOrderManager.mbIsChaoYiUse) {
                text = viewHolder.getPriceEditContent('0', false);
                if (text.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                text = viewHolder.getTradePrice().getText().toString();
            }
            // Moves the price down one mMinPriceStep, formatted to mPriceDotLen decimals. The mode
            // is then set to -1 so the typed price is used, and the amount is requested again.
            text = PbViewTools.getPriceByStep(text, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
            viewHolder.getTradePrice().setText(text);
            tradeOrderManager.mSellWTPriceMode = -1;
            applySellPriceMode(tradeOrderManager.mSellWTPriceMode);
            viewHolder.updateOrderPriceBtn(false);
            requestKMSLAmount();
        } else if (v == viewHolder.getAddPriceBtn()) {
            if (null == tradeOrderManager.mOptionData || tradeOrderManager.mTASState == 2) {
                return;
            }
            String text;
            if (tradeOrderManager.mSellWTPriceMode != -1 || tradeOrderManager.mbIsChaoYiUse) {
                text = viewHolder.getPriceEditContent('1', true);
                if (text.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                text = viewHolder.getTradePrice().getText().toString();
            }
            String price = PbViewTools.getPriceByStep(text, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
            viewHolder.getTradePrice().setText(price);
            tradeOrderManager.mSellWTPriceMode = -1;
            applySellPriceMode(tradeOrderManager.mSellWTPriceMode);
            viewHolder.updateOrderPriceBtn(false);
            requestKMSLAmount();
        } else if (v == viewHolder.getReduceAmountBtn()) {
            if (null == tradeOrderManager.mOptionData) {
                return;
            }
            String amountText = viewHolder.getTradeAmount().getText().toString();
            if (amountText == null || amountText.isEmpty()) {
                amountText = "0";
            }


            if (amountText.length() <= 0) {
                //没有长度，就别减了
                return;
            }
            int amount = 0;
            try {
                amount = Integer.parseInt(amountText);
            } catch (Exception e) {
                amount = (int) Double.parseDouble(amountText);
            }

            // A negative amount is reset to 0 without subtracting the step.
            if (amount < 0) {
                //只有负数，置为0
                viewHolder.getTradeAmount().setText("0");
                return;
            }
            amount = amount - tradeOrderManager.mAmountChangeNum;

            // Clamps at zero, for example 3 - 5 gives 0.
            if (amount < 0) {
                amount = 0;
            }

            viewHolder.getTradeAmount().setText(String.valueOf(amount));

        } else if (v == viewHolder.getAddAmountBtn()) {
            if (null == tradeOrderManager.mOptionData) {
                return;
            }
            String amountText = viewHolder.getTradeAmount().getText().toString();
            if (amountText == null || amountText.isEmpty()) {
                amountText = "0";
            }

            if (amountText.length() <= 0) {
                //没有长度，就别加了
                return;
            }
            int amount = 0;
            try {
                amount = Integer.parseInt(amountText);
            } catch (Exception e) {
                amount = (int) Double.parseDouble(amountText);
            }
            // Adds one mAmountChangeNum. There is no upper limit here.
            amount = amount + tradeOrderManager.mAmountChangeNum;

            viewHolder.getTradeAmount().setText(String.valueOf(amount));
        } else if (v == viewHolder.getBuyBtn()) {
            // Key mode 0 uses 100/101 for buy/sell. Any other mode uses 102/103.
            if (tradeOrderManager.getKeyMode() == 0) {
                submitTradeOrder(100);
            } else {
                submitTradeOrder(102);
            }

        } else if (v == viewHolder.getSellBtn()) {
            if (tradeOrderManager.getKeyMode() == 0) {
                submitTradeOrder(101);
            } else {
                submitTradeOrder(103);
            }

        } else if (v == viewHolder.getCloseBtn()) {
            // mStatusPC 4 selects close code 105. Every other status uses 104.
            if (tradeOrderManager.mStatusPC == 4) {
                submitTradeOrder(105);
            } else {
                submitTradeOrder(104);
            }
        } else if (v == viewHolder.getCloseBtnExt()) {
            submitTradeOrder(106);
        } else if (v == viewHolder.getTASTextBtn()) {
            procTASClick();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //请求计算金额
    ///////////////////////////////////////////////////////////////////////////
    private Timer circleTimer;

    public void stopRequestKMSLTimer() {
        if (null != countdownTimer) {
            countdownTimer.cancel();
            // purge drops the cancelled tasks from the timer queue. The field is then nulled, so a
            // later start creates a new Timer.
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    public void startRequestKMSLTimer(long delay) {
        // 任意改变了价格.都要停止定时器
        stopRequestKMSLTimer();
        // 判断是否登陆
        if (null != PbJYDataManager.getInstance().getCurrentTradeData()
                && PbJYDataManager.getInstance().getCurrentTradeData().mCurrentConnectState != 1709) {
            return;
        }

        // 判断合约和价格是否有效
        if (!viewHolder.hasTradePrice()
                || null == tradeOrderManager.mOptionData) {
            return;
        }
        if (!tradeOrderManager.hasContractId()) {
            return;
        }

        countdownTimer = new Timer();
        // The delayed task runs on the Timer thread, not the UI thread. Only one request is ever
        // pending, because a new call first cancels the previous timer.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                char sjType = tradeOrderManager.getSJType();

                String buyText = viewHolder.getPriceEditContent('0');
                String sellText = viewHolder.getPriceEditContent('1');
                int checkCount = 0;
                // 价格无效时等待，最多重试10次
                while ((sjType != '1') && (buyText.equalsIgnoreCase("0") || buyText.equalsIgnoreCase("----")) &&
                        (sellText.equalsIgnoreCase("0") || sellText.equalsIgnoreCase("----")) &&
                        checkCount < 10) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    buyText = viewHolder.getPriceEditContent('0');
                    sellText = viewHolder.getPriceEditContent('1');
                    checkCount++;
                }
                // The request is sent only if the loop ended before the tenth check. If the prices
                // stay invalid for every check, nothing is requested.
                if (checkCount < 10) {
                    if (null != tradeOrderManager.mOptionData) {
                        tradeOrderManager.requestKMSL(buyText, sellText,
                                tradeOrderManager.mOptionData, tradeOrderManager.mTradeOptionData, sjType);
                    }
                }
            }
        }, delay);
    }

    private String getTbbzSuffix() {
        return mapTbbzToLabel(tradeOrderManager.mTbbz);
    }

    /**
     * Null or empty values, and any code other than '2' or '3', give "". The leading space lets
     * the label be appended directly.
     */
    private String mapTbbzToLabel(String tbbz) {
        if (TextUtils.isEmpty(tbbz)) {
            return "";
        }
        if (tbbz.equals(String.valueOf('2'))) {
            return " [套利]";
        }
        if (tbbz.equals(String.valueOf('3'))) {
            return " [保值]";
        }
        return "";
    }
}
