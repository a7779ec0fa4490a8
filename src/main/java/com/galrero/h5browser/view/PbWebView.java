/*
 * Hosts H5 pages inside an Activity and routes their navigation to native code, payment apps, or
 * ordinary loading. The constructors call init, which installs a WebChromeClient for geolocation
 * prompts and progress, plus a WebViewClient that decides per URL whether to load it, launch
 * another app, or hand it to PbWebViewTool. The same client toggles FLAG_SECURE on the host
 * window, holds back network images until a page finishes, and notifies the page start and finish
 * listeners. addJsBridge must be called before the engine-dependent paths work. The show, hide,
 * reload and callback methods talk to the page by loading javascript: URLs.
 */
package com.galrero.h5browser.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.utils.PbSaveImageUtils;
import com.galrero.pbmobile.utils.PbSensorDataMonitor;
import com.galrero.pbmobile.utils.rxpermissions2.Permission;
import com.galrero.pbmobile.utils.rxpermissions2.RxPermissions;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbXingYeManager;

public class PbWebView extends WebView
{
    protected boolean isInitialed;
    /**
     * Static, so one value is shared by every PbWebView; it is rewritten on each URL that reaches
     * the goback check in shouldOverrideUrlLoading.
     */
    public static boolean mShouldFinish = false;
    /**
     * Set in init by casting the constructor Context, so every constructor requires an Activity.
     */
    private Activity activity;
    public PbWebViewClient pbWebViewClient;
    private PbEngine engine;
    private PbWebViewTool webViewTool;

    public interface PbOnPageStarted
    {
        void onPageStarted(String url);
    }

    public interface PbOnPageFinished
    {
        void onPageFinished(String title);
    }

    private PbOnPageStarted onPageStartedListener;
    private PbOnPageFinished onPageFinishedListener;

    private PbHQListener hqListener = null;

    public void setOnPageStartListener(PbOnPageStarted l)
    {
        onPageStartedListener = l;
    }

    public void setOnPageFinishListener(PbOnPageFinished l)
    {
        onPageFinishedListener = l;
    }

