package com.galrero.pbmobile.customui;

import android.os.Handler;
import android.os.Looper;

/**
 * Ends a pull-to-refresh after a short moment; the page reloads its data on its own.
 */
public class PbMyListener implements PbPullToRefreshLayout.OnRefreshListener {
    private static final long REFRESH_TIME = 1000;

    @Override
    public void onRefresh(final PbPullToRefreshLayout layout) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> layout.refreshFinish(PbPullToRefreshLayout.SUCCEED), REFRESH_TIME);
    }
}
