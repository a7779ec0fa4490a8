/*
 * Hosts the fund-transfer screen with three tabs. Futures-to-options and options-to-futures share
 * one PbGPQQToQHFragment, whose transfer type is flipped. The day's records are shown in
 * PbGPQQZJNZQueryFragment. onPreCreated sets the layout and user ids, builds the header (which
 * finds the indicator), reads the start tab from the intent extra "type", and only then adds the
 * first fragment. Tab changes go through switchPager. switchFragment then hides the current
 * fragment and shows or adds the target, with currentFragment tracking what is visible. Trade
 * connection callbacks and onResume show or hide a status bar.
 */
package com.galrero.pbmobile.trade.gpqqinnertransfer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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

import java.util.ArrayList;
import java.util.Arrays;

public class PbGPQQZJNZTransferActivity extends PbBaseActivity {

    /**
     * These three values equal the type ids given to the indicator in initTransferRGLayout, so a
     * checked id maps straight to a page.
     */
    public static final int PAGER_QH_TO_GPQQ = 0;
    public static final int PAGER_GPQQ_TO_QH = 1;
    public static final int PAGER_QUERY = 2;

    /**
     * Compared in switchPager so that selecting the page already shown does nothing.
     */
    private int currentPager = PAGER_QH_TO_GPQQ;//当前所在的页面
    private String loginType = "";

    private TextView titleText;
    private View updateButton;
    RotateAnimation refreshAnimation = null;

    private PbGPQQToQHFragment toQhFragment;
    private PbGPQQZJNZQueryFragment queryFragment;

    private Fragment currentFragment;
    private FragmentManager fragmentManager;

    private PbUser currentUser;

    protected RelativeLayout mConnectStateLayout;
    protected TextView mConnectStateText;

    private PbHqIndicatorLayout indicatorLayout;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // Order matters: views exist only after setContentView. initHeader must find
        // indicatorLayout before initPagerFromIntent uses it, and initCurrentPage reads the
        // currentPager set just before it.
        setContentView(R.layout.pb_trade_gpqq_zjnz_activity);
        initUser();
        initHeader();
        initPagerFromIntent();
        setupHeaderTheme();
        PbActivityUtils.screenSecureForActivity(this, true);
        initCurrentPage();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the reconnect manager's status on every resume, so the bar matches the current
        // state.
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

