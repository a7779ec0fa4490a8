// Stand-in for the maker's native upgrade module (com.galrero.updatemodule.PbUpdateService) and its upgrade server:
// the version check compares the app version of the run with the newest version the HTTP stand-in offers
// (stubs/data/http.json appVersion, the same get_app_version gives) and lists the APK when the offered one is newer.
package com.galrero.updatemodule;

import com.galrero.stubserver.PbHttpServer;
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
        o.put("VerList", new JSONArray());
        return o;
    }

    /** The APK entry (Type 0, normal method) when the server's version is newer than the run's app version. */
    private JSONArray verList() {
        JSONArray list = new JSONArray();
        com.alibaba.fastjson.JSONObject latest = PbHttpServer.appVersion();
        String version = latest.getString("version");
        if (compareVersions(version, params.getAsString("AppVersion")) > 0) {
            JSONObject apk = new JSONObject();
            apk.put("Type", "0");
            apk.put("Method", "0");
            // The server version followed by its resource part; the server offers no resources.
            apk.put("RemoteVer", version + ".0");
            apk.put("VersionNote", latest.getString("content"));
            apk.put("Info", latest.getString("url"));
            list.add(apk);
        }
        return list;
    }

    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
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
        JSONObject info = versionInfo();
        info.put("VerList", verList());
        return answer(owner, receiver, FUNC_VERSION_CHECK, 0, info);
    }

    /** The server offers no resources (only the APK, which the app downloads itself), so there is nothing to download. */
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
