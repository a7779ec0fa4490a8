/*
 * Collects the trade password for the current account on a screen with its own security keyboard.
 * It encrypts the password through the trade module and sends it as request 6408. The handler
 * takes the reply, decrypts the returned token and stores it locally under the user's account key.
 * onPreCreated wires the handler and page id before initData fetches the trade service and
 * initView builds the header, account labels and password field. The typed password is held in a
 * field fed by the keyboard listener, while the EditText may show only dots. The handler is
 * registered with the data manager in onResume and cleared in onPause, so replies reach this
 * screen between those two calls.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.keyboard.PbSecurityKeyboard;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbPopNoRecordUtil;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The activity is its own click listener, so the back arrow, clear icon and verify button all go
 * through onClick, which tells them apart by view id.
 */
public class PbFingerprintPasswordVerityActivity extends PbBaseActivity implements View.OnClickListener {

    private View layoutFingerprintVerify;
    private View headView;
    private View backView;
    private TextView titleView;
    private TextView nodeText;
    private TextView accountText;
    private TextView passwordLabel;
    private EditText passwordEdit;
    private View clearView;
    private View dividerLine;
    private Button verifyButton;
    private PbSecurityKeyboard keyboard;
    /**
     * The password exactly as typed on the security keyboard; verifyPassword reads this value
     * rather than the EditText, because the field may hold only ● characters. It starts empty and
     * is reset to "" by the clear icon and by onStop.
     */
    private String password = "";
    /**
     * Copied from the show-password check box on every touch of the field and passed to the
     * keyboard so it draws the field in the same mode.
     */
    private boolean passwordVisible;
    private CheckBox showPasswordCheck;
    private PbTradeRequestService tradeService;
    /**
     * Byte size of the output buffers passed to WTEncrypt and WTDecrypt; the result string is then
     * read back out of the whole buffer.
     */
    public static final int CACHE_SIZE = 2048;

