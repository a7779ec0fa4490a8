package com.galrero.pbmobile.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.uimanager.data.PbGlobalData;

import com.galrero.pbkit.PbKitMain;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** What the trade job tests share: the state the startup screen leaves, and a user's taps. */
public final class PbTradeJobsSupport {

    private static final int LOGIN_PAGE = 880778;

    private PbTradeJobsSupport() {
    }

    /** What the startup screen leaves behind once it has run. */
    public static void appStarted() {
        PbMobileApplication.APP_STATUS = PbMobileApplication.APP_STATUS_NORMAL;
        PbGlobalData.getInstance().setHQTitle("8", "期货", false);
        PbGlobalData.getInstance().setHQTitle("9", "外盘", false);
    }

    /**
     * Logs the account in on the trade module the way the login screen does and makes it the
     * current account; returns its connection id.
     */
    public static int login(String loginType, String account, String password) {
        PbModuleObject module = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
        PbTradeRequestService trade = (PbTradeRequestService) module.mModuleObj;
        byte[] err = new byte[4096];
        int cid = trade.WTUserLogin(LOGIN_PAGE, LOGIN_PAGE, loginType.getBytes(), "0".getBytes(), account.getBytes(),
                password.getBytes(), 0, "", err, 4096);
        idle();
        PbTradeData tradeData = new PbTradeData();
        tradeData.cid = cid;
        tradeData.mLoginType = loginType;
        tradeData.mTradeLoginFlag = true;
        PbUser user = new PbUser(loginType, "0", account, "", "");
        user.setCid(cid);
        PbJYDataManager.getInstance().addUserAndTradeData(user, tradeData, cid);
        PbJYDataManager.getInstance().setCurrentCid(cid);
        // The login screen starts the stay-online timer (ids of its page 802002).
        PbJYDataManager.getInstance().startTradeOnlineTimer(802002, 802002, 30);
        return cid;
    }

    /** Runs the main looper until check holds or about five seconds pass (replies may come from other threads). */
    public static boolean waitFor(java.util.function.BooleanSupplier check) {
        for (int i = 0; i < 100; i++) {
            // Frame callbacks (data-binding refreshes) need the clock to move.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (check.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** The next activity the program starts, waited for like a server reply (null when none starts). */
    public static Intent nextStartedActivity() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** The stand-in trade server's data for an account (stubs/data/market.json). */
    public static JSONObject accountData(String account) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/data/market.json")), StandardCharsets.UTF_8);
        for (Object o : (JSONArray) ((JSONObject) JSONValue.parse(text)).get("accounts")) {
            if (account.equals(((JSONObject) o).getAsString("account"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(account);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view under root whose text is text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the button of the dialog on top that reads text. */
    public static void tapDialogButton(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null) {
            throw new AssertionError("no dialog");
        }
        TextView b = findText(d.getWindow().getDecorView(), text);
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        b.performClick();
        idle();
    }
}
