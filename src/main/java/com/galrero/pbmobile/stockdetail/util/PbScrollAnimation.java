package com.galrero.pbmobile.stockdetail.util;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Inertial scrolling after a fling: hands out the distance of a fling in slowing steps.
 */
public class PbScrollAnimation {

    public interface OnAnimationScrollListener {
        void onAnimationScroll(int y, int distanceX, int distanceY);
    }

    private static final float DISTANCE_PER_VELOCITY = 0.25f;
    private static final long MAX_DURATION = 1200;

    private final OnAnimationScrollListener mListener;
    private ValueAnimator mAnimator;
    private int mMinDistance;

    public PbScrollAnimation(OnAnimationScrollListener listener) {
        mListener = listener;
    }

    /**
     * Distance in pixels a fling of this velocity (pixels per second) carries the chart.
     */
    public static float velocityToDistance(float velocity) {
        return velocity * DISTANCE_PER_VELOCITY;
    }

    public void setMinDistance(int minDistance) {
        mMinDistance = minDistance;
    }

    public boolean isAnimRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void stopScrollAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * Scrolls distanceX and distanceY in all; a fling shorter than the minimum distance is dropped.
     * A null interpolator slows down to the end.
     */
    public void startScrollAnimation(final int y, final int distanceX, final int distanceY, TimeInterpolator interpolator) {
        stopScrollAnimation();
        if (Math.abs(distanceX) < mMinDistance && Math.abs(distanceY) < mMinDistance) {
            return;
        }
        long duration = Math.min(MAX_DURATION, 300 + Math.max(Math.abs(distanceX), Math.abs(distanceY)));
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator != null ? interpolator : new DecelerateInterpolator(2f));
        final int[] done = new int[2];
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            int x = Math.round(distanceX * fraction);
            int yDist = Math.round(distanceY * fraction);
            int stepX = x - done[0];
            int stepY = yDist - done[1];
            done[0] = x;
            done[1] = yDist;
            if ((stepX != 0 || stepY != 0) && mListener != null && mAnimator == animator) {
                mListener.onAnimationScroll(y, stepX, stepY);
            }
        });
        mAnimator = animator;
        animator.start();
    }
}
