/*
 * Pops up a focusable, wrap-sized list of the configured gold tradable contracts and reports the
 * tapped position to the caller's handler. Before building the adapter it fills each contract's
 * name and group fields from the quote name table. Tapping a row posts message 100032, with the
 * position under "pos", and closes the window. On dismissal the host window's alpha returns to
 * 1.0; changeBackground(true) sets it to 0.5.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbGoldListAdapter;

import java.util.ArrayList;

public class PbGoldHYPopWindow extends PopupWindow {

    // 上下文参数
    private Context context = null;
    private View contentView = null;
    private PbGoldListAdapter listAdapter = null;
    private ListView listView = null;
    private ArrayList<PbCodeInfo> goldCodeList = null;
    private Handler handler = null;

    public PbGoldHYPopWindow(Context context, View.OnClickListener itemsOnClick, Handler mhandler) {
        this.context = context;
        this.handler = mhandler;

        // 设置显示的布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_jy_search_pop, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.setContentView(contentView);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // Fully transparent background, so only the inflated layout is visible.
        this.setBackgroundDrawable(dw);
        // Restores full opacity however the window is dismissed, whether by a row tap or
        // otherwise.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                //popupWindow隐藏时恢复屏幕正常透明度
                changeBackground(false);
            }
        });

        listView = (ListView) contentView.findViewById(R.id.zq_shijailist);
        // Entries of the returned list are modified in place by the loop below.
        goldCodeList = PbGoldConfigBean.getInstance().getGoldCanTradeList();
        //更新goldCodeList里的合约名称和分组信息
        PbNameTableItem item =null;
        for(int i = 0;i<goldCodeList.size();i++){
            PbCodeInfo mCodeInfo = goldCodeList.get(i);
            item=PbHQDataManager.getInstance().getNameTableItem(mCodeInfo.MarketID,mCodeInfo.ContractID);
            // Contracts missing from the name table keep whatever name and group fields they
            // already had.
            if(item != null){
                mCodeInfo.ContractName=item.ContractName;
                mCodeInfo.GroupFlag = item.GroupFlag;
                mCodeInfo.GroupOffset = item.GroupOffset;
            }

        }
        listAdapter = new PbGoldListAdapter(this.context, goldCodeList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message msg = handler.obtainMessage();
                // The message is tagged 100032 and carries the tapped row index under the key pos.
                msg.what = 100032;
                Bundle mBundle = new Bundle();
                // Attaching the Bundle before putInt still works, because the same Bundle object
                // is attached and later puts land in it.
                msg.setData(mBundle);
                mBundle.putInt("pos", position);
                handler.sendMessage(msg);
                // Dismissing fires the dismiss listener, which restores the host window's alpha.
                dismiss();
            }
        });

    }

    public PbGoldHYPopWindow changeBackground(boolean status) {
        // With no context there is no window to change, so the call does nothing but still returns
        // this for chaining.
        if (null == context) {
            return PbGoldHYPopWindow.this;
        }
        if (status) {
            // The cast requires the context given to the constructor to be an Activity.
            setWindowAlpha((Activity) context, 0.5f);
        } else {
            setWindowAlpha((Activity) context, 1.0f);
        }

        return this;
    }

    private void setWindowAlpha(Activity context, float v) {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = v;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Attributes are read, changed and written back, because the alpha only takes effect once
        // setAttributes is called.
        context.getWindow().setAttributes(params);
    }

    public void setSelection(int pos) {
        if (listAdapter != null) {
            // Passes the index to the adapter to mark the chosen row, and does nothing if no
            // adapter exists.
            listAdapter.setSelection(pos);
        }
    }
}
