/*
 * Shows the combination positions in a list and lets a row open a panel for dissolving that
 * combination. The panel appears in the host activity's overlay. On creation the fragment sends a
 * positions request (9005) and, unless trade data already holds its list, a 9004 request. It keeps
 * the shared spinner up until both requests are answered. The host forwards replies to it only
 * while it is the current page. The positions list is refreshed when the page becomes visible,
 * when it resumes, and one second after a successful dissolve.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCallBack;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCombineStrategyCCAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbOptionCombinedStategyJCZHView;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbOptionCombinedStrategyCCFragment extends PbMyBaseFragment implements ReferenceHandlerInterface {

    private PbCombineStrategyCCAdapter adapter;
    private PbOptionCombinedStategyJCZHView jczhView;
    /**
     * Each field holds the id of a pending request, or ISRETURN once that request is answered.
     */
    private int positionRequestId ,fundRequestId;
    /**
     * Sentinel value meaning "answered" or "not needed", checked by checkIfReturn.
     */
    public final static int ISRETURN = -10000;
    @Override
    public View onCreateViewPrepare(Context context) {
        View view = View.inflate(getActivity(), R.layout.pb_option_strategy_cc_fragment_layout, null);
        view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
        ((LinearLayout)view.findViewById(R.id.pb_ll_combine_cc_title)).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
        ((TextView)view.findViewById(R.id.pb_cc_tv_num)).setText(PbOptionCombinedStrategyUtils.convertStringStyle("持仓/可用","c_1_1","c_1_7"));
        ListView lvCCInfo = (ListView)view.findViewById(R.id.pb_combine_cc_lb);
        adapter = new PbCombineStrategyCCAdapter();
        // When a row triggers the adapter callback, the dissolve panel opens with that row's JSON.
        adapter.setCallBack((PbCallBack.OptionStrategyCCCallback) this::showJczhView);
        lvCCInfo.setOnItemClickListener((parent, view1, position, id) -> onListItemClicked(lvCCInfo,parent, view1, position, id));
        lvCCInfo.setAdapter(adapter);
        // The host must be PbOptionCombinedStrategyActivity; the cast throws for any other
        // activity.
        mProgressBar = ((PbOptionCombinedStrategyActivity)getActivity()).getProgressView();
        showProgressbar();
        positionRequestId = PbOptionCombinedStrategyUtils.requestWT(9005,null);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // When the current trade data already has a non-empty list, the 9004 request is skipped
        // and marked answered, so only the positions reply is needed to dismiss the spinner.
        if(tradeData!=null && tradeData.getM_ZHBZJCLQD()!=null &&tradeData.getM_ZHBZJCLQD().size()!=0){
            fundRequestId = ISRETURN;
        }else {
            fundRequestId = PbOptionCombinedStrategyUtils.requestWT(9004,null);
        }
        return view;
    }

    /**
     * 展开解除组合view
     * @param obj
     */
    private void showJczhView(JSONObject obj){
        // 更新view的数据
        ((PbOptionCombinedStrategyActivity)getActivity()).addOtherViews(getJczhView().getView(getActivity()),"解除组合");
        getJczhView().setViewsWithJData(obj);
    }


    private void onListItemClicked(ListView listView, AdapterView parent, View view, int position, long id) {
        adapter.setItemSelected(position);
        // Tapping the last row calls setSelection on the last index, which scrolls the list so
        // that row is in view.
        if (position == adapter.getCount() - 1) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }
    private PbOptionCombinedStategyJCZHView getJczhView(){
        if (jczhView==null){
            jczhView = new PbOptionCombinedStategyJCZHView();
        }
        return jczhView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The host calls this on tab switches. Becoming visible sends a new positions request
        // without showing the spinner.
        if(!hidden){
            positionRequestId = PbOptionCombinedStrategyUtils.requestWT(9005,null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        positionRequestId = PbOptionCombinedStrategyUtils.requestWT(9005,null);
    }

    @Override
    public void onDataAllReturn(int baseId, int pagerId, int requestId, long context, int result_id, JSONObject bsJsonOrg) {
        // Checks run in this order: the 9005 reply, then a reply whose pagerId matches the panel's
        // mRequestCode, then the 9004 reply.
        if(requestId == 9005){
            positionRequestId = ISRETURN;
            checkIfReturn();
            JSONArray marketDatas = (JSONArray)bsJsonOrg.get("data");
            // Rows pass through filterMarketDatas and then filterCCWithNum before they reach the
            // adapter.
            adapter.updateListWithDatas(PbOptionCombinedStrategyUtils.filterCCWithNum(PbOptionCombinedStrategyUtils.filterMarketDatas(marketDatas)));
        }else if(jczhView!=null && jczhView.mRequestCode == pagerId){
            ((PbOptionCombinedStrategyActivity)getActivity()).removeOtherView();
            // A non-negative context means success; for errors, the host activity has already
            // shown a dialog. On success, positions are requested again after 1000 ms on the
            // Timer's thread, and the task cancels its timer after that single run.
            if(context >=0){
                Toast.makeText(getActivity(),PbOptionCombinedStrategyUtils.getWtResponseMsg(bsJsonOrg),Toast.LENGTH_SHORT).show();
                // 操作不出错 请求新的数据
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        PbOptionCombinedStrategyUtils.requestWT(9005,null);
                        timer.cancel();
                    }
                };
                timer.schedule(task, 1000);
            }

        }else if (requestId == 9004){
            fundRequestId = ISRETURN;
            checkIfReturn();
        }

    }

    public void checkIfReturn(){
        // For example, if the positions reply arrives while 9004 is still pending, the spinner
        // stays up; the spinner is dismissed when the second reply arrives.
        if(ISRETURN ==positionRequestId && ISRETURN == fundRequestId){
            dismissProgressBar();
        }
    }

}
