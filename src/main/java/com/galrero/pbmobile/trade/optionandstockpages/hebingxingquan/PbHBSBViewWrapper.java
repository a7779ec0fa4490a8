/*
 * Runs a screen where the user pairs a held call with a held put on the same underlying for a
 * combined exercise declaration. loadHoldingOptions fills allOptions from the current trade data's
 * holdings and splits it into callOptions and putOptions. These feed the holdings list and a
 * shared bottom picker. Choosing one leg narrows the other leg's candidates to the same underlying
 * code, with the put's strike strictly above the call's. Once both legs pass the checks, a 6126
 * request goes out for the pair, and the submit button validates, confirms and sends a 6122
 * request with the quantity. requestHQPushData subscribes quotes for holdings and underlyings, and
 * refreshXQListView applies pushed codes to rows. Most methods use views built in getView, so it
 * must run first; only setMaxNum checks for a missing view.
 */
package com.galrero.pbmobile.trade.optionandstockpages.hebingxingquan;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbDrawableRadioButton;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;
import com.galrero.pbmobile.trade.optionandstockpages.hebingxingquan.adapter.PbHBXQSimpleAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.PbOptionAutoExerciseHoldingAdapter;
import com.galrero.pbmobile.trade.threev.Pb3vBottomListPop;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbHBSBViewWrapper implements View.OnClickListener
{
    /**
     * Built once by getView and returned as is on later calls; being non-null is what marks setup
     * as done.
     */
    private View rootView;

    //持仓期权列表
    private List<PbOption> allOptions = new ArrayList<PbOption>();
    /**
     * Filled only by loadHoldingOptions as the subsets of allOptions whose OptionCP is 0 or 1, and
     * cleared together with allOptions on each reload.
     */
    private List<PbOption> callOptions = new ArrayList<PbOption>();
    private List<PbOption> putOptions = new ArrayList<PbOption>();
    /**
     * Candidate lists shown in the picker; each collect method clears and refills one of them. An
     * empty list while the other leg is selected means no holding matched, and onClick then shows
     * a toast instead of opening the picker.
     */
    private List<PbOption> filteredPuts = new ArrayList<PbOption>();
    private List<PbOption> filteredCalls = new ArrayList<PbOption>();

    /**
     * Set by onClick just before the shared picker opens and read by onOptionSelected, because one
     * popup and one adapter serve both legs.
     */
    private boolean selectingCall;
    private Pb3vBottomListPop bottomListPop;

    private PbDrawableRadioButton callSelectButton;//可申报的认购列表
    private PbDrawableRadioButton putSelectButton;//可申报的认沽列表

    private EditText numEdit;//数量
    private TextView maxNumText; //可申报数量
    private TextView alertText;

    /**
     * Stay null until the user picks a leg and are reset to null by resetSelectedView; both must
     * be non-null before either request can be sent.
     */
    private PbOption selectedCall;
    private PbOption selectedPut;

    /**
     * Its data list is swapped with setDatas each time the picker opens, so onOptionSelected reads
     * getDatas to map a tapped position to the list actually shown.
     */
    private PbHBXQSimpleAdapter simpleAdapter;//可申报合约list 适配器

    private ListView xqccListView; //行权持仓listview
    private PbOptionAutoExerciseHoldingAdapter holdingAdapter;//持仓Adapterw

    /**
     * These hints appear both inline in alertText, set by the check methods, and in dialogs shown
     * by the submit button.
     */
    private static final String sameTargetHint = "请选择同一标的合约";
    private static final String strikeHint = "认沽合约行权价需高于认购期权";
    private static final String invalidQuantityHint = "请输入正确委托数量";
    private static final String selectContractHint = "请选择完要申报的合约";
    public static final String NO_RESULT_HINT = "当前无符合申报规则的认沽合约，请重新选择";

    /**
     * Inflates and wires the layout on the first call only. Later calls return the cached view and
     * ignore the context and handler they are given. The handler is passed on to the holdings
     * adapter.
     */
    public View getView(Context context, PbHandler pbHandler)
    {

        if (rootView != null)
        {
            return rootView;
        }

        rootView = View.inflate(context, R.layout.pb_hbxq_hbsb_view, null);
        rootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        TextView hintView = rootView.findViewById(R.id.pb_hbxq_hint);
        String hintString = PbTradeConfigJson.getInstance().getHBXQHintText();
        hintView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_8_9"));
        // An empty or missing configured hint hides the banner rather than showing a blank strip.
        if (TextUtils.isEmpty(hintString))
        {
            hintView.setVisibility(View.GONE);
        } else
        {
            hintView.setText(hintString);
        }

        alertText = rootView.findViewById(R.id.pb_hbxq_alert);

        callSelectButton = rootView.findViewById(R.id.pb_hbxq_select0);
        callSelectButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        callSelectButton.setOnClickListener(this);

        putSelectButton = rootView.findViewById(R.id.pb_hbxq_select1);
        putSelectButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        putSelectButton.setOnClickListener(this);

        numEdit = rootView.findViewById(R.id.pb_hbxq_num);
        numEdit.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

        maxNumText = rootView.findViewById(R.id.pb_hbxq_maxnum);

        LinearLayout llayout = rootView.findViewById(R.id.llayout_xqcc_header);
        llayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));

        xqccListView = rootView.findViewById(R.id.lv_xqcc);

        Button btn = rootView.findViewById(R.id.pb_hbxq_btn);
        btn.setOnClickListener(this);

        bottomListPop = new Pb3vBottomListPop(context);
        // The popup reports the tapped row index, which onOptionSelected resolves against the
        // adapter's current data.
        bottomListPop.setDialogCallback(i -> onOptionSelected(i));

        // callOptions is only the starting data; onClick replaces it with the filtered list for
        // whichever leg is being picked.
        simpleAdapter = new PbHBXQSimpleAdapter(context, callOptions);
        bottomListPop.setContent(simpleAdapter, null);

        // The adapter is given the allOptions list itself, which loadHoldingOptions clears and
        // refills in place; updateXQCCList still calls setDatas and notifyDataSetChanged after a
        // reload.
        holdingAdapter = new PbOptionAutoExerciseHoldingAdapter(context, this.allOptions, pbHandler, false);
        xqccListView.setAdapter(holdingAdapter);
        // Rows are taken from allOptions by position, so a tap can fill either leg directly from
        // the holdings list.
        xqccListView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));

        return rootView;
    }

    /**
     * Routes a picker choice to the call or put leg according to selectingCall. It then refilters
     * the opposite leg's candidates and tries the max-quantity request, which only runs once both
     * legs are set and valid.
     */
    private void onOptionSelected(int position)
    {
        PbOption option = simpleAdapter.getDatas().get(position);
        if (selectingCall)
        {
            selectedCall = option;
            // Names may contain line breaks for list display; these are removed so the button
            // shows the name on one line.
            callSelectButton.setText(option.getMname().toString().replace("\n", ""));
            //筛选可以申报的认沽
            collectHigherStrikePuts(selectedCall);
        } else
        {
            selectedPut = option;
            putSelectButton.setText(option.getMname().toString().replace("\n", ""));
            //筛选可以申报的认购
            collectSameTargetCalls(selectedPut);
        }
        // Runs after every choice, so the inline alert and the request reflect the newest pair
        // even when only one leg changed.
        checkTwoOptionAndRequestMaxNum();
    }

    /**
     * Same effect as a picker choice, but the leg is chosen by the holding's own optionCp. A value
     * other than 0 or 1 changes no selection, though the pair check still runs.
     */
    private void onListItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (allOptions == null || allOptions.size() <= 0)
        {
            return;
        }
        PbOption option = allOptions.get(position);
        // Here 0 is treated as a call and 1 as a put, the same split loadHoldingOptions uses when
        // it builds callOptions and putOptions.
        if (option.optionCp == 0)
        {
            selectedCall = option;
            callSelectButton.setText(option.getMname().toString().replace("\n", ""));
            //筛选可以申报的认沽
            collectHigherStrikePuts(selectedCall);
        } else if (option.optionCp == 1)
        {
            selectedPut = option;
            putSelectButton.setText(option.getMname().toString().replace("\n", ""));
            //筛选可以申报的认购
            collectSameTargetCalls(selectedPut);
        }

        checkTwoOptionAndRequestMaxNum();
    }

    /**
     * Refills filteredCalls with held calls whose underlying code equals the chosen put's. Calls
     * with an empty underlying code never qualify. A null put leaves the previous list untouched.
     */
    private void collectSameTargetCalls(PbOption put)
    {
        if (put == null)
        {
            return;
        }
        filteredCalls.clear();
        for (int i = 0; i < callOptions.size(); i++)
        {
            PbOption call = callOptions.get(i);
            // Only the underlying code is compared, not its market id.
            if (!TextUtils.isEmpty(call.targetHqCode) && call.targetHqCode.equals(put.targetHqCode))
            {
                filteredCalls.add(call);
            }
        }
    }

    /**
     * Refills filteredPuts with held puts on the same underlying code whose strike is strictly
     * above the call's. For example, with a call strike of 2.5, puts at 2.45 and 2.5 are dropped
     * and a put at 2.55 is kept.
     */
    private void collectHigherStrikePuts(PbOption call)
    {
        if (call == null)
        {
            return;
        }
        filteredPuts.clear();
        double selectedCallStrike = PbSTD.StringToDouble(call.getMxingquan().toString()) ;
        for (int i = 0; i < putOptions.size(); i++)
        {
            PbOption put = putOptions.get(i);
            if (!TextUtils.isEmpty(put.targetHqCode) && put.targetHqCode.equals(call.targetHqCode))
            {
                // Strikes are stored as text by loadHoldingOptions and parsed back here. Equal
                // strikes are rejected, which matches checkStrikeOrder.
                if (PbSTD.StringToDouble(put.getMxingquan().toString()) > selectedCallStrike)
                {
                    filteredPuts.add(put);
                }
            }
        }
    }

    /**
     * Sends a 6126 request for the chosen pair, without a quantity, once both legs are set and
     * pass both checks. A failed check leaves the alert visible and the quantity text at "--"
     * instead of sending.
     */
    public void checkTwoOptionAndRequestMaxNum()
    {
        if (selectedCall != null && selectedPut != null)
        {
            // The short-circuit means the strike check runs only when the underlyings match, so
            // the alert shows the first rule that fails.
            if (checkSameUnderlying() && checkStrikeOrder())
            {
                JSONObject json = new JSONObject();
                json.put("54", selectedCall.tradeMarket);
                json.put("786", selectedCall.treadeCode);
                json.put("787", selectedPut.treadeCode);
                // Both account values are looked up by the call's trade market; the put's market
                // is not sent.
                json.put("52", PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(selectedCall.tradeMarket, ""));
                json.put("161", PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(selectedCall.tradeMarket));
                PbLog.d("申报==>", json.toJSONString());
                PbOptionCombinedStrategyUtils.requestWT(6126, json.toJSONString());
            }
        }
    }

    /**
     * Clears both legs, their button labels, the quantity, the candidate lists and the alert.
     * Afterwards the next picker open starts from the full call or put list again.
     */
    public void resetSelectedView()
    {
        maxNumText.setText("可报数量--");
        callSelectButton.setText("");
        putSelectButton.setText("");
        selectedCall = null;
        selectedPut = null;
        numEdit.setText("");

        filteredCalls.clear();
        filteredPuts.clear();

        alertText.setVisibility(View.GONE);
    }

    /**
     * Displays the number it is given; the null check lets a caller use it before getView has
     * built the views.
     */
    public void setMaxNum(int num)
    {
        if (maxNumText != null)
        {
            maxNumText.setText("可报数量:" + num);
        }
    }

    //检验同一标的
    private boolean checkSameUnderlying()
    {
        // Missing legs count as passing so the alert stays hidden while the user is still
        // choosing. This method and checkStrikeOrder both show or hide alertText as a side effect.
        if ( selectedPut == null ||  selectedCall == null )
        {
            alertText.setVisibility(View.GONE);
            return true;
        }

        // If either leg has no underlying code, the check passes without touching the alert.
        if (selectedCall.targetHqCode != null && selectedPut.targetHqCode != null)
        {
            if (selectedCall.targetHqCode.equals(selectedPut.targetHqCode))
            {
                alertText.setVisibility(View.GONE);
                return true;
            } else
            {
                maxNumText.setText("可报数量:--");
                alertText.setText(sameTargetHint);
                alertText.setVisibility(View.VISIBLE);
                return false;
            }
        }
        return true;
    }

    /**
     * Passes only when the call's strike is strictly below the put's. It likewise passes when a
     * leg or either underlying code is missing.
     */
    private boolean checkStrikeOrder()
    {
        if ( selectedPut == null ||  selectedCall == null )
        {
            alertText.setVisibility(View.GONE);
            return true;
        }

        if (selectedCall.targetHqCode != null && selectedPut.targetHqCode != null)
        {
            double call = PbSTD.StringToDouble(String.valueOf(selectedCall.mxingquan));
            double put = PbSTD.StringToDouble(String.valueOf(selectedPut.mxingquan));
            // For example, call 2.5 with put 2.7 passes and hides the alert. Call 2.7 with put 2.7
            // fails, so the quantity text becomes "--" and the strike hint is shown.
            if (call < put)
            {
                alertText.setVisibility(View.GONE);
                return true;
            } else
            {
                maxNumText.setText("可报数量:--");
                alertText.setText(strikeHint);
                alertText.setVisibility(View.VISIBLE);
                return false;
            }
        }
        return true;
    }

    /**
     * Handles the two leg buttons, which open the picker, and the submit button, which validates
     * and then asks for confirmation. The leg buttons refuse to open when the user holds none of
     * that kind, or when the other leg is chosen but no candidate matched.
     */
    @Override
    public void onClick(View view)
    {
        // Call-leg button.
        if (view.getId() == R.id.pb_hbxq_select0)
        {
            if( callOptions.size() < 1 )
            {
                ToastUtils.showToast("无可用持仓");
                return;
            }
            // When nothing has been filtered yet and no put is chosen, the full call list seeds
            // filteredCalls. The copy persists until a filter runs or resetSelectedView clears it.
            if (filteredCalls.size() <= 0 && selectedPut != null)
            {
                ToastUtils.showToast(PbHBSBViewWrapper.NO_RESULT_HINT);
                return;
            }
            if (filteredCalls.size() <= 0 && selectedPut == null)
            {
                filteredCalls.addAll(callOptions);
            }
            // Set before showing so onOptionSelected assigns the tap to the call leg.
            selectingCall = true;
            simpleAdapter.setDatas(filteredCalls);
            bottomListPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else if (view.getId() == R.id.pb_hbxq_select1)
        {
            // Put-leg button; it mirrors the call branch, seeding filteredPuts from putOptions
            // only while no call is chosen.
            if( putOptions.size() < 1 )
            {
                ToastUtils.showToast("无可用持仓");
                return;
            }
            if (filteredPuts.size() <= 0 && selectedCall != null)
            {
                ToastUtils.showToast(PbHBSBViewWrapper.NO_RESULT_HINT);
                return;
            }
            if (filteredPuts.size() <= 0 && selectedCall == null)
            {
                filteredPuts.addAll(putOptions);
            }
            selectingCall = false;
            simpleAdapter.setDatas(filteredPuts);
            bottomListPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else if (view.getId() == R.id.pb_hbxq_btn)
        {
            // The checks run in this order: both legs chosen, same underlying, strike order, then
            // quantity. Each failure shows its own hint in a dialog and stops.
            if (selectedPut == null || selectedCall == null)
            {
                showDialog(view, selectContractHint);
                return;
            }
            if (!checkSameUnderlying())
            {
                showDialog(view, sameTargetHint);
                return;
            }
            if (!checkStrikeOrder())
            {
                showDialog(view, strikeHint);
                return;
            }
            // Empty text or a parsed value below 1 is rejected. For example, "0" or "-3" fails and
            // "5" passes.
            if (TextUtils.isEmpty(numEdit.getText()) || PbSTD.StringToInt(numEdit.getText().toString()) < 1)
            {
                showDialog(view, invalidQuantityHint);
                return;
            }
            // The 6122 request is sent only from the dialog's confirm button; cancel just closes
            // the dialog.
            new PbAlertDialog(view.getContext()).builder().setTitle("合并行权申报").setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", view1 -> onConfirmClick(view1))
                    .setNegativeButton("取消", null)
                    .setContentGravity(Gravity.CENTER)
                    .setMsg(buildConfirmContent()).show();
        }

    }

    /**
     * Sends the declaration; the view argument is not used.
     */
    private void onConfirmClick(View view)
    {
        requestSBWT();
    }

    /**
     * Builds the same pair fields as the 6126 request, adds the typed quantity, and sends them as
     * a 6122 request. It assumes both legs are selected, which the submit checks ensure before the
     * dialog can call it.
     */
    public void requestSBWT()
    {
        JSONObject json = new JSONObject();
        json.put("54", selectedCall.tradeMarket);
        json.put("786", selectedCall.treadeCode);
        json.put("787", selectedPut.treadeCode);
        // The quantity goes out as the raw text in the field, not the parsed integer that was
        // checked.
        json.put("230", numEdit.getText().toString());
        json.put("52", PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(selectedCall.tradeMarket, ""));
        json.put("161", PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(selectedCall.tradeMarket));
        PbOptionCombinedStrategyUtils.requestWT(6122, json.toJSONString());
    }

    /**
     * Both leg names and the quantity text are passed to the shared confirm-text builder.
     */
    private SpannableStringBuilder buildConfirmContent()
    {
        SpannableStringBuilder builder =
                PbOptionCombinedStrategyUtils.getConfirmDialogContent(selectedCall.getMname().toString(), selectedPut.getMname().toString(),
                        numEdit.getText().toString());
        return builder;
    }

    /**
     * Shows a message with a single confirm button that only closes the dialog.
     */
    public void showDialog(View supportView, String message)
    {
        new PbAlertDialog(supportView.getContext()).builder()
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", null)
                .setMsg(message)
                .show();
    }

    //更新列表
    public void updateXQCCList(boolean requesetWT, ArrayList<PbCodeInfo> codeInfos)
    {
        // With the flag set, holdings are reloaded from the trade data and the whole list is
        // rebound. Otherwise only rows touched by the given pushed codes are redrawn.
        if (requesetWT)
        {
            loadHoldingOptions();
            //刷新列表
            if (allOptions == null)
            {
                // loadHoldingOptions clears allOptions but never replaces it, so this branch only
                // matters if the field were set to null.
                allOptions = new ArrayList<>();
            }
            holdingAdapter.setDatas(allOptions);
            holdingAdapter.notifyDataSetChanged();
        } else
        {
            // 更新UI数据，不请求委托
            refreshXQListView(codeInfos);

        }

    }

    //读取持仓
    private int loadHoldingOptions()
    {
        // Rebuilds allOptions, callOptions and putOptions from the current trade data's holdings
        // and returns how many options were added. The callers in this class ignore the count.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null)
        {
            return 0;
        }

        JSONObject holdStock = tradeData.GetHoldStock();
        // With no trade data or no holdings object, it returns before clearing, so the previous
        // lists remain shown.
        if (holdStock == null)
        {
            return 0;
        }
        if (allOptions != null)
        {
            allOptions.clear();
            callOptions.clear();
            putOptions.clear();
        }

        int optionCount = 0;

        // Each element of the "data" array is one holdings row, read by numeric field keys.
        JSONArray array = (JSONArray) holdStock.get("data");
        if (array != null)
        {
            int count = array.size();
            for (int i = 0; i < count; i++)
            {
                PbOption option = new PbOption();
                JSONObject dataObject = (JSONObject) array.get(i);
                // Only rows whose field 112 parses to 0 are processed; every other row is skipped
                // entirely.
                boolean mmbz = (PbSTD.StringToValue(dataObject.getAsString("112")) == 0);
                if (mmbz)
                {
                    option.setMMBZ(mmbz);//买卖标志
                    String lastmchicang = dataObject.getAsString("135");
                    // The holding is kept as an int string for display, and as a float for the
                    // quantity and filter checks below.
                    String strChicang = PbSTD.IntToString((int) PbSTD.StringToValue(lastmchicang));
                    option.setMchicang(strChicang);
                    //持仓
                    float chicang = PbSTD.StringToValue(lastmchicang);

                    PbStockRecord stockRecord = new PbStockRecord();
                    String tradeCode = dataObject.getAsString("63");//股票交易代码
                    String tradeMarket = dataObject.getAsString("54");

                    option.tradeMarket = tradeMarket;
                    option.treadeCode = tradeCode;

                    StringBuffer hqcode = new StringBuffer();
                    StringBuffer hqMarket = new StringBuffer();
                    // Converts the trade market and code into quote identifiers. The returned
                    // quote market is used for every quote lookup for this option.
                    int pbMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode,
                            hqMarket, hqcode);

                    // The third buffer receives the quote code and the fourth the name.
                    String code = hqMarket.toString();

                    //名称
                    option.setMname(PbDataTools.getOptionNameForTrade(dataObject,hqcode));

                    option.hqMarket = (short) pbMarket;
                    option.hqCode = code;

                    // A row is kept only if quote data exists and carries an option record. Rows
                    // without them never reach the lists.
                    if (PbHQDataManager.getInstance().getHQData(stockRecord, (short) pbMarket, code, 0))
                    {
                        if (stockRecord.OptionRecord != null)
                        {
                            //买入均价
                            String avgPriceStr = dataObject.getAsString("136");
                            //买入均价
                            int priceDecimal = PbSTD.StringToInt(String.valueOf(stockRecord.PriceDecimal));
                            float avgpr = PbSTD.StringToValue(avgPriceStr);
                            if (0 != priceDecimal)
                            {
                                // The average price gets one more decimal than the quote's
                                // precision. For example, PriceDecimal 3 builds the format "%.4f",
                                // so 1.23456 becomes "1.2346". With PriceDecimal 0 the raw text is
                                // kept unchanged.
                                String format = String.format("%%.%df", priceDecimal + 1);
                                avgPriceStr = String.format(format, avgpr);
                            }
                            option.setAverateprice(avgPriceStr);

                            //读取最新价
                            String newprice = String.format("%." + stockRecord.PriceDecimal + "f", PbViewTools.getPriceByFieldNo(5, stockRecord));
                            option.setMlatestprice(newprice);

                            //如果是期权,需要获取标的物现价
                            PbStockRecord targetStockRecord = new PbStockRecord();
                            // Underlying identifiers are stored only when its quote data is found.
                            // These target fields are what the same-underlying filters and checks
                            // compare.
                            if (PbHQDataManager.getInstance().getHQData(targetStockRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, 0))
                            {
                                option.targetHqMarket = targetStockRecord.MarketID;
                                option.targetHqCode = targetStockRecord.ContractID;
                            }

                            //标的最新价
                            float fContractAdjustPrice = PbViewTools.getPriceByFieldNo(5, targetStockRecord);
                            //行权价
                            float strikePrice = stockRecord.OptionRecord.StrikePrice;
                            //行权价
                            option.setMxingquan(String.valueOf(strikePrice));

                            // The exercise value uses the underlying's field-5 price. If the
                            // underlying lookup above failed, that price is read from an empty
                            // record.
                            String strContractPrice = PbDataTools.getXQJZ(fContractAdjustPrice, strikePrice,
                                    stockRecord.OptionRecord.StrikeUnit, chicang, stockRecord.OptionRecord.OptionCP);
                            option.setFudongyk(strContractPrice);
                            option.optionCp = stockRecord.OptionRecord.OptionCP;
                            //到期日
                            String mDueTime = "";
                            if (stockRecord.OptionRecord != null)
                            {
                                //到期日
                                mDueTime = PbViewTools.getStringByFieldID(stockRecord,308);
                            }
                            option.setmDueTime(mDueTime);

                            //无效值时用持仓减去冻结数量计算
                            String strxqqtyqueue = dataObject.getAsString("137");
                            // This text value is treated as a no-data marker. The exercisable
                            // quantity is then the holding minus both frozen amounts. For example,
                            // a holding of 10 with 3 and 2 frozen gives 5. A holding of 4 with 5
                            // frozen would give -1, which is clamped to 0.
                            if (strxqqtyqueue.equalsIgnoreCase("-99999999"))
                            {
                                int pingdjs = PbJYDataManager.getInstance().getCurrentTradeData().GetPingDJSL(tradeCode, tradeMarket, mmbz);
                                int xqdjsl = PbJYDataManager.getInstance().getCurrentTradeData().GetXQ_DJSL(tradeCode, tradeMarket);
                                int totalMinus = pingdjs + xqdjsl;
                                strxqqtyqueue = PbSTD.IntToString((int) PbSTD.StringToValue(dataObject.getAsString("135")) - totalMinus);
                                if ((int) PbSTD.StringToValue(strxqqtyqueue) < 0)
                                {
                                    strxqqtyqueue = "0";
                                }

                            }
                            String strcangchaNum = PbSTD.IntToString((int) PbSTD.StringToValue(strxqqtyqueue));
                            option.setMcangcha(strcangchaNum);

                            // -1 is kept only if no option record is present, which gives an empty
                            // time label.
                            int marginDays = -1;
                            if (stockRecord.OptionRecord != null)
                            {
                                PbHQDataManager pbHQDataManager = PbHQDataManager.getInstance();
                                int tradeDate = pbHQDataManager.getMarketTradeDate(stockRecord.MarketID);
                                marginDays = PbViewTools.getDaysDruationFromToday(tradeDate, stockRecord.OptionRecord.StrikeDate);
                            }

                            option.setDays(marginDays);
                            // A positive day count gives a remaining-days label. Zero gives a
                            // label depending on whether a strike date is known. A negative count
                            // gives an empty label.
                            if (marginDays > 0)
                            {
                                option.setMoldtime(String.format("剩余%d天", marginDays));
                            } else if (marginDays == 0)
                            {
                                if (stockRecord.OptionRecord != null && stockRecord.OptionRecord.StrikeDate > 0)
                                {
                                    if (mmbz)
                                    {
                                        option.setMoldtime("剩余0天");
                                    } else
                                    {
                                        option.setMoldtime("等待权利方行权");
                                    }
                                } else
                                {
                                    option.setMoldtime("剩余--天");
                                }
                            } else
                            {
                                option.setMoldtime("");
                            }
                            boolean inMonth = PbViewTools.isStrikeDateInMonth(stockRecord.OptionRecord.StrikeDate);
                            // Only positions with a positive holding whose strike date falls in
                            // the current month are listed. All other rows are parsed but dropped.
                            if (mmbz              //持仓方
                                    && inMonth  //合约是当月合约
                                    && chicang > 0)
                            {
                                optionCount = optionCount + 1;
                                allOptions.add(option);
                                // Options with an OptionCP other than 0 or 1 appear in the
                                // holdings list but in neither picker.
                                if (stockRecord.OptionRecord.OptionCP == 0)
                                {
                                    callOptions.add(option);
                                } else if (stockRecord.OptionRecord.OptionCP == 1)
                                {
                                    putOptions.add(option);
                                }
                            }
                        }
                    }
                }
            }
        }
        return optionCount;
    }

    /**
     * Redraws the holdings rows whose option or underlying code appears in the pushed list. It
     * removes matched entries from the caller's list as it goes, so that list is changed on
     * return.
     */
    public void refreshXQListView(ArrayList<PbCodeInfo> codeInfos)
    {
        // A null list is ignored; an empty list updates nothing.
        if (codeInfos == null)
        {
            return;
        }

        ArrayList<PbStockRecord> stockRecords = new ArrayList<>();

        if (allOptions != null && !allOptions.isEmpty())
        {
            int maxNumOfVisiableItems = allOptions.size();
            for (int index = 0; index < maxNumOfVisiableItems; index++)
            {
                //期权合约
                PbOption option = allOptions.get(index);
                if (option == null)
                {
                    continue;
                }

                PbStockRecord stockRecord = new PbStockRecord();
                PbStockRecord targetStockRecord = new PbStockRecord();

                boolean hasHQData = false;

                // Bit 1 marks the option's own code as matched and bit 2 the underlying's;
                // removeOption and removeTarget record the same facts for the redraw test.
                int removedCount = 0;
                int removeOption = 0;
                int removeTarget = 0;

                // The loop walks backwards so remove(i) never shifts entries not yet visited.
                for (int i = codeInfos.size() - 1; i >= 0; i--)
                {
                    PbCodeInfo info = codeInfos.get(i);
                    if (info == null)
                    {
                        continue;
                    }
                    if (info.MarketID == option.hqMarket && info.ContractID.equalsIgnoreCase(option.hqCode))
                    {
                        // Removed entries cannot match later options. For that reason a shared
                        // underlying is cached in stockRecords below.
                        codeInfos.remove(i);
                        removeOption = 1;
                        removedCount|=1;
                    } else if (info.MarketID == option.targetHqMarket && info.ContractID.equalsIgnoreCase(option.targetHqCode))
                    {
                        codeInfos.remove(i);
                        removeTarget = 2;
                        removedCount|=2;
                    }

                    // Once both the option and its underlying are found, the rest of the list
                    // cannot add anything for this option.
                    if (removedCount == 3)// 期权和标的都从list中删除了
                    {
                        break;
                    }
                }

                // Options whose own quote cannot be read are skipped, so their rows are not
                // redrawn.
                hasHQData = PbHQDataManager.getInstance().getHQData(stockRecord, option.hqMarket, option.hqCode, 0);
                PbStockRecord targetRecord = null;
                if (!hasHQData)
                {
                    continue;
                }
                boolean hasTarget = false;
                // Reuses an underlying record fetched for an earlier option in this pass. For
                // example, calls A and B on underlying U both refresh even though U's pushed entry
                // was removed while handling A.
                for (int i = 0; i < stockRecords.size(); i++)
                {
                    targetRecord = stockRecords.get(i);
                    if (targetRecord.MarketID == option.targetHqMarket && targetRecord.ContractID.equalsIgnoreCase(option.targetHqCode))
                    {
                        hasTarget = true;
                        break;
                    }
                }
                // A cached underlying counts as pushed, so the option's row is redrawn even if
                // only U changed.
                if( hasTarget && targetRecord != null )
                {
                    targetStockRecord = targetRecord;
                    removeTarget = 2;
                }else
                {
                    hasHQData = PbHQDataManager.getInstance().getHQData(targetStockRecord, option.targetHqMarket, option.targetHqCode, 0);
                    if( !hasHQData )
                    {
                        continue;
                    }
                    // Only an underlying that was actually in the pushed list is cached, so
                    // unchanged underlyings never trigger redraws of other rows.
                    if( removeTarget != 0 )
                    {
                        stockRecords.add(targetStockRecord);
                    }

                }

                // The row is recomputed only when its option or its underlying was pushed.
                if (removeOption != 0 || removeTarget != 0)
                {
                    //最新价
                    String strPrice = String.format("%." + (int) stockRecord.PriceDecimal + "f", PbViewTools.getPriceByFieldNo(5, stockRecord));
                    option.setMlatestprice(strPrice);
                    //标的最新价
                    float targetPrice = PbViewTools.getPriceByFieldNo(5, targetStockRecord);
                    float fContractAdjustPrice = targetPrice;
                    //行权价
                    float strikePrice = stockRecord.OptionRecord.StrikePrice;
                    // The holding text is parsed as an int for the exercise value, whereas
                    // loadHoldingOptions passed the float holding.
                    String chicangnum = option.getMchicang().toString();
                    strPrice = PbDataTools.getXQJZ(fContractAdjustPrice, strikePrice, stockRecord.OptionRecord.StrikeUnit,
                            PbSTD.StringToInt(chicangnum), stockRecord.OptionRecord.OptionCP);

                    option.setFudongyk(strPrice);

                    ListView lvXQCC = this.xqccListView;
                    // This converts the list position to the index of the child on screen. For
                    // rows off screen, getChildAt returns null, so the adapter gets no existing
                    // view for that row.
                    int childIndex = index - lvXQCC.getFirstVisiblePosition();
                    View itemView = lvXQCC.getChildAt(childIndex);

                    // Calling getView with the current child rebinds that row in place without a
                    // full notifyDataSetChanged.
                    holdingAdapter.getView(index, itemView, this.xqccListView);
                }

            }

        }

    }

    /**
     * Collects each held option's quote code and, when its quote data is available, its
     * underlying's code, and subscribes to pushes for all of them. For example, calls A and B on
     * underlying U yield [A, U, B]. An empty holdings list still sends a subscription with an
     * empty array.
     */
    public void requestHQPushData()
    {
        ArrayList<PbCodeInfo> codeInfos = new ArrayList<>();

        if (allOptions != null && !allOptions.isEmpty())
        {
            int maxNumOfVisiableItems = allOptions.size();
            for (int index = 0; index < maxNumOfVisiableItems; index++)
            {

                //期权合约
                PbOption option = allOptions.get(index);
                short hqMarket = option.hqMarket;
                String hqCode = option.hqCode;

                // The flag stays true unless the code is already listed, and only then is a new
                // entry added.
                boolean tradeHasSubscribed = true;
                for (int i = 0; i < codeInfos.size(); i++)
                {
                    if( hqMarket == codeInfos.get(i).MarketID && hqCode.equalsIgnoreCase(codeInfos.get(i).ContractID))
                    {
                        tradeHasSubscribed = false;
                        break;
                    }
                }
                if( tradeHasSubscribed )
                {
                    codeInfos.add(new PbCodeInfo(hqMarket, hqCode));
                }

                PbStockRecord stockRecord = new PbStockRecord();

                // The underlying is read from the option's quote record, so it is subscribed only
                // when both that record and the underlying's data are available.
                boolean hasHQData = PbHQDataManager.getInstance().getHQData(stockRecord, hqMarket, hqCode, 0);

                if( hasHQData )
                {
                    PbStockRecord targetStockRecord = new PbStockRecord();
                    hasHQData = PbHQDataManager.getInstance().getHQData(targetStockRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, 0);
                    if( hasHQData )
                    {
                        boolean hqHasSubscribed = true;
                        for( int i=0; i<codeInfos.size(); i++ )
                        {
                            if( targetStockRecord.MarketID == codeInfos.get(i).MarketID &&  targetStockRecord.ContractID.equalsIgnoreCase(codeInfos.get(i).ContractID) )
                            {
                                hqHasSubscribed = false;
                                break;
                            }
                        }
                        if( hqHasSubscribed )
                        {
                            codeInfos.add(new PbCodeInfo(targetStockRecord.MarketID, targetStockRecord.ContractID));
                        }
                    }
                }

            }
        }

        // Each code becomes an object with the market id as text under "2" and the contract under
        // "3".
        PbJSONArray array = new PbJSONArray();
        for(int i = 0; i < codeInfos.size(); i++){
            PbCodeInfo codeInfo = codeInfos.get(i);
            PbJSONObject contract = new PbJSONObject();
            contract.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            contract.put("3",codeInfo.ContractID, false);
            array.add(contract.getString());
        }

        PbJSONObject json = new PbJSONObject();
        // The whole array goes under key "1" as the subscription body.
        json.put("1", array.getString(), true);
        String itemRequest = json.toJSONString();

        // Sends the subscription with the fixed ids and the built request; replies arrive outside
        // this class and reach the rows through refreshXQListView.
        PbHQController.getInstance().HQSubscribe(802214,802214,0,itemRequest);
    }
}
