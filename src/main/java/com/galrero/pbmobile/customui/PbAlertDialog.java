/*
 * Builds a portrait confirm dialog entirely in code. builder() creates every part hidden inside
 * one vertical layout, applies theme colours and creates the Dialog. The setters then store text
 * and has* flags. show() calls updateVisibility, which composes the order texts from the stored
 * strings and shows only the flagged parts, then shows the Dialog. Setters that touch views need
 * builder() to have run first. clear() resets the flags and data so the same dialog can be filled
 * and shown again.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Portrait confirm dialog built in steps: builder() first, then the setters, then show(). Setters
 * record text and flags; show() decides what is visible. With a null context every method does
 * nothing.
 */
public class PbAlertDialog implements PbOnThemeChangedListener {
    /**
     * A null context turns the whole class into no-ops.
     */
    private Context context;
    private Dialog dialog;
    private LinearLayout rootLayout;
    private TextView titleText;
    private ScrollView msgScroll;
    private TextView msgText;
    private LinearLayout optionLayout;
    private TextView optionText;
    private TextView fsTitleText;
    private TextView fsText;
    private TextView zdTitleText;
    private TextView zdText;
    private TextView selfDefinedText;
    private TextView timeReminderText;
    private EditText editText;
    private CheckBox checkBox;
    private View buttonLine;
    private LinearLayout buttonContainer;
    private Button negativeButton;
    private View buttonDivider;
    private Button positiveButton;
    private LinearLayout verticalButtons;
    /**
     * Three full-width buttons stacked below the positive and negative pair.
     */
    private Button[] extraButtons;

    /**
     * Written by the setters, read only by updateVisibility at show time, and reset by clear.
     */
    private boolean hasTitle, hasMsg, hasOption, hasKJFS, hasKJZD, hasSelfDefined;
    private boolean hasTimeReminder, hasEdit, hasCheckBox;
    private boolean hasPositiveButton, hasNegativeButton, hasExtraButtons;
    /**
     * When true, the negative button runs its listener but leaves the dialog open.
     */
    private boolean negBtnKeepDialog = false;

    /**
     * Null means the value is missing; buildOptionText turns these into the option block at show
     * time.
     */
    private String optionName, optionCode, optionPrice, optionVolume, optionJylx, optionBzj;
    private String optionLowerPrice;
    private boolean optionZdc;
    /**
     * Data for the 快捷反手 block; it is shown only when setKJFS has set hasKJFS.
     */
    private String fsName, fsCode, fsPrice, fsVolume, fsJylx;
    /**
     * Data for the 快捷追单 block; it is shown only when setKJZD has set hasKJZD.
     */
    private String zdName, zdCode, zdPrice, zdVolume, zdJylx;
    /**
     * Appended to the option block as 止损价差 and 止盈价差, so they show only together with
     * setOptionInfo.
     */
    private String zsjc, zyjc;

    public PbAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Lets show() skip a destroyed or finishing activity; a context that is not an activity counts
     * as alive.
     */
    private boolean isContextAlive() {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    private int dp(float v) {
        return PbViewTools.dip2px(context, v);
    }

    /**
     * Text parts start GONE, so only those a setter flags appear.
     */
    private TextView newText(float sp, int gravity) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(gravity);
        tv.setPadding(dp(16), dp(6), dp(16), dp(6));
        tv.setVisibility(View.GONE);
        return tv;
    }

