/*
 * Builds the content view for a dialog that lists must-read notifications as expandable rows, with
 * one confirm button that reports to the caller's click listener. The inner adapter keeps one
 * expanded flag per row, and only the first row starts open. Tapping a row flips its flag and
 * rebinds the list. It then recomputes the full content height through getTotalHeight and passes
 * it to adjustWindowHeight on the optional callback. The host embeds mRootView and can reach
 * mBtnConfirm directly.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.List;

public class PbMustReadMsgDialogViewHolder {
    private final Context context;
    private PbMustReadMsgAdapter adapter;
    private ListView listView;
    public View mRootView;
    public PbTextView mBtnConfirm;

    /**
     * Optional; when it is null, row taps still toggle but no height is reported.
     */
    PbOnWindowChangeCallback windowChangeCallback;

    public interface PbOnWindowChangeCallback{
        void adjustWindowHeight(int height);
    }



    public PbMustReadMsgDialogViewHolder(Context context, List<PbNotificationBean> items, View.OnClickListener listener, PbOnWindowChangeCallback callback) {

        this.context = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.pb_must_read_msg_dialog, null, false);
        mRootView.setBackground(PbThemeManager.getInstance().createBackgroundRoundRectShape("c_7_1", "c_7_1"));
        listView = mRootView.findViewById(R.id.lv_pop_msgs);

        mBtnConfirm = mRootView.findViewById(R.id.pb_dialog_btn_pos);
        mBtnConfirm.setOnClickListener(listener);

        windowChangeCallback = callback;

        adapter = new PbMustReadMsgAdapter(context, items);

        listView.setAdapter(adapter);
    }


    /**
     * Caches a row's child views and is stored as the row's tag, so a recycled row is rebound
     * without looking its views up again.
     */
    class ViewHolder {
        TextView titleView;
        View upArrow;
        View downArrow;
        TextView contentView;
        View bottomLine;
    }

    /**
     * Returns 0 when the context, list or adapter is null. Otherwise it adds fixed dip2px amounts
     * of 60 and 48 to the measured height of every row. Each row is freshly inflated through
     * getView, so its height follows the current expanded flags. Rows are measured against the
     * screen width less dip2px of 56: if that comes to 168 on a 1080-pixel-wide screen, rows wrap
     * at 912 pixels.
     */
    public int getTotalHeight() {

        if (context != null && listView != null && adapter != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            int totalHeight = 0;
            totalHeight += PbViewTools.dip2px(context,60);
            totalHeight += PbViewTools.dip2px(context,48);
            int ww = w_screen - PbViewTools.dip2px(context,14*2+14*2);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ww,View.MeasureSpec.AT_MOST);
            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, listView);
                // A height spec of 0 is UNSPECIFIED mode, so each row reports its natural height.
                // A collapsed row counts only its title line, because its content is GONE.
                item.measure(widthMeasureSpec, 0);
                totalHeight += item.getMeasuredHeight();
            }
            return totalHeight;
        }
        return 0;
    }

    class PbMustReadMsgAdapter extends BaseAdapter {
        private List<PbNotificationBean> items;
        private boolean[] selected;
        private Context context;

        @Override
        public Object getItem(int i) {
            return getNotification(i);
        }

        public PbMustReadMsgAdapter(Context context, List<PbNotificationBean> items) {
            this.context = context;
            this.items = items;
            // The flag array is created only for a non-empty list, with one flag per item and the
            // first row expanded.
            if (null != items && !items.isEmpty()) {
                selected = new boolean[items.size()];
                selected[0] = true;
                for (int i = 1, l = items.size(); i < l; i++) {
                    selected[i] = false;
                }
            }
        }


        @Override
        public int getCount() {
            return items.size();
        }

        public PbNotificationBean getNotification(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;

            if (null == view) {
                synchronized (this) {
                    view = LayoutInflater.from(context).inflate(R.layout.pb_must_read_msg_listview_item, null);
                    holder = new ViewHolder();
                    holder.titleView = (TextView) view.findViewById(R.id.ptv_title);
                    holder.upArrow = view.findViewById(R.id.iv_uparrow);
                    holder.downArrow = view.findViewById(R.id.iv_downarrow);
                    holder.contentView =  view.findViewById(R.id.ptv_content);
                    holder.bottomLine = view.findViewById(R.id.line_bottom);
                    view.setTag(holder);
                }
            } else {
                holder = (ViewHolder) view.getTag();
            }

            PbNotificationBean bean = items.get(position);
            // Empty titles and contents are set to "" so that a recycled row never keeps the
            // previous item's text.
            if (!TextUtils.isEmpty(bean.title)) {
                holder.titleView.setText(bean.title);
            } else {
                holder.titleView.setText("");
            }
            if (!TextUtils.isEmpty(bean.content)) {
                holder.contentView.setText(bean.content);
            } else {
                holder.contentView.setText("");
            }

            if (selected[position]) {
                holder.upArrow.setVisibility(View.VISIBLE);
                holder.downArrow.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);
            } else {
                holder.upArrow.setVisibility(View.GONE);
                holder.downArrow.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
            }

            // The last row drops its bottom separator.
            if (position == (getCount() - 1)) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }

            // A lone row gets no arrows and no click listener, so it stays expanded, since
            // selected[0] starts true.
            if (getCount() == 1) {
                holder.upArrow.setVisibility(View.GONE);
                holder.downArrow.setVisibility(View.GONE);
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The flag is flipped before the height is measured, so the reported
                        // height already reflects the new expanded state.
                        selected[position] = !(selected[position]);
                        PbMustReadMsgAdapter.this.notifyDataSetChanged();


                        int w_totalHeightH = getTotalHeight();

                        if (windowChangeCallback != null) {
                            windowChangeCallback.adjustWindowHeight(w_totalHeightH);
                        }
                    }
                });
            }

            return view;
        }
    }

}
