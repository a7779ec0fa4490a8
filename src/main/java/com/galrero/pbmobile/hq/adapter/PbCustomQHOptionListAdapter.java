/*
 * Binds each PbStockRecord in the list to one row of a name column plus nineteen text columns
 * inside a horizontally scrolling area. For each row, getView asks PbHQDataManager for quotes on
 * the row's own contract and on the contract named by its OptionRecord. It fills columns 2 to 9
 * from the row record alone, and columns 10 to 19 from the row record together with the second
 * record. View holders are built once per inflated row, registered with the fragment or activity
 * through addHViews, and resized when the inherited isBigFont mode changes. A row click publishes
 * the identifiers of every listed contract to PbGlobalData and runs UI command 801001 for the
 * tapped position.
 */
package com.galrero.pbmobile.hq.adapter;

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
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

public class PbCustomQHOptionListAdapter extends PbBaseHQAdapter {
    private List<PbStockRecord> stockRecords;
    private PbStockRecord currentRecord;
    /**
     * A single record reused for every row: it is created on the first row that has an
     * OptionRecord, then passed to getHQData again for each later row, so its contents belong to
     * whichever row was bound most recently.
     */
    private PbStockRecord optionStockRecord;
    private LayoutInflater inflater;
    /**
     * Each holder created for a freshly inflated row is appended here; recycled views reuse their
     * tagged holder, so the size grows only with the number of inflated rows.
     */
    public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();
    private PbBaseActivity baseActivity;
    private Context context;
    private View headView;
    /**
     * Holder of the row handled by the latest getView call; getView reassigns it before any use.
     */
    private ViewHolder currentHolder = null;
    private Application application;
    private DisplayMetrics screenMetrics;
    private PbHQBaseFragment hqFragment = null;

    /**
     * The context is cast to PbBaseActivity, so passing any other Context throws
     * ClassCastException here; the same object is later cast to Activity when a row is clicked.
     */
    public PbCustomQHOptionListAdapter(Context context, List<PbStockRecord> stockRecords, View headView) {
        super(context);
        this.stockRecords = stockRecords;
        this.inflater = LayoutInflater.from(context);
        this.headView = headView;
        this.context = context;
        screenMetrics = PbViewTools.getScreenSize(context);
        baseActivity = (PbBaseActivity) context;
    }

    public List<PbStockRecord> getDatas() {
        return stockRecords;
    }

    /**
     * Only swaps the list reference; the list redraws only after the owner calls
     * notifyDataSetChanged.
     */
    public void setDatas(List<PbStockRecord> stockRecords) {
        this.stockRecords = stockRecords;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing instead of failing.
        if (stockRecords == null) {
            return 0;
        } else {
            return stockRecords.size();
        }
    }

