/*
 * Shows a themed list of trade detail rows under a header whose columns switch between two sets.
 * The constructor stores its flags. initView then inflates the layout, picks one of two list views
 * by isNormalList, binds an adapter to the reused cjList, applies theme colours and binds the
 * header text views. updateData copies the caller's rows into cjList and notifies the adapter.
 * linearMx and linearXhzc toggle header columns and adapter modes, and they rely on bindViews
 * having run; theme changes repaint the colours through onThemeChanged.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbGgMxListViewAdapter;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbGoldMxView extends LinearLayout implements PbOnThemeChangedListener {
    protected Context mContext = null;
    private View contentView = null;
    /**
     * Owned by this view and shared with the adapter. Only its contents are replaced, never the
     * list object itself.
     */
    private ArrayList<PbCJListData> cjList = null;
    private ListView listView = null;
    /**
     * Public, so callers can reach the adapter directly as well as through the methods below.
     */
    public PbGgMxListViewAdapter mListAdapter = null;
    private LayoutInflater layoutInflater = null;
    private PbStockRecord stockRecord;

    private boolean flagA = false;
    private boolean flagB = false;
    private TextView xsTextView;
    private TextView zcTextView;
    private TextView kpTextView;
    private TextView ssTextView;
    private TextView mmTextView;
    private DisplayMetrics screenSize = null;

    private Handler handler;
    /**
     * Chooses which of the two list views in the layout receives the adapter.
     */
    private boolean isNormalList = false;

    public PbGoldMxView(Context context, boolean flagA, boolean flagB, boolean isNormalList) {
        super(context);
        mContext = context;
        this.flagA = flagA;
        this.flagB = flagB;
        this.isNormalList = isNormalList;
        initScreenSize();
        initView(context);
    }

    private void initScreenSize() {
        screenSize = PbViewTools.getScreenSize(mContext);
    }


    //初始化View
    public void initView(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.pb_jy_gold_mx_view, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // initView is public, so this guard stops a repeat call from building a second row list
        // and adapter.
        if (listView == null) {
        	if(isNormalList){
        		 listView = (ListView) contentView.findViewById(R.id.pb_qh_trade_cj_listview);
                 // Only the chosen list is made visible here; the other keeps whatever visibility
                 // the layout gives it.
                 listView.setVisibility(VISIBLE);      
        	}else{
        		 listView = (ListView) contentView.findViewById(R.id.pb_qh_trade_cj_listview_xh);
                 listView.setVisibility(VISIBLE);      
        	}
            cjList = new ArrayList<PbCJListData>();
            // flagB is given to the adapter once, at construction.
            mListAdapter = new PbGgMxListViewAdapter(mContext, cjList, flagB);
            listView.setAdapter(mListAdapter);

        }
        
        
        // applyTheme finds its targets by id inside contentView, so it does not depend on the
        // fields that bindViews fills later.
        applyTheme();
        addView(contentView);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Must run before linearMx or linearXhzc, which use the header fields without null checks.
        bindViews();
    }
    
    private void applyTheme()
    {
    	// c_4_1 colours both the whole content background and the header row, and c_1_7 colours
    	// every header label.
    	contentView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.lLayout_order_list_header, "c_4_1");
	   	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_time, "c_1_7");
	    PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_price, "c_1_7");
	    PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.gold_ss, "c_1_7");
	    PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.gold_mm,"c_1_7");
	    PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.gold_xs,"c_1_7");
	    PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.gold_zc, "c_1_7");
	    PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.gold_kp,"c_1_7");
    }
    
    private void setData(ArrayList<PbCJListData> cjlist) {
        // Copy, then notify. The adapter reads cjList, so it must be told after the contents
        // change.
        copyData(cjlist);
        mListAdapter.notifyDataSetChanged();
    }

    private void copyData(ArrayList<PbCJListData> cjlist) {
        // Clearing first means an empty input empties the view. The rows are copied into cjList,
        // so later edits to the caller's list are not seen until the next update.
        cjList.clear();
        cjList.addAll(cjlist);
    }

    public void updateData(ArrayList<PbCJListData> cjlist) {
        setData(cjlist);
    }

    public void linearMx(boolean firsttab) {
        // The adapter gets the same flag, so its rows line up with the header columns chosen
        // below.
        mListAdapter.showZengCang(firsttab);
        // true shows xs, zc and kp and hides ss and mm; false does the opposite.
        if (firsttab) {
            ssTextView.setVisibility(View.GONE);
            mmTextView.setVisibility(View.GONE);
            xsTextView.setVisibility(View.VISIBLE);
            zcTextView.setVisibility(View.VISIBLE);
            kpTextView.setVisibility(View.VISIBLE);
        } else {
            ssTextView.setVisibility(View.VISIBLE);
            mmTextView.setVisibility(View.VISIBLE);
            xsTextView.setVisibility(View.GONE);
            zcTextView.setVisibility(View.GONE);
            kpTextView.setVisibility(View.GONE);
        }
    }

    public void linearXhzc(boolean flag) {
        // Only true changes anything. false leaves the header and adapter as they are and does not
        // undo an earlier true call.
        if (flag) {
            zcTextView.setVisibility(View.GONE);
            // zc is hidden and xs relabelled, so the header matches the adapter after linearXhqh.
            xsTextView.setText(getResources().getString(R.string.IDS_QH_MXSH));
            if (mListAdapter != null) {
                mListAdapter.linearXhqh();
            }
        }

    }

    private void bindViews() {
        xsTextView = (TextView) contentView.findViewById(R.id.gold_xs);
        zcTextView = (TextView) contentView.findViewById(R.id.gold_zc);
        kpTextView = (TextView) contentView.findViewById(R.id.gold_kp);
        ssTextView = (TextView) contentView.findViewById(R.id.gold_ss);
        mmTextView = (TextView) contentView.findViewById(R.id.gold_mm);
        // All five columns start visible; a later linearMx call decides which set remains.
        xsTextView.setVisibility(VISIBLE);
        zcTextView.setVisibility(VISIBLE);
        kpTextView.setVisibility(VISIBLE);
        ssTextView.setVisibility(VISIBLE);
        mmTextView.setVisibility(VISIBLE);
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
    }
}
