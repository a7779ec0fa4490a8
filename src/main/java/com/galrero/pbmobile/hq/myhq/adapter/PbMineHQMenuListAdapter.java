/*
 * Feeds a horizontal menu with one title per PbMineHQModel. Each title is sized in one of two
 * ways. If the measured text of all items, each plus itemPadding, fits within the screen width,
 * every item gets an equal share of the screen. Otherwise each item gets its own text width plus
 * padding. The item at selection gets a bottom drawable and the highlight theme colour.
 * setSeclection only stores the index, so the change appears when the views are next built.
 */
package com.galrero.pbmobile.hq.myhq.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbMineHQMenuListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PbMineHQModel> modelList;
    private Context context;
    /**
     * Added to every measured text width, both in the running total and in the width given to an
     * item in the overflow case.
     */
    private static int itemPadding = 72; //in px

    Drawable selectedDrawable;
    private DisplayMetrics displayMetrics;
    /**
     * Not range checked; an index past the list simply highlights nothing.
     */
    private int selection = 0;
    /**
     * totalWidth and cachedCount cache the result of computeTotalWidth for one item count.
     */
    int totalWidth = 0;
    int cachedCount = 0;

    public PbMineHQMenuListAdapter(Context ctx,
                                   List<PbMineHQModel> models) {
        modelList = models;
        context = ctx;
        displayMetrics = getScreenSize(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One drawable instance is shared by all rows; its bounds are reset each time the selected
        // row is drawn.
        selectedDrawable = context.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_long);
    }

    public static DisplayMetrics getScreenSize(Context context) {
        Context appContext = context.getApplicationContext();
        return appContext.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {
        if (modelList == null) {
            return 0;
        }
        return modelList.size();
    }

    @Override
    public PbMineHQModel getItem(int position) {
        if (modelList == null || position >= getCount()) {
            return null;
        }

        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        PbMineHQModel model = modelList.get(position);
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.pb_wdhq_hlv_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.hlv_tv);
            holder.arrowView = (ImageView) view.findViewById(R.id.pb_setting_right_arrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The arrow is hidden in both branches; a footer row also hides its title.
        if (model.footer) {
            holder.titleView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.GONE);
        }

        Paint paint = new Paint();
        paint.setTextSize(holder.titleView.getTextSize());
        // Measured from shortName, not from the text finally shown, so relabelled types are still
        // sized by their shortName.
        int width = (int)paint.measureText(model.shortName);
        // Example: a 1080 px screen with 4 items whose texts total 300 px gives 300 + 4*72 = 588 <
        // 1080, so each item is 270 px wide. If the total reaches 1080, each item is its text
        // width + 72.
        if (computeTotalWidth(holder.titleView) < displayMetrics.widthPixels) {
            // getCount is at least 1 here because a row is being built, so the division cannot be
            // by zero.
            int itemW = getColumnWidth(getCount());
            holder.titleView.getLayoutParams().width = itemW;
            holder.titleView.setGravity(Gravity.CENTER);
        } else {
            holder.titleView.getLayoutParams().width = width + itemPadding;
            holder.titleView.setGravity(Gravity.CENTER);
        }
        int hqType = model.hqType;
        // These three hqType values show a fixed label in place of shortName.
        if (hqType == 2 || hqType == 7 || hqType == 12) {
            holder.titleView.setText("期权");
        } else {
            holder.titleView.setText(model.shortName);
        }

        // A footer item is never highlighted, even when it sits at the selected position.
        if (position == selection && model.footer == false) {
            // The drawable is stretched to the text width, so the mark spans the title text and
            // not the whole cell.
            selectedDrawable.setBounds(0, 0, width, selectedDrawable.getMinimumHeight());
            holder.titleView.setCompoundDrawables(null, null,null, selectedDrawable);
            holder.titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));//白天黑夜
        } else {
            holder.titleView.setCompoundDrawables(null, null,
                    null, null);
            holder.titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));//白天黑夜
        }
        view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_1"));//白天黑夜
        return view;
    }

    private int computeTotalWidth(TextView textView) {
        // The total is recomputed only when the item count differs from the cached one, or when
        // the cached total is 0.
        if (cachedCount == getCount() && totalWidth != 0) {
            return totalWidth;
        }
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        cachedCount = getCount();
        totalWidth = 0;
        for (int i = 0; i < cachedCount; i++) {
            int width = (int)paint.measureText(getItem(i).shortName);
            // For example, texts of 40, 60 and 50 px give (40+72) + (60+72) + (50+72) = 366.
            totalWidth += width + itemPadding;
        }
        return totalWidth;
    }

    private int getColumnWidth(int columns) {
        // Integer division drops the remainder; 1080 px over 7 columns gives 154 px each, leaving
        // 2 px unused.
        return displayMetrics.widthPixels / columns;
    }


    /**
     * Does not call notifyDataSetChanged; the highlight moves only when getView runs again.
     */
    public void setSeclection(int position) {
        this.selection = position;
    }

    public int getSelection(){
        return selection;
    }

    private static class ViewHolder {
        TextView titleView;
        ImageView arrowView;
    }
}
