/*
 * Sends home-screen requests, currently the ad fetch, through a HomeInterface built by
 * RetrofitUtils.
 */
package com.welbevo.app.sender.home;

import android.app.Activity;

import com.welbevo.app.bean.home.HomeAd;
import com.welbevo.app.http.RetrofitUtils;
import com.welbevo.app.sender.base.SywgCallBack;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 首页
 */
public class HomeSender {

    //首页广告
    public void senderAdData(Activity context) {
        // Both overrides only call super, so SywgCallBack decides what happens to the HomeAd
        // result.
        RetrofitUtils.getInstance().getApiService(HomeInterface.class).getHomeAdData().enqueue(new SywgCallBack<HomeAd>(context) {
            @Override
            public void onResponse(Call<HomeAd> call, Response<HomeAd> response) {
                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<HomeAd> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }


}
