/*
 * Declares the cloud-notice calls a page reaches through the YTZ bridge. Every argument and result
 * is a primitive or a String, so message lists come back as text. Message keys travel as Strings
 * and message types as ints, while a message id is a String in some methods and an int in others.
 */
package com.galrero.h5browser.engine.interfaces.ytz;

/**
 * Cloud-notice (YunTZ) module calls a page reaches through pbE.YTZ().
 */
public interface YTZInterface {
    String ytzGetModulName();
    int ytzGetVersion();
    /**
     * ytzGetRunStatus and getYTZRunStatus are both declared, so every implementer must supply each
     * of them.
     */
    int ytzGetRunStatus();
    int ytzIsServiceReady();
    int ytzReloadConfig();
    int ytzModifyParam(String value);
    int ytzGetUnReadMsgCount();
    int ytzGetUnReadMsgCountByType(int MsgType);
    String ytzLoadMsgTypes();
    String ytzGetProFileMsg(String MsgKey);
    int ytzDeleteProfileMsg(String MsgKey);
    String ytzLoadMsgsByType(int MsgType, int nKeyKey);
    void ytzUpdateReaded(String MsgKey);
    String ytzLoadUnReadPopMsgs(int nAlertLevel, int nMsgCount);
    /**
     * Subscription state is passed as a String Status here, but as a boolean in
     * ytzOffLineMsgTypeOpenClose.
     */
    int ytzPrivateSubscribeOrUnSubscribe(int nMsgTypeID, String Status);
    int ytzOffLineMsgTypeOpenClose(int nMsgTypeID, boolean isOpen);
    /**
     * The id is a String here and in ytzGetMsgInfo, but ytzGetMsgType takes an int MsgId, so
     * callers must pass the form each method declares.
     */
    int ytzGetMsgDetailById(String MsgId);
    int ytzOffLineMsgTypeStatus();
    int ytzUpdateRing(int nTypeFlag, String szRingID);
    int getYTZRunStatus();
    int ytzUpdateLatestMsg(String strJsonMsg, int nMsgTypeFlag);
    String ytzGetLatestMsg(int nMsgTypeFlag);
    int ytzAddProfileMsg(String MsgKey);
    String ytzLoadProFileMsg(int nTypeFlag, String nKeyKey);
    String ytzLoadHDMsgTypes(int nInfoType);
    String ytzGetReceivedMsgIds(int msgType, String key);
    String ytzLoadProfileTypeMsg(int nKeyKey, int msgType, String nMsgCount);
    String ytzLoadProfileTypesMsg(String msgKey);
    void ytzUpdateProfileMsg(String MsgKey, String Status);
    String ytzGetMsgType(int MsgId);
    int ytzCheckTodayMsgTypes();
    String ytzLoadHDMsgDivdTypes();
    int ytzHandleMsgHistoryQuery(int nMsgTypeID, String Status);
    int ytzGetMsgInfo(String MsgId);
    int ytzCloudRequestBindingEquipmentMsgQuery();
    void ytzCloudRequestBindingEquipment(int CloudPushType);
    int ytzCloudRequestOffLineMsg(int CloudPushType, boolean bIsOnline);
    int ytzCloudRequestInquire();
    int ytzCloudRequestMsgTypeQuery();
    /**
     * The user name and password each come with an int type flag, plus the id of the equipment to
     * bind.
     */
    int ytzCloudRequestBindOtherAccount(String szUserName, int nUserNameType, String szPswd, int nPswdType, String szEquipmentID);
    int ytzCloudRequestOtherAccountBindRelateQuery(String szUserName, String szPswd);
    int ytzCloudReportOnMsgReadedStatus(String szMsgID, String szPushPlatformType);
    String ytzLoadOffLineMsg();
}
