/*
 * Keeps string pairs in one in-memory map shared by every caller of getInstance; each method locks
 * the instance, so calls from different threads never interleave.
 */
package com.galrero.h5browser.data;

import java.util.HashMap;

/**
 * The pages' private key/value store (pbE.SYS().storePrivateData): kept for this run of the app only.
 */
public class PbEWebStoreData {
    private static final PbEWebStoreData instance = new PbEWebStoreData();

    private final HashMap<String, String> dataMap = new HashMap<>();

    public static PbEWebStoreData getInstance() {
        return instance;
    }

    public synchronized boolean put(String key, String value) {
        if (key == null) {
            return false;
        }
        dataMap.put(key, value);
        return true;
    }

    public synchronized String get(String key) {
        String value = dataMap.get(key);
        // A missing key and a key stored with a null value both read as the empty string.
        return value == null ? "" : value;
    }

    public synchronized void clearWithKey(String key) {
        dataMap.remove(key);
    }

    public synchronized void clear() {
        dataMap.clear();
    }
}
