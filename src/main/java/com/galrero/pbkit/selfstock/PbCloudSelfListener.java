package com.galrero.pbkit.selfstock;

/**
 * Results of the cloud watch-list calls of PbNewSelfDataManager.
 */
public interface PbCloudSelfListener {

    void onLastUploadTimeGet(String timeStr, String deviceName);

    void onSelfUploadSuccess();

    void onSelfUploadFail();

    void onSelfDownloadSuccess();

    void onSelfDownloadFail();

    void onSelfDownloadSuccessNoData();

    void onSelfAuthExpire();
}
