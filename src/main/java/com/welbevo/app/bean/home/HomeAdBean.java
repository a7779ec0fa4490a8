/*
 * Plain data holder for one home banner ad, with four String fields behind getters and setters
 * that store and return values unchanged.
 */
package com.welbevo.app.bean.home;

import java.io.Serializable;

/**
 * A home banner ad (get_ad_info): picture, title and the address it opens.
 */
public class HomeAdBean implements Serializable {
    /**
     * Nothing checks these fields, so null, empty or repeated ids are kept as given.
     */
    private String id;
    private String title;
    private String picPath;
    /**
     * This field is named adUrl, not url as in the pop-up ad bean.
     */
    private String adUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }
}
