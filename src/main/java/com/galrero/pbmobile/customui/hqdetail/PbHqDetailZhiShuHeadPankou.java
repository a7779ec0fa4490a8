/*
 * Builds the header quote panel for an index-style instrument from two inflated sub-layouts: a
 * middle block and a drop-down block added after it. The constructors inflate and bind both blocks
 * once. After that, each setData call passes the record to the base class first, then fills both
 * blocks from numbered record fields, with PbViewTools supplying the text and colours. The more
 * icon flips the inherited mShowMore flag and reports the new value to the inherited listener. A
 * theme change reloads only that icon's image.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqDetailZhiShuHeadPankou extends PbHqDetailHeadPanKou
		implements PbOnThemeChangedListener {
	private View middleView;
	private TextView nowPrice;
	private TextView change;
	private TextView openLabel;
	private TextView prevCloseLabel;
	private TextView volumeLabel;
	private TextView turnoverLabel;
	private PbAutoScaleTextView openValue;
	private PbAutoScaleTextView prevCloseValue;
	private PbAutoScaleTextView volumeValue;
	private PbAutoScaleTextView turnoverValue;

	private View xialaView;
	private TextView riseLabel;
	private TextView flatLabel;
	private TextView fallLabel;

	private TextView riseValue;
	private TextView flatValue;
	private TextView fallValue;

	public PbHqDetailZhiShuHeadPankou(Context context) {
		this(context, null);
	}

	public PbHqDetailZhiShuHeadPankou(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		// Inflating with attachToRoot false returns the sub-layout's own root rather than this
		// view, so the fields hold the block roots and the addView calls below attach each block
		// exactly once.
		middleView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_zhishu_middle_tvs_portrait, this,false);
		xialaView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_zs_middle_tvs_xiala_portrait, this,false);

		addView(middleView);
		addView(xialaView);

		// Binding must come after inflation because each bind method looks up its child views
		// inside the root inflated above.
		bindMiddleViews();
		bindXialaViews();
	}

	/**
	 * 下拉时，需要显示的字段控件
	 */
	private void bindXialaViews() {
		if (xialaView != null) {
			// The drop-down block is forced visible here, and nothing in this class hides it
			// again.
			xialaView.setVisibility(View.VISIBLE);

			riseLabel = (TextView) xialaView.findViewById(R.id.tv_detail_xh_shangzhang_name);
			flatLabel = (TextView) xialaView.findViewById(R.id.tv_detail_xh_pingpan_name);
			fallLabel = (TextView) xialaView.findViewById(R.id.tv_detail_xh_xd_name);

			riseValue = (TextView) xialaView.findViewById(R.id.tv_detail_xh_shangzhang_zhi);
			flatValue = (TextView) xialaView.findViewById(R.id.tv_detail_xh_pingpan_zhi);
			fallValue = (TextView) xialaView.findViewById(R.id.tv_detail_xh_xd_zhi);
		}

	}

	/**
	 * Fills the drop-down block: fields 42, 43 and 44 go to the rise, flat and fall value views.
	 * The background uses the same field-5 colour as the middle block so the two blocks match. A
	 * null record leaves the previous values on screen.
	 */
	private void setXialaData(PbStockRecord stockRecord) {
		if (xialaView != null && stockRecord != null) {
			xialaView.setBackgroundColor(PbViewTools.getColorByFieldBcgMiddle(stockRecord, 5));
			riseValue.setText(PbViewTools.getStringByFieldID(stockRecord, 42));
			fallValue.setText(PbViewTools.getStringByFieldID(stockRecord, 44));
			flatValue.setText(PbViewTools.getStringByFieldID(stockRecord, 43));
		}
	}

	private void bindMiddleViews() {
		if(middleView != null) {
			nowPrice = (TextView) middleView.findViewById(R.id.tv_detail_now_price);
			change = (TextView) middleView.findViewById(R.id.tv_detail_zd);

			openLabel = (TextView) middleView.findViewById(R.id.tv_detail_jinkai_name);
			prevCloseLabel = (TextView) middleView.findViewById(R.id.tv_detail_zuoshou_name);
			volumeLabel = (TextView) middleView.findViewById(R.id.tv_detail_chengjiaoliang_name);
			turnoverLabel = (TextView) middleView.findViewById(R.id.tv_detail_huanshoulv_name);

			openValue = (PbAutoScaleTextView) middleView.findViewById(R.id.tv_detail_jinkai);
			prevCloseValue = (PbAutoScaleTextView) middleView.findViewById(R.id.tv_detail_zuoshou);
			volumeValue = (PbAutoScaleTextView) middleView.findViewById(R.id.tv_detail_chengjiaoliang);
			turnoverValue = (PbAutoScaleTextView) middleView.findViewById(R.id.tv_detail_huanshoulv);
			// The fourth label's text is overwritten from a string resource at bind time, so the
			// text declared in the layout for it never shows.
			turnoverLabel.setText(mContext.getResources().getString(R.string.IDS_ChengJiaoE));
			ivMore = (ImageView) middleView.findViewById(R.id.iv_detail_more);
			// The icon is loaded by resource name through the theme manager, and onThemeChanged
			// reloads the same name.
			PbThemeManager.getInstance().setImageResource(ivMore, "pb_detail_pankou_zhishu_more");
			ivMore.setOnClickListener(this::onMoreClick);
		}
	}

	/**
	 * Toggles the inherited flag and then reports the new state. If no listener is set, the flag
	 * still flips, so a listener attached later continues from whatever state the flag has
	 * reached.
	 */
	private void onMoreClick(View view) {
		mShowMore = !mShowMore;
		if (mMoreClickListener != null) {
			mMoreClickListener.moreClick(mShowMore);
		}
	}
	
	/**
	 * Public so callers can refresh the middle block alone, without the base class or the
	 * drop-down block. Every text and colour comes from PbViewTools by field ID, and nothing
	 * happens when the record is null.
	 */
	public void setMiddleViewData(PbStockRecord stockRecord) {
		if(middleView != null && stockRecord != null) {
			middleView.setBackgroundColor(PbViewTools.getColorByFieldBcgMiddle(stockRecord, 5));
			
			//现价
			nowPrice.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
			//涨跌幅		涨跌
			change.setText(PbViewTools.getStringByFieldID(stockRecord, 32) + space +
					PbViewTools.getStringByFieldID(stockRecord, 24));

			openValue.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
			prevCloseValue.setText(PbViewTools.getStringByFieldID(stockRecord, 1));
			// Volume text uses the four-argument overload of getStringByFieldID with null and
			// true, unlike the other values, which use the two-argument form.
			volumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 6,null,true));
			turnoverValue.setText(PbViewTools.getStringByFieldID(stockRecord, 7));

			nowPrice.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 5));
			change.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 32));
			
			// All four labels share one theme colour looked up by key, while each value takes a
			// colour that PbViewTools derives from the record.
			int labelColor = PbThemeManager.getInstance().getColorById("c_23_5");
			openLabel.setTextColor(labelColor);
			prevCloseLabel.setTextColor(labelColor);
			volumeLabel.setTextColor(labelColor);
			turnoverLabel.setTextColor(labelColor);
			
			openValue.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 2));
			prevCloseValue.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 1));
			volumeValue.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 6));
			turnoverValue.setTextColor(PbViewTools.getHeadPankouColorByFieldID(stockRecord, 15));
		}
	}


	@Override
	public void setData(PbStockRecord stockRecord, PbStockRecord stock3Day, PbStockBaseInfoRecord StockBaseInfo) {
		// The base class is updated first, then both blocks from the same record. The three-day
		// and base-info arguments are passed on to the base class and not read here.
		super.setData(stockRecord, stock3Day, StockBaseInfo);
		setMiddleViewData(stockRecord);
		setXialaData(stockRecord);
	}

	@Override
	public void onThemeChanged() {
		// Only the icon is reloaded; the text and background colours are recomputed on the next
		// setData call.
		PbThemeManager.getInstance().setImageResource(ivMore, "pb_detail_pankou_zhishu_more");
	}
}
