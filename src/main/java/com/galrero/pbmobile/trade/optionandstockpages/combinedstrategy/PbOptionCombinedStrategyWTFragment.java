/*
 * Lists combined-strategy orders. Showing the tab sends a query under function 9009 and starts a
 * ten-second timeout, and hiding the tab cancels that timeout. A reply whose request id matches
 * the stored requestCode stops the timer, filters the rows by market, sorts them by time and fills
 * the list. If no reply arrives in time, the progress bar is hidden, and a timeout toast appears
 * only while this fragment is visible in the activity.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCombineStrategyWTAdapter;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 组合策略构建页 - (委托查询)
 */
public class PbOptionCombinedStrategyWTFragment extends PbMyBaseFragment implements ReferenceHandlerInterface {
    private FrameLayout progressBar;
    /**
     * The timer and its task are replaced on each call to requestWt.
     */
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Overwritten by each query, so replies to earlier queries no longer match and are ignored.
     */
    private int requestCode;        // 查询委托数据的请求号
    private PbCombineStrategyWTAdapter wtAdapter;

    @Override
    public View onCreateViewPrepare(Context context) {
        View rootView = View.inflate(getActivity(), R.layout.pb_option_strategy_wt_fragment_layout, null);
        rootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));


        TextView tvDirection = (TextView) rootView.findViewById(R.id.pb_tv_option_combine_strategy_direction);
        rootView.findViewById(R.id.ll).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
        tvDirection.setText(PbOptionCombinedStrategyUtils.convertStringStyle("策略/方向", null, "c_1_1"));



        ListView listView = (ListView) rootView.findViewById(R.id.pb_option_combine_wt_lv);
        progressBar = (FrameLayout) rootView.findViewById(R.id.pb_rb_option_combine_wt_progressbar);
        wtAdapter = new PbCombineStrategyWTAdapter();
        listView.setAdapter(wtAdapter);


        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {  // 委托查询页显示
            requestWt();
        } else {        // 委托查询页被隐藏
            stopWtTimer();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending timeout so it cannot fire after the fragment is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Hides progress and cancels both the Timer and its task.
     */
    public void stopWtTimer() {
        progressBar.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
        }

        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    // 查询委托数据
    public void requestWt() {
        // Cancels the previous timer so that only the latest query's timeout can fire.
        if (timer != null) {
            timer.cancel();
        }

        progressBar.setVisibility(View.VISIBLE);

        requestCode = PbOptionCombinedStrategyUtils.requestWT(9009, null);


        // A fresh Timer is needed because a cancelled java.util.Timer cannot schedule new tasks.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's background thread, so the UI work is posted to the
                // main thread; the timeout is skipped if the fragment has no activity.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        onTimeout();
                    });
                }
            }

            private void onTimeout() {
                progressBar.setVisibility(View.GONE);
                FragmentActivity current = PbOptionCombinedStrategyWTFragment.this.getActivity();
                // The toast appears only while the activity reports this fragment as visible.
                if (current != null && ((PbOptionCombinedStrategyActivity) current).isVisiable(PbOptionCombinedStrategyWTFragment.this)) {
                    Toast.makeText(current, "委托超时", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The delay is 10 * 1000 = 10000 milliseconds, which is ten seconds.
        timer.schedule(timerTask, 10 * 1000);
    }


    @Override
    public void onDataAllReturn(int nMessageType, int nRequestID, int nRetCode, long dwRequestNo, int dwErrNo, JSONObject jsonObjectData) {
        // Only the reply to the latest query is used.
        if (nRequestID == requestCode) {
            stopWtTimer();


            JSONArray jaData = (JSONArray) jsonObjectData.get("data");
            jaData = PbOptionCombinedStrategyUtils.filterMarketDatas(jaData);

            // A null array after filtering leaves the existing list unchanged.
            if (jaData != null) {
                PbTradeData.sortByTime(jaData);
                wtAdapter.updateListWithDatas(jaData);
            }
        }
    }
}
