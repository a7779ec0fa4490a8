/*
 * Shows and edits the chart indicator lists as one drag-sortable list: a K-line form section whose
 * rows pick a single chart style, then a main-chart section and a sub-chart section of selected
 * indicators. On each resume the flat row list is rebuilt from PbIndexManager and handed to a new
 * IndicatorDragAdapter. The adapter holds the positions of the two title rows. Drops and deletes
 * change the flat list and the matching mainIndexList or subIndexList together, and the changed
 * section list is then written back through PbIndexManager. Adding goes through
 * PbIndicatorAddActivity, and the rebuild on return picks up its changes.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbIndicatorSettingActivity extends PbBaseActivity implements View.OnClickListener {
    public static final int INDICATOR_REQUEST_CODE = 100;
    /**
     * Extra key that backWithResult sets to true in the result intent.
     */
    public static final String INTENT_KEY_INDICATOR = "indicator";
    private PbDragSortListView indicatorListView;

    private View addButtonLayout;
    /**
     * Selected main-chart indicators. removeItem and addItem keep this list in the same order as
     * the rows between the main and sub titles, and it is the list that gets persisted after a
     * main-section change.
     */
    private ArrayList<PbIndexBean> mainIndexList;
    /**
     * Selected sub-chart indicators, kept in step with the rows after the sub title and persisted
     * after a sub-section change.
     */
    private ArrayList<PbIndexBean> subIndexList;
    /**
     * Flat row list behind the adapter: type -1 title rows, type 2 K-line form rows, then
     * indicator rows. The adapter is given this same list instance, so its edits show here too.
     */
    private ArrayList<PbIndexBean> allIndexList;
    private IndicatorDragAdapter dragAdapter;
    /**
     * Id of the chosen K-line form. The form row with this id shows the check mark.
     * initKlineFormType replaces the initial value with the saved setting.
     */
    private String klineFormType = "CANDLE";
    private ImageView backButton;
    private TextView titleView;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before initView, because initView looks up views in it.
        setContentView(R.layout.pb_indicator_setting_activity);
        initView();
        initViewColors();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getText(R.string.IDS_Indicator_Setting));

        addButtonLayout = findViewById(R.id.rlayout_indicator_add);
        addButtonLayout.setOnClickListener(this);

        initKlineFormType();
    }

    private void initKlineFormType() {
        klineFormType = PbSettingDataManager.getKlineFormType();
    }

    /**
     * Builds five fixed rows: one type -1 title and four type 2 form rows. Their ids are what
     * onIndicatorNameClick saves. The size of this list becomes the main title's position in the
     * flat list, so changing the number of forms shifts both section boundaries.
     */
    private ArrayList<PbIndexBean> createKlineFormList() {
        ArrayList<PbIndexBean> klineForms = new ArrayList<PbIndexBean>();
        PbIndexBean klineFormTitle = new PbIndexBean();
        klineFormTitle.setType(-1);
        klineFormTitle.setIndexId(getResources().getString(R.string.IDS_Indicator_KlineForm));
        klineForms.add(klineFormTitle);
        PbIndexBean candle = new PbIndexBean();
        candle.setType(2);
        candle.setIndexId("CANDLE");
        candle.IndexName = "K线 (CANDLE)";
        klineForms.add(candle);
        PbIndexBean tower = new PbIndexBean();
        tower.setType(2);
        tower.setIndexId("TOWER");
        tower.IndexName = "宝塔线 (TOWER)";
        klineForms.add(tower);
        PbIndexBean close = new PbIndexBean();
        close.setType(2);
        close.setIndexId("CLOSE");
        close.IndexName = "收盘价线 (CLOSE)";
        klineForms.add(close);
        PbIndexBean bar = new PbIndexBean();
        bar.setType(2);
        bar.setIndexId("BAR");
        bar.IndexName = "美国线 (BAR)";
        klineForms.add(bar);
        return klineForms;
    }

    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,
                R.id.rlayout_indicator_setting, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,
                R.id.rlayout_indicator_add, "c_4_15");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,
                R.id.line_add, "c_4_14");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,
                R.id.main_indicator_add, "c_1_1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume makes changes from PbIndicatorAddActivity appear when this
        // screen comes back to the front.
        refreshIndicatorList();
    }

    private void refreshIndicatorList() {
        mainIndexList = PbIndexManager.getInstance().getSelectedMainIndex();
        subIndexList = PbIndexManager.getInstance().getSelectedSubIndex();
        allIndexList = new ArrayList<PbIndexBean>();
        ArrayList<PbIndexBean> kLineForms = createKlineFormList();
        allIndexList.addAll(kLineForms);
        // Title rows carry their localized caption in the index id and use type -1, so they get no
        // buttons and cannot be dragged.
        PbIndexBean mainTitle = new PbIndexBean();
        mainTitle.setType(-1);
        mainTitle.setIndexId(getResources().getString(R.string.IDS_Indicator_Main));
        allIndexList.add(mainTitle);
        allIndexList.addAll(mainIndexList);

        PbIndexBean subTitle = new PbIndexBean();
        subTitle.setType(-1);
        subTitle.setIndexId(getResources().getString(R.string.IDS_Indicator_Sub));
        allIndexList.add(subTitle);
        allIndexList.addAll(subIndexList);


        // The main title sits right after the form rows, and the sub title right after the main
        // items. For example, with 3 main indicators the main title is at 5, the main items are at
        // 6 to 8, and the sub title is at 5 + 3 + 1 = 9.
        dragAdapter = new IndicatorDragAdapter(this, allIndexList, kLineForms.size(), kLineForms.size() + mainIndexList.size() + 1);
        indicatorListView = (PbDragSortListView)findViewById(R.id.dslv_indicator);
        indicatorListView.setAdapter(dragAdapter);
        indicatorListView.setDragEnabled(true);
        indicatorListView.setClickable(false);
        // Every drop goes through dropListener, which decides where the row may land.
        indicatorListView.setDropListener(dropListener);
    }

    // Keeps a dragged indicator inside its own section (main or sub)
    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {

        // Titles and form rows have index type -1 and match neither branch, so they never move.
        // Each move is a removeItem followed by an addItem, so section sizes, and with them both
        // title positions, are the same after the move as before.
        @Override
        public void drop(int from, int to) {
            if (from == to) {
                return;
            }

            if (dragAdapter != null) {
                PbIndexBean item = (PbIndexBean)dragAdapter.getItem(from);
                int indexType = dragAdapter.getIndexType(from);
                if (indexType == 0) {
                    // A drop inside the main section lands exactly at to. The removal shifts later
                    // rows up first, so to is the row's final position.
                    if (to > dragAdapter.mainTitlePosition && to < dragAdapter.subTitlePosition) {
                        dragAdapter.removeItem(from);
                        dragAdapter.addItem(to, item);
                        PbIndexManager.getInstance().updateMainIndicatorSelected(getApplicationContext(), mainIndexList);
                    } else if (to <= dragAdapter.mainTitlePosition) {
                        dragAdapter.removeItem(from);
                        dragAdapter.addItem(dragAdapter.mainTitlePosition + 1, item);
                        PbIndexManager.getInstance().updateMainIndicatorSelected(getApplicationContext(), mainIndexList);
                    } else {
                        // Dropped on or below the sub title: after the removal the sub title sits
                        // at subTitlePosition - 1, so inserting there makes the item the last main
                        // indicator, just above the sub title.
                        dragAdapter.removeItem(from);
                        dragAdapter.addItem(dragAdapter.subTitlePosition - 1, item);
                        PbIndexManager.getInstance().updateMainIndicatorSelected(getApplicationContext(), mainIndexList);
                    }

                } else if (1 == indexType) {
                    // A sub item dropped on or above the sub title becomes the first sub
                    // indicator. Otherwise it lands at to. Dropping on the last row still works:
                    // the removal makes to equal the list size, and addItem then appends. For
                    // example, with the sub title at 9 and rows 10 and 11, dragging 10 to 11
                    // leaves 11 rows, and addItem(11) appends.
                    if (to > dragAdapter.subTitlePosition) {
                        dragAdapter.removeItem(from);
                        dragAdapter.addItem(to, item);
                        PbIndexManager.getInstance().updateSubIndicatorSelected(getApplicationContext(), subIndexList);
                    } else {
                        dragAdapter.removeItem(from);
                        dragAdapter.addItem(dragAdapter.subTitlePosition + 1, item);
                        PbIndexManager.getInstance().updateSubIndicatorSelected(getApplicationContext(), subIndexList);
                    }
                }
            }

        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_public_head_left_back) {
            backWithResult();
        } else if (id == R.id.rlayout_indicator_add) {
            startActivity(new Intent(this,
                    PbIndicatorAddActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the default back handling in super is skipped.
            return backWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used by both the header back button and the back key. Both paths set result code 200 with
     * the indicator extra set to true, then finish.
     */
    private boolean backWithResult() {
        Intent i = new Intent();
        i.putExtra(INTENT_KEY_INDICATOR, true);
        setResult(200, i);
        finish();
        return true;
    }


    class IndicatorDragAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<PbIndexBean> indexItems;
        // list positions of the main and sub section titles
        private int mainTitlePosition;
        private int subTitlePosition;

        public IndicatorDragAdapter(Context context, ArrayList<PbIndexBean> indexItems, int mainTitlePosition, int subTitlePosition) {
            this.context = context;
            this.indexItems = indexItems;
            this.mainTitlePosition = mainTitlePosition;
            this.subTitlePosition = subTitlePosition;
        }

        @Override
        public int getCount() {
            return indexItems == null ? 0 : indexItems.size();
        }

        @Override
        public Object getItem(int position) {
            return indexItems == null ? null : indexItems.get(position);
        }

        /**
         * Turns a flat position into a section index by subtracting the title position plus one.
         * For example, position 7 with the main title at 5 removes mainIndexList element 1. The
         * section type is read before the flat list changes, because it depends on the current
         * positions. Title and form rows leave only the flat list. A position at or past the size
         * is ignored.
         */
        public void removeItem(int position) {
            if (indexItems != null && position < indexItems.size()) {
                int indexType = dragAdapter.getIndexType(position);
                if (indexType == 0) {
                    mainIndexList.remove(position - mainTitlePosition - 1);
                } else if (1 == indexType) {
                    subIndexList.remove(position - subTitlePosition - 1);
                }
                indexItems.remove(position);
                notifyDataSetChanged();
            }
        }

        /**
         * Unlike removeItem, the section comes from the item's own type (0 main, 1 sub), not from
         * the target position, so the caller must pass a position inside that item's section. A
         * position at or past the end is accepted only for type 1 items, which are then appended
         * to both lists. Items of other types are not added there.
         */
        public void addItem(int position, PbIndexBean item) {
            int indexType = item.getType();
            if (indexItems != null && position < indexItems.size()) {
                if (indexType == 0) {
                    mainIndexList.add(position - mainTitlePosition - 1, item);
                } else if (1 == indexType) {
                    subIndexList.add(position - subTitlePosition - 1, item);
                }
                indexItems.add(position, item);
                notifyDataSetChanged();
            } else {
                if (indexItems != null && position >= indexItems.size() && 1 == indexType) {
                    subIndexList.add(item);
                    indexItems.add(item);
                    notifyDataSetChanged();
                }
            }
        }

        // 0 = main indicator, 1 = sub indicator, -1 = anything else
        public int getIndexType(int position) {
            int indexType = -1;
            // Both bounds are exclusive, so the two title rows and every K-line form row get -1.
            if (position > dragAdapter.mainTitlePosition && position < dragAdapter.subTitlePosition) {
                indexType = 0;
            } else if (position > dragAdapter.subTitlePosition && position < dragAdapter.getCount()) {
                indexType = 1;
            }
            return indexType;
        }

        public int getMainIndexCount() {
            return mainIndexList.size();
        }
        public int getSubIndexCount() {
            return subIndexList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PbIndexBean item = (PbIndexBean)getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_indicator_setting_item, null);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.btn_indicator_delete);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_indicator_name);
                holder.settingButton = (ImageView) convertView.findViewById(R.id.btn_indicator_setting);
                holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.divider = convertView.findViewById(R.id.line_zbsz);
                holder.checkButton = (ImageView) convertView.findViewById(R.id.btn_indicator_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Views are recycled, so every colour, listener and visibility is set on each bind,
            // not only when the row is first inflated.
            holder.nameView.setText(PbIndexBean.getIndexNameByIndexId(item));

            if (-1 == item.getType()) {
                convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_2"));
            } else {
                convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
            }
            if (2 == item.getType()) {
                holder.nameView.setOnClickListener((view) -> {
                    onIndicatorNameClick(item, view);
                });
            } else {
                // A recycled view may still hold a form row's click listener, so it must be
                // cleared for other rows.
                holder.nameView.setOnClickListener(null);
            }
            if (-1 == item.getType()) {
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
                holder.deleteButton.setVisibility(View.GONE);
                holder.settingButton.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
                holder.checkButton.setVisibility(View.GONE);
            } else if (2 == item.getType()) {
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                holder.deleteButton.setVisibility(View.GONE);
                holder.settingButton.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
                // The check mark follows klineFormType, so it moves to the picked row when
                // onIndicatorNameClick rebinds.
                if (item.getIndexId().equals(klineFormType)) {
                    holder.checkButton.setVisibility(View.VISIBLE);
                } else {
                    holder.checkButton.setVisibility(View.GONE);
                }
            } else {
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.checkButton.setVisibility(View.GONE);
                if (PbIndexBean.isSetEnable(item.IndexId)) {
                    holder.settingButton.setVisibility(View.VISIBLE);
                } else {
                    holder.settingButton.setVisibility(View.GONE);
                }
                holder.dragHandle.setVisibility(View.VISIBLE);
            }
            // A new listener is made on each bind and captures the current position.
            // notifyDataSetChanged rebinds the rows after every removeItem and addItem, which
            // keeps that captured position in step with the list.
            holder.deleteButton.setOnClickListener(new IndicatorClickListener(position, holder));
            holder.settingButton.setOnClickListener(new IndicatorClickListener(position, holder));
            holder.divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));

            return convertView;
        }


        /**
         * Saves the picked form at once, then rebinds so the check mark moves to the new row.
         */
        private void onIndicatorNameClick(PbIndexBean selectIndexBean, View view) {
            klineFormType = selectIndexBean.IndexId;
            PbSettingDataManager.saveKlineFormType(klineFormType);
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView deleteButton;
            TextView  nameView;
            View divider;
            ImageView settingButton;
            ImageView dragHandle;
            ImageView checkButton;
        }

        class IndicatorClickListener implements View.OnClickListener {
            private ViewHolder holder;
            private int position;
            /**
             * Set while this listener's tip dialog is open. Only the dialog's confirm button
             * clears it.
             */
            private boolean tipShowing = false;

            public IndicatorClickListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }
            @Override
            public void onClick(View view) {
                if (view == holder.deleteButton) {
                    if (indexItems != null) {
                        int length = indexItems.size();
                        if (position < length) {
                            int indexType = dragAdapter.getIndexType(position);
                            if (indexType == 0) {
                                // When one or fewer main indicators remain, a tip dialog asks the
                                // user to keep at least one.
                                if (dragAdapter.getMainIndexCount() <= 1 && !tipShowing) {
                                    tipShowing = true;
                                    showTipDialog("请至少保留1个主图常用指标!");
                                } else {
                                    dragAdapter.removeItem(position);
                                    // Removing a main row moves the sub title up one row, so the
                                    // stored position must follow. Sub deletions need no such
                                    // change, because no title comes after the sub rows.
                                    subTitlePosition --;
                                    PbIndexManager.getInstance().updateMainIndicatorSelected(getApplicationContext(), mainIndexList);
                                }
                            } else if (1 == indexType) {
                                // The floor for sub indicators is the sub view count, at least 1.
                                // The tip appears when the count is already at or below the floor.
                                // For example, with a floor of 2, a third item can be deleted but
                                // the second cannot.
                                int maxSubCount = getSubViewMaxCount();
                                if (dragAdapter.getSubIndexCount() <= maxSubCount && !tipShowing) {
                                    tipShowing = true;
                                    showTipDialog(String.format("请至少保留%s个副图常用指标!", maxSubCount));
                                } else {
                                    dragAdapter.removeItem(position);
                                    PbIndexManager.getInstance().updateSubIndicatorSelected(getApplicationContext(), subIndexList);
                                }
                            }

                        }
                    }
                } else if (view == holder.settingButton) {
                    if (indexItems != null) {
                        int length = indexItems.size();
                        if (position < length) {
                            if (context != null) {
                                // Opens the parameter screen for this indicator, passing its id
                                // under the IndicatorId extra.
                                PbIndexBean indexBean = indexItems.get(position);
                                Intent intent = new Intent();
                                intent.putExtra("IndicatorId", indexBean.IndexId);
                                intent.setClass(context, PbIndicatorParamSettingActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            }

            private void showTipDialog(String msg) {
                // The dialog cannot be cancelled or dismissed by touching outside, so pressing the
                // confirm button is the only way to reset tipShowing.
                new PbAlertDialog(PbIndicatorSettingActivity.this).builder()
                        .setTitle("提示")
                        .setMsg(msg)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tipShowing = false;
                            }
                        }).show();
            }
        }
    }

    private int getSubViewMaxCount() {
        // Clamped to at least 1, so a zero or negative sub view count still requires one sub
        // indicator to stay.
        return Math.max(1, PbFFConstants.getSubViewNum());
    }
}
