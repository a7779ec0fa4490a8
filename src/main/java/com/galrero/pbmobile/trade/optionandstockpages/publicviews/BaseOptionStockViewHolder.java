/*
 * Builds a list page with a header row of column titles above a ListView. assignViews finds the
 * list and the header container and themes them. onFinishInstantiate then reads the subclass
 * config from getConfig and adds one weighted title for each entry that is neither extra nor money
 * info, the same skip rule BaseListItemViewHolder uses for its row cells. setAdapter attaches the
 * rows to the list.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class BaseOptionStockViewHolder<T extends Context> extends BaseViewHolder<T> {
    /**
     * Set by onFinishInstantiate just before addTitles reads it.
     */
    JSONArray configArray;
    protected ListView lvContent;
    private LinearLayout headerContainer;

    protected BaseOptionStockViewHolder(T mActivity) {
        super(mActivity);
    }

    @Override
    protected void assignViews(View v) {
        lvContent = (ListView) findViewById(R.id.lv_content);
        headerContainer = (LinearLayout) findViewById(R.id.ll_header_container);
        // Theming runs after the lookups because it colors headerContainer directly.
        applyThemeColors();
    }

    private void applyThemeColors() {
        findViewById(R.id.ll_background).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        headerContainer.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
        findViewById(R.id.divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
    }

    protected ListView getContentList() {
        return lvContent;
    }

    @Override
    protected void onFinishInstantiate() {
        configArray = getConfig();
        //添加标题栏
        addTitles();
    }

    private void addTitles() {
        for (int i = 0; i < configArray.size(); i++) {
            JSONObject jsonObject = (JSONObject) configArray.get(i);
            if ("true".equalsIgnoreCase(jsonObject.getAsString("isExtra"))
                    || "true".equalsIgnoreCase(jsonObject.getAsString("isMoneyInfo")))
                continue;
            CharSequence cellName = filterCellName(jsonObject.getAsString("cellName"));
            String cellWidth = jsonObject.getAsString("cellWidth");
            // A missing cellWidth falls back to weight 1, so such a title shares the header evenly
            // with other titles of weight 1.
            if (TextUtils.isEmpty(cellWidth)) {
                cellWidth = "1";
            }
            addtoTitle(cellName, OptionStockUtils.getGravity(jsonObject.getAsString("pos")), PbSTD.StringToValue(cellWidth));
        }
    }

    public void setAdapter(BaseTradeAdapter adapter) {
        // lvContent is null until assignViews has run.
        lvContent.setAdapter(adapter);
    }

    protected CharSequence filterCellName(String cellName) {
        // A null or empty name becomes an empty title; subclasses can override this to change a
        // header text.
        return TextUtils.isEmpty(cellName) ? "" : cellName;
    }

    protected void addtoTitle(CharSequence name, int gravity, float weight) {
        TextView view = new TextView(mActivity);
        // The view is added before its params are read, because addView is what gives it
        // LinearLayout params to cast.
        headerContainer.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        view.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        // The dimension is already in pixels, hence COMPLEX_UNIT_PX.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.pb_xxh_font33));
        // Zero width plus the weight splits the header by the configured widths, the same way the
        // row cells split their row.
        params.width = 0;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.weight = weight;
        view.setGravity(gravity);
        view.setText(name);
        view.setLayoutParams(params);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_pulic_layout;
    }

    protected abstract JSONArray getConfig();

}