    @Override
    public Object getItem(int i) {
        if (stockRecords == null) {
            return null;
        } else {
            // Only the null list is guarded; an out-of-range index still throws from List.get.
            return stockRecords.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View layoutView;
        // A new row gets a holder, a name column as wide as getHeadItemWidthPx, and its column
        // sizes; the font mode used for sizing is stored under tag R.id.layout.
        if (view == null) {
            synchronized (this) {
                layoutView = inflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);
                currentHolder = new ViewHolder(layoutView);
                ViewGroup.LayoutParams lp = currentHolder.nameLayout.getLayoutParams();
                lp.width = getHeadItemWidthPx();
                currentHolder.nameLayout.setLayoutParams(lp);
                currentHolder.applySizes();
                layoutView.setTag(R.id.layout, isBigFont);
                layoutView.setTag(currentHolder);
                mHolderList.add(currentHolder);
            }
        } else {
            layoutView = view;
            currentHolder = (ViewHolder) layoutView.getTag();
        }

        // For a just-inflated row the stored mode equals isBigFont, so only recycled rows sized
        // under the other mode are resized here.
        Boolean oldLayout = (Boolean) layoutView.getTag(R.id.layout);
        if (oldLayout.booleanValue() != isBigFont) {
            // reset the view sizes
            currentHolder.applySizes();
            layoutView.setTag(R.id.layout, isBigFont);
        }

        // Unlike getItem, this has no null guard: getView relies on getCount having returned zero
        // for a null list.
        currentRecord = stockRecords.get(i);

        // A new listener on every bind keeps the captured position and holder matched to the row
        // now shown in a recycled view.
        clickListener oc = new clickListener(i, currentHolder);
        currentHolder.layout.setOnClickListener(oc);
        currentHolder.contentLayout.setOnClickListener(oc);

        // Without an OptionRecord there is no second contract to query, so the row shows
        // placeholders and keeps its previous text colours.
        if (currentRecord.OptionRecord == null) {
            clearItemTexts(currentHolder);
            return layoutView;
        }

        if (optionStockRecord == null) {
            optionStockRecord = new PbStockRecord();
        }
        // The first call refreshes the row's own record; the second queries the OptionRecord's
        // market and code with group flag 0 into the shared optionStockRecord.
        PbHQDataManager.getInstance().getHQData(currentRecord, currentRecord.MarketID, currentRecord.ContractID, currentRecord.GroupFlag);
        PbHQDataManager.getInstance().getHQData(optionStockRecord, currentRecord.OptionRecord.StockMarket, currentRecord.OptionRecord.StockCode, 0);
        // Without quotes for the underlying contract, the dependent columns cannot be computed, so
        // the row shows placeholders and returns before colours are set.
        if (optionStockRecord.HQRecord == null) {
            clearItemTexts(currentHolder);
            return layoutView;
        }

        // If separateStringByGouGuorCP reports a split, the first part goes to the main name line
        // and the second to the sub line; otherwise the whole name goes on the main line and the
        // sub line shows "--".
        String name = PbViewTools.getStringByFieldID(currentRecord, 22);
        if (name == null) {
            currentHolder.item1Text.setText("--");
            currentHolder.item1SubText.setText("--");
        } else {
            ArrayList<String> list = new ArrayList<String>();
            boolean isGX = PbDataTools.separateStringByGouGuorCP(name, list);
            if (isGX) {
                currentHolder.item1Text.setText(list.get(0));
                currentHolder.item1SubText.setText(list.get(1));
            } else {
                currentHolder.item1Text.setText(name);
                currentHolder.item1SubText.setText("--");
            }
        }

        currentHolder.item2Text.setText(PbViewTools.getStringByFieldID(currentRecord, 5));
        currentHolder.item3Text.setText(PbViewTools.getStringByFieldID(currentRecord, 17));
        currentHolder.item4Text.setText(PbViewTools.getStringByFieldID(currentRecord, 23));
        currentHolder.item5Text.setText(PbViewTools.getStringByFieldID(currentRecord, 72));
        currentHolder.item6Text.setText(PbViewTools.getStringByFieldID(currentRecord, 73));
        currentHolder.item7Text.setText(PbViewTools.getStringByFieldID(currentRecord, 6));
        currentHolder.item8Text.setText(PbViewTools.getStringByFieldID(currentRecord, 305));
        currentHolder.item9Text.setText(PbViewTools.getStringByFieldID(currentRecord, 306));

        // Columns 10 to 19 are passed optionStockRecord as a second source, so they depend on the
        // quotes fetched for the OptionRecord contract.
        currentHolder.item10Text.setText(PbViewTools.getStringByFieldID(currentRecord, 320, optionStockRecord));
        currentHolder.item11Text.setText(PbViewTools.getStringByFieldID(currentRecord, 319, optionStockRecord));
        currentHolder.item12Text.setText(PbViewTools.getStringByFieldID(currentRecord, 300, optionStockRecord));
        currentHolder.item13Text.setText(PbViewTools.getStringByFieldID(currentRecord, 301, optionStockRecord));
        currentHolder.item14Text.setText(PbViewTools.getStringByFieldID(currentRecord, 304, optionStockRecord));
        currentHolder.item15Text.setText(PbViewTools.getStringByFieldID(currentRecord, 314, optionStockRecord));
        currentHolder.item16Text.setText(PbViewTools.getStringByFieldID(currentRecord, 315, optionStockRecord));

        currentHolder.item17Text.setText(PbViewTools.getStringByFieldID(currentRecord, 317, optionStockRecord));
        currentHolder.item18Text.setText(PbViewTools.getStringByFieldID(currentRecord, 316, optionStockRecord));
        currentHolder.item19Text.setText(PbViewTools.getStringByFieldID(currentRecord, 318, optionStockRecord));

        // Passes both records to the inherited getHQDownUpPrice for field 5 and item2Text, after
        // that column's text has been set.
        getHQDownUpPrice(5, currentHolder.item2Text,
                optionStockRecord, currentRecord);

        // Contracts found in the self-selected list get colour c_21_13 on both name lines; the
        // rest use c_1_18 and c_1_19.
        if (PbNewSelfDataManager.getInstance().isExistInSelf(currentRecord.ContractID, currentRecord.MarketID)) {
            currentHolder.item1Text.setTextColor(PbThemeManager.getInstance().getColorById("c_21_13"));
            currentHolder.item1SubText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_13"));
        } else {
            currentHolder.item1Text.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
            currentHolder.item1SubText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_19"));
        }

        currentHolder.item3Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 17));
        currentHolder.item4Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 23));
        currentHolder.item5Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 72));
        currentHolder.item6Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 73));
        currentHolder.item7Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 6));
        currentHolder.item8Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 305));
        currentHolder.item9Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 306));

        // option
        currentHolder.item10Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 320));
        currentHolder.item11Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 319));
        currentHolder.item12Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 300));
        currentHolder.item13Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 301));
        currentHolder.item14Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 304));
        currentHolder.item15Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 314));
        currentHolder.item16Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 315));

        currentHolder.item17Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 317));
        currentHolder.item18Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 316));
        currentHolder.item19Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 318));

        // Theme colours are applied on every full bind, so recycled rows pick up the current
        // theme.
        currentHolder.bottomLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        layoutView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        return layoutView;
    }

    /**
     * Resets the name, sub-name and columns 2 to 19 to "--".
     */
    private void clearItemTexts(ViewHolder holder) {
        holder.item1Text.setText("--");
        holder.item1SubText.setText("--");
        holder.item2Text.setText("--");
        holder.item3Text.setText("--");
        holder.item4Text.setText("--");
        holder.item5Text.setText("--");
        holder.item6Text.setText("--");
        holder.item7Text.setText("--");
        holder.item8Text.setText("--");
        holder.item9Text.setText("--");
        holder.item10Text.setText("--");
        holder.item11Text.setText("--");
        holder.item12Text.setText("--");
        holder.item13Text.setText("--");
        holder.item14Text.setText("--");
        holder.item15Text.setText("--");
        holder.item16Text.setText("--");
        holder.item17Text.setText("--");
        holder.item18Text.setText("--");
        holder.item19Text.setText("--");
    }

    /**
     * Caches the views of one inflated row; getView stores it as the row's default tag.
     */
    class ViewHolder {
        PbAutoScaleTextView item1Text;
        PbAutoScaleTextView item1SubText;

        PbAutoScaleTextView item2Text;
        PbAutoScaleTextView item3Text;
        PbAutoScaleTextView item4Text;
        PbAutoScaleTextView item5Text;
        PbAutoScaleTextView item6Text;
        PbAutoScaleTextView item7Text;
        PbAutoScaleTextView item8Text;
        PbAutoScaleTextView item9Text;
        PbAutoScaleTextView item10Text;
        PbAutoScaleTextView item11Text;
        PbAutoScaleTextView item12Text;
        PbAutoScaleTextView item13Text;
        PbAutoScaleTextView item14Text;
        PbAutoScaleTextView item15Text;
        PbAutoScaleTextView item16Text;
        PbAutoScaleTextView item17Text;
        PbAutoScaleTextView item18Text;
        PbAutoScaleTextView item19Text;

        LinearLayout nameLayout;
        LinearLayout layout;
        LinearLayout contentLayout;
        PbCHScrollView scrollView;
        View bottomLine;

        /**
         * The scroll view is registered with hqFragment when that field is set, otherwise with the
         * activity, and in the activity branch only if the view exists.
         */
        public ViewHolder(View convertView) {
            PbObserverCHScrollView scrollView = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);
            if (hqFragment != null) {
                hqFragment.addHViews(scrollView);
            } else if (scrollView != null) {
                baseActivity.addHViews(scrollView);
            }
            this.scrollView = scrollView;
            bottomLine = convertView.findViewById(R.id.line_bottom);
            layout = (LinearLayout) convertView.findViewById(R.id.layout);
            nameLayout = (LinearLayout) convertView.findViewById(R.id.llayout_name);
            contentLayout = (LinearLayout) convertView.findViewById(R.id.llayout_content);
            item1Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item1);
            item1SubText = (PbAutoScaleTextView) convertView.findViewById(R.id.item1_xqj);

            item2Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item2);
            item3Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item3);
            item4Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item4);
            item5Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item5);
            item6Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item6);
            item7Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item7);
            item8Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item8);
            item9Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item9);
            item10Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item10);
            item11Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item11);
            item12Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item12);
            item13Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item13);
            item14Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item14);
            item15Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item15);
            item16Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item16);
            item17Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item17);
            item18Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item18);
            item19Text = (PbAutoScaleTextView) convertView.findViewById(R.id.item19);
        }

        /**
         * Every child of contentLayout is cast to PbAutoScaleTextView with
         * LinearLayout.LayoutParams, so other child types throw; each child gets the same width,
         * for example 18 children at 200 px make the content 3600 px wide.
         */
        public void applySizes() {
            setNameSize(item1Text);
            setCodeSize(item1SubText);

            int rightWidth = getRightItemWidthPx();
            int count = contentLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                PbAutoScaleTextView item = (PbAutoScaleTextView) contentLayout.getChildAt(i);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
                lp.width = rightWidth;
                item.setLayoutParams(lp);
                setDataItemSize(item);
            }
        }
    }

    /**
     * Bound per row with its position and holder; the row and content layouts receive it as their
     * click listener.
     */
    class clickListener implements View.OnClickListener, View.OnTouchListener {
        private ViewHolder holder;
        private int position;

        public clickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Reacts only to the two layouts it was attached to.
            if (v == holder.layout || v == holder.contentLayout) {
                // The pressed state and selector background are applied before the registration
                // check, so the row shows feedback even when navigation stops.
                holder.layout.setPressed(true);
                holder.layout.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());

                // When the registration page has to be shown for command 801001, the click ends
                // without touching global data or navigating.
                if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
                    return;
                }
                PbStockRecord record = stockRecords.get(position);

                // The global array is cleared and refilled with every row's market, code and group
                // flag in list order, so the stockindex extra indexes into it.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                ArrayList<PbNameTableItem> items = new ArrayList<PbNameTableItem>();
                for (int i = 0; i < stockRecords.size(); i++) {
                    PbStockRecord tmpRecord = stockRecords.get(i);
                    PbNameTableItem item = new PbNameTableItem();
                    item.MarketID = tmpRecord.MarketID;
                    item.ContractID = tmpRecord.ContractID;
                    item.GroupFlag = tmpRecord.GroupFlag;
                    items.add(item);
                }
                PbGlobalData.getInstance().mCurrentStockArray.addAll(items);

                Intent intent = new Intent();
                intent.putExtra("market", record.MarketID);
                intent.putExtra("code", record.ContractID);
                intent.putExtra("groupflag", record.GroupFlag);
                intent.putExtra("stockindex", position);

                // The context given to the constructor is used as the Activity that runs the
                // command.
                PbUICommand command = new PbUICommand(801001, (Activity) context, intent,
                        false);
                PbUIManager.getInstance().execUICommand(command);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }

    }
}
