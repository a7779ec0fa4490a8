/*
 * Reuses the parent's start-up flow for must-read notices: loadMsgIds gathers received ids of
 * types 11 and 12, the parent fetches each notice's content, and showMessages opens the dialogs on
 * the main thread. Type 11 notices share one text dialog and every other type goes to one list
 * dialog. Both dialogs are non-cancelable, so only the callbacks that confirm them close them.
 * Confirming dismisses the dialog and reports each notice in it as read.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.ArrayList;
import java.util.List;

/**
 * On app start, fetches the must-read notices (message types 11 and 12) and shows them in the
 * must-read dialog, which only the user's confirmation closes. Confirmed notices are reported as
 * read to the notice module.
 */
public class PbYTZQueryMsgForceOnAppLaunchManager extends PbYTZQueryMsgOnAppLaunchManager {

    private static final int MSG_TYPE_MUST_READ_TEXT = 11;
    private static final int MSG_TYPE_MUST_READ_LIST = 12;

    /**
     * This singleton is separate from the parent's, so it has its own queried flag and pending
     * request numbers.
     */
    private static PbYTZQueryMsgForceOnAppLaunchManager instance;

    public static synchronized PbYTZQueryMsgForceOnAppLaunchManager getInstance() {
        if (instance == null) {
            instance = new PbYTZQueryMsgForceOnAppLaunchManager();
        }
        return instance;
    }

    @Override
    protected List<String> loadMsgIds(PbYunTZRequestService service) {
        List<String> ids = new ArrayList<>();
        for (int type : new int[]{MSG_TYPE_MUST_READ_TEXT, MSG_TYPE_MUST_READ_LIST}) {
            // The module fills the buffer with a zero-terminated JSON array and returns a length.
            // When that length is 3000 or more, the call is repeated with len + 1 bytes; for
            // example, a 4200-byte reply is read again into a 4201-byte buffer.
            byte[] value = new byte[3000];
            int len = service.GetReceivedMsgIdsByType(value, value.length, type, "");
            if (len >= value.length) {
                value = new byte[len + 1];
                service.GetReceivedMsgIdsByType(value, value.length, type, "");
            }
            // Ids may be numbers or strings in the array; String.valueOf turns either into the
            // text passed to GetMsgInfoById.
            for (Object id : toArray(readText(value))) {
                ids.add(String.valueOf(id));
            }
        }
        return ids;
    }

    @Override
    protected void showMessages(Activity activity, ArrayList<PbNotificationBean> beans) {
        // This is posted to the main looper so the dialogs are built on the UI thread, whatever
        // thread delivered the last reply.
        new Handler(Looper.getMainLooper()).post(() -> showMustRead(activity, beans));
    }

    private void showMustRead(Activity activity, ArrayList<PbNotificationBean> beans) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ArrayList<PbNotificationBean> textMsgs = new ArrayList<>();
        ArrayList<PbNotificationBean> listMsgs = new ArrayList<>();
        // Anything other than type 11 is treated as list content.
        for (PbNotificationBean bean : beans) {
            if (bean.msgTypeInt == MSG_TYPE_MUST_READ_TEXT) {
                textMsgs.add(bean);
            } else {
                listMsgs.add(bean);
            }
        }
        if (!listMsgs.isEmpty()) {
            Dialog dialog = newDialog(activity);
            PbMustReadMsgDialogViewHolder holder = new PbMustReadMsgDialogViewHolder(activity, listMsgs,
                    v -> confirm(dialog, listMsgs), height -> fitWindow(dialog, height));
            show(dialog, holder.mRootView, holder.getTotalHeight());
        }
        if (!textMsgs.isEmpty()) {
            Dialog dialog = newDialog(activity);
            // The text dialog's second button confirms every type-11 notice but opens only the url
            // of the last one, and only if that url is not empty.
            PbNotificationBean last = textMsgs.get(textMsgs.size() - 1);
            PbMustReadMsgTextDialogViewHolder holder = new PbMustReadMsgTextDialogViewHolder(activity, textMsgs,
                    v -> confirm(dialog, textMsgs),
                    v -> {
                        confirm(dialog, textMsgs);
                        if (!TextUtils.isEmpty(last.url)) {
                            PbHybridBaseActivity.processUrl(activity, last.url);
                        }
                    },
                    height -> fitWindow(dialog, height));
            show(dialog, holder.mRootView, holder.getTotalHeight(holder.outTopHeight, holder.outLeftDistance));
        }
    }

    private static Dialog newDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static void show(Dialog dialog, View root, int height) {
        dialog.setContentView(root);
        fitWindow(dialog, height);
        dialog.show();
    }

    private static void fitWindow(Dialog dialog, int height) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (dm.widthPixels * 0.85f);
        // Width is 85% of the screen. A positive height is capped at 80% of the screen height, so
        // 2000 px of content on a 1920 px screen gives 1536 px; zero or negative wraps the
        // content.
        lp.height = height > 0 ? Math.min(height, (int) (dm.heightPixels * 0.8f)) : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void confirm(Dialog dialog, List<PbNotificationBean> beans) {
        // The dialog is dismissed first, so it closes even when the module is not available.
        dialog.dismiss();
        PbYunTZRequestService service = queryService();
        if (service == null) {
            return;
        }
        for (PbNotificationBean bean : beans) {
            // Each notice is reported with owner and receiver -1 and status text "0".
            service.CloudReportOnMsgReadedStatus(-1, -1, String.valueOf(bean.msgId), "0");
        }
    }
}
