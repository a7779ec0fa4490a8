/*
 * A centered popup that collects the passwords needed to query a bank balance. showWindow builds a
 * QueryYEView, dims the activity window and shows the popup over the anchor. The view reads the
 * bank item's mYECXMMBZ code to decide which of the fund and bank password rows appear. Passwords
 * are typed on a shared PbSecurityKeyboard rather than the system keyboard, and confirm checks the
 * required ones before passing both strings and the item to the QueryYEConfirmInterface listener.
 * Every dismissal runs onWindowDismissed, which closes the keyboard, drops the view and popup and
 * restores the window alpha. setBankInfo must come before showWindow, because the rows and labels
 * are set while the view is built.
 */
package com.galrero.pbmobile.trade.transfer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.trade.PbTradeBankItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbButton;
import com.galrero.pbmobile.customui.PbEditText;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.keyboard.PbSecurityKeyboard;
import com.galrero.pbmobile.utils.PbPopNoRecordUtil;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PbTradeQueryYEWindow implements PbOnThemeChangedListener {

    /**
     * These fields are package-private and read directly by the inner QueryYEView: anchorView
     * places the keyboard, bankItem drives the labels, row visibility and validation, and
     * confirmListener receives the result.
     */
    PopupWindow popupWindow;
    QueryYEView queryYEView;
    Activity activity;
    View anchorView;
    PbTradeBankItem bankItem;
    QueryYEConfirmInterface confirmListener;

    public PbTradeQueryYEWindow(Activity act)
    {
        this.activity = act;
    }

    public void setBankInfo(PbTradeBankItem item)
    {
        this.bankItem = item;
    }

    public void setConfirmListener(QueryYEConfirmInterface listener)
    {
        this.confirmListener = listener;
    }

    public void setBackgroundAlpha(float bgAlpha)
    {
        // The alpha applies to the whole activity window: 0.55f fades the page behind the popup
        // and 1.0f restores it, while the popup, being its own window, stays opaque.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public void showWindow(Context context, View anchor)
    {
        // A new view and popup are made on every call, so passwords typed during an earlier
        // showing are not carried over.
        queryYEView = new QueryYEView(context);

        anchorView = anchor;

        popupWindow = new PopupWindow(queryYEView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with a non-null background lets the back key and touches outside close
        // the popup, and those closes also pass through onWindowDismissed.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);

        setBackgroundAlpha(0.55f);

        popupWindow.setOnDismissListener(()->{
            onWindowDismissed();
        });

        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    /**
     * The security keyboard is shown on its own at anchorView, so it is closed here or it would
     * stay on screen after the popup.
     */
    private void onWindowDismissed()
    {
        if (queryYEView != null && queryYEView.keyboard != null)
        {
            queryYEView.keyboard.dismiss();
        }
        // With both references cleared, isShowing returns false and clearPwdEdit and
        // onThemeChanged do nothing until showWindow runs again.
        queryYEView = null;
        popupWindow = null;

        setBackgroundAlpha(1.0f);
    }


    public boolean isShowing()
    {
        if (popupWindow != null)
        {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void dismissWindow()
    {
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
    }

    /**
     * Empties both fields and the cached password strings and closes the keyboard, so the user
     * must type again before confirming.
     */
    public void clearPwdEdit()
    {
        if (queryYEView != null)
        {
            queryYEView.clearPwdInput();
        }
    }

    @Override
    public void onThemeChanged() {
        if (queryYEView != null)
        {
            queryYEView.onThemeChanged();
        }
    }

    private int getDefaultOffsetX()
    {
        return 0;
    }

    private int getDefaultOffsetY()
    {
        return 0;
    }

    private boolean isViewVisible()
    {
        return queryYEView != null && queryYEView.getVisibility() == View.VISIBLE;
    }

    /**
     * onConfirm gets the bank password first and the fund password second; the popup stays open
     * after it, while onCancel is called after the popup has been dismissed.
     */
    public interface QueryYEConfirmInterface
    {
        void onConfirm(String bkpwd, String fdpwd, PbTradeBankItem item);
        void onCancel();
    }

    class QueryYEView extends FrameLayout implements PbOnThemeChangedListener{

        View contentView;
        PbRelativeLayout fundPwdLayout;
        PbRelativeLayout bankPwdLayout;
        PbThemeView fundPwdLine;
        PbThemeView bankPwdLine;
        PbEditText fundPwdEdit;
        PbEditText bankPwdEdit;

        PbTextView bankNameText;
        PbTextView bankCardText;

        PbButton cancelButton;
        PbButton confirmButton;

        /**
         * One keyboard is shared by both password fields; it is created on the first touch and
         * retargeted to whichever field is touched next.
         */
        private PbSecurityKeyboard keyboard;

        /**
         * Plain values reported by the keyboard's onKeyDown callback; validation and onConfirm
         * read these strings, not the EditText contents, and they are null until the keyboard
         * reports or clearPwdInput runs.
         */
        String fundPwd;
        String bankPwd;

        public QueryYEView(Context context)
        {
            this(context, null);
        }

        public QueryYEView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            initViews(context);
        }

        public void clearPwdInput()
        {
            if (fundPwdEdit != null)
            {
                fundPwdEdit.setText("");
            }

            if (bankPwdEdit != null)
            {
                bankPwdEdit.setText("");
            }

            fundPwd = "";
            bankPwd = "";

            if (keyboard != null)
            {
                keyboard.dismiss();
            }
        }

        private void initViews(Context context)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this view as root attaches the layout inside the FrameLayout, which
            // is why the buttons can be found with this view's own findViewById.
            contentView = inflater.inflate(R.layout.pb_trade_query_ye_view, this);

            fundPwdLayout = (PbRelativeLayout) contentView.findViewById(R.id.rlayout_zijin_mima);
            bankPwdLayout = (PbRelativeLayout) contentView.findViewById(R.id.rlayout_yinhang_mima);
            fundPwdLine = (PbThemeView) contentView.findViewById(R.id.line_zjmm);
            bankPwdLine = (PbThemeView) contentView.findViewById(R.id.line_yhmm);
            bankNameText = (PbTextView)contentView.findViewById(R.id.tv_select_bank_value);
            bankCardText = (PbTextView)contentView.findViewById(R.id.tv_select_bank_value1);

            setupFundPwdEdit();
            setupBankPwdEdit();

            cancelButton = (PbButton)findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener((view)->{
                onCancelClick(view);
            });

            confirmButton = (PbButton)findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener((view)->{
                onConfirmClick(view);
            });

            // Runs after the rows and fields are looked up, since it changes their visibility and
            // text.
            updateVisibility();
        }

        private void onCancelClick(View view)
        {
            // The popup closes before the listener hears of the cancel, so the listener sees
            // isShowing return false.
            dismissWindow();

            if (confirmListener != null)
            {
                confirmListener.onCancel();
            }
        }

        private void onConfirmClick(View view)
        {
            validateAndConfirm();
        }

        private void updateVisibility()
        {
            // Without a bank item the labels and rows keep whatever the layout defines.
            if (bankItem == null)
            {
                return;
            }

            // An empty bank name shows the placeholder and blanks the card label; the card check
            // below may still fill it.
            if (TextUtils.isEmpty(bankItem.mYHMC))
            {
                bankNameText.setText("无");
                bankCardText.setText("");
            }else
            {
                bankNameText.setText(bankItem.mYHMC);
            }

            if (TextUtils.isEmpty(bankItem.mYHZH))
            {
                bankCardText.setText("");
            }else
            {
                // Only the last four digits are shown when there are more than four: "123456789"
                // (length 9) becomes "(尾号6789)", while "1234" (length 4) is shown whole as
                // "(1234)".
                int len = bankItem.mYHZH.length();
                String cardStr;

                if (len > 4)
                {
                    cardStr = "(尾号" + bankItem.mYHZH.substring(len - 4) + ")";
                }else
                {
                    cardStr = "(" + bankItem.mYHZH + ")";
                }

                bankCardText.setText(cardStr);
            }

            // 0 and 7 hide both rows, 1 and 6 show both, 4 shows only the fund row and 5 only the
            // bank row; any other value, including unparsable text, leaves the layout defaults.
            // validateAndConfirm groups the codes the same way, so the two switches must change
            // together.
            int mmbz = PbSTD.StringToInt(bankItem.mYECXMMBZ);
            switch (mmbz)
            {
                // 0 不需要密码
                case 7:
                case 0:
                {
                    fundPwdLayout.setVisibility(View.GONE);
                    bankPwdLayout.setVisibility(View.GONE);
                    bankPwdLine.setVisibility(View.GONE);
                    fundPwdLine.setVisibility(View.GONE);
                } break;
                // 1 需要 银行密码、及资金密码
                case 6:
                case 1:
                {
                    fundPwdLayout.setVisibility(View.VISIBLE);
                    bankPwdLayout.setVisibility(View.VISIBLE);
                    bankPwdLine.setVisibility(View.VISIBLE);
                    fundPwdLine.setVisibility(View.VISIBLE);
                } break;
                // 4 需要密码（资金密码）
                case 4:
                {
                    fundPwdLayout.setVisibility(View.VISIBLE);
                    fundPwdLine.setVisibility(View.VISIBLE);
                    bankPwdLayout.setVisibility(View.GONE);
                    bankPwdLine.setVisibility(View.GONE);
                } break;
                // 5 需要密码（银行密码）
                case 5:
                {
                    fundPwdLayout.setVisibility(View.GONE);
                    fundPwdLine.setVisibility(View.GONE);
                    bankPwdLayout.setVisibility(View.VISIBLE);
                    bankPwdLine.setVisibility(View.VISIBLE);
                } break;
            }
        }

        // 资金密码
        private void setupFundPwdEdit()
        {
            fundPwdEdit = (PbEditText) contentView.findViewById(R.id.pb_et_zjmm);
            fundPwdEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            fundPwdEdit.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The keyboard opens on finger-up only, and returning true consumes every
                    // touch, so the field's own touch handling does not run.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        fundPwdEdit.requestFocus();

                        //请求焦点后禁用软键盘
                        disableSoftInput(fundPwdEdit);

                        // The keyboard is built once; screen-recording protection is applied then
                        // and carries over to later showings.
                        if (keyboard == null) {
                            keyboard = new PbSecurityKeyboard(activity)
                                    .build();

                            // 键盘弹窗禁止录屏
                            PbPopNoRecordUtil.instance().noScreenRecord(keyboard);
                        }
                        // The keyboard is pointed at this field and seeded with the cached
                        // fundPwd, and each key press stores the reported value back into fundPwd.
                        keyboard.setEditText(fundPwdEdit)
                                .setIsPasswordType(true)
                                .setPasswordVisibility(false)
                                .setVariableInitValue(fundPwd)
                                .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                                    @Override
                                    public void onKeyDown(String value) {
                                        fundPwd = value;
                                    }
                                });
                        // The keyboard is placed at the bottom centre of the window that holds
                        // anchorView.
                        keyboard.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    return true;
                }
            });
        }

        // 银行密码
        private void setupBankPwdEdit()
        {
            bankPwdEdit = (PbEditText) contentView.findViewById(R.id.pb_et_yhmm);
            bankPwdEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Same flow as the fund field, but the keyboard is seeded from and writes back to
            // bankPwd.
            bankPwdEdit.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        bankPwdEdit.requestFocus();

                        //请求焦点后禁用软键盘
                        disableSoftInput(bankPwdEdit);

                        if (keyboard == null) {
                            keyboard = new PbSecurityKeyboard(activity)
                                    .build();

                            // 键盘弹窗禁止录屏
                            PbPopNoRecordUtil.instance().noScreenRecord(keyboard);
                        }
                        keyboard.setEditText(bankPwdEdit)
                                .setIsPasswordType(true)
                                .setPasswordVisibility(false)
                                .setVariableInitValue(bankPwd)
                                .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                                    @Override
                                    public void onKeyDown(String value) {
                                        bankPwd = value;
                                    }
                                });
                        keyboard.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    return true;
                }
            });
        }

        /**
         禁用键盘，保留光标
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void disableSoftInput(EditText editText) {
            // The system keyboard is hidden, the window is told to keep it hidden, and then
            // show-on-focus is turned off for the field, so focus and the cursor stay while the
            // system keyboard does not appear.
            hideSoftInput(editText);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            int currentVersion = Build.VERSION.SDK_INT;
            String methodName = null;
            // API 16 and up uses setShowSoftInputOnFocus, 14 and 15 use setSoftInputShownOnFocus,
            // and below 14 the input type is set to TYPE_NULL instead.
            if (currentVersion >= 16) {
                methodName = "setShowSoftInputOnFocus";
            } else if (currentVersion >= 14) {
                methodName = "setSoftInputShownOnFocus";
            }
            if (methodName == null) {
                editText.setInputType(InputType.TYPE_NULL);
            } else {
                try {
                    // The method is found by name through reflection; when it cannot be found the
                    // TYPE_NULL fallback applies, and other reflection failures are only printed.
                    Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                    setShowSoftInputOnFocus.setAccessible(true);
                    setShowSoftInputOnFocus.invoke(editText, false);
                } catch (NoSuchMethodException e) {
                    editText.setInputType(InputType.TYPE_NULL);
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        //隐藏软键盘
        private void hideSoftInput(EditText editText) {
            InputMethodManager imm;
            imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The hide request is only sent while the input method manager reports itself active.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        private void validateAndConfirm()
        {
            // Without a bank code nothing is checked and the listener is not called; only an error
            // alert appears.
            if (bankItem != null && !TextUtils.isEmpty(bankItem.mYHBM))
            {
                int mmbz = PbSTD.StringToInt(bankItem.mYECXMMBZ);
                switch (mmbz)
                {
                    //需要资金密码和银行密码
                    case 1:
                    case 6:
                    {
                        // A password is required only when its cached value is empty and its row
                        // is visible, and the fund password is checked first; with code 1, an
                        // empty fund value alerts and returns even if the bank value is also
                        // empty.
                        if (TextUtils.isEmpty(fundPwd) &&
                                fundPwdLayout.getVisibility() == View.VISIBLE
                                ) {
                            showAlert("资金密码不能为空，请重新输入！");
                            return;
                        }

                        if (TextUtils.isEmpty(bankPwd) &&
                                bankPwdLayout.getVisibility() == View.VISIBLE)
                        {
                            showAlert("银行密码不能为空，请重新输入！");
                            return;
                        }
                    } break;

                    case 5:
                    {
                        if (TextUtils.isEmpty(bankPwd) &&
                                bankPwdLayout.getVisibility() == View.VISIBLE)
                        {
                            showAlert("银行密码不能为空，请重新输入！");
                            return;
                        }
                    } break;

                    case 4:
                    {
                        if (TextUtils.isEmpty(fundPwd) &&
                                fundPwdLayout.getVisibility() == View.VISIBLE
                                ) {
                            showAlert("资金密码不能为空，请重新输入！");
                            return;
                        }
                    } break;
                }

                // Codes 0, 7 and any unlisted value reach this point without checks and pass
                // whatever strings are cached, possibly null if nothing was typed.
                if (confirmListener != null)
                {
                    confirmListener.onConfirm(bankPwd, fundPwd, bankItem);
                }
            }else
            {
                showAlert("银行信息错误!");
            }
        }

        private void showAlert(String msg)
        {
            // A new alert is built for each message, so repeated errors can show several dialogs,
            // unlike the reused alert in the fragment.
            new PbAlertDialog(getContext()).builder().
                    setTitle("提示").
                    setMsg(msg).
                    setCancelable(false).
                    setCanceledOnTouchOutside(false).
                    setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }

        @Override
        public void onThemeChanged() {

        }
    }
}
