/*
 * SywgResponse subtype whose data is a PicCodeBean holding a graphic code path; it stays null
 * until set.
 */
package com.welbevo.app.bean.mine;

import com.welbevo.app.sender.base.SywgResponse;

public class PicCode extends SywgResponse {
    private PicCodeBean data;

    public PicCodeBean getData() {
        return data;
    }

    public void setData(PicCodeBean data) {
        this.data = data;
    }
}
