/*
 * Shows a binding progress screen that closes itself when it is started or re-delivered with the
 * dismissProgress extra set to true, so other code can dismiss it by launching it again. While in
 * the foreground it registers as the top page under its page id and attaches its handler to that
 * page's UI listener. It detaches the handler on pause.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class PbCloudBindProgressActivity extends PbBaseActivity {
    protected int mPagerId;
    protected Handler mBaseHandler = null;
    private PbUIListener uiListener;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // A dismiss request on the first launch finishes the activity before the layout is set, so
        // no progress screen is built.
        boolean dismiss = getIntent().getBooleanExtra("dismissProgress", false);
        if (dismiss) {
            finish();
            return;
        }
        setContentView(R.layout.pb_cloud_trade_binding_progress);
        // 云绑定进度页的页面ID
        mPagerId = 802341;
        // onResume hands this handler to the page's UI listener.
        mBaseHandler = messageHandler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PbUIManager.getInstance().registerTop(mPagerId);
        uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uiListener != null) {
            uiListener.regHandler(mBaseHandler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is looked up again rather than taken from the field, so unregistering
        // follows whatever the manager returns for this page id at pause time.
        uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uiListener != null) {
            uiListener.unRegHandler();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the new extras; without it the
        // dismiss flag from the first launch would be read.
        setIntent(intent);
        boolean dismiss = getIntent().getBooleanExtra("dismissProgress", false);
        if (dismiss) {
            finish();
        }
    }


    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages without data are ignored, and messages that the base preHandleMessage
            // consumes stop here; no page-specific handling follows.
            if (msg.getData() == null) {
                return;
            }
            if (preHandleMessage(msg)) {
                return;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
