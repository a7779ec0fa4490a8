package com.galrero.uimanager.data.cloudtrade.httputils;

import java.util.Map;

// GENERATED-STAGE
public class HttpBuilder {
    public HttpBuilder() { }
    public HttpBuilder(String p0, Map<String,String> p1) { }
}
