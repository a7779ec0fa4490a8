/*
 * Fixed lookup tables for the line kinds, filled once when the class loads from parallel arrays
 * that share one index per kind. Maps from type code give the Chinese name, the JSON name and the
 * icon name, and one reverse map turns a saved JSON name back into its code.
 */
package com.galrero.pbmobile.customui.render.line;

import java.util.HashMap;
import java.util.Map;

/**
 * The line kinds by type code: Chinese name, the name saved in JSON (and its reverse), and the
 * icon drawable name.
 */
public class PbLineType {
    /**
     * Codes are not contiguous and 9 is absent. The name arrays below must keep the same length
     * and order, or the static block fails or pairs wrong names with codes.
     */
    public static final int[] TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15};
    private static final String[] CHINA_NAMES = {"直线", "射线", "线段", "水平线", "折线", "通道线", "平行线", "垂直线",
            "矩形", "黄金分割", "百分比线", "波浪线", "等周期线", "斐波那契周期"};
    private static final String[] TYPE_NAMES = {"Line", "Ray", "Segment", "HorizontalLine", "PolyLine", "Channel",
            "ParallelLine", "VerticalLine", "Rectangle", "GoldenSection", "PercentLine", "WaveLine", "EqualCycle",
            "FibonacciCycle"};
    private static final String[] IMAGE_NAMES = {"pb_draw_line_normal", "pb_draw_line_half", "pb_draw_line_segment",
            "pb_draw_line_horizontal", "pb_draw_line_poly", "pb_draw_line_channel", "pb_draw_line_parallel",
            "pb_draw_line_vertical", "pb_draw_line_rect", "pb_draw_line_golden", "pb_draw_line_percent",
            "pb_draw_line_wave", "pb_draw_line_equal_cycle", "pb_draw_line_fibonacci"};

    public static final Map<Integer, String> chinaNameArray = new HashMap<>();
    public static final Map<Integer, String> typeNameArray = new HashMap<>();
    /**
     * Used when reading saved lines and digests, where only the "Type" name string is stored.
     */
    public static final Map<String, Integer> reverseNameTypeArray = new HashMap<>();
    public static final Map<Integer, String> imageNameArray = new HashMap<>();

    static {
        // Position i of each array describes the kind TYPES[i], so TYPES[0] = 1 is "Line" and
        // TYPES[8] = 10 is "Rectangle".
        for (int i = 0; i < TYPES.length; i++) {
            chinaNameArray.put(TYPES[i], CHINA_NAMES[i]);
            typeNameArray.put(TYPES[i], TYPE_NAMES[i]);
            reverseNameTypeArray.put(TYPE_NAMES[i], TYPES[i]);
            imageNameArray.put(TYPES[i], IMAGE_NAMES[i]);
        }
    }
}
