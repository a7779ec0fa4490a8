/*
 * Declares the native calls a page can make through the SYS bridge. Every parameter is a String or
 * int, and every result is a String, int, boolean or nothing, so structured data such as the
 * jsonString, data and accountInfo arguments crosses as text. The interface holds no state of its
 * own and fixes no call order; any such rules belong to the implementation.
 */
package com.galrero.h5browser.engine.interfaces.sys;

/**
 * Native services a page reaches through pbE.SYS().
 */
public interface SYSInterface {
    /**
     * Takes a key and a value and reports success as a boolean; getPrivateData takes the same key
     * type back.
     */
    boolean storePrivateData(String key, String value);
    String getPrivateData(String key);
    void startLocation();
    int getPermissionInfo(String permissionInfo);
    void privateClear();
    /**
     * Same shape as the private pair above, with its own clear method, publicClear.
     */
    boolean storePublicData(String key, String value);
    String getPublicData(String key);
    void publicClear();
    String readConfig(String name);
    /**
     * A local file is addressed by a fileId together with an int code. readLocalFile and
     * isHasLocalFile take the same pair, so a caller must pass matching values to find what was
     * written.
     */
    int writeLocalFile(String fileId, int code, String content);
    String readLocalFile(String fileId, int code);
    boolean isHasLocalFile(String fileId, int code);
    void sendMessageToNative(String key, String data);
    String getDeviceJsonInfo();
    String getDeviceInfoByKey(String key);
    String getCloudReqAuthInfo();
    boolean showFutureTradeConfirm();
    boolean showOutsideTradeConfirm();
    void showCircleView(String key, String data);
    void hideCircleView(String key);
    String getAppCertifyInfo(String key);
    /**
     * Backed by the shared page log described in PbH5LogManager; readH5Log still takes a String
     * argument.
     */
    void writeH5Log(String content);
    String readH5Log(String content);
    void clearAuthData();
    /**
     * The three record controls return an int, while the path of the last recording comes back
     * separately from getTheLastRecordPath.
     */
    int startRecord();
    int stopRecord();
    int cancelRecord();
    String getTheLastRecordPath();
    void removeRecord(String savePath);
    String getRecordBase64String(String wavePath);
    boolean showOptionTradeConfrim();
    boolean showMetalTradeConfrim();
    boolean showSpotTradeConfrim();
    int CloudroomLogin(String accountInfo);
    void CloudroomLogout();
    void CloudroomStopQueuing(String data);
    void setOrientation(int direction);
    int getStatusBarHeight();
    boolean openOtherApp(String packageName);
    void startIdAuth();
    void startBankAuth();
    void startLiveCheck(String tokenString);
    void startIdAuthAndLiveCheck();
    /**
     * Both fingerprint calls answer with an int; startFingerprintAuthentication also takes the
     * message to show.
     */
    int canFingerprintAuthentication();
    int startFingerprintAuthentication(String message);
    String getProcessUUID(String processIdentifier);
    void startIdAuthOCRH5Check(String message);
    void startLiveH5Check(String cardNumber);
    void callShareFunction(String data);
    void supportShareWayFunction();
    String getSettingForH5(String key, String pkey);
    void startSingleVideo(String data);
    void setThirdEvent(String data);
    /**
     * Takes and returns a single JSON-style string, so new native functions can be reached without
     * changing this interface.
     */
    String startInvocationNativeFunction(String jsonString);
    void stopLoading();
    void startLoading();
    void setStatusBarStyle(String status);
    String getAuthAESEncryptData(String key);
    void buyWithWechatPay(String data);
    String getStopConditionSetting(String key);
}
