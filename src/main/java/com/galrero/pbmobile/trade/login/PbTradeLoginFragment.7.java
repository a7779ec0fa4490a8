package com.galrero.pbmobile.trade.login;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbDataTools;
import java.util.ArrayList;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class PbTradeLoginFragment extends PbBaseFragment implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener,
        PbStartupDataQuery.AllHQQueryReturnInterface,
        PbOnThemeChangedListener{

    private View rootView;
    static boolean sLoginFlag = false;
    private int loginState2;

    private LinearLayout layoutLoginForm;

    private RelativeLayout layoutLoginTypeAnchor;
    private TextView tvLoginType;

    private RelativeLayout layoutAccountAnchor;
    private RelativeLayout accountSwitchLayout;
    private View accountLayoutView;
    private TextView accountLabel;
    private TextView accountTypeView;
    private ImageView accountClearIcon;
    private ImageView ivApplySecond;
    private PopupWindow accountTypePopup;
    private ImageView ivAccountTypeArrow;
    private EditText accountEdit;

    private RelativeLayout layoutCommPassword;
    private RelativeLayout bottomLayout;
    private TextView bottomLabel;
    private ImageView bottomIcon;
    private EditText etPassword;
    private ImageView clearIcon;

    private LinearLayout fingerprintLayout;
    private PopupWindow popupAccountList;
    private ListView accountListView;
    private ListView verifyTypeListView;
    private EditText etCheckCode;
    private ListView historyListView;
    private ImageView bannerIcon;
    private TextView btnAccountList;
    private TextView registerTextView;
    private TextView forgotPasswordTextView;
    private CheckBox cbRememberPassword;
    private Dialog dialog;
    private PbAlertDialog alertDialog;
    private String errorMessage;
    private JSONArray accountTypeArray;
    private JSONArray accountJsonArray;
    private JSONArray questionJsonArray;
    private JSONArray riskJsonArray;
    private JSONArray loginTypeList;
    private boolean futuresDataChecked;
    private String jygtCode, branchCode;
    private String serverPort, faceHash, accountGroup;    
    private JSONObject loginConfig;
    private JSONObject loginResultJson;
    private Map<String,Integer> accountIndexMap;
    private boolean commPasswordEnabled;
    private PbUser currentUser;
    private String loginAccount;
    private boolean isAccountTypeLocked = false; // 账号类型是否锁定 默认解锁
    String cachedGroupKey,branchCode2,accountType2,clientKey;

    private PbOnTradeFragmentListener tradeListener;

    private int loginMode = -1;
    private int loginTypeIndex = 0;
    private String loginType;
    private int nodeIndex = 0;
    private JSONObject dataJson;
    private int popupSelectedIndex = -1;
    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;

    private ArrayList<String> accountNames = new ArrayList<>();
    private ArrayList<String> passwordList = new ArrayList<>();
    private ArrayList<PbUser> accountList = new ArrayList<>();
    private ArrayList<PbUser> accountListBackup = new ArrayList<>();

    boolean isAuthRequired = false;

    private void initVerifyPopup() {
        View vPopWindowLayout = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_trade_login_popwindow, null);

        WindowManager wm = mActivity.getWindowManager();
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        // The popup is half the screen width.
        int width = p.x;
        int widthRate = 2;
        width = width / widthRate;

        accountTypePopup = new PopupWindow(vPopWindowLayout, width,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        accountTypePopup.setBackgroundDrawable(new ColorDrawable(PbThemeManager
                .getInstance().getColorById("c_4_3")));
        accountTypePopup.setFocusable(true);

        verifyTypeListView = (ListView) vPopWindowLayout.findViewById(R.id.lv_trade_login_popwindow);
        // Items are copied when the popup is built, so later changes to passwordList do not reach
        // it until it is built again.
        ArrayList<String> items = new ArrayList<String>();
        for (String str:passwordList) {
            items.add(str);
        }

        YanZhengAdapter adapter = new YanZhengAdapter(mActivity, items);

        verifyTypeListView.setAdapter(adapter);
    }

    private void initAccountTypePopup() {
        View aLoginPopWindow = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_trade_login_popwindow, null);

        WindowManager wm = mActivity.getWindowManager();
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        int width = p.x;
        int widthRate = 2;

        width = width / widthRate;

        popupAccountList = new PopupWindow(aLoginPopWindow, width,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        popupAccountList.setBackgroundDrawable(new ColorDrawable(PbThemeManager
                .getInstance().getColorById("c_4_3")));
        popupAccountList.setFocusable(true);

        accountListView = (ListView) aLoginPopWindow.findViewById(R.id.lv_trade_login_popwindow);
        // Copied when the popup is built; later changes to accountNames need a rebuild.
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

        if(data == null){
            return;
        }
        Bundle bundle = data.getExtras();

        // Request and result codes come in pairs: 10/50 for a chosen login type, 11/51 for a
        // chosen server node, 12/52 for the simulated-account web page, and 13/53 to forward a
        // finished login.
        if (requestCode == 10 && resultCode == 50) {

            loginTypeIndex = bundle.getInt("LoginTypeIndex");
            loginType = (String) loginTypeList.get(loginTypeIndex);

            // The stored target login type is replaced only when it parses to a non-negative
            // number.
            if(PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType())>= 0){
                PbJYDataManager.getInstance().setGotoLoginType(loginType);
            }
            // accountIndexMap holds the types whose accounts are already loaded, so each type is
            // queried once.
            if(!accountIndexMap.containsKey(loginType)){
                loadAccountsForType(loginType,0);//没有查询的账户，要查询
            }
            nodeIndex = findLoginTypeIndex(loginType);
            // A new type drops the old server pick, so the node is worked out again from the
            // current user.
            popupSelectedIndex = -1;
            resetInputFields();
            refreshLoginView();
            showFuturesDataWarning();
        }
        else if (requestCode == 11 && resultCode == 51) {
            popupSelectedIndex = bundle.getInt("LoginServerIndex");
            refreshNodeDetails();
        }
        else if (requestCode == 12 && resultCode == 52) {
            String needUpd = bundle.getString("PbKey_H5_Moni_Trade");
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

    private void refreshLoginView() {

        // Empty, "-1", "-2" and "-3" are not real types, so fall back to the entry at
        // loginTypeIndex.
        if(TextUtils.isEmpty(loginType)
                || "-2".equalsIgnoreCase(loginType)
                || "-1".equalsIgnoreCase(loginType)
                || "-3".equalsIgnoreCase(loginType)){
            loginType = (String) loginTypeList.get(loginTypeIndex);//选择交易类型
        }
        // Keeps loginTypeIndex pointing at loginType. If the type is not in the list, the old
        // index stays.
        for(int i = 0; i < loginTypeList.size(); i++){
            String sLoginType = (String) loginTypeList.get(i);
            if(sLoginType.equalsIgnoreCase(loginType)){
                loginTypeIndex = i;
                break;
            }
        }
        // Type "0" becomes "0" if listed, otherwise "5" if listed; if neither is listed it stays
        // "0" and the next check returns early.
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

        // An unlisted type only updates the switch controls and returns before any node data is
        // loaded.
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

        // A non-empty list keeps the user already chosen and only picks the first account when
        // none is set. The backup is refilled from the list each time.
        if(accountList == null || accountList.isEmpty()){
            currentUser = null;
        }
        else{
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

    private boolean isFutureQueryEnabled(){
        // Futures query applies only to type "8" with the config center flag isOnFutureQuery equal
        // to 1.
        return "8".equalsIgnoreCase(loginType)
                && 1 == PbSTD.StringToInt(PbGlobalData.getInstance().readFromConfigCenter("appSetting", "isOnFutureQuery"));
    }

    private void updateLoginTypeName(String loginType){
        // Cleared first so an unlisted type shows a blank name.
        loginAccount = "";
        if(loginTypeList.contains(loginType)){
            loginAccount = PbDataTools.getLoginTypeTradeName(loginType);
        }
        tvLoginType.setText(loginAccount);
    }

    private void refreshNodeView() {
        // Node data sits under "LoginType_" plus the type, e.g. type "8" reads "LoginType_8". That
        // entry must exist and carry NodeCount.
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

    private void refreshNodeDetails() {
        if (dataJson == null){
            return;
        }
        if (currentUser != null) {
            // findNodeIndex returns a 1-based node number, so subtract 1 to keep nodeIndex
            // 0-based. With no current user, nodeIndex keeps its earlier value.
            nodeIndex = findNodeIndex(currentUser) - 1;
        }

        // A server picked from the node list overrides the user's node and reloads that node's
        // accounts. Setting popupSelectedIndex back to -1 hands the choice back to the current
        // user.
        if ((popupSelectedIndex >= 0) && (nodeIndex != popupSelectedIndex)){
            nodeIndex = popupSelectedIndex;
            loadAccountsForType(loginType, popupSelectedIndex);
        }

        // Node keys are 1-based, e.g. nodeIndex 0 reads "Node1" and nodeIndex 2 reads "Node3".
        int nodeNum = nodeIndex + 1;
        loginConfig = (JSONObject) dataJson.get("Node" + nodeNum);//选择交易服务器
        if (loginConfig != null) {
            //读取节点信息到本地变量,登录时使用
            branchCode = loginConfig.getAsString("NodeName");
            accountTypeView.setText(branchCode);
            serverPort = loginConfig.getAsString("NodeId");
            jygtCode = loginConfig.getAsString("PPFType");
            // A missing PPFType becomes "" so later string use does not see null.
            if (null == jygtCode){
                jygtCode = "";
            }
            accountGroup = loginConfig.getAsString("AccountGroup");
            // A missing or empty AccountGroup defaults to "0".
            if(TextUtils.isEmpty(accountGroup)) {
                accountGroup = "0";
            }
            refreshAccountTypeView();
            refreshVerifyView();
            refreshSimAccountView();
        }
        // The icon is shown only when biometric login is on and a fingerprint sensor is available.
        if (isBiometricLoginEnabled() && isFingerprintAvailable()) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the 1-based number of the node whose NodeId and login type match the user. It
     * returns 1 when there is no dataJson, fewer than two nodes, or no match. While scanning it
     * overwrites the loginConfig and serverPort fields, so callers must reload loginConfig
     * afterwards, as refreshNodeDetails does.
     */
    private int findNodeIndex(PbUser user) {
        if(dataJson == null){
            return 1;
        }
        int nodeNum = dataJson.getAsNumber("NodeCount").intValue();
        int nodeIndex = 1;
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

    private void refreshAccountTypeView() {
        int accTypeCount = PbSTD.StringToInt(loginConfig.getAsString("AccTypeCount"));//加载什么账户类型
        // A count of 0 or less returns early and leaves the previous account type label and list
        // unchanged.
        if(accTypeCount <= 0){
            return;
        }
        faceHash = loginConfig.getAsString("XWLB");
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
        // The index found in AccType is used on AccTypeName, so the two arrays must be parallel.
        // It falls back to 0 when there is no user or no match.
        if ((accountJsonArray != null) && (accountJsonArray.size() > 0)) {
            accountLabel.setText((String) accountJsonArray.get(accountTypeIndex));
        }

        Drawable drawable = getResources().getDrawable(R.drawable.pb_trade_login_more);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());

        if (accTypeCount > 1) {
            accountLabel.setCompoundDrawables(null, null, drawable, null);
            accountLabel.setOnClickListener(this);//可以点击，选择账户类型
        } else {
            accountLabel.setCompoundDrawables(null, null, null, null);
            accountLabel.setClickable(false);//不可以点击，账户类型只有一个
        }

        accountNames.clear();
        // Assumes AccTypeName holds at least AccTypeCount entries.
        for (int j = 0; j < accTypeCount; j++) {
            accountNames.add((String) accountJsonArray.get(j));
        }
    }

    private void refreshSimAccountView(){
        //模拟账户处理
        String simTradeV = loginConfig.getAsString("MNJY");
        cachedGroupKey = loginConfig.getAsString("MNInitialPWD");
        branchCode2 = loginConfig.getAsString("MNInitialFunds");
        accountType2 = loginConfig.getAsString("MNOpenUrl");
        clientKey = loginConfig.getAsString("MNOpenH5Url");
        // MNJY 1 or 2 switches the form to simulated-account mode; only 1 shows the sign-up link.
        int simTrade = PbSTD.StringToInt(simTradeV);

        if (simTrade == 1 || simTrade == 2) {
            // When the view fields are not yet set, these views are looked up in rootView.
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

            // %S upper-cases the initial password in the hint, and a missing value prints as
            // "NULL".
            etPassword.setHint(String.format("初始密码 %S", cachedGroupKey));

            TextView tvSignUp = (TextView)rootView.findViewById(R.id.tv_sign_up);

            if (simTrade == 1){
                tvSignUp.setVisibility(View.VISIBLE);
                tvSignUp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tvSignUp.getPaint().setAntiAlias(true);
                tvSignUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sign-up action depends on the type: "8" opens the account through
                        // the web request and "6" opens the apply page. Other types do nothing.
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

    private void openSimApplyPage() {
        String targetUrl = clientKey;
        // With no MNOpenH5Url, the relative default path is used, and getValidUrl turns it into
        // the final address. The result comes back through request code 12.
        if (TextUtils.isEmpty(clientKey)){
            targetUrl =  "web0/modules/option/app/index.html#/apply/baseinfo";//默认
        }
        String myUrl = PbConfManager.getInstance().getValidUrl(targetUrl);
        Intent titleIntent = new Intent(mActivity, PbWebViewNoNativeTitleActivity.class);
        titleIntent.putExtra("pageId", 900005);
        titleIntent.putExtra("url", myUrl);
        startActivityForResult(titleIntent, 12);
    }

    private void requestOpenSimAccount() {
        // Needs the open URL (MNOpenUrl), the initial password and the initial funds. If any one
        // is empty, it returns quietly without a message.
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
            // This timer matches the 30 s client timeout. Both callbacks cancel it, so only one
            // failure alert appears. If post throws after this point, the timer still fires.
            messageHandler.postDelayed(runnable, 30 * 1000);

            showProgress("开通中，请稍候......");

            client.post(PbGlobalData.getInstance().getContext(), accountType2, headers, entity,
                    "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {

                        @Override
                        public void onSuccess(int statusCode, byte[] myData) {
                            super.onSuccess(statusCode, myData);
                            // The timer is cancelled before the empty-body and parse checks, so an
                            // empty or unparsable reply closes the progress with no alert.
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
                            // errorID 0 means the account was opened; otherwise the server's
                            // errorMsg is shown, or a generic failure text if it is empty.
                            if(errorID == 0) {
                                // View updates are posted to messageHandler rather than made in
                                // the callback.
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String mobileNum = PbGlobalData.getInstance().getPhoneNum();
                                        String psSt = cachedGroupKey;
                                        // Funds are shown in units of 万 by integer division, e.g.
                                        // 1000000 gives 100 and 15000 gives 1.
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
                                            // The cursor goes one place before the end of the
                                            // phone number, e.g. length 11 puts it at 10.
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
            // The exception path only closes the progress; no alert is shown here.
            closeProgress();
        }
    }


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

    private void refreshVerifyView() {
        int verifyTypeCount = (int) PbSTD.StringToValue(loginConfig.getAsString("VerifyTypeCount"));//安全验证
        questionJsonArray = (JSONArray) loginConfig.get("VerifyTypeName");
        riskJsonArray = (JSONArray) loginConfig.get("VerifyType");
        // Verification is hidden when the count is 0 or less, or when either array is missing. The
        // checks after this are then skipped.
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

        // The first verification type is always chosen again on each refresh. VerifyTypeName and
        // VerifyType are read as parallel arrays.
        verifyTypeIndex = 0;
        for (int i = 0; i < verifyTypeCount; i++) {
            passwordList.add((String) questionJsonArray.get(i));
        }

        btnAccountList.setText(passwordList.get(verifyTypeIndex));
        etCheckCode.setVisibility(View.VISIBLE);
        // The type code must be a numeric string; parseInt throws otherwise.
        final int type = Integer.parseInt((String) riskJsonArray.get(verifyTypeIndex));
        // Type 1 shows a locally drawn check-code image with numeric input, and type 2 takes a
        // masked dynamic password. Other types keep the hint and input type left from before.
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

        // Only a value of 1 shows the communication password field and sets up its input; any
        // other value hides it.
        int commPwd = (int) PbSTD.StringToValue(loginConfig.getAsString("CommunicationPassword"));//通讯密码处理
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
}
