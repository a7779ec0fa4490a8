/*
 * Builds the markets the "my quotes" tabs can show from each quote kind's market config, and loads
 * and stores the user's chosen tabs as a comma-separated id list in preferences. Each
 * getDefaultMarket method goes through buildModels, which numbers a page hqType * 1000 + page
 * index and prefixes names that another kind also lists. getAllMarkets joins those lists, and
 * getMineHQUserSettingInfos maps saved ids back onto the joined list before appending the footer.
 * saveMineHQUserSettingInfos writes the ids back without the footer, and initMyHqSettingData runs
 * the two in turn to drop ids that no longer match a page.
 */
package com.galrero.pbmobile.hq.myhq.data;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbkit.config.system.PbBankConfigBean;
import com.galrero.pbkit.config.system.PbBaseMarketConfigBean;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbkit.config.system.PbOutsideDelayConfigBean;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * The markets "my quotes" can show, one per page of each quote kind's market list, and the user's
 * choice of them. A model's id is hqType * 1000 + its page index, so it stays the same between
 * starts; the choice is kept as ids in "MySettingConfig". A market whose name another quote kind
 * also lists is named with its kind first, as the quote tab's market drop-down names the kinds.
 */
public class PbMineHQDataManager {

    private static final String CONFIG = "MySettingConfig";
    /**
     * The stored value is null until the first save; after that it holds ids in tab order, such as
     * "1000,1002,3".
     */
    private static final String KEY_USER_SETTING = "mine_hq_user_setting";

    /**
     * Quote kind codes. buildModels multiplies them by 1000, so ids of different kinds stay apart
     * while a kind has fewer than 1000 pages.
     */
    public static final int HQ_TYPE_GP = 0;
    public static final int HQ_TYPE_QH = 1;
    public static final int HQ_TYPE_WP = 3;
    public static final int HQ_TYPE_XH = 4;
    public static final int HQ_TYPE_GJS = 5;
    public static final int HQ_TYPE_BANK = 11;
    public static final int HQ_TYPE_WP_DELAY = 14;

    private static PbMineHQDataManager sInstance;

