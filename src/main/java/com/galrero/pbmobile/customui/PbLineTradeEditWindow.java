/*
 * Shows a panel for creating, editing and deleting one line-drawn conditional order (画线单) for the
 * contract on screen. The host supplies the stock record and hears about changes through
 * IPLineTradeData, while the buttons and the count field edit the shared lineTradeModel. Commits
 * and deletes go through PbLineTradeUtil, show a progress dialog with a timeout, and then query
 * the untriggered order again after QUERY_DELAY to refresh lineTradeModel and its baseline copy
 * backup. The position array mPositions, refreshed on stock and position updates, decides which
 * offset (平) directions are offered and how large the volume may be.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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

/**
 * Acts as the stock-detail editor for a drawn order: the chart side reads and writes the order
 * through the data-injector methods, the page forwards quote and position pushes, and the
 * orientation switch saves and restores the typed count.
 */
public class PbLineTradeEditWindow extends PbLinearlayout implements PbSwitchStateInterface, PbLineTradeDataInjector, PbStockDetailInterface, PbOnThemeChangedListener {
    /**
     * editMode holds one of these three values; saveLineTrade skips its save prompt in normal
     * mode, and setEditMode marks the model as dragged on entering drag mode.
     */
    public static final int LINE_TRADE_NORMAL_MODE = 1;     //正常
    public static final int LINE_TRADE_EDIT_MODE = 2;       //价图 编辑
    public static final int LINE_TRADE_DRAG_MODE = 3;       //价图 拖动

    /**
     * Milliseconds before commitTimeout closes the progress dialog if no commit result has
     * arrived; it does not cancel the request itself.
     */
    public static final int TIME_OUT = 15 * 1000;
    /**
     * The same delay is also used before querying again after a delete and after a position
     * update.
     */
    public static final int QUERY_DELAY = 1000;             //收到请求结果后，1秒后去查询列表

    private static final String LOG_TAG = "PbLineTradeEditWindow";

    /**
     * Replaced with four zeros by resetMKMSL on every stock refresh.
     */
    public int[] mKMSL = new int[4];//可开手数
    /**
     * Slots 0-3 are read by checkVolume as per-direction quantities and slots 4-5 as the totals
     * shown in its message; updatePositions replaces the whole array and leaves all zeros when
     * there is no trade data.
     */
    public int[] mPositions = new int[6];//持仓数据，6个值
    /**
     * Copied from stockRecord.PriceDecimal in refreshPriceDecimal, so it keeps its old value while
     * stockRecord is null.
     */
    public int mPriceDotLen = 2;

    /**
     * Set from the host in onStockChange and then swapped for a fresh quote copy by
     * loadQHStockRecord whenever that lookup succeeds.
     */
    PbStockRecord stockRecord;
    /**
     * Reset to 0.01 by refreshMinPriceStep and replaced by the trade item's strMinPrice when one
     * exists; used both for volume-key price steps and for snapping chart prices.
     */
    float minPriceStep; //最小价格变动

    PbEditText countEditText;

    /**
     * Starts in normal mode, so saveLineTrade calls its action at once until the chart switches
     * the mode.
     */
    int editMode = LINE_TRADE_NORMAL_MODE;

    private final int styleType = 2;

    /**
     * The order being edited; onStockChange and a cancelled save can set it to null, while
     * setLineTradeModel(null) replaces it with an empty model instead.
     */
    PbLineTradeModel lineTradeModel;

    private View contentView;
    private PbRoundTextView buyButton;
    private PbRoundTextView sellButton;
    private PbRoundTextView offsetLongButton;
    private PbRoundTextView offsetShortButton;
    private PbRoundTextView offsetButton;
    private PbRoundTextView confirmButton;
    //备份处于编辑或拖拽状态的最初的model
    public PbLineTradeModel backup;
    //横竖屏
    boolean isPortrait;
    /**
     * Custom numeric keyboard for the count field, looked up in initKeyboard; null until the
     * layout is inflated, which is why callers check it.
     */
    PbQuickTradeCountKeyBoard countKeyboard;

    /**
     * Fetches and holds the value shown in the landscape baozhengjin area; its callbacks read
     * lineTradeModel and stockRecord at call time.
     */
    public PbBZJLUtil pbBZJLUtil;

    /**
     * Built fresh by each showProgress call and set back to null by closeProgress.
     */
    private Dialog progressDialog;

    private AudioManager audioManager;
    /**
     * Read once in the constructor and used as the upper clamp in increaseMediaVolume.
     */
    private int maxVolume;

    /**
     * Callbacks the hosting page must supply; getPageId is called without a null check, so the
     * listener must be set before any margin request runs.
     */
    public interface IPLineTradeData {
        //返回当前股票记录
        PbStockRecord getStockRecord();

        /**
         * Fired after every change to the model that the chart may need to redraw: direction,
         * price step, or count.
         */
        void onDataChange();

        /**
         * Called only after a successful query whose result still belongs to the contract
         * currently shown.
         */
        void onQueryLineTradeOver();

        /**
         * Called with false to close the panel after a commit without a SaveAction, after a
         * delete, or when an unsaved order is discarded.
         */
        void showTradeLineWindow(boolean show);

        /**
         * Used as both owner and receiver of the margin requests made by pbBZJLUtil.
         */
        int getPageId();
    }

    IPLineTradeData dataListener;

    public PbLineTradeEditWindow(Context context) {
        this(context, null);
    }

