package com.galrero.pbmobile.trade.tradedetailpages;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCountKeyBoard;
import com.galrero.pbmobile.trade.PbGaidanWindow;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.qhgaijia.PbGaijiaRequestUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;
import java.util.ArrayList;
import net.minidev.json.JSONObject;

/**
 * Order-entry page. It turns price and amount keyboard input into edits of the holder's price and
 * amount fields. When the modify-order window is confirmed, it sends the modify request.
 */
public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder>
        implements View.OnClickListener, IExpandingListLayout, PbOnThemeChangedListener {

    private PbGaijiaRequestUtils gaijiaRequestUtils;
    private PbGaidanWindow gaidanWindow;

    private PbTradeOrderCodePriceKeyBoard codePriceKeyBoard;

    private boolean isDataLoaded = false;

    boolean defaultTradeFlag = false;
    boolean optionFlag = false;
    boolean switchFlag = false;
    int retryCount = 0;

    int mAmountFocusIndex = 0;

    boolean isAutoRefresh = true;

    private TradeOrderManager tradeOrderManager;
    private PbTradeOrderCountKeyBoard countKeyBoard;
    private ArrayList<String> stringList;
    private PbAlertDialog alertDialog = null;

    /**
     * One listener serves both keyboards and dispatches on view id. A price mode of -1 with no
     * over-price flag means the price was typed by hand. Only then do price keys edit the existing
     * text; any other mode shows a quote label, so the key replaces it.
     */
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_price_1 || id == R.id.btn_price_2 || id == R.id.btn_price_3
                    || id == R.id.btn_price_4 || id == R.id.btn_price_5 || id == R.id.btn_price_6
                    || id == R.id.btn_price_7 || id == R.id.btn_price_8 || id == R.id.btn_price_9
                    || id == R.id.btn_price_0) {
                String tempTiShiStr = ((TextView) v).getText().toString();
                // Digits are appended only to a non-empty, hand-typed price. After a quote-type
                // price, the first digit starts a new number instead of extending the label text.
                if (viewHolder.getTradePrice().getText().length() != 0 && (tradeOrderManager.mSellWTPriceMode == -1 && !tradeOrderManager.mbIsChaoYiUse)) {
                    if (tempTiShiStr != null) {
                        tempTiShiStr = viewHolder.getTradePrice().getText().toString() + tempTiShiStr;
                        viewHolder.getTradePrice().setText(tempTiShiStr);
                    }
                } else {
                    viewHolder.getTradePrice().setText(tempTiShiStr);
                }
                // Any typed digit turns the price back into a hand-typed one, re-enabling the step
                // buttons and FOK/FAK.
                applySellPriceMode(-1);
                tradeOrderManager.mSellWTPriceMode = -1;
                if (codePriceKeyBoard != null) {
                    codePriceKeyBoard.setFOKFAKEnabled(true);
                    codePriceKeyBoard.setSJListAdapterSelectIndex(-1);
                }
                viewHolder.getAddPriceBtn().setEnabled(true);
                viewHolder.getReducePriceBtn().setEnabled(true);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_price_del) {
                // A quote label cannot be trimmed by one character, so deleting clears the whole
                // field.
                if (tradeOrderManager.mSellWTPriceMode == -1 && !tradeOrderManager.mbIsChaoYiUse) {
                    if (viewHolder.getTradePrice().getText().length() > 0) {
                        final String price = viewHolder.getTradePrice().getText().toString();
                        viewHolder.getTradePrice().setText(price.substring(0, price.length() - 1));
                    }
                } else {
                    viewHolder.getTradePrice().setText("");
                }
                applySellPriceMode(-1);
                tradeOrderManager.mSellWTPriceMode = -1;
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_count_del) {
                tradeOrderManager.mbInitInputAmount = false; // 只要修改手数，都为false
                if (viewHolder.getTradeAmount().getText().length() > 0) {
                    final String count = viewHolder.getTradeAmount().getText().toString();
                    viewHolder.getTradeAmount().setText(count.substring(0, count.length() - 1));
                }
            } else if (id == R.id.btn_price_wc) {//价格修改完成
                codePriceKeyBoard.dismiss();
            } else if (id == R.id.btn_count_wc) {//手数输入修改完成
                tradeOrderManager.mbInitInputAmount = false;
                countKeyBoard.dismiss();
            } else if (id == R.id.btn_count_first || id == R.id.btn_count_second || id == R.id.btn_count_third || id == R.id.btn_count_fourth) {
                tradeOrderManager.mbInitInputAmount = false; // 只要修改手数，都为false
                // The preset amount is computed by the keyboard from mKMSL; the result replaces
                // the field rather than being appended.
                String tmpStr = String.valueOf(countKeyBoard.getKeyboardOrderCount(id,tradeOrderManager.mKMSL));
                viewHolder.getTradeAmount().setText(tmpStr);
            } else if (id == R.id.btn_count_1 || id == R.id.btn_count_2 || id == R.id.btn_count_3 || id == R.id.btn_count_4
                    || id == R.id.btn_count_5 || id == R.id.btn_count_6 || id == R.id.btn_count_7 || id == R.id.btn_count_8
                    || id == R.id.btn_count_9 || id == R.id.btn_count_0 || id == R.id.btn_count_00) {
                String tiShiStr = ((TextView) v).getText().toString();
                String amountStr = viewHolder.getTradeAmount().getText().toString();
                // Keep the current text and append when the amount was edited by the user and is
                // non-zero. Otherwise the first key replaces it: a pre-filled "10" followed by 5
                // gives "5", and "0" followed by 5 gives "5", not "05".
                if (tradeOrderManager.mbInitInputAmount == false && PbSTD.StringToInt(amountStr) != 0) {
                } else {
                    amountStr = "";
                    tradeOrderManager.mbInitInputAmount = false; // 只要修改手数，都为false
                }
                amountStr += tiShiStr;
                viewHolder.getTradeAmount().setText(amountStr);
            } else if (id == R.id.btn_price_point) {
                String tempTiShiStr = ((TextView) v).getText().toString();
                if (viewHolder.getTradePrice().getText().length() != 0 && (tradeOrderManager.mSellWTPriceMode == -1 && !tradeOrderManager.mbIsChaoYiUse)) {
                    if (tempTiShiStr != null) {
                        tempTiShiStr = viewHolder.getTradePrice().getText().toString() + tempTiShiStr;
                        viewHolder.getTradePrice().setText(tempTiShiStr);
                    }
                } else {
                    viewHolder.getTradePrice().setText(tempTiShiStr);
                }
                applySellPriceMode(-1);
                tradeOrderManager.mSellWTPriceMode = -1;
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_price_duishoujia) {
                applySellPriceMode(0);
                tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[0], viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_price_zuixinjia) {
                applySellPriceMode(1);
                tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[1], viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_price_guadanjia) {
                applySellPriceMode(2);
                tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[2], viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_price_chaojia) {
                if (codePriceKeyBoard.getChaoYiEnable()) {
                    if (tradeOrderManager.mbIsChaoYiUse == false) {
                        tradeOrderManager.mbIsChaoYiUse = true;
                    }
                    // Re-renders the current quote type with the over-price flag now set. The
                    // price mode is used as the index into sKjbjTypesSH.
                    String pricetType = PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode];
                    tradeOrderManager.setPriceEditContent(pricetType, viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                    viewHolder.updateOrderPriceBtn(false);

                }

            } else if (id == R.id.pb_key_fok) {
                // FOK and FAK are mutually exclusive. Turning one on turns the other off, and
                // pressing the active one leaves both off.
                if (tradeOrderManager.mbFok == true) {
                    tradeOrderManager.mbFok = false;
                } else {
                    tradeOrderManager.mbFok = true;
                    tradeOrderManager.mbFak = false;
                    viewHolder.showFAK(tradeOrderManager.mbFak,codePriceKeyBoard);

                }
                viewHolder.showFOK(tradeOrderManager.mbFok,codePriceKeyBoard);
            } else if (id == R.id.pb_key_fak) {
                if (tradeOrderManager.mbFak == true) {
                    tradeOrderManager.mbFak = false;
                } else {
                    tradeOrderManager.mbFak = true;
                    tradeOrderManager.mbFok = false;
                    viewHolder.showFOK(tradeOrderManager.mbFok,codePriceKeyBoard);
                }
                viewHolder.showFAK(tradeOrderManager.mbFak,codePriceKeyBoard);
            } else if (id == R.id.pb_price_next_setting) {
                codePriceKeyBoard.dismiss();
            } else if (id == R.id.pb_next_setting) {
                tradeOrderManager.mbInitInputAmount = false;
                countKeyBoard.dismiss();
            } else if (id == R.id.btn_count_jia) { // 手数增加
                tradeOrderManager.mbInitInputAmount = false; // 只要修改手数，都为false
                // The pre-filled flag is cleared even when no option data is loaded and the step
                // is skipped.
                if (tradeOrderManager.mOptionData == null) {
                    return;
                }
                String amountStr = viewHolder.getTradeAmount().getText().toString();
                if (amountStr.length() > 0) {
                    int intAmount = 0;
                    try {
                        // Falls back to a double parse so text like "12.0" still steps, truncated
                        // to 12.
                        intAmount = Integer.parseInt(amountStr);
                    } catch (Exception e) {
                        intAmount = (int) Double.parseDouble(amountStr);
                    }
                    // No upper bound here: 5 with a change step of 1 becomes 6.
                    intAmount = intAmount + tradeOrderManager.mAmountChangeNum;
                    viewHolder.getTradeAmount().setText(String.valueOf(intAmount));
                }
            } else if (id == R.id.btn_price_jia) {
                if (tradeOrderManager.mOptionData == null) {
                    return;
                }
                // 增加一个价位
                String priceStr = "";
                // A quote-type price has no number in the field, so the step starts from the value
                // the holder resolves for it. If that is empty, the step is aborted with a toast
                // and the mode is left unchanged.
                if (tradeOrderManager.mSellWTPriceMode == -1
                        && !tradeOrderManager.mbIsChaoYiUse) // 自己输入的价格
                {
                    priceStr = viewHolder.getTradePrice().getText().toString();
                } else {
                    priceStr = viewHolder.getPriceEditContent('1', true);
                    if (priceStr.isEmpty()) {
                        Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // After one step the price is a single value, so the mode becomes hand-typed.
                // Example: "3500" with a minimum step of 1 becomes "3501".
                viewHolder.getTradePrice().setText(PbViewTools.getPriceByStep(priceStr, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen));
                // 加价格变成单一价位，变成自己输入价格
                tradeOrderManager.mSellWTPriceMode = -1;
                applySellPriceMode(-1);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_price_jian) {
                if (tradeOrderManager.mOptionData == null) {
                    return;
                }
                String priceStr = "";
                if (tradeOrderManager.mSellWTPriceMode == -1
                        && !tradeOrderManager.mbIsChaoYiUse) // 自己输入的价格
                {
                    priceStr = viewHolder.getTradePrice().getText().toString();
                } else {
                    priceStr = viewHolder.getPriceEditContent('0', false);
                    if (priceStr.isEmpty()) {
                        Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                viewHolder.getTradePrice().setText(PbViewTools.getPriceByStep(priceStr, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen));
                tradeOrderManager.mSellWTPriceMode = -1;
                applySellPriceMode(-1);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_count_jian) { // 手数减少
                tradeOrderManager.mbInitInputAmount = false; // 只要修改手数，都为false
                if (tradeOrderManager.mOptionData == null) {
                    return;
                }
                String amountStr = viewHolder.getTradeAmount().getText().toString();
                if (amountStr.length() > 0) {
                    int intAmount = 0;
                    try {
                        intAmount = Integer.parseInt(amountStr);
                    } catch (Exception e) {
                        intAmount = (int) Double.parseDouble(amountStr);
                    }
                    // An already negative amount is reset to "0" without stepping.
                    if (intAmount < 0) {
                        viewHolder.getTradeAmount().setText("0");
                        return;
                    }
                    intAmount = intAmount - tradeOrderManager.mAmountChangeNum;
                    // The amount never goes below zero: 1 minus a step of 2 gives 0.
                    if (intAmount < 0) {
                        intAmount = 0;
                    }
                    viewHolder.getTradeAmount().setText(String.valueOf(intAmount));

                }
            } else if (id == R.id.btn_price_zhengfu) {
                if (tradeOrderManager.mOptionData == null) {
                    return;
                }
                // The sign can only be toggled on a hand-typed price.
                if (tradeOrderManager.mSellWTPriceMode != -1) {
                    return;
                }
                String priceStr = viewHolder.getTradePrice().getText().toString();
                // 单独的"-"再按一次时清空
                String outStr = "";
                // Cycle of the sign key: "" becomes "-", "-" becomes "", "-12.5" becomes "12.5",
                // and "12.5" becomes "-12.5".
                if (TextUtils.isEmpty(priceStr)) {
                    outStr = "-";
                } else {
                    int fushuIndex = priceStr.indexOf("-");
                    int pstrLen = priceStr.length();
                    if (priceStr.startsWith("-")) {
                        if (pstrLen > 1) {
                            if (fushuIndex >= 0) {
                                outStr = (fushuIndex + 1 < pstrLen) ? priceStr.substring(fushuIndex + 1) : priceStr;
                            } else {
                                outStr = priceStr;
                            }
                        }
                    } else {
                        outStr = "-" + priceStr;
                    }
                }

                viewHolder.getTradePrice().setText(outStr);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.pb_key_sj) {//市价
                // Switches the price keyboard to its market tab and deselects the limit tab.
                codePriceKeyBoard.setXianJiaSelected(codePriceKeyBoard.getXj(),false);
                codePriceKeyBoard.setXianJiaSelected(codePriceKeyBoard.getSj(),true);
                codePriceKeyBoard.setCurrentPriceType(111);
                codePriceKeyBoard.upateKeyboardView();
                ArrayList<String> list = codePriceKeyBoard.getSjDataList();
                // With exactly one market option it is applied at once and the keyboard closes.
                // With several, the keyboard stays open so the user can pick one.
                if (list != null && list.size() == 1) {
                    String orderType = tradeOrderManager.getMCurrentKJBJContent(0);
                    //只有一个市价时
                    applySellPriceMode(tradeOrderManager.mSellWTPriceMode);
                    if (orderType.isEmpty()) {
                        //恢复最后一次挂单的报价|价格到只有市价和限价的情况。
                        tradeOrderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
                        tradeOrderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
                        String pricetType = PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode];
                        tradeOrderManager.setPriceEditContent(pricetType, viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                    } else {
                        tradeOrderManager.setPriceEditContent(orderType, viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                        // Remembers the chosen market type for later use by the manager.
                        tradeOrderManager.mSJPrice = orderType;
                    }
                    viewHolder.updateOrderPriceBtn(false);
                    codePriceKeyBoard.dismiss();
                }else{
                    applySellPriceMode(tradeOrderManager.mSellWTPriceMode);
                }
            } else if (id == R.id.pb_key_xj) {//限价
                // Switches the price keyboard to its limit tab and deselects the market tab.
                codePriceKeyBoard.setXianJiaSelected(codePriceKeyBoard.getXj(),true);
                codePriceKeyBoard.setXianJiaSelected(codePriceKeyBoard.getSj(),false);
                codePriceKeyBoard.setCurrentPriceType(110);
                codePriceKeyBoard.upateKeyboardView();
            }
        }
    };

    /**
     * Confirmation of the modify-order window: sends the modify request with the chosen price and
     * order kind.
     */
    PbGaidanWindow.GaidunConfirmInterface gaidanConfirmListener = new PbGaidanWindow.GaidunConfirmInterface() {
        @Override
        public void onConfirm(JSONObject jsonObject, String price, int orderKind) {
            // Aborts only when a manager exists and its connection check fails. With no manager,
            // the request is still sent.
            if(tradeOrderManager!=null && !tradeOrderManager.wtPrehandleTradeConnected()){
                return;
            }
            // The request is sent first, then the JSON, price and order kind are stored on the
            // request helper.
            gaijiaRequestUtils.requestWTCD(jsonObject);
            gaijiaRequestUtils.setJsonObject(jsonObject);
            gaijiaRequestUtils.setWTPriceAndMode(price,orderKind);
            // The window closes only after a request was sent; on a failed connection check it
            // stays open.
            if(gaidanWindow!=null){
                gaidanWindow.dismissWindow();
            }
        }

        @Override
        public void onCancel() {
        }
    };
}
