/*
 * Sends page-view and event statistics to Baidu Mobile Stats or Umeng, or for page starts to
 * PbSensorDataMonitor, choosing by the statistics type from PbGlobalData. The type is cached in a
 * static field once a non-empty value has been read, and an empty type is treated as Baidu. Each
 * SDK call runs inside catch Throwable, so an app without that SDK only logs. Page start and end
 * calls must come in pairs with the same pageName for the SDKs to measure the visit.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.umeng.analytics.MobclickAgent;

public class PbBaiduMonitor {

    /**
     * Reloaded from PbGlobalData on each call while empty, then kept for the life of the process.
     */
    private static String statisticsType;
    private static final String LOG_TAG = "PbBaiduMonitor";

    public static final String BAIDU = "baidu";
    public static final String UMENG = "umeng";
    public static final String TINGYUN = "tingyun";

    /**
     * 私有构造方法：私有化空构造
     */
    private PbBaiduMonitor() {

    }

    /**
     * 切换监控页面
     */
    public static void switchMonitorPage(boolean isStartPage, Context context, String pageName) {

        //如果没有页面名称，则不处理
        if (TextUtils.isEmpty(pageName)) {
            return;
        }

        if(TextUtils.isEmpty(statisticsType)){
            statisticsType = PbGlobalData.getInstance().getStatisticsType();
        }

        //如果没有统计类型信息，则默认用百度统计
        if(TextUtils.isEmpty(statisticsType)) {
            PbBaiduMonitor.baiduMonitorPage(isStartPage, context, pageName);
            //如果统计类型是百度统计，则用百度统计,其他统计类型同样逻辑
        } else if(statisticsType.equals(BAIDU)){
            PbBaiduMonitor.baiduMonitorPage(isStartPage, context, pageName);
        }else if(statisticsType.equals(UMENG)){
            PbBaiduMonitor.umengMonitorPage(isStartPage, context, pageName);
        }else if(statisticsType.equals(TINGYUN) && isStartPage){
            PbSensorDataMonitor.trackAppScreen(pageName,context.getClass().getName());
        }
    }

    /**
     * 切换监控页面（友盟统计）
     */
    private static void umengMonitorPage(boolean isStartPage, Context context, String pageName) {
        try {
            //如果没有AppKey 或者 页面名称。则不处理
            if ((PbGlobalData.getInstance().getUMengAppKey() == null || PbGlobalData.getInstance().getUMengAppKey().length() <= 0) || TextUtils.isEmpty(pageName)) {
                return;
            }

            PbLog.d(LOG_TAG, "友盟统计 switchMonitorPage: pageName " + pageName + (isStartPage ? " start " : " end  "));
            // A start calls onPageStart then onResume, and an end calls onPageEnd then onPause, so
            // the Umeng session follows the page.
            if (isStartPage) {
                //开始 页面名称
                MobclickAgent.onPageStart(pageName);
                //开始 页面展示
                MobclickAgent.onResume(context);
            } else {
                //结束 页面名称，注意：pageName必须跟页面显示时调用的统计方法名称相同
                MobclickAgent.onPageEnd(pageName);
                //结束 页面展示
                MobclickAgent.onPause(context);
            }
        } catch (Throwable e) {
            // Catching Throwable also covers NoClassDefFoundError when the Umeng SDK is absent.
            PbLog.d(LOG_TAG, "baiduMonitorPage:  未集成友盟统计");
            e.printStackTrace();
        }
    }

    /**
     * 切换监控页面（百度统计）
     */
    private static void baiduMonitorPage(boolean isStartPage, Context context, String pageName) {
        try {
            //如果没有AppKey 或者 页面名称。则不处理
            if ((PbGlobalData.getInstance().getBaiduSdkAppKey() == null || PbGlobalData.getInstance().getBaiduSdkAppKey().length() <= 0) || TextUtils.isEmpty(pageName)) {
                return;
            }

            PbLog.d(LOG_TAG, "百度统计 switchMonitorPage: pageName " + pageName + (isStartPage ? " start " : " end "));
            if (isStartPage) {
                // 页面名称
                StatService.onPageStart(context, pageName);
            } else {
                // 页面名称
                StatService.onPageEnd(context, pageName);
            }
        } catch (Throwable e) {
            PbLog.d(LOG_TAG, "baiduMonitorPage:  未集成百度统计");
            e.printStackTrace();
        }
    }

    /**
     * 统计事件计数
     * @param activity：调用的Activity,也可以是Fragment中使用：fragment.getActivity()
     * @param eventID:事件ID的字符串资源
     * @param label：事件标签的字符串资源
     */
    public static void onEvent(Activity activity, int eventID, int label){
        // Resolves both string resources to text and reuses the text overload.
        String eventIdText = activity.getString(eventID);
        String labelText = activity.getString(label);
        PbBaiduMonitor.onEvent(activity,eventIdText,labelText);
    }

    public static void onEvent(Activity activity, String eventId, String labelText){
        if(TextUtils.isEmpty(statisticsType)){
            statisticsType = PbGlobalData.getInstance().getStatisticsType();
        }
        try {
            // An empty type sends the event to Baidu only when a Baidu key is set. Tingyun or
            // unknown types record no events.
            if(TextUtils.isEmpty(statisticsType) && !TextUtils.isEmpty(PbGlobalData.getInstance().getBaiduSdkAppKey())){
                StatService.onEvent(activity, eventId, labelText);
            }else if(statisticsType.equals(BAIDU) && !TextUtils.isEmpty(PbGlobalData.getInstance().getBaiduSdkAppKey())){
                StatService.onEvent(activity, eventId, labelText);
            }else if(statisticsType.equals(UMENG) &&  !TextUtils.isEmpty(PbGlobalData.getInstance().getUMengAppKey())){
                MobclickAgent.onEvent(activity, eventId, labelText);
                PbLog.d(LOG_TAG, "友盟统计 onEvent: eventId=" + eventId +",label="+labelText);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
