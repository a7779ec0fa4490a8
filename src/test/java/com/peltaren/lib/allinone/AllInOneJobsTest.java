package com.peltaren.lib.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.galrero.stubserver.PbHttpServer;
import com.peltaren.lib.allinone.view.AioRootView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 71: the app-recommendation panel fetches the channel's related apps and shows them. */
@RunWith(RobolectricTestRunner.class)
public class AllInOneJobsTest {

    @BeforeClass
    public static void startServer() {
        PbHttpServer.start();
    }

    @Test
    public void job71_panelShowsTheChannelsApps() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        AllInOneSdk sdk = AllInOneSdk.with(host).initChannelId("pbfutures");
        try {
            sdk.create();
            ViewGroup content = host.findViewById(android.R.id.content);
            AioRootView panel = (AioRootView) content.getChildAt(content.getChildCount() - 1);
            long end = System.currentTimeMillis() + 10000;
            while (panel.getChildCount() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue(panel.getChildCount() > 0);
            assertTrue(sdk.getApiRelates().startsWith(System.getProperty("aio.apiRelates").substring(0, 20)));
        } finally {
            sdk.release();
        }
    }
}
