/*
 * A banner that inflates a three-field layout and fills it from the current trade account's money
 * record. Callers use refreshZJView, which first loads the field configuration and money data in
 * updateZJData, then renders them in updateZJView. Field records are built once into the trade
 * data's shared m_ZJDataList, from the future-money config entries or a three-entry default, and
 * copied into this view's list. When a field uses code 1108 or 1109 and
 * PbTradeDetailUtils.detailCCDataAndRequest returns an empty list, the view refreshes once more
 * with the flag set to true, which stops any further repeat.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeZiJinBanner extends LinearLayout implements PbOnThemeChangedListener {
    View rootView;
    public JSONObject mMoney;
    public ArrayList<PbFutureOption> mQQCCList;
    /**
     * Entries are read by index alongside textViews, so entry i labels and fills textViews[i].
     */
    protected List<PbTradeZJRecord> m_ZJDataList = new ArrayList<>();
    private TextView[] textViews;
    private TextView equityView;
    private TextView availableFundView;
    private TextView riskRateView;

    @Override
    public void onThemeChanged() {
        // inflate with this banner as parent returns the banner itself, so this walks the whole
        // banner.
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
    }

    public PbTradeZiJinBanner(Context context) {
        this(context, null);
    }

    public PbTradeZiJinBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindow(context);
    }

    public void initWindow(Context ctx) {
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.pb_detail_zj_banner, this);
    }

    protected void updateZJView(boolean isReuqestQQ) {
        // textViews is only assigned in initZJConfigData, so nothing renders until updateZJData
        // has run at least once.
        if (mMoney == null) {
            return;
        }
        if (textViews == null || textViews.length == 0) {
            return;
        }
        JSONArray pMoneyDatas = (JSONArray) mMoney.get("data");
        // With no "data" array, for example when mMoney is the empty object made in updateZJData,
        // all three views show "--" without titles.
        if (pMoneyDatas == null) {
            getEquity().setText("--");
            getTvAvailableFund().setText("--");
            getRiskRate().setText("--");
            return;
        }
        JSONObject pMoneyData = null;
        // Only the first record of the array is used; an empty array leaves the views unchanged.
        if (pMoneyDatas.size() > 0) {
            pMoneyData = (JSONObject) pMoneyDatas.get(0);
        }
        if (pMoneyData == null) {
            return;
        }
        int requestQQField = 0;
        for (int i = 0; i < textViews.length; i++) {
            PbTradeZJRecord pDataRec = m_ZJDataList.get(i);
            StringBuilder desBuilder = new StringBuilder();
            // Builds the label "title:" followed by two spaces, for example "可用:  ", and the value
            // is appended to it.
            desBuilder.append(pDataRec.mTitle).append(":").append(" ").append(" ");
            String StepVaule1 = desBuilder.toString();
            int StepValueType1 = pDataRec.mStepVaules[0];
            int StepValueType2 = pDataRec.mStepVaules[1];

            // Marks that at least one field needs code 1108 or 1109, which decides the option
            // request after the loop.
            if (StepValueType1 == PbSTD.StringToInt("1108") || StepValueType1 == PbSTD.StringToInt("1109")
                    || StepValueType2 == PbSTD.StringToInt("1108") || StepValueType2 == PbSTD.StringToInt("1109")) {
                requestQQField = 1;
            }
            String content = PbTradeData.GetFieldValueStringWithBackup(StepValueType1, StepValueType2, pMoneyData);
            if (!TextUtils.isEmpty(content) && textViews[i] != null) {
                // The last view, code 1107 fields and values containing "%" are shown as returned;
                // any other value passes through PbTradeDetailUtils.roundDecimal first.
                if (i == (textViews.length - 1)) {
                    desBuilder.append(content);
                    String display = desBuilder.toString();
                    textViews[i].setText(display);
                } else {
                    if (StepValueType1 == PbSTD.StringToInt("1107")) {
                        desBuilder.append(content);
                        String display = desBuilder.toString();
                        textViews[i].setText(display);
                    } else {
                        if (content.contains("%")) {
                            desBuilder.append(content);
                            String display = desBuilder.toString();
                            textViews[i].setText(display);
                        } else {
                            content = PbTradeDetailUtils.roundDecimal(content);
                            desBuilder.append(content);
                            String display = desBuilder.toString();
                            textViews[i].setText(display);
                        }
                    }
                }
            } else {
                // A missing view ends the whole update, skipping the remaining views and the
                // option request below.
                if (textViews[i] == null) {
                    return;
                }
                content = "--";
                desBuilder.append(content);
                String display = desBuilder.toString();
                textViews[i].setText(display);
            }
        }
        // refreshZJView(true) reaches this check with the flag set, so the repeat happens at most
        // once per outside call.
        if (!isReuqestQQ && requestQQField == 1) {
            mQQCCList = PbTradeDetailUtils.detailCCDataAndRequest();
            if (mQQCCList == null || mQQCCList.size() <= 0) {
                refreshZJView(true);
            }
        }
    }

    public void refreshZJView(boolean isReuqestQQ) {
        updateZJData();
        updateZJView(isReuqestQQ);
    }

    protected void updateZJData() {
        if (mMoney == null) {
            // Keeps mMoney non-null when there is no current trade data, so updateZJView can read
            // it.
            mMoney = new JSONObject();
        }

        // Configuration is loaded only while this view's list is empty, so repeated refreshes do
        // not add duplicate records.
        if (m_ZJDataList == null || m_ZJDataList.size() == 0) {
            initZJConfigData();
        }

        if (PbJYDataManager.getInstance().getCurrentTradeData() != null) {
            mMoney = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
        }

    }

    /**
     * Views are ordered equity, available, risk rate, matching the order of the default records
     * below.
     */
    public void initZJConfigData() {
        if (textViews == null || textViews.length == 0) {
            textViews = new TextView[]{getEquity(), getTvAvailableFund(), getRiskRate()};
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) return;

        // Another view has already filled the shared list, so its records are copied as they are.
        if (tradeData.m_ZJDataList != null && tradeData.m_ZJDataList.size() > 0) {
            m_ZJDataList.addAll(tradeData.m_ZJDataList);
            return;
        }
        JSONObject _pMoneyWt = PbTradeConfigJson.getInstance().getFutureMoneyWt();
        if (_pMoneyWt != null) {
            String Itemn;
            String Item;
            String ITitle;
            String IStepValue1;
            String IStepValue2;

            int i1 = 0;
            // "icount" gives how many "itemN" keys to read; each value is comma separated, with
            // field 1 the title and fields 2 and 3 the two codes. For example, icount 2 reads
            // item1 and item2.
            int _iCount = PbSTD.StringToInt(_pMoneyWt.getAsString("icount"));
            while (i1 < _iCount) {
                // Incrementing here means a skipped item still moves the loop forward.
                Itemn = String.format("item%d", ++i1);
                Item = _pMoneyWt.getAsString(Itemn);
                if (TextUtils.isEmpty(Item)) {
                    continue;
                }
                ITitle = PbSTD.GetValue(Item, 1, ',');
                if (ITitle.isEmpty()) {
                    continue;
                }
                PbTradeZJRecord pExtRec = new PbTradeZJRecord();
                pExtRec.mTitle = ITitle;
                IStepValue1 = PbSTD.GetValue(Item, 2, ',');
                // A record without codes keeps whatever step values PbTradeZJRecord starts with.
                if (IStepValue1.isEmpty()) {
                    tradeData.m_ZJDataList.add(pExtRec);
                    continue;
                }
                pExtRec.mStepVaules[0] = PbSTD.StringToInt(IStepValue1);
                IStepValue2 = PbSTD.GetValue(Item, 3, ',');
                if (IStepValue2.isEmpty()) {
                    tradeData.m_ZJDataList.add(pExtRec);
                    continue;
                }
                pExtRec.mStepVaules[1] = PbSTD.StringToInt(IStepValue2);
                tradeData.m_ZJDataList.add(pExtRec);
            }
        }
        // Falls back to three fixed records with codes 97, 111 and 345 and no second code when the
        // config gives none.
        if (tradeData.m_ZJDataList.size() <= 0) {
            String zjTitle[] = {"权益", "可用", "风险度"};
            int zjStatus1[] = {97, 111, 345};
            int zjStatus2[] = {0, 0, 0};

            for (int pos = 0; pos < zjTitle.length; pos++) {
                PbTradeZJRecord pRec = new PbTradeZJRecord();
                pRec.mTitle = zjTitle[pos];
                pRec.mStepVaules[0] = zjStatus1[pos];
                pRec.mStepVaules[1] = zjStatus2[pos];
                tradeData.m_ZJDataList.add(pRec);
            }
        }
        // The shared list is kept on the trade data, so later calls and other views reuse it
        // through the branch above.
        m_ZJDataList.addAll(tradeData.m_ZJDataList);
    }

    /**
     * Looked up once and cached; the same lazy pattern is used by the two getters below.
     */
    public TextView getEquity() {
        if (null == equityView) {
            equityView = findViewById(R.id.tv_equity);
        }
        return equityView;
    }

    public TextView getRiskRate() {
        if (null == riskRateView) {
            riskRateView = findViewById(R.id.tv_risk_rate);
        }
        return riskRateView;
    }

    private TextView getTvAvailableFund() {
        if (null == availableFundView) {
            availableFundView = findViewById(R.id.tv_avaliable);
        }
        return availableFundView;
    }
}
