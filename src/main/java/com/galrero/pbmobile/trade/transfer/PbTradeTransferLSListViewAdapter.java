/*
 * Binds a list of transfer record items to rows of the records list, one inflated row per item,
 * with view holders reused through convertView. Each row shows operation, time, amount, bank,
 * status, remark and serial number. Any missing value becomes ----. The operation and amount
 * depend on mYZYWBZ: code 4 takes the amount from mYHYE, and codes 1, 2 and 3 take it from mZZJE.
 */
package com.galrero.pbmobile.trade.transfer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.trade.PbTradeTransferLSItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;

import java.util.ArrayList;

public class PbTradeTransferLSListViewAdapter extends BaseAdapter {
	public Context mContext;
	/**
	 * Kept by reference, so the list the caller passed in is what each bind reads; a null list
	 * makes the adapter report no rows.
	 */
	private ArrayList<PbTradeTransferLSItem> items;
	
	public PbTradeTransferLSListViewAdapter(Context context, ArrayList<PbTradeTransferLSItem> items){
		mContext = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		if (items != null)
			return items.size();
		else 
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list give null, which getView turns into a row of dashes.
		if (position >= 0 && position < getCount()){
			return items.get(position);
		}else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View View = null;
		// A new row is inflated and its views looked up once, then stored as the tag so reused
		// rows skip the lookups.
		if (convertView == null){
			holder = new ViewHolder();
			LayoutInflater factory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the row's layout params come from the list rather
			// than from the layout root.
			View = factory.inflate(R.layout.pb_trade_transfer_liushui_item, null);
			holder.operateText = (PbTextView) View.findViewById(R.id.tv_operate_value);
			holder.timeText = (PbTextView) View.findViewById(R.id.tv_time_value);
			holder.moneyText = (PbTextView) View.findViewById(R.id.tv_money_value);
			holder.bankText = (PbTextView) View.findViewById(R.id.tv_bank_value);
			holder.stateText = (PbTextView) View.findViewById(R.id.tv_state_value);
			holder.remarkText = (PbTextView) View.findViewById(R.id.tv_beizhu_value);
			holder.serialNoText = (PbTextView) View.findViewById(R.id.tv_lsh_value);
			holder.lineView = (PbThemeView) View.findViewById(R.id.line_item);
			View.setTag(holder);
		} else {
			View = convertView;
			holder = (ViewHolder)convertView.getTag();
		}		
		PbTradeTransferLSItem item = (PbTradeTransferLSItem) getItem(position);
		if (item != null){
			// The flag is compared as text, so a code of 4 matches only the exact string 4; an
			// unknown non-empty code shows dashes for both operation and amount.
			if (!TextUtils.isEmpty(item.mYZYWBZ)) {
				if (item.mYZYWBZ.equals(String.valueOf('4'))) {
					if (!TextUtils.isEmpty(item.mYZYWSM))
						holder.operateText.setText(item.mYZYWSM);
					else
						holder.operateText.setText("----");
					if (!TextUtils.isEmpty(item.mYHYE)) {
						// The formatted balance is written back into the item, so later binds of
						// the same row format the already formatted value.
						item.mYHYE = PbSTD.subZeroAndDot(item.mYHYE);
						holder.moneyText.setText(item.mYHYE);
					} else
						holder.moneyText.setText("----");
				} else if (item.mYZYWBZ.equals(String.valueOf('1'))) {
					if (!TextUtils.isEmpty(item.mYZYWSM))
						holder.operateText.setText(item.mYZYWSM);
					else
						holder.operateText.setText("----");
					if (!TextUtils.isEmpty(item.mZZJE)) {
						item.mZZJE = PbSTD.subZeroAndDot(item.mZZJE);
						holder.moneyText.setText(item.mZZJE);
					} else
						holder.moneyText.setText("----");
				} else if (item.mYZYWBZ.equals(String.valueOf('2'))) {
					if (!TextUtils.isEmpty(item.mYZYWSM))
						holder.operateText.setText(item.mYZYWSM);
					else
						holder.operateText.setText("----");
					if (!TextUtils.isEmpty(item.mZZJE)) {
						item.mZZJE = PbSTD.subZeroAndDot(item.mZZJE);
						holder.moneyText.setText(item.mZZJE);
					} else
						holder.moneyText.setText("----");
				} else if (item.mYZYWBZ.equals(String.valueOf('3'))) { // 3指定存管银行
					if (!TextUtils.isEmpty(item.mYZYWSM))
						holder.operateText.setText(item.mYZYWSM);
					else
						holder.operateText.setText("指定存管银行");
					if (!TextUtils.isEmpty(item.mZZJE)) {
						item.mZZJE = PbSTD.subZeroAndDot(item.mZZJE);
						holder.moneyText.setText(item.mZZJE);
					} else
						holder.moneyText.setText("----");
				}else{
					holder.operateText.setText("----");
					holder.moneyText.setText("----");
				}

			}else{
				// Without a business flag the amount comes from mZZJE and is shown as received,
				// without PbSTD.subZeroAndDot.
				if (!TextUtils.isEmpty(item.mYZYWSM))
					holder.operateText.setText(item.mYZYWSM);
				else
					holder.operateText.setText("----");
				if (!TextUtils.isEmpty(item.mZZJE))
					holder.moneyText.setText(item.mZZJE);
				else
					holder.moneyText.setText("----");
			}
			// Date and time are joined with one space: date A and time B give A B. A date alone
			// keeps a trailing space, and a time alone is shown by itself.
			if (!TextUtils.isEmpty(item.mZZRQ) || !TextUtils.isEmpty(item.mZZSJ)){
				String time = "";
				if (!TextUtils.isEmpty(item.mZZRQ))
					time = item.mZZRQ + " ";
				if (!TextUtils.isEmpty(item.mZZSJ))
					time += item.mZZSJ;
				holder.timeText.setText(time);
			}else {
				holder.timeText.setText("----");
			}
			if (!TextUtils.isEmpty(item.mYHMC))
				holder.bankText.setText(item.mYHMC);
			else
				holder.bankText.setText("----");
			if (!TextUtils.isEmpty(item.mYZYWZTSM))
				holder.stateText.setText(item.mYZYWZTSM);
			else
				holder.stateText.setText("----");
			if (!TextUtils.isEmpty(item.mJGSM))
				holder.remarkText.setText(item.mJGSM);
			else
				holder.remarkText.setText("----");
			if (!TextUtils.isEmpty(item.mLSXH))
				holder.serialNoText.setText(item.mLSXH);
			else
				holder.serialNoText.setText("----");
		} else {
			// Every text view is reset here because a reused row could still show the previous
			// item's values.
			holder.operateText.setText("----");
			holder.timeText.setText("----");
			holder.moneyText.setText("----");
			holder.bankText.setText("----");
			holder.stateText.setText("----");
			holder.remarkText.setText("----");
			holder.serialNoText.setText("----");
		}
		return View;
	}

	class ViewHolder {
		PbTextView operateText;// 操作
		PbTextView timeText;// 时间
		PbTextView moneyText;// 金额
		PbTextView bankText;// 银行
		PbTextView stateText;// 状态
		PbTextView remarkText;// 备注
		PbTextView serialNoText;// 流水号
		PbThemeView lineView;
	}
}
