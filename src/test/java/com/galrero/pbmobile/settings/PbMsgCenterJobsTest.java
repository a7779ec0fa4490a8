/*
 * Checks notices pushed through the cloud-notice request service: the must-read dialogs shown at
 * launch, and the YTZInterface bridge taken from the message-centre activity's engine. Notices are
 * sent first, then newLaunch() clears the launch managers' "queried" flags and reaches the main
 * screen, so the launch query runs again over what was sent. bridge() builds a fresh
 * message-centre activity and reads its private engine through fieldOf(). The singletons, the stub
 * server and the activity stack carry state between tests. After each test every activity on the
 * stack is finished.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZQueryMsgForceOnAppLaunchManager;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZQueryMsgOnAppLaunchManager;
import com.galrero.stubserver.PbHttpServer;
import com.welbevo.app.SywgqhMobileApplication;
import com.welbevo.app.start.PbUserStart;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;

/** Job 62: the message centre page's cloud-notice bridge keeps and returns a message, long ones included. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbMsgCenterJobsTest {

    @BeforeClass
    public static void startServers() {
        // Started once for the class, before any test sends a notice.
        PbHttpServer.start();
    }

    @After
    public void leave() {
        PbActivityStack.getInstance().finishAllActivity();
    }

    /**
     * Walks from the object's runtime class up the superclass chain and returns the first field
     * declared with that name, private ones included. A field in a subclass therefore hides one of
     * the same name higher up. When the walk passes Object and reaches null, NoSuchFieldException
     * is thrown.
     */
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

    /** A new process has not yet asked for the notices of its launch; then the user starts the app. */
    private static void newLaunch() throws Exception {
        // The field is looked up on the non-force class and set on both singletons. Field.set
        // throws IllegalArgumentException unless both are instances of that class.
        for (Object launch : new Object[]{PbYTZQueryMsgOnAppLaunchManager.getInstance(), PbYTZQueryMsgForceOnAppLaunchManager.getInstance()}) {
            Field queried = PbYTZQueryMsgOnAppLaunchManager.class.getDeclaredField("queried");
            queried.setAccessible(true);
            queried.set(launch, false);
        }
        // The start runs only after both flags are false, so each manager queries again.
        PbUserStart.toMainScreen();
    }

    private static YTZInterface bridge() throws Exception {
        // Each call builds a new activity. The engine is read from its private field after the
        // looper has run the setup work.
        PbMsgCenterActivity activity = Robolectric.buildActivity(PbMsgCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ((PbEngine) fieldOf(activity, "mPbEngine")).YTZ();
    }

    @Test
    public void job62_sentNoticesAreCountedListedAndTheMustReadOneShowsAtStart() throws Exception {
        // The k parameter pairs id 6201 with type 3 and id 6202 with type 11. This matches the
        // later type-3 load, the type-11 unread count and the read update by "6201".
        PbYunTZRequestService.send("pobopush://notice?k=6201,3&l=2&title=" + URLEncoder.encode("交易所通知", "UTF-8")
                + "&content=" + URLEncoder.encode("豆粕保证金上调", "UTF-8"));
        PbYunTZRequestService.send("pobopush://notice?k=6202,11&l=1&title=" + URLEncoder.encode("必读公告", "UTF-8")
                + "&content=" + URLEncoder.encode("今晚系统升级", "UTF-8"));
        newLaunch();
        // 500 ms of looper time lets delayed launch work show the must-read dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Dialog mustRead = null;
        // The must-read dialog is found by its message list view. If several showing dialogs
        // match, the last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(com.galrero.pbmobile.R.id.lv_pop_msgs) != null) {
                mustRead = d;
            }
        }
        assertNotNull("no must-read dialog", mustRead);
        assertEquals("必读公告", ((TextView) mustRead.findViewById(com.galrero.pbmobile.R.id.tv_pop_title)).getText().toString());

        YTZInterface ytz = bridge();
        // Before anything is confirmed, both sent notices count as unread.
        assertEquals(2, ytz.ytzGetUnReadMsgCount());
        assertTrue(ytz.ytzLoadMsgsByType(3, 0).contains("交易所通知"));

        // Confirming the dialog must clear the type-11 unread count. Marking 6201 read then brings
        // the total to zero.
        mustRead.findViewById(com.galrero.pbmobile.R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ytz.ytzGetUnReadMsgCountByType(11));
        ytz.ytzUpdateReaded("6201");
        assertEquals(0, ytz.ytzGetUnReadMsgCount());
    }

    @Test
    public void job62_eachMustReadPageShowsItsOwnTitle() throws Exception {
        // Two must-read notices of different types are shown as pages in one pager dialog rather
        // than in the list dialog.
        PbYunTZRequestService.send("pobopush://notice?k=6211,11&l=1&title=" + URLEncoder.encode("必读：规则", "UTF-8")
                + "&content=" + URLEncoder.encode("夜盘时间调整", "UTF-8"));
        PbYunTZRequestService.send("pobopush://notice?k=6212,12&l=1&title=" + URLEncoder.encode("必读：风险", "UTF-8")
                + "&content=" + URLEncoder.encode("请控制仓位", "UTF-8"));
        newLaunch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog pages = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(com.galrero.pbmobile.R.id.pb_vp_notification_dialog) != null) {
                pages = d;
            }
        }
        assertNotNull("no must-read pages", pages);
        // The same title view is reused across pages. Its text must follow the current page, first
        // in send order.
        TextView title = pages.findViewById(com.galrero.pbmobile.R.id.pb_tv_notification_page_title);
        assertEquals("必读：规则", title.getText().toString());
        ((androidx.viewpager.widget.ViewPager) pages.findViewById(com.galrero.pbmobile.R.id.pb_vp_notification_dialog)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("必读：风险", title.getText().toString());
    }

    @Test
    public void job62_messageCentreBridgeStoresAndReadsBackTheLatestMessage() throws Exception {
        // This test reaches the bridge directly and does not depend on launch-time notices.
        PbUserStart.toMainScreen();
        PbMsgCenterActivity activity = Robolectric.buildActivity(PbMsgCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PbEngine engine = (PbEngine) fieldOf(activity, "mPbEngine");
        assertNotNull(engine);
        YTZInterface ytz = engine.YTZ();

        // Each append adds four characters, and the loop stops at the first length of at least
        // 4000. That gives exactly 1000 appends and 4000 characters, or 12000 bytes in UTF-8 at
        // three bytes each.
        StringBuilder body = new StringBuilder();
        while (body.length() < 4000) {
            body.append("行情提醒");
        }
        String msg = "{\"MsgId\":\"62\",\"MsgType\":\"11\",\"Content\":\"" + body + "\"}";
        // Longer than the bridge's first 3000-byte buffer, so the page gets it through the second read.
        assertEquals(0, ytz.ytzUpdateLatestMsg(msg, 11));
        // The stored JSON must come back unchanged for type 11. Type 12, never written, reads back
        // as an empty string.
        assertEquals(msg, ytz.ytzGetLatestMsg(11));
        assertEquals("", ytz.ytzGetLatestMsg(12));
    }
}
