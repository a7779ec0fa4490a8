/*
 * Checks the JPushOfflineMessageQueue singleton: links come back newest first, and an emptied
 * queue reports empty and returns null.
 */
package com.welbevo.app.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JPushOfflineMessageQueueTest {

    @Test
    public void queuedPushLinksAreReplayedNewestFirstThenEmpty() {
        // The queue is a shared singleton, so this test relies on it starting empty; leftover
        // links would change the order seen.
        JPushOfflineMessageQueue queue = JPushOfflineMessageQueue.getInstance();
        queue.put("pobo:pageId=801001");
        queue.put("pobo:pageId=902000");
        assertEquals("pobo:pageId=902000", queue.get());
        assertEquals("pobo:pageId=801001", queue.get());
        assertTrue(queue.isEmpty());
        assertNull(queue.get());
    }
}
