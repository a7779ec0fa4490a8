/*
 * SywgResponse subtype whose data is a LoginMiddleBean; data stays null until setData runs.
 */
package com.welbevo.app.bean.mine;

import com.welbevo.app.sender.base.SywgResponse;

public class LoginBean extends SywgResponse {

    private LoginMiddleBean data;


    public LoginMiddleBean getData() {
        return data;
    }

    public void setData(LoginMiddleBean data) {
        this.data = data;
    }


}
