/*
 * Singleton that sends a batch of market-data startup queries through PbHQController, records each
 * request as a DataQueryEntry keyed by its request code, and matches replies and timeouts back to
 * those entries. startQuery clears the list and sends base-data and general-data queries when
 * isHQSupport or the futures option list calls for them, then a block/zlhy config-file query, then
 * a holiday config-file query. processHQStartupQuery handles replies: a base-data reply triggers
 * the quotation query, a successful config reply caches its JSON in preferences and reloads ZLHY,
 * and a failed one schedules a delayed retry. setModule must run before startQuery, because the
 * config queries read its context. Callers poll isAllStartQueryReady, isQuering and
 * getTimeoutQueries, and re-send timed-out queries with sendTimeoutQueries.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.uimanager.uicontroll.PbDataCommand;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 管理行情启动查询
 *
 */
public class PbHQStartQueryManager 
{
    private final static String TAG = PbHQStartQueryManager.class.getName();
	private static final String HOLIDAY_FILE_NAME = "holidayx.ini";
	/**
	 * Passed with its backslashes unchanged as the file name for HQQueryConfigFile, and compared
	 * case-insensitively with entry.fileName to route replies.
	 */
	private static final String ZLHY_BLOCK_FILE_NAME = "..\\block\\1000.ini";

    /**
     * Both keys live in the "com.galrero.preference.application" store; the reply handler writes
     * reply JSON here, and sendZlhyConfigQuery reads FileSize, FileDate and FileTime back from it.
     */
    public static final String PREF_KEY_HQ_ZLHY = "hq_zlhy_preference";//区分市场zlhy配置文件
    public static final String PREF_KEY_HQ_BLOCK_ALL = "hq_block_all_preference";//全量板块文件配置

	private int moduleId = 0;
	/**
	 * Held weakly so the context is not kept alive; once it is cleared, both config queries return
	 * -1 and startQuery returns false.
	 */
	private WeakReference<Context> contextRef;

	private static PbHQStartQueryManager instance = null;

    public static final synchronized PbHQStartQueryManager getInstance() 
	{
    	if (instance == null)
    	{
    		instance = new PbHQStartQueryManager();
    	}			
    	return instance;
    }

	/**
	 * Without this call contextRef stays null, and contextRef.get() in the config queries throws
	 * NullPointerException.
	 */
	public void setModule(Context context, int v_moduleId) {
		this.contextRef = new WeakReference<Context>(context);
		this.moduleId = v_moduleId;
	}

	/**
	 * Returns false at the first send that yields a negative code; queries already sent stay
	 * recorded. Example: isHQSupport("6") false and an empty futures option list skips base and
	 * general data, but the holiday query is still sent.
	 */
	public boolean startQuery() {

		resetQueryStatus();

        boolean bFutures = PbGlobalData.getInstance().isHQSupport("6");
        boolean bNeedBaseQuery = (bFutures ||
                PbFuturesOptionConfigBean.getInstance().getMarketList().size() > 0);
        if(bNeedBaseQuery) {
            // A result of 0 means no option market was configured; it is not negative, so startup
            // continues.
            int nRet = sendBaseDataQuery();
            if ( nRet < 0) {
                return false;
            }

            nRet = sendGeneralDataQuery();
            if ( nRet < 0) {
                return false;
            }
        }
        if((PbGlobalData.getInstance().isHQSupport("8"))
                || PbGlobalData.getInstance().isHQSupport("0")){
            int nRet = sendZlhyConfigQuery();
            if ( nRet < 0) {
                return false;
            }
        }

        int nRet = sendHolidayConfigQuery();
        if ( nRet< 0) {
            return false;
        }

		return true;
	}

