/*
 * Builds the portrait middle strip of a detail head that shows sell and buy quotes. The strip
 * holds a price row, sell and buy price and volume, and a container with two further values.
 * setData lets the parent class process the record, then setMiddleViewData fills text and colours
 * by numeric field ID through PbViewTools. Two inherited flags, isbWaiPan and bStockMode, are read
 * during each refresh to decide whether the container is hidden and, if it is shown, which label
 * and fields it uses. The more button toggles the inherited mShowMore flag and reports it.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqDetailQhxhHeadPanKou extends PbHqDetailHeadPanKou {

    private View middleView;

    private TextView nowPriceView;

    private TextView zdView;

    private TextView sellLabelView;
    private TextView buyLabelView;
    private TextView cclLabelView;

    private PbAutoScaleTextView sellPriceView;
    private PbAutoScaleTextView buyPriceView;
    private PbAutoScaleTextView sellVolumeView;
    private PbAutoScaleTextView buyVolumeView;
    private PbAutoScaleTextView cclValueView;
    private PbAutoScaleTextView cangchaView;

    private TextView detailLabelView;
    private View ccContainerView;
    /**
     * Kept from the constructor and used to read the container's label strings.
     */
    private Context context;


    /**
     * Delegates with null attributes, so both creation paths inflate and bind the strip once.
     */
    public PbHqDetailQhxhHeadPanKou(Context context) {
        this(context, null);
    }

    public PbHqDetailQhxhHeadPanKou(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView(){


        // Inflated with this as parent for its layout params and attached by addView before
        // bindViews runs its lookups.
        middleView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_qh_middle_tvs_portrait, this, false);
        addView(middleView);

        bindViews();
    }

    private void bindViews(){
        if(middleView != null){
            nowPriceView = middleView.findViewById(R.id.tv_detail_now_price);
            zdView = middleView.findViewById(R.id.tv_detail_zd);

            sellLabelView = middleView.findViewById(R.id.tv_detail_qhxh_selljia_name);
            buyLabelView = middleView.findViewById(R.id.tv_detail_qhxh_buyjia_name);

            cclLabelView = middleView.findViewById(R.id.tv_detail_qhxh_ccl_name);

            sellPriceView = middleView.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
            sellVolumeView = middleView.findViewById(R.id.tv_detail_qhxh_sell_liang);
            buyPriceView = middleView.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
            buyVolumeView = middleView.findViewById(R.id.tv_detail_qhxh_buy_liang);

            cclValueView = middleView.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
            cangchaView = middleView.findViewById(R.id.tv_detail_qhxh_cangcha);
            // Looked up from this view rather than middleView; it is still found because
            // middleView was added as a child before bindViews runs.
            ccContainerView = findViewById(R.id.ll_detail_qhxh_cc);
            ivMore = middleView.findViewById(R.id.iv_detail_more);

            ivMore.setOnClickListener(PbHqDetailQhxhHeadPanKou.this::onMoreClick);
        }
    }

    /**
     * Flips mShowMore on every click, even with no listener, then reports the new value: starting
     * from false, the first click reports true.
     */
    private void onMoreClick(View view){
        mShowMore = !mShowMore;
        if(mMoreClickListener != null){
            mMoreClickListener.moreClick(mShowMore);
        }
    }

    /**
     * Does nothing when middleView or stockRecord is null; otherwise rewrites all texts and
     * colours, then sets up the container from the current flags.
     */
    public void setMiddleViewData(PbStockRecord stockRecord){
        if(middleView != null){
            if(stockRecord != null) {
                middleView.setBackgroundColor(PbViewTools.getColorByFieldBcgMiddle(stockRecord, 5));

                nowPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
                zdView.setText(PbViewTools.getStringByFieldID(stockRecord, 32) + space +  PbViewTools.getStringByFieldID(stockRecord, 24));

                // Fields 73 and 61 feed the sell price and volume, and fields 72 and 60 feed the
                // buy price and volume.
                sellPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
                sellVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord, 61));
                buyPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
                buyVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord, 60));

                cclValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
                cangchaView.setText(PbViewTools.getStringByFieldID(stockRecord, 306));

                // The three labels share theme colour c_23_5 whatever the record holds.
                int color = PbThemeManager.getInstance().getColorById("c_23_5");
                sellLabelView.setTextColor(color);
                buyLabelView.setTextColor(color);
                cclLabelView.setTextColor(color);

                nowPriceView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 5));
                zdView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 32));

                sellPriceView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 73));
                sellVolumeView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 61));
                buyPriceView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 72));
                buyVolumeView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 60));

                // isbWaiPan takes precedence: when it is true the container is GONE, takes no
                // space, and bStockMode is not read. Both flags are read only here, so a change to
                // either takes effect at the next refresh.
                if(isbWaiPan){
                    ccContainerView.setVisibility(View.GONE);
                }
                else {
                    ccContainerView.setVisibility(View.VISIBLE);
                    // In this mode the value slot shows field 163 under the IDS_zuojie label, and
                    // the second value is INVISIBLE, which keeps its space so the row does not
                    // shift.
                    if(bStockMode){
                        cclLabelView.setText(context.getResources().getString(R.string.IDS_zuojie));
                        cclValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 163));
                        cclValueView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 163));
                        cangchaView.setVisibility(View.INVISIBLE);}
                    else{
                        // Fields 305 and 306 are shown with their own colours, and the second
                        // value is made visible again, undoing the INVISIBLE left by an earlier
                        // bStockMode refresh.
                        cclLabelView.setText(context.getResources().getString(R.string.IDS_ChiCangLiang));
                        cclValueView.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
                        cclValueView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 305));
                        cangchaView.setText(PbViewTools.getStringByFieldID(stockRecord, 306));
                        cangchaView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 306));
                        cangchaView.setVisibility(View.VISIBLE);
                    }
                }
                

            }
        }
    }

    @Override
    public void setData(PbStockRecord stockRecord, PbStockRecord userStockRecord, PbStockBaseInfoRecord baseRecord) {
        // The parent class gets the full call first; only stockRecord is passed on, since this
        // strip uses no base record.
        super.setData(stockRecord, userStockRecord, baseRecord);


        setMiddleViewData(stockRecord);

    }
}
