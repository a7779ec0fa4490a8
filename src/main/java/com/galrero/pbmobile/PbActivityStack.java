/*
 * Keeps the app's open activities in a static stack of wrapper records, each pairing an activity
 * with a resumed flag, and offers lookups and finishing operations over that stack. Activities are
 * pushed by addActivity, marked by activityOnResume and dropped by removeActivity. currentActivity
 * relies on both steps, since it skips any entry not yet marked resumed. Exit goes through
 * AppExit, which either asks for confirmation in a dialog on the current activity or goes straight
 * to exitProcess. exitProcess runs the registered callback, shuts down the quote connection and
 * third-party services, finishes all activities and kills the process.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.sdk.PbOnAppExitCallback;
import com.galrero.pbmobile.utils.PbWeakArrayList;
import com.galrero.thirdsdkinterface.PbCloudroomManagerInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Stack;

public class PbActivityStack extends PbWeakArrayList<PbActivityStack.PbActivity> {
    private static final String TAG = "ActivityStack";
    /**
     * Created lazily by the first mutating method. While it is still null, the read-only queries
     * return null, zero or nothing. Entries are appended in addActivity call order, so the last
     * element is the most recently added activity.
     */
    private static Stack<PbActivity> stack;
    /**
     * Lazily created singleton, so every later getInstance call returns the same object.
     */
    private static PbActivityStack instance;
    /**
     * Optional hook that exitProcess runs first, before any connection is closed. Null means no
     * hook.
     */
    private PbOnAppExitCallback exitCallback;

    private PbActivityStack() {
    }

    public static PbActivityStack getInstance() {
        if (instance == null) {
            instance = new PbActivityStack();
        }
        return instance;
    }

    /**
     * The new wrapper starts with resumed false, so currentActivity ignores it until
     * activityOnResume marks it. Adding the same activity twice creates two entries.
     */
    public void addActivity(Activity activity) {
        if (stack == null) {
            stack = new Stack<>();
        }
        PbActivity pbActivity = new PbActivity();
        pbActivity.activity = activity;
        stack.add(pbActivity);
    }

    /**
     * Only the first (oldest) entry whose activity matches by identity is marked, and an activity
     * that was never added is silently ignored. Nothing in this class sets the flag back to false.
     */
    public void activityOnResume(Activity activity) {
        if (stack == null) {
            stack = new Stack<>();
        }
        for (int i = 0; i < stack.size(); i++) {
            PbActivity pbActivity = stack.get(i);
            if (pbActivity != null && pbActivity.activity == activity) {
                pbActivity.resumed = true;
                return;
            }
        }
    }

    /**
     * Removes only the first entry that matches by identity and then stops, so a duplicate left by
     * a repeated addActivity stays in the stack.
     */
    public void removeActivity(Activity activity) {
        if (stack == null) {
            stack = new Stack<>();
        }
        for (int i = 0; i < stack.size(); i++) {
            PbActivity pbActivity = stack.get(i);
            if (pbActivity != null && pbActivity.activity == activity) {
                stack.remove(pbActivity);
                return;
            }
        }
    }

    /**
     * Scans from the bottom of the stack, so the oldest PbBaseMainActivity is returned, cast to
     * PbBaseActivity.
     */
    public PbBaseActivity getMainActivity() {
        if (stack == null) {
            return null;
        }
        for (int i = 0; i < stack.size(); i++) {
            PbActivity pbActivity = stack.get(i);
            if (pbActivity != null && (pbActivity.activity instanceof PbBaseMainActivity)) {
                return (PbBaseActivity) pbActivity.activity;
            }
        }
        return null;
    }

    // Drops finishing activities from the top, then returns the topmost one that has been resumed.
    public Activity currentActivity() {
        if (stack == null || stack.size() == 0) {
            return null;
        }
        PbActivity lastElement = stack.lastElement();
        // An entry with a null activity stops the pruning. Example: with [A, B finishing, C
        // finishing], C is removed and then B, which leaves A on top.
        while (lastElement.activity != null && lastElement.activity.isFinishing()) {
            stack.remove(lastElement);
            if (stack.size() <= 0) {
                break;
            }
            lastElement = stack.lastElement();
        }
        int size = stack.size();
        if (size <= 0) {
            return null;
        }
        // Walks from the top down, so a newer entry that has not yet been resumed is skipped in
        // favour of an older resumed one. Returns null if no entry is resumed.
        for (int i = size - 1; i >= 0; i--) {
            PbActivity pbActivity = stack.get(i);
            if (pbActivity != null && pbActivity.resumed) {
                return pbActivity.activity;
            }
        }
        return null;
    }

    public void finishActivity() {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // Targets the newest entry whatever its resumed flag is. If that entry's activity is null,
        // removeAndFinish does nothing and the entry stays.
        removeAndFinish(stack.lastElement().activity);
    }

    private void removeAndFinish(Activity activity) {
        if (activity != null) {
            removeActivity(activity);
            // The entry leaves the stack first, and finish is skipped for an activity that is
            // already finishing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishActivity(Class<?> cls) {
        if (stack == null) {
            return;
        }
        for (int i = 0; i < stack.size(); i++) {
            PbActivity pbActivity = stack.get(i);
            if (pbActivity != null && pbActivity.activity != null && pbActivity.activity.getClass().equals(cls)) {
                removeAndFinish(pbActivity.activity);
                // removeAndFinish shrinks the stack and shifts later entries down one slot, so the
                // index steps back to re-check that slot. Example: with [A, X1, X2] and cls X,
                // removing X1 at i=1 leaves [A, X2], i goes back to 0, and the next pass at i=1
                // finds X2.
                i--;
            }
        }
    }

    public void finishAllActivity() {
        if (stack == null) {
            return;
        }
        for (int i = 0; i < stack.size(); i++) {
            PbActivity pbActivity = stack.get(i);
            if (pbActivity != null && pbActivity.activity != null) {
                // finish is called on every non-null activity, including ones already finishing.
                // The stack is cleared only after the loop, so indices stay fixed while it runs.
                pbActivity.activity.finish();
            }
        }
        stack.clear();
    }

    public int getActivityCount() {
        if (stack == null) {
            return 0;
        }
        // Counts every entry, including duplicates and finishing activities that currentActivity
        // has not pruned yet.
        return stack.size();
    }

    public void AppExit(boolean confirm) {
        if (confirm) {
            showExitDialog();
        } else {
            exitProcess();
        }
    }

    private void showExitDialog() {
        Activity currentActivity = currentActivity();
        // When no resumed activity is available to host the dialog, the app exits without asking.
        if (currentActivity == null) {
            exitProcess();
        } else {
            // Back-press and outside-touch cancelling are disabled, so the user has to choose one
            // of the two buttons.
            new PbAlertDialog(currentActivity).builder().setTitle(currentActivity.getResources().getString(R.string.IDS_TuiChuChengXu)).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(currentActivity.getResources().getString(R.string.IDS_QueDing), view -> {
                onExitConfirmed(view);
            }).setNegativeButton(currentActivity.getResources().getString(R.string.IDS_QuXiao), view -> {
                onExitCancelled(view);
            }).show();
        }
    }

    private void onExitConfirmed(View view) {
        exitProcess();
    }

    /**
     * Does nothing, so choosing cancel leaves the app running.
     */
    private static void onExitCancelled(View view) {
    }

    public void setOnAppExitCallback(PbOnAppExitCallback pbOnAppExitCallback) {
        this.exitCallback = pbOnAppExitCallback;
    }

    /**
     * All steps share one try block, so an exception in any step skips every later one, including
     * finishing activities and killing the process, and only prints the stack trace.
     */
    private void exitProcess() {
        try {
            try {
                if (this.exitCallback != null) {
                    this.exitCallback.onAppExit();
                }
                closeHQConnection();
                PbCloudroomManagerInterface pbCloudroomManagerInterface = new PbThirdSDKProxyFactory().getProxyInstance(PbCloudroomManagerInterface.class);
                if (pbCloudroomManagerInterface != null) {
                    pbCloudroomManagerInterface.unInitCloudRoom();
                }
                cancelNotifications();
                PbLog.d("ActivityStack", "killProcess is calling");
                PbUIManager.getInstance().stopLoop();
                // Activities are finished after the UI loop is stopped and just before the process
                // is killed.
                finishAllActivity();
                ActivityManager activityManager = (ActivityManager) PbMobileApplication.getInstance().getApplicationContext().getSystemService("activity");
                PbLog.d("ActivityStack", "killing bg process");
                PbLog.d("ActivityStack", "os killing process");
                // Kills the current process, so the log line after this call is not normally
                // reached.
                android.os.Process.killProcess(android.os.Process.myPid());
                PbLog.d("ActivityStack", "exit(0)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable th) {
            throw th;
        }
    }

    public void closeHQConnection() {
        // Also called from exitProcess right after the exit callback. It is public, so callers can
        // drop the quote connection without exiting.
        PbHQController.getInstance().HQDisconnect(-1);
        PbLog.d("killProcess", " disconnect all connection");
    }

    /**
     * cancelAll removes every notification this app has posted.
     */
    private void cancelNotifications() {
        ((NotificationManager) PbMobileApplication.getInstance().getApplicationContext().getSystemService("notification")).cancelAll();
    }

    /**
     * Created only inside this class, as addActivity does. resumed starts false and is set only by
     * activityOnResume.
     */
    class PbActivity {
        public Activity activity;
        public boolean resumed = false;

        private PbActivity() {
        }
    }
}
