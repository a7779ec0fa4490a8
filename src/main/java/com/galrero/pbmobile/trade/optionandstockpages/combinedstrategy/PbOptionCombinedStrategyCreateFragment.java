/*
 * Builds the strategy-selection tab of the combined-strategy screen. The user picks a strategy
 * from a bottom popup, and the current holdings are filtered first by market and then by that
 * strategy into a result list. Tapping through a result opens either a standard-combination or a
 * build-combination detail view in the hosting activity, depending on whether the row carries the
 * MYKEY0 key. The last chosen strategy and the holdings array are shared between applyStrategy and
 * onDataPush, so a holdings push reruns the same two filters against that strategy. Replies to
 * requests made by either detail view close that view, and a non-negative request number triggers
 * a delayed resync.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCallBack;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCombineStrategyChooseAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCombineStrategyFilterResultAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbAutoShowTextView;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbOptionCombinedStategyBDZHView;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbOptionCombinedStategyGJZHView;
import com.galrero.pbmobile.trade.threev.Pb3vBottomListPop;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 组合策略构建页 - (选择策略)
 */
public class PbOptionCombinedStrategyCreateFragment extends PbMyBaseFragment implements View.OnClickListener, ReferenceHandlerInterface {
    private View rootView;
    private PbAutoShowTextView noResultView;
    private PbCombineStrategyFilterResultAdapter filterResultAdapter;
    private ListView resultListView;
    private Pb3vBottomListPop bottomListPop;
    private PbCombineStrategyChooseAdapter chooseAdapter;
    private Button chooseButton;       // 选择策略的按钮
    /**
     * Loaded in the constructor and replaced on every holdings push; stays null when no current
     * trade data exists, and is passed to the market filter as it is.
     */
    private JSONArray holdStocks;       // 持仓数据
    /**
     * Last strategy passed to applyStrategy; null until one is chosen, and onDataPush skips
     * refiltering while it is null.
     */
    private JSONObject selectedStrategy;

    /**
     * Both detail views are created lazily by their getters, but onDataAllReturn reads these
     * fields directly, so replies are matched only against views that already exist.
     */
    private PbOptionCombinedStategyGJZHView gjzhView;   // 构建组合的布局
    private PbOptionCombinedStategyBDZHView bdzhView;  // 标准组合的布局


