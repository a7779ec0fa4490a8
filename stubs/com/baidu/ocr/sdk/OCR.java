// Stand-in for the Baidu OCR SDK's entry point (com.baidu.ocr.sdk.OCR). Its licence token comes from Baidu's
// server after authorisation; with no server here there is none.
package com.baidu.ocr.sdk;

public class OCR {
    private static final OCR INSTANCE = new OCR();

    public static OCR getInstance() {
        return INSTANCE;
    }

    public String getLicense() {
        return null;
    }
}
