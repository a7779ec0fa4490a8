/*
 * Connects the ID-card, bank-card and liveness checks to the PrideRex helper classes. Each start
 * method builds a new helper from the given Handler and Activity and starts it at once, so no
 * helper is kept between calls. Results come back through onActivityResult, which the hosting
 * Activity must forward here; it passes the same arguments to four static handlers in a fixed
 * order and does no request-code filtering itself.
 */
package com.galrero.ocrpayegis.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import cn.priderex.authsdk.BeginAuthenticationActivity;

import com.galrero.thirdsdkinterface.PbPrideRexManagerInterface;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexBankCard;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexOcr;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexQY;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexRemote;

/**
 * The ID-card, bank-card and liveness checks an H5 page starts, handed to the PrideRex managers.
 */
public class PbPrideRexManager implements PbPrideRexManagerInterface {

    static {
        // Runs once when the class loads, before any method here can start a check, so the OCR
        // helper knows which Activity to open.
        PrideRexOcr.setOcrActivity(BeginAuthenticationActivity.class);
    }

    public void startIdAuth(Handler handler, Activity activity) {
        new PrideRexOcr(handler, activity).startOcr();
    }

    public void startBankCard(Handler handler, Activity activity) {
        new PrideRexBankCard(handler, activity).startBankCard();
    }

    public void startLivenessTest(Handler handler, Activity activity, String token) {
        new PrideRexRemote(handler, activity).startLivenessTest(token);
    }

    public void startIdAuthAndLiveCheck(Handler handler, Activity activity) {
        PrideRexManager manager = new PrideRexManager(handler, activity);
        // The live-test request must be set before startAuthProcess, or the combined process runs
        // without the liveness step.
        manager.setLiveTestRequested(true);
        manager.startAuthProcess();
    }

    public void getIdCardData(Handler handler, Activity activity, String message) {
        new PrideRexOcr(handler, activity).getIdCardData(message);
    }

    public void startLivenessTestQY(Handler handler, Activity activity) {
        new PrideRexQY(handler, activity).startLivenessTest();
    }

    /**
     * Every result goes to all four handlers, each of which receives the same request code, result
     * code and data.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity) {
        PrideRexOcr.onActivityResult(requestCode, resultCode, data, handler, activity);
        PrideRexBankCard.onActivityResult(requestCode, resultCode, data, handler, activity);
        PrideRexQY.onActivityResult(requestCode, resultCode, data, handler, activity);
        PrideRexRemote.onActivityResult(requestCode, resultCode, data, handler, activity);
    }
}
