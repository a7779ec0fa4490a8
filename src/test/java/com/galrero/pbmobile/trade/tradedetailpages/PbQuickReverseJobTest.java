package com.galrero.pbmobile.trade.tradedetailpages;

import static com.galrero.pbmobile.trade.PbTradeSteps.click;
import static com.galrero.pbmobile.trade.PbTradeSteps.idle;
import static com.galrero.pbmobile.trade.PbTradeSteps.openOrderPage;
import static org.junit.Assert.assertEquals;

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

/** Job 37: a quick reverse opens the other side whether its close rests and fills later or fills at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.welbevo.app.SywgqhMobileApplication.class)
public class PbQuickReverseJobTest {

    @BeforeClass
    public static void startServers() {
        PbHttpServer.start();
    }

    @Test
    public void job37_aReverseOpensWhetherItsCloseRestsOrFillsAtOnce() throws Exception {
        PbTradeSteps.appStarted();
        PbTradeDetailActivity a = openOrderPage((short) 2000, "rb2510");
        ((EditText) a.findViewById(R.id.edit_quantity)).setText("2");
        a.findViewById(R.id.rl_btn_buy).performClick();
        idle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认买入开仓");
        idle(1500);
        // The reverse prices at the queue price (a sell at the ask), so its close rests.
        ListView positions = a.findViewById(R.id.pb_trade_new_cc_listview);
        reverse(positions, 2);
        PbQuoteServer.Contract c = PbQuoteServer.getInstance().find(2000, "rb2510");
        c.last = c.roundToTick(c.last + 10 * c.tick);
        PbTradeServer.getInstance().onPriceMoved(c);
        idle(1500);
        assertEquals(1, opens("1"));

        // Reversed again at the counterparty price (a buy at the ask), the close fills at once.
        reverse(positions, 0);
        idle(1500);
        assertEquals(2, opens("0"));
    }

    private static void reverse(ListView positions, int mode) throws InterruptedException {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKJFSMode_QH", mode);
        positions.getAdapter().getView(0, null, positions).performClick();
        idle(300);
        click(positions.getAdapter().getView(0, null, positions), "反手");
        idle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认快捷反手");
        idle(500);
    }

    /** The opening orders of the account in one direction ("0" buy, "1" sell). */
    private static int opens(String direction) {
        String orders = PbTradeServer.getInstance().snapshot(PbJYDataManager.getInstance().getCurrentCid(), 6019);
        int n = 0;
        for (Object o : (JSONArray) ((JSONObject) JSONValue.parse(orders)).get("data")) {
            n += direction.equals(((JSONObject) o).get("112")) && "0".equals(((JSONObject) o).get("117")) ? 1 : 0;
        }
        return n;
    }
}
