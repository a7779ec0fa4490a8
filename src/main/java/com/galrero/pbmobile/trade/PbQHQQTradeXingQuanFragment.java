/*
 * Shows an options account's long positions in two tabs, one for exercising and one for abandoning
 * exercise, plus a third tab listing exercise orders that can be cancelled, and sends the matching
 * requests through the trade module. initView builds the dialogs and the three lists, and initData
 * finds the trade service and asks for data. msgHandler receives trade responses (what 1000),
 * trade pushes (1002) and row-cancel messages (100011), then refreshes whichever tab mCurTagIndex
 * names. Quote pushes repaint single rows in place. A row click stores mSelectedHoldObject and
 * mSelectedOptionRecord, and the confirm dialogs and request builders read them afterwards, so a
 * click must come before any exercise or abandon request.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.adapter.PbQHQQTradeXQCDListViewAdapter;
import com.galrero.pbmobile.trade.adapter.PbQHQQTradeXQListViewAdapter;
import com.galrero.pbmobile.trade.adapter.PbQHQQTradeXQListViewAdapter.onXingQuannButtonClickListener;
import com.galrero.pbmobile.trade.adapter.PbTradeFQXQListViewAdapter;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * The radio group is registered with this object in initTabs, so tab changes arrive in
 * onCheckedChanged. Both hold tabs read one shared copy of the hold data, mHoldStockArray.
 */
public class PbQHQQTradeXingQuanFragment extends PbBaseFragment implements OnClickListener, OnCheckedChangeListener {
	/**
	 * Tab indices. updateTabButtons also uses them as child indexes of the radio group, so their
	 * order must match the order of the buttons in the layout.
	 */
	public final static int VIEW_XQ = 0;
	public final static int VIEW_FQXQ = 1;
	public final static int VIEW_XQCD = 2;
	/**
	 * These match the type strings that requestXQorFQ receives. confirmToXQ and the abandon
	 * dialogs pass the literals "1" and "2" directly.
	 */
	public final static String TYPE_EXEC = "1";//行权
	public final static String TYPE_FQ = "2";//放弃
	/**
	 * Both page ids are copied from mPagerId in initData. They identify this page on quote
	 * subscriptions, on trade requests and on the timeout message, so initView must set mPagerId
	 * before initData runs.
	 */
	private int mPagerIdFirst;
	private int mPagerIdSecond;
	/**
	 * The selection is written by the row click listeners before requestKXQSL and the confirm
	 * dialogs run. requestXQorFQ reads mSelectedHoldObject only when the user confirms, so it
	 * sends whichever row was clicked last.
	 */
	private PbStockRecord mSelectedOptionRecord;
	private JSONObject  mSelectedHoldObject;
	private View rootView;
	private PbAlertDialog xingquanDialog;
	private PbAlertDialog fangqiDialog;
	private PbAlertDialog alertCancelDialog;
	private Dialog mProgressDialog;
	/**
	 * showProgress clears this flag and the 6100 and 6101 responses set it. The timeout runnable
	 * checks it to decide whether to report a network failure.
	 */
	private boolean mRecvTradeResponse = false;
	/**
	 * This list and mXQHoldObjArray are filled together in getHoldStock_XQ, so index i in one is
	 * the raw hold object for row i in the other. The click listener depends on this pairing by
	 * position.
	 */
	private ArrayList<PbOption> mXingquanOptionArrayList;
	private ArrayList<JSONObject> mXQHoldObjArray;
	/**
	 * These are the abandon-tab counterparts of the two exercise lists. They are paired by index
	 * in the same way and filled by getHoldStock_FQXQ.
	 */
	private ArrayList<PbOption> mFangQiXQOptionArrayList;
	private ArrayList<JSONObject> mFQXQHoldObjArray;
	/**
	 * This is a deep copy of the trade data's hold result. Fields 244 and 138 are written into
	 * this copy, so the shared trade data is left unchanged. mHoldStockArray is the copy's "data"
	 * array.
	 */
	private JSONObject mHoldStockCopy;
	private JSONArray mHoldStockArray;
	/**
	 * getXQWT replaces this with the trade data's order array, and updateXQCDList then hands the
	 * new array to the adapter.
	 */
	private JSONArray mXQCDArray;
	private RadioGroup rgTag;
	private LinearLayout llayoutXQCCHeader;
	private LinearLayout llayoutFQXQHeader;
	private LinearLayout llayoutXQCDHeader;
	private ListView lvXQCC,lvFQXQ,lvXQCD;
	private PbQHQQTradeXQListViewAdapter mXQListViewAdapter;
	private PbTradeFQXQListViewAdapter mFQXQListViewAdapter;
	private PbQHQQTradeXQCDListViewAdapter mXQCDListViewAdapter;
	/**
	 * The starting value matches the initial visibility set in initXqccList, initFqxqList and
	 * initXqwtList, where only the exercise list and its header are shown.
	 */
	private int mCurTagIndex = VIEW_XQ;
	private Timer mLoadingTimer = null;
	private PbTradeRequestService mTradeRequestService;

