package com.galrero.uimanager.data.ocrsdk;

import android.text.TextUtils;
import android.util.Base64;

import com.galrero.uimanager.data.ocrsdk.priderex.Const;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The data field of the OCR service's requests and replies: AES (ECB, PKCS5 padding) under the
 * service's key from the config center, Base64. Empty when there is no key or the text does not
 * decrypt.
 */
public class AESUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec key() {
        if (TextUtils.isEmpty(Const.AESKEY)) {
            return null;
        }
        return new SecretKeySpec(Const.AESKEY.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public static String getEncryptString(String plain) {
        SecretKeySpec key = key();
        if (key == null || plain == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDecryptString(String encrypted) {
        SecretKeySpec key = key();
        if (key == null || TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
