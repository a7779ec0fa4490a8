/*
 * Shows a self-selected stock group as a multi-column list in which each row carries a trend or
 * K-line mini chart, and keeps it current from quote callbacks. In onCreate the activity builds
 * the view holder and SelfStockDataManager, reads the group and an optional list from the intent,
 * and restores the saved cycle radio, whose change listener sets viewType and calls loadData.
 * loadData has the data manager size its chart storage, then hands the list to the adapter on the
 * UI thread. Between onResume and onPause the activity is registered with PbHQController, and
 * trend, K-line and push results go through onHQUpdateItemData to update matching rows. Shared
 * state includes viewType, cycles, plateId, the static isShowIndex flag and values persisted
 * through PbMultiColumnSettings and PbContractDetailUtil.
 */
package com.galrero.pbmobile.selfstock.multicolumn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.funcationguide.PbGuideConstants;
import com.galrero.pbmobile.customui.funcationguide.PbGuidePop;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.SelfStockDataManager;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnActivityViewHolder;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.BaseActivity;
import com.galrero.pbmobile.settings.PbMultiCycleSettingActivity;
import com.galrero.pbmobile.stockdetail.PbCycleBean;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

public class MultiColumnSelfStockActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        RadioGroup.OnCheckedChangeListener, PbHQListener, PbStartupDataQuery.AllHQQueryReturnInterface {
    /**
     * Request code for the cycle settings screen; onActivityResult reloads cycles only when this
     * code comes back with RESULT_OK.
     */
    public static final int GO_CYCLE_SETTING = 1050;

    /**
     * K-line unit widths in dp, indexed by the zoom gear that PbContractDetailUtil stores; gear 0
     * is the narrowest (2) and gear 4 the widest (10).
     */
    public static  int[] MULTI_KLINE_WIDTH_OF_STEP = new int[]{2, 4, 6, 8, 10};  //多列股票的k线单位宽度列表
    private MultiColumnActivityViewHolder viewHolder;
    /**
     * Cycle of the selected radio button, taken from cycles; 1000 selects trend handling in
     * loadData and onHQUpdateItemData, and other values go to K-line handling.
     */
    private int viewType; //当前行情类型

    private SelfStockDataManager dataManager;

    /**
     * Static indicator flag, loaded from PbMultiColumnSettings in onCreate and changed here only
     * by setShowIndex, which also persists it and redraws the list.
     */
    public static boolean isShowIndex;
    /**
     * Cycle entries from PbMultiColumnSettings; positions 0 to 4 belong to the five radio buttons,
     * so the list must hold an entry at every index that applyCheckedCycle or onCycleSetting
     * reads.
     */
    private ArrayList<PbCycleBean> cycles;

    /**
     * Created lazily for the delayed guide pops; onDestroy clears its queue so pending pops are
     * dropped once the screen is destroyed.
     */
    private Handler handler;
    protected RelativeLayout mConnectStateLayout;
    protected TextView mConnectStateText;
    public static final String INTENT_SELF_LIST = "intent_self_list";

    /**
     * Group shown on this screen; it stays the default self group unless the intent carries
     * "plateId", and it is used for the title, for loading the list and for pruning in onResume.
     */
    private int plateId=PbSelfGroup.PLATE_ID_DEFAULT_SELF;
    @Override
    protected String getStatisticsTitle(){
        return getString(R.string.IDS_STATISTICS_MULTI_COLUMN);
    }

