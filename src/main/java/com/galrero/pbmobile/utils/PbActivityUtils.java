/*
 * Stateless static helpers for activities and windows. They check whether this app's process is
 * foreground and build a device-description string. They size a window relative to the display and
 * build a file Uri for sharing. They also keep FLAG_SECURE in step with an activity's or
 * fragment's lifecycle. The secure-screen helpers set the flag from lifecycle callbacks rather
 * than once: an activity gets it on resume and loses it on stop, and a fragment sets it when
 * resumed and clears it otherwise.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;

import java.io.File;
import java.util.List;

/**
 * 类说明：存放页面中用到的所有静态方法
 */

@SuppressWarnings("deprecation")
public class PbActivityUtils {

    /**
     * 禁止通过new实例化
     */
    private PbActivityUtils() {
    }

    /**
     * 判断当前app在前台还是后台
     */
    public static boolean isForeground(Context context) {

        // Returns false without any lookup below API 21, with a null context, or before
        // PbActivityStack has a main activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && context != null && PbActivityStack.getInstance().getMainActivity() != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (null == appProcesses) {
                return false;
            }

            // Only a process named exactly as the package counts. IMPORTANCE_FOREGROUND is the
            // only true case, so visible or service importance gives false.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    PbLog.d("process_im", " process importance" + appProcess.importance);
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 获取手机系统信息
     */
    public static String getPhoneInfo() {

        // Builds "Key: value" pairs joined by ", ", starting with "Product: ...".
        String str = "";

        str += "Product: " + android.os.Build.PRODUCT;
        str += ", CPU_ABI: " + Build.CPU_ABI;
        str += ", TAGS: " + android.os.Build.TAGS;
        str += ", VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE;
        str += ", MODEL: " + android.os.Build.MODEL;
        str += ", SDK: " + android.os.Build.VERSION.SDK;
        str += ", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
        str += ", DEVICE: " + android.os.Build.DEVICE;
        str += ", DISPLAY: " + android.os.Build.DISPLAY;
        str += ", BRAND: " + android.os.Build.BRAND;
        str += ", BOARD: " + android.os.Build.BOARD;
        str += ", FINGERPRINT: " + android.os.Build.FINGERPRINT;
        str += ", ID: " + android.os.Build.ID;
        str += ", MANUFACTURER: " + android.os.Build.MANUFACTURER;
        str += ", USER: " + android.os.Build.USER;

        return str;
    }

    /**
     * A negative factor keeps the window's current width or height. For example, a 1080 px wide
     * display with widthFactor 0.8 gives (int) 864.0 = 864. A null window leaves everything
     * unchanged.
     */
    public static void setupWindowSize(Context context, Window window, float widthFactor, float heightFactor){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if(null != window) {

            WindowManager.LayoutParams para = window.getAttributes();

            Point size = new Point();
            display.getSize(size);
            para.width = widthFactor < 0 ? para.width : (int) (size.x * widthFactor);
            para.height = heightFactor < 0 ? para.height : (int) (size.y * heightFactor);

            window.setAttributes(para);
        }
    }

    public static void screenSecureForActivity(PbBaseActivity activity, boolean isFlag) {

        if (!isFlag) {
            // Pending transactions are run first so that a fragment added by a just-committed
            // transaction can be found by tag.
            FragmentManager fm = activity.getFragmentManager();
            fm.executePendingTransactions();
            Fragment old;
            // Removes the "empty" PbLifecycleFragments one at a time, running each removal at once
            // so the next lookup sees the change. The loop ends when the tag finds nothing or a
            // fragment of another type. This also undoes repeated enable calls, each of which
            // added its own fragment.
            while ((old = fm.findFragmentByTag("empty")) instanceof PbLifecycleFragment) {
                fm.beginTransaction().remove(old).commit();
                fm.executePendingTransactions();
            }
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            return;
        }

        // A headless fragment tagged "empty" relays the activity's lifecycle, so the flag is
        // reapplied every time the activity resumes.
        PbLifecycleFragment fragment = new PbLifecycleFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "empty").commit();

        fragment.setActivityLifeChangedListener(new PbInterfaceActivityLifeChanged() {
            @Override
            public void onActivityResume(Activity activity) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            @Override
            public void onActivityStop(Activity activity) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    public static void screenSecureForFragment(PbBaseFragment fragment) {
        // The flag follows the fragment's resume state and is applied to the window of whichever
        // activity hosts the fragment at that moment.
        fragment.setLifeChangedListenner(new PbInterfaceFragmentLifeChanged() {
            @Override
            public void onFragmentResumeChanged(boolean resume) {
                if (resume) {
                    fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });
    }

    public static Uri getUriFromFile(Context context, File file) {
        // Null context or file gives null.
        if(context == null || file == null){
            return null;
        }

        Uri uriC = null;

        // From Android N onward a FileProvider content Uri is used. Earlier versions get a plain
        // file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName = context.getPackageName();

            String authority = packageName;
            if (!TextUtils.isEmpty(packageName)) {
                // The authority is the package name plus ".fileprovider": package "a.b" gives
                // "a.b.fileprovider". An empty package name is used as it is.
                authority = packageName + ".fileprovider";
            }

            try {
                uriC = FileProvider.getUriForFile(context, authority, file);
            } catch (Exception e) {
                // Any failure, for example a file outside the provider's configured paths or an
                // undeclared authority, falls back to a file Uri.
                uriC = Uri.fromFile(file);
            }
        } else {
            uriC = Uri.fromFile(file);
        }

        return uriC;
    }
}
