/*
 * Runs a second SMS verification in a dialog: it shows a masked phone number, lets the user
 * request a code and then submits the typed code, sending both requests through PbJYDataManager on
 * a new background thread. Callers construct it with the verification kind, scene, channel and
 * phone number, optionally call setSmsVerifyType, then call builder before setCancelable,
 * setCanceledOnTouchOutside or show, since those use the dialog builder creates. Empty input
 * produces an alert instead of a request, and this class reads no response from either request.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbEditDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;

    private PbTimeButton getCodeButton;
    private ImageView backImage;
    private TextView titleView;
    private TextView typeLabelView;
    private TextView subtitleView;
    private Button verifyButton;
    private EditText phoneEdit;
    private EditText codeEdit;

    private String phoneNumber = null;//手机号
    /**
     * Read in initPhoneSection to decide whether the get-code button is shown; only SMS_TYPE_TIMER
     * shows it.
     */
    private int smsVerifyType = SMS_TYPE_TIMER;//验证码验证类型
    private static int SMS_TYPE_TIMER = 1;//获取验证码类型
    private static int SMS_TYPE_PLAIN = 2;//手动输入验证码

    private String inputCode = "";//用户输入验证码

    int verifyKind;//验证码验证类型
    int verifyScene;//验证码验证场景
    int verifyChannel;//验证码验证通道类型

    public PbEditDialog(Context context, int verifyKind, int verifyScene, int verifyChannel, String phoneNumber) {
        this.verifyKind = verifyKind;
        this.verifyScene = verifyScene;
        this.verifyChannel = verifyChannel;
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Must be called before builder, because the value is read only while the views are built.
     */
    public PbEditDialog setSmsVerifyType(int verifyType) {
        this.smsVerifyType = verifyType;
        return this;
    }

    /**
     * Until this runs the dialog field is null.
     */
    public PbEditDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.pb_jy_sms_verify_activity, null);

        initViews(view);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.EditDialogStyle);
        dialog.setContentView(view);

        return this;
    }

    private void initViews(View view) {

        titleView = (TextView) view.findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("二次认证");
        ((TextView) view.findViewById(R.id.tv_down_notice)).setText("为了您的账号安全，请验证二次密码");
        ((TextView) view.findViewById(R.id.tv_smsverify_down_phonenumber)).setText("验证方式");

        backImage = (ImageView) view.findViewById(R.id.img_public_head_left_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        // The risk-agreement checkbox and its notice in the layout are hidden for this check.
        view.findViewById(R.id.checkbox_risk_book).setVisibility(View.GONE);
        view.findViewById(R.id.tv_notice_risk_book).setVisibility(View.GONE);

        applyTheme(view);

        initPhoneSection(view);
    }

    private void initPhoneSection(View view) {
        view.findViewById(R.id.ll_smsverify_down_type).setVisibility(View.VISIBLE);
        phoneEdit = (EditText) view.findViewById(R.id.edit_register_phonenum);
        // The phone field is display-only; requests use the number given to the constructor.
        phoneEdit.setEnabled(false);
        if (null != phoneNumber) {
            int len = phoneNumber.length();
            // Keeps the first len-8 and last 4 characters and hides the 4 between them:
            // "12345678901" becomes "123****8901". A number shorter than 8 characters makes
            // substring throw.
            String maskPhoneNumber = phoneNumber.substring(0, len - 8) + "****" + phoneNumber.substring(len - 4, len);
            phoneEdit.setText(maskPhoneNumber);
        }

        codeEdit = (EditText) view.findViewById(R.id.edit_register_yzm);
        getCodeButton = (PbTimeButton) view.findViewById(R.id.btn_register_hqyzm);
        // 120000 ms is passed as the countdown length, together with the labels shown before and
        // after a request.
        getCodeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(120000L);
        getCodeButton.setOnClickListener(this);
        if (smsVerifyType == SMS_TYPE_TIMER) {
            getCodeButton.setVisibility(View.VISIBLE);
        } else {
            getCodeButton.setVisibility(View.GONE);
        }

        verifyButton = (Button) view.findViewById(R.id.btn_sms_verify_down);
        verifyButton.setOnClickListener(this);
    }

    /**
     * Colours each view of the inflated layout by theme colour id through PbThemeManager, once at
     * build time.
     */
    private void applyTheme(View view) {
        PbThemeManager mThemeManager = PbThemeManager.getInstance();
        mThemeManager.setBackgroundColorByResIdWithPbColorId(view, R.id.ll_jy_sms, "c_4_2");
        mThemeManager.setBackgroundColorByResIdWithPbColorId(view, R.id.ind_jy_sms_verity_title, "c_2_1");

        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.tv_public_head_middle_name, "c_1_4");

        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.tv_down_notice, "c_1_6");
        mThemeManager.setBackgroundColorByResIdWithPbColorId(view, R.id.line_phonenumber_top, "c_4_12");
        mThemeManager.setBackgroundColorByResIdWithPbColorId(view, R.id.ll_smsverify_down_phonenumber, "c_4_15");

        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.tv_smsverify_down_phonenumber, "c_1_7");
        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.edit_register_phonenum, "c_1_6");
        mThemeManager.setBackgroundColorByResIdWithPbColorId(view, R.id.line_phonenumber_bottom, "c_4_12");

        mThemeManager.setBackgroundColorByResIdWithPbColorId(view, R.id.ll_smsverify_checkcode_down_type, "c_4_15");

        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.tv_smsverify_down_checkcode, "c_1_7");
        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.edit_register_yzm, "c_1_6");
        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.btn_register_hqyzm, "c_1_5");
        mThemeManager.setBackgroundColorByResIdWithPbColorId(view, R.id.btn_register_hqyzm, "c_4_7");

        mThemeManager.setBackgroundColorByResIdWithPbColorId(view, R.id.line_smsverity_checkcode_bottom, "c_4_12");

        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.btn_sms_verify_down, "c_1_5");
        mThemeManager.setBackgroundColorByResIdWithPbColorId(view, R.id.btn_sms_verify_down, "c_6_3");

        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.tv_smsverify_up_type_1, "c_1_6");
        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.yhmsg, "c_1_6");
        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.tv_smsverify_up_type_2, "c_1_6");
        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.yhphone, "c_1_6");
        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.tv_smsverify_up_type_3, "c_1_6");

        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.tv_smsverify_up_type_4, "c_1_6");
        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.btn_sms_register_up, "c_1_5");
        mThemeManager.setBackgroundColorByResIdWithPbColorId(view, R.id.btn_sms_register_up, "c_6_3");

        mThemeManager.setTextColorByResIdWithPbColorId(view, R.id.btn_sms_verify_up, "c_1_5");
        mThemeManager.setBackgroundColorByResIdWithPbColorId(view, R.id.btn_sms_verify_up, "c_6_1");
    }

    public PbEditDialog setCancelable(boolean cancel) {
        // Needs builder to have run; unlike isShowing, dismiss and setOnDismissListener, this does
        // not check for a null dialog.
        dialog.setCancelable(cancel);
        return this;
    }

    public PbEditDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }

        return dialog.isShowing();
    }

    public void dismiss() {
        // Returns quietly when never built or already hidden.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        dialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (null != dialog) {
            dialog.setOnDismissListener(listener);
        }
    }

    private void requestVerifyCode() {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // The work flag given to the button is true only when a request is actually sent.
            getCodeButton.setWorkFlag(true);
            // The request runs on a new thread so the click handler returns at once.
            new Thread(() -> sendVerifyCodeRequest()).start();
        } else {
            getCodeButton.setWorkFlag(false);
            showAlert("手机号码不能为空！");
        }
    }

    private void sendVerifyCodeRequest() {
        PbJYDataManager.getInstance().Request_GetVerifyCode(verifyKind, verifyScene, verifyChannel, phoneNumber);
    }

    private void showAlert(String content) {
        new PbAlertDialog(context).builder().setTitle("提示").setMsg(content).setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

            // The listener does nothing of its own; the alert only shows the message.
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    private void submitVerifyCode() {
        // Stored in a field so the background thread sending the check reads the same text.
        inputCode = codeEdit.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(inputCode)) {
            // A negative verifyKind gets an alert asking the user to request a code again instead
            // of a check request.
            if (verifyKind >= 0) {
                new Thread(() -> sendCheckCodeRequest()).start();
            } else {
                showAlert("未获取验证码，请重新点击获取验证码！");
            }
        } else {
            showAlert("手机号码或验证码不能为空，请重新输入！");
        }
    }

    private void sendCheckCodeRequest() {
        PbJYDataManager.getInstance().Request_CheckVerifyCode(verifyKind, verifyScene, verifyChannel
                , phoneNumber, inputCode);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: get code, submit, and back, which closes the dialog.
        int id = v.getId();
        if (id == R.id.btn_register_hqyzm) {
            requestVerifyCode();
        } else if (id == R.id.btn_sms_verify_down) {
            submitVerifyCode();
        } else if (id == R.id.img_public_head_left_back) {
            dismiss();
        }
    }
}
