/*
 * Runs the kit's start-up end to end under Robolectric. It launches the kit, captures the startup
 * controller through a startup UI listener, starts the configured tasks and pumps the main looper
 * until onStartupFinish. It then logs the quote module in and queries one contract, matching the
 * reply to the request number through a quote listener. A second test races a thread that keeps
 * registering start-up query request codes against repeated processing of a start-up reply, and
 * fails if any throwable escapes. The quote controller and query manager are shared instances, so
 * the listener is removed and the query status reset in finally blocks.
 */
package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbkit.startup.PbStartupController;
import com.galrero.pbkit.startup.PbStartupUIListener;
import com.galrero.pbkit.upgrade.PbUpgradeManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.uicontroll.PbDataCommand;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbKitStartupTest {

    /**
     * Pumps the main looper until the condition holds or 30 seconds pass. It does not fail on
     * timeout; the caller's following assertion reports it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper only run when it is idled, so the loop
            // alternates idling with short sleeps to let background threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchRunsStartupTasksThenQuoteModuleConnectsAndAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The common launch must come before registerStartup, which hands out the controller that
        // is driven below.
        PbKitMain.getInstance().launchAppCommon(app, false, false);

        final AtomicReference<PbStartupController> controller = new AtomicReference<>();
        final List<String> finishedTasks = new ArrayList<>();
        final AtomicBoolean startupFinished = new AtomicBoolean();
        // Only init, onStartupFinish and onTaskFinish record anything; the other callbacks are
        // left empty because the test checks only completion and task names.
        PbKitMain.getInstance().registerStartup(new PbStartupUIListener() {
            @Override
            public void init(PbStartupController c) {
                controller.set(c);
            }

            @Override
            public void showDialog(PbStartupController.Dialog type, String msg, PbUpgradeManager.PbUpdateInfo info, boolean isDefaultTask, int taskId) {
            }

            @Override
            public void dismissDialog(PbStartupController.Dialog type) {
            }

            @Override
            public void showMainScreen() {
            }

            @Override
            public void onStartupProcess(PbStartupController.STARTUP_ACTION type, PbStartupController.STARTUP_STATE state, int progress) {
            }

            @Override
            public void onStartupFinish() {
                startupFinished.set(true);
            }

            @Override
            public void onTaskFinish(String taskName) {
                // Synchronized on the list itself, matching the block that reads it after the
                // wait, so additions and the contains checks never overlap.
                synchronized (finishedTasks) {
                    finishedTasks.add(taskName);
                }
            }

            @Override
            public void onFailure(PbStartupController.STARTUP_ACTION type, int code, String msg) {
            }
        });
        // Uses the controller passed to init; if init has not run by this point, controller.get()
        // is null and the test fails here.
        controller.get().configStartupTaskAndStart(true);
        waitFor(startupFinished::get);

        // The message lists the tasks that did finish, to show which one stalled.
        assertTrue("startup tasks did not finish: " + finishedTasks, startupFinished.get());
        synchronized (finishedTasks) {
            // Both named tasks must have reported through onTaskFinish, not just the overall
            // finish.
            assertTrue(finishedTasks.contains(PbStartupController.PB_TASK_UPGRADE));
            assertTrue(finishedTasks.contains(PbStartupController.PB_TASK_BATCH_DOWNLOAD));
        }

        // The shipped configuration names the futures markets the quote login asks for.
        PbGlobalData.getInstance().setAppComm();
        // The quote login below depends on this market being supported once setAppComm has read
        // the configuration.
        assertTrue(PbGlobalData.getInstance().isHQSupport("8"));

        final AtomicReference<JSONObject> quote = new AtomicReference<>();
        // Starts at Integer.MIN_VALUE so that no reply can match until the real request number is
        // stored; the listener also receives replies to other requests, such as those from the
        // login.
        final AtomicInteger quoteReqNo = new AtomicInteger(Integer.MIN_VALUE);
        PbHQListener listener = new PbHQListener() {
            @Override
            public void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject data) {
                // Keeps only the reply whose function number is 10 and whose request number is
                // that of the query below.
                if (functionNo == 10 && reqNo == quoteReqNo.get()) {
                    quote.set(data);
                }
            }

            @Override
            public void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data) {
            }

            @Override
            public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codes, int reservId, int topic, int submode, JSONObject data) {
            }

            @Override
            public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codes, int reqNo) {
            }

            @Override
            public void onHQTrendDataResult(ArrayList<PbCodeInfo> codes, int reservId) {
            }

            @Override
            public void onHQKLineDataResult(ArrayList<PbCodeInfo> codes, int reservId) {
            }

            @Override
            public void onHQDetailDataResult(ArrayList<PbCodeInfo> codes, int reservId) {
            }
        };
        PbHQController.getInstance().addHQListener(listener);
        try {
            // hqLogin returns a negative value on failure; HQCheckActive(0) must then report 0 for
            // the module to count as connected.
            assertTrue(PbHQConnectManager.getInstance().hqLogin(false) >= 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, PbHQController.getInstance().HQCheckActive(0));

            // The request names contract rb2510 under market 2000, the same pair the module test
            // builds as a PbCodeInfo.
            quoteReqNo.set(PbHQController.getInstance().HQQueryQuotation(0, 0, "{\"1\":[{\"2\":\"2000\",\"3\":\"rb2510\"}]}"));
            assertTrue(quoteReqNo.get() >= 0);
            // The reply is awaited by polling the main looper, because the listener stores it only
            // when its callback runs.
            waitFor(() -> quote.get() != null);

            // The reply's "Data" array must hold exactly one row, and that row must mention the
            // requested contract.
            JSONArray rows = (JSONArray) quote.get().get("Data");
            assertEquals(1, rows.size());
            assertTrue(rows.get(0).toString().contains("rb2510"));
        } finally {
            // Removed in finally so that the shared controller keeps no listener from this test,
            // even after a failed assertion.
            PbHQController.getInstance().removeHQListener(listener);
        }
    }

    @Test
    public void startupRepliesReadWhileRetriesRegisterQueries() throws Exception {
        final PbHQStartQueryManager manager = PbHQStartQueryManager.getInstance();
        // Reset first so that earlier tests leave no registered queries, and reset again in
        // finally for the tests that follow.
        manager.resetQueryStatus();
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        final AtomicBoolean running = new AtomicBoolean(true);
        Thread retries = new Thread(() -> {
            // Each pass registers a new request code, counting up from 1000, until the flag is
            // cleared, so the manager's records change while replies are being processed.
            for (int code = 1000; running.get(); code++) {
                manager.setDataQueryRequestCode(PbHQStartQueryManager.HQ_QUERY_FUNCTION_NO.CONFIGFILE, code, false, "zlhy");
            }
        });
        retries.start();
        PbDataCommand reply = new PbDataCommand(0);
        // The reply carries a different function number from the one being registered, so reading
        // and registering go on side by side.
        reply.mFunctionNo = PbHQStartQueryManager.HQ_QUERY_FUNCTION_NO.GENERALDATA;
        try {
            // Runs up to 300 replies and stops early at the first throwable, which is kept for the
            // final assertion instead of ending the loop with an exception.
            for (int i = 0; i < 300 && failure.get() == null; i++) {
                try {
                    manager.processHQStartupQuery(reply);
                } catch (Throwable t) {
                    failure.set(t);
                }
            }
        } finally {
            running.set(false);
            // The writer thread is stopped and joined before the reset, so the reset cannot race
            // with it.
            retries.join();
            manager.resetQueryStatus();
        }
        // Passes only if no reply processing threw while the other thread was registering.
        assertEquals(null, failure.get());
    }
}
