/*
 * Animates a content view between two RelativeLayout positions: below afterExpandBelow when
 * expanded and below beforeExpandBelow when collapsed. init must run first; it finds the content
 * and button in the root and wires the button to switchExpanding. During the animation only
 * translationY moves the content. At the end the translation is cleared and the BELOW rule is
 * swapped, so the layout takes over where the animation stopped. Meanwhile the expanding flag
 * blocks new requests, and ExpandingUtils checks that same flag before refreshing lists.
 */
package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Moves the futures page's list area up over the order panel and back, with FutureConfig's
 * animation, on the expand button or on request.
 */
public class FutureExpandingLayoutManager implements IExpandingListLayout {
    private final BaseConfig config = new FutureConfig();
    private View rootView;
    private View content;
    private View button;
    private boolean expanded = false;
    private boolean expanding = false;
    private OnExpandingListener listener;

    public void init(View root) {
        rootView = root;
        content = root.findViewById(config.expandingContentId);
        button = root.findViewById(config.btnExpanding);
        if (button != null) {
            button.setBackgroundResource(config.btnBackgroundBeforeExpanding);
            button.setOnClickListener(v -> switchExpanding());
        }
    }

    @Override
    public void expandContent() {
        // A call is ignored while already expanded, while an animation runs, or before init has
        // found the content; collapseContent mirrors this.
        if (expanded || expanding || content == null) {
            return;
        }
        animate(true);
    }

    @Override
    public void collapseContent() {
        if (!expanded || expanding || content == null) {
            return;
        }
        animate(false);
    }

    @Override
    public void switchExpanding() {
        if (expanded) {
            collapseContent();
        } else {
            expandContent();
        }
    }

    @Override
    public boolean isContentExpanded() {
        return expanded;
    }

    @Override
    public boolean isContentExpanding() {
        return expanding;
    }

    @Override
    public void setOnExpandingFinishedListener(OnExpandingListener listener) {
        this.listener = listener;
    }

    private void animate(final boolean expand) {
        // Set before the start callback, so a listener already sees isContentExpanding return
        // true.
        expanding = true;
        if (listener != null) {
            if (expand) listener.onExpandingStart(); else listener.onCollapseStart();
        }
        int anchorId = expand ? config.afterExpandBelow : config.beforeExpandBelow;
        View anchor = rootView.findViewById(anchorId);
        // The distance from the content's top to the anchor's bottom. E.g. top 800 and anchor
        // bottom 300 give 500, so the content has risen 250 pixels at the halfway value. When
        // collapsing, the anchor lies lower, the shift is negative and the content moves down. A
        // missing anchor gives 0, so the content simply jumps at the end.
        final float shift = anchor == null ? 0 : content.getTop() - anchor.getBottom();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(config.ANIMATION_DURATION);
        animator.setInterpolator(config.ANIMATION_INTERPOLATOR);
        animator.addUpdateListener(a -> content.setTranslationY(-shift * (Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                content.setTranslationY(0);
                applyLayout(expand);
                // The flags change before the end callback, so listeners redraw against the final
                // state.
                expanding = false;
                expanded = expand;
                if (listener != null) {
                    if (expand) listener.onExpandingEnd(); else listener.onCollapseEnd();
                }
            }
        });
        animator.start();
    }

    private void applyLayout(boolean expand) {
        if (content.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, expand ? config.afterExpandBelow : config.beforeExpandBelow);
            content.setLayoutParams(params);
        }
        if (button != null) {
            button.setBackgroundResource(expand ? config.btnBackgroundAfterExpanding : config.btnBackgroundBeforeExpanding);
        }
        for (int id : config.ViewsNeedToBeDisabled) {
            View view = rootView.findViewById(id);
            if (view != null) {
                // Each listed view is disabled while expanded and enabled again after collapsing.
                view.setEnabled(!expand);
            }
        }
    }
}
