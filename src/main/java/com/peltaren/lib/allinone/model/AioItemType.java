/*
 * Holds three int constants for item display styles: NORMAL, MORE_ONE and MORE_TWO.
 */
package com.peltaren.lib.allinone.model;

public class AioItemType {

    /**
     * 普通样式
     */
    public static final int NORMAL = 0;

    public static final int MORE_ONE = 1;

    public static final int MORE_TWO = 2;
}
