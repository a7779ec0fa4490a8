/*
 * Shows a list of news items under a hint text that appears when there is nothing to show, and
 * opens a detail screen when a row is tapped. updateData copies the given items into one list that
 * the adapter owns a reference to, switches the hint and the list on or off, binds the default row
 * listener if none is set, and then tells the adapter to redraw. Theme colours are applied once
 * during construction and can be applied again through initViewColors.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbNews;
import com.galrero.pbmobile.stockdetail.PbNewsDetailActivity;
import com.galrero.pbmobile.stockdetail.PbNewsReportAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbQhDetailNewsView extends LinearLayout {
    protected Context mContext;
    private TextView hintView;
    private View contentView;
    private ListView listView;
    /**
     * Single list instance handed to the adapter in initView; updates copy items into it instead
     * of replacing it, so the adapter always reads the current contents.
     */
    private ArrayList<PbNews> newsList;
    private PbNewsReportAdapter newsAdapter;

    public PbQhDetailNewsView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout.LayoutParams layoutParams;
        contentView = LayoutInflater.from(context).inflate(R.layout.pb_hq_detail_qh_news_listview, null);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        hintView = contentView.findViewById(R.id.tv_hint);
        contentView.setLayoutParams(layoutParams);
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (listView == null) {
            listView = contentView.findViewById(R.id.pb_detail_news_listview);
            newsList = new ArrayList<>();
            newsAdapter = new PbNewsReportAdapter(mContext, newsList);
            listView.setAdapter(newsAdapter);
        }
        initViewColors();
        addView(contentView);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initViewColors() {
        contentView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        hintView.setTextColor(PbThemeManager.getInstance().getNoDataColor());
    }

    private void refreshNews(ArrayList<PbNews> newsList) {
        // A null list and an empty list both show the hint; INVISIBLE rather than GONE keeps the
        // list's space in the layout while hidden.
        if (newsList != null && !newsList.isEmpty()) {
            hintView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
        replaceNews(newsList);
        // The default listener is bound only when none is installed, so a listener set through
        // setOnClick is kept across updateData calls.
        if (listView.getOnItemClickListener() == null) {
            bindListeners();
        }
        newsAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (newsAdapter != null)
            newsAdapter.notifyDataSetChanged();
    }


    private void replaceNews(ArrayList<PbNews> newsList) {
        // Clearing and refilling in place keeps the adapter's reference valid; a null argument
        // leaves the list empty.
        this.newsList.clear();
        if (newsList != null) {
            this.newsList.addAll(newsList);
        }
    }

    private void bindListeners() {
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            PbQhDetailNewsView.this.onNewsItemClick(parent,view,position,id);
        });
    }

    private void onNewsItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        String NewsID = "";
        String Title = "";
        int typeID = 0;
        // A position that is past the end of the list still starts the detail screen, with an
        // empty id, an empty title and type 0.
        if (newsList != null && newsList.size() > position) {
            NewsID = newsList.get(position).NewsID;
            typeID = newsList.get(position).Type;
            Title = newsList.get(position).Title;
        }
        intent.putExtra("news_id", NewsID);
        intent.putExtra("typeid", typeID);
        intent.putExtra("news_title", Title);
        intent.setClass(mContext, PbNewsDetailActivity.class);
        mContext.startActivity(intent);
    }


    public void updateData(ArrayList<PbNews> newsList) {
        refreshNews(newsList);
    }

    /**
     * Can be called any time after construction because listView is found in initView; it replaces
     * any current listener, and refreshNews leaves it in place.
     */
    public void setOnClick(AdapterView.OnItemClickListener listener){
        listView.setOnItemClickListener(listener);
    }

    /**
     * Reflects the copy made by the last updateData, so it is true before the first update and
     * after an update with null.
     */
    public boolean dataEmpty() {
        // 是否有数据
        return newsList == null || newsList.size() == 0;
    }
}
