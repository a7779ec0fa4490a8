package com.galrero.pbmobile.settings.bean;

import java.util.Comparator;

/**
 * Newest crash log first.
 */
public class PbLogComparator implements Comparator<PbCrashLogBean> {
    @Override
    public int compare(PbCrashLogBean o1, PbCrashLogBean o2) {
        // Compares o2 with o1, so a larger id (a later time stamp) sorts first; Integer.compare
        // also avoids the overflow a subtraction could give.
        return Integer.compare(o2.id, o1.id);
    }
}
