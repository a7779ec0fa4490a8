/*
 * Fetches a contract's news list over HTTP on the calling thread and appends the parsed items to a
 * list the caller owns. getQQNews builds the URL from a short key, reads the whole reply body as
 * UTF-8 text, parses it as JSON and turns each object in its "Indexes" array into a PbNews. Any
 * exception is logged and ends the call, so the list keeps whatever items were added before the
 * failure.
 */
package com.galrero.pbmobile.stockdetail;

import com.galrero.commutils.fileutils.PbLog;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking news requests for the detail screens, run on a worker thread.
 */
public class PbHttpUtil {
    private static final String TAG = "PbHttpUtil";
    /**
     * The base comes from the system property pb.newsBackupUrl when it is set; the %s receives the
     * URL-encoded key.
     */
    private static final String QQ_NEWS_LIST_URL = System.getProperty("pb.newsBackupUrl", "http://news-backup.example") + "/HdNews2/Web/Hd_LatestNewsList.aspx?type=kv&key=%s&doc=json";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Fills news with the latest news of an option contract, keyed like the futures list by the
     * first four characters of its code. Nothing is added when the request or the reply fails.
     */
    public static void getQQNews(String contractId, short marketId, List<PbNews> news) {
        if (contractId == null || contractId.isEmpty() || news == null) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            // A code shorter than four characters is used whole; a code such as "ABCD1234" gives
            // the key "ABCD".
            String key = contractId.length() >= 4 ? contractId.substring(0, 4) : contractId;
            connection = (HttpURLConnection) new URL(String.format(QQ_NEWS_LIST_URL, URLEncoder.encode(key, "UTF-8"))).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A reply other than 200 returns with nothing added; the finally block still
            // disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                // read gives -1 at end of stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            Object parsed = JSONValue.parse(body.toString("UTF-8"));
            // The reply must be an object holding an "Indexes" array; anything else adds nothing.
            if (!(parsed instanceof JSONObject) || !(((JSONObject) parsed).get("Indexes") instanceof JSONArray)) {
                return;
            }
            for (Object item : (JSONArray) ((JSONObject) parsed).get("Indexes")) {
                if (!(item instanceof JSONObject)) {
                    continue;
                }
                JSONObject json = (JSONObject) item;
                PbNews pbNews = new PbNews();
                // String.valueOf turns a missing field into the text "null" rather than a null
                // value.
                pbNews.setPubTime(String.valueOf(json.get("Pubtime")));
                pbNews.setTitle(String.valueOf(json.get("Title")));
                pbNews.setNewsID(String.valueOf(json.get("ID")));
                news.add(pbNews);
            }
        } catch (Exception e) {
            // marketId is used only in this log line.
            PbLog.e(TAG, "getQQNews of " + marketId + "/" + contractId + " failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
