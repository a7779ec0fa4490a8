/*
 * Replaces the WebView's JavaScript alert() and confirm() boxes with PbAlertDialog. The page's
 * JsResult is answered from the dialog's buttons.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows a page's alert() and confirm() in the app's own dialog.
 */
public class PbWebChromeClient extends WebChromeClient {
    private final Activity activity;

    public PbWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // With no activity, or one that is finishing, the dialog cannot be shown, so
        // WebChromeClient's default handling is used.
        if (activity == null || activity.isFinishing()) {
            return super.onJsAlert(view, url, message, result);
        }
        // Back and outside touches cannot close the dialog, so the positive button, which confirms
        // the result, is the only way out.
        new PbAlertDialog(activity).builder().setTitle("提示").setMsg(message)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", v -> result.confirm()).show();
        // Returning true tells the WebView the app shows the dialog and will answer the JsResult
        // itself.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (activity == null || activity.isFinishing()) {
            return super.onJsConfirm(view, url, message, result);
        }
        // The positive button makes confirm() return true to the page; the negative button makes
        // it return false.
        new PbAlertDialog(activity).builder().setTitle("提示").setMsg(message)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", v -> result.confirm())
                .setNegativeButton("取消", v -> result.cancel()).show();
        return true;
    }
}
