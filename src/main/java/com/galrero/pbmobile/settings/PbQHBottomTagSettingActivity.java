/*
 * Lets the user reorder the trade bottom tags by dragging rows in a PbDragSortListView. The
 * strings come from PbTradeBottomTagUtils.getBottomStrings and go into a DragAdapter, which edits
 * that list in place. The drop listener moves an item and sets isSaved. When finish runs with
 * isSaved set, the new order is saved through PbTradeBottomTagUtils.saveRelocated and a broadcast
 * is sent, so nothing is written for a visit with no moves.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.pbmobile.settings.broadcast.PbBroadcast;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.List;

public class PbQHBottomTagSettingActivity extends PbBaseActivity implements View.OnClickListener {
    private DragAdapter dragAdapter;
    private PbDragSortListView dragListView;
    private ImageView backButton;
    private TextView titleView;

    /**
     * Means the order changed: initData clears it, a drop that moves an item sets it, and finish
     * reads it to decide whether to save.
     */
    public boolean isSaved = false;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The content view must exist before initTitleBar and initData look up their views.
        setContentView(R.layout.pb_trade_qh_bottom_tag_activity );
        initTitleBar();
        initData();
        initViewColors();
    }

    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_qh_trade_bottom_tag_choose, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_qh_bottom_tag_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
    }

    private void initTitleBar() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_trade_bottom_line);
        titleView.setVisibility(View.VISIBLE);
    }

    private void initData() {
        isSaved = false;

        initDragList();

    }

    private void initDragList() {
        dragListView = (PbDragSortListView) findViewById(R.id.dslvList);
        dragListView.setDropListener(dropListener);

        // The adapter keeps the list it is given, not a copy, so drags change that same list, and
        // that list is what saveTagOrder saves.
        dragAdapter = new DragAdapter(this, PbTradeBottomTagUtils.getBottomStrings());
        dragListView.setAdapter(dragAdapter);

        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);
    }

    public class DragAdapter extends BaseAdapter {
        private Context context;
        /**
         * Changed in place by remove and insert; getAllItems returns this same list.
         */
        ArrayList<String> items;

        public DragAdapter(Context context, ArrayList<String> items) {
            super();
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<String> getAllItems() {
            return items;
        }

        public void remove(int which) {
            items.remove(which);
            notifyDataSetChanged();
        }

        public void insert(String entry, int to) {
            try {
                items.add(to, entry);
                notifyDataSetChanged();
            } catch (Exception e) {

            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = (String) getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.pb_qh_trade_bottom_tag_drag, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.headEditActivity_text);
                holder.handleView = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.dividerView = convertView.findViewById(R.id.line_down);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(item);

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView handleView;
            View dividerView;
        }
    }

    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
        public void remove(int which) {
            dragAdapter.remove(which);
        }
    };

    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
        // The to index applies to the list after the item is removed: moving from 0 to 2 in
        // [A,B,C,D] gives [B,C,D] and then [B,C,A,D].
        public void drop(int from, int to) {
            // Dropping an item where it started changes nothing and leaves isSaved as it was.
            if (from != to) {
                String item = (String) dragAdapter.getItem(from);
                dragAdapter.remove(from);
                dragAdapter.insert(item, to);

                isSaved = true;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        }

    }

    /**
     * Saving here covers every path that calls finish, including the title bar back button in
     * onClick.
     */
    @Override
    public void finish() {
        if (isSaved) {
            saveTagOrder();
        }
        super.finish();
    }

    /**
     * Saves the adapter's current order and then sends the
     * "pb_setting_qh_trade_bottom_drag_action" broadcast so receivers can reload the tags; with no
     * adapter, neither step runs.
     */
    private void saveTagOrder() {

        if (dragAdapter != null) {
            PbTradeBottomTagUtils.saveRelocated(dragAdapter.getAllItems());
            PbBroadcast.getInstance().send(PbQHBottomTagSettingActivity.this, "pb_setting_qh_trade_bottom_drag_action");
        }
    }

}
