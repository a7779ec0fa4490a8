/*
 * Declares Retrofit calls whose target URL is passed per call through @Url. Each returns the raw
 * ResponseBody, so callers parse it themselves. GET overloads add request headers and query
 * parameters from maps. POST overloads send a map as form-encoded fields, optionally with headers.
 * Every method sends a fixed Accept-Language header in addition to any header map.
 */
package com.welbevo.app.http;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * @Des service api.
 */
public interface RetrofitServiceApi {
    @Headers("Accept-Language:zh-CN")
    @GET
    Call<ResponseBody> reqGet(@Url String url);

    @Headers("Accept-Language:zh-CN")
    @GET
    Call<ResponseBody> reqGetHeader(@Url String url, @HeaderMap Map<String, Object> header);

    /**
     * Header and query maps are applied independently, and query entries are appended to the given
     * URL.
     */
    @Headers("Accept-Language:zh-CN")
    @GET
    Call<ResponseBody> reqGetHeader(@Url String url, @HeaderMap Map<String, Object> header, @QueryMap Map<String, Object> map);

    @Headers("Accept-Language:zh-CN")
    @GET
    Call<ResponseBody> reqGet(@Url String url, @QueryMap Map<String, Object> map);

    /**
     * request post
     */
    @Headers("Accept-Language:zh-CN")
    @FormUrlEncoded
    @POST
    Call<ResponseBody> reqPost(@Url String url, @FieldMap Map<String, Object> header);

    /**
     * request post header
     */
    @Headers("Accept-Language:zh-CN")
    @FormUrlEncoded
    @POST
    Call<ResponseBody> reqPost(@Url String url, @HeaderMap Map<String, Object> header, @FieldMap Map<String, Object> map);


}
