/*
 * Renders one list row per sector entry, showing its name and code, its change value, and the
 * sector's lead stock with that stock's price and change. getView inflates and sizes a row once,
 * keeps its views in a ViewHolder, and on every bind reads a fresh quote snapshot from
 * PbHQDataManager into a new PbStockRecord. The lead stock comes from the snapshot's index record
 * as a "code.market" string, which is resolved to a name-table entry for its name and price
 * format. Each bind attaches a new clickListener, which opens the sector's detail screen through
 * PbUIManager with the sector code and name.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbBkHQListAdapter extends PbBaseHQAdapter {

    private LayoutInflater inflater;
    private PbHQBaseFragment fragment;
    private PbHQBaseFragment secondaryFragment;
    private PbHQBaseFragment tertiaryFragment;
    private PbHQBaseFragment quaternaryFragment;
    private Context mContext;
    private Activity mActivity;
    private ArrayList<PbNameTableItem> datas;
    private int listType;
    /**
     * Holds the entry of the row most recently bound; getView overwrites it on every call, so it
     * is only meaningful during a bind.
     */
    private PbNameTableItem currentItem;
    private DisplayMetrics screenMetrics;

    /**
     * Only the context, activity, list and list type are stored; the rows read straight from the
     * given list, which setDatas can later replace.
     */
    public PbBkHQListAdapter(Application application, Context context,
                             PbHQBaseFragment fg, ArrayList<PbNameTableItem> lst, boolean searchSelf,
                             int pos, int t, Activity activity) {
        super(context);
        mContext = context;
        mActivity = activity;
        datas = lst;
        listType = t;
        inflater = LayoutInflater.from(mActivity);
        // The screen width is read once here and reused to size every inflated row.
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    public ArrayList<PbNameTableItem> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<PbNameTableItem> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getCount returns 0 rather than failing.
        if (datas == null) {
            return 0;
        }

        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        if (datas == null) {
            return null;
        }

        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pb_hq_bk_listview_item, null);

            holder.nameLayout = (LinearLayout) convertView
                    .findViewById(R.id.nameLayout);
            holder.itemLayout = (LinearLayout) convertView
                    .findViewById(R.id.hv_item);
            holder.rightLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_right);
            holder.nameText = (PbAutoScaleTextView) convertView
                    .findViewById(R.id.item1);
            holder.codeText = (PbAutoScaleTextView) convertView
                    .findViewById(R.id.item1_code);
            holder.changeText = (PbAutoScaleTextView) convertView
                    .findViewById(R.id.tv_bk_zdf);
            holder.leadNameText = (PbAutoScaleTextView) convertView
                    .findViewById(R.id.tv_detail_stock_name);
            holder.leadPriceText = (PbAutoScaleTextView) convertView
                    .findViewById(R.id.tv_detail_stock_price);
            holder.leadChangeText = (PbAutoScaleTextView) convertView
                    .findViewById(R.id.tv_detail_stock_zdf);
            holder.divider = convertView.findViewById(R.id.line_item);

            // The row width is split 3:6 between the name column and the data column; for a
            // 1080-pixel screen that is 1080*3/9 = 360 and 1080*6/9 = 720 pixels.
            int leftWidth = screenMetrics.widthPixels * 3 / (3 + 6);
            int rightWidth = screenMetrics.widthPixels * 6 / (3 + 6);

            ViewGroup.LayoutParams params = holder.nameLayout.getLayoutParams();
            params.width = leftWidth;
            holder.nameLayout.setLayoutParams(params);

            ViewGroup.LayoutParams params1 = holder.itemLayout.getLayoutParams();
            params1.width = rightWidth;
            holder.itemLayout.setLayoutParams(params1);

            // Text sizes depend on the base adapter's font mode, so they are set once here and
            // again later only if that mode changes.
            holder.applyTextSizes();

            // remember the font mode the sizes were applied for
            convertView.setTag(R.id.ll_right, isBigFont);
            // The holder goes in the untagged slot and the font flag goes under a keyed slot, so
            // both survive recycling without clashing.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may have been sized under the other font mode, so its sizes are applied
        // again and the stored flag is updated.
        if ((Boolean) convertView.getTag(R.id.ll_right) != isBigFont) {
            holder.applyTextSizes();
            convertView.setTag(R.id.ll_right, isBigFont);
        }
        // A new listener is made on every bind so that a recycled row opens the entry at its
        // current position, not the one it was first built for.
        clickListener clickListener = new clickListener(position, holder);
        holder.nameLayout.setOnClickListener(clickListener);
        holder.itemLayout.setOnClickListener(clickListener);
        holder.rightLayout.setOnClickListener(clickListener);
        currentItem = datas.get(position);

        holder.nameText.setText(currentItem.ContractName);
        holder.codeText.setText(currentItem.ContractID);
        // getHQData fills the new record and returns false when no quote is available, and then
        // every value column shows the no-value text.
        PbStockRecord stock = new PbStockRecord();
        if (PbHQDataManager.getInstance().getHQData(stock,
                currentItem.MarketID, currentItem.ContractID, currentItem.GroupFlag)) {
            // Field ID 23 drives both the text and its color, so the two always come from the same
            // field.
            holder.changeText.setText(PbViewTools.getStringByFieldID(stock, 23));
            holder.changeText.setTextColor(PbViewTools.getColorByFieldID(stock, 23));

            String leadStockInfo = "";
            String leadStockId;
            int leadStockMarket;
            // Without an index record the string stays empty, splits into a single part, and the
            // row falls through to the no-value lead-stock branch.
            if(null != stock.IndexRecord){
                leadStockInfo = stock.IndexRecord.LeadStock;
            }
            // lead stock is given as "code.market"
            String[] leadStockArr = leadStockInfo.split("\\.");
            if(leadStockArr.length >= 2) {
                leadStockId = leadStockArr[0];
                // For example "600000.SHSE" splits into "600000" and "SHSE", giving market 1000;
                // any other market suffix gives 1001.
                leadStockMarket = leadStockArr[1].contains("SHSE")? 1000: 1001;
                PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem((short) leadStockMarket, leadStockId);
                if (null != nameTableItem) {
                    // The name-table entry supplies the decimal places and rate used to format the
                    // lead stock's raw price.
                    String strPrice = PbViewTools.getStringByPrice(stock.IndexRecord.LeadStockPrice, stock.IndexRecord.LeadStockPrice, nameTableItem.PriceDecimal, nameTableItem.PriceRate);
                    // Price and change text share one color, taken from the sign of the lead
                    // stock's change rate.
                    int color = PbViewTools.getColor(stock.IndexRecord.LeadStockUpRate);
                    holder.leadNameText.setText(nameTableItem.ContractName);
                    holder.leadPriceText.setText(strPrice);
                    holder.leadPriceText.setTextColor(color);
                    // The rate is rounded to two decimals and given a percent sign; 3.456 becomes
                    // "3.46%".
                    String upRate = String.format("%.2f", stock.IndexRecord.LeadStockUpRate) + "%";
                    holder.leadChangeText.setText(upRate);
                    holder.leadChangeText.setTextColor(color);
                }else {
                    holder.leadNameText.setText(mContext
                            .getResources()
                            .getString(R.string.IDS_novalue));

                    holder.leadPriceText.setText(R.string.IDS_novalue);
                    holder.leadPriceText.setTextColor(mContext.getResources().getColor(R.color.pb_color18));
                    holder.leadChangeText.setText(R.string.IDS_novalue);
                    holder.leadChangeText.setTextColor(mContext.getResources().getColor(R.color.pb_color18));
                }

            }else {
                holder.leadNameText.setText(mContext
                        .getResources()
                        .getString(R.string.IDS_novalue));

                holder.leadPriceText.setText(R.string.IDS_novalue);
                holder.leadPriceText.setTextColor(mContext.getResources().getColor(R.color.pb_color18));
                holder.leadChangeText.setText(R.string.IDS_novalue);
                holder.leadChangeText.setTextColor(mContext.getResources().getColor(R.color.pb_color18));
            }
        } else {
            holder.changeText
                    .setText(mContext
                            .getResources()
                            .getString(R.string.IDS_novalue));
            holder.changeText.setTextColor(mContext.getResources().getColor(R.color.pb_color18));
            holder.leadNameText.setText(mContext
                    .getResources()
                    .getString(R.string.IDS_novalue));

            holder.leadPriceText.setText(R.string.IDS_novalue);
            holder.leadPriceText.setTextColor(mContext.getResources().getColor(R.color.pb_color18));
            holder.leadChangeText.setText(R.string.IDS_novalue);
            holder.leadChangeText.setTextColor(mContext.getResources().getColor(R.color.pb_color18));
        }
        // Theme colors and the press background are set on every bind, so a theme switch takes
        // effect on the next redraw.
        convertView.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());
        holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        holder.leadNameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        // The first row hides its divider so the list has no line above its top entry.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));

        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        LinearLayout nameLayout;
        LinearLayout itemLayout;
        LinearLayout rightLayout;
        PbAutoScaleTextView nameText;
        PbAutoScaleTextView codeText;
        PbAutoScaleTextView changeText;
        PbAutoScaleTextView leadNameText;
        PbAutoScaleTextView leadPriceText;
        PbAutoScaleTextView leadChangeText;
        View divider;

        /**
         * Applies the base adapter's size rule to each text view; the price and the lead change
         * share the price size.
         */
        public void applyTextSizes() {
            setNameSize(nameText);
            setCodeSize(codeText);
            setRangeSize(changeText);
            setStockNameSize(leadNameText);
            setPriceSize(leadPriceText);
            setPriceSize(leadChangeText);
        }
    }

    /**
     * Binds a row's position and holder so that a tap can look up the entry at that position.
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

            // The same listener is set on all three row layouts, so a tap on any of them opens the
            // same detail screen.
            if (v == holder.rightLayout || v == holder.itemLayout || v == holder.nameLayout) {
                holder.rightLayout.setPressed(true);
                holder.rightLayout.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());
                // The entry is read from the adapter's current list at tap time, so setDatas
                // before the tap changes which entry opens.
                PbNameTableItem item = datas.get(position);

                Intent FIntent = new Intent();

                Bundle FBundle = new Bundle();
                FBundle.putInt("KEY", 5);
                FBundle.putString("BKCODE", item.ContractID);
                FBundle.putString("BKNAME", item.ContractName);
                FIntent.putExtra("STOCKBUNDLE", FBundle);
                // The command carries the activity and the bundle holding the sector code and name
                // under fixed keys; PbUIManager carries it out.
                PbUICommand FCommand = new PbUICommand(
                        801107, mActivity, FIntent,
                        false);
                PbUIManager.getInstance().execUICommand(FCommand);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                fragment.unRegHandler();
                PbLog.d("pbQiHuoFragment", "unRegHandler");
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            // Returning false leaves the touch unconsumed, so the view's normal press and click
            // handling still runs.
            return false;
        }
    }

}
