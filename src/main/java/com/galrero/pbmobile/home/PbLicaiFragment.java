/*
 * Shows the H5 page for pager 906000 in a web view, reusing the user-page layout with its header
 * and settings icon hidden. initView fixes the pager id before initData creates a PbEngine for
 * owner and receiver 906000 and loads that pager's configured URL or a bundled default path.
 * Messages sent to handleMessage are ignored.
 */
package com.galrero.pbmobile.home;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

public class PbLicaiFragment extends PbBaseWebViewFragment {
    private View rootView;
    private TextView titleView;

    @Override
    public View initView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_user_fragment, null);
        rootView = view;
        // Sets the pager id here, before initData and the base class read it.
        mPagerId = 906000;
        mBaseHandler = mHandler;

        initViews();

        return view;
    }

    private void initViews() {
        mPbWebView = rootView.findViewById(R.id.pbwv_setting);

        // If either view is missing, the exception is swallowed and the page still loads.
        try {
            rootView.findViewById(R.id.ind_my_fragment_head).setVisibility(View.GONE);
            ((ImageView)rootView.findViewById(R.id.im_setting)).setVisibility(View.GONE);
        } catch (Exception e) {}
    }

    @Override
    public void initData() {
        super.initData();
        mOwner = 906000;
        mReceiver = 906000;
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        // A pager URL configured for 906000 wins. An empty or null one falls back to the relative
        // info path, and both go through parseUrl.
        String utlByPagerId = PbGlobalData.getInstance().getUrlByPagerID(906000);
        if (!TextUtils.isEmpty(utlByPagerId)) {
            mPbWebView.loadUrl(mPbEngine.parseUrl(utlByPagerId));
        } else {
            mPbWebView.loadUrl(mPbEngine.parseUrl("web1/modules/info/index.html"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    @Override
    public void handleMessage(Message message) {

    }
}
