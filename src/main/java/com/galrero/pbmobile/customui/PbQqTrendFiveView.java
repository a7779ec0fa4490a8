/*
 * Shows five buy and five sell price levels from a PbStockRecord and reports the price of a tapped
 * level. Construction inflates the layout, gives every level row a theme background and label
 * colours, and caches the price and volume TextViews in arrays where index 0 is level 1.
 * updateData stores the record and redraws from it. A tap on a row sends a Message with what = 1,
 * carrying that row's displayed price text, to the Handler passed to the two-argument constructor.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Only the (Context, Handler) constructor sets the handler and the click listener. The click path
 * reads both.
 */
public class PbQqTrendFiveView extends LinearLayout {
    public static final String TAG = PbQqTrendFiveView.class.getSimpleName();
    protected Context mContext;

    private View rootView;
    private DisplayMetrics screenMetrics;

    /**
     * The four arrays each hold five views in level order. initCtrls fills them, updateCtrls
     * writes into them, and FiveClickListener reads price text back out of them.
     */
    private TextView[] sellVolumeViews;
    private TextView[] sellPriceViews;
    private TextView[] buyVolumeViews;
    private TextView[] buyPriceViews;
    private FiveClickListener clickListener;

    private  PbStockRecord stockRecord;
    /**
     * Receives one Message per row tap, with what = 1 and obj set to the tapped level's price
     * string.
     */
    private Handler handler;

    /**
     * clickListener must exist before initView, because initView calls initCtrls, which attaches
     * this listener to all ten rows.
     */
    public PbQqTrendFiveView(Context context, Handler handler) {
        super(context);
        mContext = context;
        this.handler=handler;
        clickListener = new FiveClickListener();
        initScreenSize();
        initView();
    }

