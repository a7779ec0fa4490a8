package com.galrero.pbmobile.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbCrashHandler;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbActionSheetDialog;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.hq.PbBankFragment;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.PbGuiJinShuFragment;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbHQLoginActivity;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.pbmobile.hq.PbWaiPanDelayFragment;
import com.galrero.pbmobile.hq.PbWaiPanFragment;
import com.galrero.pbmobile.hq.PbWoDeHangQingFragment;
import com.galrero.pbmobile.hq.PbXianHuoFragment;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.pbmobile.hq.qiquan.PbNewQiQuanFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.selfstock.PbOnSelfFragmentListener;
import com.galrero.pbmobile.selfstock.PbSelfStockFragment;
import com.galrero.pbmobile.settings.PbNewUserFragment;
import com.galrero.pbmobile.settings.bean.PbCrashLogBean;
import com.galrero.pbmobile.settings.bean.PbLogComparator;
import com.galrero.pbmobile.trade.PbTradeGuideFragment;
import com.galrero.pbmobile.trade.home.IPbTradeHomePage;
import com.galrero.pbmobile.trade.home.PbTradeHomeFragment;
import com.galrero.pbmobile.trade.login.PbTradeLoginFragment;
import com.galrero.pbmobile.trade.login.PbTradeLoginListener;
import com.galrero.pbmobile.trade.login.PbTradeLoginUIController;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbDeleteFileUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLogintMarkets;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbTheme;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the bottom-panel callback, the HQ and self-stock fragment callbacks (tab switching,
 * header scroll sync), the trade-login state callbacks, HQ re-subscription after reconnect and
 * theme changes, so fragments and controllers steer navigation through this one activity.
 */
