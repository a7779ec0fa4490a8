/*
 * Runs the app's launch screen: it shows the privacy agreement when its version has changed,
 * checks the network, can send the user to pick a futures company, runs the startup tasks, then
 * logs in to the quote service and opens the main page. Progress comes from `onStartupProcess` and
 * from messages on `PbStartHandler`, and each source moves one shared progress bar that never goes
 * backward. Login results arrive as handler messages from the register manager, the UI listener
 * and the embedded web pages, and they end in `showMainPage`, a failure dialog or a login page. A
 * timeout timer guarded by the activity's monitor catches logins that never answer. A main page
 * that becomes ready while the app is in the background waits in a pending flag until `onResume`.
 */
package com.galrero.pbmobile.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbkit.startup.PbStartupController;
import com.galrero.pbkit.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.home.PbBindDialog;
import com.galrero.pbmobile.home.PbReadOnlyMainActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.jgchoose.PbJgChooseActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.newfutures.NewFutresManager;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.pbmobile.startup.startupadv.StartupImgLoader;
import com.galrero.pbmobile.utils.PbExcuteAsRoot;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.pbmobile.utils.rxpermissions2.RxPermissions;
import com.galrero.pbmobile.ytz.PbYTZNotificationManager;
import com.galrero.pbmobile.ytz.PbYTZSystemParamManager;
import com.galrero.pbmobile.ytz.jpush.PbJPushThirdNotifyUtils;
import com.galrero.thirdsdkinterface.PbHengShengLiCaiCallback;
import com.galrero.thirdsdkinterface.PbHengShengLiCaiManagerInterface;
import com.galrero.thirdsdkinterface.PbJVerifyInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbShareInstallDataManager;
import com.galrero.uimanager.data.PbXingYeManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Registered as the `PbStartTaskCallback` through `PbStartupUIController.initContext`, so the
 * startup controller reports task progress and the end of the upgrade step back to
 * `onStartupProcess`.
 */
public class PbStartupActivity extends FragmentActivity implements PbStartTaskCallback {
    private static final String LOG_TAG = "PbStartupActivity 启动页";
    /**
     * Request code for `PbJgChooseActivity`; `onActivityResult` resumes startup only when this
     * code comes back with `RESULT_OK`.
     */
    private static final int REQUEST_CODE_JG_CHOOSE = 10001;
    private Context appContext;
    private AlertDialog dialog;
    private RelativeLayout progressLayout;
    private LinearLayout certifyLayout;
    private View privacyView;
    private View nextPageView;
    private PbLinearlayout confirmLayout;
    private PbTextView agreeButton;
    private int nextPageClickCount = 0;
    /**
     * True once the privacy text has been scrolled to its end or fits on screen;
     * `updateAgreeState` sets it and uses it to decide whether the agree button is enabled.
     */
    private boolean contentReachedBottom = false;

    /**
     * `contentHeight` is the measured height of the privacy scroll viewport and `requiredHeight`
     * is the full measured height of the agreement text; the agree button unlocks when the scroll
     * offset plus the viewport reaches the text height.
     */
    int contentHeight = 0;
    int requiredHeight = 0;
    String privacyPolicyMessage;
    String privacyPolicyUrl;
    String privacyPolicyUrlTitle;
    String userAgreementMessage;
    String userAgreementUrl;
    String userAgreementUrlTitle;

    /**
     * Set when `checkIfRelaunch` finds an earlier launch; `onCreate` then skips building views and
     * `onResume` returns before any startup work.
     */
    private boolean isRelaunch = false;
    /**
     * Set by `onTrimMemory` when the UI is hidden and cleared in `onResume`; `showMainPage` defers
     * while it is true.
     */
    private boolean isInBackground = false;
    /**
     * Makes `showSplash` run the network check and the analytics setup only once, even though
     * `onResume` calls it on every resume.
     */
    private boolean needSplashInit = true;
    private static final int MSG_CLOUD_CERTIFY = 11; // 云上券商认证
    private static final int MSG_TIMEOUT = 12; // 启动超时
    /**
     * Written and read only inside `synchronized (this)`, because the `TimerTask` runs on the
     * timer's own thread while `cancelTimeoutTimer` runs on the main thread.
     */
    private Timer timeoutTimer = null;
    /**
     * Set when the main page was ready while the app was in the background; `onResume` checks it
     * first and calls `showMainPage` instead of going through startup again.
     */
    private boolean pendingShowMain = false;

    private PbEngine engine;

    private RxPermissions permissions;

    private Disposable startupDisposable;
    private PbWebView webView;

    private ImageView startupImage;
    /**
     * Created in `initViews` and set to null in `onDestroy`, so each method that sends through it
     * checks for null first; on a relaunch it is never created.
     */
    PbStartHandler handler;

    int engineIdA;
    int engineIdB;

    private String loginPageUrl;
    private PbUIListener uiListener;


    private ProgressBar progressBar;
    int progressValue = 0;
    boolean certifyPageShown = false;
    /**
     * Listener id given to `PbUIManager` in `onResume` and passed to `PbStartupDataQuery`, so UI
     * results for this screen arrive on `handler`.
     */
    int  uiListenerId ;