    /**
     * Reads the portrait flag (default true) that later selects the layout; the layout itself is
     * inflated only on the first showWindow(true), so all view fields stay null until then.
     */
    public PbLineTradeEditWindow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        isPortrait = true;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbOrientation);
            if (ta != null) {
                isPortrait = ta.getBoolean(R.styleable.PbOrientation_pbPortrait, true);
            }
            ta.recycle();
        }
        // maxVolume is taken from the music stream because the volume helpers below adjust that
        // stream.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The margin helper is created before any view exists; its callbacks only read state when
        // it makes a request.
        initBZJUtil();
        handler = new Handler();
    }

    /**
     * Set to null on detach; every method that posts creates a new one first when it finds it
     * null.
     */
    private Handler handler;
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending timeout before
     * a new one is posted or when a result arrives.
     */
    private final Runnable commitTimeout = this::onCommitTimeout;

    public void setIPLineTradeData(IPLineTradeData listener) {
        dataListener = listener;
    }

    /**
     * Inflates only once, guarded by contentView, then binds all buttons, the count field and the
     * keyboard, hides the keyboard, applies theme colors, and shows the margin value.
     */
    private void initViews(Context context) {
        if (contentView != null) {
            return;
        }

        if (isPortrait) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.pb_line_trade_window, this);
        } else {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.pb_line_trade_window_land, this);
        }
        buyButton = (PbRoundTextView) findViewById(R.id.pb_linetrade_buy_bt);
        sellButton = (PbRoundTextView) findViewById(R.id.pb_linetrade_sell_bt);
        offsetButton = (PbRoundTextView) findViewById(R.id.pb_linetrade_offset_bt);
        confirmButton = (PbRoundTextView) findViewById(R.id.pb_linetrade_confirm_bt);
        offsetLongButton = (PbRoundTextView) findViewById(R.id.pb_linetrade_offset_long);
        offsetShortButton = (PbRoundTextView) findViewById(R.id.pb_linetrade_offset_short);

        buyButton.setOnClickListener((v) -> onBuyClick(v));
        sellButton.setOnClickListener((v) -> onSellClick(v));
        offsetButton.setOnClickListener((v) -> onOffsetClick(v));
        offsetLongButton.setOnClickListener((v) -> onOffsetLongClick(v));
        offsetShortButton.setOnClickListener((v) -> onOffsetShortClick(v));
        confirmButton.setOnClickListener((v) -> onConfirmClick(v));
        countEditText = (PbEditText) findViewById(R.id.pb_linetrade_count);
        // The null check lets this work with a layout that has no Next button view.
        if (getNextButtonView() != null) {
            getNextButtonView().setOnClickListener((v) -> onNextClick(v));
        }
        bindCountWatcher(countEditText);
        initKeyboard();
        hideKeyboardAndNext();


        onThemeChanged();

        refreshBaoZhengJin();
    }

    /**
     * Makes the order buy to open, highlights the buy button, collapses the two offset sub-buttons
     * and notifies the host.
     */
    private void onBuyClick(View v) {
        hideKeyboardAndNext();
        setBuyOpenStyle();
        if (lineTradeModel != null) {
            lineTradeModel.setBuy();
            lineTradeModel.setOpen();
        }
        setOffsetButtonsVisible(false);
        notifyDataChanged();
    }

    /**
     * Mirror of onBuyClick for sell to open.
     */
    private void onSellClick(View v) {
        hideKeyboardAndNext();
        setSellOpenStyle();
        if (lineTradeModel != null) {
            lineTradeModel.setSell();
            lineTradeModel.setOpen();
        }
        setOffsetButtonsVisible(false);
        notifyDataChanged();
    }

    /**
     * Chooses how closing works from the position state: with no position it only shows a message;
     * when positions allow closing in one direction only, the direction is set from that side;
     * when positions allow both, the current offset label picks the direction and the long/short
     * sub-buttons are toggled open or closed.
     */
    private void onOffsetClick(View v) {
        hideKeyboardAndNext();
        if (lineTradeModel == null) {
            return;
        }
        //未持仓情况
        if (PbTradeUtils.isNOCC(mPositions)) {
            showMessage("当前合约无持仓");
            return;
        }
        //总持仓方向只能平仓，无开仓的情况
        if (isTotalPing()) {
            setOffsetStyle();
            offsetButton.setText("平");
            lineTradeModel.setOffset();
            if (PbTradeUtils.isTotalBuyPing(mPositions)) {
                lineTradeModel.setBuy();
            } else if (PbTradeUtils.isTotalSellPing(mPositions)) {
                lineTradeModel.setSell();
            }
        } else if (isPositionChange()) {
            lineTradeModel.setOffset();
            if (offsetButton.getText().equals(offsetLongButton.getText())) {
                lineTradeModel.setSell();
            }
            if (offsetButton.getText().equals(offsetShortButton.getText())) {
                lineTradeModel.setBuy();
            }
            // A second tap on the offset button collapses the sub-buttons that the first tap
            // opened.
            if (offsetLongButton.getVisibility() == GONE) {
                setOffsetButtonsVisible(true);
            } else {
                setOffsetButtonsVisible(false);
            }
        } else {
            PbLog.e("PbLineTrade", " ***^^^ error to go here.");
        }
        notifyDataChanged();
    }

    /**
     * Closing a long position is a sell, so the model becomes sell plus offset and the main button
     * takes over the long-close label.
     */
    private void onOffsetLongClick(View v) {
        hideKeyboardAndNext();
        setOffsetStyle();
        offsetButton.setText(offsetLongButton.getText());
        if (lineTradeModel != null) {
            lineTradeModel.setSell();
            lineTradeModel.setOffset();
        }
        setOffsetButtonsVisible(false);
        notifyDataChanged();
    }

    /**
     * Closing a short position is a buy, so the model becomes buy plus offset and the main button
     * takes over the short-close label.
     */
    private void onOffsetShortClick(View v) {
        hideKeyboardAndNext();
        setOffsetStyle();
        offsetButton.setText(offsetShortButton.getText());
        if (lineTradeModel != null) {
            lineTradeModel.setBuy();
            lineTradeModel.setOffset();
        }
        setOffsetButtonsVisible(false);
        notifyDataChanged();
    }

    /**
     * Passes no SaveAction, so after the result arrives the host is told to close the panel, and
     * refresh=true queries the saved order again.
     */
    private void onConfirmClick(View v) {
        hideKeyboardAndNext();
        commitNewLineTrade(true, null);
    }

    private void onNextClick(View v) {
        hideKeyboardAndNext();
    }

    /**
     * Besides showing or hiding the sub-buttons, it reapplies the offset colors when the model is
     * an offset order, so the highlighted sub-button matches the model's buy or sell direction.
     */
    private void setOffsetButtonsVisible(boolean visible) {
        if (visible) {
            offsetLongButton.setVisibility(VISIBLE);
            offsetShortButton.setVisibility(VISIBLE);
        } else {
            offsetLongButton.setVisibility(GONE);
            offsetShortButton.setVisibility(GONE);
        }
        if (lineTradeModel != null && lineTradeModel.isOffset()) {
            setOffsetStyle();
            if (lineTradeModel.isBuy()) {
                setBuyOffsetStyle();
            } else if (lineTradeModel.isSell()) {
                setSellOffsetStyle();
            }
        }
    }

    /**
     * initViews must run before refreshForStock so the views that the refresh writes to exist;
     * hiding also closes the custom keyboard.
     */
    public void showWindow(boolean show) {
        if (show) {
            initViews(getContext());
            refreshForStock(stockRecord);

            setVisibility(VISIBLE);
        } else {
            hideKeyboardAndNext();
            setVisibility(GONE);
        }
    }

    public boolean isShowWindow() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Entering drag mode marks the model as dragged, which stops quote pushes from moving its
     * price and makes saveLineTrade ask before leaving; any other mode only records the value.
     */
    @Override
    public void setEditMode(int mode) {
        editMode = mode;
        if (mode == LINE_TRADE_DRAG_MODE) {
            if (lineTradeModel != null) {
                lineTradeModel.isDragged = true;
                PbLog.d("PbLineTrade", "go to drag mode. model is not empty again");
            }
        }
        if (mode == LINE_TRADE_DRAG_MODE) {
            goDragModeView();
        }
        PbLog.d("PbLineTrade", "set mode:" + mode);
    }

    /**
     * range[0] is the lowest and range[1] the highest price allowed, as the log line shows.
     */
    public void onVolumeUp(float[] range) {
        adjustPriceByStep(true, range);
        PbLog.d("PbLineTrade", "price range min:" + range[0] + " max:" + range[1]);
    }

    public void onVolumeDown(float[] range) {
        adjustPriceByStep(false, range);
        PbLog.d("PbLineTrade", "price range min:" + range[0] + " max:" + range[1]);
    }

    /**
     * 获取多媒体音量
     */
    private int getMediaVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 设置多媒体音量
     */
    private void setMediaVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Raises the volume by two steps, capped at the stream maximum; for example, 14 with a maximum
     * of 15 gives 16, clamped to 15.
     */
    private void increaseMediaVolume(int volume) {
        int v = volume + 2;
        if (v >= maxVolume) {
            v = maxVolume;
        }
        setMediaVolume(v);
    }

    /**
     * Lowers the volume by two steps with a floor of zero; for example, 1 gives -1, clamped to 0.
     */
    private void decreaseMediaVolume(int volume) {
        int v = volume - 2;
        if (v <= 0) {
            v = 0;
        }
        setMediaVolume(v);
    }

    /**
     * Moves the trigger price by one minPriceStep and clamps it into range; for example, value
     * "3500", step 1 and range [3400, 3501] go up to 3501, and a second press stays at 3501. The
     * result is formatted with the contract's decimals and the model is marked dragged.
     */
    private void adjustPriceByStep(boolean isUp, float[] range) {
        // No price yet, or the placeholder empty price, leaves nothing to step from.
        if (lineTradeModel == null || TextUtils.isEmpty(lineTradeModel.value) || lineTradeModel.value.equals(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE)) {
            return;
        }
        float price = PbSTD.StringToValue(lineTradeModel.value);
        if (isUp) {
            price += minPriceStep;
        } else {
            price -= minPriceStep;
        }
        if (price < range[0]) {
            price = range[0];
        }
        if (price > range[1]) {
            price = range[1];
        }
        lineTradeModel.value = PbViewTools.getStringByFloatPrice(price, stockRecord.PriceDecimal);
        lineTradeModel.isDragged = true;
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        if (dataListener != null) {
            dataListener.onDataChange();
        }
    }

    /**
     * Removes the pending timeout and delayed queries so none run against a detached view; later
     * posts create a new handler.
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
     * 查询未触发的画线交易
     */
    public void getUnTriggered() {
        PbLog.d("PbLineTrade", " request untriggered line trade");
        if (!isLoggedIn()) {
            return;
        }
        // Snapshot of the contract at request time, compared in the callback to drop results that
        // arrive after the user switched contracts.
        final PbStockRecord requestedRecord = new PbStockRecord();
        requestedRecord.copyData(stockRecord);
        PbLineTradeUtil.getUntriggerLineTrades(requestedRecord,
                (boolean success, PbLineTradeModel model) -> {
                    PbLog.d("PbLineTrade", " get untriggered return. success:" + success +
                            " mode:" + ((model == null ? "null" : model.toString())));
                    if (success && stockRecord != null) {
                        if (stockRecord.MarketID != requestedRecord.MarketID || (!stockRecord.ContractID.equalsIgnoreCase(requestedRecord.ContractID))) {
                            return;
                        }
                        setLineTradeModel(model);
                        if (model != null) {
                            // A clone keeps the baseline apart from later edits, so
                            // hasUnsavedChanges and a cancelled save can compare against or
                            // restore the saved state.
                            backup = (PbLineTradeModel) model.clone();
                        } else {
                            backup = null;
                        }
                        PbLog.d("PbLineTrade", "get untriggered success. set to new line model.");
                        if (dataListener != null) {
                            dataListener.onQueryLineTradeOver();
                        }
                    }
                }
        );
    }

    /**
     * 是否存在已提交的画线单
     */
    public boolean hasLineTrade() {
        return lineTradeModel != null && !lineTradeModel.isEmpty();
    }

    /**
     * 提交新增或修改的画线单
     */
    public void commitNewLineTrade(boolean refresh, SaveAction callback) {
        if (lineTradeModel == null) {
            return;
        }
        if (!checkTradeAvailable()) {
            return;
        }
        if (!validateOrderFields()) {
            return;
        }
        if (!prepareTradePrice()) {
            return;
        }
        if (!checkVolume(callback)) {
            return;
        }
        checkAndCommit(refresh, callback);
    }

    /**
     * 校验买卖相反的平仓的持仓情况
     */
    private void checkAndCommit(boolean refresh, SaveAction callback) {
        if (!isModelValid(backup) && isOppositeOffsetPair(lineTradeModel, backup)) {
            // The text names the new close direction: a sell closes longs (平多), a buy closes
            // shorts (平空).
            String damsg = lineTradeModel.isSell() ? "平多" : "平空";
            new PbAlertDialog(getContext()).builder()
                    .setMsg(String.format("当前画线平仓方向无持仓，是否继续下单(下单平仓方向改为:%s)?", damsg))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("下单", (v) -> onCommitConfirmClick(refresh, callback, v))
                    .setNegativeButton("取消", (v) -> onDismissClick(v))
                    .show();
        } else {
            commitWithPausedCheck(refresh, callback);
        }
    }

    /**
     * True only when both models exist, share a trade code, are both offset orders and have
     * opposite buy/sell directions.
     */
    private static boolean isOppositeOffsetPair(PbLineTradeModel model, PbLineTradeModel backup) {
        return backup != null &&
                model != null &&
                model.tradeCode.equals(backup.tradeCode) &&
                model.isOffset() &&
                backup.isOffset()
                && ((model.isBuy() && backup.isSell()) ||
                (model.isSell() && backup.isBuy()));
    }

    private void onCommitConfirmClick(boolean refresh, SaveAction callback, View v) {
        commitWithPausedCheck(refresh, callback);
    }

    /**
     * 校验暂停状态
     */
    private void commitWithPausedCheck(boolean refresh, SaveAction callback) {
        if (lineTradeModel.isPaused()) {
            new PbAlertDialog(getContext()).builder()
                    .setTitle("提示")
                    .setMsg("当前条件单已暂停，条件内容修改后是否立即运行")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("立即运行", (v) -> onRunNowClick(refresh, callback, v))
                    .setNegativeButton("保持暂停", (v) -> onKeepPausedClick(refresh, callback, v))
                    .show();
        } else {
            doCommitRequest(refresh, callback);
            hideKeyboardAndNext();
        }
    }

    private void onRunNowClick(boolean refresh, SaveAction callback, View v) {
        // Writes the status string "22" before committing; the keep-paused path sends the status
        // unchanged.
        lineTradeModel.status = "22";
        doCommitRequest(refresh, callback);
        hideKeyboardAndNext();
    }

    private void onKeepPausedClick(boolean refresh, SaveAction callback, View v) {
        doCommitRequest(refresh, callback);
        hideKeyboardAndNext();
    }

    private static void onDeleteCancelClick(View v) {
    }

    /**
     * 交易连接预处理
     */
    public boolean wtPrehandleTradeConnected() {
        return PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(
                PbJYDataManager.getInstance().getCurrentCid());
    }

    /**
     * 提交画线单请求
     */
    private void doCommitRequest(boolean refresh, SaveAction callback) {
        if (!wtPrehandleTradeConnected()) {
            return;
        }

        // Holds the model reference so the result marks this same object, even if lineTradeModel
        // is replaced while the request is pending.
        PbLineTradeModel model = lineTradeModel;
        if (model == null) {
            return;
        }
        showProgress();
        // Built before sending because success sets the model non-empty, which would turn a "新增"
        // title into "修改".
        String op = buildActionTitle(true);
        //15秒超时
        if (handler == null) {
            handler = new Handler();
        }
        // Clearing first keeps at most one timeout pending when commits are repeated.
        handler.removeCallbacks(commitTimeout);
        handler.postDelayed(commitTimeout, TIME_OUT);
        PbLineTradeUtil.commitLineTradeRequest(false, model, (boolean success, String cid) -> {
            onCommitResult(op, model, refresh, callback, success, cid);
        });
    }

    /**
     * Cancels the timeout, closes progress and shows "<action>成功" or "<action>失败"; the order of
     * the follow-up steps does not depend on success.
     */
    private void onCommitResult(String op, PbLineTradeModel model, boolean refresh, SaveAction callback,
                                boolean success, String cid) {
        if (handler != null) {
            handler.removeCallbacks(commitTimeout);
        }
        closeProgress();
        showMessage(op + (success ? "成功" : "失败"));
        if (success) {
            // Marks the model as saved, so later titles say "修改" and setInitLineTradeMode replaces
            // it instead of reusing it.
            model.setEmpty(false);
        }
        if (refresh) {
            if (handler == null) {
                handler = new Handler();
            }
            // Queries the saved order again after QUERY_DELAY to pick up the id and state it now
            // has, even after a failure.
            handler.postDelayed(() -> refreshUntriggeredDelayed(), QUERY_DELAY);
        }
        // A SaveAction takes over what happens next; without one the panel is closed.
        if (null != callback) {
            callback.afterCommit();
        } else {
            if (dataListener != null) {
                dataListener.showTradeLineWindow(false);
            }
        }
    }

    /**
     * Only dismisses the dialog; a result that arrives later is still handled by onCommitResult.
     */
    private void onCommitTimeout() {
        closeProgress();
    }

    /**
     * True when there is no model, no id, or no offset, or when the direction fits the positions;
     * a saved buy-offset order is false when isTotalSellPing holds, and a saved sell-offset order
     * is false when isTotalBuyPing holds.
     */
    private boolean isModelValid(PbLineTradeModel model) {
        return model == null || TextUtils.isEmpty(model.id) || !model.isOffset()
                || ((!model.isBuy() || !PbTradeUtils.isTotalSellPing(mPositions))
                && (!model.isSell() || !PbTradeUtils.isTotalBuyPing(mPositions)));
    }

    /**
     * 刷新未触发的画线单
     */
    private void refreshUntriggeredDelayed() {
        getUnTriggered();
    }

    /**
     * An order without an id was never saved, so it is reset locally and the panel closes with no
     * request; otherwise a delete request is sent by id.
     */
    private void deleteLineTrade(boolean refresh) {
        if (!checkTradeAvailable()) {
            return;
        }
        if (lineTradeModel == null) {
            return;
        }
        if (TextUtils.isEmpty(lineTradeModel.id)) {
            setLineTradeModel(null);
            closeTradeLineWindow();
            return;
        }
        String op = buildActionTitle(false);
        PbLineTradeUtil.deleteLineTrade(lineTradeModel.id,
                (boolean success, String cid) -> {
                    onDeleteResult(op, refresh, success, cid);
                }
        );
    }

    /**
     * On failure the model is kept; the follow-up query runs whenever refresh is set, whatever the
     * outcome.
     */
    private void onDeleteResult(String op, boolean refresh, boolean success, String cid) {
        showMessage(op + (success ? "成功" : "失败"));
        if (success) {
            setLineTradeModel(null);
            closeTradeLineWindow();
        }
        if (refresh) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(() -> refreshUntriggeredAfterDelete(), QUERY_DELAY);
        }
    }

    private void refreshUntriggeredAfterDelete() {
        getUnTriggered();
    }

    /**
     * Returns "新增条件单" for an unsaved model, "修改条件单" for a saved one, or "删除条件单"; result messages
     * append 成功 or 失败.
     */
    private String buildActionTitle(boolean isNew) {
        StringBuilder sb = new StringBuilder();
        if (isNew) {
            sb.append(lineTradeModel.isEmpty() ? "新增" : "修改");
            sb.append("条件单");
        } else {
            sb.append("删除");
            sb.append("条件单");
        }
        return sb.toString();
    }

    private void closeTradeLineWindow() {
        if (dataListener != null) {
            dataListener.showTradeLineWindow(false);
        }
    }

    /**
     * The host calls this before leaving an edit; it calls action at once when there is nothing to
     * save, otherwise after the user chooses. If a confirmed save stops at one of
     * commitNewLineTrade's gates, action is not called.
     */
    public void saveLineTrade(SaveAction action, boolean changed) {
        if (lineTradeModel == null || isNormalMode()) {
            action.afterCommit();
            return;
        }
        // A price moved by dragging or volume keys counts as a change even when isChanged reports
        // none.
        if (isDragged() || hasUnsavedChanges()) {
            new PbAlertDialog(getContext()).builder()
                    .setTitle("提示")
                    .setMsg("是否保存当前画线单")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("保存", (v) -> onSaveConfirmClick(action, v))
                    .setNegativeButton("取消", (v) -> onSaveCancelClick(action, v))
                    .show();
        } else {
            action.afterCommit();
        }
    }

    private void onSaveConfirmClick(SaveAction action, View v) {
        commitNewLineTrade(false, action);
    }

    public interface SaveAction {
        void afterCommit();
    }

    /**
     * Discards the edits by restoring a clone of the backup, or null when no saved order exists.
     */
    private void onSaveCancelClick(SaveAction action, View v) {
        //不保存，恢复为备份的model
        lineTradeModel = backup == null ? null : (PbLineTradeModel) backup.clone();
        action.afterCommit();
    }

    /**
     * With no model it returns false; otherwise the model compares itself to backup, which may be
     * null.
     */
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
     * Each message gets a new Handler for its auto-dismiss timer.
     */
    private void showMessage(String msg) {
        if (getContext() != null) {
            PbAutoDismissDialog.autoDismiss(getContext(), msg, new Handler());
        }
    }

    /**
     * 校验必填参数 委托方向等
     *
     * @return 是否通过校验
     */
    private boolean validateOrderFields() {
        if (lineTradeModel == null) {
            return false;
        }
        //买卖方向
        if (TextUtils.isEmpty(lineTradeModel.direction)) {
            showMessage("请选择委托方向");
            return false;
        }
        //开平标志
        if (TextUtils.isEmpty(lineTradeModel.kpbz)) {
            showMessage("请选择委托方向");
            return false;
        }
        if (!isModelValid(lineTradeModel)) {
            showMessage("请选择委托方向");
            return false;
        }
        if (TextUtils.isEmpty(lineTradeModel.contractName)) {
            lineTradeModel.contractName = PbTradeUtils.getContractName(stockRecord);
        }
        if (TextUtils.isEmpty(lineTradeModel.tjdName)) {
            lineTradeModel.tjdName = lineTradeModel.contractName + "的画线下单";
        }
        return true;
    }

    /**
     * Checks login, then trade-list support, then a bound account, and stops at the first failure
     * with its own message.
     */
    private boolean checkTradeAvailable() {
        if (!isLoggedIn()) {
            showMessage("该户已退出交易登录");
            return false;
        }
        if (!isTradeListSupported()) {
            showMessage("该合约暂不支持交易");
            return false;
        }
        if (!hasBindAccount()) {
            showMessage("条件单功能不可用");
            return false;
        }
        return true;
    }

    /**
     * A price that parses to 0 is refused; otherwise the quote record is reloaded before the trade
     * price and operator are written into the model from it.
     */
    private boolean prepareTradePrice() {
        if (lineTradeModel == null) {
            return false;
        }
        String value = lineTradeModel.value;
        float price = PbSTD.StringToValue(value);
        if (price == 0) {
            showMessage("无法获取正确的价格");
            return false;
        }
        loadQHStockRecord(stockRecord);
        PbLineTradeUtil.setTradePrice(lineTradeModel, PbLineTradeUtil.getDefaultWTPrice(), value);
        PbLineTradeUtil.setOperator(lineTradeModel, stockRecord);
        return true;
    }

    /**
     * Reads the count field into the model; for an offset order it compares the amount with the
     * closable quantity of that direction.
     */
    private boolean checkVolume(SaveAction callback) {
        if (lineTradeModel == null) {
            return false;
        }
        EditText tv = getCountEditText();
        String amountStr = tv.getText().toString();
        int amount = PbSTD.StringToInt(amountStr);
        if (amount == 0) {
            showMessage("请输入下单手数");
            return false;
        }
        lineTradeModel.volume = amount;
        if (lineTradeModel.isOffset()) {
            int by = mPositions[0];
            int sy = mPositions[1];
            int bk = mPositions[2];
            int sk = mPositions[3];
            int sl = mPositions[4];
            int tt = mPositions[5];
            int vol = 0;
            int posi = 0;
            // For example, a buy close with slots [2, 0, 3, 0, 5, 0] allows 3+2=5 and reports
            // total 5, so an amount of 8 shows the three-button dialog, and "按可用下单" commits 5.
            if (lineTradeModel.isBuy()) {
                vol = bk + by;
                posi = sl;
            } else {
                vol = sk + sy;
                posi = tt;
            }
            // Any dialog here returns false; its buttons resume at checkAndCommit with
            // refresh=true, so the dialog path always queries again after the commit.
            if (amount > vol) {
                String msg = String.format("当前输入数量超过可用数量，总仓:%s, 可用:%s", posi, vol);
                // With nothing closable there is no "use available" choice, only continue or
                // cancel.
                if (vol == 0) {
                    new PbAlertDialog(getContext()).builder()
                            .setMsg(msg)
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(false)
                            .setButton1("继续下单", (v) -> onVolumeConfirmClick(callback, v))
                            .setButton2("取消", (v) -> onOrderCancelClick(v))
                            .show();
                } else {
                    final int availableVol = vol;
                    new PbAlertDialog(getContext()).builder()
                            .setMsg(msg)
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(false)
                            .setButton1("按可用下单", (v) -> onUseAvailableVolume(availableVol, callback, v))
                            .setButton2("继续下单", (v) -> onContinueOrderClick(callback, v))
                            .setButton3("取消", (v) -> onVolumeCancelClick(v))
                            .show();
                }
                return false;
            }
        }
        return true;
    }

    private void onVolumeConfirmClick(SaveAction callback, View v) {
        checkAndCommit(true, callback);
    }

    private static void onVolumeCancelClick(View v) {
    }

    private void onUseAvailableVolume(int vol, SaveAction callback, View v) {
        lineTradeModel.volume = vol;
        checkAndCommit(true, callback);
    }

    private void onContinueOrderClick(SaveAction callback, View v) {
        checkAndCommit(true, callback);
    }

    private static void onOrderCancelClick(View v) {
    }

    /**
     * Same trade-list check as checkTradeAvailable, without the login and account checks.
     */
    public boolean checkInTradeList() {
        if (!isTradeListSupported()) {
            showMessage("该合约暂不支持交易");
            return false;
        }
        return true;
    }

    private boolean isLoggedIn() {
        return PbTradeUtils.isInLoginState(stockRecord);
    }

    private boolean isTradeListSupported() {
        return PbTradeUtils.isInTradeListFlag(stockRecord);
    }

    /**
     * Only a non-empty current bind id counts as bound.
     */
    private boolean hasBindAccount() {
        PbBindAccountManager manager = PbBindAccountManager.getInstance();
        String bindid = manager.getCurrentBindId();
        if (TextUtils.isEmpty(bindid)) {
            return false;
        }
        return true;
    }

    /**
     * 设置处于平仓状态时的买入按钮
     */
    private void setBuyOffsetStyle() {
        setButtonColors(offsetShortButton, "c_6_3", "c_1_5");
        setButtonColors(offsetButton, "c_6_3", "c_1_5");
        setButtonColors(offsetLongButton, "c_2_9", "c_1_6");
        setButtonColors(buyButton, "c_2_9", "c_1_6");
        setButtonColors(sellButton, "c_2_9", "c_1_6");

    }

    /**
     * 设置处于平仓状态时的卖出按钮
     */
    private void setSellOffsetStyle() {
        setButtonColors(offsetLongButton, "c_6_3", "c_1_5");
        setButtonColors(offsetButton, "c_6_3", "c_1_5");
        setButtonColors(offsetShortButton, "c_2_9", "c_1_6");
        setButtonColors(buyButton, "c_2_9", "c_1_6");
        setButtonColors(sellButton, "c_2_9", "c_1_6");
    }

    /**
     * True when either side alone can be closed; onOffsetClick and refreshButtonState then treat
     * closing as having one direction.
     */
    private boolean isTotalPing() {
        return PbTradeUtils.isTotalBuyPing(mPositions) || PbTradeUtils.isTotalSellPing(mPositions);
    }

    private boolean isPositionChange() {
        return PbTradeUtils.isSuoChange(mPositions);
    }

    /**
     * 设置处于买入状态时的按钮
     */
    private void setBuyOpenStyle() {
        setButtonColors(buyButton, "c_22_10", "c_1_5");
        setButtonColors(sellButton, "c_2_9", "c_1_6");
        setButtonColors(offsetButton, "c_2_9", "c_1_6");
    }

    /**
     * 设置处于卖出状态时的按钮
     */
    private void setSellOpenStyle() {
        setButtonColors(sellButton, "c_22_11", "c_1_5");
        setButtonColors(buyButton, "c_2_9", "c_1_6");
        setButtonColors(offsetButton, "c_2_9", "c_1_6");
    }

    /**
     * 设置处于平仓状态时的按钮
     */
    private void setOffsetStyle() {
        setButtonColors(offsetButton, "c_22_9", "c_1_5");
        setButtonColors(buyButton, "c_2_9", "c_1_6");
        setButtonColors(sellButton, "c_2_9", "c_1_6");
    }

    /**
     * 刷新按钮状态
     */
    private void refreshButtonState() {
        if (contentView == null || getVisibility() != VISIBLE) {
            return;
        }
        resetButtonState();
        if (lineTradeModel != null) {
            if (lineTradeModel.isOpen()) {
                if (lineTradeModel.isBuy()) {
                    setBuyOpenStyle();
                } else if (lineTradeModel.isSell()) {
                    setSellOpenStyle();
                }
            } else {
                if (lineTradeModel.isOffset()) {
                    // Without positions an offset order shows the neutral reset state.
                    if (PbTradeUtils.isNOCC(mPositions)) {
                        return;
                    }
                    if (isTotalPing()) {
                        // When the saved direction no longer fits the positions, the buttons also
                        // stay neutral.
                        if (!isModelValid(lineTradeModel)) {
                            return;
                        }
                        offsetLongButton.setVisibility(GONE);
                        offsetShortButton.setVisibility(GONE);
                        offsetButton.setClickable(true);
                        setOffsetStyle();
                        offsetButton.setText("平");
                    } else {
                        // When both sides can be closed, the main button label is set to the
                        // matching sub-option so onOffsetClick can read the direction back from
                        // it.
                        if (isPositionChange()) {
                            if (lineTradeModel.isBuy()) {
                                setBuyOffsetStyle();
                                offsetButton.setText(offsetShortButton.getText());
                            } else if (lineTradeModel.isSell()) {
                                setSellOffsetStyle();
                                offsetButton.setText(offsetLongButton.getText());
                            }
                        }
                    }
                }
            }
            if (countKeyboard != null) {
                countKeyboard.setCountOrder();
            }
        }
    }

    /**
     * Clears every highlight, hides the sub-buttons, resets the label to "平" and refreshes the
     * count text, so each refresh starts from the same state.
     */
    private void resetButtonState() {
        setButtonColors(buyButton, "c_2_9", "c_1_6");
        setButtonColors(sellButton, "c_2_9", "c_1_6");
        setButtonColors(offsetButton, "c_2_9", "c_1_6");

        setButtonColors(offsetLongButton, "c_2_9", "c_1_6");
        setButtonColors(offsetShortButton, "c_2_9", "c_1_6");

        if (offsetLongButton != null) {
            offsetLongButton.setVisibility(GONE);
        }

        if (offsetShortButton != null) {
            offsetShortButton.setVisibility(GONE);
        }

        if (offsetButton != null) {
            offsetButton.setClickable(true);
            offsetButton.setText("平");
        }
        refreshTradeCountText();
    }


    /**
     * Drops the previous contract's order and baseline before refreshing, so they are never shown
     * or saved against the new contract.
     */
    @Override
    public void onStockChange() {
        if (dataListener != null) {
            stockRecord = dataListener.getStockRecord();
            lineTradeModel = null;
            backup = null;
            refreshForStock(stockRecord);
        }
    }

    /**
     * Loads the quote record first so the price step, decimals and positions use it, then requests
     * margin data and the saved order for this contract.
     */
    private void refreshForStock(PbStockRecord record) {
        loadQHStockRecord(record);
        refreshMinPriceStep();
        refreshCommonState();
        requestBZJ();
        refreshBaoZhengJin();
        getUnTriggered();
        hideKeyboardAndNext();
        if (stockRecord != null) {
            PbLog.d("PbLineTrade", "on stock change. code info:" + stockRecord.getCodeInfo().ContractName);
        } else {
            PbLog.d("PbLineTrade", "on stock change. code info is null");
        }
    }

    /**
     * Replaces a null or already saved model with a fresh empty one, and reuses an unsaved model
     * with its id cleared; leaving the saved object untouched keeps references held by a pending
     * commit valid.
     */
    protected void setInitLineTradeMode() {
        if (lineTradeModel == null) {
            lineTradeModel = PbLineTradeUtil.createEmptyLineTradeModel(stockRecord);
        } else if (!lineTradeModel.isEmpty()) {
            lineTradeModel = PbLineTradeUtil.createEmptyLineTradeModel(stockRecord);
        } else {
            lineTradeModel.setEmpty(true);
            lineTradeModel.id = "";
        }
        PbLog.d("PbLineTrade", " setInitLineTradeMode. set id empty");
    }

    /**
     * Null never stays null here: it becomes an empty model tied to stockRecord, and the buttons
     * are then restyled.
     */
    public void setLineTradeModel(PbLineTradeModel model) {
        PbLog.d("PbLineTrade", " setLineTradeModel : " + (model == null ? " null" : model.toString()));
        if (model == null) {
            setInitLineTradeMode();
        } else {
            lineTradeModel = model;
        }
        refreshButtonState();
    }

    /**
     * 重置画线单数据
     */
    @Override
    public void resetLineTradeData() {
        new PbAlertDialog(getContext()).builder()
                .setTitle("提示")
                .setMsg("是否删除当前画线")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("删除", (v) -> onDeleteClick(v))
                .setNegativeButton("取消", (v) -> onDeleteCancelClick(v))
                .show();
    }

    /**
     * The panel closes right away, before the delete result arrives.
     */
    private void onDeleteClick(View v) {
        deleteLineTrade(true);
        if (dataListener != null) {
            dataListener.showTradeLineWindow(false);
        }
    }

    /**
     * 当前画线单不为空时，重置为空画线单
     */
    public void retSetIfLineTradeEmpty() {
        if (lineTradeModel != null) {
            setLineTradeModel(null);
        }
    }

    /**
     * 当前画线单为空时，需要生成一个默认的画线单
     */
    public void createIfLineTradeEmpty(PbStockRecord record) {
        if (lineTradeModel == null) {
            setLineTradeModel(PbLineTradeUtil.createEmptyLineTradeModel(record));
        }
    }

    /**
     * 获取画线单
     */
    @Override
    public PbLineTradeModel getLineTradeData() {
        return lineTradeModel;
    }

    /**
     * 画线单触发价变化
     */
    @Override
    public void setLineTradePrice(float price) {
        if (lineTradeModel != null) {
            if (stockRecord == null) return;
            price = price * 1.0f / stockRecord.PriceRate;
            price = (int) (price / minPriceStep) * minPriceStep;
            lineTradeModel.value = PbViewTools.getStringByFloatPrice(price, stockRecord.PriceDecimal);
        }
    }

    @Override
    public int getEditMode() {
        return editMode;
    }

    public boolean isEditMode() {
        return editMode == LINE_TRADE_EDIT_MODE;
    }

    public boolean isInLineTradeMode() {
        return isDragMode() || isEditMode();
    }

    public boolean isDragMode() {
        return editMode == LINE_TRADE_DRAG_MODE;
    }

    public boolean isNormalMode() {
        return editMode == LINE_TRADE_NORMAL_MODE;
    }

    /**
     * The market price moves the trigger only on an unsaved order the user has not dragged.
     */
    private void setNewHQPrice(int price) {
        if (lineTradeModel != null) {
            if (lineTradeModel.isEmpty() && !lineTradeModel.isDragged) {
                setLineTradePrice(price);
            }
        }
    }

    /**
     * The record is replaced only when the quote lookup for its code info succeeds; otherwise
     * stockRecord keeps its previous value.
     */
    private void loadQHStockRecord(PbStockRecord record) {
        if (record == null) {
            return;
        }
        PbCodeInfo info = record.getCodeInfo();
        if (info != null) {
            PbStockRecord hqRecord = new PbStockRecord();
            boolean success = PbTradeUtils.getQHStockHQData(hqRecord, info);
            if (success) {
                stockRecord = hqRecord;
            }
        }
    }

    /**
     * Refreshes the quote record, then lets the new last price move an untouched unsaved order.
     */
    @Override
    public void onHQPush(PbStockRecord record) {
        loadQHStockRecord(record);
        setNewHQPrice(record.HQRecord.nLastPrice);
    }

    /**
     * Positions change which directions are valid, so after QUERY_DELAY the saved order is queried
     * again.
     */
    @Override
    public void onChiCangUpdate(PbStockRecord record) {
        updatePositions(record);
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(() -> refreshUntriggeredAfterChiCang(), QUERY_DELAY);
    }

    private void refreshUntriggeredAfterChiCang() {
        getUnTriggered();
    }

    public boolean isLineTradeSameId(PbNotificationBean bean) {
        return PbLineTradeUtil.isLineTradeSameId(bean, lineTradeModel);
    }

    /**
     * Closing first keeps dialogs from stacking; the dialog can't be cancelled and consumes back
     * presses, so only a result or the timeout closes it.
     */
    protected void showProgress() {
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(getContext(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            TextView textView = (TextView) progressDialog.findViewById(R.id.loading_text);
            textView.setText("正在发送请求...");
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(
                    (DialogInterface dialog, int keyCode, KeyEvent event) -> {
                        return isBackKeyDown(dialog, keyCode, event);
                    }
            );
        }
        progressDialog.show();
    }

    /**
     * Consumes only the back key's down event.
     */
    private static boolean isBackKeyDown(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    /**
     * Also sets the dialog to null, so the next showProgress builds a new one.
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

    /**
     * Falls back to 0.01 when there is no trade data or no matching trade item.
     */
    public void refreshMinPriceStep() {
        minPriceStep = 0.01f;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        if (stockRecord != null) {
            PbTradeDataItem item = tradeData.getTradeDataItem(stockRecord.MarketID, stockRecord.ContractID);
            if (item != null) {
                minPriceStep = PbSTD.StringToValue(item.strMinPrice);
                PbLog.d("PbLineTrade", " get min price step:" + (item.strMinPrice));
            }
        }
    }

    /**
     * Updates decimals and positions and clears mKMSL before refreshing the count and buttons,
     * which read those values.
     */
    private void refreshCommonState() {
        refreshPriceDecimal();
        updatePositions(stockRecord);
        resetMKMSL();
        resetTradeCountAndRefresh();
    }

    private void refreshPriceDecimal() {
        if (countKeyboard != null) {
            countKeyboard.setDefaultAmountChange();
        }

        if (stockRecord != null) {
            mPriceDotLen = stockRecord.PriceDecimal;
        }
    }

    private void resetTradeCountAndRefresh() {
        refreshTradeCountText();
        refreshButtonState();
    }

    private void resetMKMSL() {
        mKMSL = new int[4];
    }

    /**
     * Zeroed first, so a missing trade data object means no positions instead of the previous
     * contract's.
     */
    private void updatePositions(PbStockRecord codeInfo) {
        mPositions = new int[6];
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        mPositions = PbTradeUtils.updatePositionStatus(tradeData, codeInfo);
    }

    /**
     * Shows "--" without a stock, the model's volume when it is positive, or otherwise the saved
     * default (1 when unset).
     */
    private void refreshTradeCountText() {
        EditText et = getTradeCount();
        if (et == null) {
            return;
        }
        if (stockRecord == null) {
            getTradeCount().setText("--");
            return;
        }
        if (lineTradeModel != null && lineTradeModel.volume > 0) {
            getTradeCount().setText(String.valueOf(lineTradeModel.volume));
            return;
        }
        int amount;
        amount = getDefaultQuickTradeAmout();
        getTradeCount().setText(String.valueOf(amount));
    }

    private int getDefaultQuickTradeAmout() {
        PbPreferenceEngine cfg = PbPreferenceEngine.getInstance();
        return cfg.getInt("MySettingConfig", "Default_KMKM_NUM_QH_USER", 1);
    }

    /**
     * Typing writes the count into the model through the watcher; touching swaps the system
     * keyboard for the custom one.
     */
    private void bindCountWatcher(EditText editText) {
        editText.addTextChangedListener(new TradeCountTextWatcher(editText, null));

        editText.setOnTouchListener((View view, MotionEvent event) -> {
            return onCountTouch(editText, view, event);
        });
    }

    /**
     * Any touch highlights the field border; on release the system input is disabled and hidden
     * and the custom keyboard shown. Returning false lets the EditText still handle the touch,
     * while true with no stock consumes it.
     */
    private boolean onCountTouch(EditText editText, View view, MotionEvent event) {
        setCountBorder(getCountOuterLayout(), true);
        if (stockRecord == null) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            editText.setInputType(InputType.TYPE_NULL);
            PbTradeDetailUtils.hideSoftInputMethod(editText, PbActivityStack.getInstance().currentActivity());

            showKeyboardForInput();
            countKeyboard.setInitInputFlag(true);
        }
        return false;
    }

    private RelativeLayout getCountOuterLayout() {
        return (RelativeLayout) findViewById(R.id.pb_linetrade_count_out_layout);
    }

    private void setCountBorder(View view, boolean selected) {
        if (view == null) {
            return;
        }
        if (selected) {
            if (PbThemeManager.getInstance().isBlackTheme()) {
                view.setBackground(getContext().getResources().getDrawable(R.drawable.pb_quick_trade_count_boader_selected_black));
            } else {
                view.setBackground(getContext().getResources().getDrawable(R.drawable.pb_quick_trade_count_boader_selected));
            }
        } else {
            if (PbThemeManager.getInstance().isBlackTheme()) {
                view.setBackground(getContext().getResources().getDrawable(R.drawable.pb_quick_trade_count_boader_normal_black));
            } else {
                view.setBackground(getContext().getResources().getDrawable(R.drawable.pb_quick_trade_count_boader_normal));
            }
        }

    }

    /**
     * Landscape also shows the Next button, and opening the keyboard collapses the offset
     * sub-buttons.
     */
    private void showKeyboardForInput() {
        if (countKeyboard != null) {
            countKeyboard.showKeyboard();
        }
        if (!isPortrait) {
            getNextButtonView().setVisibility(VISIBLE);
        }
        setOffsetButtonsVisible(false);
    }

    public void goDragModeView() {
        hideKeyboardAndNext();
    }

    private void hideKeyboardAndNext() {
        if (countKeyboard != null) {
            countKeyboard.hideKeyboard();
        }
        if (!isPortrait && getNextButtonView() != null) {
            getNextButtonView().setVisibility(GONE);
        }
    }

    private View getNextButtonView() {
        return findViewById(R.id.pb_next_setting);
    }

    /**
     * Negative counts are ignored; any other value is written to the model and the host is
     * notified.
     */
    private void setCount(int count) {
        if (lineTradeModel != null) {
            if (count >= 0) {
                lineTradeModel.volume = count;
                if (dataListener != null) {
                    dataListener.onDataChange();
                }
            }
        }
    }

    private void setButtonColors(PbRoundTextView button, String backgroundColorId, String textColorId) {
        if (button == null) {
            return;
        }
        button.setBackgroungColor(PbThemeManager.getInstance().getColorById(backgroundColorId));
        button.setTextColor(PbThemeManager.getInstance().getColorById(textColorId));
    }

    private EditText getTradeCount() {
        return getCountEditText();
    }

    private EditText getCountEditText() {
        return countEditText;
    }

    /**
     * The keyboard gets the count field through a supplier, so it always writes to the current
     * countEditText.
     */
    private void initKeyboard() {
        countKeyboard = (PbQuickTradeCountKeyBoard) findViewById(R.id.pb_line_trade_count_keyboard);
        countKeyboard.setInput(() -> getKeyboardInput());
    }

    private EditText getKeyboardInput() {
        return getCountEditText();
    }

    private static void onDismissClick(View v) {
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (countKeyboard != null) {
            countKeyboard.onThemeChanged();
        }
    }

    /**
     * Created once; market and code come from the order when there is one, else from the stock
     * record, else null.
     */
    private void initBZJUtil() {
        if (pbBZJLUtil == null) {
            pbBZJLUtil = new PbBZJLUtil(new PbBZJLUtil.IPPBZJData() {
                @Override
                public String getMarketCode() {
                    if (lineTradeModel != null) {
                        return lineTradeModel.tradeMarket;
                    } else if (stockRecord != null) {
                        return PbTradeUtils.getTradeMarketCode(stockRecord);
                    }
                    return null;
                }

                @Override
                public String getTradeCode() {
                    if (lineTradeModel != null) {
                        return lineTradeModel.tradeCode;
                    } else if (stockRecord != null) {
                        return PbTradeUtils.getTradeStockCode(stockRecord);
                    }
                    return null;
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
     * Stores the pushed data, and redraws the value only while the panel is visible.
     */
    public void updateBZJData(JSONObject subscribedData, int macID) {
        if (pbBZJLUtil != null) {
            pbBZJLUtil.updateBZJData(subscribedData, macID);
            if (getVisibility() == VISIBLE) {
                refreshBaoZhengJin();
            }
        }
    }

    public void requestBZJ() {
        pbBZJLUtil.requestBZJ();
    }

    /**
     * Uses the order's trigger price when a model exists, otherwise the last price scaled by
     * PriceRate and formatted with the contract's decimals; 0 means the value is hidden.
     */
    private int getBZJ() {
        float zdf;
        int bzj = 0;//默认是0 不显示
        if (pbBZJLUtil != null) {
            if (lineTradeModel != null) {
                bzj = pbBZJLUtil.getBZJ(lineTradeModel.value);
            } else {
                if (stockRecord != null && stockRecord.HQRecord != null) {
                    zdf = stockRecord.HQRecord.nLastPrice * 1.0f / stockRecord.PriceRate;
                    String refPrice = PbViewTools.getStringByFloatPrice(zdf, stockRecord.PriceDecimal);
                    bzj = pbBZJLUtil.getBZJ(refPrice);
                }
            }
        }
        return bzj;
    }

    /**
     * Only the landscape layout shows this area: a zero value hides it and any other value shows
     * the number; in portrait nothing changes.
     */
    private void refreshBaoZhengJin() {
        if (contentView == null) {
            return;
        }
        int bzj = getBZJ();
        if (bzj == 0) {
            if (!isPortrait) {
                if (contentView.findViewById(R.id.pb_baozhengjin_rl_land) != null) {
                    contentView.findViewById(R.id.pb_baozhengjin_rl_land).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (!isPortrait) {
                if (contentView.findViewById(R.id.pb_baozhengjin_rl_land) != null) {
                    contentView.findViewById(R.id.pb_baozhengjin_rl_land).setVisibility(View.VISIBLE);
                    if (contentView.findViewById(R.id.baozhengjin_tv) != null) {
                        TextView mTVBaoZhengJin = (TextView) contentView.findViewById(R.id.baozhengjin_tv);
                        mTVBaoZhengJin.setText(String.valueOf(bzj));
                    }
                }
            }
        }
    }

    /**
     * Throws when no listener has been set; see IPLineTradeData.
     */
    private int getPageId() {
        return dataListener.getPageId();
    }

    /**
     * Keeps the cursor at the end after each edit and copies the parsed number into the model
     * through setCount.
     */
    public class TradeCountTextWatcher implements TextWatcher {

        private EditText mEditText;

        public TradeCountTextWatcher(EditText editText, TextView textView) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = mEditText.getText().length();
            mEditText.setSelection(len);
            setCount(PbSTD.StringToInt(mEditText.getText().toString()));
        }

        private void checkCountRange(Editable text) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            int len = mEditText.getText().length();
            try {
                if (Integer.parseInt(text.toString()) > 100000) {
                    Toast.makeText(getContext(), "请输入范围在0-100000之间的整数", Toast.LENGTH_SHORT).show();
                    mEditText.setText(mEditText.getText().subSequence(0, len - 1));
                    mEditText.setSelection(len - 1);
                } else {
                    mEditText.setSelection(len);
                }

            } catch (Exception e) {
                mEditText.setText("1");
            }

        }

    }

    /**
     * Saves the typed count before an orientation switch; returns null before the layout exists.
     */
    @Override
    public Serializable getSwitchState() {
        if (contentView == null) {
            return null;
        }
        LineTradeState state = new LineTradeState();
        state.count = getTradeCount().getText().toString();
        PbLog.d("PbLineTradeEditWindow-landswitch-", "PbLineTradeEditWindow getSwitchState. input count:" + state.count);
        return state;
    }

    /**
     * Restoring the text fires the count watcher, so the model's volume is updated along with the
     * field.
     */
    @Override
    public Serializable onSwitchOver(Bundle state) {
        LineTradeState s = null;
        if (state != null) {
            s = (LineTradeState) state.getSerializable(getBundleKey());
            if (s != null) {
                if (getTradeCount() != null) {
                    getTradeCount().setText(s.count);
                }
                PbLog.d("PbLineTradeEditWindow-landswitch-", "PbLineTradeEditWindow onSwitchOver. input count:" + s.count);
            }
        }
        return s;
    }

    /**
     * The saved state is stored and read under this key in the switch Bundle.
     */
    @Override
    public String getBundleKey() {
        return LOG_TAG;
    }

    /**
     * Holds only the count text, kept as a String so partial input such as an empty field survives
     * the switch.
     */
    class LineTradeState implements Serializable {
        String count;
    }
}
