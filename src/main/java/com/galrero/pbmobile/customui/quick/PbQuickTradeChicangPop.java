/*
 * Shows a full-screen-wide popup anchored to the bottom of a window, listing PbFutureOption rows
 * through the inner adapter. The list the adapter holds is the shared state: showWindow and
 * updateOptions replace it, getOptions returns it, and updatePush hands it with a quote record to
 * PbTradeUtils.updateContractChicangPush before redrawing the rows. A click on a row's cz view
 * goes through dispatchFanshouClick to the FanshouClick listener given to the constructor. The
 * close button dismisses the popup, and onThemeChanged re-applies the theme to the view tree and
 * resets the background colour.
 */
package com.galrero.pbmobile.customui.quick;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQuickTradeChicangPop extends PopupWindow
{
    /**
     * Root of the inflated layout; onThemeChanged re-themes it and the outline provider reads its
     * measured size.
     */
    View rootView;
    View closeButton;
    ListView listView;
    /**
     * Receives row clicks; it may be null, in which case clicks do nothing.
     */
    FanshouClick fanshouListener;

    PbCCListViewAdapter adapter;

    public PbQuickTradeChicangPop(Context context, FanshouClick listener)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, so it gets no layout params from one; they are
        // set explicitly on the next line.
        rootView = inflater.inflate(R.layout.pb_quick_trade_contracts_window, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        DisplayMetrics metrics = PbViewTools.getScreenSize(context);
        this.setContentView(rootView);
        this.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance()
                .getColorById("c_24_6")));
        this.setWidth(metrics.widthPixels);
        // The popup neither takes focus nor closes on outside touches, so it stays open until the
        // close button or a caller dismisses it.
        this.setOutsideTouchable(false);
        this.setFocusable(false);

        // Elevation only draws a shadow with an outline, so the provider below gives a rectangle
        // matching rootView's measured width and height.
        this.setElevation(PbViewTools.dip2px(context, 8.0f));
        ViewOutlineProvider provider = new ViewOutlineProvider()
        {
            @Override
            public void getOutline(View view, Outline outline)
            {
                outline.setRect(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
            }
        };
        rootView.setOutlineProvider(provider);

        closeButton = rootView.findViewById(R.id.pb_trade_pop_close);
        closeButton.setOnClickListener(
                (v -> {
                    onCloseClick(v);
                }));

        listView = (ListView) rootView.findViewById(R.id.pb_quick_trade_cc_listview);
        adapter = new PbCCListViewAdapter(context);
        listView.setAdapter(adapter);
        fanshouListener = listener;
    }

    private void onCloseClick(View view)
    {
        dismiss();
    }

    /**
     * Data is set before showing so the first layout already has rows; the window is placed at the
     * bottom of the window holding location, with no offset.
     */
    public void showWindow(ArrayList<PbFutureOption> datas, View location)
    {
        adapter.setDatas(datas);
        this.showAtLocation(location, Gravity.BOTTOM, 0, 0);
    }

    public void onThemeChanged()
    {
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
        this.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance()
                .getColorById("c_24_6")));
    }

    /**
     * Returns the very list last given to setDatas, or null if none was set.
     */
    public ArrayList<PbFutureOption> getOptions()
    {
        if (adapter != null)
        {
            return adapter.getDatas();
        }
        return null;
    }

    /**
     * Rows are redrawn only after the helper has run, so whatever it changed in the shared list
     * shows on screen.
     */
    public void updatePush(PbCodeInfo codeInfo, PbStockRecord stockRecord)
    {
        PbTradeUtils.updateContractChicangPush(getOptions(), codeInfo, stockRecord);
        adapter.notifyDataSetChanged();
    }

    public void updateOptions(ArrayList<PbFutureOption> options)
    {
        adapter.setDatas(options);
    }

    public class PbCCListViewAdapter extends BaseAdapter
    {
        /**
         * -1 means no row is checked; getView never reads this value.
         */
        private int checkedIndex = -1;

        public ArrayList<PbFutureOption> mDatas;
        public Context mContext;

        public PbCCListViewAdapter(Context context)
        {
            super();
            mContext = context;
        }

        public ArrayList<PbFutureOption> getDatas()
        {
            return mDatas;
        }

        public void setDatas(ArrayList<PbFutureOption> datas)
        {
            mDatas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // A null list counts as empty, so the ListView shows no rows.
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mDatas == null ? null : mDatas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * A value equal to the last index is ignored and the previous index kept. With 3 rows,
         * index 2 is dropped and 0 or 1 are stored. With 0 rows, -1 is the ignored value.
         */
        public void setCheckedIndex(int checkedIndex)
        {
            if (checkedIndex == getCount() - 1)
            {
                return;
            }
            this.checkedIndex = checkedIndex;
        }

        public int getCheckedIndex()
        {
            return checkedIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row and its cached holder; only new rows are inflated and searched
            // for their child views.
            View retView = convertView;
            ViewHolder holder = null;

            if (retView == null)
            {
                synchronized (this)
                {
                    holder = new ViewHolder();

                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    retView = inflater.inflate(R.layout.pb_fanshou_cc_listview_item, null);

                    holder.fxText = (TextView) retView.findViewById(R.id.pb_fanshou_fx);
                    holder.ccText = (TextView) retView.findViewById(R.id.pb_fanshou_cc);
                    holder.kyText = (TextView) retView.findViewById(R.id.pb_fanshou_ky);
                    holder.czText = (TextView) retView.findViewById(R.id.pb_fanshou_cz);
                    holder.kcjjText = (TextView) retView.findViewById(R.id.pb_fanshou_kcjj);
                    holder.zbykText = (TextView) retView.findViewById(R.id.pb_fanshou_zbyk);

                    retView.setTag(holder);
                }
            } else
            {
                holder = (ViewHolder) retView.getTag();
            }

            PbFutureOption stockRecord = (PbFutureOption) this.getItem(position);
            // Without an item the row is returned unbound and keeps whatever text it showed
            // before.
            if (stockRecord == null)
                return retView;

            holder.fxText.setText(stockRecord.jzStr);
            holder.ccText.setText(stockRecord.getCcNum());
            holder.kyText.setText(stockRecord.getKyNum());

            holder.kcjjText.setText(stockRecord.getAveragePrice());
            holder.zbykText.setText(stockRecord.getFDYK());

            // The profit text is parsed back to a number, and PbViewTools.getColor derives the
            // text colour from that value.
            float dblValue = PbSTD.StringToValue(stockRecord.getFDYK().toString());
            int pankouColor = PbViewTools.getColor(dblValue);
            holder.zbykText.setTextColor(pankouColor);

            // The listener is set again on every bind, so a recycled row dispatches the record it
            // shows now rather than the one it was first built for.
            holder.czText.setOnClickListener((v) ->
            {
                dispatchFanshouClick(stockRecord, v);
            });

            return retView;
        }

        private void dispatchFanshouClick(PbFutureOption pbFutureOption, View v)
        {
            if (fanshouListener != null)
            {
                fanshouListener.onFanshouClick(pbFutureOption);
            }
        }

        /**
         * Caches the six text views of a row so binding needs no findViewById calls.
         */
        public class ViewHolder
        {
            TextView fxText;
            TextView ccText;
            TextView kyText;
            TextView czText;
            TextView kcjjText;
            TextView zbykText;
        }

    }

    /**
     * Callback for the cz view of a row; it receives the PbFutureOption bound to that row.
     */
    public interface FanshouClick
    {
        public void onFanshouClick(PbFutureOption option);
    }

}
