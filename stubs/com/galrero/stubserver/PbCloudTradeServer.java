// Stand-in for the cloud condition-order server (the "condition" serverUrl of the config centre) that
// ui/cloudtrade/PbBindAccountManager calls through httputils/CloudTradeInterface over HTTP: registration of the cloud
// user, binding of trade accounts (bind, list, change password, unbind), condition orders of type 1 (condition and
// line orders), 2 (stop-loss/take-profit) and 3 (price alerts): new, revise, status commands (delete and others),
// undone/done lists and the stop-price cache, and the probe. Paths are <base>/android/<jgid>/...; the cloud user is the
// "uid" header with its "sid" token. It keeps users, bindings and orders in its own state; orders are kept and listed,
// none is watched or fired. attach() serves it on the local HTTP server and points pb.cloudTradeUrl at it.
package com.galrero.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PbCloudTradeServer {
    public static final String PROP_URL = "pb.cloudTradeUrl";
    private static final String CONTEXT = "/cloudtrade/";

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> publicKeys = new HashMap<>();
    private static final Map<String, JSONObject> bindings = new LinkedHashMap<>();
    private static final Map<String, JSONObject> conditions = new LinkedHashMap<>();
    private static int bindSeq;
    private static int conditionSeq;

    /** Serves the stand-in under /cloudtrade/ of the local server and points the cloud trade URL at it. */
    public static void attach(HttpServer server, String origin) {
        server.createContext(CONTEXT, PbCloudTradeServer::handle);
        System.setProperty(PROP_URL, origin + CONTEXT);
    }

    /** The bindings held: bindID, uid, account, type, loginType, seatNum, pwd. */
    public static synchronized List<JSONObject> bindings() {
        return copies(bindings);
    }

    /** The condition orders held, undone and done. */
    public static synchronized List<JSONObject> conditions() {
        return copies(conditions);
    }

    private static List<JSONObject> copies(Map<String, JSONObject> m) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : m.values()) {
            l.add(o.clone());
        }
        return l;
    }

    private static void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            String[] parts = ex.getRequestURI().getPath().substring(CONTEXT.length()).split("/");
            String method = ex.getRequestMethod().toUpperCase();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject in = body.trim().startsWith("{") ? JSON.parseObject(body) : new JSONObject();
            String uid = ex.getRequestHeaders().getFirst("uid");
            String sid = ex.getRequestHeaders().getFirst("sid");
            List<String> res = new ArrayList<>();
            for (int i = 2; i < parts.length; i++) {
                res.add(parts[i]);
            }
            if (parts.length < 3) {
                reply = fail("404", "未知请求");
            } else if (res.size() == 2 && res.get(0).equals("probe") && res.get(1).equals("status")) {
                reply = ok("服务正常");
            } else if (isEmpty(uid) || isEmpty(sid)) {
                reply = fail("401", "云账号未登录");
            } else {
                synchronized (PbCloudTradeServer.class) {
                    reply = route(method, res, q, in, uid);
                }
            }
        } catch (RuntimeException e) {
            reply = fail("500", "请求格式错误");
        }
        byte[] b = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static JSONObject route(String method, List<String> res, Map<String, String> q, JSONObject in, String uid) {
        String what = res.get(0) + "/" + (res.size() > 1 ? res.get(1) : "");
        String id = res.size() > 2 ? res.get(2) : null;
        switch (what) {
            case "registration/detail":
                return register(uid, in);
            case "binding/list":
                return bindingList(uid, q);
            case "binding/detail":
                if ("POST".equals(method)) {
                    return bind(uid, in);
                } else if ("PUT".equals(method)) {
                    return changePwd(uid, id, in);
                } else if ("DELETE".equals(method)) {
                    return unbind(uid, id);
                }
                break;
            case "condition/detail":
                if ("POST".equals(method)) {
                    return newCondition(uid, in);
                } else if ("PUT".equals(method)) {
                    return reviseCondition(uid, id, in);
                }
                break;
            case "condition/status":
                return conditionStatus(uid, id, in);
            case "condition/undonelist":
                return conditionList(uid, q, false);
            case "condition/donelist":
                return conditionList(uid, q, true);
            case "condition/tempinfo":
                return tempInfo(uid, q);
            default:
                break;
        }
        return fail("404", "未知请求");
    }

    private static JSONObject register(String uid, JSONObject in) {
        String key = publicKeys.get(uid);
        if (key == null) {
            byte[] b = new byte[32];
            random.nextBytes(b);
            key = Base64.getEncoder().encodeToString(b);
            publicKeys.put(uid, key);
        }
        JSONObject r = ok("注册成功");
        r.put("publicKey", key);
        r.put("mobile", in.getString("mobile"));
        return r;
    }

    private static JSONObject bindingList(String uid, Map<String, String> q) {
        JSONArray result = new JSONArray();
        for (JSONObject b : bindings.values()) {
            if (!uid.equals(b.getString("uid"))
                    || !matches(q.get("accountType"), b.getString("type"))
                    || !matches(q.get("loginType"), b.getString("loginType"))
                    || !matches(q.get("account"), b.getString("account"))) {
                continue;
            }
            result.add(bindingItem(b));
        }
        JSONObject r = ok("查询成功");
        r.put("result", result);
        return r;
    }

    private static JSONObject bindingItem(JSONObject b) {
        JSONObject item = new JSONObject();
        for (String k : new String[]{"bindID", "loginType", "account", "type", "seatGroup", "seatGroupName", "agreementId", "agreementTplId"}) {
            item.put(k, b.getString(k));
        }
        item.put("unDoneCnt", String.valueOf(undoneCount(b.getString("bindID"))));
        return item;
    }

    private static JSONObject bind(String uid, JSONObject in) {
        if (!publicKeys.containsKey(uid)) {
            return fail("403", "云账号未注册");
        }
        String account = in.getString("account");
        if (isEmpty(account) || isEmpty(in.getString("loginType")) || in.getString("accountType") == null) {
            return fail("400", "绑定参数不全");
        }
        if (isEmpty(in.getString("pwd")) || in.getString("pwd").trim().isEmpty()) {
            return fail("400", "交易密码为空");
        }
        JSONObject b = null;
        for (JSONObject old : bindings.values()) {
            if (uid.equals(old.getString("uid")) && account.equals(old.getString("account"))
                    && in.getString("loginType").equals(old.getString("loginType"))
                    && in.getString("accountType").equals(old.getString("type"))) {
                b = old;
            }
        }
        if (b == null) {
            b = new JSONObject();
            b.put("bindID", "B" + (++bindSeq));
            b.put("uid", uid);
            b.put("account", account);
            b.put("type", in.getString("accountType"));
            b.put("loginType", in.getString("loginType"));
            b.put("seatGroup", in.getString("seatNum"));
            b.put("seatGroupName", "");
            b.put("agreementId", "");
            b.put("agreementTplId", "");
            bindings.put(b.getString("bindID"), b);
        }
        b.put("seatNum", in.getString("seatNum"));
        b.put("pwd", in.getString("pwd"));
        JSONObject r = ok("绑定成功");
        r.putAll(bindingItem(b));
        return r;
    }

    private static JSONObject changePwd(String uid, String bindId, JSONObject in) {
        JSONObject b = ownBinding(uid, bindId);
        if (b == null) {
            return fail("404", "绑定不存在");
        }
        b.put("pwd", in.getString("pwd"));
        if (in.getString("seatNum") != null) {
            b.put("seatNum", in.getString("seatNum"));
        }
        return ok("修改成功");
    }

    private static JSONObject unbind(String uid, String bindId) {
        if (ownBinding(uid, bindId) == null) {
            return fail("404", "绑定不存在");
        }
        bindings.remove(bindId);
        conditions.values().removeIf(c -> bindId.equals(c.getString("bindId")));
        return ok("解绑成功");
    }

    private static JSONObject ownBinding(String uid, String bindId) {
        JSONObject b = bindId == null ? null : bindings.get(bindId);
        return b != null && uid.equals(b.getString("uid")) ? b : null;
    }

    private static JSONObject newCondition(String uid, JSONObject in) {
        String type = in.getString("type");
        String bindId = in.getString("bindID");
        if (!"3".equals(type) && ownBinding(uid, bindId) == null) {
            return fail("404", "交易账号未绑定");
        }
        if (isEmpty(type) || conditionValue(in.getString("conditionValue")) == null) {
            return fail("400", "条件单内容错误");
        }
        JSONObject c = new JSONObject();
        c.put("id", "C" + (++conditionSeq));
        c.put("userId", uid);
        c.put("createUser", uid);
        c.put("status", "0");
        c.put("done", false);
        fill(c, in);
        conditions.put(c.getString("id"), c);
        JSONObject r = ok("条件单已提交");
        r.put("conditionID", c.getString("id"));
        return r;
    }

    private static void fill(JSONObject c, JSONObject in) {
        c.put("bindId", in.getString("bindID"));
        c.put("type", in.getString("type"));
        c.put("subType", in.getString("subType"));
        c.put("contractname", in.getString("contractName"));
        c.put("name", in.getString("name"));
        c.put("source", "mobile");
        c.put("conditionValue", in.getString("conditionValue"));
    }

    private static JSONObject reviseCondition(String uid, String id, JSONObject in) {
        JSONObject c = ownCondition(uid, id);
        if (c == null) {
            return fail("404", "条件单不存在");
        }
        if (conditionValue(in.getString("conditionValue")) == null) {
            return fail("400", "条件单内容错误");
        }
        fill(c, in);
        if (in.getString("status") != null) {
            c.put("status", in.getString("status"));
        }
        return ok("条件单已修改");
    }

    private static JSONObject conditionStatus(String uid, String id, JSONObject in) {
        JSONObject c = ownCondition(uid, id);
        String command = in.getString("command");
        if (c == null) {
            return fail("404", "条件单不存在");
        }
        if (isEmpty(command)) {
            return fail("400", "缺少操作");
        }
        if ("delete".equals(command)) {
            conditions.remove(id);
            return ok("条件单已删除");
        }
        c.put("status", command);
        return ok("条件单已更新");
    }

    private static JSONObject ownCondition(String uid, String id) {
        JSONObject c = id == null ? null : conditions.get(id);
        return c != null && uid.equals(c.getString("userId")) ? c : null;
    }

    private static JSONObject conditionList(String uid, Map<String, String> q, boolean done) {
        JSONArray list = new JSONArray();
        for (JSONObject c : conditions.values()) {
            if (!uid.equals(c.getString("userId")) || c.getBooleanValue("done") != done
                    || !matches(q.get("type"), c.getString("type"))
                    || !matches(q.get("subType"), c.getString("subType"))
                    || !matches(q.get("bindId"), c.getString("bindId"))
                    || !matches(q.get("contractCode"), contractCode(c))) {
                continue;
            }
            JSONObject item = c.clone();
            item.remove("done");
            list.add(item);
        }
        JSONObject result = new JSONObject();
        result.put("list", list);
        result.put("total", list.size());
        JSONObject r = ok("查询成功");
        r.put("result", result);
        return r;
    }

    private static JSONObject tempInfo(String uid, Map<String, String> q) {
        JSONArray temp = new JSONArray();
        String ids = q.get("conditionID");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JSONObject c = ownCondition(uid, id.trim());
            if (c == null) {
                continue;
            }
            JSONObject stop = positionStop(conditionValue(c.getString("conditionValue")));
            String price = stop == null || stop.getString("StopLossPrice") == null ? "0" : stop.getString("StopLossPrice");
            JSONObject cache = new JSONObject();
            cache.put("Id", c.getString("id"));
            cache.put("CurrStopLossPrice", price);
            cache.put("StopLossBestPrice", price);
            JSONObject item = new JSONObject();
            item.put("cache", cache.toJSONString());
            temp.add(item);
        }
        JSONObject r = ok("查询成功");
        r.put("tempInfo", temp);
        return r;
    }

    private static int undoneCount(String bindId) {
        int n = 0;
        for (JSONObject c : conditions.values()) {
            if (bindId.equals(c.getString("bindId")) && !c.getBooleanValue("done")) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject conditionValue(String text) {
        try {
            return text == null ? null : JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The trade code of an order's first contract, or the quote code of an alert's stock. */
    private static String contractCode(JSONObject c) {
        JSONObject v = conditionValue(c.getString("conditionValue"));
        if (v == null) {
            return null;
        }
        JSONArray contracts = v.getJSONArray("Contracts");
        if (contracts != null && !contracts.isEmpty()) {
            return contracts.getJSONObject(0).getString("ContractCode");
        }
        JSONObject stock = conditionValue(v.getString("Stock"));
        return stock == null ? null : stock.getString("PBCode");
    }

    private static JSONObject positionStop(JSONObject v) {
        JSONArray list = v == null ? null : v.getJSONArray("ConditionList");
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject stop = list.getJSONObject(i).getJSONObject("PositionStop");
            if (stop != null) {
                return stop;
            }
        }
        return null;
    }

    private static boolean matches(String wanted, String value) {
        return isEmpty(wanted) || wanted.equalsIgnoreCase(value);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject ok(String msg) {
        JSONObject r = new JSONObject();
        r.put("code", "0");
        r.put("msg", msg);
        return r;
    }

    private static JSONObject fail(String code, String msg) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return p;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
