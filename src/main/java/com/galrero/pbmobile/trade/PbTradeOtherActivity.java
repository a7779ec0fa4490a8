/*
 * Hosts one of several option and futures trade pages in a single container, chosen from the
 * launching intent's "pageId" and the current user's login type. onCreate parses the page id into
 * currentTradeType, and onStart then creates or reuses the matching fragment and shows it,
 * updating the header title. Each page fragment is created lazily once and kept in its own field,
 * so switching back reuses the same instance. Connection-state callbacks from the base activity
 * are forwarded to whichever fragment is currently shown.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbOptionAutoExerciseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeZSOrderFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * 交易-其他交易页面，包括：期权行权、股票期权自动行权、期货期权最大持仓设置、期货做市库存查询
 *
 */
public class PbTradeOtherActivity extends PbBaseActivity
{
    /**
     * Fetched lazily by both showFragment(int, Fragment) and switchFragment, since either may run
     * first.
     */
    private FragmentManager fragmentManager = null;
    private PbQQTradeXingQuanFragment qqTradeXingQuanFragment = null;
    private PbQHQQTradeXingQuanFragment qhqqTradeXingQuanFragment = null;
    private PbOptionAutoExerciseFragment optionAutoExerciseFragment = null;
    private PbQhqqZDCsettingFragment qhqqZdcSettingFragment = null;
    private PbTradeZSOrderFragment zsOrderFragment = null;

