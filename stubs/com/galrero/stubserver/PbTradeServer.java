// Stand-in for the maker's trade server (futures, options, stock and gold counters): logs in the accounts of
// stubs/data/market.json and keeps each account's books (funds, positions, orders, deals, banks, transfers);
// limit orders fill when the quote stand-in's price crosses them (an outer-market account's fill nets against the opposite position).
package com.galrero.stubserver;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PbTradeServer implements PbQuoteServer.PriceListener {

    public static final int MODULE_ID = 90002;

    public static final int ERR_NOT_LOGGED_IN = -100;
    public static final int ERR_LOGIN = -101;
    public static final int ERR_REJECTED = -200;

    static class Bank {
        String code, name, account;
        double balance;
    }

    static class Position {
        String tradeMarket, code, name;
        String direction;
        long qty;
        long todayQty;
        double openCost;
        int multiplier;
        double marginRate;
        int market;
    }

    static class Order {
        String no;
        String tradeMarket, code, name, holder;
        String direction, offset;
        double price;
        long qty, filled;
        String status;
        String time;
        int market;
    }

    static class Deal {
        String no, orderNo;
        String tradeMarket, code, name;
        String direction, offset;
        double price;
        long qty;
        String time;
    }

    /** A combination of two option positions (their position keys) under one strategy. */
    static class Combo {
        String id, market, names;
        String[] strategy;
        String legA, legB;
        long qty;
    }

    /**
     * The option combination strategies of the counter: code, name, then legs A and B as call/put and direction
     * ("0" long, "1" short), and whether A's strike is below B's ("<") or equal ("=").
     */
    static final String[][] STRATEGIES = {
            {"CNSJC", "认购牛市价差策略", "C", "0", "C", "1", "<"},
            {"CXSJC", "认购熊市价差策略", "C", "1", "C", "0", "<"},
            {"PNSJC", "认沽牛市价差策略", "P", "0", "P", "1", "<"},
            {"PXSJC", "认沽熊市价差策略", "P", "1", "P", "0", "<"},
            {"KS", "跨式空头策略", "C", "1", "P", "1", "="},
            {"KKS", "宽跨式空头策略", "P", "1", "C", "1", "<"}};

    static class Account {
        String loginType, account, password, name, currency, tradePassword;
        double staticEquity;
        double realized;
        double lent;
        final List<Bank> banks = new ArrayList<>();
        final Map<String, String> holders = new LinkedHashMap<>();
        final Map<String, Position> positions = new LinkedHashMap<>();
        final Map<String, Long> locked = new LinkedHashMap<>();
        final List<JSONObject> nonTradeOrders = new ArrayList<>();
        final List<JSONObject> selfHedges = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<Deal> deals = new ArrayList<>();
        final List<JSONObject> transfers = new ArrayList<>();
        final List<String> innerAccounts = new ArrayList<>();
        final List<JSONObject> innerTransfers = new ArrayList<>();
        final List<Combo> combos = new ArrayList<>();
        final List<JSONObject> comboOrders = new ArrayList<>();
        final List<JSONObject> subscriptions = new ArrayList<>();
        final List<JSONObject> autoExercise = new ArrayList<>();
        final List<JSONObject> mergedExercises = new ArrayList<>();
        String confirmedDate = "";
        final List<String> confirmedNotices = new ArrayList<>();
        JSONObject profile = new JSONObject();
        JSONObject risk;
    }

    /** A new share open for subscription on a board ("SHSE-A") of an exchange ("SSE"). */
    static class Issue {
        String board, exchange, code, name;
        double price;
        long maxQty, lot, valuePerLot, nextNumber;
        final List<String> winningEndings = new ArrayList<>();
    }

    public static class Session {
        public int cid;
        public int owner, receiver;
        Account account;
        public boolean loggedIn;
        int reportedDeals;
    }

    private static PbTradeServer instance;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Issue> issues = new LinkedHashMap<>();
    private final PbQuoteServer quotes;
    private PbModuleReply.Sink sink;
    private int nextCid = 1;
    private int orderSeq = 0;
    private int dealSeq = 0;
    private int transferSeq = 0;

    public static synchronized PbTradeServer getInstance() {
        if (instance == null) {
            instance = new PbTradeServer();
        }
        return instance;
    }

    private PbTradeServer() {
        quotes = PbQuoteServer.getInstance();
        quotes.addListener(this);
        for (Object o : PbServerData.array("accounts")) {
            JSONObject j = (JSONObject) o;
            Account a = new Account();
            a.loginType = PbServerData.s(j, "loginType", "");
            a.account = PbServerData.s(j, "account", "");
            a.password = PbServerData.s(j, "password", "");
            a.tradePassword = PbServerData.s(j, "tradePassword", a.password);
            a.name = PbServerData.s(j, "name", a.account);
            a.currency = PbServerData.s(j, "currency", "0");
            a.staticEquity = PbServerData.d(j, "balance", 0);
            JSONArray banks = (JSONArray) j.get("banks");
            if (banks != null) {
                for (Object b : banks) {
                    JSONObject bj = (JSONObject) b;
                    Bank bank = new Bank();
                    bank.code = PbServerData.s(bj, "bankCode", "");
                    bank.name = PbServerData.s(bj, "bankName", "");
                    bank.account = PbServerData.s(bj, "bankAccount", "");
                    bank.balance = PbServerData.d(bj, "bankBalance", 0);
                    a.banks.add(bank);
                }
            }
            JSONArray holders = (JSONArray) j.get("holders");
            if (holders != null) {
                for (Object h : holders) {
                    JSONObject hj = (JSONObject) h;
                    a.holders.put(PbServerData.s(hj, "tradeMarket", ""), PbServerData.s(hj, "holder", ""));
                }
            }
            if (j.get("profile") instanceof JSONObject) {
                a.profile.putAll((JSONObject) j.get("profile"));
            }
            a.risk = (JSONObject) j.get("risk");
            JSONArray held = (JSONArray) j.get("positions");
            if (held != null) {
                for (Object h : held) {
                    JSONObject hj = (JSONObject) h;
                    PbQuoteServer.Contract c = quotes.find(PbServerData.i(hj, "market", 0), PbServerData.s(hj, "code", ""));
                    Position p = newPosition(a, c, "0");
                    p.qty = PbServerData.i(hj, "qty", 0);
                    p.openCost = c.lastClose * p.qty * c.multiplier;
                }
            }
            JSONArray inner = (JSONArray) j.get("innerTransferAccounts");
            if (inner != null) {
                for (Object acct : inner) {
                    a.innerAccounts.add(String.valueOf(acct));
                }
            }
            accounts.put(a.account, a);
        }
        for (Object o : PbServerData.array("contracts")) {
            JSONObject j = (JSONObject) o;
            JSONObject n = (JSONObject) j.get("newIssue");
            if (n == null) {
                continue;
            }
            Issue i = new Issue();
            i.code = PbServerData.s(j, "code", "");
            i.name = PbServerData.s(j, "name", i.code);
            i.exchange = PbServerData.s(j, "tradeMarket", "");
            i.board = PbServerData.s(n, "board", i.exchange);
            i.price = PbServerData.d(n, "price", 0);
            i.maxQty = (long) PbServerData.d(n, "maxQty", 0);
            i.lot = (long) PbServerData.d(n, "lot", 1);
            i.valuePerLot = (long) PbServerData.d(n, "valuePerLot", 1);
            i.nextNumber = (long) PbServerData.d(n, "firstNumber", 1);
            for (Object e : (JSONArray) n.get("winningEndings")) {
                i.winningEndings.add(e.toString());
            }
            issues.put(i.code, i);
        }
        quotes.start();
    }

    public synchronized void setSink(PbModuleReply.Sink sink) {
        this.sink = sink;
    }

    public synchronized PbModuleReply.Sink getSink() {
        return sink;
    }

    public synchronized Session session(int cid) {
        return sessions.get(cid);
    }

    // ------------------------------------------------------------------ login

    /**
     * Opens a connection and logs in on the next turn. Returns the connection id, or a negative code with the
     * error JSON written into err when the request cannot even be sent.
     */
    public synchronized int login(int owner, int receiver, String loginType, String account, String password, byte[] err) {
        if (account == null || account.isEmpty()) {
            writeTo(err, error(ERR_LOGIN, "请输入资金账号").toJSONString());
            return ERR_LOGIN;
        }
        final Session s = new Session();
        s.cid = nextCid++;
        s.owner = owner;
        s.receiver = receiver;
        sessions.put(s.cid, s);
        final Account a = accounts.get(account);
        final int reqNo = PbModuleReply.nextRequestNo();
        JSONObject reply;
        if (a == null) {
            reply = error(ERR_LOGIN, "资金账号不存在");
        } else if (!passwordMatches(a.password, password)) {
            reply = error(ERR_LOGIN, "密码错误");
        } else {
            s.account = a;
            s.loggedIn = true;
            reply = ok();
            JSONObject rec = new JSONObject();
            rec.put("51", a.account);
            rec.put("74", a.name);
            rec.put("75", String.valueOf(quotes.getTradeDate()));
            List<Integer> past = quotes.getPastDates();
            String lastTradeDate = String.valueOf(past.get(past.size() - 1));
            rec.put("76", lastTradeDate);
            rec.put("4", String.valueOf(s.cid));
            rec.put("688", "0");
            // The last trading day's statement waits for a confirmation made after that day.
            rec.put("7027", a.confirmedDate.compareTo(lastTradeDate) > 0 ? "0" : "1");
            rec.put("81", "");
            data(reply).add(rec);
        }
        PbModuleReply.all(sink, MODULE_ID, s.cid, owner, receiver, reqNo, 6011, codeOf(reply), reply);
        if (s.loggedIn && "10".equals(a.loginType)) {
            // The spot counter sends its login batch (tradeable contracts, holder codes, books) unasked, after
            // the login reply has been taken in.
            PbModuleReply.post(() -> {
                requestContracts(s.cid);
                proceedLogin(s.cid);
            });
        }
        return s.cid;
    }

    /** The client sends the password as typed or as the hex text of its bytes. */
    static boolean passwordMatches(String expected, String given) {
        if (given == null) {
            return false;
        }
        return expected.equals(given) || expected.equals(unhex(given));
    }

    static String hex(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < b.length; i++) {
            sb.append(String.format("%02x", b[i] & 0xff));
        }
        return sb.toString();
    }

    static String unhex(String s) {
        if (s == null || s.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            try {
                out[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return new String(out, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Logs an existing connection in again after a reconnect; the reply is the login reply once more. */
    public synchronized int relogin(int owner, int receiver, int cid) {
        Session s = sessions.get(cid);
        if (s == null || s.account == null) {
            return -1;
        }
        s.loggedIn = true;
        JSONObject reply = ok();
        JSONObject rec = new JSONObject();
        rec.put("51", s.account.account);
        rec.put("74", s.account.name);
        rec.put("75", String.valueOf(quotes.getTradeDate()));
        data(reply).add(rec);
        PbModuleReply.all(sink, MODULE_ID, cid, owner, receiver, PbModuleReply.nextRequestNo(), 6011, 0, reply);
        return 0;
    }

    /** The account password as the counter hands it to a partner server: encrypted (hex text here). */
    public synchronized String encryptedPassword(int cid) {
        Session s = sessions.get(cid);
        byte[] b = s.account.password.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return hex(b, b.length);
    }

    public synchronized int logout(int owner, int receiver, int cid) {
        Session s = sessions.remove(cid);
        return s == null ? -1 : 0;
    }

    public synchronized String loginList() {
        JSONObject o = new JSONObject();
        JSONArray arr = new JSONArray();
        for (Session s : sessions.values()) {
            if (!s.loggedIn) {
                continue;
            }
            JSONObject e = new JSONObject();
            e.put("CID", s.cid);
            // Each connection is listed with the loopback address and port "0", whatever the
            // connection is; the real counter lists the server the connection uses.
            e.put("ServiceIP", "127.0.0.1");
            e.put("Port", "0");
            e.put("Account", s.account.account);
            e.put("LoginType", s.account.loginType);
            arr.add(e);
        }
        o.put("Count", arr.size());
        o.put("Accinfo", arr);
        return o.toJSONString();
    }

    // ------------------------------------------------------------------ requests

    /** Answers one request on the next turn; returns the request number the reply will carry. */
    public synchronized int request(int owner, int receiver, int cid, int func, String content) {
        quotes.start();
        final int reqNo = PbModuleReply.nextRequestNo();
        Session s = sessions.get(cid);
        JSONObject reply;
        if (s == null || !s.loggedIn) {
            reply = error(ERR_NOT_LOGGED_IN, "交易连接未登录");
        } else {
            reply = answer(s, func, parse(content));
        }
        PbModuleReply.all(sink, MODULE_ID, cid, owner, receiver, reqNo, func, codeOf(reply), reply);
        return reqNo;
    }

    /** The latest books for the read-back calls (positions, orders, deals, money, or any function). */
    public synchronized String snapshot(int cid, int func) {
        Session s = sessions.get(cid);
        if (s == null || !s.loggedIn) {
            return null;
        }
        return answer(s, func, new JSONObject()).toJSONString();
    }

    /** Re-sends the account's books as pushes, as the counter does after a refresh request. */
    public synchronized int synFlash(int cid) {
        Session s = sessions.get(cid);
        if (s == null || !s.loggedIn) {
            return -1;
        }
        pushChanges(s, true);
        return 0;
    }

    public synchronized int requestContracts(int cid) {
        Session s = sessions.get(cid);
        if (s == null || !s.loggedIn) {
            return -1;
        }
        PbModuleReply.push(sink, MODULE_ID, s.owner, cid, 6018, 0, contractList(s));
        return 0;
    }

    public synchronized int proceedLogin(int cid) {
        Session s = sessions.get(cid);
        if (s == null || !s.loggedIn) {
            return -1;
        }
        PbModuleReply.push(sink, MODULE_ID, s.owner, cid, 6040, 0, holders(s));
        pushChanges(s, true);
        return 0;
    }

    private static JSONObject parse(String content) {
        if (content == null || content.isEmpty()) {
            return new JSONObject();
        }
        Object o = JSONValue.parse(content);
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        }
        // Some requests send "key:value" text instead of JSON.
        JSONObject j = new JSONObject();
        int p = content.indexOf(':');
        if (p > 0) {
            j.put(content.substring(0, p), content.substring(p + 1));
        }
        return j;
    }

    private JSONObject answer(Session s, int func, JSONObject req) {
        Account a = s.account;
        switch (func) {
            case 6011:
                return loginInfo(s);
            case 6012:
                return money(a);
            case 6013:
                return deals(a);
            case 6014:
                return positions(a);
            case 6019:
                return orders(a);
            case 6018:
                return contractList(s);
            case 6021:
                return placeOrder(s, req);
            case 9124:
                // A repo order of a securities account lends its money (a reverse repo): a sell at the rate, offset
                // "R", whose amount is the count times the multiplier.
                req.put("112", "1");
                req.put("117", "R");
                return placeOrder(s, req);
            case 6022:
                return cancelOrder(s, req);
            case 6023:
                return changePassword(a, req);
            case 6040:
                return holders(s);
            case 6044:
                return maxQuantity(a, req);
            case 6072:
                return statement(a);
            case 6071:
                a.confirmedDate = PbServerData.s(req, "248", String.valueOf(quotes.getTradeDate()));
                return ok();
            case 6200:
                return bankList(a);
            case 6201:
                return transfer(a, req, false);
            case 6202:
                return transfer(a, req, true);
            case 6203:
                return bankBalance(a, req);
            case 6205:
                return transfers(a);
            case 6052:
            case 6053:
            case 6093:
            case 6107:
            case 6108:
            case 6080:
            case 6081:
            case 6091:
            case 6408:
            case 6410:
                // History, conditional, exercise, risk-book, notice and question lists: this counter keeps none
                // beyond today's books.
                return ok();
            case 6094:
            case 6095:
            case 6403:
            case 6404:
            case 6405:
            case 6411:
                return error(ERR_REJECTED, "本柜台未开通短信及问题验证");
            case 6079:
                return marginOf(a, req);
            case 9004:
                return strategies();
            case 9005:
                return combos(a);
            case 9006:
                return buildCombo(a, req);
            case 9007:
                return dissolveCombo(a, req);
            case 9009:
                JSONObject comboOrders = ok();
                data(comboOrders).addAll(a.comboOrders);
                return comboOrders;
            case 6106:
                return underlyings(a);
            case 6105:
                return lockUnderlying(a, req);
            case 6119:
                return selfHedge(a, req);
            case 6125:
                JSONObject hedges = ok();
                data(hedges).addAll(a.selfHedges);
                return hedges;
            case 6120:
                a.selfHedges.removeIf(h -> h.getAsString("7026").equals(PbServerData.s(req, "7026", "")));
                return ok();
            case 6102:
                return exercisable(a, req);
            case 6100:
                return exercise(a, req);
            case 6101:
                return cancelReported(a.nonTradeOrders.stream().filter(PbTradeServer::isExercise)
                        .collect(java.util.stream.Collectors.toList()), req);
            case 6103:
                JSONObject list = ok();
                data(list).addAll(a.nonTradeOrders);
                return list;
            case 6109:
                JSONObject strategies = ok();
                data(strategies).addAll(a.autoExercise);
                return strategies;
            case 6110:
                return setAutoExercise(a, req);
            case 6126:
                return mergedExercisable(a, req);
            case 6122:
                return mergedExercise(a, req);
            case 6123:
                JSONObject merged = ok();
                data(merged).addAll(a.mergedExercises);
                return merged;
            case 6124:
                return cancelReported(a.mergedExercises, req);
            case 9701:
                return currencies(a);
            case 6032:
                return personalInfo(a);
            case 20009:
                for (String k : new String[]{"929", "930", "414", "281", "920"}) {
                    if (req.containsKey(k)) {
                        a.profile.put(k, req.getAsString(k));
                    }
                }
                return ok();
            case 9112:
                return newIssues();
            case 9117:
                return subscribe(a, req);
            case 9118:
                return subscriptionQuota(a);
            case 9113:
                return allotmentNumbers(a, req);
            case 9114:
            case 9115:
                return winningLots(a, req);
            case 20001:
            case 9111:
                return riskResult(a);
            case 20005:
                return riskNotices(a);
            case 20006:
                return confirmNotice(a, req);
            case 7006:
                return securitiesLoans(a);
            case 20118:
                return futuresAccounts(a);
            case 20108:
                return innerTransfer(a, req);
            case 20117:
                JSONObject inner = ok();
                data(inner).addAll(a.innerTransfers);
                return inner;
            default:
                return error(ERR_REJECTED, "柜台不支持该功能(" + func + ")");
        }
    }

    // ------------------------------------------------------------------ books

    /** 6032: the customer record kept for the account (50 customer id, 924 name, the rest from its profile). */
    private JSONObject personalInfo(Account a) {
        JSONObject r = ok();
        JSONObject rec = new JSONObject();
        rec.putAll(a.profile);
        rec.put("50", a.account);
        rec.put("924", a.name);
        data(r).add(rec);
        return r;
    }

    /** 20001/9111: the account's last risk test (574 result, 575 test date, 610 valid until); none gives no row. */
    private JSONObject riskResult(Account a) {
        JSONObject r = ok();
        if (a.risk != null) {
            JSONObject rec = new JSONObject();
            rec.put("574", PbServerData.s(a.risk, "result", ""));
            rec.put("575", PbServerData.s(a.risk, "testDate", ""));
            rec.put("610", PbServerData.s(a.risk, "validUntil", ""));
            data(r).add(rec);
        }
        return r;
    }

    private JSONObject loginInfo(Session s) {
        JSONObject r = ok();
        JSONObject rec = new JSONObject();
        rec.put("51", s.account.account);
        rec.put("74", s.account.name);
        rec.put("75", String.valueOf(quotes.getTradeDate()));
        rec.put("4", String.valueOf(s.cid));
        data(r).add(rec);
        return r;
    }

    private double floating(Account a) {
        double f = 0;
        for (Position p : a.positions.values()) {
            PbQuoteServer.Contract c = quotes.findByTradeCode(p.tradeMarket, p.code);
            if (c == null || p.qty == 0) {
                continue;
            }
            double avg = p.openCost / p.qty / p.multiplier;
            f += (c.last - avg) * p.qty * p.multiplier * ("0".equals(p.direction) ? 1 : -1);
        }
        return f;
    }

    private double margin(Account a) {
        double m = 0;
        for (Position p : a.positions.values()) {
            PbQuoteServer.Contract c = quotes.findByTradeCode(p.tradeMarket, p.code);
            double price = c == null ? p.openCost / Math.max(1, p.qty) / p.multiplier : c.last;
            m += price * p.qty * p.multiplier * p.marginRate;
        }
        return m;
    }

    private double frozen(Account a) {
        double f = 0;
        for (Order o : a.orders) {
            if (isOpen(o) && ("0".equals(o.offset) || "R".equals(o.offset))) {
                PbQuoteServer.Contract c = quotes.findByTradeCode(o.tradeMarket, o.code);
                double rate = c == null ? 1 : c.marginRate;
                int mult = c == null ? 1 : c.multiplier;
                f += "R".equals(o.offset) ? (o.qty - o.filled) * mult : o.price * Math.max(0, o.qty - o.filled - netted(a, o.tradeMarket, o.code, o.direction)) * mult * rate;
            }
        }
        return f;
    }

    private double available(Account a) {
        return a.staticEquity + a.realized + floating(a) - margin(a) - frozen(a) - a.lent;
    }

    private static String money2(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private JSONObject money(Account a) {
        JSONObject r = ok();
        JSONObject m = new JSONObject();
        double fl = floating(a);
        double dyn = a.staticEquity + a.realized + fl;
        double avail = available(a);
        m.put("51", a.account);
        m.put("56", a.currency);
        m.put("57", "人民币");
        m.put("93", money2(a.staticEquity));
        m.put("94", money2(avail));
        m.put("95", money2(Math.max(0, Math.min(avail, a.staticEquity + a.realized))));
        m.put("97", money2(dyn));
        m.put("98", money2(dyn));
        m.put("152", money2(margin(a)));
        m.put("345", String.format(Locale.ROOT, "%.4f", dyn == 0 ? 0 : margin(a) / dyn));
        m.put("7129", money2(fl));
        m.put("7093", money2(a.realized));
        m.put("1108", "0");
        m.put("1109", money2(fl));
        m.put("1107", String.format(Locale.ROOT, "%.2f%%", dyn == 0 ? 0 : margin(a) * 100 / dyn));
        data(r).add(m);
        if ("9".equals(a.loginType)) {
            // The books are kept in the account's currency, whose row counts into the base (flag 1).
            m.put("7106", "1");
            // Outer-market counters add a summary row in the base currency.
            JSONObject base = new JSONObject(m);
            base.put("56", "B");
            base.put("7106", "2");
            data(r).add(base);
        }
        return r;
    }

    /** 9701: the account's currencies with their rate to the base currency; the account's own is the base. */
    private JSONObject currencies(Account a) {
        JSONObject r = ok();
        JSONObject c = new JSONObject();
        c.put("56", a.currency);
        c.put("57", "1".equals(a.currency) ? "美元" : "人民币");
        c.put("7019", "1");
        c.put("7020", "1");
        data(r).add(c);
        return r;
    }

    /** The day's settlement statement, one text line a row (field 188), from the account's books. */
    private JSONObject statement(Account a) {
        JSONObject r = ok();
        String[] lines = {
                "交易结算单 " + quotes.getTradeDate() + "\n",
                "客户号: " + a.account + " " + a.name + "\n",
                "期初结存: " + money2(a.staticEquity) + "\n",
                "平仓盈亏: " + money2(a.realized) + "\n",
                "客户权益: " + money2(a.staticEquity + a.realized + floating(a)) + "\n",
                "保证金占用: " + money2(margin(a)) + "\n",
                "可用资金: " + money2(available(a)) + "\n"};
        for (String line : lines) {
            JSONObject j = new JSONObject();
            j.put("188", line);
            data(r).add(j);
        }
        return r;
    }

    private JSONObject positions(Account a) {
        JSONObject r = ok();
        for (Position p : a.positions.values()) {
            if (p.qty <= 0) {
                continue;
            }
            PbQuoteServer.Contract c = quotes.findByTradeCode(p.tradeMarket, p.code);
            double avg = p.openCost / p.qty / p.multiplier;
            double last = c == null ? avg : c.last;
            JSONObject j = new JSONObject();
            j.put("54", p.tradeMarket);
            j.put("63", p.code);
            j.put("64", p.name);
            j.put("112", p.direction);
            j.put("135", String.valueOf(p.qty));
            j.put("119", "1"); // hedge flag: the books keep speculation positions only
            j.put("137", String.valueOf(p.qty - pendingClose(a, p) - combined(a, p)));
            if (c != null && !c.underlyingCode.isEmpty()) {
                j.put("121", c.underlyingCode);
            }
            j.put("136", PbQuoteServer.fmt(c, avg));
            j.put("139", PbQuoteServer.fmt(c, avg)); // cost price the mark-to-market profit is counted from
            j.put("152", money2(last * p.qty * p.multiplier * p.marginRate));
            j.put("244", String.valueOf(p.multiplier));
            j.put("742", p.todayQty > 0 ? "1" : "0");
            j.put("7129", money2((last - avg) * p.qty * p.multiplier * ("0".equals(p.direction) ? 1 : -1)));
            j.put("52", a.holders.getOrDefault(p.tradeMarket, a.account));
            data(r).add(j);
        }
        return r;
    }

    /** 6106: long stock holdings that can cover options (267 lockable, 268 locked). */
    private JSONObject underlyings(Account a) {
        JSONObject r = ok();
        for (Position p : a.positions.values()) {
            PbQuoteServer.Contract c = quotes.findByTradeCode(p.tradeMarket, p.code);
            if (p.qty <= 0 || !"0".equals(p.direction) || c == null || c.multiplier != 1) {
                continue;
            }
            long locked = a.locked.getOrDefault(p.tradeMarket + "|" + p.code, 0L);
            JSONObject j = new JSONObject();
            j.put("54", p.tradeMarket);
            j.put("63", p.code);
            j.put("64", p.name);
            j.put("135", String.valueOf(p.qty));
            j.put("267", String.valueOf(p.qty - locked));
            j.put("268", String.valueOf(locked));
            j.put("119", "1");
            j.put("52", a.holders.getOrDefault(p.tradeMarket, a.account));
            data(r).add(j);
        }
        return r;
    }

    /** 6105: locks (252 "3") or unlocks (252 "4") 130 shares of a holding; the reply carries the order number. */
    private JSONObject lockUnderlying(Account a, JSONObject req) {
        String market = PbServerData.s(req, "54", "");
        String code = PbServerData.s(req, "63", "");
        boolean lock = "3".equals(PbServerData.s(req, "252", ""));
        long qty = (long) parseNum(PbServerData.s(req, "130", "0"));
        Position p = a.positions.get(posKey(market, code, "0"));
        long locked = a.locked.getOrDefault(market + "|" + code, 0L);
        long can = lock ? (p == null ? 0 : p.qty) - locked : locked;
        if (qty <= 0 || qty > can) {
            return error(ERR_REJECTED, lock ? "可锁定数量不足" : "可解锁数量不足");
        }
        a.locked.put(market + "|" + code, locked + (lock ? qty : -qty));
        JSONObject r = ok();
        data(r).add(nonTradeOrder(a, market, code, p.name, qty, lock ? "3" : "4"));
        return r;
    }

    /** A lock, unlock ("3"/"4"), exercise ("1") or abandon ("2") order, kept for the 6103 list. */
    private JSONObject nonTradeOrder(Account a, String market, String code, String name, long qty, String kind) {
        JSONObject j = new JSONObject();
        j.put("65", String.valueOf(++orderSeq));
        j.put("54", market);
        j.put("63", code);
        j.put("64", name);
        j.put("130", String.valueOf(qty));
        j.put("156", "1");
        j.put("157", statusName("1"));
        j.put("159", now());
        j.put("261", kind);
        j.put("52", a.holders.getOrDefault(market, a.account));
        a.nonTradeOrders.add(j);
        return j;
    }

    /** 6119: a futures-option self-hedge request (981 type) for 130 lots of a contract. */
    private JSONObject selfHedge(Account a, JSONObject req) {
        String market = PbServerData.s(req, "54", "");
        String code = PbServerData.s(req, "63", "");
        long qty = (long) parseNum(PbServerData.s(req, "130", "0"));
        if (quotes.findByTradeCode(market, code) == null) {
            return error(ERR_REJECTED, "合约不存在: " + code);
        }
        if (qty <= 0) {
            return error(ERR_REJECTED, "数量错误");
        }
        JSONObject j = new JSONObject();
        j.put("7026", String.valueOf(++orderSeq));
        j.put("54", market);
        j.put("63", code);
        j.put("130", String.valueOf(qty));
        j.put("981", PbServerData.s(req, "981", ""));
        j.put("252", PbServerData.s(req, "981", ""));
        j.put("119", PbServerData.s(req, "119", "1"));
        j.put("157", statusName("1"));
        a.selfHedges.add(j);
        JSONObject r = ok();
        data(r).add(j);
        return r;
    }

    /** 9004: the combination strategies (757 code, 758 name). */
    private JSONObject strategies() {
        JSONObject r = ok();
        for (String[] st : STRATEGIES) {
            JSONObject j = new JSONObject();
            j.put("757", st[0]);
            j.put("758", st[1]);
            data(r).add(j);
        }
        return r;
    }

    /** Lots of a position held in combinations. */
    private long combined(Account a, Position p) {
        String key = posKey(p.tradeMarket, p.code, p.direction);
        long n = 0;
        for (Combo c : a.combos) {
            if (key.equals(c.legA) || key.equals(c.legB)) {
                n += c.qty;
            }
        }
        return n;
    }

    /** 9005: the combination positions; 63 is the combination's code, 64 the names of its two legs. */
    private JSONObject combos(Account a) {
        JSONObject r = ok();
        for (Combo c : a.combos) {
            data(r).add(comboJson(c, c.qty));
        }
        return r;
    }

    private JSONObject comboJson(Combo c, long qty) {
        JSONObject j = new JSONObject();
        j.put("54", c.market);
        j.put("63", c.id);
        j.put("64", c.names);
        j.put("757", c.strategy[0]);
        j.put("758", c.strategy[1]);
        j.put("135", String.valueOf(qty));
        j.put("137", String.valueOf(qty));
        return j;
    }

    /** The position that can be leg (call/put cp, direction dir) of qty combinations, or null. */
    private Position comboLeg(Account a, PbQuoteServer.Contract c, String cp, String dir, long qty) {
        Position p = a.positions.get(posKey(c.tradeMarket, c.code, dir));
        if (!cp.equals(c.callPut) || p == null || p.qty - pendingClose(a, p) - combined(a, p) < qty) {
            return null;
        }
        return p;
    }

    /** Legs A and B of a strategy from contracts ca and cb, or null when the positions do not form it. */
    private Position[] comboLegs(Account a, String[] st, PbQuoteServer.Contract ca, PbQuoteServer.Contract cb, long qty) {
        boolean strikes = "=".equals(st[6]) ? Math.abs(ca.strike - cb.strike) < 1e-9 : ca.strike < cb.strike - 1e-9;
        Position pa = comboLeg(a, ca, st[2], st[3], qty);
        Position pb = comboLeg(a, cb, st[4], st[5], qty);
        return strikes && pa != null && pb != null ? new Position[]{pa, pb} : null;
    }

    /** 9006: combines 130 lots of two option positions (54/63 and 542/632) under strategy 757. */
    private JSONObject buildCombo(Account a, JSONObject req) {
        String[] st = null;
        for (String[] s : STRATEGIES) {
            if (s[0].equals(PbServerData.s(req, "757", ""))) {
                st = s;
            }
        }
        if (st == null) {
            return error(ERR_REJECTED, "组合策略不存在");
        }
        long qty = (long) parseNum(PbServerData.s(req, "130", "0"));
        PbQuoteServer.Contract c1 = quotes.findByTradeCode(PbServerData.s(req, "54", ""), PbServerData.s(req, "63", ""));
        PbQuoteServer.Contract c2 = quotes.findByTradeCode(PbServerData.s(req, "542", ""), PbServerData.s(req, "632", ""));
        if (qty <= 0) {
            return error(ERR_REJECTED, "组合数量错误");
        }
        if (c1 == null || c2 == null || c1.callPut.isEmpty() || c2.callPut.isEmpty()) {
            return error(ERR_REJECTED, "组合合约不存在");
        }
        if (!c1.underlyingCode.equals(c2.underlyingCode) || c1.expiry != c2.expiry) {
            return error(ERR_REJECTED, "组合两腿须为同一标的、同一到期月份的期权");
        }
        Position[] legs = comboLegs(a, st, c1, c2, qty);
        if (legs == null) {
            legs = comboLegs(a, st, c2, c1, qty);
        }
        if (legs == null) {
            return error(ERR_REJECTED, "持仓不满足" + st[1] + "的构建条件");
        }
        Combo c = new Combo();
        c.id = "ZH" + (++orderSeq);
        c.market = legs[0].tradeMarket;
        c.names = legs[0].name + "/" + legs[1].name;
        c.strategy = st;
        c.legA = posKey(legs[0].tradeMarket, legs[0].code, legs[0].direction);
        c.legB = posKey(legs[1].tradeMarket, legs[1].code, legs[1].direction);
        c.qty = qty;
        a.combos.add(c);
        JSONObject r = ok();
        data(r).add(comboOrder(a, c, qty, "构建成功"));
        return r;
    }

    /** 9007: splits 130 lots of combination 63 back into its two positions. */
    private JSONObject dissolveCombo(Account a, JSONObject req) {
        long qty = (long) parseNum(PbServerData.s(req, "130", "0"));
        for (Combo c : a.combos) {
            if (c.id.equals(PbServerData.s(req, "63", ""))) {
                if (qty <= 0 || qty > c.qty) {
                    return error(ERR_REJECTED, "可解除数量不足");
                }
                c.qty -= qty;
                if (c.qty == 0) {
                    a.combos.remove(c);
                }
                JSONObject r = ok();
                data(r).add(comboOrder(a, c, qty, "解除成功"));
                return r;
            }
        }
        return error(ERR_REJECTED, "组合不存在");
    }

    /** A build or split order of a combination, kept for the 9009 list. */
    private JSONObject comboOrder(Account a, Combo c, long qty, String status) {
        JSONObject j = comboJson(c, qty);
        j.put("65", String.valueOf(++orderSeq));
        j.put("130", String.valueOf(qty));
        j.put("156", "3");
        j.put("157", status);
        j.put("159", now());
        j.put("160", String.valueOf(quotes.getTradeDate()));
        a.comboOrders.add(j);
        return j;
    }

    /** Long option lots not yet put into a live exercise ("1") or abandon ("2") order. */
    private long exercisableQty(Account a, String market, String code) {
        Position p = a.positions.get(posKey(market, code, "0"));
        long n = p == null ? 0 : p.qty;
        for (JSONObject o : a.nonTradeOrders) {
            if (isExercise(o) && !"4".equals(o.getAsString("156")) && code.equals(o.getAsString("63"))
                    && market.equals(o.getAsString("54"))) {
                n -= Long.parseLong(o.getAsString("130"));
            }
        }
        for (JSONObject o : a.mergedExercises) {
            if (!"4".equals(o.getAsString("156")) && market.equals(o.getAsString("54"))
                    && (code.equals(o.getAsString("786")) || code.equals(o.getAsString("787")))) {
                n -= Long.parseLong(o.getAsString("130"));
            }
        }
        return n;
    }

    /** 6102: the exercisable quantity (262) of an option. */
    private JSONObject exercisable(Account a, JSONObject req) {
        String market = PbServerData.s(req, "54", "");
        String code = PbServerData.s(req, "63", "");
        JSONObject r = ok();
        JSONObject j = new JSONObject();
        j.put("54", market);
        j.put("63", code);
        j.put("262", String.valueOf(exercisableQty(a, market, code)));
        data(r).add(j);
        return r;
    }

    private static boolean isExercise(JSONObject o) {
        return "1".equals(o.getAsString("261")) || "2".equals(o.getAsString("261"));
    }

    /** 6100: an exercise (261 "1") or abandon ("2") order for 230 lots of a held option. */
    private JSONObject exercise(Account a, JSONObject req) {
        String market = PbServerData.s(req, "54", "");
        String code = PbServerData.s(req, "63", "");
        long qty = (long) parseNum(PbServerData.s(req, "230", "0"));
        if (qty <= 0 || qty > exercisableQty(a, market, code)) {
            return error(ERR_REJECTED, "可行权数量不足");
        }
        Position p = a.positions.get(posKey(market, code, "0"));
        JSONObject r = ok();
        data(r).add(nonTradeOrder(a, market, code, p.name, qty, "2".equals(PbServerData.s(req, "261", "1")) ? "2" : "1"));
        return r;
    }

    /** 6101 (exercise or abandon orders) and 6124 (merged exercise): cancels order 65 of the list while it is still only reported. */
    private JSONObject cancelReported(List<JSONObject> list, JSONObject req) {
        String no = PbServerData.s(req, "65", "");
        for (JSONObject o : list) {
            if (no.equals(o.getAsString("65"))) {
                if (!"1".equals(o.getAsString("156"))) {
                    return error(ERR_REJECTED, "该委托已" + o.getAsString("157") + "，不能撤单");
                }
                o.put("156", "4");
                o.put("157", statusName("4"));
                JSONObject r = ok();
                data(r).add(o);
                return r;
            }
        }
        return error(ERR_REJECTED, "委托不存在: " + no);
    }

    /** 6110: opens (275 "1"), modifies ("2") or cancels ("0") an automatic-exercise strategy, keyed by its protocol number 231. */
    private JSONObject setAutoExercise(Account a, JSONObject req) {
        String op = PbServerData.s(req, "275", "");
        String no = PbServerData.s(req, "231", "");
        JSONObject old = null;
        for (JSONObject s : a.autoExercise) {
            if (no.equals(s.getAsString("231"))) {
                old = s;
            }
        }
        if (!"0".equals(op) && !"1".equals(op) && !"2".equals(op)) {
            return error(ERR_REJECTED, "操作类型错误: " + op);
        }
        if (!"1".equals(op) && old == null) {
            return error(ERR_REJECTED, "自动行权记录不存在: " + no);
        }
        if ("0".equals(op)) {
            a.autoExercise.remove(old);
            return ok();
        }
        JSONObject s = new JSONObject();
        s.putAll(req);
        s.put("231", "1".equals(op) ? String.valueOf(++orderSeq) : no);
        s.put("275", "1");
        if ("1".equals(op)) {
            a.autoExercise.add(s);
        } else {
            a.autoExercise.set(a.autoExercise.indexOf(old), s);
        }
        JSONObject r = ok();
        data(r).add(s);
        return r;
    }

    /** 6126: how many call (786) and put (787) pairs can be exercised together (262). */
    private JSONObject mergedExercisable(Account a, JSONObject req) {
        String market = PbServerData.s(req, "54", "");
        JSONObject j = new JSONObject();
        j.put("54", market);
        j.put("786", PbServerData.s(req, "786", ""));
        j.put("787", PbServerData.s(req, "787", ""));
        j.put("262", String.valueOf(Math.max(0, Math.min(exercisableQty(a, market, PbServerData.s(req, "786", "")),
                exercisableQty(a, market, PbServerData.s(req, "787", ""))))));
        JSONObject r = ok();
        data(r).add(j);
        return r;
    }

    /** 6122: exercises 230 held calls (786) with as many held puts (787) of the same underlying and a higher strike. */
    private JSONObject mergedExercise(Account a, JSONObject req) {
        String market = PbServerData.s(req, "54", "");
        PbQuoteServer.Contract call = quotes.findByTradeCode(market, PbServerData.s(req, "786", ""));
        PbQuoteServer.Contract put = quotes.findByTradeCode(market, PbServerData.s(req, "787", ""));
        if (call == null || put == null || !"C".equals(call.callPut) || !"P".equals(put.callPut)) {
            return error(ERR_REJECTED, "合并行权须为一个认购和一个认沽期权");
        }
        if (!call.underlyingCode.equals(put.underlyingCode) || call.strike >= put.strike) {
            return error(ERR_REJECTED, "须为同一标的且认购行权价低于认沽行权价");
        }
        long qty = (long) parseNum(PbServerData.s(req, "230", "0"));
        if (qty <= 0 || qty > exercisableQty(a, market, call.code) || qty > exercisableQty(a, market, put.code)) {
            return error(ERR_REJECTED, "可行权数量不足");
        }
        JSONObject j = new JSONObject();
        j.put("65", String.valueOf(++orderSeq));
        j.put("54", market);
        j.put("786", call.code);
        j.put("787", put.code);
        j.put("791", call.name);
        j.put("792", put.name);
        j.put("63", call.code);
        j.put("64", call.name + "/" + put.name);
        j.put("130", String.valueOf(qty));
        j.put("156", "1");
        j.put("157", statusName("1"));
        j.put("159", now());
        j.put("52", a.holders.getOrDefault(market, a.account));
        a.mergedExercises.add(j);
        JSONObject r = ok();
        data(r).add(j);
        return r;
    }

    private long pendingClose(Account a, Position p) {
        long n = 0;
        for (Order o : a.orders) {
            if (isOpen(o) && !"0".equals(o.offset) && o.code.equals(p.code) && o.tradeMarket.equals(p.tradeMarket)
                    && !o.direction.equals(p.direction)) {
                n += o.qty - o.filled;
            }
        }
        return n;
    }

    private JSONObject orderJson(Order o) {
        JSONObject j = new JSONObject();
        j.put("65", o.no);
        j.put("54", o.tradeMarket);
        j.put("63", o.code);
        j.put("64", o.name);
        j.put("52", o.holder);
        j.put("112", o.direction);
        j.put("117", o.offset);
        j.put("119", "1");
        j.put("129", String.valueOf(o.price));
        j.put("130", String.valueOf(o.qty));
        j.put("113", String.valueOf(o.filled));
        j.put("156", o.status);
        j.put("157", statusName(o.status));
        j.put("159", o.time);
        j.put("160", String.valueOf(quotes.getTradeDate()));
        j.put("7024", isOpen(o) ? "1" : "0");
        return j;
    }

    private JSONObject orders(Account a) {
        JSONObject r = ok();
        for (Order o : a.orders) {
            data(r).add(orderJson(o));
        }
        return r;
    }

    private JSONObject deals(Account a) {
        JSONObject r = ok();
        for (Deal d : a.deals) {
            JSONObject j = new JSONObject();
            j.put("66", d.no);
            j.put("65", d.orderNo);
            j.put("54", d.tradeMarket);
            j.put("63", d.code);
            j.put("64", d.name);
            j.put("112", d.direction);
            j.put("117", d.offset);
            j.put("114", String.valueOf(d.price));
            j.put("113", String.valueOf(d.qty));
            j.put("116", d.time);
            data(r).add(j);
        }
        return r;
    }

    private JSONObject holders(Session s) {
        JSONObject r = ok();
        for (Map.Entry<String, String> e : s.account.holders.entrySet()) {
            JSONObject j = new JSONObject();
            j.put("54", e.getKey());
            j.put("52", e.getValue());
            j.put("51", s.account.account);
            data(r).add(j);
        }
        // An exchange's holder also holds its subscription board.
        List<String> boards = new ArrayList<>();
        for (Issue i : issues.values()) {
            String holder = s.account.holders.get(i.exchange);
            if (holder != null && !boards.contains(i.board)) {
                boards.add(i.board);
                JSONObject j = new JSONObject();
                j.put("54", i.board);
                j.put("52", holder);
                j.put("51", s.account.account);
                data(r).add(j);
            }
        }
        return r;
    }

    // ------------------------------------------------------------------ new shares

    /** 9112: the new shares open today (54 board, 512 code, 64 name, 562 price, 563 most one may subscribe). */
    private JSONObject newIssues() {
        JSONObject r = ok();
        for (Issue i : issues.values()) {
            JSONObject j = new JSONObject();
            j.put("54", i.board);
            j.put("512", i.code);
            j.put("63", i.code);
            j.put("64", i.name);
            j.put("562", String.valueOf(i.price));
            j.put("563", String.valueOf(i.maxQty));
            data(r).add(j);
        }
        return r;
    }

    /**
     * A board's subscription quota (shares): one lot for each valuePerLot of the account's holdings on the board's
     * exchange at the last price, less what it has subscribed on that board today.
     */
    private long quota(Account a, Issue board) {
        double value = 0;
        for (Position p : a.positions.values()) {
            PbQuoteServer.Contract c = quotes.findByTradeCode(p.tradeMarket, p.code);
            if (c != null && c.multiplier == 1 && "0".equals(p.direction) && p.tradeMarket.equals(board.exchange)) {
                value += c.last * p.qty;
            }
        }
        long q = (long) Math.floor(value / board.valuePerLot) * board.lot;
        String today = String.valueOf(quotes.getTradeDate());
        for (JSONObject sub : a.subscriptions) {
            if (board.board.equals(sub.getAsString("54")) && today.equals(sub.getAsString("200"))) {
                q -= Long.parseLong(sub.getAsString("130"));
            }
        }
        return Math.max(0, q);
    }

    /** 9118: the quota (559) of each board the account holds. */
    private JSONObject subscriptionQuota(Account a) {
        JSONObject r = ok();
        List<String> boards = new ArrayList<>();
        for (Issue i : issues.values()) {
            if (a.holders.containsKey(i.exchange) && !boards.contains(i.board)) {
                boards.add(i.board);
                JSONObject j = new JSONObject();
                j.put("54", i.board);
                j.put("52", a.holders.get(i.exchange));
                j.put("559", String.valueOf(quota(a, i)));
                data(r).add(j);
            }
        }
        return r;
    }

    /** 9117: subscribes 130 shares of new share 63 on board 54; the shares get their allotment numbers at once. */
    private JSONObject subscribe(Account a, JSONObject req) {
        Issue i = issues.get(PbServerData.s(req, "63", ""));
        if (i == null || !i.board.equals(PbServerData.s(req, "54", ""))) {
            return error(ERR_REJECTED, "无此新股: " + PbServerData.s(req, "63", ""));
        }
        if (!a.holders.containsKey(i.exchange)) {
            return error(ERR_REJECTED, "无该市场股东账户");
        }
        long qty = (long) parseNum(PbServerData.s(req, "130", "0"));
        if (qty <= 0 || qty % i.lot != 0) {
            return error(ERR_REJECTED, "申购数量须为" + i.lot + "股的整数倍");
        }
        if (qty > i.maxQty) {
            return error(ERR_REJECTED, "超过申购上限" + i.maxQty + "股");
        }
        for (JSONObject sub : a.subscriptions) {
            if (i.code.equals(sub.getAsString("512"))) {
                return error(ERR_REJECTED, "该新股已申购");
            }
        }
        if (qty > quota(a, i)) {
            return error(ERR_REJECTED, "可申购额度不足");
        }
        long count = qty / i.lot;
        JSONObject sub = new JSONObject();
        sub.put("65", String.valueOf(++orderSeq));
        sub.put("54", i.board);
        sub.put("52", a.holders.get(i.exchange));
        sub.put("512", i.code);
        sub.put("63", i.code);
        sub.put("64", i.name);
        sub.put("562", String.valueOf(i.price));
        sub.put("130", String.valueOf(qty));
        sub.put("565", String.valueOf(i.nextNumber));
        sub.put("566", String.valueOf(count));
        sub.put("200", String.valueOf(quotes.getTradeDate()));
        sub.put("159", now());
        i.nextNumber += count;
        a.subscriptions.add(sub);
        JSONObject r = ok();
        data(r).add(sub);
        return r;
    }

    private static boolean inDates(JSONObject sub, JSONObject req) {
        String d = sub.getAsString("200");
        String from = PbServerData.s(req, "171", "");
        String to = PbServerData.s(req, "172", "");
        return (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0);
    }

    /** 9113: the allotment numbers (565 first, 566 count) of the subscriptions dated 171..172. */
    private JSONObject allotmentNumbers(Account a, JSONObject req) {
        JSONObject r = ok();
        for (JSONObject sub : a.subscriptions) {
            if (inDates(sub, req)) {
                data(r).add(sub.clone());
            }
        }
        return r;
    }

    /** 9114/9115: the subscriptions dated 171..172 with winning numbers (those ending in a winning ending), 567 shares won. */
    private JSONObject winningLots(Account a, JSONObject req) {
        JSONObject r = ok();
        for (JSONObject sub : a.subscriptions) {
            Issue i = issues.get(sub.getAsString("512"));
            if (!inDates(sub, req)) {
                continue;
            }
            long first = Long.parseLong(sub.getAsString("565"));
            long won = 0;
            for (long n = first; n < first + Long.parseLong(sub.getAsString("566")); n++) {
                for (String e : i.winningEndings) {
                    if (String.valueOf(n).endsWith(e)) {
                        won++;
                        break;
                    }
                }
            }
            if (won > 0) {
                JSONObject j = (JSONObject) sub.clone();
                j.put("567", String.valueOf(won * i.lot));
                data(r).add(j);
            }
        }
        return r;
    }

    private JSONObject contractList(Session s) {
        JSONObject r = ok();
        for (PbQuoteServer.Contract c : quotes.all()) {
            if (!s.account.holders.containsKey(c.tradeMarket)) {
                continue;
            }
            JSONObject j = new JSONObject();
            j.put("54", c.tradeMarket);
            j.put("63", c.code);
            j.put("64", c.name);
            j.put("244", String.valueOf(c.multiplier));
            j.put("245", String.valueOf(c.tick));
            j.put("10", String.valueOf(c.market));
            data(r).add(j);
        }
        return r;
    }

    private static boolean isOpen(Order o) {
        return "1".equals(o.status) || "2".equals(o.status);
    }

    private static String statusName(String st) {
        switch (st) {
            case "1": return "已报";
            case "2": return "部分成交";
            case "3": return "全部成交";
            case "4": return "已撤单";
            case "5": return "部成部撤";
            default: return "废单";
        }
    }

    private static String now() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    private JSONObject placeOrder(Session s, JSONObject req) {
        Account a = s.account;
        String code = PbServerData.s(req, "63", "");
        PbQuoteServer.Contract c = contractOf(req);
        if (c == null) {
            return error(ERR_REJECTED, "合约不存在: " + code);
        }
        String direction = PbServerData.s(req, "112", "0");
        String offset = PbServerData.s(req, "117", "0");
        long qty = (long) parseNum(PbServerData.s(req, "130", "0"));
        double price = parseNum(PbServerData.s(req, "129", ""));
        if (qty <= 0) {
            return error(ERR_REJECTED, "委托数量错误");
        }
        if (Double.isNaN(price) || price <= 0) {
            // A market order takes the opposite best price.
            price = "0".equals(direction) ? c.ask(0) : c.bid(0);
        }
        price = c.roundToTick(price);
        double up = c.upperLimit();
        double down = c.lowerLimit();
        if ((up > 0 && price > up + 1e-9) || (down > 0 && price < down - 1e-9)) {
            return error(ERR_REJECTED, "委托价格超出涨跌停板");
        }
        if ("0".equals(offset) || "R".equals(offset)) {
            double need = "R".equals(offset) ? qty * c.multiplier : price * Math.max(0, qty - netted(a, c.tradeMarket, c.code, direction)) * c.multiplier * c.marginRate;
            if (need > available(a) + 1e-6) {
                return error(ERR_REJECTED, "可用资金不足");
            }
        } else {
            String posDir = "0".equals(direction) ? "1" : "0";
            Position p = a.positions.get(posKey(c.tradeMarket, c.code, posDir));
            long closable = p == null ? 0 : p.qty - pendingClose(a, p) - combined(a, p);
            if (qty > closable) {
                return error(ERR_REJECTED, "可平仓数量不足");
            }
        }
        Order o = new Order();
        o.no = String.valueOf(++orderSeq);
        o.tradeMarket = c.tradeMarket;
        o.market = c.market;
        o.code = c.code;
        o.name = c.name;
        o.holder = a.holders.getOrDefault(c.tradeMarket, a.account);
        o.direction = direction;
        o.offset = offset;
        o.price = price;
        o.qty = qty;
        o.status = "1";
        o.time = now();
        a.orders.add(o);
        JSONObject r = ok();
        data(r).add(orderJson(o));
        PbModuleReply.push(sink, MODULE_ID, s.owner, s.cid, 56005, 0, orderJson(o));
        match(s, o, c);
        return r;
    }

    private static double parseNum(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private JSONObject cancelOrder(Session s, JSONObject req) {
        String no = PbServerData.s(req, "65", "");
        for (Order o : s.account.orders) {
            if (o.no.equals(no)) {
                if (!isOpen(o)) {
                    return error(ERR_REJECTED, "该委托已" + statusName(o.status) + "，不能撤单");
                }
                o.status = o.filled > 0 ? "5" : "4";
                pushChanges(s, false);
                JSONObject r = ok();
                data(r).add(orderJson(o));
                // The counter reports the cancelled order after it has answered the cancel.
                PbModuleReply.post(() -> PbModuleReply.push(sink, MODULE_ID, s.owner, s.cid, 56005, 0, r));
                return r;
            }
        }
        return error(ERR_REJECTED, "委托不存在: " + no);
    }

    /** The contract a request names; the client names an exchange's A-share market by its board ("SHSE-A" for "SSE"). */
    private PbQuoteServer.Contract contractOf(JSONObject req) {
        String market = PbServerData.s(req, "54", "");
        for (Issue i : issues.values()) {
            if (i.board.equals(market)) {
                market = i.exchange;
            }
        }
        return quotes.findByTradeCode(market, PbServerData.s(req, "63", ""));
    }

    private JSONObject maxQuantity(Account a, JSONObject req) {
        PbQuoteServer.Contract c = contractOf(req);
        JSONObject r = ok();
        JSONObject j = new JSONObject();
        if (c != null) {
            double price = parseNum(PbServerData.s(req, "129", ""));
            if (Double.isNaN(price) || price <= 0) {
                price = c.last;
            }
            double per = price * c.multiplier * c.marginRate;
            j.put("54", c.tradeMarket);
            j.put("63", c.code);
            j.put("250", String.valueOf(per <= 0 ? 0 : (long) Math.floor(available(a) / per)));
        }
        data(r).add(j);
        return r;
    }

    private JSONObject marginOf(Account a, JSONObject req) {
        PbQuoteServer.Contract c = quotes.findByTradeCode(PbServerData.s(req, "54", ""), PbServerData.s(req, "63", ""));
        JSONObject r = ok();
        if (c != null) {
            JSONObject j = new JSONObject();
            j.put("54", c.tradeMarket);
            j.put("63", c.code);
            j.put("152", money2(c.last * c.multiplier * c.marginRate));
            data(r).add(j);
        }
        return r;
    }

    /** Field 167 names the password: "0" the login password, any other the fund password. */
    private JSONObject changePassword(Account a, JSONObject req) {
        String oldPwd = decodePwd(PbServerData.s(req, "253", ""));
        String newPwd = decodePwd(PbServerData.s(req, "166", ""));
        boolean login = "0".equals(PbServerData.s(req, "167", "0"));
        if (!(login ? a.password : a.tradePassword).equals(oldPwd)) {
            return error(ERR_REJECTED, "原密码错误");
        }
        if (newPwd == null || newPwd.isEmpty()) {
            return error(ERR_REJECTED, "新密码不能为空");
        }
        if (login) {
            a.password = newPwd;
        } else {
            a.tradePassword = newPwd;
        }
        return ok();
    }

    /** Passwords in requests come encrypted by WTEncrypt (hex text here); plain text is taken as it is. */
    static String decodePwd(String s) {
        String u = unhex(s);
        return u != null ? u : s;
    }

    private JSONObject bankList(Account a) {
        JSONObject r = ok();
        for (Bank b : a.banks) {
            JSONObject j = new JSONObject();
            j.put("51", a.account);
            j.put("215", b.code);
            j.put("216", b.name);
            j.put("214", b.account);
            j.put("56", a.currency);
            j.put("353", b.code);
            j.put("217", "1");
            j.put("218", "1");
            j.put("219", "0");
            data(r).add(j);
        }
        return r;
    }

    private Bank bankOf(Account a, JSONObject req) {
        String code = PbServerData.s(req, "215", "");
        String acct = PbServerData.s(req, "214", "");
        for (Bank b : a.banks) {
            if (b.code.equals(code) || (!acct.isEmpty() && b.account.equals(acct))) {
                return b;
            }
        }
        return null;
    }

    private JSONObject transfer(Account a, JSONObject req, boolean bankToFutures) {
        Bank b = bankOf(a, req);
        if (b == null) {
            return error(ERR_REJECTED, "未签约银行");
        }
        double amount = parseNum(PbServerData.s(req, "220", ""));
        if (Double.isNaN(amount) || amount <= 0) {
            return error(ERR_REJECTED, "转账金额错误");
        }
        String pwd = decodePwd(PbServerData.s(req, "59", ""));
        if (pwd != null && !pwd.isEmpty() && !a.tradePassword.equals(pwd)) {
            return error(ERR_REJECTED, "资金密码错误");
        }
        if (bankToFutures) {
            if (amount > b.balance) {
                return error(ERR_REJECTED, "银行余额不足");
            }
            b.balance -= amount;
            a.staticEquity += amount;
        } else {
            double can = Math.min(available(a), a.staticEquity + a.realized);
            if (amount > can + 1e-6) {
                return error(ERR_REJECTED, "可取资金不足");
            }
            b.balance += amount;
            a.staticEquity -= amount;
        }
        JSONObject t = new JSONObject();
        t.put("200", String.valueOf(++transferSeq));
        t.put("51", a.account);
        t.put("215", b.code);
        t.put("216", b.name);
        t.put("214", b.account);
        t.put("56", a.currency);
        t.put("220", money2(amount));
        t.put("206", bankToFutures ? "1" : "2");
        t.put("207", bankToFutures ? "银行转期货" : "期货转银行");
        t.put("228", now());
        t.put("227", String.valueOf(quotes.getTradeDate()));
        t.put("210", "0");
        t.put("211", "转账成功");
        a.transfers.add(t);
        JSONObject r = ok();
        data(r).add(t);
        return r;
    }

    private JSONObject bankBalance(Account a, JSONObject req) {
        Bank b = bankOf(a, req);
        if (b == null) {
            return error(ERR_REJECTED, "未签约银行");
        }
        JSONObject r = ok();
        JSONObject j = new JSONObject();
        j.put("51", a.account);
        j.put("215", b.code);
        j.put("216", b.name);
        j.put("214", b.account);
        j.put("224", money2(b.balance));
        data(r).add(j);
        return r;
    }

    private JSONObject transfers(Account a) {
        JSONObject r = ok();
        data(r).addAll(a.transfers);
        return r;
    }

    /** 20118: the futures accounts (20014) of the customer that funds can move to, with their transferable funds (95). */
    private JSONObject futuresAccounts(Account a) {
        JSONObject r = ok();
        for (String acct : a.innerAccounts) {
            Account f = accounts.get(acct);
            if (f == null) {
                continue;
            }
            JSONObject j = new JSONObject();
            j.put("51", a.account);
            j.put("20014", f.account);
            j.put("95", money2(transferable(f)));
            data(r).add(j);
        }
        return r;
    }

    private double transferable(Account a) {
        return Math.max(0, Math.min(available(a), a.staticEquity + a.realized));
    }

    /**
     * 20108: moves 390 between the option account and its futures account 20014; 384 "1" is futures to option,
     * "0" option to futures. 20016 is the futures password, 20009 the option one.
     */
    private JSONObject innerTransfer(Account a, JSONObject req) {
        Account f = a.innerAccounts.contains(PbServerData.s(req, "20014", "")) ? accounts.get(req.getAsString("20014")) : null;
        if (f == null) {
            return error(ERR_REJECTED, "期货账号不存在");
        }
        double amount = parseNum(PbServerData.s(req, "390", ""));
        if (Double.isNaN(amount) || amount <= 0) {
            return error(ERR_REJECTED, "转账金额错误");
        }
        if (!f.tradePassword.equals(decodePwd(PbServerData.s(req, "20016", "")))) {
            return error(ERR_REJECTED, "期货密码错误");
        }
        if (!a.tradePassword.equals(decodePwd(PbServerData.s(req, "20009", "")))) {
            return error(ERR_REJECTED, "期权密码错误");
        }
        boolean toOption = "1".equals(PbServerData.s(req, "384", ""));
        Account from = toOption ? f : a;
        if (amount > transferable(from) + 1e-6) {
            return error(ERR_REJECTED, "可转资金不足");
        }
        from.staticEquity -= amount;
        (toOption ? a : f).staticEquity += amount;
        JSONObject t = new JSONObject();
        t.put("383", String.valueOf(++transferSeq));
        t.put("384", toOption ? "1" : "0");
        t.put("390", money2(amount));
        t.put("20012", String.valueOf(quotes.getTradeDate()));
        t.put("20013", now());
        t.put("20014", f.account);
        t.put("388", toOption ? "4" : "0");
        t.put("20017", toOption ? "0" : "4");
        t.put("163", toOption ? "入金" : "出金");
        t.put("20018", toOption ? "出金" : "入金");
        a.innerTransfers.add(t);
        JSONObject r = ok();
        data(r).add(t);
        return r;
    }

    /** The entries under key of the account's record in the data file. */
    private static JSONArray accountData(Account a, String key) {
        for (Object o : PbServerData.array("accounts")) {
            JSONObject j = (JSONObject) o;
            if (a.account.equals(j.getAsString("account")) && j.get(key) instanceof JSONArray) {
                return (JSONArray) j.get(key);
            }
        }
        return new JSONArray();
    }

    /** 20005: the account's suitability notices (232 id, 234 title, 243 text, 241 "1" once confirmed). */
    private JSONObject riskNotices(Account a) {
        JSONObject r = ok();
        for (Object o : accountData(a, "riskNotices")) {
            data(r).add(notice(a, (JSONObject) o));
        }
        return r;
    }

    private static JSONObject notice(Account a, JSONObject n) {
        String id = PbServerData.s(n, "id", "");
        JSONObject j = new JSONObject();
        j.put("232", id);
        j.put("233", a.account);
        j.put("905", "");
        j.put("234", PbServerData.s(n, "title", ""));
        j.put("243", PbServerData.s(n, "content", ""));
        j.put("241", a.confirmedNotices.contains(id) ? "1" : "0");
        return j;
    }

    /** 20006: the account confirms it has read notice 232. */
    private JSONObject confirmNotice(Account a, JSONObject req) {
        String id = PbServerData.s(req, "232", "");
        for (Object o : accountData(a, "riskNotices")) {
            if (id.equals(PbServerData.s((JSONObject) o, "id", ""))) {
                if (!a.confirmedNotices.contains(id)) {
                    a.confirmedNotices.add(id);
                }
                JSONObject r = ok();
                data(r).add(notice(a, (JSONObject) o));
                return r;
            }
        }
        return error(ERR_REJECTED, "风险告知书不存在: " + id);
    }

    /**
     * 7006: the securities the account has borrowed and owes back (383 contract, 54 market, 512 code, 64 name,
     * 130 borrowed, 602 still to return, 129 price at borrowing).
     */
    private JSONObject securitiesLoans(Account a) {
        JSONObject r = ok();
        for (Object o : accountData(a, "securitiesLoans")) {
            JSONObject l = (JSONObject) o;
            PbQuoteServer.Contract c = quotes.findByTradeCode(PbServerData.s(l, "tradeMarket", ""), PbServerData.s(l, "code", ""));
            if (c == null) {
                continue;
            }
            JSONObject j = new JSONObject();
            j.put("383", PbServerData.s(l, "contract", ""));
            j.put("54", c.tradeMarket);
            j.put("512", c.code);
            j.put("63", c.code);
            j.put("64", c.name);
            j.put("52", a.holders.getOrDefault(c.tradeMarket, a.account));
            j.put("130", PbServerData.s(l, "qty", "0"));
            j.put("602", PbServerData.s(l, "qty", "0"));
            j.put("129", PbServerData.s(l, "price", ""));
            data(r).add(j);
        }
        return r;
    }

    // ------------------------------------------------------------------ matching

    private static String posKey(String market, String code, String dir) {
        return market + "|" + code + "|" + dir;
    }

    @Override
    public synchronized void onPriceMoved(PbQuoteServer.Contract c) {
        for (Session s : new ArrayList<>(sessions.values())) {
            if (!s.loggedIn) {
                continue;
            }
            boolean changed = false;
            for (Order o : new ArrayList<>(s.account.orders)) {
                if (isOpen(o) && o.code.equals(c.code) && o.tradeMarket.equals(c.tradeMarket) && fill(s.account, o, c)) {
                    changed = true;
                    // The counter reports the order's new status (56005) with its deal.
                    PbModuleReply.push(sink, MODULE_ID, s.owner, s.cid, 56005, 0, orderJson(o));
                }
            }
            if (changed) {
                pushChanges(s, false);
            } else if (hasPosition(s.account, c)) {
                PbModuleReply.push(sink, MODULE_ID, s.owner, s.cid, 6012, 0, money(s.account));
            }
        }
    }

    private static boolean hasPosition(Account a, PbQuoteServer.Contract c) {
        for (Position p : a.positions.values()) {
            if (p.qty > 0 && p.code.equals(c.code) && p.tradeMarket.equals(c.tradeMarket)) {
                return true;
            }
        }
        return false;
    }

    private void match(Session s, Order o, PbQuoteServer.Contract c) {
        if (fill(s.account, o, c)) {
            // The counter reports the order's new status (56005) with its deal after it has answered the order.
            JSONObject r = orderJson(o);
            PbModuleReply.post(() -> PbModuleReply.push(sink, MODULE_ID, s.owner, s.cid, 56005, 0, r));
            pushChanges(s, false);
        }
    }

    private static Position newPosition(Account a, PbQuoteServer.Contract c, String direction) {
        Position p = new Position();
        p.tradeMarket = c.tradeMarket;
        p.code = c.code;
        p.name = c.name;
        p.direction = direction;
        p.multiplier = c.multiplier;
        p.marginRate = c.marginRate;
        p.market = c.market;
        a.positions.put(posKey(c.tradeMarket, c.code, direction), p);
        return p;
    }

    /** Fills the whole order when the last price has crossed its limit; the fill is at the better of the two. */
    private boolean fill(Account a, Order o, PbQuoteServer.Contract c) {
        boolean buy = "0".equals(o.direction);
        boolean crossed = buy ? c.last <= o.price + 1e-9 : c.last >= o.price - 1e-9;
        if (!crossed) {
            return false;
        }
        double price = buy ? Math.min(o.price, c.last) : Math.max(o.price, c.last);
        long qty = o.qty - o.filled;
        if ("R".equals(o.offset)) {
            a.lent += qty * c.multiplier;
        } else if ("0".equals(o.offset)) {
            long closed = Math.min(qty, netted(a, c.tradeMarket, c.code, o.direction));
            if (closed > 0) {
                closeOut(a, a.positions.get(posKey(c.tradeMarket, c.code, buy ? "1" : "0")), price, closed);
            }
            if (qty > closed) {
                Position p = a.positions.get(posKey(c.tradeMarket, c.code, o.direction));
                if (p == null) {
                    p = newPosition(a, c, o.direction);
                }
                p.qty += qty - closed;
                p.todayQty += qty - closed;
                p.openCost += price * (qty - closed) * c.multiplier;
            }
        } else {
            String posDir = buy ? "1" : "0";
            Position p = a.positions.get(posKey(c.tradeMarket, c.code, posDir));
            if (p == null || p.qty < qty) {
                o.status = "e";
                return true;
            }
            closeOut(a, p, price, qty);
        }
        o.filled += qty;
        o.status = "3";
        Deal d = new Deal();
        d.no = String.valueOf(++dealSeq);
        d.orderNo = o.no;
        d.tradeMarket = o.tradeMarket;
        d.code = o.code;
        d.name = o.name;
        d.direction = o.direction;
        d.offset = o.offset;
        d.price = price;
        d.qty = qty;
        d.time = now();
        a.deals.add(d);
        return true;
    }

    /** An outer-market (type 9) counter nets an order against the contract's opposite position: the lots it closes first. */
    private static long netted(Account a, String market, String code, String direction) {
        Position p = a.positions.get(posKey(market, code, "0".equals(direction) ? "1" : "0"));
        return "9".equals(a.loginType) && p != null ? p.qty : 0;
    }

    private static void closeOut(Account a, Position p, double price, long qty) {
        double avg = p.openCost / p.qty / p.multiplier;
        a.realized += (price - avg) * qty * p.multiplier * ("0".equals(p.direction) ? 1 : -1);
        p.openCost -= avg * qty * p.multiplier;
        p.qty -= qty;
        p.todayQty = Math.max(0, Math.min(p.todayQty, p.qty));
        if (p.qty == 0) {
            a.positions.remove(posKey(p.tradeMarket, p.code, p.direction));
        }
    }

    private void pushChanges(Session s, boolean all) {
        // The deal report carries the deals the session has not been told of (all of them when the books are re-sent).
        JSONObject kind = deals(s.account);
        data(kind).subList(0, all ? 0 : s.reportedDeals).clear();
        s.reportedDeals = s.account.deals.size();
        kind.put("223", "3");
        PbModuleReply.push(sink, MODULE_ID, s.owner, s.cid, 56006, 0, kind);
        PbModuleReply.push(sink, MODULE_ID, s.owner, s.cid, 6012, 0, money(s.account));
        if (all) {
            JSONObject pos = new JSONObject();
            pos.put("1", "0");
            pos.put("223", "5");
            PbModuleReply.push(sink, MODULE_ID, s.owner, s.cid, 56004, 0, pos);
        }
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject ok() {
        JSONObject r = new JSONObject();
        r.put("1", "0");
        r.put("2", "");
        r.put("data", new JSONArray());
        return r;
    }

    static JSONObject error(int code, String msg) {
        JSONObject r = new JSONObject();
        r.put("1", String.valueOf(code));
        r.put("2", msg);
        r.put("data", new JSONArray());
        return r;
    }

    static JSONArray data(JSONObject r) {
        return (JSONArray) r.get("data");
    }

    static long codeOf(JSONObject r) {
        try {
            return Long.parseLong(String.valueOf(r.get("1")));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The module's read-back convention: 0 when the text (NUL-terminated) fits the buffer, else the size needed.
     */
    public static int writeTo(byte[] buf, String text) {
        return writeTo(buf, buf == null ? 0 : buf.length, text);
    }

    public static int writeTo(byte[] buf, int size, String text) {
        if (text == null) {
            return -1;
        }
        byte[] b = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (buf == null || Math.min(size, buf.length) < b.length + 1) {
            return b.length + 1;
        }
        System.arraycopy(b, 0, buf, 0, b.length);
        buf[b.length] = 0;
        return 0;
    }
}
