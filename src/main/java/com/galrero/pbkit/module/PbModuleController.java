/*
 * Keeps one controller per process that maps the names in MODULE_IDS to module ids and holds each
 * started module in modules, keyed by id in start order. initialize must come first: it stores the
 * context and creates the pbmodule work folder, and startModule refuses to run without it.
 * startModule picks the API manager and callback, then startOne has createModule build the service
 * from the JSON of moduleConfig and keeps it only when its Init does not fail. queryModule hands a
 * running module out by name, while stopModule and destroy remove modules again and call Exit on
 * quote services.
 */
package com.galrero.pbkit.module;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbkit.dataloop.PbAPIManagerImpl;
import com.galrero.pbkit.dataloop.PbModuleCallbackImpl;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.updatemodule.PbUpdateService;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates, keeps and stops the module services, each under its name and module id, and hands each
 * the module callback. startModule(-1, ...) starts every module that is not running; the outer-market
 * quote module (90009) starts only on demand, with its own server list.
 */
public class PbModuleController {
    private static final String TAG = "PbModuleController";

    /**
     * Ids passed to startModule and written into each module's start JSON as module_id.
     */
    public static final int MODULE_HQ = 90000;
    public static final int MODULE_TRADE = 90002;
    public static final int MODULE_TRADE_SPEED = 90003;
    public static final int MODULE_UPGRADE = 90006;
    public static final int MODULE_YUNTZ = 90007;
    public static final int MODULE_HQ_WP = 90009;

    /**
     * Insertion order fixes the order in which startModule(-1) starts modules, and moduleConfig
     * uses the reverse lookup to name a module; a name missing here cannot be queried.
     */
    private static final Map<String, Integer> MODULE_IDS = new LinkedHashMap<>();

    static {
        MODULE_IDS.put("PbModuleHQ", MODULE_HQ);
        MODULE_IDS.put("PbModuleTrade", MODULE_TRADE);
        MODULE_IDS.put("PbModuleTradeSpeed", MODULE_TRADE_SPEED);
        MODULE_IDS.put("PbModuleUpgrade", MODULE_UPGRADE);
        MODULE_IDS.put("PbModuleYunTZ", MODULE_YUNTZ);
        MODULE_IDS.put("PbModuleHQWP", MODULE_HQ_WP);
    }

    private static PbModuleController instance;

    private Context context;
    /**
     * A null from initialize is kept as an empty string; moduleConfig does not read it but takes
     * conf_path from the API manager.
     */
    private String confPath = "";
    private String workPath = "";
    private PbAPIManagerImpl apiManager;
    private PbModuleCallbackImpl callback;
    /**
     * Holds only modules whose start succeeded; the trade module may be absent here yet still
     * reachable through queryModule.
     */
    private final Map<Integer, Object> modules = new LinkedHashMap<>();

    public static synchronized PbModuleController getInstance() {
        if (instance == null) {
            instance = new PbModuleController();
        }
        return instance;
    }

    public synchronized void initialize(Context context, String confPath) {
        this.context = context;
        this.confPath = confPath == null ? "" : confPath;
        // The work folder lives under the app's private files dir and is made if missing; its
        // absolute path becomes work_path in every module config.
        File dir = new File(context.getFilesDir(), "pbmodule");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        workPath = dir.getAbsolutePath();
    }

    public String getModuleWorkPath() {
        return workPath;
    }

    public String getConfPath() {
        return confPath;
    }

    /**
     * Starts one module, or with moduleID -1 every module but the outer-market quote module. A null
     * api or callback means the ones given before (or the app's own).
     */
    public synchronized int startModule(int moduleID, PbAPIManagerImpl api, PbModuleCallbackImpl moduleCallback, String param) {
        // Without a context the work path is still empty, so nothing is started.
        if (context == null) {
            PbLog.e(TAG, "startModule before initialize");
            return -1;
        }
        // Each call replaces the stored manager and callback before the running-check below, so
        // even a call for an already running module changes what later starts receive.
        apiManager = api != null ? api : (apiManager != null ? apiManager : PbAPIManagerImpl.getInstance());
        callback = moduleCallback != null ? moduleCallback : (callback != null ? callback : PbModuleCallbackImpl.getInstance());
        if (moduleID == -1) {
            // Tries every module even after a failure and reports -1 if any failed; e.g. with the
            // quote module running and the trade speed Init failing, PbModuleTrade,
            // PbModuleUpgrade and PbModuleYunTZ are still started and the result is -1.
            int result = 0;
            for (int id : MODULE_IDS.values()) {
                if (id != MODULE_HQ_WP && !modules.containsKey(id) && startOne(id, "") < 0) {
                    result = -1;
                }
            }
            return result;
        }
        // A running module is left as is and param is ignored; stop it first to restart it with
        // new settings.
        if (modules.containsKey(moduleID)) {
            return 0;
        }
        return startOne(moduleID, param);
    }

