/*
 * SywgResponse subtype whose data is one VerItmeBean, created empty so getData starts non-null.
 */
package com.welbevo.app.bean.home;

import com.welbevo.app.sender.base.SywgResponse;

public class VerBean extends SywgResponse {
    private VerItmeBean data=new VerItmeBean();

    public VerItmeBean getData() {
        return data;
    }

    public void setData(VerItmeBean data) {
        this.data = data;
    }
}
