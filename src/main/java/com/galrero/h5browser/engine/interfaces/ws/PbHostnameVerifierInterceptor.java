package com.galrero.h5browser.engine.interfaces.ws;

import javax.net.ssl.SSLSession;

/**
 * Lets the host decide which host names the WS proxy accepts; without one the system verifier decides.
 */
public interface PbHostnameVerifierInterceptor {
    boolean verify(String hostname, SSLSession session);
}
