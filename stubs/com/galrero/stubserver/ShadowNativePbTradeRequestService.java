// Stand-in for the maker's native trade library behind com.galrero.tradeModule.NativePbTradeRequestService: a
// Robolectric shadow of its native methods that talks to the trade server stand-in (PbTradeServer) on this machine.
package com.galrero.stubserver;

import com.galrero.tradeModule.NativePbTradeRequestService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

@Implements(NativePbTradeRequestService.class)
public class ShadowNativePbTradeRequestService {

    private static PbTradeServer server() {
        PbTradeServer s = PbTradeServer.getInstance();
        if (s.getSink() == null) {
            s.setSink(PbProgramCallback.getInstance());
        }
        return s;
    }

    private static String str(byte[] b, int len) {
        if (b == null) {
            return "";
        }
        int n = Math.min(len < 0 ? b.length : len, b.length);
        int end = 0;
        while (end < n && b[end] != 0) {
            end++;
        }
        return new String(b, 0, end, StandardCharsets.UTF_8);
    }

    private static int copy(String text, byte[] dst, int dstSize) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(b.length, Math.min(dstSize, dst == null ? 0 : dst.length) - 1);
        if (n < 0) {
            return -1;
        }
        System.arraycopy(b, 0, dst, 0, n);
        dst[n] = 0;
        return n;
    }

    @Implementation
    public int Init() {
        server();
        return 0;
    }

    @Implementation
    public int WTAESDecrypt(byte[] rawData, int nRawDataLen, byte[] encryptPwd, int nPwdDataLen, String encryptKey) {
        String plain = PbTradeServer.unhex(str(rawData, nRawDataLen));
        return plain == null ? -1 : copy(plain, encryptPwd, nPwdDataLen);
    }

    @Implementation
    public int WTAESEncrypt(byte[] rawData, int nRawDataLen, byte[] encryptPwd, int nPwdDataLen, String encryptKey) {
        return copy(PbTradeServer.hex(rawData, nRawDataLen), encryptPwd, nPwdDataLen);
    }

    @Implementation
    public int WTCancel(int owner, int receiver, int cid, String reqContent) {
        return server().request(owner, receiver, cid, 6022, reqContent);
    }

    @Implementation
    public int WTCheckActive(int owner, int receiver, int cid) {
        PbTradeServer.Session s = server().session(cid);
        return s != null && s.loggedIn ? 0 : -1;
    }

    @Implementation
    public int WTConnectWithFunction(int owner, int receiver, byte[] pAddress, int nPort, String reqContent, int funcNo) {
        return server().request(owner, receiver, -1, funcNo, reqContent);
    }

    @Implementation
    public int WTConnectedRequest(int owner, int receiver, int cid, int funcNo, String reqBuf, int nFuncId) {
        return server().request(owner, receiver, cid, funcNo, reqBuf);
    }

    @Implementation
    public int WTDecrypt(int cid, byte[] src, int srcSize, byte[] dst, int nDstSize) {
        String plain = PbTradeServer.unhex(str(src, srcSize));
        return plain == null ? -1 : copy(plain, dst, nDstSize);
    }

    @Implementation
    public int WTEncrypt(int cid, byte[] src, int srcSize, byte[] dst, int nDstSize) {
        return copy(PbTradeServer.hex(src, srcSize), dst, nDstSize);
    }

    @Implementation
    public int WTEntrust(int owner, int receiver, int cid, String reqContent) {
        return server().request(owner, receiver, cid, 6021, reqContent);
    }

    @Implementation
    public int WTGetEncryptPwd(int cid, byte[] reqBuf, int nReqBufSize) {
        PbTradeServer.Session s = server().session(cid);
        if (s == null || !s.loggedIn) {
            return -1;
        }
        String text = server().encryptedPassword(cid);
        return copy(text, reqBuf, nReqBufSize);
    }

    @Implementation
    public int WTGetLocalIp(int cid, byte[] ip, int nSize) {
        return copy("127.0.0.1", ip, nSize);
    }

    @Implementation
    public int WTGetLoginDetailInfo(int cid, int type, byte[] reBuf) {
        return PbTradeServer.writeTo(reBuf, server().snapshot(cid, 6011));
    }

    @Implementation
    public int WTGetLoginList(int size, byte[] reBuf) {
        return PbTradeServer.writeTo(reBuf, size, server().loginList());
    }

    @Implementation
    public int WTLoginOut(int owner, int receiver, int cid) {
        return server().logout(owner, receiver, cid);
    }

    @Implementation
    public int WTLoginRe(int cid, int type, byte[] versionId) {
        return 0;
    }

    @Implementation
    public int WTProceedLogin(int cid, int type, String loginInfo) {
        return server().proceedLogin(cid);
    }

    @Implementation
    public int WTQuBargain(int owner, int receiver, int cid, String reqContent) {
        return server().request(owner, receiver, cid, 6013, reqContent);
    }

    @Implementation
    public int WTQuBargainRe(int cid, int size, byte[] buf) {
        return PbTradeServer.writeTo(buf, size, server().snapshot(cid, 6013));
    }

    @Implementation
    public int WTQuEntrust(int owner, int receiver, int cid, String reqContent) {
        return server().request(owner, receiver, cid, 6019, reqContent);
    }

    @Implementation
    public int WTQuEntrustRe(int cid, int size, byte[] buf) {
        return PbTradeServer.writeTo(buf, size, server().snapshot(cid, 6019));
    }

    @Implementation
    public int WTQuMoney(int owner, int receiver, int cid, String reqContent) {
        return server().request(owner, receiver, cid, 6012, reqContent);
    }

    @Implementation
    public int WTQuMoneytRe(int cid, int size, byte[] buf) {
        return PbTradeServer.writeTo(buf, size, server().snapshot(cid, 6012));
    }

    @Implementation
    public int WTQuStock(int owner, int receiver, int cid, String reqContent) {
        return server().request(owner, receiver, cid, 6014, reqContent);
    }

    @Implementation
    public int WTQuStockBuy(int owner, int receiver, int cid, String reqContent) {
        return server().request(owner, receiver, cid, 6044, reqContent);
    }

    @Implementation
    public int WTQuStockRe(int cid, int size, byte[] buf) {
        return PbTradeServer.writeTo(buf, size, server().snapshot(cid, 6014));
    }

    @Implementation
    public int WTRequest(int owner, int receiver, int cid, int funcNo, String reqContent) {
        return server().request(owner, receiver, cid, funcNo, reqContent);
    }

    @Implementation
    public int WTRequestContract(int cid, int type, String contract) {
        return server().requestContracts(cid);
    }

    @Implementation
    public int WTRequestRe(int cid, int funcNo, int size, byte[] buf) {
        return PbTradeServer.writeTo(buf, size, server().snapshot(cid, funcNo));
    }

    @Implementation
    public int WTSetPubKey(int cid, byte[] m, int mSize) {
        return 0;
    }

    @Implementation
    public int WTSynFlash(int cid, int type, String reqContent) {
        return server().synFlash(cid);
    }

    @Implementation
    public int WTUserLogin(int owner, int receiver, byte[] loginType, int loginTypeSize, byte[] accountType,
                           int accountTypeSize, byte[] account, int accountSize, byte[] password, int passwordSize,
                           int authType, String authInfo, byte[] errBuf, int errBufSize) {
        return server().login(owner, receiver, str(loginType, loginTypeSize), str(account, accountSize),
                str(password, passwordSize), errBuf);
    }

    @Implementation
    public int WTUserReLogin(int owner, int receiver, int cid, String reqBuf, byte[] szFingerprint, int szFingerprintSize) {
        return server().relogin(owner, receiver, cid);
    }
}
