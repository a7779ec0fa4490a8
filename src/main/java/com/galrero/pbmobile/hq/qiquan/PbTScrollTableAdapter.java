/*
 * Drives a three-pane scrolling quote table for option contracts: a middle pane with one name cell
 * per row, between left and right panes whose rows hold one cell per title setting. The outer
 * adapter creates one page adapter per pane, each bound to the matching RecyclerView of the table
 * view, and the page adapters create and bind the holders below. Each bind loads quote data for
 * the contract named in the row's OptionRecord and, in the side panes, refreshes the row record
 * itself before cells are formatted by field id. Column widths live in static fields shared by
 * every holder, so setItemParam must run before holders are created for new widths to apply. Rows
 * are shaded by whether they sit at, above or below the position reported by getPZPosition.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import com.galrero.pbmobile.customui.scrolltable.PbTScrollTableAdadperImpl;
import com.galrero.pbmobile.customui.scrolltable.PbTScrollTableView;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Typed over PbStockRecord rows and PbMyTitleSetting columns; it only wires the three page
 * adapters, which read rows and title settings back through getItem and getTitleSettings.
 */
public class PbTScrollTableAdapter extends PbTScrollTableAdadperImpl<PbStockRecord, PbMyTitleSetting> {
    //右边列宽度
    static int rightColumnWidth = 60;
    //左边列宽度
    static int leftColumnWidth = 60;
    //固定中间列宽度
    static int middleColumnWidth = 60;


    /**
     * Table whose left, middle and right RecyclerViews the page adapters are bound to.
     */
    private PbTScrollTableView tableView;
    /**
     * Each click listener goes to the pane adapter of the same name; setAdapterImpl receives the
     * adapters in the order left, right, middle.
     */
    public PbTScrollTableAdapter(Context context, PbTScrollTableView tableView,PbCommonViewHolder.onItemCommonClickListener lefttClick, PbCommonViewHolder.onItemCommonClickListener middleClick, PbCommonViewHolder.onItemCommonClickListener rightCLick) {
        super(context);
        this.tableView = tableView;
        PbMiddlePageAdapter middleAdapter = new PbMiddlePageAdapter(this, mContext, tableView.getMiddleListView(), middleClick);
        setAdapterImpl(new PbLeftPageAdapter(this,mContext, tableView.getLeftListView(), lefttClick), new PbRightPageadapter(this, mContext, tableView.getRightListView(), rightCLick), middleAdapter);
    }

    //设置固定列宽
    public void setItemParam(DisplayMetrics dm, int columnWidth, int rp, int space) {
        // Fixed pixel width of the middle name column, read when a PbMiddleViewHolder is
        // constructed.
        middleColumnWidth = columnWidth;
        // Left and right cells share the width left over after the middle column, split into rp
        // columns with integer division: widthPixels 1080, columnWidth 180 and rp 3 give (1080 -
        // 180) / 3 = 300 pixels per cell. An rp of zero throws ArithmeticException, and holders
        // already built keep their old widths.
        leftColumnWidth = rightColumnWidth = (dm.widthPixels - middleColumnWidth)/ rp;
    }

    /**
     * Row holder for the left pane; it shows the title-setting fields with the column order
     * reversed compared with the right pane.
     */
    static class PbLeftViewHold extends PbCommonViewHolder {

        /**
         * Horizontal row holding one text cell per title setting, created once in the constructor.
         */
        PbLinearlayout moveLayout;
        /**
         * Column definitions captured at creation time; cells are matched to them by index when
         * binding.
         */
        ArrayList<PbMyTitleSetting> titleSettings;
        /**
         * Row index from getPZPosition, set before every bind and compared with the bound position
         * to choose the row shade.
         */
        int currentPosition = 0;
        PbThemeView lineView;

