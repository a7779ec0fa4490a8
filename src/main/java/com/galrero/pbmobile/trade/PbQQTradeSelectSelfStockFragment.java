/*
 * Shows the user's self-selected codes that belong to an option market
 * (PbDataTools.isQiQuanMarket) so one can be picked. On every resume the self-stock list is
 * filtered into futuresStocks and a quote subscription is sent for it. A background thread then
 * keeps only the codes for which PbHQDataManager returns quote data, and posts that list to
 * mHandler. The handler copies the list into displayStocks and creates or refreshes the adapter.
 * Tapping a row stores the chosen code with PbGlobalData.setCurrentOption and finishes the host
 * activity, so the choice is handed back only through that global state.
 */
package com.galrero.pbmobile.trade;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.adapter.PbQQTradeSearchOptionListAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class PbQQTradeSelectSelfStockFragment extends PbBaseFragment implements AdapterView.OnItemClickListener
{
    /**
     * Message code the worker thread uses to hand its filtered list to mHandler on the UI thread.
     */
    protected static final int UPDATE_UI = 0;

    private ListView listView = null;
    private View rootView;
    /**
     * The adapter is bound to this exact list object, so it is changed in place with clear/addAll
     * instead of being replaced. It is created in initView, which must run before any UPDATE_UI
     * message arrives.
     */
    private ArrayList<PbCodeInfo> displayStocks;
    /**
     * Filtered option-market codes, kept between resumes and rebuilt by each loadOptionSelfStocks
     * call.
     */
    private ArrayList<PbCodeInfo> futuresStocks;
    private PbQQTradeSearchOptionListAdapter adapter;

    @Override
    public View initView()
    {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_qq_select_selfstock_fragment, null);

        displayStocks = new ArrayList<PbCodeInfo>();

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        applyThemeColors();

        return rootView;
    }

    private void applyThemeColors()
    {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qq_select_self, "c_4_1");
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // 刷新自选股界面
        loadOptionSelfStocks();

        // Must run after loadOptionSelfStocks, because the worker thread reads futuresStocks,
        // which that call creates and fills.
        loadStockData();
    }

    /**
     * When the self-stock list is null or empty, futuresStocks stays empty and no subscription is
     * sent; loadStockData then posts an empty list, which empties the screen.
     */
    private void loadOptionSelfStocks()
    {
        if (futuresStocks == null)
        {
            futuresStocks = new ArrayList<PbCodeInfo>();
        }
        // Clearing first stops repeated onResume calls from adding the same codes again.
        futuresStocks.clear();

        ArrayList<PbCodeInfo> allStocks = PbNewSelfDataManager.getInstance().getAllSelfStockList();

        if (allStocks != null && allStocks.size() > 0)
        {
            for (int i = 0; i < allStocks.size(); i++)
            {
                PbCodeInfo selfStockItem = allStocks.get(i);

                if (PbDataTools.isQiQuanMarket(selfStockItem.MarketID))
                {
                    futuresStocks.add(selfStockItem);
                }
            }

            // Each kept code becomes one small JSON object holding its market ID (as a string) and
            // contract ID, added to an array as a string. For two codes the array holds two
            // entries. If self-stocks exist but none pass the filter, the request still goes out
            // with an empty array.
            PbJSONArray payloadOrder = new PbJSONArray();
            for (int i = 0; i < futuresStocks.size(); i++)
            {
                PbCodeInfo selfStockItem = futuresStocks.get(i);

                PbJSONObject commandOrder = new PbJSONObject();
                commandOrder.put("2", PbSTD.IntToString(selfStockItem.MarketID), false);
                commandOrder.put("3", selfStockItem.ContractID, false);
                payloadOrder.add(commandOrder.getString());
            }

            PbJSONObject rootObject = new PbJSONObject();
            rootObject.put("1", payloadOrder.getString(), true);

            String requestContent = rootObject.toJSONString();
            PbHQController.getInstance().HQSubscribe(0, 0, 0, requestContent);
        }
    }

    private void loadStockData()
    {
        // The copy is taken on the UI thread, so a later resume that clears and refills
        // futuresStocks does not change the list this thread is reading.
        final ArrayList<PbCodeInfo> sourceStocks = new ArrayList<PbCodeInfo>(futuresStocks);
        new Thread()
        {
            @Override
            public void run()
            {
                ArrayList<PbCodeInfo> loadedStocks = new ArrayList<PbCodeInfo>();
                for (int i = 0; i < sourceStocks.size(); i++)
                {
                    PbCodeInfo info = sourceStocks.get(i);
                    PbStockRecord stockRecord = new PbStockRecord();

                    // A new record is filled on each call but then thrown away. Only the boolean
                    // result is used, to keep codes whose quote data is available.
                    boolean bRet = PbHQDataManager.getInstance().getHQData(stockRecord, info.MarketID, info.ContractID, info.GroupFlag);
                    if (bRet)
                    {
                        loadedStocks.add(info);
                    }
                }

                // ListView and adapter must be touched only on the UI thread, so the result goes
                // through the handler.
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_UI, loadedStocks));
            }
        }.start();
    }

    public PbHandler mHandler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (!preHandleMessage(msg))
            {
                return;
            }

            switch(msg.what)
            {
                case UPDATE_UI:
                {
                    // With a null payload the previous rows stay; the worker always sends a
                    // non-null list.
                    if (msg.obj != null)
                    {
                        displayStocks.clear();
                        displayStocks.addAll((ArrayList<PbCodeInfo>) msg.obj);
                    }
                    // The adapter is built once, on the first update, around displayStocks; later
                    // updates only notify it.
                    if (null == adapter)
                    {
                        adapter = new PbQQTradeSearchOptionListAdapter(mActivity.getApplicationContext(), displayStocks, false, true);
                        listView.setAdapter(adapter);
                    }
                    else
                    {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position indexes displayStocks, the same list the adapter shows.
        PbCodeInfo info = displayStocks.get(position);
        PbGlobalData.getInstance().setCurrentOption(info);

        this.mActivity.finish();
    }
}
