package com.galrero.pbmobile.trade;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * Default lots of a futures or futures-option order: the count set for the contract's breed in
 * the default-lots settings, else the amount of the last order sent, else the trade settings'
 * default.
 */
public class PbTradeOrderDefaultCountUtil {
    private static final String KEY_LAST_AMOUNT = "DefaultQuickTradeAmount";

    public static int getQihuoDefaultOrderCount(String contractCode, boolean isQiQuan) {
        String breed = getBreedCode(contractCode);
        if (!breed.isEmpty()) {
            int breedCount = PbPreferenceEngine.getInstance().getInt("MyTradeAccountSettingConfig", breed, 0);
            if (breedCount > 0) {
                return breedCount;
            }
        }
        int last = PbPreferenceEngine.getInstance().getInt("MySettingConfig", KEY_LAST_AMOUNT, 0);
        if (last > 0) {
            return last;
        }
        int count = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                isQiQuan ? "DefaultOrderCount_QQ" : "DefaultOrderCount_QH", 1);
        return count > 0 ? count : 1;
    }

    /**
     * Remembers the amount of an order just sent.
     */
    public static void saveDefaultQuickTradeAmount(int amount) {
        if (amount > 0) {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", KEY_LAST_AMOUNT, amount);
        }
    }

    private static String getBreedCode(String contractCode) {
        if (contractCode == null) {
            return "";
        }
        int end = 0;
        while (end < contractCode.length() && Character.isLetter(contractCode.charAt(end))) {
            end++;
        }
        return contractCode.substring(0, end);
    }
}
