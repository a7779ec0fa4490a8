/*
 * Shows a full-size list of position rows whose adapter is given a Handler for messages. Callers
 * pass a JSON object to updateData, and the array under its "data" key replaces the list contents,
 * after which the adapter is told to redraw. The positions array is created once and kept as the
 * same instance: the adapter receives it at construction, and later updates clear and refill it in
 * place rather than assigning a new array.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbXHTradePositionListViewAdapter;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXhCCView extends LinearLayout implements OnItemClickListener
{
    private View rootView;
    private ListView listView;
    private DisplayMetrics screenMetrics;
    protected Context mContext;

    private Handler handler;

    private PbXHTradePositionListViewAdapter tradeAdapter;

    /**
     * Created once in initView and never reassigned, so the adapter and fillPositions always work
     * on the same instance.
     */
    private JSONArray positions;

    private ArrayList<PbOption> options;

    public PbXhCCView(Context context, Handler hand)
    {
        super(context);
        this.mContext = context;
        this.handler = hand;
        initScreenMetrics();
        initView(context);
    }

    private void initScreenMetrics()
    {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    private void initView(Context context)
    {
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflator.inflate(R.layout.pb_jy_qh_cc_view, null);

        LinearLayout.LayoutParams rootViewlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewlayoutParams);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        if(listView == null)
        {
            listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview);
            if(positions == null)
                positions = new JSONArray();
            // The adapter gets this very array instance, and the Handler passed to the
            // constructor.
            tradeAdapter = new PbXHTradePositionListViewAdapter(mContext, positions, handler);
            listView.setAdapter(tradeAdapter);
        }

        this.addView(rootView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
    }

    private void updateFromJson(JSONObject jContent)
    {
        fillPositions(jContent);
        notifyDataSet();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int positon, long id)
    {
    }

    public void notifyDataSet()
    {
        tradeAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the adapter's checked index to -1 and redraws, so no row is shown as checked.
     */
    public void resetCurrentIndex()
    {
        this.tradeAdapter.setCheckedIndex(-1);
        this.tradeAdapter.notifyDataSetChanged();
    }

    /**
     * Changes positions in place. When "data" is missing or null the list is emptied, and
     * otherwise it is replaced by exactly the entries of dataArray.
     */
    private void fillPositions(JSONObject jsonObj)
    {
        JSONArray dataArray = (JSONArray)jsonObj.get("data");
        if(dataArray != null)
        {
            positions.clear();
            positions.addAll(dataArray);
        }
        else
        {
            positions.clear();
        }
    }

    //更新持仓数据
    public void updateData(JSONObject content)
    {
        // A null content is ignored and leaves the current rows on screen.
        if(content != null)
        {
            updateFromJson(content);
        }
    }
}
