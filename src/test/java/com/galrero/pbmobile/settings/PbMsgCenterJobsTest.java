package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.stubserver.PbHttpServer;
import com.welbevo.app.SywgqhMobileApplication;
import com.welbevo.app.start.PbUserStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Job 62: the message centre page's cloud-notice bridge keeps and returns a message, long ones included. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbMsgCenterJobsTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @After
    public void leave() {
        PbActivityStack.getInstance().finishAllActivity();
    }

    private static Object fieldOf(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void job62_messageCentreBridgeStoresAndReadsBackTheLatestMessage() throws Exception {
        PbUserStart.toMainScreen();
        PbMsgCenterActivity activity = Robolectric.buildActivity(PbMsgCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PbEngine engine = (PbEngine) fieldOf(activity, "mPbEngine");
        assertNotNull(engine);
        YTZInterface ytz = engine.YTZ();

        StringBuilder body = new StringBuilder();
        while (body.length() < 4000) {
            body.append("行情提醒");
        }
        String msg = "{\"MsgId\":\"62\",\"MsgType\":\"11\",\"Content\":\"" + body + "\"}";
        // Longer than the bridge's first 3000-byte buffer, so the page gets it through the second read.
        assertEquals(0, ytz.ytzUpdateLatestMsg(msg, 11));
        assertEquals(msg, ytz.ytzGetLatestMsg(11));
        assertEquals("", ytz.ytzGetLatestMsg(12));
    }
}
