/*
 * Wraps NativePbTradeRequestService in a process-wide instance. getInstance creates the object on
 * its first call and returns that same object afterwards. Each trade method forwards its arguments
 * to the native method of the same name and returns its int result. WTConnectWithFunction and
 * WTUserLogin are the only methods that read array lengths themselves instead of taking them from
 * the caller. A long value can be stored with setNative and read back with getNativeServicePtr; it
 * lives only in this object and is not passed to the native service.
 */
package com.galrero.tradeModule;

public class PbTradeRequestService {


    /**
     * Package-visible static holding the shared instance; it stays null until the first
     * getInstance call.
     */
    static PbTradeRequestService mTradeServiceInstance = null;

    /**
     * Created with the service object, so every forwarded call from this instance goes to the same
     * native wrapper.
     */
    NativePbTradeRequestService mNativeService = new NativePbTradeRequestService();

    /**
     * Written only by setNative and read only by getNativeServicePtr; it is a different field from
     * the public one in NativePbTradeRequestService and is not copied into mNativeService.
     */
    private long mNativeTradeServicePtr;


    public static PbTradeRequestService getInstance() {
        // The first call constructs the instance; each later call returns that object.
        if (null == mTradeServiceInstance) {
            mTradeServiceInstance = new PbTradeRequestService();
        }

        return mTradeServiceInstance;
    }

    public int WTAESDecrypt(byte[] rawData, int nRawDataLen, byte[] encryptPwd, int nPwdDataLen,
                             String encryptKey) {
        return mNativeService.WTAESDecrypt(rawData, nRawDataLen, encryptPwd, nPwdDataLen, encryptKey);
    }

    public int WTAESEncrypt(byte[] rawData, int nRawDataLen, byte[] encryptPwd, int nPwdDataLen,
                             String encryptKey) {
        return mNativeService.WTAESEncrypt(rawData, nRawDataLen, encryptPwd, nPwdDataLen, encryptKey);
    }

    public int WTCancel(int nSessionNo, final int nServerType, int nReqNo, String reqContent) {
        return mNativeService.WTCancel(nSessionNo, nServerType,
                nReqNo, reqContent);
    }

    public int WTCheckActive(int nSessionNo, final int nServerType, int nRequestNo) {
        return mNativeService.WTCheckActive(nSessionNo, nServerType, nRequestNo);
    }

    /**
     * pAddress.length is read before the native call, so a null pAddress throws
     * NullPointerException in Java instead of reaching native code.
     */
    public int WTConnectWithFunction(int nSessionNo, final int nServerType, byte[] pAddress, String srvName, int socketType) {
        return mNativeService.WTConnectWithFunction(nSessionNo,
                nServerType, pAddress, pAddress.length, srvName, socketType);
    }

    /**
     * nReqBufLen is passed as given and is not derived from reqContent, so the caller supplies the
     * length the native side receives.
     */
    public int WTConnectedRequest(int nSessionNo, final int nServerType, int nRequestNo, int nReqBufLen,
                                   String reqContent, int nFuncId) {
        return mNativeService.WTConnectedRequest(nSessionNo, nServerType,
                nRequestNo, nReqBufLen, reqContent, nFuncId);
    }

    /**
     * The caller's srcSize and nDstSize go through without any check against src.length or
     * dst.length.
     */
    public int WTDecrypt(int nSessionNo, byte[] src, int srcSize, byte[] dst, int nDstSize) {
        return mNativeService.WTDecrypt(nSessionNo, src, srcSize,
                dst, nDstSize);
    }

    public int WTEncrypt(int nSessionNo, byte[] src, int srcSize, byte[] dst, int nDstSize) {
        return mNativeService.WTEncrypt(nSessionNo, src, srcSize,
                dst, nDstSize);
    }

    public int WTEntrust(int nSessionNo, final int nServerType, int nReqNo, String reqContent) {
        return mNativeService.WTEntrust(nSessionNo, nServerType,
                nReqNo, reqContent);
    }

    public int WTGetEncryptPwd(int nSessionNo, byte[] reqBuf, int nReqBufSize) {
        return mNativeService.WTGetEncryptPwd(nSessionNo, reqBuf, nReqBufSize);
    }

    public int WTGetLocalIp(int nSessionNo, byte[] ip, int nSize) { // 返回本机ip
        return mNativeService.WTGetLocalIp(nSessionNo, ip, nSize);
    }

    public int WTGetLoginDetailInfo(int nSessionNo, final int  nServerType, byte[] reBuf) {
        return mNativeService.WTGetLoginDetailInfo(nSessionNo,
                nServerType, reBuf);
    }

    public int WTGetLoginList(int nSessionNo, byte[] reBuf) { // 用户取得登录列表
        return mNativeService.WTGetLoginList(nSessionNo, reBuf);
    }

    public int WTLoginOut(int nSessionNo, final int nServerType, int nRequestNo) {
        return mNativeService.WTLoginOut(nSessionNo, nServerType, nRequestNo);
    }

    public int WTLoginRe(int nSessionNo, final int  nServerType, byte[] versionId) {
        return mNativeService.WTLoginRe(nSessionNo, nServerType, versionId);
    }

