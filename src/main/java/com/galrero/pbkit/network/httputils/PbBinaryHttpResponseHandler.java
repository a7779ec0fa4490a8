/*
 * Routes the client's success call through sendResponseMessage instead of straight to the main
 * thread: status, content type and body are wrapped in an Apache HttpResponse, checked, and only
 * then posted as success (without content type) or as failure. Failures from the client skip this
 * check. Bytes arrive at onSuccess(int, byte[]); the text onSuccess hooks of the parent are not
 * called.
 */
package com.galrero.pbkit.network.httputils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * A handler that takes the reply body as bytes. A reply whose content type is not one of the
 * allowed types (by default images and octet streams) is a failure.
 */
public class PbBinaryHttpResponseHandler extends PbAsyncHttpResponseHandler {

    /**
     * Entries may carry parameters; a null array given to the constructor keeps these.
     */
    private String[] allowedContentTypes = new String[]{"image/jpeg", "image/png", "image/gif", "application/octet-stream"};

    public PbBinaryHttpResponseHandler() {
    }

    public PbBinaryHttpResponseHandler(String[] allowedContentTypes) {
        if (allowedContentTypes != null) {
            this.allowedContentTypes = allowedContentTypes;
        }
    }

    public void onSuccess(byte[] binaryData) {
    }

    public void onSuccess(int statusCode, byte[] binaryData) {
        onSuccess(binaryData);
    }

    private boolean acceptsContentType(String contentType) {
        if (contentType == null) {
            return false;
        }
        // Spaces are dropped and case ignored: "image/png; charset=x" matches image/png through
        // the ";" rule, "image/pngx" matches nothing, and an allowed "text/plain;charset=utf-8"
        // also accepts a bare text/plain.
        String type = contentType.replace(" ", "");
        for (String allowed : allowedContentTypes) {
            String a = allowed.replace(" ", "");
            if (type.equalsIgnoreCase(a) || type.toLowerCase().startsWith(a.toLowerCase() + ";")
                    || a.toLowerCase().startsWith(type.toLowerCase() + ";")) {
                return true;
            }
        }
        return false;
    }

    @Override
    void sendSuccessMessage(int statusCode, String contentType, byte[] body) {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, statusCode, "");
        ByteArrayEntity entity = new ByteArrayEntity(body == null ? new byte[0] : body);
        // Without a content type no header is set, so the check below fails the reply.
        if (contentType != null) {
            entity.setContentType(contentType);
            response.setHeader("Content-Type", contentType);
        }
        response.setEntity(entity);
        sendResponseMessage(response);
    }

    /**
     * Called on the request thread with the whole reply; a subclass may read it otherwise.
     */
    protected void sendResponseMessage(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        Header[] types = response.getHeaders("Content-Type");
        byte[] body = null;
        try {
            body = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
        } catch (IOException e) {
            sendFailureMessage(e, (byte[]) null);
            return;
        }
        // The type is checked before the status, so a reply with a wrong type fails even with
        // status 200.
        if (types.length != 1 || !acceptsContentType(types[0].getValue())) {
            sendFailureMessage(new IOException("Content-Type not allowed"), body);
        } else if (statusCode >= 300) {
            sendFailureMessage(new IOException("HTTP " + statusCode), body);
        } else {
            sendSuccessMessage(statusCode, body);
        }
    }

    protected void sendSuccessMessage(int statusCode, byte[] body) {
        // The content type is dropped; handleSuccess below does not use it.
        super.sendSuccessMessage(statusCode, null, body);
    }

    @Override
    protected void sendFailureMessage(Throwable error, byte[] body) {
        super.sendFailureMessage(error, body);
    }

    @Override
    protected void handleSuccess(int statusCode, String contentType, byte[] body) {
        // A null body arrives as an empty array.
        onSuccess(statusCode, body == null ? new byte[0] : body);
    }
}
