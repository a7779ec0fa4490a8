/*
 * Shows a list of orders taken from the current trade data, with three buttons that post counts to
 * the handler given at construction. updateData reloads the rows into a JSONArray shared with the
 * list adapter, has the adapter redraw, and then enables each button by the buy and sell counts
 * the adapter reports. Button clicks send a message whose what is the button's code and whose arg1
 * is the matching count. Theme colours are set once during construction, including a colour list
 * that greys out disabled buttons.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQqKCListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

/**
 * 期权撤单
 */

public class PbQqKCView extends LinearLayout implements AdapterView.OnItemClickListener {

    protected Context mContext;
    private Handler handler;
    private View rootView;

    private ListView listView;
    private RelativeLayout drawbackLayout;
    TextView allDrawbackText;
    TextView buyDrawbackText;
    TextView sellDrawbackText;
    private PbQqKCListViewAdapter listAdapter;
    /**
     * Shared with the adapter from its creation; loadDrawbackData fills it in place so the adapter
     * sees new rows without being rebuilt.
     */
    private JSONArray drawbackData;
    private DisplayMetrics screenMetrics;

    private int dataCount = 0;

    public PbQqKCView(Context context, Handler handler) {
        super(context);
        mContext = context;
        this.handler = handler;
        initData();
        initView(context);
    }

    private void initData(){

        screenMetrics = PbViewTools.getScreenSize(mContext);
        drawbackData = new JSONArray();
    }

    private void initView(Context context){

        LinearLayout.LayoutParams layoutParams;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.pb_jy_qq_kc_view, null);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (listView == null) {
            listView = rootView.findViewById(R.id.pb_qq_trade_kc_listview);
            listView.setOnItemClickListener(this);
            listAdapter = new PbQqKCListViewAdapter(mContext, drawbackData, handler);
            listView.setAdapter(listAdapter);
        }
        addView(rootView);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        drawbackLayout = rootView.findViewById(R.id.pb_qq_trade_drawback_layout);
        drawbackLayout.setVisibility(VISIBLE);

        allDrawbackText = rootView.findViewById(R.id.all_drawback);
        buyDrawbackText = rootView.findViewById(R.id.buy_drawback);
        sellDrawbackText = rootView.findViewById(R.id.sell_drawback);

        // The all button sends the sum of both counts, for example 2 buy and 3 sell orders give
        // arg1 = 5 with code 100015.
        allDrawbackText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDrawbackMessage(100015,listAdapter.getBuyDrawbackNum() + listAdapter.getSellDrawbackNum());
            }
        });

        buyDrawbackText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDrawbackMessage(100013,listAdapter.getBuyDrawbackNum());
            }
        });

        sellDrawbackText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDrawbackMessage(100014,listAdapter.getSellDrawbackNum());
            }
        });

        applyTheme();
    }


    private void  applyTheme() {

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.divider1, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.lLayout_order_list_header,"c_4_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_name, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_type, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_wt_price, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kc_num, "c_1_7");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.divider2,"c_4_12");

        ColorStateList  colorStateList = createTextColors();
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_qq_trade_drawback_layout, "c_4_8");

        allDrawbackText.setTextColor(colorStateList);
        buyDrawbackText.setTextColor(colorStateList);
        sellDrawbackText.setTextColor(colorStateList);

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_v_1, "c_6_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_v_2, "c_6_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_bottom_drawback, "c_6_6");
    }

    /**
     * ColorStateList picks the first entry whose states match, so the enabled entry must come
     * before the empty one, which matches any state. Enabled buttons get c_1_1, and buttons
     * disabled by updateButtonStates fall through to c_8_5.
     */
    private ColorStateList createTextColors() {

        int[] colors = new int[]{PbThemeManager.getInstance().getColorById("c_1_1"), PbThemeManager.getInstance().getColorById("c_8_5")};

        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_enabled}; // enabled
        states[1] = new int[]{}; //  default

        return new ColorStateList(states,colors);
    }

    /**
     * Needs the handler passed to the constructor; the receiver tells the buttons apart by what
     * and reads the count from arg1.
     */
    private void sendDrawbackMessage(int messageProtocolId,int drawbackNum){
        Message message = handler.obtainMessage();
        message.what = messageProtocolId;
        message.arg1 = drawbackNum;
        handler.sendMessage(message);
    }

    /**
     * Order matters: the adapter is told about the new rows before its buy and sell counts are
     * read for the button states.
     */
    private void refreshView(){

        loadDrawbackData();
        listAdapter.notifyDataSetChanged();
        updateButtonStates();
    }

    /**
     * For example, 0 buy and 2 sell orders disable the buy button and enable the sell and all
     * buttons; with both counts at 0 all three are disabled.
     */
    private void updateButtonStates() {
        int buy = listAdapter.getBuyDrawbackNum();
        int sell = listAdapter.getSellDrawbackNum();

        buyDrawbackText.setEnabled(buy > 0);
        sellDrawbackText.setEnabled(sell > 0);
        allDrawbackText.setEnabled((buy > 0) || (sell > 0));
    }

    private void loadDrawbackData(){
        JSONArray jar = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        // A null result keeps the previously shown rows instead of clearing them.
        if (jar != null) {
            drawbackData.clear();
            drawbackData.addAll(jar);
        }
        dataCount = drawbackData.size();
    }

    /**
     * Public entry point that reloads the rows from the trade data and refreshes the list and
     * buttons.
     */
    public void updateData() {
        refreshView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
