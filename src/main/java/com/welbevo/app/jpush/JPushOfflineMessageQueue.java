/*
 * Holds link URLs in a process-wide singleton list guarded by the class lock. put appends. get
 * removes and returns the most recently added entry, so retrieval is last-in first-out, and it
 * returns null when the list is empty. Duplicates and null entries are kept as given.
 */
package com.welbevo.app.jpush;

import java.util.LinkedList;
import java.util.List;

public class JPushOfflineMessageQueue {
    private List<String> msgLinkUrlList = new LinkedList<>();

    private JPushOfflineMessageQueue() {

    }

    private volatile static JPushOfflineMessageQueue instance = null;

    public static JPushOfflineMessageQueue getInstance() {
        if (instance == null) {
            synchronized (JPushOfflineMessageQueue.class) {
                if (instance == null) {
                    instance = new JPushOfflineMessageQueue();
                }
            }
        }
        return instance;
    }

    public void put(String linkUrl) {
        synchronized (JPushOfflineMessageQueue.class) {
            msgLinkUrlList.add(linkUrl);
        }
    }

    public String get() {
        synchronized (JPushOfflineMessageQueue.class) {
            if (isEmpty()) {
                return null;
            }
            // Example: put(a), put(b), then get returns b, then a, then null.
            return msgLinkUrlList.remove(msgLinkUrlList.size() - 1);
        }
    }

    public boolean isEmpty() {
        synchronized (JPushOfflineMessageQueue.class) {
            return msgLinkUrlList.size() == 0 ? true : false;
        }
    }
}
