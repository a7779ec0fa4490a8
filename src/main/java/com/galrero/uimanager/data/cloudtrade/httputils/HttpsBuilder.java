/*
 * HTTPS version of BaseHttpBuilder: it opens an HttpsURLConnection and fills in TLS settings the
 * caller did not supply. A hostname verifier or socket factory passed to the setters is applied to
 * httpConn at once and also remembered, so setupSecurityMethods leaves it alone. Otherwise,
 * hostnames are checked by the platform default verifier. The default socket factory comes from an
 * SSLContext whose trust manager first runs PbHttpUtils.checkSSLCertificate, then defers to the
 * platform trust manager unless a local server certificate list is in force. A client key store
 * from PbGlobalData, when one is present, supplies the key managers.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import com.galrero.uimanager.data.PbGlobalData;

import java.io.IOException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsBuilder extends BaseHttpBuilder<HttpsURLConnection> {

    public HttpsBuilder(String url) {
        super(url);
    }

    protected HttpsBuilder(String url, Map<String, String> headers) {
        super(url, headers);
    }

    @Override
    protected HttpsURLConnection getHttpConn(String url) throws IOException {
        // The cast requires an https URL; any other scheme throws ClassCastException.
        // PbHttpUtils.getHttpConn only builds this class for "https:" addresses.
        return (HttpsURLConnection) (new URL(url)).openConnection();
    }

    /**
     * Non-null means a caller-chosen verifier, which stops setupSecurityMethods from installing
     * the default one.
     */
    private HostnameVerifier hostnameVerifier;

    /**
     * A null argument is ignored and keeps any earlier verifier. A non-null one is applied to the
     * open connection immediately.
     */
    public HttpsBuilder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        if (hostnameVerifier == null) return this;
        this.hostnameVerifier = hostnameVerifier;
        httpConn.setHostnameVerifier(hostnameVerifier);
        return this;
    }

    private SSLSocketFactory sslSocketFactory;

    public HttpsBuilder setSSlSocketFactory(SSLSocketFactory factory) {
        if (factory == null) return this;
        sslSocketFactory = factory;
        httpConn.setSSLSocketFactory(factory);
        return this;
    }

    @Override
    protected void setupSecurityMethods(HttpsURLConnection httpsConn) throws Exception {
        // Installed only when no verifier was set, and it delegates to the platform default
        // verifier.
        if (hostnameVerifier == null)
            httpsConn.setHostnameVerifier((hostname, session) -> verifyHostname(hostname, session));
        if (sslSocketFactory == null) {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // The platform manager is looked up once per setup and captured by the trust manager
            // below. If none exists, setup fails with IllegalStateException.
            final X509TrustManager platformTrustManager = defaultTrustManager();
            TrustManager[] trustManager = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            //证书验证
                            PbHttpUtils.checkSSLCertificate(chain);
                            if (!usesServerCertList()) {
                                platformTrustManager.checkServerTrusted(chain, authType);
                            }
                        }

                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };

            // Without a client key store, keyManagers stays null and is passed to init as null.
            KeyStore clientKeyStroe = PbGlobalData.getInstance().getClientKeyStore();
            KeyManagerFactory kmf = null;
            if (clientKeyStroe != null) {
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                char[] password = "123456".toCharArray();
                kmf.init(clientKeyStroe, password);
            }

            KeyManager[] keyManagers = null;
            if (kmf != null) {
                keyManagers = kmf.getKeyManagers();
            }

            sslContext.init(keyManagers, trustManager,
                    new SecureRandom());
            // Applied only when no caller-supplied factory exists.
            httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
        }
    }

    private static boolean verifyHostname(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * Same condition under which checkSSLCertificate does its checking: flag "1" and a non-empty
     * list. This keeps the two in step on when the platform check is skipped.
     */
    private static boolean usesServerCertList() {
        String isCertification = PbGlobalData.getInstance().getIsCertificate();
        ArrayList<X509Certificate> localCertList = PbGlobalData.getInstance().getServerCertList();
        return "1".equalsIgnoreCase(isCertification) && localCertList != null && !localCertList.isEmpty();
    }

    private static X509TrustManager defaultTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore makes the factory use the platform's default trusted
        // certificates.
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    protected boolean isDoInput() {
        return true;
    }
}
