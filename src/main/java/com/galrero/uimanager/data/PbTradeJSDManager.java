package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The trade statements (settlement sheets) an account must confirm after login.
 */
public class PbTradeJSDManager {
    private static final String PREF_FILE = "com.galrero.preference.uimanager";
    private static final String PREF_CONFIRM_DATE = "PbKey_JSD_Confirm_Date_";

    private static PbTradeJSDManager instance;

    public static synchronized PbTradeJSDManager getInstance() {
        if (instance == null) {
            instance = new PbTradeJSDManager();
        }
        return instance;
    }

    /**
     * Records that the current account confirmed its statement today (the 6071 reply).
     */
    public void saveLoginTradeDate() {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, PREF_CONFIRM_DATE + user.getAccountKey(), today);
    }
}
