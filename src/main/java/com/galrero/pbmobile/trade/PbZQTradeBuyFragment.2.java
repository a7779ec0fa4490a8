package com.galrero.pbmobile.trade;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbViewFlipper;
import com.galrero.pbmobile.customui.PbZqSelfView;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 证券交易买入界面
 */
public class PbZQTradeBuyFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener,PbAutoRefreshHqWithNetworkInter{
    // 当前视图的下标，1 持仓、4 自选
    private int currentViewIndex = 0;
    PbViewFlipper viewFlipper;
    private RelativeLayout inputLayout;
    private PbAutoCompleteTextView codeAutoComplete;
    private int selectedIndex;

    // 当前委托参数
    private EditText priceEdit, countEdit;
    private EditText etProtectPrice;
    private int currentOrderMode = -1;	// 委托模式，从 btn_price_duishoujia（对手方）idx 0 开始，负数则为限价
    private boolean chaoYiMode = false;	// 超价模式

    private TextView priceTypeText;
    private TextView askPriceText;
    private TextView buyPriceLabel;
    TextView amountLabel;
    private TextView infoText;
    private TextView hintText;

    // 委托参数键盘
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbQQCodePriceKeyBoard priceKeyBoard2;
    private PbZqOrderCountKeyBoard countKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    private PbZqSelfView selfView;
    private PbQqSJPopWindow priceTypePopWindow;

    protected View mView;

    private PopupWindow estimatePopup;

    private PbCodeInfo codeInfo = null;
    private PbStockRecord stockRecord = null;

    private View addPriceBtn, reducePriceBtn;
    private View reducePriceXjBtn,addPriceXjBtn;

    /**
     * Set from a positive result of getPriceStatusCode in the quote push handler.
     */
    private long lastClickTime = 0;

