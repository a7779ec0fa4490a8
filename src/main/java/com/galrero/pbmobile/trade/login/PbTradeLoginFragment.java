/*
 * Runs the trade login screen: it fills the form from the trade-speed node file and saved
 * accounts, reads secrets through an in-app security keyboard, and sends the login on a worker
 * thread through PbTradeController with device data merged in. Replies and pushes reach
 * messageHandler, where most handlers compare reservId with loggingInAccountId, store the login
 * record and queue follow-up queries for the login type. Each follow-up reply sets a readiness
 * flag; once the required ones are set, LOGIN_DATA_OK runs finishLoginFlow and proceedAfterLogin,
 * which notify tradeListener and call resetFlags. A repeating 30-second loginTimer and the
 * link-account, SMS, question and risk-book dialogs can cancel or pause that path.
 */
package com.galrero.pbmobile.trade.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbkit.trade.PbTradeController;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbEditDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbWpQuestionDialog;
import com.galrero.pbmobile.customui.keyboard.PbSecurityKeyboard;
import com.galrero.pbmobile.fingerprint.PbFingerPrintManager;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.trade.PbTradeLeiXingActivity;
import com.galrero.pbmobile.trade.PbTradePwdChangeActivity;
import com.galrero.pbmobile.trade.PbTradeServerChooseActivity;
import com.galrero.pbmobile.trade.PbTradeSmsVerificationActivity;
import com.galrero.pbmobile.trade.PbUiFingerPrintController;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbPopNoRecordUtil;
import com.galrero.pbmobile.utils.PbSensorDataMonitor;
import com.galrero.pbmobile.utils.PbStampUtil;
import com.galrero.pbmobile.utils.PermissionApplyHelper;
import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.pbmobile.ytz.pbytzui.PbLinkAccountsDialogs;
import com.galrero.pbmobile.ytz.pbytzui.PbRiskBookDialog;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.penetrating.PbCTPPrefetch;
import com.galrero.uimanager.data.penetrating.PbDeviceMonitor;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

