/*
 * Serializable record for one news or announcement entry, made of string fields with getters and
 * setters. It is filled either through the setters or from a HomeNewsBean through the copying
 * constructor, which sets only three fields and leaves the rest null. The one setter with logic is
 * setNews_img_url: it turns a relative image path into a full address by prefixing Env.baseUrl, so
 * the stored value differs from the one passed in.
 */
package com.welbevo.app.bean.home;

import android.text.TextUtils;

import com.welbevo.app.Env;

import java.io.Serializable;

public class HomeAnnouncementItemBean implements Serializable {
    private String category_id;
    private String click_num;

    /**
     * The no-argument constructor leaves every field null, for callers that fill the object
     * through the setters.
     */
    public HomeAnnouncementItemBean() {

    }

    /**
     * Copies the HomeNewsBean's ID into id and its Title into news_title; all other fields stay
     * null.
     */
    public HomeAnnouncementItemBean(HomeNewsBean bean) {
        id = bean.getID();
        news_title = bean.getTitle();
        // The publication time goes into news_column, not news_date, so code that reads the date
        // of an item built this way must use getNews_column.
        news_column = bean.getPubtime();
    }

    private String create_by;
    private String is_head;
    private String news_author;
    private String news_content;
    private String news_date;
    private String news_img;
    private String news_img_2;
    private String news_img_2_url;
    private String news_img_3;
    private String news_img_3_url;
    private String news_img_url;
    private String news_source;
    private String news_title;
    private String news_column;
    private String row_num;
    private String create_date;
    private String id;

    public String getNews_column() {
        return news_column;
    }

    public void setNews_column(String news_column) {
        this.news_column = news_column;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNews_date() {
        return news_date;
    }

    public void setNews_date(String news_date) {
        this.news_date = news_date;
    }

    public String getCreate_by() {
        return create_by;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public String getNews_author() {
        return news_author;
    }

    public void setNews_author(String news_author) {
        this.news_author = news_author;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getNews_content() {
        return news_content;
    }

    public void setNews_content(String news_content) {
        this.news_content = news_content;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getRow_num() {
        return row_num;
    }

    public void setRow_num(String row_num) {
        this.row_num = row_num;
    }

    public String getNews_source() {
        return news_source;
    }

    public void setNews_source(String news_source) {
        this.news_source = news_source;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    public String getIs_head() {
        return is_head;
    }

    public void setIs_head(String is_head) {
        this.is_head = is_head;
    }

    public String getNews_title() {
        return news_title;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public String getNews_img() {
        return news_img;
    }

    public void setNews_img(String news_img) {
        this.news_img = news_img;
    }

    public String getNews_img_2() {
        return news_img_2;
    }

    public void setNews_img_2(String news_img_2) {
        this.news_img_2 = news_img_2;
    }

    public String getNews_img_3() {
        return news_img_3;
    }

    public void setNews_img_3(String news_img_3) {
        this.news_img_3 = news_img_3;
    }

    public String getNews_img_url() {
        return news_img_url;
    }

    /**
     * Stores a non-empty path with Env.baseUrl in front, so "img/a.png" becomes Env.baseUrl +
     * "img/a.png". The setter is not idempotent: passing back the value that getNews_img_url
     * returned adds the prefix a second time.
     */
    public void setNews_img_url(String news_img_url) {
        if(!TextUtils.isEmpty(news_img_url)){
            this.news_img_url = Env.baseUrl+news_img_url;
        }else {
            // Null and empty strings are stored unchanged, because TextUtils.isEmpty is true for
            // both and no prefix is added.
            this.news_img_url = news_img_url;
        }

    }

    public String getNews_img_2_url() {
        return news_img_2_url;
    }

    /**
     * Unlike setNews_img_url, the setters for the second and third image urls store their argument
     * without a prefix.
     */
    public void setNews_img_2_url(String news_img_2_url) {
        this.news_img_2_url = news_img_2_url;
    }

    public String getNews_img_3_url() {
        return news_img_3_url;
    }

    public void setNews_img_3_url(String news_img_3_url) {
        this.news_img_3_url = news_img_3_url;
    }
}
