/*
 * Each market panel (gold, futures options, index options) is a singleton subclass that passes its
 * file names to build and then reads through this class. build sets up the column config, and
 * initSettings must run before the lists hold anything, because nothing is loaded at construction.
 * loadMarkets turns the panel's market XML into three synchronized collections: the market tree,
 * the id list with its server types, and the other elements by tag. Lookups such as getRuleType,
 * getCodeList and getValue read those collections. Every getter returns a new list or map, so
 * callers never hold the live collection.
 */
package com.galrero.pbkit.config.system;

import android.util.Xml;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The quote panel of one market type: its exchanges and their product menus, read from the
 * panel's market XML of the configuration, and its columns (IPbMarketTitleConfig).
 *
 * The market XML holds &lt;market id name serverType&gt; elements (id may list several ids
 * separated by commas, the first being the exchange's own), each with &lt;menu title breedCode&gt;
 * elements that hold &lt;rule category market code group type/&gt; elements. Any other element
 * is kept with its attributes for the panel's own lists, such as &lt;code list market code/&gt;
 * (contract lists) and &lt;value name text/&gt; (single settings).
 */
public class PbBaseMarketConfigBean implements IPbMarketTitleConfig {
    private static final String TAG = "PbBaseMarketConfigBean";

    /**
     * Filled by build; both stay "" until a subclass constructor calls it.
     */
    protected String marketType = "";
    protected String hqMarketFilename = "";
    private IPbMarketTitleConfig titleConfig;
    /**
     * Market tree of the file: markets, then menus, then rules. getRuleType walks it.
     */
    private final ArrayList<PbCUserMarket> settingList = new ArrayList<>();
    /**
     * Ids with no duplicates, in the order they first appear; marketServerTypes has the same keys
     * in the same order.
     */
    private final ArrayList<String> marketList = new ArrayList<>();
    private final LinkedHashMap<String, String> marketServerTypes = new LinkedHashMap<>();
    /**
     * Tag name to the attribute maps of each element that is not market, menu, rule or the markets
     * root, in file order.
     */
    private final Map<String, List<Map<String, String>>> otherElements = new HashMap<>();

    /**
     * Every field defaults to "". A file name left unset makes readConfText return null, so that
     * part of the panel stays empty.
     */
    public static class Builder {
        private String marketType = "";
        private String hqMarketFilename = "";
        private String titleSettingFilename = "";
        private String userTitleSettingFilename = "";
        private String titleConfigPrefKey = "";

        public Builder marketType(String type) {
            marketType = type;
            return this;
        }

        public Builder hqMarketFilename(String name) {
            hqMarketFilename = name;
            return this;
        }

        public Builder titleSettingFilename(String name) {
            titleSettingFilename = name;
            return this;
        }

        public Builder userTitleSettingFilename(String name) {
            userTitleSettingFilename = name;
            return this;
        }

        public Builder titleConfigPrefKey(String key) {
            titleConfigPrefKey = key;
            return this;
        }
    }

    /**
     * titleConfig stays null until this runs, so any column method called before build throws. The
     * context is taken now and may still be null; PbMarketTitleConfig fetches it again when it
     * needs it.
     */
    protected void build(Builder builder) {
        marketType = builder.marketType;
        hqMarketFilename = builder.hqMarketFilename;
        titleConfig = new PbMarketTitleConfig(PbGlobalData.getInstance().getContext(),
                builder.titleSettingFilename, builder.userTitleSettingFilename, builder.titleConfigPrefKey);
    }

    public String getMarketType() {
        return marketType;
    }

    /**
     * Reloads the exchanges and the columns.
     */
    public void initSettings() {
        // The two loads use different files and share no state; each clears its own data first.
        loadMarkets();
        initTitleSetting();
    }

    /**
     * Clears all four collections before parsing. A missing context or file therefore leaves the
     * panel empty rather than keeping stale data. The whole parse runs under the instance lock, so
     * getters never see a half-built tree.
     */
    private synchronized void loadMarkets() {
        settingList.clear();
        marketList.clear();
        marketServerTypes.clear();
        otherElements.clear();
        if (PbGlobalData.getInstance().getContext() == null) {
            return;
        }
        String text = PbConfigBaseJson.readConfText(PbGlobalData.getInstance().getContext(), hqMarketFilename);
        if (text == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(text));
            // The element being filled. Only a menu inside an open market, and a rule inside an
            // open menu, is attached.
            PbCUserMarket market = null;
            PbCUserMarketMenu menu = null;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("market".equals(tag)) {
                        market = new PbCUserMarket();
                        market.mName = attr(parser, "name");
                        String serverType = attr(parser, "serverType");
                        // Example: id=" 101, ,102" gives mIds "101" and an id list of 101 and 102;
                        // the blank middle part is skipped.
                        for (String id : attr(parser, "id").split(",")) {
                            id = id.trim();
                            if (id.isEmpty()) {
                                continue;
                            }
                            // Only the first non-empty id becomes the market's own id (mIds).
                            if (market.getMarketIdList().isEmpty()) {
                                market.mIds = id;
                            }
                            market.getMarketIdList().add(id);
                            // An id listed by two markets is added once and keeps the serverType
                            // of the first market that lists it.
                            if (!marketList.contains(id)) {
                                marketList.add(id);
                                marketServerTypes.put(id, serverType);
                            }
                        }
                        settingList.add(market);
                    } else if ("menu".equals(tag) && market != null) {
                        menu = new PbCUserMarketMenu();
                        menu.mTitle = attr(parser, "title");
                        menu.mBreedCode = attr(parser, "breedCode");
                        market.getMarketMenuList().add(menu);
                    } else if ("rule".equals(tag) && menu != null) {
                        PbCUserMarketMenuRule rule = new PbCUserMarketMenuRule();
                        rule.mCategory = attr(parser, "category");
                        rule.mMarketID = attr(parser, "market");
                        rule.mCode = attr(parser, "code");
                        rule.mGroupCode = attr(parser, "group");
                        rule.mType = attr(parser, "type");
                        menu.mRules.add(rule);
                    } else if (!"markets".equals(tag)) {
                        Map<String, String> attributes = new HashMap<>();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        List<Map<String, String>> list = otherElements.get(tag);
                        if (list == null) {
                            list = new ArrayList<>();
                            otherElements.put(tag, list);
                        }
                        list.add(attributes);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // Closing a market or menu stops later menus or rules from attaching to it.
                    if ("market".equals(parser.getName())) {
                        market = null;
                    } else if ("menu".equals(parser.getName())) {
                        menu = null;
                    }
                }
            }
        } catch (Exception e) {
            // A parse error stops reading, but everything parsed before it stays in the
            // collections.
            PbLog.e(TAG, "read " + hqMarketFilename + " failed: " + e);
        }
    }

    /**
     * A missing attribute reads as "", so the fields filled from it are never null.
     */
    private static String attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    /**
     * A new list holding the same market objects.
     */
    public synchronized ArrayList<PbCUserMarket> getSettingList() {
        return new ArrayList<>(settingList);
    }

    /**
     * Every market id of the panel, in file order.
     */
    public synchronized ArrayList<String> getMarketList() {
        return new ArrayList<>(marketList);
    }

    /**
     * Market id to the quote server type that serves it.
     */
    public synchronized Map<String, String> getMarketListWithServerType() {
        return new LinkedHashMap<>(marketServerTypes);
    }

    /**
     * The type of the product rule a contract falls under (a rule naming the contract itself, or
     * its product group as the leading part of the code); 0 when no rule covers it.
     */
    public synchronized int getRuleType(int marketId, String contractId) {
        if (contractId == null) {
            return 0;
        }
        // The rule's market id is matched as text, so a rule market of "01" does not match
        // marketId 1.
        String market = String.valueOf(marketId);
        int groupType = 0;
        for (PbCUserMarket userMarket : settingList) {
            for (PbCUserMarketMenu menu : userMarket.getMarketMenuList()) {
                for (PbCUserMarketMenuRule rule : menu.mRules) {
                    if (!market.equals(rule.mMarketID)) {
                        continue;
                    }
                    // An exact code match, ignoring case, wins at once. Example: with rules group
                    // "ag" type 2 and code "ag2412" type 5 in the same market, "AG2412" gives 5
                    // and "ag2501" gives 2.
                    if (contractId.equalsIgnoreCase(rule.mCode)) {
                        return PbSTD.StringToInt(rule.mType);
                    }
                    // Only the first prefix match in file order is kept. It is returned only if no
                    // exact code match follows.
                    if (groupType == 0 && rule.mGroupCode != null && !rule.mGroupCode.isEmpty()
                            && contractId.toLowerCase().startsWith(rule.mGroupCode.toLowerCase())) {
                        groupType = PbSTD.StringToInt(rule.mType);
                    }
                }
            }
        }
        return groupType;
    }

    /**
     * The attributes of each element with this tag, in file order.
     */
    protected synchronized List<Map<String, String>> getElements(String tag) {
        List<Map<String, String>> list = otherElements.get(tag);
        // An unknown tag gives an empty list.
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /**
     * The contracts of &lt;code list="name" market code/&gt; elements.
     */
    protected ArrayList<PbCodeInfo> getCodeList(String listName) {
        ArrayList<PbCodeInfo> codes = new ArrayList<>();
        for (Map<String, String> element : getElements("code")) {
            if (listName.equals(element.get("list"))) {
                PbCodeInfo info = new PbCodeInfo();
                // The cast to short keeps only the low 16 bits of the parsed number.
                info.MarketID = (short) PbSTD.StringToInt(element.get("market"));
                info.ContractID = element.get("code") == null ? "" : element.get("code");
                info.ContractName = element.get("name") == null ? "" : element.get("name");
                codes.add(info);
            }
        }
        return codes;
    }

    /**
     * The text of &lt;value name text/&gt;, or defValue.
     */
    protected String getValue(String name, String defValue) {
        for (Map<String, String> element : getElements("value")) {
            // The first element with this name and a text attribute wins; one without text is
            // passed over.
            if (name.equals(element.get("name")) && element.get("text") != null) {
                return element.get("text");
            }
        }
        return defValue;
    }

    @Override
    public void initTitleSetting() {
        // Each column method only delegates to the PbMarketTitleConfig made in build.
        titleConfig.initTitleSetting();
    }

    @Override
    public ArrayList<PbMyTitleSetting> getTitleSettingArray() {
        return titleConfig.getTitleSettingArray();
    }

    @Override
    public ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ_ALL() {
        return titleConfig.getTitleSettingArray_DZ_ALL();
    }

    @Override
    public ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ() {
        return titleConfig.getTitleSettingArray_DZ();
    }

    @Override
    public void updateDZMyTitleSettings(ArrayList<PbMyTitleSetting> myTitleSettings) {
        titleConfig.updateDZMyTitleSettings(myTitleSettings);
    }
}
