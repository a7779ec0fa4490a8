/*
 * Feeds a two-pane option quote table: a fixed left column naming each contract and a horizontally
 * scrolled row of field cells on the right, laid out for calls or puts by isCall. The outer
 * adapter builds one left and one right page adapter over the table view's two RecyclerViews and
 * registers them as a pair with setAdapterImpl. Cell widths come from two static fields that the
 * holders read when they are constructed, so setItemParam must run before holders are created, and
 * its values apply to every instance. Each bind loads quotes through PbHQDataManager for the
 * contract and its underlying, formats fields by numeric id, and shades the row against the
 * selected position.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.scrolltable.PbScrollTableAdadperImpl;
import com.galrero.pbmobile.customui.scrolltable.PbSingleColScrollTableView;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbSingleScrollTableAdapter extends PbScrollTableAdadperImpl<PbStockRecord, PbMyTitleSetting> {

    /**
     * Static so the nested static holder classes can read it; a holder keeps whatever width was
     * set when it was built.
     */
    static int leftColumnWidth = 80;
    /**
     * Width of each right-side cell, recomputed by setItemParam and read only when a right holder
     * adds its cells.
     */
    static int itemWidth = 60;
    private PbSingleColScrollTableView scrollTableView;

    public PbSingleScrollTableAdapter(Context context, boolean isCall, PbSingleColScrollTableView scrollTableView, PbCommonViewHolder.onItemCommonClickListener listener) {
        super(context);
        this.scrollTableView = scrollTableView;
        // Both page adapters receive this adapter, the matching RecyclerView of the table view and
        // the same click listener, then are registered together below.
        PbLeftPageAdapter leftPageadapter = new PbLeftPageAdapter(this, isCall, mContext, scrollTableView.getLeftListView(),listener);
        PbRightPageadapter rightPageadapter = new PbRightPageadapter(this, isCall, mContext, scrollTableView.getRightListView(),listener);
        setAdapterImpl(leftPageadapter, rightPageadapter);
    }

    /**
     * 设置宽度参数
     */
    public void setItemParam(DisplayMetrics dm, int leftColumnWidth, int columnCount, int marginRight) {
        // Writes the static fields, so the new widths reach every adapter instance, but only
        // holders created afterwards.
        this.leftColumnWidth = leftColumnWidth;
        // Splits the screen width left after the fixed column evenly; e.g. 1080 px wide, left 200,
        // 4 columns gives (1080 - 200) / 4 = 220 px, and integer division drops any remainder.
        // columnCount must be positive, since zero throws ArithmeticException.
        this.itemWidth = (dm.widthPixels - this.leftColumnWidth) / columnCount;
    }

    /**
     * Item左侧adapter单独实现
     */
    public static class PbLeftPageAdapter extends PbScrollTableAdadperImpl.PbBaseScrollTableAdater {
        private boolean isCall;
        PbCommonViewHolder.onItemCommonClickListener clickListener;

        public PbLeftPageAdapter(PbScrollTableAdadperImpl adapterImpl, boolean isCall, Context mContext, RecyclerView recyclerView, PbCommonViewHolder.onItemCommonClickListener listener) {
            super(adapterImpl, mContext, recyclerView);
            this.isCall = isCall;
            this.clickListener = listener;
        }

        @Override
        public PbCommonViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            View view = mInflate.inflate(R.layout.pb_scroll_table_item_left_layout, parent, false);
            // isCall is fixed per adapter, so every left holder it creates formats its label for
            // the same side.
            return new PbLeftViewHolder(view, isCall);
        }

        @Override
        public void onBindViewHolderImpl(PbCommonViewHolder holder, int position) {
            // Holders of any other type are left as they are.
            if (holder instanceof PbLeftViewHolder) {
                holder.setCommonClickListener(clickListener);
                PbLeftViewHolder viewHolder = (PbLeftViewHolder) holder;
                // The selected row is read from getPZPosition on each bind, so rows that are
                // rebound after a selection change pick up the new highlight.
                viewHolder.setSelectedPosition(getPZPosition());
                PbStockRecord record = (PbStockRecord) getItem(position);
                viewHolder.bindRecord(record, position);
            }
        }
    }

    /**
     * 右侧adapter
     */
    public static class PbRightPageadapter extends PbScrollTableAdadperImpl.PbBaseScrollTableAdater {
        private boolean isCall;
        PbCommonViewHolder.onItemCommonClickListener clickListener;

        public PbRightPageadapter(PbScrollTableAdadperImpl adapterImpl, boolean isCall, Context mContext, RecyclerView recyclerView, PbCommonViewHolder.onItemCommonClickListener listener) {
            super(adapterImpl, mContext, recyclerView);
            this.isCall = isCall;
            this.clickListener = listener;
        }

        @Override
        public PbCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only delegates to the base class.
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public PbCommonViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            View view = mInflate.inflate(R.layout.pb_scroll_table_item_right_layout, parent, false);
            // Each holder builds one cell per title setting when it is created, so its column
            // count stays fixed afterwards; the settings list is cast here and must be an
            // ArrayList.
            return new PbRightViewHold(view, (ArrayList<PbMyTitleSetting>)getTitleSettings(), isCall);
        }

        @Override
        public void onBindViewHolder(PbCommonViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolderImpl(PbCommonViewHolder holder, int position) {
            if (holder instanceof PbRightViewHold) {
                holder.setCommonClickListener(clickListener);
                PbRightViewHold viewHolder = (PbRightViewHold) holder;
                viewHolder.setSelectedPosition(getPZPosition());
                PbStockRecord record = (PbStockRecord) getItem(position);
                viewHolder.bindRecord(record, position);
            }
        }
    }

    /**
     * 左侧ViewHolder
     */
    static class PbLeftViewHolder extends PbCommonViewHolder{

        int selectedPosition = 0;
        PbAutoScaleTextView nameText;
        PbThemeView lineView;
        boolean isCall;

        public PbLeftViewHolder(View itemView, boolean isCall) {
            super(itemView);
            this.isCall = isCall;
            nameText = itemView.findViewById(R.id.id_name);
            // Sized from the static leftColumnWidth at construction; a later setItemParam call
            // does not resize this holder.
            nameText.setLayoutParams(new LinearLayout.LayoutParams(leftColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            nameText.setPbTextColor("c_21_1");
            int textsize = (int)itemView.getContext().getResources().getDimension(R.dimen.pb_xxh_font33);
            // The dimension is already in pixels, so unit 0 (TypedValue.COMPLEX_UNIT_PX) stops it
            // from being scaled again.
            nameText.setTextSize(0, textsize);
            nameText.setGravity(Gravity.CENTER);
            nameText.setBgColor("c_22_23");
            nameText.setLines(1);
            lineView = itemView.findViewById(R.id.id_line);
            lineView.setBgColor("c_22_24");
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public void bindRecord(PbStockRecord data, int position) {
            if (null == data) {
                return;
            }
            // An empty contract id marks a padding row: it shows the placeholder and returns
            // before any quote lookup or background change.
            if (data.ContractID.isEmpty()) {
                if (nameText != null) {
                    nameText.setText("----");
                }
                return;
            }
            PbStockRecord stockRecord = new PbStockRecord();
            // Loads the underlying's quote into a fresh record with group flag 0, so field 307 is
            // formatted with the underlying passed alongside the option.
            PbHQDataManager.getInstance().getHQData(stockRecord, data.OptionRecord.StockMarket, data.OptionRecord.StockCode, 0);
            String strPrice = PbViewTools.getStringByFieldID(data, 307, stockRecord);
            String temp = "----";
            if (!TextUtils.isEmpty(strPrice)) {
                if (PbDataTools.isStockGZQiQuan(data.MarketID, data.GroupFlag)) {
                    strPrice = PbSTD.subZeroAndDot(strPrice);
                }
                String strContractName = PbViewTools.getStringByFieldID(data, 22);
                strContractName = PbDataTools.distinguishStockName(strContractName);
                // Call labels start with "C " and put labels end with " P"; e.g. price 3.5 and
                // name X give "C 3.5X" or "3.5X P". If the field 307 text is empty, the label
                // stays "----" whatever the name is.
                if (isCall) {
                    temp = "C " + strPrice + strContractName;
                } else {
                    temp = strPrice + strContractName + " P";
                }
            }
            if (nameText != null) {
                nameText.setText(temp);
                nameText.setPbTextColor("c_21_1");
            }
            // Only the row at the selected position gets the highlight background; the others are
            // reset, since recycled holders may still carry it.
            if (selectedPosition == position) {
                // 正在操作的行
                nameText.setBgColor("c_25_21");
            } else {
                nameText.setBgColor("c_22_23");
            }
            lineView.setBgColor("c_22_24");
        }

    }

    /**
     * 右侧ViewHold
     */
    static class PbRightViewHold extends PbCommonViewHolder {

        PbThemeView lineView;
        int selectedPosition = 0;
        ArrayList<PbMyTitleSetting> titleSettings;
        PbLinearlayout moveLayout;
        boolean isCall;

        public PbRightViewHold(View itemView, ArrayList<PbMyTitleSetting> titleSettings, boolean isCall) {
            super(itemView);
            this.titleSettings = titleSettings;
            this.isCall = isCall;
            moveLayout = getView(R.id.id_move_layout);
            moveLayout.setPbBgColor("c_22_4");
            // One "----" cell per title setting, each itemWidth wide; a null list adds none, and
            // bindRecord then falls back to clearValues.
            for (int i = 0; titleSettings != null && i < titleSettings.size(); i++) {
                addCell(itemView, "----", itemWidth, "c_21_1", moveLayout);
            }
            lineView = itemView.findViewById(R.id.id_line);
            lineView.setBgColor("c_22_5");
        }

        private TextView addCell(View itemView, String title, int width, String colorFlag, LinearLayout linearLayout) {
            PbAutoScaleTextView tv = new PbAutoScaleTextView(itemView.getContext());
            // An empty color flag falls back to the default text color.
            if (TextUtils.isEmpty(colorFlag)) {
                tv.setPbTextColor("c_21_1");
            } else {
                tv.setPbTextColor(colorFlag);
            }
            int textsize = (int)itemView.getContext().getResources().getDimension(R.dimen.pb_xxh_font33);
            tv.setTextSize(0, textsize);
            tv.setInitTextSize(textsize);
            tv.setGravity(Gravity.CENTER);
            tv.setText(title);
            tv.setLines(1);
            linearLayout.addView(tv, width, LinearLayout.LayoutParams.MATCH_PARENT);
            return tv;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }


        public void bindRecord(PbStockRecord data, int position) {
            if (null == data) {
                return;
            }

            // Both the padding-row case and the no-settings case below only blank the cells and
            // leave the row background unchanged.
            if (data.ContractID.isEmpty()) {
                // 空行
                clearValues();
                return;
            }

            if (titleSettings == null || titleSettings.size() <= 0) {
                clearValues();
                return;
            }
            // Refreshes the option record in place, then loads the underlying into a fresh record;
            // both are passed to every cell.
            PbHQDataManager.getInstance().getHQData(data, data.MarketID, data.ContractID, data.GroupFlag);
            //标的合约行情
            PbStockRecord stockRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(stockRecord, data.OptionRecord.StockMarket, data.OptionRecord.StockCode, 0);

            PbLinearlayout layout = getView(R.id.id_move_layout);
            // Relies on the child count matching the title settings size, since each child takes
            // setting i, or count - 1 - i on the call side.
            int count = layout.getChildCount();
            // Call rows take the settings in reverse so the call side mirrors the put side; with
            // settings A, B, C the call cells show C, B, A and the put cells show A, B, C.
            if (isCall) {
                for (int i = 0; i < count; i++) {
                    if (layout.getChildAt(i) instanceof TextView) {
                        fillCell((TextView)layout.getChildAt(i), PbSTD.StringToInt(titleSettings.get(count - 1 - i).id), data, stockRecord);
                    }
                }
                // On the call side rows above the selected one get c_25_19 and rows below get
                // c_25_20; the put branch swaps the two.
                if(selectedPosition == position){
                    layout.setPbBgColor("c_22_4");
                }else if(position < selectedPosition){
                    layout.setPbBgColor("c_25_19");
                }else{
                    layout.setPbBgColor("c_25_20");
                }
            } else {
                for (int i = 0; i < count; i++) {
                    if (layout.getChildAt(i) instanceof TextView) {
                        fillCell((TextView)layout.getChildAt(i), PbSTD.StringToInt(titleSettings.get(i).id), data, stockRecord);
                    }
                }
                if(selectedPosition == position){
                    layout.setPbBgColor("c_22_4");
                }else if(position < selectedPosition){
                    layout.setPbBgColor("c_25_20");
                }else{
                    layout.setPbBgColor("c_25_19");
                }
            }


            PbRelativeLayout llItemRight = getView(R.id.ll_item_right);
            if (llItemRight != null) {
                llItemRight.setPbBgColor("c_22_5");
            }
            if (lineView != null) {
                lineView.setBgColor("c_22_5");
            }
        }

        /**
         * Writes "--" into every cell; this and the "----" set at construction are the two texts
         * isEmptyValue treats as empty.
         */
        private void clearValues() {
            LinearLayout layout = getView(R.id.id_move_layout);
            int count = layout.getChildCount();
            for (int i = 0; i < count; i++) {
                if (layout.getChildAt(i) instanceof TextView) {
                    ((TextView) layout.getChildAt(i)).setText("--");
                }
            }
        }


        //第一步，填充表格文字和文字颜色
        private void fillCell(TextView view, int id, PbStockRecord record, PbStockRecord stockRecord) {
            String text = PbViewTools.getStringByFieldID(record, id, stockRecord);// 获取当前Field的数据
            // Skips setText when the text is unchanged, so an identical value from a quote refresh
            // does not reset the view.
            if (!view.getText().toString().equals(text)) {
                view.setText(text);
            }
            // Sets the default color for the field id first; styleCell may then override both the
            // color and the background.
            view.setTextColor(PbViewTools.getColorByFieldID(record, id));

            //第二步，填充表格单元格背景
            styleCell(id, view, stockRecord, record);
        }

        /**
         * fillCell passes its arguments in swapped order, so here record holds the underlying and
         * stockRecord holds the option row. Only field id 5 gets special styling; every other id
         * keeps the color fillCell set.
         */
        protected void styleCell(int id, TextView view, PbStockRecord record, PbStockRecord stockRecord) {
            String text = "";
            switch (id) {
                case 5:
                    text = PbViewTools.getStringByFieldID(stockRecord, id, record);// 获取当前Field的数据
                    // The field 5 text of the option row is compared with its fields 70 and 71;
                    // both background resources are transparent here.
                    applyCellColor(view, stockRecord, 0, text,
                            PbViewTools.getStringByFieldID(stockRecord, 70, null),
                            PbViewTools.getStringByFieldID(stockRecord, 71, null),
                            R.color.pb_transparent, R.color.pb_transparent);
                    break;
            }
        }

        private void applyCellColor(TextView view,PbStockRecord record,int lastPrice,String text,String imText,String ztprice,int equalResID,int ztResID){
            // The checks run in order: a placeholder wins, then a match with imText gives the
            // up-color background, then a match with ztprice gives the down color. Otherwise the
            // text color follows the sign of last price minus getCustomZDPrice; e.g. 1050 - 1000 =
            // 50 reaches getColor as a positive value.
            if (isEmptyValue(text)){
                view.setTextColor(PbThemeManager.getInstance().getEqualColor());
                view.setBackgroundResource(equalResID);
            }else if (text.equals(imText)) {
                view.setTextColor(PbThemeManager.getInstance().getUpDownStopTextColor());
                view.setBackgroundColor(PbThemeManager.getInstance().getUpColor());
            }else if (text.equals(ztprice)){
                view.setTextColor(PbThemeManager.getInstance().getUpDownStopTextColor());
                view.setBackgroundColor(PbThemeManager.getInstance().getDownColor());
            }else{
                // If the record or its HQRecord is null, the lastPrice from the caller is kept,
                // which styleCell passes as 0.
                lastPrice =  record == null||record.HQRecord==null?lastPrice:record.HQRecord.nLastPrice;
                view.setTextColor(PbViewTools.getColor(lastPrice - PbViewTools.getCustomZDPrice(record)));
                view.setBackgroundResource(ztResID);
            }
        }

        private boolean isEmptyValue(String text){
            // Matches exactly the two placeholder texts this holder writes, so real values are
            // never mistaken for empty ones.
            return "----".equals(text)||"--".equals(text);
        }
    }
}
