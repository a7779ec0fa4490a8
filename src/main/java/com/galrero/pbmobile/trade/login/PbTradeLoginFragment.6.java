package com.galrero.pbmobile.trade.login;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.PbUiFingerPrintController;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbSensorDataMonitor;
import com.galrero.pbmobile.utils.PbStampUtil;
import com.galrero.pbmobile.ytz.pbytzui.PbRiskBookDialog;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.penetrating.PbCTPPrefetch;
import com.galrero.uimanager.data.penetrating.PbDeviceMonitor;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
        PbStartupDataQuery.AllHQQueryReturnInterface, PbOnThemeChangedListener
{

    static final int LOGIN_FUNCTION_NO = 3;
    /**
     * Parallel to TRADE_ONLINE_TIME_STRING_ARRAY; both must keep the same length and order,
     * because a grid position indexes both.
     */
    public static final int[] TRADE_ONLINE_TIME_ARRAY = new int[]{10, 15, 30, 60, 120, 240};
    public static final String[] TRADE_ONLINE_TIME_STRING_ARRAY = new String[]{"10分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
    private RelativeLayout mTradeLoginLayout;
    private Button mBtnLogin;
    private EditText etPassword;// 登录密码
    private EditText etCheckCode; // 登录验证码
    private EditText dynamicPwdEdit;
    private ImageView bannerIcon;// 验证码图片
    private Dialog dialog; // 设置在线时间对话框
    private EditText accountEdit;
    private CheckBox autoLoginBox;
    private TextView btnAccountList;
    private TextView tvLoginType;
    private TextView currentOnlineTimeText; // 当前保持时间（文字）
    private TextView accountTypeView;
    private ImageView clearAccountButton;
    private ImageView clearAccountButton2;
    private TextView faceLabel;
    private RelativeLayout bottomLayout;
    private ImageView accountDropIcon;
    private PbModuleObject moduleObject;
    private String loginType;// 当前登录类型
    private String loginAccount;
    private String accountType;// 当前账户类型
    private String accountNo;// 当前账户
    private String branchCode;
    private String fingerprintHash;// 密码
    private String accountPwdHash;
    private String serverPort;
    private int loginState; // 保持在线时间（分钟）
    private String ppfType;
    private String accountGroup;
    private boolean fingerPrintEnabled = false;
    private PbRiskBookDialog riskBookDialog;
    private PbAlertDialog alertDialog;
    private RadioButton accountModeRadioButton;
    private RadioButton radioAlreadyLogin;
    private boolean hasChanged = false;
    private List<PbUser> alreadyLoginUsers;
    private boolean isAutoLogin;
    private boolean hasPendingLogin = false;
    private boolean isAccountInputLocked = false;
    private boolean isAccountTypeLocked = false;
    private String deviceInfoJson;
    private JSONObject loginConfig; //配置项
    private int nodeIndex = 0; // 服务器列表选中的索引值
    private JSONArray accountTypeArray;
    private int accountTypeIndex = 0; // 账户类型选中的索引值
    private int verifyTypeIndex = 0; // 验证方式选中的索引值
    private int maxRetries = 4; // 在线时间对话框选中的索引值
    private boolean commPasswordEnabled;
    private JSONArray riskJsonArray;

    String cachedGroupKey;
    String pendingAccountKey;
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dismissing the dialog cancels the pending login, except while a second verification
            // is still running.
            if (!isSecondaryAuthPending) {// 如果有二次验证，不处理
                cancelPendingLogin();
            }
        }
    };
    boolean loginInterrupted = false;

    /**
     * Closes any alert still on screen before asking for risk book confirmation, so only one
     * prompt shows at a time; confirming opens the risk book.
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
     * The dialog is shown only while the activity is alive, and the progress indicator is closed
     * first so it does not stay over the prompt.
     */
    private void showDeviceInfoErrorDialog() {
        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
            closeProgress();
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("采集穿透式信息异常，请重新登录")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onDeviceInfoErrorConfirm(v);
                        }
                    }).show();
        }
    }

    /**
     * Steps run in a fixed order: risk book confirmation, SMS verification, input checks,
     * duplicate-login check, and only then progress, timer and node selection. Every early return
     * leaves no request sent.
     */
    private void handleRiskBookClick() {
        loginInterrupted = false;
        // Without a pending login the user is first asked to confirm the risk book; the login
        // continues from the confirm path.
        if (!hasPendingLogin) {
            showRiskBookDialog2();
            return;
        }
        // If SMS verification is enabled and no phone number is bound yet, verification runs first
        // and the login must be started again afterwards.
        if (isSmsVerifyEnabled()) {// 需要短信验证但尚未绑定手机号时，先进行短信验证
            if (!hasSmsVerifyPhone()) {
                startSmsVerification();
                return;
            }
        }

        // accountTypeIndex must stay within accountTypeArray; with no array the click is ignored.
        if (accountTypeArray == null) return;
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
        // Any earlier login timer is stopped before a new one starts for this attempt.
        stopLoginTimer();
        startLoginTimer();

        // nodeIndex is the zero-based row in the server list; the service is given one more, so
        // row 0 is sent as 1.
        if (isAutoLogin) {
            ((PbTradeSpeedService) moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1, true);
        } else {
            ((PbTradeSpeedService) moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1);
        }

        final HashMap<String, String> controlField = new HashMap<>();
        if (riskJsonArray != null && !riskJsonArray.isEmpty()) {
            // Each entry of riskJsonArray is a numeric string picked by verifyTypeIndex; a
            // non-numeric entry throws here. Flag 1 is checked locally against the image code in
            // validateLoginInput and is not sent, while any other flag is sent with the typed
            // code.
            int productAuthFlag = Integer.parseInt((String) riskJsonArray.get(verifyTypeIndex));
            if (productAuthFlag != 1) {
                controlField.put("68", String.valueOf(productAuthFlag));
                String productAuthCode = etCheckCode.getText().toString();
                controlField.put("69", productAuthCode);
            }
        }
        // The dynamic password fields are added only when commPasswordEnabled is set, matching the
        // check in validateLoginInput.
        if (commPasswordEnabled) {
            String authCode = dynamicPwdEdit.getText().toString();
            controlField.put("349", "10");
            controlField.put("350", authCode);

        }

        ppfType = loginConfig.getAsString("PPFType");

        // The login is finished asynchronously in mergeDeviceInfo once device info arrives, so
        // nothing after this call may assume the request was already sent.
        requestDeviceInfo(ppfType, PbGlobalData.getInstance().getContext().getString(R.string.CTS_ENVIR_DEFINE), controlField);

    }

    private void requestDeviceInfo(String type, String envir, HashMap<String, String> controlField) {

        PbInfoCollectionInterface infoCollectionInterface = PbDeviceMonitor.getInstance();

        // With no device monitor the method returns silently and no login request is sent for this
        // attempt.
        if (infoCollectionInterface == null) {
            return;
        }

        infoCollectionInterface.asyncGetDeviceInfo(messageHandler,
                deviceInfo -> mergeDeviceInfo(controlField, deviceInfo), type, envir);

    }

    /**
     * Only non-empty device values are copied, and they overwrite any entry already set above with
     * the same key. An empty deviceInfo still posts the login.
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

    private void postLoginRequest(HashMap<String, String> controlField) {

        // A phone number saved during SMS verification takes priority over the global one.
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
        String passwordHash = this.fingerprintHash;

        // Token lookup order is the private fingerprint token for the account key, then the one
        // for the compatible key, then the typed password hash if neither exists.
        if (fingerPrintEnabled) {
            PbUser user = new PbUser(loginType, accountType, accountNo);
            user.mAccountGroup = accountGroup;
            String privateFingerPrintHash = PbUiFingerPrintController.getInstance().getPasswordTokenFromLocal(user.getAccountKey());
            if (TextUtils.isEmpty(privateFingerPrintHash)) {// 先取私有指纹，再取公共指纹
                privateFingerPrintHash = PbUiFingerPrintController.getInstance().getPasswordTokenFromLocal(user.getAccountKeyCompat());
                passwordHash = TextUtils.isEmpty(privateFingerPrintHash) ? fingerprintHash : privateFingerPrintHash;
            } else {
                passwordHash = privateFingerPrintHash;
            }

        }

        accountPwdHash = passwordHash;
        deviceInfoJson = deviceCode;
        PbBaiduMonitor.onEvent(mActivity, R.string.statis_id_trade, R.string.statis_label_login);
        PbSensorDataMonitor.trackAppEvent(mActivity.getString(R.string.statis_label_trade_login));

        requestLogin(mPagerId, mPagerId, loginType, accountType, accountNo, passwordHash, branchCode, serverPort, 1, deviceCode);

        // The stamp key joins account, login type, branch and port with underscores, e.g. "1001",
        // "T", "B1", "9000" give "1001_T_B1_9000".
        PbStampUtil.getInstance().resetFirstStamp(getActivity(), accountNo + "_" + loginType
                + "_" + branchCode + "_" + serverPort);
        PbStampUtil.getInstance().stampTime("send login request");

        PbCTPPrefetch.getInstance().stop();

    }

    /**
     * Returns to the account input panel and clears the change flag.
     */
    private void resetLoginState() {

        switchLoginPanel(false);
        hasChanged = false;
    }

    /*
     * 判断当前账号是否已登录（登录信息不完整时也视为已登录）
     */
    private boolean isAccountAlreadyLoggedIn() {
        // Incomplete login info counts as already logged in, so handleRiskBookClick then shows
        // "账号已登录!" and sends nothing.
        if ((loginType == null) || (accountType == null) || (accountNo == null)) {
            return true;
        }
        loadAlreadyLoginUsers();
        if ((alreadyLoginUsers != null) && !alreadyLoginUsers.isEmpty()) {
            HashMap<Integer, PbTradeData> tradeDataMap = PbJYDataManager.getInstance().mTradeDataMap;
            for (PbUser alreadyUser : alreadyLoginUsers) {
                PbTradeData alreadyTradeData = tradeDataMap.get(alreadyUser.getCid());
                boolean isTradeLogin = alreadyTradeData.mTradeLoginFlag;

                // A stored user only blocks the login when login type, account type and account
                // number all match and its trade data is flagged as logged in.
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

        // Codes "0" and "5" open the same page. Any other code opens nothing, but the refresh flag
        // below is still cleared.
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

        // Relies on alreadyLoginUsers having been filled by loadAlreadyLoginUsers beforehand.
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
        // The same list instance is kept and refilled on every call, so its contents always mirror
        // the latest logged-in users.
        if (alreadyLoginUsers == null) {
            alreadyLoginUsers = new ArrayList<PbUser>();
        }
        alreadyLoginUsers.clear();
        ArrayList<PbUser> loggedUsers = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        alreadyLoginUsers.addAll(loggedUsers);

        return alreadyLoginUsers;
    }


    private boolean validateLoginInput() {
        // Checks run in order and stop at the first failure, which shows its own alert.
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

        // Fingerprint login skips the password, check code and dynamic password checks; the token
        // is looked up later in postLoginRequest.
        if (!fingerPrintEnabled) {
            if ((fingerprintHash == null) || (fingerprintHash.length() == 0)) {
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
                if (productAuthFlag == 1) {
                    // The image code is compared ignoring case.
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
                                        // A wrong image code clears the input and draws a new
                                        // code, so the old one cannot be retried.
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

        // Any showing dialog is closed and its reference cleared first, so a fresh Dialog is built
        // for the new content.
        dismissOnlineTimeDialog();

        // 自定义dialog
        if (dialog == null) {
            dialog = new Dialog(mActivity, R.style.AlertDialogStyle);
        }
        dialog.setContentView(updateContent);

        final GridView gridView = (GridView) updateContent.findViewById(R.id.gv_online_time_list);
        List<String> items = new ArrayList<String>();
        // 获取初始选中的保持连接时间索引
        currentOnlineTimeText.setText(loginState + "分钟");
        // maxRetries holds the selected row index here. It is set only when loginState matches an
        // entry, e.g. 30 gives 2; otherwise the previous index stays, 4 at first.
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
                itemsAdapter.setSelectedPosition(position);
                itemsAdapter.notifyDataSetChanged();
                maxRetries = position;

                // The chosen minutes are saved at once under "Timeout", so closing the dialog
                // needs no further save.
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
     * The timeout text is refreshed only when a showing dialog was closed.
     */
    private void dismissOnlineTimeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
            updateTimeoutText();
        }
    }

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
            // In the black theme both tabs keep the same color; in the light theme pb_color1 marks
            // the selected tab.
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
}
