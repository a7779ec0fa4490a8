/*
 * Builds one row of a list from a JSON config array that each subclass supplies through
 * getConfigArray. assignViews looks up the row's cell container, extra-info grid, extra-info panel
 * and cancel button, then themes them. onFinishInstantiate reads the config, adds one weighted
 * text cell to llPublicContainer for each ordinary entry, and records each cell in textViews under
 * its subscriptionInfo with spaces removed. Callers later fetch cells by key or by child index to
 * fill in values, and show or hide the extra-info panel and the cancel button. onFinishInstantiate
 * relies on llPublicContainer already being set by assignViews.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class BaseListItemViewHolder<T extends Context> extends BaseViewHolder<T> {
    protected JSONArray configMgr;
    private JSONArray extraInfos;
    protected LinearLayout llPublicContainer;
    /**
     * 扩展信息的gridview
     */
    private GridView gvExtras;
    /**
     * 取消委托按钮
     */
    private View cancelBtn;
    /**
     * Cells keyed by subscriptionInfo with all spaces removed. A duplicate key keeps only the last
     * cell in the map, although every cell stays in the container.
     */
    protected Map<String, TextView> textViews;

    protected BaseListItemViewHolder(T mActivity) {
        super(mActivity);
    }

    public View getCancelBtn() {
        return cancelBtn;
    }

    public LinearLayout getPublicContainer() {
        return llPublicContainer;
    }

    private ViewGroup extraInfoContainer;

    public void setExtraInfoShown(boolean isShown) {
        if (extraInfoContainer == null) return;
        extraInfoContainer.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    public void setCancelBtnShown(boolean isShown) {
        if (cancelBtn == null) return;
        cancelBtn.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    public GridView getGvExtras() {
        return gvExtras;
    }

    public void setCancelTransListener(View.OnClickListener mCancelList) {
        setViewOnClickListener(cancelBtn, mCancelList);
    }

    public Map<String, TextView> getTextCells() {
        return textViews;
    }

    @Override
    protected void onFinishInstantiate() {
        configMgr = getConfigArray();
        // The config must hold at least one entry: an empty array makes the index -1 and the get
        // throws.
        JSONObject lastObject = (JSONObject) configMgr.get(configMgr.size() - 1);
        if ("true".equalsIgnoreCase(lastObject.getAsString("isExtra"))) {
            extraInfos = (JSONArray) lastObject.get("extraInfo");
        } else {
            //检查是否有扩展信息标记
            for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) configMgr) {
                // The loop does not stop at a match, so when several entries are flagged isExtra
                // the last one wins. With none flagged, extraInfos stays null on a fresh holder.
                if (!"true".equalsIgnoreCase(jsonObject.getAsString("isExtra"))) continue;
                extraInfos = (JSONArray) jsonObject.get("extraInfo");
            }
        }
        textViews = new HashMap<>();
        //初始化显示单元格
        for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) getConfigArray()) {
            // Money-info and extra entries get no row cell, so the child order of
            // llPublicContainer follows the remaining entries; getTextCell(int) relies on this
            // order.
            if ("true".equalsIgnoreCase(jsonObject.getAsString("isMoneyInfo"))
                    || "true".equalsIgnoreCase(jsonObject.getAsString("isExtra"))) continue;
            addCells(llPublicContainer, jsonObject);
        }
        llPublicContainer.requestLayout();
        if (getGvExtras() != null) {
            // A fully transparent selector hides the grid's press highlight.
            getGvExtras().setSelector(new ColorDrawable(0x00000000));
            // The column count reads the found extraInfos. For example,
            // 2 items give 1 column and 3 items give 2.
            if (OptionStockUtils.isEmpty(extraInfos)
                    || extraInfos.size() < 3) {
                getGvExtras().setNumColumns(1);
            } else {
                //大于等3个项目的话,显示2列
                getGvExtras().setNumColumns(2);
            }
        }
    }


    protected void addCells(LinearLayout container, JSONObject cellInfo) {
        // cellWidth becomes the layout weight below: widths 1, 1 and 2 give the cells a quarter, a
        // quarter and half of the row.
        float width = PbSTD.StringToValue(cellInfo.getAsString("cellWidth"));
        //将配置的界面元素加入到页面中
        final String fieldID = cellInfo.getAsString("subscriptionInfo");
        TextView view = filterTextViewCell(mActivity, fieldID);
        String key = fieldID.replace(" ", "");
        textViews.put(key, view);
        // Text gravity comes from the entry's pos key, while the layout gravity further down reads
        // position, a separate key.
        view.setGravity(OptionStockUtils.getGravity(cellInfo.getAsString("pos")) | Gravity.CENTER_VERTICAL);
        container.addView(view);

        view.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        float textSize = mActivity.getResources().getDimension(R.dimen.pb_xxh_font11);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The cast works because addView gave the view LinearLayout params. A width of 0 lets the
        // weight alone share out the row width.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = 0;
        params.weight = width;
        params.gravity = OptionStockUtils.getGravity(cellInfo.getAsString("position"));
        view.setLayoutParams(params);
    }

    /**
     * 筛选要显示的项目,在这里对一些项目做特殊处理
     */
    protected TextView filterTextViewCell(T activity, String fieldId) {
        TextView view = null;
        // Field 64 gets a plain TextView and every other field a PbAutoScaleTextView; all of them
        // start with a four-dash placeholder.
        if ("64".equalsIgnoreCase(fieldId)) {
            view = new TextView(activity);
        } else {
            view = new PbAutoScaleTextView(activity);
        }
        view.setText("----");
        return view;
    }

    public PbAutoScaleTextView getTextCell(int index) {
        // The index follows the order in which addCells added cells. A field 64 cell built by this
        // class is a plain TextView and fails this cast.
        return (PbAutoScaleTextView) llPublicContainer.getChildAt(index);
    }

    public TextView getTextCell(String keys) {
        // Returns null for an empty key or before any cell exists. Spaces in the key are ignored,
        // matching how addCells stored it.
        if (textViews.size() < 1 || TextUtils.isEmpty(keys)) return null;
        return textViews.get(keys.replace(" ", ""));
    }

    @Override
    protected void assignViews(View v) {
        llPublicContainer = (LinearLayout) findViewById(R.id.ll_public_container);
        gvExtras = (GridView) findViewById(R.id.gv_extrainfos);
        cancelBtn = findViewById(R.id.tv_public_cancel_trans);
        extraInfoContainer = (ViewGroup) findViewById(R.id.rl_extrainfo_container);
        // Colors are applied last because initViewColors uses the views found above, including
        // gvExtras.
        initViewColors();
    }

    protected void initViewColors() {
        findViewById(R.id.ll_background).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        findViewById(R.id.rl_extrainfo_container).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        findViewById(R.id.line_bottom).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        gvExtras.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_public_listitem_layout;
    }

    public void changeDropMenuState(int curState, int dealState) {
        if (curState == dealState) {
            //展开
            setExtraInfoShown(true);
        } else {
            //收起
            setExtraInfoShown(false);
        }
    }

    protected abstract JSONArray getConfigArray();
}
