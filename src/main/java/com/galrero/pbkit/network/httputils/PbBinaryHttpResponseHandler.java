package com.galrero.pbkit.network.httputils;

import java.io.IOException;

/**
 * A handler that takes the reply body as bytes. A reply whose content type is not one of the
 * allowed types (by default images and octet streams) is a failure.
 */
public class PbBinaryHttpResponseHandler extends PbAsyncHttpResponseHandler {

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
    protected void handleSuccess(int statusCode, String contentType, byte[] body) {
        if (!acceptsContentType(contentType)) {
            handleFailure(new IOException("Content-Type not allowed: " + contentType), body);
            return;
        }
        onSuccess(statusCode, body == null ? new byte[0] : body);
    }
}