    // 键盘统一下发事件
    private View.OnClickListener zmKeyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int iId = v.getId();
            String keyString ;
            if (iId == R.id.btn_digit_0 ||
                    iId == R.id.btn_digit_1 ||
                    iId == R.id.btn_digit_2 ||
                    iId == R.id.btn_digit_3 ||
                    iId == R.id.btn_digit_4 ||
                    iId == R.id.btn_digit_5 ||
                    iId == R.id.btn_digit_6 ||
                    iId == R.id.btn_digit_7 ||
                    iId == R.id.btn_digit_8 ||
                    iId == R.id.btn_digit_9) {
                keyString = ((TextView)v).getText().toString();
                // Keyboard text is appended to the code field; an empty field is set directly.
                if (codeAutoComplete.getText().length() == 0) {
                    codeAutoComplete.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = codeAutoComplete.getText().toString()+keyString;
                        codeAutoComplete.setText(tempString);
                    }
                }
            } else if (iId == R.id.btn_digit_600 ||
                        iId == R.id.btn_digit_601 ||
                        iId == R.id.btn_digit_000 ||
                        iId == R.id.btn_digit_002 ||
                        iId == R.id.btn_digit_300) {
                keyString = ((Button) v).getText().toString();
                if (codeAutoComplete.getText().length() == 0) {
                    codeAutoComplete.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = codeAutoComplete.getText().toString()+keyString;
                        codeAutoComplete.setText(tempString);
                    }
                }

            } else if (iId == R.id.btn_digit_confirm) {
                // Confirm hides the keyboard and the input layout together.
                digitKeyBoard.dismiss();
                setLayoutVisible(false);
            } else if (iId == R.id.btn_digit_back) {

            } else if (iId == R.id.btn_digit_ABC) {
                // Switching to the letter keyboard dismisses the digit keyboard. Each keyboard is
                // built on first use and later rebound to codeAutoComplete with ResetKeyboard.
                digitKeyBoard.dismiss();
                if (zmKeyBoard == null) {
                    zmKeyBoard = new PbStockZMKeyBoard(mActivity, zmKeyClickListener, codeAutoComplete, false);
                    zmKeyBoard.setOutsideTouchable(false);
                    // The popup does not take focus and is not dismissed by touches outside it.
                    zmKeyBoard.setFocusable(false);
                    zmKeyBoard.showAtLocation(mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    zmKeyBoard.ResetKeyboard(codeAutoComplete);
                    zmKeyBoard.setOutsideTouchable(false);
                    zmKeyBoard.setFocusable(false);
                    zmKeyBoard.showAtLocation(mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

            } else if (iId == R.id.btn_digit_clear) {
                if (codeAutoComplete.getText().length() > 0) {
                    codeAutoComplete.setText("");
                }
            } else if (iId == R.id.btn_zm_a ||
                       iId == R.id.btn_zm_b ||
                       iId == R.id.btn_zm_c ||
                       iId == R.id.btn_zm_d ||
                       iId == R.id.btn_zm_e ||
                       iId == R.id.btn_zm_f ||
                       iId == R.id.btn_zm_g ||
                       iId == R.id.btn_zm_h ||
                       iId == R.id.btn_zm_i ||
                       iId == R.id.btn_zm_j ||
                       iId == R.id.btn_zm_k ||
                       iId == R.id.btn_zm_l ||
                       iId == R.id.btn_zm_m ||
                       iId == R.id.btn_zm_n ||
                       iId == R.id.btn_zm_o ||
                       iId == R.id.btn_zm_p ||
                       iId == R.id.btn_zm_q ||
                       iId == R.id.btn_zm_r ||
                       iId == R.id.btn_zm_s ||
                       iId == R.id.btn_zm_t ||
                       iId == R.id.btn_zm_u ||
                       iId == R.id.btn_zm_v ||
                       iId == R.id.btn_zm_w ||
                       iId == R.id.btn_zm_x ||
                       iId == R.id.btn_zm_y ||
                       iId == R.id.btn_zm_z){
                keyString = ((Button) v).getText().toString();

                if (codeAutoComplete.getText().length() == 0) {
                    codeAutoComplete.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = codeAutoComplete.getText().toString()+keyString;
                        codeAutoComplete.setText(tempString);
                    }
                }
            } else if (iId == R.id.btn_zm_space) {
                keyString = ((Button) v).getText().toString();
                if (codeAutoComplete.getText().length() == 0) {
                    codeAutoComplete.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = codeAutoComplete.getText().toString()+keyString;
                        codeAutoComplete.setText(tempString);
                    }
                }
            } else if (iId == R.id.btn_zm_123) {
                // Switching back to the digit keyboard mirrors the letter keyboard: it is built on
                // first use, and after that it is rebound and shown again.
                zmKeyBoard.dismiss();
                if (digitKeyBoard == null) {
                    digitKeyBoard = new PbStockDigitKeyBoard(mActivity, zmKeyClickListener, codeAutoComplete);
                    digitKeyBoard.setOutsideTouchable(false);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation(mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    digitKeyBoard.ResetKeyboard(codeAutoComplete);
                    digitKeyBoard.setOutsideTouchable(false);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation(mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (iId == R.id.btn_zm_confirm) {
                zmKeyBoard.dismiss();
                setLayoutVisible(false);
            }
        }
    };

    // 键盘统一下发事件
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int iId = v.getId();
            String keyString ;

            if (iId == R.id.btn_price_0 ||
                    iId == R.id.btn_price_1 ||
                    iId == R.id.btn_price_2 ||
                    iId == R.id.btn_price_3 ||
                    iId == R.id.btn_price_4 ||
                    iId == R.id.btn_price_5 ||
                    iId == R.id.btn_price_6 ||
                    iId == R.id.btn_price_7 ||
                    iId == R.id.btn_price_8 ||
                    iId == R.id.btn_price_9) {

                keyString = ((Button) v).getText().toString();

                // While a quick price mode is active (currentOrderMode != -1), the price shown was
                // filled by that mode, so the first digit typed replaces it. The mode is then
                // reset to -1 (limit), so later digits append.
                if (priceEdit.getText().length() == 0 || currentOrderMode != -1) {
                    priceEdit.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = priceEdit.getText().toString() + keyString;
                        priceEdit.setText(tempString);
                    }
                }

                // After any typed digit the order becomes a limit order. The label, the popup
                // selection (entry 0) and the step buttons are reset to match.
                setOrderMode(-1);
                currentOrderMode = -1;
                priceTypeText.setText(mActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
                if (priceTypePopWindow != null) {
                    priceTypePopWindow.setCurrentSelected(0);
                    if (priceTypePopWindow.isShowing()) {
                        priceTypePopWindow.dismiss();
                    }
                }
                addPriceBtn.setEnabled(true);
                reducePriceBtn.setEnabled(true);

                // Every change to the price reschedules the request with argument 100, so the
                // figure shown follows the latest price.
                scheduleKMSLRequest(100);
                onPriceInputChanged();

            } else if (iId == R.id.btn_price_point) {
                // Unlike a digit, the point key does not reset the price label, the popup or the
                // step buttons, and it does not call onPriceInputChanged.
                keyString = ((Button) v).getText().toString();

                if (priceEdit.getText().length() == 0 || currentOrderMode != -1) {
                    priceEdit.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = priceEdit.getText().toString() + keyString;
                        priceEdit.setText(tempString);
                    }
                }

                setOrderMode(-1);
                currentOrderMode = -1;

                scheduleKMSLRequest(100);
            } else if (iId == R.id.btn_price_clear) {
                priceEdit.setText("");
                setOrderMode(-1);
                currentOrderMode = -1;

                scheduleKMSLRequest(100);

            } else if (iId == R.id.btn_count_clear) {
                countEdit.setText("");
            } else if (iId == R.id.btn_count_1 ||
                    iId == R.id.btn_count_2 ||
                    iId == R.id.btn_count_3 ||
                    iId == R.id.btn_count_4 ||
                    iId == R.id.btn_count_5 ||
                    iId == R.id.btn_count_6 ||
                    iId == R.id.btn_count_7 ||
                    iId == R.id.btn_count_8 ||
                    iId == R.id.btn_count_9||
                    iId == R.id.btn_count_0 ||
                    iId == R.id.btn_count_00) {
                keyString = ((Button) v).getText().toString();
                // Count keys always append; the "00" key adds two zeros at once.
                if (keyString != null) {
                    String tempString = countEdit.getText().toString() + keyString;
                    countEdit.setText(tempString);
                }
            } else if (iId == R.id.btn_price_del) {
                // In a quick price mode, delete clears the whole price rather than its last
                // character, because that price was not typed by the user.
                if (currentOrderMode != -1) {
                    priceEdit.setText("");
                } else {
                    if (priceEdit.getText().length() > 0) {
                        String tempString = priceEdit.getText().toString();
                        tempString = tempString.substring(0, tempString.length() - 1);
                        priceEdit.setText(tempString);
                    }
                }

                setOrderMode(-1);
                currentOrderMode = -1;

                scheduleKMSLRequest(100);
            } else if (iId == R.id.btn_count_del) {
                // 委托数量输入
                if (countEdit.getText().length() > 0) {
                    String tempString = countEdit.getText().toString();
                    tempString = tempString.substring(0, tempString.length() - 1);
                    countEdit.setText(tempString);
                }
            } else if (iId == R.id.btn_price_wc) {
                priceKeyBoard.dismiss();

                // Both the price and the count confirm keys pass the current count, parsed with
                // PbSTD.StringToInt, to onKeyboardInputFinished.
                int tempVaule = PbSTD.StringToInt(countEdit.getText().toString());
                onKeyboardInputFinished(tempVaule);
            } else if (iId == R.id.btn_count_wc) {
                countKeyBoard.dismiss();
                int tempVaule = PbSTD.StringToInt(countEdit.getText().toString());
                onKeyboardInputFinished(tempVaule);
            } else if (iId == R.id.btn_count_first) {
                // The four preset buttons pass indexes 0 to 3 to setFixAmountContent.
                setFixAmountContent(0);
            } else if (iId == R.id.btn_count_second) {
                setFixAmountContent(1);
            } else if (iId == R.id.btn_count_third) {
                setFixAmountContent(2);
            } else if (iId == R.id.btn_count_fourth) {
                setFixAmountContent(3);
            } else if (iId == R.id.btn_price_duishoujia) {

                // Quick modes 0, 1 and 2 use the entry of sKjbjTypesSH at the same index as the
                // mode.
                setOrderMode(0);
                setPriceType(PbQqSJPopWindow.sKjbjTypesSH[0]);
                scheduleKMSLRequest(100);

            } else if (iId == R.id.btn_price_zuixinjia) {

                setOrderMode(1);
                setPriceType(PbQqSJPopWindow.sKjbjTypesSH[1]);
                scheduleKMSLRequest(100);

            } else if (iId == R.id.btn_price_guadanjia) {
                setOrderMode(2);
                setPriceType(PbQqSJPopWindow.sKjbjTypesSH[2]);
                scheduleKMSLRequest(100);

            } else if (iId == R.id.btn_price_chaojia) {
                // Superprice is ignored unless the price keyboard reports it enabled.
                if (priceKeyBoard.getChaoYiEnable() == false) {
                    return;
                }

                // 超价模式点击
                if (chaoYiMode == false) {
                    chaoYiMode = true;
                }

                // Indexes sKjbjTypesSH by currentOrderMode, so this needs one of the quick modes 0
                // to 2 to be active; -1 is not a valid index.
                String chaoYiString = PbQqSJPopWindow.sKjbjTypesSH[currentOrderMode] ;
                setPriceType(chaoYiString);

                scheduleKMSLRequest(100);

            }

        }
    };
    /**
     * Keypad handler for the protect price. It edits only etProtectPrice, never changes the order
     * mode and sends no request.
     */
    public View.OnClickListener itemsOnClick_XJ = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int iId = v.getId();
            String keyString ;

            if (iId == R.id.btn_price_0 ||
                    iId == R.id.btn_price_1 ||
                    iId == R.id.btn_price_2 ||
                    iId == R.id.btn_price_3 ||
                    iId == R.id.btn_price_4 ||
                    iId == R.id.btn_price_5 ||
                    iId == R.id.btn_price_6 ||
                    iId == R.id.btn_price_7 ||
                    iId == R.id.btn_price_8 ||
                    iId == R.id.btn_price_9) {

                keyString = ((Button) v).getText().toString();

                if (etProtectPrice.getText().length() == 0) {
                    etProtectPrice.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = etProtectPrice.getText().toString() + keyString;
                        etProtectPrice.setText(tempString);
                    }
                }

                addPriceXjBtn.setEnabled(true);
                reducePriceXjBtn.setEnabled(true);

                } else if (iId == R.id.btn_price_point) {
                keyString = ((Button) v).getText().toString();

                if (etProtectPrice.getText().length() == 0) {
                    etProtectPrice.setText(keyString);
                } else {
                    if (keyString != null) {
                        String tempString = etProtectPrice.getText().toString() + keyString;
                        etProtectPrice.setText(tempString);
                    }
                }
            } else if (iId == R.id.btn_price_clear) {
                etProtectPrice.setText("");
            }  else if (iId == R.id.btn_price_del) {
                if (etProtectPrice.getText().length() > 0) {
                    String tempString = etProtectPrice.getText().toString();
                    tempString = tempString.substring(0, tempString.length() - 1);
                    etProtectPrice.setText(tempString);
                }
            }else if (iId == R.id.btn_price_wc) {
                // Confirm only closes the second price keyboard; the count is not read here.
                priceKeyBoard2.dismiss();
            }
        }
    };

    private Runnable dismissPopupRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted and may run after the activity has finished or been
            // destroyed; the popup is dismissed only while the activity is alive and the popup is
            // still showing.
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && estimatePopup != null && estimatePopup.isShowing()) {
                estimatePopup.dismiss();
            }
        }
    };

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> success, int error ) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }


    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> success, int error ) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }


    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> success, int reason, int iError,int iRequestID, JSONObject param) {
        // A push without a code list is ignored.
        if (success == null) {
            return;
        }

        // The views are touched only inside the posted runnable, which runs on the handler's
        // thread.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 行情变化
                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    // Without current trade data nothing is refreshed, not even the quote of the
                    // selected code.
                    if (tradeData == null ) {
                        return;
                    }
                    // Only the page on show is refreshed: 4 is the self-selected list, 1 is
                    // holdings.
                    if (currentViewIndex == 4) {
                        if (selfView != null) {
                            selfView.updateData();
                        }
                    }
                    if (currentViewIndex == 1) {
                        updateChiCang(false);
                    }
                    // Reads into a temporary record so stockRecord is replaced only when getHQData
                    // returns true; a failed read keeps the previous quote on screen.
                    PbStockRecord tempStockRecord = new PbStockRecord();
                    if (codeInfo != null && PbHQDataManager.getInstance().getHQData(tempStockRecord,
                            codeInfo.MarketID,
                            codeInfo.ContractID,
                            codeInfo.GroupFlag)) {
                        stockRecord = tempStockRecord;
                        updateHQView("",false,true);
                        updateTrendView();
                    }
                    JSONArray marketingArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                    if (null == marketingArray) {
                        return;
                    }
                    boolean isBreak = false;
                    for (int index = 0; index < marketingArray.size(); index++) {
                        JSONObject object = (JSONObject) marketingArray.get(index);
                        String beforeString = object.getAsString("54");
                        String afterString = object.getAsString("63");
                        StringBuffer strCode = new StringBuffer();

                        int shMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(beforeString,afterString,strCode,new StringBuffer());

                        // Walks the pushed list backwards so that success.remove(i) does not shift
                        // entries not yet visited. This changes the caller's list: a pushed code
                        // is consumed by the first order that matches it, so later orders will not
                        // see it.
                        for (int i = success.size() - 1; i >= 0; i--) {
                            // This local codeInfo, and stockRecord below, shadow the fields of the
                            // same names. The fields are not changed inside this loop.
                            PbCodeInfo codeInfo = success.get(i);
                            // A pushed code matches an order when its MarketID equals the
                            // converted market and its ContractID equals strCode, compared
                            // ignoring case. Null entries are skipped.
                            if (((null != codeInfo) && (codeInfo.MarketID == shMarket )) && (codeInfo.ContractID.equalsIgnoreCase(strCode.toString()))) {
                                PbStockRecord stockRecord = new PbStockRecord();
                                // The market is narrowed to short and the group flag is 0 for this
                                // lookup.
                                if (PbHQDataManager.getInstance().getHQData(stockRecord,(short) shMarket,strCode.toString(),0) == true) {

                                    // A positive result is kept in lastClickTime and starts the
                                    // refresh timer. The break comes before the removal below, and
                                    // isBreak then stops the outer loop, so only the first such
                                    // order is handled per push.
                                    long showTime = getPriceStatusCode(object,stockRecord);
                                    if (showTime > 0) {
                                        lastClickTime = showTime;
                                        isBreak = true;
                                        startRefreshTimer();
                                        break;
                                    }
                                }
                                // A matched code is removed even when getHQData fails or the
                                // result is not positive.
                                success.remove(i);
                                break;

                            }
                        }
                        if (isBreak) {
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void requestHqPush() {
        // Push is requested for the current option from PbGlobalData, with null as the second
        // argument.
        updateSubscribedCodes(PbGlobalData.getInstance().getCurrentOption(),null);
    }



}
