// Stand-in for the youth banner library's view (com.youth.banner.Banner; not on Maven Central): a pager of images
// loaded by the app's ImageLoader, turning every few seconds, that reports taps on a page.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the youth library's Banner, this stub draws no page indicator and does not stop turning
 * while the user touches it.
 */
public class Banner extends FrameLayout {
    private static final int DELAY_MS = 2000;

    private final ViewPager mPager;
    private final List<Object> mImages = new ArrayList<>();
    private final List<ImageView> mPages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (mPages.size() > 1) {
                // The modulo jumps from the last page back to the first (with 3 pages, page 2 goes
                // to 0), while the library pads its pages so the loop keeps moving forward.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mPages.size());
                postDelayed(this, DELAY_MS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImages(List<?> images) {
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** Builds the pages from the images set so far and starts turning them. */
    public Banner start() {
        removeCallbacks(mTurn);
        mPages.clear();
        for (int i = 0; i < mImages.size(); i++) {
            final int position = i;
            ImageView page = mImageLoader != null ? mImageLoader.createImageView(getContext()) : new ImageView(getContext());
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), mImages.get(i), page);
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            mPages.add(page);
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = mPages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        postDelayed(mTurn, DELAY_MS);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}
