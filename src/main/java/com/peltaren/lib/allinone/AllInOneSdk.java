/*
 * Keeps one SDK object per Activity. Its constructor sizes the item grid and the top shadow from
 * the screen width, chained init calls then configure it, and create() lays an AioRootView over
 * the Activity's content. Most init setters have no effect once create() has finished, so they
 * must come first. release() undoes create(), empties both static listener lists and drops the
 * instance, so with() can accept another Activity. Day/night mode lives in a static field and
 * reaches global listeners only when switchToDay or switchToNight actually changes it.
 */
package com.peltaren.lib.allinone;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.peltaren.lib.allinone.pkg.PackageUtil;
import com.peltaren.lib.allinone.statistics.IAioStatisticsCallback;
import com.peltaren.lib.allinone.util.ScreenUtil;
import com.peltaren.lib.allinone.view.AioItemView;
import com.peltaren.lib.allinone.view.AioRootView;
import com.peltaren.lib.allinone.view.IAioItemViewListener;

import java.util.ArrayList;
import java.util.List;

public class AllInOneSdk {

	public final static int MODE_DAY = 0;// 白天模式
	public final static int MODE_NIGHT = 1;// 夜间模式

	/**
	 * Static, so release() does not reset it. A new instance keeps the last mode unless initMode
	 * is called.
	 */
	private static int mCurrentMode;// 当前模式：白天模式、夜间模式
	/**
	 * Shared by every caller. The add methods refuse null and duplicates, and release() empties
	 * both lists.
	 */
	private static final List<IAioGlobalListener> AIO_GLOBAL_LISTENERS = new ArrayList<>();
	private static final List<IAioItemViewListener> AIO_ITEM_VIEW_LISTENERS = new ArrayList<>();
	/**
	 * Written only by initAioEnvironment. It stays false if that is never called, which matches
	 * the PRODUCT default.
	 */
	private static boolean isDebug;

	/**
	 * 向右滑动时是否隐藏拖动按钮
	 */
	private static final boolean isDismissDragButtonOnSlideToRight = true;

	/**
	 * 应用下载界面，自动消失的毫秒数
	 */
	private static final long mAutoDismissAppDownloadIconMilliSeconds = 2000;

	public static int getCurrentMode() {
		return mCurrentMode;
	}

	public static boolean IsDebug() {
		return isDebug;
	}

	private static AllInOneSdk instance;

	private Context mContext;

	private boolean isFoldOnTouchOutside;

	public boolean IsFoldOnTouchOutside() {
		return isFoldOnTouchOutside;
	}

	private IAioDataReadyListener dataReadyListener;

	private String cid;

	/**
	 * Sizes are computed only here, once, from the screen width at construction. Item height uses
	 * item width and shadow heights use shadow widths, so these four calls must stay in this
	 * order.
	 */
	private AllInOneSdk(Activity activity) {
		isInitFinished = false;
		this.mContext = activity;
		isFoldOnTouchOutside = true;
		calcItemWidth();
		calcItemHeight();
		calcTopShadowWidth();
		calcTopShadowHeight();
	}

	/**
	 * The first call creates the instance. Later calls with the same Activity return it with its
	 * settings, while a different Activity throws until release() clears the instance.
	 */
	public static AllInOneSdk with(Activity activity) {
		if (activity == null) {
			throw new IllegalStateException("activity is null");
		}
		if (instance == null) {
			instance = new AllInOneSdk(activity);
		} else {
			if (!instance.mContext.equals(activity)) {
				throw new IllegalStateException("SDK重复初始化");
			}
		}
		return instance;
	}

	private boolean isInitFinished;

	private int mBottomPositionOffset = 0;

	public AllInOneSdk initBottomPositionOffset(int offset) {
		if (isInitFinished) {
			return this;
		}
		// Negative offsets are clamped, so -10 becomes 0. The value reaches the root view only
		// when create() runs.
		this.mBottomPositionOffset = offset >= 0 ? offset : 0;
		return this;
	}

	public AllInOneSdk initMode(int mode) {
		if (isInitFinished) {
			return this;
		}
		// Sets the static mode without notifying global listeners, unlike switchToDay and
		// switchToNight.
		setMode(mode);
		return this;
	}

	public AllInOneSdk initFoldOnTouchOutside(boolean isFoldOnTouchOutside) {
		if (isInitFinished) {
			return this;
		}
		this.isFoldOnTouchOutside = isFoldOnTouchOutside;
		return this;
	}

	public AllInOneSdk initChannelId(String cid) {
		if (isInitFinished) {
			return this;
		}
		// Stored percent-encoded so getApiRelates can drop it straight into the URL template.
		this.cid = Uri.encode(cid, "UTF-8");
		return this;
	}

	private int mAioEnvironment = AioEnvironment.PRODUCT;

