/*
 * Lets the user arrange chart cycles into three sections (common, more, hidden) by dragging rows
 * or tapping a row's visibility icon, and saves the result through PbCycleManager for the market
 * type given in the intent. onResume builds one flat list in which two header beans, viewType -1
 * and -2, separate the sections, and the inner adapter tracks their positions in hideIndex and
 * hiddenIndex. Every move passes through moveItem, which then restores four common items and at
 * least one more item. On back, saveAndExit stores each section as comma-separated view types if
 * anything moved, returns RESULT_OK, and marks both guides as seen.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.pbmobile.stockdetail.PbCycleBean;
import com.galrero.pbmobile.stockdetail.PbCycleManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbQhCycleSettingActivity extends PbBaseActivity implements View.OnClickListener {

    private static final String TAG = "PbQhCycleSettingActivit";
    private ImageView backButton;
    private TextView titleText;
    private PbDragSortListView dragListView;
    private TextView commonTitleText;
    private CycleDragAdapter adapter;
    /**
     * "QH" or "WP" adds a bracketed suffix to the title; the value is also passed unchanged to
     * PbCycleManager.
     */
    private String type;
    PbCycleManager cycleManager;
    private ArrayList<PbCycleBean> cycleList;
    /**
     * Set by every moveBean, including the corrective moves; it decides whether saveAndExit stores
     * anything and sets RESULT_OK.
     */
    private boolean modified = false;

    /**
     * The caller receives RESULT_OK for requestCode only when the user changed the order;
     * otherwise no result is set before finish.
     */
    public static void startActForResult(Activity act, String type, int requestCode) {
        Intent intent = new Intent(act, PbQhCycleSettingActivity.class);
        intent.putExtra("type", type);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_qh_cycle_setting_activity);
        type = getIntent().getStringExtra("type");
        initViews();
        applyTheme();
        // loadCycles, called from onResume, depends on this manager, so it must be created here in
        // onPreCreated.
        cycleManager = new PbCycleManager(type);
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setVisibility(View.VISIBLE);
        StringBuilder buf = new StringBuilder(getResources().getText(R.string.hqmenu_figure_tab_setting));
        // Any other type leaves the plain tab-setting title.
        if ("QH".equals(type)) {
            buf.append("（期货）");
        } else if ("WP".equals(type)) {
            buf.append("（外盘）");
        }
        titleText.setText(buf.toString());

        commonTitleText = (TextView) findViewById(R.id.tv_cycle_common_title);
        commonTitleText.setText("默认显示（显示四个）");
    }

    private void applyTheme() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rlayout_qh_cycle_setting, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_qh_cycle_setting_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_cycle_common_title, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_commcon_title, "c_4_14");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list and adapter from cycleManager on every resume, so any order that
        // saveAndExit has not stored yet is replaced by the saved one.
        loadCycles();
    }

    private void loadCycles() {
        ArrayList<PbCycleBean> commonCycles = cycleManager.getCommonCycles();
        ArrayList<PbCycleBean> moreCylces = cycleManager.getMoreCycles();
        ArrayList<PbCycleBean> hiddenCycles = cycleManager.getHiddenCycles();
        cycleList = new ArrayList<PbCycleBean>();
        cycleList.addAll(commonCycles);
        // -1 marks the "more" section header, -2 the "hidden" section header
        PbCycleBean tripBean = new PbCycleBean(-1);
        cycleList.add(tripBean);
        cycleList.addAll(moreCylces);
        tripBean = new PbCycleBean(-2);
        cycleList.add(tripBean);
        cycleList.addAll(hiddenCycles);
        // Example: 4 common, 3 more and 2 hidden cycles give 11 rows, with the -1 header at 4,
        // more items at 5 to 7, the -2 header at 8 and hidden items at 9 and 10.
        int moreIndex = commonCycles.size();
        int hiddenIndex = commonCycles.size() + moreCylces.size() + 1;
        adapter = new CycleDragAdapter(this, cycleList, moreIndex, hiddenIndex);
        // Both guide flags default to false, so guide images appear until saveAndExit sets them.
        boolean hideDone = PbPreferenceEngine.getInstance().getBoolean("hq_detail_guide", "pb_detail_drawer_setting_hide_cycle_new", false);
        boolean showDone = PbPreferenceEngine.getInstance().getBoolean("hq_detail_guide", "pb_detail_drawer_setting_show_cycle_new", false);
        adapter.setHideGuideDone(showDone);
        adapter.setShowGuideDone(hideDone);
        dragListView = (PbDragSortListView) findViewById(R.id.dslv_cycle);
        dragListView.setAdapter(adapter);
        dragListView.setDragEnabled(true);
        dragListView.setDropListener(dropListener);
        dragListView.setClickable(false);
    }

    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // Drops onto the same row change nothing and must not mark the list as modified.
            if (from == to) {
                return;
            }
            if (adapter != null) {
                // section headers cannot be dragged
                if (from == adapter.hideIndex || from == adapter.hiddenIndex) {
                    return;
                }
                adapter.moveItem(from, to);
            }

        }
    };


    @Override
    public void onClick(View v) {
        int iId = v.getId();
        if (iId == R.id.img_public_head_left_back) {
            saveAndExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return saveAndExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true so onKeyDown consumes the back key; finish runs whether or not anything was
     * saved.
     */
    private boolean saveAndExit() {
        if (adapter != null && modified) {
            StringBuffer commonBuf = new StringBuffer();
            // Each section is written as its view types joined by commas with the trailing comma
            // removed, e.g. 1,2,3,4; an empty section is saved as an empty string.
            for (int i = 0; i < adapter.hideIndex; i++) {
                commonBuf.append(adapter.getCycle(i).viewType).append(",");
            }
            if (commonBuf.length() > 0) {
                commonBuf.deleteCharAt(commonBuf.length() - 1);
            }
            StringBuffer moreBuf = new StringBuffer();
            for (int i = adapter.hideIndex + 1; i < adapter.hiddenIndex; i++) {
                moreBuf.append(adapter.getCycle(i).viewType).append(",");
            }
            if (moreBuf.length() > 0) {
                moreBuf.deleteCharAt(moreBuf.length() - 1);
            }
            StringBuffer hiddenBuf = new StringBuffer();
            for (int i = adapter.hiddenIndex + 1; i < adapter.getCount(); i++) {
                hiddenBuf.append(adapter.getCycle(i).viewType).append(",");
            }
            if (hiddenBuf.length() > 0) {
                hiddenBuf.deleteCharAt(hiddenBuf.length() - 1);
            }
            cycleManager.saveCommonCycleSetting(commonBuf.toString());
            cycleManager.saveMoreCycleSetting(moreBuf.toString());
            cycleManager.saveHiddenCycleSetting(hiddenBuf.toString());
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        // Both guides count as seen once the user leaves the screen, even without changes.
        PbPreferenceEngine.getInstance().saveBoolean("hq_detail_guide", "pb_detail_drawer_setting_hide_cycle_new", true);
        PbPreferenceEngine.getInstance().saveBoolean("hq_detail_guide", "pb_detail_drawer_setting_show_cycle_new", true);
        finish();
        return true;
    }

    class CycleDragAdapter extends BaseAdapter {

        private static final String TAG = "CycleDragAdapter";
        /**
         * The number of rows that must sit above the -1 header.
         */
        private static final int COMMON_COUNT = 4;
        private static final int FIXED_INDEX = 1;
        ArrayList<PbCycleBean> cycles;
        /**
         * hideIndex is the position of the -1 header (the start of the more section) and
         * hiddenIndex is the position of the -2 header (the start of the hidden section); moves
         * and getView update them.
         */
        public int hideIndex, hiddenIndex;
        private Context context;
        private boolean hideGuideDone;
        private boolean showGuideDone;

        @Override
        public Object getItem(int position) {
            return getCycle(position);
        }

        public CycleDragAdapter(Context ctx, ArrayList<PbCycleBean> list, int hideIndex, int hiddenIndex) {
            this.context = ctx;
            this.cycles = list;
            this.hideIndex = hideIndex;
            this.hiddenIndex = hiddenIndex;
        }

        @Override
        public int getCount() {
            return cycles.size();
        }

        public PbCycleBean getCycle(int pos) {
            return cycles.get(pos);
        }

        /**
         * Returns the position of the first bean whose viewType isQHTrendView accepts, or 0 when
         * there is none; null beans are skipped.
         */
        public int findQhTrendIndex() {
            if (cycles != null) {
                for (int i = 0; i < cycles.size(); i++) {
                    PbCycleBean bean = cycles.get(i);
                    if (bean == null) {
                        continue;
                    }
                    if (PbCycleBean.isQHTrendView(bean.viewType)) {
                        return i;
                    }
                }
            }
            return 0;
        }


        /**
         * Rescans for both header beans after a move, because removing and re-inserting a row
         * shifts every position between the two points.
         */
        private void updateIndices() {
            if (cycles != null) {
                for (int i = 0; i < cycles.size(); i++) {
                    PbCycleBean bean = cycles.get(i);
                    if (bean == null) {
                        continue;
                    }
                    if (bean.viewType == -1) {
                        hideIndex = i;
                    } else if (bean.viewType == -2) {
                        hiddenIndex = i;
                    }
                }
            }
        }

        /**
         * end counts positions in the list after the removal. Example: [A,B,C,D,H] with
         * moveBean(0,4) gives [B,C,D,H,A].
         */
        private void moveBean(int start, int end) {
            PbCycleBean bean = cycles.get(start);
            cycles.remove(start);
            cycles.add(end, bean);
            updateIndices();
            modified = true;
        }

        private void logOrder() {
            StringBuilder logBuilder = new StringBuilder();
            for (int i = 0; i < cycles.size(); i++) {
                logBuilder.append(cycles.get(i).viewTypeString + ",");
            }
            PbLog.d(TAG, logBuilder.toString());
        }

        /**
         * Both adjustments read the header positions that moveBean has just refreshed, and
         * notifyDataSetChanged comes last so the list redraws once with the final order.
         */
        public void moveItem(int start, int end) {
            moveBean(start, end);
            adjustForCommon();
            adjustForHidden();
            notifyDataSetChanged();
        }

        // keeps exactly COMMON_COUNT items before the "more" header
        private void adjustForCommon() {
            // Moves a single row per call. Example: dragging a more item up gives 5 common rows
            // with the header at 5, so moveBean(4,5) sends the last common row to just below the
            // header; with the header at 3, the first more row moves up above it.
            if (hideIndex < COMMON_COUNT) {
                int move = hideIndex + 1;
                moveBean(move, hideIndex);
            } else if (hideIndex > COMMON_COUNT) {
                int move = hideIndex - 1;
                moveBean(move, hideIndex);
            }
        }

        /**
         * When the QH trend row is the last common row, the row before it moves into the more
         * section; when it sits earlier, the last common row moves to just below the header.
         */
        private void adjustForMore() {
            int qhIndex = findQhTrendIndex();
            if (qhIndex == hideIndex - 1) {
                moveBean(qhIndex - 1, hideIndex + 1);
            } else if (qhIndex < hideIndex - 1) {
                moveBean(hideIndex - 1, hideIndex);
            }
        }

        // keeps at least one item in the "more" section
        private void adjustForHidden() {
            // A gap of 1 or less means the more section is empty, so the first hidden row is moved
            // to just above the -2 header and becomes the only more row.
            if (hiddenIndex - hideIndex <= 1) {
                moveBean(hiddenIndex + 1, hiddenIndex);
            }
        }

        public boolean isHideGuideDone() {
            return hideGuideDone;
        }

        public void setHideGuideDone(boolean done) {
            this.hideGuideDone = done;
        }

        public boolean isShowGuideDone() {
            return showGuideDone;
        }

        public void setShowGuideDone(boolean done) {
            this.showGuideDone = done;
        }

        /**
         * Rows are recycled through ViewHolder, so every visibility, text, color and listener is
         * set again on each bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PbCycleBean bean = getCycle(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.pb_qh_cycle_setting_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_cycle_name);
                holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.divider = convertView.findViewById(R.id.line_down);
                holder.visibilityIcon = (ImageView) convertView.findViewById(R.id.iv_cycle_visibility);
                holder.guideImage = (ImageView) convertView.findViewById(R.id.iv_guide_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (bean.viewType == -1) {
                holder.dragHandle.setVisibility(View.GONE);
                holder.visibilityIcon.setVisibility(View.GONE);
                holder.nameText.setText("更多显示（至少保留一个）");
                holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
                convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_2"));
                // Rendering a header also records its current position in the matching index
                // field.
                hideIndex = position;
            } else if (bean.viewType == -2) {
                holder.dragHandle.setVisibility(View.GONE);
                holder.visibilityIcon.setVisibility(View.GONE);
                holder.nameText.setText("隐藏");
                holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
                convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_2"));
                hiddenIndex = position;
            } else {
                holder.dragHandle.setVisibility(View.VISIBLE);
                holder.visibilityIcon.setVisibility(View.VISIBLE);
                holder.nameText.setText(bean.viewTypeString);
                holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
            }
            holder.divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            // Rows below the -2 header are hidden. Tapping one calls moveItem(position,
            // hiddenIndex), which puts it just above the header as the last more row; for a common
            // or more row, the removal shifts the header up one place, so the same call makes the
            // row the first hidden one.
            if (position > hiddenIndex) {
                holder.visibilityIcon.setImageResource(R.drawable.pb_cycle_setting_visible);
                holder.visibilityIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGuideDone = true;
                        moveItem(position, hiddenIndex);
                    }
                });
            } else {
                holder.visibilityIcon.setImageResource(R.drawable.pb_cycle_setting_invisible);
                holder.visibilityIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideGuideDone = true;
                        moveItem(position, hiddenIndex);
                    }
                });
            }
            // The hide guide marks the first more row and the show guide marks the first hidden
            // row; tapping either icon sets its flag, and the guide disappears on the next redraw.
            if (!hideGuideDone && position == hideIndex + 1) {
                holder.guideImage.setVisibility(View.VISIBLE);
                holder.guideImage.setImageResource(R.drawable.pb_guide_hide_cycle);
            } else if (!showGuideDone && position == hiddenIndex + 1) {
                holder.guideImage.setVisibility(View.VISIBLE);
                holder.guideImage.setImageResource(R.drawable.pb_guide_show_cycle);
            } else {
                holder.guideImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches a row's child views on its tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView nameText;
            ImageView dragHandle;
            ImageView visibilityIcon;
            ImageView guideImage;
            View divider;
        }
    }
}
