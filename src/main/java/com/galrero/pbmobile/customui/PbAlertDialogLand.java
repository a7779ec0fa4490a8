/*
 * Builds a landscape confirmation dialog with an optional title, order details (name, code, price,
 * and type with volume, plus two extra type lines), a countdown reminder, and up to two buttons.
 * The order of use is: construct, call builder() to inflate views and create the Dialog, call the
 * setters, then show(). The setters store text and raise has* flags, and updateVisibility, run by
 * show, turns those flags into view visibility. When no button was set, show adds a default
 * confirm button that only dismisses. clear resets the flags so one instance can be shown again.
 * Colors come from PbThemeManager by id in initViewColors, which runs again on onThemeChanged.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbAlertDialogLand implements PbOnThemeChangedListener {
    private Dialog dialog;
    private LinearLayout rootLayout;
    private TextView titleText;
    private TextView optionNameText;
    private TextView optionNameValueText;
    private TextView optionCodeText;
    private TextView optionCodeValueText;
    private TextView wtjgText;
    private TextView wtjgValueText;
    private TextView jylxText;
    private TextView jylxValueText;
    private TextView jylxValueText1;
    private TextView jylxValueText2;
    private View centerLine;

    private View buttonContainer;
    private Button positiveButton;
    private Button negativeButton;
    private ImageView imgLine;
    private TextView timeReminderText;
    private boolean hasTitle = false;
    private boolean hasTimeReminder = false;
    private boolean hasOptionInfo = false;
    private boolean hasJylx1 = false;
    private boolean hasJylx2 = false;
    private boolean hasPositiveButton = false;
    private boolean hasNegativeButton = false;
    private Context context;
    /**
     * Stays null when the context or its window manager is null. builder then falls back to a
     * fixed width ratio.
     */
    private Display display;

    /**
     * Only looks up the display. No views exist until builder() runs, so setters called before it
     * reach null views.
     */
    public PbAlertDialogLand(Context context) {
        this.context = context;
        if (context != null) {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Activity.WINDOW_SERVICE);
            if (windowManager != null) {
                display = windowManager.getDefaultDisplay();
            }
        }
    }
    /**
     * Any non-Activity context counts as alive. An Activity counts as alive only while it is
     * neither destroyed nor finishing.
     */
    private boolean isContextAlive() {
        if (context == null) {
            return false;
        }
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            return activity != null && !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }
    /**
     * Hides every optional widget. Their final visibility is decided in updateVisibility when show
     * runs. Calling builder again replaces all views and the Dialog, and earlier settings are
     * lost.
     */
    public PbAlertDialogLand builder() {
        if (context == null) {
            return this;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.pb_view_alertdialog_land,
                null);
        rootLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);

        titleText = (TextView) view.findViewById(R.id.txt_title);
        titleText.setVisibility(View.GONE);

        optionNameText = (TextView) view.findViewById(R.id.txt_optionname);
        optionNameText.setVisibility(View.GONE);
        optionNameValueText = (TextView) view.findViewById(R.id.txt_optionnamevalue);
        optionNameValueText.setVisibility(View.GONE);
        optionCodeText = (TextView) view.findViewById(R.id.txt_optioncode);
        optionCodeText.setVisibility(View.GONE);
        optionCodeValueText = (TextView) view.findViewById(R.id.txt_optioncodevalue);
        optionCodeValueText.setVisibility(View.GONE);
        wtjgText = (TextView) view.findViewById(R.id.txt_wtjg);
        wtjgText.setVisibility(View.GONE);
        wtjgValueText = (TextView) view.findViewById(R.id.txt_wtjgvalue);
        wtjgValueText.setVisibility(View.GONE);
        jylxText = (TextView) view.findViewById(R.id.txt_jylx);
        jylxText.setVisibility(View.GONE);
        jylxValueText = (TextView) view.findViewById(R.id.txt_jylxvalue);
        jylxValueText.setVisibility(View.GONE);
        jylxValueText1 = (TextView) view.findViewById(R.id.txt_jylxvalue1);
        jylxValueText1.setVisibility(View.GONE);
        jylxValueText2 = (TextView) view.findViewById(R.id.txt_jylxvalue2);
        jylxValueText2.setVisibility(View.GONE);

        centerLine = view.findViewById(R.id.line_center);

        buttonContainer = view.findViewById(R.id.button_container_horizontal);
        buttonContainer.setVisibility(View.GONE);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        imgLine = (ImageView) view.findViewById(R.id.img_line);
        imgLine.setVisibility(View.GONE);

        timeReminderText = (TextView) view.findViewById(R.id.tv_time_reminder);
        timeReminderText.setVisibility(View.GONE);
        initViewColors();
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        if (display != null) {
            // The width is 85% of the shorter display side. E.g. 2400×1080: 1080 × 0.85 = 918, so
            // widthRatio = 918/2400 ≈ 0.38.
            float leftRatio = Math.min(display.getHeight(), display.getWidth()) * 0.85f;
            float widthRatio = leftRatio * 1.0f / display.getWidth();
            PbActivityUtils.setupWindowSize(context, dialog.getWindow(), widthRatio, -2.0f);
        } else {
            PbActivityUtils.setupWindowSize(context, dialog.getWindow(), 0.85f, -2.0f);
        }
        return this;
    }
    @Override
    public void onThemeChanged() {
        initViewColors();
    }
    /**
     * Needs the views from builder(). Running it again on a theme change also resets both button
     * colors to "c_1_1", so a color from setButtonColor does not survive a theme change.
     */
    public void initViewColors() {
        if (context == null) {
            return;
        }
        rootLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById(
                "c_7_1"));
        titleText.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_6"));
        optionNameText.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_6"));
        optionNameValueText.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_6"));
        optionCodeText.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_6"));
        optionCodeValueText.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_6"));
        wtjgText.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_6"));
        wtjgValueText.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_6"));
        jylxText.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_6"));
        jylxValueText.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_6"));
        jylxValueText1.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_6"));
        jylxValueText2.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_6"));
        centerLine.setBackgroundColor(PbThemeManager.getInstance().getColorById(
                "c_7_2"));

        negativeButton.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_1"));
        positiveButton.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_1"));
        imgLine.setBackgroundColor(PbThemeManager.getInstance().getColorById(
                "c_7_2"));
        timeReminderText.setTextColor(PbThemeManager.getInstance().getColorById(
                "c_1_2"));
    }
    /**
     * Both branches set the same text. E.g. "30" gives "----- 未成交30秒后撤单 -----", and an empty value
     * leaves no number between the words.
     */
    public PbAlertDialogLand setTimeReminder(String seconds) {
        if (context == null) {
            return this;
        }
        hasTimeReminder = true;
        String limitTime = "----- 未成交" + seconds + "秒后撤单 -----";
        if ("".equals(seconds)) {
            timeReminderText.setText(limitTime);
        } else {
            timeReminderText.setText(limitTime);
        }
        return this;
    }
    /**
     * An empty title shows "标题". null does not equal "", so it is passed to setText as is.
     */
    public PbAlertDialogLand setTitle(String title) {
        if (context == null) {
            return this;
        }
        hasTitle = true;
        if ("".equals(title)) {
            titleText.setText("标题");
        } else {
            titleText.setText(title);
        }
        return this;
    }

    /**
     * Name, code and price are shown as given. Only the type line is composed.
     */
    public PbAlertDialogLand setOptionInfo(String name, String code, String price,
                                           String volume,String jylx) {
        if (context == null) {
            return this;
        }
        hasOptionInfo = true;
        optionNameValueText.setText(name);
        optionCodeValueText.setText(code);
        wtjgValueText.setText(price);
        String jyString;
        // Builds "<jylx> <volume>手", e.g. "X" and "3" give "X 3手". An empty jylx shows
        // "----".
        if(!TextUtils.isEmpty(jylx)){
            jyString = jylx+ " " + volume +"手";
        }else{
            jyString = "----";
        }
        jylxValueText.setText(jyString);
        return this;
    }

    /**
     * A null jylx ignores the call and leaves this line hidden. An empty string shows "----".
     */
    public PbAlertDialogLand setOptionJYLX1(String jylx, String volume) {
        if(context != null){
            if(jylx != null){
                hasJylx1 = true;
                String jyString;
                if(!TextUtils.isEmpty(jylx)){
                    jyString = jylx+ " " + volume +"手";
                }else{
                    jyString = "----";
                }
                jylxValueText1.setText(jyString);
            }
        }
        return this;
    }

    /**
     * Same rules as setOptionJYLX1, for the third type line.
     */
    public PbAlertDialogLand setOptionJYLX2(String jylx, String volume) {
        if(context != null){
            if(jylx != null){
                hasJylx2 = true;
                String jyString;
                if(!TextUtils.isEmpty(jylx)){
                    jyString = jylx+ " " + volume +"手";
                }else{
                    jyString = "----";
                }
                jylxValueText2.setText(jyString);
            }
        }
        return this;
    }
    public PbAlertDialogLand setCancelable(boolean cancelable) {
        if (context == null) {
            return this;
        }
        dialog.setCancelable(cancelable);
        return this;
    }

    public PbAlertDialogLand setCanceledOnTouchOutside(boolean cancel) {
        if (context == null) {
            return this;
        }
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * -1 means "no change". Because -1 is also opaque white (0xFFFFFFFF), white cannot be set
     * through this method.
     */
    public PbAlertDialogLand setButtonColor(int color) {
        if (context == null) {
            return this;
        }
        if(color != -1){
            if(positiveButton != null){
                positiveButton.setTextColor(color);
            }
            if(negativeButton != null){
                negativeButton.setTextColor(color);
            }
        }
        return this;
    }
    /**
     * The wrapper runs the listener and then dismisses, so the listener must be non-null and still
     * sees the dialog showing. An empty text falls back to "确定".
     */
    public PbAlertDialogLand setPositiveButton(String text, final View.OnClickListener listener) {
        if (context == null) {
            return this;
        }
        hasPositiveButton = true;
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }
    /**
     * Same as setPositiveButton, with "取消" as the fallback text.
     */
    public PbAlertDialogLand setNegativeButton(String text, final View.OnClickListener listener) {
        if (context == null) {
            return this;
        }
        hasNegativeButton = true;
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }
    /**
     * Turns the has* flags into visibility. It must run before each show, because the setters only
     * store state.
     */
    private void updateVisibility() {
        if (context == null) {
            return;
        }
        if (!hasTitle) {
            titleText.setText("提示");
            titleText.setVisibility(View.VISIBLE);
        }else{
            titleText.setVisibility(View.GONE);
        }
        // This second check overrides the first, so the title is visible only after setTitle.
        // Without it the title stays hidden, though its text becomes "提示".
        if (hasTitle) {
            titleText.setVisibility(View.VISIBLE);
        }else{
            titleText.setVisibility(View.GONE);
        }


        if (hasOptionInfo) {
            optionNameText.setVisibility(View.VISIBLE);
            optionNameValueText.setVisibility(View.VISIBLE);
            optionCodeText.setVisibility(View.VISIBLE);
            optionCodeValueText.setVisibility(View.VISIBLE);
            wtjgText.setVisibility(View.VISIBLE);
            wtjgValueText.setVisibility(View.VISIBLE);
            jylxText.setVisibility(View.VISIBLE);
            jylxValueText.setVisibility(View.VISIBLE);
        }else{
            optionNameText.setVisibility(View.GONE);
            optionNameValueText.setVisibility(View.GONE);
            optionCodeText.setVisibility(View.GONE);
            optionCodeValueText.setVisibility(View.GONE);
            wtjgText.setVisibility(View.GONE);
            wtjgValueText.setVisibility(View.GONE);
            jylxText.setVisibility(View.GONE);
            jylxValueText.setVisibility(View.GONE);
        }

        if (hasJylx1) {
            jylxValueText1.setVisibility(View.VISIBLE);
        }else{
            jylxValueText1.setVisibility(View.GONE);
        }

        if (hasJylx2) {
            jylxValueText2.setVisibility(View.VISIBLE);
        }else {
            jylxValueText2.setVisibility(View.GONE);
        }

        // With no button set, the positive button becomes "确定" with a listener that only
        // dismisses, replacing any listener it had before.
        if (!(hasPositiveButton) && !(hasNegativeButton)) {
            buttonContainer.setVisibility(View.VISIBLE);
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // Buttons are only ever made visible here, never hidden. A button shown earlier stays
        // visible on a later show unless clear() runs first.
        if ((hasPositiveButton) || (hasNegativeButton)) {
            buttonContainer.setVisibility(View.VISIBLE);
        }
        // The divider between buttons appears only when both buttons are present.
        if ((hasPositiveButton) && (hasNegativeButton)) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            imgLine.setVisibility(View.VISIBLE);
        }
        if ((hasPositiveButton) && (!hasNegativeButton)) {
            positiveButton.setVisibility(View.VISIBLE);
        }
        if ((!hasPositiveButton) && (hasNegativeButton)) {
            negativeButton.setVisibility(View.VISIBLE);
        }
        if (hasTimeReminder) {
            timeReminderText.setVisibility(View.VISIBLE);
        }else{
            timeReminderText.setVisibility(View.GONE);
        }
    }
    /**
     * For an Activity context it shows only while the activity is alive. Other contexts show right
     * away.
     */
    public void show() {
        if(context == null)
            return;
        if(context instanceof  Activity){
            if (isContextAlive()) {
                updateVisibility();
                dialog.show();
            }
        }else {
            updateVisibility();
            dialog.show();
        }
    }
    /**
     * Returns false before builder() has created the dialog.
     */
    public boolean isShowing() {
        if (context != null && dialog != null) {
            return this.dialog.isShowing();
        } else {
            return false;
        }
    }
    public void dismiss() {
        // Dismisses only when showing and the activity is not destroyed, so repeated calls are
        // harmless.
        if (dialog != null && dialog.isShowing()
                && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
            dialog.dismiss();
        }
    }
    /**
     * Silently ignored before builder(), since the dialog does not exist yet. The listener also
     * fires when a button dismisses the dialog.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if(context == null){
            return;
        }
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }
    /**
     * Resets the flags and hides the button area. Texts, listeners and the other views keep their
     * values until the next show recalculates their visibility.
     */
    public void clear() {
        if (context == null) {
            return;
        }
        hasTitle = false;
        hasOptionInfo = false;
        hasPositiveButton = false;
        hasNegativeButton = false;
        hasTimeReminder = false;
        hasJylx1 = false;
        hasJylx2 = false;
        buttonContainer.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        imgLine.setVisibility(View.GONE);
    }
}
