package com.galrero.pbmobile.trade.login;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbkit.trade.PbTradeController;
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
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbStampUtil;
import com.galrero.pbmobile.ytz.pbytzui.PbRiskBookDialog;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbStartupDataQuery.AllHQQueryReturnInterface, PbOnThemeChangedListener {
    public static final String TRADE_LOGIN_CID = "com.boyitest.pbmobile.TRADE_LOGIN_CID";
    public static final String TRADE_LOGIN_FLAG = "com.boyitest.pbmobile.TRADE_LOGIN_FLAG";
    /**
     * Used as msg.what in messageHandler, so it must not clash with 1000, 1002, 1003, 1004 or
     * 100030.
     */
    public static final int LOGIN_DATA_OK = 6666;
    public static final int LOCAL_TIMEOUT_TIME = 30;
    /**
     * Same index as TRADE_ONLINE_TIME_STRING_ARRAY: 10 pairs with "10分钟" and 240 with "240分钟".
     * Both arrays must keep the same length and order.
     */
    public static final int[] TRADE_ONLINE_TIME_ARRAY = new int[]{10, 15, 30, 60, 120, 240};
    public static final String[] TRADE_ONLINE_TIME_STRING_ARRAY = new String[]{
            "10分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
    private PbOnTradeFragmentListener tradeListener;
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // preHandleMessage can veto a message; nothing below runs, and no bundle field is
            // used, when it returns false.
            if (!preHandleMessage(msg)) {
                return;
            }
            JSONObject jsonDataTemp;
            // jData may be absent, so each branch that reads it checks for null first.
            jsonDataTemp = (JSONObject) bundle.get("jData");
            int moduleId = bundle.getInt("moduleId");
            int functionNo = bundle.getInt("functionNO");
            int reservId = bundle.getInt("reservId");
            int status = bundle.getInt("status");

            switch (msg.what) {
                case 1000:
                    int authReply = bundle.getInt("authReply", 0);
                    // 如果有请求返回信息
                    if (authReply != 0) {
                        onLoginModeSelected(authReply);
                    } else {
                        if (moduleId == 90000) {
                            PbStartupDataQuery.getInstance().checkHQDataReturn(PbTradeLoginFragment.this);
                        } else if (moduleId == 90002) {
                            // Functions 3, 6011 and 6095 share one result check: a negative value
                            // under key "1" is a failure, and zero or above is success.
                            if (functionNo == 3 || functionNo == 6011 || functionNo == 6095) {
                                if (jsonDataTemp == null) {
                                    return;
                                }
                                int code = PbSTD.StringToInt(jsonDataTemp.getAsString("1"));
                                if (code < 0) {
                                    // Every failure first ends the pending login for this
                                    // reservId, and only then shows a message.
                                    cancelLoginForAccount(reservId);
                                    // The fingerprint hint is shown only when fingerprint login is
                                    // on, the code is -101 and the reply is 6011. Every other
                                    // failure shows the server text under key "2", or "服务器异常" when
                                    // that text is missing or empty.
                                    if (fingerPrintEnabled && code == -101 && functionNo == 6011) {
                                        showAlert("指纹绑定过期，请使用密码登录");
                                    } else {
                                        if (functionNo == 6095) {
                                            // The edit dialog was built with dismissListener, so
                                            // dismissing it here also cancels the login unless
                                            // isSecondaryAuthPending is set.
                                            dismissEditDialog();
                                        }
                                        String strErrorInfo = (String) jsonDataTemp.get("2");
                                        if (strErrorInfo == null || strErrorInfo.isEmpty()) {
                                            strErrorInfo = "服务器异常";
                                        }
                                        showAlert(strErrorInfo);
                                    }
                                } else {
                                    if (functionNo == 6011) {
                                        PbStampUtil.getInstance().stampTime(" Data return: func login code:" + functionNo);
                                        // Only loginType "9" looks at the verify type. Types 1 and
                                        // 2 open the code dialog, 3 requests MBWT, and anything
                                        // else, including -1 from parseVerifyType, goes straight
                                        // to onLoginResponse.
                                        if ("9".equals(loginType)) {
                                            int verifyType = parseVerifyType(jsonDataTemp, reservId);
                                            if (1 == verifyType || 2 == verifyType) {
                                                // The login timer stops while the user types the
                                                // code. isSecondaryAuthPending is false so that
                                                // closing the dialog cancels the login.
                                                stopLoginTimer();
                                                isSecondaryAuthPending = false;
                                                // The dialog message comes from parseVerifyMessage
                                                // and may be null.
                                                editDialog = new PbEditDialog(mActivity, loggingInAccountId, mPagerId, mPagerId, parseVerifyMessage(loggingInAccountId, jsonDataTemp)).setSmsVerifyType(verifyType).builder().setCanceledOnTouchOutside(false);
                                                editDialog.setOnDismissListener(dismissListener);
                                                editDialog.show();
                                            } else if (3 == verifyType) {
                                                stopLoginTimer();
                                                PbJYDataManager.getInstance().Request_MBWT(loggingInAccountId, mPagerId, mPagerId);
                                            } else {
                                                onLoginResponse(jsonDataTemp, reservId);
                                            }
                                        } else {
                                            onLoginResponse(jsonDataTemp, reservId);
                                        }
                                    } else if (functionNo == 6095) {
                                        // This flag must be set before dismissEditDialog.
                                        // Otherwise dismissListener would cancel the login that
                                        // this successful reply is about to continue.
                                        isSecondaryAuthPending = true;
                                        dismissEditDialog();
                                        stopLoginTimer();
                                        // Stopping and then starting gives the rest of the login a
                                        // fresh timeout.
                                        startLoginTimer();
                                        onLoginResponse(jsonDataTemp, reservId);
                                    }
                                }
                            } else if (functionNo == 6018) {
                                PbStampUtil.getInstance().stampTime(" Data return: HYLB:" + functionNo);
                                onTradeListReceived(reservId);
                            } else if (functionNo == 6014) {  //持仓查询
                                PbStampUtil.getInstance().stampTime(" Data return: HODLSTOCK:" + functionNo);
                                onPositionReceived(reservId);
                            } else if (functionNo == 6040) {
                                PbStampUtil.getInstance().stampTime(" Data return:GDZH code:" + functionNo);
                                onAccountInfoReceived(reservId);
                            } else if (functionNo == 6094) {
                                // 6094 only confirms that the code was sent, and jData is not
                                // read.
                                Toast.makeText(getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
                            } else if (functionNo == 6410) {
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
                                    // Question lists for any account other than the one logging in
                                    // are dropped.
                                    if (loggingInAccountId != reservId) {
                                        return;
                                    }
                                    if (jsonDataTemp == null) {
                                        return;
                                    }
                                    JSONArray dataJson = (JSONArray) jsonDataTemp.get("data");
                                    // dataJson is passed on as is and may be null when "data" is
                                    // missing.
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
                                    // Once the questions pass, the timer restarts and login is
                                    // sent again with authType 0x01. It reuses the stored type,
                                    // account, password hash, branch, port and device info.
                                    startLoginTimer();
                                    PbBaiduMonitor.onEvent(mActivity, R.string.statis_id_trade, R.string.statis_label_login);
                                    requestLogin(mPagerId, mPagerId, loginType, accountType, accountNo, accountPwdHash, branchCode, serverPort, 0x01, deviceInfoJson);
                                }
                            }
                        }
                    }
                    break;
                case 1002:
                    // Pushes for 6018 and 6040 use the same handlers as the direct replies. 56005
                    // is only time-stamped.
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
                            // Any other push needs jData and a non-negative code under key "1", or
                            // it is ignored.
                            if (null == jsonDataTemp)
                                return;
                            String strErrorID = jsonDataTemp.getAsString("1");
                            int iErrorID = PbSTD.StringToInt(strErrorID);
                            if (iErrorID < 0)
                                return;
                            if (functionNo == 56004) {
                                PbStampUtil.getInstance().stampTime(" Data PUSH: JYGX:" + functionNo);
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
                        // The timeout alert appears only when cancelLoginForAccount returns true
                        // for this reservId.
                        if (cancelLoginForAccount(reservId)) {
                            showAlert("网络请求超时!");
                        }
                    }
                    break;
                case 1004:
                    //网络异常。
                    if (moduleId == 90002) {
                        // A network error acts only when status is negative.
                        if (status < 0) {
                            if (cancelLoginForAccount(reservId)) {
                                showAlert("网络异常，请重试");
                            }
                        }
                    }
                    break;
                case LOGIN_DATA_OK:
                    finishLoginFlow();
                    break;
                case 100030:
                    // arg1 is copied into a final local so the confirm button can log out that
                    // account after this message is done.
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
    private PbAlertDialog alertDialog;
    private PbRiskBookDialog riskBookDialog;

    private Button loginButton;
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
    private int loginMode = -1;
    private RadioGroup loginModeRadioGroup;
    private RelativeLayout contentLayout;
    private LinearLayout scrollContainer;

    private int accountTypeIndex = 0;
    private int loginTypeIndex = 0;
    private int popupSelectedIndex = -1;
    private RadioButton accountModeRadioButton;
    private RadioButton radioAlreadyLogin;
    private RelativeLayout layoutCommPassword;
    private int nodeIndex = 0;
    private int verifyTypeIndex = 0;
    private int inputFlags = 0;
    private int serverIndex;
    private boolean isRegistered = false;
    private boolean isFirstLaunch = false;
    private boolean hasChanged = false;
    private boolean isFromHistory = false;
    private boolean isPwdVisible = false;
    private int maxRetries = 4;
    private int retryCount = 0;
    private View rootView;

    private PbWebViewTool webViewTool;

    private PbModuleObject moduleObject;

    private RelativeLayout layoutCommInputAccount;
    private RelativeLayout layoutCommInputCheckCode;
    private RelativeLayout layoutCommInputDynamicPwd;

    private ArrayList<String> accountNames = new ArrayList<>();
    private ArrayList<String> passwordList = new ArrayList<>();
    private ArrayList<PbUser> accountList = new ArrayList<>();
    private ArrayList<PbUser> historyUserList = new ArrayList<>();

    private ListView historyListView;
    private ListView accountListView;

    private int loggingInAccountId = -1;//正在登录的资金账号

    private PbHistoryAccountPopWindow historyAccountPopWindow;
    private PbHistoryAccountPopWindowAdapter historyAccountAdapter;
    private PbUser currentUser;
    private PbUser loggedInUser;

    private PbSecurityKeyboard securityKeyboard;
    private int originalScrollY;
    private int targetScrollY;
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

    private String branchCode;
    private String branchName;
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

    static boolean sLoginFlag = false;

    private boolean fingerPrintEnabled = false; //指纹登录
    private boolean isAutoLogin;
    private boolean isFaceEnabled;
    private boolean isFingerprintSupported;
    private boolean isAgreementChecked;
    private boolean hasAlreadyLoginUsers;

    private PbEditDialog editDialog = null;
    private String errorMessage;
    private boolean isAccountTypeLocked;

    private boolean isSecondaryAuthPending = false;//是否是因为二次认证而挂起，在挂起之后不可有任何 dialog 的 dismiss 从而导致登录请求取消的事件发生。

    private PbWpQuestionDialog questionDialog = null;
    private boolean isAuthRequired2 = false;

    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            //二次认证挂起过程中，不可因为此 dialog 关闭而取消登录流程。
            if (!isSecondaryAuthPending) {
                cancelPendingLogin();
            }
        }
    };

    boolean isAuthRequired = false;

    // 历史账号弹窗选中某个账号后，填入账号输入框
    PbMoreKLinePopWindow.PopWindowCallBack historyAccountCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int i) {
            // i must be a valid index into historyUserList. The popup selection is reset to -1 and
            // the cursor is placed at the end of the account.
            if (historyUserList != null && !historyUserList.isEmpty()) {
                currentUser = historyUserList.get(i);
                popupSelectedIndex = -1;
                refreshAccountView();
                String account = currentUser.getAccount();
                accountEdit.setText(account);
                accountEdit.setSelection(account.length());
            }
        }
    };

    private String accountPwdHash;

    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    private List<PbUser> alreadyLoginUsers;
    private ListView listAlreadyLogin;
    private CheckBox cbRememberPassword;
    private TextView forgotPasswordTextView;
    private String deviceInfoJson;

    private Timer loginTimer;

    private String[] stringArray;

    private boolean commPasswordEnabled;

    private boolean isFirstResume = true;
    private final int MSG_DATA_RETURN;
    private final int MSG_FOLLOW_UP;
    private boolean isScrolled;
    private boolean isKeyboardVisible;
    private final Runnable scrollToInputRunnable;
    private final Runnable restoreScrollRunnable;
    private View.OnClickListener viewClickListener;

    private Timer countdownTimer;

    public PbTradeLoginFragment() {
        // 1000 matches the reply case in messageHandler.
        MSG_DATA_RETURN = 1000;
        MSG_FOLLOW_UP = 1001;
        isScrolled = false;
        isKeyboardVisible = false;
        // 滚动到当前输入框的位置
        scrollToInputRunnable = new Runnable() {
            @Override
            public void run() {
                scrollContainer.scrollTo(0, targetScrollY);
            }
        };
        // 恢复原来的滚动位置
        restoreScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // The target and focused field are cleared before scrolling back, so a later
                // scroll does not reuse them.
                targetScrollY = 0;
                focusedEdit = null;
                scrollContainer.scrollTo(0, originalScrollY);
            }
        };
        viewClickListener = view -> handleViewClick(view);
    }

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_TRAD_LOGIN);
    }

    /**
     * The reference is cleared only when the dialog was showing. Dismissing it fires its dismiss
     * listener, which may cancel the login.
     */
    private void dismissEditDialog() {
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
            editDialog = null;
        }
    }

    /**
     * WTUserLogin runs on a new thread, so the caller is not blocked. bankCode is stored in the
     * new PbUser, and the caller passes serverPort for it.
     */
    private void requestLogin(final int reqId, final int pagerId, final String type, final String accountType, final String username, final String password, final String branchCode, final String bankCode, final int authType, final String authInfo) {
        Thread threadLogin = new Thread(new Runnable() {
            @Override
            public void run() {
                // 4096-byte buffer into which WTUserLogin writes error JSON when it returns a
                // negative value.
                byte[] bData = new byte[4096];
                int cid = PbTradeController.getInstance().WTUserLogin(reqId, pagerId, type.getBytes(), accountType.getBytes(), username.getBytes(), password.getBytes(), authType, authInfo, bData, 4096);
                if (cid >= 0) {
                    // loggedInUser is replaced only when the call returns a non-negative id.
                    loggedInUser = new PbUser(type, accountType, username, branchCode, bankCode);
                }
                if (cid < 0) {//缺省值的错误处理。
                    // On failure the error text is key "2" of the JSON in bData. Empty text falls
                    // back to "连接失败，请检查网络!".
                    JSONObject jErrorInfo = (JSONObject) JSONValue.parse(PbH5Utils.getValidStr(bData));
                    String strErrorInfo = jErrorInfo.getAsString("2");
                    if (TextUtils.isEmpty(strErrorInfo)) {
                        strErrorInfo = "连接失败，请检查网络!";
                    }
                    final String finalStrErrorInfo = strErrorInfo;
                    // Cancelling and the alert are posted to messageHandler instead of running on
                    // this worker thread.
                    messageHandler.post(() -> {
                        cancelPendingLogin();
                        showAlert(finalStrErrorInfo);
                    });
                } else {
                    // The returned id becomes loggingInAccountId, which later replies are compared
                    // against as reservId.
                    loggingInAccountId = cid;
                }
            }
        });
        threadLogin.start();
    }

    private String loginType;
    private String loginAccount;
    /**
     * Returns the integer under key "358" of the first "data" entry. It returns -1 when cid is not
     * the account logging in, jData is null, "data" is missing or empty, or the value is missing
     * or empty.
     */
    private int parseVerifyType(JSONObject jsonDataTemp, int cid) {
        if (loggingInAccountId == cid && jsonDataTemp != null) {
            JSONArray data = ((JSONArray) jsonDataTemp.get("data"));
            if (data != null && data.isEmpty() == false) {
                JSONObject jsonObject = (JSONObject) data.get(0);
                String strTypeValue = jsonObject.getAsString("358");
                if (strTypeValue != null && strTypeValue.isEmpty() == false) {
                    int iType = PbSTD.StringToInt(strTypeValue);
                    return iType;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the text under key "281" of the first "data" entry, which may itself be null. It
     * returns null when cid is not the account logging in, jData is null, or "data" is missing or
     * empty.
     */
    private String parseVerifyMessage(int cid, JSONObject jsonDataTemp) {
        if (loggingInAccountId == cid && jsonDataTemp != null) {
            JSONArray data = ((JSONArray) jsonDataTemp.get("data"));
            if (data != null && data.isEmpty() == false) {
                JSONObject jsonObject = (JSONObject) data.get(0);
                String strErrorInfo = jsonObject.getAsString("281");
                return strErrorInfo;
            }
        }
        return null;
    }
}
