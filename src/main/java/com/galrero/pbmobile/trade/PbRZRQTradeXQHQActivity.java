/*
 * Runs a margin-account screen that lists the entries returned by trade function 7006, lets the
 * user pick one, and shows its code name, the available quantity and a maximum count capped by the
 * matching holding. The user then submits a function 7104 request after a confirmation dialog.
 * onResume issues the list and hold-stock queries. Replies come back through mHandler and are
 * matched by the request number stored in a slot of mRequestIds. A custom count keyboard replaces
 * the system keyboard for the quantity field, and theme colours are applied per view id at
 * creation.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbZqGdPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.trade.adapter.PbRzrqXQHQListViewAdapter;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbRZRQTradeXQHQActivity extends PbBaseActivity implements View.OnClickListener
{
    public static final int VIEW_BDCC = 0;
    public static final int VIEW_BDWT = 1;

    //上下文环境
    private Context mContext;

    //弹出框
    private PbAlertDialog mAlertDialog;
    /**
     * Created lazily by showProgress and set back to null by closeProgress, so a show that follows
     * a close always builds a fresh dialog.
     */
    private Dialog mProgressDialog;

	/**
	 * Reply handler for trade and quote messages. onResume registers it with PbJYDataManager only
	 * while logged in, and onPause clears it, so replies arriving while paused are not delivered
	 * here.
	 */
	private PbHandler mHandler = new PbHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The base class inspects each message first; a false result stops all handling below.
			if (!preHandleMessage(msg))
			{
				return;
			}
			Bundle bundle = msg.getData();
			if(bundle == null)
			{
				return;
			}
			// Keys missing from the bundle read as 0 through Bundle.getInt, and jData is null when
			// no payload was attached.
			int moduleId = bundle.getInt("moduleId");
			int reservId = bundle.getInt("reservId");
			int requestNo = bundle.getInt("requestNO");
			int functionNo = bundle.getInt("functionNO");
			int lastPack = bundle.getInt("isLastPack");
			int size = bundle.getInt("size");
			JSONObject jData = (JSONObject)bundle.getSerializable("jData");

			switch (msg.what) {
			// A 1002 message only redraws the existing rows, and only for module 90000 with an
			// active trade session; nothing is re-queried.
			case 1002:
				if (PbJYDataManager.getInstance().getCurrentTradeData() == null)
					return;
				if(moduleId == 90000)
				{
					refreshList();
				}
				break;
			case 504:
			{
				showReloginDialog();
				break;
			}
			// Each reply is matched on both the request number saved in mRequestIds and the
			// function number. Replies to any other request, including an older request of the
			// same kind whose slot has since been overwritten, fall through without effect.
			case 1000:
			{
				if(jData == null)
				{
					return;
				}
				// Key "1" carries the result code, and a negative value means failure with the
				// message under key "2".
				int nReturn = PbSTD.StringToInt(jData.getAsString("1"));
				if(mRequestIds[1] == requestNo && functionNo == 7006)
				{
					if(nReturn < 0)
					{
						String errorStr = (String) jData.get("2");
						showErrorDialog(errorStr);
					}
					else
					{
						JSONArray array = (JSONArray) jData.get("data");
						// mListData is refilled in place rather than replaced, because it is the
						// instance handed to the adapter in initListView; assigning a new array
						// would leave that instance untouched.
						mListData.clear();
						mListData.addAll(array);
						updateEmptyState();
						refreshList();

						// Subscribes quotes for every listed row; subscribeQuotes does not read
						// its first argument.
						subscribeQuotes(null, mListData);
					}
				}
				else if(mRequestIds[2] == requestNo && functionNo == 6014)
				{
					if(nReturn < 0)
					{
						String errorStr = (String) jData.get("2");
						showErrorDialog(errorStr);
					}
					else
					{
						// A successful hold-stock reply is not read directly; loadHoldStock
						// reloads the holdings from the current trade data instead.
						loadHoldStock();
					}
				}
				else if(mRequestIds[4] == requestNo && functionNo == 7107)
				{
					if(nReturn < 0)
					{
						String errorStr = (String) jData.get("2");
						showErrorDialog(errorStr);
					}
					else
					{
						// Key "65" of the reply is shown in a long toast after the order-number
						// label.
						String toastStr = (String) jData.get("65");
						Toast.makeText(PbRZRQTradeXQHQActivity.this, "委托编号: " + toastStr, Toast.LENGTH_LONG).show();
					}
				}
				else if(mRequestIds[5] == requestNo && functionNo == 7104)
				{
					if(nReturn < 0)
					{
						String errorStr = (String) jData.get("2");
						showErrorDialog(errorStr);
					}
					else
					{
						String toastStr = (String) jData.get("65");
						Toast.makeText(PbRZRQTradeXQHQActivity.this, "委托编号: " + toastStr, Toast.LENGTH_LONG).show();

						// After a successful repay, the selection and fields are cleared and the
						// list is queried again so the rows reflect the new state.
						cleanView();
						requestEntrustList();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Maps each view id to a theme colour id through PbThemeManager. It runs last in onPreCreated,
	 * after the layout has been set.
	 */
	private void applyThemeColors() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.zq_jy_xqhq_frame,"c_4_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.title,"c_2_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_public_head_middle_name,"c_1_4");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.rlayout_zhanghu,"c_4_14");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_zhanghu,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.edit_zhanghu,"c_1_6");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.line_1,"c_4_12");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.rlayout_zqinfo,"c_4_14");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_zqdm,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_zqdm_input,"c_1_6");
		PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_zqdm_input,"c_1_8");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.line_2,"c_4_12");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.rlayout_xhql,"c_4_14");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_xhql,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_xhql_input,"c_1_6");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.line_3,"c_4_12");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.rlayout_huanquan,"c_4_14");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_huanquan,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.edit_huanquan,"c_1_6");
		PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.edit_huanquan,"c_1_8");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.line_4,"c_4_12");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.rlayout_max_kh_amount,"c_4_14");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_max_kh,"c_1_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_max_kh_amount,"c_1_6");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.line_5,"c_4_12");
		//列表
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.line_head_top,"c_4_12");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.ll_head,"c_4_12");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_stock_name,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_nowprice,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_num,"c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.line_head_bottom,"c_4_12");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbRZRQTradeXQHQActivity.this,R.id.tv_empty,"c_1_7");
	}

	/**
	 * The order matters here. The layout is set before any view lookup, and mPagerId is set before
	 * initData copies it into the source and destination ids. initData creates mListData before
	 * initBodyViews passes it to the list adapter.
	 */
	@Override
	public void onPreCreated()
	{
		super.onPreCreated();
		setContentView(R.layout.pb_jy_rzrq_xqhq_activity);
		mPagerId = 802507;
		mBaseHandler = mHandler;
		mContext = this;
        mAlertDialog = new PbAlertDialog(this).builder();
		initData();
		initHeadViews();
		initBodyViews();
		applyThemeColors();
	}

	/**
	 * Both ids equal mPagerId and are passed with every request, so the replies are addressed to
	 * this screen.
	 */
	private int mSrcPagerId;
	private int mDstPagerId;
	/**
	 * Twenty slots, each holding the latest request number of one kind: 1 for the list query, 2
	 * for holdings, 3 for the quote subscription, 4 for function 7107 and 5 for function 7104.
	 */
	private int[] mRequestIds;
	/**
	 * Accounts in insertion order, Shanghai before Shenzhen; mSelectedGdzhIndex indexes into this
	 * list.
	 */
	private ArrayList<PbGdzhData> mGdzhList;
	private int mSelectedGdzhIndex = 0;

	private void initData()
	{
		mSrcPagerId = mDstPagerId = mPagerId;

        mModuleObject = new PbModuleObject();
        // Fills mModuleObject, whose mModuleObj is later cast to PbTradeRequestService to send
        // orders.
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, mModuleObject);

		mRequestIds = new int[20];
		mListData = new JSONArray();
		mHoldStocks = new JSONArray();
		loadGdzhList();
	}

	/**
	 * Rebuilds the account list from the current trade data. With no trade session, the list stays
	 * empty and selectGdzh does nothing. For example, one SHSE-A account and two SZSE-A accounts
	 * give index 0 for Shanghai and indices 1 and 2 for Shenzhen.
	 */
	private void loadGdzhList()
	{
		mGdzhList = new ArrayList<PbGdzhData>();

		PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (pbTradeData == null)
			return;

		ArrayList<String> list1 = pbTradeData.GetStockGDZHFromMarket("SHSE-A");
		ArrayList<String> list2 = pbTradeData.GetStockGDZHFromMarket("SZSE-A");

		if(mGdzhList.size() <= 0)
		{
			if (list1.size() > 0)
			{
				for (int i = 0; i < list1.size(); i++)
				{
					mGdzhList.add(new PbGdzhData("SHSE-A", list1.get(i)));
				}
			}

			if (list2.size() > 0)
			{
				for (int i = 0; i < list2.size(); i++)
				{
					mGdzhList.add(new PbGdzhData("SZSE-A", list2.get(i)));
				}
			}
		}
	}

	/**
	 * Does nothing until accounts are loaded and a code has been selected, so the call from
	 * onResume shows no label before a row is picked. The position must be a valid index. The
	 * label is a market prefix followed by the account.
	 */
	private void selectGdzh(int position)
	{
		if (mGdzhList == null || mGdzhList.isEmpty() || mSelectedCode == null) {
			return;
		}

		PbGdzhData item = mGdzhList.get(position);
		StringBuilder sb = new StringBuilder();

		if (item.mTradeMarket == "SHSE-A") {
			sb.append("沪A-");
			sb.append(item.mGdzh);
		} else if (item.mTradeMarket == "SZSE-A") {
			sb.append("深A-");
			sb.append(item.mGdzh);
		}

		mAccountView.setText(sb.toString());

		mSelectedGdzhIndex = position;
	}

	/**
	 * Builds its own dialog rather than using the mAlertDialog field, so the dismiss in onPause
	 * and onDestroy does not reach it. The confirm listener adds no action of its own.
	 */
	private void showErrorDialog(String message)
	{
		PbAlertDialog mAlertDialog = new PbAlertDialog(this).builder();
		mAlertDialog
			.setTitle("提示")
			.setMsg(message)
			.setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.setPositiveButton("确认", new OnClickListener()
            {

				@Override
				public void onClick(View v)
				{
				}
            }).show();
	}

	private ImageView mBackButton;
	private TextView mTitleView;

	private RelativeLayout mEmptyLayout;
	private TextView mAccountView;

	private RelativeLayout mAccountLayout;
	private TextView mCodeNameView;
	private TextView mAvailableCountView;

	private EditText mCountEdit;
	private PbZqOrderCountKeyBoard mCountKeyBoard;

	private TextView mMaxAmountView;
	/**
	 * Computed in refreshCodeInfo and consumed by the "all" button and the ratio keys; it stays at
	 * 0 when no holding matches.
	 */
	private int mMaxCount;
	private Button mAllButton;

	private Button mConfirmButton;

	private void initHeadViews()
	{
		mBackButton = (ImageView)findViewById(R.id.img_public_head_left_back);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);

		mTitleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(getString(R.string.IDS_RZRQ_XQHQ));
	}

	private void initBodyViews()
	{
		mAccountLayout = (RelativeLayout) findViewById(R.id.rlayout_zhanghu_edit);
		mAccountView = (TextView) findViewById(R.id.edit_zhanghu);

		// A new popup is built from the current mGdzhList on every tap. Picking a row updates the
		// account label and then dismisses the popup.
		mAccountLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mGdPopWindow = new PbZqGdPopWindow(PbRZRQTradeXQHQActivity.this, mGdzhList, mAccountView,
						new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							selectGdzh(position);
							if (mGdPopWindow != null) {
								mGdPopWindow.dismiss();
							}}});

				mGdPopWindow.showAsDropDown(mAccountView, 0, 0);
			}
		});

		mCodeNameView = (TextView) findViewById(R.id.tv_zqdm_input);
		mAvailableCountView = (TextView) findViewById(R.id.tv_xhql_input);

		mCountEdit = (EditText) findViewById(R.id.edit_huanquan);
		// The quantity field is edited only through the custom keyboard wired up here.
		bindCountInput();

		mMaxAmountView = (TextView) findViewById(R.id.tv_max_kh_amount);

		mAllButton = (Button) findViewById(R.id.btn_quanbu);
		mAllButton.setOnClickListener(this);

		mConfirmButton = (Button) findViewById(R.id.btn_huanquan_confirm);
		mConfirmButton.setOnClickListener(this);

		initListView();

		// At this point the list is still empty, so the empty layout is shown until the first list
		// reply arrives.
		updateEmptyState();
	}

	private ListView mListView;
	private JSONArray mListData;
	private JSONArray mHoldStocks;
	private PbRzrqXQHQListViewAdapter mAdapter;
	/**
	 * -1 means no row is selected. cleanView resets it to -1, and submitRepay refuses to send
	 * while it is out of range.
	 */
	private int mSelectedPosition = -1;

	private void initListView()
	{
		mListView = (ListView) findViewById(R.id.lv_rzrq_xqhq);
		mAdapter = new PbRzrqXQHQListViewAdapter(this.getApplicationContext(), mListData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		mEmptyLayout = (RelativeLayout) findViewById(R.id.xqhq_wu);
	}

	/**
	 * Switches between the list and the empty layout. It relies on mListView and mEmptyLayout,
	 * which initListView assigns.
	 */
	private void updateEmptyState() {
		if (mListData == null || mListData.isEmpty()) {
			mListView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the form first, which also resets mSelectedPosition, so an out-of-range tap leaves
	 * nothing selected. For a valid row, keys "54" and "512" are converted into a quote market id
	 * (the return value) and a code (written into the buffer), and these form mSelectedCode.
	 */
	private void selectItem(int position) {
	    cleanView();

		if (mListData == null || position >= mListData.size()) {
			return;
		}

		JSONObject item = (JSONObject) mListData.get(position);

        if (item != null) {

            String szSCDM = item.getAsString("54");
            String szGPDM = item.getAsString("512");

            StringBuffer code = new StringBuffer();
            StringBuffer market = new StringBuffer();
            int nHQMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szSCDM, szGPDM, code, market);
            mSelectedCode = new PbCodeInfo((short)nHQMarketID, code.toString());

            if(mSelectedPosition != position)
            {
                mSelectedPosition  = position;
            }
            // refreshCodeInfo reads the row at mSelectedPosition, so the position must be stored
            // before this call.
            refreshCodeInfo();
        }
	}

	private PbCodeInfo mSelectedCode;

	/**
	 * Re-registers the handler only when logged in. It then re-queries the list and holdings on
	 * every resume and re-applies the account label for the stored index.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if ((PbJYDataManager.getInstance().getCurrentTradeData() != null) &&
            PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
            PbJYDataManager.getInstance().setHandler(mHandler);
        }

		requestEntrustList();
		requestHoldStock(null, null);
		selectGdzh(mSelectedGdzhIndex);
	}

    /**
     * Closes the progress dialog and the field dialog and unregisters the handler, so no replies
     * are handled while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
		this.closeProgress();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		this.closeProgress();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

	/**
	 * On touch-up, the field's input type is set to TYPE_NULL and the soft keyboard is hidden so
	 * that only the custom keyboard edits it. The keyboard is created once and then reset for
	 * reuse. Returning false lets the EditText still process the touch for focus and cursor
	 * placement.
	 */
	private void bindCountInput()
	{
		mCountEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					mCountEdit.setInputType(InputType.TYPE_NULL);
					hideSoftInput(mCountEdit);
					if(mCountKeyBoard == null)
					{
						mCountKeyBoard = new PbZqOrderCountKeyBoard(PbRZRQTradeXQHQActivity.this, mKeyboardClickListener, mCountEdit);
						mCountKeyBoard.goneRadioGroup();
					}else
					{
						mCountKeyBoard.ResetKeyboard(mCountEdit);
					}
					mCountKeyBoard.setOutsideTouchable(true);
					mCountKeyBoard.setFocusable(false);
					mCountKeyBoard.showAtLocation((View) findViewById(R.id.zq_jy_xqhq_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				return false;
			}
		});
	}

	/**
	 * Asks the input method manager to hide the soft keyboard only when it reports an active
	 * input.
	 */
	private void hideSoftInput(EditText edittext)
	{
        InputMethodManager systemService = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        boolean isOpen = systemService.isActive();
		if (isOpen) {
			 systemService.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	/**
	 * Sends list query 7006 and keeps its request number in slot 1 for matching in mHandler.
	 */
	private void requestEntrustList()
	{
		mRequestIds[1] = PbJYDataManager.getInstance().Request_ListQuery(7006, mSrcPagerId, mDstPagerId, -1, null);
	}

	/**
	 * Sends the hold-stock query with -1 and null arguments, and stores its request number in slot
	 * 2.
	 */
	private void requestHoldStock(String szMarketNo, String szGDZH)
	{
		mRequestIds[2]= PbJYDataManager.getInstance().Request_HoldStock(-1,mSrcPagerId, mDstPagerId,null, null);
	}

	/**
	 * Takes the "data" array from the object returned by PbTradeData.deepCopy. If that result is
	 * null, the previous mHoldStocks is kept.
	 */
	private void loadHoldStock()
	{
		PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (pbTradeData == null)
			return;

		JSONObject copyJSONObject = PbTradeData.deepCopy(pbTradeData.GetHoldStock());

		if(copyJSONObject != null)
		{
			mHoldStocks = (JSONArray) copyJSONObject.get("data");
		}
	}

	private void refreshList()
	{
		if (mAdapter != null) {
			mAdapter.updateData();
		}
	}

	/**
	 * The account loop does not break, so the last account whose trade market matches the code
	 * wins. For example, accounts [SH, SZ1, SZ2] and a Shenzhen code select index 2. The maximum
	 * is the smaller of the held count (key "137") and the available count (key "602"). For
	 * example, available 1000 and held 600 give 600, while held 1500 gives 1000.
	 */
	private void refreshCodeInfo()
	{
		if (mSelectedCode == null) {
			return;
		}

		for(int i = 0; i < mGdzhList.size(); i++){
			String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(mSelectedCode.MarketID, mSelectedCode.GroupFlag);
			if(mGdzhList.get(i).mTradeMarket.equalsIgnoreCase(tradeMarket)){
				selectGdzh(i);
			}
		}

		PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(mSelectedCode.MarketID, mSelectedCode.ContractID);
		if (nameTableItem != null) {
			mCodeNameView.setText(nameTableItem.ContractName);
		}

		// This read assumes mSelectedPosition is valid, which holds when the call comes from
		// selectItem.
		JSONObject item = (JSONObject)mListData.get(mSelectedPosition);
		String kyql = item.getAsString("602");

		mAvailableCountView.setText(kyql);

		int availCount = PbSTD.StringToInt(PbSTD.subZeroAndDot(kyql));
		int holdCount = 0;
		mMaxCount = 0;
		if ((mHoldStocks != null) && (mHoldStocks.size() > 0))
		{
			for (int j = 0; j < mHoldStocks.size(); j++) {
				JSONObject holdItem = (JSONObject) mHoldStocks.get(j);
				String szGPDM = holdItem.getAsString("63");
				String szSCDM = holdItem.getAsString("54");
				StringBuffer code = new StringBuffer();
				StringBuffer market = new StringBuffer();

				int nHQMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szSCDM, szGPDM, code, market);
				if ((nHQMarketID == mSelectedCode.MarketID) && (code.toString().equalsIgnoreCase(mSelectedCode.ContractID))) {
					holdCount = PbSTD.StringToInt(PbSTD.subZeroAndDot(holdItem.getAsString("137")));
					if (holdCount <= availCount) {
						mMaxCount = holdCount;
					} else {
						mMaxCount = availCount;
					}
					mMaxAmountView.setText(PbSTD.IntToString(mMaxCount));
					break;
				}
				// For each non-matching holding, the display shows the current maximum (0). With
				// no holdings at all, the field keeps the empty text left by cleanView.
				mMaxAmountView.setText(PbSTD.IntToString(mMaxCount));
			}
		}
	}

	/**
	 * Converts each row's keys "54" and "512" into a quote market id and code. Each pair is
	 * written as an entry with "2" set to the market id and "3" set to the code, and the entries
	 * are wrapped under "1" and sent as one subscription. Two rows yield a two-entry array. It
	 * returns early on a null or empty list.
	 */
	private void subscribeQuotes(PbCodeInfo selectedCode, JSONArray list)
	{
		if(list == null || list.isEmpty()){
			return;
		}

		ArrayList<PbCodeInfo> codeInfos = new ArrayList<PbCodeInfo>();

		for(int i = 0; i < list.size(); i++){
			JSONObject item = (JSONObject)list.get(i);

			String szSCDM = item.getAsString("54");
			String szGPDM = item.getAsString("512");

			StringBuffer code = new StringBuffer();
			StringBuffer market = new StringBuffer();
			int nHQMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szSCDM, szGPDM, code, market);
			codeInfos.add(new PbCodeInfo((short)nHQMarketID, code.toString()));
		}

		PbJSONArray jsArray = new PbJSONArray();
		for (int i = 0; i < codeInfos.size(); i++)
        {
			PbCodeInfo model = codeInfos.get(i);

			PbJSONObject subJson = new PbJSONObject();
			subJson.put("2", PbSTD.IntToString(model.MarketID), false);
			subJson.put("3", model.ContractID, false);
			jsArray.add(subJson.getString());
        }

		PbJSONObject requestJS = new PbJSONObject();
		requestJS.put("1", jsArray.getString(), true);
		String requestContent = requestJS.toJSONString();
		mRequestIds[3] = PbHQController.getInstance().HQSubscribe(mSrcPagerId, mDstPagerId, 0, requestContent);
	}
    private PbZqGdPopWindow mGdPopWindow;

   private PbModuleObject mModuleObject;
	/**
	 * Builds a function 7107 request for the given code. It uses the selected account, or an empty
	 * string when the index is out of range, along with the seat value for the code's trade market
	 * and a fixed key "626". The request number goes to slot 4.
	 */
	private void submitOrder(PbCodeInfo selectedCode)
	{
		PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (pbTradeData == null)
			return;

        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(selectedCode.MarketID, selectedCode.GroupOffset);
        String szGDZH = "";
        if (mGdzhList != null && mSelectedGdzhIndex < mGdzhList.size()) {
            szGDZH = mGdzhList.get(mSelectedGdzhIndex).mGdzh;
        }

        String szXWH =pbTradeData.GetXWHFromMarket(tradeMarket);

        JSONObject jsOrder = new JSONObject();
        jsOrder.put("54", tradeMarket);
        jsOrder.put("512", selectedCode.ContractID);
        jsOrder.put("52", szGDZH);
        jsOrder.put("161", szXWH);
        jsOrder.put("626", "e");
        String requestData = jsOrder.toString();
        int cid = pbTradeData.cid;

        mRequestIds[4] = ((PbTradeRequestService)mModuleObject.mModuleObj).WTRequest(mSrcPagerId, mDstPagerId, cid, 7107, requestData);
	}

	/**
	 * Resets the selection and the form fields, but mSelectedCode and mMaxCount keep their values.
	 */
	protected void cleanView()
	{
		mSelectedPosition = -1;
		mMaxAmountView.setText("");
		mCodeNameView.setText("");
		mAvailableCountView.setText("");
		mCountEdit.setText("");
	}

    /**
     * Back finishes the activity. "All" fills the field with mMaxCount and moves the cursor to the
     * end. Confirm shows the typed amount in a dialog, and only its positive button calls
     * submitRepay, where the remaining checks are made.
     */
    @Override
    public void onClick(View v)
	{
        int id = v.getId();
		if(id == R.id.img_public_head_left_back)
		{
			finish();
		}
		else if(id == R.id.btn_quanbu)// 现券全部
		{
			if (mSelectedCode != null)
			{
				mCountEdit.setText(PbSTD.IntToString(mMaxCount));
				mCountEdit.setSelection(PbSTD.IntToString(mMaxCount).length());
			}
		}
		else if(id == R.id.btn_huanquan_confirm)// 现券还券
		{
			String amount = mCountEdit.getText().toString();
			PbAlertDialog dialog = new PbAlertDialog(this).builder();
			dialog.setTitle("现券还券").setMsg("还券数量：" + amount)
					.setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new OnClickListener() {
						public void onClick(View v) {
							submitRepay();
						}
					}).setNegativeButton("取消", new OnClickListener() {
						public void onClick(View v) {
						}
					}).show();
		}

    }

	/**
	 * Sends nothing without a trade session, a selected code, a non-empty list and an in-range
	 * selected row. The request carries the row's key "383" value and the raw text of the count
	 * field as "607", and its number is stored in slot 5. The matching reply clears the form and
	 * re-queries the list.
	 */
	private void submitRepay()
	{
		PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (pbTradeData == null)
			return;

		if (mSelectedCode == null) {
			return;
		}

		if (mListData == null || mListData.isEmpty()) {
			return;
		}

		// 未选中列表条目时不提交
		if (mSelectedPosition < 0 || mSelectedPosition >= mListData.size()) {
			return;
		}

		String szGDZH = "";
        if (mGdzhList != null && mSelectedGdzhIndex < mGdzhList.size()) {
            szGDZH = mGdzhList.get(mSelectedGdzhIndex).mGdzh;
        }

		String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(mSelectedCode.MarketID, mSelectedCode.GroupOffset);
		String szXWH =pbTradeData.GetXWHFromMarket(tradeMarket);

		JSONObject item = (JSONObject) mListData.get(mSelectedPosition);

		String orderNo = item.getAsString("383");
		String count = mCountEdit.getText().toString();
		JSONObject jsOrder = new JSONObject();
		jsOrder.put("54", tradeMarket);
		jsOrder.put("512", mSelectedCode.ContractID);
		jsOrder.put("52", szGDZH);
		jsOrder.put("383", orderNo);
		jsOrder.put("607", count);

		String requestData = jsOrder.toString();
        int cid = pbTradeData.cid;

        mRequestIds[5] = ((PbTradeRequestService)mModuleObject.mModuleObj).WTRequest(mSrcPagerId, mDstPagerId, cid, 7104, requestData);
	}


	/**
	 * Digit keys, including "00", append their button text to the end of the field regardless of
	 * cursor position. Clear empties the field, delete drops the last character, and done hides
	 * the keyboard. The four ratio keys fill the field with mMaxCount divided by 4, 3, 2 and 1.
	 */
	View.OnClickListener mKeyboardClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.btn_price_0
					|| id == R.id.btn_price_1
					|| id == R.id.btn_price_2
					|| id == R.id.btn_price_3
					|| id == R.id.btn_price_4
					|| id == R.id.btn_price_5
					|| id == R.id.btn_price_6
					|| id == R.id.btn_price_7
					|| id == R.id.btn_price_8
					|| id == R.id.btn_price_9
					|| id == R.id.btn_count_1
					|| id == R.id.btn_count_2
					|| id == R.id.btn_count_3
					|| id == R.id.btn_count_4
					|| id == R.id.btn_count_5
					|| id == R.id.btn_count_6
					|| id == R.id.btn_count_7
					|| id == R.id.btn_count_8
					|| id == R.id.btn_count_9
					|| id == R.id.btn_count_0|| id == R.id.btn_count_00)
			{
				String szNum = ((Button) v).getText().toString();
				if(szNum != null){
					String szNewValue = mCountEdit.getText().toString()+szNum;
					mCountEdit.setText(szNewValue);
				}
			}
			else if(id == R.id.btn_count_clear)
			{
				// 清空
				mCountEdit.setText("");
			}
			else if(id == R.id.btn_count_del)
			{
				// 删除
				if(mCountEdit.getText().length()>0){
					String beforSelString = mCountEdit.getText().toString();
					String afterSelString = beforSelString.substring(0,beforSelString.length()-1);
					mCountEdit.setText(afterSelString);
				}
			}
			else if(id == R.id.btn_count_wc)
			{
				mCountKeyBoard.dismiss();
			}
			else if(id == R.id.btn_count_first)
			{
				fillCountByRatio(4);
			}
			else if(id == R.id.btn_count_second)
			{
				fillCountByRatio(3);
			}
			else if(id == R.id.btn_count_third)
			{
				fillCountByRatio(2);
			}
			else if(id == R.id.btn_count_fourth)
			{
				fillCountByRatio(1);
			}
		}
	};

	/**
	 * closeProgress runs first and discards a showing dialog, so a new one is built. A dialog that
	 * exists but is not showing is reused as is.
	 */
	protected void showProgress()
	{
		closeProgress();

		if (mProgressDialog == null) {

			mProgressDialog = new Dialog(this, R.style.AlertDialogStyle);
			mProgressDialog.setContentView(R.layout.pb_hq_progress_list_loading);
			final TextView mTextView = (TextView) mProgressDialog.findViewById(R.id.loading_text);
			mTextView.setText("请求中，请稍候......");
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
	}

	/**
	 * Acts only when the dialog is showing; otherwise the reference is left in place.
	 */
	protected void closeProgress()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Closes the progress dialog, then asks the user to log in again. Confirming runs UI command
	 * 802002 through PbUIManager.
	 */
	private void showReloginDialog()
	{
		this.closeProgress();

		PbAlertDialog mAlertDialog = new PbAlertDialog(mContext).builder();
		mAlertDialog
				.setTitle("提示")
				.setMsg("在线时间超时，请重新登录")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setPositiveButton("确认", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						PbUICommand uiCommand = new PbUICommand(802002, PbRZRQTradeXQHQActivity.this,
								intent, false);
						PbUIManager.getInstance().execUICommand(uiCommand);
					}
				}).show();
	}

	/**
	 * Integer division truncates. For example, a maximum of 1000 gives 250 for ratio 4 and 333 for
	 * ratio 3, and a maximum of 0 always gives 0.
	 */
	private void fillCountByRatio(int nRatio)
	{
		int amount = mMaxCount / nRatio;
		mCountEdit.setText(PbSTD.IntToString(amount));
	}
}
