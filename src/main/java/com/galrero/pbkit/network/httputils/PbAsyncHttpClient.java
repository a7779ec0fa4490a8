/*
 * Turns each get, post, put and delete call into one send: GET parameters go into the URL query,
 * while form parameters and entities become a byte body. send fixes headers and timeout on the
 * calling thread, posts the start message, then runs the connection on a shared pool thread, which
 * posts a success or a failure message and then the finish message to the handler. Client headers,
 * timeout and the TLS settings are shared by all requests of one client.
 */
package com.galrero.pbkit.network.httputils;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The app's HTTP client: each request runs on a pool thread and its handler is called on the main
 * thread. Headers added to the client go with every request it sends.
 */
public class PbAsyncHttpClient {

    /**
     * Cached pool: a new thread per concurrent request, idle threads reused; daemon threads do not
     * keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "PbAsyncHttp");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, String> clientHeaders = new LinkedHashMap<>();
    /**
     * Default 10 seconds, applied to connect and to read alike.
     */
    private int timeout = 10000;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;

    public PbAsyncHttpClient() {
    }

    public void addHeader(String name, String value) {
        clientHeaders.put(name, value);
    }

    /**
     * Connect and read time-out in milliseconds.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Socket factory for https requests; left unset, the platform's default.
     */
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Host name check for https requests; left unset, the platform's default.
     */
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    public void get(String url, PbAsyncHttpResponseHandler handler) {
        send("GET", url, null, null, null, handler);
    }

    public void get(String url, PbRequestParams params, PbAsyncHttpResponseHandler handler) {
        send("GET", withQuery(url, params), null, null, null, handler);
    }

    public void get(Context context, String url, Header[] headers, PbRequestParams params, PbAsyncHttpResponseHandler handler) {
        send("GET", withQuery(url, params), headers, null, null, handler);
    }

    public void post(String url, PbRequestParams params, PbAsyncHttpResponseHandler handler) {
        send("POST", url, null, formBody(params), "application/x-www-form-urlencoded", handler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, PbAsyncHttpResponseHandler handler) {
        send("POST", url, null, entityBody(entity), contentType, handler);
    }

    public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, PbAsyncHttpResponseHandler handler) {
        send("POST", url, headers, entityBody(entity), contentType, handler);
    }

    public void put(String url, PbRequestParams params, PbAsyncHttpResponseHandler handler) {
        send("PUT", url, null, formBody(params), "application/x-www-form-urlencoded", handler);
    }

    public void put(Context context, String url, Header[] headers, HttpEntity entity, String contentType, PbAsyncHttpResponseHandler handler) {
        send("PUT", url, headers, entityBody(entity), contentType, handler);
    }

    public void delete(Context context, String url, Header[] headers, PbAsyncHttpResponseHandler handler) {
        send("DELETE", url, headers, null, null, handler);
    }

    /**
     * Null or empty params leave url as is; otherwise they are appended, e.g. /q with a=1 gives
     * /q?a=1, and /q?x=2 gives /q?x=2&a=1.
     */
    private static String withQuery(String url, PbRequestParams params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + params.toEncodedString();
    }

    /**
     * Null params still make a body, of zero bytes, so the form content type is sent.
     */
    private static byte[] formBody(PbRequestParams params) {
        return params == null ? new byte[0] : params.toEncodedString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] entityBody(HttpEntity entity) {
        // No entity means no body and no Content-Type; an entity that cannot be read is sent as an
        // empty body. The entity is read on the caller's thread.
        if (entity == null) {
            return null;
        }
        try (InputStream in = entity.getContent()) {
            return readAll(in);
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private void send(final String method, final String url, final Header[] headers, final byte[] body,
                      final String contentType, final PbAsyncHttpResponseHandler handler) {
        // Copy taken now, so headers added later do not reach this request; a per-request header
        // replaces a client header of the same name.
        final Map<String, String> requestHeaders = new LinkedHashMap<>(clientHeaders);
        if (headers != null) {
            for (Header header : headers) {
                if (header != null) {
                    requestHeaders.put(header.getName(), header.getValue());
                }
            }
        }
        // Captured now, unlike the TLS settings, which are read when the pool thread runs.
        final int requestTimeout = timeout;
        // Posted before the task is queued, so onStart reaches the main thread ahead of any
        // result.
        if (handler != null) {
            handler.sendStartMessage();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                int status = -1;
                String replyType = null;
                byte[] reply = null;
                Throwable error = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(requestTimeout);
                    connection.setReadTimeout(requestTimeout);
                    if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                    }
                    if (connection instanceof HttpsURLConnection && hostnameVerifier != null) {
                        ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                    }
                    for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        // Set after the header loop, so it replaces any Content-Type given as a
                        // header.
                        if (contentType != null) {
                            connection.setRequestProperty("Content-Type", contentType);
                        }
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    status = connection.getResponseCode();
                    replyType = connection.getContentType();
                    // From 400 on, getInputStream throws, so the error stream is read instead; it
                    // may be null, leaving reply null.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    if (in != null) {
                        try (InputStream stream = in) {
                            reply = readAll(stream);
                        }
                    }
                    // Any status outside 2xx fails while keeping the body, e.g. 404 gives
                    // IOException "HTTP 404 Not Found" with the bytes the server sent.
                    if (status < 200 || status >= 300) {
                        error = new IOException("HTTP " + status + " " + connection.getResponseMessage());
                    }
                } catch (Throwable t) {
                    // Bad URLs, time-outs and write errors end here; status may still be -1.
                    error = t;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Without a handler the request is still sent and its result dropped.
                if (handler == null) {
                    return;
                }
                if (error == null) {
                    handler.sendSuccessMessage(status, replyType, reply);
                } else {
                    handler.sendFailureMessage(error, reply);
                }
                // onFinish follows every outcome, success or failure.
                handler.sendFinishMessage();
            }
        });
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
}
