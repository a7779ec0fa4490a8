/*
 * Builds the content view for a picture notification dialog. The bitmap fills an image view wired
 * to the child click listener, and a cancel icon is wired to the cancel listener. getTotalHeight
 * fits the bitmap's display-scaled size inside the screen, less top/bottom and side margins,
 * keeping its aspect ratio. It returns the resulting content height and stores in leftMargin the
 * side margin that centres the image, which reLayout can apply. The last topHeight and
 * leftDistance passed in are kept in public fields, and the inner adapter's row taps recompute the
 * height with them and hand it to the optional callback.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.List;

public class PbMustReadMsgPicDialogViewHolder {
    private final Context context;
    private ImageView imageView;
    public View mRootView;
    public PbTextView mBtnConfirm;
    public PbTextView mBtnCancel;
    private ImageView cancelImageView;
    /**
     * Written by getTotalHeight and 0 until that runs.
     */
    public int leftMargin = 0;
    /**
     * Defaults that the adapter's row taps use until getTotalHeight stores the caller's values.
     */
    public int outTopHeight = 100;
    public int outLeftDistance = 28;

    public interface PbOnWindowChangeCallback{
        void adjustWindowHeight(int height);
    }

    /**
     * Kept only when a bitmap is given; without one, getTotalHeight counts no image height.
     */
    private Bitmap bitmap;

    PbOnWindowChangeCallback windowChangeCallback;

    public PbMustReadMsgPicDialogViewHolder(Context context, Bitmap bitmap, View.OnClickListener cancelListener, View.OnClickListener childListener, PbOnWindowChangeCallback callback) {

        this.context = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.pb_must_read_msg_pic_dialog, null, false);

        imageView = mRootView.findViewById(R.id.lv_pop_imageview);
        imageView.setOnClickListener(childListener);


        cancelImageView = mRootView.findViewById(R.id.iv_cancel);
        cancelImageView.setOnClickListener(cancelListener);


        windowChangeCallback = callback;

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            this.bitmap = bitmap;
        }

    }

    /**
     * Casts to RelativeLayout.LayoutParams, so the image view must sit in a RelativeLayout. It
     * applies the same margin on both sides and reassigns the params so the view is laid out
     * again. Passing leftMargin after getTotalHeight centres the image.
     */
    public void reLayout(int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        params.leftMargin = margin;
        params.rightMargin = margin;
        imageView.setLayoutParams(params);
    }

    /**
     * Returns 0 when there is no context. The image's height budget is the screen height minus
     * dip2px(40) minus twice the dip2px of topHeight. Its width budget is the screen width minus
     * the dip2px of twice leftDistance. The result is dip2px(40) plus the fitted image height.
     */
    public int getTotalHeight(int topHeight, int leftDistance) {

        if (context == null) {
            return 0;
        }
        outTopHeight = topHeight;
        outLeftDistance = leftDistance;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        int totalHeight = 0;
        totalHeight += PbViewTools.dip2px(40);
        //外部高度
        int topHeightIdp = PbViewTools.dip2px(topHeight);
        //外部左右距离
        int marginIdp = PbViewTools.dip2px(context, leftDistance * 2);
        int w_width = w_screen - marginIdp;
        int marginTopBottom = topHeightIdp * 2;
        int h_height = h_screen - totalHeight - marginTopBottom;
        float w = 0.0f;
        //图片 适配逻辑
        if (bitmap != null) {
            // These sizes are converted from the bitmap's density to the display's density.
            w = bitmap.getScaledWidth(dm);
            float h_bitmap = bitmap.getScaledHeight(dm);
            float multi = 0.0f;
            if (w > 0) {
                //缩放比例
                multi = h_bitmap / w;
            }
            // Tall or square images clamp their height first and wide ones their width first. The
            // second clamp, at the same ratio, keeps the result inside both bounds. Example: a
            // 1200 by 600 image has a ratio of 0.5. A width budget of 1000 makes it 1000 by 500,
            // and a height budget of 400 then brings it to 800 by 400.
            if (multi >= 1.0f) {
                //高度适配
                if (h_bitmap >= h_height) {
                    h_bitmap = h_height;
                    w = h_bitmap / multi;
                }
                //宽度适配
                if (w > w_width) {
                    w = w_width;
                    h_bitmap = multi * w;
                }
            } else {
                //宽度适配
                if (w >= w_width) {
                    w = w_width;
                    h_bitmap = multi * w;
                }
                //高度适配
                if (h_bitmap > h_height) {
                    h_bitmap = h_height;
                    w = h_bitmap / multi;
                }
            }

            // The compound assignment truncates the float height toward zero when adding it to the
            // int total.
            totalHeight += h_bitmap;

        }

        // Half the unused width goes on each side, so a 1000-pixel budget and an 800-pixel image
        // give 100. With no bitmap, w stays 0 and leftMargin becomes half the width budget.
        int target = (w_width - (int) w) / 2;
        leftMargin = target;

        return totalHeight;
    }


    /**
     * Row view cache for the adapter, stored as the row's tag.
     */
    class ViewHolder {
        TextView titleView;
        View upArrow;
        View downArrow;
        TextView contentView;
        View bottomLine;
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
            // One expanded flag per item with the first row open; no array is made for an empty
            // list.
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
            // Blank fields are set to "" so a recycled row drops the previous item's text.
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

            // A lone row also hides its title and arrows and gets no click listener, so it stays
            // expanded.
            if (getCount() == 1) {
                holder.titleView.setVisibility(View.GONE);
                holder.upArrow.setVisibility(View.GONE);
                holder.downArrow.setVisibility(View.GONE);
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Flips the flag, rebinds the list, then reuses the last getTotalHeight
                        // arguments. That call also rewrites leftMargin, and the height it reports
                        // comes from the bitmap fit.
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
