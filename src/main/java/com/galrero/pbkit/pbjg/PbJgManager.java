/*
 * Keeps the company list in a file in the app's files dir and mirrors it in memory: copyFromAsset
 * seeds the file once, requestJGList overwrites it from the network, and both then call loadList,
 * which rebuilds jgList and reviewVersions from the file. loadList takes the context from
 * PbGlobalData, so that must be set before either call or the lists stay empty. The chosen
 * company's id and name live in preferences; the process methods copy the chosen id into
 * PbGlobalData and its server strings into configuration files, and isStoreOnReview compares the
 * app version with the review and store versions.
 */
package com.galrero.pbkit.pbjg;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * The company list of the public (multi-company) build and the user's chosen company. The list is
 * PbJgList.json: {"reviewVersions": [...], "list": [{"jgid", "name", "support", "hqSupport",
 * "tradeSupport", "tradeServer", "ytzServer", "tradeMarket"}]}, shipped as an asset and refreshed
 * from the PublicJG url of PbThirdSDKConfig.cfg. A chosen company's server lists are written into
 * the configuration as the files the trade and cloud-notice modules read.
 */
public class PbJgManager {
    private static final String TAG = "PbJgManager";
    private static final String LIST_FILE = "PbJgList.json";
    /**
     * Preference file holding the chosen id and name under the two keys below.
     */
    private static final String PREF = "com.galrero.preference.jg";
    private static final String KEY_CHOSEN_ID = "chosenJgId";
    private static final String KEY_CHOSEN_NAME = "chosenJgName";
    /**
     * Names handed to PbGlobalData.getPbresConfPathWithFileName, which gives the path under the
     * files dir.
     */
    private static final String TRADE_SERVER_FILE = "tradeserver.cfg";
    private static final String YTZ_SERVER_FILE = "ytzserver.cfg";
    private static final String TRADE_MARKET_FILE = "trademarket.cfg";

    /**
     * onResult runs on the download thread, or on the caller's thread when there is no list url.
     */
    public interface OnJgListCallback {
        void onResult(int code, String msg);
    }

    private static PbJgManager instance;
    /**
     * Guarded by this object's lock; readers get copies through getJGList.
     */
    private final ArrayList<PbJgBean> jgList = new ArrayList<>();
    private final ArrayList<String> reviewVersions = new ArrayList<>();
    /**
     * Empty until setStorePackVersions is called, and while empty it does not limit
     * isStoreOnReview.
     */
    private final ArrayList<String> storePackVersions = new ArrayList<>();

    public static synchronized PbJgManager getInstance() {
        if (instance == null) {
            instance = new PbJgManager();
        }
        return instance;
    }

    private Context context() {
        return PbGlobalData.getInstance().getContext();
    }

