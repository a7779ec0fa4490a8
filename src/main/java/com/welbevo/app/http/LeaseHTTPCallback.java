/*
 * OkHttp callback type taken by the timeout-aware client; adds no methods.
 */
package com.welbevo.app.http;

import okhttp3.Callback;

public interface LeaseHTTPCallback extends Callback {
}
