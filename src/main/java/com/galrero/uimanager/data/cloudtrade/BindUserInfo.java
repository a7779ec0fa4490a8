package com.galrero.uimanager.data.cloudtrade;

public class BindUserInfo {
    public String agreementId;
    public String agreementTplId;
    public String bindId;
    public int bindStatus;
    public String id;
    public boolean isUserCanceled;
    public long lastBindingTime;
    public String loginType;
    public String pwd;
    public String seatGroup;
    public CharSequence seatGroupName;
    public String seatNumber;
    public String token;
    public String tradeAccount;
    public int tradeCid;
    public String type;
    public String unDoneCnt;
    private boolean binded;
    private boolean bindingTimeout;
    private boolean needShowAgreement;
    public BindUserInfo() { }
    public BindUserInfo(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, int p8, String p9, String p10) { }
    public int getBindStatus() { return bindStatus; }
    public boolean isBinded() { return binded; }
    public boolean isBindingTimeout() { return bindingTimeout; }
    public boolean isNeedShowAgreement() { return needShowAgreement; }
}
