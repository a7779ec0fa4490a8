package com.galrero.pbmobile.trade.tradedetailpages;

import static com.galrero.pbmobile.trade.PbTradeSteps.click;
import static com.galrero.pbmobile.trade.PbTradeSteps.idle;
import static com.galrero.pbmobile.trade.PbTradeSteps.openOrderPage;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.stubserver.PbQuoteServer;
import com.galrero.stubserver.PbTradeServer;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 37: a quick reverse whose close rests and fills later still opens the other side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbQuickReverseJobTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @Test
    public void job37_aReverseWhoseCloseFillsLaterStillOpens() throws Exception {
        PbTradeSteps.appStarted();
        PbTradeDetailActivity a = openOrderPage((short) 2000, "rb2510");
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("2");
        a.findViewById(R.id.rl_btn_buy).performClick();
        idle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认买入开仓");
        idle(1500);
        // The reverse prices at the queue price (a sell at the ask), so its close rests.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKJFSMode_QH", 2);
        ListView positions = a.findViewById(R.id.pb_trade_new_cc_listview);
        positions.getAdapter().getView(0, null, positions).performClick();
        idle(300);
        click(positions.getAdapter().getView(0, null, positions), "反手");
        idle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认快捷反手");
        idle(500);
        PbQuoteServer.Contract c = PbQuoteServer.getInstance().find(2000, "rb2510");
        c.last = c.roundToTick(c.last + 10 * c.tick);
        PbTradeServer.getInstance().onPriceMoved(c);
        idle(1500);

        String orders = PbTradeServer.getInstance().snapshot(PbJYDataManager.getInstance().getCurrentCid(), 6019);
        boolean sellOpen = false;
        for (Object o : (JSONArray) ((JSONObject) JSONValue.parse(orders)).get("data")) {
            sellOpen |= "1".equals(((JSONObject) o).get("112")) && "0".equals(((JSONObject) o).get("117"));
        }
        assertTrue(orders, sellOpen);
    }
}
