package com.peltaren.lib.allinone.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a text (cache file names of downloaded apps and pictures).
 */
public class MD5Util {
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
