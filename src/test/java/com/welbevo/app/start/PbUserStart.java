package com.welbevo.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.welbevo.app.R;
import com.welbevo.app.activity.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/** What a user does before a job: starts the app, accepts the agreement and waits for the main screen. */
public final class PbUserStart {

    private PbUserStart() {
    }

    public static PbFirstMainActivity toMainScreen() throws InterruptedException {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (start.findViewById(R.id.rlayout_privacy).getVisibility() == View.VISIBLE) {
            ((NestedScrollView) start.findViewById(R.id.nsv_content)).fullScroll(View.FOCUS_DOWN);
            shadowOf(Looper.getMainLooper()).idle();
            start.findViewById(R.id.btn_agree).performClick();
        }
        long end = System.currentTimeMillis() + 30000;
        Intent main;
        while ((main = shadowOf(start).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        PbFirstMainActivity activity = Robolectric.buildActivity(PbFirstMainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
