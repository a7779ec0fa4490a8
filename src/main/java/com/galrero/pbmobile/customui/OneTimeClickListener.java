package com.galrero.pbmobile.customui;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on only when the previous one is at least MIN_INTERVAL ms old, so a double tap
 * does not run the action twice.
 */
public class OneTimeClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 1000;
    private final View.OnClickListener listener;
    private long lastClickTime = -MIN_INTERVAL;

    public OneTimeClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