        public PbLeftViewHold(View convertView,ArrayList<PbMyTitleSetting> titleSettings) {
            super(convertView);

            this.titleSettings = titleSettings;

            moveLayout = getView(R.id.id_move_layout);
            moveLayout.setPbBgColor("c_22_4");

            // One placeholder cell per title setting, each leftColumnWidth wide; with null
            // settings the row has no cells, so later binds have nothing to fill.
            if (titleSettings!=null) {
                for (int i = 0; i < titleSettings.size(); i++) {
                    addCell(convertView, "----", leftColumnWidth,"c_21_1",moveLayout);
                }
            }

            lineView = (PbThemeView)convertView.findViewById(R.id.id_line);
            lineView.setBgColor("c_22_5");

        }

        /**
         * Builds one auto-scaling, single-line, centred cell; an empty or null colour key falls
         * back to c_21_1, and the text size is the pb_xxh_font33 dimension in pixels.
         */
        private TextView addCell(View convertView, String text, int width,String textColor, LinearLayout parentLayout){
            PbAutoScaleTextView textView = new PbAutoScaleTextView(convertView.getContext());
            if (TextUtils.isEmpty(textColor)) {
                textView.setPbTextColor("c_21_1");
            }else{
                textView.setPbTextColor(textColor);
            }
            int textSize = ((int) convertView.getContext().getResources().getDimension(R.dimen.pb_xxh_font33));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setInitTextSize(textSize);
            textView.setGravity(Gravity.CENTER);
            textView.setText(text);
            textView.setLines(1);
            // Each cell is appended at the fixed pixel width and full row height, so the row's
            // total width is the width times the number of settings.
            parentLayout.addView(textView, width, LinearLayout.LayoutParams.MATCH_PARENT);
            return textView;
        }
        public void setCurrentPosition(int pos){
            currentPosition = pos;
        }
        /**
         * Fills every cell for one row. A null record leaves the previous content in place; an
         * empty ContractID or missing title settings resets each cell to "--"; otherwise the
         * record is refreshed from PbHQDataManager before formatting.
         */
        public void bindRecord(PbStockRecord stockRecord,int position) {
            if (stockRecord == null){
                return;
            }
            if (stockRecord.ContractID.isEmpty()){
                resetCells();
                return;
            }

            if (titleSettings == null || titleSettings.size()<=0){
                resetCells();
                return;
            }
            // Refreshes the row's own record in place with the latest quote data for its market,
            // contract and group flag.
            PbHQDataManager.getInstance().getHQData(stockRecord,stockRecord.MarketID,stockRecord.ContractID,stockRecord.GroupFlag);
            PbStockRecord stockStockRecord =  new PbStockRecord();
            // A new record receives quote data for the market and code named in OptionRecord, with
            // group flag 0; it feeds the field formatting and the field-5 styling, and requires
            // OptionRecord to be non-null.
            PbHQDataManager.getInstance().getHQData(stockStockRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, 0);

            PbLinearlayout llayout = (PbLinearlayout)getView(R.id.id_move_layout);
            int viewCount = llayout.getChildCount();

            // Non-TextView children are skipped, but titleId still counts them, so the index
            // relies on every child being a cell as the constructor builds it.
            for (int i = 0; i < viewCount; i++) {
                if(llayout.getChildAt(i) instanceof TextView){
                    TextView textview = ((TextView) llayout.getChildAt(i));
                    // 左侧列按标题的倒序显示
                    int titleId = viewCount - 1 - i;
                    // With three settings A, B, C, cell 0 shows C, cell 1 shows B and cell 2 shows
                    // A; the setting's id string is parsed to an int field id.
                    bindCell(textview,
                            PbSTD.StringToInt(titleSettings.get(titleId).id),
                            stockRecord,
                            stockStockRecord);
                }
            }

            // Rows at the current position use c_22_4, rows above it c_25_19 and rows below it
            // c_25_20; the right holder swaps the last two.
            if (currentPosition == position){
                llayout.setPbBgColor("c_22_4");
            }else{
                if (position < currentPosition) {
                    llayout.setPbBgColor("c_25_19");
                }else{
                    llayout.setPbBgColor("c_25_20");
                }
            }

            // The ll_item_right view is optional; when present its background is reset on each
            // bind.
            PbRelativeLayout pbRelativeLayout = (PbRelativeLayout) getView(R.id.ll_item_right);
            if(pbRelativeLayout!=null){
                pbRelativeLayout.setPbBgColor("c_22_5");
            }

            if(lineView != null){
                lineView.setBgColor("c_22_5");
            }
        }
        /**
         * Blanks the cells with "--" rather than the constructor's "----"; both strings count as
         * empty in isEmptyValue, and text colour and background stay as last set.
         */
        private void resetCells() {
            LinearLayout llayout = (LinearLayout) getView(R.id.id_move_layout);
            for (int i = 0; i < llayout.getChildCount(); i++) {
                if (llayout.getChildAt(i) instanceof TextView) {
                    TextView contentText = (TextView) llayout.getChildAt(i);
                    contentText.setText("--");
                }
            }
        }
        /**
         * Text is replaced only when it differs, avoiding a redundant setText on repeated binds of
         * unchanged data; the field colour is then applied and may be overridden by styleCell.
         */
        private void bindCell(TextView cell, int fieldId, PbStockRecord stockRecord, PbStockRecord stockStockRecord) {
            String cellcontent = PbViewTools.getStringByFieldID(stockRecord, fieldId,stockStockRecord);
            if(!cell.getText().toString().equals(cellcontent)){
                cell.setText(cellcontent);
            }
            cell.setTextColor(PbViewTools.getColorByFieldID(stockRecord, fieldId));
            styleCell(fieldId, cell,stockStockRecord,stockRecord);
        }

