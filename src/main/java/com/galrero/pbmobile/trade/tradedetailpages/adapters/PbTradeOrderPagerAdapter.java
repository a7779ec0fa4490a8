/*
 * Builds each ViewPager page from its entry in items. A View is used as is; a Fragment gets a new
 * FrameLayout with a generated id and is committed into it through the owner's child fragment
 * manager; any other object yields an empty FrameLayout. The entry is stored as the page's tag so
 * destroyItem can find the fragment, and the page view itself is the key object the pager
 * compares. setViewList and setTagList do not notify, so callers follow them with
 * notifyDataSetChanged.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.galrero.pbmobile.settings.PbTradeBottomTagUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the order page's lower area. An entry is a View, a Fragment (added as a child of the
 * owner) or a placeholder shown empty until its page is built.
 */
public class PbTradeOrderPagerAdapter extends PagerAdapter {
    private final Fragment owner;
    private List<Object> items = new ArrayList<>();
    private List<PbTradeBottomTagUtils.BottomTag> tags = new ArrayList<>();

    public PbTradeOrderPagerAdapter(Fragment owner) {
        this.owner = owner;
    }

    public void setViewList(List<Object> items) {
        this.items = items;
    }

    public void setTagList(List<PbTradeBottomTagUtils.BottomTag> tags) {
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < tags.size() ? tags.get(position).name : "";
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object item = items.get(position);
        View page;
        if (item instanceof View) {
            page = (View) item;
            // A View can have only one parent, so it is detached from wherever an earlier page put
            // it before being added here.
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
        } else {
            page = new FrameLayout(container.getContext());
            if (item instanceof Fragment) {
                page.setId(View.generateViewId());
            }
        }
        // The page must be in the hierarchy before the add commits, so the fragment manager can
        // find the container id.
        container.addView(page);
        if (item instanceof Fragment) {
            Fragment fragment = (Fragment) item;
            if (fragment.isAdded()) {
                // A fragment still attached from an earlier page is removed first, since adding an
                // already-added fragment is rejected; commitNow makes the removal finish before
                // the add.
                owner.getChildFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            }
            owner.getChildFragmentManager().beginTransaction().add(page.getId(), fragment).commitNowAllowingStateLoss();
        }
        page.setTag(item);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View page = (View) object;
        Object item = page.getTag();
        // Removal is skipped once the owner's state is saved, but the view is still taken out of
        // the container.
        if (item instanceof Fragment && ((Fragment) item).isAdded() && !owner.getChildFragmentManager().isStateSaved()) {
            owner.getChildFragmentManager().beginTransaction().remove((Fragment) item).commitNowAllowingStateLoss();
        }
        container.removeView(page);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are swapped in place when built, so every page is rebuilt on a change.
        return POSITION_NONE;
    }
}
