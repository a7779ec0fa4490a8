/*
 * Root layout that fetches the tile list on attach and hosts a single AioDragView built from it.
 * requestAioItemData runs one AsyncTask that calls the SDK's API, caches a non-empty result under
 * the MD5 of the API value, and falls back to that cache only when the request is judged
 * unsuccessful. The task then reorders the list and waits until onMeasure has recorded a height.
 * onPostExecute replaces all children with a new AioDragView placed using that height and notifies
 * the data-ready listener, and detach cancels the task. A touch-down outside the drag view folds
 * it when the SDK enables this.
 */
package com.peltaren.lib.allinone.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.peltaren.lib.allinone.AllInOneSdk;
import com.peltaren.lib.allinone.IAioDataReadyListener;
import com.peltaren.lib.allinone.model.AioItemData;
import com.peltaren.lib.allinone.model.AioItemType;
import com.peltaren.lib.allinone.util.AioHttp;
import com.peltaren.lib.allinone.util.LogUtil;
import com.peltaren.lib.allinone.util.MD5Util;
import com.peltaren.lib.allinone.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AllInOne的根视图
 */
public class AioRootView extends LinearLayout {

    /**
     * 底部距离父容器的偏移值
     */
    private int mBottomPositionOffset = 0;
    /**
     * Required: the constructor throws IllegalArgumentException when it is null.
     */
    private AllInOneSdk mAllInOneSdk;
    private Context mContext;
    /**
     * Null until data arrives. show, dismiss, fold and unfold do nothing while it is null.
     */
    private AioDragView mAioDragView;

    /**
     * Non-null while a request is pending, which keeps a re-attach from starting a second one. It
     * is cleared on detach, in onCancelled and after the drag view is added.
     */
    private AsyncTask<Void, Void, List<AioItemData>> mTask;

    /**
     * Volatile because onMeasure writes it on the UI thread while the worker thread polls it.
     */
    private volatile int mHeight = 0;