        /**
         * Only field id 5 gets extra styling; all other fields keep the colour from
         * getColorByFieldID. Its value is compared with the strings of fields 70 and 71 of the
         * same record.
         */
        protected void styleCell(int fieldId, TextView cell, PbStockRecord tradeStock,PbStockRecord item) {
            if(fieldId == 5) {
                applyColors(cell, item, 0, PbViewTools.getStringByFieldID(item, fieldId, tradeStock), PbViewTools.getStringByFieldID(item,70,null),PbViewTools.getStringByFieldID(item,71,null),
                        R.color.pb_transparent, R.color.pb_transparent);
            }
        }

        /**
         * Chooses colours in a fixed order: empty value first, then a match with str70, then
         * str71, else a colour from the price difference, so if str70 and str71 are equal the
         * str70 branch wins. The parameter named stockStockRecord receives the row's own record
         * from styleCell, not the second record.
         */
        private void applyColors(TextView cell, PbStockRecord stockStockRecord, int defaultValue,

                                 String cellcontent, String str70,String str71,int equalValueColor, int textTableColor) {
            if (isEmptyValue(cellcontent)) {//涨跌均为--
                cell.setTextColor(PbThemeManager.getInstance().getEqualColor());
                cell.setBackgroundResource(equalValueColor);
            } else if(cellcontent.equals(str70)) {
                cell.setTextColor(PbThemeManager.getInstance().getUpDownStopTextColor());
                cell.setBackgroundColor(PbThemeManager.getInstance().getUpColor());
            }else if(cellcontent.equals(str71)) {
                cell.setTextColor(PbThemeManager.getInstance().getUpDownStopTextColor());
                cell.setBackgroundColor(PbThemeManager.getInstance().getDownColor());
            }else {
                // With no record or no HQRecord the price stays at defaultValue, which is 0 from
                // styleCell, so the difference becomes 0 minus getCustomZDPrice.
                int nLastPrice = defaultValue;

                if (stockStockRecord != null && stockStockRecord.HQRecord != null) {
                    nLastPrice = stockStockRecord.HQRecord.nLastPrice;
                }

                // The last price minus getCustomZDPrice is handed to PbViewTools.getColor; for
                // example a last price of 1200 against 1150 passes 50.
                cell.setTextColor(
                        PbViewTools.getColor(
                                nLastPrice - PbViewTools.getCustomZDPrice(stockStockRecord)
                        )
                );
                // Resets the background to the transparent resource, clearing an up or down fill
                // left from an earlier bind of this recycled cell.
                cell.setBackgroundResource(textTableColor);
            }
        }


