/*
 * Page holder for the option position list: a header GridView for summary cells above the base
 * class's content list, with one setAdapter overload for each. Columns come from the same position
 * config the rows use. filterCellName colors the part of cell text before a "/" with theme color
 * c_1_1.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPostionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;

public class OptionPositionViewHolder<C extends Context> extends BaseOptionStockViewHolder<C> {

    private GridView headerGridView;

    public OptionPositionViewHolder(C context)
    {
        super(context);
    }

    public GridView getHeaderGridView()
    {
        return headerGridView;
    }

    @Override
    protected JSONArray getConfig()
    {
        return OptionListConfigs.getInstance().getPositionJson();
    }

    public void setAdapter(OptionPostionHeaderAdapter adapter)
    {
        headerGridView.setAdapter(adapter);
    }

    public void setAdapter(OptionPositionAdapter adapter)
    {
        getContentList().setAdapter(adapter);
    }

    @Override protected void assignViews(View convertView)
    {
        // Base views are assigned first, then the header grid is found and themed.
        super.assignViews(convertView);

        headerGridView = (GridView) findViewById(R.id.gv_position_header);
        applyThemeColors();
    }

    private void applyThemeColors()
    {
        findViewById(R.id.ll_background_position).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        // The grid ends up with c_4_12, because the headerGridView call after this one sets the
        // same view's background last.
        findViewById(R.id.gv_position_header).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        headerGridView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
    }

    @Override
    protected CharSequence filterCellName(String src)
    {
        // "12.50/3.2%" becomes "12.50" in c_1_1 followed by plain "/3.2%". "/5%" splits into an
        // empty price and "5%", giving just "/5%". Text without "/" goes to the base class.
        if (TextUtils.isEmpty(src))
            return super.filterCellName(src);
        if (src.contains("/"))
        {
            String[] arr = src.split("/");
            SpannableStringBuilder cs = new SpannableStringBuilder();
            String price = arr.length > 0 ? arr[0] : "";
            if (!TextUtils.isEmpty(price))
            {
                SpannableString ss = new SpannableString(price);
                ss.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1")), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                cs.append(ss);
            }
            // split drops a trailing empty part, so the second part may be missing
            String precent = arr.length > 1 ? arr[1] : "";
            if (!TextUtils.isEmpty(precent))
            {
                cs.append("/");
                cs.append(precent);
            }
            return cs;
        } else
        {
            return super.filterCellName(src);
        }
    }

    @Override protected int getViewResId()
    {
        return R.layout.pb_option_stock_position;
    }

    // 给持仓列表添加item的事件处理
    public void setOnItemClickedListener(AdapterView.OnItemClickListener listener)
    {
        // Row clicks go to lvContent, the list set up by the base class.
        lvContent.setOnItemClickListener(listener);
    }
}
