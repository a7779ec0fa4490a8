/*
 * Shows a table of futures and futures-option positions inside a LinearLayout, with header columns
 * sized from the screen width and a horizontal scroll view registered with the owning order
 * fragment. reloadData turns a JSON reply whose "data" array holds one object per position, plus
 * an optional second reply whose first entry supplies field "97", into PbFutureOption rows. It
 * appends a trailing total row and hands the list to the adapter. updateListView then recomputes
 * profit figures in place from fresh quote records for the listed codes, rebuilds the total row
 * and re-binds only the visible rows that changed. It does nothing until reloadData has run once,
 * because the refresh returns early while datas is still null.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.tradedetailpages.PbNewTradeOrderFragment;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.PbQHQQNewCCListViewAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Also listens for row clicks and for edge events from the horizontal scroll view, which drive the
 * left and right arrow hints in the header.
 */
public class PbQhNewCCView extends LinearLayout implements AdapterView.OnItemClickListener, PbObserverCHScrollView.ScrollViewListener
{
    protected Context mContext;
    private Handler handler;
    /**
     * Owns the row list; refreshProfitAndLoss reads the same PbFutureOption objects back from it
     * and edits them in place.
     */
    private PbQHQQNewCCListViewAdapter adapter;

    /**
     * Created once in setupListAndHeader; the null check there keeps a second setup call from
     * replacing the list or its adapter.
     */
    public PbTListView mCCListView;
	private View headerView;
	// 头的左右按钮
	private ImageView leftArrow, rightArrow;
	private PbCHScrollView hScrollView;
	private DisplayMetrics screenMetrics;

	private PbNewTradeOrderFragment tradeOrderFragment;  //添加传递过来的fragment
	/**
	 * Copy of the latest "data" array. It is cleared and refilled on every build, and its being
	 * non-null is what lets refreshProfitAndLoss run.
	 */
	private JSONArray datas;
    private View rootView;

    /**
     * The fragment must be non-null: setupListAndHeader calls it to register the scroll view, and
     * the adapter also receives it.
     */
    public PbQhNewCCView(Context context,Handler handler,PbNewTradeOrderFragment tradeFragment)
    {
        super(context);
        mContext = context;
        this.handler = handler;
        this.tradeOrderFragment = tradeFragment;
        initScreenMetrics();
        initView(context);
    }

    private void initScreenMetrics() {
		screenMetrics = PbViewTools.getScreenSize(mContext);
	}

	private void initView(Context context)
    {
        // Inflated with no parent, so the root's layout params from XML are not applied; they are
        // set by hand on the next line.
        rootView = LayoutInflater.from(context).inflate(R.layout.pb_jy_qh_new_cc_view, null); 
        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);


		// List, header widths and scroll registration must be set up before initViewColors, which
		// looks up the same views by id in rootView.
		setupListAndHeader();

        initViewColors();
        
