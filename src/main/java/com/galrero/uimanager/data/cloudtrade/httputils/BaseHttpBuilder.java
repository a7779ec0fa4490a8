package com.galrero.uimanager.data.cloudtrade.httputils;

import java.util.HashMap;
import net.minidev.json.JSONObject;

// GENERATED-STAGE
public class BaseHttpBuilder {
    private int responseCode;
    private String url;
    private int connectTimeout;
    public String delete(String p0, HashMap p1) { return null; }
    public String get(Object p0) { return null; }
    public String get(HashMap p0) { return null; }
    public int getResponseCode() { return responseCode; }
    public String getUrl() { return url; }
    public String post(String p0, Object p1) { return null; }
    public String post(String p0, HashMap p1) { return null; }
    public String post(JSONObject p0, String p1, Object p2) { return null; }
    public String put(String p0, HashMap p1) { return null; }
    public void setConnectTimeout(int p0) { this.connectTimeout = p0; }
    public void setRequestProperty(String p0, String p1) { }
}
