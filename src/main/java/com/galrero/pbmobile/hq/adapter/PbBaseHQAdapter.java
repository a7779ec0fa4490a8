package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.HashMap;

/**
 * Base of the quote list adapters: sizes the name column and the field cells for the normal or big
 * list font (the same weights as the list heads of PbHQBaseFragment), fills a field cell and
 * flashes a price cell when the price has moved since the row was last drawn.
 */
public abstract class PbBaseHQAdapter extends BaseAdapter {

    private static final int FLASH_MILLIS = 500;
    private static final int FLASH_ALPHA = 0x40;

    private static final int TOTAL_WEIGHT = 9;
    private static final int HEAD_WEIGHT = 3;
    private static final int BIG_FONT_ITEM_WEIGHT = 3;
    private static final int SMALL_FONT_ITEM_WEIGHT = 2;

    protected Context mContext;
    protected boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
    private final HashMap<String, String> mLastValues = new HashMap<>();

    public PbBaseHQAdapter() {
    }

    public PbBaseHQAdapter(Context context) {
        mContext = context;
    }

    public boolean isBigFont() {
        return isBigFont;
    }

    public void setBigFont(boolean bigFont) {
        isBigFont = bigFont;
    }

    private int getScreenWidth() {
        Context context = mContext != null ? mContext : PbGlobalData.getInstance().getContext();
        return PbViewTools.getScreenSize(context).widthPixels;
    }

    /** width of the name/code column: the list head's name and font switch together */
    protected int getHeadItemWidthPx() {
        return getScreenWidth() * HEAD_WEIGHT / TOTAL_WEIGHT;
    }

    protected int getRightItemWidthPx() {
        int weight = isBigFont ? BIG_FONT_ITEM_WEIGHT : SMALL_FONT_ITEM_WEIGHT;
        return getScreenWidth() * weight / TOTAL_WEIGHT;
    }

    protected void setNameSize(TextView view) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, isBigFont ? 19 : 16);
        }
    }

    protected void setCodeSize(TextView view) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, isBigFont ? 14 : 12);
        }
    }

    protected void setDataItemSize(TextView view) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, getItemTextSize());
        }
    }

    /** the change of a row's own contract, as large as the data cells */
    protected void setRangeSize(TextView view) {
        setDataItemSize(view);
    }

    /** the name of a row's leading contract, a second line as small as the code */
    protected void setStockNameSize(TextView view) {
        setCodeSize(view);
    }

    protected void setPriceSize(TextView view) {
        setCodeSize(view);
    }

    private float getItemTextSize() {
        return isBigFont ? 19 : 16;
    }

    /**
     * Adds count field cells to a row, each as wide as params says.
     */
    protected void addTextViewToViewHolder(int start, int count, LinearLayout layout, LinearLayout.LayoutParams params) {
        if (layout == null) {
            return;
        }
        for (int i = start; i < count; i++) {
            TextView text = new TextView(layout.getContext());
            text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            text.setPadding(0, 0, 20, 0);
            text.setSingleLine(true);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, getItemTextSize());
            layout.addView(text, new LinearLayout.LayoutParams(params));
        }
    }

    /**
     * Applies the current font to the cells of a row built under the other one.
     */
    protected void refreshTextViewToViewHolder(LinearLayout layout) {
        if (layout == null) {
            return;
        }
        int width = getRightItemWidthPx();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, getItemTextSize());
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params != null) {
                params.width = width;
                child.setLayoutParams(params);
            }
        }
    }

    protected void setFieldValue(TextView tv, int fieldId, PbStockRecord record, PbStockRecord subRecord,
                                 PbStockBaseInfoRecord baseInfo, View convertView) {
        if (tv == null || record == null) {
            return;
        }
        tv.setText(PbViewTools.getStringByFieldIDAllMarket(record, fieldId, subRecord, baseInfo));
        tv.setTextColor(PbViewTools.getColorByFieldID(record, fieldId));
        getHQDownUpPrice(fieldId, tv, baseInfo, record);
    }

    protected void getHQDownUpPrice(int fieldId, TextView tv, PbStockBaseInfoRecord baseInfo, PbStockRecord record) {
        flashIfMoved(fieldId, tv, PbViewTools.getStringByFieldIDAllMarket(record, fieldId, null, baseInfo), record);
    }

    protected void getHQDownUpPrice(int fieldId, TextView tv, PbStockRecord underlying, PbStockRecord record) {
        flashIfMoved(fieldId, tv, PbViewTools.getStringByFieldID(record, fieldId, underlying), record);
    }

    /**
     * Only the last price (field 5) flashes: red when it went up, green when it went down, for half a
     * second. The first drawing of a row only records the value.
     */
    private void flashIfMoved(int fieldId, final TextView tv, String value, PbStockRecord record) {
        if (tv == null || record == null || fieldId != 5 || value == null) {
            return;
        }
        String key = record.MarketID + "_" + record.ContractID + "_" + fieldId;
        String last = mLastValues.put(key, value);
        if (last == null || last.equals(value)) {
            return;
        }
        double now = parse(value);
        double before = parse(last);
        if (Double.isNaN(now) || Double.isNaN(before) || now == before) {
            return;
        }
        int color = PbViewTools.getColor((float) (now - before));
        tv.setBackgroundColor((color & 0x00FFFFFF) | (FLASH_ALPHA << 24));
        tv.postDelayed(() -> tv.setBackgroundColor(0), FLASH_MILLIS);
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
