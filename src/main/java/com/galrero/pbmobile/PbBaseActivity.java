/*
 * Base activity for the app's screens. In onCreate it either reinitialises the app and finishes,
 * or sets up the screen and status bar, adds itself to PbActivityStack and runs the subclass hooks
 * onPreCreated and onSuccessfulCreate. onResume hands mBaseHandler to shared managers and onPause
 * detaches them; onStart registers broadcast receivers. Static flags shared by every instance
 * track the foreground: onStop records whether the app is still visible, onRestart marks a return,
 * and onStart consumes that mark to run the reconnect checks. Going to the background posts a
 * notification that onRestart cancels; fragment switching, the progress dialog and the auth-expiry
 * dialog are helpers for subclasses.
 */
package com.galrero.pbmobile;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.fingerprint.PbFingerPrintManager;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbMessageAlert;
import com.galrero.pbmobile.utils.PbScreenLongLightUtils;
import com.galrero.pbmobile.ytz.PbYTZSystemParamManager;
import com.galrero.thirdsdkinterface.PbCloudroomManagerInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.BindingProgress;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

/**
 * Implements both connection-listener interfaces through the empty callbacks at the end of the
 * class, so subclasses override only the ones they need; the hq and trade receivers registered in
 * onStart deliver to them.
 */
