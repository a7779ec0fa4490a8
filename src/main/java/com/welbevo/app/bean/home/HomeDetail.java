/*
 * Serializable wrapper holding one DetailBean, created empty so getNews is non-null until setNews
 * replaces it.
 */
package com.welbevo.app.bean.home;

import java.io.Serializable;

public class HomeDetail implements Serializable{

    private DetailBean News = new DetailBean();


    public DetailBean getNews() {
        return News;
    }

    public void setNews(DetailBean news) {
        News = news;
    }


}