    public AioRootView(Context context, AllInOneSdk allInOneSdk) {
        super(context);
        mContext = context;
        mAllInOneSdk = allInOneSdk;

        assertSdkValid();
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);
    }

    /**
     * Subtracted from the root height when the drag view is placed, so it must be set before the
     * data arrives to take effect.
     */
    public void setBottomPositionOffset(int bottomPositionOffset) {
        mBottomPositionOffset = bottomPositionOffset;
    }

    private void assertSdkValid() {
        if (mAllInOneSdk == null) {
            throw new IllegalArgumentException("AllInOneSdk is null");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 请求数据
        requestAioItemData();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelOrRelease();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. Returning true takes the gesture from the children, so a
        // fold tap does not also reach a tile.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mAllInOneSdk.IsFoldOnTouchOutside() &&
                !isTouchInAioDragView(ev.getX(), ev.getY())) {
            fold();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 判断一个点是否在AioDragView内
     * @param x 手指的触点
     * @param y 手指的触点
     * @return true 在，false 不在
     */
    private boolean isTouchInAioDragView(float x, float y) {
        if (mAioDragView == null) {
            return false;
        }
        // The coordinates are relative to this layout, like ev.getX and getY here. Touches on the
        // edges count as inside.
        return x >= mAioDragView.getLeft() && x <= mAioDragView.getRight() &&
                y >= mAioDragView.getTop() && y <= mAioDragView.getBottom();
    }

    // region 网络请求

    /**
     * 请求子View的数据
     */
    private void requestAioItemData() {
        if (mTask != null) {
            return;
        }
        mTask = new AsyncTask<Void, Void, List<AioItemData>>() {
            @Override
            protected List<AioItemData> doInBackground(Void... voids) {
                AioHttp aioHttp = new AioHttp();
                String responseStr = aioHttp.get(mAllInOneSdk.getApiRelates());
                List<AioItemData> aioItemDataList = aioHttp.parseAioItemDataList(responseStr);

                // 获取数据成功
                if (aioItemDataList != null && aioItemDataList.size() >= 1) {
                    aioHttp.saveToCache(mContext, MD5Util.md5(mAllInOneSdk.getApiRelates()), responseStr);

                } else {
                    // 获取数据失败，判断是否接口调用失败，是的话使用缓存数据
                    if (aioHttp.isRequestSuccess(responseStr)) {
                        return null;
                    }

                    // 去缓存拿数据
                    responseStr = aioHttp.getFromCache(mContext, MD5Util.md5(mAllInOneSdk.getApiRelates()));
                    aioItemDataList = aioHttp.parseAioItemDataList(responseStr);
                    if (aioItemDataList == null || aioItemDataList.size() < 1) {
                        return null;
                    }
                }

                aioItemDataList = reassembleAioItemData(aioItemDataList);

                // 保证高度被测量
                while (mHeight <= 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignore) {
                        return null;
                    }
                }

                return aioItemDataList;
            }

            /**
             * 重新组装AioItemData列表，数据不足三条时补入more one、more two子View
             * @param dataList 源数据
             * @return 组装好的数据
             */
            private List<AioItemData> reassembleAioItemData(List<AioItemData> dataList) {
                if (dataList == null || dataList.size() < 1) {
                    return null;
                }

                // For example, [A] becomes [MORE_TWO, MORE_ONE, A], [A, B] becomes [MORE_TWO, B,
                // A], and [A, B, C] is reversed in place to [C, B, A]. Lists shorter than three
                // are padded to three, and the first item always ends up last.
                if (dataList.size() == 1) {
                    List<AioItemData> assembled = new ArrayList<>();
                    assembled.add(new AioItemData(AioItemType.MORE_TWO));
                    assembled.add(new AioItemData(AioItemType.MORE_ONE));
                    assembled.add(dataList.get(0));
                    dataList = assembled;
                } else if (dataList.size() == 2) {
                    List<AioItemData> assembled = new ArrayList<>();
                    assembled.add(new AioItemData(AioItemType.MORE_TWO));
                    assembled.add(dataList.get(1));
                    assembled.add(dataList.get(0));
                    dataList = assembled;
                } else {
                    Collections.reverse(dataList);
                }

                return dataList;
            }

            @Override
            protected void onCancelled() {
                // Clearing the task lets a later attach start a new request.
                mTask = null;
            }

            @Override
            protected void onPostExecute(List<AioItemData> aioItemDataList) {
                if (aioItemDataList == null || aioItemDataList.size() < 1) {
                    LogUtil.e("获取数据为空");
                    // With no data, any previous drag view is removed.
                    removeAllViews();
                    return;
                }

                addDragViewWithData(aioItemDataList);
                mTask = null;
            }
        };
        mTask.execute();
    }

    /**
     * 取消未完成的任务并释放之
     */
    private void cancelOrRelease() {
        if (mTask != null) {
            mTask.cancel(true);
        }
        mTask = null;
    }

    private void addDragViewWithData(List<AioItemData> aioItemDataList) {
        // Replaces any previous drag view, so there is at most one child.
        removeAllViews();

        // 初始化拖拽View
        mAioDragView = new AioDragView(mContext, mAllInOneSdk, aioItemDataList);
        // The width is the screen width plus 35 dp (5 * 7), and the height is the item height plus
        // the top shadow height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ScreenUtil.getScreenWidth(mContext) + ScreenUtil.dp2px(mContext, 5 * 7), // 允许的最大宽度
                mAllInOneSdk.getItemHeight() + mAllInOneSdk.getTopShadowBgHeight()
        );
        // 父容器高度 - 底部偏移值 - 子View的高度 - 上阴影高度
        params.topMargin = mHeight - mBottomPositionOffset - mAllInOneSdk.getItemHeight() -
                mAllInOneSdk.getTopShadowBgHeight();
        addView(mAioDragView, params);

        // 通知数据加载完毕
        IAioDataReadyListener listener = mAllInOneSdk.getDataReadyListener();
        if (listener != null) {
            listener.onDataLoaded();
        }
    }


    // endregion 网络请求

    /**
     * 将AioDragView设置为显示状态，如果AioDragView已经显示，则不作处理
     */
    public void show() {
        if (mAioDragView != null && mAioDragView.getVisibility() != View.VISIBLE) {
            mAioDragView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将AioDragView设置为隐藏状态，如果AioDragView已经隐藏，则不作处理
     */
    public void dismiss() {
        if (mAioDragView != null && mAioDragView.getVisibility() == View.VISIBLE) {
            mAioDragView.setVisibility(View.GONE);
        }
    }

    public void fold() {
        // Folding slides the drag view left and unfolding slides it right. Each acts only when the
        // folded state differs.
        if (mAioDragView != null && !mAioDragView.IsFolded()) {
            mAioDragView.smoothToSlideLeft();
        }
    }

    public void unfold() {
        if (mAioDragView != null && mAioDragView.IsFolded()) {
            mAioDragView.smoothToSlideRight();
        }
    }

}
