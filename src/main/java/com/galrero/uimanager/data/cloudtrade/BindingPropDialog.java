/*
 * Declares five listener callbacks: onBindDialog delivers a use-bind flag, user id, trade
 * password, dynamic code and BindUserInfo, and the others deliver message strings, onMHallAdequacy
 * with an account too.
 */
package com.galrero.uimanager.data.cloudtrade;

public interface BindingPropDialog {
    public void onBindDialog(boolean needUseBind, String bUserId, String bTradePwd, String bDynamicCode, BindUserInfo bindInfo);
    public void onErrorProp(String msg);
    public void onAuthRegisterProp(String msg);
    public void onAuthErrorProp(String msg);

    public void onMHallAdequacy(String account, String msg);
}
