package com.galrero.uimanager.data.tools;

/**
 * Pinyin initials of Chinese characters.
 */
public class PbPinYin {

    /**
     * The lower-case first letter of the character's pinyin; the character itself when it has none.
     */
    public static char pinyinFirstLetter(char ch) {
        String pinyin = PbChineseToPinyinHelper.getInstance().convert(String.valueOf(ch));
        if (!pinyin.isEmpty()) {
            char first = pinyin.charAt(0);
            if (first >= 'a' && first <= 'z') {
                return first;
            }
        }
        return ch;
    }
}
