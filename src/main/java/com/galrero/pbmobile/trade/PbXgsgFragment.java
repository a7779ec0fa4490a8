package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.adapter.PbXgsgListViewAdapter;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXgsgFragment extends PbBaseFragment implements View.OnClickListener {
	public static final String TAG = "PbXgsgFragment";

	private View contentView;
	private TextView shSubscribedText;//已经申购最大额
	private TextView szSubscribedText;//已经申购最大额
	private TextView selectAllView;//全选
	private PbAlertDialog confirmDialog;
	private PbAlertDialog errorDialog;
	private ListView listView;
	private TextView manualSubscribeView;
	private Button submitButton;

	private int queryFunctionNo;
	private int queryFunctionSubNo;
	private int[] queryRequestIds;

	public ArrayList<Integer> mWTRequestCodeArray;

	private String shShareholderCode;
	private String szShareholderCode;
	private int shLimit = 0;
	private int szLimit = 0;

	private PbXgsgListViewAdapter listAdapter;
	private JSONArray listData;

	@Override
	public View initView() {
		contentView = View.inflate(mActivity, R.layout.pb_gg_xgsg_sg, null);
		// initViews must run before initTheme, which sets the background on submitButton.
		initViews();
		initData();
		initShareholderCodes();
		initTheme();
		// The handler is attached only after the views it updates exist.
		mBaseHandler = messageHandler;

		return contentView;
	}

	/**
	 * 设置页面的主题色
	 */
	private void initTheme() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView,R.id.rl_xgsg_sg,"c_4_1");//背景色

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView,R.id.pb_xgsg_info_view,"c_4_4");//背景色
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.tv_sged,"c_1_6");//已申购额度

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.tv_sh,"c_1_6");//上海

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.xgsg_shed,"c_1_6");//上海已申购额度

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.tv_sz,"c_1_6");//深圳

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.xgsg_szed,"c_1_6");//深圳已申购额度

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView,R.id.lLayout_order_list_header,"c_4_1");//QY列表背景色

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.sg_quanxuan,"c_1_1");//QY列表全选

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.tv_stock_name,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.tv_stock_code,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.tv_stock_price,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.tv_stock_upper,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.tv_stock_amount,"c_1_6");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView,R.id.divider,"c_4_12");//分割线

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.xgsg_shougong,"c_1_1");//手工申购

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,R.id.xgsg_yijian,"c_1_5");//一键申购
		contentView.findViewById(R.id.xgsg_yijian);

		submitButton.setBackground(createSubmitButtonBackground());
	}

	private StateListDrawable createSubmitButtonBackground() {
		StateListDrawable drawable = new StateListDrawable();
		ShapeDrawable enabledDrawable = PbThemeManager.getInstance().createBackgroundRoundRectShape("c_6_3","c_6_3");
		ShapeDrawable disabledDrawable = PbThemeManager.getInstance().createBackgroundRoundRectShape("c_4_18","c_4_18");
		// The enabled state is listed first, so an enabled button matches it and a disabled one
		// falls to the second entry.
		drawable.addState(new int[]{android.R.attr.state_enabled},  enabledDrawable);
		drawable.addState(new int[]{-android.R.attr.state_enabled},  disabledDrawable);
		return drawable;
	}

	private void initViews() {
		shSubscribedText = (TextView) contentView.findViewById(R.id.xgsg_shed);
		szSubscribedText = (TextView) contentView.findViewById(R.id.xgsg_szed);//已经申购最大额
		selectAllView = (TextView) contentView.findViewById(R.id.sg_quanxuan);//全选
		selectAllView.setOnClickListener(this);
		manualSubscribeView = (TextView) contentView.findViewById(R.id.xgsg_shougong);//手工申购
		manualSubscribeView.setOnClickListener(this);
		submitButton = (Button) contentView.findViewById(R.id.xgsg_yijian);
		// The button stays disabled until message 100020 reports at least one checked item.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(this);
		listView = (ListView) contentView.findViewById(R.id.pb_qh_trade_cj_listview);

		listData = new JSONArray();
		listAdapter = new PbXgsgListViewAdapter(getActivity(), listData, messageHandler);
		listView.setAdapter(listAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment sends no queries on resume.
		if (isHidden()) {
			return;
		}
		queryXG();
		queryXGED();
	}

	@Override
	public void initData() {
		// Both queries and the orders use 802150 as function and sub-function number.
		mPagerId = 802150;
		queryFunctionNo = 802150;
		queryFunctionSubNo = 802150;

		queryRequestIds = new int[5];
	}

	protected ArrayList<PbGdzhData> mGdList;//股东代码列表

	// 各市场股东代码
	private void initShareholderCodes(){
		mGdList = new ArrayList<PbGdzhData>();
		PbTradeData tData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(tData == null)
		{
			return;
		}

		// Only the first shareholder code of each market is used. An empty list, or no current
		// trade data, leaves the code null.
		ArrayList<String> sh = tData.GetStockGDZHFromMarket("SHSE-A");
		ArrayList<String> sz = tData.GetStockGDZHFromMarket("SZSE-A");

		if (sh.size() > 0) {
			shShareholderCode = sh.get(0);
		}

		if (sz.size() > 0) {
			szShareholderCode = sz.get(0);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.sg_quanxuan) {//全选
			toggleSelectAll();
		} else if (id == R.id.xgsg_shougong) {//手工申购
			Intent intent = new Intent();
			// Opens page 802151 for manual subscription.
			PbUICommand mCommand = new PbUICommand(802151, getActivity(), intent, false);
			PbUIManager.getInstance().execUICommand(mCommand);
		} else if (id == R.id.xgsg_yijian) {//申购
			showSubscribeConfirm();
		}
	}


	//QY列表

	public void queryXG(){
		// Only slot 0 is written. Because onResume calls queryXGED after queryXG, it ends up
		// holding the 9118 request's id.
		queryRequestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9112, queryFunctionNo, queryFunctionSubNo, -1, null);
	}

	public void queryXGED(){
		queryRequestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9118, queryFunctionNo, queryFunctionSubNo, -1, null);
	}

	public void requestXGSG(){
		if (null == mWTRequestCodeArray) {
			mWTRequestCodeArray = new ArrayList<Integer>();
		}
		// The list holds only the request codes of the latest batch of orders.
		mWTRequestCodeArray.clear();
		for (int i = 0; i <listData.size() ; ++i) {
			JSONObject dzItem = (JSONObject)listData.get(i);
			String sgCheck = dzItem.getAsString("SGCHECK");
			// Only items whose SGCHECK is exactly "1" are ordered; a missing flag counts as
			// unselected.
			if (sgCheck != null && sgCheck.equals("1")) {
				String market = dzItem.getAsString("54");
				String stockCode = dzItem.getAsString("512");
				// The quantity sent is the item's own amount capped by its market's limit. For
				// example, 5000 with shLimit 3000 sends 3000. The limits stay 0 until a 9118 reply
				// sets them, so until then the quantity is 0.
				int xgsl = (int) PbSTD.StringToValue(dzItem.getAsString("563"));

				// Any market other than SHSE-A, including a missing one, uses szLimit here and
				// szShareholderCode below.
				if (null != market && market.equals("SHSE-A")) {
					xgsl = (xgsl < shLimit) ? xgsl : shLimit;
				} else {
					xgsl = (xgsl < szLimit) ? xgsl : szLimit;
				}
				String xgsg = String.valueOf(xgsl);
				String price = dzItem.getAsString("562");
				String gdhm =  (null != market && market.equals("SHSE-A")) ? shShareholderCode : szShareholderCode;
				String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market);
				int newWTRequestCode = PbJYDataManager.getInstance().Request_XGSG(-1, queryFunctionNo, queryFunctionSubNo, market, stockCode, '0', '0', xgsg, price, gdhm, xwh, 0, '0');
				try {
					// Spaces successive Request_XGSG calls at least 10 ms apart. This runs on the
					// thread handling the dialog click, so it blocks that thread for about 10 ms
					// per selected item.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mWTRequestCodeArray.add(newWTRequestCode);
			}
		}
	}

	private void toggleSelectAll(){
		// The mode is chosen from the current label text, so the label must be kept in step with
		// the checks, as message 100020 does.
		if (selectAllView.getText().toString().equals(getActivity().getResources().getString(R.string.IDS_GP_QX))) { // 全选
			for (int i = 0; i < listData.size(); i++) {
				JSONObject dzItem = (JSONObject)listData.get(i);
				dzItem.put("SGCHECK", "1");
			}
			selectAllView.setText(getActivity().getResources().getString(R.string.IDS_GP_QXQX));

		} else { // 取消全选
			for (int i = 0; i < listData.size(); i++) {
				JSONObject dzItem = (JSONObject)listData.get(i);
				dzItem.put("SGCHECK", "0");
			}

			selectAllView.setText(getActivity().getResources().getString(R.string.IDS_GP_QX));
		}
		listAdapter.notifyDataSetChanged();
	}

	private void showSubscribeConfirm() {
		// One dialog is reused: it is dismissed and cleared before its title and buttons are set
		// again.
		if (null != confirmDialog) {
			confirmDialog.dismiss();
		} else {
			confirmDialog = new PbAlertDialog(getActivity()).builder();
		}

		confirmDialog.clear();

		confirmDialog.setTitle("申购确认")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestXGSG();
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	PbHandler messageHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages refused by preHandleMessage are dropped before the bundle is read.
			if (false == preHandleMessage(msg)) {
				return;
			}
			JSONObject jData;
			Bundle bundle = msg.getData();
			if (null == bundle) {
				return;
			}
			int functionNo = bundle.getInt("functionNO");
			switch (msg.what) {
				case 1000:
					jData = (JSONObject) bundle.getSerializable("jData");
					if (null == jData) {
						return;
					}

					// A negative error number shows field "2" in one reused dialog, whose text is
					// replaced if it is already open.
					int errorNo = PbSTD.StringToInt(jData.getAsString("1"));
					if (errorNo < 0) {
						String content = jData.getAsString("2");
						if (null == errorDialog) {
							errorDialog = new PbAlertDialog(mActivity)
									.builder()
									.setMsg(content)
									.setCancelable(false)
									.setCanceledOnTouchOutside(false)
									.setPositiveButton("确认", new View.OnClickListener() {
										@Override
										public void onClick(View v) {

										}
									});
						}

						if (errorDialog.isShowing()) {
							errorDialog.setMsg(content);
						} else {
							errorDialog.setMsg(content);
							errorDialog.show();
						}
						return;
					}

					if (functionNo == 9112) {
						// Every 9112 reply replaces all items with copies of the reply's objects,
						// so SGCHECK flags set earlier are kept only if the reply carries them.
						JSONArray ds = (JSONArray) PbTradeData.deepCopy(jData).get("data");
						listData.clear();
						listData.addAll(ds);
						listAdapter.notifyDataSetChanged();
					} else if (functionNo == 9118) {
						String shlimit = "";
						String szlimit = "";
						JSONArray dzzhArray = (JSONArray)jData.get("data");
						// Every item that is not SHSE-A writes the Shenzhen limit, and the last
						// item per market wins. A market with no item shows "" but keeps its
						// previous int limit.
						for (int j = 0; j < dzzhArray.size(); ++j){
							JSONObject dzItem = (JSONObject)dzzhArray.get(j);
							String shsz = dzItem.getAsString("54");
							if (shsz != null && shsz.equals("SHSE-A")) {
								shlimit = dzItem.getAsString("559");
								shLimit = (int)PbSTD.StringToValue(shlimit);
							} else {
								szlimit = dzItem.getAsString("559");
								szLimit = (int)PbSTD.StringToValue(szlimit);
							}
						}

						shSubscribedText.setText(shlimit);
						szSubscribedText.setText(szlimit);

						// The adapter takes the Shenzhen limit first.
						listAdapter.setEd(szLimit,shLimit);
						listAdapter.notifyDataSetChanged();
					}

					break;
				case 100020:
					// arg1 is taken as the number of checked items; the submit button is enabled
					// only when it is above zero.
					int number = msg.arg1;
					if (number > 0) {
						submitButton.setEnabled(true);
					} else {
						submitButton.setEnabled(false);
					}

					boolean allSelect = true;
					// An empty list leaves allSelect true, so the label switches to the cancel-all
					// text.
					for (int i = 0; i < listData.size(); i++) {
						JSONObject dzItem = (JSONObject) listData.get(i);
						String sgCheck = dzItem.getAsString("SGCHECK");
						if (sgCheck == null || sgCheck.equals("0")) {
							allSelect = false;
							break;
						}
					}

					if (allSelect) {
						selectAllView.setText(getActivity().getResources().getString(R.string.IDS_GP_QXQX));
					} else {
						selectAllView.setText(getActivity().getResources().getString(R.string.IDS_GP_QX));
					}

					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Detaches the view from its parent so that parent no longer holds it after destruction.
		if (contentView != null) {
			if (contentView.getParent() != null) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
		}
		super.onDestroyView();
	}
}
