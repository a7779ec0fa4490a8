/*
 * Builds and drives one tile of the all-in-one panel: createView inflates the layout, fills title,
 * description, size and install mask from AioItemData, and wires the click handling. While
 * attached, the object registers itself with PackageUtil and AllInOneSdk, so install and removal
 * events toggle the mask, mode changes swap the placeholder background, and onShow from another
 * tile closes this tile's download panel. On each attach with no task pending, an AsyncTask waits
 * for a laid-out width, then loads the channel picture from a one-day file cache or the network
 * and sets it as the background. Detach unregisters the listeners, cancels the task and recycles
 * the bitmap.
 */
package com.peltaren.lib.allinone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltaren.lib.allinone.AllInOneSdk;
import com.peltaren.lib.allinone.IAioGlobalListener;
import com.peltaren.lib.allinone.R;
import com.peltaren.lib.allinone.model.AioItemData;
import com.peltaren.lib.allinone.model.AioItemType;
import com.peltaren.lib.allinone.pkg.IPkgChangeListener;
import com.peltaren.lib.allinone.pkg.PackageUtil;
import com.peltaren.lib.allinone.util.AppUtil;
import com.peltaren.lib.allinone.util.BitmapUtil;
import com.peltaren.lib.allinone.util.FileCacheUtil;
import com.peltaren.lib.allinone.util.FileDownload;
import com.peltaren.lib.allinone.util.LogUtil;
import com.peltaren.lib.allinone.util.MD5Util;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * All in one 的子View
 */
public class AioItemView implements IAioItemViewListener, IAioGlobalListener, IPkgChangeListener {

    /**
     * Length in ms of both the in and out animations of the download panel. It is also the
     * threshold the SDK's auto-dismiss delay must exceed before a delayed dismiss is scheduled.
     */
    private static final long ANIMATION_DURATION_FOR_APP_DOWNLOAD_ICON_INOUT = 500;
    /**
     * The only message `what` WeakHandler handles. It is removed before each new schedule, so at
     * most one delayed dismiss is pending.
     */
    private static final int MSG_DISMISS_IV_APP_DOWNLOAD_ICON = 1;

    private AioItemData mAioItemData; // 子View的数据
    private Context mContext;

    private RelativeLayout mRlApp;
    private TextView mTvAppTitle;
    private TextView mTvAppDesc;
    private View mMask;
    private LinearLayout mLlAppDownload;
    private ImageView mIvAppDownloadIcon; // 云图标
    private TextView mTvAppDownloadSize; // 应用大小

    /**
     * Set by onPostExecute when a picture decodes, and recycled on detach.
     */
    private Bitmap mItemBitmap;
    /**
     * Non-null from the start of a load until detach. It stops a second load within one attach,
     * and clearing it on detach lets the next attach load again.
     */
    private AsyncTask<String, Void, Bitmap> mItemImageAsyncTask;
    // 是否使用默认背景，使用默认背景时需要根据主题变化来更新背景
    private boolean isUseDefaultBackground = true;

    /**
     * Filled by the layout listener. The worker thread polls the width until it is positive, then
     * passes both values to BitmapUtil.ratio as the target size.
     */
    private int mItemViewWidth = 0;
    private int mItemViewHeight = 0;

    /**
     * The handler holds only a weak reference, so a pending delayed dismiss does not keep this
     * object reachable. Detach sets it to null and attach makes a new one.
     */
    private WeakHandler mHandler = new WeakHandler(this);

    public AioItemView(Context context, AioItemData aioItemData) {
        mAioItemData = aioItemData;
        mContext = context;
    }

    public View createView() {
        // The view is inflated with no parent, so the caller attaches it. Every view field is
        // bound here, before any listener below can use it.
        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_aio, null);
        mRlApp = itemView.findViewById(R.id.rl_app);
        mTvAppTitle = itemView.findViewById(R.id.tv_app_title);
        mTvAppDesc = itemView.findViewById(R.id.tv_app_desc);
        mMask = itemView.findViewById(R.id.mask); // 遮罩，未安装该app时显示
        mLlAppDownload = itemView.findViewById(R.id.ll_app_download);
        mIvAppDownloadIcon = itemView.findViewById(R.id.iv_app_download_icon);
        mTvAppDownloadSize = itemView.findViewById(R.id.tv_app_download_size);

