// Stand-in for the CloudRoom video server behind the CloudRoom SDK stand-in: its accounts and service queues come from
// the "cloudroom" part of stubs/data/http.json. A user queuing for a service is called by the queue's agent after
// agentMillis, into a meeting the server opens for that call; only that meeting, with its password, can be entered.
package com.galrero.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PbVideoServer {
    private static final Map<Integer, String> meetings = new HashMap<>();
    private static final AtomicInteger nextMeeting = new AtomicInteger(700001);

    public static synchronized JSONObject data() {
        return PbHttpServer.section("cloudroom");
    }

    /** The account's user id, or null when the account and password don't match. */
    public static String login(String account, String password) {
        for (Object o : data().getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("account").equals(account) && a.getString("pwd").equals(password)) {
                return "u_" + account;
            }
        }
        return null;
    }

    /** Opens a meeting for a call and returns its id; its password is derived from the caller and the id. */
    public static synchronized int openMeeting(String userID) {
        int id = nextMeeting.getAndIncrement();
        meetings.put(id, Integer.toHexString((userID + id).hashCode()));
        return id;
    }

    public static synchronized String meetingPassword(int meetID) {
        return meetings.get(meetID);
    }

    public static synchronized void closeMeeting(int meetID) {
        meetings.remove(meetID);
    }
}
