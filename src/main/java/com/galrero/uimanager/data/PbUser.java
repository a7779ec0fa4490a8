package com.galrero.uimanager.data;

// GENERATED-STAGE
public class PbUser {
    public Object account;
    public Object accountType;
    public boolean bNodeSupportFingerPrint;
    public String c;
    public int cid;
    public String loginType;
    public Object mAccountGroup;
    public String passwordToken;
    public String regToken;
    private String accountKey;
    private String accountKeyCompat;
    private String pPFType;
    private String tradeServerIP;
    private String tradeServerName;
    private String xwlb;
    public String getAccount() { return account; }
    public String getAccountKey() { return accountKey; }
    public String getAccountKeyCompat() { return accountKeyCompat; }
    public String getAccountType() { return accountType; }
    public int getCid() { return cid; }
    public String getLoginType() { return loginType; }
    public String getPPFType() { return pPFType; }
    public String getTradeServerIP() { return tradeServerIP; }
    public String getTradeServerName() { return tradeServerName; }
    public String getXwlb() { return xwlb; }
    public void setCid(int p0) { this.cid = p0; }
    public void setPPFType(String p0) { this.pPFType = p0; }
    public void setTradeServerIP(String p0) { this.tradeServerIP = p0; }
    public void setXwlb(String p0) { this.xwlb = p0; }
}
