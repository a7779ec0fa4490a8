package com.galrero.pbmobile.utils;

import android.os.SystemClock;

/**
 * A door that closes for a while each time it is passed: isDoorOpen() is false until the delay
 * given to setStart has run out.
 */
public class PbDelayDoor {
    private long openAt = 0;

    public synchronized boolean isDoorOpen() {
        return SystemClock.elapsedRealtime() >= openAt;
    }

    public synchronized void setStart(long delayMs) {
        openAt = SystemClock.elapsedRealtime() + delayMs;
    }
}
