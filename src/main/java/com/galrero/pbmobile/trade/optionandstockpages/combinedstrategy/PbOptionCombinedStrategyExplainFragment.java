/*
 * Shows the strategy explanation page in a web view, with a JavaScript bridge registered under the
 * name "pbE". A cover view is shown while each page loads and hidden when loading finishes.
 * Messages delivered to onOriginalMsg are passed back to the page as callback data.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 * 组合策略构建页 - (策略说明)
 */
public class PbOptionCombinedStrategyExplainFragment extends PbMyBaseFragment implements ReferenceHandlerInterface {
    private PbWebView webView;

    @Override
    public View onCreateViewPrepare(Context context) {
        View rootView = View.inflate(getActivity(), R.layout.pb_option_strategy_explain_fragment_layout, null);
        webView = (PbWebView) rootView.findViewById(R.id.pb_zhcl_webview);
        rootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));


        View occupyView = rootView.findViewById(R.id.pb_zhcl_occupy);
        occupyView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));


        // The bridge engine uses the current top page's id for both of its id arguments, together
        // with that page's handler, so native replies are routed through that page's listener.
        int nPageID = PbUIManager.getInstance().getTopPageId();
        Handler handler = PbUIManager.getInstance().getUIListener(nPageID).getHandler();
        PbEngine pbEngine = new PbEngine(nPageID, nPageID, handler, getActivity());
        webView.addJsBridge(pbEngine, "pbE");


        webView.setWebChromeClient(new PbWebChromeClient(getActivity()));

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Covers the web view while a page is loading.
                occupyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Uncovers the web view once loading is done.
                occupyView.setVisibility(View.GONE);
            }
        };

        webView.setWebViewClient(webViewClient);

        String url = PbOptionCombinedStrategyUtils.getStrategyExplainUrl();
        // Only an address containing "html" is loaded, after the engine rewrites it; otherwise
        // nothing is loaded.
        if (url.contains("html")) {
            webView.loadUrl(pbEngine.parseUrl(url));
        }

        return rootView;
    }

    @Override
    public void onOriginalMsg(Message msg) {
        // Forwards the message's data bundle to the page's JavaScript callback.
        PbJSUtils.setCallbackDataToJs(msg.getData(), webView);
    }

}
