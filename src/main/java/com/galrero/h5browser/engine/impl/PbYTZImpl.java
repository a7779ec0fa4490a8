/*
 * Exposes a push-message service to JavaScript in a WebView. Each @JavascriptInterface method
 * forwards to a PbYunTZRequestService that is looked up once, at construction, under the key
 * "PbModuleYunTZ". Every method first checks the base class's isModuleAvailable(); when that is
 * false, int methods return -1, String methods return "" and void methods do nothing. String
 * methods read into a byte buffer in two passes, then convert it with PbH5Utils.getValidStr.
 * Request-style calls also pass the shared engine's mOwner and mReceiver fields along with the
 * script's arguments.
 */
package com.galrero.h5browser.engine.impl;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;

/**
 * JavaScript bridge for the YTZ module. It holds no state of its own beyond the service reference,
 * so each call is a direct, stateless pass-through to that service.
 */
class PbYTZImpl extends PbBaseModule<PbYunTZRequestService> implements YTZInterface {
    /**
     * Set only in the constructor and never reassigned, so every bridge call on this instance goes
     * to the same service object.
     */
    private final PbYunTZRequestService yunTzRequestService;

    PbYTZImpl(PbEngine engine) {
        super(engine);
        // The cast throws ClassCastException at construction if the module registered under this
        // key is of another type. Because the lookup runs only once, a module registered after
        // this object is built is never seen here.
        yunTzRequestService = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.YTZ;
    }

    @Override
    @JavascriptInterface
    public String ytzGetModulName() {
        // This String method reports an unavailable module as an empty string, where the int
        // methods below use -1.
        return !isModuleAvailable() ? "" : yunTzRequestService.GetModulName();
    }

    @Override
    @JavascriptInterface
    public int ytzGetVersion() {
        // -1 means the module is unavailable. A -1 returned by the service itself reaches the
        // script unchanged, so the script cannot tell the two cases apart.
        return !isModuleAvailable() ? -1 : yunTzRequestService.GetVersion();
    }

    @Override
    @JavascriptInterface
    public int ytzGetRunStatus() {
        return !isModuleAvailable() ? -1 : yunTzRequestService.GetRunStatus();
    }

    @Override
    @JavascriptInterface
    public int ytzIsServiceReady() {
        return !isModuleAvailable() ? -1 : yunTzRequestService.IsServiceReady();
    }

    @Override
    @JavascriptInterface
    public int ytzReloadConfig() {
        return !isModuleAvailable() ? -1 : yunTzRequestService.ReloadConfig();
    }

    @Override
    @JavascriptInterface
    public int ytzModifyParam(String value) {
        // The value string goes to the service exactly as the script sent it; no parsing or
        // checking is done here.
        return !isModuleAvailable() ? -1 : yunTzRequestService.ModifyParam(value);
    }

    @Override
    @JavascriptInterface
    public int ytzGetUnReadMsgCount() {
        return !isModuleAvailable() ? -1 : yunTzRequestService.GetUnReadMsgCount();
    }

    @Override
    @JavascriptInterface
    public int ytzGetUnReadMsgCountByType(int MsgType) {
        return !isModuleAvailable() ? -1 : yunTzRequestService.GetUnReadMsgCountByType(MsgType);
    }

