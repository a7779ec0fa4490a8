/*
 * Shows the current account's settlement statement as plain text in a web view. The request is
 * sent once when the page is created, and only the reply whose request number matches it is drawn.
 * An error reply shows the server's text or a fixed message, and a reply without data shows an
 * empty page.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.PbTradeJSDManager;

import net.minidev.json.JSONObject;

/**
 * Settlement statement query page (802309): asks for the current account's statement and shows
 * it in a web view. Unlike the confirm page (802312) it only displays.
 */
public class PbTradeJSDWebActivity extends PbBaseActivity {
    private PbWebView webView;
    /**
     * Stays -1 until the request is sent, so no reply can match before then.
     */
    private int requestNo = -1;

    private final PbHandler responseHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The base check runs first, and any message it turns down is dropped.
            if (bundle == null || !preHandleMessage(msg)) {
                return;
            }
            if (msg.what != 1000 || bundle.getInt("functionNO") != 6072 || bundle.getInt("requestNO") != requestNo) {
                return;
            }
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            String content;
            if (jData == null) {
                content = "";
            } else if (PbSTD.StringToInt(jData.getAsString("1")) < 0) {
                String error = jData.getAsString("2");
                // An absent or empty error text falls back to a fixed "load failed" message.
                content = error == null || error.isEmpty() ? "加载失败，请稍后查询！" : error;
            } else {
                content = PbTradeJSDManager.getInstance().parseJSDContent(jData);
            }
            showContent(content);
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_public_webview_activity);
        webView = (PbWebView) findViewById(R.id.pbwv);
        // The page id is set before the request, because the request is sent with it.
        mPagerId = 802309;
        // The handler is in place before the request goes out.
        mBaseHandler = responseHandler;
        requestNo = PbTradeJSDManager.getInstance().requestTradeStatements(mPagerId);
    }

    private void showContent(String content) {
        // Escaping makes the statement show literally, and the pre block keeps its spacing and
        // column layout.
        String html = "<html><body><pre style=\"font-size:12px\">" + Html.escapeHtml(content == null ? "" : content) + "</pre></body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
