/*
 * Bridges the pool thread and the main thread: each send method packs its values into a Message
 * for a Handler bound to the main Looper, and handleMessage unpacks them and calls the matching
 * hook. Results go through handleSuccess or handleFailure, which decode the body and call the
 * two-argument hooks, which fall back to the one-argument ones, so a subclass may override at any
 * of these levels.
 */
package com.galrero.pbkit.network.httputils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.charset.StandardCharsets;

/**
 * Receives the outcome of a PbAsyncHttpClient request on the main thread, as messages to
 * handleMessage: onStart, then onSuccess (status 2xx) or onFailure, then onFinish. The body is
 * decoded as UTF-8 text.
 */
public class PbAsyncHttpResponseHandler {

    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;

    /**
     * Bound to the main Looper whatever thread builds this object, so every hook runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            PbAsyncHttpResponseHandler.this.handleMessage(msg);
        }
    };

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String content) {
    }

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onFailure(Throwable error) {
    }

    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS_MESSAGE: {
                // The array layout must match sendSuccessMessage: status, content type, body; the
                // failure array is error, body.
                Object[] reply = (Object[]) msg.obj;
                handleSuccess((Integer) reply[0], (String) reply[1], (byte[]) reply[2]);
                break;
            }
            case FAILURE_MESSAGE: {
                Object[] reply = (Object[]) msg.obj;
                handleFailure((Throwable) reply[0], (byte[]) reply[1]);
                break;
            }
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            default:
                break;
        }
    }

    protected void handleSuccess(int statusCode, String contentType, byte[] body) {
        // A null body becomes "" here but stays null for failures.
        onSuccess(statusCode, body == null ? "" : new String(body, StandardCharsets.UTF_8));
    }

    protected void handleFailure(Throwable error, byte[] body) {
        onFailure(error, body == null ? null : new String(body, StandardCharsets.UTF_8));
    }

    /**
     * Package-private: only classes of this package, such as the client, post these.
     */
    void sendStartMessage() {
        handler.sendMessage(handler.obtainMessage(START_MESSAGE));
    }

    void sendFinishMessage() {
        handler.sendMessage(handler.obtainMessage(FINISH_MESSAGE));
    }

    void sendSuccessMessage(int statusCode, String contentType, byte[] body) {
        handler.sendMessage(handler.obtainMessage(SUCCESS_MESSAGE, new Object[]{statusCode, contentType, body}));
    }

    void sendFailureMessage(Throwable error, byte[] body) {
        handler.sendMessage(handler.obtainMessage(FAILURE_MESSAGE, new Object[]{error, body}));
    }
}
