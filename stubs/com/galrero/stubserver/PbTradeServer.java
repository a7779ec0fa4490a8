// Stand-in for the maker's trade server (futures, options, stock and gold counters): logs in the accounts of
// stubs/data/market.json and keeps each account's books (funds, positions, orders, deals, banks, transfers);
// limit orders fill when the quote stand-in's price crosses them.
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

    static class Account {
        String loginType, account, password, name, currency, tradePassword;
        double staticEquity;
        double realized;
        final List<Bank> banks = new ArrayList<>();
        final Map<String, String> holders = new LinkedHashMap<>();
        final Map<String, Position> positions = new LinkedHashMap<>();
        final Map<String, Long> locked = new LinkedHashMap<>();
        final List<JSONObject> nonTradeOrders = new ArrayList<>();
        final List<JSONObject> selfHedges = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<Deal> deals = new ArrayList<>();
        final List<JSONObject> transfers = new ArrayList<>();
        String confirmedDate = "";
        JSONObject profile = new JSONObject();
        JSONObject risk;
    }

    public static class Session {
        public int cid;
        public int owner, receiver;
        Account account;
        public boolean loggedIn;
    }

    private static PbTradeServer instance;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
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
            accounts.put(a.account, a);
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
            rec.put("76", String.valueOf(past.get(past.size() - 1)));
            rec.put("4", String.valueOf(s.cid));
            rec.put("688", "0");
            rec.put("7027", "0");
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
            case 20117:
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
            case 6103:
                JSONObject list = ok();
                data(list).addAll(a.nonTradeOrders);
                return list;
            case 9701:
                return money(a);
            case 6032:
                return personalInfo(a);
            case 20009:
                for (String k : new String[]{"929", "930", "414", "281", "920"}) {
                    if (req.containsKey(k)) {
                        a.profile.put(k, req.getAsString(k));
                    }
                }
                return ok();
            case 20001:
            case 9111:
                return riskResult(a);
            case 20118:
                return futuresAccounts(a);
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
            if (isOpen(o) && "0".equals(o.offset)) {
                PbQuoteServer.Contract c = quotes.findByTradeCode(o.tradeMarket, o.code);
                double rate = c == null ? 1 : c.marginRate;
                int mult = c == null ? 1 : c.multiplier;
                f += o.price * (o.qty - o.filled) * mult * rate;
            }
        }
        return f;
    }

    private double available(Account a) {
        return a.staticEquity + a.realized + floating(a) - margin(a) - frozen(a);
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
        m.put("7129", money2(fl));
        m.put("7093", money2(a.realized));
        m.put("1108", "0");
        m.put("1109", money2(fl));
        data(r).add(m);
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
            j.put("137", String.valueOf(p.qty - pendingClose(a, p)));
            j.put("136", PbQuoteServer.fmt(c, avg));
            j.put("139", money2(p.openCost));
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

    /** A lock, unlock ("3"/"4") or exercise ("1") order, kept for the 6103 list. */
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

    /** Long option lots not yet put into an exercise order. */
    private long exercisableQty(Account a, String market, String code) {
        Position p = a.positions.get(posKey(market, code, "0"));
        long n = p == null ? 0 : p.qty;
        for (JSONObject o : a.nonTradeOrders) {
            if ("1".equals(o.getAsString("261")) && code.equals(o.getAsString("63")) && market.equals(o.getAsString("54"))) {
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

    /** 6100: an exercise order for 230 lots of a held option. */
    private JSONObject exercise(Account a, JSONObject req) {
        String market = PbServerData.s(req, "54", "");
        String code = PbServerData.s(req, "63", "");
        long qty = (long) parseNum(PbServerData.s(req, "230", "0"));
        if (qty <= 0 || qty > exercisableQty(a, market, code)) {
            return error(ERR_REJECTED, "可行权数量不足");
        }
        Position p = a.positions.get(posKey(market, code, "0"));
        JSONObject r = ok();
        data(r).add(nonTradeOrder(a, market, code, p.name, qty, "1"));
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
        String market = PbServerData.s(req, "54", "");
        String code = PbServerData.s(req, "63", "");
        PbQuoteServer.Contract c = quotes.findByTradeCode(market, code);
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
        if ("0".equals(offset)) {
            double need = price * qty * c.multiplier * c.marginRate;
            if (need > available(a) + 1e-6) {
                return error(ERR_REJECTED, "可用资金不足");
            }
        } else {
            String posDir = "0".equals(direction) ? "1" : "0";
            Position p = a.positions.get(posKey(c.tradeMarket, c.code, posDir));
            long closable = p == null ? 0 : p.qty - pendingClose(a, p);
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
                return r;
            }
        }
        return error(ERR_REJECTED, "委托不存在: " + no);
    }

    private JSONObject maxQuantity(Account a, JSONObject req) {
        PbQuoteServer.Contract c = quotes.findByTradeCode(PbServerData.s(req, "54", ""), PbServerData.s(req, "63", ""));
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
        t.put("95", String.valueOf(++transferSeq));
        t.put("51", a.account);
        t.put("215", b.code);
        t.put("216", b.name);
        t.put("214", b.account);
        t.put("56", a.currency);
        t.put("220", money2(amount));
        t.put("221", bankToFutures ? "1" : "2");
        t.put("222", bankToFutures ? "银行转期货" : "期货转银行");
        t.put("159", now());
        t.put("200", String.valueOf(quotes.getTradeDate()));
        t.put("156", "0");
        t.put("157", "转账成功");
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
        j.put("94", money2(b.balance));
        data(r).add(j);
        return r;
    }

    private JSONObject transfers(Account a) {
        JSONObject r = ok();
        data(r).addAll(a.transfers);
        return r;
    }

    private JSONObject futuresAccounts(Account a) {
        JSONObject r = ok();
        JSONObject j = new JSONObject();
        j.put("51", a.account);
        j.put("95", money2(Math.max(0, Math.min(available(a), a.staticEquity + a.realized))));
        data(r).add(j);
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
                if (isOpen(o) && o.code.equals(c.code) && o.tradeMarket.equals(c.tradeMarket)) {
                    changed |= fill(s.account, o, c);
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
            pushChanges(s, false);
        }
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
        if ("0".equals(o.offset)) {
            Position p = a.positions.get(posKey(c.tradeMarket, c.code, o.direction));
            if (p == null) {
                p = new Position();
                p.tradeMarket = c.tradeMarket;
                p.code = c.code;
                p.name = c.name;
                p.direction = o.direction;
                p.multiplier = c.multiplier;
                p.marginRate = c.marginRate;
                p.market = c.market;
                a.positions.put(posKey(c.tradeMarket, c.code, o.direction), p);
            }
            p.qty += qty;
            p.todayQty += qty;
            p.openCost += price * qty * c.multiplier;
        } else {
            String posDir = buy ? "1" : "0";
            Position p = a.positions.get(posKey(c.tradeMarket, c.code, posDir));
            if (p == null || p.qty < qty) {
                o.status = "e";
                return true;
            }
            double avg = p.openCost / p.qty / p.multiplier;
            a.realized += (price - avg) * qty * p.multiplier * ("0".equals(posDir) ? 1 : -1);
            p.openCost -= avg * qty * p.multiplier;
            p.qty -= qty;
            p.todayQty = Math.max(0, Math.min(p.todayQty, p.qty));
            if (p.qty == 0) {
                a.positions.remove(posKey(c.tradeMarket, c.code, posDir));
            }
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

    private void pushChanges(Session s, boolean all) {
        JSONObject kind = new JSONObject();
        kind.put("1", "0");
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
