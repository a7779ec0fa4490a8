/*
 * A fragment form that moves money between the logged-in trading account and one account picked
 * from a server-supplied list, in the direction set by setTransferType. When the fragment resumes
 * or is unhidden, it registers its handler with PbJYDataManager, and refresh sends an account-list
 * request and, in one mode, a separate amount request. Replies come back through the handler,
 * keyed by msg.what, moduleId and functionNO, and fill the account picker, the selected account
 * and the transferable-amount label. The amount and both passwords are typed on one shared
 * PbSecurityKeyboard popup, whose show and hide events scroll the form so the focused field stays
 * above it. Confirm validates the inputs, sends one Request_ZJNZ, and starts a progress dialog and
 * a timeout; the reply or the timeout closes both and shows an alert.
 */
package com.galrero.pbmobile.trade.gpqqinnertransfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseThemeFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbButton;
import com.galrero.pbmobile.customui.PbEditText;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.keyboard.PbSecurityKeyboard;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbPopNoRecordUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGPQQToQHFragment extends PbBaseThemeFragment implements View.OnClickListener {
    /**
     * Negative, so it cannot collide with the positive msg.what values the handler switches on;
     * only startRequestTimeout posts it.
     */
    private static final int MSG_TIMEOUT = -1;

    private PbAlertDialog alertDialog = null;
    protected PbButton mPbBtn_Confirm;                  // 确定按钮
    protected PbEditText mPbEdit_ZhuanZhangJinE;        // 转账金额编辑框
    protected PbEditText mPbEdit_QQMM;      // 期权交易密码编辑框
    protected PbEditText mPbEdit_QHMM;      // 期货交易密码编辑框
    protected PbLinearlayout mPbLL_zjnz;   // 资金内转布局
    protected PbRelativeLayout mPbRl_qqzh;   // 期权账号布局
    protected PbRelativeLayout mPbRl_qhzh;   // 期货账号布局
    protected PbRelativeLayout mPbRl_qqmm;      // 期权交易密码布局
    protected PbRelativeLayout mPbRl_qhmm;      // 期货交易密码布局
    protected PbTextView mPbTv_qqzh;           // 期权账号
    protected PbTextView mPbTv_qhzh;           // 期货账号
    protected PbTextView mPbTv_KZZJTitle;           // 可转资金标题
    protected PbTextView mPbTv_KZZJ;           // 可转资金
    protected PbTextView mPbTv_ZZTitle;
    protected String mPasswordQQ = "";                  // 期权密码
    protected String mPasswordQH = "";                  // 期货密码
    protected String mZZJE = "";                        // 转账金额
    protected View mView;
    /**
     * Receives every reply once it is set as mBaseHandler and registered with PbJYDataManager in
     * onResume or onHiddenChanged. It also receives this fragment's own timeout message and the
     * scroll runnables.
     */
    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // In each reply branch, key "1" holds an integer status where a negative value means
            // failure, key "2" holds the failure text, and key "data" holds the result rows.
            JSONObject OriginalJsonData;
            Bundle bundle = msg.getData();
            // When preHandleMessage returns false, the message gets no further handling here.
            if (!preHandleMessage(msg)) {
                return;
            }

            OriginalJsonData = (JSONObject) bundle.get("jData");
            int moduleID = bundle.getInt("moduleId");
            int functionNO = bundle.getInt("functionNO");
            @SuppressWarnings("unused")
            int reservID = bundle.getInt("reservId");
            @SuppressWarnings("unused")
            int status = bundle.getInt("status");
            @SuppressWarnings("unused")
            int requestNO = bundle.getInt("requestNO");
            // The outer switch picks the reply kind by msg.what, and the inner checks pick the
            // request by moduleId and functionNO. A reply that matches no pair falls through and
            // is ignored.
            switch (msg.what) {
                case MSG_TIMEOUT:
                    // A timeout counts only if it came from the timer now pending. Once
                    // cancelRequestTimeout has nulled or replaced timeoutTimer, a message that was
                    // already queued is dropped here.
                    if (msg.obj == null || msg.obj != timeoutTimer) {
                        break;
                    }
                    cancelRequestTimeout();
                    closeProgress();
                    showAlert("请求超时，请稍后再试！");
                    break;
                // Only a functionNO 20108 message closes the progress dialog on this path; other
                // 1003 messages are ignored.
                case 1003:
                    // 资金内转请求超时
                    if (moduleID == 90002 && 20108 == functionNO) {
                        closeProgress();
                        cancelRequestTimeout();
                        showAlert("请求超时，请稍后再试！");
                    }
                    break;
                case 1002:
                    // The transferable amount from functionNO 6012 is used only outside futures
                    // mode. In futures mode the amount comes from the selected account row
                    // instead, through updateQiHuoView.
                    if (moduleID == 90002 && 6012 == functionNO && !qhTransferMode) {
                        if (OriginalJsonData == null) {
                            return;
                        }
                        // 判断后台是否处理该业务成功
                        int iIsSuccessful = PbSTD.StringToInt(OriginalJsonData.getAsString("1"));
                        // A negative status leaves the label at the "----" that refresh set.
                        if (iIsSuccessful >= 0) {
                            JSONArray data = (JSONArray) OriginalJsonData.get("data");
                            if (data != null && data.size() > 0) {
                                showTransferableAmount((JSONObject) data.get(0));
                            }
                        }
                    }
                    break;
                case 1000:
                    // Under msg.what 1000, three requests are told apart by functionNO: 20118
                    // carries the account list, 20108 the transfer result, and 6012 the amount.
                    if (moduleID == 90002) {
                        if (20118 == functionNO) {
                            if (OriginalJsonData == null) {
                                showAlert("请求返回数据失败！");
                                return;
                            } else {
                                // 判断后台是否处理该业务成功
                                int iIsSuccessful = PbSTD.StringToInt(OriginalJsonData
                                        .getAsString("1"));
                                // On failure the server text under key "2" is shown. When that
                                // text is empty, a fixed default message is used instead.
                                if (iIsSuccessful < 0) {
                                    String message = (String) OriginalJsonData
                                            .get("2");
                                    if (TextUtils.isEmpty(message)) {
                                        message = "查询期货账号信息失败！";
                                    }
                                    showAlert(message);
                                } else {
                                    JSONArray data = (JSONArray) OriginalJsonData.get("data");
                                    // Replacing the list also resets the selection to row 0, and
                                    // updateQiHuoView then shows that row's account number.
                                    setQhAccounts(data);
                                    updateQiHuoView();
                                }
                            }
                        } else if (20108 == functionNO) {
                            // The dialog and the timeout are closed before the reply is checked,
                            // so they end on success, on failure and on an empty payload alike.
                            closeProgress();
                            cancelRequestTimeout();
                            if (OriginalJsonData == null) {
                                showAlert("请求返回数据失败！");
                                return;
                            } else {
                                int isSuccessful = PbSTD.StringToInt(OriginalJsonData
                                        .getAsString("1"));
                                if (isSuccessful < 0) {
                                    String message = (String) OriginalJsonData
                                            .get("2");
                                    if (TextUtils.isEmpty(message)) {
                                        message = "转账失败！";
                                    }
                                    showAlert(message);

                                } else {
                                    //清空输入项
                                    clearInputs();
                                    // refresh clears the amount label and asks again for the
                                    // account list, and in option mode for the amount, so the
                                    // balances shown after the transfer are fresh.
                                    refresh();
                                    // The value under key "383" of the first data row, when
                                    // present, is placed in the confirmation text; otherwise a
                                    // generic text is shown.
                                    JSONArray data = (JSONArray) OriginalJsonData.get("data");
                                    String liuShuiHao = "";
                                    if (data != null && data.size() > 0) {
                                        JSONObject jData_0 = (JSONObject) data.get(0);
                                        if (jData_0 != null) {
                                            liuShuiHao = jData_0.getAsString("383");
                                        }
                                    }
                                    if (!TextUtils.isEmpty(liuShuiHao)) {
                                        String strTips = String.format("请求已提交，请到当日流水中查看[流水号：%s]",
                                                liuShuiHao);
                                        showAlert(strTips);
                                    } else {
                                        showAlert("请求已提交，请到当日流水查看");
                                    }
                                }
                            }
                        } else if (6012 == functionNO) {
                            // In futures mode, functionNO 6012 replies under this msg.what are
                            // ignored, matching the 1002 branch above.
                            if (qhTransferMode) {
                                return;
                            }
                            if (OriginalJsonData == null) {
                                return;
                            } else {
                                // 判断后台是否处理该业务成功
                                int iIsSuccessful = PbSTD.StringToInt(OriginalJsonData
                                        .getAsString("1"));
                                if (iIsSuccessful < 0) {
                                    return;
                                } else {
                                    JSONArray data = (JSONArray) OriginalJsonData.get("data");
                                    if (data != null && data.size() > 0) {
                                        showTransferableAmount((JSONObject) data.get(0));
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the row tapped in the account picker that onClick builds and passes its position to
     * selectQhAccount.
     */
    PbBottomTargetListDialog.DialogcallbackTarget dialogCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int position) {
            selectQhAccount(position);
        }
    };
    private Dialog progressDialog = null;       // 进度对话框
    private PbBottomTargetListDialog targetListDialog;
    private PbSheetDialogSelectAdapter sheetAdapter;
    // 请求编号，0:期货账户；1、2:资金内转；3:可用资金
    private int[] requestNos = null;
    // 期货账号列表
    private ArrayList<String> qhAccountList = null;
    /**
     * The raw rows from the latest functionNO 20118 reply. The picker list, the selection and
     * processTransfer's bounds check all read from it.
     */
    private JSONArray qhAccountArray = null;
    /**
     * Index into qhAccountArray. processTransfer refuses to send while it is outside 0 to size
     * minus 1, which includes the case where the array is still null.
     */
    private int selectedIndex = 0;
    /**
     * The row whose "20014" value is sent as the target account. In futures mode its "95" value is
     * also shown as the transferable amount.
     */
    private JSONObject selectedQhAccount = null;
    /**
     * Set by setTransferType. It decides the amount title, whether an amount request is sent,
     * which 6012 replies are used, and the direction flag passed to Request_ZJNZ ("1" when set,
     * "0" when not).
     */
    private boolean qhTransferMode = false;

    /**
     * The scroll position that resetScrollTask returns the form to. It is read from getTop in
     * bindViews.
     */
    private int zjnzTop;
    /**
     * The current upward scroll applied while the keyboard is open. computeScrollOffset adds it
     * back to the field's screen position, because scrollTo has already moved the field up by this
     * amount.
     */
    private int scrollOffset;
    /**
     * The field the current scrollOffset was computed for. Tapping the same field again reuses the
     * offset instead of stacking another shift onto it.
     */
    private EditText focusedEdit;
    /**
     * Built lazily by whichever of the three fields is touched first, then shared by all three.
     */
    private PbSecurityKeyboard securityKeyboard;
    private String qqAccount = "";

    private Timer timeoutTimer;                         //请求超时定时器

    /**
     * Posted when the keyboard appears, to move the form up by the amount just computed.
     */
    private final Runnable scrollToOffsetTask = new Runnable() {
        @Override
        public void run() {
            mPbLL_zjnz.scrollTo(0, scrollOffset);
        }
    };

    /**
     * Clearing focusedEdit ensures the next keyboard opening computes a fresh offset.
     */
    private final Runnable resetScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOffset = 0;
            focusedEdit = null;
            mPbLL_zjnz.scrollTo(0, zjnzTop);
        }
    };

    /**
     * Tapping the form's background, outside the fields, queues the scroll reset.
     */
    private View.OnClickListener viewClickListener = (view -> scheduleScrollReset(view));

    @Override
    public View initView() {
        // The handler must be assigned to mBaseHandler before the fragment resumes, because
        // onResume and onHiddenChanged register mBaseHandler with PbJYDataManager.
        mView = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_trade_gpqq_to_qh_fragment, null);
        mPagerId = getPageId();
        mBaseHandler = handler;
        bindViews();
        // Until a functionNO 20118 reply arrives, selectedQhAccount is null, so this shows an
        // empty account and no amount.
        updateQiHuoView();
        return mView;
    }

    /**
     * Call this before initView. bindViews reads the flag once to pick the amount title, and the
     * handler and processTransfer read it on every reply and send.
     */
    public void setTransferType(boolean bIsQHTransfer) {
        qhTransferMode = bIsQHTransfer;
    }

    @Override
    public void initData() {
        super.initData();
        // Call this before refresh or any reply. requestQiHuoInfo and requestZJ write into
        // requestNos, and setQhAccounts and onClick use qhAccountList.
        requestNos = new int[4];
        qhAccountList = new ArrayList<String>();
        mPasswordQQ = "";
        mPasswordQH = "";
    }

    private void bindViews() {
        mPbRl_qqzh = (PbRelativeLayout) mView.findViewById(R.id.rlayout_qqzh);

        mPbRl_qhzh = (PbRelativeLayout) mView.findViewById(R.id.rlayout_qhzh);
        // Only the account row gets this fragment as click listener; onClick opens the picker for
        // it.
        mPbRl_qhzh.setOnClickListener(this);

        mPbRl_qqmm = (PbRelativeLayout) mView.findViewById(R.id.rlayout_qq_mima);
        mPbRl_qhmm = (PbRelativeLayout) mView.findViewById(R.id.rlayout_qh_mima);

        mPbBtn_Confirm = (PbButton) mView.findViewById(R.id.btn_confirm_transfer);

        mPbTv_qqzh = (PbTextView) mView.findViewById(R.id.tv_qqzh_value);
        mPbTv_qhzh = (PbTextView) mView.findViewById(R.id.tv_qhzh_value);
        mPbTv_KZZJTitle = (PbTextView) mView.findViewById(R.id.tv_kzzj_title);
        mPbTv_KZZJ = (PbTextView) mView.findViewById(R.id.tv_kzzj_value);
        mPbTv_KZZJ.setText("----");

        mPbLL_zjnz = (PbLinearlayout) mView.findViewById(R.id.llayout_zjnz);
        mPbLL_zjnz.setOnClickListener(viewClickListener);
        zjnzTop = mPbLL_zjnz.getTop();

        // The current user's account is read only once, here. When there is no user or the account
        // is empty, "----" is shown.
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            qqAccount = user.getAccount();
        }
        if (TextUtils.isEmpty(qqAccount)) {
            mPbTv_qqzh.setText("----");
        } else {
            mPbTv_qqzh.setText(qqAccount);
        }

        if (qhTransferMode) {
            mPbTv_KZZJTitle.setText("期货可转资金：");
        } else {
            mPbTv_KZZJTitle.setText("期权可转资金：");
        }

        setupTransferAmountInput();
        setupQQPasswordInput();
        setupQHPasswordInput();

        // Confirm does not read the password fields. processTransfer uses mPasswordQQ and
        // mPasswordQH, which the keyboard's key listeners fill.
        mPbBtn_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processTransfer();
            }
        });
    }

    private void clearInputs() {
        // Each field is cleared only if it has been bound. The stored passwords are reset together
        // with their fields, so a hidden value cannot survive an empty field.
        if (mPbEdit_ZhuanZhangJinE != null) {
            mPbEdit_ZhuanZhangJinE.setText("");
        }
        if (mPbEdit_QQMM != null) {
            mPbEdit_QQMM.setText("");
            mPasswordQQ = "";
        }
        if (mPbEdit_QHMM != null) {
            mPbEdit_QHMM.setText("");
            mPasswordQH = "";
        }
    }

    private void setupTransferAmountInput() {
        mPbEdit_ZhuanZhangJinE = (PbEditText) mView
                .findViewById(R.id.pb_et_zhuan_ru_jin_e);
        mPbEdit_ZhuanZhangJinE.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Returning true consumes the touch, so the EditText's default touch handling, including
        // the system keyboard, does not run. Focus and the security keyboard are set up here
        // instead.
        mPbEdit_ZhuanZhangJinE.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPbEdit_ZhuanZhangJinE.requestFocus();
                    showInputWithoutSoftKeyboard(mPbEdit_ZhuanZhangJinE);
                    // The first field touched creates the shared keyboard and registers it with
                    // PbPopNoRecordUtil; later touches on any field reuse it.
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity).build();
                        //添加至防截屏列表
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }
                    bindKeyboardStateListener(securityKeyboard);
                    // The keyboard is reset before it is attached. This field gets no password
                    // settings and no key listener, so its text is read straight from the view in
                    // processTransfer.
                    securityKeyboard.resetKeyboard();
                    securityKeyboard.setEditText(mPbEdit_ZhuanZhangJinE);
                    securityKeyboard.showAtLocation((View) mView.findViewById(R.id.llayout_zjnz),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    private void setupQQPasswordInput() {
        mPbEdit_QQMM = (PbEditText) mView.findViewById(R.id.pb_et_qqmm);
        mPbEdit_QQMM.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPbEdit_QQMM.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 手指抬起时弹出安全键盘
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPbEdit_QQMM.requestFocus();
                    showInputWithoutSoftKeyboard(mPbEdit_QQMM);
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity).build();
                        //添加至防截屏列表
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }
                    bindKeyboardStateListener(securityKeyboard);
                    // In password mode the typed text goes to mPasswordQQ through onKeyDown, and
                    // setVariableInitValue seeds the keyboard with the stored value so that
                    // reopening it continues the same password.
                    securityKeyboard.setEditText(mPbEdit_QQMM)
                            .setIsPasswordType(true)
                            .setPasswordVisibility(false)
                            .setVariableInitValue(mPasswordQQ)
                            .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                                @Override
                                public void onKeyDown(String strNum) {
                                    mPasswordQQ = strNum;
                                }
                            });
                    securityKeyboard.showAtLocation((View) mView.findViewById(R.id.llayout_zjnz),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    private void setupQHPasswordInput() {
        mPbEdit_QHMM = (PbEditText) mView.findViewById(R.id.pb_et_qhmm);
        mPbEdit_QHMM.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPbEdit_QHMM.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 手指抬起时弹出安全键盘
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPbEdit_QHMM.requestFocus();
                    showInputWithoutSoftKeyboard(mPbEdit_QHMM);
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity).build();
                        //添加至防截屏列表
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }
                    bindKeyboardStateListener(securityKeyboard);
                    // Same as the option password field, but it stores to and seeds from
                    // mPasswordQH.
                    securityKeyboard.setEditText(mPbEdit_QHMM)
                            .setIsPasswordType(true)
                            .setPasswordVisibility(false)
                            .setVariableInitValue(mPasswordQH)
                            .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                                @Override
                                public void onKeyDown(String strNum) {
                                    mPasswordQH = strNum;
                                }
                            });
                    securityKeyboard.showAtLocation((View) mView.findViewById(R.id.llayout_zjnz),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Rebinds the state listener on every touch and passes the keyboard through, so
     * computeScrollOffset can measure the keyboard's content view. Nothing happens when the
     * keyboard or the handler is null, or when the popup is not a PbSecurityKeyboard.
     */
    private void bindKeyboardStateListener(PopupWindow keyboard) {
        if (keyboard == null || handler == null) {
            return;
        }
        if (keyboard instanceof PbSecurityKeyboard) {
            PbSecurityKeyboard securityKeyboard = (PbSecurityKeyboard) keyboard;
            securityKeyboard.setOnStateChangedListener(
                    new PbSecurityKeyboard.StateChangedListener() {
                        @Override
                        public void onStateChanged(boolean isShowing, EditText editText) {
                            onKeyboardStateChanged(isShowing, editText, securityKeyboard);
                        }
                    });
        }
    }

    /**
     * The view argument is not used; only the reset runnable is posted.
     */
    private void scheduleScrollReset(View view) {
        handler.post(resetScrollTask);
    }

    /**
     * When the keyboard shows, any pending reset from a hide just before is removed, so moving
     * between fields does not bounce the form back to the top. When it hides, the reset waits 100
     * ms, which gives a following show time to cancel it.
     */
    private void onKeyboardStateChanged(boolean isShowing, EditText editText, PopupWindow popupWindow) {
        if (isShowing) {
            scrollOffset = computeScrollOffset(popupWindow, editText);
            handler.removeCallbacks(resetScrollTask);
            handler.post(scrollToOffsetTask);
        } else {
            handler.postDelayed(resetScrollTask, 100);
        }
    }

    /**
     * Returns how far to scroll the form up so the field sits above the keyboard. Example:
     * container 1200, header 100, keyboard 500 and status bar 60 give a keyboard top of 860. A
     * field bottom of 800 gives a gap of 60; with a row height of 120, a gap between 1 and 120
     * returns 120. A field bottom of 900 gives a gap of -40 and returns 120 + 40 = 160. A gap
     * above 120 returns 0.
     */
    private int computeScrollOffset(PopupWindow popupWindow, EditText editText) {
        // 判断当前焦点是否已处理过，避免出现平移发生变化
        if (focusedEdit != editText && editText != null) {
            if (editText != focusedEdit) {
                focusedEdit = editText;
            }
            // 根据键盘底部和当前焦点位置计算需要移动的距离
            int containerHeight = mPbLL_zjnz.getHeight();

            View popupView = popupWindow.getContentView();
            // 提前测量 popupView 的高度
            popupView.measure(0, 0);
            int popupHeight = popupView.getMeasuredHeight();

            // 焦点底部位置
            int[] location = new int[2];
            editText.getLocationOnScreen(location);
            int edtBottom = location[1] + scrollOffset + editText.getHeight();
            int containerTop = containerHeight
                    + getResources().getDimensionPixelSize(R.dimen.pb_public_head_height)
                    - popupHeight
                    + new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false).getStatusBarHeight();
            int gap = containerTop - edtBottom;
            // 默认移动距离为一行高度
            int maxOffset = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);
            if (gap > 0 && gap <= maxOffset) {
                return maxOffset;
            } else {
                return gap <= 0 ? maxOffset - gap : 0;
            }
        }
        // For the same field, or a null one, the previous offset is kept, so the shift does not
        // change while focus stays put.
        return scrollOffset;
    }

    /**
     * 禁用系统软键盘显示，避免资金密码激活系统软键盘
     */
    private void showInputWithoutSoftKeyboard(EditText editText) {
        // The system keyboard is hidden and kept hidden at window level. Then showing it on focus
        // is turned off for this field by reflection, picking the method name by API level:
        // setShowSoftInputOnFocus from 16, setSoftInputShownOnFocus from 14 to 15.
        hideSoftInput(editText);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String methodName = null;
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            // Below API 14, and when the method lookup fails, the fallback is TYPE_NULL, which
            // stops the field from requesting a keyboard. Other reflection errors are only printed
            // and leave the field as it was.
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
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

    /**
     * 隐藏系统键盘
     */
    private void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A hide request is sent only while the input method service reports that it is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that the dialogs, the keyboard and the soft-input calls have an Activity;
        // showAlert, showProgress and closeProgress check it before use.
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment does not take over the shared data-manager handler. onHiddenChanged
        // does this registration when it is shown later.
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passwords are cleared only when the global setting is "1" (case-insensitive) and
        // PbActivityUtils.isForeground reports false. Both the fields and the stored strings are
        // emptied, and the keyboard is dismissed.
        String setClearPwd = PbGlobalData.getInstance().getNeedClearPwd();
        if (!TextUtils.isEmpty(setClearPwd) && setClearPwd.equalsIgnoreCase("1")) {
            //执行APP被切换至后台的操作，如清空一些密码输入框的内容
            if (!PbActivityUtils.isForeground(null)) {
                if (mPbEdit_QQMM != null) {
                    mPbEdit_QQMM.setText("");
                }
                if (mPbEdit_QHMM != null) {
                    mPbEdit_QHMM.setText("");
                }
                mPasswordQH = "";
                mPasswordQQ = "";
                if (securityKeyboard != null) {
                    securityKeyboard.dismiss();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rlayout_qhzh) {
            // A new picker and adapter are built on each tap from the current qhAccountList, with
            // the displayed account text passed to the adapter.
            targetListDialog = new PbBottomTargetListDialog(mActivity);
            sheetAdapter = new PbSheetDialogSelectAdapter(mActivity, qhAccountList, mPbTv_qhzh.getText());
            targetListDialog.setContent(sheetAdapter);
            targetListDialog.setTitle("期货账号:");
            targetListDialog.setDialogCallback(dialogCallback);
            targetListDialog.show();
        }
    }

    protected void refresh() {
        // In futures mode no amount request is sent; the amount label is filled from the selected
        // account once the account list reply arrives.
        if (qhTransferMode) {
            mPbTv_KZZJTitle.setText("期货可转资金：");
        } else {
            mPbTv_KZZJTitle.setText("期权可转资金：");
           requestZJ();
        }
        // The label shows "----" until a reply brings a value.
        mPbTv_KZZJ.setText("----");
        requestQiHuoInfo();
    }

    /**
     * Asks PbTradeReconnectManager about the current connection id. When the answer is false,
     * processTransfer stops without showing an alert of its own.
     */
    protected boolean wtPrehandleTradeConnected() {
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        return PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(cid);
    }

    protected void processTransfer() {
        // Checks run in this order: account row, amount, option password, futures password,
        // connection. The first one that fails shows its alert, or for the connection check
        // returns silently, and nothing is sent.
        if (selectedIndex < 0 || qhAccountArray == null
                || selectedIndex >= qhAccountArray.size()) {
            showAlert("期货账号信息错误，请点击刷新按钮重试!");
            return;
        }
        mZZJE = mPbEdit_ZhuanZhangJinE.getText().toString();
        if (TextUtils.isEmpty(mZZJE)) {
            showAlert("转账金额不能为空，请重新输入！");
            return;
        }
        if (TextUtils.isEmpty(mPasswordQQ)) {
            showAlert("期权密码不能为空，请重新输入！");
            return;
        }
        if (TextUtils.isEmpty(mPasswordQH)) {
            showAlert("期货密码不能为空，请重新输入！");
            return;
        }
        if (!wtPrehandleTradeConnected()) {
            return;
        }
        String qhzh = "";
        if (selectedQhAccount != null) {
            qhzh = selectedQhAccount
                    .getAsString("20014");
            selectedQhAccount.getAsString("95");
        }
        if (qhTransferMode) {
            // Both modes send the same arguments apart from the direction flag ("1" or "0"). The
            // returned request number goes into slot 1 or slot 2 of requestNos.
            requestNos[1] = PbJYDataManager.getInstance().Request_ZJNZ(
                    mOwner,
                    mReceiver,
                    -1,
                    qhzh,
                    "1",
                    mZZJE,
                    mPasswordQH,
                    mPasswordQQ);
        } else {
            requestNos[2] = PbJYDataManager.getInstance().Request_ZJNZ(
                    mOwner,
                    mReceiver,
                    -1,
                    qhzh,
                    "0",
                    mZZJE,
                    mPasswordQH,
                    mPasswordQQ);
        }
        // The dialog and the timer stay up until the handler sees a functionNO 20108 reply under
        // msg.what 1000 or 1003, or until this fragment's own timeout fires.
        showProgress("正在请求，请等待...");
        startRequestTimeout();
    }

    private void selectQhAccount(int position) {
        // Out-of-range positions are ignored, so the picker cannot select a row that a newer list
        // no longer holds.
        if (qhAccountArray == null || position < 0
                || position >= qhAccountArray.size()) {
            return;
        }
        selectedIndex = position;
        selectedQhAccount = (JSONObject) qhAccountArray.get(position);
        updateQiHuoView();
    }

    protected void requestQiHuoInfo() {
        PbTradeData tradeData = PbJYDataManager.getInstance()
                .getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        // The request number is stored in slot 0. The reply comes back as functionNO 20118 and is
        // handled by setQhAccounts.
        requestNos[0] = PbJYDataManager.getInstance().Request_ZJNZ_QHAccount(
                mOwner, mReceiver, tradeData.cid);
    }

    protected void requestZJ() {
        PbTradeData tradeData = PbJYDataManager.getInstance()
                .getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        // The request number is stored in slot 3. The amount is shown only from functionNO 6012
        // replies outside futures mode.
        requestNos[3] = PbJYDataManager.getInstance().Request_Money(
                tradeData.cid, mOwner, mReceiver, "", "2");
    }

    private void showTransferableAmount(JSONObject jData) {
        if (jData != null) {
            // The "95" value of the row is passed through PbSTD.subZeroAndDot when it is
            // non-empty. An empty value is shown as empty text, and a null row as "----".
            String value = jData.getAsString("95");
            if (!TextUtils.isEmpty(value)) {
                value = PbSTD.subZeroAndDot(value);
            }
            mPbTv_KZZJ.setText(value);
        } else {
            mPbTv_KZZJ.setText("----");
        }
    }

    private void setQhAccounts(JSONArray data) {
        qhAccountArray = data;
        // The display list is rebuilt from scratch, so a repeated reply does not leave duplicate
        // entries. Rows that are null are skipped.
        qhAccountList.clear();
        if (data != null) {
            int count = data.size();
            for (int i = 0; i < count; i++) {
                JSONObject jData = (JSONObject) data.get(i);
                if (jData != null) {
                    String qhzh = jData
                            .getAsString("20014");
                    qhAccountList.add(qhzh);
                }
            }
        }
        // The selection returns to row 0 on every new list. With a null or empty list,
        // selectedQhAccount keeps its previous row, but processTransfer's bounds check still
        // blocks a send.
        selectedIndex = 0;
        if (qhAccountArray != null && qhAccountArray.size() > 0) {
            selectedQhAccount = (JSONObject) qhAccountArray.get(selectedIndex);
        }
    }

    protected void updateQiHuoView() {
        String qhzh = "";
        if (selectedQhAccount != null) {
            qhzh = selectedQhAccount
                    .getAsString("20014");
            selectedQhAccount.getAsString("95");
        }
        if (!TextUtils.isEmpty(qhzh)) {
            mPbTv_qhzh.setText(qhzh);
        } else {
            mPbTv_qhzh.setText("");

        }
        // The amount comes from the account row only in futures mode; in option mode refresh's
        // separate amount request fills it.
        if (qhTransferMode) {
            showTransferableAmount(selectedQhAccount);
        }
    }

    private void showAlert(String txt) {
        // Nothing is shown once the Activity is finishing or destroyed.
        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (alertDialog == null) {
                alertDialog = new PbAlertDialog(mActivity).builder();
            }
            // A single dialog is reused. When it is already open, only the text is replaced, so a
            // later alert overwrites an earlier unread one rather than stacking a second dialog.
            if (alertDialog.isShowing()) {
                alertDialog.setMsg(txt);
            } else {
                alertDialog.setTitle("提示")
                        .setMsg(txt)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onThemeChanged() {
        // Requires that initView has already set mView.
        PbViewTools.traversalViewTheme((ViewGroup) mView);
    }

    protected int getPageId() {
        // initView copies this into mPagerId; subclasses can override it.
        return 802215;
    }

    /**
     * Any earlier timer is cancelled first, so at most one 20 s timeout is pending. The task runs
     * on the timer's own thread and only posts MSG_TIMEOUT to the handler, with its own timer as
     * the message object so a stale timeout is ignored. That message carries no bundle data, so
     * moduleId and functionNO read as 0.
     */
    private void startRequestTimeout() {
        cancelRequestTimeout();
        final Timer timer = new Timer();
        timeoutTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Message message = new Message();
                message.what = MSG_TIMEOUT;
                message.obj = timer;
                handler.sendMessage(message);
            }

        };
        timer.schedule(task, 20000);
    }

    private void cancelRequestTimeout() {
        // Nulling the field also invalidates any MSG_TIMEOUT already queued, because the handler
        // compares msg.obj against timeoutTimer.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        timeoutTimer = null;
    }

    // 显示进度对话框
    protected void showProgress(String message) {
        if (mActivity == null) {
            return;
        }
        // closeProgress drops the old dialog, so a new one is built here each time with the
        // current message text.
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            if (!TextUtils.isEmpty(message)) {
                TextView progressText = (TextView) progressDialog
                        .findViewById(R.id.loading_text);
                // 设置加载时显示的文本信息
                progressText.setText(message);
            }

            // The dialog cannot be dismissed by the user; only closeProgress removes it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    // 关闭进度对话框
    protected void closeProgress() {
        if (mActivity == null) {
            return;
        }
        // After closing, the reference is cleared, so the next showProgress builds a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
