package com.galrero.pbmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
        System.setProperty("java.vm.name", "Dalvik");
        PbHttpServer.start();
    }

    @After
    public void backToNotStarted() {
        com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_KILLED;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PbWebViewWithNativeTitleActivity page() {
        // These pages are reached after the start, which marks the app as started.
        com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_NORMAL;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PbWebViewWithNativeTitleActivity.class)
                .putExtra("url", "web1/modules/info/index.html");
        PbWebViewWithNativeTitleActivity a = Robolectric.buildActivity(PbWebViewWithNativeTitleActivity.class, open).setup().get();
        // The page calls pbE once it has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(a.getPbWebView()).getLastLoadedUrl().endsWith("web1/modules/info/index.html"));
        return a;
    }

    private static PbEngine pbE(PbWebViewBaseActivity a) {
        return (PbEngine) shadowOf(a.getPbWebView()).getJavascriptInterface(PbEngine.JS_NAME);
    }

    @Test
    public void job64_stockAccountWithoutTheAppOffersTheDownload() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        pbE(a).SYS().sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_ZQ_Open_Account");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void job65_idCardOcrIsNotStartedWithoutTheVendor() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        assertEquals("0", pbE(a).SYS().startInvocationNativeFunction("{\"type\":\"ZTOCR\"}"));
        pbE(a).SYS().startIdAuth();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void job66_videoSignInReportsNoServer() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        // The page calls the bridge on the WebView's own thread, not on the main thread.
        Thread js = new Thread(() -> result.set(pbE(a).SYS().CloudroomLogin("{\"account\":\"demo\"}")));
        js.start();
        waitFor(() -> result.get() != Integer.MIN_VALUE);
        js.join(1000);
        assertEquals(com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOSERVER_RSP.value(), result.get());
    }

    @Test
    public void job67_singleVideoOpensTheRecorder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PbWebViewWithNativeTitleActivity a = page();
        pbE(a).SYS().startSingleVideo("{\"url\":\"http://127.0.0.1/upload\",\"desc\":\"请朗读\",\"maxTime\":\"15\"}");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(PbSingleVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("请朗读", video.getStringExtra("desc"));
        assertEquals(15L, video.getLongExtra("maxTime", 0));
    }

    @Test
    public void job65_bankCardPhotoIsReadByTheOcrServer() throws Exception {
        byte[] photo = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/cards/bankcard.png"));
        cn.priderex.authsdk.PriderexAuthSDK sdk = cn.priderex.authsdk.PriderexAuthSDK.getInstance();
        sdk.setContext(RuntimeEnvironment.getApplication());
        cn.priderex.authsdk.http.bean.BankCardOCRInfo[] read = new cn.priderex.authsdk.http.bean.BankCardOCRInfo[1];
        sdk.recognizeBankCard(photo, (info, code, message) -> read[0] = info);
        waitFor(() -> read[0] != null);
        assertNotNull(read[0]);
        assertEquals("中国银行", read[0].getBankName());
        assertEquals("6217000077778888", read[0].getCardNo());
    }

    @Test
    public void job67_recordedVideoUploadsAndReturnsItsFileCode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_NORMAL;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PbSingleVideoActivity.class)
                .putExtra("url", PbHttpServer.start() + "/video/upload").putExtra("desc", "请朗读").putExtra("maxTime", 15L);
        PbSingleVideoActivity a = Robolectric.buildActivity(PbSingleVideoActivity.class, open).setup().get();
        // No camera records here: the recorder's file is put where it leaves it, and the screen set as a finished
        // recording leaves it (ready to upload).
        java.io.File video = java.io.File.createTempFile("single", ".mp4");
        java.nio.file.Files.write(video.toPath(), "recorded video frames".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        for (Object[] f : new Object[][]{{"mMediaPath", video.getAbsolutePath()}, {"hasRecordedVideo", true}}) {
            java.lang.reflect.Field field = PbSingleVideoActivity.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(a, f[1]);
        }
        java.lang.reflect.Method ready = PbSingleVideoActivity.class.getDeclaredMethod("setState", int.class);
        ready.setAccessible(true);
        ready.invoke(a, 3);
        a.findViewById(com.galrero.pbmobile.R.id.btn_video_upload).performClick();
        waitFor(() -> "视频上传成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        a.findViewById(com.galrero.pbmobile.R.id.btn_upload_video_success).performClick();

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getStringExtra("fileCode").length() > 0);
    }

    @Test
    public void job68_shareWaysFollowTheConfiguredApps() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        pbE(a).SYS().supportShareWayFunction();
        waitFor(() -> String.valueOf(shadowOf(a.getPbWebView()).getLastLoadedUrl()).contains("105002"));
        String back = shadowOf(a.getPbWebView()).getLastLoadedUrl();
        // No WeChat or QQ app id is configured, so the page is offered no share way.
        assertTrue(back, back.startsWith("javascript:callback(") && back.contains("\"shareWays\":\"\""));
    }

    @Test
    public void job69_openingAnAppThatIsNotInstalledFails() throws Exception {
        PbWebViewWithNativeTitleActivity a = page();
        assertEquals(false, pbE(a).SYS().openOtherApp("com.example.notinstalled"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
