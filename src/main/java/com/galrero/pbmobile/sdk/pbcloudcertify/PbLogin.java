/*
 * Sends the cloud certification account requests (login, registration, password reset and
 * verification codes) to a base URL built once in the constructor. Each public request method
 * builds a JSONObject from buildCommonParams plus its own fields. It passes that object to
 * postRequestWithCallback, which turns it into a form-encoded body, posts it and returns the raw
 * response text. Only login also parses the response, storing the returned user object in
 * PbGlobalData when returnFlag is 0. The verification image is fetched with a GET instead of a
 * POST.
 */
package com.galrero.pbmobile.sdk.pbcloudcertify;

import android.text.TextUtils;
import android.util.Log;

import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbLogin implements Ipblogin {

	private final String tag = "pblogin";
	private String port = "";
	private String jgid = "";
	private String appVersion = "" ;
	/**
	 * Minute-precision pattern used for the Time query parameter sent to getCode.
	 */
	private static final String dateFormat = "yyyyMMddHHmm";

	/**
	 * Ends with a single slash, so each request appends its endpoint name directly, e.g. baseUrl +
	 * "login".
	 */
	private String baseUrl;

	public PbLogin() {
		// Appends ':' and the port only when port is non-empty, then a slash so that endpoint
		// names can be concatenated.
		baseUrl = PbCloudCertifyManager.getInstance().getCloudCertifyURL()	+ (TextUtils.isEmpty(port) ? "" : (":" + port)) + "/";
		baseUrl = baseUrl.replace("login", "");
		baseUrl = baseUrl.replaceAll("/+","/");
		baseUrl = baseUrl.replace("http:/","http://");
		baseUrl = baseUrl.replace("https:/","https://");

		// Organisation id and app version are read once here and reused by buildCommonParams for
		// every request made through this instance.
		jgid = PbGlobalData.getInstance().getJGID();
		appVersion = PbGlobalData.getInstance().getAppVersion();
	}

	/*
	 * ================= http utils
	 * ========================================================
	 */

	private String postRequest(String verb, OnConnectionPrepared onConnectionPrepared){
		return postRequestWithCallback(verb,onConnectionPrepared,null);
	}
	private String postRequestWithCallback(String verb, OnConnectionPrepared onConnectionPrepared,OnRequestReturned onRequestReturned) {
		// A null builder means no connection could be prepared. The method then returns an empty
		// string and neither posts nor calls onRequestReturned.
		BaseHttpBuilder mHttpBuilder = PbHttpUtils.getAuthHttpConn(baseUrl + verb,"Content-Type","application/x-www-form-urlencoded");
		if (mHttpBuilder==null) return "";
		JSONObject param = null;
		if (onConnectionPrepared != null)
			param = onConnectionPrepared.setupParam();

		StringBuilder postParam = new StringBuilder();
		if (param != null){
			// Builds key=value&... from every entry. Keys are appended unencoded, and each value
			// must be a String or the cast throws ClassCastException.
			Iterator it = param.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry) it.next();

				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				// form values must be encoded so that '&', '=' and '+' survive
				try {
					// If UTF-8 were unsupported, the raw value would be kept. A null value stays
					// null and is appended as the text null.
					value = value == null ? null : URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException ignored) {
				}

				postParam.append(key);
				postParam.append("=");
				postParam.append(value);
				postParam.append("&");
			}
			// Drops the trailing '&' left by the last entry, e.g. a=1&b=2& becomes a=1&b=2.
			if (!TextUtils.isEmpty(postParam)) {
				postParam.deleteCharAt(postParam.length() - 1);
		}
		}
		// Only parameter names are logged, so the values, such as passwords and codes, are not
		// written to the log.
		Log.d(tag,"postparam:\r\n "+(param == null ? null : param.keySet()));
		String postData = "";
		// An empty parameter map yields an empty form string, so the JSON text {} is posted
		// instead. A null map posts an empty body.
		if (!TextUtils.isEmpty(postParam))
			postData = postParam.toString();
		else if (param!=null)
			postData = param.toJSONString();
		String response = mHttpBuilder.post(postData,null);
		Log.d(tag,"response received: "+(response != null));
		// The hook runs synchronously before the response is returned and receives it even when it
		// is null.
		if (onRequestReturned!=null)
			onRequestReturned.onRequestReturned(response);
		return response;
	}

	/**
	 * 用于登录窗口登录成功后将相关信息保存到客户端以便使用
	 */
	@Override
	public String loginCloudCertifyServerWithUserAccount(String userName, String password, String deviceID) {
		utils.checkThread();

		// Posts to the login endpoint and hands the raw response to handleLoginResponse before
		// returning it, so the token is stored by the time the caller sees the result.
		return postRequestWithCallback("login",new OnConnectionPrepared() {
			@Override
			public JSONObject setupParam() {
				return buildLoginParams(userName, password, deviceID);
			}
		} ,new OnRequestReturned() {
			@Override
			public void onRequestReturned(String response) {
				handleLoginResponse(response);
			}
		});
	}

	private JSONObject buildLoginParams(String userName, String password, String deviceID) {
		// Login sends all five common fields: poboNumber, orgNumber, OS, version and loginType.
		JSONObject loginParam = buildCommonParams(true, true, true, true, true);
		loginParam.put("loginName", userName);
		loginParam.put("pwd", password);
		loginParam.put("deviceId", deviceID);
		return loginParam;
	}

	private void handleLoginResponse(String json) {
		// A null response or a null parse result returns without storing anything.
		if (json==null) return;
		JSONObject returnInfoObj = JSONValue.parse(json, JSONObject.class);
		if (returnInfoObj == null) return;
		JSONObject loginInfo = (JSONObject) returnInfoObj.get("loginUser");
		try {
			// If loginUser or returnFlag is missing, the resulting exception is caught below and
			// only printed. Only a returnFlag of 0 stores the token.
			int loginStatus = loginInfo.getAsNumber("returnFlag").intValue();
			if (loginStatus == 0) {
				//个保助手登录成功保存Token到客户端
				saveCloudCertifyToken(loginInfo);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public String registerCloudCertifyAccount(String userName, String password, String key, String deviceID) {
		utils.checkThread();

		return postRequest("checkRegister",new OnConnectionPrepared() {
			@Override
			public JSONObject setupParam() {
				return buildRegisterParams(userName, password, key,deviceID);
			}
		});
	}

	private JSONObject buildRegisterParams(String userName, String password, String key,String deviceID) {
		// Registration omits OS and version but keeps poboNumber, orgNumber and loginType.
		JSONObject registerParam = buildCommonParams(true, true,false,false, true);
		registerParam.put("loginName", userName);
		registerParam.put("pwd", password);
		registerParam.put("OTP", key);
		registerParam.put("deviceId", deviceID);
		return registerParam;
	}

	@Override
	public String resetCloudCertifyPassword(String userName, String password, String key, String deviceID, String smsCode) {
		utils.checkThread();

		return postRequest("changePwd",new OnConnectionPrepared() {
			@Override
			public JSONObject setupParam() {
				// smsCode goes to the OTP field and key goes to uid, so the argument order here
				// differs from that of the public method.
				return buildResetPasswordParams(userName, password, smsCode, key, deviceID);
			}
		});
	}

	private JSONObject buildResetPasswordParams(String userName, String password, String smsCode, String key,String deviceID) {
		JSONObject resetPassowrd = buildCommonParams(true, true, true,true, true);
		resetPassowrd.put("loginName", userName);
		resetPassowrd.put("pwd", password);
		resetPassowrd.put("OTP", smsCode);
		resetPassowrd.put("uid", key);
		resetPassowrd.put("deviceId", deviceID);
		return resetPassowrd;
	}

	/*
	 * ///////////////////////找回密码/////////////////////////////
	 */

	/**
	 * 用于找回密码窗口发送手机URL、手机返回验证码图片
	 */

	@Override
	public String requestGraphicVerifyCode() {
		utils.checkThread();
		long time = System.currentTimeMillis();
		// The timestamp is formatted at minute precision with the China locale and sent as the
		// Time query parameter.
		SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.CHINA);
		String sTime = format.format(new Date(time));
		BaseHttpBuilder mHttpBuilder = PbHttpUtils.getAuthHttpConn(baseUrl
				+ "getCode?Time=" + sTime);
		if (mHttpBuilder==null) return "";
		String response = mHttpBuilder.get(null);
		// Unlike the POST helpers, a null response is returned as an empty string.
		return response==null?"":response;
	}

	@Override
	public String requestOTPforRegisterByCode(String userName, String codeValue, String codeID) {
		utils.checkThread();
		return postRequest("registerByCode",new OnConnectionPrepared() {
			@Override
			public JSONObject setupParam() {
				return buildRegisterByCodeParams(userName, codeValue, codeID);
			}
		});
	}

	private JSONObject buildRegisterByCodeParams(String userName, String codeValue, String codeID) {
		// Omits only loginType from the common fields.
		JSONObject register = buildCommonParams(true, true, true, true, false);
		register.put("loginName", userName);
		register.put("code", codeValue);
		register.put("codeId", codeID);
		return register;
	}

	/**
	 * 发送手机URL、手机返回验证
	 */

	@Override
	public String requestOTPforPasswordReset(String userName, String verifyCode,
			String verifyImageID, String deviceID) {
		utils.checkThread();

		return postRequest("getOtpByCode",new OnConnectionPrepared() {
			@Override
			public JSONObject setupParam() {
				return buildOtpParams(userName, deviceID, verifyCode, verifyImageID);
			}
		});
	}

	private JSONObject buildOtpParams(String userName, String deviceID, String verifyCode, String verifyImageID) {
		// Uses the same common fields as registration: no OS and no version.
		JSONObject param = buildCommonParams(true, true, false,false, true);
		param.put("loginName", userName);
		param.put("deviceId", deviceID);
		param.put("code", verifyCode);
		param.put("codeId", verifyImageID);
		return param;
	}

	/**
	 * Each flag adds one field. orgNumber and version come from the values captured in the
	 * constructor, and the other three are fixed strings.
	 */
	private JSONObject buildCommonParams(boolean haveUid, boolean haveJgid,boolean haveOS,boolean haveVersion,boolean haveLoginType){
		JSONObject param = new JSONObject();
		if (haveUid)
			param.put("poboNumber", "123");
		if (haveJgid)
			param.put("orgNumber", jgid);
		if (haveOS)
			param.put("OS","android");
		if (haveVersion)
			param.put("version",appVersion);
		if (haveLoginType)
			param.put("loginType","4");
		return param;
	}

	private void saveHqUserInfo(String password, String mogoCode, boolean isAgent, boolean isBranch){
		PbGlobalData.getInstance().setHQUserInfo(password,mogoCode,isAgent,isBranch,4);
	}

	/**
	 * 保存个保助手的TokenInfo到全局变量
	 * @param userInfo
	 */
	private void saveCloudCertifyToken(JSONObject userInfo){
		// Stores the whole loginUser object from the response, not a single token field.
		PbGlobalData.getInstance().setCloudCertifyTokenInfo(userInfo);
	}

	@Override
	public void setCustomCertifyPage(Class activity){
		PbGlobalData.getInstance().registerCustomCertifyPage(activity);
	}

}
