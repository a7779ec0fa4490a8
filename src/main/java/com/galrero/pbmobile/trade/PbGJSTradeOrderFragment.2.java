package com.galrero.pbmobile.trade;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Order-entry fragment. All server and quote replies reach the UI through messageHandler, which
 * routes them by msg.what, moduleId, functionNo and the request numbers kept in requestCodes.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Tab 1 is shown first. The handler refreshes tab 2 with refreshKCView, tab 3 with trendFrame
     * and tab 4 with selfView.
     */
    private int currentTab = 1;         // 当前页签
    ViewFlipper viewFlipper;
    private int holdIndex = 0;

    private PbModuleObject moduleObject;
    private PbQqSJPopWindow popWindow;
    private PbQHOrderCountKeyBoard countKeyBoard;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    private TextView firstTextView;
    private TextView codeText;
    private EditText priceEdit;
    private TextView priceLabel;
    private TextView askLabel;
    private TextView buyOpenLabel;
    private TextView availableLabel2;
    private TextView amountLabel2;
    private TextView frozenView;
    private TextView addNumView;


    private JSONObject holdStockData;
    private JSONObject drwtData;
    private JSONArray drwtCdData;
    ArrayList<PbStockSearchDataItem> searchResults;    // 搜索结果
    ArrayList<PbStockSearchDataItem> filteredSearchResults;

    private PbCodeInfo currentCode2 = null;
    private PbStockRecord stockRecord = null;

    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private PbFFTrendFrameForTrade trendFrame;
    private PbGjsSelfView selfView;

    private static final String chaoYiTag = "超一";
    int maxRows = 25;
    /**
     * 25 - 5 gives 20.
     */
    int defaultCount = 25 - 5;
    private int[] requestCodes;
    private int[] holdCounts;

    /**
     * -1 means no default order mode is in effect. Case 100010 uses a stored mode as an index into
     * PbQqSJPopWindow.sKjbjTypesSH.
     */
    private int orderMode = -1;
    private String lastPriceType;               // 上一次选择的价格类型
    private boolean chaoYiMode = false;         // 是否使用超一价格

    private boolean isEnabled = true;

    public ArrayList<Integer> mWTRequestCodeArray;
    LinearLayout contentLayout;

    /**
     * Dispatches replies on msg.what. Module 90000 carries quotes and module 90002 carries
     * trading. Within a case, requestNo is matched against requestCodes to tell this fragment's
     * own requests apart.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            // A false result from preHandleMessage ends handling before any case runs.
            if (!preHandleMessage(msg)) {
                return;
            }
            int moduleId = data.getInt("moduleId");
            int reservId = data.getInt("reservId");
            int requestNo = data.getInt("requestNO");
            int functionNo = data.getInt("functionNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");
            // 交易回报只处理当前账号
            if (moduleId == 90002 && reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                return;
            }

            String orderId = "";
            String resultMsg;
            switch (msg.what) {
                // There is no break here, so after the hold list is reset this case continues into
                // case 1000 with the same jData.
                case 10: {
                    holdIndex = 0;
                    updateChiCang(true);
                }
                case 1000: {
                    if (jData == null) {
                        return;
                    }
                    // A negative value means the request failed. The 6021 and 6022 branches use it
                    // to pick an error dialog or toast.
                    int resultCode = PbSTD.StringToInt(jData.getAsString("1"));
                    if (moduleId == 90000) {
                        // requestCodes[0] is the trend request (function 11) and requestCodes[3]
                        // is the tick-detail request (function 12). The lists are replaced only
                        // when parsing returns non-null, so the old data stays on a failed parse.
                        if (requestCodes[0] == requestNo && functionNo == 11) {// 分时数据
                            ArrayList<PbTrendRecord> tempTrendRecords = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                            if (tempTrendRecords != null) {
                                trendRecords.clear();
                                trendRecords.addAll(tempTrendRecords);
                            }

                            if (currentTab == 3) {
                                trendFrame.updateAllView();
                            }
                        } else if (requestCodes[3] == requestNo && functionNo == 12) {// 明细
                            ArrayList<PbDealRecord> tempDealRecords = PbHQDataManager.getInstance().parseHQDetailData(jData);
                            if (tempDealRecords != null) {
                                dealRecords.clear();
                                dealRecords.addAll(tempDealRecords);
                            }
                        }
                    } else if (moduleId == 90002) {
                        // Fund updates are applied for any request number, not just this
                        // fragment's.
                        if (functionNo == 6012) {
                            updateZJData();
                            updateHoldItemViews();
                        } else if (requestCodes[2] == requestNo && functionNo == 6014) {
                            holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
                            subscribeQuotes(null, null);
                            updateChiCang(true);
                            updateFloatProfit();
                        } else if (functionNo == 6044) {//查询可买数量
                            JSONArray jArray;
                            jArray = (JSONArray) jData.get("data");
                            // requestCodes[6] to requestCodes[9] map in order to holdCounts[0] to
                            // holdCounts[3]. Field "250" must hold an integer string, because
                            // Integer.valueOf throws on null or non-numeric text.
                            if (jArray != null && jArray.size() > 0) {
                                JSONObject jObj = (JSONObject) jArray.get(0);
                                if (requestCodes[6] == requestNo) {
                                    holdCounts[0] = Integer.valueOf(jObj.getAsString("250"));
                                } else if (requestCodes[7] == requestNo) {
                                    holdCounts[1] = Integer.valueOf(jObj.getAsString("250"));
                                } else if (requestCodes[8] == requestNo) {
                                    holdCounts[2] = Integer.valueOf(jObj.getAsString("250"));
                                } else if (requestCodes[9] == requestNo) {
                                    holdCounts[3] = Integer.valueOf(jObj.getAsString("250"));
                                }
                                updateKMSLView(holdCounts);
                                updateHoldCountViews();
                            }
                        } else if (functionNo == 6021
                                && (requestNo == requestCodes[5] || requestNo == requestCodes[10] || requestNo == requestCodes[11])) {
                            // 添加委托
                            isEnabled = true;
                            dissmissProgress();
                            if (resultCode < 0) {
                                resultMsg = getEntrustErrorMsg(jData);
                                showAlertDialog("委托", resultMsg);
                            } else {
                                // On success, fills and entrusts are both re-queried.
                                requestDRCJ();
                                requestDRWT();
                                JSONArray jArray = (JSONArray) jData.get("data");
                                if (jArray != null && jArray.size() > 0) {
                                    JSONObject jObj = (JSONObject) jArray.get(0);
                                    if (jObj != null) {
                                        orderId = jObj.getAsString("65");
                                    }
                                }
                                // If the reply has no data row, orderId stays empty and the toast
                                // shows no number.
                                resultMsg = String.format("委托编号：%s", orderId);

                                Toast.makeText(mActivity, resultMsg, Toast.LENGTH_SHORT).show();
                            }
                        } else if (functionNo == 6021) {
                            if (mWTRequestCodeArray.size() <= 0 || !mWTRequestCodeArray.contains(requestNo)) {
                                return;
                            }
                            // The cast to Integer makes remove drop the matching value rather than
                            // the element at that index.
                            mWTRequestCodeArray.remove((Integer) requestNo);
                            // Input stays disabled until every order in the batch has replied.
                            if (mWTRequestCodeArray.size() == 0) {
                                isEnabled = true;
                            }
                            dissmissProgress();
                            if (resultCode < 0) {
                                resultMsg = getEntrustErrorMsg(jData);
                                showAlertDialog("委托", resultMsg);
                            } else {
                                requestDRWT();
                                JSONArray jArray = (JSONArray) jData.get("data");
                                if (jArray != null && jArray.size() > 0) {
                                    resultMsg = String.format("委托编号：%s",
                                            ((JSONObject) jArray.get(0)).getAsString("65"));
                                    Toast.makeText(mActivity, resultMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (functionNo == 6019) {
                            isEnabled = true;
                            dissmissProgress();
                            drwtCdData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            drwtData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                            requestHoldStock(null, null);
                            requestMoneyInfo();
                            if (currentTab == 2) {
                                refreshKCView();
                            }
                        } else if (functionNo == 6022) {
                            isEnabled = true;
                            dissmissProgress();
                            resultMsg = getEntrustErrorMsg(jData);
                            if (resultCode < 0) {
                                Toast.makeText(mActivity, resultMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                            }
                            // 刷新当前委托
                            try {
                                Thread.sleep(1500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            requestDRWT();
                        }
                    }

                    break;
                }
                case 11: {
                    String sjlx = (String) msg.obj;
                    if (stockRecord != null && !TextUtils.isEmpty(sjlx)) {
                        priceEdit.setText(sjlx);
                        // Choosing a price type this way clears orderMode to -1. Case 100010
                        // instead takes the mode from settings.
                        orderMode = -1;
                        setKeyBoardMode(-1);
                        resetHoldDisplay();
                        scheduleKMSLRequest(100L);
                    }
                    break;
                }
                case 504: {//退出登录
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("在线时间超时，请重新登录")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The keyboards and the popup are dropped before leaving for
                                    // page 802002.
                                    popWindow = null;
                                    priceKeyBoard = null;
                                    countKeyBoard = null;
                                    digitKeyBoard = null;
                                    zmKeyBoard = null;
                                    Intent intent = new Intent();
                                    intent.putExtra("pageId", 802002);
                                    PbUICommand command = new PbUICommand(802002, mActivity, intent, true);
                                    PbUIManager.getInstance().execUICommand(command);
                                }
                            }).show();
                    break;
                }
                case 1002: {
                    // Quote pushes are ignored until trade data exists for the current account.
                    if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
                        return;
                    }
                    if (moduleId == 90000) {
                        // The tab 4 self view is updated before the currentCode2 check, so it
                        // refreshes even with no selected contract.
                        if (currentTab == 4 && selfView != null) {
                            selfView.updateData();
                        }
                        PbStockRecord record = new PbStockRecord();
                        // With no selected contract, only the hold list is redrawn.
                        if (currentCode2 == null) {
                            updateChiCang(false);
                            break;
                        }
                        // stockRecord is replaced only when getHQData fills the fresh record.
                        // Otherwise the previous quote stays on screen.
                        if (PbHQDataManager.getInstance().getHQData(record, currentCode2.MarketID,
                                currentCode2.ContractID, currentCode2.GroupFlag)) {
                            stockRecord = record;
                            readStockFields();
                            setOptionDataForTLine(record, true);
                            setOptionDataForDeal(record, true);
                            if (currentTab == 3 && trendFrame != null) {
                                trendFrame.updateData(stockRecord, null);
                                trendFrame.updateAllView();
                            }
                            // 更新界面显示
                            updateHQView("", false, true);
                            updateTrendFive();
                            updateChiCang(false);
                        }
                    }
                    break;
                }
                case 1003: {
                    msg.getData();
                    Bundle bundle = msg.getData();
                    if (bundle == null && moduleId == 90002) {
                        showAlertDialog("提示", "发送数据超时");
                        return;
                    }
                    JSONObject json = (JSONObject) bundle.getSerializable("jData");
                    resultMsg = null;
                    if (json != null) {
                        // Field "2" carries the server's text. If it is missing or empty, the
                        // generic timeout message is shown.
                        resultMsg = json.getAsString("2");
                    }
                    resultMsg = (resultMsg == null || resultMsg.isEmpty()) ? "发送数据超时" : resultMsg;
                    showAlertDialog("提示", resultMsg);
                    break;
                }
                case 1004: {
                    msg.getData();
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    int status = data.getInt("status");
                    if (moduleId == 90000) {
                        // Status 20 on the quote module triggers re-subscribing the current
                        // contract and requesting ticks and trend again.
                        if (status == 20) {
                            subscribeQuotes(currentCode2, null);
                            requestTick();
                            requestTrendQuery();
                        }
                        return;
                    }
                    JSONObject jData2 = (JSONObject) bundle.getSerializable("jData");
                    if (jData2 == null) {
                        bundle.getInt("reservId", 0);
                        int statusReq = bundle.getInt("status", 0);
                        if (bundle.getInt("moduleId", 0) != 90002) {
                            return;
                        }
                        if (statusReq != -1 && statusReq != -2) {
                            return;
                        }
                        if (moduleObject != null) {
                            return;
                        }
                        return;
                    }
                    // On other modules with a payload, field "2" is shown as is.
                    resultMsg = jData2.getAsString("2");
                    showAlertDialog("提示", resultMsg);
                    break;
                }
                case 100000: {
                    int index = msg.arg1;
                    selectOptionAt(index);
                    break;
                }
                case 100001: {
                    int index = msg.arg1;
                    confirmClosePosition(msg);
                    break;
                }
                case 100002: {
                    int index = msg.arg1;
                    confirmReversePosition(msg);
                    break;
                }
                case 100003: {//对应代码输入
                    // Auto-selection happens only when exactly one result remains and the typed
                    // text equals its name, extcode, code or jianpin, ignoring case.
                    if (searchResults.size() == 1) {
                        PbStockSearchDataItem item = searchResults.get(0);
                        String curKey = codeText.getText().toString();
                        if (curKey.equalsIgnoreCase(item.name)
                                || curKey.equalsIgnoreCase(item.extcode)
                                || curKey.equalsIgnoreCase(item.code)
                                || curKey.equalsIgnoreCase(item.jianpin)) {
                            procAutoSetSearchResult(item);
                        }
                    }
                    break;
                }
                case 100010: {
                    setKeyBoardMode(-1);
                    String sjlx = msg.getData().getString("sjlx");
                    // "sjlx" must be present in the bundle, since getString returns null for a
                    // missing key. An empty value means no price type was picked.
                    if (sjlx.isEmpty()) {
                        // 未选价格类型时使用设置中的默认下单方式
                        orderMode = PbPreferenceEngine.getInstance()
                                .getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
                        chaoYiMode = PbPreferenceEngine.getInstance()
                                .getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
                        // The stored DefaultOrderMode_GJS must be a valid index into sKjbjTypesSH.
                        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
                    } else {
                        setPriceEditContent(sjlx);
                        // lastPriceType is updated only for an explicit choice, not for the
                        // default taken from settings.
                        lastPriceType = sjlx;
                    }
                    updateOrderPriceBtn();
                    resetHoldDisplay();
                    scheduleKMSLRequest(100L);
                    break;
                }
                case 100011: {
                    int index = msg.arg1;
                    cancelOrder(index);
                    break;
                }
                case 100020: {
                    int index = msg.arg1;
                    selectSelfStockOption(index);
                    break;
                }
                case 100032: {
                    int pos = data.getInt("pos");
                    selectListPosition(pos);
                    break;
                }
                default:
                    break;
            }
        }
    };

}