    /**
     * Holdings are read once here, before any view exists; later changes arrive through
     * onDataPush.
     */
    public PbOptionCombinedStrategyCreateFragment() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            holdStocks = (JSONArray) tradeData.GetHoldStock().get("data");
        }
    }


    @Override
    public View onCreateViewPrepare(Context context) {
        rootView = View.inflate(getActivity(), R.layout.pb_option_strategy_create_fragment_layout, null);
        rootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));


        noResultView = (PbAutoShowTextView) rootView.findViewById(R.id.pb_combine_no_result);


        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.pb_ll_option_combine_create);
        linearLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));

        chooseButton = (Button) rootView.findViewById(R.id.pb_rb_option_combine_create_choose);
        chooseButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        chooseButton.setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        Drawable right = getResources().getDrawable(R.drawable.pb_option_combined_strategy_choose_normal);
        // Scales the arrow to 1.5 times its minimum size, e.g. a 20x12 drawable gets 30x18 bounds;
        // setCompoundDrawables uses these explicit bounds as given.
        right.setBounds(0, 0, (int)(right.getMinimumWidth() * 1.5), (int)(right.getMinimumHeight() * 1.5));
        chooseButton.setCompoundDrawablePadding(10);
        chooseButton.setCompoundDrawables(null, null, right, null);


        View chooseLayout = rootView.findViewById(R.id.pb_rb_option_combine_create_choose_rl);
        chooseLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
        // Both the whole row and the button itself open the popup; onClick checks both ids.
        chooseLayout.setOnClickListener(this);

        chooseButton.setOnClickListener(this);

        TextView keyYiTextView = (TextView) rootView.findViewById(R.id.tv_cc_ky);
        keyYiTextView.setText(PbOptionCombinedStrategyUtils.convertStringStyle("持仓/可用", "c_1_1", "c_1_7"));


        mProgressBar = rootView.findViewById(R.id.pb_rb_option_combine_create_progressbar);


        resultListView = (ListView) rootView.findViewById(R.id.pb_lv_option_combine_create);
        filterResultAdapter = new PbCombineStrategyFilterResultAdapter();
        resultListView.setAdapter(filterResultAdapter);
        // Marks the tapped row as selected; for the last row it also jumps the list to that row.
        resultListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            filterResultAdapter.setItemSelected(position);
            if (position == filterResultAdapter.getCount() - 1) {
                resultListView.setSelection(filterResultAdapter.getCount() - 1);
            }
        });
        // The adapter hands back one row's data, which decides which detail view is opened.
        filterResultAdapter.setCallBack((PbCallBack.OptionStrategyCreateCallback) (JSONObject selectData) -> {
            showStrategyView(selectData);
        });



        bottomListPop = new Pb3vBottomListPop(getActivity());
        // However the popup closes, the arrow is reset to its closed state.
        bottomListPop.setOnDismissListener(() -> {onPopDismiss();});
        chooseAdapter = new PbCombineStrategyChooseAdapter();
        bottomListPop.setContent(chooseAdapter, null);
        chooseAdapter.setCallBack((PbCallBack.OptionStrategyCreateCallback) (JSONObject selectData) -> {onChooseStrategy(selectData);});

        return rootView;
    }


    /**
     * Rows without MYKEY0 open the standard view titled by their "758" field, and other rows open
     * the build view with a fixed title; each branch attaches the view to the activity before
     * filling it with the row's data.
     */
    private void showStrategyView(JSONObject jData) {
        if (jData.get(PbOptionCombinedStrategyUtils.MYKEY0) == null) {
            // 构建标准组合布局
            ((PbOptionCombinedStrategyActivity)getActivity()).addOtherViews(getBdzhView().getView(getActivity()), jData.getAsString("758"));
            getBdzhView().setViewsWithJData(jData);
        } else {
            // 构建组合布局
            ((PbOptionCombinedStrategyActivity)getActivity()).addOtherViews(getGjzhView().getView(getActivity()), "构建组合");
            getGjzhView().setViewsWithJData(jData);
        }

    }


    private void onPopDismiss() {
        setChooseArrowOpen(false);
    }


    /**
     * A null choice from the popup is ignored and leaves the current strategy in place.
     */
    private void onChooseStrategy(JSONObject jData) {
        if (jData != null) {
            applyStrategy(jData);
        }
    }

    // 处理选中的组合构建策略
    private void applyStrategy(JSONObject jData) {
        // Kept so that a later holdings push can refilter with the same strategy.
        selectedStrategy = jData;   // 保存当前选中的构建组合策略

        // Dismissing also triggers onPopDismiss through the listener, which flips the arrow back.
        bottomListPop.dismiss();

        // 更新选择的策略的名称
        String strategyName = jData.getAsString("758");
        // The label drops the word "策略", e.g. "某某策略" becomes "某某".
        chooseButton.setText(strategyName.replace("策略", "").trim());

        // 1 - 过滤持仓数据
        JSONArray dataArray = PbOptionCombinedStrategyUtils.filterMarketDatas(holdStocks);

        // 2 - 处理构建策略过滤的结果数据
        JSONArray jaData = PbOptionCombinedStrategyUtils.filterOptionsWithStrategy(jData, dataArray);


        // 维护 adapter 状态
        filterResultAdapter.setItemSelectedNotNotifyDataChanged(-1);
        filterResultAdapter.updateListWithDatas(jaData);

        // A null or empty result counts as no match; each branch changes visibility only when the
        // other view is currently showing.
        if (jaData == null || jaData.size() <= 0) {
            if (resultListView.getVisibility() != View.GONE) {
                resultListView.setVisibility(View.GONE);
                noResultView.showWithText("当前无符合该组合构建规则的合约");
            }
        } else {
            if (noResultView.getVisibility() != View.GONE) {
                noResultView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PbJYDataManager.getInstance().wtSynFlash();
            showProgressbar();
            // 获取本地组合策略
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                // The strategy list is filled only while the adapter is empty, so showing the tab
                // again keeps the user's current choice instead of resetting it to the first one.
                if (chooseAdapter.getCount() <= 0) {
                    JSONObject jo = tradeData.getM_ZHBZJCLQD();

                    if (jo != null) {
                        JSONArray arrayStrategy = (JSONArray) jo.get("data");
                        arrayStrategy = PbOptionCombinedStrategyUtils.filterMarketDatas(arrayStrategy);
                        chooseAdapter.updateListWithDatas(arrayStrategy);


                        // Applies the first strategy automatically and marks it selected in the
                        // popup, so the result list is never left unfilled on first display.
                        if (arrayStrategy.size() > 0) {
                            JSONObject jData = (JSONObject) arrayStrategy.get(0);
                            applyStrategy(jData);
                            // 设置当前选中的 item
                            chooseAdapter.setItemSelected(0);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        PbJYDataManager.getInstance().wtSynFlash();
    }


    @Override
    public void onClick(View v) {
        // Opens the popup from either the button or its surrounding row, setting the arrow to open
        // first.
        if (v.getId() == R.id.pb_rb_option_combine_create_choose || v.getId() == R.id.pb_rb_option_combine_create_choose_rl) {
            setChooseArrowOpen(true);
            bottomListPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }


    @Override
    public void onDataAllReturn(int nMessageType, int nRequestID, int nRetCode, long dwRequestNo, int dwErrNo, JSONObject jsonObjectData) {
        boolean isOwnerRequest = false;
        if ((gjzhView != null && gjzhView.mRequestCode == nRequestID) ||
                (bdzhView != null && bdzhView.mRequestCode == nRequestID)) {
            isOwnerRequest = true;
        } else {
            isOwnerRequest = false;
        }


        if (!isOwnerRequest) {
            return;
        }

        ((PbOptionCombinedStrategyActivity)getActivity()).removeOtherView();


        // For a non-negative request number, shows the reply message, shows progress and asks for
        // a resync one second later; the later holdings push then hides the progress bar.
        if (dwRequestNo >= 0L) {
            Toast.makeText(getActivity(), PbOptionCombinedStrategyUtils.getWtResponseMsg(jsonObjectData), Toast.LENGTH_SHORT).show();
            showProgressbar();
            // The task cancels its own Timer after its single run, which lets the timer's
            // background thread end.
            Timer mTimer = new Timer();
            TimerTask mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    PbJYDataManager.getInstance().wtSynFlash();
                    mTimer.cancel();
                }
            };
            mTimer.schedule(mTimerTask, 1000L);
        }
    }

    @Override
    public void onDataPush(int nMessageType, int nRequestID, int nRetCode, long dwRequestNo, int dwErrNo, JSONObject jsonObjectData) {
        if (nMessageType == 90002
                && nRetCode == 56004) {
            int dwKey = PbSTD.StringToInt(jsonObjectData.getAsString("223"));

            if (dwKey == 5) {
                PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (currentTradeData == null) {
                    return;
                }

                holdStocks = (JSONArray) currentTradeData.GetHoldStock().get("data");
                // Takes a local copy of the field so the null check and the filtering below use
                // the same strategy.
                JSONObject selectedStrategy = this.selectedStrategy;
                if (selectedStrategy != null) {

                    // 1 - 过滤持仓数据
                    JSONArray dataArray = PbOptionCombinedStrategyUtils.filterMarketDatas(holdStocks);

                    // 2 - 处理构建策略过滤的结果数据
                    JSONArray jaData = PbOptionCombinedStrategyUtils.filterOptionsWithStrategy(selectedStrategy, dataArray);


                    // Unlike applyStrategy, this step keeps the current row selection while the
                    // list is refreshed.
                    filterResultAdapter.updateListWithDatas(jaData);

                    if (jaData == null || jaData.size() <= 0) {
                        if (resultListView.getVisibility() != View.GONE) {
                            resultListView.setVisibility(View.GONE);
                            noResultView.showWithText("当前无符合该组合构建规则的合约");
                        }
                    } else {
                        if (noResultView.getVisibility() != View.GONE) {
                            noResultView.setVisibility(View.GONE);
                            resultListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Runs even when no strategy is selected, so the progress bar shown by
                // onHiddenChanged or onDataAllReturn is always cleared by this push.
                dismissProgressBar();
            }
        }
    }


    /**
     * Creates the view on first use and reuses the same instance afterwards, so its mRequestCode
     * stays available to onDataAllReturn.
     */
    private PbOptionCombinedStategyGJZHView getGjzhView() {
        if (gjzhView == null) {
            gjzhView = new PbOptionCombinedStategyGJZHView();
        }
        return gjzhView;
    }


    private PbOptionCombinedStategyBDZHView getBdzhView() {
        if (bdzhView == null) {
            bdzhView = new PbOptionCombinedStategyBDZHView();
        }
        return bdzhView;
    }

    // 改变选择组合构建策略的按钮的箭头方向
    private void setChooseArrowOpen(boolean open) {
        if (chooseButton == null) {
            return;
        }
        if (open) {
            Drawable right = getResources().getDrawable(R.drawable.pb_option_combined_strategy_choose_open);
            right.setBounds(0, 0, (int)(right.getMinimumWidth() * 1.5), (int)(right.getMinimumHeight() * 1.5));
            chooseButton.setCompoundDrawablePadding(10);
            chooseButton.setCompoundDrawables(null, null, right, null);
        } else {
            Drawable right = getResources().getDrawable(R.drawable.pb_option_combined_strategy_choose_normal);
            right.setBounds(0, 0, (int)(right.getMinimumWidth() * 1.5), (int)(right.getMinimumHeight() * 1.5));
            chooseButton.setCompoundDrawablePadding(10);
            chooseButton.setCompoundDrawables(null, null, right, null);
        }
    }
}