    private void setupHeaderTheme() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_trade_zjnz_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
    }

    /**
     * 初始化
     */
    private void initUser() {

        // Owner and receiver are both the page id 802215.
        mPagerId = 802215;
        mOwner = mPagerId;
        mReceiver = mPagerId;

        currentUser = PbJYDataManager.getInstance().getCurrentUser();
        // loginType stays an empty string when there is no current user.
        if (currentUser != null) {
            loginType = currentUser.getLoginType();
        }

    }

    private void initHeader() {
        View backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (refreshAnimation == null) {
            // A full turn about the button's centre in 320 ms at constant speed; fillAfter keeps
            // the final frame.
            refreshAnimation = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setDuration(320);
            refreshAnimation.setFillAfter(true);
        }
        updateButton = findViewById(R.id.img_public_head_right_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshAnimation != null) {
                    updateButton.startAnimation(refreshAnimation);
                }
                // The animation is only visual; the actual reload goes to whichever page is
                // current.
                refreshCurrentPage();
            }
        });
        updateButton.setVisibility(View.VISIBLE);

        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("资金内转");

        initTransferRGLayout();
        initNetWorkStateLayout();
    }

    protected void initTransferRGLayout() {
        indicatorLayout = findViewById(R.id.pb_trade_zjnz_indicator);
        indicatorLayout.setData(new PbHqIndicatorData() {

            @Override
            public ArrayList<String> initCommonTypeNames() {
                // Names are listed in the same order as the ids in initCommonTypes, so each label
                // pairs with its PAGER_ value.
                String[] detail = new String[]{"期货转期权", "期权转期货", "当日流水"};
                return new ArrayList<>(Arrays.asList(detail));
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                Integer[] pageId = new Integer[]{0, 1, 2};
                return new ArrayList<>(Arrays.asList(pageId));
            }
        });

        // The checked id is one of the type ids 0, 1 or 2 from initCommonTypes.
        indicatorLayout.setOnCheckedChangeListener(checkedId -> onPagerSelected(checkedId));
    }

    private void onPagerSelected(int position) {
        switchPager(position);
    }

    private void initPagerFromIntent() {
        int pagerType = PAGER_QH_TO_GPQQ;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "type" is absent, which is PAGER_QH_TO_GPQQ.
            pagerType = bundle.getInt("type");
        }

        // Only 1 or 2 are taken as given; any other value falls back to page 0. For example, type
        // 5 gives PAGER_QH_TO_GPQQ.
        if(pagerType >= PAGER_GPQQ_TO_QH && pagerType <= PAGER_QUERY) {
            currentPager = pagerType;
        } else {
            currentPager = PAGER_QH_TO_GPQQ;
        }

        // If marking the tab fires the checked-change listener, switchPager returns at once
        // because currentPager already holds this value.
        indicatorLayout.setDefaultViewType(currentPager);
        indicatorLayout.setCheckedByViewType(currentPager);

    }

    /**
     * 初始化网络连接状态栏
     */
    protected void initNetWorkStateLayout() {

        mConnectStateLayout = findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = findViewById(R.id.tv_hq_connect_state);

    }


    /**
     * 显示交易连接状态的提示状态栏
     */
    public void showConnectionStateTip(boolean isHide) {

        if (mConnectStateLayout != null) {
            if (isHide) {
                mConnectStateLayout.setVisibility(View.GONE);
            } else {
                mConnectStateLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    public void readJYConnectState() {
        String text = getConnectStateText();
        // An empty text means the status is none of the four handled codes, so the bar is hidden.
        if (TextUtils.isEmpty(text)) {
            showConnectionStateTip(true);
        } else {
            if (mConnectStateText != null) {
                mConnectStateText.setText(text);
            }
            showConnectionStateTip(false);
        }
    }

    private String getConnectStateText() {
        final int JyId = PbJYDataManager.getInstance().getCurrentCid();
        int status = PbTradeReconnectManager.getInstance().getCurrentStatus(JyId);
        String connectStateTip = "";
        switch (status) {
            // Only statuses 1706, 1707, 1708 and 1710 produce text; any other status returns the
            // empty string.
            case 1706:
                connectStateTip = getResources().getText(R.string.IDS_JY_CONNECT_OFF_NETWORK).toString();
                break;
            case 1707:
                connectStateTip = getResources().getText(R.string.IDS_JY_CONNECT_OFF_TRADE).toString();
                break;
            case 1708:
                connectStateTip = getResources().getText(R.string.IDS_JY_CONNECT_STATE_CONNECTING).toString();
                break;
            case 1710:
                connectStateTip = getResources().getText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT).toString();
                break;
            default:
                break;
        }
        return connectStateTip;
    }

    @Override
    public void onJYConnected() {
        showConnectionStateTip(true);
    }

    @Override
    public void onJYDisConnected(boolean isNetOff) {
        // Shows the bar with the network-off or trade-off text, depending on isNetOff.
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            if (isNetOff) {
                mConnectStateText.setText(getResources().getText(R.string.IDS_JY_CONNECT_OFF_NETWORK));
            } else {
                mConnectStateText.setText(getResources().getText(R.string.IDS_JY_CONNECT_OFF_TRADE));
            }
        }
    }

    @Override
    public void onJYConnecting() {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            mConnectStateText.setText(getResources().getText(R.string.IDS_JY_CONNECT_STATE_CONNECTING));
        }
    }

    @Override
    public void onJyReconnectWait() {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            mConnectStateText.setText(getResources().getText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT));
        }
    }

    @Override
    protected String getStatisticsTitle() {
        return "资金内转";
    }

    private void switchPager(int pagerType) {

        // Re-selecting the current tab neither refreshes nor switches.
        if (currentPager == pagerType) {
            return;
        }

        switch (pagerType) {
            case PAGER_QH_TO_GPQQ:
                if (toQhFragment == null) {
                    toQhFragment = new PbGPQQToQHFragment();
                }
                // Both transfer tabs use this one fragment, so only its type flag changes. It is
                // refreshed when coming from page 1, where it is already visible and nothing else
                // would reload it.
                toQhFragment.setTransferType(true);//true:期货转期权
                if (currentPager == PAGER_GPQQ_TO_QH) {
                    toQhFragment.refresh();
                }
                // Going between pages 0 and 1, currentFragment is already toQhFragment, so
                // switchFragment returns at its class-name check and only the type change and
                // refresh take effect.
                switchFragment(currentFragment, toQhFragment, null);
                currentPager = PAGER_QH_TO_GPQQ;
                break;
            case PAGER_GPQQ_TO_QH:
                if (toQhFragment == null) {
                    toQhFragment = new PbGPQQToQHFragment();
                }
                // Mirror of page 0: false selects the other direction, and a refresh happens only
                // when coming from page 0.
                toQhFragment.setTransferType(false);//false:期权转期货
                if (currentPager == PAGER_QH_TO_GPQQ) {
                    toQhFragment.refresh();
                }
                switchFragment(currentFragment, toQhFragment, null);
                currentPager = PAGER_GPQQ_TO_QH;
                break;
            case PAGER_QUERY:
                if (queryFragment == null) {
                    queryFragment = new PbGPQQZJNZQueryFragment();
                }
                switchFragment(currentFragment, queryFragment, null);
                currentPager = PAGER_QUERY;
                break;
            default:
                break;
        }
    }

    private void initCurrentPage() {
        switch (currentPager) {
            case PAGER_QH_TO_GPQQ:
                if (toQhFragment == null) {
                    toQhFragment = new PbGPQQToQHFragment();
                }
                passLaunchArguments(toQhFragment);
                toQhFragment.setTransferType(true);//true:期货转期权
                // On first creation currentFragment is still null, so the fragment is added with
                // showFragment.
                if (currentFragment != null) {
                    switchFragment(currentFragment, toQhFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_zjnz, toQhFragment);
                }
                break;
            case PAGER_GPQQ_TO_QH:
                if (toQhFragment == null) {
                    toQhFragment = new PbGPQQToQHFragment();
                }
                passLaunchArguments(toQhFragment);
                toQhFragment.setTransferType(false);//false:期权转期货
                if (currentFragment != null) {
                    switchFragment(currentFragment, toQhFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_zjnz, toQhFragment);
                }
                break;
            case PAGER_QUERY:
                if (queryFragment == null) {
                    queryFragment = new PbGPQQZJNZQueryFragment();
                }
                passLaunchArguments(queryFragment);
                if (currentFragment != null) {
                    switchFragment(currentFragment, queryFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_zjnz, queryFragment);
                }
                break;

            default:
                break;

        }
    }

    private void passLaunchArguments(Fragment fragment) {

    }

    /**
     * 显示fragment
     *
     * @param targetFragment 要显示的fragment
     */
    private void showFragment(int framelayoutId, Fragment targetFragment) {

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        String toFragmentName = targetFragment.getClass().getName();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A fragment already attached is shown again; otherwise it is added with its class name as
        // the tag.
        if (targetFragment.isAdded()) {
            ft.show(targetFragment);
        } else {
            ft.add(framelayoutId, targetFragment, toFragmentName);
        }
        currentFragment = targetFragment;
        // Unlike commit, commitAllowingStateLoss does not throw if the activity's state was
        // already saved.
        ft.commitAllowingStateLoss();
    }


    /**
     * 切换fragment
     *
     * @param fromFragment 要隐藏的fragment
     * @param targetFragment 要显示的fragment
     * @param bundle       要传递的参数
     */
    private void switchFragment(Fragment fromFragment, Fragment targetFragment, Bundle bundle) {

        // With nothing on screen there is nothing to hide, so the target is only shown.
        if (fromFragment == null) {

            showFragment(R.id.pb_framelayout_trade_zjnz, targetFragment);
            currentFragment = targetFragment;
            return;
        }

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        String fromFragmentName = fromFragment.getClass().getName();
        String toFragmentName = targetFragment.getClass().getName();

        // Tags are class names, so two fragments of the same class count as the same page and
        // nothing is done.
        if (fromFragmentName.equalsIgnoreCase(toFragmentName)) {
            return;
        }

        if (bundle != null && !bundle.isEmpty()) {
            Bundle toFragmentArgument = targetFragment.getArguments();
            if (toFragmentArgument == null) {
                targetFragment.setArguments(new Bundle(bundle));
            } else {
                toFragmentArgument.putAll(bundle);
            }
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        // Runs earlier commits first, so isAdded and findFragmentByTag below see their results.
        fragmentManager.executePendingTransactions();

        if (!targetFragment.isAdded()) {
            // A fragment left under the same tag that is not this instance is removed before
            // adding, so one tag never names two fragments.
            Fragment fragment = fragmentManager.findFragmentByTag(toFragmentName);
            if (fragment != null) {
                ft.remove(fragment);
            }
            // The old fragment is hidden, not removed, so it keeps its views and state for the
            // next switch back.
            ft.hide(fromFragment).add(R.id.pb_framelayout_trade_zjnz, targetFragment, toFragmentName);
        } else {
            ft.hide(fromFragment).show(targetFragment);
        }
        currentFragment = targetFragment;
        ft.commitAllowingStateLoss();
    }

    private void refreshCurrentPage() {
        // Both transfer pages refresh the shared fragment, and the records page refreshes the
        // query fragment; a page not yet created is skipped.
        switch (currentPager) {
            case PAGER_QH_TO_GPQQ:
            case PAGER_GPQQ_TO_QH:
                if (toQhFragment != null) {
                    toQhFragment.refresh();
                }
                break;
            case PAGER_QUERY:
                if (queryFragment != null) {
                    queryFragment.refresh();
                }
                break;

            default:
                break;

        }
    }

}
