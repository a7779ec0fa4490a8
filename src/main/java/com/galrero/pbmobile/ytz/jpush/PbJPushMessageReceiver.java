/*
 * Receives JPush SDK callbacks and turns a few of them into app actions. An opened notification
 * whose extras carry a url is launched as a view intent. An arrived notification is turned into a
 * bean and shown as an in-app popup. A non-empty registration id is reported to the system
 * parameter manager. Command results with code 10000 have their token and platform code logged
 * under a readable channel label, while other callbacks only log or defer to the base receiver.
 * The receiver keeps no state of its own, and each callback works only from its arguments.
 */
package com.galrero.pbmobile.ytz.jpush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.galrero.pbmobile.ytz.PbYTZNotificationManager;
import com.galrero.pbmobile.ytz.PbYTZSystemParamManager;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class PbJPushMessageReceiver extends JPushMessageReceiver {
    /**
     * Prefixing the simple class name gives one log tag that groups this receiver's lines with the
     * other push classes that use the same prefix.
     */
    private static final String TAG = "JIGUANG_" + PbJPushMessageReceiver.class.getSimpleName();

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.d(TAG, "[onMessage] " + customMessage);
        handleCustomMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.d(TAG, "[onNotifyMessageOpened] " + message);

        // The extras are a JSON string such as {"url":"x"}; an empty one means there is nothing to
        // open, so no parse is attempted.
        String extras = message.notificationExtras;
        if (TextUtils.isEmpty(extras)) {
            return;
        }
        try {
            // optString returns an empty string for a missing key rather than throwing, so the
            // empty check below also covers extras that have no url.
            String url = new JSONObject(extras).optString("url");
            Log.d(TAG, "onNotifyMessageOpened: url= " + url);
            if (TextUtils.isEmpty(url)) {
                return;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The receiver's context is not an activity, and starting an activity from such a
                // context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            // Malformed extras are only logged, and the tap then does nothing further.
            Log.w(TAG, "[onNotifyMessageOpened]:parse notification error");
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.d(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            return;
        }
        // Only the action extra is inspected; each known value just logs which button was pressed,
        // and no other action is dispatched.
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
            Log.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.d(TAG, "[onNotifyMessageArrived] " + message);
        // A null context ends the callback before any parsing, because the popup cannot be shown
        // without it.
        if (context == null) {
            return;
        }
        try {
            // The extras are parsed here without the emptiness check used in
            // onNotifyMessageOpened; a missing url key becomes an empty string, which is parsed
            // and handed to the notification manager as is.
            Uri uri = Uri.parse(new JSONObject(message.notificationExtras).optString("url"));
            PbNotificationBean nofiBeanFromUrl = PbYTZNotificationManager.getNofiBeanFromUrl(uri);
            // The bean built from the uri is shown as an in-app popup through the same
            // notification manager.
            PbYTZNotificationManager.showPopwindow(context, nofiBeanFromUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.d(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.d(TAG, "[onRegister] 注册返回的 registrationId ：" + registrationId);
        // Only a non-empty id counts as a successful registration; an empty one is logged above
        // and otherwise ignored.
        if (!TextUtils.isEmpty(registrationId)) {
            PbYTZSystemParamManager.getInstance().onRegisterSuc();
        }
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.d(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.d(TAG, "[onCommandResult] " + cmdMessage);
        if (cmdMessage == null) {
            return;
        }
        // Only command 10000 with a non-null extra bundle is handled; every other command result
        // is logged above and dropped.
        if (cmdMessage.cmd == 10000) {
            if (cmdMessage.extra != null) {
                String token = cmdMessage.extra.getString("token");
                int platform = cmdMessage.extra.getInt("platform");
                // Platform codes not listed below, such as 7, keep this fallback label in the log
                // line.
                String pushSDKName = "unkown";
                switch (platform) {
                    case 1:
                        pushSDKName = "小米";
                        break;
                    case 2:
                        pushSDKName = "华为";
                        break;
                    case 3:
                        pushSDKName = "魅族";
                        break;
                    case 4:
                        pushSDKName = "OPPO";
                        break;
                    case 5:
                        pushSDKName = "VIVO";
                        break;
                    case 6:
                        pushSDKName = "ASUS";
                        break;
                    case 8:
                        pushSDKName = "FCM";
                        break;
                    default:
                        break;
                }
                Log.d(TAG, "获取到 " + pushSDKName + " 的token:" + token);
            }
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // Tag, alias and mobile number results are forwarded to the base receiver unchanged.
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.d(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    //自定义消息暂不处理
    private void handleCustomMessage(Context context, CustomMessage message) {
    }
}
