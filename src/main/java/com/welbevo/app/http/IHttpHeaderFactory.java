package com.welbevo.app.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Supplied to HttpConfig.init. LeaseHTTPClient.buildRequestHead and buildRequestHeadForFastjson
 * delegate straight to it.
 */
public interface IHttpHeaderFactory {

    /**
     * JavaHead
     *
     * @param params request param
     * @return java head object
     */
    JSONObject getFastJsonHead(Map<String, Object> params);


    /**
     * Android Head
     *
     * @param params request param
     * @return android head object
     */
    org.json.JSONObject getJSONHead(Map<String, Object> params);

    /**
     * get Http Headers
     *
     * @return header map
     */
    Map<String, String> getHttpHeaders();

}
