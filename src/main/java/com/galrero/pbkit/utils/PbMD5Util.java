/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lower-case hex characters,
 * returning "" on null input or on any error.
 */
package com.galrero.pbkit.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PbMD5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for null.
     */
    public static String MD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff turns a signed byte into 0..255, so -1 prints as "ff"; %02x
                // pads small values, so 10 prints as "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