    private int startOne(int moduleID, String param) {
        // A null result, from an unknown id or a failed Init, leaves modules unchanged.
        Object module = createModule(moduleID, param);
        if (module == null) {
            PbLog.e(TAG, "module " + moduleID + " could not be started");
            return -1;
        }
        modules.put(moduleID, module);
        return 0;
    }

    private Object createModule(int moduleID, String param) {
        String config = moduleConfig(moduleID, param);
        switch (moduleID) {
            case MODULE_HQ:
            case MODULE_HQ_WP: {
                PbHQService service = new PbHQService();
                // Both quote ids share the service class; the id and config tell the instances
                // apart.
                return service.Init(moduleID, callback, config) < 0 ? null : service;
            }
            // The trade service is the object its getInstance returns and gets no Init, callback
            // or config here.
            case MODULE_TRADE: {
                return PbTradeRequestService.getInstance();
            }
            case MODULE_TRADE_SPEED: {
                PbTradeSpeedService service = new PbTradeSpeedService();
                return service.Init(moduleID, callback, config) < 0 ? null : service;
            }
            case MODULE_UPGRADE: {
                PbUpdateService service = new PbUpdateService();
                return service.Init(moduleID, callback, config) < 0 ? null : service;
            }
            case MODULE_YUNTZ: {
                PbYunTZRequestService service = new PbYunTZRequestService();
                return service.Init(moduleID, callback, config) < 0 ? null : service;
            }
            // Unknown ids, for example 12345, give null, so startModule returns -1.
            default:
                return null;
        }
    }

    /**
     * The JSON a module starts with: the caller's parameters (module_name, hq_server_cfg, ...)
     * plus the work folder and the folder of the unpacked configuration.
     */
    private String moduleConfig(int moduleID, String param) {
        net.minidev.json.JSONObject json = null;
        // A param that is empty or not a JSON object, e.g. a JSON array, is dropped and a fresh
        // object used.
        if (!TextUtils.isEmpty(param)) {
            Object parsed = net.minidev.json.JSONValue.parse(param);
            if (parsed instanceof net.minidev.json.JSONObject) {
                json = (net.minidev.json.JSONObject) parsed;
            }
        }
        if (json == null) {
            json = new net.minidev.json.JSONObject();
        }
        // A caller-given module_name wins; otherwise the name is looked up from the id, so 90009
        // gets PbModuleHQWP.
        if (!json.containsKey("module_name")) {
            for (Map.Entry<String, Integer> entry : MODULE_IDS.entrySet()) {
                if (entry.getValue() == moduleID) {
                    json.put("module_name", entry.getKey());
                }
            }
        }
        // These three keys are always overwritten, whatever param held; apiManager has been set by
        // startModule before any module is created.
        json.put("module_id", moduleID);
        json.put("work_path", workPath);
        json.put("conf_path", apiManager.getConfFilePath(""));
        return json.toJSONString();
    }

    public synchronized void stopModule(int moduleID) {
        // Only quote services are told to Exit; other modules are just forgotten here, and an
        // unknown id does nothing.
        Object module = modules.remove(moduleID);
        if (module instanceof PbHQService) {
            ((PbHQService) module).Exit();
        }
    }

    public synchronized void destroy() {
        // Ids are copied first because stopModule removes from the map being walked, which would
        // otherwise throw ConcurrentModificationException; modules go in start order.
        for (Integer id : modules.keySet().toArray(new Integer[0])) {
            stopModule(id);
        }
    }

    /**
     * Puts the running module called funcCode into obp (a PbModuleObject). Returns 0, or -1 when no
     * such module is running (obp then holds null); the trade module is always there.
     */
    public synchronized int queryModule(String funcCode, int mode, Object obp) {
        // An unknown funcCode gives a null id and so -1.
        Integer id = MODULE_IDS.get(funcCode);
        Object module = id == null ? null : modules.get(id);
        if (module == null && id != null && id == MODULE_TRADE) {
            // The trade module is the trade service's own singleton and needs no start.
            module = PbTradeRequestService.getInstance();
        }
        // An obp of any other type is left untouched, yet the return code still says whether the
        // module exists.
        if (obp instanceof PbModuleObject) {
            ((PbModuleObject) obp).mModuleObj = module;
        }
        return module == null ? -1 : 0;
    }
}
