/*
 * Retrofit interface for the home screen: ad and menu calls, several news-list queries whose
 * parameters are fixed in the path strings, a news detail fetched by newsId and a version check by
 * appSn. Each method returns a Call that the caller enqueues or executes.
 */
package com.welbevo.app.sender.home;

import com.welbevo.app.bean.home.HomeAd;
import com.welbevo.app.bean.home.HomeDetail;
import com.welbevo.app.bean.home.HomeMenu;
import com.welbevo.app.bean.home.HomeNews;
import com.welbevo.app.bean.home.VerBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface HomeInterface {
    /**
     * 首页广告
     */
    @GET("func/func0001/get_ad_info")
    Call<HomeAd> getHomeAdData();

    /**
     * 首页功能区
     */
    @GET("func/func0002/get_menu_info")
    Call<HomeMenu> getHomeMenuData();

    /**
     * 首页列表
     */
    @GET("HdNews2/Web/Hd_LatestNewsList.aspx?count=5&gcount=1&group1=10301&tflag=false&type=mu&doc=json")
    Call<HomeNews> getHomeNews1Data();


    /**
     * Same query as getHome7x24NewsData but with no toid parameter, for use when there is no id to
     * pass.
     */
    @GET("HdNews2/Web/Hd_LatestNewsList.aspx?gcount=1&count=20&group1=10301&type=mu&doc=json")
    Call<HomeNews> getHome7x24NewsNoIdData();

    /**
     * 首页7x24快讯
     */
    @GET("HdNews2/Web/Hd_LatestNewsList.aspx?gcount=1&count=20&group1=10301&type=mu&doc=json")
    Call<HomeNews> getHome7x24NewsData(@Query("toid") String id);

    /**
     * 按完整地址获取资讯
     */
    @GET
    Call<HomeNews> getPbNewsData(@Url String url);

    /**
     * 首页快讯
     */
    @GET("HdNews2/Web/Hd_LatestNewsList.aspx?gcount=2&count=5&group1=40102&group2=40202&type=mu&doc=json")
    Call<HomeNews> getHomeNews3Data();


    /**
     * 首页快讯
     */
    @GET("HdNews2/Web/Hd_LatestNewsList.aspx?count=5&gcount=2&group1=40103&group2=40203&tflag=false&type=mu&doc=json")
    Call<HomeNews> getHomeNews4Data();

    /**
     * 首页资讯详情
     */
    @GET("HdNews2/Web/Hd_NewsContent.aspx?&type=mu&doc=json")
    Call<HomeDetail> getHomeDetailData(@Query("newsId") String newsId);

    /**
     * 版本信息
     */
    @GET("/base/base0001/get_app_version")
    Call<VerBean> getVerData(@Query("appSn") String appSn);
}
