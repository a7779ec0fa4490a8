/*
 * Robolectric checks that opening a JPush notification leads to the app's main screen with the
 * notification's message. The receiver turns the notification's extras into a view intent, and the
 * package manager must resolve that intent to MainActivity. MainActivity, started with that
 * intent, must then start PbFirstMainActivity with the message type in its extras. The stub HTTP
 * server is started once for the class, and every activity in the app's stack is finished after
 * each test.
 */
package com.galrero.pbmobile.ytz.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.stubserver.PbHttpServer;
import com.welbevo.app.SywgqhMobileApplication;
import com.welbevo.app.activity.MainActivity;
import com.welbevo.app.start.PbUserStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cn.jpush.android.api.NotificationMessage;

/** Job 61: opening a push notification routes through the start-up to the main screen with its message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbPushJobsTest {

    @BeforeClass
    public static void startServers() {
        // Started once before any test, so screens that make requests during start-up have a
        // server to reach.
        PbHttpServer.start();
    }

    @After
    public void leave() {
        // Clears the shared activity stack so that a test does not inherit screens left open by an
        // earlier one.
        PbActivityStack.getInstance().finishAllActivity();
    }

    @Test
    public void job61_openedNotificationReachesMainScreenWithItsMessage() throws Exception {
        PbUserStart.toMainScreen();
        Application app = RuntimeEnvironment.getApplication();

        NotificationMessage message = new NotificationMessage();
        // The extras are a JSON string whose url field uses the pobopush scheme, and its query is
        // passed unchanged, including the comma in k and the percent-encoded title.
        message.notificationExtras = "{\"url\":\"pobopush://notice?k=123,4&l=1&title=%E6%88%90%E4%BA%A4&content=ok\"}";
        new PbJPushMessageReceiver().onNotifyMessageOpened(app, message);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertNotNull(view);
        // Resolving through the package manager proves the manifest declares an activity for this
        // intent's scheme and data, not just that some intent was fired.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("no activity handles " + view.getData(), target);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        MainActivity start = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        Intent routed = null;
        // Routing from MainActivity happens later on the main looper, so the test advances the
        // looper in 100 ms steps for up to 10 seconds until something is started.
        long end = System.currentTimeMillis() + 10000;
        while (routed == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            routed = shadowOf(start).getNextStartedActivity();
        }
        assertNotNull(routed);
        assertEquals(PbFirstMainActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("4", routed.getStringExtra("yunMsgType"));
    }
}
