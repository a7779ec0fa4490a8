// Stand-in for the maker's native cloud-notice module (com.galrero.yuntzmodule.PbYunTZRequestService) and its notice
// server: send() plays the server sending a notice (the pobopush://notice address the push receivers handle); the
// module keeps every notice it is sent, pushes it to the app online, and answers the load, count, read,
// subscribe and must-read calls from the notices it keeps.
package com.galrero.yuntzmodule;

import com.galrero.stubserver.PbModuleReply;
import com.galrero.stubserver.PbProgramCallback;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.nio.charset.StandardCharsets;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PbYunTZRequestService {

    public static final int FUNC_SUBSCRIBE = 1;
    public static final int FUNC_OFFLINE_TYPE_SWITCH = 2;
    public static final int FUNC_MSG_DETAIL = 3;
    public static final int FUNC_OFFLINE_TYPE_STATUS = 4;
    public static final int FUNC_RING = 5;
    public static final int FUNC_HISTORY = 6;
    public static final int FUNC_MSG_INFO = 8;
    public static final int FUNC_MSG_TYPES = 8;
    public static final int FUNC_BIND_EQUIPMENT = 9;
    public static final int FUNC_OFFLINE_MSG = 10;
    public static final int FUNC_INQUIRE = 11;
    public static final int FUNC_BIND_ACCOUNT = 12;
    public static final int FUNC_BIND_RELATE = 13;
    public static final int FUNC_READ_REPORT = 14;

    private int moduleId = 90007;
    private PbModuleReply.Sink sink = PbProgramCallback.getInstance();
    private String moduleName = "PbModuleYunTZ";
    private boolean ready = false;
    private JSONObject params = new JSONObject();
    /** The notices the server has sent to this device, by id; running modules hold them all. */
    private static final Map<String, JSONObject> messages = new LinkedHashMap<>();
    /** The module running on this device (the last one started). */
    private static PbYunTZRequestService running;
    /** The module's own books: profile flags, latest message per type flag, subscription per type. */
    private final Map<Integer, String> subscriptions = new HashMap<>();
    private final Map<String, String> profile = new LinkedHashMap<>();
    private final Map<Integer, String> latest = new HashMap<>();
    private final Map<Integer, Boolean> offlineTypes = new HashMap<>();
    private final Map<Integer, String> rings = new HashMap<>();

    public int Init(int moduleID, Object callback, String config) {
        moduleId = moduleID;
        sink = new PbProgramCallback(callback);
        Object o = config == null || config.isEmpty() ? null : JSONValue.parse(config);
        if (o instanceof JSONObject && ((JSONObject) o).getAsString("module_name") != null) {
            moduleName = ((JSONObject) o).getAsString("module_name");
        }
        ready = true;
        running = this;
        return 0;
    }

    /**
     * The notice server sends a notice, given as the push address "pobopush://notice?k=id,type&l=level&title=..&
     * content=..&url=..": it is kept, and the running module pushes it to the app unless its type is unsubscribed.
     */
    public static void send(String pushUrl) {
        Map<String, String> q = new HashMap<>();
        String query = URI.create(pushUrl).getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        String[] k = q.getOrDefault("k", "").split(",");
        if (k.length < 2) {
            throw new IllegalArgumentException("a notice needs k=id,type: " + pushUrl);
        }
        JSONObject m = new JSONObject();
        m.put("MsgId", k[0]);
        m.put("MsgType", k[1]);
        m.put("Level", q.getOrDefault("l", "0"));
        m.put("Title", q.getOrDefault("title", ""));
        m.put("Content", q.getOrDefault("content", ""));
        m.put("Url", q.getOrDefault("url", ""));
        m.put("Readed", "0");
        synchronized (messages) {
            messages.putIfAbsent(k[0], m);
        }
        PbYunTZRequestService module = running;
        if (module != null && !"0".equals(module.subscriptions.get(Integer.parseInt(k[1])))) {
            PbModuleReply.push(module.sink, module.moduleId, -1, 0, FUNC_MSG_INFO, 0, info(m));
        }
    }

    /** A notice in the server's form (msg_id, msg_type, title, content, url, platform). */
    private static JSONObject info(JSONObject m) {
        JSONObject o = new JSONObject();
        o.put("msg_id", m.getAsString("MsgId"));
        o.put("msg_type", m.getAsString("MsgType"));
        o.put("title", m.getAsString("Title") == null ? "" : m.getAsString("Title"));
        o.put("content", m.getAsString("Content") == null ? "" : m.getAsString("Content"));
        o.put("url", m.getAsString("Url") == null ? "" : m.getAsString("Url"));
        o.put("platform", m.getAsString("Level") == null ? "0" : m.getAsString("Level"));
        return o;
    }

    /** Per type: the count of notices kept and of those unread. */
    private JSONArray types() {
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (JSONObject m : messages.values()) {
            int[] c = counts.computeIfAbsent(m.getAsString("MsgType"), t -> new int[2]);
            c[0]++;
            c[1] += "1".equals(m.getAsString("Readed")) ? 0 : 1;
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            JSONObject t = new JSONObject();
            t.put("MsgType", e.getKey());
            t.put("Count", String.valueOf(e.getValue()[0]));
            t.put("UnRead", String.valueOf(e.getValue()[1]));
            t.put("Status", subscriptions.getOrDefault(Integer.parseInt(e.getKey()), "1"));
            a.add(t);
        }
        return a;
    }

    private JSONArray unread() {
        JSONArray a = new JSONArray();
        for (JSONObject m : messages.values()) {
            if (!"1".equals(m.getAsString("Readed"))) {
                a.add(m);
            }
        }
        return a;
    }

    private static int write(byte[] buf, int size, String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        if (buf != null && Math.min(size, buf.length) > b.length) {
            System.arraycopy(b, 0, buf, 0, b.length);
            buf[b.length] = 0;
        }
        return b.length;
    }

    private int answer(int owner, int receiver, int func, JSONObject data) {
        int reqNo = PbModuleReply.nextRequestNo();
        PbModuleReply.all(sink, moduleId, 0, owner, receiver, reqNo, func, 0, data);
        return reqNo;
    }

    private static JSONObject result(JSONArray data) {
        JSONObject o = new JSONObject();
        o.put("1", "0");
        o.put("data", data == null ? new JSONArray() : data);
        return o;
    }

    private JSONArray list(int type) {
        JSONArray a = new JSONArray();
        for (JSONObject m : messages.values()) {
            if (type < 0 || String.valueOf(type).equals(m.getAsString("MsgType"))) {
                a.add(m);
            }
        }
        return a;
    }

    public String GetModulName() {
        return moduleName;
    }

    public int GetVersion() {
        return 1;
    }

    public int GetRunStatus() {
        return ready ? 1 : 0;
    }

    public int IsServiceReady() {
        return ready ? 1 : 0;
    }

    public int ReloadConfig() {
        return 0;
    }

    public int CheckActive() {
        return ready ? 0 : -1;
    }

    public int ModifyParam(String value) {
        Object o = value == null ? null : JSONValue.parse(value);
        if (!(o instanceof JSONObject)) {
            return -1;
        }
        params = (JSONObject) o;
        return 0;
    }

    public int GetUnReadMsgCount() {
        int n = 0;
        for (JSONObject m : messages.values()) {
            if (!"1".equals(m.getAsString("Readed"))) {
                n++;
            }
        }
        return n;
    }

    public int GetUnReadMsgCountByType(int msgType) {
        int n = 0;
        for (Object o : list(msgType)) {
            if (!"1".equals(((JSONObject) o).getAsString("Readed"))) {
                n++;
            }
        }
        return n;
    }

    public int LoadMsgTypes(byte[] value, int size) {
        return write(value, size, types().toJSONString());
    }

    public int LoadHDMsgTypes(byte[] value, int size, int infoType) {
        return write(value, size, types().toJSONString());
    }

    public int LoadHDMsgDivdTypes(byte[] value, int size) {
        return write(value, size, types().toJSONString());
    }

    /** The number of types with unread notices. */
    public int CheckTodayMsgTypes() {
        int n = 0;
        for (Object t : types()) {
            n += "0".equals(((JSONObject) t).getAsString("UnRead")) ? 0 : 1;
        }
        return n;
    }

    public int GetMsgTypeById(byte[] value, int size, int msgId) {
        JSONObject m = messages.get(String.valueOf(msgId));
        return write(value, size, m == null ? "" : String.valueOf(m.get("MsgType")));
    }

    public int LoadMsgsByType(byte[] value, int size, int msgType, int keyKey) {
        return write(value, size, list(msgType).toJSONString());
    }

    public int LoadUnReadPopMsgs(byte[] value, int size, int alertLevel, int msgCount) {
        JSONArray a = new JSONArray();
        for (JSONObject m : messages.values()) {
            if (!"1".equals(m.getAsString("Readed")) && (msgCount <= 0 || a.size() < msgCount)) {
                a.add(m);
            }
        }
        return write(value, size, a.toJSONString());
    }

    public int LoadOffLineMsg(byte[] value, int size) {
        return write(value, size, unread().toJSONString());
    }

    /** The ids of the notices of a type received and not yet read. */
    public int GetReceivedMsgIdsByType(byte[] value, int size, int msgType, String key) {
        JSONArray ids = new JSONArray();
        for (Object o : list(msgType)) {
            if (!"1".equals(((JSONObject) o).getAsString("Readed"))) {
                ids.add(((JSONObject) o).getAsString("MsgId"));
            }
        }
        return write(value, size, ids.toJSONString());
    }

    public void UpdateReaded(String msgKey) {
        JSONObject m = messages.get(msgKey);
        if (m != null) {
            m.put("Readed", "1");
        }
    }

    public int AddProfileMsg(String msgKey) {
        if (!messages.containsKey(msgKey)) {
            return -1;
        }
        profile.put(msgKey, "1");
        return 0;
    }

    public int DeleteProfileMsg(String msgKey) {
        return profile.remove(msgKey) == null ? -1 : 0;
    }

    public void UpdateProfileMsg(String msgKey, String status) {
        if (profile.containsKey(msgKey)) {
            profile.put(msgKey, status);
        }
    }

    private JSONArray profileMsgs() {
        JSONArray a = new JSONArray();
        for (String k : profile.keySet()) {
            JSONObject m = messages.get(k);
            if (m != null) {
                a.add(m);
            }
        }
        return a;
    }

    public int GetProFileMsg(byte[] value, int size, String msgKey) {
        JSONObject m = profile.containsKey(msgKey) ? messages.get(msgKey) : null;
        return write(value, size, m == null ? "" : m.toJSONString());
    }

    public int LoadProFileMsg(byte[] value, int size, int typeFlag, String keyKey) {
        return write(value, size, profileMsgs().toJSONString());
    }

    public int LoadProfileTypeMsg(byte[] value, int size, int keyKey, int msgType, String msgCount) {
        return write(value, size, profileMsgs().toJSONString());
    }

    public int LoadProfileTypesMsg(byte[] value, int size, String msgKey) {
        return write(value, size, profileMsgs().toJSONString());
    }

    public int UpdateLatestMsg(String jsonMsg, int msgTypeFlag) {
        latest.put(msgTypeFlag, jsonMsg == null ? "" : jsonMsg);
        return 0;
    }

    public int GetLatestMsg(byte[] value, int size, int msgTypeFlag) {
        String m = latest.get(msgTypeFlag);
        return write(value, size, m == null ? "" : m);
    }

    /** Status "0" unsubscribes the type (its notices are no longer pushed), any other subscribes it. */
    public int PrivateSubscribeOrUnSubscribe(int owner, int receiver, int msgTypeId, String status) {
        subscriptions.put(msgTypeId, "0".equals(status) ? "0" : "1");
        JSONObject t = new JSONObject();
        t.put("MsgType", String.valueOf(msgTypeId));
        t.put("Status", subscriptions.get(msgTypeId));
        JSONArray a = new JSONArray();
        a.add(t);
        return answer(owner, receiver, FUNC_SUBSCRIBE, result(a));
    }

    public int OffLineMsgTypeOpenClose(int owner, int receiver, int msgTypeId, boolean isOpen) {
        offlineTypes.put(msgTypeId, isOpen);
        return answer(owner, receiver, FUNC_OFFLINE_TYPE_SWITCH, result(null));
    }

    public int OffLineMsgTypeStatus(int owner, int receiver) {
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, Boolean> e : offlineTypes.entrySet()) {
            JSONObject o = new JSONObject();
            o.put("MsgType", String.valueOf(e.getKey()));
            o.put("Status", e.getValue() ? "1" : "0");
            a.add(o);
        }
        return answer(owner, receiver, FUNC_OFFLINE_TYPE_STATUS, result(a));
    }

    public int GetMsgDetailById(int owner, int receiver, String msgId) {
        JSONArray a = new JSONArray();
        if (messages.containsKey(msgId)) {
            a.add(messages.get(msgId));
        }
        return answer(owner, receiver, FUNC_MSG_DETAIL, result(a));
    }

    public int GetMsgInfoById(int owner, int receiver, String msgId) {
        JSONObject o = result(null);
        if (messages.containsKey(msgId)) {
            o.put("result", info(messages.get(msgId)));
        }
        return answer(owner, receiver, FUNC_MSG_INFO, o);
    }

    public int UpdateRing(int owner, int receiver, int typeFlag, String ringId) {
        rings.put(typeFlag, ringId);
        return answer(owner, receiver, FUNC_RING, result(null));
    }

    public int HandleMsgHistoryQuery(int owner, int receiver, int msgTypeId, String status) {
        return answer(owner, receiver, FUNC_HISTORY, result(list(msgTypeId)));
    }

    public int CloudRequestMsgTypeQuery(int owner, int receiver) {
        return answer(owner, receiver, FUNC_MSG_TYPES, result(types()));
    }

    public void CloudRequestBindingEquipment(int owner, int receiver, int cloudPushType) {
        answer(owner, receiver, FUNC_BIND_EQUIPMENT, result(null));
    }

    public int CloudRequestOffLineMsg(int owner, int receiver, int cloudPushType, boolean isOnline) {
        return answer(owner, receiver, FUNC_OFFLINE_MSG, result(unread()));
    }

    public int CloudRequestInquire(int owner, int receiver) {
        return answer(owner, receiver, FUNC_INQUIRE, result(list(-1)));
    }

    public int CloudRequestBindOtherAccount(int owner, int receiver, String userName, int userNameType, String pswd,
                                            int pswdType, String equipmentId) {
        return answer(owner, receiver, FUNC_BIND_ACCOUNT, result(null));
    }

    public int CloudRequestOtherAccountBindRelateQuery(int owner, int receiver, String userName, String pswd) {
        return answer(owner, receiver, FUNC_BIND_RELATE, result(null));
    }

    public int CloudReportOnMsgReadedStatus(int owner, int receiver, String msgId, String pushPlatformType) {
        UpdateReaded(msgId);
        return answer(owner, receiver, FUNC_READ_REPORT, result(null));
    }
}