    @Override
    @JavascriptInterface
    public String ytzLoadMsgTypes() {
        if (!isModuleAvailable()) {
            return "";
        }
        // First pass: offer a fixed 3000-byte buffer. The service's return value is taken as the
        // full length of the data, even when that length is more than the buffer holds.
        byte[] value = new byte[3000];
        int nLen = yunTzRequestService.LoadMsgTypes(value, 3000);
        // If the reported length is positive, the buffer is replaced with one exactly one byte
        // longer and the same query runs again. For example, a reported length of 4500 leads to a
        // second call with a 4501-byte buffer. A zero or negative length skips the second pass,
        // and the original 3000-byte buffer is converted as it is.
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.LoadMsgTypes(value, nLen + 1);
        }
        // getValidStr turns whichever buffer is left, the first or the resized one, into the
        // string returned to the script.
        return PbH5Utils.getValidStr(value);
    }

    @Override
    @JavascriptInterface
    public String ytzGetProFileMsg(String MsgKey) {
        if (!isModuleAvailable()) {
            return "";
        }
        byte[] value = new byte[3000];
        // Same two-pass read as ytzLoadMsgTypes, keyed by MsgKey.
        int nLen = yunTzRequestService.GetProFileMsg(value, 3000, MsgKey);
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.GetProFileMsg(value, nLen + 1, MsgKey);
        }
        // Once the message has been read, this cancels the system notification for it. The
        // notification id comes from PbYTZNotificationQueue's mapping for MsgKey, and the
        // NotificationManager is obtained from the context held in PbGlobalData.
        NotificationManager nm = (NotificationManager) PbGlobalData.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The cancel is skipped only when the module is unavailable; it runs even if the service
        // reported no data for this key.
        nm.cancel(PbYTZNotificationQueue.getInstance().getNotificationId(MsgKey));
   
        return PbH5Utils.getValidStr(value);
    }

    @Override
    @JavascriptInterface
    public int ytzDeleteProfileMsg(String MsgKey) {
        return !isModuleAvailable() ? -1 :  yunTzRequestService.DeleteProfileMsg(MsgKey);
    }

    @Override
    @JavascriptInterface
    public String ytzLoadMsgsByType(int MsgType, int nKeyKey) {
        if (!isModuleAvailable()) {
            return "";
        }
        byte[] value = new byte[3000];
        // The two arguments are passed through unchanged in both passes, so both calls run the
        // same query.
        int nLen = yunTzRequestService.LoadMsgsByType(value, 3000, MsgType, nKeyKey);
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.LoadMsgsByType(value, nLen + 1, MsgType, nKeyKey);
        }
        return PbH5Utils.getValidStr(value);
    }

    @Override
    @JavascriptInterface
    public void ytzUpdateReaded(String MsgKey) {
        if (!isModuleAvailable()) {
            return ;
        }
        // Returns nothing, so the script gets no feedback on whether the update was applied or the
        // module was unavailable.
        yunTzRequestService.UpdateReaded(MsgKey);
    }

    @Override
    @JavascriptInterface
    public String ytzLoadUnReadPopMsgs(int nAlertLevel, int nMsgCount) {
        if (!isModuleAvailable()) {
            return "";
        }
        byte[] value = new byte[3000];
        // nAlertLevel and nMsgCount go straight to the service; any range checks are left to it.
        int nLen = yunTzRequestService.LoadUnReadPopMsgs(value, 3000, nAlertLevel, nMsgCount);
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.LoadUnReadPopMsgs(value, nLen + 1, nAlertLevel, nMsgCount);
        }
        return PbH5Utils.getValidStr(value);
    }

    @Override
    @JavascriptInterface
    public int ytzPrivateSubscribeOrUnSubscribe(int nMsgTypeID, String Status) {
        // Subscribing needs the engine's mOwner and mReceiver, so these fields must be set on the
        // engine before scripts call this method.
        return !isModuleAvailable() ? -1 : yunTzRequestService.PrivateSubscribeOrUnSubscribe(engine.mOwner, engine.mReceiver, nMsgTypeID, Status);
    }

    @Override
    @JavascriptInterface
    public int ytzOffLineMsgTypeOpenClose(int nMsgTypeID, boolean isOpen) {
        return !isModuleAvailable() ? -1 :  yunTzRequestService.OffLineMsgTypeOpenClose(engine.mOwner, engine.mReceiver, nMsgTypeID, isOpen);
    }

    @Override
    @JavascriptInterface
    public int ytzGetMsgDetailById( String MsgId) {
        // Returns the service's int result directly; no message data is returned here, unlike the
        // String-returning load methods.
        return !isModuleAvailable() ? -1 : yunTzRequestService.GetMsgDetailById(engine.mOwner, engine.mReceiver,MsgId);
    }

    @Override
    @JavascriptInterface
    public int ytzOffLineMsgTypeStatus() {
        return !isModuleAvailable() ? -1 : yunTzRequestService.OffLineMsgTypeStatus(engine.mOwner, engine.mReceiver);
    }

    @Override
    @JavascriptInterface
    public int ytzUpdateRing(int nTypeFlag, String szRingID ) {
        // szRingID is forwarded unchanged along with the engine's owner and receiver.
        return !isModuleAvailable() ? -1 : yunTzRequestService.UpdateRing(engine.mOwner, engine.mReceiver, nTypeFlag, szRingID);
    }

    @Override
    @JavascriptInterface
    public int getYTZRunStatus(){
        // Makes the same GetRunStatus call as ytzGetRunStatus and uses the same -1 sentinel, so
        // both methods return the same value.
        return !isModuleAvailable() ? -1 : yunTzRequestService.GetRunStatus();
    }
    
    @Override
    @JavascriptInterface
    public int ytzUpdateLatestMsg(String strJsonMsg, int nMsgTypeFlag){
        // strJsonMsg is handed over as raw text; this method does not parse or validate it as
        // JSON.
        return !isModuleAvailable() ? -1 : yunTzRequestService.UpdateLatestMsg(strJsonMsg, nMsgTypeFlag);
    }
    
    @Override
    @JavascriptInterface
    public String ytzGetLatestMsg(int nMsgTypeFlag){
        if (!isModuleAvailable()) {
            return "";
        }
        byte[] value = new byte[3000];
        // Same two-pass buffer read, filtered by nMsgTypeFlag.
        int nLen = yunTzRequestService.GetLatestMsg(value, 3000, nMsgTypeFlag);
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.GetLatestMsg(value, nLen + 1, nMsgTypeFlag);
        }
        return PbH5Utils.getValidStr(value);
    }

    @Override
    @JavascriptInterface
    public int ytzAddProfileMsg(String MsgKey) {
        return !isModuleAvailable() ? -1 : yunTzRequestService.AddProfileMsg(MsgKey);
    }

    @Override
    @JavascriptInterface
    public String ytzLoadProFileMsg(int nTypeFlag, String nKeyKey) {
        if (!isModuleAvailable()) {
            return "";
        }
        byte[] value = new byte[3000];
        // nKeyKey is a String here, although the method of the same name pattern in
        // ytzLoadMsgsByType takes an int; the value is forwarded unchanged either way.
        int nLen = yunTzRequestService.LoadProFileMsg(value, 3000, nTypeFlag, nKeyKey);
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.LoadProFileMsg(value, nLen + 1, nTypeFlag, nKeyKey);
        }
        return PbH5Utils.getValidStr(value);
    }

    @Override
    @JavascriptInterface
    public String ytzLoadHDMsgTypes(int nInfoType) {
        if (!isModuleAvailable()) {
            return "";
        }
        byte[] value = new byte[3000];
        int nLen = yunTzRequestService.LoadHDMsgTypes(value, 3000, nInfoType);
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.LoadHDMsgTypes(value, nLen + 1, nInfoType);
        }
        return PbH5Utils.getValidStr(value);
    }

    @Override
    @JavascriptInterface
    public String ytzGetReceivedMsgIds(int msgType, String key) {
        if (!isModuleAvailable()) {
            return "";
        }
        byte[] value = new byte[3000];
        // Calls the service's GetReceivedMsgIdsByType. The message type and key are forwarded
        // unchanged in both passes.
        int nLen = yunTzRequestService.GetReceivedMsgIdsByType(value, 3000, msgType, key);
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.GetReceivedMsgIdsByType(value, nLen + 1, msgType, key);
        }
        return PbH5Utils.getValidStr(value);
    }

    @Override
    @JavascriptInterface
    public String ytzLoadProfileTypeMsg(int nKeyKey, int msgType, String nMsgCount) {
        if (!isModuleAvailable()) {
            return "";
        }
        byte[] value = new byte[3000];
        // nMsgCount is passed as a String, exactly as the script sent it.
        int nLen = yunTzRequestService.LoadProfileTypeMsg(value, 3000, nKeyKey, msgType, nMsgCount);
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.LoadProfileTypeMsg(value, nLen + 1, nKeyKey, msgType, nMsgCount);
        }
        return PbH5Utils.getValidStr(value);
    }

    @Override
    @JavascriptInterface
    public String ytzLoadProfileTypesMsg(String msgKey) {
        if (!isModuleAvailable()) {
            return "";
        }
        byte[] value = new byte[3000];
        int nLen = yunTzRequestService.LoadProfileTypesMsg(value, 3000, msgKey);
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.LoadProfileTypesMsg(value, nLen + 1, msgKey);
        }
        return PbH5Utils.getValidStr(value);
    }

    @Override
    @JavascriptInterface
    public void ytzUpdateProfileMsg(String MsgKey, String Status) {
        if (!isModuleAvailable()) {
            return ;
        }
        // Void like ytzUpdateReaded: there is no result and no sign of failure to the caller.
        yunTzRequestService.UpdateProfileMsg(MsgKey, Status);
    }

    @Override
    @JavascriptInterface
    public String ytzGetMsgType(int MsgId) {
        if (!isModuleAvailable()) {
            return "";
        }
        byte[] value = new byte[3000];
        // Reads through GetMsgTypeById, looking up by the integer MsgId.
        int nLen = yunTzRequestService.GetMsgTypeById(value, 3000, MsgId);
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.GetMsgTypeById(value, nLen + 1, MsgId);
        }
        return PbH5Utils.getValidStr(value);
    }

    @Override
    @JavascriptInterface
    public int ytzCheckTodayMsgTypes() {
        return !isModuleAvailable() ? -1 :  yunTzRequestService.CheckTodayMsgTypes();
    }

    @Override
    @JavascriptInterface
    public String ytzLoadHDMsgDivdTypes() {
        if (!isModuleAvailable()) {
            return "";
        }
        byte[] value = new byte[3000];
        // A parameterless two-pass read; apart from its name, it works the same way as
        // ytzLoadMsgTypes.
        int nLen = yunTzRequestService.LoadHDMsgDivdTypes(value, 3000);
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.LoadHDMsgDivdTypes(value, nLen + 1);
        }
        return PbH5Utils.getValidStr(value);
    }

    @Override
    @JavascriptInterface
    public int ytzHandleMsgHistoryQuery(int nMsgTypeID, String Status) {
        return !isModuleAvailable() ? -1 :  yunTzRequestService.HandleMsgHistoryQuery(engine.mOwner, engine.mReceiver, nMsgTypeID, Status);
    }

    @Override
    @JavascriptInterface
    public int ytzGetMsgInfo(String MsgId) {
        return !isModuleAvailable() ? -1 : yunTzRequestService.GetMsgInfoById(engine.mOwner, engine.mReceiver, MsgId);
    }

    @Override
    @JavascriptInterface
    public int ytzCloudRequestBindingEquipmentMsgQuery() {
        // Forwards to CloudRequestMsgTypeQuery, the same service call ytzCloudRequestMsgTypeQuery
        // makes with the same arguments.
        return !isModuleAvailable() ? -1 : yunTzRequestService.CloudRequestMsgTypeQuery(engine.mOwner, engine.mReceiver);
    }

    @Override
    @JavascriptInterface
    public void ytzCloudRequestBindingEquipment(int CloudPushType) {
        if (!isModuleAvailable()) {
            return ;
        }
        // Fire-and-forget: any outcome of the binding request is not returned by this method.
        yunTzRequestService.CloudRequestBindingEquipment(engine.mOwner, engine.mReceiver, CloudPushType);
    }

    @Override
    @JavascriptInterface
    public int ytzCloudRequestOffLineMsg(int CloudPushType, boolean bIsOnline) {
        // bIsOnline is forwarded as given together with the push type.
        return !isModuleAvailable() ? -1 : yunTzRequestService.CloudRequestOffLineMsg(engine.mOwner, engine.mReceiver, CloudPushType, bIsOnline);
    }

    @Override
    @JavascriptInterface
    public int ytzCloudRequestInquire() {
        return !isModuleAvailable() ? -1 : yunTzRequestService.CloudRequestInquire(engine.mOwner, engine.mReceiver);
    }

    @Override
    @JavascriptInterface
    public int ytzCloudRequestMsgTypeQuery() {
        return !isModuleAvailable() ? -1 :  yunTzRequestService.CloudRequestMsgTypeQuery(engine.mOwner, engine.mReceiver);
    }

    @Override
    @JavascriptInterface
    public int ytzCloudRequestBindOtherAccount(String szUserName, int nUserNameType, String szPswd, int nPswdType, String szEquipmentID) {
        // The user name, password and their type codes go to the service as given; this layer does
        // not check or transform them.
        return !isModuleAvailable() ? -1 : yunTzRequestService.CloudRequestBindOtherAccount(engine.mOwner, engine.mReceiver, szUserName, nUserNameType, szPswd, nPswdType, szEquipmentID);
    }

    @Override
    @JavascriptInterface
    public int ytzCloudRequestOtherAccountBindRelateQuery(String szUserName, String szPswd) {
        return !isModuleAvailable() ? -1 :  yunTzRequestService.CloudRequestOtherAccountBindRelateQuery(engine.mOwner, engine.mReceiver, szUserName, szPswd);
    }

    @Override
    @JavascriptInterface
    public int ytzCloudReportOnMsgReadedStatus(String szMsgID, String szPushPlatformType) {
        // Reports a message's read status to the cloud side through the service. This is separate
        // from ytzUpdateReaded, which updates the service's state with no engine arguments.
        return !isModuleAvailable() ? -1 :  yunTzRequestService.CloudReportOnMsgReadedStatus(engine.mOwner, engine.mReceiver, szMsgID, szPushPlatformType);
    }

    @Override
    @JavascriptInterface
    public String ytzLoadOffLineMsg() {
        if (!isModuleAvailable()) {
            return "";
        }
        byte[] value = new byte[3000];
        // Same two-pass read, with no filter arguments; the method ends with the same conversion
        // as the other loaders.
        int nLen = yunTzRequestService.LoadOffLineMsg(value, 3000);
        if (nLen > 0) {
            value = new byte[nLen + 1];
            yunTzRequestService.LoadOffLineMsg(value, nLen + 1);
        }
        return PbH5Utils.getValidStr(value);
    }
}
