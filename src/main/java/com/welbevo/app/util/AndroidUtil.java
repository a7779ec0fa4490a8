/*
 * Static helpers with no shared state: input checks built on regular expressions, screen and
 * status-bar sizes from resources, package version and manifest meta-data with empty-string
 * fallbacks, the current process name, and the map of client fields for requests.
 */
package com.welbevo.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Device, screen and input helpers of the white-label screens.
 */
public class AndroidUtil {
    /**
     * Example: 13812345678 matches; 12812345678 fails on the second digit, and a 12-digit number
     * fails the end anchor.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern FOUR_DIGITS = Pattern.compile("^\\d{4}$");

    public static void sendToast(Context context, String msg) {
        // A null context or empty message shows nothing rather than an empty toast.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A mainland mobile number: 11 digits starting 13–19.
     */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    /**
     * A picture code: exactly four digits.
     */
    public static boolean is4Number(String s) {
        return s != null && FOUR_DIGITS.matcher(s).matches();
    }

    /**
     * Digits only.
     */
    public static boolean isNumeric(String s) {
        // Java's \d accepts only ASCII 0-9, so full-width digits fail; String.matches compiles the
        // pattern on each call.
        return !TextUtils.isEmpty(s) && s.matches("\\d+");
    }

    /**
     * Letters only.
     */
    public static boolean isChar(String s) {
        return !TextUtils.isEmpty(s) && s.matches("[a-zA-Z]+");
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 is 27.5, giving
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusHegiht(Context context) {
        // Looks the framework dimension up by name; when it is absent, 0 is returned instead of an
        // exception.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string marks an unknown version, so getHeader2 then sends an empty
            // appVersion.
            return "";
        }
    }

    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // Any meta-data type is turned into text: an integer 5 becomes "5", and a missing key
            // or bundle gives an empty string.
            Object value = meta == null ? null : meta.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Name of the process this context runs in (the package name for the main process).
     */
    public static String getAppProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the list is null or has no entry for this pid, the package name is returned.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * The client fields every white-label request carries.
     */
    public static HashMap<String, Object> getHeader2(Context context) {
        // A new map on each call, so a caller can add its own fields without affecting others.
        HashMap<String, Object> map = new HashMap<>();
        map.put("clientType", "android");
        map.put("appVersion", getVersionName(context));
        // ANDROID_ID may come back null, which is sent as an empty string.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        map.put("deviceId", deviceId == null ? "" : deviceId);
        return map;
    }
}