    /**
     * The view holder and data manager are built before setContentView. setupListeners runs before
     * setCheckIndex because a checked radio reaches applyCheckedCycle, which reads cycles filled
     * by setupListeners and loads through the data manager that the adapter receives just above.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        refreshShowIndexFlag();
        viewHolder = new MultiColumnActivityViewHolder(this);
        dataManager = new SelfStockDataManager(this);
        isShowIndex = PbMultiColumnSettings.getShowIndexFlag();
        viewHolder.init(this,1);
        setContentView(viewHolder.rootView);

        setupListeners();

        // A list sent in the intent replaces the data manager's self list; the title falls back to
        // the generic multi-column name when the group's name is empty.
        if (null != getIntent()) {
            if(getIntent().getSerializableExtra(INTENT_SELF_LIST)!=null) {
                dataManager.setSelfListFromIntent(getIntent().getSerializableExtra(INTENT_SELF_LIST));
            }
            if(getIntent().hasExtra("plateId")){
                plateId=getIntent().getIntExtra("plateId",PbSelfGroup.PLATE_ID_DEFAULT_SELF);
            }
            String plateName= PbNewSelfDataManager.getInstance().getSelfGroupPlateNameByPlateId(plateId);
            plateName=TextUtils.isEmpty(plateName)?getString(R.string.IDS_MULTI_COLUMN):plateName;
            viewHolder.tvMiddleName.setText(plateName);
        }
        viewHolder.swipeRefreshLayout.setOnRefreshListener(this);
        viewHolder.setonTapClickListener(this,
                (position) -> MultiColumnSelfStockActivity.this.openStockDetail(position));

        viewHolder.multiColumnAdapter.setSelfStockDataManager(dataManager);
        // The adapter reads viewType through this method reference, so it sees the current cycle
        // without being told when it changes.
        viewHolder.multiColumnAdapter.setIPViewType(MultiColumnSelfStockActivity.this::getViewType);
        // Restores the last saved radio selection; when this changes the checked button, the group
        // listener loads the first data.
        setCheckIndex(PbMultiColumnSettings.getRadioCheckIndex());
    }

    /**
     * Stock opened most recently from this list; it is set only after a successful open and
     * consumed once in onResume, where it is passed with plateId to removeContractIfNotInSelf.
     */
    BasicInfoBean lastOpenedStock=null;
    /**
     * Returns false without navigating when the list is empty, the entry is null, the entry is a
     * stock option while option quotes are unsupported, or its market id is 0. position must be a
     * valid index into selfList because get is not guarded. Before launching, the global
     * current-stock array is replaced with this list's name table, and position is sent as
     * stockindex together with market, code, group flag and the current viewType.
     */
    private boolean openStockDetail(int position) {
        if (dataManager.selfList == null  ||  dataManager.selfList.size() < 1) {
            return false;
        }

        BasicInfoBean basicInfo = dataManager.selfList.get(position);
        if (basicInfo == null) {
            return false;
        }
        if (PbDataTools.isStockQiQuan(basicInfo.marketId) && !PbStockOptionConfigBean.getInstance().isHQSupportGPQQ()) {
            return false;
        }
        if(basicInfo.marketId==0)
        {
            return false;
        }

        PbGlobalData.getInstance().mCurrentStockArray.clear();
        PbGlobalData.getInstance().mCurrentStockArray.addAll(dataManager.selfStockNameTable);

        Intent intent = new Intent();
        intent.putExtra("market", basicInfo.marketId);
        intent.putExtra("code", basicInfo.contractId);
        intent.putExtra("groupflag", basicInfo.GroupFlag);
        intent.putExtra("stockindex", position);

        intent.putExtra("def_view_type", viewType);

        PbUICommand cmd = new PbUICommand(801001, MultiColumnSelfStockActivity.this, intent, false);
        PbUIManager.getInstance().execUICommand(cmd);
        lastOpenedStock = basicInfo;
        return true;
    }

    private int getViewType(){
        return this.viewType;
    }

    /**
     * The listener is added again on each resume because onPause removes it; pruning
     * lastOpenedStock comes before onRefresh so that the reload reflects the removal.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 重新绑定回调通知
        bindHQListener();
        if(lastOpenedStock!=null) {
            dataManager.removeContractIfNotInSelf(lastOpenedStock,plateId);
            lastOpenedStock=null;
        }
        onRefresh();
    }

    /**
     * The calc flag is reset and the listener removed before super, so this screen stops receiving
     * quote callbacks while paused.
     */
    @Override
    public void onPause() {
        PbHQController.getInstance().setCalcFlag(0, null);
        unbindHQListener();
        super.onPause();
    }


