/*
 * Lets the user choose which markets show as tabs of "my quotes", and in what order, using two
 * grids built on two lists. initData fills the selected list from the saved settings, leaving out
 * footer entries. It fills the optional list with every market not already chosen. A tap moves a
 * model from one grid's adapter to the end of the other's. 完成 saves the selected entries whose
 * short name is not empty and closes; 取消 closes without saving.
 */
package com.galrero.pbmobile.hq.myhq;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.hq.myhq.adapter.PbOtherAdapter;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Chooses the markets shown as tabs of "my quotes" and their order: a click moves a market between
 * the chosen and the available grid. Nothing is kept until 完成 is pressed.
 */
public class PbMyHqHeadSettingActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView selectedGridView;
    private GridView optionalGridView;
    private PbOtherAdapter selectedAdapter;
    private PbOtherAdapter optionalAdapter;
    /**
     * This list is handed to the selected grid's adapter and read again by realCount and by the
     * save on 完成.
     */
    private final ArrayList<PbMineHQModel> selectedModels = new ArrayList<>();
    private final ArrayList<PbMineHQModel> optionalModels = new ArrayList<>();

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.activity_pb_draw_line_shape_setting);
        // initView must run first, because initData sets adapters on the grids that initView
        // finds.
        initView();
        initData();
    }

    private void initView() {
        TextView leftHeadView = findViewById(R.id.tv_public_head_left);
        TextView middleHeadView = findViewById(R.id.tv_public_head_middle_name);
        TextView rightHeadView = findViewById(R.id.tv_public_head_right_wdhq);
        leftHeadView.setVisibility(View.VISIBLE);
        middleHeadView.setVisibility(View.VISIBLE);
        rightHeadView.setVisibility(View.VISIBLE);
        leftHeadView.setText("取消");
        middleHeadView.setText("我的行情");
        rightHeadView.setText("完成");
        leftHeadView.setOnClickListener(this);
        rightHeadView.setOnClickListener(this);

        TextView selectedLabel = findViewById(R.id.pb_tv_selected);
        TextView optionalLabel = findViewById(R.id.pb_tv_optional);
        selectedLabel.setText("已选（点击移除）");
        optionalLabel.setText("可选（点击添加）");
        selectedLabel.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
        optionalLabel.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));

        selectedGridView = findViewById(R.id.pb_selected_grid_view);
        optionalGridView = findViewById(R.id.pb_optional_grid_view);
        selectedGridView.setOnItemClickListener(this);
        optionalGridView.setOnItemClickListener(this);

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_pb_mystock_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_left, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_right_wdhq, "c_1_4");
    }

    private void initData() {
        PbMineHQDataManager manager = PbMineHQDataManager.getInstance();
        // Setting data is initialised before the user settings and the market list are read from
        // the manager.
        manager.initMyHqSettingData();
        for (PbMineHQModel model : manager.getMineHQUserSettingInfos()) {
            // Footer entries are never placed in the selected grid.
            if (!model.footer) {
                selectedModels.add(model);
            }
        }
        for (PbMineHQModel model : manager.getAllMarkets()) {
            // A market goes to the optional grid only if no selected entry with a non-empty short
            // name has its id.
            if (indexOf(selectedModels, model.id) < 0) {
                optionalModels.add(model);
            }
        }
        selectedAdapter = new PbOtherAdapter(this, selectedModels, false);
        optionalAdapter = new PbOtherAdapter(this, optionalModels, false);
        selectedGridView.setAdapter(selectedAdapter);
        optionalGridView.setAdapter(optionalAdapter);
    }

    private static int indexOf(ArrayList<PbMineHQModel> models, int id) {
        for (int i = 0; i < models.size(); i++) {
            // Entries with an empty short name never match; shortName must be non-null, or isEmpty
            // throws.
            if (models.get(i).id == id && !models.get(i).shortName.isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts entries with a non-empty short name; moveItem uses this to keep at least one
     * selected.
     */
    private static int realCount(ArrayList<PbMineHQModel> models) {
        int count = 0;
        for (PbMineHQModel model : models) {
            if (!model.shortName.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_public_head_right_wdhq) {
            // Only entries with a non-empty short name are saved, in the order they appear in
            // selectedModels.
            ArrayList<PbMineHQModel> chosen = new ArrayList<>();
            for (PbMineHQModel model : selectedModels) {
                if (!model.shortName.isEmpty()) {
                    chosen.add(model);
                }
            }
            PbMineHQDataManager.getInstance().saveMineHQUserSettingInfos(chosen);
            finish();
        } else if (id == R.id.tv_public_head_left) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both grids share this listener, so the grid is told apart by its view id.
        if (parent.getId() == R.id.pb_selected_grid_view) {
            moveItem(selectedAdapter, optionalAdapter, position);
        } else if (parent.getId() == R.id.pb_optional_grid_view) {
            moveItem(optionalAdapter, selectedAdapter, position);
        }
    }

    private void moveItem(PbOtherAdapter from, PbOtherAdapter to, int position) {
        PbMineHQModel model = from.getItem(position);
        // A tap on a null entry, or one with an empty short name, does nothing.
        if (model == null || model.shortName.isEmpty()) {
            return;
        }
        // Removal from the selected grid is refused with a toast when one real entry or fewer
        // remain, so a tap can't empty it.
        if (from == selectedAdapter && realCount(selectedModels) <= 1) {
            ToastUtils.showToast("至少保留1个");
            return;
        }
        // remove() takes no position, so the mark made by setRemove must come first.
        from.setRemove(position);
        from.remove();
        // The moved model is appended to the end of the target grid.
        to.addItem(model);
    }
}
