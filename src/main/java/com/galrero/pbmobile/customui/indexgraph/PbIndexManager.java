/*
 * Keeps the indicator catalog and the user's chosen indicators as a process-wide singleton.
 * initIndexFromFile parses PbIndexConfig.json into main and sub catalogs, each split into
 * default-checked and unchecked beans. It must run before readUserIndicatorsFromLocal, which loads
 * PbIndexUserConfig.json or builds it from the checked defaults, then matches the saved ids
 * against the catalog to fill the selected lists. Selection changes are written back on one
 * background writer thread. Drawing objects are created by reflection from IndexId, and the last
 * indicator per chart slot is kept in application preferences.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbIndexManager {

	/**
	 * Created lazily by the synchronized getInstance, so only one instance exists per process.
	 */
	static PbIndexManager instance;
	/**
	 * Catalog file version, compared with the user file's version to detect a major upgrade.
	 */
	protected String defaultVersion;
	protected IndexLists mainIndex = new IndexLists();
	protected IndexLists subIndex = new IndexLists();

	/**
	 * After a restore these hold the catalog's own bean objects, so their UserParams are shared
	 * with the catalog.
	 */
	protected ArrayList<PbIndexBean> mainSelectedIndex = new ArrayList<PbIndexBean>();
	protected ArrayList<PbIndexBean> subSelectedIndex = new ArrayList<PbIndexBean>();

	/**
	 * Id and params pairs read from the user file; they are null until loadUserIndicators parses
	 * one, and ids missing from the catalog are pruned.
	 */
	private ArrayList<PbUserIndicator> mainUserIndicators;
	private ArrayList<PbUserIndicator> subUserIndicators;

	/**
	 * Preference keys for the last indicator in each chart slot, intraday here and K-line below;
	 * they are passed to savePreviousIndicatorId and getPreviousIndicatorId.
	 */
	public final static String KEY_PREVIOUS_TREND_MAIN_INDICATOR = "previous_trend_main_id";//上一个分时主图指标ID
	public final static String KEY_PREVIOUS_TREND_SUB_INDICATOR = "previous_trend_sub_id";//上一个分时附图指标ID
	public final static String KEY_PREVIOUS_TREND_THIRD_INDICATOR = "previous_trend_third_id";//上一个分时第三图指标ID
	public final static String KEY_PREVIOUS_TREND_FOURTH_INDICATOR = "previous_trend_fourth_id";//上一个分时第四图指标ID

	public final static String KEY_PREVIOUS_KLINE_MAIN_INDICATOR = "previous_kline_main_id";//上一个K线主图指标ID
	public final static String KEY_PREVIOUS_KLINE_SUB_INDICATOR = "previous_kline_sub_id";//上一个K线附图指标ID
	public final static String KEY_PREVIOUS_KLINE_THIRD_INDICATOR = "previous_kline_third_id";//上一个K线第三图指标ID
	public final static String KEY_PREVIOUS_KLINE_FOURTH_INDICATOR = "previous_kline_fourth_id";//上一个K线第四图指标ID

	/**
	 * Version stamped into the next user-file write; both saveConfigJson and loadUserIndicators
	 * overwrite it.
	 */
	private String userVersion;

	/**
	 * One thread runs the file writes one after another in submission order, so the latest
	 * selection is written last.
	 */
	private static final ExecutorService WRITE_EXECUTOR = Executors.newSingleThreadExecutor();

	private PbIndexManager() {
	}

	public static synchronized PbIndexManager getInstance() {
		if (instance == null) {
			instance = new PbIndexManager();
		}
		return instance;
	}

	/**
	 * Returns a new list, so callers can change it without touching the manager's selection; the
	 * beans inside are shared.
	 */
	public ArrayList<PbIndexBean> getSelectedMainIndex() {
		ArrayList<PbIndexBean> selected = new ArrayList<PbIndexBean>();
		selected.addAll(mainSelectedIndex);
		return selected;
	}

	public ArrayList<PbIndexBean> getSelectedSubIndex() {
		ArrayList<PbIndexBean> selected = new ArrayList<PbIndexBean>();
		selected.addAll(subSelectedIndex);
		return selected;
	}

	public int getSelectedSubIndexNum(){
		if(null == subSelectedIndex) return 0;
		return subSelectedIndex.size();
	}

	/**
	 * 分时默认主图指标
	 */
	public ArrayList<PbIndexBean> getSelectedTrendMainIndex() {
		// No entries: the intraday chart gets no default main indicator.
		return new ArrayList<PbIndexBean>();
	}

	/**
	 * 分时默认副图指标
	 */
	public ArrayList<PbIndexBean> getSelectedTrendSubIndex() {
		ArrayList<PbIndexBean> selected = new ArrayList<PbIndexBean>();
		// getIndexByID returns null for ids absent from the catalog, so this list can hold null
		// entries.
		selected.add(getIndexByID("OI"));
		selected.add(getIndexByID("MACD"));
		return selected;
	}

	/**
	 * 分时第三、第四图默认指标
	 */
	public ArrayList<PbIndexBean> getMultiColumnSubIndex(){
		ArrayList<PbIndexBean> result = new ArrayList<PbIndexBean>();
		result.add(getIndexByID("OI"));
		return result;
	}

	public ArrayList<PbIndexBean> getAllCheckBeans() {
		ArrayList<PbIndexBean> selected = new ArrayList<PbIndexBean>();
		selected.addAll(getSelectedMainIndex());
		selected.addAll(getSelectedSubIndex());
		return selected;
	}

	public ArrayList<PbIndexBean> getUnSelectedMainIndexs() {
		return excludeSelected(mainIndex, mainSelectedIndex);
	}

	public ArrayList<PbIndexBean> getUnSelectedSubIndexs() {
		return excludeSelected(subIndex, subSelectedIndex);
	}

	/**
	 * Membership is by IndexId only: catalog beans whose id is selected are dropped, and the rest
	 * keep catalog order.
	 */
	private ArrayList<PbIndexBean> excludeSelected(IndexLists sourceList,
			ArrayList<PbIndexBean> selectedList) {
		ArrayList<PbIndexBean> unselected = new ArrayList<PbIndexBean>();
		HashMap<String, PbIndexBean> selectedMap = new HashMap<String, PbIndexBean>();
		if (selectedList == null) {
			return unselected;
		}
		if (sourceList == null) {
			return unselected;
		}
		for (int i = 0; i < selectedList.size(); i++) {
			PbIndexBean selected = selectedList.get(i);
			selectedMap.put(selected.getIndexId(), selected);
		}
		ArrayList<PbIndexBean> all = sourceList.getAll();
		for (int i = 0; i < all.size(); i++) {
			PbIndexBean bean = all.get(i);
			if (!selectedMap.containsKey(bean.getIndexId())) {
				unselected.add(bean);
			}
		}
		return unselected;
	}

	/**
	 * Case-insensitive match that searches the main catalog first, so an id present in both
	 * resolves to the main bean; returns null when not found.
	 */
	public PbIndexBean getIndexByID(String mIndexId) {
		ArrayList<PbIndexBean> allIndexs = mainIndex.getAll();
		for (PbIndexBean indexBean : allIndexs) {
			if (indexBean.IndexId.toUpperCase().equals(mIndexId.toUpperCase())) {
				return indexBean;
			}
		}
		allIndexs = subIndex.getAll();
		for (PbIndexBean indexBean : allIndexs) {
			if (indexBean.IndexId.toUpperCase().equals(mIndexId.toUpperCase())) {
				return indexBean;
			}
		}
		return null;
	}

	/**
	 * All ids share the one application preference file and are told apart only by key.
	 */
	public void savePreviousIndicatorId(String key,String indicatorId){
		PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", key, indicatorId);
	}

	public String getPreviousIndicatorId(String key){
		// Yields an empty string when nothing was saved under key.
		String previousIndicator = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application",
				key, "");
		return previousIndicator;
	}

	public String getPreviousIndicatorId(String key,String defaultId){
		String previousIndicator = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application",
				key, defaultId);
		return previousIndicator;
	}

	public void savePreviousMainIndicatorId(String indicatorId){
		savePreviousIndicatorId(KEY_PREVIOUS_KLINE_MAIN_INDICATOR,indicatorId);
	}

	public String getPreviousMainIndicatorId(){
		return getPreviousIndicatorId(KEY_PREVIOUS_KLINE_MAIN_INDICATOR);
	}

	public void savePreviousSubIndicatorId(String indicatorId){
		savePreviousIndicatorId(KEY_PREVIOUS_KLINE_SUB_INDICATOR,indicatorId);
	}

	public String getPreviousSubIndicatorId(){
		return getPreviousIndicatorId(KEY_PREVIOUS_KLINE_SUB_INDICATOR);
	}

	/**
	 * Keys drawing objects by IndexId and leaves out beans whose class cannot be created.
	 */
	public HashMap<String, IndexDrawInterface> getAllCheckInterface() {
		ArrayList<PbIndexBean> checkedList = getInstance()
				.getAllCheckBeans();
		HashMap<String, IndexDrawInterface> map = new HashMap<String, IndexDrawInterface>();
		for (PbIndexBean bean : checkedList) {
			IndexDrawInterface impl = getInstance().createIndexImpl(bean);

			if (impl != null) {
				map.put(bean.getIndexId(), impl);
			}
		}
		return map;
	}

	public IndexDrawInterface createIndexImpl(PbIndexBean bean) {
		// Class name is this package plus IndexId plus "Index", so "PSY" resolves to PSYIndex; the
		// class needs a public no-argument constructor.
		String className = MAIndex.class.getPackage().getName() + "." + bean.IndexId + "Index";
		IndexDrawInterface indexImpl = null;
		try {
			Class indexClass = Class.forName(className);
			indexImpl = (IndexDrawInterface) indexClass.newInstance();
		} catch (Exception e) {
			// Any failure, such as a missing class, one that cannot be instantiated or one of the
			// wrong type, yields null instead of an exception.
			return null;
		}
		return indexImpl;
	}

	/**
	 * Returns 1 when the catalog text parses to an object, and -1 for a null context, a missing or
	 * empty file, or a null parse result; on -1 the previous catalogs stay.
	 */
	public int initIndexFromFile(Context context) {
		if (context == null) {
			return -1;
		}
		PbFileService fileService = new PbFileService(context);
		int readFileResult = -1;
		// 读取配置文件
		String filePath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbIndexConfig.json");
		String indexStr = fileService.readFileWithPath(filePath);
		if (indexStr != null && !indexStr.isEmpty()) {
			JSONObject jsonObj = (JSONObject) JSONValue.parse(indexStr);
			if (jsonObj != null) {
				// Type 0 marks main-chart beans and type 1 sub-chart beans; each parse replaces
				// the whole catalog.
				mainIndex = parseIndexLists(jsonObj.getAsString("MainIndex"), 0);
				subIndex = parseIndexLists(jsonObj.getAsString("OtherIndex"), 1);
				defaultVersion = jsonObj.getAsString("Version");
				readFileResult = 1;
			}
		}
		return readFileResult;
	}

	private IndexLists parseIndexLists(String json, int type) {
		JSONObject assets = (JSONObject) JSONValue.parse(json);
		IndexLists lists = new IndexLists();
		if (assets != null) {
			// Both Checked and UnChecked arrays are iterated without a null check, so each catalog
			// section must contain both keys.
			JSONArray checked = (JSONArray) assets.get("Checked");
			for (Iterator iterator = checked.iterator(); iterator.hasNext();) {
				JSONObject shares = (JSONObject) iterator.next();
				PbIndexBean bean = parseIndexBean(shares, type);
				lists.addChecked(bean);
			}
			JSONArray unchecked = (JSONArray) assets.get("UnChecked");
			for (Iterator iterator = unchecked.iterator(); iterator.hasNext();) {
				JSONObject shares = (JSONObject) iterator.next();
				PbIndexBean bean = parseIndexBean(shares, type);
				lists.addUnchecked(bean);
			}
		}
		return lists;
	}

	private PbIndexBean parseIndexBean(JSONObject shares, int type) {
		PbIndexBean bean = new PbIndexBean();
		bean.IndexId = PbIndexBean.getEnglishIndexIdByChinese(shares.getAsString("IndexId"));
		bean.IndexName = shares.getAsString("IndexName");
		bean.setType(type);
		bean.DefaultParams = parseStringList((JSONArray) shares.get("DefaultParams"));
		// UserParams gets its own list parsed from DefaultParams, so later user edits do not alter
		// the defaults.
		bean.UserParams = parseStringList((JSONArray) shares.get("DefaultParams"));
		bean.PrevHint = parseStringList((JSONArray) shares.get("PrevHint"));
		bean.NextHint = parseStringList((JSONArray) shares.get("NextHint"));
		bean.OutputId = parseStringList((JSONArray) shares.get("OutputId"));
		bean.OutputType = parseStringList((JSONArray) shares.get("OutputType"));
		bean.HorizontalLines = parseStringList((JSONArray) shares.get("HorizontalLines"));
		// Display decimals come from the "Dicimal" key as a string converted by PbSTD.StringToInt.
		bean.decimal = PbSTD.StringToInt(shares.getAsString("Dicimal"));
		return bean;
	}

	private ArrayList<String> parseStringList(JSONArray array) {
		ArrayList<String> result = new ArrayList<String>();
		if (array != null) {
			for (Object object : array) {
				// Each element becomes text through String.valueOf, so a JSON number 12 is stored
				// as "12".
				result.add(String.valueOf(object));
			}
		}
		return result;
	}

	/**
	 * 读取使用指标: 自选创建指标至配置文件，然后读到内存; 取到的是选中状态的指标的ID和Para
	 */
	public void readUserIndicatorsFromLocal(Context context) {
		boolean hasChange = false;
		loadUserIndicators(context);

		// The bitwise | runs both restores even when the first already reports a change.
		hasChange = restoreMainSelected() | hasChange;
		hasChange = restoreSubSelected() | hasChange;

		// 如果有不存在的指标被移除，更新至配置文件
		if (hasChange) {
			// Rewrites the file so that the pruned ids are gone on the next load.
			writeUserIndicatorsToLocal(context);
		}
	}

	private void loadUserIndicators(Context context) {
		PbFileService fileService = new PbFileService(context);
		/* 读取用户指标文件 */
		String indexStr = fileService.readFileWithPath("PbIndexUserConfig.json");
		// With no user file, the default JSON is built from the catalog's checked beans; building
		// it also schedules writing it as the user file.
		if (indexStr == null || indexStr.isEmpty()) {
			indexStr = getDefaultConfigJson(context);
			if (indexStr == null) {
				return;
			}
		}

		JSONObject jsonObj = (JSONObject) JSONValue.parse(indexStr);
		if (jsonObj != null) {
			userVersion = jsonObj.getAsString("Version");
			// Example: user "1.5" against default "2.0" is a major upgrade, so the user file is
			// deleted and loading starts again. When the defaults are rebuilt they carry
			// defaultVersion, so the check does not fire a second time.
			if (isMajorVersionUpgrade()) {//大版本更新，删掉原有用户指标文件
				fileService.deleteFile("PbIndexUserConfig.json");
				loadUserIndicators(context);
			} else {
				// For a minor difference, such as user "2.3" against "2.0", the saved selection is
				// kept but restamped with the catalog version for the next write.
				userVersion = defaultVersion;
				mainUserIndicators = parseUserIndicators(jsonObj
						.getAsString("MainIndex"));
				subUserIndicators = parseUserIndicators(jsonObj
						.getAsString("OtherIndex"));
			}
		}
	}

	private String getDefaultConfigJson(Context context) {
		// Uses the catalog's checked lists, the configured defaults, for both charts.
		String json = saveConfigJson(context, defaultVersion, mainIndex.getChecked(),
				subIndex.getChecked());
		return json;
	}

	public void writeUserIndicatorsToLocal(Context context) {
		// Main and sub selections are always written together, whichever one changed.
		saveConfigJson(context, userVersion, mainSelectedIndex, subSelectedIndex);
	}

	/**
	 * Side effect: userVersion becomes version. The JSON is returned at once, while the file is
	 * written in order on a background thread, so the file may not exist yet when this returns.
	 */
	private String saveConfigJson(final Context context, String version,
			ArrayList<PbIndexBean> main, ArrayList<PbIndexBean> sub) {
		PbJSONObject root = new PbJSONObject();
		root.put("Version", version, false);
		this.userVersion = version;
		root.put("MainIndex", indexBeansToJson(main), true);
		root.put("OtherIndex", indexBeansToJson(sub), true);
		final String json = root.getString();
		WRITE_EXECUTOR.execute(new Runnable() {
			Object lock = new Object();

			@Override
			public void run() {
				synchronized (lock) {
					byte[] bytes = json.getBytes();
					PbFileService fileService = new PbFileService(context);
					try {
						fileService.saveToFile("PbIndexUserConfig.json",
								bytes, bytes.length);
						PbLog.i("PbIndexManager",
								"writeNewUserFileFromDefault success!");
					} catch (Exception e) {
						PbLog.e("PbIndexManager",
								"writeNewUserFileFromDefault fail!");
					}
				}
			}
		});
		return json;
	}

	/**
	 * Only IndexId and UserParams are stored per bean; names, hints and outputs come from the
	 * catalog again when the file is reloaded.
	 */
	private String indexBeansToJson(ArrayList<PbIndexBean> list) {
		PbJSONArray array = new PbJSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				PbIndexBean bean = list.get(i);
				PbJSONObject json = new PbJSONObject();
				json.put("IndexId", bean.IndexId, false);
				json.put("UserParams", stringListToJson(bean.getUserParams()), true);
				array.add(json.getString());
			}
		}
		return array.getString();
	}

	/**
	 * Expects a non-null list; beans built by this class's parsers always carry one.
	 */
	private String stringListToJson(List<String> para) {
		PbJSONArray array = new PbJSONArray();
		for (int i = 0; i < para.size(); i++) {
			array.add(para.get(i));
		}
		return array.getString();
	}

	private ArrayList<PbUserIndicator> parseUserIndicators(String jsonStr) {
		// Each element must be an object with IndexId and an optional UserParams array; a missing
		// UserParams array yields an empty list.
		JSONArray jsonArray = (JSONArray) JSONValue.parse(jsonStr);
		ArrayList<PbUserIndicator> result = new ArrayList<PbUserIndicator>();
		if (jsonArray != null && jsonArray.size() > 0) {
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject json = (JSONObject) jsonArray.get(i);
				PbUserIndicator indicator = new PbUserIndicator();
				indicator.indicatorId = json.getAsString("IndexId");
				indicator.userParams = parseStringList((JSONArray) json
						.get("UserParams"));
				result.add(indicator);
			}
		}
		return result;
	}

	private boolean isMajorVersionUpgrade() {
		boolean result = false;
		if (userVersion != null && defaultVersion != null) {
			if (!userVersion.equalsIgnoreCase(defaultVersion)) {
				String[] userVersionSplit = userVersion.split("\\.");
				String[] defaultVersionSplit = defaultVersion.split("\\.");
				// Only the number before the first dot is compared, and only when both versions
				// have at least two parts; "2" against "1.0" never counts as an upgrade.
				if (userVersionSplit.length >= 2 && defaultVersionSplit.length >= 2) {
					double defMajorVersion = PbSTD
							.StringToDouble(defaultVersionSplit[0]);
					double userMajorVersion = PbSTD
							.StringToDouble(userVersionSplit[0]);

					// A lower default major number, such as user 3.0 against default 2.1, is not
					// an upgrade either.
					if (defMajorVersion > userMajorVersion) {//用户样式指标文件版本号小于终端定制文件版本号
						result = true;
					}
				}
			}
		}
		return result;
	}

	private boolean restoreMainSelected() {
		return restoreSelectedFromUser(mainSelectedIndex, mainUserIndicators);
	}

	private boolean restoreSubSelected() {
		return restoreSelectedFromUser(subSelectedIndex, subUserIndicators);
	}

	private boolean restoreSelectedFromUser(ArrayList<PbIndexBean> selectedList,
			ArrayList<PbUserIndicator> userIndicatorsList) {
		boolean hasChange = false;
		if (selectedList != null && userIndicatorsList != null) {
			// The selection is rebuilt from scratch in saved order; when no user data was loaded
			// the list is left untouched.
			selectedList.clear();
			for (int i = 0; i < userIndicatorsList.size(); i++) {
				PbUserIndicator userIndicator = userIndicatorsList.get(i);
				PbIndexBean bean = getIndexByID(userIndicator.indicatorId);
				if (bean != null) {
					// Puts the saved params on the catalog bean itself, so getIndexByID later
					// returns it with the user values.
					bean.setUserParams(userIndicator.userParams);
					selectedList.add(bean);
				} else {
					// Drops an id missing from the catalog and steps i back, so the entry that
					// moved into this index is not skipped; [MA, XYZ, BOLL] removes XYZ and checks
					// BOLL next.
					userIndicatorsList.remove(i--);
					hasChange = true;
				}
			}
		}
		return hasChange;
	}

	/**
	 * Copies the given beans into the main selection, keeping not the argument list itself, and
	 * saves both lists.
	 */
	public void updateMainIndicatorSelected(Context context,
											ArrayList<PbIndexBean> indexBeans) {
		mainSelectedIndex.clear();
		mainSelectedIndex.addAll(indexBeans);
		writeUserIndicatorsToLocal(context);
	}

	public void updateSubIndicatorSelected(Context context,
			ArrayList<PbIndexBean> indexBeans) {
		subSelectedIndex.clear();
		subSelectedIndex.addAll(indexBeans);
		writeUserIndicatorsToLocal(context);
	}

	/**
	 * Catalog for one chart kind: allList holds every bean in the order added, checked and
	 * unchecked alike, and the getters return the live lists.
	 */
	class IndexLists {
		protected ArrayList<PbIndexBean> checkedList = new ArrayList<PbIndexBean>();
		protected ArrayList<PbIndexBean> uncheckedList = new ArrayList<PbIndexBean>();
		protected ArrayList<PbIndexBean> allList = new ArrayList<PbIndexBean>();

		public ArrayList<PbIndexBean> getChecked() {
			return checkedList;
		}

		public ArrayList<PbIndexBean> getUnchecked() {
			return uncheckedList;
		}

		public ArrayList<PbIndexBean> getAll() {
			return allList;
		}

		public IndexLists() {
		}

		public void addChecked(PbIndexBean bean) {
			checkedList.add(bean);
			allList.add(bean);
		}

		public void addUnchecked(PbIndexBean bean) {
			uncheckedList.add(bean);
			allList.add(bean);
		}
	}
}
