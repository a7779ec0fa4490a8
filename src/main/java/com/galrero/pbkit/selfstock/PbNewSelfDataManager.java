/*
 * Keeps the user's watch-list groups in memory as a lazily created singleton. Each group has a
 * plate id, a name and a contract list. init must run before most calls: it either moves the old
 * single-group file into a default group, or parses the multi-group file (falling back to its
 * backup copy) and then makes sure a default group exists. Every change edits mapSelfGroup in
 * place and then calls saveSelfGroups, which rewrites the whole set through buildSelfGroupJson in
 * the same JSON shape that parseSelfGroups reads. The cloud calls reuse that shape: a download
 * replaces the local groups and an upload posts the serialized set. Title-setting calls are passed
 * straight to a PbMarketTitleConfig.
 */
package com.galrero.pbkit.selfstock;

import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.config.system.IPbMarketTitleConfig;
import com.galrero.pbkit.config.system.PbMarketTitleConfig;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.LinkedList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EncodingUtils;

/**
 * Implements the title-setting interface only by forwarding to titleConfig. The watch-list methods
 * work on the shared group list, which stays null until init or a lazy-init path fills it.
 */
public class PbNewSelfDataManager implements IPbMarketTitleConfig {
    private static final String TAG = "PbNewSelfDataManager";
    public static final String DEFAULT_SELF_PLATE_ID = "3";
    /**
     * addSelfGroup refuses only when the current group count is greater than this value. For
     * example, 21 existing groups return -3, while 20 still allow one more.
     */
    public static final int MAX_NUM = 20;
    /**
     * Old single-group file: one JSON object with plateid and a data array of market/code entries.
     * It is read only during migration, and each save deletes it.
     */
    public static final String MYSTOCK_PATH = "selfstock.dat";
    /**
     * Current file: a JSON array of group objects with plateid, plateName and data (code,
     * marketid, extCode), all stored as strings.
     */
    public static final String NEW_MYSTOCK_PATH = "newselfstock.dat";
    /**
     * Copy of the current file. It is refreshed after each load and each cloud download, and read
     * back only when the current file fails to parse.
     */
    public static final String NEW_MYSTOCK_PATH_BACKUP = "newselfstockbackup.dat";

    /**
     * Static counter shared by every caller. nextChangeId advances it, and addToSelf and
     * removeFromSelf return its value.
     */
    private static int idCounter; // ID计数
    private IPbMarketTitleConfig titleConfig;
    private static PbNewSelfDataManager instance;

    /**
     * Group order here is the order used when saving and listing; reOrderGroup changes it. The
     * list is null until init or getOrCreateDefaultGroup creates it.
     */
    protected LinkedList<PbSelfGroup> mapSelfGroup; // 所有分组自选数据
    /**
     * Cached once it is non-empty. While the config value is empty, getCloudSelfUrl reads the
     * config again on every call.
     */
    private String cloudSelfUrl; // 云自选url

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PbNewSelfDataManager getInstance() {
        if (instance == null) {
            instance = new PbNewSelfDataManager();
        }
        return instance;
    }

    /**
     * Builds the title config from the xml name, the dat name and the pref directory. PbGlobalData
     * must already hold a context at this point.
     */
    private PbNewSelfDataManager() {
        String rootDir = "selfconfigpref";
        String titleSetting = "PbSelfTitleSetting.xml";
        String myTitleSetting = "PbSelfTitleSetting.dat";
        if (null == titleConfig) {
            titleConfig = new PbMarketTitleConfig(PbGlobalData.getInstance().getContext(), titleSetting, myTitleSetting, rootDir);
        }
    }

    /**
     * The five interface methods below only forward to titleConfig and add no logic.
     */
    @Override
    public void initTitleSetting() {
        titleConfig.initTitleSetting();
    }

    @Override
    public ArrayList<PbMyTitleSetting> getTitleSettingArray() {
        return titleConfig.getTitleSettingArray();
    }

    @Override
    public ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ_ALL() {
        return titleConfig.getTitleSettingArray_DZ_ALL();
    }

    @Override
    public ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ() {
        return titleConfig.getTitleSettingArray_DZ();
    }

    @Override
    public void updateDZMyTitleSettings(ArrayList<PbMyTitleSetting> myTitleSettings) {
        titleConfig.updateDZMyTitleSettings(myTitleSettings);
    }

    /************************************     自选初始化       ************************************/
    // 加载自选 云自选必须登录了才加载
    public void init() {
        // The list object is created only once. On a repeated init, the new-file path clears it,
        // but the migration path appends another default group to what is already there.
        if (mapSelfGroup == null) {
            mapSelfGroup = new LinkedList<PbSelfGroup>();
        }
        loadSelfGroups();
    }

