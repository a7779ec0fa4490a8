/*
 * A lazily created singleton adds to a popup's content view a listener that, on each attachment,
 * sets FLAG_SECURE in the root window's layout params and pushes them to the window manager, so
 * the flag is applied again every time the popup reappears.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Keeps pop-up windows that show secrets (password keyboards) out of screenshots and screen
 * recordings by marking their window secure each time they are shown.
 */
public class PbPopNoRecordUtil {
    private static PbPopNoRecordUtil instance;

    public static synchronized PbPopNoRecordUtil instance() {
        if (instance == null) {
            instance = new PbPopNoRecordUtil();
        }
        return instance;
    }

    /**
     * Only attachments after this call reach the listener, so it is called before the popup is
     * shown; calling it twice on one popup adds a second listener.
     */
    public void noScreenRecord(PopupWindow popupWindow) {
        if (popupWindow == null || popupWindow.getContentView() == null) {
            return;
        }
        popupWindow.getContentView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                View root = v.getRootView();
                ViewGroup.LayoutParams params = root.getLayoutParams();
                // Only window-level params carry window flags; any other kind of params is left
                // untouched.
                if (params instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) params;
                    lp.flags |= WindowManager.LayoutParams.FLAG_SECURE;
                    WindowManager wm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        // updateViewLayout throws when the root is not attached to this window
                        // manager; the error is only printed and the popup stays as it is.
                        try {
                            wm.updateViewLayout(root, lp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
