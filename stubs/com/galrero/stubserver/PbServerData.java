// Stand-in for the maker's quote and trade servers' own data: reads stubs/data/market.json (markets, contracts with
// their recent daily bars and today's minute path, trade accounts) for PbQuoteServer and PbTradeServer.
package com.galrero.stubserver;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PbServerData {
    /** Overrides the data file's place; the default is relative to the project directory. */
    public static final String PROP_FILE = "pb.stub.market";

    private static JSONObject root;

    public static synchronized JSONObject get() {
        if (root == null) {
            root = load();
        }
        return root;
    }

    private static JSONObject load() {
        String path = System.getProperty(PROP_FILE, "stubs/data/market.json");
        try {
            File file = new File(path);
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return (JSONObject) JSONValue.parse(text);
        } catch (Exception e) {
            throw new IllegalStateException("server data file not readable: " + path, e);
        }
    }

    public static JSONArray array(String key) {
        Object o = get().get(key);
        return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
    }

    public static double d(JSONObject o, String key, double def) {
        Object v = o.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    public static int i(JSONObject o, String key, int def) {
        Object v = o.get(key);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    public static String s(JSONObject o, String key, String def) {
        Object v = o.get(key);
        return v == null ? def : v.toString();
    }
}
