package com.welbevo.app.bean.mine;

import java.io.Serializable;

/**
 * The user part of a login reply: user id and login name (the mobile number).
 */
public class LoginPbBean implements Serializable {
    private String userId;
    private String loginName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