    /**
     * Drops the trend and K-line data cached in dataManager and cancels any guide pops that are
     * still queued.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataManager !=null) dataManager.clearTrendKLineData();

        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        viewHolder.onThemeChanged();
    }

    protected void bindHQListener() {
        PbHQController.getInstance().addHQListener(this);
    }

    protected void unbindHQListener() {
        PbHQController.getInstance().removeHQListener(this);
    }

    private void refreshShowIndexFlag() {
        isShowIndex = PbMultiColumnSettings.getShowIndexFlag();
    }

    /**
     * Loads cycles and labels the radio buttons, then shows the show button when indicators are
     * hidden and the close button when they are shown. The index-toggle guide is queued for 300 ms
     * later. The connection-state views found here are used later by the connection callbacks.
     */
    private void setupListeners() {
        viewHolder.mRgTrendKline.setOnCheckedChangeListener(this);

        cycles = PbMultiColumnSettings.getCycles();
        viewHolder.resetCycleButtonName(cycles);

        viewHolder.showIndex.setVisibility(isShowIndex ? View.GONE : View.VISIBLE);
        viewHolder.closeIndex.setVisibility(isShowIndex ? View.VISIBLE : View.GONE);
        if (handler == null) {
            handler = new Handler();
        }

        handler.postDelayed(
                () -> this.showPopGuidePopByFunNo(17,
                        "pb_guide_self_stock_sub_switch_img"),
                300);
        viewHolder.showIndex.setOnClickListener(this::onShowIndexClick);
        viewHolder.closeIndex.setOnClickListener(this::onCloseIndexClick);
        viewHolder.iv_multi_kline_scale.setOnClickListener(this::onZoomInClick); //放大
        viewHolder.iv_multi_kline_shrink.setOnClickListener(this::onZoomOutClick); //缩小

        mConnectStateLayout= (RelativeLayout) viewHolder.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText= (TextView) viewHolder.findViewById(R.id.tv_hq_connect_state);
        viewHolder.multi_cycle_setting.setOnClickListener(this::onCycleSettingClick);
    }

    private void onShowIndexClick(View v) {
        viewHolder.showIndex.setVisibility(View.GONE);
        viewHolder.closeIndex.setVisibility(View.VISIBLE);
        setShowIndex(true);
    }

    private void onCloseIndexClick(View v) {
        viewHolder.showIndex.setVisibility(View.VISIBLE);
        viewHolder.closeIndex.setVisibility(View.GONE);
        setShowIndex(false);
    }

    private void onZoomInClick(View v) {
        zoomKLineWidth(true);
    }

    private void onZoomOutClick(View v) {
        zoomKLineWidth(false);
    }

    /**
     * Opens cycle settings for a result; the reply arrives in onActivityResult under
     * GO_CYCLE_SETTING.
     */
    private void onCycleSettingClick(View view) {
        PbMultiCycleSettingActivity.startActForResult(MultiColumnSelfStockActivity.this, "QH", GO_CYCLE_SETTING);
    }

    /**
     * Vertical offset for the indicator-switch guide (funNo 18), computed from row height in
     * onSelfStockLoaded.
     */
    private int guideOffsetY;

    /**
     * 显示对应的新功能引导
     *
     * @param funNo 功能号
     * @param tag   标识
     */
    protected boolean showPopGuidePopByFunNo(int funNo, String tag) {
        // A guide shows only when the context is valid and that guide has not been shown before.
        // funNo 17 anchors under whichever index toggle is visible, 3 dp lower; 18 anchors under
        // the cycle radio group, 15 dp left and guideOffsetY down. Any other number shows nothing
        // but still passes a null pop to setShowed, whose result is returned.
        PbGuidePop popGuide = null;
        if (PbGuideConstants.isValidContext(this) && !PbGuideConstants.hasShowed(funNo)) {
            if (17 == funNo) {
                if (viewHolder.closeIndex != null || viewHolder.showIndex != null) {
                    ImageView mTarget = viewHolder.showIndex;
                    if (viewHolder.showIndex.getVisibility() != View.VISIBLE) {
                        mTarget = viewHolder.closeIndex;
                    }
                    popGuide = new PbGuidePop(this, tag);
                    popGuide.showAtViewDownAlineRight(mTarget, 0, PbViewTools.dip2px(MultiColumnSelfStockActivity.this, 3.0f));
                }
            } else if (18 == funNo) {

                popGuide = new PbGuidePop(this, tag);
                popGuide.showAtViewDownAlineRight(viewHolder.mRgTrendKline, -PbViewTools.dip2px(15.0f), this.guideOffsetY);
            }
            return PbGuideConstants.setShowed(popGuide, funNo);
        }
        return false;
    }

