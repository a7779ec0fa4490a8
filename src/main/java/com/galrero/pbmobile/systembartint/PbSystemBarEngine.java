package com.galrero.pbmobile.systembartint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Colours the status bar of one activity: a plain tint, or a translucent bar drawn over by a view
 * of the page that takes the bar's height and colour.
 */
public class PbSystemBarEngine {
    private final Activity activity;

    public PbSystemBarEngine(Activity activity) {
        this.activity = activity;
    }

    /**
     * A context that is no activity has no window: its bars are left as they are.
     */
    public PbSystemBarEngine(Context context) {
        this(context instanceof Activity ? (Activity) context : null);
    }

    public void setStatusBarTintColor(int color) {
        Window window = activity == null ? null : activity.getWindow();
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public void setDefaultStatusBarTint() {
        setStatusBarTintColor(PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
    }

    public void setTransparentBarTint() {
        setStatusBarTintColor(Color.TRANSPARENT);
    }

    /**
     * Quote detail pages use the theme's bar colour whatever the contract.
     */
    public void setDetailStatusBarTint(PbStockRecord record, int type) {
        setDefaultStatusBarTint();
    }

    public void setStatusBarTranslucentOrNot(boolean translucent, View statusView, boolean fill) {
        setStatusBarTranslucentOrNot(translucent, statusView, fill, PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
    }

    /**
     * With translucent set, the page is laid out under the status bar and statusView (when given)
     * takes the bar's height, filled with color when fill is set.
     */
    public void setStatusBarTranslucentOrNot(boolean translucent, View statusView, boolean fill, int color) {
        Window window = activity == null ? null : activity.getWindow();
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!translucent) {
            setStatusBarTintColor(color);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
            if (statusView != null) {
                statusView.setVisibility(View.GONE);
            }
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (statusView != null) {
            ViewGroup.LayoutParams params = statusView.getLayoutParams();
            int height = new PbSystemBarTintManager.SystemBarConfig(activity, true, false).getStatusBarHeight();
            if (params != null) {
                params.height = height;
                statusView.setLayoutParams(params);
            }
            statusView.setVisibility(View.VISIBLE);
            statusView.setBackgroundColor(fill ? color : Color.TRANSPARENT);
        }
    }

    /**
     * dark true asks for dark status bar icons (for a light bar).
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
