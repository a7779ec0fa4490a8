/*
 * Maps color ids to Android color ints using a JSON map of id to color string, defaulting to
 * black. getColorById fetches the string via getColorStringById, parses either a plain color or
 * one with an underscore-suffixed fractional alpha that is converted to a hex byte after the '#',
 * and memoizes each result per id.
 */
package com.galrero.uimanager.data.theme;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;

import net.minidev.json.JSONObject;

public class PbTheme {
    public String themeId = "";
    public String themeName = "";
    JSONObject colorMap = new JSONObject();
    boolean loaded = false;
    HashMap<String,Integer> colorCache;
    public int getColorById(String colorId){
        if (TextUtils.isEmpty(colorId)){
            return Color.parseColor("#000000");
        }

        // Created on first lookup; the first result for an id, including the black fallback, is
        // returned from then on.
        if (colorCache == null) {
            colorCache = new HashMap<>();
        }
        Integer color = colorCache.get(colorId);
        if (color == null) {
            String colorString = getColorStringById(colorId);
            if (hasAlphaSuffix(colorString)) {
                color = parseAlphaColor(colorString);
            } else {
                color = parseColor(colorString);
            }
            colorCache.put(colorId, color);
        }
        return color;
    }
    public String getColorStringById(String colorId){
        // An id that is absent or maps to a null or empty value yields black.
        if(colorMap!=null && colorMap.containsKey(colorId)){
            String color = colorMap.getAsString(colorId);
            if (color!=null && !TextUtils.isEmpty(color)){
                return color;
            }
        }
        return "#000000";
    }

    private static boolean hasAlphaSuffix(String colorString) {
        if (TextUtils.isEmpty(colorString)) {
            return false;
        }
        return colorString.contains("_");
    }
    private static int parseAlphaColor(String colorString) {
        String[] colorParts = colorString.split("_");
        if(colorParts != null && colorParts.length == 2){
            String rgb = colorParts[0]; // RGB部分
            String alpha = alphaToHex(colorParts[1]); // 透明度部分
            // Example: "#FF0000_0.5" gives alpha 128, hex "80", so "#80FF0000" in ARGB form.
            return Color.parseColor(new StringBuilder(rgb).insert(1, alpha).toString());
        }
        return parseColor("#000000");
    }

    private static String alphaToHex(String alphaString) {
        float alphaFloat = Float.parseFloat(alphaString);
        int alphaInt = Math.round(alphaFloat * 255);
        String hexString = Integer.toHexString(alphaInt);
        // Pads single-digit values: 0.02 rounds to 5, giving "05".
        if (hexString.length() < 2) {
             hexString = "0" + hexString;
        }
        return hexString;
    }
    private static int parseColor(String colorString) {
        return Color.parseColor(colorString);
    }
}
