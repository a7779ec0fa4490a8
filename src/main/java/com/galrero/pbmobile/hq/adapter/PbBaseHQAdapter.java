package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.HashMap;

/**
 * Base of the quote list adapters: fills a field cell and flashes a price cell when the price has
 * moved since the row was last drawn.
 */
public abstract class PbBaseHQAdapter extends BaseAdapter {

    private static final int FLASH_MILLIS = 500;
    private static final int FLASH_ALPHA = 0x40;

    protected Context mContext;
    private final HashMap<String, String> mLastValues = new HashMap<>();

    public PbBaseHQAdapter() {
    }

    public PbBaseHQAdapter(Context context) {
        mContext = context;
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
