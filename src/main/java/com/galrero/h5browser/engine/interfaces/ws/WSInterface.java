/*
 * Declares the network proxy a page reaches through the WS bridge. Request and download methods
 * return an int, not a response body. The two setters install the host-name and certificate
 * interceptors the proxy consults on TLS connections.
 */
package com.galrero.h5browser.engine.interfaces.ws;

/**
 * HTTP, web-service and download proxy a page reaches through pbE.WS().
 */
public interface WSInterface {
    int httpOrHttpsRequest(String url, String requestType, String postData, int postContent, String reqHead);
    int webServiceRequest(String serverAddr, String httpMethod, String body, int postContent, String reqHead);
    int httpOrHttpsDownload(String url, String subDirectory);
    boolean downloadFileExist(String subDirectory, String fileName);
    void setNameVerifierIntercepter(PbHostnameVerifierInterceptor interceptor);
    void setTrustManagerIntercepter(PbTrustManagerInterceptor interceptor);
}
