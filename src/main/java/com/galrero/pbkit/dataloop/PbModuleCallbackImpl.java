/*
 * Each public entry point wraps its work in a Runnable and passes it to onMain, so the data layer,
 * PbUIManager and page handlers are only touched on the main thread. Inside, the module id picks
 * the path. Quote modules go to PbHQController; most of their callbacks stop there. Trade modules
 * are parsed into PbJYDataManager and then reach the screens. Other modules reach the screens
 * directly. Reply-type messages share one Bundle layout from replyBundle, and send copies the
 * Bundle per receiver. Status changes go through PbUIManager.notifyModulCurStatus rather than a
 * handler message.
 */
package com.galrero.pbkit.dataloop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

/**
 * The callback every module is started with. Modules answer on their own threads; each reply is
 * carried to the main thread, handed to the data layer (PbHQController for the quote modules,
 * PbJYDataManager for the trade modules) and then to the screens as a message: 1000 reply, 1001
 * partial reply, 1002 push, 1003 time-out, 1004 module status. A reply goes to the page that asked
 * (its owner id), or to the top page when that page has no handler, else to the default listener;
 * pushes go to the top page and to the default listener.
 */
public class PbModuleCallbackImpl {

    /**
     * Values for Message.what. No constant is declared here for status changes, since those reach
     * the screens through PbUIManager instead of a handler.
     */
    public static final int MSG_DATA_ALL_RETURN = 1000;
    public static final int MSG_DATA_REP_RETURN = 1001;
    public static final int MSG_DATA_PUSH = 1002;
    public static final int MSG_DATA_TIMEOUT = 1003;

    private static PbModuleCallbackImpl instance;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread the module
     * calls from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized PbModuleCallbackImpl getInstance() {
        if (instance == null) {
            instance = new PbModuleCallbackImpl();
        }
        return instance;
    }

    /**
     * Runs inline when already on the main thread, keeping the call synchronous and in order.
     * Otherwise it posts, so the module's call returns before the work runs and the data object is
     * read later on the main thread.
     */
    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static boolean isHQModule(int moduleId) {
        return moduleId == 90000 || moduleId == 90009;
    }

    private static boolean isTradeModule(int moduleId) {
        return moduleId == 90002 || moduleId == 90003;
    }

