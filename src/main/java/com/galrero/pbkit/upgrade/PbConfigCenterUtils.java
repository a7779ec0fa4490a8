/*
 * Keeps the configuration-centre JSON in PbGlobalData. checkConfigInPbresAndFiles makes the choice
 * from local copies, and can drop the saved download first. requestConfigCenter fetches a copy
 * over HTTP on its own thread, saves it to the files dir and makes the choice again, this time
 * against the shipped copy. compareAndCacheInGlobalData stores the chosen copy, and getVersion is
 * the rule it ranks copies by. Any parse or I/O failure turns into a null copy, which never
 * displaces a copy that is already stored.
 */
package com.galrero.pbkit.upgrade;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.config.system.PbConfigBaseJson;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * The configuration centre: a JSON object {"version": n, "body": {group: {key: value}}}. The copy
 * shipped in the unpacked configuration and the last copy downloaded into the files dir are
 * compared by version, and the newer one is what PbGlobalData.readFromConfigCenter reads.
 */
public class PbConfigCenterUtils {
    private static final String TAG = "PbConfigCenterUtils";
    private static final String FILE_NAME = "PbConfigCenter.json";
    private static final int TIMEOUT_MS = 15000;

    /**
     * Created on the first getInstance call; the Context passed on later calls is ignored.
     */
    private static PbConfigCenterUtils instance;
    private final Context context;

    public interface OnConfigCenterUpdateCallback {
        void onConfigUpdateSuccess();

        void onConfigUpdateFail();
    }

    private PbConfigCenterUtils(Context context) {
        // The application context is kept when there is one, so the long-lived singleton does not
        // hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PbConfigCenterUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PbConfigCenterUtils(context);
        }
        return instance;
    }

    /**
     * Returns null when the shipped text is missing or does not parse to a JSON object (for
     * example a top-level array).
     */
    public JSONObject readConfigCenterInPbRes() {
        String text = PbConfigBaseJson.readConfText(context, FILE_NAME);
        Object parsed = text == null ? null : JSONValue.parse(text);
        return parsed instanceof JSONObject ? (JSONObject) parsed : null;
    }

    /**
     * Null when the file is absent, is not a regular file, or does not parse to an object.
     */
    private JSONObject readConfigCenterInFiles() {
        return readJson(new File(context.getFilesDir(), FILE_NAME));
    }

    /**
     * Loads the newer of the shipped and the downloaded copy into PbGlobalData. With deleteFiles the
     * downloaded copy is dropped first, so the shipped one is used.
     */
    public void checkConfigInPbresAndFiles(boolean deleteFiles) {
        if (deleteFiles) {
            // Once the saved copy is deleted, the read below finds nothing and the shipped copy is
            // stored unopposed.
            new File(context.getFilesDir(), FILE_NAME).delete();
        }
        JSONObject local = readConfigCenterInPbRes();
        // Recorded even when the shipped copy is missing, in which case the value is -1.
        PbGlobalData.getInstance().setInitConfigCenterVersion(getVersion(local));
        compareAndCacheInGlobalData(local, readConfigCenterInFiles());
    }

    /**
     * The copy with the higher version wins; on equal versions the other (downloaded) copy.
     */
    public void compareAndCacheInGlobalData(JSONObject localJson, JSONObject otherJson) {
        JSONObject chosen;
        if (otherJson == null) {
            chosen = localJson;
        } else if (localJson == null) {
            chosen = otherJson;
        } else {
            // Example: shipped version 3 against downloaded version 5 stores the downloaded copy;
            // 7 against 5 stores the shipped copy.
            chosen = getVersion(localJson) > getVersion(otherJson) ? localJson : otherJson;
        }
        // With both copies null, whatever PbGlobalData held before is left in place.
        if (chosen != null) {
            PbGlobalData.getInstance().setConfigCenterMsg(chosen);
        }
    }

    private int getVersion(JSONObject json) {
        if (json == null) {
            return -1;
        }
        String version = json.getAsString("version");
        // An absent or empty version counts as -1, so a copy without one loses to any copy whose
        // version parses to 0 or more.
        return TextUtils.isEmpty(version) ? -1 : PbSTD.StringToInt(version);
    }

    /**
     * Asks the configuration centre of PbThirdSDKConfig.cfg for the company's configuration on a
     * background thread. A reply with a "body" is kept and loaded; anything else, or a centre that
     * is not enabled, reports a failure. The callback runs on that background thread.
     */
    public void requestConfigCenter(final OnConfigCenterUpdateCallback callback, final String jgid) {
        final String url = PbGlobalData.getInstance().getConfigCenterUrl();
        // Disabled or no URL: the failure callback runs at once on the caller's thread, not on a
        // background thread.
        if (!PbGlobalData.getInstance().getConfigCenterEnabled() || TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onConfigUpdateFail();
            }
            return;
        }
        // Read before the thread starts; its version (-1 when nothing is loaded) is sent as the
        // version parameter.
        final JSONObject current = PbGlobalData.getInstance().getConfigCenterJson();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = download(url, jgid, getVersion(current));
                // A reply without an object-valued "body" key, including a null from a failed
                // download, goes to the failure callback and is not saved.
                if (reply != null && reply.get("body") instanceof JSONObject) {
                    // Saved before the comparison, even if its version is lower than the shipped
                    // one; a failed write is only logged, and the reply is still compared and
                    // reported as a success.
                    writeJson(new File(context.getFilesDir(), FILE_NAME), reply);
                    compareAndCacheInGlobalData(readConfigCenterInPbRes(), reply);
                    if (callback != null) {
                        callback.onConfigUpdateSuccess();
                    }
                } else if (callback != null) {
                    callback.onConfigUpdateFail();
                }
            }
        }, "PbConfigCenter").start();
    }

    private JSONObject download(String url, String jgid, int version) {
        HttpURLConnection connection = null;
        try {
            // Builds the query on top of any query the configured URL already has; a null jgid is
            // sent as an empty value.
            Uri uri = Uri.parse(url).buildUpon()
                    .appendQueryParameter("jgid", jgid == null ? "" : jgid)
                    .appendQueryParameter("envType", String.valueOf(PbGlobalData.getInstance().getConcfigCenterEnvType()))
                    .appendQueryParameter("mobile", PbGlobalData.getInstance().getConcfigCenterMobile(false))
                    .appendQueryParameter("version", String.valueOf(version))
                    .build();
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 counts as no reply, with nothing read from the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The stream is closed here, and the finally block disconnects the connection on every
            // path, including early returns.
            try (InputStream in = connection.getInputStream()) {
                Object parsed = JSONValue.parse(new String(readAll(in), StandardCharsets.UTF_8));
                return parsed instanceof JSONObject ? (JSONObject) parsed : null;
            }
        } catch (Exception e) {
            // Timeouts, malformed URLs and I/O errors all end up here and return null, which the
            // caller treats as a failure.
            PbLog.e(TAG, "config center request failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads until end of stream and collects the bytes in memory, so the whole reply or file
        // is held at once before parsing.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject readJson(File file) {
        // A missing path or a directory returns null without trying to open it.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            Object parsed = JSONValue.parse(new String(readAll(in), StandardCharsets.UTF_8));
            return parsed instanceof JSONObject ? (JSONObject) parsed : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeJson(File file, JSONObject json) {
        // Overwrites any earlier saved copy; the file is written as UTF-8 JSON text.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            PbLog.e(TAG, "config center save failed: " + e);
        }
    }
}
