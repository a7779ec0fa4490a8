/*
 * Supplies the pages of a swipeable intro, one per drawable, each inflated from a layout with that
 * drawable as the background of its image view. The last page uses a different layout and gets an
 * extra image button whose clicks go to the listener passed in. Each page is added to the
 * container when created and removed when destroyed, and the page view itself is the key object
 * the pager tracks.
 */
package com.galrero.pbmobile.startup.newfutures;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.galrero.pbmobile.R;

public class NewFeaturePagerAdapter extends PagerAdapter{
    private final Context context;
    private final Drawable[] drawables;
    private final View.OnClickListener clickListener;

    public NewFeaturePagerAdapter(Context context, Drawable[] drawables, View.OnClickListener clickListener){
        this.clickListener = clickListener;
        this.drawables = drawables;
        this.context = context;
    }

    @Override
    public int getCount() {
        return drawables.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The view returned by instantiateItem is its own key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        // Only the final index gets the button, e.g. index 2 of 3 drawables; with a single
        // drawable the only page is also the last.
        if (position == drawables.length - 1) {
            view = View.inflate(context, R.layout.pb_startup_intro_page_last, null);
            ViewGroup parent = view.findViewById(R.id.ll_intro_btn_container);
            ImageView btn = new ImageView(context);
            btn.setImageDrawable(context.getResources().getDrawable(R.drawable.pb_btn_trynow));
            parent.addView(btn);
            // Params are read only after addView, because a new ImageView has none until a parent
            // assigns defaults on adding it.
            ViewGroup.LayoutParams params = btn.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (clickListener != null) {
                btn.setOnClickListener(clickListener);
            }
        } else {
            view = View.inflate(context, R.layout.pb_startup_intro_page, null);
        }
        View img = view.findViewById(R.id.iv_intro);
        // An entry left null by a failed decode leaves the page without a background.
        img.setBackground(drawables[position]);
        // The pager expects instantiateItem to attach the view itself; destroyItem detaches it
        // again.
        container.addView(view);
        return view;
    }
}