    /**
     * The second parameter, named nUserLoginId here, is forwarded in the position the native
     * declaration names nServerType.
     */
    public int WTProceedLogin(int nSessionNo, final int  nUserLoginId, String loginInfo) {
        return mNativeService.WTProceedLogin(nSessionNo, nUserLoginId, loginInfo);
    }

    public int WTQuBargain(int nSessionNo, final int  nServerType, int nReqNo, String reqContent) {
        return mNativeService.WTQuBargain(nSessionNo, nServerType,
                nReqNo, reqContent);
    }

    public int WTQuBargainRe(int nSessionNo, final int  nServerType, byte[] lstIsCount) {
        return mNativeService.WTQuBargainRe(nSessionNo, nServerType, lstIsCount);
    }

    public int WTQuEntrust(int nSessionNo, final int  nServerType, int nReqNo, String reqContent) {
        return mNativeService.WTQuEntrust(nSessionNo, nServerType,
                nReqNo, reqContent);
    }

    public int WTQuEntrustRe(int nSessionNo, final int  nServerType, byte[] lstIsCount) {
        return mNativeService.WTQuEntrustRe(nSessionNo, nServerType, lstIsCount);
    }

    public int WTQuMoney(int nSessionNo, final int nServerType, int nReqNo, String reqContent) {
        return mNativeService.WTQuMoney(nSessionNo, nServerType,
                nReqNo, reqContent);
    }

    public int WTQuMoneytRe(int nSessionNo, final int nServerType, byte[] byte_param) {
        return mNativeService.WTQuMoneytRe(nSessionNo, nServerType, byte_param);
    }

    public int WTQuStock(int nSessionNo, final int nServerType, int nReqNo, String reqContent) {
        return mNativeService.WTQuStock(nSessionNo, nServerType,
                nReqNo, reqContent);
    }

    public int WTQuStockBuy(int nSessionNo, final int nServerType, int nReqNo, String reqContent) {
        return mNativeService.WTQuStockBuy(nSessionNo, nServerType,
                nReqNo, reqContent);
    }

    public int WTQuStockRe(int nSessionNo, final int nServerType, byte[] stockInfo) {
        return mNativeService.WTQuStockRe(nSessionNo, nServerType, stockInfo);
    }

    /**
     * As with WTConnectedRequest, nReqBufLen is forwarded as given rather than computed from
     * reqContent.
     */
    public int WTRequest(int nSessionNo, int nServerType, int nRequestNo, int nReqBufLen, String reqContent) {
        return mNativeService.WTRequest(nSessionNo, nServerType,
                nRequestNo, nReqBufLen, reqContent);
    }

    public int WTRequestContract(int nSessionNo, final int nServerType, String contract) {
        return mNativeService.WTRequestContract(nSessionNo, nServerType, contract);
    }

    public int WTRequestRe(int nSessionNo, final int nServerType, int nRequestNo, byte[] reBuf) {
        return mNativeService.WTRequestRe(nSessionNo, nServerType,
                nRequestNo, reBuf);
    }

    public int WTSetPubKey(int nSessionNo, byte[] m, int mSize) {
        return mNativeService.WTSetPubKey(nSessionNo, m, mSize);
    }

    public int WTSynFlash(int nSessionNo, final int  nServerType, String reqContent) {
        return mNativeService.WTSynFlash(nSessionNo, nServerType,
                reqContent);
    }

    /**
     * Sizes for address, account, password and version come from the arrays' lengths; for example,
     * an 8-byte szAccount sends 8 as nAccountSize. A null for any of those four throws
     * NullPointerException before the native call, while szFingerprintSize is forwarded as the
     * caller gave it.
     */
    public int WTUserLogin(int nSessionNo, final int  nServerType, byte[] szAddress,
                            byte[] szAccount,
                            byte[] szPassword, byte[] bytVer, int iLoginType, String szParam,
                            byte[] szFingerprint, int szFingerprintSize) {
        return mNativeService.WTUserLogin(nSessionNo, nServerType,
                szAddress, szAddress.length,
                szAccount, szAccount.length,
                szPassword, szPassword.length,
                bytVer, bytVer.length,
                iLoginType, szParam, szFingerprint, szFingerprintSize);
    }

    public int WTUserReLogin(int nSessionNo, final int nServerType, int nRequestNo, String lstLoginInfo,
                              byte[] szFingerprint, int szFingerprintSize) {
        return mNativeService.WTUserReLogin(nSessionNo, nServerType,
                nRequestNo, lstLoginInfo, szFingerprint, szFingerprintSize);
    }

    
    /**
     * Returns the last value given to setNative, or 0 if setNative was never called, since a long
     * field starts at 0.
     */
    public long getNativeServicePtr() {
        return mNativeTradeServicePtr;
    }

    /**
     * Stores the value only in this object's field; mNativeService and its field of the same name
     * are untouched.
     */
    public void setNative(long mnativetradeptr) {
        mNativeTradeServicePtr = mnativetradeptr;
    }

    
}
