// Stand-in for the maker's native quote module (com.galrero.hqunit.PbHQService) and its connection to the quote
// server: requests are answered by the quote server stand-in (com.galrero.stubserver.PbQuoteServer) through the
// module callback; the read calls fill the hqunit records from the same server's books.
package com.galrero.hqunit;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbContractKey;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbFutureBaseInfoRecord;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbHQArrayRetData;
import com.galrero.hqunit.data.PbHQRecord;
import com.galrero.hqunit.data.PbIndexRecord;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbLocalAllOptionData;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbMarketStatusRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbNameTableModule;
import com.galrero.hqunit.data.PbOptionBDGroupDetail;
import com.galrero.hqunit.data.PbOptionBDGroupRecord;
import com.galrero.hqunit.data.PbOptionFilterParam;
import com.galrero.hqunit.data.PbOptionRecord;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.stubserver.PbModuleReply;
import com.galrero.stubserver.PbProgramCallback;
import com.galrero.stubserver.PbQuoteServer;
import com.galrero.stubserver.PbServerData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PbHQService implements PbQuoteServer.PriceListener {

    public static final int FUNC_QUOTATION = 10;
    public static final int FUNC_TREND = 11;
    public static final int FUNC_TICK = 12;
    public static final int FUNC_HISTORY = 13;
    /** The contract rank reply; 26 is the hot-contract ranking, which the controller hands on as such. */
    public static final int FUNC_CONTRACT_RANK = 14;
    public static final int FUNC_MARKET_STATUS = 17;
    public static final int FUNC_CONFIG_FILE = 11927552;

    private int moduleId;
    private String param;
    private PbModuleReply.Sink sink;
    private boolean connected = false;
    private JSONObject acceptedLogin = new JSONObject();
    private final PbQuoteServer server = PbQuoteServer.getInstance();
    /** Subscriptions by contract key, each with the owner and reserve id of its request. */
    private final Map<String, int[]> subscribed = new LinkedHashMap<>();
    /** The K-line period (minutes) last asked for each contract. */
    private final Map<String, Integer> periods = new HashMap<>();

    public PbHQService() {
        this(90000, "");
    }

    public PbHQService(int moduleId, String param) {
        this.moduleId = moduleId;
        this.param = param == null ? "" : param;
        server.addListener(this);
        server.start();
    }

    /** Starts the module as moduleID with its JSON configuration; replies go to callback. */
    public int Init(int moduleID, Object callback, String config) {
        this.moduleId = moduleID;
        this.param = config == null ? "" : config;
        this.sink = new PbProgramCallback(callback);
        return 0;
    }

    public int Exit() {
        connected = false;
        synchronized (subscribed) {
            subscribed.clear();
        }
        return 0;
    }

    private PbModuleReply.Sink sink() {
        return sink != null ? sink : PbProgramCallback.getInstance();
    }

    private void status(int hHQ, int status) {
        status(hHQ, status, new JSONObject());
    }

    private void status(int hHQ, int status, JSONObject data) {
        final PbModuleReply.Sink s = sink();
        if (s instanceof PbProgramCallback) {
            PbModuleReply.post(() -> ((PbProgramCallback) s).onModuleCurStatus(moduleId, hHQ, status, data));
        }
    }

    private int reply(int owner, int reservid, int funcNo, long err, JSONObject data) {
        server.start();
        int reqNo = PbModuleReply.nextRequestNo();
        PbModuleReply.all(sink(), moduleId, reservid, owner, reservid, reqNo, funcNo, err, data);
        return reqNo;
    }

    private static JSONObject codes(List<PbQuoteServer.Contract> list) {
        JSONObject o = new JSONObject();
        JSONArray arr = new JSONArray();
        for (PbQuoteServer.Contract c : list) {
            JSONObject e = new JSONObject();
            e.put("market", String.valueOf(c.market));
            e.put("code", c.code);
            arr.add(e);
        }
        o.put("Data", arr);
        return o;
    }

    private static JSONObject error(String msg) {
        JSONObject o = new JSONObject();
        o.put("1", "-1");
        o.put("2", msg);
        return o;
    }

    /** Contracts named in a request: objects under "1", "2" or "4" with the market under "2"/"3"/"5" and code under "3"/"4"/"6". */
    private List<PbQuoteServer.Contract> contractsOf(String request) {
        List<PbQuoteServer.Contract> out = new ArrayList<>();
        if (request == null || request.isEmpty()) {
            return out;
        }
        Object parsed = JSONValue.parse(request);
        if (!(parsed instanceof JSONObject)) {
            return out;
        }
        JSONObject req = (JSONObject) parsed;
        for (String listKey : new String[]{"1", "2", "4"}) {
            Object l = req.get(listKey);
            if (!(l instanceof JSONArray)) {
                continue;
            }
            for (Object item : (JSONArray) l) {
                if (!(item instanceof JSONObject)) {
                    continue;
                }
                JSONObject e = (JSONObject) item;
                String[][] pairs = {{"2", "3"}, {"3", "4"}, {"5", "6"}};
                for (String[] p : pairs) {
                    String m = e.getAsString(p[0]);
                    String c = e.getAsString(p[1]);
                    PbQuoteServer.Contract found = m == null ? null : server.find(toInt(m), c);
                    if (found != null) {
                        if (!out.contains(found)) {
                            out.add(found);
                        }
                        break;
                    }
                    if (m != null && (c == null || c.isEmpty()) && listKey.equals("2")) {
                        for (PbQuoteServer.Contract mc : server.ofMarket(toInt(m))) {
                            if (!out.contains(mc)) {
                                out.add(mc);
                            }
                        }
                        break;
                    }
                }
            }
        }
        return out;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ module

    public String GetModuleName() {
        String name = PbServerData.s(parseOrEmpty(param), "module_name", "");
        return name.isEmpty() ? (moduleId == 90009 ? "PbModuleHQWP" : "PbModuleHQ") : name;
    }

    private static JSONObject parseOrEmpty(String s) {
        Object o = s == null || s.isEmpty() ? null : JSONValue.parse(s);
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    /**
     * The version is fixed at 1.
     */
    public int GetVersion() {
        return 1;
    }

    public int GetRunStatus() {
        return connected ? 1 : 0;
    }

    public int HQGetConnectionInfo(byte[] connectionInfo, int sizeInfo) {
        JSONObject address = new JSONObject();
        address.put("IP", "127.0.0.1");
        address.put("Port", "0");
        JSONArray servers = new JSONArray();
        servers.add(address);
        JSONObject site = new JSONObject();
        site.put("NetType", "0");
        site.put("Connected", connected ? "0" : "-1");
        site.put("Servers", servers);
        JSONArray list = new JSONArray();
        list.add(site);
        JSONObject o = new JSONObject();
        o.put("List", list);
        return write(connectionInfo, sizeInfo, o.toJSONString());
    }

    /**
     * This gives the same fixed text as HQGetConnectionInfo, since no per-server details are kept.
     */
    public int HQGetConnectionServerInfo(byte[] reciveBuf, int recvBufSize) {
        return HQGetConnectionInfo(reciveBuf, recvBufSize);
    }

    /**
     * Connects and logs in: the module reports connecting (2), logging in (3), markets (4), code tables (5), ready (20).
     * The server takes a cloud token ("13") or an account ("2") of its quote accounts with the MD5 of its password
     * ("3"); any other login is refused with the connection-error state (1). A reconnect logs in as last accepted.
     */
    public int HQConnect(int hHQ, String configFile) {
        JSONObject info = parseOrEmpty(String.valueOf(parseOrEmpty(configFile).get("info")));
        if (configFile == null || configFile.isEmpty()) {
            info = acceptedLogin;
        } else if (!server.quoteLoginAccepted(PbServerData.s(info, "2", ""), PbServerData.s(info, "3", ""),
                PbServerData.s(info, "13", ""))) {
            connected = false;
            status(hHQ, 2);
            JSONObject refused = new JSONObject();
            refused.put("ErrID", "-1");
            refused.put("Error", "行情账号或密码错误");
            status(hHQ, 1, refused);
            return 0;
        }
        acceptedLogin = info;
        connected = true;
        for (int st : new int[]{2, 3, 4, 5, 20}) {
            status(hHQ, st);
        }
        JSONObject status = new JSONObject();
        status.put("1", "0");
        status.put("Data", codes(server.all()).get("Data"));
        PbModuleReply.push(sink(), moduleId, hHQ, hHQ, FUNC_MARKET_STATUS, 0, status);
        return 0;
    }

    public int HQReConnect(int hHQ) {
        return HQConnect(hHQ, "");
    }

    /**
     * Only the flag is cleared. Subscriptions stay, so pushes resume after a later HQConnect or
     * HQReConnect.
     */
    public int HQDisconnect(int hHQ) {
        connected = false;
        return 0;
    }

    public int HQCheckActive(int hHQ) {
        return connected ? 0 : -1;
    }

    public int setSpecficServer(int serverIndex) {
        return 0;
    }

    /**
     * type and timeout are ignored; the right is granted whenever the module is connected.
     */
    public int HQGetRight(int hHQ, int type, int timeout) {
        return connected ? 0 : -1;
    }

    /**
     * The flag is ignored and nothing is released.
     */
    public int releaseIdleMemory(int flag) {
        return 0;
    }

    /**
     * Neither argument is kept, so setting a calculation flag changes no later reply.
     */
    public int setCalcFlag(int calcFlag, String quotationItem) {
        return 0;
    }

    /** Sends the code tables again (state 5), then the refresh reply (state 22, errorcode 0, or -1 when not connected). */
    public int refreshNametable() {
        JSONObject reply = new JSONObject();
        reply.put("errorcode", connected ? "0" : "-1");
        reply.put("count", String.valueOf(connected ? server.all().size() : 0));
        if (connected) {
            status(0, 5);
        }
        status(0, 22, reply);
        return 0;
    }

    public int damageNametable(int market) {
        return 0;
    }

    public int isTradingDay(int marketID, int timedata) {
        return server.isTradingDay(timedata) ? 1 : 0;
    }

    /**
     * The option markets passed in are ignored; every option the server holds is served
     * regardless.
     */
    public int setOptionMarket(int m, int[] markets, int count) {
        return 0;
    }

    /** Quotes of every option contract and its underlying, as sent after the base data at start. */
    public int initOptionQuotation() {
        List<PbQuoteServer.Contract> list = new ArrayList<>();
        for (PbQuoteServer.Contract c : server.all()) {
            if (!c.callPut.isEmpty()) {
                list.add(c);
                PbQuoteServer.Contract u = server.find(c.underlyingMarket, c.underlyingCode);
                if (u != null && !list.contains(u)) {
                    list.add(u);
                }
            }
        }
        return reply(-1, -1, FUNC_QUOTATION, 0, quoteList(list));
    }

    // ------------------------------------------------------------------ requests

    private JSONObject quoteList(List<PbQuoteServer.Contract> list) {
        JSONObject o = new JSONObject();
        JSONArray arr = new JSONArray();
        for (PbQuoteServer.Contract c : list) {
            arr.add(server.quoteJson(c));
        }
        o.put("Data", arr);
        return o;
    }

    public int HQSubscribe(int hHQ, int reservid, int changeOld, String codes) {
        List<PbQuoteServer.Contract> list = contractsOf(codes);
        synchronized (subscribed) {
            if (changeOld != 0 || codes == null || codes.isEmpty()) {
                subscribed.clear();
            }
            for (PbQuoteServer.Contract c : list) {
                subscribed.put(c.key(), new int[]{hHQ, reservid});
            }
        }
        server.start();
        PbModuleReply.push(sink(), moduleId, hHQ, reservid, FUNC_QUOTATION, 0, quoteList(list));
        return PbModuleReply.nextRequestNo();
    }

    public int HQUnSubscribe(int hHQ, int reservid, int changeOld, String codes) {
        synchronized (subscribed) {
            if (codes == null || codes.isEmpty()) {
                subscribed.clear();
            } else {
                for (PbQuoteServer.Contract c : contractsOf(codes)) {
                    subscribed.remove(c.key());
                }
            }
        }
        return 0;
    }

    /**
     * moduleId and jsonDataFlag are ignored. This is a plain quote subscription added to the
     * existing ones, since changeOld is passed as 0.
     */
    public int HQSubscribeData(int hHQ, int moduleId, int reservId, int jsonDataFlag, String request) {
        return HQSubscribe(hHQ, reservId, 0, request);
    }

    /**
     * moduleId and jsonDataFlag are ignored, as in HQSubscribeData.
     */
    public int HQUnSubscribeData(int hHQ, int moduleId, int reservId, int jsonDataFlag, String request) {
        return HQUnSubscribe(hHQ, reservId, 0, request);
    }

    public int HQQueryQuotation(int hHQ, int reservid, String codes) {
        return reply(hHQ, reservid, FUNC_QUOTATION, 0, quoteList(contractsOf(codes)));
    }

    public int HQQueryMarketStatus(int hHQ, int reservid, String marketids) {
        JSONObject o = new JSONObject();
        JSONArray arr = new JSONArray();
        for (Integer m : marketsOf(marketids)) {
            JSONObject e = new JSONObject();
            e.put("market", String.valueOf(m));
            e.put("status", String.valueOf(server.marketStatus(m)));
            e.put("date", String.valueOf(server.getTradeDate()));
            arr.add(e);
        }
        o.put("Data", arr);
        return reply(hHQ, reservid, FUNC_MARKET_STATUS, 0, o);
    }

    private List<Integer> marketsOf(String request) {
        List<Integer> out = new ArrayList<>();
        Object parsed = request == null || request.isEmpty() ? null : JSONValue.parse(request);
        if (parsed instanceof JSONObject) {
            for (Object v : ((JSONObject) parsed).values()) {
                if (v instanceof JSONArray) {
                    for (Object e : (JSONArray) v) {
                        String s = e instanceof JSONObject ? ((JSONObject) e).getAsString("3") : String.valueOf(e);
                        int m = s == null ? -1 : toInt(s);
                        if (m > 0 && !out.contains(m)) {
                            out.add(m);
                        }
                    }
                }
            }
        }
        if (out.isEmpty()) {
            for (PbQuoteServer.Contract c : server.all()) {
                if (!out.contains(c.market)) {
                    out.add(c.market);
                }
            }
        }
        return out;
    }

    /** Base data of the markets or contracts asked (name table entries and option definitions). */
    public int HQQueryBaseData(int hHQ, int reservid, int funcid, String codes) {
        List<PbQuoteServer.Contract> list = contractsOf(codes);
        JSONObject o = new JSONObject();
        JSONArray arr = new JSONArray();
        for (PbQuoteServer.Contract c : list) {
            JSONObject e = new JSONObject();
            e.put("market", String.valueOf(c.market));
            e.put("code", c.code);
            e.put("name", c.name);
            e.put("groupFlag", String.valueOf(c.groupFlag));
            if (!c.callPut.isEmpty()) {
                e.put("underlyingMarket", String.valueOf(c.underlyingMarket));
                e.put("underlyingCode", c.underlyingCode);
                e.put("strike", PbQuoteServer.formatPrice(c, c.strike));
                e.put("expiry", String.valueOf(c.expiry));
            }
            arr.add(e);
        }
        o.put("Data", arr);
        return reply(hHQ, reservid, funcid, 0, o);
    }

    /**
     * neededField is ignored.
     */
    public int HQQueryTrend(int hHQ, int reservid, short marketID, String contractID, String neededField) {
        return queryDetail(hHQ, reservid, marketID, contractID, FUNC_TREND, 0);
    }

    public int HQQueryTick(int hHQ, int reservid, short marketID, String contractID, String neededField) {
        return queryDetail(hHQ, reservid, marketID, contractID, FUNC_TICK, 0);
    }

    /** period is the K-line length in minutes (1440 a day, 10080 a week, 43200 a month). */
    public int HQQueryHistory(int hHQ, int reservid, short marketID, String contractID, int period, String request) {
        return queryDetail(hHQ, reservid, marketID, contractID, FUNC_HISTORY, period);
    }

    /**
     * The reply and the push after it carry only the contract's market and code, not its minutes,
     * deals or bars. The program reads those afterwards through HQGetTrend, HQGetTick or
     * HQGetHistory. For history, the period is stored here so that HQGetHistory can build bars of
     * that length.
     */
    private int queryDetail(int hHQ, int reservid, int market, String code, int func, int period) {
        PbQuoteServer.Contract c = server.find(market, code);
        if (c == null) {
            return reply(hHQ, reservid, func, -1, error("合约不存在"));
        }
        if (func == FUNC_HISTORY) {
            periods.put(c.key(), period);
        }
        List<PbQuoteServer.Contract> one = new ArrayList<>();
        one.add(c);
        JSONObject data = codes(one);
        int reqNo = reply(hHQ, reservid, func, 0, data);
        PbModuleReply.push(sink(), moduleId, hHQ, reservid, func, 0, data);
        return reqNo;
    }

    /**
     * Contracts ranked by the sort field: 101 the percent change lowest first, 6 the amount and any other the percent
     * change highest first; the contracts of the markets the request lists under "2", else the stocks (group flag 20);
     * "5" caps the count. The reply echoes the rank range ("800") and sort field ("801").
     */
    public int HQQueryContractRank(int hHQ, int reservId, int rankRange, int sortField, String request) {
        return reply(hHQ, reservId, FUNC_CONTRACT_RANK, 0, rankSizeJson(rankRange, sortField, rank(sortField, request)));
    }

    private List<PbQuoteServer.Contract> rank(int sortField, String request) {
        List<PbQuoteServer.Contract> list = contractsOf(request);
        if (list.isEmpty()) {
            for (PbQuoteServer.Contract c : server.all()) {
                if (c.groupFlag == 20) {
                    list.add(c);
                }
            }
        }
        if (sortField == 6) {
            list.sort((a, b) -> Double.compare(b.amount, a.amount));
        } else {
            list.sort((a, b) -> Double.compare(a.percent(), b.percent()) * (sortField == 101 ? 1 : -1));
        }
        int count = toInt(String.valueOf(parseOrEmpty(request).get("5")));
        return count > 0 && list.size() > count ? new ArrayList<>(list.subList(0, count)) : list;
    }

    private static JSONObject rankSizeJson(int rankRange, int sortField, List<PbQuoteServer.Contract> list) {
        JSONArray rows = new JSONArray();
        for (PbQuoteServer.Contract c : list) {
            JSONObject e = new JSONObject();
            e.put("11", String.valueOf(c.market));
            e.put("10", c.code);
            e.put("802", String.valueOf(sortField == 6 ? c.amount : c.percent()));
            e.put("23", String.valueOf(PbQuoteServer.toInt(c.lastClose)));
            e.put("24", String.valueOf(PbQuoteServer.toInt(c.lastClear)));
            e.put("29", String.valueOf(PbQuoteServer.toInt(c.last)));
            rows.add(e);
        }
        JSONObject entry = new JSONObject();
        entry.put("800", String.valueOf(rankRange));
        entry.put("801", String.valueOf(sortField));
        entry.put("RankSize", rows);
        JSONArray data = new JSONArray();
        data.add(entry);
        JSONObject o = new JSONObject();
        o.put("Data", data);
        return o;
    }

    private static JSONObject rankJson(int tid, List<PbQuoteServer.Contract> list) {
        JSONObject o = new JSONObject();
        JSONArray data = new JSONArray();
        JSONObject entry = new JSONObject();
        entry.put("TID", String.valueOf(tid));
        JSONArray rank = new JSONArray();
        for (PbQuoteServer.Contract c : list) {
            JSONObject e = new JSONObject();
            e.put("11", String.valueOf(c.market));
            e.put("10", c.code);
            rank.add(e);
        }
        entry.put("Rank", rank);
        data.add(entry);
        o.put("Data", data);
        return o;
    }

    /**
     * The server's configuration files are its blocks ("..\\block\\<code>.ini", "*" matching any code) and its
     * holiday calendar ("holidayx.ini"), written into the directory param1. Each block (a sector of market 20000 or one
     * of the data's "blocks") whose code matches is written as "<code>.ini", one member "market,code" a line under its
     * numbers 1, 2, ...; the calendar lists the data's closed weekdays (yyyyMMdd) the same way under [holiday]. With
     * no matching file the reply says the file is absent.
     */
    public int HQQueryConfigFile(int hHQ, int reservid, String request, String param1, String param2) {
        String name = request == null ? "" : request.substring(Math.max(request.lastIndexOf('\\'), request.lastIndexOf('/')) + 1);
        Map<String, String> files = new LinkedHashMap<>();
        if (request != null && request.toLowerCase().contains("block") && name.toLowerCase().endsWith(".ini")) {
            String pattern = name.substring(0, name.length() - 4).replace("*", ".*");
            for (PbQuoteServer.Contract sector : server.blocks()) {
                if (!sector.code.matches(pattern)) {
                    continue;
                }
                StringBuilder ini = new StringBuilder("[" + sector.name + "]\n");
                List<PbQuoteServer.Contract> members = server.members(sector);
                for (int i = 0; i < members.size(); i++) {
                    ini.append(i + 1).append('=').append(members.get(i).market).append(',').append(members.get(i).code).append('\n');
                }
                files.put(sector.code + ".ini", ini.toString());
            }
        } else if (name.equalsIgnoreCase("holidayx.ini")) {
            StringBuilder ini = new StringBuilder("[holiday]\n");
            List<Integer> days = server.holidays();
            for (int i = 0; i < days.size(); i++) {
                ini.append(i + 1).append('=').append(days.get(i)).append('\n');
            }
            files.put(name, ini.toString());
        }
        long size = 0;
        for (Map.Entry<String, String> f : files.entrySet()) {
            byte[] bytes = f.getValue().getBytes(StandardCharsets.UTF_8);
            try {
                Files.write(Paths.get(param1, f.getKey()), bytes);
            } catch (Exception e) {
                return reply(hHQ, reservid, FUNC_CONFIG_FILE, -1, error("写文件失败: " + e.getMessage()));
            }
            size += bytes.length;
        }
        if (size == 0) {
            return reply(hHQ, reservid, FUNC_CONFIG_FILE, -1, error("文件不存在: " + request));
        }
        JSONObject o = new JSONObject();
        o.put("FileSize", String.valueOf(size));
        o.put("FileDate", String.valueOf(server.getTradeDate()));
        return reply(hHQ, reservid, FUNC_CONFIG_FILE, 0, o);
    }

    /**
     * General data: 26 is the hot-contract ranking of the contract's market, 999 the global parameters (the risk-free
     * rate), 30 the contracts of the groups or the contracts listed ranked by the sort field (5 last, 6 volume,
     * 7 amount, 20 open interest, 61 change, 62 percent; "2": 1 falling order).
     */
    public int HQQueryGeneralData(int hHQ, int reservid, int jsonDataFlag, String request) {
        if (jsonDataFlag == 26) {
            JSONObject req = parseOrEmpty(request);
            List<PbQuoteServer.Contract> list = server.ofMarket(toInt(String.valueOf(req.get("2"))));
            list.sort((a, b) -> Long.compare(b.volume, a.volume));
            return reply(hHQ, reservid, 26, 0, rankJson(26, list));
        }
        if (jsonDataFlag == 999) {
            JSONObject o = new JSONObject();
            JSONArray arr = new JSONArray();
            String rate = PbServerData.s(PbServerData.get(), "riskFreeRate", "");
            if (!rate.isEmpty()) {
                JSONObject e = new JSONObject();
                e.put("1", rate);
                arr.add(e);
            }
            o.put("Data", arr);
            return reply(hHQ, reservid, 999, 0, o);
        }
        if (jsonDataFlag == 30) {
            List<PbQuoteServer.Contract> list = sortQueryContracts(request);
            if (!list.isEmpty()) {
                return reply(hHQ, reservid, 30, 0, rankJson(30, sorted(list, parseOrEmpty(request))));
            }
        }
        return reply(hHQ, reservid, jsonDataFlag, 0, quoteList(contractsOf(request)));
    }

    /**
     * Contracts a sort query lists under "4": market "5" with code "6", with group offset "7", or the whole market; or
     * the members of block "8".
     */
    private List<PbQuoteServer.Contract> sortQueryContracts(String request) {
        List<PbQuoteServer.Contract> out = new ArrayList<>();
        Object l = parseOrEmpty(request).get("4");
        if (!(l instanceof JSONArray)) {
            return out;
        }
        for (Object item : (JSONArray) l) {
            if (!(item instanceof JSONObject)) {
                continue;
            }
            String board = ((JSONObject) item).getAsString("8");
            if (board != null) {
                for (PbQuoteServer.Contract b : server.blocks()) {
                    if (b.code.equals(board)) {
                        out.addAll(server.members(b));
                    }
                }
                continue;
            }
            String code = ((JSONObject) item).getAsString("6");
            if (code != null) {
                PbQuoteServer.Contract found = server.find(toInt(String.valueOf(((JSONObject) item).get("5"))), code);
                if (found != null && !out.contains(found)) {
                    out.add(found);
                }
                continue;
            }
            String group = ((JSONObject) item).getAsString("7");
            for (PbQuoteServer.Contract c : server.ofMarket(toInt(String.valueOf(((JSONObject) item).get("5"))))) {
                if ((group == null || groupOffset(c) == toInt(group)) && !out.contains(c)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    private List<PbQuoteServer.Contract> sorted(List<PbQuoteServer.Contract> list, JSONObject req) {
        String field = String.valueOf(req.get("3"));
        java.util.Comparator<PbQuoteServer.Contract> by = "62".equals(field) ? java.util.Comparator.comparingDouble(PbQuoteServer.Contract::percent)
                : "61".equals(field) ? java.util.Comparator.comparingDouble(PbQuoteServer.Contract::change)
                : "5".equals(field) ? java.util.Comparator.comparingDouble((PbQuoteServer.Contract c) -> c.last)
                : "6".equals(field) ? java.util.Comparator.comparingLong((PbQuoteServer.Contract c) -> c.volume)
                : "7".equals(field) ? java.util.Comparator.comparingDouble((PbQuoteServer.Contract c) -> c.amount)
                : "20".equals(field) ? java.util.Comparator.comparingDouble((PbQuoteServer.Contract c) -> c.openInterest) : null;
        if (by != null) {
            synchronized (server) {
                list.sort("1".equals(String.valueOf(req.get("2"))) ? by.reversed() : by);
            }
        }
        return list;
    }

    /**
     * Nothing is queued here, so there is nothing to clear; the arguments are ignored.
     */
    public int HQClearQueryQueue(int hHQ, int reservId) {
        return 0;
    }

    // ------------------------------------------------------------------ pushes

    @Override
    public void onPriceMoved(PbQuoteServer.Contract c) {
        int[] sub;
        synchronized (subscribed) {
            sub = subscribed.get(c.key());
        }
        if (sub == null || !connected) {
            return;
        }
        List<PbQuoteServer.Contract> one = new ArrayList<>();
        one.add(c);
        JSONObject data = codes(one);
        PbModuleReply.push(sink(), moduleId, sub[0], sub[1], FUNC_QUOTATION, 0, data);
        PbModuleReply.push(sink(), moduleId, sub[0], sub[1], FUNC_TREND, 0, data);
        PbModuleReply.push(sink(), moduleId, sub[0], sub[1], FUNC_TICK, 0, data);
        PbModuleReply.push(sink(), moduleId, sub[0], sub[1], FUNC_HISTORY, 0, data);
    }

    // ------------------------------------------------------------------ reads into records

    private static <T> int done(PbHQArrayRetData<T> r) {
        r.m_result = r.getDataCount() > 0 ? 0 : -1;
        return r.m_result;
    }

    private static int p(double price) {
        return PbQuoteServer.toInt(price);
    }

    private static String groupCode(PbQuoteServer.Contract c) {
        if (!c.group.isEmpty()) {
            return c.group;
        }
        if (c.groupFlag >= 100 && c.groupFlag < 200) {
            StringBuilder sb = new StringBuilder();
            for (char ch : c.code.toCharArray()) {
                if (Character.isLetter(ch)) {
                    sb.append(ch);
                } else {
                    break;
                }
            }
            return sb.length() > 0 ? sb.toString() : c.code;
        }
        return String.valueOf(c.groupFlag);
    }

    private PbNameTableItem nameItem(PbQuoteServer.Contract c) {
        PbNameTableItem n = new PbNameTableItem();
        n.MarketID = (short) c.market;
        n.ContractID = c.code;
        n.ExchContractID = c.code;
        n.ContractName = c.name;
        n.GroupCode = groupCode(c);
        n.GroupOffset = (short) groupOffset(c);
        n.GroupFlag = (short) c.groupFlag;
        n.PriceDecimal = (short) c.decimal;
        n.PriceRate = PbQuoteServer.PRICE_RATE;
        n.PriceMovement = (float) c.tick;
        // The volume unit is fixed at 1 for every contract.
        n.VolUnit = 1;
        n.Multiplier = c.multiplier;
        return n;
    }

    private List<String> groupsOf(int market) {
        List<String> out = new ArrayList<>();
        for (PbQuoteServer.Contract c : server.ofMarket(market)) {
            String g = groupCode(c);
            if (!out.contains(g)) {
                out.add(g);
            }
        }
        return out;
    }

    private int groupOffset(PbQuoteServer.Contract c) {
        return groupsOf(c.market).indexOf(groupCode(c));
    }

    private PbGroupInfoRecord groupRecord(PbQuoteServer.Contract c) {
        PbGroupInfoRecord g = new PbGroupInfoRecord();
        g.Code = groupCode(c);
        g.Flag = (short) c.groupFlag;
        // The depth flag is fixed at 5 for every group.
        g.FlagAskBid = 5;
        int[][] s = sessionsOf(c);
        g.TradeFields = (byte) Math.min(s.length, PbStockRecord.MAX_TRADE_FIELDS);
        for (int i = 0; i < g.TradeFields; i++) {
            g.Start[i] = (short) s[i][0];
            g.End[i] = (short) (s[i][1] <= s[i][0] ? s[i][1] + 2400 : s[i][1]);
        }
        return g;
    }

    private static int[][] sessionsOf(PbQuoteServer.Contract c) {
        return c.sessions();
    }

    private PbStockRecord stockRecord(PbQuoteServer.Contract c) {
        PbStockRecord s = new PbStockRecord();
        s.MarketID = (short) c.market;
        s.ContractID = c.code;
        s.ExchContractID = c.code;
        s.ContractName = c.name;
        s.GroupOffset = (short) groupOffset(c);
        s.GroupFlag = (short) c.groupFlag;
        s.MarketCode = PbQuoteServer.marketCode(c.market);
        s.GroupCode = groupCode(c);
        s.PriceDecimal = (short) c.decimal;
        s.PriceRate = PbQuoteServer.PRICE_RATE;
        s.VolUnit = 1;
        s.Multiplier = c.multiplier;
        PbGroupInfoRecord g = groupRecord(c);
        s.FlagAskBid = g.FlagAskBid;
        s.TradeFields = g.TradeFields;
        s.Start = g.Start.clone();
        s.End = g.End.clone();
        PbHQRecord h = new PbHQRecord();
        synchronized (server) {
            h.MarketID = (short) c.market;
            h.ContractID = c.code;
            h.nTradeDate = server.getTradeDate();
            h.nUpdateDate = server.getTradeDate();
            h.nUpdateTime = c.updateTime;
            h.nLastClose = p(c.lastClose);
            h.nLastClear = p(c.lastClear);
            h.nOpenPrice = c.open == PbQuoteServer.NO_VALUE ? PbHQRecord.EMPTY_PRICE : p(c.open);
            h.nHighPrice = p(c.high);
            h.nLowPrice = p(c.low);
            h.nLastPrice = p(c.last);
            h.nAveragePrice = p(c.average);
            h.nUpperLimit = c.upperLimit() > 0 ? p(c.upperLimit()) : PbHQRecord.EMPTY_PRICE;
            h.nLowerLimit = c.lowerLimit() > 0 ? p(c.lowerLimit()) : PbHQRecord.EMPTY_PRICE;
            h.volume = c.volume;
            h.amount = c.amount;
            h.nCurrentVolume = (int) c.lastVolume;
            h.currentCJ = c.lastVolume;
            h.currentCJAveragePrice = p(c.last);
            h.dOpenInterest = c.openInterest;
            h.dLastOpenInterest = c.preOpenInterest;
            h.nTradeDirect = c.deals.isEmpty() ? 0 : c.deals.get(c.deals.size() - 1).direction;
            h.nTradeTicks = c.deals.size();
            h.TradingStatus = server.marketStatus(c.market);
            h.bPriceOrVolumeUpdated = true;
            for (int i = 0; i < PbHQRecord.MAX_LEVEL; i++) {
                h.buyPrice[i] = p(c.bid(i));
                h.buyVolume[i] = (int) c.bidVolume(i);
                h.sellPrice[i] = p(c.ask(i));
                h.sellVolume[i] = (int) c.askVolume(i);
            }
        }
        s.HQRecord = h;
        List<PbQuoteServer.Contract> members = server.members(c);
        if (!members.isEmpty()) {
            s.IndexRecord = indexRecord(members);
        }
        if (!c.callPut.isEmpty()) {
            s.OptionRecord = optionRecord(c);
        }
        return s;
    }

    /** A sector's breadth and its leading member (the one rising most), named "code.exchange". */
    private PbIndexRecord indexRecord(List<PbQuoteServer.Contract> members) {
        PbIndexRecord r = new PbIndexRecord();
        PbQuoteServer.Contract lead = members.get(0);
        synchronized (server) {
            for (PbQuoteServer.Contract m : members) {
                r.RaiseNum += m.change() > 0 ? 1 : 0;
                r.DownNum += m.change() < 0 ? 1 : 0;
                lead = m.percent() > lead.percent() ? m : lead;
            }
            r.CalcNum = members.size();
            r.LeadStock = lead.code + "." + PbQuoteServer.marketExchange(lead.market);
            r.LeadStockPrice = p(lead.last);
            r.LeadStockUpRate = (float) lead.percent();
        }
        return r;
    }

    private PbOptionRecord optionRecord(PbQuoteServer.Contract c) {
        PbOptionRecord o = new PbOptionRecord();
        o.MarketID = (short) c.market;
        o.ContractID = c.code;
        o.StockMarket = (short) c.underlyingMarket;
        o.StockCode = c.underlyingCode;
        o.OptionCP = (byte) ("C".equals(c.callPut) ? 0 : 1);
        o.StrikePrice = (float) c.strike;
        o.StrikeDate = c.expiry;
        o.StrikeUnit = c.multiplier;
        return o;
    }

    public int getQuotation(PbHQArrayRetData<PbStockRecord> result, int marketId, String code) {
        if (code == null || code.isEmpty()) {
            for (PbQuoteServer.Contract c : server.ofMarket(marketId)) {
                result.getDatas().add(stockRecord(c));
            }
        } else {
            PbQuoteServer.Contract c = server.find(marketId, code);
            if (c != null) {
                result.getDatas().add(stockRecord(c));
            }
        }
        return done(result);
    }

    public int getCodeTableData(PbHQArrayRetData<PbNameTableItem> result, int marketId, String code) {
        for (PbQuoteServer.Contract c : server.ofMarket(marketId)) {
            if (code == null || code.isEmpty() || c.code.equals(code)) {
                result.getDatas().add(nameItem(c));
            }
        }
        return done(result);
    }

    public int getCodeArray(PbHQArrayRetData<PbNameTableItem> result, int marketId, String code) {
        for (PbQuoteServer.Contract c : server.ofMarket(marketId)) {
            if (code == null || code.isEmpty() || c.code.startsWith(code) || groupCode(c).equals(code)) {
                result.getDatas().add(nameItem(c));
            }
        }
        return done(result);
    }

    /** The program asks with a market and one of its group codes (a product, a sector type). */
    public int getCodeArrayWithGroup(PbHQArrayRetData<PbNameTableItem> result, int marketId, String code) {
        for (PbQuoteServer.Contract c : server.ofMarket(marketId)) {
            if (code == null || code.isEmpty() || groupCode(c).equalsIgnoreCase(code)) {
                result.getDatas().add(nameItem(c));
            }
        }
        return done(result);
    }

    public int getGroupList(PbHQArrayRetData<PbGroupInfoRecord> result, int marketId) {
        List<String> seen = new ArrayList<>();
        for (PbQuoteServer.Contract c : server.ofMarket(marketId)) {
            String g = groupCode(c);
            if (!seen.contains(g)) {
                seen.add(g);
                result.getDatas().add(groupRecord(c));
            }
        }
        return done(result);
    }

    public int getMarketGroupInfo(PbHQArrayRetData<PbGroupInfoRecord> result, int marketId, String code) {
        PbQuoteServer.Contract c = server.find(marketId, code);
        if (c != null) {
            result.getDatas().add(groupRecord(c));
        }
        return done(result);
    }

    public int getMarketInfo(PbHQArrayRetData<PbMarketInfoRecord> result, int marketId) {
        String code = PbQuoteServer.marketCode(marketId);
        if (!code.isEmpty()) {
            PbMarketInfoRecord r = new PbMarketInfoRecord();
            r.Code = code;
            // Every known market gets time zone 8; no other market detail is filled in.
            r.TimeZone = 8;
            result.getDatas().add(r);
        }
        return done(result);
    }

    public int HQGetMarketState(PbHQArrayRetData<PbMarketStatusRecord> result, int marketId) {
        if (!server.ofMarket(marketId).isEmpty()) {
            PbMarketStatusRecord r = new PbMarketStatusRecord();
            r.m_trade_date = server.getTradeDate();
            result.getDatas().add(r);
        }
        return done(result);
    }

    public int getMarketsPermission(PbHQArrayRetData<String> result) {
        for (PbQuoteServer.Contract c : server.all()) {
            String m = String.valueOf(c.market);
            if (!result.getDatas().contains(m)) {
                result.getDatas().add(m);
            }
        }
        return done(result);
    }

    /** Share capital is not among the server's data, so no stock base data is sent. */
    public int getStockBaseData(PbHQArrayRetData<PbStockBaseInfoRecord> result, int marketId, String code) {
        return done(result);
    }

    public int getFutureBaseData(PbHQArrayRetData<PbFutureBaseInfoRecord> result, int marketId, String code) {
        PbQuoteServer.Contract c = server.find(marketId, code);
        if (c != null && c.isFutureLike()) {
            PbFutureBaseInfoRecord r = new PbFutureBaseInfoRecord();
            // The virtual flag is always 0, and no other future base field is filled in.
            r.VirtualFlag = 0;
            result.getDatas().add(r);
        }
        return done(result);
    }

    private PbLocalAllOptionData optionData(PbQuoteServer.Contract c) {
        PbLocalAllOptionData d = new PbLocalAllOptionData();
        d.optionData = optionRecord(c);
        d.nLastClose = p(c.lastClose);
        d.nLastClear = p(c.lastClear);
        d.nLastPrice = p(c.last);
        return d;
    }

    public int getOptionBaseData(PbHQArrayRetData<PbLocalAllOptionData> result, int marketId, String code) {
        PbQuoteServer.Contract c = server.find(marketId, code);
        if (c != null && !c.callPut.isEmpty()) {
            result.getDatas().add(optionData(c));
        }
        return done(result);
    }

    /** Options of an underlying (code) on one side (0 calls, 1 puts), of one expiry when date is above zero. */
    public int getOptionArray(PbHQArrayRetData<PbLocalAllOptionData> result, int marketId, String code, int date, int side) {
        for (PbQuoteServer.Contract c : server.all()) {
            if (c.callPut.isEmpty() || side != ("C".equals(c.callPut) ? 0 : 1)) {
                continue;
            }
            boolean ofUnderlying = code == null || code.isEmpty() || c.underlyingCode.equals(code);
            boolean ofMarket = c.market == marketId || c.underlyingMarket == marketId;
            if (ofUnderlying && ofMarket && (date <= 0 || c.expiry == date || c.expiry / 100 == date)) {
                result.getDatas().add(optionData(c));
            }
        }
        return done(result);
    }

    public int getOptionArray(PbHQArrayRetData<PbLocalAllOptionData> result, PbOptionFilterParam filter) {
        for (PbQuoteServer.Contract c : server.all()) {
            if (c.callPut.isEmpty()) {
                continue;
            }
            if (filter != null && filter.ContractID != null && !filter.ContractID.isEmpty()
                    && !c.underlyingCode.equals(filter.ContractID)) {
                continue;
            }
            if (filter != null && filter.MarketID > 0 && c.underlyingMarket != filter.MarketID && c.market != filter.MarketID) {
                continue;
            }
            result.getDatas().add(optionData(c));
        }
        return done(result);
    }

    public int getOptionDateArray(PbHQArrayRetData<String> result, int marketId, String code) {
        for (PbQuoteServer.Contract c : server.all()) {
            if (!c.callPut.isEmpty() && (code == null || code.isEmpty() || c.underlyingCode.equals(code))) {
                String d = String.valueOf(c.expiry);
                if (!result.getDatas().contains(d)) {
                    result.getDatas().add(d);
                }
            }
        }
        return done(result);
    }

    public int getOptionBDArray(PbHQArrayRetData<PbContractKey> result, ArrayList<PbContractKey> keys, int flag) {
        if (keys != null) {
            for (PbContractKey k : keys) {
                PbQuoteServer.Contract c = server.find(k.m_market_id, k.m_code);
                PbContractKey u = new PbContractKey();
                if (c != null && !c.callPut.isEmpty()) {
                    u.m_market_id = c.underlyingMarket;
                    u.m_code = c.underlyingCode;
                }
                result.getDatas().add(u);
            }
        }
        return done(result);
    }

    /** Option kind: 1 stock options, 2 commodity options, 4 index options. */
    private static boolean ofKind(PbQuoteServer.Contract c, int type) {
        if (c.callPut.isEmpty()) {
            return false;
        }
        boolean stockOption = c.market >= 1000 && c.market < 2000;
        boolean indexOption = c.groupFlag == 112;
        if (type == 1) {
            return stockOption;
        }
        if (type == 4) {
            return indexOption;
        }
        return !stockOption && !indexOption;
    }

    private List<PbQuoteServer.Contract> underlyings(int type) {
        Map<String, PbQuoteServer.Contract> out = new LinkedHashMap<>();
        for (PbQuoteServer.Contract c : server.all()) {
            if (ofKind(c, type)) {
                PbQuoteServer.Contract u = server.find(c.underlyingMarket, c.underlyingCode);
                if (u != null) {
                    out.put(u.key() + "|" + c.market, u);
                }
            }
        }
        return new ArrayList<>(out.values());
    }

    private PbOptionBDGroupRecord bdRecord(PbQuoteServer.Contract u, int type) {
        PbOptionBDGroupRecord r = new PbOptionBDGroupRecord();
        r.marketId = u.market;
        r.code = u.code;
        r.optionBDName = u.name;
        for (PbQuoteServer.Contract c : server.all()) {
            if (ofKind(c, type) && c.underlyingCode.equals(u.code) && c.underlyingMarket == u.market) {
                r.optionmarketId = c.market;
                break;
            }
        }
        r.targetSymbol = u.code;
        return r;
    }

    public int getOptionBDList(PbHQArrayRetData<PbOptionBDGroupRecord> result, int type) {
        for (PbQuoteServer.Contract u : underlyings(type)) {
            result.getDatas().add(bdRecord(u, type));
        }
        return done(result);
    }

    public int getOptionAllBDList(PbHQArrayRetData<PbOptionBDGroupDetail> result, int type) {
        for (PbQuoteServer.Contract u : underlyings(type)) {
            PbOptionBDGroupDetail d = new PbOptionBDGroupDetail();
            d.m_item = bdRecord(u, type);
            List<Integer> dates = new ArrayList<>();
            for (PbQuoteServer.Contract c : server.all()) {
                if (ofKind(c, type) && c.underlyingCode.equals(u.code) && !dates.contains(c.expiry)) {
                    dates.add(c.expiry);
                    PbOptionBDGroupDetail.PbOptionDateItem item = new PbOptionBDGroupDetail.PbOptionDateItem();
                    item.Date = c.expiry;
                    item.pbCode = u.code;
                    d.m_optionDateItems.add(item);
                }
            }
            d.m_date_code_amount = d.m_optionDateItems.size();
            result.getDatas().add(d);
        }
        return done(result);
    }

    public int getOptionBDData(PbHQArrayRetData<PbStockRecord> result, int marketId, String stockCode) {
        PbQuoteServer.Contract u = server.find(marketId, stockCode);
        if (u != null) {
            result.getDatas().add(stockRecord(u));
        }
        return done(result);
    }

    /**
     * fieldList is ignored and every field is filled. The average price is computed here from the
     * running totals as amount over volume over multiplier. For example, 10 lots worth 50000 at
     * multiplier 10 give 500.
     */
    public int HQGetTrend(PbHQArrayRetData<PbTrendRecord> result, int marketId, String code, String fieldList) {
        PbQuoteServer.Contract c = server.find(marketId, code);
        if (c != null) {
            synchronized (server) {
                double cumVol = 0;
                double cumAmount = 0;
                for (PbQuoteServer.Bar m : c.minutes) {
                    cumVol += m.volume;
                    cumAmount += m.amount;
                    PbTrendRecord t = new PbTrendRecord();
                    t.tradeDate = m.date;
                    t.date = m.date;
                    t.time = m.time;
                    t.open = p(m.open);
                    t.high = p(m.high);
                    t.low = p(m.low);
                    t.now = p(m.close);
                    t.average = p(cumVol == 0 ? m.close : cumAmount / cumVol / c.multiplier);
                    t.volume = m.volume;
                    t.amount = m.amount;
                    t.ccl = m.openInterest;
                    t.lastClose = p(c.lastClose);
                    t.lastClear = p(c.lastClear);
                    t.todayOpen = p(c.open == PbQuoteServer.NO_VALUE ? c.last : c.open);
                    result.getDatas().add(t);
                }
            }
        }
        return done(result);
    }

    public int HQGetTick(PbHQArrayRetData<PbDealRecord> result, int marketId, String code, String fieldList) {
        PbQuoteServer.Contract c = server.find(marketId, code);
        if (c != null) {
            synchronized (server) {
                for (PbQuoteServer.Deal d : c.deals) {
                    PbDealRecord r = new PbDealRecord();
                    r.sn = d.sn;
                    r.date = d.date;
                    r.time = d.time;
                    r.now = p(d.price);
                    r.volume = d.volume;
                    r.zc = d.openInterestChange;
                    r.inoutflag = (byte) d.direction;
                    result.getDatas().add(r);
                }
            }
        }
        return done(result);
    }

    /** K-lines of the period last asked for this contract (a day when none was), at most size of the latest. */
    public int HQGetHistory(PbHQArrayRetData<PbKLineRecord> result, int marketId, String code, int size, String fieldList) {
        PbQuoteServer.Contract c = server.find(marketId, code);
        if (c != null) {
            Integer period = periods.get(c.key());
            List<PbQuoteServer.Bar> bars = server.kLines(c, period == null ? 1440 : period);
            int from = size > 0 && bars.size() > size ? bars.size() - size : 0;
            for (int i = from; i < bars.size(); i++) {
                PbQuoteServer.Bar b = bars.get(i);
                PbKLineRecord k = new PbKLineRecord();
                k.date = b.date;
                k.time = b.time;
                k.open = p(b.open);
                k.high = p(b.high);
                k.low = p(b.low);
                k.close = p(b.close);
                // The settlement price is set to the bar's close, since no settlement of its own
                // is read from the bars.
                k.clearPrice = p(b.close);
                k.volume = b.volume;
                k.amount = b.amount;
                k.ccl = b.openInterest;
                result.getDatas().add(k);
            }
        }
        return done(result);
    }

    // ------------------------------------------------------------------ reads into buffers (JSON text)

    private static int write(byte[] buf, int size, String text) {
        return com.galrero.stubserver.PbTradeServer.writeTo(buf, size, text);
    }

    public int HQGetMarketInfo(byte[] buf, int size, short marketID) {
        JSONObject o = new JSONObject();
        o.put("market", String.valueOf(marketID));
        o.put("code", PbQuoteServer.marketCode(marketID));
        o.put("name", PbQuoteServer.marketName(marketID));
        return write(buf, size, o.toJSONString());
    }

    public int HQGetNameTable(byte[] buf, int size, short marketID) {
        JSONObject o = new JSONObject();
        JSONArray arr = new JSONArray();
        for (PbQuoteServer.Contract c : server.ofMarket(marketID)) {
            JSONObject e = new JSONObject();
            e.put("market", String.valueOf(c.market));
            e.put("code", c.code);
            e.put("name", c.name);
            e.put("groupFlag", String.valueOf(c.groupFlag));
            e.put("decimal", String.valueOf(c.decimal));
            arr.add(e);
        }
        o.put("Data", arr);
        return write(buf, size, o.toJSONString());
    }

    /**
     * nameTableModule is left unfilled. Only the number of contracts the server holds for market
     * type is returned.
     */
    public int HQGetNameTableBinary(PbNameTableModule nameTableModule, int type) {
        return server.ofMarket(type).size();
    }

    public int HQGetMarketStatus(byte[] buf, int size, short marketID) {
        JSONObject o = new JSONObject();
        o.put("market", String.valueOf(marketID));
        o.put("status", String.valueOf(server.marketStatus(marketID)));
        o.put("date", String.valueOf(server.getTradeDate()));
        return write(buf, size, o.toJSONString());
    }

    /**
     * neededField is ignored; the whole quote object is written.
     */
    public int HQGetQuotation(byte[] buf, int size, short marketID, String contractID, String neededField) {
        PbQuoteServer.Contract c = server.find(marketID, contractID);
        return c == null ? -1 : write(buf, size, server.quoteJson(c).toJSONString());
    }

    /**
     * requestNum and neededField are ignored, and the text names only the contract's market and
     * code.
     */
    public int HQGetBaseData(byte[] buf, int size, short marketID, String contractID, int requestNum, String neededField) {
        PbQuoteServer.Contract c = server.find(marketID, contractID);
        if (c == null) {
            return -1;
        }
        List<PbQuoteServer.Contract> one = new ArrayList<>();
        one.add(c);
        return write(buf, size, codes(one).toJSONString());
    }

    public int HQGetTrend(byte[] buf, int size, short marketID, String contractID, String neededField) {
        PbHQArrayRetData<PbTrendRecord> r = new PbHQArrayRetData<>();
        HQGetTrend(r, marketID, contractID, neededField);
        JSONArray arr = new JSONArray();
        for (PbTrendRecord t : r.getDatas()) {
            JSONObject e = new JSONObject();
            e.put("time", t.time);
            e.put("now", t.now);
            e.put("average", t.average);
            e.put("volume", t.volume);
            arr.add(e);
        }
        JSONObject o = new JSONObject();
        o.put("Data", arr);
        return write(buf, size, o.toJSONString());
    }

    public int HQGetTick(byte[] buf, int size, short marketID, String contractID, String neededField) {
        PbHQArrayRetData<PbDealRecord> r = new PbHQArrayRetData<>();
        HQGetTick(r, marketID, contractID, neededField);
        JSONArray arr = new JSONArray();
        for (PbDealRecord d : r.getDatas()) {
            JSONObject e = new JSONObject();
            e.put("time", d.time);
            e.put("now", d.now);
            e.put("volume", d.volume);
            e.put("flag", d.inoutflag);
            arr.add(e);
        }
        JSONObject o = new JSONObject();
        o.put("Data", arr);
        return write(buf, size, o.toJSONString());
    }

    public int HQGetHistory(byte[] buf, int size, short marketID, String contractID, int requestNum, String neededField) {
        PbHQArrayRetData<PbKLineRecord> r = new PbHQArrayRetData<>();
        HQGetHistory(r, marketID, contractID, requestNum, neededField);
        JSONArray arr = new JSONArray();
        for (PbKLineRecord k : r.getDatas()) {
            JSONObject e = new JSONObject();
            e.put("date", k.date);
            e.put("time", k.time);
            e.put("open", k.open);
            e.put("high", k.high);
            e.put("low", k.low);
            e.put("close", k.close);
            e.put("volume", k.volume);
            arr.add(e);
        }
        JSONObject o = new JSONObject();
        o.put("Data", arr);
        return write(buf, size, o.toJSONString());
    }

    public int HQGetContractRank(byte[] buf, int size, int rankRange, int sortField, String request) {
        return write(buf, size, rankSizeJson(rankRange, sortField, rank(sortField, request)).toJSONString());
    }

    /**
     * Flag 26 ranks every contract of every market by volume, with no market taken from the
     * request. For any other flag, neededField is read as the contract request.
     */
    public int HQGetGeneralData(byte[] buf, int size, int jsonDataFlag, String neededField) {
        if (jsonDataFlag == 26) {
            List<PbQuoteServer.Contract> list = server.all();
            list.sort((a, b) -> Long.compare(b.volume, a.volume));
            return write(buf, size, rankJson(26, list).toJSONString());
        }
        return write(buf, size, quoteList(contractsOf(neededField)).toJSONString());
    }
}
