/*
 * Binds 7x24 real-time news items to list rows: a time label trimmed for today's items, HTML body
 * text, an optional picture, an optional typed headline and optional manager details. The picture
 * path is chosen by news type, prefixed with Env.baseUrl and loaded with Glide. Tapping the
 * picture opens it full-screen in ImageBrowserActivity. The no-argument constructor sets nothing,
 * so the caller must assign mContext and datas directly; getCount treats a null list as empty.
 */
package com.welbevo.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.activity.ImageBrowserActivity;
import com.welbevo.app.bean.home.RealNewsBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 7*24界面的数据adapter
 */
public class Home7x24HoursListAdapter extends BaseAdapter {
    public Activity mContext;
    public ArrayList<RealNewsBean> datas;

    /**
     * Caches the row's child views on the row's tag, so a recycled row is bound without looking
     * them up again.
     */
    public class ItemViewHolder {
        public LinearLayout ll_news_title;
        public ImageView iv_news_type_icon;
        public TextView tv_news_title;

        public LinearLayout ll_manager_info;
        public ImageView iv_manager_head;
        public TextView tv_manager_name;
        public TextView tv_manager_position;

        public TextView time;
        public TextView text;
        public ImageView img;
        public View line;
    }

    public Home7x24HoursListAdapter(){

    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is caught and the view is returned as it stands. A null time,
        // content or news type is bound as an empty value, so binding continues for the whole row.
        // If the exception comes before inflation, null is returned.
        try {
            final RealNewsBean bean = datas.get(position);
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.home_7x24_hours_layout,
                        null);

                holder = new ItemViewHolder();
                holder.ll_news_title = convertView.findViewById(R.id.ll_news_title);
                holder.iv_news_type_icon = convertView.findViewById(R.id.iv_news_type_icon);
                holder.tv_news_title = convertView.findViewById(R.id.tv_news_title);
                holder.ll_manager_info = convertView.findViewById(R.id.ll_manager_info);
                holder.iv_manager_head = convertView.findViewById(R.id.iv_manager_head);
                holder.tv_manager_name = convertView.findViewById(R.id.tv_manager_name);
                holder.tv_manager_position = convertView.findViewById(R.id.tv_manager_position);
                holder.time = convertView.findViewById(R.id.time);
                holder.text = convertView.findViewById(R.id.text);
                holder.img = convertView.findViewById(R.id.iv_news_img);
                holder.line = convertView.findViewById(R.id.line1);
                convertView.setTag(holder);
            }else{
                holder = (ItemViewHolder)convertView.getTag();
            }

            // A null time becomes an empty string here, so the contains() check below cannot
            // throw.
            String time_s = bean.getTime() == null ? "" : bean.getTime();
            // Today's date is formatted in the device's default locale and time zone. The match
            // below works only if the item time uses the same yyyy-MM-dd form.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf.format(new Date());
            // For an item from today, every space is stripped and then the date itself, so
            // "<today> 09:30" shows as "09:30". replaceAll treats today as a regex, which matches
            // literally because digits and hyphens are not special there.
            if(time_s.contains(today)){
                // 去掉日期中的空格字符
                time_s = time_s.replaceAll(" ", "");
                time_s = time_s.replaceAll(today, "");
                holder.time.setText(time_s);
            }else{
                // Items from other days show the raw time string unchanged.
                holder.time.setText(bean.getTime());
            }

            // The body is parsed as HTML so its tags render as styled text; a null body is bound
            // as empty.
            holder.text.setText(Html.fromHtml(bean.getContent() == null ? "" : bean.getContent()));
            // Items of type jin10data take their picture from pic_url, every other type from
            // sw_pic_url. The picture is shown only when the field for that type is non-empty;
            // otherwise the image view is hidden.
            if("jin10data".equals(bean.getNews_type()) && !TextUtils.isEmpty(bean.getPic_url())){
                holder.img.setVisibility(View.VISIBLE);
                // The stored path is relative and is joined to Env.baseUrl; the empty drawable is
                // shown if loading fails.
                Glide.with(mContext).load(Env.baseUrl + bean.getPic_url())
                        .error(R.drawable.empty).into(holder.img);
                // The tap passes the same joined URL as the imgSrc extra and plays activity_img_in
                // as the enter animation, with no exit animation.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ImageBrowserActivity.class);
                        intent.putExtra("imgSrc", Env.baseUrl + bean.getPic_url());
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(R.anim.activity_img_in, 0);
                    }
                });
            }else if(!"jin10data".equals(bean.getNews_type()) && !TextUtils.isEmpty(bean.getSw_pic_url())){
                holder.img.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(Env.baseUrl + bean.getSw_pic_url())
                        .error(R.drawable.empty).into(holder.img);
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ImageBrowserActivity.class);
                        intent.putExtra("imgSrc", Env.baseUrl + bean.getSw_pic_url());
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(R.anim.activity_img_in, 0);
                    }
                });
            }else{
                holder.img.setVisibility(View.GONE);
            }

            // A null news type maps to the empty string so the switch cannot throw. Only the three
            // 7x24 types show the headline bar with a type icon; any other type hides it.
            switch (bean.getNews_type() == null ? "" : bean.getNews_type()){
                case "7x24_fast_news":
                    // 划重点
                    holder.ll_news_title.setVisibility(View.VISIBLE);
                    holder.iv_news_type_icon.setVisibility(View.VISIBLE);
                    holder.tv_news_title.setText(bean.getTitle());
                    holder.iv_news_type_icon.setImageResource(R.drawable.fast_news_type_quick);
                    break;
                case "7x24_notice":
                    // 公告
                    holder.ll_news_title.setVisibility(View.VISIBLE);
                    holder.iv_news_type_icon.setVisibility(View.VISIBLE);
                    holder.tv_news_title.setText(bean.getTitle());
                    holder.iv_news_type_icon.setImageResource(R.drawable.fast_news_type_public);
                    break;
                case "7x24_living":
                    // 直播
                    holder.ll_news_title.setVisibility(View.VISIBLE);
                    holder.iv_news_type_icon.setVisibility(View.VISIBLE);
                    holder.tv_news_title.setText(bean.getTitle());
                    holder.iv_news_type_icon.setImageResource(R.drawable.fast_news_type_live);
                    break;
                default:
                    holder.ll_news_title.setVisibility(View.GONE);
                    holder.iv_news_type_icon.setVisibility(View.GONE);
                    break;
            }

            // Manager details show only when a manager name exists; the position text is bound as
            // it is, even if it is empty.
            if(TextUtils.isEmpty(bean.getManager_name())){
                holder.ll_manager_info.setVisibility(View.GONE);
            }else{
                holder.ll_manager_info.setVisibility(View.VISIBLE);
                holder.tv_manager_name.setText(bean.getManager_name());
                holder.tv_manager_position.setText(bean.getManager_position());
            }

            // 如果是第一条item，隐藏最上面的线条
            if (position == 0){
                // INVISIBLE keeps the line's space in the layout, so the first row keeps the same
                // height and offsets as the others.
                holder.line.setVisibility(View.INVISIBLE);
            }else {
                // A recycled view may have been at position 0 before, so the line must be shown
                // again explicitly.
                holder.line.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){

        }
        return convertView;
    }
}
