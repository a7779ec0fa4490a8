/*
 * Keeps a recently collected device-info byte array ready for users that PbDataTools.isCTPType
 * accepts. start schedules a task on a shared executor that calls DeviceInfoManager.getCollectInfo
 * and stores the bytes and their time in volatile fields. getPrefetchInfo polls those fields for
 * about three seconds at most. It returns the bytes only if they are younger than fixValidMillis,
 * and null otherwise. stop cancels the task and clears the cache. A second path built on a Future
 * collects once, and awaitPrefetchBytes waits up to three seconds for that result.
 */
package com.galrero.uimanager.data.penetrating;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;
import com.sfit.ctp.info.DeviceInfoManager;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PbCTPPrefetch {
    Handler handler;
    Future<CTPBytes> prefetchFuture;

    /**
     * Period in ms between collections.
     */
    int fixPeriod = 1000;
    /**
     * Cached bytes this old or older, in ms, are rejected.
     */
    int fixValidMillis = 5000;
    ScheduledFuture fixPrefetchFuture;
    /**
     * Written by the scheduled task and read by other threads. volatile makes each write visible
     * to those readers.
     */
    volatile byte[] fixCollectInfo;
    volatile long fixUpdateTime;
    private PbCTPPrefetch() {
    }
    static PbCTPPrefetch instance;

    /**
     * Creates the single instance on first call. synchronized makes concurrent first calls share
     * one object.
     */
    public synchronized static PbCTPPrefetch getInstance() {
        if (instance == null) {
            instance = new PbCTPPrefetch();
        }
        return instance;
    }


    /**
     * An empty id, or one that isCTPType rejects, starts nothing.
     */
    public void start(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // 此方法增加对期货用户的判断
        if (PbDataTools.isCTPType(userId)) {
            startFixPrefetchTask();
        }
    }

    public void stop() {
        stopFixPrefetchTask();
    }

    /**
     * 获取预获取之后的监测信息
     */
    public byte[] getPrefetchInfo() {
        return waitFixPrefetchInfo();
    }

    /************************** !!! ctp !!! *****************************/
    private void scheduleInfoTask() {
        // new Handler() binds to the calling thread's Looper, so the calling thread must have one.
        Handler handler = new Handler();
        Runnable runnable = () -> runDelayedInfoTask();
        // 5s 以内随机延迟
        int delayMillis = new Random().nextInt(5) * 1000;
        PbLog.e("PbDeviceMonitor", " start info task. delay:" + delayMillis);

        handler.postDelayed(runnable, delayMillis);
    }

    private void runDelayedInfoTask() {
        Context context = PbGlobalData.getInstance().getContext();
        byte[] ret = waitFixPrefetchInfo();


    }

    /************************** !!! ctp prefetch task !!! ***************************/
    private void startPrefetchTask() {
        // submit runs collectCtpInfo once, and the returned Future later yields its CTPBytes.
        prefetchFuture = PbPublicExecutorServices.getPubService().submit(prefetchCallable());
        PbLog.e("PbDeviceMonitor", " start prefetch task. period:" + getFixPeriod());
    }

    private void stopPrefetchTask() {
        if (prefetchFuture != null) {
            // cancel(true) also interrupts a collection that is already running.
            prefetchFuture.cancel(true);
            prefetchFuture = null;
            PbLog.e("PbDeviceMonitor", " stop prefetch task");
        }
    }
    private Callable<CTPBytes> prefetchCallable() {
        return () -> collectCtpInfo();
    }

    private CTPBytes collectCtpInfo() throws Exception {
        Context context = PbGlobalData.getInstance().getContext();
        byte[] collectInfo = DeviceInfoManager.getCollectInfo(context);
        long now = System.currentTimeMillis();
        PbLog.d("PbDeviceMonitor", " getCollectionRunnable.  prefetch CTP info :" + BaseUtils.base64encode(collectInfo) +"/n update time:"+now);
        return new CTPBytes(collectInfo, now);
    }

    /**
     * Waits at most 3 s for the Future. A timeout, a cancellation or a collection error is logged
     * and gives null. With no Future it returns null at once.
     */
    private byte[] awaitPrefetchBytes(Context context) {
        long beginTime = System.currentTimeMillis();
        byte[] ret = null;
        if (prefetchFuture != null) {
            try {
                CTPBytes ctpBytes = prefetchFuture.get(3, TimeUnit.SECONDS);
                PbLog.d("PbDeviceMonitor", " get prefetch CTP info : update before(ms):" + (System.currentTimeMillis()-ctpBytes.updateTime));
                PbLog.d("PbDeviceMonitor", " get prefetch CTP info : cost(ms):" + (System.currentTimeMillis()-beginTime));
                return ctpBytes.data;
            } catch (Exception e) {
                e.printStackTrace();
                PbLog.d("PbDeviceMonitor", " getCTPInfoBytes error!!!");
            }
        }

        PbLog.d("PbDeviceMonitor", " get prefetch failed and then get instant CTP info.");
        return ret;
    }

    /**
     * Pairs the collected bytes with the millisecond time they were gathered, so readers can judge
     * their age.
     */
    class CTPBytes {
        byte[] data;
        long updateTime;

        public CTPBytes(byte[] data, long updateTime) {
            this.data = data;
            this.updateTime = updateTime;
        }
    }

    /************************** !!! ctp fix prefetch task fix实现 !!! ************************/
    private void startFixPrefetchTask() {
        // A repeated start while a task exists does nothing, so at most one schedule runs.
        if (fixPrefetchFuture != null) {
            return;
        }
        // Clears earlier bytes so a reader cannot receive data from before this start.
        fixCollectInfo = null;
        fixPrefetchFuture =
                PbPublicExecutorServices.delayScheduleTimerTask(fixUpdateRunnable(), 0, getFixPeriod());
        PbLog.e("PbDeviceMonitor", " start fix prefetch task. period:" + getFixPeriod());
    }

    private void stopFixPrefetchTask() {
        if (fixPrefetchFuture != null) {
            PbPublicExecutorServices.cancelFutureTask(fixPrefetchFuture);
            fixCollectInfo = null;
            fixPrefetchFuture = null;
            PbLog.e("PbDeviceMonitor", " stop fix prefetch task");
        }
    }
    private Runnable fixUpdateRunnable() {
        return () -> updateFixInfo();
    }

    /**
     * Any Throwable clears the cache and cancels the schedule, so one failure ends prefetching
     * until start is called again.
     */
    private void updateFixInfo() {
        Context context = PbGlobalData.getInstance().getContext();
        try {
            fixCollectInfo = DeviceInfoManager.getCollectInfo(context);
            fixUpdateTime = System.currentTimeMillis();
            PbLog.d("PbDeviceMonitor", " getCollectionFixRunnable. update CTPInfoBytes. time:" + fixUpdateTime);
        } catch (Throwable e) {
            //如果有异常，停止
            fixCollectInfo = null;
            stopFixPrefetchTask();
        }
    }

    private int getFixPeriod() {
        return fixPeriod;
    }

    /**
     * Returns null at once when no task is running. While nothing is cached, it sleeps 100 ms up
     * to 30 times, about 3 s in all. Once bytes exist it does not wait for fresher ones. For
     * example, bytes 4200 ms old are returned, while bytes 5000 ms old end the loop with null.
     */
    private byte[] waitFixPrefetchInfo() {
        long beginTime = System.currentTimeMillis();
        byte[] ret = null;
        if (fixPrefetchFuture != null) {
            int k = 0;
            while (k < 30) {
                byte[] info = fixCollectInfo;
                if (info != null) {
                    long interval = System.currentTimeMillis() - fixUpdateTime;
                    PbLog.e("PbDeviceMonitor", " get fix prefetch CTP info : update before(ms):" + interval);
                    if (interval < fixValidMillis) {
                        PbLog.d("PbDeviceMonitor", " get fix prefetch CTP info : cost(ms):" + (System.currentTimeMillis() - beginTime));
                        return info;
                    } else {
                        // 超时失效
                        break;
                    }
                } else {
                    // 缓存无效，等待
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag so the caller still sees the interruption,
                        // then gives up with null.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

                k++;
            }
        }

        PbLog.d("PbDeviceMonitor", " get prefetch failed and then get instant CTP info.");
        return ret;

    }

}
