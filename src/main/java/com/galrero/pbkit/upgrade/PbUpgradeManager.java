/*
 * Runs an app and resource upgrade session against an update-service module: it reads saved
 * upgrade info, checks versions, downloads and applies each resource, then requests feedback.
 * startUpgrade loads the local info and calls beginUpdate, which either starts fresh or resumes at
 * the step the service reports; dispatchStep turns that step into the next request.
 * processModuleData matches each asynchronous reply to the request number stored in requestCodes
 * and moves to the next stage. Every stage reports through notifyState, which maps internal states
 * to listener codes and can call beginUpdate again when resumeAfterUpdate is set. A ten-second
 * timer is re-armed around each request and posts timeouts through mHandler, and all progress
 * lives in the singleton's fields, so initialize must run before startUpgrade.
 */
package com.galrero.pbkit.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.startup.PbStartupController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.updatemodule.PbUpdateService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbUpgradeManager {

    /**
     * Values of PbUpdateInfo.Method, always compared as the strings "0", "1" and "2";
     * takeNextPendingResource serves priority first, then normal, then silent, and only normal
     * resources wait for a user choice in handleResourceUpdate.
     */
    static final int UPDATE_METHOD_NORMAL = 0;
    static final int UPDATE_METHOD_PRIORITY = 1;
    static final int UPDATE_METHOD_SILENT = 2;

    private static final String TAG = "PbUpgradeManager";
	
	/**
	 * Filled only by getUpdateService, which loadLocalUpdateInfo calls; the other methods read
	 * this field directly and see null until startUpgrade has run.
	 */
	private PbUpdateService updateService = null;

	private static PbUpgradeManager instance = null;
	private PbIUpgradeStateListener stateListener;

	private PbUpdateInfo appUpdateInfo; //存储版本服务器返回的apk升级信息
	private ArrayList<PbUpdateInfo> updateInfoList;//存储版本服务器返回的资源升级信息列表

	private PbUpdateInfo currentUpdateInfo;  //当前升级的资源信息


	private Context context;

	private String appVersion = "";
	private String beforeVersion = "";
	private String resOwner;
	private String priCompanyId;
	private String resVersion = "";
	private String versionDate = "";
	/**
	 * Resource version reported by the service as LocalVer; it is also saved to preferences under
	 * "appresver" and copied into each parsed item's LocalVer.
	 */
	private String currentResVer = "";

	private String companyId;
	private String userAccount;
	private String rootPath;
	/**
	 * Step reported by the service: dispatchStep sends a version check for 0 and 6, handles the
	 * current resource for 1 and 2, applies for 3 and 4, asks for feedback for 5, and does nothing
	 * for other values.
	 */
	private int updateStep;
	/**
	 * Set only when beginUpdate resumes an interrupted step from 1 to 5; while it is true, states
	 * 0, -2, -3 and -9 and the feedback reply call beginUpdate again, which clears it and starts
	 * over at step 0.
	 */
	private boolean resumeAfterUpdate = false;
	private String resType;
	/**
	 * Slots 0 to 3 hold the request numbers for version check, download, apply and feedback; a
	 * slot is set to -1 once its reply is handled, so a later reply with the same number no longer
	 * matches.
	 */
	private int[] requestCodes = new int[4];

	/**
	 * Internal state passed to notifyState; positive values mark progress and negatives mark the
	 * failing stage, for example -3 begin, -4 check, -5 download, -6 apply, -7 feedback, -8 end,
	 * -2 reset and -9 timeout.
	 */
	private int state;

	private static final int TIMEOUT_MS = 10000;
	private Timer timeoutTimer = null;

	private static final String APP_ID = "10001";
	private static final String PLAT_ID = "2";

	/**
	 * Set by handleAction when the user confirms an optional app upgrade; checkWhetherClickUpdate
	 * then resets the service step and ends the session.
	 */
	private boolean upgradeClicked = false;  //用户是否点击升级按钮

    /**
     * Kept across resources: once the user picks ignore or upgrade, later normal-method resources
     * follow that choice without asking, and an ignore also lets requestUpdateFeedback end the
     * session early.
     */
    int userChoice = 0; // 1，忽略，2：升级
	
	private PbUpgradeManager() {
		updateInfoList = new ArrayList<>();
		appUpdateInfo = new PbUpdateInfo();
		upgradeClicked = false;
	}
	
	public static synchronized PbUpgradeManager getInstance() {
		if (instance == null) {
			instance = new PbUpgradeManager();
		}
		return instance;
	}

	/**
	 * Queries the module named "PbModuleUpgrade" and caches the result; the cast requires that
	 * module object to be a PbUpdateService, and a null object leaves the cache empty so the next
	 * call queries again.
	 */
	private PbUpdateService getUpdateService() {
		if (updateService != null) {
			return updateService;
		}
		PbModuleObject pbModule = new PbModuleObject();
		PbKitMain.getInstance().queryModule("PbModuleUpgrade", 0, pbModule);
		updateService = (PbUpdateService) pbModule.mModuleObj;
		return updateService;
	}

	/**
	 * Sets the values beginUpdate sends. userAccount is the login name followed by the company id,
	 * so login "abc" with company "9" gives "abc9"; with no login name the public account is used
	 * instead.
	 */
	public void initialize(Context appContext) {
		context = appContext;
		resOwner = "0";
		priCompanyId = "";
		rootPath = context.getFilesDir().getAbsolutePath();
		companyId = PbGlobalData.getInstance().getJGID_Pub();
		state = -1;
		updateStep = 0;
		String account = PbGlobalData.getInstance().getLoginName();
		if (account != null && !account.isEmpty()) {
			userAccount = account + companyId;
		} else {
			userAccount = PbGlobalData.getInstance().getJGAccount_Pub();
		}
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appVersion = "";
		}
	}

	/**
	 * Only acts after the user confirmed an optional app upgrade: the service step is reset and
	 * the session ended, each reporting its own state to the listener.
	 */
	public void checkWhetherClickUpdate(){
		if(upgradeClicked){
			resetUpdateStep(true);
			endUpdate(true);
		}
	}
	
	/**
	 * A failed local load reports -1 (listener code 1001) and stops; otherwise state 1 is
	 * reported, the timeout armed and the session begun. loadLocalUpdateInfo also resolves
	 * updateService, which beginUpdate relies on.
	 */
	public void startUpgrade(PbIUpgradeStateListener listener) {
		PbLog.d(TAG, "startUpgrade");
		upgradeClicked = false;
		stateListener = listener;
		int retCode = loadLocalUpdateInfo();
		if (retCode < 0) {
			state = -1;
		} else {
			state = 1;
		}
		notifyState(state);
		if (state >= 0) {
			startTimeoutTimer();
			beginUpdate();
		}
	}

	public PbUpdateInfo getAppUpdateInfo() {
		return appUpdateInfo;
	}

	public String getCurrentResVer() {
		return currentResVer;
	}

	public String getCurrentVersion() {
		return appVersion;
	}

	public String getBeforeVersion() {
		return beforeVersion;
	}

	/**
	 * With no user choice yet, the timer is cancelled so the wait for the user cannot trigger a
	 * timeout, and the listener gets 1010 with all normal notes; the answer comes back through
	 * handleAction. Priority, silent and any other method download at once.
	 */
	private void handleResourceUpdate(int type) {
		int updateMethod = PbSTD.StringToInt(currentUpdateInfo.Method);
		PbLog.e(TAG, " ready to handle resource: type:" + type + " method:" + updateMethod);
		if (updateMethod == UPDATE_METHOD_NORMAL) {
            if(userChoice == 0) {
                cancelTimeoutTimer();
				String infoText = getAllNormalInfo();
				stateListener.onUpgradeStateChanged(1010, infoText, null, false, type);
            } else if (userChoice == 1) {
                PbLog.d(TAG, "********** user default selection --/ignore/ --");
				ignoreResourceUpgrade();
            } else if (userChoice == 2) {
                PbLog.d(TAG, "********** user default selection --/confirm/ --");
				requestDownloadResource(type);
            }
		} else {
			requestDownloadResource(type);
		}
	}

	public void updateAppByURL(boolean fromUser, Activity activity) {
		cancelTimeoutTimer();
		String targetVersion = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "UpdateAvoidVersion", "");
		boolean avoidedVersion = false;
		int updateMethod = 0;
		if (appUpdateInfo != null) {
			if (targetVersion != null && !targetVersion.isEmpty()) {
				if (appUpdateInfo.RemoteAppVer != null && targetVersion.compareToIgnoreCase(appUpdateInfo.RemoteAppVer) == 0) {
					avoidedVersion = true;
				}
			}
			updateMethod = PbSTD.StringToInt(appUpdateInfo.Method);
		}
		if (avoidedVersion && updateMethod != 1) {
			if (fromUser) {
				startResourceUpgrade();
			} else {
				dispatchStep(updateStep);
			}
		} else {
			if (updateMethod == 1) {  //更新类型为1，强制更新
				stateListener.onUpgradeStateChanged(1012, "", appUpdateInfo, fromUser, -1);
				resetUpdateStep(false);
			} else {
				stateListener.onUpgradeStateChanged(1011, "", appUpdateInfo, fromUser, -1);
			}
		}
	}

	/**
	 * Joins the VersionNote of every normal-method item, pending or not, with a newline after
	 * each, so notes "A" and "B" give "A\nB\n"; empty notes are skipped and an empty result means
	 * none.
	 */
	public String getAllNormalInfo() {
		if (updateInfoList != null && !updateInfoList.isEmpty()) {
			StringBuffer text = new StringBuffer();
			for (PbUpdateInfo item : updateInfoList) {
				if (item != null && String.valueOf(UPDATE_METHOD_NORMAL).equals(item.Method) && !TextUtils.isEmpty(item.VersionNote)) {
					text.append(item.VersionNote);
					text.append("\n");
				}
			}
			if (text.length() > 0) {
				PbLog.d(TAG, " get all resource normal upgrades info:" + text.toString());
				return text.toString();
			}
		}
		return "";
	}

	/**
	 * First pick after a version check or a skipped app upgrade; with nothing pending the session
	 * ends at once.
	 */
	private void startResourceUpgrade() {
		if (hasPendingResource()) {
			PbLog.d(TAG, " start upgrade resource.");
			currentUpdateInfo = takeNextPendingResource();
			if (currentUpdateInfo != null) {
				handleResourceUpdate(currentUpdateInfo.Type);
			} else {
				endUpdate(true);
			}
		} else {
			PbLog.d(TAG, " find no resource to update");
			endUpdate(true);
		}
	}

	/**
	 * Runs after a resource is applied; unlike startResourceUpgrade, an empty queue leads to the
	 * feedback request, whose reply carries the new LocalVer.
	 */
	private void advanceResourceUpgrade() {
		if (hasPendingResource()) {
			PbLog.d(TAG, " continue to next");
			currentUpdateInfo = takeNextPendingResource();   //取下一个更新的资源
			if (currentUpdateInfo != null) {
				handleResourceUpdate(currentUpdateInfo.Type);
			} else {
				requestUpdateFeedback();
			}
		} else { //没有更新的资源
			PbLog.d(TAG, " no resource to upgrade");
			requestUpdateFeedback();
		}
	}

	/**
	 * After an ignore, the next pending resource is handled; when none is left the service step is
	 * reset, reporting state 2 or -2, before the session ends.
	 */
	private void ignoreResourceUpgrade() {
		if (hasPendingResource()) {
			PbLog.d(TAG, "continue to next");
			currentUpdateInfo = takeNextPendingResource();
			if (currentUpdateInfo != null) {
				handleResourceUpdate(currentUpdateInfo.Type);
			} else {
				resetUpdateStep(true);
				endUpdate(true);
			}
		} else {
			PbLog.d(TAG, " no resource to upgrade");
			resetUpdateStep(true);
			endUpdate(true);
		}
	}
	
	private void handleDownloadResult(JSONObject json) {
	}

	private void handleUpdateResult(JSONObject json) {
	}

	/**
	 * Produces a JSON array of prefix groups,
	 * [["pbres/native/","pbres/web0/"],["pbres/web1/"],["customWeb/"]], sent as PathFilter by
	 * beginUpdate.
	 */
	private String buildPathFilter() {
		JSONArray pathfilterArray = new JSONArray();

		JSONArray webpbreslist = new JSONArray();
		webpbreslist.add("pbres/native/");
		webpbreslist.add("pbres/web0/");
		pathfilterArray.add(webpbreslist);

		JSONArray pbres1list = new JSONArray();
		pbres1list.add("pbres/web1/");
		pathfilterArray.add(pbres1list);

		JSONArray appcustomweblist = new JSONArray();
		appcustomweblist.add("customWeb/");
		pathfilterArray.add(appcustomweblist);

		return pathfilterArray.toJSONString();
	}

	/**
	 * When resumeAfterUpdate is set, the step is forced to 0 and the flag cleared, so a resume
	 * runs once and the next pass starts with a fresh version check.
	 */
	private void beginUpdate() {
		int ret = -1;  //调用更新插件接口返回值
		if (resumeAfterUpdate) {
			updateStep = 0;
			resumeAfterUpdate = false;
		}
		// Reads the cached field only; startUpgrade's call to loadLocalUpdateInfo must already
		// have filled it.
		if (updateService == null) {
			state = -3;
			notifyState(state);
			return;
		}
		JSONObject beginparams = new JSONObject();
		beginparams.put("AppVersion", appVersion);
		beginparams.put("AppID", APP_ID);
		beginparams.put("PlatID", PLAT_ID);
		String channelID = PbGlobalData.getInstance().getUpgradeChannel();
		if (channelID == null) {
			channelID = "";
		}
		beginparams.put("ChannelID", channelID);
		beginparams.put("CompanyID", companyId);
		beginparams.put("RootPath", rootPath);
		beginparams.put("User", userAccount);
		String mac = PbGlobalData.getInstance().getLocalMacAddress();
		beginparams.put("MacAddress", mac);
		beginparams.put("ResOwner", resOwner);
		beginparams.put("PriCompanyID", priCompanyId);
		String pathfilter = buildPathFilter();
		beginparams.put("PathFilter", pathfilter);
		String imei = PbGlobalData.getInstance().getIMEI(true);
		beginparams.put("UUID", imei);
		String strParams = beginparams.toJSONString();
		// Mode 0 opens a new session; a non-negative return reports 3 and dispatches step 0, which
		// is a version check.
		if (updateStep == 0) {
			ret = updateService.BeginUpdate(0, strParams);  //开始处理更新
			PbLog.d(TAG, "begin update 0 .strParams:" + strParams);
			updateStep = 0;
			PbLog.d(TAG, "current update step:" + updateStep);
			if (ret < 0) {
				state = -3;
				notifyState(state);
			} else {
				state = 3;
				notifyState(state);
				dispatchStep(updateStep);
			}
		} else {
			// Mode 1 returns the step at which the service resumes; a negative result is turned
			// back to 0 and reported as -3.
			updateStep = updateService.BeginUpdate(1, strParams);  //开始升级
			PbLog.d(TAG, "begin update 1. strParams:" + strParams);
			PbLog.d(TAG, "current update step:" + updateStep);
			if (updateStep < 0) {
				updateStep = 0;
				state = -3;
				notifyState(state);
			} else {
				state = 3;
				notifyState(state);
				// Steps 1 to 5 mean an interrupted session: the saved info is reloaded, and
				// dispatchStep continues at updateStep, which the reload may replace with the
				// stored UpdateStep. Only the item whose Type matches the stored ResType is
				// resumed; if it is missing or not pending, the step is reset and the session
				// ends.
				if (updateStep > 0 && updateStep < 6) {
					resumeAfterUpdate = true;
					ret = loadLocalUpdateInfo();
					if (ret < 0) {
						dispatchStep(updateStep);
					} else {
						PbUpdateInfo updateInfo = findInfoByType(PbSTD.StringToInt(resType));
						if (updateInfo != null) {
							PbLog.d(TAG, "proceed to upgrade last  update. info:" + updateInfo.toString());
						}
						if (updateInfo != null && updateInfo.bNeedUpdate) {
							currentUpdateInfo = updateInfo;
							// Clearing the flag and the list leaves this the only resource, so
							// after it is applied advanceResourceUpgrade goes straight to
							// feedback.
							currentUpdateInfo.bNeedUpdate = false;
							updateInfoList.clear();
							dispatchStep(updateStep);
						} else {
							resetUpdateStep(true);
							endUpdate(true);
						}
					}
				} else {
					// Covers step 0, step 6 and values above 6; dispatchStep sends a version check
					// for 0 and 6 and ignores the rest.
					dispatchStep(updateStep);
				}
			}
		}
	}

	/**
	 * Returns the service's code, 0 on success, or -1 without a service, which reports -8 even
	 * when notify is false. With notify, 0 is reported as state 0, which calls beginUpdate when
	 * resuming, and any other code as -8, which clears resumeAfterUpdate.
	 */
	private int endUpdate(boolean notify) {
		cancelTimeoutTimer();
		if (updateService == null) {
			state = -8;
			notifyState(state);
			return -1;
		}
		int ret = updateService.EndUpdate("");
		PbLog.d(TAG, "end update. ret:" + ret);
		if (notify) {
			if (ret == 0) {
				notifyState(0);
			} else {
				notifyState(-8);
			}
		}
		return ret;
	}

	/**
	 * Each request method re-arms the timeout, calls the service, stores the request number in its
	 * requestCodes slot and reports its stage's negative state if that number is negative; the
	 * reply arrives later in processModuleData.
	 */
	private void requestVersionCheck() {
		startTimeoutTimer();
		if (updateService == null) {
			state = -4;
			notifyState(state);
			return;
		}
		requestCodes[0] = updateService.RequestVersionCheck(0, 0, "");
		PbLog.d(TAG, "request version check. requestcode:" + requestCodes[0]);
		if (requestCodes[0] < 0) {
			state = -4;
			notifyState(state);
		}
	}

	/**
	 * Sends the type as a string parameter, so type 2 gives {"ResType":"2"}.
	 */
	private void requestDownloadResource(int type) {
		startTimeoutTimer();
		if (updateService == null) {
			state = -5;
			notifyState(state);
			return;
		}
		JSONObject params = new JSONObject();
		params.put("ResType", String.valueOf(type));
		String strParams = params.toJSONString();
		requestCodes[1] = updateService.RequestDownloadResource(0, 0, strParams);  //下载资源
		PbLog.d(TAG, "request download resource. strParams:" + strParams + " requestcode:" + requestCodes[1]);
		if (requestCodes[1] < 0) {
			state = -5;
			notifyState(state);
		}
	}

	private void requestUpdateResource() {
		startTimeoutTimer();
		if (updateService == null) {
			state = -6;
			notifyState(state);
			return;
		}
		requestCodes[2] = updateService.RequestUpdateResource(0, 0, "");
		PbLog.d(TAG, "request update resource. requestcode:" + requestCodes[2]);
		if (requestCodes[2] < 0) {
			state = -6;
			notifyState(state);
		}
	}

	/**
	 * True if any item still has bNeedUpdate set; takeNextPendingResource clears that flag on each
	 * item it hands out.
	 */
	private boolean hasPendingResource() {
		if (updateInfoList != null && !updateInfoList.isEmpty()) {
			for (PbUpdateInfo item : updateInfoList) {
				if (item != null && item.bNeedUpdate) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Picks pending resources in a fixed order: every priority item (Method "1") first, then
	 * normal ("0"), then silent ("2"). Clearing bNeedUpdate means each item is taken only once.
	 * Returns null when nothing is pending or the Method is none of these, which callers handle
	 * like nothing pending.
	 */
	private PbUpdateInfo takeNextPendingResource() {
		if (updateInfoList != null && !updateInfoList.isEmpty()) {
			for (PbUpdateInfo item : updateInfoList) {
				if (item != null && item.bNeedUpdate && String.valueOf(UPDATE_METHOD_PRIORITY).equals(item.Method)) {
					item.bNeedUpdate = false;
					return item;
				}
			}
			for (PbUpdateInfo item : updateInfoList) {
				if (item != null && item.bNeedUpdate && String.valueOf(UPDATE_METHOD_NORMAL).equals(item.Method)) {
					item.bNeedUpdate = false;
					return item;
				}
			}
			for (PbUpdateInfo item : updateInfoList) {
				if (item != null && item.bNeedUpdate && String.valueOf(UPDATE_METHOD_SILENT).equals(item.Method)) {
					item.bNeedUpdate = false;
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first item with the given Type, or null when none matches or the list is empty.
	 */
	private PbUpdateInfo findInfoByType(int type) {
		if (updateInfoList != null && !updateInfoList.isEmpty()) {
			for (PbUpdateInfo item : updateInfoList) {
				if (item.Type == type) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * If the user chose ignore and the service returns 1 or 2, the session is reset and ended here
	 * without waiting for a reply; a negative number reports -7 and ends the session.
	 */
	private void requestUpdateFeedback() {
		startTimeoutTimer();
		if (updateService == null) {
			state = -7;
			notifyState(state);
			return;
		}
		requestCodes[3] = updateService.RequestUpdateFeedback(0, 0, "");
		PbLog.d(TAG, "request update feedback." + requestCodes[3]);
        if (userChoice == 1 && (requestCodes[3] == 1 || requestCodes[3] == 2)) {
            resetUpdateStep(true);
            endUpdate(true);
        } else if (requestCodes[3] < 0) {
			state = -7;
			notifyState(state);
			endUpdate(true);
		}
	}

	/**
	 * State becomes 2 when the service returns 0 and -2 otherwise; with notify false nothing is
	 * reported unless the service is missing, which always reports -2.
	 */
	private void resetUpdateStep(boolean notify) {
		if (updateService == null) {
			state = -2;
			notifyState(state);
			return;
		}
		int ret = updateService.ResetUpdateStep("");
		PbLog.d(TAG,"ResetUpdateStep. ret:" + ret);
 		if (ret == 0) {
			state = 2;
		} else {
			state = -2;
		}
		if (notify) {
			notifyState(state);
		}
	}

	/* 处理版本检测请求返回的结果，生成更新数据 */
	private void handleVersionCheckResult(JSONObject json, Activity activity) {
		// Both holders are emptied first, so a reply without VerList leaves no app upgrade and no
		// resources and the flow goes to startResourceUpgrade, which ends the session. Type 0
		// fills the app entry, types 1 to 3 join the list and other types are dropped.
		appUpdateInfo.clear();
		updateInfoList.clear();
		if (json != null) {
			resOwner = json.getAsString("ResOwner");
			priCompanyId = json.getAsString("PriCompanyID");
			currentResVer = json.getAsString("LocalVer");
			PbPreferenceEngine.getInstance().saveString(
					PbGlobalData.getInstance().getAppPreferenceName(), "appresver",
					currentResVer);
			JSONArray verlist = (JSONArray) json.get("VerList");
			if (verlist != null) {
				PbLog.d(TAG, "version check:" + verlist.toJSONString());
				for (int i = 0; i < verlist.size(); i++) {
					JSONObject info = (JSONObject) verlist.get(i);
					if (info != null) {
						int type = PbSTD.StringToInt(info.getAsString("Type"));
						if (type == 0) { //APK 更新
							appUpdateInfo = parseUpdateItem(info);
						} else if (type == 1 || type == 2 || type == 3) { //资源更新
							updateInfoList.add(parseUpdateItem(info));
						}
					}
				}
			}
		}
		// A pending app entry comes first; resources start only when its prompt is cancelled or
		// its version was saved as avoided.
		if (appUpdateInfo.bNeedUpdate) {
			updateAppByURL(true, activity);
		} else {
			startResourceUpgrade();
		}
	}

	/**
	 * Keeps LocalVer from the feedback reply in memory and in preferences under "appresver".
	 */
	private void handleLocalVersionResult(JSONObject json) {
		if (json != null) {
			currentResVer = json.getAsString("LocalVer");
			PbPreferenceEngine.getInstance().saveString(
					PbGlobalData.getInstance().getAppPreferenceName(), "appresver",
					currentResVer);
		}
	}

	/**
	 * Only re-arms the timeout; the bundle is not read.
	 */
	public void processModuleRepData(Bundle bundle) {
		startTimeoutTimer();
	}

	/**
	 * Re-arming the timer first keeps a long chain of replies from timing out. A negative
	 * errorCode maps functionNO 1 to 4 onto states -4 to -7, any other to -4, and the flow stops
	 * after that report.
	 */
	public void processModuleData(Bundle bundle, Activity activity) {

		startTimeoutTimer();

		int requestNo = bundle.getInt("requestNO");
		int functionNo = bundle.getInt("functionNO");
		long errorCode = bundle.getLong("errorCode");
		JSONObject jdata = (JSONObject) bundle.getSerializable("jData");

		PbLog.e("upgrade", " on data return reqNO:" + requestNo + " FunctionNO:" + functionNo + " \n  errorcode:" + errorCode + " jdata:" + (jdata == null ? "null" : jdata.toJSONString()));

		if (errorCode < 0) {
			switch (functionNo) {
				case 1:
					state = -4;
					break;
				case 2:
					state = -5;
					break;
				case 3:
					state = -6;
					break;
				case 4:
					state = -7;
					break;
				default:
					state = -4;
					break;
			}
			notifyState(state);
		} else {
			// Version check reply: state 4 is reported, the upgrade lists are built and acted on,
			// then the slot is cleared.
			if (requestNo == requestCodes[0]) {
				state = 4;
				notifyState(state);
				handleVersionCheckResult(jdata, activity);
				requestCodes[0] = -1;
			} else if (requestNo == requestCodes[1]) {
				state = 5;
				handleDownloadResult(jdata);
				notifyState(state);
				if (currentUpdateInfo.Method.equals(String.valueOf(UPDATE_METHOD_SILENT))) {
					endUpdate(true);
				} else {
					requestUpdateResource();
				}
				requestCodes[1] = -1;
			} else if (requestNo == requestCodes[2]) {
				state = 6;
				handleUpdateResult(jdata);
				notifyState(state);
				advanceResourceUpgrade();
				requestCodes[2] = -1;
			} else if (requestNo == requestCodes[3]) {
				state = 7;
				handleLocalVersionResult(jdata);
				notifyState(state);
				if (resumeAfterUpdate) {
					endUpdate(false);
					beginUpdate();
				} else {
					endUpdate(true);
				}
				requestCodes[3] = -1;
			}
		}
	}

	/**
	 * Reads the service's stored upgrade info into a 1024 * 10 = 10240 byte buffer, passing the
	 * current ResOwner and PriCompanyID. Returns 0 when the JSON parses and -1 otherwise; a
	 * negative service result also resets the stored step silently. The version file is rewritten
	 * whenever appVersion differs from the stored AppVersion ignoring case, e.g. "2.0" against
	 * "1.9".
	 */
	private int loadLocalUpdateInfo() {
		if (getUpdateService() != null) {
			JSONObject params = new JSONObject();
			if (resOwner == null) {
				resOwner = "";
			}
			params.put("ResOwner", resOwner);
			if (priCompanyId == null) {
				priCompanyId = "";
			}
			params.put("PriCompanyID", priCompanyId);
			String strParams = params.toJSONString();
			byte[] content = new byte[1024 * 10];
			int ret = updateService.GetUpdateAppInfo(content, 1024 * 10, strParams);
			if (ret < 0) {
				ret = -1;
				resetUpdateStep(false);
			} else {
				try {
					JSONObject json = (JSONObject) JSONValue.parse(content);
					if (parseUpdateInfo(json)) {
						ret = 0;
					} else {
						ret = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ret = -1;
				}
			}
			if (appVersion.compareToIgnoreCase(beforeVersion) != 0) {
				writeVersionConfig();
			}
			return ret;
		}
		return -1;
	}

	/**
	 * Null strings become empty, UpdateStep is parsed to an int and ResType kept as a string for
	 * findInfoByType. The lists are rebuilt only when VerList exists; otherwise earlier entries
	 * stay. Returns false only for null JSON.
	 */
	private boolean parseUpdateInfo(JSONObject json) {
		if (json != null) {
			beforeVersion = json.getAsString("AppVersion");
			if (beforeVersion == null) {
				beforeVersion = "";
			}
			resOwner = json.getAsString("ResOwner");
			if (resOwner == null) {
				resOwner = "";
			}
			priCompanyId = json.getAsString("PriCompanyID");
			if (priCompanyId == null) {
				priCompanyId = "";
			}
			resVersion = json.getAsString("ResVersion");
			if (resVersion == null) {
				resVersion = "";
			}
			versionDate = json.getAsString("VersionDate");
			if (versionDate == null) {
				versionDate = "";
			}
			updateStep = PbSTD.StringToInt(json.getAsString("UpdateStep"));
			resType = json.getAsString("ResType");
			JSONArray verlist = (JSONArray) json.get("VerList");
			if (verlist != null) {
				appUpdateInfo.clear();
				updateInfoList.clear();
				for (int i = 0; i < verlist.size(); i++) {
					JSONObject info = (JSONObject) verlist.get(i);
					if (info != null) {
						int type = PbSTD.StringToInt(info.getAsString("Type"));
						if (type == 0) { //APK 更新
							appUpdateInfo = parseUpdateItem(info);
						} else if (type == 1 || type == 2 || type == 3) { //资源更新
							updateInfoList.add(parseUpdateItem(info));
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Reads AppVersion, ResVersion and VersionDate from VersionConfig.cfg; an empty file or
	 * content that fails to parse leaves the fields as they were.
	 */
	private void readVersionConfig() {
		String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("VersionConfig.cfg");
		PbFileService pbFS = new PbFileService(context);
		String data = pbFS.readFileWithPath(path);
		if (data != null && !data.isEmpty()) {
			try {
				JSONObject json = (JSONObject) JSONValue.parse(data);
				if (json != null) {
					beforeVersion = json.getAsString("AppVersion");
					resVersion = json.getAsString("ResVersion");
					versionDate = json.getAsString("VersionDate");
					PbLog.e("upgrade", "read version fig:" + json.toJSONString());
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Saves AppVersion, ResOwner and PriCompanyID to VersionConfig.cfg, turning a null appVersion
	 * into an empty string first.
	 */
	private void writeVersionConfig() {
		String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("VersionConfig.cfg");
		JSONObject versionJson = new JSONObject();
		if (appVersion == null) {
			appVersion = "";
		}
		versionJson.put("AppVersion", appVersion);
		versionJson.put("ResOwner", resOwner);
		versionJson.put("PriCompanyID", priCompanyId);
		String data = versionJson.toJSONString();
		if (data != null && !data.isEmpty()) {
			PbFileService pbFS = new PbFileService(context);
			pbFS.saveFileWithPath(path, data);
			PbLog.e("upgrade", "write version fig:" + versionJson.toJSONString());
		}
	}

	private PbUpdateInfo parseUpdateItem(JSONObject info) {
		PbUpdateInfo updateInfo = new PbUpdateInfo();
		int type = PbSTD.StringToInt(info.getAsString("Type"));
		if (type == 0 || type == 1 || type == 2 || type == 3) {
			updateInfo.bNeedUpdate = true;
			updateInfo.Type = type;
			updateInfo.LocalVer = currentResVer;
			updateInfo.Method = info.getAsString("Method");
			updateInfo.RemoteVer = info.getAsString("RemoteVer");
			String RemoteVer = "";
			if (updateInfo.RemoteVer != null && !updateInfo.RemoteVer.isEmpty()) {
				String RemoteAppVer = "";

				String[] list = updateInfo.RemoteVer.split("\\.");
				if (list != null) {
					if (list.length > 4) {
						RemoteAppVer = list[0] + "." + list[1] + "." + list[2] + "." + list[3];
					}
				}
				RemoteVer = RemoteAppVer;
			}
			if (!TextUtils.isEmpty(RemoteVer)) {
				updateInfo.RemoteAppVer = RemoteVer;
			}
			updateInfo.VerDate = info.getAsString("VerDate");
			updateInfo.VersionNote = info.getAsString("VersionNote");
			updateInfo.Info = info.getAsString("Info");

			if (info.getAsString("OldVer") != null) {
				updateInfo.OldVer = info.getAsString("OldVer");
			}
			if (info.getAsString("NewVer") != null) {
				updateInfo.NewVer = info.getAsString("NewVer");
			}
		}
		return updateInfo;
	}

	/**
	 * Steps 1 and 2 need currentUpdateInfo; without one nothing is requested at that step.
	 */
	private void dispatchStep(int updateStep) {
		switch (updateStep) {
			case 0:
			case 6:
				requestVersionCheck();
				break;
			case 1:
			case 2:
				if (currentUpdateInfo != null) {
					handleResourceUpdate(currentUpdateInfo.Type);
				}
				break;
			case 3:
			case 4:
				requestUpdateResource();
				break;
			case 5:
				requestUpdateFeedback();
				break;
			default:
				break;
		}
	}

	/**
	 * States 1 to 8 map to listener codes 1002 to 1009, and -1 and the failures to 1001. States 0,
	 * -2 and -3 call beginUpdate when resuming; since beginUpdate clears resumeAfterUpdate first,
	 * a resume that fails again with -3 reports 1001 instead of repeating. -9 closes the session
	 * silently and then resumes or reports 1001.
	 */
	private void notifyState(int state) {
		switch (state) {
			case 0:
				if (resumeAfterUpdate) {
					beginUpdate();
				} else {
					stateListener.onUpgradeStateChanged(1001, "", null, false, -1);
				}
				break;
			case -1:
				stateListener.onUpgradeStateChanged(1001, "", null, false, -1);
				break;
			case 1:
				stateListener.onUpgradeStateChanged(1002, "", null, false, -1);
				break;
			case 2:
				stateListener.onUpgradeStateChanged(1003, "", null, false, -1);
				break;
			case 3:
				stateListener.onUpgradeStateChanged(1004, "", null, false, -1);
				break;
			case 4:
				stateListener.onUpgradeStateChanged(1005, "", null, false, -1);
				break;
			case 5:
				stateListener.onUpgradeStateChanged(1006, "", null, false, -1);
				break;
			case 6:
				stateListener.onUpgradeStateChanged(1007, "", null, false, -1);
				break;
			case 7:
				stateListener.onUpgradeStateChanged(1008, "", null, false, -1);
				break;
			case 8:
				stateListener.onUpgradeStateChanged(1009, "", null, false, -1);
				break;
			case -8:
				resumeAfterUpdate = false;
				stateListener.onUpgradeStateChanged(1001, "", null, false, -1);
				break;
			case -9:
				if (endUpdate(false) == 0) {
					if (resumeAfterUpdate) {
						beginUpdate();
					} else {
						stateListener.onUpgradeStateChanged(1001, "", null, false, -1);
					}
				} else {
					stateListener.onUpgradeStateChanged(1001, "", null, false, -1);
				}
				break;
			case -2:
			case -3:
				if (resumeAfterUpdate) {
					beginUpdate();
				} else {
					stateListener.onUpgradeStateChanged(1001, "", null, false, -1);
				}
				break;
			case -4:
				stateListener.onUpgradeStateChanged(1001, "", null, false, -1);
				break;
			case -5:
				stateListener.onUpgradeStateChanged(1001, "", null, false, -1);
				break;
			case -6:
				stateListener.onUpgradeStateChanged(1001, "", null, false, -1);
				break;
			case -7:
				stateListener.onUpgradeStateChanged(1001, "", null, false, -1);
				break;
			default:
				break;

		}
	}

	/**
	 * Ignore and confirm record the user's choice and re-arm the timer, and confirm downloads the
	 * given type. Confirming an optional app upgrade only sets upgradeClicked, and cancelling it
	 * continues to resources when fromUser, or else resumes the current step.
	 */
	public void handleAction(PbStartupController.STARTUP_ACTION action, int type, boolean fromUser) {
		switch (action) {
			case PB_UPGRADE_RES_IGNORE:
				startTimeoutTimer();
                userChoice = 1;
                PbLog.d(TAG, " user click /ignore/ button **************");
                ignoreResourceUpgrade();
				break;
			case PB_UPGRADE_RES_CONFIRM:
				startTimeoutTimer();
                userChoice = 2;
                PbLog.d(TAG, " user click /upgrade/ button **************");
                requestDownloadResource(type);
				break;
			case PB_APK_UPGRADE_UNFORCE_CONFIRM:  //用户点击的是apk版本升级的升级可选升级按钮
				upgradeClicked = true;
				break;
			case PB_APK_UPGRADE_UNFORCE_CANCEL:
				if (fromUser) {
					startResourceUpgrade();
				} else {
					dispatchStep(updateStep);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Replaces any running timer. The task cancels its own timer, so despite the period it fires
	 * once, after 10 s, posting message 104 with arg1 -9 and the timer as obj; mHandler acts on it
	 * only while that timer is still the current one.
	 */
	private void startTimeoutTimer() {
		cancelTimeoutTimer();
		final Timer timer = new Timer();
		timeoutTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				Message msg = new Message();
				msg.what = 104;
				msg.arg1 = -9;
				msg.obj = timer;
				mHandler.sendMessage(msg);
				PbLog.e("upgrade", " TIME_OUT");
			}
		}, TIMEOUT_MS, (long)TIMEOUT_MS);
	}

	/**
	 * Works when no timer is armed; clearing the field makes a message from an earlier timer fail
	 * the identity check in mHandler.
	 */
	private void cancelTimeoutTimer() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		timeoutTimer = null;
	}

	public void onDestroy() {
	}

	/**
	 * One VerList entry; its constructor is private, so only the manager creates items.
	 * bNeedUpdate marks it pending until takeNextPendingResource hands it out.
	 */
	public class PbUpdateInfo {
		public String LocalVer = "";  //本地版本
		public String RemoteVer = ""; //远程版本
		public String RemoteAppVer = "";
		public String VerDate = "";
		public int Type = 0;
		public String Method = "";
		public String Info = "";
		public String VersionNote = "";
		public boolean bNeedUpdate = false;
		public String OldVer = "";
		public String NewVer = "";

		private PbUpdateInfo() {
			resetFields();
		}

		public void clear() {
			resetFields();
		}

		private void resetFields() {
			LocalVer = "";
			RemoteVer = "";
			RemoteAppVer = "";
			VerDate = "";
			Type = 0;
			Method = "";
			Info = "";
			VersionNote = "";
			bNeedUpdate = false;
			OldVer = "";
			NewVer = "";
		}

		@Override
		public String toString() {
			// Leaves out bNeedUpdate, OldVer and NewVer.
			return " localVer:" + LocalVer
					+ " remoteVer:" + RemoteVer
					+ " RemoteAppVer:" + RemoteAppVer
					+ " Verdate:" + VerDate
					+ "type:" + String.valueOf(Type)
					+ " method:" + Method
					+ " info:" + Info
					+ " versionNote:" + VersionNote;
		}
	}

	// 主线程消息处理：100/104 通知状态，101 执行升级步骤
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int data = msg.arg1;
			switch (msg.what) {
				case 100:
					notifyState(data);
					break;
				case 101:
					dispatchStep(data);
					break;
				case 104:
					// A null obj also passes, so a 104 message without a timer acts like 100; one
					// from a timer passes only if that timer is still current.
					if (msg.obj == null || msg.obj == timeoutTimer) {
						notifyState(data);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
}
