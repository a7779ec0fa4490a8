/*
 * Builds the addresses, auth headers and JSON bodies for a cloud trading service's registration,
 * account binding and condition-order calls. There are two parallel families of methods. The
 * "Socket" methods return relative paths of the form "android/<JGID>/...", which have no host. The
 * others start from the configured cloud trade base URL and pass it through getRegHttpConn, which
 * returns a BaseHttpBuilder carrying the cloud auth header plus uid and sid headers, or null. The
 * param methods return JSON body strings keyed by the constants at the bottom of the class. Every
 * dynamic value is read on each call from the PbGlobalData, PbJYDataManager and PbLocalDataAccess
 * singletons, so the class keeps no state of its own.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import android.text.TextUtils;

import com.galrero.pbkit.cloud.PbCloudDataTool;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.cloudtrade.BindUserInfo;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class CloudTradeInterface {

    /**
     * Value sent under subType in every condition body built here.
     */
    public static final String SUB_TYPE_LINE = "a";
    public static final String TYPE_CONDI = "1";//条件单
    public static final String TYPE_ZSZY = "2";//止损止盈
    public static final String TYPE_ALERT = "3";//预警单

    /**
     * Relative path only, for example "android/<JGID>/registration/detail". The caller supplies
     * the host.
     */
    public static String postSocketRegistrationUrl() {
        StringBuilder urlPrefix = platformUrlPrefix();
        urlPrefix.append("registration/detail");
        return urlPrefix.toString();
    }

    /**
     * Query values are appended as given, with no encoding, in the order accountType, loginType,
     * seatNum, account. A null field is written as the text "null", because
     * StringBuilder.append(null) does that.
     */
    public static String getSocketBindingUrl(BindUserInfo userInfo) {
        StringBuilder urlPrefix = platformUrlPrefix();
        urlPrefix.append("binding/").append("list?");
        urlPrefix.append(ACCOUNT_TYPE_KEY).append("=").append(userInfo.type).append("&");
        urlPrefix.append(LOGIN_TYPE_KEY).append("=").append(userInfo.loginType).append("&");
        urlPrefix.append(SEAT_NUM_KEY).append("=").append(userInfo.seatNumber).append("&");
        urlPrefix.append(ACCOUNT_KEY).append("=").append(userInfo.tradeAccount);
        return urlPrefix.toString();
    }

    /**
     * 取全部未完成条件单
     *
     * @param type   条件单类型
     * @param bindId 绑定ID
     */
    public static String getSocketAllUnDoneList(String type, String bindId) {
        // Passing 1 and -1 has no effect, because getSocketUnDoneList does not use its paging
        // arguments. The "all" form therefore yields the same path as the paged one.
        return getSocketUnDoneList(1, -1, type, bindId);
    }

    public static String postSocketBindingUrl() {
        StringBuilder urlPrefix = platformUrlPrefix();
        urlPrefix.append("binding/detail");
        return urlPrefix.toString();
    }

    /**
     * Builds exactly the same path as deleteSocketBindingUrl. Only the HTTP method the caller
     * chooses tells a modification from a delete.
     */
    public static String putSocketBindingModification(String bindId) {
        StringBuilder urlPrefix = platformUrlPrefix();
        urlPrefix.append("binding/detail").append('/').append(bindId);
        return urlPrefix.toString();
    }

    /**
     * Shorter listing query that filters only by account type and login type, without seat number
     * or account.
     */
    public static String getSocketBindingUrl(String type, String loginType) {
        StringBuilder urlPrefix = platformUrlPrefix();
        urlPrefix.append("binding/").append("list?");
        urlPrefix.append(ACCOUNT_TYPE_KEY).append("=").append(type).append("&");
        urlPrefix.append(LOGIN_TYPE_KEY).append("=").append(loginType);
        return urlPrefix.toString();
    }

    public static String deleteSocketBindingUrl(String bindId) {
        StringBuilder urlPrefix = platformUrlPrefix();
        urlPrefix.append("binding/detail").append('/').append(bindId);
        return urlPrefix.toString();
    }

    public static String postSocketNewTJDUrl() {
        StringBuilder urlPrefix = platformUrlPrefix();
        urlPrefix.append("condition/detail");
        return urlPrefix.toString();
    }

    public static String putSocketReviseTJDUrl(String uuid) {
        StringBuilder urlPrefix = platformUrlPrefix();
        urlPrefix.append("condition/detail/").append(uuid);
        return urlPrefix.toString();
    }

    /**
     * The body for this status path comes from postConditionStatus.
     */
    public static String startSocketConditionUrl(String conditionId) {
        StringBuilder urlPrefix = platformUrlPrefix();
        urlPrefix.append("condition/").append("status").append("/").append(conditionId);
        return urlPrefix.toString();
    }

    /**
     * subType is added whenever it is non-null, so an empty string still adds "&subType=".
     * contractCode is always added. bindId is dropped when it is null or empty. Example: type "1",
     * subType null, code "IF", bindId "" gives
     * "android/<JGID>/condition/undonelist?type=1&contractCode=IF".
     */
    public static String getSocketContractUnDoneList(String type, String subType, String bindId, String code) {
        StringBuilder urlPrefix = platformUrlPrefix();
        urlPrefix.append("condition/");
        urlPrefix.append("undonelist?");
        urlPrefix.append("type=").append(type);
        if (subType != null) {
            urlPrefix.append("&subType=").append(subType);
        }
        urlPrefix.append("&contractCode=").append(code);
        if (!TextUtils.isEmpty(bindId))
            urlPrefix.append("&bindId=").append(bindId);
        return urlPrefix.toString();

    }


    /**
     * 查询条件单未完成
     *
     * @param pageNo   未使用
     * @param pageSize 未使用
     * @param type     条件单类型
     * @param bindId   绑定ID
     */
    public static String getSocketUnDoneList(int pageNo, int pageSize, String type, String bindId) {
        // pageNo and pageSize never reach the path. Only type and a non-empty bindId are sent.
        StringBuilder urlPrefix = platformUrlPrefix();
        urlPrefix.append("condition/");
        urlPrefix.append("undonelist?");
        urlPrefix.append("type=").append(type);
        if (!TextUtils.isEmpty(bindId))
            urlPrefix.append("&bindId=").append(bindId);
        return urlPrefix.toString();
    }

    /**
     * Both parameters are always appended, so a null conditionId becomes "conditionID=null".
     */
    public static String getSocketSimpleUnDoneList(String type, String conditionId) {
        StringBuilder urlPrefix = platformUrlPrefix();
        urlPrefix.append("condition/").append("tempinfo?");
        urlPrefix.append("type=").append(type).append("&");
        urlPrefix.append("conditionID=").append(conditionId);
        return urlPrefix.toString();
    }

    /**
     * Same endpoint as postSocketRegistrationUrl, but absolute and authenticated. The result is
     * null when getRegHttpConn cannot build a connection.
     */
    public static BaseHttpBuilder postRegistration() {
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("registration/detail");
        return getRegHttpConn(urlPrefix.toString());
    }

    /**
     * The body holds only the phone number from PbGlobalData, under the key "mobile".
     */
    public static String getRegistrationParam() {
        JSONObject JsonInfo = new JSONObject();
        JsonInfo.put(MOBILE_TYPE, PbGlobalData.getInstance().getPhoneNum());
        return JsonInfo.toJSONString();
    }

    public static BaseHttpBuilder postBinding() {
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("binding/detail");
        return getRegHttpConn(urlPrefix.toString());
    }

    /**
     * tradeToken is included only while PbJYDataManager has a current user. Without one, the body
     * carries the account fields and clientInfo alone.
     */
    public static String getBindingParam(BindUserInfo userInfo) {
        JSONObject JsonInfo = new JSONObject();
        JsonInfo.put(ACCOUNT_KEY, userInfo.tradeAccount);
        JsonInfo.put(ACCOUNT_TYPE_KEY, userInfo.type);
        JsonInfo.put(LOGIN_TYPE_KEY, userInfo.loginType);
        JsonInfo.put(PWD_KEY, userInfo.pwd);
        JsonInfo.put(SEAT_NUM_KEY, userInfo.seatNumber);
        JsonInfo.put(CLIENT_INFO_KEY, PbLocalDataAccess.getInstance().getDeviceJsonInfo(true, true));
        if (PbJYDataManager.getInstance().getCurrentUser() != null) {
            JsonInfo.put(TRADE_TOKEN_KEY, PbJYDataManager.getInstance().getCurrentUser().regToken);
        }
        return JsonInfo.toJSONString();
    }

    /**
     * A modification body carries only the password, seat number and clientInfo. Account, type and
     * login type are identified through the bindId in the URL.
     */
    public static String getBindingModificationParam(String pwd, String seatNumber) {
        JSONObject JsonInfo = new JSONObject();
        JsonInfo.put(PWD_KEY, pwd);
        JsonInfo.put(SEAT_NUM_KEY, seatNumber);
        JsonInfo.put(CLIENT_INFO_KEY, PbLocalDataAccess.getInstance().getDeviceJsonInfo(true, true));
        return JsonInfo.toJSONString();
    }


    public static BaseHttpBuilder putBindingModification(String bindId) {
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("binding/detail").append('/').append(bindId);
        return getRegHttpConn(urlPrefix.toString());
    }

    public static String getBindingModificationParam(BindUserInfo userInfo) {
        return getBindingModificationParam(userInfo.pwd, userInfo.seatNumber);
    }


    public static BaseHttpBuilder deleteBinding(String bindId) {
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("binding/detail").append('/').append(bindId);
        return getRegHttpConn(urlPrefix.toString());
    }

    /**
     * Same query as getSocketBindingUrl(BindUserInfo), with the same field order and no encoding,
     * but built on the absolute base URL and carrying auth headers.
     */
    public static BaseHttpBuilder getBindingQuery(BindUserInfo userInfo) {
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("binding/").append("list?");
        urlPrefix.append(ACCOUNT_TYPE_KEY).append("=").append(userInfo.type).append("&");
        urlPrefix.append(LOGIN_TYPE_KEY).append("=").append(userInfo.loginType).append("&");
        urlPrefix.append(SEAT_NUM_KEY).append("=").append(userInfo.seatNumber).append("&");
        urlPrefix.append(ACCOUNT_KEY).append("=").append(userInfo.tradeAccount);
        return getRegHttpConn(urlPrefix.toString());
    }

    public static BaseHttpBuilder getBindingQuery(String type, String loginType) {
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("binding/").append("list?");
        urlPrefix.append(ACCOUNT_TYPE_KEY).append("=").append(type).append("&");
        urlPrefix.append(LOGIN_TYPE_KEY).append("=").append(loginType);
        return getRegHttpConn(urlPrefix.toString());
    }

    /**
     * 查询条件单未完成
     *
     * @param pageNo   未使用
     * @param pageSize 未使用
     * @param type     条件单类型
     * @param bindId   绑定ID
     */
    public static BaseHttpBuilder getUnDoneList(int pageNo, int pageSize, String type, String bindId) {
        // pageNo and pageSize are ignored here as well, so every page request returns the same
        // URL.
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("condition/");
        urlPrefix.append("undonelist?");
        urlPrefix.append("type=").append(type);
        if (!TextUtils.isEmpty(bindId))
            urlPrefix.append("&bindId=").append(bindId);
        return getRegHttpConn(urlPrefix.toString());
    }

    /**
     * 查询已完成的单
     *
     * @param pageNo   未使用
     * @param pageSize 未使用
     * @param type     单类型
     * @param bindId   绑定ID
     */
    public static BaseHttpBuilder getDoneList(int pageNo, int pageSize, String type, String bindId) {
        // Same as getUnDoneList except for the "donelist" path segment.
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("condition/");
        urlPrefix.append("donelist?");
        urlPrefix.append("type=").append(type);
        if (!TextUtils.isEmpty(bindId))
            urlPrefix.append("&bindId=").append(bindId);
        return getRegHttpConn(urlPrefix.toString());
    }

    /**
     * 取全部未完成条件单
     *
     * @param type   条件单类型
     * @param bindId 绑定ID
     */
    public static BaseHttpBuilder getAllUnDoneList(String type, String bindId) {
        // The paging arguments are ignored downstream, so this is identical to any direct
        // getUnDoneList call with the same type and bindId.
        return CloudTradeInterface.getUnDoneList(1, -1, type, bindId);
    }

    /**
     * 取全部已完成的单
     *
     * @param type   单类型
     * @param bindId 绑定ID
     */
    public static BaseHttpBuilder getAllDoneList(String type, String bindId) {
        return CloudTradeInterface.getDoneList(1, -1, type, bindId);
    }

    /**
     * type is fixed to TYPE_CONDI and subType to SUB_TYPE_LINE. clientInfo uses the no-argument
     * getDeviceJsonInfo, unlike the binding bodies, which pass (true, true).
     */
    public static String getNewConditionParam(String conditionValue, String contractName, String bindID, String name) {
        JSONObject JsonInfo = new JSONObject();
        JsonInfo.put(CONDITION_VALUE_KEY, conditionValue);
        JsonInfo.put(TYPE_KEY, TYPE_CONDI);
        JsonInfo.put(SUB_TYPE_KEY, CloudTradeInterface.SUB_TYPE_LINE);
        JsonInfo.put(CONTRACT_NAME_KEY, contractName);
        JsonInfo.put(BIND_ID_KEY, bindID);
        JsonInfo.put(NAME_KEY, name);
        JsonInfo.put(CLIENT_INFO_KEY, PbLocalDataAccess.getInstance().getDeviceJsonInfo());
        return JsonInfo.toJSONString();
    }

    /**
     * Same fields as getNewConditionParam, plus status.
     */
    public static String getReviseConditionParam(String conditionValue, String contractName, String bindID, String name, String status) {
        JSONObject JsonInfo = new JSONObject();
        JsonInfo.put(CONDITION_VALUE_KEY, conditionValue);
        JsonInfo.put(TYPE_KEY, TYPE_CONDI);
        JsonInfo.put(SUB_TYPE_KEY, CloudTradeInterface.SUB_TYPE_LINE);
        JsonInfo.put(BIND_ID_KEY, bindID);
        JsonInfo.put(CONTRACT_NAME_KEY, contractName);
        JsonInfo.put(NAME_KEY, name);
        JsonInfo.put(STATUS_KEY, status);
        JsonInfo.put(CLIENT_INFO_KEY, PbLocalDataAccess.getInstance().getDeviceJsonInfo());
        return JsonInfo.toJSONString();
    }

    /**
     * Same body as getNewConditionParam except that type is TYPE_ZSZY.
     */
    public static String getNewZSKCConditionParam(String conditionValue, String contractName, String bindID, String name) {
        JSONObject JsonInfo = new JSONObject();
        JsonInfo.put(CONDITION_VALUE_KEY, conditionValue);
        JsonInfo.put(TYPE_KEY, TYPE_ZSZY);
        JsonInfo.put(SUB_TYPE_KEY, CloudTradeInterface.SUB_TYPE_LINE);
        JsonInfo.put(CONTRACT_NAME_KEY, contractName);
        JsonInfo.put(BIND_ID_KEY, bindID);
        JsonInfo.put(NAME_KEY, name);
        JsonInfo.put(CLIENT_INFO_KEY, PbLocalDataAccess.getInstance().getDeviceJsonInfo());
        return JsonInfo.toJSONString();
    }

    public static BaseHttpBuilder postNewCondition() {
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("condition/detail");
        return getRegHttpConn(urlPrefix.toString());
    }

    /**
     * Returns a JSON body, not a request. The argument goes under command, while type is always
     * TYPE_CONDI. This is the body sent to the startCondition status path.
     */
    public static String postConditionStatus(String type) {
        JSONObject JsonInfo = new JSONObject();
        JsonInfo.put(COMMAND_KEY, type);
        JsonInfo.put(TYPE_KEY, TYPE_CONDI);
        JsonInfo.put(CLIENT_INFO_KEY, PbLocalDataAccess.getInstance().getDeviceJsonInfo());
        return JsonInfo.toJSONString();
    }

    public static BaseHttpBuilder putReviseCondition(String uuid) {
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("condition/detail/").append(uuid);
        return getRegHttpConn(urlPrefix.toString());
    }

    public static BaseHttpBuilder startCondition(String uuid) {
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("condition/").append("status").append("/").append(uuid);
        return getRegHttpConn(urlPrefix.toString());
    }


    /**
     * Follows the same query rules as getSocketContractUnDoneList, with the absolute base and auth
     * headers.
     */
    public static BaseHttpBuilder getContractUnDoneList(String type, String subType, String bindID, String instrumentID) {
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("condition/");
        urlPrefix.append("undonelist?");
        urlPrefix.append("type=").append(type);
        if (subType != null) {
            urlPrefix.append("&subType=").append(subType);
        }
        urlPrefix.append("&contractCode=").append(instrumentID);
        if (!TextUtils.isEmpty(bindID))
            urlPrefix.append("&bindId=").append(bindID);
        return getRegHttpConn(urlPrefix.toString());

    }

    public static BaseHttpBuilder getSimpleUnDoneList(String type, String conditionId) {
        StringBuilder urlPrefix = cloudTradeUrlPrefix();
        urlPrefix.append("condition/").append("tempinfo?");
        urlPrefix.append("type=").append(type).append("&");
        urlPrefix.append("conditionID=").append(conditionId);
        return getRegHttpConn(urlPrefix.toString());

    }

    /**
     * Uses the caller's base URL instead of the configured one. An empty customUrl yields null,
     * and a usable one probes "<customUrl>/android/<JGID>/probe/status".
     */
    public static BaseHttpBuilder getServiceStatus(String customUrl) {
        StringBuilder urlPrefix = customUrlPrefix(customUrl);
        if (urlPrefix != null) {
            urlPrefix.append("probe/status");
            return getRegHttpConn(urlPrefix.toString());
        } else {
            return null;
        }
    }

    private static StringBuilder cloudTradeUrlPrefix() {
        String prefix = PbGlobalData.getInstance().getCloudTradeUrl();
        StringBuilder result = new StringBuilder(prefix);
        if (!TextUtils.isEmpty(prefix) && !prefix.endsWith("/")) result.append('/');
        return result.append(PLATFORM_NAME).append('/').append(PbGlobalData.getInstance().getJGID()).append('/');
    }

    /**
     * No host is added, so paths from this prefix must be joined to a base by the caller.
     */
    private static StringBuilder platformUrlPrefix() {
        return new StringBuilder().append(PLATFORM_NAME).append('/').append(PbGlobalData.getInstance().getJGID()).append('/');
    }

    /**
     * Returning null for an empty prefix is what lets getServiceStatus return null instead of
     * building a host-less URL.
     */
    private static StringBuilder customUrlPrefix(String prefixUrl) {
        if (TextUtils.isEmpty(prefixUrl)) return null;
        StringBuilder result = new StringBuilder(prefixUrl);
        if (!TextUtils.isEmpty(prefixUrl) && !prefixUrl.endsWith("/")) result.append('/');
        return result.append(PLATFORM_NAME).append('/').append(PbGlobalData.getInstance().getJGID()).append('/');
    }

    /**
     * Returns null whenever PbHttpUtils yields no builder, which happens for an empty URL or a
     * scheme other than http/https. Otherwise the uid and sid headers are added after the cloud
     * auth header.
     */
    public static BaseHttpBuilder getRegHttpConn(String real_url) {
        BaseHttpBuilder conn = PbHttpUtils.getAuthHttpConn(real_url);
        if (conn == null) return null;
        conn.setRequestProperty(UID_KEY, PbGlobalData.getInstance().getCloudCertifyUserId());
        conn.setRequestProperty(SID_KEY, PbGlobalData.getInstance().getCloudCertifyToken());
        return conn;
    }

    /**
     * uid and sid are put first, then PbCloudDataTool.addCloudAuthHeader adds its entries.
     * Whatever that call returns is the head used by appendHead.
     */
    public static JSONObject getDefaultHead() {
        JSONObject result = new JSONObject();
        result.put(CloudTradeInterface.UID_KEY, PbGlobalData.getInstance().getCloudCertifyUserId());
        result.put(CloudTradeInterface.SID_KEY, PbGlobalData.getInstance().getCloudCertifyToken());
        return PbCloudDataTool.addCloudAuthHeader(result);
    }

    /**
     * 在已有头部信息的基础上，添加默认头部信息
     *
     * @param customHeadStr 已有的头部信息
     */
    public static String appendHead(String customHeadStr) {
        // The defaults are built first so that, in the merge below, their keys take precedence
        // over the caller's.
        JSONObject defHead = CloudTradeInterface.getDefaultHead();
        if (!TextUtils.isEmpty(customHeadStr)) {
            try {
                // Malformed text, or JSON that is not an object, leaves only the defaults: parse
                // yields null or the cast throws, and the catch absorbs it.
                JSONObject head = (JSONObject) JSONValue.parse(customHeadStr);
                if (head != null) {
                    for (String key : head.keySet()) {
                        Object value = head.get(key);
                        // Null values are skipped, and keys already in the defaults are never
                        // overwritten. Example: {"uid":"u2","x":"1"} keeps the default uid and
                        // adds x.
                        if (value == null) continue;
                        if (!defHead.containsKey(key)) defHead.put(key, value);
                    }
                }
            } catch (Exception e) {
            }
        }
        return defHead.toJSONString();
    }

    /**
     * First path segment of every URL built above.
     */
    static final String PLATFORM_NAME = "android";
    static final String MOBILE_TYPE = "mobile";

    /**
     * These names serve both as query parameter names in the list URLs and as keys in the JSON
     * bodies.
     */
    static final String ACCOUNT_KEY = "account";
    static final String ACCOUNT_TYPE_KEY = "accountType";
    static final String LOGIN_TYPE_KEY = "loginType";
    static final String PWD_KEY = "pwd";
    static final String SEAT_NUM_KEY = "seatNum";
    /**
     * uid and sid are used as HTTP header names in getRegHttpConn and as keys in the JSON head
     * from getDefaultHead.
     */
    static final String UID_KEY = "uid";
    static final String SID_KEY = "sid";
    static final String CONDITION_VALUE_KEY = "conditionValue";
    static final String TYPE_KEY = "type";
    static final String SUB_TYPE_KEY = "subType";
    static final String CONTRACT_NAME_KEY = "contractName";
    static final String BIND_ID_KEY = "bindID";
    static final String NAME_KEY = "name";
    static final String STATUS_KEY = "status";
    static final String CONDITION_ID_KEY = "conditionID";

    static final String CLIENT_INFO_KEY = "clientInfo";
    static final String COMMAND_KEY = "command";
    static final String TRADE_TOKEN_KEY = "tradeToken";

}
