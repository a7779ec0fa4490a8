/*
 * Shows a dialog with an optional title, optional HTML content in a WebView and one optional
 * button. builder() hides all three views. The setters load text or HTML and record has* flags,
 * and show() turns those flags into visibility just before displaying. Every public method except
 * dismiss returns early without effect when the context is null. When the context is an Activity,
 * show() displays only while that Activity is neither finishing nor destroyed.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class PbWebViewAlertDialog {

    private Context context;
    private Dialog dialog;
    private Display display;
    private LinearLayout contentLayout;
    private TextView titleText;
    private WebView contentWebView;
    private Button negativeButton;

    /**
     * These flags are read only by applyVisibility during show(). clear() resets them.
     */
    private boolean hasTitle = false;
    private boolean hasWebContent = false;
    private boolean hasNegativeButton = false;


    /**
     * A null context is accepted. display stays null and every later call becomes a no-op.
     */
    public PbWebViewAlertDialog(Context context) {
        this.context = context;
        if (context != null) {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
        }
    }

    /**
     * A null context counts as not alive. A context that is not an Activity counts as alive.
     */
    private boolean isActivityAlive() {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity != null
                    && !activity.isDestroyed()
                    && !activity.isFinishing();
        }
        return true;
    }
    /**
     * Must run before the setters that touch views or the dialog. All three optional views start
     * hidden until show() applies the flags.
     */
    public PbWebViewAlertDialog builder() {
        if (context == null) {
            return this;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.pb_view_webivewdialog, null);

        // 获取自定义Dialog布局中的控件
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleText = (TextView) view.findViewById(R.id.txt_title);
        titleText.setVisibility(View.GONE);

        contentWebView = (WebView) view.findViewById(R.id.wv_content);
        contentWebView.setVisibility(View.GONE);

        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);

        initViewColors();
        // 定义Dialog布局和参数


        dialog = new Dialog(this.context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), (int) (display.getHeight() * 0.5)));
        return this;
    }

    /**
     * Empty hook called from builder(). No theme colors are applied.
     */
    public void initViewColors(){

    }


    public PbWebViewAlertDialog setTitle(String title) {
        if (context == null) {
            return this;
        }

        // An empty or null title clears the text and marks the title hidden for the next show().
        if (TextUtils.isEmpty(title)) {
            hasTitle = false;
            titleText.setText("");
        } else {
            hasTitle = true;
            titleText.setText(title);
        }

        return this;
    }

    /**
     * A null argument leaves both the current page and the flag unchanged. An empty string still
     * counts as content.
     */
    public PbWebViewAlertDialog setWebview(String htmlContent) {
        if (context == null) {
            return this;
        }
        if (htmlContent != null) {
            hasWebContent = true;
            contentWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        }
        return this;
    }

    /**
     * CharSequence variant. toString() drops any spans, so only the plain characters are loaded as
     * HTML.
     */
    public PbWebViewAlertDialog setWebview(CharSequence htmlContet) {
        if (context == null) {
            return this;
        }

        if (htmlContet != null) {
            hasWebContent = true;
            String content = htmlContet.toString();
            contentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        return this;

    }

    public PbWebViewAlertDialog setCancelable(boolean cancel) {
        if (context == null) {
            return this;
        }
        dialog.setCancelable(cancel);
        return this;
    }

    public PbWebViewAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        if (context == null) {
            return this;
        }
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public PbWebViewAlertDialog setButtonColor(int buttonColor) {
        if (context == null) {
            return this;
        }

        // -1 means "leave unchanged". Because opaque white is the int -1 (0xFFFFFFFF), that color
        // cannot be set through this method.
        if (buttonColor != -1) {
            if (negativeButton != null) {
                negativeButton.setTextColor(buttonColor);
            }
        }
        return this;
    }

    /**
     * 设置按钮文字及监听器
     *
     * @param text
     * @param onClickListener
     * @return
     */
    public PbWebViewAlertDialog setNegativeButton(String text, final View.OnClickListener onClickListener) {
        if (context == null) {
            return this;
        }
        hasNegativeButton = true;
        // Only an exact empty string gets the default label. A null listener is allowed; the click
        // then just dismisses.
        if ("".equals(text)) {
            negativeButton.setText("确定");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * The button is only ever made visible here. Hiding it again is left to clear() or builder().
     */
    private void applyVisibility() {
        if (context == null) {
            return;
        }

        if (hasTitle) {
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (hasWebContent) {
            contentWebView.setVisibility(View.VISIBLE);
        } else {
            contentWebView.setVisibility(View.GONE);
        }
        if (hasNegativeButton) {
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flags are applied right before display, so setter order does not matter as long as all
     * setters run before show().
     */
    public void show() {
        if (context == null) {
            return ;
        }

        if (context instanceof Activity) {
            if (isActivityAlive()) {
                applyVisibility();
                dialog.show();
            }
        } else {
            applyVisibility();
            dialog.show();
        }
    }

    public boolean isShowing() {
        if (context == null) {
            return false;
        }
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Unlike the other methods, this one does not check the context. isActivityAlive still returns
     * false for a null context, which skips the dismiss.
     */
    public void dismiss() {
        if (dialog != null) {
            if (isActivityAlive()) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (context == null) {
            return;
        }
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    /**
     * Resets the flags and hides the button, but keeps the title text and loaded page. The next
     * show() hides the title and WebView because their flags are now false.
     */
    public void clear() {
        if (context == null) {
            return;
        }
        hasTitle = false;
        hasWebContent = false;
        hasNegativeButton = false;
        negativeButton.setVisibility(View.GONE);
    }

}