        /**
         * Treats both placeholders, "----" from construction and "--" from resetCells, as empty.
         */
        private boolean isEmptyValue(String cellcontent) {
            return "----".equals(cellcontent) || "--".equals(cellcontent);
        }
    }

    /**
     * Holder for the middle pane: one name cell per row, sized to middleColumnWidth at
     * construction.
     */
    static class PbMiddleViewHolder extends PbCommonViewHolder{

        int currentPosition = 0;
        /**
         * Single name cell; its text is the field-307 string plus a suffix built from field 22.
         */
        PbAutoScaleTextView nameView;
        PbThemeView lineView;

        public PbMiddleViewHolder(View convertView) {
            super(convertView);
            nameView = (PbAutoScaleTextView)convertView.findViewById(R.id.id_name);
            // Width is read from the static field now, so a later setItemParam only affects
            // holders created afterwards.
            LinearLayout.LayoutParams textView2LP = new LinearLayout.LayoutParams(middleColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            nameView.setLayoutParams(textView2LP);
            nameView.setPbTextColor("c_21_1");
            int textSize = ((int) convertView.getContext().getResources().getDimension(R.dimen.pb_xxh_font33));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            nameView.setGravity(Gravity.CENTER);
            nameView.setBgColor("c_22_23");
            nameView.setLines(1);
            lineView = (PbThemeView)convertView.findViewById(R.id.id_line);
            lineView.setBgColor("c_22_24");

        }

        public void setCurrentPosition(int pos){
            currentPosition = pos;
        }

        /**
         * A null record leaves the row as is and an empty ContractID shows "----". Otherwise the
         * name is built from field 307, formatted with the second record, and falls back to "----"
         * when that string is empty.
         */
        public void bindRecord(PbStockRecord stockRecord, int position) {
            if (stockRecord == null){
                return;
            }
            if (stockRecord.ContractID.isEmpty()){
                if (nameView!=null) {
                    nameView.setText("----");
                }
                return;
            }

            // Unlike the side panes, the row's own record is not refreshed here; only the
            // OptionRecord record is loaded, for the field-307 formatting.
            PbStockRecord stockStockRecord =  new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(stockStockRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, 0);
            String optionName = PbViewTools.getStringByFieldID(stockRecord,
                    307,
                    stockStockRecord);
            String unionName = "----";
            if (!TextUtils.isEmpty(optionName)) {
                // Where isStockGZQiQuan holds for the market and group flag, subZeroAndDot trims
                // the name string before the suffix is added.
                if (PbDataTools.isStockGZQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    optionName = PbSTD.subZeroAndDot(optionName);
                }
                // Field 22 is read from the row record without the second record, passed through
                // distinguishStockName and appended; an empty field-307 string skips this and
                // leaves "----".
                String temp = PbViewTools.getStringByFieldID(stockRecord,22);
                temp = PbDataTools.distinguishStockName(temp);
                optionName += temp;
                unionName = optionName;
            }

            if (nameView!=null){
                nameView.setText(unionName);
                nameView.setPbTextColor("c_21_1");
            }

            // Only the current row gets c_25_21; rows above and below both use c_22_23, the colour
            // the constructor set.
            if (currentPosition == position){
                nameView.setBgColor("c_25_21");
            }else{
                if (position < currentPosition) {
                    nameView.setBgColor("c_22_23");
                }else{
                    nameView.setBgColor("c_22_23");
                }

            }
            lineView.setBgColor("c_22_24");
        }
    }