    /**
     * Stores the cycle; loadData runs only when willUpdate is true.
     */
    private void setViewType(int type,boolean willUpdate) {
        this.viewType = type;
        if(willUpdate) loadData();
    }

    /**
     * Persists the flag and redraws all rows so they reflect the new value.
     */
    private void setShowIndex(boolean showIndex) {
        MultiColumnSelfStockActivity.isShowIndex = showIndex;
        PbMultiColumnSettings.saveShowIndexFlag(showIndex);
        viewHolder.multiColumnAdapter.notifyDataSetChanged();
    }

    /**
     * @param zoomIn true:放大 ， false：缩小
     */
    private void zoomKLineWidth(boolean zoomIn) {
        // Moves the saved gear by one, stores the gear and its width converted from dp to px, then
        // reloads. Example: gear 2 zoomed in becomes 3, so 8 dp is converted and saved; zooming in
        // at gear 4 or out at gear 0 only shows a toast. The clamps handle a stored gear outside
        // 0..4: gear 7 zoomed out becomes 6 and is clamped to 4.
        int curGear = PbContractDetailUtil.getMultiKLineWidthGear();

        if (curGear == MULTI_KLINE_WIDTH_OF_STEP.length - 1 && zoomIn) {
            ToastUtils.showToast("不能再放大了!");
            return;
        }

        if (curGear == 0 && !zoomIn) {
            ToastUtils.showToast("不能再缩小了!");
            return;
        }

        if (zoomIn) {
            curGear++;
        } else {
            curGear--;
        }

        if (curGear > MULTI_KLINE_WIDTH_OF_STEP.length - 1) {
            curGear = MULTI_KLINE_WIDTH_OF_STEP.length - 1;
        }
        if (curGear < 0) {
            curGear = 0;
        }
        PbContractDetailUtil.saveMultiKLineWidthGear(curGear); //保存当前档位
        PbContractDetailUtil.saveMultiKLineWidthAfterAdjust((int) PbViewTools.dip2pxF(MULTI_KLINE_WIDTH_OF_STEP[curGear]));

        onRefresh();
    }

    /**
     * Sizes the trend or K-line storage to the list length, then hands the list to
     * onSelfStockLoaded on the UI thread; runOnUiThread runs it at once when already on that
     * thread. getSelfStock is expected to return a non-null list, because its size is read
     * directly.
     */
    private void loadData() {
        final List<BasicInfoBean> selfList = dataManager.getSelfStock(plateId);
        // 1000：分时
        if (viewType == 1000) {
            dataManager.initTrendList(selfList.size());
        } else {
            dataManager.initKLineList(selfList.size(),viewType);
        }
        runOnUiThread(()->MultiColumnSelfStockActivity.this.onSelfStockLoaded(selfList));
    }

    private void onSelfStockLoaded(List<BasicInfoBean> selfList) {
        // 停止数据刷新
        viewHolder.setRefreshing(false);

        viewHolder.multiColumnAdapter.setBasicData(selfList);
        viewHolder.showNoSelfStockView(selfList == null || selfList.size() < 1);
        viewHolder.multiColumnAdapter.notifyDataSetChanged();

        // Queued only for K-line cycles with rows. Example with a row height of 200: several rows
        // give 3*200/2 - 200/4 = 250, and a single row gives 200/2 - 50 = 50, all using integer
        // division.
        if(selfList.size()>0 && this.viewType!=1000) {
            //如果是多个，就取第二个指标的中间往上一点的位置计算
            //如果只有一个的，就取第一个指标，中间往上一点的位置，-⚪高度
            guideOffsetY = (selfList.size() > 1 ? 3 * viewHolder.getDefaultItemHeight() : viewHolder.getDefaultItemHeight()) / 2
                    - viewHolder.getDefaultItemHeight() / 4;
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(
                    () -> this.showPopGuidePopByFunNo(18,
                            "pb_guide_self_stock_indict_change_img"), 300);
        }
    }

