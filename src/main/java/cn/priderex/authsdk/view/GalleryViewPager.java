/*
 * Scales each page by its distance from the centre. A transformer shrinks a page linearly toward
 * narrowFactor as it moves one page width away.
 */
package cn.priderex.authsdk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager that shows its neighbours beside the current page, scaled down by the narrow factor
 * (1.0 keeps them full size).
 */
public class GalleryViewPager extends ViewPager {

    public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private float narrowFactor = 1.0f;

    public GalleryViewPager(Context context) {
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pages are not clipped to their own bounds, so scaled neighbours can still draw.
        setClipChildren(false);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // With factor 0.8, a page half a width off gets 1 - 0.2 * 0.5 = 0.9, and pages
                // more than one width away stay at 0.8.
                float scale = position < -1 || position > 1 ? narrowFactor
                        : 1 - (1 - narrowFactor) * Math.abs(position);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    public void setNarrowFactor(float factor) {
        // Clamped to the range 0.1 to 1: 0.05 becomes 0.1 and 1.5 becomes 1.
        this.narrowFactor = Math.max(0.1f, Math.min(1.0f, factor));
    }

    public void setPageChangeListener(PageChangeListener listener) {
        addOnPageChangeListener(listener);
    }
}
