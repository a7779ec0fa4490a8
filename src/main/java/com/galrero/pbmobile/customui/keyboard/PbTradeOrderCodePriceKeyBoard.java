/*
 * Builds a popup whose vertical content stacks a two-tab bar, an inflated price pad and a
 * fixed-height list of market-price types, with only one of pad and list showing at a time. The
 * class does no typing itself: every tab and key is wired to the caller's single click listener,
 * which tells them apart by view id. The caller then drives the state back through
 * setCurrentPriceType, upateKeyboardView, setXianJiaSelected and the FOK/FAK and over-price
 * setters. Which views show is derived from sjEnabled, sjDataList and currentPriceType, and is
 * recomputed only when upateKeyboardView runs.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Order price keyboard with two tabs: 限价 (typed price, the digit pad with the quick price keys)
 * and 市价 (a list of the market's market-price types). Every key goes to the caller's click
 * listener; list picks go to the caller's item click listener.
 */
public class PbTradeOrderCodePriceKeyBoard extends PopupWindow {
    /**
     * Values for currentPriceType; upateKeyboardView tests only for PRICE_TYPE_SJ, so any other
     * value shows the pad.
     */
    public static final int PRICE_TYPE_XJ = 110;
    public static final int PRICE_TYPE_SJ = 111;

    private Context context;
    private LinearLayout contentView;
    private View keyPadView;
    /**
     * Copy of the target field's text, taken at construction and again by ResetKeyboard; the keys
     * here do not change it.
     */
    private StringBuffer inputBuffer;
    private View.OnClickListener clickListener;

    private TextView xjView;
    private TextView sjView;
    private View tabBar;
    private ListView sjListView;
    private SJListAdapter sjAdapter;
    private ArrayList<String> sjDataList;
    /**
     * Set once at construction; even when true, the 市价 tab stays hidden while the list is empty.
     */
    private boolean sjEnabled;
    private int currentPriceType = PRICE_TYPE_XJ;

    private Button overPriceButton;
    private ImageView fokIcon;
    private ImageView fakIcon;
    /**
     * When false the FAK icon is INVISIBLE, so it keeps its space in the layout.
     */
    private boolean fakVisible;