    /**
     * Page adapter for the left pane; it inflates the same row layout as the right pane but builds
     * a PbLeftViewHold, so cells run in reverse title order.
     */
    public static class PbLeftPageAdapter extends PbTScrollTableAdadperImpl.PbTBaseScrollTableAdater{
        PbCommonViewHolder.onItemCommonClickListener clickListener;
        public PbLeftPageAdapter(PbTScrollTableAdadperImpl pbTScrollTableAdadperImpl, Context context, RecyclerView recyclerView, PbCommonViewHolder.onItemCommonClickListener clickListener) {
            super(pbTScrollTableAdadperImpl,context, recyclerView);
            // Pane tag for the base adapter; the middle and right adapters set "middle" and
            // "right".
            mAdapterType = "left";
            this.clickListener = clickListener;
        }
        @Override
        public PbCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public PbCommonViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            View itemView = mInflate.inflate(R.layout.pb_scroll_table_item_right_layout, parent,
                    false);
            // getTitleSettings is cast to ArrayList, so it must return an ArrayList or null; the
            // list is captured once per holder, which fixes its cell count.
            return new PbLeftViewHold(itemView,(ArrayList<PbMyTitleSetting>)getTitleSettings());
        }

        @Override
        public void onBindViewHolder(PbCommonViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolderImpl(PbCommonViewHolder holder, int position) {
            // Holders of other types are ignored. Listener and current position are refreshed on
            // every bind because holders are reused across rows, and the position must be set
            // before bindRecord compares against it.
            if(holder instanceof PbLeftViewHold) {
                holder.setCommonClickListener(clickListener);
                PbLeftViewHold leftViewHold =(PbLeftViewHold) holder;
                leftViewHold.setCurrentPosition(getPZPosition());
                leftViewHold.bindRecord((PbStockRecord)getItem(position), position);
            }
        }
    }

    /**
     * Page adapter for the middle name pane; it inflates the left item layout and builds
     * PbMiddleViewHolder.
     */
    public static class PbMiddlePageAdapter extends PbTScrollTableAdadperImpl.PbTBaseScrollTableAdater{
        PbCommonViewHolder.onItemCommonClickListener clickListener;
        public PbMiddlePageAdapter(PbTScrollTableAdadperImpl pbTScrollTableAdadperImpl, Context context, RecyclerView recyclerView, PbCommonViewHolder.onItemCommonClickListener clickListener) {
            super(pbTScrollTableAdadperImpl,context, recyclerView);
            mAdapterType = "middle";
            this.clickListener = clickListener;
        }

        @Override
        public PbCommonViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            View itemView = mInflate.inflate(R.layout.pb_scroll_table_item_left_layout, parent,
                    false);
            return new PbMiddleViewHolder(itemView);
        }

        @Override
        public void onBindViewHolderImpl(PbCommonViewHolder holder, int position) {
            if(holder instanceof PbMiddleViewHolder) {
                holder.setCommonClickListener(clickListener);
                PbMiddleViewHolder middleViewHolder = (PbMiddleViewHolder) holder;
                middleViewHolder.setCurrentPosition(getPZPosition());
                middleViewHolder.bindRecord((PbStockRecord)getItem(position), position);
            }
        }
    }

    /**
     * Page adapter for the right pane; its holders show cells in title order.
     */
    public static class PbRightPageadapter extends PbTScrollTableAdadperImpl.PbTBaseScrollTableAdater{
        PbCommonViewHolder.onItemCommonClickListener clickListener;
        public PbRightPageadapter(PbTScrollTableAdadperImpl pbTScrollTableAdadperImpl, Context context, RecyclerView recyclerView, PbCommonViewHolder.onItemCommonClickListener clickListener) {
            super(pbTScrollTableAdadperImpl,context, recyclerView);
            mAdapterType = "right";
            this.clickListener = clickListener;
        }
        @Override
        public PbCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PbCommonViewHolder commonViewHolder = super.onCreateViewHolder(parent, viewType);