	/**
	 * Entries are collected before resetQueryStatus clears the list; getTimeoutQueries returns a
	 * separate list, so the loop still sees them. Send results are ignored, and true only means at
	 * least one timed-out entry existed.
	 */
	public boolean sendTimeoutQueries() {
		ArrayList<DataQueryEntry> entries = getTimeoutQueries();
		if(null == entries || entries.size() <= 0){
			return false;
		}
		resetQueryStatus();
		for(DataQueryEntry entry : entries){
			if(entry.order == HQ_QUERY_FUNCTION_NO.BASEDATA){
				sendBaseDataQuery();
			}
			else if(entry.order == HQ_QUERY_FUNCTION_NO.GENERALDATA){
				sendGeneralDataQuery();
			}
			else if(entry.order == HQ_QUERY_FUNCTION_NO.QUOTATION){
				sendQuotationQuery();
			}
			else if(entry.order == HQ_QUERY_FUNCTION_NO.CONFIGFILE){
				// Config entries are told apart by file name: the holiday file, or otherwise the
				// zlhy/block query.
				if(!TextUtils.isEmpty(entry.fileName) && entry.fileName.equalsIgnoreCase(HOLIDAY_FILE_NAME)){
					sendHolidayConfigQuery();
				}
				else{
					sendZlhyConfigQuery();
				}
			}
		}
		return true;
	}

	/**
	 * Each value is stored as an entry's order and passed as the function number to the
	 * controller; CONFIGFILE is also compared with the reply's mFunctionNo on timeout.
	 */
	public interface HQ_QUERY_FUNCTION_NO{
		int BASEDATA = 5;
		int GENERALDATA = 999;
		int QUOTATION = 10;
		int CONFIGFILE = 11927552;
	}

	/**
	 * An entry starts as QUERYING, becomes SUCCESS when a reply or a config timeout is handled,
	 * and becomes TIMEOUT through setStatusWhenTimeout if it never returned.
	 */
	public static final int QUERYING = 11;
	public static final int SUCCESS = 12;
	public static final int TIMEOUT = 13;

	class DataQueryEntry{
		int requestCode;
		int order;
		boolean returned;
		/**
		 * Only entries with required set gate isAllStartQueryReady; allQueriesReturned waits for
		 * every entry.
		 */
		boolean required;
		int status;
		String fileName;
	}

	private ArrayList<DataQueryEntry> queryEntries;
	/**
	 * Once true, processHQStartupQuery ignores later replies until resetQueryStatus clears it.
	 */
	boolean allQueriesReturned = false;

	/**
	 * Appends even when the code is negative, and never merges duplicates, so each retry adds a
	 * new entry beside the old one.
	 */
	public synchronized void setDataQueryRequestCode(int order, int code, boolean isRequired, String fileName) {
		if(queryEntries == null) {
			queryEntries = new ArrayList<>();
		}
		DataQueryEntry entry = new DataQueryEntry();
		entry.order = order;
		entry.requestCode = code;
		entry.returned = false;
		entry.required = isRequired;
		entry.status = QUERYING;
		entry.fileName = fileName;
		queryEntries.add(entry);
		PbLog.d("zlhy", " sent data request. order:" +order +" request code:" +code );
	}
	/**
	 * Records the entry as required with no file name; only base-data and quotation queries use
	 * this form.
	 */
	public void setDataQueryRequestCode(int order, int code) {
		setDataQueryRequestCode(order, code, true, "");
	}