    /**
     * Puts the shipped company list into the files dir unless a list is there already.
     */
    public void copyFromAsset(Context context) {
        File file = new File(context.getFilesDir(), LIST_FILE);
        // An existing file is kept, so a list downloaded earlier is not replaced by the shipped
        // one.
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open(LIST_FILE)) {
                writeFile(file, readAll(in));
            } catch (IOException e) {
                PbLog.e(TAG, "no shipped company list: " + e);
            }
        }
        // Runs even if the copy failed; with no file the lists stay empty.
        loadList();
    }

    private synchronized void loadList() {
        // Cleared first, so a missing context, a missing file or a body that is not a JSON object
        // leaves empty lists rather than stale ones.
        jgList.clear();
        reviewVersions.clear();
        Context context = context();
        if (context == null) {
            return;
        }
        JSONObject json = null;
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), LIST_FILE))) {
            Object parsed = JSONValue.parse(new String(readAll(in), StandardCharsets.UTF_8));
            if (parsed instanceof JSONObject) {
                json = (JSONObject) parsed;
            }
        } catch (IOException e) {
            return;
        }
        if (json == null) {
            return;
        }
        Object versions = json.get("reviewVersions");
        if (versions instanceof JSONArray) {
            for (Object v : (JSONArray) versions) {
                // Non-string entries become their String.valueOf text, so a version written as a
                // JSON number matches only if that text equals the app's version name.
                reviewVersions.add(String.valueOf(v));
            }
        }
        Object list = json.get("list");
        if (list instanceof JSONArray) {
            for (Object item : (JSONArray) list) {
                // Entries that are not objects are skipped.
                if (!(item instanceof JSONObject)) {
                    continue;
                }
                JSONObject obj = (JSONObject) item;
                PbJgBean bean = new PbJgBean();
                bean.jgID = text(obj, "jgid");
                bean.jgName = text(obj, "name");
                bean.jgSupport = text(obj, "support");
                bean.jgHQSupport = text(obj, "hqSupport");
                bean.jgTradeSupport = text(obj, "tradeSupport");
                bean.jgTradeServer = text(obj, "tradeServer");
                bean.jgYTZServer = text(obj, "ytzServer");
                bean.jgTradeMarket = text(obj, "tradeMarket");
                jgList.add(bean);
            }
        }
    }

    /**
     * Missing keys give ""; non-string values are written back as JSON text, e.g. "support": 1
     * gives "1", so needRechooseJGID treats it like "1".
     */
    private static String text(JSONObject obj, String key) {
        Object value = obj.get(key);
        if (value == null) {
            return "";
        }
        return value instanceof String ? (String) value : JSONValue.toJSONString(value);
    }

    /**
     * Downloads the company list on a background thread. The callback, when given, gets 0 after a
     * good download and -1 with the reason otherwise; the list then stays as it was.
     */
    public void requestJGList(final OnJgListCallback callback) {
        final String url = PbGlobalData.getInstance().getJGListDownloadUrl();
        if (TextUtils.isEmpty(url)) {
            // Without a url nothing is fetched: the file is reread and -1 reported at once.
            loadList();
            if (callback != null) {
                callback.onResult(-1, "no company list url");
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String msg = "";
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // Only 200 counts; any other code, e.g. 204, ends with msg "http" plus the
                    // code.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        byte[] body;
                        try (InputStream in = connection.getInputStream()) {
                            body = readAll(in);
                        }
                        // The body must parse as a JSON object before it replaces the file, so a
                        // reply of any other form leaves the old list; the bytes are stored as
                        // received.
                        if (JSONValue.parse(new String(body, StandardCharsets.UTF_8)) instanceof JSONObject) {
                            writeFile(new File(context().getFilesDir(), LIST_FILE), body);
                            code = 0;
                        } else {
                            msg = "bad company list";
                        }
                    } else {
                        msg = "http " + connection.getResponseCode();
                    }
                } catch (IOException e) {
                    msg = String.valueOf(e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Reloaded whatever the outcome, so after a failure the list is the file's old
                // content.
                loadList();
                if (callback != null) {
                    callback.onResult(code, msg);
                }
            }
        }, "PbJgList").start();
    }

    public synchronized ArrayList<PbJgBean> getJGList() {
        // A new list, but the beans in it are the same objects as in jgList.
        return new ArrayList<>(jgList);
    }

    public synchronized PbJgBean getJGItem(String jgid) {
        // Null or empty ids give null; with duplicate ids the first entry wins.
        if (TextUtils.isEmpty(jgid)) {
            return null;
        }
        for (PbJgBean bean : jgList) {
            if (jgid.equals(bean.jgID)) {
                return bean;
            }
        }
        return null;
    }

    public String getChosenJGID() {
        return PbPreferenceEngine.getInstance().getString(PREF, KEY_CHOSEN_ID, "");
    }

    public String getChosenJGName() {
        // The current list's name wins; the stored name is the fallback when the company is
        // missing or nameless.
        PbJgBean bean = getJGItem(getChosenJGID());
        if (bean != null && !TextUtils.isEmpty(bean.jgName)) {
            return bean.jgName;
        }
        return PbPreferenceEngine.getInstance().getString(PREF, KEY_CHOSEN_NAME, "");
    }

    /**
     * A company must be chosen when none is stored, or the stored one is no longer offered.
     */
    public boolean needRechooseJGID() {
        String chosen = getChosenJGID();
        if (TextUtils.isEmpty(chosen)) {
            return true;
        }
        PbJgBean bean = getJGItem(chosen);
        // e.g. a stored id absent from the list gives false, one whose support is "0" or "" gives
        // true, and "1" gives false.
        return bean != null && !"1".equals(bean.jgSupport);
    }

    public void saveChosenJGID(String jgid, boolean isFirstChoice) {
        // An id missing from the list is still saved, with an empty name; only a first choice
        // updates PbGlobalData.
        PbJgBean bean = getJGItem(jgid);
        PbPreferenceEngine.getInstance().saveString(PREF, KEY_CHOSEN_ID, jgid);
        PbPreferenceEngine.getInstance().saveString(PREF, KEY_CHOSEN_NAME, bean != null ? bean.jgName : "");
        if (isFirstChoice) {
            processJGBaseInfo(jgid);
        }
    }

    public void deleteOldChosenJGID() {
        // Removes both keys, after which needRechooseJGID returns true.
        PbPreferenceEngine.getInstance().removeKey(PREF, KEY_CHOSEN_ID);
        PbPreferenceEngine.getInstance().removeKey(PREF, KEY_CHOSEN_NAME);
    }

    /**
     * Makes the chosen company the current one for the quote and trade logins.
     */
    public void processJGBaseInfo(String jgid) {
        if (!TextUtils.isEmpty(jgid)) {
            PbGlobalData.getInstance().setJGID(jgid);
        }
    }

    public boolean processJGTradeServer(String jgid) {
        PbJgBean bean = getJGItem(jgid);
        // False when the company is unknown, its server list is empty or the write fails; the same
        // holds for the two methods below.
        return bean != null && writeConf(TRADE_SERVER_FILE, bean.jgTradeServer);
    }

    public boolean processJGYTZServer(String jgid) {
        PbJgBean bean = getJGItem(jgid);
        return bean != null && writeConf(YTZ_SERVER_FILE, bean.jgYTZServer);
    }

    public boolean processJGTradeMarket(String jgid) {
        PbJgBean bean = getJGItem(jgid);
        return bean != null && writeConf(TRADE_MARKET_FILE, bean.jgTradeMarket);
    }

    private boolean writeConf(String fileName, String content) {
        if (TextUtils.isEmpty(content) || context() == null) {
            return false;
        }
        // The whole file is replaced by content.
        File file = new File(context().getFilesDir(), PbGlobalData.getInstance().getPbresConfPathWithFileName(fileName));
        return writeFile(file, content.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void setStorePackVersions(String huawei, String xiaomi, String qq) {
        storePackVersions.clear();
        // Order huawei, xiaomi, qq; null entries are stored as null and match no version.
        storePackVersions.add(huawei);
        storePackVersions.add(xiaomi);
        storePackVersions.add(qq);
    }

    /**
     * True while this app version is one the company list marks as in store review and it is a
     * version of a store package.
     */
    public synchronized boolean isStoreOnReview() {
        String version = PbGlobalData.getInstance().getAppVersionName();
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        // e.g. version "3.1" listed in reviewVersions gives true while no store versions are set,
        // and false once they are set to three other versions.
        return reviewVersions.contains(version) && (storePackVersions.isEmpty() || storePackVersions.contains(version));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean writeFile(File file, byte[] data) {
        // Parent folders are made as needed, and an existing file is truncated and rewritten.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            PbLog.e(TAG, "write " + file + " failed: " + e);
            return false;
        }
    }
}
