/*
 * getService() repeats the module lookup on every call and keeps nothing, so a module started or
 * stopped between two calls is seen by the next one. A caller cannot tell a -1 from a missing
 * module from a -1 the service returns itself.
 */
package com.galrero.pbkit.trade;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.tradeModule.PbTradeRequestService;

/**
 * The trade module's face to the app: each call goes to the running PbModuleTrade service with its
 * arguments unchanged, and returns -1 while no trade module is running. Replies come back through
 * the module callback.
 */
public class PbTradeController {

    /**
     * The only state the class has; the instance holds no fields, so the service reference lives
     * only inside each call.
     */
    private static PbTradeController instance;

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized PbTradeController getInstance() {
        if (instance == null) {
            instance = new PbTradeController();
        }
        return instance;
    }

    private PbTradeRequestService getService() {
        // The holder is new per call and is read after queryModule. A null mModuleObj makes each
        // caller return -1, and an object of another type would make the cast throw
        // ClassCastException.
        PbModuleObject object = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, object);
        return (PbTradeRequestService) object.mModuleObj;
    }

    /**
     * nReqNo and reqContent reach the service as given; no request bookkeeping is kept here.
     */
    public int WTCancel(int nSessionNo, int nServerType, int nReqNo, String reqContent) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTCancel(nSessionNo, nServerType, nReqNo, reqContent);
    }

    /**
     * pAddress is handed on as the same array object; this method makes no copy.
     */
    public int WTConnectWithFunction(int nSessionNo, int nServerType, byte[] pAddress, String srvName, int socketType) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTConnectWithFunction(nSessionNo, nServerType, pAddress, srvName, socketType);
    }

    /**
     * Same arguments as WTRequest plus nFuncId; nReqBufLen is not compared with reqContent here.
     */
    public int WTConnectedRequest(int nSessionNo, int nServerType, int nRequestNo, int nReqBufLen, String reqContent, int nFuncId) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTConnectedRequest(nSessionNo, nServerType, nRequestNo, nReqBufLen, reqContent, nFuncId);
    }

    /**
     * src and dst are the caller's own arrays, and the sizes are not checked against their lengths
     * here; any bytes the service writes into dst are seen by the caller.
     */
    public int WTDecrypt(int nSessionNo, byte[] src, int srcSize, byte[] dst, int nDstSize) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTDecrypt(nSessionNo, src, srcSize, dst, nDstSize);
    }

    /**
     * Same shape as WTDecrypt; the sizes are passed on unchecked.
     */
    public int WTEncrypt(int nSessionNo, byte[] src, int srcSize, byte[] dst, int nDstSize) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTEncrypt(nSessionNo, src, srcSize, dst, nDstSize);
    }

    public int WTEntrust(int nSessionNo, int nServerType, int nReqNo, String reqContent) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTEntrust(nSessionNo, nServerType, nReqNo, reqContent);
    }

    /**
     * nSize is passed as given and is not compared with ip.length here.
     */
    public int WTGetLocalIp(int nSessionNo, byte[] ip, int nSize) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTGetLocalIp(nSessionNo, ip, nSize);
    }

    /**
     * reBuf comes with no size argument, so its length is the only size the service gets.
     */
    public int WTGetLoginList(int nSessionNo, byte[] reBuf) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTGetLoginList(nSessionNo, reBuf);
    }

    public int WTLoginOut(int nSessionNo, int nServerType, int nRequestNo) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTLoginOut(nSessionNo, nServerType, nRequestNo);
    }

    public int WTProceedLogin(int nSessionNo, int nUserLoginId, String loginInfo) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTProceedLogin(nSessionNo, nUserLoginId, loginInfo);
    }

    /**
     * WTQuBargain, WTQuEntrust, WTQuMoney, WTQuStock and WTQuStockBuy share one signature and
     * forward it alike.
     */
    public int WTQuBargain(int nSessionNo, int nServerType, int nReqNo, String reqContent) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTQuBargain(nSessionNo, nServerType, nReqNo, reqContent);
    }

    /**
     * The array is the caller's own, so whatever the service puts there is seen by the caller.
     */
    public int WTQuBargainRe(int nSessionNo, int nServerType, byte[] lstIsCount) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTQuBargainRe(nSessionNo, nServerType, lstIsCount);
    }

    public int WTQuEntrust(int nSessionNo, int nServerType, int nReqNo, String reqContent) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTQuEntrust(nSessionNo, nServerType, nReqNo, reqContent);
    }

    public int WTQuEntrustRe(int nSessionNo, int nServerType, byte[] lstIsCount) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTQuEntrustRe(nSessionNo, nServerType, lstIsCount);
    }

    public int WTQuMoney(int nSessionNo, int nServerType, int nReqNo, String reqContent) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTQuMoney(nSessionNo, nServerType, nReqNo, reqContent);
    }

    /**
     * Copies the money data of the last push into buffer: 0 when it fits, the size needed when the
     * buffer is too small, negative on failure.
     */
    public int WTQuMoneytRe(int cid, int bufferSize, byte[] buffer) {
        // With no module, the -1 falls in the negative failure range above, not in the size range.
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTQuMoneytRe(cid, bufferSize, buffer);
    }

    public int WTQuStock(int nSessionNo, int nServerType, int nReqNo, String reqContent) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTQuStock(nSessionNo, nServerType, nReqNo, reqContent);
    }

    public int WTQuStockBuy(int nSessionNo, int nServerType, int nReqNo, String reqContent) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTQuStockBuy(nSessionNo, nServerType, nReqNo, reqContent);
    }

    public int WTQuStockRe(int nSessionNo, int nServerType, byte[] stockInfo) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTQuStockRe(nSessionNo, nServerType, stockInfo);
    }

    /**
     * nReqBufLen is sent as given, not derived from reqContent.
     */
    public int WTRequest(int nSessionNo, int nServerType, int nRequestNo, int nReqBufLen, String reqContent) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTRequest(nSessionNo, nServerType, nRequestNo, nReqBufLen, reqContent);
    }

    public int WTRequestContract(int nSessionNo, int nServerType, String contract) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTRequestContract(nSessionNo, nServerType, contract);
    }

    /**
     * reBuf is handed on as the caller's own array, with no length argument.
     */
    public int WTRequestRe(int nSessionNo, int nServerType, int nRequestNo, byte[] reBuf) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTRequestRe(nSessionNo, nServerType, nRequestNo, reBuf);
    }

    public int WTSynFlash(int nSessionNo, int nServerType, String reqContent) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTSynFlash(nSessionNo, nServerType, reqContent);
    }

    /**
     * The address, account, password and fingerprint arrays are handed on as the caller's own
     * arrays; szFingerprintSize is passed as given, not taken from szFingerprint.length.
     */
    public int WTUserLogin(int nSessionNo, int nServerType, byte[] szAddress, byte[] szAccount, byte[] szPassword, byte[] bytVer, int iLoginType, String szParam, byte[] szFingerprint, int szFingerprintSize) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTUserLogin(nSessionNo, nServerType, szAddress, szAccount, szPassword, bytVer, iLoginType, szParam, szFingerprint, szFingerprintSize);
    }

    /**
     * As in WTUserLogin, the fingerprint array and its size are passed on separately and
     * unchecked.
     */
    public int WTUserReLogin(int nSessionNo, int nServerType, int nRequestNo, String lstLoginInfo, byte[] szFingerprint, int szFingerprintSize) {
        PbTradeRequestService service = getService();
        return service == null ? -1 : service.WTUserReLogin(nSessionNo, nServerType, nRequestNo, lstLoginInfo, szFingerprint, szFingerprintSize);
    }
}
