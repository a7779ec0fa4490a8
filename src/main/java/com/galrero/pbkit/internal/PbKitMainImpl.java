/*
 * Starts the app's shared services. It records the context, reads the package version, initializes
 * preferences and global data, and unpacks the bundled resource archive into internal storage when
 * the app version changed or a test reset flag is set. For non-browser launches it then chooses
 * the config path and starts the module and quote controllers. The remaining methods forward to
 * the startup controller or PbModuleController. appContext is static and is set only in
 * launchAppCommon, so registerStartup and updateResources rely on launchAppCommon having run
 * first.
 */
package com.galrero.pbkit.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.module.PbModuleController;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbkit.startup.PbStartupController;
import com.galrero.pbkit.startup.PbStartupUIListener;
import com.galrero.pbkit.startup.internal.PbStartupControllerImpl;
import com.galrero.pbkit.utils.PbZipUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;

public class PbKitMainImpl extends PbKitMain {
    private final String TAG = "PbKitMainImpl";
    /**
     * Static and assigned by launchAppCommon. Until then it is null, and registerStartup passes it
     * on as is.
     */
    private static Context appContext;
    /**
     * Filled from the package versionName before initGlobalData reads it.
     */
    private String appVersion = "";
    private PbStartupController startupController = null;

    public PbKitMainImpl(){
        startupController = new PbStartupControllerImpl();
    }

    /**
     * Browser mode uses a separate init and does not start the UI timer loop. Both modes then
     * overwrite CONF_PATH.
     */
    private void initGlobalData(boolean isBrowser) {
        PbPreferenceEngine.getInstance().init(appContext);
        if (isBrowser) {
            PbGlobalData.getInstance().initAppCommForBrowser(appContext, appVersion, "5.5.55.11");
        } else {
            PbGlobalData.getInstance().initAppComm(appContext, appVersion, "5.5.55.11");
            PbUIManager.getInstance().startLoop();//全局启动UI定时器
        }

        PbGlobalData.CONF_PATH = "/pbres/native";
    }

    @Override
    public void launchAppCommon(Context appContext, boolean isPG, boolean isBrowser) {
        PbKitMainImpl.appContext = appContext;

        // Read before initGlobalData assigns CONF_PATH, so the emptiness check below tests the
        // value from before this launch's assignment.
        String confPath = PbGlobalData.CONF_PATH;

        //global init
        String versionName;
        try {
            versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
            appVersion = versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, versionName becomes empty and appVersion keeps its
            // previous value.
            versionName = "";
        }
        initGlobalData(isBrowser);

        String appPreference = PbGlobalData.getInstance().getAppPreferenceName();
        String oldAppver = PbPreferenceEngine.getInstance().getString(appPreference, "appoldver", "");
        //update res folder
        boolean isResChange = false;
        boolean testreset = PbPreferenceEngine.getInstance().getBoolean(appPreference, "testreset", false);
        // A test reset forces an unpack with clearing and a null old version, which bypasses the
        // same-version skip. The flag is then saved as false, so this happens only once.
        if (testreset) {
            isResChange = updateResources(versionName, null, "pbres.zip", true);
            PbPreferenceEngine.getInstance().saveBoolean(appPreference, "testreset", false);
        } else {
            // Old files are cleared only when the versions differ, ignoring case. For example, old
            // "2.0" and current "2.1" give a clearing unpack. Equal versions make updateResources
            // return false without unpacking.
            isResChange = updateResources(versionName, oldAppver, "pbres.zip", versionName.compareToIgnoreCase(oldAppver)!=0);
        }
        if (isResChange) {
            // After a successful unpack, versionName plus ".0" is stored as the resource version,
            // for example "2.1" becomes "2.1.0". The current version is recorded as the old
            // version so the next launch skips the unpack.
            String appVer = (versionName==null || versionName.isEmpty())?"":(versionName+".0");
            PbPreferenceEngine.getInstance().saveString(appPreference, "appresver", appVer);
            PbPreferenceEngine.getInstance().saveString(appPreference, "appoldver", versionName);
        }

        if (!isBrowser && PbGlobalData.getInstance().isAPPPoboZSCF()) {
            PbJgManager.getInstance().copyFromAsset(PbKitMainImpl.appContext);
        }

        //foreground init
        if (!isBrowser && TextUtils.isEmpty(confPath)) {
            // The config path uses internal pbres/native if that folder has any entries. Otherwise
            // it uses the per-ID conf folder, where ID 1000 maps to "public". For example, JG ID
            // "1000" gives "pbres/public/conf".
            String JgID = PbGlobalData.getInstance().getJGID();
            int jgid = PbSTD.StringToInt(JgID);
            if (jgid==1000) JgID= "public";
            String xqInnerPath = appContext.getFilesDir().getAbsolutePath()+"/pbres/native";
            File path = new File(xqInnerPath);
            File[] files = path.listFiles();
            if (path.exists()&& files != null &&files.length > 0) {
                confPath = "pbres/native";
            } else {
                confPath = "pbres/"+JgID+"/conf";
            }
            PbGlobalData.CONF_PATH = confPath;
        }
        if (!isBrowser) {
            // 模块初始化
            PbModuleController.getInstance().initialize(PbKitMainImpl.appContext, confPath);
            PbHQController.getInstance().startModule(90000, "");
            PbModuleController.getInstance().startModule(-1, null, null, "");

            PbGlobalData.getInstance().initServerCert();
        }
    }

