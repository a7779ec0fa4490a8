package com.galrero.h5browser.engine.interfaces.ws;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Lets the host decide which server certificates the WS proxy trusts; without one the system trust store decides.
 */
public interface PbTrustManagerInterceptor {
    void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException;

    void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException;

    X509Certificate[] getAcceptedIssuers();
}
