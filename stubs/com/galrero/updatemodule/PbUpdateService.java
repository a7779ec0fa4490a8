// Stand-in for the maker's native upgrade module (com.galrero.updatemodule.PbUpdateService) and its upgrade server:
// the version check answers from the module's own state, in which the running version is the latest one.
package com.galrero.updatemodule;

import com.galrero.stubserver.PbModuleReply;
import com.galrero.stubserver.PbProgramCallback;
import com.galrero.stubserver.PbTradeServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbUpdateService {

    public static final int FUNC_VERSION_CHECK = 1;
    public static final int FUNC_DOWNLOAD = 2;
    public static final int FUNC_UPDATE = 3;
    public static final int FUNC_FEEDBACK = 4;

    private int moduleId = 90006;
    private PbModuleReply.Sink sink = PbProgramCallback.getInstance();
    /** The parameters of the current update run (app version, resource owner, company). */
    private JSONObject params = new JSONObject();
    private int updateStep = 0;
    private boolean running = false;

    public int Init(int moduleID, Object callback, String config) {
        moduleId = moduleID;
        sink = new PbProgramCallback(callback);
        return 0;
    }

    private static JSONObject parse(String s) {
        Object o = s == null || s.isEmpty() ? null : JSONValue.parse(s);
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    /** Mode 0 starts a run; mode 1 returns the step an unfinished run stopped at. */
    public int BeginUpdate(int mode, String strParams) {
        JSONObject p = parse(strParams);
        if (mode == 0) {
            params = p;
            running = true;
            updateStep = 0;
            return 0;
        }
        params.putAll(p);
        return updateStep;
    }

    public int EndUpdate(String strParams) {
        running = false;
        updateStep = 0;
        return 0;
    }

    public int ResetUpdateStep(String strParams) {
        updateStep = 0;
        return 0;
    }

    private String localVersion() {
        String v = params.getAsString("ResVersion");
        if (v == null || v.isEmpty()) {
            v = params.getAsString("AppVersion");
        }
        return v == null ? "" : v;
    }

    private JSONObject versionInfo() {
        JSONObject o = new JSONObject();
        o.put("ResOwner", params.getAsString("ResOwner") == null ? "" : params.getAsString("ResOwner"));
        o.put("PriCompanyID", params.getAsString("PriCompanyID") == null ? "" : params.getAsString("PriCompanyID"));
        o.put("LocalVer", localVersion());
        o.put("AppVersion", params.getAsString("AppVersion") == null ? "" : params.getAsString("AppVersion"));
        o.put("UpdateStep", String.valueOf(updateStep));
        // The running version is the latest the server has, so nothing is listed for update.
        o.put("VerList", new JSONArray());
        return o;
    }

    private int answer(int owner, int receiver, int func, long err, JSONObject data) {
        int reqNo = PbModuleReply.nextRequestNo();
        PbModuleReply.all(sink, moduleId, 0, owner, receiver, reqNo, func, err, data);
        return reqNo;
    }

    public int RequestVersionCheck(int owner, int receiver, String strParams) {
        if (!running) {
            return -1;
        }
        return answer(owner, receiver, FUNC_VERSION_CHECK, 0, versionInfo());
    }

    /** Nothing is listed for update, so there is nothing to download. */
    public int RequestDownloadResource(int owner, int receiver, String strParams) {
        JSONObject e = new JSONObject();
        e.put("1", "-1");
        e.put("2", "没有需要下载的资源");
        return answer(owner, receiver, FUNC_DOWNLOAD, -1, e);
    }

    public int RequestUpdateResource(int owner, int receiver, String strParams) {
        JSONObject e = new JSONObject();
        e.put("1", "-1");
        e.put("2", "没有需要更新的资源");
        return answer(owner, receiver, FUNC_UPDATE, -1, e);
    }

    public int RequestUpdateFeedback(int owner, int receiver, String strParams) {
        return answer(owner, receiver, FUNC_FEEDBACK, 0, versionInfo());
    }

    public int GetUpdateAppInfo(byte[] content, int size, String strParams) {
        params.putAll(parse(strParams));
        int ret = PbTradeServer.writeTo(content, size, versionInfo().toJSONString());
        return ret == 0 ? 0 : -1;
    }
}