    private Button newButton() {
        Button button = new Button(context);
        // Colour 0 gives the buttons a transparent background.
        button.setBackgroundColor(0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        button.setVisibility(View.GONE);
        return button;
    }

    /**
     * The order of the addView calls fixes the on-screen order: title, a scroll area with the
     * message, option, custom, reminder, edit and checkbox parts, then a line, the button pair and
     * the extra buttons. The scroll area lets long content scroll while the buttons stay visible.
     */
    public PbAlertDialog builder() {
        if (context == null) {
            return this;
        }
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        titleText = newText(18, Gravity.CENTER);
        titleText.setPadding(dp(16), dp(16), dp(16), dp(8));
        rootLayout.addView(titleText, new LinearLayout.LayoutParams(-1, -2));

        msgScroll = new ScrollView(context);
        LinearLayout scrollContent = new LinearLayout(context);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        msgScroll.addView(scrollContent, new ViewGroup.LayoutParams(-1, -2));
        rootLayout.addView(msgScroll, new LinearLayout.LayoutParams(-1, -2));

        msgText = newText(15, Gravity.CENTER);
        scrollContent.addView(msgText, new LinearLayout.LayoutParams(-1, -2));

        optionLayout = new LinearLayout(context);
        optionLayout.setOrientation(LinearLayout.VERTICAL);
        optionLayout.setVisibility(View.GONE);
        optionText = newText(15, Gravity.START);
        optionText.setVisibility(View.VISIBLE);
        fsTitleText = newText(16, Gravity.START);
        fsText = newText(15, Gravity.START);
        zdTitleText = newText(16, Gravity.START);
        zdText = newText(15, Gravity.START);
        optionLayout.addView(optionText, new LinearLayout.LayoutParams(-1, -2));
        optionLayout.addView(fsTitleText, new LinearLayout.LayoutParams(-1, -2));
        optionLayout.addView(fsText, new LinearLayout.LayoutParams(-1, -2));
        optionLayout.addView(zdTitleText, new LinearLayout.LayoutParams(-1, -2));
        optionLayout.addView(zdText, new LinearLayout.LayoutParams(-1, -2));
        scrollContent.addView(optionLayout, new LinearLayout.LayoutParams(-1, -2));

        selfDefinedText = newText(15, Gravity.START);
        scrollContent.addView(selfDefinedText, new LinearLayout.LayoutParams(-1, -2));

        timeReminderText = newText(13, Gravity.CENTER);
        scrollContent.addView(timeReminderText, new LinearLayout.LayoutParams(-1, -2));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setVisibility(View.GONE);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(-1, -2);
        editParams.setMargins(dp(16), dp(4), dp(16), dp(4));
        scrollContent.addView(editText, editParams);

        checkBox = new CheckBox(context);
        checkBox.setVisibility(View.GONE);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(-2, -2);
        checkParams.setMargins(dp(16), dp(4), dp(16), dp(4));
        scrollContent.addView(checkBox, checkParams);

        buttonLine = new View(context);
        // A one-pixel separator above the buttons.
        rootLayout.addView(buttonLine, new LinearLayout.LayoutParams(-1, 1));

        buttonContainer = new LinearLayout(context);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setVisibility(View.GONE);
        negativeButton = newButton();
        positiveButton = newButton();
        buttonDivider = new View(context);
        buttonDivider.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the row evenly between the two buttons, with a one-pixel
        // divider between them.
        buttonContainer.addView(negativeButton, new LinearLayout.LayoutParams(0, dp(48), 1));
        buttonContainer.addView(buttonDivider, new LinearLayout.LayoutParams(1, -1));
        buttonContainer.addView(positiveButton, new LinearLayout.LayoutParams(0, dp(48), 1));
        rootLayout.addView(buttonContainer, new LinearLayout.LayoutParams(-1, -2));

        verticalButtons = new LinearLayout(context);
        verticalButtons.setOrientation(LinearLayout.VERTICAL);
        verticalButtons.setVisibility(View.GONE);
        extraButtons = new Button[3];
        for (int i = 0; i < extraButtons.length; i++) {
            extraButtons[i] = newButton();
            verticalButtons.addView(extraButtons[i], new LinearLayout.LayoutParams(-1, dp(48)));
        }
        rootLayout.addView(verticalButtons, new LinearLayout.LayoutParams(-1, -2));

        // Colours are applied once the views exist, since initViewColors needs rootLayout.
        initViewColors();
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(rootLayout);
        PbActivityUtils.setupWindowSize(context, dialog.getWindow(), 0.85f, -2.0f);
        return this;
    }

    @Override
    public void onThemeChanged() {
        initViewColors();
    }

    /**
     * Does nothing before builder() has run. It also resets any colour from setButtonColor or a
     * negative-button colorId, so a theme change reverts them.
     */
    public void initViewColors() {
        if (context == null || rootLayout == null) {
            return;
        }
        PbThemeManager theme = PbThemeManager.getInstance();
        rootLayout.setBackgroundColor(theme.getColorById("c_7_1"));
        int textColor = theme.getColorById("c_1_6");
        // EditText and CheckBox are TextView subclasses, so they take the same text colour.
        for (TextView tv : new TextView[]{titleText, msgText, optionText, fsTitleText, fsText,
                zdTitleText, zdText, selfDefinedText, editText, checkBox}) {
            tv.setTextColor(textColor);
        }
        timeReminderText.setTextColor(theme.getColorById("c_1_2"));
        buttonLine.setBackgroundColor(theme.getColorById("c_7_2"));
        buttonDivider.setBackgroundColor(theme.getColorById("c_7_2"));
        int buttonColor = theme.getColorById("c_1_1");
        negativeButton.setTextColor(buttonColor);
        positiveButton.setTextColor(buttonColor);
        for (Button button : extraButtons) {
            button.setTextColor(buttonColor);
        }
    }

    public PbAlertDialog setTitle(String title) {
        if (context == null) {
            return this;
        }
        hasTitle = true;
        // An empty title is replaced by the 标题 placeholder.
        titleText.setText("".equals(title) ? "标题" : title);
        return this;
    }

    public PbAlertDialog setMsg(CharSequence msg) {
        if (context == null) {
            return this;
        }
        hasMsg = true;
        // String.equals is false for any non-String CharSequence, so an empty Spannable stays
        // empty and only an empty String gets the 内容 placeholder.
        msgText.setText("".equals(msg) ? "内容" : msg);
        return this;
    }

    public PbAlertDialog setContentGravity(int gravity) {
        if (context != null) {
            // Only the message text takes this gravity.
            msgText.setGravity(gravity);
        }
        return this;
    }

    /**
     * Only stores the values; the text is composed in show(), so setters such as setOptionBZJ
     * still apply when called afterwards.
     */
    public PbAlertDialog setOptionInfo(String name, String code, String price, String volume, String jylx) {
        if (context == null) {
            return this;
        }
        hasOption = true;
        optionName = name;
        optionCode = code;
        optionPrice = price;
        optionVolume = volume;
        optionJylx = jylx;
        return this;
    }

    public PbAlertDialog setOptionInfoWithXJ(String name, String code, String price, String volume,
                                             String jylx, String lowerPrice) {
        setOptionInfo(name, code, price, volume, jylx);
        // Shown as a 限价 line only when non-empty.
        optionLowerPrice = lowerPrice;
        return this;
    }

    public PbAlertDialog setOptionJYLX(String jylx) {
        if (context != null) {
            // Replaces the trade type without setting hasOption, so it shows only together with
            // setOptionInfo.
            optionJylx = jylx;
        }
        return this;
    }

    public PbAlertDialog setOptionBZJ(String bzj) {
        if (context != null) {
            optionBzj = bzj;
        }
        return this;
    }

    /**
     * Marks the option block as a combination (组合) order: the code line reads 组合代码.
     */
    public PbAlertDialog setOptionZdc() {
        if (context != null) {
            optionZdc = true;
        }
        return this;
    }

    /**
     * Separate from the data: without this flag setOptionInfo_fs shows nothing, and without the
     * data the block shows empty fields and ---- as the trade type.
     */
    public PbAlertDialog setKJFS() {
        if (context != null) {
            hasKJFS = true;
        }
        return this;
    }

    public PbAlertDialog setOptionInfo_fs(String name, String code, String price, String volume) {
        if (context != null) {
            fsName = name;
            fsCode = code;
            fsPrice = price;
            fsVolume = volume;
        }
        return this;
    }

    public PbAlertDialog setOptionJYLX_fs(String jylx) {
        if (context != null) {
            fsJylx = jylx;
        }
        return this;
    }

    /**
     * Works like setKJFS, for the 快捷追单 block.
     */
    public PbAlertDialog setKJZD() {
        if (context != null) {
            hasKJZD = true;
        }
        return this;
    }

    public PbAlertDialog setOptionInfo_zd(String name, String code, String price, String volume) {
        if (context != null) {
            zdName = name;
            zdCode = code;
            zdPrice = price;
            zdVolume = volume;
        }
        return this;
    }

    public PbAlertDialog setOptionJYLX_zd(String jylx) {
        if (context != null) {
            zdJylx = jylx;
        }
        return this;
    }

    public PbAlertDialog setZSJC(String diff) {
        if (context != null) {
            zsjc = diff;
        }
        return this;
    }

    public PbAlertDialog setZYJC(String diff) {
        if (context != null) {
            zyjc = diff;
        }
        return this;
    }

    /**
     * Shows the strings as label/value pairs; an odd first entry is a heading line of its own.
     */
    public PbAlertDialog setSelfDefinedTenTxt(ArrayList<String> texts) {
        if (context == null) {
            return this;
        }
        // Example: [Title, A, 1, B, 2] has odd size, so Title becomes its own line, followed by "A
        // 1" and "B 2"; [A, 1, B, 2] gives just the two pairs. A null list still flags an empty
        // block as shown.
        hasSelfDefined = true;
        StringBuilder sb = new StringBuilder();
        int start = 0;
        if (texts != null && texts.size() % 2 == 1) {
            sb.append(texts.get(0));
            start = 1;
        }
        // The i + 1 bound means only complete pairs are read.
        for (int i = start; texts != null && i + 1 < texts.size(); i += 2) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(texts.get(i)).append(' ').append(texts.get(i + 1));
        }
        selfDefinedText.setText(sb.toString());
        return this;
    }

