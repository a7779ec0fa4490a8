/*
 * Drives the app under Robolectric as a scripted first run: the test launches the launcher
 * activity, then loops. Each pass advances the main looper by 200 ms and then calls
 * openStartedActivities, showScreen and actAsFirstTimeUser, in that order. The controllers list is
 * the shared state: launch appends to it, openStartedActivities turns pending start intents into
 * new controllers and tears down finishing ones, and top() takes the last live entry as the screen
 * in front. The printed set records screens already seen, and a pass counts as progress when it
 * opened, printed or tapped something. The loop ends at the overall time limit or after a stretch
 * with no progress.
 */
package com.welbevo.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The start, with Robolectric as the device: starts the stand-in servers, lets Robolectric create the
 * manifest's application, launches the manifest's launcher activity and then does only what a device
 * and a first-time user do: runs the main looper, opens the activities the program starts, scrolls
 * the agreement to its end and taps its agree button, and closes an optional upgrade prompt. Each screen
 * reached is printed (its visible texts) and saved as target/start-NN-Screen.png.
 * <p>
 * The application is the manifest's, named for this package in robolectric.properties beside it.
 * Run: mvn -B test -Dtest=PbStartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PbStartRunner {
    /** Class of the HTTP stand-in (in stubs/), started with its static start() when present. */
    private static final String HTTP_STAND_IN = System.getProperty("pb.stub.http", "com.galrero.stubserver.PbHttpServer");
    /**
     * Hard limit for the whole loop, in milliseconds, read from the system property pb.start.ms;
     * the loop ends here even while screens keep changing.
     */
    private static final long RUN_MS = Long.getLong("pb.start.ms", 90000);
    /**
     * The loop also ends after 15 seconds with no new activity, new screen or user action, so a
     * run that settles stops early.
     */
    private static final long QUIET_MS = 15000;

    /**
     * Controllers in launch order; top() searches them from the end, so the newest live one counts
     * as the front screen.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Keys of screens already printed; add returning false marks a repeat, and size gives the
     * count of distinct screens.
     */
    private final Set<String> printed = new LinkedHashSet<>();
    /**
     * Counts saved screens from 1 upward; with %02d the seventh becomes start-07.
     */
    private int screenNo = 0;

    @Test
    public void start() throws Exception {
        // Runs before any activity is created, so whatever the named class starts is up before the
        // launcher activity's setup.
        startHttpStandIn();
        Context context = RuntimeEnvironment.getApplication();
        launch(launcherIntent(context));

        long end = System.currentTimeMillis() + RUN_MS;
        long lastChange = System.currentTimeMillis();
        // Example with the defaults: if the last change was at 20 s, the loop leaves at about 35
        // s; if changes keep coming, it leaves at 90 s.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastChange < QUIET_MS) {
            // Moves the paused main looper's clock 200 ms ahead, running posted and delayed tasks
            // that come due; the real sleep gives background threads time to post results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
            // New activities are opened first so that the screen print and the user's action in
            // this pass see the newest front screen.
            boolean changed = openStartedActivities();
            // The non-short-circuit |= makes all three steps run on every pass, whatever the
            // earlier ones returned.
            changed |= showScreen();
            changed |= actAsFirstTimeUser();
            if (changed) {
                lastChange = System.currentTimeMillis();
            }
        }
        System.out.println("[start] screens reached: " + printed.size());
    }

    private static void startHttpStandIn() {
        try {
            // The class is looked up by name so the run goes on when it is absent; start must be a
            // public static method with no parameters, invoked with a null target.
            Class.forName(HTTP_STAND_IN).getMethod("start").invoke(null);
            System.out.println("[start] HTTP stand-in started: " + HTTP_STAND_IN);
        } catch (ClassNotFoundException e) {
            System.out.println("[start] no HTTP stand-in class " + HTTP_STAND_IN);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("HTTP stand-in did not start", e);
        }
    }

    private static Intent launcherIntent(Context context) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Only activities of this package handling MAIN with the LAUNCHER category are asked for;
        // when several match, the first one is used.
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            return launch;
        }
        // setClassName pins the intent to the activity found, so launch can read its class name
        // from the component.
        return main.setClassName(context, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; openStartedActivities checks that before calling here,
        // and the launcher intent always has one.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[start] launch " + type.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // Added before setup, so the controller is already in the list if setup itself starts
        // further activities.
        controllers.add(controller);
        controller.setup();
    }

    /** Starts what the program asked to start, as the device's activity manager would. */
    private boolean openStartedActivities() throws ClassNotFoundException {
        boolean opened = false;
        // Iterates a copy because launch adds to controllers; activities opened in this pass have
        // their own start requests drained on the next pass.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            Intent next;
            // Each pending start request is taken off the activity's queue; intents with no
            // component are dropped, not launched.
            while ((next = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    launch(next);
                    opened = true;
                }
            }
        }
        Intent next;
        // Activities started from the application context are queued on the application's shadow,
        // not on any activity's.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                launch(next);
                opened = true;
            }
        }
        // Finishing activities are taken through pause, stop and destroy and removed, so top() no
        // longer returns them; this does not count as a change.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                controllers.remove(controller);
            }
        }
        return opened;
    }

    /**
     * A first-time user reads the agreement to its end and taps the button that accepts it, and keeps the installed
     * version when an optional upgrade is offered.
     */
    private boolean actAsFirstTimeUser() {
        // With no live activity the user does nothing this pass.
        Activity top = top();
        if (top == null) {
            return false;
        }
        // The upgrade prompt is handled first; closing it counts as a change and ends the pass, so
        // the agreement is looked for on the next one.
        if (PbUserStart.declineUpgrade() != null) {
            System.out.println("[start] user closes the upgrade prompt");
            return true;
        }
        View root = top.getWindow().getDecorView();
        for (TextView view : visibleTexts(root)) {
            String text = String.valueOf(view.getText()).trim();
            // Picks short clickable labels containing 同意 but neither 不同意 nor 拒绝; the cap of 8
            // characters keeps out longer texts that mention agreeing, so "同意并继续" (5 characters)
            // passes.
            if (text.length() <= 8 && text.contains("同意") && !text.contains("不同意") && !text.contains("拒绝")
                    && view.hasOnClickListeners()) {
                // Every scroll view in the window is scrolled to the bottom and the looper idled
                // before the check, so a button enabled only after reading to the end can be
                // tapped; one still disabled or hidden is skipped and the next candidate is tried.
                scrollAllToEnd(root);
                shadowOf(Looper.getMainLooper()).idle();
                if (view.isEnabled() && view.isShown()) {
                    System.out.println("[start] user taps \"" + text + "\"");
                    // Only the first matching button is tapped per pass.
                    view.performClick();
                    return true;
                }
            }
        }
        return false;
    }

    private static void scrollAllToEnd(View view) {
        // Scrolls this view if it scrolls, then recurses into children, so nested scroll views are
        // reached too.
        if (view instanceof NestedScrollView) {
            ((NestedScrollView) view).fullScroll(View.FOCUS_DOWN);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fullScroll(View.FOCUS_DOWN);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrollAllToEnd(group.getChildAt(i));
            }
        }
    }

    /** Prints and saves the screen in front when it shows something not shown before. */
    private boolean showScreen() throws Exception {
        Activity top = top();
        if (top == null) {
            return false;
        }
        View root = top.getWindow().getDecorView();
        // Only the most recently created dialog is considered, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        StringBuilder texts = new StringBuilder();
        for (TextView view : visibleTexts(root)) {
            texts.append(" | ").append(view.getText());
        }
        if (dialogRoot != null) {
            texts.append(" || dialog:");
            for (TextView view : visibleTexts(dialogRoot)) {
                texts.append(" | ").append(view.getText());
            }
        }
        // Class name plus visible texts, so the same activity with changed texts counts as a new
        // screen, while returning to an identical screen prints nothing.
        String key = top.getClass().getName() + texts;
        if (!printed.add(key)) {
            return false;
        }
        screenNo++;
        // Example: the third new screen, shown by MainActivity, is saved as
        // start-03-MainActivity.png.
        String name = String.format("start-%02d-%s", screenNo, top.getClass().getSimpleName());
        System.out.println("[start] screen " + name + ":" + texts);
        save(root, new File("target", name + ".png"));
        if (dialogRoot != null) {
            // A dialog draws in its own window, not in the activity's decor view, so it is saved
            // to a separate file.
            save(dialogRoot, new File("target", name + "-dialog.png"));
        }
        return true;
    }

    private Activity top() {
        // Walks from the newest controller back, skipping finishing or destroyed activities; null
        // once none is live.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    private static List<TextView> visibleTexts(View view) {
        List<TextView> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<TextView> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as a button, is collected when its text is non-empty; a
        // parent's text comes before its children's.
        if (view instanceof TextView && ((TextView) view).getText() != null && ((TextView) view).getText().length() > 0) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        // Falls back to 480x800 when the view has not been laid out and reports size 0, so the
        // bitmap always has a non-zero size.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when absent; the result of mkdirs is not checked, so a failure surfaces
        // when the stream is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
