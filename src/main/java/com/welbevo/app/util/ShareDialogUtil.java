/*
 * Shows the WeChat share dialog and wires its two options to ShareUtil: the first shares
 * dataBeans[0] with scene 0, the second dataBeans[1] with scene 1. The array needs at least two
 * entries, or the second option throws when tapped.
 */
package com.welbevo.app.util;

import android.app.Activity;

import com.welbevo.app.bean.WxDataBean;
import com.welbevo.app.component.dialog.WXShareDialog;

public class ShareDialogUtil {


    public static void show(Activity activity,WxDataBean[] dataBeans) {

        WXShareDialog  mShareDialog = new WXShareDialog(activity, new WXShareDialog.ClickListenerInterface() {
            @Override
            public void doShareWX() {
                // The scene is written onto the caller's bean itself before sharing, so the
                // objects in the passed array are changed.
                dataBeans[0].wxSceneSession=0;
                ShareUtil.getInstance().doShare(dataBeans[0]);
            }

            @Override
            public void doShareWXF() {
                dataBeans[1].wxSceneSession=1;
                ShareUtil.getInstance().doShare(dataBeans[1]);
            }
        });
        mShareDialog.show();
    }
}
