/*
 * Shows a sortable quote list whose rows come from local name tables, picked by the KEY value of
 * the STOCKBUNDLE extra. The rows are filtered market tables, the stocks PbGlobalData holds for a
 * BKCODE, or the pool built from the configured market settings. onPreCreated builds the views,
 * fills stockList for the page type and binds it to the adapter. onResume and every return to
 * scroll-idle subscribe quote pushes and request base data for the visible window only. Header
 * clicks cycle a per-column sort state and send a general-data request; its function-30 reply
 * replaces stockList and re-subscribes it. Quote pushes rebind only the matching visible rows, and
 * all registered horizontal scroll views are moved together.
 */
package com.galrero.pbmobile.hq;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbkit.config.system.PbStockIndexConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.PbOnSelfChangeListener;
import com.galrero.pbmobile.selfstock.view.PbContractMenuWindow;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as its own click, list-scroll, long-press, quote and scroll-sync listener; the quote
 * listener is registered only between onResume and onPause.
 */
public class PbHQPaiXuActivity extends PbBaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener, PbHQListener,
        PbObserverCHScrollView.ScrollViewListener, PbAutoRefreshHqWithNetworkInter {
    protected final static String TAG = "PbHQPaiXuActivity";
    /**
     * Minimum number of rows per request: subscribeHQ and requestZQStockInfo raise
     * lastVisibleIndex to firstVisibleIndex + 15 when the tracked window is smaller.
     */
    private static final int PAGE_SIZE = 15;
    private static final int SORT_OFF = 0;
    private static final int SORT_ON = 1;
    public static final String ALLINDEX = "全部";
    /**
     * Every horizontal scroll view registered through addHViews; onScrollChanged moves all of them
     * except the touched one to the same offset.
     */
    protected List<PbCHScrollView> mHScrollViews = new ArrayList<PbCHScrollView>();
    public String mChosedGroup;
    /**
     * Request numbers of the latest calls, one slot per kind as noted in initData;
     * onHQDataAllReturn accepts replies only for slots 1 and 2, while subscribeHQ and
     * requestZQStockInfo both write slot 0.
     */
    public int[] mRequestCode;
    View headView;
    private int titleCount;//标题总数个数
    private ImageView leftBackButton;
    private ImageView rightSearchButton;
    private TextView titleTextView;
    /**
     * Always the same list object handed to the adapter in initData; loaders and sort replies
     * clear and refill it, then call notifyDataSetChanged.
     */
    private ArrayList<PbNameTableItem> stockList;
    private PbTOfferHQRightListAdapter adapter;
    private PbTListView listView;
    private int hqPageNo;
    private int hqFunctionNo;
    /**
     * Market settings stored by loadGeGuData, which only page 8 calls; requestSortByGroup returns
     * without sending anything while this is null.
     */
    private ArrayList<PbCUserMarket> userMarkets;
    private ArrayList<PbCUserMarketMenu> marketMenus;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private PbCHScrollView horizontalScrollView;
    /**
     * Window of list positions, updated by onScroll, that subscriptions and push rebinds cover;
     * lastVisibleIndex is exclusive and starts at 20 before the first scroll callback.
     */
    private int firstVisibleIndex;
    private int lastVisibleIndex = 20;
    /**
     * Size of the list last sent in a subscribe or base-data request. Before any request it is 0,
     * so onScroll clamps lastVisibleIndex to -1 and the next request raises it again by PAGE_SIZE.
     */
    private int listSize;
    /**
     * Header settings last applied by buildHeadViews; null until then, and buildHQSubscribeFields
     * iterates it, so the header must be built before subscribeHQ runs.
     */
    private ArrayList<PbMyTitleSetting> titleSettings = null;
    /**
     * Page kind from the KEY extra: 1 and 2 load one fixed market, 3 and 4 the markets of
     * configured code lists, 5 a BKCODE's stocks, 8 the configured pool; only 5 and 8 get sortable
     * headers.
     */
    private int pageType = 1;
    /**
     * One instance reused for every long press; onItemLongClick overwrites its fields and
     * refreshLongPressItem matches rows against it.
     */
    private PbCodeInfo longPressCodeInfo;              // 用于长按弹框菜单
    private PbContractMenuWindow contractMenuWindow;                        // 长按弹出菜单
    private boolean hasPendingRefresh = false;

    /**
     * Header labels indexed like titleSettings, filled only on pages 5 and 8, the only pages from
     * which this class reaches sortFieldById.
     */
    private TextView[] sortHeaderViews;
    /**
     * Sort field number sent for each column, taken from each setting's sortType on pages 5 and 8.
     */
    private int[] sortTypes;
    /**
     * Per-column sort state. sortFieldById turns a SORT_NONE column into SORT_START (4) and then
     * halves it, so repeated clicks on one column cycle 0, 2, 1, 0.
     */
    private int[] sortStates;
    private int SORT_NONE = 0;
    private int SORT_DESC = 2;
    private int SORT_ASC = 1;
    private int SORT_START = 4;

    private ImageView fontSwitchButton;

    @Override
    public void onPreCreated() {
        // initView must find the views before initData creates the adapter and fills the list, and
        // applyThemeColors needs the inflated layout.
        super.onPreCreated();
        setContentView(R.layout.pb_hq_listview_activity);

        initView();
        initData();

        applyThemeColors();
    }

    public void initView() {
        // Both numbers are set again in initData; they identify this page in every HQ request
        // below.
        hqFunctionNo = hqPageNo = 801107;

        leftBackButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        rightSearchButton = (ImageView) findViewById(R.id.img_public_head_right_search);
        titleTextView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleTextView.setVisibility(View.VISIBLE);

        leftBackButton.setOnClickListener(this);
        leftBackButton.setVisibility(View.VISIBLE);
        rightSearchButton.setOnClickListener(this);
        rightSearchButton.setVisibility(View.VISIBLE);

        listView = (PbTListView) findViewById(R.id.listView1);
        listView.setOnScrollListener(this);
        listView.setonRefreshListener(refreshListener);

        leftArrow = (ImageView) findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.pb_market_right_arrow);
        leftArrow.setVisibility(View.INVISIBLE);

        headView = findViewById(R.id.hv_head);

        // Columns are sized from screen width. The name column takes 2/9, the font switch 1/9 and
        // each right column 2/9 or 3/9; on a 1080-pixel screen that is 240, 120, and 240 or 360.
        int width = PbViewTools.getScreenSize(this).widthPixels;

        //适配手机
        View firstViewItem = findViewById(R.id.item1);
        ViewGroup.LayoutParams params = firstViewItem.getLayoutParams();
        params.width = width * 2 / 9;
        firstViewItem.setLayoutParams(params);

        setupFontSwitch(width * 1 / 9);

        resizeHeadItems();

        horizontalScrollView = (PbCHScrollView) findViewById(R.id.horizontalScrollView_qh);
        // Registered first, so scroll views added later through addHViews are moved to its offset.
        addHViews(horizontalScrollView);
    }

    /**
     * Shows the icon for the stored font setting and sizes the button. A click flips the setting
     * in PbGlobalData before applyFontSize, because the header widths read the global value and
     * not the argument.
     */
    private void setupFontSwitch(int width) {
        fontSwitchButton = (ImageView) findViewById(R.id.font_switch);
        fontSwitchButton.setImageResource(PbGlobalData.getInstance().isHQListBigFont() ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
        fontSwitchButton.getLayoutParams().width = width;
        fontSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNowBigFont = PbGlobalData.getInstance().isHQListBigFont();

                boolean isBeChangeFont = !isNowBigFont;

                PbGlobalData.getInstance().setHQListBigFont(isBeChangeFont);

                applyFontSize(isBeChangeFont);
            }
        });
    }

    // 字体设置与列表当前字体不一致时重新应用
    private void syncBigFont() {
        // Runs from onResume; when the shared setting no longer matches the adapter's flag, the
        // headers and rows are redrawn with it.
        if (adapter == null) return;

        boolean isCurrentBigFont = PbGlobalData.getInstance().isHQListBigFont();

        if (adapter.isBigFont() == isCurrentBigFont) return;

        applyFontSize(isCurrentBigFont);
    }

    /**
     * Needs adapter to exist. resizeHeadItems reads the global setting, so that setting must
     * already equal isBigFont.
     */
    private void applyFontSize(boolean isBigFont) {
        fontSwitchButton.setImageResource(isBigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
        resizeHeadItems();
        adapter.setBigFont(isBigFont);
        adapter.notifyDataSetChanged();
    }

    // 按字体大小设置右侧标题项宽度
    private void resizeHeadItems() {
        int titleItemWidth = getRightHeadItemsWidth(PbViewTools.getScreenSize(this).widthPixels);
        // Header ids run from item2 to item23; i starts at 1 because item1 is the name column
        // sized in initView.
        for (int i = 1; i < 23; i++) {
            String itemId = String.format("item%d", i + 1);
            int itemResId = getResources().getIdentifier(itemId, "id", getPackageName());
            View item = headView.findViewById(itemResId);
            ViewGroup.LayoutParams params = item.getLayoutParams();
            params.width = titleItemWidth;
            item.setLayoutParams(params);
        }
    }

    /**
     * Multiplies before the integer division: with dsWidth 1000, big font gives 3000 / 9 = 333 and
     * normal 2000 / 9 = 222.
     */
    public int getRightHeadItemsWidth(int dsWidth) {
        boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
        return isBigFont ? dsWidth * 3/9 : dsWidth * 2/9;
    }

    // 设置主题颜色
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ll_hq_list, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.incl_head_titlebar, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.head_rightlist,"c_4_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.item1,"c_1_7");
        // The item2 to item23 labels are found through generated id names, so they are coloured in
        // a loop.
        for(int i=1;i<23;i++){
            String itemId = String.format("item%d", i + 1);
            int itemResId = getResources().getIdentifier(itemId, "id", getPackageName());
            TextView item=(TextView)findViewById(itemResId);
            item.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.listView1,"c_4_1");
    }

    public void initData() {
        // mPagerId and mBaseHandler belong to PbBaseActivity; onScrollStateChanged clears and
        // restores mBaseHandler.
        super.mPagerId = 801107;
        super.mBaseHandler = mHandler;
        hqPageNo = 801107;
        hqFunctionNo = 801107;
        stockList = new ArrayList<PbNameTableItem>();

        // 第一个放行情推送相关的，第二个放置一般数据排序请求，第三个是自选组内排序请求
        mRequestCode = new int[3];
        // The caller must pass a STOCKBUNDLE extra holding KEY; without it bundle is null and
        // getInt throws.
        Bundle bundle = getIntent().getParcelableExtra("STOCKBUNDLE");
        pageType = bundle.getInt("KEY");

        // 板块或个股排序页面
        if (pageType == 5 || pageType == 8) {
            titleCount = PbStockConfigBean.getInstance().getTitleSettingArray_DZ().size();
        } else {
            titleCount = PbStockIndexConfigBean.getInstance().getTitleSettingArray_DZ().size();
        }

        // The adapter gets stockList itself and the column count. loadStocksForPageType runs after
        // this because most branches call notifyDataSetChanged on the adapter.
        adapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), getApplicationContext(), null, stockList,
                false, titleCount, hqFunctionNo, PbHQPaiXuActivity.this);
        listView.setAdapter(adapter);

        loadStocksForPageType();

        // 用于长按事件的code info
        longPressCodeInfo = new PbCodeInfo();

        unregisterHqReceiver();

        // 设置Listview长按事件
        listView.setOnItemLongClickListener(this);
    }

    // 通过外部设置排序
    public void sortByOuter(String fieldId, boolean isTopdg, int titleType) {
        // Finds the column whose setting id equals fieldId. Its header is item(i + 2) because
        // item1 is the name column. Its state is primed, then sortFieldById halves it. With
        // isTopdg true it is primed to 2, becomes 1 and sends order 1. With false it is primed to
        // SORT_NONE, becomes 4 then 2 and sends order 0.
        int i = 0;
        for (PbMyTitleSetting setting : titleSettings) {
            if (setting.id.equalsIgnoreCase(fieldId)) {
                String itemId = String.format("item%d", i + 2);
                int itemResId = getResources().getIdentifier(itemId, "id", getPackageName());
                TextView item = (TextView) headView.findViewById(itemResId);
                if (isTopdg) {
                    sortStates[i] = SORT_DESC;
                } else {
                    sortStates[i] = SORT_NONE;
                }
                sortFieldById(i, item);

                break;
            }
            i++;

            switch (titleType) {
            case 0:
                requestSortByGroup(1, 62);
                break;
            case 3:
                requestSortByGroup(1, 65);
                break;
            case 6:
                requestSortByGroup(1, 1021);
                break;
            case 101:
                requestSortByGroup(0, 62);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Maps the TOP_FIELD_ID extra to a column setting id and a direction; any value other than 0,
     * 3, 6 and 101 leaves the list unsorted.
     */
    private void sortByTopField(int sortField) {
        switch (sortField) {
        case 0:
            sortByOuter("23", true, 0);
            break;
        case 3:
            sortByOuter("25", true, 3);
            break;
        case 6:
            sortByOuter("15", true, 6);
            break;
        case 101:
            sortByOuter("23", false, 101);
            break;
        default:
            break;
        }
    }

    /**
     * @param order     排序方式
     * @param fieldType 排序字段
     */
    public void requestSortByGroup(int order, int fieldType) {
        // Sorts by market groups rather than by listed rows: every rule of every menu in
        // userMarkets is forwarded. Rebinding the marketMenus field here is a side effect shared
        // with loadGeGuData.
        ArrayList<PbCUserMarketMenuRule> mRules = new ArrayList<PbCUserMarketMenuRule>();
        if (userMarkets == null) {
            return;
        }

        for (int i = 0, size = userMarkets.size(); i < size; i++) {
            PbCUserMarket market = userMarkets.get(i);

            marketMenus = market.getMarketMenuList();
            for (int j = 0, menuSize = marketMenus.size(); j < menuSize; j++) {
                PbCUserMarketMenu menu = marketMenus.get(j);
                mRules.addAll(menu.mRules);
            }
        }
        requestGeneralDataByGroup(mRules, order, fieldType);
    }

    /***
     * 按市场分组请求通用排序数据
     *
     * @param mRules    类别
     * @param order     排序方式
     * @param fieldType 排序字段
     */
    public void requestGeneralDataByGroup(ArrayList<PbCUserMarketMenuRule> mRules, int order, int fieldType) {

        // Builds a body like {"2": order, "3": field, "4": [{"5": market, "7": group offset}]},
        // taking each offset from PbHQDataManager for the rule's market and group code. The reply
        // is matched through mRequestCode[2] in onHQDataAllReturn.
        PbJSONArray userSet = new PbJSONArray();

        PbJSONObject ms = new PbJSONObject();

        ms.put("2", PbSTD.IntToString(order), false);
        ms.put("3", PbSTD.IntToString(fieldType), false);

        int lenth = mRules.size();
        for (int i = 0; i < lenth; i++) {
            PbCUserMarketMenuRule rule = mRules.get(i);

            PbJSONObject m = new PbJSONObject();
            m.put("5", rule.mMarketID, false);
            m.put("7", PbHQDataManager.getInstance().getMarketGroupOffset((short) PbSTD.StringToInt(rule.mMarketID), rule.mGroupCode) + "", false);

            userSet.add(m.getString());
        }
        ms.put("4", userSet.getString(), true);

        String sBuf = ms.toJSONString();
        mRequestCode[2] = PbHQController.getInstance().HQQueryGeneralData(hqFunctionNo, hqPageNo, 30, sBuf);
    }

    // 按页面类型设置标题并加载合约列表
    private void loadStocksForPageType() {
        // Also called by sortFieldById when a column on a page other than 8 returns to unsorted,
        // so every branch refills stockList itself.
        Bundle bundle;
        switch (pageType) {
        case 1:
            titleTextView.setText(getString(R.string.IDS_shangzzhizhu));
            loadStocksByMarket(pageType, 1000);
            break;
        case 2:
            titleTextView.setText(getString(R.string.IDS_szzhishu));
            loadStocksByMarket(pageType, 1001);
            break;
        case 4:
            titleTextView.setText(getString(R.string.IDS_quanqiu));
            ArrayList<PbCodeInfo> qqStocks = PbStockConfigBean.getInstance().getGuZhiQQArray();
            ArrayList<String> qqMarketList = new ArrayList<String>();
            // Market ids are collected as strings without repeats, so each market's name table is
            // scanned once.
            for (int i = 0; qqStocks != null && i < qqStocks.size(); i++) {
                PbCodeInfo codeInfo = qqStocks.get(i);
                if (!qqMarketList.contains(PbSTD.IntToString(codeInfo.MarketID))) {
                    qqMarketList.add(PbSTD.IntToString(codeInfo.MarketID));
                }
            }
            loadStocksByMarketIds(pageType, qqMarketList);
            break;
        case 3:
            titleTextView.setText(getString(R.string.IDS_gzqh));
            ArrayList<PbCodeInfo> gzstockList = PbStockConfigBean.getInstance().getGNZhiGZQHArray();
            ArrayList<String> gzmarketList = new ArrayList<String>();
            for (int i = 0; gzstockList != null && i < gzstockList.size(); i++) {
                PbCodeInfo codeInfo = gzstockList.get(i);
                if (!gzmarketList.contains(PbSTD.IntToString(codeInfo.MarketID))) {
                    gzmarketList.add(PbSTD.IntToString(codeInfo.MarketID));
                }
            }
            loadStocksByMarketIds(pageType, gzmarketList);
            break;
        case 5: // 板块成分股
            bundle = getIntent().getParcelableExtra("STOCKBUNDLE");
            String zqBKCodeInfo = bundle.getString("BKCODE");
            String bkName = bundle.getString("BKNAME");
            // Each BKCODE entry is looked up by market and code, and whatever list comes back is
            // appended; entries without a match add nothing.
            ArrayList<PbCodeInfo> stocks = PbGlobalData.getInstance().getZQBKStocks(zqBKCodeInfo);
            titleTextView.setText(bkName);
            stockList.clear();

            for (int i = 0; stocks != null && i < stocks.size(); i++) {
                PbCodeInfo codeInfo = stocks.get(i);
                ArrayList<PbNameTableItem> gngnSingleItemStockList = PbHQDataManager.getInstance().getNameTableArrayByCode(codeInfo.MarketID,
                        codeInfo.ContractID);

                if (gngnSingleItemStockList != null) {
                    stockList.addAll(gngnSingleItemStockList);
                }
            }

            adapter.notifyDataSetChanged();
            break;
        case 8: // 个股排序
            bundle = getIntent().getParcelableExtra("STOCKBUNDLE");
            String topfieldName = bundle.getString("TOP_FIELD_NAME");
            // Only TOP_FIELD_ID drives sorting. rebuildTitleViews must run first because
            // sortByOuter walks titleSettings and writes sortStates.
            short topfieldSortfiled = bundle.getShort("TOP_FIELD_SORTFIELED");
            short topField = bundle.getShort("TOP_FIELD_ID");
            titleTextView.setText(topfieldName);

            stockList.clear();

            ArrayList<PbNameTableItem> stockItems = loadGeGuData();
            if (stockItems != null) {

                stockList.addAll(stockItems);
            }

            rebuildTitleViews();
            sortByTopField(topField);
            break;
        default:
            titleTextView.setText(getString(R.string.IDS_shangzzhizhu));
            PbStockConfigBean.getInstance().getGuZhiQQArray();
            loadStocksByMarket(pageType, 1001);
            break;
        }
    }

    /**
     * Builds the pool from the configured market settings. Rules whose id narrows to zero or less
     * are skipped. MarketAndCode, MarketAndGroup and Market, compared ignoring case, select by
     * code, by group or the whole market; other categories add nothing. Items from overlapping
     * rules are not merged. Returns null when no settings exist, and keeps them in userMarkets for
     * requestSortByGroup.
     */
    public ArrayList<PbNameTableItem> loadGeGuData() {
        ArrayList<PbNameTableItem> stockItems = new ArrayList<PbNameTableItem>();

        userMarkets = PbStockConfigBean.getInstance().getSettingList();
        if (userMarkets == null) {
            return null;
        }
        for (int i = 0, size = userMarkets.size(); i < size; i++) {
            PbCUserMarket market = userMarkets.get(i);
            String mName = market.mName;

            marketMenus = market.getMarketMenuList();
            for (int j = 0, menuSize = marketMenus.size(); j < menuSize; j++) {
                PbCUserMarketMenu menu = marketMenus.get(j);
                for (PbCUserMarketMenuRule mRule : menu.mRules) {
                    Short marketID = (short) PbSTD.StringToInt(mRule.mMarketID);
                    if (marketID <= 0) {
                        continue;
                    }
                    String mCategory = mRule.mCategory;
                    if (mCategory.equalsIgnoreCase("MarketAndCode")) {
                        ArrayList<PbNameTableItem> singleItemStockList = PbHQDataManager.getInstance().getNameTableArrayByCode(marketID, mRule.mCode);
                        if (singleItemStockList != null) {
                            stockItems.addAll(singleItemStockList);
                        }
                    } else if (mCategory.equalsIgnoreCase("MarketAndGroup")) {
                        ArrayList<PbNameTableItem> gngnSingleItemStockList = PbHQDataManager.getInstance().getNameTableArrayByGroup(marketID, mRule.mGroupCode);
                        if (gngnSingleItemStockList != null) {
                            stockItems.addAll(gngnSingleItemStockList);
                        }
                    } else if (mCategory.equalsIgnoreCase("Market")) {
                        // 通过市场Id匹配对应的市场下的所有股票
                        ArrayList<PbNameTableItem> singleItemStockList = PbHQDataManager.getInstance().getNameTableArray(marketID);
                        if (singleItemStockList != null) {
                            stockItems.addAll(singleItemStockList);
                        }
                    }
                }
            }
        }
        return stockItems;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page 8 built its header and started its sort in initData, so only other pages rebuild
        // the header, which happens only when the settings changed, and request data here.
        if (pageType != 8) {
            rebuildTitleViews();
            subscribeHQ(null);
            requestZQStockInfo(stockList, null);
        }
        // Removed again in onPause, so pushes and replies arriving while paused are not handled.
        PbHQController.getInstance().addHQListener(this);

        syncBigFont();
    }

    @Override
    public void onPause() {
        super.onPause();
        PbHQController.getInstance().removeHQListener(this);
    }

    /**
     * Receives the work posted by the HQ callbacks; initData also installs it as mBaseHandler.
     */
    public PbHandler mHandler = new PbHandler() {

        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            int dwFunctionNo = bundle.getInt("functionNO");
            int dwRequestNo = bundle.getInt("requestNO");
            JSONObject pbJData = (JSONObject) bundle.getSerializable("jData");
        }
    };

    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Waits one second on the background thread. onPostExecute then
                        // resubscribes, redraws the list and ends the refresh on the UI
                        // thread.
                        Thread.sleep(1 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    subscribeHQ(null);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            }.execute(null, null, null);
        }
    };

    @Override
    public void onHQDataPush(int wMarketId, int dwCount, int dwAction, int dwFlag, JSONObject jData) {

    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> pCodeArray, int wMarket, int dwUpDown, int dwReportType, JSONObject jData) {
        // The row updates are posted to mHandler rather than run in the callback.
        if (pCodeArray == null)
            return;

        if (mHandler == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The scan covers the union of the list's visible positions and the tracked
                // window, so a push is applied even before onScroll has updated the indexes.
                int startIndex = Math.min(listView.getFirstVisiblePosition(), firstVisibleIndex);
                int endIndex = Math.max(listView.getLastVisiblePosition(), lastVisibleIndex);

                for (int k = startIndex; stockList != null && k < stockList.size() && k < endIndex; k++) {
                    PbNameTableItem stockZSItem = stockList.get(k);
                    if (stockZSItem == null) {
                        continue;
                    }
                    // Walks the codes backwards; a match is removed and the inner loop stops, so
                    // the entries still to check keep their indexes.
                    for (int i = pCodeArray.size() - 1; i >= 0; i--) {
                        PbCodeInfo codeInfo = pCodeArray.get(i);
                        if (null == codeInfo) {
                            continue;
                        }

                        // 判断是否有一致的商品需要替换 k重新计算index
                        if (codeInfo.MarketID == stockZSItem.MarketID && codeInfo.ContractID.equalsIgnoreCase(stockZSItem.ContractID)) {
                            // Row k is child k + 1 minus the first visible position, the 1 being
                            // the list header. Passing the existing child to getView rebinds it in
                            // place. Removing the match from the caller's pCodeArray means each
                            // pushed code updates at most one row.
                            int posi = k + 1 - listView.getFirstVisiblePosition();
                            View view1 = listView.getChildAt(posi);
                            adapter.getView(k, view1, listView);
                            pCodeArray.remove(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> pCodeArray, int wMarket) {

    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> pCodeArray, int wMarket) {

    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> pCodeArray, int wMarket) {

    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> pCodeArray, int wMarket) {

    }

    @Override
    public void onHQDataAllReturn(int wMarketID, int dwBeginTime, int dwCount, int dwSrvDate, int dwReqID, int dwFuncNo, long lReqID, int dwSubRequestID, int dwSubRequestFuncNo, JSONObject pbJData) {


        // Only replies to the two sort requests with function number 30 are used. A reply that
        // parses to null keeps the old rows but still redraws and re-subscribes them.
        if(mHandler == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRequestCode[1] == dwReqID || dwReqID == mRequestCode[2]) {
                    if (dwFuncNo == 30) {
                        ArrayList<PbNameTableItem> list = parseSortStockData(pbJData);
                        if (list != null) {
                            stockList.clear();
                            stockList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        // The rows changed, so the subscription and base-data query are sent again
                        // for the new contents of the window.
                        subscribeHQ(null);
                        requestZQStockInfo(stockList, null);
                    }
                }
            }
        });
    }

    @Override
    public void onScrollToLeftEdge() {
        // The arrows show which directions the columns can still scroll.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToRightEdge() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToMiddle() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {

    }

    @Override
    public void onScrollStoped() {

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // mTouchView comes from PbBaseActivity; the dragged view is skipped so it is not pushed
        // back to a position it is moving away from.
        for (PbCHScrollView scrollView : mHScrollViews) {
            //防止重复滑动
            if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }

    // listview滚动
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Positions are stored as the list reports them and used directly as stockList indexes.
        // lastVisibleIndex is exclusive and clamped below listSize.
        firstVisibleIndex = firstVisibleItem;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        if (lastVisibleIndex >= listSize) {
            lastVisibleIndex = listSize - 1;
        }
    }


    /**
     * Finds which of item2 to item23 was clicked by comparing view ids, then sorts that column.
     * Its own 23-slot array shadows the activity's sortHeaderViews and serves only this lookup. On
     * page 8 the title text is reset.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {

        TextView[] sortHeaderViews = new TextView[23];

        @Override
        public void onClick(View v) {
            // 根据被点击的标题项找到对应的排序字段
            for (int i = 1; i < 23; i++) {
                String itemId = String.format("item%d", i + 1);
                int itemResId = getResources().getIdentifier(itemId, "id", getPackageName());
                sortHeaderViews[i - 1] = (TextView) headView.findViewById(itemResId);

                if (v.getId() == sortHeaderViews[i - 1].getId()) {
                    sortFieldById(i - 1, sortHeaderViews[i - 1]);
                    if (pageType == 8) {
                        titleTextView.setText("个股排序");
                    }

                    break;
                }
            }
        }
    }

    // 标题设置有变化时重建标题栏
    private void rebuildTitleViews() {
        // Picks the settings the same way as buildHeadViews and compares them entry by entry with
        // isEQuqla. A first call, a size change or any differing entry rebuilds the header, which
        // also resets every sort state.
        headView = (LinearLayout) findViewById(R.id.hv_head);
        ArrayList<PbMyTitleSetting> titleSettingArray =
            pageType == 5 || pageType == 8 ?
                PbStockConfigBean.getInstance().getTitleSettingArray_DZ() :
                PbStockIndexConfigBean.getInstance().getTitleSettingArray_DZ();
        boolean isSame = true;
        if (titleSettings != null && titleSettings.size() == titleSettingArray.size()) {
            for (int i = 0, size = titleSettingArray.size(); i < size; i++) {
                PbMyTitleSetting setting = titleSettingArray.get(i);
                PbMyTitleSetting currentSetting = titleSettings.get(i);
                if (!setting.isEQuqla(currentSetting)) {
                    isSame = false;
                    break;
                }
            }
        } else {
            isSame = false;
        }
        if (isSame) {
            return;
        }
        buildHeadViews();
    }

    // 按标题设置初始化标题栏及排序状态
    private void buildHeadViews() {
        // All 22 right labels are hidden first, then filled in order from item2, one per setting.
        // A setting with an empty name keeps its label hidden but still takes its slot. With
        // exactly 3 settings both arrows are hidden.
        if (pageType == 5 || pageType == 8) {
            titleSettings = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
        } else {
            titleSettings = PbStockIndexConfigBean.getInstance().getTitleSettingArray_DZ();
        }

        int count = titleSettings.size();
        sortHeaderViews = new TextView[count];
        sortTypes = new int[count];
        sortStates = new int[count];
        if (count == 3) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
        // 先隐藏原来的标题项
        for (int i = 1; i < 23; i++) {
            String itemId = String.format("item%d", i + 1);
            int itemResId = getResources().getIdentifier(itemId, "id", getPackageName());
            TextView label = (TextView) headView.findViewById(itemResId);
            label.setVisibility(View.GONE);
        }

        int i = 1;
        for (PbMyTitleSetting setting : titleSettings) {
            String itemId = String.format("item%d", i + 1);
            int itemResId = getResources().getIdentifier(itemId, "id", getPackageName());
            TextView label = (TextView) headView.findViewById(itemResId);

            if (setting.name != null && !setting.name.isEmpty()) {
                label.setText(setting.name);
                label.setVisibility(View.VISIBLE);
            }

            label.getLayoutParams().width = getRightHeadItemsWidth(PbViewTools.getScreenSize(this).widthPixels);
            label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Only pages 5 and 8 record sort types and header views; other pages leave the arrays
            // filled with zeros and nulls.
            if (pageType == 5 || pageType == 8) {
                Drawable nav_pic = getResources().getDrawable(R.drawable.pb_self_xiala);
                nav_pic.setBounds(0, 0, nav_pic.getMinimumWidth(), nav_pic.getMinimumHeight());
                label.setCompoundDrawables(null, null, nav_pic, null);
                sortTypes[i - 1] = Integer.valueOf(setting.sortType);
                sortStates[i - 1] = SORT_NONE;
                sortHeaderViews[i - 1] = label;
            }
            i++;
        }

        // 可排序的标题设置点击事件
        if (pageType == 5 || pageType == 8) {
            // On these pages every slot holds a label, so each one gets its own listener.
            for (TextView label : sortHeaderViews) {
                label.setOnClickListener(new OnNeedSortFieldClickListener());
            }
        }
    }

    /**
     * 解析排序后的股票数据
     *
     * @param jsonData 排序应答数据
     * @return 排序后的股票列表
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jsonData) {
        // Reads the first entry of Data that has a Rank array and ignores later groups; in each
        // rank item "11" is the market and "10" the code. Codes missing from the local name table
        // get a bare item with only market and code, so each ranked entry yields a row. Returns
        // null when jsonData or Data is absent or no group has Rank.
        PbLog.i(TAG, "Start parseSortStockData");
        ArrayList<PbNameTableItem> list = null;
        short marketId = 0;
        String code = null;

        if (jsonData == null) {
            PbLog.e(TAG, "Start parseSortStockData no data recieved");
            return null;
        }

        JSONArray groupArray = (JSONArray) jsonData.get("Data");
        if (groupArray != null) {
            for (int i = 0, len = groupArray.size(); i < len; i++) {
                JSONObject jsonObject = (JSONObject) groupArray.get(i);
                JSONArray jArray = (JSONArray) jsonObject.get("Rank");
                if (jArray == null) {
                    continue;
                }
                // 初始化股票列表
                list = new ArrayList<PbNameTableItem>(jArray.size());
                for (int j = 0, jLen = jArray.size(); j < jLen; j++) {
                    JSONObject rankObject = (JSONObject) jArray.get(j);
                    marketId = (short) PbSTD.StringToInt(rankObject.getAsString("11"));
                    code = rankObject.getAsString("10");

                    PbNameTableItem stockItem = PbHQDataManager.getInstance().getNameTableItem(marketId, code);
                    if (stockItem == null) {
                        stockItem = new PbNameTableItem();
                        stockItem.MarketID = marketId;
                        stockItem.ContractID = code;
                    }
                    list.add(stockItem);
                }
                break;
            }
        } else {
            PbLog.e(TAG, "end parseSortStockData no data recieved");
            return null;
        }
        PbLog.i(TAG, "end parseSortStockData");
        return list;
    }

    /***
     * 添加联动的横向滚动视图
     */
    @Override
    public void addHViews(final PbCHScrollView hScrollView) {
        // A view added while the others are scrolled is moved to the first view's offset, deferred
        // with listView.post instead of applied at once.
        if (!mHScrollViews.isEmpty()) {
            final int scrollX = mHScrollViews.get(0).getScrollX();
            if (scrollX != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollHeaderTo(hScrollView, scrollX);
                    }
                });
            }
        }
        mHScrollViews.add(hScrollView);
        if (hScrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) hScrollView).setOnScrollStopListner(this);
        }

    }

    private static void scrollHeaderTo(PbCHScrollView headerLayout, int scrollX) {
        headerLayout.scrollTo(scrollX, 0);
    }

    /**
     * 行情订阅，订阅可见范围内的合约
     */
    private void subscribeHQ(String customJStr) {
        // Subscribes only the window from firstVisibleIndex, at least PAGE_SIZE rows. With first
        // 30 and last 36 the end becomes 45, so rows 30 to 44 are sent, or fewer on a shorter
        // list. The body is {"1": [{"2": market, "3": code}], "5": header fields}; a non-null
        // customJStr is sent instead. listSize is updated here for onScroll.
        if (stockList == null || stockList.size() <= 0) {
            return;
        }

        ArrayList<PbNameTableItem> pCodeArray = new ArrayList<>();
        if (lastVisibleIndex < firstVisibleIndex + PAGE_SIZE) {
            lastVisibleIndex = firstVisibleIndex + PAGE_SIZE;
        }

        listSize = stockList.size();
        for (int k = firstVisibleIndex; k < listSize && k < lastVisibleIndex; k++) {
            pCodeArray.add(stockList.get(k));
        }

        PbJSONArray userSet = new PbJSONArray();
        for (int i = 0, len = pCodeArray.size(); i < len; i++) {
            PbNameTableItem codeInfo = pCodeArray.get(i);
            PbJSONObject m = new PbJSONObject();
            m.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            m.put("3", codeInfo.ContractID, false);

            userSet.add(m.getString());
        }

        PbJSONObject ms = new PbJSONObject();
        ms.put("1", userSet.getString(), true);
        ms.put("5", buildHQSubscribeFields(), true);

        String sBuf = customJStr;
        if (sBuf == null) {

            sBuf = ms.toJSONString();
        }
        PbLog.d("HQPush request");
        mRequestCode[0] = PbHQController.getInstance().HQSubscribe(hqFunctionNo, hqPageNo, 0, sBuf);

        PbLog.i(TAG, sBuf);
    }

    /**
     * Subscribes exactly the fields the header shows, by their setting ids converted through
     * PbViewTools.
     */
    private String buildHQSubscribeFields() {
        ArrayList<String> subs = new ArrayList<>();
        for (PbMyTitleSetting setting : titleSettings) {
            subs.add(setting.id);
        }
        return PbViewTools.getHQSubscribeFieldNoArray(subs);
    }

    /**
     * Uses the same window rule as subscribeHQ over sourceList, sending {"2": [{"3": market, "4":
     * code}]} as base-data query 2. It writes mRequestCode[0] too, so only the later of the two
     * numbers is kept.
     */
    public void requestZQStockInfo(ArrayList<PbNameTableItem> sourceList, String customJStr) {
        if (sourceList == null || sourceList.size() <= 0) {
            return;
        }

        ArrayList<PbNameTableItem> pCodeArray = new ArrayList<>();
        if (lastVisibleIndex < firstVisibleIndex + PAGE_SIZE) {
            lastVisibleIndex = firstVisibleIndex + PAGE_SIZE;
        }

        listSize = sourceList.size();
        for (int k = firstVisibleIndex; k < listSize && k < lastVisibleIndex; k++) {
            pCodeArray.add(sourceList.get(k));
        }

        PbJSONArray userSet = new PbJSONArray();
        for (int i = 0, len = pCodeArray.size(); i < len; i++) {
            PbNameTableItem codeInfo = pCodeArray.get(i);
            PbJSONObject m = new PbJSONObject();
            m.put("3", PbSTD.IntToString(codeInfo.MarketID), false);
            m.put("4", codeInfo.ContractID, false);

            userSet.add(m.getString());
        }

        PbJSONObject ms = new PbJSONObject();
        ms.put("2", userSet.getString(), true);

        String sBuf = customJStr;
        if (sBuf == null) {
            sBuf = ms.toJSONString();
        }
        PbLog.d("HQPush request");
        mRequestCode[0] = PbHQController.getInstance().HQQueryBaseData(hqFunctionNo, hqPageNo, 2, sBuf);

        PbLog.i(TAG, sBuf);
    }

    /**
     * Handles only the title-bar back and search buttons; header clicks go through
     * OnNeedSortFieldClickListener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.img_public_head_right_search) {
            Intent intent = new Intent();
            intent.setClass(this, PbStockSearchActivity.class);
            startActivity(intent);
        }
    }

    // 通过市场Id列表进行匹配
    private void loadStocksByMarketIds(int pageId, ArrayList<String> marketIdList) {
        // Keeps only name-table items accepted by PbDataTools.isStockIndexOrIndexFuture, tested on
        // a temporary PbStockRecord with market, code and group flag. Empty ids are skipped, and a
        // null id list leaves stockList untouched.
        if (marketIdList == null) {
            return;
        }

        stockList.clear();

        for (String marketId : marketIdList) {
            if (TextUtils.isEmpty(marketId)) {
                continue;
            }

            ArrayList<PbNameTableItem> tableList = PbHQDataManager.getInstance().getNameTableArray((short) PbSTD.StringToInt(marketId));

            for (int i = 0; tableList != null && i < tableList.size(); i++) {

                PbStockRecord stockRecord = new PbStockRecord();
                PbNameTableItem nameItem = tableList.get(i);
                stockRecord.MarketID = nameItem.MarketID;
                stockRecord.ContractID = nameItem.ContractID;
                stockRecord.GroupFlag = nameItem.GroupFlag;
                if (PbDataTools.isStockIndexOrIndexFuture(stockRecord)) {
                    stockList.add(nameItem);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same filter for one market. A non-positive id returns before the clear, so the previous rows
     * stay; pageId is not read.
     */
    private void loadStocksByMarket(int pageId, int marketId) {
        if (marketId <= 0) {
            return;
        }

        stockList.clear();

        ArrayList<PbNameTableItem> tableList = PbHQDataManager.getInstance().getNameTableArray((short) marketId);
        for (int i = 0; tableList != null && i < tableList.size(); i++) {
            PbStockRecord stockRecord = new PbStockRecord();
            PbNameTableItem nameItem = tableList.get(i);
            stockRecord.MarketID = nameItem.MarketID;
            stockRecord.ContractID = nameItem.ContractID;
            stockRecord.GroupFlag = nameItem.GroupFlag;
            if (PbDataTools.isStockIndexOrIndexFuture(stockRecord)) {
                stockList.add(nameItem);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * mBaseHandler is cleared while a finger drags the list; on idle it is restored and the new
     * window is subscribed and queried. The fling state changes neither, so requests wait until
     * the list stops.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 重新更新
            mBaseHandler = mHandler;
            subscribeHQ(null);
            requestZQStockInfo(stockList, null);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mBaseHandler = null;
        }
    }

    /**
     * Bounds are set from the drawable's minimum size because setCompoundDrawables draws with the
     * drawable's own bounds.
     */
    public void setDrawable(int resID, TextView label) {
        Drawable nav_pic = getResources().getDrawable(resID);
        nav_pic.setBounds(0, 0, nav_pic.getMinimumWidth(), nav_pic.getMinimumHeight());
        label.setCompoundDrawables(null, null, nav_pic, null);
    }

    // 获取数据并进行排序
    public void sortFieldById(int index, TextView sortTextView) {
        // Resets every other column to SORT_NONE with the default icon, then steps this column.
        // State 2 requests order 0 and state 1 order 1. Page 8 ranks by market groups and other
        // pages rank the current rows. State 0 reloads the unsorted list.
        int size = sortHeaderViews.length;
        for (int i = 0; i < size; i++) {
            if (index != i) {
                sortStates[i] = SORT_NONE;
                Drawable dfNav = getResources().getDrawable(R.drawable.pb_self_xiala);
                dfNav.setBounds(0, 0, dfNav.getMinimumWidth(), dfNav.getMinimumHeight());
                sortHeaderViews[i].setCompoundDrawables(null, null, dfNav, null);
            }
        }
        if (sortStates[index] == SORT_NONE) {
            sortStates[index] = SORT_START;
            setDrawable(R.drawable.pb_self_xiala, sortTextView);
        }

        sortStates[index] = sortStates[index] >> 1;
        if (sortStates[index] == SORT_DESC) {
            setDrawable(R.drawable.pb_zx_img_zdf, sortTextView);
            if (pageType == 8) {
                requestSortByGroup(0, sortTypes[index]);
                adapter.notifyDataSetChanged();
            } else {
                requestGeneralData(0, sortTypes[index]);
            }
        } else if (sortStates[index] == SORT_ASC) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, sortTextView);
            if (pageType == 8) {
                requestSortByGroup(1, sortTypes[index]);
                adapter.notifyDataSetChanged();
            } else {
                requestGeneralData(1, sortTypes[index]);
            }
        } else if (sortStates[index] == SORT_NONE) {
            setDrawable(R.drawable.pb_self_xiala, sortTextView);
            if (pageType == 8) {
                // No sort request follows here, so no reply will re-subscribe; the pool is rebuilt
                // from settings and subscribed directly.
                stockList.clear();
                ArrayList<PbNameTableItem> stockItems = loadGeGuData();
                if (stockItems != null) {
                    stockList.addAll(stockItems);
                }
                subscribeHQ(null);
                requestZQStockInfo(stockList, null);
                adapter.notifyDataSetChanged();
            } else {
                loadStocksForPageType();
            }
        }
    }

    /***
     * 按当前列表合约请求通用排序数据
     *
     * @param order     排序方式
     * @param fieldType 排序字段
     */
    public void requestGeneralData(int order, int fieldType) {

        // Sends every row of stockList, not only the window: {"5": market, "6": code} entries
        // under "4", order in "2", field in "3". An empty list still sends an empty array. The
        // reply is matched through mRequestCode[1].
        PbJSONArray userSet = new PbJSONArray();

        PbJSONObject ms = new PbJSONObject();
        ms.put("2", PbSTD.IntToString(order), false);
        ms.put("3", PbSTD.IntToString(fieldType), false);

        int lenth = stockList.size();
        for (int i = 0; i < lenth; i++) {
            PbNameTableItem nameItem = stockList.get(i);
            PbJSONObject m = new PbJSONObject();

            m.put("5", PbSTD.IntToString(nameItem.MarketID), false);
            m.put("6", nameItem.ContractID, false);

            userSet.add(m.getString());
        }
        ms.put("4", userSet.getString(), true);

        String sBuf = ms.toJSONString();
        mRequestCode[1] = PbHQController.getInstance().HQQueryGeneralData(hqFunctionNo, hqPageNo, 30, sBuf);
    }

    /**
     * Renews only the push subscription, not the base data.
     */
    @Override
    public void requestHqPush() {
        subscribeHQ(null);
    }

    /**
     * Rebinds visible rows showing the long-pressed contract. With header views, the row-to-child
     * offset is all headers while the list is at its top and 1 after that; without headers the
     * scan window is widened to the visible positions. With one header, first visible position 10
     * and row 12, the child index is 12 + 1 - 10 = 3.
     */
    private void refreshLongPressItem() {
        if (longPressCodeInfo == null)
            return;

        int startIndex = firstVisibleIndex;
        int endIndex = lastVisibleIndex;

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        int gap = 0;
        // 根据HeaderView数量调整列表子项位置
        int headerViewsCount = listView.getHeaderViewsCount();
        if (headerViewsCount > 0) {
            if (firstVisiblePosition == 0) {
                gap = headerViewsCount;
            } else {
                gap = 1;
            }
        } else {
            startIndex = Math.min(firstVisiblePosition, startIndex);
            endIndex = Math.max(lastVisiblePosition, endIndex);
        }

        for (int k = startIndex; k < stockList.size() && k < endIndex; k++) {
            PbNameTableItem stockZSItem = stockList.get(k);
            if (stockZSItem == null) {
                continue;
            }
            // 判断是否有一致的商品需要替换 k重新计算index
            if (longPressCodeInfo.ContractID.equalsIgnoreCase(stockZSItem.ContractID) && longPressCodeInfo.MarketID == stockZSItem.MarketID) {
                int posi = k + gap - firstVisiblePosition;
                // A row above the first visible one has no child view to rebind.
                if (posi < 0) {
                    continue;
                }
                View view1 = listView.getChildAt(posi);
                adapter.getView(k, view1, listView);
            }
        }
    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (stockList == null || stockList.isEmpty()) {
            return false;
        }

        // position counts the list header, so the row index is position - 1.
        int i = position;
        // 除去ListView自带的header的偏移量
        if (stockList.size() >= 1) {
            i -= 1;
        }
        PbNameTableItem selfIem = stockList.get(i);
        if (null == selfIem) {
            return false;
        }
        // Copied into the shared longPressCodeInfo, which the menu and refreshLongPressItem both
        // read.
        longPressCodeInfo.ContractID = selfIem.ContractID;
        longPressCodeInfo.ContractName = selfIem.ContractName;
        longPressCodeInfo.MarketID = selfIem.MarketID;
        longPressCodeInfo.GroupFlag = selfIem.GroupFlag;
        longPressCodeInfo.GroupOffset = selfIem.GroupOffset;

        processItemLongClickMenu(longPressCodeInfo, null);
        return true;
    }

    /**
     * The menu window is created on the first call and reused. Later calls only pass the new
     * contract, so a dismiss listener given then is not attached. It is shown at the bottom of the
     * content view.
     */
    public void processItemLongClickMenu(PbCodeInfo code, DialogInterface.OnDismissListener listener) {
        if (contractMenuWindow == null) {
            contractMenuWindow = new PbContractMenuWindow(this, mPagerId, code);
            contractMenuWindow.setOutsideTouchable(true);
            contractMenuWindow.setOnSelfChangeListener(new PbOnSelfChangeListener() {

                @Override
                public void onSelfGroupChange() {
                }

                @Override
                public void onSelfContractChange() {
                    // 当合约发生变化的时候刷新长按项
                    refreshLongPressItem();
                }
            });

            contractMenuWindow.setOnQuickTradeDismissListener(listener);
        } else {
            contractMenuWindow.updateContract(code);
        }

        View parentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contractMenuWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    private void unregisterHqReceiver() {

    }

}
