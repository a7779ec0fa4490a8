/*
 * Application subclass that publishes itself in a static field, tracks activities through weak
 * references so they can all be finished at once, and ties push setup to the home activity.
 * onCreate must run before any BaseActivity is created, since BaseActivity registers through the
 * static app field. When a PbFirstMainActivity is created, queued offline push messages are handed
 * to the navigator, then the push service starts and isApplicationLoaded turns true; destroying
 * that activity stops the service.
 */
package com.welbevo.app;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.galrero.pbmobile.PbApplication;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.welbevo.app.activity.LoginActivity;
import com.welbevo.app.jpush.JPushOfflineMessageQueue;
import com.welbevo.app.jpush.JPushServiceManagement;
import com.welbevo.app.util.PbNavigatorUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SywgqhMobileApplication extends PbApplication {
    public static SywgqhMobileApplication app;

    private boolean isApplicationLoaded = false;

    /**
     * Weak references let finished activities be garbage collected while still listed; in the code
     * here only killActivity removes entries, so the list grows with each created activity until
     * then.
     */
    public ArrayList<WeakReference<Activity>> weakReferences=new ArrayList<>();

    //添加activity引用
    public  void addActivity(Activity activity){
        WeakReference<Activity> activityWeakReference=new WeakReference<Activity>(activity);
        weakReferences.add(activityWeakReference);
    }

    //杀死所有添加的activity
    public void killActivity(){
        for(int i=0;i<weakReferences.size();i++){
            // A reference already cleared by the garbage collector gives null and is skipped.
            Activity activity=weakReferences.get(i).get();
            if(activity!=null){
                activity.finish();
            }
        }
        weakReferences.clear();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        registerActivityLifecycle();

        //注册标识为999001的ui，用来显示登录界面
        PbUIManager.getInstance().regUIListener(999001, LoginActivity.class,new PbUIListener(){});
    }

    /**
     * 注册activity生命周期申明回调，收到第一个首页页面后做极光推送的初始化以及离线消息队列处理
     */
    private void registerActivityLifecycle() {
        // The lifecycle callback API exists from API level 14; below that no callbacks are
        // registered, so push is never initialised here and isApplicationLoaded stays false.
        if(Build.VERSION.SDK_INT >= 14) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if(activity instanceof PbFirstMainActivity) {
                        JPushOfflineMessageQueue messageQueue = JPushOfflineMessageQueue.getInstance();
                        // Each queued message is passed to jumpTo for as long as the queue reports
                        // items, and all of this happens before initService runs.
                        while(!messageQueue.isEmpty()){
                            PbNavigatorUtil.jumpTo(activity, messageQueue.get());
                        }
                        JPushServiceManagement.initService(activity.getApplicationContext());
                        isApplicationLoaded = true;
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if(activity instanceof PbFirstMainActivity) {
                        JPushServiceManagement.stopService(activity.getApplicationContext());
                    }
                }
            });
        }
    }

    public boolean isApplicationLoaded() {
        return isApplicationLoaded;
    }
}
