/*
 * Drives PbWebViewWithNativeTitleActivity under Robolectric and calls the page's bridge object,
 * PbEngine, directly instead of through JavaScript. Each test checks one outcome: the intent the
 * activity or application starts, a dialog, a toast, or the script or URL the WebView receives
 * back. A local HTTP server is started once for the class. APP_STATUS is set to normal before a
 * page opens and set back after every test. Tests that need the configuration centre's settings
 * load them first through loadConfigCenter. waitFor pumps the main looper with clock advances so
 * that delayed work in the app, such as a call placed after a delay, can run.
 */
package com.galrero.pbmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.home.singlevideo.PbSingleVideoActivity;
import com.galrero.stubserver.PbHttpServer;
import com.welbevo.app.SywgqhMobileApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Jobs 64–69: what an H5 page asks of the app through pbE when the vendor SDK or app behind it is
 * not there (account opening, OCR, video, share, hand-offs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class WebPageHandOffJobsTest {

    @BeforeClass
    public static void startServer() {
        // Set before the server starts, so that anything that reads java.vm.name during the run
        // sees Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        PbHttpServer.start();
    }

    @After
    public void backToNotStarted() {
        // Resets the shared status after each test, so a page opened in one test does not leave
        // the app marked as started for the next.
        com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_KILLED;
    }

    /**
     * Polls for up to 5 seconds, each time moving the main looper's clock forward by 100 ms so
     * that delayed posts become due. Like the other helpers, it does not fail on timeout; the
     * caller's assertion reports it.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // A final idle runs whatever was posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PbWebViewWithNativeTitleActivity page() {
        // These pages are reached after the start, which marks the app as started.
        com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_NORMAL;
        // The page path goes in the "url" extra, which the activity loads into its WebView.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PbWebViewWithNativeTitleActivity.class)
                .putExtra("url", "web1/modules/info/index.html");
        PbWebViewWithNativeTitleActivity a = Robolectric.buildActivity(PbWebViewWithNativeTitleActivity.class, open).setup().get();
        // The page calls pbE once it has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Confirms the requested page really loaded before a test calls the bridge.
        assertTrue(shadowOf(a.getPbWebView()).getLastLoadedUrl().endsWith("web1/modules/info/index.html"));
        return a;
    }

    /** The configuration centre's settings, as the start-up loads them. */
    private static void loadConfigCenter() throws InterruptedException {
        // The latch is counted down on success and on failure alike, so the await only shows that
        // the request ended within 10 seconds. The settings are then applied from whatever the
        // centre holds.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        com.galrero.pbkit.upgrade.PbConfigCenterUtils.getInstance(RuntimeEnvironment.getApplication()).requestConfigCenter(
                new com.galrero.pbkit.upgrade.PbConfigCenterUtils.OnConfigCenterUpdateCallback() {
                    public void onConfigUpdateSuccess() {
                        done.countDown();
                    }

                    public void onConfigUpdateFail() {
                        done.countDown();
                    }
                }, com.galrero.uimanager.data.PbGlobalData.getInstance().getJGID());
        assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
        com.galrero.uimanager.data.PbGlobalData.getInstance().initSettingsFromConfigCenter();
    }

    private static PbEngine pbE(PbWebViewBaseActivity a) {
        // Fetches the object the activity registered on its WebView under PbEngine.JS_NAME, so
        // tests call the same methods the page's script would.
        return (PbEngine) shadowOf(a.getPbWebView()).getJavascriptInterface(PbEngine.JS_NAME);
    }

    @Test
    public void job64_stockAccountWithoutTheAppOffersTheDownload() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        // With no app installed for this request, a dialog must show and no activity may start.
        pbE(a).SYS().sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_ZQ_Open_Account");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void job64_futuresAccountOpensTheCfmmcForm() throws Exception {
        // The permissions are granted up front, before the page asks for the form.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PbWebViewWithNativeTitleActivity a = page();
        loadConfigCenter();
        // The message is a query string; the form below must carry the phoneNum value as its
        // "mobile" extra.
        pbE(a).SYS().sendMessageToNative("Pbkey_H5_Custom_Open_Account", "yyb=0301&qdh=H5&phoneNum=13912345678");
        // The form may be started from the activity or from the application context, so both are
        // checked and the intent is taken from whichever has it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(a).peekNextStartedActivity() != null);
        Intent form = shadowOf(a).peekNextStartedActivity() != null ? shadowOf(a).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.cfmmc.app.cfmmckh.activity.CfmmcMainActivity", form.getComponent().getClassName());
        assertEquals("0101", form.getStringExtra("brokerId"));
        assertTrue(form.getStringExtra("cfmmcUrl").endsWith("?brokerId=0101"));
        assertEquals("13912345678", form.getStringExtra("mobile"));
    }

    @Test
    public void job64_homeMenuOpensThePageWhoseLinkOpensTheCfmmcForm() throws Exception {
        loadConfigCenter();
        // The home fragment is hosted in a plain FragmentActivity and committed at once, so its
        // view exists before the menus are searched.
        androidx.fragment.app.FragmentActivity host = Robolectric.setupActivity(androidx.fragment.app.FragmentActivity.class);
        com.welbevo.app.fragment.SywgqhHomeFragment home = new com.welbevo.app.fragment.SywgqhHomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        android.view.ViewGroup menus = home.getView().findViewById(com.welbevo.app.R.id.view_pager);
        // Waits until the first pager page has at least five menu items, because the fifth, at
        // index 4, is the one under test.
        waitFor(() -> menus.getChildCount() > 0 && ((android.view.ViewGroup) menus.getChildAt(0)).getChildCount() > 4);
        android.view.View open = ((android.view.ViewGroup) menus.getChildAt(0)).getChildAt(4);
        // The label 开户 confirms that the expected menu item is at that position.
        assertEquals("开户", ((TextView) open.findViewById(com.welbevo.app.R.id.text)).getText().toString());
        open.performClick();
        // Set after the click and before the web activity is built from the intent the host
        // started, as page() does.
        com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_NORMAL;
        PbWebViewWithNativeTitleActivity a = Robolectric.buildActivity(PbWebViewWithNativeTitleActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String page = shadowOf(a.getPbWebView()).getLastLoadedUrl();
        String link = "pobo:pageId=800006";
        // Reads the loaded page file from disk by the path of its URL and checks that the file
        // contains an anchor with the link and the label. The URL is the assertion's message.
        assertTrue(page, new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(android.net.Uri.parse(page).getPath())),
                java.nio.charset.StandardCharsets.UTF_8).contains("<a href=\"" + link + "\">开户</a>"));
        // Hands the link to the WebView client as a tapped link would reach it; the page must then
        // start the form with brokerId 0101.
        shadowOf(a.getPbWebView()).getWebViewClient().shouldOverrideUrlLoading(a.getPbWebView(), link);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("0101", shadowOf(a).getNextStartedActivity().getStringExtra("brokerId"));
    }

    @Test
    public void job65_bankCardIsReadFromItsPhotoAndIdAuthOpensTheCheck() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        loadConfigCenter();
        // The ZTOCR call must return "0" before the bank-card flow is started.
        assertEquals("0", pbE(a).SYS().startInvocationNativeFunction("{\"type\":\"ZTOCR\"}"));
        pbE(a).SYS().startBankAuth();
        shadowOf(Looper.getMainLooper()).idle();
        // startBankAuth must start the camera screen. That screen is built from its intent, and
        // its result is returned to the page's activity as if the user had taken the photo.
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(com.priderex.ocr.ui.camera.CameraActivity.class.getName(), camera.getComponent().getClassName());
        Activity shot = Robolectric.buildActivity(com.priderex.ocr.ui.camera.CameraActivity.class, camera).setup().get();
        shadowOf(a).receiveResult(camera, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        // The card data reaches the page as evaluated script, so the wait looks for "cardno" in
        // the last script run.
        waitFor(() -> String.valueOf(shadowOf(a.getPbWebView()).getLastEvaluatedJavascript()).contains("cardno"));
        String back = shadowOf(a.getPbWebView()).getLastEvaluatedJavascript();
        // The camera saw the first card of the server's data; the server read it from the photo.
        assertTrue(back, back.contains("6222020200112233445") && back.contains("工商银行"));

        pbE(a).SYS().startIdAuth();
        shadowOf(Looper.getMainLooper()).idle();
        // startIdAuth must open the id check screen at once, with no waiting.
        assertEquals(cn.priderex.authsdk.BeginAuthenticationActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Tianwei: the app's id is checked, then the liveness frames go back to the page.
        pbE(a).SYS().startInvocationNativeFunction("{\"type\":\"TWOCR\"}");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent liveness = shadowOf(a).getNextStartedActivity();
        // As with the camera, the liveness screen is built from the started intent and its result
        // is handed back through receiveResult.
        Activity check = Robolectric.buildActivity(com.pobo.xingzhenglib.liveness.motion.MotionLivingActivity.class, liveness).setup().get();
        shadowOf(a).receiveResult(liveness, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        // The page must then receive a script containing 303001 and the image array.
        waitFor(() -> String.valueOf(shadowOf(a.getPbWebView()).getLastEvaluatedJavascript()).contains("303001"));
        assertTrue(shadowOf(a.getPbWebView()).getLastEvaluatedJavascript().contains("imageStringArray"));
    }

    @Test
    public void job65_readCardOutlivesARotationOfTheIdCheck() {
        org.robolectric.android.controller.ActivityController<cn.priderex.authsdk.BeginAuthenticationActivity> c =
                Robolectric.buildActivity(cn.priderex.authsdk.BeginAuthenticationActivity.class).setup();
        // The card details are shown first, then the activity is recreated, as it is on rotation.
        c.get().showIDCardInfo("张三", "110101199003077777", "20150101-20350101");
        shadowOf(Looper.getMainLooper()).idle();
        c.recreate();
        java.util.ArrayList<android.view.View> next = new java.util.ArrayList<>();
        // Searches the recreated instance's views for the 下一步 button; the card number shown before
        // recreation must still be in the result intent it sets.
        c.get().getWindow().getDecorView().findViewsWithText(next, "下一步", android.view.View.FIND_VIEWS_WITH_TEXT);
        next.get(0).performClick();
        assertEquals("110101199003077777", shadowOf(c.get()).getResultIntent().getStringExtra("cardId"));
    }

    @Test
    public void job66_videoSignInQueuesAndTheAgentsCallOpensTheVideoScreen() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        // A wrong password must return the video SDK's password error code and start no screen.
        assertEquals(com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ANCTPSWD_ERR.value(),
                login(a, "{\"account\":\"pbvideo\",\"pwd\":\"wrong\",\"server\":\"video.local\"}"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // The correct login also names the queue "0101" through yyb, which the agent answering
        // below belongs to.
        assertEquals(0, login(a, "{\"account\":\"pbvideo\",\"pwd\":\"pb123456\",\"server\":\"video.local\",\"yyb\":\"0101\"}"));
        // The agent of the company's 0101 queue calls after a second.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The video screen is started from the application context, not the page's activity, so
        // that is where the intent is read.
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.galrero.pbmobile.cloudroom.PbVideoActivity", video.getComponent().getClassName());
        assertEquals("agent_1", com.galrero.uimanager.data.cloudroom.PbVideoSDKHelper.getInstance().getPeerUserId());
        // The peer must be agent_1 and the meeting id positive before the screen is built.
        assertTrue(video.getIntExtra("meetID", 0) > 0);
        Activity call = Robolectric.buildActivity(com.galrero.pbmobile.cloudroom.PbVideoActivity.class, video).setup().get();
        // The prompt shows the call duration once the call is running; the pattern requires
        // two-digit minutes and seconds, such as 00:05.
        waitFor(() -> ((TextView) call.findViewById(com.galrero.pbmobile.R.id.tv_prompt)).getText().toString().contains("时长"));
        String prompt = ((TextView) call.findViewById(com.galrero.pbmobile.R.id.tv_prompt)).getText().toString();
        assertTrue(prompt, prompt.matches("agent_1 和我进行视频通话，时长 \\d\\d:\\d\\d"));
        // Once the meeting server lets the user in, no 正在进入… dialog stays over the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No progress dialog may still be showing once the meeting has been entered.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
    }

    /** Signs in as the page does, on the WebView's own thread, and returns the bridge's answer. */
    private static int login(PbWebViewWithNativeTitleActivity a, String account) throws InterruptedException {
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        // The bridge call blocks, so it runs on a separate thread while this thread keeps pumping
        // the main looper in waitFor. Otherwise work the call depends on could never run.
        Thread js = new Thread(() -> result.set(pbE(a).SYS().CloudroomLogin(account)));
        js.start();
        // Integer.MIN_VALUE marks "no answer yet"; if the call has not answered within 5 seconds,
        // that value is returned and the caller's assertEquals fails.
        waitFor(() -> result.get() != Integer.MIN_VALUE);
        // The join is capped at one second, so a call that never returns cannot hold up the test
        // for long.
        js.join(1000);
        return result.get();
    }

    @Test
    public void job67_singleVideoOpensTheRecorder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PbWebViewWithNativeTitleActivity a = page();
        // The maxTime is given as the string "15", and the started intent must carry it as the
        // long 15.
        pbE(a).SYS().startSingleVideo("{\"url\":\"http://127.0.0.1/upload\",\"desc\":\"请朗读\",\"maxTime\":\"15\"}");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(PbSingleVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("请朗读", video.getStringExtra("desc"));
        assertEquals(15L, video.getLongExtra("maxTime", 0));
    }

    @Test
    public void job67_recordedVideoUploadsAndReturnsItsFileCode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_NORMAL;
        // start() is called again here for the base address it returns, and the upload goes to
        // that server's video upload path.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PbSingleVideoActivity.class)
                .putExtra("url", PbHttpServer.start() + "/video/upload").putExtra("desc", "请朗读").putExtra("maxTime", 15L);
        PbSingleVideoActivity a = Robolectric.buildActivity(PbSingleVideoActivity.class, open).setup().get();
        // No camera records here: the recorder's file is put where it leaves it, and the screen set as a finished
        // recording leaves it (ready to upload).
        java.io.File video = java.io.File.createTempFile("single", ".mp4");
        java.nio.file.Files.write(video.toPath(), "recorded video frames".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Sets the private media path and the recorded flag by reflection, then calls the private
        // setState with 3.
        for (Object[] f : new Object[][]{{"mMediaPath", video.getAbsolutePath()}, {"hasRecordedVideo", true}}) {
            java.lang.reflect.Field field = PbSingleVideoActivity.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(a, f[1]);
        }
        java.lang.reflect.Method ready = PbSingleVideoActivity.class.getDeclaredMethod("setState", int.class);
        ready.setAccessible(true);
        ready.invoke(a, 3);
        a.findViewById(com.galrero.pbmobile.R.id.btn_video_upload).performClick();
        // The toast 视频上传成功 signals a finished upload; only then is the success button pressed.
        waitFor(() -> "视频上传成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        a.findViewById(com.galrero.pbmobile.R.id.btn_upload_video_success).performClick();

        // The screen must finish with RESULT_OK and a non-empty fileCode from the server.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getStringExtra("fileCode").length() > 0);
    }

    @Test
    public void job68_shareWaysFollowTheConfiguredApps() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        // The answer comes back as a loaded javascript: URL, not as evaluated script, so the wait
        // checks the last loaded URL for 105002.
        pbE(a).SYS().supportShareWayFunction();
        waitFor(() -> String.valueOf(shadowOf(a.getPbWebView()).getLastLoadedUrl()).contains("105002"));
        String back = shadowOf(a.getPbWebView()).getLastLoadedUrl();
        // WeChat friends, moments and QQ: the configuration centre names both app ids.
        assertTrue(back, back.startsWith("javascript:callback(") && back.contains("\"shareWays\":\"[0,1,2]\""));
    }

    private static void install(String pkg) {
        // Only the package name is set; adding it to Robolectric's package manager makes lookups
        // for that package find it.
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void job68_qqShareIsHandedToTheInstalledQQ() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        loadConfigCenter();
        install("com.tencent.mobileqq");
        // With shareWay "0" and the package installed, the share must be handed to that package,
        // with shareUrl as the targetUrl query parameter.
        pbE(a).SYS().callShareFunction("{\"shareWay\":\"0\",\"shareType\":\"2\",\"shareTitle\":\"IF周报\",\"shareUrl\":\"http://127.0.0.1/share/if\"}");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", share.getPackage());
        assertEquals("http://127.0.0.1/share/if", share.getData().getQueryParameter("targetUrl"));
    }

    @Test
    public void job68_shareToAnAppWithNoConfiguredIdDoesNothing() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        // A company whose configuration names no QQ app id.
        com.galrero.uimanager.data.PbGlobalData g = com.galrero.uimanager.data.PbGlobalData.getInstance();
        // The current configuration is saved so the finally block can put it back for later tests.
        net.minidev.json.JSONObject config = g.getConfigCenterJson();
        // Clears the private qqAppId by reflection and installs an empty configuration, so no app
        // id can be found for this share.
        java.lang.reflect.Field qq = g.getClass().getDeclaredField("qqAppId");
        qq.setAccessible(true);
        qq.set(g, null);
        g.setConfigCenterMsg(new net.minidev.json.JSONObject());
        try {
            pbE(a).SYS().callShareFunction("{\"shareWay\":\"0\",\"shareType\":\"2\",\"shareTitle\":\"IF周报\",\"shareUrl\":\"http://127.0.0.1/share/if\"}");
            shadowOf(Looper.getMainLooper()).idle();
            // No activity may start when no app id is found.
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // Only the configuration message is put back here.
            g.setConfigCenterMsg(config);
        }
    }

    @Test
    public void job69_pictureWithoutItsDataPrefixIsReportedAsNotSaved() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        // The page hands over the picture's base64 alone, without "data:image/png;base64,".
        pbE(a).SYS().startInvocationNativeFunction("{\"type\":\"PbAlbum\",\"photoType\":1,\"imageString\":\"iVBORw0KGgo=\"}");
        // The toast 保存失败 is what reports that the picture was not saved.
        waitFor(() -> "保存失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("保存失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job69_miniProgramReachesWeChatOnceItsAppIdIsRegistered() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        loadConfigCenter();
        install("com.tencent.mm");
        // WeChat login registers the app id; the mini-program's own API object never does.
        pbE(a).SYS().startInvocationNativeFunction("{\"type\":\"PbThirdLogin\"}");
        // The login call must have already started an intent for the installed package; no looper
        // idle is needed before reading it.
        assertEquals("com.tencent.mm", shadowOf(a).getNextStartedActivity().getPackage());
        pbE(a).SYS().startInvocationNativeFunction("{\"type\":\"PbWeiChatMiniProgram\",\"id\":\"gh_69\",\"path\":\"pages/index\"}");
        Intent launch = shadowOf(a).getNextStartedActivity();
        // The mini-program launch carries its id in the _launch_wxminiprogram_username extra.
        assertEquals("gh_69", launch.getStringExtra("_launch_wxminiprogram_username"));
    }

    @Test
    public void job69_openingAnAppThatIsNotInstalledFails() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        // openOtherApp returns false for a package that is not installed and starts nothing.
        assertEquals(false, pbE(a).SYS().openOtherApp("com.example.notinstalled"));
        assertNull(shadowOf(a).getNextStartedActivity());

        install("com.tencent.mm");
        // After the package is installed, the pay request must start an intent for it that carries
        // the prepayid in the _wxapi_payreq_prepayid extra.
        pbE(a).SYS().buyWithWechatPay("{\"appid\":\"wx01\",\"partnerid\":\"1900\",\"prepayid\":\"wx69\",\"sign\":\"s\"}");
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm", pay.getPackage());
        assertEquals("wx69", pay.getStringExtra("_wxapi_payreq_prepayid"));
    }
}