        addView(rootView);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    private void setupListAndHeader() {
		// Only the list and adapter are guarded; arrows, widths and scroll registration are redone
		// on every call.
		if (mCCListView == null) {
			mCCListView = (PbTListView)rootView.findViewById(R.id.pb_trade_new_cc_listview);
			mCCListView.setOnItemClickListener(this);
			adapter = new PbQHQQNewCCListViewAdapter(mContext,
					new ArrayList<PbFutureOption>(),handler,
					tradeOrderFragment);
			mCCListView.setAdapter(adapter);
			mCCListView.disablePullRefresh();
		}
		leftArrow = (ImageView) rootView.findViewById(R.id.pb_qq_market_left_arrow);
		rightArrow = (ImageView) rootView
				.findViewById(R.id.pb_qq_market_right_arrow);
		// Starting state matches a scroll position at the left edge: only the right arrow hints
		// that more columns exist.
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
		hScrollView = (PbCHScrollView) rootView
				.findViewById(R.id.horizontalScrollView1);
		headerView = rootView.findViewById(R.id.hv_head);
		// 设置列宽
		int tableWidth=PbViewTools.getScreenSize(mContext).widthPixels-PbViewTools.dip2px(mContext, 20.0F);


        View tvContract = rootView.findViewById(R.id.tv_contract);      //合约
        ViewGroup.LayoutParams params = tvContract.getLayoutParams();
        // Multiplying before dividing keeps the truncation to a single step.
        params.width = tableWidth * 14 / 40;
        tvContract.setLayoutParams(params);

        // 可开，可用
        View llKcky = headerView.findViewById(R.id.rl_jy_kcky);
		
		params = llKcky.getLayoutParams();
		// The same width is reused for the average-price column below.
		int width = tableWidth*1 / 5;
		params.width = width;
		llKcky.setLayoutParams(params);



		// 成本
		View tvAvgPrice = headerView.findViewById(R.id.tv_average_price);
		params = tvAvgPrice.getLayoutParams();
		params.width = width;  //成本
		tvAvgPrice.setLayoutParams(params);


		// 浮动盈亏
		View tvFydyk = headerView.findViewById(R.id.tv_fudongyingku);
		params = tvFydyk.getLayoutParams();
		params.width = tableWidth*1 / 4;  //浮盈
		tvFydyk.setLayoutParams(params);

		// 盈利价差
		View tvYljc = headerView.findViewById(R.id.tv_yinglijiacha);
		params = tvYljc.getLayoutParams();
		params.width = tableWidth*1 / 4;  //盈利价差
		tvYljc.setLayoutParams(params);

		// 浮盈比例
		View tvFybl = headerView.findViewById(R.id.tv_fuyingbili);
		params = tvFybl.getLayoutParams();
		params.width =tableWidth*1 / 4; //浮盈比例
		tvFybl.setLayoutParams(params);

		// 保证金
		View tvBaozhengjin = headerView.findViewById(R.id.tv_baozhengjin);
		params = tvBaozhengjin.getLayoutParams();
		params.width =tableWidth*1 / 4;  //保证金
		tvBaozhengjin.setLayoutParams(params);

		// 仓位比例cang_wei_bili
		View tvCangweibl = headerView.findViewById(R.id.tv_cangweibl);
		params = tvCangweibl.getLayoutParams();
		params.width =tableWidth*1 / 4;  //仓位比例
		tvCangweibl.setLayoutParams(params);

		// 定市浮盈
		View tvDingshifuying = headerView.findViewById(R.id.tv_dingshifuying);
		params = tvDingshifuying.getLayoutParams();
		params.width =tableWidth*1 / 4;  //定市浮盈
		tvDingshifuying.setLayoutParams(params);

		// TAS
		View tvTasNum = headerView.findViewById(R.id.tv_tas_num);
		params = tvTasNum.getLayoutParams();
		params.width =tableWidth*1 / 4;  //TAS
		tvTasNum.setLayoutParams(params);

		// 注册横向滚动视图
		tradeOrderFragment.clearHScrollView();
		tradeOrderFragment.addHScrollView(hScrollView);
	}
    
