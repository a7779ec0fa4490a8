/*
 * Hands out increasing int IDs starting at 1000 from one lazily created, process-wide instance,
 * built once through double-checked locking on the volatile field.
 */
package com.welbevo.app.util;

public class AutoIncreaseIDUtil {
    private static volatile AutoIncreaseIDUtil instance;
    private volatile int currentId = 1000;

    private AutoIncreaseIDUtil() {
    }

    public static AutoIncreaseIDUtil getInstance() {
        if (instance == null) {
            synchronized (AutoIncreaseIDUtil.class) {
                if (instance == null) {
                    instance = new AutoIncreaseIDUtil();
                }
            }
        }
        return instance;
    }

    public int getCurrentId() {
        // Locking makes the read and increment one atomic step, so concurrent callers never get
        // the same ID; the first call returns 1000, the next 1001.
        synchronized (AutoIncreaseIDUtil.class) {
            return currentId++;
        }
    }


}
