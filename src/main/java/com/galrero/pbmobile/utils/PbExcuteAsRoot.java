/*
 * Reports whether the device looks rooted. It first searches five fixed system directories for an
 * executable su, then every directory on PATH. Only when both searches find nothing, and the
 * qingchangLicense string is non-empty, does it ask the third-party root check obtained from
 * PbThirdSDKProxyFactory. Any exception in the overall check gives false.
 */
package com.galrero.pbmobile.utils;

import android.text.TextUtils;

import com.galrero.pbmobile.R;
import com.galrero.thirdsdkinterface.PbQingChangInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PbExcuteAsRoot {

    public static boolean isRootSystem()
    {
        try
        {
            // A missing license string or a null proxy falls through to false.
            if (checkSuBinaryInStandardPaths() || checkSuBinaryInPathEnv())
            {
                return true;
            }
            String licenseString = PbGlobalData.getInstance().getContext().getString(R.string.qingchangLicense);
            if (!TextUtils.isEmpty(licenseString)) {
                PbQingChangInterface qingChangInterface = new PbThirdSDKProxyFactory().getProxyInstance(PbQingChangInterface.class);
                if (qingChangInterface != null) {
                    return qingChangInterface.checkRootStatus();
                }
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 使用standard paths检验有没有su存在
     * @return 是否存在su
     */
    private static boolean checkSuBinaryInStandardPaths() {
        // Each path ends in a slash, so appending "su" gives, for example, "/system/xbin/su".
        String[] standardPaths =
                {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};

        try {
            for (String standardPath : standardPaths) {
                File file = new File(standardPath + "su");
                if (file.exists() && file.canExecute()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * 使用$PATH 检验有没有su存在
     * @return 是否存在su
     */
    private static boolean checkSuBinaryInPathEnv() {
        List<String> pathDirs = getPathDirs();
        try {
            for (String pathDir : pathDirs) {
                // File(dir, "su") joins with a separator, so PATH entries need no trailing slash.
                File file = new File(pathDir, "su");
                if (file.exists() && file.canExecute()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * 获取path目录
     * @return path目录列表
     */
    private static List<String> getPathDirs() {
        // If PATH is unset, split throws NullPointerException outside the inner try. isRootSystem
        // catches it and returns false, which also skips the SDK check.
        String pathEnvVal = System.getenv("PATH");
        return Arrays.asList(pathEnvVal.split(":"));
    }
}