    /**
     * 周期列表增加回调
     *
     * @param requestCode 回调code
     * @param resultCode  结果
     * @param data        回调数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored.
        if (requestCode == GO_CYCLE_SETTING && resultCode == RESULT_OK) {
            // 当前需要展示的列表
            onCycleSetting();
        }
    }

    /**
     * 周期列表增加回调
     */
    public void onCycleSetting() {
        // Rereads cycles after the settings screen and applies the saved index through
        // setViewType, without checking a radio button again. The checked button stays the same
        // while its cycle may change, and the saved index must be valid for the new list.
        cycles = PbMultiColumnSettings.getCycles();
        viewHolder.resetCycleButtonName(cycles);

        int checkIndex = PbMultiColumnSettings.getRadioCheckIndex();
        int type = cycles.get(checkIndex).viewType;
        setViewType(type,true);
        updateScaleIconVisibility(type);
    }

    @Override
    public void onRefresh() {
        // Central reload used by swipe, resume, zoom, reconnection, startup-data completion and
        // function 17 callbacks: it rebuilds the list, then asks the data manager to request quote
        // pushes.
        loadData();
        //推送行情
        if (dataManager != null) {
            dataManager.requestHQPush();
        }
    }

    @Override
    public void onAllDataReturned() {
        onRefresh();
    }

