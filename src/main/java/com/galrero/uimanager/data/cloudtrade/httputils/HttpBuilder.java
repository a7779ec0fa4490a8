/*
 * Opens plain HttpURLConnections for BaseHttpBuilder. openConnection does not yet connect, so the
 * base class can still set the method, timeouts and headers before the request goes out.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain http request (BaseHttpBuilder over an http connection).
 */
public class HttpBuilder extends BaseHttpBuilder<HttpURLConnection> {

    public HttpBuilder(String url) {
        super(url);
    }

    public HttpBuilder(String url, Map<String, String> headers) {
        super(url, headers);
    }

    @Override
    protected HttpURLConnection getHttpConn(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
