// Stand-in for the maker's quote server: keeps the contracts of stubs/data/market.json, plays each one's minute path
// (one minute per tick), and computes quotes, minute trend, ticks, K-lines of any period and market status from it.
package com.galrero.stubserver;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PbQuoteServer {

    /** Real time between two played minutes. */
    public static final long TICK_MS = 3000;
    /** Prices travel as integers scaled by this rate, with the contract's decimals for display. */
    public static final int PRICE_RATE = 10000;
    public static final int NO_VALUE = -999999999;

    public interface PriceListener {
        void onPriceMoved(Contract contract);
    }

    public static class Bar {
        public int date;
        public int time;
        public double open, high, low, close;
        public long volume;
        public double amount;
        public double openInterest;
    }

    public static class Deal {
        public int date;
        public int time;
        public double price;
        public long volume;
        public double openInterestChange;
        public int direction;
        public int sn;
    }

    public static class Contract {
        public int market;
        public String code;
        public String name;
        public int groupFlag;
        public String group;
        public String tradeMarket;
        public int decimal;
        public double tick;
        public int multiplier;
        public double marginRate;
        public double limitRate;
        public double lastClose;
        public double lastClear;
        public double preOpenInterest;
        public int underlyingMarket;
        public String underlyingCode;
        public double strike;
        public String callPut;
        public int expiry;
        /** A sector's member contracts by key: its price follows their mean percent change. */
        public final List<String> members = new ArrayList<>();
        int[][] sessions;
        double[] path;
        long[] pathVolumes;
        final List<Bar> days = new ArrayList<>();

        int played;
        public double last, open, high, low, average;
        public long volume;
        public double amount;
        public double openInterest;
        public long lastVolume;
        public final List<Bar> minutes = new ArrayList<>();
        public final List<Deal> deals = new ArrayList<>();
        public int updateTime;

        public String key() {
            return PbQuoteServer.key(market, code);
        }

        /** Trading sessions as [begin HHmm, end HHmm] pairs. */
        public int[][] sessions() {
            return sessions;
        }

        public boolean isFutureLike() {
            return preOpenInterest > 0;
        }

        /** Reference price for change and percent: settlement for futures and options, close otherwise. */
        public double reference() {
            return isFutureLike() ? lastClear : lastClose;
        }

        public double change() {
            return last - reference();
        }

        public double percent() {
            double ref = reference();
            return ref == 0 ? 0 : change() / ref * 100.0;
        }

        public double upperLimit() {
            return limitRate <= 0 ? 0 : roundToTick(reference() * (1 + limitRate));
        }

        public double lowerLimit() {
            return limitRate <= 0 ? 0 : roundToTick(reference() * (1 - limitRate));
        }

        public double roundToTick(double p) {
            double n = Math.round(p / tick);
            return round(n * tick, decimal);
        }

        public double bid(int level) {
            return round(last - level * tick, decimal);
        }

        public double ask(int level) {
            return round(last + (level + 1) * tick, decimal);
        }

        public long bidVolume(int level) {
            return Math.max(1, lastVolume / (3 + level));
        }

        public long askVolume(int level) {
            return Math.max(1, lastVolume / (4 + level));
        }

        public List<Bar> dailyBars(int tradeDate, List<Integer> pastDates) {
            List<Bar> out = new ArrayList<>();
            for (int i = 0; i < days.size(); i++) {
                Bar b = days.get(i);
                b.date = pastDates.get(pastDates.size() - days.size() + i);
                out.add(b);
            }
            if (played > 0) {
                Bar today = new Bar();
                today.date = tradeDate;
                today.open = open;
                today.high = high;
                today.low = low;
                today.close = last;
                today.volume = volume;
                today.amount = amount;
                today.openInterest = openInterest;
                out.add(today);
            }
            return out;
        }
    }

    private static PbQuoteServer instance;

    private final Map<String, Contract> contracts = new LinkedHashMap<>();
    private final List<PriceListener> listeners = new CopyOnWriteArrayList<>();
    private final int tradeDate;
    private final List<Integer> pastDates = new ArrayList<>();
    private final List<Integer> holidays = new ArrayList<>();
    private int dealSn = 0;

    public static synchronized PbQuoteServer getInstance() {
        if (instance == null) {
            instance = new PbQuoteServer();
        }
        return instance;
    }

    public static String key(int market, String code) {
        return market + "|" + code;
    }

    static double round(double v, int decimal) {
        double f = Math.pow(10, decimal);
        return Math.round(v * f) / f;
    }

    public static int toInt(double price) {
        return (int) Math.round(price * PRICE_RATE);
    }

    public static double fromInt(int price) {
        return price / (double) PRICE_RATE;
    }

    private PbQuoteServer() {
        for (Object o : PbServerData.array("holidays")) {
            holidays.add(((Number) o).intValue());
        }
        Calendar cal = Calendar.getInstance();
        while (isClosed(cal)) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        tradeDate = dateOf(cal);
        Calendar back = (Calendar) cal.clone();
        List<Integer> dates = new ArrayList<>();
        while (dates.size() < 400) {
            back.add(Calendar.DAY_OF_MONTH, -1);
            if (!isClosed(back)) {
                dates.add(0, dateOf(back));
            }
        }
        pastDates.addAll(dates);

        JSONArray list = PbServerData.array("contracts");
        for (Object o : list) {
            if (((JSONObject) o).containsKey("newIssue")) {
                // A new share open for subscription is not listed yet: the trade server keeps it.
                continue;
            }
            Contract c = build((JSONObject) o);
            contracts.put(c.key(), c);
        }
    }

    /** A weekend day or one of the data's "holidays" (closed weekdays, yyyyMMdd). */
    private boolean isClosed(Calendar c) {
        int d = c.get(Calendar.DAY_OF_WEEK);
        return d == Calendar.SATURDAY || d == Calendar.SUNDAY || holidays.contains(dateOf(c));
    }

    private static int dateOf(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private Contract build(JSONObject j) {
        Contract c = new Contract();
        c.market = PbServerData.i(j, "market", 0);
        c.code = PbServerData.s(j, "code", "");
        c.name = PbServerData.s(j, "name", c.code);
        c.groupFlag = PbServerData.i(j, "groupFlag", 0);
        c.group = PbServerData.s(j, "group", "");
        c.tradeMarket = PbServerData.s(j, "tradeMarket", "");
        c.decimal = PbServerData.i(j, "decimal", 2);
        c.tick = PbServerData.d(j, "tick", 0.01);
        c.multiplier = PbServerData.i(j, "multiplier", 1);
        c.marginRate = PbServerData.d(j, "marginRate", 1.0);
        c.limitRate = PbServerData.d(j, "limitRate", 0);
        c.lastClose = PbServerData.d(j, "lastClose", 0);
        c.lastClear = PbServerData.d(j, "lastClear", c.lastClose);
        c.preOpenInterest = PbServerData.d(j, "openInterest", 0);
        c.underlyingMarket = PbServerData.i(j, "underlyingMarket", 0);
        c.underlyingCode = PbServerData.s(j, "underlyingCode", "");
        c.strike = PbServerData.d(j, "strike", 0);
        c.callPut = PbServerData.s(j, "callPut", "");
        c.expiry = j.get("expiry") instanceof String ? expiryOf(PbServerData.s(j, "expiry", "")) : PbServerData.i(j, "expiry", 0);
        c.sessions = parseSessions(PbServerData.s(j, "session", "0930-1130,1300-1500"));
        JSONArray members = (JSONArray) j.get("members");
        if (members != null) {
            for (Object o : members) {
                c.members.add(String.valueOf(o));
            }
        }
        JSONArray m = (JSONArray) j.get("minutes");
        JSONArray mv = (JSONArray) j.get("minuteVolumes");
        c.path = new double[m.size()];
        c.pathVolumes = new long[m.size()];
        for (int i = 0; i < m.size(); i++) {
            c.path[i] = ((Number) m.get(i)).doubleValue();
            c.pathVolumes[i] = mv != null && i < mv.size() ? ((Number) mv.get(i)).longValue() : 1;
        }
        JSONArray days = (JSONArray) j.get("days");
        if (days != null) {
            for (Object d : days) {
                JSONArray a = (JSONArray) d;
                Bar b = new Bar();
                b.open = ((Number) a.get(0)).doubleValue();
                b.high = ((Number) a.get(1)).doubleValue();
                b.low = ((Number) a.get(2)).doubleValue();
                b.close = ((Number) a.get(3)).doubleValue();
                b.volume = ((Number) a.get(4)).longValue();
                b.amount = (b.open + b.close) / 2 * b.volume * c.multiplier;
                b.openInterest = c.preOpenInterest;
                c.days.add(b);
            }
        }
        c.openInterest = c.preOpenInterest;
        c.last = c.reference();
        c.open = NO_VALUE;
        c.high = c.last;
        c.low = c.last;
        // The session is already under way when the server starts: most of the path has been played.
        int start = Math.max(1, c.path.length - 10);
        for (int i = 0; i < start; i++) {
            play(c);
        }
        return c;
    }

    /**
     * An expiry written relative to today as "monthEnd+n": the last day of the month n months on, so that this
     * month's options ("monthEnd+0") are still open on any day of the month.
     */
    private static int expiryOf(String rule) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, Integer.parseInt(rule.substring("monthEnd".length())) + 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return dateOf(cal);
    }

    private static int[][] parseSessions(String s) {
        String[] parts = s.split(",");
        int[][] out = new int[parts.length][2];
        for (int i = 0; i < parts.length; i++) {
            String[] be = parts[i].trim().split("-");
            out[i][0] = Integer.parseInt(be[0]);
            out[i][1] = Integer.parseInt(be[1]);
        }
        return out;
    }

    /** HHmm of the n-th trading minute (0-based), each minute labelled by its end. */
    static int minuteTime(int[][] sessions, int n) {
        int left = n;
        for (int[] s : sessions) {
            int b = s[0] / 100 * 60 + s[0] % 100;
            int e = s[1] / 100 * 60 + s[1] % 100;
            if (e <= b) {
                e += 24 * 60;
            }
            int len = e - b;
            if (left < len) {
                int t = (b + left + 1) % (24 * 60);
                return t / 60 * 100 + t % 60;
            }
            left -= len;
        }
        int[] lastS = sessions[sessions.length - 1];
        return lastS[1];
    }

    private void play(Contract c) {
        int n = c.played;
        int len = c.path.length;
        int idx;
        if (n < len) {
            idx = n;
        } else {
            // After the path ends it is walked back and forth.
            int period = 2 * (len - 1);
            int pos = period == 0 ? 0 : (n - (len - 1)) % period;
            idx = pos <= len - 1 ? len - 1 - pos : pos - (len - 1);
        }
        double price = c.members.isEmpty() ? c.roundToTick(c.path[idx])
                : c.roundToTick(c.lastClose * (1 + meanPercent(members(c)) / 100));
        long vol = c.pathVolumes[idx];
        double prev = c.last;
        if (c.played == 0) {
            c.open = price;
            c.high = price;
            c.low = price;
        }
        c.last = price;
        c.high = Math.max(c.high, price);
        c.low = Math.min(c.low, price);
        c.volume += vol;
        c.lastVolume = vol;
        c.amount += price * vol * c.multiplier;
        double oiChange = 0;
        if (c.isFutureLike()) {
            // Rising prices bring new positions in, falling ones close them out.
            oiChange = price > prev ? Math.round(vol * 0.3) : price < prev ? -Math.round(vol * 0.2) : 0;
            c.openInterest += oiChange;
        }
        c.average = c.volume == 0 ? price : c.amount / c.volume / c.multiplier;
        int time = minuteTime(c.sessions, c.played);
        c.updateTime = time * 100;

        Bar m = new Bar();
        m.date = tradeDate;
        m.time = time;
        m.open = prev;
        m.high = Math.max(prev, price);
        m.low = Math.min(prev, price);
        m.close = price;
        m.volume = vol;
        m.amount = price * vol * c.multiplier;
        m.openInterest = c.openInterest;
        c.minutes.add(m);

        Deal d = new Deal();
        d.date = tradeDate;
        d.time = time * 100;
        d.price = price;
        d.volume = vol;
        d.openInterestChange = oiChange;
        d.direction = price >= prev ? 1 : 2;
        d.sn = ++dealSn;
        c.deals.add(d);
        c.played++;
    }

    /** The member contracts of a sector found in the data, in the data's order. */
    public List<Contract> members(Contract sector) {
        List<Contract> out = new ArrayList<>();
        for (String k : sector.members) {
            Contract m = contracts.get(k);
            if (m != null) {
                out.add(m);
            }
        }
        return out;
    }

    private static double meanPercent(List<Contract> list) {
        double sum = 0;
        for (Contract m : list) {
            sum += m.percent();
        }
        return list.isEmpty() ? 0 : sum / list.size();
    }

    public int getTradeDate() {
        return tradeDate;
    }

    public List<Integer> getPastDates() {
        return pastDates;
    }

    public List<Contract> all() {
        return new ArrayList<>(contracts.values());
    }

    /**
     * The server's blocks (its block files, by code): the sectors and the data's "blocks", member lists that are no
     * quote of their own (1000 the main contracts).
     */
    public List<Contract> blocks() {
        List<Contract> out = ofMarket(20000);
        for (Object o : PbServerData.array("blocks")) {
            Contract b = new Contract();
            b.code = PbServerData.s((JSONObject) o, "code", "");
            b.name = PbServerData.s((JSONObject) o, "name", b.code);
            for (Object m : (JSONArray) ((JSONObject) o).get("members")) {
                b.members.add(String.valueOf(m));
            }
            out.add(b);
        }
        return out;
    }

    public List<Contract> ofMarket(int market) {
        List<Contract> out = new ArrayList<>();
        for (Contract c : contracts.values()) {
            if (c.market == market) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * A quote login: a guest (no account), a cloud-certified token, or one of the server's quote accounts with the MD5
     * of its password.
     */
    public boolean quoteLoginAccepted(String account, String passwordMd5, String token) {
        if (account.isEmpty() || !token.isEmpty()) {
            return true;
        }
        for (Object o : PbServerData.array("quoteAccounts")) {
            JSONObject a = (JSONObject) o;
            if (account.equals(PbServerData.s(a, "account", null))
                    && passwordMd5.equalsIgnoreCase(md5(PbServerData.s(a, "password", "")))) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public Contract find(int market, String code) {
        return code == null ? null : contracts.get(key(market, code));
    }

    public Contract findByTradeCode(String tradeMarket, String code) {
        for (Contract c : contracts.values()) {
            if (c.code.equals(code) && (tradeMarket == null || tradeMarket.isEmpty() || tradeMarket.equals(c.tradeMarket))) {
                return c;
            }
        }
        return null;
    }

    public void addListener(PriceListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    private long lastTickAt = -1;

    /**
     * Starts playing the minute paths on the main looper. Later calls only restart the play when its ticks have
     * stopped arriving (the looper's queue was dropped).
     */
    public synchronized void start() {
        long now = android.os.SystemClock.uptimeMillis();
        if (lastTickAt >= 0 && now - lastTickAt <= 2 * TICK_MS) {
            return;
        }
        lastTickAt = now;
        PbModuleReply.postDelayed(this::tickLoop, TICK_MS);
    }

    private void tickLoop() {
        synchronized (this) {
            lastTickAt = android.os.SystemClock.uptimeMillis();
        }
        step();
        PbModuleReply.postDelayed(this::tickLoop, TICK_MS);
    }

    /** Plays one more minute for every contract and tells the listeners whose price moved. */
    public void step() {
        List<Contract> moved = new ArrayList<>();
        synchronized (this) {
            for (Contract c : contracts.values()) {
                double before = c.last;
                play(c);
                if (c.last != before) {
                    moved.add(c);
                }
            }
        }
        for (Contract c : moved) {
            for (PriceListener l : listeners) {
                l.onPriceMoved(c);
            }
        }
    }

    /**
     * K-lines of a period given in minutes: below a day they are built from today's minutes, 1440 gives days, a
     * multiple of 1440 below a week gives that many days, 10080 weeks, 43200 months.
     */
    public synchronized List<Bar> kLines(Contract c, int periodMinutes) {
        if (periodMinutes <= 0) {
            periodMinutes = 1440;
        }
        if (periodMinutes < 1440) {
            return group(c.minutes, periodMinutes, 0);
        }
        List<Bar> days = c.dailyBars(tradeDate, pastDates);
        if (periodMinutes >= 43200) {
            return group(days, 0, 2);
        }
        if (periodMinutes >= 10080) {
            return group(days, 0, 1);
        }
        return group(days, periodMinutes / 1440, 0);
    }

    /** Groups bars by count (n &gt; 0), by week (mode 1) or by month (mode 2). */
    private static List<Bar> group(List<Bar> src, int n, int mode) {
        List<Bar> out = new ArrayList<>();
        Bar cur = null;
        int count = 0;
        int curKey = Integer.MIN_VALUE;
        for (Bar b : src) {
            int k;
            if (mode == 1) {
                k = weekKey(b.date);
            } else if (mode == 2) {
                k = b.date / 100;
            } else {
                k = count / Math.max(1, n);
            }
            count++;
            if (cur == null || k != curKey) {
                cur = new Bar();
                cur.date = b.date;
                cur.time = b.time;
                cur.open = b.open;
                cur.high = b.high;
                cur.low = b.low;
                out.add(cur);
                curKey = k;
            }
            cur.date = b.date;
            cur.time = b.time;
            cur.high = Math.max(cur.high, b.high);
            cur.low = Math.min(cur.low, b.low);
            cur.close = b.close;
            cur.volume += b.volume;
            cur.amount += b.amount;
            cur.openInterest = b.openInterest;
        }
        return out;
    }

    private static int weekKey(int date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date / 10000, date / 100 % 100 - 1, date % 100);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        return c.getWeekYear() * 100 + c.get(Calendar.WEEK_OF_YEAR);
    }

    /** Market status as the server reports it: trading on trade days, with the trade date. */
    public int marketStatus(int market) {
        return 2;
    }

    public boolean isTradingDay(int date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date / 10000, date / 100 % 100 - 1, date % 100);
        return !isClosed(c);
    }

    /** The data's closed weekdays (yyyyMMdd), the server's holiday calendar. */
    public List<Integer> holidays() {
        return new ArrayList<>(holidays);
    }

    /** The quote fields a server sends for a contract, keyed by the field numbers the quote screens use. */
    public synchronized JSONObject quoteJson(Contract c) {
        JSONObject q = new JSONObject();
        q.put("market", String.valueOf(c.market));
        q.put("code", c.code);
        q.put("1", fmt(c, c.lastClose));
        q.put("2", fmt(c, c.open));
        q.put("3", fmt(c, c.high));
        q.put("4", fmt(c, c.low));
        q.put("5", fmt(c, c.last));
        q.put("6", String.valueOf(c.volume));
        q.put("7", String.valueOf(Math.round(c.amount)));
        q.put("17", fmt(c, c.change()));
        q.put("18", String.format(java.util.Locale.US, "%.2f", c.percent()));
        q.put("20", String.valueOf(Math.round(c.openInterest)));
        return q;
    }

    public static String marketCode(int market) {
        JSONObject m = marketOf(market);
        return m == null ? "" : PbServerData.s(m, "code", "");
    }

    /** The exchange code a market's contracts are named with ("600000.SHSE"). */
    public static String marketExchange(int market) {
        JSONObject m = marketOf(market);
        return m == null ? "" : PbServerData.s(m, "exchange", "");
    }

    public static String marketName(int market) {
        JSONObject m = marketOf(market);
        return m == null ? "" : PbServerData.s(m, "name", "");
    }

    private static JSONObject marketOf(int market) {
        for (Object o : PbServerData.array("markets")) {
            JSONObject m = (JSONObject) o;
            if (PbServerData.i(m, "id", -1) == market) {
                return m;
            }
        }
        return null;
    }

    public static String formatPrice(Contract c, double v) {
        return fmt(c, v);
    }

    static String fmt(Contract c, double v) {
        int decimal = c == null ? 2 : Math.max(0, c.decimal);
        return String.format(java.util.Locale.US, "%." + decimal + "f", v);
    }
}
