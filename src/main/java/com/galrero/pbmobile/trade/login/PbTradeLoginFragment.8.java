package com.galrero.pbmobile.trade.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbSecurityKeyboard;
import com.galrero.pbmobile.fingerprint.PbFingerPrintManager;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.trade.PbTradeSmsVerificationActivity;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.pbmobile.utils.PbPopNoRecordUtil;
import com.galrero.pbmobile.ytz.pbytzui.PbRiskBookDialog;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbStartupDataQuery.AllHQQueryReturnInterface,
        PbOnThemeChangedListener {

    static final int LOGIN_FLAG_COUNT = 3;
    static boolean sLoginFlag = false;
    String cachedGroupKey;
    String accountType2;
    private RadioGroup loginModeRadioGroup;
    private View rootView;
    private RadioButton accountModeRadioButton;
    private EditText accountEdit;
    private ImageView clearAccountButton2;
    private EditText dynamicPwdEdit;
    private EditText etPassword;
    private EditText etCheckCode;
    private ImageView clearPasswordButton;
    private ImageView bannerIcon;
    private Button loginButton;
    private CheckBox cbRememberPassword;
    private CheckBox autoLoginBox;
    private TextView forgotPasswordTextView;
    private RadioButton radioAlreadyLogin;
    private RelativeLayout accountInputLayout;
    private TextView registerTextView;
    private CheckBox checkBoxAgree;
    private ImageView headerImage;
    private RelativeLayout contentLayout;
    private TextView tvLoginType;
    private TextView forgotPwdText;
    private boolean hasPendingLogin = false;
    private boolean isAccountInputLocked = false;
    private boolean isAccountTypeLocked = false;
    private PbModuleObject moduleObject;
    private boolean isDialogShowing = false;
    private int loginMode = -1;
    private int nodeIndex = 0;
    private int accountTypeIndex = 0;
    private String accountNo;
    private String fingerprintHash;
    private JSONObject loginConfig;
    private String loginType;
    private String errorMessage;
    private boolean isRegistered = false;
    private ArrayList<PbUser> accountList = new ArrayList<>();
    private int loggingInAccountId = -1;
    private Dialog confirmDialog;
    private PbAlertDialog alertDialog;

    private List<PbUser> alreadyLoginUsers;
    private boolean accountInfoDone;
    private int inputFlags = 0;
    private boolean isFaceEnabled;
    private boolean isRiskAccepted;
    private boolean futuresDataChecked;
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    private Timer loginTimer;
    private PbSecurityKeyboard securityKeyboard;
    private int keyboardHeight;
    private EditText focusedEdit;
    private PbRiskBookDialog riskBookDialog;
    private boolean isAutoLogin;
    private PbThemeChangeReceiver themeChangeReceiver;
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface di) {
            // While isSecondaryAuthPending is set, closing the dialog leaves the login running;
            // any other dismissal cancels the current attempt.
            if (!isSecondaryAuthPending) {
                cancelPendingLogin();
            }
        }
    };
    private String pendingAccountName;
    private PbOnTradeFragmentListener tradeListener;
    private final Runnable focusAfterLayoutRunnable;

    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence text;

            public PasswordCharSequence(CharSequence text) {
                this.text = text;
            }

            @Override
            public int length() {
                return text.length();
            }

            @Override
            public CharSequence subSequence(int index_start, int index_end) {
                return text.subSequence(index_start, index_end);
            }

            @Override
            public char charAt(int i) {
                // Every position reads back as the same dot while length() still follows the real
                // text, so cursor and selection indexes match the typed characters.
                return '\u25CF';
            }
        }
    }

    private void setupAccountInput() {
        etCheckCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearAccountButton2.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton2.setVisibility(View.INVISIBLE);
                }
            }
        });
        etCheckCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The touch is always consumed, so the system keyboard never opens for this field.
                // Only on finger-up is focus taken and the security keyboard shown in its place.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    etCheckCode.requestFocus();
                    hideSoftInputMethod(etCheckCode);
                    // One security keyboard is built on first use and shared by both fields, and
                    // it is excluded from screen recording. resetKeyboard and setEditText rebind
                    // it to whichever field was tapped.
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity).build();
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }
                    securityKeyboard.resetKeyboard();
                    bindKeyboardListener(securityKeyboard);
                    securityKeyboard.setEditText(etCheckCode);
                    securityKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    private void setupPasswordInput() {
        dynamicPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        dynamicPwdEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    dynamicPwdEdit.requestFocus();
                    // The dot mask is applied again on every tap, so the field is masked before
                    // any key is entered.
                    dynamicPwdEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                    hideSoftInputMethod(dynamicPwdEdit);
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity).build();
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }
                    securityKeyboard.resetKeyboard();
                    bindKeyboardListener(securityKeyboard);
                    securityKeyboard.setEditText(dynamicPwdEdit);
                    securityKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    private void resetInputFields() {
        accountTypeIndex = 0;
        accountEdit.setText("");
        etPassword.setText("");
        fingerprintHash = "";
        etCheckCode.setText("");
        if (bannerIcon != null) {
            // A new check-code image is drawn whenever the typed check code is cleared, so the
            // image and input stay paired.
            bannerIcon.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        dynamicPwdEdit.setText("");
    }

    /**
     * Unlike resetInputFields, this keeps a non-empty account and password. It reloads the stored
     * accounts only when the account box is empty, and always clears the check code and dynamic
     * password.
     */
    private void refreshLoginForm() {
        if (alreadyLoginAdapter != null) {
            loadAlreadyLoginUsers();
            alreadyLoginAdapter.notifyDataSetChanged();
        }
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            loadAccountsByLoginType(loginType);
        }
        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            etPassword.setText("");
            fingerprintHash = "";
        }
        etCheckCode.setText("");
        if (bannerIcon != null) {
            bannerIcon.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        dynamicPwdEdit.setText("");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == checkBoxAgree.getId()) {
            // A null hash means there is nothing to reveal or mask, and a locked input is left as
            // it is. Checked shows the stored text; unchecked shows one dot per character, e.g. 6
            // characters give 6 dots.
            if (fingerprintHash == null) {
                return;
            }
            if (isAccountInputLocked) return;
            StringBuilder sb = new StringBuilder();
            if (isChecked) {
                sb.append(fingerprintHash);
            } else {
                for (int i = 0; i < fingerprintHash.length(); i++) {
                    sb.append("\u25CF");
                }
            }
            etPassword.setText(sb.toString());
            // setText puts the cursor at the start, so it is moved back to the end.
            etPassword.setSelection(etPassword.getText().length());
        } else if (buttonView.getId() == autoLoginBox.getId()) {
            if (isChecked) {
                isRegistered = true;
            } else {
                isRegistered = false;
            }
        } else if (buttonView.getId() == cbRememberPassword.getId()) {
            // Only a real user press gets past here; a setChecked call from code also fires this
            // listener but must not start the risk-book flow.
            if (!buttonView.isPressed()) {
                return;
            }
            if (hasPendingLogin) {
                declineRiskBook();
            } else {
                handleRiskBookClick();
            }
        }
    }

    protected void showProgress() {
        showProgress("登录中，请稍候......");
    }

    protected void showProgress(String text) {
        if (TextUtils.isEmpty(text)) return;

        // Any showing progress dialog is discarded first. The text is applied only when a new
        // dialog is built, and empty text shows nothing.
        closeProgress();
        if (confirmDialog == null) {
            confirmDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
            confirmDialog.setContentView(R.layout.pb_list_loading);
            TextView loadingText = (TextView) confirmDialog.findViewById(R.id.loading_text);
            loadingText.setText(text);
            confirmDialog.setCancelable(false);

            confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // The dialog cannot be cancelled. Back-key presses are consumed and passed on
                    // only when the host is PbFirstMainActivity.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        Activity activity = getActivity();
                        if (activity instanceof PbFirstMainActivity) {
                            activity.onKeyDown(keyCode, event);

                        }
                        return true;
                    } else {
                        return false;
                    }

                }
            });
        }
        confirmDialog.show();
    }

    protected void closeProgress() {
        if (mActivity == null) {
            return;
        }
        // Dialogs are not touched once the activity is finishing or destroyed. The reference is
        // cleared only when a showing dialog was closed.
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.cancel();
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    private void dismissAlertDialog() {
        if (mActivity == null) {
            return;
        }
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    private boolean cancelPendingLogin() {
        return cancelLoginForAccount(loggingInAccountId);
    }

    private boolean cancelLoginForAccount(int accountInId) {
        // A call for any id other than the login now in progress is ignored and returns false, so
        // a late callback for an older attempt cannot tear down a newer one.
        if (accountInId != loggingInAccountId) return false;
        // Ids of zero or below (resetFlags uses -1 for "none") skip the logout and flag reset, but
        // the progress dialog and timer are still closed and true is returned.
        if (accountInId>0){
            PbJYDataManager.getInstance().logoutAccount(accountInId);
            resetFlags();
        }
        closeProgress();
        stopLoginTimer();
        return true;
    }

    private void showAlert(String text) {
        if (mActivity == null) {
            return;
        }
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }
        // A dialog that is already up keeps its buttons and only gets the new message. Confirming
        // clears the account number, stored hash, password and dynamic password fields, and draws
        // a new check-code image.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.setMsg(text);
        } else {
            alertDialog.setTitle("提示")
                    .setMsg(text)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            accountNo = "";
                            fingerprintHash = "";
                            etPassword.setText("");
                            etCheckCode.setText("");
                            if (bannerIcon != null) {
                                bannerIcon.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                            }
                            dynamicPwdEdit.setText("");
                        }
                    })
                    .show();
        }
    }


    public void startLoginTimer() {
        loginTimer = new Timer();
        loginTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Fires first 30 s after start and then every 30 s on the Timer's own thread. It
                // stays quiet only once futuresDataChecked, isFaceEnabled and isRiskAccepted are
                // all true; otherwise it posts the timeout to messageHandler so the dialog and
                // view work run on the handler's thread.
                if (futuresDataChecked && isFaceEnabled && isRiskAccepted) {
                    return;
                }
                messageHandler.post(() -> notifyLoginTimeout());
            }

            private void notifyLoginTimeout() {
                // The alert shows only when the cancel went through, i.e. the id being logged in
                // has not changed since the timeout was posted.
                if (cancelPendingLogin()) {
                    showAlert("网络请求超时!");
                }
            }
        }, 30000, 30000);
    }

    public void stopLoginTimer() {
        // Can be called repeatedly; the field is always cleared afterwards.
        if (loginTimer != null) {
            loginTimer.cancel();
        }
        loginTimer = null;
    }


    protected void logoutAccount(int position) {
        // Positions at or past the end of the list, or a null list, are ignored.
        if (alreadyLoginUsers == null || position >= alreadyLoginUsers.size()) {
            return;
        }
        Integer cid = alreadyLoginUsers.get(position).getCid();
        PbJYDataManager.getInstance().logoutAccount(cid);
        updateAccountListVisibility();
    }


    /**
     * alreadyLoginAdapter must already exist here. Once no logged-in users remain, the form is
     * reset, the mode tabs are hidden and the forgot-password link is shown.
     */
    private void updateAccountListVisibility() {
        loadAlreadyLoginUsers();
        alreadyLoginAdapter.notifyDataSetChanged();
        if (alreadyLoginUsers.isEmpty()) {
            resetLoginState();
            loginModeRadioGroup.setVisibility(View.GONE);
            forgotPwdText.setVisibility(View.VISIBLE);

            // The login button label is rewritten only for the isAPPPoboZSCF build.
            if (PbGlobalData.getInstance().isAPPPoboZSCF()) {
                String loginStr = mActivity.getResources().getString(R.string.IDS_DengLu);
                if (loginModeRadioGroup.getVisibility() == View.VISIBLE
                        && forgotPwdText.getVisibility() != View.VISIBLE) {
                    String jgName = PbJgManager.getInstance().getChosenJGName();

                    if (!TextUtils.isEmpty(jgName)) {
                        loginStr = String.format("%s(%s)", loginStr,jgName);
                        loginButton.setText(loginStr);
                    }else {
                        loginButton.setText(loginStr);
                    }
                } else {
                    loginButton.setText(loginStr);
                }
            }
        }
    }

    /**
     * 查询当前券商下的历史登录账号列表
     */
    public void getHistoryAccListByLoginType() {
        // A null loginType leaves the previous accountList in place.
        if (loginType != null) {
            accountList = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        }

    }


    /**
     * loggingInAccountId of -1 marks "no login in progress" for cancelLoginForAccount.
     */
    public void resetFlags() {
        loggingInAccountId = -1;
        futuresDataChecked = false;
        isFaceEnabled = false;
        isRiskAccepted = false;
        accountInfoDone = false;
        inputFlags = 0;
    }

    private boolean isBiometricLoginEnabled() {
        if (loginConfig != null) {
            // Only "1" (case-insensitive) enables it; a missing config or key means disabled.
            String value = loginConfig.getAsString("BiomAuthLogin");
            if (value != null) {
                return "1".equalsIgnoreCase(value);
            }
        }
        return false;
    }

    private boolean isFingerprintAvailable() {
        return 1 == PbFingerPrintManager.getInstance().canFingerprintAuthentication();
    }

    private void onLoginModeSelected(int i) {
        // Only mode 2 starts a login here; other values do nothing.
        if (2 == i) {
            doLogin3();
        }
    }

    private boolean isSmsVerifyEnabled() {
        if (loginConfig != null) {
            String value = loginConfig.getAsString("smsverify");
            if (value != null) {
                // Both "1" and "2" turn SMS verification on; "2" also selects upload mode below.
                if ("1".equalsIgnoreCase(value) || "2".equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasSmsVerifyPhone() {
        String smsPhone = PbPreferenceEngine.getInstance().getString(
                "tradeLoginConfig", "SmsVerifyPhoneNum", "");
        return !TextUtils.isEmpty(smsPhone);
    }

    private void startSmsVerification() {
        // The node is passed to the service one-based (nodeIndex + 1). Auto login adds the extra
        // true argument.
        if (isAutoLogin) {
            ((PbTradeSpeedService) moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, (nodeIndex + 1), true);
        } else {
            ((PbTradeSpeedService) moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, (nodeIndex + 1));
        }
        // Both flags default to false when the config or its key is absent.
        boolean disableTestVerify = false;
        boolean showRiskBook = false;
        if (loginConfig != null) {
            String value = loginConfig.getAsString("disabletestverify");
            if (value != null) {
                disableTestVerify = "true".equalsIgnoreCase(value);
            }
            value = loginConfig.getAsString("showRiskDisclosure");
            if (value != null) {
                showRiskBook = "1".equalsIgnoreCase(value);
            }
        }
        Intent intent = new Intent(mActivity, PbTradeSmsVerificationActivity.class);
        intent.putExtra("LoginType", loginType);
        intent.putExtra("IsUploadType", false);
        intent.putExtra("disabletestverify", disableTestVerify);
        intent.putExtra("showriskbook", showRiskBook);
        if (loginConfig != null) {
            String value = loginConfig.getAsString("smsverify");
            if (value != null) {
                // Upload mode also forwards smsnumber, which may be null if the config lacks it.
                if ("2".equalsIgnoreCase(value)) {
                    intent.putExtra("IsUploadType", true);
                    value = loginConfig.getAsString("smsnumber");
                    intent.putExtra("smsnumber", value);
                }
            }
        }
        startActivity(intent);
    }


    private void scheduleFocusUpdate(View focusedView) {
        // The given view is not used; the shared runnable is posted so it runs after the current
        // message on the handler.
        messageHandler.post(focusAfterLayoutRunnable);
    }

    /**
     * 获取虚拟按键栏高度
     */
    public int getVirtualBarHeigh() {
        // Full screen height from getRealMetrics (looked up by reflection) minus the usable
        // display height. For example 2340 - 2214 gives 126. Any reflection failure returns 0.
        // Needs an attached activity.
        int vh = 0;
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    private int computeKeyboardOffset(PopupWindow popupWindow, EditText focusedView) {
        EditText last = focusedEdit;
        if (last != focusedView && focusedView != null) {
            if (focusedView != last) {
                focusedEdit = focusedView;
            }
            int headBottomY = contentLayout.getHeight();
            View popupView = popupWindow.getContentView();
            // Measuring with 0, 0 (unspecified) gives the popup's natural height before it has
            // been laid out on screen.
            popupView.measure(0, 0);
            int popHeight = popupView.getMeasuredHeight();
            int[] location = new int[2];
            focusedView.getLocationOnScreen(location);//获得editText的y轴坐标
            int y = location[1] + keyboardHeight;
            int viewHeight = focusedView.getHeight();
            int status_bar_height_second = 0;
            int status_bar_height_first = 0;
            status_bar_height_first = getResources().getDimensionPixelSize(R.dimen.pb_public_head_height);
            status_bar_height_second = new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false).getStatusBarHeight();
            // Room left below the focused field, computed as content height plus head height plus
            // status bar height, minus popup height, minus (field's screen top plus keyboardHeight
            // plus field height). A value of zero or below means the keyboard would cover the
            // field.
            int rentTop = headBottomY + status_bar_height_first - popHeight + status_bar_height_second - (y + viewHeight);
            int heightDifference = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);
            // A small positive gap (up to one login item height) still returns a full item height.
            // An overlap returns the item height plus the overlap, so with an item height of 120
            // and rentTop of -50 the offset is 170. A larger gap returns 0.
            if (rentTop > 0 && rentTop <= heightDifference) {
                return heightDifference;
            }
            if (rentTop <= 0) {
                return heightDifference - rentTop;
            }
            return 0;
        }
        // Returned unchanged when the same field gets focus again or no field is given, so
        // repeated taps do not shift the layout twice.
        return keyboardHeight;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending post, including queued timeout checks, so none runs against a
        // destroyed fragment.
        messageHandler.removeCallbacksAndMessages(null);
        if (riskBookDialog != null) {
            riskBookDialog.stopCounter();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            tradeListener = PbTradeLoginUIController.getInstance();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // Registered on the application context's LocalBroadcastManager; onDetach must unregister
        // through the same instance.
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(themeChangeReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(themeChangeReceiver);
        themeChangeReceiver = null;
    }


    @Override
    public void onThemeChanged() {
        applyThemeColors();
        if (alertDialog != null) {
            alertDialog.initViewColors();
        }
        // Only the tab style for the checked mode is reapplied.
        if (accountModeRadioButton != null && accountModeRadioButton.isChecked()) {
            applyThemeToTabs();
        } else if (radioAlreadyLogin != null && radioAlreadyLogin.isChecked()) {
            updateTabTheme();
        }
    }

    private void applyThemeToTabs() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            accountModeRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected_black);
            radioAlreadyLogin.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);
            accountModeRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            radioAlreadyLogin.setTextColor(getResources().getColor(R.color.pb_color15));
        } else {
            accountModeRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected);
            radioAlreadyLogin.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);
            accountModeRadioButton.setTextColor(getResources().getColor(R.color.pb_color1));
            // In the light theme the two tabs differ only in text color; the black theme uses
            // pb_color15 for both.
            radioAlreadyLogin.setTextColor(getResources().getColor(R.color.pb_color15));
        }
    }
}
