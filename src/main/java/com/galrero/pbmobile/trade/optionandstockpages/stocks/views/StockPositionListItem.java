/*
 * Shows one stock position row: the configured cells from BaseListItemViewHolder, plus a second
 * row holding buy, sell and market buttons. The config comes from StockConfig's position JSON.
 * onFinishInstantiate lets the base class build the cells, then hides the cancel button and the
 * extra grid. It then creates the three buttons and places each one in a weighted wrapper under
 * its matching column. Callers attach click listeners through the three setters, which need
 * onFinishInstantiate to have created the buttons first.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class StockPositionListItem extends BaseListItemViewHolder<Activity> {
    private LinearLayout positionBtnContainer;
    public TextView tvBuy;
    public TextView tvSell;
    public TextView tvMarketInfo;

    public StockPositionListItem(Activity activity) {
        super(activity);
    }

    @Override
    protected void assignViews(View v) {
        // Set before calling super because super.assignViews calls initViewColors, which this
        // class overrides to color positionBtnContainer.
        positionBtnContainer = (LinearLayout) findViewById(R.id.ll_position_btn_container);
        super.assignViews(v);
    }

    @Override
    protected void initViewColors() {
        // Unlike the base version, this does not color gvExtras, and it sets the cancel button's
        // text color.
        llPublicContainer.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        findViewById(R.id.ll_stock_pos_item_bg).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        positionBtnContainer.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        findViewById(R.id.rl_extrainfo_container).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        ((TextView) findViewById(R.id.tv_public_cancel_trans)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        findViewById(R.id.line_bottom).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
    }

    @Override
    protected void onFinishInstantiate() {
        // The base call must come first: it builds the cells and sets the grid's column count
        // before the grid is hidden here.
        super.onFinishInstantiate();
        setCancelBtnShown(false);
        //不显示gv
        if (getGvExtras() != null) {
            getGvExtras().setVisibility(View.GONE);
        }
        // The buttons must exist before the loop, because the loop adds them to
        // positionBtnContainer.
        createButtons();
        // col counts only the entries that are not skipped, so extra and money-info entries do
        // not shift the buttons out of their columns.
        int col = -1;
        for (int i = 0; i < getConfigArray().size(); i++) {
            JSONObject jsonObject = (JSONObject) getConfigArray().get(i);
            if ("true".equalsIgnoreCase(jsonObject.getAsString("isExtra")) || "true".equalsIgnoreCase(jsonObject.getAsString("isMoneyInfo"))) {
                continue;
            }
            col++;
            float cellWidth = PbSTD.StringToValue(jsonObject.getAsString("cellWidth"));
            String pos = jsonObject.getAsString("pos");
            // Column 0 gets an empty spacer aligned by the entry's pos. Columns 1 to 3 get buy,
            // sell and market with the pos value middle, and columns past the fourth get no
            // wrapper. For example, visible entries with widths 2, 1, 1, 1 give a spacer of weight
            // 2 followed by three buttons of weight 1.
            if (col == 0) {
                addWrappedView(new View(mActivity), positionBtnContainer, cellWidth, pos);
            } else if (col == 1) {
                addWrappedView(tvBuy, positionBtnContainer, cellWidth, "middle");
            } else if (col == 2) {
                addWrappedView(tvSell, positionBtnContainer, cellWidth, "middle");
            } else if (col == 3) {
                addWrappedView(tvMarketInfo, positionBtnContainer, cellWidth, "middle");
            }
        }
    }

    @Override
    protected TextView filterTextViewCell(Activity activity, String fieldId) {
        // Field 64 gets a two-line PbAutoScaleTextView placeholder here, so getTextCell(int) can
        // cast this cell; other fields use the base class choice.
        if ("64".equalsIgnoreCase(fieldId)) {
            PbAutoScaleTextView view = new PbAutoScaleTextView(activity);
            view.setText("----\r\n----");
            return view;
        }
        return super.filterTextViewCell(activity, fieldId);
    }

    public void setOnSellClickeListener(View.OnClickListener onSelllistener) {
        // Each listener setter needs onFinishInstantiate to have run, since tvBuy, tvSell and
        // tvMarketInfo are null until createButtons.
        tvSell.setOnClickListener(onSelllistener);
    }

    public void setOnBuyClickeListener(View.OnClickListener onBuylistener) {
        tvBuy.setOnClickListener(onBuylistener);
    }

    public void setOnMarketClickeListener(View.OnClickListener onMarketlistener) {
        tvMarketInfo.setOnClickListener(onMarketlistener);
    }

    private void addWrappedView(View view, LinearLayout container, float weight, String pos) {
        LinearLayout lineLayout = new LinearLayout(mActivity);
        lineLayout.setGravity(OptionStockUtils.getGravity(pos));
        // The wrapper is added before its params are read so that it holds LinearLayout params.
        // The wrapper takes the column weight, while the wrapped view fills it.
        container.addView(lineLayout);
        lineLayout.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineLayout.getLayoutParams();
        params.weight = weight;
        params.width = 0;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lineLayout.setLayoutParams(params);
        LinearLayout.LayoutParams textViewParms = (LinearLayout.LayoutParams) view.getLayoutParams();
        textViewParms.width = ViewGroup.LayoutParams.MATCH_PARENT;
        textViewParms.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(textViewParms);
    }

    private void createButtons() {
        tvBuy = createButton(R.color.pb_color2, R.drawable.pb_trade_small_buyru);
        tvBuy.setTag("buyBtn");
        tvBuy.setText("买入");
        tvSell = createButton(R.color.pb_color3, R.drawable.pb_trade_small_maichu);
        tvSell.setTag("sellBtn");
        tvSell.setText("卖出");
        tvMarketInfo = createButton(R.color.pb_color1, R.drawable.pb_trade_small_hangqing);
        tvMarketInfo.setTag("marketBtn");
        tvMarketInfo.setText("行情");
    }

    private TextView createButton(int textColor, int drawableId) {
        TextView view = new TextView(mActivity);
        view.setTextColor(mActivity.getResources().getColor(textColor));
        Drawable drawable = getScaledDrawable(drawableId);
        // setCompoundDrawables draws with the bounds already set on the drawable, which is why
        // getScaledDrawable sets them. The drawable sits left of the text with 10 px of padding.
        view.setCompoundDrawables(drawable, null, null, null);
        view.setCompoundDrawablePadding(10);
        return view;
    }

    private Drawable getScaledDrawable(int id) {
        Drawable buyDrawable = mActivity.getResources().getDrawable(id);
        // Bounds are set to the drawable's intrinsic width and height.
        buyDrawable.setBounds(0, 0, buyDrawable.getIntrinsicWidth(), buyDrawable.getIntrinsicHeight());
        return buyDrawable;
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_stock_position_listitem;
    }

    @Override
    protected JSONArray getConfigArray() {
        // Both the base class cells and the button loop read this position config.
        return StockConfig.getInstance().getPositionJson();
    }
}
