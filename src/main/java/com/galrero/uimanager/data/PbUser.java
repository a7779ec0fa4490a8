package com.galrero.uimanager.data;

/**
 * A trade account: login type, account type and number, with the branch, bank and server node it
 * logs in through. cid is the connection id once logged in (-1 before).
 */
public class PbUser {
    public String loginType;
    public String accountType;
    public String account;
    public String branchCode;
    public String bankCode;
    public String nodeId;
    public String ppfType;
    public String xwlb;
    public String tradeServerIP;
    public String tradeServerName;
    public String mAccountGroup;
    public String regToken;
    public String passwordToken;
    /** Client code of the logged-in account, as the trade server returned it. */
    public String c;
    public boolean bNodeSupportFingerPrint;
    public Integer cid = -1;

    public PbUser(String loginType, String accountType, String account) {
        this(loginType, accountType, account, "", "", "", "");
    }

    public PbUser(String loginType, String accountType, String account, String branchCode, String bankCode) {
        this(loginType, accountType, account, branchCode, bankCode, "", "");
    }

    public PbUser(String loginType, String accountType, String account, String branchCode, String bankCode,
                  String nodeId, String ppfType) {
        this.loginType = loginType == null ? "" : loginType;
        this.accountType = accountType == null ? "" : accountType;
        this.account = account == null ? "" : account;
        this.branchCode = branchCode == null ? "" : branchCode;
        this.bankCode = bankCode == null ? "" : bankCode;
        this.nodeId = nodeId == null ? "" : nodeId;
        this.ppfType = ppfType == null ? "" : ppfType;
    }

    public String getLoginType() { return loginType; }
    public String getAccountType() { return accountType; }
    public String getAccount() { return account; }
    public String getNodeId() { return nodeId; }
    public Integer getCid() { return cid; }
    public void setCid(int cid) { this.cid = cid; }
    public String getPPFType() { return ppfType; }
    public void setPPFType(String ppfType) { this.ppfType = ppfType; }
    public String getXwlb() { return xwlb; }
    public void setXwlb(String xwlb) { this.xwlb = xwlb; }
    public String getTradeServerIP() { return tradeServerIP; }
    public void setTradeServerIP(String tradeServerIP) { this.tradeServerIP = tradeServerIP; }
    public String getTradeServerName() { return tradeServerName; }

    /**
     * Key of this account in locally stored settings (fingerprint login): login type, account
     * type, account and node.
     */
    public String getAccountKey() {
        return loginType + "_" + accountType + "_" + account + "_" + nodeId;
    }

    /**
     * The key without the node, as accounts saved before the node was part of it were stored.
     */
    public String getAccountKeyCompat() {
        return loginType + "_" + accountType + "_" + account;
    }
}
