/*
 * Lets the user pick and order which line-drawing shapes are shown. onPreCreated inflates the
 * layout, wires the header and the two grids, applies theme colours, then loads the shown and
 * hidden shape lists from a PbLineShapeManger into one adapter per grid. A tap in either grid is
 * handed to that grid's adapter together with the opposite grid. The right header button saves
 * showLineShapes and hideLineShapes, sends a broadcast and closes; the left one closes without
 * saving.
 */
package com.galrero.pbmobile.stockdetail;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.draggridview.adapter.PbOtherBaseAdapter;
import com.galrero.pbmobile.customui.draggridview.view.PbDragGridView;
import com.galrero.pbmobile.customui.draggridview.view.PbMyGridView;
import com.galrero.pbmobile.customui.render.line.PbLineShapeManger;
import com.galrero.pbmobile.customui.render.line.view.PbLineShapeEntity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.settings.broadcast.PbBroadcast;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbDrawLineShapeSettingActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Minimum gap between handled grid taps: a tap arriving less than 400 ms after the last
     * handled one is dropped by onItemClick.
     */
    static final long CLICK_INTERVAL_MS = 400;
    /**
     * Time in milliseconds of the last handled grid tap; it starts at 0, so the first tap always
     * passes the interval check.
     */
    long lastClickTime;

    private TextView leftHeadView;
    private TextView middleHeadView;
    private TextView rightHeadView;
    private PbDragGridView selectedGridView;
    private PbMyGridView optionalGridView;
    private PbDrawLineShapeDragAdapter dragAdapter;
    private PbDrawLineShapeOtherAdapter otherAdapter;

    private PbLineShapeManger lineShapeManager;

    /**
     * Shown shapes in display order, filled from the manager in initData and passed to
     * saveShowLineShape when the done button is tapped.
     */
    private ArrayList<PbLineShapeEntity> showLineShapes = new ArrayList<>();
    private ArrayList<PbLineShapeEntity> hideLineShapes = new ArrayList<>();
    private TextView selectedLabel;
    private TextView optionalLabel;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.activity_pb_draw_line_shape_setting);
        // initView must run before initData, because initData sets adapters on the grid views that
        // initView looks up.
        initView();
        initViewColors();
        initData();
    }

    private void initData() {
        PbMineHQDataManager.getInstance().initMyHqSettingData();
        lineShapeManager = new PbLineShapeManger();
        // Elements are copied into this activity's own lists, and only the done button saves those
        // lists back; cancel just finishes.
        showLineShapes.addAll(lineShapeManager.getShowLineShapeList());
        hideLineShapes.addAll(lineShapeManager.getHideLineShapeList());
        dragAdapter = new PbDrawLineShapeDragAdapter(this, showLineShapes);
        otherAdapter = new PbDrawLineShapeOtherAdapter(this, hideLineShapes);
        selectedGridView.setAdapter(dragAdapter);
        optionalGridView.setAdapter(otherAdapter);
    }


    private void initView() {
        leftHeadView = findViewById(R.id.tv_public_head_left);
        middleHeadView = findViewById(R.id.tv_public_head_middle_name);
        rightHeadView = findViewById(R.id.tv_public_head_right_wdhq);


        middleHeadView.setVisibility(View.VISIBLE);
        leftHeadView.setVisibility(View.VISIBLE);
        rightHeadView.setVisibility(View.VISIBLE);

        middleHeadView.setText("自定义");
        leftHeadView.setText("取消");
        rightHeadView.setText("完成");

        leftHeadView.setOnClickListener(this);
        rightHeadView.setOnClickListener(this);
        selectedGridView = findViewById(R.id.pb_selected_grid_view);
        optionalGridView = findViewById(R.id.pb_optional_grid_view);
        selectedGridView.setOnItemClickListener(this);
        optionalGridView.setOnItemClickListener(this);
        selectedLabel = findViewById(R.id.pb_tv_selected);
        optionalLabel = findViewById(R.id.pb_tv_optional);
        SpannableString spannableString = new SpannableString("已选（按住拖动排序，最少可选5个）");
        // Only the first two characters (end index 2 is exclusive) take colour c_21_1; the rest of
        // the label keeps the c_21_2 text colour set below.
        spannableString.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_21_1")), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        selectedLabel.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
        selectedLabel.setText(spannableString);

        SpannableString optionalLabelSpan = new SpannableString("可选（点击添加）");
        optionalLabelSpan.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_21_1")), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        optionalLabel.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
        optionalLabel.setText(optionalLabelSpan);

        selectedGridView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_4"));
    }

    private void initViewColors() {
        // Themes the header bar background and the three header texts.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_pb_mystock_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_left, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_right_wdhq, "c_1_4");
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.tv_public_head_right_wdhq == id){
            // Both lists are saved before the broadcast is sent, so any receiver that reloads on
            // that action reads the updated lists.
            lineShapeManager.saveShowLineShape(showLineShapes);
            lineShapeManager.saveHideLineShape(hideLineShapes);
            PbBroadcast.getInstance().send(this, "pb_draw_line_shape_setting_action");
            finish();
        } else if(R.id.tv_public_head_left == id){
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Debounce: for example, with lastClickTime at 1000, a tap at 1300 is ignored and a tap at
        // 1400 is handled.
        if(System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL_MS) return;
        lastClickTime = System.currentTimeMillis();
        int parentId = parent.getId();
        if (parentId == R.id.pb_selected_grid_view) { // 已选
            // 已选的GridView条目数大于5时才可点击，移到可选列表
            if(((PbOtherBaseAdapter)parent.getAdapter()).getCount() <= 5){
                ToastUtils.showToast("至少保留5个");
            } else {
                dragAdapter.processClickItem(this, parent, view, position, optionalGridView);
            }
        } else if (parentId == R.id.pb_optional_grid_view) {  // 可选
            // Taps in the optional grid have no count limit here and always go to the adapter,
            // with the selected grid as the target.
            otherAdapter.processClickItem(this, parent, view, position, selectedGridView);
        }
    }
}
