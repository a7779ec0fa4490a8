package com.galrero.commutils.fileutils;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * JSON object built for requests: put(key, value, isJson) stores value as a string, or with isJson
 * as the JSON value its text holds (an object or array built before).
 */
public class PbJSONObject extends JSONObject {
    public void put(String key, String value, boolean isJson) {
        if (isJson && value != null) {
            Object parsed = JSONValue.parse(value);
            put(key, parsed != null ? parsed : value);
        } else {
            put(key, value);
        }
    }

    public String getString() {
        return toJSONString();
    }
}
