/*
 * Runtime permission helper. checkPermission calls success immediately below API 23 or when every
 * requested permission is already granted; otherwise it asks the system only for the missing ones
 * and does not invoke the callback. In that case the outcome reaches the activity's
 * onRequestPermissionsResult under requestCode, where verifyPermissions can confirm that every
 * entry was granted.
 */
package com.welbevo.app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PerUtil {

    //回调接口
    public interface permissionInterface{
        /**
         * Invoked only when nothing needed requesting; after a system prompt, the activity must
         * handle the outcome itself.
         */
        void success();
    }
    public static void checkPermission(Activity context, String [] permissions,
                                       int requestCode,final permissionInterface callback) {
        if(Build.VERSION.SDK_INT<23)
        {
            callback.success();
            return;
        }
        List<String> needPermissions = findDeniedPermissions(context, permissions);
        if (needPermissions != null && needPermissions.size()>0) {
            requestContactsPermissions(context, needPermissions.toArray(new String[needPermissions.size()]),
                    requestCode);
        }else {
            callback.success();
        }
    }

    private static void requestContactsPermissions(Activity context,
                                                   String [] neededPermissions,int requestCode) {

        ActivityCompat.requestPermissions(context, neededPermissions,
                requestCode);
    }


    /**
     * An empty array returns false; otherwise any single denial fails the whole set, so {GRANTED,
     * DENIED} gives false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static List<String> findDeniedPermissions(Activity context,
                                                      String ... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        // Keeps the caller's order, so the system prompt asks in that same order.
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(context, per)
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(per);
            }
        }
        return deniedPermissions;
    }

}
