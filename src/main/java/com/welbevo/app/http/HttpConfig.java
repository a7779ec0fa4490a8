/*
 * Holds one process-wide set of HTTP factories and a log flag, set by init and read through
 * getHttpConfig. Each init call replaces the previous instance, and getHttpConfig throws
 * NullPointerException until init has run.
 */
package com.welbevo.app.http;

public class HttpConfig {
    IBaseUrlFactory baseUrlFactory;
    IHttpHeaderFactory httpHeaderFactory;
    /**
     * Package-private, like the factories, so classes in this package read it directly; setShowLog
     * can change it after init.
     */
    boolean         showLog;
    ILoggerFactory iLoggerFactory;

    private static HttpConfig httpConfig;


    public static void init(IBaseUrlFactory baseUrlFactory, IHttpHeaderFactory httpHeaderFactory, ILoggerFactory iLoggerFactory, boolean showLog) {
        httpConfig = new HttpConfig(baseUrlFactory, httpHeaderFactory, iLoggerFactory, showLog);
    }

    private HttpConfig(IBaseUrlFactory baseUrlFactory, IHttpHeaderFactory httpHeaderFactory, ILoggerFactory iLoggerFactory,
                      boolean showLog) {
        this.baseUrlFactory = baseUrlFactory;
        this.httpHeaderFactory = httpHeaderFactory;
        this.showLog = showLog;
        this.iLoggerFactory = iLoggerFactory;
    }

    boolean canShowLog() {
        return showLog;
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    public static HttpConfig getHttpConfig() {
        if (httpConfig == null) {
            throw new NullPointerException(("Ctrip Http must be inited"));
        }
        return httpConfig;
    }
}
