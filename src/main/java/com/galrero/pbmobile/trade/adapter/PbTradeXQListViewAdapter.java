/*
 * Shows exercise positions as list rows, one PbOption per row, taken from an ArrayList. getView
 * inflates a row once, keeps its child views in a ViewHolder set as the view's tag, and on each
 * bind copies the option's name, holding, available difference, cost, latest price, floating
 * profit, due date, remaining term and margin into them. Floating profit is colored by its sign,
 * the remaining term by whether seven or fewer days are left, and the margin views are hidden for
 * options flagged by getMMBZ or getBDBZ. Theme colors are re-read on every bind.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：显示行权持仓表
 */
public class PbTradeXQListViewAdapter extends BaseAdapter{
    public Context mContext;
    /**
     * Must be non-null before use since getCount and getView dereference it; setDatas only swaps
     * the reference.
     */
    public ArrayList<PbOption> mDatas;
    /**
     * Caches every child view of one row so a recycled convertView needs no findViewById calls;
     * stored and fetched through the view tag.
     */
    public static class ViewHolder {
    	TextView positionNameView;//合约名称
		TextView positionView;//持仓
		TextView canUseView;//可用仓差
		TextView averageView;//成本价
		TextView nowPriceView;//当前价
		TextView floatProfitView;//盈亏
		ImageView positionQiImage;//期限
		TextView positionDateView;//到期期限
		TextView lastDaysView;//剩余期限
		ImageView positionBaoImage;//保证金
		TextView  positionBaoView;//保证金
		ImageView zhuangtaiImage;//状态
		View lineBottom;
    }
    
    public List<PbOption> getDatas() {
		return mDatas;
	}

	public void setDatas(ArrayList<PbOption> datas) {
		this.mDatas = datas;
	}

	public PbTradeXQListViewAdapter(Context context, ArrayList<PbOption> datas) {
		mContext = context;
		mDatas = datas;
	}
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     * 获取个数
     */
    public int getCount() {
		return mDatas.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 * 获取对象
	 */
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 * 获取索引
	 */
	public long getItemId(int position) {
		return position;
	}

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     * 生成列表项视图
     */
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder viewHolder = null;
        View view = convertView;
        // A null convertView means nothing can be recycled, so the layout is inflated and its
        // holder attached; otherwise the holder is read back from the tag.
        if (view == null) 
        {
          //初始化布局和控件
          synchronized (this) {
        	  viewHolder = new ViewHolder();
        	  LayoutInflater localLayoutInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	  view = localLayoutInflater.inflate(R.layout.pb_trade_xingquan_listview_item,null);
        	  //合约名称
        	  viewHolder.positionNameView = (TextView)view.findViewById(R.id.tv_position_name_part1);
        	  //持仓
        	  viewHolder.positionView = (TextView)view.findViewById(R.id.tv_position);
        	  //可用仓差
        	  viewHolder.canUseView = (TextView)view.findViewById(R.id.tv_canuse);
        	  //成本价
        	  viewHolder.averageView = (TextView)view.findViewById(R.id.tv_average);
        	  //当前价
        	  viewHolder.nowPriceView = (TextView)view.findViewById(R.id.tv_nowprice);
        	  //浮动盈亏(盈亏)
        	  viewHolder.floatProfitView = (TextView)view.findViewById(R.id.tv_fudongyingkui_up);
        	  //期限图片
        	  viewHolder.positionQiImage = (ImageView)view.findViewById(R.id.image_position_qi);
        	  //到期日
        	  viewHolder.positionDateView = (TextView)view.findViewById(R.id.tv_position_date);
        	  //剩余期限
        	  viewHolder.lastDaysView = (TextView)view.findViewById(R.id.tv_position_lastdays);
        	  //保证金图片
        	  viewHolder.positionBaoImage = (ImageView)view.findViewById(R.id.image_position_bao);
        	  //保证金
        	  viewHolder.positionBaoView = (TextView)view.findViewById(R.id.tv_position_bao);
        	  //状态
        	  viewHolder.zhuangtaiImage = (ImageView)view.findViewById(R.id.iv_xingquan_zhuangtai);
        	  
        	  viewHolder.lineBottom = view.findViewById(R.id.line_bottom);
        	  view.setTag(viewHolder);
          }
        } 
        else
        {
          viewHolder = (ViewHolder)view.getTag();
        }       
      
        // Unlike the JSON adapters there is no range check here, so position must be below
        // mDatas.size() or ArrayList.get throws.
        PbOption option = this.mDatas.get(position);
        //合约名称
        String positionName = option.getMname().toString();
        viewHolder.positionNameView.setText(positionName);
        
        //持仓
        viewHolder.positionView.setText(option.getMchicang());
        //可用仓差
        viewHolder.canUseView.setText(option.getMcangcha());
        //成本价
        viewHolder.averageView.setText(option.getAverateprice());
        //当前价
		viewHolder.nowPriceView.setText(option.getMlatestprice());
		//盈亏(浮动盈亏)
		viewHolder.floatProfitView.setText(option.getFudongyk());
		
		// The profit text is parsed to a number and its sign picks the color; e.g. "-35.20" gives
		// the color PbViewTools.getColor returns for a negative value.
		int positveColor = PbViewTools.getColor(PbSTD.StringToValue(option.getFudongyk().toString()));
		viewHolder.floatProfitView.setTextColor(positveColor);
		//期限图片，设背景
		viewHolder.positionQiImage.setBackgroundResource(option.getImage_two());
		
		//到期日
        viewHolder.positionDateView.setText(option.getmDueTime());
        
        //剩余期限
        int days = option.getDays();
        // Seven days or fewer left turns the text to the theme's up color; for example 7 days gets
        // that color while 8 days gets "c_1_1".
        if (days <= 7) {
        	viewHolder.lastDaysView.setTextColor(PbThemeManager.getInstance().getUpColor());
        }else {
        	viewHolder.lastDaysView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
		}
        viewHolder.lastDaysView.setText(option.getMoldtime());
        // Either flag hides both margin views; otherwise they are made visible again, which
        // matters because a recycled row may have had them hidden.
        if (option.getMMBZ() || option.getBDBZ()) {
			viewHolder.positionBaoImage.setVisibility(View.GONE);
			viewHolder.positionBaoView.setVisibility(View.GONE);
		}else {
			viewHolder.positionBaoImage.setVisibility(View.VISIBLE);
			viewHolder.positionBaoView.setVisibility(View.VISIBLE);
			//保证金，设背景
			viewHolder.positionBaoImage.setBackgroundResource(option.getImage_three());
	        viewHolder.positionBaoView.setText(option.getBaoZJ());
		}
		
		// Fixed theme colors are set on each bind so a recycled row always matches the current
		// theme; floatProfitView and lastDaysView are left out because their colors were chosen
		// above.
		viewHolder.positionNameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
		viewHolder.positionView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
		viewHolder.canUseView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
		viewHolder.averageView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
		viewHolder.nowPriceView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
		viewHolder.positionDateView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		viewHolder.positionBaoView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
		viewHolder.lineBottom.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        return view;
    }
}