    /**
     * Last state reported by getNewConnectState.
     */
    boolean connected=true;
    @Override
    public void getNewConnectState(boolean connect) {
        this.connected=connect;
        //netError
        if(mConnectStateLayout!=null) {
            // The banner shows while disconnected and becomes INVISIBLE, keeping its space, when
            // connected; onDisConnected and onConnecting change only its text.
            if (!connect) {
                mConnectStateLayout.setVisibility(View.VISIBLE);
            } else {
                mConnectStateLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDisConnected() {
        //同getNewConnectState
        if(mConnectStateText!=null){
            mConnectStateText.setText(getResources().getText(R.string.IDS_CONNECT_STATE_DISCONNECTED));
        }
        PbLog.d("onReConnected"," onDisConnected");
    }

    @Override
    public void onConnecting() {
        //同getNewConnectState
        if (mConnectStateText != null) {
            mConnectStateText.setText(getResources().getText(R.string.IDS_CONNECT_STATE_CONNECTING));
        }
        PbLog.d("onReConnected"," onConnecting");
    }

    @Override
    public void onReConnected() {
        // Reloads the list and requests pushes again after reconnecting.
        onRefresh();
        PbLog.d("onReConnected"," onReConnected");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        applyCheckedCycle(checkedId);
    }

    private void applyCheckedCycle(int checkedId) {
        // Maps the five radio ids to cycle indexes 0..4 and loads that cycle. An unknown id leaves
        // viewType unchanged but still saves index 0 and sets the scale icons from the first
        // cycle.
        int curIndex = 0;
        if (checkedId == R.id.mul_rb_fenshi) {
            curIndex = 0;
            setViewType(cycles.get(0).viewType, true);
        } else if (checkedId == R.id.mul_rb_ri_kline) {
            curIndex = 1;
            setViewType(cycles.get(1).viewType, true);
        } else if (checkedId == R.id.mul_rb_minute_kline) {
            curIndex = 2;
            setViewType(cycles.get(2).viewType, true);
        } else if (checkedId == R.id.mul_rb_five_minute_kline) {
            curIndex = 3;
            setViewType(cycles.get(3).viewType, true);
        } else if (checkedId == R.id.mul_rb_fifteen_minute_kline) {
            curIndex = 4;
            setViewType(cycles.get(4).viewType, true);
        }

        PbMultiColumnSettings.saveRadioCheckIndex(curIndex);
        updateScaleIconVisibility(cycles.get(curIndex).viewType);

    }

    private void updateScaleIconVisibility(int type) {
        // Scale icons appear only for the 1000 cycle and are hidden for every other cycle.
        if(type==1000) {
            viewHolder.setScaleIconVisibility(true);
        } else {
            viewHolder.setScaleIconVisibility(false);
        }
    }

    public void setCheckIndex(int index) {
        // Indexes outside 0..4 check the first button.
        if (index == 0) {
            viewHolder.mul_rb_zero_rb.setChecked(true);
        } else if (index == 1) {
            viewHolder.mul_rb_first_rb.setChecked(true);
        } else if (index == 2) {
            viewHolder.mul_rb_second_rb.setChecked(true);
        } else if (index == 3) {
            viewHolder.mul_rb_third_rb.setChecked(true);
        } else if (index == 4) {
            viewHolder.mul_rb_fourth_rb.setChecked(true);
        } else {
            viewHolder.mul_rb_zero_rb.setChecked(true);
        }
    }

    @Override
    public void onDataPush(JSONObject obj, int error, int userId, int funcNo, int count, int bHQ, int flag) {
        // After the base class handles the push, function numbers 56005 and 56006 both make the
        // quick-trade manager refresh its record status; any other number is left to the base
        // class.
        super.onDataPush(obj,error,userId,funcNo,count,bHQ,flag);
        if (funcNo == 56005) {
            PbQuickTradeManager.getInstance().refreshPCRecordStatus();
        }else  if (funcNo == 56006) {
            PbQuickTradeManager.getInstance().refreshPCRecordStatus();
        }
    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> arrayList, int i) {

    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> arrayList, int i) {
        onHQUpdateItemData(arrayList, HQ_Type.TREND_TYPE);
    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> arrayList, int i) {
        onHQUpdateItemData(arrayList, HQ_Type.KLINE_TYPE);
    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> arrayList, int i, int i1, int i2, JSONObject jsonObject) {
        onHQUpdateItemData(arrayList, HQ_Type.PUSH_TYPE);
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> arrayList, int i) {

    }

    /**
     * Records which listener callback delivered the codes, so onHQUpdateItemData knows which data
     * manager update to run.
     */
    interface  HQ_Type {
        int TREND_TYPE = 1;

        int KLINE_TYPE = 2;

        int PUSH_TYPE = 3;
    }

    private void onHQUpdateItemData(ArrayList<PbCodeInfo> codeInfos, int type) {
        // Returns early without a data manager; otherwise works on the UI thread. Each code is
        // matched to an adapter row by contract and market, and codes not in the list are skipped.
        // Trend results apply only while viewType is 1000, K-line results only for a K-line
        // viewType, and pushes always apply; any row that was found is redrawn, even when no
        // update applied.
        if (this.dataManager==null) return;
        runOnUiThread(()-> {
            for (PbCodeInfo codeInfo : codeInfos) {
                int pos=viewHolder.multiColumnAdapter.getPositionInList(codeInfo.ContractID,codeInfo.MarketID);
                if(pos==-1) continue;
                if (type == HQ_Type.TREND_TYPE) {
                    if (this.viewType == 1000) {
                        this.dataManager.onTrendReturn(pos);
                    }
                } else if (type == HQ_Type.KLINE_TYPE) {
                    if (PbViewTools.isKLineViewType(this.viewType)) {
                        this.dataManager.onKLineReturn(this.viewType,pos);
                    }
                } else if (type == HQ_Type.PUSH_TYPE) {
                    this.dataManager.updateItemPush(pos);
                }
                viewHolder.multiColumnAdapter.notifyItemChanged(pos);
            }
        });
    }

    @Override
    public void onHQDataAllReturn(int requestType, int nHQType, int error, int nMarketID, int count, int funcNo, long extra, int reqID, int flag, JSONObject objInner) {
        // Moves the result to the UI thread so the reload and startup check run there.
        MultiColumnSelfStockActivity.this.runOnUiThread(() ->
                MultiColumnSelfStockActivity.this.handleRefreshResult(funcNo, requestType)
        );
    }

    private void handleRefreshResult(int funcNo, int requestType) {
        // The two checks are independent, so one result can trigger both. Function 17 reloads
        // fully. Request type 90000 re-checks startup quote data with this activity as the
        // callback, and its onAllDataReturned reloads the list.
        if (17 == funcNo) {
            // 刷新大数据处理
            onRefresh();
        }

        if (90000 == requestType) {
            // 监测启动时数据，拉取数据失败，重新拉取数据
            PbStartupDataQuery.getInstance().checkHQDataReturn(this);
        }
    }

    @Override
    public void onHQDataPush(int requestType, int nHQType, int funcNo, int error, JSONObject objInner) {
        // Function 17 pushes clear the cached trend and K-line data before reloading; other pushes
        // are ignored here.
        if (17 == funcNo) {
            resetTrendKLineData();
        }
    }

    /**
     * 重置分时 & K线数据
     */
    private void resetTrendKLineData() {
        if (dataManager!=null) dataManager.clearTrendKLineData();
        // 重新拉取数据
        onRefresh();
    }
}
