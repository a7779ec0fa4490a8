/*
 * Lets a chart query pop-window visibility and the current night mode.
 */
package com.galrero.pbmobile.customui.render;

public interface IPTouchEvent {
    boolean isPopWindowShown();

    int getNightMode();
}
