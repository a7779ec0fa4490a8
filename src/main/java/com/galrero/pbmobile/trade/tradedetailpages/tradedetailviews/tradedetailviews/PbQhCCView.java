/*
 * Shows the account's futures and option positions as a list and keeps their floating profit and
 * loss current. A full refresh turns the "data" array of a position JSON reply into one
 * PbFutureOption per row. Each row gets its quote market and code, its name, its quantities, its
 * icons, its expiry text and its profit and loss. The rows are then handed to the adapter through
 * ExpandingUtils. A light refresh keeps the rows and only recomputes profit and loss for the rows
 * on screen, using fresh quote records. Rows hold the raw average price and quantities so that
 * this light refresh can recompute without the original JSON.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.adapter.PbQHQQTradePositionListViewAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.ExpandingUtils;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Row taps are forwarded to a layout inside the row, so tapping anywhere on a row acts like
 * tapping that layout.
 */
public class PbQhCCView extends LinearLayout implements AdapterView.OnItemClickListener {
	protected Context mContext;

	private DisplayMetrics screenMetrics;
	private View contentView;

	private ListView listView;
	private PbQHQQTradePositionListViewAdapter adapter;

	/**
	 * Passed to the adapter at construction, so adapter rows can post messages through it.
	 */
	private Handler handler = null;
	/**
	 * Stays null until the first full refresh; refreshVisiblePl treats null as "nothing built yet"
	 * and returns.
	 */
	private JSONArray cachedData = null;

	public PbQhCCView(Context context, Handler handler) {
		super(context);
		this.mContext = context;
		this.handler = handler;

		initScreenMetrics();
		initView(context);
	}

	private void initScreenMetrics() {
		screenMetrics = PbViewTools.getScreenSize(mContext);
	}

	private void initView(Context context) {
		contentView = LayoutInflater.from(context).inflate(R.layout.pb_jy_qh_cc_view, null);
		// When isWPLogin() is true, the qh_jy_ky header column is set INVISIBLE rather than GONE,
		// so it still takes its width and the other columns keep their positions.
		if(PbGlobalData.getInstance().isWPLogin()){
			contentView.findViewById(R.id.qh_jy_ky).setVisibility(View.INVISIBLE);
		}

		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);
		setFocusable(true);
		setFocusableInTouchMode(true);

		// 持仓列表
		if (listView == null) {
			// The adapter starts with an empty list; rows only appear after updateData or
			// reloadData builds them from JSON.
			listView = (ListView)contentView.findViewById(R.id.pb_qq_trade_cc_listview);
			listView.setOnItemClickListener(this);
			// 实例化
			adapter  = new PbQHQQTradePositionListViewAdapter(mContext, new ArrayList<PbFutureOption>(), handler);
			listView.setAdapter(adapter);
		}

		initViewColors();

