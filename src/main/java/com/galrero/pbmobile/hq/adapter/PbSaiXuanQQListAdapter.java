/*
 * Backs a list view of option contracts in which each row shows quote data for one entry of datas,
 * with a fixed-width name column and a horizontally scrolling block of data cells. getView
 * inflates or reuses a row and keeps its ViewHolder in the view tag and in mHolderList. When the
 * big-font flag has changed it re-sizes the cells, then fills the shared stockRecord with the
 * contract's quote and underlyingRecord with the quote of its underlying. Rows lacking option data
 * or an underlying quote show "--" and lose their click listeners, while complete rows open a
 * detail page through a UI command carrying market, code and group flag.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrero.hqunit.data.PbCodeInfo;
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

/*
 * 行情列表QQ列表适配器
 */

public class PbSaiXuanQQListAdapter extends PbBaseHQAdapter {
    private LayoutInflater inflater;
    private List<PbCodeInfo> datas;
    private Context context;
    private PbBaseActivity activity;
    /**
     * One record serves every row: each getView call passes it to getHQData for the row being
     * bound, so it does not keep a per-row quote.
     */
    private PbStockRecord stockRecord;
    private View headerView;
    private DisplayMetrics displayMetrics;
    /**
     * Shared like stockRecord, but queried with the option's StockMarket and StockCode rather than
     * the row's own codes.
     */
    private PbStockRecord underlyingRecord;
    //储存界面生成的holder
    public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();
    /**
     * Holder of the row being bound in getView; after a pass it refers to the last row bound.
     */
    private ViewHolder currentHolder = null;
    public boolean isGZQQ = false;
    private PbHQBaseFragment fragment = null;

    /**
     * The context is cast to PbBaseActivity, so any other context type throws ClassCastException
     * here; the same object is later cast to Activity when a row is clicked.
     */
    public PbSaiXuanQQListAdapter(Context context, List<PbCodeInfo> datas, View header) {
        super(context);
        this.datas = datas;
        inflater = LayoutInflater.from(context);
        headerView = header;
        this.context = context;
        displayMetrics = PbViewTools.getScreenSize(context);
        activity = (PbBaseActivity) context;
    }

