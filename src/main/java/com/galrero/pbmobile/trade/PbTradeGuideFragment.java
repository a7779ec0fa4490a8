/*
 * Hosts the trade home web page and picks which module page to load from the current user's login
 * type. updateAllView is the main path: it reads the current user, sets the header to a plain
 * title or a normal/credit tab pair, and then either loads that module's URL or reloads the page
 * already shown. The needReload and currentLoginType fields decide between a full load and a
 * reload. Account-switch clicks, the login redirect and onAttach reset both fields, so the next
 * update always loads. Engine messages come back through handleMessage, and theme broadcasts
 * arrive through onThemeChanged while the fragment is attached.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.trade.home.IPbTradeHomePage;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

/**
 * Acts as its own click listener for the header tabs and buttons, and as the theme-change callback
 * for the receiver registered in onAttach(Context).
 */
public class PbTradeGuideFragment extends PbBaseWebViewFragment implements
        View.OnClickListener, IPbTradeHomePage, PbOnThemeChangedListener {

    /**
     * Inflated layout; every findViewById in this class searches it, so initView must run before
     * the other setup methods.
     */
    private View rootView;
    private TextView titleView;
    private TextView normalTab;
    private TextView creditTab;
    private ImageView userButton;
    private ImageView updateButton;
    private RotateAnimation refreshAnimation;
    private LinearLayout tabLayout;
    private PbThemeChangeReceiver themeReceiver;
    /**
     * Login type of the module page currently loaded; null forces the next loadModuleUrl to do a
     * full load.
     */
    private String currentLoginType;
    /**
     * Header tab currently marked as selected, TAB_NORMAL or TAB_CREDIT; confirmSwitchTab compares
     * clicks against it.
     */
    private int selectedTab = 0;
    /**
     * When true, the next loadModuleUrl loads the URL even if the login type has not changed; it
     * is cleared after each full load.
     */
    private boolean needReload = true;
    private static final int TAB_NORMAL = 0;
    private static final int TAB_CREDIT = 1;
    /**
     * Uptime in milliseconds of the last refresh that was allowed; 0 means no refresh has happened
     * yet.
     */
    private long lastRefreshTime = 0L;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resets the load state so the first updateAllView after attaching always performs a full
        // page load.
        try {
            currentLoginType = null;
            needReload = true;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_trade_guide_fragment, null);
        // The same id is used below as the engine's owner and receiver, which ties engine traffic
        // to this page.
        mPagerId = 902000;
        mBaseHandler = mHandler;
        // initHeadView also assigns mPbWebView, which initWebEngine and all later web calls depend
        // on.
        initHeadView();
        applyThemeColors();
        initNetWorkStateLayout();
        return rootView;
    }

    protected void initNetWorkStateLayout() {
        mConnectStateLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) rootView.findViewById(R.id.tv_hq_connect_state);
    }

    /**
     * Colours the header, the content area and the web view from theme colour ids; onThemeChanged
     * calls it again so a theme switch recolours the same views.
     */
    private void applyThemeColors() {
        //main head
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_trade_guide_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_public_head_middle_name, "c_1_4");

        //main content
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_trade_guide, "c_6_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pbwv_trade_guide, "c_6_4");
    }

    @Override
    public void initData() {
        super.initData();
        // Needs mPbWebView from initHeadView, because the engine is bridged into that view.
        initWebEngine();
    }

    private void initHeadView() {
        titleView = rootView.findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYi);
        titleView.setVisibility(View.VISIBLE);
        tabLayout = rootView.findViewById(R.id.llayout_public_head_putong_xinyong);
        tabLayout.setVisibility(View.GONE);
        normalTab = rootView.findViewById(R.id.tv_trade_zq_putong);
        creditTab = rootView.findViewById(R.id.tv_trade_zq_xinyong);
        normalTab.setOnClickListener(this);
        creditTab.setOnClickListener(this);
        userButton = rootView.findViewById(R.id.img_public_head_right_user);
        userButton.setVisibility(View.VISIBLE);
        userButton.setOnClickListener(this);
        updateButton = rootView.findViewById(R.id.img_public_head_right_update);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(this);
        mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv_trade_guide);
        // Spins the refresh icon one full turn around its centre in 320 ms at constant speed, and
        // keeps the end state.
        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setDuration(320);
        refreshAnimation.setFillAfter(true);
    }

    private void initWebEngine() {
        mOwner = 902000;
        mReceiver = 902000;
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        // Exposes the engine to page scripts under the name "pbE".
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);
        mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
    }

    /**
     * After 3000 ms, sends what=5000 to mHandler with an auth-update text under the key
     * PbKey_H5_Home_Auth_Update.
     */
    private void scheduleAuthExpiredUpdate() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Message uiMessage = mHandler.obtainMessage();
                uiMessage.what = 5000;
                Bundle bundle = new Bundle();
                bundle.putString("PbKey_H5_Home_Auth_Update", "认证过期");
                uiMessage.setData(bundle);
                uiMessage.sendToTarget();
            }
        }, 3000);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, the page is paused and the trade data manager stops delivering to this
        // fragment's handler.
        if (hidden) {
            mPbWebView.onPageHide();
            PbJYDataManager.getInstance().setHandler(null);
        } else {
            mPbWebView.onPageShow();
            updateAllView();
            // The handler is reattached only when a trade login is active, so no trade pushes are
            // routed here before login.
            if (PbJYDataManager.getInstance().getCurrentTradeData() != null
                    && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                PbJYDataManager.getInstance().setHandler(mHandler);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the owner and receiver ids from initWebEngine on every resume; mPbEngine must
        // already exist, so initData has to run before the first onResume.
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
        if (!isHidden()) {
            mPbWebView.onPageShow();
            updateAllView();
            if (PbJYDataManager.getInstance().getCurrentTradeData() != null
                    && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                PbJYDataManager.getInstance().setHandler(mHandler);
            }
        } else {
            // A fragment that resumes while hidden only pauses its page and does not update the
            // header or URL.
            mPbWebView.onPageHide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
        // Always detaches the handler on pause; onResume or onHiddenChanged attaches it again only
        // if a trade login is active.
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPbWebView != null) {
            // Child views are removed before destroy, and the null check covers a fragment
            // destroyed before initView ran.
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    public void updateAllView() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        // With no current user, neither the header nor the page changes.
        if (currentUser == null) {
            return;
        }
        String loginType = currentUser.getLoginType();
        showTitleOrTabs(loginType);
        loadModuleUrl(loginType);
    }

    /**
     * Shows the normal/credit tabs only when the other account type is also supported for trading.
     * Example: login type "5" with type "0" supported shows the tabs with credit selected, and
     * type "0" with "5" supported selects normal. Any other case shows the plain title. loginType
     * must be non-null.
     */
    private void showTitleOrTabs(String loginType) {
        if (loginType.equalsIgnoreCase("5")) {
            if (PbGlobalData.getInstance().isTradeSupport("0")) {
                titleView.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                selectTab(TAB_CREDIT);
            } else {
                titleView.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
            }
        } else if (loginType.equalsIgnoreCase("0")) {
            if (PbGlobalData.getInstance().isTradeSupport("5")) {
                titleView.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                selectTab(TAB_NORMAL);
            } else {
                titleView.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Records the selection and swaps the left and right tab drawables. In the black theme both
     * tabs keep text colour pb_color15. Otherwise the selected tab uses pb_color1 and the other
     * uses pb_color15. Values other than the two tab constants change nothing.
     */
    private void selectTab(int tab) {
        switch (tab) {
            case TAB_NORMAL:
                selectedTab = TAB_NORMAL;
                if (PbThemeManager.getInstance().isBlackTheme()) {
                    normalTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_selected_black));
                    normalTab.setTextColor(getResources().getColor(R.color.pb_color15));
                    creditTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_unselected_black));
                    creditTab.setTextColor(getResources().getColor(R.color.pb_color15));
                } else {
                    normalTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_selected));
                    normalTab.setTextColor(getResources().getColor(R.color.pb_color1));
                    creditTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_unselected));
                    creditTab.setTextColor(getResources().getColor(R.color.pb_color15));
                }
                break;
            case TAB_CREDIT:
                selectedTab = TAB_CREDIT;
                if (PbThemeManager.getInstance().isBlackTheme()) {
                    normalTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_unselected_black));
                    normalTab.setTextColor(getResources().getColor(R.color.pb_color15));
                    creditTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_selected_black));
                    creditTab.setTextColor(getResources().getColor(R.color.pb_color15));
                } else {
                    normalTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_unselected));
                    normalTab.setTextColor(getResources().getColor(R.color.pb_color15));
                    creditTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_selected));
                    creditTab.setTextColor(getResources().getColor(R.color.pb_color1));
                }
                break;
        }
    }

    private void loadModuleUrl(String loginType) {
        String url = getModuleUrl(loginType);

        // Example: the first show with type "0" has needReload true and loads the stock page;
        // showing again with "0" reaches this branch and only reloads; a later switch to "5" no
        // longer matches currentLoginType and loads the margin page.
        if (!needReload && currentLoginType != null && currentLoginType.equalsIgnoreCase(loginType)) {
            mPbEngine.parseUrl(url);
            mPbWebView.doReload();
            return;
        }

        currentLoginType = loginType;
        // The load is posted 75 ms later on the web view's queue, while currentLoginType and
        // needReload are updated at once, so a second call inside that window takes the reload
        // branch.
        mPbWebView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPbWebView.loadUrl(mPbEngine.parseUrl(url));
            }
        }, 75);
        needReload = false;
    }

    /**
     * Maps a login type to a relative module page path; any type not listed leaves the url empty.
     */
    private String getModuleUrl(String loginType) {
        String url = new String();
        if (loginType.equals("0")) {// 股票
            url = "web0/modules/stock/index.html";
        } else if (loginType.equals("5")) {// 两融
            url = "web0/modules/margin/index.html";
        }  else if (loginType.equals("6")) {// 期权
            url = "web0/modules/option/index.html";
        } else if (loginType.equals("7")) {// 黄金
            url = "web0/modules/gold/index.html";
        } else if (loginType.equals("8")) {// 期货
            url = "web0/modules/future/index.html";
        }  else if (loginType.equals("10")) {
            url = "web0/modules/spot/index.html";
        } else if (loginType.equals("9")) {// 外盘
            url = "web0/modules/waipan/index.html";
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        if (userButton.getId() == v.getId()) {
            // Forces a full page load when the fragment is next updated after the account switch
            // screen, since the login type may change there.
            needReload = true;
            currentLoginType = null;
            startActivity(new Intent(mActivity, PbTradeAccountSwitchActivity.class));
        } else if (updateButton.getId() == v.getId()) {
            // The spin starts even when the refresh below is refused.
            updateButton.startAnimation(refreshAnimation);
            if (lastRefreshTime == 0L) {
                lastRefreshTime = SystemClock.uptimeMillis();
            } else {
                long time = SystemClock.uptimeMillis() - lastRefreshTime;
                // Example: a refresh at 10000 ms stamps 10000; a press at 13000 gives 3000 < 5000,
                // so the dialog shows and the stamp is kept; a press at 16000 gives 6000 and
                // refreshes, stamping 16000.
                if (time < 5 * 1000) {
                    PbAlertDialog dialog = new PbAlertDialog(mActivity).builder().setTitle("提示")
                            .setMsg("刷新过于频繁，两次查询需间隔5秒")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                    dialog.show();
                    return;
                }
                lastRefreshTime = SystemClock.uptimeMillis();
            }
            mPbWebView.doRefresh();
        } else if (normalTab.getId() == v.getId()) {
            // Tab clicks only ask for confirmation; the selection and account change happen in the
            // dialog's positive handler.
            confirmSwitchTab(TAB_NORMAL);
        } else if (creditTab.getId() == v.getId()) {
            confirmSwitchTab(TAB_CREDIT);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Fields are read before the switch; Bundle.getInt returns 0 for missing keys, so messages
        // without them simply fail the checks below.
        Bundle bundle = msg.getData();
        int moduleId = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int functionNo = bundle.getInt("functionNO");
        int length = bundle.getInt("size");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            case 504:
                gotoLoginPage();
                break;
            case 1002:
                // Only these four function numbers from module 90002 are repackaged with the same
                // keys and handed to the page's JavaScript "callback" function. Other module 1002
                // results and all other message codes are ignored here.
                if (moduleId == 90002) {
                    switch (functionNo) {
                        case 56004:
                        case 56005:
                        case 56006:
                        case 56014:
                            JSONObject re = new JSONObject();
                            re.put("moduleId", moduleId);
                            re.put("reservId", reservId);
                            re.put("functionNO", functionNo);
                            re.put("size", length);
                            re.put("jData", jData);
                            String resultStr = re.toJSONString();
                            PbJSUtils.callJsOnUiThread(mPbWebView, "callback", resultStr);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void setLoginType(String loginType) {
        // Changes only the recorded type, so a later update with the same type and needReload
        // false reloads instead of loading.
        currentLoginType = loginType;
    }

    private void gotoLoginPage() {
        // Resets the load state and drops the current account id and contract map before opening
        // page 802002 from the activity now on top of the stack.
        needReload = true;
        currentLoginType = null;
        PbJYDataManager.getInstance().clearCurrentCid();
        ProfitCheckManager.getInstance().clearContractMap();
        Intent intent = new Intent();
        intent.putExtra("pageId", 802002);
        PbUICommand uiCommand = new PbUICommand(802002,
                PbActivityStack.getInstance().currentActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    private void confirmSwitchTab(int targetTab) {
        switch (targetTab) {
            case TAB_NORMAL:
                // Clicking the tab that is already selected does nothing. Cancelling leaves the
                // selection unchanged.
                if (selectedTab != TAB_NORMAL) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("是否切换当前账号")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectTab(TAB_NORMAL);
                                    // After confirming, the main activity switches the trade page
                                    // to type "0"; the credit branch passes "5".
                                    PbBaseMainActivity mainActivity = (PbBaseMainActivity) PbActivityStack.getInstance().getMainActivity();
                                    mainActivity.dealWithJyPage("0");
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
                break;
            case TAB_CREDIT:
                if (selectedTab != TAB_CREDIT) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("是否切换当前账号")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectTab(TAB_CREDIT);
                                    PbBaseMainActivity mainActivity = (PbBaseMainActivity) PbActivityStack.getInstance().getMainActivity();
                                    mainActivity.dealWithJyPage("5");
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers for the theme-change broadcast through LocalBroadcastManager on the
        // application context, so only broadcasts sent locally inside the app arrive. onDetach
        // unregisters it with the same context.
        themeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(themeReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering needs the same receiver instance that onAttach(Context) registered, so
        // themeReceiver is cleared only after unregistering.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(themeReceiver);
        themeReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        // Recolours the views and redraws the header, then loads the module URL at once. This
        // skips the 75 ms delay and leaves needReload and currentLoginType unchanged.
        applyThemeColors();
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }
        String loginType = currentUser.getLoginType();
        showTitleOrTabs(loginType);
        String url = getModuleUrl(loginType);
        mPbWebView.loadUrl(mPbEngine.parseUrl(url));
    }
}
