package com.galrero.uimanager.data.encryption;

import android.content.Context;

public class PbEncryption {
    public PbEncryption() { }
    public PbEncryption(Context p0) { }
    public String decrypted(String p0) { return null; }
    public String decryptedAES(String p0) { return null; }
    public String encrypt(String p0) { return null; }
    public String encryptAES(String p0) { return null; }
}
