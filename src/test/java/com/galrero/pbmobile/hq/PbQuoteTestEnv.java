/*
 * Test helpers that bring the app to a logged-in quote state, then drive and read views under
 * Robolectric. loginQuotes runs prepareApp and starts the quote login. It then calls waitFor,
 * which drains the main looper between polls, until HQCheckActive(0) returns 0, and finally sets
 * the static tab lists on PbHQBaseFragment. find, click, texts and rows walk view trees
 * depth-first. texts ends each TextView's text with '|', rows adds one such line per adapter row,
 * and showsQuote matches those lines against prices formatted by PbQuoteServer.
 */
package com.galrero.pbmobile.hq;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.stubserver.PbQuoteServer;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * What the start screen does before the quote screens open: app data from the shipped config, then
 * the quote login, waited for until the quote module is active.
 */
public final class PbQuoteTestEnv {

    private PbQuoteTestEnv() {
    }

    /**
     * Polls the condition, running due main-looper tasks between 20 ms sleeps, until it holds or
     * ms pass; it does not say which, so callers assert afterwards. An interrupt ends the wait
     * early, and with () -> false it is a plain pause that still runs posted work.
     */
    public static void waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app data the start screen sets up before any login. */
    public static void prepareApp() {
        PbMobileApplication.APP_STATUS = PbMobileApplication.APP_STATUS_NORMAL;
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        PbGlobalData.getInstance().setAppComm();
        PbGlobalData.getInstance().initQhHqSetting();
        PbIndexManager.getInstance().initIndexFromFile(PbMobileApplication.getInstance());
        PbIndexManager.getInstance().readUserIndicatorsFromLocal(PbMobileApplication.getInstance());
    }

    public static void loginQuotes() {
        prepareApp();
        PbHQConnectManager.getInstance().hqLogin(true);
        // The login finishes on its own, so this wait is what leaves the quote module active;
        // after 20 s it gives up without failing.
        waitFor(() -> PbHQController.getInstance().HQCheckActive(0) == 0, 20000);
        // Both lists hold seven entries and pair up by position, so a change to one needs the same
        // change to the other.
        PbHQBaseFragment.sHQIds = new ArrayList<>(Arrays.asList(15, 10, 11, 12, 13, 14, 18));
        PbHQBaseFragment.sHQitems = new ArrayList<>(Arrays.asList("我的行情", "股票", "期货", "期权", "现货", "贵金属", "外盘"));
    }

    /** Clicks the clickable view that holds the text, as a tap on it does. */
    public static boolean click(View root, String text) {
        View v = find(root, text);
        // Climbs from the matched text to the nearest clickable ancestor, as rows and buttons
        // often take the click on a parent; false means no match or nothing clickable on the path.
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            return false;
        }
        v.performClick();
        waitFor(() -> false, 300);
        return true;
    }

    public static View find(View v, String text) {
        // Only shown views match and the first hit in child order wins, so a hidden copy of the
        // text is skipped.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts under a view followed by every list row's texts, a row a line. */
    public static String rows(View root) {
        StringBuilder sb = new StringBuilder(texts(root)).append('\n');
        collectRows(root, sb);
        return sb.toString();
    }

    private static void collectRows(View v, StringBuilder sb) {
        // Rows come from the adapter, not from laid-out children, so off-screen rows are included
        // and the list's own children are not walked.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != null) {
                    sb.append(texts(row)).append('\n');
                }
            }
        } else if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView list = (RecyclerView) v;
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // A fresh holder per position, of that position's view type, renders every item
                // whatever the RecyclerView has attached.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                sb.append(texts(holder.itemView)).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectRows(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** A row names the contract and shows its last price and change as the quote server computes them. */
    public static boolean showsQuote(String rows, int market, String code, String name) {
        PbQuoteServer.Contract c = PbQuoteServer.getInstance().find(market, code);
        for (String line : rows.split("\n")) {
            // The '|' prefix lets the last price match as a whole field, e.g. '|3500|'; the change
            // is matched by absolute value before a '|', so any sign ahead of it in the cell is
            // ignored.
            String row = "|" + line;
            if (row.contains(name)
                    && row.contains("|" + PbQuoteServer.formatPrice(c, c.last) + "|")
                    && row.contains(PbQuoteServer.formatPrice(c, Math.abs(c.change())) + "|")) {
                return true;
            }
        }
        return false;
    }

    /** The visible texts under a view, in layout order. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
