/*
 * Keeps a second lazily created Retrofit instance with its own OkHttp client, separate from
 * RetrofitUtils, for services on a different host. Construction mirrors RetrofitUtils: a logging
 * interceptor, 20-second connect and read timeouts and a Gson converter. getApiService creates
 * proxies from the static Retrofit built on the first getInstance call.
 */
package com.welbevo.app.http;

import android.util.Log;

import com.welbevo.app.interceptor.RequestInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtilsPb {
    private static Retrofit retrofit;
    private static RetrofitUtilsPb retrofitUtils;

    private RetrofitUtilsPb() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger()
                {
                    @Override
                    public void log(String message)
                    {
                        Log.i("sywg", "log: " + message);
                    }
                });
        // Full bodies are logged under tag sywg.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        RequestInterceptor interceptor = new RequestInterceptor();
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor)
               .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        // The base URL comes from system property wb.newsBaseUrl and falls back to a built-in
        // default. It is read once, so setting the property after the first getInstance call has
        // no effect. Retrofit rejects a base whose path lacks a trailing slash.
        retrofit=new Retrofit.Builder()
                .baseUrl(System.getProperty("wb.newsBaseUrl", "https://market.example/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static RetrofitUtilsPb getInstance(){
        if(retrofitUtils == null){
            synchronized (RetrofitUtilsPb.class){
                if(retrofitUtils == null){
                    retrofitUtils = new RetrofitUtilsPb();
                }
            }
        }
        return retrofitUtils;
    }

    /**
     * 获取对应的service
     * @param service service class
     */
    public <T> T getApiService(Class<T> service){
        return retrofit.create(service);
    }


}
