package com.galrero.pbmobile.trade.login;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.fingerprint.PbFingerPrintManager;
import com.galrero.pbmobile.utils.PermissionApplyHelper;
import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbCheckCode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 登录
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
	CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
	PbStartupDataQuery.AllHQQueryReturnInterface, PbOnThemeChangedListener
{


	private View rootView;
	private LinearLayout scrollContainer;
	private int containerTop;

	private RelativeLayout contentLayout;
	private LinearLayout layoutLoginForm; // 交易登录
	private LinearLayout alreadyLoginLayout; // 已登录账户

	private RelativeLayout accountSwitchLayout; // 交易类型
	private TextView tvLoginType; // 交易类型名称
	private ImageView ivAccountTypeArrow; // (交易类型)下拉按钮

	private RelativeLayout bottomLayout; // 服务器
	private TextView bottomLabel; // 服务器名称
	private ImageView bottomIcon; // (服务器)下拉按钮

	private RelativeLayout accountLayout; // 账号
	private TextView accountTypeView; // 账号标签
	private ImageView accountClearIcon; // 账号清除按钮
	private CheckBox saveAccountBox; // 保存账号

	private EditText passwordEdit; // 密码输入框
	private ImageView passwordClearIcon; // 密码清除按钮
	private CheckBox showPasswordBox; // 显示密码
	private boolean isPasswordShown = false;

	private RelativeLayout checkCodeLayout; // 验证码
	private TextView checkCodeLabel; // 验证码标签
	private ImageView checkCodeClearIcon; // 验证码清除按钮
	private EditText etCheckCode; // 验证码输入框
	private ImageView checkCodeImage; // 图片验证码

	private RelativeLayout layoutCommPassword; // 通讯密码
	private TextView commPasswordLabel; // 通讯密码标签
	private EditText commPasswordEdit; // 通讯密码输入框
	private ImageView commPasswordClearIcon; // 通讯密码清除按钮

	private View panhouQueryView; // 盘后查询
	private TextView panhouQueryText;
	private ImageView panhouIcon1;
	private ImageView panhouIcon2;
	private TextView keepTimeText; // 保持时间
	private TextView hintText; // 保持在线

	private Button loginButton; // 登录按钮
	private ImageView fingerPrintIcon; // 指纹

	private CheckBox riskBookCheckBox; // 风险提示书勾选框
	private TextView riskBookHintText; // 风险提示书提示
	private TextView riskBookLinkText; // 风险提示书链接
	private boolean isRiskBookAgreed = false;

	private TextView titleText; // 标题

	private View.OnClickListener clickListener;

	// 定位权限
	private String[] locationPermissions;
	private boolean locationPermissionRequested;
	private boolean openSettingsIfDenied;
	// 手机电话权限已处理
	private boolean phonePermissionChecked;

	static final int LOGIN_FUNCTION_NO = 0x3;

	static boolean sLoginFlag = false;

	String curAccount;
	String curPwd;
	String curServerIP;
	String curServerPort;

	boolean loginRequested = false;

	private String tradeSpeedJsonText;
	private JSONObject tradeSpeedJson;
	private JSONObject loginTypeConfig;
	private JSONObject serverConfig;
	private int loginTypeIndex = 0;
	private PbModuleObject moduleObject;

	private boolean needSelectServerByAccount;
	private ImageView headerImage;
	private PbOnTradeFragmentListener tradeListener;

	private JSONArray loginTypeList;
	private String loginType;

	private boolean isAccountTypeLocked = false;
	private boolean isDialogShowing = false;
	private int loginMode = -1;


	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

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

			// Settings open only when some permission was refused, the request came from the "去允许"
			// button, and at least one permission no longer shows a rationale (the user chose not
			// to be asked again). The flag is cleared first so one click opens settings at most
			// once. An empty result array, as from a cancelled request, leaves bGranted true, so
			// settings never open for it.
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
		// Location is never requested for isHKWaiPan.
		if (PbGlobalData.getInstance().isHKWaiPan()) {
			return;
		}
		
		boolean isAlertShowed = PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.application", "showed_location_permission_alert_pref", false);
		
		boolean open = PbTradeConfigJson.getInstance().needLocationAlert();
		
		String permissionMsg;
		locationPermissions = new String[]{
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION};
		
		boolean open1 = true;
		for (int i = 0; i < locationPermissions.length; i++) {
			int result = ActivityCompat.checkSelfPermission(mActivity, locationPermissions[i]);
			if (result != PackageManager.PERMISSION_GRANTED) {
				open1 = false;
				break;
			}
		}
		// Request only when a location permission is missing and this fragment has not requested
		// it yet, so the system prompt appears at most once per instance.
		open1 = !locationPermissionRequested && !open1;

		if (open1) {
			// With the custom alert already shown once, or disabled in config, the system prompt
			// is used directly. Otherwise the explanatory dialog comes first and its button
			// triggers the request.
			if (isAlertShowed || !open) { //已经弹框过了，则直接通知系统弹框
				// requestPermissions on a Fragment throws when it is not attached to an activity.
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

	private void onAllowLocationClick(View view) {
		//后续通知系统引导
		if(isAdded()){
			// Marks that the user agreed in the dialog, so a permanent denial in
			// onRequestPermissionsResult leads to the app settings page.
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

			// Every outcome marks the phone step handled and continues to the location check, so
			// location is checked whatever the phone result.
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

		// Once the "tradeloginimei" preference is set, the phone prompt is skipped and the flow
		// goes straight to location.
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

		// Detaches fingerprint callbacks so they do not update this fragment's views while it is
		// paused.
		PbFingerPrintManager.getInstance().setUIHandler(null, null);
	}

	// 记录账号类型-索引映射表
	private Map<String, Integer> accountIndexMap;
	private void putAccountTypeIndex(String accountType, int index) {
		// Null or empty types and negative indices are ignored, so the map never holds them.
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

	private int getAccountTypeIndex(String accountType) {
		// Null, empty or unknown types fall back to index 0.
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

	private int popupSelectedIndex = -1;
	public void setLoginTypeFromHome(String loginType, boolean autoLogin) {
		this.loginType = loginType;
		putAccountTypeIndex(loginType, 0);
		popupSelectedIndex = 0;
	}

	public void setLoginParam(boolean isAccountTypeLocked, boolean isDialogShowing, int loginMode) {
		this.isAccountTypeLocked = isAccountTypeLocked;
		this.isDialogShowing = isDialogShowing;
		this.loginMode = loginMode;
	}

	private RadioGroup loginModeRadioGroup;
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

		btnLogin = (RadioButton) rootView.findViewById(R.id.rb_login);
		btnLogin.setText(getResources().getString(R.string.IDS_dlzh));

		btnAlreadyLogin = (RadioButton) rootView.findViewById(R.id.rb_already_login);
		btnAlreadyLogin.setText(getResources().getString(R.string.IDS_ydlzh));

		titleText = (TextView) rootView
				.findViewById(R.id.tv_public_head_middle_name);
		titleText.setVisibility(View.GONE);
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
		// These modes always show the plain title. Mode 1004 shows tabs only if a logged-in
		// account exists; any other mode, including the default -1, shows tabs.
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

	private void setupViews() {
		scrollContainer = (LinearLayout) rootView
				.findViewById(R.id.ll_login_container_except_title);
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
		alreadyLoginLayout = (LinearLayout) rootView.findViewById(R.id.llayout_already_login_acc);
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
		accountLayout = (RelativeLayout) rootView .findViewById(R.id.rlayout_zhanghu);
		accountTypeView = (TextView) rootView.findViewById(R.id.tv_zhanghu);
		setupAccountEdit();
		accountClearIcon = (ImageView) rootView.findViewById(R.id.iv_zhanghu_clear);
		accountClearIcon.setOnClickListener(this);
		saveAccountBox = (CheckBox) rootView.findViewById(R.id.cb_save_zhanghu);
		saveAccountBox.setOnCheckedChangeListener(this);

		// 密码
		passwordClearIcon = (ImageView) rootView.findViewById(R.id.iv_mima_clear);
		passwordClearIcon.setOnClickListener(this);
		showPasswordBox = (CheckBox) rootView.findViewById(R.id.cb_mima_display);
		// Read before the listener is attached so the field matches the checkbox's initial state.
		isPasswordShown = showPasswordBox.isChecked();
		showPasswordBox.setOnCheckedChangeListener(this);
		setupPasswordEdit();

		// 验证码
		checkCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_yanzhengma);
		checkCodeLabel = (TextView) rootView.findViewById(R.id.tv_yanzhengma);
		checkCodeClearIcon = (ImageView) rootView.findViewById(R.id.iv_yzm_clear);
		checkCodeClearIcon.setOnClickListener(this);
		etCheckCode = (EditText) rootView.findViewById(R.id.edit_yanzhengma);
		etCheckCode.setVisibility(View.GONE);

		//图片验证码
		checkCodeImage = (ImageView) rootView.findViewById(R.id.iv_showCode);
		Bitmap bitmap = PbCheckCode.getInstance().createBitmap();
		checkCodeImage.setImageBitmap(bitmap);
		checkCodeImage.setOnClickListener(this);
		checkCodeImage.setVisibility(View.GONE);

		// 通讯密码
		commPasswordLabel = (TextView) rootView.findViewById(R.id.tv_tongxunmima);
		layoutCommPassword = (RelativeLayout) rootView.findViewById(R.id.rlayout_tongxunmima);
		commPasswordEdit = (EditText) rootView.findViewById(R.id.edit_tongxunmima);
		layoutCommPassword.setVisibility(View.GONE);
		commPasswordClearIcon = (ImageView) rootView.findViewById(R.id.iv_txmm_clear);
		commPasswordClearIcon.setOnClickListener(this);

		// 盘后查询
		panhouQueryView = rootView.findViewById(R.id.ll_panhou_query);
		panhouQueryView.setOnClickListener(this);
		panhouQueryText = (TextView) rootView.findViewById(R.id.tv_panhou_query);
		panhouIcon1 = (ImageView) rootView.findViewById(R.id.img_panhou1);
		panhouIcon2 = (ImageView) rootView.findViewById(R.id.img_panhou2);
		keepTimeText = (TextView) rootView.findViewById(R.id.tv_baochitime);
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
			// The institution name goes on the button only while the tabs replace the title, since
			// the title otherwise already carries it.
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
		fingerPrintIcon = (ImageView) rootView.findViewById(R.id.iv_finger_print);
		fingerPrintIcon.setOnClickListener(this);

		rootView.findViewById(R.id.llayout_trade_login).setOnClickListener(clickListener);

		// 风险提示书
		riskBookCheckBox = (CheckBox) rootView.findViewById(R.id.ckb_read_file);
		riskBookHintText = (TextView) rootView.findViewById(R.id.tv_read_file_word1);
		riskBookLinkText = (TextView) rootView.findViewById(R.id.tv_read_file_word2);

		String tradeRiskBookType = PbTradeConfigJson.getInstance().getTradeRiskBookType();
		boolean enableRiskBook = !TextUtils.isEmpty(tradeRiskBookType);

		// A type of "0" or an empty type hides the risk book and counts it as agreed, so it never
		// blocks login.
		if (tradeRiskBookType.equals("0") | !enableRiskBook) {
			this.isRiskBookAgreed = true;
			riskBookCheckBox.setVisibility(View.GONE);
			riskBookHintText.setVisibility(View.GONE);
			riskBookLinkText.setVisibility(View.GONE);

		} else {
			String remoteRiskBookVersion = PbGlobalData.getInstance()
					.readFromConfigCenter("futureTrade", "tradeRiskBookVersion");
			// An empty remote version counts as "1".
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
			// Agreement is kept only when a local version exists, the remote one is not newer, and
			// the book was read. Example: local 2, remote 3 means not agreed; if it was read
			// before, the hint asks for a re-read.
			if(TextUtils.isEmpty(localRiskBookVersion) || (remoteVersion > localVersion)) {
				isAgreed = false;
				if (isRead) {
					riskBookHint = "内容有变更，请重新阅读 ";
				}
			} else {
				isAgreed = isRead;
			}
			this.isRiskBookAgreed = isAgreed;
			if (this.isRiskBookAgreed) {
				riskBookCheckBox.setChecked(true);
			} else {
				riskBookCheckBox.setChecked(false);
			}
			// Attached after setChecked so the initial state does not fire onCheckedChanged.
			riskBookCheckBox.setOnCheckedChangeListener(this);

			riskBookHintText.setText(riskBookHint);

			SpannableString riskBookLinkHint = buildAgreementSpan(riskBookName, agreementText);
			// An empty span leaves the layout's own text in place.
			if (riskBookLinkHint != null && !TextUtils.isEmpty(riskBookLinkHint.toString())) {
				riskBookLinkText.setText(riskBookLinkHint);
			}
			riskBookLinkText.getPaint().setAntiAlias(true);
			riskBookHintText.setOnClickListener(this);
			riskBookLinkText.setMovementMethod(LinkMovementMethod.getInstance());

		}

	}
	
	/** 初始化交易模块 */
	private void initTradeModule() {
		// Stale connection data is cleared once, and the flag is reset, so later inits keep it.
		if (PbJYDataManager.getInstance().IsNeedClearConnData()) {
			PbJYDataManager.getInstance().clearTradeConnectData();
			PbJYDataManager.getInstance().resetNeedClearConnData();
		}
		moduleObject = new PbModuleObject();
		// Fills moduleObject.mModuleObj, which parseTradeSpeedConfig casts to PbTradeSpeedService.
		// It must run before that call.
		PbKitMain.getInstance().queryModule("PbModuleTradeSpeed", 0, moduleObject);
		
		needSelectServerByAccount = PbTradeConfigJson.getInstance().needSelectServByAcc();

		parseTradeSpeedConfig();

		filterLoginTypes();
		// 初始化各个交易选项UI
		accountIndexMap = new HashMap<String, Integer>();
		initLoginTypeSelection();
	}

	private void parseTradeSpeedConfig(){
		int buffSize = 1024;
		byte[] buffer = new byte[buffSize];
		// A positive result is taken as the size the text needs; the call is repeated once with a
		// buffer one byte larger. -1 and -3 are file and parse errors and stop here.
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
		// The text must be a JSON object at the top level. When parsing yields null,
		// tradeSpeedJson stays null and filterLoginTypes returns early, leaving loginTypeList
		// unset.
		tradeSpeedJson = (JSONObject) JSONValue .parse(tradeSpeedJsonText);
		if (tradeSpeedJson == null) {
			Toast.makeText(mActivity, "配置文件有误", Toast.LENGTH_SHORT) .show();
		}
	}

	private void filterLoginTypes() {
		if (tradeSpeedJson == null)
			return;
		JSONArray supportTypes = (JSONArray) tradeSpeedJson.get("LoginType");

		JSONArray availableTypes = new JSONArray();
		// Outer loop over the app's types keeps the app's order and spelling, with
		// case-insensitive matching. Example: app [A, B], config ["b"] gives ["B"]. A type listed
		// twice in the config is added twice.
		for(String a_TypeName: PbGlobalData.getInstance().getJYSupportTypeArray()){
			for (int i = 0, length = supportTypes.size(); i < length; i++) {
				String a_LoginType = (String) supportTypes.get(i);
				if (a_TypeName.equalsIgnoreCase(a_LoginType)) {
					availableTypes.add(a_TypeName);
				}
			}
		}
		loginTypeList = availableTypes;
		// A single usable type leaves nothing to switch, so the title replaces the tabs. The null
		// check covers calls made before setupViews has bound these views.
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
		
		// Priority: the pending goto type when it is in the list. Otherwise, with exactly one type
		// and goto not "-3", that type is adopted and written back as the goto type. In every
		// other case goto is kept, even if the list lacks it.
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
	
}
