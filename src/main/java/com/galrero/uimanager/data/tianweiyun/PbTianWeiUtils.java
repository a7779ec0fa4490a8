/*
 * Every getter reads its one key of the TianWei config group through PbGlobalData on each call,
 * with nothing cached, so a changed config value shows on the next call. All callers share the
 * single eager instance.
 */
package com.galrero.uimanager.data.tianweiyun;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * The Tianwei OCR and certificate settings, read from the "TianWei" section of the config center
 * (empty when absent).
 */
public class PbTianWeiUtils {
    private static final String CONF_GROUP = "TianWei";

    private static final PbTianWeiUtils instance = new PbTianWeiUtils();

    public static PbTianWeiUtils getInstance() {
        return instance;
    }

    private String read(String key) {
        String value = PbGlobalData.getInstance().readFromConfigCenter(CONF_GROUP, key);
        // A missing key comes back as an empty string, never null, so callers can test the value
        // with isEmpty without a null check.
        return value == null ? "" : value;
    }

    public String getTWOCRAppId() {
        return read("TWOCRAppId");
    }

    public String getTWOCRSecret() {
        return read("TWOCRSecret");
    }

    public String getTWOCRServerIp() {
        return read("TWOCRServerIp");
    }

    public String getRaAddress() {
        return read("raAddress");
    }

    public String getAccountHash() {
        return read("accountHash");
    }

    public String getCertReqChallenge() {
        return read("certReqChallenge");
    }
}
