/*
 * Subclasses supply the path and JSON body. HttpClient fills in the reply through parseResponse,
 * after which the getters hold the server's code, message and data.
 */
package cn.priderex.authsdk.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * A JSON request to the identity-check server and its reply: {"code":0,"message":"","data":{...}}.
 */
public abstract class HttpRequest {
    /**
     * Defaults until a reply is parsed: code -1, an empty message and empty data, so getters never
     * return null.
     */
    private int code = -1;
    private String message = "";
    private JSONObject data = new JSONObject();

    /**
     * Path under SDKConfig.BASE_URL.
     */
    public abstract String getPath();

    public abstract JSONObject getBody();

    void parseResponse(String text) {
        JSONObject reply = JSON.parseObject(text);
        // getIntValue reads a missing code as 0, which recognizeBankCard treats as success.
        code = reply.getIntValue("code");
        message = reply.getString("message") == null ? "" : reply.getString("message");
        JSONObject d = reply.getJSONObject("data");
        data = d == null ? new JSONObject() : d;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
