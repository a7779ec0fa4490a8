/*
 * Base for senders that track in-flight LeaseHTTPClient requests in a concurrent map keyed by
 * cache key. init creates a main-looper Handler once and keeps the first one on later calls.
 * onDestory asks each non-null client to cancel under its key, then empties the map.
 */
package com.welbevo.app.sender.base;

import android.content.Context;
import android.os.Handler;

import com.welbevo.app.http.LeaseHTTPClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseSender {
	protected int MAX_TIME = 60 * 1000;
	protected int DEFUALT_TIME = 40 * 1000;
	protected Handler uiHandler;


	protected ConcurrentHashMap<String, LeaseHTTPClient> clientHashMap = new ConcurrentHashMap<String, LeaseHTTPClient>();


	public void init(Context context) {
		if (uiHandler == null) {
			uiHandler = new Handler(context.getMainLooper());
		}
	}



	public void onDestory() {

		if (clientHashMap == null || clientHashMap.size() == 0) return;
		for (Map.Entry<String, LeaseHTTPClient> entry : clientHashMap.entrySet()) {
			String cacheKey = entry.getKey();
			LeaseHTTPClient client = entry.getValue();
			if (client != null) {
				client.cancelRequest(cacheKey);
			}
		}
		clientHashMap.clear();
	}
}
