package com.galrero.commutils.fileutils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONValue;

/**
 * JSON array built for requests: add(String) takes the JSON text of an element built before.
 */
public class PbJSONArray extends JSONArray {
    public boolean add(String json) {
        Object parsed = json != null ? JSONValue.parse(json) : null;
        return super.add(parsed != null ? parsed : json);
    }

    public String getString() {
        return toJSONString();
    }
}
