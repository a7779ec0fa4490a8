/*
 * Shows short toasts through one shared Toast built on the application context, reusing it so a
 * new message replaces the current text instead of stacking another toast.
 */
package com.galrero.pbmobile.customui;

import android.app.Application;
import android.widget.Toast;

import com.galrero.pbmobile.PbMobileApplication;

public class ToastUtils {


    private static Toast toast;
    private static String lastMessage;

    private static long currentTime;
    private static long lastShowTime;

    public static void showToast(String message){
        Application application = PbMobileApplication.getInstance();
        if (toast == null){
            toast = Toast.makeText(application,message, Toast.LENGTH_SHORT);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        }else{
            currentTime = System.currentTimeMillis();
            // A repeated message is shown again only when the clock has moved past the stored
            // lastShowTime; message must not be null once the toast exists.
            if (message.equals(lastMessage)){
                if (currentTime - lastShowTime > 0){
                    toast.show();
                }
            } else {
                lastMessage = message;
                toast.setText(message);
                toast.show();
            }
        }
        lastShowTime = currentTime;
    }

    public static void showDebugToast(String msg)
    {
    }
}
