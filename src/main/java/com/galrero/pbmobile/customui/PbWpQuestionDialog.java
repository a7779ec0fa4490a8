/*
 * Shows a modal dialog that asks the user to answer one of several security questions and sends
 * the answer for checking. The caller creates it with a JSON array of question objects, calls
 * builder() to inflate the layout and create the Dialog, then calls show(). When the array has
 * more than one entry, tapping the question opens a drop-down list built from field "7069" of each
 * entry, and the chosen row index is stored in mSelectItemIndex. The verify button reads the
 * selected entry and the typed answer, then sends them on a background thread through
 * PbJYDataManager.Request_CheckDA together with the market, account and client ids given to the
 * constructor.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbWpQuestionDialog implements OnClickListener
{
	private Context mContext;
	private Dialog  mDialog;
	private TextView mTitleView;
	private ImageView mBackBtn;
	private TextView mQuestionView;
	private EditText mAnswerEditText;
	private Button mVerifyBtn;
	private LinearLayout mQuestionLinearLayout;
	private DisplayMetrics mScreenMetrics = null;
	private PopupWindow mPopupWindow = null;
	/**
	 * Index into mQuestionArray of the question currently shown. It starts at 0 to match the first
	 * entry that builder() displays, only a popup row click changes it, and both submitAnswer and
	 * the adapter's highlight read it.
	 */
	private int mSelectItemIndex = 0;
	/**
	 * These four fields are filled by submitAnswer just before the request thread starts, and
	 * requestCheck reads them from that thread.
	 */
	private String mQuestionId = "";
	private String mQuestionTypeId = "";
	private String mQuestionTitle = "";
	private String mAnswer = "";
	private ListView mPopupListView;
	private JSONArray mQuestionArray = null;
	/**
	 * These ids are passed unchanged to Request_CheckDA, and submitAnswer only sends the request
	 * when marketType is 0 or greater.
	 */
	int marketType ;
	int accountId ;
	int clientId ;

	public PbWpQuestionDialog(Context context, int nMarketId, int nAccountId, int nClientId, JSONArray questionArray)
	{
		marketType = nMarketId;
		accountId = nAccountId;
		clientId = nClientId;
		mContext = context;
		// A null or empty array leaves mQuestionArray null, so builder() keeps the layout's own
		// question text and leaves the question row not clickable.
		if(questionArray != null && !questionArray.isEmpty()) {
			mQuestionArray = questionArray;
		}
	}
	
	/**
	 * Must run before setCancelable, setCanceledOnTouchOutside and show, because they use mDialog
	 * without a null check. It returns this so the calls can be chained.
	 */
	public PbWpQuestionDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(mContext).inflate(R.layout.pb_wp_question_dialog, null);

		mTitleView = (TextView) view.findViewById(R.id.tv_public_head_middle_name);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText("二次认证");

		mBackBtn = (ImageView) view.findViewById(R.id.img_public_head_left_back);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		setThemeColor(view);
		
		mQuestionView = (TextView)view.findViewById(R.id.tv_question);
		// Shows the first entry by default, which matches the starting value 0 of
		// mSelectItemIndex.
		if(mQuestionArray != null && mQuestionArray.size() > 0){
			JSONObject item = (JSONObject) mQuestionArray.get(0);
			mQuestionView.setText(item.getAsString("7069"));
		}
		mAnswerEditText = (EditText)view.findViewById(R.id.edit_answer);
		mVerifyBtn = (Button)view.findViewById(R.id.btn_qa_verify_down);
		mVerifyBtn.setOnClickListener(this);
		mQuestionLinearLayout = (LinearLayout) view.findViewById(R.id.ll_question);

		// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
		// here to the drawable's minimum size.
		Drawable drawable= mContext.getResources().getDrawable(R.drawable.pb_trade_login_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// The arrow and the click handler are added only when there are at least two questions;
		// with one question there is nothing to pick.
		if(mQuestionArray != null && mQuestionArray.size() > 1){
			mQuestionView.setCompoundDrawables(null, null, drawable, null);
			mQuestionView.setOnClickListener(this);
		}else {
			mQuestionView.setCompoundDrawables(null, null, null, null);
            mQuestionView.setClickable(false);
        }
		mDialog = new Dialog(mContext, R.style.EditDialogStyle);
		mDialog.setContentView(view);
		return this;
	}

	/**
	 * Each call finds a view by resource id inside vi and applies the theme colour named by the
	 * key string, for either its background or its text.
	 */
	private void setThemeColor(View vi)
	{
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(vi, R.id.ll_wp_question_root, "c_4_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(vi, R.id.ind_wp_question_title, "c_2_1");

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(vi, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(vi, R.id.tv_notice, "c_1_6");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(vi, R.id.line_top, "c_4_12");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(vi, R.id.ll_question, "c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(vi, R.id.tv_question_field, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(vi, R.id.tv_question, "c_1_6");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(vi, R.id.line_bottom, "c_4_12");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(vi, R.id.ll_answer, "c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(vi, R.id.tv_answer_field, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(vi, R.id.edit_answer, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(vi, R.id.btn_register_hqyzm, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(vi, R.id.btn_register_hqyzm, "c_4_7");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(vi, R.id.line_answer_bottom, "c_4_12");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(vi, R.id.btn_qa_verify_down, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(vi, R.id.btn_qa_verify_down, "c_6_3");

	}

	public PbWpQuestionDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public PbWpQuestionDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void show() {
		mDialog.show();
	}
	public boolean isShowing()
	{
		if(mDialog == null)
		    return false;
		return mDialog.isShowing();
	}
	public void dismiss()
	{
	    if(mDialog != null && mDialog.isShowing())
	        mDialog.dismiss();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        if(mDialog != null)
        {
            mDialog.setOnDismissListener(listener);
        }
    }

	/**
	 * Shows a dialog that cannot be cancelled with only a confirm button; the button's listener
	 * does nothing itself.
	 */
	private void showAlert(final String content)
	{
		PbAlertDialog alert = new PbAlertDialog(mContext);
		alert.builder().setTitle("提示").setMsg(content).setCancelable(false).setCanceledOnTouchOutside(false)
				.setPositiveButton("确认", new OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).show();
	}

	/**
	 * Reads the selected entry of mQuestionArray at mSelectItemIndex. For example, after the user
	 * picks the third row, index 2 is used, and fields "7069", "7067" and "7068" of
	 * mQuestionArray.get(2) become the title, id and type id.
	 */
	private void submitAnswer()
	{
		mAnswer = mAnswerEditText.getText().toString();
		mQuestionTitle =((JSONObject) mQuestionArray.get(mSelectItemIndex)).getAsString("7069");
		mQuestionId =((JSONObject) mQuestionArray.get(mSelectItemIndex)).getAsString("7067");
		mQuestionTypeId =((JSONObject) mQuestionArray.get(mSelectItemIndex)).getAsString("7068");
		// An empty title or an empty answer stops here with an alert, and no request is sent.
		if(TextUtils.isEmpty(mQuestionTitle) || TextUtils.isEmpty(mAnswer))
		{
			showAlert("问题答案不能为空，请重新输入！");
			return;
		}
		if(marketType >= 0)
		{
			// The fields are written before Thread.start, so the new thread sees their values.
			// When marketType is negative the method returns without any request or message.
			new Thread(() -> requestCheck()).start();
		}


	}

	private void requestCheck()
	{
		PbJYDataManager.getInstance().Request_CheckDA(marketType, accountId, clientId, mQuestionId, mQuestionTypeId, mAnswer);
	}
	@Override
	public void onClick(View v) {
		// The back button only dismisses the dialog, and the question view reaches this method
		// only when builder() registered it for two or more questions.
		int vId = v.getId();
		if(vId == R.id.btn_qa_verify_down)
		{
			submitAnswer();
		}else if(vId == R.id.img_public_head_left_back){
			dismiss();
		}
		else if(vId == mQuestionView.getId()){
			// Returning early keeps a second tap from showing the popup again while it is open.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				return;
			}

			// The popup and its list are built on the first tap only and reused after that, so its
			// rows come from mQuestionArray as it was at that moment.
			if (mPopupWindow == null) {
				showPopupWindow();
			}
			// The list drops down below the whole question row, not just below the text.
			mPopupWindow.showAsDropDown(mQuestionLinearLayout);
		}
	}

	/**
	 * Builds the popup without showing it: it takes the full screen width and wraps its content
	 * height, and it is focusable so it takes input while open.
	 */
	private void showPopupWindow(){
		LayoutInflater Inflater = LayoutInflater.from(mContext);
		View popView = Inflater.inflate(R.layout.pb_trade_login_popwindow, null);
		mScreenMetrics = PbViewTools.getScreenSize(mContext);
		int screenWidth = mScreenMetrics.widthPixels;
		mPopupWindow = new PopupWindow(popView,screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_3")));
		mPopupWindow.setFocusable(true);
		mPopupListView = (ListView) popView.findViewById(R.id.lv_trade_login_popwindow);
		ArrayList<String> list = new ArrayList<String>();
		// The rows are in the same order as the array, so a row's position equals its index in
		// mQuestionArray, and the row click stores that position as mSelectItemIndex.
		for (int i = 0; i < mQuestionArray.size(); i++) {
			list.add(((JSONObject) mQuestionArray.get(i)).getAsString("7069"));
		}
		WTAdapter wtAdapter = new WTAdapter(mContext, list);
		mPopupListView.setAdapter(wtAdapter);
	}

	/**
	 * Row adapter for the question popup; it reads and writes the dialog's mSelectItemIndex,
	 * mQuestionView and mPopupWindow.
	 */
	class WTAdapter extends BaseAdapter
	{
		private ArrayList<String> mItems;
		private Context mContext;

		private TextView mNameView;
		private ImageView mCheckView;

		public WTAdapter(Context context, ArrayList<String> items) {
			this.mContext = context;
			this.mItems = items;
		}

		@Override
		public View getView(final int potition, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so no check mark or colour
			// carries over from a recycled row.
			convertView = View.inflate(mContext, R.layout.pb_trade_login_popwindow_lv_item, null);
			RelativeLayout mRotation = (RelativeLayout) convertView.findViewById(R.id.rl_login_pop_item);
			mNameView = (TextView) convertView.findViewById(R.id.tv_login_pop_item_name);
			mCheckView = (ImageView) convertView.findViewById(R.id.iv_login_pop_item_check);
			mNameView.setText(mItems.get(potition));

			// Every row starts in the normal colour, and only the row at mSelectItemIndex is
			// switched to the highlight colour with its check mark shown.
			mNameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

			int selectPotItion = mSelectItemIndex;
			if (potition == selectPotItion) {
				mNameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
				mCheckView.setVisibility(View.VISIBLE);

			}
			// A row click records the position as the selected question, shows its text in the
			// dialog, and closes the popup.
			mRotation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectItemIndex = potition;
					mQuestionView.setText(mItems.get(potition));
					if(mPopupWindow != null)
						mPopupWindow.dismiss();
				}
			});
			View divider_Line = convertView.findViewById(R.id.line_pop_bottom);
			divider_Line.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
			convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			if(mItems == null)
				return null;
			return mItems.get(position);
		}

		@Override
		public int getCount() {
			if(mItems == null)
				return 0;
			return mItems.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
}
