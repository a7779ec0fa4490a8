/*
 * SywgResponse subtype carrying a list of HomeMenuBean as data; the list starts empty, so it is
 * non-null unless setData gets null.
 */
package com.welbevo.app.bean.home;

import com.welbevo.app.sender.base.SywgResponse;

import java.util.ArrayList;

public class HomeMenu extends SywgResponse {
    private ArrayList<HomeMenuBean> data = new ArrayList<>();

    public ArrayList<HomeMenuBean> getData() {
        return data;
    }

    public void setData(ArrayList<HomeMenuBean> data) {
        this.data = data;
    }
}
