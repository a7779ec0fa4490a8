/*
 * Shows a titleless screen whose fragment is chosen by the "pageId" extra; only 803002 loads a
 * fragment, PbSelfBackFragment. The activity also implements the self-stock listener, so that
 * fragment can register horizontal scroll views here. When one of them scrolls, the others follow
 * to the same offset, and resetToPosSelf returns them all to zero.
 */
package com.galrero.pbmobile;

import android.os.Bundle;
import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.selfstock.PbOnSelfFragmentListener;
import com.galrero.pbmobile.selfstock.PbSelfBackFragment;

import java.util.ArrayList;
import java.util.List;

public class PbPublicNoTitleActivity extends PbBaseActivity implements PbOnSelfFragmentListener {
    /**
     * Set only for 803002 and otherwise left at 0, in which case onScrollChanged moves nothing.
     */
    private int pageId;
    protected List<PbCHScrollView> mSelfHScollViews = new ArrayList<PbCHScrollView>();

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set first so the fragment's frame exists.
        setContentView(R.layout.pb_public_notitle_activity);
        loadPage();
    }

    //根据pageId加载对应的页面
    private void loadPage() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null)
            return;
        // A missing pageId reads as 0 and falls to the default case, leaving the frame empty.
        int pageId = bundle.getInt("pageId");

        switch (pageId) {
            case 803002: {
                this.pageId = 803002;
                turnToFragment(null, new PbSelfBackFragment(), R.id.frame_public_notitle_activity, null);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        if (pageId == 803000 || pageId == 803002) {
            for (PbCHScrollView scrollView : mSelfHScollViews) {
                // The view being touched is skipped so it is not pushed back while it scrolls.
                if (mTouchView != scrollView) {
                    scrollView.smoothScrollTo(l, t);
                }
            }
        }
    }

    @Override
    public void clearSelfHScrollView() {
        if (mSelfHScollViews == null) {
            mSelfHScollViews = new ArrayList<PbCHScrollView>();
        }
        mSelfHScollViews.clear();
    }

    @Override
    public void addSelfHScrollView(PbCHScrollView scrollView) {
        if (mSelfHScollViews == null) {
            mSelfHScollViews = new ArrayList<PbCHScrollView>();
        }
        mSelfHScollViews.add(scrollView);
    }

    @Override
    public void addSelfHViews(final PbCHScrollView scrollView, ListView listView) {
        // A new view takes the first view's offset, posted so it runs after the list lays out; for
        // example, a first view at 120 moves the new one to 120.
        if (!mSelfHScollViews.isEmpty()) {
            final int scrollPos = mSelfHScollViews.get(0).getScrollX();
            if (scrollPos != 0) {
                // With no list the offset is not copied, but the view is still added below.
                if (listView == null) return;
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(scrollPos, 0);
                    }
                });
            }
        }
        mSelfHScollViews.add(scrollView);
    }

    @Override
    public void resetToPosSelf() {
        for (PbCHScrollView scrollView : mSelfHScollViews) {
            scrollView.smoothScrollTo(0, 0);
        }
    }
}
