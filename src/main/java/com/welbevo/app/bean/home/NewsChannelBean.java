/*
 * Plain data holder for one flash-news channel. It is filled either by the two-argument
 * constructor or by the setters after the no-argument one.
 */
package com.welbevo.app.bean.home;

import java.io.Serializable;

/**
 * A 7x24 flash-news channel: its code ("" for all) and label.
 */
public class NewsChannelBean implements Serializable {
    /**
     * The empty code is a real value here, not a sign that the field was never set.
     */
    private String id;
    private String name;

    public NewsChannelBean() {
    }

    public NewsChannelBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