	/**
	 * Builds one JSON object whose "2" field holds an array with one object per market code (code
	 * under "3"), taken from the stock, futures and index option lists in that order. Example: two
	 * stock option markets and one index option market give a three-element array. Each list is
	 * also handed to setOptionMarket under type 1, 2 or 4.
	 */
	private int sendBaseDataQuery() {

		PbJSONObject base_obj = new PbJSONObject();
		PbJSONArray ids_array = new PbJSONArray();

		int i,count = 0;

		ArrayList<String> stockOptionList = PbStockOptionConfigBean.getInstance().getQQHQMarketFromMainCfg();
		if(null != stockOptionList){
			count = stockOptionList.size();
			int[] markets = new int[count];
			for (i = 0; i <count ; i++) {
				PbJSONObject market = new PbJSONObject();
				market.put("3", stockOptionList.get(i), false);
				ids_array.add(market.getString());
				markets[i] = PbSTD.StringToInt(stockOptionList.get(i));
			}
			PbHQController.getInstance().setOptionMarket(1, markets, count);
		}

        ArrayList<String> futuresOptionList = PbFuturesOptionConfigBean.getInstance().getMarketList();
		if(null != futuresOptionList){
			count = futuresOptionList.size();
			int[] markets = new int[count];
			for (i = 0; i <count ; i++) {
				PbJSONObject market = new PbJSONObject();
				market.put("3", futuresOptionList.get(i), false);
				ids_array.add(market.getString());
				markets[i] = PbSTD.StringToInt(futuresOptionList.get(i));

				PbHQController.getInstance().setOptionMarket(2, markets, count);
			}
		}

        ArrayList<String> indexOptionList = PbIndexOptionConfigBean.getInstance().getMarketList();
		if(null != indexOptionList){
			count = indexOptionList.size();
			int[] markets = new int[count];
			for (i = 0; i <count ; i++) {
				PbJSONObject market = new PbJSONObject();
				market.put("3", indexOptionList.get(i), false);
				ids_array.add(market.getString());
				markets[i] = PbSTD.StringToInt(indexOptionList.get(i));

				PbHQController.getInstance().setOptionMarket(4, markets, count);
			}
		}

		//没有任何期权市场，则不发送基础数据
		if((null == stockOptionList || 0 == stockOptionList.size()) && (null == futuresOptionList || 0 == futuresOptionList.size()) && (null == indexOptionList || 0 == indexOptionList.size())){
			// Returns before any entry is recorded, so no base reply is awaited and no quotation
			// query follows.
			return 0;
		}
		base_obj.put("2", ids_array.getString(), true);

		String params_json = base_obj.toJSONString();
		int requestCode = PbHQController.getInstance().HQQueryBaseData(0, 0, HQ_QUERY_FUNCTION_NO.BASEDATA, params_json);

		if (0 > requestCode) 
		{
			PbLog.e(TAG, "HQQueryBaseData Errorcode=" + requestCode);
		}
		// Recorded even when requestCode is negative; startQuery then stops on that negative
		// value.
		setDataQueryRequestCode(HQ_QUERY_FUNCTION_NO.BASEDATA, requestCode);
		return requestCode;
	}

	/**
	 * Only sent after a base-data reply, or when a timed-out quotation entry is re-sent.
	 */
	private int sendQuotationQuery() {
		int requestCode = PbHQController.getInstance().initOptionQuotation();
		if (0 > requestCode) 
		{
			PbLog.e(TAG, "HQQueryQuotation Errorcode=" + requestCode);
		}
		setDataQueryRequestCode(HQ_QUERY_FUNCTION_NO.QUOTATION, requestCode);
		return requestCode;
	}

	private int sendGeneralDataQuery() {

		PbJSONObject base_obj = new PbJSONObject();
		base_obj.put("2", "999", false);

		String params_json = base_obj.toJSONString();
		int requestCode = PbHQController.getInstance().HQQueryGeneralData(0, 0, HQ_QUERY_FUNCTION_NO.GENERALDATA, params_json);

		if (0 > requestCode)
		{
			PbLog.e(TAG, "HQQueryGeneralData Errorcode=" + requestCode);
		}
		// Recorded as not required, so readiness does not wait for it, but allQueriesReturned
		// still does.
		setDataQueryRequestCode(HQ_QUERY_FUNCTION_NO.GENERALDATA, requestCode,false, "");

		return requestCode;
	}

