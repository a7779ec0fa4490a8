package com.galrero.uimanager.data.tools;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the trade server's contract list (54 market, 63 code, 64 name, 244 multiplier, 245 price
 * step) into the account's tradable contracts, each joined to its quote contract through the
 * quote markets the trade market maps to. The list is the one of the given account's login.
 */
public class PbProcJsonTradeData {
    private final JSONArray rows;

    public PbProcJsonTradeData() {
        this(null, null);
    }

    public PbProcJsonTradeData(JSONArray rows, PbTradeData tradeData) {
        this.rows = rows;
    }

    /**
     * The contracts of the list; with onlyQuoted, those without a quote contract are left out.
     */
    public ArrayList<PbTradeDataItem> startUp(boolean onlyQuoted) {
        ArrayList<PbTradeDataItem> items = new ArrayList<>();
        if (rows == null) {
            return items;
        }
        for (Object o : rows) {
            if (!(o instanceof JSONObject)) {
                continue;
            }
            JSONObject row = (JSONObject) o;
            PbTradeDataItem item = new PbTradeDataItem();
            item.tradeMarket = nonNull(row.getAsString("54"));
            item.tradeCode = nonNull(row.getAsString("63"));
            item.tradeName = nonNull(row.getAsString("64"));
            item.hyCS = PbSTD.StringToInt(row.getAsString("244"));
            item.strMinPrice = row.getAsString("245");
            PbNameTableItem quote = PbTradeData.GetNameTableItemFromTradeMarketAndCode(item.tradeMarket, item.tradeCode);
            if (quote != null) {
                item.hqMarket = quote.MarketID;
                item.hqCode = quote.ContractID;
                item.hqExtCode = quote.ExchContractID;
                item.hqName = quote.ContractName;
            } else if (onlyQuoted) {
                continue;
            } else {
                item.hqMarket = (short) PbSTD.StringToInt(row.getAsString("10"));
                item.hqCode = item.tradeCode;
                item.hqExtCode = item.tradeCode;
                item.hqName = item.tradeName;
            }
            items.add(item);
        }
        return items;
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
