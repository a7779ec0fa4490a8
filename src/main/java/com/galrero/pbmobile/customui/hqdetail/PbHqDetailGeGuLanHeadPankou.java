/*
 * Builds the landscape middle strip of a detail head. The strip holds a title area with name, code
 * and price fields, four labelled values, the inherited list toggle and add button, and a button
 * that asks to switch to portrait. setData lets the parent class process the record first and then
 * fills the strip through setMiddleViewData. The indexMode flag, set through setIsZhiShu, decides
 * at each refresh which field and label the last value slot uses. User actions are not handled
 * here but forwarded to the inherited mOnCallBackListener when one is set.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqDetailGeGuLanHeadPankou extends PbHqDetailHeadPanKou {

    private View middleView;

    private TextView qhNameView;
    private TextView qhCodeView;
    private TextView qhNowPriceView;
    private TextView qhZdView;
    private TextView qhZdfView;

    private TextView openNameView;
    private TextView prevCloseNameView;
    private TextView volumeNameView;
    private TextView turnoverNameView;

    private PbAutoScaleTextView openView;
    private PbAutoScaleTextView prevCloseView;
    private PbAutoScaleTextView volumeView;
    private PbAutoScaleTextView turnoverView;

    private ImageView switchPortraitView;

    /**
     * False by default and read only inside setMiddleViewData, so a change shows up at the next
     * setData or setMiddleViewData call, not immediately.
     */
    private boolean indexMode;

    /**
     * Delegates with null attributes, so both creation paths inflate and bind the strip once.
     */
    public PbHqDetailGeGuLanHeadPankou(Context context) {
        this(context, null);
    }

    public PbHqDetailGeGuLanHeadPankou(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView(){

        // Inflated with this as parent for its layout params and attached by the explicit addView;
        // bindViews must follow, since every lookup is made inside middleView.
        middleView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_gegu_middle_tvs_landscape, this, false);
        addView(middleView);

        bindViews();
    }

    private void bindViews(){
        if(middleView != null){
            // The inherited open-list toggle and add button live in this layout, so they are
            // assigned here; each checked change is passed on through onOpenListChanged.
            mIvOpenList = middleView.findViewById(R.id.iv_open_list);
            mIvOpenList.setOnCheckedChangeListener((isChecked, isPressed) -> {
                onOpenListChanged(isChecked, isPressed);
            });
            mAddself = middleView.findViewById(R.id.tv_btn_add_self);
            mAddself.setPortrait(false);
            switchPortraitView = middleView.findViewById(R.id.iv_switch_portrait);
            switchPortraitView.setOnClickListener(PbHqDetailGeGuLanHeadPankou.this::onSwitchPortraitClick);

            qhNameView = middleView.findViewById(R.id.tv_detail_qhxh_name);
            qhCodeView = middleView.findViewById(R.id.tv_detail_qhxh_code);
            qhNowPriceView = middleView.findViewById(R.id.tv_detail_qhxh_now_price);
            qhZdView = middleView.findViewById(R.id.tv_detail_qhxh_zd);
            qhZdfView = middleView.findViewById(R.id.tv_detail_qhxh_zdf);

            openNameView = middleView.findViewById(R.id.tv_detail_jinkai_name);
            prevCloseNameView = middleView.findViewById(R.id.tv_detail_zuoshou_name);
            volumeNameView = middleView.findViewById(R.id.tv_detail_chengjiaoliang_name);
            turnoverNameView = middleView.findViewById(R.id.tv_detail_huanshoulv_name);


            openView = middleView.findViewById(R.id.tv_detail_jinkai);
            prevCloseView = middleView.findViewById(R.id.tv_detail_zuoshou);
            volumeView = middleView.findViewById(R.id.tv_detail_chengjiaoliang);
            turnoverView = middleView.findViewById(R.id.tv_detail_huanshoulv);

        }
    }

    /**
     * Passes only isChecked to openListCallBack; nothing happens when no callback listener is set.
     */
    private void onOpenListChanged(boolean isChecked, boolean isPressed){


        if(mOnCallBackListener != null){
            mOnCallBackListener.openListCallBack(isChecked);
        }
    }

    /**
     * Only asks the callback listener to switch to portrait; this view does not change its own
     * layout.
     */
    private void onSwitchPortraitClick(View view){
        if(mOnCallBackListener != null){
            mOnCallBackListener.switchPortraitCallBack();
        }
    }


    /**
     * Fills every value in the strip from stockRecord, or blanks the value views when stockRecord
     * is null.
     */
    public void setMiddleViewData(PbStockRecord stockRecord, PbStockBaseInfoRecord baseRecord ){
        if(stockRecord == null){
            // With no record, each price and value view shows the IDS_Null string in theme colour
            // c_21_2, so numbers from a previous record are cleared.
            int clr = PbThemeManager.getInstance().getColorById("c_21_2");
            String empty = getContext().getString(R.string.IDS_Null);

            qhNowPriceView.setText(empty);
            qhZdView.setText(empty);
            qhZdfView.setText(empty);

            openView.setText(empty);
            prevCloseView.setText(empty);
            volumeView.setText(empty);
            turnoverView.setText(empty);

            qhNowPriceView.setTextColor(clr);
            qhZdView.setTextColor(clr);
            qhZdfView.setTextColor(clr);

            openView.setTextColor(clr);
            prevCloseView.setTextColor(clr);
            volumeView.setTextColor(clr);
            turnoverView.setTextColor(clr);

        } else {
            // Field IDs map to views: 22 to the name, 10 to the code, 5, 32 and 24 to the price
            // row, and 2, 1 and 6 to open, previous close and volume.
            qhNameView.setText(PbViewTools.getStringByFieldID(stockRecord, 22));
            qhCodeView.setText(PbViewTools.getStringByFieldID(stockRecord, 10));
            qhNowPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
            qhZdView.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
            qhZdfView.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
            openView.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
            prevCloseView.setText(PbViewTools.getStringByFieldID(stockRecord, 1));
            volumeView.setText(PbViewTools.getStringByFieldID(stockRecord, 6));

            // In index mode, the turnover view shows field 7, the amount, under the amount label
            // and needs no base info. Otherwise it shows field 15, the turnover rate, formatted
            // with the base record.
            if(indexMode){
                turnoverNameView.setText(mContext.getString(R.string.IDS_ChengJiaoE));
                turnoverView.setText(PbViewTools.getStringByFieldID(stockRecord, 7));
            } else {
                // A missing base record is looked up by market and contract ID; on failure it
                // stays null and is passed to the formatter as null. Only the local variable
                // changes, so each refresh that passes null repeats the lookup.
                if(baseRecord == null){
                    PbStockBaseInfoRecord tmpBaseRecord = new PbStockBaseInfoRecord();
                    boolean hasStockBaseInfo = PbHQDataManager.getInstance().getStockBaseInfo(tmpBaseRecord, stockRecord.MarketID, stockRecord.ContractID);
                    if(hasStockBaseInfo){
                        baseRecord = tmpBaseRecord;
                    }
                }
                // The label is rewritten on every refresh, so switching indexMode also switches it
                // between IDS_ChengJiaoE and IDS_HuanShouLv at the next call.
                turnoverNameView.setText(mContext.getString(R.string.IDS_HuanShouLv));
                turnoverView.setText(PbViewTools.getStringByFieldID(stockRecord, baseRecord, 15));
            }

            // The name and all four values use c_21_1, the code and the four labels use c_21_2,
            // and only the price row takes a per-field colour from the inherited
            // getHeadColorByFieldID.
            int qhNameClr = PbThemeManager.getInstance().getColorById("c_21_1");
            int otherClr = PbThemeManager.getInstance().getColorById("c_21_2");
            qhNameView.setTextColor(qhNameClr);
            qhCodeView.setTextColor(otherClr);
            qhNowPriceView.setTextColor(getHeadColorByFieldID(stockRecord, 5));
            qhZdView.setTextColor(getHeadColorByFieldID(stockRecord, 32));
            qhZdfView.setTextColor(getHeadColorByFieldID(stockRecord, 24));

            openNameView.setTextColor(otherClr);
            prevCloseNameView.setTextColor(otherClr);
            volumeNameView.setTextColor(otherClr);
            turnoverNameView.setTextColor(otherClr);

            openView.setTextColor(qhNameClr);
            prevCloseView.setTextColor(qhNameClr);
            volumeView.setTextColor(qhNameClr);
            turnoverView.setTextColor(qhNameClr);
        }

    }

    @Override
    public void setData(PbStockRecord stockRecord, PbStockRecord userStockRecord, PbStockBaseInfoRecord baseRecord) {
        // The parent class gets the full call first; the strip is then filled from the same stock
        // and base records.
        super.setData(stockRecord, userStockRecord, baseRecord);

        setMiddleViewData(stockRecord, baseRecord);

    }

    /**
     * Stores the flag only; setData or setMiddleViewData must be called afterwards for the last
     * value slot and its label to change.
     */
    public void setIsZhiShu(boolean indexMode) {
        this.indexMode = indexMode;
    }
}
