package com.galrero.pbmobile.utils;

/**
 * Base type of the activity stack ({@link com.galrero.pbmobile.PbActivityStack}), which keeps its
 * entries itself.
 */
public class PbWeakArrayList<T> {
}
