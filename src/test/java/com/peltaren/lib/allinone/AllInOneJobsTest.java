/*
 * Drives the app-recommendation panel SDK against the stub HTTP server, with a plain Activity as
 * host. Each test creates the panel for the "pbfutures" channel and waits until it has app tiles.
 * It then checks the relates address, the download panel that opens when a tile is tapped, that a
 * tile still works after being removed and re-added, that a second panel loads after a dismissed
 * one is released, and that a tile can still be drawn once its picture has loaded. Each test
 * releases the SDK in a finally block, so a failed assertion does not leave a panel attached to
 * the host.
 */
package com.peltaren.lib.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.stubserver.PbHttpServer;
import com.peltaren.lib.allinone.view.AioRootView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Job 71: the app-recommendation panel fetches the channel's related apps and shows them. */
@RunWith(RobolectricTestRunner.class)
public class AllInOneJobsTest {

    @BeforeClass
    public static void startServer() {
        // Started once, so the panel's requests for related apps and pictures go to the stub
        // server.
        PbHttpServer.start();
    }

    /**
     * Takes the panel to be the last child added to the host's content frame. It polls for up to
     * 10 seconds until the panel has children, idling the looper and sleeping so that network
     * threads can post their results. The panel is returned even if it is still empty, and callers
     * assert on it.
     */
    private static AioRootView loadedPanel(Activity host) throws InterruptedException {
        ViewGroup content = host.findViewById(android.R.id.content);
        AioRootView panel = (AioRootView) content.getChildAt(content.getChildCount() - 1);
        long end = System.currentTimeMillis() + 10000;
        while (panel.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return panel;
    }

    /**
     * Depth-first search for the first app-title view whose text is not empty, which marks a tile
     * that has been filled with data. Returns null if there is none. Any view carrying the
     * tv_app_title id is taken to be a TextView.
     */
    private static TextView titled(View v) {
        if (v.getId() == R.id.tv_app_title && ((TextView) v).getText().length() > 0) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = titled(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void job71_panelShowsTheChannelsApps() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        AllInOneSdk sdk = AllInOneSdk.with(host).initChannelId("pbfutures");
        try {
            sdk.create();
            AioRootView panel = loadedPanel(host);
            assertTrue(panel.getChildCount() > 0);
            // Compares only the first 20 characters of the aio.apiRelates system property, so that
            // property must be set and at least 20 characters long.
            assertTrue(sdk.getApiRelates().startsWith(System.getProperty("aio.apiRelates").substring(0, 20)));
        } finally {
            sdk.release();
        }
    }

    @Test
    public void job71_tappingAnAppNotInstalledShowsItsDownloadPanel() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        AllInOneSdk sdk = AllInOneSdk.with(host).initChannelId("pbfutures");
        try {
            sdk.create();
            // A tile is the grandparent of its title text view, and the download area is looked up
            // inside that tile.
            View tile = (View) titled(loadedPanel(host)).getParent().getParent();
            View download = tile.findViewById(R.id.ll_app_download);
            assertEquals(View.GONE, download.getVisibility());
            tile.performClick();
            // The download panel is shown after a delay, so the looper is advanced 600 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(View.VISIBLE, download.getVisibility());
            assertTrue(((TextView) tile.findViewById(R.id.tv_app_download_size)).getText().length() > 0);
            // The download link opens in a browser, so it is a full address.
            download.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String link = String.valueOf(shadowOf(host).getNextStartedActivity().getData());
            // The return value of start() serves as the server's base address, which the download
            // link must begin with.
            assertTrue(link.startsWith(PbHttpServer.start() + "/"));
            // Fetching the link checks that the stub server actually serves an APK at that
            // address, not just that the address looks right.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(link).openConnection();
            assertEquals(200, c.getResponseCode());
            assertEquals("application/vnd.android.package-archive", c.getContentType());
        } finally {
            sdk.release();
        }
    }

    @Test
    public void job71_anAppTileTakenOffAndPutBackStillOpensItsDownloadPanel() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        AllInOneSdk sdk = AllInOneSdk.with(host).initChannelId("pbfutures");
        try {
            sdk.create();
            View tile = (View) titled(loadedPanel(host)).getParent().getParent();
            ViewGroup row = (ViewGroup) tile.getParent();
            // The tile is put back at the same index, so only the detach and reattach differ from
            // the previous test.
            int at = row.indexOfChild(tile);
            row.removeView(tile);
            row.addView(tile, at);
            tile.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(View.VISIBLE, tile.findViewById(R.id.ll_app_download).getVisibility());
        } finally {
            sdk.release();
        }
    }

    @Test
    public void job71_aPanelHiddenAsItsAppsArriveThenReleasedLetsTheNextPanelLoad() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The data-ready callback dismisses the panel as soon as its apps arrive. After release, a
        // fresh panel on the same host must still load its tiles.
        AllInOneSdk.with(host).initChannelId("pbfutures").initAioDataReadyCallback(() -> AllInOneSdk.with(host).dismiss()).create();
        loadedPanel(host);
        AllInOneSdk.with(host).release();
        AllInOneSdk sdk = AllInOneSdk.with(host).initChannelId("pbfutures");
        try {
            sdk.create();
            assertTrue(loadedPanel(host).getChildCount() > 0);
        } finally {
            sdk.release();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job71_anAppTileWithItsPictureTakenOffAndPutBackStillDraws() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        AllInOneSdk sdk = AllInOneSdk.with(host).initChannelId("pbfutures");
        try {
            sdk.create();
            View tile = (View) titled(loadedPanel(host)).getParent().getParent();
            View picture = tile.findViewById(R.id.rl_app);
            // The default background stays until the tile's picture has loaded.
            Drawable byDefault = picture.getBackground();
            // Polls for up to 10 seconds until the background drawable differs from the default
            // one, which shows the tile's picture has been applied.
            long end = System.currentTimeMillis() + 10000;
            while (picture.getBackground() == byDefault && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue(picture.getBackground() != byDefault);
            ViewGroup row = (ViewGroup) tile.getParent();
            int at = row.indexOfChild(tile);
            row.removeView(tile);
            row.addView(tile, at);
            // Bitmap.createBitmap throws on a zero width or height, so the tile must still have
            // been laid out with a size after it was put back.
            tile.draw(new Canvas(Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888)));
        } finally {
            sdk.release();
        }
    }
}
