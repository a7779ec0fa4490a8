/*
 * Static helpers for the cloud trade HTTP layer. They provide null-safe emptiness checks, closing
 * of streams and connections, and creation of HttpBuilder or HttpsBuilder objects from a URL, with
 * a JSON content type and optional cloud auth headers. The class also holds the pinned-certificate
 * check that HttpsBuilder's trust manager runs on each server chain. Debug toasts during that
 * check appear only when bShowToastForSSLVerify is set and sContext holds an Activity.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.cloud.PbCloudDataTool;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PbHttpUtils {

    private PbHttpUtils() {
    }

    /**
     * A null list counts as empty.
     */
    public static boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.size() == 0;
    }

    /**
     * Null entries are skipped. Each Closeable is closed, and each HttpURLConnection is
     * disconnected. An IOException is printed and the loop moves on, so one failure does not stop
     * the others from closing.
     */
    public static void closeStream(Object... closeable) {
        if (closeable == null || closeable.length < 1) return;
        for (Object c : closeable) {
            if (c == null) continue;
            if (c instanceof Closeable) try {
                ((Closeable) c).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (c instanceof HttpURLConnection) ((HttpURLConnection) c).disconnect();
        }
    }

    public static BaseHttpBuilder getHttpConn(String host_url) {
        return getHttpConn(host_url, null);
    }

    public static BaseHttpBuilder getAuthHttpConn(String host_url) {
        return PbCloudDataTool.addCloudAuthHeader(getHttpConn(host_url));
    }

    public static BaseHttpBuilder getHttpConn(String host_url, Map<String, String> headers) {
        if (TextUtils.isEmpty(host_url)) return null;
        host_url = host_url.replace("//", "/");//合并重复的斜杠，下面再恢复协议头
        try {
            // The scheme match is case-sensitive. "HTTPS:" or any other prefix falls through and
            // returns null.
            if (host_url.startsWith("http:")) {//http
                BaseHttpBuilder httpConn = new HttpBuilder(host_url.replace("http:/", "http://"), headers);
                httpConn.setRequestProperty("Content-Type", "application/json");
                return httpConn;
            } else if (host_url.startsWith("https:")) {//https
                BaseHttpBuilder conn = new HttpsBuilder(host_url.replace("https:/", "https://"), headers);
                conn.setRequestProperty("Content-Type", "application/json");
                return conn;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds one extra header, named by id_key, on top of the auth header. The result is null when
     * no builder could be created.
     */
    public static BaseHttpBuilder getAuthHttpConn(String real_url, String id_key, String seatNumber) {
        BaseHttpBuilder httpBuilder = getAuthHttpConn(real_url);
        if(httpBuilder==null) return null;
        httpBuilder.setRequestProperty(id_key, seatNumber);
        return httpBuilder;
    }

    /**
     * 云交易HTTPS请求证书校验
     */
    public static void checkSSLCertificate(X509Certificate[] x509Certificates) {
        // The check runs only when the certificate flag is "1" and the local list is non-empty;
        // otherwise nothing is verified. Walking from the leaf, each server certificate must be
        // within its validity dates and is then tested against every local public key. Example:
        // for a chain [leaf, intermediate, root] pinned to the root's key, the leaf fails against
        // the root key but is signed by the intermediate, and the intermediate then verifies
        // against the root key, so the check passes.
        String isCertification = PbGlobalData.getInstance().getIsCertificate();
        //测试显示验证过程信息
        showSslVerifyToast("call checkSSLCertificate isCertify="+isCertification);
        if (!TextUtils.isEmpty(isCertification) && isCertification.equalsIgnoreCase("1")) {
            ArrayList<X509Certificate> localCertList = PbGlobalData.getInstance().getServerCertList();
            if (localCertList != null && !localCertList.isEmpty()) {
                //测试显示验证过程信息
                showSslVerifyToast("call checkSSLCertificate localCertList size="+localCertList.size());
                // A null or empty chain is rejected with an unchecked exception, which escapes
                // checkServerTrusted and aborts the handshake.
                if (x509Certificates == null) {
                    PbLog.d("check server x509Certificates is null");
                    throw new IllegalArgumentException("checkSSLCertificate server x509Certificates is null");
                }
                if (x509Certificates.length <= 0) {
                    PbLog.d("check server x509Certificates is empty");
                    throw new IllegalArgumentException("checkSSLCertificate server x509Certificates is empty");
                }
                //测试显示验证过程信息
                showSslVerifyToast("call checkSSLCertificate server x509Certificates size="+x509Certificates.length);
                //校验
                boolean bCheckResult = false;
                //遍历服务端证书
                for (int i = 0; i < x509Certificates.length; i++) {
                    PbLog.d("checkSSLCertificate server cert index=" + i);
                    X509Certificate x509Certificate = x509Certificates[i];
                    boolean bValid = true;
                    try {
                        // 检查证书时间是否有效
                        x509Certificate.checkValidity();
                    } catch (CertificateExpiredException e) {
                        bValid = false;
                        PbLog.d("checkValidity CertificateExpiredException");
                    } catch (CertificateNotYetValidException e) {
                        bValid = false;
                        PbLog.d("checkValidity CertificateNotYetValidException");
                    }
                    // An expired or not-yet-valid certificate ends the walk with bCheckResult
                    // still false, so the chain fails.
                    if (!bValid) break;
                    // 遍历CA证书
                    boolean bCagSuccess = false;
                    for (int j = 0; j < localCertList.size(); j++) {
                        PbLog.d("checkSSLCertificate local cert index=" + j);
                        X509Certificate ca509Certificate = localCertList.get(j);
                        if (ca509Certificate == null) continue;
                        // Any exception from verify only means this local certificate did not sign
                        // the server certificate, and the next one is tried.
                        try {
                            x509Certificate.verify(ca509Certificate.getPublicKey());
                            bCagSuccess = true;
                            break;
                        } catch (InvalidKeyException e) {
                            bCagSuccess = false;
                            PbLog.d("check verify InvalidKeyException");
                        } catch (NoSuchAlgorithmException e) {
                            bCagSuccess = false;
                            PbLog.d("check verify NoSuchAlgorithmException");
                        } catch (NoSuchProviderException e) {
                            bCagSuccess = false;
                            PbLog.d("check verify NoSuchProviderException");
                        } catch (SignatureException e) {
                            bCagSuccess = false;
                            PbLog.d("check verify SignatureException");
                        } catch (CertificateException e) {
                            bCagSuccess = false;
                            PbLog.d("check verify CertificateException");
                        } catch (Exception e) {
                            bCagSuccess = false;
                            PbLog.d("check verify Exception");
                        }
                    }
                    if (bCagSuccess) {
                        bCheckResult = true;
                        break;
                    }
                    // 当前证书须由链中下一证书签发
                    if (i + 1 >= x509Certificates.length || !isSignedBy(x509Certificate, x509Certificates[i + 1])) {
                        break;
                    }
                }
                //验证失败
                if(!bCheckResult){
                    PbLog.d("check server x509Certificates verify fail");
                    //测试显示验证信息
                    showSslVerifyToast("call checkSSLCertificate server x509Certificates verify fail");
                    // Failure is reported as IllegalArgumentException, not CertificateException.
                    throw new IllegalArgumentException("check server x509Certificates verify fail");
                }
                PbLog.d("check server x509Certificates verify success");
                showSslVerifyToast("call checkSSLCertificate server x509Certificates verify success");
            }
            else {
                // When the flag is "1" but no local certificates are stored, the check only logs
                // and returns.
                PbLog.d("checkSSLCertificate localCertList is null or empty, so not need verify");
            }
        }
    }

    /**
     * Returns false for a null issuer and for any failure inside verify.
     */
    private static boolean isSignedBy(X509Certificate cert, X509Certificate issuer) {
        if (issuer == null) return false;
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both fields must be set for toasts to appear. sContext keeps a static reference to the
     * Activity until it is cleared.
     */
    public static boolean bShowToastForSSLVerify;
    public static Activity sContext;
    //SSl加密步骤提示，可用于证书校验后异常验证
    private static void showSslVerifyToast(String result){

        if(bShowToastForSSLVerify &&sContext != null)
        {  final String message = result;
            // runOnUiThread lets the toast be shown from whatever thread runs the certificate
            // check.
            sContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(sContext,message,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
