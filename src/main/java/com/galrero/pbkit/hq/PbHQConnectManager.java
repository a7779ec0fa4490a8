/*
 * Builds a JSON login request from the market list and account data held in PbGlobalData, then
 * passes it to PbHQController to open a quote connection. It also checks whether the connection is
 * active and reconnects if not. A single lazily created instance holds a public status field and a
 * login flag that callers set. hqLogin and hqLoginWP both build their request through
 * buildLoginParams. That method returns null when the chosen market list is null or empty, and
 * both callers then return -1 without connecting.
 */
package com.galrero.pbkit.hq;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.utils.PbMD5Util;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

public class PbHQConnectManager {
    /**
     * Created lazily by getInstance. The method is synchronized, so concurrent first calls still
     * create only one instance.
     */
    private static PbHQConnectManager instance;

    public int hqStatus = 1;

    /**
     * Only setHqAlreadyLogin changes this flag, to true. Nothing in this class sets it back to
     * false.
     */
    private boolean alreadyLoggedIn = false;

    public static synchronized PbHQConnectManager getInstance() {
        if(instance==null) {
            instance = new PbHQConnectManager();
        }
        return instance;
    }

    private PbHQConnectManager() {
    }

    public void setHqAlreadyLogin() {
        alreadyLoggedIn = true;
    }

    public boolean isHqAlreadyLogin() {
        return alreadyLoggedIn;
    }

    public void hqReconnectCheck() {
        // A negative result from the activity check triggers a reconnect. The same -1 argument is
        // passed unchanged to both controller calls.
        int ret = PbHQController.getInstance().HQCheckActive(-1);
        if (ret < 0) {
            PbHQController.getInstance().HQReConnect(-1);
        }
    }

    public void hqReconnectCheck_WP() {
        int ret = PbHQController.getInstance().HQCheckActive(-1);
        if (ret < 0) {
            PbHQController.getInstance().HQReConnect(-1);
        }
    }

    public int hqLogin(boolean needConnect) {
        // Token login is used only when the caller asks to connect and the cloud certify server
        // uses tokens. Otherwise the request carries the account and a password hash.
        boolean needToken = needConnect && PbCloudCertifyManager.getInstance().isServerUseToken();
        String loginParam = buildLoginParams(needToken, false);
        if (loginParam == null) {
            return -1;
        }
        int ret = -1;
        // The first HQConnect argument is 1 for token login and 0 otherwise, matching the mode
        // used to build the parameters.
        if (needToken) {
            ret = PbHQController.getInstance().HQConnect(1, loginParam);
        } else {
            ret = PbHQController.getInstance().HQConnect(0, loginParam);
        }
        return ret;
    }

    public int hqLoginWP() {
        String loginParam = buildLoginParams(false, true);
        if (loginParam == null) {
            return -1;
        }
        // WP login never uses a token. It always passes mode 0 and goes through the separate
        // HQConnect_WP entry point.
        return PbHQController.getInstance().HQConnect_WP(0, loginParam);
    }

    /**
     * Chooses the WP or PB market list and fills an info dictionary with credentials and client
     * details. Both are then wrapped as strings under "info" and "market".
     */
    private String buildLoginParams(boolean needToken, boolean wpLogin) {
        ArrayList<String> array = null;
        if (wpLogin) {
            array = PbHQDataManager.getInstance().getWPMarketList();
        } else {
            array = PbHQDataManager.getInstance().getPBMarketList();
        }

        PbJSONArray jsonArray = new PbJSONArray();
        if (array != null && array.size() > 0) {
            for (String market: array) {
                // Literal double quotes are added here around each market name before it goes into
                // the array.
                jsonArray.add("\""+market+"\"");
            }
        } else {
            // A null or empty market list aborts the build. Callers turn this null into -1.
            return null;
        }
        PbJSONObject jsonDict = new PbJSONObject();
        // With a token, key "2" carries the cloud user id and key "13" the token, and no password
        // hash is sent. Otherwise key "3" carries the MD5 of the stored password rather than the
        // password itself.
        if (needToken) {
            jsonDict.put("2", PbGlobalData.getInstance().getCloudCertifyUserId(), false);
            jsonDict.put("13", PbGlobalData.getInstance().getCloudCertifyToken(), false);
        } else {
            if (wpLogin) {
                jsonDict.put("2", PbGlobalData.getInstance().getWPAccount_Pub(), false);
                String md5 = PbMD5Util.MD5(PbGlobalData.getInstance().getWPPwd_Pub());
                jsonDict.put("3", md5, false);
            } else {
                jsonDict.put("2", PbGlobalData.getInstance().getJGAccount(), false);
                String md5 = PbMD5Util.MD5(PbGlobalData.getInstance().getJGPwd());
                jsonDict.put("3", md5, false);
            }
        }
        String mac = PbGlobalData.getInstance().getLocalMacAddress();
        jsonDict.put("7", mac,false);
        String version = PbGlobalData.getInstance().convertVersionInfo("5.5.55.11");
        jsonDict.put("9", version,false);

        // Keys "11" and "15" come from the same source as the credentials: the public WP ID and
        // account for WP login, or the JG ID and account otherwise.
        if (wpLogin) {
            jsonDict.put("11", PbGlobalData.getInstance().getJGID_Pub(), false);
        } else {
            jsonDict.put("11", PbGlobalData.getInstance().getJGID(), false);
        }
        jsonDict.put("14", PbSTD.IntToString(5090002), false);
        if (wpLogin) {
            jsonDict.put("15", PbGlobalData.getInstance().getWPAccount_Pub(), false);
        } else {
            jsonDict.put("15", PbGlobalData.getInstance().getJGAccount(), false);
        }
        String testID = "";
        if (!TextUtils.isEmpty(testID)) {
            jsonDict.put("16", testID, false);
        }

        String uuid = PbGlobalData.getInstance().getUUID();
        // The UUID entry is added only when a UUID is available.
        if (!TextUtils.isEmpty(uuid)) {
            jsonDict.put("17", uuid, false);
        }

        PbJSONObject jsonObject = new PbJSONObject();
        // The outer object holds the already serialized info dictionary and market array as
        // values. This put passes true as the flag, where the inner puts pass false.
        jsonObject.put("info", jsonDict.getString(), true);
        jsonObject.put("market", jsonArray.getString(), true);

        return jsonObject.toJSONString();
    }
}
