package com.welbevo.app.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Marks a white-label request with the language the servers answer in, unless it names one.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("Accept-Language") == null) {
            request = request.newBuilder().header("Accept-Language", "zh-CN").build();
        }
        return chain.proceed(request);
    }
}
