package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galrero.pbmobile.hq.ReferenceHandlerInterface;

/**
 * A page of the combined-strategy screen. The screen passes it the trade replies while it is
 * shown; mProgressBar, when set, is the spinner shown while a query is pending.
 */
public abstract class PbMyBaseFragment extends Fragment implements ReferenceHandlerInterface {
    protected View mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateViewPrepare(getActivity());
    }

    public abstract View onCreateViewPrepare(Context context);

    public void showProgressbar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void dismissProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
