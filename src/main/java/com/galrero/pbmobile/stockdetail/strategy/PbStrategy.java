/*
 * Fetches strategy signals for a futures contract's K-line from a server, and decides whether they
 * should be drawn at all. The server's base address is read from preferences. All network work
 * goes through one shared singleton on a single background thread, so requests run one at a time
 * in the order they were submitted, and signal results are posted back on the main thread.
 * getStrategy and requestContractStrategy each build a URL from the stored address and fetch it
 * with get. Each accepts either a bare JSON array or the "data" array of a JSON object. With no
 * stored address, both return without doing anything.
 */
package com.galrero.pbmobile.stockdetail.strategy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.settings.PbSignalSettingActivity;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Technical strategy signals of futures K-lines, asked from the strategy server and shown as the
 * signal settings allow.
 */
public class PbStrategy {

    public static final String TAG = "PbStrategy";

    /** where the strategy server's address is kept */
    public static final String CONFIG = "MySettingConfig";
    public static final String KEY_SERVER_URL = "strategy_server_url";

    public interface OnStrategyReturn {
        void onReturn(String extCode, String period, ArrayList<StrategySign> signals);
    }

    /**
     * Created lazily under the class lock in getInstance, so every caller shares one executor and
     * one strategy list.
     */
    private static PbStrategy sInstance;

    /**
     * A single worker thread: the strategy list load and all signal requests queue behind each
     * other.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until a load returns an array; a failed request or a non-array answer leaves it
     * null, so the next getStrategy call tries again.
     */
    private JSONArray mStrategies;

    public static synchronized PbStrategy getInstance() {
        if (sInstance == null) {
            sInstance = new PbStrategy();
        }
        return sInstance;
    }

    /**
     * Empty string when nothing is stored; hasServerUrl treats that as no server.
     */
    private String getServerUrl() {
        return PbPreferenceEngine.getInstance().getString(CONFIG, KEY_SERVER_URL, "");
    }

    public boolean hasServerUrl() {
        return !TextUtils.isEmpty(getServerUrl());
    }

    /**
     * Loads the list of strategies the server offers, once per start.
     */
    public void getStrategy() {
        if (!hasServerUrl() || mStrategies != null) {
            return;
        }
        final String url = getServerUrl() + "/strategy/list";
        mExecutor.execute(() -> {
            // get returns "" on any failure, which parses to no array, so the list is left
            // untouched.
            Object result = JSONValue.parse(get(url));
            if (result instanceof JSONObject) {
                result = ((JSONObject) result).get("data");
            }
            if (result instanceof JSONArray) {
                mStrategies = (JSONArray) result;
            }
        });
    }

    /**
     * Asks the signals of one contract and period between two bar times; the answer comes back on
     * the main thread with the contract and period it was asked for.
     */
    public void requestContractStrategy(final OnStrategyReturn callback, String market, final String extCode,
                                        final String period, String start, String end) {
        // With no server, no callback or no contract code, nothing is sent and the callback is
        // never called.
        if (!hasServerUrl() || callback == null || TextUtils.isEmpty(extCode)) {
            return;
        }
        final String url;
        // A null market, period, start or end becomes an empty query value. If encoding throws,
        // the method returns without calling back.
        try {
            url = getServerUrl() + "/strategy/signals?exchange=" + URLEncoder.encode(nonNull(market), "UTF-8")
                    + "&instrument=" + URLEncoder.encode(extCode, "UTF-8")
                    + "&period=" + URLEncoder.encode(nonNull(period), "UTF-8")
                    + "&start=" + URLEncoder.encode(nonNull(start), "UTF-8")
                    + "&end=" + URLEncoder.encode(nonNull(end), "UTF-8");
        } catch (Exception e) {
            return;
        }
        mExecutor.execute(() -> {
            // A network or parse failure yields an empty list, so once the request is queued the
            // callback is still called, just with no signs.
            final ArrayList<StrategySign> signs = parseSigns(get(url));
            PbLog.d(TAG, " signals of " + extCode + " " + period + ": " + signs.size());
            // Posted to the main looper so the callback can touch views.
            mMainHandler.post(() -> callback.onReturn(extCode, period, signs));
        });
    }

    /**
     * Signals are drawn on futures K-lines only, when the signal switch, the contract's breed and
     * the cycle are all switched on in the signal settings.
     */
    public boolean isShowRequestStrategy(int viewType, PbStockRecord record) {
        // Checks run in turn: K-line view, futures market, the master switch, the breed switches,
        // then the cycle switches. The first that fails ends with false.
        if (record == null || !PbViewTools.isKLineViewType(viewType)) {
            return false;
        }
        if (!PbDataTools.isStockQH(record.MarketID, record.GroupFlag)) {
            return false;
        }
        if (!PbSignalSettingActivity.getShowTechSignalSetting()) {
            return false;
        }
        String breed = getBreedCode(record.ContractID);
        // A contract with no leading letters has an empty breed and skips the single-breed check,
        // but it still needs the all-breeds switch on.
        if (!PbSignalSettingActivity.getShowAllBreedsSetting()
                || (!breed.isEmpty() && !PbSignalSettingActivity.getSingleBreedSetting(breed))) {
            return false;
        }
        // The view type itself, as text, is the key of the per-cycle switch.
        return PbSignalSettingActivity.getShowAllCyclesSetting()
                && PbSignalSettingActivity.getSingleCycleSetting(String.valueOf(viewType));
    }

    /**
     * Takes the leading letters of the contract id: "rb2410" gives "rb", and "2410" gives "".
     */
    private static String getBreedCode(String contractId) {
        if (contractId == null) {
            return "";
        }
        int i = 0;
        while (i < contractId.length() && Character.isLetter(contractId.charAt(i))) {
            i++;
        }
        return contractId.substring(0, i);
    }

    /**
     * Items that are not JSON objects are skipped; fields missing from an item stay null in its
     * sign.
     */
    private static ArrayList<StrategySign> parseSigns(String body) {
        ArrayList<StrategySign> signs = new ArrayList<>();
        Object result = JSONValue.parse(body);
        if (result instanceof JSONObject) {
            result = ((JSONObject) result).get("data");
        }
        if (!(result instanceof JSONArray)) {
            return signs;
        }
        for (Object item : (JSONArray) result) {
            if (!(item instanceof JSONObject)) {
                continue;
            }
            JSONObject obj = (JSONObject) item;
            StrategySign sign = new StrategySign();
            sign.datetime = obj.getAsString("datetime");
            sign.price = obj.getAsString("price");
            sign.color = obj.getAsString("color");
            sign.name = obj.getAsString("name");
            signs.add(sign);
        }
        return signs;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Connect and read each time out after 10 seconds. A non-200 status or any exception returns
     * "", and an opened connection is disconnected in every case.
     */
    private static String get(String address) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The whole body is collected before it is decoded as UTF-8, so a multi-byte character
            // split across two reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            PbLog.d(TAG, " request failed: " + e.getMessage());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
