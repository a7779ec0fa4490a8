/*
 * Base fragment that, in onCreate, keeps the host activity and its ACache for subclasses, and
 * tracks liveness through isActive.
 */
package com.welbevo.app.fragment;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welbevo.app.util.ACache;

public class BaseFragment extends Fragment {
    protected ACache mAcahe;
    protected Activity mActivity;

    /**
     * True from onCreate until onDestroy, so delayed callbacks can skip work after destruction.
     */
    protected boolean isActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mAcahe = ACache.get(mActivity);
        isActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
    }
}
