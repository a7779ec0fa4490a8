/*
 * Declares the JNI entry points of a native trade request service; every method is native, returns
 * an int produced by the native side, and has no Java body. Most calls take a session number and a
 * server type. Request calls add a request number and a string payload. Byte arrays are passed
 * together with separate int lengths or sizes, so the native side receives the caller's values
 * rather than reading them from the arrays. PbTradeRequestService holds one instance and forwards
 * to it.
 */
package com.galrero.tradeModule;

public class NativePbTradeRequestService {
    /**
     * Java code here never assigns this long; PbTradeRequestService keeps its own separate field
     * of the same name, and values set there are not copied here.
     */
    public long mNativeTradeServicePtr;// 保存C++对象指针的地址

    public native int Init();

    /**
     * Both AES calls take no session number, only two byte arrays each followed by its length,
     * plus a key string.
     */
    public native int WTAESDecrypt(byte[] rawData, int nRawDataLen, byte[] encryptPwd,
                                   int nPwdDataLen, String encryptKey);

    public native int WTAESEncrypt(byte[] rawData, int nRawDataLen, byte[] encryptPwd,
                                   int nPwdDataLen, String encryptKey);

    public native int WTCancel(int nSessionNo, int nServerType, int nReqNo, String reqContent);

    public native int WTCheckActive(int nSessionNo, int nServerType, int nReqNo);

    public native int WTConnectWithFunction(int nSessionNo, int nServerType, byte[] pAddress,
                                            int nPort, String srvName, int socketType);

    public native int WTConnectedRequest(int nSessionNo, int nServerType, int nRequestNo,
                                         int nReqBufLen, String reqBuf, int nFuncId);
    /**
     * The buffers and their sizes are independent arguments, so nothing on the Java side ties
     * srcSize or nDstSize to the actual lengths of src and dst.
     */
    public native int WTDecrypt(int nSessionNo, byte[] src, int srcSize, byte[] dst,
                                int nDstSize);
    public native int WTEncrypt(int nSessionNo, byte[] src, int srcSize, byte[] dst,
                                int nDstSize);
    public native int WTEntrust(int nSessionNo, int nServerType, int nReqNo, String reqContent);

    public native int WTGetEncryptPwd(int nSessionNo, byte[] reqBuf, int nReqBufSize);
    /**
     * ip is a caller-supplied buffer passed together with the size nSize the caller states for it.
     */
    public native int WTGetLocalIp(int nSessionNo, byte[] ip, int nSize);
    public native int WTGetLoginDetailInfo(int nSessionNo, int nServerType, byte[] reBuf);
    public native int WTGetLoginList(int nSessionNo, byte[] reBuf);

    public native int WTLoginOut(int nSessionNo, int nServerType, int nRequestNo);

    public native int WTLoginRe(int nSessionNo, int nServerType, byte[] versionId);

    public native int WTProceedLogin(int nSessionNo, int nServerType, String loginInfo);

    public native int WTQuBargain(int nSessionNo, int nServerType, int nReqNo, String reqContent);

    public native int WTQuBargainRe(int nSessionNo, int nServerType, byte[] lstIsCount);

    public native int WTQuEntrust(int nSessionNo, int nServerType, int nReqNo, String reqContent);

    public native int WTQuEntrustRe(int nSessionNo, int nServerType, byte[] lstIsCount);

    public native int WTQuMoney(int nSessionNo, int nServerType, int nReqNo, String reqContent);

    public native int WTQuMoneytRe(int nSessionNo, int nServerType, byte[] byte_param);

    public native int WTQuStock(int nSessionNo, int nServerType, int nReqNo, String reqContent);

    public native int WTQuStockBuy(int nSessionNo, int nServerType, int nReqNo, String reqContent);

    public native int WTQuStockRe(int nSessionNo, int nServerType, byte[] stockInfo);

    public native int WTRequest(int nSessionNo, int nServerType, int nRequestNo, int nReqBufLen,
                                String reqContent);

    public native int WTRequestContract(int nSessionNo, int nServerType, String contract);

    public native int WTRequestRe(int nSessionNo, int nServerType, int nRequestNo, byte[] reBuf);

    public native int WTSetPubKey(int nSessionNo, byte[] m, int mSize);

    public native int WTSynFlash(int nSessionNo, int nServerType, String reqContent);

    /**
     * Address, account, password and version each arrive as a byte array followed by its size;
     * PbTradeRequestService fills those four sizes from the array lengths, while the fingerprint
     * size is the caller's own value.
     */
    public native int WTUserLogin(int nSessionNo, int nServerType, byte[] szAddress,
                                  int nAddressSize, byte[] szAccount, int nAccountSize, byte[] szPassword,
                                  int nPasswordSize, byte[] bytVer, int szVersionSize, int iLoginType,
                                  String szParam, byte[] szFingerprint, int szFingerprintSize);

    public native int WTUserReLogin(int nSessionNo, int nServerType, int nRequestNo,
                                    String reqBuf, byte[] szFingerprint, int szFingerprintSize);
}
