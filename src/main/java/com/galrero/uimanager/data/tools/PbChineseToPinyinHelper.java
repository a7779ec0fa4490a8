package com.galrero.uimanager.data.tools;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Chinese text to pinyin without tones, by the platform's Han-Latin transliteration. Characters
 * with no pinyin are kept as they are.
 */
public class PbChineseToPinyinHelper {
    private static PbChineseToPinyinHelper instance;

    private Transliterator transliterator;

    public static synchronized PbChineseToPinyinHelper getInstance() {
        if (instance == null) {
            instance = new PbChineseToPinyinHelper();
        }
        return instance;
    }

    private synchronized String transliterate(String text) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }

    /**
     * The pinyin of each character, lower case.
     */
    public List<String> getPinYinList(String text) {
        List<String> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        for (int i = 0; i < text.length(); i++) {
            list.add(convert(String.valueOf(text.charAt(i))));
        }
        return list;
    }

    /**
     * The pinyin of the text, syllables run together, lower case.
     */
    public String getPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        for (String syllable : getPinYinList(text)) {
            builder.append(syllable);
        }
        return builder.toString();
    }

    public String convert(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return transliterate(text).replace(" ", "").toLowerCase();
    }
}
