/*
 * Shows a quick-trade panel for one drawn-line conditional order on a contract, and lets the user
 * set its direction, open or close side and volume, then save or delete it on the server. A host
 * implementing IPLineTradeData supplies the contract, quote record and page id and receives
 * onDataChange, onQueryLineTradeOver and showTradeLineWindow callbacks. The editable order lives
 * in lineTradeModel, with backup as a clone of the last server copy used to spot unsaved edits.
 * Saving runs login, tradability, field, price and volume checks, then optional confirmation
 * dialogs, then an async commit followed by a delayed re-query of untriggered orders. Position
 * counts in mPositions drive which close buttons show and how they are styled.
 */
package com.galrero.pbmobile.customui.quick;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoDismissDialog;
import com.galrero.pbmobile.customui.PbEditText;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbQuickTradeCountKeyBoard;
import com.galrero.pbmobile.customui.PbRoundTextView;
import com.galrero.pbmobile.customui.render.PbSwitchStateInterface;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeUtil;
import com.galrero.pbmobile.stockdetail.util.PbStockDetailInterface;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.io.Serializable;

import net.minidev.json.JSONObject;

public class PbLineTradeEditWindow extends PbLinearlayout implements PbSwitchStateInterface, PbLineTradeDataInjector, PbStockDetailInterface, PbOnThemeChangedListener {

    /**
     * Host callbacks and data; most methods dereference it without a null check, so
     * setIpLineTradeData must run before the window is shown, refreshed or asked to commit.
     */
    IPLineTradeData tradeDataSource;
    /**
     * Clone of the model last returned by the untriggered-order query, or null; compared against
     * lineTradeModel to detect unsaved edits and restored when the user declines to save.
     */
    public PbLineTradeModel backup;
    /**
     * Edit-mode values held in editMode: normal means no line-trade editing, so saveLineTrade
     * skips its prompt; drag mode also marks the model as dragged.
     */
    public static final int LINE_TRADE_NORMAL_MODE = 1;
    public static final int LINE_TRADE_EDIT_MODE = 2;
    public static final int LINE_TRADE_DRAG_MODE = 3;
    private static final String TAG = "PbLineTradeEditWindow";

    /**
     * Order being edited; replaced on query results, reset to an empty model by
     * setLineTradeModel(null) and cleared on stock change.
     */
    PbLineTradeModel lineTradeModel;
    private View rootView;
    private PbRoundTextView buyButton;
    private PbRoundTextView sellButton;
    private PbRoundTextView offsetLongButton;
    private PbRoundTextView offsetShortButton;
    private PbRoundTextView offsetButton;
    private PbRoundTextView confirmButton;
    PbEditText countEdit;

    /**
     * Replaced with a fresh zeroed four-element array on every display refresh.
     */
    public int[] mKMSL = new int[4];          // 交易数量
    /**
     * Six counts from PbTradeUtils.updatePositionStatus: indices 0 and 1 are buy and sell suo
     * changable, 2 and 3 buy and sell ping changable, 4 and 5 buy and sell total positions, as
     * read in checkVolumeAvailable.
     */
    public int[] mPositions = new int[6];     // 持仓状态
    /**
     * Copied from the quote record's PriceDecimal whenever the display refreshes.
     */
    public int mPriceDotLen = 2;              // 价格小数点后位数
    private final int fixedMode = LINE_TRADE_EDIT_MODE;
    int editMode = LINE_TRADE_NORMAL_MODE;
    PbQuickTradeCountKeyBoard countKeyboard;

    /**
     * Price tick used to step and round line prices; refreshMinPriceStep sets it to 0.01 unless
     * the trade data gives a value for the contract.
     */
    float minPriceStep;
    /**
     * Milliseconds before the progress dialog of a commit is closed if no reply arrived, and
     * milliseconds to wait after a commit, delete or position update before re-querying.
     */
    public static final int TIME_OUT = 15 * 1000;
    public static final int QUERY_DELAY = 1000;

    /**
     * Margin helper built in the constructor; its callbacks read lineTradeModel and
     * tradeDataSource lazily, at request time.
     */
    public PbBZJLUtil pbBZJLUtil;

    public PbLineTradeEditWindow(Context context) {
        this(context,null);
    }
    /**
     * Chooses the portrait or landscape layout in initViews and whether the next-step button and
     * margin row are managed.
     */
    boolean portrait = true;
    private final AudioManager audioManager;
    private final int maxVolume;

    /**
     * Captures the typed volume text for an orientation switch; returns null before the layout is
     * inflated, since the count field does not exist yet.
     */
    @Override
    public Serializable getSwitchState() {
        if (rootView == null){
            return null;
        }
        LineTradeState state = new LineTradeState();
        state.tradeCount = getTradeCount().getText().toString();
        PbLog.d("PbLineTradeEditWindow-landswitch-","PbLineTradeEditWindow getSwitchState. input count:"+state.tradeCount);
        return state;
    }

    /**
     * Restores the volume text saved by getSwitchState from the bundle entry named by
     * getBundleKey; a missing bundle or entry leaves the field untouched and returns null.
     */
    @Override
    public Serializable onSwitchOver(Bundle data) {
        LineTradeState lineTradeState = null;
        if (data != null){
            lineTradeState = (LineTradeState) data.getSerializable(getBundleKey());
            if (lineTradeState != null){
                if (getTradeCount()!= null){
                    getTradeCount().setText(lineTradeState.tradeCount);
                }
                PbLog.d("PbLineTradeEditWindow-landswitch-","PbLineTradeEditWindow onSwitchOver. input count:"+lineTradeState.tradeCount);
            }
        }

        return lineTradeState;
    }

    /**
     * Serializable holder carried across orientation switches; only the raw volume text is kept.
     */
    class LineTradeState implements Serializable{
        String tradeCount;
    }

