/*
 * Stroke settings of one drawn line, saved in preferences per line type under "pen_<type>" as a
 * JSON array [colour, width, style]. The constructor starts from the defaults and then applies the
 * saved array, if any. Saving one pen makes it the starting pen for the next line of that type.
 */
package com.galrero.pbmobile.customui.render.line.data;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONValue;

/**
 * How a line is stroked: colour, width in dp and solid or dashed. A new pen takes the last pen
 * saved for its line type.
 */
public class Pen implements Cloneable {
    public static final int STYLE_SOLID = 0;
    public static final int STYLE_DASH = 1;
    public static final int DEFAULT_COLOR = 0xFFFF9900;

    /**
     * Shared with Setting, and the same file name that PbLineShapeManger uses; the keys differ by
     * their "pen_", "setting_" and "line_shape_" prefixes.
     */
    static final String PREF_FILE = "pb_draw_line";

    public int color = DEFAULT_COLOR;
    public float width = 1;
    public int style = STYLE_SOLID;

    public Pen(int lineType) {
        // An empty string means nothing saved, and the defaults above stay.
        String saved = PbPreferenceEngine.getInstance().getString(PREF_FILE, "pen_" + lineType, "");
        // Only a JSON array is applied; any other saved value leaves the defaults.
        Object json = saved.isEmpty() ? null : JSONValue.parse(saved);
        if (json instanceof JSONArray) {
            parsePenAttrJson((JSONArray) json);
        }
    }

    public void setAttr(Pen pen) {
        color = pen.color;
        width = pen.width;
        style = pen.style;
    }

    /**
     * The pen as [colour, width, style].
     */
    public JSONArray getPenAttrJson() {
        JSONArray array = new JSONArray();
        array.add(color);
        array.add(width);
        array.add(style);
        return array;
    }

    public void parsePenAttrJson(JSONArray array) {
        // An array with fewer than three entries is ignored as a whole, so the pen never ends up
        // partly updated.
        if (array == null || array.size() < 3) {
            return;
        }
        color = ((Number) array.get(0)).intValue();
        width = ((Number) array.get(1)).floatValue();
        style = ((Number) array.get(2)).intValue();
    }

    /**
     * The key uses the given type, not anything held by the pen.
     */
    public void savePenToSharePre(int lineType) {
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, "pen_" + lineType, getPenAttrJson().toJSONString());
    }

    @Override
    public Pen clone() {
        try {
            // A field-by-field copy is enough here, since every field is a primitive.
            return (Pen) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "Pen{color=" + Integer.toHexString(color) + ", width=" + width + ", style=" + style + "}";
    }
}
