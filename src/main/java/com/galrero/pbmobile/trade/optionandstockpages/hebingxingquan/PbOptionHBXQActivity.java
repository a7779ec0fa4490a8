/*
 * Hosts the combined-exercise screen, where a radio group swaps one of two wrapper views into a
 * frame: declaration (`sbViewWrapper`, tab 0) and order list (`wtViewWrapper`, tab 1). Trade
 * replies arrive in `onDataAllReturn` and are routed by packet id: any negative `transId` shows
 * the error text, otherwise the result goes to the wrapper or a toast. Trade pushes and quotation
 * pushes refresh the declaration list. Quotation updates are posted onto `mBaseHandler`. The quote
 * listener is added in `onResume` and removed in `onPause`, and the delayed-sync timer is
 * cancelled in `onDestroy`.
 */
package com.galrero.pbmobile.trade.optionandstockpages.hebingxingquan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbOptionHBXQActivity extends PbBaseActivity implements  RadioGroup.OnCheckedChangeListener,PbHQListener, ReferenceHandlerInterface,PbAutoRefreshHqWithNetworkInter{
	private FrameLayout contentFrame;

	private View resetButton ;
	private PbHBSBViewWrapper sbViewWrapper;
	private PbHBWTViewWrapper wtViewWrapper;
	private RadioGroup tabGroup;
	/**
	 * Stays -1 until `initView` picks tab 0. `onResume` and `onDataPush` branch on 0 and 1.
	 */
	private int currentTab = -1;
	/**
	 * Created on the first successful order placement (6122), then reused for later ones.
	 */
	private Timer syncTimer;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hbxq_activity);
		initView();
    }

    private void initView() {
        findViewById(R.id.pb_option_combine_activity_back).setOnClickListener(this::onBackClicked);
		resetButton   = findViewById(R.id.pb_option_combine_activity_reset);
        TextView tvConfirmReset = (TextView) findViewById(R.id.pb_option_combine_activity_reset_tv);
        tvConfirmReset.setTextColor(PbThemeManager.getInstance().getColorById("c_1_11"));
        resetButton.setOnClickListener(this::onResetClicked);
        TextView titleTv = (TextView) findViewById(R.id.pb_option_combine_activity_title);
        titleTv.setText("合并行权");
        titleTv.setTextColor(getThemeColor("c_1_4"));
		tabGroup = (RadioGroup) findViewById(R.id.rg_qq_trend_kline);
		tabGroup.setOnCheckedChangeListener(this);
		tabGroup.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
        contentFrame = (FrameLayout) findViewById(R.id.pb_hbxq_frame);

		// Both wrappers receive `mBaseHandler` in `getView`, so it must exist before any tab view
		// is built.
		mBaseHandler = new ReferencePbHandler(this);
		mPagerId = 802214;

		PbModuleObject object = new PbModuleObject();
		PbKitMain.getInstance().queryModule("PbModuleTrade", 0, object);

		// The wrapper is null on first creation, which makes the declaration tab the default; the
		// reset button is shown only for that tab.
		if(sbViewWrapper == null){
			currentTab = 0;
			sbViewWrapper = new PbHBSBViewWrapper();
		}
		resetButton.setVisibility(View.VISIBLE);
		contentFrame.addView(sbViewWrapper.getView(this, (PbHandler) mBaseHandler));

		initViewColors();
    }

	private void onBackClicked(View v) {
		finish();
	}
 	private void onResetClicked(View v){
		if(sbViewWrapper != null) sbViewWrapper.resetSelectedView();
	}

	private void initViewColors(){
        findViewById(R.id.public_head).setBackgroundColor(getThemeColor("c_2_1"));
    }

	private int getThemeColor(String color) {
		return PbThemeManager.getInstance().getColorById(color);
	}

	@Override
	protected void onResume() {
		super.onResume();

			// Tab 0 resumes by re-syncing orders, while tab 1 re-queries its list if it has been
			// built.
			if(currentTab == 0){
				PbJYDataManager.getInstance().wtSynFlash();
			}else if(currentTab == 1&&wtViewWrapper!=null){
				wtViewWrapper.requestWt();
			}
		// Added on every resume and removed on every pause, so quotation callbacks arrive only
		// while the screen is in the foreground.
		PbHQController.getInstance().addHQListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PbHQController.getInstance().removeHQListener(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops a pending sync from running after the activity is gone.
		if(syncTimer != null){
			syncTimer.cancel();
			syncTimer = null;
		}
		super.onDestroy();
	}

	@Override
    public void onDataAllReturn(int type, int category, int packetId, long transId, int dateTime, JSONObject jsonObject) {
		if(packetId == 6126){
			//请求最大可操作合约数量
			if(transId < 0) {
				String error = jsonObject.getAsString("2");
				PbOptionCombinedStrategyUtils.showErrorDialog(error);
				return;
			}
			if(sbViewWrapper != null){
				JSONArray jsonArray = (JSONArray) jsonObject.get("data");
				// Only the first element's "262" sets the maximum. A missing or empty array sets
				// it to 0.
				if(jsonArray != null && jsonArray.size() >0){
					JSONObject object = (JSONObject) jsonArray.get(0);
					String num = object.getAsString("262");
					sbViewWrapper.setMaxNum(PbSTD.StringToInt(num));
				}else{
					sbViewWrapper.setMaxNum(0);
				}
			}
		}else if(packetId == 6123){
			//当日委托查询请求
			if(transId < 0) {
				String error = jsonObject.getAsString("2");
				PbOptionCombinedStrategyUtils.showErrorDialog(error);
				return;
			}
			if(wtViewWrapper != null) {
				JSONArray jsonArray = (JSONArray) jsonObject.get("data");
				// The rows are sorted by time before display. A missing array leaves the current
				// list unchanged.
				if(jsonArray != null){
					PbTradeData.sortByTime(jsonArray);
					wtViewWrapper.refreshListWithData(jsonArray);
				}
			}

		}else if(packetId == 6124){
			//委托撤单请求
			if(transId < 0) {
				String error = jsonObject.getAsString("2");
				PbOptionCombinedStrategyUtils.showErrorDialog(error);
				return;
			}
			Toast.makeText(this, "撤销请求已发送成功", Toast.LENGTH_SHORT).show();
		}else if(packetId == 6122){
			//委托下单
			if(transId < 0) {
				String error = jsonObject.getAsString("2");
				PbOptionCombinedStrategyUtils.showErrorDialog(error);
				return;
			}
			Toast.makeText(this,getMsg(jsonObject),Toast.LENGTH_SHORT).show();

			// Timer tasks run on the timer's own thread, so `wtSynFlash` is called one second
			// later off the main thread.
			int delay = 1000;
			if(syncTimer == null) syncTimer = new Timer();
			syncTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					PbJYDataManager.getInstance().wtSynFlash();
				}
			}, delay);
		}
    }

	/**
	 * Returns "委托编号:" plus the first element's "65" when it is non-empty, e.g. "委托编号:123". An
	 * empty value, or any exception from a missing, empty or differently typed array, gives
	 * "委托成功".
	 */
	public String getMsg(JSONObject jsonObject){
		try{
			//委托下单是一个array
			JSONArray array = (JSONArray) jsonObject.get("data");
			JSONObject object = (JSONObject) array.get(0);
			String result = object.getAsString("65");
			if(TextUtils.isEmpty(result)){
				return "委托成功";
			}else{
				return "委托编号:"+result;
			}
		}catch(Exception e){
			return "委托成功";
		}
	}

	/**
	 * Schedules the fake order rows one second later on the top page's handler.
	 */
	private void postMockWtData() {
		int topPageId = PbUIManager.getInstance().getTopPageId();
		PbUIManager.getInstance().getUIListener(topPageId).getHandler().postDelayed(this::deliverMockWtData,1000);
    }

	//测试数据
	private void deliverMockWtData(){
		// The rows are passed as packet 6123 with `transId` 1, so they take the success path and
		// appear only if the order tab wrapper exists.
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();
		fillMockWtData(array);
		jsonObject.put("data",array);
		onDataAllReturn(0,1111,6123,1,1,jsonObject);
    }

	/**
	 * Builds five rows that differ only in "156" (the loop index) and "159", e.g. i = 2 gives
	 * "2:11:11".
	 */
	private void fillMockWtData(JSONArray array) {
		for(int i=0;i < 5; i++){
			JSONObject object = new JSONObject();
			object.put("54","SHQQ-A");
			object.put("786","44444");
			object.put("791","合约名称1");

			object.put("787","55555");
			object.put("792","合约名称2");

			object.put("156",i);

			object.put("157","wtName");

			object.put("130","11");

			object.put("113","121");

			object.put("160","19990909");

			object.put("159",i + ":11:11");

			object.put("52","111145");

			object.put("161","44567");

			array.add(object);

		}

    }

    @Override
    public void onDataPush(int type, int category, int packetId, long id, int dateTime, JSONObject jsonObject) {
		// On tab 0, a 56004 push refreshes the list and re-subscribes quotes only when "223"
		// parses to 5. On tab 1 the push falls into the next branch, where neither packet id
		// matches.
		if(type == 90002&& packetId == 56004 &&currentTab == 0 && sbViewWrapper != null){
			int num = PbSTD.StringToInt(jsonObject.getAsString("223"));
			if(num == 5){
				sbViewWrapper.updateXQCCList(true,null);
				sbViewWrapper.requestHQPushData();
			}
		}else if(type == 90002){
			if(packetId == 56005){
				processPopWindowNew(jsonObject, dateTime);
			}
			// Unlike 56004, a 6016 push refreshes the declaration list whichever tab is showing.
			if(packetId == 6016){
				if(sbViewWrapper != null){
					sbViewWrapper.updateXQCCList(true,null);
					sbViewWrapper.requestHQPushData();
				}
			}
		}
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each switch clears the frame and calls `getView` again, so the view is rebuilt even
		// though each wrapper is created only once.
		if (checkedId == R.id.pb_rb_hbsb) {
			if(sbViewWrapper == null) sbViewWrapper = new PbHBSBViewWrapper();
			contentFrame.removeAllViews();
			currentTab = 0;
			resetButton.setVisibility(View.VISIBLE);
			contentFrame.addView(sbViewWrapper.getView(PbOptionHBXQActivity.this, (PbHandler) mBaseHandler));
		}else if (checkedId == R.id.pb_rb_sbwt) {
			if(wtViewWrapper == null) wtViewWrapper = new PbHBWTViewWrapper();
			contentFrame.removeAllViews();
			currentTab = 1;
			resetButton.setVisibility(View.GONE);
			contentFrame.addView(wtViewWrapper.getView(PbOptionHBXQActivity.this, mBaseHandler));
			// Opening the order tab queries its list straight away. The declaration tab sends no
			// request when selected.
			wtViewWrapper.requestWt();
		}
	}


	@Override
	public void requestHqPush() {
		// Only the declaration wrapper subscribes to quotation pushes.
		if(sbViewWrapper != null){
			sbViewWrapper.requestHQPushData();
		}
	}

	/**
	 * This callback and the other empty ones below have empty bodies, so on this screen only
	 * quotation pushes lead to any action.
	 */
	@Override
	public void onHQDataAllReturn(int packetType, int type, int category, int dateType, int dateTime, int curIndex, long transId, int packetNum, int packetNo,
								  JSONObject jsonObject) {

	}

	@Override
	public void onHQDataPush(int packetType, int type, int category, int num, JSONObject jsonObject) {

	}

	@Override
	public void onHQQuotationPushResult(final ArrayList<PbCodeInfo> codes, int type2,	int category, int num, JSONObject jsonObject) {
		// A null code list is ignored. The update runs on `mBaseHandler`'s thread and re-checks
		// the wrapper there, because the post may run after the check.
		if(codes == null) return;
		if(mBaseHandler != null){
			mBaseHandler.post(new Runnable() {
				@Override
				public void run() {
					if(sbViewWrapper != null){
						sbViewWrapper.updateXQCCList(false,codes);
					}
				}
			});
		}
	}

	@Override
	public void onHQDetailDataResult(ArrayList<PbCodeInfo> codes, int reqType) {

	}

	@Override
	public void onHQKLineDataResult(ArrayList<PbCodeInfo> codeInfoArrayList, int reqType) {

	}

	@Override
	public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeInfoArrayList, int reqType) {

	}

	@Override
	public void onHQTrendDataResult(ArrayList<PbCodeInfo> codeInfoArrayList, int reqType) {

	}

	@Override
	public void onDataCurStatus(int packetType, int type, int category, long transId,	int dateTime, JSONObject obj) {

	}
	@Override
	public void onOtherMessage(int nMsgID, Bundle data) {

	}
}
