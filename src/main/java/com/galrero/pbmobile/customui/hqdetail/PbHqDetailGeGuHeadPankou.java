/*
 * Builds the portrait middle strip of a stock detail head. It inflates one layout, adds it as a
 * child, and binds eight value views plus the inherited ivMore button. A refresh enters through
 * setData, which lets the parent class handle its part first and then fills the strip from the
 * stock record. Each value's text and colour come from PbViewTools by numeric field ID, and the
 * turnover slot also uses a base-info record, looked up from PbHQDataManager when the caller
 * passes none. Clicking the more button toggles the inherited mShowMore flag and reports it, and
 * theme changes reload that button's image.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqDetailGeGuHeadPankou extends PbHqDetailHeadPanKou implements PbOnThemeChangedListener{

    /**
     * Root of the inflated strip; binding and refresh both check it for null before touching any
     * child view.
     */
    private View middleView;

    private TextView nowPriceView;

    private TextView zdView;

    private PbAutoScaleTextView openView;

    private PbAutoScaleTextView prevCloseView;

    private PbAutoScaleTextView turnoverView;
    private PbAutoScaleTextView highestView;
    private PbAutoScaleTextView lowestView;
    private PbAutoScaleTextView volumeView;


    /**
     * Delegates with null attributes, so both creation paths run initView exactly once.
     */
    public PbHqDetailGeGuHeadPankou(Context context) {
        this(context, null);
    }

    public PbHqDetailGeGuHeadPankou(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView(){


        // Inflated with this as parent only for its layout params and attached by the explicit
        // addView; bindViews must come after, since every lookup is made inside middleView.
        middleView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_gegu_middle_tvs_portrait, this, false);
        addView(middleView);
        bindViews();

    }

    private void bindViews(){
        if(middleView != null){
            nowPriceView = middleView.findViewById(R.id.tv_detail_now_price);
            zdView = middleView.findViewById(R.id.tv_detail_zd);
            highestView = middleView.findViewById(R.id.tv_detail_zuigao);
            lowestView = middleView.findViewById(R.id.tv_detail_zuidi);
            volumeView = middleView.findViewById(R.id.tv_detail_chengjiaoliang);
            openView = middleView.findViewById(R.id.tv_detail_jinkai);
            prevCloseView = middleView.findViewById(R.id.tv_detail_zuoshou);
            turnoverView = middleView.findViewById(R.id.tv_detail_huanshoulv);
            ivMore = middleView.findViewById(R.id.iv_detail_more);

            // The icon is set by name through the theme manager, and onThemeChanged repeats this
            // same call so the icon follows theme switches.
            PbThemeManager.getInstance().setImageResource(ivMore, "pb_detail_pankou_more");

            ivMore.setOnClickListener(PbHqDetailGeGuHeadPankou.this::onMoreClick);
        }
    }

    /**
     * Flips mShowMore on every click, even when no listener is set, then reports the new value:
     * starting from false, the first click reports true and the second reports false.
     */
    private void onMoreClick(View view){
        mShowMore = !mShowMore;
        if(mMoreClickListener != null){
            mMoreClickListener.moreClick(mShowMore);
        }
    }


    /**
     * Rewrites text and colour for every view in the strip; when middleView or stockRecord is null
     * nothing is touched and the views keep what the last refresh showed.
     */
    public void setMiddleViewData(PbStockRecord stockRecord, PbStockBaseInfoRecord baseRecord){
        if(middleView != null){
            if(stockRecord != null){

                // The background is derived from field 5, the same field shown in nowPriceView.
                middleView.setBackgroundColor(PbViewTools.getColorByFieldBcgMiddle(stockRecord, 5));

                nowPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
                // Two fields are joined with the inherited space string, so one view shows both
                // values side by side.
                zdView.setText(PbViewTools.getStringByFieldID(stockRecord, 32) + space +  PbViewTools.getStringByFieldID(stockRecord, 24));
                openView.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
                prevCloseView.setText(PbViewTools.getStringByFieldID(stockRecord, 1));

                // A missing base record is filled from PbHQDataManager by market and contract ID;
                // if that lookup returns false, baseRecord stays null and the formatter receives
                // null. Only the local variable is replaced, so the caller's reference is
                // unchanged and the lookup repeats on each refresh that passes null.
                if(baseRecord == null){
                    PbStockBaseInfoRecord tmpBaseRecord = new PbStockBaseInfoRecord();
                    boolean hasStockBaseInfo = PbHQDataManager.getInstance().getStockBaseInfo(tmpBaseRecord, stockRecord.MarketID, stockRecord.ContractID);
                    if(hasStockBaseInfo){
                        baseRecord = tmpBaseRecord;
                    }
                }
                turnoverView.setText(PbViewTools.getStringByFieldID(stockRecord, baseRecord, 15));

                nowPriceView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 5));
                zdView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 32));
                openView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 2));
                prevCloseView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 1));
                turnoverView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 15));

                // The highest and lowest views take the colour of fields 3 and 4.
                highestView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 3));
                lowestView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 4));
                volumeView.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 6));

                highestView.setText(PbViewTools.getStringByFieldID(stockRecord, 3));
                lowestView.setText(PbViewTools.getStringByFieldID(stockRecord, 4));
                // Volume uses another overload of getStringByFieldID, with a null base record and
                // a true flag, unlike the other fields here.
                volumeView.setText(PbViewTools.getStringByFieldID(stockRecord, 6, null, true));

            }
        }
    }

    @Override
    public void setData(PbStockRecord stockRecord, PbStockRecord userStockRecord, PbStockBaseInfoRecord baseRecord) {
        // The parent class handles the records first; the strip is then filled from the same stock
        // and base records.
        super.setData(stockRecord, userStockRecord, baseRecord);

        setMiddleViewData(stockRecord, baseRecord);

    }

    /**
     * Only the more icon is reloaded here; text and background colours are set only inside
     * setMiddleViewData.
     */
    @Override
    public void onThemeChanged() {
        PbThemeManager.getInstance().setImageResource(ivMore, "pb_detail_pankou_more");
    }
}