    @Override
    public void registerStartup(PbStartupUIListener uiListener){
        // The controller is recreated here if unregisterStartup cleared it.
        if(startupController == null){
            startupController = new PbStartupControllerImpl();
        }
        startupController.init(uiListener, appContext);
    }

    @Override
    public void unregisterStartup() {
        startupController = null;
    }

    @Override
    public void destroy() {
        PbModuleController.getInstance().destroy();
    }

    @Override
    public String getModuleWorkPath() {
        return PbModuleController.getInstance().getModuleWorkPath();
    }

    @Override
    public int queryModule(String strAsk,int nodataType, Object notify){
        return PbModuleController.getInstance().queryModule(strAsk, nodataType, notify);
    }

    /**
     * 更新res文件夹
     * @param appver
     * @param oldver
     * @param fileName
     * @param clear
     * @return 版本是否更新
     */
    private boolean updateResources(String appver, String oldver, String fileName, boolean clear) {
        // Stays true unless unzipping reports no data.
        boolean isUpdate = true;
        File zip;
        try {
            // 当appver与oldver一致时，不更新
            if (oldver != null && !oldver.isEmpty() && appver != null && oldver.compareToIgnoreCase(appver) == 0)
                return false;

            // The asset archive is copied into the files directory, and the unzip below reads it
            // from there.
            PbFileService.copyAssetFileToFiles(appContext, fileName);

            String innerpath = appContext.getFilesDir().getAbsolutePath();
            zip = new File(innerpath + "/" + fileName);
            File dest = new File(innerpath);
            if (!dest.exists()) {
                dest.mkdirs();
            }

            //删除旧文件
            try {
                // When clearing, the folder named by the file name up to its first dot is deleted
                // before unzipping. For example, "pbres.zip" removes innerpath/pbres. A failure
                // here is only logged, and unzipping still proceeds.
                if (clear && fileName != null && !fileName.isEmpty()) {
                    int pos = fileName.indexOf(".");
                    if (pos >= 0 && pos < fileName.length()) {
                        String dir = fileName.substring(0, pos);
                        File del = new File(innerpath + "/" + dir);
                        deleteRecursively(del);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            long length = PbZipUtil.unzip(zip, dest);
            // A non-positive unzip result marks the update as not applied, but the archive copy is
            // still deleted below.
            if (length <= 0) {
                isUpdate = false;
            }
        } catch(Exception e){
            e.printStackTrace();
            // An exception while copying or unzipping returns false immediately and skips the
            // archive cleanup below.
            return false;
        }
        try {
            // The copied archive is removed once it has been extracted.
            deleteRecursively(zip);
        } catch(Exception e){
            e.printStackTrace();
        }
        return isUpdate;
    }

    /**
     * Deletes depth-first, children before the directory itself, because File.delete does not
     * remove a non-empty directory. A missing file is ignored.
     */
    private void deleteRecursively(File file) {
        if(!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            for (File f : files) {
                deleteRecursively(f);
            }
            file.delete();
        }
    }

}
