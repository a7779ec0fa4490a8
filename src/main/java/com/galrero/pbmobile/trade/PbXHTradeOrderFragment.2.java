package com.galrero.pbmobile.trade;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbXhKCView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;

import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Trading order screen: an order form (code, price and quantity with pop-up keyboards) above a
 * segmented area for holdings, cancellable orders, deal details, trend, watchlist and five-level
 * quotes. All network replies and timer ticks arrive through the handler below.
 */
public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    public View mView;
    private RadioGroup radioGroup;
    ViewFlipper viewFlipper;
    // 可撤列表视图
    private PbXhKCView kcView;
    // 成交明细视图
    private PbGoldMxView goldMxView;
    // 走势图
    private PbFFTrendFrameForTrade trendFrame;


    // 代码、价格、数量输入框及键盘
    private PbAutoCompleteTextView codeInput;
    private EditText priceEdit;
    private EditText amountEdit;
    private PbQHOrderCountKeyBoard countKeyBoard;
    private PbQQCodePriceKeyBoard priceKeyBoard;


    private PbStockZMKeyBoard zmKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    // 成交明细显示模式
    private int MODE_MX = 1000;
    private int MODE_LINEAR = 1001;
    // 当前成交明细显示模式
    private int currentMode = 1000;
    private TextView[] priceTexts;


    // 分段按钮Title
    private String[] segmentLabels = new String[]{"持仓", "可撤", "明细", "走势 ", "自选  ", "五档"};
    //持仓分段按钮序号，参照：segmentLabels
    private final int tabHoldingIndex = 0;
    //可撤分段按钮序号，参照：segmentLabels
    private final int tabRevocableIndex = 1;
    //明细分段按钮序号，参照：segmentLabels
    private final int tabDetailIndex = 2;
    //走势分段按钮序号，参照：segmentLabels
    private final int tabTrendIndex = 3;
    //自选分段按钮序号，参照：segmentLabels
    private final int tabOptionalIndex = 4;
    //五档分段按钮序号，参照：segmentLabels
    private final int tabFiveLevelIndex = 5;
    // 当前标的
    private PbCodeInfo currentCodeInfo = null;
    // 当前标的行情结构
    private PbStockRecord currentStockRecord = null;
    // 所有成交数据
    private ArrayList<PbDealRecord> dealRecords;
    // 所有走势数据
    private ArrayList<PbTrendRecord> trendRecords;
    // 成交明细数据
    private ArrayList<PbCJListData> cjListData;
    // 当日委托可撤数据
    private JSONArray drwtData;
    private float priceStep = 0;
    // 当前快捷价格类型，-1为手动输入价格
    private int defaultOrderMode = -1;
    // 超价模式
    private boolean chaoJiaActive = false;
    // 当前分段按钮序号
    private int currentSegmentId;
    /**
     * pendingCount is 25 - 5 = 20, and it is the count argument passed to both deal list builders.
     */
    int dealDepth = 25;
    int pendingCount = 25 - 5;
    private int[] kmslFieldIds;
    // 请求Code数组
    private int[] requestCodes;
    ArrayList<PbStockSearchDataItem> searchItems;

    /**
     * requestIdle is set back to true only when a reply ends an order, query or cancel request,
     * and on errors for those functions.
     */
    private Timer progressTimer = null;

    // 委托请求是否已全部返回
    private boolean requestIdle = true;
    private Timer pollTimer = null;

    private long lastRefreshTime = 0;
    private Timer countdownTimer = null;
    // 待返回的委托请求号
    public ArrayList<Integer> mWTRequestCodeArray;

    boolean isBusy = false;

    /**
     * Message kinds: 1000 is a reply to a request, 1002 is a server push, 100000 to 100011 are
     * timer and refresh ticks carried in arg1, and 100003 is a finished code search.
     */
    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages without a bundle or rejected by preHandleMessage are dropped before any
            // field is read.
            if (bundle == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            int nModuleType = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            int requestCode = bundle.getInt("requestNO");
            int nFunctionNo = bundle.getInt("functionNO");
            JSONObject responseJson = (JSONObject) bundle.getSerializable("jData");
            // For module 90002, a reply whose reservId is not the current connection id belongs to
            // another trade login and must not touch this screen.
            if (nModuleType == 90002 && reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                return;
            }

            switch (msg.what) {
                case 1000: {
                    String errorJsonString = bundle.getString("errorCode");
                    String subReserveId = bundle.getString("reservId");
                    if (responseJson == null) {
                        return;
                    }
                    int trdReserveId = PbSTD.StringToInt(subReserveId);
                    String trdTypeStr = PbJYDataManager.getInstance().getLoginTypeByCid(trdReserveId);
                    // The busy state is raised only for login type "10" with error code -7.
                    // Processing then continues, so the reply is still checked below.
                    if (!TextUtils.isEmpty(trdTypeStr) && trdTypeStr.equalsIgnoreCase("10")) {
                        int errorCode = PbSTD.StringToInt(errorJsonString);
                        if (errorCode == -7) {
                            isBusy = true;
                            dissmissProgress();
                        }
                    }

                    // Field "1" is the error number, and a negative value means the request
                    // failed. Because of the early return, every branch after this point only sees
                    // errorNo >= 0.
                    String errorId = responseJson.getAsString("1");
                    int errorNo = PbSTD.StringToInt(errorId);
                    if (errorNo < 0) {
                        String strMessage = getOrderErrorText(responseJson);
                        showTradeDialog("委托", strMessage);
                        dissmissProgress();
                        // Only order (6021), order query (6019) and cancel (6022) failures release
                        // requestIdle. Otherwise the next request of that kind could not be sent.
                        if (nFunctionNo == 6021
                                || nFunctionNo == 6019
                                || nFunctionNo == 6022) {
                            requestIdle = true;
                        }
                        return;
                    }

                    // Replies to the order requests made with requestCodes[5] or requestCodes[10],
                    // so requestCodes needs at least 11 entries. The order list is re-queried
                    // before the toast, and holdings are re-queried after it.
                    if (nFunctionNo == 6021 && (requestCode == requestCodes[5] || requestCode == requestCodes[10])) {
                        requestIdle = true;
                        dissmissProgress();
                        requestDRWT();
                        JSONArray orders = (JSONArray) responseJson.get("data");
                        // The order number is field "65" of the first data row. If the reply has
                        // no rows, the toast shows an empty number.
                        String hth = "";
                        if (orders != null && orders.size() > 0) {
                            JSONObject orderObj = (JSONObject) orders.get(0);
                            if (orderObj != null) {
                                hth = orderObj.getAsString("65");
                            }
                        }
                        String orderSuccess = String.format("委托已发送,委托编号：%s", hth);
                        Toast toast = Toast.makeText(PbActivityStack.getInstance().currentActivity(), orderSuccess, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        requestHoldStock();
                    } else if (nFunctionNo == 6021) {
                        // Any other 6021 reply counts only if its request number is still pending.
                        // A null or empty pending list means nothing is outstanding.
                        if (mWTRequestCodeArray == null) {
                            return;
                        }
                        if (mWTRequestCodeArray.size() <= 0) {
                            return;
                        }
                        if (mWTRequestCodeArray.contains(requestCode)) {
                            // The cast to Integer makes this remove by value. remove(int) would
                            // treat the request number as a list position.
                            mWTRequestCodeArray.remove((Integer) requestCode);
                            // requestIdle is released only after the last pending order has been
                            // answered.
                            if (mWTRequestCodeArray.size() == 0) {
                                requestIdle = true;
                            }
                            dissmissProgress();
                            if (errorNo < 0) {
                                String strMessage = getOrderErrorText(responseJson);
                                showTradeDialog("委托", strMessage);
                            } else {
                                requestDRWT();
                                JSONArray orders = (JSONArray) responseJson.get("data");
                                if (orders != null && orders.size() > 0) {
                                    JSONObject orderObj = (JSONObject) orders.get(0);
                                    String responseText = orderObj.getAsString("65");
                                    String orderSuccess = String.format("委托已发送,委托编号：%s", responseText);
                                    Toast toast = Toast.makeText(PbActivityStack.getInstance().currentActivity(), orderSuccess, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        } else {
                            return;
                        }
                    } else if (nFunctionNo == 6019) {
                        // Reloads the cancellable orders from the trade data cache and re-queries
                        // holdings. The list view is redrawn only while the 可撤 tab is showing.
                        requestIdle = true;
                        dissmissProgress();
                        drwtData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                        requestHoldStock();
                        if (currentSegmentId == tabRevocableIndex) {
                            if (kcView != null) {
                                kcView.updateData();
                            }
                        }
                    } else if (nFunctionNo == 6022) {
                        requestIdle = true;
                        dissmissProgress();
                        // Field "2" carries the server's message text for a cancel reply.
                        String str = responseJson.getAsString("2");
                        if (errorNo < 0) {
                            Toast toast = Toast.makeText(mActivity, str, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        try {
                            // Pauses 1500 ms on the handler's thread before the order list is
                            // re-queried.
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        requestDRWT();
                    } else if (nFunctionNo == 6013) {
                        requestHoldStock();
                    } else if (nFunctionNo == 6012) {
                        processQueryResponse();
                    } else if (requestCodes[3] == requestCode && nFunctionNo == 12) {//处理分笔成交动态数据
                        if (currentStockRecord != null) {
                            updateMarketType(currentStockRecord.MarketID, currentStockRecord.GroupFlag);
                            ArrayList<PbDealRecord> deals = PbHQDataManager.getInstance().parseHQDetailData(responseJson);
                            if (deals != null) {
                                dealRecords.clear();
                                dealRecords.addAll(deals);
                            }
                            if (currentSegmentId == tabDetailIndex) {
                                // MODE_MX builds the filtered list and MODE_LINEAR builds the
                                // per-stock list. Both replace cjListData only when the builder
                                // returns non-null.
                                if (currentMode == MODE_MX) {
                                    ArrayList<PbCJListData> filterItems = PbHQDataManager.getInstance().getFilterDealList(currentStockRecord, dealRecords, pendingCount);
                                    if (filterItems != null) {
                                        cjListData.clear();
                                        cjListData.addAll(filterItems);
                                    }
                                } else if (currentMode == MODE_LINEAR) {
                                    ArrayList<PbCJListData> geguItems = PbHQDataManager.getInstance().getGeguDealList(currentStockRecord, dealRecords, pendingCount);
                                    if (geguItems != null) {
                                        cjListData.clear();
                                        cjListData.addAll(geguItems);
                                    }
                                }
                                if (goldMxView != null) {
                                    goldMxView.updateData(cjListData);
                                }
                            }
                        }
                    } else if (nFunctionNo == 11) {
                        // Trend data is parsed against the current quote record. The stored
                        // records are kept when parsing returns null.
                        ArrayList<PbTrendRecord> trends = PbHQDataManager.getInstance().parseHQTrendData(responseJson, currentStockRecord);
                        if (trends != null) {
                            trendRecords.clear();
                            trendRecords.addAll(trends);
                        }
                        if (currentSegmentId == tabTrendIndex) {
                            if (trendFrame != null) {
                                trendFrame.updateData(currentStockRecord, null);
                            }
                            trendFrame.updateAllView();
                        }
                    } else if (nFunctionNo == 6014) {
                        updateChiCang(true);
                    } else if (nFunctionNo == 6044) {
                        JSONArray array = (JSONArray) responseJson.get("data");
                        // The quantity fields are refreshed only when the reply has at least one
                        // data row.
                        if (array != null && array.size() > 0) {
                            JSONObject data = (JSONObject) array.get(0);
                            updateKMSLView(kmslFieldIds);
                            getReconnectStateText();
                        }
                    }

                    break;
                }
                case 1002: {
                    // Pushes are ignored until a trade data set exists.
                    if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
                        return;
                    }
                    if (nModuleType == 90002 && nFunctionNo == 56004) {
                        // Field "223" gives the push type. 1 means the order list changed and
                        // reloads cancellable orders; 5 means holdings changed.
                        int pushType = PbSTD.StringToInt(responseJson.getAsString("223"));
                        if (pushType == 1) {
                            drwtData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            if (currentSegmentId == tabRevocableIndex && kcView != null) {
                                kcView.updateData();
                            }
                        } else if (pushType == 5) {
                            updateChiCang(true);
                        }
                    }
                    break;
                }
                case 100005:
                    processRefreshMessage(msg.arg1);
                    break;
                case 100011:
                    processUpdateMessage(msg.arg1);
                    break;
                case 100000:
                    processTimerMessage(msg.arg1);
                    break;
                case 100001:
                    processPollMessage(msg.arg1);
                    break;
                case 100002:
                    processCountdownMessage(msg.arg1);
                    break;
                case 100003:
                    // 搜索结果唯一且与输入完全匹配时自动选中
                    if (searchItems.size() == 1) {
                        PbStockSearchDataItem item = searchItems.get(0);
                        String input = codeInput.getText().toString();
                        // The input is compared, ignoring case, with the item's name, extcode,
                        // code and jianpin. Any one match selects the item.
                        if (!input.equalsIgnoreCase(item.name) && !input.equalsIgnoreCase(item.extcode)
                                && !input.equalsIgnoreCase(item.code)
                                && !input.equalsIgnoreCase(item.jianpin)) {
                            break;
                        }
                        procAutoSetSearchResult(item);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 数字按钮
     */
    private View.OnClickListener digitKeyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            boolean textButton = true;
            // Single digits and the prefix keys below (600, 601, 000, 002, 300) append their text
            // the same way. textButton only decides whether the view is read as a TextView or as a
            // Button.
            if (id == R.id.btn_digit_0
                    || id == R.id.btn_digit_1
                    || id == R.id.btn_digit_2
                    || id == R.id.btn_digit_3
                    || id == R.id.btn_digit_4
                    || id == R.id.btn_digit_5
                    || id == R.id.btn_digit_6
                    || id == R.id.btn_digit_7
                    || id == R.id.btn_digit_8
                    || id == R.id.btn_digit_9) {
                textButton = true;
            } else if (id == R.id.btn_digit_600
                    || id == R.id.btn_digit_601
                    || id == R.id.btn_digit_000
                    || id == R.id.btn_digit_002
                    || id == R.id.btn_digit_300) {
                textButton = false;
            } else if (id == R.id.btn_digit_confirm) {
                // 屏幕上"确定"的按钮,隐藏数字输入框
                digitKeyBoard.dismiss();
                return;
            } else if (id == R.id.btn_digit_ABC) {
                // 转到字母输入框
                digitKeyBoard.dismiss();
                // The letter keyboard is created once and reused afterwards. ResetKeyboard rebinds
                // the existing keyboard to codeInput before it is shown again.
                if (zmKeyBoard == null) {
                    zmKeyBoard = new PbStockZMKeyBoard(mActivity, digitKeyListener, codeInput, false);
                    zmKeyBoard.setOutsideTouchable(true);
                    // Leaving the popup non-focusable keeps input focus on the code field while
                    // the keyboard is shown.
                    zmKeyBoard.setFocusable(false);

                    View view = mView.findViewById(R.id.qq_jy_up);
                    zmKeyBoard.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    // 重新设置输入控件
                    zmKeyBoard.ResetKeyboard(codeInput);

                    zmKeyBoard.setOutsideTouchable(true);
                    zmKeyBoard.setFocusable(false);

                    View view = mView.findViewById(R.id.qq_jy_up);
                    zmKeyBoard.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
            } else if (id == R.id.btn_digit_clear) {
                if (codeInput.getText().length() > 0) {
                    codeInput.setText("");
                }
                return;
            } else if (id == R.id.btn_zm_a
                    || id == R.id.btn_zm_b
                    || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e
                    || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g
                    || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j
                    || id == R.id.btn_zm_k
                    || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m
                    || id == R.id.btn_zm_n
                    || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q
                    || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s
                    || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v
                    || id == R.id.btn_zm_w
                    || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y
                    || id == R.id.btn_zm_z) {
                String text = ((Button) v).getText().toString();
                if (codeInput.getText().length() == 0) {
                    codeInput.setText(text);
                } else {
                    if (text != null) {
                        String displayText = codeInput.getText().toString() + text;
                        codeInput.setText(displayText);
                    }
                }
                return;
            } else if (id == R.id.btn_zm_space) {
                // 空格
                String text = ((Button) v).getText().toString();
                if (codeInput.getText().length() == 0) {
                    codeInput.setText(text);
                } else {
                    if (text != null) {
                        String displayText = codeInput.getText().toString() + text;
                        codeInput.setText(displayText);
                    }
                }
                return;
            } else if (id == R.id.btn_zm_123) {
                // 返回数字
                zmKeyBoard.dismiss();
                // The digit keyboard follows the same create-once, reset-on-reuse rule as the
                // letter keyboard.
                if (digitKeyBoard == null) {
                    digitKeyBoard = new PbStockDigitKeyBoard(mActivity, digitKeyListener, codeInput);
                    digitKeyBoard.setOutsideTouchable(true);
                    digitKeyBoard.setFocusable(false);

                    View view = mView.findViewById(R.id.qq_jy_up);
                    digitKeyBoard.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    // 重新设置输入控件
                    digitKeyBoard.ResetKeyboard(codeInput);

                    digitKeyBoard.setOutsideTouchable(true);
                    digitKeyBoard.setFocusable(false);

                    View view = mView.findViewById(R.id.qq_jy_up);
                    digitKeyBoard.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
            } else if (id == R.id.btn_zm_confirm) {
                // 隐藏字母输入框
                zmKeyBoard.dismiss();
                return;
            } else {
                return;
            }

            if (textButton) {
                String text = ((TextView) v).getText().toString();
                if (codeInput.getText().length() == 0) {
                    codeInput.setText(text);
                } else {
                    if (text != null) {
                        String displayText = codeInput.getText().toString() + text;
                        codeInput.setText(displayText);
                    }
                }
            } else {
                String text = ((Button) v).getText().toString();
                if (codeInput.getText().length() == 0) {
                    codeInput.setText(text);
                } else {
                    if (text != null) {
                        String displayText = codeInput.getText().toString() + text;
                        codeInput.setText(displayText);
                    }
                }
            }
        }
    };

    /**
     * 键盘按钮监听事件
     */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            boolean textButton = true;
            if (id == R.id.btn_price_1
                    || id == R.id.btn_price_2
                    || id == R.id.btn_price_3
                    || id == R.id.btn_price_4
                    || id == R.id.btn_price_5
                    || id == R.id.btn_price_6
                    || id == R.id.btn_price_7
                    || id == R.id.btn_price_8
                    || id == R.id.btn_price_9
                    || id == R.id.btn_price_0) {
                textButton = true;
            } else if (id == R.id.btn_count_1
                    || id == R.id.btn_count_2
                    || id == R.id.btn_count_3
                    || id == R.id.btn_count_4
                    || id == R.id.btn_count_5
                    || id == R.id.btn_count_6
                    || id == R.id.btn_count_7
                    || id == R.id.btn_count_8
                    || id == R.id.btn_count_9
                    || id == R.id.btn_count_0
                    || id == R.id.btn_count_00) {
                textButton = false;
            } else if (id == R.id.btn_price_point) {
                String text = ((Button) v).getText().toString();
                // The field is replaced instead of appended when it is empty, when a quick price
                // mode is active or when 超价 is active. In those modes the field holds a mode
                // label, not a number, so for example pressing "." after 对手价 leaves just ".".
                if (priceEdit.getText().length() == 0 || (defaultOrderMode != -1) || chaoJiaActive == true) {
                    priceEdit.setText(text);
                } else {
                    if (text != null) {
                        String displayText = priceEdit.getText().toString() + text;
                        priceEdit.setText(displayText);
                    }
                }
                setPriceMode(-1);
                defaultOrderMode = -1;
                updateOrderPriceBtn();
                updatePriceInfo();
                // Every price change ends by setting the refresh interval to 100.
                setRefreshInterval(100L);
                return;
            } else if (id == R.id.btn_price_clear) {
                priceEdit.setText("");
                defaultOrderMode = -1;
                setPriceMode(-1);
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
                return;
            } else if (id == R.id.btn_count_clear) {
                amountEdit.setText("");
                return;
            } else if (id == R.id.btn_price_del) {
                // In manual mode, delete removes the last character. In a quick price or 超价 mode,
                // it clears the whole label.
                if (defaultOrderMode == -1 && !chaoJiaActive) {
                    if (priceEdit.getText().length() > 0) {
                        String displayText = priceEdit.getText().toString();
                        displayText = displayText.substring(0, displayText.length() - 1);
                        priceEdit.setText(displayText);
                    }
                } else {
                    priceEdit.setText("");
                }
                setPriceMode(-1);
                defaultOrderMode = -1;
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
                return;
            } else if (id == R.id.btn_count_del) {
                // Deleting from an empty quantity does nothing but still refreshes the order
                // buttons.
                if (amountEdit.getText().length() > 0) {
                    String displayText = amountEdit.getText().toString();
                    displayText = displayText.substring(0, displayText.length() - 1);
                    amountEdit.setText(displayText);
                }
                updateOrderPriceBtn();
                return;
            } else if (id == R.id.btn_price_wc) {
                priceKeyBoard.dismiss();
                return;
            } else if (id == R.id.btn_count_wc) {
                countKeyBoard.dismiss();
                return;
            } else if (id == R.id.btn_count_first) {
                // The four preset quantity keys read "set_count1_xh" to "set_count4_xh" from
                // preferences, with defaults 5, 10, 15 and 20. The chosen value replaces the
                // quantity instead of being appended to it.
                String prefKey = "set_count1_xh";
                int defaultValue = 5;
                int countRumber = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),
                        prefKey, defaultValue);
                String text = String.valueOf(countRumber);
                if (text != null) {
                    amountEdit.setText(text);
                }
                return;
            } else if (id == R.id.btn_count_second) {
                String prefKey = "set_count2_xh";
                int defaultValue = 10;
                int countRumber = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),
                        prefKey, defaultValue);
                String text = String.valueOf(countRumber);
                if (text != null) {
                    amountEdit.setText(text);
                }
                return;
            } else if (id == R.id.btn_count_third) {
                String prefKey = "set_count3_xh";
                int defaultValue = 15;
                int countRumber = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),
                        prefKey, defaultValue);
                String text = String.valueOf(countRumber);
                if (text != null) {
                    amountEdit.setText(text);
                }
                return;
            } else if (id == R.id.btn_count_fourth) {
                String prefKey = "set_count4_xh";
                int defaultValue = 20;
                int countRumber = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),
                        prefKey, defaultValue);
                String text = String.valueOf(countRumber);
                if (text != null) {
                    amountEdit.setText(text);
                }
                return;
            } else if (id == R.id.btn_price_duishoujia) {
                // Quick price modes 0, 1 and 2 use the labels at the same positions in
                // sKjbjTypesSH, so the mode number and the label index must stay aligned.
                setPriceMode(0);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[0]);
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
                return;
            } else if (id == R.id.btn_price_zuixinjia) {
                setPriceMode(1);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[1]);
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
                return;
            } else if (id == R.id.btn_price_guadanjia) {
                setPriceMode(2);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[2]);
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
                return;
            } else if (id == R.id.btn_price_chaojia) {
                // 超价
                if (priceKeyBoard.getChaoYiEnable()) {
                    if (!chaoJiaActive) {
                        chaoJiaActive = true;
                    }
                    String sModeName = PbQqSJPopWindow.sKjbjTypesSH[defaultOrderMode];
                    setPriceEditContent(sModeName);
                    updateOrderPriceBtn();
                    updatePriceInfo();
                    setRefreshInterval(100L);
                }
                return;
            } else {
                return;
            }

            String text = ((Button) v).getText().toString();
            if (textButton) {
                // Price digits follow the same replace-or-append rule as the decimal point.
                if (priceEdit.getText().length() == 0 || (defaultOrderMode != -1) || chaoJiaActive == true) {
                    priceEdit.setText(text);
                } else {
                    if (text != null) {
                        String displayText = priceEdit.getText().toString() + text;
                        priceEdit.setText(displayText);
                    }
                }
                setPriceMode(-1);
                defaultOrderMode = -1;
                updateOrderPriceBtn();
                updatePriceInfo();
                setRefreshInterval(100L);
            } else {
                // Quantity keys always append, so "00" adds two zeros, and a quantity edit does
                // not change the price mode.
                if (text != null) {
                    String displayText = amountEdit.getText().toString() + text;
                    amountEdit.setText(displayText);
                }
                updateOrderPriceBtn();
            }
        }
    };


}
