/*
 * Builds a search index once, on the shared pool, from the name table of every market the quote
 * data manager lists. The index holds code, exchange code, name, group fields and two pinyin forms
 * per contract. initSearchListAsync guards the build with a latch that getSearchList and the
 * filtering getters wait on. An empty build is discarded so a later call retries. Each search
 * takes a generation number from an atomic counter, and only results whose generation is still
 * current reach the listener, so a newer search or exitSearching silences older ones.
 */
package com.galrero.uimanager.data.tools;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbkit.config.system.PbOutsideDelayConfigBean;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockSearchDataItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The contract search: an index of the name tables of every market the app shows (code, name and
 * the name's pinyin), built once in the background, and keyword searches over it whose results go
 * to the result listener.
 */
public class PbSearchManager {

    /**
     * Called on a pool thread, not the caller's thread, with at most MAX_RESULTS items. A blank
     * keyword gives an empty list.
     */
    public interface OnResultListener {
        void onResult(ArrayList<PbStockSearchDataItem> results);
    }

    /**
     * Cap on one search's results; code matches fill it before name and pinyin matches.
     */
    private static final int MAX_RESULTS = 50;

    private static PbSearchManager instance;

    /**
     * Null until a non-empty build finishes; read and written only under this object's monitor.
     */
    private ArrayList<PbStockSearchDataItem> searchList;
    /**
     * Latch of the build in progress, null when none. A build publishes its list only if this
     * field still holds its own latch.
     */
    private CountDownLatch building;
    private OnResultListener resultListener;
    /**
     * Bumped by each search and by exitSearching. A result is delivered only while its captured
     * value still equals the current one.
     */
    private final AtomicInteger searchGeneration = new AtomicInteger();

    public static synchronized PbSearchManager getInstance() {
        if (instance == null) {
            instance = new PbSearchManager();
        }
        return instance;
    }

    public void setOnResultListener(OnResultListener listener) {
        resultListener = listener;
    }

    /**
     * Starts building the index in the background unless it is built or being built.
     */
    public void initSearchListAsync() throws InterruptedException {
        final CountDownLatch latch;
        synchronized (this) {
            // Checked and set under one lock, so concurrent callers start at most one build.
            if (searchList != null || building != null) {
                return;
            }
            latch = new CountDownLatch(1);
            building = latch;
        }
        PbPublicExecutorServices.getPubService().execute(() -> {
            ArrayList<PbStockSearchDataItem> list = new ArrayList<>();
            try {
                // If buildSearchList throws, list stays the empty list, so finally publishes
                // nothing and still releases waiters. The exception then ends the pool task.
                list = buildSearchList();
            } finally {
                synchronized (PbSearchManager.this) {
                    // A reset between this build's start and finish replaced building, so this
                    // older list is dropped and the newer build's state is left alone.
                    if (building == latch) {
                        // An empty index (name tables not loaded yet) is built again on the next call.
                        searchList = list.isEmpty() ? null : list;
                        building = null;
                    }
                }
                // Counted down outside the lock and even for a dropped build, so threads waiting
                // on this latch are always released.
                latch.countDown();
            }
        });
    }

    /**
     * Drops the index (the markets or their tables changed) and builds it again.
     */
    public void resetSearchList() throws InterruptedException {
        synchronized (this) {
            searchList = null;
            // Clearing building lets the next call start a fresh build while an old one may still
            // run; that old one then finds another latch and publishes nothing.
            building = null;
        }
        initSearchListAsync();
    }

    /**
     * The whole index, waiting for it to be built.
     */
    public ArrayList<PbStockSearchDataItem> getSearchList() throws InterruptedException {
        // Starting first means a call with no index yet triggers the build it then waits for.
        initSearchListAsync();
        CountDownLatch latch;
        synchronized (this) {
            latch = building;
        }
        // A null latch means the index is ready or no build is running. Otherwise the calling
        // thread blocks for the rest of the build.
        if (latch != null) {
            latch.await();
        }
        synchronized (this) {
            // Returns the shared index list itself, so changes a caller makes to it change the
            // index.
            return searchList == null ? new ArrayList<PbStockSearchDataItem>() : searchList;
        }
    }

    /**
     * The contracts of the markets of one login type ("0" stocks, "6" stock options, "7" gold,
     * "8" futures and their options, "9" outside futures, "10" spot).
     */
    public ArrayList<PbStockSearchDataItem> getSearchCodeArrayByLoginType(String loginType) throws InterruptedException {
        // A login type matched by no branch gives no markets and so an empty result.
        HashSet<Short> markets = new HashSet<>();
        for (String market : marketsOfLoginType(loginType)) {
            markets.add((short) PbSTD.StringToInt(market));
        }
        ArrayList<PbStockSearchDataItem> result = new ArrayList<>();
        for (PbStockSearchDataItem item : getSearchList()) {
            if (markets.contains(item.market)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The index for the H5 search page; only tradable contracts when needTrade.
     */
    public ArrayList<PbStockSearchDataItem> getSearchCodeArrayForH5(boolean needTrade) throws InterruptedException {
        ArrayList<PbStockSearchDataItem> all = getSearchList();
        if (!needTrade) {
            // Without needTrade, the shared index itself is returned, as in getSearchList.
            return all;
        }
        ArrayList<PbStockSearchDataItem> result = new ArrayList<>();
        for (PbStockSearchDataItem item : all) {
            // Keeps only contracts whose market and group flag the global data reports as
            // tradable.
            if (PbGlobalData.getInstance().getSupportTrade(item.market, item.groupFlag)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Searches the whole index in the background; the result listener gets the matches.
     */
    public void getSearchResultWithCallBack(final String keyword) throws InterruptedException {
        initSearchListAsync();
        // Taken before the task runs, so any search started later makes this one's results stale.
        final int generation = searchGeneration.incrementAndGet();
        PbPublicExecutorServices.getPubService().execute(() -> {
            try {
                // getSearchList blocks this pool thread, not the caller, until the index build
                // ends.
                ArrayList<PbStockSearchDataItem> results = search(keyword, getSearchList());
                deliver(generation, results);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; no result is delivered for this search.
                Thread.currentThread().interrupt();
            }
        });
    }

    /**
     * Searches the given list in the background; the result listener gets the matches.
     */
    public void getSearchResult(final String keyword, final ArrayList<PbStockSearchDataItem> list) throws InterruptedException {
        // Unlike getSearchResultWithCallBack, this neither starts nor waits for the index; a null
        // list gives an empty result.
        final int generation = searchGeneration.incrementAndGet();
        PbPublicExecutorServices.getPubService().execute(() -> deliver(generation, search(keyword, list)));
    }

    /**
     * Drops the searches still running: their results are not delivered.
     */
    public void exitSearching() {
        // Invalidates every generation handed out so far; only searches started afterwards can
        // deliver.
        searchGeneration.incrementAndGet();
    }

    private void deliver(int generation, ArrayList<PbStockSearchDataItem> results) {
        // Read once, so the null check and the call use the same listener even if it is replaced
        // meanwhile.
        OnResultListener listener = resultListener;
        // Example: search A gets generation 3 and search B gets 4. If A finishes last, 3 differs
        // from the current 4, so only B's results are shown.
        if (listener != null && generation == searchGeneration.get()) {
            listener.onResult(results);
        }
    }

    /**
     * Codes and pinyin initials match from their start, names anywhere; code matches come first.
     */
    private static ArrayList<PbStockSearchDataItem> search(String keyword, ArrayList<PbStockSearchDataItem> list) {
        ArrayList<PbStockSearchDataItem> codeMatches = new ArrayList<>();
        ArrayList<PbStockSearchDataItem> otherMatches = new ArrayList<>();
        // A null or blank keyword, or a null list, gives an empty list that the listener still
        // receives.
        if (keyword == null || keyword.trim().isEmpty() || list == null) {
            return codeMatches;
        }
        // The key is trimmed and upper-cased, and each field is upper-cased before comparing, so
        // matching ignores case.
        String key = keyword.trim().toUpperCase();
        for (PbStockSearchDataItem item : list) {
            // Scanning stops once 50 code matches are found, leaving no room for name or pinyin
            // matches.
            if (codeMatches.size() >= MAX_RESULTS) {
                break;
            }
            // Example: key "60" puts code "600000" here, while an item whose name merely contains
            // "60" goes to otherMatches, after all code matches.
            if (startsWith(item.code, key) || startsWith(item.extcode, key)) {
                codeMatches.add(item);
            } else if (startsWith(item.jianpin, key) || startsWith(item.quanPin, key)
                    || (item.name != null && item.name.toUpperCase().contains(key))) {
                otherMatches.add(item);
            }
        }
        // Other matches fill the remaining slots in index order; for example, 45 code matches
        // leave room for the first 5 of them.
        for (PbStockSearchDataItem item : otherMatches) {
            if (codeMatches.size() >= MAX_RESULTS) {
                break;
            }
            codeMatches.add(item);
        }
        return codeMatches;
    }

    private static boolean startsWith(String text, String key) {
        return text != null && text.toUpperCase().startsWith(key);
    }

    private static ArrayList<String> marketsOfLoginType(String loginType) {
        ArrayList<String> markets = new ArrayList<>();
        // Login types "0" and "5" share the stock quote markets.
        if ("0".equals(loginType) || "5".equals(loginType)) {
            markets.addAll(PbStockConfigBean.getInstance().getGPHQMarketFromMainCfg());
        } else if ("6".equals(loginType)) {
            markets.addAll(PbStockOptionConfigBean.getInstance().getQQHQMarketFromMainCfg());
        } else if ("7".equals(loginType)) {
            markets.addAll(PbGoldConfigBean.getInstance().getMarketList());
        } else if ("8".equals(loginType)) {
            markets.addAll(PbFuturesConfigBean.getInstance().getMarketList());
            markets.addAll(PbFuturesOptionConfigBean.getInstance().getMarketList());
            markets.addAll(PbIndexOptionConfigBean.getInstance().getMarketList());
        } else if ("9".equals(loginType)) {
            markets.addAll(PbOutsideConfigBean.getInstance().getMarketList());
            markets.addAll(PbOutsideDelayConfigBean.getInstance().getMarketList());
        } else if ("10".equals(loginType)) {
            markets.addAll(PbSpotConfigBean.getInstance().getMarketList());
        }
        return markets;
    }

    private static ArrayList<PbStockSearchDataItem> buildSearchList() {
        ArrayList<PbStockSearchDataItem> list = new ArrayList<>();
        HashSet<Short> seen = new HashSet<>();
        for (String marketText : PbHQDataManager.getInstance().getAllMarketList()) {
            short market = (short) PbSTD.StringToInt(marketText);
            // A market id listed twice is read only once, so its contracts are not added twice.
            if (!seen.add(market)) {
                continue;
            }
            ArrayList<PbNameTableItem> table = PbHQDataManager.getInstance().getNameTableArray(market);
            // Markets with no table are skipped. If every market is skipped, the empty list is
            // discarded and the next call builds again.
            if (table == null) {
                continue;
            }
            for (PbNameTableItem nameItem : table) {
                list.add(toSearchItem(nameItem));
            }
        }
        return list;
    }

    private static PbStockSearchDataItem toSearchItem(PbNameTableItem nameItem) {
        PbStockSearchDataItem item = new PbStockSearchDataItem();
        item.market = nameItem.MarketID;
        item.code = nameItem.ContractID;
        item.extcode = nameItem.ExchContractID;
        item.name = nameItem.ContractName;
        item.groupCode = nameItem.GroupCode;
        item.groupOffset = nameItem.GroupOffset;
        item.groupFlag = nameItem.GroupFlag;
        StringBuilder jianpin = new StringBuilder();
        StringBuilder quanPin = new StringBuilder();
        // A null name gives empty jianpin and quanPin.
        String name = nameItem.ContractName == null ? "" : nameItem.ContractName;
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            // ASCII letters, digits and '-' are copied unchanged into both forms; every other
            // character is converted.
            if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '-') {
                jianpin.append(ch);
                quanPin.append(ch);
            } else {
                // pinyinFirstLetter returns the character itself when it has no pinyin, so jianpin
                // always has one character per name character.
                jianpin.append(Character.toUpperCase(PbPinYin.pinyinFirstLetter(ch)));
                // quanPin gets the converter's full output for the character, so its positions do
                // not line up with the name.
                quanPin.append(PbChineseToPinyinHelper.getInstance().convert(String.valueOf(ch)));
            }
        }
        item.jianpin = jianpin.toString();
        item.quanPin = quanPin.toString();
        return item;
    }
}
