/*
 * Checks a contract's detail screen: K-line data and drawing, the DKX calculation, sub-chart
 * indicators, option and spot heads, landscape heads, adding to the watch list, and saving a drawn
 * line. Quotes are logged in before each test. openDetail() builds the activity from market and
 * code extras and keeps its controller for rotate(). findView() finds the first shown view of a
 * type. assertSubChartDrawn() renders a chart into a bitmap and counts pixels that differ from the
 * background. Pixel checks need native graphics, which the drawing tests request. Several steps
 * wait with waitFor(() -> false, n), which never succeeds, as a fixed pause.
 */
package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.DKXIndex;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.render.PbFFIndexView;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineView;
import com.galrero.pbmobile.customui.render.line.view.PbDrawingView;

import com.galrero.pbmobile.hq.PbQuoteTestEnv;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.stubserver.PbQuoteServer;
import com.welbevo.app.SywgqhMobileApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 25-26: a contract's detail screen and the lines drawn on its chart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbMarketDetailTest {

    @BeforeClass
    public static void startHttp() {
        // Started once for the class.
        PbHttpServer.start();
    }

    @Before
    public void login() {
        // Every test logs into quotes before opening a detail screen.
        PbQuoteTestEnv.loginQuotes();
    }

    /**
     * Kept from the last openDetail() call, so rotate() can send a configuration change to the
     * same activity.
     */
    private ActivityController<PbMarketDetailActivity> detailController;

    private PbMarketDetailActivity openDetail(int market, String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbMarketDetailActivity.class);
        // Intent extras keep their type, so the cast selects the short overload of putExtra.
        intent.putExtra(PbMarketDetailActivity.INTENT_KEY_MARKET, (short) market);
        intent.putExtra(PbMarketDetailActivity.INTENT_KEY_CODE, code);
        detailController = Robolectric.buildActivity(PbMarketDetailActivity.class, intent).setup();
        return detailController.get();
    }

    /**
     * Pre-order depth-first search. A view is returned only if it is of the type and isShown() is
     * true, meaning it and all its ancestors are visible. A matching view that is not shown does
     * not end the search, and its children are still searched. Returns null when nothing matches.
     */
    private static <T extends View> T findView(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findView(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job25_detailShowsDailyKLineBarsBuiltFromTheData() {
        PbMarketDetailActivity detail = openDetail(2000, "rb2510");
        final View root = detail.getWindow().getDecorView();
        // texts() output is matched with bars around the full contract name, so only a whole label
        // counts.
        assertTrue(PbQuoteTestEnv.texts(root), PbQuoteTestEnv.texts(root).contains("|螺纹钢2510|"));
        assertTrue(PbQuoteTestEnv.click(root, "日K"));

        PbQuoteServer.Contract c = PbQuoteServer.getInstance().find(2000, "rb2510");
        List<PbQuoteServer.Bar> bars = PbQuoteServer.getInstance().kLines(c, 1440);
        // Waits up to 10 s for the daily chart to hold at least 20 records, because bars arrive
        // from the quote server after the tab click.
        PbQuoteTestEnv.waitFor(() -> {
            PbFFKLineView k = findView(root, PbFFKLineView.class);
            return k != null && k.getKLineRecords() != null && k.getKLineRecords().size() >= 20;
        }, 10000);
        PbFFKLineView kline = findView(root, PbFFKLineView.class);
        assertNotNull(PbQuoteTestEnv.texts(root), kline);
        ArrayList<PbKLineRecord> records = kline.getKLineRecords();
        assertTrue(String.valueOf(records == null ? null : records.size()), records != null && records.size() >= 20);
        // The first 20 chart records must equal the server's bars in order. Dates are compared
        // directly, prices after toInt().
        for (int i = 0; i < 20; i++) {
            PbKLineRecord r = records.get(i);
            PbQuoteServer.Bar b = bars.get(i);
            assertEquals(b.date, r.date);
            assertEquals(PbQuoteServer.toInt(b.open), r.open);
            assertEquals(PbQuoteServer.toInt(b.high), r.high);
            assertEquals(PbQuoteServer.toInt(b.low), r.low);
            assertEquals(PbQuoteServer.toInt(b.close), r.close);
        }
        // The sub chart under the candles draws the volume bars.
        assertSubChartDrawn(kline, 10);
    }

    /** At least 1/share of the first sub chart is inked. */
    private static void assertSubChartDrawn(PbFFIndexView chart, int share) {
        // The whole chart is rendered into an ARGB bitmap so its pixels can be read.
        Bitmap shot = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(shot));
        Rect sub = chart.getSubViewRect(0);
        int inked = 0;
        // A one-pixel border on each side is skipped. The reference pixel is the inner top-right
        // corner, and each pixel that differs from it counts as inked.
        for (int x = sub.left + 1; x < sub.right - 1; x++) {
            for (int y = sub.top + 1; y < sub.bottom - 1; y++) {
                inked += shot.getPixel(x, y) == shot.getPixel(sub.right - 2, sub.top + 1) ? 0 : 1;
            }
        }
        // The threshold uses the full rectangle and integer division. A 100×50 rect with share 10
        // needs more than 500 inked pixels out of the 98×48 = 4704 scanned.
        assertTrue(inked + " of " + sub, inked > sub.width() * sub.height() / share);
    }

    @Test
    public void job25_dkxWeightsTheLastTwentyBarsTwentyDownToOne() {
        List<PbQuoteServer.Bar> bars = PbQuoteServer.getInstance().kLines(PbQuoteServer.getInstance().find(2000, "rb2510"), 1440);
        ArrayList<PbKLineRecord> records = new ArrayList<>();
        long weighted = 0;
        // Builds 21 records from bars 0 to 20, giving bar i weight i. Bar 0 gets weight 0 and bar
        // 20 gets weight 20, and the weights 1 to 20 sum to 210.
        for (int i = 0; i <= 20; i++) {
            PbKLineRecord r = new PbKLineRecord();
            PbQuoteServer.Bar b = bars.get(i);
            r.open = PbQuoteServer.toInt(b.open);
            r.high = PbQuoteServer.toInt(b.high);
            r.low = PbQuoteServer.toInt(b.low);
            r.close = PbQuoteServer.toInt(b.close);
            records.add(r);
            // The typical price is (3·close + low + open + high) / 6 in long division per bar. For
            // example, close 100, open 99, high 102 and low 98 give 599/6 = 99.
            weighted += i * ((3L * r.close + r.low + r.open + r.high) / 6);
        }
        // The expected value is the weighted sum divided by 210 in long division. It must equal
        // series 0 at position 20 exactly, with delta 0.
        assertEquals(weighted / 210, new DKXIndex().getIndexData(21, records)[0][20], 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job25_tappingTheTrendSubChartDrawsMacd() {
        View root = openDetail(2000, "rb2510").getWindow().getDecorView();
        PbFFIndexView trend = findView(root, PbFFIndexView.class);
        Rect sub = trend.getSubViewRect(0);
        long t = SystemClock.uptimeMillis();
        // An ACTION_DOWN at the centre of the first sub chart must switch the trend sub indicator
        // to MACD and store it as the previous choice.
        trend.onTouchArea(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sub.centerX(), sub.centerY(), 0));
        assertEquals("MACD", PbIndexManager.getInstance().getPreviousIndicatorId(PbIndexManager.KEY_PREVIOUS_TREND_SUB_INDICATOR));
        // DIF, DEA and the MACD bars of the minutes so far.
        assertSubChartDrawn(trend, 50);
    }

    @Test
    public void job25_theDetailOpenedFromTheMainScreenShowsNoConnectionBannerWhileQuotesFlow() {
        // The main activity is built first, so the detail opens with the main screen beneath it.
        // The connection banner must then be hidden.
        Robolectric.buildActivity(com.galrero.pbmobile.home.PbFirstMainActivity.class).setup();
        View root = openDetail(2000, "rb2510").getWindow().getDecorView();

        assertFalse(PbQuoteTestEnv.texts(root.findViewById(R.id.rl_hq_connect_state)), root.findViewById(R.id.rl_hq_connect_state).isShown());
    }

    @Test
    public void job25_optionDetailShowsNameExpiryAndPrice() {
        PbMarketDetailActivity detail = openDetail(1020, "10009001");
        View root = detail.getWindow().getDecorView();
        PbQuoteServer.Contract c = PbQuoteServer.getInstance().find(1020, "10009001");
        // The option price is checked to four decimals, both in the head and in the tick rows.
        String price = String.format("%.4f", c.last);
        // The integer expiry is split by division. 12345678 gives 1234-56-78, with month and day
        // padded to two digits.
        String head = String.format("|50ETF购6月2850|%d-%02d-%02d到期", c.expiry / 10000, c.expiry / 100 % 100, c.expiry % 100);
        assertTrue(PbQuoteTestEnv.texts(root), PbQuoteTestEnv.texts(root).contains(head));
        assertTrue(PbQuoteTestEnv.texts(root), PbQuoteTestEnv.texts(root).contains("|+自选||" + price + "|"));
        assertTrue(PbQuoteTestEnv.click(root, "更多"));
        assertTrue(PbQuoteTestEnv.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "明细"));
        // matches() needs the whole string to fit. The pattern allows an optional header row
        // before the first tick, then needs a time of the form hh:mm:ss and the price, with .* for
        // the rest.
        String tick = "明细\\|盘口\\|(时间\\|价格\\|现手\\|增仓\\|开平\\|)?\\d\\d:\\d\\d:\\d\\d\\|" + price + "\\|.*";
        View more = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Tick rows arrive later, so the sheet is polled for up to 5 s before the final check.
        PbQuoteTestEnv.waitFor(() -> PbQuoteTestEnv.texts(more).matches(tick), 5000);
        assertTrue(PbQuoteTestEnv.texts(more), PbQuoteTestEnv.texts(more).matches(tick));
    }

    @Test
    public void job25_futuresDetailSheetIsTitledWithItsTab() {
        View root = openDetail(2000, "rb2510").getWindow().getDecorView();
        assertTrue(PbQuoteTestEnv.click(root, "更多"));
        assertTrue(PbQuoteTestEnv.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "明细"));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Chosen from More, the sheet must show only its own tab and not the order-book tab.
        assertNotNull(PbQuoteTestEnv.texts(sheet), PbQuoteTestEnv.find(sheet, "明细"));
        assertNull(PbQuoteTestEnv.find(sheet, "盘口"));
    }

    private void rotate(PbMarketDetailActivity detail, int orientation, String qualifier) {
        // The activity's own orientation switch runs first. The qualifier change makes resources
        // resolve for the new orientation, and then a copy of the configuration with that
        // orientation goes to the controller.
        detail.switchOrientation(new Bundle());
        RuntimeEnvironment.setQualifiers(qualifier);
        Configuration config = new Configuration(detail.getResources().getConfiguration());
        config.orientation = orientation;
        detailController.configurationChange(config);
        // A fixed 300 ms pause lets the rebuilt layout settle.
        PbQuoteTestEnv.waitFor(() -> false, 300);
    }

    @Test
    public void job25_landscapeAndBackToPortraitKeepsTheDetail() {
        PbMarketDetailActivity detail = openDetail(2000, "rb2510");
        rotate(detail, Configuration.ORIENTATION_LANDSCAPE, "+land");
        // The portrait head must be hidden in landscape and shown again, with the contract name,
        // after returning to portrait.
        assertFalse(detail.findViewById(R.id.ind_detail_head).isShown());
        rotate(detail, Configuration.ORIENTATION_PORTRAIT, "+port");
        View root = detail.getWindow().getDecorView();
        assertTrue(detail.findViewById(R.id.ind_detail_head).isShown());
        assertTrue(PbQuoteTestEnv.texts(root), PbQuoteTestEnv.texts(root).contains("|螺纹钢2510|"));
    }

    @Test
    public void job25_stockLandscapeHeadNamesPreviousCloseAndTurnover() {
        PbMarketDetailActivity detail = openDetail(1000, "600000");
        rotate(detail, Configuration.ORIENTATION_LANDSCAPE, "+land");
        String head = PbQuoteTestEnv.texts(detail.findViewById(R.id.pb_hq_detail_landscape_title));
        // A stock's landscape head must have previous close and turnover rate, and no open
        // interest.
        assertTrue(head, head.contains("|昨收|") && head.contains("|换手率|") && !head.contains("持仓量"));
    }

    @Test
    public void job25_indexLandscapeHeadNamesItsAmount() {
        PbMarketDetailActivity detail = openDetail(1000, "000001");
        rotate(detail, Configuration.ORIENTATION_LANDSCAPE, "+land");
        String head = PbQuoteTestEnv.texts(detail.findViewById(R.id.pb_hq_detail_landscape_title));
        // An index's landscape head must have amount, and no turnover rate.
        assertTrue(head, head.contains("|成交额|") && !head.contains("换手率"));
    }

    @Test
    public void job22_spotDetailHeadShowsThePreviousSettlement() {
        PbMarketDetailActivity detail = openDetail(3000, "Ag99.99");
        String texts = PbQuoteTestEnv.texts(detail.getWindow().getDecorView());
        // %.0f rounds the previous settlement to a whole number, as the spot head shows it.
        String lastClear = String.format("%.0f", PbQuoteServer.getInstance().find(3000, "Ag99.99").lastClear);
        assertTrue(texts, texts.contains("|昨结|" + lastClear + "|"));
    }

    @Test
    public void job28_addSelfOnTheDetailHeadPutsTheContractOnTheWatchList() {
        PbMarketDetailActivity detail = openDetail(2000, "rb2510");
        View root = detail.getWindow().getDecorView();
        // The contract must not be on the watch list before the click. After it, the contract is
        // listed and the button reads as remove.
        assertFalse(PbNewSelfDataManager.getInstance().isExistInSelf("rb2510", 2000));
        assertTrue(PbQuoteTestEnv.texts(root), PbQuoteTestEnv.click(root, "+自选"));
        assertTrue(PbNewSelfDataManager.getInstance().isExistInSelf("rb2510", 2000));
        assertTrue(PbQuoteTestEnv.texts(root), PbQuoteTestEnv.texts(root).contains("|删自选|"));
    }

    @Test
    public void job26_lineDrawnOnTheKLineIsSavedAndListed() {
        PbMarketDetailActivity detail = openDetail(2000, "rb2510");
        final View root = detail.getWindow().getDecorView();
        assertTrue(PbQuoteTestEnv.click(root, "日K"));
        // The daily chart must hold 20 records before draw mode is entered.
        PbQuoteTestEnv.waitFor(() -> findView(root, PbFFKLineView.class) != null
                && findView(root, PbFFKLineView.class).getKLineRecords().size() >= 20, 10000);
        assertTrue(PbQuoteTestEnv.click(root, "画线"));
        assertTrue(PbQuoteTestEnv.texts(root), PbQuoteTestEnv.click(root, "水平线"));
        PbDrawingView drawing = findView(root, PbDrawingView.class);
        assertNotNull(PbQuoteTestEnv.texts(root), drawing);
        // A tap at half the width and a third of the height, down then up 100 ms later, places a
        // horizontal line. The 500 ms pause lets it be recorded.
        float x = drawing.getWidth() / 2f;
        float y = drawing.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        PbQuoteTestEnv.waitFor(() -> false, 500);
        // Leaving draw mode keeps the contract's lines.
        root.findViewById(com.galrero.pbmobile.R.id.img_public_head_quit_drawing).performClick();
        // A fixed 300 ms pause follows leaving draw mode.
        PbQuoteTestEnv.waitFor(() -> false, 300);

        // The line manager must list the contract that has a saved line.
        PbDrawLineManagerActivity manager = Robolectric.buildActivity(PbDrawLineManagerActivity.class).setup().get();
        String listed = PbQuoteTestEnv.rows(manager.getWindow().getDecorView());
        assertTrue(listed, listed.contains("螺纹钢2510"));
    }
}
