package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONObject;

/**
 * One module reply as PbUIManager carries it to a page: the fields of the module callback.
 * mType is the message kind (PbUIManager.MSG_*).
 */
public class PbDataCommand {

    public int mType;
    public int mModuleID;
    public int mReservid;
    public int mhOwner;
    public int mhRecv;
    public int mReqNo;
    public int mFunctionNo;
    public long mErrorcode;
    public int mIsLastPack;
    public int mStatus;
    public int mJsonDataSize;
    public JSONObject mJsonData;

    public PbDataCommand(int type) {
        mType = type;
    }
}
