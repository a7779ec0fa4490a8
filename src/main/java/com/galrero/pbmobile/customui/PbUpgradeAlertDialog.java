/*
 * Shows an upgrade prompt with a version line, a content text, a confirm text button, an optional
 * cancel icon and an optional checkbox. builder() must run first. It inflates the layout, finds
 * the views, applies theme colors and creates the Dialog at 80% of the screen width. The chained
 * setters then fill in text and listeners. A confirm click runs the caller's listener and then
 * dismisses the dialog unless keepDialogShowAfterClick(true) was set. show() displays the dialog
 * unless the Activity is finishing.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.lang.ref.WeakReference;

public class PbUpgradeAlertDialog {

    private Context context;
    private Dialog dialog;
    private Display display;
    private TextView sureText, versionText,contentText;
    private View contentView, bottomMask,titleView;
    private ImageView cancelIcon;
    private CheckBox notifyCheckBox;
    private LinearLayout contentLayout;

    /**
     * Read when the confirm text is clicked, so it can be set before or after setPositiveButton.
     */
    private boolean keepShowingAfterClick = false;


    /**
     * The display is captured here for the width calculation in builder().
     */
    public PbUpgradeAlertDialog(Activity context) {
        this.context = new WeakReference<Activity>(context).get();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Every setter below dereferences views or the dialog, so this must be called first.
     */
    public PbUpgradeAlertDialog builder() {
        contentView = LayoutInflater.from(context).inflate(R.layout.pb_upgrade_alert_dialog, null);
        findViews();
        applyThemeColors();
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // Width is 80% of the display, for example 864 px on a 1080 px display. Height wraps the
        // content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (display.getWidth() * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setContentView(contentView, params);
        return this;
    }

    /**
     * Themes the checkbox text, the rounded content background and the bottom fade mask. It
     * depends on findViews() having run.
     */
    private void applyThemeColors(){
        //设置提示语颜色
        notifyCheckBox.setTextColor(PbThemeManager.getInstance().getColorById("c_9_4"));

        //设置dialog内容区的圆角背景
        float[] rids = new float[8];
        // RoundRectShape takes x/y radius pairs clockwise from top-left. Zeros for the first two
        // corners keep the top square, and 15 rounds the bottom-right and bottom-left corners.
        rids[0] = 0;
        rids[1] = 0;
        rids[2] = 0;
        rids[3] = 0;
        rids[4] = 15;
        rids[5] = 15;
        rids[6] = 15;
        rids[7] = 15;
        RoundRectShape roundRect = new RoundRectShape(rids, null, null);
        ShapeDrawable mShapeDrawable = new ShapeDrawable(roundRect);
        mShapeDrawable.getPaint().setColor(PbThemeManager.getInstance().getColorById("c_9_1"));
        mShapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        contentLayout.setBackground(mShapeDrawable);


        //刷新底部渐变色蒙层
        int[] colors = new int[]{0x00000000, PbThemeManager.getInstance().getColorById("c_9_1")};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomMask.setBackground(gradientDrawable);
    }

    /**
     * Must run after contentView is inflated.
     */
    private void findViews() {
        sureText = (TextView) contentView.findViewById(R.id.tv_sure);
        cancelIcon = (ImageView) contentView.findViewById(R.id.iv_cancel);
        versionText = (TextView) contentView.findViewById(R.id.tv_version);
        titleView = contentView.findViewById(R.id.tv_title);
        contentText = (TextView) contentView.findViewById(R.id.tv_content);
        notifyCheckBox = (CheckBox) contentView.findViewById(R.id.checkbox_notify);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.content_layout);
        bottomMask = contentView.findViewById(R.id.content_bottom_mask);
    }

    /**
     * Null or empty content keeps the layout's default text. The same applies to setVersion below.
     */
    public PbUpgradeAlertDialog setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        return this;
    }

    public PbUpgradeAlertDialog setVersion(String version) {
        if (!TextUtils.isEmpty(version)) {
            versionText.setText(version);
        }
        return this;
    }


    /**
     * 设置点击确定按钮后Dialog是否保持显示
     * @param keepShow 是否保持显示
     * @return PbUpgradeAlertDialog
     */
    public PbUpgradeAlertDialog keepDialogShowAfterClick(boolean keepShow) {
        keepShowingAfterClick = keepShow;
        return this;
    }


    /**
     * 设置确定按钮文字及监听器
     *
     * @param text 按钮文字
     * @param listener 按钮点击监听
     * @return PbUpgradeAlertDialog
     */
    public PbUpgradeAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        // Only an exact empty string gets the default label. Any other value, including null, is
        // passed straight to setText.
        if ("".equals(text)) {
            sureText.setText("好的");
        } else {
            sureText.setText(text);
        }
        sureText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so a listener must be supplied.
                // Dismissal happens after it returns.
                listener.onClick(v);
                if (!keepShowingAfterClick) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * 设置是否显示提示语复选框
     *
     * @param visible
     * @return
     */
    public PbUpgradeAlertDialog setCheckBoxVisibale(int visible) {
        notifyCheckBox.setVisibility(visible);
        return this;
    }

    public PbUpgradeAlertDialog setCancelVisible(int visible) {
        cancelIcon.setVisibility(visible);
        return this;
    }

    /**
     * The cancel icon always dismisses after its listener runs, regardless of
     * keepShowingAfterClick. The listener must be non-null.
     */
    public PbUpgradeAlertDialog setCancelButton(final View.OnClickListener listener){
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * 设置提示语复选框的选中状态及文字
     *
     * @param isChecked
     * @param checkboxText
     * @return
     */
    public PbUpgradeAlertDialog setCheckBox(boolean isChecked, String checkboxText) {
        notifyCheckBox.setChecked(isChecked);
        if (!TextUtils.isEmpty(checkboxText)) {
            notifyCheckBox.setText(checkboxText);
        }
        return this;
    }

    /**
     * 设置提示语复选框的监听器
     *
     * @param isChecked
     * @param checkboxText
     * @param listener
     * @return
     */
    public PbUpgradeAlertDialog setCheckBox(boolean isChecked, String checkboxText, final CompoundButton.OnCheckedChangeListener listener) {
        // The checked state is set before the new listener is attached, so this initial value does
        // not reach the listener passed here.
        notifyCheckBox.setChecked(isChecked);
        if (!TextUtils.isEmpty(checkboxText)) {
            notifyCheckBox.setText(checkboxText);
        }
        notifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each later toggle is forwarded to the caller's listener, which must be non-null.
                listener.onCheckedChanged(buttonView, isChecked);
            }
        });
        return this;

    }

    /**
     * 设置Dialog是否可取消
     *
     * @param cancel
     * @return
     */
    public PbUpgradeAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * 设置是否允许在屏幕外点击
     *
     * @param cancel
     * @return
     */
    public PbUpgradeAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 获取复选框状态
     *
     * @return
     */
    public boolean getCheckBoxChecked() {
        return notifyCheckBox.isChecked();
    }


    /**
     * Only isFinishing is checked before showing.
     */
    public void show() {
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            if (!act.isFinishing()) {
                dialog.show();
            }
        } else {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Safe before builder(). It dismisses only a dialog that is currently showing.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
