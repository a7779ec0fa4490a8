/*
 * Retrofit interface for account calls: login, graphic and SMS codes, registration, password reset
 * and change, and feedback. Most POSTs are form-encoded and take a HashMap whose entries become
 * form fields, while the graphic-code GET sends its map as query parameters.
 */
package com.welbevo.app.sender.mine;

import com.welbevo.app.bean.mine.LoginBean;
import com.welbevo.app.bean.mine.PicCode;
import com.welbevo.app.sender.base.SywgResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Login also sets an explicit form Content-Type with a UTF-8 charset. The two modify calls take
 * the token as an Authorization header on each call. getResetCodeData's path begins with "/", so
 * Retrofit resolves it from the host root. Login parses into LoginBean and the graphic code into
 * PicCode; the other calls parse into SywgResponse.
 */
public interface MineInterface {
    /**
     * 登录
     */
    @FormUrlEncoded
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("user/user0001/login")
    Call<LoginBean> getLoginData(@FieldMap HashMap<String, String> params);

    /**
     * 图形验证码
     */
    @GET("base/base0001/get_graphic_code")
    Call<PicCode> getPicCodeData(@QueryMap HashMap<String, String> params);

    /**
     * 注册验证码
     */
    @FormUrlEncoded
    @POST("user/user0001/send_registe_generate_code")
    Call<SywgResponse> getCodeData(@FieldMap HashMap<String, String> params);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("user/user0001/register")
    Call<SywgResponse> getRegisterData(@FieldMap HashMap<String, String> params);

    /**
     * 忘记密码验证码
     */
    @FormUrlEncoded
    @POST("/user/user0001/send_reset_pwd_generate_code")
    Call<SywgResponse> getResetCodeData(@Field("mobile") String mobile, @Field("graphicCode") String graphicCode);

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("user/user0001/reset_pwd")
    Call<SywgResponse> getResetPwdData(@FieldMap HashMap<String, String> params);

    /**
     * Modify password验证码
     */
    @FormUrlEncoded
    @POST("user/user0002/send_modify_pwd_generate_code")
    Call<SywgResponse> getModifyCodeData(@Header("Authorization") String token,
                                         @Field("graphicCode") String graphicCode);

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("user/user0002/modify_pwd")
    Call<SywgResponse> getModifyPwdData(@Header("Authorization") String token,
                                        @FieldMap HashMap<String, String> params);

    /**
     * 意见反馈
     */
    @FormUrlEncoded
    @POST("base/base0001/feedback")
    Call<SywgResponse> getFeedBack(@Field("contact") String contact,
                                   @Field("content") String content,
                                   @Field("mobile") String mobile);


}
