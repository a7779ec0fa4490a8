/*
 * Builds the content view for a text notification dialog: a single-line title taken from the last
 * item, a list of expandable notification rows, and confirm and cancel buttons wired to the
 * caller's listeners. The button labels and the confirm colour depend on whether the last item
 * carries a non-empty url. The inner adapter keeps one expanded flag per row, with the first row
 * open. With exactly one row, it hides the title row and, through the shared mBtnCancel, divider
 * and dividerV fields, either clips the content to three lines or hides the cancel button and both
 * dividers. Row taps recompute the height with the last getTotalHeight arguments and report it to
 * the optional callback.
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
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.List;

public class PbMustReadMsgTextDialogViewHolder {
    private final Context context;
    private PbMustReadMsgAdapter adapter;
    private ListView listView;
    public View mRootView;
    public PbTextView mBtnConfirm;
    public PbTextView mBtnCancel;
    public PbTextView popTitle;
    public View divider;
    public View dividerV;

    /**
     * Defaults that row taps use until getTotalHeight stores the caller's values.
     */
    public int outTopHeight = 100;
    public int outLeftDistance = 28;

    public interface PbOnWindowChangeCallback{
        void adjustWindowHeight(int height);
    }

    /**
     * Optional; when it is null, row taps toggle without reporting a height.
     */
    PbOnWindowChangeCallback windowChangeCallback;

    public PbMustReadMsgTextDialogViewHolder(Context context, List<PbNotificationBean> items, View.OnClickListener cancelListener, View.OnClickListener confirmListener, PbOnWindowChangeCallback callback) {

        this.context = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.pb_must_read_msg_text_dialog, null, false);
        mRootView.setBackground(PbThemeManager.getInstance().createBackgroundRoundRectShape("c_7_1", "c_7_1"));

        popTitle = mRootView.findViewById(R.id.tv_pop_title);
        listView = mRootView.findViewById(R.id.lv_pop_msgs);

        mBtnConfirm = mRootView.findViewById(R.id.tv_confirm);
        mBtnConfirm.setOnClickListener(confirmListener);

        mBtnCancel = mRootView.findViewById(R.id.tv_cancle);
        mBtnCancel.setOnClickListener(cancelListener);

        divider = mRootView.findViewById(R.id.divider);
        divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_5"));

        dividerV = mRootView.findViewById(R.id.divider_v);
        dividerV.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_5"));

        windowChangeCallback = callback;

        adapter = new PbMustReadMsgAdapter(context, items);

        listView.setAdapter(adapter);

        listView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_4"));

        // The list must be non-empty, because the last item supplies the title and url; an empty
        // list makes get throw IndexOutOfBoundsException.
        PbNotificationBean bean = items.get(items.size() - 1);
        String url = bean.url;
        String title = bean.title;

        popTitle.setText(title);
        // Keeps the title to one line, ending with an ellipsis when it is too long.
        popTitle.setLines(1);
        popTitle.setMaxLines(1);
        popTitle.setEllipsize(TextUtils.TruncateAt.END);

        // With a url, both buttons get labels and the confirm button a distinct colour. Without
        // one, only the confirm label changes and the cancel button keeps its layout text; it is
        // hidden only when the list has a single row.
        if (url != null && !url.isEmpty()) {
            //可以跳转
            mBtnConfirm.setText("查看详情");
            mBtnCancel.setText("我知道了");
            mBtnConfirm.setTextColor(PbThemeManager.getInstance().getColorById("c_21_6"));

        } else {
            //不可跳转
            mBtnConfirm.setText("我知道了");
            mBtnConfirm.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));

        }

    }


    /**
     * Row view cache; titleLayout is the whole title row, hidden when only one row exists.
     */
    class ViewHolder {
        TextView titleView;
        View upArrow;
        View downArrow;
        TextView contentView;
        View bottomLine;
        PbRelativeLayout titleLayout;
    }

    /**
     * Returns 0 when the context, list or adapter is null. Otherwise it stores both arguments for
     * later row taps and adds fixed dip2px amounts of 60 and 48. It then measures every freshly
     * inflated row. Rows wrap at the screen width less the dip2px of twice leftDistance, so a
     * leftDistance of 28 subtracts dip2px of 56.
     */
    public int getTotalHeight(int topHeight,int leftDistance) {

        if (context != null && listView != null && adapter != null) {
            outTopHeight = topHeight;
            outLeftDistance = leftDistance;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            int totalHeight = 0;

            totalHeight += PbViewTools.dip2px(context,60);
            totalHeight += PbViewTools.dip2px(context,48);

            //外部左右距离
            int ww = w_screen - PbViewTools.dip2px(context,leftDistance*2);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ww,View.MeasureSpec.AT_MOST);
            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, listView);
                // A height spec of 0 is UNSPECIFIED, giving each row its natural height, so a
                // collapsed row adds only its title row.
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
            if (null != items && !items.isEmpty()) {
                // The flag array exists only for a non-empty list, and the first row starts
                // expanded.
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
                    // The background is set only on fresh inflation; recycled rows keep it.
                    view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
                    holder = new ViewHolder();
                    holder.titleLayout = view.findViewById(R.id.prlayout_title);
                    holder.titleView = view.findViewById(R.id.ptv_title);
                    holder.upArrow = view.findViewById(R.id.iv_uparrow);
                    holder.downArrow = view.findViewById(R.id.iv_downarrow);
                    holder.contentView = view.findViewById(R.id.ptv_content);
                    holder.bottomLine = view.findViewById(R.id.line_bottom);

                    view.setTag(holder);
                }
            } else {
                holder = (ViewHolder) view.getTag();
            }

            PbNotificationBean bean = items.get(position);
            // Blank fields get "" so that recycled rows never show stale text.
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

            if (position == (getCount() - 1)) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }

            // With one row there is no title row, and because selected[0] is true the content
            // stays visible with no listener to collapse it. Since getTotalHeight also calls
            // getView, it repeats these changes to the outer views.
            if (getCount() == 1) {
                holder.titleLayout.setVisibility(View.GONE);
                holder.contentView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
                PbNotificationBean bean1 = getNotification(items.size() - 1);
                // With a url, the content is clipped to three lines; without one, the dialog keeps
                // only the confirm button.
                if (bean1.url != null && !bean1.url.isEmpty()) {
                    holder.contentView.setLines(3);
                    holder.contentView.setMaxLines(3);
                    holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    mBtnCancel.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    dividerV.setVisibility(View.GONE);
                }
            } else {
                // Restores the title row, which a single-row bind may have hidden on this recycled
                // view.
                holder.titleLayout.setVisibility(View.VISIBLE);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The flag changes before measuring, so the reported height reflects the
                        // new state. The height uses outTopHeight and outLeftDistance, which are
                        // either the last values given to getTotalHeight or the defaults.
                        selected[position] = !(selected[position]);
                        PbMustReadMsgAdapter.this.notifyDataSetChanged();

                        int w_totalHeightH = getTotalHeight(outTopHeight,outLeftDistance);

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
