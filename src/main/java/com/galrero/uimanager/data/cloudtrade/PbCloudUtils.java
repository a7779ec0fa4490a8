package com.galrero.uimanager.data.cloudtrade;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

/**
 * Small helpers of the cloud-trade code.
 */
public class PbCloudUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Closes quietly; a null stream is skipped.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
