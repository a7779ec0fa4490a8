/*
 * Runs the option exercise screen as four tabs: exercisable holdings, exercise entrusts that can
 * be cancelled, current assignments, and historical assignments over a date range. initData gets
 * the trade service and sends the first queries. Trade replies reach the handler as message 1000
 * tagged with a function number, and each branch either shows the error text or rebuilds its tab's
 * list from the PbTradeData cache. Quote pushes update the latest price and floating P/L of the
 * holding rows in place. Tapping a holding queries the exercisable quantity, then a confirm dialog
 * computes the exercise value before the exercise is sent.
 */
package com.galrero.pbmobile.trade;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHVListView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.adapter.PbTradeXQCDListViewAdapter;
import com.galrero.pbmobile.trade.adapter.PbTradeXQListViewAdapter;
import com.galrero.pbmobile.trade.adapter.PbTradeXQZPListViewAdapter;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeXingQuanFragment extends PbBaseFragment  implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	/**
	 * These indices are also passed to highlightTab as child positions in the radio group, so
	 * their order must match the order of the RadioButtons in the layout.
	 */
	public static final int VIEW_XQ = 0;						//行权持仓
	public static final int VIEW_XQCD = 1;					//行权撤单
	public static final int VIEW_XQZP = 2;					//行权指派
	public static final int VIEW_XQLSZP = 3;				//历史指派
	/**
	 * Every update*List method returns at once unless this matches its tab, and switchTab does
	 * nothing when asked for the tab that is already current.
	 */
	private int currentTab = VIEW_XQ;
	
	// 控件视图
	private PbAlertDialog confirmDialog;
	/**
	 * Shared by the cancel-entrust prompt and the negative-value exercise warning; each use
	 * dismisses it first, or creates it if it is null.
	 */
	private PbAlertDialog cancelDialog;
	/**
	 * Built lazily in showProgress and set back to null by closeProgress, so a dismissed dialog is
	 * never shown again.
	 */
	private Dialog progressDialog;
	//行权持仓
	private ArrayList<PbOption> optionList;
	private ArrayList<JSONObject> holdingJsonList;
	private JSONObject holdStockResult;
	private JSONArray holdStockArray;
	/**
	 * Replaced by getXQWT on each refresh; the adapter only sees the new array after setDatas is
	 * called with it.
	 */
	private JSONArray entrustArray;
	/**
	 * Shared by the current and the historical assignment tabs, which also share one adapter and
	 * one list view.
	 */
	private JSONArray zpArray;
	/**
	 * Quote record of the tapped holding; confirmToXQ may replace it with the contract from the
	 * exercisable-quantity reply, and calcXQJZ reads its OptionRecord.
	 */
	private PbStockRecord selectedStock;
	/**
	 * Supplies the contract code (key 63) and market (key 54) for both the 6102 quantity query and
	 * the 6100 exercise request.
	 */
	private JSONObject selectedHolding;
	
	/**
	 * Set only in initData, so the request methods that call it need initData to have run first.
	 */
	private PbTradeRequestService tradeService;
	
	/**
	 * Dates are kept as yyyyMMdd strings and sent as keys 171 and 172 of the history query.
	 */
	private String startDate;
	private String endDate;
	
	private RadioGroup tabRadioGroup;
	private LinearLayout xqccHeader;
	private LinearLayout xqwtHeader;
	private LinearLayout xqzpHeader;
	private ListView xqccListView;
	private ListView xqwtListView;
	private PbHVListView xqzpListView;
	private  EditText  startDateEdit;       //开始日期
	private   EditText endDateEdit;          //结束日期
	private LinearLayout searchLayout; //查询的布局
	private Button searchButton;
	private View rootView;
	
	private PbTradeXQListViewAdapter xqAdapter;
	private PbTradeXQCDListViewAdapter xqcdAdapter;
	private PbTradeXQZPListViewAdapter zpAdapter;
	
	/**
	 * Tells the shared dateSetListener whether the picked date belongs to the start or the end of
	 * the range.
	 */
	private  boolean  selectingStartDate=true;     
	private  DatePickerDialog datePickerDialog;     
	/**
	 * Months are stored 1-based; onClick subtracts 1 for DatePickerDialog and onDateSet adds it
	 * back.
	 */
	private  int  startYear=2000, startMonth=1, startDay=1;
	private  int  endYear=2000, endMonth=1, endDay=1;
	
	private PbHandler handler = new PbHandler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			
			// When the base class pre-check rejects the message, none of the dispatch below runs.
			if(preHandleMessage(msg) == false)
			{
				return;
			}
			int moduleId = bundle.getInt("moduleId");
			int resultId = bundle.getInt("reservId");
			int requestNo = bundle.getInt("requestNO");
			int functionNo = bundle.getInt("functionNO");
			JSONObject jsonObject = (JSONObject) bundle.getSerializable("jData");
			if(moduleId == 90002 && resultId != PbJYDataManager.getInstance().getCurrentCid())
			{
				//不是当前交易柜台的推送，不处理
				return;
			}
			switch (msg.what)
			{
				// A trade reply; functionNO selects the branch, and each branch starts by closing
				// the progress dialog.
				case 1000:
					if(jsonObject!=null)
					{
						// The error id comes from key "1"; a negative value means failure, and the
						// message shown to the user is read from key "2".
						int errorID = PbSTD.StringToInt(jsonObject.getAsString("1"));
						// On success the holdings are rebuilt before subscribing, because
						// subscribeOptionQuotes reads the optionList that updateXQList has just
						// filled.
						if (functionNo==6014) {
							closeProgress();
							if(errorID<0){
								String errorInfo = (String) jsonObject.get("2");
								new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(errorInfo).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
							}else{
								updateXQList(true,null);
								subscribeOptionQuotes();
							}
						}else if(functionNo == 6102){
							closeProgress();
							if(errorID>=0){
								reconfirmExercise();
							}
						}else if(functionNo == 6100){
							closeProgress();
							if(errorID<0){
								String errorInfo = (String) jsonObject.get("2");
								new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(errorInfo).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
							}else{
								requestAll();
							}
						}else if(functionNo == 6101){
							closeProgress();
							if(errorID<0){
								String errorInfo = (String) jsonObject.get("2");
								new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(errorInfo).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
							}else{
								// A one-shot timer cancels itself inside run so its thread ends;
								// the list redraw is posted back through handler rather than run
								// on the timer thread.
								final Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										timer.cancel();
										//延迟一段时间才去请求撤单结果，避免服务器端没来得及更新数据。
										requestXQWT();
										handler.post(new Runnable() {
											@Override
											public void run() {
												updateXQCDList();
											}
										});

									}
								}, 1000);

							}
						}else if(functionNo == 6103){
							closeProgress();
							if(errorID<0){
								String errorInfo = (String) jsonObject.get("2");
								new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(errorInfo).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
							}else{
								updateXQCDList();
							}
						}else if(functionNo == 6107){
							closeProgress();
							if(errorID<0){
								String errorInfo = (String) jsonObject.get("2");
								new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(errorInfo).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
							}else{
								updateXQZPList();
							}
						}else if(functionNo == 6108){
							closeProgress();
							if(errorID<0){
								String errorInfo = (String) jsonObject.get("2");
								new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(errorInfo).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
							}else{
								updateXQLSZPList();
							}
						}
					}
					break;
				case 1002:
					if(PbJYDataManager.getInstance().getCurrentTradeData() == null)
					{
						return;
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 
	 * @param codeList	行情推送的合约列表
	 */
	@Override
	public void onHQQuotationPushResult(final ArrayList<PbCodeInfo> codeList, final int reservId, final int topic, int submode, JSONObject data)
	{
		// Quote pushes may arrive off the handler's thread, so the row refresh is posted to it and
		// runs only while the holdings tab is showing.
		if (codeList == null) {
			return;
		}
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(PbJYDataManager.getInstance().getCurrentTradeData()==null){
						return;
					}
					if(currentTab == VIEW_XQ)
						updateXQList(false, codeList);
				}
			});
		}
		
	}
	
	@Override
	public void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {

				}
			});
		}
	}
	
	@Override
	public View initView() {
		// The pager id set here is reused in initData as both owner and receiver for every request
		// this fragment sends.
		rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_jy_qq_xingquan_frag, null);
		mPagerId = 802204;
		// Lets the base class route its messages to the same handler that handles trade replies.
		mBaseHandler = handler;
		confirmDialog = new PbAlertDialog(mActivity).builder();
		cancelDialog = new PbAlertDialog(mActivity).builder();

		// Lists are created only when null, so a second inflation keeps the data already loaded.
		if(optionList == null)
		{
			optionList = new ArrayList<PbOption>();
		}
		if(holdingJsonList == null)
		{
			holdingJsonList = new ArrayList<JSONObject>();
		}
		if(holdStockArray == null)
		{
			holdStockArray = new JSONArray();
		}
        initTabViews();
		return rootView;

	}
	
	@Override
	public void initData() {
		mOwner = mPagerId;
		mReceiver = mPagerId;

		/*
     * 初始化桥接通道
     */
		PbModuleObject moduleObject = new PbModuleObject();
        // queryModule fills moduleObject.mModuleObj, which is then cast to the trade request
        // service.
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
      	tradeService = (PbTradeRequestService) moduleObject.mModuleObj;
        
        requestAll();
	}

	/**
	 * Sends the three queries; their results come back asynchronously through the handler, not as
	 * return values.
	 */
	private void requestAll(){
		// 查询行权委托
		requestXQWT();
		// 查询当日委托
		requestDRWT();
		// 持仓查询
		requestHoldStock();
	}
	/**
	 * 初始化各页签的视图
	 */
	private void initTabViews()
	{
		// The fragment itself is the listener; onCheckedChanged maps each button id to a tab.
		tabRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_xq);
		tabRadioGroup.setOnCheckedChangeListener(this);
		
		//行权持仓
		setupXqccList();
		//行权撤单
		setupXqwtList();
		//行权指派
		setupXqzpList();
		//历史指派
		setupSearchViews();
	
		applyThemeColors();
	}

	private void applyThemeColors() {

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_qq_xq, "c_4_2");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rg_xq, "c_4_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.rb_xqcc, "c_1_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.rb_xqwt, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.rb_xqzp, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.rb_lsxqzp, "c_1_6");

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.edit_qsrq, "c_1_6");
		//查询
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_zhi, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.edit_zzrq, "c_1_6");
		//分割线
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_top, "c_3_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_bottom, "c_3_2");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_xqcc_header, "c_4_4");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_xqwt_header, "c_4_4");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_xqzp_header, "c_4_4");

		//行权持仓表头
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_name, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_cc, "c_1_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_ky, "c_1_7");

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_average, "c_1_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_nowprice, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_execvalue, "c_1_7");

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_wt_time, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_wt_name, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_wt_amount, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_option_wt_state, "c_1_7");

		//行权指派表头
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqzp_field1, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqzp_field2, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqzp_field3, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqzp_field4, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqzp_field5, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqzp_field6, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqzp_field7, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqzp_field8, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqzp_field9, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqzp_field10, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_xqzp_field11, "c_1_7");
	}

	/**
	 * The null check keeps the click listener and adapter from being installed twice when the
	 * views are set up again.
	 */
	private void setupXqccList() {
		xqccHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqcc_header);
		xqccHeader.setVisibility(View.VISIBLE);
        if (xqccListView==null) {
        	xqccListView = (ListView) rootView.findViewById(R.id.lv_xqcc);
			xqccListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The bounds check covers a tap that lands while holdingJsonList is being
					// rebuilt to a shorter length.
					if (holdingJsonList!=null && position<holdingJsonList.size()) {
						JSONObject data = holdingJsonList.get(position);
						String contractCode = data.getAsString("63");
						String marketCode = data.getAsString("54");
						// The trade market code is converted to the quote market so the contract
						// can be read from quote data.
						int market = PbTradeData.GetHQMarketFromTradeMarket(marketCode, contractCode);
						
						PbStockRecord contract = new PbStockRecord();
						
						PbHQDataManager.getInstance().getHQData(contract, (short) market, contractCode, 0);
						
						selectedStock = contract;
						selectedHolding = data;
						// Empties the cached exercisable-quantity result before the new query, so
						// the dialog opened just below starts with no quantity of an earlier
						// contract, and the 6102 reply reopens it with the new figure.
						PbJYDataManager.getInstance().getCurrentTradeData().SetKXQSL(new JSONObject());
						// 查询可行权数量
						requestKXQSL();
						// 弹框可行权数量
						confirmToXQ();
					}
				}
			});
            xqAdapter = new PbTradeXQListViewAdapter(mActivity, optionList);
            xqccListView.setAdapter(xqAdapter);
            xqccListView.setVisibility(View.VISIBLE);
        }
	}

	private void setupXqwtList() {
		xqwtHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqwt_header);
		xqwtHeader.setVisibility(View.GONE);
		if (xqwtListView==null) {
			xqwtListView = (ListView) rootView.findViewById(R.id.lv_xqwt);
			xqwtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if (entrustArray!=null&& position<entrustArray.size()) {
						final JSONObject object = (JSONObject) entrustArray.get(position);
						// 判断委托状态是否允许撤单
						if(PbDataTools.isCDStatusEnabled(object.getAsString("156"))){
							if(cancelDialog!=null){
								cancelDialog.dismiss();
							} else{
								cancelDialog = new PbAlertDialog(mActivity).builder();
							}
							cancelDialog.clear();
							cancelDialog.setMsg("是否确定要进行撤单？").setCancelable(false)
									.setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The tapped row is captured as final and sent as-is to build
									// the 6101 cancel request.
									requestXQCD(object);//撤单请求
								}
							}).setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();

						}else{
							if(cancelDialog!=null){
								cancelDialog.dismiss();
							} else{
								cancelDialog = new PbAlertDialog(mActivity).builder();
							}
							cancelDialog.clear();
							cancelDialog.setMsg("此委托无法进行撤单").setCancelable(false)
									.setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {}
							}).show();
						}
					}
				}
			});
			// Starts empty so the adapter never holds null before the first 6103 reply.
			entrustArray = new JSONArray();
			xqcdAdapter = new PbTradeXQCDListViewAdapter(mActivity, entrustArray);
			xqwtListView.setAdapter(xqcdAdapter);
			xqwtListView.setVisibility(View.GONE);
		}
		
		
	}

	private void setupXqzpList() {
		xqzpHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqzp_header);
		xqzpHeader.setVisibility(View.GONE);
		// 表头共11列，一屏显示4列
		int itemNum  = 11;
		int screenViewNum = 4;
		int widthPixels = PbViewTools.getScreenSize(mActivity).widthPixels;
		int headerWidth = widthPixels / 4 * itemNum;
		ViewGroup.LayoutParams layoutParams = xqzpHeader.getLayoutParams();
		layoutParams.width = headerWidth;
		xqzpHeader.setLayoutParams(layoutParams);
		
		if (xqzpListView==null) {
			xqzpListView = (PbHVListView) rootView.findViewById(R.id.lv_xqzp);
			// Linking the header to the list lets the header scroll sideways together with the
			// rows.
			xqzpListView.mListHead = xqzpHeader;
			xqzpListView.setWidth(layoutParams.width);
			xqzpListView.setItemId(R.id.hv_xqzp_item);
			xqzpListView.setScreenItemNum(screenViewNum);
			zpArray = new JSONArray();
			zpAdapter = new PbTradeXQZPListViewAdapter(mActivity, zpArray);
			xqzpListView.setAdapter(zpAdapter);
			xqzpListView.setVisibility(View.GONE);
		}
		
		
	}

	/**
	 * The date fields and search button stay hidden until the history tab is chosen in switchTab.
	 */
	private void setupSearchViews() {
		searchLayout = (LinearLayout) rootView.findViewById(R.id.llayout_xingquan_chaxun);
		searchLayout.setVisibility(View.GONE);
		startDateEdit=(EditText) rootView.findViewById(R.id.edit_qsrq);
		endDateEdit=(EditText) rootView.findViewById(R.id.edit_zzrq);
		startDateEdit.setOnClickListener(this);
		endDateEdit.setOnClickListener(this);
		
		searchButton = (Button) rootView.findViewById(R.id.btn_xingquan_chaxun);
		searchButton.setOnClickListener(this);
		searchButton.setVisibility(View.GONE);
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When shown again, only the current tab is redrawn, and from cached data; no new request
		// is sent here.
		if (!hidden) {
			if (currentTab==VIEW_XQ) {
				updateXQList(true,null);
			} else if (currentTab==VIEW_XQCD) {
				// 更新撤单数据
				updateXQCDList();
			} else if (currentTab==VIEW_XQZP) {
				// 更新指派数据
				updateXQZPList();
			}else if (currentTab==VIEW_XQLSZP) {
				// 更新历史指派数据
				updateXQLSZPList();
			}
		}else{
			// When hidden, open dialogs are dismissed so they do not stay over another screen.
			if(cancelDialog!=null){
				cancelDialog.dismiss();
			}
			if(confirmDialog!=null){
				confirmDialog.dismiss();
			}
			if(datePickerDialog!=null){
				datePickerDialog.dismiss();
			}
		}
		closeProgress();
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		if (!isHidden()) {
			if (currentTab==VIEW_XQ) {
				updateXQList(true,null);
			} else if (currentTab==VIEW_XQCD) {
				//更新撤单数据
				updateXQCDList();
			} else if (currentTab==VIEW_XQZP) {
				//更新指派数据
				updateXQZPList();
			} else if (currentTab==VIEW_XQLSZP) {
				// 更新历史指派数据
				updateXQLSZPList();
			}
		}
		closeProgress();
		// Registers this handler for trade replies; onPause sets it back to null, so replies that
		// arrive while paused are not handled here.
		PbJYDataManager.getInstance().setHandler(handler);
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		closeProgress();
		if(cancelDialog!=null){
			cancelDialog.dismiss();
		}
		if(confirmDialog!=null){
			confirmDialog.dismiss();
		}
		if(datePickerDialog!=null){
			datePickerDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		closeProgress();
		PbJYDataManager.getInstance().setHandler(null);
		super.onPause();
	}
	
	/**
	 * 订阅行权持仓界面列表中的期权及其标的行情
	 */
	private void subscribeOptionQuotes() {
		ArrayList<PbCodeInfo> subscribeList = new ArrayList<PbCodeInfo>();
		int optionCount = 0;
		if(optionList!=null)
		{
			optionCount = optionList.size();
		}
		for (int i = 0; i < optionCount; i++) {
			PbOption option = optionList.get(i);
			short marketID = option.hqMarket ;
			String contractID = option.hqCode;
			// 订阅期权
			boolean isNeedAdd = true;
			for (int j = 0; j < subscribeList.size(); j++) {
				// The duplicate check is a linear scan that compares the market exactly and the
				// code ignoring case.
				if (marketID==subscribeList.get(j).MarketID&&contractID.equalsIgnoreCase(subscribeList.get(j).ContractID)) {
					isNeedAdd = false;
					break;
				}
			}
			if (isNeedAdd) {
				subscribeList.add(new PbCodeInfo(marketID, contractID));
			}
			// 订阅期权对应的股票
			PbStockRecord option1 = new PbStockRecord();
			// The underlying's market and code come from the option's OptionRecord, so the option
			// quote must be loaded before the underlying can be found.
			boolean hasOptionData = PbHQDataManager.getInstance().getHQData(option1, marketID, contractID, 0);
			PbStockRecord stock = new PbStockRecord();
			boolean hasStockData = false;
			if (hasOptionData) {
				hasStockData = PbHQDataManager.getInstance().getHQData(stock, option1.OptionRecord.StockMarket, option1.OptionRecord.StockCode, 0);
			}
			if (hasStockData) {
				isNeedAdd = true;
				for (int j = 0; j < subscribeList.size(); j++) {
					if (stock.MarketID==subscribeList.get(j).MarketID&&stock.ContractID.equalsIgnoreCase(subscribeList.get(j).ContractID)) {
						isNeedAdd = false;
						break;
					}
				}
				if (isNeedAdd) {
					subscribeList.add(new PbCodeInfo(stock.MarketID, stock.ContractID));
				}
			}
		}
		PbJSONArray codeArray = new PbJSONArray();
		for (int i = 0; i < subscribeList.size(); i++) {
			PbCodeInfo subscribeUnit = subscribeList.get(i);
			PbJSONObject object = new PbJSONObject();
			object.put("2", PbSTD.IntToString(subscribeUnit.MarketID), false);
			object.put("3", subscribeUnit.ContractID, false);
			codeArray.add(object.getString());
		}
		PbJSONObject object = new PbJSONObject();
		object.put("1", codeArray.getString(), true);
		String zxg = object.toJSONString();
		PbHQController.getInstance().HQSubscribe(mOwner, mReceiver, 0, zxg);
	}
	
	//请求股票持仓数据
	public void requestHoldStock()
	{
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData == null) {
			return;
		}
		int cid = tradeData.cid;
		if (tradeData.mTradeLoginFlag==true) {
			tradeService.WTQuStock(mOwner, mReceiver, cid, null);
		}
	}
	
	//请求可行权数量
	public void requestKXQSL()
	{
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData == null) {
			return;
		}
		int cid = tradeData.cid;
		if (tradeData.mTradeLoginFlag==true) {
			if(selectedHolding!=null) {
				String zqdm = selectedHolding.getAsString("63");
				String market = selectedHolding.getAsString("54");
				String zhlb = "";
				String gdzh = tradeData.GetGDZHFromMarket(market,zhlb);
				String xwh = tradeData.GetXWHFromMarket(market);
				JSONObject object = new JSONObject();
				object.put("63",zqdm);
				object.put("54", market);   // 市场
				object.put("52", gdzh);
				object.put("161", xwh);
				tradeService.WTRequest(mOwner, mReceiver, cid, 6102, object.toJSONString());
			}
		}
	}
	
	//请求行权数量
	public void requestXQ(String sl) {
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(tradeData==null){
			return;
		}
		int cid = tradeData.cid;
		if (tradeData.mTradeLoginFlag==true) {
			if(selectedHolding!=null) {
				String zqdm = selectedHolding.getAsString("63");
				String market = selectedHolding.getAsString("54");
				String zhlb = "";
				String gdzh = tradeData.GetGDZHFromMarket(market,zhlb);
				String xwh = tradeData.GetXWHFromMarket(market);
				JSONObject object = new JSONObject();
				object.put("54",market);
				object.put("63",zqdm);
				object.put("230",sl);
				object.put("52", gdzh);
				object.put("161", xwh);
				object.put("261", "1");
				object.put("117", "1");
				object.put("119","1");
				tradeService.WTRequest(mOwner, mReceiver, cid, 6100, object.toJSONString());
			}
		}
	}
	
	/**
	 * 当日委托数据请求
	 */
	public void requestDRWT() {
		// Only the daily entrust summary is requested; the result is stored by PbJYDataManager
		// rather than returned here.
		PbJYDataManager.getInstance().Request_DRWT(-1,mOwner,mReceiver);//请求当日委托统计信息
	}
	
	//行权委托数据请求
	public void requestXQWT()
	{
		PbTradeData cData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(cData != null)
		{
			if(cData.mTradeLoginFlag)
			{
				//查询行权委托
				PbJYDataManager.getInstance().Request_ListQuery(6103, mOwner, mReceiver, cData.cid, null);
			}
		}
	}
	
	//请求撤单结果 撤单
	public void requestXQCD(JSONObject object)
	{
		String scdrq = object.getAsString("54");
		String cs = object.getAsString("65");
		String wth = object.getAsString("162");
		String typeCD = object.getAsString("44");
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(tradeData!=null)
		{
			String gdzh = tradeData.GetGDZHFromMarket(scdrq, "");
			String xwh = tradeData.GetXWHFromMarket(scdrq);
			JSONObject cdObject = new JSONObject();
			cdObject.put("54", scdrq);
			cdObject.put("65", cs);
			cdObject.put("162", wth);
			cdObject.put("52", gdzh);
			cdObject.put("161", xwh);
			cdObject.put("44", typeCD);
			tradeService.WTRequest(mOwner, mReceiver, tradeData.cid, 6101, cdObject.toJSONString());//返回撤单的结果，只有一条
		}
		
	}
	
	//行权指派 请求
	public void requestXQZP()
	{
		PbTradeData cData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(cData != null)
		{
			if(cData.mTradeLoginFlag)
			{
				//查询行权指派
				PbJYDataManager.getInstance().Request_ListQuery(6107, mOwner, mReceiver, cData.cid, null);
			}
		}
	}
	//历史行权指派 请求
	public void requestXQLSZP(String startDate, String endDate)
	{
		PbTradeData cData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(cData != null)
		{
			if(cData.mTradeLoginFlag)
			{
				//查询历史行权指派
				JSONObject requestStr = new JSONObject();
				requestStr.put("171", startDate);
				requestStr.put("172", endDate);
				PbJYDataManager.getInstance().Request_ListQuery(6108, mOwner, mReceiver, cData.cid, requestStr.toJSONString());
			}
		}
	}
	
	/**
	 * With refresh true, the whole list is rebuilt from cached holdings; otherwise only the rows
	 * touched by the pushed codes are patched.
	 */
	public void updateXQList(boolean refresh, ArrayList<PbCodeInfo> list)
	{
		if(currentTab != VIEW_XQ)
		{
			return;
		}
		if(refresh)
		{
			getHoldStock_XQ();
			if(optionList==null){
				optionList=new ArrayList<PbOption>();
			}
			xqAdapter.setDatas(optionList);
			xqAdapter.notifyDataSetChanged();
		}
		else
		{
			refreshXQListView(list);
		}
	}
	
	/**
	 * For each option row, this checks whether the push names the option or its underlying,
	 * reloads both quotes, and recomputes price and P/L for that row only. Matched push entries
	 * are removed from list, so stockList carries an underlying's record on to later options with
	 * the same underlying that would no longer find it in the push.
	 */
	public void refreshXQListView(ArrayList<PbCodeInfo> list)
	{
		if(list == null)
		{
			return;
		}
		ArrayList<PbStockRecord> stockList = new ArrayList<PbStockRecord>();
		if(optionList == null || optionList.isEmpty())
		{
			return;
		}
		int optionCount = optionList.size();
		for(int iIndex = 0; iIndex < optionCount; iIndex++)
		{
			PbOption option = optionList.get(iIndex);
			if(option == null)
			{
				continue;
			}
			boolean ret = false;
			boolean bRefreshOption = false;
			boolean bRefreshStock = false;
			PbStockRecord optionRecord = new PbStockRecord();
			PbStockRecord stockRecord = new PbStockRecord();
			//从列表查找是否存在
			for(int jIndex = list.size()-1; jIndex >=0; jIndex--)
			{
				PbCodeInfo codeInfo = list.get(jIndex);
				if(codeInfo == null)
				{
					continue;
				}
				if(codeInfo.MarketID == option.hqMarket && codeInfo.ContractID.equalsIgnoreCase(option.hqCode))
				{
					list.remove(jIndex);
					bRefreshOption = true;
				}
				else if(codeInfo.MarketID == option.targetHqMarket && codeInfo.ContractID.equalsIgnoreCase(option.targetHqCode))
				{
					list.remove(jIndex);
					bRefreshStock = true;
				}
				//找到了期权和对应的股票的结构体数据
				if(bRefreshOption && bRefreshStock)
				{
					break;
				}
			}
			//更新期权数据
			ret = PbHQDataManager.getInstance().getHQData(optionRecord, option.hqMarket, option.hqCode, 0);
			if(ret == false)
			{
				continue;
			}
			//更新股票数据
			//查找期权对应的股票结构体
			PbStockRecord cachedRecord = null;
			int stockCount = stockList.size();
			for(int index = 0; index < stockCount; index++)
			{
				PbStockRecord record = stockList.get(index);
				if(record.MarketID == option.targetHqMarket && record.ContractID.equalsIgnoreCase(option.targetHqCode))
				{
					cachedRecord = record;
					break;
				}
			}
			// A cached underlying counts as refreshed, so a second option on the same underlying
			// is also recomputed.
			if(cachedRecord != null)
			{
				stockRecord = cachedRecord;
				bRefreshStock = true;
			}
			else
			{
				ret = PbHQDataManager.getInstance().getHQData(stockRecord, option.targetHqMarket, option.targetHqCode, 0);
				if(ret == false)
				{
					continue;
				}
				if(bRefreshStock)
				{
					stockList.add(stockRecord);
				}
			}
			if(bRefreshOption || bRefreshStock)
			{
				// Floating P/L is intrinsic value times multiplier times position: a call
				// (OptionCP 0) with underlying 3.20, strike 3.00, multiplier 10000 and 5 contracts
				// gives 0.20 * 10000 * 5 = "10000.00".
				option.setMlatestprice(PbViewTools.getStringByFieldID(optionRecord, 5));
				float newPrice = PbViewTools.getPriceByFieldNo(5, stockRecord);
				float strike = optionRecord.OptionRecord.StrikePrice;
				double yk = 0;
				if(optionRecord.OptionRecord.OptionCP == 0)
				{
					yk = newPrice - strike;
				}
				else if(optionRecord.OptionRecord.OptionCP == 1)
				{
					yk = strike - newPrice;
				}
				float cc = PbSTD.StringToValue(option.getMchicang().toString());
				option.setFudongyk(String.format("%.2f", yk*optionRecord.Multiplier*cc));
				// Rebinds only this row's view, found by subtracting the first visible position:
				// row 5 with row 3 first on screen is child 2.
				View view = xqccListView.getChildAt(iIndex - xqccListView.getFirstVisiblePosition());
				xqAdapter.getView(iIndex, view, xqccListView);	
			}
			else
			{
				continue;
			}
		}
	}
	
	/**
	 * Reads the cache through getXQWT; a null or empty result is replaced by a new empty array so
	 * the adapter never receives null.
	 */
	public void updateXQCDList()
	{
		if(currentTab != VIEW_XQCD)
		{
			return;
		}
		getXQWT();
		if(entrustArray == null || entrustArray.isEmpty())
		{
			entrustArray = new JSONArray();
			xqcdAdapter.setDatas(entrustArray);
		}
		else
		{
			xqcdAdapter.setDatas(entrustArray);
		}
		xqcdAdapter.notifyDataSetChanged();
	}
	
	public void updateXQZPList()
	{
		if(currentTab != VIEW_XQZP)
		{
			return;
		}
		getXQZP();
		if(zpArray == null || zpArray.isEmpty())
		{
			zpArray = new JSONArray();
			zpAdapter.setDatas(zpArray);
		}
		else
		{
			zpAdapter.setDatas(zpArray);
		}
		zpAdapter.notifyDataSetChanged();
	}
	/**
	 * Also closes the progress dialog, since this tab's search opened one.
	 */
	public void updateXQLSZPList()
	{
		if(currentTab != VIEW_XQLSZP)
		{
			return;
		}
		closeProgress();
		getXQLSZP();
		if(zpArray == null || zpArray.isEmpty())
		{
			zpArray = new JSONArray();
			zpAdapter.setDatas(zpArray);
		}
		else
		{
			zpAdapter.setDatas(zpArray);
		}
		zpAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取行权持仓用到的信息
	 */
	public int getHoldStock_XQ()
	{
		optionList.clear();
		holdingJsonList.clear();
		PbTradeData cData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(cData == null)
		{
			return 0;
		}
		holdStockResult = cData.GetHoldStock();
		int count = 0;
		if (holdStockArray==null) {
			holdStockArray = new JSONArray();
		}
		// 获取持仓
		holdStockArray = (JSONArray) holdStockResult.get("data");
		if (holdStockArray!=null) {
			int dataCount = holdStockArray.size();
			for (int i = 0; i < dataCount; i++) {
				PbOption pbOption = new PbOption();
				JSONObject data = (JSONObject) holdStockArray.get(i);
				boolean isBao;
				// Key 125 equal to 1 sets the covered flag, which picks both the icon and the BDBZ
				// value.
				if(PbSTD.StringToValue(data.getAsString("125")) == 1)
				{
					isBao = true;
				}
				else
				{
					isBao = false;
				}
				if(isBao)
				{
					pbOption.setImage_three(PbContractDetailUtil.getBeiIconResId());
				}
				else
				{
					pbOption.setImage_three(PbContractDetailUtil.getBaoIconResId());
				}
				//判断是否备兑标志，如果是备兑标志设置标志位，然后判断是否需要显示
				pbOption.setBDBZ(isBao);
				boolean isQuanli;
				if(PbSTD.StringToValue(data.getAsString("112")) == 0)
				{
					isQuanli = true;
				}
				else
				{
					isQuanli = false;
				}
				//判断权利义务是否，如果权利义务标志设置标志位，然后判断是否需要显示
				if(isBao)
				{
					pbOption.setImage_one(R.drawable.pb_position_beidui);
				}
				else if (isQuanli){
					pbOption.setImage_one(R.drawable.pb_position_quanli);
				}
				else
				{
					pbOption.setImage_one(R.drawable.pb_position_yiwu);
				}
				pbOption.setMMBZ(isQuanli);
				// The position in key 135 is stored as a whole-number string, so "12.0" becomes
				// "12".
				String cc = data.getAsString("135");
				//持仓
				pbOption.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(cc)));
				float chicang = PbSTD.StringToValue(cc);
				String contractName = data.getAsString("64");
				String marketCode = data.getAsString("54");
				String contractCode = data.getAsString("63");
				if(contractName==null||contractName.isEmpty())
				{
					contractName = contractCode;
				}
				StringBuilder mungName = new StringBuilder();
				ArrayList<String> arrayList = new ArrayList<String>();
				// When the name can be split, its two parts are joined with a newline so they show
				// on two lines.
				boolean boo = PbDataTools.separateStringByGouGuorCP(contractName, arrayList);
				if(boo)
				{
					contractName = mungName.append(arrayList.get(0)).append("\n").append(arrayList.get(1)).toString();//名称
				}
				pbOption.setMname(contractName);
				StringBuffer hqMarket = new StringBuffer();
				StringBuffer hqCode = new StringBuffer();
				// Fills hqCode and hqMarket with the quote code and market and returns the quote
				// market id.
				int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, contractCode, hqCode, hqMarket);
				String code = hqCode.toString();
				pbOption.hqMarket = (short) marketID;
				pbOption.hqCode = code;
				PbStockRecord header = new PbStockRecord();
				boolean result = PbHQDataManager.getInstance().getHQData(header, (short) marketID, code, 0);
				if(result)
				{
					if(header.OptionRecord == null)
					{
						continue;
					}
					String localPrice = data.getAsString("136");
					int decimal=0;
					// Cost price gets one more decimal than the quote price: PriceDecimal 4 builds
					// the format "%.5f", so 0.12345678 shows as "0.12346"; with 0 the raw string
					// is kept.
					if (header.PriceDecimal != 0) {
						decimal = header.PriceDecimal + 1;
						localPrice = String.format(String.format("%%.%df", decimal), PbSTD.StringToValue(localPrice));//持仓成本价
					}
					pbOption.setAverateprice(localPrice);
					//最新价数据
					float newPrice = PbViewTools.getPriceByFieldNo(5, header);
					// The formatted latest price is also written back into the holding JSON under
					// key 138, and that object is stored in holdingJsonList.
					data.put("138", PbViewTools.getStringByFieldID(header, 5));
					pbOption.setMlatestprice(PbViewTools.getStringByFieldID(header, 5));//期权的最新价
					PbStockRecord stockRecordHeader = new PbStockRecord();
					//从码表里查找股票信息
					result = PbHQDataManager.getInstance().getHQData(stockRecordHeader, header.OptionRecord.StockMarket, header.OptionRecord.StockCode, 0);
					if(result)
					{
						pbOption.targetHqMarket = stockRecordHeader.MarketID;
						pbOption.targetHqCode = stockRecordHeader.ContractID;
					}
					//期权对应的股票的值
					newPrice = PbViewTools.getPriceByFieldNo(5, stockRecordHeader);
					float strike = header.OptionRecord.StrikePrice;
					double yk = 0;
					if(header.OptionRecord.OptionCP == 0)
					{
						yk = newPrice - strike;
					}
					else if(header.OptionRecord.OptionCP == 1)
					{
						yk = strike - newPrice;
					}
					// Same P/L formula as in refreshXQListView, here using the position read from
					// key 135.
					pbOption.setFudongyk(String.format("%.2f", yk*header.Multiplier*chicang));
					pbOption.setMtruegangganlv("");
					pbOption.setMgangganlv("");
					pbOption.setImage_two(PbContractDetailUtil.getQiIconResId());
					if(header.OptionRecord != null)
					{
						pbOption.setmDueTime(PbViewTools.getStringByFieldID(header, 308));
					}
					else
					{
						pbOption.setmDueTime("");
					}
					String cangcha =  data.getAsString("137");//可平数量
					// For this placeholder value the closable amount is computed locally: the
					// position minus the amounts from GetPingDJSL and GetXQ_DJSL, floored at 0.
					// For example, 10 − 3 − 2 gives 5, and 10 − 8 − 4 gives 0.
					if(cangcha.equalsIgnoreCase("-99999999"))
					{
						int pingDJSL = cData.GetPingDJSL(contractCode, marketCode, isQuanli);
						int xqDJSL = cData.GetXQ_DJSL(contractCode, marketCode);
						int cangchaInt = (int) PbSTD.StringToValue(data.getAsString("135")) - pingDJSL - xqDJSL;
						if(cangchaInt < 0)
						{
							cangchaInt = 0;
						}
						cangcha = PbSTD.IntToString(cangchaInt);
					}
					//仓差
					pbOption.setMcangcha(PbSTD.IntToString((int) PbSTD.StringToValue(cangcha)));
					
					String holdHavePrice = data.getAsString("152");
					
					//计算剩余天数
					int differNum = 0;
					if(header.OptionRecord != null)
					{
						// Days are counted from the market's trade date to the option's strike
						// date.
						int daysDruation = PbViewTools.getDaysDruationFromToday(PbHQDataManager.getInstance().getMarketTradeDate(header.MarketID), header.OptionRecord.StrikeDate);
						differNum = daysDruation;
					}
					//剩余多少天
					pbOption.setDays(differNum);
					//更新name name的text的下半部分  名字  仓差  日期剩余天数
					if(differNum > 0)
					{
						pbOption.setMoldtime(String.format("剩余%d天", differNum));
					}
					else if(differNum == 0)
					{
						if(header.OptionRecord != null && header.OptionRecord.StrikeDate > 0)
						{
							if(isQuanli)
							{
								pbOption.setMoldtime("剩余0天");
							}
							else
							{
								pbOption.setMoldtime("等待权利方行权");
							}
						}
						else
						{
							pbOption.setMoldtime("剩余--天");
						}
					}
					else
					{
						pbOption.setMoldtime("");
					}
					
					if(isBao == false)
					{
						pbOption.setBaoZJ(holdHavePrice);
					}
					else
					{
						pbOption.setBaoZJ("");
						
					}
					//只保留本月行权的权利方持仓
					boolean isThisMonth = PbViewTools.isStrikeDateInMonth(header.OptionRecord.StrikeDate);
					if(isQuanli && isThisMonth && chicang > 0)
					{
						optionList.add(pbOption);
						count++;
						holdingJsonList.add(data);
					}
				}
			}
		}
		return count;
	}
	
	public void getXQWT()
	{
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData==null) {
			return;
		}
		// The entrust list comes from the trade data cache, not from the network; the fresh list
		// arrives with the 6103 reply.
		entrustArray = tradeData.GetFJYWT(false);
	}
	public void getXQZP()
	{
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData==null) {
			return;
		}
		JSONObject obj = tradeData.GetXQZP();
		// Both assignment tabs write into the shared zpArray, so whichever tab refreshes last owns
		// the adapter's data.
		zpArray = (JSONArray) obj.get("data");
	}
	public void getXQLSZP()
	{
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData==null) {
			return;
		}
		JSONObject obj = tradeData.GetXQLSZP();
		
		zpArray = (JSONArray) obj.get("data");
	}
	
	//弹框显示可行权数量，用来确认是否进行行权操作
	public void confirmToXQ()
	{
		JSONObject recObject = PbJYDataManager.getInstance().getCurrentTradeData().GetKXQSL();
		JSONArray array = null;
		if (recObject!=null) {
			array = (JSONArray) recObject.get("data");
		}
		JSONObject data = null;
		if (array!=null&& array.size()>0) {
			data = (JSONObject) array.get(0);
		}
		String code = selectedStock.HQRecord.ContractID;
		short marketID = selectedStock.HQRecord.MarketID;
		String name = selectedStock.ContractName;
		
		String kxqsl = "";
		String kxqslStr = "";
		if (data!=null) {
			kxqslStr = data.getAsString("262");
			if(kxqslStr == null || kxqslStr.isEmpty())
			{
				kxqslStr = data.getAsString("130");
			}
			String zqdm = data.getAsString("63");
			int scdm = PbTradeData.GetHQMarketFromTradeMarket(data.getAsString("54"), zqdm);
			PbStockRecord recordHead = new PbStockRecord();
			if(PbHQDataManager.getInstance().getHQData(recordHead,(short)scdm, zqdm, 0))
			{
				selectedStock = recordHead;
				name = recordHead.ContractName;
			}
		}
		if (kxqslStr!=null&& !kxqslStr.isEmpty()) {
			kxqsl = kxqslStr;
		} else {
			kxqslStr = "--";
		}
		// 提示框 显示可行权数量
		String title = String.format("%s\n可行权数量：%s", name,kxqslStr);
		if(confirmDialog==null){
			confirmDialog = new PbAlertDialog(mActivity).builder();
		}
		confirmDialog.clear();
		confirmDialog.setMsg(title);
		confirmDialog.setEdit(kxqsl);
		confirmDialog.setCanceledOnTouchOutside(false).setPositiveButton("确认行权", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quantity typed by the user, not the prefilled one, is used both for the
				// value check and for the request.
				final String kxqsl = confirmDialog.getEditText();
				final double xqjz = calcXQJZ(PbSTD.StringToInt(kxqsl));
				// A negative exercise value opens a second dialog, and 6100 is sent only after
				// "继续行权" is pressed; otherwise it is sent at once.
				if (xqjz<0) {
					// 提示框
					String title = String.format("当前合约价值为%.2f小于0，若您行权会给您带来损失，是否继续行权？", xqjz);
					if (cancelDialog!=null) {
						cancelDialog.dismiss();
					}else {
						cancelDialog = new PbAlertDialog(mActivity).builder();
					}
					cancelDialog.clear();
					cancelDialog.setTitle("提示").setMsg(title).setCancelable(false)
							.setCanceledOnTouchOutside(false).setPositiveButton("继续行权", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestXQ(kxqsl);
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
				} else {
					requestXQ(kxqsl);
				}

			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
	}
	
	/**
	 * 可行权数量查询返回后，重新弹出行权确认框
	 */
	private void reconfirmExercise(){
		// Called from the 6102 reply, when the cache holds the new quantity, to replace the prompt
		// opened before the reply arrived.
		confirmToXQ();
	}
	
	/**
	 * 计算行权价值
	 * @return 行权价值
	 */
	public double calcXQJZ(int xqsl)
	{
		PbStockRecord record= new PbStockRecord();
		PbHQDataManager.getInstance().getHQData(record, selectedStock.OptionRecord.StockMarket, selectedStock.OptionRecord.StockCode, 0);
		float newPrice = PbViewTools.getPriceByFieldNo(5, record);
		float strike = selectedStock.OptionRecord.StrikePrice;
		double xqjz = 0;
		if(selectedStock.OptionRecord.OptionCP == 0)
		{
			xqjz = newPrice - strike;
		}
		else if(selectedStock.OptionRecord.OptionCP == 1)
		{
			xqjz = strike - newPrice;
		}
		return   xqjz * selectedStock.Multiplier *xqsl;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch switches the views first and then recolours the buttons, using the tab index
		// as the button position.
		if (checkedId==R.id.rb_xqcc) {
			switchTab(VIEW_XQ);
			highlightTab(group,VIEW_XQ);
		} else if (checkedId==R.id.rb_xqwt) {
			switchTab(VIEW_XQCD);
			highlightTab(group,VIEW_XQCD);
		} else if (checkedId==R.id.rb_xqzp) {
			switchTab(VIEW_XQZP);
			highlightTab(group,VIEW_XQZP);
		} else if (checkedId==R.id.rb_lsxqzp) {
			switchTab(VIEW_XQLSZP);
			highlightTab(group,VIEW_XQLSZP);
		}
	}
	/**
	 * Resets every button to c_1_6, then colours the chosen one c_1_1; positions outside the group
	 * leave the colours unchanged.
	 */
	private void highlightTab(RadioGroup group, int position)
	{
		if (position<0||position>=group.getChildCount()) {
			return;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton radioButton = (RadioButton) group.getChildAt(i);
			radioButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
		}
		RadioButton checkedButton = (RadioButton) group.getChildAt(position);
		checkedButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
	}
	
	/**
	 * Each case sends its query, then sets currentTab before calling its update method, because
	 * those methods return unless currentTab already matches.
	 */
	private void switchTab(int position)
	{
		switch (position)
		{
			case VIEW_XQ:
				if(currentTab == VIEW_XQ)
				{
					break;
				}
				// No local redraw is done for holdings here; the handler's 6014 branch rebuilds
				// them when the reply arrives.
				requestAll();
				currentTab = VIEW_XQ;
				xqccHeader.setVisibility(View.VISIBLE);
				xqwtHeader.setVisibility(View.GONE);
				xqzpHeader.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				xqccListView.setVisibility(View.VISIBLE);
				xqwtListView.setVisibility(View.GONE);
				xqzpListView.setVisibility(View.GONE);
				break;
			case VIEW_XQCD:
				if(currentTab == VIEW_XQCD)
				{
					break;
				}
				requestXQWT();
				currentTab = VIEW_XQCD;
				xqccHeader.setVisibility(View.GONE);
				xqwtHeader.setVisibility(View.VISIBLE);
				xqzpHeader.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				xqccListView.setVisibility(View.GONE);
				xqwtListView.setVisibility(View.VISIBLE);
				xqzpListView.setVisibility(View.GONE);
				// Shows cached entrusts at once; the 6103 reply redraws them when it arrives.
				updateXQCDList();
				break;
			case VIEW_XQZP:
				if(currentTab == VIEW_XQZP)
				{
					break;
				}
				requestXQZP();
				currentTab = VIEW_XQZP;
				xqccHeader.setVisibility(View.GONE);
				xqwtHeader.setVisibility(View.GONE);
				xqzpHeader.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				xqccListView.setVisibility(View.GONE);
				xqwtListView.setVisibility(View.GONE);
				xqzpListView.setVisibility(View.VISIBLE);
				if (xqzpListView!=null) {
					xqzpListView.resetToDefaultPos();
				}
				updateXQZPList();
				break;
			case VIEW_XQLSZP:
				if(currentTab == VIEW_XQLSZP)
				{
					break;
				}
				//设置初始时间
				Calendar calendar = Calendar.getInstance();
				endYear = calendar.get(Calendar.YEAR);
				endMonth = calendar.get(Calendar.MONTH) + 1;
				endDay = calendar.get(Calendar.DAY_OF_MONTH);
				String emonth="";
				// Month and day are zero-padded so the date is always eight digits: month 3 and
				// day 7 give "03" and "07".
				if(endMonth<10)
				{
					emonth = "0" + endMonth;
				}
				else
				{
					emonth = endMonth+"";
				}
				String eday="";
				if(endDay<10)
				{
					eday = "0" + endDay;
				}
				else
				{
					eday = endDay+"";
				}
				endDate = String.format("%d%s%s", endYear, emonth, eday);
				calendar.add(Calendar.MONTH, -1);
				startYear = calendar.get(Calendar.YEAR);
				startMonth = calendar.get(Calendar.MONTH) + 1;
				startDay = calendar.get(Calendar.DAY_OF_MONTH);
				String smonth="";
				if(startMonth<10)
				{
					smonth = "0" + startMonth;
				}
				else
				{
					smonth = startMonth+"";
				}
				String sday="";
				if(startDay<10)
				{
					sday = "0" + startDay;
				}
				else
				{
					sday = startDay+"";
				}
				startDate = String.format("%d%s%s", startYear, smonth, sday);
				startDateEdit.setText(PbViewTools.formatDate(startDate));
				endDateEdit.setText(PbViewTools.formatDate(endDate));
				
				currentTab = VIEW_XQLSZP;
				xqccHeader.setVisibility(View.GONE);
				xqwtHeader.setVisibility(View.GONE);
				xqzpHeader.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.VISIBLE);
				xqccListView.setVisibility(View.GONE);
				xqwtListView.setVisibility(View.GONE);
				xqzpListView.setVisibility(View.VISIBLE);
				if (xqzpListView!=null) {
					xqzpListView.resetToDefaultPos();
				}
				// No history request is sent on entering the tab; the cached list is shown until
				// the search button is pressed.
				updateXQLSZPList();
				break;
		}
	}	
	
	/**
	 * closeProgress first drops a dialog that is showing, so a new one is built; a dialog that
	 * exists but is not showing is reused.
	 */
	protected void showProgress() {
		closeProgress();
		if (progressDialog == null) {
			progressDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
			progressDialog.setContentView(R.layout.pb_hq_progress_list_loading);
			TextView tv = (TextView) progressDialog.findViewById(R.id.loading_text);
			tv.setText("请求中，请稍候......");
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}
	
	protected void closeProgress() {
		// The dialog is set to null after closing, so the next showProgress creates a new one.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	private void showReloginDialog() {
		closeProgress();
		new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				PbUICommand command = new PbUICommand(802002, mActivity, intent, false);
				PbUIManager.getInstance().execUICommand(command);
			}
		}).show();
	}
	
	
	@Override
	public void onClick(View v) {
		// Both date fields open a new DatePickerDialog seeded from the stored 1-based month minus
		// 1.
		if (v.getId()==R.id.edit_qsrq)     //点击开始时间
		{
			selectingStartDate=true;
			datePickerDialog=new DatePickerDialog(mActivity, dateSetListener, startYear, startMonth-1, startDay);
			datePickerDialog.show();
		}
		else if(v.getId()==R.id.edit_zzrq)  //点击结束时间
		{
			selectingStartDate=false;
			datePickerDialog=new DatePickerDialog(mActivity, dateSetListener, endYear, endMonth-1, endDay);
			datePickerDialog.show();
		}
		else if (v.getId() == R.id.btn_xingquan_chaxun) {
			//查询请求
			boolean ret = true;
			if(startYear > endYear)
			{
				ret = false;
			}
			else if(startYear == endYear)
			{
				if(startMonth > endMonth)
				{
					ret = false;
				}
				else if(startMonth == endMonth)
				{
					if(startDay > endDay)
					{
						ret = false;
					}
				}
			}
			
			if(ret == false)
			{
				Toast.makeText(mActivity, "起始日期应比截止日期早！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The progress dialog stays up until the 6108 reply closes it.
				showProgress();
				requestXQLSZP(startDate, endDate);
			}
		}
	}
	
	//点击后的事件处理
	private  DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			if(selectingStartDate==true){
				startYear=year;
				startMonth=monthOfYear+1;
				startDay=dayOfMonth;
				
				String smonth="";
				if(startMonth<10)
				{
					smonth = "0" + startMonth;
				}
				else
				{
					smonth = startMonth+"";
				}
				
				String sday="";
				if(startDay<10)
				{
					sday = "0" + startDay;
				}
				else
				{
					sday = startDay+"";
				}
				
				// The edit box shows PbViewTools.formatDate of the stored yyyyMMdd string, while
				// the raw string is what the search request sends.
				startDate = String.format("%d%s%s", startYear, smonth, sday);
				startDateEdit.setText(PbViewTools.formatDate(startDate));
			}else{
				endYear=year;
				endMonth=monthOfYear+1;
				endDay=dayOfMonth;
				
				String emonth="";
				if(endMonth<10)
				{
					emonth = "0" + endMonth;
				}
				else
				{
					emonth = endMonth+"";
				}
				
				String eday="";
				if(endDay<10)
				{
					eday = "0" + endDay;
				}
				else
				{
					eday = endDay+"";
				}
				
				endDate = String.format("%d%s%s", endYear, emonth, eday);
				endDateEdit.setText(PbViewTools.formatDate(endDate));
			}
		}
	};

	@Override
	public void onHQDataAllReturn(int moduleId,int  reservId, int hOwner,int  hRecv, int reqNo, int functionNo, long errorCode, int isLastPack,
			int size, JSONObject data) {

	}
	@Override
	public void onHQDetailDataResult(ArrayList<PbCodeInfo> codeList, int reservId) {
		
	}

	@Override
	public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {
		
	}

	@Override
	public void onHQTrendDataResult(ArrayList<PbCodeInfo> codeList, int reservId) {
		
	}

	@Override
	public void onHQKLineDataResult(ArrayList<PbCodeInfo> codeList, int reservId) {
		
	}
}
