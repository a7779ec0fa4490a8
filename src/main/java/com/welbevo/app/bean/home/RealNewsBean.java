/*
 * Holds one news item as nine String fields, each with a plain getter and setter that store and
 * return the value unchanged, with no validation or defaults. It implements Serializable without a
 * serialVersionUID, so the JVM derives one from the class shape; adding or renaming a field
 * changes it and makes earlier serialized copies unreadable.
 */
package com.welbevo.app.bean.home;

import java.io.Serializable;

/**
 * One 7x24 flash-news item.
 */
public class RealNewsBean implements Serializable {
    private String id;
    private String title;
    private String content;
    /**
     * Kept as the text it arrives as; nothing here parses or sorts by it, so any format check
     * belongs to the caller.
     */
    private String time;
    /**
     * The snake-case name is mirrored in the accessor names (getNews_type), so renaming the field
     * means renaming both accessors too.
     */
    private String news_type;
    private String pic_url;
    private String sw_pic_url;
    private String manager_name;
    private String manager_position;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNews_type() {
        return news_type;
    }

    public void setNews_type(String news_type) {
        this.news_type = news_type;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getSw_pic_url() {
        return sw_pic_url;
    }

    public void setSw_pic_url(String sw_pic_url) {
        this.sw_pic_url = sw_pic_url;
    }

    public String getManager_name() {
        return manager_name;
    }

    public void setManager_name(String manager_name) {
        this.manager_name = manager_name;
    }

    public String getManager_position() {
        return manager_position;
    }

    public void setManager_position(String manager_position) {
        this.manager_position = manager_position;
    }
}
