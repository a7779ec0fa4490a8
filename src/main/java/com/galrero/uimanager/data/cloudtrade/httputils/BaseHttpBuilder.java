/*
 * Wraps one HttpURLConnection for one request. The constructor opens the connection through the
 * subclass's getHttpConn; a failure leaves it null, and any request then returns null. request
 * applies the security hook, method, timeouts and headers, with constructor headers first and
 * per-call extras after so they override. It writes a non-GET body as UTF-8 and reads the whole
 * reply as UTF-8 text, using the error stream for codes 400 and up. The connection is disconnected
 * after each request. get with parameters first opens a new connection to the extended URL.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import net.minidev.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request to url: headers set up front, then a single get/post/put/delete that returns
 * the response text (null on a failed connection). Subclasses open the connection (http or https)
 * and may set up its security.
 */
public abstract class BaseHttpBuilder<T extends HttpURLConnection> {

    protected final String url;
    protected final Map<String, String> headers = new HashMap<>();
    /**
     * Replaced by get when query parameters are given; null when opening failed.
     */
    protected T httpConn;
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private int connectTimeout = 15000;
    /**
     * -1 until a response code is read; a request that fails earlier keeps the previous value.
     */
    private int responseCode = -1;

    protected BaseHttpBuilder(String url) {
        this(url, null);
    }

    protected BaseHttpBuilder(String url, Map<String, String> headers) {
        this.url = url;
        if (headers != null) {
            this.headers.putAll(headers);
        }
        try {
            // Called from the constructor, so a subclass's getHttpConn runs before that subclass's
            // own fields are initialized.
            httpConn = getHttpConn(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected abstract T getHttpConn(String url) throws IOException;

    /**
     * No-op hook run before each request; an exception from it ends the request with null.
     */
    protected void setupSecurityMethods(T conn) throws Exception {
    }

    /**
     * Passed to setDoInput; subclasses may turn input off.
     */
    protected boolean isDoInput() {
        return true;
    }

    public String getUrl() {
        return url;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setRequestProperty(String key, String value) {
        // Applied to every request; an extra header with the same key passed to a call overrides
        // it.
        headers.put(key, value);
    }

    /**
     * params, when given, go into the query string.
     */
    public String get(HashMap<String, String> params) {
        String target = url;
        if (params != null && !params.isEmpty()) {
            StringBuilder query = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    query.append(query.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (IOException e) {
                return null;
            }
            target = url + (url.contains("?") ? "&" : "?") + query;
            try {
                // A connection is bound to its URL, so the query needs a new one; without params
                // the constructor's connection is used.
                httpConn = getHttpConn(target);
            } catch (IOException e) {
                return null;
            }
        }
        return request("GET", null, null);
    }

    public String post(String body, HashMap<String, String> extraHeaders) {
        return request("POST", body, extraHeaders);
    }

    public String post(JSONObject body, String responseType, HashMap<String, String> extraHeaders) {
        // A null JSONObject sends no body.
        return request("POST", body == null ? null : body.toJSONString(), extraHeaders);
    }

    public String put(String body, HashMap<String, String> extraHeaders) {
        return request("PUT", body, extraHeaders);
    }

    public String delete(String body, HashMap<String, String> extraHeaders) {
        return request("DELETE", body, extraHeaders);
    }

    private String request(String method, String body, Map<String, String> extraHeaders) {
        // Reads the field once so the null check and the use see the same connection.
        T conn = httpConn;
        if (conn == null) {
            return null;
        }
        try {
            setupSecurityMethods(conn);
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(connectTimeout);
            conn.setDoInput(isDoInput());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            if (extraHeaders != null) {
                for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // A body given with GET is dropped.
            if (body != null && !"GET".equals(method)) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            responseCode = conn.getResponseCode();
            // Codes 400 and above return the server's error body as text, so callers must check
            // getResponseCode to tell failure from success.
            InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // getErrorStream is null when the server sent no error body; that case yields ""
            // rather than null.
            if (in == null) {
                return "";
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = stream.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                // Always decoded as UTF-8, whatever charset the reply declares.
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure, including timeouts and the security hook, returns null, the same as a
            // failed connection.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early empty-string return.
            conn.disconnect();
        }
    }
}
