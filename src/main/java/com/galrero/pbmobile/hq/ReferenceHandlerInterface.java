package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;

import net.minidev.json.JSONObject;

/**
 * Page side of ReferencePbHandler. Messages 1000, 1002 and 1004 arrive split into module id,
 * request number, function number, error code, account id (status for 1004) and data; any other
 * message comes as its what and bundle. onOriginalMsg sees every message first.
 */
public interface ReferenceHandlerInterface {

    default void onDataAllReturn(int moduleId, int reqNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
    }

    default void onDataPush(int moduleId, int reqNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
    }

    default void onDataCurStatus(int moduleId, int reqNo, int functionNo, long errorCode, int status, JSONObject jData) {
    }

    default void onOtherMessage(int what, Bundle bundle) {
    }

    default void onOriginalMsg(Message msg) {
    }
}
