package com.galrero.pbmobile.sdk.pbcloudcertify;

/**
 * Cloud-certify account calls for a host app (embedded SDK mode). Each call blocks on the network
 * and returns the server's reply text; call them off the main thread.
 */
public interface Ipblogin {
    String loginCloudCertifyServerWithUserAccount(String userName, String password, String deviceID);

    String registerCloudCertifyAccount(String userName, String password, String key, String deviceID);

    String resetCloudCertifyPassword(String userName, String password, String key, String deviceID, String smsCode);

    String requestGraphicVerifyCode();

    String requestOTPforRegisterByCode(String userName, String codeValue, String codeID);

    String requestOTPforPasswordReset(String userName, String verifyCode, String verifyImageID, String deviceID);

    void setCustomCertifyPage(Class activity);
}