// Login fragment: list of accounts already logged in, choice of account and login type,
// risk-book agreement and fingerprint login.
/**
 * 登录
 *
 * description：交易登录页面，包括普通登录和二次登录
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbStartupDataQuery.AllHQQueryReturnInterface, PbOnThemeChangedListener {
    /**
     * Intent extra key for a connection id. openPwdChangeActivity writes the same string as a
     * literal, so the two must stay identical for the receiving activity to find the value.
     */
    public static final String TRADE_LOGIN_CID = "com.boyitest.pbmobile.TRADE_LOGIN_CID";
    public static final String TRADE_LOGIN_FLAG = "com.boyitest.pbmobile.TRADE_LOGIN_FLAG";
    /**
     * What-code that checkLoginDataReady sends to messageHandler once the readiness flags are
     * complete. The handler answers it with finishLoginFlow. It is kept apart from the 1000 to
     * 1004 reply codes and from 100030.
     */
    public static final int LOGIN_DATA_OK = 6666;
    public static final int LOCAL_TIMEOUT_TIME = 30;
    /**
     * Minute values offered by the keep-online dialog. Index i pairs with
     * TRADE_ONLINE_TIME_STRING_ARRAY[i], so both arrays must keep the same length and order.
     * loadTimeoutConfig uses index 3 (60) as the default, so reordering changes the default.
     */
    public static final int[] TRADE_ONLINE_TIME_ARRAY = new int[]{10, 15, 30, 60, 120, 240};
    public static final String[] TRADE_ONLINE_TIME_STRING_ARRAY = new String[]{
            "10分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
    /**
     * Assigned in onAttach from PbTradeLoginUIController. It receives onLoginSuccess after a
     * login, after an already-logged account is picked, and after the risk confirmation activity
     * returns result 53. Null checks guard each use.
     */
    private PbOnTradeFragmentListener tradeListener;
    /**
     * All replies, pushes, timeouts and the adapter's logout request arrive on this handler.
     * initView also stores it as mBaseHandler. msg.what selects the kind: 1000 reply, 1002 push,
     * 1003 local timeout, 1004 network error, LOGIN_DATA_OK and 100030 logout confirmation.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages that preHandleMessage rejects are dropped here, before any bundle field is
            // used for dispatch.
            if (!preHandleMessage(msg)) {
                return;
            }
            JSONObject jsonDataTemp;
            // May be null. Each branch that reads a field from it checks for null first or does
            // not use it.
            jsonDataTemp = (JSONObject) bundle.get("jData");
            int moduleId = bundle.getInt("moduleId");
            int functionNo = bundle.getInt("functionNO");
            int reservId = bundle.getInt("reservId");
            int status = bundle.getInt("status");

            switch (msg.what) {
                case 1000:
                    // A non-zero authReply marks an answer to an authentication prompt rather than
                    // a data reply. onLoginModeSelected acts only on 2, which restarts doLogin3;
                    // any other non-zero value ends handling here.
                    int authReply = bundle.getInt("authReply", 0);
                    // 如果有请求返回信息
                    if (authReply != 0) {
                        onLoginModeSelected(authReply);
                    } else {
                        if (moduleId == 90000) {
                            // Replies from module 90000 go to the startup data query, which calls
                            // back through this fragment's AllHQQueryReturnInterface.
                            PbStartupDataQuery.getInstance().checkHQDataReturn(PbTradeLoginFragment.this);
                        } else if (moduleId == 90002) {
                            // These three function numbers share one error path. A negative code
                            // in field "1" cancels the attempt for reservId and shows field "2".
                            // Otherwise 6011 is the login reply and 6095 is the answer to the SMS
                            // check.
                            if (functionNo == 3 || functionNo == 6011 || functionNo == 6095) {
                                if (jsonDataTemp == null) {
                                    return;
                                }
                                int code = PbSTD.StringToInt(jsonDataTemp.getAsString("1"));
                                if (code < 0) {
                                    // cancelLoginForAccount only logs out and clears state when
                                    // reservId is the current attempt. The alert below is shown
                                    // whether or not that match holds.
                                    cancelLoginForAccount(reservId);
                                    // A fingerprint login (fingerPrintEnabled) failing with -101
                                    // on 6011 gets a fixed message that asks for password login.
                                    // Every other failure shows the server text.
                                    if (fingerPrintEnabled && code == -101 && functionNo == 6011) {
                                        showAlert("指纹绑定过期，请使用密码登录");
                                    } else {
                                        if (functionNo == 6095) {
                                            // For a failed 6095 reply the SMS dialog is closed
                                            // first, so the alert is not shown behind it.
                                            dismissEditDialog();
                                        }
                                        String strErrorInfo = (String) jsonDataTemp.get("2");
                                        // A missing or empty field "2" falls back to a fixed
                                        // server-error text.
                                        if (strErrorInfo == null || strErrorInfo.isEmpty()) {
                                            strErrorInfo = "服务器异常";
                                        }
                                        showAlert(strErrorInfo);
                                    }
                                } else {
                                    if (functionNo == 6011) {
                                        PbStampUtil.getInstance().stampTime(" Data return: func login code:" + functionNo);
                                        // Only login type "9" has a verification step.
                                        // parseVerifyType reads field "358" of the first data row:
                                        // 1 or 2 open the SMS dialog, 3 asks for security
                                        // questions, and -1 or any other value goes straight to
                                        // onLoginResponse.
                                        if ("9".equals(loginType)) {
                                            int verifyType = parseVerifyType(jsonDataTemp, reservId);
                                            if (1 == verifyType || 2 == verifyType) {
                                                // The timer stops while the user types the code, so
                                                // the 30-second timeout cannot cancel the attempt
                                                // mid-entry. isSecondaryAuthPending is false, so
                                                // closing this dialog cancels the login through
                                                // dismissListener.
                                                stopLoginTimer();
                                                isSecondaryAuthPending = false;
                                                // The dialog gets the current attempt id, the page
                                                // id as owner and receiver, and the prompt text from
                                                // field "281" of the first data row. Touches outside
                                                // do not close it.
                                                editDialog = new PbEditDialog(mActivity, loggingInAccountId, mPagerId, mPagerId, parseVerifyMessage(loggingInAccountId, jsonDataTemp)).setSmsVerifyType(verifyType).builder().setCanceledOnTouchOutside(false);
                                                editDialog.setOnDismissListener(dismissListener);
                                                editDialog.show();
                                            } else if (3 == verifyType) {
                                                stopLoginTimer();
                                                // Verify type 3 stops the timer and asks for the
                                                // question list. The answer arrives as function
                                                // 6410, which builds questionDialog.
                                                PbJYDataManager.getInstance().Request_MBWT(loggingInAccountId, mPagerId, mPagerId);
                                            } else {
                                                onLoginResponse(jsonDataTemp, reservId);
                                            }
                                        } else {
                                            onLoginResponse(jsonDataTemp, reservId);
                                        }
                                    } else if (functionNo == 6095) {
                                        // The flag is set before dismissEditDialog so that
                                        // dismissListener, which runs during the dismiss, does not
                                        // cancel the login. The timer is then restarted for the
                                        // rest of the flow and the reply is handled as a login
                                        // record.
                                        isSecondaryAuthPending = true;
                                        dismissEditDialog();
                                        stopLoginTimer();
                                        startLoginTimer();
                                        onLoginResponse(jsonDataTemp, reservId);
                                    }
                                }
                            } else if (functionNo == 6018) {
                                PbStampUtil.getInstance().stampTime(" Data return: HYLB:" + functionNo);
                                // The trade-list reply sets isFaceEnabled through
                                // onTradeListReceived, one of the readiness flags.
                                onTradeListReceived(reservId);
                            } else if (functionNo == 6014) {  //持仓查询
                                PbStampUtil.getInstance().stampTime(" Data return: HODLSTOCK:" + functionNo);
                                // The position reply sets isRiskAccepted, but only when
                                // isAccountTypeLocked is set.
                                onPositionReceived(reservId);
                            } else if (functionNo == 6040) {
                                PbStampUtil.getInstance().stampTime(" Data return:GDZH code:" + functionNo);
                                // The account-info reply sets accountInfoDone, also only when
                                // isAccountTypeLocked is set.
                                onAccountInfoReceived(reservId);
                            } else if (functionNo == 6094) {
                                // 6094 only confirms that a verification code was sent. The reply
                                // is not checked for an error code.
                                Toast.makeText(getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
                            } else if (functionNo == 6410) {
                                // 6410 carries the security-question list requested by
                                // Request_MBWT.
                                if (jsonDataTemp == null) {
                                    return;
                                }

                                int iRet = PbSTD.StringToInt(jsonDataTemp.getAsString("1"));
                                if (iRet < 0) {
                                    cancelLoginForAccount(reservId);
                                    String strErrorInfo = (String) jsonDataTemp.get("2");
                                    if (strErrorInfo == null || strErrorInfo.isEmpty()) {
                                        strErrorInfo = "密保问题请求失败！";
                                    }
                                    showAlert(strErrorInfo);
                                } else {
                                    // A question list for an older attempt is ignored, so it
                                    // cannot open a dialog over the current one.
                                    if (loggingInAccountId != reservId) {
                                        return;
                                    }
                                    if (jsonDataTemp == null) {
                                        return;
                                    }
                                    JSONArray dataJson = (JSONArray) jsonDataTemp.get("data");
                                    // The "data" array goes unchanged to PbWpQuestionDialog. The
                                    // dialog is built with the current attempt id and the page id
                                    // as owner and receiver.
                                    questionDialog = new PbWpQuestionDialog(mActivity, loggingInAccountId, mPagerId, mPagerId, dataJson).builder();
                                    questionDialog.setCanceledOnTouchOutside(false).show();
                                }
                            } else if (functionNo == 6411) {
                                if (jsonDataTemp == null) {
                                    return;
                                }
                                int iRet = PbSTD.StringToInt(jsonDataTemp.getAsString("1"));
                                if (iRet < 0) {
                                    cancelLoginForAccount(reservId);
                                    String strErrorInfo = (String) jsonDataTemp.get("2");
                                    if (strErrorInfo == null || strErrorInfo.isEmpty()) {
                                        strErrorInfo = "问题验证失败！";
                                    }
                                    showAlert(strErrorInfo);
                                } else {
                                    if (questionDialog != null && questionDialog.isShowing()) {
                                        questionDialog.dismiss();
                                    }
                                    startLoginTimer();
                                    PbBaiduMonitor.onEvent(mActivity, R.string.statis_id_trade, R.string.statis_label_login);
                                    // The resend reuses accountPwdHash and deviceInfoJson saved by
                                    // postLoginRequest, so it carries the same password value and
                                    // device data as the first request.
                                    requestLogin(mPagerId, mPagerId, loginType, accountType, accountNo, accountPwdHash, branchCode, serverPort, 0x01, deviceInfoJson);
                                }
                            }
                        }
                    }
                    break;
                // 1002 messages are pushes. 6018 and 6040 pushes feed the same readiness handlers
                // as their replies; 56005 is only time-stamped.
                case 1002:
                    if (moduleId == 90002) {
                        if (functionNo == 6018) {
                            PbStampUtil.getInstance().stampTime(" Data PUSH: HYLB:" + functionNo);
                            onTradeListReceived(reservId);
                        } else if (functionNo == 6040) {
                            PbStampUtil.getInstance().stampTime(" Data PUHS: GDZH:" + functionNo);
                            onAccountInfoReceived(reservId);
                        } else if (functionNo == 56005) {
                            PbStampUtil.getInstance().stampTime(" Data PUSH: WTHB:" + functionNo);
                        } else {
                            if (null == jsonDataTemp)
                                return;
                            // Other pushes need a non-negative code in field "1". A negative code
                            // or a missing jData ends handling with no alert.
                            String strErrorID = jsonDataTemp.getAsString("1");
                            int iErrorID = PbSTD.StringToInt(strErrorID);
                            if (iErrorID < 0)
                                return;
                            if (functionNo == 56004) {
                                PbStampUtil.getInstance().stampTime(" Data PUSH: JYGX:" + functionNo);
                                // A 56004 push counts as the position reply only when its field
                                // "223" is 5 (see handlePositionQuery).
                                handlePositionQuery(jsonDataTemp, reservId);
                            } else if (functionNo == 56003 || functionNo == 6091) {
                                ((PbBaseActivity) mActivity).processPushNoticeDialog(jsonDataTemp);
                            }
                        }
                    }
                    break;
                case 1003:
                    // 本地超时的
                    if (moduleId == 90002 || moduleId == 90003) {
                        // A local timeout for modules 90002 or 90003 shows an alert only when it
                        // belongs to the current attempt, because cancelLoginForAccount returns
                        // false for any other id.
                        if (cancelLoginForAccount(reservId)) {
                            showAlert("网络请求超时!");
                        }
                    }
                    break;
                case 1004:
                    //网络异常。
                    if (moduleId == 90002) {
                        // Network errors cancel the attempt only when status is negative and the
                        // id matches the current attempt.
                        if (status < 0) {
                            if (cancelLoginForAccount(reservId)) {
                                showAlert("网络异常，请重试");
                            }
                        }
                    }
                    break;
                case LOGIN_DATA_OK:
                    // Sent by checkLoginDataReady when the required readiness flags are set.
                    finishLoginFlow();
                    break;
                case 100030:
                    // arg1 is a row position in the already-logged-in list. logoutAccount reads it
                    // as an index into alreadyLoginUsers and ignores it when it is out of range.
                    final int id = msg.arg1;
                    //退出该帐号。
                    new PbAlertDialog(mActivity)
                            .builder()
                            .setTitle("提示")
                            .setMsg("确认退出该账号吗？")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    logoutAccount(id);
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Matches the first function number in the shared error branch of the reply handler.
     */
    static final int LOGIN_FUNCTION_NO = 3;

    private TextView tvLoginType;
    private TextView hintText;
    private String riskBookText;

    private ImageView clearAccountButton;
    private TextView registerTextView;
    private ImageView ivAccountTypeArrow;
    private ImageView accountDropIcon;
    private ImageView historyAccountButton;

    private PopupWindow accountTypePopup;
    private PopupWindow popupAccountList;
    private Dialog progressDialog;
    private Dialog loadingDialog;
    private Dialog tipDialog;

	// 弹窗对象
	private PbAlertDialog alertDialog;

	// 风险揭示

	private PbRiskBookDialog riskBookDialog;

    private Button loginButton;

    /** 交易密码 */
    private EditText etPassword;
    private ImageView clearPasswordButton;
    private ImageView faceButton;
    private ImageView fingerButton;
    private TextView faceLabel;

    private RelativeLayout layoutAccountAnchor;
    private View accountLayoutView;
    private EditText etCheckCode;
    private TextView forgetPwdText;
    private TextView accountLabel;
    private TextView titleText;
    private EditText accountEdit;
    private RelativeLayout layoutLoginTypeAnchor;
    private TextView accountTypeView;
    private EditText dynamicPwdEdit;
    private TextView dynamicPwdLabel;
    private ImageView dynamicPwdIcon;
    private TextView checkCodeText;
    private ImageView checkCodeImage;
    private LinearLayout fingerprintLayout;
    private LinearLayout faceLayout;
    private ImageView bannerIcon;
    private CheckBox autoLoginBox;
    private CheckBox checkBoxAgree;
    private TextView agreementText;
    private ImageView headerImage;
    /**
     * Set through setLoginParam; -1 until then. Values 1000 to 1005 decide whether the login and
     * already-logged tabs show and whether the login-type chooser opens; it is also passed on in
     * onLoginSuccess.
     */
    private int loginMode = -1;
    private RadioGroup loginModeRadioGroup;
    private LinearLayout scrollContainer;
    /**
     * Index into accountTypeArray and accountJsonArray for the selected node. It is reset to 0 by
     * refreshAccountTypeView and resetInputFields and set by the account-type popup.
     */
    private int accountTypeIndex = 0;
    /**
     * Index into loginTypeList of the current login type. refreshLoginView keeps it in step with
     * loginType, and it is sent to the type chooser as the current selection.
     */
    private int loginTypeIndex = 0;
    /**
     * Node chosen in the server chooser, or -1 for none. refreshNodeDetails lets it override the
     * node found for currentUser. setLoginTypeFromHome sets it to 0 to force the first node.
     */
    private int popupSelectedIndex = -1;
    private RadioButton accountModeRadioButton;
    private RadioButton radioAlreadyLogin;
    private RelativeLayout layoutCommPassword;
    /**
     * Zero-based node index. The node config key and TSP_SetCurrentNode both use nodeIndex + 1, so
     * index 0 reads "Node1".
     */
    private int nodeIndex = 0;
    /**
     * Index into riskJsonArray, questionJsonArray and passwordList. refreshVerifyView resets it to
     * 0; the verify-type popup changes it.
     */
    private int verifyTypeIndex = 0;
    /**
     * Read from field "7027" of the login record. A value of 1 asks for Request_Confirm_JSD for
     * login types other than 8 and 9, and the value is passed to processSeperateJYSJD. resetFlags
     * returns it to 0.
     */
    private int inputFlags = 0;
    private int serverIndex;
    /**
     * Mirrors the save-account check box. finishLoginFlow adds the account to the saved list when
     * true and removes it when false, and saves the same choice as the default for next time.
     */
    private boolean isSaveAccount = false;
    /**
     * Copied from the show-password check box each time the password field is touched, then handed
     * to the keyboard as its visibility setting.
     */
    private boolean keyboardPasswordVisible = false;
    private boolean isAlreadyLoginShown = false;
    private boolean isFromHistory = false;
    private boolean isPwdVisible = false;
    /**
     * Holds the selected index into TRADE_ONLINE_TIME_ARRAY for the keep-online dialog, not a
     * count. It is kept across openings when loginState matches no entry.
     */
    private int maxRetries = 4;
    private int retryCount = 0;
    private View rootView;

    private PbWebViewTool webViewTool;

	// 模块对象
	private PbModuleObject moduleObject;

    private RelativeLayout layoutCommInputAccount;
    private RelativeLayout layoutCommInputCheckCode;
    private RelativeLayout layoutCommInputDynamicPwd;

    /**
     * Display names of the node's account types, filled by refreshAccountTypeView and shown by the
     * account-type popup. Positions match accountTypeArray.
     */
    private ArrayList<String> accountNames = new ArrayList<>();
    /**
     * Display names of the node's verification types, filled by refreshVerifyView and shown by the
     * verify popup. Positions match riskJsonArray.
     */
    private ArrayList<String> passwordList = new ArrayList<>();
    /**
     * Saved accounts for the current login type, used to filter the history popup. It can be
     * replaced with a new list from PbJYAccountDataManager, so other code must not hold on to the
     * old instance.
     */
    private ArrayList<PbUser> accountList = new ArrayList<>();
    private ArrayList<PbUser> historyUserList = new ArrayList<>();

    private ListView historyListView;
    private ListView accountListView;

    /**
     * Set by the login thread to the id returned by WTUserLogin; -1 when no attempt is running.
     * Reply handlers compare reservId against it, and resetFlags returns it to -1 after a finish
     * or cancel.
     */
    private int loggingInAccountId = -1;//正在登录的资金账号

    /** 交易账户选中时的账户History */
    private PbHistoryAccountPopWindow historyAccountPopWindow;
    /** History账户适配器 */
    private PbHistoryAccountPopWindowAdapter historyAccountAdapter;
    /**
     * Saved account whose node and account type the form shows. refreshNodeDetails uses it to pick
     * the node. finishLoginFlow clears it, and refreshLoginView sets it back to the first saved
     * account when it is null.
     */
    private PbUser currentUser;
    /**
     * Built on the login thread once WTUserLogin returns an id of 0 or more. onLoginResponse fills
     * it from the record, registers it, and then sets it to null, so a second login reply for the
     * same id stops at the null check.
     */
    private PbUser loggedInUser;

    /**
     * One keyboard popup shared by the account, password, verification-code and
     * communication-password fields. It is created on the first touch and reset and rebound to the
     * touched field on every later touch.
     */
    private PbSecurityKeyboard securityKeyboard;
    /**
     * Scroll position saved when the keyboard first appears, restored by restoreScrollRunnable
     * when it closes.
     */
    private int originalScrollY;
    /**
     * Position that scrollToInputRunnable scrolls to: originalScrollY plus keyboardHeight.
     */
    private int targetScrollY;
    /**
     * Field the last keyboard offset was worked out for. computeKeyboardOffset only recomputes
     * when a different field gets the keyboard.
     */
    private EditText focusedEdit;
    private PbThemeChangeReceiver themeChangeReceiver;
    private boolean isThemeRegistered = false;

    private JSONObject brokerConfig;
    private JSONObject serverConfig;
    private JSONObject accountTypeConfig;
    private JSONArray brokerList;
    private JSONArray serverList;
    private JSONArray accountTypeList;
    private JSONArray loginTypeList;
    private JSONArray authTypeList;
    private Map<String, Integer> accountTypeIndexMap;

    /**
     * Node name from "NodeName", shown in the server row. validateLoginInput requires it, and it
     * is sent to the login call and saved with the account.
     */
    private String branchCode;
    private String branchName;
    /**
     * Starts as the node's "NodeId". After a login, onLoginResponse may replace it with "ip:port"
     * from getLoginList. findNodeIndex also overwrites it while scanning nodes.
     */
    private String serverPort;
    private String serverName;
    private String accountType;
    private String accountNo;
    private String accountTypeName;
    private String savedAccount;
    private String savedAccountTypeName;
    private String alertMessage;
    private String loginTypeName;
    private String pendingAccount;

    String selectedBroker;
    String selectedServer;
    String selectedAccountType;
    String selectedLoginType;

    /**
     * Static, so it outlives this fragment. proceedAfterLogin sets it; once set,
     * checkFingerprintLogin returns at once, so the automatic fingerprint prompt appears only
     * until the first login completes in the process.
     */
    static boolean sLoginFlag = false;

    /**
     * True on the fingerprint path and false after the login button. It decides whether
     * postLoginRequest sends a stored fingerprint token and whether validateLoginInput skips the
     * password and code checks.
     */
    private boolean fingerPrintEnabled = false; //指纹登录
    /**
     * Chooses the TSP_SetCurrentNode overload that takes an extra true argument in doLogin3 and
     * startSmsVerification.
     */
    private boolean isAutoLogin;
    /**
     * Readiness flag. onTradeListReceived sets it, and onLoginResponse sets it at once for login
     * types 0, 5 and 7. The unlocked readiness check needs this flag and futuresDataChecked.
     */
    private boolean isFaceEnabled;
    private boolean isFingerprintSupported;
    private boolean isAgreementChecked;
    private boolean hasAlreadyLoginUsers;

    /**
     * SMS verification dialog for login type 9. Its dismiss listener may cancel the attempt, so
     * code that closes it must set isSecondaryAuthPending first if the login should go on.
     */
    private PbEditDialog editDialog = null;
    private String errorMessage;
    /**
     * Set through setLoginParam. When true, checkLoginDataReady needs all four readiness flags,
     * position and account-info replies start counting, and refreshLoginView disables the type
     * chooser for an unlisted login type.
     */
    private boolean isAccountTypeLocked;

    private boolean isSecondaryAuthPending = false;//是否是因为二次认证而挂起，在挂起之后不可有任何 dialog 的 dismiss 从而导致登录请求取消的事件发生。

    private PbWpQuestionDialog questionDialog = null;
    private boolean isAuthRequired2 = false;

	/**
	 * Dismiss listener for editDialog. Because dismissEditDialog triggers it, the 6095 success
	 * path sets isSecondaryAuthPending before closing the dialog.
	 */
	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            //二次认证挂起过程中，不可因为此 dialog 关闭而取消登录流程。
            if (!isSecondaryAuthPending) {
                cancelPendingLogin();
            }
        }
    };

    /**
     * Set by finishLoginFlow and cleared only by doLogin3. Logins started elsewhere, such as the
     * resend after the question dialog, leave it as it is.
     */
    boolean isAuthRequired = false;

    // 历史账号弹窗选中某个账号后，填入账号输入框
    PbMoreKLinePopWindow.PopWindowCallBack historyAccountCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int i) {
            // i must be a valid index into accountListBackup, the list the popup shows. The popup
            // selection is reset to -1 and the cursor is placed at the end of the account.
            if (accountListBackup != null && !accountListBackup.isEmpty()) {
                currentUser = accountListBackup.get(i);
                popupSelectedIndex = -1;
                refreshNodeDetails();
                String account = currentUser.getAccount();
                accountEdit.setText(account);
                accountEdit.setSelection(account.length());
            }
        }
    };

    /**
     * Password value sent by the last postLoginRequest: the typed keyboard value or a fingerprint
     * token. The question-dialog resend sends it again.
     */
    private String accountPwdHash;

    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    private List<PbUser> alreadyLoginUsers;
    private ListView listAlreadyLogin;
    private CheckBox cbRememberPassword;
    private TextView forgotPasswordTextView;
    /**
     * Device JSON sent by the last postLoginRequest, reused by the question-dialog resend.
     */
    private String deviceInfoJson;

    /**
     * Repeating 30-second timeout for a login attempt. startLoginTimer makes a new Timer each
     * time, so stopLoginTimer should run before it when an attempt may already hold one.
     */
    private Timer loginTimer;

    private String[] stringArray;

    /**
     * True when the node's "CommunicationPassword" is 1. It adds the communication-password check
     * and the "349"/"350" control fields to the login.
     */
    private boolean commPasswordEnabled;

    /**
     * Makes the fingerprint check and the delayed permission or logout handling run on the first
     * visible onResume only.
     */
    private boolean isFirstResume = true;
    private final int MSG_DATA_RETURN;
    private final int MSG_FOLLOW_UP;
    /**
     * True between the keyboard appearing and the restore after it closes, so originalScrollY is
     * taken from the unshifted position only once per keyboard session.
     */
    private boolean isScrolled;
    private boolean isKeyboardVisible;
    private final Runnable scrollToInputRunnable;
    private final Runnable restoreScrollRunnable;
    private View.OnClickListener viewClickListener;

    private Timer countdownTimer;

    /**
     * The final runnables and message constants are assigned here. keyboardShowRunnable and
     * focusAfterLayoutRunnable are declared further down but must also be set in this constructor.
     */
    public PbTradeLoginFragment() {
        MSG_DATA_RETURN = 1000;
        MSG_FOLLOW_UP = 1001;
        isScrolled = false;
        isKeyboardVisible = false;
        // 滚动到当前输入框的位置
        scrollToInputRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the handler thread and needs scrollContainer, which only exists after
                // initViews.
                scrollContainer.scrollTo(0, targetScrollY);
            }
        };
        // 恢复原来的滚动位置
        restoreScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing targetScrollY and focusedEdit makes computeKeyboardOffset recompute for
                // the next field, since it skips work when the field has not changed.
                targetScrollY = 0;
                focusedEdit = null;
                scrollContainer.scrollTo(0, originalScrollY);
            }
        };
        // 键盘弹起：记下原来的滚动位置，把输入框移到键盘之上
        keyboardShowRunnable = new Runnable() {
            @Override
            public void run() {
                // When the user moves between fields while the keyboard stays up, the base is not
                // taken again. Example: original 0 and offset 120 scroll to 120; a second field
                // with offset 80 scrolls to 80 from the same base of 0, not 200.
                if (!isScrolled) {
                    originalScrollY = scrollContainer.getScrollY();
                    isScrolled = true;
                }
                targetScrollY = originalScrollY + keyboardHeight;
                scrollToInputRunnable.run();
            }
        };
        // 键盘收起：滚回原来的位置
        focusAfterLayoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Restores only if a keyboard shift was recorded, so a hide with no earlier show
                // does not jump the view.
                if (isScrolled) {
                    isScrolled = false;
                    restoreScrollRunnable.run();
                }
            }
        };
        // Forwards any view click to this fragment's onClick.
        viewClickListener = view -> onClick(view);
    }

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_TRAD_LOGIN);
    }

    /**
     * editDialog.dismiss runs the dismiss listener, which cancels the attempt unless
     * isSecondaryAuthPending is set. Callers that want the login to go on must set that flag
     * first.
     */
    private void dismissEditDialog() {
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
            editDialog = null;
        }
    }

    /**
     * Both callers pass serverPort as the bankCode argument, so the PbUser built here stores the
     * node id or "ip:port" in that slot. Error and success results are handled on the new thread,
     * and UI work for errors is posted back to messageHandler.
     */
    private void requestLogin(final int reqId, final int pagerId, final String type, final String accountType, final String username, final String password, final String branchCode, final String bankCode, final int authType, final String authInfo) {
        Thread threadLogin = new Thread(new Runnable() {
            @Override
            public void run() {
                // WTUserLogin writes error details into this 4096-byte buffer when it returns a
                // negative id. PbH5Utils.getValidStr turns the buffer into the JSON text parsed
                // below.
                byte[] bData = new byte[4096];
                int cid = PbTradeController.getInstance().WTUserLogin(reqId, pagerId, type.getBytes(), accountType.getBytes(), username.getBytes(), password.getBytes(), authType, authInfo, bData, 4096);
                if (cid >= 0) {
                    // loggedInUser is set before loggingInAccountId, so when a reply passes the id
                    // check the user object it needs already exists.
                    loggedInUser = new PbUser(type, accountType, username, branchCode, bankCode);
                }
                if (cid < 0) {//缺省值的错误处理。
                    // Field "2" of the error JSON is the message; if it is empty a fixed
                    // connection-failure text is shown.
                    JSONObject jErrorInfo = (JSONObject) JSONValue.parse(PbH5Utils.getValidStr(bData));
                    String strErrorInfo = jErrorInfo.getAsString("2");
                    if (TextUtils.isEmpty(strErrorInfo)) {
                        strErrorInfo = "连接失败，请检查网络!";
                    }
                    final String finalStrErrorInfo = strErrorInfo;
                    messageHandler.post(() -> {
                        // This attempt's id was never stored, so cancelPendingLogin works on the
                        // previous value of loggingInAccountId, which is -1 after resetFlags. In
                        // that case it only closes the progress dialog and stops the timer.
                        cancelPendingLogin();
                        showAlert(finalStrErrorInfo);
                    });
                } else {
                    // Written on the worker thread. Replies that arrive before this line fail the
                    // id check in their handlers.
                    loggingInAccountId = cid;
                }
            }
        });
        threadLogin.start();
    }

    private String loginType;
    private String loginAccount;
    /**
     * Returns field "358" of the first "data" row as an int, or -1 when cid is not the current
     * attempt, jData is null, data is missing or empty, or the field is empty. Example: data
     * [{"358":"2"}] gives 2.
     */
    private int parseVerifyType(JSONObject jsonDataTemp, int cid) {
        if (loggingInAccountId == cid && jsonDataTemp != null) {
            JSONArray data = ((JSONArray) jsonDataTemp.get("data"));
            if (data != null && data.isEmpty() == false) {
                JSONObject jsonObject = (JSONObject) data.get(0);
                String strTypeValue = jsonObject.getAsString("358");
                if (strTypeValue != null && strTypeValue.isEmpty() == false) {
                    return PbSTD.StringToInt(strTypeValue);
                }
            }
        }
        return -1;
    }

    /**
     * Returns field "281" of the first "data" row, or null under the same conditions as
     * parseVerifyType. The result becomes the SMS dialog's prompt.
     */
    private String parseVerifyMessage(int cid, JSONObject jsonDataTemp) {
        if (loggingInAccountId == cid && jsonDataTemp != null) {
            JSONArray data = ((JSONArray) jsonDataTemp.get("data"));
            if (data != null && data.isEmpty() == false) {
                JSONObject jsonObject = (JSONObject) data.get(0);
                return jsonObject.getAsString("281");
            }
        }
        return null;
    }

	/**
	 * Request code for PbTradeLoginRiskConfirmActivity. onActivityResult calls onLoginSuccess when
	 * it returns result 53.
	 */
	final static int REQUEST_RISK_CONFIRMATION = 13;
	private RelativeLayout accountSwitchLayout, contentLayout;
	String accountToLogin;
	
	/**
	 * Holds the risk-book agreement state: initViews sets it from the stored agreement, and
	 * acceptRiskBook and declineRiskBook change it. doLogin3 and the fingerprint icon refuse to go
	 * on without it, and onLoginResponse asks for the read status when it is set.
	 */
	private boolean hasPendingLogin = false;
	/**
	 * Field "86" of the login record. 2 stops the login with a dialog in handleLinkAccountsDialog;
	 * 1 shows a dialog after finishLoginFlow; any other value goes on normally.
	 */
	private int linkAccountsType = 0;
	private String linkDialogContent;
	/**
	 * Keep-online time in minutes, read from preferences with a default of 60 and passed to
	 * startTradeOnlineTimer. The keep-online dialog changes and saves it.
	 */
	private int loginState;

	/**
	 * Readiness flag set by onLoginResponse once the login record is stored. Needed in both
	 * readiness modes and by the timer's skip test.
	 */
	private boolean futuresDataChecked;
	/**
	 * Readiness flag set by the position reply or a 56004 push with field "223" equal to 5, only
	 * in locked mode.
	 */
	private boolean isRiskAccepted;
	/**
	 * Readiness flag set by the 6040 reply or push, only in locked mode. The login timer's skip
	 * test does not look at it.
	 */
	private boolean accountInfoDone;
	/**
	 * Copied from the node's "XWLB" entry onto the logged-in user in onLoginResponse.
	 */
	private String xwlb;
	/**
	 * Latest hex value from the security keyboard for the password field. An empty value makes
	 * validateLoginInput refuse a password login. resetInputFields, showAlert's confirm button and
	 * onStop clear it.
	 */
	private String typedPasswordHash;
	private String bankCode;
	private String jygtCode, ppfType, accountGroup;
	/**
	 * Decrypted token from field "7043" of the login record. It is stored on the user and passed
	 * to the bind-account calls in proceedAfterLogin.
	 */
	private String decryptedRegToken;
	private int loginState2;
	
	private ImageView ivApplySecond;

	/**
	 * Turns a successful login record into a registered user and PbTradeData, then queues the
	 * follow-up queries for the login type. The readiness check at the end may finish the login at
	 * once when no follow-up is needed.
	 */
	private void onLoginResponse(JSONObject response, int cid) {
		// Replies for any id other than the current attempt are dropped before any state changes.
		if (loggingInAccountId != cid) {
			return;
		}
		// loggedInUser is null once this method has run for the attempt, so a repeated reply
		// returns here.
		if (response == null || loggedInUser == null) {
			return;
		}
		PbStampUtil.getInstance().stampTime("process Login");
		JSONArray loginArray = (JSONArray) response.get("data");
		if (loginArray == null || loginArray.isEmpty()) {
			return;
		}

		JSONObject loginRecord = (JSONObject) loginArray.get(0);
		// The link-account check runs before anything is stored. Type 2 returns here without
		// registering trade data, so no readiness flag is set for it.
		if (handleLinkAccountsDialog(cid, loginRecord)) {
			return;
		}

		PbTradeData tradeData = new PbTradeData();

		tradeData.mReconnected = false;
		tradeData.zjzh = loginRecord.getAsString("51");
		tradeData.mTradeAccount = loggedInUser.getAccount();
		tradeData.session = loginRecord.getAsString("4");
		tradeData.last_trade_date = loginRecord.getAsString("76");
		tradeData.trade_date = loginRecord.getAsString("75");
		inputFlags = PbSTD.StringToInt(loginRecord.getAsString("7027"));
		tradeData.cid = cid;
		// Only the first character of field "7154" is kept. Example: "12" gives "1", "3" stays
		// "3", and a null or empty value gives "".
		String tradeType = loginRecord.getAsString("7154");
		if(TextUtils.isEmpty(tradeType)){
			tradeData.mSupportTJD = "";
		}else if(tradeType.length() > 1) {
			tradeData.mSupportTJD = tradeType.substring(0,1);
		}else{
			tradeData.mSupportTJD = tradeType;
		}
		tradeData.setKhmc(loginRecord.getAsString("74"));
		tradeData.setZjzh(loginRecord.getAsString("51"));
		tradeData.setZTMS(PbSTD.StringToInt(loginRecord.getAsString("688")));

		tradeData.mJYGT = jygtCode;

		loggedInUser.setCid(cid);
		loggedInUser.setXwlb(xwlb);
		// The user supports fingerprint only when the node enables "BiomAuthLogin" and the device
		// reports it can authenticate.
		loggedInUser.bNodeSupportFingerPrint = isBiometricLoginEnabled()
				&& isFingerprintAvailable();

		String csrqString = loginRecord.getAsString("58");

		String baseTokenEncrypted = loginRecord.getAsString("7043");
		if (!TextUtils.isEmpty(baseTokenEncrypted)) {
			byte[] decryptedData = new byte[2048];
			// Both encrypted fields go through WTDecrypt with this attempt's id into a 2048-byte
			// buffer, and getStringFromBytes reads the text back out of it.
			PbTradeController.getInstance().WTDecrypt(cid,
					baseTokenEncrypted.getBytes(),
					baseTokenEncrypted.length(),
					decryptedData, 2048);
			decryptedRegToken = PbSTD.getStringFromBytes(decryptedData, 0, 2048);
			loggedInUser.regToken = decryptedRegToken;
		}

		String passwordTokenEncrypted = loginRecord.getAsString("2062");
		if (!TextUtils.isEmpty(passwordTokenEncrypted)) {
			byte[] decryptedData = new byte[2048];
			PbTradeController.getInstance().WTDecrypt(cid,
					passwordTokenEncrypted.getBytes(),
					passwordTokenEncrypted.length(),
					decryptedData, 2048);
			String passwordToken = PbSTD.getStringFromBytes(decryptedData, 0,
					2048);
			loggedInUser.passwordToken = passwordToken;
		}

		PbLog.d("PbTradeLogin", " set login data. loginUser:"
				+ loggedInUser);

		//设置服务器IP地址
		String loginAddresses = PbJYDataManager.getInstance().getLoginList();
		if(!loginAddresses.isEmpty()) {
			try {
				JSONObject jsonAddresses = (JSONObject) JSONValue.parse(loginAddresses);
				if (jsonAddresses != null) {
					int count = jsonAddresses.getAsNumber("Count").intValue();
					JSONArray addressArray = (JSONArray) jsonAddresses.get("Accinfo");
					if (count > 0 && addressArray != null && !addressArray.isEmpty()) {
						for (int i = 0; i < addressArray.size(); i++) {
							JSONObject address = (JSONObject) addressArray.get(i);
							int tempCid = address.getAsNumber("CID").intValue();
							if (tempCid == loggingInAccountId) {
								String ipAddress = address.getAsString("ServiceIP");
								String portAddress = address.getAsString("Port");

								serverPort = ipAddress + ":" + portAddress;
								loggedInUser.setTradeServerIP(serverPort);
								bankCode.equals("70e");
								break;
							}
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		loggedInUser.setPPFType(ppfType);
		loggedInUser.mAccountGroup = accountGroup;
		loggedInUser.tradeServerName = branchCode;
		tradeData.mLoginType = loggedInUser.getLoginType();

		
		// Registers the user and trade data under cid. finishLoginFlow later finds the trade data
		// in mTradeDataMap by loggingInAccountId, so this must run first.
		PbJYDataManager.getInstance().addUserAndTradeData(loggedInUser,
				tradeData, cid);

		if (loginRecord != null && loginRecord.size() > 0) {
			// Field "81" is shown as a notice unless linkAccountsType is 1, which shows its own
			// dialog after finishLoginFlow.
			if (1 != linkAccountsType) {
				String oqMessage = loginRecord.getAsString("81");
				if (oqMessage != null && !oqMessage.isEmpty()) {
					new PbAlertDialog(this.mActivity).builder().setTitle("提示")
							.setMsg(oqMessage).setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.setPositiveButton("确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();

				}
			}
		}

		// One of the readiness flags checked by checkLoginDataReady. The other flags are set
		// by the reply handlers further down.
		futuresDataChecked = true;
		PbStampUtil.getInstance().stampTime(" login success.");
		if (hasPendingLogin) {
			// The read-status request is sent only when the risk book was agreed to.
			requestRiskBookStatus();
		}

		// This local loginType hides the field of the same name in the rest of the method. Types 8
		// and 9 bind or continue the login and request contracts; types 0, 5, 6 and 7 request
		// lists and positions; type 10 requests nothing here.
		String loginType = loggedInUser.getLoginType();
		if (loginType.equalsIgnoreCase("8")) {
			// Fingerprint handling runs only for type 8, using the user that was just filled in.
			bindFingerPrintIfNeeded(loggedInUser, cid);
			PbStampUtil.getInstance().stampTime(" request login over batch.");
			PbTradeController.getInstance().WTRequestContract(cid, 0, "");
			PbTradeController.getInstance().WTProceedLogin(cid, 0, "");
		} else if (loginType.equalsIgnoreCase("6")){
			PbJYDataManager.getInstance().Request_HYLB(mPagerId, mPagerId, cid);

			// 获取持仓数据
			PbStampUtil.getInstance().stampTime(" request hold stock.");
			PbJYDataManager.getInstance().Request_HoldStock(cid, mPagerId, mPagerId,
					null,null);

			requestFxtzData(cid);
		} else if (loginType.equalsIgnoreCase("0") || loginType.equalsIgnoreCase("5")|| loginType.equalsIgnoreCase("7")) {
			// For types 0, 5 and 7 the trade-list flag is set at once, so in unlocked mode the
			// readiness check at the end can finish the login without waiting for replies.
			isFaceEnabled = true;
			PbStampUtil.getInstance().stampTime(" request list query.");
			PbJYDataManager.getInstance().Request_ListQuery(6040,
					mPagerId, mPagerId, cid, "");

			PbJYDataManager.getInstance().Request_HYLB(mPagerId, mPagerId, cid);

			// 获取持仓数据
			PbStampUtil.getInstance().stampTime(" request hold stock.");
			PbJYDataManager.getInstance().Request_HoldStock(cid, mPagerId, mPagerId,
					null,null);
		}else if (loginType.equalsIgnoreCase("10"))
		{
			PbStampUtil.getInstance().stampTime(" request login over batch.");
		}else if(loginType.equalsIgnoreCase("9"))
		{
			PbStampUtil.getInstance().stampTime(" request login over batch.");
			PbTradeController.getInstance().WTRequestContract(cid, 0, "");
			PbTradeController.getInstance().WTProceedLogin(cid, 0, "");

			PbStampUtil.getInstance().stampTime(" request BCMoney.");
			String wpBCMoney = PbTradeConfigJson.getInstance().getWPCalculateFields();
			// The BCMoney request is sent only when the config lists fields to compute.
			if(!TextUtils.isEmpty(wpBCMoney)) {
				PbJYDataManager.getInstance().Request_BCMoney(mPagerId, -1, cid);
			}

			PbJYDataManager.getInstance().Request_ComfirmRiskBookContent(cid, mOwner, mReceiver, "");
		}

		// The JSD confirmation request goes out only when field "7027" was 1 and the type is
		// neither 8 nor 9.
		if (inputFlags == 1) {
			if (!loginType.equalsIgnoreCase("8") && !loginType.equalsIgnoreCase("9")) {
				PbStampUtil.getInstance()
						.stampTime(" request confirm JSD.");
				PbJYDataManager.getInstance().Request_Confirm_JSD(mPagerId,
						mPagerId, loggingInAccountId);
			}
		}
		// Cleared so that a duplicate reply for this id stops at the null check at the top.
		loggedInUser = null;

		checkLoginDataReady();

    }

	private void requestFxtzData(int cid){
		PbJYDataManager.getInstance().Request_FXTZ(cid, mPagerId, -1);
	}

	/**
	 * Acts only when a fingerprint binding exists under getAccountKey or getAccountKeyCompat. A
	 * fingerprint login saves the new password token under getAccountKey and unbinds the compat
	 * key. A password login sends request 6408 for this id.
	 */
	private void bindFingerPrintIfNeeded(PbUser user,int cid){
		if(user == null)
			return;

		boolean hasFingerMap = PbUiFingerPrintController
				.getInstance().hasBind(user.getAccountKey())
				|| PbUiFingerPrintController.getInstance()
				.hasBind(user.getAccountKeyCompat());
		if(hasFingerMap) {
			if (fingerPrintEnabled) {
				PbUiFingerPrintController.getInstance()
						.savePasswordTokenToLocal(user.getAccountKey(), user.passwordToken);
				PbUiFingerPrintController.getInstance()
						.unBindFingerPrint(user.getAccountKeyCompat());
			} else {
				PbTradeController.getInstance().WTRequest(mOwner, mReceiver, cid,
						6408, "");
			}
		}else {
			return;
		}

	}

	/**
	 * Counts only for the current attempt. It sets isFaceEnabled in both modes and then runs the
	 * readiness check.
	 */
	private void onTradeListReceived(int cid) {
		if (loggingInAccountId != cid)
			return;

		isFaceEnabled = true;
		PbStampUtil.getInstance().stampTime("KJYHY(trade list) ok");
		checkLoginDataReady();
	}

	/**
	 * Counts only for the current attempt and only in locked mode; otherwise the reply is ignored.
	 */
	private void onAccountInfoReceived(int cid) {
		// 股东账号查询
		if (loggingInAccountId != cid)
			return;
		if (isAccountTypeLocked) {
			accountInfoDone = true;
			PbStampUtil.getInstance().stampTime("GDZH ok");
			checkLoginDataReady();
		}
	}

	/**
	 * Same filtering as onAccountInfoReceived; it sets isRiskAccepted.
	 */
	private void onPositionReceived(int cid) {
		if (loggingInAccountId != cid)
			return;
		if (isAccountTypeLocked) {
			isRiskAccepted = true;
			PbStampUtil.getInstance().stampTime("Position OK");
			checkLoginDataReady();
		}
	}

	/**
	 * Pushes with field "223" equal to 5 count as position replies. Any other value is ignored.
	 */
	private void handlePositionQuery(JSONObject response, int cid) {
		int positionFlag = PbSTD.StringToInt(response.getAsString("223"));
		if (positionFlag == 5) {
			onPositionReceived(cid);
		}
	}

	/**
	 * Sends 6666 once all required flags are set: all four in locked mode, otherwise
	 * futuresDataChecked and isFaceEnabled. After finishLoginFlow sets isAuthRequired, no further
	 * message is sent until doLogin3 clears it for the next attempt.
	 */
	private void checkLoginDataReady() {
		if (isAuthRequired)
			return;

		if (isAccountTypeLocked) {
			if (futuresDataChecked && isFaceEnabled && isRiskAccepted
					&& accountInfoDone) {
				messageHandler.sendEmptyMessage(LOGIN_DATA_OK);
			}
			return;
		}

		if (futuresDataChecked && isFaceEnabled) {
			messageHandler.sendEmptyMessage(LOGIN_DATA_OK);
		}
	}

	/**
	 * isAuthRequired is set first so that later readiness checks in this attempt do not post a
	 * second LOGIN_DATA_OK. The form is cleared only after saveOrRemoveAccount has used accountNo
	 * and the other fields.
	 */
	private void finishLoginFlow() {
		isAuthRequired = true;
		PbStampUtil.getInstance().stampTime("procPageJump");
		closeProgress();
		stopLoginTimer();
		// The boolean result is not read here.
		isTradeStatusValid(loginType);

		if(isSaveAccount){
			saveOrRemoveAccount(false);
		}else {
            saveOrRemoveAccount(true);
        }

		currentUser = null;
		resetInputFields();
		PbStampUtil.getInstance().stampTime("saveLoginInfo");

		PbTradeData userData = PbJYDataManager.getInstance().mTradeDataMap
				.get(loggingInAccountId);
		// The steps below, and so proceedAfterLogin, run only when trade data was registered for
		// the current id in onLoginResponse.
		if (userData != null) {
			userData.mTradeLoginFlag = true;
			// Marks the stored trade data as logged in with connect state 1709 and makes this id
			// the current connection.
			userData.mCurrentConnectState = 1709;
			PbJYDataManager.getInstance().setCurrentCid(loggingInAccountId);
			PbJYDataManager.getInstance().resetNeedClearConnData();

			PbJYDataManager.getInstance().checkLoginTypeAccounts(mPagerId,
					mPagerId, loginType, loggingInAccountId);
			PbJYDataManager.getInstance().clearHistoryConnData(mPagerId,
					mPagerId);

			// The keep-online timer uses 480 minutes in the ZSCFMNJY build and the chosen
			// loginState everywhere else.
			if(PbGlobalData.getInstance().isZSCFMNJY()){
				PbJYDataManager.getInstance().startTradeOnlineTimer(
						802002,802002,480);
			}else {
				PbJYDataManager.getInstance().startTradeOnlineTimer(
						802002,
						802002, loginState);
			}
			dismissAlertDialog();

			closeProgress();
			// Type 1 asks whether to change the password first; either button ends with
			// proceedAfterLogin or the password page. Type 2 never reaches here with trade data,
			// and any other type goes on at once.
			if(1 == linkAccountsType) {
				PbLinkAccountsDialogs dialog = new PbLinkAccountsDialogs(getActivity());
				dialog.setLeftButtonAppearance("取消", false);
				dialog.setRightButtonAppearance("去修改", false);
				dialog.setContent(linkDialogContent);
				dialog.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
					@Override
					public void onRightButtonClicked(View view, PbLinkAccountsDialogs dialogs) {
						openPwdChangeActivity(loggingInAccountId);
						dialog.dismiss();
					}

					@Override
					public void onLeftButtonClicked(View view, PbLinkAccountsDialogs dialogs) {
						proceedAfterLogin();
						dialog.dismiss();
					}
				});
				dialog.show();
			}else if (2 != linkAccountsType){
				proceedAfterLogin();
			}


		}


		// Writes the collected timestamps to a file named from accountNo.
		PbStampUtil.getInstance().dumpStampFile(getActivity(), accountNo, false);
	}

	/**
	 * Runs the last steps of a login and ends the attempt. startEligibilityCheck reads
	 * loggingInAccountId, so it must run before resetFlags clears that id.
	 */
	private void proceedAfterLogin(){
		PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
		if(currentUser != null) {
			// loginType is refreshed from the current user, so the checks below follow the account
			// that just logged in.
			loginType = currentUser.getLoginType();
		}

		// Type 9 with the risk book turned on waits for PbTradeLoginRiskConfirmActivity; its
		// result 53 sends onLoginSuccess from onActivityResult. Every other case notifies the
		// listener here.
		if("9".equalsIgnoreCase(loginType) && PbTradeConfigJson.getInstance().isWpShowTradeRiskBook()){
			Intent intent = new Intent(mActivity, PbTradeLoginRiskConfirmActivity.class);
			startActivityForResult(intent, REQUEST_RISK_CONFIRMATION);
		}else{
			if (tradeListener != null) {
				tradeListener.onLoginSuccess(loginType, mActivity,loginMode);
			}
		}

		sLoginFlag = true;

		PbTradeJSDManager.getInstance().processSeperateJYSJD(inputFlags);

		startEligibilityCheck();

		if (loginType.equals("8")) {
			startBindAccountFlow(decryptedRegToken);
		}

		// For type 8, the notice query runs only when the config centre reports
		// "queryNotification" as "1".
		if (loginType.equals("8") && currentUser != null){
			String hasNewNotification = PbGlobalData.getInstance().readFromConfigCenter("futureTrade","queryNotification");
			if(!TextUtils.isEmpty(hasNewNotification) && "1".equalsIgnoreCase(hasNewNotification))
				requestFxtzData(currentUser.getCid());
		}

        PbBindAccountManager.getInstance().getMHallAdequacy(decryptedRegToken);

		resetFlags();
	}

	/**
	 * successLogin stores the cloud token and logs in to the register manager; followUp starts
	 * account binding. Both are called by PbBindAccountManager.
	 */
	private void startBindAccountFlow(String regToken) {

		PbBindAccountManager.getInstance().startBindProcess(regToken, new PbBindAccountManager.LoginWithTrade() {
			@Override
			public void successLogin(JSONObject data) {
				PbGlobalData.getInstance().setCloudCertifyTokenInfo(data);
				PbRegisterManager.getInstance().doLogin(true);
			}

			@Override
			public void followUp() {
				PbBindAccountManager.getInstance().startBindingAccount();
			}
		});
	}

	/**
	 * Stops the progress dialog and timer before leaving, because the attempt will not finish on
	 * this page. The extras carry the id and the link type.
	 */
	private void openPwdChangeActivity(int cid) {
		closeProgress();
		stopLoginTimer();

		Intent intent = new Intent(getActivity(),PbTradePwdChangeActivity.class);
		intent.putExtra("com.boyitest.pbmobile.TRADE_LOGIN_CID", cid);
		intent.putExtra("com.boyitest.pbmobile.TRADE_LOGIN_FLAG", linkAccountsType);
		startActivity(intent);
	}

	/**
	 * 处理 KMSG_086/KMSG_087 的帐户联动提示。
	 *
	 * @return true 表示本次登录需要终止
	 */
	private boolean handleLinkAccountsDialog(final int cid, JSONObject record) {
		// Field "87" is the dialog text. A null or empty value becomes "" so the dialog always
		// gets a string.
		linkAccountsType = PbSTD.StringToInt(record.getAsString("86"));
		linkDialogContent = record.getAsString("87");
		if (TextUtils.isEmpty(linkDialogContent)) {
			linkDialogContent = "";
		}
		// Type 2 shows a dialog and returns true, which stops onLoginResponse. "去修改" opens the
		// password page; "取消" stops progress and the timer and logs the id out.
		if (2 == linkAccountsType) {
			// 帐户联动处理，不允许此帐号登陆
			PbLinkAccountsDialogs dialog = new PbLinkAccountsDialogs(getActivity());
			dialog.setLeftButtonAppearance("取消", false);
			dialog.setRightButtonAppearance("去修改", false);
			dialog.setContent(linkDialogContent);
			dialog.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
				@Override
				public void onRightButtonClicked(View view, PbLinkAccountsDialogs dialogs) {
					openPwdChangeActivity(cid);
					dialog.dismiss();
				}

				@Override
				public void onLeftButtonClicked(View view, PbLinkAccountsDialogs dialogs) {
					closeProgress();
					stopLoginTimer();
					PbJYDataManager.getInstance().logoutAccount(cid);
					dialog.dismiss();
				}
			});
			dialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Only login types 0, 5 and 6 run the eligibility process, keyed by the current attempt id.
	 */
	private void startEligibilityCheck() {
		if ("0".equalsIgnoreCase(loginType) || "5".equalsIgnoreCase(loginType) || "6".equalsIgnoreCase(loginType)) {
			PbEligibilityManager.getInstance().startProcessEligibility(loggingInAccountId);
		}
	}

	/**
	 * Only type 8 is checked: it is valid when trade data exists and its ZTMS is 2 or 3. Every
	 * other type returns true.
	 */
	private boolean isTradeStatusValid(String accountType) {
		if (accountType.equalsIgnoreCase("8")) {
			int status;
			PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(loggingInAccountId);

			if(tradeData == null)
				return false;

			status = tradeData.GetZTMS();
			if (status != 2
					&& status != 3) {
				return false;
			}
		}
		return true;
	}

	@Override
	public View initView() {
		rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_fragment, null);
		// 802002 is this page's id. Requests use it as owner and receiver, and replies come back
		// through mBaseHandler.
		mPagerId = 802002;
		mBaseHandler = messageHandler;
		accountNo = "";
		typedPasswordHash = "";
		// Marks the fragment's window as secure before the views are set up.
		PbActivityUtils.screenSecureForFragment(this);
		initViews();
		return rootView;
	}

	@Override
	public void initData() {
		// initTradeModule uses the views made in initView, and applyThemeColors calls
		// switchLoginPanel, so both must run after initView.
		super.initData();
		initTradeModule();
		applyThemeColors();
		if (loginTypeList == null) return;
		// With one login type or fewer there is nothing to choose, so the type row is hidden.
		if (loginTypeList.size() <= 1) {
			if (accountSwitchLayout != null) {
				accountSwitchLayout.setVisibility(View.GONE);
			}
		}
		// Used by the ZSCFMNJY links in onClick to open pages in the app.
		webViewTool = new PbWebViewTool(messageHandler);
	}

    static final int DEFAULT_VALUE = 3;
    static boolean sFlag = false;

    /** 交易账户输入框 */
    private EditText etAccListPage;

    /** 交易账户输入框的父布局 */
    private RelativeLayout rl_account_list_page;

    private ImageView accountClearIcon;

    private int keyboardHeight;
    String cachedGroupKey;
    String branchCode2;
    String accountType2;
    String clientKey;
    private boolean isAccountInputLocked = false;

    private ArrayList<PbUser> accountListBackup = new ArrayList<PbUser>();

    private TextView forgotPwdText;

    /**
     * Same rule as dismissListener: closing the dialog cancels the attempt unless a secondary
     * check is pending.
     */
    DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!isSecondaryAuthPending) {
                cancelPendingLogin();
            }
        }
    };
    /**
     * Chooses handleFirstResumeAfterLogout over handleFirstResume on the first onResume; that
     * method clears it again.
     */
    private boolean isForceLogout;

    // 键盘弹起/收起时执行的避让任务
    private final Runnable keyboardShowRunnable;
    private final Runnable focusAfterLayoutRunnable;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On showing again the form is cleared and reloaded, the already-logged list is refreshed
        // and the fingerprint and futures-data checks run once more.
        if (!hidden) {
            resetInputFields();
            onLoginPageShown();
            refreshLoginForm();
            checkFingerprintLogin();
            showFuturesDataWarning();
        } else {
            //隐藏时，关掉弹框
            if (this.historyAccountPopWindow != null) {
                // When the history popup exists, the method returns after closing it, so the
                // progress, timer and prefetch steps below run only when no history popup was ever
                // made.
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
        PbCTPPrefetch.getInstance().stop();

        // 满足退出app后,清空输入的密码

        String str = PbGlobalData.getInstance().getNeedClearPwd();
        // Secrets are cleared only when the config asks for it and the app is no longer in the
        // foreground, so switching pages inside the app keeps them.
        if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("1")) {
            if (!PbActivityUtils.isForeground(null)) {
                if (etPassword != null) {
                    etPassword.setText("");
                }
                if (dynamicPwdEdit != null) {
                    dynamicPwdEdit.setText("");
                }
                // typedPasswordHash is cleared together with the visible password so the next
                // keyboard session is not seeded with the old value.
                typedPasswordHash = "";
                if (securityKeyboard != null) {
                    securityKeyboard.dismiss();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause removes this handler again, so fingerprint results only reach the page while it
        // is resumed.
        PbFingerPrintManager.getInstance().setUIHandler(messageHandler, mActivity);
        //登录页显示时执行
        if (!isHidden()) {
            // An open SMS dialog stops the form refresh, so the page is not reloaded behind it.
            if(editDialog!=null&&editDialog.isShowing()){
                return;
            }
            refreshLoginForm();
            hideSoftInputMethod(etAccListPage);
            if(isFirstResume){
                checkFingerprintLogin();
                isFirstResume = false;
                if(messageHandler!=null){
                    // Runs 100 ms later on messageHandler. A forced logout shows the login form;
                    // otherwise the phone and location permission chain starts.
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

        // Colours come from the theme manager by colour id. onThemeChanged calls this again, so
        // every themed view must be set here.
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_trade_login, "c_4_1");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_trade_login_head, "c_2_1");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_public_head_middle_name, "c_1_4");

        // The login panel is redrawn for the current isAlreadyLoginShown state as part of every theme pass.
        switchLoginPanel(isAlreadyLoginShown);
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
        // Hides the system keyboard only while the input method is active.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 初始化交易账户输入框
     */
    private void setupAccountEdit() {
        //交易账户输入框父布局
        rl_account_list_page = (RelativeLayout) rootView.findViewById(R.id.rlayout_zhanghu_edit);

        //交易账户输入框
        accountEdit = etAccListPage = (EditText) rootView.findViewById(R.id.edit_zhanghu);
        if(PbGlobalData.getInstance().isZSCFMNJY()){
            etAccListPage.setHint("请输入手机号码");
        }

        etAccListPage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty field filters the popup and shows the clear icon; an empty one
                // closes the popup and hides the icon.
                if (editable.length() > 0) {
                    toggleAccountPop(false);
                    clearAccountButton.setVisibility(View.VISIBLE);

                } else {
                    toggleAccountPop(true);
                    clearAccountButton.setVisibility(View.INVISIBLE);

                }
            }
        });

        etAccListPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true takes the touch, so the system keyboard never opens for this
                // field. The security keyboard is bound and shown on finger-up only.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etAccListPage.requestFocus();

                    //有History账户时显示History账户列表
                    if (accountList != null && !accountList.isEmpty()) {
                        showAccountPop(rl_account_list_page, accountList);
                    }
                    hideSoftInputMethod(etAccListPage);
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity)
                                .build();
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }
                    securityKeyboard.resetKeyboard();
                    bindKeyboardListener(securityKeyboard);
                    securityKeyboard.setEditText(etAccListPage);
                    // The maximum length comes from the "tradeAccMaxLength" config value.
                    securityKeyboard.setMaxLength(getMaxAccountLength(), null);
                    securityKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * With hide false the popup lists saved accounts that start with the typed text. Example:
     * saved "1234" and "1250", typed "12" lists both; typed "1234" closes the popup, because an
     * exact match means there is nothing left to choose.
     */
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
        if (this.historyAccountPopWindow == null) {
            this.historyAccountPopWindow = new PbHistoryAccountPopWindow(anchorView, accountList.size());
        } else {
            this.historyAccountPopWindow.show(anchorView, accountList.size());
        }
        if (accountListBackup == null) {
            accountListBackup = new ArrayList<PbUser>();
        }
        accountListBackup.clear();
        accountListBackup.addAll(accountList);

        if (this.historyAccountAdapter == null) {
            this.historyAccountAdapter = new PbHistoryAccountPopWindowAdapter(mActivity, accountListBackup);
        } else {
            // The adapter was built with accountListBackup, so it sees the new contents once it is
            // told they changed.
            this.historyAccountAdapter.notifyDataSetChanged();
        }
        this.historyAccountPopWindow.setAdapter(this.historyAccountAdapter);
        this.historyAccountPopWindow.setCallBack(historyAccountCallback);
    }

    /**
     * 初始化交易密码
     */
    private void setupPasswordEdit() {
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
                    // checkBoxAgree is the show-password check box, so the keyboard opens with the
                    // visibility the user chose.
                    keyboardPasswordVisible = checkBoxAgree.isChecked();
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity)
                                .build();
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }
                    securityKeyboard.resetKeyboard();
                    bindKeyboardListener(securityKeyboard);
                    // The keyboard starts from typedPasswordHash, so reopening it continues the
                    // same password and does not start a new one.
                    securityKeyboard.setEditText(etPassword)
                            .setIsPasswordType(true)
                            .setPasswordVisibility(keyboardPasswordVisible)
                            .setVariableInitValue(typedPasswordHash)
                            .setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                                @Override
                                public void onKeyDown(String hexStr) {
                                    // typedPasswordHash always holds the keyboard's latest hex value
                                    // for the password. It is passed back as the initial value on
                                    // the next show, so the keyboard and this field stay in step.
                                    typedPasswordHash = hexStr;
                                }
                            });
                    securityKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * 获取账户输入框最大长度
     */
    private int getMaxAccountLength() {
        String maxLength = PbGlobalData.getInstance().readFromConfigCenter("appSetting", "tradeAccMaxLength");
        return PbSTD.StringToInt(maxLength);
    }

    /**
     * 监听键盘显示/隐藏，用于窗口避让
     */
    private void bindKeyboardListener(PopupWindow anyKeyboard) {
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
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //由于API版本兼容问题，需要对不同版本做兼容处理
        String methodName = null;
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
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
	private int containerTop;
	private LinearLayout layoutLoginForm; // 交易登录
	private LinearLayout alreadyLoginLayout; // 已登录账户

	private RelativeLayout bottomLayout; // 服务器
	private TextView bottomLabel; // 服务器名称
	private ImageView bottomIcon; // (服务器)下拉按钮

	private RelativeLayout accountLayout; // 账号
	private CheckBox saveAccountBox; // 保存账号

	private EditText passwordEdit; // 密码输入框
	private ImageView passwordClearIcon; // 密码清除按钮
	private CheckBox showPasswordBox; // 显示密码
	private boolean isPasswordShown = false;

	private RelativeLayout checkCodeLayout; // 验证码
	private TextView checkCodeLabel; // 验证码标签
	private ImageView checkCodeClearIcon; // 验证码清除按钮
	private TextView commPasswordLabel; // 通讯密码标签
	private EditText commPasswordEdit; // 通讯密码输入框
	private ImageView commPasswordClearIcon; // 通讯密码清除按钮

	private View panhouQueryView; // 盘后查询
	private TextView panhouQueryText;
	private ImageView panhouIcon1;
	private ImageView panhouIcon2;
	private TextView keepTimeText; // 保持时间
	private ImageView fingerPrintIcon; // 指纹

	private CheckBox riskBookCheckBox; // 风险提示书勾选框
	private TextView riskBookHintText; // 风险提示书提示
	private TextView riskBookLinkText; // 风险提示书链接
	private boolean isRiskBookAgreed = false;

	private View.OnClickListener clickListener;

	// 定位权限
	private String[] locationPermissions;
	private boolean locationPermissionRequested;
	private boolean openSettingsIfDenied;
	// 手机电话权限已处理
	private boolean phonePermissionChecked;

	String curAccount;
	String curPwd;
	String curServerIP;
	String curServerPort;

	boolean loginRequested = false;

	private String tradeSpeedJsonText;
	private JSONObject tradeSpeedJson;
	private JSONObject loginTypeConfig;

	private boolean needSelectServerByAccount;
	private boolean isDialogShowing = false;

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		// Request 1000 is location. Settings open only when a permission was refused, the user
		// came through the "去允许" button, and at least one location permission no longer shows a
		// rationale. openSettingsIfDenied is cleared so this happens once.
		if (requestCode == 1000) {
			boolean bGranted = true;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					bGranted = false;
					break;
				}
			}

			// 存在不再提示的权限
			boolean isPermanentlyDenied = false;
			for (int i = 0; i < locationPermissions.length; i++) {
				if (!shouldShowRequestPermissionRationale(locationPermissions[i])) {
					isPermanentlyDenied = true;
					break;
				}
			}

			// All three conditions are needed; a plain refusal without the button path leaves the
			// user on the page.
			if (!bGranted && openSettingsIfDenied && isPermanentlyDenied) {
				openSettingsIfDenied = false;
				PbPerimissionsDialogHelper.launchAppDetailsSettings();
			}
		}else if(requestCode == 1001){
			for (int i = 0; i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED; i++) {
			}

			String strPermission = "android.permission.READ_PHONE_STATE";
			shouldShowRequestPermissionRationale(strPermission);
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 检查定位权限
	 */
	private void checkLocationPermission() {
		// The HK WaiPan build skips the location check.
		if (PbGlobalData.getInstance().isHKWaiPan()) {
			return;
		}
		
		boolean isAlertShowed = PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.application", "showed_location_permission_alert_pref", false);
		
		boolean open = PbTradeConfigJson.getInstance().needLocationAlert();
		
		String permissionMsg;
		locationPermissions = new String[]{
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION};
		
		// open1 ends true only if some location permission is missing and none were asked for by
		// this fragment yet.
		boolean open1 = true;
		for (int i = 0; i < locationPermissions.length; i++) {
			int result = ActivityCompat.checkSelfPermission(mActivity, locationPermissions[i]);
			if (result != PackageManager.PERMISSION_GRANTED) {
				open1 = false;
				break;
			}
		}
		open1 = !locationPermissionRequested && !open1;

		if (open1) {
			// When the explanation was shown before, or the config turns it off, the system
			// request is sent directly. Otherwise an explanation dialog comes first and its button
			// sends the request.
			if (isAlertShowed || !open) { //已经弹框过了，则直接通知系统弹框
				if (isAdded()) {
					//接着通知系统请求定位权限
					requestPermissions(locationPermissions, 1000);
					locationPermissionRequested = true;
				}
			}else{
				permissionMsg = PbTradeConfigJson.getInstance().getLocationAlertMsg();
				new PbAlertDialog(mActivity).builder()
						.setCancelable(false).setCanceledOnTouchOutside(false)
						.setPositiveButton("去允许", v -> onAllowLocationClick(v))
						.setNegativeButton("取消", v -> onIgnoreClick(v))
						.setMsg(permissionMsg)
						.setTitle("提示")
						.show();
			}
		}
	}

	/**
	 * Sets openSettingsIfDenied so that a permanent refusal in the result leads to the settings
	 * page.
	 */
	private void onAllowLocationClick(View view) {
		//后续通知系统引导
		if(isAdded()){
			openSettingsIfDenied = true;
			requestPermissions(locationPermissions, 1000);
			locationPermissionRequested = true;
		}
	}

	/**
	 * 检查手机号权限
	 */
	private void checkPhonePermission() {
		String [] strPhonePermissions = {
				"android.permission.READ_PHONE_STATE"};
		String strPhonePermissionTip = "根据证监会加强期货市场监管的要求，"
				+ mActivity.getResources().getString(R.string.IDS_APP_NAME)
				+ "需要在接入交易时使用手机电话权限来采集手机设备信息";

		PermissionApplyHelper.AfterPermission afterPhone = new PermissionApplyHelper.AfterPermission(){

			@Override
			public void onGranted() {
				phonePermissionChecked = true;
				checkLocationPermission();
			}

			@Override
			public void onNoGranted() {
				phonePermissionChecked = true;
				checkLocationPermission();
			}

			@Override public void onCancel() {
				phonePermissionChecked = true;
				checkLocationPermission();
			}
		};

		boolean isRequested = PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.application", "tradeloginimei", false);

		// The helper runs only while the "tradeloginimei" preference is false; otherwise the phone
		// step is treated as done.
		if(!isRequested) {
			PermissionApplyHelper.applyPermissionWithDescribe(mActivity, strPhonePermissionTip, "tradeloginimei", strPhonePermissions, "", false, afterPhone);
		}else{
			phonePermissionChecked = true;
			checkLocationPermission();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		PbFingerPrintManager.getInstance().setUIHandler(null, null);
	}

	// 记录账号类型-索引映射表
	private Map<String, Integer> accountIndexMap;
	/**
	 * Null or empty types and negative indexes are not stored.
	 */
	private void putAccountTypeIndex(String accountType, int index) {
		if (accountType == null || accountType.isEmpty()) {
			return;
		}
		if (index < 0) {
			return;
		}
		if (accountIndexMap == null) {
			accountIndexMap = new HashMap<String, Integer>();
		}
		accountIndexMap.put(accountType, index);
	}

	/**
	 * Returns 0 for a null, empty or unknown type, so callers fall back to the first node.
	 */
	private int getAccountTypeIndex(String accountType) {
		if (accountType == null || accountType.isEmpty()) {
			return 0;
		}
		if (accountIndexMap == null) {
			accountIndexMap = new HashMap<String, Integer>();
		}
		Integer value = accountIndexMap.get(accountType);
		if (value == null) {
			return 0;
		}
		return value;
	}
	/**
	 * Chooses the login type from outside and sets node 0. popupSelectedIndex 0 makes the next
	 * refreshNodeDetails use the first node even when the saved account points at another one.
	 */
	public void setLoginTypeFromHome(String loginType, boolean autoLogin) {
		this.loginType = loginType;
		putAccountTypeIndex(loginType, 0);
		popupSelectedIndex = 0;
	}

	/**
	 * Must be called before the view is built: initViews reads isDialogShowing and
	 * setupLoginModeTabs reads loginMode.
	 */
	public void setLoginParam(boolean isAccountTypeLocked, boolean isDialogShowing, int loginMode) {
		this.isAccountTypeLocked = isAccountTypeLocked;
		this.isDialogShowing = isDialogShowing;
		this.loginMode = loginMode;
	}
	private RadioButton btnLogin;
	private RadioButton btnAlreadyLogin;
	/**
	 * 登录模式标签设置（登录与已登录）
	 */
	private void setupLoginModeTabs() {

		loginModeRadioGroup = (RadioGroup) rootView
				.findViewById(R.id.rgroup_public_head_trade_login);
		loginModeRadioGroup.setOnCheckedChangeListener(this);
		loginModeRadioGroup.setVisibility(View.VISIBLE);

		accountModeRadioButton = btnLogin = (RadioButton) rootView.findViewById(R.id.rb_login);
		btnLogin.setText(getResources().getString(R.string.IDS_dlzh));

		radioAlreadyLogin = btnAlreadyLogin = (RadioButton) rootView.findViewById(R.id.rb_already_login);
		btnAlreadyLogin.setText(getResources().getString(R.string.IDS_ydlzh));

		titleText = (TextView) rootView
				.findViewById(R.id.tv_public_head_middle_name);
		titleText.setVisibility(View.GONE);
		// In the ZSCF build the chosen institution name is added in brackets after the title.
		if (PbGlobalData.getInstance().isAPPPoboZSCF()) {
			String strJgName = PbJgManager.getInstance().getChosenJGName();
			String jgTitle = mActivity.getResources().getString(R.string.IDS_jydl);
			if (!TextUtils.isEmpty(strJgName)) {
				jgTitle = String.format("%s(%s)", jgTitle, strJgName);
			}
			titleText.setText(jgTitle);
		} else {
			titleText.setText(R.string.IDS_jydl);
		}

		boolean showTabs = true;
		if (loginMode == 1005
				|| loginMode == 1003
				|| loginMode == 1000
				|| loginMode == 1002
				|| loginMode == 1001) {
			showTabs = false;
		} else if(loginMode == 1004){
			// 有已登录账号时才显示已登录标签
			ArrayList<PbUser> loginedUserList = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
			if(loginedUserList == null || loginedUserList.size() <= 0){
				showTabs = false;
			}
		}

		if (showTabs) {
			loginModeRadioGroup.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
		} else {
			loginModeRadioGroup.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
		}

		applyThemeToTabs();
	}

	/**
	 * Several fields are set to the same view, for example accountDropIcon and passwordClearIcon,
	 * checkBoxAgree and showPasswordBox, fingerprintLayout and alreadyLoginLayout. A change to one
	 * alias affects the other.
	 */
	private void initViews() {
		scrollContainer = (LinearLayout) rootView
				.findViewById(R.id.ll_login_container_except_title);
		// Read before layout, so it reflects the container's position at this moment.
		containerTop = scrollContainer.getTop();

		headerImage = (ImageView) rootView
				.findViewById(R.id.img_public_head_left_back);
		headerImage.setOnClickListener(this);
		if (isDialogShowing) {
			headerImage.setVisibility(View.VISIBLE);
		} else {
			headerImage.setVisibility(View.GONE);
		}


		// 登录type切换按钮
		setupLoginModeTabs();

		contentLayout = (RelativeLayout) rootView.findViewById(R.id.llayout_trade_login);
		// 交易登录
		layoutLoginForm = (LinearLayout) rootView.findViewById(R.id.llayout_trade_login_items);
		layoutLoginForm.setVisibility(View.VISIBLE);
		// 已登录账户
		fingerprintLayout = alreadyLoginLayout = (LinearLayout) rootView.findViewById(R.id.llayout_already_login_acc);
		alreadyLoginLayout.setVisibility(View.GONE);

		// 交易类型
		accountSwitchLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_jiaoyileixing);
		accountSwitchLayout.setOnClickListener(this);
		tvLoginType = (TextView) rootView .findViewById(R.id.tv_jiaoyileixing_input);
		ivAccountTypeArrow = (ImageView) rootView.findViewById(R.id.img_jiaoyileixing_btn);
		ivAccountTypeArrow.setVisibility(View.VISIBLE);
		// 服务器
		bottomLayout = (RelativeLayout) rootView .findViewById(R.id.rlayout_jiaoyifuwuqi);
		bottomLabel = (TextView) rootView.findViewById(R.id.tv_jiaoyifuwuqi_input);
		bottomIcon = (ImageView) rootView.findViewById(R.id.img_jiaoyifuwuqi_btn);

		// 账号
		layoutLoginTypeAnchor = accountLayout = (RelativeLayout) rootView .findViewById(R.id.rlayout_zhanghu);
		accountLabel = accountTypeView = (TextView) rootView.findViewById(R.id.tv_zhanghu);
		setupAccountEdit();
		clearAccountButton = accountClearIcon = (ImageView) rootView.findViewById(R.id.iv_zhanghu_clear);
		accountClearIcon.setOnClickListener(this);
		autoLoginBox = saveAccountBox = (CheckBox) rootView.findViewById(R.id.cb_save_zhanghu);
		saveAccountBox.setOnCheckedChangeListener(this);

		// 密码
		accountDropIcon = passwordClearIcon = (ImageView) rootView.findViewById(R.id.iv_mima_clear);
		passwordClearIcon.setOnClickListener(this);
		checkBoxAgree = showPasswordBox = (CheckBox) rootView.findViewById(R.id.cb_mima_display);
		isPasswordShown = showPasswordBox.isChecked();
		showPasswordBox.setOnCheckedChangeListener(this);
		setupPasswordEdit();

		// 验证码
		layoutAccountAnchor = checkCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_yanzhengma);
		btnAccountList = checkCodeLabel = (TextView) rootView.findViewById(R.id.tv_yanzhengma);
		clearAccountButton2 = checkCodeClearIcon = (ImageView) rootView.findViewById(R.id.iv_yzm_clear);
		checkCodeClearIcon.setOnClickListener(this);
		etCheckCode = (EditText) rootView.findViewById(R.id.edit_yanzhengma);
		etCheckCode.setVisibility(View.GONE);

		//图片验证码
		bannerIcon = checkCodeImage = (ImageView) rootView.findViewById(R.id.iv_showCode);
		// The check-code image is drawn at once but stays hidden until a node needs verification
		// type 1.
		Bitmap bitmap = PbCheckCode.getInstance().createBitmap();
		checkCodeImage.setImageBitmap(bitmap);
		checkCodeImage.setOnClickListener(this);
		checkCodeImage.setVisibility(View.GONE);

		// 通讯密码
		commPasswordLabel = (TextView) rootView.findViewById(R.id.tv_tongxunmima);
		layoutCommPassword = (RelativeLayout) rootView.findViewById(R.id.rlayout_tongxunmima);
		dynamicPwdEdit = commPasswordEdit = (EditText) rootView.findViewById(R.id.edit_tongxunmima);
		layoutCommPassword.setVisibility(View.GONE);
		clearPasswordButton = commPasswordClearIcon = (ImageView) rootView.findViewById(R.id.iv_txmm_clear);
		commPasswordClearIcon.setOnClickListener(this);

		// 盘后查询
		accountLayoutView = panhouQueryView = rootView.findViewById(R.id.ll_panhou_query);
		panhouQueryView.setOnClickListener(this);
		panhouQueryText = (TextView) rootView.findViewById(R.id.tv_panhou_query);
		panhouIcon1 = (ImageView) rootView.findViewById(R.id.img_panhou1);
		panhouIcon2 = (ImageView) rootView.findViewById(R.id.img_panhou2);
		forgetPwdText = keepTimeText = (TextView) rootView.findViewById(R.id.tv_baochitime);
		hintText = (TextView) rootView.findViewById(R.id.tv_baochizaixian);
		if(PbGlobalData.getInstance().isZSCFMNJY()){
			hintText.setVisibility(View.GONE);
		}else{
			hintText.setVisibility(View.VISIBLE);
		}
		keepTimeText.setOnClickListener(this);

		loadTimeoutConfig();


		loginButton = (Button) rootView.findViewById(R.id.btn_trade_login);
		loginButton.setOnClickListener(this);

		if (PbGlobalData.getInstance().isAPPPoboZSCF()) {
			String jgTitle = mActivity.getResources().getString(R.string.IDS_DengLu);
			// The institution name goes on the button only when the tabs show instead of the
			// title.
			if(loginModeRadioGroup.getVisibility() == View.VISIBLE && titleText.getVisibility() != View.VISIBLE){
				String strJgName = PbJgManager.getInstance().getChosenJGName();
				if (!TextUtils.isEmpty(strJgName)) {
					jgTitle = String.format("%s(%s)", jgTitle, strJgName);
					loginButton.setText(jgTitle);
				} else {
					loginButton.setText(jgTitle);
				}
			}else {
				loginButton.setText(jgTitle);
			}
		}

		// 指纹
		clearIcon = fingerPrintIcon = (ImageView) rootView.findViewById(R.id.iv_finger_print);
		fingerPrintIcon.setOnClickListener(this);

		rootView.findViewById(R.id.llayout_trade_login).setOnClickListener(clickListener);

		// 风险提示书
		cbRememberPassword = riskBookCheckBox = (CheckBox) rootView.findViewById(R.id.ckb_read_file);
		forgotPasswordTextView = riskBookHintText = (TextView) rootView.findViewById(R.id.tv_read_file_word1);
		registerTextView = riskBookLinkText = (TextView) rootView.findViewById(R.id.tv_read_file_word2);

		String tradeRiskBookType = PbTradeConfigJson.getInstance().getTradeRiskBookType();
		boolean enableRiskBook = !TextUtils.isEmpty(tradeRiskBookType);

		// A type of "0" or an empty type counts as already agreed and hides the three risk-book
		// views.
		if (tradeRiskBookType.equals("0") | !enableRiskBook) {
			hasPendingLogin = this.isRiskBookAgreed = true;
			riskBookCheckBox.setVisibility(View.GONE);
			riskBookHintText.setVisibility(View.GONE);
			riskBookLinkText.setVisibility(View.GONE);

		} else {
			String remoteRiskBookVersion = PbGlobalData.getInstance()
					.readFromConfigCenter("futureTrade", "tradeRiskBookVersion");
			if (TextUtils.isEmpty(remoteRiskBookVersion)) {
				remoteRiskBookVersion = "1";
			}
			String localRiskBookVersion = getRiskBookVersion();
			int localVersion = PbSTD.StringToInt(localRiskBookVersion);
			int remoteVersion = PbSTD.StringToInt(remoteRiskBookVersion);

			String riskBookName = PbTradeConfigJson.getInstance().getTradeRiskBookTitle();
			String agreementText = PbTradeConfigJson.getInstance().getTradeTitle2();

			boolean isAgreed = false;
			String riskBookHint = "我已阅读并同意 ";

			boolean isRead = isRiskBookRead();
			// The stored agreement holds only if it was read and the remote version is not newer.
			// Example: local "1", remote "2", read true gives not agreed with the changed-content
			// hint; local "2", remote "2", read true gives agreed.
			if(TextUtils.isEmpty(localRiskBookVersion) || (remoteVersion > localVersion)) {
				isAgreed = false;
				if (isRead) {
					riskBookHint = "内容有变更，请重新阅读 ";
				}
			} else {
				isAgreed = isRead;
			}
			hasPendingLogin = this.isRiskBookAgreed = isAgreed;
			if (this.isRiskBookAgreed) {
				riskBookCheckBox.setChecked(true);
			} else {
				riskBookCheckBox.setChecked(false);
			}
			// The listener is added after setChecked, so setting the start state does not run the
			// click handling.
			riskBookCheckBox.setOnCheckedChangeListener(this);

			riskBookHintText.setText(riskBookHint);

			SpannableString riskBookLinkHint = buildAgreementSpan(riskBookName, agreementText);
			if (riskBookLinkHint != null && !TextUtils.isEmpty(riskBookLinkHint.toString())) {
				riskBookLinkText.setText(riskBookLinkHint);
			}
			riskBookLinkText.getPaint().setAntiAlias(true);
			riskBookHintText.setOnClickListener(this);
			// Needed for the clickable spans in riskBookLinkText to react to taps.
			riskBookLinkText.setMovementMethod(LinkMovementMethod.getInstance());

		}

	}
	
	/** 初始化交易模块 */
	private void initTradeModule() {
		// Old connection data is cleared once when the data manager asks for it, and the request
		// flag is then reset.
		if (PbJYDataManager.getInstance().IsNeedClearConnData()) {
			PbJYDataManager.getInstance().clearTradeConnectData();
			PbJYDataManager.getInstance().resetNeedClearConnData();
		}
		moduleObject = new PbModuleObject();
		// moduleObject holds the PbTradeSpeedService used for node selection and for reading the
		// node file.
		PbKitMain.getInstance().queryModule("PbModuleTradeSpeed", 0, moduleObject);
		
		needSelectServerByAccount = PbTradeConfigJson.getInstance().needSelectServByAcc();

		// parseTradeSpeedConfig must fill tradeSpeedJson before filterLoginTypes reads it.
		// accountIndexMap is made before initLoginTypeSelection, whose autoLogin path may write to
		// it.
		parseTradeSpeedConfig();

		filterLoginTypes();
		// 初始化各个交易选项UI
		accountIndexMap = new HashMap<String, Integer>();
		initLoginTypeSelection();
	}

	/**
	 * A positive result is the size TSP_GetServerFromFile needs, so the call is repeated once with
	 * result + 1 bytes. -1 and -3 mean file and parse errors and end the method.
	 */
	private void parseTradeSpeedConfig(){
		int buffSize = 1024;
		byte[] buffer = new byte[buffSize];
		int result = ((PbTradeSpeedService) moduleObject.mModuleObj).TSP_GetServerFromFile(buffSize, buffer);
		if (result > 0) {
			//缓存大小不够
			buffSize = result + 1;
			buffer = new byte[buffSize];
			result = ((PbTradeSpeedService) moduleObject.mModuleObj).TSP_GetServerFromFile(buffSize, buffer);
		}
		if (result == -1) {
			PbLog.e("PbTradeLoginFragment", "tradespeed file error!");
			return;
		}
		if (result == -3) {
			PbLog.e("PbTradeLoginFragment", "tradespeed file parse error!");
			return;
		}
		if (buffer.length == 0) {
			return;
		}

		// 全为0时只取第一个字节
		int literalLength = 1;
		// Finds the last non-zero byte so the trailing zeros are not part of the JSON text.
		// Example: a 1024-byte buffer whose last non-zero byte is at index 99 gives a
		// 100-character string.
		for (int i = buffer.length - 1; i >= 0; i--)
		{
			if (buffer[i] != 0) {
				literalLength = i + 1;
				break;
			}
		}

		tradeSpeedJsonText = new String(buffer, 0, literalLength);
		if (tradeSpeedJsonText == null || tradeSpeedJsonText.isEmpty())
		{
			PbLog.e("PbTradeLoginFragment", "tradespeed test error!");
			return;
		}
		// loginResultJson and tradeSpeedJson point to the same parsed object; refreshNodeView
		// reads the "LoginType_" sections from it.
		loginResultJson = tradeSpeedJson = (JSONObject) JSONValue .parse(tradeSpeedJsonText);
		if (tradeSpeedJson == null) {
			Toast.makeText(mActivity, "配置文件有误", Toast.LENGTH_SHORT) .show();
		}
	}

	/**
	 * Keeps the app's supported types that also appear in the file's "LoginType" array, in the
	 * app's order. Example: app ["8","0"] and file ["0","6","8"] give ["8","0"]. With exactly one
	 * type the tabs are hidden and the title shown.
	 */
	private void filterLoginTypes() {
		if (tradeSpeedJson == null)
			return;
		JSONArray supportTypes = (JSONArray) tradeSpeedJson.get("LoginType");

		JSONArray availableTypes = new JSONArray();
		for(String a_TypeName: PbGlobalData.getInstance().getJYSupportTypeArray()){
			for (int i = 0, length = supportTypes.size(); i < length; i++) {
				String a_LoginType = (String) supportTypes.get(i);
				if (a_TypeName.equalsIgnoreCase(a_LoginType)) {
					availableTypes.add(a_TypeName);
				}
			}
		}
		loginTypeList = availableTypes;
		if(loginTypeList != null && loginTypeList.size() == 1){
			if(titleText != null && loginModeRadioGroup != null){
				loginModeRadioGroup.setVisibility(View.GONE);
				titleText.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 初始化账号类型选择 */
	private void initLoginTypeSelection() {
		String gotoTradeType;
		tvLoginType.setText("");
		loginTypeConfig = null;
		loginTypeIndex = 0;
		bottomLabel.setText("");
		serverConfig = null;
		bottomLayout.setClickable(false);

		gotoTradeType = PbJYDataManager.getInstance().getGotoLoginType();
		
		if (loginTypeList != null) {
			if (loginTypeList.contains(gotoTradeType)) {
				loginType = gotoTradeType;
			} else if (loginTypeList.size() == 1 && !"-3".equalsIgnoreCase(gotoTradeType)){
				String type = (String) loginTypeList.get(0);
				PbJYDataManager.getInstance().setGotoLoginType(type);
				loginType = type;
			} else {
				loginType = gotoTradeType;
			}
		} else {
			loginType = gotoTradeType;
		}
		
		autoLogin();
	}

    private static final String PREF_SECTION            = "tradeLoginConfig";
    private static final String PREF_KEY_REMEMBER       = "IsSaveAccount";
    private static final String PREF_KEY_RISK_READ      = "IsRiskBookRead";
    private static final String PREF_KEY_RISK_VER       = "RiskBookVersion";
    private static final String PREF_KEY_TIMEOUT        = "Timeout";
    private String password;
    boolean stateFlag = false;
    private ImageView clearAccountButton2;
    private ImageView hintIcon;
    private TextView tipText;
    private ImageView clearIcon;
    private RelativeLayout accountInputLayout;
    private TextView btnAccountList;

    private JSONObject dataJson;
    private JSONArray accountTypeArray;
    private Dialog dialog;
    private String pendingAccountName;

    /**
     * "-1" looks at every logged account: none shows the form, one becomes current and reports
     * success, more checks the already-logged tab. "-2" always shows the form. Any other type uses
     * accounts of that type; type "0" also includes type "5".
     */
    private void autoLogin() {
        if ("-1".equalsIgnoreCase(loginType)) {
            loadAlreadyLoginUsers();
            if (alreadyLoginUsers == null) {
                alreadyLoginUsers = new ArrayList<>();
            }
            int size = alreadyLoginUsers.size();
            if (size == 0) {
                showLoginForm();
            } else if (size == 1) {
                PbUser user = alreadyLoginUsers.get(0);
                String a = user.getAccount();
                String t = user.getAccountType();
                String l = user.getLoginType();
                PbJYDataManager.getInstance().resetCurrentCid(a, t, l);
                PbTradeReconnectManager.getInstance().jyChangeAccount(user.getCid());
                PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
                if (data != null) {
                    data.mTradeLoginFlag = true;
                    loginType = user.getLoginType();
                    if (tradeListener != null) {
                        tradeListener.onLoginSuccess(user.getLoginType(), mActivity, loginMode);
                    }
                }
            } else if (size > 1) {
                // setChecked triggers onCheckedChanged for the group, which shows the
                // already-logged list.
                radioAlreadyLogin.setChecked(true);
            }
        } else if ("-2".equalsIgnoreCase(loginType)) {
            showLoginForm();
        } else {
            ArrayList<PbUser> list = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(loginType);
            if (loginType.equalsIgnoreCase("0")) {
                ArrayList<PbUser> list2 = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType("5");
                if (list2 != null) {
                    list.addAll(list2);
                }
            }
            int size = list.size();
            if (size == 0) {
                showLoginForm();
                return;
            }
            // Mode 1001 always shows the form, even when an account of this type is already logged
            // in.
            if (loginMode == 1001) {
                showLoginForm();
                return;
            }
            // The last entry of the returned list becomes the current account.
            PbUser user = list.get(size - 1);
            String a = user.getAccount();
            String t = user.getAccountType();
            String l = user.getLoginType();
            PbJYDataManager.getInstance().resetCurrentCid(a, t, l);
            PbTradeReconnectManager.getInstance().jyChangeAccount(user.getCid());
            PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
            if (data != null) {
                data.mTradeLoginFlag = true;
                if (tradeListener != null) {
                    tradeListener.onLoginSuccess(user.getLoginType(), mActivity, loginMode);
                }
            }
        }
    }

    /**
     * Shows the form and reloads saved accounts and the type selector.
     */
    private void showLoginForm() {
        switchLoginPanel(false);
        isAlreadyLoginShown = false;
        loadLoginData();
    }

    /**
     * fingerprintLayout is the already-logged layout, so the two panels always show one at a time.
     */
    private void switchLoginPanel(boolean isAlreadyLogin) {
        if (isAlreadyLogin) {
            layoutLoginForm.setVisibility(View.GONE);
            fingerprintLayout.setVisibility(View.VISIBLE);
        } else {
            layoutLoginForm.setVisibility(View.VISIBLE);
            fingerprintLayout.setVisibility(View.GONE);
        }
    }

    private void loadLoginData() {
        loadHistoryAccounts();
        updateLoginTypeSelector();
    }

    private void showAlreadyLoginList() {
        switchLoginPanel(true);
        // isAlreadyLoginShown is true while the already-logged-in list is shown and false while the form is
        // shown.
        isAlreadyLoginShown = true;
        listAlreadyLogin = rootView.findViewById(R.id.lv_already_login_accounts);
        loadAlreadyLoginUsers();
        if (alreadyLoginUsers != null && !alreadyLoginUsers.isEmpty()) {
            // A new adapter is made each time with messageHandler, through which it asks for
            // logout (message 100030). The current connection's row is pre-selected.
            alreadyLoginAdapter = new PbAlreadyLoginAccountAdapter(alreadyLoginUsers, mActivity, messageHandler);
            int i = getCurrentUserIndex();
            alreadyLoginAdapter.setSelection(i);
            listAlreadyLogin.setAdapter(alreadyLoginAdapter);
            listAlreadyLogin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    alreadyLoginAdapter.setSelection(position);
                    alreadyLoginAdapter.notifyDataSetChanged();
                    // Picking a row makes that account the current connection, switches the
                    // reconnect manager to its id and reports success at once; no login request is
                    // sent.
                    PbUser user = alreadyLoginAdapter.getItem(position);
                    String a = user.getAccount();
                    String t = user.getAccountType();
                    String l = user.getLoginType();
                    PbJYDataManager.getInstance().resetCurrentCid(a, t, l);
                    PbTradeReconnectManager.getInstance().jyChangeAccount(user.getCid());
                    loginType = l;
                    if (tradeListener != null) {
                        tradeListener.onLoginSuccess(l, mActivity, loginMode);
                    }
                }
            });
        }
    }

    private void loadHistoryAccounts() {
        // 加载账户列表 - 数据预加载
        PbJYAccountDataManager.getInstance().initHistoryAccountData(mActivity.getApplicationContext());
    }

    /**
     * Clears the form and reads the remember-account choice, defaulting to true. The first saved
     * account of the type fills the field, and refreshNodeDetails picks its node.
     */
    private void loadAccountsByLoginType(String loginType) {
        if (accountList != null) {
            accountList.clear();
        }
        accountNo = "";
        accountEdit.setText("");
        isSaveAccount = PbPreferenceEngine.getInstance().getBoolean(PREF_SECTION, PREF_KEY_REMEMBER, true);
        autoLoginBox.setChecked(isSaveAccount);
        // 显示账户历史信息
        ArrayList<PbUser> list = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        if (list != null && !list.isEmpty()) {
            accountList = list;
            if (accountListBackup != null) {
                accountListBackup.clear();
                if (accountList != null && accountList.size() > 0) {
                    accountListBackup.addAll(accountList);
                }
            }
            // currentUser is set before refreshNodeDetails so the node matching this account is
            // chosen.
            currentUser = accountList.get(0);
            refreshNodeDetails();
            String account = currentUser.getAccount();
            accountEdit.setText(account);
            accountEdit.setSelection(account.length());
        }
    }

    /**
     * Loads the saved accounts of a login type and records the server node chosen for it.
     */
    private void loadAccountsForType(String loginType, int nodeIndex) {
        putAccountTypeIndex(loginType, nodeIndex);
        loadAccountsByLoginType(loginType);
    }

    /**
     * Accounts logged out while the page was hidden drop out of the already-logged-in list.
     */
    private void onLoginPageShown() {
        if (isAlreadyLoginShown && alreadyLoginAdapter != null) {
            updateAccountListVisibility();
        }
    }

    /**
     * First show: the phone and location permissions used for the device information the
     * futures counters require.
     */
    private void handleFirstResume() {
        checkPhonePermission();
    }

    private void handleFirstResumeAfterLogout() {
        isForceLogout = false;
        showLoginForm();
    }

    private void loadTimeoutConfig() {
        // The default is TRADE_ONLINE_TIME_ARRAY[3], 60 minutes.
        loginState = PbPreferenceEngine.getInstance().getInt(PREF_SECTION, PREF_KEY_TIMEOUT, TRADE_ONLINE_TIME_ARRAY[3]);
        updateTimeoutText();
    }

    /**
     * forgetPwdText is the keep-time text view. ZSCFMNJY builds show a fixed label; others show
     * the minutes underlined, for example "30分钟".
     */
    private void updateTimeoutText() {
        if (PbGlobalData.getInstance().isZSCFMNJY()) {
            forgetPwdText.setText("追加入金");
        } else {
            SpannableString sp = new SpannableString(loginState + "分钟");
            sp.setSpan(new UnderlineSpan(), 0, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            forgetPwdText.setText(sp);
        }
    }

    /**
     * With one type the row cannot be tapped and that type is used; with more it can be tapped.
     * refreshLoginView runs only when the list is not empty.
     */
    private void updateLoginTypeSelector() {
        if (loginTypeList != null && !loginTypeList.isEmpty()) {
            if (loginTypeList.size() == 1) {
                accountSwitchLayout.setClickable(false);
                ivAccountTypeArrow.setVisibility(View.INVISIBLE);
                loginType = (String) loginTypeList.get(0);
            } else {
                accountSwitchLayout.setClickable(true);
                ivAccountTypeArrow.setVisibility(View.VISIBLE);
            }
            refreshLoginView();
        }
    }

    /**
     * isDelete true removes the account and false adds it. The remember choice is saved to match,
     * and the saved user includes the node id and PPF type.
     */
    private void saveOrRemoveAccount(boolean isDelete) {
        PbUser user = new PbUser(loginType, accountType, accountNo, branchCode, bankCode, serverPort, ppfType);
        if (!isDelete) {
            PbJYAccountDataManager.getInstance().AddToMyTradeAccount(user, 0);
            PbPreferenceEngine.getInstance().saveBoolean(PREF_SECTION, PREF_KEY_REMEMBER, true);
        } else {
            PbJYAccountDataManager.getInstance().RemoveFromMyTradeAccount(user);
            PbPreferenceEngine.getInstance().saveBoolean(PREF_SECTION, PREF_KEY_REMEMBER, false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == loginButton.getId()) {
            // The button always starts a password login, so any fingerprint state from an earlier
            // prompt is cleared.
            fingerPrintEnabled = false;
            doLogin3();
        } else if (id == accountSwitchLayout.getId()) {
            // In these login modes the chooser only opens for switching between login types 0 and 5
            if (loginMode == 1000
                    || loginMode == 1002
                    || loginMode == 1001) {
                if (loginType == null) {
                    return;
                }
                if (!(loginType.equalsIgnoreCase("0") || loginType.equalsIgnoreCase("5"))) {
                    return;
                }
                if (null == loginTypeList || loginTypeList.isEmpty() || !loginTypeList.contains("0") || !loginTypeList.contains("5")) {
                    return;
                }
            }
            // The chooser is told the current index and whether the type text is empty. Its result
            // comes back with request 10.
            boolean inputNull = tvLoginType.getText().length() <= 0;
            Intent intent = new Intent(mActivity, PbTradeLeiXingActivity.class);
            if (loginTypeList != null) {
                intent.putExtra("LoginTypeList", loginTypeList);
                intent.putExtra("CurrentLoginTypeIndex", loginTypeIndex);
                intent.putExtra("InputNull", inputNull);
            }
            // Cleared before leaving for the chooser, as the server chooser does.
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intent, 10);
        } else if (id == bottomLayout.getId()) {
            // The server chooser gets the node JSON for the current type and the current node. Its
            // result comes back with request 11.
            boolean inputNull = bottomLabel.getText().length() <= 0;
            Intent intent = new Intent(mActivity, PbTradeServerChooseActivity.class);
            if (dataJson != null) {
                intent.putExtra("NodeList", dataJson);
                intent.putExtra("CurrentLoginServerIndex", nodeIndex);
                intent.putExtra("InputNull", inputNull);
            }
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intent, 11);
        } else if (id == accountTypeView.getId()) {
            if (accountTypePopup == null || !accountTypePopup.isShowing()) {
                initAccountTypePopup();
                accountTypePopup.showAsDropDown(layoutLoginTypeAnchor);
            }
        } else if (id == btnAccountList.getId()) {
            if (popupAccountList == null || !popupAccountList.isShowing()) {
                initVerifyPopup();
                popupAccountList.showAsDropDown(layoutAccountAnchor);
            }
        } else if (id == bannerIcon.getId()) {
            bannerIcon.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        } else if (id == forgetPwdText.getId()) {
            if (PbGlobalData.getInstance().isZSCFMNJY()) {
                String url = "pobo:pageId=900005&url=web1/modules/mine/index.html#/applyaccount?type=1";
                webViewTool.jumpToNative(mActivity, url);
            } else if (dialog == null || !dialog.isShowing()) {
                showOnlineTimeDialog();
            }
        } else if (id == clearAccountButton.getId()) {
            accountNo = "";
            accountEdit.setText(accountNo);
            accountEdit.requestFocus();
        } else if (id == accountDropIcon.getId()) {
            password = "";
            etPassword.setText(password);
            etPassword.requestFocus();
            isAccountInputLocked = true;
        } else if (id == clearAccountButton2.getId()) {
            etCheckCode.setText("");
            etCheckCode.requestFocus();
        } else if (id == clearPasswordButton.getId()) {
            dynamicPwdEdit.setText("");
            dynamicPwdEdit.requestFocus();
        } else if (id == headerImage.getId()) {
            mActivity.finish();
        } else if (id == forgotPasswordTextView.getId()
                || id == registerTextView.getId()) {

            handleRiskBookClick();

        } else if (id == clearIcon.getId()) {
            // The fingerprint icon needs risk-book agreement first.
            if (hasPendingLogin) {
                loginWithFingerprint();
            } else {
                showAlert("请确认已读电子交易风险书");
            }
        } else if (id == accountLayoutView.getId()) {

            if (PbGlobalData.getInstance().isZSCFMNJY()) {
                String url = "pobo:pageId=900005&url=web1/modules/mine/index.html#/applyaccount";
                webViewTool.jumpToNative(mActivity, url);
            } else {
                // In other builds the typed account, or an empty value, is added to the
                // after-hours query URL.
                accountNo = accountEdit.getText().toString().trim();
                String targetUrl;
                if (!TextUtils.isEmpty(accountNo)) {
                    targetUrl = "web1/modules/futureQuery/index.html#?userId=" + accountNo;
                } else {
                    targetUrl = "web1/modules/futureQuery/index.html#?userId=";
                }
                String h5Url = PbConfManager.getInstance().getValidUrl(targetUrl);
                Intent intent = new Intent();
                intent.putExtra("pageId", 900005);
                intent.putExtra("url", h5Url);
                PbUIManager.getInstance().execUICommand(new PbUICommand(900005, mActivity, intent, false));
                String targetPageName = mActivity.getString(R.string.statis_label_panhouchaxun);
                PbSensorDataMonitor.trackAppEvent(targetPageName);
            }
        }
    }

    /**
     * Type "1" shows the text in a dialog, "2" opens a web page; any other value does nothing.
     */
    private void handleRiskBookClick() {
        String riskBookType = PbTradeConfigJson.getInstance().getTradeRiskBookType();
        if (!TextUtils.isEmpty(riskBookType)) {
            if (riskBookType.equals("1")) {
                showRiskBookDialog();
            } else if (riskBookType.equals("2")) {
                openRiskBookPage();
            }
        }
    }

    /**
     * Opening the page counts as agreement, so acceptRiskBook runs before the page opens.
     */
    private void openRiskBookPage() {
        acceptRiskBook();
        String riskBookUrl = PbTradeConfigJson.getInstance().getTradeRiskBookUrl();
        Intent intent = new Intent();
        intent.putExtra("url", riskBookUrl);
        PbUIManager.getInstance().execUICommand(new PbUICommand(900004, mActivity, intent, false));
    }

    /**
     * cbRememberPassword is the risk-book check box. The remote version is saved when it is newer
     * or no local one exists. Example: local "1" and remote "3" save "3"; local "3" and remote "3"
     * save nothing.
     */
    private void acceptRiskBook() {
        this.cbRememberPassword.setChecked(true);
        if (!hasPendingLogin) {
            hasPendingLogin = true;
        }
        String version = PbGlobalData.getInstance().readFromConfigCenter("futureTrade", "tradeRiskBookVersion");
        if (TextUtils.isEmpty(version)) {
            version = "1";
        }
        String currentVersion = getRiskBookVersion();
        int currentVersionInt = PbSTD.StringToInt(currentVersion);
        int versionInt = PbSTD.StringToInt(version);
        if (versionInt > currentVersionInt || TextUtils.isEmpty(currentVersion)) {
            saveRiskBookVersion(version);
        }
        PbPreferenceEngine.getInstance().saveBoolean(PREF_SECTION, PREF_KEY_RISK_READ, true);
    }

    /**
     * Resets the stored version to "1" and marks the book unread, so it must be agreed to again.
     */
    private void declineRiskBook() {
        this.cbRememberPassword.setChecked(false);
        if (hasPendingLogin) {
            hasPendingLogin = false;
        }
        PbPreferenceEngine.getInstance().saveBoolean(PREF_SECTION, PREF_KEY_RISK_READ, false);
        saveRiskBookVersion("1");
    }

    private boolean isRiskBookRead() {
        return PbPreferenceEngine.getInstance().getBoolean(PREF_SECTION, PREF_KEY_RISK_READ, false);
    }
    private String getRiskBookVersion() {
        return PbPreferenceEngine.getInstance().getString(PREF_SECTION, PREF_KEY_RISK_VER, "1");
    }
    private void saveRiskBookVersion(String version) {
        PbPreferenceEngine.getInstance().saveString(PREF_SECTION, PREF_KEY_RISK_VER, version);
    }

    /**
     * Needs an account and a binding under either the new or the compat key. The result arrives
     * through messageHandler, which was handed to the fingerprint manager in onResume; authReply 2
     * there leads to doLogin3 with fingerPrintEnabled still true.
     */
    private void loginWithFingerprint() {
        fingerPrintEnabled = true;
        accountNo = accountEdit.getText().toString();
        if (TextUtils.isEmpty(accountNo)) {
            showAlert("账户不能为空!");
            return;
        }
        // accountType is set only when the index is in range; otherwise the previous value is
        // used.
        if (accountTypeArray != null && accountTypeIndex >= 0 && accountTypeIndex < accountTypeArray.size()) {
            accountType = (String) accountTypeArray.get(accountTypeIndex);
        }
        PbUser user = new PbUser(loginType, accountType, accountNo);
        user.mAccountGroup = accountGroup;
        boolean isBind = PbUiFingerPrintController.getInstance().hasBind(user.getAccountKey())
                || PbUiFingerPrintController.getInstance().hasBind(user.getAccountKeyCompat());
        if (!isBind) {
            showAlert("该账号还未开启指纹登录!");
            return;
        }
        String title = String.format("“%s”的触控ID", getString(R.string.IDS_APP_NAME));
        String desc = "输入当前手机已有指纹";
        PbFingerPrintManager.getInstance().startFingerprintAuthentication(title, desc);
    }

    /**
     * The automatic prompt runs only before the first login of the process. It needs a filled
     * account, a binding under the new key and a node that allows biometric login.
     */
    private void checkFingerprintLogin() {
        if (PbTradeLoginFragment.sLoginFlag) {
            return;
        }
        fingerPrintEnabled = true;
        accountNo = accountEdit.getText().toString();
        if (TextUtils.isEmpty(accountNo)) {
            return;
        }
        accountType = (String) accountTypeArray.get(accountTypeIndex);
        PbUser user = new PbUser(loginType, accountType, accountNo);
        user.mAccountGroup = accountGroup;
        boolean isBind = PbUiFingerPrintController.getInstance().hasBind(user.getAccountKey());
        if (isBind && isBiometricLoginEnabled()) {
            String title = String.format("“%s”的触控ID", getString(R.string.IDS_APP_NAME));
            String desc = "输入当前手机已有指纹";
            PbFingerPrintManager.getInstance().startFingerprintAuthentication(title, desc);
        }
    }

    /**
     * Sent only for a positive attempt id.
     */
    private void requestRiskBookStatus() {
        if (loggingInAccountId > 0) {
            PbJYDataManager.getInstance().Request_ComfirmRiskBookReadStatus(loggingInAccountId, mPagerId, mPagerId, "");
        }
    }

    /**
     * The text is read once and kept in pendingAccountName; showRiskBookDialog reuses it.
     */
    private String readRiskBookText() {
        PbFileService service = new PbFileService(mActivity);
        String assetsPath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeRiskBook.txt");
        pendingAccountName = service.readFileWithPath(assetsPath);
        return pendingAccountName;
    }

    /**
     * Not yet agreed: the button shows a 3-second countdown. Already agreed: the button is enabled
     * at once. Any open copy is closed first.
     */
    private void showRiskBookDialog() {
        if (riskBookDialog != null && riskBookDialog.isShowing()) {
            riskBookDialog.dismiss();
            riskBookDialog = null;
        }
        int count = 3;
        String riskText = TextUtils.isEmpty(pendingAccountName) ? readRiskBookText() : pendingAccountName;
        String btnText = hasPendingLogin ? "确认" : String.format("确认(%d)", count);
        riskBookDialog = new PbRiskBookDialog(mActivity)
                .builder()
                .setMsg(riskText)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(btnText,
                        view -> onRiskBookConfirm(view));
        riskBookDialog.show();
        if (!hasPendingLogin) {
            riskBookDialog.startCountDown(count);
        } else {
            riskBookDialog.setPosBtnEnable(true);
        }
    }

    private void onRiskBookConfirm(View view) {
        acceptRiskBook();
    }
    private RelativeLayout mTradeLoginLayout;
    private Button mBtnLogin;
    private TextView currentOnlineTimeText; // 当前保持时间（文字）
    private JSONObject loginConfig; //配置项
    private JSONArray riskJsonArray;
    String pendingAccountKey;
    boolean loginInterrupted = false;

    /**
     * Shown by doLogin3 when the risk book is not agreed; its button opens the risk-book dialog.
     */
    private void showRiskBookDialog2() {
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请确认已读电子交易风险书")
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PbTradeLoginFragment.this.showRiskBookDialog();
                    }
                }).show();
    }

    /**
     * Closes progress and offers a button that cancels the attempt. Nothing happens while the
     * activity is finishing or destroyed.
     */
    private void showDeviceInfoErrorDialog() {
        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
            closeProgress();
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("采集穿透式信息异常，请重新登录")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelPendingLogin();
                        }
                    }).show();
        }
    }

    /**
     * The checks run in order: risk book, SMS phone, input, already logged in. Only then are
     * progress and the timer started and the node set; the request leaves later, after device data
     * is gathered.
     */
    private void doLogin3() {
        loginInterrupted = false;
        isAuthRequired = false;
        if (!hasPendingLogin) {
            showRiskBookDialog2();
            return;
        }
        // A node that needs SMS verification without a saved phone number sends the user to SMS
        // verification, and no login is sent now.
        if (isSmsVerifyEnabled()) {// 需要短信验证但尚未绑定手机号时，先进行短信验证
            if (!hasSmsVerifyPhone()) {
                startSmsVerification();
                return;
            }
        }

        if (accountTypeArray == null) return;
        // accountType comes from the node's account-type list at the selected index.
        accountType = (String) accountTypeArray.get(accountTypeIndex);

        accountNo = accountEdit.getText().toString();

        if (!validateLoginInput()) {
            return;
        }
        if (isAccountAlreadyLoggedIn()) {
            showAlert("账号已登录!");
            return;
        }

        showProgress();
        stopLoginTimer();
        startLoginTimer();

        // The speed service gets the 1-based node number.
        if (isAutoLogin) {
            ((PbTradeSpeedService) moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1, true);
        } else {
            ((PbTradeSpeedService) moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1);
        }

        final HashMap<String, String> controlField = new HashMap<>();
        if (riskJsonArray != null && !riskJsonArray.isEmpty()) {
            // Verification type 1 is checked locally in validateLoginInput and not sent. Other
            // types send field "68" with the type and "69" with the entered code.
            int productAuthFlag = Integer.parseInt((String) riskJsonArray.get(verifyTypeIndex));
            if (productAuthFlag != 1) {
                controlField.put("68", String.valueOf(productAuthFlag));
                String productAuthCode = etCheckCode.getText().toString();
                controlField.put("69", productAuthCode);
            }
        }
        // The communication password is sent as field "350", with "349" set to "10".
        if (commPasswordEnabled) {
            String authCode = dynamicPwdEdit.getText().toString();
            controlField.put("349", "10");
            controlField.put("350", authCode);

        }

        // ppfType comes from the selected node and is also saved with the account in
        // finishLoginFlow.
        ppfType = loginConfig.getAsString("PPFType");

        requestDeviceInfo(ppfType, PbGlobalData.getInstance().getContext().getString(R.string.CTS_ENVIR_DEFINE), controlField);

    }

    /**
     * Gathering runs asynchronously with messageHandler; the callback merges the result and sends
     * the login. When the monitor is null the method returns and no request is sent.
     */
    private void requestDeviceInfo(String type, String envir, HashMap<String, String> controlField) {

        PbInfoCollectionInterface infoCollectionInterface = PbDeviceMonitor.getInstance();

        if (infoCollectionInterface == null) {
            return;
        }

        infoCollectionInterface.asyncGetDeviceInfo(messageHandler,
                deviceInfo -> mergeDeviceInfo(controlField, deviceInfo), type, envir);

    }

    /**
     * Non-empty device values are copied into controlField, replacing keys that are already there,
     * before the request is sent.
     */
    private void mergeDeviceInfo(HashMap controlField, HashMap deviceInfo) {
        if (!deviceInfo.isEmpty()) {
            Set<String> keySet = deviceInfo.keySet();
            Iterator<String> it = keySet.iterator();

            while (it.hasNext()) {
                String key = it.next();
                String value = (String) deviceInfo.get(key);
                if (!TextUtils.isEmpty(value)) {
                    controlField.put(key, value);
                    PbLog.d("PbDeviceMonitor", " trade login request.  " + key + ":" + value);
                }
            }
        }
        PbLog.d("PbDeviceMonitor", " postLoginRequest");
        postLoginRequest(controlField);
    }

    /**
     * The phone number saved by SMS verification wins over the global one. Fingerprint logins use
     * the token under getAccountKey, then the compat key, then the typed value. The chosen
     * password and device JSON are kept for the question-dialog resend.
     */
    private void postLoginRequest(HashMap<String, String> controlField) {

        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        // 优先使用短信验证时记录的手机号
        String PbSmsVerifyPhoneNum = PbPreferenceEngine.getInstance()
                .getString("tradeLoginConfig",
                        "SmsVerifyPhoneNum", "");
        if (!TextUtils.isEmpty(PbSmsVerifyPhoneNum)) {
            phoneNum = PbSmsVerifyPhoneNum;
        }
        // 获取设备Id等信息
        String deviceCode = PbGlobalData.getInstance().
                getDeviceJsonInfo(loginType, phoneNum, controlField, false, true);
        String passwordHash = this.typedPasswordHash;

        if (fingerPrintEnabled) {
            PbUser user = new PbUser(loginType, accountType, accountNo);
            user.mAccountGroup = accountGroup;
            String privateFingerPrintHash = PbUiFingerPrintController.getInstance().getPasswordTokenFromLocal(user.getAccountKey());
            if (TextUtils.isEmpty(privateFingerPrintHash)) {// 先取私有指纹，再取公共指纹
                privateFingerPrintHash = PbUiFingerPrintController.getInstance().getPasswordTokenFromLocal(user.getAccountKeyCompat());
                passwordHash = TextUtils.isEmpty(privateFingerPrintHash) ? typedPasswordHash : privateFingerPrintHash;
            } else {
                passwordHash = privateFingerPrintHash;
            }

        }

        accountPwdHash = passwordHash;
        deviceInfoJson = deviceCode;
        PbBaiduMonitor.onEvent(mActivity, R.string.statis_id_trade, R.string.statis_label_login);
        PbSensorDataMonitor.trackAppEvent(mActivity.getString(R.string.statis_label_trade_login));

        // Authorization type 1 is used here; the resend after security questions uses 0x01.
        requestLogin(mPagerId, mPagerId, loginType, accountType, accountNo, passwordHash, branchCode, serverPort, 1, deviceCode);

        // The timestamp log is keyed by account, type, node name and node id joined with "_".
        PbStampUtil.getInstance().resetFirstStamp(getActivity(), accountNo + "_" + loginType
                + "_" + branchCode + "_" + serverPort);
        PbStampUtil.getInstance().stampTime("send login request");

        PbCTPPrefetch.getInstance().stop();

    }

    /**
     * Switches back to the form.
     */
    private void resetLoginState() {

        switchLoginPanel(false);
        isAlreadyLoginShown = false;
    }

    /*
     * 判断当前账号是否已登录（登录信息不完整时也视为已登录）
     */
    private boolean isAccountAlreadyLoggedIn() {
        if ((loginType == null) || (accountType == null) || (accountNo == null)) {
            return true;
        }
        loadAlreadyLoginUsers();
        if ((alreadyLoginUsers != null) && !alreadyLoginUsers.isEmpty()) {
            HashMap<Integer, PbTradeData> tradeDataMap = PbJYDataManager.getInstance().mTradeDataMap;
            for (PbUser alreadyUser : alreadyLoginUsers) {
                PbTradeData alreadyTradeData = tradeDataMap.get(alreadyUser.getCid());
                boolean isTradeLogin = alreadyTradeData.mTradeLoginFlag;

                if (loginType.equals(alreadyUser.getLoginType()) && accountType.equals(alreadyUser.getAccountType())
                        && accountNo.equals(alreadyUser.getAccount()) && isTradeLogin) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     *
     * 清理登录过程中的全体刷新标志
     *
     * @param tradeLoginField 登录返回协议的字段（此处不用）
     */
    private void clearLoginRefreshFlag(String tradeLoginField) {

        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;

    }

    /**
     * 根据交易类型进入对应的交易页面
     *
     * @param cid
     */
    private void navigateByPageType(String cid) {

        PbTradeConfigJson.getInstance().isShowTradeHome(cid);

        if (cid.equalsIgnoreCase("8")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802301);
            PbUICommand uiCmd = new PbUICommand(802301,
                    mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCmd);

        } else if (cid.equalsIgnoreCase("6")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802201);
            PbUICommand uiCmd = new PbUICommand(802201,
                    mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCmd);

        } else if (cid.equalsIgnoreCase("0") || cid.equalsIgnoreCase("5")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802101);
            PbUICommand uiCmd = new PbUICommand(802101,
                    mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCmd);

        } else if (cid.equalsIgnoreCase("7")) {

            Intent intent = new Intent();
            intent.putExtra("pageId", 802601);
            PbUICommand uiCmd = new PbUICommand(802601,
                    mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCmd);
        } else if (cid.equalsIgnoreCase("10")) {

            Intent intent = new Intent();
            intent.putExtra("pageId", 802701);
            PbUICommand uiCmd = new PbUICommand(802701,
                    mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCmd);
        } else if (cid.equalsIgnoreCase("9")) {

            Intent intent = new Intent();
            intent.putExtra("pageId", 802801);
            PbUICommand uiCmd = new PbUICommand(802801,
                    mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCmd);
        }
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    /**
     * 获取当前登录用户的下标
     *
     * @return 未找到时返回-1
     */
    private int getCurrentUserIndex() {
        int index = -1;
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            return -1;
        }
        Integer cid = user.getCid();

        for (int i = 0; i < alreadyLoginUsers.size(); i++) {
            if (cid == alreadyLoginUsers.get(i).getCid()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 获取所有已登录用户列表。用于比较用户是否已登录
     *
     * @return
     */
    private List<PbUser> loadAlreadyLoginUsers() {
        if (alreadyLoginUsers == null) {
            alreadyLoginUsers = new ArrayList<PbUser>();
        }
        alreadyLoginUsers.clear();
        ArrayList<PbUser> loggedUsers = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        alreadyLoginUsers.addAll(loggedUsers);

        return alreadyLoginUsers;
    }

    /**
     * loginAccount is the type's display name from updateLoginTypeName, empty when the type is not
     * listed. Each failed check shows its own alert and returns false; fingerprint logins skip the
     * password and code checks.
     */
    private boolean validateLoginInput() {
        if ((loginAccount == null) || (loginAccount.length() == 0)) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请选择交易类型!")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return false;
        }
        if ((branchCode == null) || (branchCode.length() == 0)) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请选择交易服务器!")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return false;
        }
        if ((accountNo == null) || (accountNo.length() == 0)) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("账户不能为空!")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accountEdit.setText("");
                        }
                    }).show();
            return false;
        }

        if (!fingerPrintEnabled) {
            if ((typedPasswordHash == null) || (typedPasswordHash.length() == 0)) {
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("密码不能为空!")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                etPassword.setText("");
                            }
                        }).show();
                return false;
            }
            if (riskJsonArray != null && !riskJsonArray.isEmpty()) {
                String productAuthCode = etCheckCode.getText().toString();
                int productAuthFlag = Integer.parseInt((String) riskJsonArray.get(verifyTypeIndex));
                // Type 1 compares the entry with PbCheckCode's code, ignoring case; a mismatch
                // also draws a new image. Type 2 only needs a non-empty entry.
                if (productAuthFlag == 1) {
                    String code = PbCheckCode.getInstance().getCode();
                    if (productAuthCode.isEmpty()) {
                        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("验证码不能为空!")
                                .setCancelable(false).setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                        return false;
                    }

                    if (!productAuthCode.equalsIgnoreCase(code)) {
                        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("验证码不正确!")
                                .setCancelable(false).setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        etCheckCode.setText("");
                                        bannerIcon.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                                    }
                                }).show();
                        return false;
                    }
                } else if (productAuthFlag == 2) {
                    if (productAuthCode.isEmpty()) {
                        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("动态口令不能为空!")
                                .setCancelable(false).setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                        return false;
                    }
                }
            }
            if (commPasswordEnabled) {
                String authCode = dynamicPwdEdit.getText().toString();
                if (authCode.isEmpty()) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("动态密码不能为空!")
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The dialog is rebuilt each time. The row whose minutes equal loginState is selected; with no
     * match the previous index in maxRetries stays selected.
     */
    private void showOnlineTimeDialog() {
        final View updateContent = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_set_online_time, null);
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(updateContent, R.id.rl_online, "c_7_1");
        currentOnlineTimeText = (TextView) updateContent.findViewById(R.id.tv_current_baochitime);
        currentOnlineTimeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(updateContent, R.id.divider_online_head, "c_4_3");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(updateContent, R.id.gv_online_time_list, "c_7_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(updateContent, R.id.tv_zxts1, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(updateContent, R.id.tv_zxts2, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(updateContent, R.id.tv_current_baochitime, "c_1_2");

        dismissOnlineTimeDialog();

        // 自定义dialog
        if (dialog == null) {
            dialog = new Dialog(mActivity, R.style.AlertDialogStyle);
        }
        dialog.setContentView(updateContent);

        final GridView gridView = (GridView) updateContent.findViewById(R.id.gv_online_time_list);
        ArrayList<String> items = new ArrayList<String>();
        // 获取初始选中的保持连接时间索引
        currentOnlineTimeText.setText(loginState + "分钟");
        for (int i = 0; i < TRADE_ONLINE_TIME_STRING_ARRAY.length; i++) {
            items.add(TRADE_ONLINE_TIME_STRING_ARRAY[i]);
            if (loginState == TRADE_ONLINE_TIME_ARRAY[i]) {
                maxRetries = i;
            }
        }
        final BaoChiTimeAdapter itemsAdapter = new BaoChiTimeAdapter(mActivity, items);
        itemsAdapter.setSelectedPosition(maxRetries);
        gridView.setAdapter(itemsAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 选中后立即保存保持时间并关闭对话框
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row saves its minutes under "Timeout" at once and closes the dialog,
                // which also refreshes the label.
                itemsAdapter.setSelectedPosition(position);
                itemsAdapter.notifyDataSetChanged();
                maxRetries = position;

                loginState = TRADE_ONLINE_TIME_ARRAY[maxRetries];
                PbPreferenceEngine.getInstance().saveInt("tradeLoginConfig",
                        "Timeout", loginState);

                dismissOnlineTimeDialog();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * The label is refreshed only when the dialog was showing.
     */
    private void dismissOnlineTimeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
            updateTimeoutText();
        }
    }

    /**
     * Each tab sets its own colours and switches the panel: the login tab shows the form, the
     * other loads the already-logged list.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //切换为账号输入模式
        if (checkedId == accountModeRadioButton.getId()) {
            if (PbThemeManager.getInstance().isBlackTheme()) {
                accountModeRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                radioAlreadyLogin.setTextColor(getResources().getColor(R.color.pb_color15));
            } else {
                accountModeRadioButton.setTextColor(getResources().getColor(R.color.pb_color1));
                radioAlreadyLogin.setTextColor(getResources().getColor(R.color.pb_color15));
            }
            resetLoginState();
        }//切换为已登录列表模式
        else if (checkedId == radioAlreadyLogin.getId()) {
            if (PbThemeManager.getInstance().isBlackTheme()) {
                accountModeRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                radioAlreadyLogin.setTextColor(getResources().getColor(R.color.pb_color15));
            } else {
                accountModeRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                radioAlreadyLogin.setTextColor(getResources().getColor(R.color.pb_color1));
            }
            showAlreadyLoginList();
        }
    }
    private ListView verifyTypeListView;
    private JSONArray accountJsonArray;
    private JSONArray questionJsonArray;
    private JSONObject loginResultJson;

    /**
     * The popup is half the screen wide and is made fresh on each open from passwordList.
     */
    private void initVerifyPopup() {
        View vPopWindowLayout = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_trade_login_popwindow, null);

        WindowManager wm = mActivity.getWindowManager();
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        int width = p.x;
        int widthRate = 2;
        width = width / widthRate;

        popupAccountList = new PopupWindow(vPopWindowLayout, width,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        popupAccountList.setBackgroundDrawable(new ColorDrawable(PbThemeManager
                .getInstance().getColorById("c_4_3")));
        popupAccountList.setFocusable(true);

        verifyTypeListView = (ListView) vPopWindowLayout.findViewById(R.id.lv_trade_login_popwindow);
        ArrayList<String> items = new ArrayList<String>();
        for (String str:passwordList) {
            items.add(str);
        }

        YanZhengAdapter adapter = new YanZhengAdapter(mActivity, items);

        verifyTypeListView.setAdapter(adapter);
    }

    /**
     * Same layout as the verify popup, filled from accountNames.
     */
    private void initAccountTypePopup() {
        View aLoginPopWindow = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_trade_login_popwindow, null);

        WindowManager wm = mActivity.getWindowManager();
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        int width = p.x;
        int widthRate = 2;

        width = width / widthRate;

        accountTypePopup = new PopupWindow(aLoginPopWindow, width,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        accountTypePopup.setBackgroundDrawable(new ColorDrawable(PbThemeManager
                .getInstance().getColorById("c_4_3")));
        accountTypePopup.setFocusable(true);

        accountListView = (ListView) aLoginPopWindow.findViewById(R.id.lv_trade_login_popwindow);
        ArrayList<String> items = new ArrayList<String>();
        for (String str:accountNames) {
            items.add(str);
        }

        AccountTypeAdapter adapter = new AccountTypeAdapter(mActivity, items);

        accountListView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data are ignored, including a risk confirmation with no extras.
        if(data == null){
            return;
        }
        Bundle bundle = data.getExtras();

        if (requestCode == 10 && resultCode == 50) {

            loginTypeIndex = bundle.getInt("LoginTypeIndex");
            // The chooser returns an index into loginTypeList.
            loginType = (String) loginTypeList.get(loginTypeIndex);

            // The requested type is updated only when it is 0 or more, so negative special values
            // stay in place.
            if(PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType())>= 0){
                PbJYDataManager.getInstance().setGotoLoginType(loginType);
            }
            // The first time a type is chosen, node 0 is recorded for it and its saved accounts
            // are loaded.
            if(!accountIndexMap.containsKey(loginType)){
                loadAccountsForType(loginType, 0);//没有查询的账户，要查询
            }
            nodeIndex = getAccountTypeIndex(loginType);
            popupSelectedIndex = -1;
            resetInputFields();
            refreshLoginView();
            showFuturesDataWarning();
        }
        else if (requestCode == 11 && resultCode == 51) {
            // The chosen server replaces the node found from the saved account on the next
            // refreshNodeDetails.
            popupSelectedIndex = bundle.getInt("LoginServerIndex");
            refreshNodeDetails();
        }
        else if (requestCode == 12 && resultCode == 52) {
            String needUpd = bundle.getString("PbKey_H5_Moni_Trade");
            // The page asks for a simulated account when it returns "1".
            if("1".equals(needUpd)){
                requestOpenSimAccount();
            }
        }
        else if(requestCode == 13&&resultCode == 53){
            if(tradeListener !=null){
                tradeListener.onLoginSuccess(loginType,mActivity,loginMode);
            }
        }
    }

    /**
     * Special values ("", "-1", "-2", "-3") are replaced by the type at loginTypeIndex. A type not
     * in the list only updates the chooser state; otherwise the page updates the query row, saved
     * accounts and node view.
     */
    private void refreshLoginView() {

        if(TextUtils.isEmpty(loginType)
                || "-2".equalsIgnoreCase(loginType)
                || "-1".equalsIgnoreCase(loginType)
                || "-3".equalsIgnoreCase(loginType)){
            loginType = (String) loginTypeList.get(loginTypeIndex);//选择交易类型
        }
        for(int i = 0; i < loginTypeList.size(); i++){
            String sLoginType = (String) loginTypeList.get(i);
            if(sLoginType.equalsIgnoreCase(loginType)){
                loginTypeIndex = i;
                break;
            }
        }
        // A type of "0" becomes "5" when the list has "5" but not "0". Example: list ["5","8"] and
        // type "0" give "5".
        if (loginType.equalsIgnoreCase("0")) {
            if (loginTypeList != null&& !loginTypeList.isEmpty()) {
                if (loginTypeList.contains("0")) {
                    loginType = "0";
                } else
                if (loginTypeList.contains("5")) {
                    loginType = "5";
                }
            }
        }

        updateLoginTypeName(loginType);

        if (!loginTypeList.contains(loginType)) {
            if (isAccountTypeLocked){
                accountSwitchLayout.setClickable(false);//不可以点击
                ivAccountTypeArrow.setVisibility(View.INVISIBLE);
                bottomIcon.setVisibility(View.INVISIBLE);
            } else {
                accountSwitchLayout.setClickable(true);//可以点击
                ivAccountTypeArrow.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (PbGlobalData.getInstance().isZSCFMNJY()) {
            accountLayoutView.setVisibility(View.VISIBLE);
            accountClearIcon.setVisibility(View.GONE);
            ivApplySecond.setVisibility(View.GONE);
            bottomLabel.setText("申请模拟账号");
        } else if(isFutureQueryEnabled()){
            accountLayoutView.setVisibility(View.VISIBLE);
        } else {
            accountLayoutView.setVisibility(View.GONE);
        }

        getHistoryAccListByLoginType();

        if(accountList == null || accountList.isEmpty()){
            currentUser = null;
        }
        else{
            // The first saved account is shown only when no account is chosen yet.
            if(currentUser == null){
                currentUser = accountList.get(0);//展示默认账户
            }
            if(accountListBackup != null) {
                accountListBackup.clear();
                accountListBackup.addAll(accountList);
            }
        }
        refreshNodeView();
    }

    /**
     * The after-hours query row shows only for type 8 when the config value "isOnFutureQuery" is
     * 1.
     */
    private boolean isFutureQueryEnabled(){
        return "8".equalsIgnoreCase(loginType)
                && 1 == PbSTD.StringToInt(PbGlobalData.getInstance().readFromConfigCenter("appSetting", "isOnFutureQuery"));
    }

    /**
     * An unlisted type leaves loginAccount empty, which validateLoginInput reports as no type
     * chosen.
     */
    private void updateLoginTypeName(String loginType){
        loginAccount = "";
        if(loginTypeList.contains(loginType)){
            loginAccount = PbDataTools.getLoginTypeTradeName(loginType);
        }
        tvLoginType.setText(loginAccount);
    }

    /**
     * Reads the "LoginType_<type>" section of the node file. With one node the server row cannot
     * be tapped.
     */
    private void refreshNodeView() {
        dataJson = (JSONObject) loginResultJson.get("LoginType_" + loginType);
        int nodeNum = dataJson.getAsNumber("NodeCount").intValue();
        if (nodeNum == 1) {
            bottomIcon.setVisibility(View.INVISIBLE);
            bottomLayout.setClickable(false);
        } else {
            bottomLayout.setOnClickListener(this);
            bottomIcon.setVisibility(View.VISIBLE);
        }
        refreshNodeDetails();
    }

    /**
     * The node comes from the current saved account; a server chosen in the chooser overrides it
     * and reloads the accounts. The chosen node sets branchCode, serverPort, jygtCode and
     * accountGroup, then the account-type, verification and simulated-account rows.
     */
    private void refreshNodeDetails() {
        if (dataJson == null){
            return;
        }
        if (currentUser != null) {
            // findNodeIndex is 1-based, so 1 is subtracted here.
            nodeIndex = findNodeIndex(currentUser) - 1;
        }

        if ((popupSelectedIndex >= 0) && (nodeIndex != popupSelectedIndex)){
            nodeIndex = popupSelectedIndex;
            loadAccountsForType(loginType, popupSelectedIndex);
        }

        int nodeNum = nodeIndex + 1;
        // Example: nodeIndex 0 reads "Node1".
        loginConfig = (JSONObject) dataJson.get("Node" + nodeNum);//选择交易服务器
        if (loginConfig != null) {
            //读取节点信息到本地变量,登录时使用
            branchCode = loginConfig.getAsString("NodeName");
            bottomLabel.setText(branchCode);
            serverPort = loginConfig.getAsString("NodeId");
            jygtCode = loginConfig.getAsString("PPFType");
            if (null == jygtCode){
                jygtCode = "";
            }
            accountGroup = loginConfig.getAsString("AccountGroup");
            // A missing "AccountGroup" becomes "0".
            if(TextUtils.isEmpty(accountGroup)) {
                accountGroup = "0";
            }
            refreshAccountTypeView();
            refreshVerifyView();
            refreshSimAccountView();
        }
        // The fingerprint icon shows only when the node allows biometric login and the device can
        // authenticate.
        if (isBiometricLoginEnabled() && isFingerprintAvailable()) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the 1-based number of the node whose "NodeId" matches the user's node and whose type
     * matches, or 1 by default. It overwrites loginConfig and serverPort while scanning;
     * refreshNodeDetails sets both again from the chosen node afterwards.
     */
    private int findNodeIndex(PbUser user) {
        if(dataJson == null){
            return 1;
        }
        int nodeNum = dataJson.getAsNumber("NodeCount").intValue();
        int nodeIndex = 1;
        // With fewer than two nodes the first node is used without scanning.
        if (nodeNum < 2){
            return nodeIndex;
        }
        for (int i = 0; i < nodeNum; i++) {
            int nodeNo = i + 1;
            loginConfig = (JSONObject) dataJson.get("Node" + nodeNo);
            if (loginConfig == null){
                continue;
            }
            serverPort = loginConfig.getAsString("NodeId");
            if ((serverPort.equalsIgnoreCase(user.getNodeId()))
                    && (user.getLoginType().equalsIgnoreCase(loginType))) {
                nodeIndex = (i + 1);
                break;
            }
        }
        return nodeIndex;
    }

    /**
     * Nothing changes when "AccTypeCount" is 0 or less or either account-type array is missing.
     * The label shows the name at the index matching the saved account's type.
     */
    private void refreshAccountTypeView() {
        int accTypeCount = PbSTD.StringToInt(loginConfig.getAsString("AccTypeCount"));//加载什么账户类型
        if(accTypeCount <= 0){
            return;
        }
        xwlb = loginConfig.getAsString("XWLB");
        accountJsonArray = (JSONArray) loginConfig.get("AccTypeName");
        accountTypeArray = (JSONArray) loginConfig.get("AccType");
        //账户类型处理
        if (accountTypeArray == null || accountJsonArray == null){
            return;
        }
        accountTypeIndex = 0;
        if(currentUser != null) {
            accountTypeIndex = findAccountTypeIndex(accountTypeArray, currentUser);
        }
        if ((accountJsonArray != null) && (accountJsonArray.size() > 0)) {
            accountLabel.setText((String) accountJsonArray.get(accountTypeIndex));
        }

        Drawable drawable = getResources().getDrawable(R.drawable.pb_trade_login_more);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());

        // Only with more than one type does the label get the arrow and open the popup.
        if (accTypeCount > 1) {
            accountLabel.setCompoundDrawables(null, null, drawable, null);
            accountLabel.setOnClickListener(this);//可以点击，选择账户类型
        } else {
            accountLabel.setCompoundDrawables(null, null, null, null);
            accountLabel.setClickable(false);//不可以点击，账户类型只有一个
        }

        accountNames.clear();
        // Names are taken up to "AccTypeCount", so the name array must hold at least that many
        // entries.
        for (int j = 0; j < accTypeCount; j++) {
            accountNames.add((String) accountJsonArray.get(j));
        }
    }

    /**
     * "MNJY" 1 or 2 turns the rows into simulated-account mode; 1 also shows the sign-up link. The
     * values from "MNInitialPWD", "MNInitialFunds", "MNOpenUrl" and "MNOpenH5Url" are kept for the
     * sign-up.
     */
    private void refreshSimAccountView(){
        //模拟账户处理
        String simTradeV = loginConfig.getAsString("MNJY");
        cachedGroupKey = loginConfig.getAsString("MNInitialPWD");
        branchCode2 = loginConfig.getAsString("MNInitialFunds");
        accountType2 = loginConfig.getAsString("MNOpenUrl");
        clientKey = loginConfig.getAsString("MNOpenH5Url");
        int simTrade = PbSTD.StringToInt(simTradeV);

        if (simTrade == 1 || simTrade == 2) {
            if (accountLabel == null) {
                accountLabel = (TextView) rootView.findViewById(R.id.tv_zhanghu);
            }
            accountLabel.setText("模拟账号");//设置账户类型

            if (accountEdit == null) {
                accountEdit = (EditText) rootView.findViewById(R.id.edit_zhanghu);
            }

            accountEdit.setHint("请输入登录手机号");
            if (etPassword == null) {
                etPassword = (EditText) rootView.findViewById(R.id.edit_mima);
            }

            // %S prints the value in upper case.
            etPassword.setHint(String.format("初始密码 %S", cachedGroupKey));

            TextView tvSignUp = (TextView)rootView.findViewById(R.id.tv_sign_up);

            if (simTrade == 1){
                tvSignUp.setVisibility(View.VISIBLE);
                tvSignUp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tvSignUp.getPaint().setAntiAlias(true);
                tvSignUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 8 opens the account directly; type 6 opens the web sign-up page.
                        if("8".equalsIgnoreCase(loginType)) {
                            openSimAccount();
                        }
                        else if("6".equalsIgnoreCase(loginType)){
                            openSimApplyPage();
                        }
                    }
                });
            } else {
                tvSignUp.setVisibility(View.GONE);
            }
        }
    }

    private void openSimAccount(){
        requestOpenSimAccount();
    }

    /**
     * Falls back to a fixed path when the node gives no H5 URL. The page returns with request 12.
     */
    private void openSimApplyPage() {
        String targetUrl = clientKey;
        if (TextUtils.isEmpty(clientKey)){
            targetUrl =  "web0/modules/option/app/index.html#/apply/baseinfo";//默认
        }
        String myUrl = PbConfManager.getInstance().getValidUrl(targetUrl);
        Intent titleIntent = new Intent(mActivity, PbWebViewNoNativeTitleActivity.class);
        titleIntent.putExtra("pageId", 900005);
        titleIntent.putExtra("url", myUrl);
        startActivityForResult(titleIntent, 12);
    }

    /**
     * Needs the URL, password and funds values from the node. A 30-second fallback shows failure
     * unless the success or failure callback removes it first.
     */
    private void requestOpenSimAccount() {
        if (TextUtils.isEmpty(accountType2) || TextUtils.isEmpty(cachedGroupKey) || TextUtils.isEmpty(branchCode2)) {
            return;
        }
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        Header[] headers = new Header[2];
        headers[0] = new BasicHeader("Authorization", String.format("token %s", token));
        headers[1] = new BasicHeader("Content-Type", "application/json;charset=UTF-8");

        PbAsyncHttpClient client = new PbAuthAsynHttpClient();
        client.setTimeout(30000);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginCategory", PbSTD.StringToInt(loginType));
        jsonObject.put("phone", PbGlobalData.getInstance().getPhoneNum());
        jsonObject.put("password", cachedGroupKey);
        int initBalance = PbSTD.StringToInt(branchCode2);
        jsonObject.put("initBalance", initBalance);
        jsonObject.put("requestID", 1);

        String energy = jsonObject.toJSONString();
        StringEntity entity;
        try {
            entity = new StringEntity(energy, "utf-8");
            entity.setContentType("application/json");
            entity.setContentEncoding("UTF-8");

            final String[] allowedTypes = new String[] { "application/json;charset=UTF-8" };

            // 请求超时未返回时提示开通失败
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    closeProgress();
                    showAlert("开通失败");
                }
            };
            messageHandler.postDelayed(runnable, 30 * 1000);

            showProgress("开通中，请稍候......");

            client.post(PbGlobalData.getInstance().getContext(), accountType2, headers, entity,
                    "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {

                        @Override
                        public void onSuccess(int statusCode, byte[] myData) {
                            super.onSuccess(statusCode, myData);
                            messageHandler.removeCallbacks(runnable);
                            closeProgress();
                            String jsonStr = new String(myData);
                            if (TextUtils.isEmpty(jsonStr)){
                                return;
                            }
                            JSONObject resultJson = (JSONObject) JSONValue.parse(jsonStr);
                            if (resultJson == null) {
                                return;
                            }
                            final int errorID = resultJson.getAsNumber("errorID").intValue();
                            final String errorMsg = resultJson.getAsString("errorMsg");
                            if(errorID == 0) {
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String mobileNum = PbGlobalData.getInstance().getPhoneNum();
                                        String psSt = cachedGroupKey;
                                        // Funds are shown in units of ten thousand. Example:
                                        // 1000000 shows as 100.
                                        int bf = PbSTD.StringToInt(branchCode2) / 10000;
                                        String msgSt = "";
                                        if("8".equals(loginType)) {
                                            msgSt = String.format("开通成功！账号：%s，密码：%s，初始资金：%s万。注意：非交易时间注册的账号资金暂时为0，我们会在下个交易时间内打入模拟资金！", mobileNum, psSt, bf);
                                        }
                                        else if("6".equals(loginType)) {
                                            msgSt = String.format("开通成功！账号：%s，密码：%s，初始资金：%s万。", mobileNum, psSt, bf);
                                        }
                                        showAlert(msgSt);
                                        if (accountEdit != null) {
                                            accountEdit.setText(mobileNum);
                                            accountEdit.setSelection(mobileNum.length() - 1);
                                        }
                                    }
                                });
                            }
                            else {
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (TextUtils.isEmpty(errorMsg)){
                                            showAlert("开通失败");
                                        }
                                        else {
                                            showAlert(errorMsg);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String s) {
                            super.onFailure(e, s);
                            messageHandler.removeCallbacks(runnable);
                            closeProgress();
                            showAlert("开通失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
        }
    }

    /**
     * Returns the position of the user's account type, ignoring case, or 0 when the array is empty
     * or has no match.
     */
    private int findAccountTypeIndex(JSONArray accountTypes, PbUser aUser) {
        int index = 0;
        if (accountTypes == null || accountTypes.isEmpty()){
            return index;
        }
        for (int i = 0; i < accountTypes.size(); i++) {
            String accountTypeTmp = (String) accountTypes.get(i);
            if (accountTypeTmp.equalsIgnoreCase(aUser.getAccountType())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Hides the verification row when "VerifyTypeCount" is 0 or less or either array is missing.
     * Otherwise it starts at the first type: type 1 shows a numeric field with an image code, type
     * 2 a masked text field for a dynamic code.
     */
    private void refreshVerifyView() {
        int verifyTypeCount = (int) PbSTD.StringToValue(loginConfig.getAsString("VerifyTypeCount"));//安全验证
        questionJsonArray = (JSONArray) loginConfig.get("VerifyTypeName");
        riskJsonArray = (JSONArray) loginConfig.get("VerifyType");
        if ((verifyTypeCount <= 0) || (questionJsonArray == null) || (riskJsonArray == null)) {
            layoutAccountAnchor.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_login_checkcode_bottom).setVisibility(View.GONE);
            return;
        }
        layoutAccountAnchor.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.line_login_checkcode_bottom).setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.pb_trade_login_more);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (verifyTypeCount > 1) {
            btnAccountList.setCompoundDrawables(null, null, drawable, null);
            btnAccountList.setOnClickListener(this);//可以点击，选择验证方式
        } else {
            btnAccountList.setCompoundDrawables(null, null, null, null);
            btnAccountList.setClickable(false);//不可以点击，验证方式只有一个
        }
        passwordList.clear();

        verifyTypeIndex = 0;
        for (int i = 0; i < verifyTypeCount; i++) {
            passwordList.add((String) questionJsonArray.get(i));
        }

        btnAccountList.setText(passwordList.get(verifyTypeIndex));
        // The code field shows for any verification type.
        etCheckCode.setVisibility(View.VISIBLE);
        final int type = Integer.parseInt((String) riskJsonArray.get(verifyTypeIndex));
        if (type == 1) {
            bannerIcon.setVisibility(View.VISIBLE);
            bannerIcon.setImageBitmap(PbCheckCode.getInstance().createBitmap());
            etCheckCode.setHint("");
            etCheckCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else {
            bannerIcon.setVisibility(View.GONE);
            if (type == 2) {
                etCheckCode.setHint(mActivity.getResources().getString(R.string.IDS_DongTaiKouLing_hint));
                etCheckCode.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        setupAccountInput();//账户输入处理

        int commPwd = (int) PbSTD.StringToValue(loginConfig.getAsString("CommunicationPassword"));//通讯密码处理
        // "CommunicationPassword" 1 shows the communication-password row and adds its check and
        // control fields to the login.
        if (commPwd == 1) {
            commPasswordEnabled = true;
            layoutCommPassword.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_login_txmm_bottom).setVisibility(View.VISIBLE);
            setupPasswordInput();//密码输入处理
        } else {
            commPasswordEnabled = false;
            layoutCommPassword.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_login_txmm_bottom).setVisibility(View.GONE);
        }
    }

    static final int LOGIN_FLAG_COUNT = 3;
    private Dialog confirmDialog;

    /**
     * Shows each character as ●. Length and sub-sequences come from the real text, so cursor
     * positions still match.
     */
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
                return '\u25CF';
            }
        }
    }

    /**
     * Sets up the verification-code field: a watcher for its clear icon and a touch handler that
     * opens the security keyboard.
     */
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

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    etCheckCode.requestFocus();
                    hideSoftInputMethod(etCheckCode);
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity).build();
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }
                    securityKeyboard.resetKeyboard();
                    bindKeyboardListener(securityKeyboard);
                    securityKeyboard.setEditText(etCheckCode);
                    securityKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Sets up the communication-password field. It is masked with ● on each touch before the
     * security keyboard opens.
     */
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
                    dynamicPwdEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                    hideSoftInputMethod(dynamicPwdEdit);
                    if (securityKeyboard == null) {
                        securityKeyboard = new PbSecurityKeyboard(mActivity).build();
                        PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
                    }
                    securityKeyboard.resetKeyboard();
                    bindKeyboardListener(securityKeyboard);
                    securityKeyboard.setEditText(dynamicPwdEdit);
                    securityKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Clears the visible fields and typedPasswordHash, and draws a new check code.
     */
    private void resetInputFields() {
        accountTypeIndex = 0;
        accountEdit.setText("");
        etPassword.setText("");
        typedPasswordHash = "";
        etCheckCode.setText("");
        if (bannerIcon != null) {
            bannerIcon.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        dynamicPwdEdit.setText("");
    }

    /**
     * Loads saved accounts only when the account field is empty, so a typed account survives. The
     * codes are always cleared.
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
            typedPasswordHash = "";
        }
        etCheckCode.setText("");
        if (bannerIcon != null) {
            bannerIcon.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        dynamicPwdEdit.setText("");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shows the stored hex value, or one ● per stored character. Example: a 6-character value
        // shows "●●●●●●". isAccountInputLocked, set by the clear icon, skips the rewrite.
        if (buttonView.getId() == checkBoxAgree.getId()) {
            if (typedPasswordHash == null) {
                return;
            }
            if (isAccountInputLocked) return;
            StringBuilder sb = new StringBuilder();
            if (isChecked) {
                sb.append(typedPasswordHash);
            } else {
                for (int i = 0; i < typedPasswordHash.length(); i++) {
                    sb.append("\u25CF");
                }
            }
            etPassword.setText(sb.toString());
            etPassword.setSelection(etPassword.getText().length());
        } else if (buttonView.getId() == autoLoginBox.getId()) {
            if (isChecked) {
                isSaveAccount = true;
            } else {
                isSaveAccount = false;
            }
        } else if (buttonView.getId() == cbRememberPassword.getId()) {
            // Only presses by the user count, so setChecked from acceptRiskBook and
            // declineRiskBook does not run this again.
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

    /**
     * closeProgress sets confirmDialog to null, so a new dialog with the new text is built each
     * time. Back is passed on to PbFirstMainActivity and always taken, so it never closes the
     * dialog.
     */
    protected void showProgress(String text) {
        if (TextUtils.isEmpty(text)) return;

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

    /**
     * Does nothing while the activity is missing, finishing or destroyed.
     */
    protected void closeProgress() {
        if (mActivity == null) {
            return;
        }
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

    /**
     * Returns false and does nothing when the id is not the current attempt. A matching positive
     * id is logged out and the flags are reset. A matching id of -1 only closes progress and the
     * timer, and still returns true.
     */
    private boolean cancelLoginForAccount(int accountInId) {
        if (accountInId != loggingInAccountId) return false;
        if (accountInId>0){
            PbJYDataManager.getInstance().logoutAccount(accountInId);
            resetFlags();
        }
        closeProgress();
        stopLoginTimer();
        return true;
    }

    /**
     * One alert dialog is reused. While it is showing only its text changes, so the first button
     * stays. Its confirm button clears the account number, password and codes.
     */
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
                            typedPasswordHash = "";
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

    /**
     * First runs after 30 s and then every 30 s. It does nothing once futuresDataChecked,
     * isFaceEnabled and isRiskAccepted are all set; otherwise it cancels the attempt, which stops
     * the timer, and shows one timeout alert.
     */
    public void startLoginTimer() {
        loginTimer = new Timer();
        loginTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (futuresDataChecked && isFaceEnabled && isRiskAccepted) {
                    return;
                }
                messageHandler.post(() -> notifyLoginTimeout());
            }

            private void notifyLoginTimeout() {
                if (cancelPendingLogin()) {
                    showAlert("网络请求超时!");
                }
            }
        }, 30000, 30000);
    }

    /**
     * Safe to call when no timer is running; the field is always left null.
     */
    public void stopLoginTimer() {
        if (loginTimer != null) {
            loginTimer.cancel();
        }
        loginTimer = null;
    }

    /**
     * Positions outside alreadyLoginUsers are ignored.
     */
    protected void logoutAccount(int position) {
        if (alreadyLoginUsers == null || position >= alreadyLoginUsers.size()) {
            return;
        }
        Integer cid = alreadyLoginUsers.get(position).getCid();
        PbJYDataManager.getInstance().logoutAccount(cid);
        updateAccountListVisibility();
    }

    /**
     * After the list is reloaded, an empty list sends the user back to the form and hides the
     * tabs.
     */
    private void updateAccountListVisibility() {
        loadAlreadyLoginUsers();
        alreadyLoginAdapter.notifyDataSetChanged();
        if (alreadyLoginUsers.isEmpty()) {
            resetLoginState();
            loginModeRadioGroup.setVisibility(View.GONE);
            forgotPwdText.setVisibility(View.VISIBLE);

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
        if (loginType != null) {
            accountList = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        }

    }

    /**
     * Ends the attempt: the id returns to -1 and every readiness flag and inputFlags is cleared,
     * so the next attempt starts clean.
     */
    public void resetFlags() {
        loggingInAccountId = -1;
        futuresDataChecked = false;
        isFaceEnabled = false;
        isRiskAccepted = false;
        accountInfoDone = false;
        inputFlags = 0;
    }

    /**
     * True only when the node's "BiomAuthLogin" is "1", ignoring case.
     */
    private boolean isBiometricLoginEnabled() {
        if (loginConfig != null) {
            String value = loginConfig.getAsString("BiomAuthLogin");
            if (value != null) {
                return "1".equalsIgnoreCase(value);
            }
        }
        return false;
    }

    /**
     * True only when the fingerprint manager reports exactly 1.
     */
    private boolean isFingerprintAvailable() {
        return 1 == PbFingerPrintManager.getInstance().canFingerprintAuthentication();
    }

    /**
     * Only value 2 starts a login; fingerPrintEnabled keeps its value, so a fingerprint prompt
     * leads to a fingerprint login.
     */
    private void onLoginModeSelected(int i) {
        if (2 == i) {
            doLogin3();
        }
    }

    /**
     * "smsverify" of "1" or "2" needs SMS verification.
     */
    private boolean isSmsVerifyEnabled() {
        if (loginConfig != null) {
            String value = loginConfig.getAsString("smsverify");
            if (value != null) {
                if ("1".equalsIgnoreCase(value) || "2".equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The phone number stored by SMS verification counts as done.
     */
    private boolean hasSmsVerifyPhone() {
        String smsPhone = PbPreferenceEngine.getInstance().getString(
                "tradeLoginConfig", "SmsVerifyPhoneNum", "");
        return !TextUtils.isEmpty(smsPhone);
    }

    /**
     * The node is set before the SMS page opens. "smsverify" 2 sends the upload type and the
     * "smsnumber" value.
     */
    private void startSmsVerification() {
        if (isAutoLogin) {
            ((PbTradeSpeedService) moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, (nodeIndex + 1), true);
        } else {
            ((PbTradeSpeedService) moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, (nodeIndex + 1));
        }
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
                if ("2".equalsIgnoreCase(value)) {
                    intent.putExtra("IsUploadType", true);
                    value = loginConfig.getAsString("smsnumber");
                    intent.putExtra("smsnumber", value);
                }
            }
        }
        startActivity(intent);
    }

    /**
     * Posts the scroll-restore runnable.
     */
    private void scheduleFocusUpdate(View focusedView) {
        messageHandler.post(focusAfterLayoutRunnable);
    }

    /**
     * 获取虚拟按键栏高度
     */
    public int getVirtualBarHeigh() {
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

    /**
     * Recomputes only when a different field has the keyboard; otherwise it returns the current
     * offset. Example with an item height of 100: a gap of -50 gives 150, a gap of 40 gives 100,
     * and a gap of 300 gives 0.
     */
    private int computeKeyboardOffset(PopupWindow popupWindow, EditText focusedView) {
        EditText last = focusedEdit;
        if (last != focusedView && focusedView != null) {
            if (focusedView != last) {
                focusedEdit = focusedView;
            }
            int headBottomY = contentLayout.getHeight();
            View popupView = popupWindow.getContentView();
            popupView.measure(0, 0);
            int popHeight = popupView.getMeasuredHeight();
            int[] location = new int[2];
            focusedView.getLocationOnScreen(location);//获得editText的y轴坐标
            // y includes the last offset, so the field's position is measured as if the page were
            // already shifted.
            int y = location[1] + keyboardHeight;
            int viewHeight = focusedView.getHeight();
            int status_bar_height_second = 0;
            int status_bar_height_first = 0;
            status_bar_height_first = getResources().getDimensionPixelSize(R.dimen.pb_public_head_height);
            status_bar_height_second = new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false).getStatusBarHeight();
            int rentTop = headBottomY + status_bar_height_first - popHeight + status_bar_height_second - (y + viewHeight);
            int heightDifference = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);
            if (rentTop > 0 && rentTop <= heightDifference) {
                return heightDifference;
            }
            if (rentTop <= 0) {
                return heightDifference - rentTop;
            }
            return 0;
        }
        return keyboardHeight;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending message and runnable, so timeouts and delayed work do not run
        // after destruction.
        messageHandler.removeCallbacksAndMessages(null);
        if (riskBookDialog != null) {
            riskBookDialog.stopCounter();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The theme receiver is registered here and removed in onDetach.
        super.onAttach(activity);
        try {
            tradeListener = PbTradeLoginUIController.getInstance();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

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

    /**
     * Redraws the colours and the open alert, then restyles whichever tab is checked.
     */
    @Override
    public void onThemeChanged() {
        applyThemeColors();
        if (alertDialog != null) {
            alertDialog.initViewColors();
        }
        if (accountModeRadioButton != null && accountModeRadioButton.isChecked()) {
            applyThemeToTabs();
        } else if (radioAlreadyLogin != null && radioAlreadyLogin.isChecked()) {
            updateTabTheme();
        }
    }

    /**
     * Tab colours for the login tab. updateTabTheme below gives the highlight to the
     * already-logged tab.
     */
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
            radioAlreadyLogin.setTextColor(getResources().getColor(R.color.pb_color15));
        }
    }
    private ImageView iconView;
    String accountText;

    private void updateTabTheme() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            accountModeRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected_black);
            radioAlreadyLogin.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);
            accountModeRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            radioAlreadyLogin.setTextColor(getResources().getColor(R.color.pb_color15));
        } else {
            accountModeRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected);
            radioAlreadyLogin.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);
            accountModeRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            radioAlreadyLogin.setTextColor(getResources().getColor(R.color.pb_color1));
        }
    }

    /**
     * For types 6 and 8, when startup base data is not ready, the user may wait; confirming starts
     * the query check with a flag that is true for type 6.
     */
    private void showFuturesDataWarning() {
        if ("6".equals(loginType) || "8".equals(loginType)) {
            boolean isPositionHQQuery = "6".equals(loginType);
            //软件启动登录时候 期权基础数据查询等待标志
            boolean flagWaitingForHQQuery = !PbHQStartQueryManager.getInstance().isAllStartQueryReady();

            if (flagWaitingForHQQuery) {
                new PbAlertDialog(getContext()).builder().setMsg("检测到期权基础数据没有返回,可能影响交易数据显示,是否等待返回后再进入交易?")
                        .setPositiveButton("确认", v -> confirmHQQuery(isPositionHQQuery, v))
                        .setNegativeButton("取消", v -> onCancelClick(v)).setCancelable(false).show();
            }
        }
    }

    private static void confirmHQQuery(boolean isPositionHQQuery, View v) {
        PbStartupDataQuery.getInstance().checkHQQuerying(isPositionHQQuery);
    }

    private static void onCancelClick(View view) {

    }

    private static void onAlertConfirmClick(View view) {

    }

    private static void onIgnoreClick(View view) {

    }

    /**
     * Shows a loading dialog with a 15-second timeout that closes it and shows a timeout alert on
     * the UI thread. Back in this dialog exits the app.
     */
    protected void showProgressForQQBaseData(String msg) {
        closeProgress();

        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            TextView text = (TextView) progressDialog.findViewById(R.id.loading_text);
            text.setText(msg);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener((dialog, keyCode, event) -> onBackKeyExit(dialog, keyCode, event));
        }
        if(countdownTimer!=null){
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                progressDialog.dismiss();
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(() -> showTimeoutAlert());
                }
            }
            private void showTimeoutAlert(){
                new PbAlertDialog(getActivity()).builder()
                        .setMsg("基础数据获取超时!")
                        .setNegativeButton("确定", v -> onTimeoutConfirm(v)).show();
            }
            private static void onTimeoutConfirm(View v){

            }
        }, 15000);

        progressDialog.show();
    }

    private static boolean onBackKeyExit(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            PbActivityStack.getInstance().AppExit(true);
            return true;
        }
        return false;
    }

    /**
     * Cancels the timeout, then closes and drops the dialog.
     */
    protected void closeProgressForQQBaseData() {
        if(countdownTimer!=null) {
            try{
                countdownTimer.cancel();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds "《name》《name2》" with a span on each part. The second part appears only when name2 and
     * the protocol URL are both set. Example: "A" and "B" give spans [0,3) and [3,6); with an
     * empty name only "《B》" is built, spanning [0,3).
     */
    private SpannableString buildAgreementSpan(String name, String name2) {
        String tradeName1;
        int wordIndex1 = -1;
        int wordIndex2 = -1;

        int wordIndex3 = 0;
        int wordIndex4 = -1;

        if (!TextUtils.isEmpty(name)) {
            tradeName1 = String.format("《%s》", name);
            wordIndex2 = 0;
            wordIndex1 = tradeName1.length();
        } else {
            tradeName1 = "";
        }

        String tradeUrl = PbTradeConfigJson.getInstance().getTradeUrl2();
        String tradeName2 = "";
        if (!TextUtils.isEmpty(name2)) {
            if (!TextUtils.isEmpty(tradeUrl)) {
                wordIndex3 = wordIndex1 > 0 ? wordIndex1 : 0;
                tradeName2 = String.format("《%s》", name2);
                wordIndex4 = tradeName1.length() + tradeName2.length();
            }
        }

        SpannableString spannableString = new SpannableString(tradeName1 + tradeName2);

        ClickableSpan tradeRiskSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                handleRiskBookClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan tradeProtocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = tradeUrl;
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("scale", "1");
                PbUIManager.getInstance().execUICommand(new PbUICommand(900004, mActivity, intent, false));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        if (wordIndex1 > 0)
            spannableString.setSpan(tradeRiskSpan, wordIndex2, wordIndex1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (wordIndex4 > 0)
            spannableString.setSpan(tradeProtocolSpan, wordIndex3, wordIndex4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onAllDataReturned() {

    }

    /**
     * Rows for the account-type popup. The selected row is highlighted; a tap updates the index
     * and the label and closes the popup.
     */
    class AccountTypeAdapter extends BaseAdapter {

        private ArrayList<String> list;
        private Context mContext;
        private TextView tvName;
        private ImageView ivCheck;

        public AccountTypeAdapter(Context context, ArrayList<String> list) {
            this.mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout rlItem = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            tvName = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            ivCheck = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            tvName.setText(list.get(position));
            tvName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            if (position == accountTypeIndex) {
                tvName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                ivCheck.setVisibility(View.VISIBLE);
            }
            rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountTypeIndex = position;
                    accountTypeView.setText(accountNames.get(position));

                    if (accountTypePopup != null) {
                        accountTypePopup.dismiss();
                    }
                }

            });
            View vv = view.findViewById(R.id.line_pop_bottom);
            vv.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;

        }

    }

    /**
     * Rows for the verification popup. A tap switches the code field between image code (type 1),
     * masked text (type 2) and plain input, clears it and closes the popup.
     */
    class YanZhengAdapter extends BaseAdapter {

        private ArrayList<String> list;
        private Context mContext;
        private TextView tvName;
        private ImageView ivCheck;

        public YanZhengAdapter(Context context, ArrayList<String> list) {
            this.mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout llItem = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            tvName = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            ivCheck = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            tvName.setText(list.get(position));
            tvName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            if (position == verifyTypeIndex) {
                tvName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                ivCheck.setVisibility(View.VISIBLE);
            }
            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyTypeIndex = position;
                    int type = Integer.parseInt((String) riskJsonArray.get(verifyTypeIndex));

                    switch (type) {
                        case 1:
                            bannerIcon.setVisibility(View.VISIBLE);
                            bannerIcon.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                            etCheckCode.setHint("");
                            etCheckCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;

                        case 2:
                            bannerIcon.setVisibility(View.GONE);
                            String s = "请输入" + String.valueOf(questionJsonArray.get(verifyTypeIndex));
                            etCheckCode.setHint(s);
                            etCheckCode.setInputType(InputType.TYPE_CLASS_TEXT |
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            etCheckCode.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                            break;

                        default:
                            bannerIcon.setVisibility(View.GONE);
                            break;
                    }
                    btnAccountList.setText(passwordList.get(verifyTypeIndex));
                    etCheckCode.setText("");
                    if (popupAccountList != null) {
                        popupAccountList.dismiss();
                    }

                }
            });
            View vv = view.findViewById(R.id.line_pop_bottom);
            vv.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;

        }

    }

    /**
     * Rows for the history popup, with each account masked by secrityAccount.
     */
    class PbHistoryAccountPopWindowAdapter extends BaseAdapter {

        private ArrayList<PbUser> list;
        private Context mContext;

        public PbHistoryAccountPopWindowAdapter(Context context, ArrayList<PbUser> list){
            this.list = list;
            this.mContext = context;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vPopView = li.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView tvPopText = vPopView.findViewById(R.id.tv_history_account_item);
            View vv = vPopView.findViewById(R.id.line_bottom);
            tvPopText.setText(PbTradeDetailUtils.secrityAccount(list.get(position).getAccount()));
            tvPopText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            vv.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            vPopView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return vPopView;
        }
    }

    /**
     * Extends PopupWindow but shows its own inner popupWindow. The constructor shows it at once
     * under the anchor, 93 dp tall above three rows. It is not focusable, so the account field
     * keeps focus; dismiss closes both.
     */
    class PbHistoryAccountPopWindow extends PopupWindow {

        private PbMoreKLinePopWindow.PopWindowCallBack callBack;
        private View anchorView;
        private int itemCount;
        private PopupWindow popupWindow;
        private ListView listView;

        public PbHistoryAccountPopWindow(View anchor, int count) {
            this.anchorView = anchor;
            this.itemCount = count;
            popupWindow = new PopupWindow(mActivity);
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_history_acc_pop_listview, null);
            contentView.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(anchor.getWidth());
            // 三条以内自适应高度，超过则固定高度
            if (this.itemCount <= 3) {
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                popupWindow.setHeight(PbViewTools.dip2px(mActivity, 93.0F));
            }
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            int[] location = new int[2];
            this.anchorView.getLocationOnScreen(location);
            popupWindow.showAtLocation(this.anchorView, Gravity.LEFT | Gravity.TOP, location[0], location[1] + anchor.getHeight());
            listView = (ListView) contentView.findViewById(R.id.lv_pb_detail_pop_kline);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    callBack.popwindowdo(position);
                    popupWindow.dismiss();
                }
            });
        }

        public void show(View anchor, int count) {
            if (popupWindow == null) {
                return;
            }
            this.anchorView = anchor;
            this.itemCount = count;
            if (count <= 3) {
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                popupWindow.setHeight(PbViewTools.dip2px(mActivity, 93.0F));
            }
            int[] location = new int[2];
            this.anchorView.getLocationOnScreen(location);
            popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, location[0], location[1] + anchorView.getHeight());
        }

        public void setCallBack(PbMoreKLinePopWindow.PopWindowCallBack callBack) {
            this.callBack = callBack;
        }

        public void setAdapter(PbHistoryAccountPopWindowAdapter adapter) {
            listView.setAdapter(adapter);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            popupWindow.dismiss();
        }
    }

    /**
     * Keep-online rows. listPosition is the highlighted row; -1 highlights none.
     */
    class BaoChiTimeAdapter extends BaseAdapter {

        private ImageView ivCheck;
        private Context context;
        private int listPosition = -1;
        private List<String> list;

        public BaoChiTimeAdapter(Context context, ArrayList<String> list) {
            this.context = context;
            this.list = list;
        }

        public void setDatas(List<String> e) {
            list = e;
        }

        public void setSelectedPosition(int position) {
            this.listPosition = position;
        }

        public List<String> getDatas() {
            return this.list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View conView = View.inflate(context, R.layout.pb_trade_set_online_list_item, null);
            TextView tv = (TextView) conView.findViewById(R.id.tv_online_item);
            tv.setText(list.get(i));
            ivCheck = (ImageView) conView.findViewById(R.id.img_online_item_choose);
            if (listPosition == i) {
                tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                ivCheck.setVisibility(View.VISIBLE);
            } else {
                tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                ivCheck.setVisibility(View.GONE);
            }

            View vv = conView.findViewById(R.id.line_online_bottom);
            vv.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
            conView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));

            return conView;

        }
    }
}