    public final static int TRADE_XQ = 0;//期权行权
    public final static int TRADE_QHQQ_XQ = 1;//期货期权行权
    public final static int TRADE_GPQQ_ZDXQ = 2;//股票期权自动行权
    public final static int TRADE_QHQQ_ZDC = 3;//期货期权最大持仓
    public final static int TRADE_QH_ZSKC = 4;//期货做市库存查询
    /**
     * The fragment currently visible in the container; null until the first page is shown, which
     * decides between adding and switching.
     */
    private Fragment currentFragment = null;
    /**
     * Stays TRADE_XQ unless parseIntentPageId recognises the page id, so a missing or unknown id
     * shows the option exercise page.
     */
    private int currentTradeType = TRADE_XQ;
    private TextView titleView;
    private View backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_jy_other_activity);
        initViews();
        parseIntentPageId();
        // Runs after initViews so the header views it colours have already been set up.
        applyThemeColors();
    }

    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_jy_other, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_qq_trade_other_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");

    }

    @Override
    protected void onStart() {
        // Pages are shown only for login types "6" and "8"; for a null user or any other type the
        // container stays empty.
        super.onStart();
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            if ("6".equals(user.getLoginType()))
            {
                // Runs on every onStart; when returning to the activity, switchFragment sees the
                // same class and does nothing.
                showCurrentTradeFragment();
            }
            else if("8".equals(user.getLoginType()))
            {
                showCurrentTradeFragment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent; the page type is parsed in onCreate, so a new pageId is
        // not applied here.
        this.setIntent(intent);
    }

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_XING_QUAN);
    }

    private void initViews() {
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onJYConnected() {
        // Forwarded only to fragments built on PbBaseFragment; a null currentFragment simply fails
        // the instanceof check.
        if (currentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment)currentFragment).onJYConnected();
        }
    }

    @Override
    public void onJyReconnectWait() {
        if (currentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment)currentFragment).onJyReconnectWait();
        }
    }

    @Override
    public void onJYDisConnected(boolean isNetOff) {
        if (currentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment)currentFragment).onJYDisConnected(isNetOff);
        }
    }

    @Override
    public void onJYConnecting() {
        if (currentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment)currentFragment).onJYConnecting();
        }
    }

    /**
     * Each case creates its fragment on first use and reuses it afterwards; the default case shows
     * nothing.
     */
    private void showCurrentTradeFragment() {
        switch (currentTradeType) {
            case TRADE_QHQQ_XQ:
                if (qhqqTradeXingQuanFragment == null) {
                    qhqqTradeXingQuanFragment = new PbQHQQTradeXingQuanFragment();
                }
                // Uses the same title as TRADE_XQ, so both exercise pages show one header text.
                showFragment(getResources().getString(R.string.IDS_QQ_XingQuan), qhqqTradeXingQuanFragment);
                break;
            case TRADE_GPQQ_ZDXQ://股票期权自动行权
                if (optionAutoExerciseFragment == null) {
                    optionAutoExerciseFragment = new PbOptionAutoExerciseFragment();
                }
                showFragment(getResources().getString(R.string.IDS_Auto_XingQuan), optionAutoExerciseFragment);

                break;
            case TRADE_XQ://股票行权
                if (qqTradeXingQuanFragment == null) {
                    qqTradeXingQuanFragment = new PbQQTradeXingQuanFragment();
                }
                showFragment(getResources().getString(R.string.IDS_QQ_XingQuan), qqTradeXingQuanFragment);
                break;
            case TRADE_QHQQ_ZDC://期货期权设置最大持仓
                if (qhqqZdcSettingFragment ==null) {
                    qhqqZdcSettingFragment = new PbQhqqZDCsettingFragment();
                }
                showFragment(getResources().getString(R.string.IDS_QHQQ_ZDC), qhqqZdcSettingFragment);
                break;
            case TRADE_QH_ZSKC://期货做市库存查询
                if (zsOrderFragment ==null) {
                    zsOrderFragment = new PbTradeZSOrderFragment();
                }
                showFragment(getResources().getString(R.string.trademenu_zs_open), zsOrderFragment);
                break;
            default:
                break;
        }
    }

    private void showFragment(String title, Fragment fragment) {
        // The first page is added directly, and later pages go through switchFragment so the
        // previous one is hidden.
        if (currentFragment != null) {
            switchFragment(currentFragment, fragment, null);
        } else {
            showFragment(R.id.pb_framelayout_trade_other_activity, fragment);
        }
        titleView.setText(title);
    }

    private void parseIntentPageId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
        {
            return;
        }
        // getInt returns 0 when "pageId" is absent, which matches no case and leaves the default
        // type.
        int PageId = bundle.getInt("pageId");
        if (PbJYDataManager.getInstance().getCurrentUser() == null) {
            return;
        }
        // Page ids are interpreted per login type. For example, login type "8" with pageId 802204
        // matches nothing, so TRADE_XQ remains.
        if ("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            switch (PageId) {
                case 802204:
                    setTradeType(TRADE_XQ);//期权行权
                    break;
                case 802209:
                    setTradeType(TRADE_GPQQ_ZDXQ);//股票期权自动行权
                    break;
            }
        }
        else if("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType()))
        {
            switch (PageId) {
                case 802310:
                    setTradeType(TRADE_QHQQ_XQ);//期货期权行权
                    break;
                case 802311:
                    setTradeType(TRADE_QHQQ_ZDC);//期货期权最大持仓
                    break;
                case 802320:
                    setTradeType(TRADE_QH_ZSKC);//期货做市库存查询
                    break;
            }
        }
    }

    private void setTradeType(int tradeType) {
        if (currentTradeType != tradeType) {
            currentTradeType = tradeType;
        }
    }

    private void showFragment(int container, Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        // The class name serves as the tag, so one instance per fragment class is expected in the
        // container.
        String fragmentTag = fragment.getClass().getName();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment);
        } else {
            // If the manager already holds a different instance under this tag, it is removed so
            // that the cached field instance is the only one registered.
            Fragment restored = fragmentManager.findFragmentByTag(fragmentTag);
            if (restored != null && restored != fragment) {
                fragmentTransaction.remove(restored);
            }
            fragmentTransaction.add(container, fragment, fragmentTag);
        }
        currentFragment = fragment;
        // Allows the commit after the activity state has been saved without throwing, at the cost
        // of the change possibly being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void switchFragment(Fragment from, Fragment to, Bundle args) {
        // With nothing to hide, this falls back to a plain add or show.
        if (from == null) {
            showFragment(R.id.pb_framelayout_trade_other_activity, to);
            currentFragment = to;
            return;
        }

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        String fromTag = from.getClass().getName();
        String toTag = to.getClass().getName();
        // Compares classes rather than instances. Since each type has one cached instance, asking
        // for the current page again is a no-op.
        if (fromTag.equalsIgnoreCase(toTag)) {
            return;
        }

        if (args != null && !args.isEmpty()) {
            to.getArguments().putAll(args);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The four arguments are enter, exit, pop-enter and pop-exit animations, all simple fades.
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        // Flushes earlier asynchronous commits so isAdded() below reflects them and a fragment is
        // not added twice.
        fragmentManager.executePendingTransactions();
        if (!to.isAdded()) {
            // The old page is hidden rather than removed, so its view and state stay alive for a
            // later switch back.
            fragmentTransaction.hide(from).add(R.id.pb_framelayout_trade_other_activity, to, toTag);
        } else {
            fragmentTransaction.hide(from).show(to);
        }
        currentFragment = to;
        fragmentTransaction.commitAllowingStateLoss();
    }
}