    /**
     * Public so the colors can be applied again after a theme change; every view is found by
     * resource id inside rootView.
     */
    public void initViewColors() {
    	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qh_cc_tab, "c_4_2");
    	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.lLayout_order_list_header, "c_22_4");
		
  		// 字段
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_contract, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.qh_jy_kcky, "c_1_10");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.qh_jy_ky, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_average_price, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_fudongyingku, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_yinglijiacha, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_fuyingbili, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_baozhengjin, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_cangweibl, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_dingshifuying, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_tas_num, "c_1_7");
    	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.divider, "c_4_12");
    }

    

    /**
     * The list is always passed to the adapter, even when empty, so stale rows disappear when the
     * reply holds no positions.
     */
    private void applyOrderData(JSONObject root, JSONObject gzData) {
        ArrayList<PbFutureOption> options = buildFutureOptions(root, gzData);
        if (options != null && options.size() > 0) {
            // 如果TAS列没有值，则不显示
            try {
                // buildFutureOptions appends the total row last whenever it has at least one
                // position, so the last element carries the summed TAS quantity. For example, a
                // total of "3" shows the TAS column and "0" hides it.
                PbFutureOption totalRow = options.get(options.size() - 1);
                if (null != totalRow) {
                    CharSequence tasNum = totalRow.getTASNum();
                    // A null TAS text leaves the column's visibility unchanged; any exception here
                    // is swallowed and also leaves it as it was.
                    if (tasNum != null) {
                        int s = PbSTD.StringToInt(tasNum.toString());
                        if (s > 0) {
                            headerView.findViewById(R.id.tv_tas_num).setVisibility(View.VISIBLE);
                        } else {
                            headerView.findViewById(R.id.tv_tas_num).setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        // Set after the header update, so the column visibility is already right when rows are
        // redrawn.
        adapter.setDatas(options);
        adapter.notifyDataSetChanged();
    }

    public void notifyDataSet()
	{
		adapter.notifyDataSetChanged();
	}
	
	public void resetCurrentIndex() {
        // Index -1 clears the row selection in the adapter.
        adapter.setCheckedIndex(-1);
        adapter.notifyDataSetChanged();
    }

    /**
     * root must be non-null; reloadData checks this. If "data" is absent, datas is left empty and
     * an empty list is returned.
     */
    private ArrayList<PbFutureOption> buildFutureOptions(JSONObject root, JSONObject gzData) {
        if (datas == null) {
            datas = new JSONArray();
        }
        datas.clear();
        ArrayList<PbFutureOption> optionList = new ArrayList<>();

        JSONArray ccVector = (JSONArray) root.get("data");
        if (ccVector != null) {
            String dqqyText = "";
            // Any failure reading the second reply leaves dqqyText empty, and every row's position
            // ratio then shows "----".
            try {
                if (gzData != null) {
                    JSONArray gzDataArray = (JSONArray) gzData.get("data");
                    if (null != gzDataArray && gzDataArray.size() > 0) {
                        JSONObject gzJsonObject = (JSONObject) gzDataArray.get(0);
                        if (null != gzJsonObject) {
                            dqqyText = gzJsonObject.getAsString("97");
                        }
                    }
                }
            } catch (Exception e) {
            }


            // Entries are copied into datas so the field keeps the last reply after the method
            // returns.
            datas.addAll(ccVector);

            int count = datas.size();
            PbFutureOption statisticOption = null;
            // The total row exists only when there is at least one position; for 3 positions its
            // name is "合计(3)".
            if (count > 0) {
                statisticOption = new PbFutureOption();
                String nameString = String.format("合计(%d)", count);
                statisticOption.setHyName(nameString);
            }
            int ccNumTotal = 0;
            int canUserTotal = 0;
            int tasNumTotal=0;
            float fdykTotal = 0;
            float dingshifyTotal = 0;

            for (int i = 0; i < count; i++)
            {
                PbFutureOption option = new PbFutureOption();
                JSONObject cc = (JSONObject)datas.get(i);


                //是否zszy字段，有则记录其个数
                JSONArray zszyJson = (JSONArray)cc.get("1008");
                if(zszyJson != null){
                    option.zszyCount = zszyJson.size();
                }


                String contractId = cc.getAsString("63");   //合约代码
                String tradeMarket = cc.getAsString("54");  //市场
                option.setTradeCode(contractId);
                option.setTradeMarket(tradeMarket);
                int market = 0;
                String code = "";
                //获取当前的交易数据业务类对象
                PbTradeData mTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                // The quote market and code come from the current trade data when it knows the
                // contract. Otherwise the static converter fills the code and name buffers and
                // returns the market. Only the converter path supplies a name at this point.
                PbCodeInfo codeInfo = mTradeData != null ? mTradeData.getHQCodeInfoFromTrade(tradeMarket, contractId) : null; //根据交易的市场,代码,获取当前合约信息
                String contractName = "";
                if (codeInfo != null) {
                    market = codeInfo.MarketID;  //市场
                    code = codeInfo.ContractID;  //合约Id
                } else {
                    StringBuffer hqCodeBuffer = new StringBuffer();
                    StringBuffer hqNameBuffer = new StringBuffer();
                    //由交易市场和代码获取行情市场和代码
                    market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, contractId, hqCodeBuffer, hqNameBuffer);
                    code = hqCodeBuffer.toString();
                    contractName = hqNameBuffer.toString();
                }

                int marketForCurrent = 0;//市场
                marketForCurrent = market;

                option.setHqMarket((short) marketForCurrent);
                option.setHqCode(code);
                // The name-table entry supplies the group flag used by the option checks below.
                // Its name is used only if no name was found yet.
                PbNameTableItem nameItem = PbHQDataManager.getInstance().getNameTableItem((short) marketForCurrent, code);   //查询请求市场的请求code
                short groupFlag = 0;
                if (nameItem != null) {
                    groupFlag = nameItem.GroupFlag;
                    option.setGroupFlag(groupFlag);
                    if(TextUtils.isEmpty(contractName)){
                        contractName = nameItem.ContractName;
                    }
                }

                String msslStr = cc.getAsString("244");  //每合约的乘数
                // Multiplier from "244", kept as an int so refreshProfitAndLoss can pass it back
                // as text.
                int mLot = PbSTD.StringToInt(msslStr);
                option.setMSSL(mLot);

                boolean isQhQqOption = PbDataTools.isStockQHQiQuan(market, groupFlag);     //是否为期货期权
                option.setQHQQ(isQhQqOption);
                boolean isGzqqOption = PbDataTools.isStockGZQiQuan(market, groupFlag);
                option.setGZQQ(isGzqqOption);
                String tbbz = cc.getAsString("119");
                if (tbbz != null && !tbbz.isEmpty()){
                    option.setTBBZ(tbbz);
                }



                //名称为空时依次取字段64、63
                if (contractName == null) {
                    contractName = "";
                }
                if(contractName == null || contractName.isEmpty()){
                    contractName = cc.getAsString("64");   //名称
                }
                if(contractName == null || contractName.isEmpty()){
                    contractName = cc.getAsString("63");    //如果名称为空，显示代码
                }
                // For option contracts, a name that splits at 购 or 沽 is shown on two lines, first
                // part then second part; if it doesn't split, the name is left as one line.
                if(isQhQqOption || isGzqqOption){
                    StringBuilder sBuilder = new StringBuilder();
                    ArrayList<String> nameResult = new ArrayList<>();
                    if(PbDataTools.separateStringByGouGuorCP(contractName, nameResult)){ //以'购'或'沽'分割
                        sBuilder = sBuilder.append(nameResult.get(0)).append("\n").append(nameResult.get(1));
                        contractName = sBuilder.toString();
                    }

                }
                option.setHyName(contractName);   //合约名称


                //买卖标志，为0时为买方
                boolean isBuy = PbSTD.StringToValue(cc.getAsString("112")) == 0.0F;
                option.setMMBZ(isBuy);  //期权方向

                String ccNumStr = cc.getAsString("135");   //持仓数量
                // The shown quantity goes through a float and is truncated to an int, so "12.0" is
                // shown as "12". The total instead adds StringToInt of the raw text.
                option.setCcNum(PbSTD.IntToString((int) PbSTD.StringToValue(ccNumStr)));
                ccNumTotal+= PbSTD.StringToInt(ccNumStr);   //合计值

                String cankScore = cc.getAsString("137");     //可用数量
                option.setKyNum(PbSTD.IntToString((int) PbSTD.StringToValue(cankScore)));
                canUserTotal+= PbSTD.StringToInt(cankScore);

                //TAS数量 7093
                String tasNum = PbSTD.subZeroAndDot(cc.getAsString("7093"));
                option.setTASNum(tasNum);
                tasNumTotal += PbSTD.StringToInt(tasNum);


                PbStockRecord bzjRecord = new PbStockRecord();
                String baozhengjin = cc.getAsString("152");  //保证金
                float price;
                String buyAbandonStr;
                int digit = 0;
                boolean isHQData;
                String closeStr = "";
                String zushouStr = "";
                // Option contracts get extra icons and expiry text. The sell side gets the third
                // icon, and the second icon plus expiry, days and margin are set only when a quote
                // record is found.
                if(isQhQqOption || isGzqqOption){
                    if(!isBuy){
                        option.setImage_three(PbContractDetailUtil.getBaoIconResId());
                    }
                    isHQData = PbHQDataManager.getInstance().getHQData(bzjRecord, (short)marketForCurrent, code, 0);
                    if(isHQData){
                        option.setImage_two(PbContractDetailUtil.getQiIconResId());
                        if(bzjRecord.OptionRecord != null) {
                            zushouStr = PbViewTools.getStringByFieldID(bzjRecord, 308);  //到期日
                        }else{
                            zushouStr = "";
                        }
                        option.setDueDate(zushouStr);
                        int days= 0;
                        if(bzjRecord.OptionRecord != null) {
                            // Days remaining run from the market's trade date to the record's
                            // StrikeDate; without an OptionRecord the count stays 0.
                            days= PbViewTools.getDaysDruationFromToday(PbHQDataManager.getInstance().getMarketTradeDate(market),bzjRecord.OptionRecord.StrikeDate);    //剩余天数
                        }
                        option.setDays(days);
                        // For example, 5 days gives "剩余5天". At 0 days with a known strike date,
                        // the buyer sees "剩余0天" and the seller "等待权利方行权". At 0 days without one,
                        // the text is "剩余--天", and a negative count gives an empty string.
                        if(days > 0){
                            zushouStr = String.format("剩余%d天", days);
                        } else if (days == 0) {
                            if(bzjRecord.OptionRecord != null && bzjRecord.OptionRecord.StrikeDate > 0) {
                                if (isBuy) {
                                    zushouStr = "剩余0天";
                                } else {
                                    zushouStr = "等待权利方行权";
                                }
                            }else{
                                zushouStr = "剩余--天";
                            }
                        }else{
                            zushouStr = "";
                        }

                        option.setDueDays(zushouStr);  //剩余天数

                        // Margin is shown here with two decimals; it is set again later as
                        // baozhengjin through a different field.
                        option.setBaoZJ(String.format("%.2f",PbSTD.StringToValue(baozhengjin)));  //保证金
                    }
                }else{
                    // Non-option contracts still fetch the quote, because isHQData decides how
                    // every price column below is filled.
                    isHQData = PbHQDataManager.getInstance().getHQData(bzjRecord, (short)marketForCurrent, code, 0);
                }

                if (isQhQqOption || isGzqqOption){
                    // The first icon depends on contract type, side and the close-today flag; see
                    // getPositionIconResId.
                    option.setImage_one(getPositionIconResId(true, isBuy, tradeMarket, cc));
                }else{
                    option.setImage_one(getPositionIconResId(false,isBuy, tradeMarket, cc));    //根据平今仓位图标
                }


                String cbjStr = cc.getAsString("136");   //成本,平均价,计算字段
                String kccbjStr = cc.getAsString("139");   //开仓成本
                String yingliplStr = "";
                String fdykStr = "";
                String kccbjmyysrjr = "";
                // With a quote, the average price is shown with one more decimal than the
                // contract's price precision. For example, PriceDecimal 2 builds "%.3f" from
                // "%%.%df", so 3512.3456 shows as "3512.346".
                if(isHQData){
                    digit = bzjRecord.PriceDecimal;  //小数位
                    try{
                        price = PbSTD.StringToValue(cbjStr);
                        buyAbandonStr = String.format(String.format("%%.%df", digit+1), price);    //成本，平均价
                    }catch (Exception e){
                        buyAbandonStr = "";
                        e.printStackTrace();
                    }
                }else{
                    //平均价，成本
                    if (!TextUtils.isEmpty(cbjStr)) {
                        // Without a quote, the raw text is only trimmed, or "----" is shown when
                        // it is empty.
                        buyAbandonStr = PbSTD.subZeroAndDot(cbjStr);
                    }else{
                        buyAbandonStr = "----";
                    }
                    digit = 0;
                }
                option.setAveragePrice(buyAbandonStr);  //成本,平均价
                // The raw average price and open cost are kept on the row so refreshProfitAndLoss
                // can recompute profit without the JSON.
                option.setOriginalAveragePrice(cbjStr);
                option.setOriginalCBJ(kccbjStr);

                String fuyingbilStr = "";
                String dingshifuyingStr = "";

                if(isHQData){
                    // Price field 5 of the quote record is the price that both profit figures are
                    // measured against.
                    closeStr = PbViewTools.getStrPriceByFieldNo(5, bzjRecord);
                    //浮动盈亏
                    int intTasNum = PbSTD.StringToInt(tasNum);
                    // TAS quantity is excluded from profit: 10 held with 3 TAS computes on 7. Only
                    // the local text changes; the displayed quantity was already set from the full
                    // amount.
                    if (intTasNum>0){
                        ccNumStr = PbSTD.IntToString(PbSTD.StringToInt(ccNumStr) - intTasNum);   //扣除TAS数量
                    }
                    // Floating profit uses the average price from "136"; the second figure below
                    // uses the open cost from "139". Both are rounded to two digits before being
                    // summed into the totals.
                    fdykStr = PbTradeDetailUtils.calFloatingGain(isBuy, closeStr, cbjStr, msslStr,ccNumStr );
                    fdykStr = PbTradeDetailUtils.formatWithDigits(fdykStr,2);
                    fdykTotal += PbSTD.StringToValue(fdykStr);

                    //盈利价差
                    yingliplStr = PbTradeDetailUtils.calYingLiJiaCha(isBuy, closeStr, cbjStr);
                    //浮盈比例
                    fuyingbilStr = PbTradeDetailUtils.calFYBL(yingliplStr,cbjStr);

                    price = PbSTD.StringToValue(yingliplStr);   //盈利价差
                    // Price difference uses the same one-extra-decimal format as the average
                    // price.
                    kccbjmyysrjr = String.format(String.format("%%.%df", digit+1), price);

                    dingshifuyingStr = PbTradeDetailUtils.calFloatingGain(isBuy,closeStr, kccbjStr, msslStr, ccNumStr );
                    dingshifuyingStr = PbTradeDetailUtils.formatWithDigits(dingshifuyingStr, 2);
                    dingshifyTotal += PbSTD.StringToValue(dingshifuyingStr);
                }else{
                    // Rows without a quote show "----" and add nothing to the totals.
                    kccbjmyysrjr = "----";
                    dingshifuyingStr = "----";
                    fuyingbilStr = "----";
                    fdykStr = "----";
                }
                //浮动盈亏数据填充
                option.setFDYK(fdykStr);

                //盈利价差
                option.setYinlijiacha(kccbjmyysrjr);

                //浮盈比例
                option.setFuyinbili(fuyingbilStr);

                //仓位比例
                if (TextUtils.isEmpty(dqqyText)) {
                    option.setCangweibl("----");
                }else{
                    String conPer = "";
                    float baozhengjinValue = PbSTD.StringToValue(baozhengjin);
                    float userValue = PbSTD.StringToValue(dqqyText);
                    if(baozhengjinValue == 0  || userValue == 0){
                        option.setCangweibl("----");
                    }else{
                        conPer = String.format("%.1f%s",baozhengjinValue/userValue*100,"%");
                        option.setCangweibl(conPer);
                    }
                }

                //保证金数据填充
                baozhengjin = PbTradeDetailUtils.roundDecimal( baozhengjin);
                option.setBaozhengjin(baozhengjin);  //保证金
                //定市浮盈
                option.setDingshifuyin(dingshifuyingStr);

                optionList.add(option);
            }
            // 添加合计数据
            if (count > 0 && statisticOption != null)
            {
                statisticOption.setCcNum(PbSTD.IntToString(ccNumTotal));
                statisticOption.setKyNum(PbSTD.IntToString(canUserTotal));
                statisticOption.setFDYK(String.format("%.2f",fdykTotal));            //浮动盈亏
                statisticOption.setDingshifuyin(String.format("%.2f",dingshifyTotal));         //定市浮盈
                statisticOption.setTASNum(PbSTD.IntToString(tasNumTotal));         //TAS数量
                optionList.add(statisticOption);
            }
        }
        return optionList;
    }


	/**
	 * 刷新盈亏数据
	 */
	private void refreshProfitAndLoss(ArrayList<PbCodeInfo> hqCodeList)
	{
        // Works on the adapter's existing rows, so it needs a prior reloadData; an empty map means
        // nothing is re-bound.
        if (datas == null || adapter == null || mCCListView == null) {
            return;
        }
        ArrayList<PbFutureOption> futureOptions = adapter.getDatas();
        if (null == futureOptions) {
            return;
        }

        HashMap<String, Boolean> changeMap = new HashMap<>();


        
   	// A null code list recomputes nothing and marks no row as changed, so the loop at the end
   	// redraws nothing.
   	if (hqCodeList != null) {
    	   float  fuDontYingKui = 0;      //浮动盈亏--单合约
    	   float  fuDingShiYingKui = 0;   // 定市浮盈--单合约
    	   // The last row is taken to be the total row. It gets the running sums of every earlier
    	   // row, whether recomputed in this pass or not.
    	   for (int i = 0; i < futureOptions.size(); i++) {

                PbFutureOption option = futureOptions.get(i);
                if(i == futureOptions.size() -1){
                    option.setFDYK(String.format("%.2f",fuDontYingKui)); //-- 浮动盈亏
                    option.setDingshifuyin(String.format("%.2f",fuDingShiYingKui));
                    changeMap.put(PbSTD.IntToString(i), true);
                }else {

                    short market = option.getHqMarket();
                    String code = option.getHqCode();

                    // Rows match on quote market and case-insensitive code, and only the first
                    // match is used. The row is marked changed even when the quote lookup then
                    // fails.
                    for (int j = 0; j < hqCodeList.size(); j++) {
                        PbCodeInfo codeHQInfo = hqCodeList.get(j);
                        if (null != codeHQInfo && codeHQInfo.MarketID == market
                                && !TextUtils.isEmpty(codeHQInfo.ContractID) && codeHQInfo.ContractID.equalsIgnoreCase(code)) {
                            boolean isBuy = option.getMMBZ();
                            CharSequence cbj = option.getOriginalAveragePrice(); //平均价
                            String cbjStr = "0";  //用作计算平均价作为成本价
                            if (cbj != null) {
                                cbjStr = cbj.toString();
                            }
                            CharSequence kccbj = option.getOriginalCBJ();   //成本
                            String kccbjStr = "";
                            if (kccbj != null) {
                                kccbjStr = kccbj.toString();
                            }
                            CharSequence ccNum = option.getCcNum();  //持仓数量
                            String ccNumStr = "0";
                            if (ccNum != null) {
                                ccNumStr = ccNum.toString();
                            }
                            CharSequence numTSA = option.getTASNum();  //TAS数量
                            String numTSAStr = "0";
                            if (null != numTSA) {
                                numTSAStr = numTSA.toString();
                            }
                            int msslInt = option.getMSSL();   //每合约的乘数
                            PbStockRecord bzjRecord = new PbStockRecord();
                            // Same calculation as buildFutureOptions, but it starts from the texts
                            // stored on the row rather than the JSON.
                            if (PbHQDataManager.getInstance().getHQData(bzjRecord, market, code, 0)) {
                                //盘中刷新当前成本
                                String closeStr = PbViewTools.getStrPriceByFieldNo(5, bzjRecord);
                                String fdykStr = "";
                                String yingliplStr = "";
                                String kccbjmyysrjr = "";
                                String fuyingbilStr = "";
                                String dingshifuyingStr = "";

                                // The stored quantity is the full amount, so TAS is deducted again
                                // here before computing profit.
                                int intTasNum = PbSTD.StringToInt(numTSAStr);
                                if (intTasNum > 0) {
                                    ccNumStr = PbSTD.IntToString(PbSTD.StringToInt(ccNumStr) - intTasNum);   //扣除TAS数量
                                }
                                fdykStr = PbTradeDetailUtils.calFloatingGain(isBuy, closeStr, cbjStr, String.valueOf(msslInt), ccNumStr);
                                fdykStr = PbTradeDetailUtils.formatWithDigits(fdykStr,2);
                                option.setFDYK(fdykStr);

                                //盈利价差
                                yingliplStr = PbTradeDetailUtils.calYingLiJiaCha(isBuy, closeStr, cbjStr);
                                //浮盈比例
                                fuyingbilStr = PbTradeDetailUtils.calFYBL(yingliplStr, cbjStr);
                                float price = PbSTD.StringToValue(yingliplStr);   //盈利价差
                                // A negative price precision is clamped to 0, so -1 yields "%.1f"
                                // and 2 yields "%.3f".
                                String digitStr = String.format("%%.%df", (bzjRecord.PriceDecimal >= 0 ? bzjRecord.PriceDecimal : 0) + 1);
                                kccbjmyysrjr = String.format(digitStr, price);

                                dingshifuyingStr = PbTradeDetailUtils.calFloatingGain(isBuy, closeStr, kccbjStr, String.valueOf(msslInt), ccNumStr);
                                dingshifuyingStr = PbTradeDetailUtils.formatWithDigits(dingshifuyingStr, 2);

                                option.setYinlijiacha(kccbjmyysrjr);
                                //浮盈比例
                                option.setFuyinbili(fuyingbilStr);
                                //定市浮盈
                                option.setDingshifuyin(dingshifuyingStr);
                            }
                            changeMap.put(PbSTD.IntToString(i), true);
                            break;
                        }
                    }

                    // Whatever profit text the row now holds is added, fresh or earlier; a null
                    // text counts as "0".
                    CharSequence fuDontYingKuiStr = option.getFDYK();
                    String fuDontYingKuiStr2 = "0";
                    if(fuDontYingKuiStr != null){
                        fuDontYingKuiStr2 = fuDontYingKuiStr.toString();
                    }
                    CharSequence fuDingShiYingKuiStr = option.getDingshifuyin();
                    String fuDingShiYingKuiStr2 = "0";
                    if(fuDingShiYingKuiStr != null){
                        fuDingShiYingKuiStr2 = fuDingShiYingKuiStr.toString();
                    }

                    fuDontYingKui += PbSTD.StringToValue(fuDontYingKuiStr2);
                    fuDingShiYingKui += PbSTD.StringToValue(fuDingShiYingKuiStr2);
                }
   		}
          }
        // Adapter positions are mapped to child views of the list. Children are counted from the
        // first visible position, including any header views.
        int startIndex = 0, endIndex = 0;
        int firstVisibleItem  = mCCListView.getFirstVisiblePosition();  //显示第一个item的位置
        int lastVisibleItem = mCCListView.getLastVisiblePosition();   //显示最后一个item的位置
        int listViewOffset = 0;        // listview偏移量
        int headerViewCount =mCCListView.getHeaderViewsCount();
        // With headers and the top in view, all header children come before row 0. Once scrolled,
        // one child is allowed for them.
        if (headerViewCount > 0) {
            if (firstVisibleItem == 0){
                listViewOffset = headerViewCount;
            } else{
                listViewOffset = 1;
            }
        } else{
            listViewOffset = 0;
        }
        // For example, 1 header and first visible 0 give offset 1 and start 0, so row 0 is child 0
        // + 1 - 0 = 1.
        startIndex = Math.max(firstVisibleItem - headerViewCount, 0);
        endIndex = Math.min(lastVisibleItem + 1, futureOptions.size() );

        PbLog.i("SKYTEST1", "firstVisibleItem=" + firstVisibleItem + " lastVisible="+lastVisibleItem+" futureOptions=" + futureOptions.size());
        PbLog.i("SKYTEST1", "start=" + startIndex + " end=" + endIndex);
        for (int i = startIndex; i >= 0 && i < futureOptions.size() && i < endIndex; ++i) {
            Boolean hq_changed = changeMap.get(PbSTD.IntToString(i));
            if (null != hq_changed && hq_changed) {
                // Only rows marked in changeMap are re-bound, and only while their view is on
                // screen.
                View itemView = mCCListView.getChildAt(i + listViewOffset - firstVisibleItem);
                if (null != itemView) {
                    // Passing the existing child view re-binds that row in place, instead of a
                    // full notifyDataSetChanged.
                    adapter.getView(i, itemView, mCCListView);
                }
            }
        }
	}
	
	/**
	 * 根据是否期权、买卖方向及平今标志获取仓位图标
	 */
    private int getPositionIconResId(boolean isOption, boolean isBuy, String MarketID, JSONObject cc){   //isBuy为true时为买方（权利仓/多仓）
        int iconId;
        //根据交易市场,判断是否支持平今
        boolean supportPingJin = PbTradeData.IsTradeMarketSupportPingJin(MarketID);
        int valueCc = 0; //平今标志
        if (supportPingJin){
            String pingJinStr = cc.getAsString("742");
            // A missing "742" counts as 1. A value of 1 selects the yesterday icon, 2 the today
            // icon, and any other value the plain icon.
            int value = pingJinStr != null ? PbSTD.StringToInt(pingJinStr) : 1;
            if (value==1){
                valueCc = 1;  //平昨仓
            }else if (value==2){
            	valueCc = 2;
            }
        }

        // Option versus future and buy versus sell pick one of four icon families, and the flag
        // picks one of three icons within each.
        if (isOption){
            if (isBuy) {  //权利仓
            	switch (valueCc){
            	case 1:
            		 iconId = R.drawable.pb_position_quanli_zuo;
            		break;
            	case 2:
            		 iconId = R.drawable.pb_position_quanli_jin;
            	break;
            	default:
            		
            		 iconId = R.drawable.pb_position_quanli;
            		break;
            	}
            	
            }
            else{
            	  switch (valueCc){
              	case 1:
              		 iconId = R.drawable.pb_position_yiwu_zuo;
              		break;
              	case 2:
              		 iconId = R.drawable.pb_position_yiwu_jin;
              	break;
              	default:
              		
              		 iconId = R.drawable.pb_position_yiwu;
              		break;
              	}
            }

        }else{
            if (isBuy){      //多仓
            	switch (valueCc){
                	case 1:
                		 iconId = R.drawable.pb_duozuo_qh;
                		break;
                	case 2:
                		 iconId = R.drawable.pb_duojin_qh;
                	break;
                	default:
                		
                		 iconId = R.drawable.pb_duocang_qh;
                		break;
                	}
            }else {
            	switch (valueCc){
            	case 1:
            		 iconId = R.drawable.pb_kongzuo_qh;
            		break;
            	case 2:
            		 iconId = R.drawable.pb_kongjin_qh;
            	break;
            	default:
            		
            		 iconId = R.drawable.pb_kongcang_qh;
            		break;
            	}
            }
        }
        return iconId;
    }


    /**
     * 重新加载持仓数据
     */
    public void reloadData(JSONObject root, JSONObject gzData){
        // A null reply is ignored, so the rows already shown stay as they are; gzData may be null.
        if(root == null)
            return;
        applyOrderData(root, gzData);
    }

    /**
     * Recomputes profit for rows whose quote codes are in the list and redraws the visible ones.
     */
    public void updateListView(ArrayList<PbCodeInfo> hqCodeList) {
        refreshProfitAndLoss(hqCodeList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A row click is forwarded to the row's inner layout, so that view's own click handler
        // does the work.
        View child = view.findViewById(R.id.qq_trade_cc_layout);
        if(child != null)
            child.performClick();
    }

    @Override
    public void onScrollStoped()
    {
        
    }

    @Override
    public void onScrollToLeftEdge()
    {
        // At the left edge only the right arrow is shown.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToRightEdge()
    {
        // At the right edge only the left arrow is shown.
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType)
    {
        
    }

    @Override
    public void onScrollToMiddle() {
        // Between the edges both arrows are shown, since columns are hidden on each side.
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }
}
