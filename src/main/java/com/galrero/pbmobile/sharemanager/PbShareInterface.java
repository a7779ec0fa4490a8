package com.galrero.pbmobile.sharemanager;

/**
 * One share destination (WeChat, QQ, the system share sheet) with the data it shares.
 */
public interface PbShareInterface<T extends PbShareDataInterface> {
    void doShare();

    T getDataBean();

    /** told the outcome of doShare; destinations that report nothing ignore it */
    default void setCallBack(PbShareCallBackInterface callBack) {
    }
}