	/**
	 * Messages pass preHandleMessage first. For module 90002 the reserved id must also equal the
	 * current trade data's cid, so replies that carry another cid are dropped.
	 */
	private PbHandler msgHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (!preHandleMessage(msg)) {
				return;
			}
			Bundle bundle = msg.getData();
			int moduleId = bundle.getInt("moduleId");
			int cid = bundle.getInt("reservId");
			bundle.getInt("requestNO");
			int functionID = bundle.getInt("functionNO");
			JSONObject jData = (JSONObject) bundle.getSerializable("jData");
			// Without a current trade data object no branch below can act, so the message is
			// ignored.
			PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
			if (tradeData == null) {
				return;
			}
			if (moduleId == 90002) {
				if (cid != tradeData.cid) {
					return;
				}
			}
			// what 1000 carries request responses keyed by functionNO, 1002 carries trade pushes,
			// and 100011 carries a row position in arg1 for cancelling an order.
			switch (msg.what) {
				case 1000: {
					if (jData == null) {
						return;
					}
					// Field "1" holds the result code, and a negative value means failure. On
					// failure the branches show the text from field "2" in a one-button alert.
					int result = PbSTD.StringToInt(jData.getAsString("1"));
					switch (functionID) {
						// On success the hold data is fully rebuilt and re-subscribed through
						// updateAllHoldList(true, null).
						case 6014: {
							if(result < 0){
								String tmpErrorInfo = (String) jData.get("2");
								PbAlertDialog alertDialog = new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(tmpErrorInfo).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",
										new OnClickListener() {
											@Override
											public void onClick(View v) {
											}
										});
								alertDialog.show();
							}else{
								updateAllHoldList(true, null);
							}
							break;
						}
						// This is the reply to requestKXQSL. Failures are ignored without an
						// alert.
						case 6102: {
							if(result < 0){
								return;
							}
							onKxqslResponse();
							break;
						}
						// This is the reply to requestXQorFQ. The flag is set and the progress
						// dialog is closed before the result is examined, so the pending timeout
						// runnable will not also report a failure.
						case 6100: {
							mRecvTradeResponse = true;
							dissmissProgress();
							if(result < 0){
								String tmpErrorInfo = (String) jData.get("2");
								PbAlertDialog alertDialog = new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(tmpErrorInfo).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",
										new OnClickListener() {
											@Override
											public void onClick(View v) {

											}
										});
								alertDialog.show();
							}else{
								// The refresh is delayed by one second on a Timer thread.
								// requestHoldStock runs on that thread, while the list rebuild is
								// posted back to msgHandler so that views are touched on the
								// handler's thread.
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										cancel();
										requestHoldStock();
										msgHandler.post(new Runnable() {
											@Override
											public void run() {
												updateAllHoldList(true, null);
											}
										});
									}
								},  1000);
							}

							break;
						}

						// This is the reply for function 6103, the id that GetXQDJSL reads back.
						// On success the order list is redrawn, which only has an effect while the
						// order tab is visible.
						case 6103: {
							if(result < 0){
								String tmpErrorInfo = (String) jData.get("2");
								PbAlertDialog alertDialog = new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(tmpErrorInfo).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",
										new OnClickListener() {
											@Override
											public void onClick(View v) {

											}
										});
								alertDialog.show();
							}else{
								updateXQCDList();
							}
							break;
						}
						// This is the reply to requestXQCD. It follows the same pattern as 6100,
						// but the delayed step re-requests and redraws the order list instead of
						// the holds.
						case 6101: {
							mRecvTradeResponse = true;
							dissmissProgress();
							if(result < 0){
								String tmpErrorInfo = (String) jData.get("2");
								PbAlertDialog alertDialog = new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(tmpErrorInfo).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",
										new OnClickListener() {
											@Override
											public void onClick(View v) {
											}
										});
								alertDialog.show();
							}else{
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										cancel();
										requestXQWT();
										msgHandler.post(new Runnable() {
											@Override
											public void run() {
												updateXQCDList();
											}
										});
									}
								},  1000);
							}
							break;
						}
						default:
							break;
					}
					break;
				}
				case 1002: {
					switch (functionID) {
						case 56004: {
							// Status values 1, 3 and 7 refresh whichever tab is visible. Status 5
							// refreshes only the two hold tabs, so the order list is left as it
							// is. Any other status does nothing.
							int pushStatus = PbSTD.StringToInt(jData.getAsString("223"));
							if (pushStatus == 1 || pushStatus == 3 || pushStatus == 7) {
								if (mCurTagIndex == VIEW_XQ || mCurTagIndex == VIEW_FQXQ) {
									updateAllHoldList(true, null);
								} else if (mCurTagIndex == VIEW_XQCD) {
									updateXQCDList();
								}
							} else if (pushStatus == 5) {
								if (mCurTagIndex == VIEW_XQ || mCurTagIndex == VIEW_FQXQ) {
									updateAllHoldList(true, null);
								}
							}
							break;
						}
						// Each of these pushes refreshes the visible tab, rebuilding holds or
						// orders as needed.
						case 56005:
						case 56006:
						case 56103:
						case 56014:
						case 56019: {
							if (mCurTagIndex == VIEW_XQ || mCurTagIndex == VIEW_FQXQ) {
								updateAllHoldList(true, null);
							} else if (mCurTagIndex == VIEW_XQCD) {
								updateXQCDList();
							}
							break;
						}
						default:
							break;
					}
					break;
				}
				case 100011: {
					//行权委托列表撤单，arg1为列表位置
					confirmCancelXQWT(msg.arg1);
					break;
				}
				default:
					break;

			}
		}
	};

	/**
	 * Quote pushes are moved onto msgHandler and repaint rows in place instead of rebuilding them.
	 * The list passed on is changed by refreshXQListView and refreshFQXQListView, which remove
	 * each code they match.
	 */
	@Override
	public void onHQQuotationPushResult(final ArrayList<PbCodeInfo> sortStocks, int reservId, int topic,
			int submode, JSONObject data) {
		if(sortStocks == null){
			return;
		}
		if (msgHandler != null) {
			msgHandler.post(new Runnable() {
				@Override
				public void run() {
					// The tab is read when the runnable runs, not when it is posted, so a tab
					// switch in between is respected.
					if(mCurTagIndex == VIEW_XQ || mCurTagIndex == VIEW_FQXQ){
						updateAllHoldList(false,sortStocks);
					}
				}
			});
		}
	}

	@Override
	public void onHQDataPush(int hOwner, int reservId, final int topic, int submode, JSONObject data) {
		if(msgHandler !=null){
			msgHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only push topic 17 triggers a full rebuild of the hold tabs. Other codes are
					// ignored here.
					if(topic == 17){
						if(mCurTagIndex == VIEW_XQ || mCurTagIndex == VIEW_FQXQ){
							updateAllHoldList(true,null);
						}
					}
				}
			});
		}
	}

	@Override
	public View initView() {
		rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_jy_qhqq_xingquan_frag, null);
		mPagerId = 802310;
		// The base fragment is given this handler, which is the same one that is registered with
		// PbJYDataManager in onResume.
		mBaseHandler = msgHandler;
		xingquanDialog = new PbAlertDialog(mActivity).builder();
		fangqiDialog = new PbAlertDialog(mActivity).builder();
		alertCancelDialog = new PbAlertDialog(mActivity).builder();
		if(mXingquanOptionArrayList == null){
			mXingquanOptionArrayList = new ArrayList<PbOption>();
		}
		if(mFangQiXQOptionArrayList == null){
			mFangQiXQOptionArrayList = new ArrayList<PbOption>();
		}
		if(mXQHoldObjArray == null){
			mXQHoldObjArray = new ArrayList<>();
		}
		if(mFQXQHoldObjArray == null){
			mFQXQHoldObjArray = new ArrayList<>();
		}
		if(mHoldStockArray == null){
			mHoldStockArray = new JSONArray();
		}
		initTabs();
		setThemeColor();
		initNetWorkStateLayout();
		return rootView;
	}

	/**
	 * This binds the base fragment's connection-state banner fields to views in this layout.
	 */
	protected void initNetWorkStateLayout() {
		mConnectStateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hq_connect_state);
		mConnectStateText = (TextView) rootView.findViewById(R.id.tv_hq_connect_state);
	}

	private void setThemeColor(){
		// These initial colours match the selected state of VIEW_XQ that updateTabButtons applies,
		// with c_1_1 on the active tab and c_1_6 on the others.
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rg_xq, "c_4_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.rb_xqcc, "c_1_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.rb_fqxq, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.rb_xqwt, "c_1_6");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qhqq_xq_tab,"c_3_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_xqcc_header, "c_4_4");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qhqq_xq_name, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qhqq_xq_cc, "c_1_10");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qhqq_xq_ky, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qhqq_xq_average, "c_1_10");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qhqq_xq_nowprice, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qhqq_xq_value, "c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_xqwt_header, "c_4_4");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qhqq_xqwt_name, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qhqq_xqwt_type, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qhqq_xqwt_number, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qhqq_xqwt_time, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_qhqq_xqwt_state, "c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_qhqq_xq_title, "c_4_12");
	}
	
	@Override
	public void initData() {
		mPagerIdFirst = mPagerId;
		mPagerIdSecond = mPagerId;
		PbModuleObject moduleObj = new PbModuleObject();
		PbKitMain.getInstance().queryModule("PbModuleTrade", 0, moduleObj);
		mTradeRequestService = (PbTradeRequestService) moduleObj.mModuleObj;
		requestAll();
	}

	/**
	 * The order list is requested before the holds. Each call only sends a request, and the
	 * replies come back through msgHandler.
	 */
	private void requestAll(){
		requestXQWT();
		requestHoldStock();
	}

	private void initTabs() {
		rgTag = (RadioGroup) rootView.findViewById(R.id.rg_xq);
		rgTag.setOnCheckedChangeListener(this);
		initXqccList();
		initFqxqList();
		initXqwtList();
	}

	/**
	 * The exercise list and its header start visible, matching the default mCurTagIndex. The
	 * header is looked up again on every call, but the list and adapter are created only once.
	 */
	private void initXqccList(){
		llayoutXQCCHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqcc_header);
		llayoutXQCCHeader.setVisibility(View.VISIBLE);
		if(lvXQCC == null){
			lvXQCC = (ListView) rootView.findViewById(R.id.lv_xqcc);
			mXQListViewAdapter = new PbQHQQTradeXQListViewAdapter(mActivity,mXingquanOptionArrayList);
			mXQListViewAdapter.setOnXingQuanButtonClickListener(new onXingQuannButtonClickListener() {
				// The clicked row's trade market and code are mapped to a quote market and code,
				// and the cached quote record is loaded. The selection is stored, the stored KXQSL
				// is reset to an empty object, function 6102 is requested, and the exercise dialog
				// opens.
				@Override
				public void onClickXingQuan(int position) {
					// The position comes from the adapter, so it is checked against the paired
					// raw-object list before use.
					if(mXQHoldObjArray != null && position < mXQHoldObjArray.size()){
						JSONObject holdObj = mXQHoldObjArray.get(position);
						String contractCode = holdObj.getAsString("63");
						String tradeMarket = holdObj.getAsString("54");
						StringBuffer OutHQCode = new StringBuffer();
						StringBuffer outContrctName = new StringBuffer();
						int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, contractCode, OutHQCode, outContrctName);
						PbStockRecord optionRecord = new PbStockRecord();
						PbHQDataManager.getInstance().getHQData(optionRecord, (short) hqMarket, OutHQCode.toString(), 0);
						mSelectedOptionRecord = optionRecord;
						mSelectedHoldObject = holdObj;
						PbJYDataManager.getInstance().getCurrentTradeData().SetKXQSL(new JSONObject());
						requestKXQSL();
						confirmToXQ(position);
					}
				}
			});
			lvXQCC.setAdapter(mXQListViewAdapter);
			lvXQCC.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The abandon list uses the same click path as the exercise list, but it opens confirmToFQXQ
	 * and starts hidden.
	 */
	private void initFqxqList(){
		if(lvFQXQ == null){
			lvFQXQ = (ListView) rootView.findViewById(R.id.lv_fqxq);
			mFQXQListViewAdapter = new PbTradeFQXQListViewAdapter(mActivity,mFangQiXQOptionArrayList);
			mFQXQListViewAdapter.setOnFangQiXQClickListener(new PbTradeFQXQListViewAdapter.onFangQiXQClickListener() {
				@Override
				public void onClickFangQiXQ(int position) {
					if(mFQXQHoldObjArray != null && position < mFQXQHoldObjArray.size()){
						JSONObject holdObj = mFQXQHoldObjArray.get(position);
						String contractCode = holdObj.getAsString("63");
						String tradeMarket = holdObj.getAsString("54");
						StringBuffer OutHQCode = new StringBuffer();
						StringBuffer outContrctName = new StringBuffer();
						int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, contractCode, OutHQCode, outContrctName);
						PbStockRecord optionRecord = new PbStockRecord();
						PbHQDataManager.getInstance().getHQData(optionRecord, (short) hqMarket, OutHQCode.toString(), 0);
						mSelectedOptionRecord = optionRecord;
						mSelectedHoldObject = holdObj;
						PbJYDataManager.getInstance().getCurrentTradeData().SetKXQSL(new JSONObject());
						requestKXQSL();
						confirmToFQXQ(position);
					}
				}
			});
			lvFQXQ.setAdapter(mFQXQListViewAdapter);
			lvFQXQ.setVisibility(View.GONE);
		}
	}

	/**
	 * The order adapter receives msgHandler, and its row position arrives as arg1 in message
	 * 100011.
	 */
	private void initXqwtList(){
		llayoutXQCDHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqwt_header);
		llayoutXQCDHeader.setVisibility(View.GONE);
		if(lvXQCD == null){
			lvXQCD = (ListView) rootView.findViewById(R.id.lv_xqwt);
			mXQCDArray = new JSONArray();
			mXQCDListViewAdapter = new PbQHQQTradeXQCDListViewAdapter(mActivity, mXQCDArray, msgHandler);
			lvXQCD.setAdapter(mXQCDListViewAdapter);
			lvXQCD.setVisibility(View.GONE);
		}
	}

	private void confirmCancelXQWT(int position){
		// Only orders whose status field 156 passes isCDStatusEnabled get a cancel prompt. Other
		// rows, and positions past the end of the array, are ignored.
		if(mXQCDArray != null && position < mXQCDArray.size()){
			final JSONObject jsonObject = (JSONObject) mXQCDArray.get(position);
			String wtzt = jsonObject.getAsString("156");
			if(PbDataTools.isCDStatusEnabled(wtzt)){
				// One alertCancelDialog is reused: it is dismissed and cleared so that buttons
				// from an earlier prompt do not carry over.
				if(alertCancelDialog != null){
					alertCancelDialog.dismiss();
				}else {
					alertCancelDialog = new PbAlertDialog(mActivity).builder();
				}
				alertCancelDialog.clear();
				alertCancelDialog.setMsg("是否确定要进行撤单？").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						requestXQCD(jsonObject);
					}
				}).setNegativeButton("取消",new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			if (mCurTagIndex == VIEW_XQ || mCurTagIndex == VIEW_FQXQ) {
				updateAllHoldList(true, null);
			} else if (mCurTagIndex == VIEW_XQCD) {
				updateXQCDList();
			}
		} else {
			if (alertCancelDialog != null) {
				alertCancelDialog.dismiss();
			}
			if (xingquanDialog != null) {
				xingquanDialog.dismiss();
			}
			if (fangqiDialog != null) {
				fangqiDialog.dismiss();
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		// The handler registered here is cleared again in onPause, so trade messages reach this
		// page only while it is resumed.
		if (!isHidden()) {
			if (mCurTagIndex == VIEW_XQ || mCurTagIndex == VIEW_FQXQ) {
				updateAllHoldList(true, null);
			} else if (mCurTagIndex == VIEW_XQCD) {
				updateXQCDList();
			}
		}
		PbJYDataManager.getInstance().setHandler(msgHandler);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		dissmissProgress();
		if (alertCancelDialog != null) {
			alertCancelDialog.dismiss();
		}
		if (xingquanDialog != null) {
			xingquanDialog.dismiss();
		}
		if (fangqiDialog != null) {
			fangqiDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		PbJYDataManager.getInstance().setHandler(null);
		super.onPause();
	}

	private void subscribeHoldHq() {
		// This builds one subscription list holding each held option and, when the cache has the
		// option's record, its underlying. Duplicates are skipped by market id plus a
		// case-insensitive code match. Two holds on one option with the same underlying therefore
		// give two entries instead of four.
		ArrayList<PbCodeInfo> codeArray = new ArrayList<PbCodeInfo>();
		if (mHoldStockArray != null && mHoldStockArray != null) {
			for (int i = 0; i < mHoldStockArray.size(); i++) {
				JSONObject jsonObjectParent = (JSONObject) mHoldStockArray.get(i);
				String tradeMarket = jsonObjectParent.getAsString("54");
				String contractCode = jsonObjectParent.getAsString("63");
				StringBuffer OutHQCode = new StringBuffer();
				StringBuffer outContrctName = new StringBuffer();
				int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, contractCode, OutHQCode,
						outContrctName);
				// A value of 1 means the code is not yet in codeArray, and it drops to 0 on the
				// first match.
				int codeIsExist = 1;
				for (int j = 0; j < codeArray.size(); j++) {
					if (hqMarket == codeArray.get(j).MarketID
							&& OutHQCode.toString().equalsIgnoreCase(codeArray.get(j).ContractID)) {
						codeIsExist = 0;
						break;
					}
				}
				if (codeIsExist == 1) {
					codeArray.add(new PbCodeInfo((short) hqMarket, OutHQCode.toString()));
				}
				PbStockRecord tmpStock = new PbStockRecord();
				boolean isRecodeFound = PbHQDataManager.getInstance().getHQData(tmpStock, (short) hqMarket, OutHQCode.toString(), 0);
				PbStockRecord DMStockRecord = new PbStockRecord();
				// The underlying is added only when the option's own record is cached and carries
				// an OptionRecord. Otherwise only the option is subscribed.
				if (isRecodeFound) {
					if(tmpStock.OptionRecord != null){
						if(PbHQDataManager.getInstance().getHQData(DMStockRecord, tmpStock.OptionRecord.StockMarket,tmpStock.OptionRecord.StockCode, 0)){
							int isFound = 1;
							for (int j = 0; j < codeArray.size(); j++) {
								if (DMStockRecord.MarketID == codeArray.get(j).MarketID
										&& DMStockRecord.ContractID.equalsIgnoreCase(codeArray.get(j).ContractID)) {
									isFound = 0;
									break;
								}
							}
							if(isFound == 1){
								codeArray.add(new PbCodeInfo(DMStockRecord.MarketID,DMStockRecord.ContractID));
							}
						}
					}
				}
			}
		}
		// Each code becomes an object with the market under "2" and the code under "3". The list
		// is placed under key "1" of the request sent to HQSubscribe with this page's ids.
		PbJSONArray stockCodes = new PbJSONArray();
		for (int i = 0; i < codeArray.size(); i++) {
			PbCodeInfo codeInfo = codeArray.get(i);
			PbJSONObject stockCode = new PbJSONObject();
			stockCode.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
			stockCode.put("3", codeInfo.ContractID, false);
			stockCodes.add(stockCode.getString());
		}
		PbJSONObject postParams = new PbJSONObject();
		postParams.put("1", stockCodes.getString(), true);
		String request = postParams.toJSONString();
		PbHQController.getInstance().HQSubscribe(mPagerIdFirst, mPagerIdSecond, 0, request);
	}


	/**
	 * This sends function 6102 for the selected hold, and only while the account is logged in. The
	 * account is chosen by the hold's market plus its field 119, and the station id by market
	 * alone. The reply is handled in msgHandler.
	 */
	public void requestKXQSL(){
		PbTradeData curTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(curTradeData != null && curTradeData.mTradeLoginFlag){
			JSONObject holdObj = mSelectedHoldObject;
			if(holdObj != null){
				String contractCode = holdObj.getAsString("63");
				String tradeCode = holdObj.getAsString("54");
				String accID = curTradeData.GetGDZHFromMarket(tradeCode,holdObj.getAsString("119"));
				String stationID = curTradeData.GetXWHFromMarket(tradeCode);
				JSONObject jsonObjectData = new JSONObject();
				jsonObjectData.put("63", contractCode);
				jsonObjectData.put("54", tradeCode);
				jsonObjectData.put("52", accID);
				jsonObjectData.put("161",stationID);
				mTradeRequestService.WTRequest(mPagerIdFirst,mPagerIdSecond,curTradeData.cid,6102,jsonObjectData.toJSONString());
			}
		}
	}

	/**
	 * This sends function 6100 with the quantity and type, and then shows the blocking progress
	 * dialog. It does nothing when no row has been selected or the account is not logged in, so in
	 * that case no progress dialog appears either.
	 */
	public void requestXQorFQ(String amount,String type,boolean selfHedge){
		PbTradeData curTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(curTradeData != null && curTradeData.mTradeLoginFlag){
			JSONObject holdObj = mSelectedHoldObject;
			if(holdObj != null){
				String contractCode = holdObj.getAsString("63");
				String tradeCode = holdObj.getAsString("54");
				String accID = curTradeData.GetGDZHFromMarket(tradeCode,holdObj.getAsString("119"));
				String stationID = curTradeData.GetXWHFromMarket(tradeCode);
				JSONObject jsonObjectData = new JSONObject();
				jsonObjectData.put("54", tradeCode);
				jsonObjectData.put("63", contractCode);
				jsonObjectData.put("230", amount);
				jsonObjectData.put("52", accID);
				jsonObjectData.put("161",stationID);
				jsonObjectData.put("261",type);
				jsonObjectData.put("119","1");
				// Field 117 becomes "2" only when the market supports this flag and the hold's
				// field 742 starts with '2'. Any other case, including a missing or empty 742 or a
				// market without support, sends "1". For example, 742 set to "2" gives "2", while
				// "1" or "" gives "1".
				boolean isShowBDBZ = PbTradeData.IsTradeMarketSupportPingJin(tradeCode);
				char pingJinValue = '1';
				if(isShowBDBZ){
					String pingJinStr = holdObj.getAsString("742");
					if(pingJinStr != null && !pingJinStr.isEmpty()){
						pingJinValue = pingJinStr.charAt(0);
					}
				}
				if(pingJinValue == '2'){
					jsonObjectData.put("117",String.valueOf('2'));
				}else{
					jsonObjectData.put("117",String.valueOf('1'));
				}
				// Field 633 is added only when the self-hedge checkbox was ticked, so without it
				// the key is absent rather than "0".
				if(selfHedge){
					jsonObjectData.put("633","1");
				}
				mTradeRequestService.WTRequest(mPagerIdFirst,mPagerIdSecond,curTradeData.cid,6100,jsonObjectData.toJSONString());
				//正在请求交易数据，禁止返回
				showProgress();
			}
		}
	}

	/**
	 * This reads from an order row rather than a hold, so the contract code comes from field 65,
	 * not 63. Field 44 is copied only when present. Unlike the other request methods, it does not
	 * check mTradeLoginFlag.
	 */
	public void requestXQCD(JSONObject xqwtJsonObject){
		String tradeMarket = xqwtJsonObject.getAsString("54");
		String contractCode = xqwtJsonObject.getAsString("65");
		String wtbh = xqwtJsonObject.getAsString("162");
		String wtsj = xqwtJsonObject.getAsString("44");
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData != null) {
			String accID = tradeData.GetGDZHFromMarket(tradeMarket, xqwtJsonObject.getAsString("119"));
			String stationID = tradeData.GetXWHFromMarket(tradeMarket);
			JSONObject jsonObjectData = new JSONObject();
			jsonObjectData.put("54", tradeMarket);
			jsonObjectData.put("65", contractCode);
			jsonObjectData.put("162", wtbh);
			jsonObjectData.put("52", accID);
			jsonObjectData.put("161",stationID);
			if(wtsj != null){
				jsonObjectData.put("44",wtsj);
			}
			mTradeRequestService.WTRequest(mPagerIdFirst,mPagerIdSecond,tradeData.cid,6101,jsonObjectData.toJSONString());
			//正在请求交易数据，禁止返回
			showProgress();
		}
	}
	
	/**
	 * A whole update rebuilds the rows from mHoldStockArray and resets the adapter, and even an
	 * empty result is passed on as a new list. Otherwise only rows matching the pushed codes are
	 * repainted.
	 */
	public void updateXQList(boolean isWholeUpdate,ArrayList<PbCodeInfo> sortStocks){
		if(isWholeUpdate){
			getHoldStock_XQ();
			if(mXingquanOptionArrayList == null || mXingquanOptionArrayList.isEmpty()) {
				mXingquanOptionArrayList = new ArrayList<PbOption>();
				mXQListViewAdapter.setDatas(mXingquanOptionArrayList);
			}else{
				mXQListViewAdapter.setDatas(mXingquanOptionArrayList);
			}
			mXQListViewAdapter.notifyDataSetChanged();
		}else{
			refreshXQListView(sortStocks);
		}
	}

	/**
	 * This mirrors updateXQList for the abandon tab, using getHoldStock_FQXQ and
	 * refreshFQXQListView.
	 */
	public void updateFQXQList(boolean isWholeUpdate,ArrayList<PbCodeInfo> sortStocks){
		if(isWholeUpdate){
			getHoldStock_FQXQ();
			if(mFangQiXQOptionArrayList == null || mFangQiXQOptionArrayList.isEmpty()) {
				mFangQiXQOptionArrayList = new ArrayList<PbOption>();
				mFQXQListViewAdapter.setDatas(mFangQiXQOptionArrayList);
			}else{
				mFQXQListViewAdapter.setDatas(mFangQiXQOptionArrayList);
			}
			mFQXQListViewAdapter.notifyDataSetChanged();
		}else{
			refreshFQXQListView(sortStocks);
		}
	}

	/**
	 * A whole update first takes a fresh copy of the hold data and re-subscribes quotes, and then
	 * rebuilds only the visible hold tab. The hidden hold tab keeps its old rows until it is
	 * shown, because switchTab triggers another whole update.
	 */
	public void updateAllHoldList(boolean isWholeUpdate, ArrayList<PbCodeInfo> sortStocks){
		if(isWholeUpdate){
			updateHoldData();
		}
		if(mCurTagIndex == VIEW_XQ){
			updateXQList(isWholeUpdate,sortStocks);
		}else if(mCurTagIndex == VIEW_FQXQ){
			updateFQXQList(isWholeUpdate,sortStocks);
		}
	}
	
	/**
	 * This does nothing unless the order tab is visible, so responses and pushes that arrive on
	 * other tabs leave the order adapter untouched.
	 */
	public void updateXQCDList(){
		if (mCurTagIndex == VIEW_XQCD){
			getXQWT();
			if(mXQCDArray == null || mXQCDArray.isEmpty()) {
				mXQCDArray = new JSONArray();
				mXQCDListViewAdapter.setDatas(mXQCDArray);
			}else{
				mXQCDListViewAdapter.setDatas(mXQCDArray);
			}
			mXQCDListViewAdapter.notifyDataSetChanged();
		}
	}

	public void requestHoldStock(){}

	public void requestXQWT(){}
	
	/**
	 * For each hold row, this writes field 244 from the first dealt-option entry with the same
	 * code and market, compared without case. Entries with an empty market or code are skipped. A
	 * row with no match gets "0". When the dealt list is empty, rows keep their own 244. For
	 * example, a dealt entry with 244 set to "10000" for the same option gives the row "10000".
	 */
	public void detailHoldListJustMSSL(){
		if (mHoldStockCopy == null) {
			return;
		}
		JSONArray allHoldStock = (JSONArray) mHoldStockCopy.get("data");
		if (allHoldStock == null) {
			return;
		}
		JSONArray totalOptionDealedStockList = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData()
				.GetStepOptionDealedList().get("data");
		if (totalOptionDealedStockList == null)
			return;
		// The dealt entries are copied into a new array, so the search below only reads the trade
		// data's list.
		JSONArray jsonArrayOutOptionStepMssl = new JSONArray();
		if (totalOptionDealedStockList.size() > 0) {
			jsonArrayOutOptionStepMssl.addAll(totalOptionDealedStockList);
		}
		for (int j = 0; j < allHoldStock.size(); j++) {
			int nStepOptionNum = 0;
			JSONObject jsonObjectLSCC = (JSONObject) allHoldStock.get(j);
			String strLSCCGPDM = jsonObjectLSCC.getAsString("63");
			String strLSCCMarket = jsonObjectLSCC.getAsString("54");
			int nCjl = jsonArrayOutOptionStepMssl.size();
			
			if(nCjl > 0)
			{
				for(int i = 0; i < nCjl; i++)
				{
					JSONObject jsonObjectTodyCJ = (JSONObject)jsonArrayOutOptionStepMssl.get(i);
					String strTodyCjMarket = jsonObjectTodyCJ.getAsString("54");
					String strTodyCjGPDM = jsonObjectTodyCJ.getAsString("63");
					if (!(TextUtils.isEmpty(strTodyCjMarket)) && !(TextUtils.isEmpty(strTodyCjGPDM))) {
						if (strTodyCjGPDM.equalsIgnoreCase(strLSCCGPDM) && strTodyCjMarket.equalsIgnoreCase(strLSCCMarket)) {
							nStepOptionNum = PbSTD.StringToInt(jsonObjectTodyCJ.getAsString("244"));
							break;
						}
					}
				}
				// This runs only when the dealt list has entries, so rows get "0" only when there
				// was something to compare against.
				jsonObjectLSCC.put("244", String.valueOf(nStepOptionNum));
			}
		}
	}
	
	public void updateHoldData(){
		// The order matters. The copy is annotated with 244 before mHoldStockArray points at it,
		// so the rebuild and refresh methods find the value there. Subscribing last uses the new
		// rows.
		PbTradeData curTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (curTradeData == null){
			return;
		}
		mHoldStockCopy = PbTradeData.deepCopy(curTradeData.GetHoldStock());
		detailHoldListJustMSSL();
		if(mHoldStockArray == null){
			mHoldStockArray = new JSONArray();
		}
		mHoldStockArray = (JSONArray) mHoldStockCopy.get("data");
		subscribeHoldHq();
	}

	/**
	 * This rebuilds both exercise lists from mHoldStockArray and returns how many rows it kept.
	 * Rows on a market for which isGZQiQuanMarket is true are skipped, and so are rows whose
	 * option or underlying record is missing from the quote cache. Only rows where field 112
	 * parses to 0 and field 135 is above 0 are kept.
	 */
	public int getHoldStock_XQ(){
		int xqCount = 0;
		mXingquanOptionArrayList.clear();
		mXQHoldObjArray.clear();
		if (mHoldStockArray != null) {
			int nStockNum = mHoldStockArray.size();
			for (int i = 0; i < nStockNum; i++) {
				PbOption holdStock = new PbOption();
				JSONObject jsonObjectLSCC = (JSONObject) mHoldStockArray.get(i);
				String contractCode = null;
				String stockTypeStr = null;
				boolean isBeiCang = false;
				// Field 125 parsed as 1 marks the row as covered, which selects the icons and
				// clears the deposit column later.
				stockTypeStr = jsonObjectLSCC.getAsString("125");
				float stockType = PbSTD.StringToValue(stockTypeStr);
				isBeiCang = (stockType == 1) ? true : false;
				if (isBeiCang) {
					holdStock.setImage_three(PbContractDetailUtil.getBeiIconResId());
				} else {
					holdStock.setImage_three(PbContractDetailUtil.getBaoIconResId());
				}
				holdStock.setBDBZ(isBeiCang);
				//持仓类别，买卖标志
				boolean isBuy = false;
				String cur_mmbz = null;
				cur_mmbz = jsonObjectLSCC.getAsString("112");
				isBuy = (PbSTD.StringToValue(cur_mmbz) == 0) ? true : false;
				// 是否展示平今、平昨的一些说明
				boolean isShowPJPZBZ = PbTradeData.IsTradeMarketSupportPingJin(jsonObjectLSCC.getAsString("54"));
				int pz = 0;// 0为无意义 1昨 2今
				if (isShowPJPZBZ) {
					String bzStr = jsonObjectLSCC.getAsString("742");
					pz = (bzStr != null ? PbSTD.StringToInt(bzStr) : 1);
					if (pz == 1) {
						pz = 1;
					} else if (pz == 2) {
						pz = 2;
					} else {
						pz = 0;
					}
				}
				if (isBeiCang) {
					// 备兑状态
					holdStock.setImage_one(R.drawable.pb_position_beidui);
				} else {
					if (isBuy) {
						if (pz == 1) {//昨
							holdStock.setImage_one(R.drawable.pb_position_quanli_zuo_new);
						} else if (pz == 2) {//今
							holdStock.setImage_one(R.drawable.pb_position_quanli_jin_new);
						} else {
							holdStock.setImage_one(R.drawable.pb_position_quanli_new);
						}
					} else {
						if (pz == 1) {
							holdStock.setImage_one(R.drawable.pb_position_yiwu_zuo);
						} else if (pz == 2) {
							holdStock.setImage_one(R.drawable.pb_position_yiwu_jin);
						} else {
							holdStock.setImage_one(R.drawable.pb_position_yiwu);
						}
					}
				}
				holdStock.setMMBZ(isBuy);
				String mchicang = jsonObjectLSCC.getAsString("135");
				// The quantity is truncated to a whole number for display, so "3.0" is shown as
				// "3".
				holdStock.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(mchicang)));
				float orderNumParent = PbSTD.StringToValue(mchicang);

				PbStockRecord stockRecord = new PbStockRecord();
				contractCode = jsonObjectLSCC.getAsString("63");
				String tradeMarket = jsonObjectLSCC.getAsString("54");
				StringBuffer OutHQCode = new StringBuffer();
				StringBuffer outContrctName = new StringBuffer();
				int hqMarket = PbTradeData
						.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, contractCode, OutHQCode, outContrctName);
				String OutContractName = null;
				OutContractName = outContrctName.toString();
				// The display name falls back from the name returned by the market conversion, to
				// field 64, and then to the contract code in field 63.
				if (OutContractName == null || OutContractName.isEmpty()) {
					OutContractName = "";
				}
				if (OutContractName == null || OutContractName.isEmpty()) {
					OutContractName = jsonObjectLSCC.getAsString("64");
				}
				if (OutContractName == null || OutContractName.isEmpty()) {
					OutContractName = jsonObjectLSCC.getAsString("63");
				}
				holdStock.setMname(OutContractName);
				holdStock.tradeMarket = tradeMarket;
				holdStock.treadeCode = contractCode;
				holdStock.hqMarket = (short) hqMarket;
				holdStock.hqCode = OutHQCode.toString();
				if (PbDataTools.isGZQiQuanMarket(holdStock.hqMarket) == true)
					continue;
				boolean isFind = PbHQDataManager.getInstance().getHQData(stockRecord, holdStock.hqMarket, holdStock.hqCode, 0);
				if (isFind) {
					String str = "";
					short nPriceDigit = stockRecord.PriceDecimal;
					try {
						String fatherAverPriceStr = jsonObjectLSCC.getAsString("136");
						// The inner format builds a pattern with one more decimal than the quote's
						// PriceDecimal. For example, PriceDecimal 3 gives "%.4f", so "0.12345" is
						// shown as "0.1235".
						fatherAverPriceStr = String.format(String.format("%%.%df", nPriceDigit + 1), PbSTD.StringToValue(fatherAverPriceStr));
						str = fatherAverPriceStr;
					} catch (Exception e) {
						e.printStackTrace();
					}
					holdStock.setAverateprice(str);
					PbViewTools.getPriceByFieldNo(5, stockRecord);
					str = PbViewTools.getStringByFieldID(stockRecord, 5);
					// The formatted latest price is also stored in the copied row under 138, which
					// keeps the raw row in step with the display.
					jsonObjectLSCC.put("138", str);
					holdStock.setMlatestprice(str);//现价
					// Field 244, filled by detailHoldListJustMSSL, is the multiplier used in the
					// profit figure below.
					String zhangCount = jsonObjectLSCC.getAsString("244");
					int nZhangCount = (int) PbSTD.StringToValue(zhangCount);
					holdStock.setMSSL(nZhangCount);
					PbStockRecord sDMstockRecord = new PbStockRecord();
					boolean bDMFind = false;
					if (stockRecord.OptionRecord != null) {
						bDMFind = PbHQDataManager.getInstance().getHQData(sDMstockRecord, stockRecord.OptionRecord.StockMarket,
								stockRecord.OptionRecord.StockCode, 0);
					}
					if (bDMFind) {
						holdStock.targetHqMarket = sDMstockRecord.MarketID;
						holdStock.targetHqCode = sDMstockRecord.ContractID;
						float sDMNewPrice = PbViewTools.getPriceByFieldNo(5, sDMstockRecord);
						float fDMStrikePrice = stockRecord.OptionRecord.StrikePrice;
						double fFudongyk = 0.0;
						// OptionCP 0 takes underlying minus strike, and 1 takes strike minus
						// underlying; any other value leaves 0. For example, with underlying 3.20,
						// strike 3.00, 244 set to 10000 and quantity 2 for OptionCP 0, the result
						// is 0.20 × 10000 × 2 = "4000.00".
						if (stockRecord.OptionRecord.OptionCP == 0) {
							fFudongyk = sDMNewPrice - fDMStrikePrice;
						} else if (stockRecord.OptionRecord.OptionCP == 1) {
							fFudongyk = fDMStrikePrice - sDMNewPrice;
						}
						str = String.format("%.2f", fFudongyk * nZhangCount * PbSTD.StringToValue(mchicang));
						holdStock.setFudongyk(str);

						holdStock.setMtruegangganlv("");
						holdStock.setMgangganlv("");

						holdStock.setImage_two(PbContractDetailUtil.getQiIconResId());
						String dueTime = "";
						if (stockRecord.OptionRecord != null) {
							dueTime = PbViewTools.getStringByFieldID(stockRecord, 308);
						}
						holdStock.setmDueTime(dueTime);
						String cangcha = jsonObjectLSCC.getAsString("137");
						cangcha = PbSTD.IntToString((int) PbSTD.StringToValue(cangcha));
						holdStock.setMcangcha(cangcha);
						String DMDespositStr = jsonObjectLSCC.getAsString("152");

						// Days are counted from the market's trade date to StrikeDate. A positive
						// count shows the remaining days, and a negative count shows nothing. At 0
						// with a known StrikeDate, the buyer sees 0 days left and a seller sees a
						// waiting message; without a StrikeDate the count shows as "--".
						int nDays = 0;
						if (stockRecord.OptionRecord != null) {
							int marketNoticeDate = PbHQDataManager.getInstance().getMarketTradeDate(stockRecord.MarketID);
							nDays = PbViewTools.getDaysDruationFromToday(marketNoticeDate, stockRecord.OptionRecord.StrikeDate);
						}
						holdStock.setDays(nDays);
						if (nDays > 0) {
							str = String.format("剩余%d天", nDays);
							holdStock.setMoldtime(str);
						} else if (nDays == 0) {
							if (stockRecord.OptionRecord != null && stockRecord.OptionRecord.StrikeDate > 0) {
								if (isBuy) {
									holdStock.setMoldtime("剩余0天");
								} else {
									holdStock.setMoldtime("等待权利方行权");
								}
							} else {
								holdStock.setMoldtime("剩余--天");
							}
						} else {
							holdStock.setMoldtime("");
						}

						if (!isBeiCang) {
							holdStock.setBaoZJ(DMDespositStr);
						} else {
							holdStock.setBaoZJ("");
						}

						// Only rows that pass this buy-side and positive-quantity test are listed.
						// The two raw lists are appended in the same step so their indexes stay
						// paired.
						if(isBuy && orderNumParent > 0){
							xqCount ++;
							mXingquanOptionArrayList.add(holdStock);
							mXQHoldObjArray.add(jsonObjectLSCC);
						}
					}
				}
			}
		}
		return xqCount;
	}
	
	/**
	 * This builds the abandon tab's lists with the same steps and the same buy-side,
	 * positive-quantity filter as getHoldStock_XQ, so both tabs list the same holds. Only the
	 * target lists and the dialogs opened on click differ.
	 */
	public int getHoldStock_FQXQ(){
		int fqxqCount = 0;
		mFangQiXQOptionArrayList.clear();
		mFQXQHoldObjArray.clear();
		if (mHoldStockArray != null) {
			int nStockNum = mHoldStockArray.size();
			for (int i = 0; i < nStockNum; i++) {
				PbOption holdStock = new PbOption();
				JSONObject jsonObjectLSCC = (JSONObject) mHoldStockArray.get(i);
				String contractCode = null;
				String stockTypeStr = null;
				boolean isBeiCang = false;
				stockTypeStr = jsonObjectLSCC.getAsString("125");
				float stockType = PbSTD.StringToValue(stockTypeStr);
				isBeiCang = (stockType == 1) ? true : false;
				if (isBeiCang) {
					holdStock.setImage_three(PbContractDetailUtil.getBeiIconResId());
				} else {
					holdStock.setImage_three(PbContractDetailUtil.getBaoIconResId());
				}
				holdStock.setBDBZ(isBeiCang);
				//持仓类别，买卖标志
				boolean isBuy = false;
				String cur_mmbz = null;
				cur_mmbz = jsonObjectLSCC.getAsString("112");
				isBuy = (PbSTD.StringToValue(cur_mmbz) == 0) ? true : false;
				// 是否展示平今、平昨的一些说明
				boolean isShowPJPZBZ = PbTradeData.IsTradeMarketSupportPingJin(jsonObjectLSCC.getAsString("54"));
				// As in the exercise builder, 742 counts only where the market supports it. A
				// missing value becomes 1, and any value other than 1 or 2 becomes 0.
				int pz = 0;// 0为无意义 1昨 2今
				if (isShowPJPZBZ) {
					String bzStr = jsonObjectLSCC.getAsString("742");
					pz = (bzStr != null ? PbSTD.StringToInt(bzStr) : 1);
					if (pz == 1) {
						pz = 1;
					} else if (pz == 2) {
						pz = 2;
					} else {
						pz = 0;
					}
				}
				if (isBeiCang) {
					// 备兑状态
					holdStock.setImage_one(R.drawable.pb_position_beidui);
				} else {
					if (isBuy) {
						if (pz == 1) {//昨
							holdStock.setImage_one(R.drawable.pb_position_quanli_zuo_new);
						} else if (pz == 2) {//今
							holdStock.setImage_one(R.drawable.pb_position_quanli_jin_new);
						} else {
							holdStock.setImage_one(R.drawable.pb_position_quanli_new);
						}
					} else {
						if (pz == 1) {
							holdStock.setImage_one(R.drawable.pb_position_yiwu_zuo);
						} else if (pz == 2) {
							holdStock.setImage_one(R.drawable.pb_position_yiwu_jin);
						} else {
							holdStock.setImage_one(R.drawable.pb_position_yiwu);
						}
					}
				}
				holdStock.setMMBZ(isBuy);
				String mchicang = jsonObjectLSCC.getAsString("135");
				holdStock.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(mchicang)));
				float orderNumParent = PbSTD.StringToValue(mchicang);

				PbStockRecord stockRecord = new PbStockRecord();
				contractCode = jsonObjectLSCC.getAsString("63");
				String tradeMarket = jsonObjectLSCC.getAsString("54");
				StringBuffer OutHQCode = new StringBuffer();
				StringBuffer outContrctName = new StringBuffer();
				int hqMarket = PbTradeData
						.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, contractCode, OutHQCode, outContrctName);
				String OutContractName = null;
				OutContractName = outContrctName.toString();
				if (OutContractName == null || OutContractName.isEmpty()) {
					OutContractName = "";
				}
				if (OutContractName == null || OutContractName.isEmpty()) {
					OutContractName = jsonObjectLSCC.getAsString("64");
				}
				if (OutContractName == null || OutContractName.isEmpty()) {
					OutContractName = jsonObjectLSCC.getAsString("63");
				}
				holdStock.setMname(OutContractName);
				holdStock.tradeMarket = tradeMarket;
				holdStock.treadeCode = contractCode;
				holdStock.hqMarket = (short) hqMarket;
				holdStock.hqCode = OutHQCode.toString();
				if (PbDataTools.isGZQiQuanMarket(holdStock.hqMarket) == true)
					continue;
				boolean isFind = PbHQDataManager.getInstance().getHQData(stockRecord, holdStock.hqMarket, holdStock.hqCode, 0);
				if (isFind) {
					String str = "";
					short nPriceDigit = stockRecord.PriceDecimal;
					try {
						String fatherAverPriceStr = jsonObjectLSCC.getAsString("136");
						fatherAverPriceStr = String.format(String.format("%%.%df", nPriceDigit + 1), PbSTD.StringToValue(fatherAverPriceStr));
						str = fatherAverPriceStr;
					} catch (Exception e) {
						e.printStackTrace();
					}
					holdStock.setAverateprice(str);
					PbViewTools.getPriceByFieldNo(5, stockRecord);
					str = PbViewTools.getStringByFieldID(stockRecord, 5);
					jsonObjectLSCC.put("138", str);
					holdStock.setMlatestprice(str);//现价
					String zhangCount = jsonObjectLSCC.getAsString("244");
					int nZhangCount = (int) PbSTD.StringToValue(zhangCount);
					holdStock.setMSSL(nZhangCount);
					PbStockRecord sDMstockRecord = new PbStockRecord();
					boolean bDMFind = false;
					if (stockRecord.OptionRecord != null) {
						bDMFind = PbHQDataManager.getInstance().getHQData(sDMstockRecord, stockRecord.OptionRecord.StockMarket,
								stockRecord.OptionRecord.StockCode, 0);
					}
					if (bDMFind) {
						holdStock.targetHqMarket = sDMstockRecord.MarketID;
						holdStock.targetHqCode = sDMstockRecord.ContractID;
						float sDMNewPrice = PbViewTools.getPriceByFieldNo(5, sDMstockRecord);
						float fDMStrikePrice = stockRecord.OptionRecord.StrikePrice;
						double fFudongyk = 0.0;
						// This uses the same sign rule as the exercise tab: OptionCP 0 takes
						// underlying minus strike, and 1 takes strike minus underlying, scaled by
						// 244 and the held quantity.
						if (stockRecord.OptionRecord.OptionCP == 0) {
							fFudongyk = sDMNewPrice - fDMStrikePrice;
						} else if (stockRecord.OptionRecord.OptionCP == 1) {
							fFudongyk = fDMStrikePrice - sDMNewPrice;
						}
						str = String.format("%.2f", fFudongyk * nZhangCount * PbSTD.StringToValue(mchicang));
						holdStock.setFudongyk(str);

						holdStock.setMtruegangganlv("");
						holdStock.setMgangganlv("");

						holdStock.setImage_two(PbContractDetailUtil.getQiIconResId());
						String dueTime = "";
						if (stockRecord.OptionRecord != null) {
							dueTime = PbViewTools.getStringByFieldID(stockRecord, 308);
						}
						holdStock.setmDueTime(dueTime);
						String cangcha = jsonObjectLSCC.getAsString("137");
						cangcha = PbSTD.IntToString((int) PbSTD.StringToValue(cangcha));
						holdStock.setMcangcha(cangcha);
						String DMDespositStr = jsonObjectLSCC.getAsString("152");

						int nDays = 0;
						if (stockRecord.OptionRecord != null) {
							int marketNoticeDate = PbHQDataManager.getInstance().getMarketTradeDate(stockRecord.MarketID);
							nDays = PbViewTools.getDaysDruationFromToday(marketNoticeDate, stockRecord.OptionRecord.StrikeDate);
						}
						holdStock.setDays(nDays);
						if (nDays > 0) {
							str = String.format("剩余%d天", nDays);
							holdStock.setMoldtime(str);
						} else if (nDays == 0) {
							if (stockRecord.OptionRecord != null && stockRecord.OptionRecord.StrikeDate > 0) {
								if (isBuy) {
									holdStock.setMoldtime("剩余0天");
								} else {
									holdStock.setMoldtime("等待权利方行权");
								}
							} else {
								holdStock.setMoldtime("剩余--天");
							}
						} else {
							holdStock.setMoldtime("");
						}

						if (!isBeiCang) {
							holdStock.setBaoZJ(DMDespositStr);
						} else {
							holdStock.setBaoZJ("");
						}

						// The same paired append keeps mFQXQHoldObjArray aligned with the abandon
						// rows for its click listener.
						if(isBuy && orderNumParent > 0) {
							fqxqCount ++;
							mFangQiXQOptionArrayList.add(holdStock);
							mFQXQHoldObjArray.add(jsonObjectLSCC);
						}
					}
				}
			}
		}
		return fqxqCount;
	}

	/**
	 * For each row, this consumes the pushed codes for its option and underlying, then reloads the
	 * option record. It takes the underlying from this pass's cache or from the quote cache. Rows
	 * whose underlying is missing are skipped. When either code was pushed, the price and profit
	 * are recomputed and only that row is redrawn.
	 */
	public void refreshXQListView(ArrayList<PbCodeInfo> pushedCodes){
		if(pushedCodes == null){
			return;
		}
		// Caches underlying records found during this pass, so later rows on the same underlying
		// reuse them and count as updated even after the push entry was removed from pushedCodes.
		ArrayList<PbStockRecord> tmpStockRecord = new ArrayList<>();
		if(mXingquanOptionArrayList != null && !mXingquanOptionArrayList.isEmpty()){
			int count = mXingquanOptionArrayList.size();
			for(int position = 0; position < count; position ++){
				PbOption option = mXingquanOptionArrayList.get(position);
				if(option != null){
					boolean isOptionValueRecvFlag = false;
					boolean isDMValueRecvFlag = false;
					PbStockRecord optionStockRecord = new PbStockRecord();
					PbStockRecord DMStockRecord = new PbStockRecord();
					// 找到期权和标的的推送后即停止查找
					for(int i = pushedCodes.size() - 1; i >= 0; i --) {
						PbCodeInfo codeInfo = pushedCodes.get(i);
						if(codeInfo == null){
							continue;
						}
						if(codeInfo.MarketID ==  option.hqMarket && codeInfo.ContractID.equalsIgnoreCase(option.hqCode)){
							// Scans from the end so removing by index does not skip entries.
							// Matched codes are removed from pushedCodes, which is the caller's list, so
							// each pushed code is consumed by the first row that matches it.
							pushedCodes.remove(i);
							isOptionValueRecvFlag = true;
						}else if(codeInfo.MarketID == option.targetHqMarket && codeInfo.ContractID.equalsIgnoreCase(option.targetHqCode)){
							pushedCodes.remove(i);
							isDMValueRecvFlag = true;
						}
						if(isOptionValueRecvFlag && isDMValueRecvFlag){
							break;
						}
					}
					// The option record is read from the quote cache whether or not it was pushed,
					// since a row may need repainting because only its underlying moved.
					boolean isValueObtain = PbHQDataManager.getInstance().getHQData(optionStockRecord,option.hqMarket,option.hqCode,0);
					if(isValueObtain){
						boolean isDMFind = false;
						for(int j = 0; j < tmpStockRecord.size(); j ++){
							PbStockRecord stockRecord = tmpStockRecord.get(j);
							if(stockRecord.MarketID == option.targetHqMarket && stockRecord.ContractID.equalsIgnoreCase(option.targetHqCode)){
								isDMFind = true;
								DMStockRecord = stockRecord;
								isDMValueRecvFlag = true;
								break;
							}
						}
						if(!isDMFind){
							boolean isDMValueObtain = PbHQDataManager.getInstance().getHQData(DMStockRecord,option.targetHqMarket,option.targetHqCode,0);
							if(!isDMValueObtain){
								continue;
							}
							// Only underlyings that were actually pushed are cached. A cached
							// entry marks later rows on the same underlying as updated.
							if(isDMValueRecvFlag){
								tmpStockRecord.add(DMStockRecord);
							}
						}
						if(isOptionValueRecvFlag || isDMValueRecvFlag){
							String str = null;
							double fFudongyk = 0.0;
							str = PbViewTools.getStringByFieldID(optionStockRecord, 5);
							option.setMlatestprice(str);//现价
							float sDMNewPrice = PbViewTools.getPriceByFieldNo(5, DMStockRecord);
							float fDMStrikePrice = optionStockRecord.OptionRecord.StrikePrice;
							int multiplier = optionStockRecord.Multiplier;
							// The profit is recomputed only when the underlying price is above 0,
							// so a zero price keeps the previous figure. Unlike the full rebuild,
							// this uses the option's Multiplier rather than field 244.
							if(sDMNewPrice > 0){
								if (optionStockRecord.OptionRecord.OptionCP == 0) {
									fFudongyk = sDMNewPrice - fDMStrikePrice;
								} else if (optionStockRecord.OptionRecord.OptionCP == 1) {
									fFudongyk = fDMStrikePrice - sDMNewPrice;
								}
								// For example, with Multiplier 10000, quantity "2", underlying 3.2
								// and strike 3.0 for OptionCP 0, the result is 0.2 × 10000 × 2 =
								// "4000.00".
								str = String.format("%.2f", fFudongyk * multiplier * PbSTD.StringToValue(option.getMchicang().toString()));
								option.setFudongyk(str);
							}
							// For rows outside the visible range the child index is out of range
							// and getChildAt returns null. The PbOption fields are still updated,
							// so the row shows the new values the next time it is bound.
							int firstPosition = lvXQCC.getFirstVisiblePosition();
							View view = lvXQCC.getChildAt(position - firstPosition);
							mXQListViewAdapter.getView(position, view, lvXQCC);
						}
					}
				}
			}
		}
	}

	/**
	 * This mirrors refreshXQListView for the abandon tab, reading mFangQiXQOptionArrayList and
	 * redrawing rows in lvFQXQ.
	 */
	public void refreshFQXQListView(ArrayList<PbCodeInfo> pushedCodes){
		if(pushedCodes == null){
			return;
		}

		ArrayList<PbStockRecord> tmpStockRecord = new ArrayList<>();
		if(mFangQiXQOptionArrayList != null && !mFangQiXQOptionArrayList.isEmpty()){
			int count = mFangQiXQOptionArrayList.size();
			for(int position = 0; position < count; position ++){
				PbOption option = mFangQiXQOptionArrayList.get(position);
				if(option != null){
					boolean isOptionValueRecvFlag = false;
					boolean isDMValueRecvFlag = false;
					PbStockRecord optionStockRecord = new PbStockRecord();
					PbStockRecord DMStockRecord = new PbStockRecord();
					// 找到期权和标的的推送后即停止查找
					for(int i = pushedCodes.size() - 1; i >= 0; i --) {
						PbCodeInfo codeInfo = pushedCodes.get(i);
						if(codeInfo == null){
							continue;
						}
						if(codeInfo.MarketID ==  option.hqMarket && codeInfo.ContractID.equalsIgnoreCase(option.hqCode)){
							pushedCodes.remove(i);
							isOptionValueRecvFlag = true;
						}else if(codeInfo.MarketID == option.targetHqMarket && codeInfo.ContractID.equalsIgnoreCase(option.targetHqCode)){
							pushedCodes.remove(i);
							isDMValueRecvFlag = true;
						}
						if(isOptionValueRecvFlag && isDMValueRecvFlag){
							break;
						}
					}
					boolean isValueObtain = PbHQDataManager.getInstance().getHQData(optionStockRecord,option.hqMarket,option.hqCode,0);
					if(isValueObtain){
						boolean isDMFind = false;
						for(int j = 0; j < tmpStockRecord.size(); j ++){
							PbStockRecord stockRecord = tmpStockRecord.get(j);
							if(stockRecord.MarketID == option.targetHqMarket && stockRecord.ContractID.equalsIgnoreCase(option.targetHqCode)){
								isDMFind = true;
								DMStockRecord = stockRecord;
								isDMValueRecvFlag = true;
								break;
							}
						}
						if(!isDMFind){
							boolean isDMValueObtain = PbHQDataManager.getInstance().getHQData(DMStockRecord,option.targetHqMarket,option.targetHqCode,0);
							if(!isDMValueObtain){
								continue;
							}
							if(isDMValueRecvFlag){
								tmpStockRecord.add(DMStockRecord);
							}
						}
						if(isOptionValueRecvFlag || isDMValueRecvFlag){
							String str = null;
							double fFudongyk = 0.0;
							str = PbViewTools.getStringByFieldID(optionStockRecord, 5);
							option.setMlatestprice(str);//现价
							float sDMNewPrice = PbViewTools.getPriceByFieldNo(5, DMStockRecord);
							float fDMStrikePrice = optionStockRecord.OptionRecord.StrikePrice;
							int multiplier = optionStockRecord.Multiplier;
							if(sDMNewPrice > 0){
								if (optionStockRecord.OptionRecord.OptionCP == 0) {
									fFudongyk = sDMNewPrice - fDMStrikePrice;
								} else if (optionStockRecord.OptionRecord.OptionCP == 1) {
									fFudongyk = fDMStrikePrice - sDMNewPrice;
								}
								str = String.format("%.2f", fFudongyk * multiplier * PbSTD.StringToValue(option.getMchicang().toString()));
								option.setFudongyk(str);
							}
							int firstPosition = lvFQXQ.getFirstVisiblePosition();
							View view = lvFQXQ.getChildAt(position - firstPosition);
							mFQXQListViewAdapter.getView(position, view, lvFQXQ);
						}
					}
				}
			}
		}
	}

	/**
	 * This reads the 6103 result into a buffer and sums, for matching orders, field 130 minus
	 * field 113. An order matches when its field 117 is "1", its status can be cancelled, its code
	 * and market equal the arguments, its field 125 equals cp, and its field 261 being 1 equals
	 * isArbitrated. For example, 130 set to 5 and 113 set to 2 add 3.
	 */
	public synchronized int GetXQDJSL(String contractCode, String tradeMarket, int cp, boolean isArbitrated) {
		int dataLen = 0;
		int xqdjsl = 0;
		int cid = PbJYDataManager.getInstance().getCurrentCid();

		int maxLen = 500000;
		byte[] byteData = null;
		// The buffer starts at 500000 bytes. A positive return is treated as too small: the buffer
		// grows to twice that length and the call repeats. A return of 0 ends the loop and the
		// buffer is parsed, while a negative return gives 0.
		while (maxLen != 0) {
			byteData = new byte[maxLen];
			dataLen = mTradeRequestService.WTRequestRe(cid, 6103, maxLen, byteData);
			if (dataLen == 0)
				break;
			else if (dataLen < 0) {
				return xqdjsl;
			} else {
				maxLen = dataLen * 2;
				byteData = new byte[maxLen];
			}
		}
		JSONObject jsonObjectData = null;
		try {
			jsonObjectData = (JSONObject) JSONValue.parse(byteData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An unparsable reply or one without a "data" array gives 0 rather than an error.
		if (jsonObjectData == null) {
			return xqdjsl;
		}
		JSONArray jsonArray = (JSONArray) jsonObjectData.get("data");
		if (jsonArray == null) {
			return xqdjsl;
		}

		int stockNum = jsonArray.size();
		for(int i = 0; i < stockNum; i++){
			JSONObject jsonObjectOrder = (JSONObject)jsonArray.get(i);
			String OrderStatus = jsonObjectOrder.getAsString("156");
			String holdType = jsonObjectOrder.getAsString("117");
			if(String.valueOf('1').equalsIgnoreCase(holdType)){
				if(PbDataTools.isCDStatusEnabled(OrderStatus)){
					String contractCodeOrder = jsonObjectOrder.getAsString("63");
					String tradeMarketOrder = jsonObjectOrder.getAsString("54");
					String optionTypeOrderStr = jsonObjectOrder.getAsString("125");
					int optionTypeOrder = 0;
					// If field 125 is missing or not an integer, optionTypeOrder stays 0, so such
					// an order matches only when cp is 0.
					if (optionTypeOrderStr != null) {
						try {
							optionTypeOrder = Integer.valueOf(optionTypeOrderStr);
						}catch (NumberFormatException e){
							e.printStackTrace();
						}
					}
					int optionTypeOrderInt = (int) (PbSTD.StringToValue(jsonObjectOrder.getAsString("261")));
					boolean xqptExecType = false;
					if (optionTypeOrderInt == 1) {
						xqptExecType = true;
					}
					boolean optionContractIsSame = contractCode.equalsIgnoreCase(contractCodeOrder) && tradeMarket.equalsIgnoreCase(tradeMarketOrder);
					if (optionContractIsSame && (xqptExecType == isArbitrated) && optionTypeOrder == cp) {
						String canceledAble = jsonObjectOrder.getAsString("130");
						String alreadyCanceled = jsonObjectOrder.getAsString("113");
						int canceledAbleInt = (int) PbSTD.StringToValue(canceledAble);
						int alreadyCanceledInt = (int) PbSTD.StringToValue(alreadyCanceled);
						xqdjsl += canceledAbleInt - alreadyCanceledInt;
					}
				}
			}
		}
		return xqdjsl;
	}

	public void getXQWT(){
		// The order list is taken from the current trade data. Without trade data, the previous
		// array is kept.
		PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
		if (data != null){
			mXQCDArray = data.GetFJYWT_XQWT();
		}
	}

	/**
	 * This needs mSelectedOptionRecord from the click listener. The count shown comes from the
	 * row's position difference, then its order quantity, else "--" with an empty edit box. On
	 * confirm, a quantity of 0 or less is refused. Otherwise calcXQJZ values the exercise, and a
	 * negative value asks for a second confirmation before type "1" is sent.
	 */
	public void confirmToXQ(int position){
		if (mXingquanOptionArrayList == null || mXingquanOptionArrayList.isEmpty()){
			return;
		}
		if(position < 0 || position >= mXingquanOptionArrayList.size()){
			return;
		}
		final PbOption option = mXingquanOptionArrayList.get(position);
		String hqCode = mSelectedOptionRecord.HQRecord.ContractID;
		short hqMarket = mSelectedOptionRecord.HQRecord.MarketID;
		String contractName = mSelectedOptionRecord.ContractName;
		String canRightCount = "";
		String rightCount = "";
		if(option != null){
			canRightCount = option.getMcangcha().toString();
			rightCount = canRightCount;
			if(rightCount == null || rightCount.isEmpty()){
				canRightCount = option.getWTSL().toString();
				rightCount = canRightCount;
			}
			contractName = option.getMname().toString();
		}
		if(canRightCount == null || canRightCount.isEmpty()){
			canRightCount = "--";
			rightCount = "";
		}
        canRightCount = String.format("可行权数量：%s",canRightCount);
		String hqCodeStr = contractName + "\n" + canRightCount;
		if(xingquanDialog == null){
			xingquanDialog = new PbAlertDialog(mActivity).builder();
		}
		// Clearing first removes the previous row's edit text, checkbox and buttons, since one
		// dialog instance serves every row.
		xingquanDialog.clear();
		xingquanDialog.setMsg(hqCodeStr);
		xingquanDialog.setEdit(rightCount);
		xingquanDialog.setCheckBox(false, "申请行权后的期货合约自对冲");
		xingquanDialog.setCanceledOnTouchOutside(false).setPositiveButton("确认行权", new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String amount = xingquanDialog.getEditText();
				final boolean selfHedge = xingquanDialog.getCheckBoxChecked();
				float value = PbSTD.StringToValue(amount);
				if(value <= 0){
					PbAlertDialog alertDialog = new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("行权数量不能为小于或等于0 ").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
					alertDialog.show();
					return;
				}
				// Field 244 from the row becomes the multiplier for the value check, so a row with
				// 244 at 0 always values at 0 and skips the warning.
				int rightCount = option.getMSSL();
				double xqjz = calcXQJZ(PbSTD.StringToInt(amount),rightCount);
				if(xqjz < 0){
					// For example, a value of -4000 is shown with two decimals as -4000.00 in the
					// warning.
					String xingquanTips = String.format("当前合约价值为%.2f小于0，若您行权会给您带来损失，是否继续行权？",xqjz);
					if(alertCancelDialog != null){
						alertCancelDialog.dismiss();
					}else{
						alertCancelDialog = new PbAlertDialog(mActivity).builder();
					}
					alertCancelDialog.clear();
					alertCancelDialog.setTitle("提示").setMsg(xingquanTips).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("继续行权", new OnClickListener() {
						@Override
						public void onClick(View v) {
							requestXQorFQ(amount,"1",selfHedge);
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
				}else{
					requestXQorFQ(amount,"1",selfHedge);
				}
			}
		}).setNegativeButton("取消",new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
	}

	/**
	 * This builds the abandon prompt for the clicked row. On markets where
	 * supportCancelAutoExecuteOption is true it asks a yes/no question. Elsewhere it shows an
	 * editable quantity pre-filled with the position difference, else the order quantity.
	 */
	public void confirmToFQXQ(int position){
		if (mFangQiXQOptionArrayList == null || mFangQiXQOptionArrayList.isEmpty()){
			return;
		}
		if(position < 0 || position >= mFangQiXQOptionArrayList.size()){
			return;
		}
		PbOption option = mFangQiXQOptionArrayList.get(position);
		String hqCode = mSelectedOptionRecord.HQRecord.ContractID;
		short hqMarket = mSelectedOptionRecord.HQRecord.MarketID;
		String contractName = mSelectedOptionRecord.ContractName;
		String canAbandonCount = "";
		String autoExecute = "";
		String hqCodeStr;
		if(option != null){
			canAbandonCount = option.getMcangcha().toString();
			autoExecute = canAbandonCount;
			if(canAbandonCount == null || canAbandonCount.isEmpty()){
				canAbandonCount = option.getWTSL().toString();
				autoExecute = canAbandonCount;
			}
			contractName = option.getMname().toString();
		}
		if(canAbandonCount == null || canAbandonCount.isEmpty()){
			canAbandonCount = "--";
			autoExecute = "";
		}
		if(fangqiDialog == null){
			fangqiDialog = new PbAlertDialog(mActivity).builder();
		}
		fangqiDialog.clear();
		if(PbDataTools.supportCancelAutoExecuteOption(option.tradeMarket)){
			hqCodeStr = contractName + "\n" + "是否取消自动行权";
			fangqiDialog.setMsg(hqCodeStr);
			showAutoExecuteDialog(autoExecute);
		}else{
			hqCodeStr = String.format("%s\n可放弃行权数量：%s",contractName,canAbandonCount);
			fangqiDialog.setMsg(hqCodeStr);
			fangqiDialog.setEdit(autoExecute);
			showAbandonDialog(hqCodeStr,autoExecute);
		}
	}

	/**
	 * "Yes" sends amount "0" with type "1" and no self-hedge through requestXQorFQ. "No" only
	 * closes the dialog.
	 */
	private void showAutoExecuteDialog(final String autoExecute){
		fangqiDialog.setCanceledOnTouchOutside(false).setPositiveButton("是", new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestXQorFQ("0","1",false);
			}
		}).setNegativeButton("否",new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
	}

	private void showAbandonDialog(String hqCodeStr,final String autoExecute){
		// The entered quantity is truncated to an integer before the check, so "3.7" is sent as
		// "3", and "0.5" becomes 0 and is refused with an alert.
		fangqiDialog.setCanceledOnTouchOutside(false).setPositiveButton("确认放弃", new OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = fangqiDialog.getEditText();
				int intValue = (int)PbSTD.StringToValue(amount);
				PbSTD.StringToValue(autoExecute);
				if(intValue <= 0){
					if(alertCancelDialog != null){
						alertCancelDialog.dismiss();
					}else {
						alertCancelDialog = new PbAlertDialog(mActivity).builder();
					}
					alertCancelDialog.clear();
					alertCancelDialog.setTitle("提示").setMsg("放弃行权数量不能小于或等于0").
							setCancelable(false).setCanceledOnTouchOutside(false).
							setPositiveButton("确认", new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).
							show();
				}else{
					requestXQorFQ(String.valueOf(intValue),"2",false);
				}
			}
		}).setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
	}

	private void onKxqslResponse(){
	}

	/**
	 * This returns the exercise value as the intrinsic difference times xqsxd times xqCount.
	 * OptionCP 0 takes underlying minus strike, and 1 takes strike minus underlying. It returns 0
	 * when the underlying is not in the quote cache. For example, with OptionCP 1, strike 3.0,
	 * underlying 3.2, xqsxd 10000 and xqCount 2, the result is -0.2 × 10000 × 2 = -4000.
	 */
	public double calcXQJZ(int xqCount,int xqsxd){
		PbStockRecord optionRecord = new PbStockRecord();
		boolean isFetched = false;
		double xingquanjiazhi = 0.0;
		if(mSelectedOptionRecord.OptionRecord != null){
			isFetched = PbHQDataManager.getInstance().getHQData(optionRecord,mSelectedOptionRecord.OptionRecord.StockMarket,mSelectedOptionRecord.OptionRecord.StockCode,0);
		}
		if(!isFetched){
			return xingquanjiazhi;
		}
		float targetNowPrice = PbViewTools.getPriceByFieldNo(5, optionRecord);
		float targetStrikePrice = mSelectedOptionRecord.OptionRecord.StrikePrice;
		if(mSelectedOptionRecord.OptionRecord.OptionCP == 0){
			xingquanjiazhi = targetNowPrice - targetStrikePrice;
		}else if(mSelectedOptionRecord.OptionRecord.OptionCP == 1){
			xingquanjiazhi = targetStrikePrice - targetNowPrice;
		}
		return xingquanjiazhi * xqsxd * xqCount;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.rb_xqcc){
			switchTab(VIEW_XQ);
		}else if(checkedId == R.id.rb_fqxq){
			switchTab(VIEW_FQXQ);
		}else if(checkedId == R.id.rb_xqwt){
			switchTab(VIEW_XQCD);
		}
	}

	/**
	 * Selecting the tab that is already current does nothing. mCurTagIndex is set before
	 * updateAllHoldList or updateXQCDList runs, because both act only on the current tab; setting
	 * it afterwards would rebuild the previous tab instead.
	 */
	private void switchTab(int index){
		switch (index){
			case VIEW_XQ:{
				if(mCurTagIndex != index){
					requestHoldStock();
					updateTabButtons(index);
					mCurTagIndex = index;
					llayoutXQCCHeader.setVisibility(View.VISIBLE);
					llayoutXQCDHeader.setVisibility(View.GONE);
					lvXQCC.setVisibility(View.VISIBLE);
					lvFQXQ.setVisibility(View.GONE);
					lvXQCD.setVisibility(View.GONE);
					updateAllHoldList(true, null);
				}
				break;
			}
			case VIEW_FQXQ:{
				if(mCurTagIndex != index){
					requestHoldStock();
					updateTabButtons(index);
					mCurTagIndex = index;
					// Both hold tabs share the XQCC header, and only the list underneath changes.
					llayoutXQCCHeader.setVisibility(View.VISIBLE);
					llayoutXQCDHeader.setVisibility(View.GONE);
					lvXQCC.setVisibility(View.GONE);
					lvFQXQ.setVisibility(View.VISIBLE);
					lvXQCD.setVisibility(View.GONE);
					updateAllHoldList(true, null);
				}
				break;
			}
			case VIEW_XQCD:{
				if(mCurTagIndex != index){
					requestXQWT();
					updateTabButtons(index);
					mCurTagIndex = index;
					llayoutXQCCHeader.setVisibility(View.GONE);
					llayoutXQCDHeader.setVisibility(View.VISIBLE);
					lvXQCC.setVisibility(View.GONE);
					lvFQXQ.setVisibility(View.GONE);
					lvXQCD.setVisibility(View.VISIBLE);
					updateXQCDList();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Buttons are fetched by the VIEW_ constants as child indexes. The selected tab gets an
	 * underline drawable and colour c_1_1, and the other two get no drawable and c_1_6.
	 */
	private void updateTabButtons(int index){
		RadioButton tabXQ = (RadioButton) rgTag.getChildAt(VIEW_XQ);
		RadioButton tabFQ = (RadioButton) rgTag.getChildAt(VIEW_FQXQ);
		RadioButton tabCD = (RadioButton) rgTag.getChildAt(VIEW_XQCD);
		switch (index){
			case VIEW_XQ:{
				tabXQ.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.pb_xingquan_selected_shortbar);
				tabFQ.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				tabCD.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				tabXQ.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
				tabFQ.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
				tabCD.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
				break;
			}
			case VIEW_FQXQ:{
				tabFQ.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.pb_xingquan_selected_long_bar);
				tabXQ.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				tabCD.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				tabFQ.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
				tabXQ.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
				tabCD.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
				break;
			}
			case VIEW_XQCD:{
				tabCD.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.pb_xingquan_selected_shortbar);
				tabXQ.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				tabFQ.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				tabCD.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
				tabXQ.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
				tabFQ.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
				break;
			}
			default:
				break;
		}
	}

	/**
	 * This closes any open progress dialog and shows a non-cancelable one over the current
	 * activity. It then replaces any previous timer, so only the latest request's timeout is
	 * active. After getWtTimeout() seconds plus 500 ms, it closes the dialog. If no 6100 or 6101
	 * reply has arrived, it dispatches a -1 network message. For example, a timeout of 10 checks
	 * at about 10.5 seconds.
	 */
	protected void showProgress(){
		dissmissProgress();
		mRecvTradeResponse = false;
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
			mProgressDialog.setContentView(R.layout.pb_send_loading);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.show();
		if (mLoadingTimer != null) {
			mLoadingTimer.cancel();
		}
		mLoadingTimer = null;
		mLoadingTimer = new Timer();
		mLoadingTimer.schedule(new TimerTask() {
			public void run() {
				if (msgHandler != null) {
					msgHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The delayed check returns early once the hosting activity is gone,
							// so no dialog work is done on a finished activity.
							if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
								return;
							}
							dissmissProgress();
							if (!mRecvTradeResponse) {
								msgHandler.dispatchNetMsg(-1, mPagerIdFirst, mPagerIdSecond,
										PbJYDataManager.getInstance().getCurrentTradeData().cid);
							}
						}
					}, 500);
				}
			}
		}, PbTradeConfigJson.getInstance().getWtTimeout() * 1000);
	}

	/**
	 * This only acts while the dialog is showing. It then drops the reference, so the next
	 * showProgress builds a new dialog for the activity that is current at that time.
	 */
	protected void dissmissProgress(){
		if (null != mProgressDialog) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Quote data reaches this page only through onHQQuotationPushResult and onHQDataPush, so these
	 * other quote callbacks take no action.
	 */
	@Override
	public void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqNo, int functionNo, long errorCode,
	                                 int isLastPack, int size, JSONObject data) {
	}

	@Override
	public void onHQTrendDataResult(ArrayList<PbCodeInfo> codes, int reservId) {
	}

	@Override
	public void onHQDetailDataResult(ArrayList<PbCodeInfo> sortStocks, int reservId) {
	}

	@Override
	public void onHQKLineDataResult(ArrayList<PbCodeInfo> codes, int reservId) {
	}

	@Override
	public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codes, int reqNo) {
	}
}