	/**
	 * With market "0" supported, the wildcard block files are requested using the cached file
	 * info; otherwise, with "8" supported, the single block file is requested with fixed
	 * parameters. With neither, it returns 0 and records nothing, which can happen when
	 * sendTimeoutQueries calls it.
	 */
	private int sendZlhyConfigQuery() {

		PbJSONObject file_obj;

		Context context = this.contextRef.get();
		if (context == null) {
			return -1;
		}
		String oldJsonStr;
		// The cache key read here matches the key the reply handler writes for the same branch.
		if(PbGlobalData.getInstance().isHQSupport("0")){
			oldJsonStr = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", PREF_KEY_HQ_BLOCK_ALL, "");
		}else{
			oldJsonStr = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", PREF_KEY_HQ_ZLHY, "");
		}
		JSONObject jsonObject = null;
		try{
			// A parse error or a non-object value is swallowed, leaving jsonObject null so the
			// default parameters are used.
			jsonObject = (JSONObject)JSONValue.parse(oldJsonStr);
		}
		catch (Exception e){

		}
		String params_json = "{\"2\":\"0\",\"3\":\"0\",\"4\":\"0\"}";
		String strFileSize = null;
		String strFileDate = null;
		String strFileTime = null;
		if(jsonObject != null){
			strFileSize = (String)jsonObject.get("FileSize");
			strFileDate = (String)jsonObject.get("FileDate");
			strFileTime = (String)jsonObject.get("FileTime");
		}
		// Cached values are used only if all three are non-empty; for example, a FileSize with an
		// empty FileDate falls back to the default parameters.
		if(strFileSize != null && !strFileSize.isEmpty()
				&&(strFileDate != null && !strFileDate.isEmpty())
				&&(strFileTime != null && !strFileTime.isEmpty())) {
			file_obj = new PbJSONObject();
			file_obj.put("2", strFileSize, true);
			file_obj.put("3", strFileDate, true);
			file_obj.put("4", strFileTime, true);
			params_json = file_obj.toJSONString();
		}

		int requestCode = 0;
		if(PbGlobalData.getInstance().isHQSupport("0")) {
            requestCode = sendConfigFileQuery(context, params_json, "..\\block\\*.ini", "");
            setDataQueryRequestCode(HQ_QUERY_FUNCTION_NO.CONFIGFILE, requestCode, false, "..\\block\\*.ini");
        }
		else if(PbGlobalData.getInstance().isHQSupport("8")){
			// This branch always resets to the default parameters, discarding any cached values
			// read above.
			params_json = "{\"2\":\"0\",\"3\":\"0\",\"4\":\"0\"}";
			requestCode = sendConfigFileQuery(context, params_json, ZLHY_BLOCK_FILE_NAME, "");
			setDataQueryRequestCode(HQ_QUERY_FUNCTION_NO.CONFIGFILE, requestCode, false, ZLHY_BLOCK_FILE_NAME);
		}
		return requestCode;
	}

	private int sendHolidayConfigQuery() {
		Context context = this.contextRef.get();
		if (context == null) {
			return -1;
		}
		String params_json = "{\"2\":\"0\",\"3\":\"0\",\"4\":\"0\"}";

		// The module work path is used as the directory; if it is empty, sendConfigFileQuery falls
		// back to the app files directory.
		String relPath = PbKitMain.getInstance().getModuleWorkPath();
		int requestCode = sendConfigFileQuery(context, params_json, HOLIDAY_FILE_NAME, relPath);
		setDataQueryRequestCode(HQ_QUERY_FUNCTION_NO.CONFIGFILE, requestCode, false, HOLIDAY_FILE_NAME);
		return requestCode;
	}

	private int sendConfigFileQuery(Context context, String params_json, String fileName, String genericRelPath){

		int requestCode;
		String strPath;
		// TextUtils.isEmpty also covers null, so both cases use the files directory with a
		// trailing separator.
		if (TextUtils.isEmpty(genericRelPath))
		{
			strPath = context.getFilesDir().getPath() + File.separator;
		}
		else
		{
			strPath = genericRelPath;
		}

		requestCode = PbHQController.getInstance().HQQueryConfigFile(moduleId, moduleId, fileName, strPath, params_json);
		PbLog.d("zlhy", " trade future. zlhy request sent:" +params_json +" block:" +fileName );
		return requestCode;
	}

