package com.galrero.uimanager.data.ocrsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.minidev.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Helpers of the SDK bridges that answer H5 pages: empty checks, sending a result bundle to a
 * page's handler and the signed requests to the OCR service.
 */
public class Utils {

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.isEmpty();
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    public static boolean isEmpty(String[] items) {
        return items == null || items.length == 0;
    }

    /**
     * Sends what with the bundle as the message data; nothing without a handler.
     */
    public static void sendMsg(Handler handler, int what, Bundle data) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    /**
     * Posts the JSON body with the request's HMAC date and signature and the app's signing
     * certificate and package; the reply text, or null when the request fails.
     */
    public static String httpPost(String url, String body, long timestamp, String signature, String appSignature, String packageName) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("x-hmac-auth-date", String.valueOf(timestamp));
            conn.setRequestProperty("x-hmac-auth-signature", signature == null ? "" : signature);
            conn.setRequestProperty("sign", appSignature == null ? "" : appSignature);
            conn.setRequestProperty("packageName", packageName == null ? "" : packageName);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