    private void loadSelfGroups() {
        //用户登录或者没有登录是不同的处理方式
        if (!PbGlobalData.getInstance().isHKWaiPan() || PbGlobalData.getInstance().isHQLogin()){
            ArrayList<PbCodeInfo> oldSelfStock = readLocalSelfStock();
            // A non-empty old file wins. Its contracts become the default group, and the save
            // writes the new file and deletes the old one, so the next init takes the else branch.
            if (oldSelfStock != null && !oldSelfStock.isEmpty()) {
                addDefaultGroup(oldSelfStock);
                saveSelfGroups();
            } else {
                loadNewSelfStock();
            }
        }
    }

    /**
     * 添加默认分组自选数据
     *
     * @param contractList
     */
    private void addDefaultGroup(ArrayList<PbCodeInfo> contractList) {
        // A null input becomes an empty list, so the default group always has a list.
        if (contractList == null) {
            contractList = new ArrayList<PbCodeInfo>();
        }
        PbSelfGroup SelfDefaultGroup = new PbSelfGroup(PbSelfGroup.PLATE_ID_DEFAULT_SELF, "自选", contractList);
        mapSelfGroup.add(SelfDefaultGroup);
    }

    /**
     * Every failure (missing file, read error, bad JSON, wrong plate id) returns an empty list,
     * never null. loadSelfGroups treats an empty list as "nothing to migrate".
     */
    private ArrayList<PbCodeInfo> readLocalSelfStock() {
        ArrayList<PbCodeInfo> codeInfos = new ArrayList<PbCodeInfo>();
        PbFileService fs = new PbFileService(PbGlobalData.getInstance().getContext());
        int fileLength = fs.getFileSize(MYSTOCK_PATH);
        if (fileLength < 0) {
            return codeInfos;
        }
        // The buffer is one byte larger than the reported size. The extra byte is included in the
        // decoded string.
        byte[] buffer = new byte[fileLength + 1];
        int ret = fs.readFile(MYSTOCK_PATH, buffer);
        if (ret == -1) {
            return codeInfos;
        }
        String fileStr = EncodingUtils.getString(buffer, "UTF-8");
        JSONObject parenObject;

        try {
            // The cast is inside the try, so a file holding an array instead of an object also
            // counts as "nothing to migrate".
            parenObject = (JSONObject) JSONValue.parse(fileStr);
        } catch (Exception e) {
            return codeInfos;
        }

        // Data is accepted only when the stored plateid is the default group id; other plate ids
        // yield an empty list.
        if (parenObject != null && PbSelfGroup.isDefaultSelf(PbSTD.StringToInt(parenObject.getAsString("plateid"))))            //判断分组id是否正确
        {
            JSONArray data = (JSONArray) parenObject.get("data");
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    JSONObject obj = (JSONObject) data.get(i);
                    if (null == obj) {
                        continue;
                    }

                    PbCodeInfo objectCodeInfo = new PbCodeInfo();
                    String MarketID = obj.getAsString("market");
                    String contractID = obj.getAsString("code");
                    // The market id read from the file is narrowed to short.
                    objectCodeInfo.MarketID = (short) PbSTD.StringToInt(MarketID);
                    objectCodeInfo.ContractID = contractID;
                    // Entries with a market id of zero or less, or with no name-table match, are
                    // dropped. Name, group flag, offset and exchange code come from the name
                    // table, not from the file.
                    if (objectCodeInfo.MarketID > 0) {
                        PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(objectCodeInfo.MarketID, objectCodeInfo.ContractID);
                        if (nameTableItem != null) {
                            objectCodeInfo.ExchContractID = nameTableItem.ExchContractID;
                            objectCodeInfo.GroupFlag = nameTableItem.GroupFlag;
                            objectCodeInfo.ContractName = nameTableItem.ContractName;
                            objectCodeInfo.GroupOffset = nameTableItem.GroupOffset;
                            codeInfos.add(objectCodeInfo);
                        }
                    }
                }
            }
        }
        return codeInfos;
    }

    /**
     * Synchronized with saveSelfGroups and getAllSelfStockList. It clears the list first, so the
     * result always reflects only the files.
     */
    private synchronized void loadNewSelfStock() {
        if (mapSelfGroup != null) {
            mapSelfGroup.clear();
        }
        PbFileService fs = new PbFileService(PbGlobalData.getInstance().getContext());
        int fileLength = fs.getFileSize(NEW_MYSTOCK_PATH);

        // A negative size means the file is missing. The later default-group and backup steps
        // still run.
        boolean bFoundFile = fileLength >= 0;

        byte[] buffer = new byte[fileLength + 1];
        int ret = 0;
        if (bFoundFile) {
            ret = fs.readFile(NEW_MYSTOCK_PATH, buffer);
        }

        // Parsing is tried only when the file exists and the read did not return -1.
        if (bFoundFile && ret != -1) {
            String fileStr = EncodingUtils.getString(buffer, "UTF-8");
            try {
                // A non-array top level throws ClassCastException and leads to the backup path.
                // parseSelfGroups ignores a null array, so a null result leaves no groups and
                // skips the backup.
                JSONArray parenArray = (JSONArray) JSONValue.parse(fileStr);
                parseSelfGroups(parenArray);
            } catch (Exception e) {
                //ignore ex
                if (mapSelfGroup != null) {
                    mapSelfGroup.clear();
                }
                //从备份中还原
                String buckupData = restoreFromBackup();
                if (!TextUtils.isEmpty(buckupData)) {
                    try {
                        JSONArray parenArray = (JSONArray) JSONValue.parse(buckupData);
                        parseSelfGroups(parenArray);
                    } catch (Exception e1) {
                        //ignore ex
                    }

                }
            }
        }
        //判断是否含有默认分组
        if (!isSelfGroupExistByPlateId(PbSelfGroup.PLATE_ID_DEFAULT_SELF)) {
            addDefaultGroup(null);
            saveSelfGroups();
        }
        // Runs after any repair, so the backup holds the state that was just loaded or saved.
        backupSelfStockFile();
    }

    /**
     * Copies the current file byte for byte into the backup, plus the one extra buffer byte. For
     * example, a 120-byte file is written as 121 bytes.
     */
    private void backupSelfStockFile() {
        PbFileService fs = new PbFileService(PbGlobalData.getInstance().getContext());
        int fileLength = fs.getFileSize(NEW_MYSTOCK_PATH);
        // A missing or unreadable current file leaves the existing backup untouched.
        if (fileLength < 0) { // 当成文件不存在，直接返回
            return;
        }
        byte[] buffer = new byte[fileLength + 1];
        int ret = fs.readFile(NEW_MYSTOCK_PATH, buffer);
        if (ret == -1) {
            return;
        }

        try {
            fs.saveToFile(NEW_MYSTOCK_PATH_BACKUP, buffer, fileLength + 1);
            PbLog.i(TAG, "restoreSelfStockFile Success!");
        } catch (Exception e) {
            PbLog.e(TAG, "restoreSelfStockFile Error!");
        }
        return;
    }

    //备份还原旧文件
    private String restoreFromBackup() {
        PbFileService fs = new PbFileService(PbGlobalData.getInstance().getContext());
        int fileLength = fs.getFileSize(NEW_MYSTOCK_PATH_BACKUP);
        if (fileLength < 0) { // 当成文件不存在，直接返回
            return "";
        }
        byte[] buffer = new byte[fileLength + 1];
        int ret = fs.readFile(NEW_MYSTOCK_PATH_BACKUP, buffer);
        if (ret == -1) {
            return "";
        }
        String fileStr = EncodingUtils.getString(buffer, "UTF-8");
        try {
            fs.saveToFile(NEW_MYSTOCK_PATH, buffer, fileLength + 1);
            PbLog.i(TAG, "restoreSelfStockFile Success!");
        } catch (Exception e) {
            PbLog.e(TAG, "restoreSelfStockFile Error!");
        }
        return fileStr;
    }

    /**
     * Appends one group per non-null object and does not clear the list or check for repeated
     * plate ids. The caller must clear mapSelfGroup beforehand, and the list must be non-null.
     */
    private void parseSelfGroups(JSONArray parenArray) {
        if (parenArray == null) {
            return;
        }
        for (int i = 0; i < parenArray.size(); i++) {
            JSONObject obj = (JSONObject) parenArray.get(i);
            if (null == obj) {
                continue;
            }

            // Each group gets its own list, so a group whose data is missing or fully filtered out
            // is still added with no contracts.
            ArrayList<PbCodeInfo> contracts = new ArrayList<PbCodeInfo>();
            int plateId = PbSTD.StringToInt(obj.getAsString("plateid"));
            String plateName = obj.getAsString("plateName");
            JSONArray data = (JSONArray) obj.get("data");       //data数据
            if (data != null) {
                for (int j = 0; j < data.size(); j++) {
                    JSONObject subObj = (JSONObject) data.get(j);
                    if (null == subObj) {
                        continue;
                    }

                    PbCodeInfo objectCodeInfo = new PbCodeInfo();
                    String MarketID = subObj.getAsString("marketid");
                    String contractID = subObj.getAsString("code");
                    String exchContractID = subObj.getAsString("extCode");
                    objectCodeInfo.MarketID = (short) PbSTD.StringToInt(MarketID);
                    objectCodeInfo.ContractID = contractID;
                    // Uses the same filters as the migration path (positive market id and a
                    // name-table match), plus the exchange-code check below.
                    if (objectCodeInfo.MarketID > 0) {
                        PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(objectCodeInfo.MarketID, objectCodeInfo.ContractID);
                        if (nameTableItem != null) {
                            // Rejects a contract only when both the file's extCode and the
                            // name-table code are non-empty and differ, ignoring case. For
                            // example, "A1" against "a1" is kept, and "A1" against "B1" is
                            // dropped.
                            if (TextUtils.isEmpty(exchContractID) ||
                                    TextUtils.isEmpty(nameTableItem.ExchContractID) ||
                                    nameTableItem.ExchContractID.equalsIgnoreCase(exchContractID)) {
                                //只有服务器返回的extCode和本地配置的ExchContractID一致时，才纳入自选股
                                if (!TextUtils.isEmpty(nameTableItem.ExchContractID)) {
                                    objectCodeInfo.ExchContractID = nameTableItem.ExchContractID;
                                } else {
                                    objectCodeInfo.ExchContractID = exchContractID;
                                }
                                objectCodeInfo.GroupFlag = nameTableItem.GroupFlag;
                                objectCodeInfo.ContractName = nameTableItem.ContractName;
                                objectCodeInfo.GroupOffset = nameTableItem.GroupOffset;
                                contracts.add(objectCodeInfo);
                            }
                        }
                    }
                }
            }
            PbSelfGroup group = new PbSelfGroup(plateId, plateName, contracts);
            mapSelfGroup.add(group);
        }
    }

    /**
     * Writes a full snapshot of every group, not a delta. Synchronized with the loader so a save
     * cannot overlap a reload.
     */
    private synchronized void saveSelfGroups() {
        PbFileService fs = new PbFileService(PbGlobalData.getInstance().getContext());

        //写自选到本地文件
        if (mapSelfGroup != null) {
            // String.getBytes() uses the platform default charset, which on Android is UTF-8. This
            // matches the UTF-8 decoding used when loading.
            byte[] data = buildSelfGroupJson().toJSONString().getBytes();
            try {
                // A write failure is only logged, so the in-memory groups and the file can differ
                // until the next successful save.
                fs.saveToFile(NEW_MYSTOCK_PATH, data, data.length);
                PbLog.i(TAG, "writeToLocalSelfData Success!");
            } catch (Exception e) {
                PbLog.e(TAG, "writeToLocalSelfData Error!");
            }
        }

        //老的存储方式需要删除，防止老数据影响
        int fileLength = fs.getFileSize(MYSTOCK_PATH);
        if (fileLength < 0) { // 当成文件不存在，直接返回
            return;
        }
        //删除老结构存储文件
        fs.deleteFile(MYSTOCK_PATH);
    }

    /**
     * Keys and string-typed numbers mirror what parseSelfGroups reads. Names, flags and offsets
     * are not stored because loading takes them from the name table. Null groups and null
     * contracts are skipped.
     */
    private JSONArray buildSelfGroupJson() {
        JSONArray parenArray = new JSONArray();
        for (PbSelfGroup group : mapSelfGroup) {
            if (group == null) {
                continue;
            }

            JSONObject json = new JSONObject();
            json.put("plateName", group.mPlateName);
            json.put("plateid", String.valueOf(group.mPlateId));
            JSONArray jsonArray = new JSONArray();
            if (group.mContractList != null) {
                for (PbCodeInfo code : group.mContractList) {
                    if (code == null) {
                        continue;
                    }

                    JSONObject codeObj = new JSONObject();
                    codeObj.put("code", code.ContractID);
                    codeObj.put("marketid", String.valueOf(code.MarketID));
                    codeObj.put("extCode", code.ExchContractID);
                    jsonArray.add(codeObj);
                }
            }
            json.put("data", jsonArray);
            parenArray.add(json);
        }
        return parenArray;
    }

    /************************************     云自选业务层       ************************************/
    // 云自选是否开启
    public boolean isSupportCloudSelf() {
        PbGlobalData globalData = PbGlobalData.getInstance();
        // Cloud sync counts as enabled only when the config value converts to exactly 1.
        int cloudSelfEnable = PbSTD.StringToInt(globalData.readFromConfigCenter("zixuan", "isSupportCloudV2"));
        return cloudSelfEnable == 1;
    }

    // 获取云自选服务器URL
    public String getCloudSelfUrl() {
        if (TextUtils.isEmpty(cloudSelfUrl)) {
            PbGlobalData globalData = PbGlobalData.getInstance();
            cloudSelfUrl = globalData.readFromConfigCenter("zixuan", "serverUrl");
        }
        return cloudSelfUrl;
    }

    // 获取云自选最新上传时间
    public void getLastUploadTime(final PbCloudSelfListener listener) {
        PbAsyncHttpClient client = new PbAuthAsynHttpClient();
        Header[] headers = getCloudRequestHeaders();
        String url = getCloudSelfUrl() + "/lastUpdate/info";
        client.get(PbGlobalData.getInstance().getContext(), url, headers, null, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (content == null || content.isEmpty()) {
                    listener.onLastUploadTimeGet(null, null);
                    return;
                }

                try {
                    JSONObject joResp = (JSONObject) JSONValue.parse(content);
                    // When the body parses to null, the method returns here without calling the
                    // listener.
                    if (joResp == null) {
                        return;
                    }

                    String retHead = joResp.getAsString("retHead");
                    // retHead is compared as a string ignoring case; "0" is treated as success.
                    if ("0".equalsIgnoreCase(retHead))// 请求成功
                    {
                        JSONObject joData = (JSONObject) joResp.get("data");
                        if (joData != null) {
                            String updateTime = joData.getAsString("updatetime");
                            String uploadDeviceOS = joData.getAsString("os");
                            listener.onLastUploadTimeGet(updateTime, uploadDeviceOS);
                        } else {
                            listener.onLastUploadTimeGet(null, null);
                        }
                    } else if ("1000".equalsIgnoreCase(retHead)) {
                        listener.onSelfAuthExpire();
                    } else {
                        listener.onLastUploadTimeGet(null, null);
                    }
                } catch (Exception ex) {
                    listener.onLastUploadTimeGet(null, null);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                listener.onLastUploadTimeGet(null, null);
            }
        });
    }

    /**
     * Builds the five headers fresh on each call, so a changed user id or token is used right
     * away.
     */
    public Header[] getCloudRequestHeaders() {
        PbGlobalData globalData = PbGlobalData.getInstance();
        Header httpHeaders[] = new Header[]{
                new BasicHeader("uid", globalData.getCloudCertifyUserId()),
                new BasicHeader("token", globalData.getCloudCertifyToken()),
                new BasicHeader("orgNumber", globalData.getJGID()),
                new BasicHeader("OS", globalData.getAndroidInfo()),
                new BasicHeader("version", globalData.getAppVersion()),
        };
        return httpHeaders;
    }

    /*********************************          云自选下载        *******************************/
    // 下载云自选到本地
    public void downloadCloudSelfToLocal(final PbCloudSelfListener listener) {
        PbAsyncHttpClient client = new PbAuthAsynHttpClient();
        Header[] headers = getCloudRequestHeaders();
        String url = getCloudSelfUrl() + "/optional/list";
        client.get(PbGlobalData.getInstance().getContext(), url, headers, null, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (content == null || content.isEmpty()) {
                    listener.onSelfDownloadFail();
                    return;
                }
                try {
                    JSONObject joResp = (JSONObject) JSONValue.parse(content);
                    if (joResp == null) {
                        listener.onSelfDownloadFail();
                        return;
                    }
                    String retHead = joResp.getAsString("retHead");
                    if ("0".equalsIgnoreCase(retHead))// 请求成功
                    {
                        JSONArray groups = (JSONArray) joResp.get("data");
                        if (groups == null) {
                            listener.onSelfDownloadFail();
                        } else if (groups.isEmpty()) {
                            listener.onSelfDownloadSuccessNoData();
                        } else {
                            applyCloudSelfGroups(groups, listener);
                        }
                    } else if ("1000".equalsIgnoreCase(retHead)) {
                        listener.onSelfAuthExpire();
                    } else {
                        listener.onSelfDownloadFail();
                    }
                } catch (Exception ex) {
                    listener.onSelfDownloadFail();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                listener.onSelfDownloadFail();
            }
        });

    }

    /**
     * Replaces all local groups with the server's, reusing parseSelfGroups, so the server must use
     * the local file's keys. Unlike loadNewSelfStock, no default group is added here;
     * getOrCreateDefaultGroup adds one later if needed.
     */
    private void applyCloudSelfGroups(JSONArray jsonGroups, final PbCloudSelfListener listener) {
        if (mapSelfGroup != null) {
            mapSelfGroup.clear();
        }
        if (jsonGroups == null || mapSelfGroup == null) {
            return;
        }
        parseSelfGroups(jsonGroups);
        saveSelfGroups();
        // The listener is told of success before the backup is refreshed, so the backup step runs
        // even if the listener's code is slow.
        if (listener != null) {
            listener.onSelfDownloadSuccess();
        }

        backupSelfStockFile();
    }

    /********************************         上传云自选        **********************************/
    public void uploadLocalSelfToCloud(final PbCloudSelfListener listener) {
        if (mapSelfGroup == null) {
            return;
        }
        Header[] headers = getCloudRequestHeaders();
        String url = getCloudSelfUrl() + "/optional/list";
        PbAsyncHttpClient client = new PbAuthAsynHttpClient();
        // Uses a 2000 timeout on the client for this upload only.
        client.setTimeout(2000);
        String jsonData = buildSelfGroupJson().toJSONString();
        try {
            StringEntity postEntity = new StringEntity(jsonData, "utf-8");
            postEntity.setContentType("application/json");
            postEntity.setContentEncoding("UTF-8");
            // Passed to the binary handler as the accepted response content type.
            String[] allowedTypes = {"application/json;charset=UTF-8"};

            client.post(PbGlobalData.getInstance().getContext(), url, headers, postEntity, "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {
                @Override
                protected void handleMessage(Message msg) {
                    try {
                        super.handleMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int statusCode, byte[] binaryData) {
                    super.onSuccess(statusCode, binaryData);
                    // Decoded with the platform default charset, UTF-8 on Android.
                    String resultString = new String(binaryData);
                    JSONObject joResp = (JSONObject) JSONValue.parse(resultString);
                    if (joResp == null) {
                        listener.onSelfUploadFail();
                        return;
                    }
                    // Result handling matches the other cloud calls: "0" succeeds, "1000" reports
                    // an expired login, and anything else fails.
                    String retHead = joResp.getAsString("retHead");
                    if ("0".equalsIgnoreCase(retHead))// 请求成功
                    {
                        listener.onSelfUploadSuccess();
                    } else if ("1000".equalsIgnoreCase(retHead)) {
                        listener.onSelfAuthExpire();
                    } else {
                        listener.onSelfUploadFail();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    listener.onSelfUploadFail();
                }
            });
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
            listener.onSelfUploadFail();
        }
    }

    /**************************************** 自选分组管理接口 ************************************************/
    /**
     * 获取所有自选股分组id列表
     *
     * @return
     */
    public ArrayList<Integer> getSelfGroupPlateIdList() {
        // Ids come back in list order. The method needs init to have run, since it iterates
        // mapSelfGroup directly.
        ArrayList<Integer> plateIds = new ArrayList<>();
        for (PbSelfGroup group : mapSelfGroup) {
            plateIds.add(group.mPlateId);
        }
        return plateIds;
    }

    /**
     * 获取所有自选股分组数量
     * @return
     */
    public int getSelfGroupCount() {
        return mapSelfGroup == null? 0 : mapSelfGroup.size();
    }

    /**
     * 获取所有自选股分组信息
     *
     * @return
     */
    public ArrayList<PbSelfGroup> getAllSelfGroupData() {
        // Returns a new list holding the same group objects. Adding or removing entries in it does
        // not touch the manager, but changes to a group do.
        if (mapSelfGroup == null) {
            return null;
        }
        ArrayList<PbSelfGroup> groups = new ArrayList<PbSelfGroup>(mapSelfGroup.size());
        groups.addAll(mapSelfGroup);
        return groups;
    }

    /**
     * 添加自选分组信息
     *
     * @param plateName
     * @return 新分组plateId；-1 无效输入，-2 名字重复，-3 超出最大可添加分组数量
     */
    public int addSelfGroup(String plateName) {
        if (TextUtils.isEmpty(plateName)) {
            return -1;
        }
        if (isSelfGroupExistByPlateName(-1, plateName)) {
            return -2;
        }
        if (getSelfGroupPlateIdList().size() > MAX_NUM) {
            return -3;
        }

        // The new id becomes the larger of 4 and the highest existing id plus one. For example,
        // ids 1, 3, 6 give 7, and ids 1, 3 give 4.
        int plateId = 4;  // 自定义的自选分组plateId从4开始
        ArrayList<Integer> plateIdNow = getSelfGroupPlateIdList();
        for(int i =0 ; i< plateIdNow.size();++i)
        {
            if(plateId<=plateIdNow.get(i))
            {
                plateId =plateIdNow.get(i)+1;
            }
        }
        PbSelfGroup newGroup = new PbSelfGroup(plateId, plateName);
        mapSelfGroup.add(newGroup);
        saveSelfGroups();
        return plateId;
    }

    /**
     * 重命名自选分组
     *
     * @param plateid
     * @param plateName
     * @return 0 成功；-1 无效plateid，-2 名字重复
     */
    public int renameSelfGroup(int plateid, String plateName) {
        if (!isSelfGroupExistByPlateId(plateid)) {
            return -1;
        }

        if (isSelfGroupExistByPlateName(plateid, plateName)) {
            return -2;
        }

        PbSelfGroup group = getSelfGroupByPlateId(plateid);
        group.mPlateName = plateName;
        saveSelfGroups();
        return 0;
    }

    /**
     * 移除自选分组信息
     *
     * @param plateId
     */
    public boolean removeSelfGroup(int plateId) {
        if (isSelfGroupExistByPlateId(plateId)) {
            PbSelfGroup group = getSelfGroupByPlateId(plateId);
            if (group != null) {
                mapSelfGroup.remove(group);
            }
            saveSelfGroups();
            return true;
        }
        return false;
    }

    /**
     * 获取自选分组合约数量
     *
     * @param plateId
     * @return
     */
    public int getSelfGroupContractCount(int plateId) {
        PbSelfGroup selfGroup = getSelfGroupByPlateId(plateId);
        // A missing plate id reads as 0 contracts.
        return selfGroup != null ? selfGroup.getContractCount() : 0;
    }

    /**
     * 获取自选分组合约列表
     *
     * @param plateId
     * @return
     */
    public ArrayList<PbCodeInfo> getSelfGroupContractList(int plateId) {
        PbSelfGroup selfGroup = getSelfGroupByPlateId(plateId);
        if (selfGroup != null) {
            // Returns whatever the group's getContractList returns; for an unknown plate id, a new
            // empty list is returned.
            return selfGroup.getContractList();
        }
        return new ArrayList<PbCodeInfo>();
    }

    /**
     * 在自选分组中添加自选股合约信息
     *
     * @param plateId
     */
    public void addContractToGroup(PbCodeInfo contractInfo, int plateId) {
        // This and the following group edits do nothing, and do not save, when the plate id is
        // unknown. Otherwise the edit is left to PbSelfGroup and the whole set is saved.
        PbSelfGroup selfGroup = getSelfGroupByPlateId(plateId);
        if (selfGroup != null) {
            selfGroup.addContract(contractInfo);
            saveSelfGroups();
        }
    }

    /**
     * 在自选分组中添加自选股合约信息
     *
     * @param plateId
     */
    public void addContractListToGroup(ArrayList<PbCodeInfo> contractList, int plateId) {
        PbSelfGroup selfGroup = getSelfGroupByPlateId(plateId);
        if (selfGroup != null) {
            selfGroup.addContractList(contractList);
            saveSelfGroups();
        }
    }

    /**
     * 在自选分组中置顶合约信息
     *
     * @param plateId
     */
    public void topContractInGroup(PbCodeInfo contractInfo, int plateId) {
        // The reordering itself is done by PbSelfGroup.topContract; this method only finds the
        // group and saves afterwards.
        PbSelfGroup selfGroup = getSelfGroupByPlateId(plateId);
        if (selfGroup != null) {
            selfGroup.topContract(contractInfo);
            saveSelfGroups();
        }
    }

    /**
     * 在自选分组中删除自选股合约信息
     *
     * @param plateId
     */
    public void removeContractInGroup(PbCodeInfo contractInfo, int plateId) {
        PbSelfGroup selfGroup = getSelfGroupByPlateId(plateId);
        if (selfGroup != null) {
            selfGroup.removeContract(contractInfo);
            saveSelfGroups();
        }
    }

    /**
     * 在自选分组中更新自选股合约信息
     *
     * @param plateId
     */
    public void updateContractInGroup(PbCodeInfo oldContractInfo, PbCodeInfo contractInfo, int plateId) {
        // The old entry is swapped for the new one inside the group, then everything is saved.
        PbSelfGroup selfGroup = getSelfGroupByPlateId(plateId);
        if (selfGroup != null) {
            selfGroup.updateContract(oldContractInfo, contractInfo);
            saveSelfGroups();
        }
    }

    /**
     * Overload for removing several contracts from one group with a single save.
     */
    public void removeContractInGroup(ArrayList<PbCodeInfo> contractInfo, int plateId) {
        PbSelfGroup selfGroup = getSelfGroupByPlateId(plateId);
        if (selfGroup != null) {
            selfGroup.removeContractList(contractInfo);
            saveSelfGroups();
        }
    }

    /**
     * 根据分组名字判断分组是否已经存在
     *
     * @param plateId 过滤掉该plateId的分组，=-1表示不过滤
     * @param plateName
     * @return
     */
    public boolean isSelfGroupExistByPlateName(int plateId, String plateName) {
        boolean bExist = false;
        if (TextUtils.isEmpty(plateName)) {
            return bExist;
        }

        for (PbSelfGroup group : mapSelfGroup) {
            if (group == null || group.mPlateName == null) {
                continue;
            }
            if (plateId >= 0 && plateId == group.mPlateId) {
                continue;
            }
            if (group.mPlateName.equalsIgnoreCase(plateName)) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    /**
     * 根据分组id判断分组是否已经存在
     *
     * @param plateid
     * @return
     */
    public boolean isSelfGroupExistByPlateId(int plateid) {
        return getSelfGroupByPlateId(plateid) != null;
    }

    /**
     * Returns the first group with a matching id, or null when no group matches or the list is
     * null.
     */
    public PbSelfGroup getSelfGroupByPlateId(int plateId) {
        if (mapSelfGroup != null) {
            for (PbSelfGroup group : mapSelfGroup) {
                if (group.mPlateId == plateId) {
                    return group;
                }
            }
        }
        return null;
    }

    public String getSelfGroupPlateNameByPlateId(int plateId) {
        PbSelfGroup group = getSelfGroupByPlateId(plateId);
        if (group != null) {
            return group.mPlateName;
        }
        // Unknown ids yield an empty string rather than null.
        return "";
    }

    /**************************************** 自选股数据接口 ************************************************/

    public synchronized ArrayList<PbCodeInfo> getAllSelfStockList() {
        if (mapSelfGroup == null) {
            init();
        }

        ArrayList<PbCodeInfo> allContracts = new ArrayList<PbCodeInfo>();

        for (PbSelfGroup group : mapSelfGroup) {
            if (group == null) {
                continue;
            }
            ArrayList<PbCodeInfo> contracts = group.getContractList();
            if (contracts == null || contracts.size() <= 0) {
                continue;
            }

            for (int i = 0; i < contracts.size(); i++) {
                PbCodeInfo contractInfo = contracts.get(i);
                if (contractInfo == null) {
                    continue;
                }

                boolean bMatch = false;
                for (int j = 0; j < allContracts.size(); j++) {
                    PbCodeInfo contractInfo2 = allContracts.get(j);
                    if (contractInfo2 == null) {
                        continue;
                    }
                    if (contractInfo.MarketID == contractInfo2.MarketID && contractInfo.ContractID.equalsIgnoreCase(contractInfo2.ContractID)) {
                        bMatch = true;
                        break;
                    }
                }
                if (!bMatch) {
                    allContracts.add(contractInfo);
                }
            }
        }
        return allContracts;
    }

    /**
     * Creates the default group when it is missing but does not save. Callers such as addToSelf
     * save afterwards.
     */
    private PbSelfGroup getOrCreateDefaultGroup() {
        if (mapSelfGroup == null) {
            init();
        }

        PbSelfGroup group = getSelfGroupByPlateId(PbSelfGroup.PLATE_ID_DEFAULT_SELF);
        if (group == null) {
            group = new PbSelfGroup(PbSelfGroup.PLATE_ID_DEFAULT_SELF, "自选", new ArrayList<PbCodeInfo>());
            mapSelfGroup.add(group);
        }

        return group;
    }

    /**
     * 判断自选列表中是否存在指定名称和市场的合约
     *
     * @param ContractID 合约编号
     * @param MarketID 市场编号
     * @return
     */
    public boolean isExistInSelf(String ContractID, int MarketID) {
        if (mapSelfGroup == null || mapSelfGroup.size() <= 0) {
            return false;
        }

        PbCodeInfo searchCode = new PbCodeInfo((short)MarketID, ContractID);
        for (PbSelfGroup group : mapSelfGroup) {
            if (group == null) {
                continue;
            }
            int index = group.isContractExist(searchCode);
            if (index >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the named group. A null contract or an unknown plate id gives false.
     */
    public boolean isExistInSelfGroup(PbCodeInfo contractInfo, int plateId) {
        if (contractInfo == null) {
            return false;
        }
        PbSelfGroup group = getSelfGroupByPlateId(plateId);
        if (group == null) {
            return false;
        }

        int index = group.isContractExist(contractInfo);
        if (index >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断自选列表中是否存在指定合约
     *
     * @param CodeInfo 合约格式信息
     * @return
     */
    public boolean isExistInSelf(PbCodeInfo CodeInfo) {
        if (mapSelfGroup == null || mapSelfGroup.size() <= 0 || CodeInfo == null) {
            return false;
        }

        for (PbSelfGroup group : mapSelfGroup) {
            if (group == null) {
                continue;
            }
            int index = group.isContractExist(CodeInfo);
            if (index >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加到自选
     *
     * @param type
     * @param platerServer
     * @param strPlateID   组号
     * @param picCodeInfo  合约缓存
     * @return
     */
    public int addToSelf(int type, int platerServer, String strPlateID, ArrayList<PbCodeInfo> picCodeInfo) {
        if (TextUtils.isEmpty(strPlateID) || PbSTD.StringToInt(strPlateID) == PbSelfGroup.PLATE_ID_DEFAULT_SELF) {
            PbSelfGroup group = getOrCreateDefaultGroup(); //默认自选
            group.addContractList(picCodeInfo);
            saveSelfGroups();
            return nextChangeId();
        } else {
            PbSelfGroup group = getSelfGroupByPlateId(PbSTD.StringToInt(strPlateID));
            if (group != null) {
                group.addContractList(picCodeInfo);
                saveSelfGroups();
                return nextChangeId();
            }
            return -1;
        }
    }

    /**
     * 从自选列表中移除指定合约
     *
     * @param type
     * @param platerServer
     * @param strPlateID
     * @param CodeInfo
     * @return
     */
    public int removeFromSelf(int type, int platerServer, String strPlateID, PbCodeInfo CodeInfo) {
        if (TextUtils.isEmpty(strPlateID)) {
            if (mapSelfGroup == null || mapSelfGroup.size() <= 0 || CodeInfo == null) {
                return 0;
            }

            for (PbSelfGroup group : mapSelfGroup) {
                if (group == null) {
                    continue;
                }
                group.removeContract(CodeInfo);
            }
            saveSelfGroups();
            nextChangeId();
        } else {
            PbSelfGroup group = getSelfGroupByPlateId(PbSTD.StringToInt(strPlateID));
            if (group != null) {
                group.removeContract(CodeInfo);
                saveSelfGroups();
                nextChangeId();
            }
        }

        // Runs on every path that reaches it, so the returned id is always a fresh one. For
        // example, with the counter at 5, removing from an existing named group uses 6 inside the
        // branch and returns 7.
        saveSelfGroups();
        return nextChangeId();
    }

    /**
     * 更新分组自选列表数据
     *
     * @param plateid
     * @param dataArray
     */
    public void updateGroupContractList(int plateid, ArrayList<PbCodeInfo> dataArray) {
        PbSelfGroup group = getSelfGroupByPlateId(plateid);
        group.updateContractList(dataArray);
        saveSelfGroups();
    }

    /**
     * 自选分组列表重排
     *
     * @param group
     * @param oldIndex
     * @param newIndex
     */
    public void reOrderGroup(PbSelfGroup group, int oldIndex, int newIndex) {
        mapSelfGroup.remove(oldIndex);
        mapSelfGroup.add(newIndex, group);
        saveSelfGroups();
    }

    /**
     * 获取下一个自增序号
     *
     * @return
     */
    private int nextChangeId() {
        if (idCounter >= Integer.MAX_VALUE - 1) {
            idCounter = 0;
        }
        ++idCounter;
        return idCounter;
    }
}
