/*
 * Runs the trade phone verification screen in one of two modes chosen by the "IsUploadType" extra.
 * In download mode the user types a phone number, asks the server for an SMS code on a background
 * thread, types the code and sends a check request. Optionally a risk disclosure must be read and
 * ticked first. In upload mode the page generates a code, the user texts it from their own phone,
 * and a check request compares the server's returned token with that code. Replies arrive through
 * MyHandler. A single Timer turns missing replies into a timeout alert, or into one retry in
 * download mode. requestLock guards the request numbers that replies are matched against.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.NolineClickSpan;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbTimeButton;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.ytz.pbytzui.PbRiskBookDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 证券交易手机号验证页面
 */

public class PbTradeSmsVerificationActivity extends PbBaseActivity implements
        View.OnClickListener {
    /**
     * Multiplied by 1000 in startVerifyTimer, so each wait for a reply lasts 10000 ms.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;
    /**
     * Read once in onPreCreated before initView, which builds only the matching layout, so the
     * other mode's view fields stay null.
     */
    private boolean isUploadType; // 验证方式:true for 上传,false for 下载,default false
    private ImageView backButton; // 标题栏返回
    private TextView headerTitle; // 标题栏提示文字
    private EditText phoneEdit; // 手机号输入
    private EditText codeEdit; // 验证码输入
    private PbTimeButton sendCodeButton;// 获取验证码按钮
    private Button downVerifyButton; // 下载类型的验证按钮
    private Button upRegisterButton; // 上传类型的注册按钮
    private Button upVerifyButton; // 上传类型的验证按钮
    private TextView upMsgView;
    private TextView upPhoneView;
    /**
     * When true, isTestAccount always returns false, so the fixed test pair must go through the
     * server.
     */
    private boolean disableTestVerify;
    /**
     * Returned by isRiskBookEnabled; decides whether the checkbox and notice are shown and whether
     * verifyDownCode enforces them.
     */
    private boolean showRiskBook;
    /**
     * Only one timer exists at a time, because startVerifyTimer cancels the previous one before
     * creating a new one.
     */
    private Timer verifyTimer; // 请求发出后, 10秒未应答, 触发超时处理
    private CheckBox riskBookCheckBox;
    private TextView riskBookNoticeView;
    private PbAlertDialog alertDialog;
    private PbRiskBookDialog riskBookDialog;
    /**
     * Becomes true when the risk book is disabled or the dialog's confirm button is pressed; until
     * then the checkbox listener unticks the box.
     */
    private boolean riskBookAgreed;
    /**
     * Cache of the disclosure file text, filled by loadRiskBookText the first time the dialog
     * opens.
     */
    private String riskBookText;
    private final MyHandler handler = new MyHandler(this);
    private String smsNumber;
    private String loginType;
    /**
     * Shared with the background request threads; refreshed from the edit box before each request,
     * and overwritten by the server value in upload mode.
     */
    private String phoneNumber = "";
    /**
     * Typed by the user in download mode; generated by generateVerifyCode in upload mode and
     * compared with the returned token.
     */
    private String verifyCode = "";
    /**
     * Request id of the last SMS code request; -1 means none is valid, and verifyDownCode then
     * refuses to check a code.
     */
    private int requestId = -1;
    /**
     * Guards requestId and mRequestCode between the request threads and the handler.
     */
    private final Object requestLock = new Object();
    /**
     * Index 0 holds the request number of the first code check and index 1 that of the retry;
     * replies are matched against them and both are reset to -1 once either reply arrives.
     */
    public int[] mRequestCode = new int[2];
    RiskBookClickListener riskBookListener = new RiskBookClickListener();
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_jy_sms_verify_activity);
        this.loginType = getIntent().getStringExtra("LoginType");
        this.isUploadType = getIntent()
                .getBooleanExtra("IsUploadType", false);
        this.disableTestVerify = getIntent().getBooleanExtra("disabletestverify", false);
        this.showRiskBook = getIntent().getBooleanExtra("showriskbook", false);
        this.smsNumber = getIntent().getStringExtra("smsnumber");
        // A missing or empty "smsnumber" extra falls back to a fixed number, which is what upload
        // mode shows and texts to.
        if (TextUtils.isEmpty(this.smsNumber)) {
            smsNumber = "12345678900";
        }
        // mPagerId is passed twice in every request below; mBaseHandler is given the handler whose
        // handleMessage processes the replies.
        this.mPagerId = 802006;
        this.mBaseHandler = handler;
        initView();
    }

    private void initView() {

        headerTitle = (TextView) findViewById(R.id.tv_public_head_middle_name);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText("交易注册");
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // Only the chosen mode's views are looked up and wired, so later code must not touch the
        // other mode's fields.
        if (isUploadType) {
            initUpView();
        } else {
            initDownView();
        }
        PbActivityUtils.screenSecureForActivity(this, true);
        // Runs last, after the visible layout is set up, and colors views of both layouts.
        applyThemeColors();
    }

    private void initDownView() {
        View downLayout = findViewById(R.id.ll_smsverify_down_type);
        downLayout.setVisibility(View.VISIBLE);
        phoneEdit = (EditText) findViewById(R.id.edit_register_phonenum);
        codeEdit = (EditText) findViewById(R.id.edit_register_yzm);
        sendCodeButton = (PbTimeButton) findViewById(R.id.btn_register_hqyzm);
        // The resend countdown length passed is 60 * 1000 = 60000 ms.
        sendCodeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
                .setLenght(60 * 1000);
        sendCodeButton.setOnClickListener(this);
        downVerifyButton = (Button) findViewById(R.id.btn_sms_verify_down);
        downVerifyButton.setOnClickListener(this);
        initRiskBook();
    }

    /**
     * When the risk book is off, riskBookAgreed is set true at once and the checkbox stays hidden,
     * so nothing blocks verification.
     */
    private void initRiskBook() {
        riskBookCheckBox = (CheckBox) findViewById(R.id.checkbox_risk_book);
        riskBookNoticeView = (TextView) findViewById(R.id.tv_notice_risk_book);
        if (isRiskBookEnabled()) {
            riskBookCheckBox.setVisibility(View.VISIBLE);
            riskBookNoticeView.setVisibility(View.VISIBLE);
            riskBookAgreed = false;
            riskBookCheckBox.setOnCheckedChangeListener(riskBookListener);
            // Only the second string becomes colored and clickable; the first stays as plain
            // lead-in text.
            setRiskBookText(PbTradeSmsVerificationActivity.this.getString(R.string.IDS_sms_verify_risk_book_text1),
                    PbTradeSmsVerificationActivity.this.getString(R.string.IDS_sms_verify_risk_book_text3));
        } else {
            riskBookCheckBox.setVisibility(View.GONE);
            riskBookNoticeView.setVisibility(View.GONE);
            riskBookAgreed = true;
        }
    }

    /**
     * Both spans cover only part2. For example, a part1 of 5 characters and a part2 of 4 get spans
     * from index 5 to 9, so tapping only that tail opens the disclosure dialog.
     */
    private void setRiskBookText(String part1, String part2) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(part1);
        builder.append(part2);
        builder.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1")), part1.length(),
                part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new NolineClickSpan() {
            @Override
            public void onClick(View widget) {
                showRiskBookDialog();
            }
        }, part1.length(), part1.length() + part2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        riskBookNoticeView.setText(builder);
        // LinkMovementMethod is needed for the click span to receive taps; the transparent
        // highlight stops the tapped text from flashing a color.
        riskBookNoticeView.setMovementMethod(LinkMovementMethod.getInstance());
        riskBookNoticeView.setHighlightColor(this.getResources().getColor(android.R.color.transparent));
    }

    /**
     * Appends the disclosure title string in bold after msg. Any alert still showing is dismissed
     * first so only one is ever on screen. The confirm listener's body is empty.
     */
    private void showRiskBookAlert(String msg) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(msg);
        String riskMsg = this.getResources().getString(R.string.IDS_sms_verify_risk_book_text3);
        builder.append(riskMsg);
        builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), msg.length(), msg.length() + riskMsg.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = new PbAlertDialog(this).builder()
                .setMsg(builder)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });
        alertDialog.show();
    }

    private boolean isRiskBookEnabled() {
        return this.showRiskBook;
    }

    private String getRiskBookTitle() {
        return this.getResources().getString(R.string.IDS_sms_verify_risk_book_text2);
    }

    /**
     * Reads the disclosure text from the configured resource path on every call and stores the
     * result in riskBookText.
     */
    private String loadRiskBookText() {
        PbFileService fileService = new PbFileService(this);
        riskBookText = fileService.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("PbOptionRiskDisclosure.txt"));
        return riskBookText;
    }

    /**
     * Both dialogs are dismissed before a new disclosure dialog is built. The cached text is used
     * unless it is empty, in which case the file is read again. Before agreement the confirm label
     * shows the countdown, for example "确认(3)", and the button starts a 3-second countdown. After
     * agreement the button is enabled at once.
     */
    private void showRiskBookDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (riskBookDialog != null && riskBookDialog.isShowing()) {
            riskBookDialog.dismiss();
            riskBookDialog = null;
        }

        String riskBookMsg = TextUtils.isEmpty(riskBookText) ? loadRiskBookText() : riskBookText;
        riskBookDialog = new PbRiskBookDialog(this).builder()
                .setTitle(getRiskBookTitle())
                .setMsg(riskBookMsg)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton(riskBookAgreed ? "确认" :
                                String.format("确认(%d)", PbTradeSmsVerificationActivity.RISK_BOOK_COUNTDOWN_SECONDS),
                        v -> PbTradeSmsVerificationActivity.this.onRiskBookAgreed(v));
        riskBookDialog.show();
        if (!riskBookAgreed) {
            riskBookDialog.startCountDown(PbTradeSmsVerificationActivity.RISK_BOOK_COUNTDOWN_SECONDS);
        } else {
            riskBookDialog.setPosBtnEnable(true);
        }
    }

    /**
     * The flag is set before setChecked, so the checkbox listener sees agreement and keeps the
     * tick instead of reverting it.
     */
    private void onRiskBookAgreed(View v) {
        riskBookAgreed = true;
        riskBookCheckBox.setChecked(true);
    }

    private void initUpView() {
        View upLayout = findViewById(R.id.ll_smsverify_up_type);
        upLayout.setVisibility(View.VISIBLE);
        upRegisterButton = (Button) findViewById(R.id.btn_sms_register_up);
        upRegisterButton.setOnClickListener(this);
        upVerifyButton = (Button) findViewById(R.id.btn_sms_verify_up);
        upVerifyButton.setOnClickListener(this);
        upMsgView = (TextView) findViewById(R.id.yhmsg);
        upPhoneView = (TextView) findViewById(R.id.yhphone);
        fillUpFields();
    }

    /**
     * Seconds the disclosure dialog counts down before confirm can be used; also shown in its
     * label.
     */
    static final int RISK_BOOK_COUNTDOWN_SECONDS   = 3;

    /**
     * Runs once while the view is set up, so the code shown and the code later compared stay the
     * same for the life of the page.
     */
    private void fillUpFields() {
        upPhoneView.setText(this.smsNumber);

        verifyCode = generateVerifyCode();
        upMsgView.setText(verifyCode);
    }

    /**
     * Builds six SecureRandom digits and then appends two more characters, giving eight. For
     * example, if identityHashCode of the string is 123456789, "89" is appended. If the hash text
     * is a single character, two more random digits are appended instead.
     */
    private String generateVerifyCode() {
        int i;
        int codeLen = 6;
        Random rand = new SecureRandom();
        String code = new String();
        for (i = 0; i < codeLen; ++i) {
            code += rand.nextInt(10);
        }
        // 为防止重复，附加随机数
        String tID = String.valueOf(System.identityHashCode(code));
        int len = tID.length();
        if (len >= 2) {
            code += tID.substring(len - 2, len);
        } else {
            code += rand.nextInt(10);
            code += rand.nextInt(10);
        }
        return code;
    }

    @Override
    protected void onStop() {
        // Cancelling here keeps a pending timeout or retry from firing while the page is not
        // visible.
        super.onStop();
        stopVerifyTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面销毁，清理所有消息
        handler.removeCallbacksAndMessages(null);
        if (riskBookDialog != null) {
            // Stops the disclosure dialog's countdown so it does not keep running after the page
            // is gone.
            riskBookDialog.stopCounter();
        }
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        if (btnId == R.id.img_public_head_left_back) {
            finish();
        } else if (btnId == R.id.btn_register_hqyzm) {
            requestSmsCode();
        } else if (btnId == R.id.btn_sms_verify_down) {
            verifyDownCode(false);
        } else if (btnId == R.id.btn_sms_register_up) {
            sendSmsFromPhone();
        } else if (btnId == R.id.btn_sms_verify_up) {
            verifyUpCode();
        }
    }

    /**
     * requestId is cleared first, so verification is refused until the new request returns an id.
     * An empty phone stops the button countdown and shows an alert. Otherwise a 10 s timeout
     * starts, and a reply with function number 6403 cancels it.
     */
    private void requestSmsCode() {
        requestId = -1;
        phoneNumber = phoneEdit.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber)) {
            sendCodeButton.setWorkFlag(true);
            startVerifyTimer(false);
            // 在子线程获取短信验证服务
            new Thread(() -> requestSmsCodeInBackground()).start();
        } else {
            sendCodeButton.setWorkFlag(false);
            showAlert("手机号码不能为空，请重新输入！");
        }
    }

    private void requestSmsCodeInBackground() {
        synchronized (requestLock) {
            requestId = PbJYDataManager.getInstance()
                    .Request_GetSMSVerifyCode(
                            mPagerId,
                            mPagerId,
                            phoneNumber,
                            loginType);
        }
    }

    /**
     * Compares a reply's request number with the stored check number for attempt 0 or 1 under the
     * lock.
     */
    private boolean isCheckReply(int index, int requestNO) {
        synchronized (requestLock) {
            return mRequestCode[index] == requestNO;
        }
    }

    /**
     * Validates input, then the risk book, then short-circuits the fixed test pair. A user tap
     * passes false: a first check is sent and a 10 s timer is armed that calls this method again
     * with true. That second pass re-reads the fields and sends a retry with a plain timeout, so
     * one tap waits at most about 20 s. Failed checks return early with an alert.
     */
    private void verifyDownCode(boolean turnOnTestAccount) {
        phoneNumber = phoneEdit.getText().toString();
        verifyCode = codeEdit.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verifyCode)) {
            // Both tests are needed: agreement is set only by the dialog, and the box can be
            // unticked again afterwards.
            if (isRiskBookEnabled()) {
                if (!riskBookAgreed) {
                    showRiskBookAlert("请先阅读\n");
                    return;
                }
                if (!riskBookCheckBox.isChecked()) {
                    showRiskBookAlert("请选勾选 我已阅读并同意 \n");
                    return;
                }
            }
            if (isTestAccount()) {
                onVerifySuccess();
            } else {
                // requestId stays -1 until the background code request has stored a valid id, so a
                // verify tap right after "get code" can still be refused.
                if (requestId >= 0) {
                    if (!turnOnTestAccount) {
                        startVerifyTimer(true);
                        new Thread(() -> checkSmsCodeFirst()).start();
                    } else {
                        startVerifyTimer(false);
                        new Thread(() -> checkSmsCodeSecond()).start();
                    }
                } else {
                    showAlert("未获取验证码，请重新点击获取验证码！");
                }
            }
        } else {
            showAlert("手机号码或验证码不能为空，请重新输入！");
        }
    }

    /**
     * Stores the first attempt's request number in index 0; the last argument 0 marks it as the
     * first try.
     */
    private void checkSmsCodeFirst() {
        synchronized (requestLock) {
            mRequestCode[0] = PbJYDataManager.getInstance()
                    .Request_CheckSMSVerifyCode(
                            requestId,
                            mPagerId,
                            mPagerId,
                            phoneNumber,
                            verifyCode, 0);
        }
    }

    /**
     * Same as the first check, but for the retry: index 1 and last argument 1.
     */
    private void checkSmsCodeSecond() {
        synchronized (requestLock) {
            mRequestCode[1] = PbJYDataManager.getInstance()
                   .Request_CheckSMSVerifyCode(
                            requestId,
                            mPagerId,
                            mPagerId,
                            phoneNumber,
                            verifyCode, 1);
        }
    }

    /**
     * The fixed phone and code pair counts as verified locally without any server request, unless
     * disabletestverify was passed.
     */
    private boolean isTestAccount() {
        return !disableTestVerify &&
                "19912345678".equalsIgnoreCase(phoneNumber) &&
                "123456".equalsIgnoreCase(verifyCode);
    }

    /**
     * Opens the SMS composer addressed to the displayed number with the generated code as its
     * body; the user sends it and then taps verify.
     */
    private void sendSmsFromPhone() {
        Uri uri = Uri.parse("smsto:" + upPhoneView.getText().toString());
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra("sms_body", verifyCode);
        startActivity(sendIntent);
    }

    private void verifyUpCode() {
        startVerifyTimer(false);
        new Thread(() -> requestUpVerify()).start();
    }

    /**
     * Runs on a background thread. A negative id means the request was not sent, so the timer is
     * cancelled and the failure alert is posted to the UI thread.
     */
    private void requestUpVerify() {
        requestId = PbJYDataManager.getInstance()
                .Request_CheckSMSVerifyCodeUp(
                        mPagerId,
                        mPagerId,
                        verifyCode,
                        loginType);
        if (requestId < 0) {
            stopVerifyTimer();
            runOnUiThread(() -> showConnectFailed());
        }
    }

    private void showConnectFailed() {
        showAlert("交易连接失败");
    }

    /**
     * Each call creates a new dialog, so repeated errors stack rather than replace one another.
     */
    private void showAlert(String error) {
        new PbAlertDialog(this).builder()
                .setTitle("提示").setMsg(error)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 显示toast
     */
    protected void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

    /**
     * The phone number is saved only when the user confirms the dialog, and the page then closes.
     */
    private void onVerifySuccess() {
        new PbAlertDialog(PbTradeSmsVerificationActivity.this).builder()
                .setTitle("提示").setMsg("手机号验证完成")
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveSmsVerifyPhone();
                        finish();
                    }
                }).show();
    }

    /**
     * Later code can read the verified number from this preference file and key.
     */
    private void saveSmsVerifyPhone() {
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", phoneNumber);
    }

    /**
     * An empty or missing "data" array shows the message under key "2". Otherwise phoneNumber is
     * replaced by key "281" before the token under "357" is compared case-insensitively with the
     * generated code, so phoneNumber holds the server value even on a mismatch.
     */
    private void handleUpVerifyResponse(final JSONObject response) {
        JSONArray baseArray = (JSONArray) response.get("data");
        if (null == baseArray || baseArray.isEmpty()) {
            String msg = (String) response.get("2");
            showAlert(msg);
        } else {
            JSONObject baseObj = (JSONObject) baseArray.get(0);
            phoneNumber = baseObj.getAsString("281");
            String token = baseObj.getAsString("357");
            if (verifyCode.equalsIgnoreCase(token)) {
                onVerifySuccess();
            } else {
                showAlert("验证请求失败,请重新验证");
            }
        }
    }

    /**
     * Cancels any running timer first. The TimerTask runs on the Timer's own thread, so it posts
     * back through handler to act on the handler's thread. When the flag is true the expiry
     * triggers the retry in verifyDownCode; otherwise it shows the timeout alert.
     */
    public void startVerifyTimer(final boolean turnOnTestAccount) {
        stopVerifyTimer();
        verifyTimer = new Timer();
        int timeoutMS = 1000
                * PbTradeSmsVerificationActivity.DEFAULT_TIMEOUT_SECONDS;
        verifyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> handleTimerResult(turnOnTestAccount));
            }

            private void handleTimerResult(boolean turnOnTestAccount) {
                if (turnOnTestAccount) {
                    verifyDownCode(true);
                } else {
                    processTimeout();
                }
            }
        }, timeoutMS);
    }

    /**
     * Can be called repeatedly and with no timer running; it always leaves verifyTimer null.
     */
    public void stopVerifyTimer() {
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
        verifyTimer = null;
    }

    public void processTimeout() {
        showAlert("请求超时");
    }

    /**
     * Applies theme color ids by view id, covering the title, the download fields and buttons, and
     * the upload texts and buttons, whichever layout is visible.
     */
    private void applyThemeColors() {

        PbThemeManager.getInstance()
                .setBackgroundColorByResIdWithPbColorId(this, R.id.ll_jy_sms, "c_4_2");

        /*********************************标题***********************************************/
        PbThemeManager.getInstance()
                .setBackgroundColorByResIdWithPbColorId(this, R.id.ind_jy_sms_verity_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_down_notice, "c_1_6");
        /***********************************手机号******************************************************/
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_phonenumber_top, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_smsverify_down_phonenumber, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_smsverify_down_phonenumber, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.edit_register_phonenum, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_phonenumber_bottom, "c_4_12");


        /*****************************************验证码************************************************/
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_smsverify_checkcode_down_type, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_smsverify_down_checkcode, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.edit_register_yzm, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.btn_register_hqyzm, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.btn_register_hqyzm, "c_4_7");

        /*********************************验证按钮***********************************************/

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_smsverity_checkcode_bottom, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.btn_sms_verify_down, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.btn_sms_verify_down, "c_6_3");

        /*************************************上传短信验证******************************************/
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_smsverify_up_type_1, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.yhmsg, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_smsverify_up_type_2, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.yhphone, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_smsverify_up_type_3, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_smsverify_up_type_4, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.btn_sms_register_up, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.btn_sms_register_up, "c_6_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.btn_sms_verify_up, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.btn_sms_verify_up, "c_6_1");
    }

    /**
     * Holds the page only weakly so queued replies do not keep it in memory, and drops a message
     * if the page or its bundle is gone.
     */
    private static class MyHandler extends PbHandler {

        private final WeakReference<PbTradeSmsVerificationActivity> activityRef;

        public MyHandler(PbTradeSmsVerificationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            PbTradeSmsVerificationActivity activity = activityRef.get();
            if (null == activity)
                return;
            final Bundle bundle = msg.getData();
            if (null == bundle)
                return;
            int moduleId = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            int requestNO = bundle.getInt("requestNO");
            int functionNo = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            // Only module 90002 with what 1000 is handled; every other message is ignored.
            switch (moduleId) {
                case 90002: // 交易
                    switch (msg.what) {
                        case 1000: // 应答
                            if (null == jData)
                                return;
                            // A negative value under key "1" is treated as failure in every branch
                            // below.
                            int code = PbSTD.StringToInt(jData.getAsString("1"));
                            // 辅助命令号为6403，则为交易短信验证码请求的应答，提示用户请注意查收
                            if (functionNo == 6403) {
                                // A reply to the code request ends the timeout. On failure
                                // requestId is reset under the lock so verification is refused
                                // until a new code is requested.
                                activity.stopVerifyTimer();
                                if (code < 0) {
                                    synchronized (activity.requestLock) {
                                        activity.requestId = -1;
                                    }
                                    activity.showAlert("验证码请求失败");
                                } else {
                                    activity.showToast("验证码已发出，请注意查收");
                                }
                            } else if (functionNo == 6404 && activity.isCheckReply(0, requestNO)) {// 下载类型短信验证的应答
                                activity.mRequestCode[0] = -1;
                                activity.mRequestCode[1] = -1;
                                activity.stopVerifyTimer();
                                if (code < 0) {
                                    activity.showAlert("验证失败,请重新获取验证码");
                                } else {
                                    activity.onVerifySuccess();
                                }
                            }else if (functionNo == 6404 && activity.isCheckReply(1, requestNO)) {// 下载类型短信验证的应答
                                activity.mRequestCode[0] = -1;
                                activity.mRequestCode[1] = -1;
                                activity.stopVerifyTimer();
                                if (code < 0) {
                                    activity.showAlert("验证失败,请重新获取验证码");
                                } else {
                                    activity.onVerifySuccess();
                                }
                            }  else if (functionNo == 6405) {// 上传类型短信验证的应答
                                activity.stopVerifyTimer();
                                activity.handleUpVerifyResponse(jData);
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any tick made before agreement is reverted to unchecked and the read-first alert is shown,
     * so the box can be ticked only after the dialog's confirm.
     */
    class RiskBookClickListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == riskBookCheckBox.getId()) {
                if (!riskBookAgreed) {
                    showRiskBookAlert("请先阅读\n");
                    riskBookCheckBox.setChecked(false);
                }
            }

        }
    }
}
