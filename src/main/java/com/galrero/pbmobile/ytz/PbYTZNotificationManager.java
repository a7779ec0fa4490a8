/*
 * Turns push-notification links into notification beans and launch intents, and handles notices
 * that arrive while the app is open. getNofiBeanFromUrl parses a Uri's query into a
 * PbNotificationBean, and getIntent(Context, Uri) passes that bean on to the full getIntent, which
 * builds a PbFirstMainActivity intent whose extras depend on the message type. isForeground gates
 * showPopwindow and both cancel methods, so pop-ups and cancellations happen only while the app is
 * in front and not on the startup screen.
 */
package com.galrero.pbmobile.ytz;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PbYTZNotificationManager {
    /**
     * Every intent from getIntent carries FROM_YUN_NOTICE_KEY set to FROM_YUN_NOTICE_VALUE;
     * FROM_YUN_NOTICE_URL is the extra key for a URL taken from the message.
     */
    public static final String FROM_YUN_NOTICE_KEY = "fromYunNotice";
    public static final String FROM_YUN_NOTICE_VALUE = "YUN_NOTICE";
    public static final String FROM_YUN_NOTICE_URL = "fromYunNoticeUrl";
    private static final String logTag ="接收通知";

    /**
     * 从URL Uri解析出通知实体Bean
     */
    public static PbNotificationBean getNofiBeanFromUrl(Uri uri){
        if(uri == null){
            return null;
        }
        Log.d("通知消息getNofiBeanFromUrl","URL = "+uri.toString());
        String k = uri.getQueryParameter("k");
        String p = uri.getQueryParameter("p");
        String l = uri.getQueryParameter("l");
        String url = uri.getQueryParameter("url");
        String title = uri.getQueryParameter("title");
        String content = uri.getQueryParameter("content");
        Log.d("通知消息getNofiBeanFromUrl","\nk = "+k+"\n l = "+l+"\n p = "+p+"\n url = "+url+"\n title="+title+"\n content="+content);
        // Only "k" is required: it is split on commas, the first item becomes msgId and the second
        // the type, and fewer than two items gives null. Example: k=abc,4&l=1 gives msgId "abc",
        // type 4, level 1.
        if(k == null){
            return null;
        }
        String[] kStrings = k.split(",");
        if(kStrings.length < 2){
            return null;
        }

        String msgId = kStrings[0];
        int msgTypeInt = PbSTD.StringToInt(kStrings[1]);
        int levelInt = PbSTD.StringToInt(l);
        return new PbNotificationBean(msgId, p, msgTypeInt, title, content, levelInt, url);
    }

    /**
     * True only when the app is in the foreground and the current activity is not
     * PbStartupActivity.
     */
    public static boolean isForeground(Context context) {
        //判断是否为开机启动页，隐藏私密消息弹框
        return PbActivityUtils.isForeground(context)
                && !(PbActivityStack.getInstance().currentActivity() instanceof PbStartupActivity);
    }

    /**
     * show popWindow for msg
     * @return return true if is in foreground
     */
    public static boolean showPopwindow(Context context,PbNotificationBean bean){

        // Returning false leaves the message unshown here; when true, the bean goes to
        // PbYTZUtils.whenMsgArrive.
        if(context == null || bean == null || !isForeground(context)){
            return false;
        }
        PbYTZUtils.whenMsgArrive(context,bean);
        return true;
    }
    public static Intent getIntent(Context context,Uri uri){
        // A Uri that fails parsing yields a null bean, so this also returns null.
        return getIntent(context,getNofiBeanFromUrl(uri));
    }
    public static Intent getIntent(Context context,PbNotificationBean bean) {
        if(context == null || bean == null){
            return null;
        }
        // The bean's platform field is passed as the level argument.
        return getIntent(context,String.valueOf(bean.msgId),String.valueOf(bean.msgTypeInt),bean,bean.platform,bean.url);
    }
    /**
     * 点击通知栏
     */
    public static Intent getIntent(Context context,String msgId,String msgType,PbNotificationBean msgData,int level,String urlPart) {
        Intent intent = new Intent(context, PbFirstMainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("yunMsgType",msgType);
        bundle.putString(PbYTZNotificationManager.FROM_YUN_NOTICE_KEY, PbYTZNotificationManager.FROM_YUN_NOTICE_VALUE);
        // For types 4 and 6, level 1 picks the mobileList page, level 2 the pcList page, and any
        // other level adds no yunTradeType; types 4, 5 and 6 all attach a trade record built from
        // the bean.
        if (msgType.equalsIgnoreCase(String.valueOf(4)))//历史无条件交易
        {
            if (level == 1) {
                bundle.putString("yunTradeType", "web0/modules/condition/index.html#/mobileList/1");
            } else if (level == 2) {
                bundle.putString("yunTradeType", "web0/modules/condition/index.html#/pcList/2");
            }
            bundle.putSerializable("yunTradeBean", PbYTZUtils.generateStockRecordObject(msgData));
        } else if (msgType.equalsIgnoreCase(String.valueOf(6)))//历史止盈止损交易
        {
            if (level == 1) {
                bundle.putString("yunTradeType", "web0/modules/stopProfit/index.html#/mobileList/1");
            } else if (level == 2) {
                bundle.putString("yunTradeType", "web0/modules/stopProfit/index.html#/pcList/2");
            }
            bundle.putSerializable("yunTradeBean", PbYTZUtils.generateStockRecordObject(msgData));
        } else if (msgType.equalsIgnoreCase(String.valueOf(5)))//历史交易
        {
            bundle.putSerializable("yunTradeBean", PbYTZUtils.generateStockRecordObject(msgData));
        } else if (msgType.equalsIgnoreCase(String.valueOf(8)))//客服推送
        {
            // Types 8 and 10 add the URL only when it is non-empty; unmatched types get just
            // yunMsgType and the source flag.
            if (!TextUtils.isEmpty(urlPart)) {
                bundle.putString(PbYTZNotificationManager.FROM_YUN_NOTICE_URL, urlPart);
                Log.d("onTextMessage", " kf: " + urlPart);
            }
        } else if (msgType.equalsIgnoreCase(String.valueOf(10))){
            if (!TextUtils.isEmpty(urlPart)) {
                bundle.putString(PbYTZNotificationManager.FROM_YUN_NOTICE_URL, urlPart);
                Log.d("onTextMessage", " common url: " + urlPart);
            }
        } else if (msgType.equalsIgnoreCase(String.valueOf(3)) ||
                msgType.equalsIgnoreCase(String.valueOf(1)) ||
                msgType.equalsIgnoreCase(String.valueOf(2))) {
            // Types 1, 2 and 3 prefer the message's own URL, otherwise falling back to a detail
            // page stored under "url" rather than FROM_YUN_NOTICE_URL.
            if (!TextUtils.isEmpty(urlPart)) {
                bundle.putString(PbYTZNotificationManager.FROM_YUN_NOTICE_URL, urlPart);
                Log.d("onTextMessage", " product info: " + urlPart);
            } else {
                String url = "web1/modules/message/view/detail.html?";
                String sParam = msgType;
                String paramId = !TextUtils.isEmpty(msgId) ? msgId : "";
                // For example, msgId "123" and type "3" give
                // "web1/modules/message/view/detail.html?123&3"; an empty msgId leaves just the
                // base ending in "?".
                url = url.concat(!TextUtils.isEmpty(paramId) ? paramId.concat("&").concat(TextUtils.isEmpty(sParam) ? "" : sParam) : "");
                bundle.putString("url", url);
                Log.d("onTextMessage", " notice: " + url);
            }
        }
        intent.putExtras(bundle);
        return intent;
    }

    public static void cancelForegroundNotifi(Context context,int notifyId) {
        // Cancels only in the foreground, and an id of 0 is skipped.
        if(isForeground(context)){
            Log.d(logTag,"cancelForegroundNotifi: " + notifyId);
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifyId != 0) {
                notificationManager.cancel(notifyId); // 按ID取消推送
            }
        }
    }

    public static void cancelForegroundNotifiForXM(Context context,int notifyId) {
        if(isForeground(context)){
            Log.d(logTag,"cancelForegroundNotifi: " + notifyId);
            // Unlike cancelForegroundNotifi, the id goes to MiPushClient.clearNotification without
            // a check for 0.
            MiPushClient.clearNotification(context,notifyId);
        }
    }
}
