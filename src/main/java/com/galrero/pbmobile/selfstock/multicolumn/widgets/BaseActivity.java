package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.PbThemeBaseActivity;
import com.galrero.pbmobile.customui.PbHandler;

import net.minidev.json.JSONObject;

/**
 * Base of the multi-column screen: registers the page (803003) with the UI manager and hands the
 * data pushes its handler receives to onDataPush.
 */
public class BaseActivity extends PbThemeBaseActivity {

    @Override
    public void onCreate(Bundle bundle) {
        mPagerId = 803003;
        mOwner = mPagerId;
        mReceiver = mPagerId;
        mBaseHandler = new PbHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (!preHandleMessage(msg)) {
                    return;
                }
                Bundle data = msg.getData();
                if (msg.what == 1002 && data != null) {
                    Object jData = data.getSerializable("jData");
                    onDataPush(jData instanceof JSONObject ? (JSONObject) jData : null, (int) data.getLong("errorCode"),
                            data.getInt("reservId"), data.getInt("functionNO"), data.getInt("requestNO"),
                            data.getInt("moduleId"), data.getInt("status"));
                }
            }
        };
        super.onCreate(bundle);
    }

    /**
     * A push of module bHQ: function funcNo with its data obj.
     */
    public void onDataPush(JSONObject obj, int error, int userId, int funcNo, int count, int bHQ, int flag) {
    }
}
