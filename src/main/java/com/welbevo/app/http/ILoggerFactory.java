package com.welbevo.app.http;

import java.util.HashMap;

// 监控打点
public interface ILoggerFactory {

    /**
     * logMonitor
     *
     * @param name   monitor name
     * @param avgVal value
     * @param tags   extra param
     */
    public void logMonitor(String name, Number avgVal, HashMap<String, String> tags);

}
