/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, turning ciphertext into
 * Base64 text without line breaks and back. Both methods derive the key from the key string's
 * bytes and use the same fixed 16-byte IV, so text encrypted by one decrypts with the other only
 * under the same key string. Each returns null on an empty argument or on any failure instead of
 * throwing.
 */
package com.welbevo.app.util;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密工具类
 */
public class AESUtil {
    /*
     *  IvParameterSpec 的字符串长度必须为 16 位
     */
    private static final String IVPARAMETER = "123456789abcdefg";
    private static final String SECRET_ALGORITHM = "AES";
    private static final String CIPHER_TYPE = "AES/CBC/PKCS5Padding";

    /**
     * 解密数据
     *
     * @param key  密钥
     * @param data Base64 编码的密文
     * @return 明文
     */
    public static String decryptAES(String key, String data) {
        try {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data)) {
                // The key string's bytes become the AES key, so their length must be 16, 24 or 32
                // bytes (a 16-character ASCII key gives AES-128); any other length makes init
                // throw and the method return null.
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), SECRET_ALGORITHM);
                IvParameterSpec iv = new IvParameterSpec(IVPARAMETER.getBytes());
                // "算法/模式/补码方式"
                Cipher cipher = Cipher.getInstance(CIPHER_TYPE);
                cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
                // NO_WRAP matches how encryptAES encodes its output; a wrong key or corrupted text
                // surfaces as a doFinal padding exception, which yields null.
                byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
                return new String(cipher.doFinal(bytes), "UTF-8");
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 加密
     *
     * @param key 密钥
     * @param plainText 明文
     * @return 密文
     */
    public static String encryptAES(String key, String plainText) {
        try {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(plainText)) {
                // getBytes uses the platform default charset, which is UTF-8 on Android, matching
                // the UTF-8 decoding in decryptAES.
                byte[] by = plainText.getBytes();
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), SECRET_ALGORITHM);
                IvParameterSpec iv = new IvParameterSpec(IVPARAMETER.getBytes());
                Cipher cipher = Cipher.getInstance(CIPHER_TYPE);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
                // PKCS5 padding rounds up to whole 16-byte blocks, so 5 plaintext bytes give 16
                // ciphertext bytes and 24 Base64 characters.
                return Base64.encodeToString(cipher.doFinal(by), Base64.NO_WRAP);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
