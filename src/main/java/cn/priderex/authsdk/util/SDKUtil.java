/*
 * Converts between Bitmaps and encoded bytes, and signs header maps with HMAC-SHA256 under an app
 * key.
 */
package cn.priderex.authsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Image and request-signing helpers of the identity-check SDK.
 */
public class SDKUtil {

    /**
     * JPEG bytes of a photo (null for none).
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 of 100; the byte size depends on the picture.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static Bitmap Bytes2Bimap(byte[] data) {
        // Null or empty input gives null without decoding; decodeByteArray also returns null for
        // bytes it cannot decode.
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * HMAC-SHA256 (Base64) of the headers as "key=value" lines in key order, keyed with the app key.
     */
    public static String getAuthSignature(Map<String, String> headers, String appKey) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts by key, so the same headers sign the same way in any input order: {b=2,
        // a=1} is signed as "a=1", a newline, then "b=2".
        for (Map.Entry<String, String> e : new TreeMap<>(headers).entrySet()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
