/*
 * Watch-list tests covering four behaviours. A contract added from the search screen appears with
 * its live quote on the watch-list tab. The multi-column screen stops polling once shown. Two
 * K-line merge helpers in PbLineParse leave their inputs right. Quotes are logged in before each
 * test; addFromSearch drives the search screen for the UI tests, while the bar tests build records
 * by hand and use no screen.
 */
package com.galrero.pbmobile.selfstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galrero.hqunit.data.PbHQRecord;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbQuoteTestEnv;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.selfstock.multicolumn.data.PbLineParse;
import com.galrero.stubserver.PbHttpServer;
import com.welbevo.app.SywgqhMobileApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Jobs 28-29: the watch list, filled from the search screen and shown on the watch-list tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbSelfStockTest {

    @BeforeClass
    public static void startHttp() {
        PbHttpServer.start();
    }

    @Before
    public void login() {
        PbQuoteTestEnv.loginQuotes();
    }

    /** Searches the code and taps the add button of its result row. */
    private static void addFromSearch(String code) {
        PbStockSearchActivity search = Robolectric.buildActivity(PbStockSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_public_head_middle)).setText(code);
        ListView results = search.findViewById(R.id.fast_search_lv);
        PbQuoteTestEnv.waitFor(() -> PbQuoteTestEnv.rows(results).contains(code), 10000);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View row = results.getAdapter().getView(i, null, results);
            // The '|' prefix requires the code to start a field, so a row holding the code only
            // inside longer text is not picked.
            if (("|" + PbQuoteTestEnv.texts(row)).contains("|" + code)) {
                row.findViewById(R.id.img_btn_item_add_minus).performClick();
                PbQuoteTestEnv.waitFor(() -> false, 300);
                return;
            }
        }
        // The message lists the rows shown, which also reveals a timed-out wait above.
        throw new AssertionError("no result row for " + code + ": " + PbQuoteTestEnv.rows(results));
    }

    @Test
    public void job28_contractAddedFromSearchIsKeptAndShownOnTheWatchList() {
        addFromSearch("rb2510");
        assertTrue(PbNewSelfDataManager.getInstance().isExistInSelf("rb2510", 2000));

        PbFirstMainActivity main = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
        assertTrue(PbQuoteTestEnv.click(main.findViewById(R.id.llayout_bottom_panel), "自选"));
        Fragment self = null;
        // The loop keeps the last visible watch-list fragment; null here means the bottom-panel
        // click did not show one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PbSelfStockFragment && f.isVisible()) {
                self = f;
            }
        }
        assertTrue(String.valueOf(main.getSupportFragmentManager().getFragments()), self != null);
        final View view = self.getView();
        final String[] shown = {""};
        // Waits until a row shows the name with the server's current last price and change; the
        // repeated check makes a timeout fail with the rows seen.
        PbQuoteTestEnv.waitFor(() -> PbQuoteTestEnv.showsQuote(shown[0] = PbQuoteTestEnv.rows(view), 2000, "rb2510", "螺纹钢2510"), 15000);
        assertTrue(shown[0], PbQuoteTestEnv.showsQuote(shown[0], 2000, "rb2510", "螺纹钢2510"));
    }

    @Test
    public void job28_theMultiColumnViewShowsTheWatchListAndThenWaitsForPushes() {
        addFromSearch("rb2510");
        Activity multi = Robolectric.buildActivity(MultiColumnSelfStockActivity.class).setup().get();
        PbQuoteTestEnv.waitFor(() -> PbQuoteTestEnv.rows(multi.getWindow().getDecorView()).contains("螺纹钢2510"), 10000);
        // Lets the screen's first requests settle before counting starts.
        PbQuoteTestEnv.waitFor(() -> false, 1500);
        String rb = "{\"1\":[{\"2\":\"2000\",\"3\":\"rb2510\"}]}";
        int first = PbHQController.getInstance().HQQueryQuotation(0, 0, rb);
        PbQuoteTestEnv.waitFor(() -> false, 2000);
        // HQQueryQuotation's return is read as a running request number. The gap between the two
        // calls, less the test's own second call, is what the screen sent during the 2 s idle,
        // which must stay under five.
        int sent = PbHQController.getInstance().HQQueryQuotation(0, 0, rb) - first - 1;

        assertTrue(PbQuoteTestEnv.rows(multi.getWindow().getDecorView()).contains("螺纹钢2510"));
        assertTrue(sent + " requests while idle", sent < 5);
    }

    @Test
    public void job28_multiMinuteBarsLeaveTheBaseBarsAsTheyAre() {
        ArrayList<PbKLineRecord> base = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            PbKLineRecord bar = new PbKLineRecord();
            bar.date = 20250603;
            // Times step by 10000, giving 100000, 110000, 120000 and 130000, one bar per hour,
            // each with volume 10.
            bar.time = (1000 + i * 100) * 100;
            bar.open = bar.high = bar.low = bar.close = 3000 + i;
            bar.volume = 10;
            base.add(bar);
        }
        // 120-minute bars from 60-minute ones: two to a bar.
        assertEquals(2, PbLineParse.reParseMinKLineData(null, null, base, new ArrayList<>(), 11).size());
        // With the argument 11 the four bars come out as two, and the third base bar keeping
        // volume 10 shows the merge summed into new records rather than into base.
        assertEquals(10, base.get(2).volume, 0);
    }

    @Test
    public void job28_aWeekBarKeepsTheAmountOfTheWeeksEarlierDays() {
        ArrayList<PbKLineRecord> weeks = new ArrayList<>();
        PbKLineRecord monday = new PbKLineRecord();
        monday.date = 20250602;
        monday.open = monday.high = monday.low = monday.close = 3000;
        monday.volume = 100;
        monday.amount = 3000000;
        weeks.add(monday);
        PbStockRecord push = new PbStockRecord();
        push.HQRecord = new PbHQRecord();
        push.HQRecord.nTradeDate = 20250603;
        push.HQRecord.nHighPrice = push.HQRecord.nLowPrice = push.HQRecord.nLastPrice = 3000;
        push.HQRecord.currentCJAveragePrice = 3000;
        push.HQRecord.currentCJ = 10;
        push.HQRecord.amount = 30000;
        // A push with a later trade date folds into the existing week bar: volume becomes 100 + 10
        // = 110, and the amount must grow past 3000000 rather than be replaced by the push's
        // 30000.
        PbLineParse.setOptionDataForWeekKLine(push, true, weeks);
        assertEquals(110, monday.volume, 0);
        assertTrue(String.valueOf(monday.amount), monday.amount > 3000000);
    }
}
