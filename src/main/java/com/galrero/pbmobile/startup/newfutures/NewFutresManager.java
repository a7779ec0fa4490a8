/*
 * Shows a full-screen feature intro over the given container when the app info lists asset image
 * names, and does nothing otherwise. Construction inflates the intro layout at once, wires the
 * skip control and creates a handler bound to the pager, then hands image decoding to a shared
 * background executor. The worker decodes each named asset into an array and posts it in one
 * message. The handler, running on the thread that constructed the manager (which must have a
 * Looper), builds the pager adapter from that array and passes the enter listener to the last
 * page's button. The page-change callbacks are registered but do nothing.
 */
package com.galrero.pbmobile.startup.newfutures;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import java.io.BufferedInputStream;

public class NewFutresManager implements ViewPager.OnPageChangeListener {
    /**
     * Message code used only to route the decoded drawables to FeaturesHandler.
     */
    private static final int MSG_DRAWABLES_READY = -9999;

    private String[] assetNames;
    private Drawable[] drawables;
    private Handler handler;
    private Activity activity;
    private ViewGroup container;
    private View.OnClickListener skipListener;
    private View.OnClickListener enterListener;

    public NewFutresManager(Activity activity,
                            ViewGroup parent,
                            View.OnClickListener enterListener,
                            View.OnClickListener skipListener) {
        this.activity = activity;
        this.container = parent;
        this.skipListener = skipListener;
        this.enterListener = enterListener;

        loadFeatureImages();
    }

    private void loadFeatureImages() {
        assetNames =
        PbGlobalData.getInstance().getPbAppInfo().getAppLoadArr();
        // With a null or empty list no intro view is added, no decode runs and the handler stays
        // null.
        if (assetNames == null || assetNames.length < 1) {
            return;
        }

        // The view (and its handler) must exist before the background decode posts its result
        showFeaturesView();
        // Asset reads run off the calling thread; the result comes back only through the handler.
        PbPublicExecutorServices.getPubService().execute(this::decodeImagesAndNotify);
    }

    private void decodeImagesAndNotify() {
        decodeDrawables();
        // obtainMessage ties the message to this handler, so sendToTarget runs handleMessage on
        // the handler's thread, not on the worker.
        Message msg = handler.obtainMessage();
        msg.what = MSG_DRAWABLES_READY;
        // The array travels in the message because the static handler holds no reference to this
        // manager.
        msg.obj = drawables;
        msg.sendToTarget();
    }

    private void showFeaturesView() {
        View root = activity.getLayoutInflater().inflate(R.layout.pb_new_features, null, false);
        View skip = root.findViewById(R.id.iv_skip_features);
        skip.setOnClickListener(skipListener);

        final ViewPager pager = root.findViewById(R.id.new_features_container);
        // Created here on the constructing thread, before the executor task is started, so the
        // worker always finds it set.
        handler = new FeaturesHandler(activity, pager, enterListener);
        container.addView(root);
        pager.addOnPageChangeListener(this);
    }

    private void decodeDrawables() {
        // Sized to the name list; a slot stays null for any asset that fails to open or decode.
        drawables = new Drawable[assetNames.length];
        for (int i = 0; i < assetNames.length; i++) {
            String imgName = assetNames[i];
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(activity.getAssets().open(imgName));
                drawables[i] = Drawable.createFromStream(in, imgName);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                PbHttpUtils.closeStream(in);
            }
        }
    }

    /**
     * Static, so it keeps no implicit reference to the manager; the activity serves as the context
     * for inflating pages.
     */
    private static class FeaturesHandler extends Handler {
        private final Context context;
        private final View.OnClickListener listener;
        private ViewPager pager;
        private FeaturesHandler(Context context, ViewPager pager, View.OnClickListener clickListener) {
            this.context = context;
            this.pager = pager;
            this.listener = clickListener;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_DRAWABLES_READY :
                    final Drawable[] drawables = (Drawable[]) msg.obj;
                    // The enter listener becomes the click listener of the last page's button.
                    NewFeaturePagerAdapter pagerAdapter = new NewFeaturePagerAdapter(context, drawables, listener);
                    pager.setAdapter(pagerAdapter);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
