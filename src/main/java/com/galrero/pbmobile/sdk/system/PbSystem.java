/*
 * Exposes app-wide settings to SDK callers by forwarding to shared singletons. Theme switching
 * goes through PbThemeManager, the exit and web-page callbacks through PbActivityStack and
 * PbGlobalData, and device information collection through PbDeviceMonitor. getChuanTouInfo replies
 * to a non-null callback with the same JSON shape, a functionNO field plus a data map, whether
 * collection runs or the collector is absent.
 */
package com.galrero.pbmobile.sdk.system;

import android.os.Handler;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.pbsdk.IWebViewThirdCallback;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.sdk.PbIDataCallback;
import com.galrero.pbmobile.sdk.PbOnAppExitCallback;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.penetrating.PbDeviceMonitor;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.HashMap;

import net.minidev.json.JSONObject;

public class PbSystem {

	// 切换主题名称-白色（浅色）
	public static String PB_THEME_ID_WHITE = "Theme_White";
	// 切换主题名称-黑色（深色）
	public static String PB_THEME_ID_BLACK = "Theme_Black";
	/**
	 * 设置主题
	 *
	 *            themeId 主题ID：PB_THEME_ID_WHITE 或 PB_THEME_ID_BLACK
	 */
	public void setSystemSettingThemeId(String themeId) {
		PbThemeManager.getInstance().changeTheme(themeId);
	}

	/**
	 * 获取当前主题
	 *
	 * @return 当前主题ID
	 */
	public String getSystemSettingThemeId() {
		return PbThemeManager.getInstance().getCurrentThemeId();
	}

	/**
	 * 设置APP退出回调
	 *
	 * @param callback
	 *            回调接口
	 */
	public void setOnAppExitCallback(PbOnAppExitCallback callback) {
		PbActivityStack.getInstance().setOnAppExitCallback(callback);
	}

	/**
	 * 设置三方页面操作回调
	 */
	public void setWebViewThirdCallback(IWebViewThirdCallback webViewThirdCallback){
		PbGlobalData.getInstance().setWebViewThirdCallback(webViewThirdCallback);
	}

	/**
	 * 获取穿透式信息
	 * @param handler
	 * @param ppfType 穿透式类型
	 * @param jsCallback
	 */
	public void getChuanTouInfo(Handler handler,String ppfType, final PbIDataCallback jsCallback){
		final PbInfoCollectionInterface instance = PbDeviceMonitor.getInstance();
		if (instance!=null){
			String envir = PbGlobalData.getInstance().getContext().getString(R.string.CTS_ENVIR_DEFINE);
			// The environment string comes from the app resources. When the asynchronous
			// collection finishes, notifyDeviceInfo wraps the returned map for the callback.
			instance.asyncGetDeviceInfo(handler, map -> notifyDeviceInfo(jsCallback, map), ppfType, envir);
		} else{
			// Without a collector the user sees a toast, and a non-null callback still gets a
			// reply with an empty data map, so the page receives an answer either way.
			ToastUtils.showToast("缺少穿透式库异常! PPF_TYPE:"+ppfType);
			JSONObject infoData = new JSONObject();
			infoData.put("functionNO", "301004");
			HashMap<String, String> dataContent = new HashMap();
			infoData.put("data", dataContent);
			PbLog.d("PbDeviceMonitor", " ChuanTouInfo to H5:" + infoData.toJSONString());
			if (jsCallback != null) {
				jsCallback.onGetData(infoData.toJSONString());
			}
		}
	}

	/**
	 * Wraps the collected map as {functionNO, data} and serialises it. With a null callback the
	 * result is only logged.
	 */
	private static void notifyDeviceInfo(PbIDataCallback jsCallback,HashMap map){
		JSONObject infoData = new JSONObject();
		infoData.put("functionNO", "301004");
		infoData.put("data", map);
		PbLog.d("PbDeviceMonitor", " ChuanTouInfo to H5:" + infoData.toJSONString());
		if (jsCallback != null) {
			jsCallback.onGetData(infoData.toJSONString());
		}
	}
}
