package com.galrero.pbmobile.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.login.PbTradeLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What a user does on the trade screens: types on the app's own security keyboard, taps, waits for the server. */
public final class PbTradeSteps {

    private PbTradeSteps() {
    }

    /** The user has been through the start screens. */
    public static void appStarted() {
        PbMobileApplication.APP_STATUS = PbMobileApplication.APP_STATUS_NORMAL;
    }

    /** Logs every account out, as the account switch page does, so the next test starts logged out. */
    public static void logoutAll() throws InterruptedException {
        com.galrero.uimanager.data.PbJYDataManager.getInstance().logoutAllAccount(0, 0);
        idle(200);
        com.galrero.uimanager.data.PbJYDataManager.getInstance().clearTradeConnectData();
    }

    /** Runs the main looper while the trade server's worker threads answer. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The visible texts of a view tree, joined by '|'. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The rows a list's adapter makes, as their texts. */
    public static java.util.List<String> rows(android.widget.ListView list) {
        java.util.List<String> r = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            r.add(allTexts(list.getAdapter().getView(i, null, list)));
        }
        return r;
    }

    private static String allTexts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(allTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The texts of the dialog shown last. */
    public static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    public static boolean click(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps a field that opens the security keyboard and types the text on its keys. */
    public static void typeSecure(EditText field, String text) {
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (char c : text.toCharArray()) {
            click(keyboard.getContentView(), String.valueOf(c));
        }
        click(keyboard.getContentView(), "完成");
    }

    /** Opens the trade login (type 8, futures), types the account and password and taps login. */
    public static PbTradeLoginActivity login(String account, String password) throws InterruptedException {
        return login("8", account, password);
    }

    public static PbTradeLoginActivity login(String loginType, String account, String password) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbTradeLoginActivity.class);
        intent.putExtra(PbTradeLoginActivity.KEY_LOGINTYPE, loginType);
        PbTradeLoginActivity a = Robolectric.buildActivity(PbTradeLoginActivity.class, intent).setup().get();
        idle(200);
        ((EditText) a.findViewById(R.id.edit_zhanghu)).setText(account);
        typeSecure(a.findViewById(R.id.edit_mima), password);
        a.findViewById(R.id.btn_trade_login).performClick();
        idle(1500);
        return a;
    }

    /** Logs in and opens the futures order page on a contract, as the login does when it finishes. */
    public static com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity openOrderPage(short market, String code)
            throws InterruptedException {
        login("80010001", "111111");
        Intent i = PbTradeJobsSupport.nextStartedActivity();
        i.putExtra("MarketID", market);
        i.putExtra("ContractID", code);
        return start(com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity.class, i);
    }

    public static <T extends Activity> T start(Class<T> c, Intent intent) throws InterruptedException {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle(800);
        return a;
    }
}
