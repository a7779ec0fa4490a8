/*
 * Fetches JSON with HTTP GET, parses it into AioItemData items, and caches raw strings as files. A
 * response counts as successful only when respHead.respCode is the string "0".
 * parseAioItemDataList repeats that check, then turns each entry of respBody.relates into an item.
 * saveToCache and getFromCache map a key to a .dat file in the pictures subdirectory returned by
 * FileCacheUtil, so a key reads back what was last written under it. Errors are logged or
 * swallowed and reach the caller only as null or false.
 */
package com.peltaren.lib.allinone.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.peltaren.lib.allinone.model.AioItemData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AioHttp {

    /**
     * A null context or a null or empty key or value is ignored, so nothing is written.
     */
    public synchronized void saveToCache(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        File appDir = FileCacheUtil.getCacheDirectory(context, Environment.DIRECTORY_PICTURES);

        if (appDir == null || !appDir.exists()) {
            return;
        }

        // For key "list" the file is list.dat in the cache directory; the key is used unchanged,
        // so it must be a valid file name.
        String configPath = appDir.getAbsolutePath() + File.separator + key + ".dat";
        File configFile = new File(configPath);

        // This only schedules deletion for normal VM shutdown; the file is not removed now, and
        // the writer below replaces its contents.
        configFile.deleteOnExit();

        BufferedWriter writer = null;

        try {
            // Append mode false truncates any earlier content before writing.
            writer = new BufferedWriter(new FileWriter(configFile, false));
            writer.write(value);
            writer.flush();
        } catch (Exception e) {
        } finally {
            quietClose(writer);
        }
    }

    public String getFromCache(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }

        File appDir = FileCacheUtil.getCacheDirectory(context, Environment.DIRECTORY_PICTURES);

        if (appDir == null || !appDir.exists()) {
            return null;
        }

        String configPath = appDir.getAbsolutePath() + File.separator + key + ".dat";
        File file = new File(configPath);

        if (!file.exists()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));
            String line;

            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so a value that held newlines comes back joined
                // into one line.
                sb.append(line);
            }
        } catch (Exception e) {
        } finally {
            quietClose(reader);
        }

        // A read error returns whatever was read so far, possibly an empty string, rather than
        // null.
        return sb.toString();
    }

    public boolean isRequestSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }

        try {
            JSONObject resp = new JSONObject(response);
            // A missing respHead throws and the catch returns false; a missing respCode gives
            // optString's empty default, which is not "0".
            JSONObject respHead = resp.getJSONObject("respHead");

            return "0".equals(respHead.optString("respCode"));
        } catch (Exception e) {
            return false;
        }
    }

    public List<AioItemData> parseAioItemDataList(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        try {
            JSONObject resp = new JSONObject(response);
            JSONObject respHead = resp.getJSONObject("respHead");
            boolean success = "0".equals(respHead.optString("respCode"));

            if (!success) {
                return null;
            }

            JSONObject respBody = resp.getJSONObject("respBody");
            JSONArray channelList = respBody.getJSONArray("relates");

            // An empty relates array returns null rather than an empty list, so callers cannot
            // tell it apart from a failed response.
            if (channelList.length() < 1) {
                return null;
            }

            List<AioItemData> dataList = new ArrayList<>();

            for (int i = 0; i < channelList.length(); i++) {
                // getJSONObject throws on a non-object entry, which aborts the whole parse into
                // the catch and returns null.
                AioItemData data = parseAioItemData(channelList.getJSONObject(i));

                if (data != null) {
                    dataList.add(data);
                }
            }

            return dataList;
        } catch (Exception e) {
            LogUtil.e("解析JSON字符串异常，" + response);
            return null;
        }
    }

    /**
     * Missing top-level fields become empty strings through optString rather than nulls.
     */
    private AioItemData parseAioItemData(JSONObject json) {
        if (json == null) {
            return null;
        }

        AioItemData itemData = new AioItemData();

        itemData.setChannelId(json.optString("channelId"));
        itemData.setChannelTitle(json.optString("channelTitle"));
        itemData.setChannelName(json.optString("channelName"));
        itemData.setChannelRemark(json.optString("channelRemark"));
        itemData.setCompany(json.optString("company"));
        itemData.setChannelPicUrl(json.optString("channelPicUrl"));

        JSONArray channelInfos = json.optJSONArray("channelInfos");

        if (channelInfos != null && channelInfos.length() > 0) {
            for (int i = 0; i < channelInfos.length(); i++) {
                JSONObject channelInfo = channelInfos.optJSONObject(i);

                // Only entries with type "2" set size, package name and link; if several match,
                // the last one wins, and if none match these fields stay unset.
                if (channelInfo != null && "2".equalsIgnoreCase(channelInfo.optString("type"))) {
                    itemData.setAppSize(channelInfo.optString("appSize"));
                    itemData.setPkgName(channelInfo.optString("pkgName"));
                    itemData.setLinkUrl(channelInfo.optString("linkUrl"));
                }
            }
        }

        return itemData;
    }

    public String get(String url) {
        InputStream in = null;
        HttpURLConnection conn = null;

        try {
            LogUtil.e("发起GET请求，" + url);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // Connect and read timeouts are each 5000 ms.
            conn.setConnectTimeout(1000 * 5);
            conn.setReadTimeout(1000 * 5);

            int responseCode = conn.getResponseCode();

            // Any status other than 200 is treated as failure and returns null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LogUtil.e("GET请求，错误的响应码:" + responseCode);
                return null;
            }

            in = conn.getInputStream();

            // No charset is given, so the platform default is used, which is UTF-8 on Android.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            String result = sb.toString();

            LogUtil.e("GET请求，返回结果：" + result);

            return result;
        } catch (Exception e) {
            LogUtil.e("GET请求，异常：" + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including the non-200 return, where the stream is still null and
            // quietClose skips it.
            quietClose(in);

            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Closes a stream, ignoring a null argument and any IOException from close.
     */
    private void quietClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            // do nothing
        }
    }
}
