/*
 * Renders a market overview page inside a PbBasePager: four index tiles, six sector tiles, and an
 * expandable ranking list, all filled from quotes read through PbHQDataManager. The constructor
 * takes the ranking list, the ranking map, the handler and the sector arrays from the owning
 * PbGuPiaoFragment. initData inflates the layout, gathers the tile TextViews into parallel slot
 * lists, and then runs loadData, which builds the list adapter. updateView later re-reads every
 * quote and repaints the tiles and the list. Taps open detail screens by passing PbUICommand
 * objects to PbUIManager, and expanding a ranking group asks the fragment for that group's rows.
 */
package com.galrero.pbmobile.hq.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbIndexRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMyListener;
import com.galrero.pbmobile.customui.PbPullToRefreshLayout;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.adapter.PbExpandableListAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;

public class PbGaiLanPager extends PbBasePager implements View.OnClickListener
{
    private static final String TAG = "PbGaiLanPager";

    /**
     * Caps the index slots to the four index tiles wired up in initData, so a longer index config
     * never indexes past the view lists.
     */
    private static final int MAX_SHOW_COUNT = 4;

    /**
     * Inflated once in initData and read by setThemeColors, so theme calls made before initData
     * have no root view to work on.
     */
    private View rootView;

    /**
     * Read only once, in initData, to show or hide the sector tile block, so it has to be set
     * before initData runs.
     */
    public boolean mIsLZBKShow;
    /**
     * These hold the same list objects the fragment held at construction time; if the fragment
     * later assigns new lists to its fields, this pager keeps the old ones. The first array feeds
     * sector slots 0 to 2 and the second feeds slots 3 to 5.
     */
    public ArrayList<PbNameTableItem> mLZBKArray;
    public ArrayList<PbNameTableItem> mLZGLArray;

    //行情指数字段
    private ArrayList<TextView> indexNameViews;
    /**
     * These four lists are parallel: entry i of each belongs to index tile i, and tile i shows
     * entry i of indexList.
     */
    private ArrayList<TextView> indexPriceViews;
    private ArrayList<TextView> indexNowPriceViews;
    private ArrayList<TextView> indexChangeViews;

    //行情板块字段
    private ArrayList<TextView> sectorNameViews;
    /**
     * These five lists are parallel, with six slots each: slots 0 to 2 come from the incl_lzhybk
     * tiles and slots 3 to 5 from the incl_lzglbk tiles.
     */
    private ArrayList<TextView> sectorChangeViews;
    private ArrayList<TextView> sectorLeadStockNameViews;
    private ArrayList<TextView> sectorLeadStockPriceViews;
    private ArrayList<TextView> sectorLeadStockChangeViews;

    //排名
    private ExpandableListView expandableListView;

    /**
     * Passed to the list adapter when it is built in setExpandableListViewData.
     */
    private PbHandler handler;

    //排名信息
    private ArrayList<PbNameTableItem> nameTableList;
    /**
     * Maps each ranking entry's id to its child rows and is shared with the fragment;
     * setExpandableListViewData resets every entry to an empty list.
     */
    private HashMap<Short, ArrayList<PbTopRankData>> topRankMap;
    /**
     * Position i here is treated as group position i of the list: both the click handler and
     * adjustListHeight read and write isExpand on this list by group position.
     */
    private ArrayList<PbTopRankData> topRankList;

    /**
     * Loaded lazily from the stock config on the first loadData call and kept after that.
     */
    private ArrayList<PbCodeInfo> indexList;
    private PbExpandableListAdapter adapter;
    private PbGuPiaoFragment fragment;

    /**
     * The fragment must be non-null, because its sector arrays are read right here.
     */
    public PbGaiLanPager(Activity activity, ArrayList<PbTopRankData> topRankList, HashMap<Short, ArrayList<PbTopRankData>> topRankMap, PbHandler handler,
                         PbGuPiaoFragment fragment, ArrayList<PbNameTableItem> nameTableList)
    {
        super(activity);
        this.topRankList = topRankList;
        this.topRankMap = topRankMap;
        this.fragment = fragment;
        this.handler = handler;
        this.nameTableList = nameTableList;
        this.mLZBKArray = fragment.mLZBKArray;
        this.mLZGLArray = this.fragment.mLZGLArray;
    }

