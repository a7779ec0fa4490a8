/*
 * Binds one option position row. The config from OptionListConfigs drives the base class's column
 * text views. This class finds its own due-date, days-left, guarantee and flag-icon views and
 * offers setters that an adapter calls for each row. Theme colors are applied once, right after
 * the views are assigned.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

public class OptionPositionListItem extends BaseListItemViewHolder<Context> {

    private TextView dueDateView;
    private ImageView bdbzIconView;
    private TextView guaranteeView, daysLeftView;

    public OptionPositionListItem(Context context)
    {
        super(context);

    }

    @Override
    protected void onFinishInstantiate()
    {
        super.onFinishInstantiate();
    }

    @Override
    protected JSONArray getConfigArray()
    {
        return OptionListConfigs.getInstance().getPositionJson();
    }

    public void setDueDate(String dueDate)
    {
        dueDateView.setText(dueDate);
    }

    public void setDaysLeft(int daysLeft, CharSequence cs)
    {
        // More than six days uses theme color c_1_1; six or fewer, including zero and negatives,
        // uses the up color, so 7 is drawn plain and 6 is highlighted.
        int color = daysLeft > 6 ? PbThemeManager.getInstance().getColorById("c_1_1") : PbThemeManager.getInstance().getUpColor();
        daysLeftView.setTextColor(color);
        daysLeftView.setText(cs);
    }

    public void setGuarantee(String text, String mmbz, String bdbz, int bdbzResId)
    {
        // The icon and text are hidden when mmbz is "0" or bdbz is "1"; otherwise both are shown.
        // Here the icon is set as a background, while setBDBZ sets its image.
        if ("0".equals(mmbz) || "1".equals(bdbz))
        {
            bdbzIconView.setVisibility(View.GONE);
            guaranteeView.setVisibility(View.GONE);
        } else
        {
            bdbzIconView.setVisibility(View.VISIBLE);
            guaranteeView.setVisibility(View.VISIBLE);
            bdbzIconView.setBackgroundResource(bdbzResId);
            guaranteeView.setText(text);
        }
    }

    public void setOptionType(int iconResId)
    {
        // The config must contain a "64" column; otherwise there is no view to attach the icon to.
        TextView optionCode = textViews.get("64");
        Drawable drawable = mActivity.getResources().getDrawable(iconResId);
        // 设置文字与图标的间距
        int padding = PbViewTools.dip2px(mActivity, 5.0F);
        // setCompoundDrawables draws using the drawable's bounds, so they are set to the intrinsic
        // size first; without bounds the icon would not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        optionCode.setCompoundDrawables(drawable, null, null, null);
        optionCode.setCompoundDrawablePadding(padding);
    }

    @Override protected void assignViews(View convertView)
    {
        // llPublicContainer is a base-class field and must be assigned here.
        llPublicContainer = (LinearLayout) findViewById(R.id.ll_public_container);
        dueDateView = (TextView) findViewById(R.id.tv_due_date);
        daysLeftView = (TextView) findViewById(R.id.tv_due_days_left);
        guaranteeView = (TextView) findViewById(R.id.tv_guarantee);
        bdbzIconView = (ImageView) findViewById(R.id.iv_bdbz);
        // Runs after the lookups because initViewColors uses dueDateView and guaranteeView.
        initViewColors();
    }

    @Override
    protected void initViewColors()
    {
        findViewById(R.id.ll_bg_pos_item).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        dueDateView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        guaranteeView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        findViewById(R.id.line_bottom).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        ((ImageView)findViewById(R.id.iv_qi_icon)).setImageResource(PbContractDetailUtil.getQiIconResId());
    }

    @Override protected int getViewResId()
    {
        return R.layout.pb_option_stock_position_list_item;
    }

    public void setBDBZ(int beiFlagImageResId)
    {
        bdbzIconView.setImageResource(beiFlagImageResId);
    }
}