    public PbQqTrendFiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initScreenSize();
        initView();
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        super.onLayout(changed, l, t, r, b);
    }

    private void initScreenSize(){
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    /**
     * The layout is inflated with a null parent and then added as the only child. Its layout
     * params are set in code because inflating with a null parent does not apply the XML root's
     * params. initCtrls and applyThemeColors call findViewById, so they must run after addView, or
     * every lookup returns null.
     */
    public void initView(){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pb_jy_qq_five_trend_view,null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        this.addView(rootView);

        setFocusable(true);
        setFocusableInTouchMode(true);
        initCtrls();
        applyThemeColors();

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    }

    /**
     * Each row gets its own newly created state-list drawable, because a Drawable keeps its own
     * state. One instance shared by ten rows would show the same pressed state on all of them.
     * Price text colours are not set here, since updateCtrls colours each price from its value.
     */
    private void applyThemeColors()
    {
        findViewById(R.id.buy1)
                .setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.buy2)
                .setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.buy3)
                .setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.buy4)
                .setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.buy5)
                .setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.sell1)
                .setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.sell2)
                .setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.sell3)
                .setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.sell4)
                .setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.sell5)
                .setBackground(PbThemeManager.getInstance().createStateListDrawable());
    
    
        // Colours the centre divider, then the label and volume text of the buy (maij) and sell
        // (maic) levels.
        PbThemeManager.getInstance()
                .setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_center, "c_4_12");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maij1, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maij1_amount, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maij2, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maij2_amount, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maij3, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maij3_amount, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maij4, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maij4_amount, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maij5, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maij5_amount, "c_1_6");

        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maic1, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maic1_amount, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maic2, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maic2_amount, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maic3, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maic3_amount, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maic4, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maic4_amount, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maic5, "c_1_6");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.maic5_amount, "c_1_6");
    }

    /**
     * Row views and text views are looked up by fixed ids, so the layout must define every id
     * listed. A missing id leaves null in an array, and the first updateCtrls or click that
     * touches that slot throws.
     */
    public void initCtrls() {
        TextView[] tvViews;

        View[] buyRows = {
                findViewById(R.id.buy1),
                findViewById(R.id.buy2),
                findViewById(R.id.buy3),
                findViewById(R.id.buy4),
                findViewById(R.id.buy5)
        };
    
        View[] sellRows = {
                findViewById(R.id.sell1),
                findViewById(R.id.sell2),
                findViewById(R.id.sell3),
                findViewById(R.id.sell4),
                findViewById(R.id.sell5)
        };

        tvViews = new TextView[]{
                (TextView) findViewById(R.id.maic1_price),
                (TextView) findViewById(R.id.maic2_price),
                (TextView) findViewById(R.id.maic3_price),
                (TextView) findViewById(R.id.maic4_price),
                (TextView) findViewById(R.id.maic5_price)
        };
        sellPriceViews = tvViews;

        tvViews = new TextView[]{
                (TextView) findViewById(R.id.maic1_amount),
                (TextView) findViewById(R.id.maic2_amount),
                (TextView) findViewById(R.id.maic3_amount),
                (TextView) findViewById(R.id.maic4_amount),
                (TextView) findViewById(R.id.maic5_amount)
        };
        sellVolumeViews = tvViews;
    
    
        tvViews = new TextView[]{
                (TextView) findViewById(R.id.maij1_price),
                (TextView) findViewById(R.id.maij2_price),
                (TextView) findViewById(R.id.maij3_price),
                (TextView) findViewById(R.id.maij4_price),
                (TextView) findViewById(R.id.maij5_price)
        };
        buyPriceViews = tvViews;
    
        tvViews = new TextView[]{
                (TextView) findViewById(R.id.maij1_amount),
                (TextView) findViewById(R.id.maij2_amount),
                (TextView) findViewById(R.id.maij3_amount),
                (TextView) findViewById(R.id.maij4_amount),
                (TextView) findViewById(R.id.maij5_amount)
        };
        buyVolumeViews = tvViews;

        // buyRows and sellRows have the same length, so a single loop wires both sides.
        for(int i = 0 ; i < buyRows.length ; i++){
            buyRows[i].setOnClickListener(clickListener);
            sellRows[i].setOnClickListener(clickListener);
        }
    }

    /**
     * Keeps a reference to the record, so a later plain updateCtrls call redraws from the same
     * object.
     */
    public void updateData(PbStockRecord stockRecord){
        this.stockRecord = stockRecord;
        updateCtrls();
    }

    /**
     * With no record yet, the method returns and the views keep whatever text they had. Each loop
     * stops at the shorter of the record's array and five. If sellPrice has 3 entries, levels 1–3
     * are rewritten and levels 4–5 keep their previous text.
     */
    public void updateCtrls(){
        if(stockRecord == null){
            return;
        }

        String szValue = new String();

        // sellVolume is read with the same index as sellPrice, so it must have at least as many
        // entries as sellPrice. The buy loop below relies on the same rule for buyVolume and
        // buyPrice.
        for(int i=0; i<stockRecord.HQRecord.sellPrice.length && i<5; i++){
            // The price is formatted with the record's PriceDecimal and PriceRate. Its colour
            // comes from PbViewTools.getColor, given this price and HQRecord.nLastClear.
            szValue = PbViewTools.getStringByPrice(stockRecord.HQRecord.sellPrice[i], 0,stockRecord.PriceDecimal,stockRecord.PriceRate);
            sellPriceViews[i].setText(szValue);
            sellPriceViews[i].setTextColor(PbViewTools.getColor(stockRecord.HQRecord.sellPrice[i],stockRecord.HQRecord.nLastClear));

            // The volume is formatted with the record's MarketID and fixed arguments 1, 6, false,
            // false. The buy side uses the same arguments.
            szValue = PbViewTools.getStringByVolume(stockRecord.HQRecord.sellVolume[i],  stockRecord.MarketID, 1, 6,false,false);
            sellVolumeViews[i].setText(szValue);
        }

        for(int i=0; i<stockRecord.HQRecord.buyPrice.length && i<5; i++){
            szValue = PbViewTools.getStringByPrice(stockRecord.HQRecord.buyPrice[i], 0,stockRecord.PriceDecimal,stockRecord.PriceRate);
            buyPriceViews[i].setText(szValue);
            buyPriceViews[i].setTextColor(PbViewTools.getColor(stockRecord.HQRecord.buyPrice[i],stockRecord.HQRecord.nLastClear));

            szValue = PbViewTools.getStringByVolume(stockRecord.HQRecord.buyVolume[i],  stockRecord.MarketID, 1, 6,false,false);
            buyVolumeViews[i].setText(szValue);
        }
    }

    /**
     * Maps the tapped row's id to its level and sends the text shown in that level's price view.
     * The message carries the formatted display string, not the raw number from the record. A view
     * id that matches no row still sends a message, with an empty price.
     */
    class FiveClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // obtainMessage takes a Message from the shared pool with its target already set to
            // this handler, so sendMessage delivers to that same handler.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            String price = "";
            int id = v.getId();
            if (id == R.id.buy1) {
                price = buyPriceViews[0].getText().toString();
            } else if (id == R.id.buy2) {
                price = buyPriceViews[1].getText().toString();
            } else if (id == R.id.buy3) {
                price = buyPriceViews[2].getText().toString();
            } else if (id == R.id.buy4) {
                price = buyPriceViews[3].getText().toString();
            } else if (id == R.id.buy5) {
                price = buyPriceViews[4].getText().toString();
            } else if (id == R.id.sell1) {
                price = sellPriceViews[0].getText().toString();
            } else if (id == R.id.sell2) {
                price = sellPriceViews[1].getText().toString();
            } else if (id == R.id.sell3) {
                price = sellPriceViews[2].getText().toString();
            } else if (id == R.id.sell4) {
                price = sellPriceViews[3].getText().toString();
            } else if (id == R.id.sell5) {
                price = sellPriceViews[4].getText().toString();
            }
            msg.obj = price;
            handler.sendMessage(msg);
        }
    }

}
