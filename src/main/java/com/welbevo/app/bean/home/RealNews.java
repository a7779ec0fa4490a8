package com.welbevo.app.bean.home;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of 7x24 flash news (pb_data funcNo 1109351).
 */
public class RealNews implements Serializable {
    private ArrayList<RealNewsBean> data = new ArrayList<>();

    public ArrayList<RealNewsBean> getData() {
        return data;
    }

    public void setData(ArrayList<RealNewsBean> data) {
        this.data = data;
    }
}
