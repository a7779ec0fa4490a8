/*
 * Encrypts and decrypts strings with AES under a key fixed in a constant, carrying the ciphertext
 * as Base64 text without line breaks. The two methods are inverses, so decrypted(encrypt(s)) gives
 * back s. Both return "" for null or empty input and for any exception, so a failure looks the
 * same as empty input.
 */
package com.galrero.uimanager.data.encryption;

import android.text.TextUtils;
import android.util.Base64;

import com.galrero.commutils.fileutils.PbLog;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PbEncryptionForAuth {
    private static final String CIPHER_TRANSFORMATION = "AES/ECB/PKCS7Padding";
    //私钥
    private static final String AES_KEY = "YOUR_AES_KEY_16B";

    /**
     * Takes the string's bytes in the default charset, encrypts them, then Base64-encodes the
     * result.
     */
    public static String encrypt(String content) {
        if(TextUtils.isEmpty(content))
            return "";

        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            byte[] raw = content.getBytes();
            // The key's bytes must be 16, 24 or 32 long, or init throws and the method returns "".
            SecretKeySpec seckey = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, seckey);
            byte[] result = cipher.doFinal(raw);
            String str = Base64.encodeToString(result, Base64.NO_WRAP);
            PbLog.d("en result="+str);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reverses encrypt: it Base64-decodes, decrypts, and rebuilds the string in the default
     * charset. Text that is not valid Base64, or was made with another key, throws and yields "".
     */
    public static String decrypted(String content) {
        if(TextUtils.isEmpty(content))
            return "";

        String str = "";
        try {
            PbLog.d("de content="+content);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            SecretKeySpec seckey = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE,seckey);
            byte[] result = Base64.decode(content, Base64.NO_WRAP);
            str = new String(cipher.doFinal(result));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return str;
    }
}
