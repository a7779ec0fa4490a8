package com.galrero.pbmobile;

import android.content.Context;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQStartQueryManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the quote start-up data queries (base data, general data, contract files, holidays) once the
 * quote service is ready, and tells screens that need that data whether it is still on its way.
 */
public class PbStartupDataQuery {
    private static final String TAG = "PbStartupDataQuery";
    private static final long QUERY_TIMEOUT_MS = 15000;

    /**
     * Told when every required start-up query has returned.
     */
    public interface AllHQQueryReturnInterface {
        void onAllDataReturned();
    }

    private static PbStartupDataQuery instance;
    private Timer timeoutTimer;
    private boolean dataMissing;

    public static synchronized PbStartupDataQuery getInstance() {
        if (instance == null) {
            instance = new PbStartupDataQuery();
        }
        return instance;
    }

    /**
     * Sends the start-up queries; their replies go to the UI listener with the given id.
     * Returns false when a query could not be sent.
     */
    public boolean startDataQuery(int listenerId) {
        PbHQStartQueryManager.getInstance().setModule(PbGlobalData.getInstance().getContext(), listenerId);
        boolean sent = PbHQStartQueryManager.getInstance().startQuery();
        PbLog.d(TAG, "start data query, listener " + listenerId + " sent: " + sent);
        if (sent) {
            startTimeoutTimer();
        }
        return sent;
    }

    /**
     * Returns true while the start-up data is still being queried, after telling the user to wait.
     * Unless onlyCheck is set, queries that timed out are sent again.
     */
    public boolean checkHQQuerying(boolean onlyCheck) {
        PbHQStartQueryManager manager = PbHQStartQueryManager.getInstance();
        if (manager.isAllStartQueryReady()) {
            return false;
        }
        dataMissing = true;
        if (manager.isQuering()) {
            showWaitHint();
            return true;
        }
        if (!onlyCheck && manager.sendTimeoutQueries()) {
            startTimeoutTimer();
            showWaitHint();
            return true;
        }
        return false;
    }

    /**
     * Called when a quote reply has fully returned. While start-up data is missing, queries that
     * timed out are sent again; once it is all back the listener is told, once.
     */
    public void checkHQDataReturn(AllHQQueryReturnInterface listener) {
        PbHQStartQueryManager manager = PbHQStartQueryManager.getInstance();
        if (!manager.isAllStartQueryReady()) {
            dataMissing = true;
            if (!manager.isQuering() && manager.sendTimeoutQueries()) {
                startTimeoutTimer();
            }
            return;
        }
        cancelTimeoutTimer();
        if (!dataMissing) {
            return;
        }
        dataMissing = false;
        if (listener != null) {
            listener.onAllDataReturned();
        }
    }

    private void showWaitHint() {
        Context context = PbGlobalData.getInstance().getContext();
        if (context != null) {
            Toast.makeText(context, "基础数据查询中，请稍候", Toast.LENGTH_SHORT).show();
        }
    }

    private synchronized void startTimeoutTimer() {
        cancelTimeoutTimer();
        timeoutTimer = new Timer(true);
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                PbHQStartQueryManager.getInstance().setStatusWhenTimeout();
            }
        }, QUERY_TIMEOUT_MS);
    }

    private synchronized void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }
}
