/*
 * Forwards analytics calls to Baidu's StatService from a JSON message. The string must hold a
 * "baiduData" object whose "action" picks the StatService method and whose "obj" carries that
 * method's arguments; an optional "attributes" object is flattened to a string map by jsonToMap. A
 * parse error, a missing required field or an unknown action silently drops the message, and
 * nothing is sent when the context is null.
 */
package com.welbevo.app.util;

import android.content.Context;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class BaiDuUtils {

    /**
     * 根据 baiduData 中的 action 调用百度统计
     *
     * @param activity 上下文
     * @param data     JSON 数据
     */
    public static void mobstat(Context activity, String data) {
        try {

            // Expected shape, for example
            // {"baiduData":{"action":"onPageStart","obj":{"page":"home"}}}, which records the
            // start of page "home".
            JSONObject object = new JSONObject(data).getJSONObject("baiduData");
            String action = object.getString("action");
            JSONObject obj = object.getJSONObject("obj");
            if (activity != null) {
                if ("onPageStart".equals(action)) {
                    StatService.onPageStart(activity, obj.getString("page"));
                } else if ("onPageEnd".equals(action)) {
                    StatService.onPageEnd(activity, obj.getString("page"));

                } else if ("onEvent".equals(action)) {
                    String event_id = obj.getString("event_id");
                    String label = obj.getString("label");
                    // "acc" is required for onEvent; if it is missing or not numeric, getInt
                    // throws and the outer catch drops the whole event.
                    int acc = obj.getInt("acc");
                    JSONObject attributes = null;
                    try{
                         // Attributes are optional: a missing key or a value that is not a JSON
                         // object leaves this null, and the event is still sent with a null map.
                         attributes = (JSONObject) obj.get("attributes");
                    }catch (Exception e){

                    }

                    StatService.onEvent(activity, event_id, label, acc, jsonToMap(attributes));
                } else if ("onEventStart".equals(action)) {
                    String event_id = obj.getString("event_id");
                    String label = obj.getString("label");
                    StatService.onEventStart(activity, event_id, label);
                } else if ("onEventEnd".equals(action)) {
                    String event_id = obj.getString("event_id");
                    String label = obj.getString("label");
                    JSONObject attributes = null;
                    try{
                         attributes = (JSONObject) obj.get("attributes");
                    }catch (Exception e){

                    }

                    StatService.onEventEnd(activity, event_id, label, jsonToMap(attributes));
                } else if ("onEventDuration".equals(action)) {
                    String event_id = obj.getString("event_id");
                    String label = obj.getString("label");
                    // The duration is required as a long; without it the event is dropped.
                    long duration = obj.getLong("duration");
                    JSONObject attributes  = null;
                    try{
                         attributes = (JSONObject) obj.get("attributes");
                    }catch (Exception e){

                    }
                    StatService.onEventDuration(activity, event_id, label, duration, jsonToMap(attributes));
                }

            }

        } catch (Exception e) {

        }

    }


    /**
     * Copies each attribute as a string; returns null both for a null object and for an empty one,
     * because map is only created when there is at least one key and the loop then has nothing to
     * run. A key whose value cannot be read is skipped instead of failing the whole map.
     */
    private static HashMap<String, String> jsonToMap(JSONObject attributes) {
        HashMap<String, String> map = null;
        if (attributes == null) {
            return null;
        } else if (attributes.length() != 0) {
            map = new HashMap<String, String>();
        }

        Iterator<String> it = attributes.keys();
        while (it.hasNext()) {
            try {
                String key = it.next();
                map.put(key, attributes.getString(key));
            } catch (Exception e) {

            }
        }
        return map;
    }

}
