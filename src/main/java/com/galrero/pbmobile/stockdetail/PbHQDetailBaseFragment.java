package com.galrero.pbmobile.stockdetail;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.settings.broadcast.PbBroadcast;

import java.util.ArrayList;

/**
 * Base of the contract detail fragments the detail screen switches between: each names its layout
 * and page id, builds its views and data in the steps below, and listens to local broadcasts while
 * attached.
 */
public abstract class PbHQDetailBaseFragment extends PbBaseFragment {

    private final ArrayList<BroadcastReceiver> mReceivers = new ArrayList<>();
    private Context mReceiverContext;

    protected abstract int getFragmentLayoutResId();

    protected abstract int getFragmentPagerId();

    protected void initFragmentView() {
    }

    protected void initFragmentData() {
    }

    /**
     * Hands the shown contract to the detail screen (title, contract list).
     */
    protected void setFragmentData() {
    }

    /**
     * Whether a vertical fling may switch the screen to another contract now.
     */
    protected boolean isContractChangeable() {
        return true;
    }

    public void onThemeChanged() {
    }

    /**
     * Turns the screen between portrait and landscape.
     */
    public void switchOrientation() {
    }

    protected void addReceiver(String action, PbBroadcast.SettingReceiver receiver) {
        Context context = getActivity();
        BroadcastReceiver registered = PbBroadcast.getInstance().register(context, action, receiver);
        if (registered != null) {
            mReceiverContext = context;
            mReceivers.add(registered);
        }
    }

    protected void removeAllReceivers() {
        for (BroadcastReceiver receiver : mReceivers) {
            PbBroadcast.getInstance().unRegisterBroadcast(mReceiverContext, receiver);
        }
        mReceivers.clear();
    }
}
