/*
 * Lazily creates two process-wide executors on first use. One is an unbounded cached pool for
 * one-off work, and the other is a two-thread scheduler behind the timer helpers. Each getter is
 * synchronized, so callers racing on first use share one instance.
 */
package com.galrero.uimanager.data.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Shared background executors: a cached pool for one-off work and a scheduler for delayed and
 * periodic tasks. Delays and periods are in milliseconds.
 */
public class PbPublicExecutorServices {

    private static ExecutorService pubService;
    private static ScheduledExecutorService timerService;

    public static synchronized ExecutorService getPubService() {
        if (pubService == null) {
            pubService = Executors.newCachedThreadPool();
        }
        return pubService;
    }

    private static synchronized ScheduledExecutorService getTimerService() {
        if (timerService == null) {
            // With two threads, a slow task can delay other delayed or periodic tasks that come
            // due at the same moment.
            timerService = Executors.newScheduledThreadPool(2);
        }
        return timerService;
    }

    public static ScheduledFuture<?> delayTimerTask(Runnable task, long delayMillis) {
        return getTimerService().schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static ScheduledFuture<?> delayScheduleTimerTask(Runnable task, int initialDelayMillis, int periodMillis) {
        // At fixed rate, a run that throws suppresses all later runs. A run longer than the period
        // makes the next one start late, never alongside it.
        return getTimerService().scheduleAtFixedRate(task, initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS);
    }

    public static void cancelFutureTask(ScheduledFuture<?> future) {
        if (future != null && !future.isDone()) {
            // With cancel(false), a run already in progress finishes and only later runs are
            // stopped. A null or completed future is ignored.
            future.cancel(false);
        }
    }
}
