/*
 * Holds app-wide state in one lazily created instance. It covers the context and versions, values
 * read from bundled INI and JSON files and from a config-center JSON, the quote-login account and
 * cloud-certify token, device identifiers, and the table of supported markets. initAppComm sets
 * the context, loads PbMain.cfg and PbThirdSDKConfig.cfg, and restores the saved account and
 * token. initAppPrivate and setAppComm reload the JSON configs and per-market settings. Values
 * from the config center are only seen after setConfigCenterMsg has stored its JSON. Many getters
 * read a file or config entry on first use and keep it in a field, so they need the context to be
 * set first.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbBankConfigBean;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.config.system.PbHQConfigJson;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbkit.config.system.PbOutsideDelayConfigBean;
import com.galrero.pbkit.config.system.PbPublicConfigJson;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbkit.config.system.PbStockIndexConfigBean;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.pbjg.PbJgBean;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbkit.pbsdk.IWebViewThirdCallback;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.trade.PbTradeController;
import com.galrero.pbkit.upgrade.PbUpgradeManager;
import com.galrero.pbkit.utils.PbDeviceIDUtil;
import com.galrero.uimanager.data.encryption.PbEncryption;
import com.galrero.uimanager.data.encryption.PbEncryptionForAuth;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.util.EncodingUtils;

public class PbGlobalData {
    private static final String LOG_TAG = "PbGlobalData";

    private static PbGlobalData instance = null;

    public static boolean mIsCalledHQConnect = false; // 是否已经请求过连接行情

    public static Map<String, Long> map;

    /**
     * Names of the three password fields a token JSON can carry; setCloudCertifyTokenInfo checks
     * the same names as literals, in the order rtoken, securePwd, pwd.
     */
    public static final String PWD = "pwd";
    public static final String SPWD = "securePwd";
    public static final String RTOKEN = "rtoken";

    public static final int TRADE_ORDER_UI_STYLE_TRADITIONAL = 0;
    public static final int TRADE_ORDER_UI_STYLE_THREE_BUTTON = 1;

    /**
     * Password-kind flags kept in loginPwdType and saved as the fourth comma field of the account
     * preference; setHQUserInfo picks RTOKEN over SECURE when both are requested.
     */
    static final int LOGIN_PWD_PLAIN = 0;
    static final int LOGIN_PWD_SECURE = 1;
    static final int LOGIN_PWD_RTOKEN = 2;

    /**
     * Stays empty until initBaiduSdk finds an app key; initBaiduStat does nothing while it is
     * empty.
     */
    private String baiduSdkAppKey = "";
    public String getBaiduSdkAppKey(){
        return baiduSdkAppKey;
    }

    /**
     * Rebuilt by initServerCert and null after an unexpected exception there, so callers must
     * handle null as well as an empty list.
     */
    private ArrayList<X509Certificate> serverCertList = null;
    private KeyStore clientKeyStore = null;

    public ArrayList<X509Certificate> getServerCertList(){
        return serverCertList;
    }
    public KeyStore getClientKeyStore(){
        return clientKeyStore;
    }

    /**
     * Reads each regular file in CONF_PATH/param1 under the app files directory as one X.509
     * certificate, then loads CONF_PATH/param2/clienta as a BKS key store. A file that cannot be
     * opened or parsed is skipped without a message, so the list holds only certificates that
     * parsed, and a missing directory leaves it empty. The key store ends null when its file is
     * absent or any load step fails. A null context throws at the first path build, and the outer
     * catches then null both fields.
     */
    public void initServerCert(){
        try {
            // The existing list object is cleared and refilled rather than replaced, so a
            // reference obtained earlier from getServerCertList sees the new content.
            if (serverCertList == null){
                serverCertList = new ArrayList<>();
            }else {
                serverCertList.clear();
            }
            String caPath = context.getFilesDir().getAbsolutePath() + "/" + PbGlobalData.CONF_PATH + "/param1";
            File dir = new File(caPath);
            File[] caFiles = dir.listFiles();
            if (caFiles != null){
                int count = caFiles.length;
                for (int i = 0;i < count;i++){
                    File caFile = caFiles[i];
                    if (caFile.isFile()) {
                        FileInputStream inStream = null;
                        try {
                            inStream = new FileInputStream(caFile);
                        } catch (FileNotFoundException e) {
                        }
                        if (inStream != null) {
                            CertificateFactory certificateFactory = null;
                            try {
                                certificateFactory = CertificateFactory.getInstance("X.509");
                            } catch (CertificateException e) {
                                e.printStackTrace();
                            }
                            if (certificateFactory != null) {
                                X509Certificate certificate = null;
                                try {
                                    certificate = (X509Certificate)certificateFactory.generateCertificate(inStream);
                                } catch (CertificateException e) {
                                    e.printStackTrace();
                                }
                                if (certificate != null){
                                    serverCertList.add(certificate);
                                }
                            }
                            // The stream is closed whether or not parsing succeeded; a close error
                            // is ignored.
                            try {
                                inStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                }
            }
        }catch (Exception e){
            serverCertList = null;
        }
        try {
            // Reset first so a failed reload never leaves the previous key store in place.
            clientKeyStore = null;
            String clientPath = context.getFilesDir().getAbsolutePath() + "/" + PbGlobalData.CONF_PATH + "/param2/clienta";
            File ClientFile = new File(clientPath);
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(ClientFile);
            } catch (FileNotFoundException e) {
            }
            if (inStream != null) {
                try {
                    // getInstance throws KeyStoreException when no provider supplies the BKS type,
                    // which leaves the store null and skips loading.
                    clientKeyStore = KeyStore.getInstance("BKS");
                } catch (KeyStoreException e) {
                    clientKeyStore = null;
                }
                if (clientKeyStore != null){
                    try {
                        // The store is opened with a fixed literal password; a wrong password or
                        // damaged file raises IOException, which clears the store.
                        clientKeyStore.load(inStream, "CLIENT_KEYSTORE_PASSWORD".toCharArray());
                    } catch (CertificateException e) {
                        clientKeyStore = null;
                    } catch (IOException e) {
                        clientKeyStore = null;
                    } catch (NoSuchAlgorithmException e) {
                        clientKeyStore = null;
                    }
                }
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }catch (Exception e){
            clientKeyStore = null;
        }
    }

    /**
     * Set by loadUpgradeChannel from the [baidu] channel entry of the SDK config, with a fixed
     * default when the key is absent; initBaiduStat passes it to the statistics service.
     */
    private String baiduMobAdChannel = "";
    private String penetratingEnvironment;
    
    public String getBaiduMobAdChannel(){
    	return baiduMobAdChannel;
    }
    
    public void setPenetratingEnvironment(String penetratingEnvironment){
        this.penetratingEnvironment = penetratingEnvironment;
    }

    public String getPenetratingEnvironment(){
        return penetratingEnvironment;
    }
    
    public void setBaiduMobAdChannel(String channel){
    	baiduMobAdChannel = channel;
    }
    
    /**
     * Read from [upgrade] channel of PbThirdSDKConfig.cfg by loadUpgradeChannel; empty when the
     * key is absent.
     */
    private String upgradeChannel = "";
    public String getUpgradeChannel() {
        return upgradeChannel;
    }

    // 单例方法获取本类的对象
    public synchronized static final PbGlobalData getInstance() {
        // The synchronized method makes concurrent first calls share one object. Only getInstance
        // and a few methods are synchronized; most fields are read and written without locking.
        if (null == instance) {
            instance = new PbGlobalData();
        }

        return instance;
    }

    /**
     * Private so that getInstance is the only way to get the object; all loading happens in the
     * init methods, not here.
     */
    private PbGlobalData() {

    }

    /**
     * Set by initAppComm or initAppCommForBrowser and null before either runs; getDeviceJsonInfo
     * sends it as-is.
     */
    public String getInnerVersion() {
        return innerVersion;
    }

    // 环境变量
    private Context context;
    // 版本
    private String appVersion;
    // 内部版本
    private String innerVersion;

    // 主配置文件
    private PbIniFile mainCfg;
    // 代码表
    public ArrayList<PbNameTableItem> mCurrentStockArray = new ArrayList<PbNameTableItem>();
    // 报价
    private String jgAccount;
    private String jgPwd;
    /**
     * Starts empty rather than null so getSimpleJGID can call length() before loadMainCfg has run.
     */
    private String jgId = "";
    // 公共版本默认的报价账号
    private String jgAccountPub;
    private String jgPwdPub;
    /**
     * The jgid from PbMain.cfg. Unlike jgId, no setter here changes it, so isAPPPoboZSCF and
     * isAppHKWaiPanPublic always test the bundled default.
     */
    private String jgIdPub;
    /**
     * Read from [hq] wpParam1 and wpParam2 of PbMain.cfg and exposed only through the _Pub
     * getters.
     */
    private String wpAccountPub;
    private String wpPwdPub;

    /**
     * An empty or null name means guest login (isGuestLogin). initHQUserAccount fills it from
     * preferences, setHQUserInfo and setCloudCertifyTokenInfo replace it, and
     * clearCloudCertifyTokenInfo blanks it.
     */
    private String loginName;
    private String loginPwd;
    /**
     * Integer from the third comma field of the saved account string; reset to 0 by
     * initHQUserAccount before parsing and by clearCloudCertifyTokenInfo.
     */
    private int loginType;
    /**
     * Token and user id are changed together: both set from a token JSON with non-empty values, or
     * both blanked by the clear paths.
     */
    private String cloudCertifyToken;
    private String cloudCertifyUserId;

    /**
     * Packed decimal timestamp whose digit groups isCloudCertifyTokenExpired splits into year,
     * month, day, hour, minute and second.
     */
    private long tokenBeginTime;
    /**
     * Token lifetime in minutes, as used by isCloudCertifyTokenExpired.
     */
    private long tokenActiveTime;

    /**
     * Subtracted from the lifetime so a token is treated as expired this many minutes before its
     * stated end.
     */
    private static final long TOKEN_ACTIVE_OFFSET_MINUTES = 30;

    // 权限报警提示相关变量
    private String permissionNeedAlert = "";
    /**
     * Both flags start as empty strings so isPermissionNeedAlert and isNeedOpenAccountPermission
     * can call equalsIgnoreCase before loadPermissionConfig has run.
     */
    private String openAccountPermission = "";
    /**
     * Alert texts from the [permission] section; when a text is empty, its getter builds a default
     * from the app name and stores it back here.
     */
    private String alertMsgPhone;
    private String alertMsgStorage;
    private String alertMsgCamera;
    private String alertMsgMic;

    /**
     * Starts as plain; only setHQUserInfo, initHQUserAccount with a fourth field, and
     * clearCloudCertifyTokenInfo change it.
     */
    private int loginPwdType = LOGIN_PWD_PLAIN;

    /**
     * Main start-up. It sets the context, takes the package versionName (or appVer when that is
     * missing or empty), then loads PbMain.cfg and the SDK config. loadMainCfg must come first
     * because it sets isHK, which decides whether the quote account comes from the external-market
     * preference or the cloud-certify account preference. The token file is then read, and a token
     * left with no login name is wiped.
     */
    public void initAppComm(Context context_parm, String appVer,String resVer) {
        setAppContext(context_parm);
        PackageManager manager = context.getPackageManager();
        String ver = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            ver = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        // NameNotFoundException leaves ver null, so the caller's version string is used instead.
        if (ver == null || ver.isEmpty())
            ver = appVer;
        appVersion = ver;
        innerVersion = resVer;
        loadMainCfg();

        loadPermissionConfig();

        // isHK was set by loadMainCfg just above; the two branches read different preference keys
        // with different layouts.
        if (getInstance().isHKWaiPan()){
            loadJgAccountFromFile();
        } else {
            initHQUserAccount();
        }
        // clearStaleCertifyToken must follow both loads, since it compares the name from
        // preferences with the token from the file.
        initTokenInfoFromFile();
        clearStaleCertifyToken();
    }
    
    /**
     * Lighter start-up that only sets the context and versions. Fields filled by loadMainCfg,
     * loadPermissionConfig and the token and account loaders keep their initial values after it.
     */
    public void initAppCommForBrowser(Context context_parm, String currentVer,String innerVer) {
        setAppContext(context_parm);
        PackageManager manager = context.getPackageManager();
        String ver = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            ver = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        if (ver == null || ver.isEmpty())
            ver = currentVer;
        appVersion = ver;
        innerVersion = innerVer;
    }

    /**
     * Reads the channel values and statistics settings out of configCenterJson, so
     * setConfigCenterMsg must run first. Without that JSON the broker, branch and channel ids
     * become empty strings, and statistics start only if the SDK config supplies an app key.
     */
    public void initSettingsFromConfigCenter(){
        loadBrokerId();
        loadYingYeBu();
        loadQudao();
        initBaiduStat();
        PbXingYeManager.getInstance().initXingYeSdk();
    }

    /**
     * Configures the Baidu statistics service only when initBaiduSdk stored a non-empty key. The
     * session timeout and the Wi-Fi flag are fields that initBaiduSdk also fills, and logs are
     * sent at app start.
     */
    private void initBaiduStat(){
        initBaiduSdk();
        String appkey = getBaiduSdkAppKey();
        if (TextUtils.isEmpty(appkey)){
            return;
        }
        String channel = getBaiduMobAdChannel();
        int interval = sessionResumeInterval;
        boolean wifiOnly = logSentWifiOnly;
        StatService.setDebugOn(false);
        StatService.setAppKey(appkey);
        StatService.setAppChannel(context, channel, true);
        StatService.setSessionTimeOut(interval);
        StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 1, wifiOnly);
    }

    /**
     * A stored token with no login name is treated as orphaned: the in-memory fields, the account
     * preference and the token file are all cleared. When a login name exists the token is kept as
     * loaded.
     */
    private void clearStaleCertifyToken(){
        if (TextUtils.isEmpty(loginName)) {
            if (!TextUtils.isEmpty(cloudCertifyToken)) {
                clearCloudCertifyTokenInfo();
                deleteTokenFile();
            }
        }
    }

    /**
     * Cache of per-category price-type choices; null until initZdPriceTypes runs from setAppComm
     * or from the first getZDPriceType call.
     */
    HashMap<String, Integer> zdPriceTypeMap;

    /**
     * Reads six keys from the app preference file: QH, XH, QQ and OTHERS default to 1, WP and ZQ
     * to 0. A fresh map replaces the old one, so every call re-reads what is saved.
     */
    private void initZdPriceTypes() {
        zdPriceTypeMap = new HashMap<>();
        zdPriceTypeMap.put("QH", PbPreferenceEngine.getInstance().getInt(getInstance().getAppPreferenceName(), "QH", 1));
        zdPriceTypeMap.put("WP", PbPreferenceEngine.getInstance().getInt(getInstance().getAppPreferenceName(), "WP", 0));
        zdPriceTypeMap.put("XH", PbPreferenceEngine.getInstance().getInt(getInstance().getAppPreferenceName(), "XH", 1));
        zdPriceTypeMap.put("ZQ", PbPreferenceEngine.getInstance().getInt(getInstance().getAppPreferenceName(), "ZQ", 0));
        zdPriceTypeMap.put("QQ", PbPreferenceEngine.getInstance().getInt(getInstance().getAppPreferenceName(), "QQ", 1));
        zdPriceTypeMap.put("OTHERS", PbPreferenceEngine.getInstance().getInt(getInstance().getAppPreferenceName(), "OTHERS", 1));
    }

    /**
     * typeStr should be one of the six keys loaded in initZdPriceTypes or one stored earlier
     * through setZDPriceType.
     */
    public int getZDPriceType(String typeStr) {
        if (zdPriceTypeMap == null) {
            initZdPriceTypes();
        }
        return zdPriceTypeMap.get(typeStr);
    }

    /**
     * Writes the preference before the cache so that a later rebuild in initZdPriceTypes reads the
     * same value. The cache must already exist; setAppComm or getZDPriceType creates it.
     */
    public void setZDPriceType(String typeStr, int zdPriceType) {
        PbPreferenceEngine.getInstance().saveInt(getInstance().getAppPreferenceName(), typeStr, zdPriceType);
        zdPriceTypeMap.put(typeStr, zdPriceType);
    }
    
    /**
     * An existing context is kept and context_parm is used only when none is set. All JSON configs
     * and per-market settings are then reloaded through setAppComm.
     */
    public void initAppPrivate(Context context_parm) {
        if (context == null) {
            setAppContext(context_parm);
        }
        setAppComm();
    }

    public void setAppContext(Context context_parm) {
        context = context_parm;
    }

    public Context getContext() {
        return context;
    }

    String yunTradeJsonCache;

    /**
     * Reads PbYunConditionTrade.json under CONF_PATH once and keeps the text. A null read result
     * is not kept, so the file is tried again on the next call.
     */
    public String getYunTradeJSONString() {
        if (yunTradeJsonCache == null) {
            PbFileService fileService = new PbFileService(context);
            yunTradeJsonCache = fileService.readFileWithPath(getInstance().getPbresConfPathWithFileName("PbYunConditionTrade.json"));
        }

        return yunTradeJsonCache;
    }

    /**
     * 初始化本地账号信息
     */
    public synchronized void initHQUserAccount() {
        // The preference holds 'encName,encPwd,type[,pwdKind]'. Three or more fields set name,
        // password and type; a fourth field also sets loginPwdType, otherwise the current kind
        // stays. Fewer fields leave name and password untouched, with loginType already reset to
        // 0. Example: 'a,b,2' sets type 2 with the kind unchanged, while 'a,b,2,1' also marks the
        // password as secure.
        loginType = 0;
        // 读取缓存中的登录账号信息
        String strAccount = PbPreferenceEngine.getInstance().getString("com.galrero.preference.uimanager", "PbKey_UserDfaults_Cloud_Certify_Account", "");

        if (null == strAccount || strAccount.isEmpty()) {
            return;
        }

        String[] acctArray = strAccount.split(",");

        if (null == acctArray || acctArray.length <= 2) {
            return;
        }

        PbEncryption pbTradeUtil = new PbEncryption(getInstance().getContext());
        loginName = pbTradeUtil
                .decrypted(acctArray[0]);
        loginPwd = pbTradeUtil
                .decrypted(acctArray[1]);
        loginType = PbSTD.StringToInt(acctArray[2]);
        if (acctArray.length > 3) {
            loginPwdType = PbSTD.StringToInt(acctArray[3]);
        }
    }

    /**
     * Keeps the credentials in memory and saves them in the account preference in the layout
     * initHQUserAccount reads. Name and password are encrypted one by one before joining. Passing
     * rtoken and secure both true stores flag 2 (RTOKEN).
     */
    public synchronized void setHQUserInfo(String name, String password, boolean secure, boolean rtoken, int type) {
        loginName = name;
        loginPwd = password;
        loginType = type;
        int flag = LOGIN_PWD_PLAIN;
        if (rtoken) {
            flag = LOGIN_PWD_RTOKEN;
        } else if (secure) {
            flag = LOGIN_PWD_SECURE;
        }
        PbEncryption pbTradeUtil = new PbEncryption(getInstance().getContext());
        String userInfo = String.format("%s,%s,%d,%d",
                pbTradeUtil.encrypt(loginName),
                pbTradeUtil.encrypt(loginPwd),
                type, flag);

        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.uimanager", "PbKey_UserDfaults_Cloud_Certify_Account", userInfo);
        loginPwdType = flag;
    }

    /**
     * Opposite of isGuestLogin: true only for a non-null, non-empty name.
     */
    public boolean existHQLoginName(){
        return loginName!=null&&!loginName.isEmpty();
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public boolean getLoginPwdRtoken() {
        return loginPwdType == LOGIN_PWD_RTOKEN;
    }

    public boolean getLoginPwdSecure() {
        return loginPwdType == LOGIN_PWD_SECURE;
    }

    public int getLoginType() {
        return loginType;
    }

    // 获取登录信息
    public String getJGID() {
        return jgId;
    }

    /**
     * Cuts jgId to its first four characters when it is longer than four and the rest parses to 10
     * or more; otherwise returns it whole. Example: '123412' gives '1234' because 12 ≥ 10, while
     * '123405' stays unchanged because 5 < 10.
     */
    public String getSimpleJGID() {
        if (jgId.length() > 4){
            String subStr = jgId.substring(4);
            if (PbSTD.StringToInt(subStr) >= 10){
                return jgId.substring(0,4);
            }
        }
        return jgId;
    }

    public String getJGAccount() {
        return jgAccount;
    }

    public String getJGPwd() {
        return jgPwd;
    }

    // 设置登录信息
    public void setJGID(String jgId) {
        this.jgId = jgId;
    }

    public void setJGAccount(String account) {
        this.jgAccount = account;
    }

    public void setJGPwd(String pwd) {
        this.jgPwd = pwd;
    }

    //获取默认的报价账号信息
    public String getJGID_Pub(){
        return jgIdPub;
    }
    public String getJGAccount_Pub(){
        return jgAccountPub;
    }
    public String getJGPwd_Pub(){
        return jgPwdPub;
    }
    public String getWPAccount_Pub(){
        return wpAccountPub;
    }
    public String getWPPwd_Pub(){
        return wpPwdPub;
    }

    // 是否游客登录
    public boolean isGuestLogin() {
        if (loginName == null || loginName.isEmpty())
            return true;
        return false;
    }

    // 是否外盘登录
    public boolean isWPLogin() {
        // Uses the current trade user's login type; only the exact string '9' counts, and with no
        // current user the answer is false.
        PbUser curUser = PbJYDataManager.getInstance().getCurrentUser();
        if (curUser == null) return false;
        if ("9".equals(curUser.getLoginType()))
            return true;
        return false;
    }

    /**
     * Per-file cache for getProperty, keyed by the bare file name and created on first use.
     */
    private Map<String, PbIniFile> iniFileMap;

    /**
     * Each file under pbres/native is wrapped once in a PbIniFile, and the same object serves all
     * later calls for that name. The default is handed straight to ReadString.
     */
    public String getProperty(String fileName, String section, String key, String defaultValue) {
        if (iniFileMap == null) {
            iniFileMap = new HashMap<>();
        }

        PbIniFile fileContent = iniFileMap.get(fileName);
        if (fileContent == null) {
            fileContent = new PbIniFile();
            String fileNameTemp = "pbres/native/" + fileName;
            fileContent.setFilePathAndName(getInstance().getContext(),fileNameTemp);
            iniFileMap.put(fileName, fileContent);
        }

        return fileContent.ReadString(section, key, defaultValue);
    }

    /**
     * Returns false when trade is hidden by isNeedHideTrade, in isHKWaiPan mode, or when no cloud
     * server URL is known. Otherwise Market and GroupFlag both -1 means 'any market' and yields
     * true. A specific market passes only for the three categories in isCloudTradeMarket.
     */
    public boolean checkCloudTradeSupport(int Market, int GroupFlag) {
        if (getInstance().isNeedHideTrade()) {
            return false;
        }
        //外盘特殊处理
        if (getInstance().isHKWaiPan()) {
            return false;
        }
        String strYunTradeServerUrl = getCloudTradeUrl();
        if(TextUtils.isEmpty(strYunTradeServerUrl)){
            return false;
        }
        if (Market == -1 && GroupFlag == -1) {
            return true;
        }

        return isCloudTradeMarket(Market,GroupFlag);
    }

    /**
     * Applies the same URL rule and -1/-1 rule as checkCloudTradeSupport. It has no hidden-trade
     * or isHKWaiPan check and uses the wider isAlertTradeMarket set.
     */
    public boolean checkAlertTradeSupport(int Market, int GroupFlag){
        String strYunTradeServerUrl = getCloudTradeUrl();
        if(TextUtils.isEmpty(strYunTradeServerUrl)){
            return false;
        }
        if(Market == -1 && GroupFlag == -1){
            return true;
        }
        return isAlertTradeMarket(Market,GroupFlag);
    }

    /**
     * Accepts the three categories of isCloudTradeMarket plus isStockWH. A market for which
     * isWPMarket holds passes only when the quote controller reports it is not served from the
     * external server.
     */
    private static boolean isAlertTradeMarket(int market, int groupFlag){
        if (PbDataTools.isStockQHQiQuan(market, groupFlag)
                || PbDataTools.isStockGZQiQuan(market, groupFlag)
                || PbDataTools.isStockQH(market, groupFlag)
                || PbDataTools.isStockWH(market, groupFlag)) {
            return true;
        } else if (PbDataTools.isWPMarket(market)) {
            String tempMarket = PbSTD.IntToString(market);
            if (PbHQController.getInstance().isMarketFromWPServer(tempMarket)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Only these three PbDataTools categories accept condition orders; every other market gives
     * false.
     */
    private static boolean isCloudTradeMarket(int market,
                                             int groupFlag) {
        if ( PbDataTools.isStockQHQiQuan(market, groupFlag)
                || PbDataTools.isStockGZQiQuan(market, groupFlag)
                || PbDataTools.isStockQH(market, groupFlag)) {
            return true;
        }
        return false;
    }

    /**
     * Currently selected condition-order server. It is public, but setCloudTradeUrl ignores empty
     * values, and getCloudTradeUrl refills it whenever it is empty.
     */
    public String mYunTradeServerUrl;
    //获取当前云服务器地址
    public synchronized String getCloudTradeUrl(){
        // While the cached URL is empty, the JVM system property pb.cloudTradeUrl takes precedence
        // over [condition] serverUrl from the config center. An empty result is not kept, so every
        // call retries until a value appears.
        if(TextUtils.isEmpty(mYunTradeServerUrl)){
            mYunTradeServerUrl = System.getProperty("pb.cloudTradeUrl", getInstance().readFromConfigCenter("condition", "serverUrl"));
        }
        PbLog.e("SKYTEST", "getCloudTradeUrl:"+mYunTradeServerUrl);
        return mYunTradeServerUrl;
    }
    //设置当前云服务器地址
    public synchronized void setCloudTradeUrl(String url){
        // Empty or null input is ignored, so this setter cannot clear the selected server.
        if(!TextUtils.isEmpty(url)){
            mYunTradeServerUrl = url;
            PbLog.e("SKYTEST", "setCloudTradeUrl:"+mYunTradeServerUrl);
        }
    }
    //获取条件单下单地址，优先使用当前选择的云服务器地址
    public ArrayList<String> getCloudTradeUrlBackList() {
        // Builds the failover list: the current URL first, then serverUrl1 to serverUrl9 from the
        // config center in order. Example: serverUrl1 and serverUrl2 set but serverUrl3 empty
        // gives at most three entries. Duplicates are not removed, so the current URL can appear
        // twice.
        ArrayList<String> cloudTradeUrlList = new ArrayList<>();
        String url = getCloudTradeUrl();
        if(!TextUtils.isEmpty(url)){
            cloudTradeUrlList.add(url);
        }

        // The loop stops at the first missing index, so a gap hides every later entry; with
        // serverUrl2 empty, serverUrl3 is never read.
        for (int i = 1; i <= 9;i ++){
            url = getInstance().readFromConfigCenter("condition", "serverUrl" + i);
            if (TextUtils.isEmpty(url)){
                break;
            }
            cloudTradeUrlList.add(url);
        }

        return cloudTradeUrlList;
    }

    /**
     * 存储登录信息到文件
     */
    public void saveTokenInfoToFile(JSONObject tokenInfo){
        // Serialises the JSON, AES-encrypts the text with PbEncryption and writes it to
        // PbHQCertifyTokenInfo.json; a write failure is only logged. initTokenInfoFromFile
        // reverses the same steps.
        PbLog.d(LOG_TAG,"Start writeTokenToFile");

        String tokenString = tokenInfo.toString();

        Context tokenFileContext = PbGlobalData.getInstance().getContext();
        PbEncryption pbEncryption = new PbEncryption(tokenFileContext);
        tokenString = pbEncryption.encryptAES(tokenString);

        // getBytes uses the platform default charset while the reader decodes UTF-8; on Android
        // the default is UTF-8, so the two match.
        byte []TokenByte = tokenString.getBytes();
        PbFileService fileService = new PbFileService(tokenFileContext);
        try {
            fileService.saveToFile("PbHQCertifyTokenInfo.json",TokenByte,TokenByte.length);
            PbLog.i("MyHd_________", "SaveTokenInfo Success!");
        } catch (Exception e) {
            PbLog.e("MyHd_________", "SaveTokenInfo Error!");
        }
    }
    /**
     * 删除登录信息文件
     */
    public void deleteTokenFile()
    {
        // A negative size from getFileSize is taken to mean there is no file, and nothing is
        // deleted.
        PbFileService fileService = new PbFileService(context);
        int fileLength = fileService.getFileSize("PbHQCertifyTokenInfo.json");
        if (fileLength < 0)
        {
            return;
        }
        fileService.deleteFile("PbHQCertifyTokenInfo.json");
    }
    /**
     * 读取登录信息文件
     */
    public synchronized  int initTokenInfoFromFile()
    {
        // Returns -1 when the file is missing or unreadable, when the token or user id is empty,
        // or when any step throws; otherwise 0. The text is AES-decrypted and parsed, and its
        // userId is decrypted once more because setCloudCertifyTokenInfo saves it encrypted inside
        // the encrypted file. A parse that yields null still returns 0 and leaves the fields
        // unchanged.
        String tokenString;
        PbLog.d(LOG_TAG,"Start readTokenFile");

        PbFileService fileService = new PbFileService(context);
        int fileLength = 0;
        fileLength = fileService.getFileSize("PbHQCertifyTokenInfo.json");
        if (fileLength < 0)
        {
            return -1;
        }

        byte[] tokenByte = new byte[fileLength + 1];
        if (fileService.readFile("PbHQCertifyTokenInfo.json",tokenByte) == -1)
        {
            return -1;
        }
        tokenString = EncodingUtils.getString(tokenByte, "UTF-8");

        Context tokenFileContext = PbGlobalData.getInstance().getContext();
        PbEncryption pbEncryption = new PbEncryption(tokenFileContext);

        tokenString = pbEncryption.decryptedAES(tokenString);

        try
        {
            JSONObject readToken = null;
            // A JSON array or other non-object value fails this cast, and the catch resets all
            // four token fields.
            readToken = (JSONObject)JSONValue.parse(tokenString);
            if(readToken != null)
            {
                String token = readToken.getAsString("token");
                String userId = readToken.getAsString("userId");
                userId = pbEncryption.decrypted(userId);

                // Failure here returns without touching the in-memory token, so an earlier valid
                // token stays in place.
                if(TextUtils.isEmpty(token) || TextUtils.isEmpty(userId))
                    return -1;

                cloudCertifyToken = token;
                cloudCertifyUserId = userId;

                // getAsNumber returns null for a missing field, so unboxing throws and the catch
                // clears the token and user id that were just set.
                tokenBeginTime = readToken.getAsNumber("tokenBeginTime").longValue();
                tokenActiveTime = readToken.getAsNumber("tokenActiveTime").longValue();

            }
        }
        catch(Exception e)
        {
            cloudCertifyToken = "";
            cloudCertifyUserId = "";

            tokenBeginTime = 0;
            tokenActiveTime = 0;
            PbLog.e(LOG_TAG,"Read tokenFile Error!");
            return -1;
        }
        return 0;
    }
    //存储云认证Token信息
    public boolean setCloudCertifyTokenInfo(JSONObject tokenInfo){
        // Takes a token reply, copies it through a JSON round trip so the caller's object is not
        // changed, and requires a non-empty token and userId. It updates the in-memory token and
        // times and saves the login account with the best password it finds. It then writes a file
        // copy with loginName and userId encrypted and every password field removed. Returns true
        // once the write has been attempted, since write errors are only logged.
        if(tokenInfo == null)
            return false;
        JSONObject saveTokenInfo = (JSONObject)JSONValue.parse(tokenInfo.toJSONString());
        if(saveTokenInfo == null)
            return false;

        String token = saveTokenInfo.getAsString("token");
        String userId = saveTokenInfo.getAsString("userId");

        if(TextUtils.isEmpty(token) || TextUtils.isEmpty(userId))
            return false;

        cloudCertifyToken = token;
        cloudCertifyUserId = userId;

        tokenBeginTime = saveTokenInfo.getAsNumber("tokenBeginTime").longValue();
        tokenActiveTime = saveTokenInfo.getAsNumber("tokenActiveTime").longValue();

        Context tokenFileContext = PbGlobalData.getInstance().getContext();

        // A plain loginName is preferred; otherwise loginNameAes is decrypted with the separate
        // PbEncryptionForAuth scheme.
        String loginName = saveTokenInfo.getAsString("loginName");
        if (TextUtils.isEmpty(loginName)) {
            String loginNameAes = saveTokenInfo.getAsString("loginNameAes");
            loginName = PbEncryptionForAuth.decrypted(loginNameAes);
        }

        // The password is taken from rtoken, else securePwd, else pwd, else the one already held.
        // Example: a reply with only securePwd gives secure true and rtoken false. A reply with
        // none of the three keeps the old password and saves it as plain.
        String loginPwd = saveTokenInfo.getAsString("rtoken");
        boolean loginRtoken = !TextUtils.isEmpty(loginPwd);
        boolean loginPwdSecure = false;
        if (!loginRtoken) {
            loginPwd = saveTokenInfo.getAsString("securePwd");
            if (!TextUtils.isEmpty(loginPwd)) {
                loginPwdSecure = true;
            } else {
                loginPwd = saveTokenInfo.getAsString("pwd");
            }
            if (TextUtils.isEmpty(loginPwd)) {
                loginPwd = this.loginPwd;
            }
        }
        // The login type comes from the reply when present as text; otherwise the current
        // loginType is kept.
        int tempLoginType = loginType;
        String loginTypeStr = saveTokenInfo.getAsString("loginType");
        if (!TextUtils.isEmpty(loginTypeStr)) {
            tempLoginType = PbSTD.StringToInt(loginTypeStr);
        }
        PbGlobalData.getInstance().setHQUserInfo(loginName, loginPwd, loginPwdSecure, loginRtoken, tempLoginType);

        // Encrypted here and again by the AES step in saveTokenInfoToFile; initTokenInfoFromFile
        // undoes both layers for userId.
        PbEncryption pbTradeUtil = new PbEncryption(tokenFileContext);
        String encryptedLoginName = pbTradeUtil.encrypt(loginName);
        String encryptedUserId = pbTradeUtil.encrypt(userId);
        saveTokenInfo.put("loginName",encryptedLoginName);
        saveTokenInfo.put("userId",encryptedUserId);
        saveTokenInfo.remove("pwd");
        saveTokenInfo.remove("securePwd");
        saveTokenInfo.remove("rtoken");
        saveTokenInfoToFile(saveTokenInfo);

        // Every accepted token resets isKaihuJumpAuto.
        isKaihuJumpAuto = false;

        return true;
    }

    /**
     * No token counts as expired. Otherwise the token stays valid until (tokenActiveTime −
     * TOKEN_ACTIVE_OFFSET_MINUTES) minutes after the begin time, in local time. Example: a
     * lifetime of 120 minutes makes the token expire 90 minutes after it began.
     */
    public boolean isCloudCertifyTokenExpired(){
        String token = getCloudCertifyToken();
        if(token == null || token.isEmpty())
            return true;

        Calendar cTime = Calendar.getInstance();
        // tokenBeginTime is read as 17 decimal digits: year, month, day, hour, minute, second,
        // then three digits that are dropped. Dividing by 10^13 leaves the four year digits, and
        // each smaller power of ten plus %100 takes the next two-digit group. Calendar months are
        // zero-based, hence the −1.
        cTime.set((int) (tokenBeginTime/1000000/10000000),
                (int) (tokenBeginTime/1000000/100000%100 - 1),
                (int) (tokenBeginTime/1000000000%100),
                (int) (tokenBeginTime/10000000%100),
                (int) (tokenBeginTime/100000%100),
                (int) (tokenBeginTime/1000%100));

        // set() does not change the MILLISECOND field, so the current millisecond value carries
        // into the end time.
        long CertifyEndTime = cTime.getTimeInMillis() + (tokenActiveTime - TOKEN_ACTIVE_OFFSET_MINUTES) * 60 * 1000;
        long nowTime = System.currentTimeMillis();
        if(nowTime <= CertifyEndTime)
            return false;

        return true;
    }


    public String getCloudCertifyToken() {
        return cloudCertifyToken;
    }
    public String getCloudCertifyUserId() {
        return cloudCertifyUserId;
    }

    private String wxAppId;
    private String reservedText;

    /**
     * 获取注册信鸽的配置信息
     */
    public Map<String, String> getXgConfigInfo() {

        // Collects seven push-registration settings. isAPPPoboZSCF builds read them from
        // [tecentXG] in PbThirdSDKConfig.cfg with per-key defaults. Other builds read the config
        // center, where only enable and otherPushEnable fall back to 'false', and the other five
        // can be null when the group exists without the key. The LinkedHashMap keeps the insertion
        // order.
        Map<String,String> registerConfigMap = new LinkedHashMap<>(4);
        String enable = "false";
        String accessid = "";
        String accesskey = "";
        String otherPushEnable = "false";
        String xiaomiPushAppId = "";
        String xiaomiPushAppKey = "";
        String huaweiPushAppId = "";
        if (getInstance().isAPPPoboZSCF()) {
            if (thirdSdkConfig == null) {
                thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
            }
            enable = thirdSdkConfig.ReadString("tecentXG","enable","false");
            accessid = thirdSdkConfig.ReadString("tecentXG", "accessid", "");
            accesskey = thirdSdkConfig.ReadString("tecentXG", "accesskey", "");
            otherPushEnable = thirdSdkConfig.ReadString("tecentXG", "otherPushEnable", "false");
            xiaomiPushAppId = thirdSdkConfig.ReadString("tecentXG", "xiaomiPushAppId", "");
            xiaomiPushAppKey = thirdSdkConfig.ReadString("tecentXG", "xiaomiPushAppKey", "");
            huaweiPushAppId = thirdSdkConfig.ReadString("tecentXG", "huaweiPushAppId", "");

        } else {
            enable =  getInstance().readFromConfigCenter("tecentXG", "enable");
            if(TextUtils.isEmpty(enable)){
                enable = "false";
            }
            accessid = getInstance().readFromConfigCenter("tecentXG", "accessid");
            accesskey = getInstance().readFromConfigCenter("tecentXG", "accesskey");
            String othertemp = getInstance().readFromConfigCenter("tecentXG", "otherPushEnable");
            if(TextUtils.isEmpty(othertemp)){
                otherPushEnable = "false";
            }else{
                otherPushEnable = othertemp;
            }
            xiaomiPushAppId = getInstance().readFromConfigCenter("tecentXG", "xiaomiPushAppId");
            xiaomiPushAppKey = getInstance().readFromConfigCenter("tecentXG", "xiaomiPushAppKey");
            huaweiPushAppId = getInstance().readFromConfigCenter("tecentXG", "huaweiPushAppId");
        }

        registerConfigMap.put("enable",enable);
        registerConfigMap.put("accessid", accessid);
        registerConfigMap.put("accesskey", accesskey);
        registerConfigMap.put("otherPushEnable", otherPushEnable);
        registerConfigMap.put("xiaomiPushAppId", xiaomiPushAppId);
        registerConfigMap.put("xiaomiPushAppKey", xiaomiPushAppKey);
        registerConfigMap.put("huaweiPushAppId", huaweiPushAppId);

        PbLog.d("TPush","注册推送配置数据;" + "enable=" + enable + ",accessid=" + accessid + ",otherPushEnable=" + otherPushEnable
                + ",xiaomiPushAppId=" + xiaomiPushAppId + ",xiaomiPushAppKey=" + xiaomiPushAppKey
                + ",huaweiPushAppId=" + huaweiPushAppId);
        return registerConfigMap;


    }

    /**
     * 以下为HOME界面使用的变量与方法
     */

    /**
     * 首页最近浏览的合约列表
     */
    JSONArray homeScanArray = new JSONArray();

    /**
     * Returns the live array, not a copy. Read_Home_Browse_The_Lastly and
     * Save_Home_Browse_The_Lastly replace the field, so a reference taken earlier may no longer
     * match it.
     */
    public JSONArray getHOMEScanArray() {
        return homeScanArray;
    }


    /**
     * Each market's settings are initialised only when isHQSupport finds its code in
     * getSupportLoginType.
     */
    private void initAllHqSettings() {
        PbNewSelfDataManager.getInstance().initTitleSetting();
        initQhHqSetting();
        initWpHqSetting();
        initXhHqSetting();
        initStockOptionSettings();
        initStockSettings();
        initGjsHqSetting();
        initBankSettings();
    }

    public void initQhHqSetting() {
        if (isHQSupport("8")) {
            PbFuturesConfigBean.getInstance().initSettings();
            PbFuturesOptionConfigBean.getInstance().initSettings();
            PbIndexOptionConfigBean.getInstance().initSettings();
        }
    }

    public void initWpHqSetting() {
        if (isHQSupport("9")) {
            PbOutsideConfigBean.getInstance().initSettings();
            PbOutsideDelayConfigBean.getInstance().initSettings();
        }
    }
    
    public void initXhHqSetting() {
        if (isHQSupport("10")) {
            PbSpotConfigBean.getInstance().initSettings();
        }
    }

    /**
     * The option bean's title settings are also needed when only market code 8 is supported, while
     * its full settings need code 6.
     */
    private void initStockOptionSettings() {
        if (isHQSupport("6")) {
            PbStockOptionConfigBean.getInstance().initSettings();
        }
        if (isHQSupport("6") || isHQSupport("8")) {
            PbStockOptionConfigBean.getInstance().initTitleSetting();
        }
    }

    private void initStockSettings() {
        if (isHQSupport("0")) {
            PbStockConfigBean.getInstance().initSettings();
            PbStockIndexConfigBean.getInstance().initTitleSetting();
        }
    }

    public void initGjsHqSetting() {
        if (isHQSupport("7")) {
            PbGoldConfigBean.getInstance().initSettings();
        }
    }

    private void initBankSettings() {
        if (getInstance().isHQSupport("X")) {
            PbBankConfigBean.getInstance().initSettings();
        }
    }

    /**
     * Reloads the four JSON configs first, then the per-market settings, then rebuilds the
     * price-type cache from preferences.
     */
    public void setAppComm() {
        PbCommonConfigJson.getInstance().reloadConfig();
        PbHQConfigJson.getInstance().reloadConfig();
        PbPublicConfigJson.getInstance().reloadConfig();
        PbTradeConfigJson.getInstance().reloadConfig();

        initAllHqSettings();
        initZdPriceTypes();
    }

    /**
     * Built once by getSupportLoginType and not reset anywhere here; isHQSupport, isTradeSupport,
     * getHQSupport and the market init methods all read it.
     */
    private ArrayList<PbLogintMarkets> supportLoginTypes = null;
    private ArrayList<PbLogintMarkets> loginMarketsAlt = null;

    /**行情市场**/
    public ArrayList<PbLogintMarkets> getSupportLoginType(){
        // Combines two '|'-separated code lists, one for quote markets and one for trade markets.
        // isAPPPoboZSCF builds take them from the chosen institution's PbJgBean; others, or an
        // empty bean value, use PbCommonConfigJson. Each quote code becomes one PbLogintMarkets,
        // marked tradeSupported when the trade list holds the same code, compared without case.
        if (supportLoginTypes == null){
            supportLoginTypes = new ArrayList<PbLogintMarkets>();
            ArrayList<String> jyLoginTypes = new ArrayList<String>();
            String jyLoginItem = "";
            String hqLoginItem = "";
            String hqWaiItem = "";
            if (getInstance().isAPPPoboZSCF()){
                String jgid = PbJgManager.getInstance().getChosenJGID();
                PbJgBean item = PbJgManager.getInstance().getJGItem(jgid);
                if (item != null) {
                    hqLoginItem = item.jgHQSupport;
                    jyLoginItem = item.jgTradeSupport;
                }
            }
            if (TextUtils.isEmpty(hqLoginItem)) {
                hqLoginItem = PbCommonConfigJson.getInstance().gethqSupport();
            }
            if (TextUtils.isEmpty(jyLoginItem)) {
                jyLoginItem = PbCommonConfigJson.getInstance().gettradeSupport();
            }
            hqWaiItem = PbCommonConfigJson.getInstance().gethqWaiPanSupport();
            // Positions are 1-based in GetValue; the loop ends at the first empty value and reads
            // at most 100 codes.
            for (int i = 0; i < 100; i++) {
                String codestr = PbSTD.GetValue(jyLoginItem, i+1, '|');//交易市场
                if(codestr.isEmpty())
                    break;
                jyLoginTypes.add(codestr);
            }
            for(int i=0;i<100;i++)
            {
                String code = PbSTD.GetValue(hqLoginItem, i+1, '|');//行情市场
                if(code.isEmpty())
                    break;
                PbLogintMarkets market = new PbLogintMarkets();
                market.marketType = code;
                for(int j = 0;j<jyLoginTypes.size();j++)
                {
                    if(jyLoginTypes.get(j).equalsIgnoreCase(market.marketType))
                    {
                        market.tradeSupported = true;//交易市场
                        break;
                    }
                }
                // Code 0 receives the stock markets, 6 the option markets and 9 the
                // external-market support string; other codes carry only their type and trade
                // flag.
                if(market.marketType.equalsIgnoreCase("0"))
                    market.marketList.addAll(PbHQConfigJson.getInstance().getStockMarkets());
                else if(market.marketType.equalsIgnoreCase("6"))
                    market.marketList.addAll(PbHQConfigJson.getInstance().getOptionMarkets());
                else if(market.marketType.equalsIgnoreCase("9"))
                    market.waiPanSupport = hqWaiItem;

                // For code 0, entries follow the trade-list order: a trade code 5 adds a separate
                // trade-only entry of type 5, and a trade code 0 adds the stock entry. Example:
                // trade '5|0' with quote '0' gives [5, 0], both trade-supported. With trade '8'
                // and quote '0', nothing is added in the loop, and the check below appends 0 as a
                // quote-only entry.
                if (market.marketType.equalsIgnoreCase("0")) {
                    for (int j = 0; j < jyLoginTypes.size(); j++) {
                        String cur = jyLoginTypes.get(j);
                        if (cur.equalsIgnoreCase("5")) {
                            PbLogintMarkets tempMarket1 = new PbLogintMarkets();
                            tempMarket1.tradeSupported = true;
                            tempMarket1.marketType = "5";
                            supportLoginTypes.add(tempMarket1);
                        } else if (cur.equalsIgnoreCase("0")) {
                            supportLoginTypes.add(market);
                        }
                    }
                    // Scans everything added so far, including entries from earlier quote codes,
                    // for a type-0 entry.
                    boolean hasJyTrade = false;
                    for (int j = 0; j < supportLoginTypes.size(); j++) {
                        hasJyTrade = hasJyTrade||(supportLoginTypes.get(j).marketType.equalsIgnoreCase("0"));
                    }
                    if (!hasJyTrade) {
                        supportLoginTypes.add(market);
                    }
                } else {
                    supportLoginTypes.add(market);
                }
            }
        }
        return supportLoginTypes;
    }

    /**
     * −1 means 'not read yet'; the first call parses futureTrade/defaultTradeMode with '1' as the
     * default, and the result is kept from then on.
     */
    private int defaultQhTradeMode = -1;
    public int getDefaultQhTradeMode() {
        if (defaultQhTradeMode != -1) {
            return defaultQhTradeMode;
        } else {
            defaultQhTradeMode = PbSTD.StringToInt(getInstance().readFromConfigCenter("futureTrade", "defaultTradeMode", "1"));
        }
        return defaultQhTradeMode;
    }

    // 文件路径
    public static String CONF_PATH= "pbres/native";

    /**
     * Joins CONF_PATH and the name with '/'. Example: 'daylight.ini' gives
     * 'pbres/native/daylight.ini'.
     */
    public String getPbresConfPathWithFileName(String fileName)
    {
        return CONF_PATH + "/" + fileName;
    }

    /**
     * Reads the [hq] account, password and jgid from PbMain.cfg into both the working fields and
     * their _Pub copies, so the working ones can be replaced later while the defaults remain. isHK
     * is true only when [waipan] isHK equals 1. The navigators are built from the bundled asset,
     * not from the settings centre.
     */
    private void loadMainCfg() {
        mainCfg = new PbIniFile(this.context, "PbMain.cfg");
        jgAccount = mainCfg.ReadString("hq","param1","");
        jgAccountPub = jgAccount;
        jgPwd = mainCfg.ReadString("hq","param2","");
        jgPwdPub = jgPwd;
        jgId = mainCfg.ReadString("hq","jgid","");
        jgIdPub = jgId;
        wpAccountPub = mainCfg.ReadString("hq", "wpParam1", "");
        wpPwdPub = mainCfg.ReadString("hq", "wpParam2", "");
        isHK = mainCfg.ReadInt("waipan", "isHK", 0) == 1;
        initNavigatorFromAppCfg(false);
    }

    /**
     * App info, H5 URLs, third-party app entries, the upgrade channel and the permission texts all
     * come from PbThirdSDKConfig.cfg. That file is opened once through getThirdSdkConfig and kept
     * for later reads.
     */
    private void loadPermissionConfig(){
        PbIniFile iniFile = getThirdSdkConfig();
        loadAppInfo(iniFile);
        loadH5Urls(iniFile);
        loadThirdAppConfig(iniFile);
        loadUpgradeChannel(iniFile);//加载升级渠道号
        if (iniFile != null) {
            PbGlobalData.getInstance().permissionNeedAlert =  iniFile.ReadString("permission", "needAlert", "");
            PbGlobalData.getInstance().openAccountPermission =  iniFile.ReadString("permission", "openAccountPermission", "");
            alertMsgPhone = iniFile.ReadString("permission", "alertMsgPhone", "");
            alertMsgStorage = iniFile.ReadString("permission", "alertMsgStorage", "");
            alertMsgCamera = iniFile.ReadString("permission", "alertMsgCamera", "");
            alertMsgMic = iniFile.ReadString("permission", "alertMsgMic", "");
        }

        PbXingYeManager.getInstance().initXingYeConfig(iniFile);
    }

    PbAppInfo appInfo = new PbAppInfo();

    public PbAppInfo getPbAppInfo(){
        return appInfo;
    }

    /**
     * True only after a non-empty appLoadArr value from the SDK config has been set.
     */
    public boolean isStartupImgExist() {
        return appInfo.appLoadArr != null && appInfo.appLoadArr.length > 0;
    }
    public String getAppPreferenceName() {
        // With no appPreference configured, this falls back to
        // "com.galrero.preference.application".
        if (appInfo != null && appInfo.appPreference != null && !appInfo.appPreference.isEmpty()) {
            // The final name is decided by appInfo.getAppPreferenceName; this method only checks
            // that some value was configured.
            return appInfo.getAppPreferenceName();
        }

        return "com.galrero.preference.application";
    }

    /**
     * appPreference defaults to the same application preference name that getAppPreferenceName
     * falls back to. An empty appLoadArr value leaves the earlier array in place.
     */
    private void loadAppInfo(PbIniFile iniFile) {
        appInfo.appPreference = iniFile.ReadString("appinfo", "appPreference", "com.galrero.preference.application");
        appInfo.appCompanyName = iniFile.ReadString("appinfo", "appCompanyName", "");
        appInfo.appHomeTitle = iniFile.ReadString("appinfo", "appHomeTitle", "");
        appInfo.appReleaseDate = iniFile.ReadString("appinfo", "appReleaseDate", "");
        appInfo.appCopyRight = iniFile.ReadString("appinfo", "appCopyRight", "");
        appInfo.myHelpViewURL = iniFile.ReadString("appinfo", "myHelpViewURL", "");
        appInfo.appLoadVersion = iniFile.ReadString("appinfo", "appLoadVersion", "");
        String strLoadArr = iniFile.ReadString("appinfo", "appLoadArr", "");
        if (!TextUtils.isEmpty(strLoadArr)) {
            // The bar is escaped because split takes a regular expression; 'a.png|b.png' gives two
            // entries.
            String[] loadArr = strLoadArr.split("\\|");
            if (loadArr != null){
                appInfo.setAppLoadArr(loadArr);
            }
        }
    }

    private String h5HomepageUrl;
    private String h5MyHomeUrl;
    private String h5HomepageReadOnlyUrl;
    /**
     * Each URL is an empty string when its [H5URL] key is absent.
     */
    private void loadH5Urls(PbIniFile iniFile) {
        h5HomepageUrl = iniFile.ReadString("H5URL", "homePageURL", "");
        h5MyHomeUrl = iniFile.ReadString("H5URL", "myHomeURL", "");
        h5HomepageReadOnlyUrl = iniFile.ReadString("H5URL", "homePageReadOnlyURL", "");
    }

    public String getH5HomepageUrl(){
        return h5HomepageUrl;
    }
    public String getH5HomepageReadOnlyUrl() {
        return h5HomepageReadOnlyUrl;
    }
    public String getH5MyHomeUrl() {
        return h5MyHomeUrl;
    }

    /**
     * Package name, download URL and notice text of up to three external apps from [ThirdApp]; the
     * getters return these live objects.
     */
    PbThirdAppInfo stockApp = new PbThirdAppInfo();
    PbThirdAppInfo thirdApp1 = new PbThirdAppInfo();
    PbThirdAppInfo thirdApp2 = new PbThirdAppInfo();

    private void loadThirdAppConfig(PbIniFile iniFile){
        stockApp.packageName = iniFile.ReadString("ThirdApp", "ZQ_THIRD_APP_PACKAGE", "");
        stockApp.downloadUrl = iniFile.ReadString("ThirdApp", "ZQ_THIRD_APP_DOWNLOAD_PATH", "");
        thirdApp1.packageName = iniFile.ReadString("ThirdApp", "THIRD_APP_PACKAGE_OTHER1", "");
        thirdApp1.downloadUrl = iniFile.ReadString("ThirdApp", "THIRD_APP_DOWNLOAD_PATH_OTHER1", "");
        thirdApp1.noticeInfo = iniFile.ReadString("ThirdApp", "THIRD_APP_NOTICE_OTHER1", "");
        thirdApp2.packageName = iniFile.ReadString("ThirdApp", "THIRD_APP_PACKAGE_OTHER2", "");
        thirdApp2.downloadUrl = iniFile.ReadString("ThirdApp", "THIRD_APP_DOWNLOAD_PATH_OTHER2", "");
        thirdApp2.noticeInfo = iniFile.ReadString("ThirdApp", "THIRD_APP_NOTICE_OTHER2", "");
    }

    public PbThirdAppInfo getStockApp(){
        return stockApp;
    }
    public PbThirdAppInfo getThirdApp1(){
        return thirdApp1;
    }
    public PbThirdAppInfo getThirdApp2(){
        return thirdApp2;
    }

    /**
     * Shown by default. Once appLoad/loadProgressMsgShow holds any value, only '1' in any case
     * keeps it shown; '0' or 'no' hides it.
     */
    public boolean isLoadProgressMsgShow(){
        boolean isShow = true;
        String value = getInstance().readFromConfigCenter("appLoad","loadProgressMsgShow");
        if(!TextUtils.isEmpty(value)){
            if(value.equalsIgnoreCase("1")) {
                isShow = true;
            } else {
                isShow = false;
            }
        }
        return isShow;
    }

    /**
     * Cache for getZQBKStocks, keyed by block type after any 'ZS' prefix is removed.
     */
    public HashMap<String, ArrayList<PbCodeInfo>> mPbCodeStockMap = new HashMap<>();

    /**
     * Loads '<type>.ini' once per type and caches the list. When the type contains 'ZS', its first
     * two characters are dropped, e.g. 'ZSHY' becomes 'HY'. Each numbered key 1, 2, 3… holds
     * 'market,contract' with spaces trimmed, so ' 12, ABC ' gives MarketID 12 and ContractID
     * 'ABC'.
     */
    public ArrayList<PbCodeInfo> getZQBKStocks(String type) {
        if (type.contains("ZS"))
            type = type.substring(2);
        ArrayList<PbCodeInfo> codeArry = mPbCodeStockMap.get(type);
        if (codeArry == null) {
            PbIniFile m_fileZQ = new PbIniFile();
            m_fileZQ.setFilePath(context, type + ".ini");

            codeArry = new ArrayList<PbCodeInfo>();

            String code;
            String marketString;
            String contractIDString;
            // Ends at the first key whose value has fewer than two comma fields, which covers a
            // missing key that reads as an empty string.
            for (int i = 0; i > -1; i++) {
                code = m_fileZQ.ReadString(String.valueOf(i+1), "");
                String[] codeStrings = code.split(",");
                if (codeStrings.length < 2) {
                    break;
                }
                marketString = codeStrings[0].trim();
                contractIDString = codeStrings[1].trim();
                PbCodeInfo codeItem = new PbCodeInfo();
                // MarketID is a short, so the parsed value is narrowed through int to short.
                codeItem.MarketID = (short)(int) PbSTD.StringToValue(marketString);
                codeItem.ContractID = contractIDString;
                codeArry.add(codeItem);
            }

            mPbCodeStockMap.put(type, codeArry);
        }

        return codeArry;
    }

    /**
     * Also sets the Baidu channel that initBaiduStat passes on, with a fixed default when [baidu]
     * channel is absent.
     */
    private void loadUpgradeChannel(PbIniFile iniFile){
        upgradeChannel = iniFile.ReadString("upgrade", "channel", "");
        baiduMobAdChannel = iniFile.ReadString("baidu", "channel", "poboDefault");
    }

    /**
     * Session timeout passed to the statistics service: 30 until initBaiduSdk reads
     * baidu/sessionResumeInterval from the config center.
     */
    public int sessionResumeInterval= 30;
    public boolean logSentWifiOnly = true;
    
    /**
     * Looks for the app key in config center baidu/appkey_Android; isAPPPoboZSCF builds fall back
     * to [baidu] pb_appkey_Android in the SDK config. Returns true with nothing changed when no
     * key is found. Returns false after storing the key and reading the Wi-Fi and session
     * settings.
     */
    private boolean initBaiduSdk(){
    	 //百度SDK的AppKey
        String appkey = getInstance().readFromConfigCenter("baidu", "appkey_Android");
        if (TextUtils.isEmpty(appkey)) {
            if (getInstance().isAPPPoboZSCF()) {
                if (thirdSdkConfig == null) {
                    thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
                }
                appkey = thirdSdkConfig.ReadString("baidu", "pb_appkey_Android", "");
            }
        }
        if (TextUtils.isEmpty(appkey)) {
            return true;
        } else {
            baiduSdkAppKey = appkey;
            // 读取检查配置是否只在wifi环境下发送
            boolean logSentWifiOnly_temp = getInstance().readFromConfigCenter("baidu","logSendWifiOnly").equalsIgnoreCase("YES");
            logSentWifiOnly = !logSentWifiOnly_temp;

            // 会话超时间隔
            String strInterval = getInstance().readFromConfigCenter("baidu", "sessionResumeInterval");
            try{
                // An interval that makes StringToInt throw NumberFormatException resets the
                // timeout to 30.
                sessionResumeInterval = PbSTD.StringToInt(strInterval);
            }catch (NumberFormatException e){
                sessionResumeInterval = 30;
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Trade features are hidden while the institution manager reports isStoreOnReview; several
     * support checks here return false first on this.
     */
    public boolean isNeedHideTrade(){
        return PbJgManager.getInstance().isStoreOnReview();
    }

    private ArrayList<PbMainNavigator> appNavigators = null;
    /**
     * Searches every navigator level in order and returns the URL of the first item with this page
     * id. Non-positive ids, no navigators or no match give an empty string. A match whose item had
     * no 'url' returns null.
     */
    public String getUrlByPagerID(int pageID)
    {
        if (appNavigators == null || appNavigators.isEmpty() || pageID <= 0) {
            return "";
        }

        for (int i = 0; i < appNavigators.size(); i++) {
            PbMainNavigator navItem = appNavigators.get(i);
            ArrayList<PbMainNavigatorItem> modules = navItem.mNavigatorArray;
            for (int ii = 0; modules != null && ii < modules.size(); ii++) {
                if (pageID == modules.get(ii).mPageId) {
                    return modules.get(ii).mURL;
                }
            }
        }
        return "";
    }

    /**
     * Rebuilds the navigator list from the JSON in PbAppNavConfig.cfg, clearing the old list
     * first, so a failure part-way leaves it partly filled or empty. Only a call from the settings
     * centre reads the copy under CONF_PATH; every other call uses the bundled asset.
     */
    public void initNavigatorFromAppCfg(boolean isFromSettingCenter){

        if(appNavigators == null){
            appNavigators = new ArrayList<>();
        }else {
            appNavigators.clear();
        }
        String filePath = "PbAppNavConfig.cfg";
        String result = "";
        // The CONF_PATH copy is replaced by the asset when it is empty or reading it throws. When
        // isStoreOnReview is false, a hideTrade value of '999' also causes the switch.
        if (isFromSettingCenter){
            PbFileService fileService = new PbFileService(context);
            result = fileService.readFileWithPath(getInstance().getPbresConfPathWithFileName(filePath));
            if (!PbJgManager.getInstance().isStoreOnReview()) {
                try {
                    JSONObject settingJson = (JSONObject) JSONValue.parse(result);
                    String cfgHideTrade = settingJson != null ? settingJson.getAsString("hideTrade") : "";
                    if ("999".equalsIgnoreCase(cfgHideTrade)) {
                        result = PbFileService.getFromAssets(context, filePath);
                    }
                } catch (Exception e) {
                    result = "";
                }
            }
            if (TextUtils.isEmpty(result)){
                result = PbFileService.getFromAssets(context, filePath);
            }
        }else {
            result = PbFileService.getFromAssets(context, filePath);
        }
        if(result == null || result.isEmpty()){
            return ;
        }
        JSONObject navigatorsJson = null;
        JSONArray items = null;
        JSONObject itemJson = null;
        JSONObject item = null;
        try{
            navigatorsJson = (JSONObject)JSONValue.parse(result);
            if ( navigatorsJson == null )
                return;
            JSONArray levels = (JSONArray)navigatorsJson.get("navigators");
            String  hideTrade = navigatorsJson.getAsString("hideTrade");
            // A level's mLevel is its index in the 'navigators' array. Null entries and levels
            // without items are skipped, so the stored levels can have gaps.
            for(int i = 0 ; i < levels.size() ; i++){
                item = (JSONObject)levels.get(i);
                if ( item == null )
                    continue;
                PbMainNavigator navItem = new PbMainNavigator();
                navItem.mLevel = i;
                navItem.hideTrade = hideTrade;
                if ( navItem.mNavigatorArray == null ){
                    navItem.mNavigatorArray = new ArrayList<>();
                }
                String DefautItem = item.getAsString("defaultItem");
                navItem.mDefaultItem = PbSTD.StringToInt(DefautItem);
                items = (JSONArray)item.get("items");
                // A level with no 'items' array throws here; the catch ends the build and keeps
                // only the levels added before it.
                for(int ii = 0 ;ii < items.size() ; ii++){
                    itemJson = (JSONObject)items.get(ii);
                    if ( itemJson == null )
                        continue;
                    PbMainNavigatorItem info = new PbMainNavigatorItem();
                    String pageID = itemJson.getAsString("pageId");
                    String jumpType = itemJson.getAsString("jump");
                    info.mPageId = PbSTD.StringToInt(pageID);
                    info.mItemName =  itemJson.getAsString("itemTitle");
                    info.mJumpType = PbSTD.StringToInt(jumpType);
                    info.mImgNormal = itemJson.getAsString("normalimage");
                    info.mImgSelected  = itemJson.getAsString("focusimage");
                    info.mLevel =  navItem.mLevel;
                    info.mClassName = itemJson.getAsString("classname");
                    info.mURL = itemJson.getAsString("url");
                    navItem.mNavigatorArray.add(info);
                }
                if (navItem.mNavigatorArray.size() > 0) {
                    appNavigators.add(navItem);
                }
            }
        }catch (Exception e){
        }

    }

    /** 保存交易过程中的当前合约 */
    public void setCurrentOption(PbCodeInfo option) {
        // Delegates to the current trade data. With no current trade data this setter does
        // nothing, and the getters below return null.
        PbTradeData tradeData = PbJYDataManager.getInstance()
                .getCurrentTradeData();
        if (tradeData != null) {
            tradeData.setCurrentOption(option);
        }
    }
    /**保存交易对象**/
    public void setCurrentTradeOption(PbTradeDataItem detail) {
        PbTradeData tradeData = PbJYDataManager.getInstance()
                .getCurrentTradeData();
        if (tradeData != null) {
            tradeData.setCurrentTradeOption(detail);
        }
    }

    /**获取交易中的报价对象**/
    public PbCodeInfo getCurrentOption() {
        PbTradeData tradeData = PbJYDataManager.getInstance()
                .getCurrentTradeData();
        if (tradeData != null) {
            return tradeData.getCurrentOption();
        }
        return null;
    }

    /**获取交易对象**/
    public PbTradeDataItem getCurrentTradeOption() {
        PbTradeData tradeData = PbJYDataManager.getInstance()
                .getCurrentTradeData();
        if (tradeData != null) {
            return tradeData.getCurrentTradeOption();
        }
        return null;
    }

    /**返回行情搜索列表**/
    private ArrayList<PbStockSearchDataItem> searchCodeArray;

    /**
     * Keeps whatever PbSearchManager returned on the first call. clearSearchCodeArray empties that
     * list object and drops the reference, so the next call fetches again.
     */
    public ArrayList<PbStockSearchDataItem> getSearchCodeArray() throws InterruptedException {
        if ( this.searchCodeArray == null){
            searchCodeArray = PbSearchManager.getInstance().getSearchList();
        }

        return searchCodeArray;
    }

    public void clearSearchCodeArray(){
        if (searchCodeArray != null){
            searchCodeArray.clear();
            searchCodeArray = null;
        }
    }
    /**
     * An interrupted search gives an empty list instead of an exception.
     */
    public ArrayList<PbStockSearchDataItem> getSearchCodeArrayByLoginType(String loginType) {
        ArrayList<PbStockSearchDataItem> result;
        try {
            result = PbSearchManager.getInstance().getSearchCodeArrayByLoginType(loginType);
        } catch (InterruptedException e) {
            result = new ArrayList<PbStockSearchDataItem>();
        }

        return result;
    }
    /**获取股票的交易市场编号**/
    public String getGPTradeMarketFromHQCode(String code)
    {
        // Scans the search list for the first isStockZQ entry whose code matches without case, and
        // maps its market and group to a trade market. The result is empty when nothing matches,
        // the list is empty, or the search is interrupted.
        String strTradeMarket = "";
        try {
            ArrayList<PbStockSearchDataItem> codeArray = PbSearchManager.getInstance().getSearchList();
            if(null == codeArray || codeArray.isEmpty()) return "";
            for(int i = 0;i < codeArray.size();i++)
            {
                PbStockSearchDataItem item = codeArray.get(i);
                if(PbDataTools.isStockZQ(item.market,item.groupFlag))
                {
                    if(item.code.equalsIgnoreCase(code))
                    {
                        strTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(item.market,item.groupFlag);
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return strTradeMarket;
    }
    /**
     * 判断期货是否支持拆单
     */
    public boolean isQhSupportDemolitionOrder()
    {
        // Only a value of futureTrade/noSupportDemolitionOrder that parses to 0 counts as
        // supported.
        int noSupportDemolitionOrder = PbSTD.StringToInt(getInstance().readFromConfigCenter("futureTrade", "noSupportDemolitionOrder"));
        if(noSupportDemolitionOrder == 0)
        {
            return true;
        }
        return false;
    }
    /**清除最近浏览的合约列表**/
    public synchronized void clearHomeScanLists()
    {
        homeScanArray.clear();
    }

    /**
     * Loads PbHomeThreeContracts.json into homeScanArray. Returns −1 when the file is missing or
     * unreadable, or when it parses to something other than an array, which fails the cast. A
     * parse result of null keeps the current array and still returns 0.
     */
    public synchronized int Read_Home_Browse_The_Lastly() {
        String readString;
        PbLog.d(LOG_TAG, "Start readFile");

        PbFileService fileService = new PbFileService(context);
        int fileLength = fileService
                .getFileSize("PbHomeThreeContracts.json");
        if (fileLength < 0) {
            return -1;
        }
        byte[] myZjByte = new byte[fileLength + 1];
        if (fileService.readFile(
                "PbHomeThreeContracts.json", myZjByte) == -1) {
            return -1;
        }
        readString = EncodingUtils.getString(myZjByte, "UTF-8");
        try {
            JSONArray arry = (JSONArray) JSONValue.parse(readString);
            if (arry != null) {
                homeScanArray = arry;
            }
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }
    /**
     * 将界面的数组保存到文件中
     * @param jsonArray 需要保存的数组
     */
    public void Save_Home_Browse_The_Lastly(JSONArray jsonArray){
        // The in-memory array is replaced before writing, so memory changes even when the write
        // fails; write errors are only logged.
        PbLog.d(LOG_TAG, "Start writeToFile");
        // json 到string
        String write = jsonArray.toString();
        homeScanArray = jsonArray;
        byte[] myZjByte = write.getBytes();
        PbFileService fileService = new PbFileService(context);
        try {
            fileService.saveToFile(
                    "PbHomeThreeContracts.json", myZjByte,
                    myZjByte.length);
            PbLog.i("MyHd_________", "SaveMyStockData_Zj Success!");
        } catch (Exception e) {
            PbLog.e("MyHd_________", "SaveMyStockData_Zj Error!");
        }
    }

    /**
     * Filled by initSettingsFromConfigCenter, which turns null into an empty string; null before
     * it runs.
     */
    private String kaiHuBrokerId;
    private String kaiHuQudao;
    private String kaiHuYyb;
    /**
     * Public flag that setCloudCertifyTokenInfo resets whenever a token is accepted.
     */
    public boolean isKaihuJumpAuto = false;

    private static int MAX_RECENT_CONTRACT_COUNT = 9;

    /**
     * Keeps a newest-first list of at most MAX_RECENT_CONTRACT_COUNT contracts that pass the three
     * futures-type PbDataTools tests; other records are ignored. Example: with a full list [A..I],
     * adding J gives [J, A..H], and viewing C again gives [C, A, B, D..I].
     */
    public void saveRecentBrowerContract(PbStockRecord info){
        if (info == null){
            return;
        }

        if (PbDataTools.isStockQH(info.MarketID, info.GroupFlag)
                || PbDataTools
                .isStockQHQiQuan(info.MarketID, info.GroupFlag)
                || PbDataTools.isStockGZQiQuan(info.MarketID,
                info.GroupFlag)) {

            // When the file cannot be read the list starts empty, so entries held only in memory
            // are not carried over.
            JSONArray items = new JSONArray();
            if (Read_Home_Browse_The_Lastly() < 0) {
                items.clear();
            } else {
                items = PbGlobalData.getInstance().getHOMEScanArray();

            }
            JSONObject item = new JSONObject();
            item.put("code", info.ContractID);
            item.put("market", PbSTD.IntToString(info.MarketID));
            item.put("name", info.ContractName);

            PbLog.d("RecentContract","code="+info.ContractID+",market="+PbSTD.IntToString(info.MarketID) +",name="+info.ContractName);
            PbLog.d("RecentContract","list size="+items.size());
            // JSONObject equality compares all entries, so an item counts as the same only when
            // code, market and name all match.
            if (items.contains(item)) {
                items.remove(item);
            }
            items.add(0, item);
            // Only one entry is dropped per call, which keeps the size at the limit as long as it
            // was within it before.
            if (items.size() > MAX_RECENT_CONTRACT_COUNT) {
                items.remove(MAX_RECENT_CONTRACT_COUNT);
            }
            // 保存到本地
            PbGlobalData.getInstance().Save_Home_Browse_The_Lastly(items);
        }
    }

    /**
     * Builds one JSON object of device and app facts under fixed numeric string keys. It includes
     * the channel, version, inner version, product code, a fixed '3', local IP, MAC, an optional
     * unique identifier, a device id and the model text. isHq selects IMEI (with UUID fallback)
     * plus IMSI; otherwise the UUID goes under the same id key. Entries from hashMap are added
     * last and overwrite any equal key.
     */
    public String getDeviceJsonInfo(String hqMarket,String channel,HashMap<String,String> hashMap,boolean isJy,boolean isHq) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("281",channel);
        String appVersion = PbGlobalData.getInstance().getAppVersion();
        if (null != appVersion) {
            jsonObject.put("73", appVersion);
        }
        jsonObject.put("7055",getInnerVersion());// 添加传递内部版本号

        //产品编号
        String product = PbGlobalData.getInstance().getProduct(hqMarket);
        jsonObject.put("254", product);
        //内核类型
        jsonObject.put("255", "3");

        // ip
        String ip = PbGlobalData.getInstance().getLocalIpAddress(true, isJy);
        if (null != ip) {
            jsonObject.put("71", ip);
        }

        String mac;
        // 本机物理地址
        mac = PbGlobalData.getInstance().getLocalMacAddress();
        if (null != mac) {
            jsonObject.put("72", mac);
        }

        String identifier = PbTradeConfigJson.getInstance().getUniqueIdentifier();
        if (!TextUtils.isEmpty(identifier)){
            jsonObject.put("445", identifier);
        }

        // IMEI
        if (isHq) {
            String device_id = PbGlobalData.getInstance().getIMEI(true);
            if (null != device_id) {
                jsonObject.put("70", device_id);
            }
            String imsi = PbGlobalData.getInstance().getIMSI();
            if (null != imsi) {
                jsonObject.put("1000", imsi);
            }
        } else {
            String uuid = PbGlobalData.getInstance().getUUID();
            if (null != uuid) {
                jsonObject.put("70", uuid);
            }
        }

        String system = PbGlobalData.getInstance().getAndroidInfo();
        if (null != system) {
            jsonObject.put("7010", system);
        }
        // A null or empty map adds nothing.
        if(hashMap != null && hashMap.size()>0){
            Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        }
        return jsonObject.toJSONString();
    }

    /**
     * Maps quote market codes to product codes: 8→4, 6→7, 0→5, 10→8, 5→15. Empty input or any
     * other code gives '0'.
     */
    public String getProduct(String hqMarket){
        String product = "0";
        if (TextUtils.isEmpty(hqMarket)){
            return  product;
        }
        if (hqMarket.equalsIgnoreCase("8")) {
            product = "4";
        } else if (hqMarket.equalsIgnoreCase("6")) {
            product = "7";
        } else if (hqMarket.equalsIgnoreCase("0")) {
            product = "5";
        } else if (hqMarket.equalsIgnoreCase("10")) {
            product = "8";
        } else if (hqMarket.equalsIgnoreCase("5")) {
            product = "15";
        }
        return product;
    }

    /**
     * With isJy, the trade controller is first asked for the IP of the current connection, and a
     * non-empty answer is returned at once. Otherwise all interfaces are walked, skipping
     * loopback. The first address of the preferred family is returned immediately, and the other
     * family's latest address is kept as a fallback. A device with only IPv4 therefore returns
     * that address even when IPv6 is preferred.
     */
    public String getLocalIpAddress(boolean isPerferIPv6,boolean isJy) {
        String ipv4 = "";
        String ipv6 = "";
        // ip
        if(isJy){
            // The controller writes a text into a 1024-byte buffer, which getStringFromBytes turns
            // into a string.
            byte[] transBytes = new byte[1024];
            PbTradeController.getInstance().WTGetLocalIp(PbJYDataManager.getInstance().getCurrentCid(),transBytes,1024);
            String ip = PbSTD.getStringFromBytes(transBytes,0,1024);
            if (!TextUtils.isEmpty(ip)){
                return ip;
            }
        }
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface
                    .getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    if (ia.isLoopbackAddress()) {
                        continue;
                    }
                    String address = ia.getHostAddress();
                    address = address.toUpperCase();
                    if (TextUtils.isEmpty(address)){
                        continue;
                    }
                    // Uppercasing before the checks affects only the hex letters of IPv6
                    // addresses.
                    boolean isIPV4 = InetAddressUtils.isIPv4Address(address);
                    boolean isIPV6 = InetAddressUtils.isIPv6Address(address);
                    if (isIPV4) {
                        ipv4 = address;
                        if (!isPerferIPv6){
                            return ipv4;
                        }
                    }
                    if (isIPV6) {
                        // Drops the zone suffix after '%', so a link-local address is returned
                        // without its interface name.
                        int split = address.indexOf('%');
                        if (split >= 0){
                            address = address.substring(0,split);
                        }
                        ipv6 = address;
                        if (isPerferIPv6) {
                            return ipv6;
                        }
                    }
                    if(!TextUtils.isEmpty(ipv4) && !TextUtils.isEmpty(ipv6)){
                        break;
                    }
                }
                if(!TextUtils.isEmpty(ipv4) && !TextUtils.isEmpty(ipv6)){
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (isPerferIPv6 && !TextUtils.isEmpty(ipv6)){
            return ipv6;
        }
        return ipv4;
    }

    /**
     * Reads the hardware address of the interface named wlan0 and writes it as two uppercase hex
     * digits per byte, with no separators. No wlan0, a null address, an exception, or a value
     * ending in ten zeros gives an empty string.
     */
    private String getWlanMacAddress(){
        String macAddress = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder macHex = new StringBuilder();
                    for (byte b : macBytes) {
                        macHex.append(String.format("%02X", b));
                    }

                    if (macHex.length() > 0) {
                        macAddress = macHex.toString();
                        if (macAddress.endsWith("0000000000")){
                            macAddress = "";
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }

        return macAddress;
    }

    /**
     * Tries three sources in order and stores the first usable one in the application preferences.
     * First comes the stored value with colons removed. Next, only on an active Wi-Fi connection,
     * comes MacIDProgram. Last comes getWlanMacAddress. A value ending in ten zeros counts as
     * unusable, and such a stored value is erased.
     */
    public String getLocalMacAddress() {
        String mac = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "macaddress", "");
        if (!TextUtils.isEmpty(mac)){
            mac = mac.replaceAll(":", "");
            if (mac.endsWith("0000000000")){
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "macaddress", "");
                mac = "";
            }
        }
        if (TextUtils.isEmpty(mac)){
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
                boolean networkavalible = false;
                if (networkinfo != null && networkinfo.isConnected()) {
                    networkavalible = true;
                }
                // On mobile data or without a connection this block is skipped, and only
                // getWlanMacAddress is tried.
                if ((networkavalible && ConnectivityManager.TYPE_WIFI == networkinfo.getType())) {
                    String wifiMac = "";
                    new MacIDProgram();
                    // The API level selects the lookup: below 23 via WifiInfo with the context,
                    // exactly 23 with the context, and 24 or above without it.
                    if(Build.VERSION.SDK_INT < 23){
                        wifiMac = MacIDProgram.getLocalMacAddressFromWifiInfo(context);
                    } else if(Build.VERSION.SDK_INT < 24 && Build.VERSION.SDK_INT >= 23){
                        wifiMac = MacIDProgram.getMacAddress(context);
                    } else if(Build.VERSION.SDK_INT >= 24){
                        wifiMac = MacIDProgram.getMacAddress();
                    }
                    if(wifiMac == null){
                        wifiMac = "";
                    }
                    wifiMac = wifiMac.replaceAll(":","");
                    if (wifiMac.endsWith("0000000000")){
                        wifiMac = "";
                    }
                    mac = wifiMac;
                    try {
                        if (!TextUtils.isEmpty(mac)) {
                            PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "macaddress", mac);
                        }
                    } catch (Exception e) {
                    }
                }
            }catch (Exception e){
            }
        }

        if (TextUtils.isEmpty(mac)){
            mac = getWlanMacAddress();
            if (!TextUtils.isEmpty(mac)){
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "macaddress", mac);
            }
        }

        return mac;
    }

    /*
     * 获取设备标识，默认为Imei，读取不到时可改用UUID
     */
    public String getIMEI(boolean includeUUID) {
        // Returns the stored id from preferences when present. Otherwise it reads the telephony
        // device id only when READ_PHONE_STATE is granted, and any exception leaves it empty. Any
        // non-empty result is stored under the same key. A UUID stored once through includeUUID is
        // therefore returned later even when includeUUID is false.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "deviceimei", "");
        if(!TextUtils.isEmpty(deviceId)){
            return deviceId;
        }
        deviceId = "";
        try{
            if(ActivityCompat.checkSelfPermission(this.context, "android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED){
                if(tm != null){//默认以Imei为标识
                    deviceId = tm.getDeviceId();
                }
            }
        }catch(Exception e){

        }
        if(!TextUtils.isEmpty(deviceId)){
            PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "deviceimei", deviceId);
        }
        // The UUID fallback applies only when asked for and only after the telephony read produced
        // nothing.
        if(includeUUID && TextUtils.isEmpty(deviceId)){
            deviceId = getUUID();
            if(!TextUtils.isEmpty(deviceId)){
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "deviceimei", deviceId);
            }
        }
        return deviceId;
    }

    public String getUUID() {
        return PbDeviceIDUtil.getDeviceId(context);
    }

    public String getIMSI(){
        // Same storing scheme as getIMEI for the subscriber id, but with no UUID fallback. An
        // empty result is not stored, so each call tries again.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String strImsi = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "deviceimsi", "");
        if (!TextUtils.isEmpty(strImsi)){
            return strImsi;
        }
        strImsi = "";
        String realImsi = "";
        try {
            //检查当前应用是否有获取Imsi的权限
            if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED){
                realImsi = tm.getSubscriberId();
            }
            strImsi = realImsi != null ? realImsi: "";
        }catch (Exception e){
        }
        if (!TextUtils.isEmpty(strImsi)){
            PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "deviceimsi", strImsi);
        }
        return strImsi;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Resource version, or the app version when there is none, followed by a fixed inner-version
     * suffix.
     */
    public String getAppResAndInnerVer() {
        String currentResVer = getAppResVer();
        if (TextUtils.isEmpty(currentResVer)) {
            currentResVer = getInstance().getAppVersion();
        }
        return currentResVer + "_5.5.55.11";
    }
    public String getAppAndInnerVer() {
        return getAppVersion() + "_5.5.55.11";
    }

    /**
     * Prefers the upgrade manager's current resource version, then the 'appresver' value in the
     * app preferences; may be empty when neither is set.
     */
    public String getAppResVer() {
        String currentResVer = PbUpgradeManager.getInstance().getCurrentResVer();
        if (TextUtils.isEmpty(currentResVer)) {
            String config_resver = "";
            config_resver = PbPreferenceEngine.getInstance().getString(getInstance().getAppPreferenceName(), "appresver", "");
            if (!TextUtils.isEmpty(config_resver)) {
                currentResVer = config_resver;
            }
        }
        return currentResVer;
    }

    /**
     * Brand, model and release are joined and every space becomes '_'. Example: brand 'Acme',
     * model 'X 1', release '10' gives 'Acme_X_1(Android10)'.
     */
    public String getAndroidInfo() {
        String Android = Build.BRAND + " " + Build.MODEL + "(Android"
                + Build.VERSION.RELEASE + ")";
        if (Android.isEmpty()) {
            Android = "Android";
        }
        return Android.replace(" ", "_");
    }


    // 用户手机号码，即登录名，未登录时为空
    public String getPhoneNum() {
        String tempPhone;
        tempPhone = getLoginName();
        if (TextUtils.isEmpty(tempPhone)){
            return "";
        }
        return tempPhone;
    }

    /** 获取交易支持的市场数组 */
    public ArrayList<String> getJYSupportTypeArray() {
        // Codes of the getSupportLoginType entries marked tradeSupported, in that list's order.
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<PbLogintMarkets> allMarkets = getSupportLoginType();
        for(int i =0;i<allMarkets.size();i++)
        {
            if(allMarkets.get(i).tradeSupported)
            {
                //交易市场
                array.add(allMarkets.get(i).marketType);
            }
        }
        return array;
    }
    /**【行情】获取该市场支持的行情类型**/
    public PbLogintMarkets getHQSupport(String hqMarket)
    {
        // First entry whose code matches without case, or null when none does.
        ArrayList<PbLogintMarkets> allMarkets = getSupportLoginType();
        for(int i =0;i < allMarkets.size();i++)
        {
            if(allMarkets.get(i).marketType.equalsIgnoreCase(hqMarket))
                return allMarkets.get(i);
        }
        return null;
    }
    /** 【行情】是否支持那些市场*/
    public boolean isHQSupport(String hqMarket)
    {
        ArrayList<PbLogintMarkets> allMarkets = getSupportLoginType();
        for(int i =0;i < allMarkets.size();i++)
        {
            if(allMarkets.get(i).marketType.equalsIgnoreCase(hqMarket))
                return true;
        }
        return false;
    }
    /**判断该市场内的交易是否支持**/
    public boolean isTradeSupport(String hqMarket)
    {
        // Only the first entry with the given code is checked, and a code with no entry is
        // unsupported.
        if(getInstance().isNeedHideTrade()){
            return false;
        }
        ArrayList<PbLogintMarkets> allMarkets = getSupportLoginType();
        for(int i =0;i<allMarkets.size();i++)
        {
            if(allMarkets.get(i).marketType.equalsIgnoreCase(hqMarket))
            {
                if(allMarkets.get(i).tradeSupported)
                    return true;
                else
                    return false;
            }
        }
        return false;
    }
    /**获取市场对应的交易支持状态**/
    public boolean getSupportTrade(int HQMarket,int GroupFlag)
    {
        // Classifies market and group with PbDataTools and asks isTradeSupport: isStockQiQuan→6,
        // isStockZQ→0, isStockXH→10, isStockGJSXH→7, the three futures tests→8. The tests run in
        // this order, so a market matching several takes the first.
        if(getInstance().isNeedHideTrade()){
            return false;
        }
        String hqString = "9";
        if(PbDataTools.isStockQiQuan(HQMarket))
            hqString = "6";
        else if(PbDataTools.isStockZQ(HQMarket,GroupFlag))
            hqString = "0";
        else if(PbDataTools.isStockXH(HQMarket, GroupFlag)) {
            hqString = "10";
        } else if (PbDataTools.isStockGJSXH(HQMarket, GroupFlag)) {
            hqString = "7";
        } else if (PbDataTools.isStockQH(HQMarket, GroupFlag)
                || PbDataTools.isStockQHQiQuan(HQMarket, GroupFlag)
                || PbDataTools.isStockGZQiQuan(HQMarket, GroupFlag)) {
            hqString = "8";
        } else if ( PbDataTools.isWPMarket(HQMarket) ) {
            // An isWPMarket market keeps code '9' only in isHKWaiPan mode or when isSupportKMKMWP
            // accepts it. The empty code matches no entry, so trade is unsupported.
            if (!getInstance().isHKWaiPan() && !PbDataTools.isSupportKMKMWP(HQMarket, GroupFlag)) {
                hqString = "";
            }
        } else {
            hqString = "";
        }
        return getInstance().isTradeSupport(hqString);
    }

    public ArrayList<PbMainNavigator> getAppNavigator(){
        return appNavigators;
    }

    /**
     * Matches mLevel, the index in the JSON array, not the position in appNavigators; the two
     * differ when levels were skipped.
     */
    public PbMainNavigator getAppNavigatorByLevel(int level){
        if(appNavigators == null || appNavigators.isEmpty())
            return null;
        for(int i = 0 ; i < appNavigators.size() ; i++){
            if(level == appNavigators.get(i).mLevel){
                return appNavigators.get(i);
            }
        }
        return null;
    }

    public int getVersionCode()
    {
        // −1 when the package lookup fails.
        int versionCode = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**判断是否为新安装的版本**/
    public boolean isFirstInstalled()
    {
        // True the first time a higher versionCode is seen, and the code is recorded then, so a
        // second call in the same version returns false. A fresh install with no stored code (−1)
        // also gives true.
        int versionCode = getVersionCode();
        if (versionCode > PbPreferenceEngine.getInstance().getInt("com.galrero.preference.application", "VersionCode", -1)) {
            PbPreferenceEngine.getInstance().saveInt("com.galrero.preference.application", "VersionCode", versionCode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * True while the startup-image version stored in preferences differs from the one in the SDK
     * config; saveLoadImgVersion records the current one, so this returns false until the config
     * changes.
     */
    public boolean isLoadImgVersionUpdate(){
        String tempLoadImgVer = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "appLoadVersion", "");
        return !tempLoadImgVer.equalsIgnoreCase(appInfo.appLoadVersion);
    }

    public void saveLoadImgVersion(){
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "appLoadVersion", appInfo.appLoadVersion);
    }

    /**
     * Converts the package versionName with convertVersionInfo; a failed lookup converts an empty
     * string.
     */
    public String getSoftVersionInfo() {
        String softVersionInfo = "";
        PackageInfo info = null;
        String currentVersion = "";
        try {
            PackageManager manager = context.getPackageManager();
            info = manager.getPackageInfo(context.getPackageName(),
                    0);
            currentVersion = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        softVersionInfo = convertVersionInfo(currentVersion);
        return softVersionInfo;
    }

    /**
     * @param version
     * @return 将四部分的版本号转为一个数
     */
    public String convertVersionInfo(String version) {
        String versionStr = "";
        if (null == version) {
            version = "";
        }
        int iMainVer = 0;
        int iSubVer = 0;
        int iVer = 0;
        int iInnerVer = 0;
        String[] splitVer = version.split("\\.");
        if(splitVer.length>3){
            // 检测四部分
            iMainVer = PbSTD.StringToInt(splitVer[0]);
            iSubVer = PbSTD.StringToInt(splitVer[1]);
            iVer = PbSTD.StringToInt(splitVer[2]);
            iInnerVer = PbSTD.StringToInt(splitVer[3]);
        }else if(splitVer.length == 3)
        {
            iMainVer = PbSTD.StringToInt(splitVer[0]);
            iSubVer = PbSTD.StringToInt(splitVer[1]);
            iVer = PbSTD.StringToInt(splitVer[2]);
        }else if(splitVer.length == 2)
        {
            iMainVer = PbSTD.StringToInt(splitVer[0]);
            iSubVer = PbSTD.StringToInt(splitVer[1]);
        }else if(splitVer.length == 1)
        {
            iMainVer = PbSTD.StringToInt(splitVer[0]);
        }
        // The padding sets a minimum width only, so a part wider than its slot is printed in full,
        // e.g. a third part of 123 takes three digits.
        versionStr = String.format("%d%03d%02d%02d", iMainVer, iSubVer, iVer,
                iInnerVer);
        return versionStr;
    }

    /**
     * A null value, meaning a present group without the key, becomes an empty string.
     */
    private void loadBrokerId() {
        kaiHuBrokerId  = getInstance().readFromConfigCenter("qudao", "brokerId");
        if (kaiHuBrokerId == null) {
            kaiHuBrokerId = "";
        }
    }

    private void loadYingYeBu() {
        kaiHuYyb = getInstance().readFromConfigCenter("qudao", "yingyebu");
        if (kaiHuYyb == null) {
            kaiHuYyb = "";
        }
    }

    /**
     * An Android-specific qudao_Android value wins over the shared qudao key.
     */
    private void loadQudao() {
        String qudaoAndroid = getInstance().readFromConfigCenter("qudao", "qudao_Android");
        if(TextUtils.isEmpty(qudaoAndroid)){
            kaiHuQudao = getInstance().readFromConfigCenter("qudao", "qudao");
            if (kaiHuQudao == null) {
                kaiHuQudao = "";
            }
        }else {
            kaiHuQudao = qudaoAndroid;
        }
    }

    /**
     * Read once from qudao/qdh_url. An empty string is kept, but null is not, so a missing key is
     * looked up again on each call.
     */
    private String poboChannelMgrUrl = null;
    public String getPoboChannelMgrURL(){
        if (poboChannelMgrUrl == null){
            poboChannelMgrUrl = getInstance().readFromConfigCenter("qudao", "qdh_url");
        }else {
            return poboChannelMgrUrl;
        }
        return poboChannelMgrUrl;
    }

    /**
     * Same read-once rule as getPoboChannelMgrURL, for qudao/qdh_type.
     */
    private String locationFlag = null;
    public String getLocationFlag(){
        if (locationFlag == null){
            locationFlag = getInstance().readFromConfigCenter("qudao", "qdh_type");
        }else {
            return locationFlag;
        }
        return locationFlag;
    }

    /**
     * True only for exactly '1' in appSetting/hasLocation.
     */
    public boolean hasLocationInSettingCenter(){
        String hasLocation = getInstance().readFromConfigCenter("appSetting", "hasLocation");
        if(TextUtils.isEmpty(hasLocation)){
            return false;
        }
        if(hasLocation.equals("1")){
            return true;
        }
        return false;
    }

    /**
     * PbThirdSDKConfig.cfg, opened on first use by whichever method needs it and shared by all
     * later reads.
     */
    private PbIniFile thirdSdkConfig;

    private PbIniFile getThirdSdkConfig(){
        if (thirdSdkConfig == null) {
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }

        return  thirdSdkConfig;
    }

    public String getKaiHuBrokerId(){
        return kaiHuBrokerId;
    }
    public String getKaiHuQudao() {
        return kaiHuQudao;
    }
    public String getKaiHuYYB() {
        return kaiHuYyb;
    }

    /**
     * Resets the login and token fields and blanks the saved account preference. The token file
     * stays on disk, which is why clearStaleCertifyToken also calls deleteTokenFile.
     */
    public void clearCloudCertifyTokenInfo(){
        loginName = "";
        loginPwd = "";
        loginPwdType = LOGIN_PWD_PLAIN;
        loginType = 0;

        cloudCertifyToken = "";
        cloudCertifyUserId = "";

        tokenBeginTime = 0;
        tokenActiveTime = 0;

        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.uimanager", "PbKey_UserDfaults_Cloud_Certify_Account", "");
    }

    /**
     * Kept once non-empty. isAPPPoboZSCF builds read [publicShareId] from the SDK config; others
     * read shareManagerId from the config center. An empty result is looked up again on each call.
     */
    public String getWXAppID(){
        if (!TextUtils.isEmpty(wxAppId)){
            return wxAppId;
        }
        if (getInstance().isAPPPoboZSCF()) {
            if (thirdSdkConfig == null) {
                thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
            }
            wxAppId = thirdSdkConfig.ReadString("publicShareId", "wx_appid_Android", "");
        } else {
            wxAppId = getInstance().readFromConfigCenter("shareManagerId", "wx_appid_Android");
        }
        return wxAppId;
    }
    public String getAuthCode(){
        return getInstance().readFromConfigCenter("reg", "authCode");
    }
    private String qqAppId;
    /**
     * Same source choice and keep-once rule as getWXAppID, for the qq_appid_Android key.
     */
    public String getQQAppID(){
        if (!TextUtils.isEmpty(qqAppId)){
            return qqAppId;
        }
        if (getInstance().isAPPPoboZSCF()) {
            if (thirdSdkConfig == null) {
                thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
            }
            qqAppId = thirdSdkConfig.ReadString("publicShareId", "qq_appid_Android", "");
        } else {
            qqAppId = getInstance().readFromConfigCenter("shareManagerId", "qq_appid_Android");
        }
        return qqAppId;
    }

    /**
     * One listener shared by all getLocation calls, created the first time the network provider is
     * queried.
     */
    private LocationListener networkLocationListener = null;

    /**
     * Requires both fine and coarse location permission, checked against the passed context;
     * without them the result is null. The LocationManager comes from the stored application
     * context. A last GPS fix is returned when GPS is enabled and has one. Otherwise the last
     * known network location is returned, or null.
     */
    public Location getLocation(Context context) {
        LocationManager locationManager = (LocationManager) getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
        if ((ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) &&
                ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (l != null) {
                    PbLog.d("PBGET_LOCATION_TIME_TEST","inner funcation get location gps");
                    return l;
                }
            }
            try {
                // On its first update the listener unregisters itself, so each request yields at
                // most one delivered update.
                if (networkLocationListener == null) networkLocationListener = new LocationListener() {

                    @Override
                    public void onLocationChanged(Location location) {
                        ((LocationManager) getInstance().getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                };
                // Requests network updates every second at any distance. The last known network
                // location is read right after and may still be null on a fresh device.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0F, networkLocationListener);
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null){
                    PbLog.d("PBGET_LOCATION_TIME_TEST","inner funcation get location network");
                    return location;
                }
            } catch (Exception e){

            }
        }
        return null;
    }

    /**
     * Returns the object loadMainCfg created, or opens PbMain.cfg on demand when initAppComm has
     * not run.
     */
    public PbIniFile getPbMainCfg(){
        if(mainCfg == null){
            mainCfg = new PbIniFile(context,"PbMain.cfg");
        }
        return mainCfg;
    }

    /**
     * Empty when [PublicNative] url is absent; the next getter reads [PublicJG] supportJGListUrl
     * the same way.
     */
    public String getNativeBatDownloadUrl(){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        return thirdSdkConfig.ReadString("PublicNative","url","");
    }

    public String getJGListDownloadUrl(){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        return thirdSdkConfig.ReadString("PublicJG","supportJGListUrl","");
    }

    /**
     * Raw [SDK] noIgnoringBattery value; isIgnoringBatteryOptimizations treats '1' as 'do not
     * ask'.
     */
    public String getIgnoringBattery(){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        return thirdSdkConfig.ReadString("SDK","noIgnoringBattery","");
    }

    /**
     * True only when [KaiHu5] isTest is 1; a missing key reads as 0.
     */
    public boolean isKaihu5Test(){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        int isTest = thirdSdkConfig.ReadInt("KaiHu5","isTest",0);
        return 1==isTest;
    }

    public String getAppUIHiddenTip(){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        return thirdSdkConfig.ReadString("AppUIHiddenTip","content","");
    }

    /**
     * Enabled only when [SettingForH5] isSupportUpdate is 1; a missing key reads as −1.
     */
    public boolean getConfigCenterEnabled(){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        boolean enabled = false;
        int def = -1;
        int isSupportUpdate = thirdSdkConfig.ReadInt("SettingForH5","isSupportUpdate",def);
        if(1==isSupportUpdate){
            enabled = true;
        }
        return enabled;
    }

    /**
     * Empty unless the config center is enabled; then the system property pb.configCenterUrl
     * overrides the file's url.
     */
    public String getConfigCenterUrl(){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        String url = "";
        int def = -1;
        int isSupportUpdate = thirdSdkConfig.ReadInt("SettingForH5","isSupportUpdate",def);
        if(1==isSupportUpdate){
            url = System.getProperty("pb.configCenterUrl", thirdSdkConfig.ReadString("SettingForH5","url",""));
        }
        return url;
    }

    /**
     * −1 when the config center is disabled or envType is missing.
     */
    public int getConcfigCenterEnvType(){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        int envType = -1;
        int def = -1;
        int isSupportUpdate = thirdSdkConfig.ReadInt("SettingForH5","isSupportUpdate",def);
        if(1==isSupportUpdate){
            envType = thirdSdkConfig.ReadInt("SettingForH5","envType",def);
        }
        return envType;
    }

    /**
     * With result false and a logged-in name, that name is returned. Otherwise the file's
     * [SettingForH5] mobile is used, with '-1' as its default.
     */
    public String getConcfigCenterMobile(boolean result){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        String mobile = "";
        String phoneNum = getPhoneNum();
        if(!TextUtils.isEmpty(phoneNum)){
            if(!result){
                mobile = phoneNum;
            }
        }
        int def = -1;
        if(TextUtils.isEmpty(mobile)){
            mobile = thirdSdkConfig.ReadString("SettingForH5","mobile",def+"");
        }
        return mobile;
    }

    /**
     * True only when the support key of that section is '1' in any case; missing or other values
     * give false.
     */
    public boolean isSupportHengshengLicai(){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        boolean support = false;
        String suppHengshengTemp = thirdSdkConfig.ReadString("hengshenglicai","support","");
        if(!TextUtils.isEmpty(suppHengshengTemp)){
            if(suppHengshengTemp.equalsIgnoreCase("1")){
                support = true;
            }else {
                support = false;
            }
        }
        return support;
    }


    //友盟获取统计类型
    public String getStatisticsType(){
        // Reads [statisticsSetting] channelId, with 'baidu' as the default.
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        String s = thirdSdkConfig.ReadString("statisticsSetting","channelId","baidu");
        PbLog.d("友盟统计", "s="+s);
        return s;
    }

    public String getUMengAppKey(){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        return thirdSdkConfig.ReadString("umeng","pb_appkey_Android","");
    }

    public String getUMengChannel(){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        return thirdSdkConfig.ReadString("umeng","channel","");
    }

    /**
     * Uses an empty string as the default.
     */
    public String readFromConfigCenter(String group, String key){
        return readFromConfigCenter(group, key, "");
    }
    /**
     * Looks up body → group → key in configCenterJson. The default is returned only when the JSON,
     * its body or the group is missing. An absent key inside a present group returns null instead.
     * A body or group that is not a JSON object throws ClassCastException.
     */
    public String readFromConfigCenter(String group, String key,String defValue){
        JSONObject json = getConfigCenterJson();
        if(json != null){
            JSONObject body = (JSONObject) json.get("body");
            if(body != null){
                JSONObject module = (JSONObject) body.get(group);
                if(module != null){
                    return module.getAsString(key);
                }
            }
        }

        return defValue;
    }

    /**
     * Set only through setConfigCenterMsg. Values that other getters have already stored (cloud
     * URL, share ids, flags) are not refreshed when it changes.
     */
    private JSONObject configCenterJson;

    public void setConfigCenterMsg(JSONObject json){
        configCenterJson = json;
    }

    public JSONObject getConfigCenterJson(){
        return configCenterJson;
    }

    /**
     * Unlike appVersion, this reads the package each call and has no fallback; an empty string
     * after a failed lookup.
     */
    public String getAppVersionName(){
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(),0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        return versionName;
    }

    private int initConfigCenterVersion = -1;
    public void setInitConfigCenterVersion(int initConfigCenterVersion) {
        this.initConfigCenterVersion = initConfigCenterVersion;
    }
    public int getInitConfigCenterVersion(){
        return initConfigCenterVersion;
    }


    /**
     * Registers the class with the UI manager under page id 999001, using a listener with no
     * overrides.
     */
    public void registerCustomCertifyPage(Class<?> classtype){
        PbUIManager.getInstance().regUIListener(999001, classtype, new PbUIListener() {
        });

    }

    //===============外盘｜===

    private String hqTitle8 ;
    /**
     * setHQTitle and getHQTitle keep one title for market '8' and two for '9', chosen by
     * whichTitle.
     */
    private String hqTitle9;
    private String hqTitle9Alt;

    private PbIniFile daylightIni;
    /**
     * Opens CONF_PATH/daylight.ini on the first call and returns the same object afterwards.
     */
    public PbIniFile getm_fileDayLightIni() {
        initDaylightIni();
        return daylightIni;
    }

    private void initDaylightIni(){
        if ( daylightIni == null ) {
            daylightIni = new PbIniFile ();
            String fileName = PbGlobalData.getInstance().getPbresConfPathWithFileName ( "daylight.ini" );
            daylightIni.setFilePathAndName ( PbGlobalData.getInstance().getContext (), fileName );
        }
    }

    /**
     * True when never saved.
     */
    public boolean isTimeZoneSupport(){
        return PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.uimanager", "PbKey_WaiPan_Time_Zone", true);
    }

    /**
     * '1' in any case turns it on; a missing value leaves it off.
     */
    public boolean isCrashLogSettingOn(){
        String isOn = readFromConfigCenter("logSetting","isOn");
        return "1".equalsIgnoreCase(isOn);
    }

    public String getCrashLogServer(){
        return readFromConfigCenter("logSetting", "logServer");
    }

    /**
     * True only while the 'ignoring_shown' flag is unset and the SDK config does not set
     * noIgnoringBattery to '1'. After setIgnoringBatteryOptimizations(true) it returns false.
     */
    public boolean isIgnoringBatteryOptimizations(){
        boolean needShow = false;
        if (!PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.application", "ignoring_shown", false)) {
            String noIgnoringBattery = getIgnoringBattery();
            if (TextUtils.isEmpty(noIgnoringBattery) || !"1".equalsIgnoreCase(noIgnoringBattery)) {
                needShow = true;
            }
        }
        return needShow;
    }

    public void setIgnoringBatteryOptimizations(boolean shown){
        PbPreferenceEngine.getInstance().saveBoolean("com.galrero.preference.application", "ignoring_shown", shown);
    }

    /**
     * True only when [SDK] isCustomLogin is 1; a missing key reads as 0.
     */
    public boolean isSDKCustomLogin(){
        return 1 == getThirdSdkConfig().ReadInt("SDK", "isCustomLogin", 0);
    }

    /**
     * Parses CONF_PATH/PbPrivacy.json on first use and keeps the object. An empty file, a parse
     * exception or a null parse result returns an empty string without keeping anything, so the
     * file is read again next call. A missing field returns null.
     */
    public String readFieldFromPrivacy(String field){
        if (privacyJson == null){
            PbFileService pbFileService = new PbFileService(context);
            String result = pbFileService.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("PbPrivacy.json"));
            if (TextUtils.isEmpty(result)){
                return "";
            }else {
                try {
                    privacyJson = (JSONObject)JSONValue.parse(result);
                } catch (Exception e){
                    return "";
                }
            }
        }
        if (privacyJson == null){
            return "";
        }
        String value = privacyJson.getAsString(field);

        return value;
    }

    /**
     * 是否需要弹出权限提示
     */
    public boolean isPermissionNeedAlert()
    {
        // '1' in any case means an alert is needed; an empty flag, the start value, means none.
        boolean needAlert = false;
        String flag = "1";
        if (permissionNeedAlert.equalsIgnoreCase(flag)) {
            needAlert = true;
        }
        return needAlert;
    }
    /**
     * isNeedOpenAccountPermission 是否需要开户权限
     */
    public boolean isNeedOpenAccountPermission(){
        // Same '1' rule as isPermissionNeedAlert, applied to the openAccountPermission flag.
        boolean needPermission = false;
        String flag = "1";
        if (openAccountPermission.equalsIgnoreCase(flag)){
            needPermission = true;
        }
        return needPermission;
    }
    /**
     * 获得提示电话权限的提示弹窗内容
     */
    public String getPermissionAlertMsgPhone(String tmpAppName)
    {
        // A default text around tmpAppName is built only when none was configured, and it is
        // stored back. Later calls return the first text even if a different app name is passed;
        // the three getters below work the same way.
        if(TextUtils.isEmpty(alertMsgPhone)){
            alertMsgPhone=tmpAppName+"使用电话权限和设备信息，以保障您期货交易和办理期货业务时的帐户安全。为保证"+tmpAppName+"正常使用，请在设置-应用-"+tmpAppName+"-权限中开启【电话】";
        }
        return alertMsgPhone;
    }
    /**
     * 获得提示存储权限的提示弹窗内容
     */
    public String getPermissionAlertMsgStorage(String tmpAppName)
    {
        if(TextUtils.isEmpty(alertMsgStorage)){
            alertMsgStorage=tmpAppName+"访问您设备的照片、媒体内容和文件，用于记录保存"+tmpAppName+"的运行日志，保障软件正常运行。为保证"+tmpAppName+"正常使用，请在设置-应用-"+tmpAppName+"-权限中开启【存储】";
        }
        return alertMsgStorage;
    }
    /**
     * 获得提示相机权限的提示弹窗内容
     */
    public String getPermissionAlertMsgCamera(String tmpAppName)
    {
        if(TextUtils.isEmpty(alertMsgCamera)){
            alertMsgCamera=tmpAppName+"使用您的拍摄照片和录制视频功能，用于您办理期货业务时的身份信息确认，保障您帐户安全。为保证"+tmpAppName+"正常使用，请在设置-应用-"+tmpAppName+"-权限中开启【相机】";
        }
        return alertMsgCamera;
    }
    /**
     * 获得提示麦克风权限的提示弹窗内容
     */
    public String getPermissionAlertMsgMic(String tmpAppName)
    {
        if(TextUtils.isEmpty(alertMsgMic)){
            alertMsgMic=tmpAppName+"使用您的录制音频功能，用于您办理期货业务时的身份信息确认，保障您帐户安全。请在设置-应用-"+tmpAppName+"-权限中开启【麦克风】";
        }
        return alertMsgMic;
    }


    /**
     * 判断默认机构号是否为1000或1699
     */
    public boolean isAPPPoboZSCF() {
        // Tests jgIdPub, the jgid bundled in PbMain.cfg, not the working jgId. These two values
        // select the SDK-config branches used by several getters here.
        if (!TextUtils.isEmpty(jgIdPub)
                && (jgIdPub.equalsIgnoreCase("1000") || jgIdPub
                .equalsIgnoreCase("1699"))) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为外盘公共版本
     *
     * @return 是为true
     */
    public boolean isAppHKWaiPanPublic() {
        // Tests only one of the two values accepted by isAPPPoboZSCF; loadMainCfg must have set
        // jgIdPub first.
        if (jgIdPub.equalsIgnoreCase("1699")) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前机构号是否为1000或1996（模拟交易）
     *
     * @return 是为true
     */
    public boolean isZSCFMNJY() {
        // Checks the working jgId, which setJGID can change, against its own pair of values.
        if (!TextUtils.isEmpty(jgId)
                && (jgId.equalsIgnoreCase("1000") ||
                        jgId.equalsIgnoreCase("1996"))) {
            return true;
        }
        return false;
    }

    /**
     * 行情的大字体模式
     */
    private static final String SPN_HQ_LIST_FONT_SIZE = "pref_name_hq_list_font_size";
    private static final String SPK_HQ_LIST_BIG_FONT_SIZE = "pref_key_hq_list_big_font_size";

    /**
     * Stored as int 1/0 in a separate preference file; any value other than 1 means the normal
     * size.
     */
    public boolean isHQListBigFont(){
        return PbPreferenceEngine.getInstance().getInt(SPN_HQ_LIST_FONT_SIZE, SPK_HQ_LIST_BIG_FONT_SIZE, 0) == 1;
    }

    public void setHQListBigFont(boolean bigFont){
        PbPreferenceEngine.getInstance().saveInt(SPN_HQ_LIST_FONT_SIZE, SPK_HQ_LIST_BIG_FONT_SIZE, bigFont ? 1 : 0);
    }

    //===============外盘｜===

    private static final String WAIPAN_LOG_TAG = "外盘";

    /**
     * Set from PbMain.cfg in loadMainCfg; it selects external-market handling in initAppComm,
     * checkCloudTradeSupport and getSupportTrade.
     */
    private boolean isHK;
    /**
     * isHQLogin and isHQAccLogin both return this same flag.
     */
    private boolean hqAccLogin = false;

    public boolean isHKWaiPan() {
        return isHK;
    }

    public boolean isHQLogin() {
        return hqAccLogin;
    }

    public void setHQAccLogin(boolean login){
        hqAccLogin = login;
    }

    public boolean isHQAccLogin(){
        return hqAccLogin;
    }

    /**
     * 将外盘账户密码信息写入到文件
     */
    public void saveJGAccInfoToFile(String strAccount, String strPwd){
        // Saves 'encAccount,encPwd' in the layout loadJgAccountFromFile reads. The in-memory
        // jgAccount and jgPwd are not changed.
        PbEncryption pbTradeUtil = new PbEncryption(
                PbGlobalData.getInstance().getContext());

        String strSaveStr  = String
                .format("%s,%s", pbTradeUtil
                                .encrypt(strAccount),
                        pbTradeUtil
                                .encrypt(strPwd));
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.uimanager",
                "PbKey_UserDfaults_hq_Certify_Account", strSaveStr);
    }

    /**
     * 清空外盘密码
     */
    public void clearJGAccInfoInFile(){
        saveJGAccInfoToFile("","");
    }

    /**
     * 初始化行情账户密码信息
     */
    private synchronized void loadJgAccountFromFile() {
        // Needs at least two comma fields; otherwise the account from PbMain.cfg stays. It runs
        // from initAppComm only in isHKWaiPan mode.
        String strAccountStr = PbPreferenceEngine.getInstance().getString("com.galrero.preference.uimanager", "PbKey_UserDfaults_hq_Certify_Account", "");
        if (strAccountStr == null || strAccountStr.isEmpty()) {
            return;
        }

        String[] acctArray = strAccountStr.split(",");
        if ( acctArray == null || acctArray.length <= 1)
            return;

        PbEncryption pbTradeUtil = new PbEncryption(getInstance().getContext());

        jgAccount = pbTradeUtil.decrypted(acctArray[0]);
        jgPwd = pbTradeUtil.decrypted(acctArray[1]);
        PbLog.d(WAIPAN_LOG_TAG,"initJGAccInfo account="+jgAccount);
    }
    
    /**
     * This flag and the save-account flag below live in the 'hqLoginConfig' preference file and
     * default to false.
     */
    public void setIsAutoLoginHQ(boolean isAutoLoginHQ) {
        PbPreferenceEngine.getInstance().saveBoolean("hqLoginConfig", "isAutoLoginHQ", isAutoLoginHQ);
    }

    public boolean isAutoLoginHQ() {
        return PbPreferenceEngine.getInstance().getBoolean("hqLoginConfig", "isAutoLoginHQ", false);
    }

    public void setIsSaveLoginHQInfo(boolean value) {
        PbPreferenceEngine.getInstance().saveBoolean("hqLoginConfig", "IsSaveAccount", value);
    }

    public boolean isSaveLoginHQInfo() {
        return  PbPreferenceEngine.getInstance().getBoolean("hqLoginConfig", "IsSaveAccount", false);
    }

    /**
     * Markets other than '8' and '9' are ignored; for '9', whichTitle true sets the alternate
     * title.
     */
    public void setHQTitle(String market, String title, boolean whichTitle) {
        if ( "8".equalsIgnoreCase(market)) {
            hqTitle8 = title;
        } else if ("9".equalsIgnoreCase(market)) {
            if (whichTitle) {
                hqTitle9Alt = title;
            } else {
                hqTitle9 = title;
            }
        }
    }

    public String getHQTitle(String market, boolean whichTitle) {
        if ( "8".equalsIgnoreCase(market)) {
            return hqTitle8;
        } else if ("9".equalsIgnoreCase(market)) {
            if(whichTitle){
                return hqTitle9Alt;
            }
            return hqTitle9;
        }
        return null;
    }

    /**
     * Set from outside; onWebViewThirdCallback drops calls while it is null.
     */
    private IWebViewThirdCallback webViewThirdCallback;

    public void setWebViewThirdCallback(IWebViewThirdCallback webViewThirdCallback) {
        this.webViewThirdCallback = webViewThirdCallback;
    }

    /**
     * 将网页的第三方调用转交给外部设置的回调
     */
    public void onWebViewThirdCallback(Context activity, String args){
        if (null != webViewThirdCallback) {
            webViewThirdCallback.webViewCallback(activity, args);
        }
    }

    private String oneKeyId;
    private String oneKeySecret;
    /**
     * Kept once non-empty; an empty config value is read again on each call.
     */
    public String getOneKeyId(){
        if (!TextUtils.isEmpty(oneKeyId)){
            return oneKeyId;
        }
        oneKeyId = getInstance().readFromConfigCenter("oneKeyLogin", "appid");
        return oneKeyId;
    }

    public String getOneKeySecret(){
        if (!TextUtils.isEmpty(oneKeySecret)){
            return oneKeySecret;
        }
        oneKeySecret = getInstance().readFromConfigCenter("oneKeyLogin", "secret");
        return oneKeySecret;
    }

    private String isAes = "";
    /**
     * Same keep-once rule as getOneKeyId. The raw string is returned and callers compare it
     * themselves; getIsCertificate and getNeedClearPwd work the same way.
     */
    public String getIsAes(){
        if (!TextUtils.isEmpty(isAes)){
            return isAes;
        }
        isAes = getInstance().readFromConfigCenter("appSetting", "isAes");
        return isAes;
    }

    private String isCertificate ="";
    public String getIsCertificate(){
        if (!TextUtils.isEmpty(isCertificate)){
            return isCertificate;
        }
        isCertificate = getInstance().readFromConfigCenter("appSetting", "isCertificate");
        return isCertificate;
    }

    private String needClearPwd ="";
    public String getNeedClearPwd(){
        if (!TextUtils.isEmpty(needClearPwd)){
            return needClearPwd;
        }
        needClearPwd = getInstance().readFromConfigCenter("appSetting", "needClearPwd");
        return needClearPwd;
    }

    private JSONObject privacyJson;
    /**
     * Defaults to true and is held in memory only; no method here saves it.
     */
    public boolean userAgreePrivacy = true;
    // 设置用户已经同意隐私协议
    public void setUserAgreePrivacy(boolean agree) {
        userAgreePrivacy = agree;
    }
    // 判断用户是否已经同意隐私协议
    public boolean bUserAgreePrivacy() {
        return userAgreePrivacy;
    }

    /**
     * Reads [webView] userAgent from the SDK config, empty when absent.
     */
    public String getUserAgent(){
        if(thirdSdkConfig == null){
            thirdSdkConfig = new PbIniFile(context,"PbThirdSDKConfig.cfg");
        }
        return thirdSdkConfig.ReadString("webView","userAgent","");
    }


}
