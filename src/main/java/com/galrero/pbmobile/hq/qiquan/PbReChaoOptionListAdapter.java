/*
 * Binds option quote records to list rows, each showing the option's name on two lines plus
 * eighteen value columns, some of them computed with the option's underlying quote. getView
 * inflates or reuses a row. Its ViewHolder finds the child views, sizes them from the base
 * adapter's width and font settings, and hands its item_scroll view to the IPQiQuanData callback
 * or the hosting PbBaseActivity, depending on which constructor was used. Quotes are pulled from
 * PbHQDataManager on every bind, and rows lacking option or underlying data fall back to "--". A
 * tap goes through clickListener, which copies every record's market, contract and group flag into
 * PbGlobalData's current stock array and then runs UI command 801001 for the tapped record.
 * currentHolder, currentRecord and underlyingRecord are adapter fields overwritten on each bind,
 * so their values only hold for the duration of one getView call.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.adapter.PbBaseHQAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter for option quote lists; datas is held by reference, so changes to the caller's list
 * or a list passed to setDatas show on the next getView.
 */
public class PbReChaoOptionListAdapter extends PbBaseHQAdapter {
    /**
     * Set only by the four-argument constructor, from the Activity the context is cast to.
     */
    private Application application;
    private List<PbStockRecord> datas;
    private Context context;
    private LayoutInflater inflater;
    private View headerView;
    private DisplayMetrics screenMetrics;
    /**
     * Receives every ViewHolder created in getView; this class only adds to it, so it grows with
     * the number of inflated rows.
     */
    public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

    /**
     * currentHolder and currentRecord are reassigned at the start of each bind and read later in
     * the same call.
     */
    private ViewHolder currentHolder = null;
    private PbStockRecord currentRecord;
    /**
     * One record reused for every row: created on the first row that has option data, then
     * refilled by getHQData with each row's underlying quote.
     */
    private PbStockRecord underlyingRecord;
    /**
     * The four-argument constructor sets qiQuanData and leaves activity null; the three-argument
     * one does the reverse, and ViewHolder picks its scroll-view receiver from this.
     */
    private IPQiQuanData qiQuanData = null;
    private PbBaseActivity activity;

    /**
     * context must be an Activity, because its Application is read through a cast.
     */
    public PbReChaoOptionListAdapter(Context context, IPQiQuanData pqiquanData, List<PbStockRecord> datas, View view) {
        super(context);
        this.datas = datas;
        this.headerView = view;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.application = ((Activity) context).getApplication();
        screenMetrics = PbViewTools.getScreenSize(this.context);
        qiQuanData = pqiquanData;
    }

    /**
     * context must be a PbBaseActivity; with qiQuanData left null, it is the one that receives
     * each row's scroll view.
     */
    public PbReChaoOptionListAdapter(Context context, List<PbStockRecord> datas, View view) {
        super(context);
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
        this.headerView = view;
        this.context = context;
        screenMetrics = PbViewTools.getScreenSize(context);
        activity = (PbBaseActivity) context;
    }

    public List<PbStockRecord> getDatas() {
        return datas;
    }