    public void onDataAllReturn(final int moduleId, final int reservId, final int owner, final int receiver, final int reqNo,
                                final int funcNo, final long errorCode, final int isLastPack, final int size, final JSONObject data) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Quote replies end here. The controller handles them and no page message is sent.
                if (isHQModule(moduleId)) {
                    PbHQController.getInstance().onDataAllReturn(moduleId, reservId, owner, receiver, reqNo, funcNo, errorCode, isLastPack, size, data);
                    return;
                }
                // Trade replies are parsed first, so PbJYDataManager already holds the parsed data
                // when the page gets 1000. Replies from any other module skip parsing and go
                // straight to the page.
                if (isTradeModule(moduleId)) {
                    PbJYDataManager.getInstance().parseJYData(data, funcNo, isLastPack, owner, receiver, reservId);
                }
                Bundle bundle = replyBundle(moduleId, reservId, owner, receiver, reqNo, funcNo, errorCode, isLastPack, size, data);
                sendToPage(owner, MSG_DATA_ALL_RETURN, bundle);
            }
        });
    }

    public void onDataRepReturn(final int moduleId, final int reservId, final int owner, final int receiver, final int reqNo,
                                final int funcNo, final long errorCode, final int isLastPack, final int size, final JSONObject data) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (isHQModule(moduleId)) {
                    // The controller's signature differs from this one. errorCode goes to both
                    // result and errorCode, narrowed to int. subResult and submode are 0,
                    // isLastPack goes in as finish and reqNo in the cookie slot.
                    PbHQController.getInstance().onDataRepReturn(moduleId, owner, (int) errorCode, 0, 0, reservId, (int) errorCode, isLastPack, reqNo, data);
                    return;
                }
                // Partial replies from non-quote modules skip trade parsing, even for trade
                // modules, and go straight to the owner page.
                sendToPage(owner, MSG_DATA_REP_RETURN, replyBundle(moduleId, reservId, owner, receiver, reqNo, funcNo, errorCode, isLastPack, size, data));
            }
        });
    }

    public void onDataPush(final int moduleId, final int owner, final int reservId, final int funcNo, final int submode, final JSONObject data) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // As with full replies, a quote push is handled only by the controller.
                if (isHQModule(moduleId)) {
                    PbHQController.getInstance().onDataPush(owner, reservId, funcNo, submode, data);
                    return;
                }
                if (isTradeModule(moduleId)) {
                    PbJYDataManager.getInstance().parseJYPushData(data, funcNo, submode, reservId);
                }
                // Push bundles differ from replyBundle: submode is stored under "status", recver,
                // requestNO, errorCode and isLastPack are absent, and size is counted from data,
                // giving 0 when data is null.
                Bundle bundle = new Bundle();
                bundle.putInt("moduleId", moduleId);
                bundle.putInt("reservId", reservId);
                bundle.putInt("owner", owner);
                bundle.putInt("functionNO", funcNo);
                bundle.putInt("status", submode);
                bundle.putInt("size", data == null ? 0 : data.size());
                bundle.putSerializable("jData", data);
                // A push goes to both the top page and the default listener. Each gets its own
                // Bundle copy from send, and either may be skipped if it has no handler.
                sendToTop(MSG_DATA_PUSH, bundle);
                sendToDefault(MSG_DATA_PUSH, bundle);
            }
        });
    }

    public void onDataTimeOut(final int moduleId, final int reservId, final int owner, final int receiver, final int reqNo, final int funcNo, final int errorCode) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Unlike the other callbacks, a quote time-out does not return after the
                // controller, so the owner page still gets 1003.
                if (isHQModule(moduleId)) {
                    PbHQController.getInstance().onDataTimeOut(owner, receiver, moduleId, reservId, errorCode, reqNo);
                }
                // A time-out carries no data: isLastPack is 1, size is 0 and jData is null. The
                // int errorCode is widened to long to fit the shared layout.
                Bundle bundle = replyBundle(moduleId, reservId, owner, receiver, reqNo, funcNo, errorCode, 1, 0, null);
                sendToPage(owner, MSG_DATA_TIMEOUT, bundle);
            }
        });
    }

    /**
     * A module's connection state (for the quote module 2 connecting, 3 logging in, 4 markets,
     * 5 code tables, 20 ready, 1 error).
     */
    public void onModuleCurStatus(final int moduleId, final int reservId, final int status, final JSONObject data) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (isHQModule(moduleId)) {
                    PbHQController.getInstance().onModuleCurStatus(moduleId, 0, 0, status, data);
                    // Set before the broadcast, so a receiver that reads
                    // PbHQConnectManager.hqStatus sees the new value.
                    PbHQConnectManager.getInstance().hqStatus = status;
                    Intent intent = new Intent("hqConnectStatusChange");
                    intent.putExtra("hqConnectStatus", status);
                    // The broadcast stays inside the app. Receivers filter on the action
                    // "hqConnectStatusChange" and read the int extra "hqConnectStatus".
                    LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext()).sendBroadcast(intent);
                }
                // Every module, quote or not, reaches PbUIManager. The size is 0 when data is
                // null.
                PbUIManager.getInstance().notifyModulCurStatus(moduleId, reservId, status, data == null ? 0 : data.size(), data);
            }
        });
    }

    /**
     * The same key set serves 1000, 1001 and 1003 messages, so a page handler can read them the
     * same way. jData is stored as a Serializable reference, not serialized here.
     */
    private static Bundle replyBundle(int moduleId, int reservId, int owner, int receiver, int reqNo, int funcNo,
                                      long errorCode, int isLastPack, int size, JSONObject data) {
        Bundle bundle = new Bundle();
        bundle.putInt("moduleId", moduleId);
        bundle.putInt("reservId", reservId);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", receiver);
        bundle.putInt("requestNO", reqNo);
        bundle.putInt("functionNO", funcNo);
        bundle.putLong("errorCode", errorCode);
        bundle.putInt("isLastPack", isLastPack);
        bundle.putInt("size", size);
        bundle.putSerializable("jData", data);
        return bundle;
    }

    /**
     * Delivery tries the owner page's handler first, then the top page's, then the default
     * listener's, so at most one receives the message. For example, if owner 7 has no handler and
     * the top page 3 has one, page 3 gets it.
     */
    private void sendToPage(int pageId, int what, Bundle bundle) {
        if (!send(PbUIManager.getInstance().getUIListener(pageId), what, bundle) && !sendToTop(what, bundle)) {
            sendToDefault(what, bundle);
        }
    }

    private boolean sendToTop(int what, Bundle bundle) {
        return send(PbUIManager.getInstance().getUIListener(PbUIManager.getInstance().getTopPageId()), what, bundle);
    }

    private void sendToDefault(int what, Bundle bundle) {
        send(PbUIManager.getInstance().getDefaultListner(), what, bundle);
    }

    /**
     * Returns false when there is no listener or no handler; that is what drives the fallback in
     * sendToPage. new Bundle(bundle) is a shallow copy, so receivers get separate maps but share
     * the same jData object.
     */
    private static boolean send(PbUIListener listener, int what, Bundle bundle) {
        if (listener == null) {
            return false;
        }
        Handler handler = listener.getHandler();
        if (handler == null) {
            return false;
        }
        Message message = handler.obtainMessage(what);
        message.setData(new Bundle(bundle));
        handler.sendMessage(message);
        return true;
    }
}
