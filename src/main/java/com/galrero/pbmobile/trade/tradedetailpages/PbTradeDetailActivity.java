/*
 * Hosts one trading screen whose header tabs and content fragment are chosen by the current user's
 * login type, which is read again from PbJYDataManager at each decision point rather than cached.
 * After the layout is set, intent extras are parsed: a pageId picks the starting tab for the
 * user's group, and a market and contract pair is stored, and both reach the first fragment shown
 * by a show*Page method as one-shot arguments. Tab clicks go through onCheckedChanged, which
 * creates each fragment on first use, keeps it in a field for reuse, and swaps it in with
 * switchToFragment. currentFragment then routes refresh clicks, connection events, quote
 * resubscription and back presses, while a shared list of horizontal scroll views keeps registered
 * rows scrolled together.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbRadioGroup;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.pbmobile.trade.PbGJSTradeCJFragment;
import com.galrero.pbmobile.trade.PbGJSTradeChiCangFragment;
import com.galrero.pbmobile.trade.PbGJSTradeOrderFragment;
import com.galrero.pbmobile.trade.PbGJSTradeWTFragment;
import com.galrero.pbmobile.trade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.PbXHTradeCJFragment;
import com.galrero.pbmobile.trade.PbXHTradeChiCangFragment;
import com.galrero.pbmobile.trade.PbXHTradeOrderFragment;
import com.galrero.pbmobile.trade.PbXHTradeWTFragment;
import com.galrero.pbmobile.trade.PbZQTradeBuyFragment;
import com.galrero.pbmobile.trade.PbZQTradeSellFragment;
import com.galrero.pbmobile.trade.PbZqRZRQBuyFragment;
import com.galrero.pbmobile.trade.PbZqRZRQSellFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeCCFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeCJFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeWTFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeWTFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * One instance of this activity is the checked-change listener for all five tab groups, so
 * onCheckedChanged tells events apart by the current login type and never by the group argument it
 * receives.
 */