    private class PbWebChromeClient extends WebChromeClient
    {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {
            // Both buttons pass retain=false, so the choice is not remembered and the origin is
            // asked again next time; cancelling the dialog counts as a refusal.
            new AlertDialog.Builder(activity)
                    .setMessage(origin + " 请求获取您的位置信息，是否允许？")
                    .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false))
                    .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);

            // Called on every progress step, so the manager sees each intermediate percentage for
            // the view, not only 100.
            PbXingYeManager.getInstance().initJSMonitor(view, newProgress);
        }
    }

    public class PbWebViewClient extends WebViewClient
    {
        /**
         * Private, so only init in the enclosing view creates the client; outside code reaches it
         * through getPbWebViewClient.
         */
        private PbWebViewClient()
        {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // 证书校验失败时取消加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // An empty or null URL is swallowed by returning true, so nothing loads.
            if (url == null || url.length() == 0)
            {
                return true;
            }

            // Launching the VIEW intent throws when no app handles the scheme; the catch treats
            // that as the app being absent and offers a page to install it. Either way the URL is
            // consumed.
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
               try {
                   activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
               }
               catch (Exception e){
                   new AlertDialog.Builder(activity)
                           .setMessage("未检测到支付宝客户端，请安装后重试。")
                           .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which)
                               {
                                   Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                   activity.startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                               }
                           }).setNegativeButton("取消",null).show();
               }
               return true;
        	}
            // A launch failure is ignored, so without a handler app the tap does nothing and the
            // WebView still does not load the URL.
            if (url.startsWith("weixin:"))
            {
                try
                {
                    // 微信支付协议，用户安装了微信则跳入微信中
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e)
                {
                    // do nothing
                }
                return true;
            }
            // goback=0 表示页面需要结束
            if (url.contains("goback=0"))
            {
                mShouldFinish = true;
            } else
            {
                mShouldFinish = false;
            }
            // Sensitive pages such as login, password and bank pages get FLAG_SECURE, which blocks
            // screenshots and screen capture of the window. Here URLs on the pobo scheme are left
            // unprotected even if they match; onPageStarted and onPageFinished repeat the check
            // without that exclusion.
            if (!url.startsWith("pobo") && (url.contains("option-bk.html")
                    || url.contains("future-bank-balance.html")
                    || url.contains("gold-bk.html") || url.contains("spot-bk.html")
                    || url.contains("reg-one.html") || url.contains("freeLogin")
                    || url.contains("login")  || url.contains("password")
                    || url.contains("Password") || url.contains("reg/index.html") || url.contains("stock-bk.html")))
            {
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SECURE);
            } else
            {
                activity.getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            if(PbXingYeManager.getInstance().useAuthorLogin()) {
                PbLog.d("AuthorLogin", "pbwebview shouldOverrideUrlLoading: url=" + url);
                if (url != null && url.contains("appcallback")) {
                    String[] strs = url.split("\\?");
                    String params = "";
                    if (strs != null && strs.length > 1) {
                        params = strs[1];
                    }
                    PbLog.d("AuthorLogin", "pbwebview sendMessageToNative: params=" + params);

                    if (null != engine) {
                        engine.SYS().sendMessageToNative("Pbkey_H5_Xing_Ye_Auth_Login", params);
                    }
                    return true;
                }
            }

            //游客模式的处理
            if(!isEnable)
            {
                if(webViewTool == null)
                {
                    webViewTool = new PbWebViewTool(engine);
                }

                if(url.contains(PbSTD.IntToString(800001)))
                {
                    PbGlobalData.getInstance().isKaihuJumpAuto = false;
                    webViewTool.jumpToAuthH5(activity, 800001, url);
                    return true;
                }

                if(null != engine){
                    webViewTool.sendMessageToNative("PbKey_Home_isVisitor", "当前账号无此权限");
                }

                return true;
            }

            // The pobo scheme is a native command, so PbWebViewTool is created lazily here if
            // addJsBridge has not already made one.
            if (url.startsWith("pobo"))
            {
                if (null == webViewTool)
                {
                    webViewTool = new PbWebViewTool(engine);
                }
                webViewTool.jumpToNative(activity, url);
                return true;
            } else if (url.endsWith("goBack"))
            {
                if (view.canGoBack())
                {
                    view.goBack();
                } else
                {
                    if (!(activity instanceof PbBaseMainActivity)
                            && !(activity instanceof PbStartupActivity))
                    {
                        activity.finish();
                    }
                }
                return true;
            } else if (url.endsWith("close"))
            {
                activity.finish();
                return true;
            }

            // Returning false lets the WebView load the URL itself. That happens only for URLs
            // starting with "http" or containing "html"; e.g. "tel:123" returns true and is
            // dropped.
            return !(url.startsWith("http") || url.contains("html"));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

            if (url.contains("option-bk.html") || url.contains("future-bank-balance.html")
                    || url.contains("gold-bk.html") || url.contains("spot-bk.html")
                    || url.contains("reg-one.html")|| url.contains("freeLogin")
                    || url.contains("login") || url.contains("password")
                    || url.contains("Password") || url.contains("reg/index.html") || url.contains("stock-bk.html"))
            {
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SECURE);
            } else
            {
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_SECURE);
            }

            // 内部回调
            if (onPageStartedListener != null)
                onPageStartedListener.onPageStarted(url);

            // Blocking network images while the page loads; onPageFinished lifts the block so
            // images are fetched after the document.
            getSettings().setBlockNetworkImage(true);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            if ( url.contains("option-bk.html")|| url.contains("future-bank-balance.html")
                    || url.contains("gold-bk.html") || url.contains("spot-bk.html")
                    || url.contains("reg-one.html")|| url.contains("freeLogin")
                    || url.contains("password") || url.contains("Password")
                    || url.contains("login") || url.contains("reg/index.html") || url.contains("stock-bk.html"))
            {
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SECURE);
            } else
            {
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_SECURE);
            }

            if (null != view)
            {
            	// 内部回调
                if (onPageFinishedListener != null)
                    onPageFinishedListener.onPageFinished(view.getTitle());
                // Clearing and then requesting focus makes the newly loaded page take focus again,
                // so keyboard input goes to it.
                view.clearFocus();
                view.requestFocus();
            }

            getSettings().setBlockNetworkImage(false);

            // Set on the first finished load and never reset in this class, so isPageInitialed
            // stays true after later navigations.
            isInitialed = true;
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public PbWebViewClient getPbWebViewClient()
    {
        return this.pbWebViewClient;
    }

    /**
     * 游客模式 add js 监听的 可用性
     */
    public boolean isEnable = true;
    /**
     * Reports the visitor-mode switch read by shouldOverrideUrlLoading; false means every
     * non-payment URL is intercepted.
     */
    public boolean isEnable()
    {
        return isEnable;
    }

    public void setEnable(boolean isEnable)
    {
        this.isEnable = isEnable;
    }

    /**
     * 初始化WebView设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context)
    {
        // All later window and dialog calls use this Activity, so init must run before any client
        // callback fires, which the constructors ensure.
        activity = (Activity) context;

        //control debugging enabled or disabled
        setDebuggingEnabled(PbCommonConfigJson.getInstance().getPoboWebviewDebugEnable());

        setWebChromeClient(new PbWebChromeClient());
        setWebViewClient(pbWebViewClient = new PbWebViewClient());
        
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(true);

        requestFocusFromTouch();
        final WebSettings settings = getSettings();

        // JavaScript must stay on because the show, hide, refresh and callback methods drive the
        // page through javascript: URLs.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        /* 适配屏幕宽度 */
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setNeedInitialFocus(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setTextZoom(100);
        // Compatibility mode lets an https page load some http subresources such as images instead
        // of blocking all mixed content.
        if (Build.VERSION.SDK_INT >= 21)
        {
            // 混合内容按兼容模式处理
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Pages may read files, but file: pages cannot read other files or other origins, because
        // both cross-access switches are turned off on API 16 and above.
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= 16)
        {
            settings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 16)
        {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Every load ignores the HTTP cache and fetches from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // enable Web Storage: localStorage, sessionStorage
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The geolocation database lives in an app-private "database" directory under the
        // application's data folder.
        String dir = context.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        // enable navigator.geolocation
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dir);
        // 设置UA
        String userAgent = settings.getUserAgentString();
        String ua = PbGlobalData.getInstance().getUserAgent();
        if (!TextUtils.isEmpty(ua))
        {
            // The contains check stops the custom token from being appended twice, e.g. if the
            // default agent already holds it.
            if (!userAgent.contains(ua))
                settings.setUserAgentString(userAgent + " " + ua);
        }

        // Long press is disabled by default; a caller must call procLongClick with true to enable
        // saving images.
        procLongClick(context, false);
        PbSensorDataMonitor.showUpWebView(this, false, true);
    }

    /**
     * When disabled, the listener returns true, consuming the long press so the default text
     * selection or context menu does not appear. When enabled, it starts the image-save flow and
     * returns false so default handling still runs.
     */
    public void procLongClick(final Context context, final boolean isEnable)
    {
        // 长按事件
        setLongClickable(isEnable);
        setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (isEnable)
                {
                    handleLongClick(context);
                    return false;
                }
                return true;
            }
        });
    }

    public PbWebView(Context context)
    {
        super(context);
        init(context);
    }

    public PbWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PbWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    public boolean isPageInitialed() {
        return isInitialed;
    }

    // web 长按下载图片
    private void handleLongClick(Context context)
    {
        // The permission request needs a FragmentActivity, so other contexts silently do nothing.
        if (!(context instanceof FragmentActivity)) return;
        final FragmentActivity fragmentActivity = (FragmentActivity) context;

        final WebView.HitTestResult result = getHitTestResult();
        // Only a long press on an image or an image inside a link qualifies; for these types
        // getExtra returns the image URL.
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
        {
            // get permision of read/write external storage.
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE };
            RxPermissions rxPermissions = new RxPermissions(fragmentActivity);
            // Both storage permissions are requested together and the save dialog opens once the
            // combined result arrives.
            rxPermissions.requestEachCombined(permissions)
                    .subscribe(
                            permission -> showSaveImageDialog(fragmentActivity, result, permission));
        }
    }

    private static void showSaveImageDialog(
            FragmentActivity fragmentActivity,
            WebView.HitTestResult result,
            Permission permission) throws Exception
    {
        new AlertDialog.Builder(fragmentActivity).setItems(
                new String[] { "保存图片到相册" }, (dialog, which) ->
                        onSaveImageClicked(result, fragmentActivity, dialog, which)
        ).show();
    }

    private static void onSaveImageClicked(
            WebView.HitTestResult result,
            FragmentActivity fragmentActivity,
            DialogInterface dialog, int which
    )
    {
        // The image URL is read on the UI thread, then the save runs on a new background thread so
        // the download and write do not block the UI.
        final String extra = result.getExtra();
        new Thread(() -> saveImage(fragmentActivity, extra)).start();
    }

    private static void saveImage(FragmentActivity fragmentActivity, String extra)
    {
        PbSaveImageUtils.saveImage(fragmentActivity, extra);
    }

    private void setDebuggingEnabled(boolean webviewDebugEnable) {
        // Remote debugging of page content is a process-wide static switch, applied only on API 19
        // and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(webviewDebugEnable);
        }
    }

    /**
     * 加载URL，必须在UI线程中进行
     */
    @Override
    public void loadUrl(String url)
    {
        super.loadUrl(url);
    }

    /*
     * 告诉HTML我已经隐藏啦，刷新回调
     */
    public void onPageHide()
    {
        // The engine flags and the HQ listener are updated before the page is told, so the native
        // side stops pushing quote data as the page hides.
        if (null != engine)
        {
            engine.mbPagerShow = false;
            engine.setPagerShow(false);
        }

        if (null != hqListener)
        {
            PbHQController.getInstance().removeHQListener_H5(hqListener);
        }

        String url = "javascript:doShow(0)";
        loadUrl(url);
    }

    /*
     * 告诉HTML我已经显示啦，刷新回调
     */
    public void onPageShow()
    {
        if (null != engine)
        {
            engine.mbPagerShow = true;
            engine.setPagerShow(true);
        }

        // The listener is registered only if setHQListener was called before this; a listener set
        // later is not added until the next onPageShow.
        if (null != hqListener)
        {
            PbHQController.getInstance().addHQListener_H5(hqListener);
        }

        String url = "javascript:doShow(1)";
        loadUrl(url);
    }

    public void setHQListener(PbHQListener listener)
    {
        hqListener = listener;
    }

    /*
     * 告诉HTML，刷新当前页面
     */
    public void doReload()
    {
        String url = "javascript:reload()";
        loadUrl(url);
    }

    public void backCallback(String result)
    {
        // The result is inserted into a single-quoted JavaScript string as it is, so it reaches
        // backCallback as a literal argument.
        String url = "javascript:backCallback('" + result + "')";
        loadUrl(url);
    }

    public void dataReturn(final String data)
    {
        // Null or empty data is dropped without a call to the page.
        if (data != null && !data.isEmpty())
        {
            // Posting moves the load onto the UI thread, so native callers on other threads can
            // use this method.
            post(new Runnable() {
                @Override
                public void run()
                {
                    // Single quotes become \x27 so the data cannot end the JavaScript string
                    // early, e.g. "a'b" becomes callback('a\x27b').
                    String url = "javascript:callback('" + data.replace("'", "\\x27") + "')";
                    loadUrl(url);
                }
            });

        }
    }

    // 告诉HTML，刷新当前页面
    public void doRefresh()
    {
        String url = "javascript:refresh()";
        loadUrl(url);
    }

    // 注入JS接口
    public void addJsBridge(final PbEngine engine, String packageName)
    {
        // Needs both a non-null engine and a non-empty package name. Otherwise the engine is never
        // stored and the author-login, visitor and pobo paths run without it.
        if (engine == null || TextUtils.isEmpty(packageName))
        {
            return;
        }
        this.engine = engine;

        // The engine registers its JavaScript interface on this view, giving page scripts a way to
        // call into native code.
        engine.injectJsInterface(this);

        if (null == webViewTool)
        {
            webViewTool = new PbWebViewTool(engine);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returning false leaves the back key unhandled by the WebView, so it does not step
            // back in history and the event passes on to the Activity.
            return false;
        }

        return super.onKeyDown(keyCode, event);

    }
}