    /**
     * Reads the pbPortrait styleable flag (default true), caches the audio stream maximum, builds
     * the margin helper and creates the handler; views are not inflated until the window is first
     * shown.
     */
    public PbLineTradeEditWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbOrientation);
            if (typedArray != null){
                portrait = typedArray.getBoolean(R.styleable.PbOrientation_pbPortrait,true);
            }
            typedArray.recycle();
        }
        audioManager= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        initBzjUtil();
        handler = new Handler();
    }

    public void setIpLineTradeData(IPLineTradeData data){
        this.tradeDataSource = data;
    }

    /**
     * Inflates once: a non-null rootView means the views and listeners already exist. Inflating
     * with this as parent attaches the layout here, so findViewById below resolves its buttons.
     */
    private void initViews(Context context) {
        if (rootView != null) {
            return;
        }
        if (portrait){
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.pb_line_trade_window, this);
        }else {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.pb_line_trade_window_land, this);
        }
        buyButton = (PbRoundTextView) findViewById(R.id.pb_linetrade_buy_bt);
        sellButton = (PbRoundTextView) findViewById(R.id.pb_linetrade_sell_bt);
        offsetButton = (PbRoundTextView) findViewById(R.id.pb_linetrade_offset_bt);
        confirmButton = (PbRoundTextView) findViewById(R.id.pb_linetrade_confirm_bt);
        offsetLongButton = (PbRoundTextView) findViewById(R.id.pb_linetrade_offset_long);
        offsetShortButton = (PbRoundTextView) findViewById(R.id.pb_linetrade_offset_short);

        buyButton.setOnClickListener(this::onBuyClicked);
        sellButton.setOnClickListener(this::onSellClicked);
        offsetButton.setOnClickListener(this::onOffsetClicked);
        offsetLongButton.setOnClickListener(this::onOffsetLongClicked);
        offsetShortButton.setOnClickListener(this::onOffsetShortClicked);
        confirmButton.setOnClickListener(this::onConfirmClicked);
        countEdit = (PbEditText) findViewById(R.id.pb_linetrade_count);
        // The next-step button is looked up by id and bound only if the current layout contains
        // it.
        if (getNextButtonView() != null){
            getNextButtonView().setOnClickListener(this::onNextClicked);
        }

        // Binding order matters: the count field's watcher and touch handler need the custom
        // keyboard found next, and theme colors and the margin row are applied once everything is
        // bound.
        bindCountInput(countEdit);
        bindCountKeyboard();
        hideKeyboard();
        onThemeChanged();
        refreshBzjView();
    }

    /**
     * Selects an opening buy: the model becomes buy plus open, the close sub-buttons are hidden
     * and the host is told to redraw the line.
     */
    private void onBuyClicked(View v) {
        hideKeyboard();
        styleForBuyOrder();
        if (lineTradeModel != null){
            lineTradeModel.setBuy();
            lineTradeModel.setOpen();
        }
        setOffsetVisible(false);
        notifyDataChanged();
    }


    private void onSellClicked(View v) {
        hideKeyboard();
        styleForSellOrder();
        if (lineTradeModel != null){
            lineTradeModel.setSell();
            lineTradeModel.setOpen();
        }
        setOffsetVisible(false);
        notifyDataChanged();
    }

    /**
     * Handles the close button. With no position it only toasts. With a closable position it shows
     * a single close choice and picks buy or sell from which side PbTradeUtils reports as
     * closable. With only a locked position it keeps the side matching the current button label
     * and toggles the long/short sub-buttons: tapping while they are GONE shows them, tapping
     * again hides them.
     */
    private void onOffsetClicked(View v) {
        hideKeyboard();
        if (lineTradeModel == null){
            return;
        }
        if (PbTradeUtils.isNOCC(mPositions)){
            showToast("当前合约无持仓");
            return;
        }
        if (hasClosablePosition()) {
            styleForOffsetOrder();
            offsetButton.setText("平");
            lineTradeModel.setOffset();
            if (PbTradeUtils.isTotalBuyPing(mPositions)) {
                lineTradeModel.setBuy();
            } else if (PbTradeUtils.isTotalSellPing(mPositions)) {
                lineTradeModel.setSell();
            }
        }else if (hasLockedPosition()){
            lineTradeModel.setOffset();
            // The label comparison tells which sub-button was last chosen: the close-long text
            // maps to sell, the close-short text to buy, matching the two sub-button handlers.
            if (offsetButton.getText().equals(offsetLongButton.getText())) {    //平多，对应锁空
                lineTradeModel.setSell();
            }
            if (offsetButton.getText().equals(offsetShortButton.getText())) {   //平空，对应锁多
                lineTradeModel.setBuy();
            }
            boolean show = offsetLongButton.getVisibility() == View.GONE;  //动态显示
            setOffsetVisible(show);
        }else {
            PbLog.e("PbLineTrade"," ***^^^ error to go here.");
        }
        notifyDataChanged();
    }

    /**
     * Close-long choice: the order becomes sell plus offset and the main close button takes this
     * button's label, which onOffsetClicked and refreshEditState later compare against.
     */
    private void onOffsetLongClicked(View v) {
        hideKeyboard();
        styleForOffsetOrder();
        offsetButton.setText(offsetLongButton.getText());
        if (lineTradeModel != null){
            lineTradeModel.setSell();
            lineTradeModel.setOffset();
        }

        setOffsetVisible(false);
        notifyDataChanged();
    }


    /**
     * Close-short choice, the mirror of close-long: the order becomes buy plus offset.
     */
    private void onOffsetShortClicked(View v) {
        hideKeyboard();
        styleForOffsetOrder();

        offsetButton.setText(offsetShortButton.getText());
        if (lineTradeModel != null){
            lineTradeModel.setBuy();
            lineTradeModel.setOffset();
        }
        setOffsetVisible(false);
        notifyDataChanged();
    }

    /**
     * Confirm saves with refresh true and no follow-up action, so a successful or failed commit
     * ends by hiding the window through the host.
     */
    private void onConfirmClicked(View v) {
        hideKeyboard();
        commitNewLineTrade(true,null);
    }
    private void onNextClicked(View v) {
        hideKeyboard();
    }

    /**
     * Shows or hides both close sub-buttons, then restyles when the model is a close order: a buy
     * close highlights the short-close button, a sell close the long-close button.
     */
    private void setOffsetVisible(boolean show) {
        if (show) {
            offsetLongButton.setVisibility(View.VISIBLE);
            offsetShortButton.setVisibility(View.VISIBLE);
        } else {
            offsetLongButton.setVisibility(View.GONE);
            offsetShortButton.setVisibility(View.GONE);
        }

        if (lineTradeModel != null && lineTradeModel.isOffset()) {
            styleForOffsetOrder();
            if (lineTradeModel.isBuy()) {
                styleForLongPosition();
            } else if (lineTradeModel.isSell()) {
                styleForShortPosition();
            }
        }
    }

    /**
     * Showing inflates on first use and refreshes prices, positions, margin and the
     * untriggered-order query before becoming visible; hiding also dismisses the count keyboard.
     */
    public void showWindow(boolean showWindow) {
        if (showWindow) {
            initViews(getContext());
            refreshAll();
            setVisibility(View.VISIBLE);
        } else {
            hideKeyboard();
            setVisibility(GONE);
        }
    }

    public boolean isShowWindow() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Entering drag mode flags the current model as dragged, so quote pushes stop moving its
     * price, and hides the keyboard.
     */
    @Override
    public void setEditMode(int mode) {
        editMode = mode;
        if (mode == LINE_TRADE_DRAG_MODE && lineTradeModel != null) {
            lineTradeModel.isDragged = true;
            PbLog.d("PbLineTrade", "go to drag mode. model is not empty again");
        }
        if (mode == LINE_TRADE_DRAG_MODE) {
            goDragModeView();
        }
        PbLog.d("PbLineTrade", "set mode:" + mode);
    }

    /**
     * priceRange is read as {minimum, maximum}; the price moves one tick and is clamped into that
     * range.
     */
    public void onVolumeUp(float[] priceRange) {
        adjustPrice(true, priceRange);
        PbLog.d("PbLineTrade", "price range min:" + priceRange[0] + " max:" + priceRange[1]);
    }

    public void onVolumeDown(float[] priceRange) {
        adjustPrice(false, priceRange);
        PbLog.d("PbLineTrade", "price range min:" + priceRange[0] + " max:" + priceRange[1]);
    }

    /**
     * Works only when a quote record exists and the model holds a real price, not empty and not
     * the view's empty-price text. Example: value "10.50", step 0.01, range {10.00, 10.50}: up
     * gives 10.51, clamped to 10.50. The result is formatted with the record's PriceDecimal and
     * marks the model dragged.
     */
    private void adjustPrice(boolean up, float[] priceRange) {
        if (lineTradeModel != null && tradeDataSource.getStockRecord() != null && !TextUtils.isEmpty(lineTradeModel.value) && !lineTradeModel.value.equals(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE)) {
            float value = PbSTD.StringToValue(lineTradeModel.value);
            float newValue;
            if (up) {
                newValue = value + minPriceStep;
            } else {
                newValue = value - minPriceStep;
            }
            if (newValue < priceRange[0]) {
                newValue = priceRange[0];
            }
            if (newValue > priceRange[1]) {
                newValue = priceRange[1];
            }
            lineTradeModel.value = PbViewTools.getStringByFloatPrice(newValue, tradeDataSource.getStockRecord().PriceDecimal);
            lineTradeModel.isDragged = true;
            notifyDataChanged();
        }
    }

    private void notifyDataChanged() {
        if (tradeDataSource != null) {
            tradeDataSource.onDataChange();
        }
    }


    /**
     * Drops every pending callback, including the commit timeout and delayed re-queries, so none
     * runs on a detached view; later callers recreate the handler when needed.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 获取未触发单
     */
    public void getUnTriggered() {
        // Queries the server for this contract's untriggered line order. It stops silently when
        // not logged in, when no contract is set, or for a contract PbTradeUtils.isSPCode accepts.
        PbLog.d("PbLineTrade", " request untriggered line trade");
        if (!isLoggedIn()) {
            return;
        }
        if (tradeDataSource.getCodeInfoForTrade() == null) {
            return;
        }
        PbCodeInfo codeInfo = tradeDataSource.getCodeInfoForTrade();
        if (PbTradeUtils.isSPCode(codeInfo)) {
            return;
        }
        // Snapshot of market and contract taken at request time, compared with the live code info
        // object when the reply arrives.
        PbCodeInfo pbTradeLocalData = new PbCodeInfo(codeInfo.MarketID, codeInfo.ContractID);

        PbLineTradeUtil.getUntriggerLineTrades(pbTradeLocalData, (success, lineTradeModelRet) -> {
            PbLog.d("PbLineTrade", " get untriggered return. success:" + success + " mode:" + (lineTradeModelRet==null?"null":lineTradeModelRet.toString()));
            // The reply is applied only on success and while the code info's market still equals
            // and its contract still matches, ignoring case, the request snapshot. A null model
            // resets to an empty one through setLineTradeModel, and backup becomes a clone of the
            // reply, or null.
            if (success && codeInfo != null && codeInfo.MarketID == pbTradeLocalData.MarketID && codeInfo.ContractID.equalsIgnoreCase(pbTradeLocalData.ContractID)) {
                setLineTradeModel(lineTradeModelRet);
                if (lineTradeModelRet != null){
                    backup = (PbLineTradeModel) lineTradeModelRet.clone();
                }else {
                    backup = null;
                }
                PbLog.d("PbLineTrade", "get untriggered success. set to new line model.");
                if (tradeDataSource != null) {
                    tradeDataSource.onQueryLineTradeOver();
                }
            }
        });
    }

    /**
     * True only for a model that came from or was saved to the server; empty models are local
     * drafts.
     */
    public boolean hasLineTrade() {
        return lineTradeModel != null && !lineTradeModel.isEmpty();
    }


    /**
     * 保存画线单
     *
     * @param refresh true 提交新增画线单后，刷新当前列表；false 不刷新当前列表
     */
    public void commitNewLineTrade(boolean refresh, SaveAction saveAction) {
        // Each check shows its own toast or dialog and stops the save. checkVolumeAvailable may
        // stop here and resume later from its dialog buttons with refresh forced to true.
        if (lineTradeModel == null) {
            return;
        }
        if (!checkTradeAvailable()) {
            return;
        }
        if (!validateOrderFields()) {
            return;
        }
        if (!checkPriceValid()) {
            return;
        }
        if (!checkVolumeAvailable(saveAction)) {
            return;
        }
        confirmOffsetThenCommit(refresh,saveAction);
    }


    /**
     * True when both models close positions on the same trade code but on opposite sides, for
     * example the saved order is a buy close and the edited one a sell close.
     */
    private boolean isOppositeOffset(PbLineTradeModel current, PbLineTradeModel next) {
        return current != null && next != null && current.tradeCode.equals(next.tradeCode)
                && current.isOffset() && next.isOffset() &&
                ((current.isBuy() && next.isSell()) || (current.isSell() && next.isBuy()));
    }

    private void confirmOffsetThenCommit(boolean refresh,SaveAction saveAction) {
        // Asks for confirmation only when the saved copy no longer fits the current positions and
        // the edit flips its close side; the message names the new side: sell means close long,
        // buy close short.
        if (!canCommitModel(backup) && isOppositeOffset(lineTradeModel, backup)) {
            String tip = lineTradeModel.isSell() ? "平多" : "平空";

            new PbAlertDialog(getContext()).builder()
                    .setMsg(String.format("当前画线平仓方向无持仓，是否继续下单(下单平仓方向改为:%s)?",tip))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("下单", view -> {
                        checkPausedThenCommit(refresh,saveAction);
                    })
                    .setNegativeButton("取消", PbLineTradeEditWindow::onEmptyClicked).show();
        } else {
            checkPausedThenCommit(refresh,saveAction);
        }
    }

    /**
     * For a paused order, both dialog buttons save; the run-now button first sets the status field
     * to the running code, while keep-paused sends the status unchanged.
     */
    private void checkPausedThenCommit(boolean refresh, SaveAction saveAction) {
        if (lineTradeModel.isPaused()) {
            new PbAlertDialog(getContext())
                    .builder()
                    .setTitle("提示")
                    .setMsg("当前条件单已暂停，条件内容修改后是否立即运行")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("立即运行", view -> {
                        lineTradeModel.status = "22";   //运行中
                        doCommit(refresh,saveAction);
                        hideKeyboard();
                    })
                    .setNegativeButton("保持暂停", view -> {
                        doCommit(refresh,saveAction);
                        hideKeyboard();
                    })
                    .show();
        } else {
            doCommit(refresh,saveAction);
            hideKeyboard();
        }
    }
    public boolean wtPrehandleTradeConnected() {
        return PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(PbJYDataManager.getInstance().getCurrentCid());
    }

    /**
     * Does nothing while the trade connection check fails. The action label is built before
     * sending, so it reads new for an empty model and modify otherwise. commitModel pins the sent
     * model so the reply updates it even if lineTradeModel is replaced meanwhile.
     */
    private void doCommit(boolean refresh,SaveAction saveAction) {
        if(!wtPrehandleTradeConnected()){
            return;
        }
        PbLineTradeUtil.reviseLiveTime(lineTradeModel);
        if (lineTradeModel == null) {
            return;
        }
        showProgress();
        final String hint = buildActionLabel(true);
        if (handler == null) {
            handler = new Handler();
        }
        final PbLineTradeModel commitModel = lineTradeModel;
        // Re-arms the single timeout: an earlier pending timeout is removed before this one is
        // posted, so only the latest commit's timer can close the progress dialog.
        handler.removeCallbacks(commitTimeout);
        handler.postDelayed(commitTimeout, TIME_OUT);
        PbLineTradeUtil.commitLineTradeRequest(false, commitModel, (success, message) -> onCommitResult(hint, commitModel, refresh, saveAction, success, message));
    }

    /**
     * Only closes the progress dialog; a reply arriving later still shows its toast and runs the
     * follow-up steps.
     */
    private void onCommitTimeout() {
        closeProgress();
    }

    /**
     * Cancels the timeout, toasts the label plus success or failure, and on success marks the sent
     * model non-empty so later saves read as modify. The re-query and the follow-up run whether or
     * not the commit succeeded; with no follow-up the host hides the window.
     */
    private void onCommitResult(String hint, PbLineTradeModel commitModel, boolean refresh, SaveAction saveAction, boolean success, String message) {
        if (handler != null) {
            handler.removeCallbacks(commitTimeout);
        }
        closeProgress();
        showToast(hint + (success ? "成功" : "失败"));
        if (success) {
            commitModel.setEmpty(false);
        }
        if (refresh) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(this::refreshUntriggeredAfterCommit, QUERY_DELAY);
        }
        if (saveAction != null) {
            saveAction.afterCommit();
        } else {
            if (tradeDataSource != null) {
                tradeDataSource.showTradeLineWindow(false);
            }
        }
    }

    private void refreshUntriggeredAfterCommit() {
        getUnTriggered();
    }

    /***
     * 删除画线单
     */
    private void deleteLineTrade(boolean refresh ) {
        if (!checkTradeAvailable()) {
            return;
        }
        if (lineTradeModel == null) {
            return;
        }

        if (TextUtils.isEmpty(lineTradeModel.id)) {
            setLineTradeModel(null);
            hideTradeWindow();
            return;
        }
        final String hint = buildActionLabel(false);
        PbLineTradeUtil.deleteLineTrade(lineTradeModel.id, (success, message) -> onDeleteResult(hint, refresh, success, message));
    }

    /**
     * On success the model resets to an empty draft and the window closes; a re-query after
     * QUERY_DELAY happens on either outcome when refresh is true.
     */
    private void onDeleteResult(String hint, boolean refresh, boolean success, String message) {
        showToast(hint + (success ? "成功" : "失败"));
        if (success) {
            setLineTradeModel(null);
            hideTradeWindow();
        }
        if (refresh) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(this::refreshUntriggeredAfterDelete, QUERY_DELAY);
        }
    }

    private void refreshUntriggeredAfterDelete() {
        getUnTriggered();
    }

    /**
     * Requires a non-null lineTradeModel when isNew is true, since emptiness picks between the new
     * and modify wording.
     */
    private String buildActionLabel(boolean isNew) {
        StringBuilder hintBuilder = new StringBuilder();
        if (isNew) {
            hintBuilder.append(lineTradeModel.isEmpty()?"新增":"修改").append("条件单");
        } else {
            hintBuilder.append("删除").append("条件单");
        }
        return hintBuilder.toString();
    }

    private void hideTradeWindow() {
        if (tradeDataSource != null) {
            tradeDataSource.showTradeLineWindow(false);
        }
    }

    /**
     * 有未保存的画线修改时询问是否保存，之后执行 saveAction
     */
    public void saveLineTrade(SaveAction saveAction,boolean showTip) {
        // Runs saveAction at once in normal mode or with no model. Otherwise, when the line was
        // dragged or differs from backup, a dialog either saves without the list re-query, then
        // runs saveAction after the reply, or discards by restoring a clone of backup and running
        // saveAction.
        boolean isNormal = lineTradeModel == null || isNormalMode();
        if (isNormal) {
            saveAction.afterCommit();
            return;
        }
        if (isDragged() || hasUnsavedChanges()) {
            new PbAlertDialog(getContext()).builder()
                    .setTitle("提示")
                    .setMsg("是否保存当前画线单")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("保存", (v) -> {
                        commitNewLineTrade(false,saveAction);
                    })
                    .setNegativeButton("取消", (v) -> {
                        // 未保存
                        lineTradeModel = backup == null ? null : (PbLineTradeModel) backup.clone();
                        saveAction.afterCommit();
                    }).show();
        } else {
            saveAction.afterCommit();
        }
    }

    /**
     * Callback run once the save prompt or commit finishes.
     */
    public interface SaveAction{
        public void afterCommit();
    }

    private boolean hasUnsavedChanges() {
        if (lineTradeModel != null) {
            return lineTradeModel.isChanged(backup);
        }
        return false;
    }

    public boolean isDragged() {
        return lineTradeModel != null && lineTradeModel.isDragged;
    }

    /**
     * A fresh main-thread Handler is passed so the auto-dismissing message can time itself out
     * independently of the window's handler.
     */
    private void showToast(String tipsStr) {
        if (getContext() == null) {
            return;
        }
        PbAutoDismissDialog.autoDismiss(getContext(), tipsStr, new Handler());
    }

    /**
     * Needs both direction and kpbz set and an order canCommitModel accepts; all three failures
     * show the same choose-direction message. Missing names are filled: contractName from the code
     * info, then tjdName as contractName plus the drawn-line suffix.
     */
    private boolean validateOrderFields() {
        if (lineTradeModel == null) {
            return false;
        }

        if (TextUtils.isEmpty(lineTradeModel.direction)) {
            showToast("请选择委托方向");
            return false;
        }

        if (TextUtils.isEmpty(lineTradeModel.kpbz)) {
            showToast("请选择委托方向");
            return false;
        }
        if (!canCommitModel(lineTradeModel)) {
            showToast("请选择委托方向");
            return false;
        }
        if (TextUtils.isEmpty(lineTradeModel.contractName) && tradeDataSource.getCodeInfoForTrade() != null) {
            PbCodeInfo codeInfo = tradeDataSource.getCodeInfoForTrade();
            lineTradeModel.contractName = codeInfo.ContractName;
        }
        if (TextUtils.isEmpty(lineTradeModel.tjdName)) {
            lineTradeModel.tjdName = lineTradeModel.contractName + "的画线下单"; // 设置条件单名称
        }
        return true;
    }

    /**
     * Checks, in order, trade login, whether the contract is in the trade list and whether a bound
     * condition-order account id exists; the first failure toasts and returns false.
     */
    private boolean checkTradeAvailable() {
        if (!isLoggedIn()) {
            showToast("该户已退出交易登录");
            return false;
        }

        if (!isContractTradable()) {
            showToast("该合约暂不支持交易");
            return false;
        }
        if (!hasBindAccount()) {
            showToast("条件单功能不可用");
            return false;
        }
        return true;
    }

    /**
     * Rejects empty prices, prices containing "--" and the text of -999999999. A valid price is
     * applied through PbLineTradeUtil together with the default order-price setting and the
     * operator derived from the quote record.
     */
    private boolean checkPriceValid() {
        if (lineTradeModel == null) {
            return false;
        }
        String value = lineTradeModel.value;
        if (TextUtils.isEmpty(value) || value.contains("--") || value.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
            showToast("无法获取正确的价格");
            return false;
        } else {
            String price = PbLineTradeUtil.getDefaultWTPrice();
            PbLineTradeUtil.setTradePrice(lineTradeModel, price, value);
            PbLineTradeUtil.setOperator(lineTradeModel, tradeDataSource.getStockRecord());
        }
        return true;
    }

    /**
     * Copies the typed volume into the model, rejecting zero. For close orders the volume is
     * compared with the closable total of the order's side. Example: a buy close of 5 with
     * mPositions[0]=1 and mPositions[2]=2 gives changable 3, so a dialog offers order-by-available
     * (volume 3), continue with 5, or cancel.
     */
    private boolean checkVolumeAvailable(SaveAction saveAction) {
        if (lineTradeModel == null) {
            return false;
        }

        //判断手数
        String volumeText = getCountEditText().getText().toString();
        int volume = PbSTD.StringToInt(volumeText);
        if (volume == 0) {
            showToast("请输入下单手数");
            return false;
        }
        lineTradeModel.volume = volume;

        if (lineTradeModel.isOffset()) {
            int buySuoChangable = mPositions[0];
            int sellSuoChangable = mPositions[1];
            int buyPingChangable = mPositions[2];
            int sellPingChangable = mPositions[3];
            int buyPositions = mPositions[4];
            int sellPositions = mPositions[5];

            int positions;
            int changable ;

            if (lineTradeModel.isBuy()) {
                changable = buySuoChangable + buyPingChangable;
                positions = buyPositions;
            } else {
                changable = sellSuoChangable + sellPingChangable;
                positions = sellPositions;
            }
            if (volume > changable) {
                String tipStr = String.format("当前输入数量超过可用数量，总仓:%s, 可用:%s", positions, changable);
                // With nothing closable only continue or cancel are offered; either continue path
                // re-enters at confirmOffsetThenCommit with refresh true, skipping the earlier
                // checks, and this method returns false so the caller does not also save.
                if (changable == 0) {
                    new PbAlertDialog(getContext()).builder()
                            .setMsg(tipStr)
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(false)
                            .setButton1("继续下单", (v) -> {
                                confirmOffsetThenCommit(true,saveAction);
                            })
                            .setButton2("取消", PbLineTradeEditWindow::onIgnoreClicked)
                            .show();
                } else {
                    new PbAlertDialog(getContext())
                            .builder()
                            .setMsg(tipStr)
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(false)
                            .setButton1("按可用下单", (v) -> {
                                lineTradeModel.volume = changable;
                                confirmOffsetThenCommit(true,saveAction);
                            })
                            .setButton2("继续下单", (v) -> {
                                confirmOffsetThenCommit(true,saveAction);
                            })
                            .setButton3("取消", PbLineTradeEditWindow::onDismissClicked)
                            .show();
                }
                return false;
            }
        }
        return true;
    }

    public boolean checkInTradeList(){
        if (!isContractTradable()) {
            showToast("该合约暂不支持交易");
            return false;
        }
        return true;
    }

    /**
     * False when no quote record is available; otherwise login state is judged from that record.
     */
    private boolean isLoggedIn() {
        if (tradeDataSource.getStockRecord() == null) {
            return false;
        }
        return PbTradeUtils.isInLoginState(tradeDataSource.getStockRecord());
    }

    private boolean isContractTradable() {
        return PbTradeUtils.isInTradeListFlag(tradeDataSource.getCodeInfoForTrade());
    }

    private boolean hasBindAccount() {
        return !TextUtils.isEmpty(PbBindAccountManager.getInstance().getCurrentBindId());
    }

    /**
     * Highlights the short-close choice for a buy close: the main close and short-close buttons
     * get the selected colors, the rest the pair resetButtonState uses as unselected.
     */
    private void styleForLongPosition() {
        setButtonColors(offsetShortButton, "c_6_3","c_1_5");
        setButtonColors(offsetButton, "c_6_3","c_1_5");
        setButtonColors(offsetLongButton, "c_2_9","c_1_6");
        setButtonColors(buyButton, "c_2_9","c_1_6");
        setButtonColors(sellButton, "c_2_9","c_1_6");
    }

    /**
     * Mirror of styleForLongPosition for a sell close, highlighting the long-close choice.
     */
    private void styleForShortPosition() {
        setButtonColors(offsetLongButton, "c_6_3","c_1_5");
        setButtonColors(offsetButton, "c_6_3","c_1_5");
        setButtonColors(offsetShortButton, "c_2_9","c_1_6");
        setButtonColors(buyButton, "c_2_9","c_1_6");
        setButtonColors(sellButton, "c_2_9","c_1_6");
    }

    private boolean hasClosablePosition() {
        return PbTradeUtils.isTotalBuyPing(mPositions) || PbTradeUtils.isTotalSellPing(mPositions);
    }

    private boolean hasLockedPosition() {
        return PbTradeUtils.isSuoChange(mPositions);
    }

    /**
     * The three style helpers below give one main button its own selected background and reset the
     * other two main buttons; they do not touch the close sub-buttons.
     */
    private void styleForBuyOrder() {
        setButtonColors(buyButton, "c_22_10","c_1_5");    // 买入时选中买入
        setButtonColors(sellButton, "c_2_9","c_1_6");
        setButtonColors(offsetButton, "c_2_9","c_1_6");
    }


    private void styleForSellOrder() {
        setButtonColors(sellButton, "c_22_11","c_1_5");    // 卖出时选中卖出
        setButtonColors(buyButton, "c_2_9","c_1_6");
        setButtonColors(offsetButton, "c_2_9","c_1_6");
    }


    private void styleForOffsetOrder() {
        setButtonColors(offsetButton, "c_22_9","c_1_5");   // 平仓时选中平仓
        setButtonColors(buyButton, "c_2_9","c_1_6");
        setButtonColors(sellButton, "c_2_9","c_1_6");
    }

    /**
     * 已存在的平仓画线单，若其方向与当前持仓状态不符则返回 false
     */
    private boolean canCommitModel(PbLineTradeModel m){
        // New models (null or without id) pass. A saved close order fails when its side disagrees
        // with the closable side: a buy close while PbTradeUtils.isTotalSellPing holds, or a sell
        // close while isTotalBuyPing holds.
        if (m == null || TextUtils.isEmpty(m.id)){
            return true;
        }

        if (m.isOffset()) {
            if (m.isBuy() && PbTradeUtils.isTotalSellPing(mPositions)) {
                return false;
            }
            if (m.isSell() && PbTradeUtils.isTotalBuyPing(mPositions)) {
                return false;
            }
            return true;
        }
        return true;
    }

    public boolean isEditMode() {
        return editMode == LINE_TRADE_EDIT_MODE;
    }

    public boolean isInLineTradeMode(){
        return isDragMode() || isEditMode();
    }
    public boolean isDragMode() {
        return editMode == LINE_TRADE_DRAG_MODE;
    }

    public boolean isNormalMode() {
        return editMode == LINE_TRADE_NORMAL_MODE;
    }

    /**
     * Posts timeouts and delayed re-queries; nulled on detach and recreated on demand.
     */
    private Handler handler;
    private final Runnable commitTimeout = this::onCommitTimeout;


    // 仅在新画线且未拖动时跟随最新价
    private void setNewHQPrice(int value) {
        // Follows the quote only for an unsaved draft that was not dragged, so a user-placed or
        // server-loaded price is not overwritten by pushes.
        if (lineTradeModel != null && lineTradeModel.isEmpty() && !lineTradeModel.isDragged) {
            setLineTradePrice(value);
        }
    }

    /**
     * A contract switch drops both the edited model and backup, then reloads prices, positions,
     * margin and the untriggered-order query for the new contract.
     */
    @Override
    public void onStockChange() {
        if (tradeDataSource == null){
            return;
        }
        PbCodeInfo codeInfo = tradeDataSource.getCodeInfoForTrade();
        PbLog.d("PbLineTradeQuickTrade","stock change. code info is "+ (codeInfo == null?" null":(codeInfo.ContractID+"  name:"+codeInfo.ContractName)));
        lineTradeModel = null;
        backup = null;
        refreshAll();
    }

    /**
     * Order matters: the tick must be fresh before display and margin use it, and getUnTriggered
     * runs last so its async reply lands on refreshed positions.
     */
    private void refreshAll() {
        refreshMinPriceStep(); //刷新最小变动价位
        refreshDisplay();
        requestBZJ();
        refreshBzjView();
        getUnTriggered();
        hideKeyboard();
    }

    @Override
    public void onHQPush(PbStockRecord stockRecord) {
        setNewHQPrice(stockRecord.HQRecord.nLastPrice);
    }

    /**
     * Positions change after fills, so the untriggered orders are queried again after QUERY_DELAY
     * as well.
     */
    @Override
    public void onChiCangUpdate(PbStockRecord stockRecord) {
        refreshPositions();
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(this::refreshUntriggeredDelayed, QUERY_DELAY);
    }

    private void refreshUntriggeredDelayed() {
        getUnTriggered();
    }

    /**
     * Leaves an empty draft: a missing or server-backed model is replaced by a new empty one for
     * the current contract, while an existing draft, or any model when no contract is set, is
     * marked empty with its id cleared. With no model and no contract the field stays null.
     */
    protected void setInitLineTradeMode() {
        if (lineTradeModel == null && tradeDataSource.getCodeInfoForTrade() != null) {
            lineTradeModel = PbLineTradeUtil.createEmptyLineTradeModel(tradeDataSource.getCodeInfoForTrade(), tradeDataSource.getStockRecord());
        } else if (lineTradeModel != null && !lineTradeModel.isEmpty() && tradeDataSource.getCodeInfoForTrade() != null) {
            lineTradeModel = PbLineTradeUtil.createEmptyLineTradeModel(tradeDataSource.getCodeInfoForTrade(), tradeDataSource.getStockRecord());
        } else if (lineTradeModel != null) {
            lineTradeModel.setEmpty(true);
            lineTradeModel.id = "";
        }
        PbLog.d("PbLineTrade", " setInitLineTradeMode. set id empty");
    }

    public boolean isLineTradeSameId(PbNotificationBean data) {
        return PbLineTradeUtil.isLineTradeSameId(data, lineTradeModel);
    }

    /**
     * Null means reset to an empty draft rather than clearing; either way the buttons are restyled
     * for the result.
     */
    public void setLineTradeModel(PbLineTradeModel model) {
        PbLog.d("PbLineTrade", " setLineTradeModel : " + (model == null ? " null" : model.toString()));
        if (model == null) {
            setInitLineTradeMode();
        } else {
            lineTradeModel = model;
        }
        refreshEditState();
    }

    // 按画线单的方向和持仓状态刷新按钮
    private void refreshEditState() {
        // Does nothing until inflated and visible. Starting from the reset look, it highlights buy
        // or sell for opening orders. For close orders it returns early with no position, or when
        // a saved close no longer fits the closable side; locked positions label the close button
        // with the matching sub-button text.
        if (rootView != null && getVisibility() == View.VISIBLE) {
            resetButtonState();
            if (lineTradeModel != null) {
                if (lineTradeModel.isOpen()) {
                    if (lineTradeModel.isBuy()) {
                        styleForBuyOrder();
                    } else if (lineTradeModel.isSell()) {
                        styleForSellOrder();
                    }
                } else if (lineTradeModel.isOffset()) {
                    if (PbTradeUtils.isNOCC(mPositions)) {
                        return;
                    }
                    if (hasClosablePosition()) {
                        if (!canCommitModel(lineTradeModel)) {
                            return;
                        }
                        offsetLongButton.setVisibility(View.GONE);
                        offsetShortButton.setVisibility(View.GONE);
                        offsetButton.setClickable(true);
                        styleForOffsetOrder();
                        offsetButton.setText("平");
                    } else if (hasLockedPosition()) {
                        if (lineTradeModel.isBuy()) {
                            styleForLongPosition();
                            offsetButton.setText(offsetShortButton.getText());
                        } else if (lineTradeModel.isSell()) {
                            styleForShortPosition();
                            offsetButton.setText(offsetLongButton.getText());
                        }
                    }
                }
                if (countKeyboard != null) {
                    countKeyboard.setCountOrder();
                }
            }
        }
    }

    // 恢复按钮默认状态
    private void resetButtonState() {
        // Reset look for all five buttons: unselected colors, sub-buttons hidden, close button
        // clickable with the plain close label, and the count text rewritten from the model or
        // default.
        setButtonColors(buyButton, "c_2_9","c_1_6");
        setButtonColors(sellButton, "c_2_9","c_1_6");
        setButtonColors(offsetButton, "c_2_9","c_1_6");
        setButtonColors(offsetLongButton, "c_2_9","c_1_6");
        setButtonColors(offsetShortButton, "c_2_9","c_1_6");
        if (offsetLongButton != null) {
            offsetLongButton.setVisibility(View.GONE);
        }
        if (offsetShortButton != null) {
            offsetShortButton.setVisibility(View.GONE);
        }
        if (offsetButton != null) {
            offsetButton.setClickable(true);
            offsetButton.setText("平");
        }
        refreshTradeCountText();
    }

    /**
     * Any showing dialog is closed and discarded first, so each call creates a new non-cancelable
     * dialog; the key listener consumes the back key press.
     */
    protected void showProgress() {
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(getContext(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            ((TextView) progressDialog.findViewById(R.id.loading_text)).setText("正在发送请求...");
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(PbLineTradeEditWindow::isBackKeyDown);
        }
        progressDialog.show();
    }

    private static boolean isBackKeyDown(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    /**
     * Dismisses and drops the dialog only if it is showing; a dialog that was never shown is kept
     * for reuse.
     */
    protected void closeProgress() {
        if (getContext() == null) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private Dialog progressDialog;                // 加载框

    // 刷新委托最小价位变动
    public void refreshMinPriceStep() {
        // The default applies whenever there is no trade data, no contract or no trade item for
        // it; a trade item's strMinPrice string replaces it.
        minPriceStep = 0.01f;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        if (tradeDataSource.getCodeInfoForTrade() == null) {
            return;
        }
        PbTradeDataItem tradeDataItem = tradeData.getTradeDataItem(tradeDataSource.getCodeInfoForTrade().MarketID, tradeDataSource.getCodeInfoForTrade().ContractID);
        if (tradeDataItem != null) {
            minPriceStep = PbSTD.StringToValue(tradeDataItem.strMinPrice);
            PbLog.d("PbLineTrade", " get min price step:" + tradeDataItem.strMinPrice);
        }
    }


    // 刷新持仓、数量和按钮状态
    private void refreshDisplay() {
        // Keyboard defaults and price decimals first, then positions, the cleared counts, and
        // finally the count text and button styling that depend on them.
        updateKeyboardAndDotLen();
        refreshPositions();
        resetMaxKmsl();
        refreshCountAndButtons();
    }

    // 刷新键盘默认数量和价格小数位
    private void updateKeyboardAndDotLen() {
        if (countKeyboard != null) {
            countKeyboard.setDefaultAmountChange();
        }
        if (tradeDataSource.getStockRecord() != null) {
            mPriceDotLen = tradeDataSource.getStockRecord().PriceDecimal;
        }
    }

    // 刷新数量、键盘和按钮状态
    private void refreshCountAndButtons() {
        refreshTradeCountText();
        refreshEditState();
    }

    // 重置可用/可开/可平变量
    private void resetMaxKmsl() {
        mKMSL = new int[4];
    }

    // 刷新持仓状态
    private void refreshPositions() {
        // Starts from six zeros, so with no trade data or contract every position check sees no
        // position.
        mPositions = new int[6];
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        if (tradeDataSource.getCodeInfoForTrade() != null){
            mPositions = PbTradeUtils.updatePositionStatus(tradeData, tradeDataSource.getCodeInfoForTrade());
        }
    }

    // 刷新委托数量对应文字对象
    private void refreshTradeCountText() {
        // Writing the text fires the count watcher, which copies the number back into the model.
        // Example: model volume 0 with the default setting 1 shows "1" and sets the model volume
        // to 1; without a contract "--" is shown.
        if (getTradeCount()!= null) {
            if (tradeDataSource.getCodeInfoForTrade() == null) {
                getTradeCount().setText("--");
            } else {
                if (lineTradeModel != null && lineTradeModel.volume > 0) {
                    getTradeCount().setText(String.valueOf(lineTradeModel.volume));     //以画线设置为准
                } else {
                    int defaultAmount = getDefaultQuickTradeAmout();
                    getTradeCount().setText(String.valueOf(defaultAmount));     //默认为1，如果有设置，以设置为准
                }
            }
        }
    }

    /**
     * Reads the user's default volume from the settings store, 1 if unset.
     */
    private int getDefaultQuickTradeAmout() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "Default_KMKM_NUM_QH_USER", 1);
    }

    // ---------------------------------------委托数量和键盘--------------------------
    public class TradeCountTextWatcher implements TextWatcher {
        /**
         * Field the watcher reads; after every change the cursor is moved to the end and the
         * parsed number becomes the model volume.
         */
        private final EditText editText;

        public TradeCountTextWatcher(EditText editText, TextView sure) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int end = editText.getText().length();
            editText.setSelection(end);
            setCount(PbSTD.StringToInt(editText.getText().toString()));
        }

        private void checkMaxCount(Editable editable) {
            if (!TextUtils.isEmpty(editable)) {
                int end = editText.getText().length();
                try {
                    int count = Integer.parseInt(editable.toString());
                    if (count > 100000) {
                        Toast.makeText(getContext(), "请输入范围在0-100000之间的整数", Toast.LENGTH_SHORT).show();
                        editText.setText(editText.getText().subSequence(0, end - 1));
                        editText.setSelection(end - 1);
                    } else {
                        editText.setSelection(end);
                    }
                } catch (Exception e) {
                    editText.setText("1");
                }
            }
        }
    }

    /**
     * Touching the field highlights its border. Without a contract the touch is consumed so
     * nothing opens; otherwise, on release, the system input method is suppressed and the custom
     * count keyboard is shown with its initial-input flag set, while returning false keeps normal
     * touch handling.
     */
    private void bindCountInput(EditText editText) {
        editText.addTextChangedListener(new TradeCountTextWatcher(editText, null));
        editText.setOnTouchListener((view, event) -> {
            setCountBackground(getCountOuterLayout(), true);
            if (tradeDataSource.getCodeInfoForTrade() == null) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                editText.setInputType(InputType.TYPE_NULL);
                PbTradeDetailUtils.hideSoftInputMethod(editText, PbActivityStack.getInstance().currentActivity());
                showKeyboardForInput();
                countKeyboard.setInitInputFlag(true);
            }
            return false;
        });
    }

    private RelativeLayout getCountOuterLayout() {
        return (RelativeLayout) findViewById(R.id.pb_linetrade_count_out_layout);
    }

    /**
     * 设置数量输入框背景框
     *
     * @param isCheckedBackground true：选中   false:没有选中
     */
    private void setCountBackground(View v, boolean isCheckedBackground) {
        // Chooses one of four border drawables from the selected flag and whether the black theme
        // is active.
        if (v != null) {
            if (isCheckedBackground) {
                if (PbThemeManager.getInstance().isBlackTheme()) {
                    v.setBackground(getContext().getResources().getDrawable(R.drawable.pb_quick_trade_count_boader_selected_black));
                } else {
                    v.setBackground(getContext().getResources().getDrawable(R.drawable.pb_quick_trade_count_boader_selected));
                }
            } else {
                if (PbThemeManager.getInstance().isBlackTheme()) {
                    v.setBackground(getContext().getResources().getDrawable(R.drawable.pb_quick_trade_count_boader_normal_black));
                } else {
                    v.setBackground(getContext().getResources().getDrawable(R.drawable.pb_quick_trade_count_boader_normal));
                }
            }
        }
    }

    /**
     * In landscape the next-step button appears with the keyboard; the close sub-buttons are
     * hidden so they do not overlap it.
     */
    private void showKeyboardForInput() {
        if (countKeyboard != null) {
            countKeyboard.showKeyboard();
        }
        //横屏下显示下一步按钮
        if (!portrait){
            getNextButtonView().setVisibility(VISIBLE);
        }
        setOffsetVisible(false);
    }
    public void goDragModeView() {
        hideKeyboard();
    }
    private void hideKeyboard() {
        if (countKeyboard != null) {
            countKeyboard.hideKeyboard();
        }
        //横屏下隐藏下一步按钮
        if (!portrait && getNextButtonView()!= null){
            getNextButtonView().setVisibility(GONE);
        }
    }

    private View getNextButtonView() {
        return findViewById(R.id.pb_next_setting);
    }

    /**
     * Negative counts and a missing model are ignored; otherwise the volume is stored and the host
     * notified.
     */
    private void setCount(int newCount) {
        if (lineTradeModel != null && newCount >= 0) {
            lineTradeModel.volume = newCount;
            if (tradeDataSource != null){
                tradeDataSource.onDataChange();
            }
        }
    }

    /**
     * 设置按钮颜色
     *
     * @param buttonView
     * @param backColor 背景色ID
     * @param textColor 文字颜色ID
     */
    private void setButtonColors(PbRoundTextView buttonView, String backColor, String textColor) {
        // Colors are theme ids resolved through PbThemeManager, so the same calls follow theme
        // changes; null buttons, before inflation, are skipped.
        if (buttonView == null) {
            return;
        }
        buttonView.setBackgroungColor(PbThemeManager.getInstance().getColorById(backColor));
        buttonView.setTextColor(PbThemeManager.getInstance().getColorById(textColor));
    }

    private EditText getTradeCount() {
        return getCountEditText();
    }

    private EditText getCountEditText(){
        return countEdit;
    }

    /**
     * Requires the inflated layout; the keyboard writes into the count field returned by
     * provideCountInput.
     */
    private void bindCountKeyboard(){
        countKeyboard = (PbQuickTradeCountKeyBoard) findViewById(R.id.pb_line_trade_count_keyboard);
        countKeyboard.setInput(this::provideCountInput);
    }

    private EditText provideCountInput() {
        return getCountEditText();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (countKeyboard != null) {
            countKeyboard.onThemeChanged();
        }
    }

    @Override
    public String getBundleKey() {
        return "PbLineTradeEditWindow";
    }

    private static void onCancelClicked(View v) {
    }

    private static void onEmptyClicked(View v) {
    }

    private static void onIgnoreClicked(View v) {
    }

    private static void onDismissClicked(View v) {
    }

    /**
     * Converts a raw quote price to display units and rounds down to a whole number of ticks.
     * Example: raw 12345, PriceRate 100, tick 0.5 gives 123.45, then (int)(246.9)=246 ticks,
     * 123.0, formatted with PriceDecimal.
     */
    @Override
    public void setLineTradePrice(float value) {
        if (lineTradeModel != null) {
            PbStockRecord stockRecord = tradeDataSource.getStockRecord();
            if (stockRecord == null) {
                return;
            }
            float displayPrice = value * 1f / stockRecord.PriceRate;
            float price = (int) (displayPrice / minPriceStep) * minPriceStep;
            lineTradeModel.value = PbViewTools.getStringByFloatPrice(price, stockRecord.PriceDecimal);
        }
    }

    @Override
    public int getEditMode() {
        return editMode;
    }

    @Override
    public void resetLineTradeData() {
        // After confirmation the delete is sent with a later re-query, and the window is hidden at
        // once instead of waiting for the reply.
        new PbAlertDialog(getContext()).builder()
                .setTitle("提示")
                .setMsg("是否删除当前画线")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("删除", v -> {
                    deleteLineTrade(true);
                    if (tradeDataSource != null) {
                        tradeDataSource.showTradeLineWindow(false);
                    }
                })
                .setNegativeButton("取消", PbLineTradeEditWindow::onCancelClicked).show();
    }

    /**
     * Turns an existing model into an empty draft; a null model is left null.
     */
    public void retSetIfLineTradeEmpty() {
        if (lineTradeModel != null) {
            setLineTradeModel(null);
        }
    }

    /**
     * Creates and styles an empty draft only when a contract is set and no model exists.
     */
    public void createIfLineTradeEmpty() {
        if (tradeDataSource.getCodeInfoForTrade() != null && lineTradeModel == null) {
            PbLineTradeModel model = PbLineTradeUtil.createEmptyLineTradeModel(tradeDataSource.getCodeInfoForTrade(), tradeDataSource.getStockRecord());
            setLineTradeModel(model);
        }
    }

    @Override
    public PbLineTradeModel getLineTradeData() {
        return lineTradeModel;
    }

    /**
     * Feeds margin data into the helper and updates the margin row only while the window is
     * visible.
     */
    public void updateBZJData(JSONObject json, int pageid) {
        if (pbBZJLUtil != null) {
            pbBZJLUtil.updateBZJData(json, pageid);
            if (getVisibility() == View.VISIBLE) {
                refreshBzjView();
            }
        }

    }
    /**
     * Margin is computed from the line price, or, with no model, from the last quote price
     * converted by PriceRate and PriceDecimal; without quote data it stays 0.
     */
    private int getBZJ() {
        int bzj = 0;
        if (pbBZJLUtil!= null) {
            if (lineTradeModel != null) {
                bzj = pbBZJLUtil.getBZJ(lineTradeModel.value);
            }else {
                PbStockRecord stockRecord = tradeDataSource.getStockRecord();
                if (stockRecord == null || stockRecord.HQRecord == null){
                    return bzj;
                }
                String fValue = PbViewTools.getStringByFloatPrice(stockRecord.HQRecord.nLastPrice * 1f / stockRecord.PriceRate, stockRecord.PriceDecimal);
                bzj = pbBZJLUtil.getBZJ(fValue);

            }
        }
        return bzj;
    }

    /**
     * Only the landscape layout's margin row is managed: shown with the value when nonzero,
     * otherwise INVISIBLE so its space is kept.
     */
    private void refreshBzjView(){
        if (rootView == null){
            return;
        }
        int bzj = getBZJ();
        if (bzj != 0){
            if (!portrait && rootView.findViewById(R.id.pb_baozhengjin_rl_land) != null){
                rootView.findViewById(R.id.pb_baozhengjin_rl_land).setVisibility(VISIBLE);
                if (rootView.findViewById(R.id.baozhengjin_tv) != null){
                    ((TextView)rootView.findViewById(R.id.baozhengjin_tv)).setText(String.valueOf(bzj));
                }
            }
        }else {
            if (!portrait && rootView.findViewById(R.id.pb_baozhengjin_rl_land) != null){
                rootView.findViewById(R.id.pb_baozhengjin_rl_land).setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Market and trade code come from the model when one exists and from the current contract
     * otherwise; owner and receiver are both the host's page id.
     */
    private void initBzjUtil(){
        if (pbBZJLUtil == null){
            pbBZJLUtil = new PbBZJLUtil(new PbBZJLUtil.IPPBZJData() {
                @Override
                public String getMarketCode() {
                    if (lineTradeModel != null) {
                        return lineTradeModel.tradeMarket;
                    }
                    return PbTradeUtils.getTradeMarketCode(tradeDataSource.getCodeInfoForTrade());
                }

                @Override
                public String getTradeCode() {
                    if (lineTradeModel != null) {
                        return lineTradeModel.tradeCode;
                    }
                    return PbTradeUtils.getTradeStockCode(tradeDataSource.getCodeInfoForTrade());
                }

                @Override
                public PbCodeInfo getStockRecord() {
                    return tradeDataSource.getCodeInfoForTrade();
                }

                @Override
                public int getOwner() {
                    return getPageId();
                }
                @Override
                public int getReceiver() {
                    return getPageId();
                }
            });
        }
    }
    /**
     * Relies on the helper built in the constructor and on tradeDataSource already being set,
     * since the helper's callbacks read it.
     */
    public void requestBZJ() {
        pbBZJLUtil.requestBZJ();
    }

    private int getPageId() {
        return tradeDataSource.getPageId();
    }

}