public class PbBaseMainActivity extends PbBaseActivity implements PbBottomMenuPanel.BottomPanelCallback, PbOnHQFragmentListener, PbOnSelfFragmentListener, PbTradeLoginListener,
        PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {

    private static final String TAG = "PbBaseMainActivity";

    /**
     * Page ID last shown, copied from mCurrentPageID at the end of onResume, onBottomPanelClick,
     * applyGotoPage and the HQ and trade switch methods; being static and public it can be read
     * without a reference to the activity and outlives any one instance.
     */
    public static int CURRENT_PAGE = 900001;
    /**
     * Fragments made by getOrCreateFragment, keyed by page ID, so returning to a page reuses its
     * instance; created in onPreCreated and trimmed by removeFragmentWithoutCurrentFragment. The
     * HQ, trade-login and trade-guide fragments are held in their own fields and never put here.
     */
    protected SparseArray<Fragment> fragmentsMap;

    /**
     * The fragment on screen; switchFragment hides it when another page comes in, and the
     * trade-state and reconnect callbacks forward only to it.
     */
    protected Fragment mCurrentFragment = null;
    protected PbTradeLoginFragment mTradeLoginFragment = null;
    /**
     * Holds either a PbTradeHomeFragment or a PbTradeGuideFragment, chosen by
     * prepareTradeGuideFragment from the login type, and is cast to Fragment wherever it is
     * switched in.
     */
    protected IPbTradeHomePage mTradeGuideFragment = null;
    /**
     * Built by createHQFragment from mHQPageType and replaced when the HQ tab type changes; null
     * until the HQ page is first needed or after a memory trim removed it.
     */
    protected PbHQBaseFragment mHQFragment = null;

    /**
     * Page ID that onResume reads to decide which fragment to show; it starts at 0, which matches
     * no case and no navigation item.
     */
    public int mCurrentPageID = 0;//当前导航项ID
    /**
     * HQ tab ID taken from PbHQBaseFragment.sHQIds (10, 11, 12, 13, 14, 15, 18, 21 or 23 in this
     * class); createHQFragment maps it to a fragment class and updateGotoLoginTypeFromPage to a
     * trade login type.
     */
    private int mHQPageType = 0; //当前行情类型

    protected int mDefaultItemIndex = 0;//默认导航项索引
    protected int bottomPanel_position_offset = 0;
    protected LinearLayout mllayout_bottompanel;
    protected PbBottomMenuPanel mPbBottomMenuPanel;
    protected ArrayList<PbMainNavigatorItem> mNavMenuList;
    protected FragmentManager mFragmentMgr;

    protected Context mContext;
    /**
     * The connection bar shows only when the current page allows it (mShowConnectState) and the HQ
     * link is down (mHQConnected false); updateConnectStateLayout combines the two.
     */
    boolean mShowConnectState = false;
    boolean mHQConnected = true;
    protected RelativeLayout mConnectStateLayout;
    protected TextView mConnectStateText;

    protected PbThemeChangeReceiver mThemeChangeReceiver;

    /**
     * Latch so showThemeSelectDialog, which runs on every onResume, shows the theme picker at most
     * once per activity instance.
     */
    boolean mThemeAlertShown = false;
    protected ImageView mIv_status;

    /**
     * Static, so shared by every instance; onPreCreated sets it to true and
     * checkIgnoreBatteryOptimization clears it on its first run, so the battery check happens once
     * per activity creation.
     */
    private static boolean needBatteryOptCheck = true;

    //Java端可以自定义的有效子页面请求码
    public static final int request_no_for_hq = 1000; // 进入行情
    /**
     * Request codes for starting PbHQLoginActivity; onActivityResult opens the HQ page for the
     * first and the self-stock page for the second, but only when the result code is 10000.
     */
    public static final int request_no_for_self_stock = 1001; // 进入自选

    /**
     * Return values of prepareTradeGuideFragment: TYPE_ZERO means a PbTradeGuideFragment was
     * prepared, TYPE_ONE a PbTradeHomeFragment.
     */
    private static final int TYPE_ZERO = 0;
    private static final int TYPE_ONE = 1;

    /**
     * Every listed level drops all fragments except the visible one; later navigation rebuilds
     * them through getOrCreateFragment or the null checks on the cached fields.
     * TRIM_MEMORY_UI_HIDDEN, sent when the app's UI leaves the screen, also pauses the HQ
     * subscription and may show a toast.
     */
    @Override
    public void onTrimMemory(int level) {
        PbLog.i(TAG, "onTrimMemory-->> " + level);

        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                // We're in the Cached state and the UI is completely hidden.
                pauseHQSubscribe(mOwner, mReceiver, 0, null);
                removeFragmentWithoutCurrentFragment();
                String tip = PbGlobalData.getInstance().getAppUIHiddenTip();
                // The toast is skipped when PbGlobalData has no hidden-UI tip; otherwise its text
                // is the app name followed by the tip.
                if (!TextUtils.isEmpty(tip)) {
                    Toast.makeText(this, getResources().getString(R.string.IDS_APP_NAME) + tip, Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case TRIM_MEMORY_RUNNING_MODERATE:
                removeFragmentWithoutCurrentFragment();
                break;

            case TRIM_MEMORY_RUNNING_LOW:
                removeFragmentWithoutCurrentFragment();
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
                removeFragmentWithoutCurrentFragment();
                break;

            case TRIM_MEMORY_BACKGROUND:
                // We're running low on memory. Try to get rid of whatever we
                // can.
                removeFragmentWithoutCurrentFragment();
                break;

            case TRIM_MEMORY_MODERATE:
                removeFragmentWithoutCurrentFragment();
                break;

            case TRIM_MEMORY_COMPLETE:
                removeFragmentWithoutCurrentFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up what the rest of the class depends on: getOrCreateFragment needs fragmentsMap, the
     * fragment helpers need mFragmentMgr, and the trade callbacks need the listener registered
     * here. It first rebuilds the shared HQ tab lists from the supported login markets.
     */
    @Override
    public void onPreCreated() {
        PbHQConnectManager.getInstance().setHqAlreadyLogin();
        mContext = getApplicationContext();
        ArrayList<PbLogintMarkets> types = PbGlobalData.getInstance().getSupportLoginType();

        // sHQIds and sHQitems are static lists shared with the HQ fragments; existing lists are
        // emptied rather than replaced, so any existing reference to them sees the rebuilt
        // content.
        if (PbHQBaseFragment.sHQIds == null) {
            PbHQBaseFragment.sHQIds = new ArrayList<Integer>();
        } else {
            PbHQBaseFragment.sHQIds.clear();
        }
        if (PbHQBaseFragment.sHQitems == null) {
            PbHQBaseFragment.sHQitems = new ArrayList<String>();
        } else {
            PbHQBaseFragment.sHQitems.clear();
        }
        // Tab 15 goes in first at index 0 and every later entry is appended, so the two lists stay
        // parallel: sHQitems.get(i) is the title for sHQIds.get(i).
        PbHQBaseFragment.sHQIds.add(0, 15);
        PbHQBaseFragment.sHQitems.add(0, "我的行情");
        boolean bIsHaveQiquan = false;
        // Each supported login market adds its tab. Example: markets with HQ types "0", "5" and
        // "8" give sHQIds [15, 10, 11], since "5" finds 10 already present and is skipped; with an
        // option market list configured, 12 is then appended, giving [15, 10, 11, 12].
        for (int i = 0; i < types.size(); i++) {
            PbLogintMarkets type = types.get(i);
            int hqIndex = -1;
            if (type.getSupportHQType().equalsIgnoreCase("0") || type.getSupportHQType().equalsIgnoreCase("5")) {
                if (PbHQBaseFragment.sHQIds.contains(10)) {
                    continue;
                }
                PbHQBaseFragment.sHQIds.add(10);
                PbHQBaseFragment.sHQitems.add("股票");
                hqIndex = 10;
            } else if (type.getSupportHQType().equalsIgnoreCase("6")) {
                // bIsHaveQiquan keeps tab 12 to a single entry whether it comes from type "6" or
                // from the option markets checked after a type "8" entry.
                if (!bIsHaveQiquan) {
                    PbHQBaseFragment.sHQIds.add(12);
                    PbHQBaseFragment.sHQitems.add("期权");
                    bIsHaveQiquan = true;
                    hqIndex = 12;
                }
            } else if (type.getSupportHQType().equalsIgnoreCase("10")) {
                PbHQBaseFragment.sHQIds.add(13);
                PbHQBaseFragment.sHQitems.add("现货");
                hqIndex = 13;
            } else if (type.getSupportHQType().equalsIgnoreCase("8")) {
                PbHQBaseFragment.sHQIds.add(11);
                PbHQBaseFragment.sHQitems.add(PbGlobalData.getInstance().getHQTitle("8", false));
                hqIndex = 11;
            } else if (type.getSupportHQType().equalsIgnoreCase("9")) {
                //指数、外盘单独分类,港股归属外盘
                String sHQWaiPanSupport = type.getHqWaiPanSupport();
                // HQ type "9" is split by the waipan setting: empty or "1" adds 23, "2" adds 18,
                // "3" adds 18 then 23, and any other value adds 23. Titles come from
                // getHQTitle("9", flag), with true for 23 and false for 18.
                if ((TextUtils.isEmpty(sHQWaiPanSupport)) || (sHQWaiPanSupport.equalsIgnoreCase("1"))) {
                    PbHQBaseFragment.sHQIds.add(23);
                    PbHQBaseFragment.sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", true));
                    hqIndex = 23;
                } else if (sHQWaiPanSupport.equalsIgnoreCase("2")) {
                    PbHQBaseFragment.sHQIds.add(18);
                    PbHQBaseFragment.sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", false));
                    hqIndex = 18;
                } else if (sHQWaiPanSupport.equalsIgnoreCase("3")) {
                    PbHQBaseFragment.sHQIds.add(18);
                    PbHQBaseFragment.sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", false));
                    PbHQBaseFragment.sHQIds.add(23);
                    PbHQBaseFragment.sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", true));
                    hqIndex = 23;
                } else {
                    //默认延时
                    PbHQBaseFragment.sHQIds.add(23);
                    PbHQBaseFragment.sHQitems.add(PbGlobalData.getInstance().getHQTitle("9", true));
                    hqIndex = 23;
                }
            } else if (type.getSupportHQType().equalsIgnoreCase("10")) {
                PbHQBaseFragment.sHQIds.add(13);
                PbHQBaseFragment.sHQitems.add("现货");
                hqIndex = 13;
            } else if (type.getSupportHQType().equalsIgnoreCase("7")) {
                PbHQBaseFragment.sHQIds.add(14);
                PbHQBaseFragment.sHQitems.add("外汇贵金属");
                hqIndex = 14;
            } else if (type.getSupportHQType().equalsIgnoreCase("X")) {
                PbHQBaseFragment.sHQIds.add(21);
                PbHQBaseFragment.sHQitems.add("全部行情");
                hqIndex = 21;
            }
            // 期货行情下配置了期权市场时追加期权页
            if (hqIndex == 11) {
                // Either the index-option or the futures-option market list is enough to add tab
                // 12; the second test is skipped once the first has added it.
                ArrayList<String> alHQMarkets = PbIndexOptionConfigBean.getInstance().getMarketList();
                if (alHQMarkets != null && alHQMarkets.size() > 0 && !bIsHaveQiquan) {
                    PbHQBaseFragment.sHQitems.add("期权");
                    PbHQBaseFragment.sHQIds.add(12);
                    bIsHaveQiquan = true;
                }
                PbFuturesOptionConfigBean bean = PbFuturesOptionConfigBean.getInstance();
                ArrayList<String> alQHHQMarkets = bean.getMarketList();
                if (alQHHQMarkets != null && alQHHQMarkets.size() > 0 && !bIsHaveQiquan) {
                    PbHQBaseFragment.sHQitems.add("期权");
                    PbHQBaseFragment.sHQIds.add(12);
                    bIsHaveQiquan = true;
                }
            }
            // Index 0 always holds 15, so the default HQ type becomes 15 whenever at least one
            // market is listed; with no markets it stays 0, which createHQFragment also maps to
            // PbWoDeHangQingFragment.
            mHQPageType = PbHQBaseFragment.sHQIds.get(0);
        }
        mFragmentMgr = getSupportFragmentManager();
        fragmentsMap = new SparseArray<>();

        // Registered here and unregistered in onDestroy; the receiver is handed this activity as
        // its PbOnThemeChangedListener.
        registerThemeReceiver();

        //初始化该参数
        needBatteryOptCheck = true;
        // Paired with removeListener in onDestroy, so the controller's PbTradeLoginListener
        // callbacks reach this activity only while it exists.
        PbTradeLoginUIController.getInstance().addListener(this);
        PbNewSelfDataManager.getInstance().init();
        // An interruption while starting the asynchronous search-list load is only printed, and
        // creation carries on without it.
        try {
            PbSearchManager.getInstance().initSearchListAsync();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells whether onPreCreated built a given HQ tab; applyGotoPage uses it to fall back to tab
     * 15 when a deep-linked HQ type is not offered.
     */
    private boolean isHQIdSupported(int hqId) {
        if (PbHQBaseFragment.sHQIds == null && PbHQBaseFragment.sHQIds.size() <= 0) {
            return false;
        }
        return PbHQBaseFragment.sHQIds.contains(hqId);
    }

    /**
     * The stored intent is replaced so getIntent returns the new one before its "pageId" extra is
     * applied; the onResume that follows then shows the chosen page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getGotoPageInfo();
    }

    /**
     * Returns the cached fragment for pageId, or builds one through frragClazz's no-argument
     * constructor and caches it. With a null class and no cached entry, or when construction
     * fails, it returns null and caches nothing.
     */
    private Fragment getOrCreateFragment(int pageId, Class frragClazz) {
        Fragment frag = fragmentsMap.get(pageId);
        if (null == frag && null != frragClazz) {
            try {
                frag = (Fragment) frragClazz.newInstance();
                fragmentsMap.put(pageId, frag);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return frag;
    }

    /**
     * 移除Fragment(保留当前的Fragment)
     */
    public void removeFragmentWithoutCurrentFragment() {
        try {
            Fragment frag = null;
            if (null != fragmentsMap) {
                // Walks backwards so removeAt(i) only shifts entries already visited. A removed
                // fragment that is also held in mHQFragment, mTradeLoginFragment or
                // mTradeGuideFragment clears that field, so later code builds a new one instead of
                // reusing a detached instance.
                for (int i = fragmentsMap.size() - 1; i >= 0; i--) {
                    frag = fragmentsMap.valueAt(i);
                    if (frag == mCurrentFragment) {
                        continue;
                    }
                    removeFragment(frag);
                    fragmentsMap.removeAt(i);

                    if (frag == mHQFragment) {
                        mHQFragment = null;
                    } else if (frag == mTradeLoginFragment) {
                        mTradeLoginFragment = null;
                    } else if (frag == mTradeGuideFragment) {
                        mTradeGuideFragment = null;
                    }

                }
            }
            //保留当前Fragment
            if (mFragmentMgr == null) {
                mFragmentMgr = getSupportFragmentManager();
            }
            //支持获取 FragmentManager，有可能Fragment模型上已经添加到了Activity，但没有引用到
            List<Fragment> getList = mFragmentMgr.getFragments();
            // This second pass over the manager's own list reaches fragments attached but absent
            // from fragmentsMap, such as the HQ and trade fragments, which are never stored in the
            // map.
            for (int i = 0; ((null != getList) && i < getList.size()); i++) {
                frag = getList.get(i);
                PbLog.d(TAG, "Frag：" + frag.getClass().getName());
                if (null != frag) {
                    if (frag == mCurrentFragment) {
                        continue;
                    }

                    removeFragment(frag);
                    if (frag == mHQFragment) {
                        mHQFragment = null;
                    } else if (frag == mTradeLoginFragment) {
                        mTradeLoginFragment = null;
                    } else if (frag == mTradeGuideFragment) {
                        mTradeGuideFragment = null;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the pass and is only logged; fragments removed before it stay
            // removed.
            PbLog.e(TAG, "removeFragmentWithoutCurrentFragment error");
        }
    }

    /**
     * Stores the latest HQ link state and re-evaluates the connection bar against what the current
     * page allows.
     */
    @Override
    public void getNewConnectState(boolean bHQConnected) {
        this.mHQConnected = bHQConnected;
        updateConnectStateLayout();
    }

    /**
     * 处理连接状态显示
     *
     * @param bShow
     */
    public void processHQConnectStateLayoutShow(boolean bShow) {
        // The HQ and self-stock pages pass true and the other pages false; the result is combined
        // with the last known link state.
        mShowConnectState = bShow;
        updateConnectStateLayout();
    }

    /**
     * 更新连接状态
     */
    private void updateConnectStateLayout() {
        // In HK waipan mode without an HQ account login the bar is hidden with GONE; otherwise it
        // is VISIBLE only when the link is down and the page allows it, and INVISIBLE, keeping its
        // layout space, in every other case.
        if (mConnectStateLayout != null) {
            if (PbGlobalData.getInstance().isHKWaiPan() && !PbGlobalData.getInstance().isHQAccLogin()) {//行情未登录不显示连接状态
                mConnectStateLayout.setVisibility(View.GONE);
                return;
            }
            if (!mHQConnected && mShowConnectState) {
                mConnectStateLayout.setVisibility(View.VISIBLE);
            } else {
                mConnectStateLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * onDisConnected and onConnecting only change the bar's text; whether the bar is seen is
     * decided separately by updateConnectStateLayout.
     */
    @Override
    public void onDisConnected() {
        if (mConnectStateText != null) {
            mConnectStateText.setText(getResources().getText(R.string.IDS_CONNECT_STATE_DISCONNECTED));
        }
    }

    @Override
    public void onConnecting() {
        if (mConnectStateText != null) {
            mConnectStateText.setText(getResources().getText(R.string.IDS_CONNECT_STATE_CONNECTING));
        }
    }

    /**
     * ********************************交易状态变化回调**************************
     */
    @Override
    public void onJYConnected() {
        //在交易界面上的处理
        if (mCurrentFragment instanceof IPbTradeHomePage) {
            ((IPbTradeHomePage) mCurrentFragment).onJYConnected();
        }
    }

    /**
     * The trade-connection callbacks here and around it are forwarded only when the visible
     * fragment is an IPbTradeHomePage; on any other page they are ignored.
     */
    @Override
    public void onJyReconnectWait() {
        //在交易界面上的处理
        if (mCurrentFragment instanceof IPbTradeHomePage) {
            ((IPbTradeHomePage) mCurrentFragment).onJyReconnectWait();
        }
    }

    @Override
    public void onJYDisConnected(boolean bIsKickOut) {
        //在交易界面上的处理
        if (mCurrentFragment instanceof IPbTradeHomePage) {
            ((IPbTradeHomePage) mCurrentFragment).onJYDisConnected(bIsKickOut);
        }
    }

    @Override
    public void onJYConnecting() {
        //在交易界面上的处理
        if (mCurrentFragment instanceof IPbTradeHomePage) {
            ((IPbTradeHomePage) mCurrentFragment).onJYConnecting();
        }
    }

    /**
     * 选中底部导航栏的时候
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When the stored page has no navigation item but 790100 has one, the trade pages 802002,
        // 802000 and 902000 are redirected to 790100; for example applyGotoPage may set 902000 in
        // a menu that offers 790100 instead.
        if (getNaveItemFromPageID(mCurrentPageID) == null) {
            if (getNaveItemFromPageID(790100) != null) {
                if (mCurrentPageID == 802002 ||
                        mCurrentPageID == 802000 ||
                        mCurrentPageID == 902000) {
                    mCurrentPageID = 790100;
                }
            }
        }
        //更新当前选中的按钮
        mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
        //更新状态栏背景
        updateStatusBarStyle();
        // Rebuilds the visible page from mCurrentPageID, so a page chosen by applyGotoPage, or the
        // one left before a pause, is shown again; each case also sets the trade login-type hint
        // and whether the connection bar may appear.
        switch (mCurrentPageID) {
            case 700001: {
                PbHomeFragment f = (PbHomeFragment) getOrCreateFragment(mCurrentPageID, PbHomeFragment.class);
                f.setPagerId(700001);
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                processHQConnectStateLayoutShow(false);
            }
            break;
            case 705001:
            case 805001: {
                PbNewUserFragment f = (PbNewUserFragment) getOrCreateFragment(mCurrentPageID, PbNewUserFragment.class);
                f.setPagerId(mCurrentPageID);
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                processHQConnectStateLayoutShow(false);
            }
            break;
            case 801000: {
                // mHQFragment may have been rebuilt by applyGotoPage or cleared by a memory trim,
                // so it is created only when null.
                if (mHQFragment == null) {
                    mHQFragment = createHQFragment();
                }
                switchFragment(mCurrentFragment, mHQFragment, null);
                updateGotoLoginTypeFromPage();//在我的页面切换tab下次进入
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                processHQConnectStateLayoutShow(true);
            }
            break;
            case 802000:
            case 902000: {
                // With a logged-in trade account the trade home or guide page for its login type
                // is shown, otherwise the login page. If the matching fragment class is already
                // current, break leaves the whole switch, so the connection-bar call at the end of
                // this case is skipped too.
                if (PbJYDataManager.getInstance().getCurrentTradeData() != null
                        && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                    int index = prepareTradeGuideFragment(PbJYDataManager.getInstance().getCurrentTradeData().mLoginType);
                    if (index == TYPE_ZERO) {
                        if (mCurrentFragment instanceof PbTradeGuideFragment) {
                            break;
                        }
                    } else if (index == TYPE_ONE) {
                        if (mCurrentFragment instanceof PbTradeHomeFragment) {
                            break;
                        }
                    }

                    //切换到Fragment
                    Fragment fragFrom = mCurrentFragment;
                    // A login page being replaced is removed rather than hidden, and the guide
                    // page is then shown with showFragment, which hides nothing; the branch below
                    // does the same in reverse when a guide page gives way to the login page.
                    if (fragFrom instanceof PbTradeLoginFragment) {
                        removeFragment(fragFrom);
                        showFragment(R.id.flayout_content_main, (Fragment) mTradeGuideFragment);
                    } else {
                        switchFragment(fragFrom, (Fragment) mTradeGuideFragment, null);
                    }
                } else {
                    if (mTradeLoginFragment == null) {
                        mTradeLoginFragment = new PbTradeLoginFragment();
                    }
                    mTradeLoginFragment.setLoginParam(false, false, -1);
                    //切换到Fragment
                    Fragment fragFrom = mCurrentFragment;
                    if (fragFrom instanceof PbTradeGuideFragment) {
                        removeFragment(fragFrom);
                        showFragment(R.id.flayout_content_main, mTradeLoginFragment);
                    } else {
                        switchFragment(fragFrom, mTradeLoginFragment, null);
                    }
                }
                processHQConnectStateLayoutShow(false);
            }
            break;
            case 803000: {
                PbSelfStockFragment f = (PbSelfStockFragment) getOrCreateFragment(mCurrentPageID, PbSelfStockFragment.class);
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                PbJYDataManager.getInstance().setGotoLoginType("-1");
                processHQConnectStateLayoutShow(true);
            }
            break;

            case 900001: {
                PbHomeFragment f = (PbHomeFragment) getOrCreateFragment(mCurrentPageID, PbHomeFragment.class);
                f.setPagerId(900001);
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                processHQConnectStateLayoutShow(false);
            }
            break;

            case 906000: {
                PbLicaiFragment f = (PbLicaiFragment) getOrCreateFragment(mCurrentPageID, PbLicaiFragment.class);
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;

            case 907000: {
                PbFaxianFragment f = (PbFaxianFragment) getOrCreateFragment(mCurrentPageID, PbFaxianFragment.class);
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            case 780001: {
                PbH5ComNoNativeTitleFragment f = (PbH5ComNoNativeTitleFragment) getOrCreateFragment(mCurrentPageID, PbH5ComNoNativeTitleFragment.class);
                PbMainNavigatorItem item = getNaveItemFromPageID(780001);
                if (item != null) {
                    f.initCurrentUrl(item.mURL);
                }
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            case 790100: {
                PbH5TradeHomeCustomerFragment f = (PbH5TradeHomeCustomerFragment) getOrCreateFragment(mCurrentPageID, PbH5TradeHomeCustomerFragment.class);
                PbMainNavigatorItem item = getNaveItemFromPageID(790100);
                f.setPagerId(790100);
                if (item != null) {
                    f.initCurrentUrl(item.mURL);
                }
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            // Pages without a case are built by reflection from the navigation item's class name;
            // an unknown page ID or an item without a class name leaves the current fragment in
            // place, and a class that cannot be found is only printed.
            default: {
                try {
                    PbMainNavigatorItem item = getNaveItemFromPageID(mCurrentPageID);
                    if (item != null && item.mClassName != null) {
                        Class classInstance = Class.forName(item.mClassName);
                        Fragment f = getOrCreateFragment(item.mPageId, classInstance);
                        if (f instanceof PbBaseFragment) {
                            ((PbBaseFragment) f).setPagerId(item.mPageId);
                        }
                        switchFragment(mCurrentFragment, f, null);
                        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                        PbJYDataManager.getInstance().resetGotoLoginType();

                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            break;
        }

        // After publishing the page, the one-off checks run; each returns early unless its own
        // flags call for a dialog, so running them on every resume is how they get their chance to
        // appear.
        CURRENT_PAGE = mCurrentPageID;
        showCrashLogDialog();
        showThemeSelectDialog();
        // 电池优化管理
        checkIgnoreBatteryOptimization();
    }

    /**
     * 弹出日志提示框
     */
    private void showCrashLogDialog() {
        // The upload prompt needs both crash logging switched on in settings and the stored
        // PREF_KEY_HAS_CRASH_LOG flag set to true.
        boolean isCrashLogEnabled = PbGlobalData.getInstance().isCrashLogSettingOn();
        boolean isHasCrash = isCrashLogEnabled && PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_HAS_CRASH_LOG", false);

        if (isCrashLogEnabled && isHasCrash) {

            ArrayList<PbCrashLogBean> crashLogs = collectCrashLogs();

            if (crashLogs == null || crashLogs.isEmpty()) {
                return;
            }

            // The flag is cleared before the dialog appears, so the prompt shows once per recorded
            // crash whichever button is pressed; an empty crash directory returns first and leaves
            // the flag set.
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_HAS_CRASH_LOG", false);

            new PbAlertDialog(this)
                    .builder()
                    .setTitle("提示")
                    .setMsg("上次程序意外退出，是否上传日志协助产品改进？")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("上传", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no stored phone number the upload is sent with "-1"; only the
                            // first log of the sorted list is uploaded.
                            String mobile = PbGlobalData.getInstance().getPhoneNum();
                            if (TextUtils.isEmpty(mobile)) {
                                mobile = "-1";
                            }
                            PbCrashHandler.getInstance().uploadRequest(crashLogs.get(0), mobile, null);
                        }
                    })
                    .setNegativeButton("残忍拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    /**
     * 收集崩溃日志目录，排序后超过10个的部分删除
     *
     * @return
     */
    private ArrayList<PbCrashLogBean> collectCrashLogs() {
        // Each subdirectory of the crash directory counts as one log, with its name turned into
        // the bean id by PbSTD.StringToInt; plain files are skipped, and a missing or unreadable
        // directory makes listFiles return null and the result empty.
        String dir = PbCrashHandler.CRASH_LOG_DIR;

        ArrayList<PbCrashLogBean> crashLogs = new ArrayList<>();
        File crashFiles = new File(dir);
        File[] tempList = crashFiles.listFiles();

        PbCrashLogBean logBean = null;
        if (tempList != null) {
            for (int i = 0; i < tempList.length; i++) {
                if (!tempList[i].isDirectory()) {
                    continue;
                }
                logBean = new PbCrashLogBean();
                logBean.id = PbSTD.StringToInt(tempList[i].getName());
                logBean.dateDirPath = tempList[i].getAbsolutePath();
                crashLogs.add(logBean);
            }
        }

        // PbLogComparator sets the order; entries from index 10 on are deleted from disk. Example:
        // 13 directories delete indices 12, 11 and 10, yet all 13 beans remain in the returned
        // list.
        Collections.sort(crashLogs, new PbLogComparator());

        if (crashLogs.size() > 10) {
            for (int j = crashLogs.size() - 1; j >= 10; j--) {
                PbDeleteFileUtil.delete(crashLogs.get(j).dateDirPath);
            }
        }

        return crashLogs;
    }

    /**
     * Linear search of mNavMenuList for the first item with the given page ID; returns null when
     * the list is null or empty or nothing matches.
     */
    public PbMainNavigatorItem getNaveItemFromPageID(int pageID) {
        if (mNavMenuList == null || mNavMenuList.isEmpty()) {
            return null;
        }

        for (PbMainNavigatorItem item : mNavMenuList) {
            if (item.mPageId == pageID) {
                return item;
            }
        }

        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles a bottom-panel tap. Branches that keep the current page (registration needed,
     * 600001, 600002) put the checked state back on mCurrentPageID, while branches that change
     * page set mCurrentPageID first so CURRENT_PAGE and the status bar updated at the end match
     * the new page.
     */
    @Override
    public void onBottomPanelClick(PbMainNavigatorItem item) {
        PbLog.e(TAG, "onBottomPanelClick-" + item.mPageId);

        // When registration must come first, the tap is cancelled and the panel's checked button
        // goes back to the current page.
        if (PbRegisterManager.getInstance().needShowRegisterPage(item.mPageId)) {
            mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
            return;
        }

        switch (item.mPageId) {
            case 600000: {
                finish();//退出客户端
            }
            break;
            case 600001: {
                //更新顶部/底部导航栏选中项
                mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);

                // The level-0 navigator model's default page is passed to the command as a
                // "pageId" extra only when positive; without a model the intent carries no extras.
                int defaultItemPagerID = -1;
                PbMainNavigatorModel model = PbMainNavgatorManager.getInstance().getNavigatorModelByLevel(0);
                if (model != null) {
                    defaultItemPagerID = model.getDefaultItemPagerId();
                }

                Intent intent = new Intent();
                if (defaultItemPagerID > 0) {
                    Bundle b = new Bundle();
                    b.putInt("pageId", defaultItemPagerID);
                    intent.putExtras(b);
                }

                PbUICommand command = new PbUICommand(600001, this, intent, true);
                PbUIManager.getInstance().execUICommand(command);
            }
            break;
            case 600002: {
                //更新顶部/底部导航栏选中项
                mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);

                Intent intent = new Intent();
                PbUICommand command = new PbUICommand(600002, this, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
            break;

            case 780001: {
                mCurrentPageID = 780001;

                PbH5ComNoNativeTitleFragment f = (PbH5ComNoNativeTitleFragment) getOrCreateFragment(item.mPageId, PbH5ComNoNativeTitleFragment.class);

                if (item != null) {
                    f.initCurrentUrl(item.mURL);
                }
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            case 790100: {
                mCurrentPageID = 790100;

                PbH5TradeHomeCustomerFragment f = (PbH5TradeHomeCustomerFragment) getOrCreateFragment(item.mPageId, PbH5TradeHomeCustomerFragment.class);

                f.setPagerId(790100);
                if (item != null) {
                    f.initCurrentUrl(item.mURL);
                }
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            case 801000: {
                // In HK waipan mode without HQ login the HQ login activity is started instead, and
                // onActivityResult opens this page if it returns 10000; a tap on the HQ page while
                // it is already shown does nothing.
                if (PbGlobalData.getInstance().isHKWaiPan() && !PbGlobalData.getInstance().isHQLogin()) {
                    //行情未登录
                    Intent hklogin = new Intent(this, PbHQLoginActivity.class);
                    startActivityForResult(hklogin, request_no_for_hq);
                    break;
                }
                if (mCurrentPageID == 801000) {
                    break;
                }
                PbBaiduMonitor.onEvent(this, R.string.statis_id_hq, R.string.statis_label_hq);
                gotoHQFragment();
            }
            break;
            case 803000: {
                if (PbGlobalData.getInstance().isHKWaiPan() && !PbGlobalData.getInstance().isHQLogin()) {
                    //行情未登录
                    Intent hklogin = new Intent(this, PbHQLoginActivity.class);
                    startActivityForResult(hklogin, request_no_for_self_stock);
                    break;
                }
                if (mCurrentPageID == 803000) {
                    break;
                }
                showSelfStockPage();
            }
            break;
            case 906000: {
                mCurrentPageID = 906000;
                PbLicaiFragment f = (PbLicaiFragment) getOrCreateFragment(item.mPageId, PbLicaiFragment.class);
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            case 907000: {
                mCurrentPageID = 907000;

                PbFaxianFragment f = (PbFaxianFragment) getOrCreateFragment(item.mPageId, PbFaxianFragment.class);
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            case 700001:
            case 900001: {
                PbLog.e(TAG, "PbUIPageDef.PBPAGE_ID_HOMEPAGE");

                // The home and user branches differ from the others by hiding the connection bar
                // and pausing the HQ subscription through pauseHQSubscribe.
                mCurrentPageID = item.mPageId;

                PbHomeFragment f = (PbHomeFragment) getOrCreateFragment(item.mPageId, PbHomeFragment.class);
                f.setPagerId(item.mPageId);
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                processHQConnectStateLayoutShow(false);
                pauseHQSubscribe(mOwner, mReceiver, 0, null);
            }
            break;
            case 705001:
            case 805001: {
                mCurrentPageID = item.mPageId;

                PbNewUserFragment f = (PbNewUserFragment) getOrCreateFragment(item.mPageId, PbNewUserFragment.class);
                f.setPagerId(item.mPageId);
                switchFragment(mCurrentFragment, f, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                processHQConnectStateLayoutShow(false);
                pauseHQSubscribe(mOwner, mReceiver, 0, null);
            }
            break;
            case 802000:
            case 902000: {
                // Only 902000 counts as already being on the trade page; this branch does not
                // change mCurrentPageID, which gotoLoginFragment and gotoTradeGuideFragment set to
                // 902000.
                if (mCurrentPageID == 902000) {
                    break;
                }
                // When the trade login would be shown and, in HK waipan mode, HQ is not logged in,
                // a dialog offers HQ login (startHQLogin) or going on to trade
                // (jumpTradeFromDialog); otherwise the trade jump runs at once.
                if (PbTradeLoginUIController.getInstance().needShowTradeLogin()) {
                    //行情没登录就弹出二阶段框
                    if (PbGlobalData.getInstance().isHKWaiPan() && !PbGlobalData.getInstance().isHQLogin()) {
                        //行情未登录
                        new PbAlertDialog(this)
                                .builder()
                                .setTitle("提示")
                                .setCanceledOnTouchOutside(false)
                                .setMsg("行情还未登录，是否先登录行情?")
                                .setNegativeButton("登录行情", view -> startHQLogin(view))
                                .setPositiveButton("登录交易", view -> jumpTradeFromDialog(view)).show();
                        break;
                    }
                }

                procJumpTradePage();
            }
            break;
            // mCurrentPageID changes even when the item has no class name, in which case no
            // fragment is switched.
            default: {
                mCurrentPageID = item.mPageId;
                try {
                    if (item.mClassName != null) {
                        Class classInstance = Class.forName(item.mClassName);
                        Fragment f = getOrCreateFragment(item.mPageId, classInstance);
                        if (f instanceof PbBaseFragment) {
                            ((PbBaseFragment) f).setPagerId(item.mPageId);
                        }
                        switchFragment(mCurrentFragment, f, null);
                        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                        PbJYDataManager.getInstance().resetGotoLoginType();
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            break;
        }

        CURRENT_PAGE = mCurrentPageID;
        updateStatusBarStyle();
    }


    /**
     * 进入行情登录界面
     *
     * @param view
     */
    private void startHQLogin(View view) {
        Intent hklogin = new Intent(this, PbHQLoginActivity.class);
        startActivityForResult(hklogin, request_no_for_hq);
    }

    /**
     * 跳到交易登录页
     *
     * @param view
     */
    private void jumpTradeFromDialog(View view) {
        procJumpTradePage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PbLog.d(TAG, "onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Both login requests act only on result code 10000; any other result leaves the current
        // page as it was.
        if (requestCode == request_no_for_hq && resultCode == 10000) {
            gotoHQFragment();
        } else if (requestCode == request_no_for_self_stock && resultCode == 10000) {
            showSelfStockPage();
        }
    }

    /**
     * 展示自选股界面
     */
    private void showSelfStockPage() {
        // Shared by a panel tap and a successful HQ login result; like the 803000 case in onResume
        // it sets login type "-1" and lets the connection bar show.
        PbLog.d(TAG, "PbUIPageDef.PBPAGE_ID_SELFSTOCK");
        mCurrentPageID = 803000;

        PbSelfStockFragment f = (PbSelfStockFragment) getOrCreateFragment(mCurrentPageID, PbSelfStockFragment.class);
        switchFragment(mCurrentFragment, f, null);
        PbLog.d(TAG, "PbUIPageDef.PBPAGE_ID_SELFSTOCK turnToFragment");
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
        PbJYDataManager.getInstance().setGotoLoginType("-1");
        processHQConnectStateLayoutShow(true);
    }

    /**
     * 跳转到行情界面
     */
    public void gotoHQFragment() {
        // mHQFragment is reused when present, so the HQ tab chosen last stays; the login-type hint
        // follows that tab through updateGotoLoginTypeFromPage.
        mCurrentPageID = 801000;

        if (mHQFragment == null) {
            mHQFragment = createHQFragment();
        }
        switchFragment(mCurrentFragment, mHQFragment, null);
        updateGotoLoginTypeFromPage();//在我的页面切换tab下次进入
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
        processHQConnectStateLayoutShow(true);
    }

    /**
     * 跳到交易页
     */
    public void procJumpTradePage() {
        // Only on the HQ page with tab 15 and the refresh flag set is the login type first derived
        // from the selected item; the jump itself always passes an empty market, 0, 1004 and
        // false.
        if (mHQPageType == 15 && PbJYDataManager.getInstance().mIsNeedLoginRefresh
                && mCurrentPageID == 801000) {
            updateGotoLoginTypeFromHQ();
        }
        PbTradeLoginUIController.getInstance().jumpTrade(this, "", 0, 1004, false);
        processHQConnectStateLayoutShow(false);
    }

    /**
     * Returns a new fragment on every call; 15 and any unlisted value, including the 0 left when
     * no markets are supported, give PbWoDeHangQingFragment.
     */
    private PbHQBaseFragment createHQFragment() {
        PbHQBaseFragment hqFragment;
        switch (mHQPageType) {
            case 12:
                hqFragment = new PbNewQiQuanFragment();
                break;
            case 13:
                hqFragment = new PbXianHuoFragment();
                break;
            case 11:
                hqFragment = new PbQiHuoFragment();
                break;
            case 15:
                hqFragment = new PbWoDeHangQingFragment();
                break;
            case 10:
                hqFragment = new PbGuPiaoFragment();
                break;
            case 14:
                hqFragment = new PbGuiJinShuFragment();
                break;
            case 21:
                hqFragment = new PbBankFragment();
                break;
            case 23:
                hqFragment = new PbWaiPanDelayFragment();
                break;
            case 18:
                hqFragment = new PbWaiPanFragment();
                break;
            default:
                hqFragment = new PbWoDeHangQingFragment();
                break;
        }
        return hqFragment;
    }

    /**
     * 行情fragment切换
     */
    @Override
    public void switchHQFragment(int page) {
        mCurrentPageID = 801000;

        // A new fragment is built only when the type changes, and selecting the current type again
        // just publishes page 801000. Example: going from 15 to 11 builds a PbQiHuoFragment,
        // switches to it and sets the login-type hint to "8".
        if (mHQPageType != page) {
            mHQPageType = page;
            mHQFragment = createHQFragment();
            switchFragment(mCurrentFragment, mHQFragment, null);
        }

        CURRENT_PAGE = mCurrentPageID;
        updateGotoLoginTypeFromPage();
    }

    @Override
    public int getHQPage() {
        return mHQPageType;
    }

    /**
     * 设置当前交易登录页态
     * 根据当前行情类型来决定
     */
    private void updateGotoLoginTypeFromPage() {
        // Maps the HQ tab to a trade login-type hint: 14 gives "7", 18 and 23 give "9", 13 gives
        // "10", 11, 20 and 22 give "8", 10 gives "0"; tabs 12, 15 and 21 leave the hint unchanged.
        switch (mHQPageType) {
            case 14:
                PbJYDataManager.getInstance().setGotoLoginType("7");
                break;
            case 18:
            case 23:
                //港美
                PbJYDataManager.getInstance().setGotoLoginType("9");
                break;
            case 13:
                PbJYDataManager.getInstance().setGotoLoginType("10");
                break;
            case 11:
            case 20:
            case 22:
                PbJYDataManager.getInstance().setGotoLoginType("8");
                break;

            case 10:
                PbJYDataManager.getInstance().setGotoLoginType("0");
                break;
            default:
                break;
        }
    }

    /**
     * 设置当前交易登录页态
     * 根据当前选中的我的行情类型来决定
     */
    private void updateGotoLoginTypeFromHQ() {
        // Applies only while the HQ page is the tab-15 fragment; the selected item's hqType picks
        // the hint, for example 1 gives "8" and 4 gives "10". Types 2, 7 and 12 keep the current
        // hint, while no selection or an unlisted type gives "-2".
        if (mHQFragment != null && mHQFragment instanceof PbWoDeHangQingFragment) {
            PbMineHQModel pagerIndicatorBO = ((PbWoDeHangQingFragment) mHQFragment).getCurrentItem();
            if (pagerIndicatorBO == null) {
                //切换CID或点击跳入行情，进行交易
                PbJYDataManager.getInstance().setGotoLoginType("-2");
                return;
            }
            String loginType = "-2";
            switch (pagerIndicatorBO.hqType) {
                case 1:
                    loginType = "8";
                    break;
                case 0:
                    loginType = "0";
                    break;
                case 2:
                    loginType = PbJYDataManager.getInstance().getGotoLoginType();
                    break;
                case 7:
                case 12:
                    loginType = PbJYDataManager.getInstance().getGotoLoginType();
                    break;
                case 5:
                    loginType = "7";
                    break;
                case 4:
                    loginType = "10";
                    break;
                case 3:
                    loginType = "9";
                    break;
                case 14:
                    loginType = "9";
                    break;
                default:
                    break;
            }
            PbJYDataManager.getInstance().setGotoLoginType(loginType);
        }
    }

    /**
     * Shows the trade login page as page 902000 and drops the guide fragment, so the next
     * successful login rebuilds it through prepareTradeGuideFragment.
     */
    public void gotoLoginFragment(boolean bJump) {
        mCurrentPageID = 902000;
        CURRENT_PAGE = mCurrentPageID;

        if (mTradeLoginFragment == null) {
            mTradeLoginFragment = new PbTradeLoginFragment();
        }
        switchFragment(mCurrentFragment, mTradeLoginFragment, null);
        removeFragment((Fragment) mTradeGuideFragment);
        mTradeGuideFragment = null;
    }

    /**
     * 跳转到交易界面
     *
     * @param loginType
     */
    @Override
    public void gotoTradeGuideFragment(String loginType) {
        // Shows the trade home or guide page for loginType as page 902000; the new page is
        // switched in before the login fragment is removed, and the refresh flag is then cleared.
        mCurrentPageID = 902000;
        CURRENT_PAGE = mCurrentPageID;

        prepareTradeGuideFragment(loginType);
        //切换到Fragment
        mTradeGuideFragment.setLoginType(null);
        switchFragment(mCurrentFragment, (Fragment) mTradeGuideFragment, null);
        removeFragment(mTradeLoginFragment);
        mTradeLoginFragment = null;
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    /**
     * Works like gotoTradeGuideFragment, but only while a trade page (902000 or 802000) is
     * current, and it leaves mCurrentPageID and CURRENT_PAGE unchanged.
     */
    @Override
    public void gotoTradeOrderPager(String loginType) {
        //仅在交易页面时切换
        if (mCurrentPageID == 902000
                || mCurrentPageID == 802000) {
            prepareTradeGuideFragment(loginType);
            //切换到Fragment
            mTradeGuideFragment.setLoginType(null);
            switchFragment(mCurrentFragment, (Fragment) mTradeGuideFragment, null);
            removeFragment(mTradeLoginFragment);
            mTradeLoginFragment = null;
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
        }
    }

    /**
     * @param loginType
     * @return 返回值为区分加载的Fragment界面
     */
    private int prepareTradeGuideFragment(String loginType) {
        // Login types "8" and "9", compared ignoring case, use PbTradeHomeFragment and return
        // TYPE_ONE; every other value, null included, uses PbTradeGuideFragment and returns
        // TYPE_ZERO. An existing fragment of the right class is kept.
        if ("8".equalsIgnoreCase(loginType) || "9".equalsIgnoreCase(loginType)) {
            if (mTradeGuideFragment == null || !(mTradeGuideFragment instanceof PbTradeHomeFragment)) {
                mTradeGuideFragment = new PbTradeHomeFragment();
            }
            return TYPE_ONE;
        }
        //其他市场进入交易引导页面
        if (mTradeGuideFragment == null || !(mTradeGuideFragment instanceof PbTradeGuideFragment)) {
            mTradeGuideFragment = new PbTradeGuideFragment();
        }
        return TYPE_ZERO;

    }

    /*******************行情表头滑动同步相关实现 */

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Every registered HQ header except the one being dragged (mTouchView) is scrolled to the
        // same offset; self-stock headers follow only while page 803000 is shown and their list
        // exists.
        for (PbCHScrollView scrollView : mHScrollViews) {
            if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
        if(mCurrentPageID == 803000 && mSelfHScollViews != null){
            for (PbCHScrollView scrollView : mSelfHScollViews) {
                if (mTouchView != scrollView) {
                    scrollView.smoothScrollTo(l, t);
                }
            }
        }
    }

    /**
     * Returns each HQ header to the left edge; self-stock headers are reset separately by
     * resetToPosSelf.
     */
    @Override
    public void resetToPos() {
        for (PbCHScrollView scrollView : mHScrollViews) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void clearHScrollView() {
        // Keeps the list object and only empties it, unlike clearSelfHScrollView, which drops its
        // list to null.
        if (mHScrollViews == null) {
            mHScrollViews = new ArrayList<PbCHScrollView>();
        }
        mHScrollViews.clear();
    }

    @Override
    public void addHScrollView(PbCHScrollView scrollView) {
        if (mHScrollViews == null) {
            mHScrollViews = new ArrayList<PbCHScrollView>();
        }
        mHScrollViews.add(scrollView);
    }

    @Override
    public void addHViews(final PbCHScrollView scrollView, ListView list) {
        // A newly added row header takes the current offset of the first registered header. The
        // scroll is posted so it runs after the list has laid out the row. With a null list the
        // offset is skipped but the view is still registered.
        if (!mHScrollViews.isEmpty()) {
            int pos = mHScrollViews.get(0).getScrollX();
            if (pos != 0) {
                final int scrollPos = pos;
                if (list != null) list.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(scrollPos, 0);
                    }
                });
            }
        }
        mHScrollViews.add(scrollView);
    }

    /**
     * 获取跳转页面ID
     */
    protected void getGotoPageInfo() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // A missing "pageId" extra reads as 0, which applyGotoPage treats like any unknown ID:
            // with no matching navigation item only CURRENT_PAGE is refreshed.
            int pageId = bundle.getInt("pageId");
            applyGotoPage(pageId);
        }
    }

    /**
     * 跳转到对应的页面中
     *
     * @param pageId
     */
    private void applyGotoPage(int pageId) {
        // Maps an external page ID to the page onResume will show. HQ IDs set page 801000 and a
        // tab, falling back to 15 when that tab was not built; for example 801500 gives tab 14 if
        // present, else 15. IDs 801000 and 8013xx always use tab 11, and the trade sub-pages go to
        // dealWithJyPage with a market code.
        switch (pageId) {
            case 801000:
            case 801301:
            case 801302:
            case 801303:
            case 801304:
            case 801305:
            case 801308:
            case 801309:
                mCurrentPageID = 801000;
                mHQPageType = 11;
                // A fresh HQ fragment replaces any cached one, so onResume's 801000 branch shows
                // the new tab type.
                mHQFragment = createHQFragment();
                break;

            case 801101:
            case 801111:
            case 801112:
            case 801113:
                mCurrentPageID = 801000;
                if (isHQIdSupported(10)) {
                    mHQPageType = 10;
                } else {
                    mHQPageType = 15;
                }
                mHQFragment = createHQFragment();
                break;

            case 801200:
            case 801310:
            case 801320:
                mCurrentPageID = 801000;
                if (isHQIdSupported(12)) {
                    mHQPageType = 12;
                } else {
                    mHQPageType = 15;
                }
                mHQFragment = createHQFragment();
                break;

            case 801400:
                mCurrentPageID = 801000;
                if (isHQIdSupported(13)) {
                    mHQPageType = 13;
                } else {
                    mHQPageType = 15;
                }
                mHQFragment = createHQFragment();
                break;

            case 801500:
                mCurrentPageID = 801000;
                if (isHQIdSupported(14)) {
                    mHQPageType = 14;
                } else {
                    mHQPageType = 15;
                }
                mHQFragment = createHQFragment();
                break;

            case 801700:
                mCurrentPageID = 801000;
                if (isHQIdSupported(18)) {
                    mHQPageType = 18;
                } else {
                    mHQPageType = 15;
                }
                mHQFragment = createHQFragment();
                break;

            case 801705:
                mCurrentPageID = 801000;
                if (isHQIdSupported(23)) {
                    mHQPageType = 23;
                } else {
                    mHQPageType = 15;
                }
                mHQFragment = createHQFragment();
                break;

            case 801800:
                mCurrentPageID = 801000;
                if (isHQIdSupported(21)) {
                    mHQPageType = 21;
                } else {
                    mHQPageType = 15;
                }
                mHQFragment = createHQFragment();
                break;

            case 802002:
            case 902000: {
                // Only the page ID is set here; onResume then shows the trade login or trade page,
                // or 790100 when that item exists and 902000 has none.
                mCurrentPageID = 902000;
            }
            break;

            case 802100:
                dealWithJyPage("0");
                break;

            case 802200:
                dealWithJyPage("6");
                break;

            case 802300:
                dealWithJyPage("8");
                break;

            case 802500:
                dealWithJyPage("5");
                break;

            case 802600:
                dealWithJyPage("7");
                break;

            case 802700:
                dealWithJyPage("10");
                break;

            case 802800:
                dealWithJyPage("9");
                break;

            case 803000: {
                mCurrentPageID = 803000;
                //打开自选股页面
            }
            break;
            case 805001:
                mCurrentPageID = 805001;
                break;
            case 900001: {
                mCurrentPageID = 900001;
                break;
            }
            case 906000:
                mCurrentPageID = 906000;
                break;

            // An unknown ID matching a navigation item with a class name is switched to at once,
            // as in onResume's default branch; any other ID leaves mCurrentPageID unchanged.
            default:

                //查找    PbMainNavigatorItem
                try {
                    PbMainNavigatorItem item = getNaveItemFromPageID(pageId);
                    if (item != null && item.mClassName != null) {
                        mCurrentPageID = pageId;
                        Class classInstance = Class.forName(item.mClassName);
                        Fragment f = getOrCreateFragment(item.mPageId, classInstance);
                        if (f instanceof PbBaseFragment) {
                            ((PbBaseFragment) f).setPagerId(item.mPageId);
                        }
                        switchFragment(mCurrentFragment, f, null);
                        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                        PbJYDataManager.getInstance().resetGotoLoginType();
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                break;
        }

        CURRENT_PAGE = mCurrentPageID;
    }

    /**
     * 交易跳转页面 市场分割
     *
     * @param cidType
     */
    public void dealWithJyPage(String cidType) {
        // When an account of cidType is already logged in, the last one in the list becomes the
        // current CID before the jump; both branches then call jumpTrade with cidType, 0, 1003 and
        // false. Example: two logged-in "8" accounts make the second one current.
        ArrayList<PbUser> userarray = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(cidType);
        if (userarray != null && userarray.size() > 0) {
            PbUser user = userarray.get(userarray.size() - 1);
            PbJYDataManager.getInstance().setCurrentCid(user.getCid());
            //进入交易模块
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
            PbTradeLoginUIController.getInstance().jumpTrade(this, cidType, 0, 1003, false);
        } else {
            //进交易登录页面 跳转到对应CID输入页面
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
            PbTradeLoginUIController.getInstance().jumpTrade(this, cidType, 0, 1003, false);
        }
    }

    /**
     * 自选股表头滑动同步相关实现
     */
    @Override
    public void clearSelfHScrollView() {
        // After clearing, the list is set to null, so onScrollChanged skips self-stock headers
        // until addSelfHScrollView or addSelfHViews creates a new list.
        if (mSelfHScollViews == null) {
            mSelfHScollViews = new ArrayList<PbCHScrollView>();
        }
        mSelfHScollViews.clear();
        mSelfHScollViews = null;
    }

    @Override
    public void addSelfHScrollView(PbCHScrollView scrollView) {
        if (mSelfHScollViews == null) {
            mSelfHScollViews = new ArrayList<PbCHScrollView>();
        }

        mSelfHScollViews.add(scrollView);
    }

    @Override
    public void addSelfHViews(final PbCHScrollView scrollView, ListView list) {
        // Works as addHViews does for the self-stock headers, except that a missing list is
        // created first.
        if (mSelfHScollViews == null) {
            mSelfHScollViews = new ArrayList<>();
        }
        if (!mSelfHScollViews.isEmpty()) {
            int pos = mSelfHScollViews.get(0).getScrollX();
            if (pos != 0) {
                final int scrollPos = pos;
                if (list != null) list.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(scrollPos, 0);
                    }
                });
            }
        }
        mSelfHScollViews.add(scrollView);
    }

    @Override
    public void resetToPosSelf() {
        // Nothing to reset when clearSelfHScrollView has dropped the list.
        if (mSelfHScollViews == null){
            return;
        }
        for (PbCHScrollView scrollView : mSelfHScollViews) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * **************************框架的结构******************
     */

    private void switchFragment(Fragment fromFragment, Fragment toFragment, Bundle bundle) {
        // With no current fragment the target is simply shown. Otherwise fragments are compared by
        // class name, which is also their tag: a target of the same class as the current fragment
        // counts as already shown, and nothing changes, mCurrentFragment included.
        if (fromFragment == null) {
            showFragment(R.id.flayout_content_main, toFragment);
            mCurrentFragment = toFragment;
            PbLog.e(TAG, "mCurrentFragment = toFragment");
            return;
        }
        if (mFragmentMgr == null) {
            mFragmentMgr = getSupportFragmentManager();
        }
        String fromTag = fromFragment.getClass().getName();
        String toTag = toFragment.getClass().getName();

        PbLog.d(TAG, "fromTag：" + fromTag);
        PbLog.d(TAG, "toTag：  " + toTag);
        //已显示在前端，不需要在处理
        if (fromTag.equalsIgnoreCase(toTag)) {
            return;
        }
        if (bundle != null && !bundle.isEmpty()) {
            toFragment.getArguments().putAll(bundle);
        }
        FragmentTransaction transaction = mFragmentMgr.beginTransaction();
        try {
            // Runs any committed but pending transactions so that isAdded and findFragmentByTag
            // below see them; failures here are ignored.
            mFragmentMgr.executePendingTransactions();
        } catch (Exception e) {
        }
        // Before adding, a leftover fragment under the same class-name tag is removed, so the
        // container holds at most one fragment with that tag.
        if (!toFragment.isAdded()) { // 先判断是否被add过
            //移除同标签的残留Fragment，再hide当前
            Fragment fragment = mFragmentMgr.findFragmentByTag(toTag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
            transaction.hide(fromFragment).add(R.id.flayout_content_main, toFragment, toTag);
        } else {
            transaction.hide(fromFragment).show(toFragment);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, as can happen from callbacks, at the cost of the change not being kept in
        // that saved state.
        mCurrentFragment = toFragment;
        transaction.commitAllowingStateLoss();

    }

    /**
     * Shows or adds toFragment without hiding anything, so callers remove the fragment it replaces
     * themselves; like switchFragment it tags by class name and updates mCurrentFragment.
     */
    private void showFragment(int id, Fragment toFragment) {
        if (mFragmentMgr == null) {
            mFragmentMgr = getSupportFragmentManager();
        }
        String toTag = toFragment.getClass().getName();

        FragmentTransaction transaction = mFragmentMgr.beginTransaction();
        if (toFragment.isAdded()) { // 先判断是否被add过
            transaction.show(toFragment);
        } else {
            transaction.add(id, toFragment, toTag);
        }
        mCurrentFragment = toFragment;
        transaction.commitAllowingStateLoss();
    }

    private void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (mFragmentMgr == null) {
            mFragmentMgr = getSupportFragmentManager();
        }
        // The lookup is by class-name tag, so it removes whichever attached fragment of that class
        // holds the tag; a fragment never added finds nothing and commits an empty transaction.
        String tag = fragment.getClass().getName();
        PbLog.i(TAG, "removeFragment-->> " + tag);
        FragmentTransaction transaction = mFragmentMgr.beginTransaction();
        Fragment f = mFragmentMgr.findFragmentByTag(tag);
        if (f != null) {
            transaction.remove(f);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 更新底部导航默认背景色
     */
    public void updateBottomMenuDefaultBackgroundColor() {
        mPbBottomMenuPanel.updateBackgroundColor();
    }

    /**
     * 底部导航栏设置背景色
     */
    public void setBottomMenuBgColor(int defaultColor) {
        mPbBottomMenuPanel.setBackgroundColor(defaultColor);
    }

    /**
     * 管理沉浸式背景色
     */
    private void updateStatusBarStyle() {
        // Pages 500001, 700001, 705001 and 790100 get a translucent status bar without a color,
        // and every other page gets the theme's default status and navigation bar color; this
        // reruns after page and theme changes.
        switch (mCurrentPageID) {
            case 500001:
            case 700001:
            case 705001:
            case 790100: {
                mSystemBarEngine.setStatusBarTranslucentOrNot(true, mIv_status, false);
            }
            break;
            default: {
                mSystemBarEngine.setStatusBarTranslucentOrNot(true, mIv_status, true,
                        PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
            }
        }
    }

    /**
     * 沉浸式导航栏，设置状态栏颜色
     *
     * @param color
     */
    public void setSystemBarWithColor(int color) {
        mSystemBarEngine.setStatusBarTranslucentOrNot(true, mIv_status, true, color);
    }

    /**
     * 行情连接恢复，重新订阅
     */
    @Override
    public void requestHqPush() {
        PbLog.d("行情==>连接恢复,重新订阅行情信息,当前fragment:" + mCurrentFragment);
        // Re-subscription goes only to a visible current fragment that implements
        // PbAutoRefreshHqWithNetworkInter.
        if (mCurrentFragment != null && mCurrentFragment instanceof PbAutoRefreshHqWithNetworkInter && mCurrentFragment.isVisible()) {
            ((PbAutoRefreshHqWithNetworkInter) mCurrentFragment).requestHqPush();
        }
    }

    /**
     * Fades the window first, then re-colors the status bar and bottom panel, and finally calls
     * initViewColors, which is empty here and open to override.
     */
    @Override
    public void onThemeChanged() {
        playThemeChangeAnimation();
        updateStatusBarStyle();
        updateBottomMenuDefaultBackgroundColor();
        initViewColors();

    }

    @Override
    public void initStatusBarColors() {
    }

    protected void initViewColors() {

    }

    /**
     * 执行主题切换的动画
     */
    private void playThemeChangeAnimation() {
        try {
            View decorView = getWindow().getDecorView();
            // Fades the whole window from half to full opacity over 500 ms; any failure is
            // ignored.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(decorView, "alpha", 0.5f, 1.0f);
            alpha.setDuration(500);
            alpha.start();
        } catch (Exception e) {
        }
    }

    /**
     * Undoes what onPreCreated registered: the theme receiver and, after the controller drops its
     * context, the trade-login listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterThemeReceiver();
        PbTradeLoginUIController.getInstance().destroyContext();
        PbTradeLoginUIController.getInstance().removeListener(this);
    }


    private void registerThemeReceiver() {
        mThemeChangeReceiver = new PbThemeChangeReceiver(this);
        // 自定义Action的广播接收
        IntentFilter intentFilter = new IntentFilter();
        // 主题切换
        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        // LocalBroadcastManager delivers only broadcasts sent in this process through the same
        // manager, so the theme action must be sent that way to reach the receiver.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mThemeChangeReceiver, intentFilter);
    }

    private void unregisterThemeReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(mThemeChangeReceiver);
        mThemeChangeReceiver = null;
    }

    /**
     * 检查忽略电池优化（android6以上）
     * 1.每次启动检查一次，未忽略时提醒用户忽略电池优化。
     * 2、之后再进入不检测
     */
    private void checkIgnoreBatteryOptimization() {
        // isIgnoringBatteryOptimizations and the request action exist only from Android 6.0 (API
        // 23), so older versions skip the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        PbLog.i(TAG, "processIgnoreBatteryOpt-->> " + needBatteryOptCheck + " android " + Build.VERSION.SDK_INT);
        if (!needBatteryOptCheck) {
            return;
        }
        // The flag is cleared before any other test, so an early return below still counts as this
        // creation's single check.
        needBatteryOptCheck = false;
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager == null) {
            return;
        }

        if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
            return;
        }

        // The dialog appears only when the system still optimizes this app and
        // PbGlobalData.isIgnoringBatteryOptimizations() returns true; both buttons store true, and
        // a failure to open the system request stores false.
        boolean bNeedShow = PbGlobalData.getInstance().isIgnoringBatteryOptimizations();
        PbLog.i(TAG, "processIgnoreBatteryOpt isIgnoringBatteryOptimizations false and bNeedShow=" + bNeedShow);
        if (!bNeedShow) {
            return;
        }

        // Example: an app name X is shown as "[X]" in the message; with no context or an empty
        // name the fixed fallback word is used.
        String appName = (null != mContext) ? mContext.getString(R.string.IDS_APP_NAME) : "";
        String appNameLabel = (TextUtils.isEmpty(appName)) ? "软件" : "[" + appName + "]";
        String msg = "为了保证" + appNameLabel + "在后台正常运行，请禁止系统对" + appNameLabel + "进行电池优化。请在接下来的系统弹窗中选择允许。";
        new PbAlertDialog(this)
                .builder()
                .setTitle("提示")
                .setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            PbGlobalData.getInstance().setIgnoringBatteryOptimizations(true);
                        } catch (Exception e) {
                            PbGlobalData.getInstance().setIgnoringBatteryOptimizations(false);
                        }
                    }
                }).setNegativeButton("拒绝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PbGlobalData.getInstance().setIgnoringBatteryOptimizations(true);
            }
        }).show();
    }

    /**
     * 首次使用时弹出主题选择框，默认只提示一次
     */
    private void showThemeSelectDialog() {
        //由配置决定
        if (!PbThemeManager.getInstance().isNeedFirstLoadingAlert()) {
            return;
        }


        // The latch also becomes true when this is not the first theme setup, so later resumes
        // return here without asking PbThemeManager again.
        mThemeAlertShown = (mThemeAlertShown || !PbThemeManager.getInstance().isFirstSetupTheme());
        if (mThemeAlertShown) {

            return;
        }
        final ArrayList<PbTheme> themes = PbThemeManager.getInstance().getThemeList();
        ArrayList<String> datas = new ArrayList<>(); //显示所有主题
        if (themes == null) {
            mThemeAlertShown = true;
            return;
        }
        String selectedString = "";
        for (PbTheme theme : themes) {
            String popMenuText = theme.themeName + "主题";
            datas.add(popMenuText);
            // The entry for the current theme is marked selected, ids compared ignoring case; if
            // none matches, nothing is marked.
            if (theme.themeId.equalsIgnoreCase(PbThemeManager.getInstance().getCurrentThemeId())) {
                selectedString = popMenuText;
            }
        }
        final PbActionSheetDialog.SheetDialogSelectAdapter adapter = new PbActionSheetDialog.SheetDialogSelectAdapter(this, datas, selectedString);

        PbActionSheetDialog.DialogCallback dialogCallback = new PbActionSheetDialog.DialogCallback() {
            @Override
            public void dialogdo(int position) {
                // 切换皮肤 action
                String currentthemeId = themes.get(position).themeId;
                // Picking the theme already in use does nothing; any other theme is applied at
                // once and its row marked while the sheet stays open.
                if (!PbThemeManager.getInstance().getCurrentThemeId().equalsIgnoreCase(currentthemeId)) {
                    PbThemeManager.getInstance().changeTheme(themes.get(position).themeId);
                    adapter.setSelectedString(adapter.getDatas().get(position));//更新UI
                }
            }
        };
        final PbActionSheetDialog dialog = new PbActionSheetDialog(this, "选择主题模式", "（可通过“主题模式”随心切换）", dialogCallback, adapter);
        dialog.setBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet's button records the first theme setup through setFirstTheme before
                // closing.
                PbThemeManager.getInstance().setFirstTheme();
                dialog.dismiss();
            }
        });
        dialog.show();

        // Set after show so later resumes of this activity instance do not open a second sheet.
        mThemeAlertShown = true;
    }
}
