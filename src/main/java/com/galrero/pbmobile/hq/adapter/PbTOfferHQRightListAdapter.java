/*
 * Binds a list of contract rows into list items that each show a fixed name and code column beside
 * a horizontal row of quote values, one value per configured title column. The constructor picks
 * the title configuration from pageType, parses the numeric title ids and keeps the owning
 * fragment in a typed field. getView reads fresh quote and base-info records for each row, fills
 * the name and code views, and hands each column's field id to setFieldValue. Each row's scroll
 * view is given to the owning fragment or activity through addHViews. Tapping a row copies the
 * whole list into global data and opens page 801001 with the row's index.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbBankConfigBean;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbkit.config.system.PbStockIndexConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.PbBankFragment;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.PbGuiJinShuFragment;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.pbmobile.hq.PbWaiPanDelayFragment;
import com.galrero.pbmobile.hq.PbWaiPanFragment;
import com.galrero.pbmobile.hq.PbXianHuoFragment;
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

public class PbTOfferHQRightListAdapter extends PbBaseHQAdapter {
    private Context context;
    /**
     * Only the field matching the constructor's fragment class is set and the others stay null;
     * getView checks both the field and pageType before calling it.
     */
    private PbHQBaseFragment qiHuoFragment;
    private PbHQBaseFragment xianHuoFragment;
    private PbHQBaseFragment guPiaoFragment;
    private PbHQBaseFragment guiJinShuFragment;
    private PbHQBaseFragment waiPanFragment;
    private PbHQBaseFragment waiPanDelayFragment;
    private PbHQBaseFragment bankFragment;
    /**
     * Rows shown by the adapter; when null, getCount is 0. A tap copies the whole list into global
     * data.
     */
    private ArrayList<PbNameTableItem> datas;
    private LayoutInflater inflater;
    /**
     * Selects the title config and the owner of the scroll views. The values handled are 10, 11,
     * 13, 14, 18, 21, 23 and 801107; any other value leaves titleSettings null, so rows show no
     * values.
     */
    private int pageType;
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Numeric field ids parsed from titleSettings in column order; the i-th text child of a row
     * shows field titleIds.get(i).
     */
    private ArrayList<Integer> titleIds;
    /**
     * Number of value columns created for each new row; it stays 0 when no titles are configured.
     */
    private int titleIdCount;
    private DisplayMetrics screenMetrics;
    private Activity activity;
    private int savedIndex;

    /**
     * Icons drawn in place of the "[main]" marker after the code: flag 1 from getStockZhlyFlag
     * uses zhlyDrawable and flag 2 uses zlhyDrawable.
     */
    private Drawable zhlyDrawable;
    private Drawable zlhyDrawable;
    /**
     * Title count the caller expects; for page 801107 it decides between the stock and stock-index
     * title configs.
     */
    private int settingCount = 5;

    private PbStockRecord stockRecord;

    public ArrayList<PbNameTableItem> getDatas() {
        return datas;
    }

    /**
     * Does not refresh the list by itself; call notifyDataSetChanged afterwards.
     */
    public void setDatas(ArrayList<PbNameTableItem> datas) {
        this.datas = datas;
    }

    public PbTOfferHQRightListAdapter(Application app, Context context
            , PbHQBaseFragment fragment, ArrayList<PbNameTableItem> list, boolean installed, int settingNum, int type, Activity act) {
        super(context);
        this.context = context;
        activity=act;
        this.datas = list;
        this.pageType = type;
        this.settingCount = settingNum;

        // Stores the fragment in the one field that matches its class, so getView can pass scroll
        // views to it; a fragment of any other class is not stored.
        if (fragment instanceof PbQiHuoFragment){
            qiHuoFragment = (PbQiHuoFragment) fragment;
        }else if (fragment instanceof PbWaiPanFragment){
            waiPanFragment = (PbWaiPanFragment)fragment;
        }else if (fragment instanceof PbWaiPanDelayFragment){
            waiPanDelayFragment = (PbWaiPanDelayFragment)fragment;
        }else if (fragment instanceof PbXianHuoFragment){
            xianHuoFragment = (PbXianHuoFragment)fragment;
        }else if (fragment instanceof PbGuPiaoFragment){
            guPiaoFragment = (PbGuPiaoFragment)fragment;
        }else if (fragment instanceof PbGuiJinShuFragment){
            guiJinShuFragment = (PbGuiJinShuFragment)fragment;
        }else if (fragment instanceof PbBankFragment){
            bankFragment = (PbBankFragment)fragment;
        }

        // The inflater comes from act rather than context, so act must be non-null here.
        inflater = LayoutInflater.from(activity);

        // 18 and 23 share the outside config; 10 and 801107 also turn off showDownUpPrice.
        switch (pageType){
            case 11: {
                titleSettings = PbFuturesConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            case 13: {
                titleSettings = PbSpotConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            case 10: {
                showDownUpPrice = false;
                titleSettings = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            case 18: {
                titleSettings = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            case 23: {
                titleSettings = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            case 14: {
                titleSettings = PbGoldConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            case 21: {
                titleSettings = PbBankConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;

            case 801107:
            {
                showDownUpPrice = false;
                // Example: if the stock config lists 8 titles and settingNum is 8, the stock
                // titles are used; any other count uses the stock-index titles.
                if(this.settingCount == PbStockConfigBean.getInstance().getTitleSettingArray_DZ().size()){
                    titleSettings = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
                }else {
                    titleSettings = PbStockIndexConfigBean.getInstance().getTitleSettingArray_DZ();
                }
            }
                break;
            default:
                break;
        }
        // Each title id must be a numeric string, because Integer.parseInt throws on anything
        // else.
        titleIds = new ArrayList<Integer>();
        if(titleSettings != null && titleSettings.size() > 0){
            for (PbMyTitleSetting setting : titleSettings){
                titleIds.add(Integer.parseInt(setting.id));
            }
            titleIdCount = titleIds.size();
        }

        //get screen measure
        screenMetrics = PbViewTools.getScreenSize(context);

        // ImageSpan draws a drawable at its bounds, so the bounds are set once to the intrinsic
        // size; the same two instances are shared by every row.
        zhlyDrawable = context.getResources().getDrawable(R.drawable.pb_icon_zhly);
        zhlyDrawable.setBounds(0, 0, zhlyDrawable.getIntrinsicWidth(), zhlyDrawable.getIntrinsicHeight());
        zlhyDrawable = context.getResources().getDrawable(R.drawable.pb_icon_zlhy_ci);
        zlhyDrawable.setBounds(0, 0, zlhyDrawable.getIntrinsicWidth(), zlhyDrawable.getIntrinsicHeight());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Reloads the column titles after the title configuration changes. As in the constructor,
     * page type 801107 takes the stock config only when settingNum equals its title count, and
     * showDownUpPrice is left as it was.
     */
    public void updateNewTitle() {
        switch (pageType){
            case 11: {
                titleSettings = PbFuturesConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            case 13: {
                titleSettings = PbSpotConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            case 10: {
                titleSettings = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            case 18: {
                titleSettings = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            case 23: {
                titleSettings = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            case 801107:
            {
                if(this.settingCount == PbStockConfigBean.getInstance().getTitleSettingArray_DZ().size()){
                    titleSettings = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
                }else {
                    titleSettings = PbStockIndexConfigBean.getInstance().getTitleSettingArray_DZ();
                }
            }
                break;
            case 14: {
                titleSettings = PbGoldConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            case 21: {
                titleSettings = PbBankConfigBean.getInstance().getTitleSettingArray_DZ();
            }
            break;
            default:
                break;
        }
        titleIds = new ArrayList<Integer>();
        if(titleSettings != null && titleSettings.size() > 0){
            for (PbMyTitleSetting setting : titleSettings){
                titleIds.add(Integer.parseInt(setting.id));
            }
            titleIdCount = titleIds.size();
        }
    }

    @Override
    public int getCount() {
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        if (datas == null)
            return null;
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Builds the row views on first use, then rebinds quote data on every call.
        ViewHolder holder;
        if (convertView == null) {
            synchronized (this){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_hq_qq_right_listview_item, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.hv_item);
                holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.nameLayout);
                holder.rightLayout = (LinearLayout)convertView.findViewById(R.id.ll_right);
                holder.lineView = convertView.findViewById(R.id.line_item);
                PbObserverCHScrollView scrollView= (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);

                // The scroll view goes to the owner only when pageType matches the stored
                // fragment's type; for 801107 the activity must be a PbBaseActivity.
                if(qiHuoFragment!=null&&pageType== 11){
                    qiHuoFragment.addHViews(scrollView);
                }else if(waiPanFragment!=null&&pageType== 18){
                    waiPanFragment.addHViews(scrollView);
                }else if(waiPanDelayFragment!=null&&pageType== 23){
                    waiPanDelayFragment.addHViews(scrollView);
                }else if(guiJinShuFragment!=null&&pageType== 14){
                    guiJinShuFragment.addHViews(scrollView);
                }else if(xianHuoFragment!=null&&pageType== 13){
                    xianHuoFragment.addHViews(scrollView);
                }else if(guPiaoFragment!=null&&pageType== 10){
                    guPiaoFragment.addHViews(scrollView);
                }else if(bankFragment!=null&&pageType== 21){
                    bankFragment.addHViews(scrollView);
                }else if(activity!=null&&pageType == 801107){
                    ((PbBaseActivity)activity).addHViews(scrollView);
                }

                holder.scrollView = scrollView;

                // The name column takes the head width and every value column the same item width.
                int headWidth = getHeadItemWidthPx();
                int itemWidth = getRightItemWidthPx();
                ViewGroup.LayoutParams params = holder.nameLayout.getLayoutParams();
                params.width = headWidth;
                holder.nameLayout.setLayoutParams(params);

                holder.nameView = (PbAutoScaleTextView) convertView.findViewById(R.id.item1);
                holder.codeView = (PbAutoScaleTextView) convertView.findViewById(R.id.item1_code);

                setNameSize(holder.nameView);
                setCodeSize(holder.codeView);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.gravity = Gravity.CENTER;
                // Adds the title columns to itemLayout with these params, starting at index 0; the
                // column count is fixed when the row is created.
                addTextViewToViewHolder(0, titleIdCount, holder.itemLayout, params1);

                convertView.setTag(holder);
                // Records the font mode the row was built with under the ll_right id, so a
                // recycled row can detect a later font change.
                convertView.setTag(R.id.ll_right, isBigFont);
                PbLog.d("listView getItem onCreate isBigFont=" + isBigFont);
            }
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem returns null only when datas is null; an index past the end of the list throws.
        PbNameTableItem item = (PbNameTableItem) getItem(position);
        if (item == null) {
            return null;
        }
        // New records are filled on every bind, so no quote data carries over from the contract
        // the recycled row showed before.
        PbStockRecord stkRecord = new PbStockRecord();
        PbStockBaseInfoRecord baseInfoRecord=new PbStockBaseInfoRecord();
        PbHQDataManager.getInstance().getHQData(stkRecord, item.MarketID, item.ContractID, item.GroupFlag);

        if(pageType != 11 || pageType != 18 || pageType != 14 || pageType != 13){
            PbHQDataManager.getInstance().getStockBaseInfo(baseInfoRecord,item.MarketID,item.ContractID);
        }

        String stockName = item.ContractName;
        String codeName = "";
        // The exchange contract id is shown when present; otherwise the internal ContractID is
        // shown.
        String codeId = item.ContractID;
        String codeId2 = item.ExchContractID;
        if (!TextUtils.isEmpty(codeId2))
            codeId = codeId2;

        // For TL-type contracts the name may hold two parts; when it splits into exactly two, the
        // first becomes the name and the second replaces the code line.
        PbHQDefine.STOCK_ATTR stkAttr = PbDataTools.getStockAttr(PbSTD.IntToString(item.MarketID), item.ContractID);
        if (PbHQDefine.STOCK_ATTR.STOCK_TL == stkAttr) {
            ArrayList<String> strArray = new ArrayList<String>();
            if (PbDataTools.tlStockSeparateString(item.ContractName, strArray) && strArray.size() == 2) {
                stockName = strArray.get(0);
                codeName = strArray.get(1);
            }
        }

        // If the font mode changed since the row was built, the text sizes are applied again; a
        // split TL code line uses the name size.
        Boolean isBigFontTag=(Boolean)convertView.getTag(R.id.ll_right);
        if (isBigFontTag!=isBigFont) {
            PbLog.d("listView getItem refresh isBigFont=" + isBigFont+ ",isBigFontTag="+isBigFontTag);
			setNameSize(holder.nameView);
			if(!TextUtils.isEmpty(codeName))
				setNameSize(holder.codeView);
			else
				setCodeSize(holder.codeView);
            refreshTextViewToViewHolder(holder.itemLayout);
            convertView.setTag(R.id.ll_right, isBigFont);
        }

        //点击监听器
        holder.nameLayout.setOnClickListener(new clickListener(position,holder));
        // Each bind sets new listeners on nameLayout and itemLayout, so the captured position
        // matches the contract the row now shows.
        holder.itemLayout.setOnClickListener(new clickListener(position,holder));

        // With no title columns the row is returned with its listeners set but without name, code
        // or values.
        if (titleIdCount <= 0) {
            return convertView;
        }

        // Page 13 hides the code line and shows only the name. Names of 7 to 11 characters are
        // wrapped by wrapText at width 12; longer names are wrapped and also shrunk to text size
        // 12.
        if (pageType == 13) {
            holder.codeView.setVisibility(View.GONE);
            holder.nameView.setSingleLine(true);
            setNameSize(holder.nameView);
            holder.nameView.setText(item.ContractName);
            if (item.ContractName.length() > 6 && item.ContractName.length() < 12) {
                holder.nameView.setSingleLine(false);
                holder.nameView.setText(wrapText(item.ContractName, 12));

            }
            if (item.ContractName.length() > 12) {
                holder.nameView.setSingleLine(false);
                holder.nameView.setText(wrapText(item.ContractName, 12));
                holder.nameView.setTextSize(12);
            }
        } else {
            // init title name and code id
            holder.nameView.setText(stockName);
			if(!TextUtils.isEmpty(codeName)) {
				holder.codeView.setText(codeName);
				setNameSize(holder.codeView);
			}else {
				setCodeSize(holder.codeView);
				//select the sch(zhly) to be displayed the icon
				int zhly = PbDataTools.getStockZhlyFlag(item.MarketID,item.ContractID,item.GroupFlag);
				// Example: codeId "ab12" gives "ab12 [main]". The span covers indices 5 to 11,
				// which are exactly the six characters of "[main]", so the icon replaces them and
				// follows a space.
				if(zhly == 1){
					SpannableString span = new SpannableString(codeId+" [main]");
					ImageSpan imgSpan = new ImageSpan(zhlyDrawable, ImageSpan.ALIGN_BASELINE);
					span.setSpan(imgSpan, codeId.length()+1, codeId.length()+7, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.codeView.setText(span);
				}else if(zhly == 2){
					SpannableString span = new SpannableString(codeId+" [main]");
					ImageSpan imgSpan = new ImageSpan(zlhyDrawable, ImageSpan.ALIGN_BASELINE);
					span.setSpan(imgSpan, codeId.length()+1, codeId.length()+7, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.codeView.setText(span);
				}else{
					holder.codeView.setText(codeId);
				}
			}
        }

        //set the view by the template title
        for (int i=0; i<holder.itemLayout.getChildCount() && i<titleIds.size(); i++){
            // Pairs child i with titleIds entry i up to the shorter of the two, so a title list
            // changed by updateNewTitle after the row was built cannot overrun; children that are
            // not TextViews are skipped.
            if (holder.itemLayout.getChildAt(i) instanceof TextView)
                setFieldValue((TextView) holder.itemLayout.getChildAt(i), titleIds.get(i), stkRecord, null,baseInfoRecord, convertView);
        }

        //set color of stock name
        boolean isExistInSelf = PbNewSelfDataManager.getInstance().isExistInSelf(item.ContractID, item.MarketID);
        // Contracts in the self-selection list get name color c_21_13 and others c_1_18. The code
        // line follows the same rule only when it holds a split TL code; otherwise it uses c_1_19.
        if (isExistInSelf)
            holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_13"));
        else
            holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));

		if(!TextUtils.isEmpty(codeName)) {
			if (isExistInSelf)
				holder.codeView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_13"));
			else
				holder.codeView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
		}else {
			holder.codeView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_19"));
		}
        holder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));

        return convertView;
    }

    /**
     * Views of one row, kept in the row's tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        PbObserverCHScrollView scrollView;
        PbAutoScaleTextView nameView;
        PbAutoScaleTextView codeView;
        LinearLayout itemLayout;
        LinearLayout nameLayout;
        LinearLayout rightLayout;
        View lineView;
    }

    /**
     * Appends a newline each time the running width reaches length, counting chars below 255 as
     * width 1 and all others as 2, then starts counting again. Example with length 12: twelve
     * Latin letters fill a line, and so do six wide chars. A wide char added at width 11 brings
     * the count to 13, and the break still comes right after it.
     */
    private String wrapText(String str, int length) {
        char[] chars = str.toCharArray();
        int size = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chars.length; i++){
            int ascii = chars[i];
            if (ascii < 255)
                size += 1;
            else
                size += 2;
            sb.append(chars[i]);
            if (size >= length){
                sb.append("\n");
                size = 0;
            }
        }
        return sb.toString();
    }

    /**
     * Text and color both come from PbViewTools by field id. When showDownUpPrice is on, which is
     * every page but 10 and 801107, getHQDownUpPrice also receives the view.
     */
    @Override
    protected void setFieldValue(TextView tv, int fieldId, PbStockRecord pbStockRecord, PbStockRecord subStockRecord, PbStockBaseInfoRecord pbStockBaseInfoRecord, View convertView)
    {
        String itemValue = PbViewTools.getStringByFieldIDAllMarket(pbStockRecord, fieldId, subStockRecord, pbStockBaseInfoRecord);
        int color = PbViewTools.getColorByFieldID(pbStockRecord, fieldId);
        tv.setText(itemValue);
        tv.setTextColor(color);

        if(showDownUpPrice)
            getHQDownUpPrice(fieldId, tv, pbStockBaseInfoRecord,pbStockRecord);
    }

    /**
     * Cleared by the constructor for pages 10 and 801107; updateNewTitle leaves it as it is.
     */
    private boolean showDownUpPrice = true;

    /**
     * Per-row listener that keeps the position and holder captured when the row was bound.
     */
    class clickListener implements View.OnClickListener,View.OnTouchListener {
        private int position;
        private ViewHolder holder;

        public clickListener(int position,ViewHolder holder) {
            this.position=position;
            this.holder=holder;
        }

        @Override
        public void onClick(View v) {

            // When isClickAllowed() returns false, the tap is ignored.
            if(!PbBaseFragment.isClickAllowed())
                return;

            // Acts only on taps from the row's own layouts.
            if(v==holder.rightLayout||v==holder.itemLayout||v==holder.nameLayout){

                // The pressed look is set on rightLayout before the register check, so it appears
                // even when the register page takes over.
                holder.rightLayout.setPressed(true);
                holder.rightLayout.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());
                if (PbRegisterManager.getInstance().needShowRegisterPage(801001))
                    return;

                PbNameTableItem item = datas.get(position);
                // The whole current list goes into the global mCurrentStockArray, and the row's
                // index is sent as stockindex, so the index refers to that array.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                PbGlobalData.getInstance().mCurrentStockArray.addAll(datas);
                Intent intent = new Intent();
                intent.putExtra("market", item.MarketID);
                intent.putExtra("code", item.ContractID);
                intent.putExtra("groupflag", item.GroupFlag);
                intent.putExtra("stockindex", position);
                // 801001 is the same page id given to the register check above.
                PbUICommand uiCommand = new PbUICommand(801001, activity, intent, false);
                PbUIManager.getInstance().execUICommand(uiCommand);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                qiHuoFragment.unRegHandler();
                PbLog.d("pbQiHuoFragment","unRegHandler");
            }
            if (event.getAction() == MotionEvent.ACTION_UP){
                qiHuoFragment.regHandler();
            }
            return false;
        }
    }

}
