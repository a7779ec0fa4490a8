// Stand-in for the maker's native trade-speed module (com.galrero.tradespeedunit.PbTradeSpeedService): lists the
// trade server nodes per login type (here the trade server stand-in on this machine, one node per login type its
// accounts use, with the counter kind of those accounts as PPFType) and keeps the node chosen for each.
package com.galrero.tradespeedunit;

import com.galrero.stubserver.PbServerData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PbTradeSpeedService {

    private int moduleId = 90003;
    private final Map<String, Integer> currentNodes = new HashMap<>();

    public int Init(int moduleID, Object callback, String config) {
        moduleId = moduleID;
        return 0;
    }

    private String serverList() {
        JSONObject o = new JSONObject();
        JSONArray types = new JSONArray();
        Map<String, String> counters = new HashMap<>();
        for (Object a : PbServerData.array("accounts")) {
            String type = PbServerData.s((JSONObject) a, "loginType", "");
            if (!type.isEmpty() && !types.contains(type)) {
                types.add(type);
            }
            if (((JSONObject) a).containsKey("counter")) {
                counters.put(type, PbServerData.s((JSONObject) a, "counter", ""));
            }
        }
        o.put("LoginType", types);
        for (Object t : types) {
            JSONObject node = new JSONObject();
            node.put("NodeName", "本机交易服务器");
            node.put("DefaultPort", 0);
            node.put("AddressCount", 1);
            node.put("Address1", "127.0.0.1");
            node.put("Port1", 0);
            node.put("NodeId", "1");
            node.put("AccTypeCount", "1");
            node.put("XWLB", "1");
            if (counters.containsKey((String) t)) {
                node.put("PPFType", counters.get((String) t));
            }
            JSONArray accType = new JSONArray();
            accType.add("0");
            node.put("AccType", accType);
            JSONArray accTypeName = new JSONArray();
            accTypeName.add("资金账号");
            node.put("AccTypeName", accTypeName);
            JSONObject type = new JSONObject();
            type.put("NodeCount", 1);
            type.put("Node1", node);
            Integer cur = currentNodes.get((String) t);
            type.put("CurrentNode", cur == null ? 1 : cur);
            o.put("LoginType_" + t, type);
        }
        return o.toJSONString();
    }

    /** Returns 0 with the list written, or the size the list needs when the buffer is too small. */
    public int TSP_GetServerFromFile(int size, byte[] buffer) {
        byte[] b = serverList().getBytes(StandardCharsets.UTF_8);
        if (buffer == null || Math.min(size, buffer.length) <= b.length) {
            return b.length;
        }
        System.arraycopy(b, 0, buffer, 0, b.length);
        buffer[b.length] = 0;
        return 0;
    }

    public int TSP_SetCurrentNode(String loginType, int node) {
        return TSP_SetCurrentNode(loginType, node, false);
    }

    public int TSP_SetCurrentNode(String loginType, int node, boolean save) {
        if (loginType == null || node < 1) {
            return -1;
        }
        currentNodes.put(loginType, node);
        return 0;
    }
}
