/*
 * Runs a login screen for a market-data (HQ) account. The account and password are typed through
 * an in-app security keyboard. Pressing login stores them in global data, asks the register
 * manager to log in, shows a blocking wait dialog and starts a local timeout timer. Results arrive
 * as messages on mHQHandler, which onResume registers with the UI manager's listener; they either
 * finish the activity with RESULT_OK or show an error or timeout alert. Saved credentials and
 * checkbox flags are read back whenever the fragment becomes visible, and the root layout scrolls
 * up while the keyboard would cover the focused field.
 */
package com.galrero.pbmobile.hq;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbkit.config.system.PbHQConfigJson;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.keyboard.PbSecurityKeyboard;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbPopNoRecordUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;

/**
 * The fragment is its own click, checkbox and theme listener, so onClick and onCheckedChanged tell
 * their sources apart by view id.
 */
public class PbHQLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
                                                                 PbOnThemeChangedListener {

    /**
     * Result code passed to the host activity's setResult, only after a login whose follow-up data
     * query started.
     */
    public static final int RESULT_OK = 10000;

    private static final String logTag = "PbHQLoginFragment";
    /**
     * Timeout in seconds; startLoginTimer multiplies it by 1000, so 15 gives a 15000 ms first
     * delay and the same repeat period.
     */
    public static final int LOCAL_TIMEOUT_TIME = 15;


    private View mRootView;
    private TextView mTvTitle;
    private EditText mEtAccount;
    private EditText mEtPwd;
    private RelativeLayout mRootLayout;
    private Button mBtLogin;
    private CheckBox mCbSavePwd;
    private CheckBox mCbAutoLogin;
    private TextView titleView;
    private View mBackView;
    ImageView mAccoutClear;
    ImageView mPwdClear;
    private CheckBox mCbMimaDisplay;

    private TextView payForHqButton;
    private TextView registerHqButton;
    PbWebViewTool webViewTool;

    private Dialog mDialog_LoginWait;
    private PbAlertDialog mProgressDialog;
    /**
     * Holds the account text in step with the field; onClick also re-reads it from the field
     * before validating.
     */
    private String mAccount;
    /**
     * Holds the real password, which is what gets validated, sent and saved, because the password
     * field may be showing one bullet per character instead of the text.
     */
    private String mPwd;
    /**
     * Null whenever no login timeout is pending; stopLoginTimer cancels it and clears it.
     */
    private Timer mTimer = null;
    /**
     * Created on the first touch of either input field and then shared by both fields.
     */
    private PbSecurityKeyboard mKeyboard;
    private PbUIListener mUIListener;


    // 根视图初始的偏移位置
    private int mInitialScrollY;
    // 输入框获取焦点时计算的偏移量
    private int mScrollOffset;

    // 清空密码后置位，之后不再切换密码明文显示
    boolean mbViewPass = false;
    /**
     * Last state read from the show-password checkbox, passed to the keyboard as the password
     * visibility.
     */
    private boolean mViewStatus = false;

    /**
     * Set as mBaseHandler in initView. It receives login status messages from the UI listener and
     * also runs the posted scroll runnables and timeout callbacks, so all of them run on this
     * handler's thread.
     */
    PbHandler mHQHandler = new PbHandler() {

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public void handleMessage(Message msg) {

            Bundle dataBundle = msg.getData();
            // The base class's preHandleMessage can drop a message; nothing below runs when it
            // returns false.
            if (!preHandleMessage(msg))
                return;

            JSONObject jData = (JSONObject) dataBundle.get("jData");
            int moduleID = dataBundle.getInt("moduleId");
            int status = dataBundle.getInt("status");

            switch (msg.what) {
                // Message 1003 from module 90000 or 90001 is handled the same way as the local
                // timer expiring.
                case 1003:
                    if (moduleID == 90000 || moduleID == 90001) {
                        onLoginTimeout();
                    }
                    break;
                case 1004:
                    // Only status reports from module 90000 matter. Status 20 completes the login,
                    // status 1 reports a failure, and every other status is only logged.
                    if (moduleID == 90000) {

                        if (status == 4) {
                            PbLog.d("PbHQLoginFragment", "HQS_COM_MKTREADY");
                        } else if (status == 5) {
                            PbLog.d("PbHQLoginFragment", "HQS_COM_CODEREADY");
                        } else if (status == 20) {
                            PbLog.d("PbHQLoginFragment", "HQS_COM_SRVREADY");
                            onLoginSuccess();
                        } else if (status == 1) {
                            PbLog.d("PbHQLoginFragment", "HQS_COM_DISCONNET");
                            showLoginError(jData);
                        } else if (status == 2) {
                            PbLog.d("PbHQLoginFragment", "HQS_COM_CONNECTING");
                        } else if (status == 3) {
                            PbLog.d("PbHQLoginFragment", "HQS_COM_CONNECT");
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Cleared by doLogin2 at the start of each attempt, so only the first failure of an attempt is
     * reported.
     */
    private boolean mLoginfailFlag = false; //一次登录的错误信息只提示一条，之后的再收到不再提示

    /**
     * Shows the "Error" text from jData when it is non-empty, or a generic failure toast when
     * jData is null. In either case it closes the wait dialog, stops the timer and sets the flag,
     * so repeated disconnect statuses in the same attempt do nothing.
     */
    private void showLoginError(JSONObject jData) {
        if (mLoginfailFlag) {
            return;
        }
        if (jData != null) {
            String error = jData.getAsString("Error");
            if (error != null && !error.isEmpty()) {
                Toast.makeText(mActivity, error + "!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, "登录失败!", Toast.LENGTH_SHORT).show();
        }
        closeProgress();
        stopLoginTimer();
        mLoginfailFlag = true;
    }

    /**
     * Marks the HQ account as logged in, then saves or clears the stored credentials and both
     * checkbox flags according to the checkboxes. After that it resets the trade data and starts
     * the data query for this page. Only when startDataQuery returns true does the activity finish
     * with RESULT_OK; otherwise a toast is shown and the page stays open.
     */
    final void onLoginSuccess() {

        Toast.makeText(mActivity, "行情服务准备就绪...", Toast.LENGTH_SHORT).show();

        PbGlobalData.getInstance().setHQAccLogin(true);

        // Saving writes mPwd, the real password, never the bulleted text that may be in the field.
        if (mCbSavePwd.isChecked()) {
            //保存密码
            PbGlobalData.getInstance().saveJGAccInfoToFile(mAccount, mPwd);
        } else {
            PbGlobalData.getInstance().clearJGAccInfoInFile();
        }
        PbGlobalData.getInstance().setIsSaveLoginHQInfo(mCbSavePwd.isChecked());
        PbGlobalData.getInstance().setIsAutoLoginHQ(mCbAutoLogin.isChecked());

        resetHKWaiPanTradeData();

        closeProgress();

        // 启动行情数据查询，成功则关闭页面
        if (PbStartupDataQuery.getInstance().startDataQuery(mPagerId)) {
            mActivity.setResult(RESULT_OK);
            mActivity.finish();
        } else {
            Toast.makeText(mActivity, "行情组件加载失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only when isHKWaiPan is set: for each already logged-in user of login type "9", the option
     * list and search list are cleared. A null list, null user or missing trade data is skipped.
     */
    private void resetHKWaiPanTradeData() {

        if (PbGlobalData.getInstance().isHKWaiPan()) {
            // 重置该登录类型下已登录账户的交易数据
            ArrayList<PbUser> userList = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(
                    "9");
            for (int index = 0; userList != null && index < userList.size(); index++) {
                PbUser user = userList.get(index);
                if (user != null) {
                    int cid = user.getCid();
                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
                    if(tradeData!=null){
                        tradeData.SetOptionList4(null);
                        tradeData.resetSearchStockList();
                    }
                }
            }

        }
    }


    /**
     * Page id 801704 is used for top-page registration, listener lookup and the data query. The
     * handler and the empty credentials are set before initViews, because initViews hands
     * mBaseHandler to the web view tool and attaches watchers that write these fields.
     */
    @Override
    public View initView() {
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_hq_login_fragment, null);
        mPagerId = 801704;
        mBaseHandler = mHQHandler;
        mAccount = "";
        mPwd = "";

        PbActivityUtils.screenSecureForFragment(this);

        initViews();
        applyThemeColors();
        return mRootView;
    }
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.ind_hq_login_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_public_head_middle_name, "c_1_4");
    }

    /**
     * 隐藏系统自带软键盘
     */
    public void hideSysSoftInputMethod(EditText editText) {
        // Asks the input method manager to hide the system keyboard only when it reports itself
        // active.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The watcher keeps mAccount equal to the field text. The touch listener returns true for
     * every event, so the field's default touch handling never runs. On ACTION_UP it focuses the
     * field, suppresses the system keyboard, and shows the shared security keyboard at the bottom
     * of the root layout.
     */
    private void initAccountInput() {
        mEtAccount = (EditText) mRootView.findViewById(R.id.edit_zhanghu);
        mEtAccount.addTextChangedListener(new MyTextWatcher() {
            public void afterTextChanged(Editable mEditable) {
                mAccount = mEtAccount.getText().toString();
            }
        });
        mEtAccount.setOnTouchListener((v, event) -> {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                mEtAccount.requestFocus();
                /* 收起系统软键盘 */
                hideSoftInputMethod(mEtAccount);
                // noScreenRecord is applied only when the keyboard is created, which also covers
                // later uses from the password field.
                if (mKeyboard == null) {
                    mKeyboard = new PbSecurityKeyboard(mActivity).build();
                    PbPopNoRecordUtil.instance().noScreenRecord(mKeyboard);
                }
                // The state listener is attached again on every show, so the scroll adjustment
                // follows whichever field opened the keyboard.
                setKeyboardStateListener(mKeyboard);
                mKeyboard.setEditText(mEtAccount);
                mKeyboard.showAtLocation(mRootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return true;
        });

    }

    /**
     * Same touch pattern as the account field, but the keyboard runs in password mode. Its
     * visibility follows the show-password checkbox, and it is seeded with mPwd, so it edits the
     * real password rather than the bullets shown. Each key press writes the keyboard content back
     * into mPwd.
     */
    private void initPasswordInput() {
        mEtPwd = (EditText) mRootView.findViewById(R.id.edit_mima);
        mEtPwd.addTextChangedListener(new MyTextWatcher() {
            public void afterTextChanged(Editable mEditable) {
                // Copies whatever the field shows into mPwd, bullets included. That is why
                // restoreSavedInfo and onCheckedChanged assign mPwd again after calling setText.
                mPwd = mEtPwd.getText().toString();
            }
        });
        mEtPwd.setOnTouchListener((v, event) -> {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                mEtPwd.requestFocus();
                hideSoftInputMethod(mEtPwd);
                //判断是否是明文密码：
                mViewStatus = mCbMimaDisplay.isChecked();//获取复选框的选中与否状态
                if (mKeyboard == null) {
                    mKeyboard = new PbSecurityKeyboard(mActivity).build();
                    PbPopNoRecordUtil.instance().noScreenRecord(mKeyboard);
                }
                setKeyboardStateListener(mKeyboard);
                mKeyboard.setEditText(mEtPwd).setIsPasswordType(true).setPasswordVisibility(mViewStatus).setVariableInitValue(mPwd)
                    .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                        @Override
                        public void onKeyDown(String content) {
                            mPwd = content;
                        }
                    });
                mKeyboard.showAtLocation(mRootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return true;
        });
    }

    // 监听安全键盘的显隐状态，用于调整根视图的滚动位置
    private void setKeyboardStateListener(final PopupWindow popupWindow) {
        // Attaches the listener only when the popup is a PbSecurityKeyboard and the handler
        // exists; otherwise the root never scrolls for it.
        if(popupWindow != null && mHQHandler != null && popupWindow instanceof PbSecurityKeyboard) {
            final PbSecurityKeyboard keyboard = (PbSecurityKeyboard) popupWindow;
            keyboard.setOnStateChangedListener(new PbSecurityKeyboard.StateChangedListener() {
                @Override
                public void onStateChanged(boolean isShowing, EditText virtualEditText) {
                    onKeyboardStateChanged(isShowing, virtualEditText, keyboard);
                }
            });
        }
    }

    // 上次计算偏移量时的输入框
    private EditText mLastFocusedEditText;

    // 软键盘状态变化时触发
    private void onKeyboardStateChanged(boolean enable, EditText editText, PopupWindow popupWindow) {
        // On show, the offset is computed and any pending restore is cancelled before scrolling.
        // On hide, the restore is delayed by 100 ms, so switching from one field to the other,
        // which hides and shows the keyboard again within that window, does not make the page jump
        // back.
        if (enable) { //键盘打开的时候，焦点移动到当前输入框
            mScrollOffset = calculateScrollDis(popupWindow, editText);
            // 取消restore 并执行当前runnable
            mHQHandler.removeCallbacks(mRestoreScrollPoint);
            mHQHandler.post(mScrollToFocusPoint);
        } else {
            // 延迟执行重置操作，期间收到打开回调则取消
            mHQHandler.postDelayed(mRestoreScrollPoint,100);
        }
    }

    /**
     * Hides the system keyboard and sets the window to always hide it. It then turns off
     * show-on-focus for this field through reflection: setShowSoftInputOnFocus on API 16 and up,
     * setSoftInputShownOnFocus on 14 and 15. Below 14, or when the method is missing, the input
     * type becomes TYPE_NULL instead. Other reflection failures are only printed.
     */
    public void hideSoftInputMethod(EditText ed) {
        hideSysSoftInputMethod(ed);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String methodName = null;
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            ed.setInputType(InputType.TYPE_NULL);
        } else {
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
     * Fragment的显示/隐藏状态发生变化时回调
     *
     * @param isHiddenChanged:fragment的显示/隐藏状态
     */
    @Override
    public void onHiddenChanged(boolean isHiddenChanged) {
        super.onHiddenChanged(isHiddenChanged);
        // When the fragment becomes visible again, the fields are emptied first, so
        // restoreSavedInfo, which only fills empty fields, refills them from saved data. When it
        // is hidden, any wait dialog and pending timeout are dropped.
        if (!isHiddenChanged) {
            clearInputs();
            restoreSavedInfo();
        } else {
            closeProgress();
            stopLoginTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册Activity栈顶页面
        PbUIManager.getInstance().registerTop(mPagerId);

        // 获取UI监听回调
        mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
        // Without a listener for this page id the handler is not registered, and login status
        // messages never reach this fragment.
        if (mUIListener != null) {
            mUIListener.regHandler(mHQHandler);
        }

        // restoreSavedInfo fills only empty fields, so text already typed survives a resume.
        if (!isHidden()) {
            // 刷新保存的登录信息
            restoreSavedInfo();
            hideSoftInputMethod(mEtAccount);
        }
    }

    private void initViews() {
        mTvTitle = (TextView) mRootView.findViewById(R.id.tv_public_head_middle_name);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(R.string.IDS_hqdl);

        mBackView = mRootView.findViewById(R.id.img_public_head_left_back);
        mBackView.setVisibility(View.VISIBLE);
        mBackView.setOnClickListener(this);

        mRootLayout = (RelativeLayout)mRootView.findViewById(R.id.root_view);
        mRootLayout.setOnClickListener(rootClickListener);
        // The scroll position that mRestoreScrollPoint returns to, read once here when the views
        // are built.
        mInitialScrollY = mRootLayout.getTop();

        initAccountInput();
        mAccoutClear = (ImageView) mRootView.findViewById(R.id.iv_zhanghu_clear);
        mAccoutClear.setOnClickListener(this);
        mPwdClear = (ImageView) mRootView.findViewById(R.id.iv_mima_clear);
        mPwdClear.setOnClickListener(this);
        mCbMimaDisplay = (CheckBox) mRootView.findViewById(R.id.cb_mima_display);
        // Read before initPasswordInput so the first keyboard show uses the checkbox's initial
        // state.
        mViewStatus = mCbMimaDisplay.isChecked();
        mCbMimaDisplay.setOnCheckedChangeListener(this);
        initPasswordInput();

        mBtLogin = (Button)mRootView.findViewById(R.id.btn_trade_login);
        mBtLogin.setOnClickListener(this);

        mCbSavePwd = (CheckBox) mRootView.findViewById(R.id.cb_save_zhanghu);
        mCbSavePwd.setOnCheckedChangeListener(this);
        mCbAutoLogin = (CheckBox) mRootView.findViewById(R.id.cb_auto_login);
        mCbAutoLogin.setOnCheckedChangeListener(this);

        payForHqButton = (TextView)mRootView.findViewById(R.id.btn_pay_for_hq);
        String buyHQButtonTitle = PbHQConfigJson.getInstance().getWaiPanBuyHQBtnTitle();
        String hqBuyURL = PbHQConfigJson.getInstance().getWaiPanBuyHQUrl();
        // The buy button appears and listens for clicks only when both the configured title and
        // URL are non-empty; the register button below follows the same rule.
        if (TextUtils.isEmpty(hqBuyURL) || TextUtils.isEmpty(buyHQButtonTitle)){
            payForHqButton.setVisibility(View.GONE);
        }else{
            payForHqButton.setVisibility(View.VISIBLE);
            payForHqButton.setText(buyHQButtonTitle);
            payForHqButton.setOnClickListener(this);
        }

        registerHqButton = (TextView)mRootView.findViewById(R.id.btn_register_hq);
        String regHQButtonTitle = PbHQConfigJson.getInstance().getWaiPanRegisterBtnTitle();
        hqBuyURL = PbHQConfigJson.getInstance().getWaiPanRegisterHqUrl();
        if (TextUtils.isEmpty(hqBuyURL) || TextUtils.isEmpty(regHQButtonTitle)){
            registerHqButton.setVisibility(View.GONE);
        }else{
            registerHqButton.setVisibility(View.VISIBLE);
            registerHqButton.setText(regHQButtonTitle);
            registerHqButton.setOnClickListener(this);
        }

        // Uses mBaseHandler, which initView has already set to mHQHandler.
        webViewTool = new PbWebViewTool(mBaseHandler);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The account is re-read from the field, but the password comes from mPwd, since the field
        // may hold bullets.
        if (id == R.id.btn_trade_login) {
            mAccount = mEtAccount.getText().toString();
            if (!validateInput()) {
                return;
            }
            doLogin2();

        } else if (id == R.id.iv_zhanghu_clear) {
            mEtAccount.setText("");
            mEtAccount.requestFocus();

        } else if (id == R.id.iv_mima_clear) {
            mEtPwd.setText("");
            mEtPwd.requestFocus();
            // From here on, the show-password checkbox no longer rewrites the password field.
            mbViewPass = true;

        } else if (id == R.id.btn_pay_for_hq) {
            String hqBuyURL = PbHQConfigJson.getInstance().getWaiPanBuyHQUrl();
            webViewTool.jumpToNative(mActivity, hqBuyURL);

        } else if (id == R.id.btn_register_hq) {
            String regHQUrl = PbHQConfigJson.getInstance().getWaiPanRegisterHqUrl();
            webViewTool.jumpToNative(mActivity, regHQUrl);

        } else if (id == R.id.img_public_head_left_back) {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    /**
     * If HQ is already logged in, only an alert is shown. Otherwise it shows the wait dialog,
     * starts the timeout, hands the credentials to global data, and calls doLogin(false), whose
     * outcome returns later as handler messages. The failure flag is reset so the first error of
     * this attempt is shown.
     */
    private void doLogin2() {
        if (PbGlobalData.getInstance().isHQLogin()) {
            showAlert("行情已登录!");
            return;
        }
        showProgress();
        //开始登录超时计时定时器
        startLoginTimer();

        PbGlobalData.getInstance().setJGAccount(mAccount);
        PbGlobalData.getInstance().setJGPwd(mPwd);
        PbRegisterManager.getInstance().doLogin(false);
        mLoginfailFlag = false;
    }


    /**
     * Checks the account first, then the password; a null or empty value counts as missing. The
     * first failure shows a non-cancelable dialog whose confirm button empties that field, and the
     * method returns false.
     */
    private boolean validateInput() {
        if (mAccount == null || mAccount.length() == 0) {
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg("账号不能为空!").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mEtAccount.setText("");
                        }
                    }).show();
            return false;
        }
        if (mPwd == null || mPwd.length() == 0) {
            new PbAlertDialog(mActivity).builder().setTitle("提示")
                    .setMsg("密码不能为空!").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mEtPwd.setText("");
                        }
                    }).show();
            return false;
        }
        return true;
    }

    /**
     * The setText calls fire the watchers, and the explicit assignments leave both values empty
     * afterwards.
     */
    private void clearInputs() {
        mEtAccount.setText("");
        mEtPwd.setText("");
        mAccount = "";
        mPwd = "";
    }

    /**
     * Refills credentials only when saving is enabled, and only into fields that are empty. The
     * password field shows one bullet per character, so a saved "abc" appears as "●●●". Setting
     * that text makes the watcher store the bullets in mPwd, which is why the password is read
     * again at the end. Both checkboxes always take the stored flags, whether or not saving is
     * enabled.
     */
    private void restoreSavedInfo() {
        //读取是否需要保存账号密码

        boolean isSaveLoginHQInfo = PbGlobalData.getInstance().isSaveLoginHQInfo();
        if (isSaveLoginHQInfo) {
            // 填充账号和密码
            if (TextUtils.isEmpty(mEtAccount.getText().toString())) {
                mAccount = PbGlobalData.getInstance().getJGAccount();
                mEtAccount.setText(mAccount);
                mEtAccount.setSelection(mAccount.length());
            }
            if (TextUtils.isEmpty(mEtPwd.getText().toString())) {
                mPwd = PbGlobalData.getInstance().getJGPwd();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < mPwd.length(); i++) {
                    builder.append("●");
                }
                mEtPwd.setText(builder.toString());
                mPwd = PbGlobalData.getInstance().getJGPwd();
                mEtPwd.setSelection(builder.length());
            }
        }

        mCbSavePwd.setChecked(isSaveLoginHQInfo);

        boolean isAutoLoginHQ = PbGlobalData.getInstance().isAutoLoginHQ();
        mCbAutoLogin.setChecked(isAutoLoginHQ);
    }

    /**
     * For the show-password checkbox, the field switches between the real password and bullets,
     * unless mPwd is null or the password was cleared with the clear button. The save and
     * auto-login boxes are linked: checking auto-login also checks save, and unchecking save also
     * unchecks auto-login. The nested setChecked calls re-enter this method, but the second call
     * takes no further action.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //密码框状态栏按钮
        if (buttonView.getId() == mCbMimaDisplay.getId()) {
            if (mPwd == null) {
                return;
            }

            if (mbViewPass) {
                // 清空过密码后不再切换明文显示
                return;
            }

            StringBuilder builder = new StringBuilder();
            // Kept aside because setText fires the watcher, which replaces mPwd with the field
            // text, bullets included.
            String pwd = mPwd;
            if (isChecked) {
                builder.append(mPwd);
            } else {
                for (int i = 0; i < mPwd.length(); i++) {
                    builder.append("●");
                }
            }
            mEtPwd.setText(builder.toString());
            mPwd = pwd;
            mEtPwd.setSelection(mEtPwd.getText().length()); //选中光标
        } else if(buttonView.getId() == mCbSavePwd.getId()){
            if(!isChecked){
                //取消保存强制取消自动登录
                mCbAutoLogin.setChecked(false);
            }
        } else if(buttonView.getId() == mCbAutoLogin.getId()){
            if(isChecked){
                //保存账号密码
                mCbSavePwd.setChecked(true);
            }
        }
    }



    /**
     * A dialog that is showing is closed and discarded first, so it is rebuilt; a non-showing one
     * is reused. The dialog cannot be cancelled, and pressing back while it is up exits the whole
     * app through AppExit(true) on key down.
     */
    protected void showProgress() {
        closeProgress();
        if (mDialog_LoginWait == null) {
            mDialog_LoginWait = new Dialog(mActivity, R.style.AlertDialogStyle);
            mDialog_LoginWait.setContentView(R.layout.pb_list_loading);
            TextView tv_dialog_text = (TextView) mDialog_LoginWait.findViewById(R.id.loading_text);
            tv_dialog_text.setText("登录中，请稍候......");
            mDialog_LoginWait.setCancelable(false);
            /* 等待时按返回键直接退出应用 */
            mDialog_LoginWait.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            PbActivityStack.getInstance().AppExit(true);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        mDialog_LoginWait.show();
    }


    /**
     * Acts only while the dialog is showing; dropping the reference makes the next showProgress
     * build a new dialog.
     */
    protected void closeProgress() {
        if (mDialog_LoginWait != null && mDialog_LoginWait.isShowing()) {
            mDialog_LoginWait.cancel();
            mDialog_LoginWait.dismiss();
            mDialog_LoginWait = null;
        }
    }

    private void resetLoginState() {
        closeProgress();
        stopLoginTimer();
    }

    /**
     * Same teardown as onLoginTimeout, with a network-error message.
     */
    private void showNetworkError() {
        closeProgress();
        stopLoginTimer();
        showAlert("网络请求异常,请检测网络!");
    }

    /**
     * Reached both from message 1003 and from the local timer through the handler; it also stops
     * the timer, so it is not rescheduled.
     */
    final void onLoginTimeout() {
        closeProgress();
        stopLoginTimer();
        showAlert("网络请求超时!");
    }

    /**
     * Uses one reusable alert. If it is already showing, only its message is replaced, so repeated
     * errors do not stack. Its confirm button clears both stored credentials and the password
     * field.
     */
    private void showAlert(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new PbAlertDialog(mActivity).builder();
        }
        if (mProgressDialog.isShowing()) {   /*保证只有一个提示框能显示*/
            mProgressDialog.setMsg(message);
        } else {
            mProgressDialog.setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAccount = "";
                        mPwd = "";
                        mEtPwd.setText("");
                    }
                }).show();
        }
    }

    /**
     * Stops any previous timer first, so only one is ever pending. The task runs on the Timer's
     * own thread; if HQ is still not logged in, it posts onLoginTimeout to the handler so the UI
     * work happens on the handler's thread. The task first runs after 15000 ms and then every
     * 15000 ms until stopped.
     */
    public void startLoginTimer() {
        stopLoginTimer();
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                boolean isLogin = PbGlobalData.getInstance().isHQLogin();
                if (!isLogin) {
                    mHQHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoginTimeout();
                        }
                    });
                }
            }
        };
        // 超时时间为15s
        mTimer.schedule(task, LOCAL_TIMEOUT_TIME * 1000, LOCAL_TIMEOUT_TIME * 1000);
    }

    /**
     * Can be called repeatedly; a null timer is skipped and the field always ends null.
     */
    public void stopLoginTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }


    /**
     * Tapping the page background posts the restore, which scrolls the page back and forgets the
     * focused field.
     */
    private View.OnClickListener rootClickListener = v -> onRootClick(v);

    private void onRootClick(View v) {
        mHQHandler.post(mRestoreScrollPoint);
    }

    /**
     * Returns the cached offset for the same field or a null field. Otherwise crucialPos is root
     * height + header height - keyboard height + status bar height - field bottom on screen, and
     * safeHeight is one login item height. For example, with safeHeight 100: crucialPos -40 gives
     * 140, crucialPos 60 gives 100, and crucialPos 300 gives 0.
     */
    public int calculateScrollDis(PopupWindow keyboard, EditText editText) {
        // 避免重复计算
        if(mLastFocusedEditText == editText||editText == null) return mScrollOffset;
        if (editText != mLastFocusedEditText) {
            mLastFocusedEditText = editText;
        }

        int rootHeight = mRootLayout.getHeight();
        View keyView = keyboard.getContentView();
        // The popup content may not be laid out yet, so its height is measured unconstrained.
        keyView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int keyHeight = keyView.getMeasuredHeight();

        int[] array = new int[2];
        editText.getLocationOnScreen(array);
        // 暂算输入框的底距离
        int inputBottom = array[1] + mScrollOffset + editText.getHeight();

        int crucialPos = rootHeight + getResources().getDimensionPixelSize(R.dimen.pb_public_head_height)
            - keyHeight
            + new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false).getStatusBarHeight()
            - inputBottom;
        int safeHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);

        int dis = 0;
        if (crucialPos <= 0) {
            dis = safeHeight - crucialPos;
        } else if(crucialPos <= safeHeight && crucialPos > 0){
            dis = safeHeight;
        }
        return dis;
    }

    /**
     * Reads mScrollOffset when it runs, which is the value computed just before it was posted.
     */
    private final Runnable mScrollToFocusPoint = new Runnable() {
        @Override
        public void run() {
            mRootLayout.scrollTo(0, mScrollOffset);
        }
    };

    /**
     * Clearing the remembered field forces the next keyboard show to recompute the offset instead
     * of reusing a stale one.
     */
    private final Runnable mRestoreScrollPoint = new Runnable() {
        @Override
        public void run() {
            mScrollOffset = 0;
            mLastFocusedEditText = null;
            mRootLayout.scrollTo(0, mInitialScrollY);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoginTimer();
        // Removes every pending message and runnable, including a delayed restore and any posted
        // timeout callback, so none runs after destruction.
        if (mHQHandler != null) {
            mHQHandler.removeCallbacksAndMessages(null);
        }
        closeProgress();
    }
    @Override
    public void onThemeChanged() {
        // Reapplies the header colors, retints the views under the root layout, and recolors the
        // alert only if it has been created.
        applyThemeColors();
        PbViewTools.traversalViewTheme(mRootLayout);
        if (mProgressDialog != null) {
            mProgressDialog.initViewColors();
        }
    }
    /**
     * An empty TextWatcher, so the anonymous watchers above only need to override
     * afterTextChanged.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }


}
