/*
 * Checks that the quote and trade modules answer requests from the contracts in
 * stubs/data/market.json. The quote test registers a quote listener, requests one contract and
 * compares the stored record with that contract's entry, scaled by the record's price rate. The
 * trade test logs in twice, places a limit order and queries positions. Replies reach a handler
 * registered under PAGE, which stores each message's data with its "what" value, and reply()
 * searches those by function and request number. Requests are queued first and delivered by idling
 * the main looper, so every check follows an idle().
 */
package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbkit.module.PbModuleController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The quote and trade modules answer the program's requests from the servers' data file
 * (stubs/data/market.json) through the program's own module callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbModuleServersTest {

    /**
     * Serves as the page id of the UI listener and as the first two arguments of every trade call,
     * which routes the trade replies to that listener.
     */
    private static final int PAGE = 880777;

    /**
     * Filled on the main looper by the handler set up in setUp and searched by reply().
     */
    private final List<Bundle> pageMessages = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Initialized before each test so the module controller has a context before any module is
        // started or called.
        PbModuleController.getInstance().initialize(context, "");
        PbUIListener listener = new PbUIListener();
        listener.regHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The data is copied into a new Bundle because the Message is recycled once
                // handled; "what" is added so reply() can filter on it.
                Bundle b = new Bundle(msg.getData());
                b.putInt("what", msg.what);
                pageMessages.add(b);
            }
        });
        // Registering the listener under PAGE lets replies addressed to that page reach the
        // handler.
        PbUIManager.getInstance().regUIListener(PAGE, null, listener);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject contract(String code) throws Exception {
        // The file is re-read on every call, so each test sees the data file as it is on disk,
        // relative to the working directory.
        String text = new String(Files.readAllBytes(Paths.get("stubs/data/market.json")), StandardCharsets.UTF_8);
        for (Object o : (JSONArray) ((JSONObject) JSONValue.parse(text)).get("contracts")) {
            // Returns the first entry whose "code" matches; an unknown code fails the test with
            // the code as its message.
            if (code.equals(((JSONObject) o).getAsString("code"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(code);
    }

    /** The price the server has reached at start: it has played all but the last ten minutes of the path. */
    private static double startPrice(JSONObject c) {
        JSONArray minutes = (JSONArray) c.get("minutes");
        // The index size - 11 leaves ten entries after it: with 240 minutes the start price is
        // entry 229, and entries 230 to 239 are still to come.
        return ((Number) minutes.get(minutes.size() - 11)).doubleValue();
    }

    private Bundle reply(int function, int reservId) {
        for (Bundle b : pageMessages) {
            // Only messages with what 1000 count as replies; the first one matching both the
            // function and the request number is used.
            if (b.getInt("what") == 1000 && b.getInt("functionNO") == function && b.getInt("reservId") == reservId) {
                return b;
            }
        }
        throw new AssertionError("no reply " + function + " for " + reservId);
    }

    @Test
    public void quoteOfADataFileContractComesBackThroughTheQuoteController() throws Exception {
        // The quote module is started before any request so the request has a module to go to.
        PbHQController.getInstance().startModule(90000, "");
        final List<int[]> replies = new ArrayList<>();
        PbHQController.getInstance().addHQListener(new PbHQListener() {
            @Override
            public void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqNo, int functionNo,
                                          long errorCode, int isLastPack, int size, JSONObject data) {
                // Records each request number and function number pair, so the check below can
                // look for the reply to this request among all the others.
                replies.add(new int[]{reqNo, functionNo});
            }

            @Override
            public void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data) {
            }

            @Override
            public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codes, int reservId, int topic, int submode, JSONObject data) {
            }

            @Override
            public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codes, int reqNo) {
            }

            @Override
            public void onHQTrendDataResult(ArrayList<PbCodeInfo> codes, int reservId) {
            }

            @Override
            public void onHQKLineDataResult(ArrayList<PbCodeInfo> codes, int reservId) {
            }

            @Override
            public void onHQDetailDataResult(ArrayList<PbCodeInfo> codes, int reservId) {
            }
        });
        ArrayList<PbCodeInfo> codes = new ArrayList<>();
        codes.add(new PbCodeInfo((short) 2000, "rb2510"));

        // The returned request number must be positive and must match one reply with function 10
        // once the looper has been idled.
        int reqNo = PbHQDataManager.getInstance().requestQueryQuotation(codes);
        idle();

        assertTrue(reqNo > 0);
        boolean answered = false;
        for (int[] r : replies) {
            answered |= r[0] == reqNo && r[1] == 10;
        }
        assertTrue(answered);
        PbStockRecord stock = new PbStockRecord();
        // getHQData fills the record from the data returned for market 2000 and contract rb2510,
        // and returns false if there is none.
        assertTrue(PbHQDataManager.getInstance().getHQData(stock, (short) 2000, "rb2510", -1));
        JSONObject rb = contract("rb2510");
        assertEquals("螺纹钢2510", stock.ContractName);
        // Stored prices are integers scaled by PriceRate and rounded: a start price of 3512.5 at
        // rate 10 must appear as 35125.
        assertEquals(Math.round(startPrice(rb) * stock.PriceRate), stock.HQRecord.nLastPrice);
        assertEquals(Math.round(((Number) rb.get("lastClose")).doubleValue() * stock.PriceRate), stock.HQRecord.nLastClose);
    }

    @Test
    public void anOrderChangesThePositionTheNextQueryReturns() throws Exception {
        PbTradeRequestService trade = PbTradeRequestService.getInstance();
        byte[] err = new byte[4096];

        // The same account logs in twice, first with a password the server refuses and then with
        // the accepted one, and each call's return value serves as that login's reply id.
        int refused = trade.WTUserLogin(PAGE, PAGE, "8".getBytes(), "0".getBytes(), "80010001".getBytes(),
                "000000".getBytes(), 0, "", err, 4096);
        int cid = trade.WTUserLogin(PAGE, PAGE, "8".getBytes(), "0".getBytes(), "80010001".getBytes(),
                "111111".getBytes(), 0, "", err, 4096);
        idle();

        JSONObject bad = (JSONObject) reply(6011, refused).getSerializable("jData");
        // The refused login's reply has a negative value under "1" and the message 密码错误 under "2";
        // the accepted one has "0".
        assertTrue(Integer.parseInt(bad.getAsString("1")) < 0);
        assertEquals("密码错误", bad.getAsString("2"));
        JSONObject ok = (JSONObject) reply(6011, cid).getSerializable("jData");
        assertEquals("0", ok.getAsString("1"));

        PbTradeData tradeData = new PbTradeData();
        tradeData.cid = cid;
        tradeData.mLoginType = "8";
        // The accepted login's trade data is registered under its cid, so getCurrentTradeData(cid)
        // can later return the held positions.
        PbJYDataManager.getInstance().addUserAndTradeData(new PbUser("8", "0", "80010001", "", ""), tradeData, cid);

        JSONObject rb = contract("rb2510");
        // The limit is the start price plus two ticks: with a start of 3500 and a tick of 1 the
        // order is sent at 3502.
        double limit = startPrice(rb) + 2 * ((Number) rb.get("tick")).doubleValue();
        JSONObject order = new JSONObject();
        order.put("54", "SHFE");
        order.put("63", "rb2510");
        order.put("112", "0");
        order.put("117", "0");
        order.put("130", "2");
        order.put("129", String.valueOf(limit));
        // The order and the position query are both queued before the idle, so the query is
        // answered after the order.
        trade.WTEntrust(PAGE, PAGE, cid, order.toJSONString());
        trade.WTQuStock(PAGE, PAGE, cid, "{}");
        idle();

        // A reply with function 6021 must come back for this login with a non-negative error code.
        assertTrue(reply(6021, cid).getLong("errorCode") >= 0);
        JSONObject hold = PbJYDataManager.getInstance().getCurrentTradeData(cid).GetHoldStock();
        JSONArray rows = (JSONArray) hold.get("data");
        assertNotNull(rows);
        JSONObject row = null;
        for (Object o : rows) {
            // Picks the position row whose key 63 holds rb2510; if several match, the last one
            // wins.
            if ("rb2510".equals(((JSONObject) o).getAsString("63"))) {
                row = (JSONObject) o;
            }
        }
        assertNotNull(row);
        // The row must carry the same values the order sent, "2" and "0", under keys 135 and 112.
        assertEquals("2", row.getAsString("135"));
        assertEquals("0", row.getAsString("112"));
    }
}
