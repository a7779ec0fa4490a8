/*
 * Holds a single token string with a plain getter and setter; nothing checks or trims the value.
 */
package com.welbevo.app.bean.home;

import java.io.Serializable;

/**
 * A renewed login token (update_token).
 */
public class TokenBean implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
