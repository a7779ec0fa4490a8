package com.welbevo.app.bean.home;

import java.io.Serializable;

/**
 * A news tab of the home: its label, its key and the news list address (empty for the 7x24 tab).
 */
public class HomeTitleBean implements Serializable {
    private String title;
    private String titleEng;
    private String url;

    public HomeTitleBean() {
    }

    public HomeTitleBean(String title, String titleEng, String url) {
        this.title = title;
        this.titleEng = titleEng;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleEng() {
        return titleEng;
    }

    public void setTitleEng(String titleEng) {
        this.titleEng = titleEng;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
