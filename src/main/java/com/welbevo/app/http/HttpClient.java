/*
 * Sends the app's GET and POST requests through Retrofit, plus one form POST made directly with
 * OkHttp. Each request method builds its own OkHttpClient and Retrofit from scratch. It then picks
 * a RetrofitServiceApi method by which of the header and parameter maps are present, and enqueues
 * the call. Retrofit results are delivered through MAIN_THREAD, a Handler on the main looper. The
 * singleton keeps no per-request state, so calls are independent of one another and may be made in
 * any order.
 */
package com.welbevo.app.http;

import com.welbevo.app.Env;
import com.welbevo.app.interceptor.RequestInterceptor;
import com.welbevo.app.sender.base.SywgHttpCallback;
import com.welbevo.app.util.ApiDns;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClient {

    private static final String TAG = "HttpClient";

    // Retrofit answers on the main thread only where it detects Dalvik; the callbacks touch views.
    private static final Executor MAIN_THREAD = new android.os.Handler(android.os.Looper.getMainLooper())::post;

    /* ----------------单例模式---------------*/
    private volatile static HttpClient instance = null;
    private HttpClient() {}
    /**
     * Lazily creates the single instance with double-checked locking; the volatile field lets a
     * thread that skips the lock still see a fully built object.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }
    /* ----------------单例模式---------------*/


    public void reqGetHttp(String api, HashMap<String, Object> headers, HashMap<String, Object> params,
                           final SywgHttpCallback callback) {
        // Issues an asynchronous GET relative to Env.baseUrl and reports to a SywgHttpCallback,
        // which enqueue accepts as a Retrofit callback of ResponseBody. The anonymous logger has
        // an empty body, so the lines it receives at BODY level go nowhere.
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {

            }
        });

        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        RequestInterceptor interceptor = new RequestInterceptor();

        // A new client per call also means a new connection pool and dispatcher, so no connections
        // are reused between requests; connect and read each allow 20 seconds, and names are
        // resolved through ApiDns.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .dns(new ApiDns())
                .build();

        // The api string is resolved against Env.baseUrl, and callbackExecutor makes the callback
        // run on the main thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Env.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
        RetrofitServiceApi serviceApi = retrofit.create(RetrofitServiceApi.class);

        retrofit2.Call<ResponseBody> resp = null;

        // Picks one of four service methods from the nullness of the two maps. Neither present
        // gives reqGet(api), and both give reqGetHeader(api, headers, params). Only params gives
        // reqGet(api, params), and only headers gives reqGetHeader(api, headers). An empty but
        // non-null map still counts as present.
        if (headers == null && params == null) {
            resp = serviceApi.reqGet(api);
        } else if (headers != null && params != null) {
            resp = serviceApi.reqGetHeader(api, headers, params);
        } else if (params != null) {
            resp = serviceApi.reqGet(api, params);
        } else if (headers != null) {
            resp = serviceApi.reqGetHeader(api, headers);
        }

        if (resp != null) {
            resp.enqueue(callback);
        }
    }

    /**
     * Same GET flow as the SywgHttpCallback overload, for callers holding a plain Retrofit
     * Callback; the two differ only in the callback's declared type.
     */
    public void reqGetHttp(String api, HashMap<String, Object> headers, HashMap<String, Object> params,
                           final Callback<ResponseBody> callback) {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {

            }
        });

        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        RequestInterceptor interceptor = new RequestInterceptor();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .dns(new ApiDns())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Env.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
        RetrofitServiceApi serviceApi = retrofit.create(RetrofitServiceApi.class);

        retrofit2.Call<ResponseBody> resp = null;

        if (headers == null && params == null) {
            resp = serviceApi.reqGet(api);
        } else if (headers != null && params != null) {
            resp = serviceApi.reqGetHeader(api, headers, params);
        } else if (params != null) {
            resp = serviceApi.reqGet(api, params);
        } else if (headers != null) {
            resp = serviceApi.reqGetHeader(api, headers);
        }

        if (resp != null) {
            resp.enqueue(callback);
        }
    }


    /**
     * Asynchronous POST relative to Env.baseUrl with 20-second connect and read timeouts.
     */
    public void reqPostHttp(String api, HashMap<String, Object> headers, HashMap<String, Object> params,
                            final SywgHttpCallback callback) {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {

            }
        });

        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        RequestInterceptor interceptor = new RequestInterceptor();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .dns(new ApiDns())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Env.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
        RetrofitServiceApi serviceApi = retrofit.create(RetrofitServiceApi.class);

        retrofit2.Call<ResponseBody> resp;
        // Only the headers map decides the service method; params is passed through even when
        // null, so a null params map reaches reqPost unchanged.
        if (headers != null) {
            resp = serviceApi.reqPost(api, headers, params);
        } else {
            resp = serviceApi.reqPost(api, params);
        }

        if (resp != null) {
            resp.enqueue(callback);
        }
    }

    /**
     * Differs from the SywgHttpCallback POST in two settings only: the base URL is Env.zhBaseUrl
     * and the connect timeout is 10 seconds.
     */
    public void reqPostHttp(String api, HashMap<String, Object> headers, HashMap<String, Object> params,
                            final Callback<ResponseBody> callback) {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {

            }
        });

        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        RequestInterceptor interceptor = new RequestInterceptor();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .dns(new ApiDns())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Env.zhBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
        RetrofitServiceApi serviceApi = retrofit.create(RetrofitServiceApi.class);

        retrofit2.Call<ResponseBody> resp;
        if (headers != null) {
            resp = serviceApi.reqPost(api, headers, params);
        } else {
            resp = serviceApi.reqPost(api, params);
        }

        if (resp != null) {
            resp.enqueue(callback);
        }
    }

    /**
     * 以表单方式 post 到完整地址，不关心结果
     */
    public void reqPostHttp(String api, HashMap<String, Object> headers, HashMap<String, Object> params) {
        // Posts params as a URL-encoded form straight through OkHttp to api, which is used as the
        // whole URL with no base URL applied; nothing reports success or failure to the caller.
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {

            }
        });

        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        RequestInterceptor interceptor = new RequestInterceptor();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .dns(new ApiDns())
                .build();

        FormBody.Builder formBuilder = new FormBody.Builder();

        // params must not be null, since its key set is walked directly. Each value goes through
        // String.valueOf, so an Integer 3 is sent as "3" and a null value as the text "null".
        for (String key : params.keySet()) {
            formBuilder.add(key, String.valueOf(params.get(key)));
        }

        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, String.valueOf(headers.get(key)));
            }
        }

        // OkHttp rejects an api string that is not an absolute http or https URL by throwing
        // IllegalArgumentException here, on the caller's thread.
        client.newCall(requestBuilder.url(api).post(formBuilder.build()).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the unread response releases its connection; failures are dropped
                // without any report.
                response.close();
            }
        });
    }

}
