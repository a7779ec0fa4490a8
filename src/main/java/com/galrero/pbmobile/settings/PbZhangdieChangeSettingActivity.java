/*
 * Builds its whole page in code in onPreCreated: a title bar that closes the activity when tapped,
 * and a scrolling list with one three-choice row per entry of KINDS. Each row reads its current
 * choice from PbGlobalData and writes every change straight back, so the page has no save step.
 */
package com.galrero.pbmobile.settings;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.Pb_RadioGroup_three_buttons;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Chooses, per kind of contract, the price that change and change-percent figures are measured
 * against: last close (0), last clear (1) or today's open (2). Stocks have no clear price.
 */
public class PbZhangdieChangeSettingActivity extends PbBaseActivity {

    /**
     * Each pair is the kind code passed to PbGlobalData and the label on its row; the array order
     * is the order on screen.
     */
    private static final String[][] KINDS = {
            {"QH", "期货"}, {"QQ", "期权"}, {"XH", "现货"}, {"WP", "外盘"}, {"ZQ", "证券"}, {"OTHERS", "其他"}};

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        PbThemeManager.getInstance().setBackgroundColor(root, "c_4_2");

        TextView title = new TextView(this);
        title.setText("涨跌比较基准");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(30, 30, 30, 30);
        title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lsw_back, 0, 0, 0);
        PbThemeManager.getInstance().setBackgroundColor(title, "c_2_1");
        PbThemeManager.getInstance().setTextColor(title, "c_1_4");
        title.setOnClickListener(v -> finish());
        root.addView(title);

        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (String[] kind : KINDS) {
            rows.addView(createRow(kind[0], kind[1]));
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(rows);
        // Height 0 with weight 1 makes the scroll view fill all the space under the title.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private View createRow(String kind, String name) {
        Pb_RadioGroup_three_buttons row = new Pb_RadioGroup_three_buttons(this);
        row.setTextFiled(name);
        ((RadioButton) row.findViewById(R.id.rb_rg_three_button0)).setText("昨收");
        ((RadioButton) row.findViewById(R.id.rb_rg_three_button1)).setText("昨结");
        ((RadioButton) row.findViewById(R.id.rb_rg_three_button2)).setText("今开");
        // For stocks, button 1 (last clear) is disabled so it cannot be picked.
        if ("ZQ".equals(kind)) {
            row.setCheckEnable(1, false);
        }
        // The stored index 0, 1 or 2 selects the matching button.
        row.setSelection(PbGlobalData.getInstance().getZDPriceType(kind));
        // Every change is written for this row's kind alone, so the other kinds keep their
        // choices.
        row.setCheckChangeNotifyListener(index -> PbGlobalData.getInstance().setZDPriceType(kind, index));
        return row;
    }
}