	/**
	 * Unlike the other init calls, this one still works after create(). Any value other than DEBUG
	 * becomes PRODUCT (5 becomes PRODUCT), so mAioEnvironment is always a valid index 0 or 1 into
	 * AIO_API_TEMPLATES.
	 */
	public AllInOneSdk initAioEnvironment(int aioEnvironment) {
		if (aioEnvironment != AioEnvironment.DEBUG) {
			aioEnvironment = AioEnvironment.PRODUCT;
		} else {
			aioEnvironment = AioEnvironment.DEBUG;
		}
		this.mAioEnvironment = aioEnvironment;
		isDebug = mAioEnvironment == AioEnvironment.DEBUG;
		return this;
	}

	private IAioStatisticsCallback mAioStatisticsCallback;

	public AllInOneSdk initAioStatisticsCallback(IAioStatisticsCallback callback) {
		if (isInitFinished) {
			return this;
		}
		mAioStatisticsCallback = callback;
		return this;
	}

	public AllInOneSdk initAioDataReadyCallback(IAioDataReadyListener dataReadyListener) {
		// Not guarded by isInitFinished, so the listener can be replaced at any time. It is read
		// back through getDataReadyListener.
		this.dataReadyListener = dataReadyListener;
		return this;
	}

	/**
	 * The event is dropped without notice when there is no instance or no callback was set.
	 */
	public static void postAioStatisticsCallback(String eventId, String label) {
		if (instance != null && instance.mAioStatisticsCallback != null) {
			instance.mAioStatisticsCallback.onAioStatistics(eventId, label);
		}
	}

	public String getApiRelates() {
		// Takes the template for the current environment and puts the encoded channel id in place
		// of %s. If cid was never set, String.format inserts the text null.
		return String.format(AioEnvironment.AIO_API_TEMPLATES[mAioEnvironment], cid);
	}

	private AioRootView mAioRootView;

	public void create() {
		// An unset or empty channel id throws, so initChannelId must be called before create().
		if (TextUtils.isEmpty(cid)) {
			throw new IllegalArgumentException("ChannelId不能为空");
		}
		// A second create() is a no-op while the root view exists.
		if (mAioRootView != null) {
			return;
		}
		// mContext always holds the Activity passed to the constructor, so the Activity cast below
		// holds. The view is added over the whole content area.
		mAioRootView = new AioRootView(mContext, this);
		mAioRootView.setBottomPositionOffset(mBottomPositionOffset);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		((Activity) mContext).addContentView(mAioRootView, lp);
		PackageUtil.registerPkgChangeReceiver(mContext);
		// From here on, every init setter except initAioEnvironment and initAioDataReadyCallback
		// returns without effect until release().
		isInitFinished = true;
	}

	public void release() {
		// The receiver is unregistered first, and then the root view is emptied and detached from
		// its parent.
		PackageUtil.unregisterPkgChangeReceiver(mContext);
		if (mAioRootView != null) {
			mAioRootView.removeAllViews();
			if (mAioRootView.getParent() != null && (mAioRootView.getParent() instanceof ViewGroup)) {
				((ViewGroup) mAioRootView.getParent()).removeView(mAioRootView);
			}
			mAioRootView = null;
		}
		isInitFinished = false;
		AIO_GLOBAL_LISTENERS.clear();
		AIO_ITEM_VIEW_LISTENERS.clear();
		// Clearing the instance lets the next with() build a fresh object, possibly for another
		// Activity.
		instance = null;
	}

	public void show() {
		// show, dismiss, fold and unfold all do nothing before create() or after release(),
		// because each one checks mAioRootView.
		if (mAioRootView != null) {
			mAioRootView.show();
		}
	}

	public void dismiss() {
		if (mAioRootView != null) {
			mAioRootView.dismiss();
		}
	}

	public void fold() {
		if (mAioRootView != null) {
			mAioRootView.fold();
		}
	}

	public void unfold() {
		if (mAioRootView != null) {
			mAioRootView.unfold();
		}
	}

	public void switchToDay() {
		// Returning early when the mode is unchanged means listeners fire only on a real change.
		if (mCurrentMode == MODE_DAY) {
			return;
		}
		setMode(MODE_DAY);
		notifyAllAioGlobalListeners();
	}

	public void switchToNight() {
		if (mCurrentMode == MODE_NIGHT) {
			return;
		}
		setMode(MODE_NIGHT);
		notifyAllAioGlobalListeners();
	}

	private void setMode(int newMode) {
		// A value of 1 or more becomes MODE_NIGHT and anything lower becomes MODE_DAY, negatives
		// included. For example, 2 maps to night and -1 to day.
		if (newMode >= 1) {
			mCurrentMode = MODE_NIGHT;
		} else {
			mCurrentMode = MODE_DAY;
		}
	}

	/**
	 * 图片区域宽：高比例
	 */

	private final static int ITEM_RATIO_WIDTH = 248;
	private final static int ITEM_RATIO_HEIGHT = 140;

	public final static int ITEM_COUNT_PER_PAGE = 3;

	/**
	 * 条目之间的间隔宽度
	 */

	public final static int ITEM_SPLASH_WIDTH_DIP = 1;

	private int mItemWidth = 0;
	private int mItemHeight = 0;
	private int mTopShadowBgWidth = 0;
	private int mTopShadowBgHeight = 0;
	private int mTopShadowLogoWidth = 0;
	private int mTopShadowLogoHeight = 0;

