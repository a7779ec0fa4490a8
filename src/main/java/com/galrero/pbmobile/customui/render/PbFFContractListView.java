/*
 * Shows a list of contracts with live quote values, highlights the one at currentPosition and
 * reports clicks, first show, dismissal and scroll stops to listeners. setContracts fills the
 * shared contracts list, and the first showWindow(true) builds the ListView and the
 * ContractListAdapter from it. The adapter's constructor walks contracts, so contracts must
 * already be set at that point. While the list scrolls, the scroll listener keeps a
 * startIndex/endIndex window of rows on screen. notifyItemChanged uses that window to rebind only
 * the rows whose MarketID and ContractID appear in a change list.
 */
package com.galrero.pbmobile.customui.render;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.hq.adapter.PbBaseHQAdapter;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbFFContractListView extends RelativeLayout implements PbOnThemeChangedListener
{
    private static final String TAG = "PbFFContractListView";
    ListView listView;
    ArrayList<PbNameTableItem> contracts;
    ContractListAdapter adapter;
    /**
     * Index into contracts of the highlighted row; it does not count ListView header rows, and
     * getView compares it with the adapter position.
     */
    int currentPosition;
    ContractItemClick contractClickListener;
    private OnShowListener showListener;
    private OnDismissListener dismissListener;
    private ScrollStopListener stopListener;

    /**
     * Rebinds every row so the highlight moves, then jumps and scrolls to the row; ListView
     * positions include header views, so with one header and currentPosition 3 the list position
     * is 4.
     */
    public void setCurrentPosition(int currentPosition)
    {
        this.currentPosition = currentPosition;
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        if (listView != null)
        {
            listView.setSelection(listView.getHeaderViewsCount() + currentPosition);
            listView.smoothScrollToPosition(currentPosition + listView.getHeaderViewsCount());
        }
    }

    /**
     * Parallel to contracts, one flag per contract, read in getView as zlhyFlags.get(position), so
     * it must be at least as long as contracts.
     */
    private ArrayList<Integer> zlhyFlags;

    /**
     * Start of the row window kept by the scroll listener; notifyItemChanged treats it as
     * inclusive.
     */
    public int getStartIndex()
    {
        return startIndex;
    }

    /**
     * End of the row window; notifyItemChanged treats it as exclusive and also caps it at
     * contracts.size().
     */
    public int getEndIndex()
    {
        return endIndex;
    }

    private int startIndex = 0;

    /**
     * The 0..12 window holds until the first onScroll callback replaces it.
     */
    private int endIndex = 12;
    /**
     * Half-width of the window used when the list reports no visible rows, e.g. currentPosition 25
     * with 30 contracts gives 15..30.
     */
    private int visibleRange = 10;

    public PbFFContractListView(Context context)
    {
        super(context);
    }

    public PbFFContractListView(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Visibility changes first, and the views are built lazily on the first show. Listeners fire
     * only on a real change: GONE to shown calls onShow and VISIBLE to hidden calls onDismiss, so
     * a call from INVISIBLE, or a repeated call, fires neither.
     */
    public void showWindow(boolean isShow)
    {
        int tmpVisibility = getVisibility();
        setVisibility(isShow ? VISIBLE : GONE);
        if (isShow)
        {
            if (listView == null)
            {
                initViews();
            }
            if (tmpVisibility == GONE)
            {
                if (showListener != null)
                {
                    showListener.onShow();
                }
            }
        }
        else
        {
            if (tmpVisibility == VISIBLE)
            {
                if (dismissListener != null)
                {
                    dismissListener.onDismiss();
                }
            }
        }
    }

    public void setOnShowListener(OnShowListener showListener)
    {
        this.showListener = showListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener)
    {
        this.dismissListener = dismissListener;
    }

    /**
     * Copies the items into this view's own list, so the caller's later edits to its list do not
     * reach the adapter. Nothing is redrawn here, and zlhyFlags is not refreshed.
     */
    public void setContracts(ArrayList<PbNameTableItem> contracts, int currentPosition, ContractItemClick contractClickListener)
    {
        if (this.contracts == null)
        {
            this.contracts = new ArrayList<PbNameTableItem>();
        }
        this.contracts.clear();
        if (contracts != null)
        {
            this.contracts.addAll(contracts);
        }
        this.contractClickListener = contractClickListener;
        this.currentPosition = currentPosition;
    }

    public boolean isShow()
    {
        if (getVisibility() == VISIBLE)
        {
            return true;
        }
        return false;
    }

    /**
     * Rebinds rows in place rather than redrawing the whole list, unless isForce is set. With
     * header views, offset maps a contract index to a child index: while the first list position
     * is 0 the headers are on screen and add headerCount, and otherwise one is added. Without
     * headers, the window is widened to cover the list's own first and last visible positions.
     */
    public void notifyItemChanged(ArrayList<PbCodeInfo> changedCodes, boolean isForce)
    {
        if (listView != null && adapter != null)
        {
            int startIndex = this.startIndex;
            int endIndex = this.endIndex;

            int listStartIndex = listView.getFirstVisiblePosition();
            int listEndIndex = listView.getLastVisiblePosition();
            int offset = 0;
            int headerCount = listView.getHeaderViewsCount();
            if (headerCount > 0)
            {
                if (listStartIndex != 0)
                {
                    offset = 1;
                }
                else
                {
                    offset = headerCount;
                }
            }
            else
            {
                startIndex = Math.min(listStartIndex, this.startIndex);
                endIndex = Math.max(listEndIndex, this.endIndex);
            }
            // A forced refresh reloads the same items and redraws every row; changedCodes is
            // ignored in this case.
            if (isForce)
            {
                ArrayList<PbNameTableItem> copy = new ArrayList<>();
                copy.addAll(contracts);
                contracts.clear();
                contracts.addAll(copy);
                adapter.notifyDataSetChanged();
            }
            else
            {
                if (changedCodes == null || changedCodes.size() == 0)
                {
                    return;
                }
                // Only rows inside the scroll window are examined, which keeps the work bounded on
                // long lists.
                for (int i = startIndex; i < contracts.size() && i < endIndex; i++)
                {
                    PbNameTableItem local = contracts.get(i);
                    if (local != null && hasCurrentContract(changedCodes, local))
                    {
                        // Converts a contract index to a child index, e.g. with no headers, first
                        // visible 5 and contract 7 gives child 2. A negative result means the row
                        // is above the screen.
                        int index = i + offset - listStartIndex;
                        if (index < 0)
                        {
                            continue;
                        }
                        View convertView = listView.getChildAt(index);

                        // Passing the on-screen child as convertView makes getView rebind that
                        // view directly, so the returned view is not needed.
                        adapter.getView(i, convertView, listView);
                    }
                }
            }
        }
    }

    /**
     * Matches on equal ContractID strings and equal MarketID; null entries in codes are skipped,
     * and item and its ContractID must be non-null.
     */
    public boolean hasCurrentContract(ArrayList<PbCodeInfo> codes, PbNameTableItem item)
    {
        if (codes != null && codes.size() > 0)
        {
            for (PbCodeInfo code : codes)
            {
                if (code != null && item.ContractID.equals(code.ContractID) && item.MarketID == code.MarketID)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * getView reads colors from PbThemeManager on every bind, so redrawing all rows applies a new
     * theme.
     */
    @Override
    public void onThemeChanged()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter is created here, and its constructor reads contracts, so this must run after
     * setContracts.
     */
    private void initViews()
    {
        inflate(getContext(), R.layout.pb_detail_contract_list_landscape, this);

        listView = (ListView) findViewById(R.id.pb_detail_contract_lv);
        adapter = new ContractListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onContractItemClick(parent, view, position, id);
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Only the transition to idle is reported, so listeners run once per fling or
                // drag, not per frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    if (stopListener != null)
                    {
                        stopListener.onScrollStop();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // No visible rows happens before the list is laid out, so the window is centred on
                // currentPosition instead.
                if (visibleItemCount == 0)
                {
                    if (contracts == null || contracts.size() == 0)
                    {
                        return;
                    }
                    startIndex = Math.max(0, currentPosition - visibleRange);
                    endIndex = Math.min(contracts.size(), currentPosition + visibleRange);
                }
                else
                {
                    if (contracts != null && contracts.size() != 0)
                    {
                        // A total larger than contracts.size() means header rows are counted. At
                        // the top the header takes one of the visible rows; further down the
                        // header index is subtracted, e.g. firstVisible 4 with 10 visible gives
                        // 3..13.
                        if (totalItemCount > contracts.size())
                        {
                            if (firstVisibleItem <= 0)
                            {
                                startIndex = 0;
                                endIndex = startIndex + visibleItemCount - 1;
                            }
                            else
                            {
                                startIndex = firstVisibleItem - 1;
                                endIndex = startIndex + visibleItemCount;
                            }
                        }
                        else
                        {
                            startIndex = firstVisibleItem;
                            endIndex = startIndex + visibleItemCount;
                        }
                        // Clamps the end so the window never runs past the last contract.
                        if (endIndex > contracts.size())
                        {
                            endIndex = contracts.size();
                        }
                    }
                }
            }
        });
    }

    private void onContractItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (contracts == null || contracts.size() == 0)
        {
            return;
        }
        // The ListView position is used directly as the contract index; the listener sees the
        // clicked item before the highlight moves to it.
        PbNameTableItem contract = contracts.get(position);
        if (contractClickListener != null)
        {
            contractClickListener.onClick(position, contract);
        }
        currentPosition = position;
        adapter.notifyDataSetChanged();
    }

    public interface OnShowListener
    {
        public void onShow();
    }

    public interface OnDismissListener
    {
        public void onDismiss();
    }

    public interface ContractItemClick
    {
        /**
         * obj is the PbNameTableItem stored at position.
         */
        public void onClick(int position, Object obj);
    }

    public interface ScrollStopListener
    {
        public void onScrollStop();
    }

    public void setStopListener(ScrollStopListener stopListener)
    {
        this.stopListener = stopListener;
    }

    /**
     * Builds each row from quote data fetched from PbHQDataManager at bind time, so a rebind
     * always shows the latest cached values.
     */
    public class ContractListAdapter extends PbBaseHQAdapter
    {
        /**
         * Replaces the whole list with one flag per contract from PbDataTools.getStockZhlyFlag;
         * getView gives flags 1 and 2 an icon and shows any other value as plain code.
         */
        public void updateZlhyFlags()
        {
            zlhyFlags = new ArrayList<Integer>();
            for (PbNameTableItem local : contracts)
            {
                zlhyFlags.add(PbDataTools.getStockZhlyFlag(local.MarketID, local.ContractID, local.GroupFlag));
            }
        }

        /**
         * Field initializers run before the constructor body, so this drawable exists when its
         * bounds are set below.
         */
        private Drawable zlhyDrawable = PbFFContractListView.this.getContext().getResources().getDrawable(R.drawable.pb_icon_zhly);
        private Drawable zlhyCiDrawable;

        public ContractListAdapter()
        {
            super();
            // ImageSpan draws a drawable within its bounds, so both icons get their intrinsic
            // size.
            zlhyDrawable.setBounds(0, 0, zlhyDrawable.getIntrinsicWidth(), zlhyDrawable.getIntrinsicHeight());
            zlhyCiDrawable = PbFFContractListView.this.getContext().getResources().getDrawable(R.drawable.pb_icon_zlhy_ci);
            zlhyCiDrawable.setBounds(0, 0, zlhyCiDrawable.getIntrinsicWidth(), zlhyCiDrawable.getIntrinsicHeight());
            // zlhyFlags matches contracts only as of this call; updateZlhyFlags has to run again
            // when contracts changes length, because getView indexes the flags by position.
            updateZlhyFlags();
        }

        @Override
        public int getCount()
        {
            if (contracts == null)
            {
                return 0;
            }
            return contracts.size();
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public Object getItem(int position)
        {
            if (contracts == null)
            {
                return null;
            }
            return contracts.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A new row view is inflated only when there is none to recycle, and its children are
            // looked up once and kept in the ViewHolder tag.
            if (convertView == null)
            {
                synchronized (this)
                {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(PbFFContractListView.this.getContext()).inflate(R.layout.pb_contract_list_item, null);
                    holder.nameView = (PbTextView)convertView
                            .findViewById(R.id.contract_item_name);
                    holder.codeView = (PbAutoScaleTextView)convertView
                            .findViewById(R.id.contract_item_code);
                    holder.priceView = (PbTextView)convertView
                            .findViewById(R.id.contract_item_price);
                    holder.zhangdieView = (PbAutoScaleTextView)convertView
                            .findViewById(R.id.contract_item_zhangdie);
                    holder.zhangdiefuView = (PbAutoScaleTextView)convertView
                            .findViewById(R.id.contract_item_zhangdiefu);
                    holder.rootLayout = (RelativeLayout)convertView
                            .findViewById(R.id.pb_contract_list_item_rl);
                    holder.dividerLine = convertView.findViewById(R.id.contract_item_divider_line);
                    convertView.setTag(holder);
                }
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            PbNameTableItem tmpContract = (PbNameTableItem) getItem(position);

            // A null item yields a null view.
            if (tmpContract == null)
            {
                return null;
            }
            PbStockRecord tmpStockRecord = new PbStockRecord();
            PbStockRecord tmpOptionRecord = new PbStockRecord();
            PbStockBaseInfoRecord tmpStockBaseInfoRecord = new PbStockBaseInfoRecord();
            // 获取行情数据
            if (PbDataTools.isStockQiQuan(tmpContract.MarketID)
                    || PbDataTools.isStockGZQiQuan(tmpContract.MarketID, tmpContract.GroupFlag)
                    || PbDataTools.isStockQHQiQuan(tmpContract.MarketID, tmpContract.GroupFlag))
            {
                // For these contract types, the record named by OptionRecord is loaded with group
                // flag 0 into tmpOptionRecord. When OptionRecord is absent, tmpOptionRecord
                // becomes null, and that null is what setFieldValue receives.
                PbHQDataManager.getInstance()
                        .getHQData(tmpStockRecord, tmpContract.MarketID,
                                tmpContract.ContractID, tmpContract.GroupFlag);
                if (tmpStockRecord.OptionRecord != null)
                {
                    PbHQDataManager.getInstance().getHQData(tmpOptionRecord,
                            tmpStockRecord.OptionRecord.StockMarket, tmpStockRecord.OptionRecord.StockCode, 0);
                }
                else
                {
                    tmpOptionRecord = null;
                }
            }
            else
            {
                // For other types, the stock base info is loaded as well, and there is no option
                // record.
                PbHQDataManager.getInstance()
                        .getHQData(tmpStockRecord, tmpContract.MarketID, tmpContract.ContractID, tmpContract.GroupFlag);
                PbHQDataManager.getInstance().getStockBaseInfo(tmpStockBaseInfoRecord, tmpContract.MarketID,
                        tmpContract.ContractID);
                tmpOptionRecord = null;
            }
            String baseName = tmpContract.ContractName;
            String baseCode = PbViewTools.getStringByFieldID(tmpStockRecord, 10);
            String sellCode = "";

            // When the quote record has no ExchContractID, the name-table value is copied in, so
            // the field is filled before the records reach setFieldValue.
            if (TextUtils.isEmpty(tmpStockRecord.ExchContractID) && !TextUtils.isEmpty(
                    tmpContract.ExchContractID))
            {
                tmpStockRecord.ExchContractID = tmpContract.ExchContractID;
            }
            boolean isQiQuan = PbDataTools.isStockQiQuan(tmpContract.MarketID)
                    || PbDataTools.isStockGZQiQuan(tmpContract.MarketID, tmpContract.GroupFlag)
                    || PbDataTools.isStockQHQiQuan(tmpContract.MarketID, tmpContract.GroupFlag);
            if (isQiQuan)
            {
                baseName = PbViewTools.getStringByFieldID(tmpStockRecord, 22);
                baseCode = PbViewTools.getStringByFieldID(tmpStockRecord, 10);
            }
            else
            {
                // For STOCK_TL contracts the name is split, and exactly two parts replace the name
                // and take the code slot; any other count keeps ContractName.
                if (PbHQDefine.STOCK_ATTR.STOCK_TL == PbDataTools
                        .getStockAttr(PbSTD.IntToString(tmpContract.MarketID), tmpContract.ContractID))
                {
                    ArrayList<String> stockNames = new ArrayList<String>();
                    if (PbDataTools.tlStockSeparateString(tmpContract.ContractName, stockNames))
                    {
                        int count = stockNames.size();
                        if (count == 2)
                        {
                            baseName = stockNames.get(0);
                            sellCode = stockNames.get(1);
                        }
                    }
                }
            }

            holder.nameView.setText(baseName);
            if (!TextUtils.isEmpty(sellCode))
            {
                holder.codeView.setText(sellCode);
            }
            else
            {
                if (zlhyFlags.get(position) == 1)
                {
                    // " [main]" is 7 characters, and the span covers offsets length+1 to length+7,
                    // i.e. "[main]" without the space. For example, "AB12" gives "AB12 [main]"
                    // with the icon over offsets 5..11.
                    SpannableString s = new SpannableString(baseCode + " [main]");
                    // 用图标替换 " [main]" 后面的文字
                    ImageSpan span = new ImageSpan(zlhyDrawable, ImageSpan.ALIGN_BASELINE);
                    s.setSpan(span, baseCode.length() + 1, baseCode.length() + 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.codeView.setText(s);
                }
                else if (zlhyFlags.get(position) == 2)
                {
                    SpannableString s = new SpannableString(baseCode + " [main]");
                    // 用图标替换 " [main]" 后面的文字
                    ImageSpan span = new ImageSpan(zlhyCiDrawable, ImageSpan.ALIGN_BASELINE);
                    s.setSpan(span, baseCode.length() + 1, baseCode.length() + 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.codeView.setText(s);
                }
                else
                {
                    holder.codeView.setText(baseCode);
                }
            }
            // Price, change and change-percent views are filled from the same records, using field
            // ids 5, 32 and 24.
            setFieldValue(holder.priceView, 5,
                    tmpStockRecord, tmpOptionRecord, tmpStockBaseInfoRecord, convertView);
            setFieldValue(holder.zhangdieView, 32,
                    tmpStockRecord, tmpOptionRecord, tmpStockBaseInfoRecord, convertView);
            setFieldValue(holder.zhangdiefuView, 24,
                    tmpStockRecord, tmpOptionRecord, tmpStockBaseInfoRecord, convertView);

            // Both branches set background and typeface, because a recycled view keeps the style
            // of the row it last showed.
            if (currentPosition == position)
            {
                holder.rootLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_7"));
                holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.priceView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            else
            {
                holder.rootLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_4"));
                holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.priceView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            // Divider and text colors are set on every bind so a theme change takes effect on the
            // next redraw.
            PbThemeManager.getInstance().setBackgroundColor(holder.dividerLine, "c_24_9");
            PbThemeManager.getInstance().setTextColor(holder.nameView, "c_21_1");
            PbThemeManager.getInstance().setTextColor(holder.codeView, "c_21_2");
            return convertView;
        }

        /**
         * Holds the row's child views so that rebinding a recycled row skips findViewById.
         */
        class ViewHolder
        {
            PbTextView nameView;
            PbAutoScaleTextView codeView;
            PbTextView priceView;
            PbAutoScaleTextView zhangdieView;
            PbAutoScaleTextView zhangdiefuView;
            RelativeLayout rootLayout;
            View dividerLine;
        }
    }
}
