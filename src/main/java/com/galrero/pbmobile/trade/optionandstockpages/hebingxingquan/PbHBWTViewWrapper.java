/*
 * Shows the list of combined-exercise orders in a tab and lets the user cancel one. `getView`
 * inflates the layout and installs a fresh adapter in the `adapter` field, so it must run before
 * `refreshListWithData`, and before any click reaches `onWtItemClicked`. The adapter callback
 * opens a confirm dialog. Confirming sends packet 6124 with fields copied from the row, then
 * re-sends the 6123 list query after one second. Replies come back through the hosting activity,
 * which hands the data array to `refreshListWithData`.
 */
package com.galrero.pbmobile.trade.optionandstockpages.hebingxingquan;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCallBack;
import com.galrero.pbmobile.trade.optionandstockpages.hebingxingquan.adapter.PbSBWTListAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbHBWTViewWrapper {
	/**
	 * Replaced on every `getView` call, so only the most recently built list receives data and
	 * selection changes.
	 */
	private PbSBWTListAdapter adapter;

    public View getView(final Context context, final Handler handler) {
        View root = View.inflate(context, R.layout.pb_hbxq_hbwt_view,null);
        root.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        LinearLayout ll = (LinearLayout) root.findViewById(R.id.ll);
        ll.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
        final ListView lv = (ListView) root.findViewById(R.id.pb_option_combine_wt_lv);
        PbSBWTListAdapter adapter = new PbSBWTListAdapter();
        this.adapter = adapter;
        lv.setAdapter(adapter);
        // Row clicks go through `onWtItemClicked`, which reads the `adapter` field rather than the
        // local variable; both point to the same object here.
        lv.setOnItemClickListener((parent, view, position, id) -> {
			onWtItemClicked(lv, parent, view, position, id);
		});
        adapter.setCallBack((PbCallBack.OptionStrategyCreateCallback) object -> showCancelDialog(context, handler, object));
        return root;
    }

	/**
	 * Marks the row as selected. For the final row it also calls `setSelection`, so with five rows
	 * a click on index 4 moves the list to that row.
	 */
	private void onWtItemClicked(final ListView lv, AdapterView<?> parent, View view, int position, long id) {
		adapter.setItemSelected(position);
		if (position == adapter.getCount() - 1) {
			lv.setSelection(position);
		}
	}

	/**
	 * Reads both legs' codes and names plus the market from the row and builds each leg's display
	 * name. The dialog message uses those names and the row's "130" value, and touching outside
	 * the dialog does not close it.
	 */
	private void showCancelDialog(final Context context, final Handler handler, final JSONObject object) {
		String p_1_c = object.getAsString("791");
		String p_1_code = object.getAsString("786");
		String market = object.getAsString("54");
		String p_2_c = object.getAsString("792");
		String p_2_code = object.getAsString("787");

		String nameforv1= PbDataTools.getOptionNameForTrade(p_1_code,market,p_1_c);
		String nameforv2= PbDataTools.getOptionNameForTrade(p_2_code,market,p_2_c);

		new PbAlertDialog(context).builder()
				.setTitle("合并行权撤销")
				.setCanceledOnTouchOutside(false)
				.setPositiveButton("确定", v -> confirmCancel(object,handler, v)).setNegativeButton("取消", null).setContentGravity(Gravity.CENTER)
				.setMsg(PbOptionCombinedStrategyUtils.getConfirmDialogContent(nameforv1,nameforv2,object.getAsString("130")))
				.show();
	}

	/**
	 * The refresh is posted 1000 ms after the cancel is sent. Without a handler the cancel still
	 * goes out, but the list is not re-queried.
	 */
	private void confirmCancel(final JSONObject object, final Handler handler, View v) {
		requestWTCD(object);
		if(handler != null) {
			handler.postDelayed(this::refreshWtAfterDelay, 1000);
		}
	}

	private void refreshWtAfterDelay() {
		requestWt();
	}

	/**
	 * A null array returns early and leaves the shown rows as they are.
	 */
	public void refreshListWithData(JSONArray datas) {
    	if(datas == null)return;
    	adapter.updateListWithDatas(datas);
	}

	/**
	 * Packet 6123 is the same-day order query and takes no parameters.
	 */
	public void requestWt() {
		PbOptionCombinedStrategyUtils.requestWT(6123, null);
	}

	/**
	 * Only "65" and "44" come from the row. The account values under "52" and "161" are looked up
	 * from the current trade data using the row's market, and the request is sent as a JSON
	 * string.
	 */
	public void requestWTCD(final JSONObject object) {
		JSONObject jsonParam =new JSONObject();
		jsonParam.put("65", object.getAsString("65"));
		String market = object.getAsString("54");
		jsonParam.put("54",market);
		jsonParam.put("52",
				PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(market,""));
		jsonParam.put("161",
				PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market));
		jsonParam.put("44",object.getAsString("44"));
		PbOptionCombinedStrategyUtils.requestWT(6124, jsonParam.toJSONString());
	}
}
