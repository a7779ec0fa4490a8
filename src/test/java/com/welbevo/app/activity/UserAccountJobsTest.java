/*
 * Robolectric tests for the user account flows (password and SMS login, registration, password
 * reset and change, feedback, the me page, cloud certification) against the stub HTTP server. The
 * screens are driven by filling their fields and clicking their buttons. The test then polls the
 * main looper until the server has stored something or the app has shown a toast or saved token
 * data. The stub server, the global data singleton and the toast shadow are shared across tests.
 * Tests therefore clear the token before logging in, and wait for a new SMS code rather than any
 * code.
 */
package com.welbevo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galrero.stubserver.PbHttpServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.welbevo.app.R;
import com.welbevo.app.SywgqhMobileApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Jobs 7–12: the white-label user account against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class UserAccountJobsTest {
    /**
     * The account the stub server accepts. Logging in with it gives cloud user id "10001".
     */
    private static final String MOBILE = "13800138000";
    private static final String PASSWORD = "abc12345";

    @BeforeClass
    public static void startServer() {
        // The VM name must be set before the server starts and before any Retrofit client is
        // created, or callbacks would not come on the main thread.
        asOnDevice();
        PbHttpServer.start();
    }

    /**
     * On a device Retrofit sees the Dalvik VM and delivers callbacks on the main thread; the
     * screens rely on that (they toast from the callbacks).
     */
    static void asOnDevice() {
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and sleeping 20 ms so that network
     * threads can finish. It does not fail on timeout; the caller's next assertion does. The last
     * idle runs whatever the completed request posted after the condition became true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills in the old login screen and ticks the agreement box, without which the screen would
     * not send the login. It then clicks login and returns at once, without waiting for the reply.
     */
    private static OldLoginActivity typeLogin(String mobile, String pwd) {
        OldLoginActivity a = Robolectric.setupActivity(OldLoginActivity.class);
        ((EditText) a.findViewById(R.id.idname)).setText(mobile);
        ((EditText) a.findViewById(R.id.idpwd)).setText(pwd);
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
        a.findViewById(R.id.btn).performClick();
        return a;
    }

    @Test
    public void job7_passwordLoginStoresCloudToken() throws Exception {
        // Clearing the token first means the wait below only passes after this login, not one from
        // an earlier test.
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        typeLogin(MOBILE, PASSWORD);
        waitFor(() -> "10001".equals(PbGlobalData.getInstance().getCloudCertifyUserId()));
        assertEquals("10001", PbGlobalData.getInstance().getCloudCertifyUserId());
        // The cloud token is checked only by its length of 32 characters, not its contents.
        assertEquals(32, PbGlobalData.getInstance().getCloudCertifyToken().length());
        assertEquals(MOBILE, PbGlobalData.getInstance().getLoginName());
    }

    @Test
    public void job7_wrongPasswordIsRefused() throws Exception {
        typeLogin(MOBILE, "wrong1234");
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    /** The key the stand-in files a picture code under: the deviceId the app sends. */
    private static String pictureCode() throws InterruptedException {
        String id = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // With no ANDROID_ID, the app sends no device id, and the stub files the code under the
        // client address instead.
        String key = id == null || id.isEmpty() ? "ip-127.0.0.1" : id;
        // The screen asks for a picture code when it opens, so the test waits until the server has
        // issued one under that key.
        waitFor(() -> PbHttpServer.pictureCode(key) != null);
        return PbHttpServer.pictureCode(key);
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void job8_registerWithPictureAndSmsCodes() throws Exception {
        // A mobile number other than MOBILE, so registering does not touch the account the other
        // tests log in with.
        String mobile = "13900000008";
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        type(a, R.id.phone, mobile);
        type(a, R.id.tp_code, pictureCode());
        a.findViewById(R.id.code_btn).performClick();
        waitFor(() -> PbHttpServer.lastSmsCode(mobile) != null);
        type(a, R.id.code, PbHttpServer.lastSmsCode(mobile));
        type(a, R.id.pwd, "pass1234");
        type(a, R.id.cpwd, "pass1234");
        ((CheckBox) a.findViewById(R.id.cb_agree_xieyi)).setChecked(true);
        a.findViewById(R.id.btn).performClick();
        waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the new number and password confirms that the server stored the
        // registration.
        typeLogin(mobile, "pass1234");
        waitFor(() -> mobile.equals(PbGlobalData.getInstance().getLoginName()));
        assertEquals(mobile, PbGlobalData.getInstance().getLoginName());
    }

    /** The device's geocoder for a place it knows only the province of. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class ProvinceOnlyGeocoder {
        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address place = new android.location.Address(java.util.Locale.CHINA);
            place.setAdminArea("北京市");
            return java.util.Collections.singletonList(place);
        }
    }

    @Test
    @Config(shadows = ProvinceOnlyGeocoder.class)
    public void job8_registerScreenOpensWhereTheGeocoderNamesNoCity() {
        // Permissions are granted and a network location is simulated so that the register
        // screen's location lookup reaches the shadow geocoder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        org.robolectric.shadows.ShadowLocationManager location = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class));
        location.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        location.simulateLocation(here);
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        // The test passes as long as the screen opens and shows its phone field with an address
        // that lacks a city.
        assertTrue(a.findViewById(R.id.phone).isShown());
    }

    @Test
    public void job9_resetForgottenPassword() throws Exception {
        ForgetPwdActivity a = Robolectric.setupActivity(ForgetPwdActivity.class);
        type(a, R.id.phone, MOBILE);
        type(a, R.id.tp_code, pictureCode());
        // The server keeps the last code for each number across tests, so the wait below needs a
        // code that differs from this one.
        String before = PbHttpServer.lastSmsCode(MOBILE);
        a.findViewById(R.id.code_btn).performClick();
        waitFor(() -> PbHttpServer.lastSmsCode(MOBILE) != null && !PbHttpServer.lastSmsCode(MOBILE).equals(before));
        type(a, R.id.code, PbHttpServer.lastSmsCode(MOBILE));
        a.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ForgetPwdNextActivity.class.getName(), next.getComponent().getClassName());

        // Building the next screen from the started intent hands it the extras the first screen
        // put there.
        ForgetPwdNextActivity b = Robolectric.buildActivity(ForgetPwdNextActivity.class, next).setup().get();
        // The password is reset to PASSWORD so that the other tests can still log in.
        type(b, R.id.pwd, PASSWORD);
        type(b, R.id.cpwd, PASSWORD);
        b.findViewById(R.id.btn).performClick();
        waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job10_changePasswordWhenLoggedIn() throws Exception {
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        typeLogin(MOBILE, PASSWORD);
        waitFor(() -> "10001".equals(PbGlobalData.getInstance().getCloudCertifyUserId()));

        ChangePwdActivity a = Robolectric.setupActivity(ChangePwdActivity.class);
        type(a, R.id.tp_code, pictureCode());
        String before = PbHttpServer.lastSmsCode(MOBILE);
        a.findViewById(R.id.code_btn).performClick();
        waitFor(() -> PbHttpServer.lastSmsCode(MOBILE) != null && !PbHttpServer.lastSmsCode(MOBILE).equals(before));
        type(a, R.id.code, PbHttpServer.lastSmsCode(MOBILE));
        // Old and new passwords are the same, so the account's password stays PASSWORD for the
        // other tests.
        type(a, R.id.y_pwd, PASSWORD);
        type(a, R.id.pwd, PASSWORD);
        type(a, R.id.c_pwd, PASSWORD);
        a.findViewById(R.id.btn).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job12_feedbackIsStored() throws Exception {
        FeedbackActivity a = Robolectric.setupActivity(FeedbackActivity.class);
        // nanoTime makes the text unique, so the wait matches this submission and not one stored
        // by an earlier run.
        String content = "K线页面希望增加画线 " + System.nanoTime();
        type(a, R.id.content, content);
        type(a, R.id.contacts, "qq 12345");
        a.findViewById(R.id.btn_next).performClick();
        waitFor(() -> PbHttpServer.feedbacks().stream().anyMatch(f -> content.equals(f.get("content"))));
        List<Map<String, String>> all = PbHttpServer.feedbacks();
        // Takes the most recent stored feedback to be this one, whose field names are content and
        // contact.
        Map<String, String> last = all.get(all.size() - 1);
        assertEquals(content, last.get("content"));
        assertEquals("qq 12345", last.get("contact"));
        waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job11_meTabShowsUserThenLogoutClearsIt() throws Exception {
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        typeLogin(MOBILE, PASSWORD);
        waitFor(() -> "10001".equals(PbGlobalData.getInstance().getCloudCertifyUserId()));

        androidx.fragment.app.FragmentActivity host = Robolectric.setupActivity(androidx.fragment.app.FragmentActivity.class);
        com.welbevo.app.fragment.SywgqhUserFragment me = new com.welbevo.app.fragment.SywgqhUserFragment();
        // commitNow attaches the fragment synchronously, so its view exists when the wait starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        // The user name fills in after login data is loaded, so the test waits for the name view
        // to show MOBILE.
        waitFor(() -> MOBILE.contentEquals(((android.widget.TextView) me.getView().findViewById(R.id.name)).getText()));
        assertEquals(android.view.View.VISIBLE, me.getView().findViewById(R.id.top1).getVisibility());
        assertEquals(MOBILE, ((android.widget.TextView) me.getView().findViewById(R.id.name)).getText().toString());

        me.getView().findViewById(R.id.top1).performClick();
        Intent info = shadowOf(host).getNextStartedActivity();
        PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class, info).setup().get();
        p.findViewById(R.id.btn).performClick();
        // Logging out empties the cloud token, and the screen's result code is 2.
        assertEquals("", PbGlobalData.getInstance().getCloudCertifyToken());
        assertEquals(2, shadowOf(p).getResultCode());
    }

    /**
     * Finds a TextView whose text equals the title, then climbs its parents to the enclosing
     * PbMenuItemText, which is the clickable entry. Returns null if no view has that text.
     */
    private static android.view.View menuItem(android.view.View view, String title) {
        if (view instanceof android.widget.TextView && title.contentEquals(((android.widget.TextView) view).getText())) {
            android.view.View item = view;
            while (!(item instanceof com.galrero.pbmobile.customui.menu.PbMenuItemText)) {
                item = (android.view.View) item.getParent();
            }
            return item;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = menuItem(((android.view.ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void job11_generalMePageListsItsConfiguredEntries() throws Exception {
        androidx.fragment.app.FragmentActivity host = Robolectric.setupActivity(androidx.fragment.app.FragmentActivity.class);
        com.galrero.pbmobile.settings.PbNewUserFragment me = new com.galrero.pbmobile.settings.PbNewUserFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        // Idling lets the fragment finish building its configured menu before the menu is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(menuItem(me.getView(), "交易设置"));
        assertNotNull(menuItem(me.getView(), "日志上传"));
        menuItem(me.getView(), "系统设置").performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(com.galrero.pbmobile.settings.PbSystemSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Puts a handler on the register manager that records arg1 of the message with what 200, then
     * starts cloud certification. Integer.MIN_VALUE marks that no reply has come yet, and that
     * value is returned if none arrives within the wait.
     */
    private static int certify() throws InterruptedException {
        final int[] result = {Integer.MIN_VALUE};
        com.galrero.pbmobile.register.PbRegisterManager.getInstance().setUIHandler(new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 200) {
                    result[0] = msg.arg1;
                }
            }
        });
        com.galrero.pbmobile.register.PbRegisterManager.getInstance().doCloudCertify();
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        return result[0];
    }

    @Test
    public void job6_cloudCertifyAsksForSignInThenAcceptsTheStoredToken() throws Exception {
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        int first = certify();
        // Without a stored token, the only results accepted are -2 and -3.
        assertTrue("certify page or visitor login, was " + first, first == -2 || first == -3);

        typeLogin(MOBILE, PASSWORD);
        waitFor(() -> "10001".equals(PbGlobalData.getInstance().getCloudCertifyUserId()));
        // After a password login stores the token, certification returns 1.
        assertEquals(1, certify());
    }

    @Test
    public void job7_smsCodeLoginStoresCloudToken() throws Exception {
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        MsgLoginActivity a = Robolectric.setupActivity(MsgLoginActivity.class);
        type(a, R.id.et_phone, MOBILE);
        String before = PbHttpServer.lastSmsCode(MOBILE);
        // Sending the code happens in the background, so the test waits until the server holds a
        // code for MOBILE that differs from the one recorded before.
        a.findViewById(R.id.tv_send_code).performClick();
        waitFor(() -> PbHttpServer.lastSmsCode(MOBILE) != null && !PbHttpServer.lastSmsCode(MOBILE).equals(before));
        type(a, R.id.et_sms_code, PbHttpServer.lastSmsCode(MOBILE));
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
        a.findViewById(R.id.tv_login).performClick();
        waitFor(() -> "10001".equals(PbGlobalData.getInstance().getCloudCertifyUserId()));
        assertEquals("10001", PbGlobalData.getInstance().getCloudCertifyUserId());
        assertEquals(MOBILE, PbGlobalData.getInstance().getLoginName());
    }

    @Test
    public void job7_withoutOneTapTheLoginPageOpensSmsLogin() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        // When no one-tap login is available, the login screen starts SMS login right away and
        // finishes itself.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MsgLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
