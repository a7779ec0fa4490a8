package com.galrero.uimanager.data;

/**
 * An order request awaiting its reply: its request number and login type; a split order carries
 * the number of its split group.
 */
public class PbRequestItem {
    public int chaidanNo;
    public boolean isChaidan;
    public boolean isKJFS;
    public String mLoginType;
    public int mReqNo;

    public PbRequestItem() {
    }

    public PbRequestItem(int reqNo, String loginType) {
        this.mReqNo = reqNo;
        this.mLoginType = loginType;
    }
}
