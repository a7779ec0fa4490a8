package com.galrero.pbmobile.trade.login;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbEditDialog;
import com.galrero.pbmobile.customui.keyboard.PbSecurityKeyboard;
import com.galrero.pbmobile.fingerprint.PbFingerPrintManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbPopNoRecordUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.penetrating.PbCTPPrefetch;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class PbTradeLoginFragment extends PbBaseFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, PbStartupDataQuery.AllHQQueryReturnInterface, PbOnThemeChangedListener {

    static final int DEFAULT_VALUE = 3;
    static boolean sFlag = false;

    /** 交易账户输入框 */
    private EditText etAccListPage;

    /** 交易账户输入框的父布局 */
    private RelativeLayout rl_account_list_page;

    private ImageView accountClearIcon;

    private ImageView accountDropIcon;

    private boolean hasPendingLogin = false;

    /** 交易密码 */
    private EditText etPassword;

    private EditText dynamicPwdEdit;

    /** 交易账户选中时的账户History */
    private PbHistoryAccountPopWindow historyAccountPopWindow;
    /** History账户适配器 */
    private PbHistoryAccountPopWindowAdapter historyAccountAdapter;

    private PbSecurityKeyboard securityKeyboard;

    private int keyboardHeight;

    private TextView accountLabel;
    String cachedGroupKey;
    String branchCode2;
    String accountType2;
    String clientKey;

    private String fingerprintHash;
    private boolean isAccountInputLocked = false;

    private boolean isFirstLaunch = false;
    private PbOnTradeFragmentListener tradeListener;
    private ArrayList<PbUser> accountList = new ArrayList<>();

    private ArrayList<PbUser> accountListBackup = new ArrayList<PbUser>();
    private View rootView;//Fragment最外层布局
    private ImageView clearAccountButton;//交易账户后的清理按钮
    private boolean hasChanged = false;

    private TextView forgotPwdText;
    private TextView registerTextView;
    private CheckBox checkBoxAgree;

    private boolean futuresDataChecked;

    private TextView tvLoginType;

    private PbEditDialog editDialog = null;

    DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // While isSecondaryAuthPending is set, closing a dialog does not run
            // handleDialogDismiss, so dismissals during that step leave the login state alone.
            if (!isSecondaryAuthPending) {
                handleDialogDismiss();
            }
        }
    };

    private boolean isFirstResume = true;
    private boolean isForceLogout;

    // 键盘弹起/收起时执行的避让任务
    private final Runnable keyboardShowRunnable;
    private final Runnable focusAfterLayoutRunnable;


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Order on show: inputs are reset first, so the refresh and the fingerprint check work on
        // empty fields.
        if (!hidden) {
            resetInputFields();
            onLoginPageShown();
            refreshLoginForm();
            checkFingerprintLogin();
            showFuturesDataWarning();
        } else {
            //隐藏时，关掉弹框
            if (this.historyAccountPopWindow != null) {
                historyAccountPopWindow.dismiss();
                return;
            }
            //重置头部进度条状态
            closeProgress();
            stopLoginTimer();
            PbCTPPrefetch.getInstance().stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The prefetch is stopped on every stop, whether or not the password is cleared.
        PbCTPPrefetch.getInstance().stop();

        // 满足退出app后,清空输入的密码

        String str = PbGlobalData.getInstance().getNeedClearPwd();
        // Clearing only happens when the flag is "1" (any case) and the activity is no longer in
        // the foreground. A stop with the app still visible keeps what was typed.
        if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("1")) {
            if (!PbActivityUtils.isForeground(null)) {
                if (etPassword != null) {
                    etPassword.setText("");
                }
                if (dynamicPwdEdit != null) {
                    dynamicPwdEdit.setText("");
                }
                // fingerprintHash is cleared together with the visible password so the next
                // keyboard session is not seeded with the old value.
                fingerprintHash = "";
                if (securityKeyboard != null) {
                    securityKeyboard.dismiss();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is rebound on every resume, so fingerprint results reach this fragment's
        // current handler.
        PbFingerPrintManager.getInstance().setUIHandler(messageHandler, mActivity);
        //登录页显示时执行
        if (!isHidden()) {
            // While the edit dialog is showing, the whole refresh is skipped and isFirstResume
            // stays true, so the first-resume work runs on a later resume.
            if(editDialog!=null&&editDialog.isShowing()){
                return;
            }
            refreshLoginForm();
            hideSoftInputMethod(etAccListPage);
            if(isFirstResume){
                checkFingerprintLogin();
                isFirstResume = false;
                if(messageHandler!=null){
                    // isForceLogout is read when the runnable runs, 100 ms later, not when it is
                    // posted.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isForceLogout)
                                handleFirstResume();
                            else
                                handleFirstResumeAfterLogout();
                        }
                    }, 100);
                }
            }

        } else {
            if (this.historyAccountPopWindow != null) {
                historyAccountPopWindow.dismiss();
            }
        }
    }

    /**
     * 按当前主题设置各控件的颜色
     */
    private void applyThemeColors() {
        PbThemeManager themeMgr;
        themeMgr = PbThemeManager.getInstance();

        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_trade_login, "c_4_1");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_trade_login_head, "c_2_1");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_public_head_middle_name, "c_1_4");

        // The login panel is redrawn for the current hasChanged state as part of every theme pass.
        switchLoginPanel(hasChanged);
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_choose_bottom, "c_4_12");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_jylx_top, "c_4_12");

        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_jiaoyileixing, "c_4_1");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_jiaoyileixing, "c_1_7");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_jiaoyileixing_input, "c_1_6");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_jylx_bottom, "c_4_12");

        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_jiaoyifuwuqi, "c_4_1");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_jiaoyifuwuqi, "c_1_7");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_jiaoyifuwuqi_input, "c_1_6");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_jyfwq_bottom, "c_4_12");

        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_zhanghu, "c_4_1");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_zhanghu, "c_1_7");
        themeMgr.setEditTextHintColorByResIdWithPbColorId(rootView, R.id.edit_zhanghu, "c_1_8");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.edit_zhanghu, "c_1_6");

        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.cb_save_zhanghu, "c_1_1");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_jyzh_bottom, "c_4_12");

        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_mima, "c_4_1");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_mima, "c_1_7");
        themeMgr.setEditTextHintColorByResIdWithPbColorId(rootView, R.id.edit_mima, "c_1_8");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.edit_mima, "c_1_6");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_pwd_bottom, "c_4_12");

        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_yanzhengma, "c_4_1");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_yanzhengma, "c_1_7");
        themeMgr.setEditTextHintColorByResIdWithPbColorId(rootView, R.id.edit_yanzhengma, "c_1_8");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.edit_yanzhengma, "c_1_6");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_checkcode_bottom, "c_4_12");

        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_tongxunmima, "c_4_1");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_tongxunmima, "c_1_7");
        themeMgr.setEditTextHintColorByResIdWithPbColorId(rootView, R.id.edit_tongxunmima, "c_1_8");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.edit_tongxunmima, "c_1_6");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_txmm_bottom, "c_4_12");
        // In this mode the account label gets a fixed colour that does not follow the theme, and
        // tv_panhou_query is not recoloured.
        if (PbGlobalData.getInstance().isZSCFMNJY()) {
            accountLabel.setTextColor(this.getResources().getColor(R.color.pb_color1));
        } else {
            themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_panhou_query, "c_1_6");
        }
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_baochizaixian, "c_1_6");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_baochitime, "c_1_1");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_read_file_word1, "c_1_6");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_read_file_word2, "c_1_1");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.btn_trade_login, "c_1_4");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.btn_trade_login, "c_6_3");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_sign_up, "c_1_1");
    }

    /**
     * 收起系统的软键盘
     *
     * @param edit 需要输入的editText
     */
    public void hideSysSoftInputMethod(EditText edit) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
        // The hide request is only sent while the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 初始化交易账户输入框
     */
    private void initAccountInput() {
        //交易账户输入框父布局
        rl_account_list_page = (RelativeLayout) rootView.findViewById(R.id.rlayout_zhanghu_edit);

        //交易账户输入框
        etAccListPage = (EditText) rootView.findViewById(R.id.edit_zhanghu);
        // In this mode the account field asks for a phone number, and the password hint reads
        // "initially the last six digits of the phone number".
        if(PbGlobalData.getInstance().isZSCFMNJY()){
            etAccListPage.setHint("请输入手机号码");
        }

        etAccListPage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text filters the history list against the input, while empty text
                // hides the popup. INVISIBLE keeps the clear button's space in the layout.
                if (editable.length() > 0) {
                    toggleAccountPop(false);
                    clearAccountButton.setVisibility(View.VISIBLE);

                } else {
                    toggleAccountPop(true);
                    clearAccountButton.setVisibility(View.INVISIBLE);

                }
            }
        });

        // Returning true consumes every touch, so the field's own handling, including the system
        // keyboard, never runs. That is why focus is requested here by hand.
        etAccListPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etAccListPage.requestFocus();

                    //有History账户时显示History账户列表
                    if (accountList != null && !accountList.isEmpty()) {
                        showAccountPop(rl_account_list_page, accountList);
                    }
                    hideSoftInputMethod(etAccListPage);
                    // One security keyboard instance is shared by the account and password fields.
                    // It is reset and rebound on every tap so settings from the other field do not
                    // carry over. Screen-record blocking is applied once, when it is created.
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity)
                                .build();
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }
                    securityKeyboard.resetKeyboard();
                    bindKeyboardListener(securityKeyboard);
                    securityKeyboard.setEditText(etAccListPage);
                    // The limit comes from the config centre key appSetting/tradeAccMaxLength and
                    // is read on every tap.
                    securityKeyboard.setMaxLength(getMaxAccountLength(), null);
                    securityKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    private void toggleAccountPop(boolean hide) {
        if (hide) {
            if (this.historyAccountPopWindow != null) {
                historyAccountPopWindow.dismiss();
            }
        } else {
            String editContent = etAccListPage.getText().toString().trim();
            //交易账户输入框的内容为空,即显示History账户
            if (editContent.isEmpty()) {
                //如果没有History账户，不显示
                if (accountList != null && !accountList.isEmpty())
                    showAccountPop(rl_account_list_page, accountList);
            } else {//有内容
                //被展示的History账户列表 用于存储查找到的History账户
                ArrayList<PbUser> targetAccountList = new ArrayList<>();

                if (accountList != null && !accountList.isEmpty()) {
                    for (PbUser user : accountList) {
                        String savedAcc = user.getAccount();
                        //保存的交易账户以输入框内容开头
                        if (savedAcc.startsWith(editContent)) {
                            targetAccountList.add(user);
                        }
                        //当前输入框内容与保存的交易账户一致
                        if (savedAcc.equals(editContent)) {
                            // An exact match hides the popup and returns at once, even if prefix
                            // matches were already collected. With saved "1234" and "12345",
                            // typing "123" lists both, but typing "1234" hides the list.
                            if (this.historyAccountPopWindow != null) {
                                //隐藏History账户
                                historyAccountPopWindow.dismiss();
                            }
                            return;
                        }
                    }
                }
                if (!targetAccountList.isEmpty())
                    showAccountPop(rl_account_list_page, targetAccountList);
                else if (this.historyAccountPopWindow != null) {
                    historyAccountPopWindow.dismiss();
                }
            }

        }
    }

    /**
     * 显示History账户
     *
     * @param anchorView 基于哪个View弹出History账户
     */
    protected void showAccountPop(View anchorView, ArrayList<PbUser> accountList) {
        // The first call only constructs the popup; later calls reuse it through showBelow with
        // the new row count.
        if (this.historyAccountPopWindow == null) {
            this.historyAccountPopWindow = new PbHistoryAccountPopWindow(anchorView, accountList.size());
        } else {
            this.historyAccountPopWindow.showBelow(anchorView, accountList.size());
        }
        if (accountListBackup == null) {
            accountListBackup = new ArrayList<PbUser>();
        }
        // The adapter is built once around accountListBackup, so this list must be refilled in
        // place; assigning a new list would leave the adapter showing stale rows.
        accountListBackup.clear();
        accountListBackup.addAll(accountList);

        if (this.historyAccountAdapter == null) {
            this.historyAccountAdapter = new PbHistoryAccountPopWindowAdapter(mActivity, accountListBackup);
        } else {
            this.historyAccountAdapter.notifyDataSetChanged();
        }
        this.historyAccountPopWindow.setListAdapter(this.historyAccountAdapter);
        this.historyAccountPopWindow.setItemCallback(popWindowCallback);
    }

    /**
     * 初始化交易密码
     */
    private void initPasswordInput() {
        etPassword = (EditText) rootView.findViewById(R.id.edit_mima);
        if (PbGlobalData.getInstance().isZSCFMNJY()) {
            etPassword.setHint("初始为手机号后六位");
        }
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches clear isAccountInputLocked; only the drop icon depends on whether
                // a password was typed.
                if (s.length() > 0) {
                    accountDropIcon.setVisibility(View.VISIBLE);
                    isAccountInputLocked = false;
                } else {

                    accountDropIcon.setVisibility(View.INVISIBLE);

                    isAccountInputLocked = false;
                }
            }
        });

        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etPassword.requestFocus();
                    hideSoftInputMethod(etPassword);
                    // The agree checkbox state at tap time decides whether the keyboard shows the
                    // password in plain form.
                    isFirstLaunch = checkBoxAgree.isChecked();
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity)
                                .build();
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }
                    securityKeyboard.resetKeyboard();
                    bindKeyboardListener(securityKeyboard);
                    securityKeyboard.setEditText(etPassword)
                            .setIsPasswordType(true)
                            .setPasswordVisibility(isFirstLaunch)
                            .setVariableInitValue(fingerprintHash)
                            .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                                @Override
                                public void onKeyDown(String hexStr) {
                                    // fingerprintHash always holds the keyboard's latest hex value
                                    // for the password. It is passed back as the initial value on
                                    // the next show, so the keyboard and this field stay in step.
                                    fingerprintHash = hexStr;
                                }
                            });
                    securityKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * 获取账户输入框最大长度
     */
    private int getMaxAccountLength() {
        String temp = PbGlobalData.getInstance().readFromConfigCenter("appSetting", "tradeAccMaxLength");
        return PbSTD.StringToInt(temp);
    }

    /**
     * 监听键盘显示/隐藏，用于窗口避让
     */
    private void bindKeyboardListener(PopupWindow anyKeyboard) {
        // Keyboard callbacks post to messageHandler, so no listener is bound while it is null.
        if (anyKeyboard != null && messageHandler != null) {
            if (anyKeyboard instanceof PbSecurityKeyboard) {
                final PbSecurityKeyboard keyboard = (PbSecurityKeyboard) anyKeyboard;
                keyboard.setOnStateChangedListener(new PbSecurityKeyboard.StateChangedListener() {
                    @Override
                    public void onStateChanged(boolean visibility, EditText editText) {
                        onKeyboardStateChanged(visibility, editText, keyboard);
                    }
                });
            }
        }
    }

    /**
     * 弹起/收起键盘避让
     * @param visibility 是否显示
     * @param editText 当前键盘的焦点编辑区
     * @param keyboard 当前键盘实例
     */
    private void onKeyboardStateChanged(boolean visibility, EditText editText, PopupWindow keyboard) {
        if (visibility) {
            keyboardHeight = computeKeyboardOffset(keyboard, editText);
            // A show cancels any pending focus task from an earlier hide. A hide followed by a
            // show within 100 ms therefore runs only the show handling.
            messageHandler.removeCallbacks(focusAfterLayoutRunnable);
            messageHandler.post(keyboardShowRunnable);
        } else {
            messageHandler.postDelayed(focusAfterLayoutRunnable, 100);
        }
    }

    /**
     * 禁止唤起系统输入键盘
     *
     * @param editView 需要输入的editText
     */
    public void hideSoftInputMethod(EditText editView) {
        // 影藏虚拟键盘
        hideSysSoftInputMethod(editView);
        // The window-level mode keeps the system keyboard hidden even for fields that did not go
        // through this method.
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //由于API版本兼容问题，需要对不同版本做兼容处理
        String methodName = null;
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // Each API level reaches the flag through a different method name. Below 14 the field's
        // input type is set to none instead.
        if (currentApiVersion >= 16) {
            //16以上，采用该方法隐藏软键盘
            methodName = "setShowSoftInputOnFocus";
        } else if (currentApiVersion >= 14) {
            //14、15是这个方法名
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            //14以下采用设置inputType=none的方式
            editView.setInputType(InputType.TYPE_NULL);
        } else {
            //14以上通过反射方式调用函数
            Class<EditText> cls = EditText.class;
            java.lang.reflect.Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName,
                        Boolean.TYPE);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editView, false);
            } catch (NoSuchMethodException e) {
                editView.setInputType(InputType.TYPE_NULL);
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
}
