/*
 * Forwards the fragment's own onResume and onStop to one listener set beforehand, passing the host
 * activity, so the listener follows that activity's lifecycle; with no listener set nothing is
 * reported.
 */
package com.galrero.pbmobile.utils;

import android.app.Fragment;

/**
 * A headless fragment that reports its activity's resume and stop.
 */
public class PbLifecycleFragment extends Fragment {
    private PbInterfaceActivityLifeChanged listener;

    public void setActivityLifeChangedListener(PbInterfaceActivityLifeChanged listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity() is null once the fragment is detached, so the check keeps a null activity
        // from reaching the listener.
        if (listener != null && getActivity() != null) {
            listener.onActivityResume(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null && getActivity() != null) {
            listener.onActivityStop(getActivity());
        }
    }
}
