/*
 * Draws the channel title tabs of the finance news area and tracks which tab is selected. Each tab
 * gets a fixed width of widthPx and bold text. The selected tab also gets selectColor text at 17sp
 * and an underline in the same color. Tapping a tab records it and calls the fragment's
 * freshPbNewsTitle with its position. The fields can be set directly or through the five-argument
 * constructor.
 */
package com.welbevo.app.adapter;

import android.app.Activity;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Dimension;

import com.welbevo.app.R;
import com.welbevo.app.bean.home.HomeTitleBean;
import com.welbevo.app.fragment.SywgqhHomeFragment;

import java.util.ArrayList;

/**
 * * 财经中心频道标题adapter
 */
public class HomeNewsTitleAdapter extends BaseAdapter {

    private int selectItem;
    public Activity mCtx;
    public SywgqhHomeFragment fragment;
    public ArrayList<HomeTitleBean> data;
    /**
     * Width in pixels applied to each tab's title layout; it is 200 unless the constructor or the
     * caller sets another value.
     */
    public int widthPx = 200;
    /**
     * A color resource id, not a color value; it is resolved through getResources each time a row
     * is drawn.
     */
    public int selectColor = R.color.sywg_color_333;

    public HomeNewsTitleAdapter(){
        selectItem = 0;
    }

    public HomeNewsTitleAdapter(Activity mCtx, SywgqhHomeFragment fragment,
                                ArrayList<HomeTitleBean> datas, int widthPx,
                                int selectColor){
        this.mCtx = mCtx;
        this.fragment = fragment;
        this.widthPx = widthPx;
        this.selectColor = selectColor;
        this.data = datas;
        selectItem = 0;
    }

    @Override
    public int getCount() {
        if (data == null){
            return 0;
        }
        return data.size();
    }

    // 当前选中
    public void setSelectedItem(int position) {
        this.selectItem = position;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position,View view,ViewGroup parent) {
        final HomeTitleBean bean = data.get(position);
        // A fresh row is inflated on every call and the recycled view is not reused. The selected
        // size, color and line therefore never carry over to an unselected row, which keeps the
        // layout's default text size.
        view = mCtx.getLayoutInflater().inflate(R.layout.home_fragment_news_menu,null);

        final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_title);
        TextView text = (TextView) view.findViewById(R.id.text_title);
        View line = view.findViewById(R.id.view_line);
        TextPaint tp = text.getPaint();
        tp.setFakeBoldText(true);        // 字体加粗
        if(selectItem == position){
            text.setTextColor(mCtx.getResources().getColor(selectColor));
            text.setTextSize(Dimension.SP, 17);
            line.setVisibility(View.VISIBLE);
            line.setBackgroundColor(mCtx.getResources().getColor(selectColor));
        } else {
            text.setTextColor(mCtx.getResources().getColor(R.color.sywg_color_333));
            line.setVisibility(View.INVISIBLE);
        }

        // The cast requires layout_title's parent in the row layout to be a LinearLayout. The
        // width is set before the row is attached, so it takes effect at the first layout pass.
        LinearLayout.LayoutParams  layoutParams = (LinearLayout.LayoutParams)layout.getLayoutParams();
        layoutParams.width = widthPx;

        text.setText(bean.getTitle());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换到选中的频道
                selectItem = position;
                fragment.freshPbNewsTitle(position);

            }
        });

        return view;
    }
}
