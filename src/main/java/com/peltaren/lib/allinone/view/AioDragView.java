package com.peltaren.lib.allinone.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltaren.lib.allinone.AllInOneSdk;
import com.peltaren.lib.allinone.IAioGlobalListener;
import com.peltaren.lib.allinone.R;
import com.peltaren.lib.allinone.model.AioItemData;
import com.peltaren.lib.allinone.util.ScreenUtil;

import java.util.List;

/**
 * The panel's sliding row: the top shadow with the logo, the recommended apps side by side and the
 * drag button at their right. Folded, only the drag button shows at the left edge; a tap on it or
 * a sideways drag folds or unfolds the row.
 */
public class AioDragView extends FrameLayout implements IAioGlobalListener {
    private static final long SLIDE_DURATION = 300;
    private static final int DRAG_BUTTON_WIDTH_DIP = 5 * 7;
    private static final int ITEM_SPLASH_WIDTH_DIP = 1;

    private final AllInOneSdk mAllInOneSdk;
    private final LinearLayout mRow;
    private final ImageView mShadowBg;
    private final ImageView mShadowLogo;
    private final ImageView mDragButton;
    private final int mFoldOffset;
    private boolean isFolded = false;
    private float mDownX;
    private float mDownTranslation;
    private boolean isDragging;

    public AioDragView(Context context, AllInOneSdk sdk, List<AioItemData> dataList) {
        super(context);
        mAllInOneSdk = sdk;
        mFoldOffset = ScreenUtil.getScreenWidth(context);
        setClipChildren(false);

        mShadowBg = new ImageView(context);
        mShadowBg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mShadowBg, new LayoutParams(sdk.getTopShadowBgWidth(), sdk.getTopShadowBgHeight()));
        mShadowLogo = new ImageView(context);
        mShadowLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mShadowLogo, new LayoutParams(sdk.getTopShadowLogoWidth(), sdk.getTopShadowLogoHeight()));

        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        int gap = ScreenUtil.dp2px(context, ITEM_SPLASH_WIDTH_DIP);
        for (int i = 0; i < dataList.size(); i++) {
            AioItemView item = new AioItemView(context, dataList.get(i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sdk.getItemWidth(), sdk.getItemHeight());
            if (i > 0) {
                lp.leftMargin = gap;
            }
            mRow.addView(item.createView(), lp);
        }
        mDragButton = new ImageView(context);
        mDragButton.setImageResource(R.mipmap.aio_drag_button_bg);
        mDragButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mRow.addView(mDragButton, new LinearLayout.LayoutParams(ScreenUtil.dp2px(context, DRAG_BUTTON_WIDTH_DIP), sdk.getItemHeight()));
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, sdk.getItemHeight());
        rowParams.topMargin = sdk.getTopShadowBgHeight();
        addView(mRow, rowParams);

        mDragButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onDragButtonTouch(event);
            }
        });
        applyMode(AllInOneSdk.getCurrentMode());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AllInOneSdk.addAioGlobalListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AllInOneSdk.removeAioGlobalListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onModeChanged(int newMode) {
        applyMode(newMode);
    }

    private void applyMode(int mode) {
        boolean night = mode == AllInOneSdk.MODE_NIGHT;
        mShadowBg.setImageResource(night ? R.mipmap.top_shadow_black_bg : R.mipmap.top_shadow_white_bg);
        mShadowLogo.setImageResource(night ? R.mipmap.top_shadow_black_logo : R.mipmap.top_shadow_white_logo);
    }

    private boolean onDragButtonTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownTranslation = mRow.getTranslationX();
                isDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - mDownX;
                if (Math.abs(dx) > ScreenUtil.dp2px(getContext(), 4)) {
                    isDragging = true;
                }
                if (isDragging) {
                    mRow.setTranslationX(Math.max(-mFoldOffset, Math.min(0, mDownTranslation + dx)));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isDragging) {
                    if (isFolded) {
                        smoothToSlideRight();
                    } else {
                        smoothToSlideLeft();
                    }
                } else if (mRow.getTranslationX() < -mFoldOffset / 2f) {
                    smoothToSlideLeft();
                } else {
                    smoothToSlideRight();
                }
                return true;
            default:
                return false;
        }
    }

    public boolean IsFolded() {
        return isFolded;
    }

    /**
     * Folds: the apps slide out to the left, leaving the drag button.
     */
    public void smoothToSlideLeft() {
        isFolded = true;
        mDragButton.setVisibility(VISIBLE);
        mShadowBg.setVisibility(GONE);
        mShadowLogo.setVisibility(GONE);
        ObjectAnimator.ofFloat(mRow, "translationX", mRow.getTranslationX(), -mFoldOffset)
                .setDuration(SLIDE_DURATION).start();
    }

    /**
     * Unfolds: the apps slide back in.
     */
    public void smoothToSlideRight() {
        isFolded = false;
        mShadowBg.setVisibility(VISIBLE);
        mShadowLogo.setVisibility(VISIBLE);
        ObjectAnimator.ofFloat(mRow, "translationX", mRow.getTranslationX(), 0)
                .setDuration(SLIDE_DURATION).start();
        if (AllInOneSdk.IsDismissDragButtonOnSlideToRight()) {
            mDragButton.setVisibility(INVISIBLE);
        }
    }
}
