package com.welbevo.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.startup.PbStartupUIController;
import com.welbevo.app.R;
import com.welbevo.app.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What a user does before a job: starts the app, accepts the agreement, keeps the installed version when an optional
 * upgrade is offered and waits for the main screen.
 */
public final class PbUserStart {

    private PbUserStart() {
    }

    public static PbFirstMainActivity toMainScreen() throws InterruptedException {
        MainActivity start = launchAndAgree();
        long end = System.currentTimeMillis() + 30000;
        Intent main;
        while ((main = shadowOf(start).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            declineUpgrade();
            Thread.sleep(20);
        }
        PbFirstMainActivity activity = Robolectric.buildActivity(PbFirstMainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Launches the start screen and accepts the agreement when it asks. */
    public static MainActivity launchAndAgree() {
        releaseEarlierStart();
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (start.findViewById(R.id.rlayout_privacy).getVisibility() == View.VISIBLE) {
            ((NestedScrollView) start.findViewById(R.id.nsv_content)).fullScroll(View.FOCUS_DOWN);
            shadowOf(Looper.getMainLooper()).idle();
            start.findViewById(R.id.btn_agree).performClick();
        }
        return start;
    }

    /**
     * Robolectric makes a new application for each test but static state lives on: the start screen of an earlier
     * test is let go as its onDestroy does, so the prompts of the next start are shown on that start's screen.
     */
    public static void releaseEarlierStart() {
        PbStartupUIController.getInstance().destroyContext();
    }

    /** Closes the optional upgrade prompt when it is up; returns the prompt that was closed, or null. */
    public static Dialog declineUpgrade() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View close = dialog.isShowing() && dialog.findViewById(R.id.tv_version) != null ? dialog.findViewById(R.id.iv_cancel) : null;
            if (close != null && close.getVisibility() == View.VISIBLE && close.hasOnClickListeners()) {
                close.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return dialog;
            }
        }
        return null;
    }
}
