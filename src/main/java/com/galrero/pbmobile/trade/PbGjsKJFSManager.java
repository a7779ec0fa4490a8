package com.galrero.pbmobile.trade;

/**
 * Quick reverse of the gold-exchange order page.
 */
public class PbGjsKJFSManager extends PbKJFSManager {
    private static PbGjsKJFSManager instance;

    public static synchronized PbGjsKJFSManager getInstance() {
        if (instance == null) {
            instance = new PbGjsKJFSManager();
        }
        return instance;
    }
}
