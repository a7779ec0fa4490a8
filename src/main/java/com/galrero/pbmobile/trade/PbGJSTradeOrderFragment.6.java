package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGJSTrendFiveView;
import com.galrero.pbmobile.customui.PbGjsKCView;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Trade order screen. It keeps the selected contract's quote record, switches a one-child
 * ViewFlipper between the depth, holdings, KC, trend and self-selected pages, and maps the order
 * price label to an order mode for each market.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment
		implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener {

	private int accountIndexMain;
	private int accountIndexSub;
	/**
	 * Slot 1 holds the quote-subscribe request id and slot 3 holds the tick-query request id.
	 */
	private int[] requestCodes;

	public View mView;
	ViewFlipper viewFlipper;


	private PbCodeInfo currentCode2 = null;
	private PbStockRecord stockRecord = null;

	public boolean mbFok = false;
	public boolean mbFak = false;

	/**
	 * Order-side and close-type choices (200–205) are kept apart from page indices (0–4), so the
	 * two sets never collide.
	 */
	private int defaultCheckId = Pb_GKQQ_XHMR;

	private int closeOrderType = Pb_GKQQ_YQZD;

	private static final int Pb_GKQQ_XHZD = 200;
	private static final int Pb_GKQQ_XHMR = 201;
	private static final int Pb_GKQQ_XHMC = 202;
	private static final int Pb_GKQQ_YQZD = 203;
	private static final int Pb_GKQQ_YQKC = 204;
	private static final int Pb_GKQQ_YQPC = 205;

	private static final int Pb_GKQQ_PAGE_Wd	= 0;
	private static final int Pb_GKQQ_PAGE_CC	= 1;
	private static final int Pb_GKQQ_PAGE_KC	= 2;
	private static final int Pb_GKQQ_PAGE_ZS	= 3;
	private static final int Pb_GKQQ_PAGE_ZX	= 4;
	/**
	 * Selects which price-label and mode tables setPriceEditContent uses (2 to 7). If a market
	 * matches none of the known checks, the previous value is kept.
	 */
	private int pageCount = 2;//默认上海期权

	/**
	 * Starts on the holdings page, matching currentTab. Switching to holdings before any other
	 * page therefore does nothing.
	 */
	public int mViewSwitcherIndex = 1;

	int maxRows = 25;

	private PbQhCCView holdView;
	private PbGJSTrendFiveView trendFiveView;
	private PbFFTrendFrameForTrade trendFrame;
	private PbGjsKCView kcView;
	private PbGjsSelfView selfView;

	private ArrayList<PbTrendRecord> trendRecords;

	private JSONObject firstJson;
	private JSONObject holdStockData;

	private JSONObject fifthJson;

	private PbQqSJPopWindow popWindow;

	private int orderMode = -1;

	private boolean chaoYiMode =false;

	LinearLayout contentLayout;

	private static final String chaoYiTag = "超一";

	private EditText priceEdit;

	private EditText countEdit;

	private int[] holdCounts;

	private PbQQCodePriceKeyBoard priceKeyBoard;

	private TextView changeLabel;

	private View addPriceView;
	private View buyPanel;

	private TextView priceLabel;

	private View rightPanel;

	private TextView buyOpenCount;

	private TextView buyOpenLabel;

	private View buyOpenView;

	private TextView amountLabel2;

	private TextView amountValueLabel;

	private TextView availableLabel2;

	private TextView availableView;

	private TextView frozenView;

	private TextView addNumView;

	private TextView addNumAltView;

	private int currentTab = Pb_GKQQ_PAGE_CC;

	/**
	 * Resets the order panel from saved settings. The saved mode is used as an index into the
	 * Shanghai labels, and setPriceEditContent then maps that label back to a mode for the current
	 * market.
	 */
	public void setInitPriceAndVolume() {
		priceEdit.setText("");
		orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
		chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS",false);
		addNumView.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
		addNumAltView.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
		setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
		updateOrderPriceBtn();
		int defaultOrderCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
		countEdit.setText(String.valueOf(defaultOrderCount));
	}

	/**
	 * One listener serves the side, close-type and page radio groups. Ids not listed here are
	 * ignored.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.pb_gjs_xhzd_radio) {
			defaultCheckId = Pb_GKQQ_XHZD;
		} else if (checkedId == R.id.pb_gjs_xhmr_radio) {
			defaultCheckId = Pb_GKQQ_XHMR;
			// Buying enables the buy-open view and disables the right panel. Selling does the
			// reverse.
			buyOpenView.setEnabled(true);
			rightPanel.setEnabled(false);
		} else if (checkedId == R.id.pb_gjs_xhmc_radio) {
			defaultCheckId = Pb_GKQQ_XHMC;
			buyOpenView.setEnabled(false);
			rightPanel.setEnabled(true);
		} else if (checkedId == R.id.pb_gjs_yqzd_radio) {
			closeOrderType = Pb_GKQQ_YQZD;
			// The shown hold counts depend on the close type, so they are refreshed on every
			// change.
			updateHoldCountViews();
		} else if (checkedId == R.id.pb_gjs_yqkc_radio) {
			closeOrderType = Pb_GKQQ_YQKC;
			updateHoldCountViews();
		} else if (checkedId == R.id.pb_gjs_yqpc_radio) {
			closeOrderType = Pb_GKQQ_YQPC;
			updateHoldCountViews();
		} else if (checkedId == R.id.pb_gjs_wd_radio) {
			switchView(Pb_GKQQ_PAGE_Wd, true);
		} else if (checkedId == R.id.pb_gjs_cc_radio) {
			switchView(Pb_GKQQ_PAGE_CC, true);
		} else if (checkedId == R.id.pb_gjs_kc_radio) {
			switchView(Pb_GKQQ_PAGE_KC, true);
		} else if (checkedId == R.id.pb_gjs_zs_radio) {
			switchView(Pb_GKQQ_PAGE_ZS, true);
		} else if (checkedId == R.id.pb_gjs_zx_radio) {
			switchView(Pb_GKQQ_PAGE_ZX, true);
		}
	}


	/**
	 * The query body is built even when no record is loaded. It is only sent, and its request id
	 * only stored, when stockRecord is set.
	 */
	private void requestTick() {
		PbJSONObject jsonObj = new PbJSONObject();
		jsonObj.put("4", "-1", false);
		jsonObj.put("5", String.valueOf(maxRows), false);
		jsonObj.put("6", "1", false);
		String destBase64 = jsonObj.getString();
		if (stockRecord != null) {
			requestCodes[3] = PbHQController.getInstance().HQQueryTick(accountIndexMain, accountIndexSub,
					stockRecord.MarketID, stockRecord.ContractID, destBase64);
		}
	}

	/**
	 * Subscribes, in order, the given contract, every held position converted to quote market and
	 * code, and all self-selected stocks. Duplicates are not removed. A non-null list passed in is
	 * modified in place.
	 */
	private void subscribeQuotes(PbCodeInfo codeInfo, ArrayList<PbCodeInfo> codes) {
		if (codes == null) {
			codes = new ArrayList<PbCodeInfo>();
		}
		if (codeInfo != null) {
			currentCode2 = codeInfo;
			codes.add(codeInfo);
		}
		holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
		{
			if (holdStockData != null) {
				JSONArray array = (JSONArray) holdStockData.get("data");
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject job = (JSONObject) array.get(i);
						String tradeMarketId = (String) job.getAsString("54");
						String tradeCode = (String) job.getAsString("63");
						StringBuffer codeBuffer = new StringBuffer();
						// The held position's code is translated from the trade market and code
						// into the quote market, written into codeBuffer.
						int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketId, tradeCode, codeBuffer,null);
						codes.add(new PbCodeInfo((short) marketId, codeBuffer.toString()));
					}
				}
			}
		}
		codes.addAll(PbNewSelfDataManager.getInstance().getAllSelfStockList());
		{
			PbJSONArray jsonCodeList = new PbJSONArray();
			for (int i = 0; i < codes.size(); i++) {
				PbCodeInfo info = codes.get(i);
				PbJSONObject codeJSon = new PbJSONObject();
				codeJSon.put("2", PbSTD.IntToString(info.MarketID), false);
				codeJSon.put("3", info.ContractID, false);
				jsonCodeList.add(codeJSon.getString());
			}
			PbJSONObject jsonObject = new PbJSONObject();
			jsonObject.put("1", jsonCodeList.getString(), true);
			String destBase64 = jsonObject.toJSONString();
			requestCodes[1] = PbHQController.getInstance().HQSubscribe(accountIndexMain,accountIndexSub,0, destBase64);
		}

	}

	private void updateTrendFive() {
		if (trendFiveView != null) {
			trendFiveView.updateData(stockRecord);
		}
	}

	public IPTrendData getIPTrendData() {

		return new IPTrendData() {

			@Override
			public Activity getActivityContext() {
				return mActivity;
			}

			@Override
			public PbStockRecord getStockRecord() {
				return stockRecord;
			}

			@Override
			public PbCodeInfo getCodeInfo() {
				return currentCode2;
			}

			@Override
			public ArrayList<PbTrendRecord> getTrendData() {
				return trendRecords;
			}

			@Override
			public String getDescription() {
				return null;
			}

			@Override
			public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
				return null;
			}

			@Override
			public boolean isDrawDays() {
				return false;
			}
		};
	}


	/**
	 * The page index is updated and its data refreshed even when removeLastView is false. Only the
	 * visible child is left unchanged in that case.
	 */
	private void switchView(int nextViewIndex, boolean removeLastView) {
		int currentIndex = mViewSwitcherIndex;
		switch (nextViewIndex) {
		case Pb_GKQQ_PAGE_Wd://五档
			if (currentIndex != Pb_GKQQ_PAGE_Wd) {
				mViewSwitcherIndex = Pb_GKQQ_PAGE_Wd;
				if (trendFiveView == null) {
					trendFiveView = new PbGJSTrendFiveView(mActivity, messageHandler);
				}
				View detail_news_parent = mView.findViewById(R.id.pb_hq_detail_qhxh_news_framelayout);
				detail_news_parent.getLayoutParams();

				int height = detail_news_parent.getHeight();
				// The 200dp height is applied only when the host area is at least 200dp tall.
				if (PbViewTools.px2dip(mActivity, height) >= 200) {
					int dp200 = PbViewTools.dip2px(mActivity, 200.0F);
					viewFlipper.setMeasureAllChildren(true);
					trendFiveView.getLayoutParams().height = dp200;
				}
				updateTrendFive();

				if (removeLastView) {
					showView(Pb_GKQQ_PAGE_Wd, trendFiveView);
				}
			}
			break;
		case Pb_GKQQ_PAGE_CC://持仓

			if (currentIndex != Pb_GKQQ_PAGE_CC) {
				mViewSwitcherIndex = Pb_GKQQ_PAGE_CC;
				if (holdView == null) {
					holdView = new PbQhCCView(mActivity, messageHandler);
				}
				requestHoldStock(null, null);
				if (removeLastView) {
					showView(Pb_GKQQ_PAGE_CC, holdView);
				}
			}
			break;
		case Pb_GKQQ_PAGE_KC:
			if (currentIndex != Pb_GKQQ_PAGE_KC) {
				mViewSwitcherIndex = Pb_GKQQ_PAGE_KC;
				if (kcView == null) {
					kcView = new PbGjsKCView(mActivity, messageHandler);
				}
				kcView.updateData();
				if (removeLastView) {
					showView(Pb_GKQQ_PAGE_KC, kcView);
				}
			}
			break;
		case Pb_GKQQ_PAGE_ZS://走势
			if (currentIndex != Pb_GKQQ_PAGE_ZS) {
				mViewSwitcherIndex = Pb_GKQQ_PAGE_ZS;
				if (trendFrame == null) {
					trendFrame = new PbFFTrendFrameForTrade(mActivity, getIPTrendData());
				}
				trendFrame.updateData(stockRecord, null);
				if (removeLastView) {
					showView(Pb_GKQQ_PAGE_ZS, trendFrame);
				}
				requestTrendQuery();
			}
			break;
		case Pb_GKQQ_PAGE_ZX://自选股
			if (currentIndex != Pb_GKQQ_PAGE_ZX) {
				mViewSwitcherIndex = Pb_GKQQ_PAGE_ZX;
				if (selfView == null) {
					selfView = new PbGjsSelfView(mActivity, messageHandler);
				}
				selfView.updateData();
				if (removeLastView) {
					showView(Pb_GKQQ_PAGE_ZX, selfView);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps exactly one child in the flipper: the new view is added and shown, then the old child
	 * at index 0 is removed. Asking for the tab already shown returns without change.
	 */
	private void showView(int nextShowViewIndex, View nextShowView) {
		if (nextShowViewIndex == currentTab) {
			return;
		}
		viewFlipper.addView(nextShowView);
		currentTab = nextShowViewIndex;
		viewFlipper.showNext();
		viewFlipper.removeViewAt(0);
	}

	/**
	 * Unlike updateOptionData, this always reloads the quote and always schedules the request 100
	 * ms later.
	 */
	public void updateOptionDataForResume(){
		if(PbGlobalData.getInstance().getCurrentOption() != null){
			currentCode2 = PbGlobalData.getInstance().getCurrentOption();
		}
		if (currentCode2 != null) {
			PbStockRecord hqRecord = new PbStockRecord();
			boolean bRet = PbHQDataManager.getInstance().getHQData(hqRecord, currentCode2 .MarketID, currentCode2 .ContractID,
					currentCode2 .GroupFlag);
			// With a live quote the contract is subscribed. The name-table fallback path does not
			// subscribe.
			if (bRet) {
				stockRecord = hqRecord;
				subscribeQuotes(currentCode2 , null);
				refreshPriceStep();
				resetHoldDisplay();
			} else {
				loadStockRecord(currentCode2 );
				refreshPriceStep();
				resetHoldDisplay();
			}
		}
		scheduleKMSLRequest(100L);
	}

	/**
	 * When isFirst is true, the saved order mode is not reapplied and no delayed request is
	 * scheduled.
	 */
	public void updateOptionData(boolean isFirst) {
		if ( PbGlobalData.getInstance().getCurrentOption() != null) {
			currentCode2 =  PbGlobalData.getInstance().getCurrentOption();
		}

		if(!isFirst){
			orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
			chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS",false);
			setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
		}


		if (currentCode2  != null) {
			PbStockRecord hqRecord = new PbStockRecord();
			boolean bRet = PbHQDataManager.getInstance().getHQData(hqRecord, currentCode2 .MarketID, currentCode2 .ContractID,
					currentCode2 .GroupFlag);
			if (bRet) {
				stockRecord = hqRecord;
				subscribeQuotes(currentCode2 , null);
				refreshPriceStep();
				resetHoldDisplay();
			} else {
				loadStockRecord(currentCode2 );
				refreshPriceStep();
				resetHoldDisplay();
			}
		}
		if(!isFirst){
			scheduleKMSLRequest(100L);
		}
	}

	/**
	 * Clears the four cached hold counts and shows the placeholder text until new data arrives.
	 */
	private void resetHoldDisplay() {
		if (holdCounts != null) {
			holdCounts[0] = 0;
			holdCounts[1] = 0;
			holdCounts[2] = 0;
			holdCounts[3] = 0;
		}
		buyOpenCount.setText(getResources().getString(R.string.IDS_QH_NULL));
		amountValueLabel.setText(getResources().getString(R.string.IDS_QH_NULL));
		availableView.setText(getResources().getString(R.string.IDS_QH_NULL));
		frozenView.setText(getResources().getString(R.string.IDS_QH_NULL));
	}

	/**
	 * Builds a record from the name table when no quote data exists, then fills in the market code
	 * and the group's trade fields and session times.
	 */
	private void loadStockRecord(PbCodeInfo marketCodeInfo) {
		if (marketCodeInfo == null) {
			return;
		}
		PbStockRecord hqRecord = new PbStockRecord();
		boolean bRet = PbHQDataManager.getInstance().getHQData(hqRecord, marketCodeInfo.MarketID,
				marketCodeInfo.ContractID, -1);
		if (!bRet) {
			ArrayList<PbNameTableItem> list = PbHQDataManager.getInstance().getNameTableArray(marketCodeInfo.MarketID);
			if (list != null) {
				int count = list.size();
				for (int i = 0; i < count; i++) {
					PbNameTableItem item = list.get(i);
					if (item != null && item.MarketID == marketCodeInfo.MarketID && marketCodeInfo.ContractID.equalsIgnoreCase(item.ContractID)) {
						// hqRecord and stockRecord are the same object from here, so both names
						// write to one record.
						stockRecord = hqRecord;
						hqRecord.PriceDecimal = item.PriceDecimal;
						stockRecord.PriceRate = item.PriceRate;
						stockRecord.VolUnit = item.VolUnit;
						stockRecord.ContractName = item.ContractName;
						stockRecord.ContractID = item.ContractID;
						stockRecord.MarketID = item.MarketID;
						stockRecord.GroupCode = item.GroupCode;
						stockRecord.GroupOffset = item.GroupOffset;
						stockRecord.ExchContractID = item.ExchContractID;
						stockRecord.GroupOffset = item.GroupOffset;
						stockRecord.GroupFlag = item.GroupFlag;
						break;
					}
				}
			}
			// Returns when no record is held at all, whether from this lookup or from an earlier
			// one.
			if (stockRecord == null) {
				return;
			}
			PbGroupInfoRecord groupInfo = PbHQDataManager.getInstance().searchMarketGroupInfo(stockRecord.MarketID, stockRecord.ContractID);
			PbMarketInfoRecord marketInfoRecord = PbHQDataManager.getInstance().getMarketInfoByMarket(stockRecord.MarketID);
			if (marketInfoRecord != null) {
				stockRecord.MarketCode = marketInfoRecord.Code;
			}

			if (groupInfo != null) {
				stockRecord.TradeFields = groupInfo.TradeFields;
				// Copies four entries of the start and end arrays from the group info.
				PbSTD.memcpy(stockRecord.Start, groupInfo.Start, 4);
				PbSTD.memcpy(stockRecord.End, groupInfo.End, 4);
				stockRecord.GroupFlag = groupInfo.Flag;
			} else {
				PbLog.e("MyApp", "ERROR: MarketInfo.search failed," + "marketId=" + (int) stockRecord.HQRecord.MarketID
						+ ",code=" + stockRecord.HQRecord.ContractID);
			}
		}
	}

	/**
	 * The contract is refreshed first, so the holdings and trend pages below use the current
	 * stockRecord.
	 */
	public void updateAllData() {
		updateOptionDataForResume();
		updateZJData();
		if (currentTab == Pb_GKQQ_PAGE_CC) {
			updateChiCang(true);
		}
		if (currentTab == Pb_GKQQ_PAGE_ZS) {
			if (trendFrame != null) {
				trendFrame.updateData(stockRecord, null);
				trendFrame.updateAllView();
				requestTrendQuery();
			}
		}
	}

	public void updateZJData() {
		if (fifthJson == null) {
			fifthJson = new JSONObject();
		}
		fifthJson = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
	}

	public void updateChiCang(boolean reload) {
		PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
		if (trade == null) {
			return;
		}
		holdStockData = trade.GetHoldStock();
		if (holdStockData == null) {
			return;
		}
		// Shallow copy of the top-level map, so the holdings view gets its own map of the current
		// holdings.
		firstJson = (JSONObject) holdStockData.clone();
		if (reload) {
			detailHoldListJustMSSL();
		}
		if (holdView != null) {
			// A reload redraws the list fully and resubscribes quotes for the current holdings.
			if (reload) {
				holdView.updateData(firstJson, true, false);
				subscribeQuotes((PbCodeInfo) null, null);
			} else {
				holdView.updateData(firstJson, false, false);
			}
		}
	}

	/**
	 * Maps the price label to orderMode through the current market's tables. An empty or unknown
	 * label gives -1.
	 */
	public void setPriceEditContent(String priceString) {

		if (stockRecord != null) {
			if (PbDataTools.isMarketIdSZGPQQ(stockRecord.MarketID)) {
				pageCount = 3;
			} else if (PbDataTools.isMarketIdSHGPQQ(stockRecord.MarketID)) {
				pageCount = 2;
			}else if (PbDataTools.isMarketIdSHFE(stockRecord.MarketID)) {
				pageCount = 4;
			}else if (PbDataTools.isMarketIdDCE(stockRecord.MarketID)) {
				pageCount = 5;
			}else if (PbDataTools.isMarketIdCZCE(stockRecord.MarketID)) {
				pageCount = 6;
			}else if (PbDataTools.isMarketIdCFFEX(stockRecord.MarketID)) {
				pageCount = 7;
			}
		}
		if(pageCount == 3){
			int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, priceString);
			if (priceString.isEmpty() || index < 0) {
				orderMode = -1;
			} else {
				orderMode = PbQqSJPopWindow.sKjbjModeSZ[index];
			}
		}else if(pageCount == 2){
			int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, priceString);
			if (priceString.isEmpty() || index < 0) {
				orderMode = -1;
			} else {
				orderMode = PbQqSJPopWindow.sKjbjModeSH[index];
			}
		}else if(pageCount == 4){
			int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSHQH, priceString);
			if (priceString.isEmpty() || index < 0) {
				orderMode = -1;
			} else {
				orderMode = PbQqSJPopWindow.sKjbjModeSHQH[index];
			}
		}else if(pageCount == 5){
			int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesDLQH, priceString);
			if (priceString.isEmpty() || index < 0) {
				orderMode = -1;
			} else {
				orderMode = PbQqSJPopWindow.sKjbjModeDLQH[index];
			}
		}else if(pageCount == 6){
			int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZZQH, priceString);
			if (priceString.isEmpty() || index < 0) {
				orderMode = -1;
			} else {
				orderMode = PbQqSJPopWindow.sKjbjModeZZQH[index];
			}
		}else if(pageCount == 7){
			int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZJQH, priceString);
			if (priceString.isEmpty() || index < 0) {
				orderMode = -1;
			} else {
				orderMode = PbQqSJPopWindow.sKjbjModeZJQH[index];
			}
		}
		if (chaoYiMode) {
			String replacePrice = PbQqSJPopWindow.sKjbjTypesSH[orderMode];
			// Keeps every character of the label except the last and appends chaoYiTag. For
			// example, a 4-character label keeps its first 3 characters.
			priceString = replacePrice.substring(0, replacePrice.length() - 1) + chaoYiTag;
		}
		priceEdit.setText(priceString);
		// Modes -1, 0, 1 and 2, or chaoYi mode, count as a limit order. Any other mode is a market
		// order.
		if (orderMode == -1 || orderMode == 0 || orderMode == 1 || orderMode == 2 || chaoYiMode)//限价委托
		{
			changeLabel.setText(mActivity.getResources().getString(R.string.IDS_QHXianJiaWeitTuo));
			if(popWindow != null){
				popWindow.setCurrentSelected(0);
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
			}
			if (priceKeyBoard != null){
				priceKeyBoard.setFoKEnabled(true);
				priceKeyBoard.setFaKEnabled(true);
			}
			buyPanel.setEnabled(true);
			addPriceView.setEnabled(true);
		}
		else  //市价委托
		{
			changeLabel.setText(mActivity.getResources().getString(R.string.IDS_QHShiJiaWeitTuo));
			// A market order clears and disables FOK/FAK and locks the price controls, so no stale
			// flag is sent with it.
			mbFok = false;
			mbFak = false;
			setFokChecked(false);
			setFakChecked( mbFak );
			if (priceKeyBoard != null){
				priceKeyBoard.setFoKEnabled(false);
				priceKeyBoard.setFaKEnabled(false);
			}

			buyPanel.setEnabled(false);
			addPriceView.setEnabled(false);
		}

	}

}
