/*
 * Hosts the three transfer tabs (bank to trade, trade to bank, today's records) behind one
 * indicator bar and one fragment container. onPreCreated picks the starting tab from the launch
 * extras and shows its fragment; after that, each indicator check goes through switchPager to
 * switchFragment. Tab fragments are created lazily, kept in fields, and hidden or shown rather
 * than replaced, with currentFragment naming the visible one. Trade-connection callbacks from the
 * base activity drive a status banner, and a reconnect reloads bank info on a transfer fragment.
 */
package com.galrero.pbmobile.trade.transfer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.Arrays;

//银行与交易账户间转账
public class PbTradeTransferActivity extends PbBaseActivity {
    /**
     * These three values are also the indicator's view types and the only accepted values of the
     * type launch extra; anything outside 0 to 2 falls back to PAGER_BANK_TO_TRADE.
     */
    public static final int PAGER_BANK_TO_TRADE = 0;//银行转交易账户
    public static final int PAGER_TRADE_TO_BANK = 1;//交易账户转银行
    public static final int PAGER_QUERY = 2;//当日流水

    /**
     * Updated only after a fragment switch succeeds in switchPager, or from the launch extra in
     * initCurrentPager; onJYConnected reads it to choose which fragment to reload.
     */
    private int currentPager = 0; //当前page
    //页签导航
    private PbHqIndicatorLayout indicatorLayout;

    private TextView titleText;

    private PbUser currentUser;

    protected RelativeLayout mConnectStateLayout;
    protected TextView mConnectStateText;

    private String loginType = "";

    /**
     * Set by showFragment and switchFragment; switchFragment hides this one before showing the
     * next, so it must always point at the fragment actually on screen.
     */
    private Fragment currentFragment;
    /**
     * Each tab fragment is created at most once and kept, so returning to a tab shows the same
     * instance with its entered state.
     */
    private PbBankToTradeFragment bankToTradeFragment;
    private PbTradeToBankFragment tradeToBankFragment;
    private PbBankQueryFragment queryFragment;
    private View refreshView;
    private FragmentManager fragmentManager;

    @Override
    protected String getStatisticsTitle() {
        // Stays null when no trade user is logged in.
        String title = null;
        PbUser account = PbJYDataManager.getInstance().getCurrentUser();
        if (account != null) {
            title = PbDataTools.getMoneyTransferTitleByTradeLoginType(account.getLoginType());
        }
        return title;
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // Order matters. initData sets loginType, which the title and tab names need.
        // initView finds indicatorLayout and refreshView, which
        // initCurrentPager uses. The fragment is shown only after currentPager is
        // chosen.
        setContentView(R.layout.pb_trade_transfer_activity);

        initData();
        initView();
        initCurrentPager();
        initViewColors();

        PbActivityUtils.screenSecureForActivity(this, true);
        showCurrentPager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        readJYConnectState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 设置标题栏主题颜色
     */
    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_trade_transfer_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
    }

