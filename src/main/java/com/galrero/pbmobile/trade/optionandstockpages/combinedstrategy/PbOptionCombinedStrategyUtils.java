package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.app.Activity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Requests and list filters of the option combined-strategy and merged-exercise pages.
 * Strategies come from the strategy list (9004, name in "758"); a strategy with two legs is
 * offered for pairs of option holdings on the same underlying (legs under MYKEY0 and MYKEY1),
 * a covered ("备兑") strategy for single holdings.
 */
public class PbOptionCombinedStrategyUtils {
    public static final String MYKEY = "pbLeg";
    public static final String MYKEY0 = MYKEY + "0";
    public static final String MYKEY1 = MYKEY + "1";

    /** Functions of the combination requests: build a combination and dissolve one. */
    public static final int FUNC_BUILD = 9006;
    public static final int FUNC_DISSOLVE = 9007;

    private static final String[] OPTION_MARKETS = {"SHQQ-A", "SZQQ-A"};

    /**
     * "a/b" with a in colour c1 and b in colour c2; a null colour leaves that part plain.
     */
    public static CharSequence convertStringStyle(String text, String c1, String c2) {
        SpannableString span = new SpannableString(text);
        int slash = text.indexOf('/');
        int split = slash < 0 ? text.length() : slash;
        if (c1 != null && split > 0) {
            span.setSpan(new ForegroundColorSpan(com.galrero.uimanager.data.theme.PbThemeManager.getInstance().getColorById(c1)), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (c2 != null && slash >= 0 && slash + 1 < text.length()) {
            span.setSpan(new ForegroundColorSpan(com.galrero.uimanager.data.theme.PbThemeManager.getInstance().getColorById(c2)), slash + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Sends a trade request of the current option account under the page on top; returns its
     * request number, or -1 when there is no trade module.
     */
    public static int requestWT(int functionNo, String params) {
        PbModuleObject module = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
        if (!(module.mModuleObj instanceof PbTradeRequestService)) {
            return -1;
        }
        int pageId = PbUIManager.getInstance().getTopPageId();
        return ((PbTradeRequestService) module.mModuleObj).WTRequest(pageId, pageId,
                PbJYDataManager.getInstance().getCurrentCid(), functionNo, params == null ? "" : params);
    }

    /**
     * Only the stock-option markets' rows.
     */
    public static JSONArray filterMarketDatas(JSONArray rows) {
        JSONArray result = new JSONArray();
        if (rows == null) {
            return result;
        }
        for (Object obj : rows) {
            if (!(obj instanceof JSONObject)) {
                continue;
            }
            String market = ((JSONObject) obj).getAsString("54");
            if (market == null) {
                result.add(obj);
                continue;
            }
            for (String optionMarket : OPTION_MARKETS) {
                if (optionMarket.equalsIgnoreCase(market)) {
                    result.add(obj);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Only the rows with a positive quantity.
     */
    public static JSONArray filterCCWithNum(JSONArray rows) {
        JSONArray result = new JSONArray();
        for (Object obj : rows) {
            if (PbSTD.StringToValue(((JSONObject) obj).getAsString("135")) > 0) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * Holdings the strategy can be built from: single holdings with an available quantity for a
     * covered strategy, otherwise each pair of such holdings on the same underlying.
     */
    public static JSONArray filterOptionsWithStrategy(JSONObject strategy, JSONArray holdings) {
        JSONArray usable = new JSONArray();
        for (Object obj : holdings) {
            if (PbSTD.StringToValue(((JSONObject) obj).getAsString("137")) > 0) {
                usable.add(obj);
            }
        }
        String name = strategy.getAsString("758");
        if (name != null && name.contains("备兑")) {
            return usable;
        }
        JSONArray pairs = new JSONArray();
        for (int i = 0; i < usable.size(); i++) {
            JSONObject first = (JSONObject) usable.get(i);
            for (int j = i + 1; j < usable.size(); j++) {
                JSONObject second = (JSONObject) usable.get(j);
                if (!TextUtils.equals(first.getAsString("121"), second.getAsString("121"))) {
                    continue;
                }
                JSONObject pair = new JSONObject();
                pair.putAll(strategy);
                pair.put(MYKEY0, first);
                pair.put(MYKEY1, second);
                pairs.add(pair);
            }
        }
        return pairs;
    }

    /** A leg as "name code". */
    public static String legText(JSONObject leg) {
        String name = leg.getAsString("64");
        return (name == null ? "" : name + " ") + leg.getAsString("63");
    }

    public static String getWtResponseMsg(JSONObject reply) {
        String message = reply == null ? null : reply.getAsString("2");
        return TextUtils.isEmpty(message) ? "委托已提交" : message;
    }

    public static SpannableStringBuilder getConfirmDialogContent(String callName, String putName, String quantity) {
        return new SpannableStringBuilder("认购：" + callName.replace("\n", "") + "\n认沽：" + putName.replace("\n", "") + "\n数量：" + quantity);
    }

    /**
     * Address of the strategy explanation page, set in the config centre; empty when unset.
     */
    public static String getStrategyExplainUrl() {
        return PbGlobalData.getInstance().readFromConfigCenter("appSetting", "optionStrategyExplainUrl", "");
    }

    public static void showErrorDialog(String message) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        new PbAlertDialog(activity).builder()
                .setTitle("提示")
                .setMsg(TextUtils.isEmpty(message) ? "委托失败" : message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", v -> { })
                .show();
    }
}
