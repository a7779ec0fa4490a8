package com.galrero.pbmobile.customui.indexgraph;

/**
 * A K-line's open, high, low and close as screen y coordinates.
 */
public class PbYCandle {
    public int open;
    public int high;
    public int low;
    public int close;
}
