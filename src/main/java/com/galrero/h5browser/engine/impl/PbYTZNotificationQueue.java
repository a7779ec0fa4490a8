package com.galrero.h5browser.engine.impl;

/**
 * Notification ids of cloud-notice messages: a message is notified under the id its key gives, so
 * reading it in a page can clear that notification.
 */
public class PbYTZNotificationQueue {
    private static final PbYTZNotificationQueue instance = new PbYTZNotificationQueue();

    public static PbYTZNotificationQueue getInstance() {
        return instance;
    }

    public int getNotificationId(String msgKey) {
        return msgKey == null ? 0 : msgKey.hashCode();
    }
}
