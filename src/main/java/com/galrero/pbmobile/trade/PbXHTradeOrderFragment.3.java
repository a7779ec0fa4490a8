package com.galrero.pbmobile.trade;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbXhSelfView;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.HashMap;
import net.minidev.json.JSONObject;

/**
 * Order-entry page with a code search field driven by a custom letter keyboard, price and quantity
 * steppers, buy and sell buttons, and a flipper of segment pages. Quote callbacks arrive off the
 * UI path and are re-posted to handler.
 */
public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private static final float ZERO_FLOAT = 0f;

	private TextView buyPriceLabel, sellPriceLabel;
	public View mView;
	private TextView changeValueView;
	private RadioButton buyStockRadio, sellStockRadio;
	private RadioGroup contractChooseGroup, cashGroup;
	private View buyView, sellView, addAmountButton, reduceAmountButton;
	private PbStockDigitKeyBoard digitKeyBoard;
	private PbStockZMKeyBoard zmKeyBoard;
	private View reducePriceButton, addPriceButton;
	private TextView amountUpText, amountDownText;
	private PbAutoCompleteTextView codeInput;
	private EditText amountEdit;
	private TextView lastPriceView, lastPriceMirrorView;
	private ImageView clearButton;
	ViewFlipper viewFlipper;

	private PbXhSelfView selfView;

	int dealDepth;
	int pendingCount;
	boolean isBusy;
	PbHandler handler;

	private RadioGroup radioGroup;

	ArrayList<PbStockSearchDataItem> searchItems, filteredSearchItems;

	private int MODE_MX = 1000;
	private int MODE_LINEAR = 1001;


	private int orderModeIndex = 2;
	private int addNum = 1;
	private TextView bidPriceText, askPriceText;
	private int buyOrderType = 200;
	private int defaultOrderCode = 204;
	
	private int defaultOrderMode;
	private boolean chaoJiaActive;

	private PbCodeInfo currentCodeInfo;

	private PbStockRecord currentStockRecord;

	private int accountId;
	private JSONObject holdStockJson;
	private PbTradeRequestService tradeService;

	private int[] requestCodes;
	public PbTradeLocalRecord mTradeRecordKJFS;
	public PbTradeLocalRecord mTradeRecordQBPC;
	public PbTradeLocalRecord mTradeRecordZDWTPC;
	public PbTradeLocalRecord mTradeRecordZDWTPJ;
	public PbTradeLocalRecord mTradeRecordZDWT;


	private int accountIndex;


	private PbAutoScaleTextView latestPriceValue, bidPriceView, buyAmountText, askPriceView, lowPriceView;
	private ArrayList<PbTrendRecord> trendRecords;

	private ArrayList<PbDealRecord> dealRecords;


	private ArrayList<PbCJListData> cjListData;
	private int[] kmslFieldIds;

	private ArrayList<Integer> menuSegmentIds;

	private int currentSegmentId;

	private View.OnClickListener digitKeyListener;

	@Override
	public View initView() {

		mView = mActivity.getLayoutInflater().inflate(R.layout.pb_jy_xh_order_frag, null);

		latestPriceValue = mView.findViewById(R.id.xh_jy_tv_nowprice);
		changeValueView = mView.findViewById(R.id.xh_jy_tv_nowzd);

		// 查找单选按钮
		buyStockRadio = mView.findViewById(R.id.pb_xh_gpmr_radio);
		sellStockRadio = mView.findViewById(R.id.pb_xh_gpmc_radio);
		// 查找单选框
		contractChooseGroup = mView.findViewById(R.id.pb_xh_xd_qh_viewchoose);
		contractChooseGroup.setOnCheckedChangeListener(this);
		cashGroup = mView.findViewById(R.id.pb_xh_xd_gp_viewchoose);
		cashGroup.setOnCheckedChangeListener(this);

		buyView = mView.findViewById(R.id.order_buy_in_open);
		buyView.setOnClickListener(this);
		sellView = mView.findViewById(R.id.order_sell_in_open);
		sellView.setOnClickListener(this);
		// 以下是四个按钮监听器
		reducePriceButton = mView.findViewById(R.id.qq_reduceprice);
		reducePriceButton.setOnClickListener(this);
		addPriceButton = mView.findViewById(R.id.qq_addprice);
		addPriceButton.setOnClickListener(this);
		addAmountButton = mView.findViewById(R.id.qq_addamount);
		addAmountButton.setOnClickListener(this);
		reduceAmountButton = mView.findViewById(R.id.qq_reduceamount);
		reduceAmountButton.setOnClickListener(this);

		bidPriceText = mView.findViewById(R.id.tv_order_buy_open);
		askPriceText = mView.findViewById(R.id.tv_order_sell_open);
		buyPriceLabel = mView.findViewById(R.id.xh_jy_tv_buypricetext);
		bidPriceView = mView.findViewById(R.id.xh_jy_tv_buyprice);
		buyAmountText = mView.findViewById(R.id.xh_jy_tv_buyamount);
		sellPriceLabel = mView.findViewById(R.id.xh_jy_tv_sellpricetext);
		askPriceView = mView.findViewById(R.id.xh_jy_tv_sellprice_val);
		lowPriceView = mView.findViewById(R.id.xh_jy_tv_sellamount);
		amountUpText = mView.findViewById(R.id.zqupmin2);
		amountDownText = mView.findViewById(R.id.zqdownmin2);
		lastPriceView = mView.findViewById(R.id.zqdownmin);
		lastPriceMirrorView = mView.findViewById(R.id.zqupmin);

		initOptionInput();

		initEditTexts();

		radioGroup = mView.findViewById(R.id.pb_xh_xd_viewchoose);
		kpSegmentGroup = mView.findViewById(R.id.pb_xh_xd_qh_viewchoose);
		viewFlipper = mView.findViewById(R.id.pb_xh_xd_flipper);
		viewFlipper.setOnTouchListener(this);
		viewFlipper.setLongClickable(true);

		String xhOrderMenuSegmentIds = PbSpotConfigBean.getInstance().getXHOrderMenuSegmentTitiles();
		// The pipe must be escaped because split takes a regex, e.g. "1|2|4" gives [1, 2, 4].
		// Every entry must be a decimal integer, or parseInt throws NumberFormatException.
		String[] xhOrderMenuSegmentIdsArr = xhOrderMenuSegmentIds.split("\\|");
		menuSegmentIds = new ArrayList<Integer>();
		for (String xhOrderMenuSegmentIdString : xhOrderMenuSegmentIdsArr){
			menuSegmentIds.add(Integer.parseInt(xhOrderMenuSegmentIdString));
		}

		// Segment buttons and views are built from menuSegmentIds, so the list must be filled
		// first.
		createSegmentButtons(mActivity);
		addSegmentViews(mActivity);
		updateSegmentTitles();
		bindZjViews();

		mPagerId = 802701;
		mBaseHandler = handler;

		return mView;
	}

	private void updateStatisticsMonitor() {
		// Only one side is enabled at a time: buy for 204, sell for 205. With the initial field
		// values of 200 and 204, neither branch runs.
		if (buyOrderType == 204) {
			buyStockRadio.setChecked(true);
			buyView.setEnabled(true);
			sellView.setEnabled(false);
		} else if (defaultOrderCode == 205) {
			sellStockRadio.setChecked(true);
			buyView.setEnabled(false);
			sellView.setEnabled(true);
		}
	}

	private RadioGroup kpSegmentGroup;

	@Override
	public void initData() {

		Bundle args = getArguments();
		if (args != null) {
			short stockMarket = args.getShort("STOCK_MARKET");
			String stockCode = args.getString("STOCK_CODE");
			// A zero market or an empty code means no contract is preselected. currentCodeInfo
			// then stays null and is passed as null to updateDataOfCurrentOption.
			if (stockMarket != 0 && !TextUtils.isEmpty(stockCode)) {
				currentCodeInfo = new PbCodeInfo(stockMarket, stockCode);
				PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);
				PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(currentCodeInfo.MarketID, currentCodeInfo.ContractID);
				if (nameTableItem != null) {
					// Stock markets show the cash radio group. Other markets show the contract
					// group with both buy and sell enabled.
					if (PbDataTools.isStockCash_GuPiao(nameTableItem.MarketID)) {
						cashGroup.setVisibility(View.VISIBLE);
						contractChooseGroup.setVisibility(View.GONE);
					} else {
						cashGroup.setVisibility(View.GONE);
						contractChooseGroup.setVisibility(View.VISIBLE);
						buyView.setEnabled(true);
						sellView.setEnabled(true);
					}
				}
			}
		}

		loadZjRecords();

		kmslFieldIds = new int[4];
		holdStockJson = new JSONObject();
		accountIndex = 802701;
		accountId = 802701;
		tradeService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
		trendRecords = new ArrayList<PbTrendRecord>();
		dealRecords = new ArrayList<PbDealRecord>();
		cjListData = new ArrayList<PbCJListData>();
		requestCodes = new int[20];
		// Records are created only when null, so ones already assigned to these public fields
		// survive a repeated initData.
		if (mTradeRecordQBPC == null) {
			mTradeRecordQBPC = new PbTradeLocalRecord();
		}

		if (mTradeRecordKJFS == null) {
			mTradeRecordKJFS = new PbTradeLocalRecord();
		}

		if (mTradeRecordZDWTPC == null) {
			mTradeRecordZDWTPC = new PbTradeLocalRecord();
		}

		if (mTradeRecordZDWTPJ == null) {
			mTradeRecordZDWTPJ = new PbTradeLocalRecord();
		}

		if (mTradeRecordZDWT == null) {
			mTradeRecordZDWT = new PbTradeLocalRecord();
		}
		// Defaults to a step of 1 when the preference was never saved.
		addNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH",1);

		updateDataOfCurrentOption(false, currentCodeInfo);
	}

	private void loadOrderPreferences(){
		defaultOrderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_XH",0);
		chaoJiaActive = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_XH",false);
		// Both stepper labels show the same saved step size.
		amountUpText.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH",1)));
		amountDownText.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH",1)));

		// The stored mode is used directly as an array index, so it must lie within sKjbjTypesSH.
		setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[defaultOrderMode]);
		updateOrderPriceBtn();
		int orderCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_XH",1);
		amountEdit.setText(String.valueOf(orderCount));
	}
	
	private void initOptionInput() {
		codeInput = mView.findViewById(R.id.xh_jy_option_choose);
		codeInput.addTextChangedListener(new OptionTextWatcher(codeInput, codeInput));
		codeInput.setDropDownAnchor(R.id.xh_jy_option_choose);
		codeInput.setPopOffsetTo0();
		// 设定开始搜索的临界值为1，即当输入焦点处的文本长度大于等于1时开始搜索
		codeInput.setThreshold(1);
		codeInput.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		codeInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// TYPE_NULL plus hiding the soft input keeps the system keyboard away. The
					// custom letter keyboard below is the only input source.
					codeInput.setInputType(InputType.TYPE_NULL);
					hideSoftInputMethod(codeInput);
					// The keyboard popup is built once and afterwards only re-targeted at the
					// field, so repeated taps don't stack popups.
					if (zmKeyBoard == null) {
						zmKeyBoard = new PbStockZMKeyBoard(mActivity, digitKeyListener, codeInput, false);
					} else {
						zmKeyBoard.ResetKeyboard(codeInput);
					}

					if (TextUtils.isEmpty(codeInput.getText())) {
						// An empty field gets a fixed filter text before the keyboard opens, so
						// the dropdown has something to filter on even with no user input. How
						// that text is matched is left to the adapter's filter.
						codeInput.setFilterText("Usless Text For All Result{");
					}
					zmKeyBoard.setOutsideTouchable(true);
					// The popup does not take focus, so the code field keeps input focus while
					// keys are pressed.
					zmKeyBoard.setFocusable(false);
					zmKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				// Returning false lets the field's normal touch handling still run, so focus and
				// cursor placement work as usual.
				return false;
			}
		});

		// The dropdown is sized for at most 5 rows of itemHeight each.
		int itemHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);
		codeInput.setMaxShowCount(5);
		codeInput.setItemHeight(itemHeight);
		loadSearchList();
		PbFastSearchAdapter adapter = new PbFastSearchAdapter(mActivity, searchItems, filteredSearchItems, handler);
		codeInput.setAdapter(adapter);
		codeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				PbStockSearchDataItem item = searchItems.get(position);
				PbCodeInfo tempInfo = new PbCodeInfo();
				tempInfo.ContractID = item.code;
				tempInfo.MarketID = item.market;
				tempInfo.GroupOffset = item.groupOffset;
				tempInfo.ContractName = item.name;
				currentCodeInfo = tempInfo;
				dismissKeyboards();
				onCurrentOptionChanged(null, false, currentCodeInfo);
			}
		});
		clearButton = mView.findViewById(R.id.xh_option_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also drops the quote record, so nothing stale remains for the
				// emptied code.
				codeInput.setText("");
				currentStockRecord = null;
			}
		});
		if (currentStockRecord != null) {
			updateMarketType(currentStockRecord.MarketID, currentStockRecord.GroupFlag);
		}
	}

	/**
	 * Both lists are recreated on every call. With no trade data they stay empty.
	 */
	private void loadSearchList() {
		searchItems = new ArrayList<PbStockSearchDataItem>();
		filteredSearchItems = new ArrayList<PbStockSearchDataItem>();
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData == null) {
			return;
		}

		ArrayList<PbStockSearchDataItem> searchStockTList = tradeData.getSearchStockList();
		// With no cached list, one is built from the login-type list. Each match is also added to
		// tradeData, so later calls take the cached branch.
		if (searchStockTList == null || searchStockTList.size() < 1) {
			ArrayList<PbStockSearchDataItem> loginTypeItems = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("10");
			ArrayList<PbTradeDataItem> canTradeOptionList = tradeData.getCanTradeOptionList();
			if ((canTradeOptionList == null || canTradeOptionList.size() < 1)) {
				return;
			}
			// Maps quote code to trade market. A duplicate hqCode keeps the last entry.
			HashMap<String, String> hqTradeMap = new HashMap<String, String>();
			for (PbTradeDataItem item : canTradeOptionList) {
				hqTradeMap.put(item.hqCode, item.tradeMarket);
			}

			for (int i = 0; i < loginTypeItems.size(); i++) {
				PbStockSearchDataItem item = loginTypeItems.get(i);
				String tmpTradeMarket = hqTradeMap.get(item.code);
				String hqTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(item.market, -1);
				// A code missing from the tradable map yields null and is skipped. Markets are
				// compared case-insensitively.
				if (tmpTradeMarket != null && tmpTradeMarket.equalsIgnoreCase(hqTradeMarket)) {
					tradeData.addStockIntoSearchList(item);
					filteredSearchItems.add(item);
				}
			}
		} else {
			filteredSearchItems.clear();
			filteredSearchItems.addAll(searchStockTList);
		}
	}

	public void hideSoftInputMethod(EditText ed) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding is only attempted while the input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(ed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void syncTradeData() {
		 if (tradeService != null) {
			 tradeService.WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
		 }
	}

	// 将搜索结果设为当前合约并刷新界面
	public void procAutoSetSearchResult(PbStockSearchDataItem item) {
		PbCodeInfo tempInfo = new PbCodeInfo();
		tempInfo.ContractID = item.code;
		tempInfo.MarketID = item.market;
		tempInfo.GroupOffset = item.groupOffset;
		tempInfo.ContractName = item.name;

		currentCodeInfo = tempInfo;
		// The global current option is set before preferences and quote data are reloaded for it.
		PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);

		// Each newly chosen contract resets the price mode and quantity to the saved defaults,
		// replacing whatever was typed.
		loadOrderPreferences();

		updateDataOfCurrentOption(false, currentCodeInfo);
		dismissKeyboards();
		updatePrevClosePrice();
	}

	/**
	 * Each keyboard is dismissed only if it was created and is currently showing.
	 */
	private void dismissKeyboards() {
		if (zmKeyBoard != null && zmKeyBoard.isShowing()) {
			zmKeyBoard.dismiss();
		}
		if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
			digitKeyBoard.dismiss();
		}
	}

	@Override
	public void onHQQuotationPushResult(final ArrayList<PbCodeInfo> codeArray, int pagerId, int reqId, int errorNo, JSONObject jsonObject) {
		// A push without codes carries nothing to refresh.
		if (null == codeArray) {
			return;
		}

		// UI work is posted to handler. When handler is null, the push is dropped.
		if (null != handler) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Checked again inside the runnable because trade data may be gone by the time
					// it runs.
					if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
						return;
					}
					// The self view is refreshed only while segment 4 is the current page.
					if (currentSegmentId == 4 && selfView != null){
						selfView.updateData();
					}
					if (currentCodeInfo != null ){
						onCurrentOptionChanged("", true, currentCodeInfo);
					}
					updateChiCang(false);
					refreshStopOrders(codeArray);
				}
			});
		}
	}

	@Override
	public void onHQDetailDataResult(final ArrayList<PbCodeInfo> codeArray, final int reqID) {
		if (null != handler) {
			handler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		}
	}

	@Override
	public void onHQDataAllReturn(int dataType, final int requestServiceId, int marketID, int categoryID,
								  int windCode, int stockCount, long nRequestID, int reqId, int errorNo, JSONObject jsonObject) {
		if (null != handler) {
			handler.post(new Runnable() {

				@Override
				public void run() {
				}

			});
		}
	}

	@Override
	public void onHQDataPush(int dataSrc, int category, int pushStatus, int responseId, JSONObject data) {
		if (null != handler) {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}


	@Override
	public void onHQTrendDataResult(final ArrayList<PbCodeInfo> codeArray, final int arg1) {
		if (null != handler) {
			handler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		}
	}

}