    @Override
    public void initData()
    {
        // The field views are all looked up from this one inflated tree, so every lookup below
        // depends on these ids being present in this layout.
        rootView = View.inflate(mActivity, R.layout.pb_hq_gupiao_husheng_pager, null);
        fragment.mCurrentPager = 615;

        View inclShangHai = rootView.findViewById(R.id.incl_shangz);
        View inclShenzhen = rootView.findViewById(R.id.incl_shengz);
        View inclChuangye = rootView.findViewById(R.id.incl_changye);
        View inclHusheng = rootView.findViewById(R.id.incl_husheng);
        View inclLzhybk1 = rootView.findViewById(R.id.incl_lzhybk1);
        View inclLzhybk2 = rootView.findViewById(R.id.incl_lzhybk2);
        View inclLzhybk3 = rootView.findViewById(R.id.incl_lzhybk3);
        View inclLzglbk1 = rootView.findViewById(R.id.incl_lzglbk1);
        View inclLzglbk2 = rootView.findViewById(R.id.incl_lzglbk2);
        View inclLzglbk3 = rootView.findViewById(R.id.incl_lzglbk3);
        // All ten tiles share this pager's onClick, which uses the view id to choose which data
        // slot to open.
        inclShangHai.setOnClickListener(this);
        inclShenzhen.setOnClickListener(this);
        inclChuangye.setOnClickListener(this);
        inclHusheng.setOnClickListener(this);
        inclLzhybk1.setOnClickListener(this);
        inclLzglbk1.setOnClickListener(this);
        inclLzhybk2.setOnClickListener(this);
        inclLzglbk2.setOnClickListener(this);
        inclLzhybk3.setOnClickListener(this);
        inclLzglbk3.setOnClickListener(this);

        // The slot lists are rebuilt on every initData call, so the order of the add calls below
        // sets the slot order that the update methods and onClick depend on.
        indexNameViews = new ArrayList<>();
        indexNowPriceViews = new ArrayList<>();
        indexPriceViews = new ArrayList<>();
        indexChangeViews = new ArrayList<>();

        sectorNameViews = new ArrayList<>();
        sectorChangeViews = new ArrayList<>();
        sectorLeadStockNameViews = new ArrayList<>();
        sectorLeadStockPriceViews = new ArrayList<>();
        sectorLeadStockChangeViews = new ArrayList<>();


        indexNameViews.add((TextView) inclShangHai.findViewById(R.id.tv_name));
        indexNameViews.add((TextView) inclShenzhen.findViewById(R.id.tv_name));
        indexNameViews.add((TextView) inclChuangye.findViewById(R.id.tv_name));
        indexNameViews.add((TextView) inclHusheng.findViewById(R.id.tv_name));

        indexNowPriceViews.add((TextView) inclShangHai.findViewById(R.id.tv_detail_now_price));
        indexNowPriceViews.add((TextView) inclShenzhen.findViewById(R.id.tv_detail_now_price));
        indexNowPriceViews.add((TextView) inclChuangye.findViewById(R.id.tv_detail_now_price));
        indexNowPriceViews.add((TextView) inclHusheng.findViewById(R.id.tv_detail_now_price));

        indexPriceViews.add((TextView) inclShangHai.findViewById(R.id.tv_detail_price));
        indexPriceViews.add((TextView) inclShenzhen.findViewById(R.id.tv_detail_price));
        indexPriceViews.add((TextView) inclChuangye.findViewById(R.id.tv_detail_price));
        indexPriceViews.add((TextView) inclHusheng.findViewById(R.id.tv_detail_price));

        indexChangeViews.add((TextView) inclShangHai.findViewById(R.id.tv_detail_zd));
        indexChangeViews.add((TextView) inclShenzhen.findViewById(R.id.tv_detail_zd));
        indexChangeViews.add((TextView) inclChuangye.findViewById(R.id.tv_detail_zd));
        indexChangeViews.add((TextView) inclHusheng.findViewById(R.id.tv_detail_zd));

        // The three incl_lzhybk tiles fill slots 0 to 2 and the three incl_lzglbk tiles fill slots
        // 3 to 5, which is why the second loop in updateSectorViews writes at i + 3.
        sectorNameViews.add((TextView) inclLzhybk1.findViewById(R.id.tv_bankuai_name));
        sectorNameViews.add((TextView) inclLzhybk2.findViewById(R.id.tv_bankuai_name));
        sectorNameViews.add((TextView) inclLzhybk3.findViewById(R.id.tv_bankuai_name));
        sectorNameViews.add((TextView) inclLzglbk1.findViewById(R.id.tv_bankuai_name));
        sectorNameViews.add((TextView) inclLzglbk2.findViewById(R.id.tv_bankuai_name));
        sectorNameViews.add((TextView) inclLzglbk3.findViewById(R.id.tv_bankuai_name));

        sectorChangeViews.add((TextView) inclLzhybk1.findViewById(R.id.tv_bankuai_zdf));
        sectorChangeViews.add((TextView) inclLzhybk2.findViewById(R.id.tv_bankuai_zdf));
        sectorChangeViews.add((TextView) inclLzhybk3.findViewById(R.id.tv_bankuai_zdf));
        sectorChangeViews.add((TextView) inclLzglbk1.findViewById(R.id.tv_bankuai_zdf));
        sectorChangeViews.add((TextView) inclLzglbk2.findViewById(R.id.tv_bankuai_zdf));
        sectorChangeViews.add((TextView) inclLzglbk3.findViewById(R.id.tv_bankuai_zdf));

        sectorLeadStockNameViews.add((TextView) inclLzhybk1.findViewById(R.id.tv_detail_stock_name));
        sectorLeadStockNameViews.add((TextView) inclLzhybk2.findViewById(R.id.tv_detail_stock_name));
        sectorLeadStockNameViews.add((TextView) inclLzhybk3.findViewById(R.id.tv_detail_stock_name));
        sectorLeadStockNameViews.add((TextView) inclLzglbk1.findViewById(R.id.tv_detail_stock_name));
        sectorLeadStockNameViews.add((TextView) inclLzglbk2.findViewById(R.id.tv_detail_stock_name));
        sectorLeadStockNameViews.add((TextView) inclLzglbk3.findViewById(R.id.tv_detail_stock_name));

        sectorLeadStockPriceViews.add((TextView) inclLzhybk1.findViewById(R.id.tv_detail_stock_price));
        sectorLeadStockPriceViews.add((TextView) inclLzhybk2.findViewById(R.id.tv_detail_stock_price));
        sectorLeadStockPriceViews.add((TextView) inclLzhybk3.findViewById(R.id.tv_detail_stock_price));
        sectorLeadStockPriceViews.add((TextView) inclLzglbk1.findViewById(R.id.tv_detail_stock_price));
        sectorLeadStockPriceViews.add((TextView) inclLzglbk2.findViewById(R.id.tv_detail_stock_price));
        sectorLeadStockPriceViews.add((TextView) inclLzglbk3.findViewById(R.id.tv_detail_stock_price));

        sectorLeadStockChangeViews.add((TextView) inclLzhybk1.findViewById(R.id.tv_detail_stock_zdf));
        sectorLeadStockChangeViews.add((TextView) inclLzhybk2.findViewById(R.id.tv_detail_stock_zdf));
        sectorLeadStockChangeViews.add((TextView) inclLzhybk3.findViewById(R.id.tv_detail_stock_zdf));
        sectorLeadStockChangeViews.add((TextView) inclLzglbk1.findViewById(R.id.tv_detail_stock_zdf));
        sectorLeadStockChangeViews.add((TextView) inclLzglbk2.findViewById(R.id.tv_detail_stock_zdf));
        sectorLeadStockChangeViews.add((TextView) inclLzglbk3.findViewById(R.id.tv_detail_stock_zdf));

        // Captured here, before loadData runs, because loadData attaches the adapter and the
        // listeners to this view.
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);