    public List<PbCodeInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<PbCodeInfo> datas) {
        // Replacing the list and calling notifyDataSetChanged makes the list view rebind every
        // visible row; a null list is accepted and shows as empty through getCount.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for any position and can read
        // datas without a null check.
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
        // An out-of-range position throws from List.get; only null is handled.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they stay the same when setDatas swaps in a different list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflation, holder creation and the append to mHolderList run under the adapter's own
            // monitor.
            synchronized (this) {
                convertView = inflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);
                holder = new ViewHolder(convertView);
                //调整第一列的宽
                ViewGroup.LayoutParams layoutParams = holder.nameLayout.getLayoutParams();
                // The name column width comes from getHeadItemWidthPx and is set before
                // adjustSizes sizes the other cells.
                layoutParams.width = getHeadItemWidthPx();
                holder.nameLayout.setLayoutParams(layoutParams);
                holder.adjustSizes();
                // The R.id.layout tag records the font flag the row was sized for, and the check
                // below compares against it.
                convertView.setTag(R.id.layout, isBigFont);
                convertView.setTag(holder);
                currentHolder = holder;
                mHolderList.add(currentHolder);
            }

        } else {
            // Recycled rows take their holder from the view tag, so no findViewById or scroll-view
            // registration happens again.
            currentHolder = (ViewHolder) convertView.getTag();
        }

        //这里判断字体的变化
        Boolean isNeedUpdate = (Boolean) convertView.getTag(R.id.layout);
        // Re-sizing happens once per change: a row sized with false and bound after isBigFont
        // becomes true is adjusted and re-tagged, and later binds with the same flag skip this
        // step.
        if (isNeedUpdate != isBigFont) {
            currentHolder.adjustSizes();
            convertView.setTag(R.id.layout, isBigFont);
        }

        PbCodeInfo codeInfo = datas.get(position);
        // Both shared records are created lazily on the first bind and reused after that.
        if (stockRecord == null) {
            stockRecord = new PbStockRecord();
        }

        if (underlyingRecord == null) {
            underlyingRecord = new PbStockRecord();
        }

        PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo.MarketID, codeInfo.ContractID, codeInfo.GroupFlag);
        // With no OptionRecord, the cells show "--" and the click listeners are cleared.
        if (stockRecord.OptionRecord == null) {
            setPlaceholderText(currentHolder);
        } else {
            // The underlying is looked up with group flag 0, whatever GroupFlag the option row
            // itself uses.
            PbHQDataManager.getInstance().getHQData(underlyingRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, 0);

            // Full data is written only when the underlying quote has an HQRecord; otherwise the
            // else branch below falls back to placeholders.
            if (stockRecord.OptionRecord != null && underlyingRecord.HQRecord != null) {
                // The string for field 22 is split by separateStringByGouGuorCP into a name part
                // and a code part. On a null string or a failed split both texts show "--".
                String cutString = PbViewTools.getStringByFieldID(stockRecord, 22);
                if (cutString == null) {
                    currentHolder.nameText.setText("--");
                    currentHolder.codeText.setText("--");
                } else {
                    ArrayList<String> stringArray = new ArrayList<String>();
                    // The split fills stringArray in place; element 0 goes to the name text and
                    // element 1 to the code text.
                    boolean issucess = PbDataTools.separateStringByGouGuorCP(cutString, stringArray);
                    if (issucess) {
                        currentHolder.nameText.setText(stringArray.get(0));
                        currentHolder.codeText.setText(stringArray.get(1));
                    } else {
                        currentHolder.nameText.setText("--");
                        currentHolder.codeText.setText("--");
                    }
                }
                //设置合约数据
                currentHolder.lastPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
                currentHolder.cellText3.setText(PbViewTools.getStringByFieldID(stockRecord, 17));
                currentHolder.cellText4.setText(PbViewTools.getStringByFieldID(stockRecord, 23));
                currentHolder.cellText5.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
                currentHolder.cellText6.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
                currentHolder.cellText7.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
                currentHolder.cellText8.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
                currentHolder.cellText9.setText(PbViewTools.getStringByFieldID(stockRecord, 306));
                // Cells 10 to 19 are formatted with underlyingRecord as a second argument, while
                // their colours further down are read from stockRecord alone.
                currentHolder.cellText10.setText(PbViewTools.getStringByFieldID(stockRecord, 320, underlyingRecord));
                currentHolder.cellText11.setText(PbViewTools.getStringByFieldID(stockRecord, 319, underlyingRecord));
                currentHolder.cellText12.setText(PbViewTools.getStringByFieldID(stockRecord, 300, underlyingRecord));
                currentHolder.cellText13.setText(PbViewTools.getStringByFieldID(stockRecord, 301, underlyingRecord));
                currentHolder.cellText14.setText(PbViewTools.getStringByFieldID(stockRecord, 304, underlyingRecord));
                currentHolder.cellText15.setText(PbViewTools.getStringByFieldID(stockRecord, 314, underlyingRecord));
                currentHolder.cellText16.setText(PbViewTools.getStringByFieldID(stockRecord, 315, underlyingRecord));
                currentHolder.cellText17.setText(PbViewTools.getStringByFieldID(stockRecord, 317, underlyingRecord));
                currentHolder.cellText18.setText(PbViewTools.getStringByFieldID(stockRecord, 316, underlyingRecord));
                currentHolder.cellText19.setText(PbViewTools.getStringByFieldID(stockRecord, 318, underlyingRecord));

                //点击跳转行情页
                currentHolder.itemLayout.setOnClickListener(new clickListener(position, currentHolder));
                currentHolder.contentLayout.setOnClickListener(new clickListener(position, currentHolder));
                //浮动价格变色
                getHQDownUpPrice(5, currentHolder.lastPriceText, underlyingRecord, stockRecord);

                //自选合约标记
                boolean isExist = PbNewSelfDataManager.getInstance().isExistInSelf(stockRecord.ContractID, stockRecord.MarketID);
                if (isExist) {
                    currentHolder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_13"));
                    currentHolder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_13"));
                } else {
                    currentHolder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
                    currentHolder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_19"));
                }

                currentHolder.cellText3.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 17));
                currentHolder.cellText4.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 23));
                currentHolder.cellText5.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 72));
                currentHolder.cellText6.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 73));
                currentHolder.cellText7.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 6));
                currentHolder.cellText8.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 305));
                currentHolder.cellText9.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 306));
                currentHolder.cellText10.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 320));
                currentHolder.cellText11.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 319));
                currentHolder.cellText12.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 300));
                currentHolder.cellText13.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 301));
                currentHolder.cellText14.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 304));
                currentHolder.cellText15.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 314));
                currentHolder.cellText16.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 315));
                currentHolder.cellText17.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 317));
                currentHolder.cellText18.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 316));
                currentHolder.cellText19.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 318));
                // Line and row background colours are reapplied on every bind and follow the
                // theme's current values.
                currentHolder.bottomLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
                convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
            } else {
                setPlaceholderText(currentHolder);
            }
        }
        return convertView;
    }


    /**
     * One instance handles clicks for a single row. It keeps the row position rather than the
     * PbCodeInfo, so the contract is looked up in datas only when the click happens.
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
            // Only the two layouts this listener is attached to trigger the pressed look and
            // navigation.
            if (v == holder.itemLayout || v == holder.contentLayout) {
                // The pressed state and background are set before the registration check, so the
                // row shows feedback even when navigation is stopped.
                holder.itemLayout.setPressed(true);
                holder.itemLayout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);

                // When needShowRegisterPage reports true for 801001, the click ends here; the same
                // id is then used for the UI command.
                if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
                    return;
                }
                //跳转详细页面
                PbCodeInfo codeInfo = datas.get(position);
                // The shared stock array in PbGlobalData is emptied before the command runs.
                PbGlobalData.getInstance().mCurrentStockArray.clear();

                Intent data = new Intent();
                data.putExtra("market", codeInfo.MarketID);
                data.putExtra("code", codeInfo.ContractID);
                data.putExtra("groupflag", codeInfo.GroupFlag);
                // The extras "market", "code" and "groupflag" carry the row's identifiers, and the
                // command is built on the context cast to Activity and run by PbUIManager.
                PbUICommand UICommand = new PbUICommand(801001, (Activity) context, data, false);
                PbUIManager.getInstance().execUICommand(UICommand);

            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves every touch event to the view's normal handling.
            return false;
        }

    }

    /**
     * Holds the views of one inflated row. Text cells map to layout ids item1 to item19, plus
     * item1_xqj for the code text.
     */
    class ViewHolder {
        PbCHScrollView hScrollView; //滑动的scrollview
        View bottomLine;
        LinearLayout itemLayout;  //listview的每一行，为了选中效果
        LinearLayout nameLayout;
        LinearLayout contentLayout;
        PbAutoScaleTextView nameText;
        PbAutoScaleTextView codeText;
        PbAutoScaleTextView lastPriceText;
        PbAutoScaleTextView cellText3;
        PbAutoScaleTextView cellText4;
        PbAutoScaleTextView cellText5;
        PbAutoScaleTextView cellText6;
        PbAutoScaleTextView cellText7;
        PbAutoScaleTextView cellText8;
        PbAutoScaleTextView cellText9;
        PbAutoScaleTextView cellText10;
        PbAutoScaleTextView cellText11;
        PbAutoScaleTextView cellText12;
        PbAutoScaleTextView cellText13;
        PbAutoScaleTextView cellText14;
        PbAutoScaleTextView cellText15;
        PbAutoScaleTextView cellText16;
        PbAutoScaleTextView cellText17;
        PbAutoScaleTextView cellText18;
        PbAutoScaleTextView cellText19;

        public ViewHolder(View view) {
            // The row's scroll view is registered with the fragment when one is set, otherwise
            // with the activity, and only a non-null view is passed to the activity.
            PbObserverCHScrollView scrollView = (PbObserverCHScrollView) view.findViewById(R.id.item_scroll);
            if (fragment != null) {
                fragment.addHViews(scrollView);
            } else {
                if (scrollView != null)
                    activity.addHViews(scrollView);
            }
            hScrollView = scrollView;
            bottomLine = view.findViewById(R.id.line_bottom);
            itemLayout = (LinearLayout) view.findViewById(R.id.layout);
            nameLayout = (LinearLayout) view.findViewById(R.id.llayout_name);
            contentLayout = (LinearLayout) view.findViewById(R.id.llayout_content);
            nameText = (PbAutoScaleTextView) view.findViewById(R.id.item1);
            codeText = (PbAutoScaleTextView) view.findViewById(R.id.item1_xqj);
            lastPriceText = (PbAutoScaleTextView) view.findViewById(R.id.item2);
            cellText3 = (PbAutoScaleTextView) view.findViewById(R.id.item3);
            cellText4 = (PbAutoScaleTextView) view.findViewById(R.id.item4);
            cellText5 = (PbAutoScaleTextView) view.findViewById(R.id.item5);
            cellText6 = (PbAutoScaleTextView) view.findViewById(R.id.item6);
            cellText7 = (PbAutoScaleTextView) view.findViewById(R.id.item7);
            cellText8 = (PbAutoScaleTextView) view.findViewById(R.id.item8);
            cellText9 = (PbAutoScaleTextView) view.findViewById(R.id.item9);
            cellText10 = (PbAutoScaleTextView) view.findViewById(R.id.item10);
            cellText11 = (PbAutoScaleTextView) view.findViewById(R.id.item11);
            cellText12 = (PbAutoScaleTextView) view.findViewById(R.id.item12);
            cellText13 = (PbAutoScaleTextView) view.findViewById(R.id.item13);
            cellText14 = (PbAutoScaleTextView) view.findViewById(R.id.item14);
            cellText15 = (PbAutoScaleTextView) view.findViewById(R.id.item15);
            cellText16 = (PbAutoScaleTextView) view.findViewById(R.id.item16);
            cellText17 = (PbAutoScaleTextView) view.findViewById(R.id.item17);
            cellText18 = (PbAutoScaleTextView) view.findViewById(R.id.item18);
            cellText19 = (PbAutoScaleTextView) view.findViewById(R.id.item19);
        }


        //根据屏幕尺寸和字体大小调节尺寸
        public void adjustSizes() {
            // Name and code texts get their own size rules before the data cells are sized.
            setNameSize(nameText);
            setCodeSize(codeText);
            LinearLayout.LayoutParams layoutParams;
            PbAutoScaleTextView view;
            // All data cells share one width from getRightItemWidthPx, computed once per call.
            int width = getRightItemWidthPx();
            //调节其他view大小
            for (int index = 0; index < contentLayout.getChildCount(); index++) {
                // Every child of contentLayout is cast to PbAutoScaleTextView, so a child of any
                // other type would throw ClassCastException here.
                view = (PbAutoScaleTextView) contentLayout.getChildAt(index);
                layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = width;
                view.setLayoutParams(layoutParams);
                setDataItemSize(view);
            }
        }
    }

    //设置缺省字符串
    private void setPlaceholderText(ViewHolder holder) {
        // Placeholder rows also drop both click listeners, so a recycled row that last showed a
        // contract cannot open it; text colours stay as the last full bind left them.
        holder.nameText.setText("--");
        holder.codeText.setText("--");
        holder.itemLayout.setOnClickListener(null);
        holder.contentLayout.setOnClickListener(null);
        holder.lastPriceText.setText("--");
        holder.cellText3.setText("--");
        holder.cellText4.setText("--");
        holder.cellText5.setText("--");
        holder.cellText6.setText("--");
        holder.cellText7.setText("--");
        holder.cellText8.setText("--");
        holder.cellText9.setText("--");
        holder.cellText10.setText("--");
        holder.cellText11.setText("--");
        holder.cellText12.setText("--");
        holder.cellText13.setText("--");
        holder.cellText14.setText("--");
        holder.cellText15.setText("--");
        holder.cellText16.setText("--");
        holder.cellText17.setText("--");
        holder.cellText18.setText("--");
        holder.cellText19.setText("--");
    }

}
