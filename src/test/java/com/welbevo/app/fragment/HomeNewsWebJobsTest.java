/*
 * Robolectric tests that drive the home fragment, the news lists, the article, document and web
 * screens against the local PbHttpServer, then check what the views show or which activity a click
 * starts. Server replies arrive on other threads and are posted back to the main looper, so each
 * test polls with waitFor until the expected data has reached the views before asserting. Tests
 * that build a pbmobile screen set the static PbMobileApplication.APP_STATUS to normal first and
 * put it back to killed in a finally block, so later tests see it unchanged. The helpers openHome,
 * openBannerPage, find, visibleTexts and webViewOf build fragments or walk view trees for the
 * tests.
 */
package com.welbevo.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galrero.pbmobile.stockdetail.PbNewsListActivity;
import com.galrero.stubserver.PbHttpServer;
import com.welbevo.app.R;
import com.welbevo.app.SywgqhMobileApplication;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.welbevo.app.activity.DetailActivity;
import com.welbevo.app.activity.RealTimeNewsActivity;
import com.welbevo.app.activity.WebViewActivity;
import com.welbevo.app.bean.home.HomeNewsBean;
import com.welbevo.app.bean.home.RealNewsBean;
import com.welbevo.app.http.RetrofitUtilsPb;
import com.welbevo.app.sender.home.HomeInterface;
import com.youth.banner.Banner;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs 13–18: the white-label home, news, web pages and the JS bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class HomeNewsWebJobsTest {

    /**
     * Runs once before any test in the class, so the server is listening before the first fragment
     * sends a request.
     */
    @BeforeClass
    public static void startServer() {
        // As on a device, Retrofit delivers its callbacks on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        // The same start call returns the server's base address, which later tests call again to
        // build or check URLs.
        PbHttpServer.start();
    }

    /**
     * Polls for up to 10 seconds of real time. Each round advances the Robolectric main looper by
     * 100 ms so posted callbacks run, then sleeps 20 ms so background HTTP threads can progress.
     * It returns quietly on timeout and leaves the caller's assertions to report the failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // A last idle runs anything posted after the final check, so the views are settled when
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns 0 while no adapter is set, so a waitFor condition can poll before the data arrives
     * without a NullPointerException.
     */
    private static int pages(ViewPager pager) {
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Test
    public void job13_homeShowsBannerAndMenusFromServer() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SywgqhHomeFragment home = new SywgqhHomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        Banner banner = home.getView().findViewById(R.id.banner);
        ViewPager menus = home.getView().findViewById(R.id.view_pager);
        // The banner's first child is cast to the ViewPager that holds its pages. The wait ends
        // only when the banner has 2 pages and the menu pager has built its first page.
        waitFor(() -> pages((ViewPager) banner.getChildAt(0)) == 2 && menus.getChildCount() > 0);

        assertEquals(2, pages((ViewPager) banner.getChildAt(0)));
        // Each menu page is a GridView. The item view is built straight from the adapter, so its
        // label can be read before the grid has laid out its children.
        GridView firstPage = (GridView) menus.getChildAt(0);
        View first = firstPage.getAdapter().getView(0, null, firstPage);
        assertEquals("行情", ((TextView) first.findViewById(R.id.text)).getText().toString());
        // 条件单 opens the condition-order list as the program's own condition pages do.
        waitFor(() -> firstPage.getChildCount() > 5);
        // The sixth cell is index 5, so the wait above requires at least six laid-out children
        // before it is read.
        View condition = firstPage.getChildAt(5);
        assertEquals("条件单", ((TextView) condition.findViewById(R.id.text)).getText().toString());
        condition.performClick();
        // getNextStartedActivity returns and removes the intent the click started, whose target
        // class and "url" extra are checked next.
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils.CONDITION_LIST_URL, list.getStringExtra("url"));
    }

    /**
     * commitNow attaches the fragment at once, so getView() is non-null as soon as this returns.
     */
    private static SywgqhHomeFragment openHome(FragmentActivity host) {
        SywgqhHomeFragment home = new SywgqhHomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    @Test
    public void job13_secondNewsTabListsItsOwnNews() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SywgqhHomeFragment home = openHome(host);
        // The tab strip is the first child of the list_news_title container, and its child at
        // index 1 is the tab under test.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.list_news_title)).getChildAt(0);
        ListView rows = home.getView().findViewById(R.id.listview_shenwan);
        // The first tab's rows must load before the click. Otherwise they could arrive after the
        // switch and be mistaken for the second tab's rows.
        waitFor(() -> rows.getAdapter().getCount() > 0);
        View important = tabs.getChildAt(1);
        assertEquals("要闻", ((TextView) important.findViewById(R.id.text_title)).getText().toString());
        important.performClick();
        // Requiring the tab title among the first row's texts tells the second tab's rows apart
        // from the first tab's rows that are still in the list.
        waitFor(() -> rows.getAdapter().getCount() > 0 && visibleTexts(rows.getAdapter().getView(0, null, rows)).contains("要闻"));
        String first = visibleTexts(rows.getAdapter().getView(0, null, rows));
        assertTrue(first, first.contains("国常会部署稳就业稳外贸举措"));
    }

    @Test
    public void job15_flashNewsListedThenReadInFull() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SywgqhHomeFragment home = openHome(host);
        ListView flash = home.getView().findViewById(R.id.list_7x24_hours2);
        // The scan below skips items of any other type, so the wait asks for more than two items
        // before looking for the first RealNewsBean.
        waitFor(() -> flash.getAdapter().getCount() > 2);
        RealNewsBean first = null;
        // The loop condition stops at the first RealNewsBean found. If none is found, first stays
        // null and assertNotNull fails.
        for (int i = 0; i < flash.getAdapter().getCount() && first == null; i++) {
            Object o = flash.getAdapter().getItem(i);
            if (o instanceof RealNewsBean) {
                first = (RealNewsBean) o;
            }
        }
        assertNotNull(first);
        assertEquals("央行开展逆回购操作，资金面维持平稳。", first.getContent());

        // Builds the reader screen's intent by hand from the bean, with a fixed news type and
        // title, and checks the content view shows the same text.
        Intent read = new Intent(host, RealTimeNewsActivity.class)
                .putExtra("content", first.getContent())
                .putExtra("newsTime", first.getTime())
                .putExtra("newsType", "7x24_fast_news")
                .putExtra("newsTitle", "7x24");
        RealTimeNewsActivity a = Robolectric.buildActivity(RealTimeNewsActivity.class, read).setup().get();
        assertEquals(first.getContent(), ((TextView) a.findViewById(R.id.tv_news_content)).getText().toString());
    }

    @Test
    public void job16_articleScreenShowsTheArticle() throws Exception {
        // execute() runs the request on the test thread and blocks until the reply arrives. Index
        // 1 needs at least two items in the list.
        HomeNewsBean item = RetrofitUtilsPb.getInstance().getApiService(HomeInterface.class)
                .getHomeNews1Data().execute().body().getIndexes().get(1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("newsId", item.getID());
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        TextView title = a.findViewById(R.id.title);
        // contentEquals compares with the TextView's CharSequence, so the title is checked without
        // calling toString on each poll.
        waitFor(() -> item.getTitle().contentEquals(title.getText()));
        assertEquals(item.getTitle(), title.getText().toString());
        // The article's body contains its own title, the same rule RetrofitUtilsPbNewsTest checks
        // on the API directly.
        assertTrue(((TextView) a.findViewById(R.id.content)).getText().toString().contains(item.getTitle()));
    }

    /**
     * Depth-first, pre-order search that tests the view itself before its children and returns the
     * first match, or null when the subtree has none. For a decor view holding a FrameLayout that
     * wraps a WebView, the WebView is found on the third call.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void job16_contractNewsListsTheProductsNews() throws Exception {
        com.galrero.hqunit.data.PbStockRecord record = new com.galrero.hqunit.data.PbStockRecord();
        record.HQRecord = new com.galrero.hqunit.data.PbHQRecord();
        // The record's market and contract fields are filled in, and the whole record is passed to
        // the screen as the OPTION_RECORD_NAME extra.
        record.HQRecord.MarketID = 2000;
        record.HQRecord.ContractID = "rb2510";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PbNewsListActivity.class)
                .putExtra(PbNewsListActivity.TYPE_NAME, PbNewsListActivity.QIHUO_TYPE)
                .putExtra(PbNewsListActivity.OPTION_RECORD_NAME, record);
        // Set before the activity is built and restored in finally, so a failed assertion still
        // leaves the static at killed.
        com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_NORMAL;
        try {
            PbNewsListActivity a = Robolectric.buildActivity(PbNewsListActivity.class, open).setup().get();
            // The ListView is searched for inside pb_news_layout rather than looked up by its own
            // id.
            ListView news = find(a.findViewById(com.galrero.pbmobile.R.id.pb_news_layout), ListView.class);
            // The adapter can be null until the first reply arrives, so the condition checks for
            // it before reading the count, which must be exactly 2.
            waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 2);
            assertEquals(2, news.getAdapter().getCount());
            String first = visibleTexts(news.getAdapter().getView(0, null, news));
            assertTrue(first, first.contains("螺纹钢：钢厂检修增多，库存继续去化"));
        } finally {
            com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_KILLED;
        }
    }

    @Test
    public void job16_economicCalendarLoadsTheCalendarPage() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), com.galrero.pbmobile.news.PbNewsActivity.class)
                .putExtra("pageId", 904001);
        com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_NORMAL;
        try {
            android.app.Activity a = Robolectric.buildActivity(com.galrero.pbmobile.news.PbNewsActivity.class, open).setup().get();
            // The WebView sits somewhere in the decor view, so it is found by type.
            WebView web = find(a.getWindow().getDecorView(), WebView.class);
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            String url = shadowOf(web).getLastLoadedUrl();
            // The loaded address must point at the local server. The page is then fetched over
            // HTTP below, because Robolectric's WebView records URLs but does not load or render
            // pages.
            assertTrue(url, url.startsWith(PbHttpServer.start()));
            // What the WebView shows is the page at that address.
            java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            // readAllBytes reads the whole body, decoded as UTF-8 so the Chinese text compares
            // correctly.
            String html = new String(page.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(html, html.contains("一年期贷款市场报价利率(LPR)"));
        } finally {
            com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_KILLED;
        }
    }

    @Test
    public void job16_newsDetailPageLoadsItsPackedPage() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), com.galrero.pbmobile.news.PbNewsDetailActivity.class)
                .putExtra("url", "web1/modules/info/views/detail.html");
        com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_NORMAL;
        try {
            android.app.Activity a = Robolectric.buildActivity(com.galrero.pbmobile.news.PbNewsDetailActivity.class, open).setup().get();
            WebView web = find(a.getWindow().getDecorView(), WebView.class);
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            String url = shadowOf(web).getLastLoadedUrl();
            // The loaded URL must resolve, through its path, to a file that exists on local disk.
            assertTrue(url, new java.io.File(android.net.Uri.parse(url).getPath()).isFile());
        } finally {
            com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_KILLED;
        }
    }

    @Test
    public void job17_badDownloadAddressClosesTheProgressDialog() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), com.welbevo.app.activity.FileOpenActivity.class)
                .putExtra("url", "htp:/not a url");
        // The storage permission is granted before setup, so the screen goes straight to the
        // download instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(com.welbevo.app.activity.FileOpenActivity.class, open).setup();
        // No waitFor here: the error toast must already be shown by the time setup returns.
        assertEquals("出错了", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The check passes when each ProgressDialog ever shown is no longer showing. Dialogs of
        // other types are ignored.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertTrue(!(dialog instanceof android.app.ProgressDialog) || !dialog.isShowing());
        }
    }

    @Test
    public void job17_missingDocumentClosesTheProgressDialog() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), com.welbevo.app.activity.FileOpenActivity.class)
                .putExtra("url", PbHttpServer.start() + "/appfzportal/static/docs/withdrawn-notice.pdf");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(com.welbevo.app.activity.FileOpenActivity.class, open).setup();
        // This failure is reported asynchronously, so the toast is polled for.
        waitFor(() -> "下载失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("下载失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertTrue(!(dialog instanceof android.app.ProgressDialog) || !dialog.isShowing());
        }
    }

    @Test
    public void job17_documentDownloadWaitsForStoragePermission() throws Exception {
        String write = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), com.welbevo.app.activity.FileOpenActivity.class)
                .putExtra("url", PbHttpServer.start() + "/appfzportal/static/docs/withdrawn-notice.pdf");
        // Nothing is granted yet, so setup must ask for the storage permission and must not start
        // a progress dialog.
        android.app.Activity a = Robolectric.buildActivity(com.welbevo.app.activity.FileOpenActivity.class, open).setup().get();
        assertEquals(write, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write);
        // Robolectric does not deliver permission results by itself, so the result is fed to the
        // activity directly after the grant, with 110 as the request code.
        a.onRequestPermissionsResult(110, new String[]{write}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "下载失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("下载失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job17_downloadedPresentationOpensThroughTheFileProvider() throws Exception {
        // FILE_PATH is a private static field of FileOpenActivity, read through reflection to get
        // the folder the screen writes documents to.
        java.lang.reflect.Field folder = com.welbevo.app.activity.FileOpenActivity.class.getDeclaredField("FILE_PATH");
        folder.setAccessible(true);
        java.io.File deck = new java.io.File((String) folder.get(null), "quarterly-review.pptx");
        // The screen keeps the storage folder of the first test that loaded it; a device has only one.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(deck.getParentFile().getParentFile().toPath());
        // Creates the folder if needed and puts a one-byte file under the document's name at the
        // path the screen uses.
        deck.getParentFile().mkdirs();
        java.nio.file.Files.write(deck.toPath(), new byte[]{1});
        Intent open = new Intent(RuntimeEnvironment.getApplication(), com.welbevo.app.activity.FileOpenActivity.class)
                .putExtra("url", PbHttpServer.start() + "/appfzportal/static/docs/quarterly-review.pptx");
        android.app.Activity a = Robolectric.buildActivity(com.welbevo.app.activity.FileOpenActivity.class, open).setup().get();
        // The started intent must carry a content: URI and FLAG_GRANT_READ_URI_PERMISSION, so the
        // viewing app can read the file.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Collects the text of every TextView in the subtree, in pre-order, each followed by '|',
     * including hidden ones. A row whose title is "A" and time is "B" gives "A|B|", so a contains
     * check matches any one field.
     */
    private static String visibleTexts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(visibleTexts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * Opens the home, waits for the banner's first page, clicks it and checks the click started
     * WebViewActivity. The same intent then builds that activity, stopped after create when resume
     * is false, or carried through start, resume and visible when it is true.
     */
    private static WebViewActivity openBannerPage(boolean resume) throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SywgqhHomeFragment home = openHome(host);
        Banner banner = home.getView().findViewById(R.id.banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, page).create();
        return resume ? c.start().resume().visible().get() : c.get();
    }

    private static WebView webViewOf(android.app.Activity a) {
        // Takes the first child of the content view as the layout root and its second child as the
        // WebView. A different layout makes the cast fail.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) root.getChildAt(1);
    }

    @Test
    public void job17_bannerOpensItsWebPage() throws Exception {
        WebViewActivity a = openBannerPage(false);
        // getValidUrl turns the relative page path into the full address, which keeps the path as
        // its suffix and must equal what the WebView loaded.
        String expected = PbConfManager.getInstance().getValidUrl("web1/modules/info/index.html");
        assertTrue(expected.endsWith("web1/modules/info/index.html"));
        assertEquals(expected, shadowOf(webViewOf(a)).getLastLoadedUrl());
    }

    @Test
    public void job18_jsBridgeServesThePage() throws Exception {
        // The bridge test needs a resumed, visible activity, unlike the banner test, which stops
        // after create.
        WebViewActivity a = openBannerPage(true);
        // Takes the object the screen registered on the WebView under PbEngine.JS_NAME, the one
        // page scripts would call.
        PbEngine pbE = (PbEngine) shadowOf(webViewOf(a)).getJavascriptInterface(PbEngine.JS_NAME);
        assertNotNull(pbE);
        assertTrue(pbE.SYS().storePublicData("lastContract", "rb2410"));
        assertEquals("rb2410", pbE.SYS().getPublicData("lastContract"));
        // The device info must be longer than two characters, so an empty "{}" fails the check.
        assertTrue(pbE.SYS().getDeviceJsonInfo().length() > 2);
        // The page's HTTP request gets its reply back in the page.
        int id = pbE.WS().httpOrHttpsRequest(System.getProperty("wb.baseUrl") + "base/base0001/get_url_info?code=ZXKF", "get", "", 0, "{}");
        // Waits until the last evaluated script carries this request's number, so a callback for
        // any other request does not end the wait.
        waitFor(() -> String.valueOf(shadowOf(webViewOf(a)).getLastEvaluatedJavascript()).contains("\"requestNO\":\"" + id + "\""));
        assertTrue(shadowOf(webViewOf(a)).getLastEvaluatedJavascript().startsWith("javascript:WSCallBack("));
    }

    @Test
    public void job14_h5HomeLoadsTheConfiguredHomePage() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        com.galrero.pbmobile.home.PbHomeFragment h5 = new com.galrero.pbmobile.home.PbHomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, h5).commitNow();
        WebView web = h5.getView().findViewById(com.galrero.pbmobile.R.id.pbwv_home_fragment);
        // javascript: calls loaded through the WebView are also recorded, so the wait skips them
        // and ends on the first page address.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && !shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        // The expected page comes from PbGlobalData's H5 home URL, which must be set and
        // non-empty.
        String home = com.galrero.uimanager.data.PbGlobalData.getInstance().getH5HomepageUrl();
        assertTrue(home, home != null && !home.isEmpty());
        assertEquals(PbConfManager.getInstance().getValidUrl(home), shadowOf(web).getLastLoadedUrl());
        // The home page is a file on local disk, and the JavaScript bridge must be attached to the
        // same WebView.
        assertTrue(new java.io.File(android.net.Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath()).isFile());
        assertNotNull(shadowOf(web).getJavascriptInterface(PbEngine.JS_NAME));
    }

    @Test
    public void job16_homeNewsMenuOpensTheNewsScreen() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SywgqhHomeFragment home = openHome(host);
        ViewPager menus = home.getView().findViewById(R.id.view_pager);
        // The news cell is the fourth cell, index 3, so the grid must have more than three
        // children before it is read.
        waitFor(() -> menus.getChildCount() > 0 && ((GridView) menus.getChildAt(0)).getChildCount() > 3);
        View news = ((GridView) menus.getChildAt(0)).getChildAt(3);
        assertEquals("资讯", ((TextView) news.findViewById(R.id.text)).getText().toString());
        news.performClick();
        // The intent the click started is reused below to build the news screen, so it gets the
        // same extras.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(com.galrero.pbmobile.news.PbNewsActivity.class.getName(), next.getComponent().getClassName());
        // The news screen is reached after the start, which marks the app as started.
        com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_NORMAL;
        try {
            android.app.Activity screen = Robolectric.buildActivity(com.galrero.pbmobile.news.PbNewsActivity.class, next).setup().get();
            // The screen must stay open after setup rather than finish itself.
            assertTrue(!screen.isFinishing());
        } finally {
            com.galrero.pbmobile.PbMobileApplication.APP_STATUS = com.galrero.pbmobile.PbMobileApplication.APP_STATUS_KILLED;
        }
    }
}
