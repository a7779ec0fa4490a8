/*
 * Drives the main screen's quote pages under Robolectric against stub quote and HTTP servers, and
 * checks that each list shows, filters and sorts the contracts those servers hold. Each test first
 * logs into quotes, then either opens a page by delivering a pageId intent to a running main
 * activity, or builds a sector or option page directly. Each test then polls the rendered rows
 * until the expected text appears or a timeout passes. Expected rows and orders are computed from
 * the stub server's own contracts, so the assertions follow whatever data it serves. The activity
 * opened in a test is kept in a field so the teardown can close it.
 */
package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.tabs.TabLayout;

import com.galrero.pbkit.config.system.PbBankConfigBean;
import com.galrero.pbkit.config.system.PbBaseMarketConfigBean;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbkit.config.system.PbOutsideDelayConfigBean;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.stubserver.PbQuoteServer;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.welbevo.app.SywgqhMobileApplication;

import org.junit.After;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/** Jobs 19-23: the quote lists of the quotes tab, fed by the quote module after the quote login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbHQListsTest {

    @BeforeClass
    public static void startHttp() {
        // The HTTP stub is started once for the whole class rather than per test.
        PbHttpServer.start();
    }

    /**
     * Set only by tests that open the main screen; JUnit makes a new instance per test, so it is
     * null for tests that never open it.
     */
    private ActivityController<PbFirstMainActivity> main;

    @Before
    public void login() {
        // Runs before every test, so each page is opened with the quote module already logged in.
        PbQuoteTestEnv.loginQuotes();
    }

    @After
    public void closeMain() {
        // Tests that build their own activity, such as the sector page, close it themselves, so
        // only the main screen is torn down here.
        if (main != null) {
            // Walks the activity through the rest of its lifecycle so its fragments and listeners
            // do not outlive the test.
            main.pause().stop().destroy();
        }
    }

    /** Opens the main screen on a quotes page as a deep link does, and returns the quote fragment it shows. */
    private PbHQBaseFragment openQuotesPage(int pageId, int hqType) {
        main = Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        // The shipped config names futures, stock and option quotes; a build that also serves this market lists its tab.
        if (!PbHQBaseFragment.sHQIds.contains(hqType)) {
            // sHQIds and sHQitems are static lists shared by every fragment, and the containment
            // check keeps a second call for the same type from adding it twice.
            PbHQBaseFragment.sHQIds.add(hqType);
            PbHQBaseFragment.sHQitems.add(String.valueOf(hqType));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbFirstMainActivity.class);
        intent.putExtra("pageId", pageId);
        // Pausing, delivering the intent, then resuming mimics a deep link arriving while the
        // screen is already up, so the activity routes by pageId instead of its start page.
        main.pause().newIntent(intent).resume();
        return shownQuotesPage();
    }

    private PbHQBaseFragment shownQuotesPage() {
        FragmentActivity activity = main.get();
        // The condition never holds, so this is a plain 300 ms pause that lets the fragment
        // transaction for the new page run before fragments are scanned.
        PbQuoteTestEnv.waitFor(() -> false, 300);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Several quote fragments can be attached at once; only the visible one is the page
            // the user sees.
            if (f instanceof PbHQBaseFragment && f.isVisible()) {
                return (PbHQBaseFragment) f;
            }
        }
        // Lists every attached fragment in the failure message, so a wrong pageId route is easy to
        // diagnose.
        throw new AssertionError("no quote page shown: " + activity.getSupportFragmentManager().getFragments());
    }

    private void assertShowsQuote(int pageId, int hqType, Class<?> page, int market, String code, String name) {
        assertShowsQuote(openQuotesPage(pageId, hqType), page, market, code, name);
    }

    private void assertShowsQuote(PbHQBaseFragment fragment, Class<?> page, int market, String code, String name) {
        // The fragment's class name is the failure message, so a route to the wrong page type
        // names what actually opened.
        assertTrue(fragment.getClass().getName(), page.isInstance(fragment));
        // A one-element array lets the lambda store the last rows it read while staying
        // effectively final, so the assertion below can print them.
        final String[] shown = {""};
        // Polls up to 15 s, re-reading the rows each time, since quotes arrive asynchronously
        // after the page opens.
        PbQuoteTestEnv.waitFor(() -> PbQuoteTestEnv.showsQuote(shown[0] = PbQuoteTestEnv.rows(fragment.getView()), market, code, name), 15000);
        assertTrue(shown[0], PbQuoteTestEnv.showsQuote(shown[0], market, code, name));
    }

    @Test
    public void job19_futuresListShowsRb2510WithLastPriceAndChange() {
        assertShowsQuote(801301, 11, PbQiHuoFragment.class, 2000, "rb2510", "螺纹钢2510");
    }

    @Test
    public void job19_anExchangeTabListsOnlyItsContracts() {
        PbHQBaseFragment fragment = openQuotesPage(801301, 11);
        // Switching to the 中金所 tab must replace the list, so the check below also requires a
        // contract from the first tab to be gone.
        assertTrue(PbQuoteTestEnv.click(fragment.getView(), "中金所"));
        assertShowsQuote(fragment, PbQiHuoFragment.class, 2300, "IF2506", "沪深300股指2506");
        assertFalse(PbQuoteTestEnv.rows(fragment.getView()).contains("螺纹钢2510"));
    }

    @Test
    public void job20_outerMarketListShowsComexGold() {
        // The shipped config serves no outer market ("9"); a build that does loads its panel config at start.
        PbOutsideConfigBean.getInstance().initSettings();
        // initSettings has to run before the page opens, or the outer-market panel has no config
        // to build its tabs from.
        assertShowsQuote(801700, 18, PbWaiPanFragment.class, 8000, "GC2508", "COMEX黄金2508");
    }

    @Test
    public void job19_exchangeTabListsItsProducts() {
        PbHQBaseFragment futures = openQuotesPage(801304, 11);
        // The tab texts are joined with '|', so "|主力|" matches a whole tab label and not part of a
        // longer one.
        assertTrue(PbQuoteTestEnv.texts(futures.getView()), PbQuoteTestEnv.texts(futures.getView()).contains("|主力|"));
        assertShowsQuote(futures, PbQiHuoFragment.class, 2300, "IF2506", "沪深300股指2506");
    }

    @Test
    public void job20_delayedOuterMarketListShowsComexGold() {
        assertShowsQuote(801705, 23, PbWaiPanDelayFragment.class, 8000, "GC2508", "COMEX黄金2508");
    }

    @Test
    public void job22_bankPageListsTheMainContracts() {
        assertShowsQuote(801800, 21, PbBankFragment.class, 2000, "rb2510", "螺纹钢2510");
    }

    @Test
    public void job22_bankListKeepsItsContractsWhenTheSortIsUndone() {
        PbHQBaseFragment fragment = openQuotesPage(801800, 21);
        assertShowsQuote(fragment, PbBankFragment.class, 2000, "rb2510", "螺纹钢2510");
        // 降序, 升序, then back to no sort.
        for (int i = 0; i < 3; i++) {
            assertTrue(PbQuoteTestEnv.click(fragment.getView(), "涨幅"));
            // Gives each tap's re-sort or re-query 500 ms to settle before the next tap.
            PbQuoteTestEnv.waitFor(() -> false, 500);
        }
        // After the sort is undone the list must still hold its contracts, not be left empty or
        // reduced to a sorted subset.
        assertShowsQuote(fragment, PbBankFragment.class, 2000, "rb2510", "螺纹钢2510");
    }

    @Test
    public void job21_stockMarketShowsShanghaiIndex() {
        PbHQBaseFragment stocks = openQuotesPage(801101, 10);
        ((PbGuPiaoFragment) stocks).changePageByPageId(801100);
        assertShowsQuote(stocks, PbGuPiaoFragment.class, 1000, "000001", "上证指数");
    }

    @Test
    public void job21_indexPageShowsEachGridsIndices() {
        PbHQBaseFragment stocks = openQuotesPage(801101, 10);
        ((PbGuPiaoFragment) stocks).changePageByPageId(801102);
        // Both indices are checked on the same page, one from each grid, so both grids must have
        // been filled.
        assertShowsQuote(stocks, PbGuPiaoFragment.class, 13000, "DJI", "道琼斯");
        assertShowsQuote(stocks, PbGuPiaoFragment.class, 1001, "399006", "创业板指");
    }

    @Test
    public void job21_industryPageListsTheSectors() {
        PbHQBaseFragment sectors = openQuotesPage(801111, 10);
        // The page id names the 行业 tab, so that tab is the one highlighted over the list.
        TabLayout tabs = sectors.getView().findViewById(com.galrero.pbmobile.R.id.pb_tabs_layout);
        // Lets the tab layout finish selecting and drawing its tabs before the selected tab's text
        // is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        String selected = PbQuoteTestEnv.texts(tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView());
        assertTrue(selected, selected.contains("行业"));
        PbQuoteServer server = PbQuoteServer.getInstance();
        // Expected values come from the stub's own contract, so the test follows whatever prices
        // the server holds.
        PbQuoteServer.Contract bank = server.find(20000, "880471");
        final String[] shown = {""};
        // A sector's change is its members' mean, its leader the member rising most.
        PbQuoteTestEnv.waitFor(() -> (shown[0] = PbQuoteTestEnv.rows(sectors.getView())).contains(sectorRow(server, bank)), 15000);
        // The second clause checks that the 上海板块 row is not in the industry list.
        assertTrue(shown[0], shown[0].contains(sectorRow(server, bank)) && !shown[0].contains("|上海板块|"));
        // The sort header asks the server to rank the sectors: falling first, then rising first.
        sectors.getView().findViewById(com.galrero.pbmobile.R.id.item2).performClick();
        // Two taps on the sort header leave the list rising first, so the sector with the lower
        // change must come first.
        sectors.getView().findViewById(com.galrero.pbmobile.R.id.item2).performClick();
        PbQuoteServer.Contract broker = server.find(20000, "880472");
        // Picks which of the two sectors should come first; on equal changes the strict comparison
        // makes 证券 the lower one. For example, 银行 at 1.0 % and 证券 at 2.0 % give lower "|银行|".
        String lower = bank.percent() < broker.percent() ? "|银行|" : "|证券|";
        String higher = lower.equals("|银行|") ? "|证券|" : "|银行|";
        // Only relative order is checked, since the server may rank other sectors in between.
        PbQuoteTestEnv.waitFor(() -> (shown[0] = PbQuoteTestEnv.rows(sectors.getView())).indexOf(lower) < shown[0].indexOf(higher), 5000);
        assertTrue(shown[0], shown[0].indexOf(lower) < shown[0].indexOf(higher));
    }

    @Test
    public void job21_overviewShowsFourIndicesWithThePriceLarge() {
        PbHQBaseFragment stocks = openQuotesPage(801101, 10);
        ((PbGuPiaoFragment) stocks).changePageByPageId(801100);
        // The fourth cell, on the second row, holds the fourth 沪深 index of the config.
        PbQuoteServer.Contract hs300 = PbQuoteServer.getInstance().find(1000, "000300");
        android.view.View cell = stocks.getView().findViewById(com.galrero.pbmobile.R.id.incl_husheng);
        TextView large = cell.findViewById(com.galrero.pbmobile.R.id.tv_detail_price);
        TextView small = cell.findViewById(com.galrero.pbmobile.R.id.tv_detail_now_price);
        // The large price view is polled until it shows the formatted last price of 000300, since
        // the price arrives after the page draws.
        PbQuoteTestEnv.waitFor(() -> PbQuoteServer.formatPrice(hs300, hs300.last).contentEquals(large.getText()), 15000);
        // Checks both the value and that the price view's text is larger than the second price
        // view in the same cell.
        assertTrue(large.getText() + " / " + small.getText(), PbQuoteServer.formatPrice(hs300, hs300.last).contentEquals(large.getText())
                && large.getTextSize() > small.getTextSize());
    }

    @Test
    public void job21_overviewRankingListsStocksByChange() {
        PbHQBaseFragment stocks = openQuotesPage(801101, 10);
        ((PbGuPiaoFragment) stocks).changePageByPageId(801100);
        ExpandableListView list = stocks.getView().findViewById(com.galrero.pbmobile.R.id.expandableListView);
        // Clicking group 0's header expands it so its child rows, the ranked stocks, can be read
        // from the adapter.
        list.performItemClick(list.getExpandableListAdapter().getGroupView(0, false, null, list), 0, 0);
        // 涨幅榜 lists the five stocks rising most, highest first.
        List<PbQuoteServer.Contract> risers = new ArrayList<>();
        for (PbQuoteServer.Contract c : PbQuoteServer.getInstance().all()) {
            // Only contracts with group flag 20 take part in the ranking, matching the stock
            // list's own flag below.
            if (c.groupFlag == 20) {
                risers.add(c);
            }
        }
        // Sorts descending by change, so index 0 is the biggest riser.
        risers.sort((a, b) -> Double.compare(b.percent(), a.percent()));
        StringBuilder expected = new StringBuilder();
        // subList(0, 5) requires the stub to hold at least five such contracts, or it throws.
        for (PbQuoteServer.Contract c : risers.subList(0, 5)) {
            expected.append(c.name).append('|').append(c.code).append('|');
        }
        final String[] shown = {""};
        PbQuoteTestEnv.waitFor(() -> (shown[0] = rankNames(list)).equals(expected.toString()), 15000);
        assertTrue(shown[0], shown[0].equals(expected.toString()));
    }

    private static String rankNames(ExpandableListView list) {
        StringBuilder sb = new StringBuilder();
        // Reads child views straight from the adapter, so rows count even when the list has not
        // laid them out on screen.
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
            String row = PbQuoteTestEnv.texts(list.getExpandableListAdapter().getChildView(0, i, false, null, list));
            // Keeps each row up to and including its second '|', i.e. name and code; a row "A|B|C"
            // gives "A|B|" because the second '|' is at index 3 and the slice ends at 4.
            sb.append(row, 0, row.indexOf('|', row.indexOf('|') + 1) + 1);
        }
        return sb.toString();
    }

    @Test
    public void job21_aSectorPageListsItsMemberStocks() {
        // The start screen's data queries bring the sector blocks.
        PbStartupDataQuery.getInstance().startDataQuery(0);
        PbQuoteServer.Contract bank = PbQuoteServer.getInstance().find(20000, "880471");
        // The member list of 880471 is read from this file once the start-up queries have saved
        // it, so the page cannot be opened before it exists.
        PbQuoteTestEnv.waitFor(() -> new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "880471.ini").isFile(), 5000);
        Bundle bundle = new Bundle();
        // The sector code and name travel in the STOCKBUNDLE extra, together with KEY set to 5.
        bundle.putInt("KEY", 5);
        bundle.putString("BKCODE", bank.code);
        bundle.putString("BKNAME", bank.name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbHQPaiXuActivity.class).putExtra("STOCKBUNDLE", bundle);
        ActivityController<PbHQPaiXuActivity> page = Robolectric.buildActivity(PbHQPaiXuActivity.class, intent).setup();
        android.view.View root = page.get().getWindow().getDecorView();
        final String[] shown = {""};
        // Two stocks from different markets must both be listed before the member list counts as
        // loaded.
        PbQuoteTestEnv.waitFor(() -> PbQuoteTestEnv.showsQuote(shown[0] = PbQuoteTestEnv.rows(root), 1000, "600000", "浦发银行")
                && PbQuoteTestEnv.showsQuote(shown[0], 1001, "000001", "平安银行"), 15000);
        assertTrue(shown[0], PbQuoteTestEnv.showsQuote(shown[0], 1000, "600000", "浦发银行")
                && PbQuoteTestEnv.showsQuote(shown[0], 1001, "000001", "平安银行"));
        // This page is not held in the main field, so it is closed here instead of in the
        // teardown.
        page.pause().stop().destroy();
    }

    private static String sectorRow(PbQuoteServer server, PbQuoteServer.Contract sector) {
        // Starts from the first member and keeps a later one only when its change is strictly
        // greater, so on a tie the earlier member stays the leader.
        PbQuoteServer.Contract lead = server.members(sector).get(0);
        for (PbQuoteServer.Contract m : server.members(sector)) {
            lead = m.percent() > lead.percent() ? m : lead;
        }
        // Locale.US fixes '.' as the decimal mark, so 1.234 renders as "1.23%" whatever the
        // default locale is; the row is '|'-delimited to match the form rows() returns.
        return String.format(java.util.Locale.US, "|%s|%s|%.2f%%|%s|%s|%.2f%%|", sector.name, sector.code, sector.percent(),
                lead.name, PbQuoteServer.formatPrice(lead, lead.last), lead.percent());
    }

    @Test
    public void job21_stockPageListsShanghaiStocks() {
        assertShowsQuote(801101, 10, PbGuPiaoFragment.class, 1000, "600000", "浦发银行");
    }

    @Test
    public void job21_stockListSortsByTheTappedHeader() {
        // Group flag 20 picks out the stock contracts counted in this list.
        assertSortsByPercent(openQuotesPage(801101, 10).getView(), 20);
    }

    @Test
    public void job19_mainContractListSortsByTheTappedHeader() {
        // The 主力 tab asks the server to rank its board (block 1000), not a list of contracts.
        View root = openQuotesPage(801301, 11).getView();
        // Every file of the start-up queries is served, so none is asked for again 3 s later: that reply would
        // reset the tab and the user's sort.
        PbStartupDataQuery.getInstance().startDataQuery(0);
        PbQuoteTestEnv.waitFor(() -> false, 500);
        assertSortsByPercent(root, 100, 101);
        // The rising-first order left by the second tap is saved and then compared again after 4
        // s, past the point where a repeated start-up query would have answered.
        List<PbQuoteServer.Contract> rising = listed(root, 100, 101);
        PbQuoteTestEnv.waitFor(() -> false, 4000);
        assertEquals(rising, listed(root, 100, 101));
    }

    @Test
    public void job19_nightMenuListsTheMainContractsWithAnEveningSession() {
        View root = openQuotesPage(801301, 11).getView();
        // More than two listed contracts are required before the menu is used, so a list with too
        // few rows to sort is not taken as loaded.
        PbQuoteTestEnv.waitFor(() -> listed(root, 100, 101).size() > 2, 15000);
        PbQuoteServer server = PbQuoteServer.getInstance();
        // Returning to 夜盘 after 日盘 checks that the filter can be switched back, not only applied
        // once.
        for (String group : new String[]{"夜盘", "日盘", "夜盘"}) {
            // The left header button opens the sliding menu that holds the session filters.
            root.findViewById(R.id.tv_public_head_left).performClick();
            ListView menu = root.findViewById(R.id.lv_sliding_menu);
            for (int i = 0; i < menu.getCount(); i++) {
                // Menu items are compared as strings, and each matching position is clicked.
                if (group.equals(menu.getItemAtPosition(i))) {
                    menu.performItemClick(null, i, i);
                }
            }
            List<PbQuoteServer.Contract> expected = new ArrayList<>();
            for (PbQuoteServer.Contract c : server.members(server.blocks().stream().filter(b -> b.code.equals("1000")).findFirst().get())) {
                // A contract counts as having an evening session when any session's first value is
                // at least 1800; 夜盘 expects exactly those contracts and 日盘 expects the rest.
                if (java.util.Arrays.stream(c.sessions()).anyMatch(t -> t[0] >= 1800) == group.equals("夜盘")) {
                    expected.add(c);
                }
            }
            // Expected order is block 1000's member order, so the screen must keep that order as
            // well as that set.
            PbQuoteTestEnv.waitFor(() -> expected.equals(listed(root, 100, 101)), 5000);
            assertEquals(group, expected, listed(root, 100, 101));
        }
    }

    /** 涨幅 sorts the listed contracts of the group flags falling on the first tap, rising on the second. */
    private static void assertSortsByPercent(View root, int... groupFlags) {
        // More than two rows are required, so the check is not passed by a list of one or two
        // rows.
        PbQuoteTestEnv.waitFor(() -> listed(root, groupFlags).size() > 2, 15000);
        for (boolean falling : new boolean[]{true, false}) {
            assertTrue(PbQuoteTestEnv.click(root, "涨幅"));
            List<PbQuoteServer.Contract> expected = new ArrayList<>();
            // The expected list is rebuilt from the screen on every poll, so the wait ends once
            // the shown order equals its own sorted copy.
            PbQuoteTestEnv.waitFor(() -> {
                expected.clear();
                expected.addAll(listed(root, groupFlags));
                // List.sort is stable, so contracts with equal change keep their screen order, and
                // any order among ties passes; the factor flips the comparison for the falling
                // pass.
                expected.sort((a, b) -> Double.compare(a.percent(), b.percent()) * (falling ? -1 : 1));
                return expected.equals(listed(root, groupFlags));
            }, 15000);
            assertEquals(expected, listed(root, groupFlags));
        }
    }

    private static List<PbQuoteServer.Contract> listed(View root, int... groupFlags) {
        List<PbQuoteServer.Contract> shown = new ArrayList<>();
        // rows() puts one line per row, so the result follows screen order; rows that match no
        // contract are dropped.
        for (String row : PbQuoteTestEnv.rows(root).split("\n")) {
            for (PbQuoteServer.Contract c : PbQuoteServer.getInstance().all()) {
                // A row is matched by its leading name and code; a contract is added once per row
                // that begins with them.
                if (java.util.Arrays.stream(groupFlags).anyMatch(f -> f == c.groupFlag) && row.startsWith(c.name + "|" + c.code)) {
                    shown.add(c);
                }
            }
        }
        return shown;
    }

    @Test
    public void job22_goldListShowsGoldDeferred() {
        // The shipped config serves precious metals ("7"); the startup screen loads their panel config.
        PbGoldConfigBean.getInstance().initSettings();
        assertShowsQuote(801500, 14, PbGuiJinShuFragment.class, 3000, "Au(T+D)", "黄金延期");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job23_myQuotesShowsTheFuturesMenu() {
        main = Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        // The quotes tab of the bottom bar opens its first page, "my quotes".
        assertTrue(PbQuoteTestEnv.click(main.get().getWindow().getDecorView(), "行情"));
        PbHQBaseFragment fragment = shownQuotesPage();
        assertShowsQuote(fragment, PbWoDeHangQingFragment.class, 2000, "rb2510", "螺纹钢2510");
        // Each market tab shows its whole name on one line.
        TabLayout tabs = fragment.getView().findViewById(R.id.pb_tabs_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView name = tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text);
            // The tab's text is the failure message, so a label that wraps is named.
            assertEquals(name.getText().toString(), 1, name.getLineCount());
        }
    }

    @Test
    public void job23_myQuotesChoicesCanBeToldApart() {
        // The start screen names the futures and outer-market kinds from the resources.
        PbGlobalData.getInstance().setHQTitle("9", RuntimeEnvironment.getApplication().getString(R.string.IDS_TYPE_WP), false);
        PbGlobalData.getInstance().setHQTitle("9", RuntimeEnvironment.getApplication().getString(R.string.IDS_TYPE_WP_Delay), true);
        for (PbBaseMarketConfigBean config : new PbBaseMarketConfigBean[]{PbGoldConfigBean.getInstance(), PbSpotConfigBean.getInstance(),
                PbOutsideConfigBean.getInstance(), PbOutsideDelayConfigBean.getInstance(), PbBankConfigBean.getInstance()}) {
            // Each market's config is loaded so its choice appears among all markets.
            config.initSettings();
        }
        HashSet<String> names = new HashSet<>();
        for (PbMineHQModel model : PbMineHQDataManager.getInstance().getAllMarkets()) {
            // HashSet.add returns false for a name already seen, so the first repeated short name
            // fails with it in the message.
            assertTrue(model.shortName + " twice", names.add(model.shortName));
        }
    }

    @Test
    public void job24_optionTQuoteShowsCallAndPutPrices() {
        PbHQBaseFragment fragment = openQuotesPage(801310, 12);
        // The option page is checked by class before its tabs are used.
        assertTrue(fragment.getClass().getName(), fragment instanceof com.galrero.pbmobile.hq.qiquan.PbNewQiQuanFragment);
        assertTrue(PbQuoteTestEnv.click(fragment.getView(), "T型报价"));
        PbQuoteServer.Contract call = PbQuoteServer.getInstance().find(2102, "m2509-C-3000");
        PbQuoteServer.Contract put = PbQuoteServer.getInstance().find(2102, "m2509-P-3000");
        final String[] shown = {""};
        PbQuoteTestEnv.waitFor(() -> {
            // The put side's columns run the other way, its price first in the row.
            shown[0] = PbQuoteTestEnv.rows(fragment.getView()).replace("\n", "\n|");
            return shown[0].contains("|" + PbQuoteServer.formatPrice(call, call.last) + "|")
                    && shown[0].contains("|" + PbQuoteServer.formatPrice(put, put.last) + "|");
        }, 15000);
        assertTrue(shown[0], shown[0].contains("|" + PbQuoteServer.formatPrice(call, call.last) + "|")
                && shown[0].contains("|" + PbQuoteServer.formatPrice(put, put.last) + "|"));
    }

    @Test
    public void job24_theCallListHoldsCallsOnly() {
        PbHQBaseFragment fragment = openQuotesPage(801310, 12);
        assertTrue(PbQuoteTestEnv.click(fragment.getView(), "认购期权"));
        PbQuoteServer.Contract call = PbQuoteServer.getInstance().find(2102, "m2509-C-3000");
        PbQuoteServer.Contract put = PbQuoteServer.getInstance().find(2102, "m2509-P-3000");
        final String[] shown = {""};
        PbQuoteTestEnv.waitFor(() -> (shown[0] = PbQuoteTestEnv.rows(fragment.getView())).contains("|" + PbQuoteServer.formatPrice(call, call.last) + "|"), 15000);
        assertTrue(shown[0], shown[0].contains("|" + PbQuoteServer.formatPrice(call, call.last) + "|"));
        // The put's price must be absent, so the call list is not passed by a list that also holds
        // puts.
        assertFalse(shown[0], shown[0].contains("|" + PbQuoteServer.formatPrice(put, put.last) + "|"));
    }

    @Test
    public void job24_theCallListShowsItsLastPriceBesideTheFixedColumn() {
        PbHQBaseFragment fragment = openQuotesPage(801310, 12);
        assertTrue(PbQuoteTestEnv.click(fragment.getView(), "认购期权"));
        PbQuoteServer.Contract call = PbQuoteServer.getInstance().find(2102, "m2509-C-3000");
        String price = PbQuoteServer.formatPrice(call, call.last);
        // Waits until both the strike label and the price cell exist before their positions are
        // read.
        PbQuoteTestEnv.waitFor(() -> PbQuoteTestEnv.find(fragment.getView(), "C 3000") != null
                && PbQuoteTestEnv.find(fragment.getView(), price) != null, 15000);
        View last = PbQuoteTestEnv.find(fragment.getView(), "最新");
        View strike = PbQuoteTestEnv.find(fragment.getView(), "C 3000");
        View cell = PbQuoteTestEnv.find(fragment.getView(), price);
        int[] lastAt = new int[2];
        int[] strikeAt = new int[2];
        int[] cellAt = new int[2];
        last.getLocationOnScreen(lastAt);
        strike.getLocationOnScreen(strikeAt);
        cell.getLocationOnScreen(cellAt);
        // The strike column must begin exactly where the 最新 header ends, with no gap or overlap.
        assertEquals(strikeAt[0], lastAt[0] + last.getWidth());
        // A negative x would mean the header was scrolled or pushed off the screen.
        assertTrue(lastAt[0] + " on screen", lastAt[0] >= 0);
        // The strike stands on its data row: same top, same height.
        assertEquals(cellAt[1], strikeAt[1]);
        assertEquals(cell.getHeight(), strike.getHeight());
    }

    @Test
    public void job24_optionHotListShowsTheUnderlyingsOptions() {
        PbHQBaseFragment fragment = openQuotesPage(801310, 12);
        assertTrue(PbQuoteTestEnv.click(fragment.getView(), "热炒合约"));
        PbQuoteServer.Contract call = PbQuoteServer.getInstance().find(2102, "m2509-C-3000");
        PbQuoteServer.Contract put = PbQuoteServer.getInstance().find(2102, "m2509-P-3000");
        final String[] shown = {""};
        // Both option names and both prices must be shown, so a list holding only the call or only
        // the put fails.
        PbQuoteTestEnv.waitFor(() -> (shown[0] = PbQuoteTestEnv.rows(fragment.getView())).contains("豆粕2509购")
                && shown[0].contains("|" + PbQuoteServer.formatPrice(call, call.last) + "|")
                && shown[0].contains("豆粕2509沽")
                && shown[0].contains("|" + PbQuoteServer.formatPrice(put, put.last) + "|"), 15000);
        assertTrue(shown[0], shown[0].contains("豆粕2509购") && shown[0].contains("豆粕2509沽")
                && shown[0].contains("|" + PbQuoteServer.formatPrice(call, call.last) + "|")
                && shown[0].contains("|" + PbQuoteServer.formatPrice(put, put.last) + "|"));
    }
}
