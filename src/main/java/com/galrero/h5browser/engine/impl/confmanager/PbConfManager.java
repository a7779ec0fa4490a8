package com.galrero.h5browser.engine.impl.confmanager;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;

/**
 * Where the H5 pages of the program live: a page path such as "web1/modules/reg/index.html" is
 * served from the pbres folder the start-up unpacks into the app's files; full addresses pass.
 */
public class PbConfManager {
    private static volatile PbConfManager instance;

    public static PbConfManager getInstance() {
        if (instance == null) {
            synchronized (PbConfManager.class) {
                if (instance == null) {
                    instance = new PbConfManager();
                }
            }
        }
        return instance;
    }

    private PbConfManager() {
    }

    public String getJGID() {
        String jgid = PbGlobalData.getInstance().getJGID();
        return jgid == null ? "" : jgid;
    }

    public String getValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.contains("://") || url.startsWith("javascript:") || url.startsWith("about:")) {
            return url;
        }
        String path = url.startsWith("/") ? url.substring(1) : url;
        if (!path.startsWith("pbres/")) {
            path = "pbres/" + path;
        }
        Context context = PbGlobalData.getInstance().getContext();
        String root = context == null ? "" : context.getFilesDir().getAbsolutePath();
        return "file://" + root + File.separator + path;
    }
}
