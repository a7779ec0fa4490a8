package com.galrero.h5browser.engine.impl;

import android.app.Activity;
import android.os.Handler;

/**
 * Base of the JS bridge modules: holds the engine they serve and answers whether a call may go on.
 *
 * @param <T> the platform service the module drives, if any
 */
public abstract class PbBaseModule<T> {
    protected final PbEngine engine;

    protected PbBaseModule(PbEngine engine) {
        this.engine = engine;
    }

    protected abstract PbMODULE_NAME getCurrentModuleEnum();

    /**
     * A module answers only while it is bound to an engine whose page is open.
     */
    protected boolean hasModuleAccess() {
        return engine != null && engine.activity != null && !engine.activity.isFinishing();
    }

    /**
     * Access, plus the platform module behind it when the bridge needs one.
     */
    protected boolean isModuleAvailable() {
        if (!hasModuleAccess()) {
            return false;
        }
        String moduleName = getCurrentModuleEnum().moduleName;
        return moduleName == null || PbH5Utils.queryModule(moduleName) != null;
    }

    protected Handler getHandler() {
        return engine == null ? null : engine.mHandler;
    }

    protected Activity getActivity() {
        return engine == null ? null : engine.activity;
    }
}
