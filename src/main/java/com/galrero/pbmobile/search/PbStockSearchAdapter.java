/*
 * Adapter that shows stock search results in a list, one row per data item, with an optional final
 * row for clearing history when showClearItem is set. getView picks the row type, reuses or
 * inflates the row's view holder, fills the name with a type label and the code with an optional
 * icon, then sets add/remove buttons from the watch-list state and applies theme colours. Each
 * bind attaches a fresh AddOrDeleteListener that captures the row position and holder, so a click
 * acts on the item currently shown in that recycled view.
 */
package com.galrero.pbmobile.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.PbNewSelfUIManager;
import com.galrero.pbmobile.selfstock.PbOnSelfChangeListener;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class PbStockSearchAdapter extends BaseAdapter implements Filterable {
    private static final int VIEW_TYPE_COUNT = 2;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_CLEAR = 1;
    /**
     * Held by reference, not copied; getCount and every bind read this list directly, so changes
     * to it show up on the next refresh.
     */
    private ArrayList<PbStockSearchDataItem> dataList;
    private LayoutInflater inflater;
    private Context context;
    private boolean showClearItem = false;
    private boolean hideTypeLabel = false; // 是否隐藏类型标签
    private Drawable zhlyDrawable;
    private Drawable zlhyCiDrawable;

    public PbStockSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> list, boolean showClearItem) {
        this(context, list, showClearItem, false);
    }

    public PbStockSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> list, boolean showClearItem, boolean hideTypeLabel) {
        this.dataList = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.showClearItem = showClearItem;
        this.hideTypeLabel = hideTypeLabel;

        // Bounds are set to the intrinsic size because an ImageSpan draws its drawable within its
        // bounds; without them the icon would not show.
        this.zhlyDrawable = context.getResources().getDrawable(R.drawable.pb_icon_zhly);
        this.zhlyDrawable.setBounds(0, 0, this.zhlyDrawable.getIntrinsicWidth(), this.zhlyDrawable.getIntrinsicHeight());
        this.zlhyCiDrawable = context.getResources().getDrawable(R.drawable.pb_icon_zlhy_ci);
        this.zlhyCiDrawable.setBounds(0, 0, this.zlhyCiDrawable.getIntrinsicWidth(), this.zlhyCiDrawable.getIntrinsicHeight());
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With showClearItem set, the last position is always the clear row whatever data sits there.
     * With a count of 5, position 4 is the clear row and 0 to 3 are items.
     */
    @Override
    public int getItemViewType(int position) {
        if (showClearItem) {
            if (position + 1 == getCount()) {
                return VIEW_TYPE_CLEAR;
            }
            return VIEW_TYPE_ITEM;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return showClearItem ? VIEW_TYPE_COUNT : super.getViewTypeCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int resultType = getItemViewType(position);
        ViewHolder holer = null;
        ViewHoler_QingKong holer_qk = null;
        // A new view is inflated and tagged with its holder; a reused view's tag tells which
        // holder type it carries.
        if (null == convertView) {
            synchronized (this) {
                switch (resultType) {
                    case VIEW_TYPE_CLEAR:
                        holer_qk = new ViewHoler_QingKong();
                        convertView = inflater.inflate(R.layout.pb_stocksearch_item_qingkongjl, null);
                        holer_qk.clearHistoryText = (TextView) convertView.findViewById(R.id.tv_clear_history);
                        convertView.setTag(holer_qk);
                        break;
                    case VIEW_TYPE_ITEM:
                        holer = new ViewHolder();
                        convertView = inflater.inflate(R.layout.pb_stocksearch_listview_item, null);
                        holer.addButton = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus);
                        holer.deleteButton = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus_del);
                        holer.nameText = (TextView) convertView.findViewById(R.id.tv_fast_search_item_name);
                        holer.codeText = (TextView) convertView.findViewById(R.id.tv_fast_search_item_code);
                        holer.bottomLine = convertView.findViewById(R.id.line_bottom);
                        convertView.setTag(holer);
                        break;
                }
            }
        } else {
            // If a recycled view's holder type differs from resultType, the matching holder stays
            // null and the binding blocks below skip that row.
            if (convertView.getTag() instanceof ViewHoler_QingKong) {
                holer_qk = (ViewHoler_QingKong) convertView.getTag();
            } else if (convertView.getTag() instanceof ViewHolder) {
                holer = (ViewHolder) convertView.getTag();
            }
        }

        if (VIEW_TYPE_ITEM == resultType && null != holer) {
            PbStockSearchDataItem item = dataList.get(position);
            StringBuilder name = new StringBuilder(item.name);
            // The first matching check wins, so an item that passes several checks gets only the
            // earliest label in this chain. Items that match none get no suffix.
            if (!hideTypeLabel) {
                if (PbDataTools.isStockGZQiQuan(item.market, item.groupFlag)) {
                    name.append("（股指期权）");
                } else if (PbDataTools.isStockQHQiQuan(item.market, item.groupFlag)) {
                    name.append("（期货期权）");
                } else if (PbDataTools.isStockQiQuan(item.market)) {
                    name.append("（期权）");
                } else if (PbDataTools.isStockZQ(item.market, item.groupFlag)) {
                    name.append("（个股）");
                } else if (PbDataTools.isStockBKIndex(item.market, item.groupFlag)) {
                    name.append("（板块）");
                } else if (PbDataTools.isStockIndex(item.market, item.groupFlag)) {
                    name.append("（指数）");
                } else if (PbDataTools.isStockQH(item.market, item.groupFlag)) {
                    name.append("（期货）");
                } else if (PbDataTools.isStockXH(item.market, item.groupFlag)) {
                    name.append("（现货）");
                }
            }
            holer.nameText.setText(name.toString());

            // 显示代码
            String displayCode;
            // Options, stocks, sector indices and indices always show their plain code; every
            // other type shows extcode when it is non-empty and falls back to code otherwise.
            if (PbDataTools.isStockQiQuan(item.market) || PbDataTools.isStockGZQiQuan(item.market, item.groupFlag) || PbDataTools.isStockQHQiQuan(item.market, item.groupFlag) || PbDataTools.isStockZQ(item.market, item.groupFlag) || PbDataTools.isStockBKIndex(item.market, item.groupFlag)
                    || PbDataTools.isStockIndex(item.market, item.groupFlag)) {
                displayCode = item.code;
            } else {
                if (item.extcode != null && !item.extcode.isEmpty()) {
                    displayCode = item.extcode;
                } else {
                    displayCode = item.code;
                }
            }
            // Flag 1 and flag 2 each add a different icon after the code; any other value shows
            // the code alone.
            int zhlyFlag = PbDataTools.getStockZhlyFlag(item.market, item.code, item.groupFlag);
            if (zhlyFlag == 1) {
                // The span runs from just after the space to the end of the text and replaces the
                // bracketed tag with the icon. For code "ABC" (length 3) the text is "ABC [main]"
                // and the span covers indices 4 to 10, exactly the six tag characters.
                SpannableString spanString = new SpannableString(displayCode + " [main]");
                spanString.setSpan(new ImageSpan(zhlyDrawable, ImageSpan.ALIGN_BASELINE), displayCode.length() + 1, displayCode.length() + 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holer.codeText.setText(spanString);
            } else if (zhlyFlag == 2) {
                SpannableString spanString = new SpannableString(displayCode + " [main]");
                spanString.setSpan(new ImageSpan(zlhyCiDrawable, ImageSpan.ALIGN_BASELINE), displayCode.length() + 1, displayCode.length() + 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holer.codeText.setText(spanString);
            } else {
                holer.codeText.setText(displayCode);
            }

            // 自选
            if (!PbNewSelfDataManager.getInstance().isExistInSelf(item.code, item.market)) {
                holer.addButton.setVisibility(View.VISIBLE);
                holer.deleteButton.setVisibility(View.INVISIBLE);
            } else {
                holer.addButton.setVisibility(View.INVISIBLE);
                holer.deleteButton.setVisibility(View.VISIBLE);
            }
            // Both buttons share one listener type; onClick tells them apart by comparing the
            // clicked view with the holder's buttons.
            holer.addButton.setOnClickListener(new AddOrDeleteListener(position, holer));
            holer.deleteButton.setOnClickListener(new AddOrDeleteListener(position, holer));
        }

        // 主题设置
        if (VIEW_TYPE_CLEAR == resultType && null != holer_qk) {
            // Colours are set on every bind rather than only at inflation, so recycled rows pick
            // up the current theme.
            holer_qk.clearHistoryText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
        } else if (VIEW_TYPE_ITEM == resultType && null != holer) {
            holer.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            holer.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            holer.bottomLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return null;
    }


    class ViewHolder {
        ImageView addButton;
        ImageView deleteButton;
        TextView nameText;
        TextView codeText;
        View bottomLine; // 分割线
    }

    class ViewHoler_QingKong{
        TextView clearHistoryText;
    }

    /**
     * Holds the position and holder from the bind that created it; each rebind replaces the
     * listener, which keeps position in step with the recycled row.
     */
    class AddOrDeleteListener implements View.OnClickListener {
        private ViewHolder holder;
        private int position;

        public AddOrDeleteListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int res = -1;

            // Adding needs context to be an Activity, because it is cast for the group chooser;
            // any other Context throws ClassCastException here.
            if (v == holder.addButton) {
                final PbCodeInfo codeInfo = new PbCodeInfo(dataList.get(position).market, dataList.get(position).code, dataList.get(position).groupOffset, dataList.get(position).name, dataList.get(position).groupFlag);
                // From here to the end of this block, dataList names this one-element local list
                // that is passed to the add call, not the adapter's field.
                ArrayList<PbCodeInfo> dataList = new ArrayList<>(1);
                dataList.add(codeInfo);
                res = PbNewSelfUIManager.getInstance().addToSelfWithGroupChoose((Activity) context, new PbOnSelfChangeListener() {
                    @Override
                    public void onSelfContractChange() {
                        // This callback may fire after the chooser finishes; it re-checks
                        // membership before switching the buttons, so a cancelled choice leaves
                        // them unchanged.
                        if (PbNewSelfDataManager.getInstance().isExistInSelf(codeInfo)) {
                            holder.addButton.setVisibility(View.INVISIBLE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                            PbSingleToast.makeText(context, "添加到自选", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSelfGroupChange() {

                    }
                }, "3", dataList);

                // Result mapping: zero or more means added, -1 means already present, -2 means the
                // limit was reached. Any other negative value shows no message and changes
                // nothing.
                if (res >= 0) {
                    holder.addButton.setVisibility(View.INVISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    PbSingleToast.makeText(context, "添加到自选", Toast.LENGTH_SHORT).show();
                } else if (res == -1) {
                    PbSingleToast.makeText(context, "自选已存在", Toast.LENGTH_SHORT).show();
                } else if (res == -2) {
                    PbSingleToast.makeText(context, "自选超过最大限制", Toast.LENGTH_SHORT).show();
                }
            } else if (v == holder.deleteButton) {
                PbCodeInfo delCodeInfo = new PbCodeInfo(dataList.get(position).market, dataList.get(position).code, dataList.get(position).groupOffset, dataList.get(position).name, dataList.get(position).groupFlag);

                res = PbNewSelfDataManager.getInstance().removeFromSelf(-1, -1, "", delCodeInfo);

                // Only a non-negative result flips the buttons back and shows the toast; a failed
                // removal leaves the row as it was.
                if (res >= 0) {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                    PbSingleToast.makeText(context, "该自选已删除", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
