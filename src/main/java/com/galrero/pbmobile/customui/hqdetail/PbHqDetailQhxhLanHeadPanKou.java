/*
 * Builds the landscape head in its constructor: it inflates the middle layout, binds the base
 * class's list switch and watch-list button, and wires them and the portrait switch to the base
 * OnCallBackListener. setData first lets the base store the record and refresh the watch-list
 * button. It then fills the label row from getLabels and the value row from getFieldIds, which
 * subclasses override to swap single pairs. With no record it blanks the price and value cells.
 * The isbWaiPan flag chooses the second pair, so it has to be set before setData runs.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Landscape head of the futures (and gold, foreign) detail screens: name, code, price and change,
 * then open, previous settlement (previous close for foreign markets), volume and open interest,
 * with the contract list switch, the watch-list button and the switch back to portrait.
 */
public class PbHqDetailQhxhLanHeadPanKou extends PbHqDetailHeadPanKou {
    private View middleView;
    private TextView nameView;
    private TextView codeView;
    private TextView nowPriceView;
    private TextView zdView;
    private TextView zdfView;
    private TextView[] labelViews;
    private TextView[] valueViews;

    public PbHqDetailQhxhLanHeadPanKou(Context context) {
        this(context, null);
    }

    public PbHqDetailQhxhLanHeadPanKou(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without attaching, then added by hand; every view below is looked up inside
        // middleView.
        middleView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_gegu_middle_tvs_landscape, this, false);
        addView(middleView);
        mIvOpenList = middleView.findViewById(R.id.iv_open_list);
        // The callback is read when the event fires, so setOnCallBackListener may be called after
        // construction.
        mIvOpenList.setOnCheckedChangeListener((isChecked, isPressed) -> {
            if (mOnCallBackListener != null) {
                mOnCallBackListener.openListCallBack(isChecked);
            }
        });
        mAddself = middleView.findViewById(R.id.tv_btn_add_self);
        // Selects the landscape wording of the add text.
        mAddself.setPortrait(false);
        middleView.findViewById(R.id.iv_switch_portrait).setOnClickListener(v -> {
            if (mOnCallBackListener != null) {
                mOnCallBackListener.switchPortraitCallBack();
            }
        });
        nameView = middleView.findViewById(R.id.tv_detail_qhxh_name);
        codeView = middleView.findViewById(R.id.tv_detail_qhxh_code);
        nowPriceView = middleView.findViewById(R.id.tv_detail_qhxh_now_price);
        zdView = middleView.findViewById(R.id.tv_detail_qhxh_zd);
        zdfView = middleView.findViewById(R.id.tv_detail_qhxh_zdf);
        // labelViews and valueViews are parallel: index i of both, and of getLabels and
        // getFieldIds, describes the same pair. All four therefore need the same order and at
        // least four entries, or setData indexes out of range.
        labelViews = new TextView[]{middleView.findViewById(R.id.tv_detail_jinkai_name),
                middleView.findViewById(R.id.tv_detail_zuoshou_name),
                middleView.findViewById(R.id.tv_detail_chengjiaoliang_name),
                middleView.findViewById(R.id.tv_detail_huanshoulv_name)};
        valueViews = new TextView[]{middleView.findViewById(R.id.tv_detail_jinkai),
                middleView.findViewById(R.id.tv_detail_zuoshou),
                middleView.findViewById(R.id.tv_detail_chengjiaoliang),
                middleView.findViewById(R.id.tv_detail_huanshoulv)};
    }

    /**
     * Labels and field ids of the four value pairs for the current record kind.
     */
    protected String[] getLabels() {
        // Foreign markets get the previous-close label at index 1, and getFieldIds switches the
        // field at the same index.
        String previous = isbWaiPan ? "昨收" : getContext().getString(R.string.IDS_zuojie);
        return new String[]{"今开", previous, "成交量", getContext().getString(R.string.IDS_ChiCangLiang)};
    }

    protected int[] getFieldIds() {
        // Each id pairs with the label at the same index: index 1 is 163 normally and 1 when
        // isbWaiPan is set. A subclass replaces an entry by index, as the option head does at
        // index 0.
        return new int[]{2, isbWaiPan ? 1 : 163, 6, 305};
    }

    /**
     * For a main contract, shows the code of the contract that trades behind it.
     */
    public void setDefaultCode(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return;
        }
        // TextUtils.isEmpty also treats null as empty, so a missing exchange id falls back to
        // ContractID.
        codeView.setText(TextUtils.isEmpty(codeInfo.ExchContractID) ? codeInfo.ContractID : codeInfo.ExchContractID);
    }

    @Override
    public void setData(PbStockRecord stockRecord, PbStockRecord userStockRecord, PbStockBaseInfoRecord baseRecord) {
        // Must run first, so the record is stored and the watch-list button refreshed even when
        // the record is null.
        super.setData(stockRecord, userStockRecord, baseRecord);
        String[] labels = getLabels();
        int[] fields = getFieldIds();
        // Labels are set and recoloured on every call, so a theme or isbWaiPan change shows on the
        // next refresh.
        int labelColor = PbThemeManager.getInstance().getColorById("c_21_2");
        for (int i = 0; i < labelViews.length; i++) {
            labelViews[i].setText(labels[i]);
            labelViews[i].setTextColor(labelColor);
        }
        // With no record, name and code keep whatever they showed before; only the price, the two
        // change cells and the four values are blanked.
        if (stockRecord == null) {
            String empty = getContext().getString(R.string.IDS_Null);
            TextView[] views = {nowPriceView, zdView, zdfView, valueViews[0], valueViews[1], valueViews[2], valueViews[3]};
            for (TextView view : views) {
                view.setText(empty);
                view.setTextColor(labelColor);
            }
            return;
        }
        nameView.setText(PbViewTools.getStringByFieldID(stockRecord, 22));
        nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        codeView.setText(PbViewTools.getStringByFieldID(stockRecord, 10));
        codeView.setTextColor(labelColor);
        nowPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
        nowPriceView.setTextColor(getHeadColorByFieldID(stockRecord, 5));
        zdView.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
        zdView.setTextColor(getHeadColorByFieldID(stockRecord, 32));
        zdfView.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
        zdfView.setTextColor(getHeadColorByFieldID(stockRecord, 24));
        // Each value uses its own field for text and colour; for example, valueViews[1] shows
        // field 163, or field 1 for a foreign market.
        for (int i = 0; i < valueViews.length; i++) {
            valueViews[i].setText(PbViewTools.getStringByFieldID(stockRecord, fields[i]));
            valueViews[i].setTextColor(getHeadColorByFieldID(stockRecord, fields[i]));
        }
    }
}
