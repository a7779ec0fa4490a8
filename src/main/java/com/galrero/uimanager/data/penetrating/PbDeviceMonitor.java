/*
 * Gathers device information through one of several vendor SDKs, chosen by a desk-type string, and
 * returns it as a map of string keys to string values. The asynchronous entry points run
 * collection on the shared executor, or through UserApi's listener for the FM type. The map is
 * then delivered by posting to the given Handler when one is supplied, or directly on the
 * collecting thread otherwise. The desk-type path drops empty values before delivery, while the H5
 * path keeps its own named keys unfiltered. One lazily created instance holds the flags for
 * one-time SDK init and for the prefetch path.
 */
package com.galrero.uimanager.data.penetrating;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.apexsoft.deviceinfo.library.DeviceInfo;
import com.apexsoft.deviceinfo.library.DeviceResult;
import com.dfitc.ftpts.info.collect.DfitcInfoManger;
import com.hundsun.base.HsSysInfoUtils;
import com.kingstar.info.infomanager;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.thirdsdkinterface.PbInfoCollectCallback;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;
import com.sfit.ctp.info.DeviceInfoManager;

import java.util.HashMap;

import org.skylark.deepsupervise.UserApi;

public class PbDeviceMonitor implements PbInfoCollectionInterface{

	/**
	 * Created lazily by getInstance, whose class-level lock keeps two threads from each creating
	 * an instance.
	 */
	static PbDeviceMonitor instance = null;

	/**
	 * Set after the first HsSysInfoUtils.init call so later collections skip initialising that SDK
	 * again.
	 */
	boolean hsInitialized = false;
	/**
	 * When true, getCtpInfo tries the bytes prefetched by PbCTPPrefetch before collecting afresh.
	 */
	boolean preMode = false;

	private PbDeviceMonitor() {
	}

	public synchronized static PbDeviceMonitor getInstance() {
		if (instance == null) {
			instance = new PbDeviceMonitor();
		}
		return instance;
	}


	/**
	 * Returns the prefetched bytes only when preMode is on and the prefetch is non-null and
	 * non-empty. In every other case, including a null or zero-length prefetch, it falls back to a
	 * live DeviceInfoManager collection.
	 */
	private byte[] getCtpInfo(Context context) {
		if (preMode) {
			PbLog.d("PbDeviceMonitor", " getCTPInfo. preMode: true");
			byte[] ctpInfo = PbCTPPrefetch.getInstance().getPrefetchInfo();
			if (ctpInfo != null && ctpInfo.length > 0) {
				return ctpInfo;
			}
		}
		return DeviceInfoManager.getCollectInfo(context);
	}

	@Override
	public void asyncGetDeviceInfo(Handler handler, PbInfoCollectCallback infoCallback, String deskType, String env) {
		dispatchDeviceInfo(handler, infoCallback, deskType, env);
	}

	@Override
	public HashMap<String, String> syncGetDeviceInfo(String deskType, String env){
		return collectDeviceInfo(PbGlobalData.getInstance().getContext(),deskType, env);
	}

	@Override
	public void asyncGetDeviceInfoForH5(Handler handler, PbInfoCollectCallback infoCallback, String ppuType) {
		asyncCollectForH5(handler, infoCallback, ppuType);
	}

