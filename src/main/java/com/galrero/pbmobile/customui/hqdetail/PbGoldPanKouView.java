/*
 * Builds a quote panel in one of two layouts, chosen at construction by isxhLayout, binds its
 * value TextViews, and fills them from a PbStockRecord on updateData. refreshViews formats each
 * view through PbViewTools by numeric field ID, passing compareRecord for the text, and writes
 * "--" into every view when the record is null. In the layout used when isxhLayout is false,
 * refreshViews also shows the linear_gold row once PbDataTools.isStockSHGoldTD accepts the
 * record's MarketID and GroupFlag. onThemeChanged re-themes the layout and then repaints from the
 * stored records.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbGoldPanKouView extends LinearLayout implements PbOnThemeChangedListener {

    protected Context mContext;
    /**
     * Fixed at construction; it selects the layout and decides whether refreshViews may show the
     * linear_gold row.
     */
    private boolean xhLayout = true;
    private DisplayMetrics screenMetrics;
    //控件
    private TextView latestPriceView;//最新价
    private TextView openPriceView;//开盘
    private TextView changeView;//涨跌
    private TextView highPriceView;//最高
    private TextView rangeView;//幅度
    private TextView lowPriceView;//最低
    private TextView totalVolumeView;//总手
    private TextView avgPriceView;//均价
    private TextView lastVolumeView;//现手
    private TextView prevClosePriceView;//昨结
    private TextView positionView;//持仓
    private TextView positionDiffView;//仓差
    private TextView limitUpView;//涨停
    private TextView limitDownView;//跌停
    private TextView outerVolumeView;//外盘
    private TextView innerVolumeView;//内盘

    /**
     * Both records are kept so that onThemeChanged can repaint without new data.
     */
    private PbStockRecord stockRecord;
    private PbStockRecord compareRecord;

    private View rootView;

    public PbGoldPanKouView(Context context, boolean isxhLayout) {
        super(context);
        mContext = context;
        xhLayout = isxhLayout;
        initScreenSize();
        initView(context);
    }

    private void initScreenSize() {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (xhLayout) {
            // Both layouts must contain every id bound in bindViews, or the matching field stays
            // null and refreshViews throws on it.
            rootView = inflater.inflate(R.layout.pb_jy_gis_xh_pankou_view, null);
        } else {
            rootView = inflater.inflate(R.layout.pb_jy_gjs_yq_pankou_view, null);
        }

        bindViews();

        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Inflated with no parent, so rootView gets its full-size params here before being added
        // as the only child.
        rootView.setLayoutParams(params);
        setFocusable(true);
        setFocusableInTouchMode(true);

        addView(rootView);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    private void bindViews() {
        latestPriceView = (TextView) rootView.findViewById(R.id.tv_zxjia_content);
        openPriceView = (TextView) rootView.findViewById(R.id.tv_kaipan_content);
        changeView = (TextView) rootView.findViewById(R.id.tv_zhangdie_content);

        highPriceView = (TextView) rootView.findViewById(R.id.tv_zuigao_content);
        rangeView = (TextView) rootView.findViewById(R.id.tv_fudu_content);
        lowPriceView = (TextView) rootView.findViewById(R.id.tv_zuidi_content);

        totalVolumeView = (TextView) rootView.findViewById(R.id.tv_zongshou_content);
        avgPriceView = (TextView) rootView.findViewById(R.id.tv_junjia_content);
        lastVolumeView = (TextView) rootView.findViewById(R.id.tv_xianshou_content);

        prevClosePriceView = (TextView) rootView.findViewById(R.id.tv_zuojie_content);
        positionView = (TextView) rootView.findViewById(R.id.tv_chicang_content);
        positionDiffView = (TextView) rootView.findViewById(R.id.tv_cangcha_content);

        limitUpView = (TextView) rootView.findViewById(R.id.tv_zhangti_content);
        limitDownView = (TextView) rootView.findViewById(R.id.tv_dieting_content);
        outerVolumeView = (TextView) rootView.findViewById(R.id.tv_waipan_content);
        innerVolumeView = (TextView) rootView.findViewById(R.id.tv_neipan_content);

    }

    /**
     * A null stockRecord shows dashes; compareRecord is passed on to PbViewTools as given.
     */
    public void updateData(PbStockRecord stockRecord, PbStockRecord compareRecord) {
        this.stockRecord = stockRecord;
        this.compareRecord = compareRecord;
        refreshViews();

    }

    private void refreshViews() {
        // When stockRecord is null, the else branch writes "--" into all sixteen views but leaves
        // their text colours as they were.
        if (stockRecord != null) {
            latestPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5, compareRecord));
            latestPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            openPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 2, compareRecord));
            openPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 2));
            changeView.setText(PbViewTools.getStringByFieldID(stockRecord, 32, compareRecord));
            // Change and range both take their colour from field 5, the field behind
            // latestPriceView, so the three views share one colour.
            changeView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            highPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 3, compareRecord));
            highPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 3));
            rangeView.setText(PbViewTools.getStringByFieldID(stockRecord, 23, compareRecord));
            rangeView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            lowPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 4, compareRecord));
            lowPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 4));
            avgPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 18, compareRecord));
            avgPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 18));
            // Total and last volume get text only, with no colour call.
            totalVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord, 6, compareRecord));
            lastVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord, 8, compareRecord));

            // This view reads field 163, where PbGgPanKouView's prevClosePriceView reads field 1.
            prevClosePriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 163, compareRecord));
            prevClosePriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 163));
            positionView.setText(PbViewTools.getStringByFieldID(stockRecord, 305, compareRecord));
            positionDiffView.setText(PbViewTools.getStringByFieldID(stockRecord, 306, compareRecord));
            // Position gets text only, while the position difference is also coloured from its own
            // field, 306.
            positionDiffView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 306));

            limitUpView.setText(PbViewTools.getStringByFieldID(stockRecord, 70, compareRecord));
            limitUpView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));
            limitDownView.setText(PbViewTools.getStringByFieldID(stockRecord, 71, compareRecord));
            limitDownView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));
            outerVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord, 75, compareRecord));
            outerVolumeView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));
            innerVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord, 62, compareRecord));
            innerVolumeView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));

            // Only the non-xh layout checks the row, and refreshViews only ever passes true. Once
            // shown, the row stays visible, even after a null record, until some caller passes
            // false.
            if (!xhLayout) {
                boolean isshangjin = PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag);
                if (isshangjin) {
                    linearPankou(true);
                }
            }
        } else {
            latestPriceView.setText("--");
            openPriceView.setText("--");
            changeView.setText("--");
            highPriceView.setText("--");
            rangeView.setText("--");
            lowPriceView.setText("--");
            avgPriceView.setText("--");
            totalVolumeView.setText("--");
            lastVolumeView.setText("--");
            prevClosePriceView.setText("--");
            positionView.setText("--");
            positionDiffView.setText("--");

            limitUpView.setText("--");
            limitDownView.setText("--");
            outerVolumeView.setText("--");
            innerVolumeView.setText("--");
        }
    }

    public void linearPankou(boolean isVisible) {
        // Looked up on every call, so the id must exist in whichever layout was inflated.
        LinearLayout linear_gold = (LinearLayout) rootView.findViewById(R.id.linear_gold);
        if (isVisible) {
            linear_gold.setVisibility(VISIBLE);
        } else {
            linear_gold.setVisibility(GONE);
        }
    }

    @Override
    public void onThemeChanged(){
        ViewGroup rootLayout = (ViewGroup) rootView.findViewById(R.id.lLayout_bg);
        PbViewTools.traversalViewTheme(rootLayout);

        // Repainting after the theme pass applies the field-based colours last, over whatever the
        // pass set.
        refreshViews();
    }
}
