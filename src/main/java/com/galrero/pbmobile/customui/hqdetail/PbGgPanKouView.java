/*
 * Builds a stock quote panel. It inflates one fixed layout, binds its value TextViews once, and
 * fills them from a PbStockRecord whenever updateData is called. updateData stores a quote record,
 * a compare record and a base-info record, and then refreshViews formats each view through
 * PbViewTools by numeric field ID. Quote fields are formatted with compareRecord and the remaining
 * fields with baseInfoRecord, and a null quote record turns every value into "--". onThemeChanged
 * re-themes the layout and then repaints the stored data, so the data-driven colours are applied
 * last.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbGgPanKouView extends LinearLayout {
    protected Context mContext;
    private boolean compact = false;
    private DisplayMetrics screenMetrics;
    //控件

    //买卖
    private TextView buyPriceView;//买入
    private TextView buyVolumeView;
    private TextView sellPriceView;//卖出
    private TextView sellVolumeView;
    //最新，  开盘涨跌
    private TextView latestPriceView;//最新
    private PbAutoScaleTextView zhandieView;//涨跌
    private TextView openPriceView;//今开
    private TextView prevClosePriceView;//昨收
    private TextView limitUpView;//涨停
    private TextView limitDownView;//跌停
    private TextView zuigaoView;//最高
    private TextView zuidiView;//最低
    //成交
    private TextView avgPriceView;//均价
    private TextView turnoverView;//成交额
    //外盘内盘
    private TextView outerVolumeView;//外盘
    private TextView innerVolumeView;//内盘
    //委比委差，
    private TextView volumeRatioView;//委比
    private TextView entrustDiffView;//委差
    //换手 量比
    private TextView turnoverRateView;//换手
    private TextView lotRatioView;//量比
    //市净率， 市盈率
    private TextView sjlView;//市净
    private TextView sylView;//市盈
    //净资产，  总股本，
    private TextView netAssetView;//净资
    private TextView totalShareView;//总股
    //总市值， 流通股本，
    private TextView marketValueView;//总值
    private TextView floatShareView;//流股
    //流通市值
    private TextView ltszView;//流值

    /**
     * The three records are kept between calls so that onThemeChanged can repaint the latest data
     * without a new updateData.
     */
    private PbStockRecord stockRecord;
    private PbStockRecord compareRecord;
    private PbStockBaseInfoRecord baseInfoRecord;

    private View rootView;

    /**
     * Views are inflated and bound inside the constructor, so updateData can be called as soon as
     * the object exists.
     */
    public PbGgPanKouView(Context context, boolean isCompact) {
        super(context);
        mContext = context;
        compact = isCompact;
        initScreenSize();
        initView(context);
    }

    private void initScreenSize() {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          // Inflated with no parent, so layout params are set by hand before addView.
          rootView = inflater.inflate(R.layout.pb_jy_gg_pankou_view, null);

        // Must follow the inflate, because every lookup searches rootView; a missing id leaves its
        // field null, and refreshViews would then throw on it.
        bindViews();

        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        setFocusable(true);
        // Focusable in touch mode as well, so the panel can take focus when touched.
        setFocusableInTouchMode(true);

        // rootView is the only child and fills this LinearLayout.
        addView(rootView);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The panel also asks its own parent for the full space; a parent may replace these params
        // when it adds the panel.
        setLayoutParams(params);
    }

    private void bindViews(){
        buyPriceView = (TextView) rootView.findViewById(R.id.tv_buyjia_content);
        buyVolumeView = (TextView) rootView.findViewById(R.id.tv_buyliang_content);
        sellPriceView = (TextView) rootView.findViewById(R.id.tv_selljia_content);
        sellVolumeView = (TextView) rootView.findViewById(R.id.tv_sellliang_content);
        latestPriceView = (TextView) rootView.findViewById(R.id.tv_zxjia_content);
        zhandieView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_zhandie_content);
        openPriceView = (TextView) rootView.findViewById(R.id.tv_jinkai_content);
        prevClosePriceView = (TextView) rootView.findViewById(R.id.tv_zuoshou_content);
        limitUpView = (TextView) rootView.findViewById(R.id.tv_zhangtin_content);
        limitDownView = (TextView) rootView.findViewById(R.id.tv_dietin_content);
        zuigaoView = (TextView) rootView.findViewById(R.id.tv_zuigao_content);
        zuidiView = (TextView) rootView.findViewById(R.id.tv_zuidi_content);
        avgPriceView = (TextView) rootView.findViewById(R.id.tv_chengjiaojunjia_content);
        turnoverView = (TextView) rootView.findViewById(R.id.tv_chengjiaoe_content);
        outerVolumeView = (TextView) rootView.findViewById(R.id.tv_waipan_content);
        innerVolumeView = (TextView) rootView.findViewById(R.id.tv_neipan_content);
        volumeRatioView = (TextView) rootView.findViewById(R.id.tv_weibi_content);
        entrustDiffView = (TextView) rootView.findViewById(R.id.tv_weicha_content);
        turnoverRateView = (TextView) rootView.findViewById(R.id.tv_hsl_content);
        lotRatioView = (TextView) rootView.findViewById(R.id.tv_liangbi_content);
        sjlView = (TextView) rootView.findViewById(R.id.tv_sjl_content);
        sylView = (TextView) rootView.findViewById(R.id.tv_syl_content);
        netAssetView = (TextView) rootView.findViewById(R.id.tv_jzc_content);
        totalShareView = (TextView) rootView.findViewById(R.id.tv_zgb_content);
        marketValueView = (TextView) rootView.findViewById(R.id.tv_zsz_content);
        floatShareView = (TextView) rootView.findViewById(R.id.tv_ltgb_content);
        ltszView = (TextView) rootView.findViewById(R.id.tv_ltsz_content);
    }


    /**
     * Any argument may be null. A null stockRecord shows dashes, while compareRecord and baseInfo
     * are passed on to PbViewTools as given.
     */
    public void updateData(PbStockRecord stockRecord, PbStockRecord compareRecord, PbStockBaseInfoRecord baseInfo) {
        this.stockRecord = stockRecord;
        this.compareRecord = compareRecord;
        this.baseInfoRecord = baseInfo;
        refreshViews();
    }

    private void refreshViews() {
        // Only stockRecord chooses the branch, so a null compareRecord or baseInfoRecord still
        // fills real values. When stockRecord is null, the else branch writes "--" into every
        // bound view but leaves each text colour as the last data set left it.
        if(stockRecord != null){
            //买入 买入量 卖出 卖出量
            buyPriceView.setText(PbViewTools.getStringByFieldID(stockRecord,72,compareRecord));
            // Text and colour come from separate PbViewTools calls on the same field ID: the text
            // call also receives compareRecord, while the colour call receives only the record.
            buyPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,72));
            // Volume fields get text only, so their colour stays whatever it was last set to.
            buyVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord,60,compareRecord));
            sellPriceView.setText(PbViewTools.getStringByFieldID(stockRecord,73,compareRecord));
            sellPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,73));
            sellVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord,61,compareRecord));


            //最新， 涨跌，  今开，昨收，涨停，跌停，最高，最低
            latestPriceView.setText(PbViewTools.getStringByFieldID(stockRecord,5,compareRecord));
            latestPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,5));
            // Joins two fields with a slash, field 32 first and field 24 second. The colour
            // follows field 5, the same field that colours latestPriceView, so the two views share
            // a colour.
            zhandieView.setText(PbViewTools.getStringByFieldID(stockRecord,32,compareRecord)+"/"+PbViewTools.getStringByFieldID(stockRecord,24,compareRecord));
            zhandieView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,5));
            openPriceView.setText(PbViewTools.getStringByFieldID(stockRecord,2,compareRecord));
            // The text and the colour both follow field 2.
            openPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,2));
            prevClosePriceView.setText(PbViewTools.getStringByFieldID(stockRecord,1,compareRecord));
            prevClosePriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,1));
             limitUpView.setText(PbViewTools.getStringByFieldID(stockRecord,70,compareRecord));
            limitUpView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,70));
           limitDownView.setText(PbViewTools.getStringByFieldID(stockRecord,71,compareRecord));
            limitDownView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,71));
            zuigaoView.setText(PbViewTools.getStringByFieldID(stockRecord,3,compareRecord));
            zuigaoView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,3));
            zuidiView.setText(PbViewTools.getStringByFieldID(stockRecord,4,compareRecord));
            zuidiView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,4));


            //均价 成交额
            avgPriceView.setText(PbViewTools.getStringByFieldID(stockRecord,18,compareRecord));
            avgPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,18));
            // Turnover text is set with no colour call.
            turnoverView.setText(PbViewTools.getStringByFieldID(stockRecord,7,compareRecord));

            //外盘 内盘
            outerVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord,75,compareRecord));
            outerVolumeView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,70));
            innerVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord,62,compareRecord));
            innerVolumeView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,71));

            //委比 委差
            volumeRatioView.setText(PbViewTools.getStringByFieldID(stockRecord,40,compareRecord));
            volumeRatioView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,40));
            entrustDiffView.setText(PbViewTools.getStringByFieldID(stockRecord,41,compareRecord));
            entrustDiffView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,41));

            //换手 量比
            turnoverRateView.setText(PbViewTools.getStringByFieldID(stockRecord,baseInfoRecord,15)); //换手
            lotRatioView.setText(PbViewTools.getStringByFieldID(stockRecord,14,compareRecord));

            //市净率,市盈率
            sjlView.setText(PbViewTools.getStringByFieldID(stockRecord,baseInfoRecord,26));
            sylView.setText(PbViewTools.getStringByFieldID(stockRecord,baseInfoRecord,16));

            //净资产,总股本
            netAssetView.setText(PbViewTools.getStringByFieldID(stockRecord,baseInfoRecord,87));
            // Fields 83, 85, 80 and 84 also pass true to the four-argument overload; the other
            // base-info fields use the three-argument form.
            totalShareView.setText(PbViewTools.getStringByFieldID(stockRecord,baseInfoRecord,83,true));

            //总市值,流通股本
            marketValueView.setText(PbViewTools.getStringByFieldID(stockRecord,baseInfoRecord,85,true)); //总市值
            floatShareView.setText(PbViewTools.getStringByFieldID(stockRecord,baseInfoRecord,80,true));


            //流通市值
            ltszView.setText(PbViewTools.getStringByFieldID(stockRecord,baseInfoRecord,84,true));


        }else {
            //买入 买入量 卖出 卖出量
            buyPriceView.setText("--");
            buyVolumeView.setText("--");
            sellPriceView.setText("--");
            sellVolumeView.setText("--");

            //最新， 涨跌，  今开，昨收，涨停，跌停
            latestPriceView.setText("--");
            zhandieView.setText("--");
            openPriceView.setText("--");
            prevClosePriceView.setText("--");
            limitUpView.setText("--");
            limitDownView.setText("--");

            //均价 成交额
            avgPriceView.setText("--");
            turnoverView.setText("--");

            openPriceView.setText("--");
            openPriceView.setText("--");
            openPriceView.setText("--");

            outerVolumeView.setText("--");
            innerVolumeView.setText("--");
            volumeRatioView.setText("--");
            entrustDiffView.setText("--");
            turnoverRateView.setText("--");
            lotRatioView.setText("--");
            sjlView.setText("--");
            sylView.setText("--");
            netAssetView.setText("--");
            totalShareView.setText("--");
            marketValueView.setText("--");
            floatShareView.setText("--");
            ltszView.setText("--");
            zuigaoView.setText("--");
            zuidiView.setText("--");
        }
    }

    public void onThemeChanged(){
        // The theme pass starts at lLayout_bg inside rootView.
        ViewGroup rootLayout = (ViewGroup) rootView.findViewById(R.id.lLayout_bg);
        PbViewTools.traversalViewTheme(rootLayout);

        // Repainting after the theme pass applies the field-based text colours last, over whatever
        // the pass set, and it reuses the stored records.
        refreshViews();
    }
}
