/*
 * Holds the extra options of one drawn line and stores them per line type under "setting_<type>".
 * Only type 4, horizontal, has a price tag alone; types 11, golden section, and 12, percent line,
 * have both a tag and a list of ratios. Every other type reports isEmpty. The constructor fills
 * the default ratios for its kind, then applies the saved "Text" and "Scale" parts, which come
 * from getTextJSON and getRatioJsonArray when saved.
 */
package com.galrero.pbmobile.customui.render.line.data;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;

/**
 * What a line shows besides its shape: the price tag (shown, left or right) of the horizontal,
 * golden section and percent lines, and the ratios of the golden section and percent lines. Other
 * kinds have nothing to set. A new setting takes the last one saved for its line type.
 */
public class Setting implements Cloneable {
    private static final double[] GOLDEN_RATIOS = {0, 0.236, 0.382, 0.5, 0.618, 0.809, 1};
    private static final double[] PERCENT_RATIOS = {0, 0.25, 0.333, 0.5, 0.667, 0.75, 1};

    public int lineType;
    public boolean tagShow = true;
    public boolean tagLeft = false;
    public ArrayList<Double> ratios = new ArrayList<>();

    public Setting(int lineType) {
        this.lineType = lineType;
        // Codes match PbLineType: 11 is GoldenSection and 12 is PercentLine. Other kinds start
        // with no ratios.
        double[] defaults = lineType == 11 ? GOLDEN_RATIOS : (lineType == 12 ? PERCENT_RATIOS : new double[0]);
        for (double ratio : defaults) {
            ratios.add(ratio);
        }
        // Same preference file as Pen. An empty string means nothing saved, and the defaults stay.
        String saved = PbPreferenceEngine.getInstance().getString(Pen.PREF_FILE, "setting_" + lineType, "");
        Object json = saved.isEmpty() ? null : JSONValue.parse(saved);
        // A kind without a tag or ratios saves null for that part, which is read back as null and
        // leaves the fields unchanged.
        if (json instanceof JSONObject) {
            parseTextJSON((JSONObject) ((JSONObject) json).get("Text"));
            parseRatioJsonArray((JSONArray) ((JSONObject) json).get("Scale"));
        }
    }

    /**
     * 4 is HorizontalLine, which has a tag but no ratios.
     */
    private boolean hasTag() {
        return lineType == 4 || lineType == 11 || lineType == 12;
    }

    private boolean hasRatios() {
        return lineType == 11 || lineType == 12;
    }

    /**
     * True for every kind except 4, 11 and 12, which have nothing to set.
     */
    public boolean isEmpty() {
        return !hasTag() && !hasRatios();
    }

    public boolean showTag() {
        return hasTag() && tagShow;
    }

    /**
     * Returns the field without checking hasTag, unlike showTag.
     */
    public boolean showTagAtLeft() {
        return tagLeft;
    }

    /**
     * The tag setting, or null for kinds without a tag.
     */
    public JSONObject getTextJSON() {
        if (!hasTag()) {
            return null;
        }
        JSONObject text = new JSONObject();
        text.put("Show", tagShow);
        text.put("Left", tagLeft);
        return text;
    }

    public void parseTextJSON(JSONObject text) {
        if (text == null) {
            return;
        }
        if (text.get("Show") instanceof Boolean) {
            tagShow = (Boolean) text.get("Show");
        }
        if (text.get("Left") instanceof Boolean) {
            tagLeft = (Boolean) text.get("Left");
        }
    }

    /**
     * The ratios, or null for kinds without ratios.
     */
    public JSONArray getRatioJsonArray() {
        if (!hasRatios()) {
            return null;
        }
        JSONArray array = new JSONArray();
        array.addAll(ratios);
        return array;
    }

    public void parseRatioJsonArray(JSONArray array) {
        // A saved list replaces the defaults only for kinds that have ratios. Entries that are not
        // numbers are dropped, so [0, "a", 0.5] gives [0.0, 0.5].
        if (array == null || !hasRatios()) {
            return;
        }
        ratios.clear();
        for (Object ratio : array) {
            if (ratio instanceof Number) {
                ratios.add(((Number) ratio).doubleValue());
            }
        }
    }

    /**
     * The key uses the given type, not the lineType field.
     */
    public void saveSettingToSharePre(int lineType) {
        JSONObject json = new JSONObject();
        // For kinds without a tag or ratios, these parts are stored as JSON null.
        json.put("Text", getTextJSON());
        json.put("Scale", getRatioJsonArray());
        PbPreferenceEngine.getInstance().saveString(Pen.PREF_FILE, "setting_" + lineType, json.toJSONString());
    }

    @Override
    public Setting clone() {
        try {
            Setting setting = (Setting) super.clone();
            // The ratio list gets its own copy, so editing the clone's ratios does not change this
            // setting.
            setting.ratios = new ArrayList<>(ratios);
            return setting;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "Setting{lineType=" + lineType + ", tagShow=" + tagShow + ", tagLeft=" + tagLeft + ", ratios=" + ratios + "}";
    }
}
