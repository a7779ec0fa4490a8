package com.galrero.pbmobile.trade.login;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.trade.PbTradeController;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.PbTradePwdChangeActivity;
import com.galrero.pbmobile.trade.PbUiFingerPrintController;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbStampUtil;
import com.galrero.pbmobile.ytz.pbytzui.PbLinkAccountsDialogs;
import com.galrero.pbmobile.ytz.pbytzui.PbRiskBookDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbStartupDataQuery.AllHQQueryReturnInterface, PbOnThemeChangedListener
{
	final static int LOGIN_FUNCTION_NO = 3;

	/**
	 * Request code for the risk confirmation screen started in proceedAfterLogin.
	 */
	final static int REQUEST_RISK_CONFIRMATION = 13;
	static boolean sLoginFlag = false;

	private View rootView;
	private RelativeLayout accountSwitchLayout, contentLayout;

	private TextView tvLoginType,registerTextView;
	String accountToLogin;
	
	private boolean hasPendingLogin = false;
	private boolean isAccountTypeLocked = false;
	private int loginMode = -1;
	private int linkAccountsType = 0;
	private String linkDialogContent;

	private boolean isRegistered = false;

	// 弹窗对象
	private PbAlertDialog alertDialog;

	private PbUser currentUser;
	private int loggingInAccountId = -1;

	private String errorMessage;

	// 模块对象
	private PbModuleObject moduleObject;

	private String loginType;
	private int loginState;
	private JSONArray loginTypeList;

	private int inputFlags = 0;

	private boolean futuresDataChecked;
	private boolean isFaceEnabled;
	private boolean isRiskAccepted;
	private boolean accountInfoDone;
	private boolean fingerPrintEnabled = false;
	private String faceHash;
	private String fingerprintHash;
	private String serverPort;
	private String bankCode;
	private String jygtCode, ppfType, accountGroup;
	private String accountNo;

	private PbWebViewTool webViewTool;
	private String decryptedRegToken;
	private PbUser loggedInUser;
	private int loginState2;

	// 风险揭示

	private PbRiskBookDialog riskBookDialog;

	private PbOnTradeFragmentListener tradeListener;
	
	private ImageView ivApplySecond;

	/**
	 * Dismissing a dialog cancels the pending login unless secondary authentication is still in
	 * progress.
	 */
	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			if (!isSecondaryAuthPending) {
				cancelPendingLogin();
			}
		}
	};
	boolean isAuthRequired = false;

	/**
	 * Replies are handled only for the account being logged in (loggingInAccountId). A reply
	 * arriving after loggedInUser has been cleared at the end of this method is dropped, so a
	 * duplicate reply for the same cid does nothing.
	 */
	private void onLoginResponse(JSONObject response, int cid) {
		if (loggingInAccountId != cid) {
			return;
		}
		if (response == null || loggedInUser == null) {
			return;
		}
		PbStampUtil.getInstance().stampTime("process Login");
		JSONArray loginArray = (JSONArray) response.get("data");
		if (loginArray == null || loginArray.isEmpty()) {
			return;
		}

		JSONObject loginRecord = (JSONObject) loginArray.get(0);
		// A link-accounts type of 2 shows its own dialog and ends the login here, before any trade
		// data is registered.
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
		String tradeType = loginRecord.getAsString("7154");
		// Only the first character of this field is kept, so "12" becomes "1". A null or empty
		// value is stored as "".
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
		loggedInUser.setXwlb(faceHash);
		loggedInUser.bNodeSupportFingerPrint = isBiometricLoginEnabled()
				&& isFingerprintAvailable();

		String csrqString = loginRecord.getAsString("58");

		String baseTokenEncrypted = loginRecord.getAsString("7043");
		// The decrypted token is read from a fixed 2048-byte buffer, so the result is capped at
		// that size. The password token below follows the same pattern.
		if (!TextUtils.isEmpty(baseTokenEncrypted)) {
			byte[] decryptedData = new byte[2048];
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
		// Looks up the entry whose CID matches the logging-in account and stores "ServiceIP:Port"
		// on the user. For example, "host" and "9000" give "host:9000". Parse errors are caught
		// and logged, so login continues.
		if(!loginAddresses.isEmpty()) {
			try {
				JSONObject jsonAddresses = (JSONObject) JSONValue.parse(loginAddresses);
				if (jsonAddresses != null) {
					int count = jsonAddresses.getAsNumber("Count").intValue();
					if (count <= 0)
						return;

					JSONArray addressArray = (JSONArray) jsonAddresses.get("Accinfo");
					if (addressArray != null && !addressArray.isEmpty()) {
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
		tradeData.mLoginType = loggedInUser.getLoginType();

		
		// Registers the user and trade data under cid before the follow-up requests below, which
		// are issued for that cid.
		PbJYDataManager.getInstance().addUserAndTradeData(loggedInUser,
				tradeData, cid);

		if (loginRecord != null && loginRecord.size() > 0) {
			// For type 1, the server message is not shown here; finishLoginFlow shows the
			// link-accounts dialog instead.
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

		// One of the readiness flags checked by updateStatisticsMonitor. The other flags are set
		// by the reply handlers further down.
		futuresDataChecked = true;
		PbStampUtil.getInstance().stampTime(" login success.");
		if (hasPendingLogin) {
			requestRiskBookStatus();
		}

		// Each login type sends its own set of follow-up queries. Types 0, 5 and 7 mark
		// isFaceEnabled straight away. Type 10 only records a timestamp.
		String loginType = loggedInUser.getLoginType();
		if (loginType.equalsIgnoreCase("8")) {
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
			if(!TextUtils.isEmpty(wpBCMoney)) {
				PbJYDataManager.getInstance().Request_BCMoney(mPagerId, -1, cid);
			}

			PbJYDataManager.getInstance().Request_ComfirmRiskBookContent(cid, mOwner, mReceiver, "");
		}

		// An inputFlags value of 1 requests JSD confirmation for every type except 8 and 9. The
		// same value is later passed to processSeperateJYSJD.
		if (inputFlags == 1) {
			if (!loginType.equalsIgnoreCase("8") && !loginType.equalsIgnoreCase("9")) {
				PbStampUtil.getInstance()
						.stampTime(" request confirm JSD.");
				PbJYDataManager.getInstance().Request_Confirm_JSD(mPagerId,
						mPagerId, loggingInAccountId);
			}
		}
		// Clearing this makes any later reply for the same login a no-op (see the null check
		// above).
		loggedInUser = null;

		updateStatisticsMonitor();

    }

	private void requestFxtzData(int cid){
		PbJYDataManager.getInstance().Request_FXTZ(cid, mPagerId, -1);
	}

	/**
	 * Runs only when a fingerprint binding exists under either the current or the compat key. If
	 * fingerprint is enabled, the password token is saved under the current key and the compat
	 * binding is removed; otherwise request 6408 is sent.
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
	 * Ignored unless it belongs to the account currently logging in.
	 */
	private void onTradeListReceived(int cid) {
		if (loggingInAccountId != cid)
			return;

		isFaceEnabled = true;
		PbStampUtil.getInstance().stampTime("KJYHY(trade list) ok");
		updateStatisticsMonitor();
	}

	/**
	 * Counts toward readiness only in account-type-locked mode, where four flags are required.
	 */
	private void onAccountInfoReceived(int cid) {
		// 股东账号查询
		if (loggingInAccountId != cid)
			return;
		if (isAccountTypeLocked) {
			accountInfoDone = true;
			PbStampUtil.getInstance().stampTime("GDZH ok");
			updateStatisticsMonitor();
		}
	}

	private void onPositionReceived(int cid) {
		if (loggingInAccountId != cid)
			return;
		if (isAccountTypeLocked) {
			isRiskAccepted = true;
			PbStampUtil.getInstance().stampTime("Position OK");
			updateStatisticsMonitor();
		}
	}

	/**
	 * Only a value of 5 in field "223" marks positions as received.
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
	 * message is sent.
	 */
	private void updateStatisticsMonitor() {
		if (isAuthRequired)
			return;

		if (isAccountTypeLocked) {
			if (futuresDataChecked && isFaceEnabled && isRiskAccepted
					&& accountInfoDone) {
				messageHandler.sendEmptyMessage(6666);
			}
			return;
		}

		if (futuresDataChecked && isFaceEnabled) {
			messageHandler.sendEmptyMessage(6666);
		}
	}

	/**
	 * isAuthRequired is set first so that late replies cannot trigger this flow again. Accounts
	 * are kept only when not registered.
	 */
	private void finishLoginFlow() {
		isAuthRequired = true;
		PbStampUtil.getInstance().stampTime("procPageJump");
		closeProgress();
		stopLoginTimer();
		isTradeStatusValid(loginType);

		if(isRegistered){
			saveOrRemoveAccount(false);
		}else {
            saveOrRemoveAccount(true);
        }

		currentUser = null;
		resetInputFields();
		PbStampUtil.getInstance().stampTime("saveLoginInfo");

		PbTradeData userData = PbJYDataManager.getInstance().mTradeDataMap
				.get(loggingInAccountId);
		if (userData != null) {
			userData.mTradeLoginFlag = true;
			userData.mCurrentConnectState = 1709;
			PbJYDataManager.getInstance().setCurrentCid(loggingInAccountId);
			PbJYDataManager.getInstance().resetNeedClearConnData();

			PbJYDataManager.getInstance().checkLoginTypeAccounts(mPagerId,
					mPagerId, loginType, loggingInAccountId);
			PbJYDataManager.getInstance().clearHistoryConnData(mPagerId,
					mPagerId);

			// The timer uses a fixed 480 in this mode and loginState otherwise. Its ids match
			// mPagerId (802002).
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
			// Type 1 asks the user to either change the password or continue. Type 2 stops here.
			// Any other value continues directly.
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


		PbStampUtil.getInstance().dumpStampFile(getActivity(), accountNo, false);
	}


	/**
	 * loginType is refreshed from the current user before the checks below. Type 9 with the risk
	 * book enabled opens the confirmation screen instead of reporting success. sLoginFlag is set
	 * in both cases.
	 */
	private void proceedAfterLogin(){
		PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
		if(currentUser != null) {
			loginType = currentUser.getLoginType();
		}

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

		// Account binding and the notification query apply only to type 8. The notification query
		// also needs a current user and a config value of "1".
		if (loginType.equals("8")) {
			startBindAccountFlow(decryptedRegToken);
		}

		if (loginType.equals("8") && currentUser != null){
			String hasNewNotification = PbGlobalData.getInstance().readFromConfigCenter("futureTrade","queryNotification");
			if(!TextUtils.isEmpty(hasNewNotification) && "1".equalsIgnoreCase(hasNewNotification))
				requestFxtzData(currentUser.getCid());
		}

        PbBindAccountManager.getInstance().getMHallAdequacy(decryptedRegToken);

		resetFlags();
	}


	/**
	 * successLogin stores the token info and starts the register login; followUp continues account
	 * binding.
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
		// Field "86" selects the link-accounts behaviour. Empty content is stored as "" so the
		// dialog always gets a non-null string.
		linkAccountsType = PbSTD.StringToInt(record.getAsString("86"));
		linkDialogContent = record.getAsString("87");
		if (TextUtils.isEmpty(linkDialogContent)) {
			linkDialogContent = "";
		}
		// Cancel closes progress, stops the timer and logs out this cid. Modify opens password
		// change with the same cid.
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

	private void startEligibilityCheck() {
		if ("0".equalsIgnoreCase(loginType) || "5".equalsIgnoreCase(loginType) || "6".equalsIgnoreCase(loginType)) {
			PbEligibilityManager.getInstance().startProcessEligibility(loggingInAccountId);
		}
	}

	/**
	 * Every type other than 8 is always valid. Type 8 needs trade data whose status is 2 or 3;
	 * missing trade data counts as invalid.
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
		// This id is also used for data requests and the online timer in finishLoginFlow.
		mPagerId = 802002;
		mBaseHandler = messageHandler;
		accountNo = "";
		fingerprintHash = "";
		PbActivityUtils.screenSecureForFragment(this);
		initViews();
		return rootView;
	}

	@Override
	public void initData() {
		super.initData();
		initLoginListeners();
		applyThemeColors();
		// With a null list, the method returns before webViewTool is created. With zero or one
		// login type, the switch row is hidden.
		if (loginTypeList == null) return;
		if (loginTypeList.size() <= 1) {
			if (accountSwitchLayout != null) {
				accountSwitchLayout.setVisibility(View.GONE);
			}
		}
		webViewTool = new PbWebViewTool(messageHandler);
	}
}
