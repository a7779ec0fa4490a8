// Stand-in for the HTTP servers the app calls and that cannot be had here: the white-label user and home API
// (Env.baseUrl: login, SMS and picture codes, register, reset and change password, avatar, feedback, ads, menus, app
// version, named addresses, click counts, pb_data news on Env.zhBaseUrl), the HdNews2 news API of RetrofitUtilsPb, the
// IP location lookup of the home, the cloud-certify login and sign-in (PbCloudCertifyManager), the configuration
// centre (PbConfigCenterUtils) and the cloud watch list (PbNewSelfDataManager), and the ID/bank card
// OCR server of cn.priderex.authsdk with its signed transaction API (/api/txn/register, /api/txn/query). One local JDK HttpServer on
// 127.0.0.1 answers them from its own state (users, codes, tokens, feedback) and the data file stubs/data/http.json.
// start() starts it and points the app's base-URL settings (system properties) at it.
package com.galrero.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class PbHttpServer {
    /** Overrides the data file's place; the default is relative to the project directory. */
    public static final String PROP_FILE = "pb.stub.httpdata";

    private static final int OK = 100000;
    private static final int FAIL = 900001;
    private static final int FIELD_ERROR = 900010;
    private static final int TOKEN_INVALID = 200000;
    private static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;

    private static HttpServer server;
    private static String origin;
    private static JSONObject data;
    private static final SecureRandom random = new SecureRandom();

    private static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Map<String, String> graphicCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> smsInbox = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private static final Map<String, Integer> clickCounts = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> feedbacks = new ArrayList<>();
    private static final List<Map<String, String>> logUploads = new ArrayList<>();
    private static final List<Map<String, String>> deviceRecords = new ArrayList<>();
    private static final Map<String, JSONObject> transactions = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> cloudSelfLists = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> videos = new ConcurrentHashMap<>();

    /**
     * Starts the server on 127.0.0.1 (once) and points the app's base URLs at it; returns its origin,
     * "http://127.0.0.1:port". Call before the app's classes read their base URLs.
     */
    public static synchronized String start() {
        if (server != null) {
            return origin;
        }
        try {
            data = loadData();
            for (Object o : data.getJSONArray("users")) {
                JSONObject u = (JSONObject) o;
                users.put(u.getString("mobile"), u);
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", PbHttpServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "PbHttpServer");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in HTTP server failed to start", e);
        }
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("wb.baseUrl", origin + "/appfzportal/");
        System.setProperty("wb.zhBaseUrl", origin);
        System.setProperty("wb.newsBaseUrl", origin + "/");
        System.setProperty("pb.newsMainUrl", origin);
        System.setProperty("pb.newsBackupUrl", origin);
        System.setProperty("pb.newsUrl", origin);
        System.setProperty("wb.pushCallbackUrl", origin + "/appfzportal/servlet/json?funcNo=1109932");
        System.setProperty("wb.ipLocationUrl", origin + "/v3/ip");
        System.setProperty("pb.configCenterUrl", origin + "/configcenter/config");
        System.setProperty("priderex.baseUrl", origin);
        System.setProperty("pb.cloudCertifyUrl", origin + "/certification_rest/sso/");
        System.setProperty("aio.apiRelates", origin + "/rest/group/channel/relates?cid=%s&rettype=appjson");
        PbCloudTradeServer.attach(server, origin);
        return origin;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The last SMS code sent to a mobile number (what the phone shows), or null. */
    public static String lastSmsCode(String mobile) {
        return smsInbox.get(mobile);
    }

    /** The digits of the last picture code shown to a device (what the picture shows), or null. */
    public static String pictureCode(String deviceId) {
        return graphicCodes.get(deviceId);
    }

    /** Feedback received so far: contact, content, mobile. */
    public static synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public static synchronized List<Map<String, String>> logUploads() {
        return new ArrayList<>(logUploads);
    }

    /** The newest app version this server offers (version, full download url, content), as get_app_version gives it. */
    public static JSONObject appVersion() {
        start();
        return absolute(data.getJSONObject("appVersion"));
    }

    private static JSONObject loadData() throws IOException {
        File file = new File(System.getProperty(PROP_FILE, "stubs/data/http.json"));
        return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- dispatch

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.contains("/static/")) {
                staticFile(ex, path);
            } else if (path.contains("/head/")) {
                avatarFile(ex, path);
            } else if (path.endsWith("servlet/json")) {
                pbData(ex, p);
            } else if (path.endsWith("Hd_LatestNewsList.aspx") && p.containsKey("key")) {
                contractNews(ex, p);
            } else if (path.endsWith("Hd_LatestNewsList.aspx")) {
                newsList(ex, p);
            } else if (path.endsWith("/FinancialCalendarNosge.html")) {
                calendar(ex);
            } else if (path.endsWith("/video/upload")) {
                videoUpload(ex);
            } else if (path.endsWith("Hd_NewsContent.aspx")) {
                newsContent(ex, p);
            } else if (path.endsWith("/v3/ip")) {
                JSONObject loc = data.getJSONObject("ipLocation");
                JSONObject r = new JSONObject(true);
                r.put("status", "1");
                r.put("province", loc.getString("province"));
                r.put("city", loc.getString("city"));
                send(ex, 200, "application/json", r.toJSONString());
            } else if (path.startsWith("/api/ocr/")) {
                ocr(ex, path);
            } else if (path.endsWith("/ocr/faceCompare")) {
                faceCompare(ex);
            } else if (path.contains("/app/dzh/getDzhUrl/")) {
                dzhUrl(ex, path);
            } else if (path.startsWith("/api/txn/")) {
                transaction(ex, path);
            } else if (path.endsWith("/channel/relates")) {
                relates(ex, p);
            } else if (path.startsWith("/certification_rest/")) {
                cloudCertify(ex, path, p);
            } else if (path.startsWith("/configcenter/")) {
                configCenter(ex, p);
            } else if (path.startsWith("/cloudself/")) {
                cloudSelf(ex, path);
            } else if (path.startsWith("/logupload/")) {
                logUpload(ex, path);
            } else {
                whiteLabel(ex, path, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "server error: " + e);
        }
    }

    private static void whiteLabel(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String auth = ex.getRequestHeaders().getFirst("authorization");
        switch (name) {
            case "get_graphic_code": {
                String code = String.format("%04d", random.nextInt(10000));
                String device = deviceKey(ex, p);
                graphicCodes.put(device, code);
                JSONObject d = new JSONObject();
                d.put("graphicCodePath", Base64.getEncoder().encodeToString(png(picture(120, 44, code, new Color(0xEEF2F8)))));
                reply(ex, OK, "成功", d);
                return;
            }
            case "send_registe_generate_code":
                sendSms(ex, p, "register", false);
                return;
            case "send_reset_pwd_generate_code":
                sendSms(ex, p, "reset", true);
                return;
            case "get_login_sms_code": {
                String mobile = p.get("mobile");
                if (!users.containsKey(nz(mobile))) {
                    reply(ex, FAIL, "该手机号未注册", null);
                    return;
                }
                reply(ex, OK, "验证码已发送", smsTo(mobile, "login"));
                return;
            }
            case "send_modify_pwd_generate_code": {
                JSONObject u = userOf(auth);
                if (u == null) {
                    reply(ex, TOKEN_INVALID, "登录已失效", null);
                    return;
                }
                if (!checkGraphic(ex, p)) {
                    reply(ex, FAIL, "图形验证码错误", null);
                    return;
                }
                reply(ex, OK, "验证码已发送", smsTo(u.getString("mobile"), "modify"));
                return;
            }
            case "register": {
                String mobile = nz(p.get("mobile"));
                String err = checkNewPassword(p);
                if (users.containsKey(mobile)) {
                    reply(ex, FAIL, "该手机号已注册", null);
                } else if (!useSms(mobile, "register", p.get("generateCode"))) {
                    reply(ex, FAIL, "短信验证码错误或已失效", null);
                } else if (err != null) {
                    fieldError(ex, "loginPwdOne", err);
                } else {
                    addUser(mobile, p.get("loginPwdOne")).put("regAddress", nz(p.get("regAddress")));
                    reply(ex, OK, "注册成功", new JSONObject());
                }
                return;
            }
            case "reset_pwd": {
                String mobile = nz(p.get("mobile"));
                JSONObject u = users.get(mobile);
                String err = checkNewPassword(p);
                if (u == null) {
                    reply(ex, FAIL, "该手机号未注册", null);
                } else if (!useSms(mobile, "reset", p.get("generateCode"))) {
                    reply(ex, FAIL, "短信验证码错误或已失效", null);
                } else if (err != null) {
                    fieldError(ex, "loginPwdOne", err);
                } else {
                    u.put("password", p.get("loginPwdOne"));
                    reply(ex, OK, "密码重置成功", new JSONObject());
                }
                return;
            }
            case "modify_pwd": {
                JSONObject u = userOf(auth);
                String err = checkNewPassword(p);
                if (u == null) {
                    reply(ex, TOKEN_INVALID, "登录已失效", null);
                } else if (!nz(p.get("loginPwd")).equals(u.getString("password"))) {
                    reply(ex, FAIL, "原密码错误", null);
                } else if (!useSms(u.getString("mobile"), "modify", p.get("generateCode"))) {
                    reply(ex, FAIL, "短信验证码错误或已失效", null);
                } else if (err != null) {
                    fieldError(ex, "loginPwdOne", err);
                } else {
                    u.put("password", p.get("loginPwdOne"));
                    reply(ex, OK, "密码修改成功", new JSONObject());
                }
                return;
            }
            case "login": {
                JSONObject u = users.get(nz(p.get("mobile")));
                if (u == null || !u.getString("password").equals(p.get("loginPwd"))) {
                    reply(ex, FAIL, "手机号或密码错误", null);
                    return;
                }
                reply(ex, OK, "登录成功", loginData(u));
                return;
            }
            case "a_key_login": {
                if ("1".equals(p.get("loginType"))) {
                    String mobile = nz(p.get("mobile"));
                    JSONObject u = users.get(mobile);
                    if (u == null) {
                        reply(ex, FAIL, "该手机号未注册", null);
                    } else if (!useSms(mobile, "login", p.get("verifyCode"))) {
                        reply(ex, FAIL, "短信验证码错误或已失效", null);
                    } else {
                        reply(ex, OK, "登录成功", loginData(u));
                    }
                } else {
                    // The one-tap token would be exchanged with the carrier for the number; no carrier here.
                    reply(ex, FAIL, "一键登录认证失败，请使用验证码登录", null);
                }
                return;
            }
            case "update_token": {
                JSONObject u = userOf(auth);
                if (u == null) {
                    reply(ex, TOKEN_INVALID, "登录已失效", null);
                    return;
                }
                tokens.remove(auth);
                JSONObject d = new JSONObject();
                d.put("token", newToken(u));
                reply(ex, OK, "成功", d);
                return;
            }
            case "get_head_img_url": {
                JSONObject u = userOf(auth);
                if (u == null) {
                    reply(ex, TOKEN_INVALID, "登录已失效", null);
                    return;
                }
                JSONObject d = new JSONObject();
                d.put("imagePath", avatars.containsKey(u.getString("userId")) ? avatarUrl(u) : "");
                reply(ex, OK, "成功", d);
                return;
            }
            case "upload_head_img": {
                JSONObject u = userOf(auth);
                if (u == null) {
                    reply(ex, TOKEN_INVALID, "登录已失效", null);
                    return;
                }
                byte[] img;
                try {
                    img = Base64.getMimeDecoder().decode(nz(p.get("photoFile")));
                } catch (IllegalArgumentException e) {
                    img = new byte[0];
                }
                if (img.length == 0) {
                    reply(ex, FAIL, "上传文件失败", null);
                    return;
                }
                avatars.put(u.getString("userId"), img);
                u.put("avatarVersion", u.getIntValue("avatarVersion") + 1);
                JSONObject d = new JSONObject();
                d.put("imagePath", avatarUrl(u));
                reply(ex, OK, "上传成功", d);
                return;
            }
            case "feedback": {
                String content = nz(p.get("content")).trim();
                if (content.isEmpty()) {
                    fieldError(ex, "content", "请输入反馈内容");
                    return;
                }
                Map<String, String> f = new LinkedHashMap<>();
                f.put("contact", nz(p.get("contact")));
                f.put("content", content);
                f.put("mobile", nz(p.get("mobile")));
                synchronized (PbHttpServer.class) {
                    feedbacks.add(f);
                }
                reply(ex, OK, "感谢您的反馈", new JSONObject());
                return;
            }
            case "get_ad_info":
                reply(ex, OK, "成功", absolute(data.getJSONArray("banners")));
                return;
            case "get_menu_info":
                reply(ex, OK, "成功", absolute(data.getJSONArray("menus")));
                return;
            case "get_front_page_ad":
                reply(ex, OK, "成功", absolute(data.getJSONArray("frontPageAds")));
                return;
            case "get_url_info": {
                String link = data.getJSONObject("urlInfo").getString(nz(p.get("code")));
                if (link == null) {
                    reply(ex, FAIL, "未配置该地址", null);
                    return;
                }
                JSONObject d = new JSONObject();
                d.put("code", p.get("code"));
                d.put("url", link.replace("\"/appfzportal/", "\"" + origin + "/appfzportal/"));
                reply(ex, OK, "成功", d);
                return;
            }
            case "record_click_count": {
                String key = nz(p.get("type")) + ":" + nz(p.get("funcSeqId"));
                clickCounts.merge(key, 1, Integer::sum);
                JSONObject d = new JSONObject();
                d.put("count", clickCounts.get(key));
                reply(ex, OK, "成功", d);
                return;
            }
            case "record_imei_uuid_info": {
                synchronized (PbHttpServer.class) {
                    deviceRecords.add(new HashMap<>(p));
                }
                reply(ex, OK, "成功", new JSONObject());
                return;
            }
            case "get_app_version":
                reply(ex, OK, "成功", absolute(data.getJSONObject("appVersion")));
                return;
            default:
                send(ex, 404, "text/plain", "no such endpoint: " + path);
        }
    }

    // ---------------------------------------------------------------- accounts and codes

    private static JSONObject addUser(String mobile, String password) {
        JSONObject u = new JSONObject();
        u.put("mobile", mobile);
        u.put("password", password);
        u.put("userId", String.valueOf(10001 + users.size()));
        users.put(mobile, u);
        return u;
    }

    private static JSONObject loginData(JSONObject u) {
        String token = newToken(u);
        JSONObject sywg = new JSONObject();
        sywg.put("token", token);
        JSONObject pb = new JSONObject();
        pb.put("userId", u.getString("userId"));
        pb.put("loginName", u.getString("mobile"));
        pb.put("token", token);
        pb.put("tokenBeginTime", System.currentTimeMillis());
        pb.put("tokenActiveTime", TOKEN_LIFE_MS);
        JSONObject d = new JSONObject();
        d.put("sywgData", sywg);
        d.put("pbData", pb);
        return d;
    }

    private static String newToken(JSONObject u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), u.getString("mobile"));
        return sb.toString();
    }

    private static JSONObject userOf(String token) {
        String mobile = token == null ? null : tokens.get(token);
        return mobile == null ? null : users.get(mobile);
    }

    private static String deviceKey(HttpExchange ex, Map<String, String> p) {
        String d = p.get("deviceId");
        return d == null || d.isEmpty() ? "ip-" + ex.getRemoteAddress().getAddress().getHostAddress() : d;
    }

    /** A picture code is good for one try. */
    private static boolean checkGraphic(HttpExchange ex, Map<String, String> p) {
        String expected = graphicCodes.remove(deviceKey(ex, p));
        return expected != null && expected.equals(p.get("graphicCode"));
    }

    private static void sendSms(HttpExchange ex, Map<String, String> p, String purpose, boolean mustExist) throws IOException {
        String mobile = nz(p.get("mobile"));
        if (!mobile.matches("1[3-9]\\d{9}")) {
            fieldError(ex, "mobile", "手机号格式不正确");
        } else if (!checkGraphic(ex, p)) {
            reply(ex, FAIL, "图形验证码错误", null);
        } else if (mustExist && !users.containsKey(mobile)) {
            reply(ex, FAIL, "该手机号未注册", null);
        } else if (!mustExist && users.containsKey(mobile)) {
            reply(ex, FAIL, "该手机号已注册", null);
        } else {
            reply(ex, OK, "验证码已发送", smsTo(mobile, purpose));
        }
    }

    private static JSONObject smsTo(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose + ":" + mobile, code);
        smsInbox.put(mobile, code);
        return new JSONObject();
    }

    /** An SMS code is good for one use. */
    private static boolean useSms(String mobile, String purpose, String code) {
        String expected = smsCodes.get(purpose + ":" + mobile);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        smsCodes.remove(purpose + ":" + mobile);
        return true;
    }

    private static String checkNewPassword(Map<String, String> p) {
        String one = nz(p.get("loginPwdOne"));
        if (!one.equals(nz(p.get("loginPwdTwo")))) {
            return "两次输入密码不一致";
        }
        return passwordError(one);
    }

    private static String passwordError(String one) {
        if (one.length() < 8 || one.matches("\\d+") || one.matches("[a-zA-Z]+")) {
            return "密码至少8位，且须包含字母和数字";
        }
        return null;
    }

    private static String avatarUrl(JSONObject u) {
        return origin + "/appfzportal/head/" + u.getString("userId") + ".jpg?v=" + u.getIntValue("avatarVersion");
    }

    /** The app-recommendation panel's list: the apps related to a channel id. */
    private static void relates(HttpExchange ex, Map<String, String> p) throws IOException {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("aioRelates")) {
            JSONObject r = (JSONObject) o;
            if (r.getJSONArray("cids").contains(nz(p.get("cid")))) {
                JSONObject item = absolute(r);
                item.remove("cids");
                item.put("channelInfos", absolute(r.getJSONArray("channelInfos")));
                list.add(item);
            }
        }
        JSONObject head = new JSONObject(true);
        head.put("respCode", "0");
        head.put("respMsg", "");
        JSONObject body = new JSONObject(true);
        body.put("relates", list);
        JSONObject resp = new JSONObject(true);
        resp.put("respHead", head);
        resp.put("respBody", body);
        send(ex, 200, "application/json", resp.toJSONString());
    }

    // ---------------------------------------------------------------- cloud certify

    /**
     * Cloud-certify login (the app user's mobile and password) and token sign-in; a picture code (getCode) and with
     * it an SMS code to register (registerByCode, then checkRegister with mobile, password and OTP) or to change the
     * password (getOtpByCode, then changePwd).
     */
    private static void cloudCertify(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        JSONObject r = new JSONObject(true);
        String mobile = nz(p.get("loginName"));
        String refused = null;
        if (path.endsWith("/getCode")) {
            String codeId = "c" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            String code = String.format("%04d", random.nextInt(10000));
            graphicCodes.put(codeId, code);
            r.put("codeId", codeId);
            r.put("image", Base64.getEncoder().encodeToString(png(picture(120, 44, code, new Color(0xEEF2F8)))));
        } else if (path.endsWith("/registerByCode") || path.endsWith("/getOtpByCode")) {
            boolean register = path.endsWith("/registerByCode");
            String expected = graphicCodes.remove(nz(p.get("codeId")));
            if (!mobile.matches("1[3-9]\\d{9}")) {
                refused = "手机号格式不正确";
            } else if (expected == null || !expected.equals(p.get("code"))) {
                refused = "图形验证码错误";
            } else if (users.containsKey(mobile) == register) {
                refused = register ? "该手机号已注册" : "该手机号未注册";
            } else {
                smsTo(mobile, register ? "certRegister" : "certReset");
                r.put("msg", "验证码已发送");
            }
        } else if (path.endsWith("/checkRegister")) {
            refused = users.containsKey(mobile) ? "该手机号已注册"
                    : !useSms(mobile, "certRegister", p.get("OTP")) ? "短信验证码错误或已失效" : passwordError(nz(p.get("pwd")));
            if (refused == null) {
                r.put("userId", addUser(mobile, p.get("pwd")).getString("userId"));
                r.put("msg", "注册成功");
            }
        } else if (path.endsWith("/changePwd")) {
            refused = !users.containsKey(mobile) ? "该手机号未注册"
                    : !useSms(mobile, "certReset", p.get("OTP")) ? "短信验证码错误或已失效" : passwordError(nz(p.get("pwd")));
            if (refused == null) {
                users.get(mobile).put("password", p.get("pwd"));
                r.put("msg", "密码修改成功");
            }
        } else if (path.endsWith("/tokenSignIn")) {
            JSONObject u = userOf(p.get("token"));
            boolean ok = u != null && u.getString("userId").equals(p.get("uid"));
            r.put("code", ok ? 0 : -1);
            r.put("msg", ok ? "" : "token无效");
        } else if (path.endsWith("/login")) {
            JSONObject u = users.get(nz(p.get("loginName")));
            String pwd = p.containsKey("securePwd") ? p.get("securePwd") : p.get("pwd");
            JSONObject loginUser = new JSONObject(true);
            loginUser.put("loginName", nz(p.get("loginName")));
            if (u != null && u.getString("password").equals(pwd)) {
                JSONObject d = loginData(u);
                loginUser.putAll(d.getJSONObject("pbData"));
                loginUser.put("returnFlag", 0);
            } else {
                loginUser.put("returnFlag", -1);
            }
            r.put("loginUser", loginUser);
        } else {
            send(ex, 404, "text/plain", "no such endpoint: " + path);
            return;
        }
        if (!path.endsWith("/tokenSignIn") && !path.endsWith("/login")) {
            r.put("code", refused == null ? 0 : -1);
            r.put("msg", refused == null ? nz(r.getString("msg")) : refused);
        }
        send(ex, 200, "application/json", r.toJSONString());
    }

    // ---------------------------------------------------------------- config centre and cloud watch list

    /**
     * The configuration centre: the company's configuration when the client's copy is not newer than the
     * server's; a client with a newer copy gets the version only and keeps its own. Server paths in the
     * configuration go out as full addresses of this server.
     */
    private static void configCenter(HttpExchange ex, Map<String, String> p) throws IOException {
        JSONObject conf = data.getJSONObject("configCenter");
        int version = conf.getIntValue("version");
        JSONObject r = new JSONObject(true);
        r.put("version", version);
        r.put("jgid", nz(p.get("jgid")));
        if (parseInt(nz(p.get("version")), -1) <= version) {
            JSONObject body = new JSONObject(true);
            for (Map.Entry<String, Object> group : conf.getJSONObject("body").entrySet()) {
                JSONObject values = new JSONObject(true);
                for (Map.Entry<String, Object> e : ((JSONObject) group.getValue()).entrySet()) {
                    Object v = e.getValue();
                    values.put(e.getKey(), v instanceof String && ((String) v).startsWith("/") ? origin + v : v);
                }
                body.put(group.getKey(), values);
            }
            r.put("body", body);
        }
        send(ex, 200, "application/json", r.toJSONString());
    }

    /**
     * Crash-log upload (the configuration centre's logSetting.logServer plus the broker id): a multipart
     * POST with the phone and the zipped log; each upload is kept with its broker, phone and file size.
     */
    private static void logUpload(HttpExchange ex, String path) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        String phone = formField(body, "phone");
        int file = body.indexOf("name=\"file\"");
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod()) || phone.isEmpty() || file < 0) {
            send(ex, 400, "text/plain", "phone and file are required");
            return;
        }
        Map<String, String> upload = new HashMap<>();
        upload.put("brokerId", path.substring("/logupload/".length()));
        upload.put("phone", phone);
        int fileStart = body.indexOf("\r\n\r\n", file) + 4;
        upload.put("fileBytes", String.valueOf(body.indexOf("\r\n--", fileStart) - fileStart));
        synchronized (PbHttpServer.class) {
            logUploads.add(upload);
        }
        send(ex, 200, "application/json", "{\"retHead\":\"0\"}");
    }

    private static String formField(String multipart, String name) {
        int at = multipart.indexOf("name=\"" + name + "\"");
        int start = at < 0 ? -1 : multipart.indexOf("\r\n\r\n", at);
        int end = start < 0 ? -1 : multipart.indexOf("\r\n", start + 4);
        return end < 0 ? "" : multipart.substring(start + 4, end);
    }

    /**
     * The cloud watch list of the user that the uid and token headers name: the upload (POST optional/list,
     * the groups as a JSON array) replaces it and stamps time and device, the download (GET optional/list)
     * returns it, lastUpdate/info tells when and from which device it was uploaded. retHead 1000 is a
     * token that does not belong to the uid.
     */
    private static void cloudSelf(HttpExchange ex, String path) throws IOException {
        JSONObject u = userOf(ex.getRequestHeaders().getFirst("token"));
        JSONObject r = new JSONObject(true);
        if (u == null || !u.getString("userId").equals(ex.getRequestHeaders().getFirst("uid"))) {
            r.put("retHead", "1000");
            r.put("retMsg", "认证已过期");
            send(ex, 200, "application/json", r.toJSONString());
            return;
        }
        JSONObject saved = cloudSelfLists.get(u.getString("userId"));
        if (path.endsWith("/lastUpdate/info")) {
            JSONObject d = null;
            if (saved != null) {
                d = new JSONObject(true);
                d.put("updatetime", saved.getString("updatetime"));
                d.put("os", saved.getString("os"));
            }
            r.put("retHead", "0");
            r.put("data", d);
        } else if (path.endsWith("/optional/list") && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
            Object groups = JSON.parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (groups instanceof JSONArray) {
                JSONObject list = new JSONObject(true);
                list.put("updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                list.put("os", nz(ex.getRequestHeaders().getFirst("OS")));
                list.put("groups", groups);
                cloudSelfLists.put(u.getString("userId"), list);
                r.put("retHead", "0");
            } else {
                r.put("retHead", "1001");
                r.put("retMsg", "自选数据格式错误");
            }
        } else if (path.endsWith("/optional/list")) {
            r.put("retHead", "0");
            r.put("data", saved == null ? new JSONArray() : saved.getJSONArray("groups"));
        } else {
            send(ex, 404, "text/plain", "no such endpoint: " + path);
            return;
        }
        send(ex, 200, "application/json", r.toJSONString());
    }

    /** The watch list stored in the cloud for a user id: its groups, or null before any upload. */
    public static JSONArray cloudSelfList(String userId) {
        JSONObject saved = cloudSelfLists.get(userId);
        return saved == null ? null : saved.getJSONArray("groups");
    }

    // ---------------------------------------------------------------- news

    private static void pbData(HttpExchange ex, Map<String, String> p) throws IOException {
        String funcNo = nz(p.get("funcNo"));
        JSONObject r = new JSONObject(true);
        switch (funcNo) {
            case "1109351": {
                int page = Math.max(1, parseInt(p.get("pageNum"), 1));
                int size = Math.max(1, parseInt(p.get("pageSize"), 10));
                String channel = nz(p.get("channel"));
                JSONArray all = new JSONArray();
                for (Object o : data.getJSONArray("flashNews")) {
                    JSONObject n = (JSONObject) o;
                    if (channel.isEmpty() || channel.equals(n.getString("channel"))) {
                        all.add(n);
                    }
                }
                JSONArray pageItems = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                    pageItems.add(absolute(all.getJSONObject(i)));
                }
                r.put("error_no", 0);
                r.put("error_info", "");
                r.put("results", group(pageItems));
                break;
            }
            case "1109801": {
                JSONArray items = data.getJSONObject("announcements").getJSONArray(nz(p.get("category_id")));
                int page = Math.max(1, parseInt(p.get("pageNum"), 1));
                int size = Math.max(1, parseInt(p.get("pageSize"), 10));
                JSONArray out = new JSONArray();
                for (int i = (page - 1) * size; items != null && i < Math.min(page * size, items.size()); i++) {
                    out.add(items.get(i));
                }
                r.put("error_no", 0);
                r.put("error_info", "");
                r.put("results", group(out));
                break;
            }
            case "1109352":
            case "1109932":
                synchronized (PbHttpServer.class) {
                    deviceRecords.add(new HashMap<>(p));
                }
                r.put("error_no", 0);
                r.put("error_info", "");
                r.put("results", new JSONArray());
                break;
            default:
                r.put("error_no", -1);
                r.put("error_info", "未知功能号" + funcNo);
        }
        send(ex, 200, "application/json", r.toJSONString());
    }

    private static JSONArray group(JSONArray items) {
        JSONObject g = new JSONObject();
        g.put("data", items);
        JSONArray a = new JSONArray();
        a.add(g);
        return a;
    }

    /** HdNews2 list: newest first; toid pages on after that id; group1/group2 choose the lists. */
    private static void newsList(HttpExchange ex, Map<String, String> p) throws IOException {
        int count = Math.max(1, parseInt(p.get("count"), 5));
        int groups = Math.max(1, parseInt(p.get("gcount"), 1));
        String toid = p.get("toid");
        JSONArray merged = new JSONArray();
        for (int g = 1; g <= groups; g++) {
            JSONArray items = data.getJSONObject("newsGroups").getJSONArray(nz(p.get("group" + g)));
            if (items != null) {
                merged.addAll(items);
            }
        }
        merged.sort((a, b) -> ((JSONObject) b).getString("Pubtime").compareTo(((JSONObject) a).getString("Pubtime")));
        JSONArray out = new JSONArray();
        boolean after = toid == null || toid.isEmpty();
        for (Object o : merged) {
            JSONObject n = (JSONObject) o;
            if (after && out.size() < count) {
                out.add(n);
            }
            if (!after && n.getString("ID").equals(toid)) {
                after = true;
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("Code", "0");
        r.put("GroupID", nz(p.get("group1")));
        r.put("Industry", "");
        r.put("Market", "");
        r.put("Indexes", out);
        send(ex, 200, "application/json", r.toJSONString());
    }

    /** The news of one product, by key (the first four characters of a contract code), newest first. */
    private static void contractNews(HttpExchange ex, Map<String, String> p) throws IOException {
        JSONArray out = new JSONArray();
        for (Object o : data.getJSONObject("newsContents").values()) {
            JSONObject n = (JSONObject) o;
            if (n.getJSONArray("Keys") != null && n.getJSONArray("Keys").contains(nz(p.get("key")))) {
                JSONObject item = new JSONObject(true);
                item.put("ID", n.getString("ID"));
                item.put("Title", n.getString("Title"));
                item.put("Pubtime", n.getString("Pubtime"));
                out.add(item);
            }
        }
        out.sort((a, b) -> ((JSONObject) b).getString("Pubtime").compareTo(((JSONObject) a).getString("Pubtime")));
        JSONObject r = new JSONObject(true);
        r.put("Code", "0");
        r.put("Indexes", out);
        send(ex, 200, "application/json", r.toJSONString());
    }

    /** The economic calendar page: one row per event of the data file, in time order. */
    private static void calendar(HttpExchange ex) throws IOException {
        JSONArray events = new JSONArray(new ArrayList<>(data.getJSONArray("financialCalendar")));
        events.sort((a, b) -> ((JSONObject) a).getString("time").compareTo(((JSONObject) b).getString("time")));
        StringBuilder rows = new StringBuilder();
        for (Object o : events) {
            JSONObject e = (JSONObject) o;
            rows.append("<tr><td>").append(e.getString("time")).append("</td><td>").append(e.getString("country"))
                    .append("</td><td>").append(e.getString("event")).append("</td><td>").append(e.getString("previous"))
                    .append("</td><td>").append(e.getString("forecast")).append("</td></tr>");
        }
        send(ex, 200, "text/html; charset=utf-8", "<html><head><title>财经日历</title></head><body><table>"
                + "<tr><th>时间</th><th>国家</th><th>事件</th><th>前值</th><th>预期</th></tr>" + rows + "</table></body></html>");
    }

    private static void newsContent(HttpExchange ex, Map<String, String> p) throws IOException {
        JSONObject n = data.getJSONObject("newsContents").getJSONObject(nz(p.get("newsId")));
        if (n == null) {
            send(ex, 404, "application/json", "{\"Code\":\"1\"}");
            return;
        }
        JSONObject news = new JSONObject(n);
        // The news screen shows Text as plain text, so paragraphs go out as lines and tags are dropped.
        news.put("Text", n.getString("Text").replaceAll("</p>\\s*", "\n").replaceAll("<[^>]+>", "").trim());
        List<String> ids = new ArrayList<>(data.getJSONObject("newsContents").keySet());
        int i = ids.indexOf(n.getString("ID"));
        news.put("PreNews", i > 0 ? ids.get(i - 1) : "");
        news.put("NextNews", i >= 0 && i < ids.size() - 1 ? ids.get(i + 1) : "");
        JSONObject r = new JSONObject();
        r.put("News", news);
        send(ex, 200, "application/json", r.toJSONString());
    }

    // ---------------------------------------------------------------- OCR

    /** Reads a card the server knows from its photo: the card whose colour is nearest the photo's centre. */
    private static void ocr(HttpExchange ex, String path) throws IOException {
        JSONObject body = JSON.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        boolean idCard = path.endsWith("/idcard");
        String image = body == null ? null : body.getString(idCard ? "frontImg" : "image");
        JSONObject r = new JSONObject(true);
        int[] rgb = image == null || image.isEmpty() ? null : centreColour(Base64.getMimeDecoder().decode(image));
        if (rgb == null) {
            r.put("code", 10023);
            r.put("message", "请上传清晰的证件照片");
        } else {
            JSONObject found = null;
            int best = 3 * 40 * 40;
            for (Object o : data.getJSONArray(idCard ? "idCards" : "bankCards")) {
                int c = Integer.parseInt(((JSONObject) o).getString("color").substring(1), 16);
                int dr = rgb[0] - (c >> 16 & 0xFF), dg = rgb[1] - (c >> 8 & 0xFF), db = rgb[2] - (c & 0xFF);
                if (dr * dr + dg * dg + db * db < best) {
                    best = dr * dr + dg * dg + db * db;
                    found = (JSONObject) o;
                }
            }
            if (found == null) {
                r.put("code", 10001);
                r.put("message", idCard ? "身份证信息识别失败，请重拍" : "银行卡识别失败，请重拍");
            } else {
                JSONObject d = new JSONObject(found);
                d.remove("color");
                r.put("code", 0);
                r.put("message", "");
                r.put("data", d);
                JSONObject txn = idCard ? transactions.get(nz(body.getString("token"))) : null;
                if (txn != null) {
                    txn.put("card", d);
                }
            }
        }
        send(ex, 200, "application/json", r.toJSONString());
    }

    /** The red, green and blue of a picture's centre pixel, or null when it is no picture. */
    private static int[] centreColour(byte[] picture) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
            if (img == null) {
                return null;
            }
            int c = img.getRGB(img.getWidth() / 2, img.getHeight() / 2);
            return new int[]{c >> 16 & 0xFF, c >> 8 & 0xFF, c & 0xFF};
        } catch (IOException e) {
            return null;
        }
    }

    /** A part of the server's data file, for the stand-ins of the servers that share it. */
    public static JSONObject section(String name) {
        return loaded().getJSONObject(name);
    }

    private static synchronized JSONObject loaded() {
        try {
            if (data == null) {
                data = loadData();
            }
            return data;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The colour of the first ID card the server knows: what the stand-in camera sees unless told otherwise. */
    public static String firstCardColor() {
        return loaded().getJSONArray("idCards").getJSONObject(0).getString("color");
    }

    /** The DZH live page of a signed-in cloud user, for the company named at the end of the path. */
    private static void dzhUrl(HttpExchange ex, String path) throws IOException {
        String uid = nz(ex.getRequestHeaders().getFirst("uid"));
        JSONObject u = userOf(ex.getRequestHeaders().getFirst("sid"));
        JSONObject r = new JSONObject(true);
        if (u == null || !u.getString("userId").equals(uid)) {
            r.put("code", "-1");
            r.put("msg", "请先登录");
        } else {
            JSONObject obj = new JSONObject(true);
            obj.put("resultUrl", origin + "/static/dzh.html?jg=" + path.substring(path.lastIndexOf('/') + 1) + "&uid=" + uid);
            r.put("code", "0");
            r.put("obj", obj);
        }
        send(ex, 200, "application/json", r.toJSONString());
    }

    /** Compares the liveness frame with a face: any readable photo is a face here, scored by how bright it is. */
    private static void faceCompare(HttpExchange ex) throws IOException {
        JSONObject body = JSON.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String image = body == null ? null : body.getString("realImgBase64");
        int[] rgb = image == null || image.isEmpty() ? null : centreColour(Base64.getMimeDecoder().decode(image));
        JSONObject r = new JSONObject(true);
        if (rgb == null || nz(ex.getRequestHeaders().getFirst("token")).isEmpty()) {
            r.put("errcode", "-1");
            r.put("errmsg", rgb == null ? "未检测到人脸" : "缺少交易令牌");
        } else {
            JSONObject b = new JSONObject(true);
            b.put("similarity", (rgb[0] + rgb[1] + rgb[2]) * 100 / (3 * 255));
            b.put("token", ex.getRequestHeaders().getFirst("token"));
            r.put("errcode", "0");
            r.put("errmsg", "");
            r.put("body", b);
        }
        send(ex, 200, "application/json", r.toJSONString());
    }

    /**
     * The signed transaction API of the identity check: the body is {"data": AES(request JSON)}, signed with the
     * app key (HMAC-SHA256 over "data=..." and "x-hmac-auth-date=..."). The reply is {"status":-100,"aesData":
     * AES(result JSON)}, where result status 0 is success; a request that fails the signature gets no aesData.
     * register opens a transaction and returns its token; the ID card read under that token completes it; query
     * returns the card read.
     */
    private static void transaction(HttpExchange ex, String path) throws IOException {
        JSONObject app = data.getJSONObject("priderexApp");
        String bodyText = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String date = nz(ex.getRequestHeaders().getFirst("x-hmac-auth-date"));
        String signature = nz(ex.getRequestHeaders().getFirst("x-hmac-auth-signature"));
        JSONObject outer = new JSONObject(true);
        String expected = hmac(app.getString("appKey"), "data=" + bodyText + "\nx-hmac-auth-date=" + date);
        JSONObject body = bodyText.isEmpty() ? null : JSON.parseObject(bodyText);
        String plain = body == null ? null : aes(app.getString("aesKey"), Cipher.DECRYPT_MODE, body.getString("data"));
        if (date.isEmpty() || !MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
            outer.put("status", 401);
            outer.put("message", "签名校验失败");
            send(ex, 200, "application/json", outer.toJSONString());
            return;
        }
        if (plain == null) {
            outer.put("status", 400);
            outer.put("message", "请求数据无法解密");
            send(ex, 200, "application/json", outer.toJSONString());
            return;
        }
        JSONObject request = JSON.parseObject(plain);
        JSONObject result = new JSONObject(true);
        if (path.endsWith("/register")) {
            String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
            JSONObject txn = new JSONObject(true);
            txn.put("token", token);
            txn.put("txntype", nz(request.getString("txntype")));
            transactions.put(token, txn);
            JSONObject d = new JSONObject();
            d.put("token", token);
            result.put("status", 0);
            result.put("message", "");
            result.put("data", d.toJSONString());
        } else if (path.endsWith("/query")) {
            JSONObject txn = transactions.get(nz(request.getString("token")));
            if (txn == null) {
                result.put("status", 1001);
                result.put("message", "交易不存在");
            } else if (txn.getJSONObject("card") == null) {
                result.put("status", 1002);
                result.put("message", "认证未完成");
            } else {
                JSONObject d = new JSONObject(true);
                d.put("token", txn.getString("token"));
                d.put("txntype", txn.getString("txntype"));
                d.putAll(txn.getJSONObject("card"));
                result.put("status", 0);
                result.put("message", "");
                result.put("data", d.toJSONString());
            }
        } else {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        outer.put("status", -100);
        outer.put("aesData", aes(app.getString("aesKey"), Cipher.ENCRYPT_MODE, result.toJSONString()));
        send(ex, 200, "application/json", outer.toJSONString());
    }

    private static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** AES/ECB/PKCS5 under the app's AES key, Base64 outside; null when the text does not decrypt. */
    private static String aes(String key, int mode, String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- files

    private static void avatarFile(HttpExchange ex, String path) throws IOException {
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".jpg", "");
        byte[] img = avatars.get(id);
        if (img == null) {
            send(ex, 404, "text/plain", "no avatar");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, img.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(img);
        }
    }

    private static void staticFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        JSONObject offered = data.getJSONObject("appVersion");
        JSONObject related = name.endsWith(".apk") ? relatedApp(name) : null;
        if (name.endsWith(".apk") && offered.getString("url").endsWith("/" + name)) {
            apk(ex, "Implementation-Version: " + offered.getString("version"), offered.getString("content"));
        } else if (related != null) {
            apk(ex, "Implementation-Title: " + related.getString("pkgName"), related.getString("channelRemark"));
        } else if (name.endsWith(".png")) {
            // Banner pictures have the shape of the home banner frame (0.65466666 x its width high), so none is cropped.
            boolean banner = data.getJSONArray("banners").stream().anyMatch(b -> ((JSONObject) b).getString("picPath").endsWith("/" + name));
            sendPng(ex, picture(banner ? 750 : 360, banner ? 491 : 160, name.replace(".png", ""), new Color(0x3366CC)));
        } else if (name.equals("PbJgList.json")) {
            send(ex, 200, "application/json; charset=utf-8", data.getJSONObject("jgList").toJSONString());
        } else if (name.endsWith(".html")) {
            send(ex, 200, "text/html; charset=utf-8", "<html><head><title>在线客服</title></head><body><p>在线客服</p></body></html>");
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    /** The related app (of the relates reply's data) whose download link names this file, with its channel's fields. */
    private static JSONObject relatedApp(String name) {
        for (Object o : data.getJSONArray("aioRelates")) {
            for (Object i : ((JSONObject) o).getJSONArray("channelInfos")) {
                if (((JSONObject) i).getString("linkUrl").endsWith("/" + name)) {
                    return new JSONObject(true).fluentPutAll((JSONObject) o).fluentPutAll((JSONObject) i);
                }
            }
        }
        return null;
    }

    /**
     * A package the server offers (the upgrade's version, or a related app): a zip whose manifest names it
     * (manifestLine) and its notes.
     */
    private static void apk(HttpExchange ex, String manifestLine, String notes) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(buf)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\n" + manifestLine + "\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/release-notes.txt"));
            zip.write(nz(notes).getBytes(StandardCharsets.UTF_8));
        }
        byte[] b = buf.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /**
     * The single-way video upload: the "file" part of a multipart form is kept under its fileCode (the SHA-1 of
     * its bytes); errcode -1000 is a file over the size limit, -1 no file.
     */
    private static void videoUpload(HttpExchange ex) throws IOException {
        byte[] file = multipartFile(ex, "file");
        JSONObject r = new JSONObject(true);
        if (file == null || file.length == 0) {
            r.put("errcode", -1);
            r.put("errmsg", "未收到视频文件");
        } else if (file.length > data.getJSONObject("videoUpload").getLongValue("maxBytes")) {
            r.put("errcode", -1000);
            r.put("errmsg", "文件太大");
        } else {
            String code = sha1(file);
            videos.put(code, file);
            JSONObject body = new JSONObject();
            body.put("fileCode", code);
            r.put("errcode", 0);
            r.put("errmsg", "");
            r.put("body", body);
        }
        send(ex, 200, "application/json", r.toJSONString());
    }

    private static String sha1(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] multipartFile(HttpExchange ex, String name) throws IOException {
        String type = nz(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        int at = text.indexOf("name=\"" + name + "\"");
        int start = at < 0 ? -1 : text.indexOf("\r\n\r\n", at);
        int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start + 4);
        return end < 0 ? null : java.util.Arrays.copyOfRange(body, start + 4, end);
    }

    private static BufferedImage picture(int w, int h, String text, Color bg) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setColor(bg.getRed() + bg.getGreen() + bg.getBlue() > 384 ? Color.DARK_GRAY : Color.WHITE);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, Math.min(h / 2, (w - 16) * 5 / (3 * text.length()))));
        g.drawString(text, 8, h * 2 / 3);
        g.dispose();
        return img;
    }

    // ---------------------------------------------------------------- plumbing

    private static JSONArray absolute(JSONArray a) {
        JSONArray out = new JSONArray();
        for (Object o : a) {
            out.add(absolute((JSONObject) o));
        }
        return out;
    }

    /** Addresses in the data file are server paths; they go out as full addresses of this server. */
    private static JSONObject absolute(JSONObject o) {
        JSONObject c = new JSONObject(true);
        for (Map.Entry<String, Object> e : o.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String && ((String) v).startsWith("/appfzportal/")) {
                v = origin + v;
            }
            c.put(e.getKey(), v);
        }
        return c;
    }

    private static void reply(HttpExchange ex, int code, String message, Object d) throws IOException {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("message", message);
        r.put("data", d);
        send(ex, 200, "application/json", r.toJSONString());
    }

    /** The field error form: the client shows the first value of data. */
    private static void fieldError(HttpExchange ex, String field, String message) throws IOException {
        JSONObject d = new JSONObject();
        d.put(field, message);
        reply(ex, FIELD_ERROR, "参数错误", d);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && type != null && type.contains("form-urlencoded")) {
            parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseQuery(String q, Map<String, String> p) throws IOException {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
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

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(img, "png", buf);
        return buf.toByteArray();
    }

    private static void sendPng(HttpExchange ex, BufferedImage img) throws IOException {
        byte[] b = png(img);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type.contains("charset") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