    /**
     * Lazily created on first call; synchronized so two threads can't each create one.
     */
    public static synchronized PbMineHQDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbMineHQDataManager();
        }
        return sInstance;
    }

    public void setContextAndData(Context context) {
        initMyHqSettingData();
    }

    /**
     * Drops saved markets the market lists no longer have.
     */
    public void initMyHqSettingData() {
        // A saved list is read back through getMineHQUserSettingInfos, which keeps only ids still
        // found among the pages, and is then saved again. If the futures list shrinks from 3 pages
        // to 2, id 1002 drops out this way.
        String saved = PbPreferenceEngine.getInstance().getString(CONFIG, KEY_USER_SETTING, null);
        // Returning here leaves nothing stored, so the tabs keep following the futures defaults
        // instead of freezing today's default ids.
        if (saved == null) {
            return;
        }
        saveMineHQUserSettingInfos(getMineHQUserSettingInfos());
    }

    public ArrayList<PbMineHQModel> getDefaultMarketQH() {
        return buildModels(HQ_TYPE_QH, PbFuturesConfigBean.getInstance());
    }

    public ArrayList<PbMineHQModel> getDefaultMarketWP() {
        return buildModels(HQ_TYPE_WP, PbOutsideConfigBean.getInstance());
    }

    public ArrayList<PbMineHQModel> getDefaultMarketWPDelay() {
        return buildModels(HQ_TYPE_WP_DELAY, PbOutsideDelayConfigBean.getInstance());
    }

    public ArrayList<PbMineHQModel> getDefaultMarketGJS() {
        return buildModels(HQ_TYPE_GJS, PbGoldConfigBean.getInstance());
    }

    public ArrayList<PbMineHQModel> getDefaultMarketXH() {
        return buildModels(HQ_TYPE_XH, PbSpotConfigBean.getInstance());
    }

    public ArrayList<PbMineHQModel> getDefaultMarketBank() {
        return buildModels(HQ_TYPE_BANK, PbBankConfigBean.getInstance());
    }

    public ArrayList<PbMineHQModel> getDefaultMarketGP() {
        return buildModels(HQ_TYPE_GP, PbStockConfigBean.getInstance());
    }

    /**
     * Every market "my quotes" can show, kind by kind.
     */
    public ArrayList<PbMineHQModel> getAllMarkets() {
        // The kinds are joined in the same order as the arrays in isNameShared.
        ArrayList<PbMineHQModel> all = new ArrayList<>();
        all.addAll(getDefaultMarketQH());
        all.addAll(getDefaultMarketGP());
        all.addAll(getDefaultMarketGJS());
        all.addAll(getDefaultMarketXH());
        all.addAll(getDefaultMarketWP());
        all.addAll(getDefaultMarketWPDelay());
        all.addAll(getDefaultMarketBank());
        return all;
    }

    /**
     * The user's tabs in their order, followed by the "add" footer. Before any choice the futures
     * markets are shown.
     */
    public ArrayList<PbMineHQModel> getMineHQUserSettingInfos() {
        ArrayList<PbMineHQModel> result = new ArrayList<>();
        String saved = PbPreferenceEngine.getInstance().getString(CONFIG, KEY_USER_SETTING, null);
        // Null means the user never saved, so the futures pages are shown; an empty string means
        // every tab was removed, so only the footer follows.
        if (saved == null) {
            result.addAll(getDefaultMarketQH());
        } else if (!TextUtils.isEmpty(saved)) {
            ArrayList<PbMineHQModel> all = getAllMarkets();
            // Ids keep their saved order. A part that isn't a number, or an id with no matching
            // page, is skipped; an id saved twice is shown twice.
            for (String item : saved.split(",")) {
                int id;
                try {
                    id = Integer.parseInt(item.trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                for (PbMineHQModel model : all) {
                    if (model.id == id) {
                        result.add(model);
                        break;
                    }
                }
            }
        }
        // The footer's id of -1 never equals a page id, since those are hqType * 1000 + index and
        // so not below 0.
        PbMineHQModel footer = new PbMineHQModel(-1, -1, "");
        footer.footer = true;
        result.add(footer);
        return result;
    }

    /**
     * Keeps the given tabs in this order; the footer is not kept.
     */
    public void saveMineHQUserSettingInfos(ArrayList<PbMineHQModel> models) {
        StringBuilder ids = new StringBuilder();
        if (models != null) {
            for (PbMineHQModel model : models) {
                // Null entries and the footer are skipped, so a list holding only the footer, an
                // empty list or null is stored as "", which later loads as no tabs.
                if (model == null || model.footer) {
                    continue;
                }
                // The comma goes only between ids: [1000, 1002, footer] becomes "1000,1002".
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(model.id);
            }
        }
        PbPreferenceEngine.getInstance().saveString(CONFIG, KEY_USER_SETTING, ids.toString());
    }

    private static ArrayList<PbMineHQModel> buildModels(int hqType, PbBaseMarketConfigBean config) {
        ArrayList<PbMineHQModel> models = new ArrayList<>();
        // A kind whose config is missing contributes no pages.
        if (config == null) {
            return models;
        }
        ArrayList<PbCUserMarket> markets = config.getSettingList();
        for (int i = 0; i < markets.size(); i++) {
            PbCUserMarket market = markets.get(i);
            // A null entry still uses up its index, so the pages after it keep the same ids.
            String name = market == null ? "" : market.mName;
            // When futures and stocks both list a page with the same name, each side finds the
            // other, so both pages get their own kind prefix before "·".
            if (isNameShared(hqType, name)) {
                name = kindName(hqType) + "·" + name;
            }
            // Futures page index 2 gets id 1 * 1000 + 2 = 1002; stock page 0 gets id 0.
            models.add(new PbMineHQModel(hqType * 1000 + i, hqType, name));
        }
        return models;
    }

    private static boolean isNameShared(int hqType, String name) {
        // Both arrays must stay aligned index for index. The page's own kind is skipped, so a name
        // repeated within one kind gets no prefix.
        int[] types = {HQ_TYPE_QH, HQ_TYPE_GP, HQ_TYPE_GJS, HQ_TYPE_XH, HQ_TYPE_WP, HQ_TYPE_WP_DELAY, HQ_TYPE_BANK};
        PbBaseMarketConfigBean[] configs = {PbFuturesConfigBean.getInstance(), PbStockConfigBean.getInstance(),
                PbGoldConfigBean.getInstance(), PbSpotConfigBean.getInstance(), PbOutsideConfigBean.getInstance(),
                PbOutsideDelayConfigBean.getInstance(), PbBankConfigBean.getInstance()};
        for (int i = 0; i < types.length; i++) {
            if (types[i] == hqType || configs[i] == null) {
                continue;
            }
            // Every page of every other kind is scanned for each page built, and null entries are
            // ignored.
            for (PbCUserMarket market : configs[i].getSettingList()) {
                if (market != null && name.equals(market.mName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The futures and outer market labels come from PbGlobalData, where the second argument
     * selects the delayed form. Stocks, precious metals and spot use fixed text, and any other
     * kind gets the default label.
     */
    private static String kindName(int hqType) {
        switch (hqType) {
            case HQ_TYPE_QH:
                return PbGlobalData.getInstance().getHQTitle("8", false);
            case HQ_TYPE_WP:
                return PbGlobalData.getInstance().getHQTitle("9", false);
            case HQ_TYPE_WP_DELAY:
                return PbGlobalData.getInstance().getHQTitle("9", true);
            case HQ_TYPE_GP:
                return "股票";
            case HQ_TYPE_GJS:
                return "外汇贵金属";
            case HQ_TYPE_XH:
                return "现货";
            default:
                return "全部行情";
        }
    }
}