    /**
     * Maps controller progress to the bar: config-center, batch-download and upgrade-start events
     * move the progress with the state's display name, and the upgrade-finished event starts login
     * through `onUpgradeFinished`. A null state gives an empty label, and `updateStartupProgress`
     * ignores an empty label.
     */
    @Override
    public void onStartupProcess(PbStartupController.STARTUP_ACTION startupAction, PbStartupController.STARTUP_STATE startupState, int percentValue) {
        switch (startupAction) {
            case PB_CONFIG_CENTER:
            case PB_BATCH_DOWNLOAD:
            case PB_UPGRADE_START:
                updateStartupProgress(percentValue, startupState!=null?startupState.getName():"");
                break;

            case PB_UPGRADE_FINISH:
                onUpgradeFinished();
                break;

            default:
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the futures-company chooser returns OK, the startup tasks run with `needUpgrade`
        // false. Any other result starts nothing further, so the screen stays where it was.
        if(REQUEST_CODE_JG_CHOOSE == requestCode && resultCode == Activity.RESULT_OK)   //选择期货公司结果
        {
            PbLog.d(LOG_TAG,"期货公司选择： 选择完成->进行原来的启动流程");
            startStartupTasks(false);
        }
    }

    /**
     * Called from the handler for `MSG_CLOUD_CERTIFY`; the certification result returns later as
     * message 200 on the handler that `onResume` gave the register manager.
     */
    private void startCloudCertify() {
        PbRegisterManager.getInstance().doCloudCertify();
    }

    /**
     * Builds the privacy panel. The agreement flag is reset to false first, so nothing treats the
     * user as agreed until `onAgreePrivacy`. It depends on `needShowPrivacy` having already loaded
     * the six policy fields, and on `handler` existing, because `updateAgreeState` posts through
     * it.
     */
    protected void showPrivacy() {
        PbGlobalData.getInstance().setUserAgreePrivacy(false);
        privacyView = findViewById(R.id.rlayout_privacy);
        privacyView.setVisibility(View.VISIBLE);

        String privacyTitle = PbGlobalData.getInstance().readFieldFromPrivacy("title");
        PbTextView ptvTitle = (PbTextView) findViewById(R.id.ptv_privacy_title);
        ptvTitle.setText(privacyTitle);

        int start = 0;
        int end = 0;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Each paragraph starts on a new line with two full-width spaces as an indent.
        builder.append("\n" + "　　");
        if (!TextUtils.isEmpty(privacyPolicyMessage) && !TextUtils.isEmpty(privacyPolicyUrl)) {
            builder.append(privacyPolicyMessage.replace("\n", "\n　　"));
            builder.append("\n" + "　　");
            // `start` and `end` enclose only the link title just appended, so the colour span and
            // the click span cover the title and not the message above it.
            start = builder.length();
            builder.append(privacyPolicyUrlTitle);
            end = builder.length();
            builder.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openBrowserPage(privacyPolicyUrl);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n" + "　　");
        }

        if (!TextUtils.isEmpty(userAgreementMessage) && !TextUtils.isEmpty(userAgreementUrl)) {
            builder.append(userAgreementMessage.replace("\n", "\n　　"));
            builder.append("\n" + "　　");
            start = builder.length();
            builder.append(userAgreementUrlTitle);
            end = builder.length();
            builder.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openBrowserPage(userAgreementUrl);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n");
        }
        PbTextView ptvContent = (PbTextView) findViewById(R.id.ptv_privacy_content);
        // `LinkMovementMethod` is needed for the `ClickableSpan` taps to reach `openBrowserPage`;
        // without it the titles are coloured but cannot be clicked.
        ptvContent.setMovementMethod(LinkMovementMethod.getInstance());
        ptvContent.setText(builder);

        nextPageView = findViewById(R.id.next_page);
        confirmLayout = (PbLinearlayout) findViewById(R.id.layout_confirm);
        View btnRefuse = findViewById(R.id.btn_refuse);
        // The refuse button's label matches what `onRefusePrivacy` will do: exit when no read-only
        // homepage URL is set, otherwise open the read-only main page.
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getH5HomepageReadOnlyUrl())) {
            ((TextView) btnRefuse).setText("拒绝并退出");
        } else {
            ((TextView) btnRefuse).setText("拒绝（仅浏览）");
        }
        agreeButton = (PbTextView) findViewById(R.id.btn_agree);
        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefusePrivacy();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreePrivacy();
            }
        });

        // Measures the whole text before layout, giving the height the reader has to scroll
        // through; the agree button starts disabled until that height is reached.
        requiredHeight = measureViewHeight(ptvContent);
        updateAgreeState(false);

        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nsv_content);
        // On each layout pass the viewport height is stored, and passes where it is unchanged are
        // skipped. If the viewport is already as tall as the text (for example a 1000px viewport
        // and 800px of text), no scrolling is needed and agreeing is enabled at once.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int measuredHeight = scrollView.getMeasuredHeight();
                if (contentHeight > 0 && (contentHeight == measuredHeight)) {
                    return;
                }
                contentHeight = scrollView.getMeasuredHeight();
                if (contentHeight >= requiredHeight) {
                    updateAgreeState(true);
                }
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Enables agreeing when the bottom of the viewport reaches the end of the text;
                // for example a scroll offset of 1200 with a 600px viewport reaches 1800px of
                // text.
                if (scrollY + contentHeight >= requiredHeight) {
                    updateAgreeState(true);
                }
            }
        });
        // Works as a page-down button: with offset 0, a 600px viewport and 1800px of text it
        // scrolls by 600. Once less than a page is left it jumps to `requiredHeight`, which clamps
        // to the end, and the scroll listener then enables agreeing.
        nextPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scrollView.getScrollY() + contentHeight < requiredHeight) {
                    scrollView.scrollBy(0, contentHeight);
                } else {
                    scrollView.scrollTo(0, requiredHeight);
                }
                nextPageClickCount++;
            }
        });


    }

    /**
     * Measures at most the screen width with an unspecified height (a spec of 0 is `UNSPECIFIED`),
     * so the result is the full height the wrapped text needs and not a height limited by its
     * parent. A null view gives 0.
     */
    private int measureViewHeight(TextView view) {
        if (view == null) {
            return 0;
        }
        int dm = getResources().getDisplayMetrics().widthPixels - PbViewTools.dip2px(this, 0);
        int wSpec = View.MeasureSpec.makeMeasureSpec(dm, View.MeasureSpec.AT_MOST);
        int hSpec = 0;
        view.measure(wSpec, hSpec);
        return 0 + view.getMeasuredHeight();
    }

    /**
     * Opens a URL through UI command 900004 with scale "1"; `PbUIManager` carries out the page
     * change.
     */
    private void openBrowserPage(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("scale", "1");
        PbUICommand command = new PbUICommand(900004,
                this, intent, false);

        PbUIManager.getInstance().execUICommand(command);

    }

    /**
     * Posted through `handler`, so the change runs on the main thread after the current layout or
     * scroll callback. The confirm row is visible in both states; only the next-page button and
     * the agree button's enabled state and colour change.
     */
    private void updateAgreeState(final boolean reachedBottom) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentReachedBottom = reachedBottom;
                if (contentReachedBottom) { //滚动到最底部

                    if (nextPageView != null) {
                        nextPageView.setVisibility(View.GONE);
                    }

                    if (confirmLayout != null) {
                        confirmLayout.setVisibility(View.VISIBLE);
                        agreeButton.setEnabled(true);
                        agreeButton.setPbTextColor("c_21_6");
                    }
                } else {
                    if (nextPageView != null) {
                        nextPageView.setVisibility(View.VISIBLE);
                    }

                    if (confirmLayout != null) {
                        confirmLayout.setVisibility(View.VISIBLE);
                        agreeButton.setEnabled(false);
                        agreeButton.setPbTextColor("c_22_18");
                    }
                }

            }
        });

    }

    protected void hidePrivacy() {
        if (privacyView != null) {
            privacyView.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the current policy version first, so `needShowPrivacy` returns false from then on. It
     * then starts the splash flow; the later `onResume` call to `showSplash` does nothing because
     * `needSplashInit` is already false.
     */
    private void onAgreePrivacy() {
        savePrivacyVersion(PbGlobalData.getInstance().readFieldFromPrivacy("version"));
        PbGlobalData.getInstance().setUserAgreePrivacy(true);
        hidePrivacy();

        showSplash();
    }

    /**
     * Leaves the agreement flag false; the app either exits or moves to the read-only main page,
     * which finishes this activity.
     */
    private void onRefusePrivacy() {
        PbGlobalData.getInstance().setUserAgreePrivacy(false);
        hidePrivacy();
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getH5HomepageReadOnlyUrl())) {
            PbActivityStack.getInstance().AppExit(false);
        } else {
            openReadOnlyMain();
        }
    }

    /**
     * Marks the app as starting and adds the activity to the stack before the relaunch check,
     * which reads that stack. On a relaunch it returns before `setContentView`, so none of the
     * view fields are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        appContext = this;
        PbMobileApplication.APP_STATUS = 1;//标记应用启动中
        super.onCreate(savedInstanceState);
        PbActivityStack.getInstance().addActivity(this);
        

        // A relaunch skips the privacy, network and login flow completely; `checkIfRelaunch` has
        // already sent the user on.
        if (checkIfRelaunch()) {
            isRelaunch = true;
            PbLog.d(LOG_TAG,"onCreate checkIfRelaunch return true");
            return;
        }

        //界面初始化
        setupWindow();
        setContentView(R.layout.pb_startup_activity);
        initViews();

        // `needShowPrivacy` also loads the policy fields that `showPrivacy` reads, so this call
        // has to come before `showPrivacy`.
        if(needShowPrivacy())
        {
            PbLog.d(LOG_TAG,"onCreate showPrivacy");
            showPrivacy();
        }

        // Only warns with a short toast when the device is rooted; startup continues either way.
        if (PbExcuteAsRoot.isRootSystem()) {
            Toast.makeText(this, appContext.getString(R.string.IDS_APP_NAME) + "软件运行在Root设备上", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Chooses between the modular progress bar with its visible hint and the plain bar. It creates
     * the handler and `RxPermissions` and links `PbStartupUIController` to this activity;
     * everything that follows depends on these objects.
     */
    private void initViews() {
        startupImage = findViewById(R.id.img_startup);
        progressLayout = findViewById(R.id.rlayout_progressbar);
        if (PbSDKModular.getInstance().isModularBoolean()) {
            TextView textView = findViewById(R.id.pb_modular_progress_hint);
            textView.setVisibility(View.VISIBLE);
            progressBar = findViewById(R.id.pb_modular_progressbar);
        } else {
            progressBar = findViewById(R.id.pbprogressbar);
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        certifyLayout = (LinearLayout) findViewById(R.id.layout_certify);

        // Fixed listener id that `onResume` registers and `onDestroy` removes.
        uiListenerId = 800000;
        handler = new PbStartHandler(this);
        PbStartupUIController.getInstance().initContext(this, this);

        boolean isModular = PbSDKModular.getInstance().isModularBoolean();
        new StartupImgLoader(this, startupImage, isModular);

        PbBindAccountManager.getInstance().setBindPropDialog(new PbBindDialog() );

        permissions = new RxPermissions(this);

    }

    /**
     * Only `TRIM_MEMORY_UI_HIDDEN` marks the app as in the background; other trim levels are just
     * logged.
     */
    @Override
    public void onTrimMemory(int level) {
        PbLog.i(LOG_TAG, "onTrimMemory-->> " + level);
        // 界面隐藏（如返回桌面）时标记应用处于后台
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            isInBackground = true;
        }
    }

    /**
     * A relaunch returns after the activity-stack bookkeeping. A deferred main page is shown
     * before anything else. Otherwise the UI listener and the register manager get `handler`, and
     * startup begins unless the privacy panel is still waiting.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PbLog.d(LOG_TAG,"onResume: ");
        PbActivityStack.getInstance().activityOnResume(this);
        isInBackground = false;

        if(isRelaunch)
            return;

        if (pendingShowMain) {
            showMainPage();
            return;
        }

        // Registering on every resume keeps this screen as the top UI listener, so its messages
        // arrive here even after another screen, such as the futures-company chooser, has been on
        // top.
        PbUIManager.getInstance().registerTop(uiListenerId);
        uiListener = PbUIManager.getInstance().getUIListener(uiListenerId);
        if (uiListener != null) {
            uiListener.regHandler(handler);
        }
        PbRegisterManager.getInstance().setUIHandler(handler);
        PbUpgradeManager.getInstance().checkWhetherClickUpdate();

        // Starts the splash flow only when no privacy agreement is pending; while the panel is
        // visible, `onAgreePrivacy` starts it instead.
        if (!needShowPrivacy()) {
            showSplash();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Stops pending async work, the timeout timer and queued messages before setting `handler` to
     * null. Senders that check `handler` then do nothing, and a timer task that still fires sees
     * the null and returns.
     */
    @Override
    protected void onDestroy() {
        if(startupDisposable!=null&&!startupDisposable.isDisposed())
            startupDisposable.dispose();


        cancelTimeoutTimer();
        if(handler!=null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;

        }

        PbActivityStack.getInstance().removeActivity(this);
        PbUpgradeManager.getInstance().onDestroy();

        PbStartupUIController.getInstance().destroyContext();
        PbUIManager.getInstance().unregUIListener(uiListenerId );

        PbLog.d(LOG_TAG,"onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            // While the certify web page is showing, Back moves back in the page history until the
            // page is the login index, then falls through to visitor login. Back is always
            // consumed, and with no web history it exits the app.
            if (certifyPageShown && certifyLayout != null && certifyLayout.getVisibility() == View.VISIBLE) {
                if (canGoBack() && webView != null && !webView.getUrl().endsWith("login/index")) {
                    goBack();
                } else {
                    sendVisitorLogin();
                }
                return true;
            }
            if (canGoBack()) {
                goBack();
                return true;
            }

            PbActivityStack.getInstance().AppExit(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only for the ZSCF build. Returns true when the user must choose a futures company again; in
     * that case startup continues asynchronously in `handleJgChoice` once the list arrives.
     * Otherwise it applies the saved choice, refreshes the list in the background without a
     * callback, and returns false so startup proceeds.
     */
    private boolean checkJgList() {
        if (PbGlobalData.getInstance().isAPPPoboZSCF()) {
            updateStartupProgress(5, PbStartupController.STARTUP_STATE.START_PRECHECK_JGLIST.getName());
            if (PbJgManager.getInstance().needRechooseJGID()) {
                PbStartupActivity itsSelf = this;
                PbJgManager.getInstance().requestJGList((code, msg) -> itsSelf.handleJgChoice(code,msg));
                return true;
            }

            String chosenJGID = PbJgManager.getInstance().getChosenJGID();
            if (!TextUtils.isEmpty(chosenJGID)) {
                PbJgManager.getInstance().processJGBaseInfo(chosenJGID);
            }
            PbJgManager.getInstance().requestJGList(null);
        }

        return false;
    }

    /**
     * The code and message of the list request are not used. The store build versions are set
     * first, because `isStoreOnReview` is evaluated right after. During store review the chooser
     * is skipped and the saved company, if any, is used.
     */
    private void handleJgChoice(int code, String msg) {
        PbJgManager.getInstance().setStorePackVersions(
                getResources().getString(R.string.APP_STORE_VERSION_HUAWEI),
                getResources().getString(R.string.APP_STORE_VERSION_XIAOMI),
                getResources().getString(R.string.APP_STORE_VERSION_QQ)
        );

        if (PbJgManager.getInstance().needRechooseJGID() && !PbJgManager.getInstance().isStoreOnReview()) {
            PbJgManager.getInstance().deleteOldChosenJGID();

            Intent intent = new Intent(this, PbJgChooseActivity.class);
            startActivityForResult(intent, REQUEST_CODE_JG_CHOOSE);
        } else {
            String chosenJGID = PbJgManager.getInstance().getChosenJGID();
            if (!TextUtils.isEmpty(chosenJGID)) {
                PbJgManager.getInstance().processJGBaseInfo(chosenJGID);
            }
            startStartupTasks(true);
        }
    }

    /**
     * Guarded by `needSplashInit`, so the network check and startup chain start once per activity,
     * whether `onResume` or `onAgreePrivacy` calls first.
     */
    private void showSplash() {

        PbLog.d(LOG_TAG,"splash");
        if (needSplashInit) {

            PbLog.d(LOG_TAG,"splash execute checkNetStatusBeforeStartup");
            checkNetworkAndStart();

            //init umeng
            initUmeng(PbGlobalData.getInstance().getContext());

            needSplashInit = false;
        }
    }
    
    /**
     * @param appContext
     * 初始化友盟相关配置
     */
    public void initUmeng(Context appContext) {
        // Runs only when the statistics type is "umeng" and an app key is configured; a missing
        // channel becomes "Umeng". Any error, including a missing class, is printed and ignored,
        // so startup continues without analytics.
        try{
            if ( "umeng".equals(PbGlobalData.getInstance().getStatisticsType()) ) {
                String appKey = PbGlobalData.getInstance().getUMengAppKey();
                if (!TextUtils.isEmpty(appKey)) {
                    PbLog.d("友盟统计", "init umeng");
                    String channel = PbGlobalData.getInstance().getUMengChannel();
                    UMConfigure.init(appContext, appKey, TextUtils.isEmpty(channel) ? "Umeng" : channel, UMConfigure.DEVICE_TYPE_PHONE,"");
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
                }
            }
        }catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Sends the certify step through the handler so it runs on the main thread after the current
     * call returns; after `onDestroy` the null check makes this a no-op.
     */
    private void sendCloudCertifyMessage() {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = MSG_CLOUD_CERTIFY;
        msg.sendToTarget();
    }

    /**
     * The bar never goes back: with progress at 70, a call with 5 keeps 70. The hint text still
     * updates if the hint view exists, progress messages are enabled and the text is not empty.
     */
    private void updateStartupProgress(int percent,String text) {
        if(progressBar!=null)
        {
            if(progressValue<percent)
            {
                progressValue = percent;
            }
            progressBar.setProgress(progressValue);
        }

        TextView hint = findViewById(R.id.pb_modular_progress_hint);
        if(hint==null)
            return;

        if (!PbGlobalData.getInstance().isLoadProgressMsgShow()) {
            return ;
        }

        if(!TextUtils.isEmpty(text))
        {
            hint.setText(text);
        }
    }

    /**
     * Hides the web login area and shows the progress area again once a login has started from the
     * web page.
     */
    private void showCertifyLayout() {
        certifyLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the login timeout first, so a late `MSG_TIMEOUT` cannot raise a failure dialog after
     * success. In the background it only records `pendingShowMain` for `onResume`.
     */
    private void showMainPage() {
        if (pendingShowMain) {
            pendingShowMain = false;
        }
        cancelTimeoutTimer();
        boolean isModular = PbSDKModular.getInstance().isModularBoolean();
        boolean showPlugin = PbGlobalData.getInstance().isStartupImgExist()
                && PbGlobalData.getInstance().isLoadImgVersionUpdate() ? true : false;
        if (isInBackground) {
            PbLog.d(LOG_TAG, "APP in backgroud and cannot show main page");
            pendingShowMain = true;
            return;
        }

        // The intro pages appear only for a non-modular build with a startup image whose version
        // changed and with trading not hidden; each intro callback ends startup and records the
        // image version.
        if (!isModular && showPlugin && !PbGlobalData.getInstance().isNeedHideTrade()) {
            new NewFutresManager(this, (ViewGroup) findViewById(R.id.fl_intro_container),
                    view -> onIntroContinue(view),
                    view -> onIntroDone(view));
            PbGlobalData.getInstance().setIgnoringBatteryOptimizations(false);
        } else {
            PbLog.d(LOG_TAG,"execute show main page");
            finishStartup(true);
        }

    }

    /**
     * Both the continue callback and the done callback end startup the same way and record the
     * current load image version.
     */
    private void onIntroContinue(View view) {
        finishStartup(true);
        //标记当前加载图版本
        PbGlobalData.getInstance().saveLoadImgVersion();
    }

    private void onIntroDone(View view) {
        finishStartup(true);
        //标记当前加载图版本
        PbGlobalData.getInstance().saveLoadImgVersion();
    }

    /**
     * Moves the bar to 95 before handing over; `exec` false only finishes this activity when the
     * main page already exists.
     */
    private void finishStartup(boolean exec) {
    	updateStartupProgress(95, PbStartupController.STARTUP_STATE.START_HQS_COM_SRVREADY.getName());
        openMainPage(exec);
    }

    /**
     * Shown after the user refuses privacy while a read-only homepage is configured; finishing
     * removes the launch screen from the back stack.
     */
    private void openReadOnlyMain() {
        startActivity(new Intent(this, PbReadOnlyMainActivity.class));
        finish();
    }

    // 是否需要显示隐私协议, 并读取协议相关信息
    private boolean needShowPrivacy() {
        // Fills the six policy fields as a side effect, even when it returns false.
        privacyPolicyMessage = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyMsg");
        privacyPolicyUrl = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrl");
        privacyPolicyUrlTitle = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrlTitle");

        userAgreementMessage = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementMsg");
        userAgreementUrl = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrl");
        userAgreementUrlTitle = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrlTitle");


        // At least one of the two messages must be non-empty. The panel then shows only when the
        // current version differs from the saved one: a stored "0" (never agreed) against "3"
        // shows it, and a null current version never does.
        boolean hasAgreement = false;
        if (!TextUtils.isEmpty(privacyPolicyMessage) || !TextUtils.isEmpty(userAgreementMessage)) {
            hasAgreement = true;
        }
        if (!hasAgreement) {
            return false;
        }
        String lastVerion = getSavedPrivacyVersion();
        boolean needShow = false;
        String currentVersion = PbGlobalData.getInstance().readFieldFromPrivacy("version");
        if (currentVersion != null) {
            needShow = !currentVersion.equals(lastVerion);
        }
        return needShow;
    }

    /**
     * Defaults to "0" when no version was saved, so a first launch counts as not yet agreed.
     */
    private String getSavedPrivacyVersion() {
        return PbPreferenceEngine.getInstance().getString("MySettingConfig", "PrivacyPolicyVersion", "0");
    }

    private void savePrivacyVersion(String version) {
        PbPreferenceEngine.getInstance().saveString("MySettingConfig", "PrivacyPolicyVersion", version);
    }


    /**
     * Runs after the startup tasks. It loads app data, then for the HK outer-market build
     * auto-logs in when login is configured, or goes straight to the main page. Other builds post
     * the certify step and request the outer-market quote login.
     */
    private void onUpgradeFinished() {
        initAppData();
        PbBindAccountManager.getInstance().checkConditionServerUrl();
        if (PbGlobalData.getInstance().isHKWaiPan()) {
            if (PbGlobalData.getInstance().isAutoLoginHQ() && PbGlobalData.getInstance().isSaveLoginHQInfo()) {
                // A return of -1 means the login could not start, so the main page opens without
                // quotes. Otherwise the timeout timer waits for the result message.
                if (PbRegisterManager.getInstance().doLogin(false, false) == -1) {
                    PbLog.d(LOG_TAG, "wp auto login error，to show main page");
                    showMainPage();
                } else {
                    PbLog.d(LOG_TAG, "wp auto login success，start timer");
                    startTimeoutTimer();
                }
            } else {
                PbLog.d(LOG_TAG, "wp has not login，to show main page");
                showMainPage();
            }
        } else {
            // The certify step goes through the handler, so it runs after `hqLoginWP` has been
            // called.
            sendCloudCertifyMessage();
            PbHQConnectManager.getInstance().hqLoginWP();
        }
    }

    /**
     * Push links come first, then any data URI, then the normal main page. Each path sends command
     * 600001 or finishes; a launch intent that carries "fromYunNotice" is passed on and forces the
     * command even on a relaunch.
     */
    private void openMainPage(boolean execCommand) {

        // 查看是否由推送页面跳转过来
        if(handlePushIntent()){
            return ;
        }

        if (handleSchemeIntent()) {
            return;
        }

        PbUICommand pbUICommand;
        Intent intent;

        if(getIntent()!=null&&getIntent().hasExtra("fromYunNotice")){
            intent = getIntent();
            execCommand = true;
        }else{
            intent = new Intent();
        }

        if (execCommand) {
            pbUICommand = new PbUICommand(600001, PbStartupActivity.this, intent, true);
            PbUIManager.getInstance().execUICommand(pbUICommand);
        } else {
            //重新启动时主页面已存在，直接结束启动页
            finish();
        }
    }


    private boolean handlePushIntent() {

        // A push tap can arrive as a router string from the vendor channel or as a data URI with a
        // "pobopush" scheme. Both become command 600001 with the intent the notification manager
        // builds from the URI.
        String jpushRouter = PbJPushThirdNotifyUtils.handleOpenClick(this);

        // 通过JIGUANG 点击推送通道打开消息
        if (!TextUtils.isEmpty(jpushRouter)&&jpushRouter.contains("pobopush")) {
            Log.d(LOG_TAG, "JIGUANG 点击厂商通道消息: ");

            // If the router string cannot be turned into an intent, the error is logged and the
            // data-URI check below still runs.
            try {
                PbUICommand pbUICommand = new PbUICommand(600001, PbStartupActivity.this,
                        PbYTZNotificationManager.getIntent(appContext, Uri.parse(jpushRouter)), true);
                PbUIManager.getInstance().execUICommand(pbUICommand);
                return true;
            }catch (Throwable error){
                Log.d(LOG_TAG, "jpushRouter: " + error.toString());
            }
        }

        Uri uri_jpush = getIntent().getData();

        // 通过JIGUANG 点击极光通道打开消息
        if (uri_jpush != null && uri_jpush.getScheme()!=null&&uri_jpush.getScheme().contains("pobopush")) {

            Log.d(LOG_TAG, "JIGUANG 点击极光通道消息: ");
            PbUICommand pbUICommand = new PbUICommand(600001, PbStartupActivity.this,
                    PbYTZNotificationManager.getIntent(appContext, uri_jpush), true);
            PbUIManager.getInstance().execUICommand(pbUICommand);
            return true;
        }

        return false;

    }

    private boolean handleSchemeIntent() {
        boolean goToMainPage = false;
        Uri uri = getIntent().getData();
        if (uri != null) {
            Intent intent;

            // 通过ShareInstall的scheme打开
            if (uri.getScheme() != null
                    && uri.getScheme().equals(
                    PbShareInstallDataManager.getInstance()
                            .getShareInstallAppScheme())) {
                PbLog.d("ShareInstall", "schemeRouter");
                PbUICommand pbUICommand = new PbUICommand(600001, PbStartupActivity.this, getIntent(), true);
                PbUIManager.getInstance().execUICommand(pbUICommand);
                goToMainPage = true;
                return goToMainPage;
            }

            String schemePrefix = uri.getScheme() + "://";
            String url = uri.toString().replace(schemePrefix, "");
            intent = new Intent();
            intent.putExtra("SHARE_URL", url);
            PbUICommand pbUICommand = new PbUICommand(600001, PbStartupActivity.this, intent, true);
            PbUIManager.getInstance().execUICommand(pbUICommand);
            goToMainPage = true;
        }
        return goToMainPage;
    }


    /**
     * A negative return from `HQReConnect` means reconnecting could not start, so the failure
     * dialog comes back. With `loginWP` true the timeout timer also restarts to wait for the new
     * login.
     */
    private void reconnectHQ(boolean loginWP) {
        if (PbHQController.getInstance().HQReConnect(-1) < 0) {
            cancelTimeoutTimer();
            showLoadFailDialog("行情组件加载失败！");
            return;
        }

        if (loginWP) {
            startTimeoutTimer();
        }
    }

    /**
     * When `checkJgList` returns true, startup waits for the company list callback instead of
     * starting the tasks here.
     */
    private void checkJgThenStart() {
        if (checkJgList()) {
            PbLog.d(LOG_TAG,"checkUpdateJGList return true");
            return;
        }

        PbLog.d(LOG_TAG,"configStartupTaskAndStart");

        startStartupTasks(true);
    }

    /**
     * Resets the bar text to the init state, then lets the startup controller run its tasks;
     * `needUpgrade` false skips the upgrade check after a company change.
     */
    private void startStartupTasks(boolean needUpgrade) {
        updateStartupProgress(5, PbStartupController.STARTUP_STATE.START_INIT.getName());
        PbStartupUIController.getInstance().getStartupController().configStartupTaskAndStart(needUpgrade);
    }


    /**
     * With no active or connecting network, a dialog that cannot be cancelled offers retry or
     * exit. Retry checks again, and if there is still no network it opens a new dialog through
     * this method.
     */
    private void checkNetworkAndStart() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        boolean canAccessNet = true;
        if (null == info || !info.isConnectedOrConnecting()) {
            canAccessNet = false;
        }
        if (canAccessNet) {
            checkJgThenStart();
        } else {
            new PbAlertDialog(PbStartupActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false).setTitle("提示").
                    setPositiveButton("确定", (view)->retryNetworkCheck(connectMgr, view)).
                    setNegativeButton("退出", PbStartupActivity::exitApp).setMsg(getNoNetworkMessage()).show();
        }

    }

    /**
     * Reads the network state again from the same `ConnectivityManager` when the user taps retry.
     */
    private void retryNetworkCheck(ConnectivityManager connectMgr, View view) {
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            checkJgThenStart();
        } else {
            checkNetworkAndStart();
        }
    }

    private static void exitApp(View view) {
        PbActivityStack.getInstance().AppExit(false);
    }

    /**
     * Replaces any running timer. The seconds from the config are turned into milliseconds, so 15
     * seconds gives 15000 ms as both the delay and the period.
     */
    private void startTimeoutTimer() {
        cancelTimeoutTimer();
        long timeout = PbCommonConfigJson.getInstance().getStartUpTimeoutSeconds() * 1000;
        final Timer timer = new Timer();
        // The timer field is published under the lock, so the timer task and `cancelTimeoutTimer`
        // always see the same current timer.
        synchronized (this) {
            timeoutTimer = timer;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels its timer when it first runs, so the timeout fires at most once
                // even though a period is given.
                timer.cancel();
                synchronized (PbStartupActivity.this) {
                    // A timer that was replaced or cancelled, or an activity whose handler is
                    // gone, does not send; only the current timer posts `MSG_TIMEOUT`.
                    if (timeoutTimer != timer || handler == null) {
                        return;
                    }
                    timeoutTimer = null;
                    Message msg = new Message();
                    msg.what = MSG_TIMEOUT;
                    handler.sendMessage(msg);
                }
            }
        }, timeout, timeout);
    }

    /**
     * Also removes a `MSG_TIMEOUT` that is already queued, because the timer may have fired just
     * before it was cancelled.
     */
    private void cancelTimeoutTimer() {
        synchronized (this) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            timeoutTimer = null;
            if (handler != null) {
                handler.removeMessages(MSG_TIMEOUT);
            }
        }
    }

    /**
     * Does nothing while the activity is finishing. "重新登录" retries through `reconnectHQ(true)`,
     * which restarts the timeout; the other button exits.
     */
    private void showLoadFailDialog(String msg) {
        if (this.isFinishing()) {
            return;
        }
        new PbAlertDialog(appContext).builder().setTitle("提示").setMsg(msg).setCancelable(false).setCanceledOnTouchOutside(false).
                setPositiveButton("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reconnectHQ(true);
                    }
                }).setNegativeButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PbActivityStack.getInstance().AppExit(false);
            }
        }).show();
    }

    /**
     * Chooses the login screen in this order: the SDK's own register page, one-tap verification
     * when the network supports it, the authorised login page URL (returned later as message 200
     * with 10), and last the built-in web login page.
     */
    private void showAuthorLoginWebView() {
        PbJVerifyInterface jVerify = (new PbThirdSDKProxyFactory())
                .getProxyInstance(PbJVerifyInterface.class);
        boolean isIdentifying = false;
        if(jVerify != null){
            jVerify.setActivity(PbActivityStack.getInstance().currentActivity());
            isIdentifying = jVerify.useJVerify(); // 判断手机网络是否支持认证
        }
        if (PbGlobalData.getInstance().isSDKCustomLogin()) {
        	if (PbSDKModular.getInstance().isModularBoolean()) {
                PbRegisterManager.getInstance().showRegisterPage(false, true, 0);
            } else {
                PbRegisterManager.getInstance().showRegisterPage(false, false, 0);
            }
        } else if (isIdentifying) {  // JPush 一键登录
            Log.d("AuthorLogin", "skipJVerifyPage");
            jVerify.setCallBack(PbRegisterManager.getInstance().generateJVerifyCallBack(true, 0));
            jVerify.skipJVerifyPage(true,false, 0,true);
        }else if (PbXingYeManager.getInstance().useAuthorLogin()) {  // 手机号授权登录
            Log.d("AuthorLogin", "reqAuthorLoginPageUrl");
            PbRegisterManager.getInstance().reqAuthorLoginPageUrl(true);     // 请求手机号登录页面 url
        } else {  // 以前登录页面
            Log.d("AuthorLogin", "showWebView");
            // Swaps the progress area for the web login area; the engine and web view are created
            // once and reused.
            certifyLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            if (engine == null) {
                engine = new PbEngine(engineIdA, engineIdB, handler, PbStartupActivity.this);
            }
            if (webView == null) {
                webView = new PbWebView(this);
            }
            ViewGroup.LayoutParams _params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(_params);
            // A view can have only one parent, so the web view is removed from its old parent
            // before it is added. If adding still fails, a new web view replaces it in an emptied
            // container.
            try {
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                certifyLayout.addView(webView);
            } catch (Exception e) {
                webView = new PbWebView(this);
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(param);
                certifyLayout.removeAllViews();
                certifyLayout.addView(webView);
            }
            webView.addJsBridge(engine, "pbE");
            webView.setWebChromeClient(new MyWebChromeClient(this));

            // The relative page path is made a full URL by `engine.parseUrl` before loading.
            loginPageUrl = "web1/modules/reg/index.html?visitor=1";
            String url = engine.parseUrl(loginPageUrl);
            webView.loadUrl(url);
        }
    }

    /**
     * Shows a certify page from a URL with a title bar whose back arrow starts visitor login.
     * `certifyPageShown` makes the Back key follow the same rules.
     */
    private void showCertifyPage(String url) {
        certifyLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        if (engine == null) {
            engine = new PbEngine(engineIdA, engineIdB, handler, PbStartupActivity.this);
        }
        if (webView == null) {
            webView = new PbWebView(this);
        }
        ViewGroup.LayoutParams _params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(_params);
        // The title bar is inflated without a parent and given the standard header height and
        // colour.
        RelativeLayout defaultTitleLayout = (RelativeLayout) LayoutInflater.from(appContext).inflate(R.layout.pb_public_head_titlebar, null);
        defaultTitleLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appContext.getResources().getDimensionPixelSize(R.dimen.pb_public_head_height)));
        defaultTitleLayout.setBackgroundColor(appContext.getResources().getColor(R.color.pb_color1));
        View back = defaultTitleLayout.findViewById(R.id.img_public_head_left_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVisitorLogin();
            }
        });
        try {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            certifyLayout.addView(defaultTitleLayout);
            certifyLayout.addView(webView);
        } catch (Exception e) {
            webView = new PbWebView(this);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(param);
            certifyLayout.removeAllViews();
            certifyLayout.addView(defaultTitleLayout);
            certifyLayout.addView(webView);
        }
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new MyWebChromeClient(this));
        PbLog.d("AuthorLogin", "showCertifyPage: certifyUrl=" + url);
        url = engine.parseUrl(url);
        webView.loadUrl(url);
        certifyPageShown = true;
    }

    /**
     * Sends message 200 with `arg1` -3, which the handler treats as a request for visitor login.
     */
    private void sendVisitorLogin() {
        if (handler != null) {
            Message msgRsp = handler.obtainMessage();
            msgRsp.what = 200;
            msgRsp.arg1 = -3;
            msgRsp.obj = "直接游客登录";
            handler.sendMessage(msgRsp);
        }
    }

    /**
     * Shows the page's JavaScript confirm and alert calls as app dialogs. Returning true means the
     * app handles them, so the `JsResult` has to be settled by a button, and dialogs that cannot
     * be cancelled make sure one is pressed.
     */
    class MyWebChromeClient extends WebChromeClient {
        private Context context;

        public MyWebChromeClient(Context con) {
            this.context = con;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.cancel();
                }
            }).show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            }).show();
            return true;
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    // 认证失败：清空认证信息后显示登录页面
    private void onCertifyFail(String message) {
        // Clears the stored token and its file before showing a login page again, so the failed
        // certification is not reused.
        Log.e(LOG_TAG, "PbReg Fail:" + message);

        PbGlobalData.getInstance().clearCloudCertifyTokenInfo(); // 清空token
        PbGlobalData.getInstance().deleteTokenFile(); // 清空 token 配置文件信息

        showAuthorLoginWebView();
	}

    /**
     * Saves the launch intent for the modular SDK first. A modular app that already finished
     * loading goes straight to the main page. If a main activity exists, `finishStartup(false)`
     * only closes this screen unless a push or scheme link needs handling.
     */
    private boolean checkIfRelaunch() {

        PbSDKModular.getInstance().saveModularIntent(getIntent());
        if (PbSDKModular.getInstance().isModularBoolean() && PbSDKModular.getInstance().isStartLoadingFinish){
            PbLog.d("onTextMessage", " pb modular has finished loading last time.");
            finishStartup(true);
            return true;
        }


        if (PbActivityStack.getInstance().getMainActivity() != null) {
            PbLog.d(LOG_TAG, "PbMainActiviy already exists in the stack, it means this is a relaunch.");
            finishStartup(false);
            return true;
        }
        return false;
    }

    private void setupWindow() {
        // Must come before `setContentView`, as Android requires, which is why `onCreate` calls it
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window myWindow = getWindow();
        myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        myWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Loads app state in order: global data, the user's quote lists and indicators, theme upgrade,
     * trade confirmation settings and split defaults. It then loads config-center settings, the
     * trading environment, navigation, server certificates, market titles and system parameters.
     */
    private void initAppData() {
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        PbMineHQDataManager.getInstance().setContextAndData(PbMobileApplication.getInstance());
        PbIndexManager.getInstance().initIndexFromFile(PbMobileApplication.getInstance());
        PbIndexManager.getInstance().readUserIndicatorsFromLocal(PbMobileApplication.getInstance());

        PbThemeManager.getInstance().checkUpgrade();
        // 初始化确认方式
        loadTradeConfirmSettings();
        resetDemolitionNum();
        PbGlobalData.getInstance().initSettingsFromConfigCenter();
        PbGlobalData.getInstance().setPenetratingEnvironment(getString(R.string.CTS_ENVIR_DEFINE));

        PbGlobalData.getInstance().initNavigatorFromAppCfg(true);
        PbGlobalData.getInstance().initServerCert();
        // 设置行情市场标题，资源为空时使用默认名称
        String strQH = getResources().getString(R.string.IDS_TYPE_QH);
        // Each market title falls back to its built-in default when the resource string is empty.
        if (TextUtils.isEmpty(strQH)) {
            strQH = "期货";
        }
        String strWP = getResources().getString(R.string.IDS_TYPE_WP);
        if (TextUtils.isEmpty(strWP)) {
            strWP = "外盘";
        }
        String strWP_DELAY = getResources().getString(R.string.IDS_TYPE_WP_Delay);
        if (TextUtils.isEmpty(strWP_DELAY)) {
            strWP_DELAY = "外盘[延时]";
        }
        // Keys "8" and "9" get their titles; "9" is set twice, with the delayed flag false and
        // then true.
        PbGlobalData.getInstance().setHQTitle("8", strQH, false);
        PbGlobalData.getInstance().setHQTitle("9", strWP, false);
        PbGlobalData.getInstance().setHQTitle("9", strWP_DELAY, true);
        PbYTZSystemParamManager.getInstance().reloadConfig();
    }

    /**
     * When the futures build has no split-order support, the saved default split count is reset to
     * 0.
     */
    private void resetDemolitionNum() {
        // 期货不支持拆单时重置默认拆单数
        if (!PbGlobalData.getInstance().isQhSupportDemolitionOrder()) {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig",
                    "DEFAULT_CHAIDAN_NUM_QH", 0);
        }
    }

    /**
     * 加载相关确认方式设置
     */
    private void loadTradeConfirmSettings() {
        // The resource version is passed on for the H5 pages first, before the confirmation
        // preferences are read.
        String resVer = PbGlobalData.getInstance().getAppResVer();
        PbLocalDataAccess.getInstance().setResVerForH5(resVer);
        // 读取存储的确认方式设置
        boolean bSetFutureTradeConfirm = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig",
                "Is_XDCDFS_Set_QH", true);
        // Each confirmation preference defaults to true, so order confirmation stays on unless the
        // user turned it off.
        PbLocalDataAccess.getInstance().setQHTradeConfirm(
                bSetFutureTradeConfirm);

        // 读取存储的确认方式设置
        boolean bSetOptionTradeConfirm = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig",
                "Is_XDCDFS_Set_QQ", true);
        PbLocalDataAccess.getInstance().setQQTradeConfirm(bSetOptionTradeConfirm);
        boolean bSetZsqhTradeConfirm = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig",
                "Is_XDCDFS_Set_GJS", true);
        PbLocalDataAccess.getInstance().setGJSTradeConfirm(bSetZsqhTradeConfirm);

        // 读取存储的确认方式设置
        boolean bSetXHTradeConfirm = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig",
                "Is XDCDFS_Set_XH", true);
        PbLocalDataAccess.getInstance().setXHTradeConfirm(bSetXHTradeConfirm);

        // 外盘交易确认
        boolean bSetWPTradeConfirm = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig",
                "Is XDCDFS_Set_WP", true);

        PbLocalDataAccess.getInstance().setWPTradeConfirm(bSetWPTradeConfirm);
        
        boolean isOpenConitionConfirm = PbPreferenceEngine.getInstance().getBoolean(
                    "MySettingConfig",
                    "PbKey_TradeSetting_ConditionConfirm", true);
        // The condition-order confirmation is kept as "1" or "0" in local data and not as a
        // boolean.
        PbLocalDataAccess.getInstance().put(
            	"PbKey_TradeSetting_ConditionConfirm",
            	isOpenConitionConfirm ? "1" : "0");
        
        PbConfManager.getInstance();
        

    }

    /**
     * The static class with a `WeakReference` means that queued or delayed messages do not keep
     * the destroyed activity in memory. Each message is dropped once the activity has been
     * collected.
     */
    private static class PbStartHandler extends Handler {

        WeakReference<PbStartupActivity> mActivityReference = null;

        public PbStartHandler(PbStartupActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msgRsp) {
            PbStartupActivity mActivity = mActivityReference.get();
            if (mActivity == null) {
                return;
            }

            int msgType = msgRsp.what;

            // `what` codes come from several senders: the certify and timeout codes from this
            // activity, 103/201 for progress, 1004 for the network state of the quote module, 5000
            // for H5 login data, 200 for certify and login results, 1000/1001 for upgrade, and
            // 3001/3002 for HTTP data for the web page.
            switch (msgType) {
                case MSG_CLOUD_CERTIFY:
                    mActivity.startCloudCertify();
                    break;
                // When login times out, the HK outer-market build opens the main page anyway;
                // other builds show a retry dialog.
                case MSG_TIMEOUT:
                    if(PbGlobalData.getInstance().isHKWaiPan()){
                        mActivity.showMainPage();
                    }else {
                        mActivity.showLoadFailDialog("请求数据超时！");
                    }
                    break;
                case 103: //启动页进度
                    mActivity.updateStartupProgress(msgRsp.arg1, (String)msgRsp.obj);
                    break;
                case 1004: // 网络通知
                {
                    Bundle bundle = msgRsp.getData();
                    int status = -1;
                    int moduleId = -1;
                    if (bundle != null) {
                        status = bundle.getInt("status");
                        moduleId = bundle.getInt("moduleId");
                    }
                    // Only module 90000 is handled. Statuses 2, 3, 4 and 5 move the bar to 60, 65,
                    // 70 and 85, status 20 means the quote service is ready, and status 1 means a
                    // connection error; a missing bundle leaves both values at -1.
                    if (moduleId == 90000) {
                        if (status == 2) {
                            //连接行情
                            mActivity.updateStartupProgress(60, PbStartupController.STARTUP_STATE.START_HQS_COM_CONNECTING.getName());
                        } else if (status == 3) {
                            //登录行情
                            mActivity.updateStartupProgress(65, PbStartupController.STARTUP_STATE.START_HQS_COM_CONNECT.getName());

                        } else if (status == 4) {
                            mActivity.updateStartupProgress(70, PbStartupController.STARTUP_STATE.START_HQS_COM_MKTREADY.getName());
                            mActivity.updateStartupProgress(70, PbStartupController.STARTUP_STATE.START_HQS_COM_CODEREADY.getName());
                        } else if (status == 5) {
                            mActivity.updateStartupProgress(85, PbStartupController.STARTUP_STATE.START_HQS_COM_CODEREADY.getName());

                        } else if (status == 20) {
                            // Status 20: it records the HK login, sets up spot trading when market
                            // "10" is supported, and then starts the data queries, whose success
                            // decides between the main page and the failure dialog.
                            if (PbGlobalData.getInstance().isHKWaiPan()) {
                                //香港版，标记行情已登录
                                PbGlobalData.getInstance().setHQAccLogin(true);
                            }

                            if (PbGlobalData.getInstance().isHQSupport("10")) {
                                //初始化现货
                                PbSpotConfigBean.getInstance().initSpotTradeHY();
                            }
                            boolean isSuccess = PbStartupDataQuery.getInstance().startDataQuery(mActivity.uiListenerId);
                            if(isSuccess){
                                if (PbGlobalData.getInstance().isSupportHengshengLicai()) {  // 支持恒生理财
                                    // The main page waits for the
                                    // `PbHengShengLiCaiManagerInterface` proxy to finish init. The
                                    // callback is posted back onto this handler, so `showMainPage`
                                    // runs on the main thread whether init succeeded or not;
                                    // without the proxy a toast appears and startup goes on.
                                    PbHengShengLiCaiManagerInterface gmuManager = (new PbThirdSDKProxyFactory()).getProxyInstance(PbHengShengLiCaiManagerInterface.class);
                                    if (gmuManager != null) {
                                        gmuManager.GmuManagerInit(new PbHengShengLiCaiCallback() {
                                            @Override
                                            public void initResult(boolean success) {
                                                PbStartHandler.this.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mActivity.showMainPage();
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        Toast.makeText(mActivity, "GMU Not Include", Toast.LENGTH_SHORT).show();
                                        mActivity.showMainPage();

                                    }
                                } else {
                                    mActivity.showMainPage();
                                }
                            }else {
                                mActivity.showLoadFailDialog("行情组件加载失败！");
                            }
                        } // 行情服务初始化完成
                        else if (status == 1) {
                            // On a connection error, an ErrID of -1000 or below (for example
                            // "-1001") starts certification again and returns at once; any other
                            // error reconnects without restarting the timeout.
                            if(PbGlobalData.getInstance().isHKWaiPan()){
                                mActivity.showMainPage();
                            }else{
                                if (bundle != null) {
                                    JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                                    if (jData != null) {
                                        String errIdText = jData.getAsString("ErrID");
                                        if (errIdText != null && !errIdText.isEmpty()) {
                                            int errCode = PbSTD.StringToInt(errIdText);
                                            if (errCode <= -1000) {
                                                PbRegisterManager.getInstance().doCertifyWhenStartUpDisconnect();
                                                return;
                                            }
                                        }
                                    }
                                }
                                mActivity.reconnectHQ(false);
                            }
                        }// 行情服务连接出错
                    }
                }
                break;
                // A visitor login result of "1" starts the login and, if it started, clears saved
                // certify tokens. The return skips the auth-data and authorised-login keys in the
                // same bundle.
                case 5000: { //游客登录
                    Bundle bundle = msgRsp.getData();
                    String result = bundle.getString("PbKey_H5_Home_Visitor_Login");
                    if (result != null && !result.isEmpty()) {
                        int status = PbSTD.StringToInt(result);
                        if (status == 1) {
                            mActivity.showCertifyLayout();
                            if (PbRegisterManager.getInstance().doLogin(false, false) == -1) {
                                mActivity.showLoadFailDialog("行情组件加载失败！");
                            } else {
                                mActivity.startTimeoutTimer();
                                PbGlobalData.getInstance().clearCloudCertifyTokenInfo(); // 清空token
                                PbGlobalData.getInstance().deleteTokenFile(); // 清空 token 配置文件信息
                            }

                            return;
                        }
                    }

                    // Certify data from the web page is saved as the token and used for a
                    // certified login; text that does not parse as a JSON object is ignored.
                    result = bundle.getString("PbKey_H5_Home_Auth_Data");
                    if (result != null && !result.isEmpty()) {
                        // 云上券商认证成功返回
                        JSONObject jObj = (JSONObject) JSONValue.parse(result);
                        if (jObj != null) {
                            boolean cloudCertifyChosen = true;

                            // 保存认证数据
                            PbGlobalData.getInstance().setCloudCertifyTokenInfo(jObj);
                            // 自动登录
                            mActivity.showCertifyLayout();
                            if (PbRegisterManager.getInstance().doLogin(cloudCertifyChosen, false) == -1) {
                                mActivity.showLoadFailDialog("行情组件加载失败！");
                            } else {
                                mActivity.startTimeoutTimer();
                            }
                        }
                    }

                    //授权登录标识
                    result = bundle.getString("Pbkey_H5_Xing_Ye_Auth_Login");
                    // An authorised login token from the web page is sent on to the register
                    // manager; its result comes back as message 200 with 11 or 12.
                    if (!TextUtils.isEmpty(result)) {
                        PbLog.d("AuthorLogin", "PbStartUpActivity contoso to author login");
                        PbRegisterManager.getInstance().reqAuthorToken(result);
                    }
                }
                break;
                case 200: { // 认证/登录结果
                    int result = msgRsp.arg1;
                    // `arg1` codes: -1 means certify failure, -2 opens the login choice, -3 is
                    // visitor login, 0 or 1 is certified login, 10 shows the certify page at
                    // `obj`, 11 is an authorised token in `obj`, 12 is a failure whose reason is
                    // shown as a toast, and anything else counts as failure.
                    if (result == -1) {
                        mActivity.onCertifyFail((String) msgRsp.obj);
                    } else if (result == -2) {
                        mActivity.showAuthorLoginWebView();
                    } else if (result == -3) {
                        if (PbRegisterManager.getInstance().doLogin(false, false) == -1) {
                            mActivity.showLoadFailDialog("行情组件加载失败！");
                        } else {
                            Log.d("AuthorLogin", "handleMessage: visitor login success");
                            mActivity.startTimeoutTimer();
                            PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                            PbGlobalData.getInstance().deleteTokenFile();
                        }
                    } else if (result == 0 || result == 1) {
                        // Codes 0 and 1 both log in with certification; if the login cannot start,
                        // the failure dialog appears, and otherwise the timeout waits for the
                        // result.
                        if (PbRegisterManager.getInstance().doLogin(true, false) == -1) {
                            mActivity.showLoadFailDialog("行情组件加载失败！");
                        } else {
                            mActivity.startTimeoutTimer();
                        }
                    } else if (result == 10) {
                        PbLog.d("AuthorLogin", "login show author page--> ");
                        String url = (String) msgRsp.obj;
                        mActivity.showCertifyPage(url);
                    } else if (result == 11) {
                        // The token string has to parse as a JSON object before it is saved and
                        // used to log in; otherwise nothing happens.
                        PbLog.d("AuthorLogin", "PbStartUpActivity handleMessage, contoso author succ--> ");
                        String regToken = (String) msgRsp.obj;
                        if (regToken != null && !regToken.isEmpty()) {
                            JSONObject jObj_xy = (JSONObject) JSONValue.parse(regToken);
                            if (jObj_xy != null) {
                                PbGlobalData.getInstance().setCloudCertifyTokenInfo(jObj_xy);
                                mActivity.showCertifyLayout();
                                if (PbRegisterManager.getInstance().doLogin(true) == -1) {
                                    mActivity.showLoadFailDialog("行情组件加载失败！");
                                } else {
                                    mActivity.startTimeoutTimer();
                                }
                            }
                        }
                    } else if (result == 12) {
                        // Only shows the reason and stays on the current page, so the user can try
                        // again.
                        PbLog.d("AuthorLogin", "PbStartUpActivity fragment handleMessage:  contoso author fail-->");
                        String message = (String) msgRsp.obj;

                        //toast 失败原因
                        Toast.makeText(PbGlobalData.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        mActivity.onCertifyFail("未知错误");
                    }
                }
                break;
                case 201: //启动页进度
                    mActivity.updateStartupProgress(msgRsp.arg1, (String)msgRsp.obj);
                    break;
                // Both upgrade responses are handled only for module 90006. An upgrade check with
                // no bundle shows a network-failure toast.
                case 1000: { //检查升级响应
                    Bundle bundle = msgRsp.getData();
                    if (bundle != null) {
                        int moduleID = bundle.getInt("moduleId");
                        if (90006 == moduleID && mActivityReference != null) {
                            PbUpgradeManager.getInstance().processModuleData(bundle, mActivityReference.get());
                        }
                    } else {
                        Toast.makeText(mActivity, "载入失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 1001: { //下载新版本响应
                    Bundle bundle = msgRsp.getData();
                    if (bundle != null) {
                        int moduleID = bundle.getInt("moduleId");
                        if (90006 == moduleID) {
                            PbUpgradeManager.getInstance().processModuleRepData(bundle);
                        }
                    }
                    break;
                }
                // HTTP responses requested by the web page are handed back to its JavaScript
                // through the current web view.
                case 3001:
                case 3002:
                    PbJSUtils.setCallbackHttpDataToJS(msgRsp.getData(), mActivity.webView);
                    break;

                default:
                    break;

            }
            // Reached after most cases; the cases that return early (the ErrID certify path and
            // the visitor-login result) skip it.
            super.handleMessage(msgRsp);

        }
    }

    /**
     * Message for the no-network dialog in `checkNetworkAndStart`.
     */
    private String getNoNetworkMessage() {
        return "无可用网络,请检查网络";
    }


}
