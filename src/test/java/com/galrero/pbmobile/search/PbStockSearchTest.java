/*
 * Robolectric tests of the search screen after a quote login: typing a prefix filters the
 * fast-search list, and the futures tab lists the code table without repeats. The HTTP server
 * starts once per class, and quotes are logged in before each test through PbQuoteTestEnv.
 */
package com.galrero.pbmobile.search;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbQuoteTestEnv;
import com.galrero.stubserver.PbHttpServer;
import com.welbevo.app.SywgqhMobileApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/** Job 27: searching the quote code table by code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbStockSearchTest {

    @BeforeClass
    public static void startHttp() {
        PbHttpServer.start();
    }

    @Before
    public void login() {
        PbQuoteTestEnv.loginQuotes();
    }

    @Test
    public void job27_typingRbFindsRb2510() {
        PbStockSearchActivity activity = Robolectric.buildActivity(PbStockSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_public_head_middle)).setText("rb");
        final String[] shown = {""};
        // The lambda keeps the last rows it read, so a timed-out wait still shows the screen in
        // the failure message.
        PbQuoteTestEnv.waitFor(() -> (shown[0] = PbQuoteTestEnv.rows(activity.findViewById(R.id.fast_search_lv))).contains("rb2510"), 10000);
        assertTrue(shown[0], shown[0].contains("rb2510") && shown[0].contains("螺纹钢2510"));
        // m2509 being absent shows the list is filtered by the typed text, not just loaded.
        assertTrue(shown[0], !shown[0].contains("m2509"));
    }

    @Test
    public void job27_theFullFuturesListHoldsEveryIndexFuture() {
        PbStockSearchActivity activity = Robolectric.buildActivity(PbStockSearchActivity.class).setup().get();
        // The tab text is awaited first, as the screen may build its tabs after setup.
        PbQuoteTestEnv.waitFor(() -> PbQuoteTestEnv.find(activity.getWindow().getDecorView(), "期货") != null, 5000);
        assertTrue(PbQuoteTestEnv.click(activity.getWindow().getDecorView(), "期货"));
        final String[] shown = {""};
        PbQuoteTestEnv.waitFor(() -> (shown[0] = PbQuoteTestEnv.rows(activity.getWindow().getDecorView())).contains("IM2506"), 10000);
        for (String name : new String[]{"沪深300股指2506", "上证50股指2506", "中证500股指2506", "中证1000股指2506"}) {
            assertTrue(shown[0], shown[0].contains(name));
        }
        // The 夜盘 market repeats the 上期所 and 大商所 products; each contract is listed once.
        ListView list = activity.findViewById(R.id.listView);
        // Set.add returns false for a row text already seen, failing with that row.
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = PbQuoteTestEnv.texts(list.getAdapter().getView(i, null, list));
            assertTrue(row, rows.add(row));
        }
    }
}
