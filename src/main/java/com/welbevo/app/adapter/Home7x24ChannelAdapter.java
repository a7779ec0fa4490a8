/*
 * Shows news channels as pill-shaped labels, one row per NewsChannelBean, and tracks which one is
 * selected. getView paints the row at selectItem with white text on a blue gradient and every
 * other row with blue text on grey. Tapping a label stores its position and asks the owning
 * fragment to reload the 7x24 feed for that channel's id. The fields can be set directly, but
 * getView needs datas, mCtx and fragment to be set first.
 */
package com.welbevo.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbevo.app.R;
import com.welbevo.app.bean.home.NewsChannelBean;
import com.welbevo.app.fragment.SywgqhHomeFragment;

import java.util.ArrayList;

/**
 * * 7*24界面的频道adapter
 */
public class Home7x24ChannelAdapter extends BaseAdapter {
    /**
     * Position of the highlighted channel; it starts at 0, so the first channel is highlighted
     * until another is chosen.
     */
    private int selectItem;
    public Activity mCtx;
    public SywgqhHomeFragment fragment;
    public ArrayList<NewsChannelBean> datas;

    private class Holder {
        public TextView tv_channel;
    }

    public Home7x24ChannelAdapter(){

    }

    public Home7x24ChannelAdapter(Activity mCtx, SywgqhHomeFragment fragment,
                                  ArrayList<NewsChannelBean> datas){
        this.mCtx = mCtx;
        this.fragment = fragment;
        this.datas = datas;
        selectItem = 0;
    }

    @Override
    public int getCount() {
        if (datas == null){
            return 0;
        }
        return datas.size();
    }

    // 切换选中频道调用
    public void setSelectItem(int position){
        // Only the stored index changes; a row picks up the new highlight the next time getView
        // binds it.
        this.selectItem = position;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position,View view,ViewGroup parent) {

        final NewsChannelBean bean = datas.get(position);
        Holder holder = null;
        if (view == null) {
            view = mCtx.getLayoutInflater().inflate(R.layout.home_7x24_channel_item,null);
            holder = new Holder();
            holder.tv_channel = view.findViewById(R.id.tv_channel);
            view.setTag(holder);
        }else {
            holder = (Holder)view.getTag();
        }

        holder.tv_channel.setText(bean.getName());

        if (position == selectItem){
            holder.tv_channel.setTextColor(ContextCompat.getColor(mCtx, R.color.white));
            holder.tv_channel.setBackgroundResource(R.drawable.shape_gradient_blue_corners_11);
        }else {
            holder.tv_channel.setTextColor(ContextCompat.getColor(mCtx, R.color.blue_7x24));
            holder.tv_channel.setBackgroundResource(R.drawable.shape_grey_corners_11);
        }

        // The listener is replaced on every bind, so it always holds this row's current position
        // and bean, even when the view is recycled.
        holder.tv_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换到不同的频道
                if (selectItem != position){
                    selectItem = position;
                    fragment.fresh7x24(bean.getId());
                }
            }
        });

        return view;
    }
}