    public void reSetSelfDefinedTenTxt() {
        if (context == null) {
            return;
        }
        // Hides the block again and drops its text.
        hasSelfDefined = false;
        selfDefinedText.setText("");
    }

    public PbAlertDialog setTimeReminder(String seconds) {
        if (context == null) {
            return this;
        }
        hasTimeReminder = true;
        // The seconds string is inserted as given.
        timeReminderText.setText("----- 未成交" + seconds + "秒后撤单 -----");
        return this;
    }

    public PbAlertDialog setEdit(String text) {
        if (context == null) {
            return this;
        }
        hasEdit = true;
        editText.setText(text);
        if (text != null) {
            // Puts the cursor after the preset text; a null text skips this.
            editText.setSelection(text.length());
        }
        return this;
    }

    public String getEditText() {
        if (context == null || editText == null) {
            // Before builder() there is no field to read, so this returns an empty string.
            return "";
        }
        return editText.getText().toString();
    }

    public PbAlertDialog setCheckBox(boolean checked, String text) {
        if (context == null) {
            return this;
        }
        hasCheckBox = true;
        checkBox.setChecked(checked);
        checkBox.setText(text);
        return this;
    }

    public boolean getCheckBoxChecked() {
        // False before builder() has run.
        return context != null && checkBox != null && checkBox.isChecked();
    }