		addView(contentView);
		setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	public void initViewColors() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.rl_qh_cc_tab, "c_4_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.lLayout_order_list_header, "c_4_4");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_contract, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.qh_jy_kcky, "c_1_10");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.qh_jy_ky, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_average_price, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_fudongyingku, "c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.divider, "c_4_12");
	}

	/**
	 * Re-notifies the adapter once an expand or collapse animation ends, so row content held back
	 * during the animation gets drawn.
	 */
	public void setupExpansionLayoutListener() {
		IExpandingListLayout listener = ExpandingUtils.getParentDelegate(getContext());
		if (listener != null) {
			listener.setOnExpandingFinishedListener(new IExpandingListLayout.OnExpandingListener() {
				@Override
				public void onExpandingStart() {
					// Nothing to do
				}

				@Override
				public void onExpandingEnd() {
					notifyDataSet();
				}

				@Override
				public void onCollapseStart() {
					// Nothing to do
				}

				@Override
				public void onCollapseEnd() {
					notifyDataSet();
				}
			});
		}
	}

	private void refreshFromJson(JSONObject json) {
		ArrayList<PbFutureOption> adapterData = buildPositionList(json);
		// The rows are built right away, but installing them is passed as a callback so
		// ExpandingUtils decides when the adapter receives them.
		ExpandingUtils.notifyDataChangedIfNotExpanding(getContext(), () -> setAdapterData(adapterData));
	}

	private void setAdapterData(ArrayList<PbFutureOption> adapterData) {
		adapter.setDatas(adapterData);
		adapter.notifyDataSetChanged();
	}

	public void notifyDataSet() {
		adapter.notifyDataSetChanged();
	}

	public void resetCurrentIndex() {
		// An index of -1 clears the row selection.
		adapter.setCheckedIndex(-1);
		adapter.notifyDataSetChanged();
	}

	private ArrayList<PbFutureOption> buildPositionList(JSONObject json) {
		if (cachedData == null) {
			cachedData = new JSONArray();
		}
		// The cache is cleared before refilling, so rows from an earlier reply never mix with the
		// new ones.
		cachedData.clear();

		ArrayList<PbFutureOption> positionData = new ArrayList<>();
		// A missing "data" key gives an empty list, which clears the displayed positions.
		JSONArray data = (JSONArray) json.get("data");
		if (data != null) {
			cachedData.addAll(data);

			int count = cachedData.size();
			for (int i = 0; i < count; i++) {
				PbFutureOption futureOptionData = new PbFutureOption();

				JSONObject item = (JSONObject) cachedData.get(i);

				// 组合持仓要做折算
				JSONArray zuhePositionArray = (JSONArray) item.get("1008");
				// The size of the "1008" array is stored as the row's zszyCount; a missing array
				// leaves the default.
				if (zuhePositionArray != null) {
					futureOptionData.zszyCount =  zuhePositionArray.size();
				}

				// 合约代码
				String tradeCode = item.getAsString("63");
				futureOptionData.setTradeCode(tradeCode);
				// 合约市场
				String tradeMarket = item.getAsString("54");
				futureOptionData.setTradeMarket(tradeMarket);

				int hqMarket;
				PbCodeInfo codeInfo = null;
				String hyname = "";
				short groupFlag = 0;
				String hqCode;
				// The mapping from the quote table is preferred; the conversion in the else branch
				// only fills in when no current trade data exists or no mapping is found.
				PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
				if (currentTradeData != null) {
					codeInfo = currentTradeData.getHQCodeInfoFromTrade(tradeMarket, tradeCode);
				}
				if (codeInfo != null) {
					// 在行情表中找到对应数据, 使用标准行情市场和行情代码
					hqMarket = codeInfo.MarketID;
					hqCode = codeInfo.ContractID;
				} else {
					// 在行情表中未找到对应数据, 使用交易市场和代码的转换方式
					StringBuffer hqCodeBuffer = new StringBuffer();
					StringBuffer hqNameBuffer = new StringBuffer();
					// This path also writes a name into hqNameBuffer, and that name takes priority
					// over the name from the quote table further down.
					hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hqCodeBuffer, hqNameBuffer);

					hqCode = hqCodeBuffer.toString();
					hyname = hqNameBuffer.toString();
				}
				// 市场
				futureOptionData.setHqMarket((short)hqMarket);
				// 代码
				futureOptionData.setHqCode(hqCode);

				// 查行情表的板块信息
				PbNameTableItem tableItem = PbHQDataManager.getInstance().getNameTableItem((short)hqMarket, hqCode);
				// With no name-table item, groupFlag stays 0, so the option checks below run with
				// a group flag of 0.
				if (tableItem != null) {
					groupFlag = tableItem.GroupFlag;
					futureOptionData.setGroupFlag(groupFlag);
					// The table's ContractName is used only when the conversion gave no name.
					hyname =  TextUtils.isEmpty(hyname) ? tableItem.ContractName : hyname;
				}

				// 卖出数量
				String mssl = item.getAsString("244");
				futureOptionData.setMSSL(PbSTD.StringToInt(mssl));
				// 期货期权
				boolean is_qhqq = PbDataTools.isStockQHQiQuan(hqMarket, groupFlag);
				futureOptionData.setQHQQ(is_qhqq);
				boolean is_gzqq = PbDataTools.isStockGZQiQuan(hqMarket, groupFlag);
				futureOptionData.setGZQQ(is_gzqq);

				// 套保标志
				String tbbz = item.getAsString("119");
				if (tbbz != null && !tbbz.isEmpty()) {
					// 期货或者期权
					futureOptionData.setTBBZ(tbbz);
				}

				// 合约名称
				if (hyname == null || hyname.isEmpty()) {
					hyname = "";
				}

				// Name fallback order is: converted name, then the table name, then the JSON "64"
				// value, then the trade code itself.
				if (hyname == null || hyname.isEmpty()) {
					hyname = item.getAsString("64");
				}
				if (hyname == null || hyname.isEmpty()) {
					hyname = item.getAsString("63");
				}
				if (is_qhqq || is_gzqq) {
					StringBuilder hyname_d = new StringBuilder();
					ArrayList<String> hynames = new ArrayList<>();
					// The name is split onto two lines only when separateStringByGouGuorCP reports
					// success; otherwise the one-line name is kept.
					if (PbDataTools.separateStringByGouGuorCP(hyname, hynames)) {
						// 字符串可区分购沽名称
						hyname_d.append(hynames.get(0)).append("\n")
								.append(hynames.get(1));
						hyname = hyname_d.toString();
					}
				}
				futureOptionData.setHyName(hyname);

				// 买卖标志
				String _59 = item.getAsString("112");
				float _59_val = PbSTD.StringToValue(_59);
				// Only a flag value of 0 counts as long; any other value, including an unparsable
				// one, is treated as short.
				boolean is_long = _59_val == 0;
				futureOptionData.setMMBZ(is_long);

				// 持仓数量
				String ccNum = item.getAsString("135");
				// The quantity is parsed as a float and then truncated, so "12.0" is shown as
				// "12".
				float ccNum_f = PbSTD.StringToValue(ccNum);
				futureOptionData.setCcNum(PbSTD.IntToString((int) ccNum_f));

				// 可用数量
				String kyNum = item.getAsString("137");
				float kyNum_f = PbSTD.StringToValue(kyNum);
				futureOptionData.setKyNum(PbSTD.IntToString((int) kyNum_f));

				PbStockRecord stockRecord = new PbStockRecord();
				boolean hasPbStockRecord = false;
				if (is_qhqq || is_gzqq) {
					// 期权显示图标
					if (!is_long) {
						// 期权义务显示保证金图标
						futureOptionData.setImage_three(PbContractDetailUtil.getBaoIconResId());
					}

					// The quote record decides whether the expiry icon, the expiry text and the
					// margin are filled in at all; without a record they stay at their defaults.
					hasPbStockRecord = PbHQDataManager.getInstance().getHQData(stockRecord, (short) hqMarket, hqCode, 0);

					// 期权需要期权图标
					// 到期日
					if (hasPbStockRecord) {
						futureOptionData.setImage_two(PbContractDetailUtil.getQiIconResId());

						String strikeDate = "";
						if (stockRecord.OptionRecord != null) {
							strikeDate = PbViewTools.getStringByFieldID(stockRecord, 308);
						}
						futureOptionData.setDueDate(strikeDate);

						// 距离到期天数
						int days = 0;
						if (stockRecord.OptionRecord != null) {
							// Days to expiry are counted from the market's trade date, not from
							// the device clock.
							int marketTradeDateInfo = PbHQDataManager.getInstance().getMarketTradeDate(hqMarket);
							days = PbViewTools.getDaysDruationFromToday(marketTradeDateInfo, stockRecord.OptionRecord.StrikeDate);
						}
						futureOptionData.setDays(days);

						String dueDays = "";
						// Example: 5 days gives the remaining-days text with 5. At 0 days a long
						// holder sees 0 days left, while a short holder sees the
						// waiting-for-exercise text. Negative days leave the text empty.
						if (days > 0) {
							dueDays = String.format("剩余%d天", days);
						} else if (days == 0) {
							if (is_long) {
								dueDays = "剩余0天";
							} else {
								// 期权义务方并且当天为行权日
								dueDays = "等待权利方行权";
							}
						}
						futureOptionData.setDueDays(dueDays);

						// The margin is always formatted to two decimals; a missing value is
						// passed through StringToValue and formatted like any other.
						String baozhengjin = item.getAsString("152");
						baozhengjin = String.format("%.2f", PbSTD.StringToValue(baozhengjin));
						futureOptionData.setBaoZJ(baozhengjin);
					}


				} else {
					hasPbStockRecord = PbHQDataManager.getInstance().getHQData(stockRecord, (short) hqMarket, hqCode, 0);
				}

				// 图标
				int image_one = getPositionImageRes(is_qhqq || is_gzqq, is_long, tradeMarket, item);
				futureOptionData.setImage_one(image_one);

				// 均价
				String avgPrice = item.getAsString("136");
				String avgPriceFormat = "";
				if (hasPbStockRecord) {
					short nPriceDecimal = stockRecord.PriceDecimal;
					try {
						float price = PbSTD.StringToValue(avgPrice);
						// Shows one decimal more than the contract's PriceDecimal. Example:
						// PriceDecimal 2 builds "%.3f", so 12.5 becomes "12.500". If formatting
						// throws, the text stays empty.
						avgPriceFormat = String.format(String.format("%%.%df", nPriceDecimal + 1), price);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Without a quote record, the raw price has its trailing zeros removed, or the
					// row shows "----" when the price is empty.
					if (!TextUtils.isEmpty(avgPrice)) {
						avgPriceFormat = PbSTD.subZeroAndDot(avgPrice);
					} else {
						avgPriceFormat = "----";
					}
				}

				futureOptionData.setAveragePrice(avgPriceFormat);
				// The unformatted price is kept so refreshVisiblePl can recompute profit and loss
				// without the JSON.
				futureOptionData.setOriginalAveragePrice(avgPrice);

				// 浮动盈亏
				String fudongyingkui = "----";
				// Profit and loss needs a current quote; without a record the row keeps "----".
				if (hasPbStockRecord) {
					String xianjia = PbViewTools.getStrPriceByFieldNo(5, stockRecord);
					fudongyingkui = PbTradeDetailUtils.calFloatingGain(is_long, xianjia, avgPrice, mssl, ccNum);
					fudongyingkui = PbTradeDetailUtils.formatWithDigits(fudongyingkui, 2);
				}
				futureOptionData.setFDYK(fudongyingkui);

				positionData.add(futureOptionData);
			}
		}

		return positionData;
	}

	/**
	 * Recomputes floating profit and loss only for the rows on screen and redraws them in place,
	 * without rebuilding the list.
	 */
	private void refreshVisiblePl() {
		if (cachedData == null ||
				adapter == null ||
				listView == null) {
			return;
		}

		ArrayList<PbFutureOption> datas = adapter.getDatas();
		if (datas == null) {
			return;
		}

		int visibleFirstPosition = listView.getFirstVisiblePosition();
		visibleFirstPosition = Math.max(visibleFirstPosition, 0);
		// One extra row past the visible children is included, then clamped to the list size.
		// Example: first visible row 3, 5 children and 20 rows give i = 3 through 8.
		int visibleLastPosition = visibleFirstPosition + listView.getChildCount() + 1;
		visibleLastPosition = Math.min(visibleLastPosition, datas.size());
		for (int i = visibleFirstPosition; i < visibleLastPosition; i++) {

			PbFutureOption data = datas.get(i);
			int hqMarket;
			String hqCode;

			boolean is_qhqq_d = data.isQHQQ();
			boolean is_gzqq_d = data.isGZQQ();
			boolean is_long_d = data.getMMBZ();

			hqMarket = data.getHqMarket();
			hqCode = data.getHqCode();

			CharSequence originalAveragePrice = data.getOriginalAveragePrice();
			// A missing average price or quantity falls back to "0" before the calculation.
			String oldEarnString = originalAveragePrice != null ? originalAveragePrice.toString() : "0";
			CharSequence ccNum = data.getCcNum();
			String ccQuantity = ccNum != null ? ccNum.toString() : "0";

			int mssl = data.getMSSL();
			PbStockRecord stockRecord = new PbStockRecord();
			// For options, the calculation only runs when the record also has an OptionRecord;
			// otherwise the row gets "----" passed through formatWithDigits. Non-options skip that
			// check.
			if (is_qhqq_d || is_gzqq_d) {
				if (PbHQDataManager.getInstance().getHQData(stockRecord, (short) hqMarket, hqCode, 0)) {
					String xianjia = PbViewTools.getStrPriceByFieldNo(5, stockRecord);
					String floatingProfit = "----";
					if (stockRecord.OptionRecord != null) {
						floatingProfit = PbTradeDetailUtils.calFloatingGain(is_long_d, xianjia, oldEarnString, String.valueOf(mssl), ccQuantity);
					}

					floatingProfit = PbTradeDetailUtils.formatWithDigits(floatingProfit, 2);

					data.setFDYK(floatingProfit);
				}

			} else {
				// 非期权
				if (PbHQDataManager.getInstance().getHQData(stockRecord, (short) hqMarket, hqCode, 0)) {
					String xianjia = PbViewTools.getStrPriceByFieldNo(5, stockRecord);
					String floatingProfit = PbTradeDetailUtils.calFloatingGain(is_long_d, xianjia, oldEarnString, String.valueOf(mssl), ccQuantity);
					floatingProfit = PbTradeDetailUtils.formatWithDigits(floatingProfit, 2);
					data.setFDYK(floatingProfit);
				}
			}

			// getChildAt returns null when the index falls outside the visible children, such as
			// the extra row counted above; that row is skipped.
			View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
			if (view != null) {
				adapter.getView(i, view, listView);
			}
		}


	}

	/**
	 * Picks the position icon from three things: option or future, long or short, and the value of
	 * "742" when the trade market supports close-today.
	 */
	private int getPositionImageRes(boolean is_qh_qq, boolean is_long, String tradeMarket, JSONObject currPbFutureOption) {
		int qiquan_balance = 0;
		if (PbTradeData.IsTradeMarketSupportPingJin(tradeMarket)) {
			// 品种是否支持平今
			String balance = currPbFutureOption.getAsString("742");	// 平昨，平今
			// A missing "742" value counts as 1. Any value other than 1 or 2, or a market without
			// close-today support, leaves the balance at 0 and gives the plain icon.
			int balance_i = 1;
			if (balance != null) {
				balance_i = PbSTD.StringToInt(balance);
			}
			if (balance_i == 1) {
				qiquan_balance = 1;
			} else if (balance_i == 2) {
				qiquan_balance = 2;
			}
		}
		int image_res;
		// Example: an option, long, with "742" = "2" gives pb_position_quanli_jin.
		if (is_qh_qq) {
			// 期权
			if (is_long) {
				// 权利
				switch (qiquan_balance) {
					case 1:
						image_res = R.drawable.pb_position_quanli_zuo;
						break;
					case 2:
						image_res = R.drawable.pb_position_quanli_jin;
						break;
					default:
						image_res = R.drawable.pb_position_quanli;
						break;
				}
			} else {
				// 义务
				switch (qiquan_balance) {
					case 1:
						image_res = R.drawable.pb_position_yiwu_zuo;
						break;
					case 2:
						image_res = R.drawable.pb_position_yiwu_jin;
						break;
					default:
						image_res = R.drawable.pb_position_yiwu;
						break;
				}
			}
		} else {
			// 期货
			if (is_long) {
				// 多仓
				switch (qiquan_balance) {
					case 1:
						image_res = R.drawable.pb_duozuo_qh;
						break;
					case 2:
						image_res = R.drawable.pb_duojin_qh;
						break;
					default:
						image_res = R.drawable.pb_duocang_qh;
						break;
				}
			} else {
				// 空仓
				switch (qiquan_balance) {
					case 1:
						image_res = R.drawable.pb_kongzuo_qh;
						break;
					case 2:
						image_res = R.drawable.pb_kongjin_qh;
						break;
					default:
						image_res = R.drawable.pb_kongcang_qh;
						break;
				}
			}
		}
		return image_res;
	}


	/**
	 * When either flag is set and the JSON is non-null, the rows are rebuilt from the JSON. With
	 * both flags false, the JSON is ignored and only the visible rows' profit and loss is
	 * recomputed.
	 */
	public void updateData(JSONObject json, boolean should_refresh, boolean should_sort) {
        if (should_refresh || should_sort) {
            if (json != null) {
                refreshFromJson(json);
            }
        } else {
            refreshVisiblePl();
        }
	}

	/**
	 * Forces a full rebuild; a null reply is ignored and the current rows are kept.
	 */
	public void reloadData(JSONObject json) {
		if (json == null) {
			return;
		}
		refreshFromJson(json);
	}

	/**
	 * Same as updateData with both flags false.
	 */
	public void updateListView() {
        refreshVisiblePl();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //When tap item in list -> to trigger collapse layout
        View arrowLayout = view.findViewById(R.id.qq_trade_cc_layout);
        // Rows without that layout ignore the tap.
        if(arrowLayout != null){
            arrowLayout.performClick();
        }
	}
}