    public void setDatas(List<PbStockRecord> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // A non-null list still throws for an out-of-range position.
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow a record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            // Inflating, building the holder and appending it to mHolderList run under the
            // adapter's monitor as one step with respect to other code synchronized on this
            // adapter.
            synchronized (this) {
                view = inflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);

                currentHolder = new ViewHolder(view);
                {
                    // The name column gets the head item width inherited from PbBaseHQAdapter.
                    ViewGroup.LayoutParams layoutParams = currentHolder.nameLayout.getLayoutParams();
                    layoutParams.width = getHeadItemWidthPx();
                    currentHolder.nameLayout.setLayoutParams(layoutParams);
                }

                // Sizes are applied once at inflation; later binds redo it only when the font flag
                // changes.
                currentHolder.applySizes();

                // The font flag in force when sizes were applied is kept under the R.id.layout tag
                // key, separate from the plain tag that holds the holder.
                view.setTag(R.id.layout, isBigFont);
                view.setTag(currentHolder);
                mHolderList.add(currentHolder);
            }
        } else {
            view = convertView;
            currentHolder = (ViewHolder) convertView.getTag();
        }

        // If isBigFont changed since the row was sized, for example false at inflation and true
        // now, sizes are reapplied and the stored flag updated; otherwise resizing is skipped.
        boolean isNow = isBigFont;
        boolean isValueOld = (Boolean) view.getTag(R.id.layout);
        if (isValueOld != isNow) {
            currentHolder.applySizes();
            view.setTag(R.id.layout, isNow);
        }

        // Unlike getCount, datas is read here without a null check, so position must be within the
        // current list.
        currentRecord = datas.get(position);
        // A row without option data falls back to "--" placeholders. clearValues also resets the
        // name texts and drops the click listeners; the name colors stay as they were.
        if (null == currentRecord.OptionRecord) {
            clearValues(currentHolder);
            return view;
        }

        if (null == underlyingRecord) {
            underlyingRecord = new PbStockRecord();
        }

        // Fills currentRecord for its own market, contract and group flag, then fills the shared
        // underlyingRecord for the option's underlying market and code with group flag 0.
        PbHQDataManager.getInstance().getHQData(currentRecord, currentRecord.MarketID, currentRecord.ContractID, currentRecord.GroupFlag);
        PbHQDataManager.getInstance().getHQData(underlyingRecord, currentRecord.OptionRecord.StockMarket, currentRecord.OptionRecord.StockCode, 0);

        // Columns 10 to 19 can't be computed without the underlying quote, so the whole row, name
        // included, is reset to "--" instead.
        if (null == underlyingRecord.HQRecord) {
            clearValues(currentHolder);
            return view;
        }

        // 名字
        String optionName = PbViewTools.getStringByFieldID(currentRecord, 22);
        // A null name gives "--" on both lines. If separateStringByGouGuorCP splits it, its first
        // two parts go on the main and sub line; if it returns false, the full name stays on the
        // main line and the sub line shows "--".
        if (optionName == null) {
            currentHolder.nameText.setText("--");
            currentHolder.nameSubText.setText("--");
        } else {
            ArrayList<String> list = new ArrayList<String>();
            if (PbDataTools.separateStringByGouGuorCP(optionName, list)) {
                currentHolder.nameText.setText(list.get(0));
                currentHolder.nameSubText.setText(list.get(1));
            } else {
                currentHolder.nameText.setText(optionName);
                currentHolder.nameSubText.setText("--");
            }
        }

        {
            // Columns 2 to 9 are formatted from the option record alone, by the numeric field id
            // passed to PbViewTools.
            currentHolder.valueText2.setText(PbViewTools.getStringByFieldID(currentRecord, 5));
        }
        {
            currentHolder.valueText3.setText(PbViewTools.getStringByFieldID(currentRecord, 17));
        }
        {
            currentHolder.valueText4.setText(PbViewTools.getStringByFieldID(currentRecord, 23));
        }
        {
            currentHolder.valueText5.setText(PbViewTools.getStringByFieldID(currentRecord, 72));
        }
        {
            currentHolder.valueText6.setText(PbViewTools.getStringByFieldID(currentRecord, 73));
        }
        {
            currentHolder.valueText7.setText(PbViewTools.getStringByFieldID(currentRecord, 6));
        }
        {
            currentHolder.valueText8.setText(PbViewTools.getStringByFieldID(currentRecord, 305));
        }
        {
            currentHolder.valueText9.setText(PbViewTools.getStringByFieldID(currentRecord, 306));
        }
        // 以下字段需要标的行情
        {
            // From here on the underlying record is passed as a third argument, which is why the
            // bind returned early when its HQRecord was null.
            currentHolder.valueText10.setText(PbViewTools.getStringByFieldID(currentRecord, 320, underlyingRecord));
        }
        {
            currentHolder.valueText11.setText(PbViewTools.getStringByFieldID(currentRecord, 319, underlyingRecord));
        }
        {
            currentHolder.valueText12.setText(PbViewTools.getStringByFieldID(currentRecord, 300, underlyingRecord));
        }
        {
            currentHolder.valueText13.setText(PbViewTools.getStringByFieldID(currentRecord, 301, underlyingRecord));
        }
        {
            currentHolder.valueText14.setText(PbViewTools.getStringByFieldID(currentRecord, 304, underlyingRecord));
        }
        {
            currentHolder.valueText15.setText(PbViewTools.getStringByFieldID(currentRecord, 314, underlyingRecord));
        }
        {
            currentHolder.valueText16.setText(PbViewTools.getStringByFieldID(currentRecord, 315, underlyingRecord));
        }
        {
            currentHolder.valueText17.setText(PbViewTools.getStringByFieldID(currentRecord, 317, underlyingRecord));
        }
        {
            currentHolder.valueText18.setText(PbViewTools.getStringByFieldID(currentRecord, 316, underlyingRecord));
        }
        {
            currentHolder.valueText19.setText(PbViewTools.getStringByFieldID(currentRecord, 318, underlyingRecord));
        }

        // 设置点击事件
        currentHolder.rootLayout.setOnClickListener(new clickListener(position, currentHolder));
        // Both layouts get a fresh listener for this position on every bind, replacing the
        // previous use's listener or the null left by clearValues.
        currentHolder.contentLayout.setOnClickListener(new clickListener(position, currentHolder));

        // 设置涨跌颜色
        getHQDownUpPrice(5, currentHolder.valueText2, underlyingRecord, currentRecord);

        // The sub line gets its own color only in the else branch; when PbNewSelfDataManager
        // reports the contract and market as present, both lines share one color.
        if (PbNewSelfDataManager.getInstance().isExistInSelf(currentRecord.ContractID, currentRecord.MarketID)) {
            currentHolder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_13"));
            currentHolder.nameSubText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_13"));
        } else {
            currentHolder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
            currentHolder.nameSubText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_19"));
        }

        // 设置颜色
        {
            // Column 2 was colored by getHQDownUpPrice using the underlying record; columns 3 to
            // 19 take their color from the option record only, even where their text used
            // underlyingRecord.
            currentHolder.valueText3.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 17));
        }
        {
            currentHolder.valueText4.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 23));
        }
        {
            currentHolder.valueText5.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 72));
        }
        {
            currentHolder.valueText6.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 73));
        }
        {
            currentHolder.valueText7.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 6));
        }
        {
            currentHolder.valueText8.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 305));
        }
        {
            currentHolder.valueText9.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 306));
        }
        {
            currentHolder.valueText10.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 320));
        }
        {
            currentHolder.valueText11.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 319));
        }
        {
            currentHolder.valueText12.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 300));
        }
        {
            currentHolder.valueText13.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 301));
        }
        {
            currentHolder.valueText14.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 304));
        }
        {
            currentHolder.valueText15.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 314));
        }
        {
            currentHolder.valueText16.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 315));
        }
        {
            currentHolder.valueText17.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 317));
        }
        {
            currentHolder.valueText18.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 316));
        }
        {
            currentHolder.valueText19.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 318));
        }

        // Divider and background are themed only on a full bind; rows that returned early keep
        // whatever colors they had.
        currentHolder.bottomLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        return view;
    }

    /**
     * Resets the name texts and value columns 2 to 19 to "--" and drops the row's click listeners.
     */
    private void clearValues(ViewHolder vh) {
        // 设置所有Value值为--
        vh.valueText2.setText("--");
        vh.valueText3.setText("--");
        vh.valueText4.setText("--");
        vh.valueText5.setText("--");
        vh.valueText6.setText("--");
        vh.valueText7.setText("--");
        vh.valueText8.setText("--");
        vh.valueText9.setText("--");
        vh.valueText10.setText("--");
        vh.valueText11.setText("--");
        vh.valueText12.setText("--");
        vh.valueText13.setText("--");
        vh.valueText14.setText("--");
        vh.valueText15.setText("--");
        vh.valueText16.setText("--");
        vh.valueText17.setText("--");
        vh.valueText18.setText("--");
        vh.valueText19.setText("--");
        vh.nameText.setText("--");
        vh.nameSubText.setText("--");
        // Without listeners a placeholder row can't start the 801001 command.
        vh.rootLayout.setOnClickListener(null);
        vh.contentLayout.setOnClickListener(null);
    }

    /**
     * Finds the row's child views once per inflated row; as an inner class it reads qiQuanData and
     * activity from the adapter.
     */
    class ViewHolder {
        View bottomLine;
        LinearLayout nameLayout;
        LinearLayout contentLayout;
        PbAutoScaleTextView nameText;
        PbAutoScaleTextView nameSubText;
        PbAutoScaleTextView valueText2;
        PbAutoScaleTextView valueText3;
        PbAutoScaleTextView valueText4;
        PbAutoScaleTextView valueText5;
        PbAutoScaleTextView valueText6;
        PbAutoScaleTextView valueText7;
        PbAutoScaleTextView valueText8;
        PbAutoScaleTextView valueText9;
        PbAutoScaleTextView valueText10;
        PbAutoScaleTextView valueText11;
        PbAutoScaleTextView valueText12;
        PbAutoScaleTextView valueText13;
        PbAutoScaleTextView valueText14;
        PbAutoScaleTextView valueText15;
        PbAutoScaleTextView valueText16;
        PbAutoScaleTextView valueText17;
        PbAutoScaleTextView valueText18;
        PbAutoScaleTextView valueText19;
        PbCHScrollView scrollView;

        LinearLayout rootLayout;

        public ViewHolder(View view) {
            // item_scroll must be a PbObserverCHScrollView, or this cast throws.
            scrollView = (PbObserverCHScrollView) view.findViewById(R.id.item_scroll);
            // With qiQuanData set, the view is passed even if it is null; only the activity branch
            // checks for null.
            if (qiQuanData != null) {
                qiQuanData.addHViews((PbObserverCHScrollView) scrollView);
            } else if (scrollView != null) {
                activity.addHViews((PbObserverCHScrollView) scrollView);
            }

            bottomLine = view.findViewById(R.id.line_bottom);
            rootLayout = (LinearLayout) view.findViewById(R.id.layout);
            nameLayout = (LinearLayout) view.findViewById(R.id.llayout_name);
            contentLayout = (LinearLayout) view.findViewById(R.id.llayout_content);
            nameText = (PbAutoScaleTextView) view.findViewById(R.id.item1);
            nameSubText = (PbAutoScaleTextView) view.findViewById(R.id.item1_xqj);
            valueText2 = (PbAutoScaleTextView) view.findViewById(R.id.item2);
            valueText3 = (PbAutoScaleTextView) view.findViewById(R.id.item3);
            valueText4 = (PbAutoScaleTextView) view.findViewById(R.id.item4);
            valueText5 = (PbAutoScaleTextView) view.findViewById(R.id.item5);
            valueText6 = (PbAutoScaleTextView) view.findViewById(R.id.item6);
            valueText7 = (PbAutoScaleTextView) view.findViewById(R.id.item7);
            valueText8 = (PbAutoScaleTextView) view.findViewById(R.id.item8);
            valueText9 = (PbAutoScaleTextView) view.findViewById(R.id.item9);
            valueText10 = (PbAutoScaleTextView) view.findViewById(R.id.item10);
            valueText11 = (PbAutoScaleTextView) view.findViewById(R.id.item11);
            valueText12 = (PbAutoScaleTextView) view.findViewById(R.id.item12);
            valueText13 = (PbAutoScaleTextView) view.findViewById(R.id.item13);
            valueText14 = (PbAutoScaleTextView) view.findViewById(R.id.item14);
            valueText15 = (PbAutoScaleTextView) view.findViewById(R.id.item15);
            valueText16 = (PbAutoScaleTextView) view.findViewById(R.id.item16);
            valueText17 = (PbAutoScaleTextView) view.findViewById(R.id.item17);
            valueText18 = (PbAutoScaleTextView) view.findViewById(R.id.item18);
            valueText19 = (PbAutoScaleTextView) view.findViewById(R.id.item19);
        }

        /**
         * Sizes both name lines, then gives each child of contentLayout the inherited right item
         * width and full height before sizing its text; every child must be a PbAutoScaleTextView
         * with LinearLayout params or the casts fail.
         */
        public void applySizes() {
            setNameSize(nameText);
            setNameSize(nameSubText);
            int rightItemWidth = getRightItemWidthPx();
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                PbAutoScaleTextView tv = (PbAutoScaleTextView) contentLayout.getChildAt(i);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                lp.width = rightItemWidth;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                tv.setLayoutParams(lp);

                setDataItemSize(tv);
            }
        }
    }

    /**
     * Keeps the position from bind time but reads datas at click time, so the record it opens is
     * whatever the current list holds at that position.
     */
    class clickListener implements View.OnClickListener, View.OnTouchListener {
        private int position;
        private ViewHolder holder;

        public clickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Only the two layouts this listener was attached to are handled; any other view is
            // ignored.
            if (v == holder.rootLayout || v == holder.contentLayout) {
                // The pressed state and press background are applied before the register check, so
                // they show even when the command is skipped.
                holder.rootLayout.setPressed(true);
                holder.rootLayout.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());

                // When PbRegisterManager asks for the register page for command 801001, the click
                // stops here and no intent is sent.
                if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
                    /* 跳转到注册页面 */
                    return;
                }

                PbStockRecord stockRecord = datas.get(position);

                // The global array is rebuilt from the whole list in order, so stockindex equals
                // the tapped record's index in it: tapping position 3 of 10 rows leaves 10 entries
                // and sends stockindex 3.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                List<PbNameTableItem> stockRecordList = new ArrayList<>();
                for (int i = 0; i < datas.size(); i++) {
                    PbStockRecord tmpRecord = datas.get(i);
                    PbNameTableItem item = new PbNameTableItem();
                    item.MarketID = tmpRecord.MarketID;
                    item.ContractID = tmpRecord.ContractID;
                    item.GroupFlag = tmpRecord.GroupFlag;
                    stockRecordList.add(item);
                }
                PbGlobalData.getInstance().mCurrentStockArray.addAll(stockRecordList);

                // The extras carry the tapped record's market, contract, group flag and its index
                // in the global array.
                Intent intent = new Intent();
                intent.putExtra("market", stockRecord.MarketID);
                intent.putExtra("code", stockRecord.ContractID);
                intent.putExtra("groupflag", stockRecord.GroupFlag);
                intent.putExtra("stockindex", position);
                // context is cast to Activity here too, so both constructors need an Activity.
                PbUICommand pbUICommand = new PbUICommand(801001, (Activity) context, intent,
                        false);
                PbUIManager.getInstance().execUICommand(pbUICommand);

            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch unconsumed, so a view using this as its touch
            // listener still gets its normal handling.
            return false;
        }
    }
}