        PbPullToRefreshLayout refreshView  = (PbPullToRefreshLayout)rootView.findViewById(R.id.refresh_view);
        refreshView.setOnRefreshListener(new PbMyListener());

        LinearLayout lZBKLL = (LinearLayout) rootView.findViewById(R.id.llayout_lzbk);
        // The sector block stays in the layout but is set to GONE when the flag is false;
        // updateSectorViews still writes to its views in that case.
        if (mIsLZBKShow)
        {
            lZBKLL.setVisibility(View.VISIBLE);
        }
        else
        {
            lZBKLL.setVisibility(View.GONE);
        }

        // This has to run after the slot lists are filled, because loadData writes straight into
        // them.
        loadData();

        setThemeColors();

        // The page becomes visible only after data and colors are applied, so it never shows the
        // layout's default state.
        mflContent.addView(rootView);
    }

    /**
     * Applies fixed theme color ids to container, divider and list backgrounds. The per-value text
     * colors are set by the update methods instead, which is why onThemeChanged runs both.
     */
    private void setThemeColors()
    {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.refresh_view, "c_4_3");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_gailan_zhishu, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_h_1, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_h_2, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_h_3, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_v_1, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_v_2, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_todayup_name, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_lingzhng1, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_lingzhng2, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_h_1_lingzhang, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_h_2_lingzhang, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_h_3_lingzhang, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_v_1_lingzhang, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_v_2_lingzhang, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_v_3_lingzhang, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_v_4_lingzhang, "c_4_12");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.expandableListView, "c_4_1");
    }

    /**
     * Repaints all three areas from the data cache. It relies on initData having run, since every
     * step reads views that initData creates.
     */
    @Override
    public void updateView(ArrayList<PbCodeInfo> v, boolean bRepaint)
    {
        updateIndexViews();
        updateExpandableLV();
        updateSectorViews();
    }

    /**
     * Fills each sector slot from its board quote. Per board the chain is: fetch the quote, then
     * read its IndexRecord, then split LeadStock into a code and a suffix, then look up the lead
     * stock's name table item. When the record is missing or LeadStock has no dot, the slot is
     * skipped for this pass and keeps its earlier text and colors. When no quote is found, every
     * field shows "--". When only the name lookup fails, the board fields and the up-rate still
     * show, while the name and price show "--".
     */
    private void updateSectorViews()
    {
        if (mLZBKArray != null)
        {
            ArrayList<PbNameTableItem> nameTableItems = mLZBKArray;
            int size = nameTableItems.size();
            for (int i = 0; i < size; i++)
            {
                PbNameTableItem nameTableItem = nameTableItems.get(i);
                PbStockRecord stockRecord = new PbStockRecord();
                // The quote is copied into a fresh record on each pass, so no values carry over
                // from one board to the next.
                boolean hasDate = (PbHQDataManager.getInstance().getHQData(stockRecord, nameTableItem.MarketID, nameTableItem.ContractID, nameTableItem.GroupFlag));
                if (hasDate)
                {
                    String bankuaiName = stockRecord.ContractName;
                    String bankuaiZdf = PbViewTools.getStringByFieldID(stockRecord, 24);
                    int zdfColor = PbViewTools.getColorByFieldID(stockRecord, 23);

                    PbIndexRecord indexRecord = stockRecord.IndexRecord;
                    if (indexRecord == null)
                    {
                        continue;
                    }
                    String leadStockStr = indexRecord.LeadStock;
                    // The split is on a literal dot. For example, "ABC.SHSE" gives ["ABC",
                    // "SHSE"], while "ABC" or "ABC." each give a single element, because split
                    // drops trailing empty strings, and that board is skipped.
                    String[] leadStocks = leadStockStr.split("\\.");
                    if (leadStocks.length < 2)
                    {
                        continue;
                    }
                    String contractId = leadStocks[0];
                    short marketId;
                    // A suffix that contains "SHSE" selects market 1000, and any other suffix,
                    // including one that is unknown, falls to 1001.
                    if (leadStocks[1].contains("SHSE"))
                    {
                        marketId = 1000;
                    } else
                    {
                        marketId = 1001;
                    }

                    PbNameTableItem nameItem = PbHQDataManager.getInstance().getNameTableItem(marketId, contractId);
                    if (nameItem != null)
                    {
                        // The lead stock's stored integer price is converted to text using the
                        // decimal places and price rate from its own name table item, which is why
                        // this line runs only when the lookup succeeded.
                        String leadStockPrice = PbViewTools.getStringByInt(indexRecord.LeadStockPrice, nameItem.PriceDecimal, nameItem.PriceRate, false);

                        sectorNameViews.get(i).setText(bankuaiName);
                        sectorChangeViews.get(i).setText(bankuaiZdf);
                        sectorChangeViews.get(i).setTextColor(zdfColor);

                        sectorLeadStockNameViews.get(i).setText(nameItem.ContractName);
                        sectorLeadStockPriceViews.get(i).setText(leadStockPrice);
                        // Gives two decimals followed by a percent sign; for example, 1.5 becomes
                        // "1.50%".
                        sectorLeadStockChangeViews.get(i).setText(String.format("%.2f", (indexRecord.LeadStockUpRate)) + "%");
                    } else
                    {
                        sectorNameViews.get(i).setText(bankuaiName);
                        sectorChangeViews.get(i).setText(bankuaiZdf);
                        sectorChangeViews.get(i).setTextColor(zdfColor);

                        sectorLeadStockNameViews.get(i).setText("--");
                        sectorLeadStockPriceViews.get(i).setText("--");
                        sectorLeadStockChangeViews.get(i).setText(String.format("%.2f", (indexRecord.LeadStockUpRate)) + "%");
                    }
                } else
                {
                    sectorNameViews.get(i).setText("--");
                    sectorChangeViews.get(i).setText("--");

                    sectorLeadStockNameViews.get(i).setText("--");
                    sectorLeadStockPriceViews.get(i).setText("--");
                    sectorLeadStockChangeViews.get(i).setText("--");
                }

                // Theme colors for the name and lead-stock text are reapplied on every pass that
                // is not skipped, so they follow a theme change on the next update.
                sectorNameViews.get(i).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

                sectorLeadStockNameViews.get(i).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
                sectorLeadStockPriceViews.get(i).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                sectorLeadStockChangeViews.get(i).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            }
        }

        // This loop matches the one above, but it writes to slot i + 3, so item 0 of the second
        // array lands in the fourth sector slot.
        if (mLZGLArray != null)
        {
            ArrayList<PbNameTableItem> nameTableItems = mLZGLArray;
            int size = nameTableItems.size();
            for (int i = 0; i < size; i++)
            {
                PbNameTableItem nameTableItem = nameTableItems.get(i);
                PbStockRecord stockRecord = new PbStockRecord();
                boolean hasDate = (PbHQDataManager.getInstance().getHQData(stockRecord, nameTableItem.MarketID, nameTableItem.ContractID, nameTableItem.GroupFlag));
                if (hasDate)
                {
                    String bankuaiName = stockRecord.ContractName;
                    String bankuaiZdf = PbViewTools.getStringByFieldID(stockRecord, 24);
                    int zdfColor = PbViewTools.getColorByFieldID(stockRecord, 23);

                    PbIndexRecord indexRecord = stockRecord.IndexRecord;
                    if (indexRecord == null)
                    {
                        continue;
                    }
                    String leadStockStr = indexRecord.LeadStock;
                    String[] leadStocks = leadStockStr.split("\\.");
                    if (leadStocks.length < 2)
                    {
                        continue;
                    }
                    String contractId = leadStocks[0];
                    short marketId;
                    if (leadStocks[1].contains("SHSE"))
                    {
                        marketId = 1000;
                    } else
                    {
                        marketId = 1001;
                    }

                    PbNameTableItem nameItem = PbHQDataManager.getInstance().getNameTableItem(marketId, contractId);
                    if (nameItem != null)
                    {
                        String leadStockPrice = PbViewTools.getStringByInt(indexRecord.LeadStockPrice, nameItem.PriceDecimal, nameItem.PriceRate, false);

                        sectorNameViews.get(i + 3).setText(bankuaiName);
                        sectorChangeViews.get(i + 3).setText(bankuaiZdf);
                        sectorChangeViews.get(i + 3).setTextColor(zdfColor);

                        sectorLeadStockNameViews.get(i + 3).setText(nameItem.ContractName);
                        sectorLeadStockPriceViews.get(i + 3).setText(leadStockPrice);
                        sectorLeadStockChangeViews.get(i + 3).setText(String.format("%.2f", (indexRecord.LeadStockUpRate)) + "%");
                    } else
                    {
                        sectorNameViews.get(i + 3).setText(bankuaiName);
                        sectorChangeViews.get(i + 3).setText(bankuaiZdf);
                        sectorChangeViews.get(i + 3).setTextColor(zdfColor);

                        sectorLeadStockNameViews.get(i + 3).setText("--");
                        sectorLeadStockPriceViews.get(i + 3).setText("--");
                        sectorLeadStockChangeViews.get(i + 3).setText(String.format("%.2f", (indexRecord.LeadStockUpRate)) + "%");
                    }
                } else
                {
                    sectorNameViews.get(i + 3).setText("--");
                    sectorChangeViews.get(i + 3).setText("--");

                    sectorLeadStockNameViews.get(i + 3).setText("--");
                    sectorLeadStockPriceViews.get(i + 3).setText("--");
                    sectorLeadStockChangeViews.get(i + 3).setText("--");
                }
                sectorNameViews.get(i + 3).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

                sectorLeadStockNameViews.get(i + 3).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
                sectorLeadStockPriceViews.get(i + 3).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                sectorLeadStockChangeViews.get(i + 3).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            }
        }

    }

    /**
     * Swaps the list that a child tap publishes as the current stock array, then resizes the list
     * view so it fits the adapter's current rows.
     */
    public void setList(ArrayList<PbNameTableItem> nameTableList)
    {
        this.nameTableList = nameTableList;
        adjustListHeight(expandableListView);
    }

    /**
     * Only asks the attached adapter to redraw its rows; it does not recompute the list height. It
     * requires setExpandableListViewData to have attached an adapter first.
     */
    public void updateExpandableLV()
    {
        BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) expandableListView.getExpandableListAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Relies on loadData having set indexList. When no quote is found, the three value views show
     * "--" but keep their last text color, while the name is still refreshed from the config.
     */
    private void updateIndexViews()
    {
        int size = indexList.size();
        // Stops at whichever is smaller, the four tiles or the config size, so a config with fewer
        // entries leaves the extra tiles showing their layout text.
        for (int i = 0; (i < MAX_SHOW_COUNT) && (i < size); i++)
        {
            indexNameViews.get(i).setText(indexList.get(i).ContractName);
            indexNameViews.get(i).setTextColor(PbThemeManager.getInstance().getGeneralTextColor());

            PbStockRecord stockRecord = new PbStockRecord();
            // The lookup key is the config entry's market, contract and group flag, with the quote
            // copied into a new record on each pass.
            boolean hasDate = PbHQDataManager.getInstance().getHQData(stockRecord, indexList.get(i).MarketID, indexList.get(i).ContractID, indexList.get(i).GroupFlag);
            if (hasDate)
            {
                // Field 5 goes to the tv_detail_price view, field 17 goes to tv_detail_now_price,
                // and field 24 goes to tv_detail_zd with its color taken from field 23 rather than
                // from field 24.
                String shBK = PbViewTools.getStringByFieldID(stockRecord, 5);
                String shZF = PbViewTools.getStringByFieldID(stockRecord, 17);
                String shKP = PbViewTools.getStringByFieldID(stockRecord, 24);
                indexPriceViews.get(i).setText(shBK);
                indexPriceViews.get(i).setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));

                indexNowPriceViews.get(i).setText(shZF);
                indexNowPriceViews.get(i).setTextColor(PbViewTools.getColorByFieldID(stockRecord, 17));

                indexChangeViews.get(i).setText(shKP);
                indexChangeViews.get(i).setTextColor(PbViewTools.getColorByFieldID(stockRecord, 23));
            } else
            {
                indexNowPriceViews.get(i).setText("--");
                indexPriceViews.get(i).setText("--");
                indexChangeViews.get(i).setText("--");
            }

        }
    }

    /**
     * Sets up the page's data: it loads the index config, paints the index names and quotes,
     * builds the ranking adapter, and only then attaches the group and child listeners.
     */
    private void loadData()
    {
        // Once indexList is set it is never reloaded here, so later calls keep the first config
        // snapshot.
        if (indexList == null)
        {
            indexList = PbStockConfigBean.getInstance().getHSZhiShuArray();
        }

        int size = indexList.size();
        for (int i = 0; (i < MAX_SHOW_COUNT) && (i < size); i++)
        {
            indexNameViews.get(i).setText(indexList.get(i).ContractName);
            indexNameViews.get(i).setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        }

        PbLog.i(TAG, "马上刷新沪深页面数据");
        // Draws the index quotes right away, so the tiles show cached values before any refresh
        // arrives.
        updateIndexViews();

        // The adapter has to exist before the listeners are attached, because the child handler
        // reads the adapter field.
        setExpandableListViewData();
        setExpandableListeners();
    }


    private void setExpandableListeners()
    {
        // Each lambda forwards to a private method, which keeps the handlers inside this class and
        // out of the listener interfaces.
        expandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> onGroupClick(parent, v, groupPosition, id));

        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> onChildClick(parent, v, groupPosition, childPosition, id));
    }

    //点击分组行情排行
    private boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {

        // The check runs before the list view applies its own toggle, so it sees the state before
        // the click: an expanded group is about to collapse. A collapse resizes the list at once.
        // An expand only marks the entry and asks the fragment for rows, and the height is
        // recomputed by a later setList call.
        if (parent.isGroupExpanded(groupPosition))
        {
            topRankList.get(groupPosition).isExpand = false;
            adjustListHeight(expandableListView);
        } else
        {
            topRankList.get(groupPosition).isExpand = true;
            fragment.requestPaiMing(groupPosition);
        }

        // Returning false lets ExpandableListView carry out its default expand or collapse for the
        // group.
        return false;
    }

    /**
     * Opens the stock detail screen for the tapped ranking row, after first publishing
     * nameTableList as the global current stock array.
     */
    private boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        // When the registration page is needed, the tap does nothing here and returns false, which
        // leaves the click unhandled.
        if (PbRegisterManager.getInstance().needShowRegisterPage(801001))
        {
            return false;
        }

        // The shared array is cleared before it is filled, so it holds only this page's list and
        // not entries left from an earlier screen.
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        PbTopRankData rankData = adapter.getChild(groupPosition, childPosition);

        ArrayList<PbNameTableItem> items = nameTableList;
        PbGlobalData.getInstance().mCurrentStockArray.addAll(items);

        Intent it = new Intent();
        it.putExtra("market", rankData.market);
        it.putExtra("code", rankData.code);
        it.putExtra("stockindex", childPosition);
        // A fixed group flag of 20 is sent for every ranking row, instead of a flag looked up per
        // stock.
        it.putExtra("groupflag", (short) 20);

        PbUICommand uiCommand = new PbUICommand(801001, mActivity, it, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
        return false;
    }

    /**
     * Rebuilds the ranking list from scratch. It runs the fragment's config read first, because
     * the loop below reads topRankList.
     */
    public void setExpandableListViewData()
    {
        fragment.readTopRankFieldFromConfig();

        // Every ranking id gets a new, empty child list, which replaces any rows already stored
        // for it. Two entries that share an id end up sharing one key, so only the list put last
        // remains.
        for (int i = 0; i < topRankList.size(); i++)
        {
            ArrayList<PbTopRankData> array = new ArrayList<PbTopRankData>();

            topRankMap.put(topRankList.get(i).id, array);
        }


        // A new adapter replaces any earlier one each time this runs, and it holds the shared list
        // and map, not copies of them.
        adapter = new PbExpandableListAdapter(mActivity, topRankList, topRankMap, handler);
        expandableListView.setAdapter(adapter);

        // This has to follow setAdapter, because adjustListHeight returns without doing anything
        // while the list has no adapter.
        adjustListHeight(expandableListView);
    }

    /**
     * Gives the list an exact pixel height covering all group rows, the rows of expanded groups,
     * and the dividers, so it shows every row at once. For example, 3 groups of 40 px, one of them
     * expanded with 5 rows of 30 px, and 1 px dividers give 120 + 150 + 7 = 277.
     */
    private void adjustListHeight(ExpandableListView expandableListView)
    {
        BaseExpandableListAdapter listAdapter = (BaseExpandableListAdapter) expandableListView.getExpandableListAdapter();

        if (listAdapter == null)
        {
            return;
        }
        int totalHeight = 0;
        int groupCount = listAdapter.getGroupCount();
        int rowCount = 0;

        for (int i = 0; i < groupCount; i++)
        {
            // A null convertView makes the adapter build a fresh view for each row, so the
            // measuring never disturbs views that are on screen.
            View groupItem = listAdapter.getGroupView(i, true, null, expandableListView);
            // measure(0, 0) passes an UNSPECIFIED spec with size 0 in both directions, so each row
            // reports its natural height and is not limited by a parent.
            groupItem.measure(0, 0);

            totalHeight += groupItem.getMeasuredHeight();
            rowCount++;
            PbLog.d("height : group" + i + "次" + totalHeight);
            // The expansion state is read from the ranking entry, not from the list view, so it
            // must be kept in step by onGroupClick for the height to match what is on screen.
            if (topRankList.get(i).isExpand)
            {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++)
                {
                    View listItem = listAdapter.getChildView(i, j, false, null, expandableListView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                    rowCount++;
                }
            }
        }

        ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
        // There is one divider between each pair of adjacent visible rows, so rowCount minus one of
        // them.
        params.height = totalHeight + (expandableListView.getDividerHeight() * Math.max(rowCount - 1, 0));
        expandableListView.setLayoutParams(params);
    }

    /**
     * Maps each tile's view id to a fixed data position. The four index tiles use indexList
     * positions 0 to 3, and the incl_lzhybk and incl_lzglbk tiles use positions 0 to 2 of
     * mLZBKArray and mLZGLArray. A position that is out of range, or a null list, makes the tap do
     * nothing.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.incl_shangz:

                if (indexList != null && indexList.size() > 0)
                {
                    openStockDetail(indexList.get(0).MarketID, indexList.get(0).ContractID);
                }
                break;
            case R.id.incl_shengz:

                if (indexList != null && indexList.size() > 1)
                {
                    openStockDetail(indexList.get(1).MarketID, indexList.get(1).ContractID);
                }
                break;
            case R.id.incl_changye:

                if (indexList != null && indexList.size() > 2)
                {
                    openStockDetail(indexList.get(2).MarketID, indexList.get(2).ContractID);
                }
                break;
            case R.id.incl_husheng:

                if (indexList != null && indexList.size() > 3)
                {
                    openStockDetail(indexList.get(3).MarketID, indexList.get(3).ContractID);
                }

                break;
            case R.id.incl_lzhybk1:
                if (mLZBKArray != null && mLZBKArray.size() > 0)
                {
                    openSectorDetail(mLZBKArray.get(0));
                }

                break;
            case R.id.incl_lzhybk2:
                if (mLZBKArray != null && mLZBKArray.size() > 1)
                {
                    openSectorDetail(mLZBKArray.get(1));
                }

                break;
            case R.id.incl_lzhybk3:
                if (mLZBKArray != null && mLZBKArray.size() > 2)
                {
                    openSectorDetail(mLZBKArray.get(2));
                }

                break;
            case R.id.incl_lzglbk1:
                if (mLZGLArray != null && mLZGLArray.size() > 0)
                {
                    openSectorDetail(mLZGLArray.get(0));
                }

                break;
            case R.id.incl_lzglbk2:
                if (mLZGLArray != null && mLZGLArray.size() > 1)
                {
                    openSectorDetail(mLZGLArray.get(1));
                }
                break;
            case R.id.incl_lzglbk3:
                if (mLZGLArray != null && mLZGLArray.size() > 2)
                {
                    openSectorDetail(mLZGLArray.get(2));
                }
                break;
        }
    }

    /**
     * Builds a Bundle carrying KEY 5 together with the board's contract id and name, places it
     * under STOCKBUNDLE, and sends it with command 801107.
     */
    private void openSectorDetail(PbNameTableItem stockRecord)
    {
        Intent it = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY", 5);
        bundle.putString("BKCODE", stockRecord.ContractID);
        bundle.putString("BKNAME", stockRecord.ContractName);

        it.putExtra("STOCKBUNDLE", bundle);
        PbUICommand uiCommand = new PbUICommand(801107, mActivity, it, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    /**
     * Returns without doing anything when the contract is not in the name table, or when the
     * registration page is needed for command 801001.
     */
    private void openStockDetail(short marketId, String contractId)
    {
        PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(marketId, contractId);
        if (nameTableItem == null)
        {
            return;
        }
        if (PbRegisterManager.getInstance().needShowRegisterPage(801001))
        {
            return;
        }

        Intent it = new Intent();
        // The extras come from the looked-up name table item and not from the arguments, so the
        // group flag is always the table's own value.
        it.putExtra("market", nameTableItem.MarketID);
        it.putExtra("code", nameTableItem.ContractID);
        it.putExtra("groupflag", nameTableItem.GroupFlag);

        PbUICommand uiCommand = new PbUICommand(801001, mActivity, it, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    /**
     * Background colors are reapplied first, and then updateView recomputes every value-dependent
     * text color using the new theme.
     */
    @Override
    public void onThemeChanged()
    {
        setThemeColors();

        updateView(null, true);
    }
}
