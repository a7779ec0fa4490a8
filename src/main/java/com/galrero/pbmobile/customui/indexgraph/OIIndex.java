/*
 * Draws VOLIndex's volume bars and averages, titled "OI" instead.
 */
package com.galrero.pbmobile.customui.indexgraph;

/**
 * OI 分时副图：成交量柱
 */
public class OIIndex extends VOLIndex {

    @Override
    String getIndexName() {
        return "OI";
    }
}
