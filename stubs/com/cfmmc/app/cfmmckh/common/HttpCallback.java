// Stand-in for the CFMMC account-opening SDK: the answer to ManagerUtil's address query (com.cfmmc.app.cfmmckh.common.HttpCallback).
package com.cfmmc.app.cfmmckh.common;

public interface HttpCallback {
    void success(Object info);

    void fail(Object message);
}
