/*
 * Lazily creates one reader of PbPublicConfig.json through the global app context and answers
 * whether a contract code is an arbitrage contract by prefix. reloadConfig re-reads the same file
 * through the base class.
 */
package com.galrero.pbkit.config.system;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;

/**
 * Singleton over PbPublicConfig.json. "arbitragePrefix" lists the code prefixes of arbitrage
 * (spread) contracts, such as "SP ".
 */
public class PbPublicConfigJson extends PbConfigBaseJson {
    private static final String FILE_NAME = "PbPublicConfig.json";
    private static PbPublicConfigJson instance = null;

    public static PbPublicConfigJson getInstance() {
        if (instance == null) {
            instance = new PbPublicConfigJson(PbGlobalData.getInstance().getContext(), FILE_NAME);
        }
        return instance;
    }

    private PbPublicConfigJson(Context context, String fileName) {
        super(context, fileName);
    }

    public void reloadConfig() {
        super.reloadConfig(FILE_NAME);
    }

    /**
     * The prefix array is read again on each call, so a reload takes effect at once. A null or
     * empty contract, a missing section, and null or empty prefixes all lead to false. An empty
     * prefix would match every code. With ["SP "], "SP X" gives true and "X" gives false.
     */
    public boolean isArbitrageContract(String contract) {
        if (TextUtils.isEmpty(contract)) {
            return false;
        }
        JSONArray prefixes = readSectionJSONArray("arbitragePrefix");
        if (prefixes == null) {
            return false;
        }
        for (Object prefix : prefixes) {
            if (prefix != null && !prefix.toString().isEmpty() && contract.startsWith(prefix.toString())) {
                return true;
            }
        }
        return false;
    }
}