    public PbTradeOrderCodePriceKeyBoard(Context context, boolean fakVisible, View.OnClickListener listener,
                                         EditText targetEdit, boolean sjEnabled, ArrayList<String> sjList) {
        super(context);
        this.context = context;
        // Assigned before createTabBar runs, because the tabs take the listener when they are
        // created.
        this.clickListener = listener;
        this.fakVisible = fakVisible;
        this.sjEnabled = sjEnabled;
        // Null becomes an empty list, so the adapter and the visibility check always work on a
        // list.
        this.sjDataList = sjList != null ? sjList : new ArrayList<String>();

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        tabBar = createTabBar();
        contentView.addView(tabBar);
        // Inflated against contentView without attaching, so the layout's root parameters apply;
        // it is then added by hand below the tab bar.
        keyPadView = LayoutInflater.from(context).inflate(R.layout.pb_xd_keyboard, contentView, false);
        contentView.addView(keyPadView);
        sjListView = new ListView(context);
        sjAdapter = new SJListAdapter();
        sjListView.setAdapter(sjAdapter);
        contentView.addView(sjListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                PbViewTools.dip2px(context, 216)));

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // targetEdit must not be null; the buffer starts from its current text.
        inputBuffer = new StringBuffer();
        inputBuffer.append(targetEdit.getText().toString());
        // Runs after all views exist, since resetXianJia touches both tabs, the pad and the list;
        // onThemeChanged comes last so the theme walk reaches every child.
        initKeys();
        resetXianJia();
        onThemeChanged();
    }

    private View createTabBar() {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        xjView = createTab(R.id.pb_key_xj, "限价");
        sjView = createTab(R.id.pb_key_sj, "市价");
        int height = PbViewTools.dip2px(context, 40);
        bar.addView(xjView, new LinearLayout.LayoutParams(0, height, 1));
        bar.addView(sjView, new LinearLayout.LayoutParams(0, height, 1));
        return bar;
    }

    private TextView createTab(int id, String text) {
        TextView tab = new TextView(context);
        tab.setId(id);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(clickListener);
        return tab;
    }

    private void initKeys() {
        // Digit keys are found by name, btn_price_0 to btn_price_9. Each must exist in the layout,
        // or findViewById gives null and setOnClickListener throws.
        for (int i = 0; i < 10; i++) {
            int rid = context.getResources().getIdentifier("btn_price_" + i, "id", context.getPackageName());
            keyPadView.findViewById(rid).setOnClickListener(clickListener);
        }
        // The remaining keys go to the same listener; each id must be present in pb_xd_keyboard.
        int[] keys = {R.id.btn_price_point, R.id.btn_price_wc, R.id.btn_price_duishoujia, R.id.btn_price_zuixinjia,
                R.id.btn_price_guadanjia, R.id.btn_price_chaojia, R.id.btn_price_clear, R.id.btn_price_del,
                R.id.pb_key_fok, R.id.pb_key_fak, R.id.pb_key_price_sz_next};
        for (int key : keys) {
            keyPadView.findViewById(key).setOnClickListener(clickListener);
        }
        overPriceButton = (Button) keyPadView.findViewById(R.id.btn_price_chaojia);
        fokIcon = (ImageView) keyPadView.findViewById(R.id.pb_key_fok);
        fakIcon = (ImageView) keyPadView.findViewById(R.id.pb_key_fak);
        fakIcon.setVisibility(fakVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void ResetKeyboard(EditText inputText) {
        // Clearing first makes the buffer equal the field's text instead of appending to the old
        // content.
        inputBuffer.setLength(0);
        inputBuffer.append(inputText.getText().toString());
    }

    public TextView getXj() {
        return xjView;
    }

    public TextView getSj() {
        return sjView;
    }

    public ArrayList<String> getSjDataList() {
        return sjDataList;
    }

    /**
     * Only stores the type; the views change on the next upateKeyboardView.
     */
    public void setCurrentPriceType(int type) {
        currentPriceType = type;
    }

    /**
     * Shows the digit pad for 限价 and the market-price list for 市价. The 市价 tab is offered only
     * when the keyboard was built with it and the market has market-price types.
     */
    public void upateKeyboardView() {
        // Example: sjEnabled true with an empty list gives hasSJ false, so the type falls back to
        // 限价, the tab bar is GONE and the pad shows.
        boolean hasSJ = sjEnabled && sjDataList != null && !sjDataList.isEmpty();
        if (!hasSJ) {
            currentPriceType = PRICE_TYPE_XJ;
        }
        tabBar.setVisibility(hasSJ ? View.VISIBLE : View.GONE);
        // Pad and list always take opposite visibilities, so exactly one of them shows.
        keyPadView.setVisibility(currentPriceType == PRICE_TYPE_SJ ? View.GONE : View.VISIBLE);
        sjListView.setVisibility(currentPriceType == PRICE_TYPE_SJ ? View.VISIBLE : View.GONE);
    }

    public void resetXianJia() {
        currentPriceType = PRICE_TYPE_XJ;
        setXianJiaSelected(sjView, false);
        setXianJiaSelected(xjView, true);
        upateKeyboardView();
    }

    /**
     * Shows a tab as chosen (underlined, highlighted) or not.
     */
    public void setXianJiaSelected(TextView tab, boolean selected) {
        Drawable underline = null;
        if (selected) {
            underline = context.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_short);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            underline.setBounds(0, 0, underline.getMinimumWidth(), underline.getMinimumHeight());
        }
        tab.setCompoundDrawables(null, null, null, underline);
        tab.setTextColor(context.getResources().getColorStateList(selected ? R.color.pb_color1 : R.color.pb_color18));
        tab.setGravity(Gravity.CENTER);
    }

    public void updateSJListView(ArrayList<String> list) {
        sjDataList = list != null ? list : new ArrayList<String>();
        // The old index may point at a different row of the new list, so no row is highlighted
        // until the caller sets one.
        sjAdapter.selectIndex = -1;
        sjAdapter.notifyDataSetChanged();
        // A list that became empty or non-empty changes whether the 市价 tab may show.
        upateKeyboardView();
    }

    public void setSJListAdapterSelectIndex(int index) {
        // Not range-checked: an index outside the list matches no row, so none is highlighted.
        sjAdapter.selectIndex = index;
        sjAdapter.notifyDataSetChanged();
    }

    public void setSJListViewItemClick(AdapterView.OnItemClickListener listener) {
        sjListView.setOnItemClickListener(listener);
    }

    public void setFOKFAKEnabled(boolean enabled) {
        fokIcon.setEnabled(enabled);
        fakIcon.setEnabled(enabled);
    }

    public void showFOKFAKBtn(boolean show) {
        fokIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        // When shown, FAK still obeys fakVisible; when hidden, both icons are GONE.
        fakIcon.setVisibility(show ? (fakVisible ? View.VISIBLE : View.INVISIBLE) : View.GONE);
    }

    public void setFokSelected(boolean selected) {
        fokIcon.setSelected(selected);
    }

    public void setFakSelected(boolean selected) {
        fakIcon.setSelected(selected);
    }

    public void setChaoYiEnable(boolean enabled) {
        overPriceButton.setEnabled(enabled);
    }

    public boolean getChaoYiEnable() {
        return overPriceButton.isEnabled();
    }

    public void onThemeChanged() {
        // The traversal runs first, so the c_22_1 background set afterwards wins on the container
        // and the tab bar.
        PbViewTools.traversalViewTheme(contentView);
        contentView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_1"));
        tabBar.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_1"));
        sjAdapter.notifyDataSetChanged();
    }

    private class SJListAdapter extends BaseAdapter {
        int selectIndex = -1;

        @Override
        public int getCount() {
            return sjDataList == null ? 0 : sjDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return sjDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is a TextView; otherwise a new one is made.
            TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            item.setGravity(Gravity.CENTER);
            item.setMinHeight(PbViewTools.dip2px(context, 44));
            item.setText(sjDataList.get(position));
            // The chosen row uses pb_color1 and the rest pb_color18, the same pair as the tabs.
            item.setTextColor(context.getResources().getColor(position == selectIndex ? R.color.pb_color1 : R.color.pb_color18));
            return item;
        }
    }
}