    public PbAlertDialog setCancelable(boolean cancelable) {
        if (context != null) {
            // Needs builder() first, since dialog is created there.
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public PbAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        if (context != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }

    public PbAlertDialog setNegBtnKeepDialog(boolean keep) {
        // Read at click time, so it may be set before or after setNegativeButton.
        negBtnKeepDialog = keep;
        return this;
    }

    /**
     * -1 keeps the theme colours.
     */
    public PbAlertDialog setButtonColor(int color) {
        // Touches only the button pair; the three extra buttons keep the theme colour.
        if (context != null && color != -1) {
            positiveButton.setTextColor(color);
            negativeButton.setTextColor(color);
        }
        return this;
    }

    public PbAlertDialog setPositiveButtonColor(int color) {
        if (context != null && color != -1) {
            positiveButton.setTextColor(color);
        }
        return this;
    }

    public PbAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        if (context == null) {
            return this;
        }
        hasPositiveButton = true;
        positiveButton.setText("".equals(text) ? "确定" : text);
        // The listener runs before the dialog is dismissed, so it can still read getEditText or
        // getCheckBoxChecked.
        positiveButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return this;
    }

    public PbAlertDialog setNegativeButton(String text, String colorId, final View.OnClickListener listener) {
        setNegativeButton(text, listener);
        if (context != null) {
            // The theme colour is applied after the shared setup and is lost on the next
            // initViewColors.
            negativeButton.setTextColor(PbThemeManager.getInstance().getColorById(colorId));
        }
        return this;
    }

    public PbAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        if (context == null) {
            return this;
        }
        hasNegativeButton = true;
        // An empty label becomes 取消.
        negativeButton.setText("".equals(text) ? "取消" : text);
        negativeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            if (!negBtnKeepDialog) {
                dialog.dismiss();
            }
        });
        return this;
    }

    public PbAlertDialog setButton1(String text, View.OnClickListener listener) {
        return setExtraButton(0, text, listener);
    }

    public PbAlertDialog setButton2(String text, View.OnClickListener listener) {
        return setExtraButton(1, text, listener);
    }

    public PbAlertDialog setButton3(String text, View.OnClickListener listener) {
        return setExtraButton(2, text, listener);
    }

    /**
     * index 0 to 2 comes from setButton1 to setButton3. Unlike the other parts, the button turns
     * visible right away, and any one of them makes the whole group show.
     */
    private PbAlertDialog setExtraButton(int index, String text, final View.OnClickListener listener) {
        if (context == null) {
            return this;
        }
        hasExtraButtons = true;
        Button button = extraButtons[index];
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return this;
    }

    private static String lots(String jylx, String volume) {
        // Example: trade type 买入, volume 10 and login type 0 give "买入 10股"; other login types give
        // "买入 10手"; an empty trade type gives ----.
        if (TextUtils.isEmpty(jylx)) {
            return "----";
        }
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        // Stock accounts (login types 0 and 5) order shares, the others lots.
        boolean shares = user != null && ("0".equals(user.getLoginType()) || "5".equals(user.getLoginType()));
        return jylx + " " + volume + (shares ? "股" : "手");
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Name, code and trade-type lines always appear, empty when null. The price line appears for
     * any non-null price, even an empty one. Limit price, margin and the two differences appear
     * only when non-empty.
     */
    private String buildOptionText() {
        StringBuilder sb = new StringBuilder();
        sb.append("合约名称: ").append(orEmpty(optionName));
        sb.append('\n').append(optionZdc ? "组合代码: " : "合约代码: ").append(orEmpty(optionCode));
        if (optionPrice != null) {
            sb.append('\n').append("委托价格: ").append(optionPrice);
        }
        if (!TextUtils.isEmpty(optionLowerPrice)) {
            sb.append('\n').append("限价: ").append(optionLowerPrice);
        }
        sb.append('\n').append("交易类型: ").append(lots(optionJylx, optionVolume));
        if (!TextUtils.isEmpty(optionBzj)) {
            sb.append('\n').append("保证金: ").append(optionBzj);
        }
        if (!TextUtils.isEmpty(zsjc)) {
            sb.append('\n').append("止损价差: ").append(zsjc);
        }
        if (!TextUtils.isEmpty(zyjc)) {
            sb.append('\n').append("止盈价差: ").append(zyjc);
        }
        return sb.toString();
    }

    /**
     * All four lines always appear, with null values shown as empty.
     */
    private static String buildOrderText(String name, String code, String price, String volume, String jylx) {
        return "合约名称: " + orEmpty(name) + "\n合约代码: " + orEmpty(code) + "\n委托价格: " + orEmpty(price)
                + "\n交易类型: " + lots(jylx, volume);
    }

    /**
     * Runs on each show(), so visibility always follows the current flags.
     */
    private void updateVisibility() {
        titleText.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        msgText.setVisibility(hasMsg ? View.VISIBLE : View.GONE);
        if (hasOption) {
            optionText.setText(buildOptionText());
        }
        optionLayout.setVisibility(hasOption || hasKJFS || hasKJZD ? View.VISIBLE : View.GONE);
        optionText.setVisibility(hasOption ? View.VISIBLE : View.GONE);
        // The 快捷反手 and 快捷追单 texts are rebuilt even when hidden.
        fsTitleText.setText("快捷反手");
        fsText.setText(buildOrderText(fsName, fsCode, fsPrice, fsVolume, fsJylx));
        fsTitleText.setVisibility(hasKJFS ? View.VISIBLE : View.GONE);
        fsText.setVisibility(hasKJFS ? View.VISIBLE : View.GONE);
        zdTitleText.setText("快捷追单");
        zdText.setText(buildOrderText(zdName, zdCode, zdPrice, zdVolume, zdJylx));
        zdTitleText.setVisibility(hasKJZD ? View.VISIBLE : View.GONE);
        zdText.setVisibility(hasKJZD ? View.VISIBLE : View.GONE);
        selfDefinedText.setVisibility(hasSelfDefined ? View.VISIBLE : View.GONE);
        timeReminderText.setVisibility(hasTimeReminder ? View.VISIBLE : View.GONE);
        editText.setVisibility(hasEdit ? View.VISIBLE : View.GONE);
        checkBox.setVisibility(hasCheckBox ? View.VISIBLE : View.GONE);

        verticalButtons.setVisibility(hasExtraButtons ? View.VISIBLE : View.GONE);
        // With no button set at all, a plain 确定 button that only dismisses is added so the dialog
        // can still be closed; the flag stays set until clear().
        if (!hasPositiveButton && !hasNegativeButton && !hasExtraButtons) {
            positiveButton.setText("确定");
            positiveButton.setOnClickListener(v -> dialog.dismiss());
            hasPositiveButton = true;
        }
        buttonContainer.setVisibility(hasPositiveButton || hasNegativeButton ? View.VISIBLE : View.GONE);
        positiveButton.setVisibility(hasPositiveButton ? View.VISIBLE : View.GONE);
        negativeButton.setVisibility(hasNegativeButton ? View.VISIBLE : View.GONE);
        // The divider is only needed between two visible buttons.
        buttonDivider.setVisibility(hasPositiveButton && hasNegativeButton ? View.VISIBLE : View.GONE);
    }

    public void show() {
        if (context == null || dialog == null || !isContextAlive()) {
            return;
        }
        // The texts are composed here, so all setter calls made before show() take effect.
        updateVisibility();
        dialog.show();
    }

    public boolean isShowing() {
        return context != null && dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Unlike isContextAlive, this checks only isDestroyed, so a finishing activity's dialog
        // can still be dismissed.
        if (dialog != null && dialog.isShowing()
                && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
            dialog.dismiss();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (context != null && dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    /**
     * Resets what the setters recorded so that a kept dialog can be filled again.
     */
    public void clear() {
        // Only flags and stored data are reset; view texts, listeners, the edit text, the checkbox
        // state and negBtnKeepDialog stay. The parts are hidden on the next show() because their
        // flags are false.
        if (context == null) {
            return;
        }
        hasTitle = hasMsg = hasOption = hasKJFS = hasKJZD = hasSelfDefined = false;
        hasTimeReminder = hasEdit = hasCheckBox = false;
        hasPositiveButton = hasNegativeButton = hasExtraButtons = false;
        optionName = optionCode = optionPrice = optionVolume = optionJylx = optionBzj = optionLowerPrice = null;
        fsName = fsCode = fsPrice = fsVolume = fsJylx = null;
        zdName = zdCode = zdPrice = zdVolume = zdJylx = null;
        zsjc = zyjc = null;
        optionZdc = false;
        // setExtraButton shows these directly, so they are hidden directly here.
        for (Button button : extraButtons) {
            button.setVisibility(View.GONE);
        }
    }
}
