package com.welbevo.app.bean.home;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group of home notices (pb_data funcNo 1109801, or the first items of a news list).
 */
public class HomeAnnouncementBean implements Serializable {
    private ArrayList<HomeAnnouncementItemBean> data = new ArrayList<>();

    public ArrayList<HomeAnnouncementItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<HomeAnnouncementItemBean> data) {
        this.data = data;
    }
}
