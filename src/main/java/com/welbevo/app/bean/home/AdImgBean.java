/*
 * Serializable wrapper for a list of AdImgItemBean; data stays null until setData runs.
 */
package com.welbevo.app.bean.home;

import java.io.Serializable;
import java.util.ArrayList;

public class AdImgBean implements Serializable {
    private ArrayList<AdImgItemBean> data; 
    public ArrayList<AdImgItemBean> getData() {
        return data;
    }
    public void setData(ArrayList<AdImgItemBean> data) {
        this.data = data;
    }


}
