package com.welbevo.app.bean.mine;

import java.io.Serializable;

/**
 * The white-label part of a login reply: the token later calls send as Authorization.
 */
public class LoginSywgBean implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
