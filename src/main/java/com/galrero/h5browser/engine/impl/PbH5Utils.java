package com.galrero.h5browser.engine.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Helpers shared by the H5 engine, its bridges and the screens that host them.
 */
public class PbH5Utils {

    /**
     * The platform module registered under a name, or null.
     */
    public static Object queryModule(String name) {
        PbModuleObject moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule(name, 0, moduleObject);
        return moduleObject.mModuleObj;
    }

    /**
     * Text of a module's zero-terminated UTF-8 buffer.
     */
    public static String getValidStr(byte[] data) {
        if (data == null) {
            return "";
        }
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        try {
            return new String(data, 0, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data, 0, len);
        }
    }

    /**
     * Puts a page command "pobo:pageId=801001&code=600000&url=..." into a bundle: pageId as an int
     * (-1 when it is no number), "url" with all that follows it, the rest as strings.
     */
    public static void putIntoBundle(String param, Bundle bundle) {
        if (TextUtils.isEmpty(param) || bundle == null) {
            return;
        }
        if (param.startsWith("pobo:")) {
            param = param.substring(5);
        }
        int index = param.indexOf("url=");
        if (index != -1) {
            bundle.putString("url", param.substring(index + 4));
            param = param.substring(0, index);
        }
        for (String pair : param.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if ("pageId".equals(key)) {
                int pageId;
                try {
                    pageId = Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    pageId = -1;
                }
                bundle.putInt(key, pageId);
            } else {
                bundle.putString(key, value);
            }
        }
    }

    /**
     * Reads the parameters of a navigation address ("...?pageId=300001&code=..." or a pobo: command).
     */
    public static void parseUrl(String url, Bundle bundle) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int q = url.indexOf('?');
        putIntoBundle(q >= 0 && !url.startsWith("pobo:") ? url.substring(q + 1) : url, bundle);
    }

    public static String printBundle(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    /**
     * Hands a page message (key → data) to the host screen's handler as message what.
     */
    public static void sendH5Msg(String key, String data, int what, Handler handler) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, data);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * "tel..." dials the number, "qq..." opens a QQ chat with the account.
     */
    public static void dailQQorPhone(String info, Context context) {
        if (TextUtils.isEmpty(info) || context == null) {
            return;
        }
        Intent intent;
        if (info.startsWith("tel")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.substring(3)));
        } else if (info.startsWith("qq")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + info.substring(2)));
        } else {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the app again from its launcher screen, closing every open screen.
     */
    public static void reboot(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    public static void closeStream(Closeable... streams) {
        if (streams == null) {
            return;
        }
        for (Closeable c : streams) {
            if (c == null) {
                continue;
            }
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeConnection(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }
}
