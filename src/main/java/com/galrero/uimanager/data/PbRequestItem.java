package com.galrero.uimanager.data;

public class PbRequestItem {
    public Object chaidanNo;
    public boolean isChaidan;
    public boolean isKJFS;
    public String mLoginType;
    public int mReqNo;
    public PbRequestItem() { }
    public PbRequestItem(int p0, String p1) { }
}
