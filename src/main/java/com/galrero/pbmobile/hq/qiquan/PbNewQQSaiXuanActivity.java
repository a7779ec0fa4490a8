/*
 * Shows option contracts that pass a stored filter condition and keeps their quotes live. On each
 * resume, readDetailScreen parses the pipe-separated condition from preferences into
 * mOptionCondition and resolves the target underlyings into mCodeList. loadData then fetches each
 * underlying's matching records on a background thread and installs them on the main thread with a
 * new adapter. After a load, and again whenever scrolling stops, the listed options and their
 * underlying stocks are subscribed for quote pushes. Pushes rebind only the visible rows that
 * match, and a touch scroll or pause drops the subscription. All horizontal row scrollers move
 * together, and a long press opens a contract menu for the pressed row.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbOptionBDGroupDetail;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbCustomQHOptionListAdapter;
import com.galrero.pbmobile.selfstock.PbOnSelfChangeListener;
import com.galrero.pbmobile.selfstock.view.PbContractMenuWindow;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;
import com.galrero.uimanager.data.tools.PbViewTools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.minidev.json.JSONObject;

// 什么叫筛选，筛选就是把全部合约列表里面的，不符合买还是卖，马上有N天到期等等等各种条件的合约筛选出去
public class PbNewQQSaiXuanActivity extends PbBaseActivity
        implements View.OnClickListener, PbHQListener, PbObserverCHScrollView.ScrollViewListener {

    protected static final String TAG = "PbQHQQSaiXuanActivity";

    private View incl_head_lr; //标题布局

    private PbTListView listViewQq;

    private TextView titleText;
    private View hvHead;
    private ImageView btnBack;
    private PbCHScrollView horizontalScrollView1;
    private ImageView btnSwitchFont;
    private ImageView btnUpdate;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * A single instance is reused for every long press; it is filled from the pressed record and
     * later matched against rows by refreshLongPressItem.
     */
    private PbCodeInfo longClickCodeInfo;
    /**
     * Starts false and is set true once a loaded list has been installed; quote pushes are dropped
     * until then.
     */
    private boolean loadDataFinished = false;
    private TextView tv_current;
    private MyTask mTask;
    /**
     * Underlyings resolved by updateTargetCodes; each supplies the ContractID and MarketID of the
     * condition during a load.
     */
    private ArrayList<PbCodeInfo> mCodeList;
    /**
     * Records behind the adapter, indexed by data position; list view positions are one higher
     * because of the leading row.
     */
    private ArrayList<PbStockRecord> mOptionList;
    private PbCustomQHOptionListAdapter mOptionListAdapter;
    private PbOptionFilterCondition mOptionCondition;
    /**
     * Holds the most recent HQSubscribe return code in slot 0; a negative value is logged.
     */
    private int[] mSubcribeResult;
    //记录浏览期权合约的范围（数组下标）
    private int headIndex = 0;
    /**
     * Both hold list view positions taken from onScroll, so they count the leading row; the
     * default of 20 holds until the first scroll callback.
     */
    private int tailIndex = 20;
    private PbContractMenuWindow mContractMenuWindow;
    /**
     * Shared executor used to build and send the subscription off the main thread after a load.
     */
    private ExecutorService pubService = PbPublicExecutorServices.getPubService();
    /**
     * Handle of the latest load, disposed in onPause so a result that arrives after pausing is not
     * delivered to onDataLoaded.
     */
    private Disposable mLoadDisposable;

    /**
     * Pushes are handed to mBaseHandler; a null code list is ignored, and once onDestroy has
     * cleared the handler, pushes are dropped.
     */
    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeinfo, int pushType, int result, int total,
                                        JSONObject object) {
        if(codeinfo == null) return;
        if (mBaseHandler != null) {
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs rather than when the push arrives, because a
                    // load can finish between the two.
                    if (!loadDataFinished) {
                        return;
                    }
                    refreshVisibleItems(codeinfo);
                } // end of run
            });
        }

    }

    @Override
    public void onHQDataPush(int subCmd, int subtip, int totalPackages, int packageNo, JSONObject fieldObject) {
        if (mBaseHandler != null) {
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * 从上到下遍历listView的所有子项，调用相关接口刷新所有被推送的合约
     * @param codeInfos ArrayList<PbCodeInfo>
     */
    private void refreshVisibleItems(ArrayList<PbCodeInfo> codeInfos) {
        // The adapter is created only in onDataLoaded, so pushes that arrive before the first load
        // do nothing here either.
        if (listViewQq != null && mOptionListAdapter != null) {
            if (codeInfos != null) {
                // Matching runs on the UI thread, where the list view and option list are read.
                refreshMatchingItems(codeInfos);
            }
        }
    }

    /**
     * For each row in the visible window, searches the pushed codes from the end for the same
     * market and contract ID, ignoring case, and schedules a rebind of that row. The matched code
     * is removed from the caller's list, so each pushed code refreshes at most one row and the
     * list shrinks as rows match.
     */
    private void refreshMatchingItems(ArrayList codeInfos) {
        // Only rows currently on screen are checked: from the first visible position through as
        // many rows as there are children, less the leading row, capped at the option list size.
        // For example, first visible 5 with 8 children checks rows 4 to 11.
        int firstVisibleItem1 = Math.max(listViewQq.getFirstVisiblePosition() - 1, 0);
        int visibleItemCount = listViewQq.getChildCount() + listViewQq.getFirstVisiblePosition() - 1;
        // The cap keeps get(i) inside the list when the children reach past the last record.
        if (visibleItemCount > mOptionList.size()) {
            visibleItemCount = mOptionList.size();
        }
        for (int i = firstVisibleItem1; i < visibleItemCount; i++) {
            PbStockRecord item = mOptionList.get(i);
            if (item == null) {
                continue;
            }

            for (int j = codeInfos.size() - 1; j >= 0; j--) {
                PbCodeInfo codeInfo = (PbCodeInfo) codeInfos.get(j);
                if (codeInfo == null) {
                    continue;
                }
                if (codeInfo.MarketID != item.MarketID) {
                    continue;
                }

                if (!codeInfo.ContractID.equalsIgnoreCase(item.ContractID)) {
                    continue;
                }
                final int position = i;
                // runOnUiThread runs the action at once when it is called on the UI thread, and
                // otherwise queues it.
                runOnUiThread(() -> refreshItemAt(position));

                codeInfos.remove(j);
                break;
            }
        }
    }

    /**
     * Turns a data index into a child offset by adding one for the leading row and subtracting the
     * first visible position. For example, with first visible position 5, data index 4 maps to
     * child 0. Passing the existing child as the convert view makes the adapter rebind that row in
     * place without notifyDataSetChanged.
     */
    private void refreshItemAt(int itemIndex) {
        synchronized (PbNewQQSaiXuanActivity.this) {
            int offset = itemIndex + 1 - listViewQq.getFirstVisiblePosition();

            View view = listViewQq.getChildAt(offset);
            mOptionListAdapter.getView(itemIndex, view, listViewQq);
        }
    }

    /**
     * Order matters: the layout must be set before views are looked up. initListView assigns
     * listViewQq and hvHead, and bindListeners and initThemeColors both read those.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_qq_saixuan_activity);
        // The page ID is passed to PbContractMenuWindow when the long-press menu is built.
        mPagerId = 801311;
        mBaseHandler = new FilterHandler(this);
        // mCodeList must exist before onResume, because readDetailScreen and updateTargetCodes
        // fill it there.
        mSubcribeResult = new int[1];
        mCodeList = new ArrayList<>();
        initTitleBar();
        initListView();
        bindListeners();
        initThemeColors();
    }

    private void initThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_rechao_view, "c_4_3");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.incl_head_titlebar, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_current, "c_4_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_current, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_up, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.headOfOptionList, "c_4_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.item1, "c_1_7");
        // Builds the IDs item2 through item19 by name and looks each one up in the header; item1
        // is themed just above. Every one of these IDs must exist in the header layout and be a
        // TextView.
        for (int i = 1; i < 19; i++) {
            String itemIdStr = String.format("item%d", i + 1);
            TextView item = (TextView) hvHead.findViewById(getResources().getIdentifier(itemIdStr, "id", getPackageName()));
            item.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }
    }

    private void bindListeners() {
        longClickCodeInfo = new PbCodeInfo();
        listViewQq.setOnItemLongClickListener((parent, view, position, id) -> {
            // List view position 0 is the leading row, so the pressed position is shifted down by
            // one to index mOptionList. For example, pressing position 3 reads record 2.
            if (mOptionList.size() >= 1) {
                position -= 1;
            }
            longClickCodeInfo.ContractID = mOptionList.get(position).ContractID;
            longClickCodeInfo.ContractName = mOptionList.get(position).ContractName;
            longClickCodeInfo.MarketID = mOptionList.get(position).MarketID;
            longClickCodeInfo.GroupFlag = mOptionList.get(position).GroupFlag;
            longClickCodeInfo.GroupOffset = mOptionList.get(position).GroupOffset;
            processItemLongClickMenu(longClickCodeInfo, null);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    /**
     * The menu window is built on first use and reused after that, with only its contract updated.
     * The self-change and dismiss listeners are attached only when it is first built, so a dismiss
     * listener passed on a later call is not applied.
     */
    public void processItemLongClickMenu(PbCodeInfo codeInfo, DialogInterface.OnDismissListener onQuickTradeDismissListener) {

        if (mContractMenuWindow == null) {
            mContractMenuWindow = new PbContractMenuWindow(this, mPagerId, codeInfo);
            mContractMenuWindow.setOutsideTouchable(true);
            mContractMenuWindow.setOnSelfChangeListener(new PbOnSelfChangeListener() {
                @Override
                public void onSelfContractChange() {
                    // Rebinds the row that matches longClickCodeInfo so it redraws after the self
                    // list changes.
                    refreshLongPressItem();
                }

                @Override
                public void onSelfGroupChange() {

                }
            });
            mContractMenuWindow.setOnQuickTradeDismissListener(onQuickTradeDismissListener);
        } else {
            mContractMenuWindow.updateContract(codeInfo);
        }
        View rootView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        mContractMenuWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The back and update buttons are both routed to onClick.
     */
    private void initTitleBar() {
        incl_head_lr = findViewById(R.id.incl_head_titlebar);
        titleText = findViewById(R.id.tv_public_head_middle_name);
        btnBack = findViewById(R.id.img_public_head_left_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getText(R.string.IDS_qiquansaixuan));

        tv_current = findViewById(R.id.tv_current);
        btnUpdate = findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
    }

    /**
     * Sizes the columns from the screen width: item1 takes 2/9, the font button 1/9, and each
     * right column the width from getRightHeadItemsWidth. On a 1080 px screen that is 240, 120,
     * and 240 (or 360 with big font). The arrows start with only the right one visible, matching a
     * scroller at its left edge.
     */
    private void initListView() {
        horizontalScrollView1 = findViewById(R.id.horizontalScrollView1);
        hvHead = findViewById(R.id.hv_head);
        DisplayMetrics dm = PbViewTools.getScreenSize(this);

        View item1 = findViewById(R.id.item1);
        ViewGroup.LayoutParams layoutParams = item1.getLayoutParams();
        layoutParams.width = dm.widthPixels * 2 / 9;
        item1.setLayoutParams(layoutParams);
        initFontSwitch(dm.widthPixels * 1 / 9);
        resizeHeadItems();
        leftArrow = findViewById(R.id.pb_qq_market_left_arrow);
        rightArrow = findViewById(R.id.pb_qq_market_right_arrow);
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);

        // The scroll listener is attached only once. Stopping resubscribes, a touch scroll
        // unsubscribes, and a fling leaves the subscription unchanged.
        if (listViewQq == null) {
            listViewQq = findViewById(R.id.hotoption_listView1);
            listViewQq.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {//停止滚动
                        subscribeOptionHQ();
                    } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {//正在滚动
                        unsubscribeHQ();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // With first visible 3, 8 visible and 10 total, the tail becomes 11 and is
                    // capped to 9.
                    headIndex = firstVisibleItem;
                    tailIndex = headIndex + visibleItemCount;
                    if (tailIndex >= totalItemCount) {
                        tailIndex = totalItemCount - 1;
                    }
                }
            });
        }
        listViewQq.setonRefreshListener(onRefreshListener);
        // Registering the header scroller in mHScrollViews lets onScrollChanged move it together
        // with the row scrollers, and the check keeps it from being added twice.
        if (!mHScrollViews.contains(horizontalScrollView1)) {
            mHScrollViews.add(horizontalScrollView1);
        }
    }

    /**
     * Gives the width of one right-hand column, not the whole block: 2/9 of the given width, or
     * 3/9 with big font. Multiplying before dividing keeps precision, so 1080 gives 240, or 360.
     */
    public int getRightHeadItemsWidth(int tabWidth) {
        int itemCount = 2;
        if (PbGlobalData.getInstance().isHQListBigFont()) {
            itemCount = 3;
        }
        return tabWidth * itemCount / 9;
    }

    private void initFontSwitch(int firstItemWidth) {
        btnSwitchFont = findViewById(R.id.font_switch);
        btnSwitchFont.setImageResource(PbGlobalData.getInstance().isHQListBigFont() ?
                R.drawable.pb_hq_list_big_font :
                R.drawable.pb_hq_list_normal_font);

        ViewGroup.LayoutParams layoutParams = btnSwitchFont.getLayoutParams();
        layoutParams.width = firstItemWidth;
        btnSwitchFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips the global setting, so other lists that read isHQListBigFont
                // see the change as well.
                boolean toBigFont = !PbGlobalData.getInstance().isHQListBigFont();
                PbGlobalData.getInstance().setHQListBigFont(toBigFont);
                applyBigFont(toBigFont);
            }
        });
    }

    /**
     * Runs on resume and re-applies the font only when the adapter's current font differs from the
     * global setting. Because the new load finishes later, this acts on the adapter from the
     * previous load, if there is one.
     */
    private void refreshFontSize() {
        if (mOptionListAdapter == null) {
            return;
        }
        boolean globalConfig = PbGlobalData.getInstance().isHQListBigFont();
        boolean currentShow = mOptionListAdapter.isBigFont();
        if (currentShow == globalConfig) {
            return;
        }

        applyBigFont(globalConfig);
    }

    /**
     * The icon and header widths update even before an adapter exists. Rows are redrawn through
     * notifyDataSetChanged.
     */
    private void applyBigFont(boolean bigFont) {
        btnSwitchFont.setImageResource(bigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
        resizeHeadItems();
        if (mOptionListAdapter == null) {
            return;
        }
        mOptionListAdapter.setBigFont(bigFont);
        mOptionListAdapter.notifyDataSetChanged();
    }

    private void resizeHeadItems() {
        DisplayMetrics dm = PbViewTools.getScreenSize(this);
        int rightTotalWidth = getRightHeadItemsWidth(dm.widthPixels);
        for (int i = 1; i < 19; i++) {
            String itemIdStr = String.format("item%d", i + 1);
            TextView item = (TextView) hvHead.findViewById(getResources().getIdentifier(itemIdStr, "id", getPackageName()));

            ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
            layoutParams.width = rightTotalWidth;
            item.setLayoutParams(layoutParams);
        }
    }

    /**
     * Schedulers.single runs every load on one shared background thread, one after another.
     * Results come to the main thread with delayError false and a buffer of 100, then go to
     * onDataLoaded.
     */
    public void loadData() {
        mLoadDisposable = Observable.create(emitter -> loadFilteredRecords(emitter))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(records -> onDataLoaded((List) records));
    }

    private void loadFilteredRecords(ObservableEmitter emitter) throws Exception {
        // The list is built locally on the background thread. The UI keeps reading the old list
        // until onDataLoaded installs it with a new adapter.
        ArrayList<PbStockRecord> optionList = new ArrayList<>();
        // Each pass overwrites ContractID and MarketID on the shared mOptionCondition and keeps
        // its filter fields. Records for all underlyings are joined in mCodeList order.
        for (int i = 0; i < mCodeList.size(); i++) {
            PbCodeInfo codeInfo = mCodeList.get(i);
            mOptionCondition.ContractID = codeInfo.ContractID;
            mOptionCondition.MarketID = codeInfo.MarketID;
            ArrayList<PbStockRecord> optionsInGroup = PbHQDataManager.getInstance().getOptionListWithHQ(mOptionCondition);
            optionList.addAll(optionsInGroup);
        }
        // 发送回调
        emitter.onNext(optionList);
        // 发送完毕
        emitter.onComplete();
    }

    /**
     * Runs on the main thread. The list and adapter are replaced before loadDataFinished is set,
     * so pushes from then on match the new rows. Building the subscription is moved to pubService;
     * an empty result shows a toast instead.
     */
    private void onDataLoaded(List stockList) throws Exception {
        mOptionList = (ArrayList<PbStockRecord>) stockList;
        mOptionListAdapter = new PbCustomQHOptionListAdapter(this, (ArrayList<PbStockRecord>) stockList, hvHead);
        listViewQq.setAdapter(mOptionListAdapter);

        loadDataFinished = true;
        if (mOptionList.size() == 0) {
            Toast.makeText(this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
        } else {
            pubService.execute(() -> subscribeOptionHQ());
        }
    }

    /**
     * The condition must be read before loadData, which uses mOptionCondition and mCodeList.
     * Because every resume reloads, returning from the settings screen applies the new condition.
     */
    @Override
    protected void onResume() {
        super.onResume();
        readFilterConditionFromLocal();
        loadData();
        refreshFontSize();
    }

    /**
     * The pending load is disposed before unsubscribing, so a late result cannot resubscribe after
     * the unsubscribe.
     */
    @Override
    protected void onPause() {
        if (mLoadDisposable != null) {
            mLoadDisposable.dispose();
        }
        unsubscribeHQ();
        super.onPause();
    }

    private void readFilterConditionFromLocal() {
        // 初始默认标的集合
        readDetailScreen();
        updateConditionText();
    }

    /**
     * Maps period codes 0 to 5, lever codes 0 to 3 and vitality codes 0 to 1 to labels; any other
     * code leaves its label null, which prints as "null". ZDF is cast to int, so 7.9 shows as 7.
     * For example, period 1, ZDF 5.0, lever 2 and vitality 1 give the name, "中期看涨 看涨幅度 5%", then a
     * line break and "杠杆倍数10~20 活跃度-活跃".
     */
    private void updateConditionText() {
        String period = null;
        String lever = null;
        String active = null;
        if (mOptionCondition.getFilterPeriod() == 0) {
            period = "短期看涨 看涨幅度";
        } else if (mOptionCondition.getFilterPeriod() == 1) {
            period = "中期看涨 看涨幅度";
        } else if (mOptionCondition.getFilterPeriod() == 2) {
            period = "长期看涨 看涨幅度";
        } else if (mOptionCondition.getFilterPeriod() == 3) {
            period = "短期看跌 看跌幅度";
        } else if (mOptionCondition.getFilterPeriod() == 4) {
            period = "中期看跌 看跌幅度";
        } else if (mOptionCondition.getFilterPeriod() == 5) {
            period = "长期看跌 看跌幅度";
        }

        //杠杆
        if (mOptionCondition.getLeverId() == 1) {
            lever = "杠杆倍数<10";
        } else if (mOptionCondition.getLeverId() == 2) {
            lever = "杠杆倍数10~20";
        } else if (mOptionCondition.getLeverId() == 3) {
            lever = "杠杆倍数>20";
        } else if (mOptionCondition.getLeverId() == 0) {
            lever = "杠杆倍数全部";
        }
        if (mOptionCondition.getVitality() == 0) {
            active = "活跃度-全部";
        } else if (mOptionCondition.getVitality() == 1) {
            active = "活跃度-活跃";
        }

        String res = mOptionCondition == null ?
                "获取出错" :
                mOptionCondition.getContractName() + " " + period + " " + (int) mOptionCondition.getZDF() + "%"
                        + "\n" + lever + " " + active;
        tv_current.setText(res);
    }

    /**
     * Subscribes every record in mOptionList, not just the visible rows, together with the
     * underlying stocks returned for them. Each code becomes a JSON object holding its market and
     * contract ID, and the objects are sent as one array. This is called both from pubService and
     * from the scroll listener on the UI thread.
     */
    private void subscribeOptionHQ() {
        ArrayList<PbCodeInfo> subscribeCodes = new ArrayList<>();
        for (int i = 0; i < mOptionList.size(); i++) {
            subscribeCodes.add(new PbCodeInfo(mOptionList.get(i).MarketID, mOptionList.get(i).ContractID,
                    mOptionList.get(i).GroupOffset, mOptionList.get(i).ContractName, mOptionList.get(i).GroupFlag));
        }
        // The lookup results are appended after the options, so one request covers both.
        subscribeCodes.addAll(PbHQDataManager.getInstance().getStockListByOptionList(subscribeCodes));
        PbJSONArray positions = new PbJSONArray();
        for (int i = 0; i < subscribeCodes.size(); i++) {
            PbCodeInfo code = subscribeCodes.get(i);
            PbJSONObject stockJson = new PbJSONObject();
            stockJson.put("2", PbSTD.IntToString(code.MarketID), false);
            stockJson.put("3", code.ContractID, false);
            positions.add(stockJson.getString());
        }

        PbJSONObject json = new PbJSONObject();
        json.put("1", positions.getString(), true); //组装过的数据
        String postData = json.toJSONString();
        int originID = 801200;
        int pageID = 801200;
        int sendInterval = 0;

        //注册期权行情
        mSubcribeResult[0] = PbHQController.getInstance().HQSubscribe(originID, pageID, sendInterval, postData);
        if (mSubcribeResult[0] < 0) {
            PbLog.e(TAG, "HQSubscribe Errorcode=" + mSubcribeResult[0]);
        }
    }

    /**
     * Sends an empty code array under the same origin and page IDs as subscribeOptionHQ, which
     * replaces that subscription with nothing. The IDs in both methods must stay equal for this to
     * cancel it.
     */
    private void unsubscribeHQ() {
        //取消订阅
        int originID = 801200;
        int pageID = 801200;
        int sendInterval = 0;
        String postData = "{\"1\":[]}";
        PbHQController.getInstance().HQSubscribe(originID, pageID, sendInterval, postData);
    }

    /**
     * Rebuilds mCodeList from all supported underlyings. It adds every entry whose name equals
     * stockName, ignoring case, or whose market and code equal the given ones, and returns true if
     * any matched. When nothing matches, including when stockName is empty, the first supported
     * underlying is added and false is returned. With no supported underlyings, the list stays
     * empty.
     */
    private boolean updateTargetCodes(int curStockMarketId, String curStockContractId, String stockName) {
        mCodeList.clear();
        boolean hasStockType = false;
        ArrayList<PbOptionBDGroupDetail> stockTypes = PbHQDataManager.getInstance().getALLSupportTypeBiaoDiList();
        int resetIndex = 0;
        if (stockTypes.size() > 0) {
            if (!TextUtils.isEmpty(stockName)) {
                for (int i = resetIndex; i < stockTypes.size(); i++) {
                    PbOptionBDGroupDetail code = stockTypes.get(i);
                    if (code != null && stockName.equalsIgnoreCase(code.m_item.optionBDName)) {
                        PbCodeInfo codeInfo = new PbCodeInfo();
                        codeInfo.MarketID = (short) stockTypes.get(i).m_item.marketId;
                        codeInfo.ContractName = stockTypes.get(i).m_item.optionBDName;
                        codeInfo.ContractID = stockTypes.get(i).m_item.code;
                        mCodeList.add(codeInfo);
                        hasStockType = true;
                    } else if (code != null
                            && curStockMarketId == code.m_item.marketId
                            && curStockContractId.equalsIgnoreCase(code.m_item.code)) {
                        PbCodeInfo codeInfo = new PbCodeInfo();
                        codeInfo.MarketID = (short) stockTypes.get(i).m_item.marketId;
                        codeInfo.ContractName = stockTypes.get(i).m_item.optionBDName;
                        codeInfo.ContractID = stockTypes.get(i).m_item.code;
                        mCodeList.add(codeInfo);

                        hasStockType = true;
                    }
                }
            }
            // The first entry becomes the fallback underlying for a new or unknown stored name.
            if (!hasStockType) {//新增或者没有这个数据的话就加上
                PbCodeInfo codeInfo = new PbCodeInfo();
                codeInfo.MarketID = (short) stockTypes.get(resetIndex).m_item.marketId;
                codeInfo.ContractName = stockTypes.get(resetIndex).m_item.optionBDName;
                codeInfo.ContractID = stockTypes.get(resetIndex).m_item.code;
                mCodeList.add(codeInfo);
            }
        }
        return hasStockType;
    }

    //上拉刷新
    private PbTListView.OnRefreshListener onRefreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    listViewQq.onRefreshComplete();
                    mOptionListAdapter.notifyDataSetChanged();
                }
            }.execute();
        }
    };

    /**
     * Unlike loadData, this clears and refills the shared mOptionList in place on the background
     * thread. It then hands the list to the existing adapter, so mOptionListAdapter must already
     * exist when onPostExecute runs.
     */
    private class MyTask extends AsyncTask<PbOptionFilterCondition, Integer, String> {

        @Override
        protected void onPreExecute() {
            // 异步处理，执行任务之前进行一些初始化
            if (mOptionList == null) {
                mOptionList = new ArrayList<>();
            }
        }

        @Override
        protected String doInBackground(PbOptionFilterCondition... params) {
            mOptionList.clear();
            for (int i = 0; i < mCodeList.size(); i++) {
                PbCodeInfo codeInfo = mCodeList.get(i);
                mOptionCondition.ContractID = codeInfo.ContractID;
                mOptionCondition.MarketID = codeInfo.MarketID;
                ArrayList<PbStockRecord> optionsInGroup = PbHQDataManager.getInstance().getOptionListWithHQ(mOptionCondition);
                mOptionList.addAll(optionsInGroup);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mOptionList.size() == 0) {
                Toast.makeText(PbNewQQSaiXuanActivity.this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
            } else {
                subscribeOptionHQ();
            }
            mOptionListAdapter.setDatas(mOptionList);
            mOptionListAdapter.notifyDataSetChanged();
            loadDataFinished = true;
        }
    }

    /**
     * The stored string holds contract ID, market ID, name, period, ZDF, lever and vitality,
     * joined by "|" and read by 1-based index. An empty string, an empty name, or the name "全部标的"
     * all reset to the first underlying with default filters (period 0, ZDF 5.0, lever 0, vitality
     * 0) and save that back. If mCodeList ends up empty, the condition keeps its freshly
     * constructed values and nothing is saved.
     */
    public void readDetailScreen() {
        String gzCode = PbPreferenceEngine.getInstance()
                .getString(PbGlobalData.getInstance().getAppPreferenceName(),
                        "hq_qhqq_query_condition", "");

        // A new condition object is made on every resume and then filled by one of the branches
        // below.
        mOptionCondition = new PbOptionFilterCondition();
        if (gzCode.isEmpty()) {    //第一次使用本功能不需要进行安全判断
            updateTargetCodes(0, "", "");
            if (mCodeList != null && mCodeList.size() > 0) {
                mOptionCondition.setContractID(mCodeList.get(0).ContractID);
                mOptionCondition.setMarketID(mCodeList.get(0).MarketID);
                mOptionCondition.setContractName(mCodeList.get(0).ContractName);
                mOptionCondition.setFilterPeriod((short) 0);
                mOptionCondition.setZDF((float) 5.0);
                mOptionCondition.setLeverId((short) 0);
                mOptionCondition.setVitality((short) 0);
                String oriStr = mOptionCondition.getContractID() + "|" + mOptionCondition.getMarketID() + "|" + mOptionCondition.getContractName() + "|"
                        + mOptionCondition.getFilterPeriod() + "|" + mOptionCondition.getZDF() + "|" + mOptionCondition.getLeverId() + "|" + mOptionCondition.getVitality();
                PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition", oriStr);
            }
            return;
        }

        //条件存储了数据，先获取出来
        String name = PbSTD.GetValue(gzCode, 3, '|'); //合约名称
        String contractID = PbSTD.GetValue(gzCode, 1, '|');
        int marketID = PbSTD.StringToInt(PbSTD.GetValue(gzCode, 2, '|'));

        //特殊处理下“全部标的” 默认第一个
        if (TextUtils.isEmpty(name)) {
            updateTargetCodes(0, "", "");
            if (mCodeList != null && mCodeList.size() > 0) {
                mOptionCondition.setContractID(mCodeList.get(0).ContractID);
                mOptionCondition.setMarketID(mCodeList.get(0).MarketID);
                mOptionCondition.setContractName(mCodeList.get(0).ContractName);
                mOptionCondition.setFilterPeriod((short) 0);
                mOptionCondition.setZDF((float) 5.0);
                mOptionCondition.setLeverId((short) 0);
                mOptionCondition.setVitality((short) 0);
                String oriStr = mOptionCondition.getContractID() + "|" + mOptionCondition.getMarketID() + "|" + mOptionCondition.getContractName() + "|"
                        + mOptionCondition.getFilterPeriod() + "|" + mOptionCondition.getZDF() + "|" + mOptionCondition.getLeverId() + "|" + mOptionCondition.getVitality();
                PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition", oriStr);
            }
            return;

        } else if (name.equalsIgnoreCase("全部标的")) {
            updateTargetCodes(0, "", "");
            if (mCodeList != null && mCodeList.size() > 0) {
                mOptionCondition.setContractID(mCodeList.get(0).ContractID);
                mOptionCondition.setMarketID(mCodeList.get(0).MarketID);
                mOptionCondition.setContractName(mCodeList.get(0).ContractName);
                mOptionCondition.setFilterPeriod((short) 0);
                mOptionCondition.setZDF((float) 5.0);
                mOptionCondition.setLeverId((short) 0);
                mOptionCondition.setVitality((short) 0);
                String oriStr = mOptionCondition.getContractID() + "|" + mOptionCondition.getMarketID() + "|" + mOptionCondition.getContractName() + "|"
                        + mOptionCondition.getFilterPeriod() + "|" + mOptionCondition.getZDF() + "|" + mOptionCondition.getLeverId() + "|" + mOptionCondition.getVitality();
                PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition", oriStr);
            }
            return;
        }

        //存储数据
        if (updateTargetCodes(marketID, contractID, name)) {
            if (mCodeList != null && mCodeList.size() > 0) {
                mOptionCondition.setContractID(mCodeList.get(0).ContractID);
                mOptionCondition.setMarketID(mCodeList.get(0).MarketID);
                mOptionCondition.setContractName(mCodeList.get(0).ContractName);
                mOptionCondition.setFilterPeriod((short) PbSTD.StringToInt(PbSTD.GetValue(gzCode, 4, '|')));
                float zdf = PbSTD.StringToValue(PbSTD.GetValue(gzCode, 5, '|'));
                boolean needUpdate = false;
                // A ZDF strictly between 0 and 1 is taken as a fraction and scaled to a
                // percentage, for example 0.05 becomes 5.0, and the scaled value is written back.
                if (zdf > 0 && zdf < 1) {
                    zdf = zdf * 100;
                    needUpdate = true;
                }
                mOptionCondition.setZDF(zdf);
                mOptionCondition.setLeverId((short) PbSTD.StringToInt(PbSTD.GetValue(gzCode, 6, '|')));
                mOptionCondition.setVitality((short) PbSTD.StringToInt(PbSTD.GetValue(gzCode, 7, '|')));
                // The string is saved again only when the first match differs from the stored ID,
                // name or market, or when ZDF was scaled.
                if (!contractID.equalsIgnoreCase(mCodeList.get(0).ContractID)
                        || !name.equalsIgnoreCase(mCodeList.get(0).ContractName) || marketID != mCodeList.get(0).MarketID || needUpdate) {
                    String oriStr = mOptionCondition.getContractID() + "|" + mOptionCondition.getMarketID() + "|" + mOptionCondition.getContractName() + "|"
                            + mOptionCondition.getFilterPeriod() + "|" + mOptionCondition.getZDF() + "|" + mOptionCondition.getLeverId() + "|" + mOptionCondition.getVitality();
                    PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition", oriStr);
                }
            }
        } else {
            // The stored underlying is not supported, so the first one is used with default
            // filters, and the stored filters are overwritten.
            if (mCodeList != null && mCodeList.size() > 0) {
                mOptionCondition.setContractID(mCodeList.get(0).ContractID);
                mOptionCondition.setMarketID(mCodeList.get(0).MarketID);
                mOptionCondition.setContractName(mCodeList.get(0).ContractName);
                mOptionCondition.setFilterPeriod((short) 0);
                mOptionCondition.setZDF((float) 5.0);
                mOptionCondition.setLeverId((short) 0);
                mOptionCondition.setVitality((short) 0);
                String oriStr = mOptionCondition.getContractID() + "|" + mOptionCondition.getMarketID() + "|" + mOptionCondition.getContractName() + "|"
                        + mOptionCondition.getFilterPeriod() + "|" + mOptionCondition.getZDF() + "|" + mOptionCondition.getLeverId() + "|" + mOptionCondition.getVitality();
                PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition", oriStr);
            }
        }
    }

    @Override
    public void onScrollStoped() {

    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {

    }

    /**
     * Moves every registered scroller except mTouchView, the one the user is dragging, to the same
     * offset. A null entry ends the loop, so scrollers after it are not moved.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (PbCHScrollView chScroll : mHScrollViews) {
            if (chScroll == null)
                return;
            if (mTouchView != chScroll)
                chScroll.smoothScrollTo(l, t);
        }
    }

    /**
     * A newly added row scroller is moved to the first scroller's current offset. The move is
     * posted so it applies after layout. The scroller is added only when the list already holds
     * the header scroller from initListView.
     */
    @Override
    public void addHViews(final PbCHScrollView scrollView) {
        if (!mHScrollViews.isEmpty()) {
            PbCHScrollView scrollView1 = mHScrollViews.get(0);
            if (scrollView1 != null) {
                final int scrollX = scrollView1.getScrollX();
                if (scrollX != 0) {
                    listViewQq.post(() -> scrollToX(scrollView, scrollX));
                }
            }
            mHScrollViews.add(scrollView);
            if (scrollView instanceof PbObserverCHScrollView) {
                ((PbObserverCHScrollView) scrollView).setOnScrollStopListner(PbNewQQSaiXuanActivity.this);
            }
        }
    }

    private static void scrollToX(PbCHScrollView scrollView, int x) {
        scrollView.scrollTo(x, 0);
    }

    /**
     * Removing pending runnables and nulling the handler makes later quote pushes return early at
     * their null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBaseHandler != null) {
            mBaseHandler.removeCallbacksAndMessages(null);
            mBaseHandler = null;
        }
    }

    /* 响应点击事件 */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.btn_update) {
            intent.setClass(this, PbNewQQSaiXuanSettingActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Rebinds the visible row or rows matching longClickCodeInfo. With header views, the search
     * uses headIndex to tailIndex and counts the header as one row unless the list is at the top.
     * Without headers, it searches the wider of the visible range and the stored range. A match at
     * index i maps to child i + headerViewsCount - firstVisibleItem; for example, header 1, first
     * visible 4 and i = 6 give child 3.
     */
    private void refreshLongPressItem() {
        if (longClickCodeInfo == null) {
            return;
        }

        int first = headIndex;
        int last = tailIndex;

        int firstVisibleItem = listViewQq.getFirstVisiblePosition();
        int lastVisibleItem = listViewQq.getLastVisiblePosition();
        int headerViewsCount = listViewQq.getHeaderViewsCount();
        if (headerViewsCount > 0) {
            if (firstVisibleItem != 0) {
                headerViewsCount = 1;
            }
        } else {
            first = Math.min(firstVisibleItem, headIndex);
            last = Math.max(lastVisibleItem, tailIndex);
            headerViewsCount = 0;
        }

        for (int i = first; i < mOptionList.size() && i < last; i++) {
            PbStockRecord item = mOptionList.get(i);
            if (item == null) {
                continue;
            }

            if (!longClickCodeInfo.ContractID.equalsIgnoreCase(item.ContractID)
                    || longClickCodeInfo.MarketID != item.MarketID) {
                continue;
            }

            int position = i;
            final int currIndex = position + headerViewsCount - firstVisibleItem;
            int offset = currIndex;
            // Rows above the first child have no view to rebind.
            if( offset < 0){
                continue;
            }
            View currView = listViewQq.getChildAt( offset );
            mOptionListAdapter.getView(position, currView, listViewQq);
        }
    }

    /**
     * These three callbacks show the left or right arrow only when content can still scroll that
     * way.
     */
    @Override
    public void onScrollToLeftEdge() {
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

    /**
     * Passes each message to preHandleMessage first and stops when it returns false; no message
     * IDs are handled after that.
     */
    private static class FilterHandler extends PbHandler {
        private PbNewQQSaiXuanActivity activity;

        public FilterHandler(PbNewQQSaiXuanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }
            int macId = msg.what;
            switch (macId) {
                default:
                    break;
            }
        }
    }

    /**
     * These quote callbacks take no action on this screen.
     */
    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> codeInfo, int result) {

    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> codeInfo, int result) {

    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> codeInfo, int result) {

    }

    @Override
    public void onHQDataAllReturn(int originID, int pageID, int errorNo, int cmdID, int requestID, int responseID, long handle, int winNo, int gid, JSONObject fields) {

    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codes, int sort) {
    }
}
