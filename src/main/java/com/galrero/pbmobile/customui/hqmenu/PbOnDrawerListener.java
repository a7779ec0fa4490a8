package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.view.View;

/**
 * A detail page that puts its own menu into the activity's side drawer.
 */
public interface PbOnDrawerListener {
    View getDrawerMenuView(Activity activity);

    default void onDrawerOpened() {
    }

    default void onDrawerClosed() {
    }
}