public abstract class PbBaseActivity extends FragmentActivity implements PbBroadCastReceiver.NetworkConnectListener,
        PbJYConnectStateReceiver.JYConnectListener {
    private static final String logTag = "BaseActivity";
    /**
     * Key for the PbUIManager lookups in onResume and onPause, so its value at resume time decides
     * which PbUIListener gets mBaseHandler.
     */
    protected int mPagerId;
    protected int mOwner = -1;
    protected int mReceiver = -1;
    /**
     * Given to PbUIListener, PbRegisterManager, PbJYDataManager, the cloudroom proxy and
     * PbFingerPrintManager on every onResume; if a subclass leaves it null, those managers receive
     * null, the same value onPause sets.
     */
    protected Handler mBaseHandler = null;
    /**
     * Created lazily by processPopWindowNew and dismissed in onDestroy.
     */
    PbMessageAlert messageAlert;
    // 是否在前台
    private static boolean inForeground = true;
    // Keeps track of when the app is returned to the foreground
    // based on the order .onStop() and .onRestart() are called in.
    private static boolean returnedToForeground = false;
    // app背景时候的通知ID
    private final static int APP_BACKGROUND_NOTIFICATION_ID = 10000;
    // 通知channel
    static String channelId = null;
    // 百度统计的页面标签
    protected String pageName;
    // 通讯状态变化广播接收者
    PbBroadCastReceiver hqReceiver = null;
    // 网络监听广播接收者
    PbNetworkChangeReceiver networkReceiver = null;
    // 云交易连接状态监听广播接收者
    PbJYConnectStateReceiver jyConnectReceiver = null;
    // local广播管理者
    protected LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Built only on the normal onCreate path; setStatusBarColor ignores a null engine, so colour
     * calls made without it do nothing.
     */
    protected PbSystemBarEngine mSystemBarEngine;
    public PbCHScrollView mTouchView;
    protected List<PbCHScrollView> mHScrollViews = new ArrayList<PbCHScrollView>();
    protected List<PbCHScrollView> mSelfHScollViews = new ArrayList<PbCHScrollView>();
    /**
     * Fetched lazily from getSupportFragmentManager by each fragment helper.
     */
    private FragmentManager fragmentManager = null;
    /**
     * Set by turnToFragment, turnToFragmentRemoveOld and showFragment, but left unchanged when a
     * switch is skipped because both fragments have the same class.
     */
    protected Fragment mCurrentFragment = null;
    /**
     * Refetched in onResume and onPause; regHandler and unRegHandler act on whichever listener was
     * fetched last.
     */
    private PbUIListener uiListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PbLog.i("ClassName-->>  " + this.getClass().getName());
        // When the app is not in a normal state, none of the setup below runs: mSystemBarEngine
        // stays null, the activity is never added to PbActivityStack, and neither subclass hook is
        // called.
        if (!PbMobileApplication.isAppNormal()) {
            PbLog.i("liunianprint:", "reInitApp");
            PbMobileApplication.reInitApp();
            finish();
        }else {
            PbScreenLongLightUtils.keepScreenLongLight(this);
            mSystemBarEngine = new PbSystemBarEngine(this);

            // Runs after the engine is built, because setStatusBarColor would otherwise drop the
            // colour.
            initStatusBarColors();
            onPreCreated();

            // Added to the stack before onSuccessfulCreate, so subclass creation code already
            // finds this activity in PbActivityStack.
            PbActivityStack.getInstance().addActivity(this);
            onSuccessfulCreate(savedInstanceState);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     * float bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // lp.alpha is the window's opacity, from 0.0 (transparent) to 1.0 (opaque).
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    protected void sendPBBroadcast(String action) {
        // Uses the global context's in-process LocalBroadcastManager, so only receivers registered
        // on that manager get the intent; for example, the action "hqConnectStatusChange" reaches
        // hqReceiver.
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
        Intent intent = new Intent();
        intent.setAction(action);
        instance.sendBroadcast(intent);
        PbLog.d("PbBroadcast", "send broadcast. action:" + action);
    }

    /**
     * Called from onCreate before onPreCreated; subclasses can override it to pick another colour.
     */
    protected void initStatusBarColors() {
        setStatusBarColor(PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
    }

    /**
     * Empty hook that runs after the status bar setup and before the activity joins
     * PbActivityStack.
     */
    public void onPreCreated() {

    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The layout must contain both header views; unlike processRightText, this method does not
     * check findViewById for null.
     */
    protected void processTitle(View.OnClickListener listener, String title) {
        ImageView backbtn = (ImageView) findViewById(R.id.img_public_head_left_back);
        backbtn.setImageResource(R.drawable.pb_my_setting_back_selector);
        backbtn.setVisibility(View.VISIBLE);
        backbtn.setOnClickListener(listener);
        TextView tv_title = (TextView) findViewById(R.id.tv_public_head_middle_name);
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
    }

    protected void processRightText(View.OnClickListener listener, String content) {
        TextView tv = (TextView) findViewById(R.id.tv_public_head_right_name);
        if (tv != null) {
            tv.setText(content);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(listener);
        }
    }

    public void onAppRestore() {
        // Finishes every stacked activity, then starts PbStartupActivity in a new, cleared task,
        // so the app begins again from its startup screen.
        PbActivityStack.getInstance().finishAllActivity();
        Intent intent = new Intent(PbBaseActivity.this, PbStartupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Overriding this without calling super skips the registerXg call.
     */
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        PbYTZSystemParamManager.getInstance().registerXg();
    }

    public <T> T findViewByIdAutoCast(int viewId) {
        // Unchecked cast: T is inferred from the assignment target, and because of erasure a wrong
        // type fails with ClassCastException where the result is assigned, not here.
        return (T) findViewById(viewId);
    }

    public void addHViews(final PbCHScrollView hScrollView) {
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    @Override
    public void finish() {
        // onDestroy calls removeActivity again for the same activity, so an activity that is
        // finished and then destroyed is removed twice.
        PbActivityStack.getInstance().removeActivity(this);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press on the menu key is consumed and only logged; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU
                && event.isLongPress()) {
            PbLog.i(logTag, "menu long press");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PbActivityStack.getInstance().activityOnResume(this);
        startBaiduSdk();

        // Marks mPagerId as the top page before its listener is fetched, so the listener and the
        // handler refer to the same page.
        PbUIManager.getInstance().registerTop(mPagerId);
        uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uiListener != null) {
            uiListener.regHandler(mBaseHandler);
        }
        PbRegisterManager.getInstance().setUIHandler(mBaseHandler);
        PbJYDataManager.getInstance().setHandler(mBaseHandler);
        // A new proxy factory is used on each call; when it returns null, the cloudroom handler
        // step is skipped.
        PbCloudroomManagerInterface cloudroomManPro = new PbThirdSDKProxyFactory().getProxyInstance(PbCloudroomManagerInterface.class);
        if (cloudroomManPro != null) {
            cloudroomManPro.setUIHandler(mBaseHandler, this);
        }
        PbFingerPrintManager.getInstance().setUIHandler(mBaseHandler, this);
    }

    public void regHandler() {
        // Uses the cached listener without refetching, so it only works after onResume or onPause
        // has run.
        if (uiListener != null) {
            uiListener.regHandler(mBaseHandler);
        }
    }

    public void unRegHandler() {
        if (uiListener != null) {
            // Detaches by registering a null handler, while onPause calls the listener's own
            // unRegHandler.
            uiListener.regHandler(null);
        }
    }

    protected String getStatisticsTitle() {
        // Default null page title for the statistics monitor; subclasses return their own name.
        return null;
    }

    protected void startBaiduSdk() {
        //百度日期统计－启动
        pageName = getStatisticsTitle();
        PbBaiduMonitor.switchMonitorPage(true, this, pageName);
    }

    @Override
    protected void onPause() {
        // Undoes onResume step by step, so managers stop posting to this activity's handler while
        // another screen is active.
        super.onPause();
        //百度日期统计－暂停
        PbBaiduMonitor.switchMonitorPage(false, this, pageName);

        uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uiListener != null) {
            uiListener.unRegHandler();
        }
        PbRegisterManager.getInstance().setUIHandler(null);
        PbCloudroomManagerInterface cloudroomManPro = new PbThirdSDKProxyFactory().getProxyInstance(PbCloudroomManagerInterface.class);
        if (cloudroomManPro != null) {
            cloudroomManPro.setUIHandler(null, null);
        }
        PbFingerPrintManager.getInstance().setUIHandler(null, null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // 从后台切到前台时取消系统通知栏的信息
        if (!inForeground) {
            inForeground = true;
            // Consumed in onStart, which the framework calls right after onRestart.
            returnedToForeground = true;
        }
        // The background notification is cancelled on every restart outside modular mode, whether
        // or not the app had left the foreground.
        if (!PbSDKModular.getInstance().isModularBoolean()) {
            this.cancelAppBackgroundNotification();
        }
    }

    /**
     * Final and empty, without a call to super, so subclasses cannot override it and nothing is
     * written to the saved-state bundle.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created again here because onDestroy sets it to null, and it must exist before the hq
        // and trade receivers are registered below.
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
        }
        // Each register method returns early while its receiver is set, so repeated onStart calls
        // never register a receiver twice.
        registerNetworkReceiver();
        registerHqReceiver();
        // 注册云交易交易状态变化广播
        registerJYBroadCast();
        // The flag is static, so only the first activity to start after a return to the foreground
        // runs the hq, trade and system-parameter checks, and then resets it.
        if (returnedToForeground) {
            returnedToForeground = false;
            PbLog.d("Foreground", "backgroud to foreground");
            PbHQConnectManager.getInstance().hqReconnectCheck();
            PbTradeReconnectManager.getInstance().jyCheck();
            PbYTZSystemParamManager.getInstance().checkActive();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Network and trade receivers are removed on every stop and re-registered in onStart; the
        // hq receiver stays registered until onDestroy, so its callbacks can still arrive while
        // the activity is stopped.
        unregisterNetworkReceiver();
        unregisterJYReceiver();

        // Only a false result counts as the app going to the background; true means the app is
        // still on screen, so no notification is shown.
        final boolean stillVisible = PbActivityUtils
                .isForeground(getApplicationContext());

        // Written on every stop, so the latest onStop decides what the next onRestart sees.
        inForeground = stillVisible;

        // 判断是从前台到后台切还是在前台移动（如前台activity切换）
        if (!stillVisible) {
            PbLog.d("Foreground", "foreground to backgroud");
            // 显示后台runing的系统通知栏
            if (!PbSDKModular.getInstance().isModularBoolean()) {
                showBackgroundNotification();
            }

        } else {
            PbLog.d("Foreground", "remain foreground");
        }
    }

    private void registerNetworkReceiver() {
        if (networkReceiver != null)
            return;
        networkReceiver = new PbNetworkChangeReceiver();
        // A system broadcast registered on the Context, unlike the hq and trade receivers, which
        // use the local manager.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private void registerHqReceiver() {
        if (hqReceiver != null)
            return;
        hqReceiver = new PbBroadCastReceiver();
        hqReceiver.setNetworkConnectListener(this);
        // The action must match the one the sender uses, such as
        // sendPBBroadcast("hqConnectStatusChange").
        IntentFilter filter = new IntentFilter("hqConnectStatusChange");
        mLocalBroadcastManager.registerReceiver(hqReceiver, filter);
    }

    /**
     * Protected and guarded by a null check, so a subclass can register early and the call in
     * onStart then does nothing.
     */
    protected void registerJYBroadCast() {
        if (jyConnectReceiver != null)
            return;
        jyConnectReceiver = new PbJYConnectStateReceiver();
        jyConnectReceiver.setJYConnectListener(this);
        IntentFilter filter = new IntentFilter("jyConnectStatusChange");
        mLocalBroadcastManager.registerReceiver(jyConnectReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        // 注销网络状态变换监听
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            // Reset to null so the next onStart registers the receiver again and a second
            // unregister call is skipped, since Context.unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            networkReceiver = null;
        }
    }

    private void unregisterHqReceiver() {
        if (hqReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(hqReceiver);
            hqReceiver = null;
        }
    }

    private void unregisterJYReceiver() {
        // 注销交易连接状态变换监听
        if (jyConnectReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(jyConnectReceiver);
            jyConnectReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The local receivers are unregistered before mLocalBroadcastManager is set to null,
        // because their unregister methods use it.
        unregisterHqReceiver();
        unregisterNetworkReceiver();
        unregisterJYReceiver();
        mLocalBroadcastManager = null;
        PbActivityStack.getInstance().removeActivity(this);
        // Destroying a trade detail screen clears the handler it gave to PbYunJYManager.
        if (this instanceof PbTradeDetailActivity) {
            PbYunJYManager.getInstance(null).setUIHandler(null);
        }
        if (messageAlert != null) {
            messageAlert.disWindow();
        }
        // Outside modular mode, destroying a main activity ends the app unless the stack's current
        // activity, checked after this one was removed, is the startup screen.
        if (this instanceof PbBaseMainActivity) {
            if (!PbSDKModular.getInstance().isModularBoolean()) {
                //当前页面为非PbStartupActivity页面时，需要执行AppExit()方法
                if (!(PbActivityStack.getInstance().currentActivity() instanceof PbStartupActivity)) {
                    PbActivityStack.getInstance().AppExit(false);
                }
            }
        }
        super.onDestroy();
    }

    protected int pauseHQSubscribe(int type, int marketId, int count, String subscribe) {
        // Returns PbHQController's HQUnSubscribe result unchanged.
        return PbHQController.getInstance().HQUnSubscribe(type, marketId, count, subscribe);
    }

    private void removeFragment(Fragment fragment) {
        if (fragment == null)
            return;
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // Fragments are tagged with their class name, so this finds the instance the manager holds
        // for that class, not necessarily the object passed in; the transaction commits even when
        // nothing is found.
        String tag = fragment.getClass().getName();
        PbLog.i(logTag, "removeFragment-->> " + tag);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment old = fragmentManager.findFragmentByTag(tag);
        if (old != null) {
            ft.remove(old);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 隐藏旧fragment，显示新fragment（未add时先add）
     */
    protected void turnToFragment(Fragment oldFragment, Fragment newFragment, int containerViewId, Bundle bundle) {
        if (oldFragment == null) {
            showFragment(containerViewId, newFragment);
            mCurrentFragment = newFragment;
            return;
        }
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        String oldTag = oldFragment.getClass().getName();
        String newTag = newFragment.getClass().getName();
        // Two fragments of the same class count as equal, so the switch is skipped entirely: the
        // bundle is not merged and mCurrentFragment keeps its old value.
        if (oldTag.equalsIgnoreCase(newTag))
            return;
        if (bundle != null && !bundle.isEmpty()) {
            // Merges into the fragment's existing arguments, so newFragment must already have
            // arguments set before a non-empty bundle is passed.
            Bundle oldBundle = newFragment.getArguments();
            oldBundle.putAll(bundle);
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!newFragment.isAdded()) {
            //已经被add进去的不要再add了
            ft.hide(oldFragment).add(containerViewId, newFragment, newTag);
        } else {
            ft.hide(oldFragment).show(newFragment);
        }
        mCurrentFragment = newFragment;

        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * 移除旧fragment，显示新fragment（未add时先add）
     */
    protected void turnToFragmentRemoveOld(Fragment oldFragment, Fragment newFragment, int containerViewId, Bundle bundle) {
        if (oldFragment == null) {
            showFragment(containerViewId, newFragment);
            mCurrentFragment = newFragment;
            return;
        }
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        String oldTag = oldFragment.getClass().getName();
        String newTag = newFragment.getClass().getName();
        if (oldTag.equalsIgnoreCase(newTag))
            return;
        if (bundle != null && !bundle.isEmpty()) {
            Bundle oldBundle = newFragment.getArguments();
            oldBundle.putAll(bundle);
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!newFragment.isAdded()) {
            ft.remove(oldFragment).add(containerViewId, newFragment, newTag);
        } else {
            ft.remove(oldFragment).show(newFragment);
        }

        mCurrentFragment = newFragment;
        ft.commitAllowingStateLoss();
    }

    /**
     * fragment的显示
     */
    private void showFragment(int containerViewId, Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        String tag = fragment.getClass().getName();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment.isAdded())
            ft.show(fragment);
        else
            ft.add(containerViewId, fragment, tag);

        mCurrentFragment = fragment;
        ft.commitAllowingStateLoss();
    }


    /**
     * 展示委托返回框
     */
    public void processPopWindowNew(JSONObject jsonObject, int supperInfo) {
        // One PbMessageAlert is kept per activity and reused for every later popup.
        if (messageAlert == null) {
            messageAlert = new PbMessageAlert(this);
        }
        messageAlert.processWTHBPopWindow(jsonObject, supperInfo);
    }

    public void processPushNoticeDialog(JSONObject jsonObject) {
        // Delegates to a static method, so this needs no per-activity alert.
        PbMessageAlert.processPushNoticeDialog(jsonObject);
    }

    public void setStatusBarColor(int color) {
        if (mSystemBarEngine != null) {
            mSystemBarEngine.setStatusBarTintColor(color);
        }
    }

    public BindingProgress getBindingProgress(final String message) {

        return new BindingProgress() {

            @Override
            public void showProgress() {
                showProgressDialog(message);
            }

            @Override
            public void dismissProgress() {
                closeProgressDialog();
            }
        };

    }

    protected void showProgressDialog(String message) {
        // Closing first normally leaves the field null, so a new dialog with the current message
        // is built; if closing returned early, or the old dialog was not showing, the old dialog
        // is reused and its text stays unchanged.
        closeProgressDialog();
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            // An empty or null message keeps the layout's default loading text.
            if (!TextUtils.isEmpty(message)) {
                TextView textView = (TextView) progressDialog.findViewById(R.id.loading_text);
                textView.setText(message);
            }
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private Dialog progressDialog;

    protected void closeProgressDialog() {
        // Does nothing once the activity is finishing or destroyed, and a dialog that is not
        // showing keeps its field.
        if (isDestroyed() || isFinishing())
            return;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The dialog cannot be cancelled or dismissed by touch, so its only button, which starts a new
     * registration through PbBindAccountManager, is the way out.
     */
    public void showAuthExpireDialog() {
        PbBaseActivity activity = this;
        new PbAlertDialog(this)
                .builder()
                .setTitle("提示")
                .setMsg("登录过期，请重新登录")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新连接", view -> {
                    activity.confirmRegister(view);
                }).show();
    }

    private void confirmRegister(View v) {
        // A null message gives the default loading text while the registration runs.
        PbBindAccountManager.getInstance().onUserConfirmRegister(getBindingProgress(null));
    }

    /**
     * 获取通知的channel id
     */
    protected String getNotificationChannelID(Context context, String appName, NotificationManager notificationManager) {
        // channelId is static, so the channel is created once per process; for a package
        // "com.example.app" the id is "com.example.app.id", and the name is appName or
        // "com.example.app.name" when appName is empty.
        if (channelId == null) {
            String packageName = context.getPackageName();
            String newChannelId = packageName + ".id";
            String channelName = TextUtils.isEmpty(appName) ? packageName + ".name" : appName;
            NotificationChannel channel = new NotificationChannel(newChannelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // The channel plays no sound.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            channelId = newChannelId;
        }
        PbLog.d("Foreground", "get channel id:" + channelId);
        return channelId;
    }

    private void showBackgroundNotification() {
        // Uses the application context, so the notification does not depend on this activity
        // staying alive.
        Context ctx = PbMobileApplication.getInstance().getApplicationContext();
        if (ctx == null)
            return;
        String appName = ctx.getString(R.string.IDS_APP_NAME);
        String msg = appName + "软件正在运行";
        Intent intent = new Intent();
        // A launcher-style intent to PbStartupActivity, so tapping the notification brings the app
        // back through its entry point.
        intent.setClass(ctx, PbStartupActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent instead
        // of making a new one.
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotficationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotficationManager == null)
            return;
        Notification notification = null;
        // From Android O a notification needs a channel, which getNotificationChannelID creates on
        // its first call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getNotificationChannelID(ctx, appName, mNotficationManager);
            notification = new Notification.Builder(ctx, channelId)
                    .setAutoCancel(true).setSmallIcon(R.drawable.pb_icon)
                    .setContentIntent(pi).setTicker(msg).setContentTitle(msg)
                    .setContentText("点击返回程序") // 消息内容
                    .setShowWhen(true).build();
        } else {
            notification = new Notification.Builder(ctx)
                    .setAutoCancel(true).setSmallIcon(R.drawable.pb_icon)
                    .setContentIntent(pi).setTicker(msg).setContentTitle(msg)
                    .setContentText("点击返回程序") // 消息内容
                    .setShowWhen(true).build();
        }
        if (notification != null) {
            // The fixed id makes each post replace the previous one, and it is the id
            // cancelAppBackgroundNotification removes; auto-cancel also removes it on tap.
            mNotficationManager.notify(APP_BACKGROUND_NOTIFICATION_ID,
                    notification);
        }
    }

    /**
     * 取消后台运行发出的系统通知栏通知
     */
    public void cancelAppBackgroundNotification() {
        Context ctx = PbMobileApplication.getInstance().getApplicationContext();
        if (ctx == null)
            return;
        // 恢复前台时，取消系统通知栏信息
        NotificationManager mNotficationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotficationManager == null)
            return;
        // Any exception from cancel is ignored, so a failed cancel never breaks onRestart.
        try {
            mNotficationManager.cancel(APP_BACKGROUND_NOTIFICATION_ID);
        } catch (Exception e) {
        }
        PbLog.d("Foreground", "cancelAppBackgroundNotification");
    }

    /**
     * The connection callbacks below are deliberately empty defaults; subclasses override the ones
     * whose state changes they need to handle.
     */
    @Override
    public void onReConnected() {

    }

    @Override
    public void onJYConnected() {

    }

    @Override
    public void onJYConnecting() {

    }

    @Override
    public void onJYDisConnected(boolean isLocal) {

    }

    @Override
    public void onJyReconnectWait() {

    }

    @Override
    public void getNewConnectState(boolean isConnected) {

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onDisConnected() {

    }
}