	/**
	 * 自定义拖动按钮的宽度
	 */

	public final static int DRAG_BUTTON_WIDTH_DIP = 35;

	private void calcItemWidth() {
		// Splits the screen width, less two one-dip gaps, into three columns using integer
		// division. If a dip converts to 3 px, a 1080 px screen gives (1080 - 6) / 3 = 358.
		mItemWidth = (ScreenUtil.getScreenWidth(mContext) - 2 * ScreenUtil.dp2px(mContext,
				ITEM_SPLASH_WIDTH_DIP)) / ITEM_COUNT_PER_PAGE;
	}

	private void calcItemHeight() {
		// Keeps the 248:140 picture ratio: 358 * 140 / 248 = 50120 / 248, which truncates to 202.
		// calcItemWidth must run before this.
		mItemHeight = getItemWidth() * ITEM_RATIO_HEIGHT / ITEM_RATIO_WIDTH;
	}

	public int getItemWidth() {
		return mItemWidth;
	}

	public int getItemHeight() {
		return mItemHeight;
	}

	private static final int TOP_SHADOW_BG_RATIO_WIDTH = 1080;
	private static final int TOP_SHADOW_BG_RATIO_HEIGHT = 315;

	private static final int TOP_SHADOW_LOGO_RATIO_WIDTH = 1080;
	private static final int TOP_SHADOW_LOGO_RATIO_HEIGHT = 150;

	/**
	 * 上方阴影宽度等同屏幕宽度，背景宽高比1080：315，logo宽高比1080：150
	 */

	private void calcTopShadowWidth() {
		mTopShadowBgWidth = ScreenUtil.getScreenWidth(mContext);
		mTopShadowLogoWidth = mTopShadowBgWidth;
	}

	private void calcTopShadowHeight() {
		// Both heights come from the widths set in calcTopShadowWidth. A width of 1080 gives a
		// background height of 1080 * 315 / 1080 = 315 and a logo height of 150.
		mTopShadowBgHeight = mTopShadowBgWidth * TOP_SHADOW_BG_RATIO_HEIGHT / TOP_SHADOW_BG_RATIO_WIDTH;
		mTopShadowLogoHeight = mTopShadowLogoWidth * TOP_SHADOW_LOGO_RATIO_HEIGHT / TOP_SHADOW_LOGO_RATIO_WIDTH;
	}

	public int getTopShadowBgWidth() {
		return mTopShadowBgWidth;
	}

	public int getTopShadowBgHeight() {
		return mTopShadowBgHeight;
	}

	public int getTopShadowLogoWidth() {
		return mTopShadowLogoWidth;
	}

	public int getTopShadowLogoHeight() {
		return mTopShadowLogoHeight;
	}

	public IAioDataReadyListener getDataReadyListener() {
		return dataReadyListener;
	}

	/**
	 * 绑定当前模式
	 *
	 * @param listener
	 */
	public static void addAioGlobalListener(IAioGlobalListener listener) {
		// Null and already-present listeners are ignored, so each listener is called once per mode
		// change.
		if (listener != null && !AIO_GLOBAL_LISTENERS.contains(listener)) {
			AIO_GLOBAL_LISTENERS.add(listener);
		}
	}

	/**
	 * 解除绑定当前模式
	 *
	 * @param listener
	 */
	public static void removeAioGlobalListener(IAioGlobalListener listener) {
		if (listener != null && AIO_GLOBAL_LISTENERS.contains(listener)) {
			AIO_GLOBAL_LISTENERS.remove(listener);
		}
	}

	private static void notifyAllAioGlobalListeners() {
		// Skipped when there is no instance, for example after release(). Listeners run
		// synchronously in registration order on the caller's thread, so they must not add or
		// remove global listeners inside onModeChanged while the list is being iterated.
		if (instance == null) {
			return;
		}
		for (IAioGlobalListener listener : AIO_GLOBAL_LISTENERS) {
			listener.onModeChanged(mCurrentMode);
		}
	}

	public static void addAioItemViewListener(IAioItemViewListener listener) {
		if (listener != null && !AIO_ITEM_VIEW_LISTENERS.contains(listener)) {
			AIO_ITEM_VIEW_LISTENERS.add(listener);
		}
	}

	public static void removeAioItemViewListener(IAioItemViewListener listener) {
		if (listener != null && AIO_ITEM_VIEW_LISTENERS.contains(listener)) {
			AIO_ITEM_VIEW_LISTENERS.remove(listener);
		}
	}

	public static void notifyAllAioItemViewListeners(AioItemView itemView) {
		// Unlike the mode notification, this runs even without an instance. Each registered
		// listener gets onShow for the given view.
		for (IAioItemViewListener listener : AIO_ITEM_VIEW_LISTENERS) {
			listener.onShow(itemView);
		}
	}

	public static boolean IsDismissDragButtonOnSlideToRight() {
		return isDismissDragButtonOnSlideToRight;
	}

	public static long getAutoDismissAppDownloadIconMilliSeconds() {
		return mAutoDismissAppDownloadIconMilliSeconds;
	}

}
