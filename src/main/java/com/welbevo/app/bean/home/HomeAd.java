/*
 * SywgResponse subtype whose data is a list of HomeAdBean, created empty so getData is non-null
 * unless setData gets null.
 */
package com.welbevo.app.bean.home;

import com.welbevo.app.sender.base.SywgResponse;

import java.util.ArrayList;

public class HomeAd extends SywgResponse {
    private ArrayList<HomeAdBean> data = new ArrayList<>();

    public ArrayList<HomeAdBean> getData() {
        return data;
    }

    public void setData(ArrayList<HomeAdBean> data) {
        this.data = data;
    }
}
