package com.galrero.uimanager.data.ocrsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.galrero.uimanager.data.ocrsdk.priderex.Const;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

/**
 * An identity check started from an H5 page: the page's activity and handler, the check's steps
 * run off the main thread, and the result or error sent back to the page (function 103004).
 */
public abstract class BaseOCRManager {
    protected final Activity activity;
    protected final Handler handler;
    protected boolean isLiveTestRequested;

    protected BaseOCRManager(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public abstract void startAuthProcess();

    public abstract void startLiveTest();

    /**
     * Whether the check ends with a liveness test; the authentication runs only then.
     */
    public void setLiveTestRequested(boolean requested) {
        isLiveTestRequested = requested;
    }

    protected static void post(Runnable runnable) {
        PbPublicExecutorServices.getPubService().execute(runnable);
    }

    protected void sendErrorMsgToH5(Handler target) {
        sendErrorMsgToH5(target, "");
    }

    protected void sendErrorMsgToH5(Handler target, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.IDOCR_RESULT_H5_FUNCNO);
        bundle.putString("errorCode", "-100000");
        bundle.putString("errorMsg", message == null ? "" : message);
        Utils.sendMsg(target, 1000, bundle);
    }

    /**
     * The check's result as JSON text, with the card images when there are any.
     */
    protected void sendOcrDataToH5(Handler target, String data, String frontImage, String backImage) {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.IDOCR_RESULT_H5_FUNCNO);
        bundle.putString("errorCode", "0");
        bundle.putString("data", "___jsonObject:" + (data == null ? "{}" : data));
        if (frontImage != null) {
            bundle.putString(Const.ID_FRONT, frontImage);
        }
        if (backImage != null) {
            bundle.putString(Const.ID_BACK, backImage);
        }
        Utils.sendMsg(target, 1000, bundle);
    }
}
