package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbViewFlipper;
import com.galrero.pbmobile.customui.keyboard.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PbZQTradeBuyFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbAutoRefreshHqWithNetworkInter {
    private RelativeLayout mRootLayout;
    private RelativeLayout inputLayout;
    private EditText countEdit;//数量输入框
    private ImageView clearButton;//清除按钮
    private PbAutoScaleTextView dtPriceText;
    private TextView feeText;//预估金额文本
    private LinearLayout orderTypeLayout;//预估金额弹窗布局
    private RadioButton rzRqModeButton1;
    private LinearLayout firstLinearLayout;
    private RadioButton rzRqModeButton2;
    private RadioButton priceModeDsjButton;
    private RadioButton kcRadio;
    private RadioButton ccRadio;
    private TextView askCountText;
    private TextView[] askPriceTexts;
    protected boolean mIsBuyOrSellView = true;//交易方向
    private LinearLayout layoutRight;
    private Button buyButton;
    private Button searchCancelBtn;
    TextView clearTextView;
    TextView extraTextView;
    PbViewFlipper viewFlipper;
    boolean bondsBackReverse;
    private PopupWindow estimatePopup;//预估金额弹窗
    private int currentViewIndex = 0;
    private PbCodeInfo codeInfo = null;//债券编码对象
    private PbStockRecord stockRecord = null;//债券数据对象
    private boolean isRequestIdle = true;
    private Timer autoRefreshTimer = null;
    private Dialog progressDialog;
    protected char mMMLB;
    protected int mOwner, mReceiver;
    private PbZqOrderCountKeyBoard countKeyBoard;
    private int currentPageId;
    private int[] buyCountArray;//买入数量集合，用于比例快捷下单集合
    private TextView[] assetLabelTexts;
    private View holdPanelView;


    class ZQAmountTextWatcher implements TextWatcher {
        private EditText editText;

        private String previousText;

        public ZQAmountTextWatcher(EditText text) {
            editText = text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change moves the cursor to the end. setSelection does not change the text, so
            // this watcher is not called again.
            int length = editText.getText().length();
            editText.setSelection(length);

            // No estimate is shown for an empty field or before a quote record is loaded.
            if (length > 0) {
                if (stockRecord != null) {
                    int volume = PbSTD.StringToInt(editText.getText().toString().trim());
                    showPricePopupDelayed(volume);
                }
            }
        }
    }

    class ZQPriceTextWatcher implements TextWatcher {
        private EditText editText;
        private EditText amountEdit;

        private String previousText;

        public ZQPriceTextWatcher(EditText text, EditText amountEdit) {
            this.editText = text;
            this.amountEdit = amountEdit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = editText.getText().length();
            editText.setSelection(length);

            if (length > 0) {
                // The estimate is skipped when the price text is unchanged, ignoring case, such as
                // a setText with the same value. It uses the amount field, not this field.
                if (stockRecord != null
                        && !editText.getText().toString().trim().equalsIgnoreCase(previousText)) {
                    int amount = PbSTD.StringToInt(amountEdit.getText().toString().trim());
                    showPricePopupDelayed(amount);
                }
            }
        }
    }


    /**
     * 交易输入类型输入
     *
     * @param type
     */
    protected void procTypeInput(int type) {
        int count = 0;
        if (mIsBuyOrSellView) {//买入状态，按照可买数量比例进行下单
            int stockMai = buyCountArray[0];
            // With nothing buyable the field shows 0, and no fraction is worked out.
            if(stockMai == 0){
                countEdit.setText("0");
                return;//重置为0不能交易,不异常
            }

            switch (type) {
                case 0:
                    // Rounds down to whole lots of 100. With 1,234 buyable, quarter gives
                    // 1234/4=308, then 308/100*100=300. Dividing by the fraction before the lot
                    // rounding keeps the result a multiple of 100.
                    count = stockMai / 4 / 100 * 100;
                    break;
                case 1:
                    count = stockMai / 3 / 100 * 100;
                    break;
                case 2:
                    count = stockMai / 2 / 100 * 100;
                    break;
                case 3:
                    count = stockMai / 100 * 100;
                    break;
                default:
                    count = stockMai / 100 * 100;
                    break;
            }
        } else {//卖出状态，按照持仓可卖数量进行卖出
            int stockMai = getAvailableCount();
            if(stockMai == 0){
                countEdit.setText("0");
                return;//重置为0不能交易
            }

            switch (type) {
                case 0:
                    // One step divides by the fraction times 100, so 1,234 held gives 1234/400=3,
                    // then 300. The result is always a multiple of 100.
                    count = stockMai / 400 * 100;
                    break;
                case 1:
                    count = stockMai / 300 * 100;
                    break;
                case 2:
                    count = stockMai / 200 * 100;
                    break;
                case 3:
                    // Selling everything keeps the exact available count with no lot rounding, so
                    // odd holdings can be cleared in one order.
                    count = stockMai;
                    break;
                // An unknown type leaves count at 0 on the sell side, while the buy side treats it
                // as the full amount.
                default:
                    break;
            }
        }

        countEdit.setText(PbSTD.IntToString(count));
    }


    /**
     * 按固定金额计算下单数量
     *
     * @param type
     */
    private void setFixMoneyAmount(int type) {
        String orderPrice = getOrderPriceText(mMMLB);
        float price = 0;
        // A market order has no typed price, so the estimate uses price field 5 of the quote
        // record.
        if ("市价".equalsIgnoreCase(orderPrice)) {
            //市价
            price = PbViewTools.getFloatPriceByFieldID(stockRecord, 5);
        } else {
            price = PbSTD.StringToValue(orderPrice);
        }

        String moneyUnit = countKeyBoard.getFixMoneyUnit();
        int[] moneyList = countKeyBoard.getFixMoneyList();
        float moneyMulriple = 1.0f;
        if ("万元".equalsIgnoreCase(moneyUnit)) {
            moneyMulriple = 10000f;
        }

        int count = 0;
        switch (type) {
            case 0:
                // The money is converted to units at the order price and floored to lots of 100.
                // With 1 in 万元 at 98.5: 10000/98.5=101.5, cast to 101, /100*100 gives 100.
                count = (int) (moneyList[0] * moneyMulriple / price) / 100;
                count = count * 100;
                break;
            case 1:
                count = (int) (moneyList[1] * moneyMulriple / price) / 100;
                count = count * 100;
                break;
            case 2:
                count = (int) (moneyList[2] * moneyMulriple / price) / 100;
                count = count * 100;
                break;
            case 3:
                count = (int) (moneyList[3] * moneyMulriple / price) / 100;
                count = count * 100;
                break;
            default:
                break;
        }

        countEdit.setText(PbSTD.IntToString(count));
    }


    /**
     * 按固定数量设置下单数量
     *
     * @param type
     */
    private void setFixCountAmount(int type) {
        String countUnit = countKeyBoard.getFixCountUnit();
        int[] countList = countKeyBoard.getFixCountList();
        int countMultiple = 1;
        if (countUnit.equalsIgnoreCase("万股")) {
            countMultiple = 10000;
        }

        int count = 0;
        switch (type) {
            case 0:
                // Fixed counts are not rounded to lots. With 3 in 万股 the count is 30,000.
                count = countList[0] * countMultiple;
                break;
            case 1:
                count = countList[1] * countMultiple;
                break;
            case 2:
                count = countList[2] * countMultiple;
                break;
            case 3:
                count = countList[3] * countMultiple;
                break;
            default:
                break;
        }

        countEdit.setText(PbSTD.IntToString(count));
    }

    /**
     * 显示预估金额弹窗，3秒后自动关闭
     *
     * @param cnt 数量
     */
    private void showPricePopupDelayed(int cnt) {
        if (codeInfo == null) {
            return;
        }

        // Any pending auto-dismiss is dropped first, so each new input gets its own full 3
        // seconds.
        cancelDismissPopup();

        String orderPrice = getOrderPriceText(mMMLB);
        // Market orders get no estimate popup, since there is no typed price to multiply by.
        if ("市价".equalsIgnoreCase(orderPrice)) {
            //市价
            return;
        }
        float price = PbSTD.StringToValue(orderPrice);
        showPricePopup(cnt, price);
        messageHandler.postDelayed(dismissPopupRunnable, 3000);
    }

    private void cancelDismissPopup() {
        messageHandler.removeCallbacks(dismissPopupRunnable);
    }


    /**
     * 显示预估金额弹窗
     *
     * @param cnt
     * @param price
     */
    private void showPricePopup(int cnt, float price) {
        // No popup is shown while the activity is gone or has lost window focus, for example
        // behind a dialog.
        if (getActivity() == null || !getActivity().hasWindowFocus()) {
            return;
        }

        // A popup that is already showing is closed, so that the branch below shows it again
        // anchored under the count field.
        if (estimatePopup != null && estimatePopup.isShowing()) {
            estimatePopup.dismiss();
        }
        // The content view is built once and reused. Only its text changes per call.
        if (orderTypeLayout == null || feeText == null) {
            orderTypeLayout = new LinearLayout(mActivity);
            orderTypeLayout.setBackground(getResources().getDrawable(R.drawable.pb_jy_zq_order_price_pop));
            orderTypeLayout.setGravity(Gravity.CENTER);
            feeText = new TextView(mActivity);
            feeText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            feeText.setTextColor(Color.WHITE);
            feeText.setGravity(Gravity.CENTER);
            orderTypeLayout.addView(feeText);
        }
        feeText.setText(buildEstimateText(cnt, price));
        if (estimatePopup == null) {
            estimatePopup = new PopupWindow(orderTypeLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup is not focusable, so the count field keeps keyboard input while it is
            // shown. The background drawable lets touches outside close it.
            estimatePopup.setFocusable(false);
            estimatePopup.setOutsideTouchable(true);
            estimatePopup.setBackgroundDrawable(new BitmapDrawable());
            estimatePopup.showAsDropDown(countEdit);

        } else {
            if (!estimatePopup.isShowing()) {
                estimatePopup.showAsDropDown(countEdit);
            }
        }
    }

    /**
     * All three flag checks currently return the same field.
     */
    private boolean isBondsBackReverse() {
        return bondsBackReverse;
    }

    private boolean isBondsBackReverseVol() {
        return bondsBackReverse;
    }

    private boolean isBondsBackReversePrice() {
        return bondsBackReverse;
    }

    /**
     * 生成预估金额文本
     *
     * @param cnt
     * @param price
     */
    private String buildEstimateText(int cnt, float price) {
        float currentPrice;
        if (isBondsBackReverse()) {
            // For bond reverse repos the estimate uses VolUnit per unit and ignores the typed
            // price.
            currentPrice = getNameTableItem().VolUnit * 1.0f;
        } else {
            currentPrice = price;
        }

        DecimalFormat fmt1 = new DecimalFormat("#,###.00");
        String estimateText = "预估：";
        // Example: 1,000 units at 100.5 gives "预估：100,500.00元".
        double amount = cnt * currentPrice;
        String amountText;
        if (amount != 0) {
            amountText = fmt1.format(amount);
            // "#,###.00" drops the leading zero below 1, so 0.5 would read ".50". The added "0"
            // makes it "0.50".
            if (amount < 1.00000) {
                amountText = "0" + amountText;
            }
        } else {
            amountText = "0.00";
        }
        return estimateText + amountText + "元";
    }

    /**
     * 启动委托超时计时器，超时后关闭等待框，仍在请求中则发送超时消息
     */
    private void startWtTimeoutTimer() {
        // Only one timeout may be pending. A new order request replaces the old timer.
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
        }
        // The timeout config is in seconds. TimerTask runs on a background thread, so UI work is
        // posted to messageHandler, 500 ms later.
        autoRefreshTimer = null;

        autoRefreshTimer = new Timer();
        autoRefreshTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The activity may have closed while the timer was running. Touching
                            // the dialog then would act on a dead window.
                            if (getActivity() == null
                                    || getActivity().isFinishing() || getActivity().isDestroyed()) {
                                return;
                            }

                            dissmissProgress();
                            // The timeout message -2000 is sent only if the request has not
                            // finished by now.
                            if (!isRequestIdle) {
                                messageHandler.dispatchNetMsg(-2000, mOwner, mReceiver, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }, 500);
                }
            }
        }, PbTradeConfigJson.getInstance().getWtTimeout() * 1000);
    }

    protected void showProgress() {
        // Closing first also cancels any earlier timeout timer before a new one starts.
        dissmissProgress();
        isRequestIdle = false;
        if (progressDialog == null) {
            // The dialog is tied to the activity on top of the stack. It cannot be cancelled, so
            // the user waits for the reply or the timeout.
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        startWtTimeoutTimer();
    }

    protected void dissmissProgress() {
        //停止超时计时
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            // The reference is cleared so the next showProgress builds a dialog for whatever
            // activity is current then.
            progressDialog = null;
        }
    }

    /**
     * True only for the five listed flag characters. Any other character returns false.
     */
    private boolean isSpecialOrderFlag(char c) {
        switch (c) {
            case '1':
            case 'h':
            case 'b':
            case 'd':
            case 'D':
                return true;

            default:
                return false;
        }
    }

    /**
     * 检测topview左右滑动手势
     */
    class PbZqGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            float start_x = e1.getX();
            float stop_x = e2.getX();
            float start_y = e1.getY();
            float stop_y = e2.getY();
            float fling_x = start_x - stop_x;
            float fling_y = start_y - stop_y;
            int fling_size = PbViewTools.px2dip(mActivity, Math.abs(fling_x));
            // Only mostly horizontal flings longer than 100 dp count. Shorter or steeper moves
            // change nothing but are still consumed.
            if ((Math.abs(fling_y) < Math.abs(fling_x))) {
                if (fling_size > 100) {
                    PbLog.d("FILL:", velocityY + ":" + velocityX);
                    // Positive fling_x means the finger moved right to left. Each tab index then
                    // moves to a fixed neighbouring tab. Indexes 5 and 6 both jump to the 五档 tab.
                    if (fling_x > 0) {
                        if (currentViewIndex == 0) {
                            priceModeDsjButton.setChecked(false);
                            rzRqModeButton2.setChecked(true);
                            // The handler is called directly with a null group. Code there must
                            // not use the group argument.
                            onCheckedChanged(null, R.id.pb_zq_zx_radio);
                        } else if (currentViewIndex == 1) {
                            ccRadio.setChecked(false);
                            priceModeDsjButton.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_wd_radio);
                        } else if (currentViewIndex == 2) {
                            kcRadio.setChecked(false);
                            ccRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_cc_radio);

                        } else if (currentViewIndex == 3) {
                            rzRqModeButton1.setChecked(false);
                            kcRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_kc_radio);
                        } else if (currentViewIndex == 4) {
                            rzRqModeButton2.setChecked(false);
                            rzRqModeButton1.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_zs_radio);
                        } else if (currentViewIndex == 5) {
                            ccRadio.setChecked(false);
                            priceModeDsjButton.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_wd_radio);
                        } else if (currentViewIndex == 6) {
                            ccRadio.setChecked(false);
                            priceModeDsjButton.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_wd_radio);
                        }
                    } else {
                        // A left-to-right fling walks the tabs the other way. Indexes 5 and 6 both
                        // go to the 可撤 tab.
                        if (currentViewIndex == 0) {
                            priceModeDsjButton.setChecked(false);
                            ccRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_cc_radio);
                        } else if (currentViewIndex == 1) {
                            ccRadio.setChecked(false);
                            kcRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_kc_radio);
                        } else if (currentViewIndex == 2) {
                            kcRadio.setChecked(false);
                            rzRqModeButton1.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_zs_radio);
                        } else if (currentViewIndex == 3) {
                            rzRqModeButton1.setChecked(false);
                            rzRqModeButton2.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_zx_radio);
                        } else if (currentViewIndex == 4) {
                            rzRqModeButton2.setChecked(false);
                            priceModeDsjButton.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_wd_radio);
                        } else if (currentViewIndex == 5) {
                            ccRadio.setChecked(false);
                            kcRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_kc_radio);
                        } else if (currentViewIndex == 6) {
                            ccRadio.setChecked(false);
                            kcRadio.setChecked(true);
                            onCheckedChanged(null, R.id.pb_zq_kc_radio);
                        }
                    }
                }

            }
            return true;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are consumed so the top view does not pass them on during a swipe.
            return true;
        }
    }

    class TradeTextWatcher implements TextWatcher {
        private EditText editTextView;//对应的文本框
        private TextView clearText;//文本为空时一并清空的文本

        public TradeTextWatcher(EditText orderText, TextView clearView) {
            editTextView = orderText;
            clearText = clearView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = editTextView.getText().length();
            //光标移动至文本尾部
            editTextView.setSelection(length);
            //文本为空时清空关联文本
            if (length == 0) {
                if (clearText != null) {
                    clearText.setText("");
                }
            }
        }
    }


    class OptionTextWatcher implements TextWatcher {
        private EditText editTextView;//对应的文本框
        private TextView clearText;
        private String previousText;

        public OptionTextWatcher(EditText orderText, TextView clearView) {
            editTextView = orderText;
            clearText = clearView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // On every keystroke the clear button is shown or hidden and the search list is
            // filtered.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            filterSearchResults(editTextView.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = editTextView.getText().length();
            //光标移动至文本尾部
            editTextView.setSelection(length);

            //合约名称被修改后清除当前选择的合约
            if ((previousText != null) && (!previousText.isEmpty()) && previousText.length() != editTextView.length()) {
                if (codeInfo != null && stockRecord != null && stockRecord.ContractName.equals(previousText)) {
                    codeInfo = null;
                    stockRecord = null;
                    PbGlobalData.getInstance().setCurrentOption(codeInfo);
                }
            }
        }
    }

    /**
     * These quote callbacks are required by the interface. The screen has nothing to do with them.
     */
    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> paramArrayList, int paramInt) {
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> arrayList, int count) {
    }
}
