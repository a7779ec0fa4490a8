/*
 * Reads application-wide settings from PbCommConfig.json through a lazily created singleton, and
 * each getter looks up one key with its own default. The web view flags, the visitor load type and
 * the visitor blacklist are read once and cached in fields. The other getters read the
 * configuration on every call. reloadConfig rereads the file but does not reset those cached
 * fields, so values already read stay in effect.
 */
package com.galrero.pbkit.config.system;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

import net.minidev.json.JSONArray;

public class PbCommonConfigJson extends PbConfigBaseJson {
    private static PbCommonConfigJson instance = null;
    /**
     * -1 means "not read yet". Each of the three int caches is read from the configuration only
     * while it is negative.
     */
    private int webviewDebugFlag = -1;
    private int webviewCleanCacheFlag = -1;
    private int regLoadType = -1;
    /**
     * Filled on the first isNeedCheckRegLogin call and kept for the life of the object.
     */
    private ArrayList<String> blackList = null;

    public static PbCommonConfigJson getInstance() {
        if (instance == null) {
            instance = new PbCommonConfigJson(PbGlobalData.getInstance().getContext(), "PbCommConfig.json");
        }
        return instance;
    }

    private PbCommonConfigJson(Context context, String fileName) {
        super(context, fileName);
    }

    public void reloadConfig() {
        super.reloadConfig("PbCommConfig.json");
    }

    public int getStartUpTimeoutSeconds() {
        // Defaults to 40 seconds when hqLoadTime is missing.
        return instance.readSectionInt("hqLoadTime", 40);
    }

    public boolean getPoboWebviewDebugEnable() {
        // A config value of 0 is cached and gives false. A negative value is not cached and is
        // reread on every call. A missing key defaults to 1, so debugging is on unless the file
        // turns it off.
        if (webviewDebugFlag < 0) {
            webviewDebugFlag = instance.readFieldInt("pbwebview", "debug", 1);
            if (webviewDebugFlag > 0) {
                return true;
            } else {
                return false;
            }
        } else if (webviewDebugFlag > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getPoboWebviewCleanCache() {
        // Works like the debug flag: a missing clearCache defaults to 1, and any value above 0
        // returns true.
        if (webviewCleanCacheFlag < 0) {
            webviewCleanCacheFlag = instance.readFieldInt("pbwebview", "clearCache", 1);
            if (webviewCleanCacheFlag > 0) {
                return true;
            } else {
                return false;
            }
        } else if (webviewCleanCacheFlag > 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getRegLoadType() {
        if (regLoadType < 0) {
            // Returned exactly as read, with a default of 1 when the key is missing.
            regLoadType = instance.readFieldInt("visitor", "loadType", 1);
        }
        return regLoadType;
    }

    public boolean isNeedCheckRegLogin(String Account, boolean isFromCache) {
        // These two accounts return false before the blacklist is even loaded.
        if ("900000".equalsIgnoreCase(Account) || "900001".equalsIgnoreCase(Account)) {
            return false;
        }
        if (blackList == null) {
            blackList = new ArrayList<>();
            JSONArray jsonArray = instance.readFieldJSONArray("visitor", "blackList");
            if (jsonArray != null && !jsonArray.isEmpty()) {
                for (int i = 0; i < jsonArray.size(); i ++) {
                    // Each element is cast to String, so a non-string element throws
                    // ClassCastException; empty strings are dropped.
                    String item = (String) jsonArray.get(i);
                    if (!TextUtils.isEmpty(item)) {
                        blackList.add(item);
                    }
                }
            }
        }
        if (Account == null || Account.isEmpty()) {
            return false;
        }
        if (blackList == null) {
            return false;
        }
        int count = blackList.size();
        // The comparison ignores case, so "abc" matches a blacklist entry "ABC".
        for (int i = 0; i < count; i++) {
            if (Account.equalsIgnoreCase(blackList.get(i))) {
                return true;
            }
        }
        return false;
    }

    public int getYuntzMessageExpireDate() {
        return instance.readSectionInt("yuntzMessageExpireDate", 15);
    }

    public boolean isSupportCrashProtect() {
        // Returns true when noSupportCrashProtect is missing or 0; any other value turns
        // protection off.
        return (instance.readSectionInt("noSupportCrashProtect", 0) == 0);
    }

    public String getHengShengZhangTingUrl() {
        return instance.readSectionString("HengShengZhangTingUrl", "");
    }

    public String gethqSupport() {
        return instance.readSectionString("hqSupport", "");
    }

    public String gethqWaiPanSupport() {
        // Unlike the neighbouring string getters, this one defaults to "1" rather than an empty
        // string.
        return instance.readSectionString("hqWaiPanSupport", "1");
    }

    public String gettradeSupport() {
        return instance.readSectionString("tradeSupport", "");
    }

    public String getKingstarZTServiceUrl() {
        return instance.readSectionString("JSDZhangTingServiceUrl", "");
    }

    public String getKingstarZTDoubleVideoUrl() {
        return instance.readSectionString("JSDZhangTingQueueServerUrl", "");
    }

    public String getKingstarZTWebUrl() {
        return instance.readSectionString("JSDZhangTingWebViewUrl", "");
    }
}