    /**
     * Only CONFIGFILE timeouts are handled here. A matching entry is marked returned and SUCCESS
     * despite the timeout, so it stops blocking allQueriesReturned, and a retry is scheduled that
     * records a fresh entry.
     */
    public synchronized void processHQStartupQueryTimeout(PbDataCommand dataCommand) {
        if(dataCommand.mFunctionNo == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {
            if(allQueriesReturned) {
                return;
            }
            if(null == queryEntries || queryEntries.isEmpty()) {
                return;
            }
            int reqCode = dataCommand.mReqNo;
            for(DataQueryEntry entry : queryEntries) {

                if(entry.requestCode == reqCode && entry.order == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {
                    if(!TextUtils.isEmpty(entry.fileName) && entry.fileName.equalsIgnoreCase(HOLIDAY_FILE_NAME)) {
                        entry.returned = true;
                        entry.status = SUCCESS;
                        scheduleHolidayRetry();
                        PbLog.d("zlhy", " !!! holidayx is updated from server failed !!!!. timeout");
                    }
                    else {
                        entry.returned = true;
                        entry.status = SUCCESS;
                        scheduleZlhyRetry();
                        PbLog.d("zlhy", " !!! zlhy is updated from server failed !!!!. timeout");
                    }
                }
            }
            updateAllReturnedState();
        }
    }

    /**
     * An entry matches by request code and order together, and every matching entry is marked. For
     * config replies, a negative mErrorcode schedules a retry; otherwise the reply JSON is cached,
     * ZLHY is reloaded and zlhyUpdated is set.
     */
    public void processHQStartupQuery(PbDataCommand dataCommand) {
        if(allQueriesReturned) {
            return;
        }

        if(null == queryEntries || queryEntries.isEmpty()) {
            return;
        }

        int requestCode = dataCommand.mReqNo;
        int functionNo = dataCommand.mFunctionNo;
        boolean foundReq = false;

        JSONObject jsonData = dataCommand.mJsonData;

        synchronized (this) {
            for(DataQueryEntry entry : queryEntries) {
                // Only a base-data reply sets foundReq, which triggers the quotation query after
                // the loop.
                if(entry.requestCode == requestCode && entry.order == HQ_QUERY_FUNCTION_NO.BASEDATA) {
                    entry.returned = true;
                    entry.status = SUCCESS;
                    foundReq = true;
                    PbLog.d("zlhy", " request returned. order:" +entry.order +" code:" +requestCode +"  function no:" +functionNo);
                }
                else if(entry.requestCode == requestCode && entry.order == HQ_QUERY_FUNCTION_NO.QUOTATION) {
                    entry.returned = true;
                    entry.status = SUCCESS;
                    PbLog.d("zlhy", " request returned. order:" +entry.order +" code:" +requestCode +"  function no:" +functionNo);
                }
                else if (entry.requestCode == requestCode && entry.order == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {

                    if(!TextUtils.isEmpty(entry.fileName) && entry.fileName.equalsIgnoreCase(HOLIDAY_FILE_NAME)) {
                        entry.returned = true;
                        entry.status = SUCCESS;
                        if(dataCommand.mErrorcode < 0) {
                            scheduleHolidayRetry();
                            PbLog.d("zlhy", " !!! holidayx is updated from server failed !!!!");
                        } else {
                            PbLog.d("zlhy", " holidayx is updated from server success");
                        }
                    }
                    else if(!TextUtils.isEmpty(entry.fileName) && entry.fileName.equalsIgnoreCase(ZLHY_BLOCK_FILE_NAME)){
						entry.returned = true;
						entry.status = SUCCESS;
						PbLog.d("zlhy", " request returned. order:" + entry.order + " code:" + requestCode + "  function no:" + functionNo);
						if (dataCommand.mErrorcode < 0) {
							scheduleZlhyRetry();
							PbLog.d("zlhy", " !!! zlhy is updated from server failed !!!!");
						}else {
							if(jsonData!=null){
								// The single block file is cached under PREF_KEY_HQ_ZLHY, while
								// the wildcard branch below uses PREF_KEY_HQ_BLOCK_ALL.
								PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", PREF_KEY_HQ_ZLHY, jsonData.toString());
							}
							PbFuturesConfigBean.getInstance().initZLHY();
							zlhyUpdated = true;
							PbLog.d("zlhy", " zlhy is updated from server success");
						}
					}else {
						entry.returned = true;
						entry.status = SUCCESS;
						PbLog.d("zlhy", " request returned. order:" +entry.order +" code:" +requestCode +"  function no:" +functionNo);
						if (dataCommand.mErrorcode < 0) {
							scheduleZlhyRetry();
							PbLog.d("zlhy", " !!! zlhy is updated from server failed !!!!");
						}else {
							if(jsonData!=null){
								PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", PREF_KEY_HQ_BLOCK_ALL, jsonData.toString());
							}
							PbFuturesConfigBean.getInstance().initZLHY();
							zlhyUpdated = true;
							PbLog.d("zlhy", " zlhy is updated from server success");
						}
					}
                }
                else if(entry.requestCode == requestCode && entry.order == HQ_QUERY_FUNCTION_NO.GENERALDATA) {
                    entry.returned = true;
                    entry.status = SUCCESS;
                    PbLog.d("zlhy", " request returned. order:" +entry.order +" code:" +requestCode +"  function no:" +functionNo);
                }
            }
            if(foundReq){
                // The quotation entry is added after the loop finishes, so the list is not
                // modified during iteration; being unreturned, it keeps allQueriesReturned false
                // until its own reply.
                sendQuotationQuery();
            }
            updateAllReturnedState();
        }
    }

    /**
     * Allows two retries, delayed 3000 ms and then 10000 ms (3000 + 7000). resetQueryStatus does
     * not restore these counters, so the budget lasts for the singleton's lifetime.
     */
    int holidayRetryCount = 2;
    long holidayRetryDelay = 3000;
    private void scheduleHolidayRetry() {
        if(holidayRetryCount > 0) {
            // Each retry gets its own Timer, which the task cancels when it runs so the timer
            // thread ends.
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // The resend records a new unreturned entry, so the following
                    // updateAllReturnedState leaves allQueriesReturned false.
                    sendHolidayConfigQuery();
                    updateAllReturnedState();
                }
            };

            timer.schedule(timerTask, holidayRetryDelay);
            PbLog.d("zlhy", " try download holidayx again from server in delay:" +holidayRetryDelay);
            holidayRetryDelay += 7000;
            holidayRetryCount--;
        }
    }

    int zlhyRetryCount = 2;
    long zlhyRetryDelay = 3000;
    /**
     * Same budget and delays as the holiday retry, but counted separately.
     */
    private void scheduleZlhyRetry() {
        if(zlhyRetryCount > 0) {
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    sendZlhyConfigQuery();
                    updateAllReturnedState();
                }
            };
            timer.schedule(timerTask, zlhyRetryDelay);
            PbLog.d("zlhy", " try download zlhy again from server in delay:" +zlhyRetryDelay);
            zlhyRetryDelay += 7000;
            zlhyRetryCount--;
        }
    }

    /**
     * Set only by a successful zlhy/block config reply; callers read it with isZLHYUpdated and
     * clear it with resetZLHYState.
     */
    boolean zlhyUpdated = false;
    public boolean isZLHYUpdated() {
        return zlhyUpdated;
    }

    public void resetZLHYState() {
        zlhyUpdated = false;
    }

	/**
	 * An empty or null list counts as not returned, so the flag becomes true only after at least
	 * one query is recorded and every entry has returned.
	 */
	private synchronized void updateAllReturnedState(){
		if(null == queryEntries || queryEntries.isEmpty()) {
			allQueriesReturned = false;
		}
		else{
			for (DataQueryEntry entry : queryEntries) {
				if (!entry.returned) {
					allQueriesReturned = false;
					return;
				}
			}
			allQueriesReturned = true;
			PbLog.d("zlhy", " all request returned #$%#%$");
		}
	}

	/**
	 * Returns true when no queries have been recorded, or when every required entry has returned.
	 * Example: base data returned but quotation pending gives false; a pending general-data reply
	 * does not block.
	 */
	public synchronized boolean isAllStartQueryReady() {

		if(allQueriesReturned) {
			return true;
		}

		if(null == queryEntries) {
			return true;
		}

		for(DataQueryEntry entry : queryEntries) {
			if(entry.required && !entry.returned) {
			    return false;
            }
		}

		return true;
	}

	/**
	 * Only unreturned entries become TIMEOUT; returned ones keep SUCCESS.
	 */
	public synchronized void setStatusWhenTimeout() {
		if(queryEntries == null){
			return;
		}
		for(DataQueryEntry entry : queryEntries){
			if(!entry.returned){
				entry.status = TIMEOUT;
			}
		}
	}

	/**
	 * Returns false once setStatusWhenTimeout has moved every pending entry to TIMEOUT.
	 */
	public synchronized boolean isQuering(){
		if(queryEntries == null){
			return false;
		}
		for(DataQueryEntry entry : queryEntries){
			if(entry.status == QUERYING){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new list holding the same entry objects, never null.
	 */
	public synchronized ArrayList<DataQueryEntry> getTimeoutQueries(){
		ArrayList<DataQueryEntry> timeout = new ArrayList<DataQueryEntry>();
		if(queryEntries == null){
			return timeout;
		}
		for(DataQueryEntry entry : queryEntries){
			if(entry.status == TIMEOUT){
				timeout.add(entry);
			}
		}
		return timeout;
	}

    /**
     * Only the entry list and allQueriesReturned are reset; the retry counters and zlhyUpdated
     * keep their values.
     */
    public synchronized void resetQueryStatus() {
        if (null != queryEntries) {
            queryEntries.clear();
        }
        allQueriesReturned = false;
    }

}