        // 先隐藏下载app信息，点击后再显示
        mLlAppDownload.setVisibility(View.GONE);
        mMask.setVisibility(View.GONE);

        // 加载默认背景
        isUseDefaultBackground = true;
        // Shows the placeholder for the current mode until a picture loads. onModeChanged repeats
        // this while isUseDefaultBackground stays true.
        updateItemBackgroundByDefault(AllInOneSdk.getCurrentMode());


        // Refreshes the measured size on every layout pass, so the loader starts decoding only
        // after the first layout gives a positive width.
        itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mItemViewWidth = itemView.getMeasuredWidth();
                mItemViewHeight = itemView.getMeasuredHeight();
            }
        });

        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // These registrations pair with the removals in onViewDetachedFromWindow, so only
                // attached tiles get package, mode and onShow callbacks.
                PackageUtil.addListener(AioItemView.this);
                AllInOneSdk.addAioItemViewListener(AioItemView.this);
                AllInOneSdk.addAioGlobalListener(AioItemView.this);
                // The handler dropped on detach is made again.
                mHandler = new WeakHandler(AioItemView.this);

                // 加载背景图
                if (mItemImageAsyncTask == null) {
                    mItemImageAsyncTask = new AsyncTask<String, Void, Bitmap>() {

                        Bitmap bitmap = null;

                        @Override
                        protected Bitmap doInBackground(String... params) {
                            // 等待宽高值被设置
                            while (mItemViewWidth <= 0) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ignore) {
                                    return null;
                                }
                            }

                            if (params == null || params.length < 1 || TextUtils.isEmpty(params[0])) {
                                return null;
                            }

                            String url = params[0];

                            // With no cache directory, the picture is fetched with
                            // BitmapUtil.getBitmapFromNet and nothing is written to disk.
                            final File cacheDir = FileCacheUtil.getCacheDirectory(mContext, Environment.DIRECTORY_PICTURES);
                            if (cacheDir == null) {
                                return BitmapUtil.getBitmapFromNet(url);
                            }

                            // The cache file is named by the MD5 of the URL, so each URL maps to
                            // one file and any tile with the same URL reuses it.
                            String fileName = MD5Util.md5(url);
                            String fileFullName = cacheDir.getAbsolutePath() + File.separator + fileName;
                            File file = new File(fileFullName);
                            long now = System.currentTimeMillis();

                            // 判断缓存文件是否在一天的缓存期限内，是的话直接使用，否则删除重新下载
                            if (file.exists()) {
                                // 86400000 ms is 24 h. For example, a file modified 3,600,000 ms
                                // ago is decoded at tile size, while one modified 90,000,000 ms
                                // ago is deleted and downloaded again.
                                if (now - file.lastModified() < 86400000L) {
                                    return BitmapUtil.ratio(file, mItemViewWidth, mItemViewHeight);
                                } else {
                                    file.delete();
                                }
                            }

                            // The callbacks store their outcome in the field bitmap, which
                            // doInBackground returns. onSuccess decodes the file at tile size and
                            // onError leaves null.
                            new FileDownload(fileFullName, url, new FileDownload.IDownloadCallback() {

                                @Override
                                public void onStarted() {
                                }

                                @Override
                                public void onLoading(int total, int current) {
                                }

                                @Override
                                public void onSuccess(File result) {
                                    bitmap = BitmapUtil.ratio(result, mItemViewWidth, mItemViewHeight);
                                }

                                @Override
                                public void onError(Exception ex) {
                                    bitmap = null;
                                }

                            }).start();

                            return bitmap;
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            // mRlApp is null only if createView never ran.
                            if (mRlApp == null) {
                                return;
                            }
                            // A null or zero-width result falls back to the placeholder for the
                            // current mode.
                            if (bitmap == null || bitmap.getWidth() <= 0) {
                                updateItemBackgroundByDefault(AllInOneSdk.getCurrentMode());
                                return;
                            }

                            mItemBitmap = bitmap;
                            updateItemBackgroundByData();
                        }
                    };
                    mItemImageAsyncTask.execute(mAioItemData.getChannelPicUrl());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                PackageUtil.removeListener(AioItemView.this);
                // The pending auto-dismiss is removed before the handler is dropped, so it cannot
                // fire after detach.
                mHandler.removeMessages(MSG_DISMISS_IV_APP_DOWNLOAD_ICON);
                mHandler = null;

                AllInOneSdk.removeAioItemViewListener(AioItemView.this);
                AllInOneSdk.removeAioGlobalListener(AioItemView.this);

                if (mItemImageAsyncTask != null) {
                    // onPostExecute does not run for a cancelled AsyncTask, so a late result
                    // cannot set a background after detach.
                    mItemImageAsyncTask.cancel(true);
                }
                mItemImageAsyncTask = null;

                // The bitmap is recycled because this item's background draws it and the item is
                // being detached. The default background takes its place until the next attach
                // loads the image again.
                if (mItemBitmap != null) {
                    mItemBitmap.recycle();
                    isUseDefaultBackground = true;
                    updateItemBackgroundByDefault(AllInOneSdk.getCurrentMode());
                }
            }
        });


        // The MORE_ONE and MORE_TWO filler tiles get fixed artwork and return early, with no
        // texts, mask update or click listeners. Because the flag is false, neither a mode change
        // nor a failed picture load replaces that artwork.
        if (mAioItemData.getType() == AioItemType.MORE_ONE) {
            // 底部的more one
            mRlApp.setBackgroundResource(R.mipmap.aio_item_more_one);
            isUseDefaultBackground = false;
            return itemView;
        } else if (mAioItemData.getType() == AioItemType.MORE_TWO) {
            // 底部的more two
            mRlApp.setBackgroundResource(R.mipmap.aio_item_more_two);
            isUseDefaultBackground = false;
            return itemView;
        }

        // 下载应用信息
        mTvAppDownloadSize.setText(mAioItemData.getFormatAppSize());

        // 已安装该APP则隐藏遮罩，否则显示遮罩
        if (PackageUtil.isAppInstalled(mContext, mAioItemData.getPkgName())) {
            mMask.setVisibility(View.GONE);
        } else {
            mMask.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mAioItemData.getChannelTitle())) {
            mTvAppTitle.setText(mAioItemData.getChannelTitle());
            mTvAppTitle.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text's layout space, so the tile layout does
            // not shift when a field is empty.
            mTvAppTitle.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(mAioItemData.getChannelRemark())) {
            mTvAppDesc.setText(mAioItemData.getChannelRemark());
            mTvAppDesc.setVisibility(View.VISIBLE);
        } else {
            mTvAppDesc.setVisibility(View.INVISIBLE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The installed state is read again at click time instead of trusting the mask.
                // Launching is skipped when the package is the host app itself.
                if (PackageUtil.isAppInstalled(mContext, mAioItemData.getPkgName())) {
                    // 已安装
                    AllInOneSdk.postAioStatisticsCallback("xttd_openAPP", mAioItemData.getChannelId());
                    if (!mAioItemData.getPkgName().equals(mContext.getPackageName())) {
                        PackageUtil.startApp(mContext, mAioItemData.getPkgName());
                    } else {
                        LogUtil.e("点击的app包名与当前app的包名一致");
                    }
                } else {
                    // 未安装
                    AllInOneSdk.postAioStatisticsCallback("xttd_clickAPP", mAioItemData.getChannelId());
                    // On an uninstalled app, the first click opens the download panel and the next
                    // click closes it.
                    if (mLlAppDownload.getVisibility() == View.VISIBLE) {
                        dismissAppDownload();
                    } else {
                        showAppDownload();
                    }
                }
            }
        });

        mLlAppDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the panel records the event, opens the item's link in a browser and
                // closes the panel.
                AllInOneSdk.postAioStatisticsCallback("xttd_downAPP", mAioItemData.getChannelId());
                AppUtil.startToBrowser(mContext, mAioItemData.getLinkUrl());
                dismissAppDownload();
            }
        });


        return itemView;
    }

    /**
     * 被监听的View被展示时的回调，通过AllInOneSdk被通知
     *
     * @param whoAmI 开启展示的View
     */
    @Override
    public void onShow(AioItemView whoAmI) {
        // Every registered tile is notified, including the one that opened its panel. The equality
        // check keeps that tile open while all others close.
        if (!this.equals(whoAmI)) {
            dismissAppDownload();
        }
    }

    @Override
    public void onPkgRemoved(String pkgName) {
        // TextUtils.equals treats two nulls as equal and a single null as unequal, so a null
        // package name does not throw.
        if (TextUtils.equals(pkgName, mAioItemData.getPkgName())) {
            mMask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPkgInstalled(String pkgName) {
        if (TextUtils.equals(pkgName, mAioItemData.getPkgName())) {
            mMask.setVisibility(View.GONE);
        }
    }

    @Override
    public void onModeChanged(int mode) {
        updateItemBackgroundByDefault(mode);
    }

    /**
     * 使用默认背景时，根据模式更新子View的默认背景
     *
     * @param mode PK状态
     */
    private void updateItemBackgroundByDefault(int mode) {
        // mRlApp is null before createView. The flag is false once a picture or filler artwork is
        // set. Mode 1 picks the _b resource, and any other value picks the plain one.
        if (mRlApp != null && isUseDefaultBackground) {
            if (mode == 1) {
                mRlApp.setBackgroundResource(R.mipmap.aio_item_default_pic_b);
            } else {
                mRlApp.setBackgroundResource(R.mipmap.aio_item_default_pic);
            }
        }
    }

    private void updateItemBackgroundByData() {
        if (mItemBitmap == null) {
            return;
        }

        mRlApp.setBackground(new BitmapDrawable(mContext.getResources(), mItemBitmap));
        // Clearing the flag stops later mode changes from replacing the picture with a
        // placeholder.
        isUseDefaultBackground = false;
    }

    /**
     * 显示应用下载信息
     */
    private void showAppDownload() {
        // If the panel is already open, it returns without notifying others or rescheduling the
        // dismiss.
        if (mLlAppDownload.getVisibility() == View.VISIBLE) {
            return;
        }

        // 通知AllInOneSdk，让所有的AioItemView被通知，执行dismissXX()逻辑
        AllInOneSdk.notifyAllAioItemViewListeners(this);

        // The auto-dismiss is scheduled only when the delay exceeds 500 ms. For example, 3000
        // closes the panel 3000 ms after opening, while 500 or less leaves it open until a click
        // or another tile closes it.
        if (AllInOneSdk.getAutoDismissAppDownloadIconMilliSeconds() > ANIMATION_DURATION_FOR_APP_DOWNLOAD_ICON_INOUT) {
            mHandler.removeMessages(MSG_DISMISS_IV_APP_DOWNLOAD_ICON); // 仅保持一个消失动作
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_IV_APP_DOWNLOAD_ICON, AllInOneSdk.getAutoDismissAppDownloadIconMilliSeconds());
        }

        mLlAppDownload.setVisibility(View.VISIBLE);
        // The anim ids in this library's fixed R are not the ones aapt gives the app, so the app's R is used.
        Animation animation = AnimationUtils.loadAnimation(mContext, com.galrero.pbmobile.R.anim.anim_item_app_download_in);
        animation.setDuration(ANIMATION_DURATION_FOR_APP_DOWNLOAD_ICON_INOUT);
        mLlAppDownload.startAnimation(animation);
    }

    /**
     * 隐藏应用下载信息
     */
    private void dismissAppDownload() {
        // The pending message is removed even when the panel is already hidden, so an old timer
        // cannot close a panel opened later.
        mHandler.removeMessages(MSG_DISMISS_IV_APP_DOWNLOAD_ICON);

        if (mLlAppDownload.getVisibility() != View.VISIBLE) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(mContext, com.galrero.pbmobile.R.anim.anim_item_app_download_out);
        animation.setDuration(ANIMATION_DURATION_FOR_APP_DOWNLOAD_ICON_INOUT);
        mLlAppDownload.startAnimation(animation);
        mLlAppDownload.setVisibility(View.GONE);
    }

    /**
     * Being a static nested class, it has no implicit reference to the outer object. It reaches
     * the tile only through the weak reference and ignores messages once the tile has been
     * collected.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<AioItemView> mWeakReference;

        private WeakHandler(AioItemView aioItemView) {
            mWeakReference = new WeakReference<>(aioItemView);
        }

        @Override
        public void handleMessage(Message msg) {
            AioItemView aioItemView = mWeakReference.get();
            if (aioItemView == null || msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DISMISS_IV_APP_DOWNLOAD_ICON:
                    aioItemView.dismissAppDownload();
                default:
                    break;
            }
        }
    }

}