public class PbTradeDetailActivity extends PbBaseActivity implements RadioGroup.OnCheckedChangeListener, PbOnHQFragmentListener,
        PbAutoRefreshHqWithNetworkInter {
    /**
     * TRADE_JY to TRADE_CC are the four qq tabs, stored in qqPage and mapped to child indexes 0 to
     * 3 of qqTabGroup by showQQPage. Within this class the page constants are only stored in the
     * page fields and compared in switch cases, so a group's values need to differ only from the
     * other values of that same group.
     */
    public static final int TRADE_JY = 0;
    public static final int TRADE_WT = 1;
    public static final int TRADE_CJ = 2;
    public static final int TRADE_CC = 3;

    // 期货交易
    public static final int TRADE_QHJY = 4;
    public static final int TRADE_QHWT = 5;
    public static final int TRADE_QHCJ = 6;
    public static final int TRADE_QHCC = 7;

    //证券交易
    public static final int TRADE_GP_BUY = 8;
    public static final int TRADE_GP_SELL = 9;
    public static final int TRADE_GP_WT = 10;
    public static final int TRADE_GP_CJ = 11;
    public static final int TRADE_GP_CC = 12;
    public static final int TRADE_GPRZRQ_BUY = 13;
    public static final int TRADE_GPRZRQ_SELL = 14;
    public static final int TRADE_GPRZRQ_WT = 15;
    public static final int TRADE_GPRZRQ_CJ = 16;
    public static final int TRADE_GPRZRQ_CC = 17;

    //贵金属
    public static final int TRADE_GJSJY = 18;
    public static final int TRADE_GJSWT = 19;
    public static final int TRADE_GJSCJ = 20;
    public static final int TRADE_GJSCC = 21;

    //现货
    public static final int TRADE_XHJY = 22;
    public static final int TRADE_XHWT = 23;
    public static final int TRADE_XHCJ = 24;
    public static final int TRADE_XHCC = 25;

    //外盘
    public static final int TRADE_WPJY = 26;
    public static final int TRADE_WPWT = 27;
    public static final int TRADE_WPCJ = 28;
    public static final int TRADE_WPCC = 29;

    /**
     * Read from the "IsFromHQDetail" extra with false as the default, then passed on unchanged
     * under the same key when the account switch activity is opened from the header.
     */
    private boolean fromHqDetail;

    /**
     * Every fragment field starts null and is filled the first time its tab is needed, then kept
     * for the activity's life. Coming back to a tab therefore reuses the same instance, with its
     * view and state kept alive by hiding rather than removal.
     */
    private PbQQTradeOrderFragment qqOrderFragment;
    private PbQQTradeWTFragment qqWtFragment;
    private PbQQTradeChengJiaoFragment qqCjFragment;
    private PbQQTradeChiCangFragment qqChiCangFragment;

    /**
     * newOrderFragment is also consulted by onBackPressed. The qh entrust, dealings and stock
     * fragments are shared by login types "8" and "9", so both types reach the same instances.
     */
    private PbNewTradeOrderFragment newOrderFragment;
    private PbQHTradeEntrustFragment qhEntrustFragment;
    private PbQHTradeDealingsFragment qhDealingsFragment;
    private PbQHTradeStockFragment qhStockFragment;
    private PbWPTradeOrderFragment wpOrderFragment;

    private PbZQTradeBuyFragment zqBuyFragment;
    private PbZQTradeSellFragment zqSellFragment;
    private PbZQTradeWTFragment zqWtFragment;
    private PbZQTradeChiCangFragment zqChiCangFragment;
    private PbZQTradeChengJiaoFragment zqCjFragment;

    private PbZqRZRQBuyFragment rzrqBuyFragment;
    private PbZqRZRQSellFragment rzrqSellFragment;
    private PbZqRZRQTradeWTFragment rzrqWtFragment;
    private PbZqRZRQTradeCCFragment rzrqChiCangFragment;

    private PbZqRZRQTradeCJFragment rzrqCjFragment;
    private PbGJSTradeOrderFragment gjsOrderFragment;
    private PbGJSTradeWTFragment gjsWtFragment;
    private PbGJSTradeCJFragment gjsCjFragment;
    private PbGJSTradeChiCangFragment gjsChiCangFragment;

    private PbXHTradeOrderFragment xhOrderFragment;
    private PbXHTradeWTFragment xhWtFragment;
    private PbXHTradeCJFragment xhCjFragment;
    private PbXHTradeChiCangFragment xhChiCangFragment;


    /**
     * Last selected tab for each group, starting at the group's first page. set*Page methods write
     * these values and the show*Page methods read them to pick which fragment to show and which
     * radio button to check.
     */
    private int qqPage = TRADE_JY;
    private int qhPage = TRADE_QHJY;
    private int gpPage = TRADE_GP_BUY;
    private int rzrqPage = TRADE_GPRZRQ_BUY;
    private int gjsPage = TRADE_GJSJY;
    private int xhPage = TRADE_XHJY;
    private int wpPage = TRADE_WPJY;
    /**
     * The fragment last made visible, or null before the first show; show*Page methods test this
     * null to choose between showFragment and switchToFragment. It is assigned before the
     * transaction commits, so it names the target fragment even while that transaction is still
     * queued.
     */
    private Fragment currentFragment;

    /**
     * Built in code by initView, one group per header container navTab1 to navTab5; onStart
     * decides which container is visible for the current login type.
     */
    private PbRadioGroup qqTabGroup;
    private PbRadioGroup qhTabGroup;
    private PbRadioGroup gpTabGroup;
    private PbRadioGroup gjsTabGroup;
    private PbRadioGroup xhTabGroup;
    private RelativeLayout navigationTabLayout;
    private LinearLayout navTab1;
    private LinearLayout navTab2;
    private LinearLayout navTab3;
    private LinearLayout navTab4;
    private LinearLayout navTab5;

    /**
     * Header view, hidden by onStart for login types "8" and "9" and shown for every other listed
     * type.
     */
    private View headView;
    private TextView titleText;
    /**
     * Set by parseIntentExtras only when both a nonzero market and a contract id arrive;
     * passLaunchArguments hands it to one fragment and then clears it, so it is delivered at most
     * once.
     */
    private PbCodeInfo codeInfo;
    /**
     * Sent with codeInfo as the "mmlb" argument; it defaults to true when the intent lacks that
     * extra.
     */
    private boolean mmlbFlag;
    /**
     * -1 means nothing is pending. Any other value is added as "PageId" to the next fragment
     * passed to passLaunchArguments, and is then reset to -1.
     */
    private int pendingPageId = -1;

    /**
     * Created in initView and reused on every click of the refresh button, so each click restarts
     * the same animation object.
     */
    private RotateAnimation refreshAnimation;

    /**
     * Only defers to the base class; the layout, views and intent handling are set up in
     * onSuccessfulCreate instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_TRAD_DETAIL);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }
        // For each listed type only one navTab container stays visible, and initRadioButton is run
        // again on that container's group with the group's key on every start.
        if ("6".equals(currentUser.getLoginType())) {// 期权
            headView.setVisibility(View.VISIBLE);
            navigationTabLayout.setVisibility(View.VISIBLE);
            navTab2.setVisibility(View.GONE);
            navTab1.setVisibility(View.VISIBLE);
            navTab3.setVisibility(View.GONE);
            navTab4.setVisibility(View.GONE);
            navTab5.setVisibility(View.GONE);
            qqTabGroup.initRadioButton(this, "6");
        } else if ("8".equals(currentUser.getLoginType()) || "9".equals(currentUser.getLoginType())) {// 期货
            headView.setVisibility(View.GONE);
            navigationTabLayout.setVisibility(View.GONE);
            navTab1.setVisibility(View.GONE);
            navTab2.setVisibility(View.GONE);
            navTab3.setVisibility(View.GONE);
            navTab4.setVisibility(View.GONE);
            navTab5.setVisibility(View.GONE);
            qhTabGroup.initRadioButton(this, "8");
        } else if ("0".equals(currentUser.getLoginType())) {// 证券
            headView.setVisibility(View.VISIBLE);
            navigationTabLayout.setVisibility(View.VISIBLE);
            navTab1.setVisibility(View.GONE);
            navTab2.setVisibility(View.GONE);
            navTab3.setVisibility(View.VISIBLE);
            navTab4.setVisibility(View.GONE);
            navTab5.setVisibility(View.GONE);
            gpTabGroup.initRadioButton(this, "0");
        } else if ("5".equals(currentUser.getLoginType())) {// 信用交易
            headView.setVisibility(View.VISIBLE);
            navigationTabLayout.setVisibility(View.VISIBLE);
            navTab1.setVisibility(View.GONE);
            navTab2.setVisibility(View.GONE);
            navTab3.setVisibility(View.VISIBLE);
            navTab4.setVisibility(View.GONE);
            navTab5.setVisibility(View.GONE);
            gpTabGroup.initRadioButton(this, "0");
        } else if ("7".equals(currentUser.getLoginType())) {
            headView.setVisibility(View.VISIBLE);
            navigationTabLayout.setVisibility(View.VISIBLE);
            navTab1.setVisibility(View.GONE);
            navTab2.setVisibility(View.GONE);
            navTab3.setVisibility(View.GONE);
            navTab4.setVisibility(View.VISIBLE);
            navTab5.setVisibility(View.GONE);
            gjsTabGroup.initRadioButton(this, "7");
        } else if ("10".equals(currentUser.getLoginType())) {
            headView.setVisibility(View.VISIBLE);
            navigationTabLayout.setVisibility(View.VISIBLE);
            navTab1.setVisibility(View.GONE);
            navTab2.setVisibility(View.GONE);
            navTab3.setVisibility(View.GONE);
            navTab4.setVisibility(View.GONE);
            navTab5.setVisibility(View.VISIBLE);
            xhTabGroup.initRadioButton(this, "10");
        }
        // The content is picked after the header, so show*Page checks a button in the group that
        // was just initialized. A type not listed here shows no fragment at all.
        if ("6".equals(currentUser.getLoginType())) {
            showQQPage();
        } else if ("8".equals(currentUser.getLoginType())) {
            showQHPage();
        } else if ("0".equals(currentUser.getLoginType())) {
            showGPPage();
        } else if ("5".equals(currentUser.getLoginType())) {
            showRZRQPage();
        } else if ("7".equals(currentUser.getLoginType())) {
            showGJSPage();
        } else if ("10".equals(currentUser.getLoginType())) {
            showXHPage();
        } else if ("9".equals(currentUser.getLoginType())) {//外盘
            showWPPage();
        }
        // "6" has its own if because the chain that follows does not list it; for an unlisted type
        // the title keeps whatever text it already had.
        if ("6".equals(currentUser.getLoginType())) {
            titleText.setText(getResources().getString(R.string.IDS_QiQuanJY));
        }
        if ("8".equals(currentUser.getLoginType())) {
            titleText.setText(getResources().getString(R.string.IDS_QiHuoJiaoYi));
        } else if ("0".equals(currentUser.getLoginType())) {
            titleText.setText(getResources().getString(R.string.IDS_ZhengQuanJiaoYi));
        } else if ("5".equals(currentUser.getLoginType())) {
            titleText.setText(getResources().getString(R.string.IDS_XinYongJiaoYi));
        } else if ("7".equals(currentUser.getLoginType())) {
            titleText.setText(getResources().getString(R.string.IDS_GuiJingShuJiaoYi));
        } else if ("10".equals(currentUser.getLoginType())) {
            titleText.setText(getResources().getString(R.string.IDS_XianHuoJiaoYi));
        } else if ("9".equals(currentUser.getLoginType())) {//外盘
            titleText.setText("外盘交易");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        // Quote pushes are paused each time the activity leaves the foreground, and this happens
        // before the base class runs its own pause handling.
        pauseHQSubscribe(mOwner, mReceiver, 0, null); // 暂停订阅
        super.onPause();
    }

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);

        setContentView(R.layout.pb_jy_detail_activity);

        initData();
        initView();

        restorePageFromIntent();

        parseIntentExtras();
        initViewColors();
    }

    /**
     * Applies theme colors to the root, the header and the title by resource id. Those views must
     * already be in the content view, which is why this runs after setContentView.
     */
    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_jy_detail,
                "c_6_4");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_qq_trade_head,
                "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name,
                "c_1_4");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Creates all five tab groups whatever the login type, adds one to each header container with
     * this activity as listener, then wires up the back, account and refresh buttons and the
     * title.
     */
    private void initView() {
        headView = findViewById(R.id.pb_qq_trade_head);
        navigationTabLayout = (RelativeLayout) findViewById(R.id.pb_head_navigation_tab_lay);
        navTab1 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab);
        qqTabGroup = new PbRadioGroup(this);
        qqTabGroup.initRadioButton(this, "6");
        // MATCH_PARENT in both directions makes the group fill its container; the same pattern
        // repeats for the other four groups.
        navTab1.addView(qqTabGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        qqTabGroup.setOnCheckedChangeListener(this);
        navTab2 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab2);
        qhTabGroup = new PbRadioGroup(this);
        qhTabGroup.initRadioButton(this, "8");
        navTab2.addView(qhTabGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        qhTabGroup.setOnCheckedChangeListener(this);
        navTab3 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab3);
        gpTabGroup = new PbRadioGroup(this);
        gpTabGroup.initRadioButton(this, "0");
        navTab3.addView(gpTabGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        gpTabGroup.setOnCheckedChangeListener(this);

        navTab4 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab4);
        gjsTabGroup = new PbRadioGroup(this);
        gjsTabGroup.initRadioButton(this, "7");
        navTab4.addView(gjsTabGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        gjsTabGroup.setOnCheckedChangeListener(this);

        navTab5 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab5);
        xhTabGroup = new PbRadioGroup(this);
        xhTabGroup.initRadioButton(this, "10");
        navTab5.addView(xhTabGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        xhTabGroup.setOnCheckedChangeListener(this);


        // Back finishes the activity directly, skipping the drawer and search handling done in
        // onBackPressed.
        View backView = findViewById(R.id.img_public_head_left_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View ImageViewRightUser = findViewById(R.id.img_public_head_right_user);
        ImageViewRightUser.setVisibility(View.VISIBLE);
        // fromHqDetail is read when the click happens, not when the listener is made, so the value
        // set later by parseIntentExtras is the one forwarded.
        ImageViewRightUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PbTradeDetailActivity.this, PbTradeAccountSwitchActivity.class);
                intent.putExtra("IsFromHQDetail", fromHqDetail);
                startActivity(intent);
            }
        });

        // One full turn around the view's center, 0.5 of its width and height, lasting 320 ms at
        // constant speed. fillAfter holds the last frame, and at 360 degrees that frame looks the
        // same as the start.
        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setDuration(320);
        refreshAnimation.setFillAfter(true);
        final View ImageViewRightUpdate = findViewById(R.id.img_public_head_right_update);
        ImageViewRightUpdate.setVisibility(View.VISIBLE);
        ImageViewRightUpdate.setOnClickListener(new View.OnClickListener() {
            // Per-listener time of the last accepted refresh; 0 means no click yet. uptimeMillis
            // is used because it is not changed by wall-clock adjustments.
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // The spin starts before the throttle check, so a rejected click still animates.
                ImageViewRightUpdate.startAnimation(refreshAnimation);
                // Example: the first click at uptime 1000 is accepted and stored. A click at 4000
                // gives a gap of 3000, which is under 5000, so the dialog shows and nothing
                // refreshes. A click at 6500 gives a gap of 5500, so it refreshes and stores 6500.
                if (lastClickTime == 0) {
                    lastClickTime = SystemClock.uptimeMillis();
                } else {
                    if ((SystemClock.uptimeMillis() - lastClickTime) < 5000) {
                        // The dialog cannot be cancelled by back or by touching outside, and its
                        // confirm listener has an empty body.
                        new PbAlertDialog(PbTradeDetailActivity.this).builder().setTitle("提示").setMsg("刷新过于频繁，两次查询需间隔5秒").setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();

                        // lastClickTime is left unchanged here, so the 5 second window is measured
                        // from the last accepted refresh and not from the last attempt.
                        return;
                    } else {
                        lastClickTime = SystemClock.uptimeMillis();
                    }
                }

                // Each RZRQ test sits inside the ZQ test it matches, and the QQ order test inside the
                // new-order test, because those fragments also pass the outer instanceof test. A
                // flat chain would need those tests placed first. The fields are used instead of
                // currentFragment because currentFragment is only ever set from them.
                if (currentFragment instanceof PbNewTradeOrderFragment) {
                    if (currentFragment instanceof PbQQTradeOrderFragment) {
                        qqOrderFragment.selfUpdate();
                    } else {
                        newOrderFragment.selfUpdate();
                    }
                } else if (currentFragment instanceof PbQHTradeEntrustFragment) {
                    qhEntrustFragment.selfUpdate();
                } else if (currentFragment instanceof PbQHTradeDealingsFragment) {
                    qhDealingsFragment.selfUpdate();
                } else if (currentFragment instanceof PbQHTradeStockFragment) {
                    qhStockFragment.selfUpdate();
                } else if (currentFragment instanceof PbQQTradeWTFragment) {
                    qqWtFragment.selfUpdate();
                } else if (currentFragment instanceof PbQQTradeChengJiaoFragment) {
                    qqCjFragment.selfUpdate();
                } else if (currentFragment instanceof PbQQTradeChiCangFragment) {
                    qqChiCangFragment.selfUpdate();
                } else if (currentFragment instanceof PbZQTradeSellFragment) {
                    if (currentFragment instanceof PbZqRZRQSellFragment) {
                        if (rzrqSellFragment != null) {
                            rzrqSellFragment.selfUpdate();
                        }
                    } else {
                        if (zqSellFragment != null) {
                            zqSellFragment.selfUpdate();
                        }
                    }
                } else if (currentFragment instanceof PbZQTradeBuyFragment) {
                    if (currentFragment instanceof PbZqRZRQBuyFragment) {
                        if (rzrqBuyFragment != null) {
                            rzrqBuyFragment.selfUpdate();
                        }
                    } else {
                        if (zqBuyFragment != null) {
                            zqBuyFragment.selfUpdate();
                        }
                    }
                } else if (currentFragment instanceof PbZQTradeWTFragment) {
                    if (currentFragment instanceof PbZqRZRQTradeWTFragment) {
                        rzrqWtFragment.selfUpdate();
                    } else {
                        zqWtFragment.selfUpdate();
                    }
                } else if (currentFragment instanceof PbZQTradeChengJiaoFragment) {
                    if (currentFragment instanceof PbZqRZRQTradeCJFragment) {
                        rzrqCjFragment.selfUpdate();
                    } else {
                        zqCjFragment.selfUpdate();
                    }
                } else if (currentFragment instanceof PbZQTradeChiCangFragment) {
                    if (currentFragment instanceof PbZqRZRQTradeCCFragment) {
                        rzrqChiCangFragment.selfUpdate();
                    } else {
                        zqChiCangFragment.selfUpdate();
                    }
                } else if (currentFragment instanceof PbGJSTradeOrderFragment) {
                    //贵金属下单
                    gjsOrderFragment.selfUpdate();
                } else if (currentFragment instanceof PbGJSTradeWTFragment) {
                    //贵金属委托
                    gjsWtFragment.selfUpdate();
                } else if (currentFragment instanceof PbGJSTradeCJFragment) {
                    //贵金属成交
                    gjsCjFragment.selfUpdate();
                } else if (currentFragment instanceof PbGJSTradeChiCangFragment) {
                    //贵金属持仓
                    gjsChiCangFragment.selfUpdate();
                } else if (currentFragment instanceof PbXHTradeOrderFragment) {
                    //现货下单
                    xhOrderFragment.selfUpdate();
                } else if (currentFragment instanceof PbXHTradeWTFragment) {
                    //现货委托
                    xhWtFragment.selfUpdate();
                } else if (currentFragment instanceof PbXHTradeCJFragment) {
                    //现货成交
                    xhCjFragment.selfUpdate();
                } else if (currentFragment instanceof PbXHTradeChiCangFragment) {
                    //现货持仓
                    xhChiCangFragment.selfUpdate();
                }
            }
        });

        // The title view is made visible once here; onStart sets its text for each login type.
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setVisibility(View.VISIBLE);

    }

    @Override
    public void onJYConnected() {
        if (currentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) currentFragment).onJYConnected();
        }
    }

    @Override
    public void onJyReconnectWait() {
        if (currentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) currentFragment).onJyReconnectWait();
        }
    }

    @Override
    public void onJYDisConnected(boolean bActive) {
        if (currentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) currentFragment).onJYDisConnected(bActive);
        }
    }

    @Override
    public void onJYConnecting() {
        if (currentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) currentFragment).onJYConnecting();
        }
    }

    private void initData() {
    }

    /**
     * Example: MarketID 0 with any ContractID, or a nonzero MarketID with no ContractID, leaves
     * codeInfo as it was. The short extra defaults to 0, so a missing market is treated the same
     * as market 0.
     */
    private void parseIntentExtras() {
        Intent intent = getIntent();
        short marketID = intent.getShortExtra("MarketID", (short) 0);
        String contractID = intent.getStringExtra("ContractID");
        mmlbFlag = intent.getBooleanExtra("mmlb", true);
        fromHqDetail = intent.getBooleanExtra("IsFromHQDetail", false);
        if ((marketID != 0) && (contractID != null)) {
            codeInfo = new PbCodeInfo(marketID, contractID);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("6")) {
            switch (checkedId) {
                case 0:
                    if (qqOrderFragment == null) {
                        qqOrderFragment = new PbQQTradeOrderFragment();
                    }
                    switchToFragment(currentFragment, qqOrderFragment, null);
                    setCurrentQQPage(TRADE_JY);
                    break;
                case 1:
                    if (qqWtFragment == null) {
                        qqWtFragment = new PbQQTradeWTFragment();
                    }
                    switchToFragment(currentFragment, qqWtFragment, null);
                    setCurrentQQPage(TRADE_WT);
                    break;
                case 2:
                    if (qqCjFragment == null) {
                        qqCjFragment = new PbQQTradeChengJiaoFragment();
                    }
                    switchToFragment(currentFragment, qqCjFragment, null);
                    setCurrentQQPage(TRADE_CJ);
                    break;
                case 3:
                    if (qqChiCangFragment == null) {
                        qqChiCangFragment = new PbQQTradeChiCangFragment();
                    }
                    switchToFragment(currentFragment, qqChiCangFragment, null);
                    setCurrentQQPage(TRADE_CC);
                    break;
                default:
                    break;
            }
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("8")) {
            switch (checkedId) {
                case 0:
                    if (newOrderFragment == null) {
                        newOrderFragment = new PbNewTradeOrderFragment();
                    }
                    switchToFragment(currentFragment, newOrderFragment, null);
                    setCurrentQHPage(TRADE_QHJY);
                    break;
                case 1:
                    if (qhEntrustFragment == null) {
                        qhEntrustFragment = new PbQHTradeEntrustFragment();
                    }

                    switchToFragment(currentFragment, qhEntrustFragment, null);
                    setCurrentQHPage(TRADE_QHWT);
                    break;
                case 2:
                    if (qhDealingsFragment == null) {
                        qhDealingsFragment = new PbQHTradeDealingsFragment();
                    }

                    switchToFragment(currentFragment, qhDealingsFragment, null);
                    setCurrentQHPage(TRADE_QHCJ);
                    break;
                case 3:
                    if (qhStockFragment == null) {
                        qhStockFragment = new PbQHTradeStockFragment();
                    }

                    switchToFragment(currentFragment, qhStockFragment, null);
                    setCurrentQHPage(TRADE_QHCC);
                    break;
                // Index 4 opens the condition list page through PbYTZUtils. No fragment is
                // switched and no page is recorded, so the current fragment stays in the
                // container.
                case 4:
                    //跳转条件单界面
                    PbYTZUtils.startConditionListPage(this, "web0/modules/condition/index.html#/mobileList/1");
                    break;
                default:
                    break;
            }
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("9")) {
            switch (checkedId) {
                case 0:
                    if (wpOrderFragment == null) {
                        wpOrderFragment = new PbWPTradeOrderFragment();
                    }
                    switchToFragment(currentFragment, wpOrderFragment, null);
                    setCurrentWPPage(TRADE_WPJY);
                    break;
                case 1:
                    if (qhEntrustFragment == null) {
                        qhEntrustFragment = new PbQHTradeEntrustFragment();
                    }

                    switchToFragment(currentFragment, qhEntrustFragment, null);
                    setCurrentQHPage(TRADE_QHWT);
                    break;
                case 2:
                    if (qhDealingsFragment == null) {
                        qhDealingsFragment = new PbQHTradeDealingsFragment();
                    }

                    switchToFragment(currentFragment, qhDealingsFragment, null);
                    setCurrentQHPage(TRADE_QHCJ);
                    break;
                case 3:
                    if (qhStockFragment == null) {
                        qhStockFragment = new PbQHTradeStockFragment();
                    }

                    switchToFragment(currentFragment, qhStockFragment, null);
                    setCurrentQHPage(TRADE_QHCC);
                    break;
                case 4:
                    //跳转条件单界面
                    PbYTZUtils.startConditionListPage(this, "web0/modules/condition/index.html#/mobileList/1");
                    break;
                default:
                    break;
            }
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("0")) {
            switch (checkedId) {
                case 0:
                    if (zqBuyFragment == null) {
                        zqBuyFragment = new PbZQTradeBuyFragment();
                    }
                    switchToFragment(currentFragment, zqBuyFragment, null);
                    setCurrentGPPage(TRADE_GP_BUY);
                    break;
                case 1:
                    if (zqSellFragment == null) {
                        zqSellFragment = new PbZQTradeSellFragment();
                    }
                    switchToFragment(currentFragment, zqSellFragment, null);
                    setCurrentGPPage(TRADE_GP_SELL);
                    break;
                case 2:
                    if (zqWtFragment == null) {
                        zqWtFragment = new PbZQTradeWTFragment();
                    }

                    switchToFragment(currentFragment, zqWtFragment, null);
                    setCurrentGPPage(TRADE_GP_WT);
                    break;
                case 3:
                    if (zqCjFragment == null) {
                        zqCjFragment = new PbZQTradeChengJiaoFragment();
                    }

                    switchToFragment(currentFragment, zqCjFragment, null);
                    setCurrentGPPage(TRADE_GP_CJ);
                    break;
                case 4:
                    if (zqChiCangFragment == null) {
                        zqChiCangFragment = new PbZQTradeChiCangFragment();
                    }

                    switchToFragment(currentFragment, zqChiCangFragment, null);
                    setCurrentGPPage(TRADE_GP_CC);
                    break;
                default:
                    break;
            }
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("5")) {// 信用
            switch (checkedId) {
                case 0:
                    if (rzrqBuyFragment == null) {
                        rzrqBuyFragment = new PbZqRZRQBuyFragment();
                    }
                    switchToFragment(currentFragment, rzrqBuyFragment, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_BUY);
                    break;
                case 1:
                    if (rzrqSellFragment == null) {
                        rzrqSellFragment = new PbZqRZRQSellFragment();
                    }
                    switchToFragment(currentFragment, rzrqSellFragment, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_SELL);
                    break;
                case 2:
                    if (rzrqWtFragment == null) {
                        rzrqWtFragment = new PbZqRZRQTradeWTFragment();
                    }

                    switchToFragment(currentFragment, rzrqWtFragment, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_WT);
                    break;
                case 3:
                    if (rzrqCjFragment == null) {
                        rzrqCjFragment = new PbZqRZRQTradeCJFragment();
                    }

                    switchToFragment(currentFragment, rzrqCjFragment, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_CJ);
                    break;
                case 4:
                    if (rzrqChiCangFragment == null) {
                        rzrqChiCangFragment = new PbZqRZRQTradeCCFragment();
                    }

                    switchToFragment(currentFragment, rzrqChiCangFragment, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_CC);
                    break;
                default:
                    break;
            }
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("7")) {// 贵金属
            switch (checkedId) {
                case 0:
                    // 贵金属下单
                    if (gjsOrderFragment == null) {
                        gjsOrderFragment = new PbGJSTradeOrderFragment();
                    }
                    switchToFragment(currentFragment, gjsOrderFragment, null);
                    setCurrentGJSPage(TRADE_GJSJY);
                    break;
                case 1:
                    // 贵金属委托
                    if (gjsWtFragment == null) {
                        gjsWtFragment = new PbGJSTradeWTFragment();
                    }

                    switchToFragment(currentFragment, gjsWtFragment, null);
                    setCurrentGJSPage(TRADE_GJSWT);
                    break;
                case 2:
                    // 贵金属成交
                    if (gjsCjFragment == null) {
                        gjsCjFragment = new PbGJSTradeCJFragment();
                    }

                    switchToFragment(currentFragment, gjsCjFragment, null);
                    setCurrentGJSPage(TRADE_GJSCJ);
                    break;
                case 3:
                    // 贵金属持仓
                    if (gjsChiCangFragment == null) {
                        gjsChiCangFragment = new PbGJSTradeChiCangFragment();
                    }

                    switchToFragment(currentFragment, gjsChiCangFragment, null);
                    setCurrentGJSPage(TRADE_GJSCC);
                    break;
                default:
                    break;
            }
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("10")) {// 现货
            switch (checkedId) {
                case 0:
                    // 现货下单
                    if (xhOrderFragment == null) {
                        xhOrderFragment = new PbXHTradeOrderFragment();
                    }
                    switchToFragment(currentFragment, xhOrderFragment, null);
                    setCurrentXHPage(TRADE_XHJY);
                    break;
                case 1:
                    // 现货委托
                    if (xhWtFragment == null) {
                        xhWtFragment = new PbXHTradeWTFragment();
                    }

                    switchToFragment(currentFragment, xhWtFragment, null);
                    setCurrentXHPage(TRADE_XHWT);
                    break;
                case 2:
                    // 现货成交
                    if (xhCjFragment == null) {
                        xhCjFragment = new PbXHTradeCJFragment();
                    }

                    switchToFragment(currentFragment, xhCjFragment, null);
                    setCurrentXHPage(TRADE_XHCJ);
                    break;
                case 3:
                    // 现货持仓
                    if (xhChiCangFragment == null) {
                        xhChiCangFragment = new PbXHTradeChiCangFragment();
                    }

                    switchToFragment(currentFragment, xhChiCangFragment, null);
                    setCurrentXHPage(TRADE_XHCC);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hands out two one-shot values and clears each one, even when fragment is null. Example: an
     * intent with pageId 902203 for type "6" sets qqPage to TRADE_WT and pendingPageId to 902203.
     * The first showQQPage passes PageId 902203 to qqWtFragment and resets the pending value, so a
     * later start passes nothing.
     */
    private void passLaunchArguments(Fragment fragment) {
        if (codeInfo != null) {
            // setArguments here replaces any bundle the fragment already had, whereas the PageId
            // block below merges into the existing bundle.
            Bundle bundle = new Bundle();
            bundle.putShort("STOCK_MARKET", codeInfo.MarketID);
            bundle.putString("STOCK_CODE", codeInfo.ContractID);
            bundle.putBoolean("mmlb", mmlbFlag);
            if (fragment != null) {
                fragment.setArguments(bundle);
            }
            codeInfo = null;
        }

        // PageId is merged into the bundle just set above when codeInfo was present, so a single
        // fragment can receive the stock keys and the page id together.
        if (pendingPageId != -1) {
            Bundle bundle = new Bundle();
            bundle.putInt("PageId", pendingPageId);
            if (fragment != null) {
                Bundle fragmentArgs = fragment.getArguments();
                if (fragmentArgs != null) {
                    fragmentArgs.putAll(bundle);
                } else {
                    fragment.setArguments(bundle);
                }
            }
            pendingPageId = -1;
        }

    }

    /**
     * Create the fragment for the remembered tab if needed, give it any pending arguments, then
     * switch to it, or add it directly when nothing is shown yet, and check the matching button.
     * Checking can fire onCheckedChanged, which reaches switchToFragment with this fragment
     * already current and stops at the class-name comparison.
     */
    private void showQQPage() {
        switch (qqPage) {
            case TRADE_JY:
                if (qqOrderFragment == null) {
                    qqOrderFragment = new PbQQTradeOrderFragment();
                }
                passLaunchArguments(qqOrderFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, qqOrderFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, qqOrderFragment);
                }
                // Child indexes follow the constant order, so TRADE_JY maps to 0 and TRADE_CC to
                // 3; a qqPage outside these four matches no case and shows nothing.
                RadioButton orderButton = (RadioButton) qqTabGroup.getChildAt(0);
                orderButton.setChecked(true);
                break;
            case TRADE_WT:
                if (qqWtFragment == null) {
                    qqWtFragment = new PbQQTradeWTFragment();
                }
                passLaunchArguments(qqWtFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, qqWtFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, qqWtFragment);
                }
                RadioButton wtButton = (RadioButton) qqTabGroup.getChildAt(1);
                wtButton.setChecked(true);
                break;
            case TRADE_CJ:
                if (qqCjFragment == null) {
                    qqCjFragment = new PbQQTradeChengJiaoFragment();
                }
                passLaunchArguments(qqCjFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, qqCjFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, qqCjFragment);
                }
                RadioButton cjButton = (RadioButton) qqTabGroup.getChildAt(2);
                cjButton.setChecked(true);
                break;
            case TRADE_CC:
                if (qqChiCangFragment == null) {
                    qqChiCangFragment = new PbQQTradeChiCangFragment();
                }

                passLaunchArguments(qqChiCangFragment);
                if (currentFragment != null) {
                    switchToFragment(currentFragment, qqChiCangFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, qqChiCangFragment);
                }

                RadioButton chiCangButton = (RadioButton) qqTabGroup.getChildAt(3);
                chiCangButton.setChecked(true);
                break;

        }
    }

    /**
     * A single content page with no button to check, since onStart hides the header holding
     * qhTabGroup for this type.
     */
    private void showQHPage() {
        if (newOrderFragment == null) {
            newOrderFragment = new PbNewTradeOrderFragment();
        }
        passLaunchArguments(newOrderFragment);

        if (currentFragment != null) {
            switchToFragment(currentFragment, newOrderFragment, null);
        } else {
            showFragment(R.id.pb_framelayout_trade_detail_activity, newOrderFragment);
        }
    }

    /**
     * Same single-page shape as showQHPage, used for login type "9".
     */
    private void showWPPage() {
        if (wpOrderFragment == null) {
            wpOrderFragment = new PbWPTradeOrderFragment();
        }
        passLaunchArguments(wpOrderFragment);

        if (currentFragment != null) {
            switchToFragment(currentFragment, wpOrderFragment, null);
        } else {
            showFragment(R.id.pb_framelayout_trade_detail_activity, wpOrderFragment);
        }
    }

    /**
     * Same flow as showQQPage, but it checks children 0 to 4 of gpTabGroup, the container onStart
     * shows for credit type "5".
     */
    private void showRZRQPage() {
        switch (rzrqPage) {
            case TRADE_GPRZRQ_BUY:
                if (rzrqBuyFragment == null) {
                    rzrqBuyFragment = new PbZqRZRQBuyFragment();
                }
                passLaunchArguments(rzrqBuyFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, rzrqBuyFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqBuyFragment);
                }
                RadioButton buyButton = (RadioButton) gpTabGroup.getChildAt(0);
                buyButton.setChecked(true);
                break;
            case TRADE_GPRZRQ_SELL:
                if (rzrqSellFragment == null) {
                    rzrqSellFragment = new PbZqRZRQSellFragment();
                }
                passLaunchArguments(rzrqSellFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, rzrqSellFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqSellFragment);
                }
                RadioButton sellButton = (RadioButton) gpTabGroup.getChildAt(1);
                sellButton.setChecked(true);
                break;
            case TRADE_GPRZRQ_WT:
                if (rzrqWtFragment == null) {
                    rzrqWtFragment = new PbZqRZRQTradeWTFragment();
                }
                passLaunchArguments(rzrqWtFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, rzrqWtFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqWtFragment);
                }
                RadioButton wtButton = (RadioButton) gpTabGroup.getChildAt(2);
                wtButton.setChecked(true);
                break;
            case TRADE_GPRZRQ_CJ:
                if (rzrqCjFragment == null) {
                    rzrqCjFragment = new PbZqRZRQTradeCJFragment();
                }
                passLaunchArguments(rzrqCjFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, rzrqCjFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqCjFragment);
                }
                RadioButton cjButton = (RadioButton) gpTabGroup.getChildAt(3);
                cjButton.setChecked(true);
                break;
            case TRADE_GPRZRQ_CC:
                if (rzrqChiCangFragment == null) {
                    rzrqChiCangFragment = new PbZqRZRQTradeCCFragment();
                }
                passLaunchArguments(rzrqChiCangFragment);
                if (currentFragment != null) {
                    switchToFragment(currentFragment, rzrqChiCangFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqChiCangFragment);
                }
                RadioButton chiCangButton = (RadioButton) gpTabGroup.getChildAt(4);
                chiCangButton.setChecked(true);
                break;

        }
    }

    /**
     * Same flow as showRZRQPage but with the zq fragments for login type "0"; the two share
     * gpTabGroup and its five child indexes.
     */
    private void showGPPage() {
        switch (gpPage) {
            case TRADE_GP_BUY:
                if (zqBuyFragment == null) {
                    zqBuyFragment = new PbZQTradeBuyFragment();
                }
                passLaunchArguments(zqBuyFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, zqBuyFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, zqBuyFragment);
                }
                RadioButton buyButton = (RadioButton) gpTabGroup.getChildAt(0);
                buyButton.setChecked(true);
                break;
            case TRADE_GP_SELL:
                if (zqSellFragment == null) {
                    zqSellFragment = new PbZQTradeSellFragment();
                }
                passLaunchArguments(zqSellFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, zqSellFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, zqSellFragment);
                }
                RadioButton sellButton = (RadioButton) gpTabGroup.getChildAt(1);
                sellButton.setChecked(true);
                break;
            case TRADE_GP_WT:
                if (zqWtFragment == null) {
                    zqWtFragment = new PbZQTradeWTFragment();
                }
                passLaunchArguments(zqWtFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, zqWtFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, zqWtFragment);
                }
                RadioButton wtButton = (RadioButton) gpTabGroup.getChildAt(2);
                wtButton.setChecked(true);
                break;
            case TRADE_GP_CJ:
                if (zqCjFragment == null) {
                    zqCjFragment = new PbZQTradeChengJiaoFragment();
                }
                passLaunchArguments(zqCjFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, zqCjFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, zqCjFragment);
                }
                RadioButton cjButton = (RadioButton) gpTabGroup.getChildAt(3);
                cjButton.setChecked(true);
                break;
            case TRADE_GP_CC:
                if (zqChiCangFragment == null) {
                    zqChiCangFragment = new PbZQTradeChiCangFragment();
                }
                passLaunchArguments(zqChiCangFragment);
                if (currentFragment != null) {
                    switchToFragment(currentFragment, zqChiCangFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, zqChiCangFragment);
                }
                RadioButton chiCangButton = (RadioButton) gpTabGroup.getChildAt(4);
                chiCangButton.setChecked(true);
                break;

        }
    }

    /**
     * Four gjs tabs using child indexes 0 to 3; any other gjsPage value falls to default and shows
     * nothing.
     */
    private void showGJSPage() {
        switch (gjsPage) {
            case TRADE_GJSJY:
                // 贵金属下单
                if (gjsOrderFragment == null) {
                    gjsOrderFragment = new PbGJSTradeOrderFragment();
                }
                passLaunchArguments(gjsOrderFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, gjsOrderFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, gjsOrderFragment);
                }

                RadioButton buyButton = (RadioButton) gjsTabGroup.getChildAt(0);
                buyButton.setChecked(true);
                break;
            case TRADE_GJSWT:
                // 贵金属委托
                if (gjsWtFragment == null) {
                    gjsWtFragment = new PbGJSTradeWTFragment();
                }
                passLaunchArguments(gjsWtFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, gjsWtFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, gjsWtFragment);
                }

                RadioButton wtButton = (RadioButton) gjsTabGroup.getChildAt(1);
                wtButton.setChecked(true);
                break;
            case TRADE_GJSCJ:
                // 贵金属成交
                if (gjsCjFragment == null) {
                    gjsCjFragment = new PbGJSTradeCJFragment();
                }
                passLaunchArguments(gjsCjFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, gjsCjFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, gjsCjFragment);
                }

                RadioButton cjButton = (RadioButton) gjsTabGroup.getChildAt(2);
                cjButton.setChecked(true);
                break;
            case TRADE_GJSCC:
                // 贵金属持仓
                if (gjsChiCangFragment == null) {
                    gjsChiCangFragment = new PbGJSTradeChiCangFragment();
                }
                passLaunchArguments(gjsChiCangFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, gjsChiCangFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, gjsChiCangFragment);
                }

                RadioButton chiCangButton = (RadioButton) gjsTabGroup.getChildAt(3);
                chiCangButton.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Four xh tabs using child indexes 0 to 3; the same default rule applies as in showGJSPage.
     */
    private void showXHPage() {
        switch (xhPage) {
            case TRADE_XHJY:
                // 现货下单
                if (xhOrderFragment == null) {
                    xhOrderFragment = new PbXHTradeOrderFragment();
                }
                passLaunchArguments(xhOrderFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, xhOrderFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, xhOrderFragment);
                }

                RadioButton buyButton = (RadioButton) xhTabGroup.getChildAt(0);
                buyButton.setChecked(true);
                break;
            case TRADE_XHWT:
                // 现货委托
                if (xhWtFragment == null) {
                    xhWtFragment = new PbXHTradeWTFragment();
                }
                passLaunchArguments(xhWtFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, xhWtFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, xhWtFragment);
                }

                RadioButton wtButton = (RadioButton) xhTabGroup.getChildAt(1);
                wtButton.setChecked(true);
                break;
            case TRADE_XHCJ:
                // 现货成交
                if (xhCjFragment == null) {
                    xhCjFragment = new PbXHTradeCJFragment();
                }
                passLaunchArguments(xhCjFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, xhCjFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, xhCjFragment);
                }

                RadioButton cjButton = (RadioButton) xhTabGroup.getChildAt(2);
                cjButton.setChecked(true);
                break;
            case TRADE_XHCC:
                // 现货持仓
                if (xhChiCangFragment == null) {
                    xhChiCangFragment = new PbXHTradeChiCangFragment();
                }
                passLaunchArguments(xhChiCangFragment);

                if (currentFragment != null) {
                    switchToFragment(currentFragment, xhChiCangFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, xhChiCangFragment);
                }

                RadioButton chiCangButton = (RadioButton) xhTabGroup.getChildAt(3);
                chiCangButton.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a launch pageId into the starting tab for the current login type. It returns early
     * when there is no user or the intent has no extras. An id that matches no case leaves the
     * page field as it was, so the group opens on its default first tab or the last recorded one.
     */
    private void restorePageFromIntent() {
        if (PbJYDataManager.getInstance().getCurrentUser() == null) {
            return;
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // If extras exist but hold no "pageId", getInt returns 0. pendingPageId then becomes 0
        // rather than -1, so the next fragment still receives PageId 0.
        int pageId = bundle.getInt("pageId");
        // The id is stored before the type check, so even ids that match no case are still passed
        // to the fragment. The key read here is "pageId", but the key written to fragment
        // arguments is "PageId".
        pendingPageId = pageId;
        if ("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {// 期权
            switch (pageId) {
                case 802201://跳转到下单
                    this.setCurrentQQPage(TRADE_JY);
                    break;
                case 902203://跳转到委托
                    this.setCurrentQQPage(TRADE_WT);
                    break;
                case 902202:
                    this.setCurrentQQPage(TRADE_CJ);
                    break;
                case 902206:
                    this.setCurrentQQPage(TRADE_CC);
                    break;
            }
        } else if ("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {// 期货
            switch (pageId) {
                case 802301://跳转到下单
                    this.setCurrentQHPage(TRADE_QHJY);
                    break;
                case 902302://跳转到当日委托
                    this.setCurrentQHPage(TRADE_QHWT);
                    break;
                case 902303://跳转到当日成交
                    this.setCurrentQHPage(TRADE_QHCJ);
                    break;
                case 902305://跳转到持仓查询
                    this.setCurrentQHPage(TRADE_QHCC);
                    break;
            }
        } else if ("9".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {//外盘交易
            switch (pageId) {
                case 802801://跳转到下单
                    this.setCurrentWPPage(TRADE_WPJY);
                    break;
                case 802802:
                    this.setCurrentWPPage(TRADE_WPWT);
                    break;
                case 802803:
                    this.setCurrentWPPage(TRADE_WPCC);
                    break;
                case 802804:
                    this.setCurrentWPPage(TRADE_WPCJ);
                    break;
                default:
                    break;
            }
        } else if ("0".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {// 证券
            switch (pageId) {
                case 802101://跳转到买入
                    this.setCurrentGPPage(TRADE_GP_BUY);
                    break;
                case 802102://跳转到卖出
                    this.setCurrentGPPage(TRADE_GP_SELL);
                    break;
                case 902104:
                    this.setCurrentGPPage(TRADE_GP_CC);
                    break;
                case 902106:
                    this.setCurrentGPPage(TRADE_GP_CJ);
                    break;
                case 902103:
                    this.setCurrentGPPage(TRADE_GP_WT);
                    break;
            }
        } else if ("5".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {// 信用
            // Several ids fold into the buy tab or the sell tab. The fragment can still tell them
            // apart because pendingPageId keeps the original id: for example 802503 sets rzrqPage
            // to TRADE_GPRZRQ_BUY, and rzrqBuyFragment then gets PageId 802503.
            switch (pageId) {
                case 802101:
                case 802501: // 跳转到融资买入
                case 802503:
                case 802504:
                    this.setCurrentRZRQPage(TRADE_GPRZRQ_BUY);
                    break;
                case 802102:
                case 802502: // 跳转到融券卖出
                case 802505:
                case 802506:
                    this.setCurrentRZRQPage(TRADE_GPRZRQ_SELL);
                    break;
                case 902510://跳转到持仓查询
                    this.setCurrentRZRQPage(TRADE_GPRZRQ_CC);
                    break;
                case 902509:
                    this.setCurrentRZRQPage(TRADE_GPRZRQ_WT);
                    break;
                case 902512:
                    this.setCurrentRZRQPage(TRADE_GPRZRQ_CJ);
                    break;
                default:
                    break;
            }
        } else if ("7".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {//贵金属
            switch (pageId) {
                case 802601:
                    this.setCurrentGJSPage(TRADE_GJSJY);
                    break;
                case 902602://跳转到委托查询
                    this.setCurrentGJSPage(TRADE_GJSWT);
                    break;
                case 902603://跳转到成交查询
                    this.setCurrentGJSPage(TRADE_GJSCJ);
                    break;
                case 902604:
                    this.setCurrentGJSPage(TRADE_GJSCC);
                    break;
                default:
                    break;
            }
        } else if ("10".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {//现货
            switch (pageId) {
                case 802701:
                    this.setCurrentXHPage(TRADE_XHJY);
                    break;
                case 902702://跳转到委托查询
                    this.setCurrentXHPage(TRADE_XHWT);
                    break;
                case 902703://跳转到成交查询
                    this.setCurrentXHPage(TRADE_XHCJ);
                    break;
                case 902704:
                    this.setCurrentXHPage(TRADE_XHCC);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Support fragment manager, fetched the first time either showFragment or switchToFragment
     * runs, then kept for later calls.
     */
    private FragmentManager fragmentManager;

    /**
     * Adds fragment with its class name as tag, or shows it if it is already added. Nothing is hidden
     * here, so this only suits the first fragment put into the container.
     */
    private void showFragment(int resViewId, Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = this.getSupportFragmentManager();
        }
        String className = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment.isAdded()) {// 如果被添加过
            transaction.show(fragment);
        } else {
            transaction.add(resViewId, fragment, className);
        }

        // currentFragment is set before commit because commitAllowingStateLoss only queues the
        // transaction to run later on the main thread.
        currentFragment = fragment;

        // Unlike commit, this variant does not throw when called after the activity state has been
        // saved; the change can then be missing if that saved state is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides the visible fragment and adds or shows the next one in a single faded transaction,
     * with fragments tagged by class name. The currentFragment parameter shadows the field, so
     * only this.currentFragment changes activity state.
     */
    private void switchToFragment(Fragment currentFragment, Fragment nextFragment, Bundle args) {
        // With nothing shown there is nothing to hide; showFragment already sets the field, and
        // the assignment below repeats it.
        if (currentFragment == null) {
            showFragment(R.id.pb_framelayout_trade_detail_activity, nextFragment);
            this.currentFragment = nextFragment;
            return;
        }

        if (fragmentManager == null) {
            fragmentManager = this.getSupportFragmentManager();
        }

        String currentName = currentFragment.getClass().getName();
        String nextName = nextFragment.getClass().getName();
        // Comparing class names makes a repeat request for the visible fragment do nothing, for
        // example when setChecked in a show*Page method fires onCheckedChanged for the fragment
        // just shown.
        if (currentName.equalsIgnoreCase(nextName)) {
            return;
        }

        // A non-empty args bundle is copied into a new bundle when the fragment has none, or else
        // merged into the existing one, where matching keys take the new values.
        if (args != null && !args.isEmpty()) {
            Bundle bundle = nextFragment.getArguments();
            if (bundle == null) {// 若是空的
                nextFragment.setArguments(new Bundle(args));
            } else {
                bundle.putAll(args);
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The four fades cover enter, exit, pop enter and pop exit; they apply to the hide, add
        // and show operations added to this transaction afterwards.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
                android.R.anim.fade_out);
        // Earlier commits here were only queued, so running them now makes isAdded and
        // findFragmentByTag reflect them. Without this, a fragment whose add is still queued would
        // look unadded and could be added a second time.
        fragmentManager.executePendingTransactions();

        if (!nextFragment.isAdded()) {
            // A fragment already holding this tag but not referenced by the field, such as one the
            // manager restored itself, is removed so that the container never holds two fragments
            // with the same tag.
            Fragment fragment = fragmentManager.findFragmentByTag(nextName);
            if (fragment != null) {
                transaction.remove(fragment);
            }
            // The previous fragment is hidden rather than removed, which keeps its view and state
            // for when its tab is chosen again.
            transaction.hide(currentFragment)
                    .add(R.id.pb_framelayout_trade_detail_activity, nextFragment, nextName);
        } else {
            transaction.hide(currentFragment).show(nextFragment);
        }

        this.currentFragment = nextFragment;

        transaction.commitAllowingStateLoss();
    }

    /**
     * The page setters only record the value; nothing changes on screen until onStart calls a
     * show*Page method that reads the field.
     */
    public void setCurrentQQPage(int page) {
        if (qqPage != page) {
            qqPage = page;
        }
    }

    public void setCurrentQHPage(int page) {
        if (qhPage != page) {
            qhPage = page;
        }
    }

    public void setCurrentWPPage(int page) {
        if (wpPage != page) {
            wpPage = page;
        }
    }

    public void setCurrentGPPage(int page) {
        if (gpPage != page) {
            gpPage = page;
        }
    }

    public void setCurrentRZRQPage(int page) {
        if (rzrqPage != page) {
            rzrqPage = page;
        }
    }

    public void setCurrentGJSPage(int page) {
        if (gjsPage != page) {
            gjsPage = page;
        }
    }

    public void setCurrentXHPage(int page) {
        if (xhPage != page) {
            xhPage = page;
        }
    }

    /**
     * index matters only for types "0" and "5": 0 checks the first gp button and any other value
     * checks the second. Types "6", "8", "7" and "10" always check their first button, and type
     * "9" has no branch. A check that changes the selection fires onCheckedChanged, which switches
     * the fragment.
     */
    public void setOrderPageChecked(int index) {
        String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        if (loginType.equals("6")) {// 期权
            RadioButton button = (RadioButton) qqTabGroup.getChildAt(0);
            button.setChecked(true);
        } else if (loginType.equals("8")) {// 期货
            RadioButton button = (RadioButton) qhTabGroup.getChildAt(0);
            button.setChecked(true);
        } else if (loginType.equals("0")) {// 证券
            RadioButton button;
            if (index == 0) {
                button = (RadioButton) gpTabGroup.getChildAt(0);
                button.setChecked(true);
            } else {
                button = (RadioButton) gpTabGroup.getChildAt(1);
                button.setChecked(true);
            }
        } else if (loginType.equals("5")) {// 信用
            RadioButton button;
            if (index == 0) {
                button = (RadioButton) gpTabGroup.getChildAt(0);
                button.setChecked(true);
            } else {
                button = (RadioButton) gpTabGroup.getChildAt(1);
                button.setChecked(true);
            }
        } else if (loginType.equals("7")) {// 贵金属
            RadioButton button = (RadioButton) gjsTabGroup.getChildAt(0);
            button.setChecked(true);
        } else if (loginType.equals("10")) {// 现货
            RadioButton button = (RadioButton) xhTabGroup.getChildAt(0);
            button.setChecked(true);
        }
    }

    /**
     * When PbJYDataManager reports the current user as invalid, it runs a UI command with id
     * 802002 and puts the same value in the intent extra "pageId". It returns the validity result
     * either way.
     */
    private boolean checkUserValid() {
        boolean bRet = PbJYDataManager.getInstance().checkCurrentUserValid();
        if (!bRet) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802002);
            PbUICommand uiCmd = new PbUICommand(802002, this, intent, true);
            PbUIManager.getInstance().execUICommand(uiCmd);
        }
        return bRet;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = null;
        if (newOrderFragment != null) {
            drawerLayout = (DrawerLayout) newOrderFragment.viewHolder.findViewById(R.id.drawer_layout);
        }
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return;
        }
        if (newOrderFragment != null && currentFragment instanceof PbNewTradeOrderFragment && newOrderFragment.isSearchLayoutShowing() && !newOrderFragment.isDirectBack()) {
            newOrderFragment.onBackPressed();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void requestHqPush() {
        //重新发起订阅请求
        if (currentFragment != null && currentFragment instanceof PbAutoRefreshHqWithNetworkInter) {
            PbLog.d("交易页==>网络连接恢复,重新订阅行情信息,当前fragment:" + currentFragment);
            ((PbAutoRefreshHqWithNetworkInter) currentFragment).requestHqPush();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (PbCHScrollView mHView : mHScrollViews) {
            if (mTouchView != mHView) {
                mHView.smoothScrollTo(l, t);
            }
        }
    }

    @Override
    public void resetToPos() {
        for (PbCHScrollView mHView : mHScrollViews) {
            mHView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void clearHScrollView() {
        if (mHScrollViews == null) {
            mHScrollViews = new ArrayList<PbCHScrollView>();
        }
        mHScrollViews.clear();
    }

    @Override
    public void addHScrollView(PbCHScrollView mView) {
        if (mHScrollViews == null) {
            mHScrollViews = new ArrayList<PbCHScrollView>();
        }
        mHScrollViews.add(mView);
    }

    @Override
    public void addHViews(final PbCHScrollView hScrollView, ListView listView) {
        if (!mHScrollViews.isEmpty()) {
            final int scrollPos = mHScrollViews.get(0).getScrollX();
            if (scrollPos != 0) {
                if (listView == null) {
                    return;
                }
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollPos, 0);
                    }
                });
            }
        }
        mHScrollViews.add(hScrollView);
    }

    @Override
    public int getHQPage() {
        return 0;
    }

    @Override
    public void switchHQFragment(int page) {
    }

}
