/*
 * Login payload that is itself a SywgResponse and carries two nested results, a LoginSywgBean and
 * a LoginPbBean; both stay null until their setters run.
 */
package com.welbevo.app.bean.mine;

import com.welbevo.app.sender.base.SywgResponse;

public class LoginMiddleBean extends SywgResponse {

    private LoginSywgBean sywgData;
    private LoginPbBean pbData;

    public LoginSywgBean getSywgData() {
        return sywgData;
    }

    public void setSywgData(LoginSywgBean sywgData) {
        this.sywgData = sywgData;
    }

    public LoginPbBean getPbData() {
        return pbData;
    }

    public void setPbData(LoginPbBean pbData) {
        this.pbData = pbData;
    }
}