    private void initData() {
        // mPagerId, mOwner and mReceiver all get the same number that PbTradeToBankFragment
        // returns from getPageId.
        mPagerId = 802020;
        mOwner = mPagerId;
        mReceiver = mPagerId;

        currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            // Without a current user loginType stays empty, and the title and tab names are then
            // computed from the empty string.
            loginType = currentUser.getLoginType();
        }
    }

    /**
     * 初始化标题栏和页签
     */
    private void initView() {
        View backView = this.findViewById(R.id.img_public_head_left_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The refresh button is visible only on the query tab; initCurrentPager and switchPager
        // toggle it each time the tab is set.
        refreshView = this.findViewById(R.id.img_public_head_right_update);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPager == PAGER_QUERY || queryFragment != null) {
                    queryFragment.refresh();
                }
            }
        });

        titleText = (TextView) this.findViewById(R.id.tv_public_head_middle_name);
        titleText.setVisibility(View.VISIBLE);
        String title = PbDataTools.getMoneyTransferTitleByTradeLoginType(loginType);
        titleText.setText(title);
        initTransferRGLayout();
        initNetWorkStateLayout();
    }

    /**
     * 初始化转账页签
     */
    protected void initTransferRGLayout() {
        indicatorLayout = (PbHqIndicatorLayout) findViewById(R.id.pb_trade_transfer_indicator);
        indicatorLayout.setData(new PbHqIndicatorData() {
            @Override
            public ArrayList<String> initCommonTypeNames() {
                String thirdPartyName = PbDataTools.getMoneyTransferThreePartNameByTradeLoginType(loginType);
                // The two transfer tab labels wrap the login-type name: if it is X, they read 银行转X
                // and X转银行.
                String bankToTradeName = "银行转" + thirdPartyName;
                String tradeToBankName = thirdPartyName + "转银行";
                String todayRecordsName = "当日流水";
                // The order here must match initCommonTypes index by index, so the label at
                // position 1 belongs to PAGER_TRADE_TO_BANK.
                String[] names = {bankToTradeName, tradeToBankName, todayRecordsName};

                return new ArrayList<String>(Arrays.asList(names));
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {

                Integer[] types = {PAGER_BANK_TO_TRADE, PAGER_TRADE_TO_BANK, PAGER_QUERY};
                return new ArrayList<Integer>(Arrays.asList(types));
            }
        });
        PbTradeTransferActivity activity = PbTradeTransferActivity.this;

        // Every user tab selection ends in switchPager with the tab's view type.
        indicatorLayout.setOnCheckedChangeListener(activity::onIndicatorChecked);
    }

    private void onIndicatorChecked(int typeId) {
        switchPager(typeId);
    }

    /**
     * 根据启动参数确定初始页签
     */
    private void initCurrentPager() {
        // Bundle.getInt returns 0 when the key is missing, so a launch without type opens bank to
        // trade. For example, type 2 opens the query tab with refresh shown, and type 5 falls back
        // to tab 0.
        int type = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getInt("type");
        }

        if (type >= PAGER_BANK_TO_TRADE && type <= PAGER_QUERY) {
            currentPager = type;
        } else {
            currentPager = PAGER_BANK_TO_TRADE;
        }

        indicatorLayout.setDefaultViewType(currentPager);
        // currentPager is set first. If this check fires the listener, switchPager sees the same
        // index and returns without adding a fragment. showCurrentPager adds it
        // instead.
        indicatorLayout.setCheckedByViewType(currentPager);

        if (currentPager == PAGER_QUERY) {
            refreshView.setVisibility(View.VISIBLE);
        } else {
            refreshView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化网络状态布局
     */
    protected void initNetWorkStateLayout() {
        mConnectStateLayout = (RelativeLayout) findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) findViewById(R.id.tv_hq_connect_state);
    }

    /**
     * 显示网络变更提示
     */
    public void showConnectionStateTip(boolean show) {
        // Passing true hides the banner and false shows it; readJYConnectState and onJYConnected
        // pass true when there is no status text to show.
        if (mConnectStateLayout != null) {
            if (show) {
                mConnectStateLayout.setVisibility(View.GONE);
            } else {
                mConnectStateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 读取交易连接状态
     */
    public void readJYConnectState() {
        // Runs on every resume, so the banner matches the status held by PbTradeReconnectManager
        // even without a callback below.
        String state = getConnectStateText();
        if (TextUtils.isEmpty(state)) {
            showConnectionStateTip(true);
        } else {
            if (mConnectStateText != null) {
                mConnectStateText.setText(state);
            }
            showConnectionStateTip(false);
        }
    }

    /**
     * 取当前交易连接状态的提示文字，已连接时为空
     */
    private String getConnectStateText() {
        String state = "";

        // The status is read for the current cid. Each listed code maps to one string resource;
        // any other status returns the empty string, which makes readJYConnectState hide the
        // banner.
        switch (PbTradeReconnectManager.getInstance().getCurrentStatus(PbJYDataManager.getInstance().getCurrentCid())) {
            case 1706:
                state = getResources().getText(R.string.IDS_JY_CONNECT_OFF_NETWORK).toString();
                break;
            case 1707:
                state = getResources().getText(R.string.IDS_JY_CONNECT_OFF_TRADE).toString();
                break;
            case 1708:
                state = getResources().getText(R.string.IDS_JY_CONNECT_STATE_CONNECTING).toString();
                break;
            case 1710:
                state = getResources().getText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT).toString();
                break;
        }
        return state;
    }

    @Override
    public void onJYConnected() {
        showConnectionStateTip(true);
        // On either transfer tab, only that tab's fragment reloads bank info and redraws. On the
        // query tab, the bank-to-trade fragment is preferred if it exists, and nothing reloads if
        // neither transfer fragment was created.
        if (currentPager == PAGER_BANK_TO_TRADE) {
            if (bankToTradeFragment != null) {
                bankToTradeFragment.requestBankInfo();
                bankToTradeFragment.updateBankView();
            }
        } else if (currentPager == PAGER_TRADE_TO_BANK) {
            if (tradeToBankFragment != null) {
                tradeToBankFragment.requestBankInfo();
                tradeToBankFragment.updateBankView();
            }
        } else {
            if (bankToTradeFragment != null) {
                bankToTradeFragment.requestBankInfo();
                bankToTradeFragment.updateBankView();
            } else if (tradeToBankFragment != null) {
                tradeToBankFragment.requestBankInfo();
                tradeToBankFragment.updateBankView();
            }
        }
    }

    @Override
    public void onJYDisConnected(boolean isNetOff) {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            // isNetOff chooses between the off-network and off-trade messages, matching the texts
            // getConnectStateText uses for the same states.
            if (isNetOff) {
                mConnectStateText.setText(this.getResources().getText(R.string.IDS_JY_CONNECT_OFF_NETWORK));
            } else {
                mConnectStateText.setText(this.getResources().getText(R.string.IDS_JY_CONNECT_OFF_TRADE));
            }
        }
    }

    @Override
    public void onJYConnecting() {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            mConnectStateText.setText(this.getResources().getText(R.string.IDS_JY_CONNECT_STATE_CONNECTING));
        }
    }

    @Override
    public void onJyReconnectWait() {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            mConnectStateText.setText(this.getResources().getText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT));
        }
    }

    private void switchPager(int index) {
        // Selecting the tab already shown does nothing; this also lets initCurrentPager check its
        // tab without adding a second fragment.
        if (currentPager == index) {
            return;
        }
        // An index outside the three tabs leaves the fragment and currentPager unchanged, but the
        // refresh-button visibility below is still recomputed.
        switch (index) {
            case PAGER_BANK_TO_TRADE:
                if (bankToTradeFragment == null) {
                    bankToTradeFragment = new PbBankToTradeFragment();
                }
                switchFragment(currentFragment, bankToTradeFragment, null);
                currentPager = index;
                break;
            case PAGER_TRADE_TO_BANK:
                if (tradeToBankFragment == null) {
                    tradeToBankFragment = new PbTradeToBankFragment();
                }
                switchFragment(currentFragment, tradeToBankFragment, null);
                currentPager = index;
                break;

            case PAGER_QUERY:
                if (queryFragment == null) {
                    queryFragment = new PbBankQueryFragment();
                }
                switchFragment(currentFragment, queryFragment, null);
                currentPager = index;
                break;
        }

        if (currentPager == PAGER_QUERY) {
            refreshView.setVisibility(View.VISIBLE);
        } else {
            refreshView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示当前页签对应的界面
     */
    private void showCurrentPager() {
        // Used once at start-up, when currentFragment is normally still null, so the chosen
        // fragment is added directly into the container.
        switch (currentPager) {
            case PAGER_BANK_TO_TRADE:
                if (bankToTradeFragment == null) {
                    bankToTradeFragment = new PbBankToTradeFragment();
                }
                passLaunchArguments(bankToTradeFragment);
                if (currentFragment != null) {
                    switchFragment(currentFragment, bankToTradeFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_transfer, bankToTradeFragment);
                }
                break;

            case PAGER_TRADE_TO_BANK:
                if (tradeToBankFragment == null) {
                    tradeToBankFragment = new PbTradeToBankFragment();
                }
                passLaunchArguments(tradeToBankFragment);
                if (currentFragment != null) {
                    switchFragment(currentFragment, tradeToBankFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_transfer, tradeToBankFragment);
                }
                break;

            case PAGER_QUERY:
                if (queryFragment == null) {
                    queryFragment = new PbBankQueryFragment();
                }
                passLaunchArguments(queryFragment);
                if (currentFragment != null) {
                    switchFragment(currentFragment, queryFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_transfer, queryFragment);
                }
                break;
        }
    }

    private void showFragment(int containerId, Fragment targetFragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // The class name is the fragment tag, which switchFragment also uses to find an older
        // instance of the same tab.
        String targetTag = targetFragment.getClass().getName();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Other fragments are not hidden here; this path is only for the first fragment put into
        // the container.
        if (targetFragment.isAdded()) {
            ft.show(targetFragment);
        } else {
            ft.add(containerId, targetFragment, targetTag);
        }

        currentFragment = targetFragment;
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved, instead of throwing.
        ft.commitAllowingStateLoss();

    }

    private void passLaunchArguments(Fragment fragment) {

    }

    private void switchFragment(Fragment origin, Fragment target, Bundle bundle) {
        // With no visible fragment there is nothing to hide, so the target is simply added or
        // shown.
        if (origin == null) {
            showFragment(R.id.pb_framelayout_trade_transfer, target);
            currentFragment = target;
            return;
        }

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        String originTag = origin.getClass().getName();
        String targetTag = target.getClass().getName();

        // Tags are class names, so switching to another instance of the same class is ignored; the
        // two transfer fragments have different classes, so they never match each other.
        if (originTag.equalsIgnoreCase(targetTag)) {
            return;
        }

        // Non-empty arguments are merged into the target's existing arguments, or copied into a
        // new Bundle when it has none; every caller here passes null.
        if (bundle != null && !bundle.isEmpty()) {
            Bundle oldBundle = target.getArguments();
            if (oldBundle == null) {
                target.setArguments(new Bundle(bundle));
            } else {
                oldBundle.putAll(bundle);
            }
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Fade is used both for the entering and exiting fragment and for the pop pair.
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        // Runs earlier commits first so that isAdded and findFragmentByTag below see fragments
        // added by showFragment or a previous switch.
        fragmentManager.executePendingTransactions();
        if (!target.isAdded()) {
            // A fragment still registered under this tag but not the kept instance is removed
            // first, so the container does not end up holding two copies of one tab.
            Fragment old = fragmentManager.findFragmentByTag(targetTag);
            if (old != null) {
                ft.remove(old);
            }
            ft.hide(origin).add(R.id.pb_framelayout_trade_transfer, target, targetTag);
        } else {
            ft.hide(origin).show(target);
        }

        currentFragment = target;
        ft.commitAllowingStateLoss();
    }

}