            return commonViewHolder;
        }

        @Override
        public PbCommonViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            View itemView = mInflate.inflate(R.layout.pb_scroll_table_item_right_layout, parent,
                    false);
            return new PbRightViewHold(itemView,(ArrayList<PbMyTitleSetting>)getTitleSettings());
        }

        @Override
        public void onBindViewHolder(PbCommonViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolderImpl(PbCommonViewHolder holder, int position) {
            // Same order as the left pane: listener, then current position, then bindRecord.
            if(holder instanceof PbRightViewHold) {
                holder.setCommonClickListener(clickListener);
                PbRightViewHold rightViewHold =(PbRightViewHold) holder;
                rightViewHold.setCurrentPosition(getPZPosition());
                rightViewHold.bindRecord((PbStockRecord)getItem(position), position);
            }
        }
    }

    /**
     * Right pane holder; it matches PbLeftViewHold except that cells use rightColumnWidth, follow
     * title order directly, and the above and below row shades are swapped.
     */
    static class PbRightViewHold extends PbCommonViewHolder {

        PbLinearlayout moveLayout;
        ArrayList<PbMyTitleSetting> titleSettings;
        int currentPosition = 0;
        PbThemeView lineView;

        public PbRightViewHold(View convertView,ArrayList<PbMyTitleSetting> titleSettings) {
            super(convertView);
            this.titleSettings = titleSettings;

            moveLayout = getView(R.id.id_move_layout);

            moveLayout.setPbBgColor("c_22_4");
            // Cells start at rightColumnWidth, which both the initial values and setItemParam keep
            // equal to leftColumnWidth.
            if (titleSettings!=null) {
                for (int i = 0; i < titleSettings.size(); i++) {
                    addCell(convertView, "----", rightColumnWidth,"c_21_1",moveLayout);
                }
            }
            lineView = (PbThemeView)convertView.findViewById(R.id.id_line);
            lineView.setBgColor("c_22_5");
         }

        private TextView addCell(View convertView, String text, int width,String textColor, LinearLayout parentLayout){
            PbAutoScaleTextView textView = new PbAutoScaleTextView(convertView.getContext());
            if (TextUtils.isEmpty(textColor)) {
                textView.setPbTextColor("c_21_1");
            }else{
                textView.setPbTextColor(textColor);
            }
            int textSize = ((int) convertView.getContext().getResources().getDimension(R.dimen.pb_xxh_font33));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setInitTextSize(textSize);
            textView.setGravity(Gravity.CENTER);
            textView.setText(text);
            textView.setLines(1);
            parentLayout.addView(textView, width, LinearLayout.LayoutParams.MATCH_PARENT);
            return textView;
        }
         public void setCurrentPosition(int pos){
            currentPosition = pos;
        }
         /**
          * Same early exits as the left holder: null keeps old content, and an empty ContractID or
          * no settings shows "--".
          */
         public void bindRecord(PbStockRecord stockRecord, int position) {
            if (stockRecord == null){
                return;
            }
            if (stockRecord.ContractID.isEmpty()){
                resetCells();
                return;
            }

            if (titleSettings == null || titleSettings.size()<=0){
                resetCells();
                return;
            }
            PbHQDataManager.getInstance().getHQData(stockRecord,stockRecord.MarketID,stockRecord.ContractID,stockRecord.GroupFlag);
            PbStockRecord stockStockRecord =  new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(stockStockRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, 0);

            PbLinearlayout llayout = (PbLinearlayout)getView(R.id.id_move_layout);
            int viewCount = llayout.getChildCount();

            for (int i = 0; i < viewCount; i++) {
                if(llayout.getChildAt(i) instanceof TextView){
                    TextView textview = ((TextView) llayout.getChildAt(i));
                    // Cell i shows title setting i, so with settings A, B, C the cells read A, B,
                    // C left to right.
                    int titleId = i;
                    bindCell(textview,
                            PbSTD.StringToInt(titleSettings.get(titleId).id),
                            stockRecord,
                            stockStockRecord);
                }
            }

            // Rows above the current one use c_25_20 and rows below use c_25_19, the reverse of
            // the left pane.
            if (currentPosition == position){
                llayout.setPbBgColor("c_22_4");
            }else{
                if (position < currentPosition) {
                    llayout.setPbBgColor("c_25_20");
                }else{
                    llayout.setPbBgColor("c_25_19");
                }

            }
            PbRelativeLayout pbRelativeLayout = (PbRelativeLayout) getView(R.id.ll_item_right);
            if(pbRelativeLayout!=null){
                pbRelativeLayout.setPbBgColor("c_22_5");
            }

            if(lineView != null){
                lineView.setBgColor("c_22_5");
            }
        }
        /**
         * Same "--" reset as the left holder, leaving colours untouched.
         */
        private void resetCells() {
            LinearLayout llayout = (LinearLayout) getView(R.id.id_move_layout);
            for (int i = 0; i < llayout.getChildCount(); i++) {
                if (llayout.getChildAt(i) instanceof TextView) {
                    TextView contentText = (TextView) llayout.getChildAt(i);
                    contentText.setText("--");
                }
            }
        }
        /**
         * Identical formatting path to the left holder; only field 5 then gets the extra styling.
         */
        private void bindCell(TextView cell, int fieldId, PbStockRecord stockRecord, PbStockRecord stockStockRecord) {
            String cellcontent = PbViewTools.getStringByFieldID(stockRecord, fieldId,stockStockRecord);
            if(!cell.getText().toString().equals(cellcontent)){
                cell.setText(cellcontent);
            }
            cell.setTextColor(PbViewTools.getColorByFieldID(stockRecord, fieldId));
            styleCell(fieldId, cell,stockStockRecord,stockRecord);
        }

        protected void styleCell(int fieldId, TextView cell, PbStockRecord tradeStock,PbStockRecord item) {
            if(fieldId == 5) {
                applyColors(cell, item, 0, PbViewTools.getStringByFieldID(item, fieldId, tradeStock), PbViewTools.getStringByFieldID(item,70,null),PbViewTools.getStringByFieldID(item,71,null),
                        R.color.pb_transparent, R.color.pb_transparent);
            }
        }

        /**
         * Same colour order as the left holder: empty value, field-70 match, field-71 match, then
         * the price difference with a transparent background.
         */
        private void applyColors(TextView cell, PbStockRecord stockStockRecord, int defaultValue,

                                 String cellcontent, String str70,String str71,int equalValueColor, int textTableColor) {
            if (isEmptyValue(cellcontent)) {//涨跌均为--
                cell.setTextColor(PbThemeManager.getInstance().getEqualColor());
                cell.setBackgroundResource(equalValueColor);
            } else if(cellcontent.equals(str70)) {
                cell.setTextColor(PbThemeManager.getInstance().getUpDownStopTextColor());
                cell.setBackgroundColor(PbThemeManager.getInstance().getUpColor());
            }else if(cellcontent.equals(str71)) {
                cell.setTextColor(PbThemeManager.getInstance().getUpDownStopTextColor());
                cell.setBackgroundColor(PbThemeManager.getInstance().getDownColor());
            }else {
                int nLastPrice = defaultValue;

                if (stockStockRecord != null && stockStockRecord.HQRecord != null) {
                    nLastPrice = stockStockRecord.HQRecord.nLastPrice;
                }

                cell.setTextColor(
                        PbViewTools.getColor(
                                nLastPrice - PbViewTools.getCustomZDPrice(stockStockRecord)
                        )
                );
                cell.setBackgroundResource(textTableColor);
            }
        }


        private boolean isEmptyValue(String cellcontent) {
            return "----".equals(cellcontent) || "--".equals(cellcontent);
        }
    }
}
