package com.galrero.pbmobile.trade.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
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

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.fingerprint.PbFingerPrintManager;
import com.galrero.pbmobile.trade.PbTradeLeiXingActivity;
import com.galrero.pbmobile.trade.PbTradeServerChooseActivity;
import com.galrero.pbmobile.trade.PbUiFingerPrintController;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbSensorDataMonitor;
import com.galrero.pbmobile.ytz.pbytzui.PbRiskBookDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

// Login fragment: list of accounts already logged in, choice of account and login type,
// risk-book agreement and fingerprint login.
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener,
        PbStartupDataQuery.AllHQQueryReturnInterface,
        PbOnThemeChangedListener {
    /**
     * Online timeout choices in minutes, shown with a "分钟" suffix. Index 3 (60) is the default
     * when nothing is saved.
     */
    public static final int[] TRADE_ONLINE_TIME_ARRAY = { 10, 15, 30, 60, 120, 240 };

    private static final String PREF_SECTION            = "tradeLoginConfig";
    private static final String PREF_KEY_REMEMBER       = "IsSaveAccount";
    private static final String PREF_KEY_RISK_READ      = "IsRiskBookRead";
    private static final String PREF_KEY_RISK_VER       = "RiskBookVersion";
    private static final String PREF_KEY_TIMEOUT        = "Timeout";

    /**
     * Static, so it is shared by all instances of this fragment; while set, automatic fingerprint
     * prompting is skipped.
     */
    static boolean sLoginFlag = false;
    private int loginMode               = -1;
    private int loginTypeIndex          = 0;
    private int nodeIndex               = 0;
    private int loginState;
    private int accountTypeIndex        = 0;

    private String branchCode;
    private String bankCode;
    private String loginType;
    private String accountType;
    private String accountNo;
    private String password;
    private String serverPort;
    private String ppfType;
    private String accountGroup;
    String accountType2;

    private boolean isRegistered        = false;
    private boolean hasChanged          = false;
    private boolean fingerPrintEnabled  = false;
    private boolean hasPendingLogin     = false;
    private boolean isAccountInputLocked = false;
    boolean stateFlag = false;

    private View rootView;
    private LinearLayout layoutLoginForm;
    private RelativeLayout accountSwitchLayout;
    private TextView tvLoginType;
    private ImageView ivAccountTypeArrow;
    private RelativeLayout bottomLayout;
    private TextView bottomLabel;
    private ImageView bottomIcon;
    private EditText accountEdit;
    private ImageView clearAccountButton;
    private ImageView accountDropIcon;
    private EditText etPassword;
    private ImageView clearPasswordButton;
    private EditText etCheckCode;
    private ImageView clearAccountButton2;
    private ImageView ivApplySecond;
    private EditText dynamicPwdEdit;
    private ImageView hintIcon;
    private CheckBox autoLoginBox;
    private TextView forgetPwdText;
    private Button loginButton;
    private ImageView headerImage;
    private ImageView bannerIcon;
    private TextView accountLabel;
    private TextView tipText;
    private ImageView clearIcon;
    private View accountLayoutView;
    private RelativeLayout accountInputLayout;
    private LinearLayout fingerprintLayout;
    private TextView accountTypeView;
    private TextView btnAccountList;
    private CheckBox checkBoxAgree;
    private CheckBox cbRememberPassword;
    private TextView forgotPasswordTextView;
    private TextView registerTextView;
    private RelativeLayout layoutLoginTypeAnchor;
    private RelativeLayout layoutAccountAnchor;
    private PbAlertDialog alertDialog;
    private RadioButton radioAlreadyLogin;
    private ListView listAlreadyLogin;

    private JSONObject dataJson;
    private JSONArray loginTypeList;
    private JSONArray accountTypeArray;
    private ArrayList<PbUser> accountList = new ArrayList<>();
    private ArrayList<PbUser> accountListBackup = new ArrayList<>();

    private PbUser currentUser;
    private PbOnTradeFragmentListener tradeListener;
    private PbWebViewTool webViewTool;
    private List<PbUser> alreadyLoginUsers;
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    private PbRiskBookDialog riskBookDialog;
    private PopupWindow popupAccountList;
    private PopupWindow accountTypePopup;
    private Dialog dialog;
    private String pendingAccountName;

    /**
     * -1 means no account is being logged in.
     */
    private int loggingInAccountId      = -1;

    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!isSecondaryAuthPending) {
                cancelPendingLogin();
            }
        }
    };

    private void autoLogin() {
        // "-1" means reuse accounts that are already logged in: none shows the login form, exactly
        // one is switched to directly, and several check radioAlreadyLogin so the user picks from
        // the list.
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
                // The current cid is reset before jyChangeAccount and before getCurrentTradeData
                // is read; the listener is only told of success when trade data exists.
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
                radioAlreadyLogin.setChecked(true);
            }
        } else if ("-2".equalsIgnoreCase(loginType)) {
            showLoginForm();
        } else {
            ArrayList<PbUser> list = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(loginType);
            // Login type "0" also offers already-logged-in accounts of type "5", appended after
            // the type "0" ones.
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
            // Mode 1001 always asks for a fresh login, even when a matching account is already
            // logged in.
            if (loginMode == 1001) {
                showLoginForm();
                return;
            }
            // The last account in the list is reused. loginType is left as requested, so for "0"
            // the listener may get the user's own type "5".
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

    private void showLoginForm() {
        switchLoginPanel(false);
        hasChanged = false;
        loadLoginData();
    }

    /**
     * The login form and the already-logged-in panel are mutually exclusive; exactly one is
     * visible.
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
        // hasChanged is true while the already-logged-in list is shown and false while the form is
        // shown.
        hasChanged = true;
        listAlreadyLogin = rootView.findViewById(R.id.lv_already_login_accounts);
        loadAlreadyLoginUsers();
        if (alreadyLoginUsers != null && !alreadyLoginUsers.isEmpty()) {
            alreadyLoginAdapter = new PbAlreadyLoginAccountAdapter(alreadyLoginUsers, mActivity, messageHandler);
            int i = getCurrentUserIndex();
            // The list opens with the current account highlighted.
            alreadyLoginAdapter.setSelection(i);
            listAlreadyLogin.setAdapter(alreadyLoginAdapter);
            listAlreadyLogin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    alreadyLoginAdapter.setSelection(position);
                    alreadyLoginAdapter.notifyDataSetChanged();
                    PbUser user = alreadyLoginAdapter.getItem(position);
                    String a = user.getAccount();
                    String t = user.getAccountType();
                    String l = user.getLoginType();
                    // Picking a row switches the active account and reports success without asking
                    // for a password. Unlike autoLogin, this path does not set mTradeLoginFlag.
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

    private void loadAccountsByLoginType(String loginType) {
        if (accountList != null) {
            // The list and the account field are cleared first, so a type with no saved accounts
            // leaves the field empty.
            accountList.clear();
        }
        accountNo = "";
        accountEdit.setText("");
        // Defaults to true when nothing has been saved; saveOrRemoveAccount updates this value on
        // each save or removal.
        isRegistered = PbPreferenceEngine.getInstance().getBoolean(PREF_SECTION, PREF_KEY_REMEMBER, true);
        autoLoginBox.setChecked(isRegistered);
        // 显示账户历史信息
        ArrayList<PbUser> list = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        if (list != null && !list.isEmpty()) {
            // accountList takes the returned list itself, while accountListBackup holds a separate
            // copy of its entries.
            accountList = list;
            if (accountListBackup != null) {
                accountListBackup.clear();
                if (accountList != null && accountList.size() > 0) {
                    accountListBackup.addAll(accountList);
                }
            }
            // The first saved account becomes the current user and fills the account field, with
            // the cursor placed at the end.
            currentUser = accountList.get(0);
            refreshNodeDetails();
            String account = currentUser.getAccount();
            accountEdit.setText(account);
            accountEdit.setSelection(account.length());
        }
    }

    private void loadTimeoutConfig() {
        // Without a saved value this is 60, so the label reads "60分钟".
        loginState = PbPreferenceEngine.getInstance().getInt(PREF_SECTION, PREF_KEY_TIMEOUT, TRADE_ONLINE_TIME_ARRAY[3]);
        updateTimeoutText();
    }

    private void updateTimeoutText() {
        // In this mode the same view is a "追加入金" link; its click opens an account page instead of
        // the timeout dialog.
        if (PbGlobalData.getInstance().isZSCFMNJY()) {
            forgetPwdText.setText("追加入金");
        } else {
            SpannableString sp = new SpannableString(loginState + "分钟");
            sp.setSpan(new UnderlineSpan(), 0, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            forgetPwdText.setText(sp);
        }
    }

    private void updateLoginTypeSelector() {
        // A null or empty list leaves the selector unchanged. With a single type, that type is
        // forced and the chooser is disabled.
        if (loginTypeList != null && !loginTypeList.isEmpty()) {
            if (loginTypeList.size() == 1) {
                accountSwitchLayout.setClickable(false);
                // INVISIBLE rather than GONE, so the row keeps its layout width.
                ivAccountTypeArrow.setVisibility(View.INVISIBLE);
                loginType = (String) loginTypeList.get(0);
            } else {
                accountSwitchLayout.setClickable(true);
                ivAccountTypeArrow.setVisibility(View.VISIBLE);
            }
            refreshLoginView();
        }
    }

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
            boolean inputNull = tvLoginType.getText().length() <= 0;
            Intent intent = new Intent(mActivity, PbTradeLeiXingActivity.class);
            // The extras are only added when loginTypeList is non-null; the chooser then starts
            // without them.
            if (loginTypeList != null) {
                intent.putExtra("LoginTypeList", loginTypeList);
                intent.putExtra("CurrentLoginTypeIndex", loginTypeIndex);
                intent.putExtra("InputNull", inputNull);
            }
            // Cleared before launching the chooser; the result comes back with request code 10
            // here and 11 for the server chooser.
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intent, 10);
        } else if (id == bottomLayout.getId()) {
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
            // This icon clears the password field, not the account, and sets isAccountInputLocked.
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
            // Fingerprint login is only allowed after the risk book has been accepted, which is
            // what sets hasPendingLogin.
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
                accountNo = accountEdit.getText().toString().trim();
                String targetUrl;
                // An empty account still opens the query page, with an empty userId parameter.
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

    private void handleRiskBookClick() {
        String riskBookType = PbTradeConfigJson.getInstance().getTradeRiskBookType();
        // Type "1" shows the in-app dialog and "2" opens a web page; an empty or any other value
        // does nothing.
        if (!TextUtils.isEmpty(riskBookType)) {
            if (riskBookType.equals("1")) {
                showRiskBookDialog();
            } else if (riskBookType.equals("2")) {
                openRiskBookPage();
            }
        }
    }

    private void openRiskBookPage() {
        // Opening the web version of the risk book counts as accepting it; there is no separate
        // confirm step on this path.
        acceptRiskBook();
        String riskBookUrl = PbTradeConfigJson.getInstance().getTradeRiskBookUrl();
        Intent intent = new Intent();
        intent.putExtra("url", riskBookUrl);
        PbUIManager.getInstance().execUICommand(new PbUICommand(900004, mActivity, intent, false));
    }

    private void acceptRiskBook() {
        this.cbRememberPassword.setChecked(true);
        if (!hasPendingLogin) {
            hasPendingLogin = true;
        }
        // A missing configured version is treated as "1". The stored version is only raised, never
        // lowered: stored "1" with config "3" saves "3", while stored "3" with config "2" keeps
        // "3".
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

    private void declineRiskBook() {
        this.cbRememberPassword.setChecked(false);
        if (hasPendingLogin) {
            hasPendingLogin = false;
        }
        PbPreferenceEngine.getInstance().saveBoolean(PREF_SECTION, PREF_KEY_RISK_READ, false);
        // Declining resets the stored version to "1", so a later acceptance saves any configured
        // version above 1.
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

    private void loginWithFingerprint() {
        fingerPrintEnabled = true;
        accountNo = accountEdit.getText().toString();
        if (TextUtils.isEmpty(accountNo)) {
            showAlert("账户不能为空!");
            return;
        }
        // accountType is only taken from accountTypeArray when the index is in range; otherwise
        // the previous accountType is used.
        if (accountTypeArray != null && accountTypeIndex >= 0 && accountTypeIndex < accountTypeArray.size()) {
            accountType = (String) accountTypeArray.get(accountTypeIndex);
        }
        PbUser user = new PbUser(loginType, accountType, accountNo);
        user.mAccountGroup = accountGroup;
        // Binding is checked under both the current account key and the compat key, so accounts
        // bound under either key can use fingerprint login.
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

    private void checkFingerprintLogin() {
        // Skipped while sLoginFlag is set. Unlike the button path, an empty account or a missing
        // binding returns silently with no alert.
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
        // Only the current account key is checked here, and automatic fingerprint prompting also
        // requires biometric login to be enabled.
        if (isBind && isBiometricLoginEnabled()) {
            String title = String.format("“%s”的触控ID", getString(R.string.IDS_APP_NAME));
            String desc = "输入当前手机已有指纹";
            PbFingerPrintManager.getInstance().startFingerprintAuthentication(title, desc);
        }
    }

    private void requestRiskBookStatus() {
        // loggingInAccountId stays -1 until a login is under way; zero and negative ids send no
        // request.
        if (loggingInAccountId > 0) {
            PbJYDataManager.getInstance().Request_ComfirmRiskBookReadStatus(loggingInAccountId, mPagerId, mPagerId, "");
        }
    }

    private String readRiskBookText() {
        PbFileService service = new PbFileService(mActivity);
        String assetsPath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeRiskBook.txt");
        // The file text is cached in pendingAccountName and reused by showRiskBookDialog, so the
        // file is read at most once while the cache is non-empty.
        pendingAccountName = service.readFileWithPath(assetsPath);
        return pendingAccountName;
    }

    private void showRiskBookDialog() {
        // Any dialog still showing is closed first, so only one risk book dialog exists at a time.
        if (riskBookDialog != null && riskBookDialog.isShowing()) {
            riskBookDialog.dismiss();
            riskBookDialog = null;
        }
        int count = 3;
        String riskText = TextUtils.isEmpty(pendingAccountName) ? readRiskBookText() : pendingAccountName;
        // Before the first acceptance the confirm button reads "确认(3)" and counts down from 3.
        // After acceptance it is enabled at once.
        String btnText = hasPendingLogin ? "确认" : String.format("确认(%d)", count);
        riskBookDialog = new PbRiskBookDialog(mActivity)
                .builder()
                .setMsg(riskText)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(btnText,
                        view -> onRiskBookConfirm(view));
        riskBookDialog.show();
        // startCountDown only runs for a first-time reader; a reader who has already accepted gets
        // the button enabled directly.
        if (!hasPendingLogin) {
            riskBookDialog.startCountDown(count);
        } else {
            riskBookDialog.setPosBtnEnable(true);
        }
    }

    private void onRiskBookConfirm(View view) {
        acceptRiskBook();
    }

}
