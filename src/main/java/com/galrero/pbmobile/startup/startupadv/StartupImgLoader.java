package com.galrero.pbmobile.startup.startupadv;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts the start-up picture into the splash image view: the start-up drawable of the build when it
 * has one, else the application's icon.
 */
public class StartupImgLoader {
    private static final String STARTUP_IMG = "pb_startup_img";
    private static final String MODULAR_STARTUP_IMG = "pb_modular_startup_img";

    public StartupImgLoader(Activity activity, ImageView imageView, boolean isModular) {
        if (activity == null || imageView == null) {
            return;
        }
        String name = isModular ? MODULAR_STARTUP_IMG : STARTUP_IMG;
        int resId = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        if (resId != 0) {
            imageView.setImageResource(resId);
            return;
        }
        Drawable icon = activity.getApplicationInfo().loadIcon(activity.getPackageManager());
        if (icon != null) {
            imageView.setImageDrawable(icon);
        }
    }
}
