package com.galrero.pbkit.dataloop;

import android.content.Context;

import com.galrero.pbkit.module.PbModuleController;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;

/**
 * What a module may ask of the app when it starts: the app context, its work folder and where the
 * unpacked configuration (server lists and the like) lives.
 */
public class PbAPIManagerImpl {

    private static PbAPIManagerImpl instance;

    public static synchronized PbAPIManagerImpl getInstance() {
        if (instance == null) {
            instance = new PbAPIManagerImpl();
        }
        return instance;
    }

    public Context getContext() {
        return PbGlobalData.getInstance().getContext();
    }

    public String getModuleWorkPath() {
        return PbModuleController.getInstance().getModuleWorkPath();
    }

    /**
     * The full path of a file of the unpacked configuration.
     */
    public String getConfFilePath(String fileName) {
        Context context = getContext();
        if (context == null) {
            return fileName;
        }
        return new File(context.getFilesDir(), PbGlobalData.getInstance().getPbresConfPathWithFileName(fileName)).getAbsolutePath();
    }
}
