/*
 * Shows the main and sub chart indicators the user has not yet selected, each with an add button.
 * The two unselected lists from PbIndexManager are flattened into one list: a main title row, the
 * main items, a sub title row, then the sub items. One boundary index tells the sections apart.
 * Pressing add removes the item from both the flat list and its unselected list, appends it to the
 * matching selected list, and immediately saves that selected list through PbIndexManager.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * 功能:指标设置管理新增
 */
public class PbIndicatorAddActivity extends PbBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    /**
     * Kept alongside combinedList because the flat list holds separate copies of the element
     * references; both must be updated when an item is added.
     */
    private ArrayList<PbIndexBean> unselectedMainIndexes;
    private ArrayList<PbIndexBean> unselectedSubIndexes;
    /**
     * Layout is [main title, unselected main..., sub title, unselected sub...], where title rows
     * are beans with type -1.
     */
    private ArrayList<PbIndexBean> combinedList;
    private ListView listView;
    private IndicatorAddAdapter adapter;
    /**
     * Lists fetched from PbIndexManager that receive added items and are passed back to it to be
     * saved.
     */
    private ArrayList<PbIndexBean> selectedMainIndexes;
    private ArrayList<PbIndexBean> selectedSubIndexes;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_indicator_add_activity);
        initTitleBar();
        initData();
        initViewColors();
    }

    private void initTitleBar() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getText(R.string.IDS_Indicator_Add));
    }

    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbIndicatorAddActivity.this, R.id.rlayout_indicator_add, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbIndicatorAddActivity.this, R.id.ind_indicator_add_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbIndicatorAddActivity.this, R.id.tv_public_head_middle_name, "c_1_4");
    }

    private void initData() {
        selectedMainIndexes = PbIndexManager.getInstance().getSelectedMainIndex();
        selectedSubIndexes = PbIndexManager.getInstance().getSelectedSubIndex();
        unselectedMainIndexes = PbIndexManager.getInstance().getUnSelectedMainIndexs();
        unselectedSubIndexes = PbIndexManager.getInstance().getUnSelectedSubIndexs();
        combinedList = new ArrayList<PbIndexBean>();
        PbIndexBean mainTitle = new PbIndexBean();
        // Type -1 marks a header row; getView hides its add button and getSectionOf never returns
        // a section for it.
        mainTitle.setType(-1);
        mainTitle.setIndexId(getResources().getString(R.string.IDS_Indicator_Main));
        combinedList.add(mainTitle);
        combinedList.addAll(unselectedMainIndexes);
        PbIndexBean subTitle = new PbIndexBean();
        subTitle.setType(-1);
        subTitle.setIndexId(getResources().getString(R.string.IDS_Indicator_Sub));
        combinedList.add(subTitle);
        combinedList.addAll(unselectedSubIndexes);
        // The boundary is the index of the sub title row. For example, 2 unselected main items
        // give [T,M1,M2,T,...] and a boundary of 3.
        adapter = new IndicatorAddAdapter(this, combinedList, unselectedMainIndexes.size() + 1);
        listView = (ListView)findViewById(R.id.lv_indicator_add);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        }
    }

    class IndicatorAddAdapter extends BaseAdapter {
        private final int firstIndex = 0;
        private Context context;
        private ArrayList<PbIndexBean> items;
        /**
         * Index of the sub title row in items. It must drop by one whenever a main item is
         * removed, or later section lookups shift by one.
         */
        private int mainSectionEnd;

        IndicatorAddAdapter(Context context, ArrayList<PbIndexBean> items, int sectionEndIndex) {
            this.context = context;
            this.items = items;
            this.mainSectionEnd = sectionEndIndex;
        }

        @Override
        public int getCount() {
            return null == items ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getBean(position);
        }

        public PbIndexBean getBean(int position) {
            return null == items ? null : items.get(position);
        }

        /**
         * Silently ignores a null list or an out-of-range position; title positions fall through
         * both branches and are only removed from items.
         */
        public void moveToSelected(int position) {
            if (null == items || position >= items.size())
                return;
            int section = adapter.getSectionOf(position);
            if (0 == section) {
                // Offset by 1 for the main title row, so flat position 1 is unselected main index
                // 0.
                unselectedMainIndexes.remove(position - 1);
                selectedMainIndexes.add(adapter.getBean(position));
            } else if (1 == section) {
                // Offset by the main block plus the sub title row. With a boundary of 3, flat
                // position 5 maps to sub index 1.
                unselectedSubIndexes.remove(position - mainSectionEnd - 1);
                selectedSubIndexes.add(adapter.getBean(position));
            }
            // Removed last, because getBean(position) above must still read the item being moved.
            items.remove(position);
            notifyDataSetChanged();
        }

        /**
         *
         * @param index 指标位置
         * @return 0：主 1：副 -1：标题
         */
        public int getSectionOf(int index) {
            // With a boundary of 3 and a count of 7, positions 1–2 give 0, positions 4–6 give 1,
            // and positions 0 and 3 (the titles) give -1, as does anything at or beyond the count.
            if (index > 0 && index < adapter.mainSectionEnd)
                return 0;
            else if (index > adapter.mainSectionEnd && index < adapter.getCount())
                return 1;
            return -1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final PbIndexBean bean = getBean(position);
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_indicator_add_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_indicator_name);
                holder.addButton = (ImageView) convertView.findViewById(R.id.btn_indicator_add);
                holder.divider = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(PbIndexBean.getIndexNameByIndexId(bean));
            // Header rows use a different background and text color and hide the add button.
            // Because views are recycled, every branch must set all three properties again.
            if (-1 == bean.getType()) {
                convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_2"));
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
                holder.addButton.setVisibility(View.GONE);
            } else {
                convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                holder.addButton.setVisibility(View.VISIBLE);
            }
            // A new listener is bound on every getView call, so after notifyDataSetChanged the
            // rebound rows carry their current positions rather than stale ones.
            holder.addButton.setOnClickListener(new OnIndicatorAddListener(position, holder));
            holder.divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView addButton;
            View divider;
        }

        // 选中添加指标
        class OnIndicatorAddListener implements View.OnClickListener {

            /**
             * Position captured at bind time. The checks in onClick guard against it being at or
             * past the current count.
             */
            private int position;
            private ViewHolder holder;

            public OnIndicatorAddListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                if (v == holder.addButton) {
                    if (null == items) {
                        return;
                    }
                    int count = items.size();
                    if (position >= count) {
                        return;
                    }
                    // Title rows return -1 here, so a press on a header does nothing.
                    int section = adapter.getSectionOf(position);
                    if (0 == section) {
                        adapter.moveToSelected(position);
                        // Removing a main item moves the sub title row up one place, so the
                        // boundary must follow. Sub removals sit after the boundary and leave it
                        // unchanged.
                        mainSectionEnd--;
                        // Saved after every single add, not when the screen closes.
                        PbIndexManager.getInstance().updateMainIndicatorSelected(getApplicationContext(), selectedMainIndexes);
                    } else if (1 == section) {
                        adapter.moveToSelected(position);
                        PbIndexManager.getInstance().updateSubIndicatorSelected(getApplicationContext(), selectedSubIndexes);
                    }
                }
            }
        }
    }

}
