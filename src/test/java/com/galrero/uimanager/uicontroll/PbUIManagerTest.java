/*
 * Tests the singleton page router: page ids are registered with an activity class and a listener,
 * and commands and module status messages are routed by those ids. A command for a registered id
 * starts that activity with the page id and the caller's extras, and can finish the caller. A
 * command for an unknown id starts nothing. A module status notice reaches the handler of
 * whichever page is registered as top. The singleton keeps its registrations between tests, so
 * each test uses its own page id.
 */
package com.galrero.uimanager.uicontroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PbUIManagerTest {

    /**
     * An empty activity used only as the class that a registered page id resolves to.
     */
    public static class PageActivity extends Activity {
    }

    @Test
    public void registeredPageIdStartsItsActivityAndClosesTheCaller() {
        PbUIManager.getInstance().regUIListener(801001, PageActivity.class, new PbUIListener());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        Intent intent = new Intent();
        intent.putExtra("code", "IF2412");
        // The final true asks the manager to close the calling activity, which the isFinishing
        // check below confirms.
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, from, intent, true));

        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(801001, started.getIntExtra("pageId", 0));
        assertEquals("IF2412", started.getStringExtra("code"));
        assertTrue(from.isFinishing());
    }

    @Test
    public void unknownPageIdStartsNothing() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // 123456 is never registered, so no activity should be started and the caller is left
        // open.
        PbUIManager.getInstance().execUICommand(new PbUICommand(123456, from, new Intent(), false));
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void moduleStatusReachesTheTopPageHandler() {
        final List<Message> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the original message once
                // handleMessage returns, which would clear its fields before the asserts run.
                received.add(Message.obtain(msg));
            }
        };
        PbUIListener listener = new PbUIListener();
        PbUIManager.getInstance().regUIListener(802002, PageActivity.class, listener);
        listener.regHandler(handler);
        // Marking 802002 as the top page is what routes the status notice to this listener's
        // handler.
        PbUIManager.getInstance().registerTop(802002);

        JSONObject jData = new JSONObject();
        jData.put("jyReconnectErrMsg", "down");
        // The fourth argument is the entry count of jData, here 1. The other values come back
        // unchanged in the message bundle.
        PbUIManager.getInstance().notifyModulCurStatus(90002, 3, -9996, jData.size(), jData);
        // The notice is posted to the main looper, so the looper must be idled before the handler
        // has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        Message msg = received.get(0);
        assertEquals(1004, msg.what);
        assertEquals(90002, msg.getData().getInt("moduleId"));
        assertEquals(3, msg.getData().getInt("reservId"));
        assertEquals(-9996, msg.getData().getInt("status"));
        assertEquals("down", ((JSONObject) msg.getData().getSerializable("jData")).getAsString("jyReconnectErrMsg"));
    }
}
