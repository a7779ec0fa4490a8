/*
 * Holds key-value pairs in insertion order and URL-encodes them as UTF-8 into key=value pairs
 * joined by &; a repeated key replaces the earlier value but keeps its first position.
 */
package com.galrero.pbkit.network.httputils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of a request, sent URL-encoded (in the query of a GET, in the body otherwise).
 */
public class PbRequestParams {

    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /**
     * A null key or value is dropped without notice.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    public String toEncodedString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // e.g. a="1 2" and b="x&y" give a=1+2&b=x%26y.
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    @Override
    public String toString() {
        return toEncodedString();
    }
}
