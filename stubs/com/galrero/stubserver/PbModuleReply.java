// Stand-in for the native modules' reply thread: the maker's modules answer on their own threads through the
// module callback they were started with; here replies are posted to the main looper in the order they were made.
package com.galrero.stubserver;

import android.os.Handler;
import android.os.Looper;

import net.minidev.json.JSONObject;

public class PbModuleReply {

    /** The program's side of a module callback, as the module sees it. */
    public interface Sink {
        void onDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int funcNo,
                             long errorCode, int isLastPack, int size, JSONObject data);

        void onDataPush(int moduleId, int owner, int reservId, int funcNo, int submode, JSONObject data);
    }

    private static Handler handler;
    private static int requestNo = 0;

    public static synchronized int nextRequestNo() {
        requestNo++;
        return requestNo;
    }

    static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void post(Runnable r) {
        handler().post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        handler().postDelayed(r, delayMs);
    }

    public static void all(final Sink sink, final int moduleId, final int reservId, final int owner, final int receiver,
                           final int reqNo, final int funcNo, final long errorCode, final JSONObject data) {
        if (sink == null) {
            return;
        }
        final int size = data == null ? 0 : data.toJSONString().length();
        post(() -> sink.onDataAllReturn(moduleId, reservId, owner, receiver, reqNo, funcNo, errorCode, 1, size, data));
    }

    public static void push(final Sink sink, final int moduleId, final int owner, final int reservId, final int funcNo,
                            final int submode, final JSONObject data) {
        if (sink == null) {
            return;
        }
        post(() -> sink.onDataPush(moduleId, owner, reservId, funcNo, submode, data));
    }
}
