package com.galrero.pbmobile.trade;

/**
 * Quick reverse of the spot order page.
 */
public class PbXhKJFSManager extends PbKJFSManager {
    private static PbXhKJFSManager instance;

    public static synchronized PbXhKJFSManager getInstance() {
        if (instance == null) {
            instance = new PbXhKJFSManager();
        }
        return instance;
    }
}