	/**
	 * Logging helper that reports "main thread" when running on the main looper's thread, else the
	 * thread's own name.
	 */
	private String getThreadName(){
	    String result;
	    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
	        result = "main thread";
        } else {
	        result = Thread.currentThread().getName();
        }
        return result;
    }

	/**
	 * Uses the first desk-type check that matches and fills fixed numeric keys. Every branch sets
	 * 2067 to the Base64 of the raw SDK result, plus 7054 and 7064 from the matching version
	 * class; the other keys vary by branch.
	 */
	private HashMap<String, String> collectDeviceInfo(Context context, String deskType, String env) {
		HashMap<String, String> deviceInfo = new HashMap<>();
		long collectTime = System.currentTimeMillis();
		PbLog.d("PbDeviceMonitor", " thread:" + getThreadName());
		// Any Throwable, including errors raised by native libraries, is caught and logged, so the
		// caller gets whatever keys were put before the failure instead of an exception.
		try {
			if (PbDataTools.isCTPType(deskType)) {
				byte[] ctpInfo = getCtpInfo(context);
				deviceInfo.put("2067", BaseUtils.base64encode(ctpInfo));
				deviceInfo.put("7054", new PbCTPLibVersion(env).getVersionInfo());
				deviceInfo.put("7064", new PbCTPLibVersion(env).getNewVersionInfo());
				// Here 7041 is elapsed milliseconds, e.g. a start at 1000 and a reading of 1250
				// give "250"; the HS branch instead stores the SDK's completion value under the
				// same key.
				long time = System.currentTimeMillis() - collectTime;
				deviceInfo.put("7041", String.valueOf(time));
				PbLog.d("PbDeviceMonitor", " get CTP info : cost(ms):" + time);
			} else if (PbDataTools.isHengShengType(deskType)) {
				// The SDK must be initialised before its getters are read; the flag makes this
				// happen once per instance.
				initHsSysInfo(context);
				String collectResult = HsSysInfoUtils.getInstance().getSysInfo();
				String collectIndex = HsSysInfoUtils.getInstance().getSysInfoCompletion();
				String abnormalType = HsSysInfoUtils.getInstance().getAbnormalType();
				deviceInfo.put("2067", BaseUtils.base64encode(collectResult));
				deviceInfo.put("7041", collectIndex);
				deviceInfo.put("7040", abnormalType);
				deviceInfo.put("7054", new PbHSLibVersion(env).getVersionInfo());
				deviceInfo.put("7064", new PbHSLibVersion(env).getNewVersionInfo());
				long time = System.currentTimeMillis() - collectTime;
				PbLog.d("PbDeviceMonitor", " get HengSheng info: cost(ms):" + time);
			} else if (PbDataTools.isApesoftType(deskType)) {
				// Both query arguments are 0; the result's numeric code goes to 7040 and its RSA
				// version string to 7042.
				DeviceResult res = getApesoftInfo(context);
				deviceInfo.put("2067", BaseUtils.base64encode(res.getResult()));
				deviceInfo.put("7040", String.valueOf(res.getCode()));
				deviceInfo.put("7042", res.getRsaVersion());
				deviceInfo.put("7054", new PbDDLibVersion(env).getVersionInfo());
				deviceInfo.put("7064", new PbDDLibVersion(env).getNewVersionInfo());
				long time = System.currentTimeMillis() - collectTime;
				PbLog.d("PbDeviceMonitor", " get Dingdian info: cost(ms):" + time);
			} else if (PbDataTools.isKingStar(deskType)) {
				byte[] kingStarSystem = infomanager.KingStar_GetSystemInfo(context);
				deviceInfo.put("2067", BaseUtils.base64encode(kingStarSystem));
				deviceInfo.put("7054", new PbJSDLibVersion(env).getVersionInfo());
				deviceInfo.put("7064", new PbJSDLibVersion(env).getNewVersionInfo());
				long time = System.currentTimeMillis() - collectTime;
				PbLog.d("PbDeviceMonitor", " get kingstar info: cost(ms):" + time);
			}else if (PbDataTools.isFeiChuang(deskType)) {
				byte[] feiChuangSystem = DfitcInfoManger.getSystemInfo(context);
				deviceInfo.put("2067", BaseUtils.base64encode(feiChuangSystem));
				deviceInfo.put("7054", new PbFCLibVersion(env).getVersionInfo());
				deviceInfo.put("7064", new PbFCLibVersion(env).getNewVersionInfo());
				long time = System.currentTimeMillis() - collectTime;
				PbLog.d("PbDeviceMonitor", " get feichuang info: cost(ms):" + time);
			}
		} catch (Throwable e) {
			PbLog.d("PbDeviceMonitor", "GetDeviceInfo Error! PPF TYPE: " + deskType + " ENV:"+env+" Message:" + e.toString());
			System.out.println("PbDeviceMonitor: GetDeviceInfo Error! PPF TYPE: " + deskType + " ENV:"+ env +" Message:" + e.toString());
		}
		return deviceInfo;
	}

	private void asyncCollectForH5(Handler handler, PbInfoCollectCallback infoCallback, String ppuType) {
		// A null or empty type returns at once, so the callback never fires for it.
		if (TextUtils.isEmpty(ppuType)) {
			return;
		}
		Runnable uiRunnable = () -> collectForH5AndNotify(ppuType, handler, infoCallback);
		PbPublicExecutorServices.getPubService().execute(uiRunnable);
	}

	/**
	 * Unlike collectDeviceInfo, this uses named keys, never reads the prefetch and does not filter
	 * empty values. Only CTP and HS types produce entries; any other type yields an empty map.
	 */
	private void collectForH5AndNotify(String ppuType, Handler handler, PbInfoCollectCallback infoCallback) {
		HashMap<String, String> deviceInfo = new HashMap<>();
		Context context = PbGlobalData.getInstance().getContext();
		long begin = System.currentTimeMillis();
		PbLog.d("PbDeviceMonitor", " thread:" + getThreadName());
		try {
			if (PbDataTools.isCTPType(ppuType)) {
				byte[] ctp_result_bytes = DeviceInfoManager.getCollectInfo(context);
				deviceInfo.put("encodeInfo", BaseUtils.base64encode(ctp_result_bytes));
				// Counts raw bytes before encoding, e.g. a 30-byte result gives "30" regardless of
				// the encoded text's length.
				deviceInfo.put("length", String.valueOf(ctp_result_bytes.length));
				deviceInfo.put("type", ppuType);
				PbLog.d("PbDeviceMonitor", " get CTP info : cost(ms):" + (System.currentTimeMillis() - begin));
			} else if (PbDataTools.isHengShengType(ppuType)) {
				initHsSysInfo(context);
				String collectResult = HsSysInfoUtils.getInstance().getSysInfo();
				String collectIndex = HsSysInfoUtils.getInstance().getSysInfoCompletion();
				String abnormalType = HsSysInfoUtils.getInstance().getAbnormalType();
				String detailError = HsSysInfoUtils.getInstance().getDetailError();
				deviceInfo.put("systemInfo", BaseUtils.base64encode(collectResult));
				deviceInfo.put("completeIndex", BaseUtils.base64encode(collectIndex));
				deviceInfo.put("abnormalType", abnormalType);
				deviceInfo.put("detailError", detailError);
				deviceInfo.put("type", ppuType);
				PbLog.d("PbDeviceMonitor", " get HengSheng info: cost(ms):" + (System.currentTimeMillis() - begin));
			}
		} catch (Throwable e) {
			// A failure discards any partial entries, so the callback sees either the branch's
			// full key set or an empty map.
			deviceInfo.clear();
			PbLog.d("PbDeviceMonitor", "getChuanTouForH5 Error! PPF TYPE: " + ppuType + " Message:" + e.toString());
			System.out.println("PbDeviceMonitor: getChuanTouForH5 Error! PPF TYPE: " + ppuType + " Message:" + e.toString());
		} finally {
			if (handler != null) {
				Runnable mRunnable = () -> notifyCallback(infoCallback, deviceInfo);
				handler.post(mRunnable);
			} else {
				// infoCallback is called without a null check, so it must be non-null here.
				infoCallback.onGetInfo(deviceInfo);
			}
		}
	}

	private static void notifyCallback(PbInfoCollectCallback callback, HashMap<String, String> infoMap) {
		callback.onGetInfo(infoMap);
	}

	/**
	 * Starts UserApi's request and returns at once. The map is built in onCompleted, with the
	 * status in 7040 and the elapsed time in 7041; a null infoCallback drops the result.
	 */
	private void collectFmInfo(UserApi api, PbInfoCollectCallback infoCallback, String env) {
		final long begin = System.currentTimeMillis();
		api.cffexit_staticGetSystemInfo(new UserApi.Listener() {

			@Override
			public void onPrepared(int status, String certificate_base64) {
				PbLog.d("PbDeviceMonitor", " on Prepared. status:" + status + " certificate:" + certificate_base64);
			}

			@Override
			public void onCompleted(int status, final String certificate_base64) {
				long time = System.currentTimeMillis() - begin;
				HashMap<String, String> deviceInfo = new HashMap<>();
				deviceInfo.put("7040",String.valueOf(status));
				deviceInfo.put("2067",BaseUtils.base64encode(certificate_base64));
				deviceInfo.put("7054",new PbFMLibVersion(env).getVersionInfo());
				deviceInfo.put("7064",new PbFMLibVersion(env).getNewVersionInfo());
				deviceInfo.put("7041",String.valueOf(time));
				PbLog.d("PbDeviceMonitor", " get fm info: cost(ms):" + time + " status:" + status + " sysInfo:" + certificate_base64);
				if (infoCallback !=null) {
					infoCallback.onGetInfo(deviceInfo);
				}
			}
		});
	}

	/**
	 * Copies only entries whose value is neither null nor empty into a new map and leaves the
	 * source unchanged, e.g. {2067:"abc", 7040:""} yields {2067:"abc"}.
	 */
	private HashMap<String, String> filterEmptyValues(HashMap<String, String> source) {
		HashMap<String, String> collectInfo = new HashMap<>();
		if (source.isEmpty()) {
			return collectInfo;
		}
		for (String key : source.keySet()) {
			String value = source.get(key);
			if (!TextUtils.isEmpty(value)) {
				collectInfo.put(key, value);
				PbLog.d("PbDeviceMonitor", "get device info. " + " "+ key + ":" + value);
			}
		}
		return collectInfo;
	}

	/**
	 * The FM type is driven by the SDK's own listener rather than the executor, and a failure
	 * while getting UserApi or starting the request is logged with no callback made. Every other
	 * type, including unknown ones, is collected on the executor and still delivers a map,
	 * possibly an empty one.
	 */
	private void dispatchDeviceInfo(Handler handler, PbInfoCollectCallback infoCallback, String deskType, String env) {
		Context context = PbGlobalData.getInstance().getContext();
		if (PbDataTools.isFM(deskType)) {
			try {
				UserApi api = UserApi.getInstance(context);
				PbDeviceMonitor.getInstance().collectFmInfo(api,(infoMap) ->
						postFilteredInfo(handler, infoCallback, infoMap), env);
			} catch (Throwable e) {
				PbLog.d("PbDeviceMonitor", "getDeviceInfoInReconnection Error! PPF TYPE: "
						+ deskType + " ENV:"+env+" Message:" + e.toString());
				System.out.println("PbDeviceMonitor: getDeviceInfoInReconnection Error! PPF TYPE: "
						+ deskType + " ENV:"+env+" Message:" + e.toString());
			}
		} else {
			PbPublicExecutorServices.getPubService()
					.execute(() -> collectAndPost(context, deskType, env, handler, infoCallback));
		}
	}

	private void postFilteredInfo(Handler handler, PbInfoCollectCallback infoCallback, HashMap<String, String> source) {
		// With a handler the callback runs on that handler's thread; otherwise it runs on
		// whichever thread the FM listener fires.
		HashMap<String, String> collectInfo = filterEmptyValues(source);
		if (handler != null) {
			Runnable runnable = () -> notifyFilteredCallback(infoCallback, collectInfo);
			handler.post(runnable);
		} else {
			infoCallback.onGetInfo(collectInfo);
		}
	}

	private static void notifyFilteredCallback(PbInfoCollectCallback callback, HashMap<String, String> infoMap) {
		callback.onGetInfo(infoMap);
	}

	private void collectAndPost(Context context, String deskType, String env,
								Handler handler, PbInfoCollectCallback infoCallback) {
		// Runs on an executor thread and reuses collectDeviceInfo, then applies the same filtering
		// and delivery as postFilteredInfo.
		HashMap<String, String> source =
				PbDeviceMonitor.getInstance().collectDeviceInfo(context, deskType, env);
		HashMap<String, String> collectInfo = filterEmptyValues(source);
		if (handler != null) {
			Runnable runnable = () -> deliverInfo(infoCallback, collectInfo);
			handler.post(runnable);
		} else {
			infoCallback.onGetInfo(collectInfo);
		}
	}

	private static void deliverInfo(PbInfoCollectCallback callback, HashMap<String, String> infoMap) {
		callback.onGetInfo(infoMap);
	}

	private DeviceResult getApesoftInfo(Context context) {
		return DeviceInfo.getInstance(context).getInfo(0, 0);
	}


	private void initHsSysInfo(Context context) {
		if (!hsInitialized) {
			HsSysInfoUtils.getInstance().init(context);
			hsInitialized = true;
		}
	}
}