    /**
     * Order matters here. initData copies mPagerId into mOwner and mReceiver, so
     * mPagerId must be set first. initView looks up the views that
     * initViewColors colours, so it must run before it.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_fingerprint_password_verify_activity);
        // handler is a field initializer, so it already exists when onPreCreated runs and can be
        // handed to the base class here.
        mBaseHandler = handler;
        mPagerId = 802314;
        initData();
        initView();
        initViewColors();
    }

    //--------------------------初始化及订阅相关设置信息------
    private void initData(){
        mOwner = mPagerId;
        mReceiver = mPagerId;

        password = "";
        // queryModule fills obj.mModuleObj with the module registered as PbModuleTrade;
        // verifyPassword and the reply handler call tradeService directly, so this lookup must
        // yield the service before either of them runs.
        PbModuleObject obj = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade",0, obj);
        tradeService = (PbTradeRequestService) obj.mModuleObj;
    }
    //------------------------初始化页面-------------------------
    private void initView(){
        //背景
        layoutFingerprintVerify = findViewById(R.id.llayout_my_fingerprint_verify);
        headView = findViewById(R.id.ind_fingerprint_verify_head);
        //返回按钮
        backView = findViewById(R.id.img_public_head_left_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        //标题
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText("请输入交易密码");
        titleView.setVisibility(View.VISIBLE);

        nodeText = (TextView) findViewById(R.id.text_node);
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        // With no current user the node and account lines keep whatever text the layout gives
        // them; with server name S and broker type name B the node line reads "S (B) ", trailing
        // space included.
        if(user != null) {
            String userBrokerName = PbDataTools.getLoginTypeTradeName(user.getLoginType());
            String nodeStr = user.getTradeServerName() + " ("+userBrokerName+") ";
            nodeText.setText(nodeStr);
        }
        accountText = (TextView) findViewById(R.id.text_account);
        if(user != null) {
            final String accType = PbDataTools.getAccTypeName(user.getAccountType());
            // The account number goes through PbTradeDetailUtils.secrityAccount before display,
            // after the account type name and " : ".
            String accountStr = accType + " : " + PbTradeDetailUtils.secrityAccount(user.getAccount());
            accountText.setText(accountStr);
        }
        passwordLabel = (TextView) findViewById(R.id.tv_password_field);

        passwordEdit = (EditText) findViewById(R.id.et_password);

        clearView = findViewById(R.id.iv_password_clear);
        clearView.setOnClickListener(this);

        showPasswordCheck = (CheckBox) findViewById(R.id.cb_password_display);
        // Each change of the check box rewrites the field from the stored password; see
        // togglePasswordVisibility.
        showPasswordCheck.setOnCheckedChangeListener((buttonView, isChecked) -> togglePasswordVisibility(buttonView, isChecked));

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the field has text; INVISIBLE rather than GONE
                // keeps its space in the layout, so the field does not shift.
                if(editable != null && editable.length() > 0){
                    clearView.setVisibility(View.VISIBLE);
                }else{
                    clearView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Touches open the app's own keyboard instead of the system input method.
        passwordEdit.setOnTouchListener(passwordTouchListener);

        dividerLine = findViewById(R.id.line);

        verifyButton = (Button) findViewById(R.id.btn_fingerprint_verify);
        verifyButton.setOnClickListener(this);
    }
    /**
     * Built once, then reused on every touch: each touch rebinds the keyboard to the field, sets
     * its visibility mode and seeds it with the stored password so typing continues from the
     * current value. Returning false lets the EditText still handle the touch itself, such as
     * taking focus.
     */
    private View.OnTouchListener passwordTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            passwordEdit.requestFocus();
            // The system input method is hidden first so it does not appear alongside the security
            // keyboard.
            hideSoftInputMethod(passwordEdit);
            passwordVisible = showPasswordCheck.isChecked();
            if (null == keyboard) {
                keyboard = new PbSecurityKeyboard(PbFingerprintPasswordVerityActivity.this).build();
                PbPopNoRecordUtil.instance().noScreenRecord(keyboard);
            }
            keyboard.setEditText(passwordEdit)
                    .setIsPasswordType(true)
                    .setPasswordVisibility(passwordVisible)
                    .setVariableInitValue(password)
                    .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {

                        @Override
                        public void onKeyDown(String text) {
                            // The value received replaces the stored password outright instead of
                            // being appended, so each callback is taken as the whole password.
                            password = text;
                        }
                    });
            // Anchored to the root layout at the bottom centre of the window.
            keyboard.showAtLocation((View) findViewById(R.id.llayout_my_fingerprint_verify),
                    Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);

            return false;
        }

    };
    /**
     * Rebuilds the field text from the stored password: the plain text when checked, otherwise one
     * ● per character, so "abc" unchecked becomes "●●●". An empty field is left alone, so toggling
     * before typing changes nothing.
     */
    private void togglePasswordVisibility(CompoundButton buttonView, boolean isChecked) {
        if (TextUtils.isEmpty(passwordEdit.getText()))
            return;

        StringBuilder content = new StringBuilder();
        if (isChecked) {
            content.append(password);
        } else {
            for (int i = 0; i < password.length(); i++) {
                content.append("●");
            }
        }
        passwordEdit.setText(content.toString());
        // Puts the cursor after the last character of the new text.
        passwordEdit.setSelection(passwordEdit.getText().length());
    }
    /**
     * Hides the system input method for this field's window if it is active; HIDE_NOT_ALWAYS lets
     * the system keep it open if the user opened it explicitly.
     */
    public void hideSysSoftInputMethod(EditText ed) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm.isActive()){
            imm.hideSoftInputFromWindow(ed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Stops the system input method from opening when the field gains focus while the field stays
     * focusable. API 16 and up calls setShowSoftInputOnFocus(false) by reflection, API 14 and 15
     * call setSoftInputShownOnFocus, and older versions switch the field to TYPE_NULL. A missing
     * method also falls back to TYPE_NULL; the other reflection errors are only printed.
     */
    public void hideSoftInputMethod(EditText ed) {
        hideSysSoftInputMethod(ed);
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        String methodName = null;
        if(currentVersion >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            // TYPE_NULL tells the system there is no text input here, so it offers no input method
            // for the field.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            ed.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (NoSuchMethodException e) {
                ed.setInputType(InputType.TYPE_NULL);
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
    /**
     * Applies theme colours to the views found in initView, so it must run after that
     * method.
     */
    private void initViewColors(){
        // Needs the views found in initView; each string is a theme colour id resolved by
        // PbThemeManager.
        PbThemeManager.getInstance().setBackgroundColor(layoutFingerprintVerify, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColor(headView, "c_2_1");
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_4");
        PbThemeManager.getInstance().setTextColor(nodeText, "c_1_7");
        PbThemeManager.getInstance().setTextColor(accountText, "c_1_7");
        PbThemeManager.getInstance().setTextColor(passwordLabel, "c_1_6");
        PbThemeManager.getInstance().setTextColor(passwordEdit, "c_1_6");
        PbThemeManager.getInstance().setEditTextHintColor(passwordEdit, "c_1_8");

        PbThemeManager.getInstance().setBackgroundColor(dividerLine, "c_4_12");

        PbThemeManager.getInstance().setTextColor(verifyButton, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.btn_fingerprint_verify, "c_6_3");
    }
    @Override
    public void onResume() {
        // The handler is registered before super.onResume, so replies that arrive as the screen
        // returns already reach it.
        PbJYDataManager.getInstance().setHandler(handler);
        super.onResume();
    }
    @Override
    public void onStop(){
        // When the global clear-password flag is "1" (any case) and the app is no longer in the
        // foreground, the field, the stored password and the open keyboard are all cleared. The
        // user must then type the password again on return. The keyboard is null until the field
        // is first touched, hence the checks.
        super.onStop();
        String isNeedClearPwd=PbGlobalData.getInstance().getNeedClearPwd();
        if(!TextUtils.isEmpty(isNeedClearPwd)) {
            if (isNeedClearPwd.equalsIgnoreCase("1") && PbActivityUtils.isForeground(null)==false) {
                if(passwordEdit!=null) {
                    passwordEdit.setText("");
                }
                password = "";
                if(keyboard!=null) {
                    keyboard.dismiss();
                }
            }
        }
    }
    @Override
    public void onPause() {
        // From here on the data manager holds no handler for this screen, so later trade replies
        // do not reach it.
        PbJYDataManager.getInstance().setHandler(null);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Compared against the views' own ids, so these branches depend on initView having run.
        if (id == verifyButton.getId()) {
            verifyPassword();
        } else if (id == backView.getId()) {
            finish();
        } else if (id == R.id.iv_password_clear) {
            // Clears both copies of the password; afterTextChanged then hides the clear icon.
            password = "";
            passwordEdit.setText("");
        }

    }

    //-----------------------------------业务逻辑相关--------------------------------
    private void verifyPassword(){
        // An empty password stops here with a dialog, and no request is sent.
        if(TextUtils.isEmpty(password)){
            new PbAlertDialog(this)
                    .builder()
                    .setMsg("请先输入交易密码")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }
        // Encrypts the raw password bytes for the current connection id into a 2048-byte buffer.
        // The string read back from that buffer, not the plain password, is what goes into the
        // request under key "2064".
        byte[] out = new byte[CACHE_SIZE];
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        tradeService.WTEncrypt(cid,password.getBytes(), password.getBytes().length,out,CACHE_SIZE);
        String szPWD = PbSTD.getStringFromBytes(out,0, CACHE_SIZE);
        JSONObject sData = new JSONObject();
        sData.put("2064", szPWD);

        // This page is both owner and receiver, so the reply comes back to this handler with
        // functionNO 6408.
        tradeService.WTRequest(mOwner, mReceiver, cid,
                6408, sData.toJSONString());
    }
//------------------------------------------更新及消息响应-----------------------------------------
    private PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if(!preHandleMessage(msg))
                return;
            Bundle bundle = msg.getData();
            if(bundle == null)return;
            int moduleId = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            bundle.getInt("requestNO");
            int functionNO = bundle.getInt("functionNO");
            bundle.getInt("isLastPack");
            bundle.getInt("size");
            JSONObject jsonData = (JSONObject)bundle.getSerializable("jData");

            switch (msg.what) {
                case 1000: {
                    if(jsonData != null) {
                        // trade module reply to the fingerprint binding request
                        if(moduleId == 90002 && functionNO == 6408){
                                // A negative value in key "1" means failure; the message in key
                                // "2" is shown, or a default text when it is empty.
                                int errorno = PbSTD.StringToInt(jsonData.getAsString("1"));
                                if(errorno < 0){
                                    String errorinfo = (String)jsonData.get("2");
                                    if(TextUtils.isEmpty(errorinfo)){
                                        errorinfo = "密码验证失败";
                                    }
                                    PbAlertDialog mHdlAlertDlg = new PbAlertDialog(PbFingerprintPasswordVerityActivity.this).builder().setMsg(errorinfo)
                                            .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            });
                                    mHdlAlertDlg.show();
                                }else{
                                    // On success the token is read from key "2062" of the first
                                    // entry in the "data" array; a missing or empty array ends
                                    // here without a dialog.
                                    JSONArray requestData = (JSONArray) jsonData.get("data");
                                    if(requestData != null && !requestData.isEmpty())
                                    {
                                        JSONObject jsonTag = (JSONObject)requestData.get(0);
                                        String fuckToken = jsonTag.getAsString("2062");
                                        if(fuckToken != null){
                                            byte[] out = new byte[CACHE_SIZE];
                                            // Decryption is keyed by reservId from the reply,
                                            // while encryption used the current connection id.
                                            tradeService.WTDecrypt(reservId,fuckToken.getBytes(),fuckToken.length(),out,CACHE_SIZE);
                                            String szToken = PbSTD.getStringFromBytes(out,0, CACHE_SIZE);
                                            // An empty decrypted token, or no current user, ends
                                            // silently with no dialog.
                                            if(!TextUtils.isEmpty(szToken)) {
                                                PbUser pbUser = PbJYDataManager.getInstance().getCurrentUser();
                                                if( pbUser == null )
                                                    return;
                                                // Stores the token under the account key, then
                                                // removes any token kept under the compat key.
                                                PbUiFingerPrintController.getInstance().savePasswordTokenToLocal(pbUser.getAccountKey(),szToken);
                                                PbUiFingerPrintController.getInstance().removePasswordTokenFromLocal(pbUser.getAccountKeyCompat());
                                                PbAlertDialog mHdlAlertDlg = new PbAlertDialog(PbFingerprintPasswordVerityActivity.this).builder().setMsg("指纹绑定成功")
                                                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // The screen closes only after the user acknowledges
                                                                // the success dialog.
                                                                finish();
                                                            }
                                                        });
                                                mHdlAlertDlg.show();
                                            }
                                        }
                                    }
                                }
                        }
                    }
                }
                break;
            }
        }

    };
}
