/*
 * Binds each row of an instrument list: a name and code column plus a horizontally scrolling strip
 * of quote fields whose order comes from title settings. For each row, getView reads live quote
 * data from PbHQDataManager and splits option and TL names into a name and a code. It marks
 * alarmed instruments and main-contract flags with inline icons, then fills each column through
 * setFieldValue. The constructor calls updateNewTitle before any row is built, and findAlarm fills
 * the alarm map that isAlarmed reads during binding. Tapping a row copies the whole list into
 * global data and runs UI command 801001 with that row's market, code, group flag and index.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.adapter.PbBaseHQAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PbTOfferSelfHQRightListAdapter extends PbBaseHQAdapter
{
	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<PbNameTableItem> dataList;
	/**
	 * Column field ids in display order; entry i is the field shown by child i of a row's scroll
	 * strip.
	 */
	private ArrayList<Integer> titleIds;
	private ArrayList<PbMyTitleSetting> titleSettings;
	private int titleCount; // 行情状态列数
	
	private int listType = 5;
	private PbStockRecord cachedRecord;
	private int touchPosition;
	private int pageId;
	private PbSelfStockFragment fragment;
	
	/**
	 * Keys are the market id as an int followed directly by the contract code, e.g. market 1000
	 * and code 600000 give 1000600000; findAlarm writes this form and isAlarmed reads it.
	 */
	HashMap<String, String> alarmCodes = new HashMap<String, String>();
	/**
	 * Bounds are set once in the constructor to the intrinsic size, which an ImageSpan needs to
	 * draw the icon at a visible size.
	 */
	private Drawable alarmIcon, zhlyIcon, zlhyIcon;
	public PbTOfferSelfHQRightListAdapter(Application mApplication, Context con,
			PbSelfStockFragment pbSlefStockFragment, ArrayList<PbNameTableItem> scData, boolean mainApp, int type,
			int pageId, Activity activity)
	{
		super(con);
		context = con;
		this.activity = activity;
		dataList = scData;
		this.pageId = pageId;
		listType = type;
        fragment = pbSlefStockFragment;

		// Rows are inflated with the activity's context and so take its theme.
		inflater = LayoutInflater.from(activity);
		// Must run before any getView, since building a row uses titleCount and binding uses
		// titleIds.
		updateNewTitle();

		alarmIcon =  context.getResources().getDrawable(R.drawable.alarm_iocn);
		alarmIcon.setBounds(0, 0, alarmIcon.getIntrinsicWidth(), alarmIcon.getIntrinsicHeight());
		zhlyIcon = context.getResources().getDrawable(R.drawable.pb_icon_zhly);
		zhlyIcon.setBounds(0, 0, zhlyIcon.getIntrinsicWidth(), zhlyIcon.getIntrinsicHeight());

		zlhyIcon = context.getResources().getDrawable(R.drawable.pb_icon_zlhy_ci);
		zlhyIcon.setBounds(0, 0, zlhyIcon.getIntrinsicWidth(), zlhyIcon.getIntrinsicHeight());
	}

	public int getmTPosition()
	{
		return touchPosition;
	}

	public void setmTPosition(int mTPosition)
	{
		touchPosition = mTPosition;
	}

	public void updateNewTitle()
	{
		// Settings are fetched only on the two supported pages; elsewhere titleSettings stays
		// null, titleIds ends empty and titleCount stays 0.
		if (isSupportedPage())
		{
			titleSettings = PbNewSelfDataManager.getInstance().getTitleSettingArray_DZ();
		}

		titleIds = new ArrayList<Integer>();
		if (titleSettings != null && titleSettings.size() > 0)
		{
			for (PbMyTitleSetting setting : titleSettings)
			{
				// Each id must be a decimal string, otherwise parseInt throws
				// NumberFormatException.
				titleIds.add(Integer.parseInt(setting.id));
			}
			// Left unchanged when the settings are null or empty, so an earlier count survives a
			// reload that yields no settings.
			titleCount = titleIds.size();
		}
	}

	public ArrayList<PbNameTableItem> getDatas()
	{
		return dataList;
	}

	/**
	 * Only swaps the reference and does not notify; the list redraws after a later
	 * notifyDataSetChanged.
	 */
	public void setDatas(ArrayList<PbNameTableItem> scData)
	{
		dataList = scData;
	}

	public int getCount()
	{
		if (dataList == null)
		{
			return 0;
		}

		return dataList.size();
	}

	public Object getItem(int position)
	{
		if (dataList == null)
		{
			return null;
		}

		// A position outside the list throws from ArrayList.get.
		return dataList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@SuppressWarnings({ "deprecation" })
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// New rows are built once here and reused through the holder; the column views are added
		// from titleCount as it stands at this moment.
		if (convertView == null)
		{
			synchronized (this)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pb_hq_stock_right_listview_item, null);

				LinearLayout hvItemLayout = (LinearLayout) convertView.findViewById(R.id.hv_item);
				holder.hvItemLayout = hvItemLayout;
				holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.nameLayout);
				holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
				holder.lineView = convertView.findViewById(R.id.line_item);

				PbObserverCHScrollView hsv = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);
                if (fragment != null)
                {
                    // Only rows on the two supported pages hand their scroll view to the fragment.
                    if (isSupportedPage()) {
                        fragment.addHViews(hsv);
                    }
                }
				holder.chartScroll = hsv;
				
				int headItemWidth = getHeadItemWidthPx();
				int rightItemWidth = getRightItemWidthPx();
				
				ViewGroup.LayoutParams layoutParams = holder.nameLayout.getLayoutParams();
				layoutParams.width = headItemWidth;
				holder.nameLayout.setLayoutParams(layoutParams);

				holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.item1);
				holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.item1_code);
				
				setNameSize(holder.nameText);
				setCodeSize(holder.codeText);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						rightItemWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;

				addTextViewToViewHolder(0, titleCount,
						hvItemLayout, params);

				// Records the font mode the row was built with, so binding can detect a reused row
				// built under the other mode.
				convertView.setTag(R.id.ll_right, Boolean.valueOf(isBigFont));
				convertView.setTag(holder);
			}
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final PbNameTableItem item = (PbNameTableItem) getItem(position);
		if (item == null)
		{
			return null;
		}

		final PbStockRecord sRecord = new PbStockRecord();
		PbStockRecord oRecord = new PbStockRecord();
		final PbStockBaseInfoRecord infoRecord = new PbStockBaseInfoRecord();

		// Option rows also load the underlying instrument's quote into oRecord, using the market
		// and code from sRecord.OptionRecord with group flag 0. Without OptionRecord, and for all
		// non-options, oRecord is null, and only non-options load base info.
		if (PbDataTools.isStockQiQuan(item.MarketID) || PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag) || PbDataTools.isStockGZQiQuan(item.MarketID, item.GroupFlag))
		{
			PbHQDataManager.getInstance().getHQData(sRecord, item.MarketID, item.ContractID,
					item.GroupFlag);
			if (sRecord.OptionRecord != null)
			{
				PbHQDataManager.getInstance().getHQData(oRecord, sRecord.OptionRecord.StockMarket,
						sRecord.OptionRecord.StockCode, 0);
			} else
			{
				oRecord = null;
			}
		} else
		{
			PbHQDataManager.getInstance().getHQData(sRecord, item.MarketID, item.ContractID,
					item.GroupFlag);
			PbHQDataManager.getInstance().getStockBaseInfo(infoRecord, item.MarketID, item.ContractID);
			oRecord = null;
		}
		String stockName  = item .ContractName;
		String stockCode = PbViewTools.getStringByFieldID(sRecord, 10);
		String tlCode = "";
		// Copies the exchange contract id from the list item when the quote lacks one, before the
		// columns are formatted from sRecord.
		if(TextUtils.isEmpty(sRecord.ExchContractID) && !TextUtils.isEmpty(item.ExchContractID))
		{
			sRecord.ExchContractID = item.ExchContractID;
		}
		
		boolean isQihuo=PbDataTools.isStockGZQiQuan(item.MarketID, item.GroupFlag)
				|| PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)
				|| PbDataTools.isStockQiQuan(item.MarketID);
		if (isQihuo) {
			stockName = item.ContractName;	
			stockCode = PbViewTools.getStringByFieldID(sRecord, 10);

	         ArrayList<String> listOne = new ArrayList<String>();
	         // When the name splits, the first part replaces the name and the second replaces the
	         // code.
	         if(PbDataTools.separateStringByGouGuorCP(stockName, listOne))
	         {
	        		 stockName = listOne.get(0);
	        		 stockCode = listOne.get(1); 
	         }
			
		}else if(PbHQDefine.STOCK_ATTR.STOCK_TL == PbDataTools.getStockAttr(PbSTD.IntToString(item.MarketID), item.ContractID)){
			ArrayList<String> listOne = new ArrayList<String>();
			// TL names are split only when exactly two parts come back; tlCode then becomes
			// non-empty and selects the code styling below.
			if (PbDataTools.tlStockSeparateString(item.ContractName, listOne) && listOne.size() == 2)
			{
				stockName = listOne.get(0);
				tlCode = listOne.get(1);
			}
		}
	     
		Boolean tagBigFont = (Boolean)convertView.getTag(R.id.ll_right);
		// A reused row built under the other font mode has its sizes re-applied and its columns
		// refreshed. Its tag is then updated so this runs once per change.
		if (tagBigFont.booleanValue() != isBigFont)
		{
			PbLog.d("listView getItem refresh isBigFont="+isBigFont+",isBigFontTag="+tagBigFont);
			//字体
			setNameSize(holder.nameText);
			if(!TextUtils.isEmpty(tlCode))
			{
				setNameSize(holder.codeText);
			}
			else
			{
				setCodeSize(holder.codeText);
			}
			refreshTextViewToViewHolder(holder.hvItemLayout);
			convertView.setTag(R.id.ll_right, Boolean.valueOf(isBigFont));
		}
		
		// Listeners are recreated on each bind so they carry this row's current position.
		holder.nameLayout.setOnClickListener(new clickListener(position, holder));
		holder.hvItemLayout.setOnClickListener(new clickListener(position, holder));

		// With no columns configured, the row is returned before any text, colour or background is
		// set.
		if (titleCount <= 0)
		{
			return convertView;
		}

		if (isAlarmed(item)) {
			// The placeholder after the name is replaced by the alarm icon: for name ABC the text
			// is "ABC [yj]" and the span covers indices 4 to 8, exactly "[yj]".
			SpannableString ss = new SpannableString(stockName + " [yj]");
			ImageSpan span = new ImageSpan(alarmIcon, ImageSpan.ALIGN_BASELINE);
			ss.setSpan(span, stockName.length()+1, stockName.length()+5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.nameText.setText(ss);
		} else {
			holder.nameText.setText(stockName);
		}
		
		// A TL row shows its split code and skips the main-contract check.
		if (!TextUtils.isEmpty(tlCode)) {
			holder.codeText.setText(tlCode);
			setNameSize(holder.codeText);
		}
		else 
		{
			if(isQihuo){
				setNameSize(holder.codeText);
			}else{
				setCodeSize(holder.codeText);
			}
			
			// Flags 1 and 2 pick different icons; for code ABCD the text "ABCD [main]" gets the
			// span over 5 to 11, exactly "[main]".
			int zhlyFlag = PbDataTools.getStockZhlyFlag(item.MarketID, item.ContractID, item.GroupFlag);
			if(zhlyFlag == 1){
				SpannableString ss = new SpannableString( stockCode + " [main]");
				ImageSpan span = new ImageSpan(zhlyIcon, ImageSpan.ALIGN_BASELINE);
				ss.setSpan(span, stockCode.length()+1, stockCode.length()+7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.codeText.setText(ss);
			}
			else if(zhlyFlag ==2){
				SpannableString ss = new SpannableString( stockCode + " [main]");
				ImageSpan span = new ImageSpan(zlhyIcon, ImageSpan.ALIGN_BASELINE);
				ss.setSpan(span, stockCode.length()+1, stockCode.length()+7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.codeText.setText(ss);
			}else{
				holder.codeText.setText(stockCode);
			}
		}

		int titleSize = holder.hvItemLayout.getChildCount();
		// Child i is paired with titleIds entry i, and children that are not TextViews still use
		// up their index, so a row must not hold more children than there are title ids.
		for (int i = 0; i < titleSize; i++)
		{
			if (!(holder.hvItemLayout.getChildAt(i) instanceof TextView))
			{
				continue;
			}

			final TextView text = (TextView) holder.hvItemLayout.getChildAt(i);

			setFieldValue(text, titleIds.get(i), sRecord, oRecord, infoRecord, convertView);
		}
		
		// While isZXUPDOWN is false, each bind asks the fragment to request sorting, so a refresh
		// triggers it once per visible row.
		if(fragment.isZXUPDOWN == false){
			fragment.requestOptionalSorting();
		}
		
		// Theme colours are applied on every bind so that reused rows follow the current theme.
		convertView.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());
		holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
		
		// 期货 期权 代码颜色
		if(isQihuo){
			holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
		}else if(!TextUtils.isEmpty(tlCode)){
			holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
		} else{
			holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_19"));
		}
		holder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));

		return convertView;
	}

	/**
	 * Only these two page ids load title settings and register scroll views with the fragment.
	 */
	private boolean isSupportedPage() {
		return pageId == 803000 
				|| pageId == 803002;
	}

	class ViewHolder
	{
		LinearLayout hvItemLayout;
		LinearLayout nameLayout;
		LinearLayout rightLayout;
		View lineView;
		PbObserverCHScrollView chartScroll;
		PbAutoScaleTextView nameText;
		PbAutoScaleTextView codeText;
	}

	class clickListener implements View.OnClickListener, View.OnTouchListener
	{
		private int position;
		private ViewHolder holder;

		public clickListener(int position, ViewHolder holder)
		{
			this.position = position;
			this.holder = holder;
		}

		public void onClick(View v)
		{
			// Continues only when isClickAllowed returns true.
			if (!PbBaseFragment.isClickAllowed()) // 通用有效连点区间
				return;

			// Only this row's own layouts trigger the jump.
			if (v == holder.rightLayout || v == holder.hvItemLayout
                    || v == holder.nameLayout)
			{
				holder.rightLayout.setPressed(true);

                holder.rightLayout.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());	
				// When needShowRegisterPage(801001) is true, the jump is abandoned after the
				// pressed state has been set.
				if(PbRegisterManager.getInstance().needShowRegisterPage(801001)){
					return;
				}
				PbNameTableItem item = dataList.get(position);

				// Stock option rows do nothing when the config does not support them.
				if(PbDataTools.isStockQiQuan(item.MarketID) && !PbStockOptionConfigBean.getInstance().isHQSupportGPQQ()){
					return;
				}
				
				// Rows with market 0 never navigate.
				if(item.MarketID == 0){
					return;
				}

				// The global array is replaced with the whole list, so the stockindex sent in the
				// intent indexes into that array.
				PbGlobalData.getInstance().mCurrentStockArray.clear();
				PbGlobalData.getInstance().mCurrentStockArray.addAll(dataList);

				Intent intentJump = new Intent();
				intentJump.putExtra("market", item.MarketID);
				intentJump.putExtra("code", item.ContractID);
				intentJump.putExtra("groupflag", item.GroupFlag);
				intentJump.putExtra("stockindex", position);
				
				PbUICommand jumpCommand = new PbUICommand(
						801001,
						activity, intentJump, false);
				
				PbUIManager.getInstance().execUICommand(jumpCommand);
			}
		}

		public boolean onTouch(View v, MotionEvent event)
		{
			// Only logs; returning false leaves the event unconsumed, so click handling still
			// runs.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				PbLog.d("pbQiHuoFragment", "unRegHandler");
			}

			return false;
		}
	}

	/**
	 * Rebuilds the map from scratch and skips entries that are not PbCodeInfo; the redraw lets
	 * visible rows add or drop the alarm icon.
	 */
	public void findAlarm(List<Object> alarmStockList) {
		alarmCodes.clear();
		for (Object obj : alarmStockList) {
			if (obj != null && obj instanceof PbCodeInfo) {
				alarmCodes.put((int) ((PbCodeInfo) obj).MarketID + ((PbCodeInfo) obj).ContractID, ((PbCodeInfo) obj).ContractID);
			}
		}
		notifyDataSetChanged();
	}

	private boolean isAlarmed(PbNameTableItem item) {
		// Builds the key exactly as findAlarm does: the int market followed by the contract code.
		return alarmCodes.containsKey((int) item.MarketID+item.ContractID);
	}

}
