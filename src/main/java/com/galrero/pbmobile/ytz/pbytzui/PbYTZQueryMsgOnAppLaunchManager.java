/*
 * Runs a start-up notice query in two phases. queryMsgOnAppStart reads ids through loadMsgIds and
 * sends one content request per id, keeping the positive request numbers. The UI handler checks
 * hasMsgInfoReqNo and passes each reply to onMsgContentQueryFinished. When the last outstanding
 * number is removed, the collected notices go to showMessages in one batch; subclasses override
 * loadMsgIds and showMessages, and every method that touches the state is synchronized on the
 * instance.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.app.Activity;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * On app start, asks the notice module for the contents of the unread pop-up notices and shows
 * them together once every reply is in. Replies reach it through the UI handler
 * (function 8, by request number).
 */
public class PbYTZQueryMsgOnAppLaunchManager {

    private static final String TAG = "PbYTZQueryMsg";
    private static final int POP_ALERT_LEVEL = 1;
    private static final int POP_MSG_COUNT = 10;

    private static PbYTZQueryMsgOnAppLaunchManager instance;

    private final Set<Integer> pendingReqNos = new HashSet<>();
    private final List<PbNotificationBean> received = new ArrayList<>();
    private boolean queried;

    public static synchronized PbYTZQueryMsgOnAppLaunchManager getInstance() {
        if (instance == null) {
            instance = new PbYTZQueryMsgOnAppLaunchManager();
        }
        return instance;
    }

    /**
     * The module is looked up on every call; the result is null when it is absent or of another
     * type.
     */
    static PbYunTZRequestService queryService() {
        PbModuleObject moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleYunTZ", 0, moduleObject);
        return moduleObject.mModuleObj instanceof PbYunTZRequestService ? (PbYunTZRequestService) moduleObject.mModuleObj : null;
    }

    /**
     * The text ends at the first zero byte or at the end of the buffer and is decoded as UTF-8, so
     * unused space after a shorter reply is dropped.
     */
    static String readText(byte[] buf) {
        int len = 0;
        while (len < buf.length && buf[len] != 0) {
            len++;
        }
        return new String(buf, 0, len, StandardCharsets.UTF_8);
    }

    static JSONArray toArray(String text) {
        // Empty text, or anything that is not a JSON array, gives an empty array, so callers can
        // iterate without checks.
        Object o = text == null || text.isEmpty() ? null : JSONValue.parse(text);
        return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
    }

    /**
     * The ids of the notices to fetch, read from the module's own store.
     */
    protected List<String> loadMsgIds(PbYunTZRequestService service) {
        byte[] value = new byte[3000];
        // Asks for at most 10 unread pop-up notices of alert level 1; the buffer is regrown the
        // same way as in the subclass.
        int len = service.LoadUnReadPopMsgs(value, value.length, POP_ALERT_LEVEL, POP_MSG_COUNT);
        if (len >= value.length) {
            value = new byte[len + 1];
            service.LoadUnReadPopMsgs(value, value.length, POP_ALERT_LEVEL, POP_MSG_COUNT);
        }
        List<String> ids = new ArrayList<>();
        for (Object o : toArray(readText(value))) {
            // Entries without a MsgId are skipped.
            if (o instanceof JSONObject && ((JSONObject) o).getAsString("MsgId") != null) {
                ids.add(((JSONObject) o).getAsString("MsgId"));
            }
        }
        return ids;
    }

    /**
     * Runs once per process: later main screens do not repeat the query.
     */
    public synchronized void queryMsgOnAppStart(Activity activity, int owner, int receiver) {
        if (queried) {
            return;
        }
        PbYunTZRequestService service = queryService();
        if (service == null) {
            return;
        }
        // The flag is set only after the module is found, so a call made before the module loads
        // lets a later call try again; the flag is never reset.
        queried = true;
        for (String msgId : loadMsgIds(service)) {
            int reqNo = service.GetMsgInfoById(owner, receiver, msgId);
            // A request number of zero or less counts as a failed send and is not waited for.
            if (reqNo > 0) {
                pendingReqNos.add(reqNo);
            }
        }
        PbLog.d(TAG, getClass().getSimpleName() + " queried " + pendingReqNos.size() + " notices");
    }

    public synchronized boolean hasMsgInfoReqNo(int reqNo) {
        return pendingReqNos.contains(reqNo);
    }

    public synchronized void onMsgContentQueryFinished(Activity activity, JSONObject data, int reqNo) {
        // Replies with unknown or already handled numbers are ignored, so a duplicate reply cannot
        // add a notice twice.
        if (!pendingReqNos.remove(reqNo)) {
            return;
        }
        PbNotificationBean bean = PbYTZUtils.pareseOnlinePush(data);
        if (bean != null) {
            // Fetched notices are marked as not live, overriding the true set by pareseOnlinePush.
            bean.online = false;
            received.add(bean);
        }
        // Nothing is shown if every reply failed to parse; the activity used is the one passed
        // with the final reply.
        if (pendingReqNos.isEmpty() && !received.isEmpty()) {
            ArrayList<PbNotificationBean> beans = new ArrayList<>(received);
            received.clear();
            showMessages(activity, beans);
        }
    }

    protected void showMessages(Activity activity, ArrayList<PbNotificationBean> beans) {
        new PbNotificationWrapper(activity, beans).showDialog();
    }
}
