/*
 * Shows the trading account's money figures as rows built from the PbTradeMoneyList.json config,
 * keyed by the user's login type. initView builds the rows from that config and then requests
 * money data. updateZJView copies values from the current trade data's money record into each row,
 * formatting numbers and coloring signed fields. For login types other than "9" with rows for
 * fields 1108 or 1109, updateZJView fetches option positions. onHQDataAllReturn then sums their
 * quote-based value into those fields and redraws with updateFloat true, which ends the cycle.
 * positionList, fieldGroups and requestFlag carry state between these steps.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.OneTimeClickListener;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbRoundTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeMoneyFragment extends PbBaseFragment implements IPbTradeMoney {

    private View rootView;
    /**
     * One group per config entry with a non-empty "list". It stays null when the config is missing
     * or empty, and then updateZJView fills no rows.
     */
    private ArrayList<FieldGroup> fieldGroups;
    private JSONObject moneyConfig;
    /**
     * Config entries for the current login type, taken from the top-level key equal to loginType.
     */
    private JSONArray configList;
    /**
     * Last money object read from the trade data. It is kept when the trade data is absent.
     */
    private JSONObject moneyData;
    private String loginType;
    /**
     * Captured once when the fragment is built and never reassigned here. loginType, the PPFType
     * row filter and the money request all use this user.
     */
    private PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
    private ArrayList<PbFutureOption> positionList;
    private PbRoundTextView transferButton;

    {
        if (currentUser != null) {
            loginType = currentUser.getLoginType();
        }
    }

    private PbLinearlayout contentLayout;
    /**
     * Null unless a kept row has field number "95", in which case it is "2". It is passed to
     * Request_Money.
     */
    private String requestFlag;

    public PbTradeMoneyFragment() {
    }

    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqNo, int functionNo, long errorCode,
                                  int isLastPack, int size, JSONObject data) {
        if (mActivity != null) {
            // The generic callback parameters are reused: reqNo is treated as the request number
            // and functionNo as the function number.
            // Views are touched downstream, so the work runs on the UI thread. The callback is
            // dropped if the fragment has no activity.
            mActivity.runOnUiThread(() -> {
                updateFloatProfit(functionNo, reqNo);
            });
        }
    }

    /**
     * Only function number 10 with a non-empty positionList is handled. Each option whose quote is
     * ready contributes price field 5 × getMSSL() × position count. The amount is added when
     * getMMBZ() is true and subtracted otherwise. For example, 0.25 × 10000 × 3 = 7500 added and
     * 0.10 × 10000 × 2 = 2000 subtracted gives 5500.0. Options without a ready quote add nothing.
     * The result goes into the shared money record, and the rows are redrawn with updateFloat
     * true, so updateZJView does not request positions again.
     */
    private void updateFloatProfit(int funcNO, int reqNO) {
        if (funcNO == 10) {
            PbLog.d("onHQDataAllReturn. reqNO:" + reqNO + " funcNO:" + funcNO);
            if (positionList != null && positionList.size() > 0) {
                double dQQSZ = 0;// 期权市值
                String szqy;
                for (int index = 0; index < positionList.size(); index++) {
                    PbFutureOption tempOption = positionList.get(index);
                    if (tempOption != null) {
                        if (tempOption.getMMBZ()) {
                            // getHQData fills this fresh record, and its return value tells
                            // whether the quote is available yet.
                            PbStockRecord stockRecord = new PbStockRecord();
                            boolean isHqReady = PbHQDataManager.getInstance().getHQData(stockRecord, tempOption.getHqMarket(),
                                    tempOption.getHqCode(), tempOption.getGroupFlag());

                            if (isHqReady) {
                                double realPrice = PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5, stockRecord));
                                dQQSZ += realPrice * tempOption.getMSSL() * PbSTD.StringToInt(tempOption.getCcNum().toString());
                            }

                        } else {
                            PbStockRecord stockRecord = new PbStockRecord();
                            boolean isHqReady = PbHQDataManager.getInstance().getHQData(stockRecord, tempOption.getHqMarket(),
                                    tempOption.getHqCode(), tempOption.getGroupFlag());

                            if (isHqReady) {
                                double realPrice = PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5, stockRecord));
                                dQQSZ -= realPrice * tempOption.getMSSL() * PbSTD.StringToInt(tempOption.getCcNum().toString());
                            }
                        }
                    }
                }
                // stripTrailingZeros with toPlainString drops a trailing ".0" without switching to
                // scientific notation. For example, 5500.0 is written as "5500".
                BigDecimal dqqszBig = BigDecimal.valueOf(dQQSZ).stripTrailingZeros();

                PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (pbTradeData != null) {
                    // The record is edited in place and stored back. Later reads of the trade
                    // data, including updateZJView's, therefore see the computed fields.
                    JSONObject money = pbTradeData.GetMoney();
                    if (money != null) {
                        JSONArray tempRecord = (JSONArray) money.get("data");
                        JSONObject moneyRecord;
                        if (tempRecord != null && tempRecord.size() > 0) {
                            moneyRecord = (JSONObject) tempRecord.get(0);
                            if (moneyRecord != null) {
                                // Writes the sum into field 1108 of the first money record. Field
                                // 1109 becomes 1108 + 7129, e.g. 7500 + 100000.00 = 107500.0.
                                moneyRecord.put("1108", dqqszBig.toPlainString());
                                String gtqyqz = moneyRecord.getAsString("7129");
                                // A missing or non-numeric field 7129 counts as 0.
                                BigDecimal gtqyqzBig = BigDecimal.valueOf(PbSTD.StringToDouble(gtqyqz));

                                szqy = dqqszBig.add(gtqyqzBig).toPlainString();
                                moneyRecord.put("1109", szqy);

                                PbLog.d("TradeMoney", "onHQDataAllReturn  dQQSZ:" + dQQSZ + " SZQY:" + szqy);
                            }
                        }
                    }
                    pbTradeData.SetMoney(money);
                }

                updateZJView(true);
            }
        }
    }

    @Override
    public View initView() {
        // Order matters here. setupViews finds contentLayout, which buildFieldGroups fills, and
        // buildFieldGroups sets requestFlag before requestMoney sends it.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_money_fragment, null);
        setupViews();
        initMoneyFields();
        requestMoney();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupViews() {
        contentLayout = rootView.findViewById(R.id.pb_ll_trade_money_content);
        transferButton = rootView.findViewById(R.id.btn_transfer_money);
        //转账按钮文字
        if (currentUser != null) {
            transferButton.setText(PbDataTools.getMoneyTransferTitleByTradeLoginType(currentUser.getLoginType()));
        }

        // A click runs UI command 802020 with an empty intent from this fragment's activity.
        transferButton.setOnClickListener(new OneTimeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                PbUICommand command = new PbUICommand(802020,
                        mActivity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        }));
    }

    private void initMoneyFields() {
        loadMoneyConfig();
        buildFieldGroups();
    }

    /**
     * A missing or empty config file leaves moneyConfig and configList null. A login type absent
     * from the config also leaves configList null, so no rows are built.
     */
    private void loadMoneyConfig() {
        PbFileService mFileService = new PbFileService(mActivity);
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeMoneyList.json");
        String jsonStr = mFileService.readFileWithPath(path);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        moneyConfig = (JSONObject) JSONValue.parse(jsonStr);
        if (moneyConfig != null && !TextUtils.isEmpty(loginType)) {
            configList = (JSONArray) moneyConfig.get(loginType);
        }
    }

    /**
     * Each config entry becomes a FieldGroup. Its divider and its rows that pass the PPFType
     * filter are added to contentLayout in config order. An entry without a non-empty "list" adds
     * nothing and is not kept. A kept group can still end up with no rows if every item is
     * filtered out. Only the group at index 0 gets a divider without top margin, even if that
     * entry is skipped. The item at the list's last index gets the outer divider, and the others
     * get inner divider type 1.
     */
    private void buildFieldGroups() {
        if (configList != null && configList.size() > 0) {
            fieldGroups = new ArrayList<>();
            int size = configList.size();
            FieldGroup tempGroup = null;
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    tempGroup = new FieldGroup(true);
                } else {
                    tempGroup = new FieldGroup();
                }
                JSONObject obj = (JSONObject) configList.get(i);
                if (obj != null) {
                    tempGroup.type = obj.getAsString("type");
                    JSONArray data = (JSONArray) obj.get("list");
                    if (data != null && data.size() > 0) {
                        contentLayout.addView(tempGroup.divider);
                        for (int j = 0; j < data.size(); j++) {
                            JSONObject itemObj = (JSONObject) data.get(j);
                            if (itemObj != null) {
                                String name = itemObj.getAsString("name");
                                String fieldNo = itemObj.getAsString("fieldNo");
                                String ppfType = itemObj.getAsString("PPFType");
                                if (isPpfTypeMatch(ppfType)) {
                                    // Only a row that passes the PPFType filter can set the flag.
                                    if ("95".equalsIgnoreCase(fieldNo)) {
                                        requestFlag = "2";
                                    }
                                    FieldItem tempItem;
                                    if (j == data.size() - 1) {
                                        tempItem = new FieldItem(name, fieldNo, 1, true);
                                    } else {
                                        tempItem = new FieldItem(name, fieldNo, 1);
                                    }
                                    tempGroup.addItem(tempItem);
                                    contentLayout.addView(tempItem.itemView);
                                }
                            }
                        }
                        fieldGroups.add(tempGroup);
                    }
                }

            }
        }
    }


    /**
     * A row is kept unless both its PPFType and the user's are non-empty and the row's string does
     * not contain the user's. For example, a row "1,3" is kept for user type "3" and dropped for
     * user type "2". A row with no PPFType, or any row when there is no current user, is kept.
     */
    private boolean isPpfTypeMatch(String ppfType) {
        if (currentUser != null) {
            String loginName = currentUser.getPPFType();
            if (!TextUtils.isEmpty(ppfType) && !TextUtils.isEmpty(loginName) && !ppfType.contains(loginName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing is sent without a current user. requestFlag must already have been set by
     * buildFieldGroups, as initView arranges; otherwise it goes as null.
     */
    @Override
    public void requestMoney() {
        if (currentUser != null) {
            PbJYDataManager.getInstance().Request_Money(currentUser.getCid(), 802010, 802010, null, requestFlag);
        }
    }


    /**
     * Reads the latest money data from the current trade data. If there is none, it keeps the
     * previous object. Login type "9" reads each field through getZJWithFieldNo, and leaves the rows
     * as they are without trade data; other types read the first record of "data".
     */
    @Override
    public void updateZJView(boolean updateFloat) {
        // The empty object matters only when there is no trade data. Non-null trade data replaces
        // it, even with null, and a null result ends the method.
        if (moneyData == null) {
            moneyData = new JSONObject();
        }
        PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (pbTradeData != null) {
            moneyData = pbTradeData.GetMoney();
        }
        if (moneyData == null) {
            return;
        }

        JSONObject record = null;
        if ("9".equalsIgnoreCase(loginType)) {
            //登录类型为9时按字段号直接从交易数据取资金
            if (fieldGroups != null && pbTradeData != null) {
                for (FieldGroup group : fieldGroups) {
                    if (group != null) {
                        ArrayList<FieldItem> items = group.getItems();
                        for (int j = 0; j < items.size(); j++) {
                            FieldItem item = items.get(j);
                            int fieldNo = item.fieldNo;
                            String frs_bz = pbTradeData.getZJWithFieldNo(fieldNo, 0);
                            if (!TextUtils.isEmpty(frs_bz)) {
                                // Field 56 is converted with getHBNameFromHBDM. Fields 345 and
                                // 1107, also when configured as negative numbers because of
                                // Math.abs, are shown as is. So is any value containing "%". Every
                                // other value is parsed and rounded to two places with HALF_DOWN.
                                // For example, "12.3" becomes "12.30" and "-5" becomes "-5.00".
                                if (fieldNo == 56) {
                                    String itemContent = PbDataTools.getHBNameFromHBDM(frs_bz, "");
                                    item.setContent(itemContent);
                                } else {
                                    if (Math.abs(fieldNo) == PbSTD.StringToInt("345")) {
                                        item.setContent(frs_bz);
                                    } else if (Math.abs(fieldNo) == PbSTD.StringToInt("1107")) {
                                        item.setContent(frs_bz);
                                    } else {
                                        if (frs_bz.contains("%")) {
                                            item.setContent(frs_bz);
                                        } else {
                                            double dfrs = PbSTD.StringToDouble(frs_bz);

                                            BigDecimal floatBig = new BigDecimal(dfrs);
                                            floatBig = floatBig.setScale(2, RoundingMode.HALF_DOWN);
                                            frs_bz = String.format("%.2f", floatBig.doubleValue());
                                            item.setContent(frs_bz);
                                        }
                                    }

                                    // Fields 101 to 104 are colored by the sign of the formatted
                                    // text: c_21_4 above zero, c_21_5 below zero and c_21_1 at
                                    // zero, and they are bolded. A negative configured number such
                                    // as -101 does not match these strings.
                                    String fieldNoStr = String.valueOf(fieldNo);
                                    if ("101".equals(fieldNoStr) || "102".equals(fieldNoStr) || "103".equals(fieldNoStr) || "104".equals(fieldNoStr)) {
                                        float floatValue = PbSTD.StringToValue(frs_bz);
                                        if (floatValue > 0) {
                                            item.setContentColor("c_21_4");
                                        } else if (floatValue < 0) {
                                            item.setContentColor("c_21_5");
                                        } else {
                                            item.setContentColor("c_21_1");
                                        }
                                        item.setContentBold();
                                    }
                                }
                            } else {
                                // An empty value shows "--" and keeps whatever color the row had
                                // from an earlier update.
                                item.setContent("--");
                            }
                        }
                    }
                }
            }
        } else {
            // Only the first record of "data" is used. An empty array leaves every row unchanged.
            JSONArray data = (JSONArray) moneyData.get("data");
            if (data != null) {
                if (data.size() > 0) {
                    record = (JSONObject) data.get(0);
                }

                if (record != null) {
                    boolean needUpdateFloat = false;
                    if (fieldGroups != null) {
                        for (FieldGroup group : fieldGroups) {
                            if (group != null) {
                                ArrayList<FieldItem> items = group.getItems();
                                for (int j = 0; j < items.size(); j++) {
                                    FieldItem item = items.get(j);

                                    int fieldNo = item.fieldNo;
                                    // Rows for fields 1108 or 1109 take their values from the
                                    // option position sum, so positions have to be fetched.
                                    if (fieldNo == PbSTD.StringToInt("1108") || fieldNo == PbSTD.StringToInt("1109")) {
                                        needUpdateFloat = true;
                                    }

                                    String itemContent = PbTradeData.GetFieldValueStringWithBackup(fieldNo, 0, record);

                                    if (!TextUtils.isEmpty(itemContent)) {
                                        //货币代码
                                        if (fieldNo == 56) {
                                            itemContent = PbDataTools.getHBNameFromHBDM(itemContent, "");
                                            item.setContent(itemContent);
                                        } else {
                                            if (Math.abs(fieldNo) == PbSTD.StringToInt("345")) {
                                                item.setContent(itemContent);
                                            } else if (Math.abs(fieldNo) == PbSTD.StringToInt("1107")) {
                                                item.setContent(itemContent);
                                            } else {
                                                if (itemContent.contains("%")) {
                                                    item.setContent(itemContent);
                                                } else {
                                                    double dcontent = PbSTD.StringToDouble(itemContent);

                                                    BigDecimal floatBig = new BigDecimal(dcontent);
                                                    floatBig = floatBig.setScale(2, RoundingMode.HALF_DOWN);
                                                    itemContent = String.format("%.2f", floatBig.doubleValue());
                                                    item.setContent(itemContent);
                                                }
                                            }

                                            String fieldNoStr = String.valueOf(fieldNo);
                                            if ("101".equals(fieldNoStr) || "102".equals(fieldNoStr) || "103".equals(fieldNoStr) || "104".equals(fieldNoStr)) {
                                                float floatValue = PbSTD.StringToValue(itemContent);
                                                if (floatValue > 0) {
                                                    item.setContentColor("c_21_4");
                                                } else if (floatValue < 0) {
                                                    item.setContentColor("c_21_5");
                                                } else {
                                                    item.setContentColor("c_21_1");
                                                }
                                                item.setContentBold();
                                            }
                                        }
                                    } else {
                                        item.setContent("--");
                                    }
                                }
                            }
                        }
                    }

                    // Positions are requested only on a call not made from updateFloatProfit; this
                    // guard keeps that method's own redraw from requesting again. If no positions
                    // come back, the rows are redrawn once with updateFloat true. Otherwise the
                    // redraw waits for onHQDataAllReturn with function number 10.
                    if (!updateFloat && needUpdateFloat) {
                        positionList = PbTradeDetailUtils.detailCCDataAndRequest();
                        if (positionList == null || positionList.size() <= 0) {
                            updateZJView(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the rows of one config entry plus the divider line added above them. onThemeChanged
     * passes theme changes on to each row and to the divider. type starts as "0" and is then
     * overwritten with the entry's "type" value.
     */
    class FieldGroup implements PbOnThemeChangedListener {
        public ArrayList<FieldItem> items;
        public PbThemeView divider;
        public String type;
        private boolean isFirst;

        public FieldGroup() {
            this(false);
        }

        /**
         * The divider spans the full width, is 0.5 dp high and uses color c_22_5. Groups after the
         * first get a 10 dp top margin to space them apart.
         */
        public FieldGroup(boolean isFirst) {
            items = new ArrayList<>();
            divider = new PbThemeView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PbViewTools.dip2px(mActivity, 0.5f));
            if (isFirst) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(0, PbViewTools.dip2px(mActivity, 10), 0, 0);
            }
            divider.setLayoutParams(params);
            divider.setBgColor("c_22_5");
            type = "0";
        }

        public void addItem(FieldItem item) {
            items.add(item);
        }

        public ArrayList<FieldItem> getItems() {
            return items;
        }

        @Override
        public void onThemeChanged() {
            if (items != null) {
                for (FieldItem item : items) {
                    item.onThemeChanged();
                }
            }

            if (divider != null) {
                divider.onThemeChanged();
            }
        }
    }

    /**
     * One row showing a config name and the value for its field number. The field number is parsed
     * from the config string with StringToInt.
     */
    class FieldItem implements PbOnThemeChangedListener {
        public String name;
        public int fieldNo;
        public PbMenuItemText itemView;

        public FieldItem(String name, String fieldNoStr, int dividerType) {
            this(name, fieldNoStr, dividerType, false);
        }

        /**
         * A new row starts with "--" in color c_21_1. With dividerOuter the row uses the outer
         * divider and dividerType is ignored; otherwise dividerType picks the inner divider.
         */
        public FieldItem(String name, String fieldNoStr, int dividerType, boolean dividerOuter) {
            this.name = name;
            this.fieldNo = PbSTD.StringToInt(fieldNoStr);
            itemView = new PbMenuItemText(mActivity);
            itemView.setIconVisible(false);
            itemView.setTitleText(this.name);
            setContent("--");
            setContentColor("c_21_1");
            itemView.setArrowVisible(false);
            if (dividerOuter) {
                itemView.setDividerOuter(true);
            } else {
                itemView.setInnerDividerType(dividerType);
                itemView.setDividerOuter(false);
            }
        }

        /**
         * Null or empty content shows "--", so a row never goes blank.
         */
        public void setContent(String content) {
            if (TextUtils.isEmpty(content)) {
                itemView.setContentText("--");
            } else {
                itemView.setContentText(content);
            }
        }

        /**
         * An empty color name leaves the current color in place.
         */
        public void setContentColor(String color) {
            if (!TextUtils.isEmpty(color)) {
                itemView.setContentTextColor(color);
            }
        }

        public void setContentBold() {
            itemView.setContentBold();
        }

        @Override
        public void onThemeChanged() {
            if (itemView != null) {
                itemView.onThemeChanged();
            }
        }
    }
}
