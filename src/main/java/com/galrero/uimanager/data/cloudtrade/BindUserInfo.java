package com.galrero.uimanager.data.cloudtrade;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Objects;

/**
 * A trade account bound (or to be bound) to the cloud-certify user for cloud condition orders.
 * Two entries are the same account when login type, account and account type match (case aside).
 * bindStatus 0 is bound, -3 is binding in progress; other values are failures.
 */
public class BindUserInfo {
    private static final long BINDING_TIMEOUT_MS = 21000;

    public String agreementId;
    public String agreementTplId;
    public String androidInfo;
    public String bindId;
    public int bindStatus;
    public String id;
    public boolean isUserCanceled;
    public String jgid;
    public long lastBindingTime;
    public String loginName;
    public String loginType;
    public String pwd;
    public String seatGroup;
    public String seatGroupName;
    public String seatNumber;
    public String token;
    public String tradeAccount;
    public int tradeCid;
    public String type;
    public int unDoneCnt;
    public String xwlb;

    public BindUserInfo() {
    }

    public BindUserInfo(String token, String jgid, String id, String loginName, String androidInfo, String loginType,
                        String tradeAccount, String type, int tradeCid, String pwd, String xwlb) {
        this.token = token;
        this.jgid = jgid;
        this.id = id;
        this.loginName = loginName;
        this.androidInfo = androidInfo;
        this.loginType = loginType;
        this.tradeAccount = tradeAccount;
        this.type = type;
        this.tradeCid = tradeCid;
        this.pwd = pwd;
        this.xwlb = xwlb;
        this.seatNumber = xwlb;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public boolean isBinded() {
        return bindStatus == 0 && !TextUtils.isEmpty(bindId);
    }

    /**
     * A binding started more than the request timeout ago that has not ended.
     */
    public boolean isBindingTimeout() {
        return System.currentTimeMillis() - lastBindingTime > BINDING_TIMEOUT_MS;
    }

    /**
     * The broker has an agreement template the account has not signed yet.
     */
    public boolean isNeedShowAgreement() {
        return !TextUtils.isEmpty(agreementTplId) && TextUtils.isEmpty(agreementId);
    }

    private static String key(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BindUserInfo)) {
            return false;
        }
        BindUserInfo other = (BindUserInfo) o;
        return key(loginType).equals(key(other.loginType)) && key(tradeAccount).equals(key(other.tradeAccount))
                && key(type).equals(key(other.type));
    }

    @Override
    public int hashCode() {
        return Objects.hash(key(loginType), key(tradeAccount), key(type));
    }
}
