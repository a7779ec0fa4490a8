/*
 * Runs each request on its own new thread. It POSTs the body as UTF-8 JSON to SDKConfig.BASE_URL
 * plus the request's path, with the app's package name and certificate hash as headers. On HTTP
 * 200 it hands the reply text to request.parseResponse. The outcome is posted to the main looper:
 * success only when the status was 200 and parsing succeeded, error otherwise. A client may send
 * several requests, and their replies may arrive in any order.
 */
package cn.priderex.authsdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.util.SDKConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends HttpRequests to the identity-check server on a worker thread and reports back to the
 * listener on the main thread.
 */
public class HttpClient {
    private final Context context;
    private final HttpRequestListener listener;
    /**
     * Bound to the main looper, so listener calls run on the UI thread whatever thread sendRequest
     * was called from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpClient(Context context, HttpRequestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void sendRequest(final HttpRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when no response code was read, for example when the connection failed
                // or timed out.
                int status = -1;
                boolean ok = false;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(SDKConfig.BASE_URL + request.getPath()).openConnection();
                    // 15 s to connect and 30 s per read; passing either throws into the catch,
                    // which reports an error with the status read so far, or -1 if none.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    conn.setRequestProperty("packageName", PriderexAuthSDK.getApplicationPackage());
                    conn.setRequestProperty("sign", PriderexAuthSDK.getApplicationSignature());
                    // Closing the stream finishes the body before the response code is requested.
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(request.getBody().toJSONString().getBytes(StandardCharsets.UTF_8));
                    }
                    status = conn.getResponseCode();
                    // Non-200 replies are neither read nor parsed, so the request keeps its
                    // default code -1.
                    if (status == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = conn.getInputStream()) {
                            ByteArrayOutputStream buf = new ByteArrayOutputStream();
                            byte[] b = new byte[8192];
                            int n;
                            while ((n = in.read(b)) > 0) {
                                buf.write(b, 0, n);
                            }
                            // A parse failure throws here, before ok is set, so malformed JSON is
                            // reported as an error with status 200.
                            request.parseResponse(new String(buf.toByteArray(), StandardCharsets.UTF_8));
                            ok = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final int fStatus = status;
                final boolean fOk = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (fOk) {
                            listener.onHttpRequestSuccess(request, fStatus);
                        } else {
                            listener.onHttpRequestError(request, fStatus);
                        }
                    }
                });
            }
        }).start();
    }
}
