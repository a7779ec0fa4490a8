package com.galrero.pbmobile.trade.personalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeJobsSupport;
import com.galrero.pbmobile.trade.eligibility.PbMyEligibilityActivity;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.stubserver.PbHttpServer;

import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 54 and 55: the logged-in account's risk test result and personal information, as the trade server keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbAccountInfoJobsTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @Before
    public void appStarted() {
        PbTradeJobsSupport.appStarted();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void job54_riskTestResultFromTheServerShows() throws Exception {
        PbTradeJobsSupport.login("0", "10010001", "444444");
        JSONObject risk = (JSONObject) PbTradeJobsSupport.accountData("10010001").get("risk");

        Activity a = Robolectric.buildActivity(PbMyEligibilityActivity.class).setup().get();

        assertTrue(PbTradeJobsSupport.waitFor(() -> risk.getAsString("result").equals(text(a, R.id.tv_test_result))));
        assertTrue(text(a, R.id.tv_deadline).contains(risk.getAsString("validUntil")));
    }

    @Test
    public void job55_personalInformationFromRequest6032Shows() throws Exception {
        PbTradeJobsSupport.login("6", "30010001", "222222");
        JSONObject profile = (JSONObject) PbTradeJobsSupport.accountData("30010001").get("profile");

        Activity a = Robolectric.buildActivity(PbPersonalInfoActivity.class).setup().get();

        assertTrue(PbTradeJobsSupport.waitFor(() -> profile.getAsString("281").equals(text(a, R.id.et_cellphone_number))));
        // The customer id shows starred as account numbers are everywhere.
        assertEquals(PbTradeDetailUtils.secrityAccount("30010001"), text(a, R.id.et_customer_id));
        assertEquals(profile.getAsString("929"), text(a, R.id.et_address));
        assertEquals(profile.getAsString("920"), text(a, R.id.et_email));
    }
}
