/*
 * Lazily builds one shared Retrofit instance and hands out service proxies created from it. The
 * first getInstance call runs the private constructor. That constructor wires an OkHttp client
 * with a logging interceptor and 20-second connect and read timeouts, sets Env.baseUrl as the base
 * and adds a Gson converter. getApiService reads the static Retrofit assigned there, so it is
 * reached only through getInstance.
 */
package com.welbevo.app.http;

import android.util.Log;

import com.welbevo.app.Env;
import com.welbevo.app.interceptor.RequestInterceptor;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {
    private static Retrofit retrofit;
    private static RetrofitUtils retrofitUtils;

    private RetrofitUtils() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger()
                {
                    @Override
                    public void log(String message)
                    {
                        // Each line from the logging interceptor goes to logcat at info level
                        // under tag sywg.
                        Log.i("sywg", "log: " + message);
                    }
                });
        // BODY level writes full request and response headers and bodies to logcat under the tag
        // sywg; it is used only when that tag is enabled for VERBOSE, otherwise nothing is logged.
        httpLoggingInterceptor.setLevel(Log.isLoggable("sywg", Log.VERBOSE)
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        RequestInterceptor interceptor = new RequestInterceptor();
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        // Relative @Url values are resolved against this base; the static field is set once, on
        // first construction.
        retrofit=new Retrofit.Builder()
                .baseUrl(Env.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static RetrofitUtils getInstance(){
        if(retrofitUtils == null){
            synchronized (RetrofitUtils.class){
                if(retrofitUtils == null){
                    retrofitUtils = new RetrofitUtils();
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
        // Each call returns a new proxy whose methods build Call objects on the shared client.
        return retrofit.create(service);
    }

    public void postHttp(HashMap<String, Object> params) {
    }

}
