/*
 * Plain data holder for one pop-up ad, with six fields behind getters and setters that store and
 * return values unchanged. It implements Serializable, so instances can be written with Java
 * serialization.
 */
package com.welbevo.app.bean.home;

import java.io.Serializable;

/**
 * A pop-up ad of the home (get_front_page_ad). msgType 0 shows until closed once, 1 every time; msgPosition 0 is the centre dialog, 1 the corner.
 */
public class AdImgItemBean implements Serializable {
    private String id;
    private String title;
    private String picPath;
    private String url;
    /**
     * If this is never set, it keeps Java's default of 0, so the ad gets the type-0 display rule.
     */
    private int msgType;
    /**
     * This also defaults to 0 when never set, which puts the ad in the centre dialog.
     */
    private int msgPosition;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgPosition() {
        return msgPosition;
    }

    public void setMsgPosition(int msgPosition) {
        this.msgPosition = msgPosition;
    }
}
